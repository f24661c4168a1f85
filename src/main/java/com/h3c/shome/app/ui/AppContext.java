/*
 * Holds the application-wide setup that runs once per process in onCreate, and static fields that
 * other classes read without needing a Context. onCreate calls init first, so applicationContext
 * and the screen size, density and dpi values are set before ShomeConfig, the database, the
 * capability set, the crash handler and the service factory are initialized, in that order.
 */
package com.h3c.shome.app.ui;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.common.ShomeConfig;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.AbsCapabilitySet;
import com.h3c.shome.app.data.thread.AppForegroundThread;

import org.kymjs.kjframe.utils.CrashHandler;

/**
 * 
 * TODO(Application全局设置类)<BR>
 */
public class AppContext extends Application {

	// 是否有新增应用版本标识
	public static boolean hasAppNewVer = false;

	// 是否有新增网关版本标识
	public static boolean hasGwNewVer = false;

	// 记录增加新版本时的时间
	public static long newVerTimeTemp = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
		ShomeConfig.init();
		// Uses the application Context rather than this object, so the database holds the
		// process-wide context.
		AbsSmartHomeDB.newInstance(getApplicationContext());
		AbsCapabilitySet.init();
		// 初始化bug收集者
		CrashHandler.create(this);
		// 初始化业务工厂
		ServiceFactory.init();

	}

	/**
	 * Created once, when the class is first loaded, and shared through this static field; nothing
	 * in this class starts it.
	 */
	public static AppForegroundThread appForegroundTh = new AppForegroundThread();

	/**
	 * 初始化全局变量
	 */
	private void init() {
		// Values are in pixels for the current configuration, read once at startup, so later
		// rotation does not update the static fields.
		DisplayMetrics mDisplayMetrics = getApplicationContext()
				.getResources().getDisplayMetrics();
		applicationContext = this.getApplicationContext();
		screenWidth = mDisplayMetrics.widthPixels;
		screenHeight = mDisplayMetrics.heightPixels;
		density = mDisplayMetrics.density;
		xdpi = mDisplayMetrics.xdpi;
		ydpi = mDisplayMetrics.ydpi;
	}

	// applicationContext
	public static Context applicationContext ;
	// 屏幕宽度
	public static int screenWidth;
	// 屏幕高度
	public static int screenHeight;
	// 密度
	public static float density;
	// x轴的dpi
	public static float xdpi;
	// y轴的dpi
	public static float ydpi;
}
