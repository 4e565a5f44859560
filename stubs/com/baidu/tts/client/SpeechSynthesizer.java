// Stand-in for Baidu speech SDK's SpeechSynthesizer (a speech engine; the SDK is not served): keeps its
// parameters and speaks each text in turn, reporting synthesis and speech start and finish to its listener on
// the main looper; a text takes as long as its characters at the set speed.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Produces no audio: each text only schedules callbacks on the main looper, queued after the
 * previous text and lasting 250 ms per character at speed 5, scaled inversely by "spd" (four
 * characters at spd 5 take 1000 ms); other parameters are stored but never read, and data-arrived
 * and progress callbacks are never sent.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";
    private static final int ERROR_NOT_INITIALISED = -1;
    private static final int ERROR_NO_TEXT = -2;
    private static final long MILLIS_PER_CHAR_AT_SPEED_5 = 250;
    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private TtsMode mode;
    private long busyUntil;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    /**
     * The secret key is ignored, and nothing verifies the app id or key; initTts needs only that
     * both are non-empty.
     */
    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /** 0 once a context, an app id and a key are set. */
    public int initTts(TtsMode mode) {
        boolean ready = context != null && appId != null && !appId.isEmpty() && apiKey != null && !apiKey.isEmpty();
        this.mode = ready ? mode : null;
        return ready ? 0 : ERROR_NOT_INITIALISED;
    }

    public int speak(String text) {
        String id = String.valueOf(utterances++);
        int code = mode == null ? ERROR_NOT_INITIALISED : text == null || text.isEmpty() ? ERROR_NO_TEXT : 0;
        SpeechSynthesizerListener listener = this.listener;
        if (listener == null) {
            return code;
        }
        if (code != 0) {
            handler.post(() -> listener.onError(id, new SpeechError(code, code == ERROR_NO_TEXT ? "no text" : "not initialised")));
            return code;
        }
        long start = Math.max(SystemClock.uptimeMillis(), busyUntil);
        busyUntil = start + text.length() * MILLIS_PER_CHAR_AT_SPEED_5 * 5 / Math.max(1, speed());
        handler.postAtTime(() -> {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
        }, start);
        handler.postAtTime(() -> listener.onSpeechFinish(id), busyUntil);
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        busyUntil = 0;
        return 0;
    }

    private int speed() {
        try {
            return Integer.parseInt(params.getOrDefault(PARAM_SPEED, "5"));
        } catch (NumberFormatException e) {
            return 5;
        }
    }
}
