/*
 * Holds process-wide state for the app: on creation it keeps the application context, starts
 * Firebase with Crashlytics collection turned on, and sets up DataStorageManager. Two static
 * getters lazily fetch and parse server JSON into a connection status and an in-app notification,
 * and each caches its result once it is not null. Both getters read the stored context, so they
 * only work after onCreate has run. It also keeps the current MainTabActivity, which other code
 * sets and reads.
 */
package net.renvodex.almasryalyoum;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import net.renvodex.almasryalyoum.activities.MainTabActivity;
import net.renvodex.almasryalyoum.constants.UIConstants;
import net.renvodex.almasryalyoum.parser.JSONParser;
import net.renvodex.almasryalyoum.parser.entities.InAppNotification;
import net.renvodex.almasryalyoum.parser.entities.ResponseItem;
import net.renvodex.almasryalyoum.sharedpreference.DataStorageManager;

public class MApplication extends Application {

    private static InAppNotification inAppNotification;

    private static Context applicationContext;
    private static ResponseItem sConnectionStatus;

    private static MainTabActivity currentActivity ;
    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first because Firebase, the storage manager and both static fetch getters use
        // this context.
        applicationContext = getApplicationContext();
        FirebaseApp.initializeApp(applicationContext);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        DataStorageManager.setUpDataStorageManager(applicationContext);
        DataStorageManager.getInstance().getBooleanValue(getString(R.string.first_time_run_app_pref),true);
    }

    public static ResponseItem getConnectionStatus(){
        // A null result is not cached, so the next call fetches and parses again; callers in this
        // code run these getters inside AsyncTask background work.
        if (sConnectionStatus == null){
            sConnectionStatus = new Gson().fromJson(JSONParser.getResponseFromServer(applicationContext, UIConstants.URL_CONNECTION_FILE), ResponseItem.class);
        }
        return sConnectionStatus;
    }

    public static InAppNotification getInAppNotification(){
        if (inAppNotification == null){
            inAppNotification = new Gson().fromJson(JSONParser.getResponseFromServer(applicationContext, UIConstants.URL_APPINFO), InAppNotification.class);
        }
        return inAppNotification;
    }

    public static Context getAppContext () {
        return applicationContext;
    }
    public static MainTabActivity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(MainTabActivity currentActivity) {
        MApplication.currentActivity = currentActivity;
    }

}
