/*
 * Collects a date range and one dokon entry, then passes them on through shared preferences.
 * onCreate binds the views, fills pressroyh_lists with the dokon entries allowed by the stored
 * kontrlar ids, and sets both date fields to today. Tapping a date field sets type and opens a
 * picker, and onDateSet writes that end into dates and its label. Tapping txt_dokon opens a
 * searchable list, and a click there stores tan_dokon_id. The next button accepts the range only
 * when the end is not before the start, commits the labels and id under "savol" with "turi" set to
 * "4", dismisses, then calls openPage.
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

/**
 * Serves as its own OnDateSetListener, so both date fields share one onDateSet, and the type field
 * tells it which end to update.
 */
public class DialogXisobotOstatka extends Dialog implements DatePickerDialog.OnDateSetListener{
    DialogXisobotInterface dialogXisobotInterface;


    private ImageButton btn_dialog_close;
    Button btn_exit,btn_next;
    TextView txt_dokon,txt_reg,calendar1,calendar2;

    /**
     * Today's date as captured in onCreate; every picker opens on this day, whichever field was
     * tapped and whatever was picked before.
     */
    int year, month, day;
    List<String> region_list=new ArrayList<>();
    List<String> region_id_list=new ArrayList<>();
    List<String> regionlar=new ArrayList<>();
    /**
     * Id of the picked dokon entry. It stays empty until a row is clicked and is saved even then,
     * so "savol" ends in "#".
     */
    String tan_dokon_id="";
    String turi;
    /**
     * 1 means the start field opened the picker, 2 the end field, and 0 means no pick is pending;
     * onDateSet ignores a pick while it is 0.
     */
    int type=0;
    /**
     * Index 0 is the start and index 1 the end; onCreate fills both before any click can read
     * them.
     */
    Date[] dates = new Date[]{null, null};
    /**
     * Rows offered in the chooser, refilled by Get_mal_db; the adapter made on each chooser open
     * wraps this same list object.
     */
    final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<Press_royh_list>();


    public DialogXisobotOstatka(Context context, DialogXisobotInterface dialogXisobotInterface) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.dialogXisobotInterface = dialogXisobotInterface;
        this.turi = turi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xisobot);

        // init must come first: Get_mal_db writes the placeholder into txt_dokon, which stays null
        // until init looks it up.
        init();
        Get_mal_db();

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String strDate = simpleDateFormat.format(calendar.getTime());
        calendar1.setText(strDate);
        calendar2.setText(strDate);
        // Both ends start at the same instant, so pressing next without picking passes the check
        // with start equal to end.
        dates[0] = calendar.getTime();
        dates[1] = calendar.getTime();

        // type is set after show() but before the user can confirm, since show() does not block;
        // onDateSet then reads 1 here or 2 below.
        calendar1.setOnClickListener((View v) -> {
            ShowDatePicker();
            type=1;
        });
        calendar2.setOnClickListener((View v) -> {
            ShowDatePicker();
            type=2;
        });
        btn_exit.setOnClickListener((View v) -> {
            DialogXisobotOstatka.this.dismiss();
        });
        // Builds a fresh chooser dialog on every tap, listing pressroyh_lists under a search box;
        // any exception while building it goes to Splash.XATOLIK_YOZISH.
        txt_dokon.setOnClickListener((View v) -> {
            try {
                final Dialog dialog = new Dialog(getContext(),R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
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
                        // The row comes from the adapter at the clicked position; its name, region
                        // name and id fill the two labels and tan_dokon_id before the chooser
                        // closes.
                        Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                        txt_dokon.setText(list.getNomi());
                        txt_reg.setText(list.getReg_nomi());
                        tan_dokon_id=list.getId();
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
                        // s is the whole current text, so each keystroke refilters on everything
                        // typed so far, not just the new character.
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                dialog.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er,getContext());
            }
        });
        btn_next.setOnClickListener((View v) -> {
           String txt_calendar1 = calendar1.getText().toString();
            String txt_calendar2 = calendar2.getText().toString();
            // before() is strict, so equal dates pass; a start of the 10th with an end of the 9th
            // fails, shows a toast and leaves the dialog open.
            if (!dates[1].before(dates[0])) {
                SharedPreferences sett = getContext().getSharedPreferences("byrtm", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sett.edit();
                // Stored as start label, "#", end label, "#", dokon id, using the dd.MM.yyyy texts
                // shown rather than the Date values; labels A and B with no entry picked give
                // "A#B#".
                editor.putString("savol", txt_calendar1+"#"+txt_calendar2+"#"+tan_dokon_id);
                editor.putString("turi", "4");
                // commit() writes synchronously, so both values are stored before openPage runs
                // two lines later.
                editor.commit();
                dismiss();
                dialogXisobotInterface.openPage();
            } else {
                Toast.makeText(getContext(), "Илтимос саналарни тўғри танланг!", Toast.LENGTH_SHORT).show();
            }
        });
        btn_dialog_close.setOnClickListener((View v) -> {
            DialogXisobotOstatka.this.dismiss();
        });

    }
    private void ShowDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DialogTheme, this, year, month, day);
        datePickerDialog.setCancelable(true);
        datePickerDialog.show();
    }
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
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day change here. The time of day stays that of the dates set in
        // onCreate, so the same day picked for both ends compares equal.
        calendar.setTime(dates[0]);
        calendar.set(year, month, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String formattedDate = sdf.format(calendar.getTime());
        // A pick while type is 0 matches neither branch and changes nothing; each branch resets
        // type, so one pick updates one field.
        if (type==1){
            dates[0] = calendar.getTime();
            calendar1.setText(formattedDate);
            type = 0;
        } else if (type==2){
            dates[1] = calendar.getTime();
            calendar2.setText(formattedDate);
            type = 0;
        }
    }
    /**
     * Reads region ids and names from columns 1 and 2, then the kontrlar ids, then every dokon row
     * joined to its region name, keeping only allowed rows.
     */
    private void Get_mal_db() {
        region_list.clear();
        region_id_list.clear();
        String sql = "SELECT * FROM "+ Splash.tb_region;
        DatabaseHelper baza = Splash.Mal_ulanish(getContext());
        Cursor cursor = baza.getData(sql);
        // getCount() > 0 is checked first because the do-while reads a row before it ever tests
        // moveToNext.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String reg_id = cursor.getString(1);
                String nomi = cursor.getString(2);
                region_id_list.add(reg_id);
                region_list.add(nomi);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Starts empty, so if the agent table has no rows, contains() matches nothing and only the
        // HAMMA_MIJOZ_KORINSINMI flag admits entries.
        List<String> kontrlar = new ArrayList<>();
        String sql1 = "SELECT kontrlar FROM " + Splash.tb_agent;
        Cursor cursor1 = baza.getData(sql1);
        if (cursor1 != null && cursor1.getCount() > 0) {
            cursor1.moveToFirst();
            do {
                // Each row overwrites kontrlar, so with several agent rows only the last one
                // counts; "12:15" becomes ["12", "15"].
                kontrlar = Arrays.asList(cursor1.getString(0).split(":"));
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        pressroyh_lists.clear();
        txt_dokon.setText("Дўкон номи танланг");
        // LEFT JOIN keeps dokon rows with no matching region, and passes on their null fourth
        // column as the region name.
        sql = "SELECT kon.region_id, kon.dokon_id, kon.nomi, reg.nomi FROM " + Splash.tb_dokon + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id";
        cursor = baza.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String reg_id = cursor.getString(0);
                String kontr_id = cursor.getString(1);
                String nomi = cursor.getString(2);
                String reg_nomi = cursor.getString(3);
                // With kontrlar ["12", "15"], entry 15 is kept and entry 20 dropped, unless
                // Splash.HAMMA_MIJOZ_KORINSINMI is true, which keeps every row.
                if (kontrlar.contains(kontr_id) || Splash.HAMMA_MIJOZ_KORINSINMI) {
                    // Arguments go in the order region id, region name, dokon id, name.
                    pressroyh_lists.add(new Press_royh_list(reg_id, reg_nomi, kontr_id, nomi));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Implemented by the dialog's owner; openPage runs only after next has saved the values and
     * dismissed this dialog.
     */
    public interface DialogXisobotInterface{
        void openPage();
    }
}
