/*
 * Copies posted status-bar notifications into the static _notifications map, keyed by notification
 * key (tag before Lollipop), and broadcasts ADD or REMOVED inside the package so lock-screen views
 * can refresh. A package-local receiver handles CLEAR, CLEAR_ALL and SHOW_ALL, which cancel one
 * notification, cancel all of them, or rebuild the map from the active notifications. isBlack
 * drops system notifications whose title contains this app's name, and onPosted also skips
 * minimum-priority ones. On creation the service asks RebootReceiver to start the lock.
 */
package com.jalrilio.door.lock.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.lockscreen.NotificationView;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationsListenerService extends NotificationListenerService {
    /**
     * Static store shared with lock-screen views. A repeated key replaces the earlier bean,
     * removal clears its key, and SHOW_ALL empties and refills the map.
     */
    public final static HashMap<String, NotificationView.NTBean> _notifications = new HashMap<>();
    /**
     * Extra names; the code below uses literal strings equal to EVENT_KEY, EVENT_ID and
     * EVENT_PACKAGE, so renaming these values must be matched there.
     */
    public final static String EVENT_TIME = "notification_time";
    public final static String EVENT_CANCELABLE = "notification_cancelable";
    public final static String PENDING_INTENT = "view_pendingintent";
    public final static String EVENT_KEY = "notification_KEY";
    public final static String VIEW_S = "view_small";
    public final static String VIEW_L = "has_large";
    public final static String EVENT_PACKAGE = "notification_package";
    public final static String EVENT_ID = "notification_ID";//int
    public static ArrayList<String> blacklistPackage = new ArrayList<>();
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Explicit broadcast to RebootReceiver with startLock, so binding the listener also starts
        // the lock.
        sendBroadcast(new Intent(getApplicationContext(), RebootReceiver.class)
                .putExtra("startLock", true)
                .setPackage(getPackageName()));
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.jalrilio.lock.screen.NotificationAction.CLEAR_ALL")) {
                    cancelAllNotifications();

                } else if (action.equals("com.jalrilio.lock.screen.NotificationAction.CLEAR")) {
                    final String key = intent.getStringExtra("notification_KEY");
                    // The id defaults to 0 and matters only on the pre-Lollipop cancel path.
                    int id = intent.getIntExtra("notification_ID", 0);
                    final String pkgName = intent.getStringExtra("notification_package");

                    // Lollipop and later cancel by key; earlier versions need package, tag (sent
                    // as the key) and id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) doRemove(key);
                    else
                        doRemove(pkgName, key, id);
                } else if (action.equals("com.jalrilio.lock.screen.NotificationAction.SHOW_ALL")) {
                    // UPDATE goes out before the rebuild, and each re-added notification then
                    // sends its own ADD.
                    Intent intentToSend = new Intent("com.jalrilio.lock.screen.NotificationAction.UPDATE");
                    intentToSend.setPackage(getPackageName());
                    sendBroadcast(intentToSend);

                    _notifications.clear();
                    try {
                        StatusBarNotification[] activeNotifications = getActiveNotifications();
                        // getActiveNotifications can return null; then, or on any exception, the
                        // map stays empty or partly filled.
                        if (activeNotifications == null) return;
                        for (StatusBarNotification mSbn : activeNotifications) {
                            if (!isBlack(mSbn))
                                onPosted(mSbn);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.jalrilio.lock.screen.NotificationAction.CLEAR");
        mFilter.addAction("com.jalrilio.lock.screen.NotificationAction.SHOW_ALL");
        mFilter.addAction("com.jalrilio.lock.screen.NotificationAction.CLEAR_ALL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mReceiver, mFilter);

    }

    @SuppressLint("NewApi")
    boolean isBlack(StatusBarNotification sbn) {
        // Below KitKat every notification passes, null included; from KitKat on a null
        // notification counts as filtered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return false;
        if (sbn == null) return true;
        try {

            // Only the android and com.android.systemui packages are checked, and only a title
            // containing app_name filters; notifications from other packages always pass.
            if (sbn.getPackageName().equals("android") || sbn.getPackageName().equals("com.android.systemui")) {
                String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
                if (title != null && title.contains(getResources().getString(R.string.app_name))) {
                    return true;
                } else
                    return false;
            }
        } catch (Exception e) {

        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        if (!isBlack(statusBarNotification))onPosted(statusBarNotification);


    }

    @SuppressLint("NewApi")
    private void onPosted(StatusBarNotification sbn) {
        final Notification mNotification = sbn.getNotification();
        // Minimum-priority notifications are neither stored nor announced.
        if (mNotification.priority == Notification.PRIORITY_MIN) return;
        Intent i = new Intent("com.jalrilio.lock.screen.NotificationAction.ADD");
        NotificationView.NTBean temp = new NotificationView.NTBean();
        temp.packageName = sbn.getPackageName();
        temp.viewSmall = mNotification.contentView;
        temp.hasLarge = mNotification.bigContentView != null;
        temp.cancelable = sbn.isClearable();
        temp.mKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? sbn.getKey() : sbn.getTag();
        temp.mId = sbn.getId();
        temp.pIntent = mNotification.contentIntent;
        i.putExtra("notification_KEY", temp.mKey);
        // The bean is stored before ADD is sent, so receivers can look it up by the key in the
        // extra.
        _notifications.put(temp.mKey, temp);
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }

    @Override
    @SuppressLint("NewApi")
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Same key rule as onPosted, so removal finds the stored entry.
        final String key = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? sbn.getKey() : sbn.getTag();
        Intent i = new Intent("com.jalrilio.lock.screen.NotificationAction.REMOVED");
        i.putExtra("notification_ID", sbn.getId());
        i.putExtra("notification_package", sbn.getPackageName());
        i.putExtra("notification_KEY", key);
        i.setPackage(getPackageName());
        // The entry is dropped before REMOVED is sent; the broadcast goes out even when the key
        // was unknown.
        try {
            if (_notifications.containsKey(key))
                _notifications.remove(key);
        } catch (Exception e) {
        }
        sendBroadcast(i);
    }

    public void doRemove(String pkgName, String key, int id) {
        try {
            // A SecurityException from cancelling is logged and ignored, here and in the key
            // overload below.
            cancelNotification(pkgName, key, id);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void doRemove(String key) {
        try {
            cancelNotification(key);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

}
