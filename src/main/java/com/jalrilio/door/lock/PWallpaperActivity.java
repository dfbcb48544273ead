/*
 * Reuses the grid with the wallpapers array and stores the tapped index as the wallpaper.
 * DoorLayout reads that index back from the same array.
 */
package com.jalrilio.door.lock;

import com.jalrilio.door.lock.common.PreferencesHelper;

/**
 * The grid screen for the app's backgrounds; the one tapped shows behind the door.
 */
public class PWallpaperActivity extends PGridActivity {

    @Override
    protected int getImages() {
        return R.array.wallpapers;
    }

    @Override
    protected void save(PreferencesHelper helper, int position) {
        helper.setWallpaper(position);
    }
}
