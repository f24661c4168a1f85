package com.h3c.shome.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.FutureTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the user's fingers do on a screen, and waiting for a stand-in's line while the phone runs. */
final class Fingers {

    private Fingers() {
    }

    /** Types text into the field. */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view, which must take taps. */
    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(a.getResources().getResourceEntryName(id) + " takes no taps", v.isClickable() && v.isEnabled());
        v.performClick();
    }

    /** Taps the view and returns the text of the next toast, shown within 10 s (null if none). */
    static String tapForToast(Activity a, int id) throws Exception {
        int shown = ShadowToast.shownToastCount();
        tap(a, id);
        return Phone.until(() -> ShadowToast.shownToastCount() > shown, 10) ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** The dialog showing the view id, waiting up to seconds for it. */
    static Dialog dialogWith(int id, int seconds) throws Exception {
        Dialog[] found = new Dialog[1];
        Phone.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }, seconds);
        assertTrue("no dialog shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id),
                found[0] != null);
        return found[0];
    }

    /**
     * Taps the screen's get-code button for the phone number typed, waits until the button counts
     * down (the app got the code) and returns the code that the cloud sent to that phone by SMS.
     */
    static String smsCode(Lan cloud, Activity a, int buttonId, String phone) throws Exception {
        tap(a, buttonId);
        View button = a.findViewById(buttonId);
        assertTrue("no code came", Phone.until(() -> !button.isClickable(), 10));
        return cloud.await("^authcode " + phone + " (\\d{6})");
    }

    /** The stand-in's next line matching regex (see Lan.await), the phone running meanwhile. */
    static String await(Lan lan, String regex) throws Exception {
        FutureTask<String> line = new FutureTask<String>(() -> lan.await(regex));
        new Thread(line).start();
        Phone.until(line::isDone, 25);
        return line.get();
    }
}
