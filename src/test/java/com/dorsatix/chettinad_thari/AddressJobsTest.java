package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: addresses (Address_Select, Address_Add, Address_Edit). */
public class AddressJobsTest extends ShopTest {
    @Before
    public void checkoutState() {
        signIn();
        cartTimerRunning(true);
        Global.Address_Id = Global.Cust_Address_Id = "";
        Global.Reseller_Address = Global.Reseller_Checked = false;
        Global.Gift_Wrap_State = "0";
        Global.Gift_wrap_amount = 0;
        Global.currency_value = 1.0;
        Global.Cur_Type = "INR";
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Waits until the text shows in the activity (or, with null, the latest dialog). */
    static View shown(final Activity a, final String text) throws Exception {
        await(() -> find(root(a), text) != null);
        return find(root(a), text);
    }

    /** Taps the text where the user would: on it, or on the row or button it sits in. */
    static void tap(Activity a, String text) throws Exception {
        View v = shown(a, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static View root(Activity a) {
        return a != null ? a.getWindow().getDecorView() : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void toast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Address_Select's row menu: item 0 edits, 1 deletes. */
    static void rowMenu(Activity select, int list, int row, int item) throws Exception {
        final RecyclerView rv = select.findViewById(list);
        await(() -> rv.getChildCount() > row);
        rv.getChildAt(row).findViewById(R.id.sai_menu_img).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(() -> menu.getChildCount() > item);
        menu.performItemClick(menu.getChildAt(item), item, item);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The field errors a form shows. */
    static List<String> errors(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getError() != null) out.add(((TextInputLayout) v).getError().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(errors(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** A row of the stub server's state, read as the shop's database would be. */
    @SuppressWarnings("unchecked")
    static Map<String, String> serverRow(String table, String key, String value) throws Exception {
        Field db = ShopServer.class.getDeclaredField("db");
        db.setAccessible(true);
        for (Map<String, String> r : ((Map<String, List<Map<String, String>>>) db.get(server)).get(table))
            if (value.equals(r.get(key))) return r;
        return null;
    }

    /** Address_Edit loads the next list behind a progress dialog; the user then taps the picker icon. */
    static void byIcon(View icon) throws Exception {
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        icon.performClick();
    }

    static void pickPlace(Activity form, boolean eachByIcon) throws Exception {
        form.findViewById(R.id.aa_country_img).performClick();
        tap(null, "India");
        if (eachByIcon) byIcon(form.findViewById(R.id.aa_state_img));
        tap(null, "Tamil Nadu");
        if (eachByIcon) byIcon(form.findViewById(R.id.aa_city_img));
        tap(null, "Chennai");
    }

    static Activity addressForm(Activity select, String button, String name) throws Exception {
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
        Activity select = launch(Address_Select.class, new Intent());
        Activity again = addressForm(select, "+ Add New Address", "Lakshmi Raman");
        assertEquals(Address_Select.class, again.getClass());
        RecyclerView list = again.findViewById(R.id.sa_add_list_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        shown(again, "Chennai, Tamil Nadu, India.");
        Map<String, String> saved = serverRow("address", "name", "Lakshmi Raman");
        assertEquals(Arrays.asList("Chennai", "1", "1", "1", "+919876543210", "0"), Arrays.asList(saved.get("city_name"), saved.get("city"),
                saved.get("state"), saved.get("country"), saved.get("phone"), saved.get("reseller_type")));
    }

    @Test
    public void editAnAddressSendsTheChosenCity() throws Exception {
        Activity select = launch(Address_Select.class, new Intent());
        rowMenu(select, R.id.sa_add_list_recycler, 0, 0);
        Activity edit = follow(select);
        assertEquals("Meena Sundaram", ((EditText) edit.findViewById(R.id.aa_name_edt)).getText().toString());
        pickPlace(edit, true);
        type(edit, R.id.aa_address2_edt, "3 Anna Salai, Teynampet");
        edit.findViewById(R.id.aa_btn_submit).performClick();
        toast("Address Updated Successfully");
        assertEquals(Address_Select.class, follow(edit).getClass());
        Map<String, String> row = serverRow("address", "id", "1");
        assertEquals(Arrays.asList("Chennai", "1", "3 Anna Salai, Teynampet"), Arrays.asList(row.get("city_name"), row.get("city"), row.get("address")));
    }

    @Test
    public void removeAnAddressReloadsTheList() throws Exception {
        Activity select = launch(Address_Select.class, new Intent());
        rowMenu(select, R.id.sa_add_list_recycler, 0, 1);
        toast("Address Deleted");
        assertEquals(null, serverRow("address", "id", "1"));
        shown(select, "45 Baker Street, Marylebone");
        assertEquals(null, find(root(select), "12 Car Street, Kottaiyur"));
    }

    @Test
    public void resellerAddressIsTheFromAddressAndBothMustBeChosen() throws Exception {
        Activity select = launch(Address_Select.class, new Intent());
        shown(select, "Meena Sundaram");
        tap(select, "I am a reseller");
        shown(select, "No reseller address saved");
        Activity again = addressForm(select, "+ Add Reseller Address", "Chettinad Weaves");
        assertEquals("1", serverRow("address", "name", "Chettinad Weaves").get("reseller_type"));
        tap(again, "Chettinad Weaves");
        tap(again, "Deliver Here");
        toast("Please select your customer shipping Address");
        tap(again, "Meena Sundaram");
        tap(again, "Deliver Here");
        assertEquals(Place_Order.class, follow(again).getClass());
        assertEquals("1", Global.Address_Id);
        assertEquals(serverRow("address", "name", "Chettinad Weaves").get("id"), Global.Cust_Address_Id);
    }

    @Test
    public void formsShowTheirFieldMessages() throws Exception {
        Activity add = launch(Address_Add.class, new Intent());
        View submit = add.findViewById(R.id.aa_btn_submit);
        submit.performClick();
        assertEquals(Arrays.asList("Type Your Mobile Number", "Type Your Delivery Pincode", "Type Your Full Name", "Type Your Full Address",
                "Choose Your Country", "Choose Your Respective State"), errors(root(add)));
        type(add, R.id.aa_mobile_edt, "98765");
        submit.performClick();
        assertEquals(Arrays.asList("Type Your Delivery Pincode"), errors(root(add)));
        type(add, R.id.aa_pincode_edt, "600017");
        type(add, R.id.aa_name_edt, "Al");
        submit.performClick();
        assertEquals(Arrays.asList("Name should Minimum 3 characters"), errors(root(add)));
        type(add, R.id.aa_name_edt, "Alamu");
        submit.performClick();
        assertEquals(Arrays.asList("Choose Your Country"), errors(root(add)));
        pickPlace(add, false);
        type(add, R.id.aa_address2_edt, "Short");
        submit.performClick();
        assertEquals(Arrays.asList("Address should Minimum 10 characters"), errors(root(add)));

        Intent i = new Intent();
        for (String k : new String[]{"ea_id", "ea_name", "ea_address", "ea_pincode", "ea_land_mark", "ea_city", "ea_state", "ea_country", "ea_phone", "ea_edt_state"})
            i.putExtra(k, k.equals("ea_id") ? "1" : k.equals("ea_state") ? "Tamil%20Nadu" : "x");
        Activity edit = launch(Address_Edit.class, i);
        assertEquals("Tamil Nadu", ((EditText) edit.findViewById(R.id.aa_state_txt)).getText().toString());
        edit.findViewById(R.id.aa_btn_submit).performClick();
        assertEquals(Arrays.asList("Name should Minimum 3 characters"), errors(root(edit)));
        assertTrue(serverRow("address", "id", "1").get("name").equals("Meena Sundaram"));
    }
}
