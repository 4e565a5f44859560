package com.galsatix.gctc.common;

/**
 * 页面间传值的Intent中的key
 *
 */
public class IntentConstants {

    // WebAppActivity中加载的内部H5网页地址
    public static final String WEBAPP_URL_INTENT = "WEBAPP_URL_INTENT";

    // WebAppActivity中加载内部H5网页时的参数
    public static final String WEBAPP_PARAM_INTENT = "WEBAPP_PARAM_INTENT";

    // WebViewActivity中加载的H5网页地址
    public static final String WEBVIEW_URL_INTENT = "WEBVIEW_URL_INTENT";

    // WebViewActivity中加载的H5网页参数
    public static final String WEBVIEW_PARAM_INTENT = "WEBVIEW_PARAM_INTENT";

    // WebViewActivity是否需要显示顶部标题栏
    public static final String WEBVIEW_HAS_NATIVE_TITLEBAR = "WEBVIEW_HAS_NATIVE_TITLEBAR";

    // WebViewActivity中标题栏的标题
    public static final String WEBVIEW_TITLEBAR_TITLE = "WEBVIEW_TITLEBAR_TITLE";

    // WebViewActivity中是否可以后退的判断值
    public static final String WEBVIEW_CAN_BANCK_INTENT = "WEBVIEW_CAN_BANCK_INTENT";

	// 根据菜单Url重新设置页面标题名称
	public static final String WEBVIEW_UPDATE_TITLE_NAME = "WEBVIEW_UPDATE_TITLE_NAME";

	// 是否需要加载内部H5网页
	public static final String IS_INTERNAL_H5_WEBVIEW = "IS_INTERNAL_H5_WEBVIEW";

	// 加载内部H5网页时的地址
	public static final String DATA_WEB_URL = "DATA_WEB_URL";

	// 签到页面当天日期
	public static final String WEBVIEW_CURRENT_SIGN_DAY = "WEBVIEW_CURRENT_SIGN_DAY";

	// 签到页面红包金额value
	public static final String WEBVIEW_SIGN_MONEY_INFO = "WEBVIEW_SIGN_MONEY_INFO";

	// 加载财付通H5网页
	public static final String IS_CFT_H5_WEBVIEW = "IS_CFT_H5_WEBVIEW";

	// 结束WebView回主页
	public static final String WEBVIEW_CALL_BACK_HOME = "WEBVIEW_CALL_BACK_HOME";


}
