/*
 * Robolectric tests for shop locations in the order dialog. One test gives the GPS provider a last
 * known fix and adds a new shop whose location comes from SelectLocationWindow. It then closes an
 * order through Dialog_tolov to check that the coordinates saved in the "user" preferences end up
 * in the outgoing order text. The other picks the seeded shop Bahor, opens ShowLocationWindow with
 * its stored coordinates and checks the map intent it starts. Robolectric only records started
 * activities, so each test builds the next window itself from the recorded intent.
 */
package com.ixteria.dur_novvot_agent.xarita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.tolov.Dialog_tolov;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.MainMenuWindow.DialogBuyurtma;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** SelectLocationWindow for a new shop's location, and ShowLocationWindow for a stored one. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    MainActivity activity;
    /**
     * The "user" preferences, where the picked latitude and longitude are kept as strings.
     */
    SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.agent("1", "0", "1", "1", "1");
        TestSupport.db().queryData("INSERT INTO tovar (tovar_id, nomi) VALUES ('1', 'Choy')");
        TestSupport.db().queryData("INSERT INTO kurs (kurs) VALUES ('12000')");
        TestSupport.db().queryData("INSERT INTO dokon (region_id, dokon_id, nomi, qarzi_som, qarzi_val, latitude, longitude) "
                + "VALUES ('2', '31', 'Bahor', '0', '0', '41.2995', '69.2401')");
        user = TestSupport.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Non-zero values here show that opening a new order resets them.
        user.edit().putString("latitude", "40.1").putString("longitude", "70.1").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A new order starts with no location; the one picked for the new shop goes out with the closed order. */
    @Test
    public void newShopLocationIsStoredAndSentWithTheOrder() {
        Application app = (Application) TestSupport.context();
        // With fine location granted and an enabled GPS provider holding a fix,
        // SelectLocationWindow can show that fix without waiting for an update.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.3111);
        fix.setLongitude(69.2797);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Dialog order = openOrderDialog();
        // Opening the order dialog has set both values to "0".
        assertEquals("0|0", user.getString("latitude", "") + "|" + user.getString("longitude", ""));
        order.findViewById(R.id.btn_add_dokon).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        shop.findViewById(R.id.btn_add_location).performClick();
        // The add-location button starts SelectLocationWindow.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectLocationWindow.class.getName(), pick.getComponent().getClassName());

        SelectLocationWindow window = Robolectric.buildActivity(SelectLocationWindow.class, pick).setup().get();
        // The window shows the seeded fix, 41.3111 and 69.2797.
        assertEquals("Кенглик: 41.3111\nУзунлик: 69.2797", ((TextView) window.findViewById(R.id.txt_location)).getText().toString());
        window.findViewById(R.id.btn_saqlash).performClick();
        // Saving finishes the window and writes the fix into the "user" preferences.
        assertTrue(window.isFinishing());
        assertEquals("41.3111|69.2797", user.getString("latitude", "") + "|" + user.getString("longitude", ""));

        ((EditText) shop.findViewById(R.id.edt_nomi)).setText("Yangi dokon");
        ((EditText) shop.findViewById(R.id.edt_telefon)).setText("901112233");
        ((EditText) shop.findViewById(R.id.edt_manzili)).setText("Chilonzor 5");
        shop.findViewById(R.id.btn_saqlash).performClick();
        // One unsaved basket line, 12 × 5000 = 60000 сум, gives Dialog_tolov an order to close.
        TestSupport.db().queryData("INSERT INTO zakaz (tovar_id, soni, narxi, turi, summa_sum, summa_val, narx_turi, blok_turi, saqlandi) "
                + "VALUES ('1', '12', '5000', '0', '60000', '0', '1', '1', '0')");
        // Built directly with an empty callback; its save and the confirming alert leave the
        // order's text in zakaz_jonatishga.
        Dialog_tolov pay = new Dialog_tolov(activity, () -> { });
        pay.show();
        pay.findViewById(R.id.btn_saqlash).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Cursor sent = TestSupport.db().getData("SELECT zakaz_txt FROM zakaz_jonatishga");
        assertTrue(sent.moveToFirst());
        // After "~" come name, phone and address, an empty field, then latitude and longitude,
        // each followed by "^"; the message shows the whole text on failure.
        assertTrue(sent.getString(0), sent.getString(0).endsWith("~Yangi dokon^901112233^Chilonzor 5^^41.3111^69.2797^"));
    }

    @Test
    public void shopLocationIsShownAndOpensTheMap() {
        Dialog order = openOrderDialog();
        order.findViewById(R.id.combo_dokon).performClick();
        // Bahor is the only shop, so it is row 0.
        TestSupport.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0);
        order.findViewById(R.id.btn_show_location).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowLocationWindow.class.getName(), show.getComponent().getClassName());

        ShowLocationWindow window = Robolectric.buildActivity(ShowLocationWindow.class, show).setup().get();
        // The window shows Bahor's stored coordinates.
        assertEquals("Кенглик: 41.2995\nУзунлик: 69.2401", ((TextView) window.findViewById(R.id.txt_location)).getText().toString());
        window.findViewById(R.id.btn_xarita).performClick();
        Intent map = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI carries the coordinates both as the map centre and as the query.
        assertEquals("geo:41.2995,69.2401?q=41.2995,69.2401", map.getDataString());
    }

    /**
     * Clicks the order button and asserts that it opened DialogBuyurtma.
     */
    private Dialog openOrderDialog() {
        activity.findViewById(R.id.btn_buyurtma).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        assertTrue(order instanceof DialogBuyurtma);
        return order;
    }


    /**
     * Advances the main looper 100 ms, running every task due by then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
