/*
 * Robolectric tests of the home page and the screens reached from it: categories and header
 * counts, the user menu, the drawer's category tree and information links, the currency buttons,
 * the app tour and logging out. resetGlobals() sets the shared Global values each test depends on:
 * an empty page and counts, refer-and-earn off, and INR at rate 1.0. home() signs in, launches
 * Home_Page and waits for the Sarees category before returning. Other helpers find views by exact
 * text, read which screen was started, open the user popup menu and query the server directly.
 * Both logout tests share logOut(), which checks the Login_Page intent and the emptied session.
 */
package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home, drawer, currency, app tour, log out. */
public class HomeJobsTest extends ShopTest {
    @Before
    public void resetGlobals() {
        Global.ParentList_Pojo.clear();
        Global.Current_Page = Global.Noti_Count = Global.New_Arrivals = "";
        Global.refer_earn_status = 0;
        // INR at rate 1.0 keeps prices in the server's INR amounts until a test picks another
        // currency.
        Global.Currency = Global.Cur_Type = "INR";
        Global.currency_value = 1.0;
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String opened(Activity a) throws Exception {
        // Strips the dots from the started activity's short class name, so ".Nav_FAQ" becomes
        // "Nav_FAQ".
        return nextScreen(a, 2).getComponent().getShortClassName().replace(".", "");
    }

    /** The view showing exactly this text, or null. */
    static View find(View v, String text) {
        // A depth-first search that checks the view itself before its children, in order, and
        // returns the first exact match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** What the stub server answers at this path. */
    static String get(String path) throws Exception {
        // The "\\A" delimiter makes the Scanner hand back the whole response body as one token.
        return new Scanner(new URL(Global.Server_Url + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static Activity home() throws Exception {
        signIn();
        final Activity home = launch(Home_Page.class, null);
        // Categories arrive from the server after launch, so the page is returned only once Sarees
        // is shown.
        await(() -> find(home.findViewById(R.id.hp_cat_ll), "Sarees") != null);
        return home;
    }

    static View menu(Activity a) {
        tap(a, R.id.nav_user_menu);
        // The user menu opens as a popup window, read through the application shadow's latest
        // popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void homeListsCategoriesCountsAndOpensItsScreens() throws Exception {
        final Activity home = home();
        // The notification count, the refer flag and the wishlist count load separately, so all
        // three are awaited together.
        await(() -> "2".equals(Global.Noti_Count) && Global.refer_earn_status == 1 && "2".equals(text(home, R.id.nav_wh_qty_txt)));
        assertEquals("0", text(home, R.id.nav_cart_qty_txt));
        assertEquals("[Sarees, Jewellery, Homeware]", texts(home.findViewById(R.id.hp_cat_ll)).toString());
        View menu = menu(home);
        // The menu hides its Home entry while the home page is showing.
        assertEquals(View.GONE, menu.findViewById(R.id.usr_menu_home).getVisibility());
        assertEquals("(2)", ((TextView) menu.findViewById(R.id.usr_menu_my_notifications_count)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.usr_menu_refer_earn).getVisibility());
        Global.refer_earn_status = 0;   // the shop's programme is off
        // The menu is opened again so it reflects the changed flag.
        assertEquals(View.GONE, menu(home).findViewById(R.id.usr_menu_refer_earn).getVisibility());

        find(home.findViewById(R.id.hp_cat_ll), "Jewellery").performClick();
        assertEquals(Sub_Category.class, follow(home).getClass());
        // Tapping Jewellery stores its category id, 2, before Sub_Category opens.
        assertEquals("2", Global.hp_cat_id);
        tap(home, R.id.hp_new_arrivals_txt);
        // New arrivals opens Filter_Sort_Grid with Global.New_Arrivals set to "1".
        assertEquals("Filter_Sort_Grid 1", opened(home) + " " + Global.New_Arrivals);
        tap(home, R.id.hp_reviews_txt);
        assertEquals("FB_review_demo", opened(home));
        tap(home, R.id.hp_facebook_txt);
        assertEquals("FB_Web_Act", opened(home));
    }

    @Test
    public void drawerShowsUserTreeAndInformationLinks() throws Exception {
        Activity home = home();
        View tree = home.findViewById(R.id.nav_linear_ExpView);
        ((DrawerLayout) home.findViewById(R.id.nav_drawer_layout)).openDrawer(GravityCompat.START, false);
        assertEquals("user@example.com", text(home, R.id.nav_user_name));
        // Child rows stay hidden until their parents are expanded.
        assertFalse(find(tree, "Kanchipuram Silk").isShown());
        ((View) find(tree, "Sarees").getParent()).performClick();
        ((View) find(tree, "Silk Sarees").getParent()).performClick();
        assertTrue(find(tree, "Kanchipuram Silk").isShown());
        // Each row opens by its own state, at the first tap.
        ((View) find(tree, "Cotton Sarees").getParent()).performClick();
        ((View) find(tree, "Jewellery").getParent()).performClick();
        assertTrue(find(tree, "Chettinad Cotton").isShown() && find(tree, "Temple Jewellery").isShown());
        ((View) find(tree, "Kanchipuram Silk").getParent()).performClick();
        assertEquals("Filter_Sort_Grid", opened(home));
        // The leaf row writes its own id and its parents' ids, 111, 11 and 1, before the listing
        // opens.
        assertEquals("111 11 1", Global.ssc_id + " " + Global.ssc_Sub_parent_id + " " + Global.ssc_parent_id);

        String[] links = {"faq_ll Nav_FAQ", "secure_ll Nav_Secure_Payment", "termsconditions_ll Nav_TermsConditions",
                "ourstores_ll Nav_Locate_Store", "cancellation_ll Nav_Cancel_Policy", "aboutus_ll Nav_About_Us",
                "ship_policy_ll Nav_Shipping_Policy", "disclaimer_ll Nav_Disclaimer", "contactus_ll Nav_Contact_Us",
                "intellectual_prop_rights_ll Nav_Intellectual_PR", "Help_about Nav_Help_About", "take_tour Nav_App_Intro"};
        // Each entry pairs an id suffix with an activity name. The id is looked up at run time as
        // "nav_" plus the suffix and tapped, and the started screen must match the name.
        for (String link : links) {
            String[] l = link.split(" ");
            tap(home, home.getResources().getIdentifier("nav_" + l[0], "id", home.getPackageName()));
            assertEquals(l[1], opened(home));
        }
    }

    @Test
    public void currencyChoiceRepricesAndTheChosenOneIsRefused() throws Exception {
        Activity home = home();
        tap(home, R.id.nav_currency_fab);
        tap(home, R.id.nav_usa_fab);
        // Picking USD finishes home and asks for a new Home_Page, started from this intent below.
        Intent again = nextScreen(home, 5);
        assertTrue(home.isFinishing());
        assertEquals("USD", Global.Currency);
        home = start(again);
        assertEquals(Home_Page.class, home.getClass());
        tap(home, R.id.hp_new_arrivals_txt);
        final Activity list = follow(home);
        // Shows that the price now shown follows the new currency.
        await(() -> texts(list.getWindow().getDecorView()).contains("USD 150.00"));   // 12500 INR

        tap(home, R.id.nav_currency_fab);
        tap(home, R.id.nav_usa_fab);
        // Choosing the current currency again only shows a toast and starts nothing.
        assertEquals("Currency Already Chosen", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(home, 1));
    }

    static String shown(View... views) {
        StringBuilder b = new StringBuilder();
        // Writes one character per view, V when visible and - otherwise, so "-VV-" means Previous
        // hidden, Next and Skip shown, and Got it hidden.
        for (View v : views) b.append(v.getVisibility() == View.VISIBLE ? 'V' : '-');
        return b.toString();
    }

    @Test
    public void appTourPagesAndEndsAtLoginOrReturns() throws Exception {
        Activity tour = launch(Nav_App_Intro.class, null);
        View prev = tour.findViewById(R.id.AI_btn_previous), next = tour.findViewById(R.id.AI_btn_next),
                skip = tour.findViewById(R.id.AI_btn_skip), got = tour.findViewById(R.id.AI_btn_got_it);
        assertEquals("-VV-", shown(prev, next, skip, got));
        next.performClick();
        assertEquals("VV--", shown(prev, next, skip, got));
        for (int i = 0; i < 6; i++) next.performClick();
        // The last page shows only Previous and Got it.
        assertEquals("V--V", shown(prev, next, skip, got));
        prev.performClick();
        assertEquals("VV--", shown(prev, next, skip, got));
        next.performClick();
        got.performClick();
        Intent login = nextScreen(tour, 1);
        assertEquals(Login_Page.class.getName(), login.getComponent().getClassName());
        // These flags make the login screen replace the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());

        signIn();
        tour = launch(Nav_App_Intro.class, null);
        // Once signed in, Skip only finishes the tour and starts no other screen.
        tap(tour, R.id.AI_btn_skip);
        assertTrue(tour.isFinishing());
        assertNull(nextScreen(tour, 1));
    }

    static Intent logOut(Activity home) throws Exception {
        menu(home).findViewById(R.id.usr_menu_logout).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Are you sure you want to Logout?"));
        // Logout happens only after the confirmation dialog's positive button.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = nextScreen(home, 5);
        assertEquals(Login_Page.class.getName(), login.getComponent().getClassName());
        // The session must then hold neither the logged-in flag nor a user id.
        assertFalse(new SessionManager(home).isLoggedIn());
        assertNull(new SessionManager(home).getUserID());
        return login;
    }

    @Test
    public void logOutAsksThenClearsTheSession() throws Exception {
        logOut(home());
    }

    @Test
    public void logOutWithCartTimerEmptiesTheServerCartFirst() throws Exception {
        get("api/addcart?user_id=1&product=5&productvary=107&qty=1&access_token=local");
        cartTimerRunning(true);
        final Activity home = home();
        await(() -> "1".equals(text(home, R.id.nav_cart_qty_txt)));
        logOut(home);
        assertTrue(home.isFinishing());
        // The server's cart count reads zero after logout, so the cart was emptied there and not
        // just on the device.
        assertTrue(get("api/counts?user_id=1&access_token=local").contains("\"cart_count\":0"));
    }
}
