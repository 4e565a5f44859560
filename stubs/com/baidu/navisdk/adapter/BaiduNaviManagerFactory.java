// Stand-in for Baidu navigation SDK's BaiduNaviManagerFactory (the SDK is not served): hands out the SDK's
// managers. Init makes the SDK's folder and succeeds through the listener; route planning answers with the
// SDK's message codes and keeps the route for the guide; the guide speaks through the app's outer player.
package com.baidu.navisdk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.navisdk.adapter.struct.BNaviInitConfig;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Hands out one shared instance of each manager, and the managers meet through static fields:
 * planning stores the last node, the guide reads it when its screen is created, and the guide
 * speaks through the TTS manager.
 */
public class BaiduNaviManagerFactory {
    private static final NaviManager NAVI_MANAGER = new NaviManager();
    static final RoutePlanManager ROUTE_PLAN_MANAGER = new RoutePlanManager();
    static final TTSManager TTS_MANAGER = new TTSManager();
    private static final RouteGuide ROUTE_GUIDE = new RouteGuide();

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI_MANAGER;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ROUTE_PLAN_MANAGER;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return ROUTE_GUIDE;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS_MANAGER;
    }

    private static class NaviManager implements IBaiduNaviManager {
        private boolean inited;

        @Override
        public boolean isInited() {
            return inited;
        }

        @Override
        public void init(Context context, BNaviInitConfig config) {
            IBaiduNaviManager.INaviInitListener listener = config.getNaviInitListener();
            if (listener != null) {
                listener.initStart();
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                File folder = new File(config.getSdcardRootPath(), config.getAppFolderName());
                inited = folder.isDirectory() || folder.mkdirs();
                if (listener == null) {
                    return;
                }
                // Authorisation is always reported as status 0, "ok", with nothing sent to any
                // service; only a failure to make the folder leads to initFailed.
                listener.onAuthResult(0, "ok");
                if (inited) {
                    listener.initSuccess();
                } else {
                    listener.initFailed(-1);
                }
            });
        }
    }

    static class RoutePlanManager implements IBNRoutePlanManager {
        private static final int MSG_PLAN_START = 1000;
        private static final int MSG_PLAN_FAILED = 1003;
        private static final int MSG_TO_NAVI = 8000;
        BNRoutePlanNode end;

        @Override
        public void routePlanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle options, Handler handler) {
            handler.sendEmptyMessage(MSG_PLAN_START);
            if (nodes == null || nodes.size() < 2 || nodes.stream().anyMatch(Objects::isNull)) {
                handler.sendEmptyMessage(MSG_PLAN_FAILED);
                return;
            }
            // No route is planned: preference and options are ignored and only the last node is
            // kept, so the guide measures to it in a straight line.
            end = nodes.get(nodes.size() - 1);
            handler.sendEmptyMessage(MSG_TO_NAVI);
        }
    }

    static class TTSManager implements IBNTTSManager {
        private static final int MSG_PLAY_START = 1;
        private static final int MSG_PLAY_ERROR = 2;
        private IBNOuterTTSPlayerCallback player;
        private IOnTTSPlayStateChangedListener listener;
        private Handler handler;
        private int speechId;

        @Override
        public void initTTS(IBNOuterTTSPlayerCallback player) {
            this.player = player;
        }

        @Override
        public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void setOnTTSStateChangedHandler(Handler handler) {
            this.handler = handler;
        }

        /** Speaks one of the guide's prompts through the outer player, if there is one. */
        void play(String text) {
            if (player == null) {
                return;
            }
            String id = String.valueOf(++speechId);
            int code = player.playTTSText(text, id, 0, "zh");
            if (listener != null) {
                if (code < 0) {
                    listener.onPlayError(code, text);
                } else {
                    listener.onPlayStart();
                }
            }
            if (handler != null) {
                handler.sendEmptyMessage(code < 0 ? MSG_PLAY_ERROR : MSG_PLAY_START);
            }
        }
    }
}
