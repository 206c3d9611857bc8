/*
 * Binds one TopicReply into a reply row built from item_topic_reply: a header with avatar,
 * resolved author name, organization, floor, time and praise, then rich text, images, attachments
 * and a nested list of sub-replies built from item_sub_reply. setData is the entry point and calls
 * the private set* helpers in turn; each helper resets its own views, so a recycled row shows
 * nothing from the reply it showed before. Reply text goes through @mention spans, search-keyword
 * highlighting, link detection and smiley conversion before it is set. Taps forward to the
 * TopicReplyCallback, and long presses open showReplyMenu. searchContent and replyMeId are read
 * while binding, so set them before setData; userAuth and replyListener are read later, when the
 * user acts.
 */
package com.elnoren.mobile.note.widget;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.widget.TextTagDrawable;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.IsbnUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;
import com.gartetor.widget.CircleImageView;

import app.storage.ClipboardHelper;
import app.book.DrawableToBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 笔记回复项组件
 */
public class NoteReplyItem extends LinearLayout {

    /**
     * 6 * 60 * 1000 = 360000 ms. A reply whose creation time is no more than this far in the past
     * is drawn with a red time; an older one is drawn light gray. A creation time in the future
     * also counts as recent, because the difference is negative.
     */
    public static final long RECENT_THRESHOLD_MS = 6 * 60 * 1000L; // 6分钟内认为是刚刚发送
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Context passed to the constructor. Inflation, resources, image loading and dialogs all use
     * it.
     */
    public Context context;
    public LayoutInflater inflater;
    // view标示
    public CircleImageView avatarView;
    public TextView authorView;
    public TextView organizationView;
    public View replyHeader;
    public StatisUserDataView userFlowerView;
    public Button friendsButton;
    public Button replyButton;
    public Button praiseButton;
    public TextView floorView;
    public TextView replyTimeView;
    public RelativeLayout replyLayout;
    public RelativeLayout replyContentLayout;//消息体container
    public TextView replyContentView;//消息文本
    public LinearLayout replyImageLayout;
    public TextView topTagView;
    public RelativeLayout bottomLayout;
    public TextView editTipView;
    public View coverView;
    public LinearLayout subRepliesLayout;
    public RelativeLayout tagLayout;
    public TextView markView;
    public AttachmentViewLayout attachmentLayout;
    /**
     * Receives quote, praise, mention, edit, delete and report events. Most click handlers call it
     * without a null check, so set it before the row can be touched.
     */
    public TopicReplyCallback replyListener;
    /**
     * Read each time showReplyMenu opens. When it is non-null it overwrites replyAuth and
     * operationAuth.
     */
    public UserAuth userAuth;
    /**
     * Reply-level rights used by the menu: getDelete() == 1 allows delete and getUpdate() == 1
     * allows edit, even for replies by other people. If userAuth is null, whatever value was set
     * last stays in force.
     */
    public ReplyAuth replyAuth;
    public OperationAuth operationAuth;

    /**
     * Resolves the author's remark name in setData. It is obtained once in initViews.
     */
    public PersonGroupDataManager nameResolver;
    /**
     * Keyword that is highlighted in red in reply and sub-reply text. It is read during setData,
     * so it must be set first.
     */
    public String searchContent;

    /**
     * Id of the sub-reply that gets the light blue-gray background in setSubReply. It defaults to
     * 0, so until it is set, a sub-reply whose id is 0 is highlighted.
     */
    public int replyMeId;//回复我的展示背景色用
    public ArrayList<ImageView> imageViews;

    public NoteReplyItem(Context context) {
        super(context);
        init(context);
    }

    public NoteReplyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the row layout into this view and caches every child view that the binders use. It
     * must run before any set* method, which is why init calls it from both constructors.
     */
    public void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's children directly to this vertical
        // LinearLayout.
        inflater.inflate(R.layout.item_topic_reply, this);

        avatarView = findViewById(R.id.ivAvatar);
        authorView = findViewById(R.id.tvAuthor);
        organizationView = findViewById(R.id.tvOrganization);
        replyHeader = findViewById(R.id.rlReplyHeader);
        userFlowerView = findViewById(R.id.userFlower);
        friendsButton = findViewById(R.id.btnFriends);
        praiseButton = findViewById(R.id.btnPraise);
        replyButton = findViewById(R.id.btnReply);
        floorView = findViewById(R.id.tvFloor);
        replyTimeView = findViewById(R.id.tvReplyTime);
        replyLayout = findViewById(R.id.rlReply);
        replyContentLayout = findViewById(R.id.rlReplyContent);
        replyContentView = findViewById(R.id.tvReplyContent);
        replyImageLayout = findViewById(R.id.llReplyImage);
        topTagView = findViewById(R.id.tvTopTag);
        bottomLayout = findViewById(R.id.rlBottom);
        tagLayout = findViewById(R.id.rlTag);
        editTipView = findViewById(R.id.tvReplyEditTip);
        coverView = findViewById(R.id.viewCover);
        subRepliesLayout = findViewById(R.id.llSubReplies);
        markView = findViewById(R.id.ivMark);
        attachmentLayout = findViewById(R.id.attachmentLayout);

        nameResolver = PersonGroupDataManager.getInstance(context);
    }

    /**
     * Shared setup for both constructors. The context is stored first because initViews inflates
     * with it.
     */
    public final void init(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Only a top value of exactly 1 shows the pinned tag. Any other value hides it.
     */
    public void setTopTag(TopicReply reply) {
        topTagView.setVisibility(reply.getTop() == 1 ? VISIBLE : GONE);
    }

    /**
     * Hides the attachment area when the list is null or empty. Otherwise it fills the list
     * without a tail view and shows the area.
     */
    private void setAttachment(final TopicReply reply) {
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            List<Attachment> attachments = reply.getAttachment();
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(attachments);
            // Long-pressing an attachment opens the same menu as the main text, anchored on the
            // main content block and dimmed by the main cover view.
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean autoAction, AttachmentView v) {
                    showReplyMenu(reply, null, replyContentLayout, replyContentView, coverView);
                    return false;
                }
            });
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The friends button is always hidden for note replies.
     */
    private void setFriends(final TopicReply reply) {
        friendsButton.setVisibility(GONE);
    }

    /**
     * Chooses the empty-heart or praised icon from isPraise: 0 means not praised, and any other
     * value means praised. The count appears only when it is positive, so 0 and negative counts
     * show an empty label.
     */
    private void setPraise(final TopicReply reply) {
        Drawable leftDrawable = null;
        if (reply.getIsPraise() == 0) {
            leftDrawable = context.getResources().getDrawable(R.drawable.ic_reply_do_praise_null);
        } else {
            leftDrawable = context.getResources().getDrawable(R.drawable.ic_group_do_praised);
        }
        praiseButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);


        if (reply.getPraiseCount() <= 0) {
            praiseButton.setText("");
        } else {
            praiseButton.setText(reply.getPraiseCount() + "");
        }
        // This handler only forwards the event. It does not change the icon or the count, which
        // change only when setData runs again.
        praiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyPraise(reply);
            }
        });
    }

    /**
     * Shows the reply's images in a vertical stack, one ImageView per image. Old views are removed
     * first so that a recycled row does not keep the previous reply's images.
     */
    private void setReplyImage(final TopicReply reply) {
        List<TopicImage> datas = reply.getImg_data();
        replyImageLayout.removeAllViews();
        if (datas == null || datas.isEmpty()) {
            replyImageLayout.setVisibility(View.GONE);
        } else {
            final ArrayList<TopicImage> imageList = new ArrayList<>();
            // Available width is the screen width minus 80dp. For example, 1080 px at 3x density
            // gives 1080 - 240 = 840 px.
            int tempImageViewWidth = (int) (ScreenUtil.getDefaultDisplay(ScreenUtil.getWindowManager(context)).getWidth() - DimensionUtils.dpToPx(context, 80));
            for (int i = 0; i < datas.size(); i++) {
                final int index = i;
                final TopicImage item = datas.get(index);
                imageList.add(item);
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(1, 1, 1, 1);
                imageView.setBackgroundResource(R.drawable.bg_image_boder_d9d9d9);
                LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Height scaled to the available width, keeping the thumbnail's aspect ratio. With
                // width 840 and a 600x400 thumbnail, 400 / 600 * 840 = 560.
                int tempHigh = (int) ((float) item.getLitHeight() / (float) item.getLitWidth() * tempImageViewWidth);
                // When the thumbnail height is not positive, no size is set here and the view
                // keeps the default layout params that addView supplies.
                if (item.getLitHeight() > 0) {
                    // With width 840: a 600x400 thumbnail is between 280 and 840 wide, so it is
                    // scaled up to 840x560. A 1200x800 thumbnail is wider than 840, so it is
                    // scaled down to 840x560. A 200x100 thumbnail is narrower than a third of 840,
                    // so it stays 200x100.
                    if (tempImageViewWidth > item.getLitWidth() && item.getLitWidth() > tempImageViewWidth / 3) {//可用宽度大于原图宽度 && 原图宽度大于可用宽度的1/3
                        params.width = tempImageViewWidth;//使用可用宽度
                        params.height = tempHigh;
                    } else if (tempImageViewWidth < item.getLitWidth()) {//原图宽度大于可用宽度
                        params.width = tempImageViewWidth;
                        params.height = tempHigh;
                    } else {//其余情况使用原图尺寸
                        params.width = item.getLitWidth();
                        params.height = item.getLitHeight();
                    }
                    imageView.setLayoutParams(params);
                }
                params.setMargins(0, 0, 0, (int) DimensionUtils.dpToPx(context, 13));
                ImageLoader2.loadImage(context, item.getLitimg(), imageView, R.drawable.bg_img_default);
                // imageList is filled by the loop before any click can happen. Each click
                // therefore opens the viewer on the complete list, at the index captured for that
                // image.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImageViewer(NoteReplyItem.this, imageList, index);
                    }
                });
                imageView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showReplyMenu(reply, null, replyContentLayout, replyContentView, coverView);
                        return true;
                    }
                });
                replyImageLayout.addView(imageView);
            }
            // Taps on the image area outside an image count as a quote, the same as tapping the
            // text.
            replyImageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyListener.onReplyQuote(reply);
                }
            });
            replyImageLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showReplyMenu(reply, null, replyContentLayout, replyContentView, coverView);
                    return true;
                }
            });
            replyImageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 高亮显示关键字
     *
     * @param text 文本内容
     */
    public final SpannableStringBuilder highlightSpans(String text) {
        // The returned array maps each span start (key) to its end (value). Each pair is colored
        // blue.
        SparseIntArray sparseIntArray = IsbnUtils.findAtPositions(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(null, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (sparseIntArray != null && sparseIntArray.size() > 0) {
            for (int i = 0; i < sparseIntArray.size(); i++) { //key 开始 value 结束

                int start = sparseIntArray.keyAt(i);
                int end = sparseIntArray.get(start);
                ForegroundColorSpan f = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                ssb.setSpan(f, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        } else {
            return ssb;
        }
    }

    private void setReplyText(final TopicReply reply) {
        if ((reply.getAtTo() != null && !reply.getAtTo().isEmpty()) || !StringUtils3.isEmpty(reply.getContent())) {
            try {
                setReplyTextContent(reply);
                replyContentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onReplyQuote(reply);
                        }
                    }
                });
                // The long press sets the tag_on_long_clicked flag on the view. The link and
                // mention click handlers check this flag and skip their action once, because
                // LinkMovementMethod still delivers a span click when the finger lifts after a
                // long press.
                replyContentView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showReplyMenu(reply, null, replyContentLayout, replyContentView, coverView);
                        v.setTag(com.gartetor.R.id.tag_on_long_clicked, true);
                        return true;
                    }
                });
                replyContentView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            replyContentView.setVisibility(View.GONE);
            replyContentView.setText("");
            replyContentView.setOnClickListener(null);
            replyContentView.setOnLongClickListener(null);
        }
    }

    /**
     * Builds the styled reply text in a fixed order: mention spans, then keyword highlight, then
     * link spans, then smiley images, and only then sets it on the view. A null content is
     * replaced with an empty string on the reply object itself.
     */
    private void setReplyTextContent(TopicReply reply) {
        if (reply.getContent() == null) {
            reply.setContent("");
        }
        List<AtToInfo> atToInfoList = reply.getAtTo();
        if (atToInfoList != null && !atToInfoList.isEmpty()) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                    reply.getContent());
            // Mention spans are added first, because linkAtMentions inserts characters and later
            // passes must see the final text positions.
            linkAtMentions(spannableStringBuilder, atToInfoList);
            //搜索框，则显示关键字
            SpannableStringBuilder searchTextSpan = StringUtils3.highlightKeyword(spannableStringBuilder, searchContent, Color.parseColor("#FFFF0000"));

            replyContentView.setText(searchTextSpan);
            // A link tap opens the URL in the web app unless it follows a long press. In both
            // cases the flag is cleared, so the next tap works normally. Phone and email taps do
            // nothing.
            TextLinkifier.linkify(searchTextSpan, new TextLinkifier.LinkCallback() {
                @Override
                public void onLinkClick(String data) {
                    if (replyContentView.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.launch(getItemContext(NoteReplyItem.this), data);
                    }
                    replyContentView.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onPhoneClick(String data) {
                }

                @Override
                public void onEmailClick(String data) {
                }
            }, null);
            Spannable span = SmileUtils.getSmiledText(context, searchTextSpan);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps.
            replyContentView.setMovementMethod(LinkMovementMethod.getInstance());
            replyContentView.setText(span);
        } else {
            // Same pipeline without mentions. highlightKeyword's result is ignored here, so this
            // branch relies on it modifying the builder that is passed in.
            final SpannableStringBuilder searchWidthStr = new SpannableStringBuilder(
                    reply.getContent());
            StringUtils3.highlightKeyword(searchWidthStr, searchContent, Color.parseColor("#FFFF0000"));

            TextLinkifier.linkify(searchWidthStr, new TextLinkifier.LinkCallback() {

                @Override
                public void onLinkClick(String data) {
                    if (replyContentView.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.launch(getItemContext(NoteReplyItem.this), data);
                    }
                    replyContentView.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onPhoneClick(String data) {
                }

                @Override
                public void onEmailClick(String data) {
                }
            }, null);
            Spannable span = SmileUtils.getSmiledText(context, searchWidthStr);
            replyContentView.setMovementMethod(LinkMovementMethod.getInstance());
            replyContentView.setText(span);
        }

    }

    /**
     * For every display name of every mention, marks each occurrence in the text with a blue
     * ClickableSpan that reports the mentioned uid and puid. It also inserts a zero-width space
     * after each occurrence, so the builder grows by one character per match.
     */
    public final void linkAtMentions(SpannableStringBuilder spannableStringBuilder,
                                     List<AtToInfo> atToInfoList) {
        for (final AtToInfo atToInfo : atToInfoList) {
            String[] names = atToInfo.getDisplayNames();
            for (final String name : names) {
                // The bound is re-read on every pass because each insertion lengthens the text.
                for (int i = 0; i < spannableStringBuilder.length();) {
                    // The search restarts from i on a fresh string copy, so it sees the text with
                    // the characters already inserted.
                    i = spannableStringBuilder.toString().indexOf(name, i);
                    if (i < 0) {
                        break;
                    }
                    int start = i;
                    int end = start + name.length();
                    // Like the link handler, a tap that follows a long press is swallowed once and
                    // the flag is reset.
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            if (view.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                                replyListener.onUserMention(atToInfo.getUid(), atToInfo.getPuid());
                            }
                            view.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            int color = Color.parseColor("#FF0099ff");
                            ds.setColor(color);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Example: in "hi @Ann ok" the name "@Ann" gives span [3,7). The zero-width
                    // space goes in at 7 and the search resumes at 8. Because the span is
                    // EXCLUSIVE_EXCLUSIVE, the inserted character is not absorbed into it.
                    i = end;
                    // 在名字后插入零宽字符，并从其后继续查找
                    spannableStringBuilder.insert(i, "\u200b");
                    i++;
                }
            }
        }
    }

    /**
     * Shows the formatted creation time. The color follows RECENT_THRESHOLD_MS: a reply created 5
     * minutes ago (300000 ms) is red, and one created 7 minutes ago is gray.
     */
    private void setReplyTime(TopicReply reply) {
        replyTimeView.setText(ImageLoader2.formatTime(reply.getCreate_time()));
        if (System.currentTimeMillis() - reply.getCreate_time() > RECENT_THRESHOLD_MS) {
            replyTimeView.setTextColor(Color.parseColor("#FFCCCCCC"));
        } else {
            replyTimeView.setTextColor(Color.parseColor("#FFFF3333"));
        }
    }

    /**
     * Rebuilds the nested sub-reply list from getSecond_data. Each entry gets its own inflated
     * view, text, edit tip and up to three thumbnails. Old views are removed first.
     */
    private void setSubReply(final TopicReply reply) {
        List<TopicReply> datas = reply.getSecond_data();
        subRepliesLayout.removeAllViews();
        if (datas == null || datas.isEmpty()) {
            subRepliesLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < datas.size(); i++) {
                final TopicReply subReply = datas.get(i);
                final View item = inflater.inflate(R.layout.item_sub_reply, null);
                // Highlights the sub-reply that matches replyMeId. The else branch resets the
                // background, so a recycled view does not keep the highlight.
                if (subReply.getId() == replyMeId) {
                    item.setBackgroundColor(Color.parseColor("#FFE9EEF4"));
                } else {
                    item.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                }
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyListener.onReplyQuote(subReply);
                    }
                });
                subRepliesLayout.addView(item);

                final TextView tvReply = (TextView) item.findViewById(R.id.tvReply);
                final RelativeLayout rlImage = (RelativeLayout) item.findViewById(R.id.rlImage);
                final View viewCover = item.findViewById(R.id.viewCover);
                // Each sub-reply has its own cover, which starts hidden. showReplyMenu shows it
                // while that sub-reply's menu is open.
                viewCover.setVisibility(View.GONE);
                TextView tvReplyEditTip = (TextView) item.findViewById(R.id.tvReplyEditTip);
                bindSubReplyText(tvReply, subReply);
                tvReply.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyListener.onReplyQuote(subReply);
                    }
                });
                tvReply.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The menu for a sub-reply receives the parent reply, so an edit can be
                        // reported together with its parent, and it is anchored on the sub-reply's
                        // own view.
                        showReplyMenu(subReply, reply, item, tvReply, viewCover);
                        v.setTag(com.gartetor.R.id.tag_on_long_clicked, true);
                        return true;
                    }
                });
                if (StringUtils3.isEmpty(subReply.getUpdateText())) {
                    tvReplyEditTip.setVisibility(View.GONE);
                } else {
                    tvReplyEditTip.setText(subReply.getUpdateText());
                    tvReplyEditTip.setVisibility(View.VISIBLE);
                }

                // Thumbnails use the compact three-across grid and not the full-width stack of the
                // main reply.
                bindReplyImages(subReply, reply, rlImage, item, tvReply, viewCover);

            }
            subRepliesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flower statistics view is always hidden for note replies.
     */
    private void setUserFlower(TopicReply reply) {
        userFlowerView.setVisibility(View.GONE);
    }

    /**
     * Static helpers that the anonymous listeners use to reach this row's context and image
     * viewer.
     */
    public static Context getItemContext(NoteReplyItem item) {
        return item.context;
    }

    public static void openImageViewer(NoteReplyItem item, List<TopicImage> imageList, int index) {
        item.showImages(imageList, index);
    }

    /**
     * Builds and shows a popup menu for a reply or sub-reply. The layout holds a Copy button when
     * the reply has non-blank content; Edit, Delete and Report entries are added as the rights
     * allow. The popup is placed just above the anchor view while the given cover view dims the
     * content.
     */
    public void showReplyMenu(final TopicReply reply, final TopicReply parentReply, View replyLayout, final TextView replyContentView, final View
            replyCoverView) {
        final View contentView = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItem = contentView.findViewById(R.id.llItems);

        // The focusable popup with a transparent background and outside touch enabled closes when
        // the user taps outside it.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources()
                .getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);

        // The cover is shown when the popup opens and hidden here on every kind of dismissal.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                replyCoverView.setVisibility(View.GONE);
            }
        });

        // 添加菜单
        boolean hasReplyContent = !StringUtils3.isBlank(reply.getContent());

        // 如果有内容，显示复制button
        if (hasReplyContent) {
            // Copy places the reply's full raw content on the clipboard as plain text with no
            // label, then confirms with a toast.
            Button btnCopy = (Button) contentView.findViewById(R.id.btn);
            btnCopy.setText(R.string.topiclist_code_Copy);
            btnCopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (reply == null) {
                        return;
                    }
                    ClipboardHelper.create(getItemContext(NoteReplyItem.this)).setPrimaryClip(ClipData.newPlainText(null, reply.getContent())); //标签，要复制的文本
                    CxToast.makeText(getItemContext(NoteReplyItem.this), R.string.copy_success_tip).show();
                }
            });
        }

        // Each right is computed from the current account's uid and puid, compared as strings with
        // the reply's creator ids.
        boolean isDeleteAuth = false;
        boolean isUpdateAuth = false;
        // Refreshing from userAuth here lets a change to the user's rights take effect the next
        // time the menu opens.
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }
        // 删除判断
        if (!StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                && !StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                && (replyAuth == null || replyAuth.getDelete() != 1)) {
        } else {
            // Delete is allowed when the uid matches, the puid matches, or replyAuth.getDelete()
            // == 1. The empty if-branch covers the case where none of these holds.
            isDeleteAuth = true;
        }
        // 编辑判断
        if (StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            // Edit is allowed for the author by uid or puid, or for anyone when
            // replyAuth.getUpdate() == 1.
            isUpdateAuth = true;
        } else {
            if (replyAuth != null && replyAuth.getUpdate() == 1) {
                isUpdateAuth = true;
            }
        }

        // 编辑回复
        if (isUpdateAuth) {
            final View replyEditView = inflater.inflate(R.layout.pw_toolbar_item, null);
            final Button btnReplyEdit = (Button) replyEditView.findViewById(R.id.btn1);
            View sLine = replyEditView.findViewById(R.id.show_divler);
            // The divider above an item is hidden when it is the first item in the menu. For Edit,
            // that is the case when there is no copyable content.
            if (!hasReplyContent) {
                sLine.setVisibility(View.GONE);
            }
            llItem.addView(replyEditView);
            btnReplyEdit.setText(R.string.topiclist_code_Edit);
            btnReplyEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    replyListener.onReplyEdit(reply, parentReply);
                }
            });
        }

        if (isDeleteAuth) {
            final View replyDeleteView = inflater.inflate(R.layout.pw_toolbar_item, null);
            final Button btnReplyDelete = (Button) replyDeleteView.findViewById(R.id.btn1);
            View sLine = replyDeleteView.findViewById(R.id.show_divler);
            // Delete is first when there is neither copyable content nor an Edit entry.
            if (!hasReplyContent && !isUpdateAuth) {
                sLine.setVisibility(View.GONE);
            }
            llItem.addView(replyDeleteView);
            btnReplyDelete.setText(com.gartetor.R.string.common_delete);
            btnReplyDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    confirmDeleteReply(reply);
                }
            });
        }

        // The Report entry is always built, but it is only added to the menu for replies written
        // by someone else.
        final View replyReportView = inflater.inflate(R.layout.pw_toolbar_item, null);
        final Button btnReplyReport = (Button) replyReportView.findViewById(R.id.btn1);
        btnReplyReport.setText(context.getString(R.string.topic_Report));
        View sLine = replyReportView.findViewById(R.id.show_divler);
        // Report is first only when Copy, Edit and Delete are all absent.
        if (!hasReplyContent && !isUpdateAuth && !isDeleteAuth) {
            sLine.setVisibility(View.GONE);
        }
        btnReplyReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (replyListener != null) {
                    replyListener.onReplyReport(reply);
                }
            }
        });


        // The author check is the same uid-or-puid test used for delete and edit, so authors never
        // see Report.
        if (!StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                && !StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            llItem.addView(replyReportView);
        }

        // Measuring with UNSPECIFIED gives the popup's natural height before it is shown, which
        // the placement needs.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        contentView.getMeasuredWidth();
        int contentViewMeasuredHeight = contentView.getMeasuredHeight();
        Rect location = new Rect();
        if (replyLayout != null) {
            replyLayout.getGlobalVisibleRect(location);
            int xoff = 0;
            // The popup sits directly above the anchor's top on screen. For example, an anchor top
            // of 400 px and a popup height of 120 px give yoff 280. A result below 30dp is raised
            // to 30dp, so an anchor near the top does not push the popup off screen.
            int yoff = location.top - contentViewMeasuredHeight;
            int minYoff = (int) DimensionUtils.dpToPx(getContext(), 30);
            if (yoff < minYoff) {
                yoff = minYoff;
            }
            // The popup is only shown, and the cover only made visible, when an anchor view was
            // passed. With a null anchor nothing appears.
            popupWindow.showAtLocation(NoteReplyItem.this, Gravity.TOP, xoff, yoff);
            replyCoverView.setVisibility(View.VISIBLE);
            PopupManager.getInstance().addPopup(popupWindow);
        }
    }

    /**
     * Asks for confirmation before deleting. Cancel only closes the dialog; Delete passes the
     * reply to the listener's onReplyDelete.
     */
    public void confirmDeleteReply(final TopicReply reply) {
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
                replyListener.onReplyDelete(reply);
            }
        });
        customerDialog.show();
    }

    /**
     * Expects the view to already have layout params, as views inflated from a layout do, and
     * overwrites their width and height.
     */
    public final void setViewSize(ImageView ivImage, int width, int height) {
        ViewGroup.LayoutParams params = ivImage.getLayoutParams();
        params.width = width;
        params.height = height;
        ivImage.setLayoutParams(params);
    }

    /**
     * Gives every image a preview config with edit and options turned on. This changes the config
     * on the passed TopicImage objects themselves. The viewer is then opened on a copy of the list
     * at the chosen index.
     */
    public final void showImages(List<TopicImage> imageList, int curIndex) {
        for (TopicImage image :imageList) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            image.setConfig(config);
        }
        ArrayList<TopicImage> topicImages = new ArrayList<>(imageList);
        TopicImageViewerActivity.openFromContextNoFlag(context, topicImages, curIndex, true);
    }

    /**
     * Fills a sub-reply's fixed three-slot thumbnail grid. The container and every slot start
     * hidden, so a reply with no images leaves the grid hidden, and only the slots in use are
     * shown again.
     */
    public final void bindReplyImages(final TopicReply reply, final TopicReply parentReply, View rlImage, final View replyView, final TextView replyTextView, final View
            replyCoverView) {
        rlImage.setVisibility(View.GONE);

        final List<TopicImage> imageList = reply.getImg_data();
        if (imageList == null || imageList.isEmpty()) {
            return;
        }

        final ImageView iv0 = (ImageView) rlImage.findViewById(R.id.ivImage0);
        iv0.setVisibility(View.GONE);
        final ImageView iv1 = (ImageView) rlImage.findViewById(R.id.ivImage1);
        iv1.setVisibility(View.GONE);
        final ImageView iv2 = (ImageView) rlImage.findViewById(R.id.ivImage2);
        iv2.setVisibility(View.GONE);
        final ImageView ivMore = (ImageView) rlImage.findViewById(R.id.ivMore);
        ivMore.setVisibility(View.GONE);

        // 每行三张图，单张图的边长
        int windowWidth = (int) ((ScreenUtil.getDefaultDisplay(ScreenUtil.getWindowManager(context)).getWidth()
                - DimensionUtils.dpToPx(context, 74)) / 3.0F);
        // Each square thumbnail is a third of the screen width minus 74dp. For example, (1080 -
        // 222) / 3 = 286 px at 3x density. At most three images are shown even when the list is
        // longer.
        for (int i = 0; i < imageList.size() && i < 3; i++) {
            final int iIndex = i;
            final TopicImage imageItem = imageList.get(iIndex);
            ImageView ivItem;
            if (iIndex == 0) {
                ivItem = iv0;
            } else if (iIndex == 1) {
                ivItem = iv1;
            } else if (iIndex == 2) {
                ivItem = iv2;
            } else {
                break;
            }

            ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setViewSize(ivItem, windowWidth, windowWidth);

            // When the full-size URL carries a _fileSize query value of at most 200 * 1024 =
            // 204800, the full image is loaded in place of the thumbnail. A blank or missing value
            // keeps the thumbnail URL.
            String imgFileSize = Uri.parse(imageItem.getImgUrl()).getQueryParameter("_fileSize");
            String url = imageItem.getLitimg();
            if (!StringUtils3.isBlank(imgFileSize)) {
                long imageSize = Long.parseLong(imgFileSize);
                if (imageSize <= 200 * 1024) {
                    url = imageItem.getImgUrl();
                }
            }
            ImageLoader2.loadImage(context, url, ivItem, R.drawable.bg_img_default);
            // A tap opens the viewer on the full image list, not only the three shown, at this
            // thumbnail's position.
            ivItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openImageViewer(NoteReplyItem.this, imageList, iIndex);
                }
            });
            ivItem.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showReplyMenu(reply, parentReply, replyView, replyTextView, replyCoverView);
                    return true;
                }
            });
            ivItem.setVisibility(View.VISIBLE);
        }
        rlImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyQuote(reply);
            }
        });
        rlImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showReplyMenu(reply, parentReply, replyView, replyTextView, replyCoverView);
                return true;
            }
        });

        // The more indicator appears only when there are four or more images.
        if (imageList.size() > 3) {
            ivMore.setVisibility(View.VISIBLE);
        }
        rlImage.setVisibility(View.VISIBLE);

    }

    /**
     * 绑定子回复文本
     */
    public final void bindSubReplyText(final TextView tvReply, final TopicReply subReply) {
        // Builds one line of text: name, an optional reply separator with the target name, a
        // colon, the content, two spaces, and the time drawn as an image. Blank names become two
        // spaces, so their click and color spans still cover visible characters.
        String creatName = subReply.getCreater_name();
        if (StringUtils3.isBlank(creatName)) {
            creatName = "  ";
        }
        TopicReply replyTo = subReply.getReplyTo();
        String replyToCode = "";
        String speTag = "";
        final TopicReply tempReply = replyTo;
        // The target part is added only when replyTo exists and the creator's uid or puid differs
        // from replyTo's reply-to ids. Otherwise the separator and target stay empty, and cs2
        // becomes a zero-length span.
        if (replyTo != null && (subReply.getCreater_id() != replyTo.getReplyToUid() || subReply.getCreaterPuid() != replyTo.getReplyToPuid())) {
            replyToCode = replyTo.getReplyToName();
            if (StringUtils3.isBlank(replyToCode)) {
                replyToCode = "  ";
            }
            speTag = " 回复 ";
        }
        // Example with name "Li", target "Wang" and content "ok": the name covers [0,2) in blue,
        // the 4-character separator [2,6) in gray, the target plus colon [6,11) in blue, and the
        // content with its two trailing spaces [11,15) in gray. The time occupies the positions
        // from 15 onward.
        String content = creatName + speTag + replyToCode + "：" + subReply.getContent() + "  ";
        String timerStr = ImageLoader2.formatTime(subReply.getCreate_time());
        int flag = 0;
        // flag 1 marks a sub-reply created within RECENT_THRESHOLD_MS. It selects the red time tag
        // in place of the gray one.
        if (System.currentTimeMillis() - subReply.getCreate_time() > RECENT_THRESHOLD_MS) {
            flag = 0;
        } else {
            flag = 1;
        }
        String contentAndTime = content + timerStr;
        SpannableStringBuilder builder = new SpannableStringBuilder(contentAndTime);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (view.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                    replyListener.onUserMention(subReply.getCreater_id() + "", subReply.getCreaterPuid() + "");
                }
                view.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        };
        // The name span reports the sub-reply's creator. The target span below reports replyTo's
        // reply-to ids. Both hide the underline and the pressed background.
        builder.setSpan(cs, 0, creatName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (view.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                    replyListener.onUserMention(tempReply.getReplyToUid() + "", tempReply.getReplyToPuid() + "");
                }
                view.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        };
        builder.setSpan(cs2, (creatName + speTag).length(), (creatName + speTag + replyToCode).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
        builder.setSpan(span, 0, creatName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span = new ForegroundColorSpan(Color.parseColor("#FF666666"));
        builder.setSpan(span, creatName.length(), (creatName + speTag).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
        builder.setSpan(span, (creatName + speTag).length(), (creatName + speTag + replyToCode + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span = new ForegroundColorSpan(Color.parseColor("#FF666666"));
        builder.setSpan(span, (creatName + speTag + replyToCode + "：").length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //时间颜色
        TextTagDrawable textTagDrawable = new TextTagDrawable(getContext());
        // The time text is drawn into a tag drawable, made 3dp taller, turned into a bitmap, and
        // put over the time characters as an ImageSpan, so the time appears as a colored tag and
        // not as plain text.
        textTagDrawable.setTextSize(12f);

        if (flag != 0) {
            textTagDrawable.setTagColor(Color.parseColor("#FFFF3333"));
        } else {
            textTagDrawable.setTagColor(Color.parseColor("#FFCCCCCC"));
        }
        textTagDrawable.setText(timerStr);
        int height = (int) DimensionUtils.dpToPx(getContext(), 3);
        // 设置边框范围
        textTagDrawable.setBounds(0, 0, textTagDrawable.getIntrinsicWidth(), textTagDrawable.getIntrinsicHeight() + height);
        Bitmap bitmap = DrawableToBitmap.toBitmap(textTagDrawable);
        //使用绘制的图片生成ImageSpan
        ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
        // The ImageSpan covers exactly the time characters from content.length() to the end.
        builder.setSpan(imageSpan, content.length(), contentAndTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        //搜索框
        SpannableStringBuilder searchTextSpan = StringUtils3.highlightKeyword(builder, searchContent, Color.parseColor("#FFFF0000"));

        // Link detection runs after the keyword highlight. Mention spans are added after that, and
        // their zero-width insertions shift the earlier spans along with the text.
        TextLinkifier.linkify(searchTextSpan, new TextLinkifier.LinkCallback() {

            @Override
            public void onLinkClick(String data) {
                if (tvReply.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                    WebAppLauncher.launch(getItemContext(NoteReplyItem.this), data);
                }
                tvReply.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
            }

            @Override
            public void onPhoneClick(String data) {
            }

            @Override
            public void onEmailClick(String data) {
            }
        }, null);
        if (subReply.getAtTo() != null && !subReply.getAtTo().isEmpty()) {
            linkAtMentions(searchTextSpan, subReply.getAtTo());
        }
        // Smiley conversion runs last, on the fully spanned text. LinkMovementMethod is set so the
        // name, target, link and mention spans respond to taps.
        Spannable smiledText = SmileUtils.getSmiledText(context, searchTextSpan);
        tvReply.setText(smiledText);
        tvReply.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Main binding entry point. It stores the reply as the view's tag, then fills and wires every
     * part of the row in turn. Sub-replies and attachments come last, after the cover has been
     * reset to hidden.
     */
    public void setData(final TopicReply reply) {
        setTag(reply);
        ImageLoader2.loadImage(context, reply.getPhoto(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onUserMention(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
            }
        });
        //设置用户名字备注的值解析

        if (nameResolver != null) {
            // A remark name is looked up by puid when the puid is non-zero, otherwise by uid. In
            // both cases the creator name is the fallback.
            String creatName = reply.getCreater_name();
            String newCreatName = "";
            if (reply.getCreaterPuid() != 0) {
                newCreatName = nameResolver.getRemarkByPuidOrDefault(reply.getCreaterPuid() + "", creatName);
            } else {
                newCreatName = nameResolver.getRemarkByUidOrDefault(reply.getCreater_id() + "", creatName);
            }
            authorView.setText(newCreatName);
        } else {
            authorView.setText(reply.getCreater_name());
        }


        // 设置组织
        organizationView.setText(reply.getCreaterFacility()); // 使用发回复时的
        // 默认机构不显示
        if (!StringUtils3.isBlank(reply.getCreaterFacility()) && !StringUtils3.isEqual("示例组织", reply.getCreaterFacility())) {
            // The organization is hidden when it is blank or equal to a fixed default organization
            // name. setTagMargin makes room for it only when it is shown.
            organizationView.setVisibility(View.VISIBLE);
            setTagMargin(110);
        } else {
            organizationView.setVisibility(View.GONE);
            setTagMargin(0);
        }

        setUserFlower(reply);
        setFriends(reply);
        floorView.setText(reply.getFloor());
        setReplyTime(reply);
        setPraise(reply);
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyQuote(reply);
            }
        });
        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyQuote(reply);
            }
        });
        replyHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyQuote(reply);
            }
        });
        // Text is bound before images, because the image long-press handlers reuse the text view
        // and cover that this row passes to showReplyMenu.
        setReplyText(reply);
        setReplyImage(reply);

        // The edit tip shows getUpdateText when it is non-empty. Otherwise it is hidden and
        // cleared.
        if (StringUtils3.isEmpty(reply.getUpdateText())) {
            editTipView.setVisibility(View.GONE);
            editTipView.setText("");
        } else {
            editTipView.setText(reply.getUpdateText());
            editTipView.setVisibility(View.VISIBLE);
        }
        coverView.setVisibility(View.GONE);
        setSubReply(reply);
        // A tap anywhere else on the row also quotes the reply. This is the only row-level handler
        // that checks for a null listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyQuote(reply);
                }
            }
        });
        setTopTag(reply);
        setAttachment(reply);
    }

    public void setReplyListener(TopicReplyCallback replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Pads the organization view on the right by marginEffect dp and pulls the tag layout left by
     * the same amount, so the tags sit inside that padding. At 3x density, 110dp gives 330 px of
     * padding and a -330 px left margin; 0 resets both. If the tag layout has no params yet, new
     * wrap-content params are created.
     */
    public void setTagMargin(int marginEffect) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tagLayout.getLayoutParams();
        int whiteMargin = (int) DimensionUtils.dpToPx(context, marginEffect);
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        organizationView.setPadding(0, 0, whiteMargin, 0);
        params.leftMargin = -whiteMargin;
        tagLayout.setLayoutParams(params);
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    /**
     * Must be set before setData, because setSubReply compares sub-reply ids against it while
     * building the list.
     */
    public void setReplyMeId(int replyMeId) {
        this.replyMeId = replyMeId;
    }

    /**
     * showReplyMenu overwrites this value whenever userAuth is set.
     */
    public void setmOperationAuth(OperationAuth mOperationAuth) {
        this.operationAuth = mOperationAuth;
    }

    /**
     * Must be set before setData, because the keyword is applied while the text is built.
     * Highlighting of text already shown does not change.
     */
    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }
}
