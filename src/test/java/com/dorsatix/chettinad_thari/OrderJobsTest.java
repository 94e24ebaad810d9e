package com.dorsatix.chettinad_thari;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import static com.dorsatix.chettinad_thari.AddressJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: place order, PayPal or Paytm, success. */
public class OrderJobsTest extends ShopTest {
    ActivityController<Place_Order> order;

    /** A USD shopper with a Kanchipuram saree and blouse stitching in the cart. */
    @Before
    public void cart() throws Exception {
        new AddressJobsTest().checkoutState();
        api("update_currency?user_id=1&currency=USD");
        api("addcart?user_id=1&qty=1&product=1&productvary=101");
        api("store_addonprice?user_id=1&pro_id=1&selected_available=1&unselected_already=");
    }

    static String api(String q) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/api/" + q + "&access_token=local").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Address_Select: the home address chosen, Deliver Here, the summary loaded. */
    Activity summary() throws Exception {
        Activity select = launch(Address_Select.class, new Intent());
        tap(select, "Meena Sundaram");
        tap(select, "Deliver Here");
        order = Robolectric.buildActivity(Place_Order.class, nextScreen(select, 20)).setup();
        Activity po = order.get();
        await(() -> po.findViewById(R.id.po_Cart_Total_ll).isShown());
        return po;
    }

    static String total(Activity po) {
        return texts(po.findViewById(R.id.po_final_total_txt)).get(0);
    }

    /** Place Order, then the chooser's PayPal or Paytm image. */
    static void pay(Activity po, int image) {
        po.findViewById(R.id.po_btm_po_btn).performClick();
        root(null).findViewById(image).performClick();
    }

    /** The PaymentActivity the app asked for, and the amount it asks PayPal to take. */
    static ShadowActivity.IntentForResult payPal(Activity po, String amount) throws Exception {
        pay(po, R.id.pc_paypal_img);
        final ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        await(() -> (r[0] = shadowOf(po).getNextStartedActivityForResult()) != null);
        assertEquals(PaymentActivity.class.getName(), shadowOf(po).getNextStartedActivity().getComponent().getClassName());
        PayPalPayment p = r[0].intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertTrue(p.toJSONObject().toString(), p.toJSONObject().getString("amount").startsWith(amount));
        return r[0];
    }

    /** PayPal's answer for a paid payment, built through the SDK's own Parcelable creator. */
    static Intent paidByPayPal(String paymentId) {
        Parcel p = Parcel.obtain();
        p.writeString("mock");
        p.writeString(null);
        p.writeString("com.paypal.android.sdk.payments.ProofOfPayment");
        for (String s : new String[]{"approved", paymentId, "2018-06-10T10:00:00Z", "sale", "TX-" + paymentId}) p.writeString(s);
        p.setDataPosition(0);
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, (PaymentConfirmation) PaymentConfirmation.CREATOR.createFromParcel(p));
    }

    /** Success_Activity as the app opens it: it records the payment with the server. */
    static Activity success(Activity po, String order, String paymentId) throws Exception {
        Intent i = nextScreen(po, 20);
        assertEquals(Success_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals(order + "/" + paymentId, i.getStringExtra("pay_order_id") + "/" + i.getStringExtra("payment_id"));
        Activity s = start(i);
        toast("Payment Verified");
        assertTrue(s.findViewById(R.id.suc_act_tfs_rl).isShown());
        assertEquals(paymentId, serverRow("order", "order_id", order).get("payment_id"));
        return s;
    }

    @Test
    public void placeOrderPaidWithPayPalIsRecordedAndContinuesHome() throws Exception {
        Activity po = summary();
        assertTrue(texts(root(po)).containsAll(Arrays.asList("Kanchipuram Silk Saree Red", "USD 150.00", "USD 157.80",
                "Blouse stitching (USD 7.80)", "187.68", "- 29.88", "0.72", "7.9", "3.0", "167.14")));
        ShadowActivity.IntentForResult r = payPal(po, "167.13");
        shadowOf(po).receiveResult(r.intent, Activity.RESULT_OK, paidByPayPal("PAY-77"));
        Activity s = success(po, "1008", "PAY-77");
        assertEquals("1008", texts(s.findViewById(R.id.suc_act_order_id)).get(0));
        assertTrue(api("ViewCartDetails?user_id=1").contains("\"cartdetails\":[]"));
        tap(s, "Continue Shopping");
        Intent home = nextScreen(s, 5);
        assertEquals(Home_Page.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void unpaidPayPalOrPaytmEndsThePageWithoutSuccess() throws Exception {
        Activity po = summary();
        shadowOf(po).receiveResult(payPal(po, "167.13").intent, Activity.RESULT_CANCELED, null);
        toast("The Payment is Canceled");
        assertTrue(po.isFinishing());
        assertNull(shadowOf(po).getNextStartedActivity());

        Activity again = summary();
        pay(again, R.id.pc_paytm_img);
        await(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("", serverRow("order", "order_id", "1009").get("payment_id"));
        assertTrue(api("myorders?user_id=1&page=1").contains("\"1007\"") && !api("myorders?user_id=1&page=1").contains("\"1009\""));
    }

    /** A test's own Paytm gateway: it keeps the app's callback so the test can answer it. */
    @Implements(PaytmPGService.class)
    public static class TestGateway {
        static PaytmPaymentTransactionCallback app;

        @Implementation
        protected void startPaymentTransaction(Context c, boolean header, boolean all, PaytmPaymentTransactionCallback callback) {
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
        TestGateway.app.onTransactionResponse(paid);
        success(po, "1008", "PTM-88");
    }

    @Test
    public void giftWrapIsAddedOnceAndCharged() throws Exception {
        Activity po = summary();
        tap(po, "Add Gift Wrap");
        Activity gw = start(nextScreen(po, 5));
        type(gw, R.id.et_from_giftwrap, "Meena");
        type(gw, R.id.et_to_giftwrap, "Anitha");
        type(gw, R.id.et_msg_giftwrap, "Happy Deepavali");
        gw.findViewById(R.id.btn_submit_giftwarp).performClick();
        await(gw::isFinishing);
        order.pause().resume();
        assertEquals("167.74", total(po));
        order.pause().resume();
        assertEquals("0.6/167.74", texts(po.findViewById(R.id.po_gift_wrap_txt)).get(0) + "/" + total(po));
        payPal(po, "167.73");
    }

    @Test
    public void payAtShopAndCreditsLowerTheTotalTheServerCharges() throws Exception {
        Activity po = summary();
        tap(po, "yes");
        shown(null, "To pay vrl");
        assertEquals("0/166.42", texts(po.findViewById(R.id.po_shipping_txt)).get(0) + "/" + total(po));
        tap(po, "Apply Now");
        assertEquals("163.42", total(po));
        tap(po, "no");
        assertEquals("164.14", total(po));
        payPal(po, "164.13");
    }

    @Test
    public void successWithAnUnknownPaymentIsNotVerified() throws Exception {
        Activity s = launch(Success_Activity.class, new Intent().putExtra("pay_order_id", "1001").putExtra("payment_id", ""));
        toast("Payment not Verified");
        assertTrue(!s.findViewById(R.id.suc_act_tfs_rl).isShown());
    }

    static View fragment(FragmentActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    static boolean row(View list, String... texts) {
        return Collections.indexOfSubList(texts(list), Arrays.asList(texts)) >= 0;
    }

    @Test
    public void myOrdersFromTheUserMenuActiveAndAllPageByPage() throws Exception {
        Activity home = launch(Home_Page.class, new Intent());
        home.findViewById(R.id.nav_user_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.usr_menu_my_orders).performClick();
        FragmentActivity my = (FragmentActivity) start(nextScreen(home, 5));
        View active = fragment(my, Orders_Active.class), all = fragment(my, Orders_All.class);
        RecyclerView a = active.findViewById(R.id.mo_aco_recycler), b = all.findViewById(R.id.mo_aco_recycler);
        await(() -> a.getAdapter() != null && b.getAdapter() != null);
        assertEquals(4, a.getAdapter().getItemCount());
        assertTrue(row(active, "1007", "Placed", "2018-06-06 08:45:00", "INR 3270.00") && row(active, "1005", "Confirmed"));
        a.scrollToPosition(3);
        await(() -> row(active, "1004", "Dispatched"));
        assertEquals(5, b.getAdapter().getItemCount());
        b.scrollBy(0, 3000);
        await(() -> b.getAdapter().getItemCount() == 7);
        b.scrollBy(0, 3000);
        await(() -> row(all, "1001", "Delivered") && row(all, "1002", "Delivered") && row(all, "1003", "Delivered"));
        tap(my, "1001");
        Activity detail = start(nextScreen(my, 5));
        assertEquals(Global.Order_Invoice_url + "1001", shadowOf((WebView) detail.findViewById(R.id.olf_webview)).getLastLoadedUrl());
    }

    @Test
    public void invoiceIsDownloadedAndSharedFromTheSameFile() throws Exception {
        // The host: external storage holds the public folders, storage is granted, and an app
        // targeting Android 7+ may not hand file:// addresses to others.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        String url = Global.Order_Invoice_url + "1004";
        Activity detail = launch(Orders_Detail.class, new Intent().putExtra("invoice_url", url));
        detail.findViewById(R.id.olf_download_img).performClick();
        toast("PDF Saved under: Chettinad Thari Downloads Directory");
        ShadowDownloadManager dm = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request saved = dm.getRequest(0);
        assertEquals(url, shadowOf(saved).getUri().toString());
        detail.findViewById(R.id.olf_share_img).performClick();
        Intent share = nextScreen(detail, 5);
        Uri sent = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("application/pdf", share.getType());
        assertTrue(sent.getScheme().equals("content") && new File(shadowOf(saved).getDestination().getPath()).getCanonicalPath()
                .endsWith(sent.getPath().substring(sent.getPath().indexOf("/Download/"))));
    }

    /** Taps a row's image and returns the image the app hands to PopupActivity. */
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
        assertEquals("kanchi-red-1.png", enlarge(cart, rows.getChildAt(0).findViewById(R.id.po_ci_prd_img)));
        Activity po = summary();
        RecyclerView lines = po.findViewById(R.id.po_cart_recycler);
        assertEquals("kanchi-red-1.png", enlarge(po, lines.getChildAt(0).findViewById(R.id.fci_prd_img)));
        Activity wish = launch(Wish_List.class, new Intent());
        RecyclerView wished = fragment((FragmentActivity) wish, Wishlist_Available.class).findViewById(R.id.wh_av_recycler);
        await(() -> wished.getChildCount() > 0);
        String image = enlarge(wish, wished.getChildAt(0).findViewById(R.id.wh_ri_prd_img));
        assertEquals("kanchi-blue-2.png", image);
        Activity popup = launch(PopupActivity.class, PopupActivity.getStartIntent(wish, image));
        ImageView large = popup.findViewById(R.id.popup_iv);
        assertEquals(popup.getString(R.string.transition_morph_view), large.getTransitionName());
        await(() -> large.getDrawable() != null);
        popup.findViewById(R.id.popup_root).performClick();
        assertTrue(popup.isFinishing());
    }
}
