/*
 * Concrete subclass for this package; all behavior is inherited from PWallpaperActivity.
 */
package com.jalrilio.lakshmiji.door.lock.screen;

import com.jalrilio.door.lock.PWallpaperActivity;

public class WallpaperActivity extends PWallpaperActivity {
}
