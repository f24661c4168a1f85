/*
 * Robolectric test of the About screen, run on the home LAN set up by OnTheHomeLan: it opens About
 * from the Settings tab and checks the version text. It then takes the hidden route to the server
 * choice: five taps on the logo, five on the version, the word "soho" in the dialog that follows,
 * and a row picked in the server list. Saving that choice has to sign the user out and write the
 * choice to shomeConfig.txt, where ShomeConfig.init reads it on the next start.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.h3c.shome.app.common.ShomeConfig;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.setting.AboutAppActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.FileUtils;
import org.robolectric.RobolectricTestRunner;

/** Settings, About: the app's version, and the hidden choice of the cloud server. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppTest extends OnTheHomeLan {

    @Test
    public void itShowsTheVersionAndAChosenServerIsSavedForTheNextStartAndSignsOut() throws Exception {
        SavedLogin.seed(cloud);
        Activity main = SavedLogin.mainScreen();
        tap(main, R.id.main_rbtn_settingpage);
        tap(main, R.id.setting_ll_aboutapp);
        Activity about = Phone.next(5);
        assertTrue(about instanceof AboutAppActivity);
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.aboutapp_tv_version)).getText().toString());

        // Both runs of five taps come before the dialog with the text field is awaited; the test
        // expects the logo taps first, then the version taps.
        for (int i = 0; i < 5; i++) {
            tap(about, R.id.aboutapp_iv_logo);
        }
        for (int i = 0; i < 5; i++) {
            tap(about, R.id.aboutapp_tv_version);
        }
        Dialog ask = Fingers.dialogWith(R.id.dialog_editText, 5);
        ((TextView) ask.findViewById(R.id.dialog_editText)).setText("soho");
        ask.findViewById(R.id.dialog_btn_yes).performClick();
        Dialog servers = Fingers.dialogWith(R.id.dialogalarm_lv_content, 5);
        ListView list = servers.findViewById(R.id.dialogalarm_lv_content);
        // Row 1 is the second server in the list; the file checked below shows that it stands for
        // server-b.example.
        list.getAdapter().getView(1, null, list).findViewById(R.id.singlelist_cb_btn).performClick();
        servers.findViewById(R.id.dialogalarm_tv_save).performClick();

        assertTrue(Phone.next(5) instanceof LoginActivity);
        assertEquals("server_addr=server-b.example",
                new String(Files.readAllBytes(FileUtils.getSaveFile("shome", "shomeConfig.txt").toPath()), "UTF-8"));
        // Clearing the in-memory address first makes the last assert pass only if init reads the
        // address back from the saved file.
        ShomeConfig.serverAddress = "";
        ShomeConfig.init();
        assertEquals("server-b.example", ShomeConfig.serverAddress);
    }
}
