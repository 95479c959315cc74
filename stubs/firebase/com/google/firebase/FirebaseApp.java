/*
 * Stand-in for Firebase's FirebaseApp: crash reporting is a remote service and Firebase is not
 * served here. It holds only the call MApplication makes and keeps the one app it creates.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
