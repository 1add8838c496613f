/*
 * Adds the reward flag; AdManager creates this only for type "video".
 */
package com.telvitro.lib.nads.ad;

/**
 * 视频广告的适配器: needRewarded 由游戏在展示激励视频时设置
 */
public class VideoAdAdapter extends AdAdapter {
    public boolean needRewarded = false;
}
