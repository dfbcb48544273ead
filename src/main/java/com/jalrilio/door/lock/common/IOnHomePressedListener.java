/*
 * Callbacks HomeWatcher makes for the home key and the recent-apps key.
 */
package com.jalrilio.door.lock.common;

public interface IOnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
