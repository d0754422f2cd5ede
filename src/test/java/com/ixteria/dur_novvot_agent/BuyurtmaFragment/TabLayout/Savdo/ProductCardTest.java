/*
 * Opens the product card from the goods list of an unfinished order. It checks how quantity, price
 * type, block mode and currency change the shown price and total, what basket line a save writes,
 * and the stock refresh over the network. setUp seeds a rate of 12500, a goods row with block size
 * 1, a goods row with block size 12, and one open line for other goods so the order screen resumes
 * it. fm and card hold the screen between openCard and the click helpers, and a MockWebServer is
 * started only by the test that needs it.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.BuyurtmaFragment;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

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

/** The product card (InfoProduct) opened from the goods list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProductCardTest {
    /**
     * Created only in the stock refresh test. tearDown checks for null because the other tests
     * leave it unset.
     */
    MockWebServer server;
    FragmentManager fm;
    View card;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12500')");
        goods("t1", "Olma", "25000", "24000", "1");
        goods("t3", "Sut", "1234.5", "1200", "12");
        // This open line (saqlandi '0') is for other goods. It lets openCard reach the goods page
        // straight from the order button. After a save it is the first of the two lines the badge
        // counts.
        TestSupport.db().queryData("INSERT INTO zakaz (tovar_id, nomi, blokdagi_soni, soni, narxi, summa_sum, summa_val, saqlandi, narx_turi, blok_turi) VALUES ('t9', 'Non', '1', '1', '3000', '3000.00', '0', '0', '1', '2')");
        TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("tan_dokon_id", "12").putString("tan_region_id", "1").putString("tan_dokon_nomi", "Anvar savdo")
                .putString("savdo_turi", "0").putString("valyuta_turi", "0").commit();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    private static void goods(String id, String name, String som, String perSom, String block) {
        // Each goods row is in sum ('0') with zero currency prices. som fills the chakana price
        // and perSom the optom price.
        TestSupport.db().executeWith13Args("1", id, name, "0", som, "0", perSom, "0", block, "40", "10:00:00 01.02.2026", "0", id,
                "INSERT INTO tovar (gruppa_id, tovar_id, nomi, valyuta_turi, sotish_narxi_chakana_som, sotish_narxi_chakana_val, sotish_narxi_optom_som, sotish_narxi_optom_val, blokdagi_soni, qoldiq, time, can_narx, rasmi) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    /** Main menu, the order button (an unfinished order is open), then a tap on the named product. */
    private void openCard(String name) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        fm.findFragmentById(R.id.framelayout_main).getView().findViewById(R.id.btn_buyurtma).performClick();
        idle();
        RecyclerView list = fm.findFragmentByTag("f0").getView().findViewById(R.id.rec_savdo);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks every laid-out row whose name matches. Names are unique here, so one card
            // opens.
            if (text(list.getChildAt(i), R.id.txt_s_nomi).equals(name)) list.getChildAt(i).performClick();
        }
        idle();
        // The card replaces the order screen in the main container, so its view is read from there
        // rather than from a pager page.
        card = fm.findFragmentById(R.id.framelayout_main).getView();
    }

    private static void idle() {
        // idle() runs only the tasks due now and does not advance the clock, unlike the one-second
        // idleFor used in the other screen tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        card.findViewById(id).performClick();
        idle();
    }

    private static String line(String tovarId) {
        Cursor c = TestSupport.db().getData("SELECT dokon_id, dok_nomi, soni, narxi, summa_sum, summa_val, turi, saqlandi, narx_turi, blok_turi FROM zakaz WHERE tovar_id = '" + tovarId + "'");
        c.moveToFirst();
        StringBuilder row = new StringBuilder();
        // Columns are joined with '|'. A NULL column is appended by StringBuilder as the text
        // "null".
        for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
        return row.toString();
    }

    /** The body of the next request to path, passing over the product images the screen loads. */
    private String posted(String path) throws InterruptedException {
        // takeRequest blocks until the server has received a request. Any number of image
        // downloads can arrive before the wanted one, so they are skipped.
        RecordedRequest request = server.takeRequest();
        while (request.getPath().startsWith("/app/img/")) request = server.takeRequest();
        // Fails if the next non-image request goes to a different path, so requests must arrive in
        // the asserted order.
        assertEquals(path, request.getPath());
        return request.getBody().readUtf8();
    }

    @Test
    public void cardSetsQuantityAndPriceTypeThenSavesABasketLine() {
        openCard("Olma");
        assertEquals("Olma", text(card, R.id.txt_nomi));
        assertEquals("25000", text(card, R.id.edt_narx));
        // 1 × 25000, shown with space-grouped thousands and two decimals.
        assertEquals("25 000.00 сум", text(card, R.id.txt_summa));

        click(R.id.btn_plus);
        assertEquals("2.0", text(card, R.id.edt_soni));
        assertEquals("50 000.00 сум", text(card, R.id.txt_summa));
        click(R.id.radio_per);
        assertEquals("24000", text(card, R.id.edt_narx));
        // radio_per swaps in the optom price 24000: 2 × 24000 = 48 000.00.
        assertEquals("48 000.00 сум", text(card, R.id.txt_summa));

        click(R.id.btn_saqlash);
        // The saved line holds dokon_id 12 and dok_nomi from preferences, soni 2.0, narxi 24000,
        // summa_sum 48000.00, summa_val 0, turi 1, saqlandi 0, narx_turi 1 and blok_turi 2.
        assertEquals("12|Anvar savdo|2.0|24000|48000.00|0|1|0|1|2", line("t1"));
        assertTrue(fm.findFragmentById(R.id.framelayout_main) instanceof BuyurtmaFragment);
        // Two open lines now exist: the seeded 't9' line and the new one.
        assertEquals(2, BuyurtmaFragment.badgeDrawable.getNumber());
    }

    @Test
    public void aQuantityStartedWithADotCountsAsNoneUntilItIsANumber() {
        openCard("Olma");
        EditText quantity = card.findViewById(R.id.edt_soni);
        quantity.setText(".");
        // A lone "." counts as quantity zero rather than failing to parse.
        assertEquals("0.00 сум", text(card, R.id.txt_summa));
        quantity.append("5");
        // ".5" is half a unit: 0.5 × 25000 = 12 500.00.
        assertEquals("12 500.00 сум", text(card, R.id.txt_summa));
    }

    @Test
    public void blockModePricesTheBlockAndCurrencyConvertsIt() {
        openCard("Sut");
        // The card opens at one block of 12 units.
        assertEquals("12.0", text(card, R.id.edt_soni));
        assertEquals("14800.0", text(card, R.id.edt_narx));
        assertEquals("14 800.00 сум", text(card, R.id.txt_summa));

        // This button adds a whole block, taking 12 to 24, and the total doubles to 29 600.00.
        click(R.id.btn_plus_dona_kub);
        assertEquals("24.0", text(card, R.id.edt_soni));
        assertEquals("29 600.00 сум", text(card, R.id.txt_summa));
        click(R.id.radio_val);
        // In currency the block price reads 1.20 $, and 24 units, two blocks, total 2.40 $.
        assertEquals("1.20", text(card, R.id.edt_narx));
        assertEquals("2.40 $", text(card, R.id.txt_summa));

        click(R.id.radio_kub);
        // radio_kub shows the per-unit price: 1.20 / 12 = 0.10 $.
        assertEquals("0.10", text(card, R.id.edt_narx));
        assertEquals("0.10 $", text(card, R.id.txt_summa));
        click(R.id.radio_dona);
        assertEquals("1.20 $", text(card, R.id.txt_summa));

        click(R.id.btn_saqlash);
        // soni is stored as 12.0 after the mode switches, not the 24 set earlier. The block price
        // 1.20 fills narxi and summa_val with summa_sum 0, and narx_turi 2 and blok_turi 1 differ
        // from the plain save above.
        assertEquals("12|Anvar savdo|12.0|1.20|0|1.20|0|0|2|1", line("t3"));
    }

    @Test
    public void stockRefreshAsksTheServerAndStoresTheStock() throws Exception {
        // The server answers in_savl.php with an id, and gt_jvb.php with the stock written with a
        // grouping space and a decimal comma.
        server = TestSupport.server(Map.of("in_savl.php", "55", "gt_jvb.php", "1 234,5"));
        openCard("Olma");

        click(R.id.btn_update);
        // The reply comes over the network, so the test settles until the label shows the
        // normalised value: the space dropped, the comma turned into a point, and a space after
        // it.
        TestSupport.settle(() -> text(card, R.id.txt_qoldiq).equals("1234.5 "));
        assertEquals("1234.5 ", text(card, R.id.txt_qoldiq));
        assertEquals("user_id=7&sorov_turi=5&sorov_izox=t1", posted("/app/in_savl.php"));
        // The second request carries 55, the first reply, as sorov_id. The goods id t1 went in
        // sorov_izox of the first request.
        assertEquals("user_id=7&sorov_id=55", posted("/app/gt_jvb.php"));
        Cursor c = TestSupport.db().getData("SELECT qoldiq FROM tovar WHERE tovar_id = 't1'");
        c.moveToFirst();
        // The normalised value is also written to the tovar row, without the trailing space.
        assertEquals("1234.5", c.getString(0));
    }
}
