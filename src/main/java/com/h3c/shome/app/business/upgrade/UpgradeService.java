/*
 * Service contract for asking whether the app of a given type needs a software upgrade.
 */
package com.h3c.shome.app.business.upgrade;

import com.h3c.shome.app.business.Service;

public interface UpgradeService extends Service{
	/**
	 * 获取软件升级标识
	 * @param appType	应用类型
	 */
	public void getUpgradeFlag(String appType);
}
