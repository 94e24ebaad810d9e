/*
 * Tests the checkout path from address choice through payment to the success screen, along with my
 * orders, invoices and the enlarged product image. Before each test, cart sets up a USD shopper
 * whose cart holds one saree with blouse stitching. summary opens Place_Order through
 * Address_Select and keeps its controller in the field order, so later steps can pause and resume
 * it. pay, payPal and paidByPayPal drive the payment chooser and answer the payment screen.
 * success checks the intent the app fires after payment and the payment id the server records. The
 * local server's tables are changed directly to set up the cases on the server side.
 */
package com.dorsatix.chettinad_thari;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorsatix.chettinad_thari.support.Global;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dorsatix.chettinad_thari.AddressJobsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Place order with PayPal or Paytm and success; my orders and invoice; enlarged image. */
public class OrderJobsTest extends ShopTest {
    /**
     * Set by summary; tests call pause and resume on it to run the screen's onResume again after a
     * sub-screen closes.
     */
    ActivityController<Place_Order> order;

    /** A USD shopper with a Kanchipuram saree and blouse stitching in the cart. */
    @Before
    public void cart() throws Exception {
        // Reuses the address test's checkout setup, which provides the shopper's saved addresses.
        new AddressJobsTest().checkoutState();
        api("update_currency?user_id=1&currency=USD");
        api("addcart?user_id=1&qty=1&product=1&productvary=101");
        api("store_addonprice?user_id=1&pro_id=1&selected_available=1&unselected_already=");
    }

    static String api(String q) throws Exception {
        // Adds access_token with "&", so q must already hold a "?" query; every call below passes
        // one.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/api/" + q + "&access_token=local").openStream()) {
            // readAllBytes reads the whole reply before the stream closes.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** From Address_Select: the home address, Deliver Here, the summary loaded. */
    Activity summary() throws Exception {
        Activity select = launch(Address_Select.class, new Intent());
        tap(select, "Meena Sundaram");
        tap(select, "Deliver Here");
        // Builds Place_Order from the intent Address_Select queued after Deliver Here, and keeps
        // the controller for later pause and resume.
        order = Robolectric.buildActivity(Place_Order.class, nextScreen(select, 20)).setup();
        // The totals row appears only after the order summary has loaded.
        await(() -> order.get().findViewById(R.id.po_Cart_Total_ll).isShown());
        return order.get();
    }

    static String text(Activity a, int id) {
        return texts(a.findViewById(id)).get(0);
    }

    /** Place Order, then PayPal or Paytm in the chooser. */
    static void pay(Activity po, int image) throws Exception {
        po.findViewById(R.id.po_btm_po_btn).performClick();
        // Waits for the payment chooser, recognised by its "(3.5%)" fee text, before tapping
        // inside it.
        shown(null, "(3.5%)");
        root(null).findViewById(image).performClick();
    }

    /** The PaymentActivity the app starts for a result, asking PayPal for the amount. */
    static IntentForResult payPal(Activity po, String amount) throws Exception {
        pay(po, R.id.pc_paypal_img);
        IntentForResult[] r = new IntentForResult[1];
        // Each pass takes the next result intent until it finds the one for PaymentActivity; the
        // one-element array lets the lambda store that intent.
        await(() -> (r[0] = shadowOf(po).getNextStartedActivityForResult()) != null
                && r[0].intent.getComponent().getClassName().equals(PaymentActivity.class.getName()));
        // startActivityForResult also queues the intent as a started activity, so it is removed
        // here to keep later nextScreen calls from seeing it.
        shadowOf(po).getNextStartedActivity();
        PayPalPayment p = r[0].intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The amount is checked by prefix: "167.13" accepts 167.13 with any further digits.
        assertTrue(p.toJSONObject().toString(), p.toJSONObject().getString("amount").startsWith(amount));
        return r[0];
    }

    /** PayPal's answer for a paid payment, made through the SDK's own Parcelable creator. */
    static Intent paidByPayPal(String paymentId) {
        Parcel p = Parcel.obtain();
        // The strings are written in the order the SDK's creator reads them back, and the payment
        // id is the fifth.
        for (String s : new String[]{"mock", null, "com.paypal.android.sdk.payments.ProofOfPayment", "approved", paymentId, "2018-06-10", "sale", ""})
            p.writeString(s);
        // The parcel has to be rewound before the creator reads it, or it would start reading at
        // the end.
        p.setDataPosition(0);
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, (PaymentConfirmation) PaymentConfirmation.CREATOR.createFromParcel(p));
    }

    /** Success_Activity as the app opens it, recording the payment with the server. */
    static Activity success(Activity po, String order, String paymentId) throws Exception {
        Intent i = nextScreen(po, 20);
        assertEquals(asList(Success_Activity.class.getName(), order, paymentId),
                asList(i.getComponent().getClassName(), i.getStringExtra("pay_order_id"), i.getStringExtra("payment_id")));
        Activity s = start(i);
        // The success screen verifies the payment with the server before it shows its content.
        toast("Payment Verified");
        assertTrue(s.findViewById(R.id.suc_act_tfs_rl).isShown());
        // The server's order row must now carry the same payment id.
        assertEquals(asList(paymentId), serverRow("order", "order_id", order, "payment_id"));
        return s;
    }

    @Test
    public void placeOrderPaidWithPayPalIsRecordedAndContinuesHome() throws Exception {
        // Sets the user's stored credits so the summary shows the credit line, "- 29.88".
        table("user").get(0).put("credits", "262.5");
        Activity po = summary();
        assertTrue(texts(root(po)).containsAll(asList("Kanchipuram Silk Saree Red", "USD 150.00", "USD 157.80",
                "Blouse stitching (USD 7.80)", "187.68", "- 29.88", "0.72", "7.9", "3.15", "167.14")));
        // PayPal is asked for 167.13 while the screen shows 167.14.
        IntentForResult r = payPal(po, "167.13");
        shadowOf(po).receiveResult(r.intent, Activity.RESULT_OK, paidByPayPal("PAY-77"));
        Activity s = success(po, "1008", "PAY-77");
        assertEquals("1008", text(s, R.id.suc_act_order_id));
        // A paid order empties the server-side cart.
        assertTrue(api("ViewCartDetails?user_id=1").contains("\"cartdetails\":[]"));
        tap(s, "Continue Shopping");
        Intent home = nextScreen(s, 5);
        assertEquals(Home_Page.class.getName(), home.getComponent().getClassName());
        // Home opens as a fresh task, so back cannot return to the order screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void unpaidPayPalOrPaytmEndsThePageWithoutSuccess() throws Exception {
        Activity po = summary();
        // A cancelled PayPal result finishes the page with a toast and starts nothing.
        shadowOf(po).receiveResult(payPal(po, "167.13").intent, Activity.RESULT_CANCELED, null);
        toast("The Payment is Canceled");
        assertTrue(po.isFinishing());
        assertNull(shadowOf(po).getNextStartedActivity());
        Activity again = summary();
        // Without the test gateway shadow, Paytm also ends the page with no success screen.
        pay(again, R.id.pc_paytm_img);
        await(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
        // The second attempt leaves order 1009 on the server with an empty payment id, and my
        // orders must not list it.
        assertEquals(asList(""), serverRow("order", "order_id", "1009", "payment_id"));
        assertTrue(!api("myorders?user_id=1&page=1").contains("\"1009\""));
    }

    /** The test's Paytm gateway keeps the app's callback, so that the test can answer it. */
    @Implements(PaytmPGService.class)
    public static class TestGateway {
        /**
         * Static, so a test must reset it before use; it holds the callback the app passed to
         * startPaymentTransaction.
         */
        static PaytmPaymentTransactionCallback app;

        @Implementation
        protected void startPaymentTransaction(Context c, boolean header, boolean all, PaytmPaymentTransactionCallback callback) {
            // Keeping the callback in place of starting a real transaction lets the test send the
            // gateway's reply itself.
            app = callback;
        }
    }

    @Test
    @Config(shadows = TestGateway.class, instrumentedPackages = "com.paytm.pgsdk")
    public void paytmPaidAnswerIsRecorded() throws Exception {
        TestGateway.app = null;
        Activity po = summary();
        pay(po, R.id.pc_paytm_img);
        await(() -> TestGateway.app != null);
        Bundle paid = new Bundle();
        paid.putString("TXNID", "PTM-88");
        paid.putString("RESPMSG", "Txn Success");
        // A response carrying a transaction id and a success message counts as paid.
        TestGateway.app.onTransactionResponse(paid);
        success(po, "1008", "PTM-88");
    }

    @Test
    public void giftWrapPayAtShopAndCreditsMakeTheChargedTotalAndEndWithTheOrder() throws Exception {
        Activity po = summary();
        tap(po, "Add Gift Wrap");
        Activity gw = start(nextScreen(po, 5));
        type(gw, R.id.et_from_giftwrap, "Meena");
        type(gw, R.id.et_to_giftwrap, "Anitha");
        type(gw, R.id.et_msg_giftwrap, "Happy Deepavali");
        gw.findViewById(R.id.btn_submit_giftwarp).performClick();
        await(gw::isFinishing);
        // Closing the gift-wrap screen is not enough; only onResume on Place_Order recomputes the
        // totals, 167.14 plus 0.6 for the wrap giving 167.74.
        order.pause().resume();
        assertEquals("167.74", text(po, R.id.po_final_total_txt));
        // A second resume must not add the wrap again, so the total stays at 167.74.
        order.pause().resume();
        assertEquals(asList("0.6", "167.74"), asList(text(po, R.id.po_gift_wrap_txt), text(po, R.id.po_final_total_txt)));
        tap(po, "yes");
        shown(null, "To pay vrl");
        // Paying at the shop sets shipping to 0, and the total drops 0.72, from 167.74 to 167.02.
        assertEquals(asList("0", "167.02"), asList(text(po, R.id.po_shipping_txt), text(po, R.id.po_final_total_txt)));
        tap(po, "Apply Now");
        // Applying credits takes off 3.00, giving 164.02.
        assertEquals("164.02", text(po, R.id.po_final_total_txt));
        tap(po, "no");
        // Answering no to paying at the shop puts the 0.72 shipping back, giving 164.74.
        assertEquals("164.74", text(po, R.id.po_final_total_txt));
        shadowOf(po).receiveResult(payPal(po, "164.73").intent, Activity.RESULT_OK, paidByPayPal("PAY-78"));
        success(po, "1008", "PAY-78");
        api("addcart?user_id=1&qty=1&product=1&productvary=101");
        Activity next = summary();
        // After the order is placed, a new cart starts with no gift wrap, at 158.94.
        assertEquals(asList("158.94", null), asList(text(next, R.id.po_final_total_txt), find(root(next), "Remove Gift Wrap")));
        payPal(next, "158.9");
    }

    static View fragment(Activity a, Class<?> type) {
        // Returns the view of the first fragment of the given type, or null when the activity
        // holds none.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    static boolean row(View list, String... texts) {
        // True only when the texts appear next to each other and in this order within the list's
        // texts.
        return Collections.indexOfSubList(texts(list), asList(texts)) >= 0;
    }

    @Test
    public void myOrdersFromTheUserMenuActiveAndAllPageByPage() throws Exception {
        Activity home = launch(Home_Page.class, new Intent());
        home.findViewById(R.id.nav_user_menu).performClick();
        // The user menu is a popup window, so its entry is found through the application's latest
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.usr_menu_my_orders).performClick();
        Activity my = start(nextScreen(home, 5));
        View active = fragment(my, Orders_Active.class), all = fragment(my, Orders_All.class);
        RecyclerView a = active.findViewById(R.id.mo_aco_recycler), b = all.findViewById(R.id.mo_aco_recycler);
        await(() -> a.getAdapter() != null && b.getAdapter() != null);
        // Active shows 4 orders; all shows a first page of 5.
        assertEquals(asList(4, 5), asList(a.getAdapter().getItemCount(), b.getAdapter().getItemCount()));
        assertTrue(row(active, "1007", "Placed", "2018-06-06 08:45:00", "INR 3270.00") && row(active, "1005", "Confirmed"));
        a.scrollToPosition(3);
        await(() -> row(active, "1004", "Dispatched"));
        // The server row is changed before page 2 loads, so the change shows up in the next page's
        // data.
        table("order").get(1).put("dispatch_status", "0"); // 1002: confirmed and delivered, never dispatched (picked up)
        View more = all.findViewById(R.id.mo_aco_progress_bar);
        b.scrollBy(0, 3000);
        b.scrollBy(0, -100);
        // Scrolling back and forth at the end while page 2 loads must not ask for page 2 again.
        b.scrollBy(0, 100); // scrolled on at the end while page 2 loads
        // Page 2 brings the list to 7 rows, and the footer spinner hides when the load ends.
        await(() -> b.getAdapter().getItemCount() == 7 && more.getVisibility() != View.VISIBLE);
        b.scrollBy(0, 3000);
        await(() -> more.getVisibility() != View.VISIBLE);
        b.scrollBy(0, -100);
        // Scrolling at the end after the last page must not ask for another page.
        b.scrollBy(0, 100); // and again after the last page
        List<String> pages = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("list_view_pagenum")) pages.add(l.msg);
        // Exactly one request per page: 2 then 3, with no repeat and no request after the last
        // page.
        assertEquals(asList("2", "3"), pages);
        assertTrue(row(all, "1001", "Delivered") && row(all, "1002", "2018-03-02 18:40:00") && row(all, "1003", "Delivered"));
        tap(my, "1001");
        Activity detail = start(nextScreen(my, 5));
        // Tapping an order opens its invoice page at the invoice URL plus the order id.
        assertEquals(Global.Order_Invoice_url + "1001", shadowOf((WebView) detail.findViewById(R.id.olf_webview)).getLastLoadedUrl());

        // The tab's view made again, as a pager does: all orders start from page 1 again.
        FragmentManager fm = ((FragmentActivity) my).getSupportFragmentManager();
        // Detaching and attaching rebuilds the fragment's view, and the list must load from page 1
        // again, at 5 rows.
        for (Fragment f : fm.getFragments()) if (f instanceof Orders_All) fm.beginTransaction().detach(f).attach(f).commitNow();
        RecyclerView again = fragment(my, Orders_All.class).findViewById(R.id.mo_aco_recycler);
        await(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 5);
    }

    @Test
    public void activeOrdersOfAnAccountTheShopNoLongerKnowsEndTheirLoading() throws Exception {
        // Removing the signed-in user's row makes the server's reply unusable for the app.
        table("user").remove(0);
        Activity my = launch(Orders_My.class, new Intent());
        await(() -> ShadowToast.showedToast(Global.parse_error));
        // The loading spinner must be hidden even when the reply cannot be parsed.
        assertEquals(View.GONE, fragment(my, Orders_Active.class).findViewById(R.id.mo_aco_progress).getVisibility());
    }

    @Test
    public void invoiceIsDownloadedAndSharedFromTheSameFile() throws Exception {
        // The host: public folders on external storage, storage granted, and (for an app that
        // targets Android 7+) no file:// address handed to other apps.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        String url = Global.Order_Invoice_url + "1004";
        Activity detail = launch(Orders_Detail.class, new Intent().putExtra("invoice_url", url));
        detail.findViewById(R.id.olf_download_img).performClick();
        toast("PDF Saved under: Chettinad Thari Downloads Directory");
        DownloadManager.Request saved = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        // The download request fetches the invoice URL itself.
        assertEquals(url, shadowOf(saved).getUri().toString());
        detail.findViewById(R.id.olf_share_img).performClick();
        Intent share = nextScreen(detail, 5);
        Uri sent = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(asList("application/pdf", "content"), asList(share.getType(), sent.getScheme()));
        // The shared Uri and the downloaded file must give the same path from /Download/ onward,
        // so both point at one file.
        assertTrue(new File(shadowOf(saved).getDestination().getPath()).getCanonicalPath()
                .endsWith(sent.getPath().substring(sent.getPath().indexOf("/Download/"))));
        // Another order's invoice, the same day, is a file of its own.
        Activity other = launch(Orders_Detail.class, new Intent().putExtra("invoice_url", Global.Order_Invoice_url + "1005"));
        other.findViewById(R.id.olf_download_img).performClick();
        DownloadManager.Request second = shadowOf((DownloadManager) other.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(1);
        // The second invoice, saved on the same day, must get a different destination.
        assertNotEquals(shadowOf(saved).getDestination(), shadowOf(second).getDestination());
    }

    /** Taps a row's image: the image the app hands to PopupActivity. */
    static String enlarge(Activity a, View image) throws Exception {
        image.performClick();
        Intent i = nextScreen(a, 5);
        assertEquals(PopupActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("image");
    }

    @Test
    public void enlargedImageFromCartOrderAndWishlistRows() throws Exception {
        Activity cart = launch(Cart.class, new Intent());
        RecyclerView rows = cart.findViewById(R.id.cart_cart_recycler);
        await(() -> rows.getChildCount() > 0);
        // The cart, order and wishlist rows each pass their own product image name to
        // PopupActivity.
        assertEquals("kanchi-red-1.png", enlarge(cart, rows.getChildAt(0).findViewById(R.id.po_ci_prd_img)));
        Activity po = summary();
        RecyclerView lines = po.findViewById(R.id.po_cart_recycler);
        assertEquals("kanchi-red-1.png", enlarge(po, lines.getChildAt(0).findViewById(R.id.fci_prd_img)));
        Activity wish = launch(Wish_List.class, new Intent());
        RecyclerView wished = fragment(wish, Wishlist_Available.class).findViewById(R.id.wh_av_recycler);
        await(() -> wished.getChildCount() > 0);
        String image = enlarge(wish, wished.getChildAt(0).findViewById(R.id.wh_ri_prd_img));
        assertEquals("kanchi-blue-2.png", image);
        Activity popup = launch(PopupActivity.class, PopupActivity.getStartIntent(wish, image));
        ImageView large = popup.findViewById(R.id.popup_iv);
        // The enlarged view must carry the transition name from the string resource.
        assertEquals(popup.getString(R.string.transition_morph_view), large.getTransitionName());
        await(() -> large.getDrawable() != null);
        popup.findViewById(R.id.popup_root).performClick();
        // Tapping anywhere on the popup's root closes it.
        assertTrue(popup.isFinishing());
    }
}
