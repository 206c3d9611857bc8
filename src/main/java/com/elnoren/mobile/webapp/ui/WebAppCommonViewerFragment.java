/*
 * Builds a web viewer fragment that shows its toolbar and runs back navigation through a
 * WebBackNavigator wrapped around the inherited webClient. newInstance stores the WebViewerParams
 * under "webViewerParams", and onActivityCreated must run before canPopHistory, updateBackAction
 * or onBackPressed, since all three read the historyNavigator created there. A back press hides
 * the options panel, cancels any pending shared-URL download, then either moves through page
 * history or hands the press to the host activity.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.download.DownloadManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.WebBackNavigator;
import com.elnoren.mobile.webapp.WebViewerParams;

public class WebAppCommonViewerFragment extends WebAppViewerFragment {

    public String simpleName = WebAppCommonViewerFragment.class.getSimpleName();

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppCommonViewerFragment fragment = new WebAppCommonViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean canPopHistory() {
        return !historyNavigator.onlyInnerPages();
    }

    public void updateBackAction() {
        if (historyNavigator.onlyInnerPages()) {
            setLeftActionText(R.string.tab_home);
        } else {
            setLeftActionText(R.string.back);
        }
    }

    public void setLeftActionText(int resId) {
        toolbar.getLeftWebAction().setActionText(resId);
        toolbar.getLeftWebAction().setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        historyNavigator = new WebBackNavigator(webClient);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {

        // While swipe-back is intercepted, the press is consumed with no side effects: panel,
        // download and history stay untouched.
        if (interceptSwipeBack) {
            return true;
        }

        if (getView() != null) {
            View optionsPanel = (ViewGroup) getView().findViewById(R.id.web_view_fragment_options_panel);
			if (optionsPanel != null)
                optionsPanel.setVisibility(View.GONE);
        }

        if (sharedUrl != null) {
            DownloadManager.cancelTask(sharedUrl);
            sharedUrl = null;
        }

        // When isAtRoot is true, a page opened with POST fields is reloaded with reloadPage
        // instead of calling goBack.
        if (historyNavigator.isAtRoot()) {
            if (viewerParams != null && viewerParams.getPostFields() != null) {
                // 带有POST参数时重新加载页面
                reloadPage();
            } else {
                historyNavigator.goBack();
            }
        } else {

            // A MainTabActivity host gets the press. Any other host is finished and the method
            // returns early, which skips the close-action update and the audio stop below.
            if (getActivity() instanceof MainTabActivity) {
                getActivity().onBackPressed();
            } else if (!interceptSwipeBack) {
                getActivity().finish();
                return true;
            }
        }

        if (isAdded()) {
            if (historyNavigator.onlyInnerPages()) {
                toggleCloseAction(false);
            } else {
                toggleCloseAction(true);
            }
        }

        stopSubjectAudio();

        return true;
    }
}
