/*
 * Shows the signed-in user's orders as a paged list fetched with Volley from the myorders
 * endpoint. onCreateView sets up the views and calls Load_ALL_Order_Values, which clears the
 * shared list and requests page 1. When page 1 arrives, it builds the adapter and attaches a
 * scroll listener, and that listener calls Do_more_ListView_Data for each next page. Each later
 * page is appended into the same list the adapter holds, and repeated order ids are then removed.
 * The adapter turns each order's three status flags into a label and opens Orders_Detail with an
 * invoice URL when a row is tapped.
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
import android.widget.ProgressBar;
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

public class Orders_All extends Fragment {
    Context context;
    RecyclerView ao_recycler;
    ProgressBar ao_progress;
    LinearLayoutManager ao_layoutManager;
    Button cts_button;
    UtilHelper utilHelper = new UtilHelper();
    ALL_Order_Adapter all_orders_adapter;
    /**
     * The one list that both loaders fill and the adapter reads by reference, so appended rows
     * appear after notifyDataSetChanged without a new adapter.
     */
    ArrayList<All_Orders_Pojo> all_orders_Array_list = new ArrayList<>();
    SessionManager sessionManager;
    /**
     * Read from the session in onCreateView and sent as user_id in every request; concatenating
     * with "" turns the session value into text.
     */
    String User_Id = "";
    /**
     * These fields, down to invoice_path, are overwritten for every record by both response
     * parsers, so after a page they hold only that page's last record.
     */
    String order_id = "";
    String order_date = "";
    String total_amt = "";
    String confirmation_status = "";
    String dispatch_status = "";
    String move_delivery = "";
    String invoice_path = "";
    RelativeLayout progress_rl;
    LinearLayout no_more_ll;
    /**
     * Set to 1 by each first-page load and goes up by one before each extra-page request, so each
     * request asks for the page after the last one requested.
     */
    int pagenum = 1;
    /**
     * Filled by the scroll listener from the layout manager just before its end-of-list test.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    ImageView loading_img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.active_orders, container, false);
        // The application context outlives the hosting activity; it is used for the session, the
        // layout manager and the messages shown below.
        context = getActivity().getApplicationContext();
        sessionManager = new SessionManager(context);
        User_Id = sessionManager.getUserID() + "";
        ao_progress = (ProgressBar) view.findViewById(R.id.mo_aco_progress_bar);
        progress_rl = (RelativeLayout) view.findViewById(R.id.mo_aco_progress);
        no_more_ll = (LinearLayout) view.findViewById(R.id.mo_aco_no_more_ll);
        cts_button = (Button) view.findViewById(R.id.mo_aco_cts_btn);
        ao_recycler = (RecyclerView) view.findViewById(R.id.mo_aco_recycler);
        ao_layoutManager = new LinearLayoutManager(context);
        ao_recycler.setLayoutManager(ao_layoutManager);
        // Tells RecyclerView that changes to the items never change its own size, so it need not
        // re-measure itself on each notify.
        ao_recycler.setHasFixedSize(true);

        loading_img=(ImageView)view.findViewById(R.id.mo_aco_loading_img);
        // The drawable target lets Glide play the animated raw resource in loading_img rather than
        // show a single frame.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loading_img);
        Glide.with(this)
                .load(R.raw.sand_clock)
                .into(imageViewTarget);
        // The first page is requested each time the view is created, which also resets the list
        // and the page counter.
        Load_ALL_Order_Values();

        // Finishes the hosting activity and starts Home_Page with FLAG_ACTIVITY_CLEAR_TOP, so an
        // existing Home_Page in the task is brought forward with the activities above it removed.
        cts_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().finish();
                    Intent ci = new Intent(getActivity(), Home_Page.class);
                    ci.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(ci);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Shows the full-screen progress layout, empties the list and sets pagenum back to 1 before
     * asking for page 1.
     */
    protected void Load_ALL_Order_Values() {
        progress_rl.setVisibility(View.VISIBLE);
        all_orders_Array_list.clear();
        pagenum = 1;
        StringBuffer orders_url = new StringBuffer();
        // Builds for example Api_Url + "myorders?user_id=42&page=1". Global.Access_Token follows
        // the page number directly, with no separator added here.
        orders_url.append(Global.Api_Url).append("myorders?").append("user_id=").append(User_Id).append("&page=").append(pagenum).append(Global.Access_Token);
        Log.d("TAG", "url-" + orders_url);

        JsonObjectRequest list_view_request = new JsonObjectRequest(Request.Method.GET, orders_url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Expects {"data":{"allorders":{"data":[...]}}}; a missing key throws
                    // JSONException, which the catch below turns into a message and a hidden
                    // progress layout.
                    JSONObject data_obj = response.getJSONObject("data");
                    JSONObject all_arr_obj = data_obj.getJSONObject("allorders");
                    JSONArray all_data_arr = all_arr_obj.getJSONArray("data");
                    for (int i = 0; i < all_data_arr.length(); i++) {
                        // getString coerces numbers to text, so numeric ids and amounts arrive
                        // here as strings.
                        order_id = all_data_arr.getJSONObject(i).getString("order_id") + "";
                        order_date = all_data_arr.getJSONObject(i).getString("order_date") + "";
                        total_amt = all_data_arr.getJSONObject(i).getString("total_amount") + "";
                        confirmation_status = all_data_arr.getJSONObject(i).getString("confirmation_status") + "";
                        dispatch_status = all_data_arr.getJSONObject(i).getString("dispatch_status") + "";
                        move_delivery = all_data_arr.getJSONObject(i).getString("move_delivery") + "";
                        invoice_path = all_data_arr.getJSONObject(i).getString("invoice_path") + "";

                        All_Orders_Pojo items = new All_Orders_Pojo(order_id, order_date, total_amt, confirmation_status, dispatch_status, move_delivery, invoice_path);
                        all_orders_Array_list.add(items);
                    }

                    // An empty first page shows no_more_ll and sets no adapter, but the scroll
                    // listener below is still attached.
                    if (all_orders_Array_list.size() == 0) {
                        progress_rl.setVisibility(View.GONE);
                        no_more_ll.setVisibility(View.VISIBLE);
                    } else {
                        progress_rl.setVisibility(View.GONE);
                        // A new adapter is made on each first-page load, wrapping the same shared
                        // list.
                        all_orders_adapter = new ALL_Order_Adapter(all_orders_Array_list);
                        ao_recycler.setAdapter(all_orders_adapter);
                    }
                    // The listener is attached only after the first page has arrived, so paging
                    // cannot start before page 1, and replaces any earlier one.
                    ao_recycler.clearOnScrollListeners();
                    ao_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            if (dy > 0) //check for scroll down
                            {
                                visibleItemCount = ao_layoutManager.getChildCount();
                                totalItemCount = ao_layoutManager.getItemCount();
                                pastVisiblesItems = ao_layoutManager.findFirstVisibleItemPosition();

                                // This is true once the last row is on screen. Example: 10 rows, 4
                                // visible, first visible at index 6 gives 4 + 6 >= 10. The bar shows
                                // while a page loads, so no second page is asked for meanwhile.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && ao_progress.getVisibility() != View.VISIBLE) {
                                    // pagenum is raised before the request and is not lowered when
                                    // that request fails, so the next qualifying scroll asks for
                                    // the page after it.
                                    pagenum = pagenum + 1;
                                    Log.d("list_view_pagenum", pagenum + "");
                                    // Do_more_ListView_Data makes ao_progress visible at once,
                                    // which keeps this branch from firing again until the page has
                                    // loaded or failed.
                                    Do_more_ListView_Data(pagenum);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure happens before the scroll listener is attached, so this load
                    // leaves no paging in place.
                    e.printStackTrace();
                    utilHelper.Message(context, e.getMessage());
                    progress_rl.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress layout is hidden first, so every error type ends with it gone; no
                // retry is made from here.
                progress_rl.setVisibility(View.GONE);
                // In Volley NoConnectionError extends NetworkError, so this first branch leaves
                // it to its own branch below. Error types not listed only hide the progress layout.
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
        AppController.getInstance().addToRequestQueue(list_view_request);
        // Timeout of 5000 ms with backoff multiplier 10. With Volley's default of one retry, the
        // first try waits 5000 ms and the retry 5000 + 5000×10 = 55000 ms.
        list_view_request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }

    /**
     * Fetches page number and appends its orders to the shared list. The small ao_progress bar
     * doubles as the busy flag that the scroll listener checks.
     */
    private void Do_more_ListView_Data(int number) {
        StringBuffer orders_url = new StringBuffer();
        orders_url.append(Global.Api_Url).append("myorders?").append("user_id=").append(User_Id).append("&page=").append(number).append(Global.Access_Token);
        // Made visible before the request is queued, so scrolls that arrive meanwhile cannot start
        // a second request.
        ao_progress.setVisibility(View.VISIBLE);
        Log.d("TAG", "url-" + orders_url);

        JsonObjectRequest list_view_request = new JsonObjectRequest(Request.Method.GET, orders_url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject data_obj = response.getJSONObject("data");
                    JSONObject all_arr_obj = data_obj.getJSONObject("allorders");
                    JSONArray all_data_arr = all_arr_obj.getJSONArray("data");
                    for (int i = 0; i < all_data_arr.length(); i++) {
                        order_id = all_data_arr.getJSONObject(i).getString("order_id") + "";
                        order_date = all_data_arr.getJSONObject(i).getString("order_date") + "";
                        total_amt = all_data_arr.getJSONObject(i).getString("total_amount") + "";
                        confirmation_status = all_data_arr.getJSONObject(i).getString("confirmation_status") + "";
                        dispatch_status = all_data_arr.getJSONObject(i).getString("dispatch_status") + "";
                        move_delivery = all_data_arr.getJSONObject(i).getString("move_delivery") + "";
                        invoice_path = all_data_arr.getJSONObject(i).getString("invoice_path") + "";

                        All_Orders_Pojo items = new All_Orders_Pojo(order_id, order_date, total_amt, confirmation_status, dispatch_status, move_delivery, invoice_path);
                        // The list is the one the adapter holds, so no new adapter is needed.
                        all_orders_Array_list.add(items);
                    }
                    // An empty page is past the last one: paging stops.
                    if (all_data_arr.length() == 0) ao_recycler.clearOnScrollListeners();
                    all_orders_adapter.notifyDataSetChanged();
                    /*removing duplicate*/
                    for (int i = 0; i < all_orders_Array_list.size(); i++) {
                        // Keeps the first row for each order id and removes the later ones.
                        // Example: ids [7, 8, 7, 9, 7] become [7, 8, 9].
                        for (int j = i + 1; j < all_orders_Array_list.size(); j++) {
                            if (all_orders_Array_list.get(i).getOrder_id().equals(all_orders_Array_list.get(j).getOrder_id())) {
                                all_orders_Array_list.remove(j);
                                // Removal shifts later rows left, so j steps back to recheck the
                                // same index. Without it, [7, 7, 7] would end as [7, 7], because
                                // the third 7 moves into the slot just checked.
                                j--;
                            }
                        }
                    }
                    // INVISIBLE is not VISIBLE, so this reopens the scroll listener's test for the
                    // next page.
                    ao_progress.setVisibility(View.INVISIBLE);
                    all_orders_adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad JSON hides the bar without a message, so a later scroll asks for the
                    // following page number.
                    ao_progress.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The bar is hidden for every error type, so paging stays possible after any
                // failure.
                ao_progress.setVisibility(View.INVISIBLE);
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
        AppController.getInstance().addToRequestQueue(list_view_request);
        list_view_request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }

    /**
     * Binds rows from the shared order list. Its fields are overwritten on each bind and hold only
     * the values of the last row bound.
     */
    public class ALL_Order_Adapter extends RecyclerView.Adapter<ALL_Order_Adapter.ViewHolder> {

        ArrayList<All_Orders_Pojo> arrayList;
        String order_id = "";
        String order_date = "";
        double overall_total;
        String confirm_status = "";
        String despatch_status = "";
        String mov_delivery = "";


        public ALL_Order_Adapter(ArrayList<All_Orders_Pojo> arrayList) {
            // Keeps a reference to the caller's list, so rows the loaders add or remove are seen
            // after notifyDataSetChanged.
            this.arrayList = arrayList;

        }

        @Override
        public ALL_Order_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.all_orders_item, viewGroup, false);
            ALL_Order_Adapter.ViewHolder viewHolder = new ALL_Order_Adapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(final ALL_Order_Adapter.ViewHolder viewHolder, final int position) {
            try {
                order_id = arrayList.get(position).getOrder_id() + "";
                order_date = arrayList.get(position).getOrder_date() + "";
                // A total that is not a number throws here; the catch below then skips the rest of
                // this row's binding.
                overall_total = Double.parseDouble(arrayList.get(position).getTotal_amt());
                confirm_status = arrayList.get(position).getConfirmation_status() + "";
                despatch_status = arrayList.get(position).getDispatch_status() + "";
                mov_delivery = arrayList.get(position).getMove_delivery() + "";


                viewHolder.order_id.setText(order_id);
                viewHolder.order_date.setText(order_date);
                // Converts by Global.currency_value and formats with two decimals in the device
                // locale. Example: total "250" with currency_value 0.5 gives "125.00", shown after
                // Cur_Type.
                String total = String.format("%.2f", Global.currency_value * overall_total);
                viewHolder.overall_total.setText(Global.Cur_Type + " " + total);

                /*change text base on confirm and despatch and delivery*/
                if (confirm_status.equals("0") && despatch_status.equals("0") && mov_delivery.equals("0")) {
                    viewHolder.orderplace_status.setText("Placed");
                    viewHolder.orderplace_status.setTextColor(getResources().getColor(R.color.light_black));
                } else if (confirm_status.equals("1") && despatch_status.equals("0") && mov_delivery.equals("0")) {
                    viewHolder.orderplace_status.setText("Confirmed");
                    viewHolder.orderplace_status.setTextColor(getResources().getColor(R.color.orange_light));
                } else if (confirm_status.equals("1") && despatch_status.equals("1") && mov_delivery.equals("0")) {
                    viewHolder.orderplace_status.setText("Dispatched");
                    viewHolder.orderplace_status.setTextColor(getResources().getColor(R.color.orange));
                } else if (confirm_status.equals("1") && despatch_status.equals("1") && mov_delivery.equals("1")) {
                    viewHolder.orderplace_status.setText("Delivered");
                    viewHolder.orderplace_status.setTextColor(getResources().getColor(R.color.dark_green));
                } else {
                    // Any other combination has no status text, not the one a reused row showed.
                    viewHolder.orderplace_status.setText("");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView order_id, order_date, way_of_payment, orderplace_status, overall_total, contact_us_txt, more_info;
            LinearLayout linearLayout;

            public ViewHolder(View view) {
                super(view);
                try {

                    order_id = (TextView) view.findViewById(R.id.aoi_order_id);
                    order_date = (TextView) view.findViewById(R.id.aoi_placed_time);
                    orderplace_status = (TextView) view.findViewById(R.id.aoi_order_confirm);
                    overall_total = (TextView) view.findViewById(R.id.aoi_total_amount);
                    more_info = (TextView) view.findViewById(R.id.aoi_more_info);
                    linearLayout = (LinearLayout) view.findViewById(R.id.aoi_item_ll);
                    // The click reads the row's position when tapped, not when bound, so a row
                    // that moved since binding still opens its own order.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String order_id = "" + arrayList.get(getAdapterPosition()).getOrder_id();
                            // The id is concatenated with "", so it is empty only when getOrder_id
                            // returns an empty string.
                            if (!(order_id.equals(""))) {
                                // The invoice URL is Order_Invoice_url followed by the order id;
                                // Orders_Detail reads it back under the key "invoice_url".
                                String invoice_url = Global.Order_Invoice_url + order_id;
                                Intent i = new Intent(context, Orders_Detail.class);
                                i.putExtra("invoice_url", invoice_url);
                                startActivity(i);
                            } else {
                                utilHelper.Message(context, "Invoice path not Available");
                            }
                        }
                    });

                } catch (Exception e) {
                    // A failure while finding the row's views is shown as a message; the holder is
                    // still created.
                    utilHelper.Message(context, e.getMessage());
                }
            }
        }
    }
}
