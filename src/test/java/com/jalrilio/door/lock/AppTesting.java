/*
 * Resets the app before each Robolectric test and gives the test classes their shared helpers.
 * freshApp() clears static state and binds prefs to the current Application. lock(), pager() and
 * draw() then start and drive the lock. Each of them ends in idle(), because the main looper runs
 * queued work only when a test idles it.
 */
package com.jalrilio.door.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.lockscreen.Locker;
import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.services.NotificationsListenerService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

import haibison.android.lockpattern.widget.LockPatternView;

/**
 * What the tests share: a fresh app state, the main looper, touch drawings and the lock page. The
 * app and the banner's stand-in read Robolectric's clock, so the looper's time moves theirs too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.jalrilio", "com.appnext"})
public abstract class AppTesting {
    protected Application app;
    // Bound to app by freshApp(). Tests use it to set options before building a lock and to read
    // what the screens saved.
    protected PreferencesHelper prefs;

    // Runs before every test. The statics are cleared first so that getInstance below builds its
    // helper for this test's Application.
    @Before
    public void freshApp() throws Exception {
        // The app's singletons outlive one test's Application.
        for (Field field : new Field[]{PreferencesHelper.class.getDeclaredField("instance"),
                Locker.class.getDeclaredField("lcView")}) {
            // Field.set with a null target works only because both fields are static; for an
            // instance field it would throw.
            field.setAccessible(true);
            field.set(null, null);
        }
        LockActivity.started = false;
        NotificationsListenerService._notifications.clear();
        // AsyncTask background work now runs at once on the calling thread, so one idle() of the
        // main looper is enough to deliver its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferencesHelper.getInstance(app);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Moves Robolectric's clock forward by millis and runs the tasks that fall due on the way. For
    // example, idleFor(500) lets a step posted with a 500 ms delay run.
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Draws through the given dots (row * 3 + column) by touch: down, a move over each, up.
     */
    protected static void draw(LockPatternView view, int... dots) {
        // The width sets the cell size on both axes. So dot 5 (row 1, column 2) in a 300-pixel
        // view lands at x = 100 * 2.5 = 250, y = 100 * 1.5 = 150, the centre of its cell.
        float cell = view.getWidth() / 3f;
        // The loop makes one pass more than there are dots, and that last pass reuses the last dot
        // for ACTION_UP. At least one dot is needed: with none, dots[-1] throws.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, cell * (dot % 3 + 0.5f), cell * (dot / 3 + 0.5f), 0));
        }
        idle();
    }

    /**
     * Shows the lock as LockActivity does for the given start intent.
     */
    protected LockActivity lock(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle then runs what those steps posted.
        LockActivity activity = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected static ViewPager pager(LockActivity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }
}
