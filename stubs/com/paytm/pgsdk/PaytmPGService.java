// Stand-in for Paytm's PG SDK (com.paytm.pgsdk), which is not served. It is a billing stand-in:
// every transaction answers unpaid (STATUS TXN_FAILURE), on the main thread; nothing makes it paid.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        if (order != null) {
            response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        }
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Payment not made: no payment gateway is available here");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
