/*
 * Shows the user's orders in two swipeable pages, Orders_Active first and Orders_All second, held
 * by a fragment pager adapter and mirrored as tabs. onCreate adds both fragments to the adapter
 * and binds it to the pager. The tab layout then builds one tab per page from the pager, and
 * onCreate swaps in titled custom views. Back finishes the screen and brings Home_Page forward.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * My orders screen with two tabs, active and all, each backed by a fragment, held the way
 * Wish_List holds its two.
 */
public class Orders_My extends Base_Activity {

    TabLayout mo_tabs;
    ViewPager mo_viewpager;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_my);
        // Any exception during setup is only printed, leaving the screen with just the steps that
        // ran before it.
        try {
            context = Orders_My.this;
            currency_fab.setVisibility(View.INVISIBLE);
            mo_tabs = (TabLayout) findViewById(R.id.mo_tab_layout);
            mo_viewpager = (ViewPager) findViewById(R.id.mo_view_pager);

            // The adapter must be set before setupWithViewPager, which creates one tab per page.
            MO_ViewPagerAdapter adapter = new MO_ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Orders_Active());
            adapter.addFragment(new Orders_All());
            mo_viewpager.setAdapter(adapter);
            mo_tabs.setupWithViewPager(mo_viewpager);

            // Tab indexes follow the order of addFragment, so index 0 is the active page and 1 the
            // full list; getTabAt returns these tabs only after setupWithViewPager has made them.
            mo_tabs.getTabAt(0).setCustomView(Tab_View("Active Orders"));
            mo_tabs.getTabAt(1).setCustomView(Tab_View("All Orders"));
            mo_tabs.setTabGravity(TabLayout.GRAVITY_FILL);
            mo_tabs.setTabMode(TabLayout.MODE_FIXED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a tab view, sets the title in the light font and blanks the count field, which this
     * screen leaves empty.
     */
    protected View Tab_View(String title) {
        View view = View.inflate(context, R.layout.tab_custom_view, null);
        TextView head = (TextView) view.findViewById(R.id.wh_title);
        head.setText(title);
        head.setTypeface(roboto_light);
        ((TextView) view.findViewById(R.id.wh_count)).setText("");
        return view;
    }

    /**
     * Holds the fragments in insertion order; getItem returns the same instances each time, and
     * getCount grows by one with every addFragment call.
     */
    private class MO_ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public MO_ViewPagerAdapter(FragmentManager manager) {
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
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // With FLAG_ACTIVITY_CLEAR_TOP, if Home_Page is already in the task, the activities above
        // it are closed rather than a second copy being stacked on top.
        Intent c = new Intent(Orders_My.this, Home_Page.class);
        c.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(c);
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page = "orders_page";
    }
}
