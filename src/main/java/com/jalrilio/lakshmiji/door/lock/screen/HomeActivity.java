/*
 * Binds the inherited home screen to this package's screens: each of the three getters returns an
 * explicit Intent to the matching subclass here.
 */
package com.jalrilio.lakshmiji.door.lock.screen;

import android.content.Intent;

import com.jalrilio.door.lock.PHomeActivity;

public class HomeActivity extends PHomeActivity {

    @Override
    protected Intent getGridIntent() {
        return new Intent(this, GridActivity.class);
    }

    @Override
    protected Intent getSecureIntent() {
        return new Intent(this, SecureActivity.class);
    }

    @Override
    protected Intent getWallpaperIntent() {
        return new Intent(this, WallpaperActivity.class);
    }
}
