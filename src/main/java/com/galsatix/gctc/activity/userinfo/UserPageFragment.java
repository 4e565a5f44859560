/*
 * Shows the signed-in user's account page: balance, coupon and point counts, unread messages,
 * phone and nickname, plus a grid of entries that open in-app web pages. initView binds the layout
 * and routes every entry's clicks to onClick, which maps the tapped view to a page constant and
 * starts WebViewActivity, sending guests to the login page for entries that require an account.
 * Each resume, and each time the page becomes visible, queryUserCenterInfo posts a request; a good
 * reply fills mUserPageInfo, copies it into GlobalApplication and redraws through
 * updateUserCenterInfo. Any failure goes to clearUserInfo, which shows placeholders or the values
 * last cached in GlobalApplication. Every refresh path reads mContext, so initData must run before
 * them.
 */
package com.galsatix.gctc.activity.userinfo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.gctc.R;
import com.galsatix.gctc.activity.base.WebViewActivity;
import com.galsatix.gctc.base.GlobalApplication;
import com.galsatix.gctc.bean.UserPageInfo;
import com.galsatix.gctc.callback.CommonHttpCallback;
import com.galsatix.gctc.common.Constants;
import com.galsatix.gctc.http.HttpUtils;
import com.galsatix.gctc.util.ConfigurationFileUtils;
import com.galsatix.gctc.util.StringUtils;
import com.galsatix.gctc.view.SharePopupWindow;
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.utils.JSUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 1. 显示用户个人信息页
 * 2. 电子账单，停车记录
 * 3. 查询用户账户余额
 * 4. 支持跳转到用户个人中心相关页面
 */
public class UserPageFragment extends BaseJSJKFragment {

    /**
     * Application object set in initData; it holds the login state, client id, token and the
     * cached user values that clearUserInfo shows when a query fails.
     */
    private GlobalApplication mContext;

    /**
     * Text views that updateUserCenterInfo fills from a server reply and clearUserInfo fills from
     * placeholders or cached values.
     */
    private TextView mTvUserTel, mTvBalance, mTvCouponCount, mTvIntegralCount, mTvUnreadMsgCount, mTvNickName;

    /**
     * Rows kept as fields because code outside initView changes their visibility: the login
     * prompt, the feature-switched entries and the reply dot.
     */
    private RelativeLayout mRlUserNoLogin, mRlEleInvoice, mRlRentCar, mRlBankCard, mRlChargeRecord, mRlServiceReplyDot;

    private ImageView mImgUserLoginState;

    private TextView mTvNoLoginPrompty;

    private TextView mTvPleaseSetName;

    /**
     * Result of the last successful user-info query, replaced on each "200" reply;
     * updateUserCenterInfo reads only this object.
     */
    private UserPageInfo mUserPageInfo;

    /**
     * Share dialog kept between clicks so a second tap on the invite entry can close the dialog
     * that is already open.
     */
    private SharePopupWindow mSharePopWindow;

    /**
     * Binds the page layout and registers this fragment as the click listener for every entry;
     * onClick then tells the entries apart by view id.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        // Must come before the lookups below, since findContentViewById searches the view set
        // here.
        setCustomView(R.layout.activity_user_homepage);

        /** 初始化控件 */
        mTvBalance = (TextView) findContentViewById(R.id.tv_balance);
        mTvCouponCount = (TextView) findContentViewById(R.id.tv_coupon_count);
        mTvIntegralCount = (TextView) findContentViewById(R.id.tv_integral_count);
        mTvPleaseSetName = (TextView) findContentViewById(R.id.tv_please_set_name);
        mTvNickName = (TextView) findContentViewById(R.id.tv_user_name);
        mTvUnreadMsgCount = (TextView) findContentViewById(R.id.tv_unread_msg_count);
        mTvUserTel = (TextView) findContentViewById(R.id.tv_user_tel);
        mRlUserNoLogin = (RelativeLayout) findContentViewById(R.id.rl_user_is_no_login);
        mRlBankCard = (RelativeLayout) findContentViewById(R.id.rlayout_bank_card);
        mRlChargeRecord = (RelativeLayout) findContentViewById(R.id.rlayout_charge_record);
        mRlRentCar = (RelativeLayout) findContentViewById(R.id.rlayout_my_rent_car);
        mRlEleInvoice = (RelativeLayout) findContentViewById(R.id.rlayout_ele_invoice);
        mRlServiceReplyDot = (RelativeLayout) findContentViewById(R.id.rl_service_reply_dot);

        // The login prompt row needs a listener too: onClick maps it to the login page.
        mRlUserNoLogin.setOnClickListener(this);
        findContentViewById(R.id.rl_complete_info).setOnClickListener(this);
        findContentViewById(R.id.rlayout_user_setting).setOnClickListener(this);
        findContentViewById(R.id.rlayout_balance).setOnClickListener(this);
        findContentViewById(R.id.rlayout_coupon).setOnClickListener(this);
        findContentViewById(R.id.rlayout_integral).setOnClickListener(this);
        findContentViewById(R.id.img_user_msg).setOnClickListener(this);
        findContentViewById(R.id.rlayout_my_bill).setOnClickListener(this);
        mRlBankCard.setOnClickListener(this);
        findContentViewById(R.id.rlayout_parking_record).setOnClickListener(this);
        mRlChargeRecord.setOnClickListener(this);
        findContentViewById(R.id.rlayout_my_cars).setOnClickListener(this);
        findContentViewById(R.id.rlayout_my_month_card).setOnClickListener(this);
        mRlRentCar.setOnClickListener(this);
        findContentViewById(R.id.rlayout_my_collection).setOnClickListener(this);
        mRlEleInvoice.setOnClickListener(this);
        findContentViewById(R.id.rlayout_order_complaint_list).setOnClickListener(this);
        findContentViewById(R.id.rlayout_suggest).setOnClickListener(this);
        findContentViewById(R.id.rlayout_reservation_record).setOnClickListener(this);
        findContentViewById(R.id.rlayout_app_invited).setOnClickListener(this);
        findContentViewById(R.id.rlayout_aboutus).setOnClickListener(this);

    }

    /**
     * Only caches the application object. onResume, setUserVisibleHint and every query dereference
     * mContext without a null check.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = ((GlobalApplication)getActivity().getApplicationContext());
    }

    /**
     * Shows or hides the bank card, charge record, rent car and e-invoice rows according to
     * feature switches that ConfigurationFileUtils reads from the app configuration. GONE rather
     * than INVISIBLE lets the rows below move up into the freed space.
     */
    private void initSwitchView() {
        if(ConfigurationFileUtils.judgeSwitchStatus(mContext, "10011")) {
            mRlBankCard.setVisibility(View.VISIBLE);
        }else {
            mRlBankCard.setVisibility(View.GONE);
        }
        if(ConfigurationFileUtils.judgeSwitchStatus(mContext, "10009")) {
            mRlChargeRecord.setVisibility(View.VISIBLE);
        }else {
            mRlChargeRecord.setVisibility(View.GONE);
        }
        if(ConfigurationFileUtils.judgeSwitchStatus(mContext, "10013")) {
            mRlRentCar.setVisibility(View.VISIBLE);
        }else {
            mRlRentCar.setVisibility(View.GONE);
        }
        if(ConfigurationFileUtils.judgeSwitchStatus(mContext, "10012")) {
            mRlEleInvoice.setVisibility(View.VISIBLE);
        }else {
            mRlEleInvoice.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes on every return to the page. A logged-in user gets the login prompt hidden at once
     * and then a fresh query; a guest gets placeholders through clearUserInfo.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mContext.isLogin()) {
            mRlUserNoLogin.setVisibility(View.GONE);
            queryUserCenterInfo();
        }else {
            clearUserInfo();
        }
    }

    /**
     * Handles switching to this page as a tab, when onResume may not run, with the same
     * login-or-clear choice as onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {  // 每当切换到我界面的时候更新数据
            if(mContext.isLogin()) {   //已经登录
                queryUserCenterInfo();
                mRlUserNoLogin.setVisibility(View.GONE);
            }else {
                clearUserInfo();
            }
        }
    }

    /**
     * Picks the target page from the clicked view's id, then opens it in WebViewActivity or, for
     * entries that need an account, opens the login page instead. The invite entry is handled on
     * its own and returns before navigation. Any JSON or start failure is caught and printed, so a
     * bad click does nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {

            String pageUrlStr = "";

            // Only the login, complete-info and settings entries leave this false, so guests can
            // open them.
            boolean isNeedLoginFirst = false;

            JSONObject commonJsonObj = new JSONObject();
            commonJsonObj.put("clientId", mContext.getClientId());

            // Sent to the web page as WEBVIEW_PARAM_INTENT. Only the settings entry adds a key;
            // every other entry sends "{}".
            JSONObject paramsJsonObject = new JSONObject();

            switch (v.getId()) {
                case R.id.rl_user_is_no_login:
                    pageUrlStr = Constants.MY_HOMEPAGE_LOGIN;
                    break;
                case R.id.rl_complete_info:
                    pageUrlStr = Constants.MY_SET_PERSONALINFORMATION ;
                    break;
                case R.id.rlayout_user_setting:   // 设置
                    paramsJsonObject.put("appVersion", "1.1.1");
                    pageUrlStr = Constants.USER_ACCOUNT_SET;
                    break;
                case R.id.rlayout_balance:  // 余额
                    pageUrlStr = Constants.USER_MY_RECHARGE;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_coupon:                   // 优惠券
                    pageUrlStr = Constants.USER_USER_COUPON;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_integral:                 // 积分
                    pageUrlStr = Constants.USER_USER_INTEGRAL;
                    isNeedLoginFirst = true;
                    break;
                case R.id.img_user_msg:                     // 消息
                    pageUrlStr = Constants.USER_MSG_URL;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_my_bill:                  // 账单
                    pageUrlStr = Constants.USER_USER_BILL;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_bank_card:                // 银行卡
                    pageUrlStr = Constants.USER_BANK_CARD;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_parking_record:           // 停车记录
                    pageUrlStr = Constants.USER_PARK_RECORD;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_charge_record:           // 充电记录
                    pageUrlStr = Constants.USER_CHARGE_RECORD;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_my_cars:                 // 我的车辆
                    pageUrlStr = Constants.USER_MY_CAR;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_my_month_card:            // 月卡
                    pageUrlStr = Constants.USER_MONTH_CARD;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_my_rent_car:            // 我的租车
                    pageUrlStr = Constants.USER_RENT_CAR;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_my_collection:           // 我的收藏
                    pageUrlStr = Constants.USER_MY_COLLECTION;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_order_complaint_list:     // 投诉列表
                    pageUrlStr = Constants.USER_ORDER_COMPLAINT_LIST;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_ele_invoice:              // 电子发票
                    pageUrlStr = Constants.MY_ELE_INVOICE;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_suggest:                  // 建议反馈
                    pageUrlStr = Constants.USER_MY_FEEDBACK;
                    isNeedLoginFirst = true;
                    break;
                case R.id.rlayout_reservation_record:       // 预约列表
                    pageUrlStr = Constants.USER_RESERVEVATION_LIST;
                    isNeedLoginFirst = true;
                    break;
                // Builds the share text and link as JSON for SharePopupWindow. A tap while the
                // dialog is showing only dismisses it, so the entry toggles the dialog.
                case R.id.rlayout_app_invited: {      // app推荐
                    JSONObject shareParms = new JSONObject();
                    shareParms.put("desc", "下载港城停车，带你开启智慧城市之旅");
                    shareParms.put("title", "我正在使用“港城停车”，你也来试试吧！");
                    shareParms.put("href", Constants.SHARE_URL);

                    if (mSharePopWindow != null && mSharePopWindow.isShowing()) {
                        mSharePopWindow.dismiss();
                        return;
                    }

                    // A new dialog is built on each opening rather than reusing the dismissed one.
                    mSharePopWindow = new SharePopupWindow(getActivity(), mContext, shareParms.toString(), false);
                    // Semi-transparent dark backdrop. Clipping is off so the popup may extend past
                    // the window bounds.
                    mSharePopWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
                    mSharePopWindow.setClippingEnabled(false);
                    mSharePopWindow.show(mContentView);

                    mSharePopWindow.setOnPopupWindowShareListener(new SharePopupWindow.OnPopupWindowShareListener() {
                        @Override
                        public void onPopupWindowShare() {
                        }
                    });
                    return;
                }
                case R.id.rlayout_aboutus:                  // 关于我们
                    pageUrlStr = Constants.USER_MY_ABOUTUS;
                    isNeedLoginFirst = true;
                    break;
                // Unmatched ids leave pageUrlStr empty, and the else branch below returns without
                // navigating.
                default:
                    break;
            }

            // Redirects a guest to the login page. This intent carries neither the target page nor
            // its params and asks for no native title bar, so after logging in the user must tap
            // the entry again.
            if(isNeedLoginFirst && !mContext.isLogin()) {      //执行跳转前  需要用户得登录
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT",  Constants.MY_HOMEPAGE_LOGIN);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else {
                // Reached only for the default branch, since every other case sets a page
                // constant.
                if (StringUtils.isEmpty(pageUrlStr)) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", pageUrlStr);
                intent.putExtra("WEBVIEW_PARAM_INTENT", paramsJsonObject.toString());
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 查询个人中心余额、优惠券、积分、账号手机情况
     */
    private void queryUserCenterInfo() {
        try {
            JSONObject commonJsonObj = new JSONObject();
            commonJsonObj.put("clientId", mContext.getClientId());
            commonJsonObj.put("appVersion", "gctc.v1.1.1");
            commonJsonObj.put("deviceType", "1");
            commonJsonObj.put("token", mContext.getToken());

            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headerParams, Constants.QUERY_MY_PAGE_USER_INFO_URL, commonJsonObj.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearUserInfo();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        // The body is read here, on the callback thread, before posting to the UI
                        // thread; an OkHttp body can be read only once.
                        final String responseData = response.body().string();
                        if (!StringUtils.isEmpty(responseData)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseData);
                                        String code = jsonObject.getString("code");
                                        if ("200".equals(code)) {
                                            String data = jsonObject.getString("data");
                                            mUserPageInfo = new UserPageInfo();
                                            JSONObject dataJson = new JSONObject(data);
                                            mUserPageInfo.setCouponCount(dataJson.getString("couponCount"));
                                            mUserPageInfo.setIntegralCount(dataJson.getString("accumPoints"));
                                            // Only the exact string "Y" counts as verified; any
                                            // other value, including "y", gives false.
                                            mUserPageInfo.setIsCerVerify(dataJson.getString("cerVerify").equals("Y"));
                                            mUserPageInfo.setMsgUnReadCount(dataJson.getString("msgCount"));
                                            // The server sends the balance in the smallest
                                            // currency unit, so it is divided by 100. For example
                                            // "1250" gives 12.5 and the string "12.5", which
                                            // updateUserCenterInfo shows as "¥12.5". A non-integer
                                            // value throws NumberFormatException, which lands in
                                            // the catch below and clears the view.
                                            String userBalance = "" + (Integer.valueOf(dataJson.getString("balance")) / 100.0);
                                            mUserPageInfo.setUserBalance(userBalance);
                                            mUserPageInfo.setUserPhone(dataJson.getString("phone"));
                                            mUserPageInfo.setNickName(dataJson.getString("nickName"));

                                            // Cached in the application so clearUserInfo can show
                                            // these values later when a query fails.
                                            mContext.setUserTel(mUserPageInfo.getUserPhone());
                                            mContext.setUserBalance(mUserPageInfo.getUserBalance());
                                            mContext.setUserCoupon(mUserPageInfo.getCouponCount());
                                            mContext.setUserIntegral(mUserPageInfo.getIntegralCount());
                                            mContext.setUserUnReadMsgCount(mUserPageInfo.getMsgUnReadCount());
                                            mContext.setUserNickName(mUserPageInfo.getNickName());

                                            // Called inside the try, so a bad number in the reply,
                                            // such as a non-numeric msgCount, also ends in
                                            // clearUserInfo.
                                            updateUserCenterInfo();
                                        } else if ("2001".equals(code)) {
                                            clearUserInfo();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        clearUserInfo();
                                    }
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearUserInfo();
                            }
                        });
                        // Thrown after posting the clear, so the UI is reset even though the
                        // exception goes back to the HTTP callback.
                        throw new IOException("Unexpected code " + response);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the same request shape as queryUserCenterInfo to the service-reply endpoint. On a
     * "200" reply it shows the reply dot only when isNewReplyCn is exactly "1". Failures and other
     * codes leave the dot unchanged.
     */
    private void queryServiceReplyInfo() {
        try {
            JSONObject commonJsonObj = new JSONObject();
            commonJsonObj.put("clientId", mContext.getClientId());
            commonJsonObj.put("appVersion", "gctc.v1.1.1");
            commonJsonObj.put("deviceType", "1");
            commonJsonObj.put("token", mContext.getToken());

            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headerParams, Constants.QUERY_MY_PAGE_SERVICE_REPLY_URL, commonJsonObj.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        final String responseData = response.body().string();
                        if (!StringUtils.isEmpty(responseData)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseData);
                                        String code = jsonObject.getString("code");
                                        if ("200".equals(code)) {
                                            String data = jsonObject.getString("data");
                                            JSONObject dataJson = new JSONObject(data);
                                            String isNewReply = dataJson.getString("isNewReplyCn");
                                            if (!StringUtils.isEmpty(isNewReply) && StringUtils.isEquals("1", isNewReply)) {
                                                mRlServiceReplyDot.setVisibility(View.VISIBLE);
                                            }else {
                                                mRlServiceReplyDot.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        throw new IOException("Unexpected code " + response);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies mUserPageInfo into the views. Each field is written only when non-empty, so an empty
     * field keeps its earlier text, except the unread badge and nickname, which switch visibility
     * either way.
     */
    private void updateUserCenterInfo() {
        if (!StringUtils.isEmpty(mUserPageInfo.getUserBalance())) {
            // Parsing and re-printing the stored string normalises it. "12.5" stays "12.5", and
            // "0.0" shows as "¥0.0".
            double userBalance = Double.valueOf(mUserPageInfo.getUserBalance());
            mTvBalance.setText("¥" + userBalance);
        }
        if (!StringUtils.isEmpty(mUserPageInfo.getCouponCount())) {
            mTvCouponCount.setText(mUserPageInfo.getCouponCount());
        }
        if (!StringUtils.isEmpty(mUserPageInfo.getIntegralCount())) {
            mTvIntegralCount.setText(mUserPageInfo.getIntegralCount());
        }
        if (!StringUtils.isEmpty(mUserPageInfo.getUserPhone())) {
            mTvUserTel.setVisibility(View.VISIBLE);
            mTvUserTel.setText(JSUtils.getDisplayPhoneNo(mUserPageInfo.getUserPhone()));
        }
        if (!StringUtils.isEmpty(mUserPageInfo.getMsgUnReadCount())) {
            // Compared as a string, so "00" would not match and would fall through to the numeric
            // branches as a one-digit badge.
            if(mUserPageInfo.getMsgUnReadCount().equals("0")) {
                mTvUnreadMsgCount.setVisibility(View.GONE);
            }else {
                mTvUnreadMsgCount.setVisibility(View.VISIBLE);
                // Badge width steps with the digit count. For example 150 shows "99+" on the
                // widest background, 12 shows "12" on the two-digit one, and 5 shows "5" on the
                // single-digit one.
                if (Integer.valueOf(mUserPageInfo.getMsgUnReadCount()) > 99) {
                    mTvUnreadMsgCount.setText("99+");
                    mTvUnreadMsgCount.setBackgroundResource(R.drawable.ic_unread_msg_dot_3);
                } else if (Integer.valueOf(mUserPageInfo.getMsgUnReadCount()) > 9) {
                    mTvUnreadMsgCount.setText(mUserPageInfo.getMsgUnReadCount());
                    mTvUnreadMsgCount.setBackgroundResource(R.drawable.ic_unread_msg_dot_2);
                } else {
                    mTvUnreadMsgCount.setText(mUserPageInfo.getMsgUnReadCount());
                    mTvUnreadMsgCount.setBackgroundResource(R.drawable.ic_unread_msg_dot_1);
                }
            }
        }else {
            mTvUnreadMsgCount.setVisibility(View.GONE);
        }
        // A nickname replaces the prompt asking the user to set one; without a nickname the prompt
        // shows instead.
        if(!StringUtils.isEmpty(mUserPageInfo.getNickName())) {
            mTvNickName.setText(mUserPageInfo.getNickName());
            mTvNickName.setVisibility(View.VISIBLE);
            mTvPleaseSetName.setVisibility(View.GONE);
        }else {
            mTvPleaseSetName.setVisibility(View.VISIBLE);
            mTvNickName.setVisibility(View.GONE);
        }
    }

    /**
     * Description: 清空用户个人信息
     */
    private void clearUserInfo() {
        if(!mContext.isLogin()) {    //未登录
            mTvUserTel.setVisibility(View.GONE);
            mTvBalance.setText("- -");
            mTvCouponCount.setText("- -");
            mTvIntegralCount.setText("- -");
            mTvUnreadMsgCount.setVisibility(View.GONE);
            mRlUserNoLogin.setVisibility(View.VISIBLE);
            mTvNickName.setVisibility(View.GONE);
            mTvPleaseSetName.setVisibility(View.GONE);
        } else {
            // A logged-in account with no cached phone is shown the login prompt again.
            if(StringUtils.isEmpty(mContext.getUserTel())) {    //未绑定手机号
                mTvUserTel.setVisibility(View.GONE);
                mRlUserNoLogin.setVisibility(View.VISIBLE);
            }else {
                mTvUserTel.setText(JSUtils.getDisplayPhoneNo(mContext.getUserTel()));
            }
            if(StringUtils.isEmpty(mContext.getUserBalance())) {
                mTvBalance.setText("- -");
            }else {
                // The cached balance is already in currency units, such as "12.5", so only the
                // symbol is added.
                mTvBalance.setText("¥" + mContext.getUserBalance());
            }
            if(StringUtils.isEmpty(mContext.getUserNickName())) {
                mTvNickName.setVisibility(View.GONE);
            }else {
                mTvNickName.setVisibility(View.VISIBLE);
                mTvNickName.setText(mContext.getUserNickName());
            }
            // Unlike the fields above, these are written without an empty check, so an empty cache
            // blanks them.
            mTvCouponCount.setText(mContext.getUserCoupon());
            mTvIntegralCount.setText(mContext.getUserIntegral());
            // Sets the badge text only; visibility and background stay as the last
            // updateUserCenterInfo left them.
            mTvUnreadMsgCount.setText(mContext.getUserUnReadMsgCount());
        }
    }

}
