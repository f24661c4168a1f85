package com.h3c.shome.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the phone does for the tests: runs the main thread and the services that the app starts
 * while the app works, and follows its screens, closing those that the app finishes.
 */
public final class Phone {

    private static Application app;
    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    private static final List<ActivityController<? extends Activity>> screens =
            new ArrayList<ActivityController<? extends Activity>>();

    private Phone() {
    }

    /** Forgets the services and screens of an earlier test's app. */
    private static void forgetAnEarlierApp() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            services.clear();
            screens.clear();
        }
    }

    /**
     * Starts and stops the app's services as the system would on the app's requests, and pauses,
     * stops and destroys the screens that the app has finished, as the system does.
     */
    @SuppressWarnings("unchecked")
    private static void runServices() throws Exception {
        forgetAnEarlierApp();
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                it.remove();
                c.pause().stop().destroy();
            }
        }
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = services.remove(stop.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> c = it.next();
            if (shadowOf(c.get()).isStoppedBySelf()) {
                c.destroy();
                it.remove();
            }
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create();
                services.put(name, c);
            }
            c.withIntent(start).startCommand(0, 1);
        }
    }

    /**
     * Runs the main thread until done() holds, at most seconds; whether it held. Its tasks run one
     * at a time, and the services that the app asks for start in between, as the system starts
     * them while the app works.
     */
    public static boolean until(Callable<Boolean> done, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            runServices();
            while (!main.isIdle() && System.currentTimeMillis() <= end) {
                main.runOneTask();
                runServices();
            }
            if (done.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
    }

    /**
     * The next screen that the app starts, within seconds, opened as the phone opens it, before the
     * main thread's next task (a screen that has left the stack by then changes what a service
     * does); null if none.
     */
    public static Activity next(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            runServices();
            if (System.currentTimeMillis() > end) {
                return null;
            } else if (!main.isIdle()) {
                main.runOneTask();
            } else {
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            }
        }
        return open(started);
    }

    /** Opens the screen that intent names (by class or by action), as the phone does. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent).setup();
        forgetAnEarlierApp();
        screens.add(screen);
        return screen.get();
    }
}
