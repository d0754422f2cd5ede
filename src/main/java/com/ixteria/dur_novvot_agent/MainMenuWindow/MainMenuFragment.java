/*
 * Runs the agent's main menu. It opens the order, return, payment and report flows, but the order,
 * payment and report buttons first check a permission flag stored in the local agent table. It
 * asks MainMenuPresenter to download reference data; each result comes back through an
 * onGetResult_ callback that empties the matching SQLite table and refills it. The Jonatish_data
 * task uploads saved orders and then payments, deleting local rows once the server replies. The
 * presenter and the three counter views are static, so the static updateInfo can refresh the
 * counters from the task. The SharedPreferences file "user" passes the chosen mode and shop on to
 * BuyurtmaFragment.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.BuyurtmaFragment;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.Notes.AgentModel;
import com.ixteria.dur_novvot_agent.Notes.gt_gruppa;
import com.ixteria.dur_novvot_agent.Notes.gt_kontr_list;
import com.ixteria.dur_novvot_agent.Notes.gt_kurs;
import com.ixteria.dur_novvot_agent.Notes.gt_rgn_list;
import com.ixteria.dur_novvot_agent.Notes.gt_tvr_list;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.SettingsWindow.SettingsFragment;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.Tarix.Fragment_buy_tarix;
import com.ixteria.dur_novvot_agent.Tarix.Fragment_tolov_tarix;
import com.ixteria.dur_novvot_agent.XisobotWindow.DialogXisobot;
import com.ixteria.dur_novvot_agent.XisobotWindow.DialogXisobotFoyda;
import com.ixteria.dur_novvot_agent.XisobotWindow.DialogXisobotOstatka;
import com.ixteria.dur_novvot_agent.XisobotWindow.DialogXisobot_reyst;
import com.ixteria.dur_novvot_agent.XisobotWindow.XisobotFragment;
import com.ixteria.dur_novvot_agent.dasturblok.BlocFragment;
import com.ixteria.dur_novvot_agent.AppConstants;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import static com.ixteria.dur_novvot_agent.MainActivity.getAgentid;
import static com.ixteria.dur_novvot_agent.MainActivity.getBoshagan;
import static com.ixteria.dur_novvot_agent.MainActivity.getFio;
import static com.ixteria.dur_novvot_agent.MainActivity.getKurs;
import static com.ixteria.dur_novvot_agent.MainActivity.getTuri;
import static com.ixteria.dur_novvot_agent.Splash.Mal_ulanish;
import static com.ixteria.dur_novvot_agent.Splash.XATOLIK_YOZISH;
import static com.ixteria.dur_novvot_agent.Splash.isOnline;
import static com.ixteria.dur_novvot_agent.Splash.tb_agent;
import static com.ixteria.dur_novvot_agent.Splash.tb_agentlar;
import static com.ixteria.dur_novvot_agent.Splash.tb_dokon;
import static com.ixteria.dur_novvot_agent.Splash.tb_gruppa;
import static com.ixteria.dur_novvot_agent.Splash.tb_kurs;
import static com.ixteria.dur_novvot_agent.Splash.tb_region;
import static com.ixteria.dur_novvot_agent.Splash.tb_tolov;
import static com.ixteria.dur_novvot_agent.Splash.tb_tovar;
import static com.ixteria.dur_novvot_agent.Splash.tb_zakaz;
import static com.ixteria.dur_novvot_agent.Splash.getBaseUrl;
import static com.ixteria.dur_novvot_agent.AppConstants.get_z_raqam;
import static com.ixteria.dur_novvot_agent.AppConstants.in_buy;
import static com.ixteria.dur_novvot_agent.AppConstants.in_tlv;
import static com.ixteria.dur_novvot_agent.AppConstants.phpExtension;

/**
 * Implements three callback interfaces: MainMenuInterface for presenter results and loading state,
 * DialogBuyurtma's nextPage and DialogXisobot's openPage. Each callback either navigates inside
 * R.id.framelayout_main or writes to the local database.
 */
public class MainMenuFragment extends Fragment implements MainMenuInterface, DialogBuyurtma.DialogBuyurtmaInterface, DialogXisobot.DialogXisobotInterface {
    /**
     * Replaced with a new presenter on every onCreateView. The retry button in onErrorLoading and
     * the refresh handlers call whichever instance was created last.
     */
    public static MainMenuPresenter mainMenuPresenter;
    ACProgressFlower progressbar;
    ImageButton btn_buyurtma, btn_vazvrat, btn_tolov, btn_xisobot, btn_jonatish, btn_yangilash;
    ImageView btn_sozlama;
    /**
     * Static so that the static updateInfo can reach them, including from Jonatish_data after an
     * upload. They point at the views of the most recent onCreateView.
     */
    static TextView txt_badge, tarix_buyurtma, tarix_tolov;
    /**
     * The permission flags keep the last value read from the agent table and start as "", which is
     * not "1" and so denies the action. qaysi holds the report code picked in the report chooser.
     */
    String can_zakaz = "", can_tolov = "", can_otchot = "", qaysi = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        mainMenuPresenter = new MainMenuPresenter(this);
        this.btn_buyurtma = view.findViewById(R.id.btn_buyurtma);
        this.btn_vazvrat = view.findViewById(R.id.btn_vazvrat);
        this.btn_tolov = view.findViewById(R.id.btn_tolov);
        this.btn_xisobot = view.findViewById(R.id.btn_xisobot);
        this.btn_sozlama = view.findViewById(R.id.btn_sozlama);
        this.btn_jonatish = view.findViewById(R.id.btn_jonatish);
        this.btn_yangilash = view.findViewById(R.id.btn_yangilash);
        tarix_buyurtma = view.findViewById(R.id.tarix_buyurtma);
        tarix_tolov = view.findViewById(R.id.tarix_tolov);
        txt_badge = view.findViewById(R.id.txt_badge);


        // A blocked agent is handed to BlocFragment and nothing else of the menu runs.
        if (getBoshagan(getContext()).equals("1")) {
            // This replacement is not added to the back stack, so back does not return to the
            // menu. The early return leaves every button without a listener.
            getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new BlocFragment()).commit();
            return view;
        }

        this.btn_xisobot.setOnClickListener(v -> {
            try {
                DatabaseHelper baza2 = Mal_ulanish(getContext());
                // The query has no WHERE clause. The loop overwrites can_otchot on each row, so
                // with several agent rows the last row decides. If the query fails, the value from
                // the previous click stays.
                String sql5 = "SELECT can_otchot FROM " + tb_agent;
                Cursor cursor2 = baza2.getData(sql5);
                if (cursor2 != null) {
                    if (cursor2.getCount() > 0) {
                        cursor2.moveToFirst();
                        do {
                            can_otchot = cursor2.getString(0);
                        } while (cursor2.moveToNext());
                    }
                    cursor2.close();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, getContext());
            }
            // Only the exact string "1" opens the report chooser; any other stored value shows the
            // refusal toast.
            if (can_otchot.equals("1")) {
                final Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialogforotchot);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                RadioGroup radiogroup = dialog.findViewById(R.id.radiogroup);
                RadioButton button = dialog.findViewById(R.id.akt_sverka);
                RadioButton button1 = dialog.findViewById(R.id.ostatka);
                RadioButton button2 = dialog.findViewById(R.id.savdo_rey);
                // Reset on each opening so a choice made in an earlier chooser does not carry
                // over. If the user confirms without touching the radio group, code "1" (sales
                // register) is used.
                qaysi = "1";
                // Maps radio buttons to report codes: savdo_rey is 1, foyda is 2, akt_sverka is 3,
                // ostatka is 4. An unknown id leaves the previous code in place.
                radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
                    switch (checkedId) {
                        case R.id.savdo_rey:
                            qaysi = "1";
                            break;
                        case R.id.ostatka:
                            qaysi = "4";
                            break;
                        case R.id.akt_sverka:
                            qaysi = "3";
                            break;
                        case R.id.foyda:
                            qaysi = "2";
                            break;
                    }
                });
                btn_chiqish.setOnClickListener(v1 -> dialog.dismiss());
                // Each code opens its own report dialog and passes openPage as the callback, so
                // finishing that dialog leads to XisobotFragment. The chooser is dismissed after
                // any choice, including when no branch matches.
                btn_saqlash.setOnClickListener(v1 -> {
                    if (qaysi.equals("1")) {
                        final DialogXisobot_reyst dialogcostum = new DialogXisobot_reyst(getContext(), this::openPage);
                        dialogcostum.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialogcostum.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogcostum.setCanceledOnTouchOutside(false);
                        dialogcostum.show();
                    } else if (qaysi.equals("2")) {
                        final DialogXisobotFoyda dialogcostum = new DialogXisobotFoyda(getContext(), this::openPage);
                        dialogcostum.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialogcostum.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogcostum.setCanceledOnTouchOutside(false);
                        dialogcostum.show();
                    } else if (qaysi.equals("3")) {
                        final DialogXisobot dialogcostum = new DialogXisobot(getContext(), this::openPage);
                        dialogcostum.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialogcostum.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogcostum.setCanceledOnTouchOutside(false);
                        dialogcostum.show();
                    } else if (qaysi.equals("4")) {
                        final DialogXisobotOstatka dialogcostum = new DialogXisobotOstatka(getContext(), this::openPage);
                        dialogcostum.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialogcostum.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogcostum.setCanceledOnTouchOutside(false);
                        dialogcostum.show();
                    }
                    dialog.dismiss();
                });
                dialog.show();
            } else {
                Toast.makeText(getContext(), "Хисобот олиш хуқуқингиз йоқ", Toast.LENGTH_SHORT).show();
            }
        });
        this.btn_buyurtma.setOnClickListener(v -> {
            try {
                DatabaseHelper baza1 = Mal_ulanish(getContext());
                // Same last-row-wins read as the report flag, here for the order permission.
                String sql1 = "SELECT can_zakaz FROM " + Splash.tb_agent;
                Cursor cursor1 = baza1.getData(sql1);
                if (cursor1 != null) {
                    if (cursor1.getCount() > 0) {
                        cursor1.moveToFirst();
                        do {
                            can_zakaz = cursor1.getString(0);
                        } while (cursor1.moveToNext());
                    }
                    cursor1.close();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, getContext());
            }
            if (can_zakaz.equals("1")) {
                SharedPreferences sharedPreferences1;
                SharedPreferences.Editor editor11;
                sharedPreferences1 = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                editor11 = sharedPreferences1.edit();
                // The "vazvrat" key is the only thing this handler writes that the return button
                // writes differently ("1" here, "2" there). The rest of both flows is identical.
                editor11.putString("vazvrat", "1");
                editor11.apply();
                DatabaseHelper baza1 = Mal_ulanish(getContext());
                // Rows with saqlandi = 0 belong to an order still being entered. When any exist,
                // BuyurtmaFragment reopens directly, so the start dialog cannot begin a second
                // order on top of them.
                String sql1 = "SELECT * FROM " + tb_zakaz + " WHERE saqlandi = 0";
                Cursor cursor1 = baza1.getData(sql1);
                if (cursor1 != null && cursor1.getCount() > 0) {
                    getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new BuyurtmaFragment()).addToBackStack("MainWindow").commit();
                } else {
                    final DialogBuyurtma dialog = new DialogBuyurtma(getContext(), this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                cursor1.close();
            } else {
                Toast.makeText(getContext(), "Заказ бериш хуқуқингиз йоқ", Toast.LENGTH_SHORT).show();
            }
        });
        // Returns go through the same order screen with "vazvrat" set to "2". This handler reads
        // no permission flag first.
        this.btn_vazvrat.setOnClickListener(v -> {
            SharedPreferences sharedPreferences1;
            SharedPreferences.Editor editor11;
            sharedPreferences1 = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
            editor11 = sharedPreferences1.edit();
            editor11.putString("vazvrat", "2");
            editor11.apply();
            DatabaseHelper baza1 = Mal_ulanish(getContext());
            String sql1 = "SELECT * FROM " + tb_zakaz + " WHERE saqlandi = 0";
            Cursor cursor1 = baza1.getData(sql1);
            if (cursor1 != null && cursor1.getCount() > 0) {
                getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new BuyurtmaFragment()).addToBackStack("MainWindow").commit();
            } else {
                final DialogBuyurtma dialog = new DialogBuyurtma(getContext(), this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            cursor1.close();
        });
        this.btn_tolov.setOnClickListener(v -> {
            try {
                DatabaseHelper baza1 = Mal_ulanish(getContext());
                // Same last-row-wins read, for the payment permission.
                String sql1 = "SELECT can_tolov FROM " + tb_agent;
                Cursor cursor1 = baza1.getData(sql1);
                if (cursor1 != null) {
                    if (cursor1.getCount() > 0) {
                        cursor1.moveToFirst();
                        do {
                            can_tolov = cursor1.getString(0);
                        } while (cursor1.moveToNext());
                    }
                    cursor1.close();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, getContext());
            }
            if (can_tolov.equals("1")) {
                try {
                    // The payment dialog is built with two null arguments. A failure while
                    // building or showing it is logged and nothing else happens.
                    final DialogTolov dialogTolov = new DialogTolov(getContext(), null, null);
                    Objects.requireNonNull(dialogTolov.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogTolov.show();
                } catch (Exception e) {
                    XATOLIK_YOZISH(e, getContext());
                }
            } else {
                Toast.makeText(getContext(), "Тўлов қилиш хуқуқингиз йоқ", Toast.LENGTH_SHORT).show();
            }
        });
        // Issues all six downloads back to back. Each one finishes in its own onGetResult_
        // callback, which replaces the matching local table.
        this.btn_yangilash.setOnClickListener(v -> {
            if (isOnline(getContext())) {
                mainMenuPresenter.gt_tvr();
                mainMenuPresenter.gt_kontr();
                mainMenuPresenter.gt_kurs();
                mainMenuPresenter.gt_rgn();
                mainMenuPresenter.gt_gruppa();
                mainMenuPresenter.get_agent();
            } else {
                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
        this.btn_sozlama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new SettingsFragment()).addToBackStack("MainWindow").commit();
            }
        });
        tarix_buyurtma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new Fragment_buy_tarix()).addToBackStack("MainWindow").commit();

            }
        });
        tarix_tolov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new Fragment_tolov_tarix()).addToBackStack("MainWindow").commit();

            }
        });
        this.btn_jonatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle("Маълумотларни серверга юклаш");
                dialogBuilder.setMessage("Маълумотларингизни серверга юклашни хохлайсизми?");
                dialogBuilder.setIcon(R.drawable.icon_refresh);
                // Uploading runs only when isOnline reports a connection; otherwise a toast is
                // shown and nothing is sent.
                dialogBuilder.setPositiveButton("Ха", (dialog, whichButton) -> {
                    if (isOnline(getContext())) {
                        Jonatish_data jonatish_data = new Jonatish_data(getContext());
                        // THREAD_POOL_EXECUTOR lets the upload run in parallel rather than queue
                        // behind other AsyncTasks on the default serial executor.
                        jonatish_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        if (dialog != null)
                            dialog.dismiss();
                    } else {
                        Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                });
                dialogBuilder.setNegativeButton("Йўқ", null);
                dialogBuilder.show();
            }
        });
        // For agent type "1", an empty product table is taken to mean no data has been downloaded
        // yet, and the user is offered the same six downloads as the refresh button.
        if (getTuri(getContext()).equals("1")) {
            try {
                DatabaseHelper baza = Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + Splash.tb_tovar;
                Cursor cursor = baza.getData(sql);
                if (cursor == null || cursor.getCount() <= 0) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle("Маълумотларни юклаш");
                    dialogBuilder.setMessage("Маълумотлар сервердан юкланмаган, юклашни хохлайсизми?");
                    dialogBuilder.setIcon(R.drawable.icon_refresh);
                    dialogBuilder.setPositiveButton("Ха", (dialog, whichButton) -> {
                        if (isOnline(getContext())) {
                            mainMenuPresenter.gt_tvr();
                            mainMenuPresenter.gt_kontr();
                            mainMenuPresenter.gt_kurs();
                            mainMenuPresenter.gt_rgn();
                            mainMenuPresenter.gt_gruppa();
                            mainMenuPresenter.get_agent();
                        } else {
                            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialogBuilder.setNegativeButton("Йўқ", null);
                    dialogBuilder.show();
                }
                cursor.close();
            } catch (Exception e) {
                XATOLIK_YOZISH(e, getContext());
            }
        }
        // Agent type "2" orders for itself. The preferences are filled with the agent's own id and
        // name as the shop, region "1" and both trade and currency types "0". The menu is then
        // replaced by BuyurtmaFragment without a back-stack entry.
        if (getTuri(getContext()).equals("2")) {
            try {
                DatabaseHelper baza = Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + Splash.tb_tovar;
                Cursor cursor = baza.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    SharedPreferences sharedPreferences;
                    SharedPreferences.Editor editor;
                    sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString("savdo_turi", "0");
                    editor.putString("valyuta_turi", "0");
                    editor.putString("tan_dokon_id", getAgentid(getContext()));
                    editor.putString("tan_region_id", "1");
                    editor.putString("tan_dokon_nomi", getFio(getContext()));
                    editor.apply();
                    getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new BuyurtmaFragment()).commit();
                } else {
                    // With no products yet, only products, rates and groups are fetched.
                    // onGetResult_gt_tvr does the same preference setup and navigation once the
                    // products arrive.
                    mainMenuPresenter.gt_tvr();
                    mainMenuPresenter.gt_kurs();
                    mainMenuPresenter.gt_gruppa();
                }
                cursor.close();
            } catch (Exception e) {
                XATOLIK_YOZISH(e, getContext());
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume keeps the counters correct after coming back from the order,
        // payment or history screens.
        updateInfo(getContext());
    }

    /**
     * Static so Jonatish_data can call it after deleting uploaded rows. It must run after
     * onCreateView has assigned the static views, since txt_badge is used without a null check.
     */
    public static void updateInfo(Context context) {
        DatabaseHelper baza = Mal_ulanish(context);
        String sql;
        Cursor cursor;
        sql = "SELECT * FROM " + tb_zakaz + " WHERE saqlandi = 0";
        cursor = baza.getData(sql);
        // The badge shows the number of unsent order lines and is hidden when there are none.
        if (cursor != null && cursor.getCount() > 0) {
            txt_badge.setVisibility(View.VISIBLE);
            txt_badge.setText(cursor.getCount() + "");
        } else {
            txt_badge.setVisibility(View.GONE);
        }
        cursor.close();
        if (tarix_buyurtma != null) {
            // Orders with saqlandi = 1 are finished and waiting to be uploaded; Jonatish_data
            // deletes exactly these after an accepted upload.
            sql = "SELECT * FROM " + tb_zakaz + " WHERE saqlandi = 1";
            cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                tarix_buyurtma.setVisibility(View.VISIBLE);
                tarix_buyurtma.setText(String.format("%s", cursor.getCount()));
            } else {
                // Unlike the badge, the history counters stay visible and show "0" when there is
                // nothing to count.
                tarix_buyurtma.setVisibility(View.VISIBLE);
                tarix_buyurtma.setText("0");
            }
            cursor.close();
        }
        if (tarix_tolov != null) {
            // Counts payments with yuklandi = 0. Jonatish_data itself deletes the whole payment
            // table after an accepted upload, so after such an upload this shows "0".
            sql = "SELECT * FROM " + tb_tolov + " WHERE yuklandi = 0";
            cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                tarix_tolov.setVisibility(View.VISIBLE);
                tarix_tolov.setText(String.format("%s", cursor.getCount()));
            } else {
                tarix_tolov.setVisibility(View.VISIBLE);
                tarix_tolov.setText("0");
            }
            cursor.close();
        }


    }

    @Override
    public void showLoading() {
        try {
            // A new spinner is built on each call and only the latest one is kept in progressbar.
            // If showLoading is called twice, an earlier spinner can no longer be dismissed
            // through the field.
            progressbar = new ACProgressFlower.Builder(getContext())
                    .direction(100)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build();
            progressbar.setCancelable(false);
            progressbar.show();
        } catch (Exception e) {
            XATOLIK_YOZISH(e, getContext());
        }
    }

    @Override
    public void hideLoading() {
        try {
            if (progressbar != null) {
                progressbar.dismiss();
            }
            // The success toast is shown on every hideLoading call, even when no spinner was ever
            // created.
            Toast.makeText(getContext(), "Маълумотлар муваффақиятли юкланди", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            XATOLIK_YOZISH(e, getContext());
        }
    }


    @Override
    public void onGetResult_gt_tvr(List<gt_tvr_list> tvr_lists) {
        // Replaces the product table with the downloaded list. The old rows are deleted first, so
        // a null list leaves the table empty.
        DatabaseHelper baza = Mal_ulanish(getContext());
        String sql2 = "DELETE FROM " + Splash.tb_tovar;
        // Deleting the table's sqlite_sequence entry restarts its AUTOINCREMENT ids at 1 on the
        // next insert.
        String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + tb_tovar + "'";
        baza.queryData(sql1);
        baza.queryData(sql2);
        if (tvr_lists != null) {
            baza.insertIntoTovar(tvr_lists);
        }
        // Repeats the type "2" setup from onCreateView, so a self-ordering agent goes straight to
        // the order screen once products are stored.
        if (getTuri(getContext()).equals("2")) {
            SharedPreferences sharedPreferences;
            SharedPreferences.Editor editor;
            sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString("savdo_turi", "0");
            editor.putString("valyuta_turi", "0");
            editor.putString("tan_dokon_id", getAgentid(getContext()));
            editor.putString("tan_region_id", "1");
            editor.putString("tan_dokon_nomi", getFio(getContext()));
            editor.apply();
            getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new BuyurtmaFragment()).commit();
        }
    }

    @Override
    public void onGetResult_gt_kurs(List<gt_kurs> kurs_lists) {
        // Same delete, reset and insert pattern as products, for exchange rates; a null list
        // leaves the table empty.
        DatabaseHelper baza = Mal_ulanish(getContext());
        String sql2 = "DELETE FROM " + tb_kurs;
        String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + tb_kurs + "'";
        baza.queryData(sql1);
        baza.queryData(sql2);
        if (kurs_lists != null) {
            baza.insertIntoKurs(kurs_lists);
        }
    }

    @Override
    public void onGetResult_gt_kontr(List<gt_kontr_list> kontr_lists) {
        // Same pattern for the shop (counterparty) table.
        DatabaseHelper baza = Mal_ulanish(getContext());
        String sql2 = "DELETE FROM " + tb_dokon;
        String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + tb_dokon + "'";
        baza.queryData(sql1);
        baza.queryData(sql2);
        if (kontr_lists != null) {
            baza.insertIntoDokon(kontr_lists);
        }
    }

    @Override
    public void onGetResult_gt_rgn(List<gt_rgn_list> rgn_lists) {
        // Same pattern for the region table.
        DatabaseHelper baza = Mal_ulanish(getContext());
        String sql2 = "DELETE FROM " + tb_region;
        String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + tb_region + "'";
        baza.queryData(sql1);
        baza.queryData(sql2);
        if (rgn_lists != null) {
            baza.insertIntoRegion(rgn_lists);
        }
    }

    @Override
    public void onGetResult_gt_gruppa(List<gt_gruppa> gruppa_lists) {
        // Same pattern for the product group table.
        DatabaseHelper baza = Mal_ulanish(getContext());
        String sql2 = "DELETE FROM " + tb_gruppa;
        String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + tb_gruppa + "'";
        baza.queryData(sql1);
        baza.queryData(sql2);
        if (gruppa_lists != null) {
            baza.insertIntoGruppa(gruppa_lists);
        }
    }

    @Override
    public void onGetResult_get_agent(List<AgentModel> agent_lists) {
        // Same pattern for the table of agents, which is separate from the single-agent permission
        // table tb_agent.
        DatabaseHelper baza = Mal_ulanish(getContext());
        String sql2 = "DELETE FROM " + Splash.tb_agentlar;
        String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + tb_agentlar + "'";
        baza.queryData(sql1);
        baza.queryData(sql2);
        if (agent_lists != null) {
            baza.insertIntoAgentlar(agent_lists);
        }
    }

    @Override
    public void onErrorLoading(String message) {
        try {
            // The spinner is dismissed before the error dialog so the two do not stack.
            if (progressbar != null)
                progressbar.dismiss();
        } catch (Exception e) {
            XATOLIK_YOZISH(e, getContext());
        }
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getContext());
        alertDialog1.setTitle("ERROR!");
        alertDialog1.setIcon(R.drawable.icon_error);
        alertDialog1.setMessage(message);
        alertDialog1.setCancelable(true);
        alertDialog1.setOnCancelListener(dialog -> {

        });
        // This fixed text is what the dialog shows; it replaces the message argument set a few
        // lines above.
        alertDialog1.setMessage("Интернет билан алоқани текширинг!");
        alertDialog1.setPositiveButton("Қайта уриниш",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isOnline(getContext())) {
                            // Retrying re-requests only the product list. When still offline,
                            // onErrorLoading is called again with an empty message, which opens a
                            // fresh error dialog.
                            mainMenuPresenter.gt_tvr();
                        } else {
                            onErrorLoading("");
                            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        alertDialog1.setNegativeButton("Ортга",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog1.show();
    }

    @Override
    public void nextPage() {
        // Called from DialogBuyurtma once a new order has been set up. Adding to the back stack
        // lets back return to the menu.
        getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new BuyurtmaFragment()).addToBackStack("MainWindow").commit();
    }

    @Override
    public void openPage() {
        // Passed as a method reference to all four report dialogs. Each report therefore opens the
        // same XisobotFragment.
        getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new XisobotFragment()).addToBackStack("MainWindow").commit();
    }

    /**
     * Uploads saved orders and then payments in one background pass. It returns "no_net" when
     * offline after the ID step, "no" when an upload request fails or the payment block or the
     * whole pass throws, and "ok" otherwise. A rejected reply is not reported, so "ok" does not
     * mean the server accepted anything. Local rows are deleted only after a reply other than
     * null, "", "no" or "no_c", so unaccepted data stays to be sent on the next run.
     */
    private class Jonatish_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * zakaz_id starts as "" so the ID request runs once per task. The zakaz_txt field is
         * shadowed by a local of the same name inside doInBackground.
         */
        String agent_id = "", kontr_id = "", savdo_turi = "", zakaz_txt = "", zakaz_id = "", zakaz_raqam = "";
        Context context;

        Jonatish_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The agent id comes from BuyurtmaFragment.getAgentid and is sent with both the
                // order and the payment uploads.
                agent_id = BuyurtmaFragment.getAgentid(context);
                Random random = new Random();
                // nextInt(99) gives 0 to 98, which get_letter turns into a suffix. For example 30
                // becomes "WD", so with order id "152" the order number built below is "152_WD".
                String letter = get_letter(random.nextInt(99));

                //-----------------------Z-ID olish
                if (zakaz_id.equals("")) {

                    try {
                        // agent_id is URL-encoded because it is placed in a query string, unlike
                        // the POST bodies below.
                        String url = getBaseUrl() + get_z_raqam + phpExtension + "?&agent_id=" + Splash.urlEncode(agent_id);
                        String javob = "";
                        try {
                            javob = Splash.downloadText(url, context);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, getContext());
                        }
                        // null, "", "no_c" and "no" count as failure, and the id falls back to
                        // "0". If the request threw, javob is still "" and the same fallback
                        // applies.
                        if (javob != null && !javob.equals("") && !javob.equals("no_c") && !javob.equals("no")) {
                            try {
                                zakaz_id = javob;
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, getContext());
                            }
                        } else {
                            zakaz_id = "0";
                        }
                    } catch (Exception e) {
                        try {
                            Splash.XATOLIK_YOZISH(e, getContext());
                        } catch (Exception e1) {
                            Splash.XATOLIK_YOZISH(e1, getContext());

                        }
                    }
                }
                //------------------------------------

                //Zakaz raqam
                zakaz_raqam = zakaz_id + "_" + letter;

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                // The time is formatted as hours:minutes:seconds, then day.month.year, taken from
                // the device clock at upload time.
                String vaqt = simpleDateFormat.format(calendar.getTime());

                // Connectivity is checked only after the ID step. An offline run therefore still
                // tries the ID request first, gets the "0" fallback and then stops with "no_net".
                if (!isOnline(context)) {
                    return "no_net";
                }
                //---------------------- Buyurtma yuklash

                String zakaz_txt = "";

                //Tarixga otganini tekshirish (Buyurtma yuklash uchun)
                DatabaseHelper baza1 = Mal_ulanish(getContext());
                // Orders are sent only when finished rows (saqlandi = 1) exist, but the text sent
                // is read from tb_zakaz_jonatishga.
                String sql8 = "SELECT * FROM " + Splash.tb_zakaz + " WHERE saqlandi = 1";
                Cursor cursor1 = baza1.getData(sql8);
                if (cursor1 != null && cursor1.getCount() > 0) {
                    try {
                        //Buyurtma yuklash
                        SharedPreferences setting = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                        savdo_turi = setting.getString("savdo_turi", "");
                        // The shop id is the last one stored under tan_dokon_id, not a value read
                        // from the order rows.
                        kontr_id = setting.getString("tan_dokon_id", "");

                        DatabaseHelper baza = Mal_ulanish(context);
                        String sql = "SELECT zakaz_txt FROM " + Splash.tb_zakaz_jonatishga;
                        Cursor cursor = baza.getData(sql);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    // Each row of the send table becomes one record ending in "#".
                                    // With id "152", number "152_WD" and row text "T", the record
                                    // is "152^152_WD ^T#", with a space before the second caret.
                                    zakaz_txt += zakaz_id + "^" + zakaz_raqam + " ^" + cursor.getString(0) + "#";
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }

                        try {
                            String url = getBaseUrl() + in_buy + phpExtension;
                            // Create a new HttpClient and Post Header
                            List<NameValuePair> nameValuePairs = new ArrayList<>(6);
                            nameValuePairs.add(new BasicNameValuePair("agent_id", agent_id));
                            nameValuePairs.add(new BasicNameValuePair("kontr_id", kontr_id));
                            nameValuePairs.add(new BasicNameValuePair("zakaz_txt", zakaz_txt));
                            nameValuePairs.add(new BasicNameValuePair("vaqti", vaqt));
                            nameValuePairs.add(new BasicNameValuePair("zakaz_raqam", zakaz_raqam));
                            nameValuePairs.add(new BasicNameValuePair("zakaz_int", zakaz_id));
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpPost httppost = new HttpPost(url);
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                            ResponseHandler<String> responseHandler = new BasicResponseHandler();
                            // BasicResponseHandler throws for HTTP status 300 and above, which
                            // lands in the catch below and ends the pass with "no" before payments
                            // are sent.
                            String javob = httpclient.execute(httppost, responseHandler);
                            if (javob != null && !javob.equals("") && !javob.equals("no") && !javob.equals("no_c")) {
                                //Tozalash
                                String sql2 = "DELETE FROM " + Splash.tb_zakaz + " WHERE saqlandi = 1";
                                String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_zakaz + "'";

                                String sql3 = "DELETE FROM " + Splash.tb_zakaz_jonatishga;
                                String sql4 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_zakaz_jonatishga + "'";

                                // Only the sent rows go; the unfinished order (saqlandi = 0) stays.
                                // The sqlite_sequence rows are cleared so AUTOINCREMENT ids restart
                                // from 1.
                                baza.queryData(sql1);
                                baza.queryData(sql2);

                                baza.queryData(sql3);
                                baza.queryData(sql4);
                            }
                        } catch (Exception e) {
                            XATOLIK_YOZISH(e, context);
                            // Closed here because the return skips the close after this block.
                            cursor1.close();
                            return "no";
                        }
                    } catch (Exception e) {
                        // Failures outside the request itself, such as reading preferences or the
                        // send table, are only logged, and the pass goes on to payments.
                        XATOLIK_YOZISH(e, getContext());
                    }
                }
                cursor1.close();


                //---------------------- Tuaov yuklash
                String region_id = "", tolov_txt = "";
                try {
                    DatabaseHelper baza = Mal_ulanish(context);
                    // Reads every payment row, whatever its yuklandi value.
                    String sql = "SELECT region_id, dokon_id, summa_sum, " +
                            "summa_val, summa_plastik, " +
                            "vaqti, izox, tur FROM " + Splash.tb_tolov + " ";
                    Cursor cursor = baza.getData(sql);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            // region_id is overwritten on each row, so the request carries the
                            // region of the last row read.
                            region_id = cursor.getString(0);
                            String dokon_id = cursor.getString(1);
                            String summa_sum = cursor.getString(2);
                            String summa_val = cursor.getString(3);
                            String summa_plastik = cursor.getString(4);
                            String vaqti = cursor.getString(5);
                            String izox = cursor.getString(6);
                            String summa_vid = cursor.getString(7);
                            // Types "0" and "2" send summa_sum and types "1" and "3" send
                            // summa_val. Any other type adds no record. Each record is
                            // agent^shop^amount^type^time^rate^note followed by "~", with the rate
                            // from MainActivity.getKurs.
                            switch (summa_vid) {
                                case "0":
                                    tolov_txt += agent_id + "^" + dokon_id + "^" + summa_sum + "^" + summa_vid + "^" + vaqti + "^" + getKurs(context) + "^" + izox + "~";
                                    break;
                                case "2":
                                    tolov_txt += agent_id + "^" + dokon_id + "^" + summa_sum + "^" + summa_vid + "^" + vaqti + "^" + getKurs(context) + "^" + izox + "~";
                                    break;
                                case "1":
                                    tolov_txt += agent_id + "^" + dokon_id + "^" + summa_val + "^" + summa_vid + "^" + vaqti + "^" + getKurs(context) + "^" + izox + "~";
                                    break;
                                case "3":
                                    tolov_txt += agent_id + "^" + dokon_id + "^" + summa_val + "^" + summa_vid + "^" + vaqti + "^" + getKurs(context) + "^" + izox + "~";
                                    break;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    //OGOHLANTIRISH
                    if (tolov_txt.equals("")) {
                        return "ok";
                    }

                    //YUKLASH
                    //Tarixga otganini tekshirish (Tuaov yuklash uchun)

                    DatabaseHelper baza9 = Mal_ulanish(getContext());
                    String sql9 = "SELECT * FROM " + Splash.tb_tolov;
                    // Rechecks that the payment table has rows before sending. Each early return
                    // closes its cursor except the null case, which has nothing to close.
                    Cursor cursor9 = baza9.getData(sql9);
                    if (cursor9 == null) {
                        return "ok";
                    }
                    if (cursor9.getCount() <= 0) {
                        cursor9.close();
                        return "ok";
                    }
                    cursor9.close();
                    try {
                        String url = getBaseUrl() + in_tlv + phpExtension;
                        // Create a new HttpClient and Post Header
                        List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                        nameValuePairs.add(new BasicNameValuePair("agent_id", agent_id));
                        nameValuePairs.add(new BasicNameValuePair("region_id", region_id));
                        nameValuePairs.add(new BasicNameValuePair("tolov_txt", tolov_txt));
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(url);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        String javob = httpclient.execute(httppost, responseHandler);

                        // An accepted reply deletes the whole payment table, including rows whose
                        // type added no record.
                        if (javob != null && !javob.equals("") && !javob.equals("no") && !javob.equals("no_c")) {
                            //Tozalash
                            String sql2 = "DELETE FROM " + Splash.tb_tolov;
                            String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_tolov + "'";
                            baza.queryData(sql1);
                            baza.queryData(sql2);
                        }
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, context);
                        // A failed payment request returns "no". Any order deletion already done
                        // above is kept.
                        return "no";
                    }
                } catch (Exception e) {
                    XATOLIK_YOZISH(e, getContext());
                    return "no";
                }
                //--------------------------------
                return "ok";
            } catch (Exception e) {
                // Any exception not caught inside falls through to the "no" return below.
                XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // doInBackground only returns "ok", "no" or "no_net", so this branch always runs.
                if (!result.equals("")) {
                    if (result.equals("ok")) {
                        // Refreshes the badge and history counters so they show the rows deleted
                        // by the upload.
                        updateInfo(context);
                        Toast.makeText(context, "Маълумотлар юкланди!", Toast.LENGTH_SHORT).show();
                    } else {
                        // "no" and "no_net" are shown as raw toast text.
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    }
                    if (dialog != null)
                        dialog.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }
        }
    }


    /**
     * Turns 0–98 into a letter code. Below 26 it indexes the alphabet from 0, so 0 is "A" and 25
     * is "Z"; 26 is the special case "AW". Above 26, one "W" is written per full 26, and the
     * remainder picks a letter counting from 1, or "AW" when the remainder is 0. So 27 gives "WA",
     * 52 gives "WWAW" and 98 gives "WWWT". A negative input throws ArrayIndexOutOfBoundsException;
     * nextInt(99) never produces one.
     */
    public static String get_letter(int raqam) {
        String letter;
        char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        if (raqam == 26) {
            letter = "AW";
        } else if (raqam >= 26) {
            // calculate how many times raqam goes into alphabet
            int soni = raqam / 26;
            String boshi = "";
            for (int i = 0; i < soni; i++) {
                boshi = String.format("%sW", boshi);
            }
            int oxi = raqam - (soni * 26);
            String oxiri;
            if (oxi != 0)
                oxiri = String.valueOf(alphabet[oxi - 1]);
            else
                oxiri = "AW";
            letter = boshi + oxiri;
        } else {
            letter = String.valueOf(alphabet[raqam]);
        }
        return letter;
    }
}
