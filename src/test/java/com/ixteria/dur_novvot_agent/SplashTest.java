/*
 * Starts Splash against a MockWebServer that answers the version check, and checks which activity
 * Splash opens next. A reply equal to the app's own version opens MainActivity after the tables
 * are created, and the reply "9.9" opens the update screen.
 */
package com.ixteria.dur_novvot_agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixteria.dur_novvot_agent.api.Yangilash_oyna;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    /**
     * Waits with peek so the intent stays queued, then takes it with getNextStartedActivity.
     */
    private Intent startSplash(String reply) throws Exception {
        server = TestSupport.server(Map.of("getAppNewVersionAgent.php", reply));
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        TestSupport.settle(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void startCreatesTablesAsksVersionAndOpensMainActivity() throws Exception {
        Intent next = startSplash(AppConstants.app_version);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/app/getAppNewVersionAgent.php", server.takeRequest().getPath());
        // The rasmi column on the products table shows Splash created its tables before moving on.
        assertTrue(Splash.databaseHelper.isFieldExist(Splash.tb_tovar, "rasmi"));
    }

    @Test
    public void anotherVersionOpensTheUpdateScreen() throws Exception {
        // "9.9" differs from the app's version, so the update screen is opened instead.
        assertEquals(Yangilash_oyna.class.getName(), startSplash("9.9").getComponent().getClassName());
    }
}
