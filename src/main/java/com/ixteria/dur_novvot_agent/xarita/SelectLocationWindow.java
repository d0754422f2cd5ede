/*
 * Finds the device's location and saves it for a new shop. onCreate either starts getLocation or
 * asks for fine location with request code 102, and onRequestPermissionsResult starts it once that
 * permission is held. getLocation shows the newest last-known fix at once and then listens on
 * every enabled provider; each fix, from whichever provider, replaces location through
 * showLocation. The save button writes only a fix that exists, and onDestroy stops the updates.
 */
package com.ixteria.dur_novvot_agent.xarita;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Takes the device's current location and, on save, stores it as "latitude" and "longitude" in
 * the "user" preferences for the shop being added.
 */
public class SelectLocationWindow extends AppCompatActivity {
    TextView txt_location;
    Button btn_saqlash, btn_chiqish;
    LocationManager locationManager;
    Location location;
    /**
     * Fine location only; the same array is used both to check and to request, so they cannot
     * drift apart.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Each update overwrites location whatever its accuracy or age, so the last fix to arrive,
     * from any provider, is the one saved.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            showLocation(newLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        txt_location = findViewById(R.id.txt_location);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_chiqish = findViewById(R.id.btn_chiqish);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        btn_chiqish.setOnClickListener(v -> finish());
        // Latitude and longitude are saved as String.valueOf of the double, e.g. "41.311" and
        // "69.24", always with a dot.
        btn_saqlash.setOnClickListener(v -> {
            if (location == null) {
                Toast.makeText(this, "Жойлашув аниқланмади!", Toast.LENGTH_SHORT).show();
                return;
            }
            SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("latitude", String.valueOf(location.getLatitude()));
            editor.putString("longitude", String.valueOf(location.getLongitude()));
            editor.apply();
            finish();
        });

        // Request code 102. Without the permission the text keeps saying no location was found.
        if (EasyPermissions.hasPermissions(this, locationPermissions)) {
            getLocation();
        } else {
            EasyPermissions.requestPermissions(this, "Рухсат беринг", 102, locationPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check reads the permission as it now stands rather than grantResults, so a refusal
        // leaves the not-found text in place.
        if (requestCode == 102 && EasyPermissions.hasPermissions(this, locationPermissions)) {
            getLocation();
        }
    }

    /**
     * Shows the newest last-known fix of the enabled providers at once, then listens to them for
     * a fresh one.
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        // Clears any earlier fix first, so the comparison below picks only among this call's
        // last-known fixes.
        showLocation(null);
        try {
            // getProviders(true) lists enabled providers only; with none enabled, the text stays
            // at the not-found message and no listener is registered.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // The fix with the larger getTime wins: with GPS at 1000 ms and network at 2000
                // ms, the network fix is shown, whatever the order of the providers.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    showLocation(last);
                }
                // A minimum time of 0 and a minimum distance of 0 deliver every update the
                // provider makes, each one going through showLocation.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, this);
        }
    }

    private void showLocation(Location newLocation) {
        location = newLocation;
        if (location == null) {
            txt_location.setText("Жойлашув аниқланмади");
        } else {
            txt_location.setText(String.format("Кенглик: %s\nУзунлик: %s", location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing a listener that was never registered, as when permission was refused, does no
        // harm, so this runs unconditionally.
        locationManager.removeUpdates(locationListener);
    }
}
