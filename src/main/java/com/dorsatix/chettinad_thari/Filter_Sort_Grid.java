/*
 * Lists the products of the category path held in Global (parent, sub and sub-sub category) and
 * lets the user cycle the listing through four fragments: grid, list, detail and swipe. Each
 * fragment builds the same productlistbasedonfilters request from Global.Filtered_Url,
 * Global.sort_by_status and Global.New_Arrivals and loads pages into its own list. The sort dialog
 * and the Filter panel do not fetch anything themselves: they rewrite that Global state and
 * restart the activity with finish() and startActivity(getIntent()), and the new grid fragment
 * picks the state up. Load_Filter_Options turns a listing reply into the Global type, color,
 * design and price option lists that the Filter panel shows, and the panel's Apply builds
 * Global.Filtered_Url from the ticked options. The wishlist heart in all four views goes through
 * Add_to_wh, which hands over to Remove_from_wishlist when the server answers status "0".
 */
package com.dorsatix.chettinad_thari;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.pojo.Color_List_Pojo;
import com.dorsatix.chettinad_thari.pojo.Design_List_Pojo;
import com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo;
import com.dorsatix.chettinad_thari.pojo.Swipe_View_Pojo;
import com.dorsatix.chettinad_thari.pojo.Type_List_Pojo;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;
import com.dorsatix.chettinad_thari.swipe_view.SwipeStack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter_Sort_Grid extends Base_Activity {

    /**
     * The activity itself; adapters, Volley listeners and messages in the inner fragments use it,
     * except Swipe_View, which keeps its own application context.
     */
    Context context;
    TextView sub_cat_name, sub_sub_cat_name;
    ImageView fsg_views_icon,splash_txt, splash_txt1, splash_txt2;
    TextView fsg_views_txt, home_page_txt, cat_name;
    RelativeLayout fsg_diff_views, fsg_rlSortby, fsg_rlFilter;
    UtilHelper utilHelper = new UtilHelper();
    /**
     * Which view the next tap on the view switcher shows: 1 grid, 2 list, 3 detail, 4 swipe.
     * onCreate shows the grid itself and sets 2, so the first tap brings the list.
     */
    int GridChange = 1;
    LinearLayout fsg_path_movement_ll, no_more_ll;
    LinearLayout fsg_llFilterHeadingShow;
    /**
     * Price range from the latest listing response that carried one. Load_Filter_Options
     * multiplies these in place by currency_value when it builds the price bands.
     */
    double min_value, max_value;
    SessionManager sessionManager;
    /**
     * Read once in onCreate from SessionManager; every listing and wishlist URL sends it as
     * user_id. The "" + prefix turns the value into text whatever type getUserID returns.
     */
    String User_Id="";
    /**
     * Selections made in the Filter panel: ids for color, design and type, and the band label
     * strings for price. The panel refills them from the Global option lists each time it opens,
     * its checkbox clicks add and remove entries, and Apply turns them into query parameters.
     */
    ArrayList<String> price_filter_array = new ArrayList<>();
    ArrayList<String> color_filter_array = new ArrayList<>();
    ArrayList<String> design_filter_array = new ArrayList<>();
    ArrayList<String> type_filter_array = new ArrayList<>();


    /**
     * Sets up the breadcrumb, shows the grid fragment first and wires the view switcher, sort and
     * filter controls. The grid is put in place here rather than by a first tap, which is why
     * GridChange starts the cycle at 2 below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_sort_grid);
        context = this;
        sessionManager=new SessionManager(context);
        User_Id=""+sessionManager.getUserID();
        currency_fab.setVisibility(View.INVISIBLE);
        fsg_views_icon = findViewById(R.id.fsg_ivGrid);
        fsg_views_txt = findViewById(R.id.fsg_ivGrid_txt);
        fsg_llFilterHeadingShow = findViewById(R.id.fsg_llFilterHeadingShow);

        fsg_path_movement_ll = (LinearLayout) findViewById(R.id.fsg_path_movement_ll);
        no_more_ll = (LinearLayout) findViewById(R.id.fsg_no_more_ll);
        fsg_diff_views = findViewById(R.id.fsg_rlGrid);
        fsg_rlSortby = findViewById(R.id.fsg_rlSortby);
        fsg_rlFilter = findViewById(R.id.fsg_rlFilter);

        home_page_txt = (TextView) findViewById(R.id.fsg_home_page_txt);
        splash_txt = (ImageView) findViewById(R.id.fsg_slash);
        cat_name = (TextView) findViewById(R.id.fsg_cat_name);
        splash_txt1 = (ImageView) findViewById(R.id.fsg_slash1);
        sub_cat_name = (TextView) findViewById(R.id.fsg_sub_cat_name);
        splash_txt2 = (ImageView) findViewById(R.id.fsg_slash2);
        sub_sub_cat_name = (TextView) findViewById(R.id.fsg_sub_sub_cat_name);

        home_page_txt.setVisibility(View.VISIBLE);
        splash_txt.setVisibility(View.VISIBLE);
        cat_name.setVisibility(View.VISIBLE);
        splash_txt1.setVisibility(View.VISIBLE);
        sub_cat_name.setVisibility(View.VISIBLE);
        splash_txt2.setVisibility(View.VISIBLE);
        sub_sub_cat_name.setVisibility(View.VISIBLE);

        // The breadcrumb texts come from Global values set on the earlier category screens;
        // path_movment then makes the home, category and sub-category parts clickable.
        cat_name.setText(Global.ssc_parent_name);
        sub_cat_name.setText(Global.ssc_Sub_parent);
        sub_sub_cat_name.setText(Global.ssc_Name);

        path_movment();


        // Each fragment swap here and below replaces the content of fsg_flProductView and is added
        // to the back stack. onBackPressed finishes the activity without popping that stack, so
        // back leaves the screen instead of stepping through earlier views.
        Grid_View fr = new Grid_View();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fsg_flProductView, fr);
        transaction.addToBackStack(null);
        transaction.commit();

        // The switcher's icon and label name the view the next tap will bring, not the one on
        // screen: with the grid showing they read List.
        fsg_views_icon.setImageResource(R.drawable.list);
        fsg_views_txt.setText("List");
        GridChange = 2;
        mLinearListView.setVisibility(View.GONE);

        // Cycles grid, list, detail, swipe and back to grid. Example: GridChange is 2 after
        // onCreate, so the first tap shows List_View, labels the button Detail and sets 3; the
        // fourth tap shows Swipe_View, labels it Grid and sets 1.
        fsg_diff_views.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (GridChange == 1) {
                        Grid_View fr = new Grid_View();
                        FragmentManager manager = getFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.fsg_flProductView, fr);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        fsg_views_icon.setImageResource(R.drawable.list);
                        fsg_views_txt.setText("List");
                        GridChange++;
                    } else if (GridChange == 2) {
                        List_View fr = new List_View();
                        FragmentManager manager = getFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.fsg_flProductView, fr);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        fsg_views_icon.setImageResource(R.drawable.detail_view);
                        fsg_views_txt.setText("Detail");
                        GridChange++;
                    } else if (GridChange == 3) {
                        Deatil_View fr = new Deatil_View();
                        FragmentManager manager = getFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.fsg_flProductView, fr);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        fsg_views_icon.setImageResource(R.drawable.swipe_view);
                        fsg_views_txt.setText("Swipe");
                        GridChange++;
                    } else if (GridChange == 4) {
                        Swipe_View fr = new Swipe_View();
                        FragmentManager manager = getFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.fsg_flProductView, fr);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        fsg_views_icon.setImageResource(R.drawable.grid_view);
                        fsg_views_txt.setText("Grid");
                        GridChange = 1;
                    }

                } catch (Exception e) {
                    // A failure during a swap shows the exception message instead of crashing.
                    // GridChange is advanced only after the commit, so a throw from the
                    // transaction leaves it unchanged and the next tap tries the same view.
                    utilHelper.Message(context, e.getMessage());
                }
            }
        });

        // Sorting reloads by restarting the activity; see sort_by_window.
        fsg_rlSortby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort_by_window();
            }
        });

        // The Filter panel takes the product view's place like the other fragments and reads the
        // Global option lists filled by the latest Load_Filter_Options call, so it only has
        // options after a grid or swipe page has loaded.
        fsg_rlFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Filter fr = new Filter();
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.fsg_flProductView, fr);
                    transaction.addToBackStack(null);
                    transaction.commit();

                } catch (Exception e) {
                    utilHelper.Message(context, e.getMessage());
                }

            }
        });
        // Counts are loaded on create and again from onResume and after every successful wishlist
        // change.
        Load_Cart_Wh_Count();
    }


    /**
     * Finishes without calling super, so back leaves the screen at once rather than popping
     * fragments. The three Global flags are cleared so the next listing opened starts unsorted,
     * unfiltered and outside the new-arrivals mode.
     */
    public void onBackPressed() {
        finish();
        Global.New_Arrivals="";
        Global.sort_by_status="";
        Global.Filtered_Url="";
    }

    /**
     * Clears Global.Current_Page and refreshes the counts each time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page="";
        Load_Cart_Wh_Count();
        // When Global.pb_wh_status has been set elsewhere the activity restarts and reloads its
        // listing from the current Global state. The flag is cleared before the restart; without
        // that, the new instance's onResume would see it and restart again.
        if (Global.pb_wh_status){
            Global.pb_wh_status=false;
            finish();
            startActivity(getIntent());
        }
    }

    // Keeps the access token out of logged urls
    private String Strip_Token(String url) {
        // Removes every occurrence of the token text from the returned copy; the url passed in is
        // a String and stays unchanged, so the request still carries the token.
        return url.replace(String.valueOf(Global.Access_Token), "");
    }

    /**
     * Shows the two-choice sort dialog. Either choice stores the order in Global.sort_by_status
     * ("1" maps to sort=price_desc, "2" to sort=price_asc in every URL builder), drops any applied
     * filter and the new-arrivals mode, and restarts the activity so the grid reloads in the new
     * order.
     */
    protected void sort_by_window() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false);
        View alertLayout = getLayoutInflater().inflate(R.layout.sort_by, null);
        alertDialog.setView(alertLayout);
        // The builder is made non-cancelable, but the created dialog is set cancelable again right
        // after show, so back or a tap outside still closes it without changing the sort.
        final AlertDialog show = alertDialog.create();
        show.show();
        show.setCancelable(true);

        TextView sb_high_low = (TextView) alertLayout.findViewById(R.id.fsg_sb_hig_to_low);
        TextView sb_low_high = (TextView) alertLayout.findViewById(R.id.fsg_sb_low_to_high);

        sb_high_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing Filtered_Url here means choosing a sort discards ticked filters; the
                // grid reloads the plain category listing in the chosen order.
                Global.sort_by_status = "1";
                Global.Filtered_Url="";
                Global.New_Arrivals="";
                // finish() then startActivity(getIntent()) gives a fresh instance that builds its
                // fragments from the updated Global state; the dialog is dismissed last.
                finish();
                startActivity(getIntent());
                show.dismiss();

            }
        });

        sb_low_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.sort_by_status = "2";
                Global.Filtered_Url="";
                Global.New_Arrivals="";
                finish();
                startActivity(getIntent());
                show.dismiss();
            }
        });

    }


    /**
     * Wires the breadcrumb. Each link pulses, opens its screen, finishes this one and clears the
     * sort, filter and new-arrival flags. Before opening, the category links copy the ssc_* Global
     * values into the globals their target screen reads, so it opens on the same parent this
     * listing came from.
     */
    protected void path_movment() {

        home_page_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pulse starts as the next screen is launched; finish() follows, so the
                // animation runs on a view that is about to go.
                Technique.PULSE.playOn(home_page_txt);
                startActivity(new Intent(context, Home_Page.class));
                finish();
                Global.New_Arrivals="";
                Global.sort_by_status="";
                Global.Filtered_Url="";
            }
        });

        cat_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Technique.PULSE.playOn(cat_name);
                // Sub_Category is pointed at the parent category of this listing, by id and name.
                Global.hp_cat_id = Global.ssc_parent_id;
                Global.hp_cat_name = Global.ssc_parent_name;
                startActivity(new Intent(context, Sub_Category.class));
                finish();
                Global.New_Arrivals="";
                Global.sort_by_status="";
                Global.Filtered_Url="";
            }
        });

        sub_cat_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Technique.PULSE.playOn(sub_cat_name);
                // Sub_Sub_Category receives the sub-category and its parent, both id and name,
                // which it needs to rebuild its own breadcrumb.
                Global.sub_cat_id = Global.ssc_Sub_parent_id;
                Global.sub_cat_name = Global.ssc_Sub_parent;
                Global.sub_cat_parent = Global.ssc_parent_name;
                Global.sub_cat_parent_id = Global.ssc_parent_id;
                startActivity(new Intent(context, Sub_Sub_Category.class));
                finish();
                Global.New_Arrivals="";
                Global.sort_by_status="";
                Global.Filtered_Url="";
            }
        });

    }




    /**
     * Sends an AddtoWishlist GET for the product and user and updates the tapped heart from the
     * reply. Status "1" turns the heart red and refreshes the counts; status "0" passes the same
     * arguments to Remove_from_wishlist, which makes the heart a toggle; any other status changes
     * nothing.
     */
    protected void Add_to_wh(String prd_id,String user_id, final ImageView lv_whishlist, final int pos) {

        // The shake plays at once, before the request is even queued, so the user sees a response
        // to the tap while the reply is pending.
        Technique.TADA.playOn(lv_whishlist);

        // Global.Access_Token is appended as ready-made query text; Strip_Token removes it again
        // from the copy that is logged.
        String wh_url = Global.Api_Url+"AddtoWishlist?product_id="+prd_id+"&user_id="+user_id+Global.Access_Token;
        utilHelper.Log_Print("wh_url",Strip_Token(wh_url));

        final JsonObjectRequest str_req = new JsonObjectRequest(Request.Method.GET, wh_url, null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        String sResponse = ""+response.toString();
                        try {

                            // The reply's data field arrives as a string, so it is parsed a second
                            // time into its own JSONObject before msg and status are read from it.
                            String data = ""+response.getString("data");

                            JSONObject json_1 = new JSONObject(data);

                            String msg = ""+json_1.getString("msg");
                            String status = ""+json_1.getString("status");

                            // Status values are compared as strings; the "" + prefix above
                            // guarantees a non-null string to compare.
                            if (status.equals("1")){
                                utilHelper.Message(context,"Product Added to Whishlist");
                                lv_whishlist.setImageResource(R.drawable.whish_list_red);

                                Load_Cart_Wh_Count();

                            }else if (status.equals("0")){

                                // Status "0" hands over to the removal request with the same
                                // product, user and icon; Remove_from_wishlist then decides the
                                // icon from its own reply.
                                Remove_from_wishlist(prd_id, user_id, lv_whishlist, pos);
                            }

                        } catch (JSONException e) {
                            // A missing key or data that is not valid JSON lands here and shows
                            // the no-connection text, even when the network worked.
                            utilHelper.Message(context,"No Internet Connection");
                        }

                    }
                },

                new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {

                        // The first matching Volley error type picks its Global message; an error
                        // of none of these types shows nothing and leaves the heart as it was.
                        if (error instanceof NetworkError) {

                            utilHelper.Message(context,Global.network_error);
                        }
                        else if (error instanceof ServerError) {

                            utilHelper.Message(context,Global.server_error);
                        }
                        else if (error instanceof AuthFailureError) {
                            utilHelper.Message(context,Global.authentication_fail_error);
                        }
                        else if (error instanceof ParseError) {

                            utilHelper.Message(context,Global.parse_error);
                        }
                        else if (error instanceof NoConnectionError) {

                            utilHelper.Message(context,Global.no_connection_error);
                        }
                        else if (error instanceof TimeoutError) {

                            utilHelper.Message(context,Global.timeout_error);
                        }

                    }

                });
        // Each call builds a new RequestQueue, whereas the listing loads go through the
        // AppController queue.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(str_req);
        // 5000 ms initial timeout, Volley's default retry count and a backoff multiplier of 10;
        // the same policy is used for every request in this activity.
        str_req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));

    }


    /**
     * Sends RemoveFromWishlist for the product and user. Status "1" puts back the light heart and
     * refreshes the counts; "0" only shows a not-in-wishlist message and leaves the icon
     * unchanged. It is reached only through Add_to_wh's status "0" branch.
     */
    private void Remove_from_wishlist(String prd_id,String user_id, final ImageView lv_whishlist, final int posi) {

        String wh_url = Global.Api_Url+"RemoveFromWishlist?product_id="+prd_id+"&user_id="+user_id+Global.Access_Token;
        utilHelper.Log_Print("wh_url",Strip_Token(wh_url));

        final JsonObjectRequest str_req = new JsonObjectRequest(Request.Method.GET, wh_url, null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        String sResponse = ""+response.toString();
                        try {

                            // As in Add_to_wh, data is a JSON string that is parsed again before
                            // msg and status can be read.
                            String data = ""+response.getString("data");

                            JSONObject json_1 = new JSONObject(data);

                            String msg = ""+json_1.getString("msg");
                            String status = ""+json_1.getString("status");

                            // Only status "1" changes the icon, so the heart stays red if the
                            // removal is refused.
                            if (status.equals("1")){
                                utilHelper.Message(context,"Product Removed From Whishlist");
                                lv_whishlist.setImageResource(R.drawable.whish_list_lite);

                                Load_Cart_Wh_Count();

                            }else if (status.equals("0")){

                                // The product stays as it was in the list; no counts are reloaded
                                // for this outcome.
                                utilHelper.Message(context,"Product Not Available on Whishlist");


                            }

                        } catch (JSONException e) {
                            utilHelper.Message(context,"No Internet Connection");
                        }

                    }
                },

                new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {

                        // Same error-type-to-message mapping as Add_to_wh; the icon is untouched
                        // on failure.
                        if (error instanceof NetworkError) {

                            utilHelper.Message(context,Global.network_error);
                        }
                        else if (error instanceof ServerError) {

                            utilHelper.Message(context,Global.server_error);
                        }
                        else if (error instanceof AuthFailureError) {
                            utilHelper.Message(context,Global.authentication_fail_error);
                        }
                        else if (error instanceof ParseError) {

                            utilHelper.Message(context,Global.parse_error);
                        }
                        else if (error instanceof NoConnectionError) {

                            utilHelper.Message(context,Global.no_connection_error);
                        }
                        else if (error instanceof TimeoutError) {

                            utilHelper.Message(context,Global.timeout_error);
                        }


                    }

                });
        // Its own queue and the same 5000 ms, default-retries, multiplier-10 policy as Add_to_wh.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(str_req);
        str_req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }




    /**
     * Rebuilds the Global type, color, design and price lists that the Filter panel shows, from a
     * listing reply's data. Grid_View calls it on its first page, Swipe_View on every page.
     */
    protected void Load_Filter_Options(String data) throws JSONException {

        // min and max are optional: if reading min fails, max is not read either, and any field
        // not read keeps the value an earlier reply left (0 if none did). The price bands below
        // are built from whatever the fields then hold.
        try {
            min_value = new JSONObject(data).getInt("min");
            max_value = new JSONObject(data).getInt("max");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // typelist, colorlist and designlist are required. getJSONArray
        // throws if any is missing, which ends the caller's handler.
        JSONArray type_array = new JSONObject(data).getJSONArray("typelist");
        JSONArray color_array = new JSONObject(data).getJSONArray("colorlist");
        JSONArray design_array = new JSONObject(data).getJSONArray("designlist");

        try {

            // Each list is cleared before its loop, so a JSON error part way through leaves it
            // holding only the entries read so far; the error is printed and the next list is
            // still built.
            Global.type_List_array.clear();

            for (int i = 0; i < type_array.length(); i++) {

                String type_id = "" + type_array.getJSONObject(i).getString("id");
                String type_name = "" + type_array.getJSONObject(i).getString("name");
                String type_counto = "" + type_array.getJSONObject(i).getString("counto");

                // Options whose counto is the string "0" are left out. Every kept option starts
                // unticked, so each rebuild drops ticks made in an earlier panel.
                if (!(type_counto.equals("0"))) {

                    Type_List_Pojo type_pojo = new Type_List_Pojo(type_id, type_name, type_counto, false);
                    Global.type_List_array.add(type_pojo);

                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {

            Global.color_List_array.clear();

            for (int i = 0; i < color_array.length(); i++) {

                String color_id = "" + color_array.getJSONObject(i).getString("id");
                String color_name = "" + color_array.getJSONObject(i).getString("name");
                String color_counto = "" + color_array.getJSONObject(i).getString("counto");
                // hexvalue is kept as text; Color_Filter_Adapter turns it into a swatch with
                // Color.parseColor when the row is drawn.
                String color_hexvalue = "" + color_array.getJSONObject(i).getString("hexvalue");

                if (!(color_counto.equals("0"))) {

                    Color_List_Pojo color_pojo = new Color_List_Pojo(color_id, color_name, color_counto, color_hexvalue, false);
                    Global.color_List_array.add(color_pojo);

                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {

            Global.design_List_array.clear();

            for (int i = 0; i < design_array.length(); i++) {

                String design_id = "" + design_array.getJSONObject(i).getString("id");
                String design_name = "" + design_array.getJSONObject(i).getString("name");
                String design_counto = "" + design_array.getJSONObject(i).getString("counto");

                // Same zero-count rule as for types, so the panel shows only designs with
                // products.
                if (!(design_counto.equals("0"))) {

                    Design_List_Pojo design_pojo = new Design_List_Pojo(design_id, design_name, design_counto, false);
                    Global.design_List_array.add(design_pojo);

                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // A failure while building the price bands shows its message, and
        // the caller's cards still load.
        try{

            // The label list and the tick list are cleared together and each grows by one entry
            // per band below, so index i of price_List_boolean_array is the tick for band i;
            // Price_Filter_Adapter relies on that.
            Global.price_List_array.clear();
            Global.price_List_boolean_array.clear();


            // Scales the stored range into the display currency in place. The fields now hold
            // converted values until the next listing reply overwrites them.
            min_value = min_value*Global.currency_value;
            max_value = max_value*Global.currency_value;

            // The converted range is cut into three equal parts. Example: min 100, max 400 and a
            // factor of 1 give a part of 100 and cut points 200, 300 and 400; the bands read 0 -
            // 100.00, 101.00 - 200.00, 201.00 - 300.00, 301.00 - 400.00, then 401.00 up to the
            // fixed upper label.
            double mintomax = max_value - min_value;
            double part_value = mintomax / 3;

            double lti1 = min_value + part_value;
            double lti2 = min_value + 2 * part_value;
            // min plus three parts equals max_value, so the fourth band ends at the top of the
            // range and the fifth starts one above it.
            double lti3 = min_value + 3 * part_value;

            // Each band's lower end is the previous upper end plus 1 and all labels use two
            // decimals. These exact strings are what Apply sends as price values, so changing the
            // format changes the request.
            String price_1 = "0 - " + String.format("%.2f",min_value);
            String price_2 = String.format("%.2f",min_value+1) + " - " + String.format("%.2f",lti1);
            String price_3 = String.format("%.2f",lti1+1) + " - " + String.format("%.2f",lti2);
            String price_4 = String.format("%.2f",lti2+1) + " - " + String.format("%.2f",lti3);
            // The fifth band ends in fixed text, not a computed number, so it reads the same for
            // every category and currency.
            String price_5 = String.format("%.2f",max_value+1) + " - " + "1,00,000";

            Global.price_List_array.add(price_1);
            Global.price_List_boolean_array.add(false);

            Global.price_List_array.add(price_2);
            Global.price_List_boolean_array.add(false);

            Global.price_List_array.add(price_3);
            Global.price_List_boolean_array.add(false);

            Global.price_List_array.add(price_4);
            Global.price_List_boolean_array.add(false);

            Global.price_List_array.add(price_5);
            Global.price_List_boolean_array.add(false);

            // Both logs report the band list just built; five bands are expected when no step
            // above failed.
            Log.e("sv_Price_list",""+Global.price_List_array.toString());
            Log.e("sv_Price_list_array",""+Global.price_List_array.size());


        }catch (Exception e){
            // Any failure while building bands, formatting included, is printed and its message
            // shown; the type, color and design lists built earlier stay in place.
            e.printStackTrace();
            utilHelper.Message(context, e.getMessage());
        }
    }

    /**
     * Filter panel shown in place of the products. Four tab headers switch between four
     * RecyclerViews over the Global price, design, color and type lists; checkbox clicks record
     * each tick both in the activity's selection lists and in the Global lists, and Apply or Clear
     * rewrites Global.Filtered_Url and restarts the activity.
     */
    @SuppressLint("ValidFragment")
    class Filter extends DialogFragment {
        /**
         * Tab headers: the tapped one gets a white background and a visible arrow icon, the other
         * three go dim with their icons hidden.
         */
        LinearLayout clear_ll,apply_ll,ll_price, ll_design, ll_color, ll_type;
        TextView tv_price, tv_design, tv_color, tv_type;
        ImageView iv_price, iv_design, iv_color, iv_type;


        /**
         * Query text built by Apply. price_array_string grows by one repeated price parameter per
         * ticked band; the other three hold comma-joined ids.
         */
        String price_array_string="",design_array_string="",type_array_string="",color_array_string="";

        /**
         * One RecyclerView per option kind; only the one for the selected tab is visible at a
         * time.
         */
        RecyclerView price_recyclerView, color_recyclerView, design_recyclerView,type_recyclerView;
        LinearLayoutManager price_lv_layoutManager, color_lv_layoutManager, design_lv_layoutManager, type_lv_layoutManager;

        Price_Filter_Adapter price_adapter;
        Color_Filter_Adapter color_adapter;
        Design_Filter_Adapter design_adapter;
        Type_Filter_Adapter type_adapter;


        /**
         * Opens on the price tab. The other tabs build a fresh adapter over their Global list each
         * time they are tapped, so their rows always show the list's current ticks.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.filter_fragment, container, false);

            // The ticks outlive the panel in the Global option lists, so the selection lists start
            // from them: what the boxes show is what Apply sends.
            color_filter_array.clear();
            type_filter_array.clear();
            design_filter_array.clear();
            price_filter_array.clear();
            for (Color_List_Pojo c : Global.color_List_array) if (c.is_checked()) color_filter_array.add(c.getId());
            for (Type_List_Pojo t : Global.type_List_array) if (t.is_checked()) type_filter_array.add(t.getId());
            for (Design_List_Pojo d : Global.design_List_array) if (d.is_checked()) design_filter_array.add(d.getId());
            for (int i = 0; i < Global.price_List_array.size(); i++) if (Global.price_List_boolean_array.get(i)) price_filter_array.add(Global.price_List_array.get(i));

            clear_ll = rootView.findViewById(R.id.fsg_ff_clear_ll);
            apply_ll = rootView.findViewById(R.id.fsg_ff_apply_ll);

            price_recyclerView = rootView.findViewById(R.id.fsg_fltr_price_recycler);
            color_recyclerView = rootView.findViewById(R.id.fsg_fltr_color_recycler);
            design_recyclerView = rootView.findViewById(R.id.fsg_fltr_design_recycler);
            type_recyclerView = rootView.findViewById(R.id.fsg_fltr_type_recycler);

            // Each list gets its own vertical layout manager; nested scrolling is off so the lists
            // scroll with the panel.
            price_lv_layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            price_recyclerView.setLayoutManager(price_lv_layoutManager);
            price_recyclerView.setHasFixedSize(true);
            price_recyclerView.setNestedScrollingEnabled(false);

            color_lv_layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            color_recyclerView.setLayoutManager(color_lv_layoutManager);
            color_recyclerView.setHasFixedSize(true);
            color_recyclerView.setNestedScrollingEnabled(false);

            design_lv_layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            design_recyclerView.setLayoutManager(design_lv_layoutManager);
            design_recyclerView.setHasFixedSize(true);
            design_recyclerView.setNestedScrollingEnabled(false);

            type_lv_layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            type_recyclerView.setLayoutManager(type_lv_layoutManager);
            type_recyclerView.setHasFixedSize(true);
            type_recyclerView.setNestedScrollingEnabled(false);

            ll_price = (LinearLayout) rootView.findViewById(R.id.fsg_fl_pri_ll);
            ll_design = (LinearLayout) rootView.findViewById(R.id.fsg_fl_des_ll);
            ll_color = (LinearLayout) rootView.findViewById(R.id.fsg_fl_colr_ll);
            ll_type = (LinearLayout) rootView.findViewById(R.id.fsg_fl_type_ll);

            tv_price = (TextView) rootView.findViewById(R.id.fsg_fl_pri_tv);
            tv_design = (TextView) rootView.findViewById(R.id.fsg_fl_des_tv);
            tv_color = (TextView) rootView.findViewById(R.id.fsg_fl_colr_tv);
            tv_type = (TextView) rootView.findViewById(R.id.fsg_fl_type_tv);

            iv_price = (ImageView) rootView.findViewById(R.id.fsg_fl_pri_iv);
            iv_design = (ImageView) rootView.findViewById(R.id.fsg_fl_des_iv);
            iv_color = (ImageView) rootView.findViewById(R.id.fsg_fl_colr_iv);
            iv_type = (ImageView) rootView.findViewById(R.id.fsg_fl_type_iv);


            // The visibility set here matches the starting tab; the price adapter is attached at
            // once because no tab click has happened yet.
            price_recyclerView.setVisibility(View.VISIBLE);
            design_recyclerView.setVisibility(View.GONE);
            color_recyclerView.setVisibility(View.GONE);
            type_recyclerView.setVisibility(View.GONE);
            // Price rows read ticks from Global.price_List_boolean_array by position, since the
            // band labels are plain strings with no tick field.
            price_adapter = new Price_Filter_Adapter(context, Global.price_List_array);
            price_recyclerView.setAdapter(price_adapter);



            // Each tab click highlights its own header, dims and hides the arrows of the other
            // three, shows its own list and attaches a new adapter. Only the tapped tab's text
            // colour is changed here.
            ll_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ll_price.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_price.setTextColor(getResources().getColor(R.color.black));
                    iv_price.setVisibility(View.VISIBLE);
                    ll_design.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_design.setVisibility(View.INVISIBLE);
                    ll_color.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_color.setVisibility(View.INVISIBLE);
                    ll_type.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_type.setVisibility(View.INVISIBLE);
                    price_recyclerView.setVisibility(View.VISIBLE);
                    design_recyclerView.setVisibility(View.GONE);
                    color_recyclerView.setVisibility(View.GONE);
                    type_recyclerView.setVisibility(View.GONE);

                    price_adapter = new Price_Filter_Adapter(context, Global.price_List_array);
                    price_recyclerView.setAdapter(price_adapter);
                }
            });

            // Design tab: same header switching as the price tab, then the design list.
            ll_design.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ll_design.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_design.setTextColor(getResources().getColor(R.color.black));
                    iv_design.setVisibility(View.VISIBLE);
                    ll_price.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_price.setVisibility(View.INVISIBLE);
                    ll_color.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_color.setVisibility(View.INVISIBLE);
                    ll_type.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_type.setVisibility(View.INVISIBLE);

                    design_recyclerView.setVisibility(View.VISIBLE);
                    price_recyclerView.setVisibility(View.GONE);
                    color_recyclerView.setVisibility(View.GONE);
                    type_recyclerView.setVisibility(View.GONE);

                    // The Global option lists are filled by Load_Filter_Options from the grid's
                    // first page and from every swipe page.
                    design_adapter = new Design_Filter_Adapter(context, Global.design_List_array);
                    design_recyclerView.setAdapter(design_adapter);
                }
            });

            // Color tab: rows show a colour swatch next to the name and count.
            ll_color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ll_color.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_color.setTextColor(getResources().getColor(R.color.black));
                    iv_color.setVisibility(View.VISIBLE);
                    ll_price.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_price.setVisibility(View.INVISIBLE);
                    ll_design.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_design.setVisibility(View.INVISIBLE);
                    ll_type.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_type.setVisibility(View.INVISIBLE);


                    color_recyclerView.setVisibility(View.VISIBLE);
                    price_recyclerView.setVisibility(View.GONE);
                    design_recyclerView.setVisibility(View.GONE);
                    type_recyclerView.setVisibility(View.GONE);

                    // A new adapter on each tap rebinds every row from the Color_List_Pojo ticks,
                    // which checkbox clicks store on the pojos themselves.
                    color_adapter = new Color_Filter_Adapter(context, Global.color_List_array);
                    color_recyclerView.setAdapter(color_adapter);
                }
            });

            // Type tab: same header switching as the other tabs.
            ll_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ll_type.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_type.setTextColor(getResources().getColor(R.color.black));
                    iv_type.setVisibility(View.VISIBLE);
                    ll_price.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_price.setVisibility(View.INVISIBLE);
                    ll_design.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_design.setVisibility(View.INVISIBLE);
                    ll_color.setBackgroundColor(getResources().getColor(R.color.dim_white));
                    iv_color.setVisibility(View.INVISIBLE);

                    type_recyclerView.setVisibility(View.VISIBLE);
                    price_recyclerView.setVisibility(View.GONE);
                    design_recyclerView.setVisibility(View.GONE);
                    color_recyclerView.setVisibility(View.GONE);

                    // Type rows show name and product count like design rows.
                    type_adapter = new Type_Filter_Adapter(context, Global.type_List_array);
                    type_recyclerView.setAdapter(type_adapter);
                }
            });

            // Drops the applied filter and restarts the activity, and the selection lists owned
            // by this instance go with it.
            clear_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the filter is cleared; a chosen sort or the new-arrivals mode stays in
                    // Global and the reload uses it.
                    Global.Filtered_Url = "";
                    finish();
                    startActivity(getIntent());
                }
            });

            // Builds Global.Filtered_Url from the selections and restarts the activity. The URL
            // holds everything but the page, which each fragment appends as &page=N when it loads.
            apply_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Holds one price parameter at a time while the loop below appends them.
                    String center="";

                    // Each ticked band becomes its own repeated parameter, the URL-encoded form of
                    // price[]. Example: ticking 0 - 100.00 and 101.00 - 200.00 adds &price%5B%5D=0
                    // - 100.00&price%5B%5D=101.00 - 200.00, and the spaces become %20 a few lines
                    // down.
                    for (int i=0;i<price_filter_array.size();i++){
                        center="&price%5B%5D="+price_filter_array.get(i);
                        price_array_string=price_array_string+center;
                    }

                    Log.e("price_array_string",price_array_string);


                    // ArrayList.toString gives "[3, 7]"; dropping brackets and spaces leaves
                    // "3,7", the comma-joined ids sent as design, type and color. An empty
                    // selection leaves an empty value, so &type=&design=&color= is still sent.
                    design_array_string = design_filter_array.toString();
                    type_array_string = type_filter_array.toString();
                    color_array_string = color_filter_array.toString();

                    // Only spaces are encoded; the band labels contain nothing else needing it in
                    // the format Load_Filter_Options writes.
                    price_array_string = price_array_string.replaceAll(" ", "%20");
                    design_array_string = design_array_string.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "");
                    type_array_string = type_array_string.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "");
                    color_array_string = color_array_string.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "");



                    Log.e("design_array_string", design_array_string);
                    Log.e("type_array_string", type_array_string);
                    Log.e("color_array_string", color_array_string);


                    // Same branch order as the fragments' own URL builders: high-to-low sort,
                    // low-to-high sort, plain category listing, then new arrivals. The
                    // new-arrivals form sends no category ids.
                    if (Global.sort_by_status.equals("1")) {

                        Global.Filtered_Url = Global.Api_Url+"productlistbasedonfilters?category_id="+Global.ssc_parent_id+"&subcategory_id="+Global.ssc_Sub_parent_id+"&subsubcategory_id="+Global.ssc_id+"&user_id="+User_Id+"&sort=price_desc"+"&type="+type_array_string+"&design="+design_array_string+"&color="+color_array_string+price_array_string+Global.Access_Token;


                    }else if (Global.sort_by_status.equals("2")){


                        Global.Filtered_Url = Global.Api_Url+"productlistbasedonfilters?category_id="+Global.ssc_parent_id+"&subcategory_id="+Global.ssc_Sub_parent_id+"&subsubcategory_id="+Global.ssc_id+"&user_id="+User_Id+"&sort=price_asc"+"&type="+type_array_string+"&design="+design_array_string+"&color="+color_array_string+price_array_string+Global.Access_Token;

                    }else if (Global.New_Arrivals.equals("")) {

                        Global.Filtered_Url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&type=" + type_array_string + "&design=" + design_array_string + "&color=" + color_array_string + price_array_string + Global.Access_Token;

                    }else {

                        // New-arrivals mode keeps only the user and the filter values; the
                        // category path is not part of this query.
                        Global.Filtered_Url = Global.Api_Url+"productlistbasedonfilters?new_arrival=1&user_id="+User_Id+"&type="+type_array_string+"&design="+design_array_string+"&color="+color_array_string+price_array_string+Global.Access_Token;

                    }




                    // The token is cut from the logged copy only; Global.Filtered_Url keeps it,
                    // which is why the fragments append just the page to it.
                    Log.e("Filtered_Url", Strip_Token(Global.Filtered_Url));
                    // The sort is now inside Filtered_Url, so the flag is cleared; the fragments
                    // check Filtered_Url first and use it as it stands.
                    Global.sort_by_status = "";
                    finish();
                    startActivity(getIntent());
                }
            });

            return rootView;
        }


        /**
         * Rows for the price band strings. Tick state lives in Global.price_List_boolean_array at
         * the same index as the band.
         */
        public class Price_Filter_Adapter extends RecyclerView.Adapter<Price_Filter_Adapter.ViewHolder> {

            Context context;

            ArrayList<String> arrayList = new ArrayList<>();

            /**
             * Per-bind scratch values, overwritten for each row; they carry nothing from one row
             * to the next.
             */
            String Name;
            boolean checked;

            /**
             * Keeps the list it is given, Global.price_List_array itself, so rows follow any
             * rebuild of that list.
             */
            public Price_Filter_Adapter(Context context, ArrayList<String> arrayList) {

                this.arrayList = arrayList;
                this.context = context;

            }

            // Create new views (invoked by the layout manager)
            @Override
            public Price_Filter_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
                Price_Filter_Adapter.ViewHolder vh = new Price_Filter_Adapter.ViewHolder(v);

                return vh;
            }

            @Override
            public int getItemCount() {
                return arrayList.size();
            }

            // Replace the contents of a view (invoked by the layout manager)
            @Override
            public void onBindViewHolder(Price_Filter_Adapter.ViewHolder holder, int position) {

                try {

                    Name = "" + arrayList.get(position);
                    // Reads the tick by position, which works only while the two Global price
                    // lists have the same length, as Load_Filter_Options builds them.
                    checked = Global.price_List_boolean_array.get(position);
                    Log.e("price_checked", String.valueOf(checked));
                    holder.lv_prd_name.setText(Global.Cur_Type+" "+Name);


                    // Set on every bind because a recycled row keeps the previous row's checkbox
                    // state.
                    if (checked) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Provide a reference to the views for each data item
            // Complex data items may need more than one view per item, and
            // you provide access to all the views for a data item in a view holder
            public class ViewHolder extends RecyclerView.ViewHolder {


                private LinearLayout lv_linear_lay;
                private CheckBox checkBox;

                private TextView lv_prd_name;

                public ViewHolder(View v) {
                    super(v);


                    try {

                        // Rows use the shared filter_item layout; the price rows leave its colour
                        // swatch as the layout defines it.
                        checkBox = v.findViewById(R.id.fsg_ff_check_box);
                        lv_prd_name = v.findViewById(R.id.fsg_ff_name_txt);


                        // Attached once per holder; getAdapterPosition at click time finds the
                        // band the holder currently shows. Ticking adds the band string and sets
                        // its Global flag; unticking removes the first equal string and clears the
                        // flag.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The band label itself, not an index, is what price_filter_array
                                // keeps and what Apply sends.
                                String price = "" + arrayList.get(getAdapterPosition());

                                if (checkBox.isChecked()) {

                                    price_filter_array.add(price);
                                    Global.price_List_boolean_array.set(getAdapterPosition(),true);
                                    Log.e("price_filter_array",price_filter_array.toString());
                                    Log.e("price_filter_boolean_array", Global.price_List_boolean_array.toString());
                                } else {

                                    price_filter_array.remove(price);
                                    Global.price_List_boolean_array.set(getAdapterPosition(),false);
                                    Log.e("price_filter_array",price_filter_array.toString());
                                    Log.e("price_filter_boolean_array", Global.price_List_boolean_array.toString());
                                }


                            }
                        });

                    } catch (Exception e) {
                        // A missing view id shows the exception message; the holder is still
                        // returned, without its click listener.
                        utilHelper.Message(context, e.getMessage());
                    }
                }
            }

        }

        /**
         * Rows for Global.color_List_array. The tick is stored on each Color_List_Pojo, so it
         * survives closing and reopening the panel until Load_Filter_Options rebuilds the list.
         */
        public class Color_Filter_Adapter extends RecyclerView.Adapter<Color_Filter_Adapter.ViewHolder> {

            Context context;

            ArrayList<Color_List_Pojo> arrayList = new ArrayList<>();

            /**
             * Per-bind scratch values, as in the price adapter.
             */
            String id, Name, color_code, counto;
            boolean checked;

            public Color_Filter_Adapter(Context context, ArrayList<Color_List_Pojo> arrayList) {

                this.arrayList = arrayList;
                this.context = context;

            }

            // Create new views (invoked by the layout manager)
            @Override
            public Color_Filter_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
                Color_Filter_Adapter.ViewHolder vh = new Color_Filter_Adapter.ViewHolder(v);

                return vh;
            }

            @Override
            public int getItemCount() {
                return arrayList.size();
            }

            // Replace the contents of a view (invoked by the layout manager)
            @Override
            public void onBindViewHolder(Color_Filter_Adapter.ViewHolder holder, int position) {

                try {

                    Name = "" + arrayList.get(position).getName();
                    id = "" + arrayList.get(position).getId();
                    // The checkbox state comes from the pojo rather than from color_filter_array;
                    // Filter's onCreateView rebuilds that array from the same pojos, so both agree
                    // when the panel opens.
                    checked = arrayList.get(position).is_checked();
                    color_code = arrayList.get(position).getHexvalue();
                    counto = arrayList.get(position).getCounto();
                    // The label shows the name followed by its product count, e.g. Name (12).
                    holder.lv_prd_name.setText(Name + " (" + counto + ")");

                    holder.color_view.setVisibility(View.VISIBLE);

                    // Color.parseColor throws on a hex value it cannot read; the catch below then
                    // skips the checkbox update for this row, which keeps the recycled row's old
                    // tick on screen.
                    holder.color_view.setBackgroundColor(Color.parseColor(color_code));


                    if (checked) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Provide a reference to the views for each data item
            // Complex data items may need more than one view per item, and
            // you provide access to all the views for a data item in a view holder
            public class ViewHolder extends RecyclerView.ViewHolder {


                private LinearLayout lv_linear_lay;
                private CheckBox checkBox;

                private TextView lv_prd_name;
               private View color_view;

                public ViewHolder(View v) {
                    super(v);


                    try {

                        checkBox = v.findViewById(R.id.fsg_ff_check_box);
                        lv_prd_name = v.findViewById(R.id.fsg_ff_name_txt);

                        color_view = v.findViewById(R.id.fsg_ff_color_view);


                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Ids are kept as strings; remove(id) drops the first equal entry
                                // from color_filter_array.
                                String id = "" + arrayList.get(getAdapterPosition()).getId();

                                if (checkBox.isChecked()) {

                                    color_filter_array.add(id);
                                    Log.e("filter_array", color_filter_array.toString());
                                    // The pojo tick is what a later bind and the next panel open
                                    // read back.
                                    arrayList.get(getAdapterPosition()).setIs_checked(true);
                                    Log.e("checked button called", String.valueOf(checkBox.isChecked()));
                                } else {

                                    color_filter_array.remove(id);
                                    Log.e("filter_array", color_filter_array.toString());
                                    arrayList.get(getAdapterPosition()).setIs_checked(false);
                                    Log.e("checked button called", String.valueOf(checkBox.isChecked()));
                                }


                            }
                        });

                    } catch (Exception e) {
                        utilHelper.Message(context, e.getMessage());
                    }
                }
            }

        }

        /**
         * Same pattern as Color_Filter_Adapter without the swatch: ticks are stored on each
         * Design_List_Pojo and mirrored into design_filter_array.
         */
        public class Design_Filter_Adapter extends RecyclerView.Adapter<Design_Filter_Adapter.ViewHolder> {

            Context context;

            ArrayList<Design_List_Pojo> arrayList = new ArrayList<>();

            String id, Name, counto;
            boolean checked;

            public Design_Filter_Adapter(Context context, ArrayList<Design_List_Pojo> arrayList) {

                this.arrayList = arrayList;
                this.context = context;

            }

            // Create new views (invoked by the layout manager)
            @Override
            public Design_Filter_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
                Design_Filter_Adapter.ViewHolder vh = new Design_Filter_Adapter.ViewHolder(v);

                return vh;
            }

            @Override
            public int getItemCount() {
                return arrayList.size();
            }

            // Replace the contents of a view (invoked by the layout manager)
            @Override
            public void onBindViewHolder(Design_Filter_Adapter.ViewHolder holder, int position) {

                try {

                    Name = "" + arrayList.get(position).getName();
                    id = "" + arrayList.get(position).getId();
                    checked = arrayList.get(position).is_checked();
                    counto = arrayList.get(position).getCounto();
                    holder.lv_prd_name.setText(Name + " (" + counto + ")");

                    if (checked) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Provide a reference to the views for each data item
            // Complex data items may need more than one view per item, and
            // you provide access to all the views for a data item in a view holder
            public class ViewHolder extends RecyclerView.ViewHolder {


                private LinearLayout lv_linear_lay;
                private CheckBox checkBox;

                private TextView lv_prd_name;

                public ViewHolder(View v) {
                    super(v);


                    try {

                        checkBox = v.findViewById(R.id.fsg_ff_check_box);
                        lv_prd_name = v.findViewById(R.id.fsg_ff_name_txt);


                        // Keeps design_filter_array and the option's own tick in step on every
                        // click; the tick decides the checkbox on rebind.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String id = "" + arrayList.get(getAdapterPosition()).getId();

                                if (checkBox.isChecked()) {

                                    design_filter_array.add(id);
                                    Log.e("filter_array", design_filter_array.toString());
                                    arrayList.get(getAdapterPosition()).setIs_checked(true);
                                    Log.e("checked button called", String.valueOf(checkBox.isChecked()));
                                } else {

                                    design_filter_array.remove(id);
                                    Log.e("filter_array", design_filter_array.toString());
                                    arrayList.get(getAdapterPosition()).setIs_checked(false);
                                    Log.e("checked button called", String.valueOf(checkBox.isChecked()));
                                }


                            }
                        });

                    } catch (Exception e) {
                        utilHelper.Message(context, e.getMessage());
                    }
                }
            }

        }

        /**
         * Same pattern again for Global.type_List_array, with ticks on each Type_List_Pojo.
         */
        public class Type_Filter_Adapter extends RecyclerView.Adapter<Type_Filter_Adapter.ViewHolder> {

            Context context;

            ArrayList<Type_List_Pojo> arrayList = new ArrayList<>();

            String id, Name, counto;
            boolean checked;

            public Type_Filter_Adapter(Context context, ArrayList<Type_List_Pojo> arrayList) {

                this.arrayList = arrayList;
                this.context = context;

            }

            // Create new views (invoked by the layout manager)
            @Override
            public Type_Filter_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
                Type_Filter_Adapter.ViewHolder vh = new Type_Filter_Adapter.ViewHolder(v);

                return vh;
            }

            @Override
            public int getItemCount() {
                return arrayList.size();
            }

            // Replace the contents of a view (invoked by the layout manager)
            @Override
            public void onBindViewHolder(Type_Filter_Adapter.ViewHolder holder, int position) {

                try {

                    Name = "" + arrayList.get(position).getName();
                    id = "" + arrayList.get(position).getId();
                    checked = arrayList.get(position).is_checked();
                    counto = arrayList.get(position).getCounto();
                    holder.lv_prd_name.setText(Name + " (" + counto + ")");

                    if (checked) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Provide a reference to the views for each data item
            // Complex data items may need more than one view per item, and
            // you provide access to all the views for a data item in a view holder
            public class ViewHolder extends RecyclerView.ViewHolder {


                private LinearLayout lv_linear_lay;
                private CheckBox checkBox;

                private TextView lv_prd_name;

                public ViewHolder(View v) {
                    super(v);


                    try {

                        checkBox = v.findViewById(R.id.fsg_ff_check_box);
                        lv_prd_name = v.findViewById(R.id.fsg_ff_name_txt);


                        // Adds or removes the type id in type_filter_array and mirrors the tick on
                        // the pojo.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String id = "" + arrayList.get(getAdapterPosition()).getId();

                                if (checkBox.isChecked()) {

                                    type_filter_array.add(id);
                                    Log.e("filter_array", type_filter_array.toString());
                                    arrayList.get(getAdapterPosition()).setIs_checked(true);
                                    Log.e("checked button called", String.valueOf(checkBox.isChecked()));
                                } else {

                                    type_filter_array.remove(id);
                                    Log.e("filter_array", type_filter_array.toString());
                                    arrayList.get(getAdapterPosition()).setIs_checked(false);
                                    Log.e("checked button called", String.valueOf(checkBox.isChecked()));
                                }


                            }
                        });

                    } catch (Exception e) {
                        utilHelper.Message(context, e.getMessage());
                    }
                }
            }

        }
    }

//...................List View Part........................//

    @SuppressLint("ValidFragment")
    class List_View extends DialogFragment {

        /**
         * List_View shows products one per row. The first page is requested in onCreateView; later
         * pages come from Do_more_ListView_Data when the scroll listener sees the last item.
         * lv_recycler is the list inside the shared grid_view layout.
         */
        RecyclerView lv_recycler;
        ProgressBar lv_progress;

        /**
         * Rows shown by lv_adapter; later pages are appended to this same list and then
         * deduplicated by id.
         */
        ArrayList<com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo> list_view_Array_list = new ArrayList<>();
        LinearLayoutManager lv_layoutManager;
        List_View_Adapter lv_adapter;
        int visibleItemCount;
        int totalItemCount;
        int pastVisiblesItems;

        /**
         * Scratch values for the product being parsed, overwritten on each loop pass. currency
         * stays empty: the first page stores the reply's cur in each row, later pages store this
         * field.
         */
        String prd_id = "";
        String prd_name = "";
        String prd_price = "";
        String prd_off_price = "";
        String prd_discount = "";
        String prd_sub_cat = "";
        String prd_sub_cat_id = "";
        String prd_sub_sub_cat = "";
        String prd_sub_sub_cat_id = "";
        String prd_image = "";
        String wh_count = "";
        String currency = "";

        /**
         * Page last requested. It starts at 1 and rises by one per scroll trigger, whatever the
         * outcome of that request.
         */
        int list_view_pagenum = 1;
        String list_view_url = "";


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Reuses the grid_view layout for its recycler and small progress bar; only the layout
            // manager makes it a list.
            View view = inflater.inflate(R.layout.grid_view, container, false);

            lv_progress = (ProgressBar) view.findViewById(R.id.fsg_gv_progress_Bar);

            lv_recycler = (RecyclerView) view.findViewById(R.id.fsg_gv_recycler);
            lv_layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            lv_recycler.setLayoutManager(lv_layoutManager);
            lv_recycler.setHasFixedSize(true);
            lv_recycler.setNestedScrollingEnabled(false);

            // The filter and sort header is hidden until the first page returns rows.
            fsg_llFilterHeadingShow.setVisibility(View.GONE);

            list_view_Array_list.clear();

            // A non-empty Global.Filtered_Url wins and only gets the page added. Otherwise "1"
            // asks for price_desc and "2" for price_asc; with no sort, an empty New_Arrivals gives
            // the category listing and any other value the new-arrivals listing without category
            // ids.
            if (Global.Filtered_Url.equals("")) {

                if (Global.sort_by_status.equals("1")) {

                    list_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_desc&page=" + list_view_pagenum + Global.Access_Token;

                } else if (Global.sort_by_status.equals("2")) {

                    list_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_asc&page=" + list_view_pagenum + Global.Access_Token;

                }else if (Global.New_Arrivals.equals("")) {

                    list_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&page=" + list_view_pagenum + Global.Access_Token;

                }else {

                    list_view_url = Global.Api_Url + "productlistbasedonfilters?new_arrival=1&user_id=" + User_Id  + "&page=" + list_view_pagenum + Global.Access_Token;

                }


            } else {

                // Filtered_Url already ends with the token, so only the page is appended here.
                list_view_url = Global.Filtered_Url + "&page=" + list_view_pagenum;

            }

            // Hides the breadcrumb row while a product view is shown; the full-screen progress_rl
            // covers the first load, and lv_progress only later pages.
            fsg_path_movement_ll.setVisibility(View.GONE);
            progress_rl.setVisibility(View.VISIBLE);


            // The reply is a JSON object whose data field is itself JSON text; every value below
            // comes from parsing that text again.
            JsonObjectRequest str_req = new JsonObjectRequest(Request.Method.GET, list_view_url, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {


                            String sResponse = "" + response.toString();
                            try {

                                String msg = "" + response.getString("msg");
                                // data is a string, so each lookup below builds a new JSONObject
                                // from it.
                                String data = "" + response.getString("data");




                                // The reply's dollarValue becomes Global.currency_value, the
                                // factor every row binder multiplies prices by; cur is passed to
                                // utilHelper.Cur_Type and also stored in each row.
                                Global.currency_value = new JSONObject(data).getDouble("dollarValue");
                                String cur = new JSONObject(data).getString("cur");
                                utilHelper.Cur_Type(cur);


                                // min and max are stored for a later Load_Filter_Options call;
                                // this fragment does not call it itself.
                                min_value = new JSONObject(data).getInt("min");
                                max_value = new JSONObject(data).getInt("max");


                                JSONObject response_Obj1 = new JSONObject(data);

                                JSONObject product_list = response_Obj1.getJSONObject("productlist");

                                JSONArray data_array = product_list.getJSONArray("data");

                                // Every key is required: getString throws on a missing one and the
                                // whole page goes to the parse-error branch, so one incomplete
                                // product stops the page.
                                for (int i = 0; i < data_array.length(); i++) {

                                    prd_id = "" + data_array.getJSONObject(i).getString("id");
                                    prd_name = "" + data_array.getJSONObject(i).getString("name");
                                    prd_price = "" + data_array.getJSONObject(i).getString("price");
                                    prd_off_price = "" + data_array.getJSONObject(i).getString("offer_price");
                                    prd_discount = "" + data_array.getJSONObject(i).getString("discount");
                                    prd_sub_cat = "" + data_array.getJSONObject(i).getString("subcategory");
                                    prd_sub_cat_id = "" + data_array.getJSONObject(i).getString("subcategory_id");
                                    prd_sub_sub_cat = "" + data_array.getJSONObject(i).getString("subsubcategory");
                                    prd_sub_sub_cat_id = "" + data_array.getJSONObject(i).getString("subsubcategory_id");
                                    prd_image = "" + data_array.getJSONObject(i).getString("displayimages");
                                    wh_count = "" + data_array.getJSONObject(i).getString("wishlist_c");

                                    // Constructor arguments are positional, so their order has to
                                    // match Grid_View_Pojo's parameter list, with wishlist count
                                    // before currency and image last.
                                    com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo pojo = new com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo(prd_id, prd_name, prd_price, prd_off_price, prd_discount, prd_sub_cat, prd_sub_cat_id, prd_sub_sub_cat, prd_sub_sub_cat_id, wh_count, cur, prd_image);
                                    list_view_Array_list.add(pojo);
                                    Log.d("list_view_Array_list", "" + list_view_Array_list);

                                }

                                // An empty first page shows the no-more-products panel and
                                // attaches no adapter; the scroll listener below is still added.
                                if (list_view_Array_list.size() == 0) {

                                    progress_rl.setVisibility(View.GONE);

                                    no_more_ll.setVisibility(View.VISIBLE);

                                } else {

                                    // With rows present the header comes back and the full-screen
                                    // progress is hidden before the adapter is attached.
                                    fsg_llFilterHeadingShow.setVisibility(View.VISIBLE);
                                    progress_rl.setVisibility(View.GONE);

                                    lv_adapter = new List_View_Adapter(list_view_Array_list);
                                    lv_recycler.setAdapter(lv_adapter);
                                }



                                // The listener is added only after a successful first reply; dy >
                                // 0 limits the check to downward scrolls.
                                lv_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                    @Override
                                    public void onScrolled(RecyclerView recyclerView,
                                                           int dx, int dy) {
                                        if (dy > 0) //check for scroll down
                                        {
                                            visibleItemCount = lv_layoutManager.getChildCount();
                                            totalItemCount = lv_layoutManager.getItemCount();
                                            pastVisiblesItems = lv_layoutManager.findFirstVisibleItemPosition();

                                            // Loads the next page once the last item is on screen.
                                            // Example: 20 items, first visible index 16 and 4
                                            // children visible give 16 + 4 = 20 ≥ 20, so page 2 is
                                            // requested. The page number is advanced before the
                                            // request is sent and stays advanced whatever the
                                            // outcome. No page is asked for while lv_progress shows
                                            // one on its way, nor after an empty page (below).
                                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && lv_progress.getVisibility() != View.VISIBLE) {
                                                list_view_pagenum = list_view_pagenum + 1;
                                                Log.d("list_view_pagenum", "" + list_view_pagenum);
                                                Do_more_ListView_Data(list_view_pagenum);
                                            }
                                        }
                                    }
                                });



                            } catch (JSONException e) {
                                // A parse failure hides the full-screen progress and shows the
                                // parse-error text. The scroll listener is added inside the try
                                // after the loop, so a failure before it means no later page is
                                // requested.
                                e.printStackTrace();
                                progress_rl.setVisibility(View.GONE);
                                utilHelper.Message(context, Global.parse_error);
                            }

                        }
                    },

                    new Response.ErrorListener() {

                        @Override

                        public void onErrorResponse(VolleyError error) {

                            // Request errors hide the progress and map the Volley error type to a
                            // Global message, as in Add_to_wh; no listener exists afterwards, so
                            // scrolling loads nothing more.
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

            // Drops this URL's cached entry and then clears the whole Volley cache before
            // queueing, so every page is fetched from the server and not served from an earlier
            // reply.
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().remove(list_view_url);
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().clear();
            com.dorsatix.chettinad_thari.support.AppController.getInstance().addToRequestQueue(str_req);
            // 5000 ms initial timeout, default retry count and backoff multiplier 10, as for all
            // requests here.
            str_req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));

            return view;

        }

        /**
         * Loads the given page with the same URL rules as the first load, appends its rows,
         * removes repeated ids and refreshes lv_adapter. The parameter shadows the field of the
         * same name; the scroll listener passes the field after advancing it.
         */
        private void Do_more_ListView_Data(int list_view_pagenum) {

            if (Global.Filtered_Url.equals("")) {

                if (Global.sort_by_status.equals("1")) {

                    list_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_desc&page=" + list_view_pagenum + Global.Access_Token;

                } else if (Global.sort_by_status.equals("2")) {

                    list_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_asc&page=" + list_view_pagenum + Global.Access_Token;

                }else if (Global.New_Arrivals.equals("")) {

                    list_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&page=" + list_view_pagenum + Global.Access_Token;

                }else {

                    list_view_url = Global.Api_Url + "productlistbasedonfilters?new_arrival=1&user_id=" + User_Id  + "&page=" + list_view_pagenum + Global.Access_Token;

                }

            } else {

                list_view_url = Global.Filtered_Url + "&page=" + list_view_pagenum;

            }

            // Visible while this request runs; the scroll listener checks it so that a second page
            // is not requested at the same time.
            lv_progress.setVisibility(View.VISIBLE);
            Log.d("list_view_url", "" + Strip_Token(list_view_url));
            JsonObjectRequest str_req = new JsonObjectRequest(Request.Method.GET, list_view_url, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {


                            String sResponse = "" + response.toString();
                            try {

                                String msg = "" + response.getString("msg");
                                String data = "" + response.getString("data");

                                // This reply's min and max replace the stored range; the currency
                                // factor is not read again, so rows keep the first page's rate.
                                min_value = new JSONObject(data).getInt("min");
                                max_value = new JSONObject(data).getInt("max");


                                JSONObject response_Obj1 = new JSONObject(data);

                                JSONObject product_list = response_Obj1.getJSONObject("productlist");

                                JSONArray data_array = product_list.getJSONArray("data");

                                // Rows are appended after those already loaded; nothing is
                                // cleared, so the list grows page by page.
                                for (int i = 0; i < data_array.length(); i++) {

                                    prd_id = "" + data_array.getJSONObject(i).getString("id");
                                    prd_name = "" + data_array.getJSONObject(i).getString("name");
                                    prd_price = "" + data_array.getJSONObject(i).getString("price");
                                    prd_off_price = "" + data_array.getJSONObject(i).getString("offer_price");
                                    prd_discount = "" + data_array.getJSONObject(i).getString("discount");
                                    prd_sub_cat = "" + data_array.getJSONObject(i).getString("subcategory");
                                    prd_sub_cat_id = "" + data_array.getJSONObject(i).getString("subcategory_id");
                                    prd_sub_sub_cat = "" + data_array.getJSONObject(i).getString("subsubcategory");
                                    prd_sub_sub_cat_id = "" + data_array.getJSONObject(i).getString("subsubcategory_id");
                                    prd_image = "" + data_array.getJSONObject(i).getString("displayimages");
                                    wh_count = "" + data_array.getJSONObject(i).getString("wishlist_c");

                                    com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo pojo = new com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo(prd_id, prd_name, prd_price, prd_off_price, prd_discount, prd_sub_cat, prd_sub_cat_id, prd_sub_sub_cat, prd_sub_sub_cat_id,wh_count, currency, prd_image);
                                    list_view_Array_list.add(pojo);
                                    Log.d("list_view_Array_list", "" + list_view_Array_list);

                                }


                                // An empty page is the end of the data: no later page is asked for.
                                if (data_array.length() == 0) lv_recycler.clearOnScrollListeners();

                                // The adapter is refreshed once after the append and again after
                                // duplicates are removed.
                                lv_adapter.notifyDataSetChanged();

                                // Removes later rows whose id matches an earlier row's, keeping
                                // the first. size and j step back after each removal so the row
                                // shifted into slot j is checked. Example: ids 5, 8, 5, 9, 8
                                // become 5, 8, 9: i = 0 drops the second 5, then i = 1 drops the
                                // trailing 8. Cost grows with the square of the loaded rows.
                                int size = list_view_Array_list.size();

                                for (int i = 0; i < size; i++) {
                                    for (int j = i + 1; j < size; j++) {

                                        if ((list_view_Array_list.get(i).getId()).equals(list_view_Array_list.get(j).getId())) {

                                            list_view_Array_list.remove(j);
                                            size--;
                                            j--;
                                        }

                                    }
                                }

                                // INVISIBLE differs from VISIBLE, so from here the scroll listener
                                // may request the next page again.
                                lv_progress.setVisibility(View.INVISIBLE);
                                lv_adapter.notifyDataSetChanged();


                            } catch (JSONException e) {
                                // A parse failure only hides the small progress; the page number
                                // stays advanced, so the next trigger asks for the following page.
                                e.printStackTrace();
                                lv_progress.setVisibility(View.INVISIBLE);
                            }

                        }
                    },

                    new Response.ErrorListener() {

                        @Override

                        public void onErrorResponse(VolleyError error) {

                            // Hides both progress views; as after a parse failure, the page number
                            // stays advanced.
                            lv_progress.setVisibility(View.INVISIBLE);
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

            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().remove(list_view_url);
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().clear();
            com.dorsatix.chettinad_thari.support.AppController.getInstance().addToRequestQueue(str_req);
            str_req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));

        }

        /**
         * Binds Grid_View_Pojo rows to list_view_item: name, sub-category, converted price,
         * struck-through offer price and the wishlist heart. Its fields are per-bind scratch
         * values, not row state.
         */
        public class List_View_Adapter extends RecyclerView.Adapter<List_View_Adapter.ViewHolder> {

            ArrayList<com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo> arrayList = new ArrayList<>();

            String Name, Type, Image_url, currency,wh_count,discount;
            double Price, off_price;


            public List_View_Adapter(ArrayList<com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo> arrayList) {

                this.arrayList = arrayList;

            }

            // Create new views (invoked by the layout manager)
            @Override
            public List_View_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_item, parent, false);
                List_View_Adapter.ViewHolder vh = new List_View_Adapter.ViewHolder(v);

                return vh;
            }

            @Override
            public int getItemCount() {
                return arrayList.size();
            }

            // Replace the contents of a view (invoked by the layout manager)
            @Override
            public void onBindViewHolder(List_View_Adapter.ViewHolder holder, int position) {

                try {

                    Name = "" + arrayList.get(position).getName();
                    Type = "" + arrayList.get(position).getSubcategory();
                    // price and offer_price are stored as text and parsed here; a non-numeric
                    // value throws and the catch leaves the rest of this row as the recycled view
                    // had it.
                    Price = Double.parseDouble(arrayList.get(position).getPrice());
                    off_price = Double.parseDouble(arrayList.get(position).getOffer_price());
                    discount = "" + arrayList.get(position).getDiscount();
                    Image_url = "" + arrayList.get(position).getImage();
                    wh_count = "" + arrayList.get(position).getWishlist_cnt();
                    currency = "" + arrayList.get(position).getCurrency();


                    // Image paths from the reply are relative and get the Global.Image_Url_500
                    // prefix.
                    String url = "" + Global.Image_Url_500;
                    String full_img_url = url + Image_url;

                    holder.lv_prd_name.setText(Name);
                    holder.lv_prd_type.setText(Type);

                    // The row's price is multiplied by Global.currency_value and shown with two
                    // decimals as the main price, after the Global.Cur_Type prefix; offer_price
                    // goes through the same factor. Example: price 250 with a factor of 0.5 shows
                    // 125.00.
                    String discounted_price = String.format("%.2f", (Price*Global.currency_value));
                    off_price = off_price*Global.currency_value;

                    holder.lv_prd_price.setText(Global.Cur_Type+" "+discounted_price);

                    Glide.with(context).load(full_img_url).into(holder.lv_prd_img);

                    // The converted offer price appears, struck through, only when it is above
                    // zero; otherwise its view is removed from the layout.
                    if (off_price>0){
                        holder.lv_prd_off_price.setVisibility(View.VISIBLE);
                        holder.lv_prd_off_price.setText(Global.Cur_Type+" "+String.format("%.2f", off_price));
                        holder.lv_prd_off_price.setPaintFlags(holder.lv_prd_off_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else if (off_price<=0){
                        holder.lv_prd_off_price.setVisibility(View.GONE);
                        // Both branches set visibility, so a recycled row never keeps the previous
                        // row's offer price on screen.
                        holder.lv_prd_off_price.setGravity(Gravity.CENTER);
                    }

                    // A wishlist_c of "1" draws the red heart; any other value, including "0",
                    // draws the light one.
                    if (wh_count.equals("1")){
                        holder.lv_whishlist.setImageResource(R.drawable.whish_list_red);
                    }else {
                        holder.lv_whishlist.setImageResource(R.drawable.whish_list_lite);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Provide a reference to the views for each data item
            // Complex data items may need more than one view per item, and
            // you provide access to all the views for a data item in a view holder
            public class ViewHolder extends RecyclerView.ViewHolder {

                private TextView lv_prd_name;
                private TextView lv_prd_type;
                private TextView lv_prd_price;
                private TextView lv_prd_off_price;
                private TextView lv_prd_discount;
                private ImageView lv_prd_img;
                private ImageView lv_whishlist;

                private LinearLayout lv_linear_lay;

                public ViewHolder(View v) {
                    super(v);


                    try {
                        lv_prd_name = v.findViewById(R.id.fsg_lv_prd_name);
                        lv_prd_type = v.findViewById(R.id.fsg_lv_prd_type);
                        lv_prd_price = v.findViewById(R.id.fsg_lv_prd_price);
                        lv_prd_off_price = v.findViewById(R.id.fsg_lv_prd_off_price);
                        lv_prd_discount = v.findViewById(R.id.fsg_lv_prd_discount);
                        lv_prd_img = v.findViewById(R.id.fsg_lv_prd_img);
                        lv_whishlist = v.findViewById(R.id.fsg_lv_wishlist_img);

                        lv_linear_lay = v.findViewById(R.id.fsg_lv_ll);

                        // Tapping a row stores the product's id and name in Global with every
                        // space removed, then starts Product_Buy.
                        lv_linear_lay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Global.fsg_prd_id = "" + arrayList.get(getAdapterPosition()).getId();
                                Global.fsg_prd_name = "" + arrayList.get(getAdapterPosition()).getName();

                                // replaceAll(" ", "") removes every space, including those inside
                                // a multi-word name.
                                Global.fsg_prd_id = Global.fsg_prd_id.replaceAll(" ", "");
                                Global.fsg_prd_name = Global.fsg_prd_name.replaceAll(" ", "");

                                Intent intent = new Intent(context, Product_Buy.class);
                                startActivity(intent);
                            }
                        });

                        // The tapped icon itself is handed to Add_to_wh, so the reply recolours it
                        // directly without rebinding the row.
                        lv_whishlist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String prd_id = ""+arrayList.get(getAdapterPosition()).getId();
                                String user_id = ""+User_Id;

                                Add_to_wh(prd_id,user_id,lv_whishlist,getAdapterPosition());

                            }
                        });

                    } catch (Exception e) {
                        utilHelper.Message(context, e.getMessage());
                    }
                }
            }

        }

    }

//...................Grid View Part........................//

    @SuppressLint("ValidFragment")
    class Grid_View extends DialogFragment {

        /**
         * Grid_View shows products in two columns and is the view shown first. Of the grid, list
         * and detail views it is the only one that calls Load_Filter_Options, on its first page,
         * so the Filter panel's options normally come from here.
         */
        RecyclerView gv_recycler;
        ProgressBar gv_progress;

        /**
         * Rows shown by gv_adapter; Do_more_GridView_Data appends later pages to this list and
         * removes repeated ids.
         */
        ArrayList<com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo> grid_view_Array_list = new ArrayList<>();
        GridLayoutManager gv_layoutManager;
        Grid_View_Adapter gv_adapter;
        int visibleItemCount;
        int totalItemCount;
        int pastVisiblesItems;

        String prd_id = "";
        String prd_name = "";
        String prd_price = "";
        String prd_off_price = "";
        String prd_discount = "";
        String prd_sub_cat = "";
        String prd_sub_cat_id = "";
        String prd_sub_sub_cat = "";
        String prd_sub_sub_cat_id = "";
        String prd_image = "";
        String wh_count = "";
        String currency = "";

        int grid_view_pagenum = 1;
        String grid_view_url = "";


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.grid_view, container, false);

            gv_progress = (ProgressBar) view.findViewById(R.id.fsg_gv_progress_Bar);

            gv_recycler = (RecyclerView) view.findViewById(R.id.fsg_gv_recycler);
            // Two columns. The paging check below counts items, not rows, so it works unchanged
            // from the one-column views.
            gv_layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
            gv_recycler.setLayoutManager(gv_layoutManager);
            gv_recycler.setHasFixedSize(true);
            gv_recycler.setNestedScrollingEnabled(false);

            // The header is shown as soon as the grid opens, unlike List_View, which waits for
            // rows.
            fsg_llFilterHeadingShow.setVisibility(View.VISIBLE);
            grid_view_Array_list.clear();

            Log.e("TAG","fsg_url"+grid_view_url);

            // Same URL rules as List_View's first load: Filtered_Url first, then sort, then
            // category or new arrivals.
            if (Global.Filtered_Url.equals("")) {

                if (Global.sort_by_status.equals("1")) {

                    grid_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id +  "&sort=price_desc&page=" + grid_view_pagenum + Global.Access_Token;

                } else if (Global.sort_by_status.equals("2")) {

                    grid_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id  + "&sort=price_asc&page=" + grid_view_pagenum + Global.Access_Token;

                }else if (Global.New_Arrivals.equals("")) {

                    grid_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id  +  "&page=" + grid_view_pagenum + Global.Access_Token;

                }else {

                    grid_view_url = Global.Api_Url + "productlistbasedonfilters?new_arrival=1"  +  "&user_id=" + User_Id  +  "&page=" + grid_view_pagenum + Global.Access_Token;

                }

            } else {

                // Filtered_Url already carries the token and all filter values; only the page is
                // added.
                grid_view_url = Global.Filtered_Url + "&page=" + grid_view_pagenum;

            }

            fsg_path_movement_ll.setVisibility(View.GONE);

            Log.e("TAG","grid_view_url"+Strip_Token(grid_view_url));

            // The full-screen progress covers the first load; gv_progress is used only for later
            // pages.
            progress_rl.setVisibility(View.VISIBLE);

            JsonObjectRequest str_req = new JsonObjectRequest(Request.Method.GET, grid_view_url, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {


                            String sResponse = "" + response.toString();
                            try {

                                String msg = "" + response.getString("msg");
                                String data = "" + response.getString("data");

                                // The grid's first load sets the currency factor; min and max are
                                // read by Load_Filter_Options below.
                                Global.currency_value = new JSONObject(data).getDouble("dollarValue");
                                String cur = new JSONObject(data).getString("cur");
                                utilHelper.Cur_Type(cur);

                                JSONObject response_Obj1 = new JSONObject(data);

                                JSONObject product_list = response_Obj1.getJSONObject("productlist");

                                JSONArray data_array = product_list.getJSONArray("data");

                                for (int i = 0; i < data_array.length(); i++) {

                                    prd_id = "" + data_array.getJSONObject(i).getString("id");
                                    prd_name = "" + data_array.getJSONObject(i).getString("name");
                                    prd_price = "" + data_array.getJSONObject(i).getString("price");
                                    prd_off_price = "" + data_array.getJSONObject(i).getString("offer_price");
                                    prd_discount = "" + data_array.getJSONObject(i).getString("discount");
                                    prd_sub_cat = "" + data_array.getJSONObject(i).getString("subcategory");
                                    prd_sub_cat_id = "" + data_array.getJSONObject(i).getString("subcategory_id");
                                    prd_sub_sub_cat = "" + data_array.getJSONObject(i).getString("subsubcategory");
                                    prd_sub_sub_cat_id = "" + data_array.getJSONObject(i).getString("subsubcategory_id");
                                    prd_image = "" + data_array.getJSONObject(i).getString("displayimages");
                                    wh_count = "" + data_array.getJSONObject(i).getString("wishlist_c");

                                    // The first page stores the reply's cur in each row, as
                                    // List_View does.
                                    com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo pojo = new com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo(prd_id, prd_name, prd_price, prd_off_price, prd_discount, prd_sub_cat, prd_sub_cat_id, prd_sub_sub_cat, prd_sub_sub_cat_id, wh_count, cur, prd_image);
                                    grid_view_Array_list.add(pojo);
                                }

                                // An empty first page shows the no-more panel; Load_Filter_Options
                                // below still runs on the reply, so the Filter panel gets options
                                // even without products.
                                if (grid_view_Array_list.size() == 0) {

                                    progress_rl.setVisibility(View.GONE);

                                    no_more_ll.setVisibility(View.VISIBLE);

                                } else {

                                    fsg_llFilterHeadingShow.setVisibility(View.VISIBLE);
                                    progress_rl.setVisibility(View.GONE);

                                    gv_adapter = new Grid_View_Adapter(grid_view_Array_list);
                                    gv_recycler.setAdapter(gv_adapter);
                                }


                                // Paging follows the same rule as List_View's listener, with
                                // grid_view_pagenum and gv_progress.
                                gv_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                    @Override
                                    public void onScrolled(RecyclerView recyclerView,
                                                           int dx, int dy) {
                                        if (dy > 0) //check for scroll down
                                        {
                                            visibleItemCount = gv_layoutManager.getChildCount();
                                            totalItemCount = gv_layoutManager.getItemCount();
                                            pastVisiblesItems = gv_layoutManager.findFirstVisibleItemPosition();

                                            // End-of-list test on item counts; gv_progress being
                                            // visible marks a page already on its way.
                                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && gv_progress.getVisibility() != View.VISIBLE) {
                                                grid_view_pagenum = grid_view_pagenum + 1;
                                                Log.d("grid_view_pagenum", "" + grid_view_pagenum);
                                                Do_more_GridView_Data(grid_view_pagenum);
                                            }
                                        }
                                    }
                                });

                                // Runs after the listener is in place. A JSONException from it
                                // (typelist, colorlist or designlist missing) reaches the catch
                                // below and shows the parse-error text, although the products are
                                // already on screen.
                                Load_Filter_Options(data);

                            } catch (JSONException e) {
                                // Hides the full-screen progress whichever step failed; a failure
                                // before the listener was added stops paging.
                                e.printStackTrace();
                                progress_rl.setVisibility(View.GONE);
                                utilHelper.Message(context, Global.parse_error);
                            }

                        }
                    },

                    new Response.ErrorListener() {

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

            // Cache removal, queueing and retry policy as in List_View.
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().remove(grid_view_url);
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().clear();
            com.dorsatix.chettinad_thari.support.AppController.getInstance().addToRequestQueue(str_req);
            str_req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));

            return view;

        }

        /**
         * Next grid page. Unlike the list and detail loaders it reads neither min, max nor the
         * currency from the reply, so the filter range and rate stay as the first page left them.
         */
        private void Do_more_GridView_Data(int grid_view_pagenum) {

            if (Global.Filtered_Url.equals("")) {

                if (Global.sort_by_status.equals("1")) {

                    grid_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_desc&page=" + grid_view_pagenum + Global.Access_Token;

                } else if (Global.sort_by_status.equals("2")) {

                    grid_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_asc&page=" + grid_view_pagenum + Global.Access_Token;

                }else if (Global.New_Arrivals.equals("")) {

                    grid_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id  +  "&page=" + grid_view_pagenum + Global.Access_Token;

                }else {

                    grid_view_url = Global.Api_Url + "productlistbasedonfilters?new_arrival=1"  +  "&user_id=" + User_Id  +  "&page=" + grid_view_pagenum + Global.Access_Token;

                }

            } else {

                grid_view_url = Global.Filtered_Url + "&page=" + grid_view_pagenum;

            }

            // Visible while the request runs; the scroll listener checks it to avoid overlapping
            // page requests.
            gv_progress.setVisibility(View.VISIBLE);
            JsonObjectRequest str_req = new JsonObjectRequest(Request.Method.GET, grid_view_url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            String sResponse = "" + response.toString();
                            try {

                                String msg = "" + response.getString("msg");
                                String data = "" + response.getString("data");

                                JSONObject response_Obj1 = new JSONObject(data);
                                JSONObject product_list = response_Obj1.getJSONObject("productlist");
                                JSONArray data_array = product_list.getJSONArray("data");

                                for (int i = 0; i < data_array.length(); i++) {

                                    prd_id = "" + data_array.getJSONObject(i).getString("id");
                                    prd_name = "" + data_array.getJSONObject(i).getString("name");
                                    prd_price = "" + data_array.getJSONObject(i).getString("price");
                                    prd_off_price = "" + data_array.getJSONObject(i).getString("offer_price");
                                    prd_discount = "" + data_array.getJSONObject(i).getString("discount");
                                    prd_sub_cat = "" + data_array.getJSONObject(i).getString("subcategory");
                                    prd_sub_cat_id = "" + data_array.getJSONObject(i).getString("subcategory_id");
                                    prd_sub_sub_cat = "" + data_array.getJSONObject(i).getString("subsubcategory");
                                    prd_sub_sub_cat_id = "" + data_array.getJSONObject(i).getString("subsubcategory_id");
                                    prd_image = "" + data_array.getJSONObject(i).getString("displayimages");
                                    wh_count = "" + data_array.getJSONObject(i).getString("wishlist_c");

                                    com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo pojo = new com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo(prd_id, prd_name, prd_price, prd_off_price, prd_discount, prd_sub_cat, prd_sub_cat_id, prd_sub_sub_cat, prd_sub_sub_cat_id,wh_count, currency, prd_image);
                                    grid_view_Array_list.add(pojo);

                                }

                                // As in List_View, an empty page ends the paging.
                                if (data_array.length() == 0) gv_recycler.clearOnScrollListeners();

                                gv_adapter.notifyDataSetChanged();

                                // Same first-occurrence deduplication by id as
                                // Do_more_ListView_Data.
                                int size = grid_view_Array_list.size();
                                for (int i = 0; i < size; i++) {
                                    for (int j = i + 1; j < size; j++) {

                                        if ((grid_view_Array_list.get(i).getId()).equals(grid_view_Array_list.get(j).getId())) {

                                            grid_view_Array_list.remove(j);
                                            size--;
                                            j--;
                                        }

                                    }
                                }

                                // From here the scroll listener may trigger the next page again.
                                gv_progress.setVisibility(View.INVISIBLE);
                                gv_adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                gv_progress.setVisibility(View.INVISIBLE);
                            }

                        }
                    },

                    new Response.ErrorListener() {

                        @Override

                        public void onErrorResponse(VolleyError error) {

                            // Hides both progress views; the page number stays advanced.
                            progress_rl.setVisibility(View.GONE);

                            gv_progress.setVisibility(View.INVISIBLE);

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

            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().remove(grid_view_url);
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().clear();
            com.dorsatix.chettinad_thari.support.AppController.getInstance().addToRequestQueue(str_req);
            str_req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));

        }

        /**
         * Binds rows to grid_view_item; unlike the list adapter, the second text line shows the
         * sub-sub-category.
         */
        public class Grid_View_Adapter extends RecyclerView.Adapter<Grid_View_Adapter.ViewHolder> {

            ArrayList<com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo> arrayList = new ArrayList<>();

            String Name, Id, Type, Image_url,  currency,wh_count,discount;
            double Price, off_price;


            public Grid_View_Adapter(ArrayList<com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo> arrayList) {

                this.arrayList = arrayList;

            }

            // Create new views (invoked by the layout manager)
            @Override
            public Grid_View_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_view_item, parent, false);
                Grid_View_Adapter.ViewHolder vh = new Grid_View_Adapter.ViewHolder(v);

                return vh;
            }

            @Override
            public int getItemCount() {
                return arrayList.size();
            }

            // Replace the contents of a view (invoked by the layout manager)
            @Override
            public void onBindViewHolder(Grid_View_Adapter.ViewHolder holder, int position) {

                try {

                    Id = "" + arrayList.get(position).getId();
                    Name = "" + arrayList.get(position).getName();
                    // The grid card's type line is the sub-sub-category, the list row's is the
                    // sub-category.
                    Type = "" + arrayList.get(position).getSubsubcategory();
                    Price = Double.parseDouble(arrayList.get(position).getPrice());
                    off_price = Double.parseDouble(arrayList.get(position).getOffer_price());
                    discount = "" + arrayList.get(position).getDiscount();
                    Image_url = "" + arrayList.get(position).getImage();
                    wh_count = "" + arrayList.get(position).getWishlist_cnt();
                    currency = "" + arrayList.get(position).getCurrency();

                    String url = "" + Global.Image_Url_500;
                    String full_img_url = url + Image_url;

                    holder.gv_prd_name.setText(Name);
                    holder.gv_prd_tpye.setText(Type);

                    // Same conversion as the list rows: price times Global.currency_value, two
                    // decimals, after the Global.Cur_Type prefix.
                    String discounted_price = String.format("%.2f", (Price * Global.currency_value));
                    off_price = off_price * Global.currency_value;
                    holder.gv_prd_price.setText(Global.Cur_Type + " " + discounted_price);

                    Glide.with(context).load(full_img_url).into(holder.gv_prd_img);

                    // The converted offer price is shown struck through only when positive;
                    // otherwise the view is removed.
                    if (off_price > 0) {
                        holder.gv_prd_off_price.setVisibility(View.VISIBLE);
                        holder.gv_prd_off_price.setText(Global.Cur_Type + " " + String.format("%.2f", off_price));
                        holder.gv_prd_off_price.setPaintFlags(holder.gv_prd_off_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else if (off_price <= 0) {
                        holder.gv_prd_off_price.setVisibility(View.GONE);
                        holder.gv_prd_off_price.setGravity(Gravity.CENTER);
                    }

                    if (wh_count.equals("1")){
                        holder.gv_wh_img.setImageResource(R.drawable.whish_list_red);
                    }else {
                        holder.gv_wh_img.setImageResource(R.drawable.whish_list_lite);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Provide a reference to the views for each data item
            // Complex data items may need more than one view per item, and
            // you provide access to all the views for a data item in a view holder
            public class ViewHolder extends RecyclerView.ViewHolder {

                private TextView gv_prd_name;
                private TextView gv_prd_tpye;
                private TextView gv_prd_price;
                private TextView gv_prd_off_price;
                private TextView gv_prd_discount;
                private ImageView gv_prd_img;
                private ImageView gv_wh_img;

                private LinearLayout gv_linear_lay;

                public ViewHolder(View v) {
                    super(v);


                    try {
                        gv_prd_name = v.findViewById(R.id.fsg_gv_prd_name);
                        gv_prd_tpye = v.findViewById(R.id.fsg_gv_prd_type);
                        gv_prd_price = v.findViewById(R.id.fsg_gv_prd_price);
                        gv_prd_off_price = v.findViewById(R.id.fsg_gv_prd_off_price);
                        gv_prd_discount = v.findViewById(R.id.fsg_gv_prd_discount);
                        gv_prd_img = v.findViewById(R.id.fsg_gv_prd_img);
                        gv_wh_img = v.findViewById(R.id.fsg_gv_wh_img);

                        gv_linear_lay = v.findViewById(R.id.fsg_gv_ll);

                        // Tapping the card stores the product for Product_Buy exactly as the list
                        // rows do.
                        gv_linear_lay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                Global.fsg_prd_id = "" + arrayList.get(getAdapterPosition()).getId();
                                Global.fsg_prd_name = "" + arrayList.get(getAdapterPosition()).getName();

                                Global.fsg_prd_id = Global.fsg_prd_id.replaceAll(" ", "");
                                Global.fsg_prd_name = Global.fsg_prd_name.replaceAll(" ", "");

                                Intent intent = new Intent(context, Product_Buy.class);
                                startActivity(intent);
                            }
                        });

                        // Heart taps go through Add_to_wh with this card's icon, toggling the
                        // wishlist.
                        gv_wh_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String prd_id = "" + arrayList.get(getAdapterPosition()).getId();
                                String user_id = User_Id;

                                Add_to_wh(prd_id,user_id,gv_wh_img,getAdapterPosition());

                            }
                        });

                    } catch (Exception e) {
                        utilHelper.Message(context, e.getMessage());
                    }
                }
            }

        }
    }

    //..........Swipe_View Part

    @SuppressLint("ValidFragment")
    class Swipe_View extends DialogFragment implements SwipeStack.SwipeStackListener {

        /**
         * Swipe_View shows a card stack filled one page at a time. Load_Swipe_Items fills the
         * stack; onStackEmpty, the SwipeStack callback, asks for the next page and the stack is
         * reset onto it.
         */
        private SwipeStack mSwipeStack;
        private SwipeStackAdapter mAdapter;
        private Button mButtonLeft, mButtonRight;
        ImageView reload;
        /**
         * Its own application context and UtilHelper shadow the activity's fields, so messages and
         * Glide in this fragment use the application context.
         */
        Context context;
        ProgressBar sv_progress;
        UtilHelper utilHelper = new UtilHelper();

        /**
         * Cards of the current page only; Load_Swipe_Items clears it before each request.
         */
        ArrayList<com.dorsatix.chettinad_thari.pojo.Swipe_View_Pojo> swipe_view_Array_list = new ArrayList<>();

        String prd_id = "";
        String prd_name = "";
        String prd_price = "";
        String prd_off_price = "";
        String prd_discount = "";
        String prd_sub_cat = "";
        String prd_sub_cat_id = "";
        String prd_sub_sub_cat = "";
        String prd_sub_sub_cat_id = "";
        String prd_image = "";
        String wh_count = "";
        String currency = "";

        /**
         * Page to request next. It starts at 1 and moves on only after a page with products has
         * been put on the stack.
         */
        int page_number = 1;
        /**
         * Raised by onStackEmpty before asking for more and cleared after a successful refill; it
         * is passed to Load_Swipe_Items, whose parameter of the same name hides this field.
         */
        boolean on_stack_empty = false;
        /**
         * Last URL built, kept so the cache entry for it can be removed before queueing.
         */
        String swipe_view_url = "";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.swipe_view, container, false);

            // Application context, so Glide loads here are not tied to the fragment's lifecycle.
            context = getActivity().getApplicationContext();

            mSwipeStack = (SwipeStack) rootView.findViewById(R.id.fsg_swipeStack);
            mButtonLeft = (Button) rootView.findViewById(R.id.fsg_buttonSwipeLeft);
            mButtonRight = (Button) rootView.findViewById(R.id.fsg_buttonSwipeRight);
            sv_progress = (ProgressBar) rootView.findViewById(R.id.fsg_swipe_progress_Bar);

            reload = (ImageView) rootView.findViewById(R.id.fsg_swipe_reload);

            // Replaces this fragment with a new Swipe_View without adding it to the back stack;
            // the new instance starts again at page 1.
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.fsg_flProductView, new Swipe_View()).commit();
                }
            });


            // The buttons move the top card in code, one card per tap.
            mButtonLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mSwipeStack.swipeTopViewToLeft();

                }

            });

            mButtonRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mSwipeStack.swipeTopViewToRight();
                }

            });

            // The header stays hidden until a first page with products arrives.
            fsg_llFilterHeadingShow.setVisibility(View.GONE);

            // The listener is set before loading so the stack can report itself empty and trigger
            // the next page.
            mSwipeStack.setListener(this);


            // First load: page 1 with the refill flag false.
            Load_Swipe_Items(page_number, on_stack_empty);

            return rootView;
        }


        /**
         * Requests page pagenum with the same URL rules as the other views. on_stack_empty tells
         * the reply handler whether this is a refill (true) or the first load (false); the two
         * paths differ only in whether an empty page shows the no-more panel and whether the
         * header is revealed. Every reply also runs Load_Filter_Options.
         */
        protected void Load_Swipe_Items(int pagenum, final boolean on_stack_empty) {

            // SwipeStackAdapter keeps a reference to this same list, so clearing it also empties
            // the cards in use; callers here run this only at start and once the stack is empty.
            swipe_view_Array_list.clear();

            // Filtered_Url first, then sort, then category or new arrivals, as in the other views.
            if (Global.Filtered_Url.equals("")) {

                if (Global.sort_by_status.equals("1")) {

                    swipe_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id +  "&sort=price_desc&page=" + pagenum + Global.Access_Token;

                } else if (Global.sort_by_status.equals("2")) {

                    swipe_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_asc&page=" + pagenum + Global.Access_Token;

                }else if (Global.New_Arrivals.equals("")) {

                    swipe_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&page=" + pagenum + Global.Access_Token;

                }else {

                    swipe_view_url = Global.Api_Url + "productlistbasedonfilters?new_arrival=1" + "&user_id=" + User_Id + "&page=" + pagenum + Global.Access_Token;

                }

            } else {

                // Filtered_Url already carries the token; only the page is added.
                swipe_view_url = Global.Filtered_Url + "&page=" + pagenum;

            }


            Log.e("Swipe_url", Strip_Token(swipe_view_url));

            // The stack's own progress bar, hidden again in every branch of the reply handlers.
            sv_progress.setVisibility(View.VISIBLE);

            fsg_path_movement_ll.setVisibility(View.GONE);

            JsonObjectRequest str_req = new JsonObjectRequest(Request.Method.GET, swipe_view_url, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            String sResponse = "" + response.toString();
                            try {

                                String msg = "" + response.getString("msg");
                                String data = "" + response.getString("data");

                                // Every page resets the currency factor, so the cards use the
                                // latest reply's rate.
                                Global.currency_value = new JSONObject(data).getDouble("dollarValue");
                                String cur = new JSONObject(data).getString("cur");
                                utilHelper.Cur_Type(cur);


                                // Unlike the other views, min and max are not read here;
                                // Load_Filter_Options reads them itself from the same data.
                                JSONObject product_list = new JSONObject(data).getJSONObject("productlist");

                                JSONArray data_array = product_list.getJSONArray("data");

                                // Every key is required; a missing one sends the page to the
                                // catch, which only hides the progress.
                                for (int i = 0; i < data_array.length(); i++) {


                                    prd_id = "" + data_array.getJSONObject(i).getString("id");
                                    prd_name = "" + data_array.getJSONObject(i).getString("name");
                                    prd_price = "" + data_array.getJSONObject(i).getString("price");
                                    prd_off_price = "" + data_array.getJSONObject(i).getString("offer_price");
                                    prd_discount = "" + data_array.getJSONObject(i).getString("discount");
                                    prd_sub_cat = "" + data_array.getJSONObject(i).getString("subcategory");
                                    prd_sub_cat_id = "" + data_array.getJSONObject(i).getString("subcategory_id");
                                    prd_sub_sub_cat = "" + data_array.getJSONObject(i).getString("subsubcategory");
                                    prd_sub_sub_cat_id = "" + data_array.getJSONObject(i).getString("subsubcategory_id");
                                    prd_image = "" + data_array.getJSONObject(i).getString("displayimages");
                                    wh_count = "" + data_array.getJSONObject(i).getString("wishlist_c");


                                    // Swipe_View_Pojo takes the same positional arguments as
                                    // Grid_View_Pojo, with the reply's cur as currency.
                                    com.dorsatix.chettinad_thari.pojo.Swipe_View_Pojo pojo = new com.dorsatix.chettinad_thari.pojo.Swipe_View_Pojo(prd_id, prd_name, prd_price, prd_off_price, prd_discount, prd_sub_cat, prd_sub_cat_id, prd_sub_sub_cat, prd_sub_sub_cat_id, wh_count, cur, prd_image);

                                    swipe_view_Array_list.add(pojo);

                                }

                                // Rebuilds the Global filter options on every page, dropping
                                // ticks. A JSONException from it lands in the catch below, which
                                // only hides the progress, so this page's cards are not put on the
                                // stack.
                                Load_Filter_Options(data);



                                // Refill path. An empty page shows the reload icon and hides the
                                // buttons; otherwise the stack is reset onto a new adapter over
                                // this page and page_number moves on.
                                if (on_stack_empty) {
                                    if (swipe_view_Array_list.size() == 0) {

                                        reload.setVisibility(View.VISIBLE);
                                        sv_progress.setVisibility(View.INVISIBLE);
                                        mButtonLeft.setVisibility(View.GONE);
                                        mButtonRight.setVisibility(View.GONE);
                                    } else {

                                        reload.setVisibility(View.GONE);
                                        sv_progress.setVisibility(View.INVISIBLE);
                                        mButtonLeft.setVisibility(View.VISIBLE);
                                        mButtonRight.setVisibility(View.VISIBLE);

                                        // resetStack is called before the new adapter is set, so
                                        // the stack starts from the first card of the new page.
                                        mSwipeStack.resetStack();
                                        mAdapter = new SwipeStackAdapter(context, swipe_view_Array_list);
                                        mSwipeStack.setAdapter(mAdapter);

                                        // The parameter hides the field, so the qualified name is
                                        // needed to clear the field itself.
                                        Swipe_View.this.on_stack_empty = false;

                                        page_number = page_number + 1;
                                        Log.e("boolean_value_1", "" + on_stack_empty);
                                    }
                                } else {
                                    // First-load path: as above, but an empty page also shows the
                                    // no-more panel and a page with products reveals the header.
                                    if (swipe_view_Array_list.size() == 0) {

                                        // Shown only for an empty first page; an empty refill
                                        // shows just the reload icon.
                                        no_more_ll.setVisibility(View.VISIBLE);

                                        reload.setVisibility(View.VISIBLE);
                                        sv_progress.setVisibility(View.INVISIBLE);
                                        mButtonLeft.setVisibility(View.GONE);
                                        mButtonRight.setVisibility(View.GONE);
                                    } else {

                                        no_more_ll.setVisibility(View.GONE);

                                        reload.setVisibility(View.GONE);
                                        sv_progress.setVisibility(View.INVISIBLE);
                                        mButtonLeft.setVisibility(View.VISIBLE);
                                        mButtonRight.setVisibility(View.VISIBLE);

                                        fsg_llFilterHeadingShow.setVisibility(View.VISIBLE);
                                        mSwipeStack.resetStack();
                                        mAdapter = new SwipeStackAdapter(context, swipe_view_Array_list);
                                        mSwipeStack.setAdapter(mAdapter);

                                        // Example: page 1 loads and page_number becomes 2; when
                                        // its cards run out, onStackEmpty requests page 2.
                                        page_number = page_number + 1;
                                        Log.e("boolean_value_2", "" + on_stack_empty);

                                    }
                                }

                            } catch (JSONException e) {
                                // A parse failure hides the progress and leaves page_number and
                                // the stack as they were.
                                e.printStackTrace();
                                sv_progress.setVisibility(View.INVISIBLE);

                            }

                        }
                    },

                    new Response.ErrorListener() {

                        @Override

                        public void onErrorResponse(VolleyError error) {

                            // Request errors hide the progress and show the matching Global
                            // message; page_number does not move and the reload icon keeps its
                            // state.
                            sv_progress.setVisibility(View.INVISIBLE);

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

            // Cache removal, queueing and retry policy as in the other views.
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().remove(swipe_view_url);
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().clear();
            com.dorsatix.chettinad_thari.support.AppController.getInstance().addToRequestQueue(str_req);
            str_req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));

        }

        @Override
        public void onViewSwipedToRight(int position) {

            String swipedElementName = mAdapter.getItem(position).getName();

        }

        @Override
        public void onViewSwipedToLeft(int position) {
            String swipedElementName = mAdapter.getItem(position).getName();
        }

        /**
         * Re-sets the listener, raises the refill flag, shows the progress and requests
         * page_number, which the previous successful load already advanced.
         */
        @Override
        public void onStackEmpty() {
            // Setting the listener again keeps this fragment registered for the next empty stack.
            mSwipeStack.setListener(this);
            on_stack_empty = true;
            sv_progress.setVisibility(View.VISIBLE);
            Load_Swipe_Items(page_number, on_stack_empty);
        }

        /**
         * BaseAdapter over one page of cards; positions are indexes into that page, and getItemId
         * returns the position itself.
         */
        public class SwipeStackAdapter extends BaseAdapter {


            /**
             * The list given to the constructor, which is Swipe_View's swipe_view_Array_list; the
             * adapter reads it live.
             */
            ArrayList<com.dorsatix.chettinad_thari.pojo.Swipe_View_Pojo> swipe_array_list = new ArrayList<>();

            /**
             * Per-card scratch values, overwritten on each getView call.
             */
            String Name = "";
            String Type = "";
            double Price, off_price;
            String discount = "";
            String Image_url = "";
            String wh_count = "";
            String currency = "";
            Context context;

            /**
             * Built with Swipe_View's application context, which Glide and Product_Buy's intent
             * use.
             */
            public SwipeStackAdapter(Context context, ArrayList<com.dorsatix.chettinad_thari.pojo.Swipe_View_Pojo> swipe_array_list) {

                this.swipe_array_list = swipe_array_list;
                this.context = context;

            }


            @Override
            public int getCount() {
                return swipe_array_list.size();
            }

            @Override
            public Swipe_View_Pojo getItem(int position) {
                // Gives the card at position in the current page; onViewSwipedToLeft and
                // onViewSwipedToRight read it.
                return swipe_array_list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Reuses convertView when given; view lookups and click listeners are redone on each
             * call, and the listeners capture this call's position.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                View v = convertView;

                // A new card view is inflated only when no recycled one is offered.
                if (v == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    v = inflater.inflate(R.layout.swipe_view_item, parent, false);
                }

                TextView name = (TextView) v.findViewById(R.id.fsg_nsv_product_name);
                TextView type = (TextView) v.findViewById(R.id.fsg_nsv_product_ssc);
                TextView price = (TextView) v.findViewById(R.id.fsg_nsv_product_price);
                TextView off_price_txt = (TextView) v.findViewById(R.id.fsg_nsv_product_off_price);
                ImageView dummy_image = (ImageView) v.findViewById(R.id.fsg_nsv_product_dum_image);
                ImageView image = (ImageView) v.findViewById(R.id.fsg_nsv_product_image);
                ImageView wh_img = v.findViewById(R.id.fsg_nsv_wh_image);


                // Values come from the card at this position; the type line shows the
                // sub-sub-category, as in the grid.
                Name = "" + swipe_array_list.get(position).getName();
                Type = "" + swipe_array_list.get(position).getSubsubcategory();
                Price = Double.parseDouble(swipe_array_list.get(position).getPrice());
                off_price = Double.parseDouble(swipe_array_list.get(position).getOffer_price());
                discount = "" + swipe_array_list.get(position).getDiscount();
                Image_url = "" + swipe_array_list.get(position).getImage();
                wh_count = "" + swipe_array_list.get(position).getWishlist_cnt();
                currency = "" + swipe_array_list.get(position).getCurrency();


                // Relative image path plus the Global.Image_Url_500 prefix, as in the other views.
                String url = "" + Global.Image_Url_500;
                String full_img_url = url + Image_url;

                name.setText(Name);
                type.setText(Type);
                price.setText(Global.Cur_Type+" "+Price);

                // Same conversion as the list rows. Example: price 250 with a factor of 2 shows
                // 500.00, after the Global.Cur_Type prefix.
                String discounted_price = String.format("%.2f", (Price * Global.currency_value));
                off_price = off_price*Global.currency_value;
                price.setText(Global.Cur_Type+" "+discounted_price);

                Glide.with(context).load(full_img_url).into(image);



                // A positive converted offer price is shown struck through; zero or less removes
                // the view.
                if (off_price>0){
                    off_price_txt.setText(Global.Cur_Type+" "+String.format("%.2f", off_price));
                    off_price_txt.setPaintFlags(off_price_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }else if (off_price<=0){
                    off_price_txt.setVisibility(View.GONE);
                    off_price_txt.setGravity(Gravity.CENTER);
                }

                // A wishlist_c of "1" draws the red heart, anything else the light one.
                if (wh_count.equals("1")){
                    wh_img.setImageResource(R.drawable.whish_list_red);
                }else {
                    wh_img.setImageResource(R.drawable.whish_list_lite);
                }


                // Heart taps pass this card's id and icon to Add_to_wh, which recolours that icon
                // from the reply.
                wh_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String prd_id = ""+swipe_array_list.get(position).getId();
                        String user_id = ""+User_Id;

                        Add_to_wh(prd_id,user_id,wh_img,position);

                    }
                });

                // Taps on dummy_image open Product_Buy for this card, storing the id and name
                // without spaces as the other views do.
                dummy_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Global.fsg_prd_id = "" + swipe_array_list.get(position).getId();
                        Global.fsg_prd_name = "" + swipe_array_list.get(position).getName();

                        Global.fsg_prd_id = Global.fsg_prd_id.replaceAll(" ", "");
                        Global.fsg_prd_name = Global.fsg_prd_name.replaceAll(" ", "");

                        Intent intent = new Intent(context, Product_Buy.class);
                        startActivity(intent);
                    }
                });

                return v;
            }


        }


    }

//..........Detail_View Part

    @SuppressLint("ValidFragment")
    class Deatil_View extends DialogFragment {

        /**
         * Deatil_View shows one product per row with name, sub-category, sub-sub-category, prices
         * and heart, using the same first-load and paging flow as List_View.
         */
        RecyclerView dv_recycler;
        ProgressBar dv_progress;

        /**
         * Rows shown by dv_adapter; later pages are appended and deduplicated by id.
         */
        ArrayList<com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo> detail_view_Array_list = new ArrayList<>();
        LinearLayoutManager dv_layoutManager;
        Detail_View_Adapter dv_adapter;
        int visibleItemCount;
        int totalItemCount;
        int pastVisiblesItems;

        String prd_id = "";
        String prd_name = "";
        String prd_price = "";
        String prd_off_price = "";
        String prd_discount = "";
        String prd_sub_cat = "";
        String prd_sub_cat_id = "";
        String prd_sub_sub_cat = "";
        String prd_sub_sub_cat_id = "";
        String prd_image = "";
        String wh_count = "";
        String currency = "";

        /**
         * Page last requested; advanced by the scroll listener before each request and never moved
         * back.
         */
        int detail_view_pagenum = 1;
        String detail_view_url = "";


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Reuses the grid_view layout and its recycler and progress ids; the linear layout
            // manager makes it a list.
            View view = inflater.inflate(R.layout.grid_view, container, false);

            dv_progress = (ProgressBar) view.findViewById(R.id.fsg_gv_progress_Bar);

            dv_recycler = (RecyclerView) view.findViewById(R.id.fsg_gv_recycler);
            dv_layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            dv_recycler.setLayoutManager(dv_layoutManager);
            dv_recycler.setHasFixedSize(true);
            dv_recycler.setNestedScrollingEnabled(false);

            // The header stays hidden until the first page returns rows.
            fsg_llFilterHeadingShow.setVisibility(View.GONE);

            detail_view_Array_list.clear();


            // Same URL rules as List_View: Filtered_Url first, then sort, then category or new
            // arrivals.
            if (Global.Filtered_Url.equals("")) {

                if (Global.sort_by_status.equals("1")) {

                    detail_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_desc&page=" + detail_view_pagenum + Global.Access_Token;

                } else if (Global.sort_by_status.equals("2")) {

                    detail_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_asc&page=" + detail_view_pagenum + Global.Access_Token;

                }else if (Global.New_Arrivals.equals("")) {

                    detail_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id  + "&page=" + detail_view_pagenum + Global.Access_Token;

                }else {

                    detail_view_url = Global.Api_Url + "productlistbasedonfilters?new_arrival=1" + "&user_id=" + User_Id  + "&page=" + detail_view_pagenum + Global.Access_Token;

                }


            } else {

                detail_view_url = Global.Filtered_Url + "&page=" + detail_view_pagenum;

            }


            fsg_path_movement_ll.setVisibility(View.GONE);

            progress_rl.setVisibility(View.VISIBLE);

            JsonObjectRequest str_req = new JsonObjectRequest(Request.Method.GET, detail_view_url, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {


                            String sResponse = "" + response.toString();
                            try {

                                String msg = "" + response.getString("msg");
                                String data = "" + response.getString("data");

                                // The first page sets the currency factor and type, as in
                                // List_View.
                                Global.currency_value = new JSONObject(data).getDouble("dollarValue");
                                String cur = new JSONObject(data).getString("cur");
                                utilHelper.Cur_Type(cur);


                                // min and max are stored for a later Load_Filter_Options call;
                                // this view does not call it.
                                min_value = new JSONObject(data).getInt("min");
                                max_value = new JSONObject(data).getInt("max");

                                JSONObject response_Obj1 = new JSONObject(data);

                                JSONObject product_list = response_Obj1.getJSONObject("productlist");

                                JSONArray data_array = product_list.getJSONArray("data");

                                for (int i = 0; i < data_array.length(); i++) {

                                    prd_id = "" + data_array.getJSONObject(i).getString("id");
                                    prd_name = "" + data_array.getJSONObject(i).getString("name");
                                    prd_price = "" + data_array.getJSONObject(i).getString("price");
                                    prd_off_price = "" + data_array.getJSONObject(i).getString("offer_price");
                                    prd_discount = "" + data_array.getJSONObject(i).getString("discount");
                                    prd_sub_cat = "" + data_array.getJSONObject(i).getString("subcategory");
                                    prd_sub_cat_id = "" + data_array.getJSONObject(i).getString("subcategory_id");
                                    prd_sub_sub_cat = "" + data_array.getJSONObject(i).getString("subsubcategory");
                                    prd_sub_sub_cat_id = "" + data_array.getJSONObject(i).getString("subsubcategory_id");
                                    prd_image = "" + data_array.getJSONObject(i).getString("displayimages");
                                    wh_count = "" + data_array.getJSONObject(i).getString("wishlist_c");

                                    com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo pojo = new com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo(prd_id, prd_name, prd_price, prd_off_price, prd_discount, prd_sub_cat, prd_sub_cat_id, prd_sub_sub_cat, prd_sub_sub_cat_id,wh_count, cur, prd_image);
                                    detail_view_Array_list.add(pojo);
                                    Log.d("detail_view_Array_list", "" + detail_view_Array_list);

                                }

                                // An empty first page shows the no-more panel without attaching an
                                // adapter.
                                if (detail_view_Array_list.size() == 0) {

                                    progress_rl.setVisibility(View.GONE);

                                    no_more_ll.setVisibility(View.VISIBLE);

                                } else {

                                    fsg_llFilterHeadingShow.setVisibility(View.VISIBLE);
                                    progress_rl.setVisibility(View.GONE);


                                    dv_adapter = new Detail_View_Adapter(detail_view_Array_list);
                                    dv_recycler.setAdapter(dv_adapter);
                                }


                                // Paging works as in List_View, with detail_view_pagenum and
                                // dv_progress.
                                dv_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                    @Override
                                    public void onScrolled(RecyclerView recyclerView,
                                                           int dx, int dy) {
                                        if (dy > 0) //check for scroll down
                                        {
                                            visibleItemCount = dv_layoutManager.getChildCount();
                                            totalItemCount = dv_layoutManager.getItemCount();
                                            pastVisiblesItems = dv_layoutManager.findFirstVisibleItemPosition();

                                            // End-of-list test on item counts; a visible
                                            // dv_progress means a page is already on its way.
                                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && dv_progress.getVisibility() != View.VISIBLE) {
                                                detail_view_pagenum = detail_view_pagenum + 1;
                                                Log.d("detail_view_pagenum", "" + detail_view_pagenum);
                                                Do_more_DetailView_Data(detail_view_pagenum);
                                            }
                                        }
                                    }
                                });


                            } catch (JSONException e) {
                                // A parse failure hides the full-screen progress and shows the
                                // parse-error text; no scroll listener is added.
                                e.printStackTrace();
                                progress_rl.setVisibility(View.GONE);
                                utilHelper.Message(context, Global.parse_error);
                            }

                        }
                    },

                    new Response.ErrorListener() {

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

            // Cache removal, queueing and retry policy as in List_View.
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().remove(detail_view_url);
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().clear();
            com.dorsatix.chettinad_thari.support.AppController.getInstance().addToRequestQueue(str_req);
            str_req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));


            return view;

        }

        /**
         * Next detail page: same URL rules, appending, id deduplication and progress handling as
         * Do_more_ListView_Data. The parameter shadows the field of the same name.
         */
        private void Do_more_DetailView_Data(int detail_view_pagenum) {

            if (Global.Filtered_Url.equals("")) {

                if (Global.sort_by_status.equals("1")) {

                    detail_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_desc&page=" + detail_view_pagenum + Global.Access_Token;

                } else if (Global.sort_by_status.equals("2")) {

                    detail_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id + "&sort=price_asc&page=" + detail_view_pagenum + Global.Access_Token;

                }

                else if (Global.New_Arrivals.equals("")) {

                    detail_view_url = Global.Api_Url + "productlistbasedonfilters?category_id=" + Global.ssc_parent_id + "&subcategory_id=" + Global.ssc_Sub_parent_id + "&subsubcategory_id=" + Global.ssc_id + "&user_id=" + User_Id  + "&page=" + detail_view_pagenum + Global.Access_Token;

                }else {

                    detail_view_url = Global.Api_Url + "productlistbasedonfilters?new_arrival=1" + "&user_id=" + User_Id + "&page=" + detail_view_pagenum + Global.Access_Token;

                }

            } else {

                detail_view_url = Global.Filtered_Url + "&page=" + detail_view_pagenum;

            }

            Log.d("detail_view_url", "" + Strip_Token(detail_view_url));
            // Visible until the reply or an error arrives; the scroll listener checks it.
            dv_progress.setVisibility(View.VISIBLE);

            JsonObjectRequest str_req = new JsonObjectRequest(Request.Method.GET, detail_view_url, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {


                            String sResponse = "" + response.toString();
                            try {

                                String msg = "" + response.getString("msg");
                                String data = "" + response.getString("data");

                                // This reply's min and max replace the stored range, as in
                                // List_View's later pages.
                                min_value = new JSONObject(data).getInt("min");
                                max_value = new JSONObject(data).getInt("max");

                                JSONObject response_Obj1 = new JSONObject(data);

                                JSONObject product_list = response_Obj1.getJSONObject("productlist");

                                JSONArray data_array = product_list.getJSONArray("data");

                                for (int i = 0; i < data_array.length(); i++) {

                                    prd_id = "" + data_array.getJSONObject(i).getString("id");
                                    prd_name = "" + data_array.getJSONObject(i).getString("name");
                                    prd_price = "" + data_array.getJSONObject(i).getString("price");
                                    prd_off_price = "" + data_array.getJSONObject(i).getString("offer_price");
                                    prd_discount = "" + data_array.getJSONObject(i).getString("discount");
                                    prd_sub_cat = "" + data_array.getJSONObject(i).getString("subcategory");
                                    prd_sub_cat_id = "" + data_array.getJSONObject(i).getString("subcategory_id");
                                    prd_sub_sub_cat = "" + data_array.getJSONObject(i).getString("subsubcategory");
                                    prd_sub_sub_cat_id = "" + data_array.getJSONObject(i).getString("subsubcategory_id");
                                    prd_image = "" + data_array.getJSONObject(i).getString("displayimages");
                                    wh_count = "" + data_array.getJSONObject(i).getString("wishlist_c");

                                    com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo pojo = new com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo(prd_id, prd_name, prd_price, prd_off_price, prd_discount, prd_sub_cat, prd_sub_cat_id, prd_sub_sub_cat, prd_sub_sub_cat_id,wh_count, currency, prd_image);
                                    detail_view_Array_list.add(pojo);
                                    Log.d("detail_view_Array_list", "" + detail_view_Array_list);

                                }

                                // As in List_View, an empty page ends the paging.
                                if (data_array.length() == 0) dv_recycler.clearOnScrollListeners();

                                dv_adapter.notifyDataSetChanged();

                                // Same first-occurrence deduplication as the list: later rows with
                                // a repeated id are dropped.
                                int size = detail_view_Array_list.size();
                                for (int i = 0; i < size; i++) {
                                    for (int j = i + 1; j < size; j++) {

                                        if ((detail_view_Array_list.get(i).getId()).equals(detail_view_Array_list.get(j).getId())) {

                                            detail_view_Array_list.remove(j);
                                            size--;
                                            j--;
                                        }

                                    }
                                }

                                // From here the scroll listener may trigger the next page again.
                                dv_progress.setVisibility(View.INVISIBLE);
                                dv_adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Only the small progress is hidden; the page number stays
                                // advanced.
                                dv_progress.setVisibility(View.INVISIBLE);
                                Log.d("detail_view_array123", "error");
                            }

                        }
                    },

                    new Response.ErrorListener() {

                        @Override

                        public void onErrorResponse(VolleyError error) {

                            // Hides both progress views and shows the matching Global message; the
                            // page number stays advanced.
                            progress_rl.setVisibility(View.GONE);

                            dv_progress.setVisibility(View.INVISIBLE);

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

            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().remove(detail_view_url);
            com.dorsatix.chettinad_thari.support.AppController.getInstance().getRequestQueue().getCache().clear();
            com.dorsatix.chettinad_thari.support.AppController.getInstance().addToRequestQueue(str_req);
            str_req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));

        }


        /**
         * Binds rows to detail_view_item with name, both category levels, converted prices and
         * heart.
         */
        public class Detail_View_Adapter extends RecyclerView.Adapter<Detail_View_Adapter.ViewHolder> {

            ArrayList<com.dorsatix.chettinad_thari.pojo.Grid_View_Pojo> arrayList = new ArrayList<>();

            /**
             * Per-bind scratch values; Parent holds the sub-sub-category and Type the
             * sub-category.
             */
            String Name, Type, Parent, Image_url, discount,wh_count,currency;
            double Price, off_price;


            public Detail_View_Adapter(ArrayList<Grid_View_Pojo> arrayList) {

                this.arrayList = arrayList;

            }

            // Create new views (invoked by the layout manager)
            @Override
            public Detail_View_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_view_item, parent, false);
                Detail_View_Adapter.ViewHolder vh = new Detail_View_Adapter.ViewHolder(v);

                return vh;
            }

            @Override
            public int getItemCount() {
                return arrayList.size();
            }

            // Replace the contents of a view (invoked by the layout manager)
            @Override
            public void onBindViewHolder(Detail_View_Adapter.ViewHolder holder, int position) {

                try {

                    Name = "" + arrayList.get(position).getName();
                    // dv_prd_type gets the sub-category and dv_prd_parent the sub-sub-category,
                    // matching the view ids they are found by.
                    Type = "" + arrayList.get(position).getSubcategory();
                    Parent = "" + arrayList.get(position).getSubsubcategory();
                    // Non-numeric price text throws here, and the catch leaves the rest of the row
                    // as the recycled view had it.
                    Price = Double.parseDouble(arrayList.get(position).getPrice());
                    off_price = Double.parseDouble(arrayList.get(position).getOffer_price());
                    discount = "" + arrayList.get(position).getDiscount();
                    Image_url = "" + arrayList.get(position).getImage();
                    wh_count = "" + arrayList.get(position).getWishlist_cnt();
                    currency = "" + arrayList.get(position).getCurrency();

                    String url = "" + Global.Image_Url_500;
                    String full_img_url = url + Image_url;

                    holder.dv_prd_name.setText(Name);
                    holder.dv_prd_parent.setText(Parent);
                    holder.dv_prd_type.setText(Type);

                    // Same conversion as the list rows: price times Global.currency_value, two
                    // decimals.
                    String discounted_price = String.format("%.2f", (Price*Global.currency_value));
                    off_price = off_price*Global.currency_value;

                    holder.dv_prd_price.setText(Global.Cur_Type+" "+discounted_price);

                    Glide.with(context).load(full_img_url).into(holder.dv_prd_img);

                    // The converted offer price is shown struck through only when positive;
                    // otherwise its view is removed.
                    if (off_price>0){
                        holder.dv_prd_off_price.setVisibility(View.VISIBLE);
                        holder.dv_prd_off_price.setText(Global.Cur_Type+" "+String.format("%.2f", off_price));
                        holder.dv_prd_off_price.setPaintFlags(holder.dv_prd_off_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else if (off_price<=0){
                        holder.dv_prd_off_price.setVisibility(View.GONE);
                        holder.dv_prd_off_price.setGravity(Gravity.CENTER);
                    }

                    // The heart colour follows wishlist_c as in the other views.
                    if (wh_count.equals("1")){
                        holder.dv_wh_img.setImageResource(R.drawable.whish_list_red);
                    }else {
                        holder.dv_wh_img.setImageResource(R.drawable.whish_list_lite);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Provide a reference to the views for each data item
            // Complex data items may need more than one view per item, and
            // you provide access to all the views for a data item in a view holder
            public class ViewHolder extends RecyclerView.ViewHolder {

                private TextView dv_prd_name;
                private TextView dv_prd_type;
                private TextView dv_prd_parent;
                private TextView dv_prd_price;
                private TextView dv_prd_off_price;
                private TextView dv_prd_discount;
                private ImageView dv_prd_img;
                private ImageView dv_wh_img;

                private LinearLayout dv_linear_lay;

                public ViewHolder(View v) {
                    super(v);


                    try {
                        dv_prd_name = v.findViewById(R.id.fsg_dv_prd_name);
                        dv_prd_type = v.findViewById(R.id.fsg_dv_prd_sc_name);
                        dv_prd_parent = v.findViewById(R.id.fsg_dv_prd_ssc_name);
                        dv_prd_price = v.findViewById(R.id.fsg_dv_prd_price);
                        dv_prd_off_price = v.findViewById(R.id.fsg_dv_prd_off_price);
                        dv_prd_discount = v.findViewById(R.id.fsg_dv_prd_discount);
                        dv_prd_img = v.findViewById(R.id.fsg_dv_prd_img);
                        dv_wh_img = v.findViewById(R.id.fsg_dv_wh_img);

                        dv_linear_lay = v.findViewById(R.id.fsg_dv_ll);

                        // Tapping the row stores the product for Product_Buy, with spaces removed
                        // from id and name.
                        dv_linear_lay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                Global.fsg_prd_id = "" + arrayList.get(getAdapterPosition()).getId();
                                Global.fsg_prd_name = "" + arrayList.get(getAdapterPosition()).getName();

                                Global.fsg_prd_id = Global.fsg_prd_id.replaceAll(" ", "");
                                Global.fsg_prd_name = Global.fsg_prd_name.replaceAll(" ", "");

                                Intent intent = new Intent(context, Product_Buy.class);
                                startActivity(intent);
                            }
                        });

                        // Heart taps toggle the wishlist through Add_to_wh with this row's icon.
                        dv_wh_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String prd_id = "" + arrayList.get(getAdapterPosition()).getId();
                                String user_id = User_Id;

                                Add_to_wh(prd_id,user_id,dv_wh_img,getAdapterPosition());
                            }
                        });

                    } catch (Exception e) {
                        utilHelper.Message(context, e.getMessage());
                    }
                }
            }

        }

    }
}
