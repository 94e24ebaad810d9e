/*
 * Shows a full-screen dialog in one of two kinds of mode, chosen by the from_class argument read
 * in onCreateView: a terms or privacy page fetched from the server into a WebView, or a
 * forgot-password form. For the text modes, onCreateView calls Get_Static_Contents with "1" or
 * "2", and its response callback loads the matching HTML string. For the password mode, the submit
 * button checks the email and calls post_Credential_values, whose callback hides login_ll and
 * shows done_ll with a caption and the email. The dialog from onCreateDialog is kept in a field so
 * the done button can dismiss it.
 */
package com.dorsatix.chettinad_thari;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class LP_Ter_Pri_Frag extends DialogFragment {

    Context context;
    SessionManager sessionManager;
    Dialog dialog;

    UtilHelper utilHelper = new UtilHelper();

    WebView webView;
    String mimeType = "text/html";
    String encoding = "UTF-8";

    ProgressDialog progressDialog;

    /**
     * Holds the from_class argument, which alone decides which mode onCreateView sets up.
     */
    String to_class = "";

    LinearLayout login_ll, done_ll;
    EditText email_edt;
    Button submit_login_credentails;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    String email = "", password = "";

    Button done_btn;

    TextView done_txt, done_caption_txt;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog from the superclass is stored so the done button can dismiss it later. The
        // title feature is requested here, before onCreateView supplies the content, and the
        // window is sized to fill the screen.
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_conditions_act, container);

        // The application context serves SessionManager and the utilHelper.Message calls. The
        // progress dialog instead uses getActivity(), because a dialog needs an activity window.
        context = getActivity().getApplication();
        sessionManager = new SessionManager(context);

        webView = (WebView) view.findViewById(R.id.webview);
        login_ll = (LinearLayout) view.findViewById(R.id.tc_login_ll);
        done_ll = (LinearLayout) view.findViewById(R.id.tc_done_ll);
        email_edt = (EditText) view.findViewById(R.id.tc_email_edt_txt);
        submit_login_credentails = (Button) view.findViewById(R.id.tc_submit_ep_btn);
        done_btn = (Button) view.findViewById(R.id.tc_done_btn);

        done_txt = (TextView) view.findViewById(R.id.tc_done_txt);
        done_caption_txt = (TextView) view.findViewById(R.id.tc_done_caption_txt);

        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submit_login_credentails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is what gets checked and sent, so leading or trailing spaces
                // never cause the pattern to fail.
                email = "" + email_edt.getText().toString().trim();

                // An empty string cannot match the pattern, so an empty field also gets the error
                // on the field and nothing is sent.
                if (email.matches(emailPattern) && email.length() > 0) {
                    post_Credential_values(email);

                } else {
                    email_edt.setError("Invalid Email id");
                }
            }
        });

        // The caller must supply a from_class argument. If the arguments or the key are missing,
        // to_class is null and the equals call throws. An unknown value sets up no mode.
        to_class = getArguments().getString("from_class");

        if (to_class.equals("Terms_Conditions")) {
            // The codes "1" and "2" are never sent to the server; they are only compared inside
            // the response callback to pick which text to load.
            Get_Static_Contents("1");
        } else if (to_class.equals("Privacy_Policy")) {
            Get_Static_Contents("2");
        } else if (to_class.equals("Forgot_Password")) {
            // Only this mode changes panel visibility here; the text modes keep whatever
            // visibility the layout declares.
            login_ll.setVisibility(View.VISIBLE);
            done_ll.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Fetches the whole static content reply on every call and loads one HTML string into webView,
     * chosen by num. No progress dialog is shown for this request.
     */
    protected void Get_Static_Contents(final String num) {
        String url = Global.Api_Url + "static_content";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String result = "" + response.toString();

                try {
                    String msg = "" + response.getString("msg");

                    JSONObject data_Object = response.getJSONObject("data");

                    // Both static_content and static_content_add are read before num is checked.
                    // If either is absent, getJSONObject throws and nothing is shown, even when
                    // the other object holds the wanted text.
                    JSONObject static_content_Object = data_Object.getJSONObject("static_content");

                    JSONObject static_content_add_Object = data_Object.getJSONObject("static_content_add");

                    if (num.equals("1")) {
                        String terms_condition = "" + static_content_Object.getString("terms_condition");
                        // The string is rendered as HTML in the mimeType and encoding fields, with
                        // an empty base URL and an empty history URL.
                        webView.loadDataWithBaseURL("", terms_condition, mimeType, encoding, "");
                    } else if (num.equals("2")) {
                        String privacy_policy = "" + static_content_add_Object.getString("privacy_policy");
                        webView.loadDataWithBaseURL("", privacy_policy, mimeType,
                                encoding, "");
                    }

                } catch (JSONException e) {
                    // A parse failure is only printed, so the WebView stays empty and the user
                    // gets no message.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Each listed Volley error type maps to a fixed text from Global. A VolleyError of
                // any other type shows nothing.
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

        AppController.getInstance().addToRequestQueue(jsonObjReq);

        // Starts with a 5000 ms timeout and a backoff multiplier of 10. After the first failed
        // attempt the timeout grows by 5000 × 10, so the retry waits up to 55000 ms, for Volley's
        // default number of retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10.0f));
    }

    /**
     * Sends the email as a query parameter of a GET to forget_password, then switches the form to
     * the done panel according to the status in the reply. The progress dialog opens before
     * sending.
     */
    protected void post_Credential_values(String email) {

        progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);

        email = "" + email.replaceAll(" ", "%20");
        // email is reassigned just above, so this final copy is what the anonymous listener can
        // capture and show in done_txt.
        final String finalEmail = email;

        String url = Global.Api_Url + "forget_password?email=" + email + Global.Access_Token;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String json_string = "" + response.toString();

                String status = "", msg = "", user_id = "";
                try {

                    JSONObject Data_object = response.getJSONObject("data");

                    status = "" + Data_object.getString("status");

                    // Only "12" and "0" are handled. "12" shows the reset-link caption and "0" the
                    // not-registered caption; both show the server's success text as a message and
                    // echo the email in done_txt. For any other status no branch runs, so the
                    // progress dialog and the panels stay as they are.
                    if (status.equals("12")) {

                        msg = "" + Data_object.getString("success");
                        user_id = "" + Data_object.getString("user_id");

                        progressDialog.dismiss();
                        utilHelper.Message(context, msg);

                        login_ll.setVisibility(View.GONE);
                        done_ll.setVisibility(View.VISIBLE);
                        done_caption_txt.setText("We have send reset password link to your registered email address");
                        done_txt.setText(finalEmail);

                    } else if (status.equals("0")) {

                        msg = "" + Data_object.getString("success");

                        progressDialog.dismiss();

                        utilHelper.Message(context, msg);
                        login_ll.setVisibility(View.GONE);
                        done_ll.setVisibility(View.VISIBLE);
                        done_caption_txt.setText("This email address is not registered with us.");
                        done_txt.setText(finalEmail);
                    }


                } catch (JSONException e) {
                    // A missing data, status, success or user_id key ends up here. The message is
                    // shown and the progress dialog closed, but the panels stay on the form.
                    utilHelper.Message(context, "something went wrong please try again after some time");
                    progressDialog.dismiss();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog is dismissed before the error type is checked, so an error of an
                // unlisted type closes it too.
                progressDialog.dismiss();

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

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

        // Same policy as in Get_Static_Contents: a 5000 ms first timeout, then up to 55000 ms on
        // the retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10.0f));
    }
}
