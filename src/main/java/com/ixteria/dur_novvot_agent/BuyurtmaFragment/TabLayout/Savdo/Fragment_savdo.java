/*
 * Shows the product list for sales with a search box: onCreateView loads products from the local
 * database into the static list_products, builds a SavdoAdapter over that same list, and sends
 * each change of the search text to the adapter's filter. Tapping a row opens InfoProduct for that
 * product in framelayout_main on the back stack. getSavdoList is static and needs only a Context;
 * it refills list_products in place and notifies the current adapter, so list and adapter are
 * shared by all instances of this fragment. It must run before the header is set, since it also
 * loads gruppa_nomi.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.RegistrWindow.RegistrFragment;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Fragment_savdo extends Fragment implements SavdoAdapter.ItemClickListener {
    /**
     * Set by getSavdoList from the "gruppa_nomi" preference, with "Tovarlar" when none is saved;
     * shown as the screen header.
     */
    static String gruppa_nomi;
    /**
     * The adapter of the most recently created view; getSavdoList notifies it and the search
     * watcher filters through it.
     */
    protected static SavdoAdapter savdoAdapter;
    /**
     * Cleared and refilled by getSavdoList; SavdoAdapter keeps this same object as its unfiltered
     * source.
     */
    protected static List<SavdoNote> list_products = new ArrayList<>();
    ImageView btn_clear;
    EditText edt_search;
    RecyclerView recyclerView;
    TextView group_nomi;
    CardView btn_exit ;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_savdo, container, false);
        btn_clear = view.findViewById(R.id.btn_clear);
        group_nomi = view.findViewById(R.id.group_nomi);
        edt_search =  view.findViewById(R.id.edt_search_savdo);
        recyclerView = view.findViewById(R.id.rec_savdo);
        btn_exit = view.findViewById(R.id.btn_exit);

        // Clearing the text fires onTextChanged with empty text, which restores the full list.
        btn_clear.setOnClickListener(v -> edt_search.setText(""));
        btn_exit.setOnClickListener(v -> getActivity().onBackPressed());

        edt_search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // savdoAdapter is assigned later in this method, before the view is returned and
                // the user can type.
                savdoAdapter.getFilter().filter(s);
            }
            public void afterTextChanged(Editable s) {

            }
        });


        // Runs before the adapter is built and before gruppa_nomi is shown at the end of this
        // method.
        getSavdoList(getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        savdoAdapter = new SavdoAdapter(list_products, getContext());
        recyclerView.setAdapter(savdoAdapter);
        savdoAdapter.setClickListener(this);
        savdoAdapter.notifyDataSetChanged();


        group_nomi.setText(gruppa_nomi);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard when the screen is left, for example after a search.
        RegistrFragment.hideKeyboard(getActivity());

    }

    @Override
    public void onItemClick(View view, SavdoNote savdoNote, int listposition) {
        try {
            // addToBackStack lets Back return to this list; a failed transaction is logged through
            // Splash.XATOLIK_YOZISH.
            getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new InfoProduct(true, savdoNote, "")).addToBackStack("ProductInfo").commit();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, getContext());
        }
    }




    public static void getSavdoList(Context context) {
        try {
            // The rate is parsed before the list is cleared, so if getKurs is not a number the
            // catch runs and list_products keeps its previous contents.
            double kurs = Double.parseDouble(MainActivity.getKurs(context));
        DatabaseHelper baza = Splash.Mal_ulanish(context);
        list_products.clear();
        SharedPreferences setting = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String gruppa_id = setting.getString("gruppa_id", ""); // shu guruppaga tegishli tovarlarni olarken ishlatilyapti ..
        boolean ALL_Products;
        // No saved group id means products from every group are listed.
        if (gruppa_id.equals("")) {
            ALL_Products = true;
        } else {
            ALL_Products = false;
        }
        setting.getString("savdo_turi", "");
        gruppa_nomi = setting.getString("gruppa_nomi", "Tovarlar");
            // GROUP BY gives one row per product in name order. The LEFT JOIN adds the product's
            // zakaz rows with saqlandi '0', and soni is their summed quantity, 0 when there are
            // none; the zakaz price and type columns come from one of those rows and are null when
            // none match.
            String SQL_GET_PRODUCTS = "SELECT  tov.gruppa_id , tov.tovar_id, tov.nomi, tov.valyuta_turi, tov.sotish_narxi_chakana_som, tov.sotish_narxi_chakana_val, tov.sotish_narxi_optom_som, tov.sotish_narxi_optom_val, tov.blokdagi_soni, tov.qoldiq, tov.time, sum(COALESCE(zak.soni,'0')) AS soni, tov.rasmi, zak.narxi AS zakaz_narxi, zak.narx_turi AS zakaz_narx_turi, zak.blok_turi AS zakaz_blok_turi FROM " + Splash.tb_tovar + " AS tov LEFT JOIN " + Splash.tb_zakaz + " AS zak ON (zak.tovar_id=tov.tovar_id) AND (zak.saqlandi = '0') GROUP BY tov.tovar_id ORDER BY tov.nomi ASC";
        Cursor cursor = baza.getData(SQL_GET_PRODUCTS);
        // An empty result leaves list_products empty.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String guruh_id = cursor.getString(0);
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
                // The group is checked here in Java, not in the query, so every product row is
                // read.
                if (gruppa_id.equals(guruh_id) || ALL_Products) {
                    // Prices are parsed for each kept row; a value that is not a number ends the
                    // load in the catch, keeping the rows added so far.
                    double sotish_narxi_chakana_val_double = Double.parseDouble(sotish_narxi_chakana_val);
                    double sotish_narxi_chakana_som_double = Double.parseDouble(sotish_narxi_chakana_som);

                    double sotish_narxi_per_som_double = Double.parseDouble(sotish_narxi_per_som);
                    double sotish_narxi_per_val_double = Double.parseDouble(sotish_narxi_per_val);

                     // With valyuta_turi "0" the сум prices are stored and the $ prices are
                     // derived with two decimals, commas turned into dots for locales that use
                     // them: 25000 / 12500 gives "2.00".
                     if (valyuta_turi.equals("0")) {

                        list_products.add(new SavdoNote("", tovar_id, nomi, valyuta_turi, sotish_narxi_chakana_som,
                                String.format("%.2f", (sotish_narxi_chakana_som_double / kurs)).replaceAll(",", "."),
                                sotish_narxi_per_som, String.format("%.2f", (sotish_narxi_per_som_double / kurs)).replaceAll(",", "."),
                                blokdagi_soni, time, qoldiq, soni, rasmi,
                                zakaz_narxi, zakaz_narx_turi, zakaz_blok_turi));

                    } else if (valyuta_turi.equals("1")) {
                        // The _val prices are stored, and the _som prices are derived as val *
                        // kurs without exponent form: 2 * 12500 gives "25000.0", 1000 * 12500
                        // gives "12500000". Rows with any other valyuta_turi are left out.
                        list_products.add(new SavdoNote("", tovar_id, nomi, valyuta_turi, BigDecimal.valueOf(sotish_narxi_chakana_val_double * kurs).toPlainString(), sotish_narxi_chakana_val,
                                BigDecimal.valueOf(sotish_narxi_per_val_double * kurs).toPlainString(), sotish_narxi_per_val, blokdagi_soni,
                                time, qoldiq, soni, rasmi,
                                zakaz_narxi, zakaz_narx_turi, zakaz_blok_turi));
                    }

                }

            }
            while (cursor.moveToNext());
        }
        cursor.close();


        // Null until onCreateView has run once; when set, it is told the list changed.
        if (savdoAdapter != null) {
            savdoAdapter.notifyDataSetChanged();
        }
    } catch (Exception ex) {
        // Any failure, including an unparsable rate or price, is logged rather than thrown.
        Splash.XATOLIK_YOZISH(ex, context);
    }
    }
}
