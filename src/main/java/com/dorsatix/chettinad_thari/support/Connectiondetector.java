package com.dorsatix.chettinad_thari.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class Connectiondetector {

    private Context context;

    private Connectiondetector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Connectiondetector getInstance(Context context) {
        return new Connectiondetector(context);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
