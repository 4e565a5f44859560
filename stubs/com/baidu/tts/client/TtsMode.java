// Stand-in for Baidu speech SDK's TtsMode (the SDK is not served): online and offline synthesis mixed.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
