/*
 * Shows the disclaimer HTML in a WebView, using the text cached in the shared Global fields when
 * it is there. Only when Global.disclaimer is empty does Get_Static_Contents fetch the
 * static_content endpoint. That response fills all ten static-text fields in Global at once, so
 * other screens that read those fields find them already set. Back goes to Home_Page.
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

public class Nav_Disclaimer extends Base_Activity {
    /**
     * mimeType and encoding are passed to every loadDataWithBaseURL call in this class, so the
     * WebView always treats the cached text as UTF-8 HTML.
     */
    Context context; WebView webView; String mimeType = "text/html", encoding = "UTF-8",to_class = "";
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_act);

        context = Nav_Disclaimer.this;
        webView = (WebView) findViewById(R.id.webview);
        Load_Cart_Wh_Count();
        currency_fab.setVisibility(View.INVISIBLE);

        // The cache is checked in onCreate, so once any static_content fetch has succeeded, this
        // screen shows its text at once with no network call.
        if (Global.disclaimer.equals("")) {
            Get_Static_Contents();
        } else {
            // With an empty base URL and history URL the HTML is loaded from a string, so relative
            // links or images inside it have no base to resolve against.
            webView.loadDataWithBaseURL("", Global.disclaimer, mimeType, encoding, "");
        }
    }

    /**
     * Shows the overlay and requests static_content with no access token appended. On success it
     * caches the texts and loads the disclaimer into the WebView.
     */
    protected void Get_Static_Contents() {
        progress_rl.setVisibility(View.VISIBLE);

        String url = Global.Api_Url + "static_content";
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Every key read below must be present. A missing one throws JSONException,
                    // skips the remaining assignments and leaves the WebView empty, while the
                    // fields already assigned keep their new values.
                    String msg = "" + response.getString("msg");
                    JSONObject data = response.getJSONObject("data");
                    JSONObject static_content = data.getJSONObject("static_content");
                    JSONObject static_content_add = data.getJSONObject("static_content_add");

                    // All ten texts are cached here, five from static_content and five from
                    // static_content_add, even though this screen shows only the disclaimer.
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
                    webView.loadDataWithBaseURL("", Global.disclaimer, mimeType, encoding, "");
                } catch (JSONException e) {
                    // A parse failure leaves the WebView blank and shows no message to the user.
                    progress_rl.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                // NoConnectionError extends NetworkError in Volley, hence the exclusion here.
                // Error types not listed below hide the overlay but show no message.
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

        // Sets a 5000 ms initial timeout, Volley's default retry count and a backoff multiplier of
        // 10. Volley grows the timeout by timeout × multiplier, so a first retry waits 5000 + 5000
        // × 10 = 55000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
        AppController.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and starts a fresh Home_Page instead of returning to the
        // screen that opened this one.
        finish();
        startActivity(new Intent(context, Home_Page.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared Global.Current_Page marker and calls Load_Cart_Wh_Count again on each
        // return to this screen.
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
}
