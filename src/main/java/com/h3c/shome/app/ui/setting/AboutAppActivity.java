/*
 * Shows the app's About screen: the installed version, whether a newer release is known, and an
 * update button that either asks the server for the latest version or opens release notes that
 * lead to APK download and install. Version checks and downloads run through UserService, and
 * their results come back to success or failed. Those callbacks keep the newest version record in
 * the local database and refresh the labels and AppContext flags. Download progress reaches the
 * static DownloadHandler, which drives the shared static progress dialog, so init must run before
 * progress messages arrive. Five quick taps on the logo, then five on the version text, open a
 * code prompt and then a server picker whose save step changes the server address and logs the
 * user out.
 */
package com.h3c.shome.app.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.business.user.impl.UseDevEnum;
import com.h3c.shome.app.common.AutoWrapInputFilter;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.ShomeConfig;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.NewVersionEntity;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.RetMsgCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.thread.AppForegroundThread;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;

/***
 * 关于App Activity
 */
public class AboutAppActivity extends AsyncActivity {
    /**
     * Fields marked click = true have their clicks routed to widgetClick; the logo and version
     * text feed the hidden tap gesture, the button starts the update flow.
     */
    @BindView(click = true, id = R.id.aboutapp_iv_logo)
    ImageView mIvLogo;

    @BindView(id = R.id.aboutapp_tv_versionmsg)
    TextView mTvVersionTitle;

    @BindView(click = true, id = R.id.aboutapp_tv_version)
    TextView mTvAppVersion;

    @BindView(click = true, id = R.id.aboutapp_btn_update)
    Button mBtnUpdate;

    @BindView(id = R.id.aboutapp_tb_topbar)
    RelativeLayout mRlTopbar;

    /**
     * success compares each field with a strict less-than, so a field exactly this long already
     * counts as invalid, e.g. a 32-character version string is rejected.
     */
    private int BESTVERSION_MAXLENGTH = 32;     // 最优版本号长度限制
    private int VERSIONURL_MAXLENGTH = 512;     // 版本下载地址长度限制
    private int RELEASENOTES_MAXLENGTH = 1024;     // 版本下载说明长度限制
    /**
     * Set when the stored download link has expired; the next GET_NEWVERSION reply with a
     * recommend or beta code then saves the fresh record and downloads at once instead of only
     * updating the labels.
     */
    private boolean directDownload = false;
    /**
     * Both flags must be true together to open the code dialog; a logo tap clears the version-text
     * flag and history, so the logo taps must come first.
     */
    private boolean ivClick5Times = false, tvClick5Times = false;
    /**
     * Last five tap times in uptime milliseconds, oldest at index 0; the zero start values make
     * the one-second test fail until five real taps are stored, unless uptime itself is under a
     * second.
     */
    private long[] mivHints = new long[5];
    private long[] mtvHints = new long[5];
    /**
     * Static so the static DownloadHandler can reach the dialog; init sets these three each time
     * the widgets are built.
     */
    public static CustomProgressDialog dialog;
    public static Context mContext;
    public static Handler handler;
    /**
     * Checked state of each server row, keyed by the row index as a String; the adapter adds false
     * for any index it draws without an entry.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    /**
     * Keys are the list positions 0 to 2, which the adapter and lastposition both use as indexes.
     */
    private HashMap<Integer, String> serverMap = new HashMap<Integer, String>();
    /**
     * Index of the selected server row; stays 0 unless initData finds the configured address in
     * serverMap.
     */
    private int lastposition = 0;

    /**
     * Sends version requests and downloads; answers arrive asynchronously in success and failed.
     */
    private UserService us = (UserService) ServiceFactory.getService(ServiceType.USER_SERVICE);

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_aboutapp);
    }

    @Override
    public void initData() {
        serverMap.put(0, "server-a.example");
        serverMap.put(1, "server-b.example");
        serverMap.put(2, "server-c.example");
        // Looks entries up by the loop counter, so the keys must run from 0 without gaps; if none
        // equals the configured address, lastposition keeps 0.
        for (int i = 0; i < serverMap.size(); i++) {
            if (serverMap.get(i).equals(ShomeConfig.serverAddress)) {
                lastposition = i;
            }
        }
    }

    @Override
    public void initWidget() {
        initTopbar();
        // Shows the text after the first uppercase V of the version name, e.g. "V1.2.3" gives
        // "1.2.3" after the version label.
        if (getString(R.string.version_name).contains("V")
                || getString(R.string.version_name).contains("v")) {
            String version = getString(R.string.version_name).split("V")[1];
            if (version == null) {
                version = getString(R.string.version_name).split("v")[1];
            }
            mTvAppVersion.setText(getString(R.string.aboutapp_version)
                    + version);
        }
        // Reads only the first stored version record; the new-version title and details button
        // appear only when AppContext reports a new version and that record is newer than the
        // installed one, otherwise the button offers a check.
        List<NewVersionEntity> newVersionlist = AbsSmartHomeDB.getInstance()
                .findAll(NewVersionEntity.class);
        if (newVersionlist != null && newVersionlist.size() > 0) {
            String apkVersion = newVersionlist.get(0).getAppBestVer();
            if (apkVersion != null) {
                if (AppContext.hasAppNewVer
                        && CommonUtils.isUpdateVersion(this, apkVersion)) {
                    mTvVersionTitle
                            .setText(getString(R.string.aboutapp_newset_version)
                                    + apkVersion);
                    mBtnUpdate
                            .setText(getString(R.string.aboutapp_newversion_detail));
                } else {
                    mBtnUpdate
                            .setText(getString(R.string.aboutapp_check_version));
                }
            } else {
                mBtnUpdate.setText(getString(R.string.aboutapp_check_version));
            }
        } else {
            mBtnUpdate.setText(getString(R.string.aboutapp_check_version));
        }
        // Runs last so the static context, handler and progress dialog exist before any download
        // can report progress.
        init();
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // A logo tap restarts the version-text sequence by clearing its flag and zeroing its
            // history.
            case R.id.aboutapp_iv_logo:
                tvClick5Times = false;
                mtvHints = new long[5];
                // Drops the oldest time and appends now, e.g. [t0,t1,t2,t3,t4] becomes
                // [t1,t2,t3,t4,now]; five taps count as quick when the oldest kept time is at most
                // 1000 ms old.
                System.arraycopy(mivHints, 1, mivHints, 0, mivHints.length - 1);
                mivHints[mivHints.length - 1] = SystemClock.uptimeMillis();
                // 如果5次点击在1秒内完成，说明用户5连点了
                if (SystemClock.uptimeMillis() - mivHints[0] <= 1000) {
                    ivClick5Times = true;
                }
                break;
            case R.id.aboutapp_tv_version:
                // 记录本次点击时间，丢弃最早的一次
                System.arraycopy(mtvHints, 1, mtvHints, 0, mtvHints.length - 1);
                mtvHints[mtvHints.length - 1] = SystemClock.uptimeMillis();
                // 如果5次点击在1秒内完成，说明用户5连点了
                if (SystemClock.uptimeMillis() - mtvHints[0] <= 1000) {
                    tvClick5Times = true;
                }
                // The logo flag is not cleared here, so once set it stays true until the code
                // dialog is dismissed.
                if (ivClick5Times && tvClick5Times) {
                    showCheckSOHODialog();
                }
                break;
            case R.id.aboutapp_btn_update:
                // A too-fast repeat returns early and skips super.widgetClick.
                if (!CommonUtils.isFastClick()) {
                    // The user name is the part of the remote authentication string before the
                    // first colon.
                    String username = ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).getAuthentication().split(":")[0];
                    // With a known new version the notes dialog opens directly; otherwise a
                    // version request is sent and its progress dialog is hidden again in success
                    // or failed.
                    if (AppContext.hasAppNewVer) {
                        showNotesDialog();
                    } else {//如果没有新版本才去检查新版本
                        us.getNewVersion(username, UseDevEnum.ANDROIDPHONE.getIndex(), getString(R.string.inner_version_name));
                        showProgressDialog(getString(R.string.getting_new_version));
                    }
                } else {
                    return;
                }
                break;
        }
        super.widgetClick(v);
    }

    /**
     * Blue top bar with only the left icon shown; a tap on the left area closes the activity.
     */
    private void initTopbar() {
        int layoutId = R.id.aboutapp_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.color_main_top_blue));
        String title = getResources().getString(R.string.about_app);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        setTopBar(layoutId, title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    /**
     * Fills the statics read by DownloadHandler and getHandler; before the first run handler is
     * still null.
     */
    private void init() {
        mContext = this;
        handler = new DownloadHandler();
        dialog = new CustomProgressDialog(mContext, R.style.CustomProgressDialog);
    }

    /**
     * 显示移动网络下载提示对话框
     */
    private void showAlartDialog() {

        // Confirms a download over mobile data: the yes button starts downloadApk and closes,
        // cancel only closes. The views are found and wired inside the overridden show, before
        // super.show displays the dialog.
        Dialog dialog = new CommonDialog(AboutAppActivity.this, false,
                R.layout.dialog_alert_noinput, true, true) {
            @Override
            public void show() {
                Button yesBtn = (Button) findViewById(R.id.alert_noinput_btn_yes);
                Button cancelBtn = (Button) findViewById(R.id.alert_noinput_btn_cancel);
                TextView content = (TextView) findViewById(R.id.alert_noinput_tv_content);
                content.setText(getString(R.string.about_app_alarm_flow_download));


                yesBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        downloadApk();
                        dismiss();
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                super.show();
            }
        };
        dialog.show();
    }
    /**
     * 显示更新说明对话框
     */
    private void showNotesDialog() {

        // Release-notes dialog whose confirm button downloads the stored APK, first checking the
        // network type and whether the stored link has expired.
        Dialog dialog = new CommonDialog(AboutAppActivity.this, false,
                R.layout.dialog_update_notes, true, true) {
            @Override
            public void show() {
                Button yesBtn = (Button) findViewById(R.id.updatenotes_btn_yes);
                Button cancelBtn = (Button) findViewById(R.id.updatenotes_btn_cancel);
                TextView title = (TextView) findViewById(R.id.updatenote_tv_title);
                TextView notes = (TextView) findViewById(R.id.updatenote_tv_notes);
                List<NewVersionEntity> newVersionlist = AbsSmartHomeDB.getInstance().findAll(NewVersionEntity.class);
                if (newVersionlist != null && newVersionlist.size() > 0) {
                    NewVersionEntity verentity = newVersionlist.get(0);
                    // The notes replace the layout's text only when the record has a non-empty
                    // version and non-null notes.
                    if (verentity.getAppBestVer() != null && !"".equals(verentity.getAppBestVer())
                            && verentity.getReleaseNotes() != null) {
                        String newLine = CommonUtils.autoNewLine(verentity.getReleaseNotes());
                        title.setText(getString(R.string.version_new_detail));
                        notes.setText(newLine);
                    }
                }
                yesBtn.setText(getString(R.string.version_update_now));


                yesBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On a mobile connection the user is asked again through showAlartDialog
                        // instead of downloading right away.
                        if ("mobile".equals(NetWorkStateService.curNetType)) {
                            showAlartDialog();
                            dismiss();
                        } else {
                            List<NewVersionEntity> newVersionlist = AbsSmartHomeDB.getInstance()
                                    .findAll(NewVersionEntity.class);
                            if (newVersionlist != null && newVersionlist.size() > 0) {
                                String time =null;
                                // The download URL may carry an expires parameter in seconds; e.g.
                                // expires=100 gives 100000 ms, which is before the current time,
                                // so a fresh version request is sent with directDownload set and
                                // success downloads from the new URL.
                                Map<String, String> mapParams = URLRequest(newVersionlist.get(0).getVerURL());
                                KJLoger.debug("[AboutAppActivity][dialog]url:" + newVersionlist.get(0).getVerURL());
                                // URLRequest lowercases the whole URL, so this key matches
                                // "expires" in any letter case.
                                for (String key : mapParams.keySet()) {

                                    if (key.equals("expires")) {
                                        time = mapParams.get(key);
                                    }
                                }
                                if (time != null) {
                                    long urlTime = Long.valueOf(time) * 1000;
                                    long curTime = System.currentTimeMillis();
                                    if (urlTime - curTime <= 0) {
                                        us.getNewVersion(((RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).getAuthentication().split(":")[0],
                                                UseDevEnum.ANDROIDPHONE.getIndex(), getString(R.string.inner_version_name));
                                        directDownload = true;
                                        dismiss();
                                        return;
                                    }
                                }
                                // Reached when the URL has no expires parameter or the time is
                                // still in the future.
                                downloadApk();
                                dismiss();
                            }
                        }
                    }
                });


                cancelBtn.setText(getString(R.string.version_update_nexttime));
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });

                super.show();
            }
        };
        dialog.show();
    }

    public static Map<String, String> URLRequest(String URL)
    {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit = null;
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null)
        {
            return mapRequest;
        }
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit)
        {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1)
            {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            }
            else
            {
                if (!"".equals(arrSplitEqual[0]))
                {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }
    /**
     * Returns the trimmed, lowercased text between the first "?" and any next "?", e.g. "X?Y"
     * gives "y"; returns null when there is no text after "?" or the whole URL is one character.
     */
    private static String TruncateUrlPage(String strURL)
    {
        String strAllParam = null;
        strURL = strURL.trim().toLowerCase();
        String[] arr = strURL.split("[?]");
        if (strURL.length() > 1)
        {
            if (arr.length > 1)
            {
                if (arr[1] != null)
                {
                    strAllParam = arr[1];
                }
            }
        }
        return strAllParam;
    }


    /**
     *  下载apk文件
     */
    private void downloadApk() {
        // Saves under the public "shome" folder with the record's APK name; installApk builds the
        // same path, so the two must stay in step. The result returns as DOWNLOAD_APK.
        List<NewVersionEntity> newVersionlist = AbsSmartHomeDB.getInstance().findAll(NewVersionEntity.class);
        if (newVersionlist != null && newVersionlist.size() > 0) {
            String url = newVersionlist.get(0).getVerURL();
            // 将apk文件保存到手机sd卡上的shome文件夹下
            String dir = Environment.getExternalStoragePublicDirectory("shome").getAbsolutePath()
                    + "/" + newVersionlist.get(0).getApkName();
            us.downloadApk(url, dir);
        }
    }


    /**
     * 安装apk文件
     */
    private void installApk() {
        // A missing file only shows a toast; otherwise the file is handed to the system installer
        // through ACTION_VIEW with the package-archive MIME type, in a new task.
        List<NewVersionEntity> newVersionlist = AbsSmartHomeDB.getInstance().findAll(NewVersionEntity.class);
        if (newVersionlist != null && newVersionlist.size() > 0) {
            String dir = Environment.getExternalStoragePublicDirectory("shome").getAbsolutePath();
            String saveFileName = dir + "/" + newVersionlist.get(0).getApkName();
            File apkfile = new File(saveFileName);
            if (!apkfile.exists()) {
                ViewInject.toast(getString(R.string.cannot_find_apk));
            }
            else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(apkfile);
                i.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                startActivity(i);
            }
        }
    }

    /**
     * 保存最新app版本和下载地址相关信息
     *
     * @param versionMsg 最新版本信息
     */
    private void saveApkMessage(NewVersionEntity versionMsg) {
        // Deletes every stored version record before saving, so after this call the table holds
        // just this one and readers of get(0) see it.
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        List<NewVersionEntity> version = kgdbAdapter.findAll(NewVersionEntity.class);
        if (version != null && version.size() != 0) {
            for (NewVersionEntity ver : version) {
                kgdbAdapter.delete(ver);
            }
        }
        kgdbAdapter.save(versionMsg);
    }


    @Override
    public void success(BusinessRequestType type, Object result) {
        switch (type) {
            case GET_NEWVERSION:
                hideProgressDialog();
                // Parses the raw reply into a version record whose message code picks the branch
                // below.
                NewVersionEntity versionMsg = CommonUtils.getVersion(result.toString());
                // Only recommend and beta codes end the direct-download path; any other code falls
                // through to normal handling with directDownload still true.
                if(directDownload && (versionMsg.getMsgCode() == RetMsgCodeEnum.RET_MSG_RECOMMEND_VERSION.getMsgCode()
                        || versionMsg.getMsgCode() == RetMsgCodeEnum.RET_MSG_BETA_VERSION.getMsgCode())) {
                    saveApkMessage(versionMsg);
                    directDownload = false;
                    downloadApk();
                    break;
                }
                // All three fields must be present and under their limits; otherwise the reply is
                // treated as no update and logged as a bad version code.
                if (versionMsg.getAppBestVer() != null
                        && versionMsg.getVerURL() != null
                        && versionMsg.getReleaseNotes() != null
                        && versionMsg.getAppBestVer().toCharArray().length < BESTVERSION_MAXLENGTH
                        && versionMsg.getVerURL().toCharArray().length < VERSIONURL_MAXLENGTH
                        && versionMsg.getReleaseNotes().toCharArray().length < RELEASENOTES_MAXLENGTH) {
                    // A version not newer than the installed one clears the new-version flag and
                    // stamps the check time.
                    if (!CommonUtils.isUpdateVersion(this,
                            versionMsg.getAppBestVer())) {// 最新版本不高于当前版本
                        AppContext.hasAppNewVer = false;
                        AppContext.newVerTimeTemp = System.currentTimeMillis();
                        KJLoger.debug(getString(R.string.version_newest));
                        ViewInject.toast(getString(R.string.version_newest));
                    }
                    else {
                        // Recommend and beta codes are handled the same way: save the record, set
                        // the flag and time, and switch the labels to the new version.
                        if (versionMsg.getMsgCode() == RetMsgCodeEnum.RET_MSG_RECOMMEND_VERSION.getMsgCode()) {
                            // 保存 最新APP版本信息
                            saveApkMessage(versionMsg);
                            AppContext.hasAppNewVer = true;
                            AppContext.newVerTimeTemp = System.currentTimeMillis();
                            mTvVersionTitle
                                    .setText(getString(R.string.aboutapp_newset_version)
                                            + versionMsg.getAppBestVer());
                            mBtnUpdate
                                    .setText(getString(R.string.aboutapp_newversion_detail));
                            ViewInject.toast(getString(R.string.aboutapp_has_new_version));
                        }
                        else if (versionMsg.getMsgCode() == RetMsgCodeEnum.RET_MSG_BETA_VERSION.getMsgCode()) {
                            // 保存 最新APP版本信息
                            saveApkMessage(versionMsg);
                            AppContext.hasAppNewVer = true;
                            AppContext.newVerTimeTemp = System.currentTimeMillis();
                            mTvVersionTitle
                                    .setText(getString(R.string.aboutapp_newset_version)
                                            + versionMsg.getAppBestVer());
                            mBtnUpdate
                                    .setText(getString(R.string.aboutapp_newversion_detail));
                            ViewInject.toast(getString(R.string.aboutapp_has_new_version));
                        }
                        else if (versionMsg.getMsgCode() == RetMsgCodeEnum.RET_MSG_NO_RECOMMEND_VERSION
                                .getMsgCode()) {
                            AppContext.hasAppNewVer = false;
                            AppContext.newVerTimeTemp = System.currentTimeMillis();
                            mBtnUpdate
                                    .setText(getString(R.string.aboutapp_check_version));
                            ViewInject.toast(getString(R.string.version_newest));
                        }
                    }
                }
                else {
                    AppContext.hasAppNewVer = false;
                    AppContext.newVerTimeTemp = System.currentTimeMillis();
                    mBtnUpdate
                            .setText(getString(R.string.aboutapp_check_version));
                    ViewInject.toast(getString(R.string.version_newest));
                    KJLoger.debug(getString(R.string.version_code_wrong));
                }
                break;

            // The progress dialog closes before the installer is started.
            case DOWNLOAD_APK:
                dialog.cancel();
                installApk();
                break;

            default:
                break;

        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        // Maps the error number to a RetCodeEnum whose message is shown for both request types.
        RetCodeEnum retCode = CommonUtils.switchInteger(errorNo);
        KJLoger.debug("AboutAppActivity[sucess]:RequessType" + type
                + ",failed ," + strMsg);

        switch (type) {
            case GET_NEWVERSION:
                hideProgressDialog();
                ViewInject.toast(retCode.getErrMsg());
                break;
            case DOWNLOAD_APK:
                dialog.cancel();
                ViewInject.toast(retCode.getErrMsg());
                break;
            default:
                break;
        }
    }

    /**
     * Message what 1 carries the download percentage as a String in obj, e.g. "42" shows "
     * 已下载42%" in the static progress dialog with outside taps disabled; other codes are ignored
     * and errors while showing are only logged.
     */
    public static class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        String notes = "  已下载" + (String) msg.obj + "%";
                        dialog.setMessage(notes);
                        dialog.setCanceledOnTouchOutside(false);
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            KJLoger.debug("showdialog exception:", e);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                KJLoger.debug(e.getMessage());
            }
        }
    }

    /**
     * Lets other code post progress to the handler created by the latest init.
     */
    public static Handler getHandler() {
        return handler;
    }

    private void showCheckSOHODialog() {


        // Code prompt opened by the tap gesture; whichever way it closes, the overridden dismiss
        // clears both gesture flags.
        Dialog dialog = new CommonDialog(AboutAppActivity.this, false,
                R.layout.dialog_gw_name, true, true) {
            @Override
            public void show() {
                Button yesBtn = (Button) findViewById(R.id.dialog_btn_yes);
                Button cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
                TextView title = (TextView) findViewById(R.id.dialog_tv_title);
                // Text width is the dialog width minus two length_20 margins, which
                // AutoWrapInputFilter uses to wrap the title.
                int txwidth = dialogWidth
                        - AboutAppActivity.this.getResources().getDimensionPixelSize(
                        R.dimen.length_20) * 2;
                title.setFilters(new InputFilter[]{new AutoWrapInputFilter(
                        title, txwidth)});
                final EditText pwd = (EditText) findViewById(R.id.dialog_editText);

                title.setText(getString(R.string.msg_select_server));
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank input shows a toast but still reaches the comparison below, which
                        // fails and shows a second toast.
                        if (CommonUtils.isBlank(pwd.getText().toString())) {
                            ViewInject.toast("密码不能为空");
                        }
                        // Only an exact match with the fixed code opens the server picker.
                        if ("soho".equals(pwd.getText().toString())) {
                            showSelectServer();
                            ivClick5Times = false;
                            tvClick5Times = false;
                            dismiss();
                        } else {
                            ViewInject.toast("校验失败，请重新输入");
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ivClick5Times = false;
                        tvClick5Times = false;
                        dismiss();
                    }
                });

                super.show();

            }

            // Clearing here makes the full tap gesture necessary again after any close.
            @Override
            public void dismiss() {
                ivClick5Times = false;
                tvClick5Times = false;
                super.dismiss();
            }
        };
        dialog.show();
    }

    private void showSelectServer() {


        // Server picker listing serverMap with single-choice radio buttons, plus the internal
        // version number in the extra message row.
        Dialog dialog = new CommonDialog(AboutAppActivity.this, false,
                R.layout.dialog_alarm_list, true, true) {
            @Override
            public void show() {
                RelativeLayout othermsg = (RelativeLayout) findViewById(R.id.dialogalarm_rl_othermsg);
                othermsg.setVisibility(View.VISIBLE);
                TextView innerVer = (TextView) findViewById(R.id.dialogalarm_tv_othermsg);
                innerVer.setText("内部版本号：V"
                        + getString(R.string.inner_version_name));
                TextView title = (TextView) findViewById(R.id.dialogalarm_tv_title);
                title.setText("请设置平台地址");

                TextView save = (TextView) findViewById(R.id.dialogalarm_tv_save);
                ListView mLvList = (ListView) findViewById(R.id.dialogalarm_lv_content);
                MyAdapter mAdapter = new MyAdapter(AboutAppActivity.this, R.layout.item_alarm_list);
                mLvList.setAdapter(mAdapter);
                // Checks the current selection before the list first draws.
                states.put(String.valueOf(lastposition), true);

                save.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Save applies the selected row, writes it to the config file, calls the
                        // three URL resets after the address is set, then logs out.
                        ShomeConfig.serverAddress = serverMap.get(lastposition);
                        serverInfoWrtToTxt(ShomeConfig.serverAddress);
                        RemoteModeHttp.resetWebsocketURL();
                        RemoteModeHttp.resetHttpUrlBf();
                        RemoteModeHttp.resetHttpsUrlBf();


                        logOut();
                        dismiss();
                    }
                });


                super.show();
            }
        };
        dialog.show();
    }


    /**
     * Writes the single line "server_addr=<address>"; FileOutputStream without append replaces
     * earlier contents. Nothing is written without an SD card, and exceptions are only printed.
     */
    private void serverInfoWrtToTxt(String serverAddr) {
        try {
            if (FileUtils.checkSDcard()) {
                File file = FileUtils.getSaveFile("shome", "shomeConfig.txt");
                FileOutputStream fos = new FileOutputStream(file);
                String s = "server_addr=" + serverAddr;
                fos.write(("" + s).getBytes());// 往文件写入String
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every stored password, the new-version flags, authentication, device and gateway
     * lists and user data, then opens the "LoginActivity" action with exit=logout, stops the
     * websocket service and finishes all activities.
     */
    private void logOut() {
        List<UserEntity> users = AbsSmartHomeDB.getInstance()
                .findAll(UserEntity.class);
        if (users != null && users.size() > 0) {
            for (UserEntity ue : users) {
                ue.setUserPassword("");
                AbsSmartHomeDB.getInstance().update(ue);
            }
        }
        MemoryDataManager.isActive = false;
        AppContext.hasAppNewVer = false;
        AppContext.hasGwNewVer = false;
        ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).setAuthentication("");
        // 清空设备管理器内的列表
        MemoryDataManager.clearAllDevices();
        // 将用户信息清空
        CommonUtils.clearUserAndGwAll();

        GwSwitchDeal.offLineGwList.clear();
        GwSwitchDeal.onLineGwList.clear();

        Intent exitIntent = new Intent("LoginActivity");
        exitIntent.putExtra("exit", "logout");
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(exitIntent);
        WebsocketService.stopService();
        //清空Activity
        KJActivityStack.create().finishAllActivity();
        // A new AppForegroundThread is only created here, not started.
        AppContext.appForegroundTh = new AppForegroundThread();
    }

    /**
     * Row views cached in the row tag so recycled rows skip findViewById.
     */
    class Holder {
        TextView text;
        RadioButton iv;
    }

    /**
     * Ignores ArrayAdapter's own item storage: count and items come from serverMap, and checked
     * states from states and lastposition.
     */
    class MyAdapter extends ArrayAdapter<String> {

        private Context context;
        private int resourceId;

        public MyAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.resourceId = resource;
        }

        @Override
        public int getCount() {
            return serverMap.size();
        }

        @Override
        public String getItem(int position) {
            return serverMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            Holder holder;
            View row = convertView;
            if (row == null) {
                holder = new Holder();
                row = LayoutInflater.from(context).inflate(resourceId, null);
                holder.text = (TextView) row.findViewById(R.id.singlelist_tv_name);
                holder.iv = (RadioButton) row.findViewById(R.id.singlelist_cb_btn);
                row.setTag(holder);
            }
            else {
                holder = (Holder) row.getTag();
            }

            holder.text.setText(serverMap.get(index));
            holder.iv.setButtonDrawable(R.drawable.alarmsetting_check_style);
            // The listener is set on every bind so it captures this index even when the row is
            // recycled.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 循环将状态设为false
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    // 将上次保存的position状态设为false
                    states.put(String.valueOf(lastposition), false);
                    // 更新保存上次的position
                    lastposition = index;
                    // 将当前的state设为true
                    states.put(String.valueOf(index), true);
                    // 重新加载
                    notifyDataSetChanged();
                }
            });
            // A missing state is stored as false so later click loops reset every drawn row.
            boolean res = false;
            if (states.get(String.valueOf(index)) == null
                    || states.get(String.valueOf(index)) == false) {
                res = false;
                states.put(String.valueOf(index), false);
            }
            else {
                res = true;
            }
            holder.iv.setChecked(res);

            return row;
        }

    }


}
