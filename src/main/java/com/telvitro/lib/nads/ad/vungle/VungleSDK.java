/*
 * Starts the Vungle SDK with the app id from AdConfigService and the stored consent choice. When
 * initialization succeeds, it asks AdManager to cache configured Vungle ads that already have an
 * adapter. parseAdId and getAdBase turn a placement id and ad type into the hash key used to find
 * an AdBase in the config.
 */
package com.telvitro.lib.nads.ad.vungle;

import android.text.TextUtils;

import com.fineboost.core.plugin.AppStart;
import com.fineboost.core.plugin.Constant;
import com.fineboost.utils.DLog;
import com.telvitro.lib.ads.model.AdBase;
import com.telvitro.lib.nads.AdManager;
import com.telvitro.lib.nads.model.AdsData;
import com.telvitro.lib.nads.service.AdConfigService;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;

public class VungleSDK {

    static void onInitSuccess() {
        cacheAvailableAds();
    }

    public static void initAd() {
        // Once the SDK reports itself initialized, later calls return here without initializing
        // again.
        if (Vungle.isInitialized()) {
            if (DLog.isDebug())
                DLog.d("NGAds_VungleSDK in initing...");
            return;
        }
        try {
            String vungleAppId = AdConfigService.getInstance().vungleAppId;
            // Without a configured app id, nothing is initialized and only a debug log is written.
            if (TextUtils.isEmpty(vungleAppId)) {
                if (DLog.isDebug())
                    DLog.d("NGAds_VungleSDK vungleAppId is null!");
                return;
            }

            // Constant.agreePolicy chooses opted in or opted out. The choice is passed with
            // consent version "1.0.0" before init.
            if (Constant.agreePolicy) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }

            // Uses the application context rather than an activity. createInitCallback routes
            // success into caching.
            Vungle.init(vungleAppId, AppStart.mApp.getApplicationContext(), createInitCallback());
            if (DLog.isDebug())
                DLog.d("NGAds_VungleSDK start init");
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    private static InitCallback createInitCallback() {
        return new InitCallback() {
            @Override
            public void onSuccess() {
                if (DLog.isDebug()) DLog.d("NGAds_VungleSDK",
                        "onSuccess", "vungle", null, null, "init success !");
                try {
                    // Exceptions from caching are logged so they do not escape into the SDK
                    // callback.
                    onInitSuccess();
                } catch (Exception e) {
                    DLog.e(e);
                }
            }

            @Override
            public void onError(VungleException exception) {
                // An init failure is only logged; no ads are cached and nothing retries here.
                if (DLog.isDebug()) DLog.d("NGAds_VungleSDK",
                        "onError", "vungle", null, null, exception.getLocalizedMessage());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                if (DLog.isDebug()) DLog.d("NGAds_VungleSDK",
                        "onAutoCacheAdAvailable", "vungle", null, null, "auto-cached ad cache success! placement id = " + placementId);
            }
        };
    }

    /**
     * Returns the text after the first underscore: "vungle_abc_1" gives "abc_1". A leading
     * underscore (position 0) or no underscore gives null.
     */
    protected static String parseAdId(String placement) {
        if (TextUtils.isEmpty(placement)) return null;
        int pos = placement.indexOf("_");
        if (pos > 0) {
            pos++;
            try {
                return placement.substring(pos);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        return null;
    }

    protected static AdBase getAdBase(String adId, String type) {
        AdBase adBase = null;
        if (!TextUtils.isEmpty(type)){
            // The key is the hash of "vungle" plus type plus adId; an empty type returns null
            // without a lookup.
            adBase = AdConfigService.getInstance().adDatas_AdIds.get(("vungle" + type + adId).hashCode());
        }
        return adBase;
    }

    /**
     * Walks every page's ad list. Within a page, the first Vungle entry with a created adapter
     * triggers cache(type, "vungle") and ends that page's scan, so each page causes at most one
     * cache call.
     */
    private static void cacheAvailableAds() {
        if (AdConfigService.getInstance().allAdDatas != null) {
            int pageCount = AdConfigService.getInstance().allAdDatas.size();
            if (pageCount > 0) {
                for (int i = 0; i < pageCount; i++) {
                    ArrayList<AdsData> ads = AdConfigService.getInstance().allAdDatas.valueAt(i);
                    if (ads != null) {
                        int adCount = ads.size();
                        if (adCount > 0) {
                            for (int j = 0; j < adCount; j++) {
                                AdsData adsData = ads.get(j);
                                // Entries for other ad networks are skipped.
                                if ("vungle".equals(adsData.name)) {
                                    if (AdManager.getInstance().getCreatedAdAdapter(adsData) != null) {
                                        AdManager.getInstance().cache(adsData.type, "vungle");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
