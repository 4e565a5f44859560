/*
 * Wraps the process-wide SpeechSynthesizer in a lazily created single instance. The first
 * getInstance call applies context, listener, credentials and voice parameters, initialises the
 * engine and reports the result through its callback. The listener sets mSpeaking on speech start
 * and clears it on finish; getState maps it to STATE_SPEAKING or STATE_IDLE, and stop clears it at
 * once. Later getInstance calls ignore their arguments and never invoke their callback.
 */
package com.syterel.park.baidu_nav;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;
import com.syterel.park.baidu_nav.callback.InitCallback;
import com.syterel.park.baidu_nav.data.AuthEntity;
import com.syterel.park.baidu_nav.data.BaiduParamsBuilder;
import com.syterel.park.baidu_nav.data.MessageListener;
import com.syterel.park.baidu_nav.data.Params;
import com.syterel.park.baidu_nav.data.SpeakerCode;

import java.util.Map;

/**
 * 百度语音合成: 导航的外部播报器, 全局只有一个实例
 */
public class BaiduTextToSpeech {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPEAKING = 1;

    @SuppressLint("StaticFieldLeak")
    public static BaiduTextToSpeech baiduTextToSpeech;

    private final SpeechSynthesizer mSynthesizer = SpeechSynthesizer.getInstance();
    /**
     * Updated by the synthesizer listener and by stop, and read by getState.
     */
    private boolean mSpeaking;

    private BaiduTextToSpeech(Context context, AuthEntity authEntity, InitCallback callback) {
        // Only the application context is kept, so the static instance holds no activity.
        mSynthesizer.setContext(context.getApplicationContext());
        mSynthesizer.setSpeechSynthesizerListener(new MessageListener() {
            @Override
            public void onSpeechStart(String utteranceId) {
                super.onSpeechStart(utteranceId);
                mSpeaking = true;
            }

            @Override
            public void onSpeechFinish(String utteranceId) {
                super.onSpeechFinish(utteranceId);
                mSpeaking = false;
            }
        });
        mSynthesizer.setAppId(authEntity.getAppId());
        mSynthesizer.setApiKey(authEntity.getApiKey(), authEntity.getSecretKey());
        // The voice settings are built as a key/value map and copied into the synthesizer before
        // initTts runs.
        Map<String, String> params = new BaiduParamsBuilder()
                .setOnlineSpeak(SpeakerCode.SPEAKER_DEFAULT_FEMALE)
                .setVolume(9)
                .setSpeed(5)
                .setPitch(5)
                .setMixMode(SpeechSynthesizer.MIX_MODE_DEFAULT)
                .getParams();
        for (Map.Entry<String, String> param : params.entrySet()) {
            mSynthesizer.setParam(param.getKey(), param.getValue());
        }
        int ret = mSynthesizer.initTts(Params.ttsMode);
        // Result 0 counts as success and any other code is passed on with a failure message; the
        // instance is kept either way, so later getInstance calls do not retry initialisation.
        callback.result(ret, ret == 0 ? "初始化成功" : "初始化失败");
    }

    /**
     * 首次调用时初始化合成器并通过 callback 报告结果, 之后返回同一实例
     */
    public static synchronized BaiduTextToSpeech getInstance(Context context, AuthEntity authEntity, InitCallback callback) {
        // synchronized stops two threads from both seeing null and building two instances.
        if (baiduTextToSpeech == null) {
            baiduTextToSpeech = new BaiduTextToSpeech(context, authEntity, callback);
        }
        return baiduTextToSpeech;
    }

    /**
     * @return 合成器的结果码, 0 为成功
     */
    public int speak(String text) {
        // mSpeaking turns true only once the listener reports the start, not when this returns.
        return mSynthesizer.speak(text);
    }

    /**
     * @return 正在播报时 STATE_SPEAKING, 否则 STATE_IDLE
     */
    public int getState() {
        return mSpeaking ? STATE_SPEAKING : STATE_IDLE;
    }

    public void stop() {
        mSynthesizer.stop();
        // Cleared here without waiting for the listener, so getState reads idle right after stop.
        mSpeaking = false;
    }
}
