/*
 * Shows the user's wishlist as two swipeable tabs, available and unavailable, each backed by its
 * own fragment. onCreate binds the views, asks Base_Activity for the cart and wishlist counts,
 * fills the ViewPager and links the TabLayout to it. Each tab then gets a custom header whose
 * count TextView is stored in Global, so the fragments can write their item counts into it. A
 * pending timer alert flagged in Global is shown once here, and going back resets shared Global
 * filter and address state before returning to Home_Page.
 */
package com.dorsatix.chettinad_thari;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class Wish_List extends Base_Activity {

    TabLayout wl_tabs;
    ViewPager wl_viewpager;
    Context context;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wish_list);
        try {
            context = Wish_List.this;
            // The inherited wishlist icon is made unclickable and the currency button hidden for
            // as long as this screen is showing.
            user_wishlist_iv.setClickable(false);
            currency_fab.setVisibility(View.INVISIBLE);
            sessionManager = new SessionManager(context);
            wl_tabs = (TabLayout) findViewById(R.id.lst_tab_layout);
            wl_viewpager = (ViewPager) findViewById(R.id.lst_view_pager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This call sits outside both try blocks, so the counts are requested even if a view
        // lookup above threw.
        Load_Cart_Wh_Count();

        try {
            // The adapter must be set before setupWithViewPager, because the tabs are built from
            // the adapter's pages. getTabAt(0) and getTabAt(1) below exist only because exactly
            // two fragments are added.
            WL_viewpager();
            // SetupWithViewPager
            wl_tabs.setupWithViewPager(wl_viewpager);
            // tab 1
            View view_one = View.inflate(context, R.layout.tab_custom_view, null);
            TextView av_wh_head = (TextView) view_one.findViewById(R.id.wh_title);
            // Kept in Global so a fragment can later set this tab's count text, for example "(3)".
            // It starts empty.
            Global. avai_wh_count_txt = (TextView) view_one.findViewById(R.id.wh_count);
            av_wh_head.setText("Available Wishlist");
            Global.avai_wh_count_txt.setText("");
            Global.avai_wh_count_txt.setTypeface(roboto_light);
            // tab 2
            View view_two = View.inflate(context, R.layout.tab_custom_view, null);
            TextView un_av_wh_head = (TextView) view_two.findViewById(R.id.wh_title);
            Global. un_avai_wh_count_txt = (TextView) view_two.findViewById(R.id.wh_count);
            un_av_wh_head.setText("Unavailable Wishlist");
            Global. un_avai_wh_count_txt.setText("");
            Global.un_avai_wh_count_txt.setTypeface(roboto_light);

            wl_tabs.getTabAt(0).setCustomView(view_one);
            wl_tabs.getTabAt(1).setCustomView(view_two);
            // setup TabMode and TabGravity
            wl_tabs.setTabGravity(TabLayout.GRAVITY_FILL);
            wl_tabs.setTabMode(TabLayout.MODE_FIXED);
            // The flag is cleared before the dialog opens, so the alert appears once each time the
            // flag is set rather than on every recreation of this screen.
            if (Global.alret_status) {
                Global.alret_status = false;
                Show_Alert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void Show_Alert() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Timer Finished!");
            alert.setMessage("All the Items are moved to Wishlsit");
            // The dialog is not cancelable, so only the Ok button dismisses it.
            alert.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
                }
            });
            AlertDialog d = alert.create();
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void WL_viewpager() {
        try {
            LS_ViewPagerAdapter adapter = new Wish_List.LS_ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Wishlist_Available());
            adapter.addFragment(new Wishlist_UnAvailable());
            wl_viewpager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // LIST_FRAGMENT_PAGERVIEW_ADAPTER
    private class LS_ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages follow the order of the addFragment calls, which is also the tab order: available
         * first, unavailable second.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public LS_ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are given here. The tab headers come from the custom views set in
            // onCreate.
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Shared filter, sort and address state is cleared so Home_Page starts without it.
        // CLEAR_TOP drops any activities that sit above an existing Home_Page.
        Global.New_Arrivals = "";
        Global.sort_by_status = "";
        Global.Filtered_Url = "";
        Intent c = new Intent(Wish_List.this, Home_Page.class);
        Global.Reseller_Address = false;Global.Address_Id = "";Global.Cust_Address_Id = "";
        finish();
        c.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(c); }

    public void onResume() {
        super.onResume();
        Global.Current_Page="";
        // This runs on every resume, including the first one right after onCreate, so counts are
        // requested twice on a first start.
        Load_Cart_Wh_Count();
    }

    public void onRestart() {
        super.onRestart();
        // restart the activity so its content is rebuilt
        this.finish();
        Intent i=getIntent();
        startActivity(i);
    }
}
