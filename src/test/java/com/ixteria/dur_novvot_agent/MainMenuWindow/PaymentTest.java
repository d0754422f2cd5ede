/*
 * Drives the main menu's payment flow through the real activity, with a seeded database and a
 * MockWebServer standing in for the backend. Each test opens the payment dialog through
 * openPaymentForBahor, which picks the only seeded shop. The first test refreshes that shop's debt
 * from the server and saves one payment. The second saves one payment in each amount mode.
 * Assertions read the database back through rows and row, which flatten a query into "a|b;" text
 * so a whole result compares as one string.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main menu's payment button and DialogTolov, and its four amount modes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    MockWebServer server;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears state from earlier tests before seeding, so counts such as the payment counter
        // start from zero.
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO tovar (tovar_id, nomi) VALUES ('1', 'Choy')");
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12000')");
        TestSupport.db().queryData("INSERT INTO region (region_id, nomi) VALUES ('2', 'Chilonzor')");
        // The only shop: id 31 in region 2, so picking row 0 of the shop list always selects Bahor
        // and fills the region with Chilonzor.
        TestSupport.db().queryData("INSERT INTO dokon (region_id, dokon_id, nomi, qarzi_som, qarzi_val) VALUES ('2', '31', 'Bahor', '5000', '1')");
        // Built after seeding so the main menu reads these rows when it starts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    @Test
    public void paymentButtonPicksShopRefreshesDebtAndSavesThePayment() throws Exception {
        // The refresh is two calls: in_savl.php returns the request id "9", then gt_jvb.php,
        // polled with that id, answers "150000:20", the sum and dollar debt split at the colon.
        server = TestSupport.server(Map.of("in_savl.php", "9", "gt_jvb.php", "150000:20"));
        Dialog dialog = openPaymentForBahor();
        TextView debt = dialog.findViewById(R.id.txt_qarzi_naqd);
        // The seeded 5000 is shown grouped as "5 000".
        assertEquals("5 000 сум", debt.getText().toString());

        dialog.findViewById(R.id.btn_update).performClick();
        // The refresh runs off the main thread, so this waits until the label shows the new value.
        TestSupport.settle(() -> debt.getText().toString().startsWith("150"));
        assertEquals("150 000 сум", debt.getText().toString());
        assertEquals("20 $", ((TextView) dialog.findViewById(R.id.txt_qarzi_val)).getText().toString());
        // The shop id 31 goes out as sorov_izox.
        assertEquals("user_id=7&sorov_turi=1&sorov_izox=31", server.takeRequest().getBody().readUtf8());
        RecordedRequest poll = server.takeRequest();
        assertEquals("/app/gt_jvb.php", poll.getPath());
        assertEquals("user_id=7&sorov_id=9", poll.getBody().readUtf8());
        // The refreshed debt is also written back to the shop's row, not only shown.
        assertEquals("150000|20", row("SELECT qarzi_som, qarzi_val FROM dokon WHERE dokon_id = '31'"));

        ((EditText) dialog.findViewById(R.id.edt_summa)).setText("250000");
        ((EditText) dialog.findViewById(R.id.edt_izox)).setText("it's paid\nin cash");
        dialog.findViewById(R.id.btn_saqlash).performClick();

        // Sum mode keeps the typed 250000, leaves summa_val empty and stores tur 0; the apostrophe
        // in the note becomes a backtick and the line break a space.
        assertEquals("2|31|250000||0|0|it`s paid in cash",
                row("SELECT region_id, dokon_id, summa_sum, summa_val, summa_plastik, tur, izox FROM tolov"));
        assertFalse(dialog.isShowing());
        // Saving closes the dialog and raises the menu's payment counter to 1.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tarix_tolov)).getText().toString());
    }

    /** Sum, dollars, dollars paid as sum (times the rate) and sum paid as dollars (over the rate), with a point even where the device writes a comma. */
    @Test
    @Config(qualifiers = "de")
    public void fourAmountModesShowAndSaveTheirTotals() {
        // Mode index i is saved as tur i, so radio_sum..radio_valga_sum store 0..3.
        int[] modes = {R.id.radio_sum, R.id.radio_val, R.id.radio_sumga_val, R.id.radio_valga_sum};
        String[] typed = {"250000", "20", "100", "1200000"};
        // With the rate 12000: 100 dollars in radio_sumga_val gives 100 × 12000 = "1 200 000.00"
        // sum, and 1200000 sum in radio_valga_sum gives 1200000 / 12000 = "100.00" dollars; the
        // "de" locale would write commas here.
        String[] shown = {"250 000|", "|20", "1 200 000.00|", "|100.00"};
        for (int i = 0; i < modes.length; i++) {
            Dialog dialog = openPaymentForBahor();
            ((EditText) dialog.findViewById(R.id.edt_summa)).setText(typed[i]);
            dialog.findViewById(modes[i]).performClick();
            assertEquals(shown[i], ((TextView) dialog.findViewById(R.id.txt_sum)).getText() + "|"
                    + ((TextView) dialog.findViewById(R.id.txt_val)).getText());
            dialog.findViewById(R.id.btn_saqlash).performClick();
        }
        // Saved values drop the display grouping ("250 000" is stored as 250000) but keep two
        // decimals in the converted modes.
        assertEquals("250000||0;|20|1;1200000.00||2;|100.00|3;",
                rows("SELECT summa_sum, summa_val, tur FROM tolov ORDER BY Id"));
    }

    /**
     * Each call opens a fresh payment dialog, so the loop above saves one row per mode.
     */
    private Dialog openPaymentForBahor() {
        activity.findViewById(R.id.btn_tolov).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogTolov);
        dialog.findViewById(R.id.combo_dokon).performClick();
        // The latest dialog is now the shop picker on top of the payment dialog, so its list is
        // looked up there.
        TestSupport.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0);
        assertEquals("Bahor", ((TextView) dialog.findViewById(R.id.combo_dokon)).getText().toString());
        assertEquals("Chilonzor", ((TextView) dialog.findViewById(R.id.combo_region)).getText().toString());
        return dialog;
    }


    /**
     * For single-row queries; only the trailing semicolon goes, so several rows would still show
     * their inner separators.
     */
    private static String row(String sql) {
        return rows(sql).replaceAll(";$", "");
    }

    /**
     * Columns are joined with "|" and each row ends with ";"; SQL NULL prints as empty, so NULL
     * and '' read the same.
     */
    private static String rows(String sql) {
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = TestSupport.db().getData(sql)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    text.append(i > 0 ? "|" : "").append(cursor.isNull(i) ? "" : cursor.getString(i));
                }
                text.append(";");
            }
        }
        return text.toString();
    }
}
