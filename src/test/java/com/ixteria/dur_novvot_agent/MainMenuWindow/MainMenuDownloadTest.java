/*
 * Tests the main menu's data download, its hand-over to BlocFragment for a blocked agent, and
 * get_letter. A download calls six endpoints under /app/ on a MockWebServer fed from SERVER_DATA,
 * and each table is replaced with that endpoint's rows. The refresh button and the no-goods prompt
 * both run it. A blocked agent gets BlocFragment instead of the prompt, and its button wipes the
 * preferences and the database file, then starts MainActivity and Splash. The second argument of
 * TestSupport.agent is "1" for a blocked agent.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ixteria.dur_novvot_agent.DatabaseHelper;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.TestSupport;
import com.ixteria.dur_novvot_agent.api.ApiClient;
import com.ixteria.dur_novvot_agent.dasturblok.BlocFragment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu's data download, its hand-over to BlocFragment for a blocked agent, and its order letters. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuDownloadTest {
    /**
     * One row per endpoint. Reply names differ from column names: sotish_narxi_per_som lands in
     * sotish_narxi_optom_som, kontr_id in dokon_id, kontr_nomi and region_nomi in nomi, and
     * xozirgi_kurs in kurs.
     */
    static final Map<String, String> SERVER_DATA = Map.of(
            "gt_tvr.php", "[{\"tovar_id\":\"11\",\"nomi\":\"Choy\",\"gruppa_id\":\"2\",\"sotish_narxi_per_som\":\"9000\",\"qoldiq\":\"40\"}]",
            "gt_kontr.php", "[{\"kontr_id\":\"31\",\"kontr_nomi\":\"Bahor\",\"region_id\":\"4\",\"latitude\":\"41.3\"}]",
            "get_kurs.php", "[{\"xozirgi_kurs\":\"12650\"}]",
            "gt_rgn.php", "[{\"region_id\":\"4\",\"region_nomi\":\"Chilonzor\"}]",
            "gt_gruppa.php", "[{\"gruppa_id\":\"2\",\"gruppa_nomi\":\"Ichimliklar\"}]",
            "get_agent.php", "[{\"agent_id\":\"8\",\"fio\":\"Olim Nazarov\"}]");

    MockWebServer server;
    DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = TestSupport.db();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }


    /** Every row of the query, columns joined by "|", rows by ";". */
    private String rows(String sql) {
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = db.getData(sql)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // The first column of each row is preceded by ";" unless nothing is written
                    // yet; later columns are preceded by "|". A null column is appended as the
                    // text "null".
                    text.append(i == 0 ? (text.length() == 0 ? "" : ";") : "|").append(cursor.getString(i));
                }
            }
        }
        return text.toString();
    }

    private void assertAllSixTablesReplaced() {
        // A single row here shows that the pre-inserted goods were removed rather than kept beside
        // the new ones.
        assertEquals("11|Choy|9000|40", rows("SELECT tovar_id, nomi, sotish_narxi_optom_som, qoldiq FROM tovar"));
        assertEquals("31|Bahor|4|41.3", rows("SELECT dokon_id, nomi, region_id, latitude FROM dokon"));
        assertEquals("12650", rows("SELECT kurs FROM kurs"));
        assertEquals("4|Chilonzor", rows("SELECT region_id, nomi FROM region"));
        assertEquals("2|Ichimliklar", rows("SELECT gruppa_id, gruppa_nomi FROM gruppa"));
        assertEquals("8|Olim Nazarov", rows("SELECT agent_id, fio FROM agentlar"));
    }

    private boolean allSixArrived() {
        // Six requests can be counted before their rows are written, so every table must also be
        // non-empty before the checks run.
        return server.getRequestCount() == 6 && !rows("SELECT nomi FROM tovar WHERE tovar_id = '11'").isEmpty()
                && !rows("SELECT * FROM dokon").isEmpty() && !rows("SELECT * FROM kurs").isEmpty()
                && !rows("SELECT * FROM region").isEmpty() && !rows("SELECT * FROM gruppa").isEmpty()
                && !rows("SELECT * FROM agentlar").isEmpty();
    }

    @Test
    public void refreshButtonReplacesGoodsShopsRateRegionsGroupsAndAgents() throws Exception {
        TestSupport.agent("1", "0", "1", "1", "1");
        // These older rows prove replacement: goods "99" must vanish, and the rate 11000 must
        // become 12650.
        db.queryData("INSERT INTO tovar (tovar_id, nomi) VALUES ('99', 'Eski tovar')");
        db.queryData("INSERT INTO kurs (kurs) VALUES ('11000')");
        server = TestSupport.server(SERVER_DATA);
        MainActivity activity = TestSupport.launch();

        activity.findViewById(R.id.btn_yangilash).performClick();
        TestSupport.settle(this::allSixArrived);

        Set<String> paths = new HashSet<>();
        // The six requests can arrive in any order, so they are compared as a set.
        for (int i = 0; i < 6; i++) paths.add(server.takeRequest().getPath());
        assertEquals(Set.of("/app/gt_tvr.php", "/app/gt_kontr.php", "/app/get_kurs.php", "/app/gt_rgn.php",
                "/app/gt_gruppa.php", "/app/get_agent.php"), paths);
        assertAllSixTablesReplaced();
    }

    @Test
    public void withNoGoodsStoredTheMainMenuOffersTheDownload() throws Exception {
        TestSupport.agent("1", "0", "1", "1", "1");
        server = TestSupport.server(SERVER_DATA);
        TestSupport.launch();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // With no goods stored, launching shows this prompt; its positive button starts the same
        // six downloads.
        assertEquals("Маълумотлар сервердан юкланмаган, юклашни хохлайсизми?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(this::allSixArrived);

        assertAllSixTablesReplaced();
    }

    @Test
    public void blockedAgentGetsTheBlockScreenWhoseButtonWipesTheDataAndRestarts() {
        TestSupport.agent("1", "1", "1", "1", "1");
        SharedPreferences user = TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        // savdo_turi is stored so the wipe can be seen to clear it along with the rest.
        user.edit().putString("savdo_turi", "1").commit();
        MainActivity activity = TestSupport.launch();
        assertTrue(TestSupport.screen(activity) instanceof BlocFragment);
        assertNull("no download prompt over the block screen", ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.btn_saqlash).performClick();

        assertTrue(user.getAll().isEmpty());
        assertFalse(activity.getDatabasePath(Splash.data_name).exists());
        Set<String> started = new HashSet<>();
        // Drains every started-activity intent so that both restarts are collected.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertEquals(Set.of(MainActivity.class.getName(), Splash.class.getName()), started);
    }

    /** Agent type "2" with goods stored would go straight to the order screen, but a block comes first. */
    @Test
    public void blockedTypeTwoAgentStaysOnTheBlockScreen() {
        TestSupport.agent("2", "1", "1", "1", "1");
        db.queryData("INSERT INTO tovar (tovar_id, nomi) VALUES ('1', 'Choy')");
        assertTrue(TestSupport.screen(TestSupport.launch()) instanceof BlocFragment);
    }

    @Test
    public void getLetterGivesEachDrawOfTheOrderNumberItsOwnSuffix() {
        // Draws 0 to 25 give single letters A to Z. Larger draws give longer strings padded with
        // W, for example 52 gives "WWAW" and 98 gives "WWWT".
        assertEquals("A", MainMenuFragment.get_letter(0));
        assertEquals("Z", MainMenuFragment.get_letter(25));
        assertEquals("AW", MainMenuFragment.get_letter(26));
        assertEquals("WA", MainMenuFragment.get_letter(27));
        assertEquals("WWAW", MainMenuFragment.get_letter(52));
        assertEquals("WWWT", MainMenuFragment.get_letter(98));
        Set<String> letters = new HashSet<>();
        // 99 distinct results show that draws 0 to 98 never share a suffix.
        for (int draw = 0; draw < 99; draw++) letters.add(MainMenuFragment.get_letter(draw));
        assertEquals(99, letters.size());
    }
}
