/*
 * Lets the user edit one saved delivery address and sends it to the editaddress endpoint. The
 * fields arrive pre-filled from the launching intent and are checked when the user submits. They
 * go out as a GET query string, after which the screen returns to Address_Select. Country, state
 * and city are picked from searchable dialogs fed by chained requests: countries load once at
 * start, picking a country loads its states, and picking a state loads its cities. Each pick
 * stores an id in Country_Id, State_Id or City_Id, and the submit URL sends that id next to the
 * typed name.
 */
package com.dorsatix.chettinad_thari;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dorsatix.chettinad_thari.pojo.City_Names;
import com.dorsatix.chettinad_thari.pojo.Country_Names;
import com.dorsatix.chettinad_thari.pojo.State_Names;
import com.dorsatix.chettinad_thari.servive_class.CountdownTimerService;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's three lists are handed to the three adapters as the very same objects, so an
 * adapter's filter empties and refills the list the activity loaded. The activity's loaders also
 * clear and refill those lists, and each adapter keeps its own full copy for filtering.
 */
public class Address_Edit extends Base_Activity {
    UtilHelper utilHelper = new UtilHelper();
    Context context;
    EditText mob_number, del_pin_code, full_name, del_address, landmark_det, country_edt, state_edt, city_edt;
    TextInputLayout mob_number_til, del_pin_code_til, full_name_til, street_address_til, landmark_det_til, ch_country_edt_til, ch_state_edt_til, ch_city_edt_til;
    ImageView ch_country_img, ch_state_img, ch_city_img;
    /**
     * Values read from the intent extras in onCreate, with any %20 turned back into a space.
     * edit_state decides whether the submit URL adds reseller_address=1.
     */
    String id = "", name = "", address = "", landmark = "", city = "", state = "", country = "", pincode = "", phone = "", edit_state = "";
    Button ea_submit_btn;
    /**
     * Kept as a field so the same string built for the request can also be removed from the Volley
     * cache.
     */
    String Edit_Address_Url="";
    /**
     * Modal spinner used only while states or cities load. Country loading and submitting use the
     * inherited progress_rl view instead.
     */
    ProgressDialog progressDialog;
    String User_Id="";
    TextView title_txt;
    SessionManager sessionManager;
    RecyclerView alert_recycler;
    /**
     * Filled by the three loaders and shared with the adapters. Filtering mutates these lists in
     * place, so their contents can be a filtered subset while a dialog shows a search.
     */
    ArrayList<Country_Names> country_list_Array_list = new ArrayList<>();
    ArrayList<State_Names> state_list_Array_list = new ArrayList<>();
    ArrayList<City_Names> city_list_Array_list = new ArrayList<>();
    Country_Adapter country_adapter;
    State_Adapter state_adapter;
    City_Adapter city_adapter;
    /**
     * Holds whichever picker dialog was built last. The item click handlers and close buttons
     * dismiss this field, so building a new dialog replaces the one they act on.
     */
    AlertDialog alertDialog;
    SearchView country_searchview, state_searchview, city_searchview;
    /**
     * Empty until the user picks from a dialog. The submit URL sends them as country, state and
     * city, so an address saved without new picks goes out with empty ids but with the names
     * already in the text fields.
     */
    String Country_Id = "", State_Id = "", City_Id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address);
        context = this;
        // currency_fab is not declared here, so it comes from the inherited activity. It is hidden
        // on this screen.
        currency_fab.setVisibility(View.INVISIBLE);
        sessionManager = new SessionManager(context);
        // String concatenation turns whatever getUserID returns into the text placed in the
        // user_id parameter.
        User_Id = "" + sessionManager.getUserID();
        progressDialog = new ProgressDialog(this);
        title_txt = (TextView) findViewById(R.id.aa_title_txt);
        ch_country_img = (ImageView) findViewById(R.id.aa_country_img);
        ch_state_img = (ImageView) findViewById(R.id.aa_state_img);
        ch_city_img = (ImageView) findViewById(R.id.aa_city_img);
        ea_submit_btn = (Button) findViewById(R.id.aa_btn_submit);
        mob_number = (EditText) findViewById(R.id.aa_mobile_edt);
        del_pin_code = (EditText) findViewById(R.id.aa_pincode_edt);
        full_name = (EditText) findViewById(R.id.aa_name_edt);
        del_address = (EditText) findViewById(R.id.aa_address2_edt);
        landmark_det = (EditText) findViewById(R.id.aa_landmark_edt);
        state_edt = (EditText) findViewById(R.id.aa_state_txt);
        country_edt = (EditText) findViewById(R.id.aa_country_txt);
        city_edt = (EditText) findViewById(R.id.aa_city_txt);
        mob_number_til = (TextInputLayout) findViewById(R.id.aa_mobile_edt_til);
        del_pin_code_til = (TextInputLayout) findViewById(R.id.aa_pincode_edt_til);
        full_name_til = (TextInputLayout) findViewById(R.id.aa_name_edt_til);
        street_address_til = (TextInputLayout) findViewById(R.id.aa_address2_edt_til);
        landmark_det_til = (TextInputLayout) findViewById(R.id.aa_landmark_edt_til);
        ch_country_edt_til = (TextInputLayout) findViewById(R.id.aa_country_txt_til);
        ch_state_edt_til = (TextInputLayout) findViewById(R.id.aa_state_txt_til);
        ch_city_edt_til = (TextInputLayout) findViewById(R.id.aa_city_txt_til);
        // Every one of these extras must be present. getString gives null for a missing key, and
        // the replaceAll calls below would then throw.
        id = getIntent().getExtras().getString("ea_id");
        name = getIntent().getExtras().getString("ea_name");
        address = getIntent().getExtras().getString("ea_address");
        landmark = getIntent().getExtras().getString("ea_land_mark");
        city = getIntent().getExtras().getString("ea_city");
        state = getIntent().getExtras().getString("ea_state");
        country = getIntent().getExtras().getString("ea_country");
        pincode = getIntent().getExtras().getString("ea_pincode");
        phone = getIntent().getExtras().getString("ea_phone");
        edit_state = getIntent().getExtras().getString("ea_edt_state");
        // Only the %20 sequence is decoded, and other percent escapes stay as they are. For
        // example, "12%20Main%20St " becomes "12 Main St" after trim.
        id = id.replaceAll("%20", " ").trim();
        name = name.replaceAll("%20", " ").trim();
        address = address.replaceAll("%20", " ").trim();
        landmark = landmark.replaceAll("%20", " ").trim();
        country = country.replaceAll("%20", " ").trim();
        state = state.replaceAll("%20", " ").trim();
        city = city.replaceAll("%20", " ").trim();
        phone = phone.replaceAll("%20", " ").trim();
        pincode = pincode.replaceAll("%20", " ").trim();
        mob_number.setText(phone);
        del_pin_code.setText(pincode);
        full_name.setText(name);
        del_address.setText(address);
        landmark_det.setText(landmark);
        state_edt.setText(state);
        country_edt.setText(country);
        city_edt.setText(city);
        // The layout is add_address, so the title is switched to the edit wording here.
        title_txt.setText(R.string.Edit_address);
        // Countries are requested once, at creation. Opening the country dialog before the
        // response arrives shows whatever the list holds at that moment.
        Load_Country_Values();
        ea_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors from a previous tap are cleared first, so only the result of this check
                // stays on screen. Landmark and city are never validated and never get an error.
                mob_number_til.setErrorEnabled(false);
                del_pin_code_til.setErrorEnabled(false);
                full_name_til.setErrorEnabled(false);
                street_address_til.setErrorEnabled(false);
                ch_country_edt_til.setErrorEnabled(false);
                ch_state_edt_til.setErrorEnabled(false);
                String Amobile_num = "" + mob_number.getText().toString().trim();
                String A_del_pincode = "" + del_pin_code.getText().toString().trim();
                String Afull_name = "" + full_name.getText().toString().trim();
                String Afull_address = "" + del_address.getText().toString().trim();
                String A_country_name = "" + country_edt.getText().toString().trim();
                String A_state_name = "" + state_edt.getText().toString().trim();
                // When all six checked fields are empty, all six errors show at once. Otherwise
                // only the first failing check below shows.
                if (Amobile_num.length() == 0 && A_del_pincode.length() == 0 &&
                        Afull_name.length() == 0 && Afull_address.length() == 0 &&
                        A_country_name.length() == 0 && A_state_name.length() == 0) {
                    mob_number_til.setError("Type Your Mobile Number");
                    del_pin_code_til.setError("Type Your Delivery Pincode");
                    full_name_til.setError("Type Your Full Name");
                    street_address_til.setError("Type Your Full Address");
                    ch_country_edt_til.setError("Choose Your Country");
                    ch_state_edt_til.setError("Choose Your Respective State");
                } else {
                    // The checks run in a fixed order: mobile, pincode, name, country, state,
                    // address. Only the first failure is reported, so a user fixing one field may
                    // then see the next.
                    if (Amobile_num.length() <= 0) {
                        mob_number_til.setError("Type Your Mobile Number");
                    } else if (A_del_pincode.length() <= 0) {
                        del_pin_code_til.setError("Type Your Delivery Pincode");
                    } else if (Afull_name.length() < 3 || Afull_name.length() <= 0) {
                        full_name_til.setError("Name should Minimum 3 characters");
                    } else if (A_country_name.length() <= 0) {
                        ch_country_edt_til.setError("Choose Your Country");
                    } else if (A_state_name.length() <= 0) {
                        ch_state_edt_til.setError("Choose Your Respective State");
                    } else if (Afull_address.length() < 10 || Afull_address.length() <= 0) {
                        street_address_til.setError("Address should Minimum 10 characters");
                    } else {
                        // Reached only when every check passes. The submit reads the fields again
                        // itself rather than taking these local strings.
                        Post_Edit_Values();
                    }
                }
            }
        });
        // onResume calls this as well, so on first display it runs once here and once from
        // onResume.
        Load_Cart_Wh_Count();
        // Each icon opens its own dialog. Picks chain forward: a country pick loads states, and a
        // state pick loads cities.
        ch_country_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open_country_alert();
            }
        });
        ch_state_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open_state_alert();
            }
        });
        ch_city_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open_city_alert();
            }
        });
    }

    /**
     * Builds the edit URL from the current field texts and the picked ids, then sends it as a GET.
     * On success it moves to Address_Select, and on failure it shows a message chosen by the error
     * type. The progress view shown first is hidden in every response and error path except a
     * success value other than 1 or 0.
     */
    protected void Post_Edit_Values() {
        progress_rl.setVisibility(View.VISIBLE);
        // The values are read from the views again at send time, after validation passed on the
        // same texts.
        String Amobile_number = "" + mob_number.getText().toString().trim();
        String Adel_pincode = "" + del_pin_code.getText().toString().trim();
        String Afullname = "" + full_name.getText().toString().trim();
        String Afull_address = "" + del_address.getText().toString().trim();
        String Alandmark_det = "" + landmark_det.getText().toString().trim();
        String Acountry_edt = "" + country_edt.getText().toString().trim();
        String Astate_edt = "" + state_edt.getText().toString().trim();
        String Acity_edt = "" + city_edt.getText().toString().trim();
        // Percent-encode the values for the query string (spaces become %20), so an &, #, + or =
        // typed in a field stays part of its value.
        String Amobile_number1 = Uri.encode(Amobile_number).trim();
        String Adel_pincode1 = Uri.encode(Adel_pincode).trim();
        String Afullname1 = Uri.encode(Afullname).trim();
        String Afull_address1 = Uri.encode(Afull_address).trim();
        String Alandmark_det1 = Uri.encode(Alandmark_det).trim();
        String Acountry_edt1 = Uri.encode(Acountry_edt).trim();
        String Astate_edt1 = Uri.encode(Astate_edt).trim();
        String Acity_edt1 = Uri.encode(Acity_edt).trim();
        // Both URLs are identical except that edit_state "1" adds reseller_address=1. email is
        // always sent empty, and User_Id, id and the three ids are appended without encoding.
        if(edit_state.equals("1")){
            Edit_Address_Url = Global.Api_Url + "editaddress?user_id=" + User_Id + "&address_id=" + id+"&name="+Afullname1+"&email=&address="+Afull_address1+"&landmark="+Alandmark_det1+"&city_name="+Acity_edt1+"&city="+City_Id+"&state_name="+Astate_edt1+"&state="+State_Id+"&country_name="+Acountry_edt1+"&country="+Country_Id+"&pincode="+Adel_pincode1+"&phone="+Amobile_number1+"&reseller_address=1"+Global.Access_Token;
        }else {
            Edit_Address_Url = Global.Api_Url + "editaddress?user_id=" + User_Id + "&address_id=" + id+"&name="+Afullname1+"&email=&address="+Afull_address1+"&landmark="+Alandmark_det1+"&city_name="+Acity_edt1+"&city="+City_Id+"&state_name="+Astate_edt1+"&state="+State_Id+"&country_name="+Acountry_edt1+"&country="+Country_Id+"&pincode="+Adel_pincode1+"&phone="+Amobile_number1+Global.Access_Token;
        }
        // The request is a GET with no body, so every address value travels in the URL. The names
        // are encoded just above.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Edit_Address_Url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String response_data = "" + response.toString();
                try {
                    // getString throws a JSONException when the key is absent, which lands in the
                    // catch below. Prefixing with "" keeps the comparison on a String.
                    String success_msg = "" + response.getString("success");
                    // Only "1" and "0" are handled. With any other value no branch runs and
                    // progress_rl stays visible.
                    if (success_msg.equals("1")) {
                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context, "Address Updated Successfully");
                        Intent i = new Intent(context, Address_Select.class);
                        startActivity(i);
                        finish();
                    } else if (success_msg.equals("0")) {
                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context, "Error While Updating Address");
                    }
                } catch (JSONException e) {
                    // A reply without a readable success field is reported with the no-connection
                    // text.
                    utilHelper.Message(context, "No Internet Connection");
                    progress_rl.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Volley error type picks the message. The first matching instanceof branch
                // wins, and a type matching none of them only hides the progress view.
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
        // Drops this URL's cached entry and then the whole cache of the shared AppController
        // queue, which then sends the request.
        AppController.getInstance().getRequestQueue().getCache().remove(Edit_Address_Url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        // The policy uses a 5000 ms first timeout and a backoff multiplier of 10.0. Volley grows
        // the timeout by itself times the multiplier on each retry, so a retry waits 5000 + 5000 ×
        // 10 = 55000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10.0F));
    }

    /**
     * Loads every country into country_list_Array_list and sorts it by name. This runs once from
     * onCreate, and no spinner is shown.
     */
    protected void Load_Country_Values() {
        // The list is cleared when the request is made, not when the reply arrives. Until then an
        // open dialog sees an empty shared list.
        country_list_Array_list.clear();
        String country_url = Global.Api_Url + "countries?" + Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, country_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String response_data = "" + response.toString();
                try {
                    // The reply nests the list as data.data, with a message field beside it that
                    // is read but not used.
                    JSONObject response_obj = response.getJSONObject("data");
                    String Message = "" + response_obj.getString("message");
                    JSONArray data_array = response_obj.getJSONArray("data");
                    // Each entry must have sno, iso3 and country keys. A missing key throws and
                    // stops the loop, which leaves the entries added so far in the list unsorted.
                    for (int i = 0; i < data_array.length(); i++) {
                        String sno = "" + data_array.getJSONObject(i).getString("sno");
                        String iso3 = "" + data_array.getJSONObject(i).getString("iso3");
                        String country = "" + data_array.getJSONObject(i).getString("country");
                        Country_Names country_names = new Country_Names(sno, iso3, country);
                        country_list_Array_list.add(country_names);
                    }
                    // The sort uses String.compareTo, which is case-sensitive and orders by
                    // character code. So "Zambia" sorts before "bahamas".
                    Collections.sort(country_list_Array_list, new Comparator<Country_Names>() {
                        @Override
                        public int compare(Country_Names lhs, Country_Names rhs) {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                } catch (JSONException e) {
                    // A malformed reply leaves whatever was parsed before the failure and shows a
                    // generic retry message.
                    e.printStackTrace();
                    utilHelper.Message(context, "Something went wrong,Try again after some time");
                }
            }
        }, new Response.ErrorListener() {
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
        // Countries, states and cities go through the shared AppController queue, as the submit
        // request does.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10.0F));
    }

    /**
     * Builds a new country picker dialog each time it is called and stores it in alertDialog for
     * the item clicks to dismiss. The dialog cannot be cancelled by tapping outside or back, so it
     * closes only through the close button or a pick.
     */
    protected void open_country_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        LayoutInflater inflater_layout = getLayoutInflater();
        View v = inflater_layout.inflate(R.layout.alert_layout, null);
        builder.setView(v);
        alertDialog = builder.create();
        alert_recycler = (RecyclerView) v.findViewById(R.id.aa_alert_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        alert_recycler.setLayoutManager(layoutManager);
        alert_recycler.setHasFixedSize(true);
        country_searchview = (SearchView) v.findViewById(R.id.aa_alert_search_view);
        // The adapter snapshots the shared list as it is now. Later filtering restores from this
        // snapshot, so countries that load after the dialog opens do not come back after a search
        // is cleared.
        country_adapter = new Country_Adapter(country_list_Array_list);
        alert_recycler.setAdapter(country_adapter);
        alertDialog.show();
        // Every change of the search text, including the setQuery("") calls on close and on pick,
        // runs the adapter's filter.
        country_searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                country_adapter.filter(query.toString().trim());
                alert_recycler.invalidate();
                return true;
            }
        });
        Button close_btn = (Button) v.findViewById(R.id.aa_alert_close_alert);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search refills the shared list, so the next opening lists every country.
                country_searchview.setQuery("", false);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Requests the states of the picked country into state_list_Array_list, showing a modal
     * spinner until the reply or an error arrives. It is called only from a country pick, so the
     * state list stays empty until a country is picked.
     */
    protected void Load_State_Values() {
        state_list_Array_list.clear();
        // The spinner cannot be cancelled, so each path below must dismiss it: the success path,
        // the JSON failure and the Volley error.
        progressDialog.setMessage("Loading States...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Country_Id is the id stored by the latest country pick.
        String state_url = Global.Api_Url +"states?country_id="+Country_Id+Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, state_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String response_data = "" + response.toString();
                try {
                    JSONObject response_obj = response.getJSONObject("data");
                    String Message = "" + response_obj.getString("message");
                    JSONArray data_array = response_obj.getJSONArray("data");
                    for (int i = 0; i < data_array.length(); i++) {
                        String sno = "" + data_array.getJSONObject(i).getString("sno");
                        String state = "" + data_array.getJSONObject(i).getString("state");
                        String cid = "" + data_array.getJSONObject(i).getString("cid");
                        // The cid field of each state is kept on the item. Sorting below is
                        // case-sensitive by name, as with countries.
                        State_Names state_names = new State_Names(sno, state, cid);
                        state_list_Array_list.add(state_names);
                    }
                    Collections.sort(state_list_Array_list, new Comparator<State_Names>() {
                        @Override
                        public int compare(State_Names state_names, State_Names t1) {
                            return state_names.getName().compareTo(t1.getName());
                        }
                    });
                    // The spinner is dismissed only after the list is filled and sorted, so the
                    // state icon's dialog is not usable while it loads.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    utilHelper.Message(context, "Something went wrong,Try again after some time");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before choosing the message, so an error of any type releases the
                // modal spinner.
                progressDialog.dismiss();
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10.0F));
    }

    /**
     * Same picker as the country one, fed from the state list. If no country has been picked yet,
     * the list is empty and the dialog shows no rows.
     */
    protected void open_state_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        LayoutInflater inflater_layout = getLayoutInflater();
        View v = inflater_layout.inflate(R.layout.alert_layout, null);
        builder.setView(v);
        // Replacing alertDialog here means the state item click and close button act on this
        // dialog.
        alertDialog = builder.create();
        alert_recycler = (RecyclerView) v.findViewById(R.id.aa_alert_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        alert_recycler.setLayoutManager(layoutManager);
        alert_recycler.setHasFixedSize(true);
        state_searchview = (SearchView) v.findViewById(R.id.aa_alert_search_view);
        alertDialog.show();
        // The adapter copies the state list at this moment, after any earlier load has filled it.
        state_adapter = new State_Adapter(state_list_Array_list);
        alert_recycler.setAdapter(state_adapter);
        state_searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                state_adapter.filter(query.toString().trim());
                alert_recycler.invalidate();
                return true;
            }
        });
        Button close_btn = (Button) v.findViewById(R.id.aa_alert_close_alert);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state_searchview.setQuery("", false);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Requests the cities of the picked state into city_list_Array_list, with the same modal
     * spinner handling as the state load. State_Id comes from the latest state pick.
     */
    protected void Load_City_Values() {
        city_list_Array_list.clear();
        progressDialog.setMessage("Loading City...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // This is called only from a state pick. With no state picked, the city list stays as the
        // last load left it, or empty.
        String city_url = Global.Api_Url +"cities?state_id="+State_Id+Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, city_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String response_data = "" + response.toString();
                try {
                    JSONObject response_obj = response.getJSONObject("data");
                    String Message = "" + response_obj.getString("message");
                    JSONArray data_array = response_obj.getJSONArray("data");
                    for (int i = 0; i < data_array.length(); i++) {
                        String sno = "" + data_array.getJSONObject(i).getString("sno");
                        String city = "" + data_array.getJSONObject(i).getString("city");
                        String sid = "" + data_array.getJSONObject(i).getString("sid");
                        String cid = "" + data_array.getJSONObject(i).getString("cid");
                        // Each city item is built from sno, city and sid. The cid read just above
                        // is not stored.
                        City_Names city_names = new City_Names(sno, city, sid);
                        city_list_Array_list.add(city_names);
                    }
                    Collections.sort(city_list_Array_list, new Comparator<City_Names>() {
                        @Override
                        public int compare(City_Names city_names, City_Names t1) {
                            return city_names.getName().compareTo(t1.getName());
                        }
                    });
                    // An empty data array leaves the city list empty. The next open_city_alert
                    // then switches the city field to manual typing.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    utilHelper.Message(context, "Something went wrong,Try again after some time");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                10.0F));
    }

    /**
     * Builds the city picker but shows it only when cities are loaded, so that case has to be
     * checked before showing.
     */
    protected void open_city_alert() {
        AlertDialog.Builder builder_city = new AlertDialog.Builder(context);
        builder_city.setCancelable(false);
        LayoutInflater inflater_layout_city = getLayoutInflater();
        View v = inflater_layout_city.inflate(R.layout.alert_layout, null);
        builder_city.setView(v);
        alertDialog = builder_city.create();
        alert_recycler = (RecyclerView) v.findViewById(R.id.aa_alert_recycler);
        LinearLayoutManager layoutManager_city = new LinearLayoutManager(context);
        alert_recycler.setLayoutManager(layoutManager_city);
        alert_recycler.setHasFixedSize(true);
        city_searchview = (SearchView) v.findViewById(R.id.aa_alert_search_view);
        city_adapter = new City_Adapter(city_list_Array_list);
        alert_recycler.setAdapter(city_adapter);
        // With no cities loaded, the dialog is not shown and the city field is made editable so
        // the user can type the name, which no earlier pick's id goes with. The search listener is
        // still attached to the unshown dialog.
        if(city_list_Array_list.size()>0){
            alertDialog.show();
        }else {
            City_Id = "";
            city_edt.setFocusableInTouchMode(true);
            city_edt.setFocusable(true);
            utilHelper.Message(context,"Please Type Your City Name Manually");
        }
        city_searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                city_adapter.filter(query.toString().trim());
                alert_recycler.invalidate();
                return true;
            }
        });
        Button close_btn = (Button) v.findViewById(R.id.aa_alert_close_alert);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                city_searchview.setQuery("", false);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Lists cities for the picker and highlights the typed search inside each name. The list it
     * displays is the activity's own city list, so changes here change that list.
     */
    public class City_Adapter extends RecyclerView.Adapter<City_Adapter.ViewHolder> {
        String id = "", name = "";
        ArrayList<City_Names> city_list;
        String search_string = "";
        ArrayList<City_Names> array_List = null;

        /**
         * The list passed in is kept by reference for display. array_List is a separate copy of
         * its contents at construction and serves as the full set that filter draws from.
         */
        public City_Adapter(ArrayList<City_Names> city_list) {
            this.city_list = city_list;
            array_List = new ArrayList<>();
            array_List.addAll(city_list);
        }

        @Override
        public City_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
            City_Adapter.ViewHolder vh = new City_Adapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(City_Adapter.ViewHolder holder, int position) {
            try {
                // The name field is reused for every bind and holds only the last bound name.
                name = "" + city_list.get(position).getName();
                holder.country_name.setText(name);
                // The match is found on the lowercased name, so the colored span covers the same
                // character positions in the displayed text. For example, search "che" on
                // "Chennai" gives start 0 and end 3, so "Che" is colored.
                String Country_city = city_list.get(position).getName().toLowerCase(Locale.getDefault());
                // With an empty search_string, contains is true and the span runs from 0 to 0,
                // which colors nothing.
                if (Country_city.contains(search_string)) {
                    int startPos = Country_city.indexOf(search_string);
                    int endPos = startPos + search_string.length();
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.country_name.getText());
                    // The span bounds come from the lowercased text. If a lowercase form ever
                    // differs in length from the displayed name, setSpan can throw, which the
                    // catch below absorbs, leaving the plain text set just above.
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.country_name.setText(spanText, TextView.BufferType.SPANNABLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the list currently shown, which is the filtered subset during a search.
            return city_list.size();
        }

        /**
         * Each row hides the image and reacts only to taps on the name text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView country_name;
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                try {
                    country_name = (TextView) itemView.findViewById(R.id.hp_si_cat_name);
                    image = (ImageView) itemView.findViewById(R.id.hp_si_cat_img);
                    image.setVisibility(View.GONE);
                    country_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition indexes the currently shown list, so during a
                            // search it picks from the filtered results, not the full snapshot.
                            String city_name = "" + city_list.get(getAdapterPosition()).getName();
                            // The city id stored here is what the submit sends as the city
                            // parameter.
                            City_Id = "" + city_list.get(getAdapterPosition()).getId();
                            utilHelper.Message(context, city_name);
                            city_edt.setText(city_name);
                            city_edt.setTextColor(getResources().getColor(R.color.black));
                            // Clearing the query runs filter("") through the search listener,
                            // which refills the shared list from the snapshot before the dialog
                            // closes.
                            city_searchview.setQuery("", false);
                            city_searchview.clearFocus();
                            alertDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    utilHelper.Message(context, e.getMessage());
                }
            }
        }

        /**
         * Lowercases the query with the default locale and keeps it for highlighting. It then
         * empties the live list and refills it from the snapshot with every city whose lowercased
         * name contains the query, keeping snapshot order. For example, "pur" on [Jaipur, Kanpur,
         * Madurai] leaves [Jaipur, Kanpur].
         */
        public void filter(final String text) {
            String text1 = text.toLowerCase(Locale.getDefault());
            search_string = text1;
            // Clear the filter list
            city_list.clear();
            // If there is no search value, then add all original list items to filter list
            if (text1.length() == 0) {
                // An empty query restores the full snapshot, which is how closing the dialog or
                // picking an item resets the list.
                city_list.addAll(array_List);
            } else {
                // Iterate in the original List and add it to filter list...
                for (City_Names item : array_List) {
                    if (text1.length() != 0 && item.getName().toLowerCase(Locale.getDefault()).contains(text1)) {
                        // Adding Matched items
                        city_list.add(item);
                    } else {
                        if (text1.length() != 0 && item.getName().toLowerCase(Locale.getDefault()).contains(text1)) {
                            city_list.add(item);
                        }
                    }
                }
            }
            // Set on Adapter Notify that the dataset has changed
            notifyDataSetChanged();
        }
    }

    /**
     * Lists states for the picker with the same in-place filtering and highlighting as the city
     * adapter. A tap on a state also triggers the city load.
     */
    public class State_Adapter extends RecyclerView.Adapter<State_Adapter.ViewHolder> {
        String id = "", name = "";
        ArrayList<State_Names> state_list;
        String search_string = "";
        ArrayList<State_Names> array_List = null;

        /**
         * The snapshot is taken when open_state_alert builds the adapter, after the state load for
         * the current country has filled the shared list.
         */
        public State_Adapter(ArrayList<State_Names> state_list) {
            this.state_list = state_list;
            array_List = new ArrayList<>();
            array_List.addAll(state_list);
        }

        @Override
        public State_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
            State_Adapter.ViewHolder vh = new State_Adapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(State_Adapter.ViewHolder holder, int position) {
            try {
                name = "" + state_list.get(position).getName();
                holder.country_name.setText(name);
                String Country_city = state_list.get(position).getName().toLowerCase(Locale.getDefault());
                if (Country_city.contains(search_string)) {
                    int startPos = Country_city.indexOf(search_string);
                    int endPos = startPos + search_string.length();
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.country_name.getText());
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.country_name.setText(spanText, TextView.BufferType.SPANNABLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return state_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView country_name;
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                try {
                    country_name = (TextView) itemView.findViewById(R.id.hp_si_cat_name);
                    image = (ImageView) itemView.findViewById(R.id.hp_si_cat_img);
                    image.setVisibility(View.GONE);
                    country_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both values are read from the row's position in the currently
                            // displayed, possibly filtered, list.
                            String state_name = "" + state_list.get(getAdapterPosition()).getName();
                            String state_id = "" + state_list.get(getAdapterPosition()).getId();
                            // Picking a state replaces State_Id but leaves City_Id and the city
                            // text as they were until a city is picked.
                            State_Id = "" + state_id;
                            utilHelper.Message(context, state_name);
                            // The city icon is made visible only after a state pick, as the
                            // country pick does for the state icon.
                            ch_city_img.setVisibility(View.VISIBLE);
                            state_edt.setText(state_name);
                            state_edt.setTextColor(getResources().getColor(R.color.black));
                            state_searchview.setQuery("", false);
                            state_searchview.clearFocus();
                            alertDialog.dismiss();
                            // The city request runs after the dialog closes, so its spinner shows
                            // over the form.
                            Load_City_Values();
                        }
                    });
                } catch (Exception e) {
                    utilHelper.Message(context, e.getMessage());
                }
            }
        }

        /**
         * Same filtering as the city adapter, applied to the state list. For example, "nad" on
         * [Kerala, Tamil Nadu] keeps only Tamil Nadu, whose lowercased name "tamil nadu" contains
         * it.
         */
        public void filter(final String text) {
            String text1 = text.toLowerCase(Locale.getDefault());
            search_string = text1;
            // Clear the filter list
            state_list.clear();
            // If there is no search value, then add all original list items to filter list
            if (text1.length() == 0) {
                state_list.addAll(array_List);
            } else {
                // Iterate in the original List and add it to filter list...
                for (State_Names item : array_List) {
                    if (text1.length() != 0 && item.getName().toLowerCase(Locale.getDefault()).contains(text1)) {
                        // Adding Matched items
                        state_list.add(item);
                    } else {
                        if (text1.length() != 0 && item.getName().toLowerCase(Locale.getDefault()).contains(text1)) {
                            state_list.add(item);
                        }
                    }
                }
            }
            // Set on Adapter Notify that the dataset has changed
            notifyDataSetChanged();
        }
    }

    /**
     * Lists countries for the picker with the same in-place filtering and highlighting as the
     * other two adapters. A tap on a country starts the state load.
     */
    public class Country_Adapter extends RecyclerView.Adapter<Country_Adapter.ViewHolder> {
        String id = "", name = "";
        ArrayList<Country_Names> country_list;
        String search_string = "";
        ArrayList<Country_Names> array_List = null;

        /**
         * The snapshot holds the countries loaded before the dialog opened. Filtering can never
         * show more than this copy.
         */
        public Country_Adapter(ArrayList<Country_Names> country_list) {
            this.country_list = country_list;
            array_List = new ArrayList<>();
            array_List.addAll(country_list);
        }

        @Override
        public Country_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
            Country_Adapter.ViewHolder vh = new Country_Adapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(Country_Adapter.ViewHolder holder, int position) {
            try {
                name = "" + country_list.get(position).getName();
                holder.country_name.setText(name);
                String Country_city = country_list.get(position).getName().toLowerCase(Locale.getDefault());
                if (Country_city.contains(search_string)) {
                    int startPos = Country_city.indexOf(search_string);
                    int endPos = startPos + search_string.length();
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.country_name.getText());
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.country_name.setText(spanText, TextView.BufferType.SPANNABLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return country_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView country_name;
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                country_name = (TextView) itemView.findViewById(R.id.hp_si_cat_name);
                image = (ImageView) itemView.findViewById(R.id.hp_si_cat_img);
                image.setVisibility(View.GONE);
                country_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name and id come from the shown, possibly filtered, list at the
                        // tapped row.
                        String conntry_name = "" + country_list.get(getAdapterPosition()).getName();
                        String select_country_id = "" + country_list.get(getAdapterPosition()).getId();
                        // Picking a country replaces Country_Id only. State_Id, City_Id and their
                        // texts stay until new picks replace them.
                        Country_Id = "" + select_country_id;
                        utilHelper.Message(context, conntry_name);
                        country_edt.setText(conntry_name);
                        country_edt.setTextColor(getResources().getColor(R.color.black));
                        // Resetting the query runs filter("") through the search listener, which
                        // refills the shared country list before the dialog is dismissed.
                        country_searchview.setQuery("", false);
                        country_searchview.clearFocus();
                        alertDialog.dismiss();
                        // The state icon is made visible here, and then the states for this
                        // country are requested under the modal spinner.
                        ch_state_img.setVisibility(View.VISIBLE);
                        Load_State_Values();
                    }
                });
            } catch (Exception e) {
                utilHelper.Message(context, e.getMessage());
            }
        }

    }
        /**
         * Same filtering as the other adapters, applied to the country list. For example, "in" on
         * [China, India, Japan] keeps China and India, whose lowercased names contain "in".
         */
        public void filter(final String text) {
            String text1 = text.toLowerCase(Locale.getDefault());
            search_string = text1;
            // Clear the filter list
            country_list.clear();
            // If there is no search value, then add all original list items to filter list
            if (text1.length() == 0) {
                country_list.addAll(array_List);
            } else {
                // Iterate in the original List and add it to filter list...
                for (Country_Names item : array_List) {
                    if (text1.length() != 0 && item.getName().toLowerCase(Locale.getDefault()).contains(text1)) {
                        // Adding Matched items
                        country_list.add(item);
                    } else {
                        if (text1.length() != 0 && item.getName().toLowerCase(Locale.getDefault()).contains(text1)) {
                            country_list.add(item);
                        }
                    }
                }
            }
            // Set on Adapter Notify that the dataset has changed
            notifyDataSetChanged();
        }
    }

    /**
     * Back always opens Address_Select and finishes this screen, whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(context, Address_Select.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so this block runs on first display as well as
        // on every return to the screen.
        super.onResume();
        // Global.Current_Page is reset to empty each time this screen comes to the front.
        Global.Current_Page="";
        Load_Cart_Wh_Count();
        // When the inherited service check reports that CountdownTimerService is not running, the
        // screen closes itself immediately, even mid-edit.
        if (!isServiceRunning(CountdownTimerService.class)) {
            finish();
        }
    }
}
