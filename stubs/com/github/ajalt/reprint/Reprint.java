// Stand-in for a fingerprint library: hands the work on to Android's FingerprintManager.
package com.github.ajalt.reprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

@SuppressWarnings("deprecation")
public class Reprint {
    private static FingerprintManager sManager;
    private static CancellationSignal sSignal;

    public interface AuthenticationListener {
        void onSuccess();

        void onFailure(CharSequence message);
    }

    public static void initialize(Context context) {
        sManager = context.getApplicationContext().getSystemService(FingerprintManager.class);
    }

    public static void authenticate(final AuthenticationListener listener) {
        // With no fingerprint service, this stub returns without calling the listener, whereas
        // Reprint reports a no-hardware failure to the listener.
        if (sManager == null) return;
        sSignal = new CancellationSignal();
        sManager.authenticate(null, sSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onFailure("Fingerprint not recognized");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                listener.onFailure(errString);
            }
        }, null);
    }

    public static void cancelAuthentication() {
        if (sSignal != null) sSignal.cancel();
        sSignal = null;
    }
}
