/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * the message text, an image address and a flag string from the data payload. It downloads the
 * image through getBitmapfromUrl on the calling thread, then passes all three to sendNotification.
 * The notification shows the text as its title and the picture as both large icon and expanded
 * image. Tapping it opens Home_Page with the flag attached as an extra.
 */
package com.dorsatix.chettinad_thari.FCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorsatix.chettinad_thari.Home_Page;
import com.dorsatix.chettinad_thari.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Holds the most recently downloaded image; every received message overwrites it, and it can
     * be null.
     */
    Bitmap bitmap;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage);
        // Any of these keys may be missing from the data map, in which case get returns null and
        // that null is passed on to the notification.
        String message = remoteMessage.getData().get("message");
        String imageUri = remoteMessage.getData().get("image");
        String AnotherActivity = remoteMessage.getData().get("AnotherActivity");
        //To get a Bitmap image from the URL received
        bitmap = getBitmapfromUrl(imageUri);
        sendNotification(message, bitmap, AnotherActivity);
    }
    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageBody, Bitmap image, String TrueOrFalse) {
        Intent intent = new Intent(this, Home_Page.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The AnotherActivity payload value travels under the extra key Home_page, and is null
        // when the payload lacked that key.
        intent.putExtra("Home_page",TrueOrFalse);
        // FLAG_ONE_SHOT lets this pending intent fire only once, so a second tap does nothing;
        // FLAG_UPDATE_CURRENT gives an untapped one this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder
                notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(messageBody)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each new message replaces any notification still showing from the
        // previous one instead of adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
    /**
     * Fetches and decodes an image over HTTP, blocking until it finishes; any exception, such as
     * one from a null or malformed address, is printed and turned into a null result.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
