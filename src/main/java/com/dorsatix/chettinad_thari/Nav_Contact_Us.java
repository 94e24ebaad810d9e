/*
 * Shows contact details in a vertical list. onCreate sends one Volley GET to the contact_us
 * endpoint, turns each entry of the nested data array into a Contact_Us_Pojo and gives the filled
 * list to the inner adapter. Tapping a row's phone, support or email section opens the dialer or a
 * mailto compose screen. Two flags, worked out once in onCreate from the SIM state and from
 * whether one named package is installed, decide whether those taps act or show a message. A
 * progress overlay is shown before the request and hidden on success, on a parse failure or on a
 * network error, and Back goes to Home_Page.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorsatix.chettinad_thari.pojo.Contact_Us_Pojo;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nav_Contact_Us extends Base_Activity {
    Context context;
    /**
     * Both flags are computed once in onCreate, before any row exists, and the click handlers only
     * read them later. A SIM change or an app install made while this screen is open is therefore
     * not seen until the activity is created again.
     */
    boolean phone_enable, isAppInstalled;
    RecyclerView cu_recycler;

    /**
     * The response listener fills this list, and the same list object is then passed to the
     * adapter, which reads rows from it at bind time and at tap time.
     */
    ArrayList<Contact_Us_Pojo> contact_us_Array_list = new ArrayList<>();
    LinearLayoutManager sc_layoutManager;

    /**
     * Scratch values that are overwritten for each JSON entry; after the loop they hold only the
     * last entry's fields.
     */
    String id = "",email = "",address = "",office_phone = "",customer_care = "",created_at = "",updated_at = "";

    Geocoder coder;
    List<Address> address_1;

    UtilHelper utilHelper = new UtilHelper();
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);

        context = Nav_Contact_Us.this;
        coder = new Geocoder(this, Locale.getDefault());
        // Both checks run before the list is built, so every ViewHolder can test the stored flags
        // without asking the system again on each tap.
        phone_enable = isTelephonyEnabled(); isAppInstalled = appInstalledOrNot("com.google.android.gm");
        currency_fab.setVisibility(View.INVISIBLE);
        cu_recycler = (RecyclerView) findViewById(R.id.CU_recyclerview);

        sc_layoutManager = new LinearLayoutManager(context);
        sc_layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cu_recycler.setLayoutManager(sc_layoutManager);
        // setHasFixedSize tells RecyclerView that adapter changes never alter its own size, so it
        // can skip relaying itself out when rows change.
        cu_recycler.setHasFixedSize(true);

        progress_rl.setVisibility(View.VISIBLE);
        contact_us_Array_list.clear();

        // Global.Access_Token is appended straight after the '?', so it has to supply the whole
        // query string by itself.
        String url = Global.Api_Url + "contact_us?" + Global.Access_Token;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The expected shape is a top-level data object that holds a message string
                    // and its own data array. Any missing key throws JSONException and lands in
                    // the catch below.
                    JSONObject jobj = response.getJSONObject("data");
                    String msg = ""+jobj.getString("message");

                    JSONArray data = jobj.getJSONArray("data");
                    // Each array entry needs all seven string keys. For example, a two-entry array
                    // yields two pojos in server order, while an entry without office_phone stops
                    // the loop with only the earlier entries added.
                    for (int i = 0; i < data.length(); i++) {
                        id = ""+data.getJSONObject(i).getString("id");
                        email = ""+data.getJSONObject(i).getString("email");
                        address = ""+data.getJSONObject(i).getString("address");
                        office_phone = ""+data.getJSONObject(i).getString("office_phone");
                        customer_care = ""+data.getJSONObject(i).getString("customer_care");
                        created_at = ""+data.getJSONObject(i).getString("created_at");
                        updated_at = ""+data.getJSONObject(i).getString("updated_at");

                        Contact_Us_Pojo contact_us_pojo = new Contact_Us_Pojo(id, email, address, office_phone, customer_care, created_at, updated_at);
                        contact_us_Array_list.add(contact_us_pojo);
                    }
                    // The adapter is attached only after the whole array has parsed. An empty
                    // array therefore shows an empty list, and a parse failure shows no list at
                    // all.
                    progress_rl.setVisibility(View.GONE);
                    Contact_Us_Adapter contact_us_adapter = new Contact_Us_Adapter(contact_us_Array_list);
                    cu_recycler.setAdapter(contact_us_adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress_rl.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_rl.setVisibility(View.GONE);
                // In Volley NoConnectionError is a subclass of NetworkError, so it is excluded
                // here to reach its own branch further down. Any error type not listed below hides
                // the overlay but shows no message.
                if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                    utilHelper.Message(context,Global.network_error);
                } else if (error instanceof ServerError) {
                    utilHelper.Message(context, Global.server_error);
                } else if (error instanceof AuthFailureError) {
                    utilHelper.Message(context,Global.authentication_fail_error);
                } else if (error instanceof ParseError) {
                    utilHelper.Message(context, Global.parse_error);
                } else if (error instanceof NoConnectionError) {
                    utilHelper.Message(context,Global.no_connection_error);
                } else if (error instanceof TimeoutError) {
                    utilHelper.Message(context,Global.timeout_error);
                }
            }
        });

        AppController.getInstance().addToRequestQueue(req);
        // Policy values are a 5000 ms initial timeout, Volley's default retry count and a backoff
        // multiplier of 10.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10));
    }

    /**
     * Binds each Contact_Us_Pojo to one cnct_us_item row and wires up that row's tap targets. It
     * reads the list it was given, so later changes to that list need a notify call before they
     * show.
     */
    public class Contact_Us_Adapter extends RecyclerView.Adapter<Contact_Us_Adapter.ViewHolder> {
        ArrayList<Contact_Us_Pojo> arrayList;
        /**
         * Scratch copies of the row being bound, overwritten on every bind; id, created_at and
         * updated_at are read here but never displayed.
         */
        String id = "",email = "",address = "",office_phone = "",customer_care = "",created_at = "",updated_at = "";

        public Contact_Us_Adapter(ArrayList<Contact_Us_Pojo> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            try {
                id = ""+arrayList.get(i).getId();
                email = ""+arrayList.get(i).getEmail();
                address = ""+arrayList.get(i).getAddress();
                office_phone = ""+arrayList.get(i).getOffice_phone();
                customer_care = ""+arrayList.get(i).getCustomer_care();
                created_at = ""+arrayList.get(i).getCreated_at();
                updated_at = ""+arrayList.get(i).getUpdated_at();

                // Only the address, email, office phone and customer care values are displayed,
                // each set in the roboto_light typeface.
                viewHolder.adrress.setText(address);
                viewHolder.adrress.setTypeface(roboto_light);
                viewHolder.email.setText(email);
                viewHolder.email.setTypeface(roboto_light);
                viewHolder.phone.setText(office_phone);
                viewHolder.phone.setTypeface(roboto_light);
                viewHolder.support.setText(customer_care);
                viewHolder.support.setTypeface(roboto_light);

            } catch (Exception e) {
                // A failure while binding is only logged, so that row keeps whatever text its
                // recycled views last held.
                e.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.cnct_us_item, viewGroup, false);
            return new ViewHolder(view);
        }

        /**
         * Holds one row's four text views and four tappable sections. Listeners are set once per
         * holder and look up the current row through getAdapterPosition at tap time, so a recycled
         * holder acts on the row it now shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout phone_ll, email_ll, address_ll, support_ll;
            private TextView adrress, email, phone, support;

            public ViewHolder(View view) {
                super(view);
                try {

                    phone_ll = (LinearLayout) view.findViewById(R.id.cu_phone_ll);
                    email_ll = (LinearLayout) view.findViewById(R.id.cu_email_ll);
                    address_ll = (LinearLayout) view.findViewById(R.id.cu_address_ll);
                    support_ll = (LinearLayout) view.findViewById(R.id.cu_support_ll);

                    adrress = (TextView) view.findViewById(R.id.cu_address);
                    email = (TextView) view.findViewById(R.id.cu_email);
                    phone = (TextView) view.findViewById(R.id.cu_phone);
                    support = (TextView) view.findViewById(R.id.cu_support);

                    phone_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still presses call, so no call permission is needed.
                            if (phone_enable) {
                                String Ph_number = ""+arrayList.get(getAdapterPosition()).getOffice_phone();
                                // fromParts encodes the number as the scheme-specific part, so
                                // characters such as '#' are escaped instead of being cut off as a
                                // fragment.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", Ph_number, null));
                                startActivity(callIntent);
                            } else {
                                utilHelper.Message(context,"No Sim Card Found !!");
                            }
                        }
                    });
                    support_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (phone_enable) {
                                // Follows the same dialing path as the office phone section, but
                                // uses the customer_care number.
                                String Ph_number = ""+arrayList.get(getAdapterPosition()).getCustomer_care();
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", Ph_number, null));
                                startActivity(callIntent);
                            } else {
                                utilHelper.Message(context,"No Sim Card Found !!");
                            }
                        }
                    });

                    email_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Gated on the single package found in onCreate, even though
                            // ACTION_SENDTO with a mailto URI can be handled by any installed mail
                            // app.
                            if (isAppInstalled) {
                                final String receipent = ""+arrayList.get(getAdapterPosition()).getEmail();
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                // setData clears the type set just above, so the intent carries
                                // only the mailto URI, which is what ACTION_SENDTO matches mail
                                // apps on.
                                intent.setData(Uri.parse("mailto:"+receipent));

                                // NEW_TASK starts the compose screen in its own task rather than
                                // on top of this activity's back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                            } else {
                                utilHelper.Message(context,"Your Device doesn't have Email Application");
                            }
                        }
                    });

                    address_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                } catch (Exception e) {
                    // Any failure while finding views or attaching listeners is shown to the user
                    // as a message holding the exception text.
                    utilHelper.Message(context,e.getMessage());
                }
            }

        }
    }

    /**
     * Returns true only when a TelephonyManager exists and the SIM reports SIM_STATE_READY. An
     * absent, locked or not-yet-ready SIM gives false, and that blocks both call sections.
     */
    protected boolean isTelephonyEnabled(){
        TelephonyManager telephonyManager =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so catching
     * that exception is what produces the false result. The GET_ACTIVITIES flag only adds activity
     * details, and the result does not use them.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(context, Home_Page.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared Global.Current_Page marker, then calls Load_Cart_Wh_Count again each
        // time this screen comes back to the foreground.
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
}
