/*
 * Hosts a web viewer with its toolbar hidden. Its page reloads when a local broadcast carrying
 * ACTION_NAME arrives, and its back press steps through a WebBackNavigator before leaving the
 * screen. onActivityCreated builds webAppHelper around webClient and registers RefreshReceiver
 * once; onDestroy unregisters it through hostActivity's LocalBroadcastManager. canPopHistory,
 * updateBackAction and onBackPressed all need onActivityCreated to have run first.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.download.DownloadManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.WebBackNavigator;
import com.elnoren.mobile.webapp.WebViewerParams;

public class WebAppGroupSupermaketFragment extends WebAppViewerFragment {

    /**
     * Action that other code broadcasts locally to make this fragment reload its page; it is the
     * only action in the receiver's filter.
     */
    public static final String ACTION_NAME = "com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment";

    public RefreshReceiver refreshReceiver;
    public WebBackNavigator webAppHelper;

    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            webClient.reload();
        }
    }

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppGroupSupermaketFragment fragment = new WebAppGroupSupermaketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean canPopHistory() {
        return !webAppHelper.onlyInnerPages();
    }

    public void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NAME);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    public void updateBackAction() {
        if (webAppHelper.onlyInnerPages()) {
            setLeftActionText(R.string.tab_home);
        } else {
            setLeftActionText(R.string.back);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webAppHelper = new WebBackNavigator(webClient);
        toolbar.setVisibility(View.GONE);
        // The null check stops a repeated onActivityCreated on the same instance from registering
        // a second receiver.
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            registerRefreshReceiver();
        }
    }

    @Override
    public boolean onBackPressed() {

        if (getView() != null) {
            View optionsPanel = (ViewGroup) getView().findViewById(R.id.web_view_fragment_options_panel);
			if (optionsPanel != null)
                optionsPanel.setVisibility(View.GONE);
        }

        if (sharedUrl != null) {
            DownloadManager.cancelTask(sharedUrl);
            sharedUrl = null;
        }


        // goBack returns false when no further step is possible. A MainTabActivity host then gets
        // the back press, and any other host is finished unless swipe-back is intercepted.
        if (!webAppHelper.goBack()) {
            // 无法再后退时退出当前页面
            if (getActivity() instanceof MainTabActivity) {
                getActivity().onBackPressed();
            } else if (!interceptSwipeBack) {
                getActivity().finish();
            }
        }

        // The close action follows historyNavigator from the base class, not webAppHelper, and is
        // only updated while the fragment is still attached.
        if (isAdded()) {
            if (historyNavigator.onlyInnerPages()) {
                toggleCloseAction(false);
            } else {
                toggleCloseAction(true);
            }
        }

        // Always reports the press as handled, including when the host was just finished.
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null){
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(refreshReceiver);
        }
    }

	public void setLeftActionText(int resId) {
        toolbar.getLeftWebAction().setActionText(resId);
        toolbar.getLeftWebAction().setVisibility(View.VISIBLE);
    }
}
