/*
 * Collects a sender name, a recipient name and a message for gift wrapping, prefilled from shared
 * Global fields and saved back to them. Submitting with all three fields non-blank shows the
 * progress view and runs two chained GET requests. giftwrap_amount reads the wrap price into
 * gift_wrap_amount, and only its success calls Post_Gift_Wrap_Values, which sends the three texts
 * together with that price. A confirmed post sets Global.Gift_Wrap_State and
 * Global.Gift_wrap_amount and closes the screen. Typing mirrors the names into preview labels, and
 * the screen closes itself on resume when CountdownTimerService is not running.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.servive_class.CountdownTimerService;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift_Wrap extends Base_Activity {
    EditText et_msg_giftwrap,et_from_giftwrap,et_to_giftwrap;
    Button btn_submit_giftwarp,btn_cncl_giftwrap;
    TextView tv_from_name_gw,tv_to_name_gw;
    /**
     * Written by the amount response and read when the post URL is built. Post_Gift_Wrap_Values
     * must therefore run only after giftwrap_amount succeeds; until then this holds 0.0.
     */
    double gift_wrap_amount;
    SessionManager sessionManager;
    String User_Id="";

    Context context;
    UtilHelper utilHelper=new UtilHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_wrap);

        context=this;
        sessionManager=new SessionManager(context);
        // Appending "" turns the session's user id into a String for building URLs.
        User_Id = sessionManager.getUserID()+"";
        currency_fab.setVisibility(View.INVISIBLE);

        btn_submit_giftwarp=(Button)findViewById(R.id.btn_submit_giftwarp);
        btn_cncl_giftwrap=(Button)findViewById(R.id.btn_cncl_giftwrap);
        et_msg_giftwrap=(EditText)findViewById(R.id.et_msg_giftwrap);
        et_from_giftwrap=(EditText)findViewById(R.id.et_from_giftwrap);
        et_to_giftwrap=(EditText)findViewById(R.id.et_to_giftwrap);
        tv_from_name_gw=(TextView)findViewById(R.id.tv_from_name_gw);
        tv_to_name_gw=(TextView)findViewById(R.id.tv_to_name_gw);


        // The fields are filled before the text watchers below are attached, so these values do
        // not update the preview labels. The labels change only on later edits.
        et_from_giftwrap.setText(Global.GW_from_name);
        et_to_giftwrap.setText(Global.GW_to_name);
        et_msg_giftwrap.setText(Global.GW_gift_message);

        btn_submit_giftwarp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Technique technique= Technique.FLIP_IN_X;
                // The animation plays on every tap, whether or not the fields pass the checks
                // below.
                technique.playOn(btn_submit_giftwarp);

                    // Trimmed lengths are checked, so a field holding only spaces counts as empty.
                    // If any of the three is blank, the tap does nothing: no message and no
                    // request.
                    if (et_from_giftwrap.getText().toString().trim().length() > 0) {
                        if (et_to_giftwrap.getText().toString().trim().length() > 0) {
                            if (et_msg_giftwrap.getText().toString().trim().length() > 0) {
                                // This progress view is hidden again on request errors, JSON
                                // errors, a refused request or a successful post.
                                progress_rl.setVisibility(View.VISIBLE);
                                // Starts the chain. The post follows only from this request's
                                // success callback.
                                giftwrap_amount();
                            }
                        }
                    }

            }
        });

        btn_cncl_giftwrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_from_giftwrap.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the sender name into the preview with a full stop after it, so typing
                // abc shows "abc.".
                tv_from_name_gw.setText(et_from_giftwrap.getText().toString()+".");

            }
        });

        et_to_giftwrap.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the recipient name with a comma after it, so typing abc shows "abc,".
                tv_to_name_gw.setText(et_to_giftwrap.getText().toString()+",");

            }
        });

        Load_Cart_Wh_Count();
    }

    public void giftwrap_amount(){
        // Global.Access_Token is appended directly after the user id value.
        String url_str = Global.Api_Url + "gift_wrap?user_id="+User_Id+Global.Access_Token;



        JsonObjectRequest jsArrayRequest = new JsonObjectRequest(Request.Method.GET, url_str, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // This endpoint signals acceptance through the "success" key holding the
                    // string "1". The price is read from the nested "amount" object.
                    if (response.getString("success").equals("1")) {

                       JSONObject object=response.getJSONObject("amount");
                        // getDouble keeps any fraction, so a value of 12.5 is stored as 12.5.
                        gift_wrap_amount =object.getDouble("gift_wrapper");

                        // Reached only on success. The progress view stays visible until the
                        // post's own callbacks hide it.
                        Post_Gift_Wrap_Values();

                    } else {
                        // Refused: nothing is posted; the screen is freed and the server's reason
                        // shown.
                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context, "" + response.getString("msg"));
                    }

                } catch (JSONException e) {
                    // A malformed response ends here, for example one missing the "amount" or
                    // "gift_wrapper" key. The progress view is hidden and no message is shown.
                    progress_rl.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden first so every failure frees the screen, including error types that match
                // no branch below and show no message.
                progress_rl.setVisibility(View.GONE);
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


        AppController.getInstance().addToRequestQueue(jsArrayRequest);
        // The first attempt times out after 5000 ms, with Volley's default of one retry. The 10.0
        // multiplier grows the retry's timeout to 55000 ms.
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));
    }

    protected void Post_Gift_Wrap_Values() {
        // The trimmed values are saved to Global before the request is sent. They therefore
        // prefill the form next time even if the post is refused or fails.
        Global.GW_from_name=""+et_from_giftwrap.getText().toString().trim();
        Global.GW_to_name=""+et_to_giftwrap.getText().toString().trim();
        Global.GW_gift_message=""+et_msg_giftwrap.getText().toString().trim();

        // Uri.encode percent-encodes the free text so spaces and symbols survive in the query; for
        // example, "a b&c" becomes "a%20b%26c".
        String fr_temp=Uri.encode(Global.GW_from_name);
        String to_temp=Uri.encode(Global.GW_to_name);
        String msg_temp=Uri.encode(Global.GW_gift_message);

        // The amount is concatenated as a double, so 12.5 is sent as "12.5" and 10 as "10.0".
        String url_str = Global.Api_Url + "addgiftwrap?user_id=" + User_Id
                + "&from_name=" + fr_temp + "&to_name=" +to_temp
                + "&message_gift=" +msg_temp + "&amount="+gift_wrap_amount
                +Global.Access_Token;

        JsonObjectRequest jsArrayRequest = new JsonObjectRequest(Request.Method.GET, url_str, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // This endpoint reports its result through the "status" key, not "success".
                    if (response.getString("status").equals("1")) {
                        // The Global fields are set before finish(), so screens shown afterwards
                        // can read the wrap choice and its price.
                        Global.Gift_Wrap_State ="1";

                        Global.Gift_wrap_amount =gift_wrap_amount;

                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context,"Your gift details added");
                        finish();
                    } else {
                        // Refused: the screen is freed and the server's reason shown.
                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context, "" + response.getString("msg"));
                    }

                } catch (JSONException e) {

                    progress_rl.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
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


        AppController.getInstance().addToRequestQueue(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));


    }

    @Override
    public void onBackPressed() {
        // Leaves without sending anything. Typed text reaches Global only through
        // Post_Gift_Wrap_Values.
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page = "";
        Load_Cart_Wh_Count();

        // When CountdownTimerService is not running, the screen closes on any resume, including
        // the first one after onCreate.
        if (!isServiceRunning(CountdownTimerService.class)) {

            finish();


        }
    }
}
