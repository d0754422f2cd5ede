/*
 * Keeps the basket tab in step with the unsaved order lines in tb_zakaz. The static getKorzina
 * refills one shared static list, redraws the newest adapter bound to that list, writes the som
 * and currency totals to the "user" preferences, and shows or hides the pay button through the
 * InterBuyurtma callback. onCreateView binds a new adapter to that same list, and onResume calls
 * getKorzina, so the page is rebuilt each time it is shown. Because the list, adapter and callback
 * are static, only the most recently created fragment's adapter and callback are refreshed.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.InterBuyurtma;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo.InfoProduct;
import com.ixteria.dur_novvot_agent.DatabaseHelper;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;

import java.util.ArrayList;
import java.util.List;

/**
 * Basket tab: the unsaved tb_zakaz lines. Clicking a line opens InfoProduct to edit it.
 */
public class Fragment_korzina extends Fragment implements KorzinaAdapter.ItemClickListener {
    /**
     * Static so that the static getKorzina can refresh the list, the live adapter and the pay
     * button from outside this fragment.
     */
    protected static KorzinaAdapter korzinaAdapter;
    /**
     * The same list object is handed to every adapter, so getKorzina can clear and refill it in
     * place and then only needs notifyDataSetChanged, with no new adapter.
     */
    protected static List<KorzinaNote> list_korzina = new ArrayList<>();
    /**
     * Set only by the one-argument constructor; when it is null, getKorzina still loads the list
     * and totals but leaves the pay button alone.
     */
    static InterBuyurtma interBuyurtma;
    RecyclerView recyclerView;

    /**
     * When the framework recreates the fragment through this constructor, the static callback
     * keeps whatever value it held before, which may be null.
     */
    public Fragment_korzina() {
    }

    /**
     * Writes to the static field, so a later instance created with a callback replaces the
     * callback for every instance.
     */
    public Fragment_korzina(InterBuyurtma interBuyurtma) {
        Fragment_korzina.interBuyurtma = interBuyurtma;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_korzina, container, false);
        recyclerView = view.findViewById(R.id.rec_korzina);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Replaces the static adapter with this view's adapter, so getKorzina redraws the list
        // that is on screen now.
        korzinaAdapter = new KorzinaAdapter(getContext(), list_korzina);
        recyclerView.setAdapter(korzinaAdapter);
        korzinaAdapter.setClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager resumes this page each time its tab is shown, so lines added from the
        // product list appear here.
        getKorzina(getContext());
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            // Opens InfoProduct with this line's Id in the activity's main frame and puts it on
            // the back stack as "ProductInfo", so Back returns to the order screen; any failure,
            // for example while the fragment is detached, is logged.
            getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new InfoProduct(false, null, list_korzina.get(position).getId())).addToBackStack("ProductInfo").commit();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, getContext());
        }
    }

    /**
     * Rebuilds list_korzina from the tb_zakaz lines with saqlandi = 0 and stores their totals as
     * "jamsum" (som) and "jamsum_val" (currency) in the "user" preferences, e.g. "37000.00". Any
     * exception ends the load and is logged.
     */
    public static void getKorzina(Context context) {
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);
            // Emptied before the query, so if the read throws midway, the list keeps only the rows
            // read so far and the adapter is not notified.
            list_korzina.clear();
            double jami_sum = 0, jami_val = 0;
            // The cursor indices 0 to 13 below follow this column order; KorzinaNote takes vaqti
            // after turi, not in SELECT order, so keep both in step when adding a column.
            String sql = "SELECT Id, tovar_id, nomi, blokdagi_soni, soni, blok_soni," +
                    " narxi, vaqti, summa_sum, turi, rasmi, summa_val, narx_turi, blok_turi FROM " +
                    Splash.tb_zakaz + " WHERE saqlandi = 0";
            Cursor cursor = baza.getData(sql);
            // With no unsaved lines the loop is skipped, both totals are stored as "0.00", and the
            // pay button is hidden.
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
                    list_korzina.add(new KorzinaNote(Id, tovar_id, nomi, blokdagi_soni,
                            soni, blok_soni, narxi, summa_sum, turi, vaqti, rasmi,
                            summa_val, narx_turi, blok_turi));
                    // Totals may have been written with the locale's decimal comma.
                    jami_sum += Double.parseDouble(summa_sum.replaceAll(",", "."));
                    jami_val += Double.parseDouble(summa_val.replaceAll(",", "."));
                } while (cursor.moveToNext());
            }
            cursor.close();

            SharedPreferences setting = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            // String.format follows the default locale and can give "37000,00"; the comma is
            // swapped for a dot, so 18000 + 19000 is stored as "37000.00" whatever the locale.
            editor.putString("jamsum", String.format("%.2f", jami_sum).replaceAll(",", "."));
            editor.putString("jamsum_val", String.format("%.2f", jami_val).replaceAll(",", "."));
            editor.apply();

            // The adapter is null until the first onCreateView, so an earlier call only fills the
            // list and the preferences.
            if (korzinaAdapter != null) {
                korzinaAdapter.notifyDataSetChanged();
            }
            if (interBuyurtma != null) {
                // The button shows as soon as there is one unsaved line and hides when the basket
                // is empty.
                if (list_korzina.size() > 0) {
                    interBuyurtma.visible();
                } else {
                    interBuyurtma.invisible();
                }
            }
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, context);
        }
    }
}
