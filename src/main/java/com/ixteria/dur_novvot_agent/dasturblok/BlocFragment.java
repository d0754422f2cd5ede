/*
 * Shows a screen whose one button resets the app by erasing the "user" preferences and the
 * database named by Splash, dropping the shared helper, then relaunching MainActivity and Splash.
 */
package com.ixteria.dur_novvot_agent.dasturblok;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;

import java.util.Objects;

public class BlocFragment extends Fragment {
    Button btn_saqlash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.activity_dastur_blok, container, false);
        btn_saqlash = view.findViewById(R.id.btn_saqlash);
        // Wipe the stored user data and local database, then restart the app from the splash screen
        btn_saqlash.setOnClickListener(v->{
            // Throws if the fragment is no longer attached, because getActivity() then returns
            // null.
            Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply();
            getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply();
            getActivity().deleteDatabase(Splash.data_name);
            // Drops the static helper so nothing keeps using one opened on the deleted database.
            Splash.databaseHelper=null;
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes activities
            // above it.
            Intent intent = new Intent(getContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Started after MainActivity, so the splash screen opens on top of it.
            Intent intent1 = new Intent(getActivity(), Splash.class);
            startActivity(intent1);
            getActivity().onBackPressed();
        });
        return view;
    }
}
