/*
 * Tells the server which gateway is current. It builds a NOTIFY_SERVER_CUR_GWSN message, turns it
 * into JSON with GsonUtil and posts it with what 0 to WebsocketService.ws_handler, which sends it.
 */
package com.h3c.shome.app.data.websocket;

import android.os.Message;

import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 向服务器发通知当前网关信息
 */
public class SendGatewayInfoRun implements Runnable{

	public Object obj = new Object();
	private String sn;

	public SendGatewayInfoRun(String gwSn){
		this.sn = gwSn;
	}

	@Override
	public void run() {
		// The user name is the part of the remote-mode authentication string before the first ':'.
		// For example "user:pw" gives "user", and a string without a colon is used whole.
		String userName = ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).getAuthentication().split(":")[0] ;
		SendedMessageEntity sme = new SendedMessageEntity(SendedMessageEntity.OptType.NOTIFY_SERVER_CUR_GWSN.getIndex(), userName,sn);

		KJLoger.debug("SendGatewayInfoRun[run]---wait begin"+GsonUtil.getInstance().toJson(sme));
		Message msg = Message.obtain(WebsocketService.ws_handler);
		msg.obj = GsonUtil.getInstance().toJson(sme);
		msg.what = 0;
		msg.sendToTarget();
	}

}
