/*
 * Builds the lock page. openLayout loads the saved wallpaper and door and fills a two-page pager.
 * Page 0 is the door page; page 1 is the pattern view when the pattern lock is on, or an empty
 * view when it is off. Selecting the empty page unlocks through Locker; with the pattern page,
 * unlocking is left to that view. Notification taps and the action banner both just move the pager
 * to page 1. unRegister must be called when the page goes away to drop their listeners.
 */
package com.jalrilio.door.lock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.lockscreen.Locker;
import com.jalrilio.door.lock.lockscreen.NotificationView;
import com.jalrilio.lockscreen.action.ActionLayout;

/**
 * The lock page: the chosen wallpaper behind a pager whose first page is the chosen door. Paging
 * on from the door unlocks, or shows the pattern page when the pattern lock is on.
 */
public class DoorLayout extends FrameLayout {
    private ViewPager pager;
    private View doorPage;
    private NotificationView notifications;
    private ActionLayout actions;

    public DoorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static DoorLayout getDoorLayout(Context context) {
        return (DoorLayout) LayoutInflater.from(context).inflate(R.layout.layout_door, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (ViewPager) findViewById(R.id.pager);
        doorPage = findViewById(R.id.door_page);
        // The door page is taken out of the layout so the adapter can add it as page 0. A view
        // that still has a parent cannot be added again.
        removeView(doorPage);
        notifications = (NotificationView) doorPage.findViewById(R.id.notifications);
        actions = (ActionLayout) doorPage.findViewById(R.id.actions);
    }

    private int pick(int arrayId, int index) {
        TypedArray images = getResources().obtainTypedArray(arrayId);
        int id = images.getResourceId(index, 0);
        images.recycle();
        return id;
    }

    /**
     * Shows the chosen wallpaper and door, and starts the notification rows and the action banner.
     */
    public void openLayout() {
        PreferencesHelper helper = PreferencesHelper.getInstance(getContext());
        ((ImageView) findViewById(R.id.wallpaper)).setImageResource(pick(R.array.wallpapers, helper.getWallpaper()));
        ((ImageView) doorPage.findViewById(R.id.door)).setImageResource(pick(R.array.doors, helper.getDoor()));
        final boolean secured = helper.isSecuredLockEnabled();
        // The second page is chosen once per openLayout, so a changed pattern setting takes effect
        // only on the next openLayout call.
        final View next = secured ? PatternLocker.fromXml(getContext(), pager) : new View(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // With only two pages, the same two views are added and removed as the pager needs
                // them.
                View page = position == 0 ? doorPage : next;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Listeners accumulate: each openLayout call adds one more to the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Without a pattern, page 1 is the empty view, so reaching it means the door was
                // swiped open.
                if (position == 1 && !secured) Locker.getInsntance().unlockScreen(true);
            }
        });
        final Runnable openNext = new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(1);
            }
        };
        // Notification row taps and the banner's action both open page 1, which either unlocks or
        // shows the pattern.
        notifications.register(openNext);
        actions.setListener(getContext().getString(R.string.action_app_id), new ActionLayout.IOnAction() {
            @Override
            public void onAction() {
                openNext.run();
            }
        });
        actions.load();
    }

    public void resetLayout() {
        // Returns to the door page without rebuilding the adapter.
        pager.setCurrentItem(0);
    }

    public void unRegister() {
        notifications.unRegister();
        actions.destroy();
    }
}
