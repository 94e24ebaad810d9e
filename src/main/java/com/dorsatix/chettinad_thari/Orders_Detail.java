/*
 * Shows one order's invoice, from the "invoice_url" extra, in a WebView and offers to download and
 * share it as a PDF. download_pdf hands the URL to the system DownloadManager, which saves it
 * under Downloads/Chettinad Thari with a name built from the URL's last path segment. share_pdf
 * rebuilds that same path and sends the file through a FileProvider, so sharing finds a file only
 * once a download has finished. Both buttons first check storage permission; if it is missing,
 * they only request it, and the user must tap again after granting.
 */
package com.dorsatix.chettinad_thari;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorsatix.chettinad_thari.support.MarshMallowPermission;
import com.dorsatix.chettinad_thari.support.SessionManager;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.io.File;

public class Orders_Detail extends AppCompatActivity {

    WebView pdf_webiew;
    ImageView close_img, share_img, download_img;
    Context context;
    UtilHelper utilHelper = new UtilHelper();
    String Invoice_Url = "";
    SessionManager sessionManager;
    ProgressBar olf_progress;
    /*Storage Permission variables*/
    MarshMallowPermission marshMallowPermission;
    /**
     * The request code used with both permission requests below.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_frag);
        context = this;
        marshMallowPermission = new MarshMallowPermission(Orders_Detail.this);
        pdf_webiew = (WebView) findViewById(R.id.olf_webview);
        close_img = (ImageView) findViewById(R.id.olf_close_img);
        share_img = (ImageView) findViewById(R.id.olf_share_img);
        download_img = (ImageView) findViewById(R.id.olf_download_img);
        olf_progress = (ProgressBar) findViewById(R.id.olf_progress);
        Bundle bundle = getIntent().getExtras();
        // Orders_All always puts this extra; started without extras, getExtras would return null
        // here.
        Invoice_Url = bundle.getString("invoice_url");
        Log.i("TAG", "invoice" + Invoice_Url);

        // The client keeps link navigation inside this WebView and hides the progress bar once a
        // page finishes or a link is followed.
        pdf_webiew.setWebViewClient(new myWebClient());
        WebSettings webSettings = pdf_webiew.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        pdf_webiew.loadUrl(Invoice_Url);

        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        download_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marshMallowPermission.checkPermissionForExternalStorage()) {
                    download_pdf();
                } else {
                    // The cast holds because context was set to this activity in onCreate.
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, PERMISSION_ALL);
                }
            }
        });
        share_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marshMallowPermission.checkPermissionForExternalStorage()) {
                    share_pdf();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, PERMISSION_ALL);
                }
            }
        });
    }

    protected void download_pdf() {
        try {
            // The invoice's own name (the order id) goes into the file name, so share finds this
            // file on any later day, and each order's invoice is a file of its own.
            String invoice_name = Uri.parse(Invoice_Url).getLastPathSegment();

            // Creates a folder at the external storage root; the download itself is written to the
            // Chettinad Thari folder under the public Downloads directory, set below.
            String extstoragedir = Environment.getExternalStorageDirectory() + "/Chettinad Thari";
            File folder = new File(extstoragedir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(Invoice_Url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // Allows Wi-Fi or mobile data but not roaming. Example: a last path segment of 105 is
            // saved as Downloads/Chettinad Thari/Chettinad_Thari_PDF105.pdf.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Chettinad Thari Downloads")
                    .setDescription("Downloading from Chettinad Thari")
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Chettinad Thari/Chettinad_Thari_PDF" + invoice_name + ".pdf");
            // The message appears as soon as the request is queued, before the file exists.
            utilHelper.Message(context, "PDF Saved under: Chettinad Thari Downloads Directory");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The system service carries out the download, so it continues after this activity
            // closes; the returned id is not kept.
            downloadManager.enqueue(request);
        } catch (Exception e) {
            utilHelper.Message(context, e.getMessage());
        }
    }

    protected void share_pdf() {
        try {
            String invoice_name = Uri.parse(Invoice_Url).getLastPathSegment();
            // The name is the one download_pdf gave this invoice.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "/Chettinad Thari/Chettinad_Thari_PDF" + invoice_name + ".pdf");
            // The authority must match a FileProvider declared for this app. A file outside that
            // provider's configured paths makes getUriForFile throw, and the catch below shows the
            // message.
            Uri att = FileProvider.getUriForFile(context, "com.dorsatix.chettinad_thari.fileprovider", file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, att);
            // No chooser is wrapped around the intent; if no app takes application/pdf, the
            // exception goes to the catch below.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            utilHelper.Message(context, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this view and returning true keeps every followed link inside the
            // app instead of handing it to a browser.
            view.loadUrl(url);
            olf_progress.setVisibility(View.INVISIBLE);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            olf_progress.setVisibility(View.INVISIBLE);
        }
    }
}
