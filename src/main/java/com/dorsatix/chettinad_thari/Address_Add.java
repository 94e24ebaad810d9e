/*
 * Collects a delivery address in a form and sends it to the server as the query string of a GET
 * request, then opens Address_Select on success. Countries load when the screen opens. Picking a
 * country stores its id and fetches states, and picking a state fetches cities; each successful
 * fetch opens the next dialog. The three dialogs share one alertDialog field, and each adapter
 * filters the activity's own list in place from a copy of the full list. A separate request fills
 * the dial-code spinner, whose selection is put in front of the phone number.
 * Global.Reseller_Address decides whether reseller_type is sent.
 */
package com.dorsatix.chettinad_thari;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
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

public class Address_Add extends Base_Activity {

    Context context;
    SessionManager sessionManager;
    ProgressDialog progressDialog;
    /**
     * Holds whichever country, state or city dialog was built last. Every close button and row
     * click dismisses the dialog stored here.
     */
    AlertDialog alertDialog;
    /**
     * Each adapter is rebuilt every time its dialog opens, so its full-list copy is the list as it
     * stood at that moment.
     */
    Country_Adapter country_adapter;
    State_Adapter state_adapter;
    City_Adapter city_adapter;
    EditText mob_number,del_pin_code,full_name,street_address,landmark_det,
            ch_country_edt,ch_state_edt,ch_city_edt;
    TextView title_txt;
    ImageView ch_country_img,ch_state_img,ch_city_img;
    TextInputLayout mob_number_til,del_pin_code_til,full_name_til,
            street_address_til,landmark_det_til,ch_country_edt_til,
            ch_state_edt_til,ch_city_edt_til;
    RecyclerView alert_recycler;
    SearchView country_searchView,state_searchView,city_searchView;
    Button aa_btn_submit;

    UtilHelper utilHelper = new UtilHelper();
    /**
     * These lists go to the adapters by reference. Filtering in a dialog shrinks the activity's
     * list itself, and an empty query restores it from the adapter's copy. Each Load_*_Values
     * method clears its list before its request is queued.
     */
    ArrayList<Country_Names> country_list_Array_list = new ArrayList<>();
    ArrayList<State_Names> state_list_Array_list = new ArrayList<>();
    ArrayList<City_Names> city_list_Array_list = new ArrayList<>();

    /**
     * Post_Address_Values reads the form values into these fields and percent-encodes them. Each
     * submit overwrites them.
     */
    String mobile="";
    String pincode="";
    String name="";
    String address="";
    String landmark="";
    String country="";
    String state="";
    String city="";
    /**
     * Country_Id and State_Id are set by row clicks and go into the state and city fetch URLs and
     * into the address request. They start empty, so a submit before any pick sends empty ids.
     */
    String Country_Id="";
    String State_Id="";
    String City_Id="";
    String User_Id="";
    /**
     * Kept in a field so the same string can serve as the cache key removed just before the
     * address request is queued.
     */
    String Add_Address_Url="";
    private Spinner spinner_country;
    /**
     * Stays empty until the spinner reports a selection, so without dial codes the phone goes as
     * typed. It is sent as the prefix of the phone number.
     */
    private String country_code = "";
    /**
     * Collects dial codes from the countrycode() response. It is never cleared, and countrycode()
     * runs once per activity instance from onCreate.
     */
    private ArrayList<String> countrycode_arraylist=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address);

        context = this;

        sessionManager = new SessionManager(context);
        // The dial-code request starts before spinner_country is looked up. Volley delivers its
        // response on the main thread, which stays busy until onCreate returns, so the spinner is
        // assigned by the time the listener uses it.
        countrycode();
        // Concatenating with an empty string turns the user id into text for the URL.
        User_Id = sessionManager.getUserID() + "";

        progressDialog = new ProgressDialog(this);

        // INVISIBLE hides the currency button but keeps the space it takes up in the layout.
        currency_fab.setVisibility(View.INVISIBLE);
        title_txt = findViewById(R.id.aa_title_txt);

        //Spinner
        spinner_country = findViewById(R.id.spinner_con);
        spinner_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item text is the dial code itself, because the spinner's adapter is built
                // from countrycode_arraylist.
                country_code = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Edit_Text
        ch_country_edt = findViewById(R.id.aa_country_txt);
        ch_state_edt = findViewById(R.id.aa_state_txt);
        ch_city_edt = findViewById(R.id.aa_city_txt);
        mob_number = findViewById(R.id.aa_mobile_edt);
        del_pin_code = findViewById(R.id.aa_pincode_edt);
        full_name = findViewById(R.id.aa_name_edt);
        street_address = findViewById(R.id.aa_address2_edt);
        landmark_det = findViewById(R.id.aa_landmark_edt);

        //Image_View
        ch_country_img = findViewById(R.id.aa_country_img);
        ch_state_img = findViewById(R.id.aa_state_img);
        ch_city_img = findViewById(R.id.aa_city_img);

        //Button
        aa_btn_submit = findViewById(R.id.aa_btn_submit);

        //TextInput_Layout
        mob_number_til = findViewById(R.id.aa_mobile_edt_til);
        del_pin_code_til = findViewById(R.id.aa_pincode_edt_til);
        full_name_til = findViewById(R.id.aa_name_edt_til);
        street_address_til = findViewById(R.id.aa_address2_edt_til);
        landmark_det_til = findViewById(R.id.aa_landmark_edt_til);
        ch_country_edt_til = findViewById(R.id.aa_country_txt_til);
        ch_state_edt_til = findViewById(R.id.aa_state_txt_til);
        ch_city_edt_til = findViewById(R.id.aa_city_txt_til);

        title_txt.setText(R.string.Enter_your_add);

        // Countries load with no progress dialog. The country adapter copies the list only when
        // its dialog opens, so a dialog opened before this response arrives has an empty copy to
        // filter from.
        Load_Country_Values();

        //BUTTONS

        aa_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // Turning errors off first removes the messages from an earlier press, so only
                    // fields that fail this time show one. The city and landmark layouts are left
                    // alone because no check here sets an error on them.
                    mob_number_til.setErrorEnabled(false);
                    del_pin_code_til.setErrorEnabled(false);
                    full_name_til.setErrorEnabled(false);
                    street_address_til.setErrorEnabled(false);
                    ch_country_edt_til.setErrorEnabled(false);
                    ch_state_edt_til.setErrorEnabled(false);

                    String mob_val = "" + mob_number.getText().toString().trim();
                    String del_pin = "" + del_pin_code.getText().toString().trim();
                    String full_name_val = "" + full_name.getText().toString().trim();
                    String Street_address_val = "" + street_address.getText().toString().trim();
                    String ch_country_edt_val = "" + ch_country_edt.getText().toString().trim();
                    String ch_state_edt_val = "" + ch_state_edt.getText().toString().trim();

                    // All six errors appear only when all six fields are empty. Otherwise the
                    // nested checks run in the order mobile, pincode, name, country, state,
                    // address and stop at the first failure, so one error shows per press. For
                    // example, mobile "98" with an empty pincode marks only the pincode field.
                    if (mob_val.length() == 0 && del_pin.length() == 0 && full_name_val.length() == 0 && Street_address_val.length() == 0 && ch_country_edt_val.length() == 0 && ch_state_edt_val.length() == 0) {

                        mob_number_til.setError("Type Your Mobile Number");
                        del_pin_code_til.setError("Type Your Delivery Pincode");
                        full_name_til.setError("Type Your Full Name");
                        street_address_til.setError("Type Your Full Address");
                        ch_country_edt_til.setError("Choose Your Country");
                        ch_state_edt_til.setError("Choose Your Respective State");

                    } else if (mob_val.length() > 0) {

                        if (del_pin.length() > 0) {

                            // A name needs at least three characters after trimming: "Al" fails
                            // and "Ali" passes. The second test is already implied by the first.
                            if (full_name_val.length() >= 3 && full_name_val.length() > 0) {

                                if (ch_country_edt_val.length() > 0) {

                                    if (ch_state_edt_val.length() > 0) {

                                        // The address must have at least ten characters after
                                        // trimming, so "12 Main" (7 characters) fails. City and
                                        // landmark are not checked and are sent as whatever the
                                        // fields hold.
                                        if (Street_address_val.length() >= 10 && Street_address_val.length() > 0) {

                                            // Only this path sends the request.
                                            // Post_Address_Values reads the fields again instead
                                            // of using the values checked above.
                                            Post_Address_Values();

                                        } else {

                                            street_address_til.setError("Address should Minimum 10 characters");

                                        }

                                    } else {

                                        ch_state_edt_til.setError("Choose Your Respective State");

                                    }

                                } else {
                                    ch_country_edt_til.setError("Choose Your Country");
                                }


                            } else {
                                full_name_til.setError("Name should Minimum 3 characters");
                            }
                        } else {

                            del_pin_code_til.setError("Type Your Delivery Pincode");
                        }

                    } else {

                        mob_number_til.setError("Type Your Mobile Number");
                    }
                }
                catch(Exception e){
                    // Any exception during validation is printed, and the press has no further
                    // effect.
                    e.printStackTrace();
                }
            }
        });

        ch_country_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                open_country_alert();

            }
        });

        ch_state_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the states already loaded and starts no fetch. The state list is filled
                // only by Load_State_Values after a country row is picked.
                open_state_alert();
            }
        });

        ch_city_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no cities were loaded, open_city_alert shows no dialog and unlocks the city
                // field for typing instead.
                open_city_alert();
            }
        });


        Load_Cart_Wh_Count();
    }

    //REST_API_CALL

    protected void Load_Country_Values(){

        // Clearing first keeps a repeated call from appending a second copy of every country to
        // the shared list.
        country_list_Array_list.clear();
        // This request goes through the shared AppController queue and, unlike countrycode(),
        // appends Global.Access_Token.
        final String country_url = Global.Api_Url + "countries?" + Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, country_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String Response = "" + response.toString();

                try {

                    // The expected body nests the list: an object under "data" that holds a
                    // "message" string and a "data" array. A missing key raises JSONException, and
                    // the catch below shows a generic message.
                    JSONObject json_data = response.getJSONObject("data");
                    String message = "" + json_data.getString("message");

                    JSONArray jsonArray = json_data.getJSONArray("data");

                    for(int i=0 ; i < jsonArray.length() ; i++){

                        // org.json's getString also returns numeric JSON values as text, so sno
                        // may be a number in the response.
                        String sno = "" + jsonArray.getJSONObject(i).getString("sno");
                        String iso3 = "" + jsonArray.getJSONObject(i).getString("iso3");
                        String country = "" + jsonArray.getJSONObject(i).getString("country");

                        Country_Names country_names = new Country_Names(sno,iso3,country);
                        country_list_Array_list.add(country_names);
                    }

                    // String.compareTo orders by character code, so upper-case names sort before
                    // lower-case ones: "Zambia" comes before "algeria". No adapter is notified
                    // here; the sorted list is used the next time the country dialog opens.
                    Collections.sort(country_list_Array_list, new Comparator<Country_Names>() {
                        @Override
                        public int compare(Country_Names o1, Country_Names o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                }
                catch (JSONException e){
                    e.printStackTrace();
                    utilHelper.Message(context,"Something Went Wrong,Please Try after some time");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only the first matching type shows a message, and an error of none of these
                // types shows nothing.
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
        // With a 5000 ms initial timeout and a multiplier of 10, Volley waits 5 s on the first
        // try, and on a retry the timeout grows by ten times itself to 55 s. DEFAULT_MAX_RETRIES
        // allows one retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));

    }

    protected void open_country_alert(){

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        // Because the dialog is not cancelable, back and outside touches don't close it; only the
        // close button or a row click does.
        alertdialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        // All three dialogs inflate the same alert_layout. The alert_recycler field and the
        // matching search view field are pointed at the new views each time.
        View view = inflater.inflate(R.layout.alert_layout, null);
        alertdialog.setView(view);

        alertDialog = alertdialog.create();

        alert_recycler = view.findViewById(R.id.aa_alert_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        alert_recycler.setLayoutManager(linearLayoutManager);
        alert_recycler.setHasFixedSize(true);
        country_searchView = view.findViewById(R.id.aa_alert_search_view);

        // The adapter wraps country_list_Array_list itself and copies it as the full list used for
        // filtering.
        country_adapter = new Country_Adapter(country_list_Array_list);
        alert_recycler.setAdapter(country_adapter);

        alertDialog.show();
        country_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try{
                    // Each keystroke filters again from the full copy, so deleting characters
                    // widens the list again.
                    country_adapter.filter(newText.toString().trim());
                    alert_recycler.invalidate();
                }catch (Exception e){
                    e.printStackTrace();
                }

                return true;
            }
        });

        Button close_alert = view.findViewById(R.id.aa_alert_close_alert);
        close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the search refills the shared list, so the next opening lists every country.
                country_searchView.setQuery("" , false);
                alertDialog.dismiss();
            }
        });

    }

    protected void Load_State_Values(){

        // Cleared before the request so that states of a previously chosen country don't remain.
        state_list_Array_list.clear();
        // The progress dialog can't be cancelled by the user. It is dismissed on success, on a
        // JSON failure and on a network error.
        progressDialog.setMessage("Loading States...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Country_Id is the id of the country row that was just clicked.
        final String state_url = Global.Api_Url + "states?country_id=" + Country_Id + Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, state_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String Response = "" + response.toString();

                try {

                    JSONObject json_data = response.getJSONObject("data");
                    String message = "" + json_data.getString("message");

                    JSONArray jsonArray = json_data.getJSONArray("data");

                    for(int i=0 ; i < jsonArray.length() ; i++){

                        String sno = "" + jsonArray.getJSONObject(i).getString("sno");
                        String state = "" + jsonArray.getJSONObject(i).getString("state");
                        String cid = "" + jsonArray.getJSONObject(i).getString("cid");

                        State_Names state_names = new State_Names(sno,state,cid);
                        state_list_Array_list.add(state_names);
                    }

                    Collections.sort(state_list_Array_list, new Comparator<State_Names>() {
                        @Override
                        public int compare(State_Names o1, State_Names o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    // Once the states are sorted, the state dialog opens on its own, so the user
                    // goes straight from picking a country to picking a state.
                    progressDialog.dismiss();
                    open_state_alert();

                }
                catch (JSONException e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                    utilHelper.Message(context,"Something Went Wrong,Please Try after some time");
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));

    }

    protected void open_state_alert(){

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        alertdialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_layout, null);
        alertdialog.setView(view);

        alertDialog = alertdialog.create();

        alert_recycler = view.findViewById(R.id.aa_alert_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        alert_recycler.setLayoutManager(linearLayoutManager);
        alert_recycler.setHasFixedSize(true);
        state_searchView = view.findViewById(R.id.aa_alert_search_view);

        // This dialog is shown before its adapter is attached, and the rows appear once the
        // adapter is set.
        alertDialog.show();
        state_adapter = new State_Adapter(state_list_Array_list);
        alert_recycler.setAdapter(state_adapter);

        state_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // filter rewrites state_list_Array_list in place from the adapter's copy.
                state_adapter.filter(newText.toString().trim());
                alert_recycler.invalidate();
                return true;
            }
        });

        Button close_alert = view.findViewById(R.id.aa_alert_close_alert);
        close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                state_searchView.setQuery("" , false);
                alertDialog.dismiss();

            }
        });


    }

    protected void Load_City_Values(){

        city_list_Array_list.clear();
        progressDialog.setMessage("Loading City...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // State_Id is the id of the state row that was just clicked.
        final String city_url = Global.Api_Url + "cities?state_id=" + State_Id + Global.Access_Token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, city_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String Response = "" + response.toString();

                try {

                    JSONObject json_data = response.getJSONObject("data");
                    String message = "" + json_data.getString("message");

                    JSONArray jsonArray = json_data.getJSONArray("data");

                    for(int i=0 ; i < jsonArray.length() ; i++){

                        String sno = "" + jsonArray.getJSONObject(i).getString("sno");
                        String city = "" + jsonArray.getJSONObject(i).getString("city");
                        String sid = "" + jsonArray.getJSONObject(i).getString("sid");
                        String cid = "" + jsonArray.getJSONObject(i).getString("cid");

                        City_Names city_names = new City_Names(sno,city,sid);
                        city_list_Array_list.add(city_names);

                    }

                    Collections.sort(city_list_Array_list, new Comparator<City_Names>() {
                        @Override
                        public int compare(City_Names o1, City_Names o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    progressDialog.dismiss();
                    // open_city_alert either shows the list or lets the user type the city,
                    // depending on whether any cities came back.
                    open_city_alert();

                }
                catch (JSONException e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                    utilHelper.Message(context,"Something Went Wrong,Please Try after some time");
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));

    }

    protected void open_city_alert(){

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        alertdialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_layout, null);
        alertdialog.setView(view);

        alertDialog = alertdialog.create();

        alert_recycler = view.findViewById(R.id.aa_alert_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        alert_recycler.setLayoutManager(linearLayoutManager);
        alert_recycler.setHasFixedSize(true);
        city_searchView = view.findViewById(R.id.aa_alert_search_view);


        // With no cities the dialog is built but not shown. Making the city field focusable lets
        // the user type a name, which is then sent with an empty City_Id unless a city is picked
        // later.
        if(city_list_Array_list.size() > 0) {
            alertDialog.show();

        }else{

            ch_city_edt.setFocusableInTouchMode(true);
            ch_city_edt.setFocusable(true);
            utilHelper.Message(context,"Please Type Your City Name Manually");
        }

        // The adapter is attached even when the dialog stays hidden, so the listeners below are
        // set on the views either way.
        city_adapter = new City_Adapter(city_list_Array_list);
        alert_recycler.setAdapter(city_adapter);

        city_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try{
                    city_adapter.filter(newText.toString().trim());
                    alert_recycler.invalidate();
                }catch (Exception e){
                    e.printStackTrace();
                }

                return true;
            }
        });

        Button close_alert = view.findViewById(R.id.aa_alert_close_alert);
        close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                city_searchView.setQuery("" , false);
                alertDialog.dismiss();
            }
        });

    }

    //POST_API_Values

    protected void Post_Address_Values(){

        // progress_rl is shown here and hidden in every response and error path below.
        progress_rl.setVisibility(View.VISIBLE);

        // Values are read again from the fields here, including city and landmark, which the
        // submit checks don't require.
        mobile = "" + mob_number.getText().toString().trim();
        pincode = "" + del_pin_code.getText().toString().trim();
        name = "" + full_name.getText().toString().trim();
        address = "" + street_address.getText().toString().trim();
        country = "" + ch_country_edt.getText().toString().trim();
        state = "" + ch_state_edt.getText().toString().trim();
        city = "" + ch_city_edt.getText().toString().trim();
        landmark = "" + landmark_det.getText().toString().trim();

        // Percent-encode the values for the query string (spaces become %20)
        mobile = Uri.encode(mobile);
        pincode = Uri.encode(pincode);
        name = Uri.encode(name);
        address = Uri.encode(address);
        landmark = Uri.encode(landmark);
        country = Uri.encode(country).trim();
        state = Uri.encode(state).trim();
        city = Uri.encode(city).trim();

        // The flag only adds reseller_type=1; every other parameter is the same in both branches.
        if(Global.Reseller_Address){

            // email is always sent empty. The phone value is the spinner code followed directly by
            // the number. For example, code "44" and number "7700" give phone=447700. City_Id is
            // set only when a city is picked from the list and cleared with the city when a state
            // is picked, so a typed city is sent by name alone.
            Add_Address_Url = Global.Api_Url + "addadress?user_id=" + User_Id +"&email=&name="+name+"&address="+address+"&landmark="+landmark+"&city_name="+city+
                    "&city="+ City_Id +"&state_name="+state+"&state="+State_Id+"&country_name="+country+"&country="+Country_Id
                    +"&pincode="+pincode+"&phone="+country_code+mobile+"&reseller_type=" + 1
                    + Global.Access_Token;

        }else {

            // The same query string as the reseller branch, without reseller_type.
            Add_Address_Url = Global.Api_Url + "addadress?user_id=" + User_Id +"&email=&name="+name+"&address="+address+"&landmark="+landmark+"&city_name="+city+
                    "&city="+ City_Id +"&state_name="+state+"&state="+State_Id+"&country_name="+country+"&country="+Country_Id
                    +"&pincode="+pincode+"&phone="+country_code+mobile
                    + Global.Access_Token;
        }

        // The address goes out as a GET request with every value in the query string and no body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Add_Address_Url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String Response = "" + response.toString();

                try {

                    // getString returns a numeric success value as text too, so a JSON 1 and a
                    // JSON "1" both match.
                    String success = "" + response.getString("success");

                    if(success.equals("1")){

                        progress_rl.setVisibility(View.GONE);

                        utilHelper.Message(context,"Address Added Successfully");
                        // The reseller flag is reset only after a successful save, so a failed
                        // attempt still sends reseller_type on the next submit.
                        Global.Reseller_Address = false;

                        // Starting Address_Select and finishing this activity replaces this screen
                        // with Address_Select.
                        startActivity(new Intent(context , Address_Select.class));
                        finish();

                    }else if(success.equals("0")){

                        progress_rl.setVisibility(View.GONE);
                        utilHelper.Message(context,"Please Fill All Fields");

                    }

                    // Runs for every success value, so a value other than "1" or "0" just hides
                    // the overlay with no message.
                    progress_rl.setVisibility(View.GONE);

                }
                catch (JSONException e){

                    // A body with no readable "success" key ends up here and shows this message.
                    utilHelper.Message(context,"No Internet Connection");
                    progress_rl.setVisibility(View.GONE);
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

        // Removing this URL's entry and then clearing the whole shared cache leaves no stored
        // response that could answer this request.
        AppController.getInstance().getRequestQueue().getCache().remove(Add_Address_Url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));

    }

    //ADapter_Classes


    public class Country_Adapter extends RecyclerView.Adapter<Country_Adapter.ViewHolder>{

        /**
         * The same list object as the activity's country list; filter clears and refills it.
         */
        ArrayList<Country_Names> country_list;
        /**
         * The full-list copy made at construction. filter always rebuilds country_list from it.
         */
        ArrayList<Country_Names> array_List = null;

        /**
         * search_string holds the last query in lower case and is used to highlight matches; it
         * starts empty. name is overwritten on every bind.
         */
        String name = "",id = "",search_string = "";

        public Country_Adapter(ArrayList<Country_Names> country_list){

            this.country_list = country_list;
            this.array_List = new ArrayList<Country_Names>();
            array_List.addAll(country_list);

        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            private TextView country_name;
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);

                try{
                    country_name = (TextView)itemView.findViewById(R.id.hp_si_cat_name);
                    image = (ImageView)itemView.findViewById(R.id.hp_si_cat_img);
                    // The row layout's image is hidden, so these lists show text only.
                    image.setVisibility(View.GONE);

                    country_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try{

                                // getAdapterPosition gives the row's current place in the filtered
                                // list, so the id read here belongs to the name shown.
                                String country_name = "" + country_list.get(getAdapterPosition()).getName();
                                String country_id = "" + country_list.get(getAdapterPosition()).getId();

                                Country_Id = "" + country_id;

                                utilHelper.Message(context, country_name);
                                ch_state_img.setVisibility(View.VISIBLE);
                                ch_country_edt.setText(country_name);
                                // Only the state and city texts are cleared. State_Id and City_Id
                                // keep their earlier values until new rows are picked.
                                ch_state_edt.setText("");
                                ch_city_edt.setText("");
                                ch_country_edt.setTextColor(getResources().getColor(R.color.black));
                                // The query is reset before the dialog is dismissed, so the shared
                                // list is full again for the next opening.
                                country_searchView.setQuery("" , false);
                                country_searchView.clearFocus();
                                alertDialog.dismiss();

                                // Starts the state fetch, whose success opens the state dialog.
                                Load_State_Values();
                            }catch (Resources.NotFoundException error){
                                error.printStackTrace();
                            }

                        }
                    });


                }catch (Exception e){
                    utilHelper.Message(context,e.getMessage());
                }

            }

        }

        @Override
        public Country_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
            Country_Adapter.ViewHolder viewHolder = new Country_Adapter.ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Country_Adapter.ViewHolder holder, final int position) {

            try{

                name = "" + country_list.get(position).getName();
                holder.country_name.setText(name);

                String text = country_list.get(position).getName().toLowerCase(Locale.getDefault());

                // An empty search_string is contained in every name and gives a zero-length span
                // at 0 that colours nothing. For the query "di" and the name "India", text is
                // "india", startPos is 2 and endPos is 4, so "di" is coloured.
                if (text.contains(search_string)) {

                    try{

                        int startPos = text.indexOf(search_string);
                        int endPos = startPos + search_string.length();

                        Spannable spannable = Spannable.Factory.getInstance()
                                .newSpannable(holder.country_name.getText());
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), startPos, endPos,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.country_name.setText(spannable, TextView.BufferType.SPANNABLE);

                    }catch (Resources.NotFoundException e){
                        e.printStackTrace();
                    }

                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, not the full copy.
            return country_list.size();
        }

        /**
         * The activity's list is emptied and rebuilt from array_List. An empty query restores
         * every entry; otherwise an entry stays, at most once, when its lower-case name contains
         * the lower-case query. For "ia", "India" and "Zambia" stay and "Chad" goes.
         */
        public void filter(String charText) {

            String charTextVal = charText.toLowerCase(Locale.getDefault());
            this.search_string = charText.toLowerCase(Locale.getDefault());

            country_list.clear();
            if (charTextVal.length() == 0) {
                country_list.addAll(array_List);

            } else {
                for (Country_Names country : array_List) {

                    if (charTextVal.length() != 0 && country.getName().toLowerCase(Locale.getDefault()).contains(charTextVal)) {
                        country_list.add(country);
                    } else if (charTextVal.length() != 0 && country.getName().toLowerCase(Locale.getDefault()).contains(charTextVal)) {
                        country_list.add(country);
                    }
                }
            }
            // Every row is redrawn, so the highlights also follow the new search_string.
            notifyDataSetChanged();
        }

    }

    public class State_Adapter extends RecyclerView.Adapter<State_Adapter.ViewHolder>{

        /**
         * Same list object as state_list_Array_list; filtering changes the activity's list
         * directly.
         */
        ArrayList<State_Names> state_list;
        /**
         * Full copy taken when the state dialog opens, so it holds the states from the latest
         * fetch.
         */
        ArrayList<State_Names> array_List = null;

        String name = "",id = "",search_string = "";

        public State_Adapter(ArrayList<State_Names> state_list){

            this.state_list = state_list;
            this.array_List = new ArrayList<State_Names>();
            array_List.addAll(state_list);

        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            private TextView country_name;
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);

                try{
                    country_name = (TextView)itemView.findViewById(R.id.hp_si_cat_name);
                    image = (ImageView)itemView.findViewById(R.id.hp_si_cat_img);
                    image.setVisibility(View.GONE);

                    country_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try{

                                // The position is read at click time, so it matches the filtered
                                // list shown.
                                String state_name = "" + state_list.get(getAdapterPosition()).getName();
                                String state_id = "" + state_list.get(getAdapterPosition()).getId();

                                State_Id = "" + state_id;

                                utilHelper.Message(context, state_name);
                                // The city picker icon appears only after a state has been chosen.
                                ch_city_img.setVisibility(View.VISIBLE);
                                ch_state_edt.setText(state_name);
                                // Picking a state clears the city and its id.
                                ch_city_edt.setText("");
                                City_Id = "";
                                ch_state_edt.setTextColor(getResources().getColor(R.color.black));
                                state_searchView.setQuery("" , false);
                                state_searchView.clearFocus();
                                alertDialog.dismiss();
                                // Starts the city fetch for the new State_Id; its result decides
                                // whether a city dialog appears.
                                Load_City_Values();

                            }catch (Resources.NotFoundException error){
                                error.printStackTrace();
                            }

                        }
                    });


                }catch (Exception e){
                    utilHelper.Message(context,e.getMessage());
                }

            }

        }

        @Override
        public State_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
            State_Adapter.ViewHolder viewHolder = new State_Adapter.ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(State_Adapter.ViewHolder holder, final int position) {

            try{

                name = "" + state_list.get(position).getName();
                holder.country_name.setText(name);

                String text = state_list.get(position).getName().toLowerCase(Locale.getDefault());

                // Highlights the first match of the query in the state name, with the same index
                // arithmetic as the country rows.
                if (text.contains(search_string)) {

                    try{

                        int startPos = text.indexOf(search_string);
                        int endPos = startPos + search_string.length();

                        Spannable spannable = Spannable.Factory.getInstance()
                                .newSpannable(holder.country_name.getText());
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), startPos, endPos,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.country_name.setText(spannable, TextView.BufferType.SPANNABLE);

                    }catch (Resources.NotFoundException e){
                        e.printStackTrace();
                    }

                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return state_list.size();
        }

        /**
         * Works like the country filter: an empty query restores all states, and otherwise only
         * names that contain the query stay.
         */
        public void filter(String charText) {

            String charTextVal = charText.toLowerCase(Locale.getDefault());
            this.search_string = charText.toLowerCase(Locale.getDefault());

            state_list.clear();
            if (charTextVal.length() == 0) {
                state_list.addAll(array_List);

            } else {
                for (State_Names state : array_List) {

                    if (charTextVal.length() != 0 && state.getName().toLowerCase(Locale.getDefault()).contains(charTextVal)) {
                        state_list.add(state);
                    } else if (charTextVal.length() != 0 && state.getName().toLowerCase(Locale.getDefault()).contains(charTextVal)) {
                        state_list.add(state);
                    }
                }
            }
            // Redraws every row after the shared list has changed.
            notifyDataSetChanged();
        }
    }

    public class City_Adapter extends RecyclerView.Adapter<City_Adapter.ViewHolder>{

        /**
         * Same list object as city_list_Array_list, which Load_City_Values fills.
         */
        ArrayList<City_Names> city_list;
        /**
         * Full copy taken when open_city_alert builds the adapter, including when the list is
         * empty and no dialog is shown.
         */
        ArrayList<City_Names> array_List = null;

        String name = "",id = "",search_string = "";

        public City_Adapter(ArrayList<City_Names> city_list){

            this.city_list = city_list;
            this.array_List = new ArrayList<City_Names>();
            array_List.addAll(city_list);

        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            private TextView country_name;
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);

                try{
                    country_name = (TextView)itemView.findViewById(R.id.hp_si_cat_name);
                    image = (ImageView)itemView.findViewById(R.id.hp_si_cat_img);
                    image.setVisibility(View.GONE);

                    country_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try{

                                String city_name = "" + city_list.get(getAdapterPosition()).getName();
                                String city_id = "" + city_list.get(getAdapterPosition()).getId();

                                // This is the only place City_Id gets a city's id.
                                City_Id = "" + city_id;

                                utilHelper.Message(context, city_name);

                                // A pick from the list overwrites any name the user typed into the
                                // field.
                                ch_city_edt.setText(city_name);
                                ch_city_edt.setTextColor(getResources().getColor(R.color.black));
                                city_searchView.setQuery("" , false);
                                city_searchView.setQuery("" , false);
                                // Nothing further is loaded after a city pick, since the city is
                                // the last level.
                                alertDialog.dismiss();

                            }catch (Resources.NotFoundException error){
                                error.printStackTrace();
                            }

                        }
                    });


                }catch (Exception e){
                    utilHelper.Message(context,e.getMessage());
                }

            }

        }

        @Override
        public City_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
            City_Adapter.ViewHolder viewHolder = new City_Adapter.ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(City_Adapter.ViewHolder holder, final int position) {

            try{

                name = "" + city_list.get(position).getName();
                holder.country_name.setText(name);

                String text = city_list.get(position).getName().toLowerCase(Locale.getDefault());

                // Highlights the first match of the query in the city name, the same way as the
                // country and state rows.
                if (text.contains(search_string)) {

                    try{

                        int startPos = text.indexOf(search_string);
                        int endPos = startPos + search_string.length();

                        Spannable spannable = Spannable.Factory.getInstance()
                                .newSpannable(holder.country_name.getText());
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), startPos, endPos,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.country_name.setText(spannable, TextView.BufferType.SPANNABLE);

                    }catch (Resources.NotFoundException e){
                        e.printStackTrace();
                    }

                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return city_list.size();
        }

        /**
         * An empty query restores every city; otherwise only cities whose lower-case name contains
         * the query stay.
         */
        public void filter(String charText) {

            String charTextVal = charText.toLowerCase(Locale.getDefault());
            this.search_string = charText.toLowerCase(Locale.getDefault());

            city_list.clear();
            if (charTextVal.length() == 0) {
                city_list.addAll(array_List);

            } else {
                for (City_Names city : array_List) {

                    if (charTextVal.length() != 0 && city.getName().toLowerCase(Locale.getDefault()).contains(charTextVal)) {
                        city_list.add(city);
                    } else if (charTextVal.length() != 0 && city.getName().toLowerCase(Locale.getDefault()).contains(charTextVal)) {
                        city_list.add(city);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Fetches the country dial codes for the phone prefix spinner. This request uses its own queue.
     * A failure says so and leaves the spinner empty and country_code empty.
     */
    private void countrycode() {
        // A new queue is created here, separate from AppController's, so the cache clear in
        // Post_Address_Values doesn't touch it.
        RequestQueue queue = Volley.newRequestQueue(context);
        // No access token is appended to this URL, unlike the other requests here.
        String countrycode_url = Global.Api_Url + "countries";

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, countrycode_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Log.i("TAG", "Country_response" + response.toString());

                    JSONObject data_obj = response.getJSONObject("data");
                    String data_response = data_obj.getString("message");

                    // Codes load only when the message is exactly "Countries Listed"; any other
                    // message shows a toast and leaves the spinner unchanged.
                    if (data_response.equals("Countries Listed")) {

                        String msg = data_obj.getString("message");
                        JSONArray data_array = data_obj.getJSONArray("data");

                        for (int i = 0; i < data_array.length(); i++) {

                            JSONObject dataObject = data_array.getJSONObject(i);
                            String countrycode = data_array.getJSONObject(i).getString("country_code");
                            countrycode_arraylist.add(countrycode);

                            // A new adapter is set for every code added, so after the loop the
                            // spinner holds all the codes in response order.
                            spinner_country.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_expandable_list_item_1, countrycode_arraylist));
                        }

                        } else {
                            Toast.makeText(context, "Country code not available. Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    } catch(JSONException e){
                        // A JSON failure partway through the array shows the toast, but codes
                        // added before the failure stay in the spinner.
                        Toast.makeText(context, "Country code not available. Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Country code not available. Please try again!", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(objectRequest);
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 10.0f));

    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called; finish closes the screen, and the flag is reset so a
        // later visit sends no reseller_type.
        finish();
        Global.Reseller_Address = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Global.Current_Page is set to empty on every resume.
        Global.Current_Page = "" ;

        boolean isRunning = isServiceRunning(CountdownTimerService.class);

        // When isServiceRunning reports that CountdownTimerService is not running, the activity
        // closes as soon as it resumes.
        if(!isRunning){

            finish();

        }
    }
}
