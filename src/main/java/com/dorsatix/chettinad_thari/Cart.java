/*
 * Shows the signed-in user's cart as a list fetched from the server. The user can change a line's
 * quantity, delete a product, open its add-ons or a large image, and go on to address selection.
 * onCreate wires the views and calls Load_Cart_Values and Cart_Wh_Count. The list fills
 * cart_list_Array_list, which the inner adapter reads for each row, and row taps call back into
 * the activity's request methods, which reload or trim that same list. Every call is a Volley GET
 * built from Global.Api_Url, the user id and Global.Access_Token. The screen stays open only while
 * CountdownTimerService runs, and an empty cart stops that service.
 */
package com.dorsatix.chettinad_thari;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.pojo.Available_Addon_Pojo;
import com.dorsatix.chettinad_thari.pojo.Cart_List_Pojo;
import com.dorsatix.chettinad_thari.servive_class.CountdownTimerService;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses progress_rl, user_timer_ll, user_cart_iv and isServiceRunning inherited from Base_Activity.
 * It also uses Global for the API base, token, currency rate and symbol, and the badge views it
 * shares with other screens.
 */
public class Cart extends Base_Activity {
    /**
     * Blocking spinner shown by Delete_From_Cart and Updat_Cart_Quantity and dismissed in their
     * callbacks; the field holds whichever dialog was shown last.
     */
    ProgressDialog progressDialog;
    UtilHelper utilHelper = new UtilHelper();
    LinearLayoutManager cart_layoutManager;
    RecyclerView cart_recycler;
    Cart_List_Adapter cl_adapter;
    Context context;
    /**
     * Backing list for the recycler. The adapter holds this same object, not a copy, so clearing
     * or removing entries here and then calling notifyDataSetChanged is what updates the rows on
     * screen.
     */
    ArrayList<Cart_List_Pojo> cart_list_Array_list = new ArrayList<>();
    /**
     * Sections switched between the cart view (list, bottom bar) and the empty-cart view, which is
     * cart_cts_ll with its animated image and button.
     */
    LinearLayout proceed_btm_ll, add_from_wh, recycler_ll, bottom_ll, cart_cts_ll;
    Button cart_cts_btn;
    ImageView oops_img;
    //Cart List Pojo
    String id = "";
    /**
     * Scratch values for one cart entry while Load_Cart_Values walks the response; they are
     * overwritten for each entry and copied into a Cart_List_Pojo before the next one.
     */
    String user_id = "";
    String prd_id = "";
    String prd_name = "";
    String prd_vary_id = "";
    String quantity = "";
    String available_quantity = "";
    String sub_sub_cat = "";
    String currency = "";
    String original_price = "";
    String price_perproduct = "";
    String total = "";
    String date_created = "";
    String packing_price = "";
    /**
     * Set to the last image found in the current entry's images array.
     */
    String prd_image = "";
    String User_Id = "";
    /**
     * Latest cart and wishlist counts from Cart_Wh_Count, kept as strings; both are empty until
     * the first counts response arrives.
     */
    String crt_count = "";
    String wh_count = "";
    String sub_sub_cat_array = "";
    String sub_sub_cat_id_array = "";
    SessionManager sessionManager;

    /**
     * Binds the views, sets up the recycler, then starts the two server calls that fill the
     * screen. Both answer asynchronously, so the rows and badge counts appear only after their
     * responses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_act);
        context = this;
        sessionManager = new SessionManager(context);
        // The user id is read once here and reused by every request URL in this class, including
        // those fired from row taps.
        User_Id = "" + sessionManager.getUserID();
        // The cart icon from the base layout is made inert while the cart itself is showing.
        user_cart_iv.setClickable(false);
        // Clears address ids left in Global by an earlier pass through checkout.
        Global.Address_Id = "";
        Global.Cust_Address_Id = "";
        proceed_btm_ll = (LinearLayout) findViewById(R.id.cart_btm_proceed_btn);
        add_from_wh = (LinearLayout) findViewById(R.id.cart_add_from_wh);
        recycler_ll = (LinearLayout) findViewById(R.id.cart_recycler_ll);
        bottom_ll = (LinearLayout) findViewById(R.id.cart_bottom_ll);
        cart_cts_ll = (LinearLayout) findViewById(R.id.cart_cts_rel);
        cart_cts_btn = (Button) findViewById(R.id.cart_cts_btn);
        oops_img = (ImageView) findViewById(R.id.cart_cts_oops_img);
        cart_recycler = (RecyclerView) findViewById(R.id.cart_cart_recycler);
        cart_layoutManager = new LinearLayoutManager(context);
        cart_recycler.setLayoutManager(cart_layoutManager);
        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        cart_recycler.setHasFixedSize(true);
        // Without the countdown service the cart closes. finish only marks the activity to end, so
        // the setup below still runs once.
        if (!isServiceRunning(CountdownTimerService.class)) {
            finish();
        }
        // Each start-up step has its own try, so a failure in one does not stop the others from
        // running.
        try {
            Load_Cart_Values();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Cart_Wh_Count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Loads the raw cart resource into the empty-cart image through a drawable target, so
            // an animated resource plays there.
            GlideDrawableImageViewTarget imageViewTarget_list = new GlideDrawableImageViewTarget(oops_img);
            Glide.with(this).load(R.raw.cart).into(imageViewTarget_list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cart_cts_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Finishes first, then opens Home_Page with CLEAR_TOP, which clears activities
                    // above an existing Home_Page in the task instead of stacking a new copy.
                    finish();
                    Intent hi_intent = new Intent(Cart.this, Home_Page.class);
                    hi_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(hi_intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds entries of cart_list_Array_list to cart_item rows and routes row taps to the activity:
     * delete, quantity change, image preview and the add-ons dialog. It works on the list it is
     * given, so changes made elsewhere need a notify call to show.
     */
    public class Cart_List_Adapter extends RecyclerView.Adapter<Cart_List_Adapter.ViewHolder> {
        ArrayList<Cart_List_Pojo> arrayList;
        Context context;
        /**
         * Fields overwritten on every bind. They only carry values from the list entry to the
         * setText calls within one onBindViewHolder.
         */
        String user_id = "";
        String prd_id = "";
        String prd_name = "";
        String prd_quantity = "";
        String prd_img = "";
        String prd_vary_id = "";
        String sub_sub_cat = "";
        String currency = "";
        double prd_price;
        double prd_total_price;
        String addons_array = "";
        ArrayList<Available_Addon_Pojo> available_addon_pojos = new ArrayList<>();

        public Cart_List_Adapter(ArrayList<Cart_List_Pojo> array_list, Context context) {
            arrayList = array_list;
            this.context = context;
        }


        @Override
        public Cart_List_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * Fills a row from its entry: names, quantity, unit price and line total in the current
         * currency, and the product image.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                prd_name = "" + arrayList.get(position).getProduct_name();
                prd_quantity = "" + arrayList.get(position).getQuantity();
                prd_id = "" + arrayList.get(position).getProduct_id();
                // If either price string is not numeric, parseDouble throws and the catch skips
                // the rest of this row's binding.
                prd_price = Double.parseDouble(arrayList.get(position).getPrice_perproduct());
                prd_total_price = Double.parseDouble(arrayList.get(position).getTotal());
                prd_img = "" + arrayList.get(position).getImage();
                sub_sub_cat = "" + arrayList.get(position).getSubsubcategory_name();
                currency = "" + arrayList.get(position).getCurrency();
                addons_array = "" + arrayList.get(position).getSub_sub_cat_id_array();

                holder.ci_prd_number.setText(prd_name);
                // The product name goes into the view with id po_ci_prd_id, and the
                // sub-sub-category name goes into po_ci_prd_name.
                holder.ci_prd_name.setText(sub_sub_cat);
                holder.ci_prd_quantity.setText(prd_quantity);
                // Server prices are multiplied by Global.currency_value and rounded to two places.
                // With price 120 and a rate of 0.5, the row reads Cur_Type followed by 60.00.
                String new_price = String.format("%.2f", Global.currency_value * prd_price);
                String up_new_price = String.format("%.2f", Global.currency_value * prd_total_price);
                holder.ci_prd_price.setText("" + Global.Cur_Type + " " + new_price);
                holder.ci_prd_up_price.setText("" + Global.Cur_Type + " " + up_new_price);
                // The entry's image path is appended to Global.Image_Url_500 to form the full
                // address.
                Glide.with(context)
                        .load(Global.Image_Url_500 + prd_img)
                        .into(holder.ci_prd_img);
                // The add-ons button is shown on every bound row.
                holder.btn_tocheck_addons.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Finds the row's views once and attaches its tap handlers. The handlers look up their
         * entry through getAdapterPosition at tap time, so they follow the row after other rows
         * are removed or the list is rebuilt.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView ci_prd_number, ci_prd_name, ci_prd_quantity, ci_prd_price, ci_prd_up_price;
            private ImageView ci_prd_img, ci_del_img;
            ImageView pop_up_btn;
            /**
             * Quantity choices rebuilt on each tap of the pop-up button and read by
             * popup_Qty_Window when it builds its list.
             */
            String[] popUpContents;
            /**
             * The popup currently shown; the list's item handler dismisses it through this field.
             */
            PopupWindow qty_pop_up;
            LinearLayout btn_tocheck_addons;

            public ViewHolder(View itemView) {
                super(itemView);
                try {
                    ci_prd_name = (TextView) itemView.findViewById(R.id.po_ci_prd_name);
                    ci_prd_quantity = (TextView) itemView.findViewById(R.id.po_ci_prd_quantity);
                    ci_prd_number = (TextView) itemView.findViewById(R.id.po_ci_prd_id);
                    ci_prd_img = (ImageView) itemView.findViewById(R.id.po_ci_prd_img);
                    ci_del_img = (ImageView) itemView.findViewById(R.id.po_ci_prd_del_img);
                    ci_prd_price = (TextView) itemView.findViewById(R.id.po_ci_prd_price);
                    ci_prd_up_price = (TextView) itemView.findViewById(R.id.po_ci_prd_updated_price);
                    pop_up_btn = (ImageView) itemView.findViewById(R.id.po_ci_pop_up_btn);
                    btn_tocheck_addons = (LinearLayout) itemView.findViewById(R.id.btn_tocheck_addons);
                    pop_up_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Technique.ROTATE_IN.playOn(pop_up_btn);
                                // Choices run from 1 to available stock plus the quantity already
                                // in the cart. With 3 available and 2 in the cart, the list holds
                                // 1 to 5; with both 0, it is empty. Non-numeric counts throw
                                // NumberFormatException, which is caught below, and no popup
                                // opens.
                                int available_qty = Integer.valueOf(arrayList.get(getAdapterPosition()).getAvailable_quantity());
                                int cart_qty = Integer.valueOf(arrayList.get(getAdapterPosition()).getQuantity());
                                String cart_id = "" + arrayList.get(getAdapterPosition()).getId();
                                int final_value = available_qty + cart_qty;
                                List<String> list = new ArrayList<String>();
                                for (int i = 1; i <= final_value; i++) {
                                    list.add(String.valueOf(i));

                                }
                                popUpContents = new String[list.size()];
                                list.toArray(popUpContents);
                                // Built only after popUpContents is filled, because
                                // popup_Qty_Window reads that field for its adapter. The -5 px x
                                // offset shifts the popup slightly left of the button.
                                qty_pop_up = popup_Qty_Window(cart_id);
                                qty_pop_up.showAsDropDown(v, -5, 0);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ci_del_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String prd_id = "" + arrayList.get(getAdapterPosition()).getProduct_id();
                                String user_id = "" + User_Id;
                                // Deletes by product id, so every cart entry with that product id
                                // is removed locally once the server confirms.
                                Delete_From_Cart(user_id, prd_id, ci_del_img, getAdapterPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    btn_tocheck_addons.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The dialog receives the product only through
                                // Global.Addon_Prd_id, which is set before show; no arguments are
                                // passed to it.
                                Global.Addon_Prd_id = arrayList.get(getAdapterPosition()).getProduct_id();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                Cart_Addons_Dialog pd_dialog = new Cart_Addons_Dialog();
                                pd_dialog.show(transaction, "Cart_Addons_Dialog");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failure while finding views or attaching handlers is shown to the user as
                    // a message rather than only logged.
                    utilHelper.Message(context, e.getMessage());
                }
                // Attached outside the try above, so this handler is set even if an earlier step
                // in the constructor threw.
                ci_prd_img.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(View v) {
                        try {
                            String url = "" + arrayList.get(getAdapterPosition()).getImage();
                            String final_url = "" + url;
                            Intent intent = PopupActivity.getStartIntent(context, final_url);
                            // The preview opens only on API 21 and up, with a shared-element
                            // transition from the tapped image named by transition_morph_view. On
                            // older versions the tap does nothing.
                            if (Build.VERSION.SDK_INT >= 21) {
                                ActivityOptions options =
                                        ActivityOptions.makeSceneTransitionAnimation(Cart.this, v,
                                                getString(R.string.transition_morph_view));
                                startActivity(intent, options.toBundle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            /**
             * Builds a focusable popup, 250 px wide, listing popUpContents. Picking an entry sends
             * that quantity for cart_id through Updat_Cart_Quantity and closes the popup. Returns
             * null if building the popup throws.
             */
            public PopupWindow popup_Qty_Window(final String cart_id) {
                PopupWindow popupWindow = null;
                try {
                    popupWindow = new PopupWindow(context);
                    ListView listViewQty = new ListView(context);
                    listViewQty.setAdapter(Numbers_Adapter(popUpContents));
                    listViewQty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // The chosen item is the quantity text itself, for example "3",
                                // and it goes straight into the request URL.
                                String userChoosenTask = "" + parent.getItemAtPosition(position);
                                Updat_Cart_Quantity(User_Id, userChoosenTask, cart_id, getAdapterPosition());
                                utilHelper.Message(context, "Quantity: " + userChoosenTask);
                                // Dismisses through the field set by the button handler, which
                                // points at this same popup.
                                qty_pop_up.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    popupWindow.setFocusable(true);
                    popupWindow.setWidth(250);
                    popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    popupWindow.setContentView(listViewQty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return popupWindow;
            }

            /**
             * Each row is a new white 22 sp TextView with 10 px padding, built without reusing
             * convertView; its tag records its position in the list.
             */
            private ArrayAdapter<String> Numbers_Adapter(String[] popUpContents) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, popUpContents) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView listItem = null;
                        try {
                            String listItemText = getItem(position);
                            listItem = new TextView(context);
                            listItem.setText(listItemText);
                            listItem.setTag(position);
                            listItem.setTextSize(22);
                            listItem.setPadding(10, 10, 10, 10);
                            listItem.setTextColor(Color.WHITE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return listItem;

                    }
                };
                return arrayAdapter;
            }
        }
    }

    /**
     * Fetches the cart from ViewCartDetails, sets the global currency rate and symbol, and
     * rebuilds cart_list_Array_list with a new adapter. It then either shows the list, or switches
     * to the empty view and stops the countdown service. The proceed and wishlist buttons get
     * their handlers again on every successful response.
     */
    protected void Load_Cart_Values() {
        progress_rl.setVisibility(View.VISIBLE);
        // Cleared before the request so a reload after a quantity change never appends duplicate
        // rows to the list. The shown list is told at once, so rows it no longer has are not kept
        // on screen or scrolled to while the reload runs.
        cart_list_Array_list.clear();
        if (cl_adapter != null) cl_adapter.notifyDataSetChanged();
        // Global.Access_Token is appended right after the user id; no separator is added here.
        String cart_url = Global.Api_Url + "ViewCartDetails?user_id=" + User_Id + Global.Access_Token;
        Log.i("TAG", "cart-" + cart_url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, cart_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Expected shape: response.data holds msg and an inner data object with
                    // dollarValue, cur and the cartdetails array. A missing key throws
                    // JSONException, which skips the rest of the parse.
                    JSONObject cart_ob = response.getJSONObject("data");
                    String msg = "" + cart_ob.getString("msg");
                    JSONObject data_ob = cart_ob.getJSONObject("data");
                    //Currency
                    String cur = "";
                    // Currency has its own try, so the cart still loads if dollarValue or cur is
                    // absent. In that case cur stays empty and Global.currency_value keeps the
                    // last value it was given.
                    try {
                        Global.currency_value = data_ob.getDouble("dollarValue");
                        cur = "" + data_ob.getString("cur");
                        utilHelper.Cur_Type(cur);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray cart_details_array = data_ob.getJSONArray("cartdetails");
                    for (int i = 0; i < cart_details_array.length(); i++) {
                        id = "" + cart_details_array.getJSONObject(i).getString("id");
                        user_id = "" + cart_details_array.getJSONObject(i).getString("user_id");
                        prd_id = "" + cart_details_array.getJSONObject(i).getString("product_id");
                        prd_name = "" + cart_details_array.getJSONObject(i).getString("product_name");
                        prd_vary_id = "" + cart_details_array.getJSONObject(i).getString("product_varyid");
                        quantity = "" + cart_details_array.getJSONObject(i).getString("quantity");
                        original_price = "" + cart_details_array.getJSONObject(i).getString("original_price");
                        price_perproduct = "" + cart_details_array.getJSONObject(i).getString("price_perproduct");
                        total = "" + cart_details_array.getJSONObject(i).getString("total");
                        date_created = "" + cart_details_array.getJSONObject(i).getString("date_created");
                        packing_price = "" + cart_details_array.getJSONObject(i).getString("packing_price");
                        available_quantity = "" + cart_details_array.getJSONObject(i).getString("v_quantity");
                        sub_sub_cat = "" + cart_details_array.getJSONObject(i).getString("subsubcategory_name");
                        // images arrives as a string holding JSON array text, so it is parsed a
                        // second time; the loop leaves the last element's image in prd_image.
                        String img = "" + cart_details_array.getJSONObject(i).getString("images");
                        JSONArray img_array = new JSONArray(img);
                        for (int j = 0; j < img_array.length(); j++) {
                            prd_image = "" + img_array.getJSONObject(j).getString("image");
                        }
                        // cur from this response is stored on every entry as that entry's
                        // currency.
                        Cart_List_Pojo cl_pojo = new Cart_List_Pojo(id, user_id, prd_id, prd_name, prd_vary_id
                                , quantity, original_price, price_perproduct, total, date_created, packing_price,
                                available_quantity, sub_sub_cat, cur, prd_image, sub_sub_cat_id_array);

                        cart_list_Array_list.add(cl_pojo);
                    }
                    try {
                        // An empty cartdetails array means an empty cart. The empty view replaces
                        // the list and bottom bar, the timer bar hides and the countdown service
                        // is stopped, which also makes onResume close this screen on a later
                        // return.
                        if (cart_list_Array_list.size() == 0) {
                            progress_rl.setVisibility(View.GONE);
                            cart_cts_ll.setVisibility(View.VISIBLE);
                            recycler_ll.setVisibility(View.GONE);
                            bottom_ll.setVisibility(View.GONE);
                            user_timer_ll.setVisibility(View.GONE);
                            Intent counttimerservice = new Intent(context, CountdownTimerService.class);
                            stopService(counttimerservice);
                        } else {
                            progress_rl.setVisibility(View.GONE);
                            // A fresh adapter over the same list object replaces any earlier one
                            // on each load.
                            cl_adapter = new Cart_List_Adapter(cart_list_Array_list, context);
                            cart_recycler.setAdapter(cl_adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Proceed first checks whether the user has a saved address, and
                    // Check_ADD_Availablity picks the next screen from the answer.
                    proceed_btm_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Technique.FLIP_IN_X.playOn(proceed_btm_ll);
                                Check_ADD_Availablity(User_Id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    add_from_wh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Technique.FLIP_IN_X.playOn(add_from_wh);
                                startActivity(new Intent(context, Wish_List.class));
                            } catch (Exception e) {
                                e.printStackTrace();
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
                // Each VolleyError subtype maps to a message text kept in Global. An error of any
                // other type only hides the spinner, with no message.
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
        // Drops the cached response for this URL and then empties the whole Volley cache, so the
        // GET goes to the network instead of returning a stored cart.
        AppController.getInstance().getRequestQueue().getCache().remove(cart_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        // Policy: 5000 ms first timeout, DEFAULT_MAX_RETRIES retries and a backoff multiplier of
        // 10. Volley adds timeout times multiplier before each retry, so the first retry waits
        // 5000 + 50000 = 55000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0F));
    }

    /**
     * Asks removefromcart to delete the product for the user while a blocking spinner shows. The
     * response's data.status is "1" on success and "0" when nothing was deleted. On success the
     * local list is trimmed, the empty view is toggled and the badge counts are refreshed.
     */
    protected void Delete_From_Cart(String user_id, String prd_id, final ImageView del_img, final int pos) {
        // The delete icon pulses as feedback for the tap.
        Technique.PULSE.playOn(del_img);
        progressDialog = ProgressDialog.show(context, "",
                "Loading...", true);
        String cart_url = Global.Api_Url + "removefromcart?user_id=" + user_id + "&product_id=" + prd_id + Global.Access_Token;
        Log.e("cart_deletion", cart_url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, cart_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject cart_ob = response.getJSONObject("data");
                    String msg = "" + cart_ob.getString("msg");
                    String status = "" + cart_ob.getString("status");
                    if (status.equals("1")) {
                        progressDialog.dismiss();
                        utilHelper.Message(context, "" + "Product deleted from cart");
                        Global.Cart_Delete_Status = true;
                        // The product's rows are removed locally only after the server reports
                        // status "1", found by product id as the server deletes them: the position
                        // taken at tap time can be stale by now, or -1. notifyDataSetChanged
                        // rebinds every visible row.
                        for (int i = cart_list_Array_list.size() - 1; i >= 0; i--)
                            if (cart_list_Array_list.get(i).getProduct_id().equals(prd_id)) cart_list_Array_list.remove(i);
                        cl_adapter.notifyDataSetChanged();
                        // When the last product is removed, the screen switches to the empty view
                        // and stops the countdown service, as Load_Cart_Values does for an empty
                        // response.
                        if (cart_list_Array_list.size() == 0) {
                            cart_cts_ll.setVisibility(View.VISIBLE);
                            recycler_ll.setVisibility(View.GONE);
                            bottom_ll.setVisibility(View.GONE);
                            user_timer_ll.setVisibility(View.GONE);
                            Intent counttimerservice = new Intent(context, CountdownTimerService.class);
                            stopService(counttimerservice);
                        } else {
                            // With items left, the timer bar stays visible and the empty view
                            // stays hidden.
                            user_timer_ll.setVisibility(View.VISIBLE);
                            cart_cts_ll.setVisibility(View.GONE);
                        }
                        // Refreshes the cart and wishlist badges. Its own check on the server's
                        // cart count repeats the visibility switch above from that number.
                        Cart_Wh_Count();
                    } else if (status.equals("0")) {
                        progressDialog.dismiss();
                        utilHelper.Message(context, "" + "Product not deleted from cart");
                    }
                } catch (JSONException e) {
                    // A malformed response still dismisses the spinner but leaves the list
                    // untouched.
                    e.printStackTrace();
                    progressDialog.dismiss();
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0F));
    }

    /**
     * Sends the new quantity for one cart entry, identified by cid. On success it reloads the
     * whole cart and the badges rather than editing the row locally, so prices and totals come
     * from the server. Unlike removefromcart, this endpoint puts success and msg at the top level
     * of the response.
     */
    protected void Updat_Cart_Quantity(String user_id, String quantity, String cart_id, final int pos) {
        progressDialog = ProgressDialog.show(context, "",
                "Loading...", true);
        // qty is the text picked in the popup, for example "4"; the token follows cid with no
        // separator added here.
        String cart_url = Global.Api_Url + "UpdateCartquantity?qty=" + quantity + "&user_id=" + user_id + "&cid=" + cart_id + Global.Access_Token;
        Log.e("cart_quantity", cart_url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, cart_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = "" + response.getString("success");
                    String msg = "" + response.getString("msg");
                    if (status.equals("1")) {
                        progressDialog.dismiss();
                        utilHelper.Message(context, "Cart Quantity Updated");
                        // Both requests are queued together and may complete in either order; each
                        // updates different views.
                        Load_Cart_Values();
                        Cart_Wh_Count();
                    } else if (status.equals("0")) {
                        progressDialog.dismiss();
                        // On "0" the list is not reloaded, so the row keeps its old quantity.
                        utilHelper.Message(context, "Cart Quantity not Yet Updated");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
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
        AppController.getInstance().getRequestQueue().getCache().remove(cart_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0F));
    }

    /**
     * Asks address_available whether the user has a saved address. A data.address of 1 opens
     * Address_Select, and 0 opens Address_Add. success, address and reseller_address are all read
     * with getInt, so a missing or non-numeric key throws before any screen opens.
     */
    protected void Check_ADD_Availablity(String user_id) {
        progress_rl.setVisibility(View.VISIBLE);
        String address_available_url = Global.Api_Url + "address_available?user_id=" + user_id + Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, address_available_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status_code = "" + response.getInt("success");
                    JSONObject address_ob = response.getJSONObject("data");
                    String address_status = "" + address_ob.getInt("address");
                    String reseller_address_status = "" + address_ob.getInt("reseller_address");
                    if (address_status.equals("1")) {
                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context, "Address Already added");
                        startActivity(new Intent(context, Address_Select.class));
                    } else if (address_status.equals("0")) {
                        progress_rl.setVisibility(View.GONE);
                        startActivity(new Intent(context, Address_Add.class));
                        utilHelper.Message(context, "Address not added");
                    }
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
        // Same cache clearing as the cart load, so the address check always reflects the server's
        // current answer.
        AppController.getInstance().getRequestQueue().getCache().remove(address_available_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0F));
    }

    /**
     * Fetches the cart and wishlist counts from counts and writes them into the shared badge views
     * Global.user_cart_qty and Global.user_wishlist_qty. Unlike the other requests here, it shows
     * no spinner and sets no retry policy.
     */
    protected void Cart_Wh_Count() {
        String Wh_C_url = Global.Api_Url + "counts?user_id=" + User_Id + Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Wh_C_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject object = response.getJSONObject("data");
                    String msg = "" + object.getString("message");
                    // Each count array is walked to its end, so the last object's value wins. If
                    // an array is empty, the field keeps its earlier value, which is "" before any
                    // response.
                    JSONArray cart_count_array = object.getJSONArray("cart_count");
                    JSONArray wishlist_count_array = object.getJSONArray("Wishlist_count");
                    for (int i = 0; i < cart_count_array.length(); i++) {
                        crt_count = "" + cart_count_array.getJSONObject(i).getInt("cart_count");
                    }
                    Global.user_cart_qty.setText(crt_count);
                    for (int j = 0; j < wishlist_count_array.length(); j++) {
                        wh_count = "" + wishlist_count_array.getJSONObject(j).getInt("wishlist_count");
                    }
                    Global.user_wishlist_qty.setText(wh_count);
                    // Only the exact text "0" counts as empty. With cart_count [{"cart_count":2}]
                    // the badge reads 2 and the timer bar shows; a count of 0 shows the empty view
                    // and stops the service. An empty count also takes the else branch.
                    if (crt_count.equals("0")) {
                        cart_cts_ll.setVisibility(View.VISIBLE);
                        recycler_ll.setVisibility(View.GONE);
                        bottom_ll.setVisibility(View.GONE);
                        Intent counttimerservice = new Intent(context, CountdownTimerService.class);
                        stopService(counttimerservice);
                        user_timer_ll.setVisibility(View.GONE);
                    } else {
                        user_timer_ll.setVisibility(View.VISIBLE);
                        cart_cts_ll.setVisibility(View.GONE);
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
        AppController.getInstance().getRequestQueue().getCache().remove(Wh_C_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Back goes to Home_Page instead of the previous screen. It first clears the listing filters
     * and address choices kept in Global, so they do not carry into the next visit.
     */
    @Override
    public void onBackPressed() {
        Global.New_Arrivals = "";
        Global.sort_by_status = "";
        Global.Filtered_Url = "";
        Global.Reseller_Address = false;
        Global.Address_Id = "";
        Global.Cust_Address_Id = "";
        finish();
        Intent hi_intent = new Intent(Cart.this, Home_Page.class);
        hi_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(hi_intent);
    }

    /**
     * Runs on every return to the screen: it refreshes the badges and closes the cart if the
     * countdown service has stopped. Because onCreate also calls Cart_Wh_Count, a fresh start
     * sends two counts requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page = "";
        Cart_Wh_Count();
        if (!isServiceRunning(CountdownTimerService.class)) {
            finish();
        }
    }

    /**
     * Returning from a stopped state replaces this instance with a new one started from the same
     * intent. onCreate then reloads the cart from the server, so changes made on Wish_List or the
     * address screens show without a manual refresh.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Global.Current_Page = "";
        finish();
        startActivity(getIntent());
    }
}
