/*
 * Picks the screen that fills the main frame at startup and offers static lookups that read single
 * values from the local database. Each lookup gets the database from Splash.Mal_ulanish, runs one
 * query and keeps the value from the last row returned. It then closes the cursor and returns that
 * value. On any exception it passes the exception and context to Splash.XATOLIK_YOZISH and returns
 * its default. The lookups share no state and can be called in any order; onCreate calls
 * getAgentid and getTuri before choosing a screen.
 */
package com.ixteria.dur_novvot_agent;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;
import com.ixteria.dur_novvot_agent.RegistrWindow.RegistrFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Both start empty and are filled from the agent table in onCreate. agent_id stays empty when
     * the table has no rows or the lookup fails.
     */
    String agent_id = "", turi = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        agent_id = MainActivity.getAgentid(getApplicationContext());
        turi = MainActivity.getTuri(getApplicationContext());

        // Three routes: with no agent id the registration fragment is shown. With an agent and no
        // stored pass key the main menu is shown. Otherwise LockWindowExample is shown with the
        // argument "1".
        if (!agent_id.equals("")){
            // The default of "" makes a missing pass_key entry in the "user" preferences behave
            // the same as an empty one.
            String passKey = getSharedPreferences("user", MODE_PRIVATE).getString("pass_key","");
            if (passKey.equals("")){
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_main, new MainMenuFragment()).commit();
            }else {
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_main, new LockWindowExample("1")).commit();
            }
        }else {
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_main, new RegistrFragment()).commit();
        }
    }

    /**
     * The loop visits every row but overwrites id each time, so only the last row counts: rows "A"
     * then "B" give "B". An empty table gives "".
     */
    static public String getAgentid(Context context){
        String id = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            String sql = "SELECT agent_id FROM " + Splash.tb_agent;
            Cursor cursor=baza.getData(sql);
            if (cursor!=null&&cursor.getCount()>0) {
                cursor.moveToFirst();
                do {
                    id = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, context);
        }
        return id;
    }

    /**
     * Same last-row pattern as getAgentid, reading the fio column.
     */
    static public String getFio(Context context){
        String fio = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            String sql = "SELECT fio FROM " + Splash.tb_agent;
            Cursor cursor=baza.getData(sql);
            if (cursor!=null&&cursor.getCount()>0) {
                cursor.moveToFirst();
                do {
                    fio = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, context);
        }
        return fio;
    }

    /**
     * Same last-row pattern, reading the turi column that onCreate loads.
     */
    static public String getTuri(Context context){
        String turi = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            String sql = "SELECT turi FROM " + Splash.tb_agent;
            Cursor cursor=baza.getData(sql);
            if (cursor!=null&&cursor.getCount()>0) {
                cursor.moveToFirst();
                do {
                    turi = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, context);
        }
        return turi;
    }

    /**
     * Same last-row pattern, reading the boshagan column as text.
     */
    static public String getBoshagan(Context context){
        String boshagan = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            String sql = "SELECT boshagan FROM " + Splash.tb_agent;
            Cursor cursor=baza.getData(sql);
            if (cursor!=null&&cursor.getCount()>0) {
                cursor.moveToFirst();
                do {
                    boshagan = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, context);
        }
        return boshagan;
    }

    /**
     * Reads can_narx from the agent table, unlike getCanTovarNarx, which reads it per product from
     * the product table.
     */
    static public String getCanNarx(Context context){
        String can_narx = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            String sql = "SELECT can_narx FROM " + Splash.tb_agent;
            Cursor cursor=baza.getData(sql);
            if (cursor!=null&&cursor.getCount()>0) {
                cursor.moveToFirst();
                do {
                    can_narx = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, context);
        }
        return can_narx;
    }

    static public String getCanTovarNarx(Context context, String tovar_id){
        String can_narx = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            // The id is passed as a parameter and matched whole: "1" matches "1" only, not "12" or "31".
            // The callers pass it trimmed, so the stored id is trimmed too.
            String sql = "SELECT can_narx FROM " + Splash.tb_tovar+" WHERE TRIM(tovar_id) = ?";
            // String.valueOf on a null tovar_id yields the text "null", so such a call matches
            // only rows whose trimmed id is that text.
            Cursor cursor=baza.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(tovar_id)});
            if (cursor!=null&&cursor.getCount()>0) {
                cursor.moveToFirst();
                do {
                    can_narx = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, context);
        }
        return can_narx;
    }

    /**
     * Returns 0 when the shop has no row or a NULL max_sum. Otherwise it parses the stored text,
     * so "1500.5" gives 1500.5.
     */
    static public double getMaxSom(Context context, String kontr_id){
        String s="0";
        String max_sum = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            // Single quotes in the id are doubled so the value stays inside the SQL string
            // literal: O'Neil becomes O''Neil.
            String sql = "SELECT max_sum FROM '" + Splash.tb_dokon + "' WHERE dokon_id = '"+String.valueOf(kontr_id).replace("'", "''")+"'";
            Cursor cursor=baza.getData(sql);
            if (cursor!=null&&cursor.getCount()>0) {
                cursor.moveToFirst();
                do {
                    max_sum = cursor.getString(0);
                    // A NULL column would make max_sum.equals throw below, so it is replaced with
                    // "0" here.
                    if (max_sum==null) max_sum = "0";
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, context);
        }
        // Parsing sits outside the try, so stored text that is not a number throws
        // NumberFormatException to the caller instead of being passed to XATOLIK_YOZISH.
        return Double.parseDouble(max_sum.equals("")?s:max_sum);
    }

    /**
     * Mirrors getMaxSom for the max_val column, with the same quoting, the NULL-to-"0" rule and 0
     * when no row matches.
     */
    static public double getMaxVal(Context context, String kontr_id){
        String s="0";
        String max_val = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            String sql = "SELECT max_val FROM '" + Splash.tb_dokon + "' WHERE dokon_id = '"+String.valueOf(kontr_id).replace("'", "''")+"'";
            Cursor cursor=baza.getData(sql);
            if (cursor!=null&&cursor.getCount()>0) {
                cursor.moveToFirst();
                do {
                    max_val = cursor.getString(0);
                    if (max_val==null) max_val = "0";
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, context);
        }
        return Double.parseDouble(max_val.equals("")?s:max_val);
    }

    /**
     * Returns the kurs value of the last row in the kurs table as text, or "" when the table is
     * empty. Callers must parse it themselves.
     */
    static public String getKurs(Context context) {
        String kurs = "";
        try {
            DatabaseHelper baza = Splash.Mal_ulanish(context);

            String sql = "SELECT kurs FROM "+Splash.tb_kurs;
            Cursor cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    kurs = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, context);
        }
        return kurs;
    }
}
