/*
 * Moves alarm messages from the alarm wait list into the shared blocking queue that the consumer
 * reads. When the list is empty it sleeps 100 ms and checks again, and stopThread ends the loop.
 */
package com.h3c.shome.app.data.websocket;

import java.util.concurrent.BlockingQueue;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 接收全体报警消息线程
 */
public class ReceiveAlarmMessageThread extends Thread {

    /**阻塞队列：暂存从服务器接收到的消息**/
    private BlockingQueue<ReceivedMessageEntity> messageQueue;

    /**
     * Source list that is polled; removeMessage takes one entry per pass.
     */
    private IMessageOp<ReceivedMessageEntity> alarmMsgWaitList;

    /**控制循环**/
    boolean running;

    public ReceiveAlarmMessageThread(BlockingQueue<ReceivedMessageEntity> messageQueue,
                                     IMessageOp<ReceivedMessageEntity> alarmMsgWaitList){
        this.setName("ReceiveAlarmMessageThread");
        this.messageQueue = messageQueue;
        this.alarmMsgWaitList = alarmMsgWaitList;
        running = true;
    }

    @Override
    public void run() {
        while(running){
            // The list does not block, so an empty list is polled every 100 ms instead.
            if(alarmMsgWaitList.messageSize()==0){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                continue;
            }
            ReceivedMessageEntity rmsg = alarmMsgWaitList.removeMessage() ;
            KJLoger.debug("ReceiveAlarmMessageThread :" + rmsg);
            // A null taken from the list is skipped rather than put, because put does not accept
            // null.
            if(rmsg!=null){
                try {
                    messageQueue.put(rmsg);
                } catch (InterruptedException e) {
                    KJLoger.debug("ReceiveAlarmMessageThread exception:" + e);
                }
            }
        }
    }

    /**
     * Clearing the flag ends the loop at its next check, and the interrupt wakes a sleep or a
     * blocked put.
     */
    public void stopThread(){
        running = false;
        this.interrupt();
    }
}
