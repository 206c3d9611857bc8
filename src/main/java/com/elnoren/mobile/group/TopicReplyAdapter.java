/*
 * Binds one topic reply row in a multi-type list: convert casts the item to TopicReply, and
 * bindReply fills the author, organization, floor, time, praise, score, text with mention links
 * and keyword highlight, images and attachments, then builds the row's accessibility description.
 * The host supplies the topic, group, search keyword, screen flag and TopicReplyCallback through
 * setters before binding, and most taps, long presses and menu choices are forwarded to that
 * callback. A long press opens a popup menu whose items depend on authorship and on auth copied
 * from the topic. Shared adapter state includes the checked map, the auth fields, and the
 * scoreView and attachmentFoldView fields, which point at whichever row is being bound. Friend
 * status is looked up on a background executor and applied only if the holder still carries the
 * same reply.
 */
package com.elnoren.mobile.group;

import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.storage.ClipboardHelper;
import app.format.CountFormatter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.views.ReplyItemView;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Provider for item view type 1. Its data list holds Parcelables, but convert casts each bound
 * item to TopicReply without a check, so only TopicReply items may be routed to this provider.
 */
public class TopicReplyAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * Age limit used by bindTime: 1000 × 60 × 6 = 360000 ms. Replies at most this old get the red
     * time color.
     */
    public static final long RECENT_TIME_MILLIS = 1000 * 60 * 6; // 六分钟内
    /**
     * Static, so every instance shares the one executor that loadFriendStatus submits its friend
     * lookups to.
     */
    public static Executor executor = ThreadPools.getExecutor();
    public LayoutInflater inflater;
    public Topic topic;
    public Group group;

    public TopicReplyCallback replyListener;
    public String searchKeyword;
    public PersonGroupDataManager contactsManager;

    /**
     * Maps reply id to the screen checkbox state, and a missing id reads as unchecked. Row taps
     * toggle entries without clearing the others, while setCheckedState leaves a single entry.
     */
    public Map<Long, Boolean> checkedStates = new HashMap<>();
    public int replyMeId;
    public boolean screenShown;
    /**
     * These two fields are re-pointed at the views of the row currently being bound.
     * bindAttachmentFold and bindScore read the fields, so they give correct results only inside
     * the same bindReply call that assigned them.
     */
    public TextView attachmentFoldView;
    public TextView scoreView;

    /**
     * Overwritten from the topic's user auth each time showReplyMenu opens, and read there to
     * decide the edit, pin and delete items.
     */
    public ReplyAuth replyAuth;// 回复管理权限
    public OperationAuth operationAuth;// 操作权限


    public TopicReplyAdapter() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_main_reply;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public void convert(BaseViewHolder viewHolder, Parcelable item, int position) {
        // Both are refreshed on every bind from the provider's context. showReplyMenu inflates
        // with this inflater, so a menu can open only after at least one row has been bound.
        contactsManager = PersonGroupDataManager.getInstance(context);
        inflater = LayoutInflater.from(context);
        bindReply((TopicReply) item, viewHolder, position);
    }

    public void reset() {
    }

    public void setGroup(Group pGroupInfo) {
        this.group = pGroupInfo;
    }

    /**
     * The avatar, reply button, reply area and header handlers call this listener without a null
     * check, so it must be set before rows can be tapped.
     */
    public void setReplyListener(TopicReplyCallback topicReplyListener) {
        this.replyListener = topicReplyListener;

    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    /**
     * Binds one row in a fixed order. bindContentDescription runs last because it reads the
     * author, floor and content texts set earlier, and the attachment and score steps depend on
     * fields assigned at the start of this method.
     */
    public void bindReply(final TopicReply reply, final BaseViewHolder viewHolder, final int position) {
        // Both dividers start hidden so a recycled holder never keeps a line from its previous
        // reply.
        viewHolder.setVisible(R.id.topline, false);
        viewHolder.setVisible(R.id.bottomline, false);
        viewHolder.setVisible(R.id.ivMark, true);
        scoreView = viewHolder.getView(R.id.ivMark);
        // 第一条回复显示一条线的状态控制
        if (null != data && !data.isEmpty()) {
            TopicReply mReply = null;
            // Finds the first TopicReply in data and skips other item types, so the top line is
            // hidden only on the first reply even when header items come before it.
            for (Parcelable obj : data) {
                if (obj instanceof TopicReply) {
                    mReply = (TopicReply) obj;
                    break;
                }
            }
            if (mReply != null && mReply.getId() == reply.getId()) {
                viewHolder.setVisible(R.id.topline, false);
            } else {
                viewHolder.setVisible(R.id.topline, true);
            }
            //设置回复项的底边线
            Parcelable obj = data.get(data.size() - 1);
            TopicReply topicReply = null;
            if (obj instanceof TopicReply) {
                topicReply = (TopicReply) obj;
                if (topicReply != null && topicReply.getId() == reply.getId()) {
                    viewHolder.setVisible(R.id.bottomline, true);
                } else {
                    viewHolder.setVisible(R.id.bottomline, false);
                }
            }
        }
        ImageLoader2.loadImage(context, reply.getPhoto(), (ImageView) viewHolder.getView(R.id.ivAvatar), com.gartetor.R.drawable.icon_user_head_portrait);
        viewHolder.getView(R.id.ivAvatar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous replies (flag 1) ignore avatar taps. Otherwise the creator id and puid
                // are passed on as strings.
                if (reply.getIsAnonymous() != 1) {
                    replyListener.onUserMention(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
                }
            }
        });
        if (contactsManager != null) {
            String nickName = "";
            // A nonzero puid selects the puid lookup, otherwise the uid lookup is used. Each
            // lookup is given the creator name as its default.
            if (reply.getCreaterPuid() != 0) {
                nickName = contactsManager.getRemarkByPuidOrDefault(reply.getCreaterPuid() + "", reply.getCreater_name());
            } else {
                nickName = contactsManager.getRemarkByUidOrDefault(reply.getCreater_id() + "", reply.getCreater_name());
            }
            viewHolder.setText(R.id.tvAuthor, nickName);
        } else {
            viewHolder.setText(R.id.tvAuthor, reply.getCreater_name());
        }
        final TextView tvOrganization = (TextView) viewHolder.getView(R.id.tvOrganization);
        // The label is hidden when the facility is blank or equals the fixed literal, and padding
        // 0 then resets the offset. It is shown only when the group's company flag equals 1, with
        // a 110 dp offset from bindOrganizationPadding.
        if (StringUtils3.isBlank(reply.getCreaterFacility()) || StringUtils3.isEqual("示例单位", reply.getCreaterFacility())) {
            tvOrganization.setVisibility(View.GONE);
            bindOrganizationPadding(0, viewHolder);
        } else if (group != null && group.getIsShowCompanyValue() == 1) {
            tvOrganization.setVisibility(View.VISIBLE);
            tvOrganization.setText(reply.getCreaterFacility());
            bindOrganizationPadding(110, viewHolder);
        } else {
            tvOrganization.setVisibility(View.GONE);
        }

        //筛选
        final LinearLayout llScreen = viewHolder.getView(R.id.ll_screen);
        final ImageView ivScreen = viewHolder.getView(R.id.iv_screen);
        // The checkbox icon follows the adapter-wide screenShown flag set through setScreenShown.
        if (screenShown) {
            ivScreen.setVisibility(View.VISIBLE);
        } else {
            ivScreen.setVisibility(View.GONE);
        }
        final TextView tvScreen = viewHolder.getView(R.id.tv_screen);
        boolean state = checkedStates.get(reply.getId()) == null ? false : checkedStates.get(reply.getId());
        updateScreenState(ivScreen, tvScreen, state);
        llScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current state at tap time rather than the value captured at bind, then
                // stores its inverse. The map changes even with no listener, but the icon and
                // label update only when a listener is set.
                boolean checkState = checkedStates.get(reply.getId()) == null ? false : checkedStates.get(reply.getId());
                checkedStates.put(reply.getId(), !checkState);
                if (replyListener != null) {
                    replyListener.onReplyStatusChanged(position, reply, !checkState);
                    updateScreenState(ivScreen, tvScreen, !checkState);
                }
            }
        });
        bindUserFlower(reply, viewHolder);
        bindFriendState(reply, viewHolder);
        // The floor text is hidden only when the group's show-by-class flag is 1 and the topic
        // tags equal the fixed literal. Every other path shows the floor number.
        if (null != group && null != group.getGroupAuth()) {
            if (group.getGroupAuth().getShowReplyByClass() == 1) {
                if (TextUtils.equals(topic.getTags(), "classId0000001")) {
                    viewHolder.getView(R.id.tvFloor).setVisibility(View.GONE);
                } else {
                    viewHolder.setText(R.id.tvFloor, reply.getFloor());
                }
            } else {
                viewHolder.setText(R.id.tvFloor, reply.getFloor());
            }
        } else {
            viewHolder.setText(R.id.tvFloor, reply.getFloor());
        }


        bindTime(reply, viewHolder);
        bindPraise(reply, viewHolder);
        // bindScore needs the topic for its permission check. With no topic, the score view keeps
        // the visible state set at the start of this method.
        if (topic != null) {
            bindScore(reply, topic, position);
        }
        // The reply button, the reply area, the header and the whole row all call onReplyItemClick
        // with the same reply and position.
        viewHolder.getView(R.id.btnReply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyItemClick(reply, position);
            }
        });
        viewHolder.getView(R.id.rlReply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyItemClick(reply, position);
            }
        });
        viewHolder.getView(R.id.rlReplyHeader).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyItemClick(reply, position);
            }
        });
        bindContent(reply, viewHolder, position);
        bindImages(reply, viewHolder, position);
        final TextView tvEditTip = (TextView) viewHolder.getView(R.id.tvReplyEditTip);
        // The edit tip text is cleared when hidden so a recycled holder does not keep stale text.
        if (StringUtils3.isEmpty(reply.getUpdateText())) {
            tvEditTip.setVisibility(View.GONE);
            tvEditTip.setText("");
        } else {
            tvEditTip.setText(reply.getUpdateText());
            tvEditTip.setVisibility(View.VISIBLE);
        }
        // The cover starts hidden. showReplyMenu shows it while a popup opened from the content
        // text is on screen, and hides it again on dismiss.
        viewHolder.setVisible(R.id.viewCover, false);
        viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyItemClick(reply, position);
                }
            }
        });
        bindAttachments(reply, viewHolder, position);

        // 为contentDescription赋值
        bindContentDescription(viewHolder);
    }

    /**
     * The selected icon and the visible label go together. Passing false deselects the icon and
     * hides the label.
     */
    public final void updateScreenState(ImageView ivScreen, TextView tvScreen, boolean b) {
        ivScreen.setSelected(b);
        if (b) {
            tvScreen.setVisibility(View.VISIBLE);
        } else {
            tvScreen.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定回复附件，未展开时多于一个只显示第一个并显示折叠按钮
     */
    public final void bindAttachments(final TopicReply reply, BaseViewHolder viewHolder, final int position) {
        // attachmentFoldView is re-pointed here and hidden first, so the bindAttachmentFold calls
        // below update this row's fold bar and not a previous row's.
        final AttachmentViewLayout attachmentLayout = viewHolder
                .getView(R.id.attachmentLayout);
        attachmentFoldView = viewHolder
                .getView(R.id.tv_fj_fold);
        attachmentFoldView.setVisibility(View.GONE);
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            // 回复项内容
            final RelativeLayout contentLayout = viewHolder
                    .getView(R.id.rlReplyContent);
            final TextView textView = viewHolder.getView(R.id.tvReplyContent);
            final View coverView = viewHolder.getView(R.id.viewCover);

            final List<Attachment> attachments = reply.getAttachment();
            // 不显示附件尾部视图
            attachmentLayout.setShowTailView(false);
            // When expanded, all attachments are shown with the bar. When collapsed with more than
            // one, only the first is shown with the bar. Example: 3 collapsed attachments show 1
            // item and the bar text 共3个附件. A single attachment is shown with no bar.
            if (reply.isAttachmentFold()) { // 点击展开是显示所有
                bindAttachmentFold(true, reply, attachments.size());
                attachmentLayout.setAttachmentList(attachments);
            } else { // 点击折叠是只显示一个
                if (attachments != null && attachments.size() > 1) {
                    bindAttachmentFold(true, reply, attachments.size());
                    List<Attachment> foldAttachments = new ArrayList<>();
                    foldAttachments.add(attachments.get(0));
                    attachmentLayout.setAttachmentList(foldAttachments);
                } else {
                    bindAttachmentFold(false, reply, 0);
                    attachmentLayout.setAttachmentList(attachments);
                }
            }
            // A long press opens the reply menu anchored on the attachment view, which enables the
            // attachment copy and forward items. Returning false leaves the event unconsumed.
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(boolean isWebattachment,
                                               AttachmentView view) {

                    showReplyMenu(reply, null, view, null, null, position);

                    return false;
                }
            });
            attachmentLayout.setVisibility(View.VISIBLE);
            // The tap is handed to the listener. This adapter never changes isAttachmentFold
            // itself, so the flag has to be changed elsewhere and the row rebound for the list to
            // switch.
            attachmentFoldView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onReplyRecall(reply);
                    }

                }
            });

        }
    }

    /**
     * Called from the loadFriendStatus callback after its recycling check. setGone receives the
     * negated friend flag, and a tap passes the reply to the listener.
     */
    public final void bindFriendButton(final TopicReply reply, BaseViewHolder viewHolder, boolean fri) {
        viewHolder.setGone(R.id.btnFriends, !fri);
        viewHolder.getView(R.id.btnFriends).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyReport(reply);
                }
            }
        });

    }

    // 隐藏用户鲜花统计视图
    public final void bindUserFlower(TopicReply reply, BaseViewHolder viewHolder) {
        StatisUserDataView suv = viewHolder.getView(R.id.userFlower);
        suv.setVisibility(View.GONE);

    }

    /**
     * The text is shown when the reply has at least one mention or non-empty content. Otherwise
     * the text and both listeners are cleared so a recycled view keeps no stale handlers.
     */
    public final void bindContent(final TopicReply reply, BaseViewHolder viewHolder, final int position) {
        final TextView contentText = viewHolder.getView(R.id.tvReplyContent);
        ReplyItemView replyItemView = viewHolder.getView(R.id.vReplyContent);
        replyItemView.setTopicReply(reply);
        if ((reply.getAtTo() != null && !reply.getAtTo().isEmpty())
                || !StringUtils3.isEmpty(reply.getContent())) {
            try {
                final RelativeLayout contentLayout = viewHolder
                        .getView(R.id.rlReplyContent);
                final View coverView = viewHolder.getView(R.id.viewCover);

                bindContentText(reply, viewHolder);

                contentText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onReplyItemClick(reply, position);
                        }
                    }
                });
                // The tag is set after the menu opens to mark that the next link or mention click
                // should be ignored. The span handlers clear it, so exactly one click is
                // swallowed. Returning true consumes the long press.
                contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showReplyMenu(reply, null, contentText, null, coverView, position);
                        v.setTag(com.gartetor.R.id.tag_on_long_clicked, true);
                        return true;
                    }
                });
                contentText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            contentText.setVisibility(View.GONE);
            contentText.setText("");
            contentText.setOnClickListener(null);
            contentText.setOnLongClickListener(null);
        }
    }

    /**
     * Null content is replaced in the reply object itself, so later reads such as the copy menu
     * action see an empty string.
     */
    public final void bindContentText(TopicReply reply, BaseViewHolder viewHolder) {
        if (reply.getContent() == null) {
            reply.setContent("");
        }
        final TextView contentText = viewHolder.getView(R.id.tvReplyContent);
        final List<AtToInfo> atTo = reply.getAtTo();
        // With mentions, spans are applied in this order: mention links, keyword highlight, URL
        // links, then smileys. LinkMovementMethod makes the clickable spans respond to taps.
        if (atTo != null && !atTo.isEmpty()) {
            SpannableStringBuilder ss = new SpannableStringBuilder(
                    reply.getContent());
            linkAtMentions(ss, atTo);
            // 关键词高亮显示
            SpannableStringBuilder stringBuilder = StringUtils3.highlightKeyword(ss, searchKeyword, Color.parseColor("#0099FF"));
            contentText.setText(stringBuilder);
            TextLinkifier.linkify(stringBuilder, new TextLinkifier.LinkCallback() {
                @Override
                public void onEmailClick(String email) {
                }

                @Override
                public void onLinkClick(String url) {
                    // A link click that comes right after a long press is dropped once, because
                    // the long-click handler set the tag. The tag is cleared either way.
                    if (contentText.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.launch(context, url);
                    }
                    contentText.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onPhoneClick(String phone) {
                }
            }, null);
            //表情
            Spannable span = SmileUtils.getSmiledText(context,
                    stringBuilder);
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(span);
        } else {
            // 关键词高亮显示

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(reply.getContent());
            // Without mentions, the same highlight, linkify and smiley steps run on the raw
            // content.
            StringUtils3.highlightKeyword(spannableStringBuilder, searchKeyword, Color.parseColor("#0099FF"));
            TextLinkifier.linkify(spannableStringBuilder, new TextLinkifier.LinkCallback() {
                @Override
                public void onEmailClick(String email) {
                }

                @Override
                public void onLinkClick(String url) {
                    if (contentText.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.launch(context, url);
                    }
                    contentText.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onPhoneClick(String phone) {
                }
            }, null);
            //表情
            Spannable span = SmileUtils.getSmiledText(context, spannableStringBuilder);
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(span);
        }

    }

    /**
     * Every occurrence of every display name of each mention gets a clickable colored span, and a
     * zero-width space is inserted after it. The search resumes after that character. Example: "hi
     * Bob and Bob" with name Bob gets spans at 3–6 and then, since the first insert shifted the
     * text by one, at 12–15, ending at length 16.
     */
    public final void linkAtMentions(SpannableStringBuilder ss, List<AtToInfo> atTo) {
        for (final AtToInfo atTo2 : atTo) {
            String[] names = atTo2.getDisplayNames();
            for (int i = 0; i < names.length; i++) {
                final String nick = names[i];
                int start = 0;
                int end;
                while (start < ss.length()) {
                    // indexOf runs on a fresh string copy on each pass, because insert keeps
                    // changing the builder's contents and offsets.
                    start = ss.toString().indexOf(nick, start);
                    if (start >= 0) {
                        end = start + nick.length() + 0;
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the zero-width space inserted at the
                        // span's end outside the span.
                        ss.setSpan(new ClickableSpan() {
                                       @Override
                                       public void onClick(View widget) {
                                           // Ignores the click that follows a long press, then
                                           // clears the tag so the next tap works.
                                           if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                                               if (replyListener != null) {
                                                   replyListener.onUserMention(atTo2.getUid(), atTo2.getPuid());
                                               }
                                           }
                                           widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                                       }

                                       @Override
                                       public void updateDrawState(TextPaint ds) {
                                           // Only the color is set, and super is not called, so
                                           // the default underline of ClickableSpan is not
                                           // applied.
                                           ds.setColor(0xFF0099FF);
                                       }

                                   }, start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        {// 在名字后插入零宽空格
                            start = start + nick.length();
                            ss.insert(start, "\u200B");
                            start++;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Builds a popup with items chosen for this reply and user, and shows it above the anchor.
     * replyTo, imageData and coverView may be null. imageData is read only for image anchors,
     * coverView is toggled only when given, and replyTo only affects the pin item and is passed on
     * by edit.
     */
    public void showReplyMenu(final TopicReply reply, final TopicReply replyTo, final View anchorView, final TopicImage imageData, final View coverView, final int position) {
        View view = inflater.inflate(R.layout.pw_toolbar_5, null);
        LinearLayout llWrapper = (LinearLayout) view.findViewById(R.id.llItems);
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        pw.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        pw.setOutsideTouchable(true);
        // The cover is hidden on dismiss however the popup closes.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
            }
        });

        Button btnCopy = (Button) view.findViewById(R.id.btn);
        btnCopy.setText(R.string.topiclist_code_Copy);
        btnCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();

                // The copy action depends on the anchor's type, checked in this order. A TextView
                // anchor copies the reply's whole content, an ImageView anchor copies the image
                // from its URL, and an AttachmentView anchor copies its attachment.
                if (anchorView instanceof TextView) {
                    ClipboardHelper
                            .create(context)
                            .setPrimaryClip(
                                    ClipData.newPlainText(null,
                                            reply.getContent()));
                    CxToast.makeText(context, R.string.copy_success_tip).show();
                } else if (anchorView instanceof ImageView) {
                    if (imageData != null) {
                        AttachmentShareHelper.copyImage(context, imageData.getImgUrl());
                    }
                } else if (anchorView instanceof AttachmentView) {
                    AttachmentShareHelper.copyAttachment(context, ((AttachmentView) anchorView).getAttachment());
                }
            }
        });
        // The auth fields are refreshed from the topic on every menu open. With no topic or no
        // auth they keep their previous values.
        if (null != topic && null != topic.getUserAuth()) {
            // getUserAuth is null-checked here, as in bindScore.
            UserAuth userAuth = topic.getUserAuth();
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }

        // Delete is offered to the author, matched by uid or by puid, or to anyone whose reply
        // auth grants delete 1.
        boolean isCreater = false;
        if (StringUtils3.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())
                || (replyAuth != null && replyAuth.getDelete() == 1)) {
            isCreater = true;
        }
        // Edit uses the same author match, but with the update permission instead of delete.
        boolean showEdit = false;
        if (StringUtils3.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())
                || (replyAuth != null && replyAuth.getUpdate() == 1)) {
            showEdit = true;
        }

        // After copy, items are appended in this order: edit, pin, delete, forward, report.
        if (showEdit) {
            View editView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btnEdit = (Button) editView.findViewById(R.id.btn1);
            View divIvEdit = editView.findViewById(R.id.show_divler);
            llWrapper.addView(editView);
            btnEdit.setText(R.string.topiclist_code_Edit);
            btnEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    if (replyListener != null) {
                        replyListener.onSubReplyClick(reply, replyTo, position);
                    }
                }
            });
        }
        // Pin appears only with topSet 1 and only for a top-level reply (replyTo null). A top
        // value of 0 gives the pin label and 1 the unpin label. Any other value keeps the layout's
        // default label.
        if (replyAuth != null
                && (replyAuth.getTopSet() == 1 && replyTo == null)) {
            View replyTopView = inflater.inflate(R.layout.pw_toolbar_item, null);
            llWrapper.addView(replyTopView);
            View divIvReplyTop = replyTopView.findViewById(R.id.show_divler);
            Button btnReplyTop = (Button) replyTopView.findViewById(R.id.btn1);
            int top = reply.getTop();
            if (top == 0) {
                btnReplyTop.setText(context.getString(R.string.topic_Top));
            } else if (top == 1) {
                btnReplyTop.setText(context.getString(R.string.topic_Unpin));
            }
            btnReplyTop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    if (replyListener != null) {
                        replyListener.onReplyTop(reply);
                    }
                }
            });
        }
        // requestDelete then chooses between the confirm dialog and the listener's reason flow.
        if (isCreater) {
            View deleteView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btnDelete = (Button) deleteView.findViewById(R.id.btn1);
            View divIvDelete = deleteView.findViewById(R.id.show_divler);
            llWrapper.addView(deleteView);
            btnDelete.setText(com.gartetor.R.string.common_delete);
            btnDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    requestDelete(reply);
                }
            });
        }
        // 图片和附件可转发
        if (anchorView instanceof ImageView
                || anchorView instanceof AttachmentView) {
            View shareView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btnItem1 = (Button) shareView.findViewById(R.id.btn1);
            llWrapper.addView(shareView);
            btnItem1.setText(context.getString(R.string.forward_shard));
            btnItem1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    if (anchorView instanceof ImageView) {
                        AttachmentShareHelper.forwardTopicImage(context, imageData);
                    } else if (anchorView instanceof AttachmentView) {
                        AttachmentShareHelper.forwardAttachment(context, ((AttachmentView) anchorView).getAttachment());
                    }
                }
            });
        }
        // 显示举报
        View moreView = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btnMore = (Button) moreView.findViewById(R.id.btn1);
        btnMore.setText(context.getString(R.string.topic_Report));
        View divRldeleteView = moreView.findViewById(R.id.show_divler);
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (replyListener != null) {
                    replyListener.onReplyDelete(reply);
                }
            }
        });
        // Report is added only when the reply's author matches neither the current uid nor the
        // current puid.
        if (!StringUtils3.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid())
                && !StringUtils3.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getAccount()
                .getPuid())) {
            llWrapper.addView(moreView);
        }

        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown. The
        // offsets below and the arrow's measured width depend on this.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();

        Rect location = new Rect();
        // With a null anchor the popup is built but never shown, and the cover stays hidden.
        if (anchorView != null) {
            anchorView.getGlobalVisibleRect(location);
            int xoff = 0;

            //判断宽度
            int screenWidth = ScreenUtil.getDisplaySize(ScreenUtil.getDisplay(context)).getWidth();
            int keyMargin = (int) DimensionUtils.dpToPx(context, 15);
            //anchorView宽度
            int anchorViewWidth = location.right - location.left;

            int anchorViewCenterX = (location.right + location.left) / 2;
            int popupDiffX = popupWidth / 2;
            // The popup is centered on the anchor when both edges keep keyMargin; otherwise it is
            // pinned keyMargin from the edge it would touch. xoff is relative to the anchor's
            // left. Example: screen 1080, margin 45, anchor 100–300, popup 400 wide. Center 200 −
            // 200 = 0 < 45, so xoff = 45 − 100 = −55 and the popup's left lands at 45.
            if (anchorViewCenterX - popupDiffX > keyMargin &&
                    anchorViewCenterX + popupDiffX < screenWidth - keyMargin)//不碰到左边也不碰到右边
            {
                //计算xoff
                xoff = (anchorViewWidth - popupWidth) / 2;
            } else if (anchorViewCenterX - popupDiffX < keyMargin)
            //碰到左边
            {
                //保证弹窗在左边，刚好留足边距
                xoff = keyMargin - location.left;
            } else
            //碰到右边
            {
                //保证弹窗在右边，刚好留足边距
                xoff = screenWidth - keyMargin - popupWidth - location.left;
            }

            // 设置popupWindow小箭头的指向
            View llArrow = view.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llArrow.getLayoutParams();
            // Moves the arrow so that its center sits under the anchor's center. In the example,
            // 200/2 − (−55) = 155 px from the popup's left, which is screen x 200, minus half the
            // arrow width.
            int tempMargin = anchorViewWidth / 2 - xoff - llArrow.getMeasuredWidth() / 2;
            layoutParams.leftMargin = tempMargin;

            // showAsDropDown places the popup below the anchor. Subtracting the anchor and popup
            // heights lifts it to sit directly above the anchor.
            pw.showAsDropDown(anchorView, xoff, -anchorView.getHeight() - popupHeight);
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            // The popup is registered with the popup manager and, once it is actually showing,
            // handed to the listener.
            PopupManager.getInstance().add(pw);
            if (replyListener != null && pw.isShowing()) {
                replyListener.showPopup(pw);
            }
        }
    }


    /**
     * Sets edit and options to 1 on the caller's own image objects, then opens the viewer at the
     * selected index with a copied list.
     */
    public final void previewImages(List<TopicImage> datas, int selected) {
        for (TopicImage data : datas) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            data.setConfig(config);
        }
        TopicImageViewerActivity.openFromContextNoFlag(context, new ArrayList<>(datas), selected, true);
    }

    public final void bindImages(final TopicReply reply, BaseViewHolder viewHolder, final int position) {
        final List<TopicImage> imageData = reply.getImg_data();
        ReplyItemImageLayout imageLayout = (ReplyItemImageLayout) viewHolder.getView(R.id.ll_ReplyImage);
        if (imageData == null || imageData.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setData(imageData);
            imageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onReplyItemClick(reply, position);
                    }
                }
            });
            // onImageClick's position is the image index and shadows the row position. The
            // long-click handler uses the row position from the enclosing method.
            imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
                @Override
                public void onImageClick(int position) {
                    previewImages(imageData, position);
                }

                @Override
                public void onImageLongClick(View v, TopicImage item) {
                    showReplyMenu(reply, null, v, item, null, position);
                }
            });
        }

    }

    public final void bindPraise(final TopicReply reply, BaseViewHolder viewHolder) {
        final TextView praiseBtn = (TextView) viewHolder.getView(R.id.btnPraise);
        // An isPraise of 0 shows the empty icon, and any other value shows the praised one. Counts
        // of zero or less show no text.
        if (reply.getIsPraise() == 0) {
            praiseBtn.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_do_praise_null_new), null, null, null);
        } else {
            praiseBtn.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_group_do_praised_new), null, null, null);
        }
        if (reply.getPraiseCount() <= 0) {
            praiseBtn.setText("");
        } else {
            praiseBtn.setText(CountFormatter.formatCount(reply.getPraiseCount()));
        }
        // The tap passes the reply to the listener. The icon and count change only when the row is
        // bound again.
        praiseBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyCopy(reply);
                }
            }
        });
    }

    //六分钟内发布的显示红色
    public final void bindTime(TopicReply reply, BaseViewHolder viewHolder) {
        TextView tvTime = (TextView) viewHolder.getView(R.id.tvReplyTime);
        tvTime.setText(ImageLoader2.formatTime(reply.getCreate_time()));
        // Example: a reply created 5 min ago gives 300000 ≤ 360000, so red. One created 7 min ago
        // gives 420000 > 360000, so gray. Exactly six minutes still counts as recent, as do future
        // timestamps.
        if (System.currentTimeMillis() - reply.getCreate_time() > RECENT_TIME_MILLIS) {
            tvTime.setTextColor(Color.parseColor("#FFCCCCCC"));
        } else {
            tvTime.setTextColor(Color.parseColor("#FFFF3333"));
        }
    }

    /**
     * Works on the attachmentFoldView field, so it must be called after bindAttachments has
     * assigned it for this row. When isAttachmentFold is true (all shown), the right icon is the
     * up arrow; otherwise it is the down arrow.
     */
    public final void bindAttachmentFold(boolean showAttachmentFold, TopicReply reply,
                                         int size) {
        if (showAttachmentFold) {
            attachmentFoldView.setVisibility(View.VISIBLE);
            if (reply.isAttachmentFold()) {
                attachmentFoldView.setCompoundDrawablesWithIntrinsicBounds(
                        context.getResources().getDrawable(R.drawable.icon_more_atts), null, context.getResources().getDrawable(R.drawable.blue_ic_up_reply), null);
            } else {
                attachmentFoldView.setCompoundDrawablesWithIntrinsicBounds(
                        context.getResources().getDrawable(R.drawable.icon_more_atts), null, context.getResources().getDrawable(R.drawable.blue_ic_down_reply), null);
            }
            attachmentFoldView.setText("共" + size + "个附件");
        } else {
            attachmentFoldView.setVisibility(View.GONE);
        }
    }

    /**
     * The view starts hidden and empty on each bind. A nonzero average sets the marked icon and
     * text, and shows the view only to the reply's own author, matched by uid. Zero sets the
     * unmarked icon with no text. Score-set permission 1 shows the view to anyone and makes it
     * tappable.
     */
    public final void bindScore(final TopicReply reply, Topic topic, final int position) {
        scoreView.setVisibility(View.GONE);
        scoreView.setText("");
        if (reply.getScore() != null) {
            ScoreItem scoreItem = reply.getScore();
            if (scoreItem.getAvg_score() != 0) {
                if (AccountManager.getInstance().getAccount().getUid().equals(reply.getCreater_id() + "")) {
                    scoreView.setVisibility(View.VISIBLE);
                }
                String scoreStr = String.valueOf(scoreItem.getAvg_score());
                // Drops a trailing .0 from the text form: 4.0 becomes 4 and 10.0 becomes 10, while
                // 4.5 stays as it is.
                if (scoreStr.endsWith(".0")) {
                    scoreStr = scoreStr.substring(0, scoreStr.indexOf(".0"));
                }
                scoreStr = scoreItem.getAvg_score() == 0 ? "" : scoreStr;
                scoreView.setText(scoreStr);
                scoreView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_res_marked), null, null, null);
            } else {
                scoreView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_res_unmark), null, null, null);
            }
        }
        if (topic.getUserAuth() != null && topic.getUserAuth().getOperationAuth().getScoreSet() == 1) {
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onReplyOptionClick(reply, position);
                    }
                }
            });
        }
    }

    /**
     * Pads the organization label on the right by the dp value converted to px, and pulls rlTag
     * left by the same amount; passing 0 removes both. If rlTag has no layout params, new
     * wrap-content margin params are created and set.
     */
    public void bindOrganizationPadding(int dpValue, BaseViewHolder viewHolder) {
        RelativeLayout relativeLayout = (RelativeLayout) viewHolder.getView(R.id.rlTag);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) relativeLayout.getLayoutParams();
        int margin = (int) DimensionUtils.dpToPx(context, dpValue);
        if (marginLayoutParams == null) {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        viewHolder.getView(R.id.tvOrganization).setPadding(0, 0, margin, 0);
        marginLayoutParams.leftMargin = -margin;
        relativeLayout.setLayoutParams(marginLayoutParams);
    }

    public void setScreenShown(boolean screenShown) {
        this.screenShown = screenShown;
    }

    /**
     * Clears every other entry and keeps only this reply's state, so findCheckedIndex can then
     * find at most this one.
     */
    public void setCheckedState(long replyId, boolean isChecked) {
        checkedStates.clear();
        checkedStates.put(replyId, isChecked);
    }

    public void setReplyMeId(int replyMeId) {
        this.replyMeId = replyMeId;
    }

    /**
     * Returns the data index of the first reply marked checked, counting non-reply items in the
     * index, or −1 when none is checked.
     */
    public int findCheckedIndex() {
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            Parcelable obj = data.get(i);
            if (obj instanceof TopicReply) {
                TopicReply mReply = (TopicReply) obj;
                long replyId = mReply.getId();
                boolean isChecked = checkedStates.get(replyId) == null ? false : checkedStates.get(replyId);
                if (isChecked) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 用发言人、楼层和回复内容拼接列表项的contentDescription
     */
    public final void bindContentDescription(BaseViewHolder viewHolder) {
        TextView mAuthor = viewHolder.getView(R.id.tvAuthor);
        TextView mFloor = viewHolder.getView(R.id.tvFloor);
        TextView mReplyContent = viewHolder.getView(R.id.tvReplyContent);
        View mView = viewHolder.getView(R.id.item_topic_main_reply);
        if (null != mAuthor && null != mFloor && null != mReplyContent && null != mView) {
            mView.setContentDescription("来自" + mAuthor.getText() + mFloor.getText() + mReplyContent.getText());
        }
    }


    /**
     * Uses the topic's own group, not the group field, which this local variable shadows. The
     * first manager entry whose puid equals the creator's puid supplies the code. 5 shows the
     * owner label, 1 the admin label, and any other code, or no match (0), hides the tag.
     */
    public final void bindMemberTag(final TopicReply reply, BaseViewHolder viewHolder) {
        if (topic == null) {
            return;
        }
        Group group = topic.getGroup();
        final TextView tvMemberTag = viewHolder.getView(R.id.tvMemberTag);
        if (group != null) {
            if (group.getShowManager() == 1) {
                // Made visible here first, then overridden below according to the manager code.
                tvMemberTag.setVisibility(View.VISIBLE);
                List<ManagersBean> managers = group.getManagers();
                int manager = 0;
                if (managers != null && !managers.isEmpty()) {
                    int createrPuid = reply.getCreaterPuid();
                    for (ManagersBean bean : managers) {
                        String puid = bean.getPuid();
                        if (TextUtils.equals(createrPuid + "", puid)) {
                            manager = bean.getManager();
                            break;
                        }
                    }
                }

                if (manager == 5) {
                    tvMemberTag.setText(context.getString(R.string.topiclist_code_Owner));
                    tvMemberTag.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                    tvMemberTag.setVisibility(View.VISIBLE);
                } else if (manager == 1) {
                    tvMemberTag.setText(context.getString(R.string.topiclist_code_Admin));
                    tvMemberTag.setBackgroundResource(R.drawable.bg_circular_administrators_flag);
                    tvMemberTag.setVisibility(View.VISIBLE);
                } else {
                    tvMemberTag.setVisibility(View.GONE);
                }
            } else {
                tvMemberTag.setVisibility(View.GONE);
            }
        } else {
            tvMemberTag.setVisibility(View.GONE);
        }
    }

    public void bindTopTag(final TopicReply reply, BaseViewHolder viewHolder) {
        final TextView tvTopTag = viewHolder.getView(R.id.tvTopTag);
        tvTopTag.setVisibility(reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    public final void bindTagViews(final TopicReply reply, BaseViewHolder viewHolder) {
        bindMemberTag(reply, viewHolder);
        bindTopTag(reply, viewHolder);
    }

    /**
     * The friend check runs on the background executor. The callback then binds through the
     * captured holder only if it still shows this reply.
     */
    public final void loadFriendStatus(final TopicReply reply, final BaseViewHolder viewHolder) {
        // doInBackground runs on the shared executor. It reads contactsManager and writes the
        // reply's attention status (2 for a friend by uid or puid, 1 otherwise) off the main
        // thread.
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean isPush = false;
                boolean isUidFriend = contactsManager.isFriendByUid(reply.getCreater_id() + "");
                if (isUidFriend || contactsManager.isFriendByPuid(reply.getCreaterPuid() + "")) {
                    isPush = true;
                }
                reply.setAttentionStatus(isPush ? 2 : 1);
                return isPush;
            }
        }, executor).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                // bindFriendState tags the button with its reply before starting this job. A
                // different tag means the holder was recycled for another reply, so the result is
                // dropped.
                if (viewHolder.getView(R.id.btnFriends).getTag() != reply) {
                    return;
                }
                boolean isFriend = result;
                bindFriendButton(reply, viewHolder, isFriend);
                bindTagViews(reply, viewHolder);
            }

            // Errors are ignored, which leaves the friend button and the tag views as they were.
            @Override
            public void onError(Throwable e) {
            }
        });

    }

    /**
     * The tag must be set before the async lookup so that the callback can detect recycling.
     * Anonymous replies and the current user's own replies skip the lookup, hide the button and
     * bind the tags at once.
     */
    public final void bindFriendState(final TopicReply reply, BaseViewHolder viewHolder) {
        viewHolder.getView(R.id.btnFriends).setTag(reply);
        if (reply.getIsAnonymous() == 1) {
            viewHolder.setGone(R.id.btnFriends, false);
            bindTagViews(reply, viewHolder);
        } else if (contactsManager != null) {
            boolean isOaccount = (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), reply.getCreater_id() + "")
                    || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), reply.getCreaterPuid() + ""));
            if (isOaccount) {
                viewHolder.setGone(R.id.btnFriends, false);
                bindTagViews(reply, viewHolder);
            } else {
                loadFriendStatus(reply, viewHolder);
            }
        }
    }

    /**
     * The negative button dismisses the dialog. The positive button passes the reply to the
     * listener.
     */
    public final void showDeleteDialog(final TopicReply reply) {
        final CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.addMessage(context.getString(R.string.note_delete_reply));
        customerDialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (replyListener != null) {
                    replyListener.onReplyPraise(reply);
                }
            }
        });
        customerDialog.show();
    }

    // 需要填写删除原因时交给监听处理，否则直接弹出删除确认框
    public void requestDelete(final TopicReply reply) {
        // Only the puid is compared here, unlike the uid-or-puid checks in showReplyMenu. With the
        // reason flag set to 1 and a puid that differs from the creator's, the listener handles
        // the deletion; every other case shows the confirm dialog.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (null != group && null != group.getGroupAuth()) {
            if (group.getGroupAuth().getShowDelReason() == 1) {
                //不是本人  有输入原因的选项
                if (!TextUtils.equals(puid, reply.getCreaterPuid() + "")) {
                    if (null != replyListener) {
                        replyListener.onReplyAuthorClick(reply);
                    }
                } else {//本人
                    showDeleteDialog(reply);
                }
            } else {
                showDeleteDialog(reply);
            }
        } else {
            showDeleteDialog(reply);
        }
    }
}
