/*
 * Shows the launch animation, then routes the user after three seconds. The shared preferences are
 * stored in Global for other screens. While the "firstRun" flag is unset or true, a version check
 * runs on the UI thread: a matching version opens Login_Page, and a different one shows a blocking
 * dialog that points to the store. A successful check clears the flag, after which later launches
 * go straight to Login_Page. A network failure opens Login_Page without clearing the flag.
 */
package com.dorsatix.chettinad_thari;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash_Screen extends AppCompatActivity {

    ImageView logo_bird,logo_name,logo_bg;

    Context context;

    /**
     * One dialog, created in onCreate and reused by CheckForUpdate.
     */
    ProgressDialog pd;

    AlertDialog update_alertdg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        context = this;
        pd = new ProgressDialog(context);
        logo_bg = (ImageView)findViewById(R.id.ss_logo_bg_img);
        logo_bird = (ImageView) findViewById(R.id.ss_logo_bird_img);
        logo_name = (ImageView)findViewById(R.id.ss_logo_name_img);


        // Global.sharedPreferences is assigned here, before the firstRun reads below and before
        // any later screen can use it.
        Global.sharedPreferences = getSharedPreferences("com.dorsatix.chettinad_thari", MODE_PRIVATE);
        // Animate logo_bird and logo_name on the main thread, then check for an update or open the login page
        Animation left_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lefttoright);
        logo_bird.startAnimation(left_animation);

        Animation left_animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.righttoleft);
        logo_name.startAnimation(left_animation2);
        // Check if it is the first run of this app
        if(Global.sharedPreferences.getBoolean("firstRun", true)) {

            // Waits off the UI thread, then switches back with runOnUiThread, because
            // CheckForUpdate shows a dialog and touches views.
            Thread thread = new Thread()
            {
                @Override
                public void run() {
                    try {
                        sleep(3000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CheckForUpdate();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            thread.start();
        }
        else if(!Global.sharedPreferences.getBoolean("firstRun", false)){

            Thread thread = new Thread()
            {
                @Override
                public void run() {

                    // Not the first run: open the login page
                    try {
                        sleep(3000);
                        Intent intent = new Intent(getApplicationContext(), Login_Page.class);

                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        // Closes the splash so that Back from Login_Page does not return here.
                        finish();
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }


    private void CheckForUpdate() {
        pd.setMessage("Checking Update...");
        pd.setCancelable(false);
        pd.show();
        // The package name is sent as a query parameter to Global.Version_Check_Url.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Global.Version_Check_Url + "?package=com.dorsatix.chettinad_thari", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String new_version = response.getString("version");
                            // Cleared as soon as a version string is read, whatever its value, so
                            // later launches skip this check.
                            Global.sharedPreferences.edit().putBoolean("firstRun", false).apply();
                            // Plain string equality: only exactly "4.1" opens Login_Page, and any
                            // other value shows the update dialog.
                            if (new_version.equals("4.1")) {
                                pd.dismiss();
                                startActivity(new Intent(getApplicationContext(), Login_Page.class));
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                finish();

                            } else {
                                pd.dismiss();
                                ShowUpdateAlertDialog(new_version);

                            }
                        } catch (JSONException e) {
                            Log.d("jsonerror", "" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No answer from the store: open the login page; the next launch checks again
                pd.dismiss();
                startActivity(new Intent(getApplicationContext(), Login_Page.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        }

        );


        // Queued through AppController rather than a new queue.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


    }

    /**
     * Shows a non-dismissable dialog whose only button opens the store page, so the splash stays
     * on screen behind it.
     */
    private void ShowUpdateAlertDialog(String new_version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        View alertlayout = getLayoutInflater().inflate(R.layout.update_alert_dg, null);
        TextView update_text = (TextView) alertlayout.findViewById(R.id.update_alert_text);
        Button update_now_btn = (Button) alertlayout.findViewById(R.id.update_now_btn);
        // With version "4.2" the text reads "<update_content> 4.2 now."
        String dummy_string = getResources().getString(R.string.update_content) + " " + new_version + " now.";
        update_text.setText(dummy_string);

        update_now_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent market_app = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorsatix.chettinad_thari"));
                startActivity(market_app);
            }
        });
        builder.setView(alertlayout);
        update_alertdg = builder.create();
        // Overrides the builder's setCancelable(true): Back and outside taps do not close this
        // dialog.
        update_alertdg.setCancelable(false);
        // Set before show() so the DialogTheme animation style applies when the dialog appears.
        update_alertdg.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        update_alertdg.show();
    }


    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }
}
