/*
 * Receives synthesis and playback events from the speech SDK and only logs them, with utterance
 * ids, progress values and error details; it keeps no state and plays nothing itself. Start,
 * finish and error events go to debug level, while the frequent progress callbacks go to info
 * level.
 */
package com.syterel.park.baidu_nav.data;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

public class MessageListener implements SpeechSynthesizerListener {

    private static final String TAG = "MessageListener";

    public MessageListener() {
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        Log.d(TAG, "start Synthesize, message:" + utteranceId);
    }

    /**
     * The audio bytes are not stored or played here; only the id, progress and engine type are
     * logged.
     */
    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
        // 注意：progress表示合成进度
        Log.i(TAG, "Synthesize callback, message: " + utteranceId + " : " + progress + "/" + engineType);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        // 合成完成
        Log.d(TAG, "Synthesize finish, message: " + utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        // 播放开始
        Log.d(TAG, "speech start, message: " + utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        // 注意：progress表示播放进度
        Log.i(TAG, "speech progress: " + progress + "; message: " + utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        // 播放结束
        Log.d(TAG, "speech finish, message: " + utteranceId);

    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // 输出错误日志
        Log.d(TAG, "description: " + error.description + ", code: " + error.code + ", serial: "
                + utteranceId);
    }
}
