/*
 * Mutable holder for one news item as read by MainNewsAdapter. Name, time and picture address have
 * getters, while newsId can only be set.
 */
package com.galsatix.gctc.bean;

/**
 * 首页资讯实体
 */
public class MainNewsInfo {

    private String newsId;
    private String newsName;
    /**
     * A display string that MainNewsAdapter shows as-is, not a parsed date.
     */
    private String newsTime;
    private String newsPicture;

    public String getNewsName() {
        return newsName;
    }

    public String getNewsTime() {
        return newsTime;
    }

    public String getNewsPicture() {
        return newsPicture;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setNewsName(String newsName) {
        this.newsName = newsName;
    }

    public void setNewsTime(String newsTime) {
        this.newsTime = newsTime;
    }

    public void setNewsPicture(String newsPicture) {
        this.newsPicture = newsPicture;
    }
}
