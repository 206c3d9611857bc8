package com.elnoren.mobile.login.personalInfo;

import android.graphics.Color;
import android.view.View;

import com.elnoren.android.widget.CxToast;

import app.error.ErrorMessages;

/**
 * Paged list of the groups an account created and manages (the about page's managed groups); its
 * rows, paging and empty state are those of the joined-groups list.
 */
public class ManagedGroupFragment extends AddedGroupFragment {

    @Override
    public void onLoadMore() {
        viewModel.fetchCreatedCircles(account.getPuid(), page).observe(this, result -> {
            if (result.isLoading()) {
                if (page == 1) {
                    loadingView.setBackgroundColor(Color.WHITE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else if (result.isSuccess()) {
                handleGroupList(result.data);
            } else if (result.isError()) {
                loadingView.setVisibility(View.GONE);
                footer.showNormalState();
                CxToast.makeText(activity, ErrorMessages.getMessage(result.throwable)).show();
            }
        });
    }
}
