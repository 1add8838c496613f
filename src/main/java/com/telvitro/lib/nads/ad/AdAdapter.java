/*
 * Per-ad state created by AdManager: the load flag and the game's listener.
 */
package com.telvitro.lib.nads.ad;

import com.telvitro.lib.nads.listener.AdsListener;

/**
 * 一条广告的适配器: loading 为加载中
 */
public class AdAdapter {
    public boolean loading = false;
    public AdsListener adsListener;
}
