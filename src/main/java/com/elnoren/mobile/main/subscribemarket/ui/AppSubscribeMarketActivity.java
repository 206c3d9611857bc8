package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.mobile.ApiUrls;

import java.util.Objects;

/**
 * Market screen for apps (AppLauncher opens it for the app site id): the base layout with a single pager page, the
 * app market list (resource type 15, no catalogue level, as AppMarketItemClickListener.openAppMarket opens it).
 */
public class AppSubscribeMarketActivity extends SubscribeMarketActivity {

    @Override
    public AbstractPagerAdapter<?> createPagerAdapter(FragmentManager fm) {
        return new AppPagerAdapter(fm);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleView.setText("应用市场");
        selectBar.setVisibility(View.GONE);
    }

    public class AppPagerAdapter extends AbstractPagerAdapter<Objects> {
        public AppPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ContentCenterResourceFragment();
            Bundle args = new Bundle();
            args.putString("url", ApiUrls.getAppMarketUrl(AppSubscribeMarketActivity.this, "0"));
            args.putString("title", "应用市场");
            args.putInt("resType", 15);
            args.putInt("isCata", 0);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
