/*
 * Every 30 minutes, tries to bind each gateway serial in the shared static notBindGwSnList to the
 * last logged-in user's name, one at a time. For each serial the loop calls bindGw with itself as
 * callback, then waits on obj up to 10 seconds for success or failed to notify it. Those callbacks
 * add the serial held in curSn to bindSucNeedDelList when the bind worked or the mapping already
 * existed, and after the pass these serials leave the pending list. A successful bind of the
 * current gateway also saves the serial on the stored user.
 */
package com.h3c.shome.app.data.websocket;

import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 功能说明: 每0.5小时分析下是否有未绑定的网关，有的话需要进行绑定
 */
public class BindGwThread extends Thread implements IAsyncOptResult
{
	/**
	 * 未绑定的网关sn
	 */
	public static List<String> notBindGwSnList = new Vector<String>();
	/**
	 * 成功绑定的网关sn
	 */
	public List<String> bindSucNeedDelList = new Vector<String>();
	private GatewayService gwService = (GatewayService)ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
	public Object obj = new Object();
	boolean running = true;
	String curSn = "";
	
	UserEntity lastLoginUser;

	public void run()
	{
		while(running)
		{
			//清空之前成功绑定的网关列表
			bindSucNeedDelList.clear();
			curSn = "";
			
			lastLoginUser = CommonUtils.getLastLoginUser();
			if(notBindGwSnList.size() !=0 && lastLoginUser != null &&lastLoginUser.getUserName() != null)
			{
				// Iterates a copy so other threads can add serials to the shared list during the
				// pass.
				List<String> tempList = new ArrayList<String>(notBindGwSnList);
				for(String gwSn:tempList)
				{
					curSn = gwSn;
					gwService.bindGw(lastLoginUser.getUserName(), gwSn, this);
					//等待返回
					synchronized(obj)
					{
						try
						{
							obj.wait(10*1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				for(String gwSn:bindSucNeedDelList)
				{
					if(notBindGwSnList.contains(gwSn))
					{
						notBindGwSnList.remove(gwSn);
					}
				}
			}
			try
			{
				// An interrupt from stopThread cuts this sleep short so running is rechecked at
				// once.
				Thread.sleep(30*60*1000);
			} catch (InterruptedException e)
			{
				
			}
		}
	}
	
	public void stopThread()
	{
		running = false;
		this.interrupt();
	}

	@Override
	public void success(BusinessRequestType type, Object result)
	{
		RetCodeEnum retCode = RetCodeEnum.RET_FAILED;
		// A null result is treated as a failed bind.
		if(result != null)
		{
			retCode = CommonUtils.getRetCode(result.toString());
		}
		if(retCode == RetCodeEnum.RET_SUCCESS)
		{
			bindSucNeedDelList.add(curSn);
			//当前网关绑定成功
			if(!"".equals(curSn) && curSn.equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn()))
			{
				if(lastLoginUser != null && lastLoginUser.getUserName() != null && lastLoginUser.getUserPassword() != null)
				{
					lastLoginUser.setGwSn(curSn);
					CommonUtils.updateByNameAndGw(lastLoginUser);
				}
				
			}
		}
		synchronized(obj)
		{
			
			obj.notify();
		}
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg)
	{
		// Only a mapping-exists error counts as done; other errors keep the serial pending for the
		// next pass.
		RetCodeEnum retCode = CommonUtils.switchInteger(errorNo);
		if(RetCodeEnum.RET_MAPPING_EXIST == retCode)
		{
			bindSucNeedDelList.add(curSn);
		}
		synchronized(obj)
		{
			obj.notify();
		}
		
	}

}
