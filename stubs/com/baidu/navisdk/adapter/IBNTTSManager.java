// Stand-in for Baidu navigation SDK's IBNTTSManager (the SDK is not served): the guide speaks its prompts
// through the outer player that the app hands in.
package com.baidu.navisdk.adapter;

import android.os.Handler;

public interface IBNTTSManager {
    void initTTS(IBNOuterTTSPlayerCallback player);

    void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener);

    void setOnTTSStateChangedHandler(Handler handler);

    interface IBNOuterTTSPlayerCallback {
        int playTTSText(String text, String speechId, int queueMode, String language);

        int getTTSState();

        void stopTTS();
    }

    interface IOnTTSPlayStateChangedListener {
        void onPlayStart();

        void onPlayEnd(String speechId);

        void onPlayError(int code, String message);
    }
}
