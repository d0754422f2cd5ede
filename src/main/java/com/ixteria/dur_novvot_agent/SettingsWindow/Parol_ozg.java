/*
 * Lets the user set a four-digit passcode on an on-screen keypad and keeps it in the "user"
 * SharedPreferences under "pass_key". The four slots birinchi to tort fill left to right through
 * Toldirish and empty right to left through Ochirish, and each change is mirrored in the four text
 * views. A stored four-character code is loaded into the slots on open; OK saves only when all
 * four slots are filled, and the clear button saves an empty code.
 */
package com.ixteria.dur_novvot_agent.SettingsWindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.ixteria.dur_novvot_agent.R;

import java.util.Objects;

public class Parol_ozg extends Fragment implements View.OnClickListener {

    TextView edt_1 , edt_2 , edt_3 , edt_4;
    TextView btn_ochirish;
    ImageView btn_ortga;
    Button btn_ok;
    Button btn_1 , btn_2 , btn_3 , btn_4 , btn_5 , btn_6 , btn_7 , btn_8 , btn_9 , btn_0 , btn_x;
    /**
     * Each slot holds one digit or "" for empty; the filled slots always form a prefix, since
     * loading fills all four or none and Toldirish and Ochirish only touch the first empty or last
     * filled slot.
     */
    String birinchi = "" , ikkinchi = "", uchinchi = "", tort = "";

    final int ADMIN = 5162;

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parol_edit , container , false);

        btn_ortga = view.findViewById(R.id.btn_ortga);
        btn_ochirish = view.findViewById(R.id.btn_ochirish);
        // Stores an empty code instead of removing the key, then leaves the screen without
        // touching the slots.
        btn_ochirish.setOnClickListener(v -> {
            SharedPreferences sharedPreferences =
                    getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor =
                    sharedPreferences.edit();
            sharedPreferencesEditor.putString("pass_key", "");
            sharedPreferencesEditor.apply();
            // Closing goes through the host activity's onBackPressed here, for btn_ortga and after
            // a save.
            getActivity().onBackPressed();
        });

        btn_ok = view.findViewById(R.id.btn_ok);
        btn_1 = view.findViewById(R.id.btn_bir);
        btn_2 = view.findViewById(R.id.btn_ikki);
        btn_3 = view.findViewById(R.id.btn_uch);
        btn_4 = view.findViewById(R.id.btn_tort);
        btn_5 = view.findViewById(R.id.btn_besh);
        btn_6 = view.findViewById(R.id.btn_olti);
        btn_7 = view.findViewById(R.id.btn_yetti);
        btn_8 = view.findViewById(R.id.btn_sakkiz);
        btn_9 = view.findViewById(R.id.btn_toqqiz);
        btn_0 = view.findViewById(R.id.btn_nol);
        btn_x = view.findViewById(R.id.btn_x);

        btn_ortga.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        edt_1 = view.findViewById(R.id.txt_set_bir);
        edt_2 = view.findViewById(R.id.txt_set_ikki);
        edt_3 = view.findViewById(R.id.txt_set_uch);
        edt_4 = view.findViewById(R.id.txt_set_tort);

        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_x.setOnClickListener(this);

        // Only a stored value of exactly four characters is split into the slots; any other
        // length, including the empty default, leaves all four empty.
        String eski_parol = Objects.requireNonNull(view.getContext()).getSharedPreferences("user", Context.MODE_PRIVATE).getString("pass_key", "");
        if (eski_parol.length() == 4) {
            String birr = eski_parol.substring(0, 1);
            String ikk = eski_parol.substring(1, 2);
            String uc = eski_parol.substring(2, 3);
            String tor = eski_parol.substring(3, 4);
            birinchi = birr;
            ikkinchi = ikk;
            uchinchi = uc;
            tort = tor;
            edt_1.setText(birr);
            edt_2.setText(ikk);
            edt_3.setText(uc);
            edt_4.setText(tor);
        }

        btn_ok.setOnClickListener(v -> {
            // Example: after pressing 1, 2, 3 the fourth slot is still empty, so the snackbar is
            // shown and nothing is saved.
            if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
                String parol = birinchi + ikkinchi + uchinchi + tort;

                SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // apply writes to disk in the background, so going back right after does not wait
                // for it.
                editor.putString("pass_key", parol);
                editor.apply();
                Toast.makeText(getActivity(), "Парол сақланди", Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }else {
                Snackbar snackbar = Snackbar.make(btn_0 , "Парол тортадан кам бўлмаслиги шарт" , Snackbar.LENGTH_SHORT);
                snackbar.show();
            }

        });


        return view;
    }

    /**
     * Puts the digit in the first empty slot and refreshes the views; when all four are full no
     * branch matches and the digit is dropped.
     */
    private void Toldirish(String son) {
        if (birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            birinchi = son;

            edt_1.setText(son);
            edt_2.setText("");
            edt_3.setText("");
            edt_4.setText("");
        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            ikkinchi = son;

            edt_1.setText(birinchi);
            edt_2.setText(son);
            edt_3.setText("");
            edt_4.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            uchinchi = son;

            edt_1.setText(birinchi);
            edt_2.setText(ikkinchi);
            edt_3.setText(son);
            edt_4.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
            tort = son;

            edt_1.setText(birinchi);
            edt_2.setText(ikkinchi);
            edt_3.setText(uchinchi);
            edt_4.setText(tort);
        }
    }

    @Override
    public void onClick(View v) {

        // Each digit button passes its digit as a string and btn_x deletes one; any other id has
        // no effect.
        switch (v.getId()) {
            case R.id.btn_bir:
                Toldirish("1");
                break;
            case R.id.btn_ikki:
                Toldirish("2");
                break;
            case R.id.btn_uch:
                Toldirish("3");
                break;
            case R.id.btn_tort:
                Toldirish("4");
                break;
            case R.id.btn_besh:
                Toldirish("5");
                break;
            case R.id.btn_olti:
                Toldirish("6");
                break;
            case R.id.btn_yetti:
                Toldirish("7");
                break;
            case R.id.btn_sakkiz:
                Toldirish("8");
                break;
            case R.id.btn_toqqiz:
                Toldirish("9");
                break;
            case R.id.btn_nol:
                Toldirish("0");
                break;
            case R.id.btn_x:
                Ochirish();
                break;
        }

    }

    /**
     * Clears the last filled slot: from "1234" presses leave "123", then "12", "1" and finally all
     * empty; with no slot filled nothing changes.
     */
    private void Ochirish() {
        if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
            tort = "";

            edt_4.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
            uchinchi = "";

            edt_4.setText("");
            edt_3.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            ikkinchi = "";

            edt_4.setText("");
            edt_3.setText("");
            edt_2.setText("");
        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            birinchi = "";

            edt_1.setText("");
            edt_2.setText("");
            edt_3.setText("");
            edt_4.setText("");
        }

    }


}
