package com.galsatix.gctc.common;

/**
 * 网络请求参数固定的参数
 *
 */
public class HttpConstants {

    // 请求体中的公共参数
    public static final String HTTP_COMMON_PARAMS = "{\"appVersion\":\"1\",\"clientId\":\"\",\"token\":\"\",\"deviceType\":\"\",\"\":\"\",\"\"}";
}
