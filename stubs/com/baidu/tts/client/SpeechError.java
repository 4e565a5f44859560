// Stand-in for Baidu speech SDK's SpeechError (the SDK is not served): why a text was not spoken.
package com.baidu.tts.client;

public class SpeechError {
    public final int code;
    public final String description;

    SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
