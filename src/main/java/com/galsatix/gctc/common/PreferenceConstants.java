package com.galsatix.gctc.common;

/**
 * SharedPreferences变量参数
 *
 */
public class PreferenceConstants {

    // 当前环境类型
    public static final String ENVIRONMENT_VALUE = "IPTYPE";

	// 主页是否触发赚钱活动
	public static final String IS_HOMEPAGE_START_MAKE_MONEY = "IS_HOMEPAGE_START_MAKE_MONEY";
    // 是否为懒加载本地H5启动
    public static final String IS_LOCAL_LOAD_HTML = "IS_LOCAL_LOAD_HTML";
    // 启动是否为懒加载配置文件
    public static final String WHETHERORNOT_LOAD_CONFIGURATION = "WHETHERORNOT_LOAD_CONFIGURATION";

    // Md5加密验证标识
    public static final String MD5_FLAG = "MD5KEY";

    // 用户TOKEN的KEY值
    public static final String USER_TOKEN_FLAG = "TOKEN";

    //   用户userInfo的KEY值
    public static final String USER_USERINFO_FLAG = "USERINFO";

    // App启动次数
    public static final String START_APP_COUNT_FLAG = "START_APP_COUNT_FLAG";

    // 用户手机号码标识
    public static final String USER_MOBILE_FLAG = "USER_MOBILE_FLAG";
    // 用户电话号码标识
    public static final String USER_TEL = "USER_TEL";
    // 记录推送clientId
    public static final String PUSH_CLIENTID_FLAG = "PUSH_CLIENTID_FLAG";

    // 记录推送的设备id
    public static final String DEVICE_ID = "DEVICE_ID";

    // 记录登录接口的公共参数
    public static final String LOGIN_PARAMETER = "LOGINPARAMETER";

    // 记录邀请状态
    public static final String INVITE_STATUS = "INVITE_STATUS";

    // 记录新年红包状态
    public static final String NEW_YEAR_RED_ENVELOPES_STATUS = "NEW_YEAR_RED_ENVELOPES_STATUS";

    // 停车计时结束后的订单号
    public static final String PARKING_OVER_TIME_ORDERID = "PARKING_OVER_TIME_ORDERID";

    // 停车计时结束后弹框的显示标志
    public static final String PARKING_OVER_TIME_TIP = "PARKING_OVER_TIME_TIP";

    // 记录当前停车状态
    public static final String PARKING_STATUS = "PARKING_STATUS";

    // 记录是否显示隐私政策
    public static final String WHETHER_SHOW_APPPRIVACYPOLICY = "WHETHER_SHOW_APPPRIVACYPOLICY";

}
