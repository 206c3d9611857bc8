/*
 * Provides a footer for another user's profile with a report row and a hide switch. It inflates
 * its own layout and forwards taps to an OnFooterItemClickListener set by the host. updateView
 * must be called with the profile to reveal both rows for anyone but the current account and to
 * sync the switch with the profile's shield flag.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.Switch;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AboutHisFooter extends LinearLayout {
    public Context mContext;
    public Switch hideHimSwitch;
    public View hideHimLayout, reportLayout;
    public OnFooterItemClickListener itemClickListener;

    public AboutHisFooter(Context context) {
        super(context);
        initView(context);
    }

    public AboutHisFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The layout is inflated without a parent and then added with explicit
     * match-parent/wrap-content params. The report click wraps the listener call in the
     * NBSActionInstrumentation enter/exit pair.
     */
    public final void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View rootView = inflater.inflate(R.layout.footer_abouthis, null);
        this.addView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hideHimLayout = rootView.findViewById(R.id.rlHideHim);
        hideHimSwitch = (Switch) rootView.findViewById(R.id.cbHideHim);
        reportLayout = rootView.findViewById(R.id.rlReport);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    itemClickListener.onReportClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * For the current account's own profile, nothing is changed, so both rows keep the visibility
     * set in the layout.
     */
    public void updateView(UserProfile mUserProfile) {
        if (!isSelf(mUserProfile)) {
            reportLayout.setVisibility(View.VISIBLE);
            hideHimLayout.setVisibility(View.VISIBLE);
            bindHideState(mUserProfile);
        }
    }

    /**
     * Counts as self when either the uid or the puid matches the logged-in account.
     */
    public final boolean isSelf(UserProfile mUserProfile) {
        return StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), mUserProfile.getUid())
                || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), mUserProfile.getPuid());
    }

    /**
     * The listener is detached before setChecked so that the programmatic state (checked when
     * getIsShield() is 1) does not fire onHideChanged. It is reattached afterwards, so only user
     * toggles reach the host.
     */
    public void bindHideState(UserProfile mUserProfile) {
        hideHimSwitch.setOnCheckedChangeListener(null);
        hideHimSwitch.setChecked(mUserProfile.getIsShield() == 1);
        hideHimSwitch.setOnCheckedChangeListener(new HideSwitchListener());
    }

    public class HideSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (itemClickListener != null) {
                itemClickListener.onHideChanged(isChecked);
            }
        }
    }

    /**
     * The listener can be set or replaced at any time, because both callbacks look it up and
     * null-check it only when they fire.
     */
    public void setmFooterItemClickListener(OnFooterItemClickListener mFooterItemClickListener) {
        this.itemClickListener = mFooterItemClickListener;
    }

    public interface OnFooterItemClickListener {
        void onReportClick();

        void onHideChanged(boolean hide);
    }
}
