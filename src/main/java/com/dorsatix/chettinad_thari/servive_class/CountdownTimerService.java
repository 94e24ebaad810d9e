package com.dorsatix.chettinad_thari.servive_class;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dorsatix.chettinad_thari.support.Global;

/**
 * The cart timer: while it runs, the cart is held. Every second it broadcasts locally the action
 * "time_info" with the long extra "VALUE", the milliseconds left; at the end it broadcasts
 * "time_info" without a value and stops itself. Stopping it (or its end) sets
 * Global.Timer_Cancelled.
 */
public class CountdownTimerService extends Service {

    public static final String ACTION = "time_info";
    public static final long DURATION = 15 * 60 * 1000;

    private CountDownTimer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer == null) {
            timer = new CountDownTimer(DURATION, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LocalBroadcastManager.getInstance(CountdownTimerService.this)
                            .sendBroadcast(new Intent(ACTION).putExtra("VALUE", millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    LocalBroadcastManager.getInstance(CountdownTimerService.this).sendBroadcast(new Intent(ACTION));
                    stopSelf();
                }
            }.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        Global.Timer_Cancelled = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
