/*
 * Feeds messages from the forward wait list into the shared blocking queue so that they are
 * processed again. When the list is empty it waits 100 ms between checks, and stopThread stops it.
 */
package com.h3c.shome.app.data.websocket;

import java.util.concurrent.BlockingQueue;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 接收转发命令重发线程
 */
public class ReceiveForwardMessageThread extends Thread {

    /**阻塞队列：暂存从服务器接收到的消息**/
    private BlockingQueue<ReceivedMessageEntity> messageQueue;

    /**
     * List polled for messages to resend; each pass removes at most one.
     */
    private IMessageOp<ReceivedMessageEntity>  forwardMsgWaitList;

    /**控制循环**/
    private boolean running;

    public ReceiveForwardMessageThread(BlockingQueue<ReceivedMessageEntity> messageQueue,
                                       IMessageOp<ReceivedMessageEntity>  forwardMsgWaitList){
        this.setName("ReceiveForwardMessageThread");
        this.messageQueue = messageQueue;
        this.forwardMsgWaitList = forwardMsgWaitList;
        running = true;
    }

    @Override
    public void run() {
        while(running){
            // Sleeping on an empty list keeps the thread from spinning, since messageSize does not
            // block.
            if(forwardMsgWaitList.messageSize()==0){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                continue;
            }
            ReceivedMessageEntity rmsg = forwardMsgWaitList.removeMessage() ;
            KJLoger.debug("ReceiveForwardMessageThread :" + rmsg);
            // Null results are dropped, because BlockingQueue.put rejects null.
            if(rmsg!=null){
                try {
                    // put waits while a bounded queue is full; an interrupt there is only logged,
                    // and the loop goes on while running is true.
                    messageQueue.put(rmsg);
                } catch (InterruptedException e) {
                    KJLoger.debug("ReceiveForwardMessageThread exception:" + e);
                }
            }
        }
    }

    /**
     * The interrupt cuts short a sleep or put, so the loop sees running as false without delay.
     */
    public void stopThread(){
        running = false;
        this.interrupt();
    }
}
