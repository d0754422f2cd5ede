/*
 * Builds the settings screen, which shows the agent's name and phone from the agent table and
 * wires up three actions. The sale-type dialog reads and writes "savdo_turi" in the "user"
 * preferences. The password button swaps another fragment into the main frame and records a
 * back-stack entry. Log out asks twice, then clears stored data and starts the main and splash
 * activities. All wiring happens in onCreateView, and the fields hold the found views and the last
 * profile values read.
 */
package com.ixteria.dur_novvot_agent.SettingsWindow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.util.Objects;

public class SettingsFragment extends Fragment {
    TextView sotuv_turi, btn_parol_ozg, btn_dastur, txt_fio, txt_telefon;
    LinearLayout btn_log_out;
    /**
     * Both values start empty, so when the agent table has no rows the name and phone views show
     * empty text.
     */
    String ism = "", telephone_num = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sozlama, container, false);
        sotuv_turi = view.findViewById(R.id.sotuv_turi);
        btn_parol_ozg = view.findViewById(R.id.btn_parol_ozg);
        btn_dastur = view.findViewById(R.id.btn_dastur);
        btn_log_out = view.findViewById(R.id.btn_log_out);
        txt_fio = view.findViewById(R.id.txt_fio);
        txt_telefon = view.findViewById(R.id.txt_telefon);
        DatabaseHelper baza = Splash.Mal_ulanish(getContext());
        String sql = "SELECT fio, telefon FROM " + Splash.tb_agent;
        Cursor cursor = baza.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Each pass overwrites both fields, so only the last row survives; for rows (A, 1) and
            // (B, 2) the screen shows B and 2.
            do {
                ism = cursor.getString(0);
                telephone_num = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        txt_telefon.setText(telephone_num);
        txt_fio.setText(ism);

        sotuv_turi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so the radio state is reloaded from
                // preferences every time rather than kept from an earlier opening.
                final Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_savdo_select);
                dialog.setCanceledOnTouchOutside(false);
                RadioButton radio_sklad = dialog.findViewById(R.id.radio_sklad);
                RadioButton radio_agent = dialog.findViewById(R.id.radio_agent);
                Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                SharedPreferences prefs = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                String turi = prefs.getString("savdo_turi", "");
                // Only a stored "1" checks the warehouse radio; a missing key (read as "") or any
                // other value checks the agent radio.
                if (turi.equals("1")) {
                    radio_sklad.setChecked(true);
                } else {
                    radio_agent.setChecked(true);
                }
                btn_saqlash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving maps the choice back, warehouse to "1" and anything else to "0",
                        // so the stored value matches the check made when the dialog opens; apply
                        // writes the preference without blocking the click.
                        String savdo_turi = "0";
                        if (radio_sklad.isChecked()) {
                            savdo_turi = "1";
                        }
                        SharedPreferences prefs = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("savdo_turi", savdo_turi);
                        editor.apply();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        btn_parol_ozg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace puts the password fragment into framelayout_main, and addToBackStack
                // lets the back key return to this settings screen.
                getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new Parol_ozg())
                        .addToBackStack("parol_izmenit").commit();
            }
        });

        btn_log_out.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("Чиқиш");
            alertDialog.setIcon(R.drawable.ic_logout);
            alertDialog.setMessage("Хақиқатдан дастурдан чиқишни ҳоҳлайсизми ?");
            // The first confirmation only opens a second one, so nothing is deleted until the user
            // accepts twice.
            alertDialog.setPositiveButton("Ха", (dialog, id) -> {
                AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getContext());
                alertDialog1.setTitle("Тасдиқланг!");
                alertDialog1.setIcon(R.drawable.ic_logout);
                alertDialog1.setMessage("Агар дастурдан чиқмоқчи болсангиз барча малумотларингиз очириб юборилади малумотларингиз ўчириб юборилишига розимисиз?");
                alertDialog1.setPositiveButton("Ха", (dialo, g) -> {
                    try {
                        // These steps clear the "user" preferences, delete the database file named
                        // by Splash.data_name, and drop the static Splash.databaseHelper reference. Any
                        // exception is only printed, so steps after a failing one do not run.
                        Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply();
                        getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply();
                        getActivity().deleteDatabase(Splash.data_name);
                        Splash.databaseHelper = null;
                        // FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity
                        // and removes activities above it; Splash is then started on top, and the
                        // host activity gets a back press.
                        Intent intent = new Intent(getContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        Intent intent1 = new Intent(getActivity(), Splash.class);
                        startActivity(intent1);
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                alertDialog1.setNegativeButton("Йўқ", (dialo, g) -> dialo.dismiss());
                AlertDialog alert1 = alertDialog1.create();
                alert1.show();
                // AlertDialog.getButton returns the buttons only after show() has built them, so
                // the styling must come after alert1.show().
                Button nbutton1 = alert1.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton1.setBackgroundColor(Color.TRANSPARENT);
                nbutton1.setTextColor(Color.parseColor("#FF4572C5"));
                Button pbutton1 = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton1.setTextColor(Color.parseColor("#FF4572C5"));
                pbutton1.setBackgroundColor(Color.TRANSPARENT);
            });
            alertDialog.setNegativeButton("Йўқ", (dialog, id) -> dialog.dismiss());
            AlertDialog alert = alertDialog.create();
            alert.show();
            // The same order holds here: the buttons are styled only after alert.show(), because
            // they do not exist before it.
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setBackgroundColor(Color.TRANSPARENT);
            nbutton.setTextColor(Color.parseColor("#FF4572C5"));
            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(Color.parseColor("#FF4572C5"));
            pbutton.setBackgroundColor(Color.TRANSPARENT);
        });
        return view;
    }
}
