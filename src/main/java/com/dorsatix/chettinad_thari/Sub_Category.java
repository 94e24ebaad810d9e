/*
 * Shows the subcategories of the category picked on an earlier screen, whose name and id are read
 * from the shared Global fields, so those must be set before this activity starts. onCreate sends
 * one Volley GET, parses the "subcategories" array into Sub_Cat_Pojo objects and either binds them
 * to the inner adapter or shows an empty-state layout. Tapping a row copies that subcategory into
 * other Global fields and opens Sub_Sub_Category. Screens share data only through these static
 * Global fields, not through intent extras.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dorsatix.chettinad_thari.pojo.Sub_Cat_Pojo;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sub_Category extends Base_Activity {

    RecyclerView sc_recycler;
    TextView sc_home_page_txt, sc_cat_name;
    ImageView sc_cat_slash;
    LinearLayout no_more_ll;
    /**
     * The response handler fills this list once, and the adapter keeps this same list object
     * rather than a copy.
     */
    ArrayList<Sub_Cat_Pojo> sub_cat_Array_list = new ArrayList<>();
    UtilHelper utilHelper = new UtilHelper();
    SessionManager sessionManager;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        /**
         * Sub Category Page
         */
        setContentView(R.layout.sub_category);
        // Stored for the adapter, the Glide call and the error messages, which all run after
        // onCreate has returned.
        context = Sub_Category.this;

        sessionManager = new SessionManager(context);
        String User_Id = "" + sessionManager.getUserID();
        // currency_fab, progress_rl and Load_Cart_Wh_Count are not declared here, so they come
        // from Base_Activity.
        currency_fab.setVisibility(View.INVISIBLE);

        Load_Cart_Wh_Count();

        sc_home_page_txt = (TextView) findViewById(R.id.sc_home_page_txt);
        sc_cat_slash = (ImageView) findViewById(R.id.sc_cat_name_slash);
        sc_cat_name = (TextView) findViewById(R.id.sc_cat_name_txt);
        sc_recycler = (RecyclerView) findViewById(R.id.sc_recycler_view);
        no_more_ll = (LinearLayout) findViewById(R.id.sc_no_more_ll);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sc_recycler.setLayoutManager(layoutManager);
        sc_recycler.setHasFixedSize(true);
        // Clearing before the request means a recreated activity starts from an empty list, and
        // the response handler's size check counts only the rows from this response.
        sub_cat_Array_list.clear();

        sc_home_page_txt.setVisibility(View.VISIBLE);
        sc_cat_slash.setVisibility(View.VISIBLE);
        sc_cat_name.setVisibility(View.VISIBLE);
        // The header text is the category name the previous screen stored. It is the same value
        // that is sent in the request below.
        sc_cat_name.setText(Global.hp_cat_name);


        sc_home_page_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Technique technique = Technique.PULSE;
                    // The pulse animation starts, but finish() runs right after it without
                    // waiting. The screen closes back to the previous activity while the animation
                    // is still playing.
                    technique.playOn(sc_home_page_txt);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The progress view stays visible until one of the two callbacks below hides it.
        progress_rl.setVisibility(View.VISIBLE);

        // The category value joins the name and id with "^", for example "Sarees^12"; the name is
        // URL-encoded, so a space or "&" in it stays part of the value.
        // Global.Access_Token is appended straight after the id with no separator added here.
        String Url = Global.Api_Url + "category_page" + "?" + "category=" + Uri.encode(Global.hp_cat_name) + "^"+Global.hp_cat_id + Global.Access_Token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String tag_json_arry = response.toString();

                try {
                    String msg = "" + response.getString("msg");
                    JSONObject data_obj = response.getJSONObject("data");
                    // A missing "msg", "data" or "subcategories" key throws a JSONException. That
                    // skips every visibility change below, so the progress view is left showing.
                    JSONArray sub_cat = data_obj.getJSONArray("subcategories");

                    for (int i = 0; i < sub_cat.length(); i++) {

                        // getString throws if any of these six keys is missing from an item, which
                        // stops the loop. Prefixing "" turns a null value into the text "null".
                        String id = "" + sub_cat.getJSONObject(i).getString("id");
                        String name = "" + sub_cat.getJSONObject(i).getString("name");
                        String images = "" + sub_cat.getJSONObject(i).getString("images");
                        String description = "" + sub_cat.getJSONObject(i).getString("description");
                        String parent = "" + sub_cat.getJSONObject(i).getString("parent");
                        String parent_id = "" + sub_cat.getJSONObject(i).getString("parent_id");

                        Sub_Cat_Pojo sub_cat_pojo = new Sub_Cat_Pojo(id, name, images, description, parent, parent_id);
                        sub_cat_Array_list.add(sub_cat_pojo);
                    }

                    // An empty array hides both the progress view and the list, and shows the "no
                    // more" layout in their place.
                    if (sub_cat_Array_list.size() == 0) {

                        progress_rl.setVisibility(View.GONE);
                        no_more_ll.setVisibility(View.VISIBLE);
                        sc_recycler.setVisibility(View.GONE);

                    } else {

                        progress_rl.setVisibility(View.GONE);
                        no_more_ll.setVisibility(View.GONE);
                        sc_recycler.setVisibility(View.VISIBLE);

                        // A fresh adapter is set for each response that contains rows.
                        Grid_View_Adapter dataAdapter = new Grid_View_Adapter(sub_cat_Array_list);
                        sc_recycler.setAdapter(dataAdapter);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                /*Internet Block*/
                progress_rl.setVisibility(View.GONE);
                // Each known Volley error type shows its own Global message. Any other VolleyError
                // only hides the progress view.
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
                /*End*/

            }
        });
        // With Volley's default backoff multiplier of 1, the timeout doubles on each retry. The
        // request can make up to three attempts, timing out after 120 s, 240 s and 480 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go on the app-wide queue. Volley delivers both callbacks on the main thread,
        // which is why they can change views directly.
        AppController.

                getInstance()
                .

                        addToRequestQueue(jsonObjectRequest);

    }

    public void onBackPressed() {
        // Only closes this screen, going back to whichever activity started it.
        finish();
    }

    public void onResume() {
        super.onResume();
        // Clearing Current_Page and reloading the cart count here also refreshes the count when
        // the user returns from a later screen.
        Global.Current_Page = "";
        /*Cart Count*/
        Load_Cart_Wh_Count();
    }

    /**
     * Binds each Sub_Cat_Pojo to a sub_cat_item row showing its name, description and image.
     */
    public class Grid_View_Adapter extends RecyclerView.Adapter<Grid_View_Adapter.ViewHolder> {

        ArrayList<Sub_Cat_Pojo> arrayList;
        /**
         * These are scratch values shared by every row. Each bind overwrites them, so they hold
         * only the row that was bound last.
         */
        String Name = "", id = "", Image_url = "", Description = "", parent_name = "", parent_id = "";

        public Grid_View_Adapter(ArrayList<Sub_Cat_Pojo> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public Grid_View_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_cat_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Grid_View_Adapter.ViewHolder viewHolder, int position) {

            try {

                id = "" + arrayList.get(position).getId();
                Name = "" + arrayList.get(position).getName();
                Image_url = "" + arrayList.get(position).getImages();
                Description = "" + arrayList.get(position).getDescription();
                parent_name = "" + arrayList.get(position).getParent();
                parent_id = "" + arrayList.get(position).getParent_id();

                // The item's "images" value is a path appended to the Image_Url_500 base.
                String full_image_url = Global.Image_Url_500 + Image_url;


                viewHolder.sci_prd_name.setText(Name);
                viewHolder.sci_prd_name.setTypeface(roboto_regular);
                viewHolder.sci_prd_descrption.setText(Description);
                viewHolder.sci_prd_descrption.setTypeface(roboto_light);

                // skipMemoryCache(true) makes every rebind reload the image instead of taking it
                // from memory. thumbnail(0.1f) first shows a version at 10% of the full size.
                Glide.with(context).load(full_image_url).skipMemoryCache(true).thumbnail(0.1f).into(viewHolder.sci_prd_img);

            } catch (Exception e) {
                // Any failure while binding is only logged, so that row keeps whatever the
                // recycled view last showed.
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView sci_prd_name, sci_prd_descrption;
            private LinearLayout sci_linear_lay;
            private ImageView sci_prd_img;

            /**
             * Each holder is created once and reused for many rows, so the click handler cannot
             * hold on to a fixed item.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                try {

                    sci_linear_lay = (LinearLayout) itemView.findViewById(R.id.sc_item_ll);
                    sci_prd_name = (TextView) itemView.findViewById(R.id.sc_item_prd_name);
                    sci_prd_img = (ImageView) itemView.findViewById(R.id.sc_item_prd_img);
                    sci_prd_descrption = (TextView) itemView.findViewById(R.id.sc_item_prd_description);
                    sci_linear_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // getAdapterPosition is read at click time, so a recycled holder
                            // always uses the row it currently shows.
                            Global.sub_cat_id = "" + arrayList.get(getAdapterPosition()).getId();
                            Global.sub_cat_name = "" + arrayList.get(getAdapterPosition()).getName();
                            Global.sub_cat_parent = "" + arrayList.get(getAdapterPosition()).getParent();
                            Global.sub_cat_parent_id = "" + arrayList.get(getAdapterPosition()).getParent_id();

                            // All spaces are removed from the four values, so a name like "Silk
                            // Sarees" is stored as "SilkSarees" before the next screen starts.
                            Global.sub_cat_id = Global.sub_cat_id.replaceAll(" ", "");
                            Global.sub_cat_name = Global.sub_cat_name.replaceAll(" ", "");
                            Global.sub_cat_parent = Global.sub_cat_parent.replaceAll(" ", "");
                            Global.sub_cat_parent_id = Global.sub_cat_parent_id.replaceAll(" ", "");

                            // The intent carries no extras, so the selection is passed on only
                            // through the Global fields set above.
                            Intent intent = new Intent(Sub_Category.this.context, Sub_Sub_Category.class);
                            startActivity(intent);

                        }
                    });

                } catch (Exception e) {
                    // A failure while looking up the views or attaching the listener is shown to
                    // the user as the exception's message.
                    utilHelper.Message(context, e.getMessage());
                }
            }
        }


    }
}
