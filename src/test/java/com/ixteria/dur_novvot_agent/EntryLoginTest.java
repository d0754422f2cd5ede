/*
 * Checks which screen MainActivity opens, and the login on RegistrFragment. With no stored agent
 * the entry is RegistrFragment; with an agent and a pass_key in the "user" preferences it is
 * LockWindowExample; with an agent alone it is MainMenuFragment. A login posts phone and PIN as a
 * form to gt_agent.php on a MockWebServer, stores the reply with the typed phone and PIN in the
 * agent table, and opens the menu. Refused replies, bad input or no network keep RegistrFragment.
 * TestSupport.settle waits for replies that arrive on their own schedule.
 */
package com.ixteria.dur_novvot_agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;
import com.ixteria.dur_novvot_agent.RegistrWindow.RegistrFragment;
import com.ixteria.dur_novvot_agent.api.ApiClient;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Which screen MainActivity opens, and the login on RegistrFragment. */
@RunWith(RobolectricTestRunner.class)
public class EntryLoginTest {
    /**
     * Set only by tests that talk to the server; tearDown shuts it down only when set.
     */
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


    /**
     * The "user" preferences file holds pass_key, whose presence puts the lock in front of the
     * main menu.
     */
    private static SharedPreferences user() {
        return TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Old errors are cleared before the click, so getError afterwards reflects only this attempt.
     */
    private static void login(MainActivity activity, String phone, String pin) {
        EditText login = activity.findViewById(R.id.edt_login);
        EditText parol = activity.findViewById(R.id.edt_parol);
        login.setText(phone);
        parol.setText(pin);
        login.setError(null);
        parol.setError(null);
        activity.findViewById(R.id.btn_kirish).performClick();
    }

    /**
     * Depth-first search of the view tree for a TextView showing exactly this text. The
     * no-internet message is found this way because it shows among the window's views.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void entryOpensRegistrationThenTheLockThenTheMainMenu() {
        // With no agent stored, launching opens the registration screen.
        assertTrue(TestSupport.screen(TestSupport.launch()) instanceof RegistrFragment);

        // Once an agent is stored and a pass_key exists, the lock comes before the menu.
        TestSupport.agent("1", "0", "1", "1", "1");
        user().edit().putString("pass_key", "1234").commit();
        Fragment lock = TestSupport.screen(TestSupport.launch());
        assertTrue(lock instanceof LockWindowExample);
        assertEquals("1", ((LockWindowExample) lock).key);

        // With the agent still stored, removing pass_key sends the launch straight to the main
        // menu.
        user().edit().remove("pass_key").commit();
        assertTrue(TestSupport.screen(TestSupport.launch()) instanceof MainMenuFragment);
    }

    @Test
    public void loginPostsPhoneAndPinStoresTheAgentAndOpensTheMainMenu() throws Exception {
        // The reply's fields map to agent columns; region_idlar, for example, ends up in regionlar
        // as "1,2".
        server = TestSupport.server(Map.of("gt_agent.php", "{\"agent_id\":\"7\",\"fio\":\"Aziz Karimov\",\"boshagan\":\"0\","
                + "\"region_idlar\":\"1,2\",\"kontr_idlar\":\"3\",\"gruppa_idlar\":\"4\",\"can_zakaz\":\"1\",\"can_tolov\":\"1\","
                + "\"can_otchot\":\"0\",\"can_narx\":\"1\",\"turi\":\"1\"}"));
        MainActivity activity = TestSupport.launch();
        login(activity, "+998901234567", "1234");
        TestSupport.settle(() -> TestSupport.screen(activity) instanceof MainMenuFragment);

        assertTrue(TestSupport.screen(activity) instanceof MainMenuFragment);
        // The form body is tel then parol, with "+" encoded as %2B.
        assertEquals("tel=%2B998901234567&parol=1234", server.takeRequest().getBody().readUtf8());
        try (Cursor agent = db.getData("SELECT agent_id, fio, telefon, parol, regionlar, can_otchot, turi FROM agent")) {
            assertEquals(1, agent.getCount());
            agent.moveToFirst();
            // Phone and PIN come from the typed fields, not the reply; agent_id, fio, the regions,
            // can_otchot and turi come from the reply.
            assertEquals("7|Aziz Karimov|+998901234567|1234|1,2|0|1", agent.getString(0) + "|" + agent.getString(1) + "|"
                    + agent.getString(2) + "|" + agent.getString(3) + "|" + agent.getString(4) + "|" + agent.getString(5) + "|" + agent.getString(6));
        }
    }

    @Test
    public void refusedLoginShowsTheErrorAndStoresNothing() throws Exception {
        // A body of "null" counts as a refusal: the fail toast shows, the screen stays, and no
        // agent row is written.
        server = TestSupport.server(Map.of("gt_agent.php", "null"));
        MainActivity activity = TestSupport.launch();
        login(activity, "+998901234567", "0000");
        TestSupport.settle(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.screen(activity) instanceof RegistrFragment);
        try (Cursor agent = db.getData("SELECT * FROM agent")) {
            assertEquals(0, agent.getCount());
        }
    }

    @Test
    public void loginRefusesEmptyOrShortPhoneEmptyPinAndNoNetworkWithoutSending() throws Exception {
        server = TestSupport.server(Map.of());
        MainActivity activity = TestSupport.launch();
        EditText phone = activity.findViewById(R.id.edt_login);
        EditText pin = activity.findViewById(R.id.edt_parol);

        // An empty phone, a phone too short ("+99890123"), and an empty PIN each set an error on
        // their field.
        login(activity, "", "1234");
        assertNotNull(phone.getError());
        login(activity, "+99890123", "1234");
        assertEquals(activity.getString(R.string.question_telefon_raqam_no_enough), phone.getError().toString());
        login(activity, "+998901234567", "");
        assertEquals(activity.getString(R.string.question_parol_empty), pin.getError().toString());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the fourth attempt shows the no-internet text; across all four
        // attempts nothing reaches the server.
        shadowOf(network).setActiveNetworkInfo(null);
        login(activity, "+998901234567", "1234");
        TestSupport.settle(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.no_internet)));
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.no_internet)));

        assertEquals(0, server.getRequestCount());
    }

    /** A login answered after the screen turned, or after the user left it, is still stored, and nothing crashes. */
    @Test
    public void loginAnsweredAfterTheScreenTurnedOrWasLeftIsStored() throws Exception {
        server = TestSupport.server(Map.of());
        // A QueueDispatcher replaces the per-path replies, so the two queued answers come in
        // order. Each is held back by one second, giving time to recreate or stop the activity
        // while a request is pending.
        server.setDispatcher(new QueueDispatcher());
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().setBody("{\"agent_id\":\"7\",\"boshagan\":\"0\",\"turi\":\"1\"}").setHeadersDelay(1, TimeUnit.SECONDS));
        }
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        login(turned.get(), "+998901234567", "1234");
        // The activity is recreated while the first login is in flight; the reply must still be
        // stored.
        turned.recreate();
        TestSupport.settle(() -> MainActivity.getAgentid(turned.get()).equals("7"));
        assertEquals("7", MainActivity.getAgentid(turned.get()));

        // The agent row is cleared so that only the second login can make agent_id "7" appear
        // again.
        db.queryData("DELETE FROM agent");
        login(turned.get(), "+998901234567", "1234");
        // Stopped while the second reply is pending; on return the stored agent must lead to the
        // main menu.
        turned.pause().stop();
        TestSupport.settle(() -> MainActivity.getAgentid(turned.get()).equals("7"));
        turned.start().resume();
        assertTrue(TestSupport.screen(turned.get()) instanceof MainMenuFragment);
    }
}
