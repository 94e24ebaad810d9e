/*
 * Lists the user's notifications in a RecyclerView and lets the user delete one or clear all of
 * them; every action is a GET request carrying the session user ID and the access-token suffix.
 * Get_Notifications refills the shared list from the response and switches between the empty-tray
 * message and the list. When the list is not empty, it also clears the launcher badge and calls
 * Read_Notifications. Clear_Notifications and Delete_Notification show a blocking dialog held in
 * one shared field, and their responses call Get_Notifications again so the rows come back from
 * the server after a change. All requests go through the AppController queue and turn Volley
 * failures into fixed messages.
 */
package com.dorsatix.chettinad_thari;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorsatix.chettinad_thari.pojo.Noti_List_Pojo;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Notifications extends Base_Activity {

    RecyclerView noti_recycler;
    /**
     * The adapter keeps this same list object, so clearing and refilling it in Get_Notifications
     * changes the data behind whichever adapter is attached.
     */
    ArrayList<Noti_List_Pojo> notification_Array_list = new ArrayList<>();
    Context context;
    /**
     * no_more_ll holds the empty-tray text, path_ll is hidden on this screen, and clear_all is the
     * button that removes every notification.
     */
    LinearLayout no_more_ll,path_ll,clear_all;
    UtilHelper utilHelper = new UtilHelper();
    TextView sc_no_more_txt;
    /**
     * One dialog field serves both Clear_Notifications and Delete_Notification; each call puts a
     * new dialog here, and its callbacks dismiss whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Set once in onCreate and used by the clear-all listener, by Read_Notifications and by every
     * reload after a clear or delete.
     */
    String User_id = "";
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the sub_category layout, so the sc_ view IDs below belong to that shared screen
        // layout.
        setContentView(R.layout.sub_category);
        context = My_Notifications.this;
        sessionManager = new SessionManager(context);
        // String concatenation turns a null ID into the text "null", which would then be sent in
        // every request URL.
        User_id = ""+sessionManager.getUserID();
        currency_fab.setVisibility(View.INVISIBLE);
        Load_Cart_Wh_Count();
        noti_recycler = (RecyclerView) findViewById(R.id.sc_recycler_view);

        no_more_ll = (LinearLayout)findViewById(R.id.sc_no_more_ll);
        path_ll = (LinearLayout)findViewById(R.id.sc_path_ll);
        clear_all = (LinearLayout)findViewById(R.id.sc_clear_all_ll);
        sc_no_more_txt = (TextView)findViewById(R.id.sc_no_more_txt);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        noti_recycler.setLayoutManager(llm);
        // Fixed size tells RecyclerView that adapter changes do not resize the view itself, so it
        // can skip a full layout pass on updates.
        noti_recycler.setHasFixedSize(true);

        path_ll.setVisibility(View.GONE);
        notification_Array_list.clear();
        // The progress layout stays visible until the response or error listener of
        // Get_Notifications hides it.
        progress_rl.setVisibility(View.VISIBLE);
        Get_Notifications(User_id);
    }

    /**
     * Fetches all notifications for user_id. The success path, the parse-failure catch and the
     * error listener all hide the progress layout. It is called from onCreate, after a clear that
     * returns status "1", and after every delete response.
     */
    protected  void Get_Notifications(String user_id) {
        String url = Global.Api_Url+"get_notifications"+"?user_id="+user_id+Global.Access_Token;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    // status and success are read but not acted on; getString still makes both
                    // keys required, so a reply missing either one ends in the catch.
                    String status_code = ""+jsonObject1.getString("status");
                    String success_msg = ""+jsonObject1.getString("success");
                    // The array of entries is stored under the key "user_id", not under a key
                    // named for notifications.
                    JSONArray array_result = jsonObject1.getJSONArray("user_id");
                    // drop entries from an earlier load before refilling
                    notification_Array_list.clear();
                    for (int count=0;count<array_result.length();count++) {
                        // Every field is read with getString, so one entry missing any key throws.
                        // The catch then abandons the whole load and hides the progress layout.
                        String id = ""+array_result.getJSONObject(count).getString("id");
                        String notification_type = ""+array_result.getJSONObject(count).getString("notification_type");
                        String notification_message = ""+array_result.getJSONObject(count).getString("notification_message");
                        String notification_user_id = ""+array_result.getJSONObject(count).getString("user_id");
                        String image = ""+array_result.getJSONObject(count).getString("image");
                        String promotional = ""+array_result.getJSONObject(count).getString("promotional");
                        String reader = ""+array_result.getJSONObject(count).getString("reader");
                        String current_time_stamp = ""+array_result.getJSONObject(count).getString("timestamp");
                        Noti_List_Pojo noti_list_pojo = new Noti_List_Pojo(id, notification_type, notification_message, notification_user_id, image, promotional, reader, current_time_stamp);
                        notification_Array_list.add(noti_list_pojo);
                    }

                    // Zero entries shows the empty-tray text and hides both the list and the
                    // clear-all button, so nothing can be cleared.
                    if (notification_Array_list.size() == 0) {
                        progress_rl.setVisibility(View.GONE);
                        no_more_ll.setVisibility(View.VISIBLE);
                        sc_no_more_txt.setText("Your Notification Tray is Empty");
                        noti_recycler.setVisibility(View.GONE);
                        clear_all.setVisibility(View.GONE);
                    } else {
                        progress_rl.setVisibility(View.GONE);
                        no_more_ll.setVisibility(View.GONE);
                        noti_recycler.setVisibility(View.VISIBLE);
                        clear_all.setVisibility(View.VISIBLE);
                        // set the adapter object to the Recyclerview
                        Grid_View_Adapter grid_view_adapter = new Grid_View_Adapter(notification_Array_list);
                        // A new adapter is built on each load; because it wraps the same list
                        // object, it simply takes the place of the earlier one.
                        noti_recycler.setAdapter(grid_view_adapter);
                        // Removing the launcher badge and marking items read on the server happen
                        // only when at least one notification was returned.
                        ShortcutBadger.removeCount(context);
                        Read_Notifications();
                    }

                    // Attached after each successful parse; setOnClickListener replaces the
                    // earlier listener, so repeated loads leave one handler. If parsing fails, the
                    // listener from an earlier load, if any, stays.
                    clear_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Clear_Notifications(User_id);
                        }
                    });

                }catch (JSONException e) {
                    e.printStackTrace();
                    // Hiding it here keeps the spinner from staying up when the JSON shape is not
                    // the expected one.
                    progress_rl.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progress_rl.setVisibility(View.GONE); // hides the progress layout when an error occurred.
                // Each Volley error type maps to one fixed text from Global; an error of any type
                // not listed shows no message. The other requests in this class repeat the same
                // chain.
                if(volleyError instanceof NetworkError) {
                    utilHelper.Message(context,Global.network_error);
                } else if(volleyError instanceof ServerError) {
                    utilHelper.Message(context,Global.server_error);
                } else if(volleyError instanceof AuthFailureError) {
                    utilHelper.Message(context,Global.authentication_fail_error);
                } else if(volleyError instanceof ParseError) {
                    utilHelper.Message(context,Global.parse_error);
                } else if(volleyError instanceof NoConnectionError) {
                    utilHelper.Message(context,Global.no_connection_error);
                } else if(volleyError instanceof TimeoutError) {
                    utilHelper.Message(context,Global.timeout_error);
                }
            }
        });

        //set Retry Policy for the request
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding JsonObject request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Binds each notification to a row inflated from my_notifications. A row shows the message,
     * the timestamp and either a fixed alarm icon or a circular thumbnail loaded from the server.
     */
    public class Grid_View_Adapter extends RecyclerView.Adapter<Grid_View_Adapter.ViewHolder>
    {
        ArrayList<Noti_List_Pojo> arrayList;
        /**
         * These fields are shared across rows and overwritten by each bind, so they only hold the
         * values of the row bound most recently.
         */
        String id = "",message ="",date = "",time = "",image = "";

        public Grid_View_Adapter(ArrayList<Noti_List_Pojo> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                id = ""+arrayList.get(position).getId();
                message = ""+arrayList.get(position).getNotification_message();
                // The raw timestamp string is shown as the date, without any formatting.
                date = ""+arrayList.get(position).getTimestamp();
                image = ""+arrayList.get(position).getImage();
                holder.message_txt.setText(message);
                holder.date_txt.setTypeface(roboto_regular);
                holder.date_txt.setText(date);
                // An empty image name falls back to the bundled alarm icon; any other value is
                // appended to Global.Image_Url_500 to form the URL.
                if (image.equals("")){
                    holder.noti_image.setImageResource(R.drawable.ic_alarm);
                } else {
                    String image_urls = Global.Image_Url_500+image;
                    // Glide decodes the image as a bitmap at 50 by 50 pixels, and setResource then
                    // wraps it in a circular drawable so it is not shown square.
                    Glide.with(context).load(image_urls).asBitmap()
                            .override(50, 50).into(new BitmapImageViewTarget( holder.noti_image) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.noti_image.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception during binding is only logged, and the row keeps whatever it
                // showed before.
                e.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_notifications,parent,false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder  {
            private TextView message_txt,date_txt;
            private ImageView noti_image,delete_img;
            public ViewHolder(View itemView) {
                super(itemView);
                try {
                    message_txt = (TextView) itemView.findViewById(R.id.mn_message_txt);
                    date_txt = (TextView) itemView.findViewById(R.id.mn_date_txt);
                    noti_image = (ImageView) itemView.findViewById(R.id.mn_noti_image);
                    delete_img = (ImageView) itemView.findViewById(R.id.mn_delete_img);

                    delete_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition is read at click time, so the ID matches the
                            // row's current place in the list rather than its place when the
                            // holder was created.
                            String mn_id = ""+arrayList.get(ViewHolder.this.getAdapterPosition()).getId();
                            String mn_user_id = ""+arrayList.get(ViewHolder.this.getAdapterPosition()).getUser_id();
                            // The outcome is shown, and the list reloaded, when the server answers.
                            Delete_Notification(mn_id,mn_user_id);
                        }
                    });
                } catch (Exception e) {
                    // This catch covers only the view lookups and the listener setup, and it shows
                    // the exception text as a message.
                    utilHelper.Message(context,e.getMessage());
                }
            }
        }
    }

    /**
     * Deletes every notification of user_id. Only a status of exactly "1" reloads the list; any
     * other status shows a failure message and leaves the current rows on screen.
     */
    protected void Clear_Notifications(String user_id){
        progressDialog = ProgressDialog.show(context, "", "Loading...", true);
        String url = Global.Api_Url+"delete_all_notifications"+"?user_id="+user_id+Global.Access_Token;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    String status_code = ""+jsonObject1.getString("status");
                    String success_msg = ""+jsonObject1.getString("success");
                    // This local user_id hides the parameter and is not used further; reading it
                    // still makes the key required.
                    String user_id = ""+jsonObject1.getString("user_id");

                    if (status_code.equals("1")){
                        progressDialog.dismiss();
                        // Reloads with the field User_id, not the parameter; the clear-all
                        // listener passes that same field, so the two match.
                        Get_Notifications(User_id);//get notifications
                    } else {
                        utilHelper.Message(context,"notification is not cleared");
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();
                }catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                if(volleyError instanceof NetworkError) {
                    utilHelper.Message(context,Global.network_error);
                } else if(volleyError instanceof ServerError) {
                    utilHelper.Message(context,Global.server_error);
                } else if(volleyError instanceof AuthFailureError) {
                    utilHelper.Message(context,Global.authentication_fail_error);
                } else if(volleyError instanceof ParseError) {
                    utilHelper.Message(context,Global.parse_error);
                } else if(volleyError instanceof NoConnectionError) {
                    utilHelper.Message(context,Global.no_connection_error);
                } else if(volleyError instanceof TimeoutError) {
                    utilHelper.Message(context,Global.timeout_error);
                }
            }
        });
        //set Retry Policy for the request
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding JsonObject request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Deletes one notification on the server. The response closes the dialog, says whether the
     * delete succeeded (only a status of exactly "1" counts) and reloads the list.
     */
    protected void Delete_Notification(String id, String user_id) {
        // Replaces the shared progressDialog, so the response and error listeners below dismiss
        // this new one.
        progressDialog = ProgressDialog.show(context, "", "Loading...", true);
        String url = Global.Api_Url+"delete_notification"+"?user_id="+user_id+"&notification_id="+id+Global.Access_Token;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    String status_code = ""+jsonObject1.getString("status");
                    String success_msg = ""+jsonObject1.getString("success");
                    String user_id = ""+jsonObject1.getString("user_id");
                    progressDialog.dismiss();
                    utilHelper.Message(context, status_code.equals("1") ? "delete" : "notification is not deleted");
                    // Reloads whatever the status, so a failed delete still refreshes the list
                    // from the server.
                    Get_Notifications(User_id);
                }catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                if(volleyError instanceof NetworkError) {
                    utilHelper.Message(context,Global.network_error);
                } else if(volleyError instanceof ServerError) {
                    utilHelper.Message(context,Global.server_error);
                } else if(volleyError instanceof AuthFailureError) {
                    utilHelper.Message(context,Global.authentication_fail_error);
                } else if(volleyError instanceof ParseError) {
                    utilHelper.Message(context,Global.parse_error);
                } else if(volleyError instanceof NoConnectionError) {
                    utilHelper.Message(context,Global.no_connection_error);
                } else if(volleyError instanceof TimeoutError) {
                    utilHelper.Message(context,Global.timeout_error);
                }
            }
        });
        //set Retry Policy for the request
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding JsonObject request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Marks the user's notifications as read on the server. The response fields are read only to
     * check that they are present, and nothing on screen changes; a network error still shows a
     * message. It changes neither the progress layout nor the dialog.
     */
    protected void Read_Notifications() {
        String url = Global.Api_Url+"read_notifications"+"?user_id="+User_id+Global.Access_Token;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    String status_code = ""+jsonObject1.getString("status");
                    String success_msg = ""+jsonObject1.getString("success");
                    String user_id = ""+jsonObject1.getString("user_id");

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                    if(volleyError instanceof NetworkError) {
                        utilHelper.Message(context,Global.network_error);
                    } else if(volleyError instanceof ServerError) {
                        utilHelper.Message(context,Global.server_error);
                    } else if(volleyError instanceof AuthFailureError) {
                        utilHelper.Message(context,Global.authentication_fail_error);
                    } else if(volleyError instanceof ParseError) {
                        utilHelper.Message(context,Global.parse_error);
                    } else if(volleyError instanceof NoConnectionError) {
                        utilHelper.Message(context,Global.no_connection_error);
                    } else if(volleyError instanceof TimeoutError) {
                        utilHelper.Message(context,Global.timeout_error);
                    }
            }
        });

        //set Retry Policy for the request
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,                   //time out
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding JsonObject request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Back ends the activity with finish() instead of calling the superclass handler.
     */
    @Override
    public void onBackPressed() {finish();}

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume so the global names this screen while it is in front;
        // Load_Cart_Wh_Count also runs in onCreate, so it runs twice on first display.
        Global.Current_Page = "notifications_page";
        Load_Cart_Wh_Count();
    }
}
