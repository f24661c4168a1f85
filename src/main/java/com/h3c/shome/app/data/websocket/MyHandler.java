/*
 * Handler on the given looper that sends each message's obj, as text from toString, over the
 * websocket, dropping it when the socket is not connected.
 */
package com.h3c.shome.app.data.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.tavendo.autobahn.WebSocket;

public class MyHandler extends Handler
{
	private WebSocket wsSocket;
	public MyHandler(WebSocket ws,Looper looper)
	{
		super(looper);
		this.wsSocket = ws;
	}
	
	@Override
    public void handleMessage(Message msg)
    {
        if(wsSocket.isConnected())
        {
        	wsSocket.sendTextMessage(msg.obj.toString());
        }
    }

}
