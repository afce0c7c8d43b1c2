package com.renratia.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.renratia.Logging;

/**
 * On a Ziosk build, finishes the activity when the host resets the device, so the next guest
 * starts afresh.
 */
public class ZioskResetReceiver extends BroadcastReceiver {

    private static final String TAG = ZioskResetReceiver.class.getSimpleName();
    public static final String ACTION_RESET = "com.renratia.broadcast.ZIOSK_RESET";

    private Activity activity;

    /**
     * Each start replaces the activity; a receiver that was stopped can be started again and
     * registers anew.
     */
    public void start(Activity activity) {
        this.activity = activity;
        IntentFilter filter = new IntentFilter(ACTION_RESET);
        // The reset comes from another app, and Android 14 wants receivers registered from code
        // to say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(this, filter);
        }
    }

    /**
     * Must follow a start, since the activity is null before one; once stopped, resets no longer
     * finish the activity.
     */
    public void stop() {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Finishes whichever activity the last start was given.
        Logging.log(TAG, "Reset received, finishing " + activity.getClass().getSimpleName());
        activity.finish();
    }
}
