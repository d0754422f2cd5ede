/*
 * Drives the pay dialog opened from the basket tab and checks what confirming it stores: one
 * zakaz_jonatishga row holding the packed order text, the order's lines marked saved under its
 * number, and the return to the main menu. setUp seeds a rate, one goods row, two open lines (one
 * in sum, one in currency), two shops, and shop, location and mode preferences. openPay walks the
 * UI to the dialog and keeps it in pay. saveAndConfirm presses save and then the positive button
 * of the closing alert.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.tolov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Closing an order in the pay dialog (Dialog_tolov) and the text it packs for upload. */
@RunWith(RobolectricTestRunner.class)
public class CloseOrderTest {
    FragmentManager fm;
    /**
     * Set by openPay. field, type and saveAndConfirm all read it, so openPay must come first.
     */
    Dialog_tolov pay;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12500')");
        TestSupport.db().queryData("INSERT INTO tovar (gruppa_id, tovar_id, nomi, valyuta_turi, sotish_narxi_chakana_som, sotish_narxi_chakana_val, sotish_narxi_optom_som, sotish_narxi_optom_val, blokdagi_soni, qoldiq, time, rasmi) VALUES ('1', 't1', 'Olma', '0', '25000', '0', '24000', '0', '1', '40', '', 'o')");
        line("t1", "Olma", "2.0", "25000", "50000.00", "0", "1");
        // Currency line: 3 × 2 = 6.00 in summa_val and nothing in sum.
        line("t2", "Banan", "3", "2", "0", "6.00", "2");
        TestSupport.db().executeWith3Args("1", "12", "Anvar savdo", "INSERT INTO dokon (region_id, dokon_id, nomi) VALUES (?, ?, ?)");
        // Second shop. The third test expects it at row 1 of the client picker.
        TestSupport.db().executeWith3Args("1", "15", "Botir market", "INSERT INTO dokon (region_id, dokon_id, nomi) VALUES (?, ?, ?)");
        user().edit().putString("tan_dokon_id", "12").putString("tan_region_id", "1").putString("tan_dokon_nomi", "Anvar savdo")
                .putString("savdo_turi", "0").putString("valyuta_turi", "0").putString("vazvrat", "1")
                .putString("latitude", "0").putString("longitude", "0").commit();
    }

    private static void line(String id, String name, String soni, String narxi, String som, String val, String narxTuri) {
        // Fixed columns are blokdagi_soni '1', blok_turi '2' and saqlandi '0', and turi is always
        // "0".
        TestSupport.db().executeWith8Args(id, name, soni, narxi, som, val, narxTuri, "0",
                "INSERT INTO zakaz (tovar_id, nomi, soni, narxi, summa_sum, summa_val, narx_turi, turi, blokdagi_soni, blok_turi, saqlandi) VALUES (?, ?, ?, ?, ?, ?, ?, ?, '1', '2', '0')");
    }

    private static SharedPreferences user() {
        return TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Main menu, the order or return button (the unfinished order is resumed), the basket tab, then the pay button. */
    private void openPay(int menuButton) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        // Both the order and the return menu buttons lead to the same screen with the basket tab,
        // as the two callers show.
        fm.findFragmentById(R.id.framelayout_main).getView().findViewById(menuButton).performClick();
        idle();
        View screen = fm.findFragmentById(R.id.framelayout_main).getView();
        ((TabLayout) screen.findViewById(R.id.tab_B)).getTabAt(1).select();
        idle();
        screen.findViewById(R.id.btn_savdo).performClick();
        idle();
        pay = (Dialog_tolov) ShadowDialog.getLatestDialog();
    }

    private EditText field(int id) {
        return pay.findViewById(id);
    }

    private void type(int id, String text) {
        field(id).setText(text);
        // Idling after each value lets any reformatting or recalculation posted by the dialog run
        // before a field is read.
        idle();
    }

    private void saveAndConfirm() {
        pay.findViewById(R.id.btn_saqlash).performClick();
        idle();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the alert being accepted is the order-closing one.
        assertEquals("Буюртмани ёпиш", shadowOf(close).getTitle().toString());
        close.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** zakaz_id | zakaz_raqam | zakaz_txt of the single outgoing row. */
    private static String[] packed() {
        Cursor c = TestSupport.db().getData("SELECT zakaz_id, zakaz_raqam, zakaz_txt FROM zakaz_jonatishga");
        // Exactly one outgoing row must exist after a single confirm.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return new String[]{c.getString(0), c.getString(1), c.getString(2)};
    }

    @Test
    public void confirmPacksTheOrderMarksItsLinesSavedAndGoesBackToTheMenu() {
        openPay(R.id.btn_buyurtma);
        // These are the totals of the open lines: 50 000.00 in sum from Olma and 6.00 $ from
        // Banan.
        assertEquals("50 000.00 сўм, 6.00 $", ((TextView) pay.findViewById(R.id.txt_u_sum)).getText().toString());
        type(R.id.edt_summa_sum, "40000");
        type(R.id.edt_summa_val, "6");
        type(R.id.edt_summa_palstik, "5000");
        // Typed amounts are regrouped with spaces.
        assertEquals("40 000", field(R.id.edt_summa_sum).getText().toString());
        type(R.id.edt_foiz_skidka, "10");
        // 10 % of the 50 000 sum total gives a discount of 5 000.0.
        assertEquals("5 000.0", field(R.id.edt_jami_summa_skidka).getText().toString());
        type(R.id.edt_summa_skidka, "7000");
        // Typing a fixed discount clears the percent field and replaces the total discount with 7
        // 000.0.
        assertEquals("", field(R.id.edt_foiz_skidka).getText().toString());
        assertEquals("7 000.0", field(R.id.edt_jami_summa_skidka).getText().toString());

        saveAndConfirm();

        String[] row = packed();
        assertEquals("5", row[0]);
        // row[1] is passed as the message, so a failure shows the actual number.
        assertTrue(row[1], row[1].matches("\\d{1,3}_WWWU"));
        // The packed text is split into its '~' parts, and the header into '^' fields. The -1
        // limit keeps trailing empty fields.
        String[] header = row[2].split("~", -1)[0].split("\\^", -1);
        // Header fields 8 to 10 hold the three typed payment amounts. Spaces are stripped because
        // the sum fields can carry grouping spaces.
        assertEquals("40000|6|5000", header[8].replace(" ", "") + "|" + header[9] + "|" + header[10].replace(" ", ""));
        // Both open lines are now saqlandi '1' and carry the same zakaz_raqam as the packed row.
        Cursor lines = TestSupport.db().getData("SELECT Id FROM zakaz WHERE saqlandi = '1' AND zakaz_raqam = '" + row[1] + "'");
        assertEquals(2, lines.getCount());
        assertTrue(fm.findFragmentById(R.id.framelayout_main) instanceof MainMenuFragment);
        assertEquals("2", ((TextView) fm.findFragmentById(R.id.framelayout_main).getView().findViewById(R.id.tarix_buyurtma)).getText().toString());
    }

    @Test
    public void packedTextIsHeaderThenLinesThenTheNewShop() {
        // tan_dokon_id "0", together with the yangi_* keys, describes a new shop, which adds a
        // third '~' part.
        user().edit().putString("tan_dokon_id", "0").putString("tan_dokon_nomi", "Yangi").putString("yangi_telefon", "901112233")
                .putString("yangi_manzili", "Chilonzor 5").putString("yangi_izox", "#eshik#").putString("latitude", "41.3")
                .putString("longitude", "69.2").putString("savdo_turi", "1").putString("valyuta_turi", "1").commit();
        openPay(R.id.btn_vazvrat);
        pay.findViewById(R.id.checkbox_naqdga).performClick();
        saveAndConfirm();

        String[] parts = packed()[2].split("~", -1);
        assertEquals(3, parts.length);
        String[] header = parts[0].split("\\^", -1);
        assertEquals(11, header.length);
        // The timestamp differs on each run, so its format is checked and then replaced by a fixed
        // word for the full header comparison.
        assertTrue(header[2], header[2].matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        header[2] = "time";
        // Field 1 is the shop id 0 and field 5 the rate 12500. Payment fields 8 to 10 are empty
        // because nothing was typed.
        assertEquals("7^0^time^1^1^12500^2^1^^^", String.join("^", header));
        // Each line is '^'-joined and ends with '@', the last one included. Each starts with
        // tovar_id, soni and narxi as stored.
        assertEquals("t1^2.0^25000^0^50000.00^0^1^2@t2^3^2^0^0^6.00^2^2@", parts[1]);
        // The shop part lists name, phone, address, the note with its '#' characters dropped,
        // latitude and longitude, then an empty trailing field.
        assertEquals("Yangi^901112233^Chilonzor 5^eshik^41.3^69.2^", parts[2]);
    }

    @Test
    public void shortPaymentAsksForAClientAndThePickedClientIsTheOrdersShop() {
        // An empty shop id means no client is chosen.
        user().edit().putString("tan_dokon_id", "").commit();
        openPay(R.id.btn_buyurtma);
        // Paying 10000 against a 50 000 sum total leaves the order short.
        type(R.id.edt_summa_sum, "10000");
        pay.findViewById(R.id.btn_saqlash).performClick();
        idle();
        assertEquals("Илтимос мижозни танланг!", ShadowToast.getTextOfLatestToast());
        // No alert opened, so the order was not closed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pay.findViewById(R.id.combo_dokon).performClick();
        idle();
        RecyclerView clients = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Row 1 of the picker is the second shop, Botir market, with dokon_id 15.
        TestSupport.tapRow(clients, 1);
        assertEquals("Botir market", ((TextView) pay.findViewById(R.id.combo_dokon)).getText().toString());
        saveAndConfirm();

        // Splitting the whole text by '^' still puts the header's field 1, the shop id, at index
        // 1, because the header comes first.
        assertEquals("15", packed()[2].split("\\^", -1)[1]);
    }

}
