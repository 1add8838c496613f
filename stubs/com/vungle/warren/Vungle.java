package com.vungle.warren;

import android.content.Context;
import android.util.Log;

import com.vungle.warren.error.VungleException;

/**
 * Stand-in for the Vungle network: init succeeds at once; once initialised, any placement loads,
 * before that a load fails.
 */
public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        Log.i("Vungle", "consent " + status + " " + consentMessageVersion);
    }

    /**
     * Ignores appId and reports success at once, where the real SDK initialises asynchronously
     * over the network.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        initialized = true;
        callback.onSuccess();
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        if (initialized) {
            callback.onAdLoad(placementId);
        } else {
            callback.onError(placementId, new VungleException("Vungle is not initialized"));
        }
    }
}
