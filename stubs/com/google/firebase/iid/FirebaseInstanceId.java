/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId of the Firebase Android SDK (see
 * FirebaseInstanceIdService for why). The registration token is made on the device: a random
 * value created on first use and kept in the app's own SharedPreferences file
 * "com.google.firebase.iid", so it stays the same for the install (the app's preference clears
 * do not touch that file). getToken() gives null until a Firebase service of the app has been
 * created, as the SDK gives null while no token is available.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static Context appContext;

    private FirebaseInstanceId() {
    }

    static void setContext(Context context) {
        appContext = context;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (appContext == null) {
            return null;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
