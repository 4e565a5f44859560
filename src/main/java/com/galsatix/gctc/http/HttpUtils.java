/*
 * Sends JSON POST requests through one shared OkHttpClient and can reroute addresses to another
 * server. Both sendHttpRequest overloads pass the address through toServer before building the
 * request. WebViewActivity also uses toServer for internal page bases, so one system property
 * redirects API calls and pages alike. enqueue returns at once, and the Callback runs later.
 */
package com.galsatix.gctc.http;

import com.galsatix.gctc.util.StringUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求：JSON 请求体以 POST 发送，应答交给回调（在 OkHttp 的线程上）。
 */
public class HttpUtils {

    /**
     * 系统属性：接口服务器地址（如 "http://127.0.0.1:8080"）。设置后，每个请求在发送时改投到该服务器（路径不变）；
     * 未设置时按 Constants 中的地址发送。
     */
    public static final String API_SERVER = "gctc.api.server";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every request so connections and threads are pooled. A connect over 10 s or a read
     * over 20 s fails to the callback's onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static void sendHttpRequest(String url, String json, Callback callback) {
        // A null header map means no extra headers are added.
        sendHttpRequest(null, url, json, callback);
    }

    public static void sendHttpRequest(Map<String, String> headerParams, String url, String json, Callback callback) {
        Request.Builder builder = new Request.Builder().url(toServer(url)).post(RequestBody.create(JSON, json));
        if (headerParams != null) {
            for (Map.Entry<String, String> header : headerParams.entrySet()) {
                // header() replaces any earlier value with the same name rather than appending.
                builder.header(header.getKey(), header.getValue());
            }
        }
        CLIENT.newCall(builder.build()).enqueue(callback);
    }

    /**
     * 地址改投到 API_SERVER 所设的服务器（协议、主机、端口），未设置时原样返回。
     */
    public static String toServer(String url) {
        String server = System.getProperty(API_SERVER);
        if (StringUtils.isEmpty(server)) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException when the property or the url is not a valid
        // http or https address.
        HttpUrl base = HttpUrl.get(server);
        // Only scheme, host and port change; path and query are kept. An https request on port 443
        // sent to an override of http on port 8080 goes over http to 8080 with the same path. An
        // override with no port uses its scheme's default, 80 for http.
        return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }
}
