/*
 * Robolectric tests that drive MainActivity through the saved-order history, its per-order detail
 * list, the long-press edit and delete menu, and the payment history with its edit dialog. setUp
 * first resets the app's static database helper and Retrofit client. It then seeds an agent, a
 * product, an exchange rate, two shops, three saved order lines in two orders and an outgoing row
 * for each order, and only after that starts the activity, so its screens read that data. Each
 * test opens a screen by clicking its menu view, runs the main looper with idle or
 * TestSupport.settle while background loads finish, and checks shown text and database rows
 * through the helpers at the end.
 */
package com.ixteria.dur_novvot_agent.Tarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.MainMenuWindow.DialogTolov;
import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The order history (Fragment_buy_tarix, Fragment_buy_t_ichki) and the payment history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing the statics first makes the db() calls below build this test's own database
        // instead of reusing one from an earlier test.
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO tovar (tovar_id, nomi) VALUES ('1', 'Choy')");
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12000')");
        TestSupport.db().queryData("INSERT INTO dokon (region_id, dokon_id, nomi, qarzi_som, qarzi_val) VALUES ('2', '31', 'Bahor', '0', '0')");
        TestSupport.db().queryData("INSERT INTO dokon (region_id, dokon_id, nomi, qarzi_som, qarzi_val) VALUES ('2', '32', 'Gulnora', '0', '0')");
        // Order 5_WWWU has two lines whose summa_sum values are "100 000 000", written with
        // spaces, and "35900"; the list row is expected to show their sum.
        line("5_WWWU", "Bahor", "1", "Choy", "24", "100 000 000");
        line("5_WWWU", "Bahor", "2", "Shakar", "12", "35900");
        // line() writes region 2 and shop id 31 for every row, so this Gulnora order differs from
        // Bahor's only in dok_nomi and zakaz_raqam.
        line("15_WWWU", "Gulnora", "1", "Choy", "12", "50000");
        // Both orders are queued for upload, so the edit and delete tests can check that only the
        // chosen order's row leaves.
        TestSupport.db().queryData("INSERT INTO zakaz_jonatishga (zakaz_id, zakaz_raqam, zakaz_txt) VALUES ('3', '5_WWWU', 'A')");
        TestSupport.db().queryData("INSERT INTO zakaz_jonatishga (zakaz_id, zakaz_raqam, zakaz_txt) VALUES ('3', '15_WWWU', 'B')");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void orderHistoryListsSavedOrdersAndATapShowsTheLines() {
        RecyclerView orders = openOrders();
        View bahor = row(orders, "Bahor");
        // 100 000 000 + 35 900 = 100 035 900 сум, and every seeded summa_val is 0, hence "0 $".
        assertEquals("100 035 900 сум,  0 $", text(bahor, R.id.txt_summa));
        assertEquals("01.08.2026 10:00:00", text(bahor, R.id.txt_vaqt));

        bahor.performClick();
        idle();
        RecyclerView lines = activity.findViewById(R.id.recycer_icki);
        // The detail lines load off the main thread; settle runs the looper until both Bahor lines
        // arrive, and the idle after it lets their rows be laid out.
        TestSupport.settle(() -> lines.getAdapter().getItemCount() == 2);
        idle();
        assertEquals("Bahor", text(activity.getWindow().getDecorView(), R.id.kontr_nomi));
        assertEquals("100 035 900 сум,  0 $", text(activity.getWindow().getDecorView(), R.id.txt_summa));
        assertEquals("Choy", text(lines.getChildAt(0), R.id.txt_trx_nomi));
        // A line row puts two spaces before "$" where the header puts one; the assertions pin both
        // formats as they are.
        assertEquals("100 000 000 сум,  0  $", text(lines.getChildAt(0), R.id.txt_trx_tovar_summ));
        assertEquals("Shakar", text(lines.getChildAt(1), R.id.txt_trx_nomi));
    }

    /** Reopening moves the order back to the basket with its own shop and drops its outgoing row, so it is not uploaded twice. */
    @Test
    public void longPressEditReopensTheOrder() {
        // The tan_ keys hold the basket's chosen shop; presetting them to Gulnora shows that
        // reopening replaces them with the order's own shop.
        SharedPreferences user = TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        user.edit().putString("tan_dokon_id", "32").putString("tan_region_id", "3").putString("tan_dokon_nomi", "Gulnora").commit();
        // Item 0 of the long-press menu is the edit entry.
        chooseOnLongPress(openOrders(), "Bahor", 0);
        // 31, 2 and Bahor come from the reopened lines' dokon_id, region_id and dok_nomi, not from
        // the preset 32, 3 and Gulnora.
        assertEquals("31|2|Bahor", user.getString("tan_dokon_id", "") + "|" + user.getString("tan_region_id", "") + "|" + user.getString("tan_dokon_nomi", ""));
        assertEquals("Муваффақиятли ўзгартирилди!", ShadowToast.getTextOfLatestToast());
        // Both lines were seeded with saqlandi 1 and must now be unsaved basket lines.
        assertEquals(2, count("zakaz WHERE saqlandi = 0 AND zakaz_raqam = '5_WWWU'"));
        assertEquals("15_WWWU", values("SELECT zakaz_raqam FROM zakaz_jonatishga"));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        assertTrue(shown instanceof MainMenuFragment);
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.txt_badge));
    }

    /** Deleting removes the order's lines and its outgoing row, and nothing of any other order. */
    @Test
    public void longPressDeleteRemovesOnlyThatOrder() {
        chooseOnLongPress(openOrders(), "Bahor", 1);
        assertEquals("Муваффақиятли ўчирилди!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("zakaz WHERE zakaz_raqam = '5_WWWU'"));
        assertEquals(1, count("zakaz WHERE zakaz_raqam = '15_WWWU'"));
        assertEquals("15_WWWU", values("SELECT zakaz_raqam FROM zakaz_jonatishga"));
    }

    /** The reload after a delete changes the shown rows only on the UI thread once it has loaded them. */
    @Test
    public void reloadKeepsTheShownRowsUntilItHasLoaded() {
        RecyclerView orders = openOrders();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is now only collected in held instead of run, so the test decides when
        // the reload's background part happens.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        chooseOnLongPress(orders, "Bahor", 1);
        // The delete is confirmed but the reload has not run, so both old rows stay shown.
        assertEquals(2, orders.getAdapter().getItemCount());
        // Running the held work does the load on the test thread; its result is posted to the main
        // looper, not applied yet.
        held.forEach(Runnable::run);
        assertEquals(2, orders.getAdapter().getItemCount());
        idle();
        assertEquals(1, orders.getAdapter().getItemCount());
        assertEquals("Gulnora", text(orders.getChildAt(0), R.id.txt_nomi));
    }

    @Test
    public void paymentHistoryListsTotalsAndATapEditsThePayment() {
        // Bahor's payment is 250000 сум with an empty dollar field and tur 0; Gulnora's has an
        // empty сум field, 20.5 $, 15000 on card and tur 1.
        TestSupport.db().queryData("INSERT INTO tolov (region_id, dokon_id, summa_sum, summa_val, summa_plastik, vaqti, izox, tur) "
                + "VALUES ('2', '31', '250000', '', '0', '01.08.2026 10:00:00', 'naqd', '0')");
        TestSupport.db().queryData("INSERT INTO tolov (region_id, dokon_id, summa_sum, summa_val, summa_plastik, vaqti, izox, tur) "
                + "VALUES ('2', '32', '', '20.5', '15000', '01.08.2026 11:00:00', 'dollar', '1')");
        activity.findViewById(R.id.tarix_tolov).performClick();
        idle();
        View screen = activity.getWindow().getDecorView();
        RecyclerView payments = activity.findViewById(R.id.recycer_tolov_tarix);
        // Empty fields add nothing, so the totals are 250 000 сум and 20.5 $.
        assertEquals("250 000 сум|20.5 $", text(screen, R.id.txt_jami) + "|" + text(screen, R.id.txt_jami_val));
        assertEquals("Bahor 250 000 сум", text(payments.getChildAt(0), R.id.txt_nomi) + " " + text(payments.getChildAt(0), R.id.txt_summa));
        assertEquals("Gulnora 20.5 $", text(payments.getChildAt(1), R.id.txt_nomi) + " " + text(payments.getChildAt(1), R.id.txt_summa));
        // The card amount is read from the fragment's list, as no checked row text shows it.
        assertEquals("15000", ((Fragment_tolov_tarix) TestSupport.screen(activity)).list.get(1).getSumma_plastik());

        // A tap opens an androidx PopupMenu in a window of its own, reached through popupMenuList.
        payments.getChildAt(0).performClick();
        idle();
        popupMenuList().performItemClick(null, 0, R.id.edit_item);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof DialogTolov);
        assertEquals("Bahor", text(edit.getWindow().getDecorView(), R.id.combo_dokon));
        EditText amount = edit.findViewById(R.id.edt_summa);
        assertEquals("250000", amount.getText().toString());
        amount.setText("300000");
        // The checks below run with no idle, so saving updates the row and the totals
        // synchronously.
        edit.findViewById(R.id.btn_saqlash).performClick();

        assertEquals("300 000 сум", text(screen, R.id.txt_jami));
        // Id 1 is the first inserted payment, Bahor's; the edit changes its сум amount and keeps
        // tur 0.
        assertEquals(1, count("tolov WHERE Id = 1 AND summa_sum = '300000' AND tur = '0'"));
        assertEquals("naqd", values("SELECT izox FROM tolov WHERE Id = 1"));
    }

    /**
     * Waits until the three seeded lines appear as two orders, one per zakaz_raqam; the last idle
     * lays the rows out so row can find them.
     */
    private RecyclerView openOrders() {
        activity.findViewById(R.id.tarix_buyurtma).performClick();
        idle();
        RecyclerView orders = activity.findViewById(R.id.recycer_buy_history);
        TestSupport.settle(() -> orders.getAdapter().getItemCount() == 2);
        idle();
        return orders;
    }

    /**
     * Long-presses the shop's row, checks the two-item menu, picks item, presses the positive
     * button of the confirmation that choice opens, then runs the looper.
     */
    private void chooseOnLongPress(RecyclerView orders, String shop, int item) {
        row(orders, shop).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ўзгартириш|Ўчириш", String.join("|", shadowOf(menu).getItems()));
        shadowOf(menu).clickOnItem(item);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The menu that androidx PopupMenu shows in its own window. */
    private ListView popupMenuList() {
        // The shadow lists every view added as a window; the popup, opened last, is taken as the
        // last one.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        List<ListView> found = new ArrayList<>();
        collect(views.get(views.size() - 1), found);
        return found.get(0);
    }

    /**
     * Depth-first walk adding each ListView, the given view before its children.
     */
    private static void collect(View view, List<ListView> found) {
        if (view instanceof ListView) found.add((ListView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Only laid-out child views are searched, so a row off screen is not found and the
     * AssertionError is thrown.
     */
    private static View row(RecyclerView list, String shop) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txt_nomi).equals(shop)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + shop);
    }

    private static String text(View parent, int id) {
        // With no view of that id, findViewById gives null and getText throws
        // NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task due by then, including
        // short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first column of every row, joined by commas. */
    private static String values(String sql) {
        // An empty result gives an empty string.
        StringBuilder text = new StringBuilder();
        Cursor cursor = TestSupport.db().getData(sql);
        while (cursor.moveToNext()) text.append(text.length() > 0 ? "," : "").append(cursor.getString(0));
        return text.toString();
    }

    private static int count(String tableAndWhere) {
        // The argument follows "SELECT * FROM", so it is a table name with an optional WHERE
        // clause.
        return TestSupport.db().getData("SELECT * FROM " + tableAndWhere).getCount();
    }

    /**
     * Inserts one saved line (saqlandi 1) for region 2, shop 31, 12 per block, price 5000, at one
     * fixed time; the arguments are pasted into the SQL, so none may hold a single quote.
     */
    private static void line(String raqam, String shop, String tovarId, String nomi, String soni, String summa) {
        TestSupport.db().queryData("INSERT INTO zakaz (region_id, dokon_id, dok_nomi, tovar_id, nomi, blokdagi_soni, soni, blok_soni, "
                + "tolov_turi, val_turi, narxi, saqlandi, vaqti, zakaz_raqam, summa_sum, summa_val, turi, narx_turi, blok_turi) VALUES ('2', '31', '"
                + shop + "', '" + tovarId + "', '" + nomi + "', '12', '" + soni + "', '0', '0', '0', '5000', '1', '01.08.2026 10:00:00', '"
                + raqam + "', '" + summa + "', '0', '0', '1', '1')");
    }
}
