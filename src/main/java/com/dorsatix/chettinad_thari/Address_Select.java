/*
 * Shows the signed-in user's saved addresses fetched from the server and lets the user choose
 * where to deliver before opening Place_Order. Each entry's reseller_type decides whether it goes
 * into a regular list or a reseller list. Load_ADD_List sends the request, and its response fills
 * both ArrayLists. Check_Reseller_State then builds the adapters for the current mode, and only
 * after that are the button and checkbox listeners attached. Taps in the regular list write
 * Global.Address_Id, taps in the reseller list write Global.Cust_Address_Id, and the deliver
 * button reads these static fields together with Global.Reseller_Checked; row menus open
 * Address_Edit or delete on the server, and a successful delete runs Load_ADD_List again.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.pojo.Address_List_pojo;
import com.dorsatix.chettinad_thari.pojo.ResellerAdd_Pojo;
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
 * Relies on progress_rl, currency_fab, Load_Cart_Wh_Count and isServiceRunning inherited from
 * Base_Activity. progress_rl is shown while a request is pending and hidden when its callback
 * ends.
 */
public class Address_Select extends Base_Activity {

    /**
     * Set in onCreate to this activity. Each adapter keeps its own field of the same name, which
     * shadows this one inside it.
     */
    Context context;
    UtilHelper utilHelper = new UtilHelper();
    SessionManager sessionManager;
    LinearLayout sa_deliver_here_btn, no_more_add_ll, no_more_re_add_ll;
    RelativeLayout add_recycler_rl, re_add_recycler_rl;
    RecyclerView sa_recycler, sa_re_recycler;
    TextView add_address, add_re_address;
    CheckBox reseller_cb;
    /**
     * Both adapters stay null until a response has rows for their list, which is why Load_ADD_List
     * checks them for null before notifying.
     */
    ADD_List_Adapter add_list_adapter;
    RE_ADD_List_Adapter re_add_list_adapter;
    /**
     * Rows whose reseller_type is not "1". The same list object is handed to ADD_List_Adapter, so
     * changes here show in that adapter once it is notified.
     */
    ArrayList<Address_List_pojo> ADD_List_Array_list = new ArrayList<>();
    /**
     * Rows whose reseller_type is "1", shared by reference with RE_ADD_List_Adapter in the same
     * way.
     */
    ArrayList<ResellerAdd_Pojo> RE_ADD_Array_list = new ArrayList<>();
    /**
     * User_Id is read from the session in onCreate and is used in both the list URL and every
     * delete request.
     */
    String User_Id = "", Address_Id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_address);
        context = Address_Select.this;

        sessionManager = new SessionManager(context);
        User_Id = sessionManager.getUserID();

        // The inherited floating button keeps its place in the layout but is not drawn on this
        // screen.
        currency_fab.setVisibility(View.INVISIBLE);
        sa_deliver_here_btn = findViewById(R.id.sa_deliver_here_btn);

        sa_recycler = findViewById(R.id.sa_add_list_recycler);
        // The regular list starts vertical. Check_Reseller_State and the checkbox handler swap in
        // a horizontal manager in reseller mode and a vertical one otherwise.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        sa_recycler.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that its own size doesn't depend on the adapter's contents, so item
        // changes don't force a new layout of the parent.
        sa_recycler.setHasFixedSize(true);
        no_more_add_ll = findViewById(R.id.sa_no_more_add_ll);
        add_address = findViewById(R.id.sa_nm_add_address_btn);
        reseller_cb = findViewById(R.id.sa_iam_reseller_cb);

        no_more_re_add_ll = findViewById(R.id.sa_no_more_re_add_ll);
        add_re_address = findViewById(R.id.sa_nm_re_add_btn);

        add_recycler_rl = findViewById(R.id.sa_add_recycler_rl);
        re_add_recycler_rl = findViewById(R.id.sa_re_add_recycler_rl);
        sa_re_recycler = findViewById(R.id.sa_re_add_list_recycler);
        // The reseller list is always horizontal; nothing in this class replaces its layout
        // manager.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        sa_re_recycler.setLayoutManager(linearLayoutManager1);
        sa_re_recycler.setHasFixedSize(true);

        // The address request runs asynchronously through Volley, so both lists are still empty
        // when onCreate returns. Adapters appear only once the response arrives on the main
        // thread.
        Load_ADD_List();
        Load_Cart_Wh_Count();
    }

    /**
     * Reloads both lists from the server. The response listener parses the rows, calls
     * Check_Reseller_State, and then attaches all click and toggle listeners, so none of these
     * controls respond until a response has parsed.
     */
    protected void Load_ADD_List() {
        // Hidden again by Check_Reseller_State, by the parse-failure path or by the error
        // listener.
        progress_rl.setVisibility(View.VISIBLE);
        // Each load starts with no selection in either list and with both lists empty, so rows
        // from an earlier response never linger after a delete. The adapters shown hold these
        // lists, so they are told at once.
        Global.Address_Id = "";
        Global.Cust_Address_Id = "";
        ADD_List_Array_list.clear();
        if (add_list_adapter != null) add_list_adapter.notifyDataSetChanged();
        RE_ADD_Array_list.clear();
        if (re_add_list_adapter != null) re_add_list_adapter.notifyDataSetChanged();

        // Global.Access_Token is appended straight after the user ID, with no separator added
        // here.
        String select_Address_Url = Global.Api_Url + "addresslist?user_id=" + User_Id + Global.Access_Token;
        JsonObjectRequest select_Address_Request = new JsonObjectRequest(Request.Method.GET,
                select_Address_Url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String select_Address_NewText = "" + response.toString();
                try {
                    // getString and getJSONObject throw when a key is absent, so a response
                    // lacking msg, data or data.address ends in the catch below.
                    String select_Address_msg = "" + response.getString("msg");
                    JSONObject select_Address_data = response.getJSONObject("data");
                    JSONArray select_Address_address = select_Address_data.getJSONArray("address");
                    for (int i = 0; i < select_Address_address.length(); i++) {
                        // The id must be numeric, because getInt throws on anything else and that
                        // ends the whole parse in the catch.
                        String id = "" + select_Address_address.getJSONObject(i).getInt("id");
                        String u_name = "" + select_Address_address.getJSONObject(i).getString("name");
                        String email = "" + select_Address_address.getJSONObject(i).getString("email");
                        String dl_add = "" + select_Address_address.getJSONObject(i).getString("address");
                        String landmark = "" + select_Address_address.getJSONObject(i).getString("landmark");
                        String city_name = "" + select_Address_address.getJSONObject(i).getString("city_name");
                        String state_name = "" + select_Address_address.getJSONObject(i).getString("state_name");
                        String country_name = "" + select_Address_address.getJSONObject(i).getString("country_name");
                        String pincode = "" + select_Address_address.getJSONObject(i).getString("pincode");
                        String phone = "" + select_Address_address.getJSONObject(i).getString("phone");
                        String defaults = "" + select_Address_address.getJSONObject(i).getString("defaults");
                        String reseller_type = "" + select_Address_address.getJSONObject(i).getString("reseller_type");
                        // Compared as text, and getString coerces a numeric 1 to "1". A
                        // reseller_type of "1" puts the row in the reseller list; "0", "2" or any
                        // other value puts it in the regular list.
                        if(reseller_type.equals("1")){
                             ResellerAdd_Pojo resellerAdd_pojo = new ResellerAdd_Pojo(id, u_name, email, dl_add, landmark, city_name, state_name, country_name, pincode, phone, defaults,reseller_type);
                                RE_ADD_Array_list.add(resellerAdd_pojo);
                        } else {
                            Address_List_pojo address_list_pojo = new Address_List_pojo(id, u_name, email, dl_add, landmark, city_name, state_name, country_name, pincode, phone, defaults,reseller_type);
                            ADD_List_Array_list.add(address_list_pojo);
                        }


                    }
                    // Runs before the checkbox listener is attached. On the first response,
                    // setting the box from Global.Reseller_Checked therefore does not fire the
                    // toggle handler. On a reload after a delete, the box already matches the
                    // flag, and CompoundButton calls its listener only when the state changes.
                    Check_Reseller_State();
                    // Each response replaces these listeners, since setOnClickListener keeps only
                    // the last one, so reloads don't stack handlers.
                    add_address.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set false for a regular address. The reseller button below sets it
                            // true before opening the same Address_Add screen.
                            Global.Reseller_Address = false;
                            finish();
                            startActivity(new Intent(context, Address_Add.class));
                        }
                    });
                    add_re_address.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Global.Reseller_Address = true;
                            finish();
                            startActivity(new Intent(context, Address_Add.class));
                        }
                    });
                    // Reads the checkbox and the shared selections at tap time, not at the time
                    // the listener was attached.
                    sa_deliver_here_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reseller mode needs three things, checked in this order: a non-empty
                            // reseller list, a tap in it (Global.Cust_Address_Id) and a tap in the
                            // regular list (Global.Address_Id). The first one missing decides the
                            // message.
                            if (reseller_cb.isChecked()) {
                                if (RE_ADD_Array_list.size() == 0) {
                                    utilHelper.Message(context, "Please Add your customer Address");
                                } else if (Global.Cust_Address_Id.equals("")) {
                                    utilHelper.Message(context, "Please select your Address");
                                } else if (Global.Address_Id.equals("")) {
                                    utilHelper.Message(context, "Please select your customer shipping Address");
                                } else if (!Global.Address_Id.equals("") && !Global.Cust_Address_Id.equals("")) {
                                    Intent place_order_intent = new Intent(context, Place_Order.class);
                                    startActivity(place_order_intent);
                                    finish();
                                }
                            } else if (!reseller_cb.isChecked()) {
                                // Regular mode needs only Global.Address_Id. For example, with two
                                // rows and none tapped, the id is still "" and the prompt below is
                                // shown.
                                if (ADD_List_Array_list.size() == 0) {
                                    utilHelper.Message(context, "Please Add your Address");
                                } else if (!Global.Address_Id.equals("")) {
                                    // The animation starts on the button just before Place_Order
                                    // opens and this screen finishes.
                                    Technique.FLIP_IN_X.playOn(sa_deliver_here_btn);
                                    Intent place_order_intent = new Intent(context, Place_Order.class);
                                    startActivity(place_order_intent);
                                    finish();
                                } else {
                                    utilHelper.Message(context, "Please select the Address");
                                }
                            }
                        }
                    });
                    // Toggling the box clears both shared selections. Example: tap a regular row,
                    // which sets Address_Id, then check the box. Both ids become "", so reseller
                    // mode needs new taps in both lists.
                    reseller_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                Global.Reseller_Checked = true;
                                Global.Address_Id = "";
                                Global.Cust_Address_Id = "";
                                re_add_recycler_rl.setVisibility(View.VISIBLE);
                                // A new horizontal manager is set on the regular list each time
                                // the box is checked.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                sa_recycler.setLayoutManager(linearLayoutManager);
                                sa_recycler.setHasFixedSize(true);
                                // An empty reseller list only shows its placeholder. Otherwise a
                                // fresh adapter is set; its lastCheckedPosition starts at -1, so
                                // no radio looks checked, matching the cleared Cust_Address_Id.
                                if (RE_ADD_Array_list.size() == 0) {
                                    no_more_re_add_ll.setVisibility(View.VISIBLE);
                                } else {
                                    re_add_list_adapter = new RE_ADD_List_Adapter(context, RE_ADD_Array_list);
                                    sa_re_recycler.setAdapter(re_add_list_adapter);
                                }
                            } else {
                                // Unchecking keeps the current adapters. It only hides the
                                // reseller section and returns the regular list to vertical.
                                Global.Address_Id = "";
                                Global.Cust_Address_Id = "";
                                Global.Reseller_Checked = false;
                                re_add_recycler_rl.setVisibility(View.GONE);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                sa_recycler.setLayoutManager(linearLayoutManager);
                                sa_recycler.setHasFixedSize(true);
                                if (ADD_List_Array_list.size() == 0) {
                                    no_more_add_ll.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // Rows parsed before the failing entry stay in the lists. Check_Reseller_State
                    // is not reached, though, so no adapter is set and the buttons get no
                    // listeners on this load.
                    e.printStackTrace();
                    progress_rl.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Picks the message by Volley's error subclass, and the first matching check wins.
                // An error of any other type only hides the progress view.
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
        // Drops this URL's cache entry and then empties the whole Volley cache, so the list is not
        // served from a stored response.
        AppController.getInstance().getRequestQueue().getCache().remove(select_Address_Url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(select_Address_Request);
        // First timeout is 5000 ms, with Volley's default of one retry and a backoff multiplier of
        // 10. The retry's timeout grows to 5000 + 5000 × 10 = 55000 ms.
        select_Address_Request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0F));

    }

    /**
     * Brings the checkbox, layout manager, placeholders and adapters in line with
     * Global.Reseller_Checked after each response, and hides the progress view in every branch.
     * Each adapter is rebuilt whenever its list has rows, so any earlier highlight or radio check
     * starts over, matching the cleared ids.
     */
    protected void Check_Reseller_State() {
        if (Global.Reseller_Checked) {
            // Makes the box match the static flag, which outlives this activity.
            reseller_cb.setChecked(true);
            Global.Address_Id = "";
            Global.Cust_Address_Id = "";
            re_add_recycler_rl.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            sa_recycler.setLayoutManager(linearLayoutManager);
            sa_recycler.setHasFixedSize(true);
            // Each list independently gets either its placeholder or a new adapter. In reseller
            // mode the regular list still gets an adapter, because a tap there sets
            // Global.Address_Id, which reseller delivery also needs.
            if (RE_ADD_Array_list.size() == 0) {
                progress_rl.setVisibility(View.GONE);
                no_more_re_add_ll.setVisibility(View.VISIBLE);
            } else {
                progress_rl.setVisibility(View.GONE);
                re_add_list_adapter = new RE_ADD_List_Adapter(context, RE_ADD_Array_list);
                sa_re_recycler.setAdapter(re_add_list_adapter);
            }
            if (ADD_List_Array_list.size() == 0) {
                progress_rl.setVisibility(View.GONE);
                no_more_add_ll.setVisibility(View.VISIBLE);
            } else {
                progress_rl.setVisibility(View.GONE);
                add_list_adapter = new ADD_List_Adapter(context, ADD_List_Array_list);
                sa_recycler.setAdapter(add_list_adapter);
            }
        } else {
            Global.Address_Id = "";
            Global.Cust_Address_Id = "";
            reseller_cb.setChecked(false);
            re_add_recycler_rl.setVisibility(View.GONE);
            // The regular list goes back to vertical while the reseller section stays hidden.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            sa_recycler.setLayoutManager(linearLayoutManager);
            sa_recycler.setHasFixedSize(true);
            if (ADD_List_Array_list.size() == 0) {
                progress_rl.setVisibility(View.GONE);
                no_more_add_ll.setVisibility(View.VISIBLE);
            } else {
                progress_rl.setVisibility(View.GONE);
                add_list_adapter = new ADD_List_Adapter(context, ADD_List_Array_list);
                sa_recycler.setAdapter(add_list_adapter);
            }
            // The reseller placeholder or adapter is prepared even though its section is GONE;
            // checking the box later only changes that section's visibility and rebuilds its
            // adapter.
            if (RE_ADD_Array_list.size() == 0) {
                progress_rl.setVisibility(View.GONE);
                no_more_re_add_ll.setVisibility(View.VISIBLE);
            } else {
                progress_rl.setVisibility(View.GONE);
                re_add_list_adapter = new RE_ADD_List_Adapter(context, RE_ADD_Array_list);
                sa_re_recycler.setAdapter(re_add_list_adapter);
            }
        }
    }

    /**
     * Removes one address on the server and, on success "1", reloads the whole list, which also
     * clears both selections.
     */
    protected void Delete_Address(String real_user_id, String real_address_id) {
        // Both ids go into the query string, and Global.Access_Token follows the address id
        // directly.
        String del_url = Global.Api_Url + "removeaddress?user_id=" + real_user_id + "&address_id=" + real_address_id + Global.Access_Token;
        // Passes the full request URL to utilHelper.Log_Print under the tag del_url.
        utilHelper.Log_Print("del_url", del_url);
        JsonObjectRequest del_request = new JsonObjectRequest(Request.Method.GET,
                del_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString coerces a numeric value, so 1 and "1" both match. A missing key
                    // throws into the catch.
                    String del_success = "" + response.getString("success");
                    if (del_success.equals("1")) {
                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context, "Address Deleted");
                        Load_ADD_List();
                    } else {
                        // Only "0" gets the failure message, and the list is left as it was.
                        if (del_success.equals("0")) {
                            progress_rl.setVisibility(View.GONE);
                            utilHelper.Message(context, "Address Not Deleted");
                        }
                    }
                } catch (JSONException e) {
                    // A response without a success key is reported with the no-connection text.
                    progress_rl.setVisibility(View.GONE);
                    utilHelper.Message(context, "No Internet Connection");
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
        // Unlike Load_ADD_List, this does not clear the cache; the reload after a successful
        // delete clears it before fetching.
        AppController.getInstance().addToRequestQueue(del_request);
        // Same policy as the list request: 5000 ms, then one retry at 55000 ms.
        del_request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0F));
    }

    /**
     * Binds the regular address rows, tracks one checked row and one highlighted row, and offers
     * edit or delete through a popup on each row. A tap writes the row's id to Global.Address_Id.
     */
    public class ADD_List_Adapter extends RecyclerView.Adapter<ADD_List_Adapter.ViewHolder> {
        Context context;
        /**
         * This is the activity's ADD_List_Array_list itself, so when Load_ADD_List clears that
         * list, this adapter is emptied as well.
         */
        ArrayList<Address_List_pojo> arrayList;

        public ADD_List_Adapter(Context context, ArrayList<Address_List_pojo> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        /**
         * Scratch values overwritten by each onBindViewHolder call; they hold only the last bound
         * row.
         */
        String id = "";
        String name = "";
        String email = "";
        String address = "";
        String landmark = "";
        String city = "";
        String state = "";
        String country = "";
        String pincode = "";
        String phone = "";

        /**
         * Adapter position of the tapped row whose radio is checked. -1 means none, which is the
         * state of every new adapter.
         */
        private int lastCheckedPosition = -1;
        /**
         * Row drawn as selected; taps and D-pad keys move it. -1 means none.
         */
        private int focusedItem = -1;

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // The listener is set on the RecyclerView itself, so it only sees keys while that view
            // has focus.
            recyclerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    boolean handled = false;
                    // Acts only on key-down, so one press moves the highlight once instead of
                    // twice.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                handled = tryMoveSelection(layoutManager, 1);
                                break;
                            }

                            case KeyEvent.KEYCODE_DPAD_UP: {
                                handled = tryMoveSelection(layoutManager, -1);
                                break;
                            }
                        }
                    }

                    // Keys other than up and down, and moves past either end, return false so the
                    // system handles them as usual.
                    return handled;
                }

            });
        }

        /**
         * Moves focusedItem by direction only if the result is a valid position. Example with 3
         * rows: from 1, down gives 2, which is accepted. From 2, down gives 3, which is not less
         * than 3, so nothing changes and false is returned. From -1, up gives -2 and is refused.
         */
        private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
            int tryFocusItem = focusedItem + direction;

            // If still within valid bounds, move the selection, notify to redraw, and scroll
            if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
                // Redraws the old row first so it loses its selected state, then the new row so it
                // gains it.
                notifyItemChanged(focusedItem);
                focusedItem = tryFocusItem;
                notifyItemChanged(focusedItem);
                // Scrolls so the newly highlighted row is on screen.
                lm.scrollToPosition(focusedItem);
                return true;
            }

            return false;
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size live, so a cleared list reports 0 at once.
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(ADD_List_Adapter.ViewHolder holder, int position) {
            try {
                name = "" + arrayList.get(position).getName();
                email = "" + arrayList.get(position).getEmail();
                address = "" + arrayList.get(position).getAddress();
                landmark = "" + arrayList.get(position).getLandmark();
                city = "" + arrayList.get(position).getCity();
                state = "" + arrayList.get(position).getState();
                country = "" + arrayList.get(position).getCountry();
                pincode = "" + arrayList.get(position).getPincode();
                phone = "" + arrayList.get(position).getPhone();
                holder.sai_name.setText(name);
                holder.sai_address.setText(address);
                holder.sai_pincode.setText(pincode);
                holder.sai_phone.setText(phone);
                // With an empty city the line starts at the state. Example: city "", state "S",
                // country "C" gives "S, C."; with city "T" it gives "T, S, C.".
                if (city.equals("")) {
                    holder.sai_csc.setText(city + state + ", " + country + ".");
                } else {
                    holder.sai_csc.setText(city + ", " + state + ", " + country + ".");
                }
                // An empty landmark hides its view. A non-empty one sets VISIBLE again, because a
                // reused row view may have had it hidden.
                if (landmark.equals("")) {
                    holder.sai_landmark.setVisibility(View.GONE);
                } else {
                    holder.sai_landmark.setVisibility(View.VISIBLE);
                    holder.sai_landmark.setText(landmark);
                }

                // Set on every bind, since RecyclerView reuses row views that would otherwise keep
                // another row's check or highlight.
                holder.radioButton.setChecked(position == lastCheckedPosition);
                holder.itemView.setSelected(focusedItem == position);

            } catch (Exception e) {
                // A failure while binding is only printed. The row keeps whatever was set before
                // the failure, plus anything the reused view already showed.
                e.printStackTrace();
            }
        }

        @Override
        public ADD_List_Adapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item, parent, false);
            ViewHolder holder = new ViewHolder(rootView);
            return holder;
        }

        /**
         * Finds the row's views once and attaches the tap and menu listeners. Each listener calls
         * getAdapterPosition when it runs, so it follows whichever item the holder is bound to at
         * that moment.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout sai_ll;
            private TextView sai_name, sai_address, sai_pincode, sai_landmark, sai_csc, sai_phone;
            RadioButton radioButton;
            private ImageView menu_img;

            public ViewHolder(View v) {
                super(v);
                try {
                    sai_ll = (LinearLayout) v.findViewById(R.id.sai_ll);
                    sai_name = (TextView) v.findViewById(R.id.sai_user_name);
                    sai_address = (TextView) v.findViewById(R.id.sai_address);
                    sai_pincode = (TextView) v.findViewById(R.id.sai_pincode);
                    sai_landmark = (TextView) v.findViewById(R.id.sai_landmark);
                    sai_csc = (TextView) v.findViewById(R.id.sai_csc);
                    sai_phone = (TextView) v.findViewById(R.id.sai_mobile_number);
                    menu_img = (ImageView) v.findViewById(R.id.sai_menu_img);
                    radioButton = (RadioButton) v.findViewById(R.id.sai_radio_button);
                    sai_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the tapped row as checked, and notifying every row redraws
                            // all radios so only this one stays checked. Example: row 0 is checked
                            // and row 2 is tapped; lastCheckedPosition becomes 2, and row 0's
                            // radio clears when it rebinds.
                            lastCheckedPosition = getAdapterPosition();
                            notifyItemRangeChanged(0, arrayList.size());
                            // Moves the highlight to the tapped row, redrawing both the old and
                            // the new row.
                            notifyItemChanged(focusedItem);
                            focusedItem = getLayoutPosition();
                            notifyItemChanged(focusedItem);
                            // The chosen id goes into a static field that the deliver button
                            // reads. This adapter is only ever built over the regular list, so the
                            // field is Global.Address_Id.
                            Global.Address_Id = "" + arrayList.get(getAdapterPosition()).getId();
                        }
                    });
                    menu_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            // Builds a popup from R.menu.menu_album, anchored to the row's menu
                            // icon. The item handler reads the row's position only when an item is
                            // chosen.
                            PopupMenu popup = new PopupMenu(context, menu_img);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.menu_album, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(final MenuItem menuItem) {
                                    switch (menuItem.getItemId()) {
                                        case R.id.action_edit:
                                            // Copies the row's fields, except email, into string
                                            // extras for Address_Edit.
                                            String ea_id = "" + arrayList.get(getAdapterPosition()).getId();
                                            String ea_name = "" + arrayList.get(getAdapterPosition()).getName();
                                            String ea_address = "" + arrayList.get(getAdapterPosition()).getAddress();
                                            String ea_pincode = "" + arrayList.get(getAdapterPosition()).getPincode();
                                            String ea_land_mark = "" + arrayList.get(getAdapterPosition()).getLandmark();
                                            String ea_city = "" + arrayList.get(getAdapterPosition()).getCity();
                                            String ea_state = "" + arrayList.get(getAdapterPosition()).getState();
                                            String ea_country = "" + arrayList.get(getAdapterPosition()).getCountry();
                                            String ea_phone = "" + arrayList.get(getAdapterPosition()).getPhone();
                                            Intent edit_add_intent = new Intent(context, Address_Edit.class);
                                            edit_add_intent.putExtra("ea_id", ea_id);
                                            edit_add_intent.putExtra("ea_name", ea_name);
                                            edit_add_intent.putExtra("ea_address", ea_address);
                                            edit_add_intent.putExtra("ea_pincode", ea_pincode);
                                            edit_add_intent.putExtra("ea_land_mark", ea_land_mark);
                                            edit_add_intent.putExtra("ea_city", ea_city);
                                            edit_add_intent.putExtra("ea_state", ea_state);
                                            edit_add_intent.putExtra("ea_country", ea_country);
                                            edit_add_intent.putExtra("ea_phone", ea_phone);
                                            // ea_edt_state "0" marks a regular address; the
                                            // reseller adapter sends "1" with the same keys.
                                            edit_add_intent.putExtra("ea_edt_state", "0");
                                            startActivity(edit_add_intent);
                                            // This screen finishes after starting the edit screen,
                                            // so it does not stay beneath it.
                                            finish();
                                            return true;
                                        case R.id.action_delete:
                                            // Skips the delete when the row's position is past the
                                            // end of the list, for instance after the list has
                                            // shrunk, or the row has none while the list reloads.
                                            if (getAdapterPosition() >= 0 && getAdapterPosition() < arrayList.size()) {
                                                // Shown before the request is sent. Delete_Address
                                                // hides it in its success, "0", catch and error
                                                // paths.
                                                progress_rl.setVisibility(View.VISIBLE);
                                                String real_address_id = "" + arrayList.get(getAdapterPosition()).getId();
                                                // Deletes use the activity's session user id, not a
                                                // value from the row.
                                                String real_user_id = "" + User_Id;
                                                Delete_Address(real_user_id, real_address_id);
                                            }
                                            return true;
                                        default:
                                    }
                                    // Reached only by menu items other than edit and delete, and
                                    // reports the click as unhandled.
                                    return false;
                                }
                            });

                            popup.show();
                        }
                    });
                } catch (Exception e) {
                    // A failure while finding views or attaching listeners, such as a view missing
                    // from the row layout, is shown as a message instead of being thrown.
                    utilHelper.Message(context, e.getMessage());
                }
            }
        }
    }

    /**
     * Same row layout, binding, highlight and menu behaviour as ADD_List_Adapter, but over the
     * reseller list. A tap writes Global.Cust_Address_Id, and edit sends ea_edt_state "1".
     */
    public class RE_ADD_List_Adapter extends RecyclerView.Adapter<RE_ADD_List_Adapter.ViewHolder> {
        Context context;
        /**
         * This is the activity's RE_ADD_Array_list itself, so clearing it in Load_ADD_List empties
         * this adapter as well.
         */
        ArrayList<ResellerAdd_Pojo> arrayList;

        public RE_ADD_List_Adapter(Context context, ArrayList<ResellerAdd_Pojo> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        int mSelectedVariation;
        String id = "";
        String name = "";
        String email = "";
        String address = "";
        String landmark = "";
        String city = "";
        String state = "";
        String country = "";
        String pincode = "";
        String phone = "";
        int fir_position = 0;

        /**
         * Starts at -1 in every new adapter, and a new one is created by Check_Reseller_State and
         * by each check of the box.
         */
        private int lastCheckedPosition = -1;
        private int focusedItem = -1;

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            recyclerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // This list lies horizontally, yet the keys handled are still D-pad up and
                    // down: up moves to the previous item and down to the next.
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    boolean handled = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                handled = tryMoveSelection(layoutManager, 1);
                                break;
                            }

                            case KeyEvent.KEYCODE_DPAD_UP: {
                                handled = tryMoveSelection(layoutManager, -1);
                                break;
                            }
                        }
                    }

                    return handled;
                }

            });
        }

        /**
         * Same bounds rule as in ADD_List_Adapter: only positions 0 to getItemCount() - 1 are
         * accepted.
         */
        private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
            int tryFocusItem = focusedItem + direction;

            // If still within valid bounds, move the selection, notify to redraw, and scroll
            if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
                notifyItemChanged(focusedItem);
                focusedItem = tryFocusItem;
                notifyItemChanged(focusedItem);
                lm.scrollToPosition(focusedItem);
                return true;
            }

            return false;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(RE_ADD_List_Adapter.ViewHolder holder, int position) {
            try {

                name = "" + arrayList.get(position).getName();
                email = "" + arrayList.get(position).getEmail();
                address = "" + arrayList.get(position).getAddress();
                landmark = "" + arrayList.get(position).getLandmark();
                city = "" + arrayList.get(position).getCity();
                state = "" + arrayList.get(position).getState();
                country = "" + arrayList.get(position).getCountry();
                pincode = "" + arrayList.get(position).getPincode();
                phone = "" + arrayList.get(position).getPhone();
                holder.sai_name.setText(name);
                holder.sai_address.setText(address);
                holder.sai_pincode.setText(pincode);
                holder.sai_phone.setText(phone);
                if (city.equals("")) {
                    holder.sai_csc.setText(city + state + ", " + country + ".");
                } else {
                    holder.sai_csc.setText(city + ", " + state + ", " + country + ".");
                }
                if (landmark.equals("")) {
                    holder.sai_landmark.setVisibility(View.GONE);
                } else {
                    holder.sai_landmark.setVisibility(View.VISIBLE);
                    holder.sai_landmark.setText(landmark);
                }

                holder.radioButton.setChecked(position == lastCheckedPosition);
                holder.itemView.setSelected(focusedItem == position);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RE_ADD_List_Adapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item, parent, false);
            ViewHolder holder = new ViewHolder(rootView);
            return holder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout sai_ll;
            private TextView sai_name, sai_address, sai_pincode, sai_landmark, sai_csc, sai_phone;
            RadioButton radioButton;
            private ImageView menu_img;

            public ViewHolder(View v) {
                super(v);
                try {
                    sai_ll = (LinearLayout) v.findViewById(R.id.sai_ll);
                    sai_name = (TextView) v.findViewById(R.id.sai_user_name);
                    sai_address = (TextView) v.findViewById(R.id.sai_address);
                    sai_pincode = (TextView) v.findViewById(R.id.sai_pincode);
                    sai_landmark = (TextView) v.findViewById(R.id.sai_landmark);
                    sai_csc = (TextView) v.findViewById(R.id.sai_csc);
                    sai_phone = (TextView) v.findViewById(R.id.sai_mobile_number);
                    menu_img = (ImageView) v.findViewById(R.id.sai_menu_img);
                    radioButton = (RadioButton) v.findViewById(R.id.sai_radio_button);
                    sai_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same check-and-highlight update as a tap in the regular list.
                            lastCheckedPosition = getAdapterPosition();
                            notifyItemRangeChanged(0, arrayList.size());
                            notifyItemChanged(focusedItem);
                            focusedItem = getLayoutPosition();
                            notifyItemChanged(focusedItem);
                            // Reseller taps set Global.Cust_Address_Id. Reseller delivery also
                            // needs a tap in the regular list, which sets Global.Address_Id.
                            Global.Cust_Address_Id = "" + arrayList.get(getAdapterPosition()).getId();
                        }
                    });
                    menu_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            PopupMenu popup = new PopupMenu(context, menu_img);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.menu_album, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(final MenuItem menuItem) {
                                    switch (menuItem.getItemId()) {
                                        case R.id.action_edit:
                                            String ea_id = "" + arrayList.get(getAdapterPosition()).getId();
                                            String ea_name = "" + arrayList.get(getAdapterPosition()).getName();
                                            String ea_address = "" + arrayList.get(getAdapterPosition()).getAddress();
                                            String ea_pincode = "" + arrayList.get(getAdapterPosition()).getPincode();
                                            String ea_land_mark = "" + arrayList.get(getAdapterPosition()).getLandmark();
                                            String ea_city = "" + arrayList.get(getAdapterPosition()).getCity();
                                            String ea_state = "" + arrayList.get(getAdapterPosition()).getState();
                                            String ea_country = "" + arrayList.get(getAdapterPosition()).getCountry();
                                            String ea_phone = "" + arrayList.get(getAdapterPosition()).getPhone();
                                            Intent edit_add_intent = new Intent(context, Address_Edit.class);
                                            edit_add_intent.putExtra("ea_id", ea_id);
                                            edit_add_intent.putExtra("ea_name", ea_name);
                                            edit_add_intent.putExtra("ea_address", ea_address);
                                            edit_add_intent.putExtra("ea_pincode", ea_pincode);
                                            edit_add_intent.putExtra("ea_land_mark", ea_land_mark);
                                            edit_add_intent.putExtra("ea_city", ea_city);
                                            edit_add_intent.putExtra("ea_state", ea_state);
                                            edit_add_intent.putExtra("ea_country", ea_country);
                                            edit_add_intent.putExtra("ea_phone", ea_phone);
                                            // Marks the address as a reseller entry for
                                            // Address_Edit.
                                            edit_add_intent.putExtra("ea_edt_state", "1");
                                            startActivity(edit_add_intent);
                                            finish();
                                            return true;
                                        case R.id.action_delete:
                                            // Skips the delete when the row's position is past the
                                            // end of the list, or the row has none.
                                            if (getAdapterPosition() >= 0 && getAdapterPosition() < arrayList.size()) {
                                                progress_rl.setVisibility(View.VISIBLE);
                                                // The id comes from the reseller list, but the same
                                                // removeaddress request is sent as for a regular
                                                // row.
                                                String real_address_id = "" + arrayList.get(getAdapterPosition()).getId();
                                                String real_user_id = "" + User_Id;
                                                Delete_Address(real_user_id, real_address_id);
                                            }
                                            return true;
                                        default:
                                    }
                                    return false;
                                }
                            });

                            popup.show();
                        }
                    });
                } catch (Exception e) {
                    utilHelper.Message(context, e.getMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Global.Address_Id = "";
        Global.Cust_Address_Id = "";
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page = "";
        // Closes the screen when CountdownTimerService is not running. finish() only schedules the
        // close, so the cart count below is still loaded.
        if (!isServiceRunning(CountdownTimerService.class)) {
            finish();
        }
        Load_Cart_Wh_Count();
    }
}
