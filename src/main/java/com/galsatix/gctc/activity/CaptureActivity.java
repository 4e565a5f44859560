/*
 * Shows the scan screen layout only: onCreate inflates activity_capture, and no camera or decoding
 * code runs here.
 */
package com.galsatix.gctc.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galsatix.gctc.R;

/**
 * 扫一扫页面（只有页面布局，不识别二维码）
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
    }
}
