package com.dorsatix.chettinad_thari;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.support.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-11 and 13: browse categories, product listing, search, product page, wishlist from listing and product. */
public class CatalogueJobsTest extends ShopTest {

    @Before
    public void fresh() {
        signIn();
        Global.Api_Url = Global.Server_Url + "api/";
        Global.ParentList_Pojo.clear();
        Global.New_Arrivals = Global.sort_by_status = Global.Filtered_Url = "";
        Global.price_List_array.clear();
        Global.price_List_boolean_array.clear();
        Global.type_List_array.clear();
        Global.color_List_array.clear();
        Global.design_List_array.clear();
        Global.pb_wh_status = false;
        Global.ssc_id = "111"; Global.ssc_Name = "KanchipuramSilk"; Global.ssc_Sub_parent = "SilkSarees";
        Global.ssc_Sub_parent_id = "11"; Global.ssc_parent_name = "Sarees"; Global.ssc_parent_id = "1";
    }

    static String screen(Activity a) { return texts(a.getWindow().getDecorView()).toString(); }

    static RecyclerView list(Activity a, int id) { return (RecyclerView) a.findViewById(id); }

    static void settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); }

    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        settle();
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    static int icon(View v) { return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId(); }

    /** The listing's products by name, in the order shown. */
    static List<String> names(Activity fsg) throws Exception {
        await(() -> !fsg.findViewById(R.id.fsg_gv_recycler).isShown() || list(fsg, R.id.fsg_gv_recycler).getAdapter() != null
                || fsg.findViewById(R.id.fsg_no_more_ll).isShown());
        settle();
        RecyclerView rv = list(fsg, R.id.fsg_gv_recycler);
        String[] out = new String[rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount()];
        for (int i = 0; i < out.length; i++) out[i] = ((TextView) row(rv, i).findViewById(R.id.fsg_gv_prd_name)).getText().toString();
        return Arrays.asList(out);
    }

    static Activity grid() throws Exception {
        Activity fsg = launch(Filter_Sort_Grid.class, new Intent());
        names(fsg);
        return fsg;
    }

    /** The user's currency, as the currency button on the home page sets it. */
    static void currency(String code) throws Exception {
        try (InputStream in = new URL(Global.Api_Url + "update_currency?user_id=1&currency=" + code + Global.Access_Token).openStream()) {
            in.read();
        }
    }

    static void tick(Activity fsg, int tab, int recycler, String label) {
        settle();
        fsg.findViewById(tab).performClick();
        RecyclerView rv = list(fsg, recycler);
        settle();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = row(rv, i);
            if (((TextView) r.findViewById(R.id.fsg_ff_name_txt)).getText().toString().equals(label)) {
                r.findViewById(R.id.fsg_ff_check_box).performClick();
                return;
            }
        }
        fail(label + " not offered");
    }

    @Test
    public void browseFromHomeToListingAndBackUp() throws Exception {
        Activity home = launch(Home_Page.class, new Intent());
        await(() -> screen(home).contains("Sarees"));
        for (View v : home.findViewById(R.id.hp_cat_ll).getTouchables())
            if (((TextView) v).getText().toString().equals("Sarees")) v.performClick();
        Activity sub = follow(home);
        await(() -> list(sub, R.id.sc_recycler_view).getAdapter() != null);
        assertTrue(screen(sub), screen(sub).contains("[Chettinad Thari, 2, 0, Home, Sarees, Silk Sarees, Handwoven pure silk sarees, Cotton Sarees"));
        row(list(sub, R.id.sc_recycler_view), 0).findViewById(R.id.sc_item_ll).performClick();
        Activity ssc = follow(sub);
        await(() -> list(ssc, R.id.ssc_recycler_view).getAdapter() != null);
        assertTrue(screen(ssc), screen(ssc).contains("Home, Sarees, SilkSarees, Kanchipuram Silk, Kanchipuram silk with zari borders, Chettinad Silk"));
        row(list(ssc, R.id.ssc_recycler_view), 0).findViewById(R.id.sc_item_ll).performClick();
        Activity fsg = follow(ssc);
        assertEquals(Arrays.asList("Kanchipuram Silk Saree Red", "Kanchipuram Silk Saree Green", "Kanchipuram Silk Saree Blue"), names(fsg));
        // The breadcrumbs: the category goes back to the subcategories, Home opens the home page.
        ssc.findViewById(R.id.ssc_cat_sc_name).performClick();
        assertTrue(ssc.isFinishing());
        ssc.findViewById(R.id.ssc_home_page_txt).performClick();
        assertEquals(Home_Page.class.getName(), nextScreen(ssc, 1).getComponent().getClassName());
        sub.findViewById(R.id.sc_home_page_txt).performClick();
        assertTrue(sub.isFinishing());
        // A category without subcategories shows the empty state.
        Global.hp_cat_id = "9";
        Activity none = launch(Sub_Category.class, new Intent());
        await(() -> none.findViewById(R.id.sc_no_more_ll).isShown());
    }

    @Test
    public void listingInFourViewsInTheChosenCurrencyOpensAProduct() throws Exception {
        currency("USD");
        Activity fsg = grid();
        RecyclerView rv = list(fsg, R.id.fsg_gv_recycler);
        assertEquals("[Kanchipuram Silk Saree Red, Kanchipuram Silk, USD 150.00, USD 179.88]", texts(row(rv, 0)).toString());
        assertEquals("[Kanchipuram Silk Saree Green, Kanchipuram Silk, USD 141.60]", texts(row(rv, 1)).toString());
        assertEquals(R.drawable.whish_list_lite, icon(row(rv, 0).findViewById(R.id.fsg_gv_wh_img)));
        assertEquals(R.drawable.whish_list_red, icon(row(rv, 2).findViewById(R.id.fsg_gv_wh_img)));
        View toggle = fsg.findViewById(R.id.fsg_rlGrid);
        toggle.performClick();
        await(() -> fsg.findViewById(R.id.fsg_lv_prd_name) != null);
        assertTrue(screen(fsg), screen(fsg).contains("Detail, Sort, Filter, Kanchipuram Silk Saree Red, Silk Sarees, USD 150.00"));
        toggle.performClick();
        await(() -> fsg.findViewById(R.id.fsg_dv_prd_name) != null);
        assertTrue(screen(fsg), screen(fsg).contains("Swipe, Sort, Filter, Kanchipuram Silk Saree Red, Silk Sarees, Kanchipuram Silk, USD 150.00"));
        toggle.performClick();
        await(() -> cards(fsg) > 0);
        // Each card swiped away; the empty stack asks for the next page, which is empty.
        for (String top : new String[]{"Red", "Green", "Blue"}) {
            assertTrue(topCard(fsg), topCard(fsg).endsWith(top));
            fsg.findViewById(R.id.fsg_buttonSwipeLeft).performClick();
            settle();
        }
        await(() -> fsg.findViewById(R.id.fsg_swipe_reload).isShown());
        assertFalse(fsg.findViewById(R.id.fsg_buttonSwipeLeft).isShown());
        fsg.findViewById(R.id.fsg_swipe_reload).performClick();
        await(() -> cards(fsg) > 0);
        assertTrue(topCard(fsg).endsWith("Red"));
        toggle.performClick();
        assertEquals(3, names(fsg).size());
        assertEquals("List", ((TextView) fsg.findViewById(R.id.fsg_ivGrid_txt)).getText().toString());
        row(list(fsg, R.id.fsg_gv_recycler), 2).findViewById(R.id.fsg_gv_ll).performClick();
        Activity product = follow(fsg);
        assertEquals(Product_Buy.class, product.getClass());
        await(() -> screen(product).contains("Kanchipuram Silk Saree Blue, Kanchipuram Silk, USD 160.80, USD 186.00"));
    }

    @Test
    public void newArrivalsPageOnScrollUntilAnEmptyPageAlsoAfterOpeningAProduct() throws Exception {
        Global.ssc_id = Global.ssc_Sub_parent_id = Global.ssc_parent_id = "";
        Activity home = launch(Home_Page.class, new Intent());
        home.findViewById(R.id.hp_new_arrivals_txt).performClick();
        Activity fsg = follow(home);
        List<String> first = Arrays.asList("Kanchipuram Silk Saree Red", "Chettinad Silk Saree Mustard", "Chettinad Cotton Saree Maroon", "Lakshmi Temple Necklace");
        assertEquals(first, names(fsg));
        RecyclerView rv = list(fsg, R.id.fsg_gv_recycler);
        row(rv, 0).findViewById(R.id.fsg_gv_ll).performClick();
        assertEquals(Product_Buy.class.getName(), nextScreen(fsg, 1).getComponent().getClassName());
        rv.scrollBy(0, 3000);
        await(() -> rv.getAdapter().getItemCount() > 4);
        rv.scrollBy(0, 3000);
        settle();
        assertEquals("Athangudi Floor Tiles Pack", names(fsg).get(4));
        assertEquals(5, names(fsg).size());
        // A filter on new arrivals keeps to new arrivals.
        fsg.findViewById(R.id.fsg_rlFilter).performClick();
        tick(fsg, R.id.fsg_fl_type_ll, R.id.fsg_fltr_type_recycler, "Cotton (1)");
        fsg.findViewById(R.id.fsg_ff_apply_ll).performClick();
        assertEquals(Arrays.asList("Chettinad Cotton Saree Maroon"), names(follow(fsg)));
    }

    @Test
    public void sortReordersTheListing() throws Exception {
        Activity fsg = grid();
        fsg.findViewById(R.id.fsg_rlSortby).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fsg_sb_hig_to_low).performClick();
        Activity desc = follow(fsg);
        assertEquals(Arrays.asList("Kanchipuram Silk Saree Blue", "Kanchipuram Silk Saree Red", "Kanchipuram Silk Saree Green"), names(desc));
        desc.findViewById(R.id.fsg_rlSortby).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fsg_sb_low_to_high).performClick();
        assertEquals(Arrays.asList("Kanchipuram Silk Saree Green", "Kanchipuram Silk Saree Red", "Kanchipuram Silk Saree Blue"), names(follow(desc)));
    }

    @Test
    public void filterNarrowsTheListingAndClearRestoresIt() throws Exception {
        Activity fsg = grid();
        fsg.findViewById(R.id.fsg_rlFilter).performClick();
        tick(fsg, R.id.fsg_fl_pri_ll, R.id.fsg_fltr_price_recycler, "INR 0 - 11800.00");
        fsg.findViewById(R.id.fsg_ff_apply_ll).performClick();
        Activity cheap = follow(fsg);
        assertEquals(Arrays.asList("Kanchipuram Silk Saree Green"), names(cheap));
        cheap.findViewById(R.id.fsg_rlFilter).performClick();
        settle();
        cheap.findViewById(R.id.fsg_ff_clear_ll).performClick();
        Activity all = follow(cheap);
        assertEquals(3, names(all).size());
        // Colour and design together: no product is both red and of the temple design.
        all.findViewById(R.id.fsg_rlFilter).performClick();
        tick(all, R.id.fsg_fl_colr_ll, R.id.fsg_fltr_color_recycler, "Red (1)");
        tick(all, R.id.fsg_fl_des_ll, R.id.fsg_fltr_design_recycler, "Temple (1)");
        all.findViewById(R.id.fsg_ff_apply_ll).performClick();
        Activity none = follow(all);
        assertEquals(0, names(none).size());
        assertTrue(screen(none), screen(none).contains("No products found"));
    }

    @Test
    public void searchListsMatchesShowsTheEmptyStateAndOpensAProduct() throws Exception {
        Activity search = launch(Search_Activity.class, new Intent());
        EditText term = (EditText) search.findViewById(R.id.srch_edt_text);
        term.setText("silk");
        search.findViewById(R.id.srch_img).performClick();
        await(() -> list(search, R.id.sa_search_recyler).getAdapter() != null);
        assertTrue(screen(search), screen(search).endsWith("Kanchipuram Silk Saree Red, INR 12500.00, Kanchipuram Silk Saree Green, INR 11800.00, "
                + "Kanchipuram Silk Saree Blue, INR 13400.00, Chettinad Silk Saree Mustard, INR 8900.00]"));
        term.performClick();
        term.setText("zzz");
        search.findViewById(R.id.srch_img).performClick();
        await(() -> search.findViewById(R.id.srch_oops_ll).isShown());
        assertEquals(0, list(search, R.id.sa_search_recyler).getAdapter().getItemCount());
        term.performClick();
        term.setText("jhumka");
        search.findViewById(R.id.srch_img).performClick();
        await(() -> !search.findViewById(R.id.srch_oops_ll).isShown());
        row(list(search, R.id.sa_search_recyler), 0).findViewById(R.id.srch_item_ll).performClick();
        Activity product = follow(search);
        await(() -> screen(product).contains("Jhumka Earrings, Earrings, INR 950.00"));
        // No answer from the shop: the user is told.
        Global.Api_Url = "http://127.0.0.1:1/api/";
        term.performClick();
        term.setText("silk");
        search.findViewById(R.id.srch_img).performClick();
        await(() -> Global.network_error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void productPageShowsDetailsImagesZoomDownloadShareAndRelated() throws Exception {
        currency("GBP");
        Global.fsg_prd_id = "1";
        Global.fsg_prd_name = "KanchipuramSilkSareeRed";
        Activity product = launch(Product_Buy.class, new Intent());
        await(() -> screen(product).contains("Similar Products"));
        assertTrue(screen(product), screen(product).contains("Kanchipuram Silk Saree Red, Kanchipuram Silk, GBP 118.75, GBP 142.41"));
        assertEquals(2, list(product, R.id.bn_preview_recycler).getAdapter().getItemCount());
        assertEquals(2, list(product, R.id.bn_preview_hori_recycler).getAdapter().getItemCount());
        assertEquals("[Kanchipuram Silk Saree Green, Kanchipuram Silk, GBP 112.10]", texts(row(list(product, R.id.bn_re_view_recycler), 0)).toString());
        product.findViewById(R.id.bn_spec_linear).performClick();
        settle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(texts(details.getWindow().getDecorView()).toString().contains(
                "Kanchipuram Silk Saree Red, Category, Sarees, Sub Category, Silk Sarees, Type, Kanchipuram Silk, Price, GBP 118.75, Description, Pure mulberry silk"));
        details.findViewById(R.id.bns_close_img).performClick();
        assertFalse(details.isShowing());
        row(list(product, R.id.bn_preview_recycler), 1).findViewById(R.id.bn_vp_images).performClick();
        Activity zoom = follow(product);
        assertEquals("kanchi-red-2.png", Global.za_img_url);
        // Download: the first tap asks for storage, the tap after it was granted queues the download.
        zoom.findViewById(R.id.zm_prd_down_img).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(zoom).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(zoom.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        zoom.findViewById(R.id.zm_prd_down_img).performClick();
        assertEquals("Image Saved under: Chettinad Thari Downloads Directory", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) zoom.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Global.Zoom_Image_Url + "kanchi-red-2.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        zoom.findViewById(R.id.zm_prd_share_img).performClick();
        Intent chooser = nextScreen(zoom, 10);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // A related product opens in place of this one.
        row(list(product, R.id.bn_re_view_recycler), 0).findViewById(R.id.hp_na_prd_ll).performClick();
        Activity related = follow(product);
        await(() -> screen(related).contains("Kanchipuram Silk Saree Green, Kanchipuram Silk, GBP 112.10, Product Details"));
    }

    @Test
    public void wishlistHeartTogglesFromListingAndProductPageAndTheHeaderCountFollows() throws Exception {
        ActivityController<Filter_Sort_Grid> listing = Robolectric.buildActivity(Filter_Sort_Grid.class).setup();
        Activity fsg = listing.get();
        names(fsg);
        TextView count = (TextView) fsg.findViewById(R.id.nav_wh_qty_txt);
        await(() -> count.getText().toString().equals("2"));
        View heart = row(list(fsg, R.id.fsg_gv_recycler), 0).findViewById(R.id.fsg_gv_wh_img);
        heart.performClick();
        await(() -> count.getText().toString().equals("3"));
        assertEquals("Product Added to Whishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.whish_list_red, icon(heart));
        heart.performClick();
        await(() -> count.getText().toString().equals("2"));
        assertEquals("Product Removed From Whishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.whish_list_lite, icon(heart));
        // On the product page; back on the listing, it shows the product in the wishlist.
        row(list(fsg, R.id.fsg_gv_recycler), 0).findViewById(R.id.fsg_gv_ll).performClick();
        listing.pause().stop();
        Activity product = follow(fsg);
        await(() -> list(product, R.id.bn_preview_recycler).getAdapter() != null);
        View pageHeart = row(list(product, R.id.bn_preview_recycler), 0).findViewById(R.id.bn_vp_wh_image);
        pageHeart.performClick();
        TextView pageCount = (TextView) product.findViewById(R.id.nav_wh_qty_txt);
        await(() -> pageCount.getText().toString().equals("3"));
        assertEquals(R.drawable.whish_list_red, icon(pageHeart));
        product.onBackPressed();
        listing.restart().resume();
        Activity again = follow(fsg);
        names(again);
        assertEquals(R.drawable.whish_list_red, icon(row(list(again, R.id.fsg_gv_recycler), 0).findViewById(R.id.fsg_gv_wh_img)));
    }

    static int cards(Activity fsg) {
        View stack = fsg.findViewById(R.id.fsg_swipeStack);
        return stack == null ? 0 : ((android.view.ViewGroup) stack).getChildCount();
    }

    /** The name on the top card of the swipe stack. */
    static String topCard(Activity fsg) {
        android.view.ViewGroup stack = (android.view.ViewGroup) fsg.findViewById(R.id.fsg_swipeStack);
        return ((TextView) stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.fsg_nsv_product_name)).getText().toString();
    }
}
