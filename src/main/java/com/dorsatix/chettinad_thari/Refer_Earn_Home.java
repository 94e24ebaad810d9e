/*
 * Landing screen for refer-and-earn. One button opens Refer_Earn to pick a contact, and a text
 * link opens RF_TermsConditions; both screens slide in from the right. On resume it marks
 * Global.Current_Page and calls Load_Cart_Wh_Count.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.support.Global;

public class Refer_Earn_Home extends Base_Activity {

    Button invite_frnds;
    Context context;
    TextView terms_condition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_earn_home);
        context = this;

        currency_fab.setVisibility(View.INVISIBLE);
        invite_frnds = (Button)findViewById(R.id.reh_invite_frnds_btn);
        terms_condition = (TextView) findViewById(R.id.reh_terms_condition);

        invite_frnds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Refer_Earn.class));
                // overridePendingTransition must run right after startActivity for this slide to
                // apply to the new screen.
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        terms_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RF_TermsConditions.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen without calling super.
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refer_Earn resets this marker to an empty string when it resumes.
        Global.Current_Page = "refer_earn_page";
        Load_Cart_Wh_Count();
    }
}
