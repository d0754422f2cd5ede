/*
 * Tests the main menu that MainActivity shows over a stored agent: the counters that
 * MainMenuFragment.updateInfo fills in, and the rights that guard three of its buttons. setUp
 * stores one goods row, so the menu has goods; with none, MainMenuDownloadTest shows a download
 * prompt. The last three arguments of TestSupport.agent are can_zakaz, can_tolov and can_otchot,
 * as the refusals here show.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu's counters (MainMenuFragment.updateInfo), and the rights its buttons check. */
@RunWith(RobolectricTestRunner.class)
public class CountersAndRightsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.db().queryData("INSERT INTO tovar (tovar_id, nomi) VALUES ('1', 'Choy')");
    }

    @Test
    public void menuCountsUnsentLinesSavedOrdersAndPayments() {
        TestSupport.agent("1", "0", "1", "1", "1");
        // Two rows have saqlandi 0, giving the badge "2". Two saved rows carry different
        // zakaz_raqam values and count as two orders in the history.
        for (String line : new String[]{"'0', '0'", "'0', '0'", "'1', '5_WWWU'", "'1', '15_WWWU'"}) {
            TestSupport.db().queryData("INSERT INTO zakaz (tovar_id, nomi, saqlandi, zakaz_raqam) VALUES ('1', 'Choy', " + line + ")");
        }
        // Three payment rows make the payment counter "3".
        for (int i = 0; i < 3; i++) {
            TestSupport.db().queryData("INSERT INTO tolov (dokon_id, summa_sum, tur) VALUES ('31', '1000', '0')");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView badge = activity.findViewById(R.id.txt_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tarix_buyurtma)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tarix_tolov)).getText().toString());
    }

    /** can_zakaz, can_tolov and can_otchot other than "1" refuse the order, payment and report buttons. */
    @Test
    public void buttonsWithoutTheRightAreRefused() {
        // "0", "" and "2" are all other than "1", so all three buttons are refused.
        TestSupport.agent("1", "0", "0", "", "2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btn_buyurtma).performClick();
        assertEquals("Заказ бериш хуқуқингиз йоқ", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_tolov).performClick();
        assertEquals("Тўлов қилиш хуқуқингиз йоқ", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_xisobot).performClick();
        assertEquals("Хисобот олиш хуқуқингиз йоқ", ShadowToast.getTextOfLatestToast());
        // A refusal shows only a toast and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
