/*
 * Downloads the app's APK from the server and hands it to the system installer, but only when the
 * download is signed like the installed app. onCreate asks for any missing permissions and wires
 * the button to start the download task. The task saves the file as app.apk in the Download folder
 * on external storage and shows percentage progress in a dialog. It then checks the file with
 * isSameSigner and either calls installApk or deletes it. Both steps build the file path from the
 * path field, so they refer to the same file.
 */
package com.ixteria.dur_novvot_agent.api;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class Yangilash_oyna extends AppCompatActivity {

    Button btn_saqlash;
Context mContext;
    /**
     * Built when the activity is created; the download task and installApk both append app.apk to
     * it.
     */
    String path = Environment.getExternalStorageDirectory() + "/Download/";
    public static String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SYNC_SETTINGS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yangilash_oyna);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        // The request does not block: the button is wired whatever the user answers.
        if (!EasyPermissions.hasPermissions(this, requiredPermissions)) {
            EasyPermissions.requestPermissions(this, "Рухсат беринг", 101, requiredPermissions);
        }
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Each click starts a new task; its dialog cannot be cancelled, which blocks
               // further clicks until the task ends.
               new DownloadNewVersion().execute();
            }
        });


    }
    private void installApk() {
        mContext = this;
        try {
            File file = new File(path + "app.apk");
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The authority is the package name plus ".provider"; if no FileProvider with that
            // authority exposes this path, getUriForFile throws and the error is only logged, so
            // nothing is installed.
            Uri downloaded_apk = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(downloaded_apk, "application/vnd.android.package-archive");
            List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                mContext.grantUriPermission(mContext.getApplicationContext().getPackageName() + ".provider", downloaded_apk, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The grant flags on the intent let the installer that receives it read the content
            // URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);


            startActivity(intent);
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, mContext);
        }
    }
    /**
     * Returns true only when the archive parses, carries at least one signature, names this app's
     * package and has exactly the same set of signatures as the installed app; any exception gives
     * false. Comparing sets ignores order: an archive signed by A matches an app signed by A, but
     * one signed by A and B does not.
     */
    private boolean isSameSigner(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, this);
            return false;
        }
    }
    public static boolean isOnline(Context context) {
        boolean online = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                throw new AssertionError();
            }
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // True only for an active network that is connected or connecting; a caught exception
            // is logged and gives false.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                online = true;
            }
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, context);
        }
        return online;
    }
    class DownloadNewVersion extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog dialog;
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = Yangilash_oyna.this;
            dialog = new ProgressDialog(context);
            // Neither back nor touch dismisses it; it stays indeterminate until the first progress
            // update.
            dialog.setCancelable(false);
            dialog.setMessage("Юкланмоқда...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean flag = false;
            // When offline no request is made and the task returns false, giving the error toast.
            if (isOnline(context)) {
                try {
                    String downloadUrl = Splash.getBaseUrl() + "app_agent/app.apk";

                    HttpURLConnection uconnection = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        URL url = new URL(downloadUrl);
                        uconnection = (HttpURLConnection) url.openConnection();
                        uconnection.setRequestMethod("GET");
                        // A connection that stalls past 45 seconds ends in the catch below with
                        // false.
                        uconnection.setConnectTimeout(45000);
                        uconnection.setReadTimeout(45000);
                        uconnection.setUseCaches(false);
                        uconnection.setAllowUserInteraction(false);
                        uconnection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
                        uconnection.connect();
                        int totalsize = uconnection.getContentLength();
                        File folder = new File(path);
                        folder.mkdirs();
                        File file = new File(folder, "app.apk");
                        // Any earlier app.apk is removed before the new one is written.
                        if (file.exists()) file.delete();

                        is = uconnection.getInputStream();
                        // Read in 1 KB chunks; downloadedsize is a double so the percentage is
                        // computed in floating point.
                        byte buff[] = new byte[1024];
                        int len;
                        double downloadedsize = 0;
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);
                            downloadedsize += len;
                            // Truncated to a whole percent: 51,200 of 102,400 bytes gives 50. With
                            // no length from the server (-1) the dialog keeps its spinner.
                            int per = (int) (100.0 * downloadedsize / totalsize);
                            if (totalsize > 0) this.publishProgress(per);
                        }
                        // Closed before the signer check so the whole file is on disk when it is
                        // parsed.
                        fos.close();
                        is.close();

                        if (isSameSigner(file)) {
                            flag = true;
                            // installApk runs on this background thread before onPostExecute, so
                            // the installer can open before the success toast shows.
                            installApk();
                        } else {
                            // A file that fails the check is deleted and the result is false.
                            file.delete();
                            flag = false;
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                        flag = false;
                    } finally {
                        // Also reached when the download breaks off part way
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                        if (uconnection != null) uconnection.disconnect();
                    }
                } catch (Exception e) {
                    // Catches exceptions from closing in the finally block, leaving flag as it
                    // was.
                    Splash.XATOLIK_YOZISH(e, context);
                }
            }

            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first update turns the spinner into a 0 to 100 bar.
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setProgress(values[0]);
            String yuklandi;
            // At 99 and above the message switches to a fixed text without a percentage; at 98 it
            // still shows "98%".
            if (values[0] >= 99) {
                yuklandi = "Якунланмоқда...";
            } else {
                yuklandi = "Юкланмоқда... " + values[0] + "%";
            }
            dialog.setMessage(yuklandi);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // True means the file passed the signer check and installApk was called; a failure
            // inside installApk is only logged and does not change it.
            if (aBoolean) {
                Toast.makeText(context, "Муваффақиятли юкланди", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, "Юклашда хатолик бўлди", Toast.LENGTH_SHORT).show();
        }
    }
}
