package com.h3c.shome.app.data.websocket;

import java.io.Serializable;

/**
 * websocket收到的消息, parsed from the JSON text the server sends.
 */
public class ReceivedMessageEntity implements Serializable {

	/**
	 * 消息操作类型: 0 heartbeat, 2 reply to a forwarded message, 12 alarm, 15 ignored,
	 * 16 forced logout.
	 */
	private int optType;

	/**
	 * The taskId of the request this replies to: 12 random characters, then the request index.
	 */
	private String taskId;

	/**
	 * Alarm messages: the device list JSON, as text.
	 */
	private String message;

	/**
	 * Replies: the gateway's answer to the forwarded message, as text.
	 */
	private String result;

	private String gwSn;

	public int getOptType() {
		return optType;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getMessage() {
		return message;
	}

	public String getResult() {
		return result;
	}

	public String getGwSn() {
		return gwSn;
	}
}
