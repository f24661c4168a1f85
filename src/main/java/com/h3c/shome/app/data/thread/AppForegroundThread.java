/*
 * Polls once a second whether the app is in the background and, on each switch from background to
 * foreground, asks the upgrade service for its upgrade flag with argument "1". The last seen state
 * and a one-pass change flag live in fields, and the loop ends after stopThread clears running.
 */
package com.h3c.shome.app.data.thread;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.upgrade.UpgradeService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.ui.AppContext;

import java.util.concurrent.TimeUnit;

public class AppForegroundThread extends Thread
{
	
	public boolean running = false;
	/**
	 * Starts as foreground, so a thread started while the app is in front triggers no check on its
	 * first pass.
	 */
	boolean isAppBackground = false;
	boolean isChanged = false;
	public void run()
	{
		running = true;
		while(true)
		{
			if(!running)
			{
				break;
			}
			try
			{
				//记录上次前后台状态
				if(isAppBackground != CommonUtils.isBackground(AppContext.applicationContext))
				{
					isChanged = true;
				}
				
				isAppBackground = CommonUtils.isBackground(AppContext.applicationContext);
				//从后台到前台，进行强制升级
				if(!isAppBackground  && isChanged)
				{
					UpgradeService service = (UpgradeService)ServiceFactory.getService(ServiceType.UPGRADE_SERVER);
					service.getUpgradeFlag("1");
				}
				
				// Cleared every pass so the check fires only on the pass where the state flipped.
				isChanged = false;

			}catch(Exception e)
			{
				e.printStackTrace();
			}finally
			{
				try
				{
					TimeUnit.SECONDS.sleep(1L);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void stopThread()
	{
		running = false;
	}

}
