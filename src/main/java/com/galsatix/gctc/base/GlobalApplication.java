/*
 * Keeps app-wide state in one Application instance. Persistent values go to the private
 * SharedPreferences file named by PREFERENCES_NAME. Profile and location values live only in
 * fields and are lost when the process ends. onCreate stores the instance in sInstance first, and
 * the static methods depend on it, so they cannot run before the application is created. When the
 * privacy flag is true at startup, initSDK runs and creates a client id only if none is stored
 * yet.
 */
package com.galsatix.gctc.base;

import android.app.Application;
import android.content.SharedPreferences;

import com.galsatix.gctc.common.PreferenceConstants;
import com.galsatix.gctc.util.StringUtils;

import java.util.UUID;

/**
 * 应用对象：登录 token、推送 clientId、隐私政策同意状态等保存在 SharedPreferences（PreferenceConstants 的键）中；
 * 个人中心数据与定位信息保存在内存中。
 */
public class GlobalApplication extends Application {

    /**
     * Name of the one preferences file that every getter and setter here reads or writes.
     */
    public static final String PREFERENCES_NAME = "gctc";

    // 是否开通商城（首页广告接口返回）
    public static boolean isOpenMall;

    /**
     * Set in onCreate and dereferenced by the static accessors.
     */
    private static GlobalApplication sInstance;

    private SharedPreferences mPreferences;

    /**
     * In-memory profile values: null until set, and reset to null by clearPreferences.
     */
    private String mUserBalance, mUserCoupon, mUserIntegral, mUserUnReadMsgCount, mUserNickName;

    /**
     * Zero until set and never persisted.
     */
    private double mLocationLatitude, mLocationLongtitude;

    private String mLocationAddress, mLocationRegion;

    @Override
    public void onCreate() {
        super.onCreate();
        // Has to come before isWhetherShowAppPrivacyPolicy, which reads preferences through
        // sInstance.
        sInstance = this;
        mPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // A fresh install has no stored flag, so the default false skips initSDK. After
        // setWhetherShowAppPrivacyPolicy(true), onCreate will not run again in this process, so
        // initSDK has to be called directly for the current run.
        if (isWhetherShowAppPrivacyPolicy()) {
            initSDK();
        }
    }

    /**
     * 用户同意隐私政策后启动：推送注册，取得本机的 clientId（首次生成后一直保留）。
     */
    public void initSDK() {
        if (StringUtils.isEmpty(getClientId())) {
            // The id is a random UUID with its hyphens removed, giving 32 hex characters. apply
            // writes to disk later, but getClientId sees the new value at once.
            mPreferences.edit().putString(PreferenceConstants.PUSH_CLIENTID_FLAG, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /**
     * 用户是否已同意隐私政策
     */
    public static boolean isWhetherShowAppPrivacyPolicy() {
        // Despite the name, true means the user has agreed. false is also returned when nothing is
        // stored.
        return sInstance.mPreferences.getBoolean(PreferenceConstants.WHETHER_SHOW_APPPRIVACYPOLICY, false);
    }

    public void setWhetherShowAppPrivacyPolicy(boolean agreed) {
        mPreferences.edit().putBoolean(PreferenceConstants.WHETHER_SHOW_APPPRIVACYPOLICY, agreed).apply();
    }

    /**
     * 清空登录信息（token 失效时），隐私政策同意状态与 clientId 保留
     */
    public static void clearPreferences() {
        // Only these four keys go; the local-H5 flag and the in-memory location values are left as
        // they are.
        sInstance.mPreferences.edit()
                .remove(PreferenceConstants.USER_TOKEN_FLAG)
                .remove(PreferenceConstants.USER_USERINFO_FLAG)
                .remove(PreferenceConstants.USER_MOBILE_FLAG)
                .remove(PreferenceConstants.USER_TEL)
                .apply();
        sInstance.mUserBalance = sInstance.mUserCoupon = sInstance.mUserIntegral = null;
        sInstance.mUserUnReadMsgCount = sInstance.mUserNickName = null;
    }

    public String getToken() {
        return mPreferences.getString(PreferenceConstants.USER_TOKEN_FLAG, "");
    }

    public boolean isLogin() {
        // Logged in means a non-empty stored token, so clearPreferences turns this false.
        return !StringUtils.isEmpty(getToken());
    }

    public String getClientId() {
        return mPreferences.getString(PreferenceConstants.PUSH_CLIENTID_FLAG, "");
    }

    /**
     * 是否加载本地 H5 页面
     */
    public boolean isLocalLoadHtml() {
        // WebViewActivity.pageUrl reads this to choose between the local copy and the server base
        // for internal pages.
        return mPreferences.getBoolean(PreferenceConstants.IS_LOCAL_LOAD_HTML, false);
    }

    public void setLocalLoadHtml(boolean localLoadHtml) {
        mPreferences.edit().putBoolean(PreferenceConstants.IS_LOCAL_LOAD_HTML, localLoadHtml).apply();
    }

    public String getUserTel() {
        return mPreferences.getString(PreferenceConstants.USER_TEL, "");
    }

    public void setUserTel(String userTel) {
        mPreferences.edit().putString(PreferenceConstants.USER_TEL, userTel).apply();
    }

    public String getUserBalance() {
        return mUserBalance;
    }

    public void setUserBalance(String userBalance) {
        mUserBalance = userBalance;
    }

    public String getUserCoupon() {
        return mUserCoupon;
    }

    public void setUserCoupon(String userCoupon) {
        mUserCoupon = userCoupon;
    }

    public String getUserIntegral() {
        return mUserIntegral;
    }

    public void setUserIntegral(String userIntegral) {
        mUserIntegral = userIntegral;
    }

    public String getUserUnReadMsgCount() {
        return mUserUnReadMsgCount;
    }

    public void setUserUnReadMsgCount(String userUnReadMsgCount) {
        mUserUnReadMsgCount = userUnReadMsgCount;
    }

    public String getUserNickName() {
        return mUserNickName;
    }

    public void setUserNickName(String userNickName) {
        mUserNickName = userNickName;
    }

    public double getLocationLatitude() {
        return mLocationLatitude;
    }

    public void setLocationLatitude(double locationLatitude) {
        mLocationLatitude = locationLatitude;
    }

    public double getLocationLongtitude() {
        return mLocationLongtitude;
    }

    public void setLocationLongtitude(double locationLongtitude) {
        mLocationLongtitude = locationLongtitude;
    }

    public String getLocationAddress() {
        return mLocationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        mLocationAddress = locationAddress;
    }

    public void setLocationRegion(String locationRegion) {
        mLocationRegion = locationRegion;
    }
}
