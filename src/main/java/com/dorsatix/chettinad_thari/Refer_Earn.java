/*
 * Lists the phone's contacts so that one can be picked for a referral, once the READ_CONTACTS
 * permission is held. onCreate checks the permission. When it is granted, Read_Contacts loads
 * every phone row from the contacts provider into arrayList, wraps it in Contacts_Adapter and
 * attaches a search listener. When it is not, onCreate requests the permission and Refresh_Page
 * offers a restart. Typing in the SearchView calls filter(), which rebuilds the shown rows from
 * the full list and stores the text so that each bound name highlights the match in red.
 */
package com.dorsatix.chettinad_thari;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.pojo.ContactsPojo;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.MarshMallowPermission;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Refer_Earn extends Base_Activity {

    Context context;
    RecyclerView rv_contacts_frgm;
    Contacts_Adapter contacts_adapter;
    UtilHelper utilHelper = new UtilHelper();
    SessionManager sessionManager;
    /**
     * This same list instance becomes the adapter's Contacts_List, the full contact set that
     * filter() searches.
     */
    ArrayList<ContactsPojo> arrayList = new ArrayList<>();
    ArrayList<ContactsPojo> dum_arrayList = new ArrayList<>();
    SearchView re_search_view;
    LinearLayout search_ll;

    // Checking Permissions
    MarshMallowPermission marshMallowPermission;
    /**
     * Request code passed with the READ_CONTACTS request; the permission result callback reports
     * it back to identify this request.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_view);
        context = this;
        marshMallowPermission = new MarshMallowPermission(Refer_Earn.this);

        sessionManager = new SessionManager(context);

        search_ll = (LinearLayout) findViewById(R.id.fsg_gv_search_ll);
        re_search_view = (SearchView) findViewById(R.id.fsg_gv_search_view);
        rv_contacts_frgm = (RecyclerView) findViewById(R.id.fsg_gv_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_contacts_frgm.setLayoutManager(layoutManager);
        rv_contacts_frgm.setItemAnimator(new DefaultItemAnimator());

        // currency_fab is inherited from Base_Activity. INVISIBLE hides it but keeps its space in
        // the layout.
        currency_fab.setVisibility(View.INVISIBLE);

        // With the permission already held, the list loads at once. Otherwise the system dialog is
        // requested and Refresh_Page runs straight away without waiting for the answer. arrayList
        // is still empty at that point, so its restart dialog shows as well.
        if (marshMallowPermission.checkPermissionForReadContacts()) {
            Read_Contacts();
        } else {
            ActivityCompat.requestPermissions(Refer_Earn.this, PERMISSIONS, PERMISSION_ALL);
            Refresh_Page();
        }
        Load_Cart_Wh_Count();
    }

    protected void Read_Contacts(){

        // The search bar becomes visible only once contacts are being read.
        search_ll.setVisibility(View.VISIBLE);

        // Cleared first so that a repeated call does not add every contact a second time.
        arrayList.clear();

        ContentResolver resolver = context.getContentResolver();
        // Querying Phone.CONTENT_URI yields one row per phone number, so a contact with two
        // numbers appears twice. Rows are sorted by display name, ascending.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The column index is looked up by name for each row. DISPLAY_NAME and NUMBER are
                // both columns of the phone data rows.
                String contact_name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contact_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                ContactsPojo contactsPojo = new ContactsPojo();
                contactsPojo.setPeople_name(contact_name);
                contactsPojo.setPeople_number(contact_number);

                arrayList.add(contactsPojo);
            }

            // The adapter shows a copy taken at construction, so rows added to arrayList afterwards
            // appear only after the next search.
            contacts_adapter = new Contacts_Adapter(context, arrayList);
            rv_contacts_frgm.setAdapter(contacts_adapter);


        }
        if (cursor != null) {
            int mCount = cursor.getCount();
            cursor.close();
        }

        // The listener is set again on each call, replacing the previous one. onQueryTextSubmit
        // returns false so the SearchView keeps its default submit handling.
        re_search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The text is trimmed before filtering, so " ra " filters the same as "ra".
                contacts_adapter.filter(newText.toString().trim());
                rv_contacts_frgm.invalidate();
                return true;
            }
        });
    }

    /**
     * Rows are bound from array_List, the copy taken at construction, which filter() rewrites.
     * Contacts_List is the caller's full list.
     */
    public class Contacts_Adapter extends RecyclerView.Adapter<Contacts_Adapter.ViewHolder>
    {
        Context context;
        /**
         * These are scratch values overwritten on each bind; they carry nothing between rows.
         */
        String contact_name="", contact_firstlet = "", contact_number="";
        ArrayList<ContactsPojo> array_List = null;
        ArrayList<ContactsPojo> Contacts_List;
        /**
         * Starts empty, so before any search the highlight code below applies a zero-length span.
         */
        String search_string = "";

        /**
         * Keeps the caller's list by reference as Contacts_List and copies its current rows into a
         * fresh array_List. This lets filtering clear array_List without losing any contact.
         */
        public Contacts_Adapter(Context context, ArrayList<ContactsPojo> contacts_array_list) {
            this.context = context;
            this.Contacts_List = contacts_array_list;
            this.array_List = new ArrayList<ContactsPojo>();
            this.array_List.addAll(contacts_array_list);
        }

        @Override
        public int getItemCount() {
            // The count follows the filtered rows, not the full contact list.
            return array_List.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

            contact_name = ""+array_List.get(i).getPeople_name().toUpperCase();
            contact_number = ""+array_List.get(i).getPeople_number();
            viewHolder.tv_contname_frgm.setText(contact_name);

            // The avatar shows the first character of the uppercased name, so "ravi" gives "R".
            contact_firstlet = contact_name.charAt(0)+"";
            viewHolder.tv_firstletter_cont_frgm.setText(contact_firstlet);
            viewHolder.tv_cont_number_cont_frgm.setText(contact_number);

            // Highlight the part of the name that matches the search text
            String search_text = array_List.get(i).getPeople_name().toLowerCase(Locale.getDefault());
            // Positions found in the lowercased name are applied to the uppercased text shown, and
            // only the first occurrence is marked. Example: name "Ravi Kumar" with search "kum"
            // gives indexOf 5 and endPos 8, so "KUM" turns red.
            if(search_text.contains(search_string)){
                int startPos = search_text.indexOf(search_string);
                int endPos = startPos + search_string.length();

                // The earlier setText stored plain text, so a Spannable copy is built before a
                // span can be added.
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(viewHolder.tv_contname_frgm.getText());
                spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.tv_contname_frgm.setText(spanText, TextView.BufferType.SPANNABLE);
            }

            // Set dynamic color to the background
            int[] androidColors = context.getResources().getIntArray(R.array.name_bg);
            // A fresh random colour from R.array.name_bg is picked on every bind, so a row's badge
            // can change colour when it is rebound during scrolling.
            int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];
            viewHolder.card_rounded_chat_frgm.setBackgroundColor(randomAndroidColor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.refer_earn_item, viewGroup, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView tv_contname_frgm;
            public TextView tv_firstletter_cont_frgm;
            public TextView tv_cont_number_cont_frgm;
            public RelativeLayout card_rounded_chat_frgm;
            public LinearLayout linearLayout;

            public ViewHolder(View view) {
                super(view);

                tv_contname_frgm = (TextView) view.findViewById(R.id.tv_contname_frgm);
                tv_firstletter_cont_frgm = (TextView) view.findViewById(R.id.tv_firstletter_cont_frgm);
                tv_cont_number_cont_frgm = (TextView) view.findViewById(R.id.tv_contnumber_frgm);
                card_rounded_chat_frgm = (RelativeLayout) view.findViewById(R.id.first_letter_rl);
                linearLayout = (LinearLayout)view.findViewById(R.id.rei_contact_ll);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition indexes array_List, the filtered rows, so the number
                        // passed to utilHelper.Message belongs to the row tapped even while a
                        // search is active.
                        utilHelper.Message(context, array_List.get(getAdapterPosition()).getPeople_number());
                    }
                });
            }
        }

        /**
         * Stores the lowercased text for highlighting, then rebuilds array_List from
         * Contacts_List. Empty text restores every contact.
         */
        public void filter(String charText) {
            // Names below are lowercased with the same default locale, so matching ignores case.
            // For example, "RA" matches both "Ravi" and "Sara".
            charText = charText.toLowerCase(Locale.getDefault());
            search_string = charText;
            array_List.clear();
            if (charText.length() == 0) {
                array_List.addAll(Contacts_List);
            }
            else
            {
                for (ContactsPojo contact_list : Contacts_List)
                {
                    if (charText.length() != 0 && contact_list.getPeople_name().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        array_List.add(contact_list);
                    }
                }
            }
            // Every row is rebound, so highlights also update on rows that stay in the list.
            notifyDataSetChanged();
        }
    }

    /**
     * Shows its dialog only when no contacts are loaded. The dialog cannot be cancelled, so Ok is
     * the only way out.
     */
    protected void Refresh_Page()
    {
        if(arrayList.size()==0)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder
                    .setTitle("Unable to load Contacts");
            alertDialogBuilder
                    .setMessage("Refresh this Page.!!")
                    .setCancelable(false)
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            // Ok finishes this activity and starts it again with the same Intent,
                            // so onCreate repeats the permission check.
                            Refer_Earn.this.finish();
                            startActivity(getIntent());

                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen without calling super.
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the page marker, which Refer_Earn_Home sets to "refer_earn_page" when it resumes.
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
}
