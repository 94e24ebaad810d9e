/*
 * Displays the secure-payment text in a WebView. It uses the HTML cached in Global.secure_payment
 * when present, and otherwise calls the static_content endpoint. That call fills all ten shared
 * content fields in Global, which also primes the cache for the other static screens. The progress
 * overlay shows only during the fetch. Back finishes the screen and opens Home_Page, and onResume
 * clears Global.Current_Page and refreshes the cart counts.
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

public class Nav_Secure_Payment extends Base_Activity{
    WebView webView;
    /**
     * The HTML type and UTF-8 charset used each time cached content is loaded into the WebView.
     */
    String mimeType = "text/html";
    String encoding = "UTF-8";
    String to_class = "";
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_act);
        context = this;
        currency_fab.setVisibility(View.INVISIBLE);
        webView = (WebView) findViewById(R.id.webview);
        Load_Cart_Wh_Count();
        // An empty string means not loaded yet; a non-empty value skips the network entirely and
        // renders at once.
        if(Global.secure_payment.equals("")) {
            Get_Static_Contents();
        }else
            webView.loadDataWithBaseURL("", Global.secure_payment, mimeType, encoding, "");
    }

    /**
     * Requests every static page together, writes each one into Global, and then shows only the
     * secure-payment field on this screen.
     */
    protected void Get_Static_Contents(){
        progress_rl.setVisibility(View.VISIBLE);
        String url=Global.Api_Url+"static_content";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg=""+response.getString("msg");
                    JSONObject data=response.getJSONObject("data");
                    // The response must hold data.static_content and data.static_content_add. A
                    // missing object or key throws JSONException, the fields set before the
                    // failure keep their new values, and the page stays blank.
                    JSONObject static_cont=data.getJSONObject("static_content");
                    JSONObject static_cont_add=data.getJSONObject("static_content_add");
                    Global.about_us=""+static_cont.getString("about_us");
                    Global.terms_condition=""+static_cont.getString("terms_condition");
                    Global.secure_payment=""+static_cont.getString("secure_payment");
                    Global.cancellation_policy=""+static_cont.getString("cancellation_policy");
                    Global.return_policy=""+static_cont.getString("return_policy");
                    Global.faq=""+static_cont_add.getString("faq");
                    Global.privacy_policy=""+static_cont_add.getString("privacy_policy");
                    Global.shipping=""+static_cont_add.getString("shipping");
                    Global.disclaimer=""+static_cont_add.getString("disclaimer");
                    Global.intellectual=""+static_cont_add.getString("intellectual");
                    // The overlay is hidden before the content loads, so the HTML appears without
                    // the overlay covering it.
                    progress_rl.setVisibility(View.GONE);
                    webView.loadDataWithBaseURL("", Global.secure_payment, mimeType, encoding, "");
                }catch (JSONException e){
                    progress_rl.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                // The first matching type decides the message; an error outside all these types
                // only hides the overlay.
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
        // 5000 ms first timeout, library default retry count, and a backoff multiplier of 10, so a
        // retry allows 55000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,10));
    }

    @Override
    public void onBackPressed() {
        // Back opens Home_Page after finishing, so it never reveals an earlier screen.
        finish();
        startActivity(new Intent(context,Home_Page.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page="";
        Load_Cart_Wh_Count                ();
    }
}
