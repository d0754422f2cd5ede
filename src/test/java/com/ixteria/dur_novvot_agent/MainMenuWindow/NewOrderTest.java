/*
 * Tests the main menu's order and return buttons and DialogBuyurtma, the shop dialog they open.
 * setUp stores a rate, one good, one region and three shops (ids 15, 12 and 112) in region 1. The
 * activity starts lazily on the first button lookup, so each test can store its agent first. The
 * dialog's shop picker filters by name and id. Saving copies the chosen shop, its debts and the
 * radio choices into the "user" preferences and opens BuyurtmaFragment. The debt refresh asks the
 * server in two steps and writes the answer back to the dokon row.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.BuyurtmaFragment;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;
import com.ixteria.dur_novvot_agent.xarita.ShowLocationWindow;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu's order and return buttons and the shop dialog (DialogBuyurtma). */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {
    /**
     * Set only by the debt-refresh test; tearDown shuts it down only when set.
     */
    MockWebServer server;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12500')");
        TestSupport.db().queryData("INSERT INTO tovar (gruppa_id, tovar_id, nomi, valyuta_turi, sotish_narxi_chakana_som, sotish_narxi_chakana_val, sotish_narxi_optom_som, sotish_narxi_optom_val, blokdagi_soni, qoldiq, time, rasmi) VALUES ('1', 't1', 'Olma', '0', '25000', '0', '24000', '0', '1', '40', '', 'o')");
        TestSupport.db().queryData("INSERT INTO region (region_id, nomi) VALUES ('1', 'Chilonzor')");
        // Shop 15 has no coordinates, and shop 112 has an id containing "12", which the id search
        // below relies on.
        shop("15", "Botir market", "0", "0", "0", "0");
        shop("12", "Anvar savdo", "150000", "25", "41.31", "69.24");
        shop("112", "Sanjar", "7000", "0", "0", "0");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    private static void shop(String id, String name, String som, String val, String lat, String lng) {
        // The eight values are bound in order to the eight placeholders; vaqti is left empty.
        TestSupport.db().executeWith8Args("1", id, name, som, val, lat, lng, "",
                "INSERT INTO dokon (region_id, dokon_id, nomi, qarzi_som, qarzi_val, latitude, longitude, vaqti) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
    }

    /** A button of the main menu, which is started on first use. */
    private View menuButton(int id) {
        // Starting the activity on first use lets each test store its agent and rows before the
        // menu reads them.
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_main).getView().findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences user() {
        return TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private DialogBuyurtma openShopDialog() {
        menuButton(R.id.btn_buyurtma).performClick();
        idle();
        // The click only posts the dialog, so the looper is idled first; the latest dialog is
        // expected to be DialogBuyurtma.
        return (DialogBuyurtma) ShadowDialog.getLatestDialog();
    }

    private static RecyclerView openPicker(DialogBuyurtma dialog) {
        dialog.findViewById(R.id.combo_dokon).performClick();
        idle();
        // The picker is a second dialog, so its list is read from the newest dialog, not from
        // DialogBuyurtma.
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }


    private static String rowName(RecyclerView list, int position) {
        // getChildAt indexes laid-out rows, which match adapter positions here because each list
        // is short and unscrolled.
        return ((TextView) list.getChildAt(position).findViewById(R.id.txt_nomi)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void search(Dialog picker, RecyclerView list, String text, int expectedRows) {
        ((EditText) picker.findViewById(R.id.edt_search)).setText(text);
        // Waits until the adapter count and the laid-out rows both match, since filtering and
        // layout settle separately. The search text doubles as the assertion message.
        TestSupport.settle(() -> list.getAdapter().getItemCount() == expectedRows && list.getChildCount() == expectedRows);
        assertEquals(text, expectedRows, list.getChildCount());
    }

    @Test
    public void orderNeedsTheRightWhileReturnOpensTheDialogAsAReturn() {
        // can_zakaz is "0": the order button is refused, while the return button needs no such
        // right.
        TestSupport.agent("1", "0", "0", "1", "1");

        menuButton(R.id.btn_buyurtma).performClick();
        idle();
        assertEquals("Заказ бериш хуқуқингиз йоқ", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        menuButton(R.id.btn_vazvrat).performClick();
        idle();
        // The return button stores vazvrat "2" and titles the dialog as a return; the order button
        // stores "1".
        assertEquals("2", user().getString("vazvrat", ""));
        assertEquals("Возврат", text(ShadowDialog.getLatestDialog(), R.id.txt_oyna_nomi));
    }

    @Test
    public void searchedShopWithTypesOpensTheOrderScreenAndShowsItsLocation() {
        TestSupport.agent("1", "0", "1", "1", "1");
        DialogBuyurtma dialog = openShopDialog();
        assertEquals("1", user().getString("vazvrat", ""));

        RecyclerView list = openPicker(dialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(3, list.getChildCount());
        // "BOT" and "anvar" match names regardless of case. "12" matches two shops by id, 12 and
        // 112.
        search(picker, list, "BOT", 1);
        assertEquals("Botir market", rowName(list, 0));
        search(picker, list, "12", 2);
        search(picker, list, "anvar", 1);
        TestSupport.tapRow(list, 0);

        assertEquals("Anvar savdo", text(dialog, R.id.combo_dokon));
        assertEquals("Chilonzor", text(dialog, R.id.combo_region));
        // Debts are shown grouped by Decimal_formatter, so 150000 becomes "150 000 сум"; the
        // currency debt gets " $".
        assertEquals("150 000 сум", text(dialog, R.id.txt_qarzi_naqd));
        assertEquals("25 $", text(dialog, R.id.txt_qarzi_val));

        dialog.findViewById(R.id.btn_show_location).performClick();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowLocationWindow.class.getName(), shown.getComponent().getClassName());
        // The coordinates reach ShowLocationWindow through the "showLocation" preferences, as the
        // stored strings.
        SharedPreferences location = TestSupport.context().getSharedPreferences("showLocation", Context.MODE_PRIVATE);
        assertEquals("41.31", location.getString("latitude", ""));
        assertEquals("69.24", location.getString("longitude", ""));

        dialog.findViewById(R.id.radio_per).performClick();
        dialog.findViewById(R.id.radio_val).performClick();
        dialog.findViewById(R.id.btn_saqlash).performClick();
        idle();
        // Saving copies the chosen shop's id, region, name and som debt into the user preferences,
        // along with the savdo_turi and valyuta_turi picked by the two radio clicks.
        assertEquals("12", user().getString("tan_dokon_id", ""));
        assertEquals("1", user().getString("tan_region_id", ""));
        assertEquals("Anvar savdo", user().getString("tan_dokon_nomi", ""));
        assertEquals("1", user().getString("savdo_turi", ""));
        assertEquals("1", user().getString("valyuta_turi", ""));
        assertEquals("150000", user().getString("qarzi_som", ""));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_main) instanceof BuyurtmaFragment);
    }

    @Test
    public void debtRefreshAsksTheServerAndReadsSomColonVal() throws Exception {
        TestSupport.agent("1", "0", "1", "1", "1");
        // The map is mutable because the test changes the gt_jvb.php reply between presses.
        Map<String, String> replies = new HashMap<>(Map.of("in_savl.php", "77", "gt_jvb.php", "250000:12.5"));
        server = TestSupport.server(replies);
        DialogBuyurtma dialog = openShopDialog();
        // Row 1 of the unfiltered list is shop 12, as the request body below shows.
        TestSupport.tapRow(openPicker(dialog), 1);
        TextView som = dialog.findViewById(R.id.txt_qarzi_naqd), val = dialog.findViewById(R.id.txt_qarzi_val);

        dialog.findViewById(R.id.btn_update).performClick();
        TestSupport.settle(() -> som.getText().toString().equals("250 000 сум"));
        assertEquals("250 000 сум", som.getText().toString());
        assertEquals("12.5 $", val.getText().toString());
        RecordedRequest asked = server.takeRequest();
        assertEquals("/app/in_savl.php", asked.getPath());
        // The first request registers a query for shop 12 and gets back the id 77. The second asks
        // for the answer to query 77 and receives "som:val".
        assertEquals("user_id=7&sorov_turi=1&sorov_izox=12", asked.getBody().readUtf8());
        RecordedRequest answer = server.takeRequest();
        assertEquals("/app/gt_jvb.php", answer.getPath());
        assertEquals("user_id=7&sorov_id=77", answer.getBody().readUtf8());
        // The answer is also written to the shop's row as qarzi_som and qarzi_val.
        assertEquals("250000:12.5", storedDebt("12"));

        // A reply without a colon updates only the som debt; the currency debt stays 12.5.
        replies.put("gt_jvb.php", "300000");
        dialog.findViewById(R.id.btn_update).performClick();
        TestSupport.settle(() -> som.getText().toString().equals("300 000 сум"));
        assertEquals("300 000 сум", som.getText().toString());
        assertEquals("12.5 $", val.getText().toString());
        assertEquals("300000:12.5", storedDebt("12"));

        replies.remove("gt_jvb.php");
        dialog.findViewById(R.id.btn_update).performClick();
        // The progress dialog is caught right after the press; its closing marks the failed
        // request as finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.settle(() -> !progress.isShowing());
        // The failure shows as a Snackbar inside the dialog's window, found by Material's
        // snackbar_text id.
        TextView error = dialog.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", error.getText().toString());
        assertEquals("300 000 сум", som.getText().toString());
        assertEquals("300000:12.5", storedDebt("12"));
    }

    private static String storedDebt(String shopId) {
        Cursor c = TestSupport.db().getData("SELECT qarzi_som, qarzi_val FROM dokon WHERE dokon_id = '" + shopId + "'");
        c.moveToFirst();
        // Returns the stored debts as "som:val", in the same form as the server's answer.
        return c.getString(0) + ":" + c.getString(1);
    }

    @Test
    public void newShopKeepsItsDetailsAndHasNoLocationYet() {
        TestSupport.agent("1", "0", "1", "1", "1");
        DialogBuyurtma dialog = openShopDialog();
        TestSupport.tapRow(openPicker(dialog), 1);
        // A new shop is added from the dialog, replacing the chosen shop 12.
        dialog.findViewById(R.id.btn_add_dokon).performClick();
        idle();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edt_nomi)).setText("Yangi do'kon");
        ((EditText) add.findViewById(R.id.edt_telefon)).setText("901112233");
        ((EditText) add.findViewById(R.id.edt_manzili)).setText("Chilonzor 5");
        ((EditText) add.findViewById(R.id.edt_izox)).setText("eshik oldida");
        add.findViewById(R.id.btn_saqlash).performClick();
        idle();

        assertEquals("Yangi do'kon", text(dialog, R.id.combo_dokon));
        // A new shop's address appears in the region field, and without coordinates the location
        // button only shows a toast.
        assertEquals("Chilonzor 5", text(dialog, R.id.combo_region));
        dialog.findViewById(R.id.btn_show_location).performClick();
        assertEquals("Ушбу дукон манзили хали киритилмаган!", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.btn_saqlash).performClick();
        idle();
        // A new shop is saved with id "0", its phone, address and note in the yangi_ preferences,
        // and both debts "0".
        assertEquals("0", user().getString("tan_dokon_id", ""));
        assertEquals("Yangi do'kon", user().getString("tan_dokon_nomi", ""));
        assertEquals("901112233", user().getString("yangi_telefon", ""));
        assertEquals("Chilonzor 5", user().getString("yangi_manzili", ""));
        assertEquals("eshik oldida", user().getString("yangi_izox", ""));
        assertEquals("0|0", user().getString("qarzi_som", "") + "|" + user().getString("qarzi_val", ""));
    }

    @Test
    public void unfinishedOrderIsResumedWithoutTheDialog() {
        TestSupport.agent("1", "0", "1", "1", "1");
        // A line with saqlandi 0 is an unfinished order; with one stored, the order button opens
        // BuyurtmaFragment directly instead of the dialog.
        TestSupport.db().queryData("INSERT INTO zakaz (tovar_id, nomi, soni, saqlandi) VALUES ('t1', 'Olma', '2', '0')");

        menuButton(R.id.btn_buyurtma).performClick();
        idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_main) instanceof BuyurtmaFragment);
    }
}
