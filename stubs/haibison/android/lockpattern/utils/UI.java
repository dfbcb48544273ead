// Stand-in for the lock-pattern library's UI helpers.
package haibison.android.lockpattern.utils;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

public class UI {
    public static void adjustDialogSizeForLargeScreens(Window window) {
        if (!window.isFloating()) return;
        int size = window.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size != Configuration.SCREENLAYOUT_SIZE_LARGE
                && size != Configuration.SCREENLAYOUT_SIZE_XLARGE) return;
        DisplayMetrics dm = window.getContext().getResources().getDisplayMetrics();
        window.setLayout(Math.min(dm.widthPixels, dm.heightPixels) * 8 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
