/*
 * Shows the FAQ HTML in a WebView, using Global.faq when an earlier fetch has already filled it.
 * When it is empty, Get_Static_Contents requests the static_content endpoint, which refreshes all
 * ten shared static-text fields in Global and then loads the FAQ. Back goes to Home_Page.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class Nav_FAQ extends Base_Activity {
    Context context; WebView webView; String mimeType = "text/html", encoding = "UTF-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_act);

        context = Nav_FAQ.this;
        currency_fab.setVisibility(View.INVISIBLE);
        webView = (WebView) findViewById(R.id.webview);
        Load_Cart_Wh_Count();
        // The cache is checked in onCreate, so once any screen's static_content fetch has
        // succeeded, the FAQ loads with no network call.
        if (Global.faq.equals("")) {
            Get_Static_Contents();
        } else {
            // With an empty base URL and history URL the FAQ HTML is loaded from a string, so
            // relative links inside it have nothing to resolve against.
            webView.loadDataWithBaseURL("", Global.faq, mimeType, encoding, "");
        }
    }

    /**
     * Shows the overlay, requests static_content with no access token, and on success stores every
     * static text in Global before showing the FAQ.
     */
    protected void Get_Static_Contents() {
        progress_rl.setVisibility(View.VISIBLE);

        String url = Global.Api_Url + "static_content";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // All keys read below must exist. A missing key throws JSONException, skips
                    // the remaining assignments and leaves the WebView empty, while the fields set
                    // before it keep their new values.
                    String msg = "" + response.getString("msg");
                    JSONObject data = response.getJSONObject("data");
                    JSONObject static_content = data.getJSONObject("static_content");
                    JSONObject static_content_add = data.getJSONObject("static_content_add");

                    Global.about_us = "" + static_content.getString("about_us");
                    Global.terms_condition = "" + static_content.getString("terms_condition");
                    Global.secure_payment = "" + static_content.getString("secure_payment");
                    Global.cancellation_policy = "" + static_content.getString("cancellation_policy");
                    Global.return_policy = "" + static_content.getString("return_policy");

                    // The five static_content_add texts, including this screen's FAQ, are cached
                    // along with the five static_content texts above.
                    Global.faq = "" + static_content_add.getString("faq");
                    Global.privacy_policy = "" + static_content_add.getString("privacy_policy");
                    Global.shipping = "" + static_content_add.getString("shipping");
                    Global.disclaimer = "" + static_content_add.getString("disclaimer");
                    Global.intellectual = "" + static_content_add.getString("intellectual");

                    progress_rl.setVisibility(View.GONE);
                    webView.loadDataWithBaseURL("", Global.faq, mimeType, encoding, "");
                } catch (JSONException e) {
                    // A parse failure leaves the page blank and shows no message to the user.
                    progress_rl.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                // Volley's NoConnectionError is a NetworkError subclass, so it is excluded here to
                // get its own message further down. Error types not listed hide the overlay but
                // show no message.
                if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                    utilHelper.Message(context,Global.network_error);
                } else if (error instanceof ServerError) {
                    utilHelper.Message(context, Global.server_error);
                } else if (error instanceof AuthFailureError) {
                    utilHelper.Message(context,Global.authentication_fail_error);
                } else if (error instanceof ParseError) {
                    utilHelper.Message(context, Global.parse_error);
                } else if (error instanceof NoConnectionError) {
                    utilHelper.Message(context,Global.no_connection_error);
                } else if (error instanceof TimeoutError) {
                    utilHelper.Message(context,Global.timeout_error);
                }
            }
        });

        AppController.getInstance().addToRequestQueue(req);
        // Policy values are a 5000 ms initial timeout, Volley's default retry count and a backoff
        // multiplier of 10.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and opens a fresh Home_Page instead of the screen that opened
        // this one.
        finish();
        startActivity(new Intent(context, Home_Page.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared Global.Current_Page marker and calls Load_Cart_Wh_Count again every
        // time this screen resumes.
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
}
