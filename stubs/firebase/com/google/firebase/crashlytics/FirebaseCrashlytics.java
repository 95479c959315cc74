/*
 * Stand-in for Firebase Crashlytics: crash reporting is a remote service and Firebase is not
 * served here. It holds only the calls MApplication makes and sends nothing anywhere.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
