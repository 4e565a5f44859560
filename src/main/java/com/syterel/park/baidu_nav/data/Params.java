/*
 * Holds mutable static speech settings: the offline voice choice and the TTS engine mode.
 */
package com.syterel.park.baidu_nav.data;

import com.baidu.tts.client.TtsMode;

public class Params {
    /**
     * 离线发音选择
     */
    public static String offlineVoice = "Y";
    public static TtsMode ttsMode = TtsMode.MIX;
}
