/*
 * Checks how the lock is started and ended from outside the lock page. It covers screen-off and
 * boot broadcasts, the listener and job services, the overlay window, the preview, fingerprint,
 * the emergency dialer and the device credential check. Services are built with Robolectric, and
 * the intents they start are read back from the application's shadow, each read taking the next
 * one off its queue. The emergency and credential screens are reached through BlankActivity,
 * started with a key extra.
 */
package com.jalrilio.door.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.jalrilio.door.lock.services.JobSchedulerService;
import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.services.LockScreenService;
import com.jalrilio.door.lock.services.NotificationsListenerService;
import com.jalrilio.door.lock.services.ScreenRecieverService;
import com.jalrilio.door.lock.widget.DoorLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The lock's start on screen off, its restarts, the preview, fingerprint, emergency and the
 * forgotten pattern.
 */
public class LockTest extends AppTesting {

    /**
     * getNextStartedService removes what it returns from the shadow's queue, so successive calls
     * see successive starts. Null means nothing more was started.
     */
    private String nextService() {
        Intent service = shadowOf(app).getNextStartedService();
        return service == null ? null : service.getComponent().getClassName();
    }

    @Test
    public void screenOffBringsUpTheLockOnlyWhenItIsOn() {
        // startCommand runs the service's start, which is expected to post a foreground
        // notification. With the lock still disabled, a screen-off broadcast then starts no
        // activity.
        ScreenRecieverService service = Robolectric.buildService(ScreenRecieverService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the lock enabled, the same broadcast starts an activity. Its intent goes to lock()
        // so that the built lock is the one it asks for.
        prefs.setLockEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        LockActivity activity = lock(shadowOf(app).getNextStartedActivity());
        assertTrue(pager(activity).getParent() instanceof DoorLayout);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withOverlaysAllowedTheServiceShowsTheLockInAWindow() {
        // With overlay permission, the activity that startLock starts only hands over: it finishes
        // at once and starts LockScreenService. The service is then built from that very intent.
        ShadowSettings.setCanDrawOverlays(true);
        prefs.setLockEnabled(true);
        LockActivity.startLock(app, false);
        ActivityController<LockActivity> handover = Robolectric.buildActivity(LockActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(handover.get().isFinishing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());
        LockScreenService service = Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1).get();
        handover.destroy();
        // The window manager's shadow lists the added views, and the door is taken as the last one
        // of them.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> views = windows.getViews();
        DoorLayout door = (DoorLayout) views.get(views.size() - 1);

        // While a BlankActivity with open_emergency is up, the door in the window is hidden.
        // Destroying the BlankActivity and idling shows the door again.
        ActivityController<BlankActivity> emergency = blank("open_emergency");
        assertEquals(View.GONE, door.getVisibility());
        emergency.destroy();
        idle();
        assertEquals(View.VISIBLE, door.getVisibility());

        ((ViewPager) door.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // Moving the door's pager to item 1 takes the door out of the window, and the service
        // stops itself.
        assertFalse(windows.getViews().contains(door));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootTheListenerAndTheJobStartTheScreenServiceAgain() {
        // With the lock disabled, boot starts no service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(nextService());

        prefs.setLockEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(ScreenRecieverService.class.getName(), nextService());
        // Once the lock is enabled, creating the notification listener starts the screen service
        // as well.
        Robolectric.setupService(NotificationsListenerService.class);
        idle();
        assertEquals(ScreenRecieverService.class.getName(), nextService());

        // The screen service leaves exactly one pending job. Running the job's service then starts
        // the screen service again.
        Robolectric.setupService(ScreenRecieverService.class);
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        Robolectric.setupService(JobSchedulerService.class).onStartJob(null);
        assertEquals(ScreenRecieverService.class.getName(), nextService());
    }

    @Test
    public void previewShowsTheLockAndTheHomeKeyEndsIt() {
        // Preview shows the lock without the lock being enabled. A close-system-dialogs broadcast
        // with reason homekey finishes it.
        LockActivity.startLock(app, true);
        LockActivity activity = lock(shadowOf(app).getNextStartedActivity());
        assertTrue(pager(activity).getParent() instanceof DoorLayout);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintMatchUnlocksAndAFailureShowsItsMessage() {
        // The shadow reports fingerprint hardware and one enrolled fingerprint, and useFingerprint
        // is turned on before the lock opens.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        prefs.setUseFingerprint(true);
        LockActivity activity = lock(new Intent());
        // A failure reaches Reprint's onAuthenticationFailed, whose fixed text "Fingerprint not
        // recognized" the lock shows as a toast while it stays open.
        fingerprints.authenticationFails();
        idle();
        assertEquals("Fingerprint not recognized", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        fingerprints.authenticationSucceeds();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Starts BlankActivity with the given key extra, resumes it and runs what it posted. The
     * caller destroys it.
     */
    private ActivityController<BlankActivity> blank(String key) {
        ActivityController<BlankActivity> blank = Robolectric.buildActivity(BlankActivity.class,
                new Intent().putExtra("key", key)).setup();
        idle();
        return blank;
    }

    /**
     * The dialer is started for a result from the BlankActivity, not from the lock. A canceled
     * result and destroying the BlankActivity bring the door back while the lock stays open.
     */
    @Test
    public void emergencyOpensTheDialerWithTheLockHiddenThenShowsItAgain() {
        LockActivity activity = lock(new Intent());
        View door = (View) pager(activity).getParent();
        ActivityController<BlankActivity> blank = blank("open_emergency");
        assertEquals(View.GONE, door.getVisibility());
        ShadowActivity shadow = shadowOf(blank.get());
        Intent dialer = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.phone.EmergencyDialer.DIAL", dialer.getAction());
        shadow.receiveResult(dialer, Activity.RESULT_CANCELED, null);
        blank.destroy();
        idle();
        assertEquals(View.VISIBLE, door.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyAConfirmedPhoneCheckUnlocks() {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        LockActivity activity = lock(new Intent());
        // CANCELED runs first. If RESULT_OK came first, the lock would already be finishing in the
        // CANCELED round and that round's assert would fail.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            ActivityController<BlankActivity> blank = blank("open_forget");
            ShadowActivity shadow = shadowOf(blank.get());
            Intent check = shadow.getNextStartedActivityForResult().intent;
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, check.getAction());
            shadow.receiveResult(check, result, null);
            idle();
            assertEquals(result == Activity.RESULT_OK, activity.isFinishing());
            blank.destroy();
        }
    }
}
