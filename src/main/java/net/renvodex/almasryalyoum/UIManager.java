package net.renvodex.almasryalyoum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows the app's dialogs. Callers may be on a background thread, so each dialog is posted to the
 * activity's UI thread. A tab's activity shows its dialog through the TabActivity that hosts it.
 */
public class UIManager {

    public static void showConnectionerrorDialog(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(host(activity))
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * The positive button opens url. With isCore the dialog can't be put off: it has no negative
     * button and can't be cancelled.
     */
    public static void showInAppNotificationDialog(final Activity activity, final String positive, final String negative,
                                                   final String message, final String url, final boolean isCore) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(host(activity))
                        .setMessage(message)
                        .setCancelable(!isCore)
                        .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        });
                if (!isCore) {
                    builder.setNegativeButton(negative, null);
                }
                builder.show();
            }
        });
    }

    private static Activity host(Activity activity) {
        return activity.getParent() != null ? activity.getParent() : activity;
    }
}
