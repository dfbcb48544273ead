/*
 * Runs the two-step flow for creating an unlock pattern: the user draws a pattern of at least four
 * dots, presses continue, redraws it to confirm, and presses confirm to store it. Drawing events
 * from LockPatternView reach doCheckAndCreatePattern, which either hashes and keeps the first
 * pattern in savedPattern or compares a redraw against it, with the work done through
 * LoadingView's doInBackground and its result applied in onPostExecute. mBtnOkCmd records the
 * step, CONTINUE before the first press and DONE after, and decides whether a new drag discards
 * savedPattern. The final confirm writes the stored form to PreferencesHelper and reports to the
 * hosting PSecureActivity, which this fragment must be attached to.
 */
package com.jalrilio.door.lock.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrilio.door.lock.PSecureActivity;
import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.PreferencesHelper;

import haibison.android.lockpattern.utils.Encrypter;
import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.utils.UI;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetPatternLockFragment extends Fragment {
	/**
	 * Stored form of the first drawn pattern, either SHA-1 text as chars or the Encrypter output;
	 * null until a valid first pattern is recorded, and reset to null whenever a drag starts or is
	 * cleared during the CONTINUE step.
	 */
	private char[] savedPattern = null;
	/**
	 * Milliseconds a rejected pattern stays shown in Wrong mode before mLockPatternViewReloader
	 * clears it.
	 */
	private static final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000L;
	private enum ButtonOkCommand {
		CONTINUE, FORGOT_PATTERN, DONE
	}

	/**
	 * Current step; null until initContentView sets CONTINUE, then switched to DONE by the first
	 * confirm press and never switched back.
	 */
	private ButtonOkCommand mBtnOkCmd;
	private TextView mTextInfo , mBtnConfirm;
	private LockPatternView mLockPatternView;
	/**
	 * Only instances built by getInstance set this, so only they play the intro animation; an
	 * instance created through the no-argument constructor skips it.
	 */
	private boolean isFirst = false;
	
	private View mBtnCancel;
	private Encrypter mEncrypter;
	
	private PSecureActivity activity;
	
	public static SetPatternLockFragment getInstance(){
		SetPatternLockFragment fragment = new SetPatternLockFragment();
		fragment.isFirst = true;
		return fragment;
	}
	
	 /**
	  * Minimum number of cells; for example a 3-cell pattern fails 3 < 4 and is rejected.
	  */
	 private int mMinWiredDots = 4;

	 private View loadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast means the host must be a PSecureActivity; cancel, confirm and the vibration
		// setting all go through it.
		activity = ((PSecureActivity) getActivity());
		View root = inflater.inflate(R.layout.fragment_pattern, container, false);
		initContentView(root);
		return root;
	}

	
	@Override
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shows a generated 4-cell pattern in Animate mode as a hint before the user draws.
		if(isFirst) animate();
	}

	private void initContentView(View root) {
		UI.adjustDialogSizeForLargeScreens(activity.getWindow());
		loadingView = root.findViewById(R.id.progress_bar);
		mTextInfo = (TextView)root.findViewById(R.id.keypad_title);
		mLockPatternView = (LockPatternView)root.findViewById(R.id.patternView);
		mBtnConfirm = (TextView)root.findViewById(R.id.done);

		// this variable could be null
		final CharSequence infoText = (mTextInfo != null ? mTextInfo.getText() : null);
		// The title text, display mode and pattern read from the just-inflated views are reapplied
		// further down; when the title has no text, the draw-an-unlock-pattern prompt is used
		// instead.
		final LockPatternView.DisplayMode displayMode = (mLockPatternView != null ? mLockPatternView.getDisplayMode() : null);
		final List<LockPatternView.Cell> pattern = (mLockPatternView != null ? mLockPatternView.getPattern() : null);

		// On large and extra-large screens the pattern view is forced to a square of the
		// configured dimension; other sizes keep the layout's own size.
		switch (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
				int lockPatternViewSize = getResources()
						.getDimensionPixelSize(
								R.dimen.alp_42447968_lockpatternview_size);
				ViewGroup.LayoutParams layoutParams = mLockPatternView
						.getLayoutParams();
				layoutParams.width = lockPatternViewSize;
				layoutParams.height = lockPatternViewSize;
				mLockPatternView.setLayoutParams(layoutParams);
			}
				break;
			default:
				break;
		}

		// Vibration on each added cell follows the user's preference, and the drawn path stays
		// visible.
		mLockPatternView.setTactileFeedbackEnabled(PreferencesHelper.getInstance(activity).isVibrate());
		mLockPatternView.setInStealthMode(false);
		mLockPatternView.setOnPatternListener(mLockPatternViewListener);
		if (pattern != null && displayMode != null)
			mLockPatternView.setPattern(displayMode, pattern);
		mBtnConfirm.setOnClickListener(mBtnConfirmOnClickListener);
		mBtnCancel = root.findViewById(R.id.tv_keypad_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel abandons pattern creation and hands control back to the activity.
				activity.onPinFailedToCreate();
			}
		});
		mBtnCancel.setVisibility(View.VISIBLE);
		if (infoText != null)
			mTextInfo.setText(infoText);
		else mTextInfo.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
		// Sets the initial step and the matching button label; FORGOT_PATTERN has no label here
		// and leaves the layout's text.
		if (mBtnOkCmd == null)
			mBtnOkCmd = ButtonOkCommand.CONTINUE;
		switch (mBtnOkCmd) {
			case CONTINUE:
				mBtnConfirm.setText(R.string.alp_42447968_cmd_continue);
				break;
			case DONE:
				mBtnConfirm.setText(R.string.alp_42447968_cmd_confirm);
				break;
			default:
				break;
		}
		final Boolean btnOkEnabled = mBtnConfirm != null ? mBtnConfirm.isEnabled() : null;
		if (btnOkEnabled != null)
			mBtnConfirm.setEnabled(btnOkEnabled);

	}

		/**
		 * The {@link LockPatternView}'s listener.
		 */
		private final LockPatternView.OnPatternListener mLockPatternViewListener = new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {
				// A new drag cancels any pending auto-clear from an earlier wrong pattern, so it
				// cannot wipe the pattern now being drawn.
				mLockPatternView.removeCallbacks(mLockPatternViewReloader);
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				mTextInfo.setText(R.string.alp_42447968_msg_release_finger_when_done);
				mBtnConfirm.setEnabled(false);

				// During CONTINUE a new drag replaces the first pattern; in DONE the saved one is
				// kept so the redraw can be compared against it.
				if (mBtnOkCmd == ButtonOkCommand.CONTINUE)
					savedPattern = null;
			}

			@Override
			public void onPatternCleared() {
				mLockPatternView.removeCallbacks(mLockPatternViewReloader);
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				mBtnConfirm.setEnabled(false);

				// The prompt depends on the step: start over with a fresh pattern, or redraw to
				// confirm.
				if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
					savedPattern = null;
					mTextInfo.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
				} else {
					mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
				}
			}

				@Override
				public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
					// Do nothing
				}

				@Override
				public void onPatternDetected(List<LockPatternView.Cell> pattern) {
					doCheckAndCreatePattern(pattern);
				}
			};


	
	 /**
	  * Posted after a rejected pattern; clears the view and runs the same reset as a user clear,
	  * which also drops savedPattern while still in CONTINUE.
	  */
	 private final Runnable mLockPatternViewReloader = new Runnable() {

	        @Override
	        public void run() {
	            mLockPatternView.clearPattern();
	            mLockPatternViewListener.onPatternCleared();
	        }
	    };
	    
	    /**
	     * The OK button's listener.
	     */
	 private final View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            // The first press moves to the confirm step, empties the view and keeps the button
	            // disabled until a matching redraw enables it. A later press stores savedPattern
	            // and reports the created lock with the value 1; if savedPattern is null nothing
	            // happens.
	            if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
	                    mBtnOkCmd = ButtonOkCommand.DONE;
	                    mLockPatternView.clearPattern();
	                    mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
	                    mBtnConfirm.setText(R.string.alp_42447968_cmd_confirm);
	                    mBtnConfirm.setEnabled(false);
	            } else if (savedPattern != null) {
	                        PreferencesHelper.getInstance(activity).setPattern(savedPattern);
	                    	activity.onLockCreated(1);
	            }
	        }
	    };

	    protected void animate() {
            ArrayList<LockPatternView.Cell> pattern = LockPatternUtils.genCaptchaPattern(4);
            mLockPatternView.setPattern(LockPatternView.DisplayMode.Animate, pattern);
	    }

	/**
	 * Checks the length, then either records the first pattern or verifies a redraw; both branches
	 * hash or encrypt in LoadingView and update the title and confirm button when it finishes.
	 */
	private void doCheckAndCreatePattern(
			final List<LockPatternView.Cell> pattern) {
		// Check pattern length
		if (pattern.size() < mMinWiredDots) {
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			mTextInfo.setText(R.string.alp_42447968_msg_connect_4dots);
			mLockPatternView.postDelayed(mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
			return;
		}

		// A non-null savedPattern means the first pattern is already recorded, so this draw is the
		// confirmation.
		if (savedPattern != null) {
			// Check the pattern
			new LoadingView<Void, Void, Boolean>(activity, loadingView) {

				@Override
				protected Boolean doInBackground(Void... params) {
					// With an Encrypter the stored form is decrypted and compared cell by cell;
					// otherwise the redraw is hashed with SHA-1 and the two char arrays are
					// compared.
					if (mEncrypter != null)
                        return pattern.equals(mEncrypter.decrypt(activity,
                                savedPattern));
					return Arrays.equals(savedPattern,
							LockPatternUtils.patternToSha1(pattern)
									.toCharArray());
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// A match enables confirm; a mismatch keeps savedPattern, shows Wrong and
					// clears the view after the delay so the user can try again.
					if (result) {
						// Let the user continue creating new pattern
						mTextInfo.setText(R.string.alp_42447968_msg_your_new_unlock_pattern);
						mBtnConfirm.setEnabled(true);
					}

					else {
						mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
						mBtnConfirm.setEnabled(false);
						mLockPatternView
								.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						mLockPatternView
								.postDelayed(
										mLockPatternViewReloader,
										DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
					}
				}
			}.execute();
		} else {
			// Save the pattern first time
            new LoadingView<Void, Void, char[]>(activity,
                    loadingView) {

                @Override
                protected char[] doInBackground(Void... params) {
                    // Makes the stored form with the same Encrypter-or-SHA-1 choice used by the
                    // later comparison, so both sides are in the same form.
                    return mEncrypter != null ? mEncrypter.encrypt(activity,
                            pattern) : LockPatternUtils.patternToSha1(pattern).toCharArray();
                }

                @Override
                protected void onPostExecute(char[] result) {
                    super.onPostExecute(result);
                    // Set only once the background work ends; until then savedPattern stays null
                    // and confirm stays disabled.
                    savedPattern = result;
                    mTextInfo
                            .setText(R.string.alp_42447968_msg_pattern_recorded);
                    mBtnConfirm.setEnabled(true);
                }
            }.execute();
		}
	}


}
