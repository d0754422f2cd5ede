/*
 * Covers Splash's version-check replies, the update screen's download and the schema
 * Splash.createTables builds. The reply test restarts from a reset state and a fresh server for
 * each reply and expects MainActivity every time. The download test serves bytes that are not a
 * signed APK and expects an error toast, no saved file and no install view. The two schema tests
 * check each table's columns, including columns added to tables that already exist without them
 * and the rows those tables hold.
 */
package com.ixteria.dur_novvot_agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.ixteria.dur_novvot_agent.api.Yangilash_oyna;

import java.io.File;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The update check's replies, the update download, and the local schema made by Splash.createTables. */
@RunWith(RobolectricTestRunner.class)
public class SplashUpdateTest {
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    @Test
    public void updateCheckWithoutANewVersionOpensMainActivity() throws Exception {
        // "no", "no_c" and an empty reply each lead to MainActivity.
        for (String reply : new String[]{"no", "no_c", ""}) {
            // Each reply gets its own reset and server, and the server is shut down at the end of
            // each pass.
            TestSupport.reset();
            server = TestSupport.server(Map.of("getAppNewVersionAgent.php", reply));
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            TestSupport.settle(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // The message names the reply, so a failure shows which one broke.
            assertEquals("reply \"" + reply + "\"", MainActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            server.shutdown();
        }
    }

    @Test
    public void updateDownloadsTheApkAndDropsOneNotSignedLikeThisApp() throws Exception {
        // The body is plain text, so the signature check on the download must fail.
        server = TestSupport.server(Map.of("app.apk", "these bytes are not a signed apk of this app"));
        Yangilash_oyna update = Robolectric.buildActivity(Yangilash_oyna.class).setup().get();
        update.findViewById(R.id.btn_saqlash).performClick();
        TestSupport.settle(() -> ShadowToast.getTextOfLatestToast() != null);

        // The APK is fetched from app_agent/app.apk under the server's app path.
        assertEquals("/app/app_agent/app.apk", server.takeRequest().getPath());
        assertEquals("Юклашда хатолик бўлди", ShadowToast.getTextOfLatestToast());
        // A download that fails the check must not be left in the Download folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/app.apk").exists());
        // No started activity may be a VIEW intent, so nothing is handed on for install.
        for (Intent started; (started = shadowOf(update).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }
    }

    @Test
    public void createTablesMakesEveryTableWithItsLaterColumns() {
        DatabaseHelper db = TestSupport.db();
        // Index 0 of each row is a table name; the rest are columns it must have.
        String[][] columns = {
                {Splash.tb_agent, "agent_id", "can_narx", "turi"},
                {Splash.tb_agentlar, "agent_id", "can_narx"},
                {Splash.tb_kurs, "kurs"},
                {Splash.tb_region, "region_id"},
                {Splash.tb_dokon, "dokon_id", "latitude", "longitude"},
                {Splash.tb_tolov, "dokon_id", "tur"},
                {Splash.tb_tovar, "tovar_id", "can_narx", "rasmi"},
                {Splash.tb_gruppa, "gruppa_id", "rasmi"},
                {Splash.tb_zakaz, "tovar_id", "summa_sum", "turi", "summa_val", "rasmi", "narx_turi", "blok_turi"},
                {Splash.tb_zakaz_jonatishga, "zakaz_txt"}};
        for (String[] table : columns) {
            // Starts at 1 so the table name itself is not checked as a column.
            for (int i = 1; i < table.length; i++) {
                assertTrue(table[0] + "." + table[i], db.isFieldExist(table[0], table[i]));
            }
        }
    }

    @Test
    public void createTablesAddsTheNewColumnsToAnOlderDatabaseAndKeepsItsRows() {
        // Opens the database directly, so the old-form tables below exist before createTables
        // runs.
        DatabaseHelper db = Splash.Mal_ulanish(TestSupport.context());
        // Older shop table without latitude and longitude.
        db.queryData("CREATE TABLE dokon (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, nomi VARCHAR, qarzi_som VARCHAR, qarzi_val VARCHAR, vaqti VARCHAR, max_sum VARCHAR DEFAULT 0, max_val VARCHAR DEFAULT 0)");
        db.queryData("CREATE TABLE agent (Id INTEGER PRIMARY KEY AUTOINCREMENT, agent_id VARCHAR, fio VARCHAR, boshagan VARCHAR, telefon VARCHAR, parol VARCHAR, regionlar VARCHAR, kontrlar VARCHAR, gruppalar VARCHAR,  zakaz_id VARCHAR DEFAULT 0, zakaz_letter VARCHAR DEFAULT 0, can_zakaz VARCHAR, can_tolov VARCHAR, can_otchot VARCHAR)");
        db.queryData("CREATE TABLE gruppa (Id INTEGER PRIMARY KEY AUTOINCREMENT, gruppa_id VARCHAR, gruppa_nomi VARCHAR, time VARCHAR, soni VARCHAR)");
        // A row that must survive the new columns being added.
        db.queryData("INSERT INTO dokon (dokon_id, nomi) VALUES ('31', 'Bahor')");

        Splash.createTables(TestSupport.context());

        assertTrue(db.isFieldExist(Splash.tb_agent, "turi"));
        assertTrue(db.isFieldExist(Splash.tb_agent, "can_narx"));
        assertTrue(db.isFieldExist(Splash.tb_gruppa, "rasmi"));
        try (Cursor shop = db.getData("SELECT nomi, latitude, longitude FROM dokon")) {
            assertTrue(shop.moveToFirst());
            // The added columns read "0" on the existing row, and its name is kept.
            assertEquals("Bahor 0 0", shop.getString(0) + " " + shop.getString(1) + " " + shop.getString(2));
        }
    }
}
