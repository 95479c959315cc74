/*
 * One test per user-visible job, each run through startApp or a single activity so the app's own
 * wiring is exercised. The jobs covered are tab setup, offline handling, tab icons from resources
 * and from the server, the update and message dialogs, server status messages, notification links,
 * the image chooser, the settings toggle, WebView history and loading, leaving on back, and the
 * push receiver. Host gives each test a fresh server, cleared cached answers and a paused
 * executor. So tests that click or retry call settle before checking results.
 */
package net.renvodex.almasryalyoum;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.BroadcastReceiver;
import android.widget.TabWidget;
import android.widget.ToggleButton;

import net.renvodex.almasryalyoum.activities.MainTabActivity;
import net.renvodex.almasryalyoum.activities.NewsTabActivity;
import net.renvodex.almasryalyoum.activities.SplashActivity;
import net.renvodex.almasryalyoum.notifications.CustomPushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** One test for each job of the app, through the app as it joins itself. */
public class JobsTest extends Host {

    /**
     * Every expected URL is built from this address.
     */
    static final String SERVER = "http://127.0.0.1:18080/";

    @Test
    public void startOpensTheTabsOnNews() {
        MainTabActivity main = startApp();

        assertEquals(4, main.getTabWidget().getTabCount());
        // News is the fourth tab, yet it is current after start.
        assertEquals("News", main.getTabHost().getCurrentTabTag());
        assertEquals(NewsTabActivity.class, main.getCurrentActivity().getClass());
        assertEquals(SERVER + "news/mobile.html", loaded(main.getCurrentActivity()));
    }

    @Test
    public void aSplashClosedBeforeItsTimeOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroying the splash before its delay ends must keep the pending start from firing;
        // idling afterwards proves nothing is opened.
        splash.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void offlineTheSplashStaysBehindTheDialogAndTheTabsAreNotBuilt() {
        online(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(shadowOf(splash).getNextStartedActivity());
        // The splash stays unfinished, keeping a window behind the no-connection dialog.
        assertFalse(splash.isFinishing());
        assertEquals(key(R.string.no_connection), dialogText());

        // Built directly while offline, MainTabActivity adds no tabs and shows a second dialog,
        // making two with the splash's.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals(0, main.getTabWidget().getTabCount());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theSelectedTabShowsItsActiveIcon() throws IOException {
        // The copy holds only the mobileapp JSON files, so icon downloads fail and the tabs keep
        // the bundled drawables.
        serve("appinfo.json");
        TabWidget tabs = startApp().getTabWidget();
        assertEquals(icon(R.drawable.news_active), colour(tabs.getChildAt(3)));
        assertEquals(icon(R.drawable.settings), colour(tabs.getChildAt(1)));

        // Selecting Settings swaps both icons: News goes to its plain drawable and Settings to its
        // active one.
        tabs.getChildTabViewAt(1).performClick();
        assertEquals(icon(R.drawable.news), colour(tabs.getChildAt(3)));
        assertEquals(icon(R.drawable.settings_active), colour(tabs.getChildAt(1)));
    }

    @Test
    public void serverIconsAreFetchedPaintedAndSaved() {
        TabWidget tabs = startApp().getTabWidget();

        // The stored URL carries the mdpi suffix because the default qualifiers are mdpi.
        assertEquals(SERVER + "icons/android/news_active_mdpi.png", prefs().getStringValue(key(R.string.news_active_icons), ""));
        assertEquals(served("news_active"), colour(tabs.getChildAt(3)));
        assertEquals(served("about"), colour(tabs.getChildAt(0)));
        // The fetched bitmap is also written to BITMAP_NEWS_ACTIVE, so later runs can paint it
        // without fetching.
        assertEquals(served("news_active"), saved("NEWS_ACTIVE"));
    }

    @Test
    public void updateAndMessageDialogs() {
        MainTabActivity main = startApp();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();

        // With the stock appinfo, the update dialog comes first and then the message. The message
        // id 1 is stored so that it won't be shown again.
        assertEquals(2, dialogs.size());
        AlertDialog update = (AlertDialog) dialogs.get(0);
        assertEquals("A new version of the app is available.", shadowOf(update).getMessage());
        assertEquals("Not now", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("Welcome to the news app.", shadowOf((AlertDialog) dialogs.get(1)).getMessage());
        assertEquals(1, prefs().getIntValue(key(R.string.message_id_pref), 0));

        // The positive button starts ACTION_VIEW on the store URL from appinfo.json.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(SERVER + "store.html", store.getDataString());
    }

    @Test
    public void newsShowsTheServersMessageWhenTheStatusIsNotZeroAndRetryShowsItAgain() throws Exception {
        // Every "0," becomes "3,", so connection.json reports status 3 with "Down for
        // maintenance".
        serve("connection.json", "0,", "3,", "Service available", "Down for maintenance");
        Activity news = startApp().getCurrentActivity();
        assertEquals("Down for maintenance", text(news, R.id.tv_no_connection));

        // Retry repeats the check: the same text stays on screen and is also toasted.
        news.findViewById(R.id.btn_no_connection).performClick();
        assertEquals("Down for maintenance", text(news, R.id.tv_no_connection));
        assertEquals("Down for maintenance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchingTheSelectedNewsTabReloadsTheLastUrl() {
        MainTabActivity main = startApp();
        // lastURL is set after start, so it is the tap that must read it.
        prefs().addString("lastURL", SERVER + "news/mobile/article2.html");

        // A raw ACTION_DOWN goes to the tab that is already selected, and the test expects that
        // touch alone to reload.
        main.getTabWidget().getChildAt(3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle();
        assertEquals(SERVER + "news/mobile/article2.html", loaded(main.getCurrentActivity()));
    }

    @Test
    public void anUnreadNotificationOpensItsArticleMappedToMobileAndIsMarkedRead() {
        // Stored before start, so the News tab opens the notification's link, mapped from its web
        // path to the mobile one, in place of mobile.html.
        prefs().addString(key(R.string.notification_url_pref), SERVER + "news/web/article1.html");
        prefs().addBoolean(key(R.string.notification_is_read_pref), false);

        assertEquals(SERVER + "news/mobile/article1.html", loaded(startApp().getCurrentActivity()));
        assertTrue(prefs().getBooleanValue(key(R.string.notification_is_read_pref), false));
    }

    @Test
    public void sendImagePageGetsTheChoosersPickedImage() {
        MainTabActivity main = startApp();
        Activity send = tab(main, 2);
        settle();
        assertEquals(SERVER + "send_image.html", loaded(send));

        List<Uri[]> picked = new ArrayList<>();
        WebView webView = webView(send);
        // picked::add serves as the ValueCallback, so the page's answer lands in the list.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, null);
        Intent chooser = shadowOf(send).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Answering through the recorded chooser intent routes the result to the activity with the
        // matching request code.
        shadowOf(send).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), picked.get(0)[0]);
    }

    @Test
    public void settingsToggleIsStoredWhenTheServerAnswersZero() {
        // On a fresh run the toggle starts checked. Clicking it turns it off, and with the server
        // answering status 0 the new state is stored.
        Activity settings = tab(startApp(), 1);
        ToggleButton toggle = settings.findViewById(R.id.btn_toggle);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        settle();
        assertFalse(prefs().getBooleanValue(key(R.string.notification_status), true));
    }

    @Test
    public void aboutLoadsItsPageAndBackGoesBackInItsHistory() {
        Activity about = tab(startApp(), 0);
        settle();
        assertEquals(SERVER + "about.html", loaded(about));

        // With history present, back steps the WebView back instead of leaving the activity.
        shadowOf(webView(about)).setCanGoBack(true);
        about.onBackPressed();
        assertEquals(1, shadowOf(webView(about)).getGoBackInvocations());
        assertFalse(about.isFinishing());
    }

    @Test
    public void retryRebuildsTheTabOnceTheNetworkIsBack() {
        MainTabActivity main = startApp();
        // Going offline after start and then opening Send Image shows its no-connection screen. A
        // retry while still offline keeps that screen and toasts the message.
        online(false);
        Activity send = tab(main, 2);
        send.findViewById(R.id.btn_no_connection).performClick();
        assertEquals(key(R.string.no_connection), text(send, R.id.tv_no_connection));
        assertEquals(key(R.string.no_connection), ShadowToast.getTextOfLatestToast());

        // Back online, the retry builds the tab's page; settle lets the status check finish before
        // the load is checked.
        online(true);
        send.findViewById(R.id.btn_no_connection).performClick();
        settle();
        assertEquals(SERVER + "send_image.html", loaded(send));
    }

    @Test
    public void loadingIndicatorShowsWhileAPageLoads() {
        Activity news = startApp().getCurrentActivity();
        WebView webView = webView(news);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View indicator = news.findViewById(R.id.loading_progress);

        // Finished first and then started, so each assertion sees the indicator change from its
        // previous state.
        client.onPageFinished(webView, SERVER);
        assertEquals(View.GONE, indicator.getVisibility());
        client.onPageStarted(webView, SERVER, null);
        assertEquals(View.VISIBLE, indicator.getVisibility());
    }

    @Test
    public void backWithoutHistoryEndsTheApp() {
        Activity news = startApp().getCurrentActivity();
        // With no WebView history, back finishes the activity and kills the process.
        news.onBackPressed();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(news.isFinishing());
    }

    @Test
    public void pushReceiverFromTheManifestLogsTheAction() throws Exception {
        // The explicit component makes the package manager return the manifest's receiver entry.
        // The receiver is then built from that entry's class name, so the test fails if the
        // manifest names another class.
        Intent push = new Intent("push").setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CustomPushReceiver.class));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(push, 0).get(0);

        ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance())
                .onReceive(RuntimeEnvironment.getApplication(), push);
        assertEquals("action=push", ShadowLog.getLogsForTag("CustomPushReceiver").get(0).msg);
    }
}
