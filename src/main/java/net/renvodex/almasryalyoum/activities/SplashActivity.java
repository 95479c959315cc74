/*
 * Shows a splash layout for two seconds, then opens MainTabActivity when a network connection
 * exists, or shows a connection error dialog when it does not. Any error thrown during the check
 * shows the same dialog.
 */
package net.renvodex.almasryalyoum.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.JsonSyntaxException;

import net.renvodex.almasryalyoum.R;
import net.renvodex.almasryalyoum.UIManager;
import net.renvodex.almasryalyoum.utils.HttpConnectionUtilities;

public class SplashActivity extends ParentActivity {
    /**
     * Delay in milliseconds before the network check runs.
     */
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * Holds the delayed check until it runs, or until the splash is destroyed.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(HttpConnectionUtilities.isNetworkConnectionExists(SplashActivity.this.getBaseContext())) {
                        Intent i = new Intent(SplashActivity.this, MainTabActivity.class);
                        SplashActivity.this.startActivity(i);
                        // Finishing the splash takes it off the back stack, so pressing back on
                        // the main screen does not return here.
                        SplashActivity.this.finish();
                    } else {
                        // Without a network the splash stays open behind the dialog, and nothing
                        // here schedules another check.
                        UIManager.showConnectionerrorDialog(SplashActivity.this, getResources().getString(R.string.no_connection));
                    }
                } catch (JsonSyntaxException e) {
                    UIManager.showConnectionerrorDialog(SplashActivity.this, getResources().getString(R.string.no_connection));
                }
                catch (Exception ex) {
                    UIManager.showConnectionerrorDialog(SplashActivity.this, getResources().getString(R.string.no_connection));
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // A splash closed before its time opens nothing and shows no dialog.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
