/*
 * Loads the user's wishlist from the server and shows only the entries whose activo value is "2",
 * each with its price converted by a server-supplied rate. The item count goes into the
 * unavailable tab's header through Global. Load_Un_Wh_Values fills wist_list_Array_list, and the
 * adapter built from it binds rows. A tap on a row's delete icon calls Delete_From_WishList, which
 * on success reloads both the list and the cart and wishlist counts. Tapping a product image opens
 * PopupActivity. Every request goes through AppController's Volley queue after the cache is
 * cleared, and every callback reports problems with utilHelper messages.
 */
package com.dorsatix.chettinad_thari;

import android.app.ActivityOptions;
import android.content.Context;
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
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wishlist_UnAvailable extends Fragment {

    Context context;
    UtilHelper utilHelper = new UtilHelper();
    SessionManager sessionManager;
    LinearLayout no_more_ll;
    RelativeLayout progress_rl;
    RecyclerView wh_recycler;
    LinearLayoutManager wh_layoutManager;
    /**
     * This list is shared by reference with every Un_Wish_List_Adapter this fragment creates, so
     * clearing or filling it changes what the current adapter shows.
     */
    ArrayList<Whish_list_Pojo> wist_list_Array_list = new ArrayList<Whish_list_Pojo>();
    /**
     * Scratch fields, overwritten for each JSON entry during a load. User_Id is set once in
     * onCreateView and is used by every request URL.
     */
    String user_id = "", prd_id = "", prd_name = "", prd_price = "", activo = "", prd_image = "", sub_sub_cat_id = "", sub_sub_cat_name = "", prd_vary_id = "", currency = "", User_Id = "";
    /**
     * crt_count and wh_count hold the last value read from the counts response and keep it when an
     * array comes back empty.
     */
    String crt_count = "", wh_count = "", cart_availablity = "";
    ImageView loading_img;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.unav_wl, container, false);
        // The application context, not the activity, is used for SessionManager, for Glide loads
        // in the adapter and for messages.
        context = getActivity().getApplicationContext();
        sessionManager = new SessionManager(context);
        User_Id = "" + sessionManager.getUserID();
        no_more_ll = (LinearLayout) rootView.findViewById(R.id.wh_unav_no_more_ll);
        progress_rl = (RelativeLayout) rootView.findViewById(R.id.wh_unav_progress_rl);
        wh_recycler = (RecyclerView) rootView.findViewById(R.id.wh_unav_recycler);
        wh_layoutManager = new LinearLayoutManager(context);
        wh_recycler.setLayoutManager(wh_layoutManager);
        wh_recycler.setHasFixedSize(true);
        loading_img = (ImageView) rootView.findViewById(R.id.wh_unav_loading_img);

        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loading_img);
        // The sand_clock resource is loaded into the loading image, which is visible while
        // progress_rl is shown.
        Glide.with(this).load(R.raw.sand_clock).into(imageViewTarget);

        // The list is loaded first, then the host activity is asked to refresh its counts. The
        // cast requires the host to be a Base_Activity.
        Load_Un_Wh_Values();
        ((Base_Activity) getActivity()).Load_Cart_Wh_Count();
        return rootView;
    }

    protected  void Load_Un_Wh_Values() {
        progress_rl.setVisibility(View.VISIBLE);
        // The list is cleared before each request, so a reload after a delete does not append
        // duplicates; the adapter shown holds this list, so it is told at once. Global.Access_Token
        // is appended directly after the user id, so any separator it needs must be part of it.
        wist_list_Array_list.clear();String url = Global.Api_Url + "available_wishlist?user_id="+User_Id+Global.Access_Token;
        if (wh_recycler.getAdapter() != null) wh_recycler.getAdapter().notifyDataSetChanged();
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject 	rt_object	= response.getJSONObject("data");
                    String message 	= ""+rt_object.getString("msg");
                    // Stored globally and multiplied into each price at bind time. For example, a
                    // dollarValue of 0.5 and a price of "200" show as "100.00".
                    Global.currency_value = rt_object.getDouble("dollarValue");
                    String cur 		= ""+rt_object.getString("cur");
                    utilHelper.Cur_Type(cur);
                    JSONArray rt_jarray 	= rt_object.getJSONArray("wishlist");
                    // Each field is read with getString or getInt, so a missing key throws
                    // JSONException. That ends the loop, and the catch below only hides the
                    // progress view.
                    for (int i = 0; i < rt_jarray.length(); i++) {
                        user_id=""+rt_jarray.getJSONObject(i).getString("user_id");
                        prd_id=""+rt_jarray.getJSONObject(i).getString("product_id");
                        prd_name=""+rt_jarray.getJSONObject(i).getString("product_name");
                        prd_vary_id=""+rt_jarray.getJSONObject(i).getString("product_varyid");
                        prd_price=""+rt_jarray.getJSONObject(i).getString("price_perproduct");
                        cart_availablity=""+rt_jarray.getJSONObject(i).getString("available");
                        sub_sub_cat_id=""+rt_jarray.getJSONObject(i).getString("subsubcategory_id");
                        // activo is read as an int, then turned into text so it can be compared
                        // with "2".
                        activo=""+rt_jarray.getJSONObject(i).getInt("activo");
                        prd_image=""+rt_jarray.getJSONObject(i).getString("images");

                        JSONObject products_object =rt_jarray.getJSONObject(i).getJSONObject("products");
                        sub_sub_cat_name =""+products_object.getString("subsubcategory");

                        // Entries with any other activo are parsed and then dropped. For example,
                        // three entries with activo 1, 2 and 2 give a list of two and the header
                        // "(2)".
                        if (activo.equals("2")){
                            Whish_list_Pojo whish_list_pojo = new Whish_list_Pojo(user_id,prd_id,prd_name,prd_vary_id,prd_price,cart_availablity,sub_sub_cat_id,prd_image,sub_sub_cat_name);
                            wist_list_Array_list.add(whish_list_pojo);
                        }
                    }

                    // With nothing kept, the tab count is cleared and the no_more_ll placeholder
                    // is shown in place of the list.
                    if (wist_list_Array_list.size()==0){
                        Global. un_avai_wh_count_txt.setText("");
                        no_more_ll.setVisibility(View.VISIBLE);
                        progress_rl.setVisibility(View.GONE);
                    }else {
                        String av_count = "("+wist_list_Array_list.size()+")";
                        Global. un_avai_wh_count_txt.setText(av_count);
                        // Each successful load builds a new adapter around the same list and
                        // replaces the previous adapter.
                        Un_Wish_List_Adapter whish_list_adapter = new Un_Wish_List_Adapter(wist_list_Array_list);
                        wh_recycler.setAdapter(whish_list_adapter);
                        progress_rl.setVisibility(View.GONE);
                        no_more_ll.setVisibility(View.GONE);
                    }

                } catch(JSONException e) {
                    e.printStackTrace();
                    progress_rl.setVisibility(View.GONE);
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                // The progress view is hidden first, then the Volley error type is mapped to a
                // Global message. Any other error type shows no message.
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
        // The cached entry for this URL is removed, then the whole queue cache is cleared, so
        // neither this request nor any other is answered from cache.
        AppController.getInstance().getRequestQueue().getCache().remove(url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(objectRequest);
        // The initial timeout is 5000 ms, with Volley's default retry count and a backoff
        // multiplier of 10. Each retry adds ten times the current timeout, so a retry waits 5000 +
        // 50000 = 55000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }

    /**
     * Binds each Whish_list_Pojo to a whishlist_item row. Its price and name fields are scratch
     * values, overwritten on every bind.
     */
    public class Un_Wish_List_Adapter extends RecyclerView.Adapter<Un_Wish_List_Adapter.ViewHolder> {
        ArrayList<Whish_list_Pojo> arrayList;
        double prd_price;
        String user_id 		= "", prd_id = "", prd_name = "", prd_img = "";
        String currency     = "", prd_parent_name="";
        public Un_Wish_List_Adapter(ArrayList<Whish_list_Pojo> arrayList) {
            this.arrayList = arrayList;
        }
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder Viewholder, int position) {
            try{
                prd_name =""+arrayList.get(position).getPrd_name();
                prd_img = ""+arrayList.get(position).getPrd_image();
                // A price that is not numeric throws NumberFormatException, caught below, so that
                // row keeps whatever its recycled views last showed.
                prd_price =  Double.parseDouble(arrayList.get(position).getPrd_price());
                String prd_img_no = ""+Global.Image_Url_500 ;
                // The image URL is Global.Image_Url_500 followed by the stored image path.
                String images_url = ""+prd_img_no+""+prd_img;
                // The product name goes into the whi_prd_number view. whi_prd_name is not set by
                // this adapter.
                Viewholder.whi_prd_number.setText(prd_name);
                // String.format uses the default locale, so a value of 249.5 shows as "249.50", or
                // as "249,50" in a locale that uses a decimal comma.
                String prd_price2 = String.format("%.2f", Global.currency_value * prd_price);
                Viewholder.whi_prd_price.setText(Global.Cur_Type + " " + prd_price2);
                // The move-to-cart control is hidden on every row of this list.
                Viewholder.whi_move_to_cart.setVisibility(View.GONE);
                Glide.with(context).load(images_url).into( Viewholder.whi_prd_img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Un_Wish_List_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.whishlist_item, parent, false);
            return new Un_Wish_List_Adapter.ViewHolder(v);
        }

        /**
         * Listeners are attached once per holder and read getAdapterPosition at click time, so
         * they act on whatever item the holder is currently bound to.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView   whi_prd_name, whi_prd_number, whi_prd_price, whi_move_to_cart;
            private ImageView  whi_prd_img, whi_del_img;
            public ViewHolder(View view) {
                super(view);
                try {
                    whi_prd_name = (TextView) view.findViewById(R.id.wh_ri_prd_name);
                    whi_prd_number = (TextView) view.findViewById(R.id.wh_ri_prd_number);
                    whi_prd_img = (ImageView) view.findViewById(R.id.wh_ri_prd_img);
                    whi_del_img = (ImageView) view.findViewById(R.id.wh_ri_del_img);
                    whi_prd_price = (TextView) view.findViewById(R.id.wh_ri_prd_price);
                    whi_move_to_cart = (TextView) view.findViewById(R.id.wh_ri_move_to_cart);
                    whi_del_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int position = getAdapterPosition();
                            // Bounds check against the list, which a reload can clear while a row
                            // is still on screen, and against a row that has no position then.
                            if (position >= 0 && position< arrayList.size()){
                                String p_id = ""+arrayList.get(getAdapterPosition()).getPrd_id();
                                String p_v_id = ""+arrayList.get(getAdapterPosition()).getPrd_vary_id();
                                String u_id = ""+User_Id;
                                // Removal is requested by product id and user id only. The delete
                                // icon is passed along so it can play the pulse animation.
                                Delete_From_WishList(p_id,u_id,whi_del_img);

                            }
                        }
                    });
                    whi_prd_img.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(View view) {
                            // A row of a list being reloaded has nothing to show.
                            if (getAdapterPosition() < 0 || getAdapterPosition() >= arrayList.size()) return;
                            String img_url =""+arrayList.get(getAdapterPosition()).getPrd_image();
                            String images_url = ""+img_url;
                            // The image value is passed as stored, without the
                            // Global.Image_Url_500 prefix used when binding the row.
                            Intent intent = PopupActivity.getStartIntent(context, images_url);
                            // The popup starts only on Lollipop and later, with a shared-element
                            // transition from the tapped image that uses the transition_morph_view
                            // name.
                            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), view, getString(R.string.transition_morph_view));
                                startActivity(intent, options.toBundle());
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failure while looking up the views or attaching listeners shows the
                    // exception message.
                    utilHelper.Message(context, e.getMessage());
                }
            }
        }
    }

    /**
     * Plays a pulse on the tapped delete icon, sends a GET removal request, and on success reloads
     * the list and the counts.
     */
    private   void Delete_From_WishList(final String p_id, final String u_id, final ImageView delImage) {
        Technique.PULSE.playOn(delImage);
        String wh_url 	= Global.Api_Url +"RemoveFromWishlist?product_id="+p_id+"&user_id="+u_id+Global.Access_Token;
        // The logged URL leaves out Global.Access_Token.
        utilHelper.Log_Print("wh_url",Global.Api_Url +"RemoveFromWishlist?product_id="+p_id+"&user_id="+u_id);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, wh_url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String server_response=""+response.toString();
                        try {
                            // "data" is read as text and parsed again. org.json's getString turns
                            // a nested object into its JSON text, so this works whether "data"
                            // holds an object or a JSON string.
                            String rt_object	= ""+response.getString("data");
                            JSONObject wh_jobject 	= new JSONObject(rt_object);
                            String wh_obj_msg     	= ""+wh_jobject.getString("msg");
                            String status 		= ""+wh_jobject.getString("status");
                            // Status "1" reloads both the list and the counts. "0" only shows a
                            // message, and any other status does nothing.
                            if (status.equals("1")){
                                utilHelper.Message(context, "Product Removed From Whishlist");
                                Load_Un_Wh_Values();
                                Load_Cart_Wh_Count();
                            }else if (status.equals( "0")){
                                utilHelper.Message(context, "Product Not Available on Whishlist");
                            }
                        }catch (JSONException e) {
                            // Any response that cannot be parsed shows the no-internet message.
                            utilHelper.Message(context,"No Internet Connection");
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network failures are ignored here: no message appears and the list stays as
                    // it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        AppController.getInstance().getRequestQueue().getCache().remove(wh_url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(postRequest);
        //Retry Policy - Volley 5 sec timeout
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }

    /**
     * Fetches the cart and wishlist totals and writes them into Global.user_cart_qty and
     * Global.user_wishlist_qty. Each loop keeps the last element's value, so [{"cart_count":3}]
     * sets the cart text to "3".
     */
    protected void Load_Cart_Wh_Count() {
        String url = Global.Api_Url +"counts?user_id="+User_Id+Global.Access_Token;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject rt_object    = response.getJSONObject("data");
                    String message           = ""+rt_object.getString("message");
                    JSONArray cart_rt_jarray   = rt_object.getJSONArray("cart_count");
                    JSONArray wh_rt_jarray   = rt_object.getJSONArray("Wishlist_count");

                    for (int i=0;i<cart_rt_jarray.length();i++){
                        crt_count =""+cart_rt_jarray.getJSONObject(i).getInt("cart_count");
                    }
                    Global.user_cart_qty.setText(crt_count);

                    for (int i=0;i<wh_rt_jarray.length();i++){
                        wh_count =""+wh_rt_jarray.getJSONObject(i).getInt("wishlist_count");
                    }
                    Global.user_wishlist_qty.setText(wh_count);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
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
        AppController.getInstance().getRequestQueue().getCache().remove(url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        // No retry policy is set for this request, so Volley's default applies.
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Base_Activity) getActivity()).Load_Cart_Wh_Count();
    }
}
