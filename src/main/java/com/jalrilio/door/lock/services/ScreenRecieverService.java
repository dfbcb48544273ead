/*
 * Keeps the lock alive in the background. A receiver registered in onCreate starts the lock on
 * every screen-off, and it sends locker.poweroff and locker.poweron to the app's own receivers.
 * onStartCommand puts the service in the foreground. Each creation also schedules a persisted
 * periodic job for JobSchedulerService. START_STICKY asks the system to recreate the service after
 * it is killed.
 */
package com.jalrilio.door.lock.services;

import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.LockUtils;

/**
 * Runs in the foreground and watches the screen: screen off brings up the lock and sends
 * locker.poweroff, screen on sends locker.poweron. Its job lets the system start it again.
 */
public class ScreenRecieverService extends Service {
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                LockActivity.startLock(ScreenRecieverService.this, false);
                sendBroadcast(new Intent("locker.poweroff").setPackage(getPackageName()));
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                sendBroadcast(new Intent("locker.poweron").setPackage(getPackageName()));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off broadcasts only reach receivers registered at runtime, not ones
        // declared in the manifest.
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(mReceiver, mFilter);
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling job id 1 again replaces the earlier job rather than adding another. The
        // period is 15 * 60 * 1000 = 900000 ms, 15 minutes, the shortest JobScheduler allows.
        scheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, JobSchedulerService.class))
                .setPeriodic(15 * 60 * 1000L).setPersisted(true).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (LockUtils.API >= Build.VERSION_CODES.O) {
            // From Android O a foreground notification needs a channel. A service started with
            // startForegroundService must call startForeground soon or it is stopped.
            String channel = LockScreenService.getChannelId(this, "lock_service", getString(R.string.app_name));
            startForeground(258, new Notification.Builder(this, channel).setSmallIcon(R.drawable.ic_lock)
                    .setContentTitle(getString(R.string.app_name)).setOngoing(true).build());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver was registered by this service and has to be unregistered with it.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
