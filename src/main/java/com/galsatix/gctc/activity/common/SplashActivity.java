/*
 * Splash screen that, about one second after creation, either shows a server-supplied advert with
 * a skip countdown or moves straight on, and keeps the homepage behind a privacy-policy consent
 * dialog. onResume starts the advert query only once consent is recorded in GlobalApplication. The
 * query's callback fills bannerAdInfo, loads the image and sets hasAdvertising on the main thread,
 * and each countdown tick reads that flag. Every way forward (countdown end, no advert, skip
 * button, advert tap, consent) goes through startMain, which either shows the consent dialog or
 * opens HomepageFragmentActivity and finishes, while isGoToMain and the isFinishing check stop a
 * late tick from opening the homepage again.
 */
package com.galsatix.gctc.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galsatix.gctc.R;
import com.galsatix.gctc.activity.base.WebViewActivity;
import com.galsatix.gctc.activity.homepage.HomepageFragmentActivity;
import com.galsatix.gctc.base.GlobalApplication;
import com.galsatix.gctc.bean.BannerAdInfo;
import com.galsatix.gctc.callback.CommonHttpCallback;
import com.galsatix.gctc.common.Constants;
import com.galsatix.gctc.http.HttpUtils;
import com.galsatix.gctc.util.StringUtils;
import com.galsatix.gctc.view.BackDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * Seconds left on the advert countdown, shown and then decremented once per tick, so 3 gives
     * the labels 3, 2 and 1 and the jump to the homepage on the fourth tick.
     */
    private int delayTime = 3;
    /**
     * Time of the last key press seen by the consent dialog; a second press within 2000 ms of it
     * exits the process.
     */
    private long mExitTime;
    private GlobalApplication mContext;
    /**
     * Set by the skip button, an advert tap or onDestroy; the countdown checks it at zero so it
     * does not call startMain a second time.
     */
    private boolean isGoToMain;
    private ImageView advertImg;
    private RelativeLayout advertView;
    private Button delayTimeBtn;
    private Activity mActivity;
    private BackDialog mAppPrivacyPolicyDialog;
    private ArrayList<String> localAdvertPath = new ArrayList<>();
    private Handler handler = null;
    private BannerAdInfo bannerAdInfo = null;
    /**
     * Written on the main thread by the advert query callback and read by every countdown tick;
     * onResume clears it right after sending the query, and the response, posted through
     * runOnUiThread, can set it back to true afterwards.
     */
    private boolean hasAdvertising = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        advertImg = findViewById(R.id.advert_img);
        advertView = findViewById(R.id.advert_view);
        delayTimeBtn = findViewById(R.id.delay_time_btn);
        advertImg.setOnClickListener(this);
        bannerAdInfo = new BannerAdInfo();
        mActivity = this;
        mContext = (GlobalApplication) this.getApplicationContext();
        initData();
        initListener();
    }

    private void initData() {
        // Created on the main thread, so this delayed tick, the nested post and runOnUiThread all
        // run there; inside the innermost Runnable, this is that Runnable, so postDelayed(this,
        // 1000) re-queues the same tick.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                delayTimeBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the flag is false when a tick runs, for example because the
                                // response is still pending at the first tick or a later onResume
                                // cleared it, the splash goes straight to startMain.
                                if (hasAdvertising) {
                                    advertView.setVisibility(View.VISIBLE);
                                    delayTimeBtn.setVisibility(View.VISIBLE);
                                    // Trace with an advert: first tick at about 1 s shows 3 and
                                    // leaves 2, then 2 at 2 s, 1 at 3 s, and at about 4 s
                                    // delayTime is 0 and startMain runs unless the user already
                                    // left.
                                    if (delayTime > 0) {
                                        delayTimeBtn.setText(delayTime + "  跳过");
                                        delayTime--;
                                        delayTimeBtn.postDelayed(this, 1000);
                                    } else {
                                        //判断是否已进入
                                        if (!isGoToMain) {
                                            startMain();
                                        }
                                    }
                                } else {
                                    // No advert: the button stays hidden, startMain runs after
                                    // about one second and the tick is not reposted.
                                    delayTimeBtn.setVisibility(View.GONE);
                                    startMain();
                                }
                            }
                        });
                    }
                });
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The advert query runs only after consent was recorded, so before the dialog has been
        // accepted no advert is fetched.
        if (GlobalApplication.isWhetherShowAppPrivacyPolicy()) {
            queryAdData();
        }
        // Cleared after the request is sent; a response that arrives later can still set it to
        // true.
        hasAdvertising = false;
    }

    /*
     * App用户隐私政策
     * */
    private void showUserPrivacyPolicyDialog() {
        // Builds a consent dialog that cannot be cancelled; the two links open WebViewActivity in
        // a new task with a native title bar, Decline only shows a toast, and Accept records
        // consent, calls initSDK and calls startMain again, which now takes the homepage branch.
        mAppPrivacyPolicyDialog = new BackDialog(this, R.style.Translucent_NoTitle);
        View dialogView = View.inflate(this, R.layout.dialog_app_privacy_policy, null);
        mAppPrivacyPolicyDialog.setCancelable(false);
        TextView agreementPageText = dialogView.findViewById(R.id.tv_agreement_page);
        TextView privacyPageText = dialogView.findViewById(R.id.tv_privacy_page);
        Button negativeButton = dialogView.findViewById(R.id.btn_negative);
        Button positiveButton = dialogView.findViewById(R.id.btn_positive);
        agreementPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.AGREEMENT_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        privacyPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.PRIVACY_PROTOCOL_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "点击“同意”后方可使用本软件", Toast.LENGTH_SHORT).show();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppPrivacyPolicyDialog.dismiss();
                // Consent must be stored before startMain, otherwise startMain would see no
                // consent and build this dialog again.
                mContext.setWhetherShowAppPrivacyPolicy(true);
                mContext.initSDK();
                startMain();
            }
        });
        mAppPrivacyPolicyDialog.setDialogOnKeyDownListener(new BackDialog.DialogOnKeyDownListener() {
            @Override
            public void onKeyDownListener(int keyCode, KeyEvent event) {
                // The first key event shows a hint and stamps mExitTime, and a second one within
                // 2000 ms ends the process; keyCode is not checked, so any key the dialog reports
                // counts.
                if ((System.currentTimeMillis() - mExitTime) > 2000){
                    Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    exitApp();
                }
            }
        });
        mAppPrivacyPolicyDialog.show();
        mAppPrivacyPolicyDialog.setContentView(dialogView);
    }

    private void exitApp() {
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        // A tap opens the homepage and then launches the advert page, except for jump type 6,
        // where the tap is ignored; isGoToMain is set first so the countdown does not open the
        // homepage again.
        if (v.getId() == R.id.advert_img) {
            if (!StringUtils.isEquals(bannerAdInfo.getJumpType(), "6")) {
                isGoToMain = true;
                startMain();
                startAdActivity();
            }
        }
    }

    private void startAdActivity() {
        try {
            JSONObject params = new JSONObject();
            String url = "";
            boolean isInternalH5Webview = false;
            boolean hasNativeTitlebar = false;
            boolean startActivity = true;
            // Types 1 to 4 open internal H5 pages keyed by the advert id (plus skipName or
            // shopId), type 5 uses skipName itself as the URL of an external page with a native
            // title bar, and any other type opens nothing; for example type 2 with skipName Fresh
            // and id 17 sends channelName Fresh and channelId 17.
            switch (bannerAdInfo.getJumpType()) {
                case "1":
                    url = Constants.MALL_HOMEPAGE_CHANNEL_DETAIL;
                    isInternalH5Webview = true;
                    hasNativeTitlebar = false;
                    params.put("goodsId", bannerAdInfo.getId());
                    break;
                case "2":
                    url = Constants.MALL_HOMEPAGE_CHANNEL_MORE;
                    isInternalH5Webview = true;
                    hasNativeTitlebar = false;
                    params.put("channelName", bannerAdInfo.getSkipName());
                    params.put("channelId", bannerAdInfo.getId());
                    break;
                case "3":
                    url = Constants.PARK_SHOP_INFO;
                    isInternalH5Webview = true;
                    hasNativeTitlebar = false;
                    params.put("shopId", bannerAdInfo.getId());
                    break;
                case "4":
                    url = Constants.MAIN_MALL_SHOP_CHANNEL;
                    isInternalH5Webview = true;
                    hasNativeTitlebar = false;
                    params.put("searchValue", bannerAdInfo.getSkipName());
                    params.put("channelId", bannerAdInfo.getId());
                    params.put("shopId", bannerAdInfo.getShopId());
                    break;
                case "5":
                    url = bannerAdInfo.getSkipName();
                    isInternalH5Webview = false;
                    hasNativeTitlebar = true;
                    break;
                default:
                    startActivity = false;
                    break;
            }
            // Type 5 still sends params, as the empty JSON object string.
            if (startActivity) {
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", url);
                intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", isInternalH5Webview);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", hasNativeTitlebar);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryAdData() {
        try {
            JSONObject params = new JSONObject();
            params.put("type", "5");
            // Results are applied through runOnUiThread, so hasAdvertising and the views are
            // changed only on the main thread.
            HttpUtils.sendHttpRequest(Constants.QUERY_BANNER_DATA_URL, params.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasAdvertising = false;
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        // On a non-success status or an empty body nothing is posted, so
                        // hasAdvertising keeps the false that onResume set.
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String responseData = response.body().string();
                        if (!StringUtils.isEmpty(responseData)) {
                            SplashActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject responseObject = new JSONObject(responseData);
                                        // Only code 200 turns the advert on; getString returns
                                        // data and advertList as strings, so each is parsed again
                                        // whether the server sends nested JSON or an encoded
                                        // string, and only the first advertList entry is used.
                                        if (StringUtils.isEquals(responseObject.getString("code"), "200")) {
                                            hasAdvertising = true;
                                            String data = responseObject.getString("data");
                                            JSONObject dataObject = new JSONObject(data);
                                            JSONArray advertList = new JSONArray(dataObject.getString("advertList"));
                                            JSONObject jsonObject = advertList.getJSONObject(0);
                                            bannerAdInfo.setBannerImageUrl(jsonObject.getString("picUrl"));
                                            bannerAdInfo.setBannerName(jsonObject.getString("name"));
                                            bannerAdInfo.setId(jsonObject.getString("id"));
                                            bannerAdInfo.setSkipName(jsonObject.getString("skipName"));
                                            bannerAdInfo.setJumpType(jsonObject.getString("type"));
                                            bannerAdInfo.setShopId(jsonObject.getString("shopId"));
                                            // The image loads into advertImg now, but advertView
                                            // becomes visible only when a countdown tick sees
                                            // hasAdvertising true.
                                            Glide.with(mContext).load(bannerAdInfo.getBannerImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(advertImg);
                                        } else {
                                            hasAdvertising = false;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        hasAdvertising = false;
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building or sending the request.
            e.printStackTrace();
            hasAdvertising = false;
        }
    }

    private void initListener() {
        // startMain and the isGoToMain assignment run in one main-thread callback, so no tick can
        // run between them.
        delayTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳过倒计时提前进入
                startMain();
                isGoToMain = true;
            }
        });
    }

    /**
     * Without recorded consent this shows the consent dialog and keeps the splash open; with
     * consent it opens the homepage and finishes, so later calls stop at the isFinishing check.
     */
    private void startMain() {
        // A splash that is closing (Back pressed before a pending tick) opens nothing.
        if (isFinishing()) {
            return;
        }
        if (!GlobalApplication.isWhetherShowAppPrivacyPolicy()) {
            showUserPrivacyPolicyDialog();
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, HomepageFragmentActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown tick still queued after destruction keeps reposting, and this flag stops it
        // from calling startMain when it reaches zero.
        isGoToMain = true;
    }
}
