/*
 * Contract for the device layer: fetching devices, router state and rates, sending device, router
 * and Wi-Fi control commands, editing or deleting devices, and serving devices from local caches.
 * The fetch methods return nothing to the caller, while the cache getters return the devices
 * already held; the clean methods empty those caches.
 */
package com.h3c.shome.app.business.device;

import com.h3c.shome.app.business.Service;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;

import java.util.Collection;
import java.util.List;

/**
 * DeviceGroupServiceImpl gets this service from ServiceFactory under DEVICE_SERVICE and casts it
 * to this type, so whatever is registered there must implement it.
 */
public interface DeviceService extends Service {

    void addDevice(Device device);


    /**
     * 同步方法，参数为设备类型(不能为NULL)
     * 该方法会遍历GW 设备表，获取类型为t的设备
     **/
    void getDeviceByType(DeviceTypeEnum t);

    /**
     * 同步方法，获取某一路由下的设备信息
     **/
    void getDeviceByPortNum(int portNum);

    /**
     * 同步方法，用于设备控制
     **/
    void sendCtlCommand(Device d);

    /**
     * 从当前点用的WIFI 信道中选择干扰最小的那个信道，然后将 其 切换为新的信道
     */
    void sendCtrlWifi(Device d);

    /**
     * 同步方法，用于获取路由状态
     **/
    void getRoute(DeviceTypeEnum type);

    /**
     * 同步方法,用于发送设备控制命令
     **/
    void sendCtrlRoute(Device d);

    /**
     * 同步方法获取跟新设备速率，并通知UI 刷新数据
     **/
    void getRate(DeviceTypeEnum t);

    /**
     * 异步方法，用于删除设备
     **/
    void delDevice(Device d);

    /**
     * 异步方法，用于更新设备信息
     **/
    void updateDevice(Device d);

    /**
     * 从缓存中获取路由器
     **/
    Device getRouteFromCache(DeviceTypeEnum type);

    /**
     * 从缓存中获取设备
     **/
    Device getDeviceFromCatche(int portNum);

    /**
     * 从缓存中获取到的id获取到设备
     */
    Device getAddDevByPNCache(int id);

    void clearAddedDevicesCache();

    List<Device> getSortDeviceFromCache();

    /**
     * 从缓存中获取设备
     **/
    Collection<Device> getDevicesFromCache();

    /**
     * 从列表中获取设备
     **/
    Collection<Device> getAddedDevicesCache();

    /**
     * 从缓存中获取设备
     **/
    Collection<Device> getDeviceByTypeFromCache(DeviceTypeEnum type);

    /**
     * 同步方法，用于获取当前网关下的所有设备
     **/
    void getDevices();

    /**
     * 启动中继器配置
     */
    void startRepeater(Device device);

    /**
     * 添加设备，对于非主页设备发送重启,主页设备发送添加设备命令
     */
    void apJoin(int type);

    /**
     * 清除cache表数据接口
     */
    void cleanAllDevice();

    /**
     * 清除cache表路由信息
     */
    void cleanAllRouteStatus();

}
