/*
 * Drives SplashActivity under Robolectric against the API server, which is started once per class
 * on a free loopback port. Time moves only through tick, one second of the main looper's clock per
 * call, so each test steps the splash's delayed work by hand. A first run shows the consent
 * dialog. With consent stored, the splash instead loads an advert and counts down from 3. The
 * tests check that the home tabs are started exactly once whether the countdown ends, skip is
 * pressed or the advert is tapped, and never after the splash has finished.
 */
package com.galsatix.gctc.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.galsatix.gctc.ApiTestServer;
import com.galsatix.gctc.R;
import com.galsatix.gctc.activity.base.WebViewActivity;
import com.galsatix.gctc.activity.homepage.HomepageFragmentActivity;
import com.galsatix.gctc.base.GlobalApplication;
import com.galsatix.gctc.common.Constants;
import com.galsatix.gctc.http.HttpUtils;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiTestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiTestServer.stop();
    }

    /**
     * Advances the main looper clock one second and runs whatever falls due, which is one step of
     * the countdown.
     */
    private static void tick() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void firstRunAsksConsentAndAgreeOpensTheTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The consent dialog comes from delayed work, so it exists only after a tick.
        tick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // getNextStartedActivity consumes each started intent, so each assertion sees the start
        // made by the click just before it.
        dialog.findViewById(R.id.tv_agreement_page).performClick();
        assertEquals(Constants.AGREEMENT_PAGE, shadow.getNextStartedActivity().getStringExtra("WEBVIEW_URL_INTENT"));
        dialog.findViewById(R.id.tv_privacy_page).performClick();
        assertEquals(Constants.PRIVACY_PROTOCOL_PAGE, shadow.getNextStartedActivity().getStringExtra("WEBVIEW_URL_INTENT"));
        // Refusing and pressing back only show toasts; the null below proves neither of them
        // started a screen.
        dialog.findViewById(R.id.btn_negative).performClick();
        assertEquals("点击“同意”后方可使用本软件", ShadowToast.getTextOfLatestToast());
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // Agreeing stores consent in the application, starts the home tabs and finishes the
        // splash.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(HomepageFragmentActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(GlobalApplication.isWhetherShowAppPrivacyPolicy());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closedBeforeTheFirstTickOpensNothingLater() throws Exception {
        // Finishing before the first tick must drop the delayed dialog, so none is ever shown.
        Robolectric.buildActivity(SplashActivity.class).setup().get().finish();
        tick();
        assertNull(ShadowDialog.getLatestDialog());

        SplashActivity withConsent = splashWithAdvert();
        withConsent.finish();
        // Four ticks outlast the three-second countdown, so a countdown still running after finish
        // would have opened the home.
        for (int i = 0; i < 4; i++) {
            tick();
        }
        assertEquals(0, homesOpened(withConsent));
    }

    /**
     * Stores consent so the splash takes the advert path instead of the dialog, then waits for the
     * advert. One tick later the advert view is shown and the button still reads 3, the
     * countdown's start.
     */
    private SplashActivity splashWithAdvert() throws InterruptedException {
        ApiTestServer.storeConsent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the advert's answer is in once Glide has taken its picture for the view
        ApiTestServer.await(() -> splash.findViewById(R.id.advert_img).getTag() != null);
        tick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.advert_view).getVisibility());
        assertEquals("3  跳过", ((Button) splash.findViewById(R.id.delay_time_btn)).getText().toString());
        return splash;
    }

    /**
     * Drains every started intent and counts those naming the home activity, so a second call
     * counts only starts made since the first.
     */
    private static int homesOpened(SplashActivity splash) {
        int homes = 0;
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            homes += next.getComponent().getClassName().equals(HomepageFragmentActivity.class.getName()) ? 1 : 0;
        }
        return homes;
    }

    @Test
    public void countdownOpensTheHomeOnce() throws Exception {
        SplashActivity splash = splashWithAdvert();
        Button skip = splash.findViewById(R.id.delay_time_btn);
        // Worked steps: 3 becomes 2 after one tick and 1 after two, still with no home; two more
        // ticks must open it, and only once.
        tick();
        assertEquals("2  跳过", skip.getText().toString());
        tick();
        assertEquals("1  跳过", skip.getText().toString());
        assertEquals(0, homesOpened(splash));
        tick();
        tick();
        assertEquals(1, homesOpened(splash));
    }

    @Test
    public void skipOpensTheHomeOnce() throws Exception {
        SplashActivity splash = splashWithAdvert();
        splash.findViewById(R.id.delay_time_btn).performClick();
        // Five ticks run past the countdown, so a countdown left running after skip would show up
        // as a second home.
        for (int i = 0; i < 5; i++) {
            tick();
        }
        assertEquals(1, homesOpened(splash));
    }

    @Test
    public void advertTapOpensItsPageByJumpTypeInFrontOfTheHome() throws Exception {
        SplashActivity splash = splashWithAdvert();
        splash.findViewById(R.id.advert_img).performClick();
        // the advert of the data file has jump type "3": the shop page, with its shop id
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constants.PARK_SHOP_INFO, page.getStringExtra("WEBVIEW_URL_INTENT"));
        assertEquals("{\"shopId\":\"S501\"}", page.getStringExtra("WEBVIEW_PARAM_INTENT"));
        assertTrue(page.getBooleanExtra("IS_INTERNAL_H5_WEBVIEW", false));
        // Builds the web screen from the started intent to check that the shop constant resolves
        // to a page under the API server's URL.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(System.getProperty(HttpUtils.API_SERVER) + "/h5/zhtc/index.html#/shop",
                shadowOf((WebView) web.findViewById(R.id.webview_content)).getLastLoadedUrl());
        // The advert page opens in front, and the home still follows it exactly once.
        for (int i = 0; i < 4; i++) {
            tick();
        }
        assertEquals(1, homesOpened(splash));
    }
}
