/*
 * Reacts to finished business requests and shows one shared dialog saying this app version is not
 * supported. After a PWDCHECK success it asks the upgrade service for its flag with "1". The
 * dialog is built once, on the first showUpgradeDialog call, and kept in a static field. Its yes
 * button opens a download page on the configured server through a VIEW intent. Both that button
 * and the back key end in refuseUpgrade, which clears in-memory data and kills the process.
 */
package com.h3c.shome.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.upgrade.UpgradeService;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.route.GwSwitchDeal;

import org.kymjs.kjframe.ui.KJActivityStack;

public class CommonOptUtils {

	/**
	 * Built with the first caller's context and reused afterwards, so later contexts are not used.
	 */
	private static Dialog upgradeDialog;
	
	public static void successComOpt(BusinessRequestType type) {
		if (type == BusinessRequestType.PWDCHECK) {
			((UpgradeService) ServiceFactory.getService(ServiceType.UPGRADE_SERVER))
				.getUpgradeFlag("1");
		}	
	}
	
	public void failedComOpt(BusinessRequestType type) {
	}
	
	public static void showUpgradeDialog(final Context context) {
		if (upgradeDialog == null) {
			upgradeDialog = new CommonDialog(context, false,
					R.layout.dialog_alert_info, false, true) {
				@Override
				public void show() {
					// Views are looked up and the listener attached on every show, before
					// super.show displays the dialog.
					Button yesBtn = (Button) this.findViewById(R.id.alert_btn_yes);
					TextView content = (TextView) this.findViewById(R.id.alert_tv_content);
					content.setText(context.getString(R.string.msg_notsupport_appv1));
					yesBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							// The server address is read from ShomeConfig at click time.
							String url = "http://" + ShomeConfig.serverAddress + "/rest/magic/getApp";
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							context.startActivity(intent);
							refuseUpgrade();
						}
					});
					super.show();
				}

				@Override
				public void onBackPressed() {
					super.onBackPressed();
					this.dismiss();
					refuseUpgrade();
				}
			};
		}
		// The isShowing check stops a repeat call from showing the dialog again while it is on
		// screen.
		if (upgradeDialog != null && !upgradeDialog.isShowing()) {
			upgradeDialog.show();
		}
	}
	
	/**
	 * 包版本升级放弃升级时清内存和重置有关cloud的flag，退出应用
	 */
	static void refuseUpgrade() {
		// Data and upgrade flags are reset and all activities finished before killProcess ends the
		// app.
		MemoryDataManager.isActive = false;
		MemoryDataManager.clearAllDevices();
		MemoryDataManager.clearAllScene();
		GwSwitchDeal.offLineGwList.clear();
		GwSwitchDeal.onLineGwList.clear();
		AppContext.hasAppNewVer = false;
		AppContext.hasGwNewVer = false;
		KJActivityStack.create().finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}
