package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.dorsatix.chettinad_thari.support.Global;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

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
        assertTrue(texts(root(po)).containsAll(java.util.Arrays.asList("Kanchipuram Silk Saree Red", "USD 150.00", "USD 157.80",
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
}
