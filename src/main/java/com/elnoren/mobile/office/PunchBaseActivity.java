package com.elnoren.mobile.office;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * The attendance screens: the layout of getLayoutId is set, then initWithState binds the views and loads the data.
 */
public abstract class PunchBaseActivity extends BaseActivity {

    public abstract int getLayoutId();

    public abstract void initWithState(Bundle savedInstanceState);

    public abstract void initViews();

    public abstract void initData();

    public abstract void bindListeners();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initWithState(savedInstanceState);
    }
}
