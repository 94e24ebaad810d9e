/*
 * Robolectric tests that drive the shop's catalogue screens against the shop server: home
 * categories, the subcategory and sub-subcategory lists, the Filter_Sort_Grid listing, sorting,
 * filtering, search, the product page with zoom, and the wishlist heart. They check the texts,
 * icons, toasts and requests those screens produce. Before each test, fresh() signs in, resets the
 * API base, empties the filter and listing globals and points the sub-subcategory globals at
 * Kanchipuram Silk, so a plain listing opens on RED, GREEN and BLUE. The static helpers read a
 * screen as a list of texts, run the main looper, scroll rows into existence and rebind reused
 * rows. names() is the common step that waits for a listing to load before any test reads it.
 */
package com.dorsatix.chettinad_thari;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorsatix.chettinad_thari.support.AppController;
import com.dorsatix.chettinad_thari.support.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Browse categories, product listing, search, product page, wishlist from listing and product. */
public class CatalogueJobsTest extends ShopTest {
    /**
     * The three products of the Kanchipuram Silk listing. The order in each expected list shows
     * which sort or filter is being checked.
     */
    static final String RED = "Kanchipuram Silk Saree Red", GREEN = "Kanchipuram Silk Saree Green", BLUE = "Kanchipuram Silk Saree Blue";

    @Before
    public void fresh() {
        signIn();
        // One test points Global.Api_Url at an unreachable port, so the base is rebuilt here to
        // keep that setting from carrying into the next test.
        Global.Api_Url = Global.Server_Url + "api/";
        // Global is static and outlives each activity, so earlier ticks, sort choice, new-arrivals
        // mode and heart progress are cleared here; left in place, they would narrow or reorder
        // the next test's listing.
        Global.ParentList_Pojo.clear();
        Global.New_Arrivals = Global.sort_by_status = Global.Filtered_Url = "";
        Global.price_List_array.clear();
        Global.price_List_boolean_array.clear();
        Global.type_List_array.clear();
        Global.color_List_array.clear();
        Global.design_List_array.clear();
        Global.pb_wh_status = false;
        // The sub-subcategory row Kanchipuram Silk leaves these (Sub_Sub_Category).
        Global.ssc_id = "111"; Global.ssc_Name = "KanchipuramSilk"; Global.ssc_Sub_parent = "SilkSarees";
        Global.ssc_Sub_parent_id = "11"; Global.ssc_parent_name = "Sarees"; Global.ssc_parent_id = "1";
    }

    /**
     * Yields every text under the window in one bracketed, comma-separated string such as "[a, b,
     * c]", so a test can check a run of neighbouring texts with contains().
     */
    static String screen(Activity a) { return texts(a.getWindow().getDecorView()).toString(); }

    static RecyclerView list(Activity a, int id) { return (RecyclerView) a.findViewById(id); }

    /**
     * Advances the main looper by 400 ms, running posted work and delayed work due by then, such
     * as the layout passes that follow a scroll or a tap.
     */
    static void settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); }

    static void tap(Activity a, int id) { a.findViewById(id).performClick(); }

    /**
     * RecyclerView only creates views for laid-out positions, so the list is scrolled there and
     * settled before the layout manager is asked.
     */
    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        settle();
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    /** The texts of the row at from once bound to the item at to, as RecyclerView rebinds a row it reuses. */
    static List<String> reused(RecyclerView rv, int from, int to) {
        RecyclerView.ViewHolder h = rv.findContainingViewHolder(row(rv, from));
        // Binding position to onto a holder already filled for from catches a bind that sets a
        // view in only one branch. For example, Green's row, which has no offer price, is rebound
        // to Blue and must then show Blue's USD 186.00.
        rv.getAdapter().bindViewHolder(h, to);
        return texts(h.itemView);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, read through its shadow,
     * so tests can compare it with R.drawable ids.
     */
    static int icon(View v) { return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId(); }

    static boolean shows(Activity a, int id, String text) { return ((TextView) a.findViewById(id)).getText().toString().equals(text); }

    /** The listing's products by name, in the order shown. */
    static List<String> names(Activity fsg) throws Exception {
        // Waits for either a grid adapter or the no-more layout, so an empty result ends the wait
        // and the loop below, which checks the adapter for null, returns an empty list.
        await(() -> list(fsg, R.id.fsg_gv_recycler).getAdapter() != null || fsg.findViewById(R.id.fsg_no_more_ll).isShown());
        settle();
        RecyclerView rv = list(fsg, R.id.fsg_gv_recycler);
        List<String> out = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++)
            out.add(((TextView) row(rv, i).findViewById(R.id.fsg_gv_prd_name)).getText().toString());
        return out;
    }

    /** The user's currency, as the currency button sets it. */
    static void currency(String code) throws Exception {
        // Sends the currency change straight to the update_currency endpoint for user 1 with the
        // access token appended. Opening the stream is enough to issue the GET, and the screens
        // launched afterwards are priced in that code.
        new URL(Global.Api_Url + "update_currency?user_id=1&currency=" + code + Global.Access_Token).openStream().close();
    }

    /** Ticks an option in a tab of the open filter panel. */
    static void tick(Activity fsg, int tab, int recycler, String label) {
        // Settles first so the panel opened by the caller's tap is laid out. Then it opens the
        // tab, clicks the check box of the row whose name equals label exactly, for example
        // "Cotton (1)" with its count, and fails if no row matches.
        settle();
        tap(fsg, tab);
        RecyclerView rv = list(fsg, recycler);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = row(rv, i);
            if (((TextView) r.findViewById(R.id.fsg_ff_name_txt)).getText().toString().equals(label)) {
                r.findViewById(R.id.fsg_ff_check_box).performClick();
                return;
            }
        }
        fail(label + " not offered");
    }

    /**
     * The pages a listing asks the shop for while the user scrolls to its end three times, each
     * time scrolling back up a little and then down in steps, as a fling does, before any reply.
     */
    static List<String> pagesOnFlings(Activity fsg) throws Exception {
        List<String> pages = new ArrayList<>();
        // Records each queued productlistbasedonfilters request. The regex keeps only the digits
        // after "&page=", so a URL ending in "&page=2&sort=x" is logged as "2".
        AppController.getInstance().getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().contains("productlistbasedonfilters"))
                pages.add(r.getUrl().replaceAll(".*&page=(\\d+).*", "$1"));
        });
        RecyclerView rv = list(fsg, R.id.fsg_gv_recycler);
        // Each round scrolls up 100 px and then down 600 px in 30 steps of 20, reaching the end
        // several times in one gesture. A listing that asks for a page on each such step would log
        // duplicates. The await lets the reply land before the next round.
        for (int fling = 0; fling < 3; fling++) {
            rv.scrollBy(0, -100);
            for (int i = 0; i < 30; i++) rv.scrollBy(0, 20);
            await(() -> !fsg.findViewById(R.id.fsg_gv_progress_Bar).isShown());
        }
        return pages;
    }

    static ViewGroup stack(Activity fsg) { return (ViewGroup) fsg.findViewById(R.id.fsg_swipeStack); }

    static String topCard(Activity fsg) {
        // The last child of the swipe stack is read as the top card, the one drawn over the
        // others.
        return ((TextView) stack(fsg).getChildAt(stack(fsg).getChildCount() - 1).findViewById(R.id.fsg_nsv_product_name)).getText().toString();
    }

    @Test
    public void browseFromHomeToListingAndBackUp() throws Exception {
        Activity home = launch(Home_Page.class, new Intent());
        await(() -> screen(home).contains("Sarees"));
        // Clicks whichever touchable in the category strip carries the text Sarees.
        for (View v : home.findViewById(R.id.hp_cat_ll).getTouchables()) if (((TextView) v).getText().equals("Sarees")) v.performClick();
        Activity sub = follow(home);
        await(() -> list(sub, R.id.sc_recycler_view).getAdapter() != null);
        assertTrue(screen(sub), screen(sub).contains("Home, Sarees, Silk Sarees, Handwoven pure silk sarees, Cotton Sarees"));
        row(list(sub, R.id.sc_recycler_view), 0).findViewById(R.id.sc_item_ll).performClick();
        Activity ssc = follow(sub);
        await(() -> list(ssc, R.id.ssc_recycler_view).getAdapter() != null);
        assertTrue(screen(ssc), screen(ssc).contains("Home, Sarees, SilkSarees, Kanchipuram Silk, Kanchipuram silk with zari borders, Chettinad Silk"));
        row(list(ssc, R.id.ssc_recycler_view), 0).findViewById(R.id.sc_item_ll).performClick();
        assertEquals(Arrays.asList(RED, GREEN, BLUE), names(follow(ssc)));
        // The breadcrumbs: the category goes back to the subcategories, Home opens the home page.
        tap(ssc, R.id.ssc_cat_sc_name);
        assertTrue(ssc.isFinishing());
        tap(ssc, R.id.ssc_home_page_txt);
        // The Home breadcrumb on the sub-subcategory screen starts Home_Page rather than
        // finishing, unlike the category breadcrumb above it.
        assertEquals(Home_Page.class.getName(), nextScreen(ssc, 1).getComponent().getClassName());
        tap(sub, R.id.sc_home_page_txt);
        assertTrue(sub.isFinishing());
        // Category 9 gets no subcategories, so the screen must show its no-more layout instead of
        // a list.
        Global.hp_cat_id = "9";
        Activity none = launch(Sub_Category.class, new Intent());
        await(() -> none.findViewById(R.id.sc_no_more_ll).isShown());
        // Names holding an ampersand reach the shop whole.
        Global.hp_cat_id = Global.sub_cat_parent_id = "1";
        Global.hp_cat_name = Global.sub_cat_parent = "Sarees&Dhotis";
        Global.sub_cat_id = "11";
        Global.sub_cat_name = "Silk&Tussar";
        Activity amp = launch(Sub_Category.class, new Intent());
        await(() -> list(amp, R.id.sc_recycler_view).getAdapter() != null || amp.findViewById(R.id.sc_no_more_ll).isShown());
        // Seeing Silk Sarees shows that the request carrying "Sarees&Dhotis" and "Silk&Tussar" was
        // answered as for the plain category.
        assertTrue(screen(amp), screen(amp).contains("Silk Sarees"));
        Activity amp2 = launch(Sub_Sub_Category.class, new Intent());
        await(() -> list(amp2, R.id.ssc_recycler_view).getAdapter() != null || amp2.findViewById(R.id.ssc_no_more_ll).isShown());
        assertTrue(screen(amp2), screen(amp2).contains("Kanchipuram Silk"));
    }

    @Test
    public void listingInFourViewsInTheChosenCurrencyOpensAProduct() throws Exception {
        currency("USD");
        Activity fsg = launch(Filter_Sort_Grid.class, new Intent());
        names(fsg);
        RecyclerView rv = list(fsg, R.id.fsg_gv_recycler);
        // Red carries an offer and shows two prices, USD 150.00 and USD 179.88, while Green below
        // shows only one.
        assertEquals("[" + RED + ", Kanchipuram Silk, USD 150.00, USD 179.88]", texts(row(rv, 0)).toString());
        assertEquals("[" + GREEN + ", Kanchipuram Silk, USD 141.60]", texts(row(rv, 1)).toString());
        // Blue's heart loads already red, as a product already in the wishlist.
        assertEquals(R.drawable.whish_list_red, icon(row(rv, 2).findViewById(R.id.fsg_gv_wh_img)));
        assertTrue(reused(rv, 1, 2).contains("USD 186.00"));   // Green's row, without an offer, reused for Blue
        // Each tap on fsg_rlGrid moves to the next view: grid, list (fsg_lv_prd_name), detail
        // (fsg_dv_prd_name), swipe stack, and back to the grid. The same rebind check is repeated
        // in each view.
        tap(fsg, R.id.fsg_rlGrid);
        await(() -> fsg.findViewById(R.id.fsg_lv_prd_name) != null);
        assertTrue(screen(fsg), screen(fsg).contains("Detail, Sort, Filter, " + RED + ", Silk Sarees, USD 150.00"));
        assertTrue(reused(list(fsg, R.id.fsg_gv_recycler), 1, 2).contains("USD 186.00"));
        assertEquals(Arrays.asList("2"), pagesOnFlings(fsg));   // asked once; empty, so the last
        tap(fsg, R.id.fsg_rlGrid);
        await(() -> fsg.findViewById(R.id.fsg_dv_prd_name) != null);
        assertTrue(screen(fsg), screen(fsg).contains("Swipe, Sort, Filter, " + RED + ", Silk Sarees, Kanchipuram Silk, USD 150.00"));
        assertTrue(reused(list(fsg, R.id.fsg_gv_recycler), 1, 2).contains("USD 186.00"));
        assertEquals(Arrays.asList("2"), pagesOnFlings(fsg));
        tap(fsg, R.id.fsg_rlGrid);
        await(() -> stack(fsg) != null && stack(fsg).getChildCount() > 0);
        // The cards swiped away one by one; the empty stack asks for the next page, which is empty.
        for (String top : new String[]{RED, GREEN, BLUE}) {
            assertEquals(top, topCard(fsg));
            tap(fsg, R.id.fsg_buttonSwipeLeft);
            settle();
        }
        // After the third swipe the stack is empty, so the reload button shows and the swipe-left
        // button hides.
        await(() -> fsg.findViewById(R.id.fsg_swipe_reload).isShown());
        assertFalse(fsg.findViewById(R.id.fsg_buttonSwipeLeft).isShown());
        // Reload refills the stack from the start, with Red on top again.
        tap(fsg, R.id.fsg_swipe_reload);
        await(() -> stack(fsg).getChildCount() > 0);
        assertEquals(RED, topCard(fsg));
        tap(fsg, R.id.fsg_rlGrid);
        // The fourth tap brings back the grid, still holding all three products.
        assertEquals(3, names(fsg).size());
        row(list(fsg, R.id.fsg_gv_recycler), 2).findViewById(R.id.fsg_gv_ll).performClick();
        Activity product = follow(fsg);
        await(() -> screen(product).contains(BLUE + ", Kanchipuram Silk, USD 160.80, USD 186.00"));
    }

    @Test
    public void newArrivalsPageOnScrollUntilAnEmptyPageAlsoAfterOpeningAProduct() throws Exception {
        Activity home = launch(Home_Page.class, new Intent());
        tap(home, R.id.hp_new_arrivals_txt);
        Activity fsg = follow(home);
        // The first new-arrivals page holds four products from several categories.
        assertEquals(Arrays.asList(RED, "Chettinad Silk Saree Mustard", "Chettinad Cotton Saree Maroon", "Lakshmi Temple Necklace"), names(fsg));
        RecyclerView rv = list(fsg, R.id.fsg_gv_recycler);
        row(rv, 0).findViewById(R.id.fsg_gv_ll).performClick();
        assertEquals(Product_Buy.class.getName(), nextScreen(fsg, 1).getComponent().getClassName());
        // Each page is asked for once, however long the scrolling at the end, and none after an empty one.
        assertEquals(Arrays.asList("2", "3"), pagesOnFlings(fsg));
        List<String> all = names(fsg);
        // Page 2 adds one product, Athangudi Floor Tiles Pack, and page 3 comes back empty, so the
        // listing stops at five.
        assertEquals(5, all.size());
        assertEquals("Athangudi Floor Tiles Pack", all.get(4));
        // A filter on new arrivals keeps to new arrivals.
        tap(fsg, R.id.fsg_rlFilter);
        tick(fsg, R.id.fsg_fl_type_ll, R.id.fsg_fltr_type_recycler, "Cotton (1)");
        tap(fsg, R.id.fsg_ff_apply_ll);
        assertEquals(Arrays.asList("Chettinad Cotton Saree Maroon"), names(follow(fsg)));
    }

    @Test
    public void sortReordersTheListing() throws Exception {
        Activity fsg = launch(Filter_Sort_Grid.class, new Intent());
        names(fsg);
        tap(fsg, R.id.fsg_rlSortby);
        // High to low orders by the INR prices seen in search: Blue 13400, Red 12500, Green 11800.
        // Each sort choice starts a new listing screen, which follow() picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.fsg_sb_hig_to_low).performClick();
        Activity desc = follow(fsg);
        assertEquals(Arrays.asList(BLUE, RED, GREEN), names(desc));
        tap(desc, R.id.fsg_rlSortby);
        ShadowDialog.getLatestDialog().findViewById(R.id.fsg_sb_low_to_high).performClick();
        assertEquals(Arrays.asList(GREEN, RED, BLUE), names(follow(desc)));
    }

    @Test
    public void filterNarrowsTheListingAndClearRestoresIt() throws Exception {
        Activity fsg = launch(Filter_Sort_Grid.class, new Intent());
        names(fsg);
        tap(fsg, R.id.fsg_rlFilter);
        // The range 0 to 11800.00 includes its upper bound, so Green at INR 11800 is the only
        // match.
        tick(fsg, R.id.fsg_fl_pri_ll, R.id.fsg_fltr_price_recycler, "INR 0 - 11800.00");
        tap(fsg, R.id.fsg_ff_apply_ll);
        Activity cheap = follow(fsg);
        assertEquals(Arrays.asList(GREEN), names(cheap));
        tap(cheap, R.id.fsg_rlFilter);
        settle();
        // Clear starts a fresh listing with all three products.
        tap(cheap, R.id.fsg_ff_clear_ll);
        Activity all = follow(cheap);
        assertEquals(3, names(all).size());
        // Colour and design together: no product is both red and of the temple design. The red tick,
        // still shown when the panel opens again after another view, is sent with the other.
        tap(all, R.id.fsg_rlFilter);
        tick(all, R.id.fsg_fl_colr_ll, R.id.fsg_fltr_color_recycler, "Red (1)");
        // Switching to the list view between the two ticks checks that the colour tick survives
        // the panel being reopened.
        tap(all, R.id.fsg_rlGrid);
        await(() -> all.findViewById(R.id.fsg_lv_prd_name) != null);
        tap(all, R.id.fsg_rlFilter);
        tick(all, R.id.fsg_fl_des_ll, R.id.fsg_fltr_design_recycler, "Temple (1)");
        tap(all, R.id.fsg_ff_apply_ll);
        Activity none = follow(all);
        assertEquals(0, names(none).size());
        assertTrue(screen(none), screen(none).contains("No products found"));
    }

    @Test
    public void searchListsMatchesShowsTheEmptyStateAndOpensAProduct() throws Exception {
        Activity search = launch(Search_Activity.class, new Intent());
        EditText term = (EditText) search.findViewById(R.id.srch_edt_text);
        term.setText("silk");
        // The search icon sends the typed term, and the results fill sa_search_recyler.
        tap(search, R.id.srch_img);
        await(() -> list(search, R.id.sa_search_recyler).getAdapter() != null);
        assertTrue(screen(search), screen(search).endsWith(RED + ", INR 12500.00, " + GREEN + ", INR 11800.00, " + BLUE
                + ", INR 13400.00, Chettinad Silk Saree Mustard, INR 8900.00]"));
        for (String t : new String[]{"zzz", "jhumka"}) {
            term.performClick();
            term.setText(t);
            tap(search, R.id.srch_img);
            // The oops layout must be shown for "zzz" and hidden again for "jhumka", so the wait
            // compares its visibility with whether t is "zzz".
            await(() -> search.findViewById(R.id.srch_oops_ll).isShown() == t.equals("zzz"));
        }
        // After the last search the first row is the jhumka match, which opens its product page.
        row(list(search, R.id.sa_search_recyler), 0).findViewById(R.id.srch_item_ll).performClick();
        Activity product = follow(search);
        await(() -> screen(product).contains("Jhumka Earrings, Earrings, INR 950.00"));
        // No answer from the shop: the user is told.
        Global.Api_Url = "http://127.0.0.1:1/api/";
        term.performClick();
        // The term is still "jhumka", so the failure comes only from the unreachable API base.
        tap(search, R.id.srch_img);
        await(() -> Global.network_error.equals(ShadowToast.getTextOfLatestToast()));
        // The results emptied for that search show no stale rows.
        RecyclerView results = list(search, R.id.sa_search_recyler);
        results.scrollBy(0, 100);
        settle();
        assertEquals("[]", texts(results).toString());
    }

    @Test
    public void productPageShowsDetailsImagesZoomDownloadShareAndRelated() throws Exception {
        currency("GBP");
        Global.fsg_prd_id = "1";
        Global.fsg_prd_name = "KanchipuramSilkSaree&Blouse";   // a name holding an ampersand reaches the shop whole
        Activity product = launch(Product_Buy.class, new Intent());
        await(() -> screen(product).contains("Similar Products"));
        assertTrue(screen(product), screen(product).contains(RED + ", Kanchipuram Silk, GBP 118.75, GBP 142.41"));
        // The preview pager of Red holds two images.
        assertEquals(2, list(product, R.id.bn_preview_recycler).getAdapter().getItemCount());
        assertEquals("[" + GREEN + ", Kanchipuram Silk, GBP 112.10]", texts(row(list(product, R.id.bn_re_view_recycler), 0)).toString());
        // Rebinding the first related row to the second must replace Green's price with GBP
        // 147.25.
        assertTrue(reused(list(product, R.id.bn_re_view_recycler), 0, 1).contains("GBP 147.25"));
        tap(product, R.id.bn_spec_linear);
        settle();
        // The specification tap opens a dialog listing category, subcategory, type, price and
        // description.
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(texts(details.getWindow().getDecorView()).toString().contains(RED + ", Category, Sarees, Sub Category, Silk Sarees, "
                + "Type, Kanchipuram Silk, Price, GBP 118.75, Description, Pure mulberry silk"));
        details.findViewById(R.id.bns_close_img).performClick();
        assertFalse(details.isShowing());
        // Tapping the second preview opens the zoom screen and stores that image's file name in
        // Global.za_img_url.
        row(list(product, R.id.bn_preview_recycler), 1).findViewById(R.id.bn_vp_images).performClick();
        Activity zoom = follow(product);
        assertEquals("kanchi-red-2.png", Global.za_img_url);
        // Download: the first tap asks for storage; once granted, a tap queues the download.
        tap(zoom, R.id.zm_prd_down_img);
        // The permission request names WRITE_EXTERNAL_STORAGE at index 1 of its array.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(zoom).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(zoom).getNextStartedActivity();
        shadowOf(zoom.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(zoom, R.id.zm_prd_down_img);
        assertEquals("Image Saved under: Chettinad Thari Downloads Directory", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = zoom.getSystemService(DownloadManager.class);
        // The queued download fetches Global.Zoom_Image_Url joined with the stored file name.
        assertEquals(Global.Zoom_Image_Url + "kanchi-red-2.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        tap(zoom, R.id.zm_prd_share_img);
        // Share starts a chooser, and the ACTION_SEND of image/jpeg rides inside it as
        // EXTRA_INTENT.
        Intent share = nextScreen(zoom, 10).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // A related product opens in place of this one.
        row(list(product, R.id.bn_re_view_recycler), 0).findViewById(R.id.hp_na_prd_ll).performClick();
        Activity related = follow(product);
        await(() -> screen(related).contains(GREEN + ", Kanchipuram Silk, GBP 112.10, Product Details"));
    }

    @Test
    public void wishlistHeartTogglesFromListingAndProductPageAndTheHeaderCountFollows() throws Exception {
        // The controller is kept so the listing can be paused, stopped, restarted and resumed as
        // it would be behind the product page.
        ActivityController<Filter_Sort_Grid> listing = Robolectric.buildActivity(Filter_Sort_Grid.class).setup();
        Activity fsg = listing.get();
        names(fsg);
        // The header count starts at 2 and moves by one with each heart tap below.
        await(() -> shows(fsg, R.id.nav_wh_qty_txt, "2"));
        View heart = row(list(fsg, R.id.fsg_gv_recycler), 0).findViewById(R.id.fsg_gv_wh_img);
        heart.performClick();
        await(() -> shows(fsg, R.id.nav_wh_qty_txt, "3"));
        assertEquals("Product Added to Whishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.whish_list_red, icon(heart));
        heart.performClick();
        await(() -> shows(fsg, R.id.nav_wh_qty_txt, "2"));
        assertEquals("Product Removed From Whishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.whish_list_lite, icon(heart));
        // From the product page; back on the listing, the product shows as wished.
        row(list(fsg, R.id.fsg_gv_recycler), 0).findViewById(R.id.fsg_gv_ll).performClick();
        // Moves the listing behind the product page, as the product screen's start would.
        listing.pause().stop();
        Activity product = follow(fsg);
        await(() -> list(product, R.id.bn_preview_recycler).getAdapter() != null);
        View pageHeart = row(list(product, R.id.bn_preview_recycler), 0).findViewById(R.id.bn_vp_wh_image);
        pageHeart.performClick();
        await(() -> shows(product, R.id.nav_wh_qty_txt, "3"));
        assertEquals(R.drawable.whish_list_red, icon(pageHeart));
        product.onBackPressed();
        // On resume the listing starts a new listing screen, which follow(fsg) picks up; its first
        // heart must show red after the product-page tap.
        listing.restart().resume();
        Activity again = follow(fsg);
        names(again);
        assertEquals(R.drawable.whish_list_red, icon(row(list(again, R.id.fsg_gv_recycler), 0).findViewById(R.id.fsg_gv_wh_img)));
    }
}
