/*
 * Binds the header shown above a topic's replies in a BaseItemProvider list. The header holds the
 * reply-order button, praise users, reward line, edit note, class info, keyword view, score mark
 * and an aiwen hint row. Setters store configuration in fields, and each bind reads those fields
 * again. convert casts the item to TopicRewardHeader and hands its TopicBody to bindPraise, which
 * calls bindButtons, bindClazzInfo, bindPraiseUsers, bindKeyWord and bindScore. Clicks go to a
 * GroupViewCallback. markView and keyWordView are assigned during bindPraise, so setScore works
 * only after a bind has run.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.TopicKeyWordView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.bean.TopicRewardHeader;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.PraiseUserActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.util.List;

import config.AppConfig;
import app.format.CountFormatter;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class TopicRewardAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * A View visibility constant applied to llPraiseUser on every bind; through that view it also
     * decides whether rlPraiseUser is hidden when showReward is false.
     */
    private int headerVisibility;
    /**
     * Values 0 and 1 both show the time label, each with its own icon; any other value shows the
     * praise label. bindButtons sends this value back through onItemSelected.
     */
    private int order;
    private int count;
    /**
     * Captured in bindPraise and written by both setScore and bindScore.
     */
    private TextView markView;
    private boolean replyEnabled;
    private String clazzInfo;
    private GroupViewCallback rewardListener;
    /**
     * Set together with personText by setRewardText; a value of 0 hides the reward tag.
     */
    private int rewardCount;
    private TopicKeyWordView keyWordView;
    private boolean keyWordEnabled;
    private Topic topic;
    /**
     * The value 14 hides the order button, and FROM_DETAIL hides the praise-users row.
     */
    private int from;
    private boolean showReward;
    /**
     * Serves both as the bottom padding's visibility and, through the check "> 0", as the switch
     * for the aiwen row. Because VISIBLE is 0, the row can appear only when the padding is
     * INVISIBLE (4) or GONE (8).
     */
    private int bottomPaddingVisibility;
    private View aiwenView;
    private TextView aiwenHintView;
    private IaskInfo iaskInfo;

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIaskInfo(IaskInfo pIaskInfo) {
        iaskInfo = pIaskInfo;
    }

    public void setShowReward(boolean is) {
        this.showReward = is;
    }

    public void setBottomPaddingVisibility(int visibility) {
        this.bottomPaddingVisibility = visibility;
    }

    private String personText;

    public IaskInfo getIaskInfo() {
        return iaskInfo;
    }

    private LayoutInflater inflater;
    /**
     * Starts as GONE, so the load-all view stays hidden until setLoadAllVisibility is called.
     */
    private int loadAllVisibility = View.GONE;

    public void setRewardListener(GroupViewCallback rewardListener) {
        this.rewardListener = rewardListener;
    }

    /**
     * Affects only the keyword view in bindKeyWord and is independent of setReplyEnabled.
     */
    public void setKeyWordEnabled(boolean replyEnabled) {
        this.keyWordEnabled = replyEnabled;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_topic_reward;
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    /**
     * Every item is cast to TopicRewardHeader, so this provider must be registered only for that
     * item type; position is not used.
     */
    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable o, int position) {
        bindPraise(((TopicRewardHeader) o).getTopicBody(), baseViewHolder);
    }

    public void setLoadAllVisibility(int visibility) {
        this.loadAllVisibility = visibility;
    }

    /**
     * A null body returns early and leaves the recycled views as they were. markView and
     * keyWordView are assigned just before bindKeyWord and bindScore, which depend on them.
     */
    public void bindPraise(final TopicBody topicBody, final BaseViewHolder holder) {
        if (topicBody == null) {
            return;
        }
        bindButtons(holder);
        LinearLayout itemView = holder.getView(R.id.llPraiseUser);
        itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the praise-user list with the topic id and praise count. A context that is not an
        // Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        Intent intent = new Intent(context, PraiseUserActivity.class);
        intent.putExtra("topicId", topicBody.getId());
        intent.putExtra("praiseCount", topicBody.getPraise_count());
        if (!Activity.class.isInstance(context)) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
      }
    });

        TextView tvTopicEditTip = (TextView) holder.getView(R.id.TvTopicEditTip);
        // The note is hidden explicitly when its text is blank, so a recycled view does not keep
        // an older note.
        if (StringUtils3.isBlank(topicBody.getUpdateText())) {
            tvTopicEditTip.setVisibility(View.GONE);
        } else {
            tvTopicEditTip.setText(topicBody.getUpdateText());
            tvTopicEditTip.setVisibility(View.VISIBLE);
        }
        bindClazzInfo(holder);

        Button tvReplyOrder = (Button) holder.getView(R.id.btnReplyOrder);
        if (order == 0) {
            tvReplyOrder.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.drawable.icon_topic_reply_position), null, null, null);
            tvReplyOrder.setText(R.string.topic_body_order_tag_time);
            tvReplyOrder.setContentDescription("时间排序");
        } else if (order == 1) {
            tvReplyOrder.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.drawable.icon_topic_reply_invert), null, null, null);
            tvReplyOrder.setText(R.string.topic_body_order_tag_time);
            tvReplyOrder.setContentDescription("时间排序");
        } else {
            tvReplyOrder.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                    R.drawable.icon_topic_reply_position), null, null, null);
            tvReplyOrder.setText(R.string.topic_body_order_tag_parise);
        }
        itemView.setVisibility(headerVisibility);
        View loadAllView = holder.getView(R.id.viewLoadAll);
        loadAllView.setVisibility(loadAllVisibility);
        loadAllView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (rewardListener != null)
          rewardListener.onClose();
      }
    });
        holder.getView(R.id.bottom_padding_bg).setVisibility(bottomPaddingVisibility);
        TextView tvReplayCount = (TextView) holder.getView(R.id.tvReplyCount);
        // The count text is bound and the view is then hidden, so it never shows here.
        holder.setText(R.id.tvReplyCount,
                context.getResources().getString(R.string.topiclist_code_reply) + CountFormatter.formatCount(count));
        tvReplayCount.setVisibility(View.GONE);
        RelativeLayout rlPraiseUser = (RelativeLayout) holder.getView(R.id.rlPraiseUser);

        if (from == 14) {
            tvReplyOrder.setVisibility(View.GONE);
        } else {
            tvReplyOrder.setVisibility(showReward? View.VISIBLE : View.GONE);
        }

        // With showReward false, rlPraiseUser is hidden only if headerVisibility just made
        // llPraiseUser GONE; otherwise the row keeps its earlier visibility.
        if (showReward) {
            rlPraiseUser.setVisibility(View.VISIBLE);
        } else if (itemView.getVisibility() == View.GONE) {
            rlPraiseUser.setVisibility(View.GONE);
        }

        TextView tvRewardTag = (TextView) holder.getView(R.id.tvRewardTag);
        if (rewardCount == 0) {
            tvRewardTag.setVisibility(View.GONE);
        } else {
            // Example: personText "A" and rewardCount 3 give "A" followed by how_user_reward
            // formatted with 3. The span covers everything after personText, so only the count
            // part is colored.
            String content = personText + String.format(context.getString(R.string.how_user_reward), rewardCount);
            final ClickableSpan span = new ClickableSpan() {
                @Override
        public void onClick(View widget) {
        }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Not calling super skips ClickableSpan's default link color and underline, so
                    // the span shows this fixed color without an underline.
                    ds.setColor(0xFF0099FF);
                }
            };
            SpannableString ss = new SpannableString(content);
            ss.setSpan(span, personText.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRewardTag.setText(ss);
            // LinkMovementMethod is what lets the span receive touch events.
            tvRewardTag.setMovementMethod(LinkMovementMethod.getInstance());
            tvRewardTag.setVisibility(View.VISIBLE);
        }

        tvReplyOrder.setEnabled(replyEnabled);

        if(from == CommonConstants.FROM_DETAIL) {
            rlPraiseUser.setVisibility(View.GONE);
        } else {
            bindPraiseUsers(topicBody, holder);
        }

        if (!AppConfig.rewardEnabled) {
            holder.getView(R.id.btnReward).setVisibility(View.GONE);
        }
        markView = (TextView) holder.getView(R.id.tvMark);
        keyWordView = (TopicKeyWordView) holder.getView(R.id.keyWordView);
        bindKeyWord(topicBody);
        bindScore(topicBody);
        // The invalidate is queued on the item view, so it runs after this bind returns.
        holder.itemView.post(new Runnable() {
            @Override
        public void run() {
          holder.itemView.invalidate();
        }
    });

        aiwenView = holder.getView(R.id.rl_aiwen);
        aiwenHintView = holder.getView(R.id.tv_aiwen_hint);

        // The aiwen row needs both a non-VISIBLE bottom padding and a non-null iaskInfo.
        if (bottomPaddingVisibility > 0) {
            if (iaskInfo != null) {
                aiwenView.setVisibility(View.VISIBLE);
                aiwenHintView.setText(iaskInfo.getTipMsg());
            } else {
                aiwenView.setVisibility(View.GONE);
            }
        } else {
            aiwenView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty clazzInfo returns without hiding anything, so the class line keeps whatever
     * visibility it had from the previous bind.
     */
    private void bindClazzInfo(BaseViewHolder holder) {
        if (StringUtils3.isEmpty(this.clazzInfo)) {
            return;
        }
        View topicClazzLine = holder.getView(R.id.TvTopicClazzLine);
        TextView tvTopicClazzInfo = (TextView) holder.getView(R.id.TvTopicClazzInfo);
        topicClazzLine.setVisibility(View.VISIBLE);
        tvTopicClazzInfo.setVisibility(View.VISIBLE);
        tvTopicClazzInfo.setText(this.clazzInfo);
    }

    /**
     * The order value is read from the field at click time, not captured at bind time.
     */
    public void bindButtons(BaseViewHolder baseViewHolder) {
        baseViewHolder.getView(R.id.btnReplyOrder).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (rewardListener != null) {
          rewardListener.onItemSelected(order);
        }
      }
    });
    baseViewHolder.getView(R.id.btnReward).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

    /**
     * Shows up to three names joined by "、" and then a count line. Example: users A, B, C, D with
     * praise_count 4 give "A、B、C " and then pcenter_contents_and + "4 " +
     * pcenter_contents_peoplelikethis. A null name is skipped, but the separator after an earlier
     * name stays, so users A and null give "A、".
     */
    public void bindPraiseUsers(TopicBody topicBody, BaseViewHolder holder) {
        TextView tvPraiseUser = (TextView) holder.getView(R.id.tvPraiseUser);
        TextView tvPraiseCount = (TextView) holder.getView(R.id.tvPraiseCount);
        LinearLayout llPraiseUser = (LinearLayout) holder.getView(R.id.llPraiseUser);
        Button btnReplyOrder = (Button) holder.getView(R.id.btnReplyOrder);
        RelativeLayout rlPraiseUser = (RelativeLayout) holder.getView(R.id.rlPraiseUser);
        List<PraiseUser> praiseUsers = topicBody.getPraise_users();
        String content = "";
        if (praiseUsers != null && !praiseUsers.isEmpty()) {
            llPraiseUser.setVisibility(View.VISIBLE);
            for (int i = 0; i < praiseUsers.size() && i < 3; i++) {
                String userName = praiseUsers.get(i).getUname();
                if (userName != null) {
                    // A separator follows an entry unless it is the third one shown or the last
                    // one in the list.
                    if (i < 2 && i < praiseUsers.size() - 1) {
                        content = content + userName + "、";
                    } else {
                        content += userName;
                    }
                }
            }
            tvPraiseUser.setText(content + " ");
            // Counts of 3 or less print the number itself, with the singular string only for
            // exactly 1; larger counts are prefixed with pcenter_contents_and.
            if (topicBody.getPraise_count() <= 3) {
                String like = topicBody.getPraise_count() == 1 ?
                        context.getString(R.string.pcenter_contents_peoplelikethis1) : context
                        .getString(R.string.pcenter_contents_peoplelikethis);
                tvPraiseCount.setText(topicBody.getPraise_count() + " " + like);
            } else {
                tvPraiseCount.setText(context.getString(R.string.pcenter_contents_and) + topicBody.getPraise_count()
                        + " " + context.getString(R.string.pcenter_contents_peoplelikethis));
            }

            rlPraiseUser.setVisibility(View.VISIBLE);

        } else {
            tvPraiseUser.setText("");
            tvPraiseCount.setText("");
            llPraiseUser.setVisibility(View.GONE);
            // With no praise users, the whole row is hidden only if the order button is hidden as
            // well.
            if (btnReplyOrder.getVisibility() == View.GONE) {
                rlPraiseUser.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置奖励人员名字和人数
     */
    public void setRewardText(String personText, int personCount) {
        // Both values take effect on the next bind, where personText is put in front of the
        // formatted count.
        this.rewardCount = personCount;
        this.personText = personText;
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    public void setClazzInfo(String clazzInfo) {
        this.clazzInfo = clazzInfo;
    }

    public void setHeaderVisibility(int visibility) {
        this.headerVisibility = visibility;
    }

    /**
     * The topic id is set on every call, but visibility changes only when the topic's group deptId
     * is 10000; otherwise the view keeps its previous visibility. The view's own expanded flag is
     * passed back to setExpanded.
     */
    private void bindKeyWord(TopicBody body) {
        keyWordView.setTopicId(body.getId());
        if (topic != null && topic.getGroup() != null) {
            if (topic.getGroup().getDeptId() == 10000) {
                if (keyWordEnabled && !TopicManager.isViewReplyRestricted(topic)) {
                    keyWordView.setVisibility(View.VISIBLE);
                    keyWordView.setExpanded(keyWordView.expanded);
                } else {
                    keyWordView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Example: 4.0 becomes topiclist_rate + ":4", and 0 becomes topiclist_rate alone. 4.5 is shown
     * as "4.5" with no label, because the label is added only in the ".0" branch.
     */
    public void setScore(double score) {
        if (score != 0) {
            markView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(
                            R.drawable.icon_res_marked), null, null, null);
        } else {
            markView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(
                            R.drawable.icon_res_unmark), null, null, null);
        }
        String text = String.valueOf(score);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.indexOf(".0"));
            text = context.getString(R.string.topiclist_rate) + ":" + text;
        }
        if (score == 0) {
            text = context.getString(R.string.topiclist_rate);
        }
        markView.setText(text);
    }

    /**
     * The score block sets visibility first, for the creator or when total_num > 0, but the
     * userAuth block below always decides the final state. With scoreSet 1 the mark is visible and
     * clicks call onShow; otherwise it follows total_num > 0; a null userAuth hides it.
     */
    private void bindScore(TopicBody body) {
        final ScoreItem scoreItem = body.getScore();
        if (scoreItem != null) {
            if (scoreItem.getAvg_score() > 0) {
                if (AccountManager.getInstance().getAccount().getPuid().equals(String.valueOf(body.getCreaterId()))) {
                    markView.setVisibility(View.VISIBLE);
                }
                // Trims ".0" the same way as setScore, but the label is always added, e.g. 3.5
                // gives topiclist_rate + ":3.5".
                String text = String.valueOf(scoreItem.getAvg_score());
                if (text.endsWith(".0")) {
                    text = text.substring(0, text.indexOf(".0"));
                }
                text = context.getString(R.string.topiclist_rate) + ":" + text;
                if (scoreItem.getAvg_score() == 0) {
                    text = context.getString(R.string.topiclist_rate);
                }
                markView.setText(text);

                // The marked icon reflects the viewer's own score (my_score), not the average.
                if (scoreItem.getMy_score() > 0) {
                    markView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                            .getDrawable(
                                    R.drawable.icon_res_marked), null, null, null);
                } else {
                    markView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                            .getDrawable(
                                    R.drawable.icon_res_unmark), null, null, null);
                }
            } else {
                // An average of 0 or less changes only the icon; the text stays as previously
                // bound.
                markView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(
                                R.drawable.icon_res_unmark), null, null, null);
            }

            if (scoreItem.getTotal_num() > 0) {
                markView.setVisibility(View.VISIBLE);
            }
        } else {
            markView.setVisibility(View.GONE);
        }
        if (body.getUserAuth() != null) {
            if (body.getUserAuth().getOperationAuth().getScoreSet() == 1) {
                markView.setVisibility(View.VISIBLE);
                markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (rewardListener != null) {
                rewardListener.onShow();
              }
            }
          });
            } else {
                if (scoreItem != null && scoreItem.getTotal_num() > 0) {
                    markView.setVisibility(View.VISIBLE);
                } else {
                    markView.setVisibility(View.GONE);
                }
            }
        } else {
            markView.setVisibility(View.GONE);
        }
    }
}
