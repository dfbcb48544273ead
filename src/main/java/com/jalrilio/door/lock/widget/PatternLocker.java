/*
 * Shows a pattern lock pad inside a ViewPager page and unlocks the screen when the drawn pattern
 * matches the stored one. fromXml stores the context and pager in static fields before inflating,
 * so that onFinishInflate can wire up the pattern view, the prompt text and the buttons. Each
 * finished pattern goes to doComparePattern, which checks it off the main thread. A match unlocks
 * after a short delay, and a mismatch counts as a failure. Five failures start a 30-second lockout
 * driven by a Handler countdown, which shares startTime and mRetryCount with the click handler.
 */
package com.jalrilio.door.lock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalrilio.door.lock.BlankActivity;
import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.lockscreen.ILocker;
import com.jalrilio.door.lock.lockscreen.Locker;

import haibison.android.lockpattern.utils.Encrypter;
import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;
import haibison.android.lockpattern.widget.LockPatternView.Cell;
import haibison.android.lockpattern.widget.LockPatternView.DisplayMode;

import java.util.Arrays;
import java.util.List;

public class PatternLocker extends LinearLayout {
    /**
     * These fields are static so that fromXml can set them before inflation runs. They are shared
     * by every instance and overwritten by each fromXml call.
     */
    private static PatternLocker layout;
    private static Context mContext;
    private static ViewPager pager;
    private ILocker lockView;

    /**
     * mRetryCount is compared against this with >=, so the fifth wrong pattern starts the
     * 30-second wait.
     */
    private static final int MAX_ATTEMPT = 5;

    private LockPatternView mLockPatternView;
    private TextView mTextInfo;
    private TextView cancel;
    private TextView emergency;
    private TextView forget;
    /**
     * Counts wrong patterns. Only the countdown resets it, once the 30 seconds have passed.
     */
    private int mRetryCount = 0;
    private Encrypter mEncrypter;
    private View loadingView;
    /**
     * The two launch buttons are checked before the lockout test, so they keep working during the
     * wait. Cancel is ignored until startTime returns to 0.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_forget) {
                launchEmergency(mContext);
            } else if (v.getId() == R.id.forget) {
                launchForget(mContext);
            } else if (startTime > 0 ) {
                return;
            } else if (v.getId() == R.id.tv_keypad_cancel) {
                lockView.reset();
            }
        }
    };

    /**
     * Starting or clearing a pattern cancels any pending delayed clear and restores the normal
     * prompt, so a new drawing is not wiped by the clear left over from a previous wrong attempt.
     */
    private final LockPatternView.OnPatternListener mLockPatternViewListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);
            mLockPatternView.setDisplayMode(DisplayMode.Correct);
            mTextInfo.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);
            mLockPatternView.setDisplayMode(DisplayMode.Correct);
            mTextInfo.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {

            doComparePattern(pattern);
        }
    };

    /**
     * Wall-clock millis at which the lockout began; 0 means no lockout is running. The click
     * handler and doComparePattern both read it, the latter to avoid starting a second lockout.
     */
    private long startTime = 0;

    private Handler mHandler = new Handler();

    /**
     * Reposts itself every second until 30 seconds have passed since startTime. It then zeroes the
     * counters, re-enables input and restores the prompt through onPatternCleared.
     */
    private Runnable mCountdownRunnable = new Runnable() {

        @Override
        public void run() {

            if ((System.currentTimeMillis() - startTime) >= 30000) {
                mRetryCount = 0;
                startTime = 0;
                mTextInfo.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                mLockPatternView.enableInput();
                mLockPatternView.clearPattern();
                mLockPatternViewListener.onPatternCleared();
                return;
            }

            // Whole seconds left, with the division truncating: at 12,400 ms elapsed, 12,400 /
            // 1000 = 12, so 18 is shown.
            long sec = 30 - ((System.currentTimeMillis() - startTime) / 1000);

            String msg = sec + " " + mContext.getString(R.string.more_wait);
            mTextInfo.setText(msg);
            mHandler.postDelayed(mCountdownRunnable, 1000);
        }
    };

    /**
     * Posted one second after a wrong pattern; it wipes the pattern and resets the prompt.
     */
    private final Runnable mLockPatternViewReloader = new Runnable() {

        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternViewListener.onPatternCleared();
        }
    };

    /**
     * First step of a lockout: clears the wrong pattern, then starts the countdown one second
     * later.
     */
    private final Runnable mRetryLimitViewReloader = new Runnable() {

        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mHandler.postDelayed(mCountdownRunnable, 1000);
        }
    };

    @SuppressLint("NewApi")
    public PatternLocker(Context context, AttributeSet attrs, int defStyle,
                         int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

    }

    @SuppressLint("NewApi")
    public PatternLocker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public PatternLocker(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PatternLocker(Context context) {
        super(context);

    }

    /**
     * Sets the static context and pager before inflating, because inflation calls onFinishInflate,
     * which reads pager, and the listeners later read mContext. The pager is passed as parent for
     * layout params, but the view is not attached to it.
     */
    public static PatternLocker fromXml(Context context, ViewPager viewPager) {
        mContext = context;
        pager = viewPager;
        layout = (PatternLocker) LayoutInflater.from(mContext).inflate(R.layout.layout_patternlocker, viewPager, false);
        return layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView(this);
    }

    /**
     * Returns early in the layout editor, so neither the Locker singleton nor the preferences are
     * touched there. Applies the vibration and hidden-pattern preferences, and shows the emergency
     * button with the forget button hidden until a lockout.
     */
    private void initView(PatternLocker parent) {
        if (isInEditMode())
            return;
        lockView = Locker.getInsntance();
        mTextInfo = (TextView) parent.findViewById(R.id.keypad_title);
        cancel = (TextView) parent.findViewById(R.id.tv_keypad_cancel);
        emergency = (TextView) parent.findViewById(R.id.tv_forget);
        forget = (TextView) parent.findViewById(R.id.forget);
        emergency.setVisibility(View.VISIBLE);
        forget.setVisibility(View.GONE);
        loadingView = parent.findViewById(R.id.progress_bar);

        mLockPatternView = (LockPatternView) parent
                .findViewById(R.id.patternView);
        mLockPatternView.setViewPager(pager);

        // Captures any text and pattern already on the views so they can be put back after the
        // listener and modes are set. An empty text falls back to the default prompt.
        CharSequence savedText = null;
        if (mTextInfo != null) {
            savedText = mTextInfo.getText();
        }
        DisplayMode savedPatternDisplayMode = null;
        List<Cell> savedPattern = null;
        if (mLockPatternView != null) {
            savedPatternDisplayMode = mLockPatternView.getDisplayMode();
            savedPattern = mLockPatternView.getPattern();
        }

        mLockPatternView.setTactileFeedbackEnabled(lockView.getPreferenceHelper().isVibrate());
        mLockPatternView.setInStealthMode(lockView.getPreferenceHelper()
                .isPatternHidden());
        mLockPatternView.setOnPatternListener(mLockPatternViewListener);
        if (savedPattern != null && savedPatternDisplayMode != null)
            mLockPatternView.setPattern(savedPatternDisplayMode, savedPattern);

        if (TextUtils.isEmpty(savedText)) {
            mTextInfo.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
        } else {
            mTextInfo.setText(savedText);
        }
        LockUtils.setOnClickListener(emergency, clickListener);
        LockUtils.setOnClickListener(forget, clickListener);
        LockUtils.setOnClickListener(cancel, clickListener);

    }
    /**
     * Finishes any running BlankActivity instance first, then starts a new one with key
     * open_emergency. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
     * activity. Any exception is ignored.
     */
    private void launchEmergency(Context context) {
        try {
            if (BlankActivity.getInstance() != null) {
                BlankActivity.getInstance().onFinish();
            }
            Intent intent = new Intent(context, BlankActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key", "open_emergency");
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }
    /**
     * Same flow as launchEmergency, but passes open_forget as the key.
     */
    private void launchForget(Context context) {
        try {
            if (BlankActivity.getInstance() != null) {
                BlankActivity.getInstance().onFinish();
            }

            Intent intent = new Intent(context, BlankActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key", "open_forget");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The comparison runs in LoadingView's background step, which also receives the progress view.
     * With an Encrypter, the stored value is decrypted to cells and compared with the drawn list.
     * Otherwise, the pattern's SHA-1 string is compared char by char with the stored chars. No
     * stored pattern gives false.
     */
    private void doComparePattern(final List<Cell> pattern) {
        if (pattern == null) {
            return;
        }
        new LoadingView<Void, Void, Boolean>(mContext, this.loadingView) {

            @Override
            protected Boolean doInBackground(Void... arg0) {
                Boolean result = false;
                char[] savedPattern = PreferencesHelper.getInstance(mContext).getPattern();
                if (savedPattern != null) {
                    if (mEncrypter != null) {
                        result = pattern
                                .equals(mEncrypter.decrypt(mContext, savedPattern));
                    } else {
                        result = Arrays.equals(savedPattern, LockPatternUtils
                                .patternToSha1(pattern).toCharArray());
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                // On a match, the unlock is posted 500 ms later on a new main-thread Handler.
                if (result) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lockView.unlockScreen(true);
                        }
                    }, 500);

                } else {
                    // wrong pattern
                    mRetryCount++;
                    if (mRetryCount >= MAX_ATTEMPT) {
                        // If a lockout is already running, further failures change nothing else.
                        if (startTime > 0) {
                            return;
                        }
                        // During a lockout the forget button replaces the emergency button; the
                        // countdown does not swap them back when it ends.
                        forget.setVisibility(View.VISIBLE);
                        emergency.setVisibility(View.GONE);
                        startTime = System.currentTimeMillis();
                        mLockPatternView.disableInput();
                        mTextInfo.setText(R.string.wait_sec);
                        mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                        mLockPatternView.postDelayed(mRetryLimitViewReloader,
                                1000);

                    } else {
                        // Below the limit, the pattern is marked wrong and cleared after one
                        // second; onPatternStart cancels that clear if the user starts drawing
                        // sooner.
                        mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                        mTextInfo
                                .setText(R.string.alp_42447968_msg_try_again);
                        mLockPatternView.postDelayed(mLockPatternViewReloader,
                                1000);
                    }

                }
            }
        }.execute();
    }
}
