/*
 * Searches products by name on the server and shows the results in a two-column grid. Tapping the
 * search icon reads the typed term, clears the field and calls load_Search_Results. That method
 * empties the shared result list, shows the progress bar and sends a Volley GET. The response's
 * data.product array is parsed into Search_Pojo rows, and a new Search_Adapter over that same list
 * is attached, with oops_ll shown when nothing matched. Tapping a result stores its id and name in
 * Global and opens Product_Buy.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorsatix.chettinad_thari.pojo.Search_Pojo;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Activity extends Base_Activity {

    Context context;
    UtilHelper utilHelper = new UtilHelper();
    EditText search_edt_text;
    RecyclerView search_recycler;
    ImageView cancel_img, search_img;
    LinearLayout oops_ll;
    GridLayoutManager gridLayoutManager;

    Search_Adapter search_adapter;
    ArrayList<Search_Pojo> search_pojo_Array_list = new ArrayList<>();
    private ProgressBar progressBar;
    private Timer timer;
    int textlength=0;

    /**
     * Scratch fields overwritten for each product during parsing. Their values live on only in the
     * Search_Pojo built from them.
     */
    String id="", name="", cat_id="", subcategory_id="", sub_subcategory_id="", price="", offer_price="", image="";
    String Search_term = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_act);
        context = this;

        // Both views come from Base_Activity; this screen uses its own search field instead.
        user_search_iv.setVisibility(View.INVISIBLE);
        currency_fab.setVisibility(View.INVISIBLE);

        oops_ll = (LinearLayout) findViewById(R.id.srch_oops_ll);
        search_edt_text = (EditText) findViewById(R.id.srch_edt_text);
        cancel_img = (ImageView) findViewById(R.id.srch_cancel_img);
        search_img = (ImageView) findViewById(R.id.srch_img);
        search_recycler = (RecyclerView) findViewById(R.id.sa_search_recyler);
        // Two columns. setHasFixedSize tells the RecyclerView its own size does not depend on
        // adapter contents, so content changes do not trigger a relayout of the list itself.
        gridLayoutManager = new GridLayoutManager(context, 2);
        search_recycler.setLayoutManager(gridLayoutManager);
        search_recycler.setHasFixedSize(true);

        progressBar = (ProgressBar) findViewById(R.id.srch_progress_Bar);
        // The progress bar stays hidden until a search starts.
        showProgressbar(false);

        search_img.setVisibility(View.VISIBLE);

        // Tapping the field brings back the search icon and hides the cancel icon that a finished
        // search left visible.
        search_edt_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_img.setVisibility(View.VISIBLE);
                cancel_img.setVisibility(View.GONE);
            }
        });

        search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The term is read before the field is cleared below. The request carries its own
                // copy, so clearing the field does not affect it.
                String Search_term = search_edt_text.getText().toString();
                // The icons swap until the field is tapped again.
                search_img.setVisibility(View.GONE);
                cancel_img.setVisibility(View.VISIBLE);
                load_Search_Results(Search_term);
                search_edt_text.setText("");

            }
        });

        // Cart Item Count
        Load_Cart_Wh_Count();
    }

    /**
     * Clears the result list immediately, before the response arrives. The current adapter holds
     * this same list instance and is told at once.
     */
    protected void load_Search_Results(String Search_term) {

        search_pojo_Array_list.clear();
        if (search_adapter != null) {
            search_adapter.notifyDataSetChanged();
        }
        showProgressbar(true);

        // Example: the term "silk saree" is encoded by Uri.encode as "silk%20saree", giving
        // Global.Api_Url + "productsearch?term=silk%20saree" with Global.Access_Token appended as
        // it stands.
        String Url = Global.Api_Url + "productsearch?term=" + Uri.encode(Search_term) + Global.Access_Token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.GET,Url,null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        try {

                            // The response must carry msg, data and data.product. Any missing key
                            // throws JSONException and jumps to the outer catch, skipping the rest
                            // of the parse.
                            String msg = ""+response.getString("msg");

                            JSONObject data_Object = response.getJSONObject("data");
                            JSONArray product_array = data_Object.getJSONArray("product");

                            for (int i = 0; i < product_array.length(); i++)
                            {
                                // Each product must have every key read here. getString returns
                                // numbers as text, so a numeric price still arrives as a String
                                // for the adapter to parse.
                                id             = ""+product_array.getJSONObject(i).getString("id");
                                name           = ""+product_array.getJSONObject(i).getString("name");
                                cat_id         = ""+product_array.getJSONObject(i).getString("category_id");
                                subcategory_id = ""+product_array.getJSONObject(i).getString("subcategory_id");
                                sub_subcategory_id = ""+product_array.getJSONObject(i).getString("subsubcategory_id");
                                price          = ""+product_array.getJSONObject(i).getString("price");
                                image          = ""+product_array.getJSONObject(i).getString("displayimages");

                                Search_Pojo search_pojo = new Search_Pojo(id, name, cat_id, subcategory_id,
                                                                    sub_subcategory_id, price, offer_price, image);

                                search_pojo_Array_list.add(search_pojo);
                            }

                            try {
                                showProgressbar(false);

                                // A new adapter is attached for each response, wrapping
                                // search_pojo_Array_list itself. The next load_Search_Results
                                // clear therefore empties what it shows.
                                search_adapter = new Search_Adapter(search_pojo_Array_list);
                                search_recycler.setAdapter(search_adapter);

                                // An empty product array leaves the list empty and shows the
                                // no-results panel.
                                if (search_pojo_Array_list.size()==0)
                                {
                                    oops_ll.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    oops_ll.setVisibility(View.GONE);
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        catch (JSONException ex) {
                            // Rows added before the failing key stay in the list, but no new
                            // adapter is attached for them. The user sees the exception message.
                            showProgressbar(false);
                            utilHelper.Message(context, ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The bar is hidden for every error. Each listed Volley error class maps
                        // to its message in Global, and any other class shows no message.
                        showProgressbar(false);
                        if (error instanceof NetworkError) {
                            utilHelper.Message(context, Global.network_error);
                        }
                        else if (error instanceof ServerError) {
                            utilHelper.Message(context, Global.server_error);
                        }
                        else if (error instanceof AuthFailureError) {
                            utilHelper.Message(context, Global.authentication_fail_error);
                        }
                        else if (error instanceof ParseError) {
                            utilHelper.Message(context, Global.parse_error);
                        }
                        else if (error instanceof NoConnectionError) {
                            utilHelper.Message(context, Global.no_connection_error);
                        }
                        else if (error instanceof TimeoutError) {
                            utilHelper.Message(context, Global.timeout_error);
                        }
                    }
                }
        );

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        // Initial timeout is 5000 ms. With a backoff multiplier of 10, a retry's timeout grows to
        // 5000 + 5000×10 = 55000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0F));

    }

    /**
     * INVISIBLE keeps the bar's space, so the layout does not shift when it toggles.
     */
    private void showProgressbar(final boolean flag) {
        if (flag) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public class Search_Adapter extends RecyclerView.Adapter<Search_Adapter.ViewHolder> {

        String prd_name="", prd_image="";
        /**
         * Held by reference; it is the same instance as search_pojo_Array_list in the activity.
         */
        ArrayList<Search_Pojo> arrayList;
        double prd_price;

        public Search_Adapter(ArrayList<Search_Pojo> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {

            try {

                prd_name = ""+arrayList.get(position).getName();
                // A non-numeric price throws here, before any view is touched. The catch then
                // leaves the row showing whatever the layout or an earlier bind put there.
                prd_price = Double.parseDouble(arrayList.get(position).getPrice());
                prd_image = ""+ arrayList.get(position).getImage();
                String large_img = Global.Image_Url_500 + prd_image;

                viewHolder.prd_name.setText(prd_name);
                viewHolder.prd_name.setTypeface(roboto_light);
                // Example: price "250" with currency_value 0.5 gives 125.0, shown as
                // Global.Cur_Type + " 125.00". String.format uses the default locale, so the
                // decimal separator follows it.
                double cur_rate = prd_price * Global.currency_value;
                String prd_price_4digit_value = String.format("%.2f", cur_rate);
                viewHolder.prd_price.setText(Global.Cur_Type + " " + prd_price_4digit_value);

                // The image at Image_Url_500 + the product's image name is decoded to a 50×50
                // bitmap and drawn as a circle.
                Glide.with(context).load(large_img).asBitmap().override(50, 50).
                        into(new BitmapImageViewTarget(viewHolder.prd_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                viewHolder.prd_image.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.search_item, viewGroup, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout linear_lay;
            private TextView prd_name;
            private TextView prd_price;
            private ImageView prd_image;

            public ViewHolder(View view) {
                super(view);

                // If a view id is missing from search_item, findViewById returns null and
                // setOnClickListener throws. The catch then shows the exception message.
                try {

                    linear_lay = (LinearLayout) view.findViewById(R.id.srch_item_ll);
                    prd_name = (TextView) view.findViewById(R.id.srch_item_prd_name);
                    prd_price = (TextView) view.findViewById(R.id.srch_item_prd_price);
                    prd_image = (ImageView) view.findViewById(R.id.srch_item_prd_image);

                    linear_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // The product is handed to Product_Buy through Global rather than
                                // Intent extras, with every space removed from both values. For
                                // example, "Silk Saree" becomes "SilkSaree".
                                Global.fsg_prd_id   = ""+arrayList.get(getAdapterPosition()).getId();
                                Global.fsg_prd_name = ""+arrayList.get(getAdapterPosition()).getName();
                                Global.fsg_prd_id   = Global.fsg_prd_id.replaceAll(" ", "");
                                Global.fsg_prd_name = Global.fsg_prd_name.replaceAll(" ", "");

                                Intent in = new Intent(context, Product_Buy.class);
                                startActivity(in);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    utilHelper.Message(context, ex.getMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // These Global fields are reset to empty or false before this screen closes.
        Global.New_Arrivals = "";
        Global.sort_by_status = "";
        Global.Filtered_Url = "";
        Global.Reseller_Address = false;
        Global.Address_Id = "";
        Global.Cust_Address_Id = "";
        this.finish();
        // With FLAG_ACTIVITY_CLEAR_TOP, if Home_Page is already in the task, the activities above
        // it are finished and it comes to the front. Back does not call super.
        Intent i = new Intent(Search_Activity.this, Home_Page.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the page marker in the same way Refer_Earn does.
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
}
