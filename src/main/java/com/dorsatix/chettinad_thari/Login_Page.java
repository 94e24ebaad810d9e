/*
 * Runs the email and password sign-in screen. onCreate opens Home_Page when the session is already
 * logged in; it also wires the form, reads the Firebase token and checks connectivity. The get
 * started click checks the fields and calls post_all_values, whose callback saves the user in
 * SessionManager and opens Home_Page with a cleared task on the accepted status codes. Forgot
 * password opens LP_Ter_Pri_Frag in its Forgot_Password mode, and sign up opens Sign_Up.
 * Check_Internet_Connection and onResume share Global.Internet_On, so that coming back from the
 * settings screen restarts this activity.
 */
package com.dorsatix.chettinad_thari;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorsatix.chettinad_thari.support.Connectiondetector;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Page extends AppCompatActivity {

    Context context;
    SessionManager sessionManager;
    ProgressDialog progressDialog;

    UtilHelper utilHelper = new UtilHelper();

    EditText lgn_email, lgn_password;
    TextInputLayout email_til, password_til;
    TextView forgot_password, lgn_sign_up;
    LinearLayout get_started;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";

    String g_status = "", g_user_id = "";
    String f_status = "", f_user_id = "";

    String G_user_email = "", G_user_name = "", G_user_id = "", G_user_picture = "";
    String fb_user_email = "", fb_user_name = "", fb_user_id = "", fb_user_picture = "";
    /**
     * Filled by the get started listener and read again inside the login response callback; status
     * keeps the code from the last login reply.
     */
    String email = "", password = "", status = "", user_id = "";

    /**
     * Read from the session in onCreate and passed to post_all_values on each login attempt.
     */
    String User_Phone = "";

    String sm_email_id = "";

    String notification_token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.login_page);

        context = Login_Page.this;
        sessionManager = new SessionManager(context);
        // Prefixing an empty string turns a null phone number into the text "null" rather than
        // leaving a null reference.
        User_Phone = "" + sessionManager.getPhone_Number();

        lgn_email = (EditText) findViewById(R.id.lgn_email_edt);
        lgn_password = (EditText) findViewById(R.id.lgn_password_edt);


        email_til = (TextInputLayout) findViewById(R.id.lgn_email_til);
        password_til = (TextInputLayout) findViewById(R.id.lgn_password_til);


        forgot_password = (TextView) findViewById(R.id.lgn_forgot_password);

        lgn_sign_up = (TextView) findViewById(R.id.lgn_sign_up);
        get_started = (LinearLayout) findViewById(R.id.lgn_get_start_ll);

        // finish() does not return from onCreate, so the rest of the setup below still runs once
        // before the activity closes.
        if (sessionManager.isLoggedIn()) {
            startActivity(new Intent(context, Home_Page.class));
            finish();
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(Login_Page.this);

        Check_Internet_Connection();

        /*Firebase Notification Token*/
        try {
            // If getToken returns null, the trim throws and the catch only prints it, so
            // notification_token stays null. String concatenation then writes it as "null" in the
            // token_id parameter.
            notification_token = FirebaseInstanceId.getInstance().getToken();
            notification_token = notification_token.trim();
            Log.e("Firebase_token: ", notification_token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        get_started.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                email_til.setErrorEnabled(false);
                password_til.setErrorEnabled(false);

                email = "" + lgn_email.getText().toString().trim();
                password = "" + lgn_password.getText().toString().trim();

                // Both fields empty sets both errors. An empty email with a filled password falls
                // to the last branch and reports an invalid address. A valid email with an empty
                // password gets the minimum-length error.
                if (email.length() == 0 && password.length() == 0) {
                    email_til.setError("Enter Email");
                    password_til.setError("Enter Password");

                } else if (email.matches(emailPattern) && email.length() > 0) {

                    // A length above 4 means at least 5 characters after trimming. For example
                    // "abcd" is rejected, while "ab cd" passes the length test but is refused for
                    // its inner space.
                    if (password.length() > 4 && password.length() > 0) {
                        if (password.contains(" "))
                            password_til.setError("Please remove empty spaces from password");
                        else
                            post_all_values(email, password, User_Phone);

                    } else {
                        password_til.setError("Password should Minimum 5 characters");
                    }
                } else {
                    email_til.setError("Invalid Email Address");
                }
            }
        });
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // This key and value select the password reset form in LP_Ter_Pri_Frag instead of
                // its text modes.
                bundle.putString("from_class", "Forgot_Password");

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                LP_Ter_Pri_Frag termsAndConditions = new LP_Ter_Pri_Frag();
                termsAndConditions.setArguments(bundle);
                termsAndConditions.show(ft, "LP_Ter_Pri_Frag");
            }
        });

        lgn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, Sign_Up.class));
            }
        });
    }

    /**
     * Posts the login with the email and the Firebase token in the query string and the password
     * in a JSON body, then acts on the status code in the reply.
     */
    protected void post_all_values(String email, String password, String phone) {

        progressDialog = ProgressDialog.show(context, "", "Loading...", true);
        // password is reassigned below, so this final copy is what the anonymous listener can
        // capture and save into the session.
        final String finalPassword;

        password = "" + password.replaceAll(" ", "%20");
        finalPassword = "" + password.trim();

        phone = "" + phone.replaceAll(" ", "%20");
        String finalMobile = "" + phone.trim();

        // The password travels in the request body, not in the address
        String url = Global.Api_Url + "login_users?email=" + email.trim() + "&token_id=" + notification_token;

        // The logged URL leaves out the password
        utilHelper.Log_Print("login_Url", Global.Api_Url + "login_users?email=" + email.trim());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(Collections.singletonMap("password", finalPassword)), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String json_string = "" + response.toString();

                try {

                    // getString returns the text of whatever is stored under data. Reparsing it
                    // therefore works whether the server sends data as a nested object or as a
                    // JSON string.
                    String data = "" + response.getString("data");
                    JSONObject Data_object = new JSONObject(data);

                    status = "" + Data_object.getString("status");

                    // "00", "01" and "02" only close the dialog and show a message, and "12" and
                    // "11" log in the same way. Any other code runs no branch and leaves the
                    // progress dialog open.
                    if (status.equals("00")) {
                        progressDialog.dismiss();
                        utilHelper.Message(context, "Enter Your Mail id");

                    } else if (status.equals("01")) {

                        progressDialog.dismiss();
                        utilHelper.Message(context, "Your Account is Not Activated, please check your mailbox");

                    } else if (status.equals("02")) {

                        progressDialog.dismiss();
                        utilHelper.Message(context, "Login Failed");

                    } else if (status.equals("12")) {

                        user_id = "" + Data_object.getString("user_id");

                        // Saves the user id with login type N_Login, the email and the password,
                        // then marks the session as logged in before leaving this screen.
                        sessionManager.save_user_Values(user_id, "", "", "N_Login", email, finalPassword);
                        sessionManager.loggedIn(true);

                        progressDialog.dismiss();
                        Intent i = new Intent(context, Home_Page.class);
                        // NEW_TASK together with CLEAR_TASK removes this screen and everything
                        // below it, so back from Home_Page cannot return here.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();

                    } else if (status.equals("11")) {

                        user_id = "" + Data_object.getString("user_id");

                        sessionManager.save_user_Values(user_id, "", "", "N_Login", email, finalPassword);
                        sessionManager.loggedIn(true);

                        progressDialog.dismiss();
                        Intent i = new Intent(context, Home_Page.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }

                } catch (JSONException e) {
                    // A missing data or status key lands here, and so does a missing user_id on
                    // the accepted codes, so no session is saved.
                    utilHelper.Message(context, "Something Went Wrong");
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first so that every error closes the dialog. A ParseError here shows
                // Global.login_parse_error, not the parse_error used in LP_Ter_Pri_Frag.
                progressDialog.dismiss();

                if (error instanceof NetworkError) {
                    utilHelper.Message(context, Global.network_error);

                } else if (error instanceof ServerError) {
                    utilHelper.Message(context, Global.server_error);

                } else if (error instanceof AuthFailureError) {
                    utilHelper.Message(context, Global.authentication_fail_error);

                } else if (error instanceof ParseError) {
                    utilHelper.Message(context, Global.login_parse_error);

                } else if (error instanceof NoConnectionError) {
                    utilHelper.Message(context, Global.no_connection_error);

                } else if (error instanceof TimeoutError) {
                    utilHelper.Message(context, Global.timeout_error);
                }
            }
        });

        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // A new request queue is built on each login attempt, rather than the shared AppController
        // queue that LP_Ter_Pri_Frag uses.
        requestQueue.add(jsonObjReq);

        // A 5000 ms first timeout with a backoff multiplier of 10, so the retry waits up to 5000 +
        // 5000 × 10 = 55000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10.0f));
    }

    /**
     * Shows the alert only when offline. Turn On opens the system settings and raises
     * Global.Internet_On, which onResume checks to restart this activity on return; Not Now only
     * closes the alert.
     */
    protected void Check_Internet_Connection() {
        if (!Connectiondetector.getInstance(this).isOnline()) {
            new AlertDialog.Builder(context).setIcon(R.drawable.logo)
                    .setTitle("Loom Street")
                    .setMessage("There is no Internet Connection")
                    .setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                            Global.Internet_On = true;
                        }
                    })
                    .setNegativeButton("Not Now", null).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen, finishes this activity and then ends the whole
        // process with System.exit.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(Login_Page.this);
        // Prefixing "" turns a null stored email into the text "null", which is why the check
        // compares against that string. In that case the field is cleared rather than showing the
        // word.
        sm_email_id = "" + sessionManager.getUser_Email();

        if (!sm_email_id.equals("null"))
            lgn_email.setText(sm_email_id);
        else
            lgn_email.setText("");

        // The flag is cleared before the restart so the new instance does not restart again.
        // finish followed by startActivity(getIntent()) runs onCreate afresh, including the
        // connectivity check.
        if (Global.Internet_On) {
            Global.Internet_On = false;
            finish();
            startActivity(getIntent());
        }
    }
}
