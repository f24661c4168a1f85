/*
 * Opens the timer and scene screens on the Robolectric phone and checks their layouts: the timer
 * screen's layout starts with its title, and the scene screen's pager holds three pages that its
 * radio buttons switch between.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.h3c.shome.app.ui.SceneActivity;
import com.h3c.shome.app.ui.TimerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scene and timer screens open with their layouts. */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    @Test
    public void theTimerScreenShowsItsTitleAndTheSceneScreenItsThreePages() throws Exception {
        Activity timer = Phone.open(new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class));
        // The content frame's first child is the inflated layout root, and that root's own first
        // child is expected to be the title's TextView.
        ViewGroup root = (ViewGroup) ((ViewGroup) timer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(timer.getString(R.string.timer_lab_title), ((TextView) root.getChildAt(0)).getText().toString());

        Activity scene = Phone.open(new Intent(RuntimeEnvironment.getApplication(), SceneActivity.class));
        ViewPager pages = (ViewPager) scene.findViewById(R.id.scene_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        assertTrue(((RadioButton) scene.findViewById(R.id.scene_rbtn_manual)).isChecked());
        // 0 is View.VISIBLE: the manual page's scene list is shown on the first page when the
        // screen opens.
        assertEquals(0, scene.findViewById(R.id.scenemanual_lv_sencelist).getVisibility());
        // The buttons do not follow page order: status selects page 2 and timer selects page 1,
        // while manual was page 0.
        Fingers.tap(scene, R.id.scene_rbtn_status);
        assertEquals(2, pages.getCurrentItem());
        Fingers.tap(scene, R.id.scene_rbtn_timer);
        assertEquals(1, pages.getCurrentItem());
    }
}
