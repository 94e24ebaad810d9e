package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.support.Global;

/**
 * Landing screen after login and payment: loads the category tree, notification count and
 * refer-and-earn status, lists the top categories and offers new arrivals, reviews and the
 * Facebook page.
 */
public class Home_Page extends Base_Activity {

    Context context;
    TextView hp_new_arrivals, hp_reviews, hp_facebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        context = Home_Page.this;

        hp_new_arrivals = (TextView) findViewById(R.id.hp_new_arrivals_txt);
        hp_reviews = (TextView) findViewById(R.id.hp_reviews_txt);
        hp_facebook = (TextView) findViewById(R.id.hp_facebook_txt);

        hp_new_arrivals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reset_Globals();
                // Filter_Sort_Grid lists new arrivals whenever New_Arrivals is not empty.
                Global.New_Arrivals = "1";
                startActivity(new Intent(context, Filter_Sort_Grid.class));
            }
        });

        hp_reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reset_Globals();
                startActivity(new Intent(context, FB_review_demo.class));
            }
        });

        hp_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reset_Globals();
                startActivity(new Intent(context, FB_Web_Act.class));
            }
        });

        // With a filled cache setContentView has already drawn the tree; loading again would
        // append a second copy to the drawer.
        if (Global.ParentList_Pojo.size() == 0) {
            Load_Exp_Categories();
        }
        Check_R_E_Status();
    }

    /**
     * Base_Activity calls this once the categories are in Global.ParentList_Pojo; the home list
     * is drawn alongside the drawer tree.
     */
    @Override
    protected void Show_ExpList_View() {
        super.Show_ExpList_View();
        LinearLayout hp_cat_ll = (LinearLayout) findViewById(R.id.hp_cat_ll);
        hp_cat_ll.removeAllViews();
        for (int i = 0; i < Global.ParentList_Pojo.size(); i++) {
            final String cat_id = "" + Global.ParentList_Pojo.get(i).getId();
            final String cat_name = "" + Global.ParentList_Pojo.get(i).getName();
            TextView row = new TextView(this);
            row.setPadding(0, 24, 0, 24);
            row.setTextSize(16);
            row.setTypeface(roboto_regular);
            row.setText(cat_name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Reset_Globals();
                    // Sub_Category puts the name into its request URL unencoded, so spaces are
                    // removed as the drawer does for its names.
                    Global.hp_cat_id = cat_id.replaceAll(" ", "");
                    Global.hp_cat_name = cat_name.replaceAll(" ", "");
                    startActivity(new Intent(context, Sub_Category.class));
                }
            });
            hp_cat_ll.addView(row);
        }
    }

    private void Reset_Globals() {
        Global.New_Arrivals = "";
        Global.sort_by_status = "";
        Global.Filtered_Url = "";
        Global.Reseller_Address = false;
        Global.Address_Id = "";
        Global.Cust_Address_Id = "";
    }

    @Override
    public void onBackPressed() {
        // Home is the task root: Back leaves the app, as on Login_Page.
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.exit(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page = "home_page";
        Load_Noti_Count();
    }
}
