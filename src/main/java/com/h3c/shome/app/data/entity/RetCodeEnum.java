/*
 * Maps each numeric result code from the platform, router or server to a constant with a Chinese
 * message for display. valueOf(int) turns a received code into its constant by scanning values().
 * It falls back to RET_FAILED for any code not listed.
 */
package com.h3c.shome.app.data.entity;

public enum RetCodeEnum
{
    //公版错误码
    RET_FAILED("网络连接超时或者服务器未响应", -1),
    RET_SUCCESS("成功", 0),
    
    //管理平台返回的错误码
    RET_USER_EXIST("用户已存在", 1),  // 账号已注册
    RET_USER_NOT_EXIST("用户不存在", 2),  // 无账号
    RET_GW_EXIST("路由已存在", 3),
    RET_GW_NOT_EXIST("路由不存在", 4),
    RET_MAPPING_EXIST("用户与路由关联关系已存在", 5),
    RET_MAPPING_NOT_EXIST("用户与路由关联关系不存在", 6),
	RET_LOGIN_FAILED("密码错误", 7),  // 密码错误
    /**
     * Shares its message with RET_FAILED, and several codes from 17 to 20 also share one text, so
     * the message alone cannot tell codes apart.
     */
    RET_TIME_OUT("网络连接超时或者服务器未响应", 8),  // 查询超时
    RET_GW_NOT_ONLINE("路由不在线", 9),  // 未发现设备
    RET_CTRLPASSWORD_ERR("管理密码校验失败", 10),  // PIN码错误
    RET_MAIL_EXIST("邮箱已存在", 11),
    RET_MAIL_ERR("邮箱不正确", 12),
    
    
    //路由返回的错误码
    RET_GW_INNER_ERR("路由内部异常", 13),
    
    //服务器返回的错误码
    RET_SERVER_INNER_ERR("服务器内部异常", 14),
    
    //设备进度返回错误码
    RET_DEVICE_NOTFOUND("设备不存在", 15),
    RET_DEVICE_OFFLINE("设备已经下线", 16),
    
    //json解析错误
    RET_DEVICE_LENGTH_ERR("路由或服务器内部异常", 17),
    RET_JSON_PARSE_APP_ERR("路由或服务器内部异常", 18),
    RET_JSON_PARSE_MC_ERR("路由或服务器内部异常", 19),
    
    RET_PARAM_INVAILED("路由或服务器内部异常", 20),
    //修改路由密码返回码
    RET_PWD_ERROR("密码错误", 21),
    RET_OLDPWD_ERROR("旧密码错误", 22),
    RET_NOT_SAVE_PWD("云端没有保存密码", 23),
    RET_GWSN_INVAILED("路由序列号非法", 24),
    //升级返回码
    RET_CONNECT_FAILED("连接建立失败", 25),
    RET_SAMEVERSION("版本一致", 26),
    RET_GETURL_FAILED("获取url失败", 27),
    RET_DOWNLOADAPK_FAILED("下载版本失败", 28),
    RET_DOWNLOAD_BUSY("当前拥挤请稍后下载", 29),
    //公共返回码
    RET_UNKNOW_ERROR("未知错误", 30),
    //场景模块返回码
    RET_SCENE_NOT_EXIST ("场景不存在" , 31),
    RET_SCENE_CMD_ERROR ("场景操作失败", 32),
    
    //维护返回码
    RET_CLOUD_MAINTAINING("云平台维护中",33),
    
    //接入控制
    RET_ACCESS_BLACK_FULL("黑名单已满" ,36),
    /**
     * Codes 34 and 35 have no constant, so valueOf maps them to RET_FAILED.
     */
    RET_ACCESS_WHITE_FULL("白名单已满" ,37),
    
    //恢复出厂配置
    RET_FACTORY_CONFIG("设备恢复出厂配置" ,38),
    
    //连接有线中继路由失败
    RET_WIREREPEATER_FAILED("有线中继失败" ,39),
    
    RET_NULL2("内部异常", 40),
    
    /**
     * The minute, hour and day limits appear for phone number and for serial number, and for IP
     * address only the day limit appears. Matching limits carry identical messages, so callers
     * tell them apart by code.
     */
    RET_PHONE_NUMBER_MINITE_LIMIT("请1分钟后重试", 41),
    RET_PHONE_NUMBER_HOUR_LIMIT("验证码发送次数已达上限，请1小时后重试", 42),
    RET_PHONE_NUMBER_DAY_LIMIT("验证码发送次数已达上限，请24小时后重试", 43),
    
    RET_SN_MINITE_LIMIT("请1分钟后重试", 44),
    RET_SN_HOUR_LIMIT("验证码发送次数已达上限，请1小时后重试", 45),
    RET_SN_DAY_LIMIT("验证码发送次数已达上限，请24小时后重试", 46),
    
    RET_IP_DAY_LIMIT("验证码发送次数已达上限，请24小时后重试", 47),
    
    RET_PHONESN_VERIFY_VALIDATE_ERROR("验证码发送受限，请稍后重试", 48);
    
    private String errMsg;
    
    private int retCode;
    
    private RetCodeEnum(String errMsg, int retCode)
    {
        this.errMsg = errMsg;
        this.retCode = retCode;
    }
    
    public String getErrMsg()
    {
        return errMsg;
    }
    
    public int getRetCode()
    {
        return retCode;
    }
    
    /**
     * 根据retCode，获取该Enum对象
     * 
     * @param retCode 没有匹配的retCode时返回RetCodeEnum.RET_FAILED
     * @return Enum对象
     */
    public static RetCodeEnum valueOf(int retCode)
    {
        for (RetCodeEnum dte : values())
        {
            if (dte.getRetCode() == retCode)
            {
                return dte;
            }
        }
        
        return RET_FAILED;
    }
}
