/*
 * Exercises the main menu's send button against a MockWebServer: two saved orders and two payments
 * are seeded, the activity is started, the confirmation is accepted, and the test waits for the
 * result toast. The server is asked for an order number first, then receives the orders and then
 * the payments as form posts. form decodes those bodies, and count checks which local rows remain.
 * A successful upload empties the order and payment tables, a refusal keeps them, and an unsaved
 * basket line survives either way.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu's send button uploads saved orders and payments (MainMenuFragment.Jonatish_data). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO tovar (tovar_id, nomi) VALUES ('1', 'Choy')");
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12000')");
        // Each saved order puts a text row in zakaz_jonatishga and a basket line marked saqlandi 1
        // in zakaz, both under the same number.
        savedOrder("5_WWWU", "A");
        savedOrder("15_WWWU", "B");
        TestSupport.db().queryData("INSERT INTO tolov (region_id, dokon_id, summa_sum, summa_val, summa_plastik, vaqti, izox, tur) "
                + "VALUES ('1', '31', '250000', '', '0', '01.08.2026 10:00:00', 'naqd', '0')");
        TestSupport.db().queryData("INSERT INTO tolov (region_id, dokon_id, summa_sum, summa_val, summa_plastik, vaqti, izox, tur) "
                + "VALUES ('2', '32', '', '100.00', '0', '01.08.2026 11:00:00', 'dollar', '3')");
        // The stored shop id 31 is what the order upload sends as kontr_id.
        TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("tan_dokon_id", "31").commit();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    /** Also the text Jonatish_data builds: one "id^number ^text#" per order, one record per payment. */
    @Test
    public void sendButtonUploadsOrdersAndPaymentsAndClearsThem() throws Exception {
        MainActivity activity = send(Map.of("get_z_raqam.php", "57", "in_buy.php", "ok", "in_tlv.php", "ok"));

        assertEquals("Маълумотлар юкланди!", ShadowToast.getTextOfLatestToast());
        // The order number is fetched with a GET carrying the agent id 7 in the query string.
        assertEquals("/app/get_z_raqam.php?&agent_id=7", server.takeRequest().getPath());
        Map<String, String> order = form(server.takeRequest(), "/app/in_buy.php");
        String raqam = order.get("zakaz_raqam");
        assertTrue(raqam, raqam.matches("57_[A-Z]+"));
        assertEquals("7|31|57", order.get("agent_id") + "|" + order.get("kontr_id") + "|" + order.get("zakaz_int"));
        // Both orders are re-sent under the fetched id 57 and one new number, each as "57^number
        // ^text#"; the stored numbers 5_WWWU and 15_WWWU do not appear.
        assertEquals("57^" + raqam + " ^A#57^" + raqam + " ^B#", order.get("zakaz_txt"));
        // The send time is formatted as time then date, unlike the date-first times stored with
        // payments.
        assertTrue(order.get("vaqti").matches("\\d\\d:\\d\\d:\\d\\d \\d\\d\\.\\d\\d\\.\\d{4}"));
        Map<String, String> payments = form(server.takeRequest(), "/app/in_tlv.php");
        assertEquals("7|2", payments.get("agent_id") + "|" + payments.get("region_id"));
        // Each payment is agent^shop^amount^tur^time^rate^note~; the amount is summa_sum when it
        // is set and summa_val otherwise (250000, then 100.00), and the rate is the seeded 12000.
        assertEquals("7^31^250000^0^01.08.2026 10:00:00^12000^naqd~7^32^100.00^3^01.08.2026 11:00:00^12000^dollar~",
                payments.get("tolov_txt"));

        // After success all three tables are emptied and both menu counters read 0.
        assertEquals("0|0|0", count("zakaz") + "|" + count("zakaz_jonatishga") + "|" + count("tolov"));
        assertEquals("0", ((TextView) activity.findViewById(R.id.tarix_buyurtma)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tarix_tolov)).getText().toString());
    }

    /** A "no" for the order number falls back to id 0; a "no" for the orders or the payments keeps every row. */
    @Test
    public void refusedUploadKeepsItsRows() throws Exception {
        send(Map.of("get_z_raqam.php", "no", "in_buy.php", "no", "in_tlv.php", "no"));

        // Skips the order-number request.
        server.takeRequest();
        // With no usable number from the server, zakaz_int is sent as 0.
        assertEquals("0", form(server.takeRequest(), "/app/in_buy.php").get("zakaz_int"));
        form(server.takeRequest(), "/app/in_tlv.php");
        // Both refusals leave the two rows of each table in place.
        assertEquals("2|2|2", count("zakaz") + "|" + count("zakaz_jonatishga") + "|" + count("tolov"));
    }

    /** Only saved orders are sent, so the lines of the order still being taken stay. */
    @Test
    public void uploadLeavesTheUnfinishedOrderInTheBasket() throws Exception {
        TestSupport.db().queryData("INSERT INTO zakaz (tovar_id, nomi, soni, saqlandi) VALUES ('1', 'Choy', '3', '0')");
        send(Map.of("get_z_raqam.php", "57", "in_buy.php", "ok", "in_tlv.php", "ok"));

        // Only lines marked saqlandi 1 are removed by a successful upload.
        assertEquals(0, count("zakaz WHERE saqlandi = 1"));
        assertEquals(1, count("zakaz WHERE saqlandi = 0"));
    }

    private MainActivity send(Map<String, String> replies) throws Exception {
        // The server must exist before the activity starts so the requests go to it.
        server = TestSupport.server(replies);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_jonatish).performClick();
        // The send button asks first; nothing is uploaded until the positive button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Маълумотларингизни серверга юклашни хохлайсизми?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The upload runs in the background and ends with a toast, so the test waits for one.
        TestSupport.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    private static void savedOrder(String raqam, String text) {
        TestSupport.db().executeWith2Args(raqam, text, "INSERT INTO zakaz_jonatishga (zakaz_id, zakaz_raqam, zakaz_txt) VALUES ('3', ?, ?)");
        TestSupport.db().executeWith1Arg(raqam, "INSERT INTO zakaz (tovar_id, nomi, soni, saqlandi, zakaz_raqam) VALUES ('1', 'Choy', '5', '1', ?)");
    }

    /**
     * Checks the request path, then splits the body at "&" and each pair at its first "=",
     * URL-decoding only the values.
     */
    private static Map<String, String> form(RecordedRequest request, String path) {
        assertEquals(path, request.getPath());
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    /**
     * The argument is appended after FROM, so it may carry a WHERE clause.
     */
    private static int count(String tableAndWhere) {
        return TestSupport.db().getData("SELECT * FROM " + tableAndWhere).getCount();
    }
}
