package com.ixteria.dur_novvot_agent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ixteria.dur_novvot_agent.api.ApiClient;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Shared set-up for the Robolectric tests: fresh statics, a local server, and waiting for the app's background work. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the app's static database helper and Retrofit client, so each test gets its own database and server. */
    public static void reset() throws Exception {
        Splash.databaseHelper = null;
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
    }

    /** A fresh database with the app's schema. */
    public static DatabaseHelper db() {
        Splash.createTables(context());
        return Splash.Mal_ulanish(context());
    }

    /** Starts a server on 127.0.0.1 that answers each request by the end of its path, and points the app at it. */
    public static MockWebServer server(Map<String, String> replies) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                int query = path.indexOf('?');
                String name = path.substring(path.lastIndexOf('/') + 1, query < 0 ? path.length() : query);
                String body = replies.get(name);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("server.url", server.url("/app/").toString());
        // On a phone Retrofit hands its callbacks to the main thread; under Robolectric it does not
        // know the platform, so the app's own client is given the main looper here.
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, ApiClient.getApiclient().newBuilder().callbackExecutor(new Handler(Looper.getMainLooper())::post).build());
        return server;
    }

    /** Runs the main looper while background tasks finish, until done holds or about ten seconds pass. */
    public static void settle(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity as the launcher's next screen does. */
    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The fragment MainActivity shows. */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
    }

    /** Lays the list out and sends a finger down and up on one row, as RecyclerItemClickListener expects. */
    public static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores one agent row the way login does. */
    public static void agent(String turi, String boshagan, String canZakaz, String canTolov, String canOtchot) {
        db().executeWith15Args("7", "Aziz Karimov", boshagan, "901234567", "1234", "1", "1", "1",
                canZakaz, canTolov, canOtchot, "0", turi, "5", "A",
                "INSERT INTO " + Splash.tb_agent + " (agent_id, fio, boshagan, telefon, parol, regionlar, kontrlar, gruppalar, can_zakaz, can_tolov, can_otchot, can_narx, turi, zakaz_id, zakaz_letter) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }
}
