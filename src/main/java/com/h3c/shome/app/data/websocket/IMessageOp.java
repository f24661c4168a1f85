package com.h3c.shome.app.data.websocket;

/**
 * 消息操作基类，定义增加 删除，获取长度三个方法
 */
public interface IMessageOp <E> 
{
	
	/**
	 * 功能描述 : 向消息List中添加一条消息
	 
	 * @param object
	 * @return true/false
	 */
	boolean addMessage(E object);
	
	/**
	 * 功能描述 : 从消息List中取出一条消息，如果没有则返回null
	 
	 * @return 有则返回消息实体，否则返回null
	 */
	E removeMessage();
	
	/**
	 * 功能描述 : 获取当前消息list的大小
	 */
	int messageSize();

}
