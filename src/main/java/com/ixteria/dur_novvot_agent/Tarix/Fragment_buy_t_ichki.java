/*
 * Shows the line items of one saved order. onResume reads the order number, counterparty name and
 * two totals from the "byt_tarix" preferences, shows the name and totals, then starts Get_data.
 * Get_data queries the order table for rows with that number on a background thread and hands them
 * to the adapter on the main thread. The two lists keep background filling (rows) apart from the
 * list the adapter displays (list).
 */
package com.ixteria.dur_novvot_agent.Tarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina.KorzinaNote;
import com.ixteria.dur_novvot_agent.DatabaseHelper;
import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.Tarix.Adapter.BuyurtmaTarixIchkiAdapter;

import java.util.ArrayList;
import java.util.List;

public class Fragment_buy_t_ichki extends Fragment {
    private RecyclerView recyclerView;
    /**
     * The adapter's backing list is created once in onCreateView and handed to the adapter, so
     * updates must change it in place rather than reassign it.
     */
    private List<KorzinaNote> list;
    // doInBackground fills this one off the UI thread; onPostExecute copies it into list.
    private final List<KorzinaNote> rows = new ArrayList<>();
    BuyurtmaTarixIchkiAdapter adapter;
    private AppCompatTextView kontr_nomi, txt_summa;
    private CardView btn_exit_buy_t_ichki;
    /**
     * zakaz_raqam is set in onResume before the task starts and is read by doInBackground in its
     * WHERE clause.
     */
    private String zakaz_raqam = "", jami_summa_sum = "", jami_summa_val = "", turi ="";
    BuyurtmaTarixIchkiAdapter.ItemClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_t_ichki, container, false);
        list = new ArrayList<>();
        kontr_nomi = view.findViewById(R.id.kontr_nomi);
        txt_summa = view.findViewById(R.id.txt_summa);
        btn_exit_buy_t_ichki = view.findViewById(R.id.btn_exit_buy_t_ichki);
        btn_exit_buy_t_ichki.setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView = view.findViewById(R.id.recycer_icki);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BuyurtmaTarixIchkiAdapter(getContext(), list, itemClickListener);
        recyclerView.setAdapter(adapter);

        itemClickListener = (v, position) -> {

        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The values are read again on every resume, so returning to this fragment reloads the
        // totals and rows for whatever order the preferences name at that moment.
        final SharedPreferences prefs = getContext().getSharedPreferences("byt_tarix", Context.MODE_PRIVATE);
        zakaz_raqam = prefs.getString("id", "");
        String nomi = prefs.getString("nomi", "");
        jami_summa_sum = prefs.getString("summa_sum", "");
        jami_summa_val = prefs.getString("summa_val", "");
        turi = prefs.getString("turi", "");
        // Commas become dots before formatting, e.g. "1500,5" is passed on as "1500.5"; a missing
        // total reaches the formatter as an empty string.
        txt_summa.setText(String.format("%s сум,  %s $",
                Decimal_formatter.getDecimalFormattedString(jami_summa_sum.replaceAll(",", ".")),
                Decimal_formatter.getDecimalFormattedString(jami_summa_val.replaceAll(",", "."))));

        kontr_nomi.setText(nomi);
        // A new task is created on each resume because an AsyncTask instance can be executed only
        // once.
        new Get_data(getContext()).execute();
    }

    private class Get_data extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // rows is cleared on the main thread before the background fill. Without this,
                // every resume would append duplicate rows.
                rows.clear();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Not cancelable, so the progress dialog stays up until onPostExecute dismisses
                // it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                DatabaseHelper baza = Splash.Mal_ulanish(context);
                // The column order here fixes the indexes 0 to 13 read below, so adding or moving
                // a column means updating every getString index.
                String sql = "SELECT Id, tovar_id, nomi, blokdagi_soni, soni, blok_soni," +
                        " narxi, vaqti, summa_sum, turi, rasmi, summa_val, narx_turi, blok_turi FROM " +
                        Splash.tb_zakaz + " WHERE zakaz_raqam = '" + zakaz_raqam + "'";
                Cursor cursor = baza.getData(sql);
                // An empty result or any exception returns "no" and leaves rows empty.
                // onPostExecute ignores the result string.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String tovar_id = cursor.getString(1);
                        String nomi = cursor.getString(2);
                        String blokdagi_soni = cursor.getString(3);
                        String soni = cursor.getString(4);
                        String blok_soni = cursor.getString(5);
                        String narxi = cursor.getString(6);
                        String vaqti = cursor.getString(7);
                        String summa_sum = cursor.getString(8);
                        String turi = cursor.getString(9);
                        String rasmi = cursor.getString(10);
                        String summa_val = cursor.getString(11);
                        String narx_turi = cursor.getString(12);
                        String blok_turi = cursor.getString(13);
                        // The constructor order differs from the column order: vaqti (column 7)
                        // goes in tenth position after turi, and summa_sum (column 8) goes before
                        // turi.
                        rows.add(new KorzinaNote(Id, tovar_id, nomi,blokdagi_soni,
                                soni, blok_soni, narxi, summa_sum, turi,vaqti, rasmi,
                                summa_val, narx_turi, blok_turi));
                    } while (cursor.moveToNext());
                    cursor.close();
                    return "ok";
                } else {
                    cursor.close();
                    return "no";
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // dialog is null when its creation threw in onPreExecute, so the check avoids a
                // second exception here.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // The shown list and the adapter change only here, on the main thread, after the
                // background query finishes.
                list.clear();
                list.addAll(rows);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

    }
}
