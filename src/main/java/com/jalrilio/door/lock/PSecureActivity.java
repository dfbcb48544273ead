/*
 * Security settings screen where each switch writes its own flag to PreferencesHelper. The pattern
 * switch can only turn on once a pattern exists. When none is saved, turning it on opens
 * SetPatternLockFragment instead. The fragment reports back through onLockCreated or
 * onPinFailedToCreate. Either call removes the fragment, and only onLockCreated turns the lock on.
 */
package com.jalrilio.door.lock;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.fragment.SetPatternLockFragment;

/**
 * Security screen: the pattern lock, vibration, hidden pattern, fingerprint and home-key
 * switches, and SetPatternLockFragment to create a pattern. The pattern lock can only be on once
 * a pattern is saved.
 */
public class PSecureActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private PreferencesHelper mHelper;
    private Switch patternSwitch;
    /**
     * Non-null while the pattern fragment is added, which keeps a second copy from being added.
     */
    private Fragment patternFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure);
        mHelper = PreferencesHelper.getInstance(this);
        patternSwitch = bind(R.id.sw_pattern, mHelper.isSecuredLockEnabled());
        bind(R.id.sw_vibrate, mHelper.isVibrate());
        bind(R.id.sw_hidden, mHelper.isPatternHidden());
        bind(R.id.sw_fingerprint, mHelper.canUserFingerprint());
        bind(R.id.sw_home_key, mHelper.canLockHomeKey());
        findViewById(R.id.btn_set_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPatternFragment();
            }
        });
    }

    /**
     * Sets the saved state before attaching this listener, so loading the screen writes nothing
     * back.
     */
    private Switch bind(int id, boolean checked) {
        Switch view = (Switch) findViewById(id);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.sw_pattern) {
            if (isChecked && mHelper.getPattern() == null) {
                // Unchecking here calls this listener again with false, which stores secured_lock
                // as false. The fragment's outcome then decides whether it goes on.
                buttonView.setChecked(false);
                showPatternFragment();
            } else {
                mHelper.setSecuredLockEnabled(isChecked);
            }
        } else if (id == R.id.sw_vibrate) {
            mHelper.setVibrate(isChecked);
        } else if (id == R.id.sw_hidden) {
            mHelper.setPatternHidden(isChecked);
        } else if (id == R.id.sw_fingerprint) {
            mHelper.setUseFingerprint(isChecked);
        } else if (id == R.id.sw_home_key) {
            mHelper.setLockHomeKey(isChecked);
        }
    }

    private void showPatternFragment() {
        // A second tap while the fragment is open does nothing.
        if (patternFragment != null) return;
        patternFragment = SetPatternLockFragment.getInstance();
        getFragmentManager().beginTransaction().add(R.id.fragment_container, patternFragment).commit();
    }

    private void closePatternFragment() {
        if (patternFragment != null) getFragmentManager().beginTransaction().remove(patternFragment).commit();
        // Cleared even when nothing was added, so the next showPatternFragment can always add one.
        patternFragment = null;
    }

    /**
     * Pattern creation was cancelled: nothing changes.
     */
    public void onPinFailedToCreate() {
        closePatternFragment();
    }

    /**
     * The fragment has saved a new pattern; the pattern lock goes on with it.
     */
    public void onLockCreated(int lockType) {
        closePatternFragment();
        mHelper.setSecuredLockEnabled(true);
        // Checking the switch reruns onCheckedChanged. With a pattern now saved, that only stores
        // true again.
        patternSwitch.setChecked(true);
    }
}
