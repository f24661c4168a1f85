/*
 * Implements the gateway operations. Most methods put arguments into SHomeHttpParams and send them
 * through the remote or local AbsSmartHomeHttp client under a MessageType. The reply then goes
 * either to the BusinessUtils UI notifiers or to a caller's IAsyncOptResult, tagged with a
 * BusinessRequestType. LAN discovery works apart from that path: searchLanGw sends one POST per
 * host address through two KJHttp clients, and testIp's callbacks count replies in responseSize
 * and store each qualifying gateway in MemoryDataManager. sendBroadCast sends a UDP broadcast
 * probe on a background thread.
 */
package com.h3c.shome.app.business.gateway.impl;

import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.Service;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.common.BusinessUtils;
import com.h3c.shome.app.common.CommonOptUtils;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.ShomeConfig;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.Gateway;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.LocalModeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.http.SHomeHttpParams;
import com.h3c.shome.app.data.monitor.MemoryDataManager;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

public class GatewayServiceImpl implements GatewayService{

	/**
	 * Object handed out by getInstance, created on its first call.
	 */
	private static GatewayServiceImpl gwServiceImpl;
	
	/**
	 * Client for the LAN probes of .1 to .40; searchLanGw destroys and replaces it at the start of
	 * each valid scan.
	 */
	public KJHttp kjhttp;
	
	/**
	 * Client for the LAN probes of .41 and up, with a 3000 ms timeout; testIp destroys it once the
	 * reply count reaches 253.
	 */
	public KJHttp kjhttpTemp;
	
	/**
	 * Number of probe replies, successful or failed, in the current scan; it is reset to 0 when a
	 * scan starts and set to 254 when the Wi-Fi IP is not usable.
	 */
	public int responseSize = 0;
	
	public static boolean init = false;
	
	/**
	 * Creates gwServiceImpl on the first call and returns that same object afterwards. The static
	 * initializer registers a separate new instance with ServiceFactory, so the factory's object
	 * is not the one returned here.
	 */
	public static Service getInstance(){
		if(gwServiceImpl == null){
            gwServiceImpl = new GatewayServiceImpl();
        }
        return gwServiceImpl;
	}
	
	static {
		// 注册网关模块service接口
		ServiceFactory.registerService(ServiceType.GATEWAY_SERVICE,
				new GatewayServiceImpl());
	}

	/**
	 * Asks the remote server to bind gwSn to username and reports the reply to the UI under
	 * BIND_GW.
	 */
	@Override
	public void bindGw(String username, String gwSn) {
		SHomeHttpParams params = new SHomeHttpParams();
		UserEntity user = new UserEntity();
		user.setUserName(username);
		
		params.put("userName", username);
		params.put("gwSn", gwSn);
		
		RemoteModeHttp remoteModeHttp = (RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE);
		remoteModeHttp.http(AbsSmartHomeHttp.MessageType.BIND_GW, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						// A null or empty reply is reported as failure code -2 with a fixed
						// message.
						if(t == null || t.equals("")){
							notifyTopAtyFail(BusinessRequestType.BIND_GW, -2, "返回json为空");
						}
						notifyTopAtySuccess(BusinessRequestType.BIND_GW, t);
					}

					@Override
					public void failed(int errorNo, String strMsg) {
						notifyTopAtyFail(BusinessRequestType.BIND_GW, errorNo, strMsg);
					}
		});

	}

	/**
	 * Fetches the user's gateway list from the remote server; the raw JSON reply goes to the UI as
	 * GET_GWLIST.
	 */
	@Override
	public void getGwList(String userName) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", userName);		

		AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE).http(AbsSmartHomeHttp.MessageType.GET_GWLIST, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						if(t == null || t.equals("")){
							notifyTopAtyFail(BusinessRequestType.GET_GWLIST, -2, "返回json为空");
						}
						KJLoger.debug("获取网关列表：" + t);
						notifyTopAtySuccess(BusinessRequestType.GET_GWLIST, t);
					}

					@Override
					public void failed(int errorNo, String strMsg) {
						notifyTopAtyFail(BusinessRequestType.GET_GWLIST, errorNo, strMsg);
					}
		});
	}
	/**
	 * Queries one known address directly. It posts to the same /ihomers/gwsn endpoint that testIp
	 * probes, using the local client's underlying HTTP client instead of the MessageType routing
	 * of LocalModeHttp.http.
	 */
	@Override
	public void getLocalGw(String ipAddr, final IAsyncOptResult result){

		LocalModeHttp localModeHttp = 
				(LocalModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION);
		String url = "http://" + ipAddr + ":" + LocalModeHttp.GATEWAY_SERVER_PORT + "/ihomers/gwsn";
		localModeHttp.getClient().jsonPost(url, new HttpParams(), false, new SHomeHttpCallBack(){
			@Override
			public void success(String t) {
				// This empty-reply branch returns early, so result receives a single callback.
				if(t == null || t.equals("")){
					result.failed(BusinessRequestType.GET_LOCALGW, -2, "返回json为空");
					return;
				}
				result.success(BusinessRequestType.GET_LOCALGW, t);
			}
			@Override
			public void failed(int errorNo, String strMsg) {
				result.failed(BusinessRequestType.GET_LOCALGW, errorNo, strMsg);
			}		
		});

	}
	
	/**
	 * Does nothing while the app is logged in remotely; otherwise asks the local-mode client for
	 * GET_LOCALGW with null params.
	 */
	@Override
	public void getLocalGw() {
		if(AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE){
			return;
		}
		LocalModeHttp localModeHttp = 
				(LocalModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION);
		localModeHttp.http(AbsSmartHomeHttp.MessageType.GET_LOCALGW, null,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						if(t == null || t.equals("")){
							notifyTopAtyFail(BusinessRequestType.GET_LOCALGW, -2, "返回json为空");
						}
						
						notifyTopAtySuccess(BusinessRequestType.GET_LOCALGW, t);
					}

					// A SocketTimeoutException, or an error code equal to RET_TIME_OUT, is passed
					// on to failed as code 8; any other error keeps its own code.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if((t != null && t instanceof SocketTimeoutException) 
								|| errorNo == RetCodeEnum.RET_TIME_OUT.getRetCode()){
							failed(8, strMsg);
							
						}else{
							failed(errorNo, strMsg);
						}
						
					}

					@Override
					public void failed(int errorNo, String strMsg) {
						notifyTopAtyFail(BusinessRequestType.GET_LOCALGW, errorNo, strMsg);
					}
		});
	}

	/**
	 * Asks the remote server to unbind gwSn from userName and reports the reply to the UI under
	 * DELETE_GW.
	 */
	@Override
	public void delGw(String gwSn,String userName) {
		
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("gwSn", gwSn);
		params.put("userName", userName);		

		RemoteModeHttp remoteModeHttp = (RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE);
		remoteModeHttp.http(AbsSmartHomeHttp.MessageType.DEL_GATEWAY, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						if(t == null || t.equals("")){
							notifyTopAtyFail(BusinessRequestType.DELETE_GW, -2, "返回json为空");
						}
						KJLoger.debug("删除网关结果：" + t);
						notifyTopAtySuccess(BusinessRequestType.DELETE_GW, t);
					}

					@Override
					public void failed(int errorNo, String strMsg) {
						notifyTopAtyFail(BusinessRequestType.DELETE_GW, errorNo, strMsg);
					}
		});
	}

	@Override
	public void getGwPwd(String gwSn,String filter) {

	}
	
	@Override
	public void updateGwPwd(String gwSn,String userName, 
			String gwPassword) {

	}

	/**
	 * Reads the status of gwSn from the remote server and reports it under GET_GWSTATUS.
	 */
	@Override
	public void getGwStatus(String gwSn) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("gwSn", gwSn);
		RemoteModeHttp remoteModeHttp = (RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE);
		remoteModeHttp.http(AbsSmartHomeHttp.MessageType.GET_GWSTATUS, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						if(t == null || t.equals("")){
							notifyTopAtyFail(BusinessRequestType.GET_GWSTATUS, -2, "返回json为空");
						}
						
						notifyTopAtySuccess(BusinessRequestType.GET_GWSTATUS, t);
					}

					@Override
					public void failed(int errorNo, String strMsg) {
						notifyTopAtyFail(BusinessRequestType.GET_GWSTATUS, errorNo, strMsg);
					}
		});
	}

	/**
	 * Sends only the new name, with no gateway serial, through the client that
	 * AbsSmartHomeHttp.getInstance() returns when no mode is given.
	 */
	@Override
	public void modGwName(String gwName) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("gwName", gwName);
		
		AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.MOD_GWNAME, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						if(t == null || t.equals("")){
							notifyTopAtyFail(BusinessRequestType.MOD_GWNAME, -2, "返回json为空");
						}
						
						notifyTopAtySuccess(BusinessRequestType.MOD_GWNAME, t);
					}

					@Override
					public void failed(int errorNo, String strMsg) {
						notifyTopAtyFail(BusinessRequestType.MOD_GWNAME, errorNo, strMsg);
					}
		});

	}
	
	@Override
	public void getGwVersion() {

	}
	
	@Override
	public void updateGwVersion() {

	}

	@Override
	public void getStatusOfUpdating() {

	}
	
	/**
	 * Sends the password as ctrlPassword through the client returned by getInstance() with no
	 * mode.
	 */
	@Override
	public void gwPwdCheck(String gwPwd) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("ctrlPassword", gwPwd);

		AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.CHECK_GWPWD, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						if(t == null || t.equals("")){
							notifyTopAtyFail(BusinessRequestType.PWDCHECK, -2, "返回json为空");
						}
						
						notifyTopAtySuccess(BusinessRequestType.PWDCHECK, t);
						// successComOpt(PWDCHECK) runs after the UI is told, on the failure path
						// as well as on success.
						CommonOptUtils.successComOpt(BusinessRequestType.PWDCHECK);
					};
					
					@Override
					public void failed(int errorNo, String strMsg) {
						notifyTopAtyFail(BusinessRequestType.PWDCHECK, errorNo, strMsg);
						CommonOptUtils.successComOpt(BusinessRequestType.PWDCHECK);
					};
	
		});
	}
	
	
	/**
	 * Wrappers over BusinessUtils.notifyUiSuccess and notifyUiFailed, so every callback in this
	 * class reports to the UI the same way.
	 */
	private void notifyTopAtySuccess(BusinessRequestType brt, String t){
		BusinessUtils.notifyUiSuccess(brt, t);
	}
	
	private void notifyTopAtyFail(BusinessRequestType brt, int errorNo, String strMsg){
		BusinessUtils.notifyUiFailed(brt, errorNo, strMsg);		
	}
	/**
	 * Same check as gwPwdCheck(String), but sent through the client of the given login mode.
	 */
	@Override
	public void gwPwdCheck(String gwPwd, AbsSmartHomeHttp.LoginModeEnum loginMode) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("ctrlPassword", gwPwd);

		AbsSmartHomeHttp.getInstance(loginMode).http(AbsSmartHomeHttp.MessageType.CHECK_GWPWD, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						if(t == null || t.equals("")){
							notifyTopAtyFail(BusinessRequestType.PWDCHECK, -2, "返回json为空");
						}
						
						notifyTopAtySuccess(BusinessRequestType.PWDCHECK, t);
						CommonOptUtils.successComOpt(BusinessRequestType.PWDCHECK);
					};
					
					@Override
					public void failed(int errorNo, String strMsg) {
						notifyTopAtyFail(BusinessRequestType.PWDCHECK, errorNo, strMsg);
						CommonOptUtils.successComOpt(BusinessRequestType.PWDCHECK);
					};
	
		});
	}
	
	
	/**
	 * Probes every host address of a segment for the gateway endpoint. Replies are gathered by
	 * testIp, and callers can follow progress through responseSize.
	 */
	@Override
	public void searchLanGw(String netSegment, String wifiIp) {	
		
		// A scan starts only when CommonUtils.isIpStr accepts wifiIp; otherwise responseSize is
		// set straight to 254 and no probe is sent.
		if(wifiIp != null && CommonUtils.isIpStr(wifiIp)){
			responseSize = 0;
			
			// Clients from an earlier scan are destroyed before both fields are overwritten with
			// new ones.
			if (kjhttp != null) {
				kjhttp.destroy();
			}
			
			if (kjhttpTemp != null) {
				kjhttpTemp.destroy();
			}
			
			// kjhttp uses LocalModeHttp.HTTP_TIMEOUT and 10 workers for the low addresses;
			// kjhttpTemp uses a 3000 ms timeout and 73 workers for the rest.
			HttpConfig config = new HttpConfig();
			config.cacheTime = 0;
			config.setTimeout(LocalModeHttp.HTTP_TIMEOUT);
			config.setNetworkPoolSize(10);
			kjhttp = new KJHttp(config);
			
			HttpConfig config1 = new HttpConfig();
			config1.cacheTime = 0;
			config1.setTimeout(3000);
			config1.setNetworkPoolSize(73);
			kjhttpTemp = new KJHttp(config1);
			
			String netSegTemp;
			
		    if(netSegment == null || "".equals(netSegment)){
		    	netSegTemp = wifiIp.substring(0, wifiIp.lastIndexOf('.') + 1);
		    } else {
		    	netSegTemp = netSegment;
		    }
		    
			// ipEnd is the last octet of wifiIp (23 in that example); the loop skips it, so the
			// device's own address is not probed.
			String ipEndChar = wifiIp.substring(wifiIp.lastIndexOf('.')+1, wifiIp.length());
			int ipEnd = Integer.parseInt(ipEndChar);
			
			// Trace for ipEnd 23: i 0 probes .1 first, i 1 is skipped, i 2–22 and 24–40 use
			// kjhttp, and i 41–254 use kjhttpTemp. That gives 1 + 38 + 214 = 253 probes, the count
			// testIp checks for.
			for(int i = 0;i<255;i++){
				if(i==0){
					testIp(netSegTemp+(1), kjhttp);
				}else if(i==1){
					// .1 is already probed at i == 0
				}else if(i<=40 && i!=ipEnd){
					testIp(netSegTemp+(i), kjhttp);
				}else if(i!=ipEnd){
					testIp(netSegTemp+(i), kjhttpTemp);
				}
			}
		} else {
			responseSize = 254;
		}
	
	}
	
	@Override
	public void sendBroadCast() {
		// The send runs on a new thread, so this call returns at once; any socket error is printed
		// and not passed on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MulticastSocket ms = new MulticastSocket();
					// A single datagram carrying "h3cgwsn" goes to the broadcast address of the
					// settings (the limited broadcast address by default) on port 16628. No reply
					// is read here.
					byte[] data = "h3cgwsn".getBytes();  
					InetAddress address = InetAddress.getByName(ShomeConfig.broadcastAddress);
				
					DatagramPacket dataPacket = new DatagramPacket(data, data.length,address, 16628);
					ms.send(dataPacket);
					ms.close();
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		}).start();
	}

	/**
	 * Same remote list request as getGwList(String), but the reply goes to result instead of the
	 * UI.
	 */
	@Override
	public void getGwList(String userName, final IAsyncOptResult result) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", userName);		

		AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE).http(AbsSmartHomeHttp.MessageType.GET_GWLIST, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						if(t == null || t.equals("")){
							result.failed(BusinessRequestType.GET_GWLIST, -2, "返回json为空");
						}
						KJLoger.debug("获取网关列表：" + t);
						result.success(BusinessRequestType.GET_GWLIST, t);
					}

					@Override
					public void failed(int errorNo, String strMsg) {
						result.failed(BusinessRequestType.GET_GWLIST, errorNo, strMsg);
					}
		});
	
	}

	/**
	 * Posts empty params to the gwsn endpoint of ip on the given client. The callback overrides
	 * the lower-level onSuccess and onFailure hooks and leaves success and failed empty, so only
	 * those hooks do work.
	 */
	private void testIp(String ip, KJHttp kjhttp) {
		String url = "http://" + ip + ":" + LocalModeHttp.GATEWAY_SERVER_PORT + "/ihomers/gwsn";
		kjhttp.jsonPost(url,new HttpParams(),false,new SHomeHttpCallBack(ip) {
			
			@Override
			public void success(String t) {
			}		
			
			@Override
			public void onSuccess(String t) {
				KJLoger.debug("--------gwsn: " + t);	
				
				// Each reply counts once, whether it succeeds or fails. At 253 (255 - 2), the
				// number of probes searchLanGw sends when its own last octet is in 2–254,
				// kjhttpTemp is destroyed.
				responseSize++;
				
				if (responseSize == ( 255 - 2) && kjhttpTemp != null) {
					kjhttpTemp.destroy();
				}
				
				// A reply is stored only if it parses to a Gateway with a serial whose type is not
				// MAGIC_MC1A0. The probed ip, not a field of the reply, is saved as the gateway's
				// address.
				Gateway gw = CommonUtils.getGateWay(t);
				if (gw != null && gw.getGwSn()!=null  &&
	            	CommonUtils.getGwType(gw.getGwVersion(), gw.getGwSn()) != MagicDeviceEnum.MAGIC_MC1A0 ) {
					GWInfoEntity gwEntity = new GWInfoEntity();
					gwEntity.setGateWaySn(gw.getGwSn());
					gwEntity.setGateWayName(gw.getGwName());
					gwEntity.setIpAddress(ip);
					gwEntity.setGateWayVer(gw.getGwVersion());
					gwEntity.setGwPasswdSyncFlag(gw.getGwPasswdSyncFlag());
					gwEntity.setGwDefaultPasswd(gw.getGwDefaultPasswd());
					MemoryDataManager.addGwToMap(gwEntity);
				}
			}
			@Override
			public void failed(int errorNo, String strMsg) {
				
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				
				responseSize++;
				
				if (responseSize == ( 255 - 2) && kjhttpTemp != null) {
					kjhttpTemp.destroy();
					
				}
			}
			
			// Both failure-hook signatures increment the count, so a probe that ends either way
			// still moves the scan toward 253.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				responseSize++;
				
				if (responseSize == ( 255 - 2) && kjhttpTemp != null) {
					kjhttpTemp.destroy();
				}
			}
		});

	}

	/**
	 * Password check through the client of loginMode, reporting to result; successComOpt(PWDCHECK)
	 * still runs on both paths.
	 */
	@Override
	public void gwPwdCheck(String gwPwd, AbsSmartHomeHttp.LoginModeEnum loginMode,
			final IAsyncOptResult result) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("ctrlPassword", gwPwd);

		AbsSmartHomeHttp.getInstance(loginMode).http(AbsSmartHomeHttp.MessageType.CHECK_GWPWD, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						if(t == null || t.equals("")){
							result.failed(BusinessRequestType.PWDCHECK, -2, "返回json为空");
						}
						
						result.success(BusinessRequestType.PWDCHECK, t);
						CommonOptUtils.successComOpt(BusinessRequestType.PWDCHECK);
					};
					
					@Override
					public void failed(int errorNo, String strMsg) {
						result.failed(BusinessRequestType.PWDCHECK, errorNo, strMsg);
						CommonOptUtils.successComOpt(BusinessRequestType.PWDCHECK);
					};
	
		});
	
	}

	/**
	 * Requests the gateway's default configuration from the local-mode client with null params,
	 * reporting under GET_GWDEF_CFG; unlike getLocalGw(), it does not check loginMode first.
	 */
	@Override
	public void getGwDefCfg() {
		LocalModeHttp localModeHttp = 
				(LocalModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION);
		localModeHttp.http(AbsSmartHomeHttp.MessageType.GET_GWDEF_CFG, null, new SHomeHttpCallBack(){

			@Override
			public void success(String t) {
				if(t == null || t.equals("")){
					notifyTopAtyFail(BusinessRequestType.GET_GWDEF_CFG, -2, "返回json为空");
				}
				
				notifyTopAtySuccess(BusinessRequestType.GET_GWDEF_CFG, t);
			}

			@Override
			public void failed(int errorNo, String strMsg) {
				notifyTopAtyFail(BusinessRequestType.GET_GWDEF_CFG, errorNo, strMsg);
			}
		});
		
	}

	/**
	 * Asks for the capability of gwSn through the client getInstance() returns with no mode,
	 * reporting under GET_GWCAPABILITY.
	 */
	@Override
	public void getGwCapability(String gwSn) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("gwSn", gwSn);
		AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.GET_GWCAPABILITY, params, new SHomeHttpCallBack() {

			@Override
			public void success(String t) {
				if(t == null || t.equals("")){
					notifyTopAtyFail(BusinessRequestType.GET_GWCAPABILITY, -2, "返回json为空");
				}
				notifyTopAtySuccess(BusinessRequestType.GET_GWCAPABILITY, t);
				
			}

			@Override
			public void failed(int errorNo, String strMsg) {
				notifyTopAtyFail(BusinessRequestType.GET_GWCAPABILITY, errorNo, strMsg);
			}
		});
	}

	/**
	 * Remote bind that reports to result instead of the UI; success and failed simply forward to
	 * it.
	 */
	@Override
	public void bindGw(String username, String gwSn, final IAsyncOptResult result) {
		SHomeHttpParams params = new SHomeHttpParams();
		UserEntity user = new UserEntity();
		user.setUserName(username);
		
		params.put("userName", username);
		params.put("gwSn", gwSn);
		
		RemoteModeHttp remoteModeHttp = (RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE);
		remoteModeHttp.http(AbsSmartHomeHttp.MessageType.BIND_GW, params,
				new SHomeHttpCallBack() {

					@Override
					public void success(String t) {
						result.success(BusinessRequestType.BIND_GW, t);
					}

					@Override
					public void failed(int errorNo, String strMsg) {
						result.failed(BusinessRequestType.BIND_GW, errorNo, strMsg);
					}
					
					// Judges the reply itself. CommonUtils.getRetCode maps the body to a
					// RetCodeEnum: a parse exception or null gives failed(-1, body), RET_SUCCESS
					// gives success(body), and any other code gives failed(code, body). The raw
					// body is the message in every case.
					@Override
					public void onSuccess(String t) {
						RetCodeEnum rmr = null;
						try {
							rmr = CommonUtils.getRetCode(t);
						} catch (Exception e) {
							this.failed(-1, t);
							return;
						}
						if (rmr == null) {						
							this.failed(-1, t);
						} else if (rmr.getRetCode() == RetCodeEnum.RET_SUCCESS
								.getRetCode()) {
							
							this.success(t);
						} else {
								
							this.failed(rmr.getRetCode(), t);
						}
					}
		});		
		
	}
	
	

}
