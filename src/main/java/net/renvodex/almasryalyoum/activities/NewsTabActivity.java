/*
 * Shows the news site in a WebView. The page comes from the server's app-info JSON, from a
 * notification extra in the launching intent, or from a URL handed back by the retry screen. init
 * inflates the layout, stores the WebView and progress bar in static fields, and starts
 * ParseBaseURLTask when a network exists. That task fetches the cached notification and connection
 * status, then on the main thread shows a no-connection screen, shows a server status message, or
 * loads a URL. When the intent carries extras, a second task, ParserTask, resolves the
 * notification URL before loading it. Because the views and URLs are static, the latest init call
 * owns them.
 */
package net.renvodex.almasryalyoum.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;

import net.renvodex.almasryalyoum.MApplication;
import net.renvodex.almasryalyoum.R;
import net.renvodex.almasryalyoum.UIManager;
import net.renvodex.almasryalyoum.constants.UIConstants;
import net.renvodex.almasryalyoum.parser.JSONParser;
import net.renvodex.almasryalyoum.parser.entities.InAppNotification;
import net.renvodex.almasryalyoum.parser.entities.ResponseItem;
import net.renvodex.almasryalyoum.utils.HttpConnectionUtilities;
import net.renvodex.almasryalyoum.utils.UIUtilities;

public class NewsTabActivity extends ParentActivity {

    /**
     * Static so the static init and the tasks can reach the current layout's WebView; each init
     * call replaces it.
     */
    public static WebView webView;
    private static ProgressBar progressBar;
    private static String webViewMobileUrl;
    private static String webViewWebUrl;
    private static String notifiUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(this, null);

    }

    /**
     * networkUrl, when not null, replaces the server-supplied news URL for this load; onCreate
     * passes null, and ParentActivity's retry button passes its saved url.
     */
    static void init(Activity context, String networkUrl) {
        context.setContentView(R.layout.activity_news_tab);
        webView = context.findViewById(R.id.webView);
        progressBar = context.findViewById(R.id.loading_progress);
        try {
            if (HttpConnectionUtilities.isNetworkConnectionExists(context)) {
                if (UIUtilities.isAboveHoneycomb()) {
                    new ParseBaseURLTask(context, progressBar, networkUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new ParseBaseURLTask(context, progressBar, networkUrl).execute();
                }
            } else
                initNoConnection(context);
        } catch (JsonSyntaxException e) {
            UIManager.showConnectionerrorDialog(context, context.getResources().getString(R.string.no_connection));
        } catch (Exception e) {
            UIManager.showConnectionerrorDialog(context, context.getResources().getString(R.string.no_connection));
        }
    }

    @Override
    public void onBackPressed() {
        // When webView is null the press is ignored, so ParentActivity's process-ending back is
        // reached only after the WebView has no history left.
        if (webView != null) {
            if (webView.canGoBack())
                webView.goBack();
            else
                super.onBackPressed();
        }
    }

    /**
     * Static and given the activity explicitly, because init is static and is also called from
     * ParentActivity's retry button with any Activity.
     */
    public static class ParseBaseURLTask extends AsyncTask<Void, Void, Void> {
        Activity context;
        ProgressBar progressBar;
        InAppNotification appNotification;
        ResponseItem connectionStatus;
        String url;

        public ParseBaseURLTask(Activity context, ProgressBar progressBar, String url) {
            super();
            this.context = context;
            this.progressBar = progressBar;
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            appNotification = MApplication.getInAppNotification();
            connectionStatus = MApplication.getConnectionStatus();
            // Without a notification, the URL fields keep their earlier static values, and
            // onPostExecute shows the no-connection screen.
            if (appNotification == null)
                return null;
            webViewMobileUrl = appNotification.getNews_mobile_url();
            webViewWebUrl = appNotification.getNews_web_url();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Without an answer from the server, the tab shows the no-connection screen.
            if (appNotification == null || connectionStatus == null) {
                initNoConnection(context);
            } else if (connectionStatus.getStatusCode() == UIConstants.RESPONSE_STATUS_CODE_SUCCESS) {
                // Any extras at all route to ParserTask, which reads the INTENT_KEY_URL string
                // from them; a plain launch without extras uses the server URLs.
                if (context.getIntent().getExtras() != null) {
                    notifiUrl = context.getIntent().getExtras().getString(UIConstants.INTENT_KEY_URL);
                    if (UIUtilities.isAboveHoneycomb()) {
                        new ParserTask(context, notifiUrl, webView, progressBar)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new ParserTask(context, notifiUrl, webView, progressBar).execute();
                    }
                } else {
                    // Example: an override url X on a 10.1 inch screen replaces the web URL with
                    // X; on a 7 inch or 5 inch screen it replaces the mobile URL instead, as both
                    // lower branches load the mobile URL.
                    if (UIUtilities.getScreenInch(context) > 9.5) {
                        if (url != null)
                            webViewWebUrl = url;
                        UIUtilities.setWebViewSettings(context, webView, webViewWebUrl);
                    } else if (UIUtilities.getScreenInch(context) > 6.5) {
                        if (url != null)
                            webViewMobileUrl = url;
                        UIUtilities.setWebViewSettings(context, webView, webViewMobileUrl);
                    } else {
                        if (url != null)
                            webViewMobileUrl = url;
                        UIUtilities.setWebViewSettings(context, webView, webViewMobileUrl);
                    }
                }
            } else {
                // A non-success code shows the server's status message, and the retry screen gets
                // a null url here.
                ParentActivity.initNoConnection(context, connectionStatus.getStatusCode(),
                        connectionStatus.getStatusMessage(), null);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Unlike ParentActivity's version, this always shows the generic no-connection text, and its
     * retry calls init with no override URL.
     */
    static void initNoConnection(final Activity context) {
        context.setContentView(R.layout.activity_no_connection);
        TextView v = context.findViewById(R.id.tv_no_connection);
        UIUtilities.setTextFont(v, context);
        Button btn = context.findViewById(R.id.btn_no_connection);
        v.setText(context.getResources().getString(R.string.no_connection));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    if (HttpConnectionUtilities.isNetworkConnectionExists(context))
                        init(context, null);
                    else {
                        initNoConnection(context);
                        Toast.makeText(context, context.getResources().getString(R.string.no_connection),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException e) {
                    UIManager.showConnectionerrorDialog(context, context.getResources().getString(R.string.no_connection));
                } catch (Exception e) {
                    UIManager.showConnectionerrorDialog(context, context.getResources().getString(R.string.no_connection));
                }
            }
        });

    }

    /**
     * Loads a URL taken from a notification. JSONParser.getNotificationURL resolves notifiUrl in
     * the background and stores the result in dUrl above 9.5 inches and in mUrl otherwise.
     */
    static class ParserTask extends AsyncTask<Void, Void, Void> {
        Activity context;
        String notifiUrl;
        WebView webView;
        String dUrl;
        String mUrl;
        ProgressBar pb;

        public ParserTask(Activity context, String notifiUrl, WebView webView, ProgressBar pb) {
            super();
            this.context = context;
            this.notifiUrl = notifiUrl;
            this.webView = webView;
            this.pb = pb;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (UIUtilities.getScreenInch(context) > 9.5) {
                dUrl = JSONParser.getNotificationURL(context, notifiUrl);
            } else {
                mUrl = JSONParser.getNotificationURL(context, notifiUrl);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Large screens load notifiUrl as given; smaller ones load the resolved mUrl, falling
            // back to notifiUrl when resolution gave null. Example: on a 6 inch phone with mUrl
            // null, notifiUrl itself is loaded.
            if (UIUtilities.getScreenInch(context) > 9.5) {
                UIUtilities.setWebViewSettings(context, webView, notifiUrl);
            } else {
                if (mUrl != null)
                    UIUtilities.setWebViewSettings(context, webView, mUrl);
                else
                    UIUtilities.setWebViewSettings(context, webView, notifiUrl);
            }
        }

    }

}
