/*
 * Shows a dialog where the user picks a shop and a date range, then stores that choice in shared
 * preferences and hands control back to the caller. onCreate binds the views (init), loads the
 * regions and visible shops from the local database (Get_mal_db), sets both date labels to today
 * and wires the listeners. Shop choices made in a pop-up list update tan_dokon_id. Date picks
 * reach onDateSet, which uses the type field to update one label and its entry in dates together.
 * On confirmation a '#'-joined query string and report kind "2" are committed under "byrtm" before
 * openPage is called on the DialogXisobotInterface.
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

public class DialogXisobot extends Dialog implements DatePickerDialog.OnDateSetListener {

    private ImageButton btn_dialog_close;
    /**
     * Today's date, captured once in onCreate; ShowDatePicker always opens on this day, not on the
     * date last picked.
     */
    int year;
    int month;
    int day;
    TextView calendar1;
    TextView calendar2;
    TextView txt_dokon;
    TextView txt_reg;

    /**
     * Filled in Get_mal_db as parallel lists: the name at an index in region_list belongs to the
     * region whose id is at the same index in region_id_list.
     */
    List<String> region_list = new ArrayList<>();
    List<String> region_id_list = new ArrayList<>();
    List<String> regionlar = new ArrayList<>();
    /**
     * Id of the chosen shop; it stays empty until a row is picked in the shop list, and btn_next
     * refuses to continue while it is empty.
     */
    String tan_dokon_id = "";
    int type = 0; // 1 bl pervi date 2 bl ikkinchi date
    /**
     * dates[0] is the start date and dates[1] the end date. Both are set in onCreate before any listener
     * can fire, so btn_next never compares null values.
     */
    Date[] dates = {null, null};
    /**
     * Shops this agent may see, rebuilt in Get_mal_db; every shop picker opened from txt_dokon
     * builds its adapter over this same list.
     */
    final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

    Button btn_exit;
    Button btn_next;

    /**
     * Called only after the choice has been committed to preferences, so the stored values are in
     * place by the time openPage runs.
     */
    public interface DialogXisobotInterface {
        public void openPage();
    }

    DialogXisobotInterface dialogXisobotInterface;
    String turi;
    /**
     * Only keeps the callback; views, data and listeners are set up later in onCreate.
     */
    public DialogXisobot(Context context, DialogXisobotInterface dialogXisobotInterface) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.dialogXisobotInterface = dialogXisobotInterface;
        this.turi = turi;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xisobot);

        // init must run before Get_mal_db, because Get_mal_db writes placeholder text into
        // txt_dokon, which is null until init binds it.
        init();
        Get_mal_db();

        // One Calendar instance supplies the picker defaults, both label texts and both Date
        // values, so start and end begin identical and pass the range check.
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

        // show() returns at once without waiting for a pick, so type is set before onDateSet can
        // fire and tells it which end to update. Cancelling the picker leaves type at 1 or 2 until
        // the next click sets it again.
        calendar1.setOnClickListener(view -> {
            ShowDatePicker();
            type = 1;
        });
        calendar2.setOnClickListener(view -> {
            ShowDatePicker();
            type = 2;
        });

        btn_exit.setOnClickListener(view -> {
            DialogXisobot.this.dismiss();
        });

        // Builds a fresh pop-up list over the shared shop list on each click; any exception while
        // building it is passed to Splash.XATOLIK_YOZISH instead of propagating.
        txt_dokon.setOnClickListener(V -> {

            try {
                final Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // Touching outside does not close the list, but the back key still does because
                // the dialog stays cancelable.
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
                    @Override
                    public void onItemClick(View view, int position) {
                        // Reads the row through the adapter so it matches what the adapter
                        // currently shows, including after a search has filtered it.
                        Press_royh_list list = (Press_royh_list) adapter.getItem(position);

                        txt_dokon.setText(list.getNomi());
                        txt_reg.setText(list.getReg_nomi());
                        // Storing the id is what lets btn_next proceed; the two labels only show
                        // the shop and region names.
                        tan_dokon_id = list.getId();
                        dialog.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));

                final EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each text change filters the adapter again with the whole current search
                        // text.
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                dialog.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, getContext());
            }

        });

        // Checks run in order: first a shop must be chosen, then the end must not precede the
        // start; either failure shows a toast and keeps the dialog open.
        btn_next.setOnClickListener(view -> {

            final String txt_calendar1 = calendar1.getText().toString();
            final String txt_calendar2 = calendar2.getText().toString();

            if(tan_dokon_id.equals("")){
                Toast.makeText(getContext(), "Дўконни танланг!", Toast.LENGTH_SHORT).show();
                return;
            }

            // before is strict, so equal dates pass: start and end on the same day proceed, while
            // a start on the 11th with an end on the 10th is rejected.
            if (dates[1].before(dates[0])) {
                Toast.makeText(getContext(), "Илтимос саналарни тўғри танланг!", Toast.LENGTH_SHORT).show();
                return;
            }

            final SharedPreferences settings = getContext().getSharedPreferences("byrtm", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Stores the label texts, not the Date values, joined by '#': for shop id 15 the value
            // is the start text, '#', the end text, '#', then 15.
            editor.putString("savol", txt_calendar1 + "#" + txt_calendar2 + "#" + tan_dokon_id);
            // Report kind "2"; the profit dialog writes "4" under the same key.
            editor.putString("turi", "2");
            // commit writes synchronously, so the values are saved before the dialog closes and
            // openPage runs.
            editor.commit();
            dismiss();
            dialogXisobotInterface.openPage();

        });
        btn_dialog_close.setOnClickListener(view -> {
            dismiss();
        });

    }

    /**
     * Each picker reports its result to this dialog's onDateSet.
     */
    private void ShowDatePicker() {
        DatePickerDialog pickerDialog = new DatePickerDialog(getContext(), R.style.DialogTheme, this, year, month, day);
        pickerDialog.setCancelable(true);
        pickerDialog.show();
    }

    /**
     * Binds view fields from dialog_xisobot; txt_dokon is the view with id btn_dokon.
     */
    private void init() {
        btn_dialog_close = findViewById(R.id.btn_dialog_close);
        txt_dokon = findViewById(R.id.btn_dokon);
        txt_reg = findViewById(R.id.txt_region);
        calendar1 = findViewById(R.id.txt_calendar1);
        calendar2 = findViewById(R.id.txt_calendar2);
        btn_exit = findViewById(R.id.btn_exit);
        btn_next = findViewById(R.id.btn_next);
    }


    @Override
    public void onDateSet(DatePicker view, int yy, int mm, int dd) {
        Calendar calendar = Calendar.getInstance();
        // mm is 0-based like Calendar months, so it is passed through unchanged. The time of day
        // stays that of the dates set in onCreate, so the same day on both ends compares equal.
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
     * Runs three queries on the database from Splash.Mal_ulanish: regions into the two region
     * lists, the agent's kontrlar field, then shops joined with region names. Only shops whose id
     * appears in kontrlar, or every shop when Splash.HAMMA_MIJOZ_KORINSINMI is true, reach
     * pressroyh_lists.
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
                // Columns are read by position after SELECT *, so index 1 must be the region id
                // and index 2 its name in the table layout.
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
                // kontrlar is replaced on every row, so only the last agent row counts; a value of
                // "3:7:12" becomes the strings "3", "7" and "12".
                kontrlar = Arrays.asList(cursor1.getString(0).split(":"));
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        pressroyh_lists.clear();
        txt_dokon.setText("Дўкон номи танланг");
        // The LEFT JOIN keeps shops with no matching region; their region name column then reads
        // as null.
        sql = "SELECT kon.region_id, kon.dokon_id, kon.nomi, reg.nomi FROM " + Splash.tb_dokon + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id";
        cursor = baza.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String reg_id = cursor.getString(0);
                String kontr_id = cursor.getString(1);
                String nomi = cursor.getString(2);
                String reg_nomi = cursor.getString(3);

                // Shop ids are matched to kontrlar entries by exact string equality.
                if (kontrlar.contains(kontr_id) || Splash.HAMMA_MIJOZ_KORINSINMI)
                    pressroyh_lists.add(new Press_royh_list(reg_id, reg_nomi, kontr_id, nomi));
            } while (cursor.moveToNext());
        }
        cursor.close();

    }
}
