/*
 * Drives Unity Ads for the ad framework. init records the zone and starts SDK initialization with
 * the game id from AdConfigService, reporting init, start-load or error to the caller's
 * AdsListener. UnityAdsListener receives SDK events by zone id, maps each zone to its AdBase
 * through the config's hash-keyed table, and forwards ready, show, click and finish to the adapter
 * AdManager already created. The shared initializing flag blocks overlapping initialization, and
 * the ready, start, click and error callbacks clear it.
 */
package com.telvitro.lib.nads.ad.unity;

import android.text.TextUtils;

import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.utils.DLog;
import com.telvitro.lib.ads.model.AdBase;
import com.telvitro.lib.nads.AdManager;
import com.telvitro.lib.nads.ad.AdAdapter;
import com.telvitro.lib.nads.ad.VideoAdAdapter;
import com.telvitro.lib.nads.listener.AdsListener;
import com.telvitro.lib.nads.service.AdConfigService;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

/**
 * Unity Ad 初始化或广告回调
 */
public class UnityAdSdk {
    public static String interstitialZoneID = "interstitial";
    public static String rewardedZoneID = "rewardedVideo";
    private final String logTag = "NGads_UnityAdSdk ";
    private final UnityAdsListener unityAdsListener;
    /**
     * Set by init and overwritten by onUnityAdsReady. It is cleared when init gets no adapter or
     * an empty zone.
     */
    private String currentZoneId = null;// 当前初始化或者正在加载广告的zoneId
    private boolean initializing = false;//初始化中 true , 初始化成功时 需要持续设置为false; 广告加载完成时,也设置为false;
    private int initRetryCount = 0; // 初始化重试次数

    private static class SingletonHolder {
        private static final UnityAdSdk instance = new UnityAdSdk();
    }

    public static UnityAdSdk getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The one listener built here is what initUnityAds registers with the SDK.
     */
    private UnityAdSdk() {
        unityAdsListener = new UnityAdsListener();
    }

    /**
     * 初始化 unity sdk
     *
     * @param adBase
     */
    public void init(AdAdapter adapter, final AdBase adBase, String zoneId, AdsListener listener) {
        // Bad input clears the zone and returns without calling the listener.
        if (adapter == null || TextUtils.isEmpty(zoneId)) {
            currentZoneId = null;
            return;
        }
        this.currentZoneId = zoneId;
        initUnityAds(adBase, listener);
    }

    /**
     * 初始化 : 游戏id来自config配置
     */
    private void initUnityAds(AdBase adBase, AdsListener adsListener) {
        try {
            if (!initializing) {//没有在初始化过程中,才可以初始化.
                initializing = true;
                // If the SDK is already initialized, setup is skipped but initializing stays true
                // until an SDK callback clears it.
                if (!UnityAds.isInitialized()) {
                    String gameId = AdConfigService.getInstance().unityGameId;

                    if (DLog.isDebug())
                        DLog.d(logTag + "UnityAds start Init gameId: " + gameId);

                    //禁止运行未配置unity游戏id.
                    if (TextUtils.isEmpty(gameId)) {
                        String msg = "init unity error, gameId is null";
                        // The flag is cleared before the error is reported so a later call can try
                        // again.
                        initializing = false;
                        adsListener.onAdError(adBase, msg, null);
                        return;
                    }
                    // The listener is added before initialize so it is in place when the SDK
                    // starts reporting.
                    UnityAds.addListener(unityAdsListener);//add unityAds Listener
                    UnityAds.initialize(BaseAgent.currentActivity, gameId, false);// false为关闭调试
                    adsListener.onAdInit(adBase);
                } else {
                    if (DLog.isDebug())
                        DLog.d(logTag + "UnityAds.isInitialized: true");
                }
            } else {
                //当 初始化中,将会每次重试一次初始化方法;最多尝试3次之后;!
                initRetryCount++;
                if (initRetryCount > 3) {
                    initRetryCount = 0;
                    initializing = false;
                }
                if (DLog.isDebug())
                    DLog.d(logTag + "unity initIng loadCount:" + initRetryCount);
            }
            // Reached on every path except the empty-gameId return and exceptions. A fresh
            // initialization therefore reports onAdInit followed by onAdStartLoad.
            adsListener.onAdStartLoad(adBase);
        } catch (Exception e) {
            initializing = false;
            adsListener.onAdError(adBase, "Unity Init Exception!", e);
        }
    }

    /**
     * 通过 zoneId 获取adbase
     *
     * @param zoneId
     * @return
     */
    protected AdBase getAdBase(String zoneId) {
        AdBase adBase = null;
        if (!TextUtils.isEmpty(zoneId)){
            // The key is the hash of "unityads" plus the zone id; for example, zone
            // "rewardedVideo" looks up ("unityadsrewardedVideo").hashCode().
            adBase = AdConfigService.getInstance().adDatas_AdIds.get(("unityads" + zoneId).hashCode());
        }
        return adBase;
    }

    /**
     * 从 zoneId解析出 adid
     * @param zoneId
     * @return
     */
    protected String getAdIdFromZone(String zoneId) {
        // Returns the part after the first underscore: "unity_123" gives "123", "unity_123_x" also
        // gives "123", and a zone with no underscore gives null.
        if (TextUtils.isEmpty(zoneId)) return null;
        String[] zones = zoneId.split("_");
        return zones.length >= 2 ? zones[1] : null;
    }

    /**
     * UnityAde广告监听
     */
    private class UnityAdsListener implements IUnityAdsExtendedListener {

        @Override
        public void onUnityAdsReady(String zoneId) {
            //广告缓存完成
            initializing = false;
            currentZoneId = zoneId;
            AdBase adBase = getAdBase(zoneId);
            // Events for zones without a created adapter are dropped.
            AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
            if (adAdapter != null) {
                if (DLog.isDebug()) DLog.d(logTag + "UnityAdsListener", "onUnityAdsReady",
                        adBase.name, adBase.type, adBase.page, "zoneId=" + zoneId);
                // loading is cleared before success is reported.
                adAdapter.loading = false;
                adAdapter.adsListener.onAdLoadSucceeded(adBase);
            }
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            // 广告页面开始展示
            initializing = false;
            AdBase adBase = getAdBase(zoneId);
            AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
            if (adAdapter != null) {
                adAdapter.adsListener.onAdShow(adBase);
            }
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState state) {
            /*回调用户观看广告的状态
            参数：zoneId – 内容的标识符
                  result – 表示广告观看结果的常量（ERROR、SKIPPED、COMPLETED）
            * */
            AdBase adBase = getAdBase(zoneId);
            AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
            if (adAdapter != null) {
                if (DLog.isDebug()) DLog.d(logTag + "UnityAdsListener", "onUnityAdsFinish",
                        adBase.name, adBase.type, adBase.page, "zoneId=" + zoneId);

                // A reward is given only for video ads whose adapter set needRewarded and whose
                // state is COMPLETED; SKIPPED or ERROR still close the ad. The cast relies on
                // video adapters being VideoAdAdapter.
                if ("video".equals(adBase.type)) {
                    boolean needReward = ((VideoAdAdapter) adAdapter).needRewarded;
                    //视频满足奖励
                    if (needReward && state == UnityAds.FinishState.COMPLETED) {
                        adAdapter.adsListener.onRewarded(adBase);
                    }
                }
                adAdapter.loading = false;
                adAdapter.adsListener.onAdClosed(adBase);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // 广告报错回调
            if (DLog.isDebug()) DLog.d(logTag + "onUnityAdsError:" + message);
            // Errors only log and clear the flag; no adapter is notified.
            initializing = false;
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String zoneId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
        }

        @Override
        public void onUnityAdsClick(String zoneId) {
            // 广告被点击时回调
            initializing = false;
            AdBase adBase = getAdBase(zoneId);
            AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
            if (adAdapter != null) {
                adAdapter.adsListener.onAdClicked(adBase);
            }
        }
    }

}
