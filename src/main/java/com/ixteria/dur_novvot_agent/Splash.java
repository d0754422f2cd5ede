/*
 * Launch activity that prepares the local SQLite schema, checks the server for a different app
 * version, and then opens either the update screen or MainActivity. onCreate first builds or
 * migrates the tables through the shared DatabaseHelper from Mal_ulanish, then starts
 * Check_update. Check_update's background step calls isOnline and downloadText, and its result
 * picks the next activity. The class also exposes public static helpers for building server URLs,
 * URL encoding, connectivity checks and error reporting. Errors pass through XATOLIK_YOZISH into
 * the static error fields, are picked up by errorHandler, and are shown by Notifikatsiya as a
 * system notification.
 */
package com.ixteria.dur_novvot_agent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.ixteria.dur_novvot_agent.api.Yangilash_oyna;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Splash extends AppCompatActivity {
    /**
     * Most recent reported error and its context, written by XATOLIK_YOZISH and read by
     * errorHandler; each report replaces the previous pair.
     */
    public static Exception error = null;
    public static Context errorContext = null;
    /**
     * Overwritten on every call to getBaseUrl or getBaseImageUrl, so it holds whichever of the two
     * URLs was computed last.
     */
    public static String baseUrl = "";
    /**
     * SQLite file name handed to DatabaseHelper when Mal_ulanish first creates it.
     */
    public static String data_name = "dd.sqlite";
    
    /**
     * Table names used to build the CREATE and ALTER statements in createTables; changing one
     * makes createTables create a new empty table under the new name, while the old table stays in
     * the file.
     */
    public static String tb_agent = "agent";
    public static String tb_agentlar = "agentlar";
    public static String tb_region = "region";
    public static String tb_tovar = "tovar";
    public static String tb_kurs = "kurs";
    public static String tb_tolov = "tolov";
    public static String tb_zakaz = "zakaz";
    public static String tb_zakaz_jonatishga = "zakaz_jonatishga";
    public static String tb_dokon = "dokon";
    public static String tb_gruppa = "gruppa";
    public static boolean HAMMA_MIJOZ_KORINSINMI = true;
    /**
     * Shared helper created lazily by Mal_ulanish; it stays null until the first successful call.
     */
    public static DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs synchronously before the update check starts, so the schema is in place before
        // either following activity opens.
        createTables(Splash.this);
        // The network request runs off the UI thread; onCreate returns at once, and navigation
        // happens later in onPostExecute.
        new Check_update(this).execute();

        SharedPreferences splash_mn = getSharedPreferences("user",MODE_PRIVATE);
        String password_key = splash_mn.getString("pass_key","");
        password_key.equals("");
    }


    /**
     * doInBackground yields only "ok" or "no", and onPostExecute maps these to the update screen
     * or MainActivity.
     */
    private class Check_update extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        Context context;

        Check_update(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // An offline device skips the request and goes straight to MainActivity.
            if (isOnline(context)) {
                try {
                    String result = "";
                    try {
                        // downloadText returns the first response line. It returns "no" when no
                        // connection could be opened or the body is empty, and null after a read
                        // error; each of these leads to "no" below.
                        result = downloadText(Splash.getBaseUrl() + "getAppNewVersionAgent.php", context);
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, context);
                    }

                    // This is a string inequality, not an ordering, so any other non-empty reply
                    // counts as an update. With app_version "1.0", a reply of "1.1" or even "0.9"
                    // gives "ok", while "1.0", "no", "no_c", "" or null give "no".
                    if (result != null && (!result.equals("") && !result.equals("no") && !result.equals("no_c")) && !result.equals(AppConstants.app_version)) {
                        return "ok";
                    } else return "no";

                } catch (Exception e) {
                    XATOLIK_YOZISH(e, context);
                    return "no";
                }
            }

            return "no";
        }

        protected void onPostExecute(String result) {
            try {
                // Both branches call finish, so Splash leaves the back stack and Back does not
                // return to it.
                if (result.equals("ok")) {
                    startActivity(new Intent(Splash.this, Yangilash_oyna.class));
                    finish();
                    // обновление
                } else {
                    // без обновление
                    startActivity(new Intent(Splash.this, MainActivity.class));
                    finish();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }
        }
    }

    /**
     * Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c"; the declared exception comes from the
     * charset-name overload.
     */
    public static String urlEncode(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves existing tables alone, and each ALTER runs only when
     * isFieldExist reports the column missing, so repeated runs at every start add each column at
     * most once.
     */
    public static void createTables(Context context) {
        try {
            // If Mal_ulanish failed and returned null, the first queryData call throws
            // NullPointerException, and the catch at the end reports it.
            DatabaseHelper baza = Mal_ulanish(context);
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_agent + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, agent_id VARCHAR, fio VARCHAR, boshagan VARCHAR, telefon VARCHAR, parol VARCHAR, regionlar VARCHAR, kontrlar VARCHAR, gruppalar VARCHAR,  zakaz_id VARCHAR DEFAULT 0, zakaz_letter VARCHAR DEFAULT 0, can_zakaz VARCHAR, can_tolov VARCHAR, can_otchot VARCHAR)");
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_agentlar + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, agent_id VARCHAR, fio VARCHAR, boshagan VARCHAR, telefon VARCHAR, parol VARCHAR, regionlar VARCHAR, kontrlar VARCHAR, gruppalar VARCHAR,  zakaz_id VARCHAR DEFAULT 0, zakaz_letter VARCHAR DEFAULT 0, can_zakaz VARCHAR, can_tolov VARCHAR, can_otchot VARCHAR)");
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_kurs + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, kurs VARCHAR)");
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_region + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, nomi VARCHAR)");
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_dokon + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, nomi VARCHAR, qarzi_som VARCHAR, qarzi_val VARCHAR, vaqti VARCHAR, max_sum VARCHAR DEFAULT 0, max_val VARCHAR DEFAULT 0)");
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_tolov + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, summa_sum VARCHAR, summa_val VARCHAR, summa_plastik VARCHAR, vaqti VARCHAR, izox VARCHAR, yuklandi VARCHAR DEFAULT 0)");
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_tovar + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, gruppa_id VARCHAR, tovar_id VARCHAR, nomi VARCHAR, valyuta_turi VARCHAR, sotish_narxi_chakana_som VARCHAR, sotish_narxi_chakana_val VARCHAR, sotish_narxi_optom_som VARCHAR, sotish_narxi_optom_val VARCHAR, blokdagi_soni VARCHAR, qoldiq VARCHAR DEFAULT 0, time VARCHAR)");
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_gruppa + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, gruppa_id VARCHAR, gruppa_nomi VARCHAR, time VARCHAR, soni VARCHAR, rasmi VARCHAR)");
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_zakaz + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, dok_nomi VARCHAR, tovar_id VARCHAR, nomi VARCHAR, blokdagi_soni VARCHAR, soni VARCHAR, blok_soni VARCHAR, tolov_turi VARCHAR, val_turi VARCHAR,  narxi VARCHAR,  saqlandi VARCHAR DEFAULT 0, vaqti VARCHAR, zakaz_raqam VARCHAR DEFAULT 0)");
            baza.queryData("CREATE TABLE IF NOT EXISTS " + tb_zakaz_jonatishga + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, zakaz_id VARCHAR, zakaz_raqam VARCHAR, zakaz_txt VARCHAR)");

            // ALTER appends the column, and existing rows take its DEFAULT value (0 here).
            if (!baza.isFieldExist(tb_dokon, "latitude")) {
                baza.queryData("ALTER TABLE " + tb_dokon + " ADD COLUMN latitude VARCHAR DEFAULT 0");
            } // tb_dokon

            if (!baza.isFieldExist(tb_dokon, "longitude")) {
                baza.queryData("ALTER TABLE " + tb_dokon + " ADD COLUMN longitude VARCHAR DEFAULT 0");
            } // tb_dokon

            // The CREATE statement above already includes rasmi, so this only adds the column to a
            // gruppa table that existed without it.
            if (!baza.isFieldExist(tb_gruppa, "rasmi")) {
                baza.queryData("ALTER TABLE " + tb_gruppa + " ADD COLUMN rasmi VARCHAR");
            } // tb_gruppa


            if (!baza.isFieldExist(tb_zakaz, "summa_sum")) {
                baza.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN summa_sum VARCHAR DEFAULT 0");
            } // tb_zakaz

            if (!baza.isFieldExist(tb_zakaz, "turi")) {
                baza.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN turi VARCHAR DEFAULT 0");
            } // tb_zakaz


            if (!baza.isFieldExist(tb_zakaz, "summa_val")) {
                baza.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN summa_val VARCHAR DEFAULT 0");
            } // tb_zakaz

            if (!baza.isFieldExist(tb_zakaz, "rasmi")) {
                // Declared without a type or default, so SQLite accepts any value in this column
                // and existing rows get NULL, unlike the columns added with DEFAULT 0.
                baza.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN rasmi");
            } // tb_zakaz

            if (!baza.isFieldExist(tb_zakaz, "narx_turi")) {
                baza.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN narx_turi");
            } // tb_zakaz

            if (!baza.isFieldExist(tb_zakaz, "blok_turi")) {
                baza.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN blok_turi");
            } // tb_zakaz

            if (!baza.isFieldExist(tb_tolov, "tur")) {
                baza.queryData("ALTER TABLE " + tb_tolov + " ADD COLUMN tur VARCHAR DEFAULT 0");
            } // tb_tolov

            if (!baza.isFieldExist(tb_agent, "can_narx")) {
                baza.queryData("ALTER TABLE " + tb_agent + " ADD COLUMN can_narx VARCHAR DEFAULT 0");
            } // tb_agent

            if (!baza.isFieldExist(tb_agent, "turi")) {
                baza.queryData("ALTER TABLE " + tb_agent + " ADD COLUMN turi VARCHAR DEFAULT 0");
            } // tb_agent


            if (!baza.isFieldExist(tb_agentlar, "can_narx")) {
                baza.queryData("ALTER TABLE " + tb_agentlar + " ADD COLUMN can_narx VARCHAR DEFAULT 0");
            } // tb_agentlar

            if (!baza.isFieldExist(tb_tovar, "can_narx")) {
                baza.queryData("ALTER TABLE " + tb_tovar + " ADD COLUMN can_narx VARCHAR DEFAULT 0");
            } // tb_tovar


            if (!baza.isFieldExist(tb_tovar, "rasmi")) {
                baza.queryData("ALTER TABLE " + tb_tovar + " ADD COLUMN rasmi");
            } // tb_tovar



        } catch (Exception e) {
            // A failure stops the remaining statements for this run; because each step is
            // conditional, the skipped ones run on the next call.
            XATOLIK_YOZISH(e, context);
        }
    }

    /**
     * Reads the server.url system property on every call, falls back to the built-in address, and
     * stores the result in baseUrl. Callers append script names such as getAppNewVersionAgent.php
     * directly, so the value must end with a slash.
     */
    public static String getBaseUrl() {
        baseUrl = System.getProperty("server.url", "https://server.example/app/");
        return baseUrl;
    }


    public static String getBaseImageUrl() {
        // Same lookup as getBaseUrl with img/ appended, and it overwrites baseUrl with this image
        // URL.
        baseUrl = System.getProperty("server.url", "https://server.example/app/") + "img/";
        return baseUrl;
    }

    /**
     * Returns true while the active network is connected or still connecting, so a later request
     * can still fail.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                // AssertionError is an Error, not an Exception, so the catch below does not handle
                // it and it reaches the caller.
                throw new AssertionError();
            }
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null, otherwise check if we are connected
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
            return false;
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one DatabaseHelper. The context of
     * the first successful call goes to the constructor and later contexts are ignored; returns
     * null if construction throws.
     */
    public static  synchronized DatabaseHelper Mal_ulanish(Context context) {
        try {
            if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper(context, data_name, null, 1);
            }
            return databaseHelper;
        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
            return null;
        }
    }

    public static void XATOLIK_YOZISH_RETROFIT(Context context, String txt) {
        // Removes every occurrence of the host string before showing a short toast; Toast needs a
        // thread with a Looper.
        Toast.makeText(context, txt.replace("www.vendor.example", ""), Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps only the latest error and context in static fields, then signals errorHandler from a new
     * thread. If a second error arrives before the message is handled, the first is overwritten
     * and the latest may be shown twice.
     */
    public static void XATOLIK_YOZISH(java.lang.Exception e, final Context c) {
        e.printStackTrace();
        error = e;
        errorContext = c;
        // The no-argument Handler binds to the Looper of the thread that first loaded Splash. A
        // message sent from this new thread is therefore still handled on that looper.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                errorHandler.sendEmptyMessage(0);

            }
        });
        t.start();

    }

    /**
     * Returns only the first line of the response, read as UTF-8: "no" when no connection is
     * available or the body is empty, and null after a socket or IO error. The finally block
     * closes the reader and disconnects on every path, including the returns inside the try.
     */
    static public String downloadText(String strUrl, Context context) {
        HttpURLConnection con = null;
        Charset charset = null;
        try {
            charset = StandardCharsets.UTF_8;
        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
        }
        BufferedReader reader = null;
        try {
            // A null result and an exception both end in the "no" return just below.
            con = ConnectionHelper.openGetConnection(strUrl, context);
        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
        }
        if (con == null) {
            return "no";
        }
        if (con != null) {
            try {
                InputStream in = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in, charset));

                String line = "";
                line = reader.readLine();
                if (line != null) {
                    return line;
                } else return "no";

            } catch (SocketException e) {
                XATOLIK_YOZISH(e, context);
            } catch (SocketTimeoutException e) {
                XATOLIK_YOZISH(e, context);
            } catch (IOException e) {
                XATOLIK_YOZISH(e, context);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();

                    }
                } catch (IOException e) {
                    XATOLIK_YOZISH(e, context);
                }
                if (con != null)
                    con.disconnect();
            }
        }
        return null;
    }


    /**
     * The title is the file name of the top stack frame and the subtext is its line number: a
     * failure at Splash.java:104 gives title "Splash.java" and subtext "104". The message text
     * gets three literal substring replacements before it is shown.
     */
    public static Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Reads the shared fields when the message is handled, so if several errors were
            // reported first, each pending message shows the last one.
            if (error != null) {
                if (errorContext != null) {
                    try {
                        // An empty stack trace makes index 0 throw ArrayIndexOutOfBoundsException;
                        // the empty catch swallows it and no notification appears.
                        Notifikatsiya(errorContext, error.getStackTrace()[0].getFileName(), "" + error.getStackTrace()[0].getLineNumber(), error.toString().replace("balanscc", "rl").replace("www", "v").replace("uz", "z"));
                    } catch (Exception ignored) {

                    }
                } //if errorContext

            } //if error
        }
    };

    /**
     * Posts a high-importance notification titled with the file name, with the message as both
     * short and expanded text and the line number as subtext.
     */
    public static void Notifikatsiya(Context conte, String fayl_nomi, String qator, String malumot) {

        NotificationManager manager;
        String CHANNEL_ID;
        NotificationCompat.Builder builder;
        manager = (NotificationManager) conte.getSystemService(Context.NOTIFICATION_SERVICE); // initilise the method of manager
        Context context = conte.getApplicationContext(); // initilise the context

        // From API 26 a channel is required. The app name serves as its id, and creating a channel
        // that already exists does not change its importance, so repeated calls reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //if oero or above= 8.0
            CHANNEL_ID = conte.getString(R.string.app_name); //id of the channel
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, conte.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH); // initilise the channel


            channel.setDescription(conte.getString(R.string.app_name));

            if (manager == null) {
                throw new AssertionError();
            }
            manager.createNotificationChannel(channel); // initilise the notification channel to mn
            builder = new NotificationCompat.Builder(conte, CHANNEL_ID); // create the object for oreo or above version
        } else {
            //for below oreo version
            builder = new NotificationCompat.Builder(context); // create the object
        }

        builder.setContentIntent(null)
                .setLargeIcon(BitmapFactory.decodeResource(conte.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Хатолик бўлди!") // tiker it shows when the notification comes then disappear
                .setAutoCancel(true) // is true then the notification removes if uses this notification, false then will be removed when swip this notification
                .setContentTitle(fayl_nomi)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(malumot))
                .setContentIntent(null)
                .setContentText(malumot)
                .setCategory("android.text") // set the category of notification
                .setVibrate(new long[]{1000, 1000, 1000})
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setSubText(qator)
                .build();
        Notification notification = builder.build();


        // Random id in 0..999: Math.random() of 0.4567 gives 456. Two notifications that draw the
        // same id replace each other instead of stacking.
        int notificationId = (int) (Math.random() * 1000); // initilise the NotificationId radom
        if (manager == null) {
            throw new AssertionError();
        }
        manager.notify(notificationId, notification); // adds the notification to the queue

    }
}
