/*
 * Checks the rules under the jobs by calling the app's helpers directly or by starting single
 * activities. The rules covered are when the update and message dialogs appear, how notification
 * and icon URLs are built, density and screen-size buckets, base URLs and response reading, and
 * what the tabs and the settings toggle do when the server or network fails. They also cover the
 * camera path of the image chooser, the saved tab icons, and a tab tap during the icon fetch.
 * Several tests change the served JSON with serve, or the device with
 * RuntimeEnvironment.setQualifiers, before calling the code under test.
 */
package net.renvodex.almasryalyoum;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.ToggleButton;

import net.renvodex.almasryalyoum.activities.MainTabActivity;
import net.renvodex.almasryalyoum.activities.SendImageTabActivity;
import net.renvodex.almasryalyoum.activities.SettingsActivity;
import net.renvodex.almasryalyoum.activities.SplashActivity;
import net.renvodex.almasryalyoum.parser.JSONParser;
import net.renvodex.almasryalyoum.parser.datahelper.AppInfoDataHelper;
import net.renvodex.almasryalyoum.utils.UIUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends Host {

    static final String SERVER = JobsTest.SERVER;

    static Activity anActivity() {
        // A started SplashActivity, used only as the context and dialog host that the helpers
        // need.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void updateDialogOnlyForAnotherVersionAndACoreUpdateCannotBePutOff() throws IOException {
        Activity activity = anActivity();
        // Changing 3.3.0 to 3.2.0 makes the offered version equal the installed one, so only the
        // welcome message dialog appears.
        serve("appinfo.json", "3.3.0", "3.2.0");
        UIUtilities.checkInAppNotification(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Welcome to the news app.", dialogText());

        // serve starts again from the unmodified stubs, so this call brings back 3.3.0 and sets
        // is_core to 1. The update dialog returns, can't be cancelled and hides its negative
        // button.
        serve("appinfo.json", "\"is_core\": 0", "\"is_core\": 1");
        UIUtilities.checkInAppNotification(activity);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the app is available.", dialogText());
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void aMessageIsShownOnceAndAgainOnlyWhenRepeated() throws IOException {
        Activity activity = anActivity();
        serve("appinfo.json", "3.3.0", "3.2.0");
        UIUtilities.checkInAppNotification(activity);
        // The second check shows nothing, because message id 1 was stored by the first.
        UIUtilities.checkInAppNotification(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, prefs().getIntValue(key(R.string.message_id_pref), 0));

        // With is_repeated 1, the same message id is shown again.
        serve("appinfo.json", "3.3.0", "3.2.0", "\"is_repeated\": 0", "\"is_repeated\": 1");
        UIUtilities.checkInAppNotification(activity);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationUrlsMapThroughTheFirstMatchingPairOnlyUpTo9Point5Inches() {
        Activity activity = anActivity();
        // news/web maps to news/mobile and sport/web to sport/m. A URL that no pair matches gives
        // null.
        assertEquals(SERVER + "news/mobile/a.html", JSONParser.getNotificationURL(activity, SERVER + "news/web/a.html"));
        assertEquals(SERVER + "sport/m/b.html", JSONParser.getNotificationURL(activity, SERVER + "sport/web/b.html"));
        assertNull(JSONParser.getNotificationURL(activity, SERVER + "about.html"));

        // At mdpi, 1600 by 1000 dp is 10 by 6.25 inches, a diagonal of about 11.8, past 9.5. So
        // the URL comes back unmapped.
        RuntimeEnvironment.setQualifiers("w1600dp-h1000dp-mdpi");
        assertEquals(SERVER + "news/web/a.html", JSONParser.getNotificationURL(activity, SERVER + "news/web/a.html"));
    }

    @Test
    public void iconUrlsNameEachTabsIconForTheDensity() {
        Activity activity = anActivity();
        // Index 0 is unused, so ids 1 to 4 pick news, settings, about and send_image.
        String[] names = {null, "news", "settings", "about", "send_image"};
        for (int id = 1; id <= 4; id++) {
            assertEquals(SERVER + "icons/android/" + names[id] + "_mdpi.png", JSONParser.getIconUrl(activity, id, false));
            assertEquals(SERVER + "icons/android/" + names[id] + "_active_mdpi.png", JSONParser.getIconUrl(activity, id, true));
        }
    }

    @Test
    public void densityBuckets() {
        Activity activity = anActivity();
        // Each pair is the qualifiers, then the expected bucket. A large screen at mdpi reports
        // large, and tvdpi reports default.
        String[][] cases = {{"mdpi", "mdpi"}, {"w1600dp-h1000dp-mdpi", "large"}, {"hdpi", "hdpi"}, {"xhdpi", "xhdpi"},
                {"xxhdpi", "xxhdpi"}, {"xxxhdpi", "xxxhdpi"}, {"tvdpi", "default"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], c[1], AppInfoDataHelper.getDeviceDensity(activity));
        }
    }

    @Test
    public void screenSizeAndBaseUrl() {
        RuntimeEnvironment.setQualifiers("w300dp-h400dp-mdpi");
        Activity activity = anActivity();
        // 300 by 400 dp at mdpi is 1.875 by 2.5 inches, whose diagonal is 3.125. A null activity
        // gives 0.
        assertEquals(3.125, UIUtilities.getScreenInch(activity), 0.01);
        assertEquals(0, UIUtilities.getScreenInch(null), 0);
        assertFalse(UIUtilities.isTablet(activity));
        // The large size qualifier alone makes isTablet true.
        RuntimeEnvironment.setQualifiers("large");
        assertTrue(UIUtilities.isTablet(anActivity()));

        // The base keeps the scheme, host, port and a trailing slash, and drops the path and
        // query. Null or unparsable input gives null.
        assertEquals(SERVER, UIUtilities.getBaseUrl(SERVER + "news/a.html?id=1"));
        assertNull(UIUtilities.getBaseUrl(null));
        assertNull(UIUtilities.getBaseUrl("not a url"));
    }

    @Test
    public void responsesJoinTheirLinesAndANon200AnswerIsEmpty() throws IOException {
        String file = new String(Files.readAllBytes(Paths.get("stubs/site/mobileapp/connection.json")), UTF_8);
        // Lines are joined without separators, so the expected text is the file with its newlines
        // removed. The missing file's non-200 answer gives an empty string.
        assertEquals(file.replace("\n", ""), JSONParser.getResponseFromServer(anActivity(), SERVER + "mobileapp/connection.json"));
        assertEquals("", JSONParser.getResponseFromServer(anActivity(), SERVER + "missing.json"));
    }

    @Test
    public void withTheServerUnreachableTheTabsShowNoConnection() {
        // With the server stopped and the network still up, the tabs and the toggle report the
        // no-connection text.
        server.stop();
        MainTabActivity main = startApp();
        UIUtilities.checkInAppNotification(main);
        assertEquals(key(R.string.no_connection), text(main.getCurrentActivity(), R.id.tv_no_connection));
        Activity send = tab(main, 2);
        settle();
        assertEquals(key(R.string.no_connection), text(send, R.id.tv_no_connection));

        ToggleButton toggle = tab(main, 1).findViewById(R.id.btn_toggle);
        toggle.performClick();
        settle();
        assertEquals(key(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        // A failed request leaves the toggle unchecked.
        assertFalse(toggle.isChecked());
    }

    @Test
    public void settingsToggleUnchecksAndStoresNothingWhenTheServerOrNetworkFails() throws IOException {
        // Status 5 with "Service paused". notification_status is first set to false, so the check
        // below shows that the failure stored nothing; a success would have stored true.
        serve("connection.json", "0,", "5,", "Service available", "Service paused");
        prefs().addBoolean(key(R.string.notification_status), false);
        ToggleButton toggle = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.btn_toggle);
        toggle.performClick();
        settle();
        assertEquals("Service paused", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertFalse(prefs().getBooleanValue(key(R.string.notification_status), true));

        // Offline, the click fails at once without background work, so no settle is needed.
        online(false);
        toggle.performClick();
        assertEquals(key(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
    }

    @Test
    public void chooserOffersTheCameraWhenOneExistsAndOnlyItsOwnResultAnswersThePage() {
        // As on a device, the public Pictures folder lies in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // A resolver for ACTION_IMAGE_CAPTURE makes the chooser put a camera intent first among
        // its initial intents.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ShadowResolveInfo.newResolveInfo("Camera", "camera", "camera.Capture"));
        SendImageTabActivity send = Robolectric.buildActivity(SendImageTabActivity.class).setup().get();
        settle();
        List<Uri[]> answers = new ArrayList<>();
        WebView webView = webView(send);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        Intent chooser = shadowOf(send).peekNextStartedActivityForResult().intent;
        Intent[] initial = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, initial[0].getAction());

        // Request code 7 is not the chooser's, so this result is ignored and the page gets no
        // answer.
        ReflectionHelpers.callInstanceMethod(send, "onActivityResult",
                from(int.class, 7), from(int.class, Activity.RESULT_OK), from(Intent.class, new Intent()));
        assertTrue(answers.isEmpty());
        // A cancelled chooser answers null, which ends the page's pending request.
        shadowOf(send).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        // The camera writes its photo to EXTRA_OUTPUT and answers with no intent, or one without data.
        Uri photo = initial[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Both a null intent and one without data must make the page receive the EXTRA_OUTPUT
        // photo URI.
        for (Intent answer : new Intent[]{null, new Intent()}) {
            shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
            shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
            assertEquals(photo, answers.get(answers.size() - 1)[0]);
        }
        assertTrue(photo.getPath(), photo.getPath().endsWith("_.jpg"));
    }

    @Test
    public void laterRunsPaintTheTabsFromTheSavedIconsWhichAFailedFetchLeavesAsTheyAre() throws IOException {
        serve("appinfo.json");
        // The icon task overtakes the UI thread: it runs to its end as soon as it is started.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Joining makes execute return only after the task has finished, while the UI thread
            // waits.
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // Marking the app as already run makes start paint the tabs from the saved files.
        prefs().addBoolean(key(R.string.first_time_run_app_pref), false);
        String[] files = {"NEWS", "NEWS_ACTIVE", "SENDIMAGE", "SENDIMAGE_ACTIVE", "SETTINGS", "SETTINGS_ACTIVE", "ABOUT", "ABOUT_ACTIVE"};
        for (String file : files) {
            // Each file is filled with a colour derived from its name, so a wrong file shows up as
            // a wrong pixel.
            Bitmap saved = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
            saved.eraseColor(savedColour(file));
            try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("BITMAP_" + file, 0)) {
                saved.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        TabWidget tabs = startApp().getTabWidget();
        assertEquals(savedColour("NEWS_ACTIVE"), colour(tabs.getChildAt(3)));
        assertEquals(savedColour("SENDIMAGE"), colour(tabs.getChildAt(2)));
        assertEquals(savedColour("ABOUT"), colour(tabs.getChildAt(0)));
        // A later run that can't reach the server at all leaves them too.
        server.stop();
        // With the server stopped the fetch fails, and every saved file must keep its colour.
        startApp();
        for (String file : files) {
            assertEquals(file, savedColour(file), saved(file));
        }
    }

    @Test
    public void aTabTappedWhileTheIconsAreFetchedKeepsThemForTheSave() throws InterruptedException {
        // Built directly, with the icon task held on background until the thread below drains it.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Thread icons = new Thread(background::runAll);
        icons.start();
        // Waits until the fetch has stored the news_active URL, or has ended, then taps Settings
        // while the fetch may still be running.
        while (icons.isAlive() && prefs().getStringValue(key(R.string.news_active_icons), "").isEmpty()) {
            Thread.sleep(1);
        }
        main.getTabWidget().getChildTabViewAt(1).performClick();
        icons.join();
        settle();

        // The tap must not spoil what the fetch saves: the saved file and the now inactive News
        // tab both show the server's icons.
        assertEquals(served("news_active"), saved("NEWS_ACTIVE"));
        assertEquals(served("news"), colour(main.getTabWidget().getChildAt(3)));
    }

    private static int savedColour(String file) {
        // Opaque alpha plus the low 24 bits of the name's hash; & binds before |, so a hash of
        // 0x12345678 gives 0xff345678.
        return 0xff000000 | file.hashCode() & 0xffffff;
    }

    @Test
    public void helpersWithoutACallerInTheApp() throws IOException {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        // isActive is true after setup and false after stop.
        assertTrue(MainTabActivity.isActive());
        main.stop();
        assertFalse(MainTabActivity.isActive());

        SendImageTabActivity send = Robolectric.buildActivity(SendImageTabActivity.class).setup().get();
        File image = send.createImage();
        assertTrue(image.getParentFile().isDirectory());
        // The name is xxxx_, then eight date digits and six time digits joined by _, then _.jpg.
        assertTrue(image.getName(), image.getName().matches("xxxx_\\d{8}_\\d{6}_\\.jpg"));

        Uri uri = Uri.parse("content://pictures/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/DCIM/1.jpg"}});
        shadowOf(send.getContentResolver()).setCursor(uri, cursor);
        // The DATA column of the resolver's row comes back as a file URI.
        assertEquals("file:///sdcard/DCIM/1.jpg", send.getRealPathFromURI(uri));

        // The call ends by starting the chooser for a result.
        send.checkStoragePermission();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(send).getNextStartedActivityForResult().intent.getAction());
    }
}
