/*
 * Each callback gets the ad's AdBase; AdManager passes the configured AdsData, so the game can
 * tell which ad it is by name, type and page.
 */
package com.telvitro.lib.nads.listener;

import com.telvitro.lib.ads.model.AdBase;

/**
 * 广告回调, 由游戏传入
 */
public interface AdsListener {
    void onAdInit(AdBase adBase);

    void onAdStartLoad(AdBase adBase);

    void onAdLoadSucceeded(AdBase adBase);

    void onAdError(AdBase adBase, String msg, Exception e);

    void onAdShow(AdBase adBase);

    void onAdClicked(AdBase adBase);

    void onRewarded(AdBase adBase);

    void onAdClosed(AdBase adBase);
}
