/*
 * Turns the system close-dialogs broadcast into home and recent-apps callbacks by reading its
 * reason extra. startWatch and stopWatch register and unregister the receiver on the given
 * context. The watching flag makes repeat calls do nothing, so unregisterReceiver is never called
 * on a receiver that is not registered.
 */
package com.jalrilio.door.lock.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells the home key (reason "homekey") and the recent-apps key (reason "recentapps") from the
 * system's close-dialogs broadcast.
 */
public class HomeWatcher {
    private final Context mContext;
    private IOnHomePressedListener mListener;
    private boolean watching = false;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Other reasons, or no listener yet, are ignored. The listener can be set before or
            // after startWatch.
            if (mListener == null || reason == null) return;
            if (reason.equals("homekey")) mListener.onHomePressed();
            else if (reason.equals("recentapps")) mListener.onHomeLongPressed();
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(IOnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (watching) return;
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Android 13 added the three-argument form with an export flag; older releases only have
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
        else
            mContext.registerReceiver(mReceiver, mFilter);
        watching = true;
    }

    public void stopWatch() {
        if (!watching) return;
        mContext.unregisterReceiver(mReceiver);
        watching = false;
    }
}
