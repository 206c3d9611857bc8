/*
 * Header view for a shared-notes page that inflates a layout holding a search row and a title, and
 * shows that row only when several conditions agree. Callers change the shown, allowed and enabled
 * flags through their setters. Each setter recomputes visibility at once from the flags, the
 * global search switch in AppConfig and the current account's industry value. A tap on the search
 * row goes to the single registered OnHomeHeaderClickListener, and until one is set taps do
 * nothing.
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

@NBSInstrumented
public class ShareNotePageHeader extends LinearLayout implements View.OnClickListener {

    // 是否显示
    public boolean allowed;
    public boolean shown = true;
    // 是否启用搜索
    public boolean enabled = true;

    public RelativeLayout searchLayout;
    public TextView titleView;

    public OnHomeHeaderClickListener clickListener;

    public ShareNotePageHeader(Context context) {
        this(context, null);
    }

    public ShareNotePageHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareNotePageHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Inflation must come first: bindViews looks up the search row and title among the
        // inflated children, and registerListeners then needs searchLayout to be non-null.
        inflate(context, R.layout.view_share_note_page_header, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bindViews();
        registerListeners();
    }

    public final void registerListeners() {
        searchLayout.setOnClickListener(this);
    }

    public final void bindViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        titleView = findViewById(R.id.tv_search_title);
    }

    public boolean isSearchVisible() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Restores the default flags but leaves the search row alone; its visibility changes only at
     * the next setter call or updateSearchVisibility.
     */
    public void reset() {
        shown = true;
        allowed = false;
        enabled = true;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
        updateSearchVisibility();
    }

    public void setAllowed(boolean shown) {
        this.allowed = shown;
        updateSearchVisibility();
    }

    public void setSearchEnabled(boolean enabled) {
        this.enabled = enabled;
        updateSearchVisibility();
    }

    /**
     * The row is VISIBLE only if the search switch is non-zero, all three flags are true and the
     * account's industry is not 28; every other case gives GONE. Nothing happens while
     * searchLayout is null. Because allowed starts false, the row is hidden by the first update
     * until setAllowed(true) is called.
     */
    public final void updateSearchVisibility() {
        if (searchLayout != null) {
            if (AppConfig.searchSwitch == 0) {
                searchLayout.setVisibility(View.GONE);
            } else {
                Account account = AccountManager.getInstance().getAccount();
                if (enabled && shown && allowed && account.getIndustry() != 28) {
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls must pair, so the early return for a missing
        // listener also calls exit.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (clickListener == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v.getId() == R.id.rl_search) {
            clickListener.onHomeHeaderClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setOnHomeHeaderClickListener(OnHomeHeaderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnHomeHeaderClickListener {
        void onHomeHeaderClick();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
