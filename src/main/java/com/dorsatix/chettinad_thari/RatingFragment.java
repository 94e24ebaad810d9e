/*
 * One dialog serves two modes, chosen by the "from_class" argument: rating the app or changing the
 * password. In rating mode, the star bar swaps the logo and asks for written feedback below 4
 * stars. Submitting then either sends the score to the server or, for 4 stars and up, opens the
 * app's store page. In password mode, three fields are checked for length and match before a POST
 * to the server. Both requests go through AppController's shared Volley queue, and their callbacks
 * show messages and close the dialog kept from onCreateDialog.
 */
package com.dorsatix.chettinad_thari;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingFragment extends DialogFragment {
    LinearLayout rf_rating_ll, rf_change_password_ll;
    RatingBar ratingBar;
    Context context;
    /**
     * This is the mode key read from the arguments, and only "Rate_APP" and "Change_Password"
     * change which section is visible.
     */
    String to_class = "";
    ImageView app_logo;
    EditText edit_description, old_password, new_password, confirm_password;
    /**
     * The dialog is kept here so the window background can be changed and the dialog closed from
     * the button and network callbacks.
     */
    Dialog dialog;
    Button rating_btn, submit_btn;
    UtilHelper utilHelper = new UtilHelper();
    SessionManager sessionManager;
    /**
     * This id is read from SessionManager in onCreateView and sent with both the rating and the
     * password request.
     */
    String user_id = "";

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The support DialogFragment builds the dialog before it calls onCreateView, so this field
        // is set by the time onCreateView and the listeners read it.
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflter, ViewGroup container, Bundle savedInstanceState) {
        View v = inflter.inflate(R.layout.fragment_rating, container);
        // The application context is used for every toast and message, so network callbacks that
        // arrive after the dialog closes still have a context to use.
        context = getActivity().getApplication();
        sessionManager = new SessionManager(context);
        user_id = sessionManager.getUserID();
        rf_rating_ll = (LinearLayout) v.findViewById(R.id.rf_rating_ll);
        rf_change_password_ll = (LinearLayout) v.findViewById(R.id.rf_change_password_ll);
        app_logo = (ImageView) v.findViewById(R.id.rc_app_logo);
        rating_btn = (Button) v.findViewById(R.id.rating_btn);
        submit_btn = (Button) v.findViewById(R.id.cp_submit_btn);
        ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        edit_description = (EditText) v.findViewById(R.id.edit_description);
        old_password = (EditText) v.findViewById(R.id.cp_old_pass_editText);
        new_password = (EditText) v.findViewById(R.id.cp_new_pass_editText);
        confirm_password = (EditText) v.findViewById(R.id.cp_con_pass_editText);
        // The bundle must hold "from_class". With any other value, neither branch runs and the
        // layout's own default visibility decides what shows.
        to_class = getArguments().getString("from_class");
        if (to_class.equals("Rate_APP")) {
            rf_rating_ll.setVisibility(View.VISIBLE);
        } else if (to_class.equals("Change_Password")) {
            // Only password mode clears the window background, so just the layout's own drawing
            // shows around the form.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rf_change_password_ll.setVisibility(View.VISIBLE);
            rf_rating_ll.setVisibility(View.GONE);
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                double val = rating;

                try {

                    // Four stars is the split. For example, 4.5 shows the rate_5 logo and hides
                    // the feedback box, while 3.5 shows rate_3 and asks for a written reason. Both
                    // paths show the submit button.
                    if (val >= 4) {
                        app_logo.setImageResource(R.drawable.rate_5);
                        edit_description.setVisibility(View.GONE);
                        rating_btn.setVisibility(View.VISIBLE);
                    } else if (val < 4) {
                        edit_description.setVisibility(View.VISIBLE);
                        rating_btn.setVisibility(View.VISIBLE);
                        app_logo.setImageResource(R.drawable.rate_3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        rating_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mssg = "" + edit_description.getText().toString().trim();
                // This reads the bar's current rating, so an untouched bar at 0 counts as below 4
                // and still needs feedback before anything is sent.
                if (ratingBar.getRating() < 4) {
                    if (mssg.length() > 0) {
                        Do_rating(mssg);
                    } else if (edit_description.getText().toString().trim().length() == 0) {
                        Toast.makeText(context, "Please enter Your Description", Toast.LENGTH_SHORT).show();
                    }
                } else if (ratingBar.getRating() >= 4) {
                    try {
                        // This opens the store listing for this app's own package id. The dialog
                        // is dismissed afterwards even if starting the activity throws, because
                        // the exception is caught first.
                        String link = "" + getActivity().getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + link));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String old_pwd = "" + old_password.getText().toString().trim();
                String new_pwd = "" + new_password.getText().toString().trim();
                String con_pwd = "" + confirm_password.getText().toString().trim();
                // The general message appears only when all three fields are empty. Otherwise the
                // fields are checked in order, and only the first one that is too short gets an
                // error.
                if (old_pwd.length() == 0 && new_pwd.length() == 0 && con_pwd.length() == 0) {
                    utilHelper.Message(context, "Enter All the Fields");
                } else if (old_pwd.length() > 4 && old_pwd.length() > 0) {
                    if (new_pwd.length() > 4 && new_pwd.length() > 0) {
                        if (con_pwd.length() > 4 && con_pwd.length() > 0) {
                            // The match is exact and case-sensitive, done after trimming spaces
                            // from both ends of each field.
                            if (new_pwd.equals(con_pwd)) {
                                try {
                                    // If building the request throws, the error is only logged,
                                    // nothing is sent and the dialog stays open.
                                    Change_Password(user_id, old_pwd, new_pwd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                utilHelper.Message(context, "New Password and Confirm Password must be Same");
                            }

                        } else {
                            confirm_password.setError("password should minimum  5 characters");
                        }
                    } else {
                        new_password.setError("password should minimum  5 characters");
                    }
                } else {
                    old_password.setError("password should minimum 5 characters");
                }
            }
        });

        return v;
    }

    /**
     * This sends the star rating and the feedback as GET query parameters. The rating is a float,
     * so 3 stars goes into the address as "3.0".
     */
    public void Do_rating(String mssg) {
        // Percent-encode the feedback so characters like '&' or '#' can't alter the query
        String feedback = Uri.encode(mssg);
        String Url = Global.Api_Url + "addrating?rating=" + ratingBar.getRating() + "&feedback=" + feedback + "&user_id=" + user_id + Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, Url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String checking_1 = "" + response.getString("status");
                            // Only status "1" thanks the user and closes the dialog. Any other
                            // status leaves it open without a message, and a missing "status" key
                            // is only logged.
                            if (checking_1.equals("1")) {
                                Toast.makeText(context, "Thanks for your feedback", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each listed Volley error type shows its own Global message, and an error
                        // of any other type shows nothing. On every error the dialog stays open,
                        // so the user can press the button again.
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


        // The first timeout is 5000 ms, and with a backoff multiplier of 10 each retry adds ten
        // times the current timeout, so 5000 ms becomes 55000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10));
    }


    /**
     * This sends a password change for user_id. The dialog closes once the server answers with
     * status "1" or "0" or the request fails, and the server's text or a Volley error message is
     * shown.
     */
    protected void Change_Password(String user_id, final String old_pwd, String new_pwd) throws JSONException {
        // The passwords travel in the request body, not in the address
        JSONObject passwords = new JSONObject().put("old_password", old_pwd).put("password", new_pwd);
        // Only the user id and Global.Access_Token are added to the address here.
        String url = Global.Api_Url + "ChangePwd?user_id=" + user_id + Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, passwords, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String raw_res = "" + response.toString();
                        try {
                            String status_ = "" + response.getString("status");
                            // Statuses "1" and "0" both show the text under the "success" key and
                            // close the dialog. Any other status leaves the dialog open with no
                            // message.
                            if (status_.equals("1")) {
                                String Msg = "" + response.getString("success");
                                utilHelper.Message(context, Msg);
                                dialog.dismiss();
                            } else if (status_.equals("0")) {
                                String Msg = "" + response.getString("success");
                                utilHelper.Message(context, Msg);
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // If "status" or "success" is missing from the reply, the dialog still
                            // closes and the JSON error text is shown in its place.
                            dialog.dismiss();
                            utilHelper.Message(context, "" + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the rating request, any failure here closes the dialog before the
                        // message appears, so the user has to reopen it to try again.
                        dialog.dismiss();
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


        // This uses the same timing as the rating request: a 5000 ms first timeout that grows by
        // ten times itself on each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10));
    }

}
