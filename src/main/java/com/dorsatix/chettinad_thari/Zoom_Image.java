/*
 * Shows one image, loaded with Glide from a URL made by joining two shared Global strings, and
 * offers download and share actions on it. Download needs external storage permission first;
 * without it, only a permission request is made. It then hands the same URL to the system
 * DownloadManager. Share loads that URL again as a bitmap into a hidden image view, writes it as a
 * JPEG into the app cache and sends it through a FileProvider content URI. Back clears the shared
 * image path; resume clears the current page marker and refreshes the cart count.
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
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.MarshMallowPermission;
import com.dorsatix.chettinad_thari.support.UtilHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Zoom_Image extends Base_Activity {

    /**
     * zi_dum_image_view is only the target of the share load, so the visible zoom view is left
     * alone.
     */
    ImageView zoom_img_view,zi_dum_image_view,download_iv,share_iv;
    UtilHelper utilHelper = new UtilHelper();
    MarshMallowPermission marshMallowPermission;
    Context context;
    /**
     * PERMISSION_ALL is the request code sent with PERMISSIONS when storage access is missing.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_image);
        context = this;
        marshMallowPermission = new MarshMallowPermission(Zoom_Image.this);
        // INVISIBLE hides these inherited views but keeps their layout space.
        currency_fab.setVisibility(View.INVISIBLE);
        user_search_iv.setVisibility(View.INVISIBLE);
        zoom_img_view = (ImageView) findViewById(R.id.zi_image_view);
        zi_dum_image_view = (ImageView) findViewById(R.id.zi_dum_image_view);
        download_iv = (ImageView)findViewById(R.id.zm_prd_down_img);
        share_iv = (ImageView)findViewById(R.id.zm_prd_share_img) ;
        Glide.with(context)
                .load(Global.Zoom_Image_Url + Global.za_img_url)
                .into(zoom_img_view);
        download_iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When permission is missing this tap only asks for it, so the user has to tap
                // again to download.
                if (marshMallowPermission.checkPermissionForExternalStorage()) {
                    Download_Image();
                } else {
                    // Requesting Permissions
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, PERMISSION_ALL);
                }
            }
        });
        share_iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // asBitmap makes Glide deliver a decoded Bitmap that can be compressed to a
                    // file, and setResource runs once the load finishes, after onClick has
                    // returned.
                    Glide.with(context).load(Global.Zoom_Image_Url + Global.za_img_url).asBitmap().into(new BitmapImageViewTarget(zi_dum_image_view) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            try {
                                File cachePath = new File(context.getCacheDir(), "images");
                                cachePath.mkdirs(); // don't forget to make the directory
                                FileOutputStream stream = new FileOutputStream(cachePath + "/image.jpeg"); // overwrites this image every time
                                // Quality 100 is the highest JPEG setting, so the shared file is
                                // as large as this format allows.
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                stream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File imagePath = new File(context.getCacheDir(), "images");
                            File newFile = new File(imagePath, "image.jpeg");
                            // The authority string must match a FileProvider declared for the app,
                            // and getUriForFile throws IllegalArgumentException when the authority
                            // or the cache path isn't configured.
                            Uri contentUri = FileProvider.getUriForFile(context, "com.dorsatix.chettinad_thari.fileprovider", newFile);

                            if (contentUri != null) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("*/*");
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                            }
                            // Calling super shows the bitmap in the hidden view, as the target
                            // would do without this override.
                            super.setResource(resource);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void Download_Image() {
        try {
            // The stamp goes into the file name, so repeated downloads get separate files whenever
            // its value changes between calls.
            String timeStamp = utilHelper.GetDateTime(4);

            // This folder sits at the storage root, while the download itself lands under the
            // public Downloads directory.
            File direct = new File(Environment.getExternalStorageDirectory() + "/Chettinad Thari");
            if(!direct.exists()) {
                direct.mkdirs();
            }
                DownloadManager dMgr = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                String dURL = Global.Zoom_Image_Url + Global.za_img_url;
                Uri uri = Uri.parse(dURL);
                DownloadManager.Request request = new DownloadManager.Request(uri);

                // The download may use Wi-Fi or mobile data but not roaming, and is saved as
                // Downloads/Chettinad Thari/Chettinad_Thari_Image plus the stamp plus .jpg.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setTitle("Chettinad Thari Downloads").setDescription("Downloading from Chettinad Thari").setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Chettinad Thari/Chettinad_Thari_Image" + timeStamp + ".jpg");
                // The message is shown before enqueue, so it still appears if enqueue then throws.
                utilHelper.Message(context, "Image Saved under: Chettinad Thari Downloads Directory");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                dMgr.enqueue(request);


        } catch (Exception e) {
            // Any failure, such as a URL that Request rejects, is shown through the same message
            // helper using the exception's text.
            utilHelper.Message(context,e.getMessage());
        }
    }

    public void onBackPressed() {
        // Clearing the shared path keeps the next zoom screen from showing a stale image, and
        // finish closes this screen without calling super.onBackPressed.
        Global.za_img_url = "";
        finish();
    }

    public void onResume() {
        super.onResume();
        Global.Current_Page = "";
        Load_Cart_Wh_Count();
    }
}
