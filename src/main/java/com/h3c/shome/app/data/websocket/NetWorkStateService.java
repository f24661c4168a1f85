/*
 * Listens for connectivity broadcasts and keeps static network state (firstReg, curNetType, ssid,
 * netConnected) that isNetNormal and isAppNormal read. The first broadcast after init only records
 * the network type and calls MainActivity.loginException(0). Later broadcasts that show a new
 * Wi-Fi SSID or a switch to mobile clear the cached gateways, refresh the gateway screen and queue
 * a NetChangedDealThread on a single-thread executor, so these recovery tasks run one at a time in
 * order. A lost connection clears the state, then a background thread checks isAppNormal after
 * WAIT_TIME_OFF before reporting. reLogin queues the same recovery task on demand.
 */
package com.h3c.shome.app.data.websocket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.MobilePhoneInfoUtils;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;
import com.h3c.shome.app.ui.route.IGwSwitchDeal;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Wifi,以太,3g 状态监听
 */
public class NetWorkStateService extends BroadcastReceiver {

    /**
     * While true, the next broadcast counts as the first one after init, so it only records the
     * network and reports, and starts no recovery task.
     */
    public static boolean firstReg = true;

    /**
     * Extra info of the last Wi-Fi network, compared on each later Wi-Fi broadcast to detect a
     * switch; set to "" after ethernet, mobile or a lost connection.
     */
    private static String ssid;

    /**
     * Gateway address read from MobilePhoneInfoUtils on Wi-Fi and handed to NetChangedDealThread.
     */
    private static String lastLocIP;

    /**
     * One of "wifi", "ethe", "mobile", or "" after a lost connection; isNetNormal and reLogin
     * branch on it.
     */
    public static String curNetType = "";

    public static boolean netConnected = true;

    /**
     * One worker and an unbounded queue, so recovery tasks never overlap and run in submission
     * order; reLogin uses getActiveCount to see whether one is executing.
     */
    private static ThreadPoolExecutor threadExetor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Puts the fields back to their starting values (ssid becomes "" rather than null), so the
     * next broadcast is handled as a first one again.
     */
    public static void init() {
        NetWorkStateService.firstReg = true;
        NetWorkStateService.curNetType = "";
        ssid = "";
        netConnected = true;
    }

    /**
     * isAppNormal reads this value back through NetChangedDealThread.isLoginSuccess.
     */
    public static void setLoginResult(boolean loginResult) {
        NetChangedDealThread.loginSuccess = loginResult;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();

            // A broadcast counts as connected only with a non-null active network that is both
            // CONNECTED and available; anything else, including no active network, takes the
            // disconnection path.
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED && netInfo.isAvailable()) {
                NetWorkStateService.netConnected = true;
                // On the first broadcast only the type is recorded, and the SSID only for Wi-Fi;
                // any other type leaves curNetType unchanged.
                if (firstReg) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        curNetType = "wifi";
                        ssid = netInfo.getExtraInfo();
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        curNetType = "ethe";
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        curNetType = "mobile";
                    }
                    firstReg = false;
                    MainActivity.loginException(0);
                } else {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        curNetType = "wifi";
                        KJLoger.debug("############ssid = " + ssid + "---" + netInfo.getExtraInfo());
                        // Recovery runs only when the SSID differs from the stored one or is null.
                        // Example: with ssid "A", a broadcast for "A" does nothing, while one for
                        // "B" clears the gateways, stores "B" and queues a task.
                        if (netInfo.getExtraInfo() == null || !netInfo.getExtraInfo().equals(ssid)) {
                            MemoryDataManager.clearGwMap();
                            refreshGwList();
                            ssid = netInfo.getExtraInfo();
                            // Read after ssid is updated, so the gateway belongs to the network
                            // just joined.
                            lastLocIP = MobilePhoneInfoUtils.getGateWay(context);
                            KJLoger.debug("############NetWorkStateService[onReceive]:WiFi连接,lastLocIP:" + lastLocIP);
                            try {
                                KJLoger.debug("#############threadExetor.getActiveCount() == " + threadExetor.getActiveCount());
                                // Exceptions from execute are swallowed, so a task that is not
                                // accepted is dropped silently.
                                threadExetor.execute(new NetChangedDealThread(context, true, lastLocIP));
                            } catch (Exception e) {
                            }
                        }
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        // Ethernet clears and refreshes the gateway data but queues no recovery
                        // task, and curNetType keeps its previous value.
                        MemoryDataManager.clearGwMap();
                        ssid = "";
                        refreshGwList();
                        KJLoger.debug("############NetWorkStateService[onReceive]:有线连接");
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        MemoryDataManager.clearGwMap();
                        ssid = "";
                        refreshGwList();
                        // Repeated mobile broadcasts still clear the gateway data, but a task is
                        // queued only when coming from another type, so no duplicate recoveries
                        // pile up.
                        if (!"mobile".equals(curNetType)) {
                            KJLoger.debug("############NetWorkStateService[onReceive]:3g连接");
                            curNetType = "mobile";
                            try {
                                threadExetor.execute(new NetChangedDealThread(context, false, ""));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else {
                MemoryDataManager.clearGwMap();
                refreshGwList();
                NetWorkStateService.netConnected = false;
                curNetType = "";
                ssid = "";

                // Being offline at the first broadcast is reported at once, with no wait.
                if (firstReg) {
                    firstReg = false;
                    MainActivity.loginException(0);
                } else {
                    // Later losses wait WAIT_TIME_OFF (10000 ms) on a separate thread and report
                    // only if the app is still not normal, so a drop that recovers within 10 s
                    // goes unreported.
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(WAIT_TIME_OFF);
                                if (!NetWorkStateService.isAppNormal()) {
                                    MainActivity.loginException(0);
                                }
                            } catch (Exception e) {

                            }
                        }
                    };
                    thread.start();
                    KJLoger.debug("############NetWorkStateService[onReceive]:网络断开");
                }
            }
        }
    }

    // 网络是否正常:网络正常或本地模式下已登录
    public static boolean isNetNormal() {
        // Local mode needs a connection plus either no login, or a login while on "wifi" or "".
        // Remote mode needs only a connection, and any other mode gives false. Example: local
        // mode, logged in, curNetType "mobile" gives false.
        if (((AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION && netConnected) && (
                !MainActivity.isLogin
                        || MainActivity.isLogin &&
                        ("wifi".equals(NetWorkStateService.curNetType) || "".equals(NetWorkStateService.curNetType)))) ||
                (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE && netConnected)) {
            return true;
        } else {
            return false;
        }
    }

    // App是否正常:网络正常、登录成功并且websocket连接状态为已连接
    public static boolean isAppNormal() {
        // The delayed check in onReceive uses this to decide whether a lost connection still needs
        // reporting.
        if (NetWorkStateService.isNetNormal() && NetChangedDealThread.isLoginSuccess() && WebsocketService.isNormal()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The check at the start sees only a task that is executing, not queued ones. If one is
     * running, only the toast is shown. Otherwise the Wi-Fi variant, with a fresh gateway address,
     * or the non-Wi-Fi variant is queued according to curNetType.
     */
    public static void reLogin(Context context) {
        if (threadExetor.getActiveCount() > 0) {
            ViewInject.toast(context.getString(R.string.msg_resume_app));
            return;
        }
        ViewInject.toast(context.getString(R.string.msg_resume_app));

        if ("wifi".equals(NetWorkStateService.curNetType)) {
            lastLocIP = MobilePhoneInfoUtils.getGateWay(context);
            try {
                KJLoger.debug("-------reLogin  wifi环境下恢复");
                threadExetor.execute(new NetChangedDealThread(context, true, lastLocIP));
            } catch (Exception e) {
            }
        } else {
            try {
                KJLoger.debug("-------reLogin  非wifi环境下恢复");
                threadExetor.execute(new NetChangedDealThread(context, false, ""));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empties the static online and offline gateway lists, then asks the top activity to redraw,
     * but only if it implements IGwSwitchDeal.
     */
    public void refreshGwList() {
        GwSwitchDeal.onLineGwList.clear();
        GwSwitchDeal.offLineGwList.clear();
        Activity topAty = KJActivityStack.create().topActivity();
        if (topAty != null && topAty instanceof IGwSwitchDeal) {
            ((IGwSwitchDeal) topAty).refresh();
        }
    }

    /**
     * Watchdog for a process. It polls every 100 ms and destroys the process once more than
     * CLOSE_TIME (3000 ms) has passed, unless setOver(true) ends the loop first. With a null
     * process it keeps polling until setOver(true).
     */
    private static class PingStremDealThread extends Thread {
        private static final int CLOSE_TIME = 3000;
        private Process process;
        private boolean isOver = false;

        public PingStremDealThread(Process process) {
            this.process = process;
        }

        @Override
        public void run() {
            try {
                long startTime = System.currentTimeMillis();
                while (!isOver) {
                    if (System.currentTimeMillis() - startTime > CLOSE_TIME) {
                        if (process != null) {
                            KJLoger.debug(" &&&&&PingStremDealThread  超时 ");
                            process.destroy();
                            isOver = true;
                            continue;
                        }
                    }
                    KJLoger.debug(" &&&&&PingStremDealThread  sleep: ");
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                KJLoger.debug(" &&&&&PingStremDealThread  over 111: ");
            }
        }

        public boolean isOver() {
            return isOver;
        }

        public void setOver(boolean isOver) {
            this.isOver = isOver;
        }
    }

    /**
     * Delay in milliseconds before onReceive rechecks isAppNormal after a lost connection.
     */
    public static final int WAIT_TIME_OFF = 10000;
}
