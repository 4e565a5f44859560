/*
 * Hosts the Flutter UI. It reads the mobile query parameter from the launch URI before the
 * activity is set up, and registers seven platform plugins when the engine is configured.
 */
package com.syterel.park;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.syterel.park.plugin.BLELockPlugin;
import com.syterel.park.plugin.LocationPlugin;
import com.syterel.park.plugin.LongRentPlugin;
import com.syterel.park.plugin.LrParkPlugin;
import com.syterel.park.plugin.NativeViewPlugin;
import com.syterel.park.plugin.RSAPlugin;
import com.syterel.park.plugin.SearchParkPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Flutter 宿主页面: 注册各插件, 并保存启动链接带入的 mobile
 */
public class MainActivity extends FlutterActivity {

    /**
     * 启动链接(Scheme)中的 mobile 参数
     */
    public String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri data = getIntent().getData();
        // getQueryParameter throws on opaque URIs, so isHierarchical is checked first; mobile
        // stays null when there is no URI or no such parameter.
        if (data != null && data.isHierarchical()) {
            mobile = data.getQueryParameter("mobile");
        }
        // mobile is read before super.onCreate because the engine and its plugins are configured
        // during that call.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The super call keeps the default engine setup before the custom plugins are added.
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new RSAPlugin());
        flutterEngine.getPlugins().add(new NativeViewPlugin());
        flutterEngine.getPlugins().add(new LongRentPlugin());
        flutterEngine.getPlugins().add(new LrParkPlugin());
        flutterEngine.getPlugins().add(new LocationPlugin());
        flutterEngine.getPlugins().add(new BLELockPlugin());
        flutterEngine.getPlugins().add(new SearchParkPlugin());
    }
}
