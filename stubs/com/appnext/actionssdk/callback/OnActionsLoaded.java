// Plain stand-in for an ad service's actions-loaded callback.
package com.appnext.actionssdk.callback;

import com.appnext.actionssdk.ActionData;

import java.util.ArrayList;

public interface OnActionsLoaded {
    void onActionsLoaded(ArrayList<ActionData> list);
}
