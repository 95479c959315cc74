/*
 * AppCompat base activity with four jobs: it locks screens larger than 9.5 inches to landscape,
 * offers a shared no-connection screen with a retry button, ends the whole process on back, and
 * turns a media content URI into a file URI.
 */
package net.renvodex.almasryalyoum.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.renvodex.almasryalyoum.R;
import net.renvodex.almasryalyoum.constants.UIConstants;
import net.renvodex.almasryalyoum.utils.HttpConnectionUtilities;
import net.renvodex.almasryalyoum.utils.UIUtilities;

public class AppCompactParentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double inch = UIUtilities.getScreenInch(this);
        Log.v("inch", UIUtilities.getScreenInch(this) + "");
        // Example: a 10.1 inch tablet is forced to landscape; an 8 inch device keeps the default
        // orientation.
        if (inch > 9.5) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The retry button checks the statusCode captured here, not a fresh server answer. With a
     * network and a non-success code, it rebuilds this screen with the same message and a toast.
     * With a success code, it reloads only when the activity's toString contains NewsTabActivity,
     * and it passes url on. Without a network, it rebuilds the screen with url kept and shows a
     * no-connection toast.
     */
    public static void initNoConnection(final Activity context, final int statusCode, final String errorMessage,
                                        final String url) {
        context.setContentView(R.layout.activity_no_connection);
        TextView v = context.findViewById(R.id.tv_no_connection);
        Button btn = context.findViewById(R.id.btn_no_connection);
        UIUtilities.setTextFont(v, context);
        v.setText(errorMessage);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (HttpConnectionUtilities.isNetworkConnectionExists(context)) {
                    if (statusCode != UIConstants.RESPONSE_STATUS_CODE_SUCCESS) {
                        initNoConnection(context, statusCode, errorMessage, null);
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        String activityName = context.toString();
                        if (activityName.contains("NewsTabActivity"))
                            NewsTabActivity.init(context, url);
                    }
                } else {
                    initNoConnection(context, statusCode, errorMessage, url);
                    Toast.makeText(context, context.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Kills this app's process, so pressing back in any subclass that does not override this
        // closes the app.
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return "file://" + result;
    }


}
