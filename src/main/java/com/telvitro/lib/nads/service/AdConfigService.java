/*
 * Turns the game's ad config into the game ids and two lookup tables that AdManager and the test
 * code read: ads grouped by page, and ads indexed by network and id. Every parse replaces the ids
 * and both tables, so AdsData objects from an earlier parse stay usable but are no longer in them.
 * Both tables are keyed by String hash codes, not by the strings.
 */
package com.telvitro.lib.nads.service;

import android.util.SparseArray;

import com.telvitro.lib.nads.model.AdsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 广告配置: 游戏id, 各页面的广告, 以及按广告平台查找广告的索引
 */
public class AdConfigService {
    private static AdConfigService instance;
    public String unityGameId;
    public String vungleAppId;
    public SparseArray<ArrayList<AdsData>> allAdDatas = new SparseArray<>();// key: page 的 hashCode
    public SparseArray<AdsData> adDatas_AdIds = new SparseArray<>();// key: "unityads" + zoneId 或 "vungle" + type + adId 的 hashCode

    public static AdConfigService getInstance() {
        if (instance == null) {
            instance = new AdConfigService();
        }
        return instance;
    }

    /**
     * 解析游戏的广告配置: {"unityGameId": ..., "vungleAppId": ..., "adDatas": [{"page", "name", "type", "adId"}]}
     */
    public void parse(JSONObject config) throws JSONException {
        // optString with a null default gives null when the key is missing; a JSONObject put with
        // null removes the key, so that also gives null.
        unityGameId = config.optString("unityGameId", null);
        vungleAppId = config.optString("vungleAppId", null);
        allAdDatas = new SparseArray<>();
        adDatas_AdIds = new SparseArray<>();
        JSONArray ads = config.optJSONArray("adDatas");
        // A missing or non-array adDatas leaves both tables empty.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject item = ads.getJSONObject(i);
            AdsData adsData = new AdsData();
            // getString throws JSONException when a field is missing. The entries parsed before
            // the bad item stay in the new tables.
            adsData.page = item.getString("page");
            adsData.name = item.getString("name");
            adsData.type = item.getString("type");
            adsData.adId = item.getString("adId");
            ArrayList<AdsData> pageAds = allAdDatas.get(adsData.page.hashCode());
            if (pageAds == null) {
                pageAds = new ArrayList<>();
                allAdDatas.put(adsData.page.hashCode(), pageAds);
            }
            pageAds.add(adsData);
            // For example, unityads with adId rewardedVideo gives "unityadsrewardedVideo", and
            // vungle with type video and adId V1 gives "vunglevideoV1".
            String key = "unityads".equals(adsData.name) ? adsData.name + adsData.adId : adsData.name + adsData.type + adsData.adId;
            // A second entry with the same key replaces the first here, but both stay in
            // allAdDatas.
            adDatas_AdIds.put(key.hashCode(), adsData);
        }
    }
}
