/*
 * Builds one adapter per configured ad and starts each network's loading. start has
 * AdConfigService parse the config, rebuilds the map from each AdsData to its adapter, asks cache
 * to load every Unity entry, and then calls Vungle's initialisation. cache walks that map and
 * starts a load for each matching ad whose adapter is not already loading. Each adapter's loading
 * flag is the state shared between calls: cache sets it, and the Vungle load callbacks clear it.
 * Adapters are found by the AdsData object itself, so a caller must pass an object taken from
 * AdConfigService after the latest start.
 */
package com.telvitro.lib.nads;

import com.telvitro.lib.ads.model.AdBase;
import com.telvitro.lib.nads.ad.AdAdapter;
import com.telvitro.lib.nads.ad.VideoAdAdapter;
import com.telvitro.lib.nads.ad.unity.UnityAdSdk;
import com.telvitro.lib.nads.ad.vungle.VungleSDK;
import com.telvitro.lib.nads.listener.AdsListener;
import com.telvitro.lib.nads.model.AdsData;
import com.telvitro.lib.nads.service.AdConfigService;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告管理: 按配置创建各广告的适配器, 并启动各广告平台
 */
public class AdManager {
    private static AdManager instance;
    /**
     * Neither AdsData nor AdBase overrides equals or hashCode, so this map matches keys by
     * identity. Its order is by the page hash key, ascending, and then by config order within a
     * page.
     */
    private final LinkedHashMap<AdsData, AdAdapter> createdAdapters = new LinkedHashMap<>();

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * 启动: 解析游戏的广告配置, 为每条广告创建适配器, unity 开始加载, vungle 初始化 (成功后缓存)
     */
    public void start(JSONObject adConfig, AdsListener listener) throws JSONException {
        AdConfigService.getInstance().parse(adConfig);
        // Drops the adapters from any earlier start, together with their loading flags, so a new
        // start always loads again.
        createdAdapters.clear();
        for (int i = 0; i < AdConfigService.getInstance().allAdDatas.size(); i++) {
            for (AdsData adsData : AdConfigService.getInstance().allAdDatas.valueAt(i)) {
                // Only type "video" gets a VideoAdAdapter, which carries the reward flag; any
                // other type, such as "interstitial", gets a plain AdAdapter.
                AdAdapter adapter = "video".equals(adsData.type) ? new VideoAdAdapter() : new AdAdapter();
                adapter.adsListener = listener;
                createdAdapters.put(adsData, adapter);
            }
        }
        for (AdsData adsData : createdAdapters.keySet()) {
            // The first call marks every Unity adapter of this type as loading, so a later call
            // for a second Unity ad of the same type skips them all.
            if ("unityads".equals(adsData.name))
                cache(adsData.type, adsData.name);
        }
        VungleSDK.initAd();
    }

    public AdAdapter getCreatedAdAdapter(AdBase adBase) {
        // Gives null for null, and also for any AdBase that is not the very object stored by the
        // latest start.
        return adBase == null ? null : createdAdapters.get(adBase);
    }

    /**
     * 加载该平台该类型的、未在加载中的广告
     */
    public void cache(String type, String name) {
        for (Map.Entry<AdsData, AdAdapter> entry : createdAdapters.entrySet()) {
            final AdsData adsData = entry.getKey();
            final AdAdapter adapter = entry.getValue();
            // type and name must not be null, since equals is called on them. An adapter that is
            // already loading is skipped, so a repeated cache never starts a second load.
            if (adapter.loading || !type.equals(adsData.type) || !name.equals(adsData.name))
                continue;
            // Set before the load starts, so a call that arrives before the load ends skips this
            // ad.
            adapter.loading = true;
            if ("unityads".equals(name)) {
                // This method never clears the flag for Unity ads; only the Vungle branch below
                // does.
                UnityAdSdk.getInstance().init(adapter, adsData, adsData.adId, adapter.adsListener);
            } else if ("vungle".equals(name)) {
                Vungle.loadAd(adsData.adId, new LoadAdCallback() {
                    @Override
                    public void onAdLoad(String placementId) {
                        // Clearing the flag on both outcomes lets a later cache call load this
                        // placement again.
                        adapter.loading = false;
                        adapter.adsListener.onAdLoadSucceeded(adsData);
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                        adapter.loading = false;
                        adapter.adsListener.onAdError(adsData, exception.getLocalizedMessage(), exception);
                    }
                });
            }
        }
    }
}
