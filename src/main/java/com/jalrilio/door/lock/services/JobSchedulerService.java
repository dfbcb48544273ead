/*
 * Keeps ScreenRecieverService running by starting it whenever the scheduler runs or stops this
 * job, and again when the app's task is removed. On Android O and later it uses
 * startForegroundService, because background apps there may not start plain services; earlier
 * versions use startService. Start failures in the job callbacks are logged and swallowed so the
 * job callbacks still return.
 */
package com.jalrilio.door.lock.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.jalrilio.door.lock.common.LockUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        try {
            if (LockUtils.API >= Build.VERSION_CODES.O) startForegroundService(new Intent(getApplicationContext(), ScreenRecieverService.class));else startService(new Intent(getApplication(), ScreenRecieverService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false tells the scheduler the work finished synchronously, so the job is
        // released at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            if (LockUtils.API >= Build.VERSION_CODES.O) startForegroundService(new Intent(getApplicationContext(), ScreenRecieverService.class));else startService(new Intent(getApplication(), ScreenRecieverService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False here asks the scheduler not to reschedule the job.
        return false;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
       // Unlike the job callbacks, this path does not catch start failures.
       if (LockUtils.API >= Build.VERSION_CODES.O) startForegroundService(new Intent(getApplicationContext(), ScreenRecieverService.class));else startService(new Intent(getApplication(), ScreenRecieverService.class));
    }
}
