/*
 * Immutable holder of the three credentials for the speech synthesizer; BaiduTextToSpeech passes
 * the app id to setAppId and both keys to setApiKey.
 */
package com.syterel.park.baidu_nav.data;

/**
 * 百度语音合成的鉴权信息: app id, API key, secret key
 */
public class AuthEntity {
    private final String appId;
    private final String apiKey;
    private final String secretKey;

    public AuthEntity(String appId, String apiKey, String secretKey) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
