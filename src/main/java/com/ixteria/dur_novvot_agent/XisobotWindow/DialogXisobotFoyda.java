/*
 * Collects the parameters for a profit report: a shop, a product that may be left unset, a date
 * range and a currency choice. These are stored in shared preferences, and then the caller is told
 * to open the report. onCreate binds the views, loads the shops and products from the local
 * database, sets both dates to today and wires the listeners. Two pop-up lists share one layout,
 * one over the shop list and one over the product list. onDateSet uses the type field to keep the
 * labels and dates in step. On confirmation six '#'-joined values and report kind "4" are
 * committed under "byrtm" before openPage runs.
 */
package com.ixteria.dur_novvot_agent.XisobotWindow;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.MainMenuWindow.RecyclerItemClickListener;
import com.ixteria.dur_novvot_agent.MainMenuWindow.royh.Press_royh_adapter;
import com.ixteria.dur_novvot_agent.MainMenuWindow.royh.Press_royh_list;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class DialogXisobotFoyda extends Dialog implements DatePickerDialog.OnDateSetListener {

    private ImageButton btn_dialog_close;
    /**
     * Today's date, captured once in onCreate; every date picker opens on this day, not on the
     * last pick.
     */
    int year;
    int month;
    int day;
    TextView calendar1;
    TextView calendar2;
    TextView txt_dokon;
    TextView txt_reg;
    TextView txt_tovar;
    RadioButton radio_val;
    RadioButton radio_som;

    /**
     * Parallel lists filled in Get_mal_db: the region name at an index matches the region id at
     * that index.
     */
    List<String> region_list = new ArrayList<>();
    List<String> region_id_list = new ArrayList<>();
    List<String> regionlar = new ArrayList<>();
    /**
     * Values set by the two pickers: the shop id and its region id come from one shop pick, and
     * the product id from the product picker. Each stays empty until picked, and only the shop id
     * is required by btn_next.
     */
    String tan_dokon_id = "";
    String tan_tovar_id = "";
    String tan_reg_id = "";
    int type = 0; // 1 bl pervi date 2 bl ikkinchi date
    /**
     * Start and end of the range; both are set to the current time in onCreate before any listener
     * can run.
     */
    Date[] dates = {null, null};
    /**
     * Visible shops, rebuilt in Get_mal_db and used by every shop picker.
     */
    final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
    /**
     * Products for the product picker; the slots that hold region id and region name for shops
     * carry stock and currency type here.
     */
    final ArrayList<Press_royh_list> pressroyh_listovar = new ArrayList<>();

    Button btn_exit;
    Button btn_next;

    /**
     * Called only after the parameters are committed, so they are already stored when openPage
     * runs.
     */
    public interface DialogXisobotInterface {
        public void openPage();
    }

    DialogXisobotInterface dialogXisobotInterface;
    String turi;
    /**
     * Only keeps the callback; views and data are set up in onCreate.
     */
    public DialogXisobotFoyda(Context context, DialogXisobotInterface dialogXisobotInterface) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.dialogXisobotInterface = dialogXisobotInterface;
        this.turi = turi;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xisobot_foyda);

        init();
        Get_mal_db();

        // Both dates and both labels come from the same instant, so the initial range is a single
        // day and passes the range check.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);


        SimpleDateFormat formatd = new SimpleDateFormat("dd.MM.yyyy");
        String date_n = formatd.format(calendar.getTime());
        calendar1.setText(date_n);
        calendar2.setText(date_n);
        dates[0] = calendar.getTime();
        dates[1] = calendar.getTime();

        // show() does not block, so type is set before the user can pick; onDateSet reads it later
        // to know which end to update.
        calendar1.setOnClickListener(view -> {
            ShowDatePicker();
            type = 1;
        });
        calendar2.setOnClickListener(view -> {
            ShowDatePicker();
            type = 2;
        });

        btn_exit.setOnClickListener(view -> {
            DialogXisobotFoyda.this.dismiss();
        });

        // Builds a new pop-up list over pressroyh_lists on each click; exceptions while building
        // it go to Splash.XATOLIK_YOZISH.
        txt_dokon.setOnClickListener(V -> {
            try{
                final Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

                final RecyclerView recyclerView = dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final Press_royh_adapter adapter = new Press_royh_adapter(pressroyh_lists);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        Press_royh_list list = (Press_royh_list) adapter.getItem(position);

                        txt_dokon.setText(list.getNomi());
                        txt_reg.setText(list.getReg_nomi());
                        // The region id comes from the same row as the shop id, so the two always
                        // match a single pick.
                        tan_dokon_id = list.getId();
                        tan_reg_id = list.getReg_id();
                        dialog.dismiss();
                    }

                    @Override public void onLongItemClick(View view, int position) { }
                }));

                final EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    // Each text change filters the adapter again with the whole current search
                    // text.
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { adapter.getFilter().filter(s); }
                    @Override public void afterTextChanged(Editable s) { }
                });
                dialog.show();
            }catch (Exception er){ Splash.XATOLIK_YOZISH(er, getContext()); }
        });

        // Same pop-up layout as the shop picker, but over pressroyh_listovar. A pick here sets
        // only the product label and tan_tovar_id and leaves the shop and region untouched.
        txt_tovar.setOnClickListener(V -> {
            try{
                final Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

                final RecyclerView recyclerView = dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final Press_royh_adapter adapter = new Press_royh_adapter(pressroyh_listovar);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // The row comes from the adapter, so it matches the list as currently
                        // filtered by the search box.
                        Press_royh_list list = (Press_royh_list) adapter.getItem(position);

                        txt_tovar.setText(list.getNomi());
                        tan_tovar_id = list.getId();
                        dialog.dismiss();
                    }

                    @Override public void onLongItemClick(View view, int position) { }
                }));

                final EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { adapter.getFilter().filter(s); }
                    @Override public void afterTextChanged(Editable s) { }
                });
                dialog.show();
            }catch (Exception er){ Splash.XATOLIK_YOZISH(er, getContext()); }
        });

        // Works out the currency flag, then checks that a shop is chosen and that the range is in
        // order; a failed check shows a toast and keeps the dialog open.
        btn_next.setOnClickListener(view -> {

            final String txt_calendar1 = calendar1.getText().toString();
            final String txt_calendar2 = calendar2.getText().toString();
            // The default "2" is used when neither radio button is checked; radio_som gives "0"
            // and radio_val gives "1", and radio_som is tested first.
            String vid = "2";

            if(radio_som.isChecked()){
                vid = "0";
            }else if(radio_val.isChecked()){
                vid = "1";
            }

            if(tan_dokon_id.equals("")){
                Toast.makeText(getContext(), "Дўконни танланг!", Toast.LENGTH_SHORT).show();
                return;
            }

            // before is strict, so a start and end on the same day are accepted.
            if (dates[1].before(dates[0])) {
                Toast.makeText(getContext(), "Илтимос саналарни тўғри танланг!", Toast.LENGTH_SHORT).show();
                return;
            }

            final SharedPreferences settings = getContext().getSharedPreferences("byrtm", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Six fields in fixed order: start text, end text, shop id, product id, region id and
            // vid. An unpicked product leaves an empty field, so shop 15, region 3 and radio_som
            // end the value with 15##3#0.
            editor.putString("savol", txt_calendar1 + "#" + txt_calendar2 + "#" + tan_dokon_id + "#" + tan_tovar_id + "#" + tan_reg_id + "#" + vid);
            // Report kind "4"; the shop-report dialog writes "2" under the same key.
            editor.putString("turi", "4");
            // commit writes synchronously, so the values are saved before openPage is called.
            editor.commit();
            dismiss();
            dialogXisobotInterface.openPage();

        });
        btn_dialog_close.setOnClickListener(view -> {
            dismiss();
        });

    }

    /**
     * Opens on the date fixed in onCreate and reports each pick to this dialog's onDateSet.
     */
    private void ShowDatePicker() {
        DatePickerDialog pickerDialog = new DatePickerDialog(getContext(), R.style.DialogTheme, this, year, month, day);
        pickerDialog.setCancelable(true);
        pickerDialog.show();
    }

    /**
     * Binds views from dialog_xisobot_foyda, including the two radio buttons that btn_next reads
     * for vid.
     */
    private void init() {
        btn_dialog_close = findViewById(R.id.btn_dialog_close);
        txt_dokon = findViewById(R.id.btn_dokon);
        txt_tovar = findViewById(R.id.btn_tovar);
        txt_reg = findViewById(R.id.txt_region);
        calendar1 = findViewById(R.id.txt_calendar1);
        calendar2 = findViewById(R.id.txt_calendar2);
        btn_exit = findViewById(R.id.btn_exit);
        btn_next = findViewById(R.id.btn_next);
        radio_som = findViewById(R.id.radio_som);
        radio_val = findViewById(R.id.radio_val);
    }


    @Override
    public void onDateSet(DatePicker view, int yy, int mm, int dd) {
        Calendar calendar = Calendar.getInstance();
        // Only the date is replaced; the time of day stays that of the dates set in onCreate, so the
        // same day picked for both ends compares equal in the range check.
        calendar.setTime(dates[0]);
        calendar.set(yy, mm, dd);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        String date_ = format.format(calendar.getTime());
        if (type == 1) {
            dates[0] = calendar.getTime();
            calendar1.setText(date_);
            type = 0;
        } else if (type == 2) {
            dates[1] = calendar.getTime();
            calendar2.setText(date_);
            type = 0;
        }
    }

    /**
     * Loads regions into the parallel region lists, reads the agent's kontrlar field and fills
     * pressroyh_lists with the permitted shops. Then it fills pressroyh_listovar with every
     * product. All four queries use the database returned by Splash.Mal_ulanish.
     */
    private void Get_mal_db() {
        String sql;
        Cursor cursor;
        // region
        region_list.clear();
        region_id_list.clear();
        sql = "SELECT * FROM " + Splash.tb_region;
        DatabaseHelper baza = Splash.Mal_ulanish(getContext());
        cursor = baza.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // SELECT * is read by position, so column 1 must be the region id and column 2 its
                // name.
                String reg_id = cursor.getString(1);
                String nomi = cursor.getString(2);
                region_id_list.add(reg_id);
                region_list.add(nomi);
            } while (cursor.moveToNext());
        }
        cursor.close();

        List<String> kontrlar = new ArrayList<>();
        String sql1 = "SELECT kontrlar FROM " + Splash.tb_agent;
        Cursor cursor1 = baza.getData(sql1);
        if (cursor1 != null && cursor1.getCount() > 0) {
            cursor1.moveToFirst();
            do {
                // Each row replaces kontrlar, so only the last agent row's colon-separated ids are
                // used; "3:7:12" gives "3", "7" and "12".
                kontrlar = Arrays.asList(cursor1.getString(0).split(":"));
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        pressroyh_lists.clear();
        // The LEFT JOIN keeps shops with no matching region, and their region name then reads as
        // null.
        sql = "SELECT kon.region_id, kon.dokon_id, kon.nomi, reg.nomi FROM " + Splash.tb_dokon + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id";
        cursor = baza.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String reg_id = cursor.getString(0);
                String kontr_id = cursor.getString(1);
                String nomi = cursor.getString(2);
                String reg_nomi = cursor.getString(3);

                // A shop is listed when its id equals a kontrlar entry as a string, or
                // unconditionally when Splash.HAMMA_MIJOZ_KORINSINMI is true.
                if(kontrlar.contains(kontr_id) || Splash.HAMMA_MIJOZ_KORINSINMI)
                    pressroyh_lists.add(new Press_royh_list(reg_id, reg_nomi, kontr_id, nomi));
            } while (cursor.moveToNext());
        }
        cursor.close();

        pressroyh_listovar.clear();
        // Loads every product row, with no filtering by kontrlar or by the chosen shop or region.
        sql = "SELECT qoldiq, valyuta_turi, tovar_id, nomi FROM '" + Splash.tb_tovar + "'";
        cursor = baza.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String qoldiq = cursor.getString(0);
                String valyuta_turi = cursor.getString(1);
                String tovar_id = cursor.getString(2);
                String nomi = cursor.getString(3);

                // Stock and currency type are passed in the positions used for region id and
                // region name on shop rows, and the product id in the position used for the shop
                // id.
                pressroyh_listovar.add(new Press_royh_list(qoldiq, valyuta_turi, tovar_id, nomi));

            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
