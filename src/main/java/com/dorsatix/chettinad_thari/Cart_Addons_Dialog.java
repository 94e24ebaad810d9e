/*
 * Shows a full-screen dialog where the user changes the add-ons of one cart product. read_addons
 * fetches the product's current and other add-ons from the server, fills two lists and binds each
 * list to its own checkbox adapter. The adapters write the user's ticks into two shared id lists,
 * one for ticked available add-ons and one for unticked current add-ons. The save button sends
 * both lists as comma-separated ids; on a "1" reply it reloads the host Cart screen and closes the
 * dialog.
 */
package com.dorsatix.chettinad_thari;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.pojo.Already_Addon_Pojo;
import com.dorsatix.chettinad_thari.pojo.Available_Addon_Pojo;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart_Addons_Dialog extends DialogFragment {
    UtilHelper utilHelper = new UtilHelper();
    Button btn_cancel_addons_dg, btn_save_addons_dg;
    ImageView img_cancel_addons_dg, loading_img;
    Context context;
    LinearLayout ll_already_addon, ll_available_addon;
    RelativeLayout progress_rl, no_more_addons_rl;
    /**
     * Both strings are rebuilt by the save handler; despite the names, already_data holds the
     * ticked available ids and available_data holds the unticked already ids.
     */
    String already_data = "", available_data = "";
    RecyclerView rv_already_addons, rv_available_addons;
    ArrayList<Available_Addon_Pojo> available_addon_Array_list = new ArrayList<>();
    ArrayList<Already_Addon_Pojo> already_addon_Array_list = new ArrayList<>();
    /**
     * Ids of available add-ons the user has ticked; Available_Check_Adapter adds and removes
     * entries and the save handler reads them.
     */
    ArrayList<String> selected_available_addons = new ArrayList<>();
    /**
     * Ids of current add-ons the user has unticked; Addons_Check_Adapter adds and removes entries
     * and the save handler reads them.
     */
    ArrayList<String> unselected_already_addons = new ArrayList<>();
    /**
     * Set in onCreateDialog and used by both cancel controls to close the dialog.
     */
    Dialog dialog;
    SessionManager sessionManager;
    String User_Id = "";
    Addons_Check_Adapter already_adapter;
    Available_Check_Adapter available_adapter;

    public Cart_Addons_Dialog() {
        // Required empty public constructor
    }

    /**
     * Builds a dialog window with no title bar that fills the screen in both directions.
     */
    public Dialog onCreateDialog(Bundle savendInstance) {
        dialog = super.onCreateDialog(savendInstance);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, height);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog's content view; every view lookup below must run against this root.
        View root = inflater.inflate(R.layout.addons_dialog, container);

        // The application context outlives the activity, so the toasts and messages in the network
        // callbacks use it rather than the host activity.
        context = getActivity().getApplication();
        sessionManager = new SessionManager(getActivity());
        // The empty-string prefix turns whatever getUserID returns into text for the query string.
        User_Id = "" + sessionManager.getUserID();

        // The lists are fields, so they survive if this fragment builds its view again; without
        // clearing, the reply from read_addons would append duplicate rows and old selections
        // would be saved again.
        available_addon_Array_list.clear();
        already_addon_Array_list.clear();
        selected_available_addons.clear();
        unselected_already_addons.clear();

        progress_rl = (RelativeLayout) root.findViewById(R.id.progress_already_addons);
        no_more_addons_rl = (RelativeLayout) root.findViewById(R.id.no_more_addons_rl);
        btn_cancel_addons_dg = (Button) root.findViewById(R.id.btn_cancel_addons_dg);
        btn_save_addons_dg = (Button) root.findViewById(R.id.btn_save_addons_dg);
        img_cancel_addons_dg = (ImageView) root.findViewById(R.id.img_cancel_addons_dg);

        rv_already_addons = (RecyclerView) root.findViewById(R.id.rv_already_addons);
        // A layout manager can serve only one RecyclerView, so each list gets its own vertical
        // manager.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        rv_already_addons.setLayoutManager(mLayoutManager);
        rv_already_addons.setItemAnimator(new DefaultItemAnimator());

        rv_available_addons = (RecyclerView) root.findViewById(R.id.rv_available_addons);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(context);
        ((LinearLayoutManager) mLayoutManager2).setOrientation(LinearLayoutManager.VERTICAL);
        rv_available_addons.setLayoutManager(mLayoutManager2);
        rv_available_addons.setItemAnimator(new DefaultItemAnimator());

        ll_already_addon = (LinearLayout) root.findViewById(R.id.ll_already_addon);
        ll_available_addon = (LinearLayout) root.findViewById(R.id.ll_available_addon);

        loading_img = (ImageView) root.findViewById(R.id.loading_img_already_addons);
        GlideDrawableImageViewTarget imageViewTarget;
        imageViewTarget = new GlideDrawableImageViewTarget(loading_img);
        // Glide loads the raw sand-clock resource into a target that plays it if it is animated,
        // while the add-ons load.
        Glide.with(this).load(R.raw.sand_clock).into(imageViewTarget);

        // The progress panel stays visible until read_addons gets a reply or an error.
        read_addons();

        btn_save_addons_dg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip animation only decorates the button; the request below starts straight
                // away.
                Technique.FLIP_IN_X.playOn(btn_save_addons_dg);
                // Kept for the reply: a dialog closed before it arrives has no activity any more,
                // while the cart behind it still shows the old add-ons.
                final Cart cart = (Cart) getActivity();
                // rebuild the id lists on every save so repeated clicks don't accumulate
                already_data = "";
                available_data = "";
                // Each id gets a trailing comma, so ids "5" and "9" give "5,9," before the trim
                // below.
                for (int i = 0; i < selected_available_addons.size(); i++) {
                    already_data += selected_available_addons.get(i) + ",";
                }
                for (int i = 0; i < unselected_already_addons.size(); i++) {
                    available_data += unselected_already_addons.get(i) + ",";
                }

                // The trim only runs on a non-empty string: "5,9," becomes "5,9", and an empty
                // list stays "" instead of calling substring with -1.
                if (already_data.length() > 0) {
                    already_data = already_data.substring(0, already_data.length() - 1);
                }

                if (available_data.length() > 0) {
                    available_data = available_data.substring(0, available_data.length() - 1);
                }

                Log.e("avai_addons", "" + available_data);
                Log.e("already_addons", "" + already_data);

                // unselected_already takes the unticked current ids and selected_available takes
                // the ticked available ids; the access token string is appended as it stands after
                // the last parameter.
                String Url = Global.Api_Url + "store_addonprice?" +
                        "pro_id=" + Global.Addon_Prd_id +
                        "&user_id=" + User_Id +
                        "&unselected_already=" + available_data +
                        "&selected_available=" + already_data + Global.Access_Token;
                // The token is cut out of the logged copy of the URL.
                Log.e("save_addons_url", "" + Url.replace("" + Global.Access_Token, ""));

                JsonObjectRequest objectRequest =
                        new JsonObjectRequest(Request.Method.GET, Url.trim(), null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // Only a success value of "1" reloads the cart and
                                            // closes the dialog; any other value is just logged,
                                            // and a missing key throws JSONException, which is
                                            // caught below.
                                            if (response.getString("success").equals("1")) {
                                                Toast.makeText(context, "Addons Saved", Toast.LENGTH_SHORT).show();
                                                cart.Load_Cart_Values();
                                                // getDialog can be null once the dialog is gone, so
                                                // the dismiss is guarded.
                                                if (getDialog() != null) {
                                                    getDialog().dismiss();
                                                }
                                            }
                                            Log.d("Addons_Saved", "" + response.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Each known Volley error type shows its own message from
                                        // Global; an error of any other type shows nothing.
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
                AppController.getInstance().addToRequestQueue(objectRequest);
                // The policy is a 5000 ms first timeout, Volley's default retry count and a
                // backoff multiplier of 10 for each retry.
                objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
            }
        });

        btn_cancel_addons_dg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without saving drops the ticks; they are cleared the next time the view
                // is built.
                dialog.dismiss();
            }
        });
        img_cancel_addons_dg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return root;
    }

    /**
     * Asks the server for the add-ons of the product in Global.Addon_Prd_id for the current user
     * and fills both lists from the reply's data object. A section is shown only when its list has
     * items, so an empty list hides its heading and RecyclerView.
     */
    public void read_addons() {
        String Url = Global.Api_Url + "addon?product_id=" + Global.Addon_Prd_id +
                "&user_id=" + User_Id +
                Global.Access_Token;
        Log.e("URL_addons ", "" + Url.replace("" + Global.Access_Token, ""));
        JsonObjectRequest objectRequest =
                new JsonObjectRequest(Request.Method.GET, Url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {

                                // The progress panel is hidden first on both the success and error
                                // paths, so it never stays up after a reply.
                                progress_rl.setVisibility(View.GONE);
                                try {
                                    // A missing key or a non-object entry throws JSONException and
                                    // stops parsing there; rows parsed so far stay in the lists
                                    // but no adapter is set.
                                    JSONObject jObject = response.getJSONObject("data");

                                    JSONArray jArray = jObject.getJSONArray("already_addons");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        // Every field is read as a string; the price is parsed
                                        // into a number only when a row is bound.
                                        String id = "" + jArray.getJSONObject(i).getString("id");
                                        String addons_id = "" + jArray.getJSONObject(i).getString("addons_id");
                                        String name = "" + jArray.getJSONObject(i).getString("name");
                                        String whole_sale_price = "" + jArray.getJSONObject(i).getString("whole_sale_price");
                                        String price = "" + jArray.getJSONObject(i).getString("price");
                                        String weight = "" + jArray.getJSONObject(i).getString("weight");

                                        Already_Addon_Pojo addon_list_pojo = new Already_Addon_Pojo(id, addons_id, name,
                                                whole_sale_price, price, weight);
                                        already_addon_Array_list.add(addon_list_pojo);
                                    }

                                    JSONArray available_array = jObject.getJSONArray("available_addons");
                                    for (int i = 0; i < available_array.length(); i++) {
                                        String id = "" + available_array.getJSONObject(i).getString("id");
                                        String addons_id = "" + available_array.getJSONObject(i).getString("addons_id");
                                        String name = "" + available_array.getJSONObject(i).getString("name");
                                        String whole_sale_price = "" + available_array.getJSONObject(i).getString("whole_sale_price");
                                        String price = "" + available_array.getJSONObject(i).getString("price");
                                        String weight = "" + available_array.getJSONObject(i).getString("weight");

                                        Available_Addon_Pojo addon_list_pojo = new Available_Addon_Pojo(id, addons_id, name,
                                                whole_sale_price, price, weight);
                                        available_addon_Array_list.add(addon_list_pojo);
                                    }

                                    if (already_addon_Array_list.size() > 0) {
                                        ll_already_addon.setVisibility(View.VISIBLE);
                                        // The adapter holds the same list instance as this
                                        // fragment, not a copy.
                                        already_adapter = new Addons_Check_Adapter(context, already_addon_Array_list);
                                        rv_already_addons.setAdapter(already_adapter);
                                    } else {
                                        ll_already_addon.setVisibility(View.GONE);
                                    }

                                    if (available_addon_Array_list.size() > 0) {
                                        ll_available_addon.setVisibility(View.VISIBLE);
                                        available_adapter = new Available_Check_Adapter(context, available_addon_Array_list);
                                        rv_available_addons.setAdapter(available_adapter);
                                    } else {
                                        ll_available_addon.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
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
        AppController.getInstance().addToRequestQueue(objectRequest);
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }

    /**
     * Binds the product's current add-ons as checkboxes; a row starts ticked, and unticking it
     * records its id in unselected_already_addons for the save request.
     */
    public class Addons_Check_Adapter extends RecyclerView.Adapter<Addons_Check_Adapter.ViewHolder> {
        Context context;
        ArrayList<Already_Addon_Pojo> arrayList;

        public Addons_Check_Adapter(Context context, ArrayList<Already_Addon_Pojo> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox cb_already_item;
            TextView tv_already_item;

            public ViewHolder(View itemView) {
                super(itemView);
                cb_already_item = (CheckBox) itemView.findViewById(R.id.cb_already_item);
                tv_already_item = (TextView) itemView.findViewById(R.id.tv_already_item);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(Addons_Check_Adapter.ViewHolder holder, final int position) {
            try {
                holder.tv_already_item.setVisibility(View.VISIBLE);
                holder.cb_already_item.setVisibility(View.VISIBLE);

                holder.cb_already_item.setText("" + arrayList.get(position).getName());
                // An already row is bound checked unless its id is in unselected_already_addons,
                // so a row the user turned off shows off again when it is rebound.
                holder.cb_already_item.setChecked(!unselected_already_addons.contains("" + arrayList.get(position).getId()));
                // The server price is converted by Global.currency_value and shown with two
                // decimals, for example price "120" with a value of 0.5 gives "60.00" after
                // Cur_Type.
                double Price = Double.parseDouble(arrayList.get(position).getPrice());
                String val = String.format("%.2f", Price * Global.currency_value);
                holder.tv_already_item.setText(Global.Cur_Type + " " + val);

                // A row with an empty name hides both its checkbox and price text; the views are
                // made visible again at the top of each bind, so a reused row does not stay
                // hidden.
                if (("" + arrayList.get(position).getName()).equals("")) {
                    holder.tv_already_item.setVisibility(View.GONE);
                    holder.cb_already_item.setVisibility(View.GONE);
                }

                // The listener uses the position captured at bind time to find the add-on id.
                holder.cb_already_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The checkbox has already toggled when the click arrives, so ticked means
                        // keep the add-on (drop its id) and unticked means record its id for
                        // removal.
                        if (holder.cb_already_item.isChecked()) {
                            unselected_already_addons.remove("" + arrayList.get(position).getId());
                            Log.d("already_addons_add", "" + unselected_already_addons.toString());

                        } else if (!holder.cb_already_item.isChecked()) {
                            unselected_already_addons.add("" + arrayList.get(position).getId());
                            Log.d("already_addons_remove", "" + unselected_already_addons.toString());
                        }
                    }
                });
            } catch (Exception e) {
                // Any failure while binding, such as a price that cannot be parsed, shows its
                // message and skips the rest of the bind, including the click listener.
                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public Addons_Check_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.already_addons_item, parent, false);
            return new Addons_Check_Adapter.ViewHolder(v);
        }
    }

    /**
     * Binds the add-ons the product does not have yet; a ticked row's id goes into
     * selected_available_addons for the save request.
     */
    public class Available_Check_Adapter extends RecyclerView.Adapter<Available_Check_Adapter.ViewHolder> {
        Context context;
        ArrayList<Available_Addon_Pojo> arrayList;

        public Available_Check_Adapter(Context context, ArrayList<Available_Addon_Pojo> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox cb_available_item;
            TextView tv_available_item;

            public ViewHolder(View itemView) {
                super(itemView);
                cb_available_item = (CheckBox) itemView.findViewById(R.id.cb_available_item);
                tv_available_item = (TextView) itemView.findViewById(R.id.tv_available_item);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(Available_Check_Adapter.ViewHolder holder, final int position) {
            try {
                holder.tv_available_item.setVisibility(View.VISIBLE);
                holder.cb_available_item.setVisibility(View.VISIBLE);

                holder.cb_available_item.setText("" + arrayList.get(position).getName());
                // Checked exactly when its id is in selected_available_addons, whatever the reused
                // row showed before.
                holder.cb_available_item.setChecked(selected_available_addons.contains("" + arrayList.get(position).getId()));
                // Same price conversion as the current add-ons, two decimals after the currency
                // value is applied.
                double Price = Double.parseDouble(arrayList.get(position).getPrice());
                String val = String.format("%.2f", Price * Global.currency_value);
                holder.tv_available_item.setText(Global.Cur_Type + " " + val);

                if (("" + arrayList.get(position).getName()).equals("")) {
                    holder.tv_available_item.setVisibility(View.GONE);
                    holder.cb_available_item.setVisibility(View.GONE);
                }

                holder.cb_available_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Ticking adds the id and unticking removes its first occurrence from
                        // selected_available_addons.
                        if (holder.cb_available_item.isChecked()) {
                            selected_available_addons.add("" + arrayList.get(position).getId());
                            Log.d("available_addons_add", "" + selected_available_addons.toString());

                        } else if (!holder.cb_available_item.isChecked()) {
                            selected_available_addons.remove("" + arrayList.get(position).getId());
                            Log.d("available_addons_remove", "" + selected_available_addons.toString());
                        }
                    }
                });

            } catch (Exception e) {
                // A failed bind shows the exception message and leaves the row without a new click
                // listener.
                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public Available_Check_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.available_addons_item, parent, false);
            return new Available_Check_Adapter.ViewHolder(v);
        }
    }
}
