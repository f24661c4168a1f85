/*
 * Guards LinkedList's add, remove-head and size with one fair ReentrantLock so several threads can
 * use it as a FIFO message list through IMessageOp; removeMessage returns null instead of throwing
 * when empty.
 */
package com.h3c.shome.app.data.websocket;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

public class ConcurrentLinkedList<E> extends LinkedList<E> implements IMessageOp<E>
{
	private static final long serialVersionUID = -5175036449073745971L;
	/**
	 * Fair mode hands the lock to waiting threads in arrival order.
	 */
	final ReentrantLock lock = new ReentrantLock(true);
	
	public boolean addMessage(E object)
	{
		final ReentrantLock lock = this.lock;
		lock.lock();
		try
		{
			return super.add(object);
		} finally
		{
			lock.unlock();
		}
	}

	public E removeMessage()
	{
		final ReentrantLock lock = this.lock;
		E msg = null;
		lock.lock();
		try
		{
			if (super.size() == 0)
				return msg;
			msg = super.remove();
		} catch (NoSuchElementException e)
		{
			// 列表为空时返回null
		} finally
		{
			lock.unlock();
		}
		return msg;
	}

	public int messageSize()
	{
		final ReentrantLock lock = this.lock;
		lock.lock();
		try
		{
			return super.size();
		} finally
		{
			lock.unlock();
		}
	}
}
