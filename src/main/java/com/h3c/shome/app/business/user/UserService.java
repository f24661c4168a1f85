package com.h3c.shome.app.business.user;

import com.h3c.shome.app.business.Service;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.data.entity.UserEntity;

public interface UserService extends Service{
	/**
	 * 返回当前用户信息
	 * @return UserEntity Object
	 */
	public UserEntity getUser();
	
	/**
	 * 保存用户的信息
	 * @param ue value object
	 */
	public void saveUser(UserEntity ue);
	
	/**
	 * 用户注册
	 * @param username 用户名
	 * @param password 密码
	 */
	public void registerUser(String username, String password);
	
	/**
	 * 用户登录，向服务器发送登录请求
	 * @param username
	 * @param password
	 */
	public void userLogin(String username, String password);
	
	/**
	 * 用户修改密码
	 * @param username
	 * @param oldPassword
	 * @param newPassword
	 */
	public void modifiUserPassword(String username, String oldPassword, String newPassword);
	
	/**
	 * 用户重置密码
	 * @param username
	 * @param password
	 */
	public void resetPassword(String username, String password);
	
	/**
	 * 用户信息查询
	 * @param username
	 */
	public void userQuery(String username);
	
	/**
	 * 用户获得验证码
	 * @param userName
	 * @param phoneSnV
	 * @param phoneSn
	 */
	public void getAuthCode(String userName, String phoneSnV, String phoneSn);
	
	/**
	 * 用户登入，带有IAsyncOptResult回调函数
	 * @param username
	 * @param password
	 * @param result
	 */
	public void userLogin(String username, String password, IAsyncOptResult result);
	
	/**
	 * 获取最新APP版本号
	 * @param userName
	 * @param devType
	 * @param curVersion
	 */
	public void getNewVersion(String userName, int devType, String curVersion);
	
	public void downloadApk(String url, String storeFilePath);
	
	/**
	 * 用户登入，密码错误登出后重新登录(传入用户名和密码)
	 * @param username
	 * @param password
	 */
	public void userLoginForPwdWrong(String username, String password);
}
