/*
 * Activity for creating a new scene or editing an existing one, covering its name, picture, engine
 * (strategy) and device list. initData reads the "isCreated" and "scene" extras; in edit mode it
 * asks the server for the scene bone, and success(SCENE_GETBONE_BYID) either shows the cached
 * device details or refetches them in blocks of 20 through SCENE_GET_DETAIL before initPage fills
 * the screen. Picker activities return their choices through onActivityResult, and saveScene turns
 * them into create, modify, engine and device-configuration requests. A new scene has no id until
 * SCENE_CREATE succeeds, so device and engine setup waits for that response. mMapDevice, keyed by
 * port number, holds a per-device scene mode that saveDeviceInfo reads and
 * success(SCENE_CONFIGURE_DEVICE) resets.
 */
package com.h3c.shome.app.ui.scenemgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceListAdapter;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneDevsDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView.DeviceTemp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class SceneCreateActivity extends AsyncActivity
{

    /**
     * 开关名字编辑图标
     */
    @BindView(id = R.id.scenecreate_iv_nameinput, click = true)
    ImageView mIvNameSwitch;
    /**
     * 开关图片编辑图标
     */
    @BindView(id = R.id.scenecreate_iv_pic_iswitch, click = true)
    ImageView mIvPicSwitch;

    /**
     * 开关名字编辑框
     */
    @BindView(id = R.id.scenecreate_et_nameinput)
    EditText mEtName;

    /**
     * 开关图标显示框
     */
    @BindView(id = R.id.scenecreate_iv_picture, click = true)
    ImageView mIvPicture;

    /**
     * 场景策略信息
     */
    @BindView(id = R.id.scenecreate_iv_engineinput, click = true)
    ImageView mIvEngineSwitch;

    /**
     * 场景策略按钮
     */
    @BindView(id = R.id.scenecreate_tv_enginetext, click = true)
    TextView mTvEngineInfo;

    /**
     * 场景设备列表
     */
    @BindView(id = R.id.scenecreate_lv_device)
    ListView mLvDeivce;

    /**
     * 设备大块区域
     */
    @BindView(id = R.id.scenecreate_rl_device_block, click = true)
    RelativeLayout mRlDevBlock;
    /**
     * 标题栏
     */
    @BindView(id = R.id.scenecreate_tb_topbar)
    RelativeLayout mRlTopbar;

    /**
     * Request codes for the device, engine and picture pickers; onActivityResult matches on them,
     * so the three values only need to differ from each other.
     */
    private static int SCENE_DEVICEINFO = 65535;

    private static int SCENE_ENGINE = 65534;

    private static int SCENE_PICTURE = 65533;

    private SceneService sService = (SceneService) ServiceFactory
            .getService(ServiceType.SCENE_SERVICE);

    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);

    /**
     * Entity sent by create and modify requests, rebuilt from scBoneEntity.genSceneEntity(); it
     * also carries the read area and index range for detail requests, so its fields are reused
     * across request types.
     */
    private SceneEntity scPostEntity = new SceneEntity();

    /**
     * Rows shown in the device list and handed back to the device picker; widgetClick casts it to
     * ArrayList, so every list assigned here must be an ArrayList.
     */
    private List<DeviceTemp> selectDeviceList = new ArrayList<DeviceTemp>();

    /**
     * Devices keyed by port number; later puts for the same port replace earlier entries, and each
     * device's scene mode drives the add and delete lists.
     */
    private Map<Integer, Device> mMapDevice;

    /**
     * Devices to remove from the scene; it builds up across saves until SCENE_CONFIGURE_DEVICE
     * succeeds and a new empty list replaces it.
     */
    private List<Device> deviceDeleteList = new ArrayList<Device>();

    /**
     * Devices to add to the scene, emptied the same way as deviceDeleteList; the contains checks
     * keep a device from being queued twice.
     */
    private List<Device> deviceAddModeList = new ArrayList<Device>();

    private DeviceListAdapter listadapter;

    /**
     * Picture chosen in the picture picker; creating a scene is refused while it is null.
     */
    private SceneBoneEntity scPictureEntity;

    /**
     * Set when the engine picker returns, cleared by saveEngine, and set again when
     * SCENE_CONFIGURE_SCENE fails so the next save retries.
     */
    private boolean isEngineSeted = false;

    /**
     * When true, a modify uses the picker's picture name instead of the scene's current one.
     */
    private boolean isPictureSeted = false;

    /**
     * When true, device configuration runs once SCENE_CREATE succeeds and supplies the new id.
     */
    private boolean isDeviceInfoSeted = false;

    /**
     * Scene passed in the "scene" extra; replaced by the server's copy when its changeId differs.
     */
    private SceneBoneEntity scBoneEntity;

    private SceneEntity scDeviceInfo;

    /**
     * Device details of the edited scene: first taken from cache, then rebuilt from
     * SCENE_GET_DETAIL responses.
     */
    private SceneDevsDetailEntity scDetailEntity;

    /**
     * True means create mode. It defaults to true when there are no extras and turns false after
     * SCENE_CREATE succeeds, so later saves modify the same scene.
     */
    private boolean isCreated = true;

    /**
     * Engine returned by the engine picker; cleared only when SCENE_CONFIGURE_SCENE succeeds.
     */
    private SceneEntity scEngine;

    @Override
    public void setRootView()
    {
        setContentView(R.layout.aty_scenecreate);
    }

    @Override
    public void initData()
    {
        super.initData();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (null != bundle)
        {
            // Bundle.getBoolean returns false for a missing key, so a bundle without "isCreated"
            // puts the screen in edit mode.
            isCreated = bundle.getBoolean("isCreated");
            scBoneEntity = (SceneBoneEntity) bundle.get("scene");
            if (null != scBoneEntity)
            {
                scPostEntity = scBoneEntity.genSceneEntity();
            }
        }

        // Edit mode shows cached details first; the bone request's answer reaches
        // success(SCENE_GETBONE_BYID), which decides whether that cache is still current.
        if (!isCreated && null != scBoneEntity)
        {
            scDetailEntity = sService.getSceneDevsDetailFromCache(scBoneEntity
                    .getSceneId());
            sService.getSceneBoneById(scBoneEntity.genSceneEntity());
        }

        // Cached devices are put into the map returned by getCurDeviceInfo, keyed by port,
        // replacing any entry with the same port.
        mMapDevice = MemoryDataManager.getCurDeviceInfo();
        Collection<Device> colDev = dservice.getDevicesFromCache();
        for (Device dev : colDev)
        {
            mMapDevice.put(dev.getPortNum(), dev);
        }
    }

    @Override
    public void initWidget()
    {
        super.initWidget();
        initTopbar();

        // Name input is limited by MaxLengthWatcher with a limit of 31.
        mEtName.addTextChangedListener(new MaxLengthWatcher(31, true, true, mEtName));

        // The adapter starts with the empty selection; later results swap in new lists through
        // setDeviceList.
        listadapter = new DeviceListAdapter(selectDeviceList, this);

        mLvDeivce.setAdapter(listadapter);

        // 场景1~4的名称和图片不可修改
        if (null != scBoneEntity
                && (scBoneEntity.getSceneId() == 1 || scBoneEntity.getSceneId() == 2
                        || scBoneEntity.getSceneId() == 3 || scBoneEntity.getSceneId() == 4))
        {
            // Both picture views and the name-clear icon stop taking clicks, and TYPE_NULL keeps
            // the keyboard from editing the name.
            mIvPicSwitch.setClickable(false);
            mIvPicture.setClickable(false);
            mIvNameSwitch.setClickable(false);
            mEtName.setInputType(InputType.TYPE_NULL);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (null != listadapter)
        {
            // Redraws the device rows whenever the screen comes back to the foreground.
            listadapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化topbar
     */
    private void initTopbar()
    {
        final int layoutId = R.id.scenecreate_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources()
                .getColor(R.color.scece_blue));
        String title = "";
        // The title follows isCreated as it stands when the top bar is built; it does not change
        // after a create succeeds.
        if (isCreated)
        {
            title = getResources().getString(R.string.scenecreate_tit);
        }
        else
        {
            title = getResources().getString(R.string.scenemodify_tit);
        }
        TextView mTvRight = (TextView) mRlTopbar
                .findViewById(R.id.topbar_tv_right);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText("保存");

        // Left button closes the screen without saving; right button runs saveScene.
        final OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                case R.id.topbar_rl_left:
                    SceneCreateActivity.this.finish();
                    break;
                case R.id.topbar_rl_right:
                    saveScene();
                    break;
                default:
                    break;
                }

            }
        };

        // 设置标题栏
        setTopBar(layoutId, title,
                listener, TopBarVisiEnum.LEFT_IV_RIGHT_TV_VISIBILITY);
    }

    /**
     * Called from the bone and detail responses once the scene data is known; it fills the name
     * and picture, then the device list.
     */
    private void initPage()
    {
        if (null != scBoneEntity)
        {
            scBoneEntity.getPictureName();
            initPicture(scBoneEntity);
        }

        initDeviceList();
    }

    private void initDeviceList()
    {
        // Without details there is nothing to show, and the adapter keeps its current rows.
        if (null == scDetailEntity || null == scDetailEntity.getDeviceList()
                || scDetailEntity.getDeviceList().size() <= 0)
        {
            return;
        }

        for (Device dev : scDetailEntity.getDeviceList())
        {
            // Devices already in the scene get mode 1 and replace the same-port map entry, so
            // saveDeviceInfo does not queue them again.
            dev.setSceneMode(1);
            mMapDevice.put(dev.getPortNum(), dev);
        }

        selectDeviceList = DeviceUtils
                .genSceneDeviceList(scDetailEntity.getDeviceList());

        // An empty generated list leaves the adapter's rows unchanged.
        if (selectDeviceList.size() > 0)
        {
            listadapter.setDeviceList(selectDeviceList);
            listadapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows a scene's name and picture; it is also used for picker results, where it overwrites
     * the name field with the picker entity's scene name when that name is not empty.
     */
    private void initPicture(SceneBoneEntity se)
    {
        // With an empty scene name it returns before the picture is touched as well.
        if (null == se.getSceneName() || se.getSceneName().equals(""))
        {
            KJLoger.debug("SceneName is null");
            return;
        }
        mEtName.setText(se.getSceneName());
        String name = se.getPictureName();

        if (null == name || name.equals(""))
        {
            KJLoger.debug("PictureName is null");
            return;
        }

        // The picture name, lowercased with the English locale, is looked up as a drawable;
        // getIdentifier returns 0 when no drawable has that name.
        mIvPicture.setImageResource(getResources().getIdentifier(
                name.toLowerCase(Locale.ENGLISH), "drawable", getPackageName()));

    }

    private void saveScene()
    {
        // Create mode needs a picked picture and then a non-blank name, and sends only
        // createScene; device and engine setup follow in success(SCENE_CREATE), once the new id
        // exists.
        if (isCreated)
        {
            if (null == scPictureEntity)
            {
                ViewInject.toast("请选择场景图片");
                return;
            }

            String picName = scPictureEntity.getPictureName();
            String sName = mEtName.getText().toString();
            if (CommonUtils.isBlank(sName))
            {
                ViewInject.toast("名称不能为空");
                return;
            }

            scPostEntity.setPictureName(picName);
            scPostEntity.setSceneName(sName);
            sService.createScene(scPostEntity);
        }
        else
        {

            String sName = mEtName.getText().toString();
            // Edit mode starts from the scene's current picture and uses the picker's picture only
            // when one was chosen.
            String picName = scPostEntity.getPictureName();

            if (CommonUtils.isBlank(sName))
            {
                ViewInject.toast("名称不能为空");
                return;
            }

            if (isPictureSeted)
            {
                picName = scPictureEntity.getPictureName();
            }

            // Modify is sent only if the name or the picture differs, with a null-aware picture
            // compare: both pictures null counts as unchanged, one null counts as changed.
            if (!sName.equals(scPostEntity.getSceneName())
                    || (null == picName ? null != scPostEntity.getPictureName()
                            : !picName.equals(scPostEntity.getPictureName())))
            {
                scPostEntity.setPictureName(picName);
                scPostEntity.setSceneName(sName);
                sService.modifyScene(scPostEntity);
            }

            // In edit mode the engine is sent only after a new pick, while device configuration is
            // attempted on every save.
            if (isEngineSeted)
            {
                saveEngine();
            }

            saveDeviceInfo();

        }
    }

    /**
     * Stamps the scene's id and name onto the picked engine before sending it; the flag is cleared
     * at once, and the failure handler sets it again.
     */
    private void saveEngine()
    {
        if (null != scEngine)
        {
            scEngine.setSceneId(scPostEntity.getSceneId());
            scEngine.setSceneName(scPostEntity.getSceneName());
            sService.configureEngineInScene(scEngine);
            isEngineSeted = false;
        }
    }

    private void saveDeviceInfo()
    {
        // With no known devices nothing is sent.
        if (mMapDevice.size() <= 0)
        {
            KJLoger.debug("mMapDevice.size() <= 0");
            return;
        }

        // In create mode this runs from success(SCENE_CREATE) while isCreated is still true, and
        // it only sends additions.
        if (isCreated)
        {
            List<DeviceTemp> list = listadapter.getDeviceList();
            for (DeviceTemp temp : list)
            {
                // Rows whose port has no map entry are skipped.
                Device dev = mMapDevice.get(temp.elePortNumTemp);
                if (null == dev)
                {
                    KJLoger.debug("warning,only when switch or socket");
                    continue;
                }

                // Only devices whose mode is 3 or 4 are queued for addition.
                if ((dev.getSceneMode() == 3 || dev.getSceneMode() == 4)
                        && !deviceAddModeList.contains(dev))
                {

                    KJLoger.debug("@@@@@@@add = " + dev.getEleName()
                            + ", SceneMode() =" + dev.getSceneMode());

                    deviceAddModeList.add(dev);
                }

            }

            // The create branch sends the add request (command type 1) even when the list is
            // empty.
            SceneDevsDetailEntity devInfo = new SceneDevsDetailEntity();
            devInfo.setDeviceList(deviceAddModeList);
            devInfo.setDeviceNum(deviceAddModeList.size());

            scDeviceInfo = new SceneEntity(scPostEntity.getSceneName(),
                    scPostEntity.getSceneId());
            scDeviceInfo.setDeviceInfo(devInfo);
            scDeviceInfo.setCommandType(1);
            sService.configureDeviceOfScene(scDeviceInfo);
        }
        else
        {

            List<DeviceTemp> list = listadapter.getDeviceList();
            for (DeviceTemp temp : list)
            {
                Device dev = mMapDevice.get(temp.elePortNumTemp);
                if (null == dev)
                {
                    KJLoger.debug("warning,only when switch or socket");
                    continue;
                }

                if ((dev.getSceneMode() == 3 || dev.getSceneMode() == 4)
                        && !deviceAddModeList.contains(dev))
                {

                    KJLoger.debug("@@@@@@@add = " + dev.getEleName()
                            + ", SceneMode() =" + dev.getSceneMode());

                    // Edit mode queues a clone of the map's device rather than the device itself.
                    deviceAddModeList.add((Device) dev.clone());
                }

            }

            // The delete pass scans every mapped device, not just the listed rows: mode 2 is
            // always queued, and mode 4 is queued unless deviceAddModeList.contains reports it as
            // already added.
            Collection<Device> tmpCol = mMapDevice.values();
            for (Device dev : tmpCol)
            {
                if (dev.getSceneMode() == 2
                        || (dev.getSceneMode() == 4 && !deviceAddModeList.contains(dev)))
                {
                    KJLoger.debug("@@@@@@@del = " + dev.getEleName()
                            + ", SceneMode() =" + dev.getSceneMode());
                    deviceDeleteList.add((Device) dev.clone());
                }
            }

            // Additions go out with command type 1 and deletions with command type 2, as separate
            // requests, and each is sent only when its list is not empty.
            if (deviceAddModeList.size() > 0)
            {
                KJLoger.debug("@@@@@@@add = " + deviceAddModeList.size());

                SceneDevsDetailEntity devInfo = new SceneDevsDetailEntity();
                devInfo.setDeviceList(deviceAddModeList);
                devInfo.setDeviceNum(deviceAddModeList.size());

                scDeviceInfo = new SceneEntity(scPostEntity.getSceneName(),
                        scPostEntity.getSceneId());
                scDeviceInfo.setDeviceInfo(devInfo);
                scDeviceInfo.setCommandType(1);
                sService.configureDeviceOfScene(scDeviceInfo);
            }

            if (deviceDeleteList.size() > 0)
            {
                KJLoger.debug("@@@@@@@del = " + deviceDeleteList.size());

                SceneDevsDetailEntity devInfo = new SceneDevsDetailEntity();
                devInfo.setDeviceList(deviceDeleteList);
                devInfo.setDeviceNum(deviceDeleteList.size());

                scDeviceInfo = new SceneEntity(scPostEntity.getSceneName(),
                        scPostEntity.getSceneId());
                scDeviceInfo.setDeviceInfo(devInfo);
                scDeviceInfo.setCommandType(2);
                sService.configureDeviceOfScene(scDeviceInfo);
            }

        }

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only RESULT_OK is acted on; the request code picks which picker answered.
        switch (resultCode)
        {
        case Activity.RESULT_OK:
            if (requestCode == SCENE_DEVICEINFO)
            {
                // A device result replaces the shown rows and marks device setup as pending for a
                // create.
                isDeviceInfoSeted = true;
                selectDeviceList = (List<DeviceTemp>) data
                        .getExtras().get("deviceInfo");
                listadapter.setDeviceList(selectDeviceList);
                listadapter.notifyDataSetChanged();
            }
            else if (requestCode == SCENE_ENGINE)
            {
                isEngineSeted = true;
                // The engine is only stored here; saveScene or success(SCENE_CREATE) sends it.
                scEngine = (SceneEntity) data.getExtras().get("engine");
            }
            else if (requestCode == SCENE_PICTURE)
            {
                scPictureEntity = (SceneBoneEntity) data.getExtras().get(
                        "picture");
                // A null picture result leaves the earlier choice and flag unchanged.
                if (null != scPictureEntity)
                {
                    isPictureSeted = true;
                    initPicture(scPictureEntity);
                }
            }

            break;
        case Activity.RESULT_CANCELED:
        default:
            break;
        }
    }

    @Override
    public void widgetClick(View v)
    {
        super.widgetClick(v);
        Intent intent = null;
        switch (v.getId())
        {
        // Both picture views open the picture picker.
        case R.id.scenecreate_iv_pic_iswitch:
        case R.id.scenecreate_iv_picture:
            intent = new Intent(getApplicationContext(),
                    ScenePictureActivity.class);
            startActivityForResult(intent, SCENE_PICTURE);
            break;

        case R.id.scenecreate_iv_nameinput:
            // The name icon only clears the field.
            mEtName.setText("");
            break;

        case R.id.scenecreate_tv_enginetext:
        case R.id.scenecreate_iv_engineinput:
            intent = new Intent(getApplicationContext(),
                    SceneEngineActivity.class);
            // Edit mode passes the scene id, and an earlier unsent engine is passed back with
            // isReset so the picker can start from it.
            if (!isCreated && null != scBoneEntity)
            {
                intent.putExtra("sceneId", scBoneEntity.getSceneId());
            }
            if (null != scEngine)
            {
                intent.putExtra("isReset", true);
                intent.putExtra("engine", scEngine);
            }
            startActivityForResult(intent, SCENE_ENGINE);
            break;

        case R.id.scenecreate_rl_device_block:
            intent = new Intent(getApplicationContext(),
                    SceneDeviceAddActivity.class);

            if (!isCreated && null != scBoneEntity)
            {
                intent.putExtra("sceneId", scBoneEntity.getSceneId());
            }

            // A non-empty selection is passed back with isReset in the same way.
            if (selectDeviceList.size() > 0)
            {
                intent.putExtra("isReset", true);
                intent.putExtra("deviceInfo",
                        (ArrayList<DeviceTemp>) selectDeviceList);
            }

            startActivityForResult(intent, SCENE_DEVICEINFO);
            break;
        default:
            break;
        }

    }

    @Override
    public void success(BusinessRequestType type, Object result)
    {
        // Responses without a type are ignored.
        if (type == null)
        {
            return;
        }

        switch (type)
        {
        case SCENE_CREATE:
            ViewInject.toast("创建场景成功");
            // The new id is parsed from the response text; when it is found, the deferred device
            // and engine setup run against it, in that order.
            Integer id = CommonUtils.getSceneId(result.toString());
            if (null != id)
            {
                scPostEntity.setSceneId(id);

                if (isDeviceInfoSeted)
                {
                    saveDeviceInfo();
                }

                if (isEngineSeted)
                {
                    saveEngine();
                }
            }
            // The screen switches to edit mode even when no id could be parsed.
            isCreated = false;
            break;

        case SCENE_MODIFY:
            ViewInject.toast("修改场景成功");
            break;

        case SCENE_CONFIGURE_DEVICE:
            ViewInject.toast("设备配置成功");
            // After a successful configuration the add and delete lists start fresh, every mapped
            // device drops to mode 0, and listed devices go back to mode 1, so the next save
            // treats exactly the shown rows as current members.
            deviceAddModeList = new ArrayList<Device>();
            deviceDeleteList = new ArrayList<Device>();
            Collection<Device> tmpCol = mMapDevice.values();
            for (Device device : tmpCol)
            {
                device.setSceneMode(0);
            }

            for (DeviceTemp temp : selectDeviceList)
            {
                Device dev = mMapDevice.get(temp.elePortNumTemp);
                if (dev != null)
                {
                    dev.setSceneMode(1);
                }
            }
            break;

        case SCENE_GETBONE_BYID:
            List<SceneBoneEntity> list = CommonUtils.getSceneBoneList(result
                    .toString());
            if (list.size() > 0)
            {
                SceneBoneEntity se = list.get(0);
                // A matching changeId with cached details means the cache is current and can be
                // shown directly.
                if (null != scDetailEntity && null != scBoneEntity
                        && se.getChangeId() == scBoneEntity.getChangeId())
                {
                    initPage();
                }
                else
                {
                    // Otherwise the server copy replaces the scene, the cached details are
                    // dropped, and the post entity is rebuilt before refetching.
                    scBoneEntity = se;
                    scDetailEntity = null;
                    scPostEntity = scBoneEntity.genSceneEntity();
                    int deviceNum = scBoneEntity.getMissionDeviceNum();

                    if (deviceNum == 0)
                    {
                        initPage();
                    }
                    else if (deviceNum < 20)
                    {
                        // Fewer than 20 devices are read with one request for indices 1 to 20.
                        scPostEntity.setReadArea(1);
                        scPostEntity.setStartIndex(1);
                        scPostEntity.setEndIndex(20);
                        sService.getSceneDetail(scPostEntity);
                    }
                    else
                    {
                        // 每次最多读取20个设备，分段请求
                        for (int i = 1; i <= deviceNum; i += 20)
                        {
                            scPostEntity.setReadArea(1);
                            scPostEntity.setStartIndex(i);
                            scPostEntity.setEndIndex(i + 20 - 1);
                            sService.getSceneDetail(scPostEntity);
                        }
                    }
                }
            }
            break;

        case SCENE_GET_DETAIL:
            // Below 20 devices a single response replaces the details; otherwise the first block
            // is stored and later blocks are appended, with their counts added.
            if (scBoneEntity.getMissionDeviceNum() < 20)
            {
                scDetailEntity = CommonUtils.getScene(result.toString())
                        .getDeviceInfo();
            }
            else
            {
                SceneDevsDetailEntity temp = CommonUtils.getScene(
                        result.toString()).getDeviceInfo();
                if (null == scDetailEntity)
                {
                    scDetailEntity = temp;
                }
                else
                {
                    if (null != scDetailEntity.getDeviceList()
                            && null != temp && null != temp.getDeviceList()
                            && temp.getDeviceList().size() > 0)
                    {
                        scDetailEntity.setDeviceNum(scDetailEntity.getDeviceNum()
                                + temp.getDeviceNum());
                        for (Device deTmp : temp.getDeviceList())
                        {
                            scDetailEntity.getDeviceList().add(deTmp);
                        }
                    }
                }
            }
            // The page is redrawn after every block, and each pass puts the devices back into
            // mDeviceMap with mode 1.
            initPage();
            break;

        case SCENE_CONFIGURE_SCENE:
            // Clearing the engine means the next engine pick is not sent back as a reset.
            scEngine = null;
            break;
        default:
            break;
        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg)
    {

        // Creation, modification, device and engine configuration failures are reported; other
        // failed requests are ignored here.
        if (type == null)
        {
            return;
        }

        switch (type)
        {
        case SCENE_CREATE:
            ViewInject.toast("创建场景失败");
            KJLoger.debug("errorNo = " + errorNo + ",strMsg = " + strMsg
                    + ",type = " + type);
            break;

        case SCENE_CONFIGURE_DEVICE:
            ViewInject.toast("配置设备失败");
            KJLoger.debug("errorNo = " + errorNo + ",strMsg = " + strMsg
                    + ",type = " + type);
            break;

        case SCENE_MODIFY:
            ViewInject.toast("修改场景失败");
            // Clearing the posted name makes the next save's compare see a change, so the modify
            // is sent again.
            scPostEntity.setSceneName(null);
            KJLoger.debug("errorNo = " + errorNo + ",strMsg = " + strMsg
                    + ",type = " + type);
            break;

        case SCENE_CONFIGURE_SCENE:
            ViewInject.toast("配置策略失败");
            // scEngine is kept on failure, so setting the flag makes the next save call saveEngine
            // again.
            isEngineSeted = true;
            KJLoger.debug("errorNo = " + errorNo + ",strMsg = " + strMsg
                    + ",type = " + type);
            break;
        default:
            break;
        }
    }

}
