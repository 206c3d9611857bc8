package com.elnoren.mobile.study.home.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.record.viewmodel.RecordManagerViewModel;

/**
 * Manages the common-use records of a unit: hosts RecordManagerFragment, whose menu and list rules
 * follow the mode of Params (0 add and edit, 1 add only, other edit only). Opened with a unit
 * (startWithAdd) it also loads the records that unit offers to add.
 */
public class RecordManagerActivity extends BaseActivity {
    public static final String EXTRA_PARAMS = "params";

    /**
     * What the page manages: its mode, the title, and the unit (fid, dwcode) whose records can be
     * added.
     */
    public static class Params implements java.io.Serializable {
        public int mode;
        public String title;
        public String fid;
        public String dwcode;
    }

    public static void startWithAdd(Activity activity, String title, String fid, String dwcode) {
        Params params = new Params();
        params.mode = 1;
        params.title = title;
        params.fid = fid;
        params.dwcode = dwcode;
        Intent intent = new Intent(activity, RecordManagerActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Params params = (Params) getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (params == null) {
            params = new Params();
        }
        if (params.title != null) {
            setTitle(params.title);
        }
        RecordManagerViewModel viewModel = new ViewModelProvider(this).get(RecordManagerViewModel.class);
        viewModel.initMenu(params);
        if (params.fid != null && params.dwcode != null) {
            viewModel.loadRemoteLogs(params.fid, params.dwcode);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, RecordManagerFragment.newInstance())
                    .commit();
        }
    }
}
