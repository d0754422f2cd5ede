package com.ixteria.dur_novvot_agent;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens plain GET connections for Splash.downloadText.
 */
public class ConnectionHelper {

    /**
     * Returns a connected GET connection to strUrl, or null when it cannot be opened; the
     * failure is logged. The caller reads and disconnects it.
     */
    static HttpURLConnection openGetConnection(String strUrl, Context context) {
        try {
            URL url = new URL(strUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setUseCaches(false);
            con.connect();
            return con;
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, context);
            return null;
        }
    }
}
