/*
 * Vertical header for the home page that inflates a layout with a search area and a title, and
 * forwards taps on the search area to a registered listener. The search area is shown only when
 * three flags, a global search switch and the current account's industry all allow it, and each
 * flag setter recomputes this at once. reset returns the flags to their defaults without touching
 * the view, so a setter or an updateSearchVisibility call is needed before the change shows.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import config.AppConfig;

/**
 * 首页头部
 */
@NBSInstrumented
public class HomePageHeader extends LinearLayout implements View.OnClickListener {

    public OnHomeHeaderClickListener listener;
    public RelativeLayout searchLayout;
    public TextView titleView;
    // 页首是否显示
    public boolean headerShown = true;
    // 是否允许显示搜索
    public boolean searchAllowed;
    // 标题是否显示
    public boolean titleShown = true;

    public HomePageHeader(Context context) {
        this(context, null);
    }

    public HomePageHeader(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * findViews must run after inflate and before initClickListener; otherwise the lookups find
     * nothing and the click listener is set on a null view.
     */
    public HomePageHeader(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        inflate(context, R.layout.view_home_page_header, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        findViews();
        initClickListener();
    }

    public final void initClickListener() {
        searchLayout.setOnClickListener(this);
    }

    public final void findViews() {
        searchLayout = findViewById(R.id.rl_search);
        titleView = findViewById(R.id.tv_search_title);
    }

    public boolean isSearchVisible() {
        return searchLayout.getVisibility() == VISIBLE;
    }

    /**
     * Only the flags change here; the search area keeps its current visibility until the next
     * setter or updateSearchVisibility call.
     */
    public void reset() {
        this.headerShown = true;
        this.searchAllowed = false;
        this.titleShown = true;
    }

    public void setHeaderShown(boolean isShow) {
        this.headerShown = isShow;
        updateSearchVisibility();
    }

    public void setSearchAllowed(boolean isShow) {
        this.searchAllowed = isShow;
        updateSearchVisibility();
    }

    public void setTitleShown(boolean isShow) {
        this.titleShown = isShow;
        updateSearchVisibility();
    }

    public final void updateSearchVisibility() {
        // The null check covers calls made before findViews has assigned the view.
        if (searchLayout != null) {
            // A global searchSwitch of 0 hides the search area whatever the flags are.
            if (AppConfig.searchSwitch == 0) {
                searchLayout.setVisibility(GONE);
                return;
            }

            Account account = AccountManager.getInstance().getAccount();
            // All three flags must be true and the account industry must not be 28. For example,
            // searchAllowed true with titleShown false still hides the search area.
            if (titleShown && headerShown && searchAllowed && account.getIndustry() != 28) {
                searchLayout.setVisibility(VISIBLE);
            } else {
                searchLayout.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // With no listener, the instrumentation exit still runs before returning, so each enter is
        // paired with an exit.
        if (listener == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Only taps on the search area reach the listener.
        if (view.getId() == R.id.rl_search) {
            // 搜索点击
            listener.onSearchClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setOnHomeHeaderClickListener(OnHomeHeaderClickListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the title text; titleShown and the search visibility are left as they are.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public interface OnHomeHeaderClickListener {
        void onSearchClick();
    }
}
