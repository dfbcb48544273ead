/*
 * Steps aside for a system screen while the lock is up. onCreate broadcasts locker.hide and starts
 * either the dialer or the credential check, chosen by the key extra. Every path ends in finish,
 * and onDestroy then broadcasts locker.show. A passed credential check unlocks through Locker
 * before finishing. The static instance lets other code reach the live activity.
 */
package com.jalrilio.door.lock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.jalrilio.door.lock.lockscreen.Locker;

/**
 * Opens the emergency dialer (key "open_emergency") or the phone's own screen-lock check (key
 * "open_forget") while the lock is hidden; a passed check unlocks. The lock shows again after.
 */
public class BlankActivity extends Activity {
    /**
     * Points at the activity while it lives. onDestroy clears it only when it still points here,
     * so an older instance's teardown does not wipe a newer one.
     */
    private static BlankActivity instance;
    private String key;

    public static BlankActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        sendBroadcast(new Intent("locker.hide").setPackage(getPackageName()));
        key = getIntent().getStringExtra("key");
        Intent target = null;
        if ("open_emergency".equals(key)) {
            target = new Intent("com.android.phone.EmergencyDialer.DIAL");
        } else if ("open_forget".equals(key)) {
            target = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
                    .createConfirmDeviceCredentialIntent(null, null);
        }
        // An unknown or missing key also leaves target null and ends here.
        if (target == null) {
            // No screen lock is set: there is nothing to check, the lock comes back.
            finish();
            return;
        }
        try {
            // Any result that comes back ends the activity, whatever its request code.
            startActivityForResult(target, 1);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the credential check unlocks, and only on RESULT_OK. A cancelled check, or a return
        // from the dialer, just finishes so the lock shows again.
        if ("open_forget".equals(key) && resultCode == RESULT_OK && Locker.getInsntance() != null)
            Locker.getInsntance().unlockScreen(true);
        finish();
    }

    public void onFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        sendBroadcast(new Intent("locker.show").setPackage(getPackageName()));
        super.onDestroy();
    }
}
