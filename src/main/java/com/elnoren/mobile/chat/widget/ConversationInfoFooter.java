/*
 * Shows the bottom section of a group conversation's info screen: one button that quits or
 * dismisses the group, a separate dismiss row shown only by role, and an end-of-list label that
 * starts hidden. Construction inflates and binds the child views and stores the signed-in uid.
 * setGroupData then picks the button's visibility and text from the group type, ownership and the
 * user's role. Button clicks go to the listener, which is read when the click happens, so it can
 * be set before or after setGroupData.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ConversationInfoFooter extends RelativeLayout {

    /**
     * The same button calls onQuitGroup for both quit and dismiss; the boolean is true when the
     * current user owns the group.
     */
    public interface GroupInfoFooterListener {

        void onQuitGroup(EMGroup emGroup, boolean isDismiss);

        void onDismissGroup(EMGroup emGroup);
    }

    /**
     * setGroupData reads this only for course groups the user does not own; it defaults to true.
     */
    public boolean allowQuit = true;
    public GroupInfoFooterListener groupInfoFooterListener;

    public Context context;
    public View footerView;
    public View loadFooterView;
    public TextView loadingText;
    public Button quitButton;
    public View dismissGroupView;
    public View memberMoreView;
    public Button dismissButton;

    public String currentUid;

    public EMGroup group;

    public ConversationInfoFooter(Context context) {
        super(context);
        initView(context);
    }

    public ConversationInfoFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ConversationInfoFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors call this. Inflating with a null parent and then adding with explicit
     * params makes the footer fill the width and wrap its height.
     */
    public final void initView(Context context) {
        this.context = context;
        footerView = LayoutInflater.from(context).inflate(R.layout.view_conversation_info_footer, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(footerView, layoutParams);
        bindViews(footerView);
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * The quit button starts hidden until setAllowQuit or setGroupData shows it. The load row
     * becomes a fixed end-of-list label with its spinner hidden, and the row itself is hidden.
     */
    public final void bindViews(View footerView) {
        quitButton = (Button) footerView.findViewById(R.id.btnQuitGroup);
        quitButton.setVisibility(View.GONE);
        dismissGroupView = footerView.findViewById(R.id.rlDismissGroup);
        dismissButton = (Button) footerView.findViewById(R.id.btnDismissGroup);
        memberMoreView = footerView.findViewById(R.id.v_member_more);
        loadFooterView = footerView.findViewById(R.id.vLoadFooter);
        loadingText = (TextView) loadFooterView.findViewById(R.id.tv_loading);
        View progressAnimView = loadFooterView.findViewById(R.id.head_progressBar);
        progressAnimView.setVisibility(View.GONE);
        loadingText.setText(footerView.getContext().getString(R.string.list_end));
        loadFooterView.setVisibility(View.GONE);
    }

    /**
     * This sets visibility directly, so if it runs after setGroupData it overrides the choice made
     * there; whichever call runs last wins.
     */
    public void setAllowQuit(boolean allowQuit) {
        this.allowQuit = allowQuit;
        quitButton.setVisibility(allowQuit ? View.VISIBLE : View.GONE);
    }

    /**
     * A null group is ignored and the earlier state stays. For example, a non-owner of a course
     * group with allowQuit false gets a hidden button, while the owner of a chat room gets a
     * visible button with dismiss text.
     */
    public void setGroupData(final EMGroup emGroup) {
        if (emGroup == null) {
            return;
        }
        this.group = emGroup;
        // A group with no owner loaded counts as not owned; currentUid is read once in initView,
        // so an account switch after inflation is not seen here.
        final boolean isOwner = emGroup.getOwner() != null && emGroup.getOwner().equals(currentUid);
        final boolean isCourse = ChatManager.isCourseGroup(emGroup);
        final boolean isChatRoom = ChatManager.isChatRoomGroup(emGroup);
        // A course group shows the button to its owner, or to others if allowQuit is set. A chat
        // room shows it only to its owner. Any other group always shows it.
        if (isCourse) {
            if (isOwner) {
                quitButton.setVisibility(View.VISIBLE);
            } else {
                quitButton.setVisibility(allowQuit ? View.VISIBLE : View.GONE);
            }
        } else if (isChatRoom) {
            if (isOwner) {
                quitButton.setVisibility(View.VISIBLE);
            } else {
                quitButton.setVisibility(View.GONE);
            }
        } else {
            quitButton.setVisibility(View.VISIBLE);
        }
        // The text depends only on ownership and whether the group is a course; chat rooms and
        // ordinary groups share the same strings.
        if (isOwner) {
            quitButton.setText(isCourse ? context.getString(R.string.grouplist_Dismiss) : context.getString(R.string.pcenter_wechat_dismiss));
        } else {
            quitButton.setText(isCourse ? context.getString(R.string.grouplist_Quit) : context.getString(R.string.pcenter_wechat_quite));
        }
        // The handler keeps the emGroup and isOwner values from this call, so calling setGroupData
        // again replaces it with fresh values.
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (groupInfoFooterListener != null) {
                    groupInfoFooterListener.onQuitGroup(emGroup, isOwner);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Each call hides the row first, so a group bound earlier cannot leave it showing.
        dismissGroupView.setVisibility(View.GONE);
        if (!isOwner) {//已经有群主权限的人群主看不到解散班级的选项
            CurrentUserAuth auth = UserAuthManager.getInstance().getUserAuth();
            // Returning here leaves the dismiss row hidden.
            if (auth == null) return;
            // Only role 1 sees the dismiss row and gets its click handler; for any other role the
            // row stays hidden and has no new handler.
            if (auth.getRole() == 1) {
                dismissGroupView.setVisibility(View.VISIBLE);
                dismissButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (groupInfoFooterListener != null) {
                            groupInfoFooterListener.onDismissGroup(emGroup);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

    }


    /**
     * The listener can be replaced at any time, because the click handlers read this field when
     * the click happens.
     */
    public void setGroupInfoFooterListener(GroupInfoFooterListener groupInfoFooterListener) {
        this.groupInfoFooterListener = groupInfoFooterListener;
    }
}
