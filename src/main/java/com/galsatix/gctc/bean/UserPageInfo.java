/*
 * Mutable holder for the personal-center response. Coupon, integral, unread count, balance and
 * nickname are strings, matching the String fields that GlobalApplication keeps in memory.
 * isCerVerify can be set but has no getter here.
 */
package com.galsatix.gctc.bean;

/**
 * 个人中心信息实体
 */
public class UserPageInfo {

    private String couponCount;
    private String integralCount;
    private boolean isCerVerify;
    private String msgUnReadCount;
    // 余额（元）
    private String userBalance;
    /**
     * Phone number kept as a string, so leading zeros and formatting survive.
     */
    private String userPhone;
    private String nickName;

    public String getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }

    public String getIntegralCount() {
        return integralCount;
    }

    public void setIntegralCount(String integralCount) {
        this.integralCount = integralCount;
    }

    public void setIsCerVerify(boolean isCerVerify) {
        this.isCerVerify = isCerVerify;
    }

    public String getMsgUnReadCount() {
        return msgUnReadCount;
    }

    public void setMsgUnReadCount(String msgUnReadCount) {
        this.msgUnReadCount = msgUnReadCount;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
