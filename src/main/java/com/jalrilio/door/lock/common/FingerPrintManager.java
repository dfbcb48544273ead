/*
 * Wraps Reprint fingerprint authentication. init starts listening and forwards success to
 * onAuthenticated and each failure message to showError, and stopListener cancels it.
 * canUseFingerprint asks the platform FingerprintManager directly, so a caller can test before
 * calling init.
 */
package com.jalrilio.door.lock.common;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.github.ajalt.reprint.Reprint;

/**
 * Listens for a fingerprint through Reprint and reports the outcome to its callback.
 */
@SuppressWarnings("deprecation")
public class FingerPrintManager {
    private final IFingerCallback mCallback;

    public interface IFingerCallback {
        void showError(CharSequence charSequence);

        void onReset();

        void onAuthenticated();
    }

    public FingerPrintManager(Context context, IFingerCallback callback) {
        mCallback = callback;
    }

    /**
     * True when the device has a fingerprint sensor and at least one print enrolled.
     */
    public static boolean canUseFingerprint(Context context) {
        // Getting the service by class can return null on devices without the feature, and that
        // case is reported as false.
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void init() {
        Reprint.authenticate(new Reprint.AuthenticationListener() {
            @Override
            public void onSuccess() {
                mCallback.onAuthenticated();
            }

            @Override
            public void onFailure(CharSequence message) {
                mCallback.showError(message);
            }
        });
    }

    public void stopListener() {
        // Ends the listening that init started, so it should run when the lock goes away.
        Reprint.cancelAuthentication();
    }
}
