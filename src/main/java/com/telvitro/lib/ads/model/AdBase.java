package com.telvitro.lib.ads.model;

/**
 * 一条广告: name 为广告平台 (unityads, vungle), type 为广告类型 (video ...), page 为展示的页面
 */
public class AdBase {
    public String name;
    public String type;
    public String page;
}
