package com.h3c.shome.app.business;

/**
 * 该枚举类用于方法的异步调用时的回调方法中，用于区别是哪个请求所触发的回调方法
 * **/
public enum BusinessRequestType {
    /**
     * 本地登陆	 * **/
    LOCAL_LOGIN,
    /**
     * 远程登录	 * **/
    REMOTE_LOGIN,
    /**
     * 绑定网关	 * **/
    BIND_GW,
    /**
     * 远程获取网关列表	 * **/
    GET_GWLIST,
    /**
     * 获取网关列表	 * **/
    GET_LOCALGW,
    /**
     * 获取默认网关	 * **/
    GET_GWDEF_CFG,
    /**
     * 校验用户是否已注册	 * **/
    USER_QUERY,
    /**
     * 获取验证码	 * **/
    GET_AUTHCODE,
    /**
     * 用户注册	 * **/
    REG_USER,
    /**
     * 重置用户密码	 * **/
    REST_USER_PW,
    /**
     * 修改用户密码	 * **/
    MOD_USER_PW,
    /**
     * 获取某一类型的设备	 * **/
    GETDEV_BY_TYPE,
    /**
     * 获取某一路由器下的设备信息	 * **/
    GETDEV_BY_PN,
    /**
     * 获取路由状态	 * **/
    GETROUTE_BY_TYPE,
    /**
     * 获取设备当前速率	 * **/
    GET_RATE_BY_TYPE,
    /**
     * 删除设备	 * **/
    DELETE_DEVICE,
    /**
     * 修改设备信息	 * **/
    MOD_DEV_INFO,
    /**
     * 设备控制	 * **/
    DEVICE_SEND_CMD,
    /**
     * 路由器控制	 * **/
    ROUTE_SEND_CMD,
    /**
     * 添加设备
     */
    AP_JOIN,
    /**
     * 删除网关
     */
    DELETE_GW,

    /**
     * 获取网关密码
     */
    GET_GWPWD,
    /**
     * 获取网关状态
     */
    GET_GWSTATUS,
    /**
     * 修改网关password
     */
    MOD_GWPWD,
    /**
     * 修改网关名称
     */
    MOD_GWNAME,
    /**
     * 校验网关密码
     */
    PWDCHECK,
    /**
     * 应用场景
     */
    SCENE_APPLY,
    /**
     * 创建场景
     */
    SCENE_CREATE,
    /**
     * 获取所有场景
     */
    SCENE_GETBONE_ALL,
    /**
     * 获取单个场景
     */
    SCENE_GETBONE_BYID,
    /**
     * 获取场景详情
     */
    SCENE_GET_DETAIL,
    /**
     * 获取场景引擎
     */
    SCENE_GET_ENGINE,
    /**
     * 修改场景基本信息
     */
    SCENE_MODIFY,
    /**
     * 添加场景设备
     */
    SCENE_CONFIGURE_DEVICE,
    /**
     * 添加场景动作
     */
    SCENE_CONFIGURE_SCENE,
    /**
     * 添加场景引擎
     */
    SCENE_CONFIGURE_ENGINE,
    /**
     * 添加一个场景设备
     */
    SCENE_ADD_DEVICE,
    /**
     * 删除场景设备
     */
    SCENE_DELETE_DEVICE,
    /**
     * 修改场景设备
     */
    SCENE_MODIFY_DEIVCE,
    /**
     * 删除场景
     */
    SCENE_DELETE,
    /**
     * 获取最新版本
     */
    GET_NEWVERSION,
    /**
     * 下载apk
     */
    DOWNLOAD_APK,
    /**
     * 获取网关能力
     */
    GET_GWCAPABILITY,
    /**
     * 升级标志
     */
    UPGRADE_FLAG,
}
