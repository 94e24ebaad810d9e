/*
 * Shows the cancellation policy followed by the return policy as one HTML page in a WebView. The
 * cache check looks only at Global.cancellation_policy. When it is empty, a GET to the
 * static_content endpoint refills every static-page field in Global and then renders the pair.
 * Back finishes this screen and opens Home_Page.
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

public class Nav_Cancel_Policy extends Base_Activity
{

    Context context;
    WebView webView;
    String mimeType ="text/html";
    String encoding ="UTF-8";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_act);
        context=this;
        currency_fab.setVisibility(View.INVISIBLE);

        webView=(WebView) findViewById(R.id.webview);
        Load_Cart_Wh_Count();
        // Only the cancellation field is tested, so a cached cancellation text with an empty
        // return_policy is shown without refetching.
        if(Global.cancellation_policy.equals(""))
        {
            Get_Static_Contents();
        }
        else
        {
            // Plain concatenation puts the return-policy markup directly after the cancellation
            // markup in one document; an empty return_policy adds nothing.
            webView.loadDataWithBaseURL("", Global.cancellation_policy+Global.return_policy, mimeType, encoding, "");
        }
    }


    protected void Get_Static_Contents()
    {
        // The progress overlay is hidden again on success, on a JSON failure and on any network
        // error.
        progress_rl.setVisibility(View.VISIBLE);
        String about_url = Global.Api_Url + "static_content";
        final JsonObjectRequest aboutRequest = new JsonObjectRequest(Request.Method.GET, about_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg = "" + response.getString("msg");

                    JSONObject data = response.getJSONObject("data");
                    JSONObject static_content = data.getJSONObject("static_content");
                    JSONObject static_content_add = data.getJSONObject("static_content_add");

                    Global.about_us = "" + static_content.getString("about_us");
                    Global.terms_condition = "" + static_content.getString("terms_condition");
                    Global.secure_payment = "" + static_content.getString("secure_payment");

                    // A missing key throws at that getString, leaving earlier Global fields
                    // updated, later ones unchanged and the WebView unloaded.
                    Global.cancellation_policy = "" + static_content.getString("cancellation_policy");
                    Global.return_policy = "" + static_content.getString("return_policy");

                    Global.faq = "" + static_content_add.getString("faq");
                    Global.privacy_policy = "" + static_content_add.getString("privacy_policy");
                    Global.shipping = "" + static_content_add.getString("shipping");
                    Global.disclaimer = "" + static_content_add.getString("disclaimer");
                    Global.intellectual = "" + static_content_add.getString("intellectual");

                    progress_rl.setVisibility(View.GONE);

                    webView.loadDataWithBaseURL("", Global.cancellation_policy + Global.return_policy, mimeType, encoding, "");
                } catch (JSONException e) {
                    progress_rl.setVisibility(View.GONE);

                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);

                // Volley's NoConnectionError extends NetworkError, so it is excluded here and
                // handled by its own branch; any unlisted VolleyError type shows no message.
                if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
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
        AppController.getInstance().addToRequestQueue(aboutRequest);
        // Timeout 5000 ms, backoff 10: a retry after a timeout waits 5000 + 5000 × 10 = 55000 ms.
        aboutRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }

    @Override
    public void onBackPressed()
    {
        // Back always leads to a fresh Home_Page, not to the screen that opened this one.
        finish();
        startActivity(new Intent(context, Home_Page.class));
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Clears Global.Current_Page and repeats the inherited Load_Cart_Wh_Count call on every
        // return to the foreground.
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
}
