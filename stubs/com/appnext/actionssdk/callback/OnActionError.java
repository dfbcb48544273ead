// Plain stand-in for an ad service's error callback.
package com.appnext.actionssdk.callback;

public interface OnActionError {
    void actionError(String s, String s1);
}
