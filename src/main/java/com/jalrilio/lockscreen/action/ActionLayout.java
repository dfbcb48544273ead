/*
 * Shows up to three action suggestions from the Appnext Actions SDK as tappable rows under a
 * randomly chosen heading. The view starts hidden, and setListener must run before load, because
 * load returns early while the SDK is null. load asks for three randomly chosen action ids. The
 * loaded callback fills one row per unexpired action and reports each displayed action to the SDK.
 * The whole layout is shown only if at least one row was filled. SDK errors, the close button and
 * hideAll all collapse the layout; destroy releases the SDK.
 */
package com.jalrilio.lockscreen.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.actionssdk.ActionData;
import com.appnext.actionssdk.ActionSDK;
import com.appnext.actionssdk.callback.OnActionError;
import com.appnext.actionssdk.callback.OnActionsLoaded;
import com.jalrilio.door.lock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActionLayout extends LinearLayout {
    private ActionSDK actionSDK;
    private IOnAction actionListener;
    /**
     * These are parallel arrays: index i names the text, icon and row container of the i-th action
     * slot, so each loaded result is placed by its list position.
     */
    private int[] textIds = new int[]{
            R.id.tv_action_1,
            R.id.tv_action_2,
            R.id.tv_action_3
    };
    private int[] imagesIds = new int[]{
            R.id.img_action_1,
            R.id.img_action_2,
            R.id.img_action_3
    };
    private int[] linIds = new int[]{
            R.id.action_1,
            R.id.action_2,
            R.id.action_3
    };
    /**
     * Heading prefixes, filled once by setSentences during init.
     */
    private List<String> sentences = new ArrayList<>();

    public ActionLayout(Context context) {
        super(context);
        init();
    }

    public ActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    public ActionLayout(Context context, AttributeSet attrs, int defStyle,
                        int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * Does nothing until setListener has created the SDK. getRandomizeActionsData(3) normally
     * yields three distinct ids, one per argument.
     */
    public void load() {
        if (actionSDK == null) return;
        List<String> adIds = Utils.getRandomizeActionsData(3);
        actionSDK.loadActions(new OnActionsLoaded() {
            @Override
            public void onActionsLoaded(ArrayList<ActionData> arrayList) {
                // Hides the layout and every row first, so slots from a previous load do not
                // linger when fewer actions come back.
                hideAll();
                if(arrayList == null) return;
                TextView textView = (TextView) findViewById(R.id.action_title);
                textView.setText(getRandomSentence());
                boolean isVisible = false;
                for (int i = 0; i < arrayList.size(); i++) {
                    final ActionData data = arrayList.get(i);
                    long timeLeftMillis = data.getExpireMillis() - System.currentTimeMillis();
                    // Expired actions leave their slot hidden. Slots follow list position, so a
                    // skipped item leaves a gap rather than shifting the next action up.
                    if (timeLeftMillis > 0) {
                        isVisible = true;
                        findViewById(linIds[i]).setVisibility(VISIBLE);
                        findViewById(linIds[i]).setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // Expiry is checked again at tap time, because the row can stay on
                                // screen past the action's expire time.
                                if (data.getExpireMillis() - System.currentTimeMillis() <= 0) return;
                                actionSDK.showAction(data.getActionParam());
                                if (actionListener != null) actionListener.onAction();
                            }
                        });
                        actionSDK.actionDisplayed(data);
                        // A drawable in this app named after the action param takes priority over
                        // the SDK-supplied icon. getImageResourceId returns 0 when no such
                        // drawable exists.
                        int res = Utils.getImageResourceId(data.getActionParam(), getContext());
                        if(res != 0) {
                            ((ImageView)findViewById(imagesIds[i])).setImageResource(res);
                        } else {
                            ((ImageView)findViewById(imagesIds[i])).setImageDrawable(data.getActionIcon(getContext()));
                        }
                        ((TextView) findViewById(textIds[i])).setText(data.getActionName());
                    }
                }
                setVisibility(isVisible ? VISIBLE : GONE);
            }
        }, adIds.get(0), adIds.get(1), adIds.get(2));
    }

    /**
     * Icons are requested in white. Any SDK error is logged and collapses the layout.
     */
    private void initAppNextActionSdk(String APPID) {
        actionSDK = new ActionSDK(getContext(), APPID);
        actionSDK.setActionIconColor("white");
        actionSDK.setOnActionErrorCallback(new OnActionError() {
            @Override
            public void actionError(String s, String s1) {
                Log.d("actionError", s + " " + s1);
                hideAll();
            }
        });
    }

    /**
     * The SDK is destroyed only on API 17 and above; on older versions this does nothing.
     */
    public void destroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (actionSDK != null) actionSDK.onDestroy();
        }
    }
    /**
     * Stores the tap callback and creates the SDK for the given app id. It must run before load
     * can do anything.
     */
    public void setListener(String APPID, IOnAction action) {
        this.actionListener = action;
        initAppNextActionSdk(APPID);
    }
    /**
     * Starts hidden so that nothing shows before a successful load. Top padding equal to the
     * status bar height keeps the content below the bar. The layout is inflated into this view
     * before the close button is looked up, since findViewById needs it.
     */
    private void init() {
        setVisibility(GONE);
        setSentences();
        int statusBarHeight = getStatusBarHeight(getContext());
        if (statusBarHeight > 0)
            setPadding(0, statusBarHeight, 0, 0);
        inflate(getContext(), R.layout.action_layout, this);
        findViewById(R.id.close_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades out over 300 ms, then sets GONE and restores the alpha for the next load.
                ObjectAnimator o = ObjectAnimator.ofFloat(ActionLayout.this, "alpha", 1f, 0f).setDuration(300);
                o.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(GONE);
                        setAlpha(1f);
                    }
                });
                o.start();
            }
        });
    }

    /**
     * Also clears each row's click listener, so a hidden row no longer triggers its old action.
     */
    public void hideAll() {
        setVisibility(GONE);
        for (int i = 0; i < 3; i++) {
            findViewById(linIds[i]).setVisibility(View.GONE);
            findViewById(linIds[i]).setOnClickListener(null);
        }
    }

    private void setSentences() {
        sentences = new ArrayList<>();
        sentences.add("It's the perfect time to");
        sentences.add("Go ahead and");
        sentences.add("Now is the time to");
        sentences.add("It's the perfect moment to");
        sentences.add("Your time is now");
        sentences.add("Go ahead and make your day");
    }

    /**
     * Picks uniformly among the six headings, using a new Random on each call.
     */
    private String getRandomSentence() {
        Random r = new Random();
        int index = r.nextInt(sentences.size());

        return sentences.get(index);
    }

    /**
     * Looks up the platform status_bar_height dimension and returns it in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 24;
        int resourceId = 0;
        try {
            resourceId = context.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
        } catch (Exception e) {
            resourceId = 0;
        }

        // fall back when the identifier was not found
        if (resourceId < 1)
            resourceId = result;

        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Called after a row tap has passed its action to the SDK.
     */
    public interface IOnAction {
        void onAction();
    }

}
