/*
 * Registers a new account. onCreate wires up the form, queues a request for country codes that
 * fill the spinner, and shows a dialog when there is no connection. A tap on the sign-up layout
 * runs an ordered chain of field checks. Only when every check passes does it post the details,
 * with the selected code put in front of the phone number. A status "12" reply opens a dialog that
 * polls the verify endpoint with the returned user id, reopening until the server reports success
 * or the user exits. The user_* fields, country_code and sign_up_progress are shared between the
 * listeners and the network calls, and Global.Internet_On links the offline dialog to onResume.
 */
package com.dorsatix.chettinad_thari;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.support.Connectiondetector;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.MarshMallowPermission;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sign_Up extends AppCompatActivity {

    TextView terms_conditions, privacy_policy;
    LinearLayout sign_up;
    MarshMallowPermission marshMallowPermission;
    ProgressDialog sign_up_progress;
    UtilHelper utilHelper = new UtilHelper();
    EditText name_edt, email_edt, phone_edt, password_edt;
    TextInputLayout name_til, email_til, phone_til, password_til;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    /**
     * Trimmed copies of the four fields, overwritten on each tap before any check runs.
     */
    String user_name = "", user_email = "", user_phone = "", user_password = "";
    /**
     * Set once in onCreate from appInstalledOrNot.
     */
    boolean isAppInstalled;
    Context context;
    SessionManager sessionManager;
    /**
     * Empty until the spinner reports a selection, then holds the chosen item's text. Sign_up
     * appends it to the phone without encoding, so while it is empty only the typed number is
     * sent.
     */
    private String country_code = "";
    private Spinner spinner_country;
    /**
     * Filled in server order by the countries response and used as the spinner's data; it is only
     * appended to, never cleared.
     */
    ArrayList<String> countrycode_arraylist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);

        // Stored first because the helpers created below, the network callbacks and the dialogs
        // all use this field.
        context = this;

        marshMallowPermission = new MarshMallowPermission(this);
        sessionManager = new SessionManager(context);
        isAppInstalled = appInstalledOrNot("com.google.android.gm");
        Check_Internet_Connection();
        // This call only queues the request. Volley delivers the response on the main thread after
        // onCreate returns, by which time spinner_country has been looked up below.
        countrycode();

        terms_conditions = (TextView) findViewById(R.id.su_terms_of_use);
        privacy_policy = (TextView) findViewById(R.id.su_privacy_policy);

        name_til = (TextInputLayout) findViewById(R.id.su_name_til);
        email_til = (TextInputLayout) findViewById(R.id.su_email_til);
        phone_til = (TextInputLayout) findViewById(R.id.su_phone_til);
        password_til = (TextInputLayout) findViewById(R.id.su_password_til);

        name_edt = (EditText) findViewById(R.id.su_name_edt);
        email_edt = (EditText) findViewById(R.id.su_email_edt);
        phone_edt = (EditText) findViewById(R.id.su_phone_edt);
        password_edt = (EditText) findViewById(R.id.su_password_edt);

        sign_up = (LinearLayout) findViewById(R.id.su_signup_ll);
        spinner_country = (Spinner) findViewById(R.id.spinner_country);
        // Each selection overwrites country_code with the item's text. onNothingSelected leaves
        // the last value in place.
        spinner_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                country_code = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sign_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears the errors from the previous tap, so only the errors found by this tap
                // stay visible.
                name_til.setErrorEnabled(false);
                email_til.setErrorEnabled(false);
                phone_til.setErrorEnabled(false);
                password_til.setErrorEnabled(false);

                // trim removes only leading and trailing whitespace, so a space inside the text
                // survives for the space checks below.
                user_name = "" + name_edt.getText().toString().trim();
                user_email = "" + email_edt.getText().toString().trim();
                user_phone = "" + phone_edt.getText().toString().trim();
                user_password = "" + password_edt.getText().toString().trim();

                // When all four fields are empty, all four errors show at once. Otherwise the
                // else-if chain stops at the first failure: name "Al" shows only the name error,
                // even if the email is also invalid.
                if(user_name.length() == 0 && user_email.length() == 0 && user_phone.length() == 0 && user_password.length() == 0) {
                    name_til.setError("Type Your Name");
                    email_til.setError("Type Your Email");
                    phone_til.setError("Type Your Phone Number");
                    password_til.setError("Type Your Password");
                }else if (user_name.length() < 3 || user_name.length() <= 0) {
                    name_til.setError("Name should Minimum 3 characters");

                } else if(user_email.length() <= 0) {
                    email_til.setError("Type Your Email");
                } else if(!user_email.matches(emailPattern)) {
                    email_til.setError("Invalid Email Address");
                } else if(user_phone.length() <= 0) {
                    phone_til.setError("Type Your Phone Number");
                } else if(user_password.length() <= 4 || user_password.length() <= 0) {
                    password_til.setError("Password should Minimum 5 characters");
                } else if(user_password.contains(" ")){
                    password_til.setError("Please remove empty spaces from password");}
                else if(user_phone.contains(" "))
                {
                    phone_til.setError("Please remove empty spaces from Phone number");
                }
                else {

                    // Reached only when every check above passed; the trimmed values are sent.
                    Sign_up(user_name, user_email, user_phone, user_password);
                }
            }

        });

        terms_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the from_class value differs from the privacy-policy handler below. Both
                // play a pulse on the tapped text and show the same fragment class under the tag
                // "LP_Ter_Pri_Frag". Any exception is only printed.
                try {
                    Technique.PULSE.playOn(terms_conditions);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("from_class", "Terms_Conditions");
                    android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragtrans = fragmentManager.beginTransaction();
                    LP_Ter_Pri_Frag dFragment = new LP_Ter_Pri_Frag();
                    dFragment.setArguments(mBundle);
                    dFragment.show(fragtrans, "LP_Ter_Pri_Frag");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Technique.PULSE.playOn(privacy_policy);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("from_class", "Privacy_Policy");
                    android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragtrans = fragmentManager.beginTransaction();
                    LP_Ter_Pri_Frag dFragment = new LP_Ter_Pri_Frag();
                    dFragment.setArguments(mBundle);
                    dFragment.show(fragtrans, "LP_Ter_Pri_Frag");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Fetches the country list once from onCreate, collects each entry's country_code and binds
     * the list to the spinner. Every failure path ends in the same toast.
     */
    private void countrycode() {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String countrycode_url = Global.Api_Url + "countries";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, countrycode_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i("TAG", "Country_response" + response.toString());
                    JSONObject data_Object = response.getJSONObject("data");
                    // The list is read only when the nested message equals "Countries Listed"; any
                    // other message falls to the toast.
                    if (data_Object.getString("message").equals("Countries Listed")) {
                        String message = data_Object.getString("message");
                        JSONArray data_array = data_Object.getJSONArray("data");
                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject data = data_array.getJSONObject(i);
                            // Takes only the country_code value of each element; a missing key
                            // throws and jumps to the catch, keeping the codes added so far.
                            countrycode_arraylist.add(data_array.getJSONObject(i).getString("country_code"));
                            // A new adapter over the whole list is set on each pass, so after the
                            // loop the spinner shows every code read.
                            spinner_country.setAdapter(new ArrayAdapter(context, android.R.layout.simple_expandable_list_item_1, countrycode_arraylist));
                        }
                    } else {
                        Toast.makeText(context, "Country code not available. Please try again!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Country code not available. Please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, "Country code not available. Please try again!", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonObjectRequest);

        // The timeout starts at 5000 ms and the multiplier grows it on a retry: 5000 + 5000 × 10 =
        // 55000 ms for the next attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10f));
    }


    /**
     * Loops with Check_If_Verify: the positive button polls verification, and a not-yet-verified
     * reply shows this dialog again. EXIT finishes the activity.
     */
    protected void Show_Alert(final String email, final String user_id) {
        new AlertDialog.Builder(context)
                .setMessage("Verification mail has been sent to " + email)
                .setPositiveButton("CHECK IF VERIFY", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Check_If_Verify(email, user_id);
                    }
                })
                .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();

    }

    // Signup API
    protected void Sign_up(String user_name, final String user_email, String user_phone, String user_password) {
        // Name, email and phone are percent-encoded for the query string. The password is not
        // encoded, because it goes into the JSON body.
        String user_name_rep = Uri.encode(user_name);
        String user_email_rep = Uri.encode(user_email);
        String user_phone_rep = Uri.encode(user_phone);
        // Shared field: Check_If_Verify later replaces it with its own dialog. Every branch of
        // both listeners below dismisses this one.
        sign_up_progress = ProgressDialog.show(context, "", "Processing...", true);

        // The password travels in the request body, not in the address
        String signup_Url = Global.Api_Url + "signup?name=" + user_name_rep + "&email=" + user_email_rep + "&phone=" + country_code + user_phone_rep;

        // Logs the full URL, which includes the phone and email but not the password.
        utilHelper.Log_Print("signup_Url", signup_Url);
        Log.d("TAG", "Request" + signup_Url);
        // POST with the body {"password": user_password}. The reply is expected to wrap its result
        // in a "data" object.
        JsonObjectRequest signup_jrq = new JsonObjectRequest
                (Request.Method.POST, signup_Url, new JSONObject(Collections.singletonMap("password", user_password)), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject signup_response) {

                        String sign_up_res = "" + signup_response.toString();
                        Log.e("Response", "" + sign_up_res);
                        try {
                            final JSONObject data = signup_response. getJSONObject("data");
                            String status = "" + data.getString("status");
                            // Only "12" reads user_id and moves on to the verification dialog.
                            // "13", "14" and "15" just show the server's success text, and any
                            // other status only dismisses the progress dialog.
                            if (status.equals("12")) {
                                String success = "" + data.getString("success");
                                final String user_id = "" + data.getString("user_id");

                                // The progress dialog is dismissed before Show_Alert, so the
                                // verification dialog is not covered by a spinner.
                                sign_up_progress.dismiss();
                                utilHelper.Message(context, success);
                                Show_Alert(user_email, user_id);

                            } else if (status.equals("13")) {
                                String success = "" + data.getString("success");

                                sign_up_progress.dismiss();
                                utilHelper.Message(context, success);

                            }
                            else if (status.equals("14")) {
                                String success = "" + data.getString("success");

                                sign_up_progress.dismiss();
                                utilHelper.Message(context, success);

                            } else if (status.equals("15")) {

                                String success = "" + data.getString("success");

                                sign_up_progress.dismiss();
                                utilHelper.Message(context, success);

                            }  else {
                                sign_up_progress.dismiss();
                            }
                        } catch (JSONException e) {
                            // A missing "data", "status", "success" or "user_id" key lands here
                            // and shows the parser's own message.
                            utilHelper.Message(context, e.getMessage());
                            sign_up_progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sign_up_progress.dismiss();
                        // Maps the Volley error class to a fixed message from Global. An error of
                        // any other class only dismisses the progress dialog.
                        if (error instanceof NetworkError) {
                            utilHelper.Message(context, Global.network_error);
                        } else if (error instanceof ServerError) {
                            utilHelper.Message(context, Global.server_error);
                        } else if (error instanceof AuthFailureError) {
                            utilHelper.Message(context, Global.authentication_fail_error);
                        } else if (error instanceof ParseError) {
                            utilHelper.Message(context, Global.parse_error);
                        } else if (error instanceof NoConnectionError) {
                            utilHelper.Message(context, Global.no_connection_error);
                        } else if (error instanceof TimeoutError) {
                            utilHelper.Message(context, Global.timeout_error);
                        }
                    }
                });

        // Builds a new request queue for each call instead of reusing one.
        Volley.newRequestQueue(context).add(signup_jrq);
        signup_jrq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10f));
    }

    // Check Email Verification
    protected void Check_If_Verify(final String email, final String User_id) {
        // Replaces the shared progress dialog; the signup one was already dismissed before
        // Show_Alert ran.
        sign_up_progress = ProgressDialog.show(context, "", "Processing...", true);
        // user_id is the value from the status "12" signup reply, passed along by Show_Alert.
        String Verify_url = Global.Api_Url + "verifyo?user_id=" + User_id;
        utilHelper.Log_Print("verify_Url", Verify_url);
        JsonObjectRequest Verify_jsonobjectrequest = new JsonObjectRequest
                (Request.Method.GET, Verify_url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject verify_response) {

                        String verify_res = "" + verify_response.toString();
                        Log.e("Response", "" + verify_res);
                        try {
                            // Both keys are read as strings before branching; if either is
                            // missing, the catch shows a generic message.
                            String success = "" + verify_response.getString("success");
                            String error = "" + verify_response.getString("error");
                            // "1"/"0" means verified: the server's error_msg text is shown and the
                            // activity closes. "0"/"1" shows the text and reopens Show_Alert for
                            // another try.
                            if (success.equals("1") && error.equals("0")) {

                                String error_msg = "" + verify_response.getString("error_msg");
                                sign_up_progress.dismiss();
                                utilHelper.Message(context, error_msg);
                                finish();
                            } else if (error.equals("1") && success.equals("0")) {
                                sign_up_progress.dismiss();
                                String error_msg = "" + verify_response.getString("error_msg");
                                utilHelper.Message(context, error_msg);
                                Show_Alert(email, User_id);
                            }
                        } catch (JSONException e) {
                            utilHelper.Message(context, "something went wrong please try again after some time");
                            sign_up_progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sign_up_progress.dismiss();
                        // Same error-to-message mapping as in Sign_up.
                        if (error instanceof NetworkError) {
                            utilHelper.Message(context, Global.network_error);
                        } else if (error instanceof ServerError) {
                            utilHelper.Message(context, Global.server_error);
                        } else if (error instanceof AuthFailureError) {
                            utilHelper.Message(context, Global.authentication_fail_error);
                        } else if (error instanceof ParseError) {
                            utilHelper.Message(context, Global.parse_error);
                        } else if (error instanceof NoConnectionError) {
                            utilHelper.Message(context, Global.no_connection_error);
                        } else if (error instanceof TimeoutError) {
                            utilHelper.Message(context, Global.timeout_error);
                        }
                    }
                });

        Volley.newRequestQueue(context).add(Verify_jsonobjectrequest);
        Verify_jsonobjectrequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10f));
    }

    /**
     * Runs once from onCreate. "Turn On" opens system Settings and raises Global.Internet_On, so
     * onResume restarts this screen when the user comes back. "Not Now" just closes the dialog.
     */
    protected void Check_Internet_Connection() {
        if (!Connectiondetector.getInstance(this).isOnline()) {
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.logo)
                    .setTitle("Chettinad Thari")
                    .setMessage("There is no Internet Connection")
                    .setPositiveButton("Turn On", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request code 0 has no handler here; the return is detected
                            // through the Internet_On flag in onResume instead.
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                            Global.Internet_On = true;
                        }
                    })
                    .setNegativeButton("Not Now", null)
                    .show();
        }
    }

    /**
     * Returns true when the package manager knows the given package name; a NameNotFoundException
     * means it is not installed.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set only by the offline dialog. Relaunching with the same intent runs onCreate again, so
        // connectivity is rechecked and the countries are fetched again.
        if (Global.Internet_On) {
            // The flag is cleared before the relaunch so the new instance does not restart itself
            // again on its own onResume.
            Global.Internet_On = false;
            finish();
            startActivity(getIntent());
        }
    }
}
