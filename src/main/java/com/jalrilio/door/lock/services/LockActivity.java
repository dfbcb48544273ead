/*
 * Shows the Locker lock view as an activity: drawn straight onto the WindowManager in locked mode,
 * or inside the activity's own FrameLayout for previews or when overlay permission is missing.
 * startLock is the entry point; onCreate may hand the work to LockScreenService and finish when
 * the overlay alone is enough. A package-local receiver relays locker.* broadcasts from the
 * service to the Locker. Fingerprint success and, outside locked mode, the Home key both end in
 * onUnlock, which finishes the activity; onDestroy then removes the view, the fingerprint listener
 * and the receiver.
 */
package com.jalrilio.door.lock.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalrilio.door.lock.common.FingerPrintManager;
import com.jalrilio.door.lock.common.HomeWatcher;
import com.jalrilio.door.lock.common.IOnHomePressedListener;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.lockscreen.IUnlockDelegate;
import com.jalrilio.door.lock.lockscreen.Locker;
import com.github.ajalt.reprint.Reprint;

public class LockActivity extends Activity implements IUnlockDelegate {
    /**
     * Static flag shared with LockScreenService: both receivers act on show only while it is false
     * and on hide only while it is true, and both onDestroy methods reset it.
     */
    public static boolean started = false;
    private Locker lockView;
    private HomeWatcher mHomeWatcher;
    private BroadcastReceiver broadcastReceiver;
    private FingerPrintManager mFingerPrintManager;
    /**
     * Fingerprint results: errors appear as a long toast, success toasts then unlocks, and a reset
     * is ignored.
     */
    private FingerPrintManager.IFingerCallback mCallback = new FingerPrintManager.IFingerCallback() {
        @Override
        public void showError(CharSequence charSequence) {
            Toast.makeText(getApplicationContext(), charSequence, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onAuthenticated() {
            Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
            onUnlock();
        }
    };

    /**
     * A preview skips the isLockEnabled check, while a normal start returns silently when the lock
     * is off. FLAG_ACTIVITY_NEW_TASK is needed because callers may be services or receivers rather
     * than activities.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void startLock(Context mContext, boolean preview) {
        PreferencesHelper mHelper = PreferencesHelper.getInstance(mContext.getApplicationContext());
        if (!preview && !mHelper.isLockEnabled())
            return;
        if (!preview)
            mContext.startActivity(new Intent(mContext, LockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        else
            mContext.startActivity(new Intent(mContext, LockActivity.class).putExtra("preview", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesHelper mHelper = PreferencesHelper.getInstance(getApplicationContext());

        // Without preview, with overlay permission and no fingerprint use, the service shows the lock instead
        boolean isUnProtected = !getIntent().hasExtra("preview") && hasPermission(LockActivity.this) && (!FingerPrintManager.canUseFingerprint(LockActivity.this) || !mHelper.canUserFingerprint());
        // locker.finish first closes any LockActivity already showing, so only the service's
        // overlay remains.
        if (isUnProtected) {
            sendBroadcast(new Intent("locker.finish").setPackage(getPackageName()));
            startService(new Intent(LockActivity.this, LockScreenService.class));
            finish();
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("locker.show");
        mFilter.addAction("locker.hide");
        mFilter.addAction("locker.finish");
        mFilter.addAction("locker.poweron");
        mFilter.addAction("locker.poweroff");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context mContext, Intent mIntent) {

                // Once onDestroy clears lockView, late broadcasts are ignored.
                if (lockView != null) {
                    String action = mIntent.getAction();
                    if ("locker.finish".equals(action)) {
                        onUnlock();

                    } else if (action.equals("locker.show")) {
                        if (!started)
                            lockView.showHide(true);

                    } else if (action.equals("locker.hide")) {
                        if (started)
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
        // On Android 13 and later the receiver must declare its export state;
        // RECEIVER_NOT_EXPORTED accepts only this app's broadcasts, which also set their package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastReceiver, mFilter);
        lockView = new Locker(LockActivity.this, LockActivity.this);

        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        mHomeWatcher = new HomeWatcher(LockActivity.this);
        Intent intent = getIntent();
        // Locked mode needs overlay permission, the home-key lock preference and a non-preview
        // intent. For example, a preview with permission granted still draws inside the
        // FrameLayout.
        boolean showLockedMode = hasPermission(LockActivity.this) && lockView.getPreferenceHelper().canLockHomeKey() && (intent == null || !intent.hasExtra("preview"));

        // In locked mode with the lock turned off there is nothing to show, so the activity closes
        // before drawing.
        if (showLockedMode && !lockView.getPreferenceHelper().isLockEnabled()) {
            finish();
            return;
        }

        if (showLockedMode)
            lockView.initLocker(getWindowManager());
        else
            lockView.initLocker(frameLayout);
        // Fingerprint is used only when the device supports it and the user enabled it; Reprint is
        // initialized before the manager that relies on it.
        if (FingerPrintManager.canUseFingerprint(LockActivity.this) && lockView.getPreferenceHelper().canUserFingerprint()) {
            Reprint.initialize(LockActivity.this);
            mFingerPrintManager = new FingerPrintManager(LockActivity.this, mCallback);
            mFingerPrintManager.init();
        }
        mHomeWatcher.setOnHomePressedListener(new IOnHomePressedListener() {

            @Override
            public void onHomePressed() {
                // Outside locked mode the Home key unlocks; in locked mode the overlay stays up
                // and Home is ignored.
                if (!showLockedMode) onUnlock();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
    }

    @SuppressLint("NewApi")
    private static boolean hasPermission(Context con) {
        // Below Android M overlay permission is granted at install, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(con.getApplicationContext());
    }

    @Override
    protected void onResume() {
        // mHomeWatcher is null when onCreate returned early, hence the checks here and in onPause.
        if (mHomeWatcher != null) mHomeWatcher.startWatch();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mHomeWatcher != null) mHomeWatcher.stopWatch();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (lockView != null) {
            started = false;
            lockView.unlockScreen(false);
            lockView = null;
        }
        if (mFingerPrintManager != null) mFingerPrintManager.stopListener();
        // The receiver is null if onCreate handed off to the service before registering it.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Back is swallowed so the lock cannot be dismissed that way.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onUnlock() {
        finish();
    }
}
