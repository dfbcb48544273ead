/*
 * Shared helpers: the running API level, a click binder that tolerates missing views, and readers
 * for the system brightness settings.
 */
package com.jalrilio.door.lock.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

public class LockUtils {
    public static final int API = Build.VERSION.SDK_INT;

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        // A null view, such as one whose id is missing from the layout, is skipped.
        if (view != null) view.setOnClickListener(listener);
    }

    public static class SystemUtil {
        public static boolean isAutoBrightness(Context context) {
            // Reads as manual when the setting is absent.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        }

        /**
         * The system brightness (0..255) as the 0..1 that WindowManager.LayoutParams.screenBrightness takes.
         */
        public static float getBrightness(Context context) {
            // An absent setting reads as 255, full brightness. For example, 128 gives 128 / 255 ≈
            // 0.50.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
    }
}
