// Stand-in for Paytm's PG SDK (not served): the type PaytmPGService.initialize takes; the app
// passes null.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
