// Plain stand-in for an ad service's actions SDK: answers locally with made-up actions.
package com.appnext.actionssdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.appnext.actionssdk.callback.OnActionError;
import com.appnext.actionssdk.callback.OnActionsLoaded;

import java.util.ArrayList;

public class ActionSDK {
    private final Context mContext;
    private final String mAppId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mIconColor = Color.WHITE;
    private OnActionError mErrorCallback;

    public ActionSDK(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public void setActionIconColor(String colour) {
        mIconColor = Color.parseColor(colour);
    }

    public void setOnActionErrorCallback(OnActionError callback) {
        mErrorCallback = callback;
    }

    public void loadActions(final OnActionsLoaded callback, final String... ids) {
        final long now = System.currentTimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ids == null || ids.length == 0) {
                    if (mErrorCallback != null) mErrorCallback.actionError("no ids", mAppId);
                    return;
                }
                ArrayList<ActionData> list = new ArrayList<>();
                for (int i = 0; i < ids.length; i++)
                    list.add(new ActionData(ids[i], "Open " + ids[i], mIconColor,
                            now + (i + 1) * 3600000L));
                callback.onActionsLoaded(list);
            }
        });
    }

    public void showAction(String param) {
        Toast.makeText(mContext, "Action: " + param, Toast.LENGTH_SHORT).show();
    }

    public void actionDisplayed(ActionData data) {
        // The stand-in reports displays nowhere.
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mErrorCallback = null;
    }
}
