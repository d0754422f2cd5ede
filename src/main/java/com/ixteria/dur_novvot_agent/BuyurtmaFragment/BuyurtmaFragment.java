/*
 * Shows the order screen with two tabs: one for choosing goods and one for the basket. The basket
 * tab carries a badge with the number of order rows where `saqlandi = 0`. The search button clears
 * the selected group and opens the full goods list. The sell button opens the payment dialog.
 * Static helpers read the agent and order ids from the local agent table. The `onBack` callback
 * starts a background task that posts the queued order lines to the server; on success it empties
 * the local order tables, then refreshes the basket and the badge.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ixteria.dur_novvot_agent.AppConstants;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.InterBuyurtma;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina.Fragment_korzina;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo.Fragment_savdo;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.TabAdapter;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.tolov.Dialog_tolov;
import com.ixteria.dur_novvot_agent.DatabaseHelper;
import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;
import com.ixteria.dur_novvot_agent.Notes.gt_gruppa;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;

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

/**
 * Hosts the tab pager and is handed to the pager adapter and to the payment dialog as their
 * callback target, which is how `visible`, `invisible` and `onBack` get called from the child
 * screens.
 */
public class BuyurtmaFragment extends Fragment implements InterBuyurtma, Dialog_tolov.ItemClickListener{
    private TabLayout tabLayout;
    /**
     * Static counter that `counter` fills from the database; it persists across fragment instances
     * and is read to decide whether the badge is shown.
     */
    private static int zakaz_soni = 0;
    private ViewPager2 viewPager;
    /**
     * Kept static so the static `counter` method and the callbacks can reach the current view
     * without a fragment reference.
     */
    public static AppCompatTextView btn_savdo;
    /**
     * Created only when the mediator configures tab 1, so `counter` depends on `onCreateView`
     * having already run `attach()` on this fragment.
     */
    public static BadgeDrawable badgeDrawable;
    private TextView txt_apteka_nomi;
    List<gt_gruppa> gruppa_list;
    Button btn_search;
    ACProgressFlower dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set custom theme
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
        // clone the inflater using the ContextThemeWrapper
        View view = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_buyurtma_main, container, false);

        gruppa_list = new ArrayList<>();
        viewPager = view.findViewById(R.id.viewpager);
        btn_savdo = view.findViewById(R.id.btn_savdo);
        txt_apteka_nomi = view.findViewById(R.id.txt_apteka_nomi);
        btn_search = view.findViewById(R.id.btn_search);
        // With swiping disabled just below, the visible page changes only when a tab is tapped.
        viewPager.setAdapter(new TabAdapter(getActivity(),this));
        viewPager.setUserInputEnabled(false);
        tabLayout = view.findViewById(R.id.tab_B);

        SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        // The shop name comes from the "user" preferences; if none has been chosen yet the label
        // is blank.
        txt_apteka_nomi.setText(preferences.getString("tan_dokon_nomi", ""));

        // Gives the selected tab's icon a white tint and unselected ones a light grey tint;
        // reselecting does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.parseColor("#CDCDCD"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Writes an empty group id and the "all goods" title into the shared preferences before
        // the goods fragment opens, so that fragment lists every product. Because of
        // `addToBackStack`, Back returns here.
        btn_search.setOnClickListener(v->{
            SharedPreferences preferences1 = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences1.edit();
            editor.putString("gruppa_id", "");
            editor.putString("gruppa_nomi", "Барча товарлар рўйхати");
            editor.apply();
            getFragmentManager().beginTransaction().replace(R.id.framelayout_main,new Fragment_savdo()).addToBackStack("FragmentSavdo").commit();
        });

        // Tab 0 is the purchase page and tab 1 is the basket; positions must match the page order
        // produced by `TabAdapter`.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0:
                        tab.setText("Сотиб олиш");
                        tab.setIcon(R.drawable.icon_savdo_shop_white);
                        break;
                    case 1:
                        tab.setText("Корзинка");
                        tab.setIcon(R.drawable.icon_savdo_korzina);
                        // Tab 0 starts selected, so the basket icon is pre-tinted grey to match
                        // what `onTabUnselected` would apply.
                        tab.getIcon().setColorFilter(Color.parseColor("#FFD8D8D8"), PorterDuff.Mode.SRC_IN);
                        // The badge starts hidden and is shown later only by `counter` once a
                        // nonzero count is known.
                        badgeDrawable = tab.getOrCreateBadge();
                        badgeDrawable.setBackgroundColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.qizil));
                        badgeDrawable.setVisible(false);
                        badgeDrawable.setMaxCharacterCount(99);
                        break;
                }

            }
        });
        tabLayoutMediator.attach();

        // The dialog window background is made transparent so only the dialog's own layout is
        // drawn.
        btn_savdo.setOnClickListener(v -> {
            Dialog_tolov dialogt = new Dialog_tolov(getActivity(),this);
            Objects.requireNonNull(dialogt.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogt.show();
        });

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        counter(getContext());
    }
    /**
     * Hides the badge first, then shows it with the count only when it is nonzero. For example,
     * three rows with `saqlandi = 0` give a badge showing 3, while zero rows leave it hidden.
     */
    public static void counter(Context context){
        badgeDrawable.setVisible(false);
        DatabaseHelper baza = Splash.Mal_ulanish(context);
        // COUNT returns a single row, so the loop below runs once and stores that number.
        String sql = "SELECT COUNT(Id) FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0 ";
        Cursor cursor = baza.getData(sql);

        if (cursor != null) {
            if (cursor.getCount()> 0) {
                cursor.moveToFirst();
                do {
                     zakaz_soni = cursor.getInt(0);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        if(zakaz_soni != 0){
            badgeDrawable.setVisible(true);
            badgeDrawable.setNumber(zakaz_soni);
        }
    }
    /**
     * Reads `agent_id` from the agent table. If there are several rows, the loop keeps the last
     * one. It returns an empty string when the table is empty or the query throws; the error is
     * logged through `Splash`.
     */
    public static String getAgentid(Context context){
        String ag_id = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);
            String sql = "SELECT agent_id FROM " + Splash.tb_agent ;
            Cursor cursor = baza.getData(sql);
            if (cursor != null) {
                if (cursor.getCount()> 0) {
                    cursor.moveToFirst();
                    do {
                        ag_id = cursor.getString(0);
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }
        }catch (Exception e){
            Splash.XATOLIK_YOZISH(e, context);
        }
        return ag_id;
    }
    /**
     * Works the same way as `getAgentid` but for the `zakaz_id` column: the last row wins, and the
     * result is empty on no rows or on error.
     */
    public static String getZakazid(Context context){
        String z_id = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);
            String sql = "SELECT zakaz_id FROM " + Splash.tb_agent ;
            Cursor cursor = baza.getData(sql);
            if (cursor != null) {
                if (cursor.getCount()> 0) {
                    cursor.moveToFirst();
                    do {
                        z_id = cursor.getString(0);
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }
        }catch (Exception e){
            Splash.XATOLIK_YOZISH(e, context);
        }
        return z_id;
    }
    /**
     * Joins the last row's `zakaz_id` and `zakaz_letter` with an underscore; for example "15" and
     * "B" give "15_B". With no rows the result is just "_".
     */
    public static String getZakazRaqam(Context context){
        String z_id = "";
        String z_letter = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);
            String sql = "SELECT zakaz_id, zakaz_letter FROM " + Splash.tb_agent ;
            Cursor cursor = baza.getData(sql);
            if (cursor != null) {
                if (cursor.getCount()> 0) {
                    cursor.moveToFirst();
                    do {
                        z_id = cursor.getString(0);
                        z_letter = cursor.getString(1);
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }
        }catch (Exception e){
            Splash.XATOLIK_YOZISH(e, context);
        }
        return z_id + "_" + z_letter;
    }


    @Override
    public void visible() {
        // Makes the sell button visible again after `invisible` hid it.
        btn_savdo.setVisibility(View.VISIBLE);
    }

    @Override
    public void invisible() {
        // `GONE` removes the sell button from the layout entirely rather than leaving an empty
        // gap.
        btn_savdo.setVisibility(View.GONE);
    }
    /**
     * Starts the upload task; a new `AsyncTask` instance is needed for each call because one can
     * only be executed once.
     */
    @Override
    public void onBack() {
        new Jonatish_data(getContext()).execute();
    }
    /**
     * Runs the upload off the main thread. `doInBackground` returns "ok", "no" or "no_net", and
     * `onPostExecute` turns that code into a toast and UI refresh.
     */
    private class Jonatish_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        String agent_id ="";
        String kontr_id ="";
        String savdo_turi = "";
        String zakaz_txt ="";
        /**
         * Starts as "0", which is the value sent as the order id unless the server lookup below
         * replaces it.
         */
        String zakaz_id ="0";
        String zakaz_raqam = "";
        Jonatish_data(Context context){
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
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                // The lookup URL is built with this empty agent id.
                agent_id = "";
                Random r = new Random();
                // The suffix letter comes from a random index in 0..98 passed to
                // `MainMenuFragment.get_letter`.
                String letter = MainMenuFragment.get_letter(r.nextInt(99));
                // Asks the server for an order number only when `zakaz_id` is empty. The reply is
                // accepted unless it is null, empty, "no_c" or "no".
                if(zakaz_id.equals("")) {
                    try {
                        String netAddress = Splash.getBaseUrl() + AppConstants.get_z_raqam + AppConstants.phpExtension + "?&agent_id=" + Splash.urlEncode(agent_id);
                        String result = "";
                        try {
                            result = Splash.downloadText(netAddress, context);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, getContext());
                        }
                        if (result != null && !result.equals("") && !result.equals("no_c") && !result.equals("no")) {
                            try {
                                zakaz_id = result;
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, getContext());
                            }
                        }
                    } catch (Exception e) {
                        try {
                            Splash.XATOLIK_YOZISH(e, getContext());
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, getContext());
                        }
                    }
                }
                // The order number is the id plus the random letter, for example "0_" followed by
                // that letter.
                zakaz_raqam = zakaz_id + "_" + letter;

                final Calendar calendar = Calendar.getInstance();
                // The local time is sent as text in "HH:mm:ss dd.MM.yyyy" form, for example
                // "14:05:09 03.02.2024".
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                String vaqt = dateFormat.format(calendar.getTime());

                // Without a connection nothing is read or sent, and "no_net" is returned.
                if (Splash.isOnline(context)) {
                    zakaz_txt = "";

                    DatabaseHelper baza = Splash.Mal_ulanish(getContext());
                    // Sending goes ahead only if at least one order row is marked `saqlandi = 1`;
                    // this cursor is used just for the count.
                    String sql8 = "SELECT * FROM " + Splash.tb_zakaz + " WHERE saqlandi = 1";
                    Cursor cursor1 = baza.getData(sql8);

                    if (cursor1 != null) {
                        int count1 = cursor1.getCount();
                        cursor1.close();
                        if (count1 > 0) {

                            try {
                                // The shop id from preferences becomes `kontr_id`. `savdo_turi` is
                                // read here but is not included in the request.
                                SharedPreferences shared = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                                savdo_turi = shared.getString("savdo_turi", "");
                                kontr_id = shared.getString("tan_dokon_id", "");

                                DatabaseHelper bazam = Splash.Mal_ulanish(context);
                                String sql = "SELECT zakaz_txt FROM " + Splash.tb_zakaz_jonatishga;
                                Cursor cursor = bazam.getData(sql);

                                if (cursor != null) {
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        do {
                                            // Each queued line becomes id^number ^text#, with a
                                            // space before the second caret. For example, id "0",
                                            // number "0_X" and text "abc" give "0^0_X ^abc#"; the
                                            // segments are concatenated.
                                            zakaz_txt+= zakaz_id + "^" + zakaz_raqam + " ^" + cursor.getString(0) + "#";
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }

                                try {
                                    String phpUrl = Splash.getBaseUrl() + AppConstants.in_buy + AppConstants.phpExtension;

                                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                    // The agent id is always posted as the constant "0", and
                                    // `zakaz_int` carries the bare numeric id alongside the
                                    // lettered number.
                                    nameValuePairs.add(new BasicNameValuePair("agent_id", "0"));
                                    nameValuePairs.add(new BasicNameValuePair("kontr_id", kontr_id));
                                    nameValuePairs.add(new BasicNameValuePair("zakaz_txt", zakaz_txt));
                                    nameValuePairs.add(new BasicNameValuePair("vaqti", vaqt));
                                    nameValuePairs.add(new BasicNameValuePair("zakaz_raqam", zakaz_raqam));
                                    nameValuePairs.add(new BasicNameValuePair("zakaz_int", zakaz_id));

                                    HttpClient httpclient = new DefaultHttpClient();
                                    HttpPost httppost = new HttpPost(phpUrl);
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                                    // --- execute HTTP POST request
                                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                                    String response = httpclient.execute(httppost, responseHandler);

                                    if (response != null) {
                                        // Any reply other than empty, "no" or "no_c" counts as
                                        // success; only then are the local orders deleted, so a
                                        // failed send keeps them for a retry.
                                        if(!response.equals("") && !response.equals("no") && !response.equals("no_c")) {
                                            String sql2 = "DELETE FROM " + Splash.tb_zakaz;
                                            // Removing a table's `sqlite_sequence` row makes
                                            // SQLite restart AUTOINCREMENT ids for that table, so
                                            // new orders after an upload are numbered from the
                                            // beginning again.
                                            String sql1 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_zakaz + "'";

                                            String sql3 = "DELETE FROM " + Splash.tb_zakaz_jonatishga;
                                            String sql4 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_zakaz_jonatishga + "'";

                                            // The sequence reset for the order table runs before
                                            // its rows are deleted, while for the queue table the
                                            // rows go first; the end state is the same either way.
                                            bazam.queryData(sql1);
                                            bazam.queryData(sql2);

                                            bazam.queryData(sql3);
                                            bazam.queryData(sql4);

                                            return "ok";
                                        }else
                                            return "no";
                                    } else
                                        return "no";
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, context);
                                    return "no";
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, getContext());
                                return "no";
                            }
                        } else
                            return "no";
                    } else
                        return "no";
                } else
                    return "no_net";
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("")) {
                    if (result.equals("ok")) {
                        Fragment_korzina.getKorzina(getContext());
                        counter(getContext());
                        Toast.makeText(context, "Маълумотлар юкланди!" , Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(context, "Маълумотлар мавжуд эмас!", Toast.LENGTH_SHORT).show();

                    // Every path of `doInBackground` returns a non-empty code, so the blocking
                    // progress dialog opened in `onPreExecute` is dismissed here.
                    if (dialog != null)
                        dialog.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }
    }
}
