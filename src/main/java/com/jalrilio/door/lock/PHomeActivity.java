/*
 * Base class for the home screen. The switch stores the lock setting and starts or stops
 * ScreenRecieverService to match. The buttons open screens whose intents a subclass supplies, or a
 * lock preview. Subclasses only provide the three intents; everything else is shared.
 */
package com.jalrilio.door.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.services.ScreenRecieverService;

/**
 * Home screen: turns the lock on or off, opens the door, wallpaper and security screens that a
 * subclass names, and previews the lock.
 */
public abstract class PHomeActivity extends Activity implements View.OnClickListener {

    protected abstract Intent getGridIntent();

    protected abstract Intent getSecureIntent();

    protected abstract Intent getWallpaperIntent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        final PreferencesHelper mHelper = PreferencesHelper.getInstance(this);
        Switch lockSwitch = (Switch) findViewById(R.id.lock_switch);
        // The switch is set before its listener is attached, so showing the saved state neither
        // starts nor stops the service.
        lockSwitch.setChecked(mHelper.isLockEnabled());
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mHelper.setLockEnabled(isChecked);
                Intent service = new Intent(getApplicationContext(), ScreenRecieverService.class);
                // From Android O a background start must be a foreground-service start.
                // ScreenRecieverService answers it by calling startForeground in onStartCommand.
                if (!isChecked) stopService(service);
                else if (LockUtils.API >= Build.VERSION_CODES.O) startForegroundService(service);
                else startService(service);
            }
        });
        // LockUtils.setOnClickListener skips views missing from the layout, so a layout without
        // one of these buttons still loads.
        LockUtils.setOnClickListener(findViewById(R.id.btn_doors), this);
        LockUtils.setOnClickListener(findViewById(R.id.btn_wallpaper), this);
        LockUtils.setOnClickListener(findViewById(R.id.btn_security), this);
        LockUtils.setOnClickListener(findViewById(R.id.btn_preview), this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the three buttons, the preview button here, opens the lock with true
        // passed to startLock.
        if (v.getId() == R.id.btn_doors) startActivity(getGridIntent());
        else if (v.getId() == R.id.btn_wallpaper) startActivity(getWallpaperIntent());
        else if (v.getId() == R.id.btn_security) startActivity(getSecureIntent());
        else LockActivity.startLock(this, true);
    }
}
