package com.telvitro.lib.nads.model;

import com.telvitro.lib.ads.model.AdBase;

/**
 * 配置的广告: adId 为广告平台的广告id (unity 的 zoneId, vungle 的 placementId)
 */
public class AdsData extends AdBase {
    public String adId;
}
