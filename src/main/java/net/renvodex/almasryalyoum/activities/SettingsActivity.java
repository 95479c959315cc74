/*
 * Shows a notification toggle whose starting state is the stored notification_status value, or
 * checked when nothing is stored. A tap first checks the network, then ParseBaseURLTask fetches
 * the app's connection status off the main thread. Its onPostExecute saves the toggle's state only
 * when that status is success. With no network, or with a failed status, the toggle is unchecked
 * and a toast is shown.
 */
package net.renvodex.almasryalyoum.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.JsonSyntaxException;

import net.renvodex.almasryalyoum.MApplication;
import net.renvodex.almasryalyoum.R;
import net.renvodex.almasryalyoum.UIManager;
import net.renvodex.almasryalyoum.constants.UIConstants;
import net.renvodex.almasryalyoum.parser.entities.InAppNotification;
import net.renvodex.almasryalyoum.parser.entities.ResponseItem;
import net.renvodex.almasryalyoum.sharedpreference.DataStorageManager;
import net.renvodex.almasryalyoum.utils.HttpConnectionUtilities;
import net.renvodex.almasryalyoum.utils.UIUtilities;

public class SettingsActivity extends ParentActivity {
    private TextView mTvTitle;
    private ToggleButton mBtnToggle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tab);
        mTvTitle = findViewById(R.id.tv_notification_title);
        UIUtilities.setTextFont(mTvTitle, this);
        mBtnToggle = findViewById(R.id.btn_toggle);
        // Defaults to checked when no value has been stored yet.
        mBtnToggle.setChecked(DataStorageManager.getInstance().getBooleanValue(getString(R.string.notification_status), true));
        // The tap has already flipped the toggle, and that new state is what onPostExecute later
        // saves.
        mBtnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(HttpConnectionUtilities.isNetworkConnectionExists(getBaseContext())) {
                        if(UIUtilities.isAboveHoneycomb()) {
                            // From Honeycomb on, the thread pool executor lets this task run
                            // without waiting behind other tasks.
                            new ParseBaseURLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ParseBaseURLTask().execute();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                        // Unchecking here changes only the view; the stored value keeps its old
                        // state.
                        mBtnToggle.setChecked(false);
                    }
                } catch (JsonSyntaxException e) {
                    UIManager.showConnectionerrorDialog(SettingsActivity.this, getResources().getString(R.string.no_connection));
                }
                catch (Exception ex) {
                    UIManager.showConnectionerrorDialog(SettingsActivity.this, getResources().getString(R.string.no_connection));
                }
            }
        });
    }
    /**
     * Reads the shared notification data and status on a worker thread; onPostExecute acts on them
     * on the main thread.
     */
    class ParseBaseURLTask extends AsyncTask<Void, Void, Void> {
        InAppNotification appNotification;
        ResponseItem connectionStatus;
        @Override
        protected Void doInBackground(Void... params) {
            appNotification = MApplication.getInAppNotification();
            connectionStatus = MApplication.getConnectionStatus();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(connectionStatus != null && connectionStatus.getStatusCode() == UIConstants.RESPONSE_STATUS_CODE_SUCCESS) {
                // The toggle is read when the task ends, so its state at that moment is what gets
                // stored.
                if (mBtnToggle.isChecked()) {
                    DataStorageManager.getInstance().addBoolean(getString(R.string.notification_status), true);
                } else {
                    DataStorageManager.getInstance().addBoolean(getString(R.string.notification_status), false);
                }
            } else {
                // On failure the server message, or no_connection when the server did not answer, is
                // shown and the toggle is unchecked, but the stored value is left unchanged.
                Toast.makeText(SettingsActivity.this, connectionStatus != null ? connectionStatus.getStatusMessage() : getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                mBtnToggle.setChecked(false);
            }
            super.onPostExecute(result);
        }
    }
}
