/*
 * Unity's version extends IUnityAdsListener; this stub declares all six.
 */
package com.unity3d.ads.mediation;

import com.unity3d.ads.UnityAds;

/** Stand-in for Unity Ads' extended listener: the network's events. */
public interface IUnityAdsExtendedListener {
    void onUnityAdsReady(String zoneId);

    void onUnityAdsStart(String zoneId);

    void onUnityAdsFinish(String zoneId, UnityAds.FinishState state);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);

    void onUnityAdsPlacementStateChanged(String zoneId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState);

    void onUnityAdsClick(String zoneId);
}
