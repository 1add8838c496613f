package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Unity Ads network: initialising only marks it initialised; it keeps the added
 * listeners, which a test (or the example) calls as the network would.
 */
public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INTERNAL_ERROR }

    public enum PlacementState { READY, NOT_AVAILABLE }

    public static final Set<IUnityAdsExtendedListener> listeners = new LinkedHashSet<>();
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void addListener(IUnityAdsExtendedListener listener) {
        listeners.add(listener);
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        initialized = true;
    }
}
