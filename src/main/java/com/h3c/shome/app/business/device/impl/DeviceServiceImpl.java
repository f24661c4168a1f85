/*
 * Wraps every device operation of the app in one service: each remote method fills an
 * SHomeHttpParams, sends it through the shared AbsSmartHomeHttp instance with a message type, and
 * handles the reply in an anonymous SHomeHttpCallBack. A successful, non-empty reply usually
 * refreshes the in-memory cache in MemoryDataManager first and then reaches the UI through
 * notifyTopAtySuccess. Empty replies and transport errors go to notifyTopAtyFail, and each is
 * tagged with a BusinessRequestType so listeners can tell the requests apart. The cache getters
 * read MemoryDataManager directly and send nothing over the network. Results arrive
 * asynchronously, so callers must read cached data only after the matching notification.
 */
package com.h3c.shome.app.business.device.impl;

import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.BusinessUtils;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.LocalModeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.http.SHomeHttpParams;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.NetWorkStateService;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

public class DeviceServiceImpl implements DeviceService
{

    public static boolean init = false;

    static
    {
        // Runs when the class is loaded and places the single instance into the ServiceFactory
        // registry under DEVICE_SERVICE, so callers get this service from the factory rather than
        // by constructing it.
        ServiceFactory.registerService(ServiceType.DEVICE_SERVICE,
                new DeviceServiceImpl());
    }

    /**
     * The constructor is private, so the instance made by the static block is the only one the
     * class creates.
     */
    private DeviceServiceImpl()
    {
    }

    /**
     * Requests the devices of one type from the gateway and merges them into the cache, choosing
     * between a first fill and an update of existing entries.
     */
    @Override
    public void getDeviceByType(DeviceTypeEnum dte)
    {
        // startIndex 1 and readDevCapability 1 are sent as fixed values; the gateway receives the
        // enum's index as eleType, not its name.
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("eleType", dte.getIndex());
        params.put("startIndex", 1);
        params.put("readDevCapability", 1);
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.GET_DEVICES_BY_TYPE, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        // A null or empty body cannot be parsed into a device list, so it is
                        // reported as failure code -2 with a fixed message, and the cache is left
                        // untouched.
                        if (t != null && !"".equals(t))
                        {
                            // The first load adds entries to the map, and later loads update
                            // entries already held, so each device keeps one cached object across
                            // refreshes.
                            if (MemoryDataManager.isFirst())
                            {
                                MemoryDataManager.addDevicesToMap(DeviceUtils
                                        .getDeviceList(t).getAppliances());
                            }
                            else
                            {
                                MemoryDataManager.updateDevicesToMap(DeviceUtils
                                        .getDeviceList(t).getAppliances());
                            }

                            // The UI is notified only after the cache write, so a listener that
                            // reads the cache on this event sees the new devices.
                            notifyTopAtySuccess(BusinessRequestType.GETDEV_BY_TYPE,
                                    t);
                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.GETDEV_BY_TYPE,
                                    -2, "返回json为空");
                        }

                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {

                        // Transport or gateway errors are passed through with the callback's own
                        // error number and message.
                        notifyTopAtyFail(BusinessRequestType.GETDEV_BY_TYPE, errorNo,
                                strMsg);
                    }
                });
    }

    @Override
    public Collection<Device> getDeviceByTypeFromCache(DeviceTypeEnum dte)
    {
        return MemoryDataManager.getDevicesByType(dte);
    }

    /**
     * Same request as getDeviceByType, but eleType is the literal 0 rather than an enum index, and
     * the result is always merged with updateDevicesToMap, whatever isFirst returns.
     */
    @Override
    public void getDevices()
    {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("eleType", 0);
        params.put("startIndex", 1);
        params.put("readDevCapability", 1);
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.GET_DEVICES_BY_TYPE, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {
                            MemoryDataManager.updateDevicesToMap(DeviceUtils
                                    .getDeviceList(t).getAppliances());
                            // Reuses the GETDEV_BY_TYPE request type, so listeners cannot tell
                            // this reply from a getDeviceByType reply by its tag alone.
                            notifyTopAtySuccess(BusinessRequestType.GETDEV_BY_TYPE,
                                    t);

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.GETDEV_BY_TYPE,
                                    -2, "返回json为空");
                        }

                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {

                        notifyTopAtyFail(BusinessRequestType.GETDEV_BY_TYPE, errorNo,
                                strMsg);

                    }
                });
    }

    /**
     * Reads from the cache without a network call; the contents reflect whatever the last
     * successful fetch or command stored.
     */
    @Override
    public Collection<Device> getDevicesFromCache()
    {

        return MemoryDataManager.getAllDevices();
    }

    /**
     * Returns the cache's list form of all devices; the ordering comes from MemoryDataManager.
     */
    @Override
    public List<Device> getSortDeviceFromCache()
    {

        return MemoryDataManager.getAllDeviceList();
    }

    @Override
    public void addDevice(Device device)
    {
    }

    /**
     * Sends a rename-style update built from the device's port number and name only, then stores
     * the caller's full device object in the cache once the gateway replies.
     */
    @Override
    public void updateDevice(final Device device)
    {
        SHomeHttpParams params = new SHomeHttpParams();
        // The fresh Device carries just portNum and eleName, so other fields of the passed device
        // are not serialized into the appliances parameter.
        Device updateDev = new Device(device.getPortNum(), device.getEleName());
        params.put("appliances", GsonUtil.getInstance().toJson(updateDev));
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.UPDATE_DEVICE, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {
                            // The cached copy is the caller's object, not updateDev, so every
                            // field the caller changed locally goes into the cache, including
                            // fields the gateway was never sent.
                            MemoryDataManager.updateDeviceToMap(device);
                            notifyTopAtySuccess(BusinessRequestType.MOD_DEV_INFO, t);

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.MOD_DEV_INFO, -2,
                                    "返回json为空");
                        }

                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {
                        notifyTopAtyFail(BusinessRequestType.MOD_DEV_INFO, errorNo,
                                strMsg);
                    }
                });
    }

    /**
     * Serializes the whole device as the command parameter and asks the gateway to delete it.
     */
    @Override
    public void delDevice(Device device)
    {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("command", GsonUtil.getInstance().toJson(device));
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.DEL_DEVICE, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {
                            // A successful delete only notifies the UI; the device stays in the
                            // cache until a later fetch or cleanAllDevice changes it.
                            notifyTopAtySuccess(BusinessRequestType.DELETE_DEVICE, t);

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.DELETE_DEVICE, -2,
                                    "返回json为空");
                        }

                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {
                        notifyTopAtyFail(BusinessRequestType.DELETE_DEVICE, errorNo,
                                strMsg);
                    }
                });
    }

    /**
     * Looks up one cached device by port number; no request is sent.
     */
    @Override
    public Device getDeviceFromCatche(int portNum)
    {
        return MemoryDataManager.getDeviceByPortNum(portNum);
    }

    /**
     * Sends a control command for a device and, on a non-empty reply, writes the same device
     * object into the cache as its new state.
     */
    @Override
    public void sendCtlCommand(final Device device)
    {
        SHomeHttpParams params = new SHomeHttpParams();
        // Gson serializes with the type DeviceUtils returns for the device's eleType, so fields of
        // the concrete device kind are written, not just those of the declared Device type.
        // eleType must be non-null, because intValue is called on it.
        params.put(
                "command",
                GsonUtil.getInstance().toJson(
                        device,
                        DeviceUtils.getTypeToken(device.getEleType().intValue())));
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.SEND_COMMAND, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {
                            // The cache takes the state the app requested, not state parsed from
                            // the reply body.
                            MemoryDataManager.updateDeviceToMap(device);
                            notifyTopAtySuccess(BusinessRequestType.DEVICE_SEND_CMD, t);

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.DEVICE_SEND_CMD, -2,
                                    "返回json为空");
                        }

                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {
                        notifyTopAtyFail(BusinessRequestType.DEVICE_SEND_CMD, errorNo,
                                strMsg);
                    }
                });
    }

    /**
     * Fetches one device by port number with capabilities and merges the returned list into the
     * cache with updateDevicesToMap.
     */
    @Override
    public void getDeviceByPortNum(int portNum)
    {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("portNum", portNum);
        params.put("readDevCapability", 1);
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.GET_DEVICES_BY_PORTNUM, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {
                            MemoryDataManager.updateDevicesToMap(DeviceUtils
                                    .getDeviceList(t).getAppliances());
                            notifyTopAtySuccess(BusinessRequestType.GETDEV_BY_PN, t);

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.GETDEV_BY_PN, -2,
                                    "返回json为空");
                        }

                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {
                        notifyTopAtyFail(BusinessRequestType.GETDEV_BY_PN, errorNo,
                                strMsg);
                    }
                });
    }

    /**
     * The added-devices collection is held apart from the main device map and is read and cleared
     * through its own MemoryDataManager calls.
     */
    @Override
    public Collection<Device> getAddedDevicesCache()
    {

        return MemoryDataManager.getAllAddDevices();
    }

    @Override
    public Device getAddDevByPNCache(int portNum)
    {
        return MemoryDataManager.getAddDeviceByPortNum(portNum);
    }

    /**
     * Clears only the added-devices store; the main device map and the route status data are
     * untouched.
     */
    @Override
    public void clearAddedDevicesCache()
    {
        MemoryDataManager.clearAddDevices();
    }

    /**
     * Sends the enable value as isEnable with the AP_JOIN message; the reply is passed to the UI
     * and the cache is not changed.
     */
    @Override
    public void apJoin(int enable)
    {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("isEnable", enable);
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.AP_JOIN, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {

                            notifyTopAtySuccess(BusinessRequestType.AP_JOIN, t);

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.AP_JOIN, -2, "返回json为空");
                        }

                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {
                        notifyTopAtyFail(BusinessRequestType.AP_JOIN, errorNo, strMsg);
                    }
                });
    }

    /**
     * Queries with portNum fixed at 1 and the given type, using the same GET_DEVICES_BY_TYPE
     * message as the device fetches, but stores the result in the route status store instead of
     * the device map.
     */
    @Override
    public void getRoute(DeviceTypeEnum dte)
    {

        SHomeHttpParams params = new SHomeHttpParams();
        params.put("portNum", 1);
        params.put("eleType", dte.getIndex());
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.GET_DEVICES_BY_TYPE, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {
                            MemoryDataManager.updateRouteStatusToMap(DeviceUtils
                                    .getDeviceList(t).getAppliances());
                            notifyTopAtySuccess(BusinessRequestType.GETROUTE_BY_TYPE, t);

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.GETROUTE_BY_TYPE, -2,
                                    "返回json为空");
                        }

                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {

                        notifyTopAtyFail(BusinessRequestType.GETROUTE_BY_TYPE,
                                errorNo, strMsg);

                    }
                });
    }

    /**
     * Sends the same request as getRoute and writes to the same route status store, differing only
     * in the request type used for the UI notification and in how the reply is screened.
     */
    @Override
    public void getRate(DeviceTypeEnum dte)
    {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("portNum", 1);
        params.put("eleType", dte.getIndex());
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.GET_DEVICES_BY_TYPE, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        // An empty body produces no notification here, unlike the other methods,
                        // so a caller waiting on GET_RATE_BY_TYPE receives nothing in that case.
                        if (t != null && !"".equals(t))
                        {
                            MemoryDataManager.updateRouteStatusToMap(DeviceUtils
                                    .getDeviceList(t).getAppliances());
                            notifyTopAtySuccess(BusinessRequestType.GET_RATE_BY_TYPE,
                                    t);

                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {
                    }

                    // Overrides the reply entry point so that success runs only when the body's
                    // ret code equals RET_SUCCESS; the body is logged first at debug level.
                    @Override
                    public void onSuccess(String t)
                    {
                        KJLoger.debug("msg from gateway:" + t);
                        RetCodeEnum rmr = null;
                        try
                        {
                            // A body that CommonUtils cannot parse throws here; the catch returns,
                            // so neither success nor any UI notification follows.
                            rmr = CommonUtils.getRetCode(t);
                        }
                        catch (Exception e)
                        {
                            return;
                        }
                        // Example: a parsed code different from RET_SUCCESS's code skips success,
                        // so the route status cache keeps its previous values.
                        if (rmr != null
                                && rmr.getRetCode() == RetCodeEnum.RET_SUCCESS
                                        .getRetCode())
                        {
                            success(t);
                        }
                    }
                });

    }

    /**
     * Sends a route control command with the same serialization as sendCtlCommand, but on success
     * it only notifies the UI and leaves both caches as they were.
     */
    @Override
    public void sendCtrlRoute(final Device device)
    {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put(
                "command",
                GsonUtil.getInstance().toJson(
                        device,
                        DeviceUtils.getTypeToken(device.getEleType().intValue())));
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.SEND_COMMAND, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {
                            notifyTopAtySuccess(BusinessRequestType.ROUTE_SEND_CMD, t);

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.ROUTE_SEND_CMD, -2,
                                    "返回json为空");
                        }

                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {
                        notifyTopAtyFail(BusinessRequestType.ROUTE_SEND_CMD, errorNo,
                                strMsg);
                    }
                });

    }

    /**
     * Sends a Wi-Fi control command and stores the requested state in the route status cache when
     * a reply, real or substituted, reaches success.
     */
    @Override
    public void sendCtrlWifi(final Device device)
    {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put(
                "command",
                GsonUtil.getInstance().toJson(
                        device,
                        DeviceUtils.getTypeToken(device.getEleType().intValue())));
        AbsSmartHomeHttp.getInstance().http(
                AbsSmartHomeHttp.MessageType.SEND_COMMAND, params,
                new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {
                            // Written before the notification check below, so the cache is updated
                            // even for a device whose success is not reported to the UI.
                            MemoryDataManager.updateRouteStatusToMap(device);
                            // For an LED_SWITCH device a successful reply produces no UI callback
                            // at all, while an empty reply still reports failure.
                            if (device.getEleType().intValue() != DeviceTypeEnum.LED_SWITCH
                                    .getIndex())
                            {
                                notifyTopAtySuccess(
                                        BusinessRequestType.ROUTE_SEND_CMD, t);
                            }

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.ROUTE_SEND_CMD, -2,
                                    "返回json为空");
                        }

                    }

                    // The substitute body in the branch below is non-empty, so it passes the
                    // emptiness check in success, updates the route status cache and notifies
                    // ROUTE_SEND_CMD like a real reply. Any other error number goes to failed.
                    @Override
                    public void onFailure(int errorNo, String strMsg)
                    {
                        // A failed or timed-out reply is treated as success
                        if (errorNo == RetCodeEnum.RET_FAILED.getRetCode()
                                || errorNo == RetCodeEnum.RET_TIME_OUT.getRetCode())
                        {
                            success("{\"retCode\": 0}");
                        }
                        else
                        {
                            failed(errorNo, strMsg);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {
                        notifyTopAtyFail(BusinessRequestType.ROUTE_SEND_CMD, errorNo,
                                strMsg);
                    }
                });
    }

    /**
     * Starts a repeater with a command serialized by the device's type token, and picks the
     * transport by AbsSmartHomeHttp.loginMode: a dedicated KJHttp client in local mode, the remote
     * instance otherwise.
     */
    @Override
    public void startRepeater(final Device device)
    {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put(
                "command",
                GsonUtil.getInstance().toJson(
                        device,
                        DeviceUtils.getTypeToken(device.getEleType().intValue())));

        // cacheTime 0 turns off reply caching, and the timeout comes from
        // LocalModeHttp.REPEATER_TIMEOUT rather than the shared client's settings.
        final HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        config.setTimeout(LocalModeHttp.REPEATER_TIMEOUT);
        final KJHttp kjhttp = new KJHttp(config);

        // Computed once before the request, and read by both onFailure overrides below to decide
        // whether an error may be turned into success.
        final boolean iswireRepeater = device.getEleType().intValue() == DeviceTypeEnum.WIRED_REPEATER.getIndex();
        // Only the local branch builds the URL itself and posts with the dedicated client; the
        // remote branch hands params to the remote AbsSmartHomeHttp instance unchanged.
        if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION)
        {
            String url = AbsSmartHomeHttp
                    .getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION)
                    .getHttpUrl(AbsSmartHomeHttp.MessageType.SEND_COMMAND);
            // Copies SHomeHttpParams into the KJHttp HttpParams type, because the dedicated client
            // is called directly instead of through AbsSmartHomeHttp.
            final HttpParams hp = new HttpParams();
            if (params != null)
            {
                if (params.getStrMap().size() > 0)
                {
                    Set<String> keys = params.getStrMap().keySet();
                    for (String key : keys)
                    {
                        hp.put(key, params.getStrMap().get(key));
                    }
                }
                if (params.getIntMap().size() > 0)
                {
                    Set<String> keys = params.getIntMap().keySet();
                    for (String key : keys)
                    {
                        // Integer values become strings by concatenation; for example an int 3
                        // stored under some key is copied as the string "3".
                        hp.put(key, params.getIntMap().get(key) + "");
                    }
                }
            }

            // When NetWorkStateService reports the app as not normal, no request is made and the
            // UI receives RET_FAILED's code with an empty message straight away.
            if (!NetWorkStateService.isAppNormal())
            {
                notifyTopAtyFail(BusinessRequestType.ROUTE_SEND_CMD,
                        RetCodeEnum.RET_FAILED.getRetCode(), "");
            }
            else
            {
                // The collected URL parameters are turned into one JSON string and attached as the
                // JSON body that jsonPost sends; the false argument is passed to KJHttp as given.
                String json = GsonUtil.getParamWithJson(hp.urlParams);
                hp.putJsonParams(json);
                kjhttp.jsonPost(url, hp, false, new SHomeHttpCallBack()
                {

                    @Override
                    public void success(String t)
                    {
                        if (t != null && !"".equals(t))
                        {
                            MemoryDataManager.updateRouteStatusToMap(device);
                            notifyTopAtySuccess(BusinessRequestType.ROUTE_SEND_CMD, t);

                        }
                        else
                        {
                            notifyTopAtyFail(BusinessRequestType.ROUTE_SEND_CMD, -2,
                                    "返回json为空");
                        }

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg)
                    {
                        // Example: a wireless repeater that gets RET_TIME_OUT's code goes to
                        // success with a retCode 0 body, updates the route cache and notifies
                        // success; a WIRED_REPEATER with the same code goes to failed and notifies
                        // failure.
                        if (!iswireRepeater
                                && (errorNo == RetCodeEnum.RET_FAILED.getRetCode() || errorNo == RetCodeEnum.RET_TIME_OUT
                                        .getRetCode()))
                        {
                            success("{\"retCode\": 0}");
                        }
                        else
                        {
                            failed(errorNo, strMsg);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg)
                    {
                        notifyTopAtyFail(BusinessRequestType.ROUTE_SEND_CMD, errorNo,
                                strMsg);
                    }
                });
            }
        }
        else
        {
            // The instance is fetched for CTRL_MODEL_REMOTE explicitly, so this call does not
            // depend on which mode getInstance() without an argument would return.
            AbsSmartHomeHttp.getInstance(
                    AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE).http(
                    AbsSmartHomeHttp.MessageType.SEND_COMMAND, params,
                    new SHomeHttpCallBack()
                    {

                        @Override
                        public void success(String t)
                        {
                            if (t != null && !"".equals(t))
                            {
                                MemoryDataManager.updateRouteStatusToMap(device);
                                notifyTopAtySuccess(
                                        BusinessRequestType.ROUTE_SEND_CMD, t);

                            }
                            else
                            {
                                notifyTopAtyFail(BusinessRequestType.ROUTE_SEND_CMD,
                                        -2, "返回json为空");
                            }

                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg)
                        {
                            // Uses the same wired-repeater rule as the local branch, so both
                            // transports turn the same errors into success.
                            if (!iswireRepeater
                                    && (errorNo == RetCodeEnum.RET_FAILED.getRetCode() || errorNo == RetCodeEnum.RET_TIME_OUT
                                            .getRetCode()))
                            {
                                success("{\"retCode\": 0}");
                            }
                            else
                            {
                                failed(errorNo, strMsg);
                            }
                        }

                        @Override
                        public void failed(int errorNo, String strMsg)
                        {
                            notifyTopAtyFail(BusinessRequestType.ROUTE_SEND_CMD,
                                    errorNo, strMsg);
                        }
                    });
        }

    }

    /**
     * Returns the cached route entry for a type, as filled by getRoute, getRate, sendCtrlWifi or
     * startRepeater.
     */
    @Override
    public Device getRouteFromCache(DeviceTypeEnum dte)
    {
        return MemoryDataManager.getRouteByType(dte);
    }

    /**
     * Every success report in this class goes through here, so all UI success callbacks pass
     * through BusinessUtils.notifyUiSuccess with the request type and raw body.
     */
    private void notifyTopAtySuccess(BusinessRequestType brt, String t)
    {
        BusinessUtils.notifyUiSuccess(brt, t);
    }

    /**
     * The central failure path; it receives -2 for empty bodies and the transport's own codes for
     * other errors.
     */
    private void notifyTopAtyFail(BusinessRequestType brt, int errorNo, String strMsg)
    {
        BusinessUtils.notifyUiFailed(brt, errorNo, strMsg);
    }

    /**
     * Empties the device cache only; route status data is cleared separately by
     * cleanAllRouteStatus.
     */
    @Override
    public void cleanAllDevice()
    {

        MemoryDataManager.clearAllDevices();
    }

    /**
     * Clears the route status data filled by the route, rate, Wi-Fi and repeater calls, leaving
     * the device map as it is.
     */
    @Override
    public void cleanAllRouteStatus()
    {
        MemoryDataManager.clearAllRouteMsg();
    }

}
