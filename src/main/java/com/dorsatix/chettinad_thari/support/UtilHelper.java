package com.dorsatix.chettinad_thari.support;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers: messages, logging, the currency label and date text.
 */
public class UtilHelper {

    public void Message(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void Log_Print(String tag, String message) {
        Log.d(tag, "" + message);
    }

    /**
     * Records the currency the server priced in: the chosen code and the label shown before prices.
     */
    public void Cur_Type(String cur) {
        Global.Currency = cur;
        Global.Cur_Type = cur;
    }

    /**
     * The current date or time as text without '/' or ':', for file names. Type 4 is the date
     * alone, so calls on the same day agree; any other type adds the time.
     */
    public String GetDateTime(int type) {
        String pattern = type == 4 ? "yyyyMMdd" : "yyyyMMdd_HHmmss";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
