/*
 * Checks the goods list on the order screen: which goods are listed, how sum and currency prices
 * are derived through the rate of 12500, the per-unit price line for block goods, name search, and
 * the tap that opens the product card. setUp seeds four goods whose chakana and optom prices are
 * equal. No order lines exist, so opening the order screen first shows a dialog that the test
 * confirms.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The goods list of the order screen (Fragment_savdo, SavdoAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProductTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12500')");
        goods("t1", "Olma", "0", "25000", "0", "1", "40");
        goods("t2", "Banan", "1", "0", "2", "1", "7");
        goods("t3", "Sut", "0", "2500", "0", "12", "300");
        // This row, with valyuta_turi '3', is expected to be left out, so the list shows 3 of the
        // 4 goods.
        goods("t4", "Eski", "3", "100", "0", "1", "1");
    }

    private static void goods(String id, String name, String valyuta, String som, String val, String block, String stock) {
        // The same som and val values fill both the chakana and optom columns.
        TestSupport.db().executeWith13Args("1", id, name, valyuta, som, val, som, val, block, stock, "10:00:00 01.02.2026", "0", id,
                "INSERT INTO tovar (gruppa_id, tovar_id, nomi, valyuta_turi, sotish_narxi_chakana_som, sotish_narxi_chakana_val, sotish_narxi_optom_som, sotish_narxi_optom_val, blokdagi_soni, qoldiq, time, can_narx, rasmi) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void goodsListShowsPricesPerCurrencyAndBlockFiltersByNameAndOpensTheCard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_main).getView().findViewById(R.id.btn_buyurtma).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no open lines, the order button raises a dialog. Its save button must be pressed
        // before the goods page exists.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_saqlash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f0").getView();
        RecyclerView list = page.findViewById(R.id.rec_savdo);

        assertEquals(3, list.getChildCount());
        // Rows are expected in the order Banan, Olma, Sut.
        View banan = list.getChildAt(0), olma = list.getChildAt(1), sut = list.getChildAt(2);
        assertEquals("Banan", text(banan, R.id.txt_s_nomi));
        // Banan is priced in currency: 2 × 12500 = 25 000 in sum, shown with ".0".
        assertEquals("25 000.0 сўм", text(banan, R.id.txt_s_narx_som));
        assertEquals("2 $", text(banan, R.id.txt_s_narx_val));
        assertEquals("Olma", text(olma, R.id.txt_s_nomi));
        assertEquals("25 000 сўм", text(olma, R.id.txt_s_narx_som));
        // Olma is priced in sum: 25000 / 12500 = 2.00 $.
        assertEquals("2.00 $", text(olma, R.id.txt_s_narx_val));
        assertEquals("Колдик: 40 дона", text(olma, R.id.txt_qoldiq));
        assertEquals(View.GONE, olma.findViewById(R.id.txt_sotib_olingan).getVisibility());
        // Sut has block size 12: 2500 × 12 = 30 000. Olma, with block size 1, hides this line.
        assertEquals("Дона нархи : 30 000 сўм", text(sut, R.id.txt_sotib_olingan));
        assertEquals(View.VISIBLE, sut.findViewById(R.id.txt_sotib_olingan).getVisibility());

        ((EditText) page.findViewById(R.id.edt_search_savdo)).setText("olm");
        // "olm" finds "Olma", so matching ignores case. The result is published asynchronously, so
        // the test settles on both the adapter count and the laid-out rows.
        TestSupport.settle(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Olma", text(list.getChildAt(0), R.id.txt_s_nomi));
        SavdoAdapter adapter = (SavdoAdapter) list.getAdapter();
        ((SavdoAdapter.CustomFilter) adapter.getFilter()).performFiltering("a");
        // performFiltering is called directly on the test thread and its results are never
        // published, so the adapter count must stay at 1.
        assertEquals("a search still filtering off the main thread keeps the count of the rows shown", 1, adapter.getItemCount());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment card = activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        // The card replaces the order screen in the main container.
        assertTrue(card instanceof InfoProduct);
        assertEquals("Olma", text(card.getView(), R.id.txt_nomi));
    }
}
