/*
 * Displays the shipping policy in a WebView. It uses the HTML already in Global.shipping when that
 * is non-empty, and otherwise fetches static_content. The fetch stores all ten static texts in
 * Global fields shared with the other content screens, so any of them can later render without a
 * request. The progress overlay is visible only while the request runs. Back finishes and opens
 * Home_Page, and each resume resets Global.Current_Page and reloads the cart counts.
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

public class Nav_Shipping_Policy extends Base_Activity {
    TextView textView;
    /**
     * The MIME type and charset used by both load paths, the cached one and the freshly fetched
     * one.
     */
    String mimeType = "text/html";
    String encoding = "UTF-8";
    String to_class = "";
    WebView webView;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_act);
        context = this;
        webView = (WebView) findViewById(R.id.webview);
        Load_Cart_Wh_Count();
        currency_fab.setVisibility(View.INVISIBLE);
        // Any non-empty cached value is treated as loaded; only the empty string starts a network
        // fetch.
        if(Global.shipping.equals("")) {
            Get_Static_Contents();
        }else
            webView.loadDataWithBaseURL("", Global.shipping, mimeType, encoding, "");
    }

    /**
     * Loads every static page in one request, caches each one in Global, and renders only the
     * shipping text here.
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
                    // Reads five keys from each of two nested objects. A missing key throws and
                    // stops the assignments at that point, so the earlier fields keep the new
                    // values, later fields keep the old ones, and no HTML is loaded.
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
                    progress_rl.setVisibility(View.GONE);
                    // Renders from the Global field that was just set, the same source the cached
                    // path in onCreate reads.
                    webView.loadDataWithBaseURL("", Global.shipping, mimeType, encoding, "");
                }catch (JSONException e){
                    progress_rl.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                // Branches are checked top to bottom; the first type that matches selects the
                // message, and an unmatched error only hides the overlay.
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
        // 5000 ms first timeout with a multiplier of 10, so a retry gets 5000 + 5000×10 = 55000
        // ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,10));
    }

    @Override
    public void onBackPressed() {
        // Back always goes to Home_Page, not to the previous activity.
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
