/*
 * Drives the app end to end under Robolectric against a local API server and prints what each
 * screen shows. run starts the server, sets the HttpUtils.API_SERVER property to its URL, runs six
 * steps in a fixed order, and stops the server in finally. The steps share the application, its
 * stored login token and the DeviceGeocoder address, so each step stores the token it needs first.
 * Helpers read started intents through page, flatten visible text with texts, and wait for
 * asynchronous answers with await.
 */
package com.galsatix.gctc.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.galsatix.gctc.R;
import com.galsatix.gctc.activity.base.WebViewActivity;
import com.galsatix.gctc.activity.common.SplashActivity;
import com.galsatix.gctc.activity.homepage.HomepageFragmentActivity;
import com.galsatix.gctc.broadcast.JsCmdBroadcast;
import com.galsatix.gctc.base.GlobalApplication;
import com.galsatix.gctc.common.IntentConstants;
import com.galsatix.gctc.common.PreferenceConstants;
import com.galsatix.gctc.http.HttpUtils;
import com.galsatix.gctc.server.ApiServer;
import com.google.android.material.tabs.TabLayout;
import com.syterel.park.start.Screenshot;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Part G's example: the API stand-in server on loopback, then SplashActivity as the launcher opens it (first run
 * with the privacy consent, then with the advert), the tabs and their pages. It prints what the screens show and
 * saves screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceGeocoder.class)
public class PartGExample {
    /**
     * Extra inputs come from the start.args property, one per line; when the property is unset,
     * the split yields a single empty string.
     */
    private final String[] args = System.getProperty("start.args", "").split("\n");
    private GlobalApplication app;

    private String arg(int index, String otherwise) {
        // An index past the end and an empty line both give the fallback; for example, with
        // start.args unset, arg(0, "token-1001") returns "token-1001".
        return index < args.length && !args[index].isEmpty() ? args[index] : otherwise;
    }

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(0);
        // The property is set before any activity is built, ahead of the first screen's requests.
        System.setProperty(HttpUtils.API_SERVER, server.url());
        System.out.println("API stand-in server: " + server.url());
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
        try {
            splashFirstRun();
            splashAdvert();
            homeTab();
            userPage();
            expiredLogin();
            jsCommand();
        } finally {
            // The server is stopped in finally, so it stops even when a step throws.
            server.stop();
        }
    }

    /** First run, the consent dialog; its links, disagree, back, then agree opens the tabs. */
    private void splashFirstRun() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by one second lets posted and delayed work run, so the consent
        // dialog is showing before getLatestDialog reads it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("consent dialog: " + texts(dialog.findViewById(R.id.dialog_desc).getRootView()));
        dialog.findViewById(R.id.tv_agreement_page).performClick();
        // getNextStartedActivity removes the intent it returns, so reading it right after each
        // click ties each page to the link that started it.
        System.out.println("agreement link opens: " + page(shadowOf(splash).getNextStartedActivity()));
        dialog.findViewById(R.id.tv_privacy_page).performClick();
        System.out.println("privacy link opens: " + page(shadowOf(splash).getNextStartedActivity()));
        dialog.findViewById(R.id.btn_negative).performClick();
        System.out.println("disagree toasts: " + ShadowToast.getTextOfLatestToast());
        // The back key goes straight to the dialog's onKeyDown instead of being dispatched, to see
        // how the dialog itself handles it.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("back toasts: " + ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_positive).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("agree opens: " + next.getComponent().getShortClassName() + ", consent stored: "
                + GlobalApplication.isWhetherShowAppPrivacyPolicy());
    }

    /** With consent: the type-5 advert, its countdown, and its page by jump type. */
    private void splashAdvert() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View advert = splash.findViewById(R.id.advert_img);
        TextView skip = splash.findViewById(R.id.delay_time_btn);
        await(() -> advert.getTag() != null); // Glide took the advert's picture: the answer is in
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second wait, for the drawable itself, so the screenshot shows the picture.
        await(() -> ((ImageView) advert).getDrawable() != null);
        System.out.println("advert shown: " + (advert.getVisibility() == View.VISIBLE) + ", button: " + skip.getText());
        Screenshot.save(splash, "part-g-splash");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The same label is printed again after one more second of looper time to show the
        // countdown moving.
        System.out.println("one second later: " + skip.getText());
        advert.performClick();
        // Two intents are read from this one tap in start order: the first becomes the web page
        // text, and the second is printed by class name.
        String advertPage = page(shadowOf(splash).getNextStartedActivity());
        System.out.println("advert tap opens: " + shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName()
                + ", then in front " + advertPage);
    }

    /** The home tab as the splash opens it, for the stored login, with the location permission and a GPS fix. */
    private void homeTab() throws Exception {
        app.getSharedPreferences(GlobalApplication.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(PreferenceConstants.USER_TOKEN_FLAG, arg(0, "token-1001")).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // The geocoder answer and the device fix are both set before SplashActivity is built, so
        // they are in place from its start.
        DeviceGeocoder.answer("中国广东省深圳市南山区滨海大道100号");
        deviceAt(22.538, 114.0515);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> splash.findViewById(R.id.advert_img).getTag() != null);
        // Tapping skip ends the advert. The intent the splash then starts is handed to
        // HomepageFragmentActivity, so the home screen opens as the splash would open it.
        splash.findViewById(R.id.delay_time_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity home = Robolectric.buildActivity(HomepageFragmentActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ViewGroup news = home.findViewById(R.id.list_main_news_view);
        // Waits for three answers at once: news rows, the owed-order cell made visible, and a park
        // count other than "共0个".
        await(() -> news.getChildCount() > 0 && home.findViewById(R.id.rl_owe_order_cell).getVisibility() == View.VISIBLE
                && !"共0个".contentEquals(((TextView) home.findViewById(R.id.tv_recommend_parking_num)).getText()));
        BaiduMap map = ((TextureMapView) home.findViewById(R.id.mapview_main)).getMap();
        int markers = 0;
        // Only Marker overlays count as park markers; other overlays on the map are skipped.
        for (Overlay overlay : map.getOverlays()) {
            markers += overlay instanceof Marker ? 1 : 0;
        }
        System.out.println("location label: " + ((TextView) home.findViewById(R.id.tv_location_address)).getText() + ", map centre "
                + map.getMapStatus().target + " zoom " + map.getMapStatus().zoom + "; nearby parks "
                + ((TextView) home.findViewById(R.id.tv_recommend_parking_num)).getText() + ", park markers " + markers);
        System.out.println("in-parking pages: " + texts(home.findViewById(R.id.vp_parking_status_detail)) + "dots "
                + ((ViewGroup) home.findViewById(R.id.ll_parking_dot)).getChildCount() + "; " + texts(home.findViewById(R.id.rl_owe_order_cell)));
        home.findViewById(R.id.rl_owe_order_cell).performClick();
        // peekNextStartedActivity does not remove the intent, so the getNextStartedActivity call
        // that follows still finds it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        System.out.println("owed-order banner (one order) opens: " + page(shadowOf(home).getNextStartedActivity()));
        // The carousel's pages sit in the first child of ad_view, and the first page is tapped.
        ViewGroup banners = (ViewGroup) ((ViewGroup) home.findViewById(R.id.ad_view)).getChildAt(0);
        System.out.println("banner carousel shown: " + (home.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE)
                + ", single image shown: " + (home.findViewById(R.id.imgview_single_ad_view).getVisibility() == View.VISIBLE));
        banners.getChildAt(0).performClick();
        System.out.println("a banner opens: " + page(shadowOf(home).getNextStartedActivity()));
        System.out.println("news (" + news.getChildCount() + " rows): " + texts(news));
        home.findViewById(R.id.tv_more_news).performClick();
        System.out.println("more news opens: " + page(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.rl_item_bill).performClick();
        System.out.println("bill cell opens: " + page(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.iv_main_scan).performClick();
        System.out.println("scan opens: " + shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        Dialog version = ShadowDialog.getLatestDialog();
        System.out.println("version dialog: " + texts(version.findViewById(R.id.tv_version_num).getRootView()));
        version.findViewById(R.id.tv_ordinary_update).performClick();
        System.out.println("download opens: " + shadowOf(home).getNextStartedActivity().getDataString());
        version.findViewById(R.id.rl_version_close).performClick();
        // Closing the version dialog lets the next dialog show. Waiting until the newest dialog is
        // a different object avoids reading the closed one again.
        await(() -> ShadowDialog.getLatestDialog() != version);
        Dialog notice = ShadowDialog.getLatestDialog();
        System.out.println("then the system notice: " + texts(notice.findViewById(R.id.ll_notice_desc).getRootView()));
        notice.findViewById(R.id.tv_btn_ok).performClick();
        Screenshot.save(home, "part-g-home");
        // A second fix at a new position is set before the refresh tap, so the printed application
        // coordinates show whether the refresh picked it up.
        deviceAt(22.540, 114.0600);
        home.findViewById(R.id.iv_location_refresh).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("location refresh: the app's location now " + app.getLocationLatitude() + "," + app.getLocationLongtitude());
    }

    /** The GPS and the network both report a fix here. */
    private void deviceAt(double latitude, double longitude) {
        LocationManager service = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each provider is enabled before its fix is simulated, and both fixes carry 10 m
        // accuracy.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(10);
            shadowOf(service).setProviderEnabled(provider, true);
            shadowOf(service).simulateLocation(fix);
        }
    }

    /** The "my" tab for the stored login, a row's page and the invite popup. */
    private void userPage() throws Exception {
        app.getSharedPreferences(GlobalApplication.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(PreferenceConstants.USER_TOKEN_FLAG, arg(0, "token-1001")).commit();
        Activity home = Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_homepage)).getTabAt(1).select();
        TextView balance = home.findViewById(R.id.tv_balance);
        // Waits until the balance starts with "¥", for example "¥12.00", before reading the tab.
        await(() -> balance.getText().toString().startsWith("¥"));
        System.out.println("my tab: " + texts(home.findViewById(R.id.tv_balance).getRootView()));
        home.findViewById(R.id.rlayout_balance).performClick();
        System.out.println("balance row opens: " + page(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.rlayout_app_invited).performClick();
        // Idling runs the queued work, so the popup exists before getLatestPopupWindow reads it.
        ShadowLooper.idleMainLooper();
        System.out.println("invite popup: " + texts(shadowOf(app).getLatestPopupWindow().getContentView()));
        Screenshot.save(home, "part-g");
    }

    /** An unknown token: the answer's code "2001" clears the stored login. */
    private void expiredLogin() throws Exception {
        // Overwrites the token that the earlier steps stored.
        app.getSharedPreferences(GlobalApplication.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(PreferenceConstants.USER_TOKEN_FLAG, "token-expired").commit();
        Activity home = Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_homepage)).getTabAt(1).select();
        // Requires the logged-out state both in the application and on screen before reading the
        // tab.
        await(() -> !app.isLogin() && home.findViewById(R.id.rl_user_is_no_login).getVisibility() == View.VISIBLE);
        System.out.println("unknown token: logged in " + app.isLogin() + "; my tab: " + texts(home.findViewById(R.id.tv_balance).getRootView()));
        home.findViewById(R.id.rlayout_coupon).performClick();
        System.out.println("coupon row, logged out, opens: " + page(shadowOf(home).getNextStartedActivity()));
    }

    /** The JS command receiver, registered in the manifest, parses the command it gets. */
    private void jsCommand() {
        // The command JSON goes under an empty extra key. onReceive is called directly, so the
        // manifest query below checks the receiver's registration on its own.
        Intent command = new Intent(app, JsCmdBroadcast.class).putExtra("", "{\"type\":1}");
        new JsCmdBroadcast().onReceive(app, command);
        System.out.println("receiver registered: " + !app.getPackageManager().queryBroadcastReceivers(command, 0).isEmpty()
                + ", parsed {\"type\":1}");
    }

    /** The page a started WebViewActivity loads, with its parameters. */
    private static String page(Intent intent) {
        // Builds the WebViewActivity the intent names and reads what its WebView last loaded, with
        // the WEBVIEW_PARAM_INTENT extra appended when present.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf((WebView) web.findViewById(R.id.webview_content));
        String params = intent.getStringExtra(IntentConstants.WEBVIEW_PARAM_INTENT);
        return webView.getLastLoadedUrl() + (params == null ? "" : " with " + params);
    }

    /** The texts a person sees in a view tree. */
    private static String texts(View view) {
        // INVISIBLE and GONE both hide the whole subtree, so texts under a hidden parent are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView, including a subclass such as Button, ends the walk. Empty labels add
            // nothing; for example, a layout holding labels "A" and "" gives "[A] ".
            return ((TextView) view).getText().length() > 0 ? "[" + ((TextView) view).getText() + "] " : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Runs the main looper until what the server answered shows (at most 5 s); whether it did. */
    private static boolean await(BooleanSupplier shown) throws InterruptedException {
        // The deadline is in wall-clock milliseconds; each round sleeps 20 ms, so there are at
        // most about 250 rounds.
        long end = System.currentTimeMillis() + 5000;
        while (!shown.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Each round runs all main-looper work that is due, so answers posted to the main
            // thread get applied.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition met in the last round still returns
        // true.
        return shown.getAsBoolean();
    }
}
