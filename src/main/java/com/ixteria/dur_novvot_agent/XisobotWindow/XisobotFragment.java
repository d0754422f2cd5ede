/*
 * Shows a report, loaded as HTML, in a WebView. When the view is created, it reads two saved
 * values and the agent id. If the device is online it starts a background task with them;
 * otherwise only a toast appears. The task posts the values to one endpoint to get a request id,
 * polls a second endpoint with that id and keeps the answer in the text field. Back on the UI
 * thread it loads that answer into the WebView or shows a snackbar. init must run first, because
 * onPostExecute uses webView both for the page and as the snackbar anchor.
 */
package com.ixteria.dur_novvot_agent.XisobotWindow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.BuyurtmaFragment;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class XisobotFragment extends Fragment {
    WebView webView;
    /**
     * Written by doInBackground just before it returns "ok", and read by onPostExecute only for
     * that result.
     */
    private String text = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_xisobot, container, false);
        init(view);

        // Both keys fall back to an empty string when missing, and an empty value is still sent to
        // the server.
        SharedPreferences setting = getContext().getSharedPreferences("byrtm", Context.MODE_PRIVATE);
        String qaysi = setting.getString("savol", "");
        String turi = setting.getString("turi", "");
        String agent_id = BuyurtmaFragment.getAgentid(getContext());

        // The task only starts when Splash.isOnline returns true; otherwise only a toast is shown
        // and the WebView stays empty.
        if (Splash.isOnline(getContext())) {
            LoadReportTask loadReportTask = new LoadReportTask(getContext());
            // Order matters: doInBackground reads the values by position as user_id, sorov_turi
            // and sorov_izox, so "turi" becomes sorov_turi and "savol" becomes sorov_izox.
            loadReportTask.execute(agent_id, turi, qaysi);
        } else {
            Toast.makeText(getContext(), "Интернет мавжуд эмас!", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void init(View view) {
        webView = view.findViewById(R.id.webview);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser; JavaScript is enabled so scripts in the report page can run.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * The first POST returns a request id. The second endpoint is then polled with that id every
     * 500 ms until an answer other than "no" arrives, a poll request fails, the dialog is cancelled
     * or connectivity is lost. The result is "ok", "inter" or "no".
     */
    private class LoadReportTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * Cleared on the UI thread by the dialog's cancel listener and read by the loop on the
         * background thread before each poll.
         */
        boolean polling = true;
        String sorov_izox = "", user_id = "", sorov_turi = "", tolov_turi = "", response = "";
        Context context;

        LoadReportTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Back can still cancel the dialog, because only touches outside are blocked; this
                // stops further polls only. A request already in flight finishes, the loop exits
                // and the task returns "no", so the error snackbar appears.
                dialog.setOnCancelListener(dialog -> polling = false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                // If building the dialog fails the task still runs; dialog may stay null, which
                // onPostExecute checks.
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected String doInBackground(String... strings) {

            user_id = strings[0];
            sorov_turi = strings[1];
            sorov_izox = strings[2];

            try {
                String requestUrl = Splash.getBaseUrl() + AppConstants.in_savl + AppConstants.phpExtension;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
                nameValuePairs.add(new BasicNameValuePair("sorov_turi", sorov_turi));
                nameValuePairs.add(new BasicNameValuePair("sorov_izox", sorov_izox));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(requestUrl);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws for a status of 300
                // or above; the outer catch then logs it and the task returns "no".
                String requestId = httpclient.execute(httppost, responseHandler);
                // Each request uses its own client, and shutting down its connection manager
                // releases that client's connections; each poll does the same.
                httpclient.getConnectionManager().shutdown();

                // An empty body, "no_c" or "no" means no request id was given: polling is skipped
                // and the task ends with "no". For example, a reply of "no_c" shows the error
                // snackbar.
                if (requestId != null && !requestId.equals("") && !requestId.equals("no_c")
                        && !requestId.equals("no")) {
                    // Poll for the report until it is ready or the dialog is cancelled
                    while (polling) {
                        if (!Splash.isOnline(context)) {
                            return "inter";
                        } else {
                            try {
                                String answerUrl = Splash.getBaseUrl() + AppConstants.gt_jvb + AppConstants.phpExtension;
                                List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
                                nameValuePairs1.add(new BasicNameValuePair("user_id", user_id));
                                nameValuePairs1.add(new BasicNameValuePair("sorov_id", requestId));

                                HttpClient httpclient1 = new DefaultHttpClient();
                                HttpPost httppost1 = new HttpPost(answerUrl);
                                httppost1.setEntity(new UrlEncodedFormEntity(nameValuePairs1, "UTF-8"));
                                ResponseHandler<String> responseHandler1 = new BasicResponseHandler();
                                // If this request throws, the task ends with "no".
                                response = httpclient1.execute(httppost1, responseHandler1);
                                httpclient1.getConnectionManager().shutdown();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                                return "no";
                            }

                            // Any other non-null answer, even an empty string, is taken as the
                            // finished report. A null or "no" answer means not ready: the thread
                            // waits 500 ms and polls again, so ten unready answers add about five
                            // seconds of waiting.
                            if (response != null && !response.equals("no") && !response.equals("no")) {
                                try {
                                    text = response;
                                    return "ok";
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, context);
                                    polling = false;
                                }
                            } else {
                                // If the sleep is interrupted, the outer catch logs it and the
                                // task returns "no".
                                Thread.sleep(500);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when no request id came back, when polling was stopped by cancelling the
            // dialog, or when the first request failed.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            if (result.equals("ok")) {
                // Newlines become spaces, backslashes are dropped and backticks become double
                // quotes, so <p class=`t`> followed by a newline becomes <p class="t"> followed by
                // a space.
                String hText = text.replace("\n", " ").replace("\\", "").replace("`", "\"");
                webView.loadDataWithBaseURL(null, hText, "text/html", "utf-8", null);
            } else if (result.equals("inter")) {
                Snackbar.make(webView, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(webView, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
