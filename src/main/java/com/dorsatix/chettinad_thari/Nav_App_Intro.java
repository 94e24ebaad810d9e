/*
 * Runs a swipeable introduction of eight bundled raw images in a ViewPager, with a circle
 * indicator and Previous, Next, Skip and Got-it buttons whose visibility follows the selected
 * page. The page-change listener stores the neighbouring indices that Next and Previous then jump
 * to. Skip and Got-it end the intro the same way: a logged-in user just closes it, anyone else is
 * sent to Login_Page on a fresh task. On start the activity also tints the status bar and, when
 * offline, offers to open the system settings.
 */
package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorsatix.chettinad_thari.support.CirclePageIndicator;
import com.dorsatix.chettinad_thari.support.Connectiondetector;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;

public class Nav_App_Intro extends AppCompatActivity
{

    SessionManager sessionManager;
    Context context;
    ViewPager intro_viewpager;
    CirclePageIndicator titleIndicator;
    UtilHelper utilHelper=new UtilHelper();
    Button previous,next,skip,GOT_IT;
    ArrayList<Integer> arrayList=new ArrayList<>();
    /**
     * Target index for Next. It starts at 1 because the listener is added after the adapter and so
     * is not called for the first page shown; Next therefore works before any swipe.
     */
    int current_page=1;
    /**
     * Target index for Previous; stays 0 until a page is selected.
     */
    int previous_page;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_intro);
        context=this;
        sessionManager=new SessionManager(this);
        setTaskBarColored(Nav_App_Intro.this);

        intro_viewpager=(ViewPager)findViewById(R.id.AI_view_pager) ;

        titleIndicator=(CirclePageIndicator)findViewById(R.id.AI_page_indicator);
        previous=(Button) findViewById(R.id.AI_btn_previous);
        next=(Button) findViewById(R.id.AI_btn_next);
        skip=(Button) findViewById(R.id.AI_btn_skip);
        GOT_IT=(Button) findViewById(R.id.AI_btn_got_it);

        Load_View_Pager();

        Check_Internet_Connection();
    }


    protected void Load_View_Pager()
    {
        // Cleared first so a repeated call does not append the images again; list order is page
        // order, index 0 to 7.
        arrayList.clear();
        arrayList.add(R.raw.ct_0);
        arrayList.add(R.raw.ct_1);
        arrayList.add(R.raw.ct_2);
        arrayList.add(R.raw.ct_3);
        arrayList.add(R.raw.ct_4);
        arrayList.add(R.raw.ct_5);
        arrayList.add(R.raw.ct_6);
        arrayList.add(R.raw.ct_7);

        Add_Images_Pager_adapter adapter=new Add_Images_Pager_adapter(context,arrayList);
        intro_viewpager.setAdapter(adapter);

        titleIndicator.setViewPager(intro_viewpager);
        // Keeps two pages on each side of the current one alive, so up to five image pages stay
        // inflated.
        intro_viewpager.setOffscreenPageLimit(2);


        intro_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }
            @Override
            public void onPageSelected(int position)
            {
                // Example: selecting index 3 sets current_page to 4 and previous_page to 2, the
                // targets of Next and Previous.
                current_page=position+1;
                previous_page=position-1;

                // Last page (index 7 with eight images): Got-it replaces Next, and Skip's
                // visibility is left as it was.
                if(position==arrayList.size()-1)
                {
                    next.setVisibility(View.GONE);
                    GOT_IT.setVisibility(View.VISIBLE);
                    previous.setVisibility(View.VISIBLE);
                }
                else if(position==0)
                {
                    previous.setVisibility(View.GONE);
                    skip.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Middle pages restore Next and hide Got-it, undoing the last-page state when
                    // the user steps back from index 7 to 6.
                    next.setVisibility(View.VISIBLE);
                    previous.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.GONE);
                    GOT_IT.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                intro_viewpager.setCurrentItem(current_page);
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                intro_viewpager.setCurrentItem(previous_page);
            }
        });


        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A logged-in user just closes the intro, returning to whatever screen opened it.
                if (sessionManager.isLoggedIn()) {
                    finish();
                } else {
                    Intent in = new Intent(context, Login_Page.class);
                    // NEW_TASK with CLEAR_TASK starts Login_Page as the root of a fresh task and
                    // discards every activity beneath it, so back from login cannot return here.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                    finish();
                }
            }
        });

        // Got-it repeats Skip's exit logic exactly.
        GOT_IT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                if (sessionManager.isLoggedIn()) {
                    finish();
                } else {
                    Intent in = new Intent(context, Login_Page.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                    finish();
                }
            }
        });

    }


    /**
     * Each page is one inflated hp_add_vp view holding a single image. The adapter keeps the
     * activity's own list object rather than a copy, so getCount follows that list.
     */
    class Add_Images_Pager_adapter extends PagerAdapter
    {
        Context mcontext;
        LayoutInflater inflater;
        String image_url = "";
        String image;
        ArrayList<Integer> image_List = new ArrayList<>();
        int[] draw_resourses;


        public Add_Images_Pager_adapter(Context context, ArrayList<Integer> images) {
            this.mcontext = context;
            this.image_List = images;
        }

        @Override
        public int getCount() {
            return image_List.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {

            // The inflater comes from the enclosing activity's getSystemService, not from
            // mcontext.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.hp_add_vp, container, false);

            // Any exception while binding the image is swallowed, and the view is still returned
            // even if it was never added to the container.
            try
            {
                ImageView imageView=(ImageView) view.findViewById(R.id.hp_vp_images);
                imageView.setImageResource(image_List.get(position));

                container.addView(view, 0);
            } catch (Exception e)
            {

            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view returned by instantiateItem, cast to RelativeLayout, so
            // the hp_add_vp root must be a RelativeLayout or this throws ClassCastException.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == object;
        }

    }


    protected void Check_Internet_Connection()
    {

        // The dialog appears only when Connectiondetector reports offline; when online, nothing
        // happens.
        if (!Connectiondetector.getInstance(Nav_App_Intro.this).isOnline())
        {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setIcon(R.drawable.logo).setTitle("Chettinad Thari").setMessage("There is no Internet Connection")
                    .setPositiveButton("Turn On", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Opens the system settings with request code 0 and sets
                            // Global.Internet_On on the press itself, whether or not a connection
                            // is then enabled; Not Now only dismisses.
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                            Global.Internet_On = true;
                        }
                    }).setNegativeButton("Not Now", null).show();
        }
    }


    public void setTaskBarColored(Activity activity)
    {


        // Below KitKat (API 19) nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window window = activity.getWindow();

            // A translucent status bar lets content draw beneath it, so a view with the bar's
            // height and colorPrimary background is added to the decor view to colour that strip.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight(activity);

            View view = new View(activity);

            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The params object is changed in place after setLayoutParams; the new height takes
            // effect when the view is added to the decor view.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.height = statusBarHeight;

            ((ViewGroup) window.getDecorView()).addView(view);
            view.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * getIdentifier returns 0 when the platform has no status_bar_height dimension, so the result
     * stays 0 and the coloured strip gets no height.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
