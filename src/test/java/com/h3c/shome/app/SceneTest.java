package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.Fingers.tapForToast;
import static com.h3c.shome.app.Fingers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.SceneActivity;
import com.h3c.shome.app.ui.login.LogoActivity;
import com.h3c.shome.app.ui.scenemgr.SceneCreateActivity;
import com.h3c.shome.app.ui.scenemgr.SceneDeleteActivity;
import com.h3c.shome.app.ui.scenemgr.SceneDeviceAddActivity;
import com.h3c.shome.app.ui.scenemgr.SceneEngineActivity;
import com.h3c.shome.app.ui.scenemgr.ScenePictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The scene screen: make a scene with a picture and devices, list it and run it, delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show the scene's devices under its settings
public class SceneTest extends OnTheHomeLan {

    SceneService scenes = (SceneService) ServiceFactory.getService(ServiceType.SCENE_SERVICE);

    ActivityController<SceneActivity> scene;
    ListView manual;

    /**
     * Signed in at home to the gateway (the app runs scenes only there), the devices in and the
     * websocket open; then the scene screen (nothing in the app opens it) on its hand-run list.
     */
    Activity sceneScreen() throws Exception {
        SavedLogin.seed(cloud);
        Robolectric.buildActivity(LogoActivity.class).setup();
        Activity main = Phone.next(40);
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        assertTrue(Phone.until(() -> devices.getDevicesFromCache().size() == 6
                && WebsocketService.mConnection != null && WebsocketService.mConnection.isConnected(), 60));
        scene = Robolectric.buildActivity(SceneActivity.class, new Intent(main, SceneActivity.class)).setup();
        manual = (ListView) scene.get().findViewById(R.id.scenemanual_lv_sencelist);
        return scene.get();
    }

    /** Saves the new scene, which the gateway takes; the user waits for the app to say so. */
    void save(Activity create) throws Exception {
        assertEquals("创建场景成功", tapForToast(create, R.id.topbar_rl_right));
        Fingers.await(gateway, "POST /ihomers/app/scene .*\"ctrlType\":\"1\".* -> \\{\"retCode\":0");
    }

    /** Taps the scene screen's "more" corner and the menu's row (0 add, 1 delete); the screen opened. */
    static Activity more(Activity sceneScreen, int row) throws Exception {
        tap(sceneScreen, R.id.scene_rl_more);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) menu.getContentView().findViewById(R.id.more_popup_rightlist);
        rows.performItemClick(rows.getChildAt(row), row, row);
        return Phone.next(5);
    }

    /** Taps view in the screen, which starts a screen for a result, and hands its result back. */
    static Activity pick(Activity screen, int id) throws Exception {
        tap(screen, id);
        return Phone.next(5);
    }

    /** Through the menu's add: the create screen with the second picture and the name chosen. */
    static Activity newScene(Activity screen, String name) throws Exception {
        Activity create = more(screen, 0);
        assertTrue(create instanceof SceneCreateActivity);
        Activity pictures = pick(create, R.id.scenecreate_iv_picture);
        assertTrue(pictures instanceof ScenePictureActivity);
        ((ListView) pictures.findViewById(R.id.scenepicture_iv_list)).getChildAt(1).performClick();
        giveBack(create, pictures);
        type(create, R.id.scenecreate_et_nameinput, name);
        return create;
    }

    /** The finished screen ends (the phone closes it) and the phone goes back to the scene screen under it. */
    void back(Activity finished) {
        assertTrue(finished.isFinishing());
        scene.pause().resume();
    }

    /** The row of the list that shows text in its view nameId. */
    static View row(ListView list, int nameId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " among " + list.getChildCount());
    }

    /** The finished picker's result reaches the screen, and the phone ends the picker. */
    static void giveBack(Activity screen, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    @Test
    public void aSceneMadeWithAPictureAndADeviceIsListedAndRunsOnTheGateway() throws Exception {
        Activity screen = sceneScreen();
        assertEquals(0, manual.getAdapter().getCount());
        Activity create = newScene(screen, "Evening");
        Activity choose = pick(create, R.id.scenecreate_rl_device_block);
        assertTrue(choose instanceof SceneDeviceAddActivity);
        ListView devs = (ListView) choose.findViewById(R.id.scenedeviceadd_lv_device);
        row(devs, R.id.sdevicelist_iv_name, "餐厅彩灯").findViewById(R.id.sdevicelist_cb_select).performClick();
        tap(choose, R.id.topbar_rl_right);
        giveBack(create, choose);
        ListView chosen = (ListView) create.findViewById(R.id.scenecreate_lv_device);
        assertTrue(Phone.until(() -> chosen.getChildCount() == 1, 5));
        chosen.getChildAt(0).findViewById(R.id.sdevicelist_iv_opt).performClick(); // the light on

        Activity engine = pick(create, R.id.scenecreate_tv_enginetext);
        assertTrue(engine instanceof SceneEngineActivity);
        // started by hand, which stays on while it is the only way
        assertEquals("启动条件不能为空", tapForToast(engine, R.id.sceneengine_iv_hand_iswitch));
        tap(engine, R.id.topbar_rl_right);
        giveBack(create, engine);

        save(create);
        String then = "POST /ihomers/app/scene .*\"ctrlType\":\"(8|10)\".*(portNum\":5|startCondition\":4).* -> \\{\"retCode\":0";
        assertTrue(Integer.parseInt(Fingers.await(gateway, then)) + Integer.parseInt(Fingers.await(gateway, then)) == 18);
        tap(create, R.id.topbar_rl_left);
        back(create);
        assertTrue(Phone.until(() -> manual.getChildCount() == 1, 5));
        View evening = row(manual, R.id.scenelist_tv_name, "Evening");
        evening.findViewById(R.id.scenelist_iv_manualopt).performClick();
        Fingers.await(gateway, "^ws push .*portNum..:5,.*workStatus..:2"); // the gateway turned the light on

        evening.performClick(); // to edit it: its devices come from the gateway
        Activity edit = Phone.next(5);
        ListView kept = (ListView) edit.findViewById(R.id.scenecreate_lv_device);
        assertTrue(Phone.until(() -> kept.getChildCount() == 1, 10));
        row(kept, R.id.sdevicelist_iv_name, "餐厅彩灯");
    }

    @Test
    public void aRenamedSceneIsListedByItsNewNameAndADeletedOneLeavesTheGatewayAndTheList() throws Exception {
        Activity screen = sceneScreen();
        Activity create = newScene(screen, "Evening");
        save(create);
        tap(create, R.id.topbar_rl_left);
        back(create);

        assertTrue(Phone.until(() -> manual.getChildCount() == 1, 5));
        row(manual, R.id.scenelist_tv_name, "Evening").performClick();
        Activity edit = Phone.next(5);
        assertTrue(edit instanceof SceneCreateActivity);
        EditText name = (EditText) edit.findViewById(R.id.scenecreate_et_nameinput);
        assertTrue(Phone.until(() -> "Evening".equals(name.getText().toString()), 10)); // the gateway's copy
        type(edit, R.id.scenecreate_et_nameinput, "Night");
        assertEquals("修改场景成功", tapForToast(edit, R.id.topbar_rl_right));
        Fingers.await(gateway, "POST /ihomers/app/scene .*\"ctrlType\":\"2\".*Night.* -> \\{\"retCode\":0");
        tap(edit, R.id.topbar_rl_left);
        back(edit);
        assertTrue(Phone.until(() -> manual.getChildCount() == 1, 5));
        row(manual, R.id.scenelist_tv_name, "Night");

        Activity delete = more(screen, 1);
        assertTrue(delete instanceof SceneDeleteActivity);
        assertEquals(delete.getString(R.string.select_scene_before_del), tapForToast(delete, R.id.bottombar_rl_right));
        tap(delete, R.id.bottombar_rl_left); // all of them
        tap(delete, R.id.bottombar_rl_right);
        Fingers.await(gateway, "POST /ihomers/app/scene .*\"ctrlType\":\"3\".* -> \\{\"retCode\":0");
        assertTrue(Phone.until(() -> scenes.getAllSceneBoneFromCache().isEmpty(), 5));
        back(delete);
        assertEquals(0, manual.getAdapter().getCount());
    }
}
