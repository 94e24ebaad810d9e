/*
 * Opens Global.Facebook_Url in a WebView inside the shared base screen, with the currency button
 * hidden.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsatix.chettinad_thari.support.Global;

public class FB_Web_Act extends Base_Activity{
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_act);

        context = FB_Web_Act.this;

        currency_fab.setVisibility(View.INVISIBLE);

        WebView webview = (WebView) findViewById(R.id.webview);
        // With a plain WebViewClient, links open inside this WebView instead of another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(Global.Facebook_Url);
}
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears the current-page marker before refreshing the inherited cart count.
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
}
