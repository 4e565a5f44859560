/*
 * Mutable holder for one advertisement; every field starts null or 0 and is filled through
 * setters. jumpType is a String, so its codes are digit strings such as "5", not ints. skipName
 * carries the parameter that the chosen jump type needs.
 */
package com.galsatix.gctc.bean;

/**
 * 广告（启动页广告、首页 banner）实体
 */
public class BannerAdInfo {

    private String id;
    private String bannerName;
    private String bannerImageUrl;
    // 跳转类型：1 商品详情，2 频道，3 店铺，4 频道详情，5 外部链接，6 不跳转
    private String jumpType;
    // 跳转参数，类型 5 时为链接地址
    private String skipName;
    private String shopId;
    // 本地占位图的资源 id（无图片地址时显示）
    private int resourceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getSkipName() {
        return skipName;
    }

    public void setSkipName(String skipName) {
        this.skipName = skipName;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
