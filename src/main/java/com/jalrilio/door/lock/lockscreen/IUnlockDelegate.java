/*
 * One callback, onUnlock, with no arguments and no result.
 */
package com.jalrilio.door.lock.lockscreen;

public interface IUnlockDelegate {
    void onUnlock();
}
