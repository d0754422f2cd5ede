/*
 * Reads a shop's latitude and longitude, as strings, from the "showLocation" preferences, shows
 * them, and on the map button sends them as a geo URI to whichever app handles ACTION_VIEW.
 */
package com.ixteria.dur_novvot_agent.xarita;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;

/**
 * Shows the shop point stored in the "showLocation" preferences and opens it in the map app.
 */
public class ShowLocationWindow extends AppCompatActivity {
    TextView txt_location;
    Button btn_xarita, btn_chiqish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        txt_location = findViewById(R.id.txt_location);
        btn_xarita = findViewById(R.id.btn_xarita);
        btn_chiqish = findViewById(R.id.btn_chiqish);

        SharedPreferences sharedPreferences = getSharedPreferences("showLocation", Context.MODE_PRIVATE);
        // Missing keys give empty strings, which then go into both the text and the URI.
        String latitude = sharedPreferences.getString("latitude", "");
        String longitude = sharedPreferences.getString("longitude", "");
        txt_location.setText(String.format("Кенглик: %s\nУзунлик: %s", latitude, longitude));

        btn_chiqish.setOnClickListener(v -> finish());
        // Without a map app startActivity throws, and the error is logged.
        btn_xarita.setOnClickListener(v -> {
            try {
                // With 41.3 and 69.2 this gives "geo:41.3,69.2?q=41.3,69.2"; the q part asks the
                // map to put a marker on the point, not just to centre there.
                Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, this);
            }
        });
    }
}
