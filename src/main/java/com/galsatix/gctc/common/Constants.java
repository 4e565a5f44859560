/*
 * Process-wide constants: base server addresses for the main, parking and mall services and for
 * the H5 pages, app identity and version values, request codes, names of events sent to H5, and
 * relative H5 page routes. Endpoint URLs are built by concatenating the current-environment fields
 * during class initialization, so reassigning COMMON_PARKING_ENVIRONMENT or
 * COMMON_MALL_ENVIRONMENT later does not change strings already built, such as QUERY_VERSION_INFO
 * or SHARE_URL. Static fields initialize in textual order, so an environment field must stay above
 * every field that uses it. Final String constants are inlined into the classes that use them,
 * while the non-final ones are shared mutable state read at run time.
 */
package com.galsatix.gctc.common;

/**
 * 公共常量
 *
 */
public class Constants {
    // 网络请求地址
    // 测试环境
    public static final String COMMON_ENVIRONMENT_LJTEST = "http://203.0.113.10:40052";
    // 现场环境
    public static final String COMMON_ENVIRONMENT_PUBLIC = "https://api.parkhub.example";
    // 默认环境，当前环境
    public static String COMMON_ENVIRONMENT = COMMON_ENVIRONMENT_PUBLIC;
    // 停车服务-现场环境
    public static final String COMMON_PARKING_ENVIRONMENT_PUBLIC = COMMON_ENVIRONMENT_PUBLIC;
    // 停车服务-测试环境
    public static final String COMMON_PARKING_ENVIRONMENT_LJTEST = "http://203.0.113.10:40053";
    // 默认停车服务环境，当前环境
    public static String COMMON_PARKING_ENVIRONMENT = COMMON_PARKING_ENVIRONMENT_PUBLIC;
    // 商城服务-现场环境-https
    public static final String COMMON_MALL_ENVIRONMENT_PUBLIC = "https://mall.shophub.example/mall";
    // 商城服务-测试环境
    public static final String COMMON_MALL_ENVIRONMENT_LJTEST = "http://10.101.130.177:8278";
    // 商城服务-默认当前环境
    public static String COMMON_MALL_ENVIRONMENT = COMMON_MALL_ENVIRONMENT_PUBLIC;
    // webview-H5页-库路径 对应服务器地址的环境
    public static String WEBVIEW_H5_URL_ENVIRONMENT = COMMON_ENVIRONMENT_PUBLIC + "/h5/zhtc/";
    // webview-H5页-测试地址
    public static final String WEBVIEW_H5_URL_LJTEST = "http://dev.gateway-test.example/gateway-dev/h5-test/bstc-test/";
    
    // webview-H5页-现场地址
    public static final String WEBVIEW_H5_URL_PUBLIC = COMMON_ENVIRONMENT_PUBLIC + "/h5/zhtc/";
    
    // 版本查询的应用ID
    public static final String VERION_APP_ID = "JSTCAPP";
    // Banner的appid
    public static final String BANNER_APP_ID = "1645285811190497298";

    // 设备APP版本类型 android:1
    public static final String APP_DEVICE_TYPE = "1";
    // App名称
    public static final String APP_VERSION_NAME = "gctc.v1.1.1";
    // App版本号
    public static final String APP_VERSION_NO = "1101";
    // App版本code, 这里用作跟接口交互的APP版本
    public static final String APP_VERSION_CODE = "1.1.1";
    // 系统类型，1-android
    public static final String OS_TYPE = "1";
    // 选择相册响应码
    public static final int SELECT_PICTURE = 0;
    // 选择相机响应码
    public static final int SELECT_CAMERA = 1;
    // 微信App_ID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    // 本地H5应用目录
    public static final String WEBAPP_URL = "/apps/jstapp/";
    // 懒加载本地Html页面文件路径
    public static final String LOAD_LOCAL_HTML_COMMON_URL = "file:///android_asset" + Constants.WEBAPP_URL + "www/";
    // 向H5发数据事件名，定位信息
    public static final String EVENT_LOCATION = "event_location_action";
    // 向H5发数据事件名，是否在室外
    public static final String EVENT_OUTSIDE = "event_outside_action";
    /**
     * Another event name for data sent to H5, declared with the other event names. Because it is a
     * static final String constant, its value is copied into the classes that use it, so those
     * classes must be recompiled after it changes.
     */
    public static final String EVENT_INDOOR = "event_indoor_action";
    // 向H5发数据事件名，Fragment可见性改变
    public static final String EVENT_VISIBILITY = "event_visibility_action";
    // 向H5发数据事件名，主页的消息按钮红点可见性
    public static final String EVENT_RED_POINT_VISIBILITY = "event_red_point_visibility_action";
    // 向H5发数据事件名，向H5发查询跳转导航状态
    public static final String EVENT_NAVIGATION = "event_navigation_action";
    // H5当前地址
    public static String COMMON_JTC_ENVIRONMENT = "https://www.portal.example/";
    // 线上地址
    public static final String COMMON_JTC_PROD = "https://www.portal.example/";
    // 测试地址
    public static final String COMMON_JTC_TEST = "https://test.portal.example/";
    // 预发布地址
    public static final String COMMON_JTC_SYX = "https://staging.portal.example/";

    // 首页banner
    public static String QUERY_BANNER_DATA_URL = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/advert/queryAdvert";
    // 获取我的页面用户信息
    public static String QUERY_MY_PAGE_USER_INFO_URL = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/member/home/info";
    // 查询服务回复消息列表
    public static String QUERY_MY_PAGE_SERVICE_REPLY_URL = COMMON_MALL_ENVIRONMENT + "/shopping-mall-app/help/list";
    // 查询最新版本信息
    public static String QUERY_VERSION_INFO = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/version/queryLatestVersionInfo";
    // 系统消息用到
    public static String QUERY_SYSTEM_NOTICE = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/msg/getSystemBulletin";
    // 首页通知
    public static String QUERY_MAIN_NEWS_LIST = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/news/getNewsList";
    // 首页扫码充电
    public static String QUERY_SCAN_CHARGE = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/charge/chargeScan";
    // 查询是否在充电中
    public static String QUERY_CHARGE_STATUS = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/charge/queryCharge";
    // 锁车
    public static String QUERY_LOCK_CAR = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/order/lockCar";
    // 查询开关列表
    public static String QUERY_SWITCH_LIST = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/switch/list";
    // 保存用户登录记录
    public static String SAVE_USER_SOME_INFO = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/login/record/add";
    // 查询用户封禁信息
    public static String QUERY_BANNED_INFO = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/login/record/selectOne";
    //************************** 停车服务相关  ****************************//
    //首页车场列表
    public static String QUERY_PARKING_LIST = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/park/querypark";
    //获取停车记录
    public static String QUERY_PARKING_RECODE_LIST = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/park/queryorderlist";
    //获取当前位置附近商家
    public static String QUERY_MERCHATS_LIST = COMMON_MALL_ENVIRONMENT + "/shopping-mall-app/shop/queryNearShopList";
    //无牌缴费请求预支付参数
    public static String QUERY_PARKING_VOUCHER = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/parkorder/payment";
    //查询缴费，调无牌和有牌
    public static String QUERY_PARKING_NUMBER = COMMON_PARKING_ENVIRONMENT + "/jst-park-app/park/preparePayment";
    //根据商城分类
    public static String QUERY_MALL_CLASSIFICATION = COMMON_MALL_ENVIRONMENT + "/shopping-mall-app/shop/queryShopClassifyList";
    // 根据渠道ID查询商品明细
    public static String QUERY_MALL_CHANNEL = COMMON_MALL_ENVIRONMENT + "/shopping-mall-app/channel/queryChannelList";
    // 首页购物车数量
    public static String QUERY_MALL_CART_NUM = COMMON_MALL_ENVIRONMENT + "/shopping-mall-app/goods/shoppingcartlist";
    // webview消息URL
    public static String WEBVIEW_MSG_URL = "page/account/my_msg_info.html?";
    // 主页面商城渠道地址(index.html后面加上"#/"和相应的路由)
    public static String MAIN_MALL_SHOP_CHANNEL = "index.html#/shopSearch";
    // 停车服务停车场地址
    public static String PARK_PARK_STOP = "page/smartpark/park_stop.html";
    // 路侧停车状态地址
    public static String PARK_ROAD_STOP = "page/smartpark/road_state.html";
    // 当前WebView加载的H5地址
    public static String CURRENT_WEBVIEW_URL = WEBVIEW_H5_URL_ENVIRONMENT;
    // 停车服车主缴费H5页面地址
    public static String PARK_SMARTPAY_PAY_WAY = "payment/html/smartpark_pay_way.html";
    // 室内收费停车链接
    public static String MAIN_ROOM_PARKING = "index.html#/parkingLotList";
    // 路侧停车链接
    public static String MAIN_ROAD_PARKING = "page/smartpark/road_stop.html";
    // 车牌缴费链接
    public static String MAIN_CAR_PAY = "index.html#/platePayment";
    // 车位预约链接
    public static String MAIN_PARKING_RESERVATION = "index.html#/reserveParking";
    // 我的预约链接
    public static String MAIN_PARKING_PARKINGRESERVATIONS = "index.html#/parkingReservations";
    // 欠费缴费链接
    public static String MAIN_LEAVE_PAY = "index.html#/queryHistoryOwe";
    //首页新闻通知
    public static String MAIN_NEWS_LIST ="page/home/news_info.html";
    //首页新闻详情
    public static String MAIN_NEWS_DETAIL ="page/home/news_info_detail.html";
    //扫码充电
    public static String SCAN_CHARGE_INPUT = "page/account/charge_input.html";
    //扫码充电帮助
    public static String SCAN_CHARGE_HELP = "page/account/charge_help.html";
    //扫码充电状态
    public static String SCAN_CHARGE_STATE = "page/account/charge_state.html";
    //协议link
    public static String AGREEMENT_PAGE = "page/about/agreement.html";
    //隐私政策
    public static String PRIVACY_PROTOCOL_PAGE = "page/about/privacy_protocol.html";
    //订单详情
    public static String PAYMENT_ORDER_DETAILS = "payment/html/order_details.html";
    //车场详情
    public static String PARK_PARK_INFO = "index.html#/parkingLotDetail";
    //门店
    public static String PARK_SHOP_INFO = "index.html#/shop";
    //违章查询
    public static String CAR_SERVICE_PECCANCY = "page/account/peccancy_list.html";
    // 移车
    public static String CAR_SERVICE_MOVING_CAR = "index.html#/moveCarIndex";
    // 汽车洗护
    public static String CAR_SERVICE_TO_WASH_CAR = "index.html#/ToWashCar";
    // 购买轮胎
    public static String CAR_SERVICE_TO_BUY_TYRE = "index.html#/ToBuyTyre";
    // 汽车保养
    public static String CAR_SERVICE_TO_MAINTAIN = "index.html#/ToMaintain";
    //*****************************  商城相关                ***********************//
    // 商城首页搜索页地址
    public static String MALL_HOMEPAGE_SEARCH = "index.html#/searchGoods";
    //  商城首页点击分类查看链接
    public static String MALL_HOMEPAGE_CLASSIFICATION_LIST = "index.html#/goodsList";
    //  商城首页点击查看更多出现的选择栏地址
    public static String MALL_HOMEPAGE_CLASSIFICATION_SELECT = "index.html#/classify";
    //  商城首页底部子页面，商品详情地址
    public static String MALL_HOMEPAGE_CHANNEL_DETAIL = "index.html#/goodsDetail";
    //   商城首页列表查看更多,渠道地址
    public static String MALL_HOMEPAGE_CHANNEL_MORE = "index.html#/channelGoods";
    // 商城首购物车列表,
    public static String MALL_HOMEPAGE_CART = "index.html#/shoppingCart";
    //*****************************  商城相关                ***********************//
    // 登录页
    public static String MY_HOMEPAGE_LOGIN = "page/home/login.html";
    //充值
    public static String USER_MY_RECHARGE = "page/account/app_recharge.html";
    //卡劵主页面
    public static String USER_USER_COUPON = "page/account/coupon_list.html";
    //积分主页面
    public static String USER_USER_INTEGRAL = "index.html#/IntegralList";
    //账单
    public static String USER_USER_BILL = "page/account/account_bill_sub.html";
    // 我的银行卡 地址
    public static String USER_BANK_CARD = "page/account/account_mycard.html";
    // 停车服务停车记录
    public static String USER_PARK_RECORD = "page/smartpark/my_park_record.html";
    // 充电记录
    public static String USER_CHARGE_RECORD = "index.html#/chargingRecord";
    //我的车辆
    public static String USER_MY_CAR = "page/smartpark/my_car.html";
    //我的预约记录
    public static String USER_RESERVATION_RECORD = "index.html#/reserveParkingRecord";
    //我的预约
    public static String USER_RESERVEVATION_LIST = "index.html#/reservationList";
    //我的月卡
    public static String USER_MONTH_CARD = "page/smartpark/my_monthcard.html";
    //我的租车
    public static String USER_RENT_CAR = "index.html#/rentedOrderList";
    // 我的收藏列表
    public static String USER_MY_COLLECTION = "page/public/my_collection_list.html";
    // 我的订单投诉
    public static String USER_ORDER_COMPLAINT_LIST = "index.html#/orderComplaintList";
    // 我的意见反馈
    public static String USER_MY_FEEDBACK = "index.html#/customerService";
    // 账户设置界面
    public static String USER_ACCOUNT_SET= "page/public/set.html";
    // 消息界面
    public static String USER_MSG_URL = "page/account/my_msg_sub.html";
    //电子发票
    public static String MY_ELE_INVOICE = "page/invoice/my_ele_invoice.html";
    //个人信息链接
    public static String MY_SET_PERSONALINFORMATION = "index.html#/PersonalInformation";
    //关于我们链接
    public static String USER_MY_ABOUTUS = "page/public/aboutus.html";
    // 分享下载地址
    public static String SHARE_URL = WEBVIEW_H5_URL_ENVIRONMENT + "wechat/share/download.html";
}
