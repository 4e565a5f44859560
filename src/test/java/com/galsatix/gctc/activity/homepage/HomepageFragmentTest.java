/*
 * Drives the home tab of HomepageFragmentActivity under Robolectric against the API server.
 * homeTab prepares each run before the activity is built: stored consent, an optional login token,
 * granted permissions, a geocoder answer and a GPS fix. The token picks which account's data the
 * server returns. The tests then wait on the main looper for parks, orders, banners, news and the
 * dialogs to appear. Two of the fragment's private members, its location client and two private
 * methods, are reached by reflection, always on the first fragment of the activity's fragment
 * manager.
 */
package com.galsatix.gctc.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.galsatix.gctc.ApiTestServer;
import com.galsatix.gctc.R;
import com.galsatix.gctc.bean.BannerAdInfo;
import com.galsatix.gctc.bean.ParkingNewInfo;
import com.galsatix.gctc.common.Constants;
import com.galsatix.gctc.http.HttpUtils;
import com.galsatix.gctc.start.DeviceGeocoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * DeviceGeocoder is installed as a shadow, so the address shown for a fix is the text given to
 * DeviceGeocoder.answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class HomepageFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiTestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiTestServer.stop();
    }

    /** The tabs as the splash opens them after consent, the location permission given, the GPS with a fix and its address, the login (or none). */
    private static FragmentActivity homeTab(String token) {
        ApiTestServer.storeConsent();
        // With a null token no login is stored, and the fragment loads only what needs none.
        if (token != null) {
            ApiTestServer.storeLogin(token);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // The text on screen is expected to be this answer without its leading country part.
        DeviceGeocoder.answer("中国广东省深圳市南山区滨海大道100号");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.538);
        fix.setLongitude(114.0515);
        // The location manager is given its fix before the activity is built, so the fragment's
        // first lookup finds it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean shown(FragmentActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The H5 page (and its parameters) that the next started screen opens. */
    private static String opened(FragmentActivity home) throws InterruptedException {
        // Peeks, without consuming, until some screen has been started, then consumes that intent.
        // A missing extra reads as "null" in the joined text.
        ApiTestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent page = shadowOf(home).getNextStartedActivity();
        return page.getStringExtra("WEBVIEW_URL_INTENT") + " " + page.getStringExtra("WEBVIEW_PARAM_INTENT");
    }

    @Test
    public void homeTabShowsTheFixParksOrdersBannersNewsThenVersionAndNotice() throws Exception {
        // token-1001 selects the account that has both parked orders and one owed order.
        FragmentActivity home = homeTab("token-1001");
        // PK004 (parkStatus "1") is left out, PK006 beyond it is kept
        ApiTestServer.await(() -> text(home.findViewById(R.id.tv_recommend_parking_num)).equals("共4个"));
        assertEquals("广东省深圳市南山区滨海大道100号", text(home.findViewById(R.id.tv_location_address)));
        BaiduMap map = ((TextureMapView) home.findViewById(R.id.mapview_main)).getMap();
        // The map centre is checked to within 0.001 degrees, not against the fix itself.
        assertEquals(22.544, map.getMapStatus().target.latitude, 0.001);
        assertEquals(114.058, map.getMapStatus().target.longitude, 0.001);
        // Only Marker overlays are counted: one per kept park, matching the count text.
        int markers = 0;
        for (Overlay overlay : map.getOverlays()) {
            markers += overlay instanceof Marker ? 1 : 0;
        }
        assertEquals(4, markers);

        // the parked orders carry no outtime, the owed one does; the owed one is paid with its car and amount
        ApiTestServer.await(() -> shown(home, R.id.rl_owe_order_cell) && ((ViewGroup) home.findViewById(R.id.ll_parking_dot)).getChildCount() == 2);
        assertTrue(shown(home, R.id.vp_parking_status_detail) && shown(home, R.id.ll_parking_dot));
        assertEquals("您有1笔欠费订单，记得去支付哦～", text(home.findViewById(R.id.tv_owe_order_value)));
        home.findViewById(R.id.rl_owe_order_cell).performClick();
        String payment = opened(home);
        // Only a prefix is checked, because parkpayssn carries more text after the order id.
        assertTrue(payment, payment.startsWith(Constants.PARK_SMARTPAY_PAY_WAY + " {\"orderId\":\"OD1001C\",\"parkpayssn\":\"PSOD1001C"));

        ApiTestServer.await(() -> shown(home, R.id.ad_view) && ((ViewGroup) home.findViewById(R.id.list_main_news_view)).getChildCount() > 0);
        // While the banner view is shown, the single-advert image stays hidden.
        assertFalse(shown(home, R.id.imgview_single_ad_view));
        // 7 news are out by now: 6 are shown
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.list_main_news_view)).getChildCount());
        home.findViewById(R.id.tv_more_news).performClick();
        assertEquals(Constants.MAIN_NEWS_LIST + " {}", opened(home));

        // The version dialog comes first, and closing it makes the notice dialog the latest one.
        Dialog version = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.2.0", text(version.findViewById(R.id.tv_version_num)));
        version.findViewById(R.id.tv_ordinary_update).performClick();
        // The update button starts an intent whose data is the APK's URL under the API server.
        assertEquals(System.getProperty(HttpUtils.API_SERVER) + "/download/gctc-1.2.0.apk", shadowOf(home).getNextStartedActivity().getDataString());
        version.findViewById(R.id.rl_version_close).performClick();
        ApiTestServer.await(() -> ShadowDialog.getLatestDialog() != version);
        ViewGroup notice = ShadowDialog.getLatestDialog().findViewById(R.id.ll_notice_desc);
        assertEquals(3, notice.getChildCount());
        assertEquals("6月10日0:00至2:00暂停线上缴费", text(notice.getChildAt(1)));
    }

    private static LocationClient locating(FragmentActivity home) throws Exception {
        // Reads the fragment's private mLocationClient so that a test can check whether it is
        // still started.
        Field client = HomepageFragment.class.getDeclaredField("mLocationClient");
        client.setAccessible(true);
        return (LocationClient) client.get(home.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void locationRefreshStopsTheRunningClientThenRecentersAndReloadsParksOnItsFix() throws Exception {
        FragmentActivity home = homeTab(null);
        ApiTestServer.await(() -> text(home.findViewById(R.id.tv_recommend_parking_num)).equals("共4个"));
        LocationClient first = locating(home);
        LocationManager service = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Location nearTheAirport = new Location(LocationManager.NETWORK_PROVIDER);
        nearTheAirport.setLatitude(22.624);
        nearTheAirport.setLongitude(113.8135);
        // The network provider must be enabled for the simulated network fix to be delivered.
        shadowOf(service).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(service).simulateLocation(nearTheAirport);
        home.findViewById(R.id.iv_location_refresh).performClick();
        // The click must stop the running client at once, before any new fix arrives.
        assertFalse(first.isStarted());
        // The new fix must recentre the map and reload the parks, this time one of them.
        ApiTestServer.await(() -> text(home.findViewById(R.id.tv_recommend_parking_num)).equals("共1个"));
        assertEquals(113.82, ((TextureMapView) home.findViewById(R.id.mapview_main)).getMap().getMapStatus().target.longitude, 0.001);
    }

    @Test
    public void deniedLocationIsNotAskedAgainOnResume() {
        ApiTestServer.storeConsent();
        // Only RECORD_AUDIO is granted, so the fine-location permission is requested during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<HomepageFragmentActivity> controller = Robolectric.buildActivity(HomepageFragmentActivity.class).setup();
        Object asked = shadowOf(controller.get()).getLastRequestedPermission();
        Fragment home = controller.get().getSupportFragmentManager().getFragments().get(0);
        home.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        // assertSame checks the identical request object, so any new request after the denial made
        // on resume would fail the test.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void leavingStopsLocatingAndAnAnswerAfterwardsCrashesNothing() throws Exception {
        // Every request goes to a socket that never answers, so the answers fail only after the
        // fragment is gone; no trace may point into HomepageFragment.
        String thrown = ApiTestServer.unanswered(() -> {
            FragmentActivity home = homeTab(null);
            LocationClient client = locating(home);
            // commitNow removes the fragment synchronously, so the client must already be stopped
            // on the next line.
            home.getSupportFragmentManager().beginTransaction().remove(home.getSupportFragmentManager().getFragments().get(0)).commitNow();
            assertFalse(client.isStarted());
            return null;
        });
        assertFalse(thrown, thrown.contains("HomepageFragment"));
    }

    @Test
    public void owedOrdersOpenTheRecordPageForSeveralAndHideForNone() throws Exception {
        // token-1002 has two owed orders, so the cell opens the parking record filtered by "04"
        // instead of one payment.
        FragmentActivity several = homeTab("token-1002");
        ApiTestServer.await(() -> shown(several, R.id.rl_owe_order_cell));
        assertEquals("您有2笔欠费订单，记得去支付哦～", text(several.findViewById(R.id.tv_owe_order_value)));
        assertFalse(shown(several, R.id.rl_parking_status));
        several.findViewById(R.id.rl_owe_order_cell).performClick();
        assertEquals(Constants.USER_PARK_RECORD + " {\"filter\":\"04\"}", opened(several));

        FragmentActivity none = homeTab("token-1003");
        // Waits for the news as a sign that the page's loads have come in; only then does the
        // hidden owed-order cell mean anything.
        ApiTestServer.await(() -> ((ViewGroup) none.findViewById(R.id.list_main_news_view)).getChildCount() > 0);
        assertFalse(shown(none, R.id.rl_owe_order_cell));
    }

    @Test
    public void markerIconFollowsTheFreeSeatRate() throws Exception {
        FragmentActivity home = homeTab(null);
        // Each case gives seats left, seat total, the electric flag and the expected drawable
        // name. Worked bounds: 41 of 100 is enough, 40 and 6 are lacking, 5 is empty, and a zero
        // total gives empty. With flag "1" the charging icons are used, and 150 of 120 counts as
        // enough.
        Method markerDrawable = HomepageFragment.class.getDeclaredMethod("getMarkerDrawable", ParkingNewInfo.class, boolean.class);
        markerDrawable.setAccessible(true);
        String[][] cases = {
                {"41", "100", "0", "ic_parking_enough_unselect"}, {"40", "100", "0", "ic_parking_lack_unselect"},
                {"6", "100", "0", "ic_parking_lack_unselect"}, {"5", "100", "0", "ic_parking_empty_unselect"},
                {"3", "0", "0", "ic_parking_empty_unselect"}, {"150", "120", "1", "ic_charge_enough_unselect"},
                {"1", "100", "1", "ic_charge_empty_unselect"}};
        for (String[] c : cases) {
            ParkingNewInfo park = new ParkingNewInfo();
            park.setCarseatLeft(c[0]);
            park.setCarseatSum(c[1]);
            park.setIfelec(c[2]);
            Object icon = markerDrawable.invoke(home.getSupportFragmentManager().getFragments().get(0), park, false);
            int expected = home.getResources().getIdentifier(c[3], "drawable", home.getPackageName());
            // Compares resource ids through the drawable's shadow; the message names the failing
            // case as left/total.
            assertEquals(c[0] + "/" + c[1], expected, shadowOf((android.graphics.drawable.Drawable) icon).getCreatedFromResId());
        }
    }

    @Test
    public void bannerOpensItsPageByJumpType() throws Exception {
        FragmentActivity home = homeTab(null);
        // Jump types 1 to 4 open internal H5 pages with the banner's ids. Type 5 uses its skip
        // name as the URL, with empty parameters, as a page that is not internal. Type 6 starts
        // nothing.
        Method start = HomepageFragment.class.getDeclaredMethod("startAdActivity", BannerAdInfo.class);
        start.setAccessible(true);
        String[][] cases = {
                {"1", Constants.MALL_HOMEPAGE_CHANNEL_DETAIL + " {\"goodsId\":\"G1\"} true"},
                {"2", Constants.MALL_HOMEPAGE_CHANNEL_MORE + " {\"channelName\":\"洗车\",\"channelId\":\"G1\"} true"},
                {"3", Constants.PARK_SHOP_INFO + " {\"shopId\":\"G1\"} true"},
                {"4", Constants.MAIN_MALL_SHOP_CHANNEL + " {\"searchValue\":\"洗车\",\"channelId\":\"G1\",\"shopId\":\"SH1\"} true"},
                {"5", "洗车 {} false"}};
        // One banner is reused, with only its jump type changed between cases.
        BannerAdInfo banner = new BannerAdInfo();
        banner.setId("G1");
        banner.setSkipName("洗车");
        banner.setShopId("SH1");
        for (String[] c : cases) {
            banner.setJumpType(c[0]);
            start.invoke(home.getSupportFragmentManager().getFragments().get(0), banner);
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(c[1], page.getStringExtra("WEBVIEW_URL_INTENT") + " " + page.getStringExtra("WEBVIEW_PARAM_INTENT")
                    + " " + page.getBooleanExtra("IS_INTERNAL_H5_WEBVIEW", false));
        }
        banner.setJumpType("6");
        start.invoke(home.getSupportFragmentManager().getFragments().get(0), banner);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
