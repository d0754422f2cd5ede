/*
 * Opens the basket tab of an unfinished order and checks its rows, the totals it writes to
 * preferences, and editing a row on the product card. setUp seeds two goods, two open lines (one
 * priced in sum, one in currency) and one line with saqlandi '1', which must be neither listed nor
 * changed. openBasket and openLine walk the UI and keep the FragmentManager in fm for later
 * lookups, and stored reads a line back by its Id.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The basket tab (Fragment_korzina) and editing one of its lines in InfoProduct. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BasketTest {
    /**
     * Set by openBasket. openLine reads it, so openBasket must run first in each test.
     */
    FragmentManager fm;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12500')");
        goods("t1", "Olma", "0", "25000", "0", "24000", "0");
        goods("t2", "Banan", "1", "25000", "2", "23750", "1.9");
        line("t1", "Olma", "2.0", "25000", "50000.00", "0", "1", "0", "0");
        // Currency line: narxi 1.8 times soni 3 gives summa_val 5.40, with no sum part.
        line("t2", "Banan", "3", "1.8", "0", "5.40", "2", "2", "0");
        // Same goods as the first line but already saved (saqlandi '1'), standing for a closed
        // order.
        line("t1", "Olma", "5", "25000", "125000.00", "0", "1", "0", "1");
        // tan_dokon_id 12 matches the dokon_id '12' that line() writes on every row.
        user().edit().putString("tan_dokon_id", "12").putString("savdo_turi", "2").putString("valyuta_turi", "1").commit();
    }

    private static void goods(String id, String name, String valyuta, String som, String val, String perSom, String perVal) {
        // The chakana and optom price pairs come from the arguments. Block size is 1, stock is 40,
        // and the image name equals the goods id.
        TestSupport.db().executeWith13Args("1", id, name, valyuta, som, val, perSom, perVal, "1", "40", "10:00:00 01.02.2026", "0", id,
                "INSERT INTO tovar (gruppa_id, tovar_id, nomi, valyuta_turi, sotish_narxi_chakana_som, sotish_narxi_chakana_val, sotish_narxi_optom_som, sotish_narxi_optom_val, blokdagi_soni, qoldiq, time, can_narx, rasmi) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    private static void line(String id, String name, String soni, String narxi, String som, String val, String narxTuri, String turi, String saqlandi) {
        // Fixed columns are dokon_id '12', blokdagi_soni '1' and blok_turi '2'. The rest follow
        // the parameters in order.
        TestSupport.db().executeWith13Args("12", id, name, "1", soni, narxi, som, val, narxTuri, "2", turi, saqlandi, "10:00:00 01.02.2026",
                "INSERT INTO zakaz (dokon_id, tovar_id, nomi, blokdagi_soni, soni, narxi, summa_sum, summa_val, narx_turi, blok_turi, turi, saqlandi, vaqti) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    private static SharedPreferences user() {
        return TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Main menu, the order button (the unfinished order is resumed), then the basket tab. */
    private RecyclerView openBasket() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        fm.findFragmentById(R.id.framelayout_main).getView().findViewById(R.id.btn_buyurtma).performClick();
        idle();
        ((TabLayout) fm.findFragmentById(R.id.framelayout_main).getView().findViewById(R.id.tab_B)).getTabAt(1).select();
        idle();
        // The basket list lives in the pager's second page, tagged "f1", not in the order screen's
        // own view.
        return fm.findFragmentByTag("f1").getView().findViewById(R.id.rec_korzina);
    }

    private View openLine(RecyclerView basket, int position) {
        // getChildAt counts laid-out children, so position works as a row index only while every
        // row fits on the screen.
        basket.getChildAt(position).performClick();
        idle();
        return fm.findFragmentById(R.id.framelayout_main).getView();
    }

    private static String stored(int id) {
        // The test relies on Ids following setUp's insert order: 1 is the open Olma line, 2 the
        // Banan line and 3 the saved Olma line.
        Cursor c = TestSupport.db().getData("SELECT soni, summa_sum FROM zakaz WHERE Id = " + id);
        c.moveToFirst();
        return c.getString(0) + "|" + c.getString(1);
    }

    @Test
    public void basketListsUnsavedLinesWithTotalsAndATapEditsThatLine() {
        RecyclerView basket = openBasket();
        // The tall screen set in @Config lets the RecyclerView lay out every row as a child. Only
        // the two open lines are listed; the saved line is left out.
        assertEquals(2, basket.getChildCount());
        assertEquals("Olma", text(basket.getChildAt(0), R.id.txt_ko_nomi));
        assertEquals("50 000.00 сум,  0  $", text(basket.getChildAt(0), R.id.txt_ko_tovar_summ));
        assertEquals("Banan", text(basket.getChildAt(1), R.id.txt_ko_nomi));
        // The totals cover open lines only: 50000.00 + 0 in sum and 0 + 5.40 in currency. The
        // saved line's 125000.00 is not included.
        assertEquals("50000.00", user().getString("jamsum", ""));
        assertEquals("5.40", user().getString("jamsum_val", ""));

        View card = openLine(basket, 0);
        assertEquals("Olma", text(card, R.id.txt_nomi));
        // The stored quantity "2.0" is shown on the card as "2".
        assertEquals("2", text(card, R.id.edt_soni));
        card.findViewById(R.id.btn_plus).performClick();
        card.findViewById(R.id.btn_saqlash).performClick();
        idle();

        // One press of plus turns 2 into 3, and the line is repriced at 25000 each: 3 × 25000 =
        // 75000.00, which also becomes the new jamsum.
        assertEquals("3.0|75000.00", stored(1));
        assertEquals("75000.00", user().getString("jamsum", ""));
        assertEquals("the closed order's line of the same goods stays as it was", "5|125000.00", stored(3));
    }

    @Test
    public void editingACurrencyLineOffersTheGoodsOwnPrices() {
        View card = openLine(openBasket(), 1);
        assertEquals("3", text(card, R.id.edt_soni));
        // The card first shows the line's own price, 1.8.
        assertEquals("1.8", text(card, R.id.edt_narx));

        card.findViewById(R.id.radio_per).performClick();
        // radio_per shows the goods' optom_val 1.9 and radio_naqt its chakana_val 2. Both come
        // from the tovar row rather than from the line.
        assertEquals("1.9", text(card, R.id.edt_narx));
        card.findViewById(R.id.radio_naqt).performClick();
        assertEquals("2", text(card, R.id.edt_narx));
    }
}
