package com.dorsatix.chettinad_thari.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorsatix.chettinad_thari.Login_Page;

/**
 * The logged-in user, kept in SharedPreferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "chettinad_thari_session";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NAME = "user_name";
    private static final String KEY_PICTURE = "user_picture";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_EMAIL = "user_email";
    private static final String KEY_PASSWORD = "user_password";
    private static final String KEY_PHONE = "phone_number";

    Context context;
    SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void save_user_Values(String user_id, String name, String picture, String login_type, String email, String password) {
        pref.edit()
                .putString(KEY_USER_ID, user_id)
                .putString(KEY_NAME, name)
                .putString(KEY_PICTURE, picture)
                .putString(KEY_LOGIN_TYPE, login_type)
                .putString(KEY_EMAIL, email)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    public void loggedIn(boolean logged_in) {
        pref.edit().putBoolean(KEY_LOGGED_IN, logged_in).apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    public String getUserID() {
        return pref.getString(KEY_USER_ID, null);
    }

    public String getUser_Name() {
        return pref.getString(KEY_NAME, null);
    }

    public String getUser_Picture() {
        return pref.getString(KEY_PICTURE, null);
    }

    /**
     * "N_Login", "F_Login" or "G_Login"; "" when nobody has logged in.
     */
    public String getLogin_Type() {
        return pref.getString(KEY_LOGIN_TYPE, "");
    }

    public String getUser_Email() {
        return pref.getString(KEY_EMAIL, null);
    }

    public String getPhone_Number() {
        return pref.getString(KEY_PHONE, null);
    }

    /**
     * Clears the session and opens Login_Page as a new task.
     */
    public void logoutUser() {
        pref.edit().clear().apply();
        Intent intent = new Intent(context, Login_Page.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
