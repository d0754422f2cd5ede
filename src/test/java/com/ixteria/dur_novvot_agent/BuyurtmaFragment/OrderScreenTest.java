/*
 * Drives the app from the main menu into the order screen and checks, in one pass, the shop name
 * header, the two tabs, the basket badge, the pay dialog reached from the basket tab, and the
 * search button that swaps in the full goods list. setUp seeds one exchange rate, one goods row,
 * two unsaved order lines and the chosen shop name. Each UI step idles the main looper so that
 * posted fragment work has run before the next assertion reads views.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina.Fragment_korzina;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo.Fragment_savdo;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.tolov.Dialog_tolov;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The order screen with its product and basket tabs, basket badge, search and pay buttons. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12500')");
        TestSupport.db().queryData("INSERT INTO tovar (gruppa_id, tovar_id, nomi, valyuta_turi, sotish_narxi_chakana_som, sotish_narxi_chakana_val, sotish_narxi_optom_som, sotish_narxi_optom_val, blokdagi_soni, qoldiq, time, rasmi) VALUES ('1', 't1', 'Olma', '0', '25000', '0', '24000', '0', '1', '40', '', 'o')");
        // The loop value goes into the soni column, so the two lines for the same goods have
        // quantities 1 and 2. Both have saqlandi '0', so both belong to the open order.
        for (String line : new String[]{"1", "2"}) {
            TestSupport.db().executeWith8Args("t1", "Olma", "1", line, "25000", "25000.00", "0", "0",
                    "INSERT INTO zakaz (tovar_id, nomi, blokdagi_soni, soni, narxi, summa_sum, summa_val, saqlandi, narx_turi, blok_turi) VALUES (?, ?, ?, ?, ?, ?, ?, ?, '1', '2')");
        }
        // commit() writes synchronously, so the shop name is stored before the activity is built
        // in the test.
        TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("tan_dokon_nomi", "Anvar savdo").commit();
    }

    private static void idle() {
        // idleFor advances the paused looper clock by one second, so it also runs work posted with
        // a delay of up to that length, not only tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void orderScreenHasProductAndBasketTabsBadgeSearchAndPay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The main menu fragment fills framelayout_main, and its order button swaps the order
        // screen into the same container.
        fm.findFragmentById(R.id.framelayout_main).getView().findViewById(R.id.btn_buyurtma).performClick();
        idle();
        View screen = fm.findFragmentById(R.id.framelayout_main).getView();

        assertEquals("Anvar savdo", ((TextView) screen.findViewById(R.id.txt_apteka_nomi)).getText().toString());
        TabLayout tabs = screen.findViewById(R.id.tab_B);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Сотиб олиш", tabs.getTabAt(0).getText().toString());
        assertEquals("Корзинка", tabs.getTabAt(1).getText().toString());
        assertTrue(BuyurtmaFragment.badgeDrawable.isVisible());
        // The badge shows 2, the number of open lines, not the summed quantity 1 + 2 = 3.
        assertEquals(2, BuyurtmaFragment.badgeDrawable.getNumber());
        // ViewPager2's fragment adapter tags its pages "f" plus the item id, so "f0" is the first
        // tab's page and "f1" the second.
        assertTrue(fm.findFragmentByTag("f0") instanceof Fragment_savdo);

        tabs.getTabAt(1).select();
        idle();
        // Selecting the tab must also move the pager, and page 1 is the basket.
        assertEquals(1, ((ViewPager2) screen.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(fm.findFragmentByTag("f1") instanceof Fragment_korzina);
        View pay = screen.findViewById(R.id.btn_savdo);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_tolov);
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.btn_search).performClick();
        idle();
        Fragment all = fm.findFragmentById(R.id.framelayout_main);
        // The search button replaces the whole order screen in the main container with a goods
        // page, not with a tab page.
        assertTrue(all instanceof Fragment_savdo);
        // The default "x" tells an absent key apart from the empty value the search leaves, so
        // this checks that the group filter was cleared.
        assertEquals("", activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("gruppa_id", "x"));
        assertEquals("Барча товарлар рўйхати", ((TextView) all.getView().findViewById(R.id.group_nomi)).getText().toString());
    }
}
