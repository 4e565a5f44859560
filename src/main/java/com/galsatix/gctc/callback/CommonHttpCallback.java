/*
 * OkHttp callback that inspects every successful response: it reads the whole body as UTF-8
 * without consuming it, logs it, parses it as a JSON object and, when "resType" is "09" or "code"
 * is "2001", clears the stored preferences through GlobalApplication. Failures reach onFailure,
 * which does nothing. A body that is not valid JSON is only printed as a stack trace, and
 * IOExceptions from reading propagate to OkHttp.
 */
package com.galsatix.gctc.callback;

import com.galsatix.gctc.base.GlobalApplication;
import com.galsatix.gctc.util.StringUtils;
import com.galsatix.jsjklibrary.utils.L;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonHttpCallback implements Callback {

    /**
     * 回调失败调用
     *
     * @param call
     * @param e
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            String responseData;
            BufferedSource source = response.body().source();
            // Requesting Long.MAX_VALUE bytes forces the whole body into the source's buffer, so
            // the buffer below holds the complete response.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = Charset.forName("UTF-8");
            // Reading from a clone leaves the original buffer's bytes in place, so the body can
            // still be read again later.
            responseData = buffer.clone().readString(charset);
            L.e("responseData:", responseData);
            JSONObject jsonObj = new JSONObject(responseData);

            // Defaulting to an empty string keeps the comparison below false when the key is
            // absent, instead of failing as getString would.
            String resType = "";
            if (jsonObj.has("resType")) {
                resType = jsonObj.getString("resType");
            }
            String code = "";
            if (jsonObj.has("code")) {
                code = jsonObj.getString("code");
            }
            // 根据接口返回resType判断用户token是否失效
            if (StringUtils.isEquals(resType, "09") || StringUtils.isEquals(code, "2001")) {
                // 清空缓存信息
                GlobalApplication.clearPreferences();
            }
            L.e("http", "接口返回：" + responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
