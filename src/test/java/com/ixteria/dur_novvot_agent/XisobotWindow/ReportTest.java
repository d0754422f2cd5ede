/*
 * Robolectric tests for the reports reached from the main menu: chooseReport opens the kinds
 * dialog, picks a kind and opens that kind's dialog, and pressing next stores the request in the
 * "byrtm" preferences and sends it. The sales register test follows the exchange with a local
 * MockWebServer: the request goes to in_savl.php, whose reply is a request id, then gt_jvb.php is
 * asked with that id and its HTML is loaded into the WebView. setUp seeds an agent, a product,
 * region 2 and shop 31, then starts MainActivity; tearDown stops any server a test started.
 */
package com.ixteria.dur_novvot_agent.XisobotWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main menu's report button, the four report dialogs and XisobotFragment. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    MockWebServer server;
    MainActivity activity;
    /**
     * The dd.MM.yyyy format matches the start and end dates the report dialogs put into the
     * request.
     */
    String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO tovar (tovar_id, nomi) VALUES ('1', 'Choy')");
        TestSupport.db().queryData("INSERT INTO region (region_id, nomi) VALUES ('2', 'Chilonzor')");
        TestSupport.db().queryData("INSERT INTO dokon (region_id, dokon_id, nomi, qarzi_som, qarzi_val) VALUES ('2', '31', 'Bahor', '0', '0')");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // server stays null for a test that fails before starting one.
        if (server != null) server.shutdown();
    }

    @Test
    public void salesRegisterReportAsksTheServerAndShowsTheHtml() throws Exception {
        // The in_savl.php reply 12 is the request id; the gt_jvb.php body holds backslash-escaped
        // backticks and a newline.
        server = TestSupport.server(Map.of("in_savl.php", "12", "gt_jvb.php", "<table><td class=\\`a\\`>Hisobot</td>\n</table>"));
        Dialog report = chooseReport(R.id.savdo_rey);
        assertEquals(DialogXisobot_reyst.class, report.getClass());
        report.findViewById(R.id.btn_next).performClick();
        idle();

        WebView page = activity.findViewById(R.id.webview);
        TestSupport.settle(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The app turns each backslash-backtick into a double quote and the newline into a space
        // before loading the page.
        assertEquals("<table><td class=\"a\">Hisobot</td> </table>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        // user_id 7 is the agent from TestSupport.agent, sorov_turi 3 is the sales register, and
        // sorov_izox is start#end# with no shop.
        assertEquals("user_id=7&sorov_turi=3&sorov_izox=" + today + "#" + today + "#",
                URLDecoder.decode(server.takeRequest().getBody().readUtf8(), StandardCharsets.UTF_8));
        // The second request polls with the id 12 returned by the first.
        assertEquals("user_id=7&sorov_id=12", server.takeRequest().getBody().readUtf8());
    }

    /** A failed poll ends with the error note, not a blank report. */
    @Test
    public void failedPollShowsNoReport() throws Exception {
        // gt_jvb.php has no reply, so the dispatcher answers the poll with 404.
        server = TestSupport.server(Map.of("in_savl.php", "12"));
        chooseReport(R.id.savdo_rey).findViewById(R.id.btn_next).performClick();
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.settle(() -> !loading.isShowing());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
    }

    /**
     * Profit, reconciliation (both need a shop), stock and sales register each store their own
     * request for XisobotFragment, also when today is picked again as the start a moment later.
     */
    @Test
    public void eachReportKindStoresItsRequest() throws Exception {
        server = TestSupport.server(Map.of("in_savl.php", "no"));
        // Each row holds the button id, the dialog class, whether a shop must be chosen, the
        // expected turi and the expected savol; "31" in savol is Bahor's shop id.
        Object[][] kinds = {
                {R.id.foyda, DialogXisobotFoyda.class, true, "4", today + "#" + today + "#31##2#2"},
                {R.id.akt_sverka, DialogXisobot.class, true, "2", today + "#" + today + "#31"},
                {R.id.ostatka, DialogXisobotOstatka.class, false, "4", today + "#" + today + "#"},
                {R.id.savdo_rey, DialogXisobot_reyst.class, false, "3", today + "#" + today + "#"},
        };
        SharedPreferences request = activity.getSharedPreferences("byrtm", Context.MODE_PRIVATE);
        for (Object[] kind : kinds) {
            Dialog report = chooseReport((int) kind[0]);
            assertEquals(kind[1], report.getClass());
            if ((boolean) kind[2]) {
                report.findViewById(R.id.btn_dokon).performClick();
                TestSupport.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0);
            }
            // The pause lets the clock move, so picking today in the date dialog gives a later
            // time than the dialog's default, yet the same date in savol.
            Thread.sleep(5);
            report.findViewById(R.id.txt_calendar1).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            report.findViewById(R.id.btn_next).performClick();
            // The request is stored on the click itself, before the looper runs.
            assertEquals(kind[3] + " " + kind[4], request.getString("turi", "") + " " + request.getString("savol", ""));
            idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            TestSupport.settle(() -> !loading.isShowing());
            // Back returns to the main menu for the next kind.
            activity.onBackPressed();
            idle();
        }
    }

    /**
     * Clicks the report button, picks kind, confirms with btn_saqlash and returns the dialog that
     * confirmation opened.
     */
    private Dialog chooseReport(int kind) {
        activity.findViewById(R.id.btn_xisobot).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        kinds.findViewById(kind).performClick();
        kinds.findViewById(R.id.btn_saqlash).performClick();
        return ShadowDialog.getLatestDialog();
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
