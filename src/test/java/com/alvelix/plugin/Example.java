/*
 * Sets the statics and the event listener before anything else. It then runs the store flow, the
 * Facebook login and the ad flow in turn, all against the stub SDKs. The ad section needs start to
 * have created the adapters before it sets the reward flag and fires the Unity listener events.
 */
package com.alvelix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvelix.plugin.customize.fbLogin.FBLoginMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.IAPUtils;
import com.fineboost.core.plugin.AppStart;
import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.core.plugin.Constant;
import com.telvitro.lib.ads.model.AdBase;
import com.telvitro.lib.nads.AdManager;
import com.telvitro.lib.nads.ad.VideoAdAdapter;
import com.telvitro.lib.nads.listener.AdsListener;
import com.telvitro.lib.nads.service.AdConfigService;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * The game's part, played under Robolectric (mvn -B test -Dtest=Example): it drives each job and
 * prints each result as it comes back. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * One consumable (coins), one unconsumed in-app item (noads) and one subscription (vip), as
     * IAPUtilsTest shows.
     */
    private static final String IAP_CONFIG = "{inApp:['coins'],inAppUnConsume:['noads'],subscription:['vip']}";
    /**
     * org.json's parser accepts the unquoted keys and single quotes. The config holds two
     * home-page video ads, one for each network.
     */
    private static final String AD_CONFIG = "{unityGameId:'1234567',vungleAppId:'vungleApp',adDatas:["
            + "{page:'home',name:'unityads',type:'video',adId:'rewardedVideo'},{page:'home',name:'vungle',type:'video',adId:'V1'}]}";

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These statics are set before any plugin call; UserData, for one, writes its preferences
        // through AppStart.mApp.
        BaseAgent.currentActivity = activity;
        AppStart.mApp = activity.getApplication();
        Constant.agreePolicy = true;
        EventSystem.getInstance().setListener((eventId, msg) -> System.out.println("event " + eventId + " " + msg));

        IAPUtils iap = IAPUtils.getInstance();
        iap.init(activity, new JSONObject(IAP_CONFIG));
        // Runs the main-looper tasks that init posted. IAPUtilsTest shows that leftover
        // consumables are consumed only after this idle.
        shadowOf(Looper.getMainLooper()).idle(); // the store connects
        // -1 would mean the key was never written; IAPUtilsTest expects init to write 0.
        System.out.println("init: USER_I_STATUS_SUB = "
                + activity.getSharedPreferences("UserData", 0).getInt("USER_I_STATUS_SUB", -1));
        // The store is not set to paid here, so the callback hears false, as in
        // anUnpaidPurchaseIsHeardFalse.
        iap.buyItem(activity, "coins", bought -> System.out.println("buyItem coins (the store answers unpaid): " + bought));
        // As aBlankSkuStartsNoPurchase shows, a blank SKU never calls the callback at all.
        iap.buyItem(activity, " ", bought -> System.out.println("never heard: a blank SKU starts nothing"));
        iap.restore(skus -> System.out.println("restore: " + skus));
        System.out.println("isSub: " + iap.isSub());
        iap.queryInfo(false);
        // true asks for subscription details and false for in-app details; no query listener is
        // set here, so nothing is printed for either.
        iap.queryInfo(true);
        System.out.println("queryInfo: asked the store for the in-app and subscription details");

        FBLoginMgr fb = FBLoginMgr.getInstance();
        // onCreate comes before the result is delivered, as in FBLoginMgrTest's setUp. The stub
        // CallbackManager ignores a result when no login callback is registered.
        fb.onCreate();
        // The stub makes a token that expires an hour from now current, and reports success.
        fb.onActivityResult(64206, Activity.RESULT_OK,
                new Intent().putExtra("expires_at", System.currentTimeMillis() + 3600_000)); // the login activity's result
        System.out.println("isLoggedIn: " + fb.isLoggedIn());

        // One handler serves all eight AdsListener methods. Each takes an AdBase first and returns
        // void, so the cast of args[0] and returning null both hold.
        AdsListener adsListener = (AdsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdsListener.class}, (proxy, method, args) -> {
                    AdBase ad = (AdBase) args[0];
                    System.out.println("ads: " + method.getName() + " " + ad.name + " " + ad.page);
                    return null;
                });
        AdManager.getInstance().start(new JSONObject(AD_CONFIG), adsListener);
        // The Unity key is "unityads" plus the zone id, hashed. This gives the same AdsData object
        // that AdManager keyed the adapter with, so the lookup hits.
        AdBase rewarded = AdConfigService.getInstance().adDatas_AdIds.get("unityadsrewardedVideo".hashCode());
        ((VideoAdAdapter) AdManager.getInstance().getCreatedAdAdapter(rewarded)).needRewarded = true;
        // the Unity network's part, played through its stand-in: ready, shown, clicked, watched to the end
        for (IUnityAdsExtendedListener network : UnityAds.listeners) {
            // These calls fire every listener the Unity stub has collected. AdManagerTest shows
            // that COMPLETED with needRewarded set yields onRewarded and then onAdClosed.
            network.onUnityAdsReady("rewardedVideo");
            network.onUnityAdsStart("rewardedVideo");
            network.onUnityAdsClick("rewardedVideo");
            network.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.COMPLETED);
        }
    }
}
