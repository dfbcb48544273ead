/*
 * Walks the app's settings screens and checks that their choices reach the preferences and the
 * lock page. Home's switch and buttons are clicked, and the service or activity each one starts is
 * read back from the application's shadow. The door and wallpaper grids are clicked by position,
 * and the preview lock is checked for the drawables chosen. The security screen's pattern setup is
 * driven by touch drawings and its Done and Cancel buttons, and the saved pattern is then tried on
 * the lock.
 */
package com.jalrilio.door.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.services.ScreenRecieverService;
import com.jalrilio.lakshmiji.door.lock.screen.GridActivity;
import com.jalrilio.lakshmiji.door.lock.screen.HomeActivity;
import com.jalrilio.lakshmiji.door.lock.screen.SecureActivity;
import com.jalrilio.lakshmiji.door.lock.screen.WallpaperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import haibison.android.lockpattern.widget.LockPatternView;

/**
 * The app's screens: home, door grid, wallpaper and security.
 */
public class ScreensTest extends AppTesting {

    /**
     * Returns the class name of the activity the click started. If nothing was started,
     * getNextStartedActivity gives null and this throws.
     */
    private String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeSwitchesTheLockAndOpensEachScreen() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Switch lock = (Switch) home.findViewById(R.id.lock_switch);
        // The first click turns the lock on and starts ScreenRecieverService; the second turns it
        // off and stops that service.
        lock.performClick();
        assertTrue(prefs.isLockEnabled());
        assertEquals(ScreenRecieverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        lock.performClick();
        assertFalse(prefs.isLockEnabled());
        assertEquals(ScreenRecieverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        assertEquals(GridActivity.class.getName(), click(home, R.id.btn_doors));
        assertEquals(WallpaperActivity.class.getName(), click(home, R.id.btn_wallpaper));
        assertEquals(SecureActivity.class.getName(), click(home, R.id.btn_security));
        assertEquals(LockActivity.class.getName(), click(home, R.id.btn_preview));
    }

    /**
     * Opens the screen and takes the first child of its content view as the grid. The position is
     * passed as both the item position and its id, and the pick is expected to finish the screen.
     */
    private void pick(Class<? extends Activity> screen, int position) {
        Activity activity = Robolectric.setupActivity(screen);
        idle();
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads, through the drawable's shadow, the resource id the ImageView's drawable was created
     * from.
     */
    private int shown(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePickedDoorAndWallpaperShowOnTheLockPage() {
        // Positions count from 0. So position 2 picks door_3 and position 1 picks bg_2.
        pick(GridActivity.class, 2);
        pick(WallpaperActivity.class, 1);
        LockActivity lock = lock(new Intent().putExtra("preview", true));
        assertEquals(R.drawable.door_3, shown(lock, R.id.door));
        assertEquals(R.drawable.bg_2, shown(lock, R.id.wallpaper));
    }

    private SecureActivity secure;

    /**
     * Clicking the pattern switch opens the drawing view. The switch stays unchecked until a
     * pattern is saved.
     */
    private LockPatternView openPatternScreen() {
        secure = Robolectric.setupActivity(SecureActivity.class);
        secure.findViewById(R.id.sw_pattern).performClick();
        idle();
        assertFalse(((Switch) secure.findViewById(R.id.sw_pattern)).isChecked());
        return (LockPatternView) secure.findViewById(R.id.patternView);
    }

    private String title() {
        return ((TextView) secure.findViewById(R.id.keypad_title)).getText().toString();
    }

    @Test
    public void aPatternDrawnTwiceAndConfirmedUnlocksTheLock() {
        LockPatternView view = openPatternScreen();
        TextView done = (TextView) secure.findViewById(R.id.done);
        // Three dots are too few: the title asks for four, and Done stays disabled.
        draw(view, 0, 1, 2);
        assertEquals(secure.getString(R.string.alp_42447968_msg_connect_4dots), title());
        assertFalse(done.isEnabled());
        idleFor(1000);
        // Dots 0, 4, 8, 5 run down the diagonal from top left to bottom right, then up to the
        // middle of the right column.
        draw(view, 0, 4, 8, 5);
        assertTrue(done.isEnabled());
        // The first Done accepts the drawing, and the same drawing again gives the confirm title.
        // The second Done saves the pattern, turns the secured lock on and removes the drawing
        // view.
        done.performClick();
        draw(view, 0, 4, 8, 5);
        assertEquals(secure.getString(R.string.alp_42447968_msg_your_new_unlock_pattern), title());
        done.performClick();
        idle();
        assertTrue(prefs.isSecuredLockEnabled());
        assertTrue(((Switch) secure.findViewById(R.id.sw_pattern)).isChecked());
        assertNull(secure.findViewById(R.id.patternView));

        LockActivity lock = lock(new Intent().putExtra("preview", true));
        pager(lock).setCurrentItem(1);
        idle();
        LockPatternView locked = (LockPatternView) lock.findViewById(R.id.patternView);
        // Ending on 7 instead of 5 is wrong, so a second later the lock is still open. The right
        // drawing finishes it after 500 ms.
        draw(locked, 0, 4, 8, 7);
        idleFor(1000);
        assertFalse(lock.isFinishing());
        draw(locked, 0, 4, 8, 5);
        idleFor(500);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aDifferentSecondDrawingIsRejectedAndCancelSavesNothing() {
        LockPatternView view = openPatternScreen();
        TextView done = (TextView) secure.findViewById(R.id.done);
        draw(view, 0, 1, 2, 5);
        done.performClick();
        // The second drawing, 6, 7, 8, 5, differs from the first. The screen asks for a redraw,
        // shows Wrong and keeps Done disabled.
        draw(view, 6, 7, 8, 5);
        assertEquals(secure.getString(R.string.alp_42447968_msg_redraw_pattern_to_confirm), title());
        assertEquals(LockPatternView.DisplayMode.Wrong, view.getDisplayMode());
        assertFalse(done.isEnabled());
        // Cancel removes the drawing view and saves nothing: there is no pattern, and the secured
        // lock stays off.
        secure.findViewById(R.id.tv_keypad_cancel).performClick();
        idle();
        assertNull(secure.findViewById(R.id.patternView));
        assertNull(prefs.getPattern());
        assertFalse(prefs.isSecuredLockEnabled());
    }

    @Test
    public void theOtherSwitchesAreSaved() {
        secure = Robolectric.setupActivity(SecureActivity.class);
        // One click flips each switch, so these asserts need vibrate to start on and the other
        // three to start off.
        for (int id : new int[]{R.id.sw_vibrate, R.id.sw_hidden, R.id.sw_fingerprint, R.id.sw_home_key})
            secure.findViewById(id).performClick();
        assertFalse(prefs.isVibrate());
        assertTrue(prefs.isPatternHidden());
        assertTrue(prefs.canUserFingerprint());
        assertTrue(prefs.canLockHomeKey());
    }
}
