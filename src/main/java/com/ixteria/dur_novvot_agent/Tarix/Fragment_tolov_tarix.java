/*
 * Lists all payments with their shop names and shows the summed sum and dollar totals. Rows are
 * read synchronously on each onResume and again when DialogTolov reports back through onBack after
 * an edit. Each load clears the list and both totals, so they only reflect the current table
 * contents.
 */
package com.ixteria.dur_novvot_agent.Tarix;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.MainMenuWindow.DialogTolov;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.Tarix.Adapter.TolovTarixAdapter;
import com.ixteria.dur_novvot_agent.Tarix.Notes.TolovTarixNote;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

public class Fragment_tolov_tarix extends Fragment implements TolovTarixAdapter.ItemClickListener, DialogTolov.ItemClickListener {
    private RecyclerView recyclerView;
    private CardView btn_exit_tolov_tarix;
    private TextView txt_jami, txt_jami_val;
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, for example 12.5 gives "12.5"
     * and 3.0 gives "3".
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private TolovTarixAdapter adapter;
    ArrayList<TolovTarixNote> list = new ArrayList<>();
    /**
     * Overwritten for every row, so after a load it holds the last row's type. Each list item
     * carries its own row's type.
     */
    String tur;
    long jami_summa_sum = 0;
    double jami_summa_val = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tolov_tarix, container, false);
        txt_jami = view.findViewById(R.id.txt_jami);
        txt_jami_val = view.findViewById(R.id.txt_jami_val);
        recyclerView = view.findViewById(R.id.recycer_tolov_tarix);
        btn_exit_tolov_tarix = view.findViewById(R.id.btn_exit_tolov_tarix);
        btn_exit_tolov_tarix.setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TolovTarixAdapter(getContext(), list, this::onItemClick);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        get_data();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The menu opens anchored to the tapped row's view, aligned right.
        PopupMenu popup = new PopupMenu(getContext(), view, Gravity.RIGHT);
        popup.getMenuInflater().inflate(R.menu.popup_menu_edit, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.edit_item:
                    // The dialog gets the selected payment and this::onBack, so an edit triggers a
                    // fresh load of list and totals.
                    DialogTolov dialog = new DialogTolov(getContext(), list.get(position), this::onBack);
                    // A transparent window background lets only the dialog layout's own shape
                    // show.
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    break;
            }
            return true;
        });
        popup.show();
    }

    @Override
    public void onBack() {
        get_data();
    }

    private void get_data() {
        try {
            list.clear();
            jami_summa_sum = 0;
            jami_summa_val = 0;

            DatabaseHelper baza = Splash.Mal_ulanish(getContext());
            // The LEFT JOIN keeps payments whose dokon_id has no shop row; their dok.nomi is then
            // null.
            String sql = "SELECT tolov.Id, dok.nomi, tolov.vaqti, tolov.summa_sum, tolov.summa_val, tolov.summa_plastik, tur  FROM " + Splash.tb_tolov + " AS tolov " +
                    "LEFT JOIN " + Splash.tb_dokon + " AS dok ON tolov.dokon_id = dok.dokon_id " +
                    "ORDER BY tolov.Id ASC";

            Cursor cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String Id = cursor.getString(0);
                    String dokon_nomi = cursor.getString(1);
                    String vaqti = cursor.getString(2);
                    String summa_sum = cursor.getString(3);
                    String summa_val = cursor.getString(4);
                    String summa_plastik = cursor.getString(5);
                    tur = cursor.getString(6);
                    long sum_sum = 0;
                    double sum_val = 0;
                    if (summa_sum != null && !summa_sum.equals("")) {
                        try {
                            // Spaces are removed and a comma becomes the decimal point before
                            // parsing, for example "1 250,75" gives 1250.75. longValue truncates
                            // that to 1250. A parse failure is logged and the row counts as 0.
                            sum_sum = new Double(summa_sum.replace(" ", "").replaceAll(",", ".").replaceAll("\\s+", "")).longValue();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, getContext());
                        }
                    }
                    if (summa_val != null && !summa_val.equals("")) {
                        try {
                            // Same cleanup as the sum amount, but the dollar value keeps its
                            // fraction.
                            sum_val = new Double(summa_val.replace(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, getContext());
                        }
                    }
                    jami_summa_sum += sum_sum;
                    jami_summa_val += sum_val;
                    // Stores the parsed amounts, not the raw text, and the plastik amount as stored.
                    list.add(new TolovTarixNote(Id, dokon_nomi, "" + sum_sum, "" + sum_val, summa_plastik, vaqti, tur));
                } while (cursor.moveToNext());
            }
            cursor.close();
            adapter.notifyDataSetChanged();
            try {
                // The sum total is shown as a whole number; the dollar total is first cut to at
                // most two decimals by decimalFormat.
                txt_jami.setText(Decimal_formatter.getDecimalFormattedString("" + jami_summa_sum) + " сум");
                txt_jami_val.setText(Decimal_formatter.getDecimalFormattedString(decimalFormat.format(jami_summa_val)) + " $");
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, getContext());
            }
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, getContext());
        }
    }
}
