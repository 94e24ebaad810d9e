/*
 * Shows a help/about screen. It first displays the stored user ID, then fetches help text from the
 * android_help endpoint with Volley and renders its about_app field as HTML in the version view.
 * The inherited progress overlay covers the request and is hidden on success, on a JSON failure
 * and on any network error. Back finishes this screen and opens Home_Page, and each resume clears
 * Global.Current_Page and reloads the cart counts.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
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

public class Nav_Help_About extends Base_Activity{
    Context context;
    UtilHelper utilHelper = new UtilHelper();
    TextView app_name_txt, app_version_txt, app_copy_right_txt, app_description_txt, user_id;
    String app_name="",app_version="",app_copy_right="",app_description="";
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_about);
        context = this;
        sessionManager = new SessionManager(context);
        currency_fab.setVisibility(View.INVISIBLE);
        app_name_txt = (TextView) findViewById(R.id.hb_app_name);
        app_version_txt = (TextView) findViewById(R.id.hb_app_version);
        app_copy_right_txt = (TextView) findViewById(R.id.hb_app_copy_right);
        app_description_txt = (TextView) findViewById(R.id.hb_app_description);
        user_id = (TextView)findViewById(R.id.hb_user_id);
        // The user ID is read from the session store before the request is sent, so it shows even
        // when the fetch fails.
        user_id.setText(sessionManager.getUserID());

        progress_rl.setVisibility(View.VISIBLE);
        // The access token is appended after "?" and forms the whole query string.
        String url=Global.Api_Url+"android_help?"+Global.Access_Token;
        // the access token is kept out of the log
        Log.e("help_about",Global.Api_Url+"android_help");
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Expects response.data.message and response.data.data.about_app; a missing
                    // key throws JSONException and jumps to the catch, which only hides the
                    // overlay.
                    JSONObject data=response.getJSONObject("data");
                    String msg=""+data.getString("message");
                    JSONObject dt=data.getJSONObject("data");
                    app_version= dt.getString("about_app");
                    progress_rl.setVisibility(View.GONE);
                    app_version_txt.setText(app_version);
                    // The HTML-parsed text replaces the plain text set just above, so markup in
                    // about_app is rendered rather than shown raw.
                    app_version_txt.setText(Html.fromHtml(app_version));
                }catch (JSONException e){
                    e.printStackTrace();
                    progress_rl.setVisibility(View.GONE);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                // Volley's NoConnectionError is a subclass of NetworkError, so it is excluded here
                // to reach its own message below; an error matching no branch shows no message.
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
        // The first timeout is 5000 ms, with the library's default retry count and a backoff
        // multiplier of 10, so a retry allows 5000 + 5000×10 = 55000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,10));
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page="";
        Load_Cart_Wh_Count();
    }

    @Override
    public void onBackPressed() {
        // Back always lands on Home_Page, not on whatever activity sat beneath this one.
        finish();
        startActivity(new Intent(context,Home_Page.class));
    }
}
