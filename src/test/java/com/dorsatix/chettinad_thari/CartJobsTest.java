/*
 * Exercises the cart flow against the stub backend: adding from the product page starts
 * CountdownTimerService and its header countdown; the cart changes quantities, add-ons and lines;
 * gift wrap feeds the order total; the timer's end moves the cart to the wishlist; and the
 * wishlist tabs move and remove items. setUp resets the static Global state. Each test then seeds
 * the server through api calls or by editing table rows directly, drives the screens, and checks
 * both views and the backend's replies. Several tests hold the server's monitor so that a reply
 * waits while the screen's interim state is checked.
 */
package com.dorsatix.chettinad_thari;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.dorsatix.chettinad_thari.servive_class.CountdownTimerService;
import com.dorsatix.chettinad_thari.support.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Add to cart and the cart timer, cart, add-ons, gift wrap, timer expiry, wishlist. */
public class CartJobsTest extends ShopTest {

    /**
     * Clears the Global flags and amounts the cart, timer and gift wrap code read, so a previous
     * test's timer end, deletion or gift details do not leak into the next.
     */
    @Before
    public void setUp() {
        signIn();
        Global.Timer_Cancelled = Global.alret_status = Global.Cart_Delete_Status = false;
        Global.currency_value = 1.0;
        Global.Cur_Type = "INR";
        Global.Gift_Wrap_State = "0";
        Global.Gift_wrap_amount = 0.0;
        Global.GW_from_name = Global.GW_to_name = Global.GW_gift_message = "";
    }

    /** A call straight to the stub backend, for a test's own setup and checks. */
    static String api(String call) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/api/" + call + "&access_token=local").openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body makes Scanner.next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper one task at a time until the app starts the cart timer; the host then lists it. */
    static Intent timerStarted() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (s != null && s.getComponent().getClassName().equals(CountdownTimerService.class.getName())) {
                cartTimerRunning(true);
                return s;
            }
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        }
        throw new AssertionError("cart timer not started");
    }

    /**
     * Generic, so callers get the view type they assign to without a cast.
     */
    static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions not bound, so this works only
     * for rows currently laid out.
     */
    static View row(RecyclerView rv, int i, int id) {
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    /**
     * Asserts the latest alert dialog is the timer confirmation before pressing its positive
     * button, so a different dialog fails the test instead of being confirmed.
     */
    static void ok() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Timer Will be Started", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The product page is launched with an empty Intent, so the Global name and id are what select
     * the product. A non-empty price text marks the page as loaded.
     */
    static Product_Buy product(String name, String id) throws Exception {
        Global.fsg_prd_name = name;
        Global.fsg_prd_id = id;
        Product_Buy p = launch(Product_Buy.class, new Intent());
        await(() -> text(p, R.id.bn_product_price).length() > 0);
        return p;
    }

    @Test
    public void addToCartStartsTheTimerThatCountsDownInTheHeader() throws Exception {
        Product_Buy p = product("KanchipuramSilkSareeRed", "1");
        assertEquals("INR 12500.00", text(p, R.id.bn_product_price));
        view(p, R.id.bn_add_to_cart_lin).performClick();
        ok();
        Intent timer = timerStarted();
        await(() -> "1".equals(text(p, R.id.nav_cart_qty_txt)));
        assertTrue(ShadowToast.showedToast("Product added to cart") && ShadowToast.showedToast("Timer is Started"));
        assertEquals(View.GONE, view(p, R.id.bn_add_to_cart_lin).getVisibility());

        // The service is started by hand with flags 0 and start id 1, from the intent the app
        // asked for.
        Robolectric.buildService(CountdownTimerService.class, timer).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, view(p, R.id.nav_timer_ll).getVisibility());
        // From 15:00, two idle seconds leave 14:58; one more second, on the cart, gives 57.
        assertEquals("14", text(p, R.id.nav_min_txt_view));
        assertEquals("58", text(p, R.id.nav_sec_txt_view));

        view(p, R.id.bn_go_to_cart_lin).performClick();
        Activity cart = follow(p);
        assertEquals(Cart.class, cart.getClass());
        RecyclerView rv = view(cart, R.id.cart_cart_recycler);
        await(() -> rv.getChildCount() == 1);
        // texts returns the row texts; only inclusion is checked, not their order.
        assertTrue(texts(rv).containsAll(Arrays.asList("Kanchipuram Silk Saree Red", "INR 12500.00")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("57", text(cart, R.id.nav_sec_txt_view));
    }

    @Test
    public void timerEndMovesTheCartIntoTheWishlistOnceAndOpensIt() throws Exception {
        // Seeds the cart through the backend so the home header shows a count of 1 without any
        // add-to-cart flow.
        api("addcart?user_id=1&product=1&productvary=101&qty=1");
        cartTimerRunning(true);
        ActivityController<Home_Page> home = Robolectric.buildActivity(Home_Page.class).setup();
        await(() -> "1".equals(text(home.get(), R.id.nav_cart_qty_txt)));
        view(home.get(), R.id.nav_user_cart_rl).performClick();
        Intent toCart = nextScreen(home.get(), 5);
        home.pause().stop();
        start(toCart);
        ValueAnimator.setDurationScale(0f); // animations off, as on a test device: 900 ticks run faster
        Robolectric.buildService(CountdownTimerService.class).create().startCommand(0, 1);
        // Fifteen minutes of idle time let all 900 ticks of the countdown run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        await(() -> ShadowToast.showedToast("Your Cart items Removed"));
        // Thirty rounds of idling and sleeping give the replies that follow the expiry time to
        // arrive and post their work.
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        List<Intent> wishlists = new ArrayList<>();
        // Drains every started activity, keeping only the Wish_List starts; exactly one is
        // expected, so the expiry opens the wishlist once.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(Wish_List.class.getName())) wishlists.add(i);
        assertEquals(1, wishlists.size());
        assertTrue(api("counts?user_id=1").contains("\"cart_count\":0"));

        start(wishlists.get(0));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("All the Items are moved to Wishlsit", shadowOf(d).getMessage().toString());
        // Global.avai_wh_count_txt is a static TextView the wishlist screen fills with the
        // available count.
        await(() -> "(2)".equals(text(Global.avai_wh_count_txt)));
    }

    static Cart cart(int lines) throws Exception {
        cartTimerRunning(true);
        Cart c = launch(Cart.class, new Intent());
        RecyclerView rv = view(c, R.id.cart_cart_recycler);
        await(() -> rv.getChildCount() == lines);
        return c;
    }

    @Test
    public void cartChangesQuantityAndAddOnsRemovesALineAndProceeds() throws Exception {
        api("addcart?user_id=1&product=1&productvary=101&qty=1");
        api("addcart?user_id=1&product=5&productvary=107&qty=1");
        // Switches the user's currency to USD; the same lines then show in USD, e.g. 150.00 for
        // the saree shown as INR 12500.00 elsewhere.
        api("update_currency?user_id=1&currency=USD");
        Cart c = cart(2);
        RecyclerView rv = view(c, R.id.cart_cart_recycler);
        assertTrue(texts(rv).containsAll(Arrays.asList("Kanchipuram Silk Saree Red", "USD 150.00", "Chettinad Cotton Saree Maroon", "USD 22.20")));

        row(rv, 0, R.id.po_ci_pop_up_btn).performClick();
        ListView qty = (ListView) ((Cart.Cart_List_Adapter.ViewHolder) rv.findViewHolderForAdapterPosition(0)).qty_pop_up.getContentView();
        // The quantity popup offers five entries; position 1 picks quantity 2, so the line becomes
        // 2 × 150.00 = 300.00.
        assertEquals(5, qty.getCount());
        qty.performItemClick(null, 1, 1);
        assertEquals("Quantity: 2", ShadowToast.getTextOfLatestToast());
        await(() -> ShadowToast.showedToast("Cart Quantity Updated") && texts(rv).contains("USD 300.00"));

        row(rv, 0, R.id.btn_tocheck_addons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = c.getSupportFragmentManager().findFragmentByTag("Cart_Addons_Dialog").getView();
        RecyclerView offered = dialog.findViewById(R.id.rv_available_addons);
        await(() -> offered.getChildCount() == 2);
        assertEquals(Arrays.asList("Blouse stitching", "USD 7.80", "Fall and pico", "USD 1.80"), texts(offered));
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_already_addon).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_already_addons).getVisibility());
        row(offered, 0, R.id.cb_available_item).performClick();
        dialog.findViewById(R.id.btn_save_addons_dg).performClick();
        // Checking the first add-on at 7.80 adds it once per unit: 300.00 + 2 × 7.80 = 315.60.
        await(() -> ShadowToast.showedToast("Addons Saved") && texts(rv).contains("USD 315.60"));

        row(rv, 1, R.id.po_ci_prd_del_img).performClick();
        await(() -> ShadowToast.showedToast("Product deleted from cart") && "1".equals(text(c, R.id.nav_cart_qty_txt)));
        // The backend keeps INR totals: after the second line is deleted, 26300 remains for the
        // two units of the first line with their add-on.
        assertTrue(api("ViewCartDetails?user_id=1").contains("\"total\":26300"));

        view(c, R.id.cart_btm_proceed_btn).performClick();
        // With saved addresses, proceeding opens Address_Select; once both are removed it opens
        // Address_Add.
        assertEquals(Address_Select.class.getName(), nextScreen(c, 2).getComponent().getClassName());
        api("removeaddress?user_id=1&address_id=1");
        api("removeaddress?user_id=1&address_id=2");
        view(c, R.id.cart_btm_proceed_btn).performClick();
        assertEquals(Address_Add.class.getName(), nextScreen(c, 2).getComponent().getClassName());
    }

    /**
     * Only positions with a bound holder are read, so after a scroll the list holds just the rows
     * on screen and its size varies.
     */
    static List<Boolean> checked(RecyclerView list, int box) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null) out.add(((CheckBox) h.itemView.findViewById(box)).isChecked());
        }
        return out;
    }

    @Test
    public void longAddOnListsShowWhatIsQueuedAndALongCartReloadsUnderTheUsersScroll() throws Exception {
        for (String line : new String[]{"1&productvary=101", "5&productvary=107", "9&productvary=113", "10&productvary=114", "6&productvary=109"})
            api("addcart?user_id=1&qty=1&product=" + line);
        // Appends twelve copies of addons.get(1) with ids 5 to 16. Each is a new LinkedHashMap, so
        // the original row is left untouched.
        List<Map<String, String>> addons = table("addon");
        for (int i = 5; i <= 16; i++) {
            Map<String, String> a = new LinkedHashMap<>(addons.get(1));
            a.put("id", "" + i);
            addons.add(a);
        }
        // Pre-selects six add-ons for product 1; 13900 less the line's 12500 is what they add.
        api("store_addonprice?user_id=1&pro_id=1&selected_available=1,2,5,6,7,8&unselected_already=");
        cartTimerRunning(true);
        Cart c = launch(Cart.class, new Intent());
        RecyclerView rv = view(c, R.id.cart_cart_recycler);
        await(() -> texts(rv).contains("INR 13900.00"));

        row(rv, 0, R.id.btn_tocheck_addons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = c.getSupportFragmentManager().findFragmentByTag("Cart_Addons_Dialog").getView();
        RecyclerView added = dialog.findViewById(R.id.rv_already_addons), offered = dialog.findViewById(R.id.rv_available_addons);
        await(() -> added.getChildCount() > 0 && offered.getChildCount() > 0);
        row(added, 0, R.id.cb_already_item).performClick();
        row(offered, 0, R.id.cb_available_item).performClick();
        // After toggling row 0 of each list, scrolling far down must show only untouched rows,
        // already ones checked and offered ones unchecked, so the toggles do not follow recycled
        // holders.
        added.scrollBy(0, 2000);
        offered.scrollBy(0, 2000);
        assertFalse(checked(added, R.id.cb_already_item).contains(false));
        assertFalse(checked(offered, R.id.cb_available_item).contains(true));
        added.scrollBy(0, -2000);
        offered.scrollBy(0, -2000);
        // Back at the top, row 0 keeps both toggles, and it is the only checked offered row,
        // because lastIndexOf(true) is 0.
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(checked(added, R.id.cb_already_item).get(0),
                checked(offered, R.id.cb_available_item).get(0), checked(offered, R.id.cb_available_item).lastIndexOf(true) == 0));
        synchronized (server) { // the shop answers the save only once the dialog is closed
            dialog.findViewById(R.id.btn_save_addons_dg).performClick();
            dialog.findViewById(R.id.btn_cancel_addons_dg).performClick();
            await(() -> c.getSupportFragmentManager().findFragmentByTag("Cart_Addons_Dialog") == null);
        }
        // The saved change lowers the line by 500, from 13900 to 13400.
        await(() -> ShadowToast.showedToast("Addons Saved") && texts(rv).contains("INR 13400.00"));

        row(rv, 0, R.id.po_ci_pop_up_btn).performClick();
        ((ListView) ((Cart.Cart_List_Adapter.ViewHolder) rv.findViewHolderForAdapterPosition(0)).qty_pop_up.getContentView()).performItemClick(null, 1, 1);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Stops pumping at the update toast, so the scroll below happens while the cart is still
        // reloading.
        for (int i = 0; i < 1000 && !ShadowToast.showedToast("Cart Quantity Updated"); i++) if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        rv.scrollBy(0, 2000); // on down the list while it reloads
        await(() -> rv.getAdapter().getItemCount() == 5 && rv.getChildCount() > 0);
    }

    @Test
    public void removingEveryLineShowsTheEmptyCartAndStopsTheTimer() throws Exception {
        api("addcart?user_id=1&product=1&productvary=101&qty=1");
        api("addcart?user_id=1&product=5&productvary=107&qty=1");
        Cart c = cart(2);
        RecyclerView rv = view(c, R.id.cart_cart_recycler);
        // Both delete taps are made back to back, before any reload, using the holders bound at
        // that moment.
        row(rv, 0, R.id.po_ci_prd_del_img).performClick();
        row(rv, 1, R.id.po_ci_prd_del_img).performClick();
        await(() -> view(c, R.id.cart_cts_rel).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, view(c, R.id.cart_bottom_ll).getVisibility());
        assertEquals(View.GONE, view(c, R.id.nav_timer_ll).getVisibility());
        // The next stopped service must be the timer, so emptying the cart stops it.
        assertEquals(CountdownTimerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(api("counts?user_id=1").contains("\"cart_count\":0"));
        view(c, R.id.cart_cts_btn).performClick();
        assertTrue(c.isFinishing());
        assertEquals(Home_Page.class.getName(), nextScreen(c, 2).getComponent().getClassName());
    }

    @Test
    public void buyNowOpensTheCartAndAnUnavailableProductClosesItsPage() throws Exception {
        Product_Buy p = product("ChettinadSilkSareeMustard", "4");
        view(p, R.id.bn_bn_linear).performClick();
        ok();
        timerStarted();
        // Buy now moves on to the next screen and finishes the product page; that intent is
        // started to check the cart holds the product.
        Intent next = nextScreen(p, 5);
        assertTrue(p.isFinishing());
        RecyclerView rv = view(start(next), R.id.cart_cart_recycler);
        await(() -> texts(rv).contains("Chettinad Silk Saree Mustard"));

        Product_Buy again = product("ChettinadSilkSareeMustard", "4");
        // Reopening a product already in the cart shows go-to-cart in place of add-to-cart.
        assertEquals(View.GONE, view(again, R.id.bn_add_to_cart_lin).getVisibility());
        assertEquals(View.VISIBLE, view(again, R.id.bn_go_to_cart_lin).getVisibility());

        Product_Buy gone = product("BrassKuthuVilakku", "12");
        view(gone, R.id.bn_add_to_cart_lin).performClick();
        // Product 12 cannot be added: the page closes itself with Global.product_not_available,
        // and the cart count stays at 1.
        await(gone::isFinishing);
        assertEquals(Global.product_not_available, ShadowToast.getTextOfLatestToast());
        assertTrue(api("counts?user_id=1").contains("\"cart_count\":1"));
    }

    @Test
    public void giftWrapSendsItsDetailsOnlyWhenAllAreGivenAndItsPriceReachesTheOrderTotal() throws Exception {
        api("addcart?user_id=1&product=1&productvary=101&qty=1");
        cartTimerRunning(true);
        Global.Address_Id = "1";
        // Sets the stub's gift_wrapper setting to 50.5 before the order screen reads it.
        for (Map<String, String> set : table("setting")) if (set.get("key").equals("gift_wrapper")) set.put("value", "50.5");
        ActivityController<Place_Order> order = Robolectric.buildActivity(Place_Order.class).setup();
        Place_Order po = order.get();
        await(() -> !"0".equals(text(po, R.id.po_final_total_txt)));
        assertEquals("13245.0", text(po, R.id.po_final_total_txt));
        view(po, R.id.po_gw_rl).performClick();
        Intent next = nextScreen(po, 2);
        order.pause();
        Activity gw = start(next);
        ((EditText) view(gw, R.id.et_from_giftwrap)).setText("Meena");
        ((EditText) view(gw, R.id.et_to_giftwrap)).setText("Anitha");
        // The preview adds punctuation to the typed names: a comma after the recipient's and a
        // full stop after the sender's.
        assertEquals(Arrays.asList("Anitha,", "Meena."), Arrays.asList(text(gw, R.id.tv_to_name_gw), text(gw, R.id.tv_from_name_gw)));
        view(gw, R.id.btn_submit_giftwarp).performClick();
        // Without a message the submit is not accepted: the screen stays open, the progress view
        // is hidden and Gift_Wrap_State stays "0".
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        assertEquals(View.GONE, view(gw, R.id.nav_progress_rl).getVisibility());
        assertFalse(gw.isFinishing());
        assertEquals("0", Global.Gift_Wrap_State);

        ((EditText) view(gw, R.id.et_msg_giftwrap)).setText("Happy Deepavali!");
        view(gw, R.id.btn_submit_giftwarp).performClick();
        await(gw::isFinishing);
        assertEquals("Your gift details added", ShadowToast.getTextOfLatestToast());
        order.resume();
        assertEquals("50.5", text(po, R.id.po_gift_wrap_txt));
        // The order total grows by the wrapping price: 13245.0 + 50.5 = 13295.5.
        assertEquals("13295.5", text(po, R.id.po_final_total_txt));

        // The cart emptied meanwhile: the shop refuses the details, and the screen says so and frees itself.
        api("removefromcart?user_id=1&product_id=1");
        Activity again = launch(Gift_Wrap.class, new Intent());
        view(again, R.id.btn_submit_giftwarp).performClick();
        await(() -> ShadowToast.showedToast("Your cart is empty"));
        assertEquals(View.GONE, view(again, R.id.nav_progress_rl).getVisibility());
        // An account the shop no longer knows: the gift wrap price itself is refused.
        table("user").remove(0);
        view(again, R.id.btn_submit_giftwarp).performClick();
        await(() -> ShadowToast.showedToast("User not found"));
        assertEquals(View.GONE, view(again, R.id.nav_progress_rl).getVisibility());
    }

    @Test
    public void wishlistTabsMoveOneAndAllToTheCartAndRemove() throws Exception {
        api("AddtoWishlist?user_id=1&product_id=107");
        Activity w = launch(Wish_List.class, new Intent());
        // Waits for both tab counts, shown in parentheses, before reading the rows.
        await(() -> "(2)".equals(text(Global.avai_wh_count_txt)) && "(1)".equals(text(Global.un_avai_wh_count_txt)));
        RecyclerView av = view(w, R.id.wh_av_recycler), un = view(w, R.id.wh_unav_recycler);
        await(() -> av.getChildCount() == 2 && un.getChildCount() == 1);
        assertEquals(Arrays.asList("Kanchipuram Silk", "Kanchipuram Silk Saree Blue", "INR 13400.00", "Move to Cart",
                "Chettinad Cotton", "Chettinad Cotton Saree Maroon", "INR 1850.00", "Move to Cart"), texts(av));
        assertEquals(Arrays.asList("Brass Kuthu Vilakku", "INR 3200.00"), texts(un));

        row(av, 0, R.id.wh_ri_move_to_cart).performClick();
        ok();
        timerStarted();
        await(() -> ShadowToast.showedToast("Product added to cart") && "1".equals(text(w, R.id.nav_cart_qty_txt)));

        row(av, 1, R.id.wh_ri_del_img).performClick();
        await(() -> "(1)".equals(text(Global.avai_wh_count_txt)) && av.getChildCount() == 1);
        View image = row(un, 0, R.id.wh_ri_prd_img);
        // Counts live Volley NetworkDispatcher threads; an equal count afterwards means no new
        // request queue started its dispatchers meanwhile.
        Callable<Long> dispatchers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        long before = dispatchers.call();
        row(un, 0, R.id.wh_ri_del_img).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Pumps until the unavailable tab's progress view shows, which marks the removal done and
        // the reload started.
        for (int i = 0; i < 1000 && view(w, R.id.wh_unav_progress_rl).getVisibility() != View.VISIBLE; i++)
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        synchronized (server) { // the removal is done and the list reloads; the stub answers under this lock, so its reply waits
            image.performClick(); // the removed row's image: nothing to open
            await(() -> un.getChildCount() == 0);
        }
        await(() -> view(w, R.id.wh_unav_no_more_ll).getVisibility() == View.VISIBLE && un.getChildCount() == 0);
        // An empty unavailable tab shows no count text at all, not "(0)".
        assertEquals("", text(Global.un_avai_wh_count_txt));
        assertEquals(before, (long) dispatchers.call());

        view(w, R.id.wh_av_add_all_ll).performClick();
        Intent next = nextScreen(w, 5);
        assertEquals(Cart.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Product Moved to Cart") && w.isFinishing());
        assertTrue(api("ViewCartDetails?user_id=1").contains("\"quantity\":\"2\""));
        assertTrue(api("counts?user_id=1").contains("\"wishlist_count\":0"));

        for (String v : new String[]{"107", "101", "113"}) api("AddtoWishlist?user_id=1&product_id=" + v);
        Activity w2 = launch(Wish_List.class, new Intent());
        RecyclerView av2 = view(w2, R.id.wh_av_recycler);
        await(() -> av2.getChildCount() >= 2 && av2.getAdapter().getItemCount() == 3);
        // Two deletes back to back on rows 0 and 1 leave only the third product, Jhumka Earrings.
        row(av2, 0, R.id.wh_ri_del_img).performClick();
        row(av2, 1, R.id.wh_ri_del_img).performClick();
        await(() -> "(1)".equals(text(Global.avai_wh_count_txt)) && av2.getChildCount() == 1);
        assertEquals("Jhumka Earrings", text(row(av2, 0, R.id.wh_ri_prd_number)));
        view(w2, R.id.wh_av_clr_all_ll).performClick();
        await(() -> view(w2, R.id.wh_av_cts_rel).getVisibility() == View.VISIBLE);
        assertTrue(api("counts?user_id=1").contains("\"wishlist_count\":0"));
    }

    @Test
    public void availableWishlistReloadedOnResumeShowsItsRowsAgain() throws Exception {
        // Removing product 3 empties the available tab, so the empty view shows first.
        api("RemoveFromWishlist?product_id=3&user_id=1");
        ActivityController<Wish_List> c = Robolectric.buildActivity(Wish_List.class, new Intent()).setup();
        Wish_List w = c.get();
        RecyclerView av = view(w, R.id.wh_av_recycler);
        await(() -> view(w, R.id.wh_av_cts_rel).getVisibility() == View.VISIBLE);
        api("AddtoWishlist?user_id=1&product_id=107");
        Global.alret_status = true; // as the cart timer's end leaves it
        // With alret_status set, resuming reloads the tab, which now lists the newly added
        // product.
        c.pause().resume();
        await(() -> view(w, R.id.wh_av_bottom_ll).getVisibility() == View.VISIBLE
                && view(w, R.id.wh_av_recyc_rl).getVisibility() == View.VISIBLE && av.getChildCount() == 1);
        Global.alret_status = true;
        synchronized (server) { // the reload's reply held back: the emptied list shows no rows meanwhile
            c.pause().resume();
            await(() -> av.getChildCount() == 0);
        }
        await(() -> av.getChildCount() == 1);
    }

    @Test
    public void withoutTheTimerCartScreensCloseAndTheHeldCartGoesToTheWishlist() throws Exception {
        api("addcart?user_id=1&product=1&productvary=101&qty=1");
        // No call to cartTimerRunning(true) here, unlike the other cart-screen tests, so the cart
        // screen closes as soon as it is launched.
        Activity c;
        synchronized (server) { // the counts' reply, which shows the row for a held cart, waits: the row as onResume leaves it
            c = launch(Cart.class, new Intent());
            assertTrue(c.isFinishing());
            assertEquals(View.GONE, view(c, R.id.nav_timer_ll).getVisibility());
        }
        // The held cart line ends in the available wishlist and the cart count drops to 0.
        await(() -> api("counts?user_id=1").contains("\"cart_count\":0"));
        assertTrue(api("available_wishlist?user_id=1").contains("Kanchipuram Silk Saree Red"));
        // The gift wrap screen also closes itself while the timer is not running.
        assertTrue(launch(Gift_Wrap.class, new Intent()).isFinishing());
    }
}
