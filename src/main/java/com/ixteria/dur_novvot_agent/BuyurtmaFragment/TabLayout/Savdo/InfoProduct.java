/*
 * Shows one product and lets the agent set the quantity, the price type and the currency, then
 * saves the line total as a row in the local order table. With new_buy it inserts a new row;
 * otherwise it reloads the row given by zakaz_id and updates it. onCreateView attaches the text
 * watchers and radio listeners first and only then sets the starting checks and texts, so those
 * calls run the same listeners a user tap would. The listeners share count_son, count_dona_kub,
 * sumNarx, valNarx and doc_valyuta_turi, and each ends in hisoblash, which recomputes the total.
 * StockRefreshTask fetches the live stock over HTTP and writes it back to the product table.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.BuyurtmaFragment;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina.Fragment_korzina;
import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.AppConstants;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class InfoProduct extends Fragment {
    RadioButton radio_naqt,   radio_per, radio_kelish ,radio_dona,radio_som,radio_val ;
    SavdoNote savdoNote;
    boolean new_buy ;
    ImageButton btn_minus_dona_kub,btn_plus_dona_kub;
    ImageButton btn_plus,btn_minus;
    ImageView img_product,btn_update;
    Button btn_back,btn_saqlash;
    RadioGroup radio_group;
    EditText edt_soni ,edt_narx,edt_dollar_kursi ,edt_soni_dona_kub;
    LinearLayout  linernarx,layout_donasi,layout_dona_kub;
    TextView    txt_nomi, txt_summa,txt_blok_soni, txt_qoldiq ,txt_qoldiq_vaqti;
    RelativeLayout relativnarx;
    RadioButton  radio_kub;
    /**
     * Exchange rate read from MainActivity.getKurs in onCreateView. In edit mode it turns som
     * prices into currency prices by division and currency prices into som by multiplication.
     */
    double kurs ;
    String zakaz_id;
    String savdo_turi ;
    /**
     * count_son is the unit quantity shown in edt_soni and count_dona_kub is the number of blocks;
     * jami_tovar_summa holds the last total hisoblash computed, which the save button writes into
     * summa_sum or summa_val.
     */
    double jami_tovar_summa = 0 , count_son = 1 ,count_dona_kub = 0;
    /**
     * Units per block, parsed from blokdagi_soni whenever a per-block price is derived.
     */
    double tovar_dona_hajmi = 0 ;
    /**
     * sumNarx and valNarx hold the unit price in som and in currency for the current savdo_turi,
     * set by getNarx with spaces removed and commas turned into dots.
     */
    String sumNarx = "0";
    String valNarx = "0";
    /**
     * "0" means the document is in som and "1" means currency. It picks the total column on save
     * and the " сум" or " $" suffix in hisoblash.
     */
    String doc_valyuta_turi="0";

    /**
     * With new_buy true, savdoNote is used as given. Otherwise zakaz_id is the order row Id, and
     * savdoNote is rebuilt from the database in onCreateView.
     */
    public InfoProduct(boolean new_buy, SavdoNote savdoNote, String zakaz_id) {
        this.savdoNote = savdoNote;
        this.new_buy = new_buy;
        this.zakaz_id= zakaz_id;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tovar_info, container, false);

        // The view fields must be bound before any listener or setText call below uses them.
        init(view);
        // getKurs must return a numeric string; otherwise parseDouble throws before the view is
        // built.
        kurs = Double.parseDouble(MainActivity.getKurs(getContext()));

        // Both values default to an empty string. getNarx treats any savdo_turi other than "0",
        // including "" and "2", as the per price.
        SharedPreferences settings = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        doc_valyuta_turi = settings.getString("valyuta_turi", "");
        savdo_turi = settings.getString("savdo_turi", "");

        // savdo_turi "0", "1" and "2" select cash, per and agreed price; any other value leaves
        // all three unchecked. These calls run before the radio_group listener is attached below,
        // so they do not call getNarx or change the price text.
        switch (savdo_turi) {
            case "0":
                radio_naqt.setChecked(true);
                radio_per.setChecked(false);
                radio_kelish.setChecked(false);
                // Cash and agreed price enable the price field; case "1" leaves its enabled state
                // as the layout sets it.
                edt_narx.setEnabled(true);
                break;
            case "1":
                radio_naqt.setChecked(false);
                radio_per.setChecked(true);
                radio_kelish.setChecked(false);
                break;
            case "2":
                radio_naqt.setChecked(false);
                radio_per.setChecked(false);
                radio_kelish.setChecked(true);
                edt_narx.setEnabled(true);
                break;
        }

        // Edit mode: zakaz_id is matched against zak.Id, so the WHERE clause keeps only products
        // that have that order row despite the LEFT JOIN. soni is summed per product. If no row
        // comes back, savdoNote keeps the constructor value, which must then be non-null.
        if(!new_buy){
            // In edit mode the product prices and the saved order values come from the local
            // database through this helper.
            DatabaseHelper baza = Splash.Mal_ulanish(getContext());
            String sql= "SELECT  tov.gruppa_id , tov.tovar_id, tov.nomi, tov.valyuta_turi, tov.sotish_narxi_chakana_som, " +
                    "tov.sotish_narxi_chakana_val, tov.sotish_narxi_optom_som, tov.sotish_narxi_optom_val, tov.blokdagi_soni, tov.qoldiq, " +
                    "tov.time, sum(COALESCE(zak.soni,'0')) AS soni, tov.rasmi, zak.narxi, zak.narx_turi, zak.blok_turi " +
                    "FROM "+ Splash.tb_tovar +" AS tov " +
                    "LEFT JOIN "+ Splash.tb_zakaz +" AS zak ON zak.tovar_id=tov.tovar_id " +
                    "WHERE zak.Id = "+ DatabaseUtils.sqlEscapeString(zakaz_id) +" " +
                    "GROUP BY tov.tovar_id " +
                    "ORDER BY tov.nomi ASC";


            // Each returned row replaces savdoNote, so if several rows came back the last one in
            // name order would be kept.
            Cursor cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String catalog_id = cursor.getString(0);
                    String tovar_id = cursor.getString(1);
                    String nomi = cursor.getString(2);
                    String valyuta_turi = cursor.getString(3);
                    String sotish_narxi_chakana_som = cursor.getString(4);
                    String sotish_narxi_chakana_val = cursor.getString(5);
                    String sotish_narxi_per_som = cursor.getString(6);
                    String sotish_narxi_per_val = cursor.getString(7);
                    String blokdagi_soni = cursor.getString(8);
                    String qoldiq = cursor.getString(9);
                    String time = cursor.getString(10);
                    String soni = cursor.getString(11);
                    String rasmi = cursor.getString(12);
                    String zakaz_narxi = cursor.getString(13);
                    String zakaz_narx_turi = cursor.getString(14);
                    String zakaz_blok_turi = cursor.getString(15);
                    // All four price columns must hold numbers; a null or non-numeric value throws
                    // here and stops onCreateView.
                    double sotish_narxi_chakana_val_double = Double.parseDouble(sotish_narxi_chakana_val);
                    double sotish_narxi_chakana_som_double = Double.parseDouble(sotish_narxi_chakana_som);
                    double sotish_narxi_per_som_double = Double.parseDouble(sotish_narxi_per_som);
                    double sotish_narxi_per_val_double = Double.parseDouble(sotish_narxi_per_val);
                    if(valyuta_turi.equals("0")){
                            // A product priced in som gets its currency prices by dividing by kurs
                            // to two decimals, e.g. 25000 / 12500 gives "2.00". The comma
                            // replacement covers locales where String.format writes "2,00".
                            savdoNote = new SavdoNote("",tovar_id,nomi, valyuta_turi,sotish_narxi_chakana_som,String.format("%.2f", sotish_narxi_chakana_som_double/kurs).replaceAll(",","."),sotish_narxi_per_som,String.format("%.2f", sotish_narxi_per_som_double/kurs).replaceAll(",","."),blokdagi_soni,time,qoldiq, soni,rasmi, zakaz_narxi, zakaz_narx_turi,zakaz_blok_turi);
                    } else {
                            // A product priced in currency gets its som prices by multiplying by
                            // kurs, written without exponent form, e.g. 12500 × 1000 gives
                            // "12500000" and 12500 × 2 gives "25000.0".
                            savdoNote = new SavdoNote("",tovar_id,nomi, valyuta_turi,BigDecimal.valueOf(kurs*sotish_narxi_chakana_val_double).toPlainString(), sotish_narxi_chakana_val,BigDecimal.valueOf(kurs*sotish_narxi_per_val_double).toPlainString(),sotish_narxi_per_val,blokdagi_soni,time,qoldiq, soni,rasmi, zakaz_narxi, zakaz_narx_turi, zakaz_blok_turi);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The quantity shown is the summed soni of the loaded order row, and count_son is set
            // to match so hisoblash uses it.
            edt_soni.setText(savdoNote.getZak_soni());
            count_son = Double.parseDouble(savdoNote.getZak_soni());
        } else {
            // count_son starts at 1, and formatting a double with %s shows it as "1.0".
            edt_soni.setText(String.format("%s",count_son));
        }

        // Fires when radio_som is checked or unchecked, so checking radio_val in the same group
        // lands here with isChecked false and switches the document to currency. In block mode the
        // price becomes unit price times block size: currency to two decimals, som rounded to the
        // nearest 100. For example, a unit price of 1234 with 3 units per block gives 3702 / 100 =
        // 37.02, formatted "37", then 37.0 × 100, shown as "3700.0".
        radio_som.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    doc_valyuta_turi = "0";
                } else {
                    doc_valyuta_turi = "1";
                }
                if(radio_dona.isChecked()){
                    tovar_dona_hajmi = Double.parseDouble(savdoNote.getBlokdagi_soni().trim().replaceAll(" ","").replaceAll(",","."));
                    if(doc_valyuta_turi.equals("1")){
                        edt_narx.setText(String.format("%.2f",(Double.parseDouble(valNarx.trim().replaceAll(" ","").replaceAll(",",".")) * tovar_dona_hajmi)));
                    } else {
                        edt_narx.setText(String.valueOf(Double.parseDouble(String.format("%.0f",(Double.parseDouble(sumNarx.trim().replaceAll(" ","").replaceAll(",",".")) * tovar_dona_hajmi) / 100)) * 100));
                    }
                } else {
                    if(radio_som.isChecked()) {
                        edt_narx.setText(sumNarx);
                    } else {
                        edt_narx.setText(valNarx);
                    }
                }
                // Setting the price text already runs the edt_narx watcher; this call also covers
                // the case where the text did not change.
                hisoblash();

            }
        });
        // Tracks the number of blocks. Each change recomputes the unit quantity as block size
        // times blocks and writes it into edt_soni, whose own watcher then parses count_son again.
        edt_soni_dona_kub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!s.toString().trim().equals("")) {
                    try {
                        count_dona_kub = Double.parseDouble(s.toString().trim().replaceAll(" ", ""));
                        // Zero blocks is replaced by "1.0", which re-enters this watcher and sets
                        // one block's worth of units.
                        if (count_dona_kub == 0) {
                            edt_soni_dona_kub.setText("1.0");
                        } else {
                            try {

                                // Rounds to four decimals, e.g. 12 × 2.5 gives "30.0000", parsed
                                // back as 30.0. The comma replacement handles locales that format
                                // with a decimal comma.
                                count_son = Double.parseDouble(String.format("%.4f", (Double.parseDouble(savdoNote.getBlokdagi_soni().trim().replaceAll(" ", "")) * count_dona_kub)).replace(",", "."));
                            } catch (Exception ex) {
                                // If blokdagi_soni is not a number, count_son keeps its previous
                                // value and that value is still written to edt_soni.
                                Splash.XATOLIK_YOZISH(ex, getContext());
                            }
                            edt_soni.setText(String.valueOf(count_son));
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, getContext());
                    }
                } else {
                    // Clearing the field zeroes both counts, so hisoblash falls back to price × 0.
                    count_dona_kub = 0;
                    count_son = 0;
                    edt_soni.setText("0");
                }
                hisoblash();
                // Programmatic setText moves the cursor, so it is put back at the end and focus
                // kept for continued typing.
                edt_soni_dona_kub.setSelection(edt_soni_dona_kub.getText().length());
                edt_soni_dona_kub.requestFocus();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // "00" is collapsed to "0", which re-enters this watcher. An empty field, or one not yet a
        // number such as ".", counts as 0.
        edt_soni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String txt = s.toString();
                if(!txt.equals("")) {
                    if(txt.equals("00")){
                        edt_soni.setText("0");
                    } else {
                        try {
                            // A value that cannot be parsed, such as ".", falls to the catch and
                            // counts as zero.
                            count_son = Double.parseDouble(edt_soni.getText().toString().trim().replaceAll(" ", ""));
                        } catch (NumberFormatException er) {
                            count_son = 0;
                        }
                    }
                } else {
                    count_son = 0;
                }
                // When block mode is on and blocks are above zero, hisoblash multiplies by
                // count_dona_kub, so this count only decides the total in unit mode or when blocks
                // are zero.
                hisoblash();
                edt_soni.setSelection(edt_soni.getText().length());
                edt_soni.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // An empty price field skips hisoblash, so txt_summa keeps the last total until a digit is
        // typed. Every change, including programmatic ones from the radio listeners, moves focus
        // to the price field.
        edt_narx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String txt = s.toString().replaceAll(" ", "").replaceAll(",", ".");
                if(!txt.equals("")) {
                    if(txt.equals("00")){
                        edt_narx.setText("0");
                    } else {
                        hisoblash();
                    }
                }                edt_narx.requestFocus();

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Adds one block. The setText fires the block watcher, which recomputes count_son, e.g.
        // "2.0" becomes "3.0" and 36 units for a block of 12. An empty field starts at "1".
        btn_plus_dona_kub.setOnClickListener(e->{
            if (!edt_soni_dona_kub.getText().toString().trim().equals("")) {
                try {
                    count_dona_kub = Double.parseDouble(edt_soni_dona_kub.getText().toString().trim().replaceAll(" ", ""));
                    count_dona_kub++;
                    edt_soni_dona_kub.setText(String.format("%s",count_dona_kub));
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, getContext());
                }
            } else {
                count_dona_kub = 1;
                edt_soni_dona_kub.setText("1");
            }
            hisoblash();
        });
        // Adds one unit to the parsed quantity, e.g. "1.0" becomes "2.0". The setText also runs
        // the edt_soni watcher.
        btn_plus.setOnClickListener(e->{
            if (!edt_soni.getText().toString().trim().equals("")) {
                try {
                    count_son = Double.parseDouble(edt_soni.getText().toString().trim().replaceAll(" ", ""));
                    count_son++;
                    edt_soni.setText((count_son) + "");
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, getContext());
                }
            } else {
                count_son = 1;
                edt_soni.setText("1");
            }
            hisoblash();
        });

        // Removes one block but never goes below zero; from 0.5 the click returns early without
        // recomputing. Going from 1.0 to 0.0 makes the block watcher rewrite the field as "1.0".
        // An empty field is set to "1".
        btn_minus_dona_kub.setOnClickListener(e->{
            if (!edt_soni_dona_kub.getText().toString().trim().equals("")) {
                try {
                    count_dona_kub = Double.parseDouble(edt_soni_dona_kub.getText().toString().trim().replaceAll(" ", ""));
                    if (count_dona_kub - 1 < 0) return;
                    count_dona_kub = (count_dona_kub - 1);
                    edt_soni_dona_kub.setText(String.format("%s",count_dona_kub));
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, getContext());
                }
            } else {
                count_dona_kub = 1;
                edt_soni_dona_kub.setText("1");
            }
            hisoblash();
        });
        // The local count_son shadows the field, which is updated through InfoProduct.this. Text
        // "0.0" is left as is; "0" or anything below 1 returns early because the result would be
        // negative. An empty field is set to "0.0".
        btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String counter = edt_soni.getText().toString().trim();
                if(counter.equals("")){
                    count_son = 0;
                    edt_soni.setText(String.format("%s",count_son));
                } else if(!counter.equals("0.0")){
                    try {
                        double count_son = Double.parseDouble(edt_soni.getText().toString().trim().replaceAll(" ", ""));
                        if (count_son - 1 < 0) return;
                        InfoProduct.this.count_son = count_son - 1;
                        edt_soni.setText(String.format("%s",InfoProduct.this.count_son));
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, getContext());
                    }
                }
                hisoblash();
            }
        });
        // Saves the current line. The timestamp, shop and region come from the "user" preferences,
        // and the product data comes from savdoNote. The price is taken from the field after
        // removing spaces and turning commas into dots.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                    String vaqti = simpleDateFormat.format(calendar.getTime());

                    SharedPreferences settings = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                    String tan_dokon_id = settings.getString("tan_dokon_id", "");
                    String tan_dokon_nomi = settings.getString("tan_dokon_nomi", "");
                    String tan_region_id = settings.getString("tan_region_id", "");
                    String tan_tovar_id = savdoNote.getTovar_id();
                    String tan_tovar_nomi = savdoNote.getTovar_nomi();
                    String tan_blokdagi_soni = savdoNote.getBlokdagi_soni();
                    String tan_rasmi = savdoNote.getRasmi();
                    String tan_narxi = edt_narx.getText().toString().trim().replaceAll(" ", "").replaceAll(",", ".");

                    if (new_buy) {
                        // New rows need a positive quantity and a price other than "0" or empty; a
                        // value such as "0.0" passes this check.
                        if (count_son <= 0) {
                            Toast.makeText(getContext(), "Миқдорни киритинг!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (tan_narxi.equals("0") || tan_narxi.equals("")) {
                            Toast.makeText(getContext(), "Нархни киритинг!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {

                            DatabaseHelper baza = Splash.Mal_ulanish(getContext());
                            // Thirteen values go through placeholders in column order. rasmi is
                            // escaped inline, and narx_turi ("1" som, "2" currency) and blok_turi
                            // ("1" block, "2" unit) come from the radio states.
                            String sql = "INSERT INTO " + Splash.tb_zakaz + " (region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, blokdagi_soni, narxi, vaqti, zakaz_raqam, summa_sum, summa_val, turi, rasmi, narx_turi, blok_turi) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," + DatabaseUtils.sqlEscapeString(tan_rasmi) + ",'" + (radio_som.isChecked() ? "1" : "2") + "','" + (radio_dona.isChecked() ? "1" : "2") + "')";
                            // zakaz_raqam is stored as "0". The total goes into summa_sum when the
                            // document is in som or into summa_val when it is in currency, with
                            // "0" in the other column; turi stores savdo_turi.
                            baza.executeWith13Args(tan_region_id, tan_dokon_id, tan_dokon_nomi, tan_tovar_id, tan_tovar_nomi, String.valueOf(count_son), tan_blokdagi_soni, tan_narxi, vaqti, "0", (doc_valyuta_turi.equals("0") ? String.format("%.2f", jami_tovar_summa) : "0"), (doc_valyuta_turi.equals("1") ? String.format("%.2f", jami_tovar_summa) : "0"), savdo_turi, sql);
                            // After the insert, the order counter and the sales list are refreshed
                            // before the screen closes.
                            BuyurtmaFragment.counter(getContext());
                            Fragment_savdo.getSavdoList(getContext());
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, getContext());
                        }
                    } else {
                        try {
                            DatabaseHelper baza = Splash.Mal_ulanish(getContext());
                            // Only the row whose Id was loaded is updated. In edit mode the
                            // quantity and price are not checked. The screen closes even when the
                            // update throws.
                            String sql = "UPDATE " + Splash.tb_zakaz + " SET soni = ?, narxi = ?, vaqti = ?,summa_sum = ?,summa_val = ?, turi = ?, narx_turi = '" + (radio_som.isChecked() ? "1" : "2") + "', blok_turi = '" + (radio_dona.isChecked() ? "1" : "2") + "' WHERE Id = " + DatabaseUtils.sqlEscapeString(zakaz_id);
                            baza.executeWith6Args(count_son + "", tan_narxi, vaqti, (doc_valyuta_turi.equals("0") ? String.format("%.2f", jami_tovar_summa) : "0"), (doc_valyuta_turi.equals("1") ? String.format("%.2f", jami_tovar_summa) : "0"), savdo_turi, sql);

                            // Refreshes the basket list so the edited row shows its new values.
                            Fragment_korzina.getKorzina(getContext());
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, getContext());
                        }
                        getActivity().onBackPressed();
                    }
                } catch (Exception ex) {
                    // Errors raised before either branch runs, such as a missing context, are only
                    // logged, and the screen stays open.
                    Splash.XATOLIK_YOZISH(ex, getContext());
                }
            }
        });

        // Cash and per lock the price field and load the matching som or currency price from
        // savdoNote; that setText runs the price watcher, which recomputes the total. getNarx then
        // refreshes sumNarx and valNarx for later currency or block switches. Agreed price unlocks
        // the field but keeps its text and the previous type's base prices.
        radio_group.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_naqt) {

                edt_narx.setEnabled(false);
                if(doc_valyuta_turi.equals("0")){
                    edt_narx.setText(savdoNote.getNarxi_sum_naqt());
                } else {
                    edt_narx.setText(savdoNote.getNarxi_val_naqt());
                }

                savdo_turi = "0";
                getNarx();
            } else if (checkedId == R.id.radio_per) {

                edt_narx.setEnabled(false);
                if(doc_valyuta_turi.equals("0")){
                    edt_narx.setText(savdoNote.getNarxi_sum_per());
                } else {
                    edt_narx.setText(savdoNote.getNarxi_val_per());
                }
                savdo_turi = "1";
                getNarx();
            } else if (checkedId == R.id.radio_kelish) {
                savdo_turi = "2";
                edt_narx.setEnabled(true);
                edt_narx.setSelection(edt_narx.getText().length());
            }
        });
        // When MainActivity.getTuri is "2" the price-type choice is hidden, so savdo_turi stays as
        // read from preferences.
        if(MainActivity.getTuri(getContext()).equals("2")) radio_group.setVisibility(View.GONE);

        // Checking block mode locks edt_soni, hides the unit buttons, resets to one block and
        // shows the per-block price, derived as in the radio_som listener. Unchecking it, when
        // radio_kub is chosen, restores the unit price and resets the quantity to 1.
        radio_dona.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(isChecked) {
                txt_blok_soni.setVisibility(View.VISIBLE);
                layout_donasi.setVisibility(View.VISIBLE);
                    edt_soni.setEnabled(false);
                    count_dona_kub = 1.0;
                    count_son = Double.parseDouble(savdoNote.getBlokdagi_soni());
                    // This setText runs the block watcher, which sets count_son to one block's
                    // units and writes it into edt_soni.
                    edt_soni_dona_kub.setText("1");
                    txt_blok_soni.setText(String.format("%s (%s)", getContext().getString(R.string._tovar_miqdor_soni), savdoNote.getBlokdagi_soni()));
                    btn_minus.setVisibility(View.GONE);
                        btn_plus.setVisibility(View.GONE);
                tovar_dona_hajmi = Double.parseDouble(savdoNote.getBlokdagi_soni().trim().replaceAll(" ","").replaceAll(",","."));
                if(doc_valyuta_turi.equals("1")){
                    edt_narx.setText(String.format("%.2f",(Double.parseDouble(valNarx.trim().replaceAll(" ","").replaceAll(",",".")) * tovar_dona_hajmi)));
                } else {
                    edt_narx.setText(String.valueOf(Double.parseDouble(String.format("%.0f",(Double.parseDouble(sumNarx.trim().replaceAll(" ","").replaceAll(",",".")) * tovar_dona_hajmi) / 100)) * 100));
                }

            } else {
                        if(radio_som.isChecked()){
                            edt_narx.setText(sumNarx);
                        } else {
                            edt_narx.setText(valNarx);
                        }

                    txt_blok_soni.setVisibility(View.GONE);
                    layout_donasi.setVisibility(View.GONE);
                    edt_soni.setEnabled(true);
                        count_son = 1;
                        edt_soni.setText("1");
                    btn_minus.setVisibility(View.VISIBLE);
                        btn_plus.setVisibility(View.VISIBLE);
                    }
                hisoblash();
            }
        });

        btn_back.setOnClickListener(v -> {
            requireActivity().onBackPressed();
        });

        // Base prices must be loaded before the starting price text is chosen by the document
        // currency.
        getNarx();
        edt_dollar_kursi.setText(MainActivity.getKurs(getContext()));
        if(doc_valyuta_turi.equals("0")){
            edt_narx.setText(sumNarx);
        } else {
            edt_narx.setText(valNarx);
        }

        // A block size that is empty, "1", "0", "0.0" or not positive means the product is sold
        // only by unit. The isEmpty test comes first so parseDouble never sees an empty string;
        // e.g. "12" takes the block branch.
        if(savdoNote.getBlokdagi_soni().isEmpty() || savdoNote.getBlokdagi_soni().equals("1") || savdoNote.getBlokdagi_soni().equals("0") || savdoNote.getBlokdagi_soni().equals("0.0") || Double.parseDouble(savdoNote.getBlokdagi_soni()) <= 0){
            txt_blok_soni.setVisibility(View.GONE);
            layout_donasi.setVisibility(View.GONE);
            layout_dona_kub.setVisibility(View.GONE);
            if(!new_buy) {
                // Edit mode restores the saved currency, which can run the radio_som listener and
                // replace the price. The saved quantity and saved price are then written last, so
                // they win.
                if(savdoNote.getZakaz_narx_turi().equals("1")) radio_som.setChecked(true); else radio_val.setChecked(true);
                edt_soni.setText(savdoNote.getZak_soni());
                edt_narx.setText(savdoNote.getZakaz_narxi());
            } else {
                // setChecked runs the listener only if radio_som was not already checked, so the
                // total is also recomputed by the hisoblash call further down.
                radio_som.setChecked(true);
            }
        } else {
            txt_blok_soni.setVisibility(View.VISIBLE);
            layout_donasi.setVisibility(View.VISIBLE);
            layout_dona_kub.setVisibility(View.VISIBLE);
            edt_soni.setEnabled(false);
            edt_soni.setText(savdoNote.getBlokdagi_soni());
            btn_minus.setVisibility(View.GONE);
            btn_plus.setVisibility(View.GONE);
            txt_blok_soni.setText(String.format("%s (%s)", getContext().getString(R.string._tovar_miqdor_soni), savdoNote.getBlokdagi_soni()));
            // Checking block mode here runs the radio_dona listener when the state changes, which
            // sets one block and a per-block price.
            radio_dona.setChecked(true);
            if(!new_buy){
                // The saved block/unit choice and currency are restored first, then the saved
                // price overrides whatever price those listeners wrote.
                if(savdoNote.getZakaz_blok_turi().equals("1")) radio_dona.setChecked(true);else radio_kub.setChecked(true);
                if(savdoNote.getZakaz_narx_turi().equals("1")) radio_som.setChecked(true);else radio_val.setChecked(true);
                edt_narx.setText(savdoNote.getZakaz_narxi());
                count_son = Double.parseDouble(savdoNote.getZak_soni());
                // The block count is rebuilt from the saved units, e.g. 30 units / 12 per block =
                // 2.5. The setText then runs the block watcher, which recomputes 12 × 2.5 = 30.
                count_dona_kub = count_son / Double.parseDouble(savdoNote.getBlokdagi_soni());
                edt_soni_dona_kub.setText(String.valueOf(count_dona_kub));
            } else {
                // A new block-mode line starts in som with one block.
                radio_som.setChecked(true);
                radio_dona.setChecked(true);
                count_dona_kub = 1;
                count_son = Double.parseDouble(savdoNote.getBlokdagi_soni());
                edt_soni_dona_kub.setText("1");
            }
        }

        // Final recompute so the total matches the price and quantities set above.
        hisoblash();
        btn_update.setOnClickListener(e->{
            StockRefreshTask task = new StockRefreshTask(getContext());
            // The task receives the agent id, request type "5" and the product id, which it sends
            // as sorov_izox.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MainActivity.getAgentid(getContext()),"5",savdoNote.getTovar_id());
        });
        txt_nomi.setText(savdoNote.getTovar_nomi());
        txt_qoldiq.setText(String.format(" %s ", savdoNote.getQoldiq()));
        txt_qoldiq_vaqti.setText(savdoNote.getTime());
        edt_soni.setSelection(edt_soni.getText().length());

        // The image address is the base image URL plus the trimmed rasmi and ".png". Glide shows
        // the default product icon while loading and on failure.
        String url_image = Splash.getBaseImageUrl()+savdoNote.getRasmi().trim()+".png";
        Glide.with(getContext()).load(url_image).override(Target.SIZE_ORIGINAL).error(R.drawable.icon_prodct).placeholder(R.drawable.icon_prodct).into(img_product);
        return view;
    }

    /**
     * Cash ("0") selects the cash prices and every other savdo_turi selects the per prices. The
     * values are normalised so they parse as numbers later.
     */
    private void getNarx(){
        if(savdo_turi.equals("0")){
            sumNarx = savdoNote.getNarxi_sum_naqt().trim().replaceAll(" ","").replaceAll(",",".");
            valNarx = savdoNote.getNarxi_val_naqt().trim().replaceAll(" ","").replaceAll(",",".");
        } else {
            sumNarx = savdoNote.getNarxi_sum_per().trim().replaceAll(" ","").replaceAll(",",".");
            valNarx = savdoNote.getNarxi_val_per().trim().replaceAll(" ","").replaceAll(",",".");
        }
    }
    /**
     * The total is price × blocks when block mode is on and the block count is above zero,
     * otherwise price × units. For example, 15000 per block × 2 blocks gives "30000.00 сум" before
     * Decimal_formatter. A price that fails to parse is logged and the previous total stays.
     */
    private void hisoblash(){
        try {
            String narxi = edt_narx.getText().toString().trim().replaceAll(" ", "").replaceAll(",", ".");
            if (narxi.isEmpty()) narxi = "0";
            if (radio_dona.isChecked() && count_dona_kub > 0) {
                jami_tovar_summa = Double.parseDouble(narxi) * (count_dona_kub);
            } else {
                jami_tovar_summa = Double.parseDouble(narxi) * count_son;
            }
            // %.2f follows the default locale, so a decimal comma is turned into a dot before the
            // currency suffix is added.
            txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", String.format("%.2f", jami_tovar_summa).replaceAll(",", "."), (doc_valyuta_turi.equals("0") ? " сум" : " $"))));
        } catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, getContext());
        }
    }

    public void showKeyboard()
    {
        // Toggles the soft keyboard into forced-shown state through the system input service.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void closeKeyboard()
    {
        // Toggles the soft keyboard off unless it was shown explicitly.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Binds every view field from the inflated layout; onCreateView calls it before any field is
     * read.
     */
    public void init( View view){

        txt_nomi = view.findViewById(R.id.txt_nomi);
        radio_som = view.findViewById(R.id.radio_som);
        radio_val = view.findViewById(R.id.radio_val);
        txt_qoldiq = view.findViewById(R.id.txt_qoldiq);
        txt_blok_soni = view.findViewById(R.id.txt_blok_soni);
        edt_soni_dona_kub = view.findViewById(R.id.edt_soni_dona_kub);
        edt_dollar_kursi = view.findViewById(R.id.edt_dollar_kursi);
        txt_qoldiq_vaqti = view.findViewById(R.id.txt_qoldiq_vaqti);
        txt_summa = view.findViewById(R.id.txt_summa);
        radio_per = view.findViewById(R.id.radio_per);
        linernarx = view.findViewById(R.id.linernarx);
        layout_donasi = view.findViewById(R.id.layout_donasi);
        btn_back = view.findViewById(R.id.btn_back);
        relativnarx = view.findViewById(R.id.relativnarx);
        radio_naqt = view.findViewById(R.id.radio_naqt);
        radio_kelish = view.findViewById(R.id.radio_kelish);
        radio_dona = view.findViewById(R.id.radio_dona);
        radio_kub = view.findViewById(R.id.radio_kub);
        layout_dona_kub = view.findViewById(R.id.layout_dona_kub);
        radio_group = view.findViewById(R.id.radio_group);
        btn_update = view.findViewById(R.id.btn_update);
        img_product = view.findViewById(R.id.img_product);
        btn_minus = view.findViewById(R.id.btn_minus);
        btn_plus = view.findViewById(R.id.btn_plus);
        btn_minus_dona_kub = view.findViewById(R.id.btn_minus_dona_kub);
        btn_plus_dona_kub = view.findViewById(R.id.btn_plus_dona_kub);
        edt_soni = view.findViewById(R.id.edt_soni);
        edt_narx = view.findViewById(R.id.edt_narx);
        btn_saqlash = view.findViewById(R.id.btn_saqlash);

    }
    public interface DialogBuySaveBtn {
        void onItemClick();
    }

    /**
     * Two-step stock query. The first POST returns a request id; getAnswer is then polled every
     * 500 ms until the answer is not "no" or "no_c". The result is "ok", "inter" when offline, or
     * "no". Cancelling the dialog clears polling, which ends the loop with "no".
     */
    @SuppressLint("StaticFieldLeak")
    private class StockRefreshTask extends AsyncTask<String, String, String>{

        Context context;
        ProgressDialog dialog;
        /**
         * Normalised stock value from the poll answer, read by onPostExecute on the UI thread.
         */
        String qoldiq = "";
        /**
         * Cleared by the dialog cancel listener on the UI thread and read by the polling loop in
         * doInBackground.
         */
        boolean polling = true;
        String dokon_id = "";
        String user_id = "";
        String sorov_turi = "";
        String javob = "";

        StockRefreshTask(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(this.context);
                dialog. setTitle("");
                // Cancelling with back clears polling; outside touches cannot dismiss the dialog.
                dialog.setOnCancelListener(dialog -> polling=false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onCancelled() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Parameters are positional: user id, request type, then the value sent as sorov_izox.
            user_id = strings[0];
            sorov_turi = strings[1];
            dokon_id = strings[2];
            try {

                String url = Splash.getBaseUrl() + AppConstants.in_savl + AppConstants.phpExtension;

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
                nameValuePairs.add(new BasicNameValuePair("sorov_turi", sorov_turi));
                nameValuePairs.add(new BasicNameValuePair("sorov_izox", dokon_id));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                String response = httpclient.execute(httppost, responseHandler);
                // The first reply is the request id used for polling; an empty reply, "no_c" or
                // "no" skips polling and the task returns "no".
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no") ) {
                    // Poll for the answer to the request until it arrives or the dialog is cancelled
                    while (polling) {
                        // Connectivity is checked before every poll, and losing it ends the task
                        // with "inter".
                        if (Splash.isOnline(context)) {
                            try {
                                String url2 = Splash.getBaseUrl() + AppConstants.gt_jvb + AppConstants.phpExtension;

                                List<NameValuePair> nameValuePairs2 = new ArrayList<>();
                                nameValuePairs2.add(new BasicNameValuePair("user_id", user_id));
                                nameValuePairs2.add(new BasicNameValuePair("sorov_id", response));
                                HttpClient httpclient2 = new DefaultHttpClient();
                                HttpPost httppost2 = new HttpPost(url2);
                                httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs2, HTTP.UTF_8));

                                ResponseHandler<String> responseHandler2 = new BasicResponseHandler();
                                javob = httpclient2.execute(httppost2, responseHandler2);
                                // A new client is created for each poll and its connection manager
                                // shut down once the answer is read.
                                httpclient2.getConnectionManager().shutdown();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return "no";
                            }
                            // A failed request ends the task with "no" above. An empty answer
                            // ends polling with "ok"; onPostExecute then shows a stock of 0.
                            if (javob != null && !javob.equals("no") && !javob.equals("no_c") ) {

                                try {
                                    qoldiq = javob;
                                    if (qoldiq != null) {
                                        try {
                                            // Removes spaces and all whitespace and turns commas
                                            // into dots, e.g. " 1 250,5 " becomes "1250.5".
                                            qoldiq = qoldiq.trim().replace(" ", "").replace(",", ".").replaceAll("\\s+", "");
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                    } else {
                                        qoldiq = "0";
                                    }
                                    return "ok";
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                    polling = false;
                                }
                            } else {
                                // "no" or "no_c" means the answer is not ready; the loop waits 500
                                // ms and polls again while polling stays true.
                                Thread.sleep(500);
                            }
                        } else {
                            return "inter";
                        }
                    }
                }
            }catch (Exception e){
                // Any failure of the first request, including a non-2xx status rejected by
                // BasicResponseHandler, falls through to "no".
                e.printStackTrace();
            }
            return "no";
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            // The refresh time shown next to the stock is the device time when the result arrives.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
            String vaqt = simpleDateFormat.format(calendar.getTime());

            if (result.equals("ok")) {
                if (qoldiq != null) {
                    if(!qoldiq.equals("")) {
                        try {
                            // A non-empty stock updates savdoNote and the on-screen value, and is
                            // written to the product table for this tovar_id.
                            savdoNote.setQoldiq(qoldiq);
                            txt_qoldiq.setText(savdoNote.getQoldiq() + " ");
                            txt_qoldiq_vaqti.setText(vaqt);

                            String sql = "UPDATE " + Splash.tb_tovar + " SET qoldiq = ? WHERE tovar_id = " + DatabaseUtils.sqlEscapeString(savdoNote.getTovar_id());
                            DatabaseHelper baza = Splash.Mal_ulanish(this.context);
                            baza.executeWith1Arg(qoldiq, sql);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // An empty answer is shown as stock 0 but is not written to the database.
                        savdoNote.setQoldiq("0");
                        txt_qoldiq.setText("0");
                        txt_qoldiq_vaqti.setText(vaqt);
                    }
                }
                try {
                    if (this.dialog != null) {
                        this.dialog.dismiss();
                    }
                }catch (Exception er){
                    Splash.XATOLIK_YOZISH(er , this.context);
                }
            } else {
                try {
                    if (this.dialog != null) {
                        this.dialog.dismiss();
                    }
                }catch (Exception er){
                    Splash.XATOLIK_YOZISH(er , this.context);
                }
                if (result.equals("inter")) {
                    // The snackbar is anchored on the save button's view; "inter" reports a weak
                    // connection and any other result a load error.
                    Snackbar.make(btn_saqlash, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(btn_saqlash, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sums summa_sum over every row of the order table. The aggregate returns one row, which is
     * NULL on an empty table, so getString gives null and the method returns 0.
     */
    public double getSummaZakSom(Context context){
        double summa_zak_s = 0;
        String summa = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            String sql = "SELECT SUM(summa_sum) FROM '"+ Splash.tb_zakaz +"'";
            Cursor cursor = baza.getData(sql);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    summa = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            Splash.XATOLIK_YOZISH(e,context);
        }

        summa_zak_s = Double.parseDouble(summa == null ? "0" : summa);

        return summa_zak_s;
    }
    /**
     * Same as getSummaZakSom but over summa_val, the currency totals; an empty table yields NULL
     * and so 0.
     */
    public double getSummaZakVal(Context context){
        double summa_zak_v = 0;
        String summa = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            String sql = "SELECT SUM(summa_val) FROM '"+ Splash.tb_zakaz +"'";
            Cursor cursor = baza.getData(sql);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    summa = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            Splash.XATOLIK_YOZISH(e,context);
        }

        summa_zak_v = Double.parseDouble(summa == null ? "0" : summa);

        return summa_zak_v;
    }

}
