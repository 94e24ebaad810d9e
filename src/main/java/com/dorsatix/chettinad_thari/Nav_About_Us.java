/*
 * Shows the about-us HTML in a WebView, fetching it only while the process-wide Global.about_us is
 * still empty. One GET to the static_content endpoint fills every static-page field in Global at
 * once, so any screen that later checks its own Global field finds it already set. The page is
 * rendered either straight from that cache in onCreate or from the response listener once the
 * cache is filled.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Nav_About_Us extends Base_Activity
{
    WebView webView;
    Context context;
    String mimeType = "text/html";
    String encoding = "UTF-8";
    String to_class = "";
    TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_act);
        context = this;

        webView = (WebView) findViewById(R.id.webview);

        Load_Cart_Wh_Count();
        currency_fab.setVisibility(View.INVISIBLE);

        // An empty string means nothing has been fetched yet in this process; any non-empty value
        // is reused without a network call.
        if(Global.about_us.equals(""))
        {
            Get_Static_Contents();
        }
        else
        {
            // The HTML string is rendered directly as data, with empty strings for the base and
            // history URLs.
            webView.loadDataWithBaseURL("", Global.about_us, mimeType, encoding, "");
        }
    }



    protected void Get_Static_Contents()
    {
        // The progress overlay shown here is hidden again on success, on a JSON failure and on any
        // network error.
        progress_rl.setVisibility(View.VISIBLE);
        String about_url = Global.Api_Url + "static_content";
        final JsonObjectRequest aboutRequest = new JsonObjectRequest(Request.Method.GET, about_url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    String msg = "" + response.getString("msg");

                    JSONObject data = response.getJSONObject("data");
                    JSONObject static_content = data.getJSONObject("static_content");
                    JSONObject static_content_add = data.getJSONObject("static_content_add");

                    // Each getString throws JSONException when its key is missing, so fields are
                    // assigned in order up to the first missing key: earlier ones keep their new
                    // values, later ones keep their old ones, and the WebView is not loaded.
                    Global.about_us = "" + static_content.getString("about_us");
                    Global.terms_condition = "" + static_content.getString("terms_condition");
                    Global.secure_payment = "" + static_content.getString("secure_payment");

                    Global.cancellation_policy = "" + static_content.getString("cancellation_policy");
                    Global.return_policy = "" + static_content.getString("return_policy");

                    Global.faq = "" + static_content_add.getString("faq");
                    Global.privacy_policy = "" + static_content_add.getString("privacy_policy");
                    Global.shipping = "" + static_content_add.getString("shipping");
                    Global.disclaimer = "" + static_content_add.getString("disclaimer");
                    Global.intellectual = "" + static_content_add.getString("intellectual");

                    progress_rl.setVisibility(View.GONE);

                    webView.loadDataWithBaseURL("", Global.about_us, mimeType, encoding, "");
                } catch (JSONException e)
                {
                    progress_rl.setVisibility(View.GONE);

                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progress_rl.setVisibility(View.GONE);

                // Volley's NoConnectionError extends NetworkError, so it is excluded here and
                // reported by its own branch below. A VolleyError of any unlisted type shows no
                // message.
                if (error instanceof NetworkError && !(error instanceof NoConnectionError))
                {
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
        // Initial timeout 5000 ms with backoff multiplier 10: after a timed-out attempt the
        // timeout grows by itself times 10, so 5000 ms becomes 55000 ms for the retry.
        aboutRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }

    @Override
    public void onBackPressed()
    {
        // Back always leads to a fresh Home_Page rather than to whichever screen opened this one.
        finish();
        startActivity(new Intent(context, Home_Page.class));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears Global.Current_Page and repeats the inherited Load_Cart_Wh_Count call each time
        // the screen returns to the foreground.
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
}
