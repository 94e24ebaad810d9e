package com.dorsatix.chettinad_thari.support;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.pojo.Category_Pojo;
import com.dorsatix.chettinad_thari.pojo.Color_List_Pojo;
import com.dorsatix.chettinad_thari.pojo.Design_List_Pojo;
import com.dorsatix.chettinad_thari.pojo.Type_List_Pojo;

import java.util.ArrayList;

/**
 * App-wide settings and state shared between screens. Every address lives under Server_Url, which
 * the system property "chettinad.server" overrides.
 */
public class Global {

    // Addresses
    public static String Server_Url = System.getProperty("chettinad.server", "http://127.0.0.1:8089/");
    public static String Api_Url = Server_Url + "api/";
    public static String Access_Token = "&access_token=local";
    public static String Image_Url_500 = Server_Url + "images/500/";
    public static String Zoom_Image_Url = Server_Url + "images/zoom/";
    public static String Order_Invoice_url = Server_Url + "invoice/";
    public static String Map_Url = Server_Url + "map";
    public static String Facebook_Url = Server_Url + "facebook";
    public static String Ptm_Checksum_url = Server_Url + "paytm/checksum";
    public static String Paytm_callback_url = Server_Url + "paytm/callback?ORDER_ID=";
    public static String Version_Check_Url = Server_Url + "tools/android-store-version/";

    // Payment settings (test mode)
    public static String Paytm_merchant_id = "LOCALMERCHANT";
    public static String Paytm_industry_type = "Retail";
    public static String Paytm_channel = "WAP";
    public static String Paytm_merchant_website = "WEBSTAGING";
    public static String LIVE_PAY_PAL_CLIENT_ID = "sandbox-client-id-placeholder";

    // Messages
    public static String network_error = "Network error. Please check your connection.";
    public static String server_error = "Server error. Please try again later.";
    public static String authentication_fail_error = "Authentication failed.";
    public static String parse_error = "Could not read the server's reply.";
    public static String login_parse_error = "Login failed. Please check your email and password.";
    public static String no_connection_error = "No internet connection.";
    public static String timeout_error = "The server took too long to answer. Please try again.";
    public static String product_not_available = "This product is not available.";

    // Currency: the chosen code (unknown until a reply names it), its label and the factor from
    // the base currency
    public static String Currency = "";
    public static String Cur_Type = "INR";
    public static double currency_value = 1.0;

    public static SharedPreferences sharedPreferences;

    // Header views shared between screens
    public static TextView user_cart_qty;
    public static TextView user_wishlist_qty;
    public static ImageView user_cart_ci;
    public static ImageView user_wishlist_ci;
    public static TextView avai_wh_count_txt;
    public static TextView un_avai_wh_count_txt;

    // Screen state
    public static String Current_Page = "";
    public static String Noti_Count = "";
    public static String cart_qty = "";
    public static int refer_earn_status;
    public static boolean Internet_On = false;
    public static boolean Timer_Cancelled = false;
    public static boolean alret_status = false;
    public static boolean Cart_Delete_Status = false;
    public static boolean Prd_Not_Available = false;
    public static boolean pb_wh_status = false;

    // Listing and filters
    public static ArrayList<Category_Pojo> ParentList_Pojo = new ArrayList<>();
    public static ArrayList<Type_List_Pojo> type_List_array = new ArrayList<>();
    public static ArrayList<Color_List_Pojo> color_List_array = new ArrayList<>();
    public static ArrayList<Design_List_Pojo> design_List_array = new ArrayList<>();
    public static ArrayList<String> price_List_array = new ArrayList<>();
    public static ArrayList<Boolean> price_List_boolean_array = new ArrayList<>();
    public static String New_Arrivals = "";
    public static String sort_by_status = "";
    public static String Filtered_Url = "";
    public static String hp_cat_id = "";
    public static String hp_cat_name = "";
    public static String sub_cat_id = "";
    public static String sub_cat_name = "";
    public static String sub_cat_parent = "";
    public static String sub_cat_parent_id = "";
    public static String ssc_id = "";
    public static String ssc_Name = "";
    public static String ssc_Sub_parent = "";
    public static String ssc_Sub_parent_id = "";
    public static String ssc_parent_name = "";
    public static String ssc_parent_id = "";

    // Product, cart and checkout
    public static String fsg_prd_id = "";
    public static String fsg_prd_name = "";
    public static String za_img_url = "";
    public static String Addon_Prd_id = "";
    public static String Address_Id = "";
    public static String Cust_Address_Id = "";
    public static boolean Reseller_Address = false;
    public static boolean Reseller_Checked = false;
    public static String Gift_Wrap_State = "0";
    public static double Gift_wrap_amount = 0.0;
    public static String GW_from_name = "";
    public static String GW_to_name = "";
    public static String GW_gift_message = "";

    // Static pages, cached after the first load
    public static String about_us = "";
    public static String terms_condition = "";
    public static String secure_payment = "";
    public static String cancellation_policy = "";
    public static String return_policy = "";
    public static String faq = "";
    public static String privacy_policy = "";
    public static String shipping = "";
    public static String disclaimer = "";
    public static String intellectual = "";
}
