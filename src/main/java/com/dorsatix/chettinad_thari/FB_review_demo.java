/*
 * Fetches a list of reviews from the app's API with one Volley GET when the screen is created, and
 * shows each review as a row with a name, a description and a circular avatar. onCreate sets up a
 * vertical RecyclerView and then calls Do_Json to queue the request. The success callback parses
 * the "facebook_reviews" array into Fb_review_demo_Pojo objects in fb_arraylist. Only after that
 * does it attach a RecyclerAdapter over that same list. Request failures are mapped by Volley
 * error type to a message from Global.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorsatix.chettinad_thari.pojo.Fb_review_demo_Pojo;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.HidingScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FB_review_demo extends Base_Activity {
    LinearLayout title_ll;
    RecyclerView rv_fb_review_demo;
    Context context;
    /**
     * Filled only by the response callback. The adapter is given a reference to this same list,
     * not a copy of its contents.
     */
    ArrayList<Fb_review_demo_Pojo> fb_arraylist=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_review_act);
        context=this;
        currency_fab.setVisibility(View.INVISIBLE);

        title_ll=(LinearLayout)findViewById(R.id.rv_fb_title_ll);
        rv_fb_review_demo=(RecyclerView)findViewById(R.id.rv_fb_review_demo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_fb_review_demo.setLayoutManager(layoutManager);
        rv_fb_review_demo.setItemAnimator(new DefaultItemAnimator());
        // Scroll callbacks from HidingScrollListener are forwarded to hideViews and showViews.
        rv_fb_review_demo.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                hideViews();
            }

            @Override
            public void onShow() {
                showViews();
            }
        });
        // Queues the request once for each onCreate. Rows appear only after the response arrives
        // asynchronously.
        Do_Json();
    }

    private void hideViews() {
    }

    private void showViews() {
    }
    private void Do_Json() {
        // The URL is the API base plus the endpoint, with Global.Access_Token appended directly
        // after the "?".
        String url = Global.Api_Url + "facebook_reviews?"+Global.Access_Token;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // success is compared as the string "1". Any other value leaves the list empty
                    // and sets no adapter, so the screen stays blank and shows no message. A
                    // missing key throws JSONException, which is caught below.
                    if (response.getString("success").equals("1")){
                        JSONObject object = response.getJSONObject("data");
                        JSONArray array = object.getJSONArray("facebook_reviews");

                        // Each element must carry id, fb_name, fb_desc and fb_image. A missing key
                        // ends the loop through JSONException, which keeps the rows added so far
                        // in the list but attaches no adapter.
                        for (int i=0;i<array.length();i++){
                            String nid = array.getJSONObject(i).getString("id");
                            String n_name = array.getJSONObject(i).getString("fb_name");
                            String n_desc = array.getJSONObject(i).getString("fb_desc");
                            String n_img = array.getJSONObject(i).getString("fb_image");

                            Fb_review_demo_Pojo pojo=new Fb_review_demo_Pojo();
                            pojo.setFb_id(nid);
                            pojo.setFb_name(n_name);
                            pojo.setFb_desc(n_desc);
                            pojo.setFb_image(n_img);
                            fb_arraylist.add(pojo);
                        }
                        // The adapter is created after the loop, so its first layout sees the
                        // complete list.
                        RecyclerAdapter adapter = new RecyclerAdapter(context,fb_arraylist);
                        rv_fb_review_demo.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // In Volley, NoConnectionError is a subclass of NetworkError. It is excluded here
                // so the later branch reports it with its own message. Errors that match no branch
                // show nothing.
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
        // The first attempt times out after 5000 ms, and Volley's default allows one retry. The
        // 10.0 backoff multiplier grows the timeout for that retry to 5000 + 5000 × 10 = 55000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));

    }
    @Override
    public void onBackPressed() {
        finish();
        // finishAfterTransition exists only from API 21 (Lollipop), so older devices rely on the
        // plain finish above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        }
    }
    @Override
    public void onResume() {
        // Runs on every return to this screen, so the Current_Page reset and Load_Cart_Wh_Count
        // happen each time, not only on creation.
        super.onResume();
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
    /**
     * Binds the review list it was given to item_fb_review rows. The row count is read from that
     * list's size each time it is asked for.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        Context context;
        ArrayList<Fb_review_demo_Pojo> arrayList;

        RecyclerAdapter(Context context, ArrayList<Fb_review_demo_Pojo> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fb_review, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // Concatenating with "" turns a null field into the text "null" instead of throwing.
            holder.tv_fb_review_name_demo.setText("" + arrayList.get(position).getFb_name());
            holder.tv_fb_review_name_demo.setTypeface(roboto_light);
            holder.tv_fb_review_desc_demo.setText(""+arrayList.get(position).getFb_desc());
            holder.tv_fb_review_desc_demo.setTypeface(roboto_light);
            String str_image = "" + arrayList.get(position).getFb_image();

            // The stored fb_image value is used as a path appended to Global.Image_Url_500.
            final String strUrl = Global.Image_Url_500 + str_image;
            // Load the reviewer image as a small circular avatar
            Glide.with(context).load(strUrl).asBitmap()
                    .override(50, 50).into(new BitmapImageViewTarget(holder.img_fb_review_name_demo) {
                // setResource is overridden so the decoded 50×50 bitmap is wrapped in a circular
                // RoundedBitmapDrawable before it is displayed. holder is declared final so this
                // callback can reach its image view.
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context .getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.img_fb_review_name_demo.setImageDrawable(circularBitmapDrawable);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_fb_review_name_demo,tv_fb_review_desc_demo;
            ImageView img_fb_review_name_demo;

            /**
             * Looks up the three row views once for each inflated row, so onBindViewHolder reuses
             * them when the row is recycled.
             */
            public ViewHolder(View v) {
                super(v);

                img_fb_review_name_demo = (ImageView) v.findViewById(R.id.img_fb_review_name_demo);
                tv_fb_review_name_demo = (TextView) v.findViewById(R.id.tv_fb_review_name_demo);
                tv_fb_review_desc_demo = (TextView) v.findViewById(R.id.tv_fb_review_desc_demo);

            }
        }
    }
}
