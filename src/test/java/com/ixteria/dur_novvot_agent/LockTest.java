/*
 * Tests the PIN lock that stands before the main menu. setUp stores an agent and the pass_key
 * "1234" before starting MainActivity, so the lock is the first screen. Keys are clicked by view
 * id, and each round of presses is followed by one second of main-looper time so delayed steps and
 * animations finish. The right PIN, even after a correction with num_back, replaces the lock with
 * MainMenuFragment. A wrong one keeps the lock, shows a toast, vibrates for 300 ms and clears all
 * four dots.
 */
package com.ixteria.dur_novvot_agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.fragment.app.Fragment;

import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The PIN lock that MainActivity puts in front of the main menu when a pass_key is stored. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.db();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("pass_key", "1234").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
    }

    /**
     * Idling one second after the clicks lets posted or delayed work run; called with no keys, it
     * only advances time.
     */
    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** "1" for each digit dot that shows: visible, and not left scaled to nothing by a finished animation. */
    private String dots() {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.group1, R.id.group2, R.id.group3, R.id.group4}) {
            View dot = activity.findViewById(id);
            Animation zoom = dot.getAnimation();
            float[] end = new float[9];
            // An animation that fills after its end leaves the dot at its final transform. That
            // transform is computed here, and a final X scale of 0 counts as hidden even though
            // the view is VISIBLE.
            if (zoom != null && zoom.getFillAfter()) {
                Transformation last = new Transformation();
                // Starting at time 0 makes getTransformation at the animation's duration return
                // its end state.
                zoom.setStartTime(0);
                zoom.getTransformation(zoom.getDuration(), last);
                last.getMatrix().getValues(end);
            }
            shown.append(dot.getVisibility() == View.VISIBLE && (zoom == null || !zoom.getFillAfter() || end[Matrix.MSCALE_X] > 0) ? "1" : "0");
        }
        return shown.toString();
    }

    @Test
    public void rightPinAfterABackKeyCorrectionOpensTheMainMenu() {
        assertTrue(screen() instanceof LockWindowExample);
        // 1, 2, 9, back removes the 9, then 3 and 4 complete 1234.
        press(R.id.num1, R.id.num2, R.id.num9, R.id.num_back, R.id.num3, R.id.num4);
        assertTrue(screen() instanceof MainMenuFragment);
    }

    @Test
    public void wrongPinClearsTheDigitsWithAToastAndAVibration() {
        press(R.id.num9, R.id.num8, R.id.num7, R.id.num6);

        assertTrue(screen() instanceof LockWindowExample);
        assertEquals("Parol noto'g'ri iltiomos qaytadan xarakat qiling", ShadowToast.getTextOfLatestToast());
        assertEquals(300L, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        // After the wrong PIN, all four dots count as hidden.
        assertEquals("0000", dots());

        // 1 and 5, then back removes the 5, leaving one dot. Then 2, 3 and 4 complete 1234, so the
        // digits of the wrong attempt were not kept.
        press(R.id.num1, R.id.num5, R.id.num_back);
        assertEquals("1000", dots());
        press(R.id.num2, R.id.num3, R.id.num4);
        assertTrue(screen() instanceof MainMenuFragment);
    }

    /** Turning the phone re-creates the lock; leaving right after the right PIN still opens the menu on return. */
    @Test
    public void lockSurvivesRecreationAndLeavingRightAfterTheRightPin() {
        // The activity is recreated after setup, so the presses go to the re-created lock.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        activity = turned.get();
        press(R.id.num1, R.id.num2, R.id.num3);
        // The last digit is clicked without idling, and the activity is stopped before delayed
        // work runs. press() with no keys then idles while it is stopped.
        activity.findViewById(R.id.num4).performClick();
        turned.pause().stop();
        press();
        turned.start().resume();
        assertTrue(screen() instanceof MainMenuFragment);
    }
}
