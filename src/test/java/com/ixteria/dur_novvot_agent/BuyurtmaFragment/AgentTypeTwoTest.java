/*
 * Robolectric tests of the type-"2" agent's path through MainActivity. Each test resets
 * TestSupport, takes its database, registers the agent, serves stub replies by file name from a
 * MockWebServer, and builds the activity. The first test stores goods, a rate and one basket line,
 * then pays through the dialogs and checks the in_buy.php body and that the order tables are
 * emptied. The second test stores nothing and checks that exactly the goods, rate and group files
 * are fetched and stored.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.DatabaseHelper;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;
import com.ixteria.dur_novvot_agent.api.ApiClient;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** An agent of type "2" sells as its own shop: the main menu goes straight to the order screen, and a closed order is uploaded at once. */
@RunWith(RobolectricTestRunner.class)
public class AgentTypeTwoTest {
    MockWebServer server;
    DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = TestSupport.db();
        TestSupport.agent("2", "0", "1", "1", "1");
    }

    @After
    public void tearDown() throws Exception {
        // server stays null when a test fails before creating it, so the guard keeps tearDown from
        // failing as well.
        if (server != null) server.shutdown();
    }


    private static SharedPreferences user() {
        return TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * try-with-resources closes the cursor; the result is the table's full row count.
     */
    private int count(String table) {
        try (Cursor cursor = db.getData("SELECT * FROM " + table)) {
            return cursor.getCount();
        }
    }

    @Test
    public void withGoodsStoredTheOrderScreenOpensAsTheAgentsShopAndAClosedOrderIsUploaded() throws Exception {
        // Choy has can_narx 0 and Shakar 1, and Shakar's id "111" contains Choy's "11", so any
        // match on the id by text would pick up the wrong row.
        db.queryData("INSERT INTO tovar (tovar_id, nomi, valyuta_turi, sotish_narxi_chakana_som, sotish_narxi_chakana_val, sotish_narxi_optom_som, sotish_narxi_optom_val, blokdagi_soni, qoldiq, can_narx) VALUES ('11', 'Choy', '0', '9500', '0', '9000', '0', '12', '40', '0'), ('111', 'Shakar', '0', '30000', '0', '28000', '0', '1', '5', '1')");
        db.queryData("INSERT INTO kurs (kurs) VALUES ('12650')");
        // One unsaved line: 2 × 9000 = 18000, with turi 0; it reappears in the upload as
        // "~11^2^9000^0^18000^".
        db.queryData("INSERT INTO zakaz (tovar_id, nomi, soni, narxi, turi, summa_sum, saqlandi) VALUES ('11', 'Choy', '2', '9000', '0', '18000', '0')");
        // Only in_buy.php gets a reply ("ok"), since the goods, rate and basket are already
        // stored.
        server = TestSupport.server(Map.of("in_buy.php", "ok"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // For this agent the main menu opens the order screen directly, with the shop already set
        // in "user" as id "7".
        assertTrue(TestSupport.screen(activity) instanceof BuyurtmaFragment);
        assertEquals("7", user().getString("tan_dokon_id", ""));
        assertEquals("Aziz Karimov", user().getString("tan_dokon_nomi", ""));
        // Choy's price shows by its own can_narx, not by that of Shakar, whose id contains Choy's
        TestSupport.settle(() -> true);
        // "f0" is the tag FragmentStateAdapter gives page 0, the product list.
        RecyclerView goods = activity.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.rec_savdo);
        assertEquals(View.VISIBLE, goods.getChildAt(0).findViewById(R.id.txt_s_narx_som).getVisibility());

        // The pay button opens the payment dialog; saving there raises a confirmation whose
        // positive button closes the order.
        activity.findViewById(R.id.btn_savdo).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        payment.findViewById(R.id.btn_saqlash).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the basket rows are gone, which marks the end of the close.
        TestSupport.settle(() -> count("zakaz") == 0);

        // takeRequest returns null after one second without a request; the loop skips any other
        // calls until in_buy.php turns up, so null means it was never posted.
        RecordedRequest upload = server.takeRequest(1, TimeUnit.SECONDS);
        while (upload != null && !upload.getPath().equals("/app/in_buy.php")) upload = server.takeRequest(1, TimeUnit.SECONDS);
        assertNotNull("in_buy.php was not posted", upload);
        String body = URLDecoder.decode(upload.getBody().readUtf8(), "UTF-8");
        // The body is URL-decoded before the checks, and it names agent 0 and the shop id 7 stored
        // in tan_dokon_id.
        assertTrue(body, body.startsWith("agent_id=0&kontr_id=7&"));
        assertTrue(body, body.contains("~11^2^9000^0^18000^"));
        // Both tables are empty afterwards, so a successful upload leaves nothing waiting to be
        // sent later.
        assertEquals(0, count("zakaz"));
        assertEquals(0, count("zakaz_jonatishga"));
    }

    @Test
    public void withNoGoodsStoredItFetchesGoodsRateAndGroupsFirst() throws Exception {
        // Each reply holds one row, so the checks below expect exactly one goods row and one group
        // row, and the rate "12650".
        server = TestSupport.server(Map.of(
                "gt_tvr.php", "[{\"tovar_id\":\"11\",\"nomi\":\"Choy\",\"valyuta_turi\":\"0\",\"sotish_narxi_chakana_som\":\"9500\",\"sotish_narxi_chakana_val\":\"0\","
                        + "\"sotish_narxi_per_som\":\"9000\",\"sotish_narxi_per_val\":\"0\",\"blokdagi_soni\":\"12\",\"qoldiq\":\"40\",\"can_narx\":\"0\"}]",
                "get_kurs.php", "[{\"xozirgi_kurs\":\"12650\"}]",
                "gt_gruppa.php", "[{\"gruppa_id\":\"2\",\"gruppa_nomi\":\"Ichimliklar\"}]"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the screen has switched and all three tables have rows, since the fetches
        // finish in no fixed order.
        TestSupport.settle(() -> TestSupport.screen(activity) instanceof BuyurtmaFragment
                && count("tovar") > 0 && count("kurs") > 0 && count("gruppa") > 0);

        assertTrue(TestSupport.screen(activity) instanceof BuyurtmaFragment);
        assertEquals(1, count("tovar"));
        assertEquals("12650", MainActivity.getKurs(activity));
        assertEquals(1, count("gruppa"));
        assertEquals("7", user().getString("tan_dokon_id", ""));
        Set<String> asked = new HashSet<>();
        // Takes exactly as many requests as the server counted; gathering the .php paths in a set
        // ignores order and repeats, and the equality below means no other .php file was asked
        // for.
        for (int i = server.getRequestCount(); i > 0; i--) {
            String path = server.takeRequest().getPath();
            if (path.endsWith(".php")) asked.add(path);
        }
        assertEquals(Set.of("/app/gt_tvr.php", "/app/get_kurs.php", "/app/gt_gruppa.php"), asked);
    }
}
