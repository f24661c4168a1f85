package com.h3c.shome.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.h3c.shome.app.ui.login.GuidePageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): a phone that runs the app under Robolectric, its host here. It
 * starts the gateway and cloud stand-ins on the home LAN, opens the manifest's launcher activity
 * and lets the app run its own flow, taking the user's one step on a first run (the guide's start
 * button). It prints each screen's activity and writes a screenshot of each to target/screens.
 */
public class StartPhone {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void phone() throws Exception {
            Lan gateway = Lan.gateway();
            Lan cloud = Lan.cloud();
            File folder = new File("target/screens");
            folder.mkdirs();
            try {
                Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
                Activity screen = Phone.open(launcher);
                for (int n = 1; screen != null; n++) {
                    Phone.until(() -> false, 1);
                    String name = screen.getClass().getName();
                    System.out.println("screen " + n + ": " + name);
                    View root = screen.getWindow().getDecorView();
                    Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(shot));
                    File file = new File(folder, n + "-" + screen.getClass().getSimpleName() + ".png");
                    FileOutputStream out = new FileOutputStream(file);
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    System.out.println("  screenshot " + file.getPath());
                    if (screen instanceof GuidePageActivity && !screen.isFinishing()) {
                        screen.findViewById(R.id.guidepg_btn_login).performClick();
                    }
                    screen = Phone.next(20);
                }
            } finally {
                gateway.stop();
                cloud.stop();
            }
        }
    }
}
