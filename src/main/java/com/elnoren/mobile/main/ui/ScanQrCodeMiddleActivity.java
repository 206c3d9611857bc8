package com.elnoren.mobile.main.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.study.scan.ScanResultActivity;

/**
 * The page a scanned WeChat code (codeUrl) opens: the app can't follow it, so it shows the code's
 * link as the scan result.
 */
public class ScanQrCodeMiddleActivity extends ScanResultActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("result", getIntent().getStringExtra("codeUrl"));
        super.onCreate(savedInstanceState);
    }
}
