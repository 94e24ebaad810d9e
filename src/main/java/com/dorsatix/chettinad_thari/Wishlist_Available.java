/*
 * Shows the signed-in user's wishlist from the available_wishlist endpoint, keeping only entries
 * whose activo flag is 1, and lets the user open, remove, clear, or move entries to the cart.
 * Every server call is a Volley GET built from Global.Api_Url, the user id and
 * Global.Access_Token, and its success handler edits the one shared list wist_list_Array_list and
 * refreshes the adapter that wraps it. The handlers for removal, clearing and cart moves also call
 * Load_Cart_Wh_Count to refresh the cart and wishlist badges held in Global. Cart moves first
 * check whether CountdownTimerService is running; when it is not, they ask for confirmation and
 * start the service once the server accepts the item. The clear-all and add-all buttons get their
 * listeners only inside a successful list reply, and onResume reloads the list when
 * Global.alret_status is true.
 */
package com.dorsatix.chettinad_thari;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.pojo.Whish_list_Pojo;
import com.dorsatix.chettinad_thari.servive_class.CountdownTimerService;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's fields serve both as the adapter's data source and as scratch space. The string
 * fields are overwritten for each wishlist entry while parsing and then copied into a
 * Whish_list_Pojo, so after a load they hold the last entry read.
 */
public class Wishlist_Available extends Fragment {
    UtilHelper utilHelper = new UtilHelper();
    Context context;
    SessionManager sessionManager;
    ProgressDialog progressDialog;
    RecyclerView wh_recycler;
    LinearLayoutManager wh_layoutManager;
    /**
     * This is the single list shown on screen. The adapter is built with this same reference, so
     * each handler updates the rows by editing this list and then calling notifyDataSetChanged.
     */
    ArrayList<Whish_list_Pojo> wist_list_Array_list = new ArrayList<>();
    Wish_List_Adapter wh_adapter;
    LinearLayout wh_clear_all, wh_add_all, wh_av_cts_ll, wh_bottom_ll;
    Button wh_av_cts_btn;
    ImageView oops_img, loading_img;
    RelativeLayout wh_recycler_rl, progress_rl;
    /**
     * User_Id is fixed in onCreateView and used in every request URL. The rest are per-entry
     * temporaries filled in the parse loop of Load_Wh_Values; crt_count and wh_count are filled in
     * Load_Cart_Wh_Count. activo starts unassigned and holds the text form of the integer flag.
     */
    String User_Id = "", user_id = "", prd_id = "", prd_name = "",
            prd_price = "", prd_image = "", sub_sub_cat_id = "", prd_vary_id = "", sub_sub_cat_name = "", cart_availablity = "",
            crt_count = "", wh_count = "", activo;

    /**
     * Inflates the layout, wires the views, starts the two network loads and returns the root
     * view. The rows appear only when the list request answers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.avai_wl, container, false);
        // The application context outlives the fragment. The SessionManager, the toasts, the
        // adapter's Glide loads and the intents below all use it.
        context = getActivity().getApplicationContext();
        sessionManager = new SessionManager(context);
        // Concatenating with an empty string turns whatever getUserID returns into the String
        // placed in every URL.
        User_Id = "" + sessionManager.getUserID();

        progress_rl = (RelativeLayout) v.findViewById(R.id.wh_av_progress_rl);
        wh_clear_all = (LinearLayout) v.findViewById(R.id.wh_av_clr_all_ll);
        wh_add_all = (LinearLayout) v.findViewById(R.id.wh_av_add_all_ll);
        wh_av_cts_ll = (LinearLayout) v.findViewById(R.id.wh_av_cts_rel);
        wh_av_cts_btn = (Button) v.findViewById(R.id.wh_av_cts_btn);
        wh_bottom_ll = (LinearLayout) v.findViewById(R.id.wh_av_bottom_ll);
        wh_recycler_rl = (RelativeLayout) v.findViewById(R.id.wh_av_recyc_rl);
        oops_img = (ImageView) v.findViewById(R.id.wh_av_oops_img);
        loading_img = (ImageView) v.findViewById(R.id.wh_av_loading_iv);
        wh_recycler = (RecyclerView) v.findViewById(R.id.wh_av_recycler);
        wh_layoutManager = new LinearLayoutManager(context);
        wh_recycler.setLayoutManager(wh_layoutManager);
        // This declares that adapter changes never alter the RecyclerView's own size, so it can
        // skip re-measuring itself on updates.
        wh_recycler.setHasFixedSize(true);
        // Both requests run asynchronously and may reply in either order. Load_Wh_Values keeps the
        // progress panel visible until its reply, and that reply is also where the clear-all and
        // add-all listeners are attached, so those buttons do nothing before the first successful
        // load.
        Load_Wh_Values();
        Load_Cart_Wh_Count();

        // The Glide drawable target keeps an animated raw resource playing in the ImageView: a
        // sand clock while loading and a cart picture for the empty state.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loading_img);
        Glide.with(this).load(R.raw.sand_clock).into(imageViewTarget);

        GlideDrawableImageViewTarget imageViewTarget1 = new GlideDrawableImageViewTarget(oops_img);
        Glide.with(this).load(R.raw.cart).into(imageViewTarget1);

        // This is the continue-shopping button on the empty state. It closes the host activity and
        // opens Home_Page with FLAG_ACTIVITY_CLEAR_TOP, which clears any activities stacked above
        // an existing Home_Page in the task.
        wh_av_cts_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // finish only schedules the activity's end, so getActivity still returns it
                    // for building and starting the intent on the next lines.
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), Home_Page.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return v;
    }

    /**
     * Empties the list, shows the progress panel and then requests the available wishlist. The
     * reply sets the currency globals, rebuilds the list from entries whose activo is 1, switches
     * between the list and the empty panel, sets the count label, and re-attaches the clear-all
     * and add-all listeners. Example: entries with activo 1, 0, 1 give two rows and the label (2).
     * With no entries left, the label is emptied and the continue-shopping panel shows.
     */
    private void Load_Wh_Values() {
        progress_rl.setVisibility(View.VISIBLE);
        // The adapter holds this same list. Clearing it and notifying the existing adapter first
        // keeps stale rows from showing while the new request is in flight.
        wist_list_Array_list.clear();
        if (wh_adapter != null) wh_adapter.notifyDataSetChanged();
        final String whi_url = Global.Api_Url + "available_wishlist?user_id=" + User_Id + Global.Access_Token;
        JsonObjectRequest json_obj = new JsonObjectRequest(Request.Method.GET, whi_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing key or wrong type anywhere in the reply throws
                            // JSONException. That abandons the rest of the parse, including the
                            // list rebuild and the button listeners, and shows the exception
                            // message.
                            JSONObject jsonObject_data = response.getJSONObject("data");
                            String msg = "" + jsonObject_data.getString("msg");
                            // This is stored globally before the adapter is created below, because
                            // onBindViewHolder multiplies every price by this factor.
                            Global.currency_value = jsonObject_data.getDouble("dollarValue");
                            String cur = "" + jsonObject_data.getString("cur");
                            utilHelper.Cur_Type(cur);

                            JSONArray jsonArray = jsonObject_data.getJSONArray("wishlist");
                            // Each entry is read field by field into the fragment's scratch
                            // strings. getJSONObject(i) is fetched again for each field but
                            // returns the same object every time.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                user_id = "" + jsonArray.getJSONObject(i).getString("user_id");
                                prd_id = "" + jsonArray.getJSONObject(i).getString("product_id");
                                prd_name = "" + jsonArray.getJSONObject(i).getString("product_name");
                                prd_vary_id = "" + jsonArray.getJSONObject(i).getString("product_varyid");
                                prd_price = "" + jsonArray.getJSONObject(i).getString("price_perproduct");
                                cart_availablity = "" + jsonArray.getJSONObject(i).getString("available");
                                sub_sub_cat_id = "" + jsonArray.getJSONObject(i).getString("subsubcategory_id");
                                // activo is read as an integer and compared as text, so only the
                                // value 1 keeps an entry. Any other integer drops the entry
                                // silently, and a non-numeric value aborts the whole parse.
                                activo = "" + jsonArray.getJSONObject(i).getInt("activo");
                                prd_image = "" + jsonArray.getJSONObject(i).getString("images");
                                // The subcategory name comes from the nested products object. A
                                // missing products object aborts the parse like any other missing
                                // key.
                                JSONObject jsonObject_product = jsonArray.getJSONObject(i).getJSONObject("products");
                                sub_sub_cat_name = "" + jsonObject_product.getString("subsubcategory");

                                if (activo.equals("1")) {
                                    Whish_list_Pojo wh_list = new Whish_list_Pojo(user_id, prd_id, prd_name, prd_vary_id, prd_price, cart_availablity, sub_sub_cat_id, prd_image, sub_sub_cat_name);
                                    wist_list_Array_list.add(wh_list);
                                }
                            }

                            // For an empty result, the list and the bottom bar are hidden and the
                            // continue-shopping panel is shown. The shared count label is blanked
                            // rather than set to (0).
                            if (wist_list_Array_list.size() == 0) {
                                progress_rl.setVisibility(View.GONE);
                                Global.avai_wh_count_txt.setText("");
                                wh_av_cts_ll.setVisibility(View.VISIBLE);
                                wh_bottom_ll.setVisibility(View.GONE);
                                wh_recycler_rl.setVisibility(View.GONE);
                            } else {
                                // The label is the size in parentheses, so three rows give (3).
                                // The label view is reached through the static Global field.
                                String whish_list = "(" + wist_list_Array_list.size() + ")";
                                Global.avai_wh_count_txt.setText(whish_list);
                                wh_av_cts_ll.setVisibility(View.GONE);
                                wh_bottom_ll.setVisibility(View.VISIBLE);
                                wh_recycler_rl.setVisibility(View.VISIBLE);
                                progress_rl.setVisibility(View.GONE);

                                // A new adapter is created on every load, but it wraps the same
                                // list object, so later edits to wist_list_Array_list reach it.
                                wh_adapter = new Wish_List_Adapter(wist_list_Array_list);
                                wh_recycler.setAdapter(wh_adapter);
                            }

                            // setOnClickListener replaces any earlier listener, so repeated loads
                            // do not stack handlers. The flip animation starts before the clear
                            // request is sent.
                            wh_clear_all.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Technique.FLIP_IN_X.playOn(wh_clear_all);
                                        Clear_all_values();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            wh_add_all.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Technique.FLIP_IN_X.playOn(wh_add_all);
                                        // When the timer service is not yet running, the user must
                                        // confirm with Ok before the request is sent, because a
                                        // successful move starts the timer; cancelling the dialog
                                        // sends nothing. When the service is already running, the
                                        // move is sent at once.
                                        if (!isServiceRunning(CountdownTimerService.class)) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setTitle("Timer Will be Started");
                                            builder.setMessage("Checkout the Product,Before Timer Ends.");
                                            builder.setCancelable(true);
                                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // The confirmation is dismissed first, so only the
                                                    // progress dialog opened by ADD_All_to_Cart remains
                                                    // on screen.
                                                    dialogInterface.cancel();
                                                    ADD_All_to_Cart();
                                                }

                                            });
                                            AlertDialog alertDialog = builder.create();
                                            // The animation style is set after create and before
                                            // show, so it is in place when the dialog window
                                            // appears.
                                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                            alertDialog.show();
                                        } else {
                                            ADD_All_to_Cart();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            utilHelper.Message(context, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the progress panel, then maps the Volley error subclass to one of the
                // Global message strings; an error of any type not listed shows no message. The
                // list stays as it is, which is empty after the clear at the start of this method.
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
        // Drops this URL's cached response and then empties the whole Volley cache of the shared
        // queue. The reply therefore comes from the server, and every other cached response in the
        // app is discarded too.
        AppController.getInstance().getRequestQueue().getCache().remove(whi_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(json_obj);
        // The first timeout is 5000 ms with Volley's default retry count and a backoff multiplier
        // of 10. Each retry's timeout grows by ten times the current one: 5000 ms, then 55000 ms.
        json_obj.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));
    }

    /**
     * Binds each Whish_list_Pojo to a whishlist_item row. The fields below are scratch values
     * rewritten on every bind, and the click handlers in ViewHolder call back into the fragment's
     * request methods.
     */
    public class Wish_List_Adapter extends RecyclerView.Adapter<Wish_List_Adapter.ViewHolder> {
        double prd_price;
        ArrayList<Whish_list_Pojo> arrayList;
        String prd_id = "", prd_name = "", prd_number = "", prd_img = "", currency = "", prd_vary_id = "", prd_parent_name = "";

        public Wish_List_Adapter(ArrayList<Whish_list_Pojo> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.whishlist_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {
                prd_name = "" + arrayList.get(position).getSub_sub_cat_name();
                prd_number = "" + arrayList.get(position).getPrd_name();
                prd_img = "" + arrayList.get(position).getPrd_image();
                prd_price = Double.parseDouble(arrayList.get(position).getPrd_price());
                // The stored image value is appended to the Image_Url_500 base to form the URL
                // that Glide loads.
                String url = "" + Global.Image_Url_500;
                String image = url + prd_img;
                holder.whi_prd_name.setText(prd_name);
                holder.whi_prd_number.setText(prd_number);
                // String.format uses the default locale, so the decimal separator follows the
                // device's settings.
                String new_price = String.format("%.2f", Global.currency_value * prd_price);
                holder.whi_prd_price.setText(Global.Cur_Type + " " + new_price);
                // Loading with the application context ties the image request to the application
                // rather than to this fragment's lifecycle.
                Glide.with(context).load(image).into(holder.whi_prd_img);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // This counts the shared list directly, so it changes as soon as the fragment edits
            // the list. That is why each edit is followed by notifyDataSetChanged.
            return arrayList.size();
        }

        /**
         * Looks up the row views once and attaches all click listeners when the holder is created.
         * Each listener reads getAdapterPosition at click time, so a recycled holder acts on the
         * row it currently shows. Where a listener reads the list inside its try block, a position
         * of -1 or past the end throws there and is caught, and the tap does nothing.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout whi_ll;
            private TextView whi_prd_name, whi_prd_number, whi_prd_price, whi_move_to_cart;
            private ImageView whi_prd_img, whi_del_img;

            public ViewHolder(View itemView) {
                super(itemView);

                try {
                    whi_ll = (LinearLayout) itemView.findViewById(R.id.wh_ri_prd_ll);
                    whi_prd_name = (TextView) itemView.findViewById(R.id.wh_ri_prd_name);
                    whi_prd_number = (TextView) itemView.findViewById(R.id.wh_ri_prd_number);
                    whi_prd_img = (ImageView) itemView.findViewById(R.id.wh_ri_prd_img);
                    whi_del_img = (ImageView) itemView.findViewById(R.id.wh_ri_del_img);
                    whi_prd_price = (TextView) itemView.findViewById(R.id.wh_ri_prd_price);
                    whi_move_to_cart = (TextView) itemView.findViewById(R.id.wh_ri_move_to_cart);

                    whi_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The intent carries no extras. The chosen product's id and name
                                // are left in Global fields before Product_Buy starts.
                                Global.fsg_prd_id = "" + arrayList.get(getAdapterPosition()).getPrd_id();
                                Global.fsg_prd_name = "" + arrayList.get(getAdapterPosition()).getPrd_name();
                                Intent intent = new Intent(context, Product_Buy.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    whi_del_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The list can shrink while a holder is still on screen. This
                                // check skips a position past the end, and a position of -1 fails
                                // in get and is caught below.
                                if (getAdapterPosition() < arrayList.size()) {
                                    String prd_id = "" + arrayList.get(getAdapterPosition()).getPrd_id();
                                    String prd_var_id = "" + arrayList.get(getAdapterPosition()).getPrd_vary_id();
                                    String user_id = "" + User_Id;
                                    // The delete icon is passed so that the request method can
                                    // play its pulse animation on it.
                                    Delete_From_WishList(prd_id, user_id, whi_del_img, getAdapterPosition());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    whi_move_to_cart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Uses the same confirmation rule as add-all. The product is read
                                // again when Ok is pressed, so it reflects the holder's position
                                // at that moment rather than at the first tap.
                                if (!isServiceRunning(CountdownTimerService.class)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Timer Will be Started");
                                    builder.setMessage("Checkout the Product,Before Timer Ends.");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();

                                            String product_id = "" + arrayList.get(getAdapterPosition()).getPrd_id();
                                            String product_var_id = "" + arrayList.get(getAdapterPosition()).getPrd_vary_id();
                                            String subsubcategory_id = "" + arrayList.get(getAdapterPosition()).getSub_sub_cat_id();
                                            String user_id = "" + User_Id;
                                            // The text view is passed so that Move_to_Cart can
                                            // animate it. The position is used there to mark that
                                            // entry as in the cart.
                                            Move_to_Cart(user_id, product_id, subsubcategory_id, product_var_id, whi_move_to_cart, getAdapterPosition());
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                    alertDialog.show();
                                } else {
                                    // The timer is already running, so the move is sent at once
                                    // without asking.
                                    String product_id = "" + arrayList.get(getAdapterPosition()).getPrd_id();
                                    String product_var_id = "" + arrayList.get(getAdapterPosition()).getPrd_vary_id();
                                    String subsubcategory_id = "" + arrayList.get(getAdapterPosition()).getSub_sub_cat_id();
                                    String user_id = "" + User_Id;
                                    Move_to_Cart(user_id, product_id, subsubcategory_id, product_var_id, whi_move_to_cart, getAdapterPosition());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Opens PopupActivity with a shared-element transition named by
                    // transition_morph_view; on devices below Lollipop the tap does nothing. The
                    // stored image value is passed as it is, without the Image_Url_500 base used
                    // for the row thumbnail.
                    whi_prd_img.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(View v) {
                            try {
                                String image = "" + arrayList.get(getAdapterPosition()).getPrd_image();
                                String image_url = "" + image;
                                Intent i = PopupActivity.getStartIntent(context, image_url);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ActivityOptions options =
                                            ActivityOptions.makeSceneTransitionAnimation(getActivity(), v, getString(R.string.transition_morph_view));
                                    startActivity(i, options.toBundle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failure while finding views or attaching listeners is shown as a message,
                    // and the holder is left with only the listeners attached before the failure.
                    utilHelper.Message(context, e.getMessage());
                }
            }
        }
    }

    /**
     * Removes one product from the server wishlist; only product_id and user_id are sent.
     */
    private void Delete_From_WishList(String product_id, String user_id, final ImageView view, final int pos) {
        // Animates the tapped icon and shows a modal progress dialog, which the handlers below
        // dismiss.
        Technique.PULSE.playOn(view);
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
        final String whi_url = Global.Api_Url + "RemoveFromWishlist?product_id=" + product_id + "&user_id=" + user_id + Global.Access_Token;
        JsonObjectRequest json_obj = new JsonObjectRequest(Request.Method.GET, whi_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String values = "" + response.toString();
                        try {
                            // data is read as a string and parsed again. This works whether the
                            // server sends it as a nested object or as a JSON-encoded string.
                            String data = "" + response.getString("data");
                            JSONObject jsonObject_data = new JSONObject(data);
                            String msg = "" + jsonObject_data.getString("msg");
                            String status = "" + jsonObject_data.getString("status");

                            // Status 1 means the server removed the product, so the local list,
                            // count label and badges are updated without reloading the whole
                            // wishlist. Status 0 means the product was not on the wishlist, and
                            // only a message is shown.
                            if (status.equals("1")) {
                                progressDialog.dismiss();
                                utilHelper.Message(context, "Product Removed From Whishlist");
                                // The product's row is found by its id, as the server removed it:
                                // the position taken at tap time can be stale by now. The whole
                                // list is rebound afterwards, and later rows shift down by one
                                // position.
                                for (int i = wist_list_Array_list.size() - 1; i >= 0; i--)
                                    if (wist_list_Array_list.get(i).getPrd_id().equals(product_id)) wist_list_Array_list.remove(i);
                                wh_adapter.notifyDataSetChanged();
                                // When the last row is gone, the label is blanked and the
                                // continue-shopping panel is shown. Otherwise the label shows the
                                // new size, so deleting one of three entries gives (2).
                                if (wist_list_Array_list.size() == 0) {
                                    Global.avai_wh_count_txt.setText("");
                                    wh_av_cts_ll.setVisibility(View.VISIBLE);
                                } else {
                                    String wh_count = "(" + wist_list_Array_list.size() + ")";
                                    Global.avai_wh_count_txt.setText(wh_count);
                                    wh_av_cts_ll.setVisibility(View.GONE);
                                }
                                // Fetches the cart and wishlist badge numbers again from the
                                // server instead of adjusting them locally.
                                Load_Cart_Wh_Count();
                            } else if (status.equals("0")) {
                                progressDialog.dismiss();
                                utilHelper.Message(context, "Product Not Available on Whishlist");
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is reported with the no-connection
                            // text, and the dialog is closed.
                            utilHelper.Message(context, "No Internet Connection");
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network-level failures close the dialog and show the matching Global message,
                // and the list is left unchanged.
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
        // Uses the same cache purge and the same 5000 ms timeout with x10 backoff as the list
        // load.
        AppController.getInstance().getRequestQueue().getCache().remove(whi_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(json_obj);
        json_obj.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));
    }

    /**
     * Asks the server to remove every wishlist entry for the user. On status 1 the dialog closes,
     * the badges are fetched again and the local list is emptied; any other status shows a failure
     * message and keeps the list. This request is queued without the cache purge that the other
     * calls make.
     */
    protected void Clear_all_values() {
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
        final String whi_url = Global.Api_Url + "RemoveallFromWishlist?user_id=" + User_Id + Global.Access_Token;
        JsonObjectRequest json_obj = new JsonObjectRequest(Request.Method.GET, whi_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String value = "" + response.toString();
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            String msg = "" + jsonObject.getString("msg");
                            String status = "" + jsonObject.getString("status");
                            if (status.equals("1")) {
                                progressDialog.dismiss();
                                Load_Cart_Wh_Count();
                                wist_list_Array_list.clear();
                                if (wh_adapter != null) {
                                    wh_adapter.notifyDataSetChanged();
                                }
                                // Right after clear the size is 0, so this always takes the first
                                // branch: a blank label and the continue-shopping panel.
                                if (wist_list_Array_list.size() == 0) {
                                    Global.avai_wh_count_txt.setText("");
                                    wh_av_cts_ll.setVisibility(View.VISIBLE);
                                } else {
                                    String wh_count = "(" + wist_list_Array_list.size() + ")";
                                    Global.avai_wh_count_txt.setText(wh_count);
                                    wh_av_cts_ll.setVisibility(View.GONE);
                                }
                            } else {
                                utilHelper.Message(context, "Wishlist not cleared");
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // A malformed reply only closes the dialog, and the list and label
                            // stay as they were.
                            progressDialog.dismiss();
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
        AppController.getInstance().addToRequestQueue(json_obj);
        json_obj.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));
    }

    /**
     * Adds one unit (qty=1) of the chosen product variant to the cart. On status 1 it starts
     * CountdownTimerService if it is not already running, marks the entry at pos as in the cart,
     * and refreshes the rows and the badges; the entry stays in the wishlist. Any other status
     * shows a failure message.
     */
    protected void Move_to_Cart(String user_id, String product_id, String subsubcategory_id, String product_var_id, TextView view, final int pos) {
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
        Technique.STAND_UP.playOn(view);
        final String whi_url = Global.Api_Url + "addcart?user_id=" + user_id + "&qty=1&product=" + product_id + "&subsubcategory_id="
                + subsubcategory_id + "&productvary=" + product_var_id + Global.Access_Token;
        JsonObjectRequest json_obj = new JsonObjectRequest(Request.Method.GET, whi_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String value = "" + response.toString();
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            String msg = "" + jsonObject.getString("msg");
                            String status = "" + jsonObject.getString("status");
                            if (status.equals("1")) {
                                progressDialog.dismiss();
                                // Only a successful move made while no timer service is running
                                // starts the service. Global.Timer_Cancelled is cleared just
                                // before that start.
                                if (!isServiceRunning(CountdownTimerService.class)) {
                                    Global.Timer_Cancelled = false;
                                    Intent intent = new Intent(context, CountdownTimerService.class);
                                    getActivity().startService(intent);
                                }
                                utilHelper.Message(context, "Product added to cart");
                                // pos is the adapter position read when Ok or the button was
                                // pressed. The entry's cart availability is set to 1 in place.
                                wist_list_Array_list.get(pos).setCart_availablity("1");
                                wh_adapter.notifyDataSetChanged();
                                Load_Cart_Wh_Count();
                            } else {
                                utilHelper.Message(context, "Product not added to cart");
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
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
                    // A reply that Volley cannot parse as JSON is treated as the product being
                    // unavailable. The host activity is finished and Global.Prd_Not_Available is
                    // raised before the message is shown.
                    getActivity().finish();
                    Global.Prd_Not_Available = true;
                    utilHelper.Message(context, Global.product_not_available);
                } else if (error instanceof NoConnectionError) {
                    utilHelper.Message(context, Global.no_connection_error);
                } else if (error instanceof TimeoutError) {
                    utilHelper.Message(context, Global.timeout_error);
                }
            }
        });
        AppController.getInstance().getRequestQueue().getCache().remove(whi_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(json_obj);
        json_obj.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));
    }

    /**
     * Moves every wishlist entry to the cart in one request. On status 1 it starts the timer
     * service if needed, then finishes the host activity and opens Cart. Any other status shows a
     * failure message and stays on this screen.
     */
    protected void ADD_All_to_Cart() {
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
        final String whi_url = Global.Api_Url + "addalltocart?user_id=" + User_Id + Global.Access_Token;

        JsonObjectRequest json_obj = new JsonObjectRequest(Request.Method.GET, whi_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String value = "" + response.toString();
                        try {
                            JSONObject jsonObject_data = response.getJSONObject("data");
                            String msg = "" + jsonObject_data.getString("msg");
                            // status is read as an integer, which also accepts a numeric string,
                            // and is turned back into text for the comparison.
                            int status = jsonObject_data.getInt("status");
                            String status_str = "" + status;
                            if (status_str.equals("1")) {
                                progressDialog.dismiss();
                                utilHelper.Message(context, "Product Moved to Cart");
                                if (!isServiceRunning(CountdownTimerService.class)) {
                                    Global.Timer_Cancelled = false;
                                    Intent intent = new Intent(context, CountdownTimerService.class);
                                    getActivity().startService(intent);
                                }
                                // finish is asynchronous, so getActivity is still usable for
                                // starting Cart, and the badge refresh is still queued afterwards.
                                getActivity().finish();
                                Intent intent = new Intent(context, Cart.class);
                                getActivity().startActivity(intent);
                                Load_Cart_Wh_Count();
                            } else {
                                progressDialog.dismiss();
                                utilHelper.Message(context, "Product not Moved to cart");
                            }
                        } catch (JSONException e) {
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
                    // As in Move_to_Cart, a non-JSON reply closes the host activity and flags the
                    // product as unavailable.
                    getActivity().finish();
                    Global.Prd_Not_Available = true;
                    utilHelper.Message(context, Global.product_not_available);
                } else if (error instanceof NoConnectionError) {
                    utilHelper.Message(context, Global.no_connection_error);
                } else if (error instanceof TimeoutError) {
                    utilHelper.Message(context, Global.timeout_error);
                }
            }
        });
        AppController.getInstance().getRequestQueue().getCache().remove(whi_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(json_obj);
        json_obj.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));
    }

    /**
     * Fetches the cart and wishlist totals and writes them into the badge text views held in
     * Global. Each array is walked to its end, so only the last element's number is shown; for
     * example, cart_count [{cart_count: 3}] sets the cart badge to 3. An empty array leaves the
     * previous value of crt_count or wh_count in the badge. No progress UI is shown, and the
     * default retry policy applies.
     */
    protected void Load_Cart_Wh_Count() {
        final String counts_url = Global.Api_Url + "counts?user_id=" + User_Id + Global.Access_Token;
        JsonObjectRequest json_obj = new JsonObjectRequest(Request.Method.GET, counts_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String values = "" + response.toString();
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            String msg = "" + jsonObject.getString("message");
                            JSONArray jsonArray_cart_count = jsonObject.getJSONArray("cart_count");
                            JSONArray jsonArray_wh_count = jsonObject.getJSONArray("Wishlist_count");
                            for (int i = 0; i < jsonArray_cart_count.length(); i++) {
                                crt_count = "" + jsonArray_cart_count.getJSONObject(i).getInt("cart_count");
                            }
                            Global.user_cart_qty.setText(crt_count);
                            for (int i = 0; i < jsonArray_wh_count.length(); i++) {
                                wh_count = "" + jsonArray_wh_count.getJSONObject(i).getInt("wishlist_count");
                            }
                            Global.user_wishlist_qty.setText(wh_count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only show a message, and the badges keep their old numbers.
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
        // Purges the cache as the other requests do, so the totals are read fresh from the server.
        AppController.getInstance().getRequestQueue().getCache().remove(counts_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(json_obj);
    }

    /**
     * Returns true as soon as a running service's class name equals the fully qualified name of
     * serviceClass, and false if no reported service matches. It goes through getActivity, so the
     * fragment must be attached when it is called.
     */
    protected boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every reported service instead of capping the number
        // returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Load_Cart_Wh_Count();

        if (Global.Cart_Delete_Status) {
            Global.Cart_Delete_Status = false;
        }

        if (Global.alret_status) {
            Global.alret_status = false;
            Load_Wh_Values();
        }
    }
}
