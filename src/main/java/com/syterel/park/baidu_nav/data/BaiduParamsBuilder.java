/*
 * Collects speech synthesizer settings in a map keyed by SpeechSynthesizer parameter names, with
 * chained setters. Integer settings are stored as strings via String.valueOf, so setVolume(5)
 * stores "5". Calling a setter again for the same key overwrites the earlier value.
 */
package com.syterel.park.baidu_nav.data;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.HashMap;
import java.util.Map;

public class BaiduParamsBuilder {

    private Map<String, String> params = new HashMap<>();

    public BaiduParamsBuilder setOnlineSpeak(int speak) {
        params.put(SpeechSynthesizer.PARAM_SPEAKER, String.valueOf(speak));
        return this;
    }

    public BaiduParamsBuilder setVolume(int volume) {
        params.put(SpeechSynthesizer.PARAM_VOLUME, String.valueOf(volume));
        return this;
    }

    public BaiduParamsBuilder setSpeed(int speed) {
        params.put(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));
        return this;
    }

    public BaiduParamsBuilder setPitch(int pitch) {
        params.put(SpeechSynthesizer.PARAM_PITCH, String.valueOf(pitch));
        return this;
    }

    public BaiduParamsBuilder setMixMode(String mode) {
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, mode);
        return this;
    }

    /**
     * Returns the builder's own map, not a copy, so later setter calls still change it.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
