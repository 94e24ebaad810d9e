/*
 * Builds the checkout screen. It loads the final cart for the chosen delivery address from the
 * server, shows the items and their add-ons in nested lists, and converts every amount with a
 * server-given currency rate. The running order total lives in a text view that the shipping,
 * credits and gift-wrap controls read, adjust and write back. Placing an order sends the chosen
 * options to a checkout endpoint, and that reply picks either the PayPal flow (PaymentActivity,
 * then onActivityResult) or the Paytm flow (a checksum request, then the SDK transaction); each
 * flow opens Success_Activity on success. Shared state sits in Global statics (address ids,
 * gift-wrap state and amount, currency rate and label) and in fields that the server replies fill,
 * and the screen closes itself whenever CountdownTimerService is not running.
 */
package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.bumptech.glide.Glide;
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.pojo.FC_Addon_Pojo;
import com.dorsatix.chettinad_thari.pojo.F_Cart_Pojo;
import com.dorsatix.chettinad_thari.servive_class.CountdownTimerService;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * progress_rl, isServiceRunning and Load_Cart_Wh_Count are used here without being declared in
 * this class, so they come from Base_Activity.
 */
public class Place_Order extends Base_Activity {

    /**
     * Passed to startActivityForResult in Pay_Pal_Payment and matched in onActivityResult, which
     * ignores results carrying any other request code.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Production environment, so payments go through live PayPal with the client id taken from
     * Global.LIVE_PAY_PAL_CLIENT_ID.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_PRODUCTION;

    Context context;
    SessionManager sessionManager;
    AlertDialog alertDialog;
    LinearLayout plce_odr_btn_btm, po_Cart_Total_ll, po_desc_linear, po_gift_wrap_amount_ll;
    RelativeLayout do_gift_wrap, undo_gift_wrap;
    CheckBox inst_check;
    EditText special_Instructions;
    RecyclerView cl_recycler;
    LinearLayoutManager cl_layoutManager;
    String TAG = "paypal";
    TextView cart_total_txt, discount_txt, pakaging_price_txt, vat_txt, cart_shipping_charge_txt, gift_wrap_txt,
            order_total_txt, cart_total_cur_txt, discount_cur_txt, pakaging_price_cur_txt, vat_cur_txt,
            cart_shipping_charge_cur_txt, gift_wrap_cur_txt, order_total_cur_txt, apply_now_txt, credit_value_txt,
            avai_credit_txt, credit_value_cur_txt;
    /**
     * Filled from the address_shipping reply and then overwritten with their currency-converted
     * values (each multiplied by Global.currency_value), so the shipping toggle and the credits
     * button work in display currency.
     */
    double total_weight, final_total, discount, shipping_charge, available_credits, packing_charge, tax, pay_vrl,
            order_totals;


    RadioGroup radioGroup;

    UtilHelper utilHelper = new UtilHelper();
    private static final String CONFIG_CLIENT_ID = Global.LIVE_PAY_PAL_CLIENT_ID;
    /**
     * One static configuration, passed both to the PayPalService started in onCreate and to every
     * PaymentActivity launch in Pay_Pal_Payment.
     */
    private static PayPalConfiguration config = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId(CONFIG_CLIENT_ID)
            .merchantName("Example Merchant").merchantPrivacyPolicyUri(Uri.parse("https://www.example.com/privacy")).merchantUserAgreementUri(Uri.parse("https://www.example.com/legal"));


    /**
     * Cart rows built by Load_Final_Cart_Values. The list is cleared at the start of each load,
     * and this same instance is handed to FCart_List_Adapter.
     */
    ArrayList<F_Cart_Pojo> cart_list_Array_list = new ArrayList<>();

    String id = "", user_id = "", prd_id = "", prd_name = "", prd_vary_id = "", quantity = "", available_quantity = "",
            original_price = "", price_perproduct = "", total = "", date_created = "", sub_sub_cat_name = "", currency =
            "", packing_price = "", prd_image = "";


    /**
     * Prefixing with "" turns a null from SessionManager into the text "null" rather than a null
     * reference; paypal_percentage stays null until the cart reply sets it.
     */
    String User_id = "", User_email = "", paypal_percentage;

    /**
     * Avai_Credit_State and To_PayVrl_State hold "0" or "1" and are sent as use_credits and
     * pay_vrl in the checkout URL. The pay_* strings are filled from the checkout reply and read
     * by the payment methods.
     */
    String Avai_Credit_State = "0", To_PayVrl_State = "0",
            pay_txn_id = "",
            pay_order_id = "",
            pay_customer_id = "",
            pay_merchantId = "",
            pay_currency = "",
            pay_language = "";

    ProgressDialog progressDialog;
    /**
     * conv_value comes from the checkout reply's dollarconversion. converted_price is pay_amount
     * times conv_value and is the amount PayPal is asked to charge in USD.
     */
    double conv_value;
    double converted_price;
    double pay_amount;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_order);
        context = this;
        // ADJUST_PAN pans the window when the keyboard opens instead of resizing it, so the layout
        // keeps its size while the instructions field is edited.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        sessionManager = new SessionManager(context);
        // Read once here; Send_State and Load_Final_Cart_Values put this id into their request
        // URLs.
        User_id = "" + sessionManager.getUserID();
        User_email = "" + sessionManager.getUser_Email();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        plce_odr_btn_btm = (LinearLayout) findViewById(R.id.po_btm_po_btn);
        do_gift_wrap = (RelativeLayout) findViewById(R.id.po_gw_rl);
        undo_gift_wrap = (RelativeLayout) findViewById(R.id.po_undo_gw_rl);
        po_Cart_Total_ll = (LinearLayout) findViewById(R.id.po_Cart_Total_ll);
        po_gift_wrap_amount_ll = (LinearLayout) findViewById(R.id.po_gift_wrap_amount_ll);
        inst_check = (CheckBox) findViewById(R.id.po_inst_checkbx);
        po_desc_linear = (LinearLayout) findViewById(R.id.po_desc_linear);
        special_Instructions = (EditText) findViewById(R.id.po_desc_edt_txt);

        cart_total_txt = (TextView) findViewById(R.id.po_cart_total_txt);
        discount_txt = (TextView) findViewById(R.id.po_cart_discount_txt);
        pakaging_price_txt = (TextView) findViewById(R.id.po_cart_pkg_price_txt);
        vat_txt = (TextView) findViewById(R.id.po_cart_vat_cst_txt);
        cart_shipping_charge_txt = (TextView) findViewById(R.id.po_shipping_txt);
        gift_wrap_txt = (TextView) findViewById(R.id.po_gift_wrap_txt);
        order_total_txt = (TextView) findViewById(R.id.po_final_total_txt);

        cart_total_cur_txt = (TextView) findViewById(R.id.po_cart_total_cur_txt);
        discount_cur_txt = (TextView) findViewById(R.id.po_cart_discount_cur_txt);
        pakaging_price_cur_txt = (TextView) findViewById(R.id.po_cart_pkg_price_cur_txt);
        vat_cur_txt = (TextView) findViewById(R.id.po_cart_vat_cst_cur_txt);
        credit_value_cur_txt = (TextView) findViewById(R.id.po_cart_credit_value_cur_txt);
        cart_shipping_charge_cur_txt = (TextView) findViewById(R.id.po_shipping_cur_txt);
        gift_wrap_cur_txt = (TextView) findViewById(R.id.po_gift_wrap_cur_txt);
        order_total_cur_txt = (TextView) findViewById(R.id.po_final_cur_txt);

        apply_now_txt = (TextView) findViewById(R.id.po_cart_apply_now_txt);
        credit_value_txt = (TextView) findViewById(R.id.po_cart_credit_value_txt);
        avai_credit_txt = (TextView) findViewById(R.id.po_cart_avai_credit_txt);

        radioGroup = (RadioGroup) findViewById(R.id.po_shipping_radio_grp);

        cl_recycler = (RecyclerView) findViewById(R.id.po_cart_recycler);
        cl_layoutManager = new LinearLayoutManager(context);
        cl_recycler.setLayoutManager(cl_layoutManager);
        cl_recycler.setHasFixedSize(true);
        // With nested scrolling off, the cart list does not take nested scroll events, so
        // scrolling is handled by its parent.
        cl_recycler.setNestedScrollingEnabled(false);


        // finish() only schedules the close: the rest of onCreate still runs, so the cart request
        // and listeners below are still set up even when the timer service has stopped.
        boolean count_timer_running = isServiceRunning(CountdownTimerService.class);
        if (count_timer_running == false) {

            finish();

        }


        // The load runs asynchronously. Until its reply arrives, order_total_txt holds the
        // layout's initial text, and the listeners registered below parse whatever text is there.
        Load_Final_Cart_Values();

        Load_Cart_Wh_Count();

        // Starts PayPalService with the shared config before any payment, so it is already running
        // when Pay_Pal_Payment launches PaymentActivity.
        Intent intent = new Intent(this, PayPalService.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

        startService(intent);


        // Choosing "yes" takes shipping_charge off the displayed total and shows a zero shipping
        // charge; choosing "no" adds it back. The change is made on the displayed text, so the
        // result depends on the order of earlier changes: 250.0 with a shipping charge of 50.0
        // becomes 200.0 on yes and 250.0 again on no.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb = (RadioButton) radioGroup.findViewById(i);
                // After clearCheck the id is -1 and findViewById finds nothing, so this guard
                // skips both branches.
                if (null != rb && i > -1) {


                    // The match is on the button's label text, so changing the labels in the
                    // layout stops these branches from running.
                    if (rb.getText().equals("yes")) {

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Place_Order.this);
                        builder.setTitle("To pay vrl");
                        builder.setMessage(
                                "Please Select 'YES' only if you are coming to the shop for picking up your order or any other special delivery options."
                        )
                                .setCancelable(false)


                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        dialog.cancel();

                                    }
                                });


                        android.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();


                        // This flag is set for display only; Send_State reads the checked button
                        // again and sets the flag before it builds the URL.
                        To_PayVrl_State = "1";

                        String order_total_pre_value = "" + order_total_txt.getText().toString().trim();
                        double order_total_post_value = Double.valueOf(order_total_pre_value);

                        // When credits have already brought the total to 0 or below, shipping is
                        // not subtracted and the total is simply shown as 0.
                        if (order_total_post_value > 0) {


                            cart_shipping_charge_txt.setText("0");
                            cart_shipping_charge_txt.setTextColor(getResources().getColor(R.color.red_color));
                            cart_shipping_charge_cur_txt.setText(Global.Cur_Type);
                            cart_shipping_charge_cur_txt.setTextColor(getResources().getColor(R.color.red_color));


                            // Rounds to two places through Math.round(x*100)/100. For example,
                            // 250.0 minus 49.995 gives 200.005, which rounds to 200.01, or to
                            // 200.0 if floating-point error puts it just below.
                            double shipping_price_minus_actual = order_total_post_value
                                    - shipping_charge;

                            double round_final_shipping_minus_actual = Math.round(shipping_price_minus_actual * 100.0)
                                    / 100.0;
                            order_total_txt.setText(String.valueOf(round_final_shipping_minus_actual));

                        } else {

                            cart_shipping_charge_txt.setText("0");
                            cart_shipping_charge_txt.setTextColor(getResources().getColor(R.color.red_color));
                            cart_shipping_charge_cur_txt.setText(Global.Cur_Type);
                            cart_shipping_charge_cur_txt.setTextColor(getResources().getColor(R.color.red_color));

                            order_total_txt.setText("0");
                        }


                    } else if (rb.getText().equals("no")) {

                        // Sets the pay_vrl flag back to 0, so the next checkout URL sends
                        // pay_vrl=0.
                        To_PayVrl_State = "0";

                        double round_final_shipping_charge = Math.round(shipping_charge * 100.0) / 100.0;

                        cart_shipping_charge_txt.setText(String.valueOf(round_final_shipping_charge));
                        cart_shipping_charge_txt.setTextColor(getResources().getColor(R.color.dark_green));
                        cart_shipping_charge_cur_txt.setText(Global.Cur_Type);
                        cart_shipping_charge_cur_txt.setTextColor(getResources().getColor(R.color.dark_green));

                        String order_total_pre_value = "" + order_total_txt.getText().toString().trim();
                        double order_total_post_value = Double.valueOf(order_total_pre_value);

                        // Adds the shipping charge back with no lower clamp. A total that the
                        // "yes" branch forced to 0 becomes 0 + 50.0 = 50.0 here.
                        double shipping_price_add_actual = order_total_post_value + shipping_charge;

                        double round_final_shipping_add_actual = Math.round(shipping_price_add_actual * 100.0) / 100.0;
                        order_total_txt.setText(String.valueOf(round_final_shipping_add_actual));
                    }
                }

            }
        });

        // Applies the available credits against the displayed total once. The button is hidden
        // after use, so the UI cannot apply the credits twice, and Avai_Credit_State tells the
        // server that credits were used.
        apply_now_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // available_credits was already converted to display currency when the cart
                // loaded.
                double available_cred_deduct = available_credits;


                String order_total_pre_value = "" + order_total_txt.getText().toString().trim();
                double order_total_post_value = Double.valueOf(order_total_pre_value);


                // Credits of zero or less leave every total and flag unchanged and only show a
                // message.
                if (available_cred_deduct > 0) {

                    Technique.FLIP_OUT_X.playOn(apply_now_txt);
                    apply_now_txt.setVisibility(View.GONE);


                    Avai_Credit_State = "1";

                    // Credits exceed the total. With a total of 80.0 and credits of 100.0, the
                    // remaining credit shows -(80-100) = 20.0, the applied line shows "- 80.0" and
                    // the total becomes 0.
                    if (order_total_post_value < available_cred_deduct) {

                        double available_cred_deduc_minus_actual = -(order_total_post_value
                                - available_cred_deduct);
                        avai_credit_txt.setText("" + available_cred_deduc_minus_actual);
                        avai_credit_txt.setTextColor(
                                getResources().getColor(R.color.light_green));

                        credit_value_txt.setText("- " + order_total_post_value);
                        credit_value_txt.setTextColor(
                                getResources().getColor(R.color.red_color));
                        credit_value_cur_txt.setTextColor(
                                getResources().getColor(R.color.red_color));

                        order_total_txt.setText("0");

                    } else if (order_total_post_value > available_cred_deduct) {

                        // The total exceeds the credits. With 250.0 and 100.0, the total becomes
                        // 150.0, the remaining credit shows 0 and the applied line shows "-
                        // 100.0".
                        double order_totl_minus_aval_cred = order_total_post_value
                                - available_cred_deduct;

                        double final_order_total_minus = Math.round(order_totl_minus_aval_cred * 100.0) / 100.0;
                        order_total_txt.setText(String.valueOf(final_order_total_minus));

                        avai_credit_txt.setText("0");
                        avai_credit_txt.setTextColor(context.getResources().getColor(R.color.red_color));

                        credit_value_txt.setText("- " + available_cred_deduct);
                        credit_value_txt.setTextColor(
                                getResources().getColor(R.color.red_color));
                        credit_value_cur_txt.setTextColor(
                                getResources().getColor(R.color.red_color));

                    } else if (order_total_post_value == available_cred_deduct) {

                        // Equal amounts. The total becomes their difference, 0.0, written without
                        // the two-place rounding used in the other branches.
                        avai_credit_txt.setText("0");
                        avai_credit_txt.setTextColor(context.getResources().getColor(R.color.red_color));

                        credit_value_txt.setText("- " + available_cred_deduct);
                        credit_value_txt.setTextColor(
                                getResources().getColor(R.color.red_color));
                        credit_value_cur_txt.setTextColor(
                                getResources().getColor(R.color.red_color));

                        order_total_txt.setText("" + (order_total_post_value - available_cred_deduct));
                    }

                } else {
                    utilHelper.Message(context, "No Use Of Credits");
                }
            }
        });

        // Removes gift wrap: it resets the Global gift-wrap state, subtracts the stored amount
        // from the displayed total and swaps the buttons so wrap can be chosen again.
        undo_gift_wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Gift_Wrap_State = "0";
                double gift_amount = Global.Gift_wrap_amount;
                Global.Gift_wrap_amount = 0;

                po_gift_wrap_amount_ll.setVisibility(View.GONE);
                gift_wrap_txt.setText("");
                gift_wrap_cur_txt.setText("");

                String order_total = "" + order_total_txt.getText().toString().trim();
                double final_order_total = Double.valueOf(order_total);
                double final_total_minus_gift_amount = final_order_total - gift_amount;
                double final_gift_amount_minus = Math.round(final_total_minus_gift_amount * 100.0) / 100.0;
                order_total_txt.setText(String.valueOf(final_gift_amount_minus));

                undo_gift_wrap.setVisibility(View.GONE);
                do_gift_wrap.setVisibility(View.VISIBLE);

            }
        });


    }


    /**
     * Requests address_shipping for Global.Address_Id and the user. On a good reply it fills the
     * totals and rows, binds the views and then registers the place-order, gift-wrap and
     * instructions listeners; a parse failure or network error returns before any of them exist.
     */
    protected void Load_Final_Cart_Values() {

        // Clears any gift-wrap amount left in Global before the cart loads, so the amount starts
        // at zero for this screen.
        Global.Gift_wrap_amount = 0.0;

        progress_rl.setVisibility(View.VISIBLE);
        cart_list_Array_list.clear();

        // Global.Access_Token is appended as it is after the user_id value.
        String Url = Global.Api_Url + "address_shipping?" + "address_id=" + Global.Address_Id + "&user_id=" + User_id + Global.Access_Token;

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                Url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            JSONObject jobject = response.getJSONObject("data");
                            // This rate multiplies every amount below. It also multiplies the
                            // prices the adapters format at bind time, and it is set before either
                            // adapter is created.
                            Global.currency_value = jobject.getDouble("dollarValue");


                            String currency = "" + jobject.getString("cur");
                            // The label later shown next to every amount is Global.Cur_Type.
                            utilHelper.Cur_Type(currency);


                            // getInt truncates a fractional weight before it is stored in the
                            // double field.
                            total_weight = jobject.getInt("total_weight");

                            final_total = jobject.getDouble("final_total");
                            discount = jobject.getDouble("discount");
                            shipping_charge = jobject.getDouble("shipping_charge");
                            packing_charge = jobject.getDouble("packing_charge");
                            tax = jobject.getDouble("tax");

                            pay_vrl = jobject.getDouble("pay_vrl");
                            available_credits = jobject.getDouble("available_credits");
                            order_totals = jobject.getDouble("order_totals");
                            paypal_percentage = jobject.getString("paypal_percentage");



                            // Every row becomes an F_Cart_Pojo with its add-ons from "addonnewer".
                            // Any missing key throws a JSONException, which ends parsing and skips
                            // all display work.
                            JSONArray cart_list_array = jobject.getJSONArray("cart_list");
                            for (int i = 0; i < cart_list_array.length(); i++) {

                                id = "" + cart_list_array.getJSONObject(i).getString("id");
                                user_id = "" + cart_list_array.getJSONObject(i).getString("user_id");
                                prd_id = "" + cart_list_array.getJSONObject(i).getString("product_id");
                                prd_name = "" + cart_list_array.getJSONObject(i).getString("product_name");
                                prd_vary_id = "" + cart_list_array.getJSONObject(i).getString("product_varyid");
                                quantity = "" + cart_list_array.getJSONObject(i).getString("quantity");

                                original_price = "" + cart_list_array.getJSONObject(i).getString("original_price");
                                price_perproduct = "" + cart_list_array.getJSONObject(i).getString("price_perproduct");
                                total = "" + cart_list_array.getJSONObject(i).getString("total");
                                packing_price = "" + cart_list_array.getJSONObject(i).getString("packing_price");
                                date_created = "" + cart_list_array.getJSONObject(i).getString("date_created");

                                prd_image = "" + cart_list_array.getJSONObject(i).getString("imageo");

                                F_Cart_Pojo Item = new F_Cart_Pojo(
                                        id,
                                        user_id,
                                        prd_id,
                                        prd_name,
                                        prd_vary_id,
                                        quantity,
                                        original_price,
                                        price_perproduct,
                                        total,
                                        packing_price,
                                        date_created,
                                        sub_sub_cat_name,
                                        currency,
                                        prd_image
                                );


                                ArrayList<FC_Addon_Pojo> addon_Array = new ArrayList<>();

                                JSONArray addon_newer_array = cart_list_array.getJSONObject(i)
                                        .getJSONArray("addonnewer");

                                for (int j = 0; j < addon_newer_array.length(); j++) {

                                    // get() is used instead of getString, so numeric and text
                                    // values both become text through "" +. The price is later
                                    // parsed with Double.parseDouble in Addon_ListDataAdapter.
                                    String addon_name = ""
                                            + addon_newer_array.getJSONObject(j)
                                            .get("addon_name");
                                    String price = ""
                                            + addon_newer_array.getJSONObject(j).get("price");

                                    FC_Addon_Pojo addon_items_pojo = new FC_Addon_Pojo(
                                            addon_name, price);
                                    addon_Array.add(addon_items_pojo);

                                }

                                Item.setAddon_Array(addon_Array);
                                cart_list_Array_list.add(Item);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress_rl.setVisibility(View.GONE);
                            // Returning here skips the adapter, the totals and every listener set
                            // up after the try block, including the place-order button.
                            return;
                        }


                        // show the cart items
                        progress_rl.setVisibility(View.GONE);

                        FCart_List_Adapter listAdapter = new FCart_List_Adapter(context, cart_list_Array_list);
                        cl_recycler.setAdapter(listAdapter);

                        po_Cart_Total_ll.setVisibility(View.VISIBLE);


                        // cart amount convert to the selected currency

                        final_total = Global.currency_value * final_total;
                        // Converts and then rounds for display. With final_total 10.0 and a rate
                        // of 2.0, the field becomes 20.0 and the view shows "20.0".
                        double final_cart_total = (Math.round(final_total * 100.0) / 100.0);
                        cart_total_txt.setText(String.valueOf(final_cart_total));
                        cart_total_cur_txt.setText(String.valueOf(Global.Cur_Type));

                        // discount amount convert to the selected currency

                        discount = Global.currency_value * discount;
                        double final_discount = (Math.round(discount * 100.0) / 100.0);
                        discount_txt.setText("- " + final_discount);
                        discount_cur_txt.setText(String.valueOf(Global.Cur_Type));

                        // packaging amount convert to the selected currency

                        packing_charge = Global.currency_value * packing_charge;
                        double final_packing_charge = (Math.round(packing_charge * 100.0) / 100.0);
                        pakaging_price_txt.setText(String.valueOf(final_packing_charge));
                        pakaging_price_cur_txt.setText(String.valueOf(Global.Cur_Type));

                        // tax amount convert to the selected currency

                        tax = Global.currency_value * tax;
                        double final_tax = (Math.round(tax * 100.0) / 100.0);

                        vat_txt.setText(String.valueOf(final_tax));
                        vat_cur_txt.setText(String.valueOf(Global.Cur_Type));


                        // credit amount convert to the selected currency
                        available_credits = Global.currency_value * available_credits;
                        double final_credit = (Math.round(available_credits * 100.0) / 100.0);
                        avai_credit_txt.setText(String.valueOf(final_credit));
                        credit_value_cur_txt.setText(String.valueOf(Global.Cur_Type));


                        // shipping amount convert to the selected currency
                        shipping_charge = Global.currency_value * shipping_charge;

                        double final_shipping_charge = (Math.round(shipping_charge * 100.0) / 100.0);
                        cart_shipping_charge_txt.setText(String.valueOf(final_shipping_charge));
                        cart_shipping_charge_cur_txt.setText(String.valueOf(Global.Cur_Type));

                        // Shipping paid amount color

                        credit_value_cur_txt.setTextColor(getResources().getColor(R.color.dark_green));
                        // Green marks shipping as charged; the "yes" radio choice turns it red and
                        // shows 0.
                        cart_shipping_charge_txt.setTextColor(getResources().getColor(R.color.dark_green));


                        // order total convert to currency wise

                        order_totals = Global.currency_value * order_totals;
                        // The total comes from the server's order_totals and is not summed from
                        // the lines above. This displayed value is the base that the shipping,
                        // credits and gift-wrap handlers adjust.
                        double final_ordr_total = (Math.round(order_totals * 100.0) / 100.0);
                        order_total_txt.setText(String.valueOf(final_ordr_total));
                        order_total_cur_txt.setText(String.valueOf(Global.Cur_Type));

                        // Builds a new chooser dialog on every tap and keeps it in the alertDialog
                        // field so the image listeners can dismiss it.
                        plce_odr_btn_btm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Show the payment option chooser


                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setCancelable(false);
                                View convertView = getLayoutInflater()
                                        .inflate(R.layout.payment_chooser, null);
                                alertDialogBuilder.setView(convertView);
                                alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                                // The dialog is built non-cancelable and then made cancelable
                                // after show, so back and outside touches do dismiss it.
                                alertDialog.setCancelable(true);
                                alertDialog.setCanceledOnTouchOutside(true);

                                ImageView pc_paypal_img = (ImageView) convertView.findViewById(R.id.pc_paypal_img);
                                TextView pc_paypal_charge_txt = (TextView) convertView.findViewById(R.id.pc_paypal_charge_txt);
                                ImageView pc_paytm_img = (ImageView) convertView.findViewById(R.id.pc_paytm_img);

                                Technique.FLIP_IN_X.playOn(convertView);

                                // paypal_percentage was set by getString before this listener
                                // existed, so it is non-null here; an empty value leaves the
                                // charge text as the layout has it.
                                if (!paypal_percentage.equals("")) {
                                    pc_paypal_charge_txt.setText("("+paypal_percentage+"%)");
                                }

                                pc_paytm_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The Paytm image sends payment_mode 2 and the PayPal
                                        // image sends 1. Which flow then runs is decided by the
                                        // merchantId in the server's reply.
                                        String pay_type = "2";
                                        // Encoded because Send_State places the text directly into
                                        // the query string.
                                        String spl_instruct = Uri.encode(special_Instructions.getText().toString().trim());
                                        Send_State(pay_type, spl_instruct);
                                        alertDialog.dismiss();

                                    }
                                });

                                pc_paypal_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        String pay_type = "1";
                                        String spl_instruct = Uri.encode(special_Instructions.getText().toString().trim());
                                        Send_State(pay_type, spl_instruct);
                                        alertDialog.dismiss();
                                    }
                                });

                            }
                        });


                        // Opens Gift_Wrap. The state it leaves in Global is applied by onResume
                        // when this screen returns.
                        do_gift_wrap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                startActivity(new Intent(context, Gift_Wrap.class));
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


                            }
                        });


                        // Only shows or hides the instructions field. Text typed earlier stays in
                        // the EditText, and Send_State sends it even while the field is hidden.
                        inst_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                                if (inst_check.isChecked()) {

                                    po_desc_linear.setVisibility(View.VISIBLE);
                                } else {
                                    po_desc_linear.setVisibility(View.GONE);

                                }
                            }
                        });


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the spinner, then shows a message picked by the Volley error class; error
                // types not listed show nothing.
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

        // Adding request to request queue
        AppController.getInstance().getRequestQueue().getCache().remove(Url);
        // The whole Volley cache is cleared, not only this URL. Retries start at a 5000 ms timeout
        // and grow by the backoff multiplier, so the first retry waits 5000 + 5000 * 10 = 55000
        // ms.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(req);
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));
    }

    @Override
    public void onResume() {

        super.onResume();

        // Added once, on return from Gift_Wrap; later resumes find it shown and leave the total.
        if (Global.Gift_Wrap_State.equals("1") && undo_gift_wrap.getVisibility() != View.VISIBLE) {

            // Multiplies Global.Gift_wrap_amount in place, so the stored amount is now in display
            // currency. That converted value is what the undo handler subtracts; for example, 5.0
            // at a rate of 2.0 adds 10.0 to the total.
            do_gift_wrap.setVisibility(View.GONE);
            undo_gift_wrap.setVisibility(View.VISIBLE);
            po_gift_wrap_amount_ll.setVisibility(View.VISIBLE);

            Global.Gift_wrap_amount = Global.currency_value * Global.Gift_wrap_amount;
            gift_wrap_txt.setText(String.valueOf(Math.round(Global.Gift_wrap_amount * 100.0) / 100.0));
            gift_wrap_cur_txt.setText(Global.Cur_Type);

            String order_total = "" + order_total_txt.getText().toString().trim();
            double final_order_total = Double.valueOf(order_total);
            double final_total_plus_gift_amount = final_order_total + Global.Gift_wrap_amount;
            double final_gift_amount_plus = Math.round(final_total_plus_gift_amount * 100.0) / 100.0;
            order_total_txt.setText(String.valueOf(final_gift_amount_plus));
            
        } else if (!Global.Gift_Wrap_State.equals("1")) {

            // Wrap not chosen, so the amount row stays hidden.
            po_gift_wrap_amount_ll.setVisibility(View.GONE);

        }

        Global.Current_Page = "";

        Load_Cart_Wh_Count();

        // The same timer check runs on every return, for example after the countdown ends while
        // Gift_Wrap is open.
        boolean count_timer_running = isServiceRunning(CountdownTimerService.class);
        if (count_timer_running == false) {
            finish();
        }
    }

    /**
     * Shows a spinner and re-reads the shipping choice. It then sends proceedToCheckout with the
     * address ids, option flags, payment mode and instructions, and on a reply of "2" stores the
     * payment fields and starts the matching payment flow.
     */
    protected void Send_State(final String paytype, final String spl_instruct) {

        progressDialog = ProgressDialog.show(context, "", "Loading...", true);

        // pay_vrl is taken from the button checked at send time, not from the last listener run.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        final RadioButton radioPayVrlButton = (RadioButton) findViewById(selectedId);
        Toast.makeText(context, radioPayVrlButton.getText(), Toast.LENGTH_SHORT).show();

        if (radioPayVrlButton.getText().equals("yes")) {

            To_PayVrl_State = "1";

        } else if (radioPayVrlButton.getText().equals("no")) {

            To_PayVrl_State = "0";
        }

        String Url;
        // When no customer address id is set, from_address_id is sent as 0.
        if (!Global.Cust_Address_Id.equals("")) {

            Url = Global.Api_Url + "proceedToCheckout?" + "user_id=" + User_id + "&from_address_id="
                    + Global.Cust_Address_Id + "&to_address_id=" + Global.Address_Id
                    + "&pay_vrl=" + To_PayVrl_State + "&gift_wrapper=" + Global.Gift_Wrap_State + "&use_credits="
                    + Avai_Credit_State + "&payment_mode="+ paytype+"&device_type=android&special_instruct=" + spl_instruct + Global.Access_Token;
        } else {

            Url = Global.Api_Url + "proceedToCheckout?" + "user_id=" + User_id + "&from_address_id=" + 0
                    + "&to_address_id=" + Global.Address_Id
                    + "&pay_vrl=" + To_PayVrl_State + "&gift_wrapper=" + Global.Gift_Wrap_State + "&use_credits="
                    + Avai_Credit_State + "&payment_mode="+ paytype+"&device_type=android&special_instruct=" + spl_instruct + Global.Access_Token;
        }

        JsonObjectRequest req_1 = new JsonObjectRequest(Request.Method.GET,
                Url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // All three keys are required. If one is missing, a JSONException
                            // leads to the generic message in the catch block.
                            String success = response.getString("success");
                            String error = response.getString("error");
                            String msg = response.getString("msg");

                            // Only a success value of "2" goes on to payment; any other value
                            // shows the verification-failed message.
                            if (success.equals("2")) {

                                JSONObject jobject = response.getJSONObject("data");

                                pay_txn_id = jobject.getString("tid");
                                pay_order_id = jobject.getString("order_id");
                                pay_amount = jobject.getDouble("amount");
                                pay_customer_id = jobject.getString("customer_id");
                                pay_currency = jobject.getString("currency");
                                pay_language = jobject.getString("language");
                                conv_value = jobject.getDouble("dollarconversion");
                                pay_merchantId = jobject.getString("merchantId");
                                progressDialog.dismiss();


                                // The server's merchantId chooses the flow, not the option tapped.
                                // PayPal starts only when pay_amount * conv_value is above 1: 100
                                // * 0.012 = 1.2 starts it, while 50 * 0.012 = 0.6 does nothing.
                                // Any other merchantId only closes the spinner.
                                if (pay_merchantId.equals("paypal")) {
                                    utilHelper.Message(context,"paypal");
                                    converted_price=pay_amount*conv_value;
                                    if (converted_price>1){
                                        Pay_Pal_Payment();
                                    }
                                }else if (pay_merchantId.equals("paytm")){
                                    utilHelper.Message(context,"paytm");
                                    if (pay_amount>1)
                                    {
                                        // Fetches the Paytm checksum first; its reply then calls
                                        // Paytm_Payment.
                                        GenerateCheckSumHash(pay_txn_id, pay_order_id, pay_amount, pay_customer_id, pay_merchantId, currency, pay_language);
                                    }

                                }


                            } else {
                                utilHelper.Message(context, "Payment Verification Failed");
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            utilHelper.Message(context, "something went wrong,Try after some time");
                            e.printStackTrace();

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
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

        // Adding request to request queue
        AppController.getInstance().getRequestQueue().getCache().remove(Url);
        // Clears the whole cache and sets the same retry policy as the cart request.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(req_1);
        req_1.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));
    }

    // paypal work flow

    protected void Pay_Pal_Payment() {


        // A sale-type payment. PaymentActivity returns its result to onActivityResult under
        // REQUEST_CODE_PAYMENT.
        PayPalPayment thingToBuy = getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);

    }

    /**
     * Charges converted_price in USD, with the server's order id as the payment description.
     */
    private PayPalPayment getThingToBuy(String paymentIntent) {

        return new PayPalPayment(new BigDecimal(converted_price), "USD", pay_order_id,
                paymentIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a confirmation opens Success_Activity. Just the payment id and state
        // from the proof of payment are passed on, along with the order id.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {

                        String createTime = "" + confirm.getProofOfPayment().getCreateTime();
                        String payment_id = "" + confirm.getProofOfPayment().getPaymentId();
                        String intent = "" + confirm.getProofOfPayment().getIntent();
                        String state = "" + confirm.getProofOfPayment().getState();


                        Intent int_Success = new Intent(context, Success_Activity.class);
                        int_Success.putExtra("pay_order_id", pay_order_id);
                        int_Success.putExtra("payment_id", payment_id);
                        int_Success.putExtra("pay_state", state);
                        startActivity(int_Success);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        // Finishing keeps back navigation from returning to this checkout after
                        // the success screen opens.
                        finish();


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

                // Cancel and invalid extras both close the screen; the message is shown through
                // the stored context after finish is called.
                finish();
                utilHelper.Message(context, "The Payment is Canceled");

            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                finish();
                utilHelper.Message(context, "The Payment is Invalid");
            }
        }
    }


    // paytm Payment work flow

    protected void Paytm_Payment(final String txn_id, final String order_id, final double amount, final String customer_id, final String merchant_id, final String currency, final String language, final String check_sum_value) {

        try {

            final PaytmPGService Service = PaytmPGService.getProductionService();

            // These fields mirror the query that GenerateCheckSumHash sent for the checksum,
            // including the amount written as Java double text (150.0 becomes "150.0"). The two
            // sides must carry identical values for the checksum to match.
            Map paramMap = new HashMap();
            paramMap.put("MID", "" + Global.Paytm_merchant_id);
            paramMap.put("ORDER_ID", "" + order_id);
            paramMap.put("CUST_ID", "" + customer_id);
            paramMap.put("INDUSTRY_TYPE_ID", "" + Global.Paytm_industry_type);
            paramMap.put("CHANNEL_ID", "" + Global.Paytm_channel);
            paramMap.put("TXN_AMOUNT", "" + amount); // transaction amount
            paramMap.put("WEBSITE", "" + Global.Paytm_merchant_website);
            paramMap.put("CALLBACK_URL", Global.Paytm_callback_url + order_id);
            paramMap.put("CHECKSUMHASH", ""+check_sum_value);

            PaytmOrder Order = new PaytmOrder(paramMap);

            // Initialized with a null certificate argument before the transaction starts.
            Service.initialize(Order, null);

            Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
                /*Call Backs*/
                public void someUIErrorOccurred(String inErrorMessage) {
                    utilHelper.Message(context,"Views Initialization failed");
                }

                public void onTransactionResponse(Bundle bundle) {
                    Log.e("PaytmPayment", "Payment Transaction : " + bundle);
                    String txnid = bundle.getString("TXNID");
                    String respmsg = bundle.getString("RESPMSG");

                    Log.e("TXNID", "" + txnid);
                    Log.e("RESPMSG", "" + respmsg);

                    // Only the exact text "Txn Success" opens Success_Activity, with the Paytm
                    // transaction id as payment_id. Every other response closes this screen.
                    if (respmsg.equals("Txn Success")){

                        Intent int_Success = new Intent(context, Success_Activity.class);
                        int_Success.putExtra("pay_order_id", order_id);
                        int_Success.putExtra("payment_id", txnid);
                        int_Success.putExtra("pay_state", respmsg);
                        startActivity(int_Success);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        finish();

                    }else {

                        finish();
                    }
                }

                // The error callbacks below only log or show a message; they neither close the
                // screen nor change the order.
                public void networkNotAvailable() {
                    Log.e("PaytmPayment", "Network Error");
                }

                public void clientAuthenticationFailed(String inErrorMessage) {
                    Log.e("PaytmPayment", "" + inErrorMessage);
                }

                public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                    Log.e("PaytmPayment", "" + inErrorMessage);
                }

                public void onBackPressedCancelTransaction() {
                    Log.e("PaytmPayment", "Transaction Cancelled");
                    utilHelper.Message(context,"Transaction Cancelled");
                }

                public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                    Log.e("PaytmPayment", "Payment Transaction Failed " + inErrorMessage);
                    Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one row for each F_Cart_Pojo. Unit and total prices are converted with
     * Global.currency_value at bind time, and each row holds its own horizontal add-on list. The
     * adapter's fields are scratch values overwritten on every bind.
     */
    public class FCart_List_Adapter extends RecyclerView.Adapter<FCart_List_Adapter.ViewHolder> {
        Context context;

        String user_id = "", prd_id = "", prd_name = "", sub_sub_cat = "", prd_img = "", prd_qty = "", currency = "",
                prd_vary_id = "", prd_parent_name = "";

        double prd_unit_price, prd_total_price;

        ArrayList<F_Cart_Pojo> arrayList;

        public FCart_List_Adapter(Context context, ArrayList<F_Cart_Pojo> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            try {


                // The sub-sub-category is shown in the name view and the product name in the
                // number view.
                prd_name = "" + arrayList.get(position).getProduct_name();
                sub_sub_cat = "" + arrayList.get(position).getSubsubcategory_name();
                prd_qty = "" + arrayList.get(position).getQuantity();
                // Prices are parsed from text. A non-numeric value throws, the catch below logs
                // it, and the row stays partly bound.
                prd_unit_price = Double.parseDouble(arrayList.get(position).getPrice_perproduct());
                prd_total_price = Double.parseDouble(arrayList.get(position).getTotal());
                currency = "" + arrayList.get(position).getCurrency();
                prd_img = "" + arrayList.get(position).getImage();
                String Url = "" + Global.Image_Url_500 + prd_img;

                holder.fci_prd_name.setText(sub_sub_cat);
                holder.fci_prd_number.setText(prd_name);
                holder.fci_prd_qty.setText(prd_qty);

                // Formats to two places: a unit price of 12.5 at a rate of 2.0 shows "25.00" after
                // the currency label.
                String prd_usd_unit_price = String.format("%.2f", Global.currency_value * prd_unit_price);
                String prd_usd_total_price = String.format("%.2f", Global.currency_value * prd_total_price);
                holder.fci_prd_unit_price.setText(Global.Cur_Type + " " + prd_usd_unit_price);
                holder.fci_prd_total_price.setText(Global.Cur_Type + " " + prd_usd_total_price);

                Glide.with(context).load(Url).into(holder.fci_prd_img);

                // Each bind creates a new add-on adapter and layout manager for the row's own
                // list.
                ArrayList<FC_Addon_Pojo> addon_Array = new ArrayList<>();

                addon_Array = arrayList.get(position).getAddon_Array();

                Addon_ListDataAdapter listAdapter = new Addon_ListDataAdapter(context, addon_Array);
                holder.fci_addon_recycler.setHasFixedSize(true);
                holder.fci_addon_recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager
                        .HORIZONTAL, false));
                holder.fci_addon_recycler.setAdapter(listAdapter);
                holder.fci_addon_recycler.setNestedScrollingEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fin_crt_item, parent, false);

            return new ViewHolder(view);

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView fci_prd_name, fci_prd_number, fci_prd_qty,
                    fci_prd_unit_price, fci_prd_total_price;
            private ImageView fci_prd_img;
            private LinearLayout cart_ll;
            private RecyclerView fci_addon_recycler;

            /**
             * Listeners are attached once per holder and read getAdapterPosition at click time, so
             * they follow whatever row the holder is bound to.
             */
            public ViewHolder(View view) {
                super(view);
                try {


                    fci_prd_name = (TextView) view.findViewById(R.id.fci_prd_name);
                    fci_prd_number = (TextView) view.findViewById(R.id.fci_prd_number);
                    fci_prd_qty = (TextView) view.findViewById(R.id.fci_prd_qty);
                    fci_prd_img = (ImageView) view.findViewById(R.id.fci_prd_img);
                    fci_prd_unit_price = (TextView) view.findViewById(R.id.fci_prd_unit_price);
                    fci_prd_total_price = (TextView) view.findViewById(R.id.fci_prd_total_price);
                    cart_ll = (LinearLayout) view.findViewById(R.id.fci_prd_ll);
                    fci_addon_recycler = (RecyclerView) view.findViewById(R.id.fci_addon_recycler);


                    cart_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String add_on_price_name = "" + arrayList.get(getAdapterPosition()).getAddon_Array();


                        }
                    });

                    fci_prd_img.setOnClickListener(new View.OnClickListener() {

                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(View view) {

                            // The popup receives the raw image name, without the Image_Url_500
                            // prefix used for the thumbnail.
                            String Url = "" + arrayList.get(getAdapterPosition()).getImage();
                            // Launch image popup action here
                            String imagePath = Url == null ? "" : Url;
                            Intent intent = PopupActivity.getStartIntent(context, imagePath);

                            // The popup opens only on API 21 and up, using a shared-element
                            // transition named by R.string.transition_morph_view.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(Place_Order.this, view, getString(R.string.transition_morph_view));
                                startActivity(intent, options.toBundle());
                            }


                        }
                    });


                } catch (Exception e) {

                }

            }
        }
    }


    /**
     * Shows one row per FC_Addon_Pojo as the name with its converted price, and counts a null list
     * as zero rows.
     */
    public class Addon_ListDataAdapter extends RecyclerView.Adapter<Addon_ListDataAdapter.SingleItemRowHolder> {

        String addon_name = "";

        double addon_price;

        private ArrayList<FC_Addon_Pojo> itemsList;
        private Context mContext;

        public Addon_ListDataAdapter(Context context, ArrayList<FC_Addon_Pojo> itemsList) {
            this.itemsList = itemsList;
            this.mContext = context;
        }

        @Override
        public Addon_ListDataAdapter.SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fc_addon_item, null);
            Addon_ListDataAdapter.SingleItemRowHolder mh = new Addon_ListDataAdapter.SingleItemRowHolder(v);

            return mh;
        }

        @Override
        public void onBindViewHolder(Addon_ListDataAdapter.SingleItemRowHolder holder, int i) {

            addon_name = "" + itemsList.get(i).getAddon_name();
            // With a price of "1.5" and a rate of 2.0, the row shows the name followed by the
            // currency label and 3.00 in parentheses.
            addon_price = Double.parseDouble(itemsList.get(i).getPrice());

            String addon_price_value = String.format("%.2f", Global.currency_value * addon_price);
            holder.addon_name.setText(addon_name+" ("+Global.Cur_Type+" "+addon_price_value+")");

        }


        @Override
        public int getItemCount() {
            return (null != itemsList ? itemsList.size() : 0);
        }


        public class SingleItemRowHolder extends RecyclerView.ViewHolder {

            protected TextView addon_name;


            public SingleItemRowHolder(View view) {
                super(view);

                addon_name = (TextView) view.findViewById(R.id.fc_ai_addon_name);


            }

        }

    }

    @Override
    public void onBackPressed() {

        // With items in the cart, a confirm dialog is shown first; with cart_qty "0", the screen
        // goes straight to Home_Page.
        if (!Global.cart_qty.equals("0")) {

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Exit Place Order?");
            builder.setMessage(
                    "While exit All Cart Sum Will Clear..!!"
            )
                    .setCancelable(false)

                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // A later checkout then starts with no gift wrap and no chosen
                            // addresses.
                            Global.Gift_wrap_amount = 0.0;
                            Global.Gift_Wrap_State = "0";
                            Global.Address_Id = "";
                            Global.Cust_Address_Id = "";

                            finish();


                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {

            finish();

            Intent int_item = new Intent(context, Home_Page.class);
            // CLEAR_TOP brings an existing Home_Page to the front and closes the activities above
            // it.
            int_item.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(int_item);
        }

    }

    /**
     * Requests a Paytm checksum for the order fields and passes the CHECKSUMHASH from the reply to
     * Paytm_Payment. The reply handler passes the pay_* fields set by Send_State, not this
     * method's parameters.
     */
    private void GenerateCheckSumHash(final String txn_id, final String order_id, final double amount, final String customer_id, final String merchant_id, final String currency, final String language) {

        // Values are concatenated without encoding. The amount appears as Java double text, the
        // same form Paytm_Payment uses for TXN_AMOUNT.
        String url = Global.Ptm_Checksum_url +
                "?TXN_AMOUNT=" + amount +
                "&MID=" + Global.Paytm_merchant_id +
                "&CALLBACK_URL=" + Global.Paytm_callback_url + order_id +
                "&ORDER_ID=" + order_id +
                "&CHANNEL_ID=" + Global.Paytm_channel +
                "&WEBSITE=" + Global.Paytm_merchant_website +
                "&INDUSTRY_TYPE_ID=" + Global.Paytm_industry_type +
                "&CUST_ID=" + customer_id;

        Log.d("TAG", "generateurl" + url);
        JsonObjectRequest jsonObjectRequests = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing json object response
                            String CHECKSUMHASH = response.getString("CHECKSUMHASH");
                            Paytm_Payment(pay_txn_id, pay_order_id, pay_amount, pay_customer_id, pay_merchantId, currency, pay_language, CHECKSUMHASH);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // No cache clearing or retry policy is set here, so Volley's default retry policy applies
        // to this request.
        AppController.getInstance().addToRequestQueue(jsonObjectRequests);
    }


}
