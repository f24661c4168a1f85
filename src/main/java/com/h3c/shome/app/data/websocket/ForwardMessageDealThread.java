/*
 * Matches replies from a blocking queue to pending requests in WebsocketService.TASK_MAP. The
 * digits after the 12-character head of the task id give the request index; the matching task gets
 * the reply's result, is sent to the service handler with what 1, and is removed from the map.
 * Replies without a parsable index or pending task are dropped.
 */
package com.h3c.shome.app.data.websocket;

import android.os.Message;

import java.util.concurrent.BlockingQueue;

import org.kymjs.kjframe.utils.KJLoger;

public class ForwardMessageDealThread extends Thread 
{
	private BlockingQueue<ReceivedMessageEntity> messageQueue;
	private ReceivedMessageEntity receivedMsg;
	private boolean running;
    public ForwardMessageDealThread(BlockingQueue<ReceivedMessageEntity> messageQueue)
    {
    	this.setName("ForwardMessageDealThread");
    	this.messageQueue = messageQueue;
    	running = true;
    }
    @Override
    public void run()
    {
    	int sendMsgIndex;
        while(running)
        {
        	try
			{
        		receivedMsg =  messageQueue.take();
        		// Reset per message; -1 marks a missing, too short or non-numeric task id, while a
        		// 12-character head followed by "27" gives index 27.
        		sendMsgIndex = -1;
				if(receivedMsg.getTaskId()!= null && receivedMsg.getTaskId().length() > 12)
				{
					// taskId去掉12位消息头后为请求序号
					String numStr = receivedMsg.getTaskId().substring(12);
					try
					{
						sendMsgIndex = Integer.parseInt(numStr);
					} catch (NumberFormatException e)
					{
						sendMsgIndex = -1;
					}
				}
				
				if(WebsocketService.TASK_MAP.get(sendMsgIndex)!= null)
				{
					Message msg = Message.obtain(WebsocketService.ws_handler);
					KJLoger.debug("---------forward_handler "+ WebsocketService.ws_handler);
					WebsocketService.TASK_MAP.get(sendMsgIndex).setResult(receivedMsg.getResult());
					msg.obj = WebsocketService.TASK_MAP.get(sendMsgIndex);
					KJLoger.debug("@@@@WebsocketService.TASK_MAP = "+WebsocketService.TASK_MAP.size());
					msg.what = 1;
					msg.sendToTarget();
					
					
					WebsocketService.TASK_MAP.remove(Integer.valueOf(sendMsgIndex));
					
				}
				
			} catch (InterruptedException e)
			{
				// An interrupt from stopThread lands here, and the loop then ends because running
				// is false.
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
