/*
 * Checks the "我的" tab of HomepageFragmentActivity under Robolectric against the API server. A
 * login token stored before myTab builds the activity decides which account's balance, counts,
 * name and phone are loaded; with none stored the tab shows placeholders. Rows are clicked and the
 * started intent's URL and parameters are compared as one string. The tests wait on the "¥" prefix
 * of the balance text as the sign that the account answer has arrived.
 */
package com.galsatix.gctc.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.gctc.ApiTestServer;
import com.galsatix.gctc.R;
import com.galsatix.gctc.activity.homepage.HomepageFragmentActivity;
import com.galsatix.gctc.common.Constants;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPageFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiTestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiTestServer.stop();
    }

    /** The tabs as the splash opens them, switched to "我的". */
    private static Activity myTab() {
        Activity home = Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_homepage);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Picks the tab by its text, so the test keeps working if the tabs are reordered.
            if ("我的".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks the row and consumes the one intent it started; a missing parameter extra reads as
     * "null".
     */
    private static String opened(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        return page.getStringExtra("WEBVIEW_URL_INTENT") + " " + page.getStringExtra("WEBVIEW_PARAM_INTENT");
    }

    @Test
    public void storedLoginShowsTheMembersAccountAndItsPages() throws Exception {
        // The token is stored before the tabs are built, so the fragment's first load already
        // sends it.
        ApiTestServer.storeLogin("token-1001");
        Activity home = myTab();
        ApiTestServer.await(() -> text(home, R.id.tv_balance).startsWith("¥"));

        assertEquals("¥12.5", text(home, R.id.tv_balance));
        assertEquals("3", text(home, R.id.tv_coupon_count));
        assertEquals("120", text(home, R.id.tv_integral_count));
        assertEquals("99+", text(home, R.id.tv_unread_msg_count));
        assertEquals("停车达人", text(home, R.id.tv_user_name));
        assertFalse(shown(home, R.id.tv_please_set_name));
        assertEquals("138****5678", text(home, R.id.tv_user_tel));
        assertFalse(shown(home, R.id.rl_user_is_no_login));
        assertEquals(Constants.USER_MY_RECHARGE + " {}", opened(home, R.id.rlayout_balance));

        // The invite row toggles its popup: the first click shows it, the second dismisses the
        // same window.
        home.findViewById(R.id.rlayout_app_invited).performClick();
        PopupWindow invite = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(invite.isShowing());
        assertTrue(((TextView) invite.getContentView().findViewById(R.id.tv_share_title)).getText().toString().endsWith("你也来试试吧！"));
        home.findViewById(R.id.rlayout_app_invited).performClick();
        assertFalse(invite.isShowing());
    }

    @Test
    public void balanceBadgeAndNameTexts() throws Exception {
        ApiTestServer.storeLogin("token-1002");
        // token-1002 has no name set, so the prompt to set one is shown in place of the name.
        Activity second = myTab();
        ApiTestServer.await(() -> text(second, R.id.tv_balance).startsWith("¥"));
        assertEquals("¥12.0", text(second, R.id.tv_balance));
        assertEquals("42", text(second, R.id.tv_unread_msg_count));
        assertTrue(shown(second, R.id.tv_please_set_name));
        assertFalse(shown(second, R.id.tv_user_name));

        ApiTestServer.storeLogin("token-1003");
        Activity third = myTab();
        ApiTestServer.await(() -> text(third, R.id.tv_balance).startsWith("¥"));
        assertEquals("¥0.05", text(third, R.id.tv_balance));
        assertFalse(shown(third, R.id.tv_unread_msg_count));
    }

    @Test
    public void leavingBeforeTheAnswerCrashesNothing() throws Exception {
        ApiTestServer.storeLogin("token-1001");
        // Runs the whole lifecycle to destroy while the account request hangs; its later failure
        // must not throw from UserPageFragment.
        String thrown = ApiTestServer.unanswered(() -> Robolectric.buildActivity(HomepageFragmentActivity.class).setup().pause().stop().destroy());
        assertFalse(thrown, thrown.contains("UserPageFragment"));
    }

    @Test
    public void loggedOutShowsPlaceholdersAndOpensTheLoginPageFirst() {
        Activity home = myTab();
        assertEquals("- -", text(home, R.id.tv_balance));
        assertEquals("- -", text(home, R.id.tv_coupon_count));
        assertEquals("- -", text(home, R.id.tv_integral_count));
        assertTrue(shown(home, R.id.rl_user_is_no_login));
        assertFalse(shown(home, R.id.tv_user_tel));

        // Logged out, the balance and parking-record rows open the login page without parameters,
        // and the login row opens it with empty ones. Settings need no login and carry the app
        // version.
        assertEquals(Constants.MY_HOMEPAGE_LOGIN + " null", opened(home, R.id.rlayout_balance));
        assertEquals(Constants.MY_HOMEPAGE_LOGIN + " null", opened(home, R.id.rlayout_parking_record));
        assertEquals(Constants.MY_HOMEPAGE_LOGIN + " {}", opened(home, R.id.rl_user_is_no_login));
        assertEquals(Constants.USER_ACCOUNT_SET + " {\"appVersion\":\"1.1.1\"}", opened(home, R.id.rlayout_user_setting));
    }
}
