package com.ixteria.dur_novvot_agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import androidx.fragment.app.Fragment;

import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void rightPinAfterABackKeyCorrectionOpensTheMainMenu() {
        assertTrue(screen() instanceof LockWindowExample);
        press(R.id.num1, R.id.num2, R.id.num9, R.id.num_back, R.id.num3, R.id.num4);
        assertTrue(screen() instanceof MainMenuFragment);
    }

    @Test
    public void wrongPinClearsTheDigitsWithAToastAndAVibration() {
        press(R.id.num9, R.id.num8, R.id.num7, R.id.num6);

        assertTrue(screen() instanceof LockWindowExample);
        assertEquals("Parol noto'g'ri iltiomos qaytadan xarakat qiling", ShadowToast.getTextOfLatestToast());
        assertEquals(300L, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        press(R.id.num1, R.id.num2, R.id.num3, R.id.num4);
        assertTrue(screen() instanceof MainMenuFragment);
    }
}
