/*
 * Wraps the navigation SDK in a singleton that prepares storage, initializes the engine and
 * external voice output, then plans a two-point route and opens NaviGuideActivity on success.
 * Callers must call initNav first: it stores the Activity that every later step uses for context,
 * toasts and starting screens, and it hands back the instance through NaviCallback once the engine
 * is ready. startRoutePlan then uses the onCalculating flag so that only one route request runs at
 * a time. The indoorNavigation flag set there is also read by the voice callback.
 */
package com.syterel.park.baidu_nav;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.baidu.navisdk.adapter.struct.BNaviInitConfig;
import com.syterel.park.baidu_nav.callback.NaviCallback;
import com.syterel.park.baidu_nav.data.AuthEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NaviManager {
    /**
     * Name of the subfolder created under the app's internal files directory, also passed to the
     * SDK as its app folder.
     */
    private static final String APP_FOLDER_NAME = "wit-parking";
    @SuppressLint("StaticFieldLeak")
    private static NaviManager sNaviManager;

    /**
     * Stays null until the first initNav call, so the directory setup runs only once per process.
     */
    private String mSDCardPath = null;
    /**
     * Holds the Activity from the latest initNav call; toasts and startActivity go through it.
     */
    private Activity m_Activity;
    /**
     * Written from the main thread and from the reset thread started in the route handler, hence
     * volatile.
     */
    private volatile boolean onCalculating = false;//正在计算路线，请求终止

    /**
     * Set by each startRoutePlan call; playTTSText reads it to drop the end-of-navigation
     * announcement for indoor routes.
     */
    private boolean indoorNavigation = false;//当前是否为室内导航

    private NaviManager() {
    }

    /**
     * Lazily creates the single instance on first call; no locking is done here.
     */
    public static NaviManager getInstance() {
        if (sNaviManager == null) {
            sNaviManager = new NaviManager();
        }
        return sNaviManager;
    }

    /**
     * Always replaces the stored Activity, even when the engine is already initialized. The
     * callback fires at once if the SDK reports it is initialized, otherwise only from
     * initSuccess; initFailed and onAuthResult are empty, so no callback arrives in those cases.
     */
    public void initNav(Activity context, final NaviCallback callback) {
        m_Activity = context;
        // initDirs needs m_Activity, which is why it runs after the assignment above.
        if (mSDCardPath == null) {
            initDirs();
        }
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {//已经初始化过了
            //初始化完成，开始请求算路
            callback.result(NaviManager.this);
            return;
        }
        Log.i("NaviManager", "初始化导航");
        BaiduNaviManagerFactory.getBaiduNaviManager().init(m_Activity,
                new BNaviInitConfig.Builder()
                        .sdcardRootPath(mSDCardPath) // 内部存储根目录
                        .appFolderName(APP_FOLDER_NAME) // 应用在SD卡中的目录名
                        .naviInitListener(new IBaiduNaviManager.INaviInitListener() {
                            @Override
                            public void initStart() {
                            }

                            @Override
                            public void initSuccess() {
                                // The external voice player is registered before the caller is
                                // told the engine is ready, so route guidance can speak from its
                                // first announcement.
                                initTTS();

                                //初始化完成，开始请求算路
                                callback.result(NaviManager.this);
                            }

                            @Override
                            public void initFailed(int errCode) {
                            }

                            @Override
                            public void onAuthResult(int status, String msg) {
                            }
                        }).build()
        );
    }

    /**
     * Connects the SDK's voice requests to the BaiduTextToSpeech instance, then registers
     * listeners that only log playback events.
     */
    private void initTTS() {
        try {
            AuthEntity authEntity = new AuthEntity("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY");
            BaiduTextToSpeech baiduTextToSpeech = BaiduTextToSpeech.getInstance(m_Activity, authEntity, (ret, message) -> {
                Log.i("NaviManager", "初始化结果：" + ret + " -> " + message);
            });
            // The SDK calls back into this player: speak, state queries and stop are each
            // forwarded to baiduTextToSpeech.
            BaiduNaviManagerFactory.getTTSManager().initTTS(new IBNTTSManager.IBNOuterTTSPlayerCallback() {

                @Override
                public int playTTSText(String text, String speechId, int queueMode, String language) {
                    //一段导航结束
                    if ("导航结束。".equals(text) && indoorNavigation) {
                        return 0;
                    }
                    return baiduTextToSpeech.speak(text);
                }

                @Override
                public int getTTSState() {
                    // 通过该回调获取外部播报器状态
                    return baiduTextToSpeech.getState();
                }

                @Override
                public void stopTTS() {
                    baiduTextToSpeech.stop();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(new IBNTTSManager.IOnTTSPlayStateChangedListener() {
            @Override
            public void onPlayStart() {
                Log.i("NaviManager", "ttsCallback.onPlayStart");
            }

            @Override
            public void onPlayEnd(String speechId) {
                Log.i("NaviManager", "ttsCallback.onPlayEnd");
            }

            @Override
            public void onPlayError(int code, String message) {
                Log.i("NaviManager", "ttsCallback.onPlayError");
            }
        });
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                Log.i("NaviManager", "ttsHandler.msg.what=" + msg.what);
            }
        });
    }

    /**
     * Ignored while a previous request is in progress. Needs initNav to have run first, since the
     * handler uses m_Activity.
     */
    public void startRoutePlan(BNRoutePlanNode startNode, BNRoutePlanNode endNode, final String parkingLotId, boolean indoorNavigation, final Map indoorNavigationData) {
        if (onCalculating) {
            return;
        }
        onCalculating = true;
        this.indoorNavigation = indoorNavigation;
        // If either node is null no request is sent, so the flag is cleared right away in the else
        // branch.
        if (startNode != null && endNode != null) {
            List<BNRoutePlanNode> nodeList = new ArrayList<>();
            nodeList.add(startNode);
            nodeList.add(endNode);
            BaiduNaviManagerFactory.getRoutePlanManager().routePlanToNavi(
                    nodeList,
                    1,
                    null,
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            //防止一直开启导航
                            new Thread(() -> {
                                try {
                                    Thread.sleep(3000L);
                                    onCalculating = false;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }).start();
                            switch (msg.what) {
                                case 1000:
                                    // 开始算路
                                    break;
                                case 1003:
                                    // 算路失败
                                    Log.i("百度导航", "路径规划失败");
                                    Toast.makeText(m_Activity, "路径规划失败, 请重试", Toast.LENGTH_SHORT).show();
                                    break;
                                case 8000:
                                    //算路成功准备进入导航
                                    Intent intent = new Intent(m_Activity, NaviGuideActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("parkingLotId", parkingLotId);
                                    // BNRoutePlanNode is stored as a Parcelable so
                                    // NaviGuideActivity can read back the destination.
                                    bundle.putParcelable("endLatLng", endNode);
                                    bundle.putBoolean("indoorNavigation", indoorNavigation);
                                    // The map is cast to Serializable only when present, so the
                                    // value must be a serializable Map such as HashMap.
                                    if (indoorNavigationData != null) {
                                        bundle.putSerializable("indoorNavigationData", (Serializable) indoorNavigationData);
                                    }
                                    intent.putExtras(bundle);

                                    m_Activity.startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            // 没有发起算路，不会有回调来复位
            onCalculating = false;
        }
    }

    /**
     * Uses the app's internal files directory as the SDK root and creates the folder if it is
     * missing; the path is kept even if mkdir fails, and initNav ignores the returned result.
     */
    private boolean initDirs() {
        mSDCardPath = m_Activity.getFilesDir().getPath();
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                return f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Hands navigation off to the external Baidu Map app instead of the in-app guide screen.
     */
    private void openBaiduAppToNav(NaviParaOption para) {
        BaiduMapNavigation.openBaiduMapNavi(para, m_Activity);
    }
}
