/*
 * Contract for a lock view. It can be put in a window through initLocker(WindowManager) or placed
 * in a FrameLayout. It can then be shown or hidden, reset and unlocked. It also receives the
 * pending intent of a tapped notification row from NotificationView.
 */
package com.jalrilio.door.lock.lockscreen;

import android.app.PendingIntent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalrilio.door.lock.common.PreferencesHelper;

/**
 * A lock on screen: shown in a window overlay or inside a FrameLayout, hidden, reset and unlocked.
 */
public interface ILocker {
    PreferencesHelper getPreferenceHelper();

    WindowManager getWindowManager();

    WindowManager.LayoutParams getWindowLayoutParams();

    boolean isUnProtected();

    void screenOn();

    void updateLayoutParam(WindowManager.LayoutParams layoutParam);

    void initLocker(WindowManager windowManager);

    void initLocker(FrameLayout frame);

    void resetScreen();

    void showHide(boolean isShow);

    void unlockScreen(boolean showAd);

    void reset();

    void setPendingIntent(PendingIntent pendingIntent);
}
