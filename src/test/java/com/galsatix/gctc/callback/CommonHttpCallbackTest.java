/*
 * Checks when CommonHttpCallback drops the stored login. One path goes end to end: an unknown
 * token answered by the server makes the tab show its logged-out row. The other builds OkHttp
 * responses by hand and passes each one to onResponse with a null call, then reads isLogin.
 * resType "09" and code "2001" clear the login, while a success answer or a body that is not JSON
 * keeps it.
 */
package com.galsatix.gctc.callback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.galsatix.gctc.ApiTestServer;
import com.galsatix.gctc.R;
import com.galsatix.gctc.activity.homepage.HomepageFragmentActivity;
import com.galsatix.gctc.base.GlobalApplication;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonHttpCallbackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiTestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiTestServer.stop();
    }

    @Test
    public void unknownTokenAnswered2001ClearsTheStoredLogin() throws Exception {
        ApiTestServer.storeLogin("token-unknown");
        Activity home = Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        // The logged-out row appearing marks that the server's answer has been handled.
        ApiTestServer.await(() -> home.findViewById(R.id.rl_user_is_no_login).getVisibility() == View.VISIBLE);
        assertFalse(app.isLogin());
    }

    private static boolean loginKeptAfter(String answer) throws Exception {
        // The login is stored again before each answer, so each result reflects that answer alone.
        ApiTestServer.storeLogin("token-1001");
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), answer)).build();
        // The call argument is null, so onResponse here works from the response alone.
        new CommonHttpCallback().onResponse(null, response);
        return ((GlobalApplication) RuntimeEnvironment.getApplication()).isLogin();
    }

    @Test
    public void resType09Or2001ClearsTheLoginOtherAnswersKeepIt() throws Exception {
        assertFalse(loginKeptAfter("{\"resType\":\"09\",\"code\":\"500\"}"));
        assertFalse(loginKeptAfter("{\"code\":\"2001\"}"));
        assertTrue(loginKeptAfter("{\"resType\":\"00\",\"code\":\"200\",\"data\":{}}"));
        assertTrue(loginKeptAfter("not json"));
    }
}
