/*
 * Drives SettingsFragment through the real activity: setUp opens the settings screen, and each
 * test clicks its buttons and checks the "user" shared preferences. The sale type dialog stores
 * savdo_turi. The PIN screen stores pass_key, which decides whether a fresh start opens the lock
 * screen or the main menu, and startScreen checks that by building a new activity. Logging out is
 * confirmed twice and must wipe the preferences and start MainActivity and Splash. idle runs the
 * main looper after each click so fragment changes and dialogs take effect.
 */
package com.ixteria.dur_novvot_agent.SettingsWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixteria.dur_novvot_agent.LockWindowExample;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.TestSupport;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** SettingsFragment and the PIN screen Parol_ozg. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    MainActivity activity;
    SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO tovar (tovar_id, nomi) VALUES ('1', 'Choy')");
        user = TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the settings fragment; the transaction only runs once the looper is idled.
        activity.findViewById(R.id.btn_sozlama).performClick();
        idle();
    }

    @Test
    public void settingsShowTheAgentAndSetTheSaleType() {
        assertEquals("Aziz Karimov", ((TextView) activity.findViewById(R.id.txt_fio)).getText().toString());
        assertEquals("901234567", ((TextView) activity.findViewById(R.id.txt_telefon)).getText().toString());

        activity.findViewById(R.id.sotuv_turi).performClick();
        Dialog saleType = ShadowDialog.getLatestDialog();
        // With savdo_turi unset, the agent option starts checked.
        assertTrue(((RadioButton) saleType.findViewById(R.id.radio_agent)).isChecked());
        saleType.findViewById(R.id.radio_sklad).performClick();
        saleType.findViewById(R.id.btn_saqlash).performClick();
        // Choosing sklad and saving stores "1".
        assertEquals("1", user.getString("savdo_turi", ""));

        activity.findViewById(R.id.sotuv_turi).performClick();
        // Reopening the dialog reads the stored value back.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_sklad)).isChecked());
    }

    /** A PIN set here locks the next start; clearing it opens the main menu directly again. */
    @Test
    public void pinChangeSetsAndClearsTheLock() {
        activity.findViewById(R.id.btn_parol_ozg).performClick();
        idle();
        // Digits 1 and 2, then btn_x removes the 2, then 3, 4 and 5, giving "1345" once OK is
        // pressed.
        for (int digit : new int[]{R.id.btn_bir, R.id.btn_ikki, R.id.btn_x, R.id.btn_uch, R.id.btn_tort, R.id.btn_besh}) {
            activity.findViewById(digit).performClick();
        }
        activity.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("1345", user.getString("pass_key", null));
        assertTrue(startScreen() instanceof LockWindowExample);

        activity.findViewById(R.id.btn_parol_ozg).performClick();
        idle();
        // Reopening the PIN screen shows the saved PIN's first digit.
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_set_bir)).getText().toString());
        activity.findViewById(R.id.btn_ochirish).performClick();
        idle();
        // Clearing stores an empty string rather than removing the key, since the null default is
        // not returned.
        assertEquals("", user.getString("pass_key", null));
        assertTrue(startScreen() instanceof MainMenuFragment);
    }

    @Test
    public void logOutWipesTheDataAndRestarts() {
        activity.findViewById(R.id.btn_log_out).performClick();
        // Logging out needs two confirmations, each followed by idle so the second dialog appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(user.getAll().isEmpty());
        assertEquals("", MainActivity.getAgentid(activity));
        Set<String> started = new HashSet<>();
        // Drains every started activity; a set is used so the order of the two starts does not
        // matter.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertEquals(Set.of(MainActivity.class.getName(), Splash.class.getName()), started);
    }

    /**
     * Builds a fresh MainActivity with the current preferences and returns whatever fragment it
     * put in the main frame.
     */
    private static Fragment startScreen() {
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return next.getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
