/*
 * Shows the terms-and-conditions HTML in a WebView. It reuses text already held in Global when a
 * previous fetch filled it, and otherwise requests the static_content endpoint once. That single
 * response fills ten static-content fields in Global from two nested objects, so other screens
 * reading those fields can use the same data. Pressing back closes this screen and opens
 * Home_Page. Each resume clears Global.Current_Page and reloads the cart count.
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

public class Nav_TermsConditions extends Base_Activity {


    Context context;
    WebView webView;
    /**
     * Both load paths pass this MIME type and the encoding below to loadDataWithBaseURL.
     */
    String mimeType = "text/html";
    String encoding = "UTF-8";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_act);
        context = this;

        /*** Assign Id***/
        currency_fab.setVisibility(View.INVISIBLE);
        webView = (WebView) findViewById(R.id.webview);


        /***call Methods****/
        Load_Cart_Wh_Count();

        // An empty string means nothing has been fetched yet in this process, so the network call
        // runs only then.
        if (Global.terms_condition.equals("")) {
            Get_Static_Contents();
        } else {
            // The HTML comes from memory, with an empty base URL and an empty history URL.
            webView.loadDataWithBaseURL("", Global.terms_condition, mimeType, encoding, "");
        }

    }


    /******** Static Contents GET ************/
    protected void Get_Static_Contents() {
        progress_rl.setVisibility(View.VISIBLE);
        String Api_Url = Global.Api_Url + "static_content";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Api_Url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg = "" + response.getString("msg");
                    JSONObject data = response.getJSONObject("data");
                    // Both nested objects are required. If static_content_add is missing, the
                    // exception is thrown before any Global field is written, so no field changes.
                    JSONObject s_content = data.getJSONObject("static_content");
                    JSONObject s_add_content = data.getJSONObject("static_content_add");
                    Global.about_us = "" + s_content.getString("about_us");
                    Global.terms_condition = "" + s_content.getString("terms_condition");
                    Global.secure_payment = "" + s_content.getString("secure_payment");
                    Global.cancellation_policy = "" + s_content.getString("cancellation_policy");
                    Global.return_policy = "" + s_content.getString("return_policy");
                    // A missing key from here on still throws, but the five fields from
                    // static_content have already been stored by then.
                    Global.faq = "" + s_add_content.getString("faq");
                    Global.privacy_policy = "" + s_add_content.getString("privacy_policy");
                    Global.shipping = "" + s_add_content.getString("shipping");
                    Global.disclaimer = "" + s_add_content.getString("disclaimer");
                    Global.intellectual = "" + s_add_content.getString("intellectual");


                    // The page is loaded only after all ten fields parse. On a JSON failure the
                    // catch hides the spinner, shows no message and leaves the WebView blank.
                    progress_rl.setVisibility(View.GONE);

                    //------------- Display WebView ------------//

                    webView.loadDataWithBaseURL("", Global.terms_condition, mimeType, encoding, "");


                } catch (JSONException e) {
                    progress_rl.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                // In Volley, NoConnectionError is a subclass of NetworkError. It is excluded here
                // so the later branch can give it its own message. Error types not listed here
                // hide the spinner without showing any message.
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
        // The initial timeout is 5000 ms with Volley's default retry count. The 10.0 backoff grows
        // the timeout by ten times its current value on each retry, so the first retry waits 55000
        // ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10.0F));
        // Access the RequestQueue through singleton class.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    @Override
    public void onBackPressed() {
        finish();
        // The screen finishes first and then starts Home_Page as a new activity, instead of
        // returning to whatever lies beneath it in the back stack.
        startActivity(new Intent(context, Home_Page.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page = "";
        // onCreate calls this too, so the count loads twice when the screen first appears.
        Load_Cart_Wh_Count();
    }

}
