/*
 * Shows the child categories of the category chosen earlier, reading that choice from shared
 * Global fields. onCreate sets the breadcrumb titles and then sends one GET request to
 * subcategory_page. On success, each element of data.sub_menulist becomes a Sub_Sub_Category_Pojo
 * and goes into one list. That list is shown through Grid_View_Adapter, or the no_more_ll layout
 * is shown when the list is empty. Tapping a row copies that row's ids and names, with spaces
 * removed, into Global.ssc_* fields, clears three other Global values and opens Filter_Sort_Grid,
 * which reads that shared state.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorsatix.chettinad_thari.Animation.Technique;
import com.dorsatix.chettinad_thari.pojo.Sub_Sub_Category_Pojo;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sub_Sub_Category extends Base_Activity {

    //Helper class
    UtilHelper utilHelper = new UtilHelper();

    Context context;

    TextView ssc_cat_name, ssc_sub_cat_name, ssc_home_page_txt;
    ImageView ssc_cat_splash, ssc_cat_splash1;

    LinearLayout no_more_ll;

    RecyclerView ssc_recycler;
    LinearLayoutManager ssc_layoutManager;

    /**
     * The same list instance is filled by the response listener and then handed to
     * Grid_View_Adapter, so the adapter reads exactly what was parsed.
     */
    ArrayList<Sub_Sub_Category_Pojo> sub_sub_cat_Array_list = new ArrayList<>();

    /**
     * Each loop pass over the JSON array overwrites these fields, so after parsing they hold only
     * the last element's values.
     */
    String id = "", name = "", images = "", description = "",
            parent_name = "", parent_id = "", sub_parent = "", sub_parent_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_sub_cat);

        context = this;
        // currency_fab is inherited from Base_Activity and is hidden on this screen.
        currency_fab.setVisibility(View.INVISIBLE);

        //Home Page
        ssc_home_page_txt = (TextView) findViewById(R.id.ssc_home_page_txt);
        //Parent Category Title
        ssc_cat_splash = (ImageView) findViewById(R.id.ssc_cat_name_slash);
        ssc_cat_name = (TextView) findViewById(R.id.ssc_cat_sc_name);
        //Sub Category Title
        ssc_cat_splash1 = (ImageView) findViewById(R.id.ssc_cat_name_slash1);
        ssc_sub_cat_name = (TextView) findViewById(R.id.ssc_cat_ssc_name);

        //No More Products
        no_more_ll = (LinearLayout) findViewById(R.id.ssc_no_more_ll);
        ssc_recycler = (RecyclerView) findViewById(R.id.ssc_recycler_view);

        ssc_layoutManager = new LinearLayoutManager(context);
        ssc_recycler.setLayoutManager(ssc_layoutManager);
        // This tells RecyclerView that item changes do not resize the list view itself, which lets
        // it skip some layout work.
        ssc_recycler.setHasFixedSize(true);

        // The list must start empty because the response listener only appends to it.
        sub_sub_cat_Array_list.clear();

        ssc_home_page_txt.setVisibility(View.VISIBLE);
        ssc_cat_splash.setVisibility(View.VISIBLE);
        ssc_cat_name.setVisibility(View.VISIBLE);
        ssc_cat_splash1.setVisibility(View.VISIBLE);
        ssc_sub_cat_name.setVisibility(View.VISIBLE);

        // Both breadcrumb titles come from Global, so these fields must be set before this
        // activity starts; the request URL below reads the same fields together with their ids.
        ssc_cat_name.setText(Global.sub_cat_parent);
        ssc_sub_cat_name.setText(Global.sub_cat_name);

        ssc_home_page_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Technique.PULSE.playOn(ssc_home_page_txt);
                Intent homepage=new Intent(context, Home_Page.class);
                startActivity(homepage);
                // Finishing here keeps this screen from staying on the back stack under the new
                // home page.
                finish();
            }
        });

        ssc_cat_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Technique.PULSE.playOn(ssc_cat_name);
                // Tapping the parent title only closes this screen, returning to whatever activity
                // is beneath it.
                finish();
            }
        });

        // progress_rl is inherited and stays visible until the listener or the error handler hides
        // it.
        progress_rl.setVisibility(View.VISIBLE);

        //Sub_sub_Category API
        String sub_sub_cat_url = Global.Api_Url + "subcategory_page?nmenusub=" + Uri.encode(Global.sub_cat_name) + "^" +
                Global.sub_cat_id + "&nmenu=" + Uri.encode(Global.sub_cat_parent) + "^" +
                Global.sub_cat_parent_id + Global.Access_Token;

        // The URL above joins each URL-encoded name to its id with "^". For example, sub_cat_name
        // "Silk" with sub_cat_id "12" gives nmenusub=Silk^12. The parent pair is sent the same way
        // in nmenu.
        JsonObjectRequest ssc_request = new JsonObjectRequest(Request.Method.GET, sub_sub_cat_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String reponse_value = response.toString();

                try {
                    // getString throws JSONException when a key is absent, so a response missing
                    // msg, data or sub_menulist jumps to the catch. The same happens when an item
                    // lacks any of the eight keys read below, which happens before the adapter is
                    // set.
                    String msg = "" + response.getString("msg");
                    JSONObject jb = response.getJSONObject("data");

                    JSONArray ja = jb.getJSONArray("sub_menulist");

                    // Items are appended in the server's array order, and that order is the order
                    // of the rows on screen.
                    for (int i = 0; i < ja.length(); i++) {
                        id = "" + ja.getJSONObject(i).getString("id");
                        name = "" + ja.getJSONObject(i).getString("name");
                        images = "" + ja.getJSONObject(i).getString("images");

                        description = "" + ja.getJSONObject(i).getString("description");
                        parent_name = "" + ja.getJSONObject(i).getString("parent");
                        parent_id = "" + ja.getJSONObject(i).getString("parent_id");
                        sub_parent = "" + ja.getJSONObject(i).getString("subparent");
                        sub_parent_id = "" + ja.getJSONObject(i).getString("subparent_id");

                        Sub_Sub_Category_Pojo sub_sub_category_pojo = new Sub_Sub_Category_Pojo(id, name, images, description, parent_name, parent_id, sub_parent, sub_parent_id);

                        sub_sub_cat_Array_list.add(sub_sub_category_pojo);
                    }

                    // An empty sub_menulist array hides the list and shows the no_more_ll layout
                    // instead.
                    if (sub_sub_cat_Array_list.size() == 0) {
                        progress_rl.setVisibility(View.GONE);
                        no_more_ll.setVisibility(View.VISIBLE);
                        ssc_recycler.setVisibility(View.GONE);
                    } else {
                        no_more_ll.setVisibility(View.GONE);
                        ssc_recycler.setVisibility(View.VISIBLE);
                        progress_rl.setVisibility(View.GONE);
                        Grid_View_Adapter adapter = new Grid_View_Adapter(sub_sub_cat_Array_list);
                        ssc_recycler.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                // In Volley, NoConnectionError is a subclass of NetworkError, so it is excluded
                // here to reach its own message further down.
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
                    // Any other VolleyError type shows no message, and the progress overlay is
                    // simply hidden.
                    utilHelper.Message(context, Global.timeout_error);
                }
            }
        });

        AppController.getInstance().addToRequestQueue(ssc_request);
        // The policy is a 5000 ms first timeout with Volley's default retry count and a backoff
        // multiplier of 10. Each retry adds the current timeout times 10 to itself, so 5000 ms
        // becomes 55000 ms.
        ssc_request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));

        // onResume makes the same call, and since onResume always follows onCreate, the count
        // loads twice on first display and again on every return.
        Load_Cart_Wh_Count();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Current_Page is reset to empty each time this screen comes to the front.
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }

    /**
     * The adapter binds one Sub_Sub_Category_Pojo per row and handles row taps through its
     * ViewHolder.
     */
    public class Grid_View_Adapter extends RecyclerView.Adapter<Grid_View_Adapter.ViewHolder> {

        /**
         * These fields are overwritten on every bind, so they hold the values of whichever row was
         * bound last.
         */
        String Name = "", id = "", Image_url = "", parent_name = "", parent_id = "",
                sub_parent = "", sub_parent_id = "", description = "";

        ArrayList<Sub_Sub_Category_Pojo> arrayList;

        public Grid_View_Adapter(ArrayList<Sub_Sub_Category_Pojo> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // Prefixing "" turns a null getter result into the text "null" rather than
                // throwing.
                id = "" + arrayList.get(position).getId();
                Name = "" + arrayList.get(position).getName();
                Image_url = "" + arrayList.get(position).getImages();
                parent_name = "" + arrayList.get(position).getParent();
                parent_id = "" + arrayList.get(position).getParent_id();
                sub_parent = "" + arrayList.get(position).getSubparent();
                sub_parent_id = "" + arrayList.get(position).getSubparent_id();
                description = "" + arrayList.get(position).getDescription();

                //Image URL
                String mProduct_img_url = "" + Global.Image_Url_500;
                // The full image address is Global.Image_Url_500 followed directly by the item's
                // images value, with no separator added.
                String Image_Url = mProduct_img_url + Image_url;

                holder.sci_prd_name.setText(Name);
                holder.sci_prd_name.setTypeface(roboto_regular);

                // The description text is treated as HTML markup and rendered as styled text.
                holder.desc_txt.setText(Html.fromHtml(description));
                holder.desc_txt.setTypeface(roboto_light);

                // Glide skips its memory cache here, so each bind loads from disk or network. It
                // first shows a thumbnail at 10% of full size.
                Glide.with(context)
                        .load(Image_Url)
                        .skipMemoryCache(true)
                        .thumbnail(0.1f)
                        .into(holder.sci_prd_img);
            } catch (Exception e) {
                // If binding fails, the exception is only logged, so the row may show stale values
                // from a recycled view.
                e.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attach set to false gives the row the parent's layout params
            // while leaving RecyclerView to attach it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_cat_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout sci_linear_lay;
            private TextView sci_prd_name, desc_txt;
            private ImageView sci_prd_img;

            public ViewHolder(View itemView) {
                super(itemView);

                try {
                    sci_linear_lay = (LinearLayout) itemView.findViewById(R.id.sc_item_ll);
                    sci_prd_name = (TextView) itemView.findViewById(R.id.sc_item_prd_name);
                    desc_txt = (TextView) itemView.findViewById(R.id.sc_item_prd_description);
                    sci_prd_img = (ImageView) itemView.findViewById(R.id.sc_item_prd_img);

                    // The listener is set once per holder, and getAdapterPosition is read at click
                    // time, so a recycled holder still reports the row it currently shows.
                    sci_linear_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Global.ssc_id = "" + arrayList.get(getAdapterPosition()).getId();
                            Global.ssc_Name = "" + arrayList.get(getAdapterPosition()).getName();
                            Global.ssc_Sub_parent = "" + arrayList.get(getAdapterPosition()).getSubparent();
                            Global.ssc_Sub_parent_id = "" + arrayList.get(getAdapterPosition()).getSubparent_id();
                            Global.ssc_parent_name = "" + arrayList.get(getAdapterPosition()).getParent();
                            Global.ssc_parent_id = "" + arrayList.get(getAdapterPosition()).getParent_id();

                            // replaceAll removes every space from each value, so a name such as
                            // "Silk Saree" is stored as "SilkSaree".
                            Global.ssc_id = Global.ssc_id.replaceAll(" ", "");
                            Global.ssc_Name = Global.ssc_Name.replaceAll(" ", "");
                            Global.ssc_Sub_parent = Global.ssc_Sub_parent.replaceAll(" ", "");
                            Global.ssc_Sub_parent_id = Global.ssc_Sub_parent_id.replaceAll(" ", "");
                            Global.ssc_parent_name = Global.ssc_parent_name.replaceAll(" ", "");
                            Global.ssc_parent_id = Global.ssc_parent_id.replaceAll(" ", "");

                            // These three shared values are cleared before the next screen opens,
                            // so nothing left from an earlier visit carries into it.
                            Global.New_Arrivals = "";
                            Global.sort_by_status = "";
                            Global.Filtered_Url = "";

                            Intent filter_sort = new Intent(context, Filter_Sort_Grid.class);
                            startActivity(filter_sort);
                        }
                    });
                } catch (Exception e) {
                    // A failed view lookup or listener setup is shown to the user as a message
                    // with the exception text.
                    utilHelper.Message(context, e.getMessage());
                }
            }
        }
    }
}
