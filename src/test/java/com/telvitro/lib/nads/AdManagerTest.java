/*
 * Exercises AdManager, with AdConfigService and UnityAdSdk, against the Unity and Vungle stubs.
 * Every AdsListener call is recorded as method, network and page. setUp resets the initialised
 * flags of both networks and of UnityAdSdk by reflection, since this static and singleton state
 * would otherwise carry over between tests. AdManager is not reset, because start clears its
 * adapters. Unity events are played by calling every listener the stub has collected.
 */
package com.telvitro.lib.nads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fineboost.core.plugin.AppStart;
import com.fineboost.core.plugin.BaseAgent;
import com.telvitro.lib.ads.model.AdBase;
import com.telvitro.lib.nads.ad.VideoAdAdapter;
import com.telvitro.lib.nads.ad.unity.UnityAdSdk;
import com.telvitro.lib.nads.listener.AdsListener;
import com.telvitro.lib.nads.service.AdConfigService;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.vungle.warren.Vungle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * A Unity video on home, a Vungle video on home and a Vungle interstitial on pause; the
     * interstitial gets a plain AdAdapter.
     */
    private static final String ADS = "[{page:'home',name:'unityads',type:'video',adId:'rewardedVideo'},"
            + "{page:'home',name:'vungle',type:'video',adId:'V1'},{page:'pause',name:'vungle',type:'interstitial',adId:'V2'}]";
    private final List<String> events = new ArrayList<>();
    /**
     * One handler records every callback; each passes the AdBase first.
     */
    private final AdsListener listener = (AdsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{AdsListener.class}, (proxy, method, args) -> {
                AdBase ad = (AdBase) args[0];
                events.add(method.getName() + " " + ad.name + " " + ad.page);
                return null;
            });

    @Before
    public void setUp() throws Exception {
        BaseAgent.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AppStart.mApp = RuntimeEnvironment.getApplication();
        // the networks and the Unity SDK start uninitialised in each test
        set(UnityAds.class, null, "initialized");
        set(Vungle.class, null, "initialized");
        set(UnityAdSdk.class, UnityAdSdk.getInstance(), "initializing");
    }

    /**
     * Sets a boolean field to false; target is null for a static field.
     */
    private static void set(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, false);
    }

    private void start(String unityGameId, String vungleAppId) throws Exception {
        // Putting null removes the key, so parse reads that id as null.
        JSONObject config = new JSONObject().put("unityGameId", unityGameId).put("vungleAppId", vungleAppId);
        AdManager.getInstance().start(config.put("adDatas", new org.json.JSONArray(ADS)), listener);
    }

    private void unity(java.util.function.Consumer<IUnityAdsExtendedListener> event) {
        // Calls every listener added so far, in the order they were added.
        UnityAds.listeners.forEach(event);
    }

    @Test
    public void withoutIdsUnityReportsAnErrorAndVungleDoesNotStart() throws Exception {
        start(null, null);
        // Each start builds new adapters, so the second start reports the Unity error again
        // instead of finding the ad still marked loading.
        start(null, null);
        assertEquals(List.of("onAdError unityads home", "onAdError unityads home"), events);
        assertFalse(UnityAds.isInitialized());
        // Neither network starts without its id.
        assertFalse(Vungle.isInitialized());
    }

    @Test
    public void unityInitialisesStartsLoadingAndHearsReady() throws Exception {
        // Only the Unity id is given, so no Vungle events appear.
        start("game1", null);
        assertTrue(UnityAds.isInitialized());
        unity(network -> network.onUnityAdsReady("rewardedVideo"));
        // A zone that is not in the config produces no event.
        unity(network -> network.onUnityAdsReady("unknownZone"));
        assertEquals(List.of("onAdInit unityads home", "onAdStartLoad unityads home", "onAdLoadSucceeded unityads home"), events);
    }

    @Test
    public void onlyACompletedVideoShownForARewardRewards() throws Exception {
        start("game1", null);
        // Looks the ad up by the Unity key "unityads" plus the zone id.
        AdBase ad = AdConfigService.getInstance().adDatas_AdIds.get("unityadsrewardedVideo".hashCode());
        VideoAdAdapter adapter = (VideoAdAdapter) AdManager.getInstance().getCreatedAdAdapter(ad);
        adapter.needRewarded = true;
        // Drops the load events from start, so only the show events are compared.
        events.clear();
        unity(network -> network.onUnityAdsStart("rewardedVideo"));
        unity(network -> network.onUnityAdsClick("rewardedVideo"));
        unity(network -> network.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.COMPLETED));
        unity(network -> network.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED));
        adapter.needRewarded = false;
        // onRewarded comes only from COMPLETED while needRewarded is set. SKIPPED, and COMPLETED
        // without the flag, only close the ad.
        unity(network -> network.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.COMPLETED));
        assertEquals(List.of("onAdShow unityads home", "onAdClicked unityads home", "onRewarded unityads home",
                "onAdClosed unityads home", "onAdClosed unityads home", "onAdClosed unityads home"), events);
    }

    @Test
    public void vungleCachesEachPagesAd() throws Exception {
        start(null, "vungleApp");
        // The Unity error comes first, since there is no Unity id. Then both Vungle ads load, the
        // video and the interstitial, home before pause.
        assertEquals(List.of("onAdError unityads home", "onAdLoadSucceeded vungle home", "onAdLoadSucceeded vungle pause"), events);
    }
}
