/*
 * Asks the remote server whether the app should be upgraded and, if so, shows the upgrade dialog
 * over the current top activity. A single instance is registered with ServiceFactory when the
 * class loads. getUpgradeFlag sends appType through the remote-mode HTTP client, and the callback
 * turns the reply into an UpgradeFlagEnum with CommonUtils; any other outcome is only logged.
 */
package com.h3c.shome.app.business.upgrade.impl;

import android.app.Activity;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.upgrade.UpgradeService;
import com.h3c.shome.app.common.CommonOptUtils;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.LoginModeEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.MessageType;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.http.SHomeHttpParams;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 软件升级业务
 *
 */
public class UpgradeServiceImpl implements UpgradeService{
	public static boolean init = false;
	//注册服务
	static{
		ServiceFactory.registerService(ServiceType.UPGRADE_SERVER, new UpgradeServiceImpl());
	}
	private UpgradeServiceImpl(){
	}
	
	
	@Override
	public void getUpgradeFlag(String appType) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("appType", appType);
		AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE).http(MessageType.UPGRADE_FLAG, params, new SHomeHttpCallBack(){
			
			@Override
			public void success(String t) {
				// A null or empty body is only logged here; it is still passed to
				// CommonUtils.getUpgradeFlag below.
				if(t == null || t.equals("")){
					KJLoger.debug("---getUpgradeFlag--- Interface success t = "+ t);
				}
				UpgradeFlagEnum flag = CommonUtils.getUpgradeFlag(t);
				Activity aty = KJActivityStack.create().topActivity();
				// The dialog needs an activity to show on, so with no top activity the result is
				// logged as not-upgrade even when the flag is UPGRADE.
				if(flag == UpgradeFlagEnum.UPGRADE && aty !=null){
					CommonOptUtils.showUpgradeDialog(aty);
				}else{
					KJLoger.debug("---getUpgradeFlag--- Interface success flag = UpgradeFlagEnum.NOT_UPGRADE");
				}
			}
			
			@Override
			public void failed(int errorNo, String strMsg) {
				Activity aty = KJActivityStack.create().topActivity();
				if(aty !=null){
					KJLoger.debug("---getUpgradeFlag--- Interface failed aty = "+ aty +";---strMsg = "+strMsg);
				}
			}
		});
	}
	
}
