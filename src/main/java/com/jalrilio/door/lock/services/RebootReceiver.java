/*
 * Starts ScreenRecieverService after boot, or on any intent carrying a startLock extra, but only
 * while the lock setting is on.
 */
package com.jalrilio.door.lock.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.common.PreferencesHelper;

/**
 * Starts ScreenRecieverService again after boot, and when NotificationsListenerService asks with
 * its startLock extra, as long as the lock is on.
 */
public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast that reaches this receiver is ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && !intent.hasExtra("startLock")) return;
        if (!PreferencesHelper.getInstance(context).isLockEnabled()) return;
        Intent service = new Intent(context, ScreenRecieverService.class);
        // From Android O the start must be a foreground-service start, since a plain background
        // start is refused there.
        if (LockUtils.API >= Build.VERSION_CODES.O) context.startForegroundService(service);
        else context.startService(service);
    }
}
