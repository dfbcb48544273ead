/*
 * Puts a full-screen DoorLayout lock view on screen and removes it again, either as an overlay
 * window added through WindowManager or as a child of a given FrameLayout. A null mFrame marks
 * window mode, and only then are layout param changes pushed to the window manager. getViewParam
 * builds the window params and keeps their flags without FLAG_KEEP_SCREEN_ON in withoutOn, which
 * mClearRunnable and resetScreen use to drop and restore that flag on a timer. unlockScreen
 * removes the view, sends the pending intent and may tell the delegate, while the static
 * LockActivity.started flag tracks whether the lock is showing.
 */
package com.jalrilio.door.lock.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.widget.DoorLayout;

public class Locker implements ILocker {

	/**
	 * Set by getViewParam from the secured-lock preference; true means no secured lock, which
	 * picks the TYPE_PHONE window type and extra fullscreen layout flags.
	 */
	private boolean unSercured = false;
	/**
	 * True once mClearRunnable has removed keep-screen-on; resetScreen and unlockScreen set it
	 * back to false so the runnable can act again.
	 */
	private boolean cleared = false;
	private Handler mHandler = new Handler();
	private DoorLayout mMainView;
	private Context context;
	private WindowManager mWindowManager;
	private FrameLayout mFrame;
	/**
	 * Last instance passed through initLocker, returned by getInsntance; unlockScreen does not
	 * clear it.
	 */
	private static ILocker lcView;
	private IUnlockDelegate mDelegate;
	private PendingIntent mPendingIntent;
	private PreferencesHelper appPreference;
	
	@Override
	public PreferencesHelper getPreferenceHelper() {
		return appPreference;
	}
	
	 public static ILocker getInsntance(){
        return lcView;
    }
    
    // Drops the keep-screen-on flag once the lock has been shown for a while
    private Runnable mClearRunnable = new Runnable() {
	         
			@Override
			public void run() {
		           if(LockActivity.started && !cleared) {
		               // Does nothing when layoutParam is null, as in frame mode unless
		               // updateLayoutParam set it, or before getViewParam has filled withoutOn.
		               if(layoutParam == null || mWindowManager == null || withoutOn == 0) return;
		            		    	// ANDing with the saved flags clears FLAG_KEEP_SCREEN_ON, and
		            		    	// any other bit added since getViewParam, so the screen may
		            		    	// time out again.
		            		    	layoutParam.flags = withoutOn & layoutParam.flags;
	                               	cleared = true;
	                        	    updateLayoutParam(layoutParam);
	               }
			}
    };
	
	public Locker(Context context , IUnlockDelegate mDelegate){
		this.context = context;
		this.mDelegate = mDelegate;
		appPreference = PreferencesHelper.getInstance(context.getApplicationContext());
		// Reloads stored preferences so getViewParam reads the current secured-lock setting.
		appPreference.reloadPref();
		
	}
	
	@Override
	public WindowManager getWindowManager() {
		return mWindowManager;
	}
	
	@Override
	public WindowManager.LayoutParams getWindowLayoutParams() {
		return layoutParam;
	}

    @Override
	public boolean isUnProtected() {
		return unSercured;
	}
	
	@Override
	public void screenOn(){
		
	}

	private WindowManager.LayoutParams layoutParam;
	@Override
	public void updateLayoutParam(WindowManager.LayoutParams layoutParam){
		this.layoutParam = layoutParam;
		// The params are always stored, but pushed to the window manager only in window mode while
		// the view exists.
		if(mMainView != null && mWindowManager != null && mFrame == null)
			mWindowManager.updateViewLayout(mMainView, this.layoutParam);
	}
	
	@Override
	public void initLocker(WindowManager mWindowManager) {
		// A repeat call while the window is up shows the existing view again instead of adding a
		// second one.
		if(mMainView != null && this.mWindowManager != null){
			showHide(true);
			return;
		}
			LockActivity.started = true;
            lcView = this;
            // Must be assigned before getViewParam, which on KitKat and later reads the display
            // size through it.
            this.mWindowManager = mWindowManager;
			mFrame = null;
	        mMainView = DoorLayout.getDoorLayout(context);
			this.mWindowManager.addView(mMainView,getViewParam(true));
			mMainView.openLayout();
			mHandler.removeCallbacks(mClearRunnable);
            // Keep-screen-on is removed 30 seconds after the lock appears.
            mHandler.postDelayed(mClearRunnable, 30000);
	}

    @Override
    public void initLocker(FrameLayout mFrame) {
        if(mMainView != null && this.mFrame != null){
            showHide(true);
            return;
        }
			this.mFrame = mFrame;
            LockActivity.started = true;
            lcView = this;
            // Taken from the Activity when the context is one, otherwise from the system service,
            // so getWindowManager returns a value in frame mode too.
            if(context instanceof Activity){
                mWindowManager = ((Activity)context).getWindowManager();
            } else {
                mWindowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            }
            
            mMainView = DoorLayout.getDoorLayout(context);
            this.mFrame.addView(mMainView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mMainView.openLayout();
            mHandler.removeCallbacks(mClearRunnable);
            mHandler.postDelayed(mClearRunnable, 30000);
    }
	
	@Override
	public void resetScreen(){
		if(mMainView == null) return;
	    // Restores keep-screen-on and restarts the timer at 10 seconds; a withoutOn of 0 means
	    // getViewParam never ran, so nothing changes.
	    if(layoutParam != null && mWindowManager != null && withoutOn != 0){
        	 layoutParam.flags = withoutOn | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			 updateLayoutParam(layoutParam);
			 mHandler.removeCallbacks(mClearRunnable);
			 cleared = false;
			 mHandler.postDelayed(mClearRunnable, 10000);
	       } 
	}
	
	@Override
	public void showHide(boolean isShow) {
		if(mMainView == null) return;
		// The static started flag follows visibility, so hiding marks the lock as not showing;
		// showing also resets the door layout.
		LockActivity.started = isShow;
		mMainView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if(isShow) reset();
	}
	
	@Override
	@SuppressLint("NewApi")
	public void unlockScreen(final boolean showAd) {
	       try {
	            if(mMainView != null){
	            	// On API 18 and later the stored pending intent is sent first; a send failure
	            	// is ignored so unlocking continues.
	            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
	            		if (mPendingIntent != null) {
	                        try {
	                        	mPendingIntent.send();
	                        } catch (Exception e) {
	                        }
	                    }
	            	}
	            	// Frame mode removes every child of the frame, not only the lock view.
	            	if(mFrame != null) {
	            		mFrame.removeAllViews();
	            		mMainView.unRegister();
	            	} else if(mWindowManager != null){
	            		// In window mode the system UI is made visible again before the window is
	            		// removed, so hidden bars come back.
	            		if(LockUtils.API >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            			  layoutParam.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
	            			  mWindowManager.updateViewLayout(mMainView, layoutParam);
	            		}
	            		mMainView.unRegister();
	            		mWindowManager.removeView(mMainView);
	            	}
	                mMainView = null;
	            }
	            // Any exception during removal is swallowed; the cleanup after the try still runs,
	            // cancelling the timer and clearing the started flag.
	            mWindowManager = null;
	            
	        } catch (Exception e) {

	        }
	       mHandler.removeCallbacks(mClearRunnable);
	       cleared = false;
	       LockActivity.started = false;
	       // The delegate hears about the unlock only when showAd is true.
	       if(mDelegate != null && showAd){
	    	   mDelegate.onUnlock();
	       }
	  }
	
	@Override
	public void reset() {
		if(mMainView != null){ 
		  mMainView.resetLayout();
		}
	}
	
	/**
	 * Window flags from getViewParam without FLAG_KEEP_SCREEN_ON; 0 until getViewParam runs.
	 */
	int withoutOn = 0;
	@SuppressLint("NewApi")
	private WindowManager.LayoutParams getViewParam(boolean resetBrightness) {
		// TYPE_SYSTEM_ERROR is the starting type; it becomes TYPE_PHONE without a secured lock,
		// and TYPE_APPLICATION_OVERLAY on Android O and later in both cases.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD),
                PixelFormat.TRANSLUCENT);
		
        unSercured = !appPreference.isSecuredLockEnabled();
        if(unSercured) layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // KitKat and later get sticky immersive mode with the navigation bar hidden; without a
        // secured lock the layout also extends under the system bars.
        if (LockUtils.API >= Build.VERSION_CODES.KITKAT) {
        	 if (unSercured) {
                 layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                         | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
             } else {
                 layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
             }
            Point point = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(point);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = point.y > point.x ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            
        }
        // From Ice Cream Sandwich to Jelly Bean MR2 only low-profile mode is used, with stable
        // fullscreen layout added on Jelly Bean and later when there is no secured lock.
        if(LockUtils.API >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && LockUtils.API <= Build.VERSION_CODES.JELLY_BEAN_MR2){
        	layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        	layoutParams.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
	        layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
	        if(LockUtils.API >= Build.VERSION_CODES.JELLY_BEAN && unSercured){
		        layoutParams.systemUiVisibility |=  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	        }
        } else if(LockUtils.API >= Build.VERSION_CODES.HONEYCOMB){
        	layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // Taken just before FLAG_KEEP_SCREEN_ON is added, so withoutOn and the final flags differ
        // by that bit at most.
        withoutOn  = layoutParams.flags;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : layoutParams.type;
        // With manual brightness and resetBrightness set, the window copies the current system
        // brightness.
        if(!LockUtils.SystemUtil.isAutoBrightness(context) && resetBrightness)
			layoutParams.screenBrightness = LockUtils.SystemUtil.getBrightness(context);
		// Kept for updateLayoutParam, resetScreen, mClearRunnable and unlockScreen.
		layoutParam = layoutParams;
        return layoutParam;
    }

    @Override
    public void setPendingIntent(PendingIntent pendingIntent) {
        mPendingIntent = pendingIntent;
    }

}
