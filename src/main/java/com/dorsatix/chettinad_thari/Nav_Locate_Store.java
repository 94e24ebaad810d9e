/*
 * Shows a store locator by loading Global.Map_Url into a WebView with JavaScript on. Back returns
 * to Home_Page, and each resume clears Global.Current_Page and refreshes the cart counts.
 */
package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsatix.chettinad_thari.support.Global;

public class Nav_Locate_Store extends Base_Activity{
    Context context;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_act);
        context = this;
        currency_fab.setVisibility(View.INVISIBLE);
        Load_Cart_Wh_Count();
        progress_rl.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing URLs
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Global.Map_Url);
        progress_rl.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(context,Home_Page.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.Current_Page="";
        Load_Cart_Wh_Count                ();
    }
}
