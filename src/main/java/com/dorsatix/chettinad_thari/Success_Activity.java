/*
 * Confirms a finished payment to the user and asks the server to verify it. onCreate reads the
 * order id, payment id and payment state from the starting intent's extras and shows the order id.
 * It then calls Call_Thanku_Api, which sends a GET to thanking_you with the session's user id
 * while a progress dialog stays up. A success value of "1" reveals the success text layout; any
 * other outcome shows a message. The close icon finishes this screen, and the continue button
 * restarts Home_Page in a fresh task.
 */
package com.dorsatix.chettinad_thari;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class Success_Activity extends AppCompatActivity {

    //Context
    Context context;

    //Shared Preference Manager
    SessionManager sessionManager;

    //Progress Dialog
    ProgressDialog progressDialog;

    //Util Helper
    UtilHelper utilHelper = new UtilHelper();
    TextView order_id_txt;
    RelativeLayout success_txt_rl;
    Button cts_btn;
    ImageView close_img;

    /**
     * These start empty and are replaced in onCreate by the session user id and the intent extras.
     */
    String User_Id = "", order_id = "",payment_id="",payment_status="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_act);

        context=this;
        sessionManager = new SessionManager(context);

        // A null user id from the session becomes the text "null" in the request URL.
        User_Id=""+sessionManager.getUserID();

        order_id_txt=(TextView)findViewById(R.id.suc_act_order_id);
        success_txt_rl=(RelativeLayout)findViewById(R.id.suc_act_tfs_rl);
        cts_btn=(Button)findViewById(R.id.suc_act_cts_btn);
        close_img=(ImageView)findViewById(R.id.suc_act_close_img);

        // The starting intent must carry extras, and pay_order_id must be present, because the
        // value is trimmed just below.
        order_id=getIntent().getExtras().getString("pay_order_id");
        payment_id=getIntent().getExtras().getString("payment_id");
        payment_status=getIntent().getExtras().getString("pay_state");

        order_id_txt.setText(order_id.trim());
        // The paid order took the gift wrap; the next order starts without it.
        Global.Gift_Wrap_State = "0";

        Call_Thanku_Api(order_id,payment_id,payment_status);

        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cts_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homePage=new Intent(context,Home_Page.class);
                // NEW_TASK together with CLEAR_TASK clears the whole task, so Home_Page becomes
                // its only activity and Back from it cannot return here.
                homePage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homePage);
                finish();
            }
        });
    }

    protected void Call_Thanku_Api(String order_id,String payment_id,String payment_state) {

        // This overload creates an indeterminate dialog that cannot be cancelled, so it stays up
        // until a callback dismisses it.
        progressDialog = ProgressDialog.show(context, "", "Verifying Payment..", true);

        // order_id and payment_id are inserted as given, while the fixed order_status text is
        // already percent-encoded with %20.
        String tu_page_url = Global.Api_Url + "thanking_you?user_id="+User_Id+"&order_status=Order%20Placed..Kindly%20redirect%20to%20ccavaenue&order_id="+order_id+"&payment_id="+
                payment_id + Global.Access_Token;

        Log.e("tu_page_api",tu_page_url);

        JsonObjectRequest tu_request = new JsonObjectRequest(Request.Method.GET, tu_page_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("tu_page_response",response.toString());
                progressDialog.dismiss();
                try {
                    // Only the exact string "1" counts as verified. A missing success key throws
                    // and is handled in the catch below.
                    String success = response.getString("success");
                    if(success.equals("1")){
                        utilHelper.Message(context,"Payment Verified");
                        success_txt_rl.setVisibility(View.VISIBLE);
                    }else {
                        utilHelper.Message(context,"Payment not Verified");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    utilHelper.Message(context,"something went wrong,try again after some times");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // NoConnectionError extends NetworkError in Volley, so it is excluded here and
                // gets its own message below.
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

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Clearing Volley's cache before queuing keeps the verification from being answered with a
        // stored response.
        queue.getCache().remove(tu_page_url);
        queue.getCache().clear();
        AppController.getInstance().addToRequestQueue(tu_request);
        // The first timeout is 5000 ms, with the default retry count and a backoff multiplier of
        // 10, so a retry waits 55000 ms.
        tu_request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Current_Page is reset to empty each time this screen returns to the front.
        Global.Current_Page = "";
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity, returning to whatever activity sits below it in the
        // task.
        finish();
    }
}
