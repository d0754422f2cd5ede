/*
 * Lets the user enter or edit one payment from a shop and shows and refreshes that shop's cached
 * debt. onCreate binds the views through init, fills the fields from the stored row when editing,
 * then attaches the listeners. The chosen shop and region ids live both in fields and in the
 * "user" shared preferences, which the refresh button reads. The amount typed in edt_summa is
 * turned into the sum and dollar labels according to the checked radio button and the rate from
 * MainActivity.getKurs, and saving writes those labels to Splash.tb_tolov. DebtFetchTask posts a
 * debt request, polls for the answer, then shows the debt and writes it to Splash.tb_dokon.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.MainMenuWindow.royh.Press_royh_adapter;
import com.ixteria.dur_novvot_agent.MainMenuWindow.royh.Press_royh_list;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.Tarix.Notes.TolovTarixNote;
import com.ixteria.dur_novvot_agent.AppConstants;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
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
 * Dialog for entering one payment for a shop. With a null tolovNote it inserts a new row into
 * Splash.tb_tolov; otherwise it loads and updates the row whose Id is tolovNote.getId().
 */
public class DialogTolov extends Dialog {

    Button btn_chiqish, btn_saqlash;
    RadioButton radio_sum, radio_val, radio_sumga_val, radio_valga_sum;
    TextView combo_agent, combo_dokon, combo_region, txt_qarzi_naqd, txt_qarzi_val, txt_sum, txt_val;
    /**
     * Ids of the chosen region and shop; an empty tan_dokon_id means no shop is chosen, and saving
     * is refused until one is.
     */
    String tan_region_id = "";
    String tan_dokon_id = "";
    /**
     * Payment type code read from the tur column, "0" to "3"; it matches the radio button order
     * used when saving.
     */
    String tan_dokon_nomi = "", vid = "0";
    /**
     * Values of the edited row, filled only when tolovNote is not null.
     */
    String reg_id, dokon_id, dokon_nomi, summa_sum, summa_val, summa_plastik, izox, reg_nomi;
    /**
     * Debt strings shown in the two debt labels; they stay "0" until a local query or
     * DebtFetchTask replaces them.
     */
    String qarz_som = "0", qarz_val = "0";
    ImageView btn_update;

    EditText edt_summa, edt_izox, edt_dollar_kursi;
    RadioGroup radi_grop;

    /**
     * Shop list behind the picker; created in init and refilled by getData each time the picker
     * opens.
     */
    List<Press_royh_list> pressroyh_lists;
    Context context;
    /**
     * Null selects insert mode on save; otherwise the row with this note's Id is loaded and
     * updated.
     */
    TolovTarixNote tolovNote;

    /**
     * Called only after a successful update in edit mode, not after an insert.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onBack();
    }

    /**
     * Only stores its arguments; views exist only once onCreate has set the layout.
     */
    public DialogTolov(Context context, TolovTarixNote tolovNote, ItemClickListener itemClickListener) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.context = context;
        this.tolovNote = tolovNote;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tolov_oyna);
        // Must follow setContentView, because init looks the views up in this layout.
        init();

        // Shows the rate, but every conversion below calls MainActivity.getKurs again instead of
        // reading this field.
        edt_dollar_kursi.setText(MainActivity.getKurs(getContext()));

        if (tolovNote != null) {
            try {
                DatabaseHelper baza = Splash.Mal_ulanish(getContext());
                // LEFT JOINs keep the payment row even when its shop or region is missing, with
                // null names in that case.
                String sql = "SELECT dok.nomi, tolov.region_id, tolov.dokon_id, tolov.summa_sum, tolov.summa_val, tolov.summa_plastik, tolov.tur, tolov.izox, reg.nomi  FROM " + Splash.tb_tolov +
                        " AS tolov LEFT JOIN " + Splash.tb_dokon + " AS dok ON tolov.dokon_id = dok.dokon_id  LEFT JOIN " + Splash.tb_region + " AS reg ON tolov.region_id = reg.region_id" +
                        " WHERE tolov.Id = '" + tolovNote.getId() + "'";
                Cursor cursor = baza.getData(sql);
                // If several rows matched, the loop would leave the last row's values in the
                // fields.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        dokon_nomi = cursor.getString(0);
                        reg_id = cursor.getString(1);
                        dokon_id = cursor.getString(2);
                        summa_sum = cursor.getString(3);
                        summa_val = cursor.getString(4);
                        summa_plastik = cursor.getString(5);
                        vid = cursor.getString(6);
                        izox = cursor.getString(7);
                        reg_nomi = cursor.getString(8);
                    } while (cursor.moveToNext());
                    cursor.close();
                }

                combo_dokon.setText(dokon_nomi);
                combo_region.setText(reg_nomi);
                // The sum label is formatted while the dollar label keeps the stored text as it
                // is.
                txt_sum.setText(Decimal_formatter.getDecimalFormattedString(summa_sum));
                txt_val.setText(summa_val);
                edt_izox.setText(izox);

                tan_dokon_id = dokon_id;
                tan_region_id = reg_id;
                tan_dokon_nomi = dokon_nomi;

                // The edt_summa watcher and the radio group listener are attached later in
                // onCreate, so the text set here does not recompute txt_sum or txt_val; they keep
                // the stored values. Type "2" means dollars were typed and converted to sum, so
                // the typed amount is recovered as summa_sum divided by the current rate, e.g.
                // 1200000 / 12000 gives "100.0". Type "3" does the reverse: summa_val 50 times
                // 12000 gives "600000.0".
                switch (vid) {
                    case "0":
                        radio_sum.setChecked(true);
                        edt_summa.setText(summa_sum);
                        edt_summa.setSelection(edt_summa.getText().length());
                        break;
                    case "1":
                        radio_val.setChecked(true);
                        edt_summa.setText(summa_val);
                        edt_summa.setSelection(edt_summa.getText().length());
                        break;
                    case "2":
                        radio_sumga_val.setChecked(true);
                        edt_summa.setText(String.valueOf(Double.parseDouble(summa_sum) / Double.parseDouble(MainActivity.getKurs(getContext()))));
                        edt_summa.setSelection(edt_summa.getText().length());
                        break;
                    case "3":
                        radio_valga_sum.setChecked(true);
                        edt_summa.setText(String.valueOf(Double.parseDouble(summa_val) * Double.parseDouble(MainActivity.getKurs(getContext()))));
                        edt_summa.setSelection(edt_summa.getText().length());
                        break;
                }

                SharedPreferences user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = user.edit();
                prefEditor.putString("tan_dokon_id_tolov", tan_dokon_id);
                prefEditor.putString("tan_region_id_tolov", tan_region_id);
                prefEditor.apply();

                DatabaseHelper baza1 = Splash.Mal_ulanish(getContext());
                // Reads the debt cached for this shop so both labels are filled without a network
                // call.
                String sql1 = "SELECT qarzi_som, qarzi_val FROM " + Splash.tb_dokon + " WHERE dokon_id = " + tan_dokon_id;
                Cursor cursor1 = baza1.getData(sql1);
                if (cursor1 != null && cursor1.getCount() > 0) {
                    cursor1.moveToFirst();
                    do {
                        qarz_som = cursor1.getString(0);
                        qarz_val = cursor1.getString(1);
                    } while (cursor1.moveToNext());
                    cursor1.close();
                }

                txt_qarzi_naqd.setText(Decimal_formatter.getDecimalFormattedString(qarz_som) + " сум");
                txt_qarzi_val.setText(Decimal_formatter.getDecimalFormattedString(qarz_val) + " $");

            } catch (Exception ex) {
                // A failure here is logged and the dialog stays open with whatever fields were set
                // before the failure.
                Splash.XATOLIK_YOZISH(ex, getContext());
            }
        }


        // Closes without saving and without calling itemClickListener.
        btn_chiqish.setOnClickListener(v -> dismiss());

        // This runs after the edit-mode block above, so the two keys hold the loaded payment's shop,
        // or are empty for a new payment. btn_update reads the shop id from these keys, not from
        // tan_dokon_id; picking a shop from the list below replaces them.
        SharedPreferences user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = user.edit();
        prefEditor.putString("tan_dokon_id_tolov", tan_dokon_id);
        prefEditor.putString("tan_region_id_tolov", tan_region_id);
        prefEditor.apply();

        btn_update.setOnClickListener(v -> {
            // The shop id comes from preferences, so it is whatever the load or the last pick
            // stored.
            String dokon_id = getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString("tan_dokon_id_tolov", "");
            if (!dokon_id.equals("")) {
                DebtFetchTask debtFetchTask = new DebtFetchTask(context);
                // Arguments arrive in doInBackground in this order: agent id, request type "1",
                // shop id.
                debtFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MainActivity.getAgentid(getContext()), "1", dokon_id);
            } else {
                Toast.makeText(context, "Дўконни танланг", Toast.LENGTH_SHORT).show();
            }
        });

        combo_dokon.setOnClickListener(v -> {
            try {

                // Rebuilds pressroyh_lists from the local tables so the picker reflects the latest
                // downloaded shops.
                getData();

                // A second dialog on top of this one holds the searchable shop list.
                Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                RecyclerView recyclerView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(v1 -> dialog.dismiss());

                // The adapter is built over pressroyh_lists, which getData has just refilled.
                Press_royh_adapter adapter = new Press_royh_adapter(pressroyh_lists);

                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            // The item is taken from the adapter at the clicked position.
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);

                            combo_dokon.setText(list.getNomi());
                            combo_region.setText(list.getReg_nomi());

                            // Replaces the chosen shop and region, then mirrors them into
                            // preferences so the refresh button asks about this shop.
                            tan_dokon_id = list.getId();
                            tan_region_id = list.getReg_id();
                            tan_dokon_nomi = list.getNomi();

                            SharedPreferences user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefEditor = user.edit();
                            prefEditor.putString("tan_dokon_id_tolov", tan_dokon_id);
                            prefEditor.putString("tan_region_id_tolov", tan_region_id);
                            prefEditor.apply();

                            // Shows the newly picked shop's cached debt from the local table.
                            DatabaseHelper baza = Splash.Mal_ulanish(getContext());
                            String sql1 = "SELECT qarzi_som, qarzi_val FROM " + Splash.tb_dokon + " WHERE dokon_id = " + tan_dokon_id;
                            Cursor cursor1 = baza.getData(sql1);
                            if (cursor1 != null && cursor1.getCount() > 0) {
                                cursor1.moveToFirst();
                                do {
                                    qarz_som = cursor1.getString(0);
                                    qarz_val = cursor1.getString(1);
                                } while (cursor1.moveToNext());
                                cursor1.close();
                            }

                            txt_qarzi_naqd.setText(Decimal_formatter.getDecimalFormattedString(qarz_som) + " сум");
                            txt_qarzi_val.setText(Decimal_formatter.getDecimalFormattedString(qarz_val) + " $");

                            // The picker closes only when everything above succeeded; on an
                            // exception it stays open.
                            dialog.dismiss();

                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, getContext());
                        }

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));

                EditText edt_search = dialog.findViewById(R.id.edt_search);

                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Every keystroke passes the whole search text to the adapter's filter.
                        adapter.getFilter().filter(charSequence);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                dialog.show();

                // An empty list after getData means no permitted shops are in the local tables, so
                // the user is offered a download.
                if (pressroyh_lists.size() == 0) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle("Маълумотларни юклаш");
                    dialogBuilder.setMessage("Маълумотлар сервердан юкланмаган, юклашни хохлайсизми?");
                    dialogBuilder.setIcon(R.drawable.icon_refresh);

                    dialogBuilder.setPositiveButton("Ха", (dialog1, whichButton) -> {
                        if (Splash.isOnline(getContext())) {
                            // Starts the presenter's loads and closes the picker; the list is not
                            // rebuilt here, so the user reopens the picker to see the new shops.
                            MainMenuFragment.mainMenuPresenter.gt_tvr();
                            MainMenuFragment.mainMenuPresenter.gt_kontr();
                            MainMenuFragment.mainMenuPresenter.gt_kurs();
                            MainMenuFragment.mainMenuPresenter.gt_rgn();
                            MainMenuFragment.mainMenuPresenter.gt_gruppa();
                            MainMenuFragment.mainMenuPresenter.get_agent();
                            if (dialog != null)
                                dialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Declining only closes the question and leaves the empty picker open.
                    dialogBuilder.setNegativeButton("Йўқ", null);
                    dialogBuilder.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, getContext());
            }
        });

        // Converts each edit of the amount into the label that the checked payment type saves.
        edt_summa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    String txt = charSequence.toString().trim();
                    // "00" is collapsed to "0"; that setText re-enters this method with "0", which
                    // clears both labels.
                    if (txt.equals("00")) {
                        edt_summa.setText("0");
                        edt_summa.setSelection(edt_summa.getText().length());
                    } else if (!txt.equals("0") && !txt.equals("")) {
                        if (radio_sum.isChecked()) {
                            txt_sum.setText(Decimal_formatter.getDecimalFormattedString(txt));
                        } else if (radio_val.isChecked()) {
                            txt_val.setText(txt);
                        } else if (radio_sumga_val.isChecked()) {
                            // Dollars typed, sum stored: "100" at rate "12000" gives 1200000.00,
                            // then formatted. An empty rate is replaced by "0".
                            txt_sum.setText(Decimal_formatter.getDecimalFormattedString(String.format(Locale.US, "%.2f",
                                    Double.parseDouble(txt) * Double.parseDouble(
                                            (!MainActivity.getKurs(getContext()).equals("")) ?
                                                    MainActivity.getKurs(getContext()) : "0"))));
                        } else if (radio_valga_sum.isChecked()) {
                            // Sum typed, dollars stored: "600000" at rate "12000" gives "50.00",
                            // kept with two decimals and not formatted.
                            txt_val.setText(String.format(Locale.US, "%.2f", Double.parseDouble(txt) / Double.parseDouble(
                                    (!MainActivity.getKurs(getContext()).equals("")) ?
                                            MainActivity.getKurs(getContext()) : "0")));
                        }
                    } else {
                        // An empty or "0" amount clears both labels.
                        txt_sum.setText("");
                        txt_val.setText("");
                    }

                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_saqlash.setOnClickListener(v -> {
            // Spaces are stripped from the label text before it is stored.
            String summa_sumda = txt_sum.getText().toString().trim().replaceAll(" ", "");
            String summa_valda = txt_val.getText().toString().trim().replaceAll(" ", "");
            // Apostrophes become backticks and line breaks become spaces, so the note is kept on
            // one line.
            String izox = edt_izox.getText().toString().replaceAll("'", "`").replaceAll("\n", " ").trim();

            // Needs a chosen shop and an amount that is neither empty nor exactly "0"; "0.0"
            // passes this check.
            if (!tan_dokon_id.equals("")) {
                if (!edt_summa.getText().toString().equals("") && !edt_summa.getText().toString().equals("0")) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    // Timestamp in device local time, day first.
                    String vaqti = df.format(c.getTime());

                    DatabaseHelper baza = Splash.Mal_ulanish(context);

                    if (tolovNote != null) {
                        try {
                            String sql = "UPDATE " + Splash.tb_tolov + " SET region_id = ?, dokon_id = ?, summa_sum = ?, summa_val = ?, summa_plastik = ?, vaqti = ?, izox = ?, tur = ? WHERE Id = '" + tolovNote.getId() + "'";
                            // tur is derived from the checked radio button in the same order the
                            // load switch reads it, and summa_plastik is written as "0".
                            baza.executeWith8Args(tan_region_id, tan_dokon_id, summa_sumda, summa_valda, "0", vaqti, izox, radio_sum.isChecked() ? "0" : radio_val.isChecked() ? "1" : radio_sumga_val.isChecked() ? "2" : "3", sql);
                            // Notifies the caller before closing; if the update throws, the error
                            // is logged and the dialog stays open.
                            itemClickListener.onBack();
                            dismiss();
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, getContext());
                        }
                    } else {
                        try {
                            String sql = "INSERT INTO " + Splash.tb_tolov + " (region_id, dokon_id, summa_sum, summa_val, summa_plastik, vaqti, izox, tur) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                            baza.executeWith8Args(tan_region_id, tan_dokon_id, summa_sumda, summa_valda, "0", vaqti, izox, radio_sum.isChecked() ? "0" : radio_val.isChecked() ? "1" : radio_sumga_val.isChecked() ? "2" : "3", sql);
                            // Insert mode closes first and then refreshes the main menu;
                            // itemClickListener is not called here.
                            dismiss();
                            MainMenuFragment.updateInfo(context);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, getContext());
                        }
                    }
                } else {
                    Toast.makeText(context, "Суммани киритинг!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Дўконни танланг!", Toast.LENGTH_SHORT).show();
            }
        });

        // Switching the payment type recomputes from edt_summa and clears the other label, so only
        // one amount is filled.
        radi_grop.setOnCheckedChangeListener((radioGroup, id) -> {
            try {
                if (!edt_summa.getText().toString().equals("")) {
                    if (id == R.id.radio_sum) {
                        txt_sum.setText(Decimal_formatter.getDecimalFormattedString(edt_summa.getText().toString()));
                        txt_val.setText("");
                    } else if (id == R.id.radio_val) {
                        txt_val.setText(edt_summa.getText().toString());
                        txt_sum.setText("");
                    } else if (id == R.id.radio_sumga_val) {
                        // Same conversion as in the watcher: typed dollars times the rate give the
                        // sum.
                        txt_sum.setText(Decimal_formatter.getDecimalFormattedString(String.format(Locale.US, "%.2f", Double.parseDouble(edt_summa.getText().toString()) * Double.parseDouble(
                                (!MainActivity.getKurs(getContext()).equals("")) ?
                                        MainActivity.getKurs(getContext()) : "0"))));
                        txt_val.setText("");
                    } else if (id == R.id.radio_valga_sum) {
                        txt_val.setText(String.format(Locale.US, "%.2f", Double.parseDouble(edt_summa.getText().toString()) / Double.parseDouble(
                                (!MainActivity.getKurs(getContext()).equals("")) ?
                                        MainActivity.getKurs(getContext()) : "0")));
                        txt_sum.setText("");
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, getContext());
            }
        });
    }

    /**
     * Fills pressroyh_lists with shops the agent may see, each paired with its region name.
     */
    private void getData() {
        List<String> kontrlar = new ArrayList<>();
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(getContext());
            String sql = "SELECT kontrlar FROM " + Splash.tb_agent;
            Cursor cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // The agent's permitted shop ids are stored as one colon-separated string,
                    // e.g. "12:15:40" gives "12", "15" and "40". With several agent rows the last
                    // one wins; with none the list stays empty.
                    kontrlar = Arrays.asList(cursor.getString(0).split(":"));
                } while (cursor.moveToNext());
                cursor.close();
            }

            // Cleared before refilling so repeated opens do not duplicate entries.
            pressroyh_lists.clear();

            DatabaseHelper baza1 = Splash.Mal_ulanish(getContext());
            String sql1 = "SELECT kon.region_id, kon.dokon_id, kon.nomi, reg.nomi FROM " + Splash.tb_dokon + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg" +
                    " ON kon.region_id = reg.region_id";
            Cursor cursor1 = baza1.getData(sql1);
            if (cursor1 != null && cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                do {
                    String reg_id = cursor1.getString(0);
                    String kontr_id = cursor1.getString(1);
                    String nomi = cursor1.getString(2);
                    String reg_nomi = cursor1.getString(3);
                    // A shop is listed when its id is among the agent's ids or when
                    // Splash.HAMMA_MIJOZ_KORINSINMI lets every shop through.
                    if (kontrlar.contains(kontr_id) || Splash.HAMMA_MIJOZ_KORINSINMI) {
                        pressroyh_lists.add(new Press_royh_list(reg_id, reg_nomi, kontr_id, nomi));
                    }
                } while (cursor1.moveToNext());
                cursor1.close();
            }

        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, getContext());
        }

    }

    /**
     * Creates the list and binds every view; it runs once, right after setContentView.
     */
    private void init() {
        pressroyh_lists = new ArrayList<>();

        btn_chiqish = findViewById(R.id.btn_chiqish);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        radio_sum = findViewById(R.id.radio_sum);
        radio_val = findViewById(R.id.radio_val);
        radio_sumga_val = findViewById(R.id.radio_sumga_val);
        radio_valga_sum = findViewById(R.id.radio_valga_sum);
        radi_grop = findViewById(R.id.radi_grop);
        combo_agent = findViewById(R.id.combo_agent);
        combo_dokon = findViewById(R.id.combo_dokon);
        combo_region = findViewById(R.id.combo_region);
        txt_qarzi_naqd = findViewById(R.id.txt_qarzi_naqd);
        txt_qarzi_val = findViewById(R.id.txt_qarzi_val);
        txt_sum = findViewById(R.id.txt_sum);
        txt_val = findViewById(R.id.txt_val);
        edt_summa = findViewById(R.id.edt_summa);
        edt_izox = findViewById(R.id.edt_izox);
        edt_dollar_kursi = findViewById(R.id.edt_dollar_kursi);
        // Note input capitalises the first letter of each sentence.
        edt_izox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        btn_update = findViewById(R.id.btn_update);
    }

    /**
     * Asks the server for one shop's debt in two steps: a request that returns a request id, then
     * polling for the answer to that id. doInBackground returns "ok", "no" or "inter", and
     * onPostExecute turns that into labels, a database update or a snackbar.
     */
    private class DebtFetchTask extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        String qarz_naqd = "";
        /**
         * Cleared when the progress dialog is cancelled; ends the polling loop at its next check.
         */
        boolean polling = true;
        /**
         * Hold the arguments and the last poll answer so both the background method and
         * onPostExecute can read them.
         */
        String dokon_id = "", user_id = "", sorov_turi = "", javob = "";

        Context context;

        DebtFetchTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Touching outside does not cancel; only the back button cancels, and that stops
                // polling.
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

        @Override
        protected String doInBackground(String... strings) {
            user_id = strings[0];
            sorov_turi = strings[1];
            dokon_id = strings[2];
            try {
                // First request: sends the agent id, the request type and the shop id, the last
                // under the name sorov_izox.
                String url = Splash.getBaseUrl() + AppConstants.in_savl + AppConstants.phpExtension;

                List<NameValuePair> parameters = new ArrayList<>();
                parameters.add(new BasicNameValuePair("user_id", user_id));
                parameters.add(new BasicNameValuePair("sorov_turi", sorov_turi));
                parameters.add(new BasicNameValuePair("sorov_izox", dokon_id));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                // The response body is taken as the request id; BasicResponseHandler throws on a
                // non-success status, which ends the task as "no".
                String sorovId = httpclient.execute(httppost, responseHandler);

                // An empty body, "no" or "no_c" means the request was not accepted.
                if (sorovId == null || sorovId.equals("") || sorovId.equals("no_c") || sorovId.equals("no")) {
                    return "no";
                }

                // Polls for the answer every 500 ms until one arrives, the connection check fails,
                // a poll request fails, or the progress dialog is cancelled and sets polling to
                // false. Cancelling ends the loop only at its next check, so one more request may
                // still run.
                while (polling) {
                    if (Splash.isOnline(context)) {
                        //Check Answer
                        try {
                            // Each poll asks the answer endpoint about the same request id with a
                            // new client.
                            url = Splash.getBaseUrl() + AppConstants.gt_jvb + AppConstants.phpExtension;

                            List<NameValuePair> parameters2 = new ArrayList<>();
                            parameters2.add(new BasicNameValuePair("user_id", user_id));
                            parameters2.add(new BasicNameValuePair("sorov_id", sorovId));

                            HttpClient httpclient2 = new DefaultHttpClient();
                            HttpPost httppost2 = new HttpPost(url);
                            httppost2.setEntity(new UrlEncodedFormEntity(parameters2, "UTF-8"));

                            ResponseHandler<String> responseHandler2 = new BasicResponseHandler();
                            javob = httpclient2.execute(httppost2, responseHandler2);
                            httpclient2.getConnectionManager().shutdown();

                        } catch (Exception e) {
                            e.printStackTrace();
                            return "no";
                        }

                        // A poll request that throws ends the task as "no". Any answer other than
                        // null, "no" or "no_c", including an empty one, ends polling as "ok".
                        if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                            try {
                                qarz_naqd = javob;
                                return "ok";
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                                polling = false;
                                continue;
                            }
                        }
                    } else {
                        // Failing the connection check ends the task as "inter" at once, without
                        // retrying.
                        return "inter";
                    }
                    // Waits between polls so an unanswered request is asked about about twice a
                    // second.
                    Thread.sleep(500);

                }
                // Reached only after cancellation, so a cancelled task reports the same as a
                // failure.
                return "no";
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            if (result.equals("ok")) {
                if (qarz_naqd != null) {
                    if (!qarz_naqd.equals("")) {
                        try {
                            // The answer is expected as "sum:dollars", e.g. "1500000:120" gives
                            // qarz_som "1500000" and qarz_val "120". Without a colon, qarz_som
                            // gets the whole answer, reading the second part throws and is logged,
                            // and qarz_val keeps its previous value.
                            String[] separated = qarz_naqd.split(":");

                            qarz_som = separated[0];
                            qarz_val = separated[1];


                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                    } else {
                        // An empty answer is treated as zero debt, so both amounts are zeroed.
                        qarz_naqd = "0";
                        qarz_som = "0";
                        qarz_val = "0";
                    }
                    if (!qarz_naqd.equals("")) {
                        txt_qarzi_naqd.setText(Decimal_formatter.getDecimalFormattedString(qarz_som) + " сум");
                        txt_qarzi_val.setText(Decimal_formatter.getDecimalFormattedString(qarz_val) + " $");

                        try {
                            // Stores the fetched debt in the row of the shop it was asked for. The
                            // dialog reads that row when it opens and when a shop is picked.
                            String sql = "UPDATE " + Splash.tb_dokon + " SET qarzi_som = ?, qarzi_val = ?  WHERE dokon_id = ?";
                            DatabaseHelper baza = Splash.Mal_ulanish(context);
                            // dokon_id here is the task's own field, the shop the request was sent
                            // for, even if another shop was picked meanwhile.
                            baza.executeWith3Args(qarz_som, qarz_val, dokon_id, sql);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        txt_qarzi_naqd.setText("0");
                    }
                }
            } else if (result.equals("inter")) {
                // Snackbars are anchored to the save button's view inside this dialog.
                Snackbar snackbar = Snackbar.make(btn_saqlash, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(btn_saqlash, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }
}
