/*
 * Drives the app through Robolectric the way a user would, and prints each screen rather than
 * asserting. The splash runs its two seconds, and the intent it started builds MainTabActivity.
 * Each tab is then opened from News back to About. Finally every dialog and toast shown along the
 * way is reported. It inherits Host's server, network and AsyncTask control, so settle must follow
 * each step that starts background work.
 */
package net.renvodex.almasryalyoum;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.renvodex.almasryalyoum.activities.MainTabActivity;
import net.renvodex.almasryalyoum.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start: runs the app from its launcher activity against the stand-in server, as a user would,
 * and prints what each screen shows. Robolectric is the host. Run it with mvn -B test -Dtest=AppStart.
 */
public class AppStart extends Host {

    /** The tabs in the order MainTabActivity adds them. */
    private static final String[] TAGS = {"About", "Settings", "SendImage", "News"};

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("Splash", "shown, waiting 2 s");
        // Advancing the paused main looper by two seconds fires the splash's delayed start, which
        // getNextStartedActivity then returns.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        print("Splash", "finished " + splash.isFinishing() + ", opened " + next.getComponent().getShortClassName());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        settle();
        // Through TAGS, indices 3, 2, 1, 0 are News, SendImage, Settings and About. News is
        // already current after start, so clicking it first just yields its activity.
        for (int index : new int[]{3, 2, 1, 0}) {
            Activity screen = tab(main, index);
            settle();
            showScreen(main.getTabHost(), screen);
        }
        // Dialogs come in the order shown. The negative button is printed only when visible, since
        // a core update hides it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            AlertDialog alert = (AlertDialog) dialog;
            TextView negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            print("Dialog", shadowOf(alert).getMessage() + " [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + (negative.getVisibility() == TextView.VISIBLE ? " | " + negative.getText() : "") + "]");
        }
        if (ShadowToast.shownToastCount() > 0) {
            print("Toast", ShadowToast.shownToastCount() + " shown, the last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void showScreen(TabHost tabHost, Activity screen) {
        String tabs = "";
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            // TAGS is indexed by tab position, so it must follow MainTabActivity's order. More
            // than four tabs would run past the array.
            tabs += (i > 0 ? ", " : "") + TAGS[i] + (tabHost.getTabWidget().getChildAt(i).isSelected() ? " (active icon)" : "");
        }
        String tag = tabHost.getCurrentTabTag();
        print(tag, "tabs: " + tabs);
        ToggleButton toggle = screen.findViewById(R.id.btn_toggle);
        // The first matching view decides the kind of screen: a WebView page, the settings toggle
        // or the no-connection layout. A screen with none of them prints nothing.
        if (webView(screen) != null) {
            print(tag, "WebView loaded " + loaded(screen));
        } else if (toggle != null) {
            print(tag, text(screen, R.id.tv_notification_title) + ": toggle " + (toggle.isChecked() ? "on" : "off"));
        } else if (screen.findViewById(R.id.tv_no_connection) != null) {
            print(tag, "no connection screen: " + text(screen, R.id.tv_no_connection));
        }
    }

    private static void print(String screen, String text) {
        System.out.println("[" + screen + "] " + text);
    }
}
