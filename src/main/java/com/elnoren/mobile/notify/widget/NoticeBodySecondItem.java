/*
 * Builds the strip under a notice body: the list of users who praised it, an edit tip, a
 * reply-order button, a load-all link and a reply bar. Taps on the button and the link are
 * forwarded to a NoticeBodyListener that the host sets; with none set they do nothing. setData
 * fills the praise panel and edit tip from a NoticeInfo, while the host toggles the other parts
 * through the visibility setters and picks the order icon with setReplyOrder.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.format.CountFormatter;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 尾部赞美相关，回复相关
 */

public class NoticeBodySecondItem extends LinearLayout {
    public Context context;
    /**
     * Receives reply-order and load-all taps; may be null, which both click handlers check.
     */
    public ViewNoticeBody.NoticeBodyListener noticeBodyListener;
    public TextView praiseUserView, praiseCountView;
    public ImageView praiseBottomLine;//横线
    //回复排序按钮
    public Button replyOrderButton;
    //查看全部
    public View loadAllView;
    public View replyBarView;
    public TextView editTipView;

    public ConstraintLayout praisePanel;
    public RelativeLayout praiseUserLayout;

    public NoticeBodySecondItem(Context context) {
        super(context);
        init(context);
    }

    public NoticeBodySecondItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        initView();
    }

    /**
     * Vertical orientation stacks the inflated children; every view field is looked up here, so
     * the setters rely on initView having run.
     */
    public void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_notice_body_new_header2, this);
        praiseUserLayout = findViewById(R.id.rlPraiseUser);
        praisePanel = findViewById(R.id.llPraiseUser);
        praiseUserView = findViewById(R.id.tvPraiseUser);
        praiseCountView = findViewById(R.id.tvPraiseCount);
        replyOrderButton = findViewById(R.id.btnReplyOrder);
        loadAllView = findViewById(R.id.viewLoadAll);
        praiseBottomLine = findViewById(R.id.ivPraiseBottomLine);

        replyBarView = findViewById(R.id.rlReplyBar);
        editTipView = findViewById(R.id.tvEditTip);

        replyOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (noticeBodyListener != null) {
                    noticeBodyListener.onReplyOrderClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        loadAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                //查看全部回复
                if (noticeBodyListener != null) {
                    noticeBodyListener.onLoadAllClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Fills the praise panel first and always shows the bottom line; a null notice hides both the
     * praise panel and the edit tip.
     */
    public void setData(final NoticeInfo noticeInfo) {
        setPraiseUsers(noticeInfo);

        praiseBottomLine.setVisibility(View.VISIBLE);

        if (noticeInfo != null) {
            // The tip appears only with non-blank update text.
            if (StringUtils3.isBlank(noticeInfo.getUpdateText())) {
                editTipView.setVisibility(View.GONE);
            } else {
                editTipView.setText(noticeInfo.getUpdateText());
                editTipView.setVisibility(View.VISIBLE);
            }
        } else {
            editTipView.setVisibility(View.GONE);
        }

    }

    public void setNoticeBodyListener(ViewNoticeBody.NoticeBodyListener noticeBodyListener) {
        this.noticeBodyListener = noticeBodyListener;
    }

    //排序
    public void setReplyOrder(int order) {
        // 0 picks the ascending icon; any other value picks the descending one.
        if (order == 0) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable
                    .ic_topic_reply_order_asc), null, null, null);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable
                    .ic_topic_reply_order_desc), null, null, null);
        }
    }

    public void setReplyOrderEnable(boolean enabled) {
        replyOrderButton.setEnabled(enabled);
    }

    public void setReplyOrderVisiable(int visible) {
        replyOrderButton.setVisibility(visible);
    }

    public void setPraisePanelVisiable(int visible) {
        praisePanel.setVisibility(visible);
    }

    public void setLoadAllVisibility(int visible) {
        if (loadAllView != null) {
            loadAllView.setVisibility(visible);
        }
    }

    public void setReplyBarVisible(int visible) {
        if (replyBarView != null) {
            replyBarView.setVisibility(visible);
        }
    }

    public void setRlPraiseUserVisibility(int visible) {
        if (praiseUserLayout != null) {
            praiseUserLayout.setVisibility(visible);
        }
    }

    /**
     * With at least one praise user, the panel shows up to three display names and a count
     * sentence, and tapping the row opens the praise list; otherwise both texts are cleared and
     * the panel hidden.
     */
    public void setPraiseUsers(final NoticeInfo noticeInfo) {
        if (noticeInfo != null && noticeInfo.getPraise_users() != null && !noticeInfo.getPraise_users().isEmpty()) {
            praiseUserLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Opens only from a BaseActivity context with a positive praise count, passing
                    // the notice id and the count as extras.
                    if (context instanceof BaseActivity && noticeInfo.getPraise_count() > 0) {
                        Intent intent = new Intent(context, NoticePraiseUserActivity.class);
                        intent.putExtra("noticeId", noticeInfo.getId());
                        intent.putExtra("praiseCount", noticeInfo.getPraise_count());
                        v.getContext().startActivity(intent);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            List<PraiseUser> users = noticeInfo.getPraise_users();
            String names;
            names = "";
            // At most the first three users are named; a null remark is skipped without a
            // separator, so remarks A, null, B give "A、B", then a trailing space is added.
            for (int i = 0, size = users.size(); i < size && i < 3; i++) {
                PraiseUser user = users.get(i);
                String unameRemark = PersonGroupDataManager.getInstance(context).getRemarkByPuidOrDefault
                        (user.getPuid() + "", user.getUname());
                if (unameRemark != null) {
                    if (!names.isEmpty()) {
                        names += "、";
                    }
                    names += unameRemark;
                }
            }
            names += " ";
            // The sentence uses the total praise count, not the number of names shown, formatted
            // by CountFormatter.formatCapped.
            int count = noticeInfo.getPraise_count();
            String showNum = CountFormatter.formatCapped(count);

            String s;
            // A count of 1 uses the singular string; 2, 3 or anything not above 3 uses the plural
            // one; above 3 the "and" string comes first, so five praises give the "and" string, a
            // space, the formatted 5, a space, then the plural string.
            if (count <= 3) {
                if (count == 1) {
                    //一个用户，下面单数
                    s = showNum + context.getString(R.string.pcenter_contents_peoplelikethis1);
                } else {
                    //复数用户
                    s = showNum + context.getString(R.string.pcenter_contents_peoplelikethis);
                }
            } else {
                //超过3个用户，展现总数，下面复数用户
                s = context.getString(R.string.pcenter_contents_and) + " " + showNum + " " + context.getString(R
                        .string.pcenter_contents_peoplelikethis);
            }

            praiseUserView.setText(names);
            praiseCountView.setText(s);
            praisePanel.setVisibility(View.VISIBLE);
        } else {
            praiseUserView.setText("");
            praiseCountView.setText("");
            praisePanel.setVisibility(View.GONE);
        }
    }
}
