/*
 * Shows the about page in a WebView whose address comes from the server's app-info JSON. On
 * creation it checks the network. With a connection, init loads the layout and starts a background
 * task that reads the cached notification and connection status; without one, a retry screen is
 * shown. The task's result decides between loading the about URL and showing ParentActivity's
 * status-message screen. Back presses first walk back through the WebView history.
 */
package net.renvodex.almasryalyoum.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;

import net.renvodex.almasryalyoum.MApplication;
import net.renvodex.almasryalyoum.R;
import net.renvodex.almasryalyoum.UIManager;
import net.renvodex.almasryalyoum.constants.UIConstants;
import net.renvodex.almasryalyoum.parser.entities.InAppNotification;
import net.renvodex.almasryalyoum.parser.entities.ResponseItem;
import net.renvodex.almasryalyoum.utils.HttpConnectionUtilities;
import net.renvodex.almasryalyoum.utils.UIUtilities;

public class AboutTabActivity extends ParentActivity {

    private WebView webView;
    /**
     * Static, so the value written by the background task lives on across instances of this
     * activity.
     */
    private static String webViewUrl;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from setup, including malformed JSON, ends in the connection error dialog.
        try {
            if (HttpConnectionUtilities.isNetworkConnectionExists(getBaseContext()))
                init();
            else
                initNoConnection();
        } catch (JsonSyntaxException e) {
            UIManager.showConnectionerrorDialog(AboutTabActivity.this, getResources().getString(R.string.no_connection));
        } catch (Exception e) {
            UIManager.showConnectionerrorDialog(AboutTabActivity.this, getResources().getString(R.string.no_connection));
        }

    }

    private void init() {
        setContentView(R.layout.activity_about_tab);
        webView = findViewById(R.id.webView);
        // executeOnExecutor exists only from Honeycomb on. There the thread pool lets this task
        // run alongside other AsyncTasks instead of waiting in the default serial queue.
        if (UIUtilities.isAboveHoneycomb()) {
            new ParseBaseURLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ParseBaseURLTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            // With WebView history, back steps one page; otherwise ParentActivity's handler runs,
            // and that handler kills the process.
            if (webView.canGoBack())
                webView.goBack();
            else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    class ParseBaseURLTask extends AsyncTask<Void, Void, Void> {

        InAppNotification appNotification;
        ResponseItem connectionStatus;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                // These getters reuse the application-wide cache, so a result already fetched by
                // another tab is returned without a new request.
                appNotification = MApplication.getInAppNotification();
                connectionStatus = MApplication.getConnectionStatus();
                webViewUrl = appNotification.getAbout_url();
            } catch (RuntimeException e) {
                e.printStackTrace();
                UIManager.showConnectionerrorDialog(AboutTabActivity.this, getResources().getString(R.string.no_connection));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null connectionStatus, left when the background fetch failed, makes getStatusCode
            // throw NullPointerException; the catch turns that into the plain no-connection
            // screen.
            try {
                // Example: a success code loads the about URL; any other code shows the server's
                // status message with a retry button.
                if (connectionStatus.getStatusCode() == UIConstants.RESPONSE_STATUS_CODE_SUCCESS) {
                    UIUtilities.setWebViewSettings(AboutTabActivity.this, webView, webViewUrl);
                } else {
                    ParentActivity.initNoConnection(AboutTabActivity.this, connectionStatus.getStatusCode(), connectionStatus.getStatusMessage(), null);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                initNoConnection();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Unlike ParentActivity's static version, this screen always shows the generic no-connection
     * text. Its retry button reruns init when the network is back, or redraws the screen with a
     * toast when it is not.
     */
    void initNoConnection() {
        setContentView(R.layout.activity_no_connection);
        TextView v = this.findViewById(R.id.tv_no_connection);
        UIUtilities.setTextFont(v, this);
        Button btn = this.findViewById(R.id.btn_no_connection);
        v.setText(getResources().getString(R.string.no_connection));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    if (HttpConnectionUtilities.isNetworkConnectionExists(getBaseContext()))
                        init();
                    else {
                        initNoConnection();
                        Toast.makeText(AboutTabActivity.this.getBaseContext(), getBaseContext().getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException e) {
                    UIManager.showConnectionerrorDialog(AboutTabActivity.this, AboutTabActivity.this.getResources().getString(R.string.no_connection));
                } catch (Exception e) {
                    UIManager.showConnectionerrorDialog(AboutTabActivity.this, AboutTabActivity.this.getResources().getString(R.string.no_connection));
                }
            }
        });

    }

}
