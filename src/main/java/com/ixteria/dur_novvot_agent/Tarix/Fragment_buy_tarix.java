/*
 * Shows the history of saved orders and lets the user open, reopen for editing or delete one.
 * Get_data loads them on a background thread into rows, and onPostExecute copies rows into list,
 * the list the adapter shows. A tap writes the chosen order to the "byt_tarix" preferences and
 * then swaps in Fragment_buy_t_ichki. A long tap on an order with an id offers two actions.
 * Editing sets the order's saqlandi flag back to 0 and restores its shop in the "user"
 * preferences. Deleting removes the order from both order tables. Both actions reload the list.
 */
package com.ixteria.dur_novvot_agent.Tarix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.BuyurtmaFragment;
import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.Tarix.Adapter.BuyurtmaTovarTarixAdapter;
import com.ixteria.dur_novvot_agent.Tarix.Notes.BuyurtmaTarixNote;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Fragment_buy_tarix extends Fragment implements BuyurtmaTovarTarixAdapter.ItemClickListener, BuyurtmaTovarTarixAdapter.OnItemLongClickListener {

    private RecyclerView recycer_buy_history;
    private CardView btn_exit_buy_tarix;
    private BuyurtmaTovarTarixAdapter adapter;
    private List<BuyurtmaTarixNote> list;
    // get_data fills this one off the UI thread; onPostExecute copies it into list.
    private final List<BuyurtmaTarixNote> rows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_tarix, container, false);
        // The adapter and Get_data share this one list instance, so it must exist
        // before the adapter is built and must never be replaced, only cleared and refilled.
        list = new ArrayList<>();
        recycer_buy_history = view.findViewById(R.id.recycer_buy_history);
        btn_exit_buy_tarix = view.findViewById(R.id.btn_exit_buy_tarix);
        btn_exit_buy_tarix.setOnClickListener(v -> getActivity().onBackPressed());
        recycer_buy_history.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps this list instance, so notifyDataSetChanged in onPostExecute is enough
        // to show new rows.
        adapter = new BuyurtmaTovarTarixAdapter(getContext(), list);
        recycer_buy_history.setAdapter(adapter);
        // Hands this fragment's tap and long-tap handlers to the adapter; positions passed back
        // index list.
        adapter.init(this::onItemClick, this::onItemLongClicked);
        // The first load runs only when the view is created; later reloads come from the edit and
        // delete actions.
        new Get_data(getContext()).execute();

        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        BuyurtmaTarixNote object = list.get(position);

        // The selected order is passed to Fragment_buy_t_ichki through the "byt_tarix" preferences.
        // commit() writes before the transaction below is started.
        SharedPreferences settings = getContext().getSharedPreferences("byt_tarix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("id", object.getId());
        editor.putString("nomi", object.getNomi());
        editor.putString("summa_sum", object.getSumma_sum());
        editor.putString("summa_val", object.getSumma_val());
        editor.putString("turi", object.getTuri());
        editor.commit();

        Fragment_buy_t_ichki fragment = new Fragment_buy_t_ichki();
        // getFragmentManager is null when the fragment is not attached, so the transaction cannot
        // be built then.
        if (getFragmentManager() == null) {
            throw new AssertionError();
        }
        // The back stack entry lets the back button return to this history list.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_enter, R.anim.left_exit, R.anim.left_enter, R.anim.right_exit)
                .addToBackStack("tag").replace(R.id.framelayout_main, fragment).commit();
    }

    @Override
    public void onItemLongClicked(View view, int position) {
        BuyurtmaTarixNote object = list.get(position);
        Toast.makeText(getContext(), list.get(position).getNomi(), Toast.LENGTH_SHORT).show();
        // Rows with an empty id get only the name toast and no menu.
        if (!object.getId().equals("")) {

            String[] menu = {"Ўзгартириш", "Ўчириш",};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("");
            builder.setItems(menu, (clickDialog, which) -> {
                // Item 0 is the edit action; any other index falls to the delete branch.
                if (which == 0) {
                    DatabaseHelper baza = Splash.Mal_ulanish(getContext());
                    String sql = "SELECT * FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0";
                    Cursor cursor = baza.getData(sql);
                    // Any row with saqlandi = 0 counts as an open order. Reopening a second order
                    // is refused while one is open.
                    if (cursor != null && cursor.getCount() > 0) {
                        Toast.makeText(getContext(), "Хозирда ёпилмаган заказ мавжуд. Илтимос ўзгартириш учун аввал заказни тугатинг!", Toast.LENGTH_LONG).show();
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        alertDialogBuilder.setTitle("Ўзгартириш")
                                .setMessage("Ушбу танланган маълумотни ўзгартирмоқчимисиз?")
                                .setIcon(R.drawable.icon_refresh)
                                .setPositiveButton("Ха", (confirmDialog, whichButton) -> {
                                    String id = object.getId();
                                    // Every item row sharing this zakaz_raqam is flagged unsaved,
                                    // so the whole order drops out of the history query, which
                                    // keeps only saqlandi = 1.
                                    String sql1 = "UPDATE " + Splash.tb_zakaz + " SET saqlandi = 0 WHERE zakaz_raqam = '" + id + "'";
                                    // Also clears this order's rows from the send table.
                                    String sql2 = "DELETE FROM " + Splash.tb_zakaz_jonatishga + " WHERE zakaz_raqam = '" + id + "'";
                                    try {
                                        Splash.Mal_ulanish(getContext());
                                        Splash.databaseHelper.queryData(sql2);
                                        Splash.databaseHelper.queryData(sql1);
                                        // The order screen reads the shop from these preferences,
                                        // so the reopened order's own shop is put back.
                                        Cursor shop = Splash.databaseHelper.getReadableDatabase().rawQuery("SELECT dokon_id, region_id, dok_nomi FROM " + Splash.tb_zakaz + " WHERE zakaz_raqam = ?", new String[]{id});
                                        if (shop.moveToFirst()) {
                                            getContext().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("tan_dokon_id", shop.getString(0))
                                                    .putString("tan_region_id", shop.getString(1)).putString("tan_dokon_nomi", shop.getString(2)).apply();
                                        }
                                        shop.close();
                                        Toast.makeText(getContext(), "Муваффақиятли ўзгартирилди!", Toast.LENGTH_SHORT).show();
                                        // Reloads this list, then leaves the screen with the back
                                        // action.
                                        new Get_data(getContext()).execute();
                                        getActivity().onBackPressed();
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, getContext());
                                    }
                                })
                                .setNegativeButton("Йўқ", null);
                        alertDialogBuilder.show();
                    }
                    cursor.close();
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle("Ўчириш")
                            .setMessage("Ушбу танланган маълумотни ўчирмоқчимисиз?")
                            .setIcon(R.drawable.icon_delete_item)
                            .setPositiveButton("Ха", (deleteDialog, whichButton) -> {
                                String id = object.getId();
                                // Removes every item row of the order, and the order's rows in the
                                // send table, without touching saqlandi. The order then disappears
                                // from the history on reload.
                                String sql1 = "DELETE FROM " + Splash.tb_zakaz + " WHERE zakaz_raqam = '" + id + "'";
                                String sql2 = "DELETE FROM " + Splash.tb_zakaz_jonatishga + " WHERE zakaz_raqam = '" + id + "'";
                                try {
                                    DatabaseHelper baza = Splash.Mal_ulanish(getContext());
                                    baza.queryData(sql1);
                                    baza.queryData(sql2);
                                    Toast.makeText(getContext(), "Муваффақиятли ўчирилди!", Toast.LENGTH_SHORT).show();
                                    new Get_data(getContext()).execute();
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, getContext());
                                }
                            }).setNegativeButton("Йўқ", null);
                    dialogBuilder.show();
                }
            });
            builder.show();
        }
    }

    /**
     * Runs on the background thread from doInBackground and only appends to rows, which the
     * adapter never reads. rows is cleared beforehand in onPreExecute.
     */
    private void get_data() {
        try {
            BuyurtmaFragment.getAgentid(getContext());
            // Amounts are stored as text that may hold spaces, so these are stripped before SUM.
            // For example "1 250 000" sums as 1250000. GROUP BY gives one row per order, and
            // dok_nomi, vaqti and turi are taken from one of that order's rows.
            String sql = "SELECT zakaz_raqam, dok_nomi, vaqti, SUM(REPLACE(summa_sum, ' ', '')), SUM(REPLACE(summa_val, ' ', '')), turi " +
                    " FROM " + Splash.tb_zakaz + " WHERE saqlandi = 1 GROUP BY zakaz_raqam";
            // Uses Splash.databaseHelper, so doInBackground calls Splash.Mal_ulanish before this
            // method.
            Cursor cursor = Splash.databaseHelper.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String Id = cursor.getString(0).trim();
                    String dokon_nomi = cursor.getString(1).trim();
                    String vaqti = cursor.getString(2).trim();
                    // "%.0f" rounds the total to a whole number, for example 1250000.4 becomes
                    // "1250000", before Decimal_formatter formats it for display.
                    String summa_sum = String.format("%.0f", cursor.getDouble(3));
                    String summa_val = String.format("%.0f", cursor.getDouble(4));
                    String turi = cursor.getString(5).trim();

                    rows.add(new BuyurtmaTarixNote(Id, dokon_nomi, Decimal_formatter.getDecimalFormattedString(summa_sum), turi, vaqti, Decimal_formatter.getDecimalFormattedString(summa_val)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, getContext());
        }
    }

    // Loads the saved orders in the background while a progress dialog is shown
    private class Get_data extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute; it stays null if that step throws, which is why onPostExecute
         * checks it.
         */
        ProgressDialog dialog;
        Context context;

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared on the UI thread before the background load, so each reload starts
                // empty. The shown list and the adapter change only in onPostExecute.
                rows.clear();

                dialog = new ProgressDialog(context);
                dialog.setTitle("");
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
                Splash.Mal_ulanish(context);
                get_data();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // The result is not read by onPostExecute.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog is closed before the list is swapped, and each step has its own try,
                // so a failed dismiss still lets the list update.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                list.clear();
                list.addAll(rows);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }
}
