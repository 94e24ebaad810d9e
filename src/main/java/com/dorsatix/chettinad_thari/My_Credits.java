/*
 * Shows the signed-in user's store credit. On creation it builds a GET URL from the session user
 * ID and the access-token suffix and queues it on the shared AppController queue. When the JSON
 * arrives, it converts the credit by Global.currency_value and writes it to one TextView. The
 * progress layout is shown before the request and hidden by the response or error path. onResume
 * records the current page and runs the base activity's count loader again.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.os.Bundle;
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

public class My_Credits extends Base_Activity {

    UtilHelper utilHelper = new UtilHelper();
    TextView credit_txt;
    /**
     * Raw credit as returned by the server, before multiplying by Global.currency_value for
     * display.
     */
    double credit_value;
    SessionManager sessionManager;
    /**
     * Empty until onCreate reads it from the session; it goes into the query string as it is, with
     * no encoding.
     */
    String User_ID = "";
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_credits);
        context = My_Credits.this;

        credit_txt = (TextView)findViewById(R.id.mc_credit_count_txt);
        sessionManager = new SessionManager(context);
        User_ID = sessionManager.getUserID();
        currency_fab.setVisibility(View.INVISIBLE);
        progress_rl.setVisibility(View.VISIBLE);

        // Global.Access_Token is appended directly after the user ID, with no separator added
        // here.
        String url = Global.Api_Url+"my_credits"+"?user_id="+User_ID+Global.Access_Token;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    String credit_message = ""+jsonObject1.getString("message");
                    // A missing "data", "message" or "Credits" key throws here and skips the lines
                    // below, so the progress layout stays visible after a malformed reply.
                    credit_value = jsonObject1.getDouble("Credits");
                    progress_rl.setVisibility(View.GONE);
                    // Only a positive credit is converted and shown with the currency prefix; zero
                    // or a negative value shows a bare "0" with no prefix.
                    if (credit_value > 0) {
                        // Example: currency_value 2 and 12.5 credits give "25.00". %.2f rounds to
                        // two places using the default locale, so the decimal separator follows
                        // the device settings.
                        String fixedresult = String.format("%.2f", Global.currency_value * credit_value);
                        credit_txt.setText(Global.Cur_Type + " " +fixedresult);
                    }else {
                            credit_txt.setText(0 + "");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progress_rl.setVisibility(View.GONE); // hides the progress layout when an error occurred.
                // Each Volley error type picks one fixed message from Global; an error of any
                // other type only hides the progress layout.
                if(volleyError instanceof NetworkError) {
                    utilHelper.Message(context,Global.network_error);
                } else if(volleyError instanceof ServerError) {
                    utilHelper.Message(context,Global.server_error);
                } else if(volleyError instanceof AuthFailureError) {
                    utilHelper.Message(context,Global.authentication_fail_error);
                } else if(volleyError instanceof ParseError) {
                    utilHelper.Message(context,Global.parse_error);
                } else if(volleyError instanceof NoConnectionError) {
                    utilHelper.Message(context,Global.no_connection_error);
                } else if(volleyError instanceof TimeoutError) {
                    utilHelper.Message(context,Global.timeout_error);
                }
            }
        });

        // Adding JsonObject request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

        //set Retry Policy for the request
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,                   //time out
                1,
                10));

        // Runs here at creation and again in onResume.
        Load_Cart_Wh_Count();
    }

    @Override
    public void onBackPressed() {finish();}
    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume so the global names this screen while it is in front.
        Global.Current_Page = "credits_page";
        Load_Cart_Wh_Count();
    }
}
