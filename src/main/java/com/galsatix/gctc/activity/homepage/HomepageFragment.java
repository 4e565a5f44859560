/*
 * Runs the app's home screen: a map that follows the device location and marks nearby parking,
 * plus banner ads, news, owed and in-progress parking orders, and startup version and notice
 * dialogs. Each location fix is stored in GlobalApplication, and the first usable fix feeds
 * queryParkingInfoList, whose reply fills mParkingList and is redrawn as map markers. While the
 * user is logged in, queryParkingStatus fills mInParkingList for the order pager, its page dots
 * and two timers that post messages to handler. Every HTTP callback parses its reply inside
 * runOnUiThread, so the shared lists and views are changed only from those UI runnables.
 */
package com.galsatix.gctc.activity.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galsatix.gctc.R;
import com.galsatix.gctc.activity.CaptureActivity;
import com.galsatix.gctc.activity.base.WebViewActivity;
import com.galsatix.gctc.activity.surround.MyOrientationListener;
import com.galsatix.gctc.adapter.InParkingAdapter;
import com.galsatix.gctc.adapter.MainNewsAdapter;
import com.galsatix.gctc.adapter.MainSuggestGoodsAdapter;
import com.galsatix.gctc.base.GlobalApplication;
import com.galsatix.gctc.bean.BannerAdInfo;
import com.galsatix.gctc.bean.LatLonPointBean;
import com.galsatix.gctc.bean.MainNewsInfo;
import com.galsatix.gctc.bean.MallChannelInfo;
import com.galsatix.gctc.bean.ParkingNewInfo;
import com.galsatix.gctc.bean.ParkingStatusInfo;
import com.galsatix.gctc.bean.TipBean;
import com.galsatix.gctc.bean.VersionInfo;
import com.galsatix.gctc.callback.CommonHttpCallback;
import com.galsatix.gctc.common.Constants;
import com.galsatix.gctc.enums.ParkingOrderStatus;
import com.galsatix.gctc.enums.ParkingOrderType;
import com.galsatix.gctc.event.ParkingingEvent;
import com.galsatix.gctc.event.ShowSurrounFragmentEvent;
import com.galsatix.gctc.http.HttpUtils;
import com.galsatix.gctc.util.MapDecryptUtil;
import com.galsatix.gctc.util.MapUtils;
import com.galsatix.gctc.util.MathematicsUtils;
import com.galsatix.gctc.util.StringUtils;
import com.galsatix.gctc.view.CompoundListView;
import com.galsatix.gctc.view.ImageCycleView;
import com.galsatix.gctc.view.JSGridView;
import com.galsatix.gctc.view.NavigationPopupWindow;
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.jsjklibrary.utils.GeneralUtil;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.TimeUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageFragment extends BaseJSJKFragment implements OnGetGeoCoderResultListener {

    /**
     * Period of the parking status refresh timer, 300000 ms or five minutes; each tick posts
     * message 2 to handler, which calls queryParkingStatus again.
     */
    private static final long REFRESH_PARKING_DATA_TIME = 300000L;
    /**
     * Request code sent with the RECORD_AUDIO request in onResume; unlike REQUECT_CODE_LOCATION,
     * no annotated grant or deny method for it appears in this class.
     */
    private static final int REQUECT_CODE_AUDIO = 1;
    /**
     * Period of the in-parking carousel timer, 5000 ms: every five seconds message 1 shows the
     * next page of mViewPageParkingStatus.
     */
    private static final long TIME = 5000L;
    /**
     * Application object cast from the activity's application context in initData. It supplies
     * login state, token and client id, and stores the last fix, which showNavigationSheetDialog
     * and turnUpBaiduNavigation read back. It is null until initData runs, which is why onResume
     * and setUserVisibleHint check it before querying.
     */
    private GlobalApplication mContext;
    private HttpPostRequestCommon mHttpPostRequestCommon;
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private AlertDialog mUpdateDialog;
    private TextView mTvLocationAddress;
    /**
     * Banner entries from queryAdData. When the list is empty, initAd adds one placeholder entry,
     * so after any initAd call the list holds at least one item.
     */
    private ArrayList<BannerAdInfo> mBannerAdInfoList;
    private ViewPager mViewPageParkingStatus;
    private TextView mTvOweOrderValue;
    private RelativeLayout mRlOweOrderCell;
    private RelativeLayout mRlChargeStatus;
    private TextView mTvChargeTime;
    private LinearLayout mLlParkingDot;
    private JSGridView mGirdSuggestGoodsView;
    private CompoundListView mListNewsView;
    private ImageCycleView mAdView;
    private ImageView mImgviewSingleAdView;
    private TextView mTvRecommendParkingNum;
    private TextView mTvNearParkingNum;
    private ScrollView mScrollHomePage;
    private ImageView mIvLocationRefresh;
    private RelativeLayout mRlNearParkingItem;

    /**
     * Orders with status "03" from the last queryParkingStatus reply. The pager adapter, the page
     * dot count and itemCount are all built from this list.
     */
    private ArrayList<ParkingStatusInfo> mInParkingList;
    /**
     * Last order with status "04" in the latest reply. When several are owed, each overwrites the
     * one before, and queryParkpayssn reads it only when oweParkOrderNum is exactly 1.
     */
    private ParkingStatusInfo mParkOweInfo;
    private InParkingAdapter mInParkingPagerAdapter;
    /**
     * Charging orders for showChargeDetail; queryChargeStatus puts at most one entry in it, and
     * the rl_charge_status click reads entry 0.
     */
    private ArrayList<ParkingStatusInfo> mInChargeList;
    private ArrayList<MallChannelInfo> mSuggestGoodsInfoList;
    /**
     * Nearby parks from queryParkingInfoList, without those whose parkStatus is "1". Entry 0 feeds
     * the detail card, the navigation click and startDetailActivity, and addMarkers draws the
     * whole list.
     */
    private ArrayList<ParkingNewInfo> mParkingList;
    /**
     * Page dots rebuilt by setImageResources. Its length must cover every pager position, because
     * onPageSelected indexes it directly with the selected page.
     */
    private ImageView[] mParkingDotImg;
    private TextView mTvParkingDistance;
    private RelativeLayout mRlParkingStatus;
    private ImageView mImgviewParkingNavigation;
    private TextView mTvParkingLeft;
    private TextView mTvParkingAll;
    private TextView mTvParkingName;
    private TextView mTvParkingDesc;
    private TextView mTvLeftParkingCompany;
    private BitmapDescriptor mBdParkingEnoughBitmap;
    private BitmapDescriptor mBdParkingEmptyBitmap;
    private BitmapDescriptor mBdSuggestEnoughBitmap;
    private BitmapDescriptor mBdSuggestEmptyBitmap;
    private BitmapDescriptor mBdParkingEnoughUnselect;
    private BitmapDescriptor mBdParkingEmptyUnselect;

    /**
     * Number of in-parking pages, set from mInParkingList.size() after each status reply; handler
     * message 1 wraps mInParkingCurrentPosition back to 0 once it passes itemCount - 1.
     */
    private int itemCount;
    private BitmapFactory.Options mOptions;
    private MainNewsAdapter mNewsAdapter;
    private ArrayList<MainNewsInfo> mNewsInfoList;
    private MainSuggestGoodsAdapter mSuggestGoodsAdapter;
    /**
     * Next page the carousel shows; handler message 1 displays this index and then increments it.
     */
    private int mInParkingCurrentPosition;
    private LocationClient mLocationClient;
    /**
     * Listener registered with each new location client that the refresh button creates in
     * onClick.
     */
    private BDLocationListener mMyLocListener = new MyLocationListener();
    /**
     * Cleared on the first usable fix so that the automatic recenter and parking query happen
     * once, and set again by the location refresh button for its fix.
     */
    private boolean isFirstLocate = true;
    /**
     * Zoom level for both the animated move on the first fix and upDateMapStatu; it must stay
     * inside the 3 to 21 range set in initMapViewData.
     */
    private float zoomNum = 17;
    /**
     * Emptied together with mMarkerList on every redraw in drawParkingMarkerStateIcon.
     */
    private List<Text> mTextMarkerList = new ArrayList<Text>();
    /**
     * Markers returned by addOverlay in list order, so entry i belongs to mParkingList entry i and
     * carries the title "" + i.
     */
    private List<Marker> mMarkerList = new ArrayList<Marker>();
    private GeoCoder mSearch = null;
    private LatLng mCurrntLocation;
    /**
     * Count of "04" orders in the latest status reply, reset to 0 before each parse. onClick uses
     * it to choose between paying a single order directly and opening the filtered record list.
     */
    private int oweParkOrderNum = 0;
    /**
     * Rotation loaded in initAnmi and started on the refresh icon whenever the user asks for a new
     * fix.
     */
    private Animation mQueryLocationAnimation;
    private RelativeLayout mRlNearOtherParking;
    private View mViewMap;
    private RelativeLayout mRlayoutParkingItem;
    /**
     * A tap on a carousel banner opens the entry at the tapped position of mBannerAdInfoList
     * through startAdActivity.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(BannerAdInfo info, int position, View imageView) {
            startAdActivity(mBannerAdInfoList.get(position));
        }

    };
    private RelativeLayout mRlMainGoodsGuessYouLike;
    private RelativeLayout mRlMainNews;

    private static final int REQUECT_CODE_LOCATION = 0;

    /**
     * MPermissions calls this when request code REQUECT_CODE_LOCATION is granted. Location updates
     * start only here, and permissionLocation then gates the mMapView lifecycle calls in onResume,
     * onPause and onStop.
     */
    @PermissionGrant(REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        mLocationClient.start();
        permissionLocation = true;
    }

    /**
     * On denial the location client is never started and the map view lifecycle calls are skipped.
     * onResume does not ask again, or closing the dialog would bring it straight back.
     */
    @PermissionDenied(REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
        permissionLocation = false;
        permissionLocationDenied = true;
    }

    /**
     * Becomes true only in the grant callback. onResume, onPause and onStop call the map view
     * lifecycle methods only while it is set.
     */
    private boolean permissionLocation = false;
    /**
     * Set on denial and never cleared in this class, so onResume stops asking for location for the
     * rest of this fragment instance's life.
     */
    private boolean permissionLocationDenied = false;
    private float mCurrentX;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private MyOrientationListener mMyOrientationListener;
    private String startAdress;
    private String endAdress;
    /**
     * Last fix after MapUtils.convertAmpToBaiduLoc; MyLocationListener copies it into
     * mCurrntLocation and the stored application location.
     */
    private LatLng baiduLatLng;

    /**
     * Carousel timer and task. Both are null while stopped, and startTimer creates a new pair only
     * when both are null, so repeated starts do not stack timers.
     */
    private Timer timer;
    TimerTask task;
    /**
     * Same pattern for the five-minute parking status refresh, guarded by
     * startRefreshParkingDataTimer and cleared by stopRefreshParkingDataTimer.
     */
    private Timer freshTimer;
    TimerTask freshTask;

    //1：轮播停车中订单；2：刷新停车数据
    Handler handler = new Handler() {
        // A Handler built without a Looper argument uses the Looper of the thread that creates it.
        // Both timers post numbered messages here instead of touching views from their own timer
        // threads.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 shows page mInParkingCurrentPosition and then advances it; with itemCount
            // 3 the pages shown are 0, 1, 2, 0, 1 and so on.
            if (msg.what == 1) {
                mViewPageParkingStatus.setCurrentItem(mInParkingCurrentPosition);
                // setImageResources rebuilds every dot, marking the page just shown as selected.
                setImageResources(mInParkingCurrentPosition);
                mInParkingCurrentPosition++;
                if (mInParkingCurrentPosition > itemCount - 1) {
                    mInParkingCurrentPosition = 0;
                }
            } else if (msg.what == 2) {
                queryParkingStatus();
            }
        }
    };

    /************************************* 生命周期方法*****************************************/
    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registers for EventBus events first; onEventMainThread(ParkingingEvent) depends on this
        // registration, and onDestroy removes it. Every click target below routes to this
        // fragment's onClick, which dispatches on the view id.
        EventBus.getDefault().register(this);
        setCustomView(R.layout.activity_home_page);
        mMapView = (TextureMapView) findContentViewById(R.id.mapview_main);
        mScrollHomePage = (ScrollView) findContentViewById(R.id.scroll_home_page);
        mImgviewSingleAdView = (ImageView) findContentViewById(R.id.imgview_single_ad_view);
        mAdView = (ImageCycleView) findContentViewById(R.id.ad_view);
        mRlOweOrderCell = (RelativeLayout) findContentViewById(R.id.rl_owe_order_cell);
        mTvOweOrderValue = (TextView) findContentViewById(R.id.tv_owe_order_value);
        mViewPageParkingStatus = (ViewPager) findContentViewById(R.id.vp_parking_status_detail);
        mRlParkingStatus = (RelativeLayout) findContentViewById(R.id.rl_parking_status);
        mLlParkingDot = (LinearLayout) findContentViewById(R.id.ll_parking_dot);
        mTvRecommendParkingNum = (TextView) findContentViewById(R.id.tv_recommend_parking_num);
        mTvNearParkingNum = (TextView) findContentViewById(R.id.tv_near_parking_num);
        mTvLocationAddress = (TextView) findContentViewById(R.id.tv_location_address);
        mIvLocationRefresh = (ImageView) findContentViewById(R.id.iv_location_refresh);
        mRlMainGoodsGuessYouLike = (RelativeLayout) findContentViewById(R.id.rl_main_guess_you_like);
        mGirdSuggestGoodsView = (JSGridView) findContentViewById(R.id.gird_main_guess_view);
        mRlMainNews = (RelativeLayout) findContentViewById(R.id.rl_main_news);
        mListNewsView = (CompoundListView) findContentViewById(R.id.list_main_news_view);
        mViewMap = findContentViewById(R.id.view_map);

        mIvLocationRefresh.setOnClickListener(this);
        findContentViewById(R.id.rl_item_room_parking).setOnClickListener(this);
        findContentViewById(R.id.rl_item_bill).setOnClickListener(this);
        findContentViewById(R.id.rl_item_car_pay).setOnClickListener(this);
        findContentViewById(R.id.iv_main_scan).setOnClickListener(this);
        findContentViewById(R.id.tv_more_news).setOnClickListener(this);
        findContentViewById(R.id.rl_item_month_card).setOnClickListener(this);
        findContentViewById(R.id.rl_main_search_cell).setOnClickListener(this);
        findContentViewById(R.id.rl_main_msg).setOnClickListener(this);
        mAdView.setOnClickListener(this);
        mImgviewSingleAdView.setOnClickListener(this);
        mRlOweOrderCell.setOnClickListener(this);
        mViewMap.setOnClickListener(this);
        mTvRecommendParkingNum.setOnClickListener(this);

        // These bind the charge card and the nearby-park card and register their clicks; like the
        // lookups above, they run after setCustomView has installed the layout.
        initChargeView();
        initParkingItemView();
    }

    /**
     * Builds the lists and adapters, loads the marker bitmaps, sets up the map and location
     * client, then shows the banner placeholder and starts the version check. mContext is assigned
     * first because the request helper, the location client and later callbacks all use it.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = (GlobalApplication) this.getActivity().getApplicationContext();
        mHttpPostRequestCommon = new HttpPostRequestCommon(mContext);
        mBannerAdInfoList = new ArrayList<>();
        mParkingList = new ArrayList<>();
        mInParkingList = new ArrayList<ParkingStatusInfo>();
        // The page listener is set here and set again after each status reply that installs a new
        // adapter.
        mViewPageParkingStatus.setOnPageChangeListener(new InParkingViewOnPageChangeListener());
        mInChargeList = new ArrayList<ParkingStatusInfo>();
        mSuggestGoodsInfoList = new ArrayList<>();
        mNewsInfoList = new ArrayList<>();
        // The adapters hold the same list objects that the query callbacks clear and refill, so a
        // notifyDataSetChanged call is enough to show new rows.
        mNewsAdapter = new MainNewsAdapter(this.getActivity(), mNewsInfoList);
        mListNewsView.setAdapter(mNewsAdapter);

        mSuggestGoodsAdapter = new MainSuggestGoodsAdapter(this.getActivity(), mSuggestGoodsInfoList);
        mGirdSuggestGoodsView.setAdapter(mSuggestGoodsAdapter);

        //地图绘制marker
        mBdParkingEnoughBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_main_parking_enough);
        mBdParkingEmptyBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_main_parking_empty);
        mBdSuggestEnoughBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_enough_unselect);
        mBdSuggestEmptyBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_empty_unselect);

        initBitmapConfig();
        initMapViewData();
        initAnmi();
        // Scrolls the page back to the top once the views are bound.
        mScrollHomePage.smoothScrollTo(0, 0);
        // With an empty list, initAd shows the default banner until queryAdData returns real
        // entries.
        initAd();
        // The version check runs once per initData; on success or failure it may go on to
        // querySystemNoticeMsg when the user is logged in.
        queryVersionInfo();
    }

    /**
     * Builds a non-cancelable privacy dialog whose text carries two clickable, colored spans, each
     * opening WebViewActivity on an internal page with a native title bar. The spans use fixed
     * character ranges 111 to 117 and 118 to 124, so the privacy_policy string must keep its
     * wording at those positions; text shorter than 124 characters makes setSpan throw.
     */
    private void showUserPrivacyPolicyDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = View.inflate(getActivity(), R.layout.dialog_app_privacy_policy, null);
        dialog.setCancelable(false);
        Button btn_negative = (Button) dialogView.findViewById(R.id.btn_negative);
        Button btn_positive = (Button) dialogView.findViewById(R.id.btn_positive);
        TextView tvPrivacyPolicy = (TextView) dialogView.findViewById(R.id.dialog_desc);
        SpannableString spannablePrivacyPolicy = new SpannableString(getResources().getString(R.string.privacy_policy));
        spannablePrivacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.AGREEMENT_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        }, 111, 117, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannablePrivacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.PRIVACY_PROTOCOL_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        }, 118, 124, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannablePrivacyPolicy.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 111, 117, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannablePrivacyPolicy.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 118, 124, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvPrivacyPolicy.setText(spannablePrivacyPolicy);
        // LinkMovementMethod is what makes the ClickableSpan regions react to taps inside the
        // TextView.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // Declining closes the activity and ends the process with System.exit(0).
        btn_negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
                System.exit(0);
            }
        });
        // Accepting dismisses the dialog, runs the version check and records the acceptance in the
        // application object.
        btn_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                queryVersionInfo();
                mContext.setWhetherShowAppPrivacyPolicy(true);
            }
        });
        // The custom layout is installed after show(), the same order the other dialogs in this
        // class use.
        dialog.show();
        dialog.setContentView(dialogView);
    }



    /**
     * Decode settings for local banner files in loadSingleAdView. inSampleSize 4 keeps one pixel
     * in four along each side, so a 2000 by 1000 image decodes to 500 by 250, and RGB_565 stores 2
     * bytes per pixel instead of 4. inTempStorage gives the decoder a 100 KB scratch buffer of
     * 102400 bytes.
     */
    private void initBitmapConfig() {
        mOptions = new BitmapFactory.Options();
        mOptions.inTempStorage = new byte[100 * 1024];
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inPurgeable = true;
        mOptions.inSampleSize = 4;
        mOptions.inInputShareable = true; //当系统内存不够的时候图片自动被回收
    }

    /**
     * Creates the geocoder, enables the location layer, creates and configures the location client
     * and starts the orientation listener. The client is not started here; requestLocationSuccess
     * starts it once the permission is granted.
     */
    private void initMapViewData() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        //初始化百度地图配置
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(mContext);
        //声明LocationClient类
        mLocationClient.registerLocationListener(new MyLocationListener());
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);

        mMapView.showZoomControls(false);
        // Users can zoom only between levels 3 and 21; zoomNum 17 lies inside that range.
        mBaiduMap.setMaxAndMinZoomLevel(21.0f, 3.0f);
        //配置定位SDK参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd0911");
        // A fix every 3000 ms, with address text that MyLocationListener shows in
        // mTvLocationAddress and stores in the application object.
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setNeedNewVersionRgc(true);
        mLocationClient.setLocOption(option);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode without a direction arrow and with the default icon; the map does not follow
        // the user on its own, so MyLocationListener and upDateMapStatu move it explicitly.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, null));
        mMyOrientationListener = new MyOrientationListener(this.getActivity());
        //通过接口回调来实现实时方向的改变
        mMyOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            // Keeps the latest heading from MyOrientationListener; onDestroy unregisters this
            // listener from SensorManager.
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
        mMyOrientationListener.start();//开始监听
    }


    /**
     * A linear interpolator gives the refresh icon a constant spin speed instead of easing in and
     * out.
     */
    private void initAnmi() {
        mQueryLocationAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_round_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        mQueryLocationAnimation.setInterpolator(interpolator);
    }

    private void initChargeView() {
        mRlChargeStatus = (RelativeLayout) findContentViewById(R.id.rl_charge_status);
        mTvChargeTime = (TextView) findContentViewById(R.id.tv_charge_time);
        mRlChargeStatus.setOnClickListener(this);
    }

    private void initParkingItemView() {
        mRlayoutParkingItem = (RelativeLayout) findContentViewById(R.id.rl_map_item_cell);
        mRlNearParkingItem = (RelativeLayout) findContentViewById(R.id.rl_near_parking_item);
        mRlNearOtherParking = (RelativeLayout) findContentViewById(R.id.rl_near_other_parking);

        mTvParkingName = (TextView) findContentViewById(R.id.tv_parking_name);
        mTvLeftParkingCompany = (TextView) findContentViewById(R.id.tv_left_parking_company);
        mTvParkingDesc = (TextView) findContentViewById(R.id.tv_parking_desc);
        mTvParkingLeft = (TextView) findContentViewById(R.id.tv_left_parking_count);
        mTvParkingAll = (TextView) findContentViewById(R.id.tv_all_parking_count);
        mTvParkingDistance = (TextView) findContentViewById(R.id.tv_distance);
        mImgviewParkingNavigation = (ImageView) findContentViewById(R.id.imgview_parking_navigation);

        mRlNearParkingItem.setOnClickListener(this);
        mRlNearOtherParking.setOnClickListener(this);
        mImgviewParkingNavigation.setOnClickListener(this);
    }


    /**
     * Fills the nearby-park card from mParkingList entry 0, or hides it when the list is empty.
     * The distance is rang in meters cut to an int: 1530 becomes 1.53 before one-decimal
     * formatting plus "km", any value from 1000 to 1099 prints "1km", and 850 prints "850m".
     * carseatLeft must be an integer string; a count above 0 uses dark text and 0 or less uses
     * gray.
     */
    private void showParkingDetail() {
        if (mParkingList.size() > 0) {
            mRlayoutParkingItem.setVisibility(View.VISIBLE);
            mTvParkingName.setText(mParkingList.get(0).getParkName());
            mTvParkingDesc.setText(mParkingList.get(0).getFareRuleDesc().replace("\n", ""));
            mTvParkingLeft.setText(mParkingList.get(0).getCarseatLeft());
            mTvParkingAll.setText("/共" + mParkingList.get(0).getCarseatSum() + "车位");
            Double range = Double.valueOf(mParkingList.get(0).getRang());
            int distanceValue = new Double(range).intValue();
            if (distanceValue >= 1100) {
                mTvParkingDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(Double.valueOf(distanceValue / 1000.0)) + "km");
            } else if ((distanceValue >= 1000) && (distanceValue < 1100)) {
                mTvParkingDistance.setText("1km");
            } else {
                mTvParkingDistance.setText(distanceValue + "m");
            }

            if (Integer.parseInt(mParkingList.get(0).getCarseatLeft()) > 0) {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_333333));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_333333));
            } else {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_999999));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_999999));
            }
        } else {
            mRlayoutParkingItem.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the charge card for entry 0 of mInChargeList and starts a one-second TimerUpTask from
     * the seconds between its in time and the reply time. Both strings must match
     * TimeUtils.DEFAULT_DATE_NODOT_FORMAT; otherwise the ParseException is logged and the card
     * stays visible with no clock. An empty list hides the card.
     */
    private void showChargeDetail() {
        try {
            if (mInChargeList.size() > 0) {
                mRlChargeStatus.setVisibility(View.VISIBLE);
                Date currDate = TimeUtils.stringFormatToDate(mInChargeList.get(0).getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                Date inDate = TimeUtils.stringFormatToDate(mInChargeList.get(0).getInTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                // Stored in the field and handed to TimerUpTask as milliseconds with the sign
                // flipped, so 125 seconds becomes -125000.
                intervalTimeStamp = TimeUtils.subtractDateForSecond(inDate, currDate);

                ArrayList<TimerTask> timerTaskList = new ArrayList<TimerTask>();
                Timer timer = new Timer();
                TimerTask timetask = new TimerUpTask(intervalTimeStamp * 1000 * -1);
                timerTaskList.add(timetask);
                // Fires at once and then every 1000 ms. This Timer is held only in local
                // variables, separate from timer and freshTimer, so stopTimer and
                // stopRefreshParkingDataTimer do not reach it.
                timer.schedule(timetask, 0, 1000); // 设定定时器，0为不延时，1000为1秒执行一次
            } else {
                mRlChargeStatus.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seconds value from the most recent showChargeDetail call.
     */
    private int intervalTimeStamp;

    /**
     * Per-second charging clock. Each run hops to the UI thread, shows millisInfuture as "充电时长:"
     * plus getDateSub, then adds 1000, so the value is read and changed only inside that UI
     * runnable.
     */
    class TimerUpTask extends TimerTask {
        private long millisInfuture;

        /**
         * Starting value in milliseconds; showChargeDetail passes the seconds interval times
         * -1000.
         */
        public TimerUpTask(long millisInfuture) {
            this.millisInfuture = millisInfuture;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTvChargeTime != null) {
                        String dateSub = getDateSub(millisInfuture);
                        mTvChargeTime.setText("充电时长:" + dateSub);
                    }
                    // After each step, a value of exactly 0, reached only from -1000, posts
                    // ParkingingEvent so onEventMainThread reloads the order status. Any other
                    // negative value is set to 0, after which the clock counts up 0, 1000, 2000
                    // ms; a start of -5000 is shown once, becomes -4000 and is clamped to 0.
                    millisInfuture += 1000;
                    if (millisInfuture == 0) {
                        EventBus.getDefault().post(new ParkingingEvent(true));
                    }
                    if (millisInfuture < 0) millisInfuture = 0;
                }
            });
        }
    }

    /**
     * Splits a millisecond count with integer division; the day constant 86400000 fits in int
     * arithmetic. 90061000 gives 1 day, 1 hour and 1 minute and returns "1天1小时1分" with no seconds.
     * 3725000 gives 0 days, 1 hour, 2 minutes and 5 seconds, and the three fields pass through
     * StringUtils.dataLong and are joined with colons.
     */
    private String getDateSub(long update) {
        long days = update / (1000 * 60 * 60 * 24);
        long hours = (update - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (update - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (update - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分";
        } else {
            return StringUtils.dataLong(hours) + ":" + StringUtils.dataLong(minutes) + ":" + StringUtils.dataLong(seconds);
        }
    }

    /**
     * Rebuilds one dot per in-parking order and marks the dot at index as selected. Index 0 builds
     * 15 by 15 dots and any positive index 10 by 10, both as raw pixel sizes with a 20 pixel left
     * margin. A negative index leaves the container empty and every array entry null.
     */
    private void setImageResources(int index) {
        mLlParkingDot.removeAllViews();
        int count = mInParkingList.size();
        mParkingDotImg = new ImageView[count];
        if (index == 0) {
            for (int i = 0; i < count; i++) {
                ImageView imgview = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
                params.leftMargin = 20;
                imgview.setScaleType(ImageView.ScaleType.FIT_XY);
                imgview.setLayoutParams(params);
                mParkingDotImg[i] = imgview;
                if (i == 0) {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_select);
                } else {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_unselect);
                }
                mLlParkingDot.addView(mParkingDotImg[i]);
            }
        } else if (index > 0) {
            for (int i = 0; i < count; i++) {
                ImageView imgview = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
                params.leftMargin = 20;
                imgview.setScaleType(ImageView.ScaleType.FIT_XY);
                imgview.setLayoutParams(params);
                mParkingDotImg[i] = imgview;
                if (i == index) {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_select);
                } else {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_unselect);
                }
                mLlParkingDot.addView(mParkingDotImg[i]);
            }
        }
    }

    /**
     * Each resume asks for location (until it has been denied once) and for the microphone,
     * resumes the map if location was granted, and reloads news and banners. When a location is
     * already known it also reloads nearby parks and recenters the map. Parking status reloads
     * only while logged in; otherwise the status, owed and charge cards are hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 1. 获取定位权限
        if (!permissionLocationDenied) {
            MPermissions.requestPermissions(this, REQUECT_CODE_LOCATION, "android.permission.ACCESS_FINE_LOCATION");
        }
        // 2. 获取录音权限
        MPermissions.requestPermissions(this, REQUECT_CODE_AUDIO, "android.permission.RECORD_AUDIO");

        if (permissionLocation) {
            mMapView.onResume();
        }
        queryNewsList();
        queryAdData();
        if (mContext != null && mCurrntLocation != null) {
            queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude);
            upDateMapStatu(mCurrntLocation.latitude, mCurrntLocation.longitude);
        }
        if (mContext != null) {
            if (mContext.isLogin()) {
                queryParkingStatus();
            } else {
                mRlParkingStatus.setVisibility(View.GONE);
                mRlOweOrderCell.setVisibility(View.GONE);
                mRlChargeStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Forwards the result to MPermissions, which calls the annotated grant or deny method for the
     * request code; without this, requestLocationSuccess would never run and the location client
     * would never start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * EventBus calls this on the main thread for each posted ParkingingEvent, including the one
     * TimerUpTask posts when its count reaches 0; it reloads the order status.
     */
    public void onEventMainThread(ParkingingEvent event) {
        queryParkingStatus();
    }

    /**
     * Runs when the fragment's visibility hint changes. On show it reloads status or hides the
     * order cards, reloads parks and recenters on the last fix, then resumes the map; on hide it
     * pauses the map. Before initData, mContext is null and the reloads are skipped, and before
     * initView mMapView is null and the map calls are skipped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            if (mContext != null) {
                if (mContext.isLogin()) {
                    queryParkingStatus();
                } else {
                    mRlParkingStatus.setVisibility(View.GONE);
                    mRlOweOrderCell.setVisibility(View.GONE);
                    mRlChargeStatus.setVisibility(View.GONE);
                }
            }
            if (mContext != null && mCurrntLocation != null) {
                queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude);
                upDateMapStatu(mCurrntLocation.latitude, mCurrntLocation.longitude);
            }

            if (mMapView != null) {
                mMapView.onResume();
            }
        } else {
            if (mMapView != null) {
                mMapView.onPause();
            }
        }
    }


    /**
     * Loads news with the current time in milliseconds as showTime. A parsed reply keeps at most
     * the first 6 items and shows the section when there is at least one; network failure, an
     * empty list or a parse error hides it. A non-successful reply throws IOException inside
     * onResponse before any view changes.
     */
    private void queryNewsList() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("showTime", new Date().getTime());
            HttpUtils.sendHttpRequest(Constants.QUERY_MAIN_NEWS_LIST, requestJson.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRlMainNews.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared before parsing, so a reply that fails to parse leaves
                                // the list empty while the section is hidden.
                                mNewsInfoList.clear();
                                try {
                                    JSONObject reqMsg = new JSONObject(responseData);
                                    String data = reqMsg.getString("data");
                                    JSONObject mainObj = new JSONObject(data);
                                    JSONArray array = new JSONArray(mainObj.getString("list"));
                                    if (array.length() > 0) {
                                        mRlMainNews.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            // With a reply of 10 items, entries 0 through 5 are
                                            // added and the break stops the loop at the seventh.
                                            if (i < 6) {
                                                JSONObject object = array.getJSONObject(i);
                                                MainNewsInfo newsInfo = new MainNewsInfo();
                                                newsInfo.setNewsId(object.getString("id"));
                                                newsInfo.setNewsName(object.getString("title"));
                                                // createTime is read as a long timestamp and
                                                // formatted with TimeUtils.DATE_FORMAT_DATE.
                                                newsInfo.setNewsTime(TimeUtils.getTime(object.getLong("createTime"), TimeUtils.DATE_FORMAT_DATE));
                                                newsInfo.setNewsPicture(object.getString("pageImg"));
                                                mNewsInfoList.add(newsInfo);
                                            } else {
                                                break;
                                            }
                                        }
                                        mListNewsView.setAdapter(mNewsAdapter);
                                        mNewsAdapter.notifyDataSetChanged();
                                    } else {
                                        mRlMainNews.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRlMainNews.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //查询停车状态，停车历史状态
    private void queryParkingStatus() {
        // Asks for the user's orders in statuses 03, 04, 07 and 08, first page with up to 100
        // entries, sending the token both in the body and as the SESSIONNO header. From the reply,
        // "03" orders fill the pager and "04" orders are counted as owed; every other status is
        // skipped. When ordlist is the text "null", the status card is hidden and the owed card
        // and timers stay as they were.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("token", mContext.getToken());
            requestJson.put("appVersion", "gctc.v1.1.1");
            requestJson.put("clientId", mContext.getClientId());
            requestJson.put("deviceType", "1");
            requestJson.put("ordstatus", "03,04,07,08");
            requestJson.put("currentPage", "1");
            requestJson.put("pageSize", "100");
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headerParams, Constants.QUERY_PARKING_RECODE_LIST, requestJson.toString(), new CommonHttpCallback() {
                // A failed request leaves every card as it was.
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Cleared before parsing, so a reply that fails part way
                                    // leaves only the orders read before the error.
                                    mInParkingList.clear();
                                    JSONObject reqMsg = new JSONObject(responseData);
                                    String data = reqMsg.getString("data");
                                    JSONObject recordObj = new JSONObject(data);
                                    String ordList = recordObj.getString("ordlist");
                                    // org.json turns a JSON null into the text "null" for
                                    // getString, which is what this comparison catches.
                                    if (!StringUtils.isEquals(ordList, "null")) {
                                        String currTime = "";
                                        // respTime is the server's time of the reply; each parked
                                        // order keeps it so its duration is measured against
                                        // server time rather than the device clock.
                                        if (recordObj.toString().contains("respTime")) {
                                            currTime = recordObj.getString("respTime");
                                        }
                                        // Reset before counting so repeated replies do not add up.
                                        oweParkOrderNum = 0;
                                        JSONArray array = new JSONArray(ordList);
                                        for (int i = 0; i < array.length(); i++) {
                                            ParkingStatusInfo parkingStatusInfo = new ParkingStatusInfo();
                                            JSONObject object = array.getJSONObject(i);
                                            if (object.getString("ordstatus").equals("03")) {
                                                parkingStatusInfo.setOrderId(object.getString("ordid"));
                                                // ordtype "10" marks an on-street order; any other
                                                // value is treated as off-street.
                                                parkingStatusInfo.setOrderType(StringUtils.isEquals(object.getString("ordtype"), "10") ? ParkingOrderType.CURB_PARKING : ParkingOrderType.INDDOR_PARKING); //判断路内、路外停车
                                                parkingStatusInfo.setNeedPayamt(object.getString("needpayamt"));
                                                parkingStatusInfo.setOrderStatus(ParkingOrderStatus.PARKING);
                                                parkingStatusInfo.setCurrentTime(currTime);
                                                // contains checks the whole object's JSON text, so
                                                // "carseatid" appearing anywhere in a key or value
                                                // passes; the optional fields below use has, which
                                                // checks keys only.
                                                if (object.toString().contains("carseatid")) {
                                                    parkingStatusInfo.setCarseatId(object.getString("carseatid"));
                                                }
                                                if (object.has("parktime")) {
                                                    parkingStatusInfo.setParkTime(object.getString("parktime"));
                                                }
                                                if (object.has("amtovertime")) {
                                                    parkingStatusInfo.setAmtOverTime(object.getString("amtovertime"));
                                                }
                                                if (object.has("intime")) {
                                                    parkingStatusInfo.setInTime(object.getString("intime"));
                                                }
                                                if (object.has("outtime")) {
                                                    parkingStatusInfo.setOutTime(object.getString("outtime"));
                                                }
                                                if (object.has("overtime")) {
                                                    parkingStatusInfo.setOverTime(object.getString("overtime"));
                                                }
                                                if (object.has("amtovertime")) {
                                                    parkingStatusInfo.setAmtOverTime(object.getString("amtovertime"));
                                                }
                                                if (object.has("returnamt")) {
                                                    parkingStatusInfo.setReturnAmt(object.getString("returnamt"));
                                                }
                                                if (object.has("outvalidtime")) {
                                                    parkingStatusInfo.setOutValidTime(object.getString("outvalidtime"));
                                                }
                                                if (object.has("carno")) {
                                                    parkingStatusInfo.setCarNo(object.getString("carno"));
                                                }
                                                if (object.has("amtmsg")) {
                                                    parkingStatusInfo.setAmtmsg(object.getString("amtmsg"));
                                                }
                                                if (object.has("currentamt")) {
                                                    parkingStatusInfo.setCurrentamt(object.getInt("currentamt"));
                                                }
                                                if (object.has("parkname")) {
                                                    parkingStatusInfo.setParkName(object.getString("parkname"));
                                                }
                                                if (object.has("ifWithhold")) {
                                                    parkingStatusInfo.setIfWithhold(object.getInt("ifWithhold"));
                                                }
                                                if (object.has("isAuth")) {
                                                    parkingStatusInfo.setIsAuth(object.getString("isAuth"));
                                                }
                                                if (object.has("isSupportFindCar")) {
                                                    parkingStatusInfo.setIsSupportFindCar(object.getString("isSupportFindCar"));
                                                }
                                                if (object.has("iflockcar")) {
                                                    parkingStatusInfo.setIflockcar(object.getString("iflockcar"));
                                                }
                                                // intime and the reply time must parse with
                                                // DEFAULT_DATE_NODOT_FORMAT. A missing intime or a
                                                // bad date throws into the catch below, which
                                                // abandons the rest of the reply before the pager is
                                                // updated.
                                                Date tParkingEventTime = TimeUtils.stringFormatToDate(parkingStatusInfo.getInTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                                                int parkingtime = TimeUtils.subtractDateForSecond(TimeUtils.stringFormatToDate(parkingStatusInfo.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT), tParkingEventTime);
                                                parkingStatusInfo.setIntervalTimeStamp(parkingtime);
                                                mInParkingList.add(parkingStatusInfo);
                                            } else if (object.getString("ordstatus").equals("04")) { //欠费
                                                // Owed orders read carseatid, amtovertime, parktime,
                                                // carno and currentamt without has checks, so each
                                                // must be present or parsing stops at this order.
                                                oweParkOrderNum++;
                                                mParkOweInfo = new ParkingStatusInfo();
                                                mParkOweInfo.setOrderId(object.getString("ordid"));
                                                mParkOweInfo.setOrderType(ParkingOrderType.INDDOR_PARKING);
                                                mParkOweInfo.setCarseatId(object.getString("carseatid"));
                                                mParkOweInfo.setAmtOverTime(object.getString("amtovertime"));
                                                mParkOweInfo.setParkTime(object.getString("parktime"));
                                                mParkOweInfo.setCarNo(object.getString("carno"));
                                                mParkOweInfo.setCurrentamt(object.getInt("currentamt"));
                                            }
                                        }
                                        // With 2 owed orders the text reads "您有2笔欠费订单，记得去支付哦～";
                                        // with none the cell is hidden.
                                        if (oweParkOrderNum > 0) {
                                            mRlOweOrderCell.setVisibility(View.VISIBLE);
                                            String text = "您有" + oweParkOrderNum + "笔欠费订单，记得去支付哦～";
                                            mTvOweOrderValue.setText(text);
                                        } else {
                                            mRlOweOrderCell.setVisibility(View.GONE);
                                        }
                                        // Each reply builds a new adapter; its refresh callback
                                        // reloads the status only while the user is still logged
                                        // in.
                                        mInParkingPagerAdapter = new InParkingAdapter(mInParkingList, mContext, getActivity());
                                        mInParkingPagerAdapter.refreshDataSetOnclick(new InParkingAdapter.RefreshDataInterface() {
                                            @Override
                                            public void refreshData() {
                                                if (mContext.isLogin()) {
                                                    queryParkingStatus();
                                                }
                                            }
                                        });
                                        mViewPageParkingStatus.setAdapter(mInParkingPagerAdapter);
                                        mViewPageParkingStatus.setOnPageChangeListener(new InParkingViewOnPageChangeListener());
                                        mInParkingPagerAdapter.notifyDataSetChanged();
                                        // itemCount follows the new list so handler's wrap at
                                        // itemCount - 1 uses the new page count.
                                        itemCount = mInParkingList.size();
                                        mRlParkingStatus.setVisibility(View.VISIBLE);
                                        mViewPageParkingStatus.setVisibility(View.VISIBLE);
                                        // Builds the dots for the new count with page 0 selected.
                                        setImageResources(0);
                                        // With no parked orders the card hides and the five-minute
                                        // refresh stops; with one or more it stays visible and the
                                        // refresh starts, a call that does nothing while it
                                        // already runs.
                                        if (mInParkingList.size() <= 0) {
                                            mRlParkingStatus.setVisibility(View.GONE);
                                            mViewPageParkingStatus.setVisibility(View.GONE);
                                            stopRefreshParkingDataTimer();
                                        } else {
                                            startRefreshParkingDataTimer();
                                        }
                                        // The carousel runs only with two or more pages and
                                        // restarts from page 0; with fewer it stops and the dots
                                        // hide. startTimer ignores the call while its timer
                                        // already exists.
                                        if (mInParkingList.size() >= 2) {
                                            startTimer();
                                            mInParkingCurrentPosition = 0;
                                            mLlParkingDot.setVisibility(View.VISIBLE);
                                        } else if (mInParkingList.size() < 2) {
                                            stopTimer();
                                            mLlParkingDot.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mRlParkingStatus.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries charging orders with statuses "3,4" and builds one ParkingStatusInfo from element 0
     * of ordlist, using ordid, starttime as its in time and respTime as its current time, then
     * calls showChargeDetail. An empty ordlist throws at getJSONObject(0), which is logged after
     * mInChargeList has been cleared, and the card keeps whatever state it had.
     */
    private void queryChargeStatus() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("token", mContext.getToken());
            requestJson.put("appVersion", "gctc.v1.1.1");
            requestJson.put("clientId", mContext.getClientId());
            requestJson.put("deviceType", "1");
            requestJson.put("ordstatus", "3,4");
            requestJson.put("currentPage", "1");
            requestJson.put("pageSize", "100");
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headerParams, Constants.QUERY_CHARGE_STATUS, requestJson.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mInChargeList.clear();
                                    JSONObject reqMsg = new JSONObject(responseData);
                                    String data = reqMsg.getString("data");
                                    JSONObject recordObj = new JSONObject(data);
                                    String ordList = recordObj.getString("ordlist");
                                    String currTime = "";
                                    if (recordObj.toString().contains("respTime")) {
                                        currTime = recordObj.getString("respTime");
                                    }
                                    JSONArray array = new JSONArray(ordList);
                                    ParkingStatusInfo parkingStatusInfo = new ParkingStatusInfo();
                                    JSONObject object = array.getJSONObject(0);
                                    parkingStatusInfo.setOrderId(object.getString("ordid"));
                                    parkingStatusInfo.setCurrentTime(currTime);
                                    if (object.has("starttime")) {
                                        parkingStatusInfo.setInTime(object.getString("starttime"));
                                    }
                                    mInChargeList.add(parkingStatusInfo);
                                    showChargeDetail();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a payment serial for the single owed order in mParkOweInfo, sending payreqtype "13"
     * with its order id, car number, park time and amount, and opens the pay-way page with orderId
     * and parkpayssn as the page parameter. onClick calls this only when oweParkOrderNum is 1, so
     * mParkOweInfo is set by the same parse. An empty data field opens nothing.
     */
    private void queryParkpayssn() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("token", mContext.getToken());
            requestJson.put("appVersion", "gctc.v1.1.1");
            requestJson.put("clientId", mContext.getClientId());
            requestJson.put("deviceType", "1");
            requestJson.put("orderId", mParkOweInfo.getOrderId());
            requestJson.put("payreqtype", "13");
            requestJson.put("carSeatNo", mParkOweInfo.getCarNo());
            requestJson.put("parktime", mParkOweInfo.getParkTime());
            requestJson.put("amt", mParkOweInfo.getCurrentamt());
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headerParams, Constants.QUERY_PARKING_VOUCHER, requestJson.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject reqMsg = new JSONObject(responseData);
                                    String data = reqMsg.getString("data");
                                    if (!StringUtils.isEmpty(data)) {
                                        JSONObject recordObj = new JSONObject(data);
                                        String parkpayssn = recordObj.getString("parkpayssn");
                                        JSONObject object = new JSONObject();
                                        object.put("orderId", mParkOweInfo.getOrderId());
                                        object.put("parkpayssn", parkpayssn);
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), WebViewActivity.class);
                                        // The serial from the reply and the order id travel to the
                                        // web page as the JSON text in WEBVIEW_PARAM_INTENT.
                                        intent.putExtra("WEBVIEW_URL_INTENT", Constants.PARK_SMARTPAY_PAY_WAY);
                                        intent.putExtra("WEBVIEW_PARAM_INTENT", object.toString());
                                        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                                        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getActivity().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //查询app版本信息
    private void queryVersionInfo() {
        // Sends fixed app id and version fields and, on code "200", shows the update dialog with
        // the returned data. The system notice is fetched instead, while logged in, when the code
        // differs, the request fails or parsing throws, or later when a non-mandatory update
        // dialog is closed. upgradeType "1" turns local HTML loading off; "2" or any other value
        // turns it on.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("appId", "JSTCAPP");
            requestJson.put("version", "1.1.1");
            requestJson.put("osType", "1");
            requestJson.put("appVersion", "gctc.v1.1.1");
            requestJson.put("clientId", mContext.getClientId());
            requestJson.put("deviceType", "1");
            requestJson.put("terminalType", "M");
            HttpUtils.sendHttpRequest(Constants.QUERY_VERSION_INFO, requestJson.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext.isLogin()) {
                                querySystemNoticeMsg();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    VersionInfo versionInfo = new VersionInfo();
                                    JSONObject reqMsg = new JSONObject(responseData);
                                    String code = reqMsg.getString("code");
                                    String data = reqMsg.getString("data");
                                    // data is parsed as an object before the code is checked, so a
                                    // reply whose data is not an object goes to the catch even
                                    // when the code is not "200".
                                    JSONObject recordObj = new JSONObject(data);
                                    if (code.equals("200")) {

                                        versionInfo.setAppId(recordObj.getString("appId"));
                                        versionInfo.setAppLatestVersion(recordObj.getString("appLatestVersion"));
                                        versionInfo.setDownLoadUrl(recordObj.getString("downLoadUrl"));
                                        // isMandatory "1" hides the close button in
                                        // showNewVersionDialog.
                                        versionInfo.setIsMandatory(recordObj.getString("isMandatory").equals("1"));
                                        versionInfo.setVersionDesc(recordObj.getString("versionDesc"));
                                        showNewVersionDialog(versionInfo);

                                    } else {
                                        if (mContext.isLogin()) {
                                            querySystemNoticeMsg();
                                        }
                                    }
                                    // Read after the code branch, so it also runs for non-"200"
                                    // replies; a missing upgradeType throws into the catch below.
                                    switch (recordObj.getString("upgradeType")) {
                                        case "1":
                                            mContext.setLocalLoadHtml(false);
                                            break;
                                        case "2":
                                            mContext.setLocalLoadHtml(true);
                                            break;
                                        default:
                                            mContext.setLocalLoadHtml(true);
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mContext.isLogin()) {
                                        querySystemNoticeMsg();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns notice HTML into plain lines: "&nbsp;?" removes "&nbsp" with or without its semicolon,
     * and the text is split on "<br/>", one TextView per piece. For "a&nbsp;b<br/>c" the dialog
     * shows "ab" and "c"; other tags stay as literal text. setCancelable(false) stops back presses
     * and outside taps from closing it, so only the OK button dismisses it.
     */
    private void showAppSystemNoticeDialog(String content) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = View.inflate(getActivity(), R.layout.dialog_system_notice, null);
        dialog.setCancelable(false);
        LinearLayout llNoticeDesc = (LinearLayout) dialogView.findViewById(R.id.ll_notice_desc);
        TextView tvOkBtn = (TextView) dialogView.findViewById(R.id.tv_btn_ok);
        content = content.replaceAll("&nbsp;?", "");
        String[] noticeDesc = content.split("<br/>");
        for (int i = 0; i < noticeDesc.length; i++) {
            TextView tvNoticeDesc = new TextView(mContext);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            tvNoticeDesc.setLayoutParams(textParams);
            // Each line gets 1.2 extra pixels plus 1.2 times the normal spacing, 15 sp dark text,
            // matching the version dialog's description lines.
            tvNoticeDesc.setLineSpacing(1.2f, 1.2f);
            tvNoticeDesc.setTextColor(mContext.getResources().getColor(R.color.cl_333333));
            tvNoticeDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvNoticeDesc.setText(noticeDesc[i]);
            llNoticeDesc.addView(tvNoticeDesc, i, textParams);
        }
        tvOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Splits the description on "。" so each sentence gets its own line; String.split drops
     * trailing empty pieces, so "A。B。" gives two lines, "A" and "B". A mandatory update hides the
     * close button, and with the dialog not cancelable the update button is then the only action.
     * The dialog is kept in mUpdateDialog so the close handler can dismiss it.
     */
    private void showNewVersionDialog(final VersionInfo versionInfo) {
        mUpdateDialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = View.inflate(getActivity(), R.layout.dialog_version_update, null);
        mUpdateDialog.setCancelable(false);
        RelativeLayout rlClose = (RelativeLayout) dialogView.findViewById(R.id.rl_version_close);
        LinearLayout rlDescList = (LinearLayout) dialogView.findViewById(R.id.rl_version_desc);
        TextView tvVersionNum = (TextView) dialogView.findViewById(R.id.tv_version_num);
        TextView tvOrdinaryUpdate = (TextView) dialogView.findViewById(R.id.tv_ordinary_update);

        tvVersionNum.setText("发现新版本" + versionInfo.getAppLatestVersion());
        //版本说明按句号分行显示
        String[] versionDescArray = versionInfo.getVersionDesc().split("。");
        for (int i = 0; i < versionDescArray.length; i++) {
            TextView tvVersionDesc = new TextView(mContext);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            tvVersionDesc.setLayoutParams(textParams);
            tvVersionDesc.setLineSpacing(1.2f, 1.2f);
            tvVersionDesc.setTextColor(mContext.getResources().getColor(R.color.cl_333333));
            tvVersionDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvVersionDesc.setText(versionDescArray[i]);
            rlDescList.addView(tvVersionDesc, i, textParams);
        }
        if (versionInfo.getIsMandatory()) {
            rlClose.setVisibility(View.GONE);
        } else {
            rlClose.setVisibility(View.VISIBLE);
        }
        tvOrdinaryUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The update button does not dismiss the dialog, so it is still open when the user
                // comes back from the download page.
                downLoadNewVersion(versionInfo.getDownLoadUrl());
            }
        });
        rlClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the optional update dialog is one of the paths that goes on to the
                // system notice.
                mUpdateDialog.dismiss();
                if (mContext.isLogin()) {
                    querySystemNoticeMsg();
                }
            }
        });
        mUpdateDialog.show();
        mUpdateDialog.setContentView(dialogView);
    }


    /**
     * Opens the download URL with a plain ACTION_VIEW intent and leaves the download to whichever
     * app handles it; a URL no installed app can handle makes startActivity throw
     * ActivityNotFoundException.
     */
    private void downLoadNewVersion(String downLoadUrl) {
        Uri uri = Uri.parse(downLoadUrl);
        Intent downloadIntent = new Intent();
        downloadIntent.setAction(Intent.ACTION_VIEW);
        downloadIntent.setData(uri);
        startActivity(downloadIntent);
    }

    //查询app系统消息接口
    private void querySystemNoticeMsg() {
        // Fetches the system notice with the client id and the SESSIONNO token header, and shows
        // showAppSystemNoticeDialog only for code "200"; failures and other codes show nothing.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("clientId", mContext.getClientId());
            HashMap<String, String> headParams = new HashMap<>();
            headParams.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headParams, Constants.QUERY_SYSTEM_NOTICE, requestJson.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject reqMsg = new JSONObject(responseData);
                                    String code = reqMsg.getString("code");
                                    if (code.equals("200")) {
                                        String data = reqMsg.getString("data");
                                        JSONObject noticeObj = new JSONObject(data);
                                        String content = noticeObj.getString("content");
                                        showAppSystemNoticeDialog(content);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询广告
     */
    private void queryAdData() {
        // Requests banners of type "1". A parsed reply sets GlobalApplication.isOpenMall from
        // haveMall, where "00" means true, and refills mBannerAdInfoList. initAd then runs whether
        // parsing worked or not, and also on network failure.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("type", "1");
            HttpUtils.sendHttpRequest(Constants.QUERY_BANNER_DATA_URL, requestJson.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAd();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Cleared first, so a reply that fails before any entry leaves
                                    // the list empty and initAd shows the default banner; a partly
                                    // parsed reply keeps the entries read before the error.
                                    mBannerAdInfoList.clear();
                                    JSONObject reqMsg = new JSONObject(responseData);
                                    String data = reqMsg.getString("data");
                                    JSONObject mainObj = new JSONObject(data);
                                    GlobalApplication.isOpenMall = StringUtils.isEquals(mainObj.getString("haveMall"), "00") ? true : false; //是否开通商城
                                    JSONArray array = new JSONArray(mainObj.getString("advertList"));
                                    for (int i = 0; i < array.length(); i++) {
                                        BannerAdInfo bannerAdInfo = new BannerAdInfo();
                                        JSONObject object = array.getJSONObject(i);
                                        bannerAdInfo.setBannerImageUrl(object.getString("picUrl"));
                                        bannerAdInfo.setBannerName(object.getString("name"));
                                        bannerAdInfo.setId(object.getString("id"));
                                        bannerAdInfo.setSkipName(object.getString("skipName"));
                                        bannerAdInfo.setJumpType(object.getString("type"));
                                        // Each entry keeps its id, skipName, type and shopId,
                                        // which startAdActivity later maps to a page and its
                                        // parameters.
                                        bannerAdInfo.setShopId(object.getString("shopId"));
                                        mBannerAdInfoList.add(bannerAdInfo);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                initAd();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询猜你喜欢的商品
     */
    private void queryGoodsGuessYouLike() {
        // Loads recommended goods with isRecommend "1" and shows at most the first 3 from the
        // first channel's goodsList. A non-"200" code, an empty data array (getJSONObject(0)
        // throws), network failure or a parse error hides the section.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("isRecommend", "1");
            HttpUtils.sendHttpRequest(Constants.QUERY_MALL_CHANNEL, requestJson.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRlMainGoodsGuessYouLike.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSuggestGoodsInfoList.clear();
                                try {
                                    JSONObject reqMsg = new JSONObject(responseData);
                                    if (StringUtils.isEquals(reqMsg.getString("code"), "200")) {
                                        mRlMainGoodsGuessYouLike.setVisibility(View.VISIBLE);
                                        JSONArray channelListObj = new JSONArray(reqMsg.getString("data"));
                                        JSONObject channerlObj = channelListObj.getJSONObject(0);
                                        JSONArray goodList = new JSONArray(channerlObj.getString("goodsList"));
                                        for (int i = 0; i < goodList.length(); i++) {
                                            // With 8 goods, entries 0, 1 and 2 are added and the
                                            // loop breaks at the fourth.
                                            if (i < 3) {
                                                MallChannelInfo mallChannelInfo = new MallChannelInfo();
                                                JSONObject goodsObj = goodList.getJSONObject(i);
                                                mallChannelInfo.setGoodsId(goodsObj.getString("goodsId"));
                                                mallChannelInfo.setGoodsName(goodsObj.getString("goodsName"));
                                                mallChannelInfo.setSellingPrice(goodsObj.getString("sellingPrice"));
                                                mallChannelInfo.setGoodsPicture(goodsObj.getString("goodsPicture"));
                                                mallChannelInfo.setShopType(goodsObj.getString("shopType"));
                                                mallChannelInfo.setGoodsLable(goodsObj.getString("goodsLable"));
                                                mallChannelInfo.setGoodsStock(goodsObj.getInt("stock"));
                                                mSuggestGoodsInfoList.add(mallChannelInfo);
                                            } else {
                                                break;
                                            }
                                        }
                                        mGirdSuggestGoodsView.setAdapter(mSuggestGoodsAdapter);
                                        mSuggestGoodsAdapter.notifyDataSetChanged();
                                    } else {
                                        mRlMainGoodsGuessYouLike.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRlMainGoodsGuessYouLike.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Most entries open WebViewActivity: each case sets url, hasClick and needLogin, and sometimes
     * page parameters in object. After the switch, a needLogin tap by a logged-out user opens the
     * login page with those parameters instead; otherwise hasClick with a non-empty url opens that
     * page. Cases that post ShowSurrounFragmentEvent(false), scan, open the park detail, show
     * navigation or refresh location act directly and skip both branches. Any exception, such as
     * an empty list in the park or charge cases, is caught and logged.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            JSONObject object = new JSONObject();
            String url = "";
            boolean hasClick = false;
            boolean needLogin = false;
            switch (v.getId()) {
                case R.id.imgview_single_ad_view:   //广告
                    // The single image opens an ad only when exactly one banner exists; with
                    // several, the carousel handles taps through mAdCycleViewListener.
                    if (mBannerAdInfoList.size() == 1) {
                        startAdActivity(mBannerAdInfoList.get(0));
                    }
                    break;
                case R.id.iv_main_scan:    //扫一扫
                    startActivity(new Intent(getActivity(), CaptureActivity.class));
                    break;
                case R.id.rl_item_room_parking:     //租位订单
                    url = Constants.MAIN_ROOM_PARKING;
                    hasClick = true;
                    break;
                case R.id.rl_item_bill:     //我的账单
                    url = Constants.USER_USER_BILL;
                    hasClick = true;
                    needLogin = true;

                    break;
                case R.id.rl_item_car_pay:  //扫码停车
                    url = Constants.MAIN_CAR_PAY;
                    hasClick = true;
                    needLogin = true;

                    break;
                case R.id.rl_item_month_card:  //我的会员卡
                    url = Constants.USER_MONTH_CARD;
                    hasClick = true;
                    needLogin = true;

                    break;
                case R.id.rl_main_search_cell:  //搜索框
                    EventBus.getDefault().post(new ShowSurrounFragmentEvent(false));
                    break;
                case R.id.rl_main_msg:  //消息
                    url = Constants.USER_MSG_URL;
                    hasClick = true;
                    needLogin = true;

                    break;
                case R.id.rl_owe_order_cell:  //欠费订单跳转
                    // One owed order goes straight to payment through queryParkpayssn, without the
                    // login check below; several open the park record page filtered to "04"; zero
                    // does nothing.
                    hasClick = false;
                    if (oweParkOrderNum == 1) {
                        queryParkpayssn();
                    } else if (oweParkOrderNum > 1) {
                        object.put("filter", "04");
                        url = Constants.USER_PARK_RECORD;
                        hasClick = true;
                        needLogin = true;

                    }
                    break;
                case R.id.rl_charge_status:  //充电桩状态
                    // Reads entry 0, so an empty mInChargeList throws here and ends in the catch
                    // at the bottom.
                    object.put("orderId", mInChargeList.get(0).getOrderId());
                    url = Constants.SCAN_CHARGE_STATE;
                    hasClick = true;
                    break;

                case R.id.tv_more_news:   //更多资讯
                    url = Constants.MAIN_NEWS_LIST;
                    hasClick = true;
                    break;
                case R.id.rl_near_other_parking:
                    EventBus.getDefault().post(new ShowSurrounFragmentEvent(false));
                    break;
                case R.id.rl_near_parking_item:
                    startDetailActivity();
                    break;
                // Opens the navigation chooser with entry 0's latitude, longitude and address as
                // the destination.
                case R.id.imgview_parking_navigation:
                    //跳转高德、百度进行导航
                    showNavigationSheetDialog(mParkingList.get(0).getParkLatitude(), mParkingList.get(0).getParkLongtitude(), mParkingList.get(0).getParkAddre());
                    break;
                case R.id.view_map:
                    EventBus.getDefault().post(new ShowSurrounFragmentEvent(false));
                    break;
                case R.id.iv_location_refresh:  //定位
                    // Each tap stops the running location client, creates and starts a new one with
                    // mMyLocListener and spins the refresh icon. Its first fix recenters the map and
                    // reloads nearby parking.
                    mLocationClient.stop();
                    isFirstLocate = true;
                    mLocationClient = new LocationClient(getActivity().getApplicationContext());
                    mLocationClient.registerLocationListener(mMyLocListener);
                    mLocationClient.start();
                    mIvLocationRefresh.startAnimation(mQueryLocationAnimation);
                    break;
                default:
                    break;

            }

            // needLogin is checked first, so a logged-out user reaches the login page even when
            // url is set.
            if (needLogin && !mContext.isLogin()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_PARAM_INTENT", object.toString());
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            } else if (hasClick && !StringUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", url);
                intent.putExtra("WEBVIEW_PARAM_INTENT", object.toString());
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the park info page for mParkingList entry 0, appending parkCode and distance to the
     * URL as they are, and sends an empty JSON object as the page parameter. Unlike the other page
     * launches it sets no native title bar extra and calls the fragment's own startActivity.
     */
    private void startDetailActivity() {
        JSONObject object = new JSONObject();
        Intent intent = new Intent();
        String parkCode = mParkingList.get(0).getParkElecId();
        String distance = mParkingList.get(0).getRang();
        String url = Constants.PARK_PARK_INFO + "?parkCode=" + parkCode + "&distance=" + distance;
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", url);
        intent.putExtra("WEBVIEW_PARAM_INTENT", object.toString());
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Popup and the two end points built by showNavigationSheetDialog; the item handler reads them
     * when a row is tapped.
     */
    private NavigationPopupWindow navPop;
    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;


    /**
     * Builds the popup and its item handler; the start is the stored application location and
     * address, the end the park's coordinates and name. The Baidu map option gets the points
     * unchanged, the other option gets both converted by MapDecryptUtil.bd_decrypt; each first
     * checks that its app package is installed and shows a toast if not. tv_cancel dismisses the
     * popup.
     */
    void showNavigationSheetDialog(Double parkLatitude, Double parkLongitude, String title) {
        navPop = new NavigationPopupWindow(getActivity());
        endBean = new LatLonPointBean(parkLatitude, parkLongitude);//将终点位置传递过来
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = title;
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View view) {
                TipBean bStart = new TipBean(startAdress, startBean);
                TipBean bEnd = new TipBean(endAdress, endBean);

                TipBean gaodeStart = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
                TipBean gaodeEnd = new TipBean(endAdress, MapDecryptUtil.bd_decrypt(endBean));

                switch (view.getId()) {
                    case R.id.tv_open_baidu_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                            MapDecryptUtil.jumpToBaiduMap(mContext, bStart, bEnd, "driving");
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                        }
                        break;
                    case R.id.tv_open_gaode_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                            MapDecryptUtil.jumpToGaodeMap(mContext, gaodeStart, gaodeEnd, 0);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                        }
                        break;
                    case R.id.tv_cancel:
                        navPop.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Launches navigation through the map SDK's BaiduMapNavigation from the stored location to the
     * given point; the parameters come longitude first, latitude second. If the map app is
     * missing, a toast from the string resource is shown and nothing else happens; launch failures
     * are caught and logged.
     */
    private void turnUpBaiduNavigation(double longitude, double latitude, String title) {
        if (!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            com.galsatix.gctc.util.T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }
        NaviParaOption para = new NaviParaOption();
        LatLng startPointLL = new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        para.startPoint(startPointLL);
        para.startName(mContext.getLocationAddress());
        LatLng endPointLL = new LatLng(latitude, longitude);
        para.endPoint(endPointLL);
        para.endName(title);
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图区域
     */

    //更新地图经纬视角
    private void upDateMapStatu(double lat, double lng) {
        // Jumps the map straight to the point at zoomNum with no animation, unlike the animated
        // move on the first location fix.
        final LatLng cenpt = new LatLng(lat, lng);                                                                //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(zoomNum)
                .build();                                                                                           //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);                         //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);


    }

    //查询附近的停车场
    private void queryParkingInfoList(final double lat, final double lng) {
        // Asks for parks within range "3000" of the point, sending gps as "longitude,latitude"
        // with sort "00"; the reply's gps strings use the same order, so "X,Y" gives longitude X
        // and latitude Y. Code "200" refills mParkingList and shows its count; any other code
        // hides the park card and shows "共0个". Network failure, other codes and parse errors all
        // end in a marker redraw, which leaves no park markers when the list is empty.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("token", mContext.getToken());
            requestJson.put("appVersion", "gctc.v1.1.1");
            requestJson.put("clientId", mContext.getClientId());
            requestJson.put("deviceType", "1");
            requestJson.put("gps", lng + "," + lat);
            requestJson.put("range", "3000");
            requestJson.put("type", "");
            requestJson.put("sort", "00");
            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, requestJson.toString(), new CommonHttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mParkingList.clear();
                            drawParkingMarkerStateIcon(mParkingList);
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!com.galsatix.jsjklibrary.utils.StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mParkingList.clear();
                                    JSONObject reqMsg = new JSONObject(responseData);
                                    String code = reqMsg.getString("code");
                                    if (StringUtils.isEquals(code, "200")) {
                                        String data = reqMsg.getString("data");
                                        JSONObject recordObj = new JSONObject(data);
                                        String recommendNum = recordObj.getString("recommendNum");
                                        String parkList = recordObj.getString("parklist");
                                        JSONArray array = new JSONArray(parkList);
                                        for (int i = 0; i < array.length(); i++) {
                                            ParkingNewInfo parkingInfo = new ParkingNewInfo();
                                            JSONObject object = array.getJSONObject(i);
                                            parkingInfo.setParkElecId(object.getString("parkelecid"));
                                            parkingInfo.setType(object.getString("type"));//类型：00路内外一体化，10路内小区，20路外
                                            parkingInfo.setParkName(object.getString("name"));
                                            parkingInfo.setParkAddre(object.getString("adr"));
                                            // gps must split into at least two parts on the comma;
                                            // otherwise the index throws and the catch empties the
                                            // whole list.
                                            parkingInfo.setParkLongtitude(Double.valueOf(object.getString("gps").split(",")[0]));
                                            parkingInfo.setParkLatitude(Double.valueOf(object.getString("gps").split(",")[1]));
                                            parkingInfo.setRang(object.getString("range"));
                                            parkingInfo.setCarseatSum(object.getString("carseatsum"));
                                            parkingInfo.setCarseatLeft(object.getString("carseatleft"));
                                            // ifsupporthold and ifparse become booleans only for
                                            // the text "1"; any other value is false.
                                            parkingInfo.setIsSupportHold(object.getString("ifsupporthold").equals("1"));
                                            parkingInfo.setIsParse(object.getString("ifparse").equals("1"));
                                            parkingInfo.setFareRuleId(object.getString("fareruleid"));
                                            parkingInfo.setFareRuleDesc(object.getString("fareruledesc"));
                                            parkingInfo.setChargeShow(object.getString("chargeshow"));
                                            parkingInfo.setIsRecommend(object.getString("isRecommend"));
                                            parkingInfo.setIfelec(object.getString("ifelec"));
                                            parkingInfo.setParkStatus(object.optString("parkStatus", "0"));
                                            // A park whose parkStatus is "1" is left out of the
                                            // list, the count and the markers; the parks after it
                                            // are still read. A missing parkStatus defaults to "0",
                                            // so the park is kept.
                                            if (parkingInfo.getParkStatus().equals("1")) {
                                                continue;
                                            } else
                                                mParkingList.add(parkingInfo);
                                        }
                                        // With 4 parks kept the label reads "共4个"; a reply whose
                                        // parks all have parkStatus "1" shows "共0个".
                                        if (ListUtils.isEmpty(mParkingList)) {
                                            mTvRecommendParkingNum.setText("共0个");
                                        } else {
                                            mTvRecommendParkingNum.setText("共" + mParkingList.size() + "个");
                                        }
                                    } else {
                                        mRlayoutParkingItem.setVisibility(View.GONE);
                                        mTvRecommendParkingNum.setText("共0个");
                                    }
                                    drawParkingMarkerStateIcon(mParkingList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mParkingList.clear();
                                    drawParkingMarkerStateIcon(mParkingList);
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //绘制停车word标签[空闲车位/总共车位]
    private void drawParkingMarkerStateIcon(ArrayList<ParkingNewInfo> parkingList) {

        // Removes every overlay from the map, empties the tracked marker lists and draws
        // mParkingList again. The parameter is only logged; addMarkers always reads the
        // mParkingList field.
        L.i("TAG", "drawMarkerStateIcon  parkingList.size(): " + parkingList.size());
        mBaiduMap.clear();

        if (!ListUtils.isEmpty(mTextMarkerList)) {
            mTextMarkerList.clear();
        }
        if (!ListUtils.isEmpty(mMarkerList)) {
            mMarkerList.clear();
        }
        addMarkers();
    }


    /**
     * One marker per park in list order: an inflated view with the icon from getMarkerDrawable and
     * the free-space count, rendered to a bitmap. Counts above 99 show "99+", so 150 shows "99+"
     * and 42 shows "42"; carseatLeft must be an integer string or parseInt throws. Each title is
     * the marker's index and its zIndex twice that, so park 3 gets title "3" and zIndex 6 and
     * later parks draw over earlier ones.
     */
    private void addMarkers() {
        int i = 0;
        for (Iterator<ParkingNewInfo> it = mParkingList.iterator(); it.hasNext(); ) {
            ParkingNewInfo parkingInfo = it.next();
            String value = parkingInfo.getCarseatLeft();
            double longtitude = Double.valueOf(parkingInfo.getParkLongtitude());
            double latitude = Double.valueOf(parkingInfo.getParkLatitude());
            LatLng dbCenter = new LatLng(latitude, longtitude);
            View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.view_map_unselect_marker, null);
            ImageView markerIcon = (ImageView) view.findViewById(R.id.iv_marker);
            TextView tvCarseatLeft = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
            markerIcon.setImageDrawable(getMarkerDrawable(parkingInfo, false));
            int carseatLeft = Integer.parseInt(parkingInfo.getCarseatLeft());
            if (carseatLeft > 99) {
                tvCarseatLeft.setText("99+");
            } else {
                tvCarseatLeft.setText(carseatLeft + "");
            }
            BitmapDescriptor dbDescripter = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));           //根据dbcenter和dbDescripter构造MarkerOption，用于在地图上添加Marker
            OverlayOptions distroiesBOption = new MarkerOptions()
                    .anchor(0.5f, 0.2f)
                    .icon(dbDescripter)
                    .draggable(false)
                    .animateType(MarkerOptions.MarkerAnimateType.grow)
                    .position(dbCenter)
                    .title("" + i)
                    .zIndex(0 + i * 2);
            mMarkerList.add((Marker) mBaiduMap.addOverlay(distroiesBOption));
            i++;
        }
    }


    /**
     * Measures the view at its natural size with UNSPECIFIED specs and lays it out before reading
     * its drawing cache; a view that was never attached has zero size until this is done.
     * destroyDrawingCache first drops any earlier cache, and the returned bitmap belongs to the
     * view's cache.
     */
    private Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * 根据停车数量显示地图标签背景
     * 余位充足：carLeftRate > 0.4
     * 缺位：carLeftRate <= 0.4  && carLeftRate > 0.05
     * 无位：carLeftRate <= 0.05
     */
    private Drawable getMarkerDrawable(ParkingNewInfo dianBoInfo, boolean isSelect) {
        // The rate comes from MathematicsUtils.integerDivision with scale argument 2, and a total
        // of 0 or less counts as rate 0, which picks the empty icon. A rate of 0.6 picks the
        // enough icon and 0.2 the short icon. ifelec "0" picks the parking set and "1" the
        // charging set; any other value returns null. isSelect chooses the selected or unselected
        // variant.
        int carSeatLeft = Integer.parseInt(dianBoInfo.getCarseatLeft());
        int carSeatSum = Integer.parseInt(dianBoInfo.getCarseatSum());
        double carLeftRate = carSeatSum <= 0 ? 0 : MathematicsUtils.integerDivision(carSeatLeft, carSeatSum, 2);
        Drawable drawable = null;
        if (carLeftRate > 0.4) {  //余位充足
            if (StringUtils.isEquals(dianBoInfo.getIfelec(), "0")) { //类型：0停车
                drawable = isSelect ? getResources().getDrawable(R.drawable.ic_parking_enough_select) : getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
            } else if (StringUtils.isEquals(dianBoInfo.getIfelec(), "1")) { // 1充电
                drawable = isSelect ? getResources().getDrawable(R.drawable.ic_charge_enough_select) : getResources().getDrawable(R.drawable.ic_charge_enough_unselect);
            }
        } else if (carLeftRate <= 0.05) { //无位
            if (StringUtils.isEquals(dianBoInfo.getIfelec(), "0")) { //类型：0停车
                drawable = isSelect ? getResources().getDrawable(R.drawable.ic_parking_empty_select) : getResources().getDrawable(R.drawable.ic_parking_empty_unselect);
            } else if (StringUtils.isEquals(dianBoInfo.getIfelec(), "1")) { // 1充电
                drawable = isSelect ? getResources().getDrawable(R.drawable.ic_charge_empty_select) : getResources().getDrawable(R.drawable.ic_charge_empty_unselect);
            }
        } else { //缺位
            if (StringUtils.isEquals(dianBoInfo.getIfelec(), "0")) { //类型：0停车
                drawable = isSelect ? getResources().getDrawable(R.drawable.ic_parking_lack_select) : getResources().getDrawable(R.drawable.ic_parking_lack_unselect);
            } else if (StringUtils.isEquals(dianBoInfo.getIfelec(), "1")) { // 1充电
                drawable = isSelect ? getResources().getDrawable(R.drawable.ic_charge_lack_select) : getResources().getDrawable(R.drawable.ic_charge_lack_unselect);
            }
        }
        return drawable;
    }

    /**
     * Required by OnGetGeoCoderResultListener; this class requests only reverse geocoding, so
     * forward results have nothing to handle.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    /**
     * The reverse geocode started on each first fix arrives here and is ignored.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    }




    /**
     * Falls back to a single default banner when there is no data, then hands the list to the
     * carousel starting at item size times 100, 300 for three banners. More than one banner shows
     * the carousel; exactly one shows the static image through loadSingleAdView.
     */
    private void initAd() {
        L.i(getClass(), "更新图片信息！===========");
        if (ListUtils.isEmpty(mBannerAdInfoList)) {
            BannerAdInfo imgInfo = new BannerAdInfo();
            imgInfo.setResourceId(R.drawable.ic_default_banner);
            mBannerAdInfoList.add(imgInfo);
        }
        mAdView.setImageResources(mBannerAdInfoList, mAdCycleViewListener);
        mAdView.setCurrentItem(mBannerAdInfoList.size() * 100);

        if (mBannerAdInfoList.size() > 1) {
            mAdView.setVisibility(View.VISIBLE);
            mImgviewSingleAdView.setVisibility(View.GONE);
        } else if (mBannerAdInfoList.size() == 1) {
            mAdView.setVisibility(View.GONE);
            mImgviewSingleAdView.setVisibility(View.VISIBLE);
            loadSingleAdView(mBannerAdInfoList.get(0));
        }

    }

    /**
     * A banner with no image URL shows its resource id, which is how the default banner appears.
     * Otherwise the banner name is tried as a local file path and decoded with mOptions when it
     * ends in .jpg, .png or .jpeg; other existing files leave the view unchanged. When no such
     * file exists, the URL goes to mHttpPostRequestCommon's cached loader with ic_menu_banner_1
     * for both drawable arguments.
     */
    private void loadSingleAdView(BannerAdInfo bannerAdInfo) {

        if (StringUtils.isEmpty(bannerAdInfo.getBannerImageUrl())) {
            mImgviewSingleAdView.setImageResource(bannerAdInfo.getResourceId());
        } else {
            String mImgPath = "" + bannerAdInfo.getBannerName();
            File file = new File(mImgPath);
            if (file.exists()) {
                if (mImgPath.endsWith(".jpg") || mImgPath.endsWith(".png") || mImgPath.endsWith(".jpeg")) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(mImgPath);
                        Bitmap bm = BitmapFactory.decodeStream(fis, null, mOptions);
                        mImgviewSingleAdView.setImageBitmap(bm); // get bitmap for path
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed in finally whether decoding worked or not; a close
                        // failure is only logged.
                        try {
                            if (null != fis) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (GeneralUtil.isHttpUrl(bannerAdInfo.getBannerImageUrl())) {
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, bannerAdInfo.getBannerImageUrl(), R.drawable.ic_menu_banner_1,
                            R.drawable.ic_menu_banner_1, "", bannerAdInfo.getBannerImageUrl());
                } else {
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, bannerAdInfo.getBannerImageUrl(), R.drawable.ic_menu_banner_1,
                            R.drawable.ic_menu_banner_1, "", bannerAdInfo.getBannerImageUrl());
                }
            }
        }

    }


    /**
     * Maps the banner's jump type to a page: "1" goods detail with goodsId, "2" channel list with
     * name and id, "3" shop info with shopId, "4" shop channel with search value, channel id and
     * shop id, and "5" opens skipName as an external page with IS_INTERNAL_H5_WEBVIEW false. Any
     * other type leaves canJump false and nothing opens.
     */
    private void startAdActivity(BannerAdInfo bannerAdInfo) {
        try {
            JSONObject object = new JSONObject();
            String url = "";
            boolean isInternalWeb = false;
            boolean canJump = false;
            switch (bannerAdInfo.getJumpType()) {
                case "1":  //单品页
                    // The banner's id serves as goodsId for type 1, channelId for types 2 and 4,
                    // and shopId for type 3.
                    object.put("goodsId", bannerAdInfo.getId());
                    isInternalWeb = true;
                    canJump = true;
                    url = Constants.MALL_HOMEPAGE_CHANNEL_DETAIL;
                    break;
                case "2":  //频道页
                    object.put("channelName", bannerAdInfo.getSkipName());
                    object.put("channelId", bannerAdInfo.getId());
                    url = Constants.MALL_HOMEPAGE_CHANNEL_MORE;
                    isInternalWeb = true;
                    canJump = true;
                    break;
                case "3":  //店铺详情
                    object.put("shopId", bannerAdInfo.getId());
                    url = Constants.PARK_SHOP_INFO;
                    isInternalWeb = true;
                    canJump = true;
                    break;
                case "4": //频道详情页
                    object.put("searchValue", bannerAdInfo.getSkipName());
                    object.put("channelId", bannerAdInfo.getId());
                    object.put("shopId", bannerAdInfo.getShopId());
                    url = Constants.MAIN_MALL_SHOP_CHANNEL;
                    isInternalWeb = true;
                    canJump = true;
                    break;
                case "5":  //外部跳转
                    url = bannerAdInfo.getSkipName();
                    isInternalWeb = false;
                    canJump = true;
                    break;
                default:
                    break;
            }

            if (canJump) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", url);
                intent.putExtra("WEBVIEW_PARAM_INTENT", object.toString());
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", isInternalWeb);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a timer that fires at once and then every REFRESH_PARKING_DATA_TIME; its body only
     * posts message 2, so queryParkingStatus runs on the handler's thread. Because the first run
     * is immediate, starting it from a status reply sends one more status query right away.
     */
    private void startRefreshParkingDataTimer() {
        if (freshTimer == null && freshTask == null) {
            freshTimer = new Timer();
            freshTask = new TimerTask() {
                @Override
                public void run() {
                    if (handler != null) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            };
            freshTimer.schedule(freshTask, 0, REFRESH_PARKING_DATA_TIME);
        }
    }

    /**
     * Same pattern with message 1 every 5000 ms; the first message shows mInParkingCurrentPosition
     * immediately.
     */
    private void startTimer() {
        if (timer == null && task == null) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    if (handler != null) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            };
            timer.schedule(task, 0, TIME);
        }
    }

    /**
     * Cancels and clears both fields so a later startTimer can build a new pair; calling it while
     * stopped does nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Cancels and clears the refresh pair in the same way, so startRefreshParkingDataTimer can
     * start it again later.
     */
    private void stopRefreshParkingDataTimer() {
        if (freshTimer != null) {
            freshTimer.cancel();
            freshTimer = null;
        }
        if (freshTask != null) {
            freshTask.cancel();
            freshTask = null;
        }
    }

    /**
     * Pauses the map under the same flag that onResume uses to resume it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (permissionLocation) {
            mMapView.onPause();
        }
    }

    /**
     * Pauses the map again under the same flag; onDestroy is where it is released.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (permissionLocation) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed and set to null, so later location fixes are dropped by the
        // listener's null check.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        mBaiduMap.setMyLocationEnabled(false);
        // After the map view is released, the location layer is turned off, the client stopped and
        // the orientation listener removed from SensorManager; the timers stop last so no new
        // messages are posted to handler.
        mLocationClient.stop();
        ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mMyOrientationListener);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopTimer();
        stopRefreshParkingDataTimer();
    }

    /**
     * Keeps the dots in step with manual swipes as well as the carousel. onPageSelected needs
     * mParkingDotImg to have at least position + 1 entries, which holds when setImageResources
     * built one dot per page of the current adapter.
     */
    private class InParkingViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mParkingDotImg[position].setBackgroundResource(R.drawable.ic_inparking_dot_select);
            for (int i = 0; i < mParkingDotImg.length; i++) {
                if (position != i) {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_unselect);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Handles each fix from the location client: converts it through
     * MapUtils.convertAmpToBaiduLoc, moves the location dot, and stores the point, address, and
     * province and city text in the application object for the navigation helpers. The address
     * label is set through runOnUiThread.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Fixes are ignored once onDestroy has released the map view.
            if (location == null || mMapView == null)
                return;
            baiduLatLng = MapUtils.convertAmpToBaiduLoc(new LatLng(location.getLatitude(),location.getLongitude()));
            // Accuracy radius and direction come from the raw fix, while latitude and longitude
            // come from the converted point.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(location.getDirection())
                    .latitude(baiduLatLng.latitude).longitude(baiduLatLng.longitude).build();
            mBaiduMap.setMyLocationData(locData);
            mCurrntLocation = baiduLatLng;
            mContext.setLocationLatitude(baiduLatLng.latitude);
            mContext.setLocationLongtitude(baiduLatLng.longitude);
            mContext.setLocationAddress(location.getAddrStr());
            // Province and city are joined with no separator.
            mContext.setLocationRegion(location.getProvince() + location.getCity());
            // Only the first fix whose raw longitude is above 1.0 (and the first after a refresh
            // tap) recenters the map with animation and loads nearby parking. A fix with longitude
            // 0.0 or similar never counts as first. Later fixes, every 3000 ms, only move the
            // location dot and update the stored position.
            if (isFirstLocate && Double.compare(location.getLongitude(), 1.0) > 0) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(baiduLatLng));
                isFirstLocate = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(baiduLatLng).zoom(zoomNum);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // Uses mCurrntLocation, which was set to this fix a few lines above.
                queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtils.isEmpty(location.getAddrStr())) {
                        // A leading "中国" is cut off by substring(2), so "中国X省Y市" is shown as
                        // "X省Y市"; an empty address leaves the label unchanged.
                        if (location.getAddrStr().startsWith("中国")) {
                            mTvLocationAddress.setText(location.getAddrStr().substring(2, location.getAddrStr().length()));
                        } else {
                            mTvLocationAddress.setText(location.getAddrStr());
                        }
                    }
                }
            });

        }
    }
}
