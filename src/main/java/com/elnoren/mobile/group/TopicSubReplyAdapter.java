/*
 * Renders one second-level reply in a topic discussion list as a provider for a multi-type
 * adapter, and handles the long-press menu for that reply. convert casts each item to TopicReply,
 * and bindReply fills the row: bindContent builds the styled text with clickable names, a time tag
 * image, keyword and mention highlights, while bindImages and bindAttachments fill the media
 * areas. Long presses on the text, an image or an attachment all open showReplyPopup, which picks
 * copy, edit, delete, forward and report buttons from ownership and the permission fields, then
 * places the menu above the pressed view. User actions leave through the shared listener field, so
 * setReplyListener and setUserAuth should run before rows bind. Parent replies are looked up in
 * the adapter's own data list.
 */
package com.elnoren.mobile.group;

import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.storage.ClipboardHelper;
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
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.widget.TextTagDrawable;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import app.book.DrawableToBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Item provider for view type 2; context and data come from BaseItemProvider and the adapter that
 * owns it.
 */
public class TopicSubReplyAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Static, so every instance shares the one executor ThreadPools returns when the class loads.
     */
    public static Executor EXECUTOR = ThreadPools.getExecutor();

    /**
     * Reassigned on every convert; showReplyPopup inflates with it, so a popup can only open after
     * at least one row has bound.
     */
    public LayoutInflater inflater;

    /**
     * Age limit for the red time tag: 6 × 60 × 1000 = 360,000 ms. A reply created 5 minutes ago
     * (300,000 ms) gets the red tag, one created 7 minutes ago gets gray.
     */
    public static final long RECENT_WINDOW_MS = 6 * 60 * 1000L;

    /**
     * Group permissions: deleteReply reads its group auth flag, and showReplyPopup copies its
     * reply and operation auth into the two fields below.
     */
    public UserAuth userAuth;
    public ReplyAuth replyAuth;
    /**
     * Can be set through setOperationAuth, but showReplyPopup overwrites it from userAuth whenever
     * userAuth is non-null.
     */
    public OperationAuth operationAuth;

    /**
     * Every click, mention, edit, delete and report is sent here; each call site checks it for
     * null, so with no listener those actions do nothing.
     */
    public TopicReplyCallback listener;

    /**
     * Id of the reply to highlight; bindReply compares each row's id against it. Defaults to 0
     * until set.
     */
    public long replyMeId;
    /**
     * Keyword passed to highlightKeyword in bindContent; a change only shows once rows rebind.
     */
    public String searchContent;

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_sub_reply;
    }

    @Override
    public int getItemViewType() {
        // Must match the type key the owning adapter uses for sub replies, since rows of that type
        // are routed to this provider.
        return 2;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        inflater = LayoutInflater.from(context);
        // Unchecked cast: any item routed here must be a TopicReply, or a ClassCastException is
        // thrown.
        final TopicReply reply = (TopicReply) item;
        bindReply(reply, helper, position);
    }

    /**
     * Deletes through one of two routes. When the group's showDelReason flag is 1 and the
     * account's puid differs from the reply creator's, no dialog appears and onReplyAuthorClick is
     * called. Otherwise, including when userAuth or its group auth is null, a confirmation dialog
     * is shown. The creator puid is turned into a string with + "" so it can be compared to the
     * account's puid string.
     */
    public void deleteReply(final TopicReply reply) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (userAuth != null && userAuth.getGroupAuth() != null &&
                userAuth.getGroupAuth().getShowDelReason() == 1 &&
                 !TextUtils.equals(puid, reply.getCreaterPuid() + "")) {
            if (listener != null) {
                listener.onReplyAuthorClick(reply);
            }
        } else {
            final CustomerDialog dialog = new CustomerDialog(context);
            dialog.addMessage(context.getString(R.string.note_delete_reply));
            dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
            // Only this button reports the delete; the adapter removes nothing from data itself.
            dialog.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (listener != null) {
                        listener.onReplyDelete(reply);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 这里从 Adapter 所持有的数据中查找 TopicReply
     *
     * @param replyId 该回复的 ID
     * @return 对应的 TopicReply 对象
     */
    public final TopicReply findReplyById(long replyId) {
        // Negative ids return null at once without scanning.
        if (replyId < 0) return null;
        TopicReply res = null;
        if (data != null && data.isEmpty() == false) {
            // Scans every item and keeps overwriting res, so if several replies share an id the
            // last one in data wins; items that are not TopicReply are skipped. The scan is
            // linear, and bindReply runs it once per bound row.
            for (Parcelable ppp : data) {
                if (ppp instanceof TopicReply) {
                    TopicReply one = (TopicReply) ppp;
                    if (one != null && one.getId() == replyId) {
                        res = one;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Writes into the view's existing layout params and sets them again so a new layout pass runs;
     * the view must already have params.
     */
    public final void setImageSize(ImageView iv, int width, int height) {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.width = width;
        params.height = height;
        iv.setLayoutParams(params);
    }

    /**
     * Builds and shows the long-press menu for one reply. The anchor type sets both what copy does
     * and whether forward appears. A TextView copies the reply content, an ImageView copies the
     * image URL, and an AttachmentView copies its attachment. vv is an optional cover view shown
     * while the menu is open, and parent and position are only passed on to onSubReplyClick.
     */
    public void showReplyPopup(final TopicReply reply, final TopicReply parent, final View anchorView, final TopicImage image, final View vv, final int position) {
        View view = inflater.inflate(R.layout.pw_toolbar_5, null);
        LinearLayout toolBarContainer = (LinearLayout) view.findViewById(R.id.llItems);
        // Focusable window with a transparent background and outside touch enabled, so a tap
        // outside the menu closes it.
        final PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(dw);
        window.setOutsideTouchable(true);
        // Hides the cover view however the menu closes, by a button or by a tap outside.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (null != vv) {
                    vv.setVisibility(View.GONE);
                }

            }
        });
        // The copy button is part of the base layout, so it is present for every anchor.
        Button btn = (Button) view.findViewById(R.id.btn);
        btn.setText(R.string.topiclist_code_Copy);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                if (anchorView instanceof TextView) {
                    ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, reply.getContent()));
                    CxToast.makeText(context, R.string.copy_success_tip).show();
                } else if (anchorView instanceof ImageView) {
                    // image is null for text and attachment anchors; only the image long-press
                    // path passes one in.
                    if (null != image) {
                        AttachmentShareHelper.copyImage(context, image.getImgUrl());
                    }
                } else if (anchorView instanceof AttachmentView) {
                    AttachmentShareHelper.copyAttachment(context, ((AttachmentView) anchorView).getAttachment());
                }
            }
        });

        // Refreshes the shared fields from userAuth on every popup, replacing anything set through
        // setOperationAuth.
        if (null != userAuth) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }

        boolean hasdrop;
        boolean hasUpdate;
        // Ownership matches on either the uid or the puid, with ids turned into strings with + ""
        // for the comparison. Owners get both edit and delete. Other users get each one only when
        // the matching operation flag is exactly 1, and neither when operationAuth is null.
        if (StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            hasdrop = hasUpdate = true;
        } else {
            hasdrop = null != operationAuth && 1 == operationAuth.getDelete();
            hasUpdate = null != operationAuth && operationAuth.getUpdate() == 1;
        }
        //角色为 1 时可编辑和删除
        if (1 == UserAuthManager.getInstance().getRole()) {
            hasdrop = true;
            hasUpdate = true;
        }

        //编辑
        if (hasUpdate) {
            // Each optional action inflates its own item view and is appended, so the menu reads
            // copy, edit, delete, forward, report in the order of these blocks.
            View edit = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) edit.findViewById(R.id.btn1);
            edit.findViewById(R.id.show_divler);
            toolBarContainer.addView(edit);
            btn1.setText(R.string.topiclist_code_Edit);
            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null) {
                        // Edit goes through onSubReplyClick with the parent found in adapter data,
                        // which may be null.
                        listener.onSubReplyClick(reply, parent, position);
                    }
                }
            });
        }

        //删除
        if (hasdrop) {
            View edit = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) edit.findViewById(R.id.btn1);
            edit.findViewById(R.id.show_divler);
            toolBarContainer.addView(edit);
            btn1.setText(com.gartetor.R.string.common_delete);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    // Delete reuses deleteReply, so the group flag can still send it to
                    // onReplyAuthorClick instead of a dialog.
                    deleteReply(reply);
                }
            });
        }

        //转发
        if (anchorView instanceof ImageView || anchorView instanceof AttachmentView) {
            View edit = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) edit.findViewById(R.id.btn1);
            toolBarContainer.addView(edit);
            btn1.setText(context.getString(R.string.forward_shard));
            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (anchorView instanceof ImageView) {
                        AttachmentShareHelper.forwardTopicImage(context, image);
                    } else if (anchorView instanceof AttachmentView) {
                        AttachmentShareHelper.forwardAttachment(context, ((AttachmentView) anchorView).getAttachment());
                    }
                }
            });
        }

        // The report item is built on every call but added only when the account matches neither
        // the creator uid nor the creator puid, so owners never see it.
        View report = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btn1 = (Button) report.findViewById(R.id.btn1);
        btn1.setText(context.getString(R.string.topic_Report));
        report.findViewById(R.id.show_divler);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if (listener != null) {
                    listener.onReplyReport(reply);
                }
            }
        });
        if (!StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid()) &&
                !StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            toolBarContainer.addView(report);
        }

        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown,
        // which the offset math below needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();

        Rect anchorRect = new Rect();
        // With a null anchor the window is built but never shown or registered.
        if (null != anchorView) {
            anchorView.getGlobalVisibleRect(anchorRect);
            final int windowWidth = ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(context)).getWidth();
            int dim5dp = (int) DimensionUtils.dpToPx(context, 15);
            // xOff is measured from the anchor's left edge, with a 15 dp side margin. If the
            // anchor's center leaves room for the popup between the margins, the popup is
            // centered. For example, anchor 100–300 (center 200), popup 120 wide, screen 1080 and
            // margin 45 px give (200 − 120) / 2 = 40. Too close to the left, xOff = margin − left
            // pins the popup at the margin. Otherwise its right edge is pinned at screen width
            // minus the margin.
            int xOff = (anchorRect.right - anchorRect.left) - popupWidth;
            {
                final int anchorCenter = (anchorRect.right + anchorRect.left) / 2;
                if (anchorCenter - popupWidth / 2 > dim5dp && anchorCenter + popupWidth / 2 < windowWidth - dim5dp) {
                    xOff /= 2;
                } else if (anchorCenter - popupWidth / 2 < dim5dp) {
                    xOff = dim5dp - anchorRect.left;
                } else {
                    xOff = windowWidth - dim5dp - popupWidth - anchorRect.left;
                }
            }

            View vArrow = view.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vArrow.getLayoutParams();
            // Shifts the arrow so its center sits under the anchor's center whatever offset was
            // chosen. With the numbers above and a 20 px arrow, 100 − 40 − 10 = 50 px.
            layoutParams.leftMargin = (anchorRect.right - anchorRect.left) / 2 - xOff - vArrow.getMeasuredWidth() / 2;

            // A y offset of minus the anchor height minus the popup height moves the menu from
            // below the anchor to directly above it.
            window.showAsDropDown(anchorView, xOff, -anchorView.getHeight() - popupHeight);
            if (null != vv) {
                vv.setVisibility(View.VISIBLE);
            }
            PopupManager.getInstance().addPopup(window);
        }
    }

    /**
     * Gives every image a PreviewConfig with edit and showOpt set to 1, which changes the
     * TopicImage objects the reply itself holds. It then opens the viewer at position with a new
     * list holding the same images.
     */
    public final void previewImages(List<TopicImage> imageUrlList, int position) {
        for (TopicImage image : imageUrlList) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            image.setConfig(config);
        }
        TopicImageViewerActivity.openFromContextNoFlag(context, new ArrayList<TopicImage>(imageUrlList), position, true);
    }

    /**
     * Makes every occurrence of each mentioned display name blue and clickable, reporting that
     * mention's uid and puid. Matching is plain substring search, so a name that also appears
     * inside other text is highlighted there too.
     */
    public final void highlightAtNames(SpannableStringBuilder ssb, List<AtToInfo> atToList) {
        for (final AtToInfo atInfo : atToList) {
            String[] names = atInfo.getDisplayNames();
            for (int i = 0; i < names.length; i++) {
                int findStrQuityId = 0;
                String mentionText = names[i];
                //存在同名时，高亮每一个
                while (findStrQuityId < ssb.length()) {
                    // The search restarts just past the previous match, and toString is rebuilt on
                    // each pass because the insert below changes the text.
                    findStrQuityId = ssb.toString().indexOf(mentionText, findStrQuityId);
                    if (findStrQuityId < 0) {
                        break;
                    }

                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Ignores the click that ends a long press, then clears the flag so
                            // the next tap works.
                            if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                                if (null != listener) {
                                    listener.onUserMention(atInfo.getUid(), atInfo.getPuid());
                                }
                            }
                            widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xFF0099FF);
                        }
                    }, findStrQuityId, findStrQuityId + mentionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // A zero-width space goes in after each match, and the search skips past it,
                    // so the text grows by one character per match. With "@Ann" at 0, the span
                    // covers 0–4, the space lands at 4, and the next search starts at 5.
                    ssb.insert(findStrQuityId + mentionText.length(), "\u200B");
                    findStrQuityId += mentionText.length() + 1;
                }
            }
        }
    }

    /**
     * Shows the attachment strip, without its tail view, only when the reply has attachments. A
     * long press on one attachment opens the menu with that view as anchor and no cover view.
     * Hiding the strip otherwise clears what a recycled row showed before.
     */
    public final void bindAttachments(final TopicReply reply, final TopicReply parent, BaseViewHolder helper, final int position) {
        AttachmentViewLayout layout = helper.getView(R.id.attachmentLayout);
        if (reply.getAttachment() != null && !reply.getAttachment().isEmpty()) {
            List<Attachment> attachmentList = reply.getAttachment();
            layout.setShowTailView(false);
            layout.setAttachmentList(attachmentList);
            layout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean isForward, AttachmentView v) {
                    showReplyPopup(reply, parent, v, null, null, position);
                    return false;
                }
            });
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public void setReplyMeId(long replyMeId) {
        this.replyMeId = replyMeId;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    /**
     * Binds the row in order: divider, background, click handlers, text, edit tip, images,
     * attachments. Visibility and background are set both ways because row views are recycled.
     */
    public final void bindReply(final TopicReply reply, BaseViewHolder helper, final int position) {
        helper.setVisible(R.id.bottomline, false);

        // The divider shows only when this reply has the same id as the last item in data, so only
        // the last row draws it. If that last item is not a TopicReply, the divider stays hidden
        // from the line above.
        if (data != null && !data.isEmpty()) {
            Parcelable ppp = data.get(data.size() - 1);
            if (ppp instanceof TopicReply) {
                TopicReply lreply = (TopicReply) ppp;
                if (lreply != null && lreply.getId() == reply.getId()) {
                    helper.setVisible(R.id.bottomline, true);
                } else {
                    helper.setVisible(R.id.bottomline, false);
                }
            }
        }
        View layout = helper.getView(R.id.rl_sub);
        // The reply matching replyMeId gets the highlighted background; resource 0 clears it for
        // every other row.
        if (reply.getId() == replyMeId) {
            layout.setBackgroundResource(R.drawable.sub_reply_bg);
        } else {
            layout.setBackgroundResource(0);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyItemClick(reply, position);
                }
            }
        });

        final TextView replyText = helper.getView(R.id.tvReply);
        // The cover view starts hidden and is handed to the popup, which shows it while the menu
        // is open.
        final View cc = helper.getView(R.id.viewCover);
        helper.setVisible(R.id.viewCover, false);
        final TextView timeEditMdyTextView = (TextView) helper.getView(R.id.tvReplyEditTip);
        bindContent(helper, reply);

        replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyItemClick(reply, position);
                }
            }
        });
        // Parent lookup matches parent_id against rows in this adapter; it is null when the parent
        // is not in data.
        final TopicReply parent = findReplyById(reply.getParent_id());
        replyText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showReplyPopup(reply, parent, replyText, null, cc, position);
                // The tag tells the span click handlers that this touch was a long press, so
                // letting go does not also fire a name click. Returning true consumes the event.
                v.setTag(com.gartetor.R.id.tag_on_long_clicked, true);
                return true;
            }
        });

        if (StringUtils3.isEmpty(reply.getUpdateText())) {
            timeEditMdyTextView.setVisibility(View.GONE);
        } else {
            timeEditMdyTextView.setText(reply.getUpdateText());
            timeEditMdyTextView.setVisibility(View.VISIBLE);
        }

        bindImages(reply, parent, helper, position);
        bindAttachments(reply, parent, helper, position);

    }

    /**
     * Hidden first and shown only for a non-empty image list, so recycled rows do not keep old
     * images.
     */
    public final void bindImages(final TopicReply reply, final TopicReply parent, BaseViewHolder helper, final int position) {
        ReplyItemImageLayout layout = helper.getView(R.id.ll_ReplyImage);
        layout.setVisibility(View.GONE);
        final List<TopicImage> imageUrlList = reply.getImg_data();
        if (imageUrlList != null && !imageUrlList.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
            layout.setData(imageUrlList);
            layout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
                @Override
                public void onImageClick(int position) {
                    previewImages(imageUrlList, position);
                }

                @Override
                public void onImageLongClick(View v, TopicImage image) {
                    // The long press passes the row position and the pressed image, so copy and
                    // forward act on that image.
                    showReplyPopup(reply, parent, v, image, null, position);
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyItemClick(reply, position);
                    }
                }
            });
        }
    }

    /**
     * Builds the text as name, optional reply word and target name, a full-width colon, the
     * content, two spaces, then the time string. For name "Li", reply word R and target "Wu", the
     * name covers 0–2, R follows, then "Wu", then "：". Blank names become two spaces so their
     * spans and colors still cover characters.
     */
    public final void bindContent(BaseViewHolder helper, final TopicReply reply) {
        final TextView content = helper.getView(R.id.tvReply);
        String name = reply.getCreater_name();
        if (StringUtils3.isBlank(name)) {
            name = "  ";
        }

        final TopicReply lastReply = reply.getReplyTo();
        String lastName = "";
        String replyWord = "";
        // The reply-to part appears only when replyTo is set and this reply's creator differs from
        // its target in uid or puid; otherwise only the author's name shows.
        if (null != lastReply && (reply.getCreater_id() != lastReply.getReplyToUid() || reply.getCreaterPuid() != lastReply.getReplyToPuid())) {
            lastName = lastReply.getReplyToName();
            if (StringUtils3.isBlank(lastName)) {
                lastName = "  ";
            }
            replyWord = context.getResources().getString(R.string.topiclist_code_reply);
        }
        String preTime = name + replyWord + lastName + "：" + reply.getContent() + "  ";
        String timeStr = ImageLoader2.formatTime(reply.getCreate_time());
        // create_time is compared with System.currentTimeMillis, so it is treated as epoch
        // milliseconds.
        boolean isRecent = System.currentTimeMillis() - reply.getCreate_time() <= RECENT_WINDOW_MS;

        //给用户昵称添加点击事件
        SpannableStringBuilder ssb = new SpannableStringBuilder(preTime + timeStr);
        // Reports the author's uid and puid through onUserMention unless the reply is anonymous
        // (isAnonymous 1). The span draws with no underline and a transparent background.
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null)
                                if (null != listener && reply.getIsAnonymous() != 1) {
                                    listener.onUserMention("" + reply.getCreater_id(), "" + reply.getCreaterPuid());
                                }
                            widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.bgColor = Color.parseColor("#00000000");
                        }
                    }, 0,
                name.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Reports the replied-to user unless that user posted anonymously. It first looks in the
        // parent's second_data for the first reply whose creator puid equals the target puid and
        // stops if that reply is anonymous. It then checks lastReply's own flag. When the parent
        // is not in data, only the second check runs.
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                                if (null != listener) {
                                    long parent_id = reply.getParent_id();
                                    TopicReply parent = findReplyById(parent_id);
                                    if (parent != null) {
                                        List<TopicReply> second_data = parent.getSecond_data();
                                        // Only reachable when lastReply is set; when it is null,
                                        // replyWord and lastName are empty, so this span covers zero
                                        // characters and is not clickable.
                                        for (int i = 0; i < second_data.size(); i++) {
                                            TopicReply item = second_data.get(i);
                                            if (lastReply.getReplyToPuid() == item.getCreaterPuid()) {
                                                if (item.getIsAnonymous() == 1) {
                                                    return;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    if (lastReply.getIsAnonymous() != 1) {
                                        listener.onUserMention("" + lastReply.getReplyToUid(), "" + lastReply.getReplyToPuid());
                                    }
                                }
                            }
                            widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.bgColor = Color.parseColor("#00000000");
                        }
                    }, 0 + (name + replyWord).length(), (name + replyWord + lastName).length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Colors in order: name blue, reply word gray, target name with its colon blue, content
        // and trailing spaces gray.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), name.length(), (name + replyWord).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0 + (name + replyWord).length(), (name + replyWord + lastName + "：").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), (name + replyWord + lastName + "：").length(), preTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextTagDrawable drawable = new TextTagDrawable(context);
        drawable.setTextSize(12);
        // Red tag for replies within RECENT_WINDOW_MS of now, gray for older ones.
        if (isRecent) {
            drawable.setBackgroundColor(Color.parseColor("#FFFF3333"));
        } else {
            drawable.setBackgroundColor(Color.parseColor("#FFCCCCCC"));
        }
        drawable.setText(timeStr);

        int dim3dp = (int) DimensionUtils.dpToPx(context, 3);
        // Bounds add 3 dp to the height before the drawable becomes a bitmap, so the tag gets that
        // extra room.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + dim3dp);

        Bitmap bitmap = DrawableToBitmap.toBitmap(drawable);
        // The image span draws the tag bitmap over the time characters, which stay in the buffer.
        ssb.setSpan(new ImageSpan(context, bitmap),
                preTime.length(), preTime.length() + timeStr.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Every later step works on the builder highlightKeyword returns, not on ssb.
        SpannableStringBuilder ssb2 = StringUtils3.highlightKeyword(ssb, searchContent, Color.parseColor("#FFFF0000"));
        // 让文本中的链接可以被点击
        TextLinkifier.linkify(ssb2, new TextLinkifier.LinkCallback() {
            @Override
            public void onLinkClick(String url) {
                WebAppLauncher.launch(context, url);
            }

            // Email and phone matches are given no action.
            @Override
            public void onEmailClick(String email) {
            }

            @Override
            public void onPhoneClick(String phone) {
            }
        }, null);

        // Mentions are highlighted after keyword and link handling, so their zero-width inserts
        // come last.
        if (null != reply.getAtTo() && !reply.getAtTo().isEmpty()) {
            highlightAtNames(ssb2, reply.getAtTo());
        }
        // Emoji conversion runs last on the fully spanned text; LinkMovementMethod is what lets
        // the clickable spans receive taps.
        content.setText(SmileUtils.getSmiledText(context, ssb2));
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //谁点击了该条评论的回调
    public void setReplyListener(TopicReplyCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置权限
     *
     * @param userAuth
     */
    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    /**
     * A value set here is replaced the next time a popup opens while userAuth is non-null.
     */
    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    /**
     * A separate callback contract for clicks, praise, collect, edit, delete, report and image
     * events, plus a refresh hook and a flower lookup. User ids arrive as uid and puid strings.
     */
    public interface ReplyListener {

        void onReplyClick(TopicReply reply, int position);

        void onReplyLongClick(TopicReply reply, int position);

        void onPraise(TopicReply reply);

        void onCollect(TopicReply reply);

        void onReplyToClick(TopicReply reply, TopicReply reply2);

        void onEditReply(TopicReply reply);

        void onUserClick(String uid, String puid);

        void onDelete(TopicReply reply);

        void onReport(TopicReply reply);

        UserFlower getUserFlower(TopicReply reply);

        void onImageClick(TopicReply reply, int imgPosition);

        void onRefresh();
    }
}
