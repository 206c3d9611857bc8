package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;

/**
 * 小组列表: hosts GroupListFragment, handing it the intent's extras (the folder to show, or
 * showGroupPlaza) as its arguments.
 */
public class GroupListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(com.elnoren.mobile.R.id.fl_container, GroupListFragment.newInstance(args)).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the list menu's Scan (991, started from this activity): what the code names is opened
        if (requestCode == 991 && resultCode == RESULT_OK && data != null) {
            com.elnoren.android.scan.ScanResult result = data.getParcelableExtra(com.elnoren.android.scan.ScanHelper.EXTRA_SCAN_RESULT);
            if (result != null && result.scans != null && result.scans.length > 0) {
                new com.elnoren.mobile.main.QrCodeScanHandler(this).handleScanResult(result.scans[0].content);
            }
        }
    }
}
