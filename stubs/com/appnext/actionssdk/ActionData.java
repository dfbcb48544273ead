// Plain stand-in for an ad service's action item.
package com.appnext.actionssdk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ActionData {
    private final String mParam, mName;
    private final int mIconColor;
    private final long mExpireMillis;

    ActionData(String param, String name, int iconColor, long expireMillis) {
        mParam = param;
        mName = name;
        mIconColor = iconColor;
        mExpireMillis = expireMillis;
    }

    public String getActionParam() {
        return mParam;
    }

    public String getActionName() {
        return mName;
    }

    public long getExpireMillis() {
        return mExpireMillis;
    }

    public Drawable getActionIcon(Context context) {
        return new ColorDrawable(mIconColor);
    }
}
