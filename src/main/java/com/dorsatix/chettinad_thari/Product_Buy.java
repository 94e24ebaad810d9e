/*
 * Shows one product's page. product_details fetches the product named by Global.fsg_prd_name and
 * Global.fsg_prd_id, then fills the image pager, thumbnail strip, prices and similar-products
 * strip, and only then attaches the add-to-cart, buy-now, spec and share listeners. Adding to cart
 * or buying calls the addcart endpoint and starts CountdownTimerService if it is not already
 * running. The heart on each preview image toggles the wishlist through Add_to_wh and
 * Remove_from_wishlist, and one shared Wh_status field draws every heart. Choosing a similar
 * product writes its name and id into Global and restarts this activity, which then loads that
 * product.
 */
package com.dorsatix.chettinad_thari;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.pojo.HP_VP_Pojo;
import com.dorsatix.chettinad_thari.pojo.Recent_View_Pojo;
import com.dorsatix.chettinad_thari.pojo.SBT_Pojo;
import com.dorsatix.chettinad_thari.servive_class.CountdownTimerService;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the product page. onCreate binds the views and starts the product load, then
 * attaches the toolbar listeners and refreshes the badge counts. onResume loads the product again
 * when Global.Cart_Delete_Status is set. The activity fields are read by the listeners when
 * tapped, not when attached, so a later load changes what they send.
 */
public class Product_Buy extends Base_Activity {

    UtilHelper utilHelper = new UtilHelper();
    LinearLayout simalr_prd_ll,bn_spec_lin,bn_buy_now_lin,go_to_cart_lin,add_to_cart_lin,share_ll_productbuy;
    TextView bn_product_name,bn_product_type,
            bn_product_price,bn_product_off_price,bn_product_discount,
            add_to_cart_txt;
    ImageView bn_product_dum_img;
    RecyclerView bn_prd_hor_recycler,bn_preview_recycler;
    Context context;
    /**
     * Holds one entry per displayimages item of every showproduct entry. The preview pager and the
     * thumbnail strip are both built over this same list, so position n is the same image in each.
     * product_details clears it before each load.
     */
    ArrayList<HP_VP_Pojo> bn_image_list_Array = new ArrayList<>();
    BN_Preview_Adapter horizontalAdapter_1;
    ArrayList<SBT_Pojo> sbt_list_Array = new ArrayList<>();
    /**
     * Filled from the similarsearch array in product_details and shown by RV_Adapter in
     * rv_recycler_view. It is cleared at the start of each load, so a reload does not add
     * duplicate cards.
     */
    ArrayList<Recent_View_Pojo> rv_list_Array = new ArrayList<Recent_View_Pojo>();
    SessionManager sessionManager;
    /**
     * Hold the product parsed from showproduct. Each entry overwrites them, so with several
     * entries the last one wins. prd_vary_id and prd_image end up with the values of the last
     * displayimages item of that entry. Add-to-cart and buy-now send these values, and share uses
     * prd_image.
     */
    String image_url = "",Url = "",prd_id = "",prd_name = "", User_Id = "",prd_category = "",prd_discount = "",
            prd_sub_cat = "",prd_sub_cat_id = "", prd_sub_sub_cat = "", prd_sub_sub_cat_id = "", prd_image = "",
            prd_vary_id = "",prd_html_content = "", prd_design = "", prd_color = "", prd_type = "", prd_currency = "";

    String sbt_product_id="", sbt_product_name="",sbt_product_varyid="",
            sbt_price_perproduct="", sbt_image ="", sbt_currency = "";

    /**
     * Scratch fields that are overwritten for each similarsearch entry and then copied into a new
     * Recent_View_Pojo.
     */
    String rv_product_id = "", rv_product_name = "",rv_product_sub_cat = "", rv_price_perproduct = "",
            rv_offer = "",rv_discount = "", rv_image = "", rv_currency = "";

    /**
     * BN_Preview_Adapter writes image_path and image on every bind, because that adapter does not
     * declare fields of those names. Wh_status holds the last wishlist count after a load, "1" or
     * "0" after a toggle, and "" before anything arrives. Only "1" draws the red heart.
     */
    String image_path = "",image="",Wh_status = "";
    /**
     * The last cart count from the product response. Any value other than 0 hides the add and buy
     * buttons and shows go-to-cart instead.
     */
    int cart_sts;
    private RecyclerView rv_recycler_view;
    /**
     * Shown just before ADD_to_Cart or Buy_Now is called, and dismissed in their success, failure
     * and error callbacks. So those methods expect it to be showing already.
     */
    ProgressDialog bn_progressDialog;
    /**
     * The raw price from the server. It is multiplied by Global.currency_value only for display,
     * so the spec dialog can convert it again and get the same figure. prd_offer_price, by
     * contrast, is replaced by its converted value after each load.
     */
    double prd_price = 0.00;
    double prd_offer_price = 0.00;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_buy);
        context = Product_Buy.this;
        sessionManager = new SessionManager(context);
        // The user id is turned into a String here, and it goes into every request URL this
        // activity builds.
        User_Id = ""+sessionManager.getUserID();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        currency_fab.setVisibility(View.INVISIBLE);
        rv_recycler_view = (RecyclerView)findViewById(R.id.bn_re_view_recycler);
        bn_prd_hor_recycler = (RecyclerView)findViewById(R.id.bn_preview_hori_recycler);
        bn_preview_recycler = (RecyclerView)findViewById(R.id.bn_preview_recycler);
        bn_buy_now_lin = (LinearLayout) findViewById(R.id.bn_bn_linear);
        bn_spec_lin = (LinearLayout) findViewById(R.id.bn_spec_linear);
        share_ll_productbuy = (LinearLayout) findViewById(R.id.bn_share_ll);
        bn_product_name = (TextView)findViewById(R.id.bn_product_name);
        bn_product_type = (TextView)findViewById(R.id.bn_product_type);
        bn_product_price = (TextView)findViewById(R.id.bn_product_price);
        bn_product_off_price = (TextView)findViewById(R.id.bn_product_off_price);
        bn_product_discount = (TextView)findViewById(R.id.bn_product_discount);
        bn_product_dum_img = (ImageView) findViewById(R.id.bn_product_dum_img);
        add_to_cart_lin = (LinearLayout) findViewById(R.id.bn_add_to_cart_lin);
        go_to_cart_lin = (LinearLayout) findViewById(R.id.bn_go_to_cart_lin);
        add_to_cart_txt = (TextView)findViewById(R.id.bn_add_to_cart_txt);
        simalr_prd_ll = (LinearLayout)findViewById(R.id.bn_simalr_product_ll);

        // Runs before the listeners below are attached. The add, buy, spec and share buttons get
        // their listeners only inside the response handler, so until the first response arrives,
        // tapping them does nothing.
        product_details();

        // Go-to-cart always ends in Cart, and both branches finish this activity. When the
        // countdown service is not running, a message is shown and the service is started first,
        // so Cart opens with the timer running.
        go_to_cart_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (!isServiceRunning(CountdownTimerService.class)) {


                        utilHelper.Message(context,"Add the product to the cart");

                        Intent days_trigger_service = new Intent(context, CountdownTimerService.class);
                        startService(days_trigger_service);

                        startActivity(new Intent(context, Cart.class));
                        finish();
                    }else {
                        startActivity(new Intent(context, Cart.class));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        user_cart_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Badge text "0" counts as an empty cart, and only an information dialog is
                    // shown. Any other text opens the cart, but only while the countdown service
                    // is running.
                    if (Global.user_cart_qty.getText().equals("0")) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setIcon(getResources().getDrawable(R.drawable.logo));
                        alertDialogBuilder.setTitle("No More Items in Cart");
                        alertDialogBuilder.setMessage("Continue to Shopping!");
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog S_dialog = alertDialogBuilder.create();
                        // The window animation is set between create() and show(), when the
                        // dialog's window already exists and the animation can still take effect.
                        S_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        S_dialog.show();

                    } else {
                        Technique.PULSE.playOn(user_cart_iv);
                        if (!isServiceRunning(CountdownTimerService.class)) {
                            // Without a running timer the cart is not opened at all, and the user
                            // gets only this message.
                            utilHelper.Message(context, "Oops!,Cart Allowance Restricted");
                        } else {
                            // Clears the listing filters and address selection kept in Global
                            // before leaving. The wishlist and search icons do the same reset
                            // before opening their screens.
                            Global.New_Arrivals = "";
                            Global.sort_by_status = "";
                            Global.Filtered_Url = "";
                            Global.Reseller_Address = false;
                            Global.Address_Id = "";
                            Global.Cust_Address_Id = "";
                            finish();
                            startActivity(new Intent(context, Cart.class));
                        }
                    }
                }catch (Resources.NotFoundException e) {e.printStackTrace();}
            }
        });

        user_wishlist_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Same pattern as the cart icon, except that the countdown service is not
                    // checked before Wish_List is opened.
                    if (Global.user_wishlist_qty.getText().equals("0")) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setIcon(getResources().getDrawable(R.drawable.logo));
                        alertDialogBuilder.setTitle("No More Items in Wishlist");
                        alertDialogBuilder.setMessage("Continue to Shopping!");
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog S_dialog = alertDialogBuilder.create();
                        S_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        S_dialog.show();

                    } else {
                        Technique.PULSE.playOn(user_wishlist_iv);

                        Global.New_Arrivals = "";
                        Global.sort_by_status = "";
                        Global.Filtered_Url = "";
                        Global.Reseller_Address = false;
                        Global.Address_Id = "";
                        Global.Cust_Address_Id = "";
                        finish();
                        startActivity(new Intent(context, Wish_List.class));
                    }
                }catch (Resources.NotFoundException e) {e.printStackTrace();}
            }
        });

        user_search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Search needs no badge check. It plays the pulse, resets the same Global
                    // fields and replaces this screen with Search_Activity.
                    Technique.PULSE.playOn(user_search_iv);

                    Global.New_Arrivals = "";
                    Global.sort_by_status = "";
                    Global.Filtered_Url = "";
                    Global.Reseller_Address = false;
                    Global.Address_Id = "";
                    Global.Cust_Address_Id = "";
                    finish();
                    startActivity(new Intent(context, Search_Activity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Load_Cart_Wh_Count();
    }

    /**
     * Loads the current product and rebuilds the page from the response. The three lists are
     * cleared first, so a reload from onResume starts from empty. On success it parses the
     * wishlist and cart counts, the description html, the product with its images and the similar
     * products. It then builds the adapters, sets the prices and button visibility, and attaches
     * the button listeners. Errors only hide the spinner and show a message.
     */
    protected void product_details() {

        bn_image_list_Array.clear();
        sbt_list_Array.clear();
        rv_list_Array.clear();
        progress_rl.setVisibility(View.VISIBLE);
        // %5E is a URL-encoded '^' that joins the URL-encoded name and the id into one
        // product_name value. For example, name "Silk" and id "42" give product_name=Silk%5E42.
        Url = Global.Api_Url+"buy_product?"+"product_name="+ Uri.encode(Global.fsg_prd_name)+"%5E"+Global.fsg_prd_id +
                "&user_id="+User_Id;


        // The URL is logged before Global.Access_Token is appended, so the token does not appear
        // in the log line.
        Log.e("TAG", "sub_subcat_url1" + Url);
        Url = Url + Global.Access_Token;

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, Url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String result = response.toString();
                try {
                    String msg = response.getString("msg");
                    Log.e("msg",""+msg);
                    JSONObject data = response.getJSONObject("data");
                    // Multiplier for every price this activity and its adapters display. For
                    // example, 0.5 turns a price of 200 into 100.00. It is kept in Global rather
                    // than in this activity, so the latest load sets it.
                    Global.currency_value = data.getDouble("dollarValue");
                    String cur = ""+data.getString("cur");
                    utilHelper.Cur_Type(cur);

                    JSONArray wishlist = data.getJSONArray("wishlist");
                    // Only the last wishlist entry's count survives the loop; an empty array
                    // leaves "", as on first load.
                    Wh_status = "";
                    for(int w = 0; w < wishlist.length(); w++){
                        Wh_status = ""+wishlist.getJSONObject(w).getInt("count");
                    }

                    JSONArray cart = data.getJSONArray("cart");
                    // Only the last cart entry's count survives; an empty array leaves 0, as on
                    // first load, so the add and buy buttons come back.
                    cart_sts = 0;
                    for(int c = 0; c < cart.length(); c++){
                        cart_sts = cart.getJSONObject(c).getInt("count");
                    }
                    // The description html is kept for the spec dialog, which receives it under
                    // prd_descrption.
                    prd_html_content = ""+data.getString("html");

                    JSONArray showproduct = data.getJSONArray("showproduct");
                    // Each showproduct entry overwrites the prd_* fields but appends its images to
                    // the shared list. With two entries of three images each, the name and prices
                    // come from the second entry while the pager shows all six images.
                    for(int s = 0; s < showproduct.length(); s++){
                        prd_id = ""+showproduct.getJSONObject(s).getString("id");
                        prd_name = ""+showproduct.getJSONObject(s).getString("name");
                        prd_category = ""+showproduct.getJSONObject(s).getString("category");
                        // Prices arrive as strings and are parsed with Double.parseDouble. A value
                        // that is not a number throws NumberFormatException, which the
                        // JSONException catch of this handler does not handle.
                        prd_price = Double.parseDouble(showproduct.getJSONObject(s).getString("price"));
                        prd_offer_price = Double.parseDouble(showproduct.getJSONObject(s).getString("offer_price"));
                        prd_discount = ""+showproduct.getJSONObject(s).getString("discount");
                        prd_sub_cat = ""+showproduct.getJSONObject(s).getString("subcategory");
                        prd_sub_cat_id = ""+showproduct.getJSONObject(s).getString("subcategory_id");
                        prd_sub_sub_cat = ""+showproduct.getJSONObject(s).getString("subsubcategory");
                        prd_sub_sub_cat_id = ""+showproduct.getJSONObject(s).getString("subsubcategory_id");

                        Log.e("prd_name",prd_name);
                        String image_String = ""+showproduct.getJSONObject(s).getString("displayimages");
                        // displayimages is read as a string and then parsed as a JSON array, so it
                        // is accepted whether the server sends it as an array or as text that
                        // holds an array.
                        JSONArray displayimages = new JSONArray(image_String);
                        for(int d = 0 ; d < displayimages.length() ; d++) {
                            prd_vary_id = "" + displayimages.getJSONObject(d).getString("product_id");
                            prd_image = "" + displayimages.getJSONObject(d).getString("image");
                            Log.e("prd_image",prd_image);
                            HP_VP_Pojo object = new HP_VP_Pojo(prd_vary_id, prd_image);
                            bn_image_list_Array.add(object);
                        }

                    }


                    JSONArray simalr_jsonArray = data.getJSONArray("similarsearch");
                    Log.e("simalr_jsonArray",String.valueOf(simalr_jsonArray));
                    // Each similar product becomes one card. The price fields stay strings here
                    // and are parsed only when RV_Adapter binds the card.
                    for (int sa = 0;sa<simalr_jsonArray.length();sa++){
                        rv_product_id = ""+simalr_jsonArray.getJSONObject(sa).getString("id");
                        rv_product_name = ""+simalr_jsonArray.getJSONObject(sa).getString("name");
                        rv_product_sub_cat = ""+simalr_jsonArray.getJSONObject(sa).getString("subsubcategory");
                        rv_image = ""+simalr_jsonArray.getJSONObject(sa).getString("image");
                        rv_price_perproduct = ""+simalr_jsonArray.getJSONObject(sa).getString("price");
                        rv_offer = ""+simalr_jsonArray.getJSONObject(sa).getString("offer_price");
                        rv_discount = ""+simalr_jsonArray.getJSONObject(sa).getString("discount");
                        Recent_View_Pojo object_rv = new Recent_View_Pojo(rv_product_id,rv_product_name,
                                rv_product_sub_cat,rv_image,rv_price_perproduct,rv_offer,
                                rv_discount,rv_currency);
                        rv_list_Array.add(object_rv);
                    }
                    // Reached only if every field above parsed. A JSONException jumps to the
                    // catch, which only prints the stack trace, so the spinner, adapters and
                    // listeners below are then not set up.
                    progress_rl.setVisibility(View.GONE);

                    //Horizontal Recyclere View
                    horizontalAdapter_1 = new BN_Preview_Adapter(context, bn_image_list_Array);
                    LinearLayoutManager horizontalLayoutManager_1
                            = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    bn_preview_recycler.setLayoutManager(horizontalLayoutManager_1);
                    bn_preview_recycler.setAdapter(horizontalAdapter_1);

                    // Both adapters get the same list object. That is why a thumbnail position can
                    // be used to scroll the pager to the matching image.
                    BN_Hori_Adapter horizontalAdapter = new BN_Hori_Adapter(bn_image_list_Array);
                    LinearLayoutManager horizontalLayoutManager
                            = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    bn_prd_hor_recycler.setLayoutManager(horizontalLayoutManager);
                    bn_prd_hor_recycler.setAdapter(horizontalAdapter);

                    bn_product_name.setText(prd_name);
                    bn_product_type.setText(prd_sub_sub_cat);

                    // Formats with two decimals in the default locale, so the decimal separator
                    // follows the device settings. For example, currency_value 3.0 and price 12.5
                    // give 37.50.
                    String converted_price = String.format("%.2f", Global.currency_value * prd_price);
                    // The converted offer price replaces the raw value in the field. Each load
                    // parses the raw value again before this line, so the conversion is never
                    // applied twice.
                    prd_offer_price = Global.currency_value * prd_offer_price;

                    bn_product_price.setText(Global.Cur_Type+" "+converted_price);
                    // A positive offer price is shown with a strike-through line. Zero or a
                    // negative value hides the view entirely.
                    if (prd_offer_price > 0){
                        bn_product_off_price.setText(Global.Cur_Type+" "+String.format("%.2f",prd_offer_price));
                        bn_product_off_price.setPaintFlags(bn_product_off_price.getPaintFlags() |
                                Paint.STRIKE_THRU_TEXT_FLAG);
                    }else if (prd_offer_price <= 0){
                        bn_product_off_price.setVisibility(View.GONE);
                        bn_product_off_price.setGravity(Gravity.CENTER);
                    }
                    try {
                        // The share button uses this URL. It is built from prd_image, the last
                        // image parsed, not from the image currently shown in the pager.
                        image_url = Global.Image_Url_500+prd_image;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.e("pb_cart_sts",String.valueOf(cart_sts));
                    // A non-zero cart count means the product is already in the cart. Only
                    // go-to-cart is shown then, so the same item is not offered for adding a
                    // second time.
                    if (cart_sts != 0) {
                        bn_buy_now_lin.setVisibility(View.GONE);
                        add_to_cart_lin.setVisibility(View.GONE);
                        go_to_cart_lin.setVisibility(View.VISIBLE);
                    }else {
                        bn_buy_now_lin.setVisibility(View.VISIBLE);
                        add_to_cart_lin.setVisibility(View.VISIBLE);
                        go_to_cart_lin.setVisibility(View.GONE);
                    }
                    similar_bought_together();
                    recently_viewed();

                    // Replaces any listener from an earlier load. Without a running timer, a
                    // dialog first warns that one will start, and only its Ok button goes on. With
                    // the timer running, the item is added at once. Either way the progress dialog
                    // is shown before ADD_to_Cart, because its callbacks dismiss it.
                    add_to_cart_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isServiceRunning(CountdownTimerService.class)){
                                try {
                                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
                                    alertDialogBuilder.setTitle("Timer Will be Started");
                                    alertDialogBuilder.setMessage("Checkout the Product,Before Timer Ends.");
                                    alertDialogBuilder.setCancelable(true);
                                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            bn_progressDialog = ProgressDialog.show(context, "", "Loading...", true);
                                            String UserId = ""+User_Id;
                                            // The arguments are the user id, product id,
                                            // sub-sub-category id and variant id, read from the
                                            // fields at the moment Ok is tapped.
                                            ADD_to_Cart(UserId,prd_id,prd_sub_sub_cat_id,prd_vary_id,add_to_cart_lin);
                                        }
                                    });
                                    android.app.AlertDialog S_dialog = alertDialogBuilder.create();
                                    S_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                    S_dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                try{
                                    bn_progressDialog = ProgressDialog.show(context, "", "Loading...", true);
                                    String UserId = ""+User_Id;
                                    ADD_to_Cart(UserId,prd_id,prd_sub_sub_cat_id,prd_vary_id,add_to_cart_lin);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                    // Same flow as add-to-cart, but it calls Buy_Now. Its parameter order puts the
                    // sub-sub-category id before the product id, unlike ADD_to_Cart.
                    bn_buy_now_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isServiceRunning(CountdownTimerService.class)){
                                try {
                                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
                                    alertDialogBuilder.setTitle("Timer Will be Started");
                                    alertDialogBuilder.setMessage("Checkout the Product,Before Timer Ends.");
                                    alertDialogBuilder.setCancelable(true);
                                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            bn_progressDialog = ProgressDialog.show(context, "", "Loading...", true);
                                            String UserId = ""+User_Id;
                                            Buy_Now(UserId,prd_sub_sub_cat_id,prd_id,prd_vary_id);
                                        }
                                    });
                                    android.app.AlertDialog S_dialog = alertDialogBuilder.create();
                                    S_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                    S_dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {

                                try {
                                    bn_progressDialog = ProgressDialog.show(context, "", "Loading...", true);
                                    String UserId = ""+User_Id;
                                    Buy_Now(UserId,prd_sub_sub_cat_id,prd_id,prd_vary_id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    bn_spec_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recomputes the converted price from the raw prd_price, so the dialog
                            // shows the same figure as bn_product_price without relying on text
                            // read back from the view.
                            String converted_price = String.format("%.2f",Global.currency_value * prd_price);
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("prd_name"             , prd_name);
                                bundle.putString("prd_category"         , prd_category);
                                bundle.putString("prd_price"            , ""+converted_price);
                                bundle.putString("prd_sub_cat"          , prd_sub_cat);
                                bundle.putString("prd_sub_sub_cat"      , prd_sub_sub_cat);
                                bundle.putString("prd_descrption"       , prd_html_content);
                                // The product strings reach Product_FragmentDialog through its
                                // arguments Bundle, and the dialog is shown in a new transaction
                                // under the tag Product_FragmentDialog.
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                Product_FragmentDialog product_fragmentDialog = new Product_FragmentDialog();
                                product_fragmentDialog.setArguments(bundle);
                                product_fragmentDialog.show(ft,"Product_FragmentDialog");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    share_ll_productbuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("image",image_url);

                            try {
                                // Save the product image to the cache and share it through the FileProvider
                                Glide.with(context).load(image_url).asBitmap()
                                        .into(new BitmapImageViewTarget(bn_product_dum_img) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                try
                                                {
                                                    // Writes the bitmap as a JPEG at quality 100 to
                                                    // images/image.jpeg under the cache directory. It
                                                    // creates the folder when needed and overwrites the
                                                    // image from any earlier share.
                                                    File file = new File(context.getCacheDir(), "images");
                                                    file.mkdirs();
                                                    FileOutputStream fOut = new FileOutputStream(file + "/image.jpeg");
                                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                                    fOut.close();
                                                }
                                                catch (FileNotFoundException e){
                                                    e.printStackTrace();
                                                    Log.e("file_not_exception",e.getMessage());
                                                }
                                                catch (IOException e){
                                                    e.printStackTrace();
                                                    Log.e("IO_exception",e.getMessage());
                                                }
                                                // Runs even when writing failed, so a file left from
                                                // an earlier share may be sent.
                                                // FileProvider.getUriForFile needs this authority
                                                // and the cache path to be declared for a
                                                // FileProvider, and otherwise throws
                                                // IllegalArgumentException.
                                                File file = new File(context.getCacheDir(), "images");
                                                File newFile = new File(file, "image.jpeg");
                                                Uri contentUri = FileProvider.getUriForFile(context, "com.dorsatix.chettinad_thari.fileprovider", newFile);
                                                if (contentUri != null) {
                                                    Intent shareIntent = new Intent();
                                                    shareIntent.setAction(Intent.ACTION_SEND);
                                                    // setDataAndType below replaces this type with the
                                                    // one the content resolver reports for the URI. The
                                                    // read-grant flag lets the receiving app open the
                                                    // content URI.
                                                    shareIntent.setType("*/*");
                                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                                                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                                                    startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                                                }

                                                // Passing the bitmap on lets the view target also
                                                // put it on bn_product_dum_img.
                                                super.setResource(resource);
                                            }
                                        });
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e("share_exception",e.getMessage());
                            }

                        }
                    });


                } catch (JSONException e) {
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

        // Drops the cached response for this URL and then clears the whole cache of the shared
        // queue, so the product is fetched from the network. Any other entries cached in that
        // queue are lost too.
        AppController.getInstance().getRequestQueue().getCache().remove(Url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(objectRequest);
        // The initial timeout is 5000 ms. With backoff multiplier 10, each retry adds ten times
        // the current timeout, so a retry waits 5000 + 50000 = 55000 ms.
        objectRequest.setRetryPolicy(
                new DefaultRetryPolicy(5000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        10));
    }

    /**
     * Adds the product to the wishlist. If the server answers status "0", it calls
     * Remove_from_wishlist instead, so one tap on a heart toggles it. On status "1" it turns the
     * tapped icon red, sets Wh_status to "1" and redraws the pager, then reloads the badge counts.
     */
    protected void Add_to_wh(String prd_id, String user_id, final ImageView lv_whishlist, final int i) {
        Technique.TADA.playOn(lv_whishlist);
        progress_rl.setVisibility(View.VISIBLE);
        // The URL is logged before Global.Access_Token is appended, as in the other requests.
        String wh_url = Global.Api_Url+"AddtoWishlist?"+
                "product_id="+prd_id+"&user_id="+user_id;
        utilHelper.Log_Print("wh_url",wh_url);
        wh_url = wh_url + Global.Access_Token;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, wh_url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String result = response.toString();
                try {
                    // The data value is read as a string and parsed again into a JSONObject, and
                    // its status decides the branch. A status other than "1" or "0" leaves
                    // progress_rl visible.
                    String data = ""+response.getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    String msg = ""+jsonObject.getString("msg");
                    String status = ""+jsonObject.getString("status");
                    if (status.equals("1")){
                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context,"Product Added to Whishlist");
                        lv_whishlist.setImageResource(R.drawable.whish_list_red);
                        Global.pb_wh_status = true;
                        Wh_status = "1";
                        // notifyDataSetChanged rebinds every page, and each page draws its heart
                        // from the shared Wh_status, so all hearts switch to red together.
                        horizontalAdapter_1.notifyDataSetChanged();
                        Load_Cart_Wh_Count();
                    }else if (status.equals("0")){
                        Remove_from_wishlist(prd_id,user_id,lv_whishlist);
                        progress_rl.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Any JSON problem in the reply is reported with the no-connection message.
                    utilHelper.Message(context,"No Internet Connection");
                    progress_rl.setVisibility(View.GONE);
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

        // Sent on a new queue from Volley.newRequestQueue rather than the AppController queue that
        // the product and cart requests use. The retry policy is set on the request after it is
        // added.
        Volley.newRequestQueue(context).add(objectRequest);
        objectRequest.setRetryPolicy(
                new DefaultRetryPolicy(5000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        10));
    }

    /**
     * Removes the product from the wishlist. On status "1" it sets the light heart, sets Wh_status
     * to "0", redraws the pager and reloads the badge counts. Status "0" only reports that the
     * product was not in the wishlist. Global.pb_wh_status is set to true here as well as after an
     * add.
     */
    private void Remove_from_wishlist(String prd_id, String user_id, final ImageView lv_whishlist) {

        progress_rl.setVisibility(View.VISIBLE);
        String wh_url = Global.Api_Url + "RemoveFromWishlist?"
                + "product_id=" + prd_id + "&user_id=" + user_id;
        utilHelper.Log_Print("wh_url",wh_url);
        wh_url = wh_url + Global.Access_Token;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, wh_url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String result = response.toString();
                try {
                    // Parsed the same way as in Add_to_wh: data is read as a string and then
                    // turned into a JSONObject before status is checked.
                    String data = ""+response.getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    String msg = ""+jsonObject.getString("msg");
                    String status = ""+jsonObject.getString("status");
                    if (status.equals("1")){
                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context,"Product Removed From Whishlist");
                        lv_whishlist.setImageResource(R.drawable.whish_list_lite);
                        Global.pb_wh_status = true;
                        Wh_status = "0";
                        horizontalAdapter_1.notifyDataSetChanged();
                        Load_Cart_Wh_Count();
                    }else if (status.equals("0")){
                        utilHelper.Message(context,"Product Not Available on Whishlist");
                        progress_rl.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    utilHelper.Message(context,"No Internet Connection");
                    progress_rl.setVisibility(View.GONE);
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

        Volley.newRequestQueue(context).add(objectRequest);
        objectRequest.setRetryPolicy(
                new DefaultRetryPolicy(5000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        10));
    }

    /**
     * Adds one unit of the product variant to the cart through addcart. On status "1" it swaps the
     * add and buy buttons for go-to-cart and dismisses the progress dialog. It also starts
     * CountdownTimerService if it is not running and refreshes the badge counts. Any other status
     * dismisses the dialog and reports failure.
     */
    protected void ADD_to_Cart(String User_Id, String prd_id, String prd_sub_sub_cat_id,
                               String prd_vary_id, final LinearLayout add_to_cart_lin) {
        Technique.STAND_UP.playOn(add_to_cart_lin);
        // qty is fixed at 1, and Global.Access_Token is appended directly, so this URL is never
        // logged.
        String add_to_cart_url = Global.Api_Url+ "addcart?user_id="+User_Id + "&qty="+1
                +"&product="+prd_id+"&subsubcategory_id="+ prd_sub_sub_cat_id +"&productvary="+ prd_vary_id+Global.Access_Token;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, add_to_cart_url, null,
                new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String result = response.toString();
                try {

                    JSONObject data = response.getJSONObject("data");
                    String msg = ""+data.getString("msg");
                    String status = ""+data.getString("status");
                    if(status.equals("1")){
                        utilHelper.Message(context,"Product added to cart");
                        go_to_cart_lin.setVisibility(View.VISIBLE);
                        add_to_cart_lin.setVisibility(View.GONE);
                        bn_buy_now_lin.setVisibility(View.GONE);
                        bn_progressDialog.dismiss();



                        if (!isServiceRunning(CountdownTimerService.class)) {
                            // Global.Timer_Cancelled is reset to false just before the service is
                            // started, and only when the service was not already running.
                            Global.Timer_Cancelled = false;
                            Intent days_trigger_service = new Intent(context, CountdownTimerService.class);
                            startService(days_trigger_service);
                        }

                        Load_Cart_Wh_Count();
                        utilHelper.Message(context,"Timer is Started");


                    }else {
                        bn_progressDialog.dismiss();
                        utilHelper.Message(context,"Product not added to cart");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bn_progressDialog.dismiss();
                if (error instanceof NetworkError) {
                    utilHelper.Message(context, Global.network_error);
                } else if (error instanceof ServerError) {
                    utilHelper.Message(context, Global.server_error);
                } else if (error instanceof AuthFailureError) {
                    utilHelper.Message(context, Global.authentication_fail_error);
                } else if (error instanceof ParseError) {
                    // A ParseError is taken as the product being unavailable. The activity
                    // finishes, Global.Prd_Not_Available is set to true and the not-available
                    // message is shown.
                    finish();
                    Global.Prd_Not_Available = true;
                    utilHelper.Message(context, Global.product_not_available);
                } else if (error instanceof NoConnectionError) {
                    utilHelper.Message(context, Global.no_connection_error);
                } else if (error instanceof TimeoutError) {
                    utilHelper.Message(context, Global.timeout_error);
                }
            }
        });

        AppController.getInstance().addToRequestQueue(objectRequest);
        objectRequest.setRetryPolicy(
                new DefaultRetryPolicy(5000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        10));
    }

    /**
     * Sends the same addcart request as ADD_to_Cart and then goes straight to Cart. It starts the
     * countdown service if needed, dismisses the progress dialog, swaps the buttons, opens Cart
     * and finishes this activity. Failures behave as in ADD_to_Cart, including the ParseError
     * branch that marks the product unavailable.
     */
    protected void Buy_Now(String User_Id, String prd_sub_sub_cat_id, String prd_id, String prd_vary_id) {

        String buy_now_url = Global.Api_Url+ "addcart?user_id="+User_Id + "&qty="+1
                +"&product="+prd_id+"&subsubcategory_id="+ prd_sub_sub_cat_id +"&productvary="+ prd_vary_id;
        // Logged before Global.Access_Token is appended, so the token stays out of the log.
        Log.e("buy_now_url",buy_now_url);
        buy_now_url = buy_now_url + Global.Access_Token;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, buy_now_url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String result = response.toString();
                try {

                    JSONObject data = response.getJSONObject("data");
                    String msg = ""+data.getString("msg");
                    String status = ""+data.getString("status");
                    if(status.equals("1")){
                        utilHelper.Message(context,"Product added to cart");

                        if (!isServiceRunning(CountdownTimerService.class)) {
                            Global.Timer_Cancelled = false;
                            Intent days_trigger_service = new Intent(context, CountdownTimerService.class);
                            startService(days_trigger_service);
                        }

                        bn_progressDialog.dismiss();
                        go_to_cart_lin.setVisibility(View.VISIBLE);
                        bn_buy_now_lin.setVisibility(View.GONE);
                        add_to_cart_lin.setVisibility(View.GONE);
                        // finish() only schedules this activity to close, so the badge refresh and
                        // the message below still run after it.
                        startActivity(new Intent(context,Cart.class));
                        finish();
                        Load_Cart_Wh_Count();
                        utilHelper.Message(context,"Timer is Started");
                    }else {
                        bn_progressDialog.dismiss();
                        utilHelper.Message(context,"Product not added to cart");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bn_progressDialog.dismiss();
                if (error instanceof NetworkError) {
                    utilHelper.Message(context, Global.network_error);
                } else if (error instanceof ServerError) {
                    utilHelper.Message(context, Global.server_error);
                } else if (error instanceof AuthFailureError) {
                    utilHelper.Message(context, Global.authentication_fail_error);
                } else if (error instanceof ParseError) {
                    finish();
                    Global.Prd_Not_Available = true;
                    utilHelper.Message(context, Global.product_not_available);
                } else if (error instanceof NoConnectionError) {
                    utilHelper.Message(context, Global.no_connection_error);
                } else if (error instanceof TimeoutError) {
                    utilHelper.Message(context, Global.timeout_error);
                }

            }
        });

        AppController.getInstance().addToRequestQueue(objectRequest);
        objectRequest.setRetryPolicy(
                new DefaultRetryPolicy(5000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        10));
    }

    /**
     * Only makes the similar-products section visible. Its cards come from recently_viewed, which
     * product_details calls right after this.
     */
    protected void similar_bought_together() {
        simalr_prd_ll.setVisibility(View.VISIBLE);
    }

    protected  void recently_viewed(){
        // A new adapter over rv_list_Array is attached on every load, so the strip always shows
        // the list parsed by the latest response.
        RV_Adapter rv_adapter = new RV_Adapter(rv_list_Array);
        LinearLayoutManager horizontalLayoutManager_2
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv_recycler_view.setLayoutManager(horizontalLayoutManager_2);
        rv_recycler_view.setAdapter(rv_adapter);
    }

    /**
     * Card adapter for similar products. It shows the name, sub-sub-category, image and prices
     * converted by Global.currency_value. Tapping a card restarts this activity for that product.
     */
    public class RV_Adapter extends RecyclerView.Adapter<RV_Adapter.MyViewHolder> {

        private ArrayList<Recent_View_Pojo> horizontalList = new ArrayList<>();
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout linearLayout;
            public TextView prd_name,prd_price,prd_offer_price,sub_cat;
            public ImageView imageView,new_label;


            public MyViewHolder(View view) {
                super(view);
                linearLayout = (LinearLayout) view.findViewById(R.id.hp_na_prd_ll);
                prd_name = (TextView) view.findViewById(R.id.hp_na_prd_name);
                sub_cat = (TextView) view.findViewById(R.id.hp_na_prd_sub_cat);
                prd_price = (TextView) view.findViewById(R.id.hp_na_prd_price);
                prd_offer_price = (TextView) view.findViewById(R.id.hp_na_prd_off_price);
                imageView = (ImageView) view.findViewById(R.id.hp_na_prd_images);
                new_label = (ImageView)view.findViewById(R.id.hp_na_prd_new_label);
                // Hidden in every holder, so these cards never show the new label.
                new_label.setVisibility(View.GONE);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // getAdapterPosition returns -1 while the item is being removed or
                            // laid out again. get(-1) then throws IndexOutOfBoundsException, which
                            // the catch below only prints.
                            Global.fsg_prd_name = ""+horizontalList.get(getAdapterPosition()).getName();
                            Global.fsg_prd_id = ""+horizontalList.get(getAdapterPosition()).getId();
                            // finish followed by startActivity(getIntent()) replaces this screen
                            // with a new instance of the same activity. Its product_details reads
                            // the Global fields set just above.
                            finish();
                            startActivity(getIntent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

        public RV_Adapter(ArrayList<Recent_View_Pojo> list) {
            horizontalList = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hp_jstin_crd, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            String prd_name = ""+horizontalList.get(position).getName();
            String prd_sub_cat = ""+horizontalList.get(position).getSubsubcategory();
            // Parsed outside the try block, so a price or offer string that is not a number throws
            // from onBindViewHolder itself.
            double prd_price = Double.parseDouble(horizontalList.get(position).getPrice());

            double prd_offer = Double.parseDouble(horizontalList.get(position).getOffer_price());
            String image = ""+horizontalList.get(position).getImage();
            String currency = ""+horizontalList.get(position).getCurrency();
            String image_path = ""+Global.Image_Url_500;
            String image_link = image_path+image;

            try {

                holder.prd_name.setText(prd_name);
                holder.sub_cat.setText(prd_sub_cat);
                Glide.with(context).load(image_link).into(holder.imageView);
                // Same conversion as the main price: for example, currency_value 2.0 and price
                // 49.5 show as 99.00 after Global.Cur_Type.
                String converted_price = String.format("%.2f",Global.currency_value * prd_price);
                prd_offer = Global.currency_value * prd_offer;
                holder.prd_price.setText(Global.Cur_Type+" "+converted_price);
                if (prd_offer > 0){
                    // Set back to VISIBLE because a recycled holder may still have the view hidden
                    // from an earlier item that had no offer.
                    holder.prd_offer_price.setVisibility(View.VISIBLE);
                    holder.prd_offer_price.setText(Global.Cur_Type+" "+String.format("%.2f",prd_offer));
                    holder.prd_offer_price.setPaintFlags(holder.prd_offer_price.getPaintFlags() |
                            Paint.STRIKE_THRU_TEXT_FLAG);
                }else if (prd_offer <= 0){
                    holder.prd_offer_price.setVisibility(View.GONE);
                    holder.prd_offer_price.setGravity(Gravity.CENTER);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }
    }

    /**
     * Card adapter for SBT_Pojo items that shows only a name and an image, since each holder hides
     * the sub-category, price row and new label. A tap restarts this activity for the tapped
     * product, the same way RV_Adapter does.
     */
    public class SBT_Adapter extends RecyclerView.Adapter<SBT_Adapter.MyViewHolder> {

        private ArrayList<SBT_Pojo> horizontalList = new ArrayList<>();
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout linearLayout,price_ll;
            public TextView txtView,prd_sub_cat;
            public ImageView imageView,new_label;


            public MyViewHolder(View view) {
                super(view);
                linearLayout = (LinearLayout) view.findViewById(R.id.hp_na_prd_ll);
                txtView = (TextView) view.findViewById(R.id.hp_na_prd_name);
                prd_sub_cat = (TextView) view.findViewById(R.id.hp_na_prd_sub_cat);
                price_ll = (LinearLayout) view.findViewById(R.id.hp_na_prd_price_ll);
                imageView = (ImageView) view.findViewById(R.id.hp_na_prd_images);
                new_label = (ImageView)view.findViewById(R.id.hp_na_prd_new_label);
                prd_sub_cat.setVisibility(View.GONE);
                price_ll.setVisibility(View.GONE);
                new_label.setVisibility(View.GONE);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Global.fsg_prd_name = ""+horizontalList.get(getAdapterPosition()).getProduct_name();
                            Global.fsg_prd_id = ""+horizontalList.get(getAdapterPosition()).getProduct_id();
                            finish();
                            startActivity(getIntent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

        public SBT_Adapter(ArrayList<SBT_Pojo> list) {
            horizontalList = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hp_jstin_crd, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            String prd_name = ""+horizontalList.get(position).getProduct_name();

            String image = ""+horizontalList.get(position).getImage();

            String image_path = ""+Global.Image_Url_500;
            String image_link = image_path+image;

            try {

                holder.txtView.setText(prd_name);
                // The image URL is Global.Image_Url_500 followed by the item's image name.
                Glide.with(context).load(image_link).into(holder.imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }
    }

    /**
     * Thumbnail strip over bn_image_list_Array, the same list the preview pager uses. Tapping a
     * thumbnail scrolls bn_preview_recycler to the matching position.
     */
    public class BN_Hori_Adapter extends RecyclerView.Adapter<BN_Hori_Adapter.MyViewHolder> {

        private ArrayList<HP_VP_Pojo> horizontalList = new ArrayList<>();
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public LinearLayout linearLayout;
            public MyViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.bn_hor_ryc_img);
                linearLayout = (LinearLayout) view.findViewById(R.id.bn_hor_ryc_ll);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            Toast.makeText(context,"Test1",Toast.LENGTH_SHORT).show();
                            bn_preview_recycler.smoothScrollToPosition(getAdapterPosition());
                            bn_preview_recycler.smoothScrollToPosition(getAdapterPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

        public BN_Hori_Adapter(ArrayList<HP_VP_Pojo> list) {
            horizontalList = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hori_recy_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            String image = ""+horizontalList.get(position).getImage();
            String Image_path = ""+Global.Image_Url_500;
            // Builds the full image URL by putting Global.Image_Url_500 in front of the stored
            // image name.
            image = Image_path+image;
            Glide.with(context)
                    .load(image)
                    .into(holder.imageView);

        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }
    }

    /**
     * Large product images, each with a wishlist heart. This adapter declares its own context and
     * image_url, which hide the activity's fields of those names, so binding never changes the
     * share URL. image_path and image are not declared here and refer to the activity's fields.
     */
    public class BN_Preview_Adapter extends RecyclerView.Adapter<BN_Preview_Adapter.MyViewHolder> {

        ArrayList<HP_VP_Pojo> image_List = new ArrayList<>();
        Context context;
        String image_url = "";

        public BN_Preview_Adapter(Context applicationContext, ArrayList<HP_VP_Pojo> Bn_image_List) {
            image_List = Bn_image_List;
            context = applicationContext;
        }

        @Override
        public BN_Preview_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_vp_item, parent, false);
            BN_Preview_Adapter.MyViewHolder vh = new BN_Preview_Adapter.MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(BN_Preview_Adapter.MyViewHolder holder, int position) {
            // The position is copied into a final local so the click listeners can use it. The
            // listeners are replaced on every bind, so a recycled holder acts on its newest item.
            final int i = position;
            final BN_Preview_Adapter.MyViewHolder final_holder = holder;
            image_url = ""+image_List.get(i).getImage();

            image_path = ""+Global.Image_Url_500;
            image = image_path+image_url;

            // Loads at original size into a SimpleTarget that puts the drawable on prd_img when
            // ready, instead of Glide loading straight into the view.
            Glide.with(context).load(image)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .crossFade()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            int width = resource.getIntrinsicWidth();
                            int height = resource.getIntrinsicHeight();
                            final_holder.prd_img.setImageDrawable(resource);
                        }
                    });
            final_holder.prd_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String image = ""+image_List.get(i).getImage();
                        String image_path = ""+Global.Image_Url_500;
                        String image_link = image_path + image;
                        // Stores the image name without the Image_Url_500 prefix in
                        // Global.za_img_url before opening Zoom_Image.
                        Global.za_img_url = image;
                        Intent product_img = new Intent(context,Zoom_Image.class);
                        startActivity(product_img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            final_holder.wh_img.setVisibility(View.VISIBLE);
            final_holder.wh_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Sends the id of this image entry and the activity's user id to
                        // Add_to_wh, which toggles the wishlist and recolours this heart.
                        String id = ""+image_List.get(i).getId();
                        String User_Id = ""+Product_Buy.this.User_Id;
                        Add_to_wh(id, User_Id, final_holder.wh_img, i);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Every page draws its heart from the single Wh_status, so all pages show the same
            // wishlist state.
            if(Wh_status.equals("1")){
                final_holder.wh_img.setImageResource(R.drawable.whish_list_red);
            }else {
                final_holder.wh_img.setImageResource(R.drawable.whish_list_lite);
            }

        }

        @Override
        public int getItemCount() {
            return image_List.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView prd_img,wh_img;
            public MyViewHolder(View itemView) {
                super(itemView);
                prd_img = (ImageView)itemView.findViewById(R.id.bn_vp_images);
                wh_img = (ImageView)itemView.findViewById(R.id.bn_vp_wh_image);
            }
        }
    }

    /**
     * Builds an https URI whose host is the app_code string resource followed by a fixed domain
     * suffix, with path "/". The deep link goes in the link parameter and this app's package name
     * in apn. For example, minVersion 12 with manualFallback false adds amv=12 and no ad
     * parameter, while minVersion 0 or less adds no amv.
     */
    @VisibleForTesting
    public Uri buildDeepLink(@NonNull Uri deepLink, int minVersion, boolean manualFallback) {
        String appCode = getString(R.string.app_code);
        String packageName = getApplicationContext().getPackageName();

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(appCode + ".app.goo.gl")
                .path("/")
                .appendQueryParameter("link", deepLink.toString())
                .appendQueryParameter("apn", packageName);

        // Marks the link as used in an advertisement
        if (manualFallback) {
            builder.appendQueryParameter("ad", "1");
        }

        // Minimum app version required to open the link
        if (minVersion > 0) {
            builder.appendQueryParameter("amv", Integer.toString(minVersion));
        }

        return builder.build();
    }


    /**
     * Closes this screen with finish() alone, without calling the superclass handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Marks the current page in Global and refreshes the badge counts each time the screen comes
     * back.
     */
    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page = "Product_buy_page";
        Load_Cart_Wh_Count();

        // The flag is cleared before the reload, so a cart deletion made elsewhere triggers
        // exactly one product_details and cart_sts is checked again. If the flag is already set
        // when the activity is created, product_details runs both in onCreate and here.
        if (Global.Cart_Delete_Status) {
            Global.Cart_Delete_Status = false;
            product_details();
        }
    }
}
