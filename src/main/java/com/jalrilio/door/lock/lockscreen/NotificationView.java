/*
 * Lists the notifications held in NotificationsListenerService's static _notifications map as rows
 * on the lock page. register listens for the service's ADD, REMOVED and UPDATE broadcasts and asks
 * it to SHOW_ALL. Each such broadcast rebuilds the whole list from the map, so the map is the only
 * state and the broadcast contents are ignored. Taps go the other way: CLEAR and CLEAR_ALL
 * broadcasts to the service, and a row's pending intent to Locker.
 */
package com.jalrilio.door.lock.lockscreen;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.services.NotificationsListenerService;

/**
 * One row per notification that NotificationsListenerService holds, kept current by its ADD,
 * REMOVED and UPDATE broadcasts while the lock page is open.
 */
public class NotificationView extends LinearLayout {
    /**
     * Prefix for every action. The suffixes ADD, REMOVED, UPDATE, SHOW_ALL, CLEAR and CLEAR_ALL
     * make the full names, which this view and the service must spell the same way.
     */
    private static final String ACTION = "com.jalrilio.lock.screen.NotificationAction.";
    /**
     * Replaced on each register call and run after a row tap.
     */
    private Runnable mOnOpen;
    private boolean registered = false;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * One notification as the service stores it. A row uses packageName, viewSmall, cancelable,
     * mKey, mId and pIntent.
     */
    public static class NTBean {
        public String packageName;
        public RemoteViews viewSmall;
        public boolean hasLarge;
        public boolean cancelable;
        public String mKey;
        public int mId;
        public PendingIntent pIntent;
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts listening and asks the listener service for all notifications. onOpen runs after a
     * row's pending intent is handed to the lock.
     */
    public void register(Runnable onOpen) {
        mOnOpen = onOpen;
        // The flag keeps a second register from adding the receiver twice, while the callback and
        // the refresh still update every time.
        if (!registered) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ACTION + "ADD");
            mFilter.addAction(ACTION + "REMOVED");
            mFilter.addAction(ACTION + "UPDATE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                getContext().registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                getContext().registerReceiver(mReceiver, mFilter);
            registered = true;
        }
        // Draws what the map holds now, without waiting for the service to answer SHOW_ALL.
        refresh();
        send(new Intent(ACTION + "SHOW_ALL"));
    }

    public void unRegister() {
        if (registered) getContext().unregisterReceiver(mReceiver);
        registered = false;
    }

    private void send(Intent intent) {
        // setPackage limits these broadcasts to receivers in this app.
        getContext().sendBroadcast(intent.setPackage(getContext().getPackageName()));
    }

    private TextView text(CharSequence text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF212121);
        view.setPadding(16, 16, 16, 16);
        return view;
    }

    private void refresh() {
        // Rebuilds from scratch each time. With n notifications it adds n rows plus one clear-all
        // row, and with none it leaves the view empty.
        removeAllViews();
        for (NTBean bean : NotificationsListenerService._notifications.values()) addRow(bean);
        if (getChildCount() == 0) return;
        TextView clearAll = text(getContext().getString(R.string.clear_all));
        clearAll.setBackgroundColor(0xCCFFFFFF);
        clearAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(new Intent(ACTION + "CLEAR_ALL"));
            }
        });
        addView(clearAll);
    }

    private void addRow(final NTBean bean) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(0xCCFFFFFF);
        View content = null;
        if (bean.viewSmall != null) {
            // Applying another app's RemoteViews can fail. Any exception falls back to the
            // icon-and-label row.
            try {
                content = bean.viewSmall.apply(getContext(), row);
            } catch (Exception e) {
                content = null;
            }
        }
        if (content == null) {
            PackageManager pm = getContext().getPackageManager();
            try {
                // Falls back to the app's icon and label, or to just the package name when the
                // package cannot be found.
                ApplicationInfo info = pm.getApplicationInfo(bean.packageName, 0);
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(pm.getApplicationIcon(info));
                row.addView(icon, new LayoutParams(96, 96));
                content = text(pm.getApplicationLabel(info));
            } catch (PackageManager.NameNotFoundException e) {
                content = text(bean.packageName);
            }
        }
        // Zero width with weight 1 makes the content take whatever room the icon and the clear
        // button leave.
        row.addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (bean.cancelable) {
            TextView clear = text(getContext().getString(R.string.clear));
            clear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends key, id and package so the service can tell which notification to
                    // cancel.
                    send(new Intent(ACTION + "CLEAR")
                            .putExtra(NotificationsListenerService.EVENT_KEY, bean.mKey)
                            .putExtra(NotificationsListenerService.EVENT_ID, bean.mId)
                            .putExtra(NotificationsListenerService.EVENT_PACKAGE, bean.packageName));
                }
            });
            row.addView(clear);
        }
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the notification's intent to the lock, then runs the callback, which on
                // the lock page moves the pager on.
                Locker.getInsntance().setPendingIntent(bean.pIntent);
                if (mOnOpen != null) mOnOpen.run();
            }
        });
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
