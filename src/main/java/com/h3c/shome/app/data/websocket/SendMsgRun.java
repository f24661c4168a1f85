/*
 * Sends one business message by posting its JSON, with deviceType 1, to
 * WebsocketService.ws_handler, then blocks its own thread on obj until notified or until 10
 * seconds pass.
 */
package com.h3c.shome.app.data.websocket;

import android.os.Message;

import com.h3c.shome.app.common.GsonUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 通过websocket发送消息并等待处理结果
 */
public class SendMsgRun implements Runnable {

	/**
	 * Public lock that a result handler can notify to end the wait in run early.
	 */
	public Object obj = new Object();

	private String message;

	public String taskId;

	private int optType ;
	
	private String userName;
	
	private String gwSn;

	public SendMsgRun(int optType, String userName,String gwSn,String message, String taskId) {
		this.message = message;
		this.taskId = taskId;
		this.optType = optType;
		this.userName = userName;
		this.gwSn = gwSn;
	}

	@Override
	public void run() {
			// 发送消息方法
		SendedMessageEntity sme = new SendedMessageEntity(optType, taskId, message,userName,gwSn,new Integer(1));
		KJLoger.debug("SendMsgRun[run]---wait begin"+GsonUtil.getInstance().toJson(sme));
		Message msg = Message.obtain(WebsocketService.ws_handler);
		KJLoger.debug("---------handler "+WebsocketService.ws_handler);
		msg.obj = GsonUtil.getInstance().toJson(sme);
		msg.what = 0;
		msg.sendToTarget();
		// wait needs the monitor of obj, so it runs inside this block; it returns on notify, on
		// timeout after 10000 ms, or on interrupt, which is only logged.
		synchronized (obj) {
			try {
				obj.wait(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
