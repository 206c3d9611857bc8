/*
 * Binds the header shown above a note's replies: the praise user summary, reply count, reply-order
 * button, load-all link and reward line. Callers set display state through the setters before the
 * list binds. convert unwraps the NoteDetailHeader, and bindHeader reads those fields. bindHeader
 * attaches click handlers that forward to the NoteBodyListener, sets texts and visibilities, then
 * lets bindPraiseUsers fill the praise names and count. Several steps set the same button's and
 * container's visibility, so later steps override earlier ones.
 */
package com.elnoren.mobile.note.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import config.AppConfig;
import app.format.CountFormatter;

import java.util.List;

public class NoteDetailHeaderAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
    public LayoutInflater inflater;
    public ViewNoteBody.NoteBodyListener noteBodyListener;
    /**
     * Holds a View visibility constant; the int default 0 equals View.VISIBLE.
     */
    public int praiseVisibility;
    public int replyCount;
    /**
     * Only the value 2 is checked; every other value draws the reverse-order icon.
     */
    public int replyOrder;
    public int loadAllVisibility = View.GONE;
    public boolean showReward;
    /**
     * The reply-order button is shown only while there is more than one reply.
     */
    public boolean showSortView;

    /**
     * Compared with CommonConstants.FROM_SIMPLE; that mode hides the reply-order button and the
     * praise area.
     */
    public int mode;
    /**
     * When 0 the reward line is hidden. Otherwise personText must be set through setRewardInfo,
     * because its length positions the clickable span.
     */
    public int rewardCount;
    public String personText;
    public boolean replyEnabled;



    @Override
    public int getLayoutId() {
        return R.layout.view_note_body_new_header2;
    }

    @Override
    public int getItemViewType() {
        // The view type number this provider is registered under, so items of this type reach it;
        // it must not collide with other providers, such as NoteReplyMoreAdapter's 1000.
        return 600;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        // Assumes every item routed here is a NoteDetailHeader; the cast fails otherwise.
        NoteDetailHeader noteDetailHeader = (NoteDetailHeader) item;
        bindHeader(noteDetailHeader.getmNote(), helper);
    }

    /**
     * 绑定点赞用户列表、回复排序、回复数量等
     */
    public void bindHeader(final NoteInfo note, BaseViewHolder viewHolder) {
        // A missing note leaves the recycled header views as they were.
        if (note == null) {
            return;
        }
        // Handlers are reattached on each bind, and they read noteBodyListener at click time.
        bindHeaderActions(viewHolder);
        View llPraiseUser = (LinearLayout) viewHolder.getView(R.id.llPraiseUser);
        //点赞用户列表
        llPraiseUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Bundle bundle = new Bundle();
                bundle.putString("noteId", note.getCid());
                bundle.putInt("praiseCount", note.getPraise_count());
                FragmentLauncher.startFragment(context, NotePraiseUserFragment.class, bundle);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //编辑话题提示语
        TextView tvTopicEditTip = (TextView) viewHolder.getView(R.id.TvTopicEditTip);
        if (StringUtils3.isBlank(note.getUpdateText())) {
            tvTopicEditTip.setVisibility(View.GONE);
        } else {
            tvTopicEditTip.setText(note.getUpdateText());
            tvTopicEditTip.setVisibility(View.VISIBLE);
        }
        tvTopicEditTip.setVisibility(View.GONE);
        Button btnReplyOrder = (Button) viewHolder.getView(R.id.btnReplyOrder);
        Drawable drawable;
        if (replyOrder == 2) {// 按回复正序
            drawable = context.getResources().getDrawable(R.drawable.icon_topic_reply_position);
            btnReplyOrder.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {// 按回复倒序
            drawable = context.getResources().getDrawable(R.drawable.icon_topic_reply_invert);
            btnReplyOrder.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        llPraiseUser.setVisibility(praiseVisibility);
        viewHolder.getView(R.id.viewLoadAll).setVisibility(loadAllVisibility);

        // The count text is rebuilt from replyCount on each bind, so setReplyCount must run before
        // the list binds or rebinds.
        viewHolder.setText(R.id.tvReplyCount, "回复:" + CountFormatter.formatPlain(replyCount));
        RelativeLayout rlPraiseUser = (RelativeLayout) viewHolder.getView(R.id.rlPraiseUser);
        // In simple mode the reply-order button is hidden, and the praise container goes when its
        // list is hidden. In other modes showReward shows both the button and the container.
        if (mode == CommonConstants.FROM_SIMPLE) {
            btnReplyOrder.setVisibility(View.GONE);
            if (llPraiseUser.getVisibility() == View.GONE) {
                rlPraiseUser.setVisibility(View.GONE);
            }
        } else {
            btnReplyOrder.setVisibility(showReward ? View.VISIBLE : View.GONE);
            if (showReward) {
                rlPraiseUser.setVisibility(View.VISIBLE);
            } else if (llPraiseUser.getVisibility() == View.GONE) {
                rlPraiseUser.setVisibility(View.GONE);
            }
        }
        TextView tvRewardTag = (TextView) viewHolder.getView(R.id.tvRewardTag);
        if (rewardCount == 0) {
            tvRewardTag.setVisibility(View.GONE);
        } else {
            // With a personText of length 4 and a formatted part of length 10, the string has 14
            // characters, and characters 4 to 14 form the clickable span.
            String all = personText + String.format(context.getString(R.string.how_user_reward), rewardCount);
            ClickableSpan span = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the color is set, so the span draws without the default underline.
                    ds.setColor(0xff0099ff);
                }

                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    if (noteBodyListener != null) {
                        noteBodyListener.onRewardUserClick(rewardCount);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            };
            SpannableString spannableString = new SpannableString(all);
            spannableString.setSpan(span, personText.length(), all.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRewardTag.setText(spannableString);
            // LinkMovementMethod is what lets the span receive taps inside the TextView.
            tvRewardTag.setMovementMethod(LinkMovementMethod.getInstance());
            tvRewardTag.setVisibility(View.VISIBLE);
        }
        btnReplyOrder.setEnabled(replyEnabled);
        // Runs after the earlier visibility choices: simple mode always hides the praise
        // container, and other modes let bindPraiseUsers decide.
        if (mode == CommonConstants.FROM_SIMPLE) {
            rlPraiseUser.setVisibility(View.GONE);
        } else {
            bindPraiseUsers(note, viewHolder);
        }

        // Hidden when rewards are off; otherwise the button keeps whatever visibility the layout
        // or a previous bind gave it.
        if(!AppConfig.rewardEnabled){
            viewHolder.getView(R.id.btnReward).setVisibility(View.GONE);
        }
        // Runs last, so showSortView alone decides whether the reply-order button is visible,
        // whatever the earlier steps set.
        viewHolder.setGone(R.id.btnReplyOrder, showSortView);
    }

    public void setShowSortView(boolean showSortView) {
        this.showSortView = showSortView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLoadAllVisibility(int loadAllVisibility) {
        this.loadAllVisibility = loadAllVisibility;
    }

    public void setNoteBodyListener(ViewNoteBody.NoteBodyListener noteBodyListener) {
        this.noteBodyListener = noteBodyListener;
    }

    public void setPraiseVisibility(int visibility) {
        this.praiseVisibility = visibility;
    }

    /**
     * 绑定点赞用户列表
     */
    public void bindPraiseUsers(NoteInfo note, BaseViewHolder baseHolder) {
        TextView tvPraiseUsers = baseHolder.getView(R.id.tvPraiseUser);
        TextView tvPraiseCount = baseHolder.getView(R.id.tvPraiseCount);
        LinearLayout llPraiseUsers = (LinearLayout) baseHolder.getView(R.id.llPraiseUser);
        Button btnReplyOrder = (Button) baseHolder.getView(R.id.btnReplyOrder);
        RelativeLayout rlPraiseUser = (RelativeLayout) baseHolder.getView(R.id.rlPraiseUser);
        List<PraiseUser> users = note.getPraise_users();
        if (users != null && !users.isEmpty()) {
            llPraiseUsers.setVisibility(View.VISIBLE);
            String value = "";
            // Names at most the first three users, separated by "、" with none after the third or
            // the last. A, B, C, D gives "A、B、C", and A, B gives "A、B". Null names are skipped.
            for (int x = 0; x < users.size() && x < 3; x++) {
                PraiseUser user = users.get(x);
                String name = user.getUname();
                if (name != null) {
                    if (x >= 2 || x >= users.size() - 1) {
                        value += name;
                    } else {
                        value += name + "、";
                    }
                }
            }
            tvPraiseUsers.setText(value +" ");
            // The count comes from praise_count, not the list size. A count of 1 uses the singular
            // string and 2 or 3 the plural; a count of 5 gives the "and" string, 5 and the plural.
            if (note.getPraise_count() <= 3) {
                if(note.getPraise_count() == 1){//单个点赞显示
                    tvPraiseCount.setText(note.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis1));
                }else{//多个点赞显示
                    tvPraiseCount.setText(note.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis));
                }

            } else {
                tvPraiseCount.setText(context.getString(R.string.pcenter_contents_and) + " " + note.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis));
            }
            rlPraiseUser.setVisibility(View.VISIBLE);
        } else {
            // Texts are cleared so a recycled header shows no names from another note.
            tvPraiseUsers.setText("");
            tvPraiseCount.setText("");
            llPraiseUsers.setVisibility(View.GONE);
            // Reads the visibility that bindHeader gave the button from mode and showReward,
            // before the final showSortView step. The container is kept only while that button is
            // shown.
            if (btnReplyOrder.getVisibility() == View.GONE) {
                rlPraiseUser.setVisibility(View.GONE);
            }
        }
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplyOrder(int replyOrder) {
        this.replyOrder = replyOrder;
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    /**
     * Stored together because the reward line needs both: personText leads the text and
     * rewardCount fills the formatted part.
     */
    public void setRewardInfo(String personText, int rewardCount) {
        this.rewardCount = rewardCount;
        this.personText = personText;
    }

    /**
     * Wires the reply-order, load-all and reward buttons. Each forwards to noteBodyListener when
     * one is set and does nothing otherwise.
     */
    public void bindHeaderActions(BaseViewHolder baseHolder) {
        Button btnReplyOrder = (Button) baseHolder.getView(R.id.btnReplyOrder);
        btnReplyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (noteBodyListener != null) {
                    noteBodyListener.onReplyOrderClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        baseHolder.getView(R.id.viewLoadAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (noteBodyListener != null) {
                    noteBodyListener.onLoadAllClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button btnReward = (Button) baseHolder.getView(R.id.btnReward);
        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (noteBodyListener != null) {
                    noteBodyListener.onRewardClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setShowReward(boolean showReward) {
        this.showReward = showReward;
    }
}
