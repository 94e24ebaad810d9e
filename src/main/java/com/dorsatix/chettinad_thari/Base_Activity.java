/*
 * Wraps each screen's own layout in a shared navigation-drawer shell. The shell holds a toolbar,
 * cart and wishlist badges, a draggable currency button, a three-level category menu and a user
 * popup menu. onCreate sets context, sessionManager, UserId and the broadcast receiver, and
 * setContentView then builds the shell and attaches every listener, reading sessionManager as it
 * goes, so a subclass must call setContentView(int) after super.onCreate. Server calls are Volley
 * GET requests whose URLs join Global.Api_Url, the endpoint, UserId and Global.Access_Token; their
 * callbacks write Global static fields and the badge views. A local "time_info" broadcast drives
 * the cart countdown display, and a reading of 00:01 empties the cart on the server.
 */
package com.dorsatix.chettinad_thari;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.pojo.Category_Pojo;
import com.dorsatix.chettinad_thari.pojo.SC_Pojo;
import com.dorsatix.chettinad_thari.pojo.SSC_Pojo;
import com.dorsatix.chettinad_thari.servive_class.CountdownTimerService;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Connectiondetector;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Base_Activity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; every listener and Volley callback below uses it for
     * dialogs, intents and utilHelper messages.
     */
    Context context;
    /**
     * Created in onCreate. setContentView, popupDisplay and the logout dialog all read the login
     * type from it, so it must exist before setContentView runs.
     */
    SessionManager sessionManager;
    /**
     * Created in onCreate but only registered in onResume and unregistered in onPause, so
     * countdown ticks arrive only while this screen is resumed.
     */
    private TimerStatusReceiver receiver;

    /**
     * Loaded from the assets folder each time setContentView runs, so they are null until then.
     */
    Typeface digital, roboto_light, roboto_medium, roboto_regular;
    UtilHelper utilHelper = new UtilHelper();
    String success = "";
    /**
     * Reused during parsing in Load_Exp_Categories to hold the current categories, subcategories
     * and sub-subcategories arrays; after parsing they keep the last arrays read.
     */
    JSONArray jsonArray, jsonArray2, jsonArray3;

    /**
     * The inflated base_activity drawer shell; the subclass layout is inflated into its
     * nav_content_layout frame.
     */
    DrawerLayout fullView;
    /**
     * Overlay shown while the currency update and the logout cart removal run; each of their
     * response and error paths hides it again.
     */
    RelativeLayout progress_rl;
    ImageView loading_img;

    LinearLayout total_layout;

    ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    LinearLayout ll_termsconditions, ll_secure, ll_cancellation, ll_contactus, ll_ourstores, ll_faq, ll_aboutus, ll_nav_ipr, ll_nav_disclaimer, ll_nav_shipping_policy, ll_nav_Help_about, ll_nav_take_tour;
    ImageView user_picture, user_search_iv, user_menu_iv;
    RelativeLayout user_wishlist_iv, user_cart_iv;
    /**
     * cart_qty_txt and Global.user_cart_qty are looked up by the same id, so both refer to one
     * badge view; the same holds for wishlist_qty_txt and Global.user_wishlist_qty.
     */
    TextView user_name, cart_qty_txt, wishlist_qty_txt, user_tim_min_tv, user_tim_sec_tv;
    LinearLayout user_timer_ll;
    /**
     * Container for the category tree. Show_ExpList_View appends rows to it and never removes
     * existing ones.
     */
    public LinearLayout mLinearListView;
    LinearLayout title_ll;

    public Toolbar toolbar;

    /**
     * fab_open and fab_close are played on the six currency images by animateFAB.
     */
    public Animation fab_open;
    public Animation fab_close;
    public Animation rotate_forward;
    public Animation rotate_backward;

    public FloatingActionButton currency_fab;
    public ImageView malaysia_fab, aud_fab, bri_fab, ind_fab, euro_fab, usa_fab;

    /**
     * Changed only by animateFAB; true means the six currency images have been opened and made
     * clickable.
     */
    public Boolean isFabOpen = false;

    /**
     * Two-digit strings written by TimerStatusReceiver on each tick and compared against "00" and
     * "01".
     */
    String minutes = "", seconds = "";
    /**
     * Session user id turned into text in onCreate. Every request URL here except
     * refer_earn_status includes it.
     */
    String UserId = "";
    /**
     * cart_count and wishlist_count keep the last values parsed from the counts response;
     * cart_status holds the status from each removeallcart response.
     */
    String cart_count = "",wishlist_count = "", cart_status = "";
    String Curreny_Type = "";
    String notification_count = "";

    /**
     * Recomputed from Global.ParentList_Pojo on every category row click, so the fields only hold
     * the last clicked row's size.
     */
    int cat_size,sub_cat_size;

    /**
     * Display size in pixels, filled in setContentView and used as the drag bounds for the
     * currency button.
     */
    int screenWidth,screenHight;
    /**
     * dX and dY are the offset between the button and the finger, taken at ACTION_DOWN; newX and
     * newY are the candidate position during ACTION_MOVE.
     */
    float dX,dY,newX,newY;
    /**
     * Built with SingleTapConfirm so the touch listener can tell a tap, which toggles the currency
     * menu, from a drag.
     */
    private GestureDetector gestureDetector;
    int lastAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        sessionManager = new SessionManager(context);

        // Concatenating with "" turns whatever getUserID() returns into text; a null value would
        // become the string "null" and be sent as such in URLs.
        UserId = sessionManager.getUserID() + "";

        // Only created here; the receiver is registered against the "time_info" action in
        // onResume.
        receiver = new TimerStatusReceiver();
    }

    @Override
    public void setContentView(int layoutResID) {

        // Inflated with no parent because the drawer shell itself becomes the window content at
        // super.setContentView below.
        fullView = (DrawerLayout) getLayoutInflater().inflate(R.layout.base_activity, null);

        FrameLayout view = (FrameLayout)fullView.findViewById(R.id.nav_content_layout);
        // attachToRoot is true, so the subclass layout is added straight into the
        // nav_content_layout FrameLayout inside the shell.
        getLayoutInflater().inflate(layoutResID, view, true);
        // Must run before the findViewById calls that follow, since the activity's findViewById
        // searches the window content set here.
        super.setContentView(fullView);

        // All view lookups and listener wiring happen in this override, so no field view exists
        // until a subclass calls setContentView(int).
        toolbar = (Toolbar) findViewById(R.id.nav_toolbar);

        total_layout = (LinearLayout) findViewById(R.id.nav_total_ll);
        loading_img = (ImageView)findViewById(R.id.nav_loading_iv);

        drawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer_layout);

        gestureDetector = new GestureDetector(this, new SingleTapConfirm());

        currency_fab = (FloatingActionButton) findViewById(R.id.nav_currency_fab);
        malaysia_fab = (ImageView) findViewById(R.id.nav_malaysia_fab);
        aud_fab = (ImageView) findViewById(R.id.nav_aud_fab);
        bri_fab = (ImageView) findViewById(R.id.nav_britan_fab);
        ind_fab = (ImageView) findViewById(R.id.nav_IND_fab);
        euro_fab = (ImageView) findViewById(R.id.nav_euro_fab);
        usa_fab = (ImageView) findViewById(R.id.nav_usa_fab);

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

        progress_rl = (RelativeLayout)findViewById(R.id.nav_progress_rl);
        user_name = (TextView)findViewById(R.id.nav_user_name);
        user_picture = (ImageView)findViewById(R.id.nav_user_picture);

        ll_termsconditions = (LinearLayout) findViewById(R.id.nav_termsconditions_ll);
        ll_cancellation = (LinearLayout) findViewById(R.id.nav_cancellation_ll);
        ll_aboutus = (LinearLayout) findViewById(R.id.nav_aboutus_ll);
        ll_contactus = (LinearLayout) findViewById(R.id.nav_contactus_ll);
        ll_ourstores = (LinearLayout) findViewById(R.id.nav_ourstores_ll);
        ll_faq = (LinearLayout) findViewById(R.id.nav_faq_ll);
        ll_nav_shipping_policy = (LinearLayout) findViewById(R.id.nav_ship_policy_ll);
        ll_nav_disclaimer = (LinearLayout) findViewById(R.id.nav_disclaimer_ll);
        ll_nav_ipr = (LinearLayout) findViewById(R.id.nav_intellectual_prop_rights_ll);
        ll_secure = (LinearLayout)findViewById(R.id.nav_secure_ll);
        ll_nav_Help_about = (LinearLayout)findViewById(R.id.nav_Help_about);
        ll_nav_take_tour = (LinearLayout)findViewById(R.id.nav_take_tour);

        mLinearListView = (LinearLayout)findViewById(R.id.nav_linear_ExpView);
        title_ll = (LinearLayout)findViewById(R.id.nav_title_ll);
        user_search_iv = (ImageView)findViewById(R.id.nav_user_search);
        user_wishlist_iv = (RelativeLayout)findViewById(R.id.nav_user_whishlist_rl);
        // These badge and icon views are stored in static Global fields, so the activity that most
        // recently called setContentView owns the references other code writes through.
        Global.user_wishlist_qty = (TextView)findViewById(R.id.nav_wh_qty_txt);
        Global.user_wishlist_ci = (ImageView)findViewById(R.id.nav_user_whishlist_ci);
        wishlist_qty_txt = (TextView)findViewById(R.id.nav_wh_qty_txt);
        user_cart_iv = (RelativeLayout)findViewById(R.id.nav_user_cart_rl);
        Global.user_cart_ci = (ImageView)findViewById(R.id.nav_user_cart_ci);
        Global.user_cart_qty = (TextView)findViewById(R.id.nav_cart_qty_txt);
        cart_qty_txt = (TextView)findViewById(R.id.nav_cart_qty_txt);
        user_menu_iv = (ImageView)findViewById(R.id.nav_user_menu);
        user_tim_min_tv = (TextView)findViewById(R.id.nav_min_txt_view);
        user_tim_sec_tv = (TextView)findViewById(R.id.nav_sec_txt_view);
        user_timer_ll = (LinearLayout)findViewById(R.id.nav_timer_ll);

        digital = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
        roboto_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Light.ttf");
        roboto_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Medium.ttf");
        roboto_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Regular.ttf");

        // A GlideDrawableImageViewTarget lets Glide play the raw sand_clock resource as an
        // animated drawable inside the loading image.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loading_img);
        Glide.with(this).load(R.raw.sand_clock).into(imageViewTarget);

        // Runs before the rest of the setup; when offline it shows a dialog but setup still
        // continues underneath it.
        Check_Internet_Connection();

        // Uses the category tree already held in Global.ParentList_Pojo; when that list is empty
        // nothing is drawn here and the tree only appears after Load_Exp_Categories fetches it.
        if (Global.ParentList_Pojo.size() != 0) {
            Show_ExpList_View();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // Pixel size of the default display, later used to keep the dragged button fully on
        // screen.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        
        currency_fab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the gesture detector first; a confirmed single tap toggles
                // the currency menu and the event stops there.
                if (gestureDetector.onTouchEvent(event)) {
                    animateFAB();
                    return true;
                } else {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Stores view position minus raw finger position. For example, button
                            // at x=100 and finger at raw x=130 gives dX=-30; when the finger moves
                            // to 200, newX = 200 - 30 = 170, so the finger keeps its grip point.
                            dX = v.getX() - event.getRawX();
                            dY = v.getY() - event.getRawY();
                            lastAction = MotionEvent.ACTION_DOWN;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            newX = event.getRawX() + dX;
                            newY = event.getRawY() + dY;

                            // The move applies only when the button would stay strictly inside the
                            // screen. With screenWidth 1080 and button width 150, newX must lie
                            // between 0 and 930 exclusive; otherwise the button stays where it is.
                            if (newX > 0 && newX < (screenWidth - v.getWidth()) && newY > 0 && newY < (screenHight - v.getHeight())) {
                                v.setX(newX);
                                v.setY(newY);
                                lastAction = MotionEvent.ACTION_MOVE;
                            } else {
                                lastAction = MotionEvent.ACTION_MOVE;
                            }
                            break;

                        default:
                            // Returning false leaves other actions, such as ACTION_UP, to the
                            // view's own handling.
                            return false;
                    }
                }

                // ACTION_DOWN and ACTION_MOVE are consumed here so the drag keeps receiving
                // events.
                return true;
            }
        });

        // A second path that toggles the currency menu when the view reports a click.
        currency_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateFAB();
            }
        });

        // Each currency image compares Global.Currency with its own code: a match only shows
        // "Currency Already Chosen", any other value calls Update_Currecy with that code.
        ind_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null Global.Currency throws NullPointerException here, which the catch
                    // prints without changing the currency.
                    if (Global.Currency.equals("INR")) {
                        utilHelper.Message(context,"Currency Already Chosen");

                    } else {
                        Update_Currecy(UserId,"INR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bri_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Global.Currency.equals("GBP")) {
                        utilHelper.Message(context,"Currency Already Chosen");

                    } else {
                        // Update_Currecy shows progress_rl itself as well, so the overlay appears
                        // on every currency path, including the INR one.
                        progress_rl.setVisibility(View.VISIBLE);
                        Update_Currecy(UserId,"GBP");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        euro_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Global.Currency.equals("EUR")) {
                        utilHelper.Message(context,"Currency Already Chosen");

                    } else {
                        progress_rl.setVisibility(View.VISIBLE);
                        Update_Currecy(UserId,"EUR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        usa_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Global.Currency.equals("USD")) {
                        utilHelper.Message(context,"Currency Already Chosen");

                    } else {
                        progress_rl.setVisibility(View.VISIBLE);
                        Update_Currecy(UserId,"USD");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        aud_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Global.Currency.equals("AUD")) {
                        utilHelper.Message(context,"Currency Already Chosen");

                    } else {
                        progress_rl.setVisibility(View.VISIBLE);
                        Update_Currecy(UserId,"AUD");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        malaysia_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Global.Currency.equals("MYR")) {
                        utilHelper.Message(context,"Currency Already Chosen");

                    } else {
                        progress_rl.setVisibility(View.VISIBLE);
                        Update_Currecy(UserId,"MYR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The toggle ties the toolbar's navigation icon to the drawer; both overrides only call
        // the superclass.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Registering the toggle as the drawer listener makes the icon follow the drawer, and
        // syncState matches the icon to the drawer's current state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // The drawer header depends on the login type: "F_Login" and "G_Login" show "Hi, " plus
        // the name and a round photo, "N_Login" shows the email in 12sp text, and any other type
        // leaves the header as inflated.
        if (sessionManager.getLogin_Type().equals("F_Login")) {
            try {
                String name = sessionManager.getUser_Name();
                String picture = sessionManager.getUser_Picture();

                // The literal text "null" is treated as no name and gives an empty header; a real
                // null name throws, and the catch below prints it.
                if (name.equals("null")) {
                    user_name.setText("");
                    user_name.setTypeface(roboto_light);
                } else {
                    user_name.setText("Hi, " + name);
                    user_name.setTypeface(roboto_light);
                }

                // The picture is loaded as a Bitmap resized to 80 by 80, and the overridden
                // setResource wraps it in a circular RoundedBitmapDrawable before showing it.
                Glide.with(context).load(picture)
                        .asBitmap().override(80, 80).into(new BitmapImageViewTarget(user_picture) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        user_picture.setImageDrawable(circularBitmapDrawable);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sessionManager.getLogin_Type().equals("G_Login")) {
            try {
                String name = sessionManager.getUser_Name();
                String picture = sessionManager.getUser_Picture();

                if (name.equals("null")) {
                    user_name.setText("");
                    user_name.setTypeface(roboto_light);
                } else {
                    user_name.setText("Hi, " + name);
                    user_name.setTypeface(roboto_light);
                }

                Glide.with(context).load(picture)
                        .asBitmap().override(80, 80).into(new BitmapImageViewTarget(user_picture) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        user_picture.setImageDrawable(circularBitmapDrawable);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sessionManager.getLogin_Type().equals("N_Login")) {
            // Email users get no photo or greeting, only the stored email.
            String email = sessionManager.getUser_Email();

            user_name.setText(email);
            user_name.setTypeface(roboto_light);
            user_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        // Every drawer entry below follows one pattern: reset the shared Global fields, start its
        // page, then close the drawer.
        ll_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // These six Global fields are cleared before each navigation in this class, so
                    // the next screen finds them empty or false rather than holding values left by
                    // the current one.
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_FAQ.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_secure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_Secure_Payment.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_termsconditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_TermsConditions.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_ourstores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_Locate_Store.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_cancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_Cancel_Policy.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_About_Us.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_nav_shipping_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_Shipping_Policy.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_nav_disclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_Disclaimer.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_nav_ipr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_Intellectual_PR.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_Contact_Us.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_nav_Help_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_Help_About.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_nav_take_tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    Intent i = new Intent(context, Nav_App_Intro.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        user_menu_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new popup is built on each tap, so it reflects the current page,
                    // notification count and login type.
                    PopupWindow pop = popupDisplay();

                    // Shown anchored below the menu icon, and again with an x offset of -80 and a
                    // y offset of 36 pixels.
                    pop.showAsDropDown(v);
                    pop.showAsDropDown(v, -80, 36);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        user_cart_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The badge text decides the path: exactly "0" shows an empty-cart dialog, and
                    // any other text, including an empty badge, goes on to the cart checks.
                    if (Global.user_cart_qty.getText().equals("0")) {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setIcon(getResources().getDrawable(R.drawable.logo)).setTitle("No More Items in Cart")
                                .setMessage("Continue to Shopping!")
                                .setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                        // The dialog's window animation style is set after create() and before
                        // show(), so it is in place when the dialog appears.
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        dialog.show();

                    } else {
                        Technique.PULSE.playOn(user_cart_iv);

                        // The cart opens only while CountdownTimerService runs; without it the
                        // user gets the restricted-cart message instead.
                        if (!isServiceRunning(CountdownTimerService.class)) {
                            utilHelper.Message(context,"Oops!,Cart Allowance Restricted");
                        } else {
                            Global.New_Arrivals = "";
                            Global.sort_by_status = "";
                            Global.Filtered_Url = "";
                            Global.Reseller_Address = false;
                            Global.Address_Id = "";
                            Global.Cust_Address_Id = "";

                            startActivity(new Intent(context, Cart.class));
                        }
                    }
                } catch (Resources.NotFoundException n) {
                    n.printStackTrace();
                }
            }
        });

        user_wishlist_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same empty-badge test as the cart, but the wishlist opens with no timer
                    // service check.
                    if (Global.user_wishlist_qty.getText().equals("0")) {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setIcon(context.getResources().getDrawable(R.drawable.logo)).setTitle("No More Items in Wishlist")
                                .setMessage("Continue to Shopping!")
                                .setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        dialog.show();
                    } else {
                        Technique.PULSE.playOn(user_wishlist_iv);

                        Global.New_Arrivals = "";
                        Global.sort_by_status = "";
                        Global.Filtered_Url = "";
                        Global.Reseller_Address = false;
                        Global.Address_Id = "";
                        Global.Cust_Address_Id = "";

                        startActivity(new Intent(context, Wish_List.class));
                    }
                } catch (Resources.NotFoundException n) {
                    n.printStackTrace();
                }
            }
        });

        user_search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Plays a pulse on the search icon, then resets the shared fields and opens
                    // Search_Activity.
                    Technique.PULSE.playOn(user_search_iv);

                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    startActivity(new Intent(context, Search_Activity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        title_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title area resets the shared fields and goes to Home_Page.
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    startActivity(new Intent(context,Home_Page.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void Load_Exp_Categories() {

        // The categories are downloaded only when the global list is empty; otherwise the tree is
        // built straight from the list held in memory.
        if (Global.ParentList_Pojo.size() == 0) {
            Global.ParentList_Pojo.clear();

            // The URL carries the user id and access token; the log line below prints the same URL
            // without the token.
            String url = Global.Api_Url + "categories?&user_id=" + UserId + Global.Access_Token;
            Log.e("nav_cat_url", Global.Api_Url + "categories?&user_id=" + UserId);

            JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String res = "" + response.toString();
                    try {
                        // Read in its own try so a missing "success" key does not stop the
                        // category parse below.
                        success = response.getString("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Reads data.categories, then nested "subcategories" and
                        // "subsubcategories" arrays. Any missing key throws JSONException and ends
                        // the parse: categories added before the failure stay in
                        // Global.ParentList_Pojo, and Show_ExpList_View is not called.
                        JSONObject result = response.getJSONObject("data");
                        jsonArray = result.getJSONArray("categories");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String parent_id = jsonArray.getJSONObject(i).getString("id");
                            String parent_name = jsonArray.getJSONObject(i).getString("name");
                            String parent_image = jsonArray.getJSONObject(i).getString("images");

                            Category_Pojo category_pojo = new Category_Pojo(parent_id, parent_name, parent_image);

                            ArrayList<SC_Pojo> sc_pojos = new ArrayList<>();

                            jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("subcategories");

                            for (int j = 0; j < jsonArray2.length(); j++) {
                                String sc_id = jsonArray2.getJSONObject(j).getString("id");
                                String sc_name = jsonArray2.getJSONObject(j).getString("name");
                                String sc_images = jsonArray2.getJSONObject(j).getString("images");
                                String sc_parent = jsonArray2.getJSONObject(j).getString("parent");
                                String sc_parent_id = jsonArray2.getJSONObject(j).getString("parent_id");

                                jsonArray3 = jsonArray2.getJSONObject(j).getJSONArray("subsubcategories");

                                ArrayList<SSC_Pojo> ssc_pojos = new ArrayList<>();
                                for (int k = 0; k < jsonArray3.length(); k++) {
                                    // Concatenating with "" gives plain strings for the
                                    // sub-subcategory fields.
                                    String ssc_id = "" + jsonArray3.getJSONObject(k).getString("id");
                                    String ssc_name = "" + jsonArray3.getJSONObject(k).getString("name");
                                    String ssc_parent = "" + jsonArray3.getJSONObject(k).getString("parent");
                                    String ssc_parent_id = "" + jsonArray3.getJSONObject(k).getString("parent_id");
                                    String ssc_sub_parent = "" + jsonArray3.getJSONObject(k).getString("subparent");
                                    String ssc_sub_parent_id = "" + jsonArray3.getJSONObject(k).getString("subparent_id");

                                    ssc_pojos.add(new SSC_Pojo(ssc_id, ssc_name, ssc_parent, ssc_parent_id, ssc_sub_parent, ssc_sub_parent_id));
                                }

                                // The subcategory is built after its own sub-subcategory list is
                                // complete, so each node holds a full child list before it is
                                // attached.
                                SC_Pojo sc_pojo = new SC_Pojo(sc_id, sc_name, sc_images, sc_parent, sc_parent_id);
                                sc_pojo.setSubsub_Category_pojos(ssc_pojos);

                                sc_pojos.add(sc_pojo);
                            }
                            category_pojo.setSubCategory_pojos(sc_pojos);

                            // Appended to the global list, which every activity built on this
                            // class shares and which skips the download next time.
                            Global.ParentList_Pojo.add(category_pojo);
                        }
                        // The tree is drawn once, after every category in the response has parsed.
                        Show_ExpList_View();
                    } catch (JSONException e) {
                        // malformed category data is ignored silently
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error listener shows one message per Volley error type; any other error
                    // type shows nothing.
                    if (error instanceof NetworkError) {
                        utilHelper.Message(context,Global.network_error);
                    } else if (error instanceof ServerError) {
                        utilHelper.Message(context,Global.server_error);
                    } else if (error instanceof AuthFailureError) {
                        utilHelper.Message(context,Global.authentication_fail_error);
                    } else if (error instanceof ParseError) {
                        utilHelper.Message(context,Global.parse_error);
                    } else if (error instanceof NoConnectionError) {
                        utilHelper.Message(context,Global.no_connection_error);
                    } else if (error instanceof TimeoutError) {
                        utilHelper.Message(context,Global.timeout_error);
                    }
                }
            });

            // Removes this URL's entry and then clears the whole cache of the AppController queue;
            // the request itself goes to a new queue built by Volley.newRequestQueue.
            AppController.getInstance().getRequestQueue().getCache().remove(url);
            AppController.getInstance().getRequestQueue().getCache().clear();
            Volley.newRequestQueue(this).add(jsonObjectRequest1);
            // 50000 ms initial timeout with Volley's default retry count and backoff multiplier.
            int MY_SOCKET_TIMEOUT_MS = 50000;
            jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            Show_ExpList_View();
        }
    }

// ------------- Expandable List View based Category ---------------------------

    protected void Show_ExpList_View() {

        // Builds three nested levels of inflated rows from Global.ParentList_Pojo into
        // mLinearListView. Since rows are appended, each call adds a full new set below any rows
        // already there.
        for (int i = 0; i < Global.ParentList_Pojo.size(); i++) {
            // An inflater is fetched from the application context for each row; the row is
            // inflated with no parent and attached later through addView.
            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = vi.inflate(R.layout.parent_layout, null);

            TextView mTVParent = (TextView) mView.findViewById(R.id.tvName_ParentLayout);
            LinearLayout mLLParent = (LinearLayout) mView.findViewById(R.id.llName_ParentLayout);
            final ImageView mImageArrowFirst = (ImageView) mView.findViewById(R.id.ivIndicator_ParentLayout);
            final LinearLayout mLinearScrollSecond = (LinearLayout) mView.findViewById(R.id.linear_scroll);

            // Every row starts closed; each row's click opens or closes that row by its own scroll
            // layout's visibility.
            mLinearScrollSecond.setVisibility(View.GONE);
            mImageArrowFirst.setBackgroundResource(R.drawable.plus);
            // The loop index is copied into a final local so the click listener can find its
            // category when it fires later.
            final int finalParentIndex = i;
            mLLParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subcategory count is read from the global list at click time; zero shows
                    // a message instead of expanding the row.
                    cat_size = Global.ParentList_Pojo.get(finalParentIndex).getSubCategory_pojos().size();
                    Log.e("cat_size_1", String.valueOf(cat_size));
                    if (cat_size > 0) {
                        if (mLinearScrollSecond.getVisibility() != View.VISIBLE) {
                            mImageArrowFirst.setBackgroundResource(R.drawable.minus);
                            mLinearScrollSecond.setVisibility(View.VISIBLE);
                        } else {
                            mImageArrowFirst.setBackgroundResource(R.drawable.plus);
                            mLinearScrollSecond.setVisibility(View.GONE);
                        }
                    } else {
                        utilHelper.Message(context,"no more items under this category");
                    }
                }
            });
            // Category names use the medium font, subcategories the regular one and
            // sub-subcategories the light one.
            mTVParent.setText(Global.ParentList_Pojo.get(i).getName());
            mTVParent.setTypeface(roboto_medium);

            // Each subcategory row is built and added to this category's linear_scroll, so it
            // shows only when that category is expanded.
            for (int j = 0; j < Global.ParentList_Pojo.get(i).getSubCategory_pojos().size(); j++) {
                LayoutInflater vi2 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView2 = vi2.inflate(R.layout.child_layout, null);

                TextView mTVChild = (TextView) mView2.findViewById(R.id.tvName_ChildLayout);
                LinearLayout mLLChild = (LinearLayout) mView2.findViewById(R.id.llName_ChildLayout);
                final ImageView mImageArrowSecond = (ImageView) mView2.findViewById(R.id.indicator_ChildLayout);
                final LinearLayout mLinearScrollThird = (LinearLayout) mView2.findViewById(R.id.linear_scroll_third);

                // Child rows work the same way.
                mLinearScrollThird.setVisibility(View.GONE);
                mImageArrowSecond.setBackgroundResource(R.drawable.plus);
                final int finalParentIdx2 = i;
                final int finalChildIndex2 = j;
                mLLChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule one level down: a subcategory with no sub-subcategories shows
                        // the message instead of toggling.
                        sub_cat_size = Global.ParentList_Pojo.get(finalParentIdx2).getSubCategory_pojos().get(finalChildIndex2).getSubsub_Category_pojos().size();
                        Log.e("sub_cat_size_1", String.valueOf(sub_cat_size));

                        if (sub_cat_size > 0) {
                            if (mLinearScrollThird.getVisibility() != View.VISIBLE) {
                                mImageArrowSecond.setBackgroundResource(R.drawable.minus);
                                mLinearScrollThird.setVisibility(View.VISIBLE);
                            } else {
                                mImageArrowSecond.setBackgroundResource(R.drawable.plus);
                                mLinearScrollThird.setVisibility(View.GONE);
                            }
                        } else {
                            utilHelper.Message(context,"no more items under this category");
                        }
                    }
                });
                mTVChild.setText(Global.ParentList_Pojo.get(i).getSubCategory_pojos().get(j).getName());
                mTVChild.setTypeface(roboto_regular);

                // Sub-subcategory rows are the leaves; they have no expander and open the product
                // grid when tapped.
                for (int k = 0; k < Global.ParentList_Pojo.get(i).getSubCategory_pojos().get(j).getSubsub_Category_pojos().size(); k++) {
                    LayoutInflater vi3 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView3 = vi3.inflate(R.layout.sub_child_item, null);

                    LinearLayout mLLChild3 = (LinearLayout) mView3.findViewById(R.id.llName_sub_ChildLayout);
                    TextView mTVChild3 = (TextView) mView3.findViewById(R.id.tvName_sub_ChildLayout);
                    mTVChild3.setText(Global.ParentList_Pojo.get(i).getSubCategory_pojos().get(j).getSubsub_Category_pojos().get(k).getName());
                    mTVChild3.setTypeface(roboto_light);

                    final int finalParentIdx3 = i;
                    final int finalChildIndex3 = j;
                    final int finalSub_ChildIndex3 = k;
                    mLLChild3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Global.New_Arrivals = "";
                                Global.sort_by_status = "";
                                Global.Filtered_Url = "";
                                Global.Reseller_Address = false;
                                Global.Address_Id = "";
                                Global.Cust_Address_Id = "";

                                // The clicked leaf's id, name, subparent, subparent id, parent and
                                // parent id are copied into Global.ssc_* fields for the next
                                // screen; concatenating with "" turns a null into "null".
                                Global.ssc_id =  Global.ParentList_Pojo.get(finalParentIdx3).getSubCategory_pojos().get(finalChildIndex3).getSubsub_Category_pojos().get(finalSub_ChildIndex3).getId() + "";
                                Global.ssc_Name =  Global.ParentList_Pojo.get(finalParentIdx3).getSubCategory_pojos().get(finalChildIndex3).getSubsub_Category_pojos().get(finalSub_ChildIndex3).getName() + "";
                                Global.ssc_Sub_parent =  Global.ParentList_Pojo.get(finalParentIdx3).getSubCategory_pojos().get(finalChildIndex3).getSubsub_Category_pojos().get(finalSub_ChildIndex3).getSubparent() + "";
                                Global.ssc_Sub_parent_id =  Global.ParentList_Pojo.get(finalParentIdx3).getSubCategory_pojos().get(finalChildIndex3).getSubsub_Category_pojos().get(finalSub_ChildIndex3).getSubparent_id() + "";
                                Global.ssc_parent_name =  Global.ParentList_Pojo.get(finalParentIdx3).getSubCategory_pojos().get(finalChildIndex3).getSubsub_Category_pojos().get(finalSub_ChildIndex3).getParent() + "";
                                Global.ssc_parent_id =  Global.ParentList_Pojo.get(finalParentIdx3).getSubCategory_pojos().get(finalChildIndex3).getSubsub_Category_pojos().get(finalSub_ChildIndex3).getParent_id() + "";

                                // replaceAll removes every space, names included, so a name
                                // "Cotton Wear" is stored as "CottonWear".
                                Global.ssc_id = Global.ssc_id.replaceAll(" ", "");
                                Global.ssc_Name = Global.ssc_Name.replaceAll(" ", "");
                                Global.ssc_Sub_parent = Global.ssc_Sub_parent.replaceAll(" ", "");
                                Global.ssc_Sub_parent_id = Global.ssc_Sub_parent_id.replaceAll(" ", "");
                                Global.ssc_parent_name = Global.ssc_parent_name.replaceAll(" ", "");
                                Global.ssc_parent_id = Global.ssc_parent_id.replaceAll(" ", "");

                                drawerLayout.closeDrawers();

                                // The drawer is closed first, then Filter_Sort_Grid is started and
                                // reads the Global.ssc_* values set above.
                                Intent intent = new Intent(context, Filter_Sort_Grid.class);
                                startActivity(intent);

                                // On the "Product_buy_page" page this activity finishes after
                                // starting the grid, so it is not left on the back stack.
                                if (Global.Current_Page.equals("Product_buy_page")) {
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Leaf rows go into the subcategory's third-level container, subcategory rows
                    // into the category's container, and each category row into mLinearListView.
                    mLinearScrollThird.addView(mView3);
                }
                mLinearScrollSecond.addView(mView2);
            }
            mLinearListView.addView(mView);
        }
    }

    private void Update_Currecy(String UserId, String Cur_Type) {
        // The overlay stays until one of the response or error paths below hides it.
        progress_rl.setVisibility(View.VISIBLE);
        String url = Global.Api_Url + "update_currency?user_id=" + UserId + "&currency=" + Cur_Type + Global.Access_Token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String res = "" + response.toString();
                String message = "";
                try {
                    // The response is read as data.message, data.currency (an array) and a nested
                    // data.data object. Any of these missing throws, and the outer catch hides the
                    // overlay.
                    JSONObject data = response.getJSONObject("data");

                    message = "" + data.getString("message");

                    JSONArray jsonArray = data.getJSONArray("currency");
                    JSONObject j_currency = data.getJSONObject("data");

                    try {
                        // dollarValue goes to Global.currency_value, and the "cur" code is handed
                        // to utilHelper.Cur_Type.
                        Global.currency_value = j_currency.getDouble("dollarValue");
                        String cur = "" + j_currency.getString("cur");

                        utilHelper.Cur_Type(cur);

                        progress_rl.setVisibility(View.GONE);

                        // Finishing and restarting with the same intent rebuilds the screen under
                        // the new currency, with a fresh onCreate and setContentView.
                        finish();
                        startActivity(getIntent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progress_rl.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress_rl.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The overlay is hidden before the error message so the screen is usable again.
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

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        // 5000 ms timeout, default retries and a backoff multiplier of 10. Volley grows the
        // timeout by timeout times the multiplier on each retry, so one retry waits 5000 + 50000 =
        // 55000 ms.
        int MY_SOCKET_TIMEOUT_MS = 5000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10));
    }

    /**
     * Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true for a
     * single tap, which the touch listener treats as a toggle rather than part of a drag.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    public void animateFAB() {
        // Closing plays fab_close on the six images and makes them unclickable, so closed images
        // ignore taps; opening does the reverse. The flag flips at the end of each branch.
        if (isFabOpen) {

            malaysia_fab.startAnimation(fab_close);
            aud_fab.startAnimation(fab_close);
            bri_fab.startAnimation(fab_close);
            ind_fab.startAnimation(fab_close);
            euro_fab.startAnimation(fab_close);
            usa_fab.startAnimation(fab_close);
            malaysia_fab.setClickable(false);
            aud_fab.setClickable(false);
            bri_fab.setClickable(false);
            ind_fab.setClickable(false);
            euro_fab.setClickable(false);
            usa_fab.setClickable(false);
            isFabOpen = false;

        } else {

            malaysia_fab.startAnimation(fab_open);
            aud_fab.startAnimation(fab_open);
            bri_fab.startAnimation(fab_open);
            ind_fab.startAnimation(fab_open);
            euro_fab.startAnimation(fab_open);
            usa_fab.startAnimation(fab_open);
            malaysia_fab.setClickable(true);
            aud_fab.setClickable(true);
            bri_fab.setClickable(true);
            ind_fab.setClickable(true);
            euro_fab.setClickable(true);
            usa_fab.setClickable(true);
            isFabOpen = true;

        }
    }

    protected void Check_Internet_Connection() {
        try {
            // Only the offline case does anything; when online the method returns quietly.
            if (!Connectiondetector.getInstance(this).isOnline()) {

                progress_rl.setVisibility(View.GONE);

                new AlertDialog.Builder(context).setIcon(R.drawable.logo).setTitle("Chettinad Thari")
                        .setMessage(
                                "There is no Internet Connection")
                        .setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system settings and sets Global.Internet_On, which
                                // onResume consumes to restart this activity once the user
                                // returns.
                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                                Global.Internet_On = true;
                            }
                        }).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Not Now" runs the check again, so the dialog returns for as long as the
                        // device stays offline.
                        Check_Internet_Connection();
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PopupWindow popupDisplay() {
        final PopupWindow popupWindow = new PopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.usr_menu, null);

        // The popup is made focusable and sized to its content before the menu view becomes its
        // content.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);

        final TextView usr_menu_my_orders = (TextView) view.findViewById(R.id.usr_menu_my_orders);
        final TextView usr_menu_my_credits = (TextView) view.findViewById(R.id.usr_menu_my_credits);
        final TextView usr_menu_my_notifications = (TextView) view.findViewById(R.id.usr_menu_my_notifications);
        final TextView usr_menu_my_notifications_count = (TextView) view.findViewById(R.id.usr_menu_my_notifications_count);
        final TextView usr_menu_refer_earn = (TextView) view.findViewById(R.id.usr_menu_refer_earn);
        final TextView usr_menu_home = (TextView) view.findViewById(R.id.usr_menu_home);
        final TextView usr_menu_logout = (TextView) view.findViewById(R.id.usr_menu_logout);
        final TextView usr_menu_rate_chettinad = (TextView) view.findViewById(R.id.usr_menu_rate_chettinad);
        final TextView usr_menu_change_password = (TextView) view.findViewById(R.id.usr_menu_change_password);

        // The entry for the current page is hidden, chosen by Global.Current_Page; at most one
        // page entry is hidden this way. onResume clears the field, so this depends on it being
        // set after that.
        if (Global.Current_Page.equals("home_page")) {
            usr_menu_home.setVisibility(View.GONE);
        } else if (Global.Current_Page.equals("orders_page")) {
            usr_menu_my_orders.setVisibility(View.GONE);
        } else if (Global.Current_Page.equals("credits_page")) {
            usr_menu_my_credits.setVisibility(View.GONE);
        } else if (Global.Current_Page.equals("notifications_page")) {
            usr_menu_my_notifications.setVisibility(View.GONE);
            usr_menu_my_notifications_count.setVisibility(View.GONE);
        } else if (Global.Current_Page.equals("refer_earn_page")) {
            usr_menu_refer_earn.setVisibility(View.GONE);
        }
        // Refer & Earn is offered only while the shop's programme is on (Check_R_E_Status).
        if (Global.refer_earn_status != 1) {
            usr_menu_refer_earn.setVisibility(View.GONE);
        }

        usr_menu_my_orders.setTypeface(roboto_light);
        usr_menu_my_credits.setTypeface(roboto_light);

        // The count is shown as "(n)" only when Global.Noti_Count isn't empty; a null count
        // throws, and the menu icon's catch prints it.
        if (!Global.Noti_Count.equals("")) {
            usr_menu_my_notifications_count.setText("(" + Global.Noti_Count + ")");
            usr_menu_my_notifications_count.setTypeface(roboto_light);
        }
        usr_menu_my_notifications.setTypeface(roboto_light);
        usr_menu_refer_earn.setTypeface(roboto_light);
        usr_menu_home.setTypeface(roboto_light);
        usr_menu_logout.setTypeface(roboto_light);
        usr_menu_rate_chettinad.setTypeface(roboto_light);
        usr_menu_change_password.setTypeface(roboto_light);

        // Change password is shown only for "N_Login"; Facebook and Google logins hide it, and
        // other types keep the layout's default.
        if (sessionManager.getLogin_Type().equals("F_Login")) {
            usr_menu_change_password.setVisibility(View.GONE);
        } else if (sessionManager.getLogin_Type().equals("G_Login")) {
            usr_menu_change_password.setVisibility(View.GONE);
        } else if (sessionManager.getLogin_Type().equals("N_Login")) {
            usr_menu_change_password.setVisibility(View.VISIBLE);
        }

        // Each menu entry resets the shared fields, starts its screen and then dismisses the
        // popup.
        usr_menu_my_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    startActivity(new Intent(context, Orders_My.class));
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        usr_menu_refer_earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    startActivity(new Intent(context, Refer_Earn_Home.class));
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        usr_menu_my_credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";
                    startActivity(new Intent(context, My_Credits.class));
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        usr_menu_my_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    startActivity(new Intent(context, My_Notifications.class));
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        usr_menu_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";

                    startActivity(new Intent(context, Home_Page.class));
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        usr_menu_rate_chettinad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle b = new Bundle();
                    // Rating and change password both open RatingFragment under the same tag; the
                    // "from_class" argument ("Rate_APP" or "Change_Password") tells the fragment
                    // which one to show.
                    b.putString("from_class", "Rate_APP");
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    RatingFragment alertDialog = new RatingFragment();
                    alertDialog.setArguments(b);
                    alertDialog.show(ft, "RatingFragment");
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        usr_menu_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle b = new Bundle();
                    b.putString("from_class", "Change_Password");
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    RatingFragment alertDialog = new RatingFragment();
                    alertDialog.setArguments(b);
                    alertDialog.show(ft, "RatingFragment");
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        usr_menu_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new AlertDialog.Builder(context).setIcon(R.drawable.logo).setTitle("Chettinad Thari")
                            .setMessage(
                                    "Are you sure you want to Logout?").setPositiveButton(
                            "Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The session is marked logged out before the branches below,
                                    // so this happens for every login type, including ones
                                    // matching no branch.
                                    sessionManager.loggedIn(false);

                                    if (sessionManager.getLogin_Type().equals("F_Login")) {

                                        // Facebook users are also logged out of the Facebook SDK's
                                        // LoginManager before the shared steps.
                                        LoginManager.getInstance().logOut();

                                        // With no countdown running, the session logs out at once;
                                        // with one running, Remove_from_cart empties the server
                                        // cart first and logs out only if that succeeds.
                                        if (!isServiceRunning(CountdownTimerService.class)) {
                                            sessionManager.logoutUser();
                                        } else {
                                            Remove_from_cart();
                                            popupWindow.dismiss();
                                        }
                                    } else if (sessionManager.getLogin_Type().equals("G_Login")) {

                                        if (!isServiceRunning(CountdownTimerService.class)) {
                                            sessionManager.logoutUser();
                                        } else {
                                            Remove_from_cart();
                                            popupWindow.dismiss();
                                        }
                                    } else if (sessionManager.getLogin_Type().equals("N_Login")) {

                                        if (!isServiceRunning(CountdownTimerService.class)) {
                                            sessionManager.logoutUser();
                                        } else {
                                            Remove_from_cart();
                                            popupWindow.dismiss();
                                        }
                                    }
                                }

                            }).setNegativeButton("No",
                            null).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        return popupWindow;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The receiver listens for the local "time_info" broadcast. It is unregistered in
            // onPause, so only the screen on show reacts to the timer.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("time_info"));

            // Global.Timer_Cancelled hides the timer row here, but the service check at the end of
            // onResume sets the final visibility.
            if (Global.Timer_Cancelled) {
                user_timer_ll.setVisibility(View.GONE);
            }

            // Cleared on every resume, so popupDisplay hides a page entry only if something sets
            // Current_Page after this.
            Global.Current_Page = "";

            // Badge counts are refreshed each time the screen returns to the foreground;
            // Check_Cart may also run again from the counts response.
            Load_Cart_Wh_Count();
            Check_Cart();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag set by the "Turn On" button is cleared and the activity restarts once, so data
        // loads again after connectivity returns.
        if (Global.Internet_On) {
            Global.Internet_On = false;

            finish();
            startActivity(getIntent());
        }

        // Shows the timer row exactly while CountdownTimerService runs.
        if (!isServiceRunning(CountdownTimerService.class)) {
            user_timer_ll.setVisibility(View.GONE);
        } else {
            user_timer_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives countdown ticks: a "time_info" intent with a "VALUE" extra (milliseconds left)
     * updates the minute and second views, and any intent that isn't a "time_info" action stops
     * CountdownTimerService.
     */
    private class TimerStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("time_info")) {
                if (intent.hasExtra("VALUE")) {
                    user_timer_ll.setVisibility(View.VISIBLE);

                    // Minutes are taken modulo the hour and seconds modulo the minute. For
                    // example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown
                    // "02":"05"; 3725000 ms gives 62 - 60 = 2 minutes, so the hour is dropped.
                    long time = intent.getLongExtra("VALUE", 0);
                    minutes = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(time) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)));
                    minutes = minutes + "";
                    seconds = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(time) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
                    seconds = seconds + "";
                    user_tim_min_tv.setText(minutes);
                    user_tim_sec_tv.setText(seconds);

                    // Only the exact 00:01 reading hides the row and empties the server cart, so
                    // the removal depends on a tick that formats to one second left.
                    if (minutes.equals("00") && seconds.equals("01")) {
                        user_timer_ll.setVisibility(View.GONE);

                        Remove_ALL_from_cart();
                    }

                    // The flip animation replays on the seconds view with each tick.
                    Technique.FLIP_OUT_X.playOn(user_tim_sec_tv);

                    Log.e("act_minutes", minutes);
                    Log.e("act_seconds", seconds);
                }
            } else {
                stopService(new Intent(context, CountdownTimerService.class));
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Only clears the shared fields; super.onBackPressed() is not called, so Back does not
        // finish the activity unless a subclass overrides this.
        Global.New_Arrivals = "";
        Global.sort_by_status = "";
        Global.Filtered_Url = "";
        Global.Reseller_Address = false;
        Global.Address_Id = "";
        Global.Cust_Address_Id = "";
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Any failure to unregister is caught and printed so pausing continues.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void Load_Cart_Wh_Count() {
        // Requests the cart and wishlist counts for this user; the log line prints the URL without
        // the token.
        String url = Global.Api_Url + "counts?user_id=" + UserId + Global.Access_Token;
        Log.i("TAG", "test-" + Global.Api_Url + "counts?user_id=" + UserId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String res = "" + response.toString();
                try {
                    JSONObject data = response.getJSONObject("data");
                    String message = "" + data.getString("message");
                    JSONArray jsonArray_Cart = data.getJSONArray("cart_count");
                    JSONArray jsonArray_Wishlist = data.getJSONArray("Wishlist_count");

                    // Each loop keeps the last element's count. An empty array leaves the previous
                    // value, which starts as "".
                    for (int i = 0; i < jsonArray_Cart.length(); i++) {

                        cart_count = jsonArray_Cart.getJSONObject(i).getInt("cart_count") + "";
                    }
                    // The same text goes to the global badge reference, the local badge reference
                    // and Global.cart_qty.
                    Global.user_cart_qty.setText(cart_count);
                    cart_qty_txt.setText(cart_count);
                    Global.cart_qty = cart_count;

                    for (int i = 0; i < jsonArray_Wishlist.length(); i++) {

                        wishlist_count = jsonArray_Wishlist.getJSONObject(i).getInt("wishlist_count") + "";
                    }
                    Global.user_wishlist_qty.setVisibility(View.VISIBLE);
                    Global.user_wishlist_qty.setText(wishlist_count);
                    wishlist_qty_txt.setText(wishlist_count);

                    // A count of exactly "0" stops the countdown service and hides the timer. Any
                    // other text, including "", shows the cart badge and runs Check_Cart.
                    if (cart_count.equals("0")) {
                        stopService(new Intent(context, CountdownTimerService.class));
                        user_timer_ll.setVisibility(View.GONE);
                    } else {
                        Global.user_cart_qty.setVisibility(View.VISIBLE);
                        Global.user_cart_ci.setVisibility(View.VISIBLE);
                        Check_Cart();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

        // 120000 ms timeout, 2 retries and the default multiplier of 1. Volley adds timeout times
        // multiplier on each retry, so the attempts wait 120, 240 and 480 seconds.
        int MY_SOCKET_TIMEOUT_MS = 120000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is queued first, then this URL's cache entry and the whole queue cache are
        // cleared.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        AppController.getInstance().getRequestQueue().getCache().remove(url);
        AppController.getInstance().getRequestQueue().getCache().clear();
    }

    protected void Remove_ALL_from_cart() {
        String url = Global.Api_Url + "removeallcart?user_id=" + UserId + Global.Access_Token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String res = "" + response.toString();

                try {
                    JSONObject data = response.getJSONObject("data");
                    // Status 1 means the cart was emptied: the timer row hides,
                    // Global.alret_status is set, the shared fields reset, the wishlist opens and
                    // the counts reload. Status 0 shows a failure message; any other value does
                    // nothing.
                    cart_status = data.getInt("status") + "";

                    if (cart_status.equals("1")) {
                        utilHelper.Message(context, "Your Cart items Removed");

                        user_timer_ll.setVisibility(View.GONE);

                        Global.alret_status = true;
                        Global.New_Arrivals = "";
                        Global.sort_by_status = "";
                        Global.Filtered_Url = "";
                        Global.Reseller_Address = false;
                        Global.Address_Id = "";
                        Global.Cust_Address_Id = "";

                        startActivity(new Intent(context, Wish_List.class));

                        // Reloading the counts after removal lets a zero cart count stop
                        // CountdownTimerService through Load_Cart_Wh_Count.
                        Load_Cart_Wh_Count();
                    } else if (cart_status.equals("0")) {
                        utilHelper.Message(context, "Cart items Removal fails");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

        int MY_SOCKET_TIMEOUT_MS = 120000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        AppController.getInstance().getRequestQueue().getCache().remove(url);
        AppController.getInstance().getRequestQueue().getCache().clear();
    }

    protected void Remove_from_cart() {
        // Used on the logout path: the same removeallcart call, but success ends the session
        // instead of opening the wishlist.
        progress_rl.setVisibility(View.VISIBLE);

        String url = Global.Api_Url + "removeallcart?user_id=" + UserId + Global.Access_Token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String res = "" + response.toString();

                try {
                    JSONObject data = response.getJSONObject("data");
                    cart_status = data.getInt("status") + "";

                    // On success the timer service stops, this activity finishes, and then
                    // sessionManager.logoutUser runs; status 0 keeps the user logged in with a
                    // "Logout fails" message.
                    if (cart_status.equals("1")) {
                        stopService(new Intent(context, CountdownTimerService.class));
                        user_timer_ll.setVisibility(View.GONE);
                        finish();
                        sessionManager.logoutUser();
                        progress_rl.setVisibility(View.GONE);
                    } else if (cart_status.equals("0")) {
                        utilHelper.Message(context, "Logout fails");
                        progress_rl.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress_rl.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure hides the overlay and leaves the user logged in.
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

        int MY_SOCKET_TIMEOUT_MS = 120000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        AppController.getInstance().getRequestQueue().getCache().remove(url);
        AppController.getInstance().getRequestQueue().getCache().clear();
    }

    /**
     * Stores the refer-and-earn status from the server in Global.refer_earn_status, which decides
     * whether the user menu offers Refer & Earn.
     */
    protected void Check_R_E_Status() {
        // The user id is not part of this URL; the status is the same for every user.
        String url = Global.Api_Url + "refer_earn_status?" + Global.Access_Token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String res = "" + response.toString();
                try {
                    JSONObject data = response.getJSONObject("data");
                    String message = "" + data.getString("message");
                    JSONArray jsonArray = data.getJSONArray("data");
                    // The last element's "status" wins, and an empty array leaves
                    // Global.refer_earn_status unchanged.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        Global.refer_earn_status = jsonArray.getJSONObject(i).getInt("status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

        int MY_SOCKET_TIMEOUT_MS = 120000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Same queue-then-clear-cache order as the other requests here.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        AppController.getInstance().getRequestQueue().getCache().remove(url);
        AppController.getInstance().getRequestQueue().getCache().clear();
    }

    protected void Load_Noti_Count() {
        String url = Global.Api_Url + "count_notifications?user_id=" + UserId + Global.Access_Token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String res = "" + response.toString();

                try {
                    JSONObject data = response.getJSONObject("data");

                    // "status" and "success" must both be present, or the parse stops before the
                    // count is stored; the count itself comes from the "user_id" key.
                    String status = "" + data.getString("status");
                    String success = "" + data.getString("success");
                    Global.Noti_Count = "" + data.getString("user_id");

                    try {
                        // The count is parsed to an int for the ShortcutBadger launcher badge. A
                        // non-numeric value is caught, but Global.Noti_Count keeps the text and
                        // the popup still shows it.
                        ShortcutBadger.applyCount(context, Integer.parseInt(Global.Noti_Count));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

        int MY_SOCKET_TIMEOUT_MS = 120000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        AppController.getInstance().getRequestQueue().getCache().remove(url);
        AppController.getInstance().getRequestQueue().getCache().clear();
    }

    protected void Check_Cart() {
        // Runs only when CountdownTimerService is not running, and then calls removeallcart for
        // this user; the response only updates cart_status.
        if (!isServiceRunning(CountdownTimerService.class)) {
            String url = Global.Api_Url + "removeallcart?user_id=" + UserId + Global.Access_Token;

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String res = "" + response.toString();

                    try {
                        JSONObject data = response.getJSONObject("data");
                        cart_status = data.getInt("status") + "";

                        if (cart_status.equals("1")) {
                        } else if (cart_status.equals("0")) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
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

            int MY_SOCKET_TIMEOUT_MS = 120000;
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Queued on the shared AppController queue with the same 120 s, two-retry policy as
            // the other cart calls.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
            AppController.getInstance().getRequestQueue().getCache().remove(url);
            AppController.getInstance().getRequestQueue().getCache().clear();
        }
    }

    protected boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Lists running services up to Integer.MAX_VALUE and matches them by fully qualified class
        // name; the first match returns true, and no match returns false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
