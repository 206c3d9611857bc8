/*
 * Footer for a group's detail screen that holds quit and dismiss buttons plus a hidden end-of-list
 * row. Construction inflates the layout, binds its views and reads the current account's uid once.
 * setGroupData compares that uid with the group owner to choose the quit button's text and to
 * decide whether to show the dismiss row. Both buttons only report clicks to the
 * GroupInfoFooterListener, which is read at click time, so it can be set before or after
 * setGroupData.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ChatRoomDetailFooter extends RelativeLayout {
    public Context context;
    public View rootView;
    public Button quitButton;
    public View dismissLayout;
    public Button dismissButton;
    public View memberMoreView;
    public View loadFooterView;
    public TextView loadingText;
    public EMGroup group;
    /**
     * Uid of the account at construction time; this class does not refresh it afterwards.
     */
    public String currentUserId;

    public ChatRoomDetailFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ChatRoomDetailFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatRoomDetailFooter(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        // Inflated without a parent, so the XML root's layout params are not applied; explicit
        // match-parent width and wrap-content height are given when adding it.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_chat_room_footer, null);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
        currentUserId = AccountManager.getInstance().getAccount().getUid();
    }

    public final void bindViews(View view) {
        quitButton = view.findViewById(R.id.btnQuitGroup);
        // The quit button starts hidden, and setGroupData keeps it hidden while still setting its
        // text and click handler.
        quitButton.setVisibility(View.GONE);
        dismissLayout = view.findViewById(R.id.rlDismissGroup);
        dismissButton = view.findViewById(R.id.btnDismissGroup);
        memberMoreView = view.findViewById(R.id.v_member_more);
        loadFooterView = view.findViewById(R.id.vLoadFooter);
        loadingText = loadFooterView.findViewById(R.id.tv_loading);
        // The load row is prepared as a static end-of-list notice with no spinner, then hidden.
        loadFooterView.findViewById(R.id.head_progressBar).setVisibility(View.GONE);
        loadingText.setText(view.getContext().getString(R.string.list_end));
        loadFooterView.setVisibility(View.GONE);
    }

    public void setGroupData(final EMGroup group) {
        // A null group leaves the footer as it was.
        if (group == null) {
            return;
        }
        this.group = group;
        // Owner check is an exact string match of the group's owner id against the stored uid.
        final boolean isOwner = group.getOwner().equals(currentUserId);
        final CurrentUserAuth userAuth;
        quitButton.setVisibility(View.GONE);
        if (isOwner) {
            // Owners get the dismiss wording and others the quit wording; the listener receives
            // the same isOwner flag to tell the two apart.
            quitButton.setText(context.getString(R.string.pcenter_wechat_dismiss));
        } else {
            quitButton.setText(context.getString(R.string.pcenter_wechat_quite));
        }
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instrumentation enter and exit calls bracket each click handler.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onQuitGroup(group, isOwner);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Only non-owners are checked; the user auth is fetched inside the condition, and a null
        // result skips the dismiss row.
        if (!isOwner && (userAuth = UserAuthManager.getInstance().getUserAuth()) != null) {
            if (userAuth.getRole() == 1) { //角色为1时显示解散按钮
                dismissLayout.setVisibility(View.VISIBLE);
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (listener != null) {
                            listener.onDismissGroup(group);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    public final void reset() {

    }

    /**
     * Set through setGroupInfoFooterListener; while null, clicks do nothing beyond the
     * instrumentation calls.
     */
    public GroupInfoFooterListener listener;

    public void setGroupInfoFooterListener(GroupInfoFooterListener groupInfoFooterListener) {
        this.listener = groupInfoFooterListener;
    }

    /**
     * onQuitGroup fires from the quit button with the owner flag; onDismissGroup fires from the
     * dismiss button, which setGroupData only reveals for non-owners with role 1.
     */
    public interface GroupInfoFooterListener {
        void onQuitGroup(EMGroup group, boolean isOwner);

        void onDismissGroup(EMGroup group);
    }

}
