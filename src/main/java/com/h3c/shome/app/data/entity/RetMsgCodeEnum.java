/*
 * Maps numeric message codes about user existence and recommended versions to constants.
 * valueOf(int) falls back to RET_MSG_NONE for unknown codes.
 */
package com.h3c.shome.app.data.entity;

public enum RetMsgCodeEnum
{
    RET_MSG_NONE("信息码错误或为空", -1),
    // 信息码定义
    // 检查用户是否存在返回
    RET_MSG_USER_NOT_EXIST("用户不存在", 0),
    RET_MSG_USER_EXIST("用户已存在", 1),

    RET_MSG_RECOMMEND_VERSION("有推荐版本", 2),
    RET_MSG_BETA_VERSION("beta推荐版本", 3),
    RET_MSG_NO_RECOMMEND_VERSION("无推荐版本", 4),

    ;

    private RetMsgCodeEnum(String message, int msgCode)
    {
        this.message = message;
        this.msgCode = msgCode;
    }

    private String message;
    private int msgCode;

    public String getMessage()
    {
        return message;
    }

    /**
     * The setters change the shared enum constant itself, so a change is seen by every user of
     * that constant and by later valueOf lookups.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    public int getMsgCode()
    {
        return msgCode;
    }

    public void setMsgCode(int msgCode)
    {
        this.msgCode = msgCode;
    }

    /**
     * Example: 3 gives RET_MSG_BETA_VERSION, while 5 gives RET_MSG_NONE.
     */
    public static RetMsgCodeEnum valueOf(int msgCode)
    {
		
    	for (RetMsgCodeEnum msgcode : values())
        {
        	
            if (msgcode.getMsgCode() == msgCode)
            {
                return msgcode;
            }
        }

        return RET_MSG_NONE;
    }
}
