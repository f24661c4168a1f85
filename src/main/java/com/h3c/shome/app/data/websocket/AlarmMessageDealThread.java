/*
 * Consumes alarm messages from a shared blocking queue, parses each body into a DeviceList tagged
 * with the sender's gateway serial, and passes it to WebsocketService's handler. Lists from a
 * gateway other than the current one go whole with what 6. For the current gateway the forward
 * type picks what 2 (types 9, 11, 12), 3 (type 7) or 4 (type 8), with only the appliance list as
 * payload. stopThread clears running and interrupts the blocked take so the loop ends.
 */
package com.h3c.shome.app.data.websocket;

import android.os.Message;

import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;

import java.util.concurrent.BlockingQueue;

import org.kymjs.kjframe.utils.KJLoger;

public class AlarmMessageDealThread extends Thread
{
	private BlockingQueue<ReceivedMessageEntity> messageQueue;
	ReceivedMessageEntity receivedMsg;
	boolean running;
	public AlarmMessageDealThread(BlockingQueue<ReceivedMessageEntity> messageQueue)
	{
		this.setName("AlarmMessageDealThread");
		this.messageQueue = messageQueue;
		running = true;
	}
    @Override
    public void run()
    {
        while(running)
        {
        	try
			{
        		// Blocks until a message is queued or the thread is interrupted.
        		receivedMsg = messageQueue.take();
        		KJLoger.debug("alarm message"+receivedMsg.getMessage());
        		DeviceList devlist = DeviceUtils.getDeviceList(receivedMsg.getMessage());
        		devlist.setGwSn(receivedMsg.getGwSn());
        		// Lists with no appliances are dropped with only a debug log.
        		if(devlist == null || devlist.getAppliances() == null || devlist.getAppliances().size() == 0)
        		{
        			KJLoger.debug("alarm message :devlist is null ");
        			continue;
        		}
    			// The sender's serial is compared with the gateway the app currently works with.
    			if(!receivedMsg.getGwSn().equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn()))
    			{
    				//不是当前网关的，则单独处理
    				Message msg = Message.obtain(WebsocketService.ws_handler);
                    msg.obj = devlist;
                    msg.what = 6;
                    msg.sendToTarget();
        			continue;
    				
    			}
    			// Forward types other than 7, 8, 9, 11 and 12 fall through and the message is
    			// dropped.
    			if(devlist.getForwardType() == 9)
    			{
    				Message msg = Message.obtain(WebsocketService.ws_handler);
                    msg.obj = devlist.getAppliances();
                    msg.what = 2;
                    msg.sendToTarget();
    			}
    			else if(devlist.getForwardType() == 7)
    			{
    				Message msg = Message.obtain(WebsocketService.ws_handler);
                    msg.obj = devlist.getAppliances();
                    msg.what = 3;
                    msg.sendToTarget();
    			}
    			else if(devlist.getForwardType() == 8)
    			{
    				Message msg = Message.obtain(WebsocketService.ws_handler);
                    msg.obj = devlist.getAppliances();
                    msg.what = 4;
                    msg.sendToTarget();
    			}
    			else if(devlist.getForwardType() == 12 || devlist.getForwardType() == 11)
    			{
    				Message msg = Message.obtain(WebsocketService.ws_handler);
                    msg.obj = devlist.getAppliances();
                    msg.what = 2;
                    msg.sendToTarget();
    			}
        		
			}catch(Exception e)
			{
				// Any exception, parse errors included, is printed and the loop goes on; after
				// stopThread the interrupted take also ends up here before running is rechecked.
				e.printStackTrace();
			}
        	
        }
    }
    
    public void stopThread()
    {
    	running = false;
    	this.interrupt();
    }
}
