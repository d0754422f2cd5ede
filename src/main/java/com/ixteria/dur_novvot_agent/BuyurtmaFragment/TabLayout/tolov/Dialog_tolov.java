/*
 * Collects payment figures for the pending order, lets the user pick a shop, and on confirmation
 * writes the order into a send queue. onCreate loads the stored totals and the preselected shop
 * from the "user" SharedPreferences, shows them, and wires the watchers, the shop picker and the
 * save button. The save handler compares the entered amounts with the stored total before showing
 * a confirmation. Only after confirmation does insert_jonatishga pack the unsaved tb_zakaz rows
 * and a header into one delimited text, queue it in tb_zakaz_jonatishga, and mark the rows as
 * saved. The fields summa_sum, summa_sum_val and tan_dokon_id are shared by the watchers, the save
 * check and the insert.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.tolov;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.BuyurtmaFragment;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina.Fragment_korzina;
import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;
import com.ixteria.dur_novvot_agent.MainMenuWindow.RecyclerItemClickListener;
import com.ixteria.dur_novvot_agent.MainMenuWindow.royh.Press_royh_adapter;
import com.ixteria.dur_novvot_agent.MainMenuWindow.royh.Press_royh_list;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import static com.ixteria.dur_novvot_agent.Splash.Mal_ulanish;
import static com.ixteria.dur_novvot_agent.Splash.XATOLIK_YOZISH;
import static com.ixteria.dur_novvot_agent.Splash.isOnline;
import static com.ixteria.dur_novvot_agent.Splash.tb_dokon;
import static com.ixteria.dur_novvot_agent.Splash.tb_region;
import static com.ixteria.dur_novvot_agent.Splash.tb_zakaz;
import static com.ixteria.dur_novvot_agent.Splash.tb_zakaz_jonatishga;

/**
 * Keeps the Activity it is built with in shu_context; both confirmation buttons pass that Activity
 * to insert_jonatishga, which calls onBackPressed on it for type "1".
 */
public class  Dialog_tolov extends Dialog {

    LinearLayout layout_tolov_summalar;
    CheckBox checkbox_naqdga, checkboxChek;
    TextView txt_dokon, txt_u_sum, dokon_nomi, txt_u_sum_tolov;
    EditText edt_summa_palstik, edt_summa_val, edt_dollar_kursi, edt_foiz_skidka, edt_summa_skidka, edt_jami_summa_skidka, edt_summa_sum;
    Button btn_chiqish, btn_saqlash;

    /**
     * Rebuilt on each save click as four caret-terminated values, in the order edt_summa_sum,
     * edt_summa_val, edt_summa_palstik, edt_jami_summa_skidka, with spaces removed and "0" for an
     * empty field; for example "150000^0^30000^20000^".
     */
    String tol_txt = "";
    Activity shu_context;
    /**
     * Holds the stored "jamsum" total. The percent watcher and the save handler read it with
     * Double.parseDouble, so it must be plain numeric text; in the watcher a parse failure is
     * caught and passed to XATOLIK_YOZISH.
     */
    String summa_sum = "";
    String summa_sum_val = "";

    double skidka_summa = 0;

    /**
     * Called only from insert_jonatishga, when MainActivity.getTuri is "2" and isOnline reports a
     * connection.
     */
    private ItemClickListener mClickListener;

    public interface ItemClickListener {
        void onBack();
    }

    public Dialog_tolov(Activity context, ItemClickListener itemClickListener) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.mClickListener = itemClickListener;
        shu_context = context;
    }

    /**
     * Cleared and refilled by getDokonList each time the shop picker opens; the picker's adapter
     * is built over this same list.
     */
    List<Press_royh_list> pressroyh_lists = new ArrayList<>();
    /**
     * Start with the values stored in preferences and are overwritten by a picker selection. An
     * empty tan_dokon_id counts as no shop chosen in the save check.
     */
    String tan_dokon_id, tan_region_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the dialog_tolov_by layout supply its own look, and
        // ADJUST_RESIZE shrinks the window when the keyboard opens so the lower fields can still
        // be reached.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dialog_tolov_by);
        txt_dokon = findViewById(R.id.combo_dokon);
        checkbox_naqdga = findViewById(R.id.checkbox_naqdga);
        layout_tolov_summalar = findViewById(R.id.layout_tolov_summalar);

        txt_u_sum = findViewById(R.id.txt_u_sum);
        txt_u_sum_tolov = findViewById(R.id.txt_u_sum_tolov);
        dokon_nomi = findViewById(R.id.dokon_nomi);
        edt_summa_palstik = findViewById(R.id.edt_summa_palstik);
        edt_summa_val = findViewById(R.id.edt_summa_val);
        edt_dollar_kursi = findViewById(R.id.edt_dollar_kursi);
        edt_foiz_skidka = findViewById(R.id.edt_foiz_skidka);
        edt_summa_skidka = findViewById(R.id.edt_summa_skidka);
        edt_jami_summa_skidka = findViewById(R.id.edt_jami_summa_skidka);
        edt_summa_sum = findViewById(R.id.edt_summa_sum);
        btn_chiqish = findViewById(R.id.btn_chiqish);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        checkboxChek = findViewById(R.id.checkboxChek);

        btn_chiqish.setOnClickListener(v -> {
            dismiss();
        });

        // A missing jamsum leaves summa_sum empty, which later counts as 0 on
        // save.
        SharedPreferences setting = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        String tan_dokon_nomi = setting.getString("tan_dokon_nomi", "");
        tan_dokon_id = setting.getString("tan_dokon_id", "");
        tan_region_id = setting.getString("tan_region_id", "");

        summa_sum = setting.getString("jamsum", "");
        summa_sum_val = setting.getString("jamsum_val", "");
        if (!tan_dokon_nomi.equals("")) {
            txt_dokon.setText(tan_dokon_nomi);
        }

        // The rate is only displayed here. The saved header calls MainActivity.getKurs again
        // rather than reading this field.
        edt_dollar_kursi.setText(MainActivity.getKurs(getContext()));
        // At first both labels show the same undiscounted sum and currency totals; the discount
        // watchers reset txt_u_sum_tolov to this same text.
        txt_u_sum.setText(String.format("%s сўм, %s $", Decimal_formatter.getDecimalFormattedString(summa_sum), Decimal_formatter.getDecimalFormattedString(summa_sum_val)));
        txt_u_sum_tolov.setText(String.format("%s сўм, %s $", Decimal_formatter.getDecimalFormattedString(summa_sum), Decimal_formatter.getDecimalFormattedString(summa_sum_val)));

        // The save handler and tol_txt strip spaces from these fields before parsing or storing
        // them.
        edt_summa_palstik.addTextChangedListener(new Decimal_formatter(edt_summa_palstik));
        edt_summa_sum.addTextChangedListener(new Decimal_formatter(edt_summa_sum));

        // Besides hiding layout_tolov_summalar, the checked state lets the save handler skip the
        // shop check and goes into the saved header as "1" or "0".
        checkbox_naqdga.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layout_tolov_summalar.setVisibility(View.GONE);
                } else {
                    layout_tolov_summalar.setVisibility(View.VISIBLE);
                }
            }
        });

        edt_foiz_skidka.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Percent discount: the amount is percent × summa_sum / 100. For example, 10 with
                // summa_sum "200000" gives 20000.0, which String.format turns into "20000.0"
                // before Decimal_formatter formats it for edt_jami_summa_skidka.
                try {
                    String txt = s.toString().trim();
                    // A typed "00" is replaced by "0". That setText runs this watcher again with
                    // "0", which takes the reset branch.
                    if (txt.equals("00")) {
                        edt_foiz_skidka.setText("0");
                        edt_foiz_skidka.setSelection(edt_foiz_skidka.getText().length());
                    } else {
                        if (txt.equals("0") || txt.equals("")) {
                            txt_u_sum_tolov.setText(String.format("%s сўм, %s $", Decimal_formatter.getDecimalFormattedString(summa_sum), Decimal_formatter.getDecimalFormattedString(summa_sum_val)));
                            edt_jami_summa_skidka.setText("");
                        } else {
                            try {
                                // Clearing the amount field first fires its watcher with an empty
                                // string, which blanks edt_jami_summa_skidka. The result is set
                                // only after that, so the other watcher cannot wipe it.
                                edt_summa_skidka.setText("");
                                edt_jami_summa_skidka.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", (Double.parseDouble(txt) * Double.parseDouble(summa_sum) / 100))));
                                edt_jami_summa_skidka.setSelection(edt_jami_summa_skidka.getText().length());
                                // txt_u_sum_tolov is still built from summa_sum and summa_sum_val,
                                // not from the discounted amount. The discount appears only in
                                // edt_jami_summa_skidka.
                                txt_u_sum_tolov.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s сўм, %s $", Decimal_formatter.getDecimalFormattedString(summa_sum), Decimal_formatter.getDecimalFormattedString(summa_sum_val))));
                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex, getContext());
                            }
                        }
                    }
                } catch (Exception e) {
                    XATOLIK_YOZISH(e, getContext());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Fixed-amount discount, mirroring the percent watcher: the typed amount itself becomes
        // edt_jami_summa_skidka, so "5000" shows as the formatted "5000.0".
        edt_summa_skidka.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String txt = s.toString().trim();
                if (txt.equals("00")) {
                    edt_summa_skidka.setText("0");
                    edt_summa_skidka.setSelection(edt_summa_skidka.getText().length());
                } else {
                    if (txt.equals("0") || txt.equals("")) {
                        txt_u_sum_tolov.setText(String.format("%s сўм, %s $", Decimal_formatter.getDecimalFormattedString(summa_sum), Decimal_formatter.getDecimalFormattedString(summa_sum_val)));
                        edt_jami_summa_skidka.setText("");
                    } else {
                        try {
                            // Clearing the percent field runs the percent watcher's empty branch,
                            // which blanks the total before this watcher writes the amount. The
                            // two watchers therefore never both hold a value, and neither loops,
                            // because the empty branches do not touch the other field.
                            edt_foiz_skidka.setText("");
                            edt_jami_summa_skidka.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", (Double.parseDouble(txt)))));
                            edt_jami_summa_skidka.setSelection(edt_jami_summa_skidka.getText().length());
                            txt_u_sum_tolov.setText(String.format("%s сўм, %s $", Decimal_formatter.getDecimalFormattedString(summa_sum), Decimal_formatter.getDecimalFormattedString(summa_sum_val)));
                        } catch (Exception ex) {
                            XATOLIK_YOZISH(ex, getContext());
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each field is parsed after removing spaces; empty fields count as 0. The check adds
        // edt_summa_sum, edt_summa_palstik and edt_jami_summa_skidka; edt_summa_val is not part of
        // it.
        btn_saqlash.setOnClickListener(v -> {
            double summa_sum_double, summa_palstik_double, summa_sum_double_jami, jami_summa_skidka_double;
            summa_sum_double_jami = 0;
            summa_sum_double = 0;
            summa_palstik_double = 0;
            jami_summa_skidka_double = 0;
            if (!summa_sum.equals("")) {
                summa_sum_double_jami = Double.parseDouble(summa_sum);
            }
            if (!edt_summa_sum.getText().toString().equals("")) {
                summa_sum_double = Double.parseDouble(edt_summa_sum.getText().toString().replaceAll(" ", ""));
            }
            if (!edt_summa_palstik.getText().toString().equals("")) {
                summa_palstik_double = Double.parseDouble(edt_summa_palstik.getText().toString().replaceAll(" ", ""));
            }
            if (!edt_summa_val.getText().toString().equals("")) {
                Double.parseDouble(edt_summa_val.getText().toString().replaceAll(" ", ""));
            }
            if (!edt_jami_summa_skidka.getText().toString().equals("")) {
                jami_summa_skidka_double = Double.parseDouble(edt_jami_summa_skidka.getText().toString().replaceAll(" ", ""));
            }
            // tol_txt is rebuilt from scratch so a repeated click does not append to the previous
            // text.
            try {
                tol_txt = "";
                if (!edt_summa_sum.getText().toString().equals("")) {
                    tol_txt += edt_summa_sum.getText().toString().replaceAll(" ", "") + "^";
                } else {
                    tol_txt += "0^";
                }
                if (!edt_summa_val.getText().toString().equals("")) {
                    tol_txt += edt_summa_val.getText().toString().replaceAll(" ", "") + "^";
                } else {
                    tol_txt += "0^";
                }

                if (!edt_summa_palstik.getText().toString().equals("")) {
                    tol_txt += edt_summa_palstik.getText().toString().replaceAll(" ", "") + "^";
                } else {
                    tol_txt += "0^";
                }

                boolean naqdga = false;
                if (checkbox_naqdga.isChecked()) {
                    naqdga = true;
                }

                if (!edt_jami_summa_skidka.getText().toString().equals("")) {
                    tol_txt += edt_jami_summa_skidka.getText().toString().replaceAll(" ", "") + "^";
                } else {
                    tol_txt += "0^";
                }

                // Only when no shop is chosen and the checkbox is off does the amount matter. With
                // total 200000 and payments of 150000 + 30000 + 0, it is short, so only a toast
                // appears and nothing is saved. Payments of 250000 add a second question before
                // the confirmation. An exact 200000, a chosen shop, or the checkbox going straight
                // to the confirmation.
                if (summa_sum_double_jami > (summa_sum_double + summa_palstik_double + jami_summa_skidka_double)
                        && tan_dokon_id.equals("") && !naqdga) {
                    Toast.makeText(getContext(), "Илтимос мижозни танланг!", Toast.LENGTH_SHORT).show();
                } else if (summa_sum_double_jami < (summa_sum_double + summa_palstik_double + jami_summa_skidka_double)
                        && tan_dokon_id.equals("") && !naqdga) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setMessage("Тўлов суммаси савдо суммасидан ортиб кетди давом эттиришни ҳоҳлайсизми?").setPositiveButton("Ҳа", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // A nested confirmation: agreeing to the first alert opens the same
                            // yes/no dialog as the direct path below.
                            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getContext());
                            dialogBuilder.setTitle("Буюртмани ёпиш");
                            dialogBuilder.setMessage("Буюртмани ёпишни хохлайсизми ?");
                            dialogBuilder.setIcon(R.drawable.icon_refresh);
                            dialogBuilder.setPositiveButton("Ха", (dialog1, whichButton) -> {
                                // This dialog is dismissed before insert_jonatishga runs. That
                                // method still reads the edit fields and the checkbox through the
                                // references held in this object's fields.
                                dismiss();
                                insert_jonatishga(shu_context);
                            });
                            dialogBuilder.setNegativeButton("Йўқ", null);
                            dialogBuilder.show();
                        }
                    }).setNegativeButton("Йўқ", null);
                    alert.create().show();
                } else {
                    try {
                        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getContext());
                        dialogBuilder.setTitle("Буюртмани ёпиш");
                        dialogBuilder.setMessage("Буюртмани ёпишни хохлайсизми ?");
                        dialogBuilder.setIcon(R.drawable.icon_refresh);
                        dialogBuilder.setPositiveButton("Ха", (dialog1, whichButton) -> {
                            dismiss();
                            insert_jonatishga(shu_context);
                        });
                        dialogBuilder.setNegativeButton("Йўқ", null);
                        dialogBuilder.show();
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, getContext());
                    }
                }

            } catch (Exception e) {
                XATOLIK_YOZISH(e, getContext());
            }
        });

        // Each click rebuilds the shop list from the database and creates a fresh picker dialog
        // with a new adapter, so search filtering starts unfiltered every time.
        txt_dokon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getDokonList();
                    final Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    // Touches outside the picker do not close it, but the back key still cancels
                    // it, as does the btn_ortga image.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    RecyclerView recyclerView = dialog.findViewById(R.id.listView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Press_royh_adapter adapter = new Press_royh_adapter(pressroyh_lists);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The chosen row is read through the adapter with the clicked
                            // position, not from pressroyh_lists directly, so the position refers
                            // to whatever list the adapter shows after filtering.
                            Press_royh_list dokon = (Press_royh_list) adapter.getItem(position);
                            txt_dokon.setText(dokon.getNomi());
                            // The id picked here is the order's shop in insert_jonatishga.
                            tan_dokon_id = dokon.getId();
                            tan_region_id = dokon.getReg_id();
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
                            adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    dialog.show();
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, getContext());
                }
            }
        });


    }

    /**
     * Reads every shop row with its region name. The LEFT JOIN keeps shops whose region_id has no
     * match in tb_region, and for those reg.nomi comes back null.
     */
    private void getDokonList() {
        pressroyh_lists.clear();
        DatabaseHelper baza1 = Mal_ulanish(getContext());
        String sql = "SELECT kon.region_id, kon.dokon_id, kon.nomi, reg.nomi FROM " + tb_dokon +
                " AS kon LEFT JOIN " + tb_region + " AS reg ON kon.region_id = reg.region_id";

        Cursor cursor = baza1.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String reg_id = cursor.getString(0);
                String kontr_id = cursor.getString(1);
                String nomi = cursor.getString(2);
                String reg_nomi = cursor.getString(3);
                // The constructor takes (reg_id, reg_nomi, kontr_id, nomi), an order that differs
                // from the SELECT column order, so the mapping is done explicitly by column index.
                pressroyh_lists.add(new Press_royh_list(reg_id, reg_nomi, kontr_id, nomi));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Only rows with saqlandi = 0 are packed. Each becomes eight caret-separated values ended by
     * "@", such as "12^3^5000^1^15000^0^1^0@". With no such rows nothing is inserted or updated,
     * but the navigation at the end still runs.
     */
    private void insert_jonatishga(Activity context) {
        String zakaz_id = BuyurtmaFragment.getZakazid(context);
        // The order number is the get_letter(99) text prefixed by a random 0–999 value and "_",
        // for example "437_" plus that text. The same string goes into the queue row and the
        // UPDATE below.
        String zakaz_raqam = MainMenuFragment.get_letter(99);
        int z_int = new Random().nextInt(1000);
        String txt = "";
        DatabaseHelper baza = Mal_ulanish(context);
        String sql = "SELECT tovar_id, soni, narxi, turi, summa_sum, summa_val, narx_turi, blok_turi" +
                " FROM " + tb_zakaz +
                " WHERE saqlandi = 0 ";
        Cursor cursor = baza.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String tovar_id = cursor.getString(0);
                String soni = cursor.getString(1);
                String narxi = cursor.getString(2);
                String turi = cursor.getString(3);
                String summa = cursor.getString(4);
                String summa_val = cursor.getString(5);
                String narx_turi = cursor.getString(6);
                String blok_turi = cursor.getString(7);
                txt += tovar_id + "^" + soni + "^" + narxi + "^" + turi + "^" +
                        summa + "^" + summa_val + "^" + narx_turi + "^" + blok_turi + "@";
            } while (cursor.moveToNext());


            String agent_id = BuyurtmaFragment.getAgentid(context);
            // For type "2" the header carries agent id "0" instead of the value from
            // BuyurtmaFragment.getAgentid.
            if (MainActivity.getTuri(getContext()).equals("2")) {
                agent_id = "0";
            }
            SharedPreferences setting = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
            String dokon_id = tan_dokon_id;
            String savdo_turi = setting.getString("savdo_turi", "");
            String val_turi = setting.getString("valyuta_turi", "");
            String vazvrat = setting.getString("vazvrat", "1");

            String yangi_dokon_nomi = setting.getString("tan_dokon_nomi", "");
            String yangi_manzili = setting.getString("yangi_manzili", "");
            String yangi_telefon = setting.getString("yangi_telefon", "");
            String yangi_izox = setting.getString("yangi_izox", "");
            String latitude = setting.getString("latitude", "");
            String longitude = setting.getString("longitude", "");

            Calendar calendar = Calendar.getInstance();
            // Uses the device's default time zone and locale, so a stamp looks like "05.03.2024
            // 14:07:09".
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String vaqti = format.format(calendar.getTime());

            // These amounts are taken as displayed, without the space removal the save handler
            // applies.
            String tolov_som = edt_summa_sum.getText().toString();
            String tolov_val = edt_summa_val.getText().toString();
            String tolov_plas = edt_summa_palstik.getText().toString();

            // Order header, item lines and new-shop details, separated by "~"
            txt = agent_id + "^" + dokon_id + "^" + vaqti + "^" +
                    savdo_turi + "^" + val_turi + "^" + MainActivity.getKurs(getContext()) + "^" + vazvrat +
                    "^" + (checkbox_naqdga.isChecked() ? "1" : "0") + "^" + tolov_som + "^" + tolov_val + "^" + tolov_plas+"~"+txt+"~"+
                    yangi_dokon_nomi + "^" + yangi_telefon + "^" + yangi_manzili + "^" + yangi_izox.replace("#", "") + "^" + latitude + "^" + longitude + "^";

            // The three placeholders take, in this order, zakaz_id, the z_int-prefixed number and
            // the packed text.
            String sql_jonatishga = "INSERT INTO " + tb_zakaz_jonatishga + " (Id, zakaz_id, zakaz_raqam, zakaz_txt) VALUES (null, ?, ?, ?)";
            baza.executeWith3Args(zakaz_id, z_int + "_" + zakaz_raqam, txt, sql_jonatishga);
            DatabaseHelper baza1 = Mal_ulanish(context);
            // Runs after the insert and uses the same saqlandi = 0 condition as the SELECT above.
            // The rows just packed get the queued number and are excluded from later calls.
            String sql1 = "UPDATE " + tb_zakaz + " SET saqlandi = 1, zakaz_raqam = '" + z_int + "_" + zakaz_raqam + "' WHERE saqlandi = 0";
            baza1.queryData(sql1);
        }
        cursor.close();

        // Type "1" refreshes the main menu and leaves the screen. Type "2" has the listener upload
        // the order when online, and warns when there is no connection.
        if (MainActivity.getTuri(getContext()).equals("1")) {
            MainMenuFragment.updateInfo(getContext());
            context.onBackPressed();
        } else if (MainActivity.getTuri(getContext()).equals("2")) {
            if (!isOnline(getContext())) {
                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            } else mClickListener.onBack();
        }
    }

    /**
     * A non-static inner class, so onPostExecute can dismiss this dialog and use shu_context. The
     * progress dialog shown before the work cannot be cancelled by the user and is closed first in
     * onPostExecute.
     */
    public class insert_zakaz extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Connection con;
        Activity context;

        public insert_zakaz(Activity context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Needs an Activity-based context because it shows a ProgressDialog window.
            dialog = new ProgressDialog(context);
            dialog.setTitle("");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
            dialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            return "no";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // On "ok", removing the tb_zakaz entry from SQLite's sqlite_sequence restarts that
            // table's AUTOINCREMENT numbering, and the second statement deletes all its rows. The
            // counter and basket are then refreshed before this dialog closes and the Activity
            // goes back.
            if (s.equals("ok")) {
                try {
                    DatabaseHelper baza = Mal_ulanish(context);
                    String sql2 = "DELETE FROM " + tb_zakaz;
                    String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + tb_zakaz + "'";
                    baza.queryData(sql1);
                    baza.queryData(sql2);
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex, context);
                }

                BuyurtmaFragment.counter(context);
                Fragment_korzina.getKorzina(context);
                dismiss();
                shu_context.onBackPressed();
            } else {
                // Any other result leaves every table and this dialog as they are and only shows a
                // short toast.
                Toast.makeText(context, "Илтимос алоқани қайтадан текширинг!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
