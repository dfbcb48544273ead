/*
 * Service that draws the Locker as an overlay through the application's WindowManager. onCreate
 * registers a package-local receiver for locker.* actions and shows the lock if it is enabled.
 * onStartCommand moves the service to the foreground where needed, redraws for previews and stops
 * the service when the lock is disabled. An unlock through IUnlockDelegate stops the service, and
 * onDestroy then broadcasts locker.finish so LockActivity closes too before the view and receiver
 * are removed.
 */
package com.jalrilio.door.lock.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.lockscreen.IUnlockDelegate;
import com.jalrilio.door.lock.lockscreen.Locker;

public class LockScreenService extends Service implements IUnlockDelegate {


    private Locker lockView;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set only once initNotification has called startForeground.
     */
    boolean notificationShown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // locker.finish is left out because this service sends it itself from onDestroy.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("locker.show");
        mFilter.addAction("locker.hide");
        mFilter.addAction("locker.poweron");
        mFilter.addAction("locker.poweroff");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context mContext, Intent mIntent) {
                if (lockView != null) {
                    String action = mIntent.getAction();
                    if (action.equals("locker.show")) {
                        if (!LockActivity.started)
                            lockView.showHide(true);
                    } else if (action.equals("locker.hide")) {
                        if (LockActivity.started)
                            lockView.showHide(false);
                    } else if (action.equals("locker.poweron")) {
                        if (lockView != null)
                            lockView.screenOn();
                    } else if (action.equals("locker.poweroff")) {
                        if (lockView != null)
                            lockView.resetScreen();
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastReceiver, mFilter);
        lockView = new Locker(this, this);
        // When the lock is disabled no view is drawn, and onStartCommand will then stop the
        // service.
        if (lockView.getPreferenceHelper().isLockEnabled())
            lockView.initLocker((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Below O the foreground notification is posted only when the Locker does not report
        // itself unprotected.
        if (LockUtils.API >= Build.VERSION_CODES.O) {
            initNotification();
        } else {
            if (lockView != null && !lockView.isUnProtected()) {
                initNotification();
            }
        }
        // A preview redraws the lock even when the lock is disabled; otherwise a disabled lock
        // stops the service.
        if (intent != null && intent.hasExtra("preview") && lockView != null) {
            lockView.initLocker((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        } else if (!lockView.getPreferenceHelper().isLockEnabled()) {
            stopSelf();
        }

        if (lockView == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY lets the system recreate the service after killing it, so the lock comes
        // back.
        return START_STICKY;

    }

    @SuppressLint("NewApi")
    private void initNotification() {
        // The notification is built only from API 18 up to, but not including, O; startForeground
        // keeps the service at foreground priority.
        if (LockUtils.API < Build.VERSION_CODES.O && LockUtils.API >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Notification.Builder builder = new Notification.Builder(LockScreenService.this);
            if (LockUtils.API >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_lock);
                builder.setLargeIcon(BitmapFactory.decodeResource(LockScreenService.this.getResources(), R.drawable.ic_launcher));
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher);
            }
            builder.setContentTitle("Status:Protected");
            builder.setContentText("Protecting your privacy");
            // Minimum priority and ongoing keep the notice unobtrusive and not swipeable.
            // NotificationsListenerService also skips PRIORITY_MIN notifications, so this one
            // never reaches the lock screen list.
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setShowWhen(false);
            builder.setOngoing(true);
            builder.setContentIntent(null);

            startForeground(257, builder.build());
            notificationShown = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LockActivity.started = false;
        sendBroadcast(new Intent("locker.finish").setPackage(getPackageName()));

        // stopForeground(true) also removes the status notification.
        if (LockUtils.API >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stopForeground(true);
        }
        if (lockView != null) {
            lockView.unlockScreen(false);
            lockView = null;
        }
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onUnlock() {
        stopSelf();
    }


    @SuppressLint("NewApi")
    public static String getChannelId(Context context, String id, String name) {

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager.getNotificationChannel(id) != null) {
            return id;
        }
        NotificationChannel channel = new NotificationChannel(id, name,
                NotificationManager.IMPORTANCE_MIN);
        mNotificationManager.createNotificationChannel(channel);
        return id;

    }

}
