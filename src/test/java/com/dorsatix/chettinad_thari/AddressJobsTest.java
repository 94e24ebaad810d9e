/*
 * Drives the address screens as a user would, under Robolectric against the stub server held by
 * the base class: it finds visible text in view trees, taps the nearest clickable ancestor, types
 * into fields and reads TextInputLayout errors. Each test starts from the signed-in checkout state
 * set in checkoutState. It then goes through the select list, the add or edit form, or the
 * reseller choice, and checks the outcome both on screen and in the server's address rows through
 * serverRow. pickPlace and addAddress chain these helpers into the country, state and city flow
 * that several tests reuse.
 */
package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.support.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses (Address_Select, Address_Add, Address_Edit). */
public class AddressJobsTest extends ShopTest {
    /**
     * Resets the static Global fields the address and order screens read, so addresses, the
     * reseller flag, gift wrap or currency chosen by one test never carry into the next.
     */
    @Before
    public void checkoutState() {
        signIn();
        cartTimerRunning(true);
        Global.Address_Id = Global.Cust_Address_Id = "";
        Global.Cur_Type = "INR";
        Global.Reseller_Address = Global.Reseller_Checked = false;
        Global.Gift_Wrap_State = "0";
        Global.Gift_wrap_amount = 0;
        Global.currency_value = 1.0;
    }

    /**
     * Depth-first search that returns the first visible TextView whose whole text equals the given
     * string, or null. Views that are not ViewGroups end the recursion because the loop condition
     * requires a ViewGroup.
     */
    static View find(View v, String text) {
        // A view that is not VISIBLE prunes its whole subtree, so text inside gone or invisible
        // containers never matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The screen's views, or with null the latest dialog's. */
    static View root(Activity a) {
        return a != null ? a.getWindow().getDecorView() : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Searches twice: once inside the await condition to learn that the text appeared, once to
     * return the view. The root is fetched anew each time, so with null it follows whichever
     * dialog is latest at that moment.
     */
    static View shown(Activity a, String text) throws Exception {
        await(() -> find(root(a), text) != null);
        return find(root(a), text);
    }

    /** Taps the text where the user would: on it, or on the row or button it sits in. */
    static void tap(Activity a, String text) throws Exception {
        View v = shown(a, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static void toast(String text) throws Exception {
        // Only the latest toast is compared, so an earlier toast with the same text no longer
        // satisfies this once another toast follows it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Unlike find, hidden layouts are included. Errors come back in depth-first layout order,
     * which fixes the order the tests expect.
     */
    static List<String> errors(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getError() != null) out.add(((TextInputLayout) v).getError().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(errors(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** A row's fields in the stub server's state. */
    static List<String> serverRow(String table, String key, String value, String... fields) throws Exception {
        for (Map<String, String> r : table(table)) {
            List<String> out = new ArrayList<>();
            for (String f : fields) out.add(r.get(f));
            // Comparing from value means a row without the key column never matches, rather than
            // throwing.
            if (value.equals(r.get(key))) return out;
        }
        return null;
    }

    /** Address_Select's row menu: item 0 edits, 1 deletes. */
    static void rowMenu(Activity select, int row, int item) throws Exception {
        RecyclerView rv = select.findViewById(R.id.sa_add_list_recycler);
        // The row must be laid out before its menu image can be found among the RecyclerView's
        // children.
        await(() -> rv.getChildCount() > row);
        rv.getChildAt(row).findViewById(R.id.sai_menu_img).performClick();
        // The menu is read as the application's latest popup window, and its item is clicked by
        // position, with that position also passed as the id.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(() -> menu.getChildCount() > item);
        menu.performItemClick(menu.getChildAt(item), item, item);
    }

    /** India, Tamil Nadu, Chennai from the dialogs, the country dialog opened again after a search closed unused (it lists
     *  every country again). Address_Edit loads each list behind a progress dialog; the user then taps its icon. */
    static void pickPlace(Activity form, boolean byIcon) throws Exception {
        // Reads the field named country_list_Array_list, declared on the form's own class, by
        // reflection, and waits until it has entries before tapping the country icon.
        Field countries = form.getClass().getDeclaredField("country_list_Array_list");
        await(() -> !((List<?>) countries.get(form)).isEmpty());
        form.findViewById(R.id.aa_country_img).performClick();
        ((SearchView) root(null).findViewById(R.id.aa_alert_search_view)).setQuery("ind", false);
        tap(null, "Close");
        form.findViewById(R.id.aa_country_img).performClick();
        // Australia does not contain "ind", so finding it shows that the reopened dialog is
        // unfiltered.
        shown(null, "Australia");
        for (String place : new String[]{"India", "Tamil Nadu", "Chennai"}) {
            // India is picked in the country dialog already open. Tamil Nadu goes with the state
            // icon, Chennai with the city icon.
            int icon = place.equals("Tamil Nadu") ? R.id.aa_state_img : R.id.aa_city_img;
            // Without byIcon no icon is tapped, and tap(null, place) waits for the name to appear
            // in whatever dialog is latest.
            if (byIcon && !place.equals("India")) {
                await(() -> !ShadowDialog.getLatestDialog().isShowing());
                form.findViewById(icon).performClick();
            }
            tap(null, place);
        }
    }

    /**
     * Opens the form by the button text, fills it with fixed mobile, pincode and address plus the
     * given name, submits, waits for the success toast and returns the screen opened next.
     */
    static Activity addAddress(Activity select, String button, String name) throws Exception {
        tap(select, button);
        Activity add = follow(select);
        pickPlace(add, false);
        type(add, R.id.aa_mobile_edt, "9876543210");
        type(add, R.id.aa_pincode_edt, "600017");
        type(add, R.id.aa_name_edt, name);
        type(add, R.id.aa_address2_edt, "22 Pondy Bazaar, T Nagar");
        add.findViewById(R.id.aa_btn_submit).performClick();
        toast("Address Added Successfully");
        return follow(add);
    }

    @Test
    public void addAnAddressWithCountryStateAndCityFromTheServerLists() throws Exception {
        Activity again = addAddress(launch(Address_Select.class, new Intent()), "+ Add New Address", "Lakshmi Raman");
        RecyclerView list = again.findViewById(R.id.sa_add_list_recycler);
        // Three rows are expected once the new address is listed; it sits at position 2 and is
        // scrolled into view before its place line is checked.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        shown(again, "Chennai, Tamil Nadu, India.");
        // The server stores ids for city, state and country, and prefixes the dial code: typed
        // 9876543210 is stored as +919876543210. reseller_type 0 marks an ordinary address.
        assertEquals(asList("1", "1", "1", "+919876543210", "0"),
                serverRow("address", "name", "Lakshmi Raman", "city", "state", "country", "phone", "reseller_type"));
    }

    @Test
    public void editAnAddressSendsTheChosenCity() throws Exception {
        Activity select = launch(Address_Select.class, new Intent());
        // Item 0 of row 0's menu edits the first address, which the next screen shows as Meena
        // Sundaram and the server keeps under id 1.
        rowMenu(select, 0, 0);
        Activity edit = follow(select);
        shown(edit, "Meena Sundaram");
        pickPlace(edit, true);
        // '#' and '&' in the address must reach the server unchanged, as the row comparison below
        // checks.
        type(edit, R.id.aa_address2_edt, "Flat #2, 3 & 4 Anna Salai");
        edit.findViewById(R.id.aa_btn_submit).performClick();
        toast("Address Updated Successfully");
        assertEquals(Address_Select.class, follow(edit).getClass());
        assertEquals(asList("Chennai", "1", "Flat #2, 3 & 4 Anna Salai", "+919840012345"),
                serverRow("address", "id", "1", "city_name", "city", "address", "phone"));
    }

    @Test
    public void removeAnAddressReloadsTheList() throws Exception {
        Activity select = launch(Address_Select.class, new Intent());
        rowMenu(select, 0, 1);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, sleeping 10 ms when idle, for at most 1000
        // rounds, and stops as soon as the deletion toast shows, before the reload's reply is
        // handled.
        for (int i = 0; i < 1000 && !"Address Deleted".equals(ShadowToast.getTextOfLatestToast()); i++)
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        synchronized (server) { // the list reloads; the stub answers under this lock, so its reply waits: no row of the emptied list stays
            await(() -> ((RecyclerView) select.findViewById(R.id.sa_add_list_recycler)).getChildCount() == 0);
        }
        shown(select, "45 Baker Street, Marylebone");
        assertNull(find(root(select), "12 Car Street, Kottaiyur"));
        // serverRow with no fields returns null only when no row has id 1.
        assertNull(serverRow("address", "id", "1"));
    }

    @Test
    public void withoutDialCodesThePhoneGoesAsTyped() throws Exception {
        // Strips country_code from every country row. The form then warns but still saves, and the
        // phone is stored without a prefix.
        for (Map<String, String> c : table("country")) c.remove("country_code");
        addAddress(launch(Address_Select.class, new Intent()), "+ Add New Address", "Lakshmi Raman");
        assertTrue(ShadowToast.showedToast("Country code not available. Please try again!"));
        assertEquals(asList("9876543210"), serverRow("address", "name", "Lakshmi Raman", "phone"));
    }

    @Test
    public void resellerAddressIsTheFromAddressAndBothMustBeChosen() throws Exception {
        Activity select = launch(Address_Select.class, new Intent());
        shown(select, "Meena Sundaram");
        tap(select, "I am a reseller");
        shown(select, "No reseller address saved");
        Activity again = addAddress(select, "+ Add Reseller Address", "Chettinad Weaves");
        List<String> reseller = serverRow("address", "name", "Chettinad Weaves", "id", "reseller_type");
        // Index 1 is reseller_type; "1" marks the reseller row, while index 0, its id, is used
        // below.
        assertEquals("1", reseller.get(1));
        tap(again, "Chettinad Weaves");
        tap(again, "Deliver Here");
        // Choosing only the reseller address is refused until a customer address is chosen too.
        toast("Please select your customer shipping Address");
        tap(again, "Meena Sundaram");
        tap(again, "Deliver Here");
        assertEquals(Place_Order.class, follow(again).getClass());
        // Address_Id ends as "1", the Meena Sundaram row, and Cust_Address_Id as the new reseller
        // row's id.
        assertEquals(asList("1", reseller.get(0)), asList(Global.Address_Id, Global.Cust_Address_Id));
    }

    @Test
    public void formsShowTheirFieldMessages() throws Exception {
        Activity add = launch(Address_Add.class, new Intent());
        View submit = add.findViewById(R.id.aa_btn_submit);
        submit.performClick();
        // The first empty submit lists six messages in layout order, with none for the city.
        assertEquals(asList("Type Your Mobile Number", "Type Your Delivery Pincode", "Type Your Full Name", "Type Your Full Address",
                "Choose Your Country", "Choose Your Respective State"), errors(root(add)));
        String[][] steps = {{"98765", "", "", "Type Your Delivery Pincode"}, {"98765", "600017", "Al", "Name should Minimum 3 characters"},
                {"98765", "600017", "Alamu", "Choose Your Country"}};
        // Each later submit is expected to show exactly the single message in s[3]; for example,
        // "Al" has 2 characters, under the 3 required.
        for (String[] s : steps) {
            type(add, R.id.aa_mobile_edt, s[0]);
            type(add, R.id.aa_pincode_edt, s[1]);
            type(add, R.id.aa_name_edt, s[2]);
            submit.performClick();
            assertEquals(asList(s[3]), errors(root(add)));
        }
        pickPlace(add, false);
        // "Short" has 5 characters, under the 10 the address needs.
        type(add, R.id.aa_address2_edt, "Short");
        submit.performClick();
        assertEquals(asList("Address should Minimum 10 characters"), errors(root(add)));

        Intent i = new Intent();
        // Every ea_ extra is set to "1", then ea_state is replaced with "Tamil%20Nadu", which the
        // screen shows decoded. The one-character name "1" then fails the 3-character minimum.
        for (String k : "id name address pincode land_mark city state country phone edt_state".split(" ")) i.putExtra("ea_" + k, "1");
        Activity edit = launch(Address_Edit.class, i.putExtra("ea_state", "Tamil%20Nadu"));
        shown(edit, "Tamil Nadu");
        edit.findViewById(R.id.aa_btn_submit).performClick();
        assertEquals(asList("Name should Minimum 3 characters"), errors(root(edit)));
    }
}
