/*
 * Keeps one global map from ServiceType to a service instance, filled when each implementation
 * class runs its static block and calls registerService. init must run before getService, because
 * init is what loads those classes.
 */
package com.h3c.shome.app.business;

import com.h3c.shome.app.business.device.impl.DeviceGroupServiceImpl;
import com.h3c.shome.app.business.device.impl.DeviceServiceImpl;
import com.h3c.shome.app.business.gateway.impl.GatewayServiceImpl;
import com.h3c.shome.app.business.scene.impl.SceneServiceImpl;
import com.h3c.shome.app.business.upgrade.impl.UpgradeServiceImpl;
import com.h3c.shome.app.business.user.impl.UserServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用该类用获取各种Service接口对应的实现的实例
 *
 */
public class ServiceFactory {

    /**
     * Service 接口与Service 实现的映射
     */
    private static Map<ServiceType, Service> serviceMap = new HashMap<ServiceType, Service>();


    /**
     * 注册相应接口下实现类
     */
    public static void registerService(ServiceType st, Service service) {
        serviceMap.put(st, service);
    }


    /**
     * 为了实现Service的真正初始化，而不只是定义了类，真正的初始化在这里实现
     */
    public static void init() {
        // Writing a static field forces its class to load, which runs its static block and
        // registers the instance; the value written plays no part, so DeviceGroupServiceImpl is
        // registered as well.
        UserServiceImpl.init = true;
        DeviceGroupServiceImpl.init = false;
        DeviceServiceImpl.init = true;
        GatewayServiceImpl.init = true;
        SceneServiceImpl.init = true;
        UpgradeServiceImpl.init = true;
    }

    /**
     * 获取相应接口下实现类实例
     */
    public static Service getService(ServiceType st) {
        // Gives null for any type not yet registered.
        return serviceMap.get(st);
    }


}
