/*
 * Lists the signed-in user's current orders. On view creation it reads the user id from
 * SessionManager and requests myorders with that id and the access token. Each entry of
 * data.currentorders becomes an All_Orders_Pojo, and the list is handed to the inner adapter. The
 * adapter shows each total in the Global currency and derives a status label from three flags.
 * Tapping a row opens Orders_Detail with an invoice URL built from the order id. An empty result
 * shows a panel whose button closes the host activity and returns to Home_Page.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.dorsatix.chettinad_thari.pojo.All_Orders_Pojo;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orders_Active extends Fragment {


    LinearLayoutManager ao_layoutManager;
    RecyclerView ao_recycler;
    UtilHelper utilHelper = new UtilHelper();
    RelativeLayout progress_rl;
    LinearLayout no_more_ll;
    Button cts_button;
    Context context;
    /**
     * This one list is cleared at the start of each load and passed by reference to the adapter,
     * so the adapter reads the same list object.
     */
    ArrayList<All_Orders_Pojo> active_orders_Array_list = new ArrayList<All_Orders_Pojo>();
    ImageView loading_img;
    SessionManager sessionManager;
    String User_Id = "";

    /**
     * These scratch fields are overwritten for each array entry, so after the loop they hold only
     * the last order's values.
     */
    String order_id = "", order_date = "", total_amt = "", confirmation_status = "", dispatch_status = "", move_delivery = "", invoice_path = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.active_orders, container, false);
        // This is the application context, not the activity, and it is used for the session,
        // messages and the detail intent.
        context = getActivity().getApplicationContext();
        sessionManager = new SessionManager(context);
        // String concatenation turns a null id into the text "null", so the request is still sent.
        User_Id = "" + sessionManager.getUserID();


        /*** Assign Id ***/
        progress_rl = (RelativeLayout) view.findViewById(R.id.mo_aco_progress);
        no_more_ll = (LinearLayout) view.findViewById(R.id.mo_aco_no_more_ll);
        cts_button = (Button) view.findViewById(R.id.mo_aco_cts_btn);
        ao_recycler = (RecyclerView) view.findViewById(R.id.mo_aco_recycler);
        ao_layoutManager = new LinearLayoutManager(context);
        ao_recycler.setLayoutManager(ao_layoutManager);
        ao_recycler.setHasFixedSize(true);
        loading_img = (ImageView) view.findViewById(R.id.mo_aco_loading_img);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loading_img);
        // The raw resource is drawn through a Glide drawable target, which lets the loading image
        // play as an animation.
        Glide.with(Orders_Active.this).load(R.raw.sand_clock).into(imageViewTarget);

        /***call Methods***/
        Load_Active_Order_Values();


        cts_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().finish();
                    Intent i = new Intent(getActivity(), Home_Page.class);
                    // CLEAR_TOP removes any activities above an existing Home_Page in the task
                    // instead of stacking another one. The try catches a failure such as
                    // getActivity() returning null after the fragment has detached.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }


    /*******
     * Load Active Order Values
     *******/
    protected void Load_Active_Order_Values() {
        progress_rl.setVisibility(View.VISIBLE);
        active_orders_Array_list.clear();
        // The access token is appended directly after the user id with no separator, so any
        // separator has to be part of that string.
        String Api_Url = Global.Api_Url + "myorders" + "?user_id=" + User_Id + Global.Access_Token;
        // The access token is left out of the log
        Log.e("Orders_Url", Global.Api_Url + "myorders" + "?user_id=" + User_Id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Api_Url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg = "" + response.getString("msg");
                    JSONObject data = response.getJSONObject("data");
                    JSONArray active_orders_array = data.getJSONArray("currentorders");

                    for (int i = 0; i < active_orders_array.length(); i++) {
                        // Every key is required. For example, if entry 2 of 3 lacks invoice_path,
                        // entries 0 and 1 are already in the list, the catch shows parse_error,
                        // and no adapter is set.
                        order_id = "" + active_orders_array.getJSONObject(i).getString("order_id");
                        order_date = "" + active_orders_array.getJSONObject(i).getString("order_date");
                        total_amt = "" + active_orders_array.getJSONObject(i).getString("total_amount");
                        confirmation_status = "" + active_orders_array.getJSONObject(i).getString("confirmation_status");
                        dispatch_status = "" + active_orders_array.getJSONObject(i).getString("dispatch_status");
                        move_delivery = "" + active_orders_array.getJSONObject(i).getString("move_delivery");
                        invoice_path = "" + active_orders_array.getJSONObject(i).getString("invoice_path");


                        All_Orders_Pojo items = new All_Orders_Pojo(order_id, order_date, total_amt, confirmation_status, dispatch_status, move_delivery, invoice_path);
                        active_orders_Array_list.add(items);

                    }

                    // An empty currentorders array shows the no-more panel instead of the list.
                    if (active_orders_Array_list.size() == 0) {
                        progress_rl.setVisibility(View.GONE);
                        no_more_ll.setVisibility(View.VISIBLE);
                    } else {
                        no_more_ll.setVisibility(View.GONE);
                        progress_rl.setVisibility(View.GONE);
                        // A new adapter is created for each successful load, wrapping the same
                        // list.
                        Active_Orders_Adapter a_adapter = new Active_Orders_Adapter(active_orders_Array_list);
                        ao_recycler.setAdapter(a_adapter);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress_rl.setVisibility(View.GONE);
                    utilHelper.Message(context, Global.parse_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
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
        // Access the RequestQueue through singleton class.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        // The policy matches the terms screen: a 5000 ms initial timeout with a tenfold backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10.0F));

    }


    /******** Adapter - All Ordered Items ********/
    public class Active_Orders_Adapter extends RecyclerView.Adapter<Active_Orders_Adapter.ViewHolder> {


        // Pojo Data's
        ArrayList<All_Orders_Pojo> arrayList;
        /**
         * These fields are shared by every row and overwritten on each bind. They are valid only
         * inside the current onBindViewHolder call.
         */
        String order_id = "", order_date = "", confirm_status = "", despatch_status = "", mov_delivery = "";
        double overall_total;

        public Active_Orders_Adapter(ArrayList<All_Orders_Pojo> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                order_id = "" + arrayList.get(position).getOrder_id();
                order_date = "" + arrayList.get(position).getOrder_date();
                // A non-numeric total such as "12.5x" throws here, and the catch below ends the
                // bind. The recycled row then keeps its earlier total and status, while id and
                // date are already updated.
                overall_total = Double.parseDouble(arrayList.get(position).getTotal_amt());
                confirm_status = "" + arrayList.get(position).getConfirmation_status();
                despatch_status = "" + arrayList.get(position).getDispatch_status();
                mov_delivery = "" + arrayList.get(position).getMove_delivery();


                // Display Values
                holder.order_id.setText(order_id);
                holder.order_date.setText(order_date);

                // The stored total is multiplied by the current rate and shown with two decimals.
                // For example, 250 at a rate of 0.5 becomes "125.00", prefixed by Global.Cur_Type.
                String total = String.format("%.2f", (overall_total * Global.currency_value));  // Currency Conversion
                holder.overall_total.setText(Global.Cur_Type + " " + total);



                /***** Order Status Check *****/
                if (confirm_status.equals("0") && despatch_status.equals("0") && mov_delivery.equals("0")) {
                    holder.orderplace_status.setText("Placed");
                    holder.orderplace_status.setTextColor(getResources().getColor(R.color.light_black));
                } else if (confirm_status.equals("1") && despatch_status.equals("0") && mov_delivery.equals("0")) {
                    holder.orderplace_status.setText("Confirmed");
                    holder.orderplace_status.setTextColor(getResources().getColor(R.color.orange_light));
                } else if (confirm_status.equals("1") && despatch_status.equals("1") && mov_delivery.equals("0")) {
                    holder.orderplace_status.setText("Dispatched");
                    holder.orderplace_status.setTextColor(getResources().getColor(R.color.orange));
                } else if (confirm_status.equals("1") && despatch_status.equals("1") && mov_delivery.equals("1")) {
                    holder.orderplace_status.setText("Delivered");
                    holder.orderplace_status.setTextColor(getResources().getColor(R.color.dark_green));
                } else {
                    // Any other combination has no status text, not the one a reused row showed.
                    holder.orderplace_status.setText("");
                }



            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_orders_item, parent, false);
            return new ViewHolder(v);
        }


        /**
         * The views are looked up once per inflated row and reused as the RecyclerView recycles
         * rows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            // TextView Defining
            private TextView order_id, order_date, orderplace_status, overall_total, more_info, contact_us_txt;
            LinearLayout linearLayout;

            public ViewHolder(View view) {
                super(view);
                try {

                    /**** Get Xml Object ****/
                    order_id = (TextView) view.findViewById(R.id.aoi_order_id);
                    order_date = (TextView) view.findViewById(R.id.aoi_placed_time);
                    orderplace_status = (TextView) view.findViewById(R.id.aoi_order_confirm);
                    overall_total = (TextView) view.findViewById(R.id.aoi_total_amount);
                    more_info = (TextView) view.findViewById(R.id.aoi_more_info);
                    linearLayout = (LinearLayout) view.findViewById(R.id.aoi_item_ll);

                    /**** onClick Action ****/


                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when the click happens, so it follows the row's
                            // current place in the list rather than its place when it was bound.
                            String order_id = "" + arrayList.get(getAdapterPosition()).getOrder_id();
                            // The order id is appended directly to the invoice base URL. For
                            // example, order "105" gives Order_Invoice_url + "105".
                            String invoice_url = Global.Order_Invoice_url + order_id;
                            // The intent is built with the application context but started through
                            // the fragment's startActivity, so the host activity launches it.
                            Intent i = new Intent(context, Orders_Detail.class);
                            i.putExtra("invoice_url", invoice_url);
                            startActivity(i);
                        }
                    });


                } catch (Exception e) {
                    // A failure during view lookup or listener setup is reported with the
                    // exception's message, and the holder is still returned.
                    utilHelper.Message(context, e.getMessage());
                }


            }

        }
    }
}
