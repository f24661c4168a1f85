/*
 * Holds one outgoing websocket message. SendMsgRun and SendGatewayInfoRun turn it into JSON with
 * GsonUtil. Each constructor sets a different group of fields, and fields it does not set stay
 * null, with optType staying 0.
 */
package com.h3c.shome.app.data.websocket;

import java.io.Serializable;

/**
 * websocket发送的消息
 */
public class SendedMessageEntity implements Serializable {

	/**
	 * 消息操作类型
	 */
	public enum OptType{
		//业务数据
        FORWARD_MSG(14),

        /**
         * Each constant carries the number that is sent as optType: 14 for a forwarded business
         * message, 15 for a gateway notice.
         */
        NOTIFY_SERVER_CUR_GWSN(15)
        ;

	    private OptType(int index) {
	        this.index = index;
        }

        private int index;

	    public int getIndex() {
            return index;
        }

        /**
         * The enum constant is shared across the app, so changing its index changes what every
         * later getIndex call returns.
         */
        public void setIndex(int index) {
            this.index = index;
        }
    }
	
	/**
	 * A plain int rather than OptType, so callers such as SendMsgRun may pass any number.
	 */
	private int optType ;
	
	private String taskId;
	
	private String message ;

	private String userName;
	
	private String gwSn;
	
	/**
	 * Integer so that it can be null; the six-argument constructor sets it, and SendMsgRun passes
	 * 1.
	 */
	private Integer deviceType;

	public SendedMessageEntity(){
		
	}
	

	public SendedMessageEntity(int optType, String taskId, String message,String userName, String gwSn) {
		super();
		this.optType = optType;
		this.taskId = taskId;
		this.message = message;
		this.userName = userName;
		this.gwSn = gwSn;
	}
	
	public SendedMessageEntity(int optType, String taskId, String message,String userName, String gwSn,Integer deviceType) {
		super();
		this.optType = optType;
		this.taskId = taskId;
		this.message = message;
		this.userName = userName;
		this.gwSn = gwSn;
		this.deviceType = deviceType;
	}
	
	

	public Integer getDeviceType() {
		return deviceType;
	}


	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}


	/**
	 * Used for the gateway notice: taskId, message and deviceType stay null.
	 */
	public SendedMessageEntity(int optType, String userName,String gwSn) {
		this.optType = optType;
		this.userName = userName;
		this.gwSn = gwSn;
	}
	
	public String getTaskId() {
		return taskId;
	}

	public String getGwSn() {
		return gwSn;
	}


	public void setGwSn(String gwSn) {
		this.gwSn = gwSn;
	}


	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getOptType() {
		return optType;
	}

	public void setOptType(int optType) {
		this.optType = optType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}
	
    
}
