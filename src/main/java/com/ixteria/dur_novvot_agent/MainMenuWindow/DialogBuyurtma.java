/*
 * A dialog for choosing which entry an order is made for, picked from a locally stored list or
 * entered by hand, with two amounts shown for it and the sale and currency options stored in the
 * "user" preferences when saved. onCreate finds the views through init, allocates the two lists,
 * fills them from the local database in getData, and wires the listeners that read and write the
 * shared selection fields (tan_dokon_id, tan_region_id, tan_dokon_nomi, tan_dokon, qarz_som,
 * qarz_val). Those fields are written by the picker, by the add dialog and by DebtLoadTask, and
 * the save button copies them into preferences before calling nextPage and dismissing.
 * DebtLoadTask refreshes the two amounts from the server in two steps: it posts a request, then
 * polls for the answer, stores the answer in the local table and shows it.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.BuyurtmaFragment;
import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.MainMenuWindow.royh.Press_royh_adapter;
import com.ixteria.dur_novvot_agent.MainMenuWindow.royh.Press_royh_list;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.AppConstants;
import com.ixteria.dur_novvot_agent.DatabaseHelper;
import com.ixteria.dur_novvot_agent.xarita.SelectLocationWindow;
import com.ixteria.dur_novvot_agent.xarita.ShowLocationWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The instance fields hold the current selection between the separate dialogs and the background
 * task, so every listener reads the latest pick, not a copy.
 */
public class DialogBuyurtma extends Dialog {
    /**
     * The host's callback, called once from the save button after the selection has been written
     * to preferences.
     */
    DialogBuyurtmaInterface dialogBuyurtmaInterface;

    /**
     * The context is kept separately because toasts, startActivity and the DebtLoadTask progress
     * dialog all use this field rather than getContext().
     */
    public DialogBuyurtma(Context context, DialogBuyurtmaInterface dialogBuyurtmaInterface) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.dialogBuyurtmaInterface = dialogBuyurtmaInterface;
        this.context = context;
    }

    /**
     * The only contract with the host: it is told to continue once the dialog has stored its
     * choices.
     */
    public interface DialogBuyurtmaInterface {
        void nextPage();
    }

    Button btn_saqlash;
    Button btn_chiqish;

    TextView txt_qarzi_naqd;
    TextView txt_qarzi_val;
    TextView txt_oyna_nomi;

    RadioButton radio_naqt;
    RadioButton radio_kelish;
    RadioButton radio_val;
    RadioButton radio_per;
    RadioButton radio_som;

    TextView txt_dokon;
    TextView txt_region;

    /**
     * Filled by getData and shown by the picker; when it is empty at the moment the picker opens,
     * the user is offered a server load.
     */
    List<Press_royh_list> pressroyh_lists;
    /**
     * Filled by getData with the region id and name passed as the third and fourth constructor
     * arguments and empty strings in the first two.
     */
    ArrayList<Press_royh_list> regionlar_list;

    ImageView btn_update;
    ImageView btn_add_dokon;
    ImageView btn_show_location;

    /**
     * An empty id means nothing has been picked yet; the add dialog sets it to "0" to mark an
     * entry entered by hand.
     */
    String tan_region_id = "";
    String tan_dokon_id = "";
    String tan_dokon_nomi = "";
    /**
     * Both amounts start as "0", so saving without a pick or refresh stores "0" for each.
     */
    String qarz_som = "0", qarz_val = "0";
    /**
     * Set only by the picker and read only by the location button; the "0" id check there runs
     * first, so a hand-entered entry never reaches the coordinate check.
     */
    Press_royh_list tan_dokon;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buyurtma);

        // initlarni yuklash
        init();

        // The lists have to exist before getData below, which calls clear on them; a null list
        // would throw there and be logged, leaving the picker with nothing to show.
        pressroyh_lists = new ArrayList<Press_royh_list>();
        regionlar_list = new ArrayList<>();

        txt_dokon.setText(R.string.dokon_nomi_tanlang);

        // yangilash
        btn_update.setOnClickListener(v -> {
            // The three values are passed as user id, request type "1" and entry id, the order
            // doInBackground reads them back from its parameter array.
            String agent_id = BuyurtmaFragment.getAgentid(context);

            if (!tan_dokon_id.equals("")) {
                // Running on the thread pool keeps this task from waiting behind any other
                // AsyncTask queued on the default serial executor.
                new DebtLoadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, agent_id, "1", tan_dokon_id);
            } else
                Toast.makeText(context, "Дўконни танланг", Toast.LENGTH_SHORT).show();
        });

        btn_chiqish.setOnClickListener(v -> {
            try {
                dismiss();
            } catch (Exception e) {
                // A failed dismiss is logged rather than allowed to crash the click handler.
                Splash.XATOLIK_YOZISH(e, getContext());
            }
        });
        btn_show_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guards run in order: an empty id means no pick, "0" means an entry added by
                // hand with no stored coordinates, and a null object means the id did not come
                // from the picker.
                if (tan_dokon_id.equals("")) {
                    Toast.makeText(context, "Дўконни танланг!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tan_dokon_id.equals("0")) {
                    Toast.makeText(context, "Ушбу дукон манзили хали киритилмаган!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tan_dokon == null) {
                    Toast.makeText(context, "Дўконни танланг!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A coordinate that is null, empty or the string "0" counts as missing; both
                // coordinates have to pass.
                if (tan_dokon.getLatitude() == null || tan_dokon.getLatitude().isEmpty() || tan_dokon.getLatitude().equals("0") || tan_dokon.getLongitude() == null || tan_dokon.getLongitude().isEmpty() || tan_dokon.getLongitude().equals("0")) {
                    Toast.makeText(context, "Ушбу дукон манзили хали киритилмаган!", Toast.LENGTH_SHORT).show();
                } else {
                    // The coordinates reach ShowLocationWindow through the "showLocation"
                    // preferences, not intent extras; apply updates the in-memory values at once,
                    // so the activity started next reads them.
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("showLocation", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("latitude", tan_dokon.getLatitude());
                    editor.putString("longitude", tan_dokon.getLongitude());
                    editor.apply();
                    context.startActivity(new Intent(getContext(), ShowLocationWindow.class));
                }
            }
        });

        btn_saqlash.setOnClickListener(v -> {
            if (tan_dokon_id.equals("")) {
                // No shop is a cash sale: closing the order (Dialog_tolov) asks for a client only
                // when it is not paid in full.
            }
            // savdo_turi is "0" when radio_naqt is checked, "1" when radio_per is, and "2"
            // otherwise, which includes radio_kelish or no button checked; valyuta_turi is "0"
            // only for radio_som.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("tan_dokon_id", tan_dokon_id);
            editor.putString("tan_region_id", tan_region_id);
            editor.putString("tan_dokon_nomi", tan_dokon_nomi);
            editor.putString("savdo_turi", radio_naqt.isChecked() ? "0" : (radio_per.isChecked() ? "1" : "2"));
            editor.putString("valyuta_turi", radio_som.isChecked() ? "0" : "1");
            editor.putString("qarzi_val", qarz_val);
            editor.putString("qarzi_som", qarz_som);
            editor.apply();

            // nextPage runs before dismiss, so the host moves on even if dismissing throws.
            dialogBuyurtmaInterface.nextPage();
            try {
                dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, getContext());
            }
        });

        // The lists are read from the database once per onCreate, after all the views exist.
        getData();

        txt_dokon.setOnClickListener(v -> {
            try {
                // A fresh picker dialog and adapter are built on every tap, each over the current
                // pressroyh_lists.
                Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                RecyclerView listView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Press_royh_adapter adapterRecycler = new Press_royh_adapter(pressroyh_lists);
                listView.setLayoutManager(new LinearLayoutManager(getContext()));
                listView.setAdapter(adapterRecycler);
                adapterRecycler.notifyDataSetChanged();
                listView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), listView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The item is taken from the adapter, the same object the search filter
                        // below acts on, so the position refers to the rows on screen.
                        Press_royh_list list = (Press_royh_list) adapterRecycler.getItem(position);
                        txt_dokon.setText(list.getNomi());
                        txt_region.setText(list.getReg_nomi());

                        tan_dokon_id = list.getId();
                        tan_region_id = list.getReg_id();
                        tan_dokon_nomi = list.getNomi();
                        tan_dokon = list;

                        // The pick is written to preferences at once, before save; save writes the
                        // same three keys again along with the rest.
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("tan_dokon_id", tan_dokon_id);
                        editor.putString("tan_region_id", tan_region_id);
                        editor.putString("tan_dokon_nomi", tan_dokon_nomi);
                        editor.apply();
                        DatabaseHelper baza1 = Splash.Mal_ulanish(getContext());
                        @SuppressLint("Recycle") Cursor cursor;
                        // If the table has no row for this id, qarz_som and qarz_val keep whatever
                        // they held before, such as the previous pick's amounts; with several rows
                        // the last one read wins.
                        String sql = "SELECT qarzi_som, qarzi_val FROM " + Splash.tb_dokon + " WHERE dokon_id = " + tan_dokon_id;
                        cursor = baza1.getData(sql);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                qarz_som = cursor.getString(0);
                                qarz_val = cursor.getString(1);
                            }
                            while (cursor.moveToNext());
                            cursor.close();
                        }
                        // Both amounts are shown through the same formatter, one with the " сум"
                        // suffix and one with " $".
                        txt_qarzi_naqd.setText(Decimal_formatter.getDecimalFormattedString(qarz_som) + " сум");
                        txt_qarzi_val.setText(Decimal_formatter.getDecimalFormattedString(qarz_val) + " $");
                        dialog.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every edit to the search box re-runs the adapter's filter with the full
                        // current text.
                        adapterRecycler.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                dialog.show();
                // The check runs after the picker is shown, so the prompt appears on top of an
                // empty list.
                if (pressroyh_lists.size() == 0) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle("Маълумотларни юклаш");
                    dialogBuilder.setMessage("Маълумотлар сервердан юкланмаган, юклашни хохлайсизми?");
                    dialogBuilder.setIcon(R.drawable.icon_refresh);
                    dialogBuilder.setPositiveButton("Ха", (dialog1, whichButton) -> {
                        // When online, the presenter's load calls run in the order listed and the
                        // picker is closed, so the next tap builds a new one; when offline only a
                        // toast is shown.
                        if (Splash.isOnline(getContext())) {
                            MainMenuFragment.mainMenuPresenter.gt_tvr();
                            MainMenuFragment.mainMenuPresenter.gt_kontr();
                            MainMenuFragment.mainMenuPresenter.gt_kurs();
                            MainMenuFragment.mainMenuPresenter.gt_rgn();
                            MainMenuFragment.mainMenuPresenter.gt_gruppa();
                            MainMenuFragment.mainMenuPresenter.get_agent();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialogBuilder.setNegativeButton("Йўқ", null);
                    dialogBuilder.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, getContext());
            }

        });

        btn_add_dokon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A separate dialog for entering a new entry by hand; it writes the same
                    // selection fields as the picker.
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_dokon_add);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

                    EditText edt_nomi = dialog.findViewById(R.id.edt_nomi);
                    EditText edt_telefon = dialog.findViewById(R.id.edt_telefon);
                    EditText edt_manzili = dialog.findViewById(R.id.edt_manzili);
                    EditText edt_izox = dialog.findViewById(R.id.edt_izox);
                    TextView txt_location = dialog.findViewById(R.id.txt_location);
                    ImageView btn_add_location = dialog.findViewById(R.id.btn_add_location);

                    btn_chiqish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btn_add_location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This only opens SelectLocationWindow; nothing in this dialog reads a
                            // result back from it.
                            context.startActivity(new Intent(getContext(), SelectLocationWindow.class));
                        }
                    });

                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String nomi = edt_nomi.getText().toString().trim();
                                String telefon = edt_telefon.getText().toString().trim();
                                String manzili = edt_manzili.getText().toString().trim();
                                String izox = edt_izox.getText().toString().trim();

                                // Name, phone and address are required and checked in that order,
                                // so only the first missing one is reported; the note field may be
                                // empty.
                                if (nomi.equals("")) {
                                    Snackbar snackbar = Snackbar.make(btn_chiqish, "Илтимос номини киритинг!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                    return;
                                }

                                if (telefon.equals("")) {
                                    Snackbar snackbar = Snackbar.make(btn_chiqish, "Илтимос телефон рақамини киритинг!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                    return;
                                }

                                if (manzili.equals("")) {
                                    Snackbar snackbar = Snackbar.make(btn_chiqish, "Илтимос манзилини киритинг!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                    return;
                                }

                                // A hand-entered entry is stored with id "0" and region "0", and
                                // its details go under the yangi_* keys, since there is no table
                                // row to refer to.
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("tan_dokon_id", "0");
                                editor.putString("tan_region_id", "0");
                                editor.putString("tan_dokon_nomi", nomi);
                                editor.putString("yangi_manzili", manzili);
                                editor.putString("yangi_telefon", telefon);
                                editor.putString("yangi_izox", izox);
                                editor.apply();

                                txt_dokon.setText(nomi);
                                txt_region.setText(manzili);

                                // Setting the id to "0" instead of leaving it empty lets the
                                // refresh button pass its guard, so a refresh would then send "0"
                                // as the entry id.
                                tan_dokon_id = "0";
                                tan_region_id = "0";
                                tan_dokon_nomi = nomi;
                                // A new shop owes nothing yet, so the previous shop's debt is cleared.
                                qarz_som = "0";
                                qarz_val = "0";
                                // The displayed amounts are refreshed together with the fields, so
                                // the screen matches what save will store.
                                txt_qarzi_naqd.setText(Decimal_formatter.getDecimalFormattedString(qarz_som) + " сум");
                                txt_qarzi_val.setText(Decimal_formatter.getDecimalFormattedString(qarz_val) + " $");

                                dialog.dismiss();
                            } catch (Exception e) {
                                // Errors while saving the new entry are logged and the add dialog
                                // stays open.
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
            }
        });
    }


    /**
     * Builds the picker list in two passes: it first reads the allowed ids from the agent table,
     * then keeps each joined entry row whose id is among them, or every row when
     * Splash.HAMMA_MIJOZ_KORINSINMI is true. For example, with kontrlar "12:15", a row with id
     * "15" is kept and one with id "7" is dropped unless the flag is set. Any exception is logged
     * and leaves the lists as filled so far.
     */
    private void getData() {
        // With no agent row the allowed list stays empty, so only the flag can let rows through.
        List<String> kontrlar = new ArrayList<>();
        try {
            DatabaseHelper baza;
            @SuppressLint("Recycle") Cursor cursor;

            baza = Splash.Mal_ulanish(getContext());
            String sql = "SELECT kontrlar FROM " + Splash.tb_agent;
            cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // With several agent rows, only the last row's list is kept; matching is exact
                    // string equality, so "15" and " 15" differ.
                    kontrlar = Arrays.asList(cursor.getString(0).split(":"));
                }
                while (cursor.moveToNext());
                cursor.close();
            }

            pressroyh_lists.clear();
            @SuppressLint("Recycle") Cursor cursor12;
            DatabaseHelper baza12 = Splash.Mal_ulanish(getContext());
            // The LEFT JOIN keeps entries with no matching region, whose region name then comes
            // back null.
            String sql12 = "SELECT kon.region_id, kon.dokon_id, kon.nomi, " +
                    "reg.nomi, kon.latitude, kon.longitude " +
                    "FROM " + Splash.tb_dokon + " AS kon " +
                    "LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id";
            cursor12 = baza12.getData(sql12);
            if (cursor12 != null && cursor12.getCount() > 0) {
                cursor12.moveToFirst();
                do {
                    String reg_id = cursor12.getString(0);
                    String kontr_id = cursor12.getString(1);
                    String nomi = cursor12.getString(2);
                    String reg_nomi = cursor12.getString(3);
                    String latitude = cursor12.getString(4);
                    String longitude = cursor12.getString(5);

                    // The flag is checked after the list lookup, but either one alone admits the
                    // row.
                    if (kontrlar.contains(kontr_id) || Splash.HAMMA_MIJOZ_KORINSINMI) {
                        Press_royh_list royh_list = new Press_royh_list(reg_id, reg_nomi, kontr_id, nomi);
                        royh_list.setLatitude(latitude);
                        royh_list.setLongitude(longitude);

                        pressroyh_lists.add(royh_list);
                    }
                }
                while (cursor12.moveToNext());
                cursor12.close();
            }
            regionlar_list.clear();

            @SuppressLint("Recycle") Cursor cursor1;
            DatabaseHelper baza1 = Splash.Mal_ulanish(getContext());
            // Every region is read without filtering, unlike the entry list.
            String sql1 = "SELECT reg.region_id, reg.nomi FROM " + Splash.tb_region + " AS reg";
            cursor1 = baza1.getData(sql1);
            if (cursor1 != null && cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                do {
                    String reg_id = cursor1.getString(0);
                    String reg_nomi = cursor1.getString(1);
                    regionlar_list.add(new Press_royh_list("", "", reg_id, reg_nomi));
                }
                while (cursor1.moveToNext());
                cursor1.close();
            }
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, getContext());
        }
    }

    /**
     * Fetches the two amounts for one entry from the server: one POST registers a request and
     * returns its id, then the answer endpoint is polled with that id every 500 ms. doInBackground
     * returns "ok" with the answer in qarz_naqd, "inter" when the device goes offline, or "no" on
     * any failure, and onPostExecute chooses its branch from that string.
     */
    private class DebtLoadTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        String qarz_naqd = "";
        /**
         * Shared between the UI thread, which clears it from the progress dialog's cancel
         * listener, and the polling loop on the background thread, which stops once it is false.
         */
        boolean polling = true;
        String dokon_id = "";
        String user_id = "";
        String sorov_turi = "";
        Context context;

        /**
         * Holds the most recent poll reply; a reply of "no" or "no_c" means the answer is not
         * ready and the loop goes round again.
         */
        String javob = "";

        DebtLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Cancelling the progress dialog is the only way to stop the polling in
                // doInBackground. Touching outside is disabled, so only the back key clears
                // polling. The task itself is never cancelled, so onPostExecute still runs and
                // shows the error snackbar.
                dialog.setOnCancelListener(dialog -> polling = false);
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

        /**
         * Expects exactly three parameters in the order user id, request type, entry id; the entry
         * id is sent as sorov_izox and later used for the local update.
         */
        @Override
        protected String doInBackground(String... strings) {
            this.user_id = strings[0];
            this.sorov_turi = strings[1];
            this.dokon_id = strings[2];

            String sorovId;
            try {
                // 1-qadam talabchan sorovn inServerga jo'natamiz
                String url = Splash.getBaseUrl() + AppConstants.in_savl + AppConstants.phpExtension;

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
                nameValuePairs.add(new BasicNameValuePair("sorov_turi", sorov_turi));
                nameValuePairs.add(new BasicNameValuePair("sorov_izox", dokon_id));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // The first reply is taken as the request id that the polls refer to; a null,
                // empty, "no_c" or "no" reply skips polling and the task ends with "no".
                sorovId = httpclient.execute(httppost, responseHandler);

                // 2- qadam javobni olishga harakat qilamiz
                if (sorovId != null
                        && !sorovId.equals("")
                        && !sorovId.equals("no_c")
                        && !sorovId.equals("no")) {
                    // This loop has no retry limit. It ends on the first usable reply, when the
                    // connection check fails ("inter"), when a poll request fails ("no"), or when
                    // polling is cleared by cancelling the dialog or by an error while reading the
                    // reply.
                    while (polling) {
                        // The connection is checked before each poll, so losing the network
                        // mid-wait ends the task with "inter" on the next round.
                        if (Splash.isOnline(context)) {
                            try {
                                String url1 = Splash.getBaseUrl() + AppConstants.gt_jvb + AppConstants.phpExtension;

                                List<NameValuePair> nameValuePairs1 = new ArrayList<>();
                                nameValuePairs1.add(new BasicNameValuePair("user_id", user_id));
                                nameValuePairs1.add(new BasicNameValuePair("sorov_id", sorovId));

                                HttpClient httpclient1 = new DefaultHttpClient();
                                HttpPost httppost1 = new HttpPost(url1);
                                httppost1.setEntity(new UrlEncodedFormEntity(nameValuePairs1, "UTF-8"));
                                ResponseHandler<String> responseHandler1 = new BasicResponseHandler();
                                javob = httpclient1.execute(httppost1, responseHandler1);
                                // Each poll uses a new client, which is shut down after it
                                // replies.
                                httpclient1.getConnectionManager().shutdown();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return "no";
                            }
                            // Any reply other than "no" or "no_c" counts as the answer and is
                            // handed to onPostExecute through qarz_naqd. A poll request that
                            // throws ends the task as a failure.
                            if (javob != null
                                    && !javob.equals("no")
                                    && !javob.equals("no_c")) {
                                try {
                                    {   // javobni holatini tushunish
                                        qarz_naqd = javob;
                                        return "ok";
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                    polling = false;
                                }
                            }
                            // The half-second pause applies only to unready replies; an answer
                            // arriving on the third poll comes after about one second of sleeping
                            // plus the request times.
                            Thread.sleep(500);
                        } else {
                            return "inter";
                        }
                    }
                }
            } catch (Exception e) {
                // An exception from the first request or from sleeping falls through to the final
                // "no".
                e.printStackTrace();
            }

            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // An "ok" reply is split on ":" into the two amounts: "150000:20" gives qarz_som
            // "150000" and qarz_val "20". A reply with no colon sets qarz_som to the whole reply,
            // throws on the second index, logs it, and qarz_val keeps its old value, which is then
            // shown and stored.
            if (result.equals("ok")) {
                // gelgan ma'lumotlar bilan ishlaymiz
                if (qarz_naqd != null) {

                    if (!qarz_naqd.equals("")) {
                        try {
                            String[] separated = qarz_naqd.split(":");
                            qarz_som = separated[0];
                            qarz_val = separated[1];
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                    } else {
                        // An empty reply is zero debt, turned into "0", so the check below always
                        // takes the display branch.
                        qarz_naqd = "0";
                        qarz_som = "0";
                        qarz_val = "0";
                    }

                    // 4- qarz summasini tekshiramiz
                    if (!qarz_naqd.equals("")) {
                        txt_qarzi_naqd.setText(Decimal_formatter.getDecimalFormattedString(qarz_som) + " сум");
                        txt_qarzi_val.setText(Decimal_formatter.getDecimalFormattedString(qarz_val) + " $");
                        // 5. qarz ma'lumotlarini saqlash
                        try {
                            // The row updated is the shop the request was sent for (dokon_id), even
                            // when another shop has been picked since.
                            String sql1 = "UPDATE " + Splash.tb_dokon + " SET qarzi_som = ?, qarzi_val = ?  WHERE dokon_id = ?";
                            DatabaseHelper baza = Splash.Mal_ulanish(context);
                            // The arguments follow the placeholder order in the statement: the
                            // first amount, the second amount, then the entry id.
                            baza.executeWith3Args(qarz_som, qarz_val, dokon_id, sql1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else {
                        txt_qarzi_naqd.setText("0");
                    }
                }
            } else if (result.equals("inter")) {
                // Both error snackbars are anchored on the main dialog's save button, so they show
                // in this dialog rather than in the closed progress dialog.
                Snackbar snackbar = Snackbar.make(btn_saqlash, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(btn_saqlash, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }

        }
    }

    /**
     * Finds every view the listeners in onCreate use, so it has to run before they are set. It
     * also resets latitude and longitude in the "user" preferences to "0" each time the dialog is
     * created.
     */
    private void init() {
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_chiqish = findViewById(R.id.btn_chiqish);

        txt_qarzi_naqd = findViewById(R.id.txt_qarzi_naqd);
        txt_qarzi_val = findViewById(R.id.txt_qarzi_val);

        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        txt_dokon = findViewById(R.id.combo_dokon);
        txt_region = findViewById(R.id.combo_region);

        btn_update = findViewById(R.id.btn_update);

        radio_naqt = findViewById(R.id.radio_naqt);
        radio_kelish = findViewById(R.id.radio_kelish);

        radio_val = findViewById(R.id.radio_val);
        radio_per = findViewById(R.id.radio_per);
        radio_som = findViewById(R.id.radio_som);

        btn_add_dokon = findViewById(R.id.btn_add_dokon);
        btn_show_location = findViewById(R.id.btn_show_location);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("latitude", "0");
        editor.putString("longitude", "0");
        editor.apply();
        // A missing key reads as "1" and keeps the layout's title; any other value switches the
        // title text.
        String vazvrat = getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString("vazvrat", "1");
        if (!vazvrat.equals("1")) {
            txt_oyna_nomi.setText("Возврат");
        }
    }
}
