/*
 * Shared base for the Robolectric tests. Before each test it starts a local news server and
 * remembers the active network, so tests can drop and restore it. It routes AsyncTasks to a paused
 * executor that only settle drains, and registers Picasso's provider. After each test it stops the
 * server. The empty shadow classes let the framework's own TabHost, TabActivity and ActivityGroup
 * code run, so tab clicks start real child activities. The static helpers read views, WebView
 * state, stored preferences and pixel colours for the assertions.
 */
package net.renvodex.almasryalyoum;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import net.renvodex.almasryalyoum.activities.MainTabActivity;
import net.renvodex.almasryalyoum.activities.SplashActivity;
import net.renvodex.almasryalyoum.sharedpreference.DataStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import server.NewsServer;

/**
 * The host's part, shared by the tests and AppStart: the stand-in server, Picasso's provider,
 * AsyncTasks run on demand, and TabActivity's real framework code in place of Robolectric's
 * recording shadows, so that the tabs start their child activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealTabActivity.class,
        Host.RealActivityGroup.class, Host.NoSdkSandbox.class})
public abstract class Host {

    // With no @Implementation methods, this shadow leaves the real TabHost methods to run in place
    // of Robolectric's default shadow.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    // Answers false for every intent, so each activity start is handled as an ordinary one.
    // isInAndroidSdk false lets the class be named by string.
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    // Tasks submitted here wait until runAll is called, so a test decides when the app's
    // background work happens.
    final PausedExecutorService background = new PausedExecutorService();
    NewsServer server;
    ConnectivityManager connectivity;
    NetworkInfo network;

    @Before
    public void setUpHost() throws IOException {
        server = new NewsServer();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that online(true) can put this network back after online(false) cleared it.
        network = connectivity.getActiveNetworkInfo();
        forgetServerAnswers();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.setupContentProvider(PicassoProvider.class, "net.renvodex.almasryalyoum.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves a copy of stubs/site in which file has each text of the pairs fromTo replaced by the next. */
    void serve(String file, String... fromTo) throws IOException {
        // Each call builds a fresh temporary copy, so edits from earlier calls don't carry over.
        // Both JSON files are always written, and only the one named by file is edited. replace
        // changes every occurrence: serve("connection.json", "0,", "3,") turns each "0," in that
        // file into "3,".
        Path site = Files.createTempDirectory("site");
        Path dir = Files.createDirectories(site.resolve("mobileapp"));
        for (String name : new String[]{"appinfo.json", "connection.json"}) {
            String text = new String(Files.readAllBytes(Paths.get("stubs/site/mobileapp", name)), UTF_8);
            // The condition skips the files not named. fromTo must hold pairs, or fromTo[i + 1]
            // runs past the end.
            for (int i = 0; name.equals(file) && i < fromTo.length; i += 2) {
                text = text.replace(fromTo[i], fromTo[i + 1]);
            }
            Files.write(dir.resolve(name), text.getBytes(UTF_8));
        }
        // The old server is stopped before the copy is served, and the cached answers are cleared
        // so the app asks the new server.
        server.stop();
        server = new NewsServer(site);
        forgetServerAnswers();
    }

    /** MApplication keeps the server's answers in statics, which outlive a test. */
    static void forgetServerAnswers() {
        ReflectionHelpers.setStaticField(MApplication.class, "inAppNotification", null);
        ReflectionHelpers.setStaticField(MApplication.class, "sConnectionStatus", null);
    }

    void online(boolean connected) {
        // Null makes getActiveNetworkInfo return null, which the app reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
    }

    /** Runs the background work and the main looper until neither has anything left. */
    void settle() {
        // Looping is needed because looper work can submit new tasks, and tasks can post back to
        // the looper. The loop stops after a pass that runs no background task.
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    static Activity tab(MainTabActivity main, int index) {
        // Clicking the tab view switches the TabHost, which brings up the child activity that
        // getCurrentActivity then returns.
        main.getTabWidget().getChildTabViewAt(index).performClick();
        return main.getCurrentActivity();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    static String loaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static DataStorageManager prefs() {
        return DataStorageManager.getInstance();
    }

    static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The colour in the middle of a tab's icon. */
    static int colour(View tab) {
        // Pixel (48, 32) is read, so the bitmap must be at least 49 by 33 pixels.
        return ((BitmapDrawable) tab.getBackground()).getBitmap().getPixel(48, 32);
    }

    static int icon(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(48, 32);
    }

    /** The colour of an icon that the stand-in server serves. */
    static int served(String icon) {
        // Reads the mdpi variant, matching Robolectric's default density.
        return BitmapFactory.decodeFile("stubs/site/icons/android/" + icon + "_mdpi.png").getPixel(48, 32);
    }

    /** The colour of an icon file that MainTabActivity saved. */
    static int saved(String file) {
        // Saved files are named BITMAP_ plus the upper-case tab name, as in BITMAP_NEWS_ACTIVE.
        return BitmapFactory.decodeFile(RuntimeEnvironment.getApplication().getFileStreamPath("BITMAP_" + file).getPath()).getPixel(48, 32);
    }

    /** Starts the app as the launcher does: the splash, its 2 s, then the activity it opened. */
    MainTabActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        // Lets the tab activity's status check and icon fetch finish before the caller looks.
        settle();
        return main;
    }
}
