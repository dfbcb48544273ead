/*
 * Drives the lock page through the pager, touch drawings, notification rows and the action banner,
 * checking what each step shows. Every test builds a fresh lock with lock(). patternPage() first
 * saves a known pattern and turns the secured lock on, so that page 1 asks for a drawing instead
 * of unlocking. An unlock shows as isFinishing() on the activity. Delays are crossed with
 * idleFor() so the asserts fall just before and just after each timed step.
 */
package com.jalrilio.door.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.services.NotificationsListenerService;
import com.jalrilio.lockscreen.action.ActionLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

/**
 * The lock page: door, pattern page, notifications and the action banner.
 */
public class LockPageTest extends AppTesting {
    /**
     * The lock under test. Each test or patternPage() sets it, and text() reads from it.
     */
    private LockActivity activity;

    /**
     * The pattern is saved before lock() builds the activity. Cells (0,0), (0,1), (0,2) and (1,2)
     * are dots 0, 1, 2 and 5 in draw()'s row * 3 + column numbering, so draw(view, 0, 1, 2, 5) is
     * the correct drawing here.
     */
    private LockPatternView patternPage() {
        prefs.setPattern(LockPatternUtils.patternToSha1(Arrays.asList(new LockPatternView.Cell(0, 0),
                new LockPatternView.Cell(0, 1), new LockPatternView.Cell(0, 2), new LockPatternView.Cell(1, 2))).toCharArray());
        prefs.setSecuredLockEnabled(true);
        activity = lock(new Intent());
        pager(activity).setCurrentItem(1);
        idle();
        return (LockPatternView) activity.findViewById(R.id.patternView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * No pattern is set here, and moving the pager to item 1 alone is expected to finish the lock.
     */
    @Test
    public void pagingPastTheDoorUnlocksWithoutPatternLock() {
        activity = lock(new Intent());
        pager(activity).setCurrentItem(1);
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * The 400 ms idle and then the 100 ms idle place the unlock between 400 and 500 ms after the
     * drawing: not finished at 400, finished at 500.
     */
    @Test
    public void savedPatternUnlocksAfterHalfASecond() {
        LockPatternView view = patternPage();
        assertFalse(activity.isFinishing());
        draw(view, 0, 1, 2, 5);
        idleFor(400);
        assertFalse(activity.isFinishing());
        idleFor(100);
        assertTrue(activity.isFinishing());
    }

    /**
     * Dots 0, 3, 6, 7 run down the left column and then along the bottom row. That never matches
     * the saved 0, 1, 2, 5.
     */
    @Test
    public void wrongPatternsAskAgainAndTheFifthLocksInputFor30Seconds() {
        LockPatternView view = patternPage();
        // These are tries 1 to 4, each answered with the try-again title and the Wrong display
        // mode. The fifth wrong drawing below is the one that starts the wait.
        for (int attempt = 1; attempt < 5; attempt++) {
            draw(view, 0, 3, 6, 7);
            assertEquals(app.getString(R.string.alp_42447968_msg_try_again), text(R.id.keypad_title));
            assertEquals(LockPatternView.DisplayMode.Wrong, view.getDisplayMode());
            idleFor(1000);
        }
        draw(view, 0, 3, 6, 7);
        assertEquals(app.getString(R.string.wait_sec), text(R.id.keypad_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forget).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_forget).getVisibility());
        // Two seconds into the 30-second wait, the title counts 30 - 2 = 28.
        idleFor(2000);
        assertEquals("28 " + app.getString(R.string.more_wait), text(R.id.keypad_title));
        // During the wait, cancel leaves the pager on item 1, and even the correct pattern does
        // not unlock.
        activity.findViewById(R.id.tv_keypad_cancel).performClick();
        draw(view, 0, 1, 2, 5);
        idleFor(1000);
        assertEquals(1, pager(activity).getCurrentItem());
        assertFalse(activity.isFinishing());

        // After this idle, 2 + 1 + 28 = 31 seconds have passed since the fifth try, which is past
        // the 30-second wait. So the title is back and the correct drawing unlocks after the usual
        // 500 ms.
        idleFor(28000);
        assertEquals(app.getString(R.string.alp_42447968_msg_draw_pattern_to_unlock), text(R.id.keypad_title));
        draw(view, 0, 1, 2, 5);
        idleFor(500);
        assertTrue(activity.isFinishing());
    }

    /**
     * Outside a wait, cancel moves the pager back to item 0, the door.
     */
    @Test
    public void cancelGoesBackToTheDoor() {
        patternPage();
        activity.findViewById(R.id.tv_keypad_cancel).performClick();
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void notificationRowsFollowTheListenerService() throws Exception {
        // Both notifications are posted through the shadow before lock() builds the activity. Only
        // the first has a content intent, and that intent carries mail:1.
        NotificationsListenerService service = Robolectric.setupService(NotificationsListenerService.class);
        ShadowNotificationListenerService shadow = shadowOf(service);
        PendingIntent open = PendingIntent.getActivity(app, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mail:1")), PendingIntent.FLAG_IMMUTABLE);
        shadow.addActiveNotification("com.example.mail", 1,
                new Notification.Builder(app, "c").setSmallIcon(R.drawable.ic_lock).setContentIntent(open).build());
        shadow.addActiveNotification("com.example.chat", 2,
                new Notification.Builder(app, "c").setSmallIcon(R.drawable.ic_lock).build());
        activity = lock(new Intent());
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.notifications);
        assertEquals(3, rows.getChildCount());

        // Calling onNotificationRemoved by hand changes only the rows. The shadow's active list
        // still holds both entries, and the two clicks below take it to one and then to none.
        service.onNotificationRemoved(service.getActiveNotifications()[1]);
        idle();
        assertEquals(2, rows.getChildCount());
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
        idle();
        assertEquals(1, service.getActiveNotifications().length);
        rows.getChildAt(1).performClick();
        idle();
        assertEquals(0, service.getActiveNotifications().length);

        // A click on the held first row itself sends its content intent: the next started activity
        // carries mail:1, and the lock finishes.
        row.performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Uri.parse("mail:1"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void actionBannerShowsUnexpiredActionsAndATapUnlocks() {
        activity = lock(new Intent());
        ActionLayout banner = (ActionLayout) activity.findViewById(R.id.actions);
        assertEquals(View.VISIBLE, banner.getVisibility());
        for (int id : new int[]{R.id.action_1, R.id.action_2, R.id.action_3})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

        // ActionSDK.loadActions gives the action at index i an expiry of (i + 1) * 3,600,000 ms
        // after the load, that is 1 h, 2 h and so on. advanceBy moves the clock without running
        // anything, so the idle() after it runs the posted result 90 minutes later. By then
        // action_1 has expired (60 < 90) and action_2 has not (120 > 90).
        banner.load();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(90));
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.action_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_2).getVisibility());

        // ActionSDK.showAction toasts "Action: " plus the parameter. The toast proves the tap
        // reached the SDK before the lock finished.
        activity.findViewById(R.id.action_2).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Action: "));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheBannerFadesItOutUntilTheNextLoad() {
        activity = lock(new Intent());
        ActionLayout banner = (ActionLayout) activity.findViewById(R.id.actions);
        // Closing fades the banner out. After 350 ms it is GONE.
        activity.findViewById(R.id.close_action).performClick();
        idleFor(350);
        assertEquals(View.GONE, banner.getVisibility());

        // A new load() shows the banner again at full opacity; the alpha of 1 is checked with no
        // tolerance.
        banner.load();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1f, banner.getAlpha(), 0f);
    }
}
