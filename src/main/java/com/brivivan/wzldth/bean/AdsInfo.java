package com.brivivan.wzldth.bean;

/**
 * Ad settings as plain public fields; the display flags are strings, checked against "1" by
 * callers.
 */
public class AdsInfo {//广告类
    public String indexAdPicUrl;//首页广告图
    public String indexAdUrl;//首页广告链接
    public String insertAdPicUrl;//插屏广告图
    public String insertAdUrl;//插屏广告链接
    public String bannerAdPicUrl;//Banner广告图
    public String bannerAdUrl;//Banner广告链接
    public String insertAdDisplay;//是否开启插屏广告
    public String bannerAdDisplay;//是否开启Banner广告
    public String indexAdDisplay;//是否开启首页广告


}
