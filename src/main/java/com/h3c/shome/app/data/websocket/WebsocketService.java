/*
 * Keeps one WebSocket link open, either to a gateway on the local network or to a remote server
 * depending on the login mode, and turns incoming frames into device, alarm and logout events for
 * the app. WebsocketConnectThread checks the link every five seconds, sends heartbeats and
 * rebuilds the link after silence, while WSConnectionHandler parses each text frame and routes it
 * by optType into wait lists, timestamps or a logout. Outgoing requests go through the static
 * sendMessage, which runs each one as a WebsocketFutureTask on a shared pool, with a watcher that
 * reports timeouts to InternalHandler. InternalHandler runs on the main thread and applies results
 * and device changes to MemoryDataManager and to the top activity. Alarm-type devices go to
 * processMessage, which stores alarms, raises notifications and refreshes color blocks. Much of
 * the state is static (mConnection, ws_handler, instance, TASK_MAP), so callers outside the
 * service share it, and onDestroy clears it.
 */
package com.h3c.shome.app.data.websocket;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.common.colorblock.ColorBlockLinearLayout;
import com.h3c.shome.app.common.colorblock.IRefreshColorBlock;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.AlarmEntity;
import com.h3c.shome.app.data.entity.AlarmPostEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.entity.WirelessSLAlarm;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.LoginModeEnum;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.monitor.IDeviceChangeListener;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.SendedMessageEntity.OptType;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.alarmmgr.AlarmActivity;
import com.h3c.shome.app.ui.alarmmgr.AlarmChangeListener;
import com.h3c.shome.app.ui.setting.AlarmSettingActivity;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Implements IAsyncOptResult so that the remote login started in startWSC can report back through
 * success and failed.
 */
public class WebsocketService extends Service implements IAsyncOptResult{

    /**
     * Connection callback used by the connect thread. It is replaced in startWSC and whenever a
     * null link is rebuilt, and it is set to null in onDestroy.
     */
    private WSConnectionHandler wsHandler;
    /**
     * Milliseconds the watcher in sendMessage waits for a send task (10 s) before reporting
     * failure through InternalHandler.
     */
    public final static long TIMEOUT = 10000;

    /**
     * Consumer threads for the two bounded queues. startReceivedThread starts them together and
     * stopThreads stops them.
     */
    private AlarmMessageDealThread alarmThread;
    private ForwardMessageDealThread forwardThread;

    /**
     * Each receive thread is given one wait list together with the matching bounded queue.
     */
    private ReceiveAlarmMessageThread recAlarmMsgThread;
    private ReceiveForwardMessageThread recForwardMsgThread;

    /**
     * Created directly in local mode, or only after a successful login in remote mode. This thread
     * drives connecting, heartbeats and reconnects.
     */
    private WebsocketConnectThread wbsconnectThread;

    /**
     * Target URL chosen in startWSC. A null value means no connection is attempted.
     */
    private String wsurl;

    /**
     * Bound for each ArrayBlockingQueue: at most 10 parsed messages wait in each queue.
     */
    private static final int CAPACITY = 10;
    private BlockingQueue<ReceivedMessageEntity> forwardQueue = new ArrayBlockingQueue<ReceivedMessageEntity>(CAPACITY);
    private BlockingQueue<ReceivedMessageEntity> alarmQueue = new ArrayBlockingQueue<ReceivedMessageEntity>(CAPACITY);

    /**
     * Filled from onTextMessage. Frames with optType 2 go to this list and frames with optType 12
     * go to alarmMsgWaitList.
     */
    private IMessageOp<ReceivedMessageEntity> forwardMsgWaitList = new ConcurrentLinkedList<ReceivedMessageEntity>();
    private IMessageOp<ReceivedMessageEntity> alarmMsgWaitList = new ConcurrentLinkedList<ReceivedMessageEntity>();


    /**
     * Forward-message tasks keyed by their send index, which runs from 1 to 9999. Only FORWARD_MSG
     * sends are put here, and the map is cleared on destroy.
     */
    public static final ConcurrentHashMap<Integer, WebsocketFutureTask> TASK_MAP=new ConcurrentHashMap<Integer, WebsocketService.WebsocketFutureTask>();
    private static String gwSn;
    /**
     * Set in onStart and cleared by stopService. InternalHandler runs processMessage only while
     * this is non-null.
     */
    private static WebsocketService instance = null;

    /**
     * Time of onOpen or of the last heartbeat reply. It decides both when a heartbeat is resent
     * and when a silent link is rebuilt.
     */
    private long lastedHeartTime = 0;
    /**
     * Time of the last connect attempt. Before any packet arrives, the 30 s connect timeout is
     * counted from here.
     */
    private long lastedConnectTime = 0;
    /**
     * Time of the last received frame. A value of 0 means no frame has arrived since the connect
     * thread was built.
     */
    private long lastedPacketTime = 0;
    /**
     * Heartbeat frame. It is sent when the link opens and again whenever 60 s pass without a
     * heartbeat reply.
     */
    private String locaString = "{\"optType\": 0}";

    // 用于notification
    private static final int ID = 1;
    /**
     * Static so that proNotification can post the alarm notification and cancel it by its fixed
     * ID.
     */
    public static NotificationManager manager;

    /**
     * Each sendMessage uses two pool threads, one for the task and one for its timeout watcher, so
     * 20 threads serve up to 10 sends at once.
     */
    private static ExecutorService es = Executors.newFixedThreadPool(20);
    /**
     * Rolling request counter. It is advanced before each send and goes back to 1 after 9999.
     */
    public static int sendMsgIndex = 0;
    /**
     * Id of the most recent send only: a random prefix plus a four-digit index, overwritten on
     * every call.
     */
    public static String taskId;
    public static SHomeHttpCallBack shhcb;
    /**
     * Worked values: heartbeat every 60000 ms, connect timeout 30000 ms, silence limit 190000 ms
     * in local mode and 310000 ms in remote mode.
     */
    private static final int WS_HEART_TIME = 1 * 60 * 1000; //websocket发送心跳包的间隔时间
    private static final int WS_CONNECT_TIMEOUT = 30000; //重连的超时时间
    private static final int WS_GW_RESTART_TIME = 3*60*1000 + 10*1000; // 用于本地模式没有收到包，需要重连的超时时间
    private static final int WS_CLOUD_RESTART_TIME = 5*60*1000 + 10*1000; // 用于远程模式没有收到包，需要重连的超时时间

    /**
     * Static so that sendMessage, InternalHandler and isNormal can reach the link. The connect
     * thread replaces it on each reconnect, and onDestroy sets it to null.
     */
    public static WebSocket mConnection;
    private boolean isLocal;

    /**
     * Set to true by stopService and onDestroy, and back to false in onCreate.
     */
    public static boolean isDestroying = false;

    // 服务被重新拉起后，收到第一个转发消息时需要通知服务端网关当前sn
    private static boolean isServerResume = false;

    private AbsSmartHomeDB absSmartHomeDb;

    private Device dev;

    UserEntity lastLoginUser;
    /**
     * Main-thread handler created in onCreate. The watcher in sendMessage posts every failure to
     * it, and it is null after destroy.
     */
    public static WebsocketService.InternalHandler ws_handler;
    UserService us;

    /**
     * Gets the user service once, so startWSC can log in again in remote mode.
     */
    public WebsocketService() {
        us = (UserService)ServiceFactory.getService(ServiceType.USER_SERVICE);
    }

    /**
     * Runs before onStart. It builds a fresh connection object and the handler on the main thread,
     * and creates the database singleton before it is read.
     */
    public void onCreate() {
        super.onCreate();
        isDestroying = false;
        KJLoger.debug("-------------WebsocketService on create !!!");
        mConnection = new WebSocketConnection();
        ws_handler = new InternalHandler();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        AbsSmartHomeDB.newInstance(this);
        absSmartHomeDb = AbsSmartHomeDB.getInstance();
    }

    /**
     * <p>Method: sendMessage</p>
     * 发送消息
     */
    public static void sendMessage(final OptType optType, final String userName, final String gwSn, final String message, final SHomeHttpCallBack shhcb) {

        // Wraps the counter: 9998 becomes 9999, then 9999 becomes 1, so the index always fits the
        // four digits of switchIndexToStr.
        if (sendMsgIndex >= 9999) {
            sendMsgIndex = 1;
        } else {
            sendMsgIndex += 1;
        }
        KJLoger.debug("--remote sendmessage:" + message);
        // Example: index 42 gives the prefix from getRandomString(12) followed by "0042".
        taskId=CommonUtils.getRandomString(12) + switchIndexToStr(sendMsgIndex);
        SendMsgRun smr = new SendMsgRun(optType.getIndex(), userName, gwSn, message, taskId);
        String result = "";
        // FutureTask is given an empty result string. The value later passed to onSuccess comes
        // from setResult instead.
        final WebsocketFutureTask future = new WebsocketFutureTask(smr, result, shhcb,  sendMsgIndex);
        // Only forward messages are registered, so that a response can be matched back to its task
        // by index.
        if (optType == OptType.FORWARD_MSG) {
            TASK_MAP .put(sendMsgIndex, future);
        }
        // Runs the send first, then a second pool task that blocks on it for at most TIMEOUT.
        es.execute(future);
        es.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    // Returns normally if the send finished in time. The finally block still calls
                    // cancel, which only notifies the runnable's lock.
                    future.get(TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    // A send that threw is reported as a failure (what = -1). If ws_handler is
                    // already null, posting throws and the exception is swallowed here.
                    try {
                        Message msg = Message.obtain(ws_handler);
                        future.setTaskException(e);
                        msg.obj = future;
                        msg.what = -1;
                        msg.sendToTarget();
                        future.cancel(true);
                        e.printStackTrace();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } catch (TimeoutException e) {
                    // A send that has not completed after 10 s takes the same failure path.
                    try {
                        Message msg = Message.obtain(ws_handler);
                        future.setTaskException(e);
                        msg.obj = future;
                        msg.what = -1;
                        msg.sendToTarget();
                        future.cancel(true);
                        e.printStackTrace();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } catch (Exception ee) {
                } finally {
                    // Wakes whatever waits on the runnable's lock, whichever branch ran.
                    future.cancel(true);
                }

            }

        });

    }

    /**
     * <p>Method: switchIndexToStr</p>
     * 发送消息 - 序列号表示
     */
    private static String switchIndexToStr(int sendMsgIndex) {
        // Pads to four digits: 7 becomes "0007", 42 becomes "0042", 305 becomes "0305", and 1234
        // stays "1234".
        if (sendMsgIndex / 10 == 0) {    // 个
            return "000" + sendMsgIndex;
        } else if (sendMsgIndex / 100 == 0) {  // 十
            return "00" + sendMsgIndex;
        } else if (sendMsgIndex / 1000 == 0) {
            return "0" + sendMsgIndex;
        } else { // 千
            return "" + sendMsgIndex;
        }
    }

    /**
     * Dispatches by msg.what on the main thread, since it is created in onCreate. Every case sits
     * inside one catch that logs and drops any exception, including bad casts and null callbacks.
     */
    static class InternalHandler extends Handler {
        private InternalHandler() {

        }

        public void handleMessage(Message msg) {
            KJLoger.debug("--------remote--handleMessage- what=" + msg.what);
            try {

                switch (msg.what) {
                    /**
                     * 0.连接可用时发送文本消息
                     */
                    case 0:
                        // If the link is down, the text is dropped without notice.
                        if (msg.obj != null && mConnection.isConnected()) {
                            mConnection.sendTextMessage(msg.obj.toString());
                        }
                        break;
                    /**
                     * 1.消息转发成功的结果，得到指令下响应的标识，查询指令缓存并停止对应的task
                     */
                    case 1:
                        if (msg.obj != null) {
                            // Wakes the task's runnable, then hands the stored result to the
                            // caller's callback.
                            WebsocketFutureTask wft = (WebsocketFutureTask)msg.obj;
                            wft.cancel(true);
                            wft.shhcb.onSuccess(wft.getResult());
                        }
                        break;
                    /**
                     * 2.消息转发结果,超时或者其他异常，通知回调失败
                     */
                    case -1:
                        if (msg.obj != null) {
                            WebsocketFutureTask wft = (WebsocketFutureTask)msg.obj;
                            // Error code 8 covers both timeout and execution failure. A null
                            // callback throws here, and the exception is only logged.
                            wft.shhcb.onFailure(8,
                                    "通信超时或者其他异常");
                        }
                        break;
                    /*
                    3.引用层面收到状态数据， 更新数据信息
                    */
                    case 2:
                        // Stores the status update in memory first, so listeners read fresh data.
                        // It then raises alarms for alarm-type devices under the current gateway's
                        // serial.
                        if (msg.obj != null ) {
                            List<Device> list = (List<Device>)(msg.obj);
                            MemoryDataManager.updateDevicesToMap(list);
                            if (instance != null && list.size() > 0) {
                                for(Device d: list) {
                                    if (DeviceUtils.isAlarm(d.getEleType())) {
                                        instance.processMessage(d, AbsSmartHomeHttp.curGwInfo.getGateWaySn());
                                    }
                                }
                            }
                            // The top activity receives the list only if it implements the
                            // listener. An alarm list on top is refreshed as well.
                            if (KJActivityStack.create().topActivity() != null &&
                                    KJActivityStack.create().topActivity() instanceof IDeviceChangeListener) {
                                ((IDeviceChangeListener)KJActivityStack.create().topActivity()).deviceUpdate(list);
                            }

                            if (KJActivityStack.create().topActivity() != null &&
                                    KJActivityStack.create().topActivity() instanceof AlarmChangeListener) {
                                KJLoger.debug("refresh alarm list activity");
                                ((AlarmChangeListener)KJActivityStack.create().topActivity()).alarmListRefresh();
                                KJLoger.debug("AlarmMessage sendmsg to activity");
                            }
                        }
                        break;
                    /**
                     * 5.设置界面切换gateway后，websocket更新gwsn告知服务器，刷新数据
                     */
                    case 5:
                        if (msg.obj != null) {
                            // A value of 1 means the gateway was switched: the server is told the
                            // new serial and devices are reloaded. A value of 2 passes a success
                            // result to the top activity.
                            int i = (Integer)msg.obj;
                            if (i == 1) {
                                WebsocketService.sendMessage(OptType.NOTIFY_SERVER_CUR_GWSN, ((RemoteModeHttp)AbsSmartHomeHttp
                                        .getInstance(LoginModeEnum.CTRL_MODEL_REMOTE)).getUserName(), AbsSmartHomeHttp
                                        .curGwInfo.getGateWaySn(), "", null);

                                DeviceService devSer = (DeviceService)ServiceFactory
                                        .getService(ServiceType.DEVICE_SERVICE);
                                devSer.getDevices();
                            } else if (i == 2) {
                                if (KJActivityStack.create().topActivity() != null &&
                                        KJActivityStack.create().topActivity() instanceof IAsyncOptResult) {
                                    ((IAsyncOptResult)KJActivityStack.create().topActivity()).success(null, null);
                                }
                            }
                        }
                        break;
                    /**
                     * 6.收到指定网关的告警数据，处理告警并刷新告警列表
                     */
                    case 6:
                        if (msg.obj != null ) {
                            DeviceList devList = (DeviceList)(msg.obj);
                            // Alarms without a gateway serial are logged and dropped. The return
                            // also skips the list refresh.
                            if (devList.getGwSn() == null || devList.getGwSn().equals("")) {
                                KJLoger.debug("alarm error: gwSn = " + devList.getGwSn());
                                return;
                            }

                            // Unlike case 2, the serial comes from the message itself, so alarms
                            // from a gateway that is not current carry that gateway's name.
                            if (instance != null && devList.getAppliances().size() > 0) {
                                for( Device d : devList.getAppliances() ) {
                                    if (DeviceUtils.isAlarm(d.getEleType())) {
                                        instance.processMessage(d, devList.getGwSn());
                                    }
                                }
                            }
                            if (KJActivityStack.create().topActivity() != null &&
                                    KJActivityStack.create().topActivity() instanceof AlarmChangeListener) {
                                ((AlarmChangeListener)KJActivityStack.create().topActivity()).alarmListRefresh();
                            }
                        }
                        break;
                    case 3:
                        if(msg.obj != null){
                            List<Device> list = (List<Device>)(msg.obj);
                            // New devices go into a separate add map before the listener is told.
                            MemoryDataManager.addDevicesToAddMap(list);
                            if(KJActivityStack.create().topActivity() != null
                                    && KJActivityStack.create().topActivity() instanceof IDeviceChangeListener){
                                KJLoger.debug("New Devcices added sendmsg to activity");
                                ((IDeviceChangeListener) KJActivityStack.create().topActivity()).
                                        deviceAdd(list);
                            }

                        }
                        break;
                    case 4:
                        if(msg.obj != null){
                            List<Device> list = (List<Device>)(msg.obj);
                            // Removed devices leave the memory map before the top activity's
                            // listener is told.
                            MemoryDataManager.deleteDevicesFromMap(list);
                            if(KJActivityStack.create().topActivity() != null
                                    && KJActivityStack.create().topActivity() instanceof IDeviceChangeListener){
                                KJLoger.debug("delete Devcices " +
                                        "sendmsg to activity");
                                ((IDeviceChangeListener) KJActivityStack.create().topActivity())
                                        .deviceDelete(list);

                            }

                        }
                        break;
                }
            } catch (Exception e) {
                KJLoger.debug(e.getMessage());
            }
        }

    }

    /**
     * <p>Class: WebsocketFutureTask</p>
     * 自定义一个futureTask,以便于改写cancel,类似调一个notify.
     */
    public static class WebsocketFutureTask extends FutureTask<String> {

        /**
         * Caller's callback. It may be null, as for the sends the service makes on its own.
         */
        public SHomeHttpCallBack shhcb;
        private SendMsgRun sendMsgRun;
        private int sendMsgIndexTask;
        private String result;
        private Exception taskException;
        public WebsocketFutureTask(final SendMsgRun runnable, String result, SHomeHttpCallBack shhcb, int sendMsgIndexTask) {
            super(runnable, result);
            this.shhcb = shhcb;
            this.sendMsgRun = runnable;
            this.sendMsgIndexTask = sendMsgIndexTask;
        }

        /**
         * Does not call FutureTask.cancel, so the task state is untouched. It only notifies the
         * monitor sendMsgRun.obj and always returns true. It can run several times per task: on
         * success, on failure and in the watcher's finally.
         */
        public boolean cancel(boolean mayInterruptIfRunning) {
            synchronized(sendMsgRun.obj){
                sendMsgRun.obj.notify();
                return true;
            }
        }

        /**
         * Returns the value set through setResult, not FutureTask's own result.
         */
        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public Exception getTaskException() {
            return taskException;
        }

        public void setTaskException(Exception taskException) {
            this.taskException = taskException;
        }
    }

    /**
     * Records the live instance. If the link is already up, nothing restarts. Otherwise stale
     * threads are stopped before the URL is chosen and new receive threads are started.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        instance = this;
        KJLoger.debug("WebsocketService[onStart]:onCreate");
        if (mConnection.isConnected()) {
            KJLoger.debug("WebsocketService[onStart]:websocket is connected ,don't need to start wc");
            return;
        } else {
            stopThreads();
            startWSC();
            startReceivedThread();
        }
    }

    /**
     * Stops any running instance first, then starts a new one only in remote mode or when the
     * current gateway's type is MAGIC_MC1A0. Other local gateways get no service, and a null
     * context does nothing.
     */
    public static void startWebscocketSS(Context context) {
        if (context != null) {
            stopService();
            if ((AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE ||
                    (AbsSmartHomeHttp.curGwInfo != null && CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0))) {
                Intent intent = new Intent(context, WebsocketService.class);
                context.startService(intent);
            }
        }
    }

    /**
     * Sets isDestroying before stopping. instance is cleared at once, and only onStart sets it
     * again.
     */
    public static void stopService() {
        isDestroying = true;
        if (instance != null) {
            instance.stopSelf();
            instance = null;
        }
    }


    /**
     * Creates four new threads on each call. stopThreads must run first, or the old threads keep
     * running on the same queues.
     */
    private void startReceivedThread() {
        KJLoger.debug("--------alarmQueue=" + alarmQueue);
        alarmThread = new AlarmMessageDealThread(alarmQueue);
        forwardThread = new ForwardMessageDealThread(forwardQueue);
        recAlarmMsgThread = new ReceiveAlarmMessageThread(alarmQueue, alarmMsgWaitList);
        recForwardMsgThread = new ReceiveForwardMessageThread(forwardQueue, forwardMsgWaitList);
        alarmThread.start();
        forwardThread.start();
        recAlarmMsgThread.start();
        recForwardMsgThread.start();

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /** Stops the message threads and the connect thread that are running. */
    private void stopThreads() {
        if (alarmThread != null) {
            alarmThread.stopThread();
        }
        if (forwardThread != null) {
            forwardThread.stopThread();
        }
        if (recAlarmMsgThread != null) {
            recAlarmMsgThread.stopThread();
        }
        if (recForwardMsgThread != null) {
            recForwardMsgThread.stopThread();
        }
        if (wbsconnectThread != null) {
            wbsconnectThread.stopThread();
        }
    }

    /**
     * Stops all threads, then disconnects and clears the static fields that other classes read,
     * including any pending forward tasks.
     */
    public void onDestroy() {
        super.onDestroy();
        isDestroying = true;
        KJLoger.debug("################WebsocketService[onDestroy]:exit");
        stopThreads();

        if (mConnection != null) {
            mConnection.disconnect();
        }
        mConnection = null;
        ws_handler = null;
        wsHandler = null;
        TASK_MAP.clear();
        shhcb = null;
        KJLoger.debug("-------------WebsocketService on destroy !!!");
    }

    /**
     * Picks the WebSocket URL and login mode, then starts connecting: directly in local mode, or
     * only after a new login in remote mode.
     */
    private void startWSC() {
        // No activities on the stack means the service was started again without the UI. The URL
        // is then rebuilt from saved login data, and the server must be told the gateway serial
        // later.
        if (KJActivityStack.create().getCount() == 0) {
            isServerResume = true;
            GWInfoEntity gwInfo = CommonUtils.getLastLoginGwInfo();
            UserEntity ue = CommonUtils.getLastLoginUser();
            KJLoger.debug("-------kill after start");
            // Local mode is the default here; it is switched to remote only below.
            AbsSmartHomeHttp.loginMode = AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION;
            if (gwInfo == null) {
                wsurl = null;
            } else {
                long gwLoginTime = gwInfo.getLoginTime();
                KJLoger.debug("---------gwLoginTime="+gwLoginTime);

                // If there is no last user, or that user belongs to another gateway, the gateway's
                // IP is used directly on port 20080.
                if (ue == null || ue.getGwSn() == null || !ue.getGwSn().equals(gwInfo.getGateWaySn())) {
                    if (gwInfo.getIpAddress() != null && CommonUtils.isIpStr(gwInfo.getIpAddress())) {
                        wsurl = "ws://" + gwInfo.getIpAddress() + ":20080";
                    }
                } else {
                    long userLoginTime = ue.getUserLoginTime();
                    KJLoger.debug("---------userLoginTime="+userLoginTime);
                    // Remote wins unless the gateway login is more than 10 s newer than the user
                    // login. With user time 1000000 and gateway time 1005000, 1010000 > 1005000,
                    // so remote is used; with gateway time 1020000, local is used.
                    if ((10000L + userLoginTime) > gwLoginTime) {
                        wsurl = AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)
                                .getWebsocketURL();
                        AbsSmartHomeHttp.loginMode = AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE;
                        RemoteModeHttp rmh = ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE));
                        // Restores the saved credentials and a minimal curGwInfo holding the
                        // serial and password, which onOpen and onTextMessage read.
                        rmh.setAuthentication(ue.getUserName()+":"+ue.getUserPassword());
                        AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
                        AbsSmartHomeHttp.curGwInfo.setGateWaySn(ue.getGwSn());
                        GWInfoEntity curInfo = CommonUtils.getGwInfo(ue.getGwSn());
                        if (curInfo != null) {
                            AbsSmartHomeHttp.curGwInfo.setPasswd(curInfo.getPasswd());
                        }
                    } else if (gwInfo.getIpAddress() != null && CommonUtils.isIpStr(gwInfo.getIpAddress())) {
                        wsurl = "ws://" + gwInfo.getIpAddress() + ":20080";
                    }
                }
            }
        } else {
            // While the UI is alive, the current HTTP instance supplies the URL.
            wsurl = AbsSmartHomeHttp.getInstance().
                    getWebsocketURL();
        }
        KJLoger.debug("-------wsurl="+wsurl);

        // A null URL (no saved gateway or no valid IP) leaves the service idle.
        if (wsurl != null) {
            wsHandler = new WSConnectionHandler();
            KJLoger.debug("------WebsocketService###############waHandler=" + wsHandler);
            // Remote mode logs in first. success() then starts the connect thread, while failed()
            // leaves the service idle.
            if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE) {
                lastLoginUser = CommonUtils.getLastLoginUser();
                if (lastLoginUser != null &&
                        lastLoginUser.getUserName() != null &&
                            lastLoginUser.getUserPassword() != null) {
                            String userName = lastLoginUser.getUserName();
                            String userPwd = lastLoginUser.getUserPassword();
                            try {
                                us.userLogin(userName,
                                        userPwd, this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                } else {
                    // Missing credentials end in login exception 2.
                    MainActivity.loginException(2);
                }
            } else {
                wbsconnectThread = new WebsocketConnectThread();
                wbsconnectThread.start();
            }
        }
    }

    /**
     * A single polling loop that makes one pass every 5 s, with the sleep in the finally block.
     * All link state lives in the outer service fields.
     */
    public class WebsocketConnectThread extends Thread {
        boolean running;
        /**
         * Counts connect attempts and forced reconnects. It goes back to 0 on every pass that
         * finds the link open.
         */
        int retryTime = 0;
        public WebsocketConnectThread() {
            super();
            setName("WebsocketReConnectThread");
            // Stamps the heartbeat and connect times so that the timeouts count from thread
            // creation. It also zeroes lastedPacketTime to mean no packet yet.
            lastedHeartTime = System.currentTimeMillis();
            lastedConnectTime = System.currentTimeMillis();
            lastedPacketTime = 0;

            running = true;

        }

        @Override
        public void run() {
            while (running) {
                try {
                    // After 10 counted attempts (about 50 s of 5 s passes) the thread gives up: it
                    // stops the service and reports login exception 2.
                    if (retryTime >= 10) {
                        if (mConnection != null) {
                            mConnection.disconnect();
                        }
                        stopService();
                        MainActivity.loginException(2);
                        break;
                    }

                    // A null link is rebuilt with a fresh handler. The continue still sleeps 5 s
                    // through the finally block.
                    if (mConnection == null) {
                        lastedConnectTime = System.currentTimeMillis();
                        mConnection = new WebSocketConnection();
                        wsHandler = new WSConnectionHandler();
                        mConnection.connect(wsurl, wsHandler);
                        KJLoger.debug("############# mConnection is null , new connected ");
                        continue;
                    }

                    if (mConnection.isConnected()) {
                        retryTime = 0;
                        // Once 60 s pass without a reply, the heartbeat is resent on every pass.
                        // Only onOpen and optType 0 replies reset lastedHeartTime.
                        if ((System.currentTimeMillis() -
                                lastedHeartTime) >= WS_HEART_TIME) {
                            // 发送心跳包
                            KJLoger.debug("send msg: " + locaString + " time=" + System.currentTimeMillis());
                            mConnection.sendTextMessage(locaString);
                        }

                        boolean needReconnected = false;
                        // Silence limits are 190000 ms in local mode and 310000 ms in remote mode.
                        // Any other login mode never triggers this reconnect.
                        if (AbsSmartHomeHttp.loginMode == LoginModeEnum.CTRL_MODEL_LOCATION) {
                            if ((System.currentTimeMillis() - WebsocketService.this.lastedHeartTime) >=
                                    WS_GW_RESTART_TIME) {
                                needReconnected = true;
                            }
                        } else if (AbsSmartHomeHttp.loginMode == LoginModeEnum.CTRL_MODEL_REMOTE){
                            if ((System.currentTimeMillis() - WebsocketService.this.lastedHeartTime) >=
                                    WS_CLOUD_RESTART_TIME) {
                                needReconnected = true;
                            }

                        }

                        // The rebuild reuses the existing handler and counts as a retry. retryTime
                        // resets on the next pass that sees the link open.
                        if (needReconnected) {
                            lastedConnectTime = System.currentTimeMillis();
                            mConnection.disconnect();
                            mConnection = new WebSocketConnection();
                            mConnection.connect(wsurl, wsHandler);
                            KJLoger.debug("#############" + AbsSmartHomeHttp.loginMode + "  ws re connected ");
                            retryTime++;
                        }

                    } else {
                        /*
                        1.状态不是connected情况下，需要利用条件去判断, 是否为connecting ??
                        2.收到第一包和后续的包，都可以更新重连
                         */
                        if (mConnection.isConnected()) {
                            continue;
                        }

                        // Until the first packet, the 30000 ms timeout runs from the connect
                        // attempt; after that it runs from the last packet. When it expires the
                        // connection object is replaced; otherwise connect is called again on the
                        // same object. Both paths count as a retry.
                        if ((lastedPacketTime == 0 && System.currentTimeMillis() - lastedConnectTime >= WS_CONNECT_TIMEOUT) ||
                        (lastedPacketTime != 0 && System.currentTimeMillis() - lastedPacketTime >= WS_CONNECT_TIMEOUT)) {
                            KJLoger.debug("WebsocketConnectThread re_connecting wsurl = "+wsurl);
                            lastedConnectTime = System.currentTimeMillis();
                            mConnection.disconnect();
                            mConnection = new WebSocketConnection();
                            mConnection.connect(wsurl, wsHandler);
                            retryTime++;
                        } else {
                            KJLoger.debug("WebsocketConnectThread connecting wsurl = "+wsurl);
                            mConnection.connect(wsurl, wsHandler);
                            retryTime++;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Only ends the loop after the current pass and its sleep; it does not interrupt the
         * thread.
         */
        public void stopThread() {
            running = false;
        }
    }

    /**
     * Callbacks for the link. onTextMessage is the only place where frames are classified.
     */
    public class WSConnectionHandler extends WebSocketConnectionHandler {

        @Override
        public void onOpen() {
            KJLoger.debug("WSConnectionHandler[onOpen]:websocket connect");
            // On open, a heartbeat is sent at once and both clocks are stamped, so the silence
            // timer and the 30 s timer restart here.
            if (mConnection != null) {
                mConnection.sendTextMessage(locaString);
                lastedHeartTime = System.currentTimeMillis();
                lastedPacketTime = System.currentTimeMillis();
                // In remote mode it then sends the gateway control password as a forward message
                // (forwardType 4), followed by the current serial. The forward send enters
                // TASK_MAP with a null callback.
                if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE) {
                    KJLoger.debug("-------sendMessage  FORWARD_MSG");
                    sendMessage(OptType.FORWARD_MSG, ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(
                                    AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).getUserName(),
                            AbsSmartHomeHttp.curGwInfo.getGateWaySn(),
                            "{\"ctrlPassword\":\""+AbsSmartHomeHttp.curGwInfo.getPasswd()+"\",\"forwardType\":4}", null);
                    KJLoger.debug("-------sendMessage  NOTIFY_SERVER_CUR_GWSN");
                    sendMessage(OptType.NOTIFY_SERVER_CUR_GWSN, ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(
                            AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).getUserName(),
                                    AbsSmartHomeHttp.curGwInfo.getGateWaySn(), "", null);
                }
            }

        }

        @Override
        public void onTextMessage(String payload) {
            try {
                KJLoger.debug("--remote onMessage:"+payload);
                // Parsed with Gson. A parse error falls into the empty catch, and lastedPacketTime
                // is not updated.
                ReceivedMessageEntity message = GsonUtil.getInstance().fromJson(payload, ReceivedMessageEntity.class);
                /*
                1.收到messagehandle的结果集
                2.收到message的通知结果，设置属性组状态
                3.收到message报警数据，更新数据信息
                 */
                if (message != null && message.getOptType() == 2) {
                    // optType 2 is a forward result, queued for the forward threads. After a start
                    // without UI, the first one also triggers a single serial notification.
                    forwardMsgWaitList.addMessage(message);
                    if (isServerResume) {
                        sendMessage(OptType.NOTIFY_SERVER_CUR_GWSN,
                                ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE)
                                ).getUserName(),
                                        AbsSmartHomeHttp.curGwInfo.getGateWaySn(),"", null);
                        // Cleared so the notification goes out only once per restart.
                        isServerResume = false;
                    }
                } else if (message != null && message.getOptType() == 12) {
                    KJLoger.debug("---alarmMsgWaitList size = " +  alarmMsgWaitList.messageSize());
                    // optType 12 carries alarm data for the alarm threads.
                    alarmMsgWaitList.addMessage(message);
                } else if (message != null && message.getOptType() == 0) {
                    // optType 0 is the heartbeat reply.
                    lastedHeartTime = System.currentTimeMillis();
                } else if (message != null && message.getOptType() == 15) {
                    // 不做处理
                } else if (message != null && message.getOptType() == 16) {
                    // 退出登录
                    NetChangedDealThread.loginSuccess = false;
                    // optType 16 forces a logout: the network thread is marked logged out, the
                    // service stops and login exception 3 is raised.
                    WebsocketService.stopService();
                    MainActivity.loginException(3);
                }
                // Any frame that parses counts as traffic for the 30 s reconnect timer, including
                // unknown types and a null result.
                lastedPacketTime = System.currentTimeMillis();
            } catch (Exception e) {

            }

        }

        @Override
        public void onClose(int code, String reason) {
            // Close only logs. The connect thread notices the lost link on its next pass.
            KJLoger.debug("WSConnectionHandler[onClose]websocket connect lost");
        }
    }

    /**
     * Turns one device's alarm state into a stored alarm, and into a notification when allowed.
     * The device type picks the text suffix.
     */
    private void processMessage(Device dev, String curSn) {
        DeviceTypeEnum eleType = DeviceUtils.switchInteger(dev.getEleType());
        String suffMsg = null;
        // The gateway name stays empty when the serial is unknown.
        GWInfoEntity gw = CommonUtils.getGwInfo(curSn);
        String gwName = "";
        if (gw != null) {
            gwName = gw.getGateWayName();
        }
        switch(eleType) {
            case RED:
                suffMsg = "监测到入侵";
                break;
            case WSLW:
                suffMsg = "监测到有报警";
                // Wireless alarm devices skip the per-device settings below. While not ALARM_OFF,
                // they go straight to the notification path.
                WirelessSLAlarm wlsl = (WirelessSLAlarm) dev.getAttributeStatus();
                if (wlsl.getAlarm() != AlarmEntity.ALARM.ALARM_OFF.getIndex()) {
                    proAlarmMessage(wlsl.getAlarm(), dev.getEleName(), suffMsg, gwName);
                }
                return;

            case DOORWIN:
                suffMsg = "检测到门开了";
                break;
            case LEAKAGE:
                suffMsg = "检测到有漏水";
                break;
            case SMOKE:
                suffMsg = "检测到有烟雾";
                break;
            case GAS:
                suffMsg = "检测到有可燃气泄漏";
                break;
            case DOORBELL:
                suffMsg = "有人按门铃";
                break;
            // Types not listed here are not treated as alarms and produce nothing.
            default:
                return;
        }

        // Other alarm types carry an AlarmPostEntity. ALARM_OFF means there is nothing to report.
        AlarmPostEntity ape = (AlarmPostEntity) dev.getAttributeStatus();
        if (ape.getAlarm() == AlarmEntity.ALARM.ALARM_OFF.getIndex()) {
            return;
        }

        String keydev = String.valueOf(dev.getPortNum());
        if (curSn != null && "".equals(curSn)) {
            keydev = curSn +"-" + keydev;
        }

        String keyVoice = "dev_voice";
        if (curSn != null && "".equals(curSn)) {
            keyVoice = curSn +"-" + keyVoice;
        }

        // Notification needs both the device's port key and the voice key enabled. Otherwise only
        // ALARM_ON and value 3 are stored, without sound, and they are still counted and shown on
        // color blocks.
        if (CommonUtils.getBoolAlarm(keydev) && CommonUtils.getBoolAlarm(keyVoice)) {
            proAlarmMessage(ape.getAlarm(), dev.getEleName(), suffMsg, gwName);
        } else {
            if (ape.getAlarm() == AlarmEntity.ALARM.ALARM_ON.getIndex()) {
                addAlarmToDb(gwName + ":" + dev.getEleName() + suffMsg);
                MemoryDataManager.addAlarmNum();
                refresh();
            } else if (ape.getAlarm() == 3) {
                addAlarmToDb(gwName + ":" + dev.getEleName() + "监测到有报火警");
                MemoryDataManager.addAlarmNum();
                refresh();
            }
        }

    }

    /**
     * A value of 2 is an alarm with the type's suffix, and 3 is a fire alarm with a fixed suffix.
     * Each one notifies, stores, counts and refreshes; other values do nothing.
     */
    public void proAlarmMessage(int alarm, String name, String suffMsg, String gwName) {
        switch(alarm) {
            case 2: // 报警
                String alarmText = gwName + ":" + name + suffMsg;
                proNotification(alarmText);
                addAlarmToDb(alarmText);
                MemoryDataManager.addAlarmNum();
                refresh();
                break;
            case 3: // 火警
                String fireAlarmText = gwName + ":" + name + "监测到有报火警";
                proNotification(fireAlarmText);
                addAlarmToDb(fireAlarmText);
                MemoryDataManager.addAlarmNum();
                refresh();
                break;
            default:
                break;
        }
    }
    /**
     * <p>proNotification</p>
     * 处理状态栏通知信息
     */
    public void proNotification(String tickerText) {

        // Uses the older Notification API. The fixed ID 1 means a newer alarm replaces the
        // previous notification.
        Notification nf = new Notification(R.drawable.ic_launcher,
                tickerText,
                System.currentTimeMillis());

        // A null from getSound leaves the notification without sound.
        nf.sound = getSound();
        nf.defaults = Notification.DEFAULT_VIBRATE;
        nf.flags |= Notification.FLAG_AUTO_CANCEL;
        nf.flags |= Notification.FLAG_SHOW_LIGHTS;
        Context context = getApplication();
        CharSequence contentTitle = "智能家居-告警信息";
        CharSequence contentText = tickerText;
        Intent intent = new Intent(this, AlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens AlarmActivity and clears the activities above it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        nf.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        manager.notify(ID, nf);


        // When the alarm screen or the alarm setting dialog is already visible, the posted
        // notification is removed at once and a 2000 ms vibration is used instead.
        if (isTopActivity() || (AlarmSettingActivity.getDialog() != null &&
                AlarmSettingActivity.getDialog().isShowing())) {
            manager.cancel(ID);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(2000);
        }
    }

    /**
     * <p>getSound</p>
     * 获取声音设置
     */
    private Uri getSound() {
        String packagename = null;
        Uri uri = null;

        // Reads the "alarmtag" preference: an empty value gives the bundled raw "notes" sound,
        // "slient" gives null, and anything else is parsed as a sound URI.
        String tag = AppContext.applicationContext.getSharedPreferences("alarmtag",
                Context.MODE_PRIVATE).getString("alarmtag", "");
        if (!"".equals(tag)) {
            if (!"slient".equals(tag)) {
                uri = Uri.parse(tag);
            }
        } else {
            packagename = getPackageName();
            uri = Uri.parse("android.resource://" + packagename + "/raw/notes");
        }
        return uri;
    }

    /**
     * <p>isTopActivity</p>
     * 判断是否为Top Activity
     */
    private boolean isTopActivity() {
        // Checks only the first running task's top activity, looking for "AlarmActivity" in its
        // class name. A null anywhere along the way gives false.
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (am.getRunningTasks(1) == null) {
            return false;
        }

        if (am.getRunningTasks(1).get(0) == null) {
            return false;
        }

        if ( am.getRunningTasks(1).get(0).topActivity == null) {
            return false;
        }

        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().contains("AlarmActivity")) {
            isTop = true;
        }
        return isTop;
    }

    /**
     * Stores the text with the current local time, formatted as yyyy-MM-dd HH:mm:ss, through the
     * shared database.
     */
    private void addAlarmToDb(String tickerText) {

        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        final AlarmEntity ae = new AlarmEntity();
        ae.setAlarmMsg(tickerText);
        ae.setCurTime(time);

        AbsSmartHomeDB.getInstance().save(ae);
    }


    /**
     * Redraws every registered color block so the alarm counts on them update.
     */
    public void refresh() {
        if (ColorBlockLinearLayout.colorBlockMap.size() > 0) {
            Iterator<IRefreshColorBlock> iter =
                    ColorBlockLinearLayout.colorBlockMap.values().iterator();
            while (iter.hasNext()) {
                IRefreshColorBlock ircb = iter.next();
                ircb.refreshColorBlock();
            }
        }
    }

    @Override
    public void success(BusinessRequestType type, Object o) {
        wbsconnectThread = new WebsocketConnectThread();
        wbsconnectThread.start();
    }

    /**
     * A failed login leaves the service without a connect thread.
     */
    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        // 登录失败
    }

    /**
     *  websocket 是否正常
     */
    public static boolean isNormal() {
        if (AbsSmartHomeHttp.loginMode != LoginModeEnum.CTRL_MODEL_REMOTE &&
            !(AbsSmartHomeHttp.curGwInfo != null &&
            CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
                    AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0) ) {
            return true;
        }

        boolean result = false;
        if (WebsocketService.mConnection != null && WebsocketService.mConnection.isConnected()) {
            result = true;
        }
        return result;
    }

}
