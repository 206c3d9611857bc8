/*
 * Builds and fills the header of a group topic page: author avatar and name, publish time, source
 * group, organization, title and body text with clickable mentions and links, an image strip,
 * attachments, read, reply and praise counters, a score mark, a reward line and a keyword view.
 * setTopic is the main entry point. It stores the topic, folder, origin code and live helper, then
 * calls one helper per section. Most taps and long presses are passed to the TopicBodyListener
 * given to setTopicBodyListener, or open showOperationMenu, whose items depend on the signed-in
 * account, the topic creator and OperationAuth. For resource attachments, setSourceInfo fetches
 * the creator's profile on a worker thread and passes the response through UserFolderHandler back
 * to the looper that built this view. suppressClick is shared by showPhonePopup and onClick so
 * that the tap which opened a phone popup does not also count as a content click.
 */
package com.elnoren.mobile.group.ui;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.TopicKeyWordView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import image.DisplayImageOptions2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.PopupMenuBuilder;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ToolbarPopup;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.group.bean.RewardUserInfo;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.ui.CreateNoteMenuPopup;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.IsbnUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;
import com.gartetor.widget.CircleImageView;

import app.storage.ClipboardHelper;
import app.format.CountFormatter;
import app.sso.HttpHelper;
import app.util4.ImageUrlUtils;
import app.content.GsonHolder;
import app.launch.FragmentIntents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTopicBody extends RelativeLayout implements View.OnClickListener {

    /**
     * Context passed to init; it is used for resources, inflation and every activity launch in
     * this view.
     */
    public Context context;
    public View bodyView;
    public CircleImageView ivAvatar;
    public TextView tvAuthor;
    public TextView tvPublishTime;
    /**
     * Avatar size read from integer resources in init; no other shown method reads it.
     */
    public image.ImageSize avatarSize;
    public TextView tvFrom;
    public RelativeLayout rlTitleRight;
    public TextView btnDel;
    public TextView btnEdit;
    public TextView tvTitle;
    public TextView tvContent;
    public LinearLayout llImage;
    /**
     * Rebuilt by setTopicContextImages on every bind. Index i matches the position given to
     * bindTopicImage, so openImageViewer(position) opens the image that was tapped.
     */
    public ArrayList<TopicImage> topicImages;
    /**
     * Image options with memory and disk caching off and RGB_565 decoding, built once in init.
     */
    public DisplayImageOptions2 displayOptions;
    public Topic topic;
    /**
     * Created in init on the constructing thread. It receives the profile response that
     * setSourceInfo fetches off the main thread, and it also schedules the reset of suppressClick.
     */
    public UserFolderHandler handler;
    public RelativeLayout rlPraiseUser;
    public TextView tvPraiseUser;
    public TextView tvPraiseUserTag;
    public TextView btnPraise;
    public TextView btnFriends;
    /**
     * Reply sort mode read by updateReplyOrderButton: 0 and 1 pick different icons with the time
     * label, and any other value selects the praise label.
     */
    public int replyOrder;
    public Button btnReplyOrder;
    /**
     * Used in several places to swap a raw user name for the signed-in user's remark for that uid,
     * if one exists.
     */
    public PersonGroupDataManager contactManager;
    /**
     * Receiver of most user actions. The share button and mention spans call it without a null
     * check, so it must be set before they can be tapped.
     */
    public TopicBodyListener listener;
    public LayoutInflater inflater;
    /**
     * Replaced on every setTopic and showOperationMenu call. When the topic carries no user auth,
     * a fresh OperationAuth is used instead.
     */
    public OperationAuth operationAuth;
    public Button btnShare;
    public TextView tvReadCount;
    public TextView tvReplyCount;
    public TextView tvShowReplyCount;
    public TextView tvMark;
    public TextView tvTopicEditTip;
    public TextView tvTopicClazzInfo;
    public View tvTopicClazzLine;
    /**
     * Class or organization label shown by setTopicClazz. It only appears if setTopicClazzText
     * runs before setTopic.
     */
    public String clazzInfo;
    public TopicKeyWordView keyWordView;
    public View rlPraise;
    public AttachmentViewLayout attachmentLayout;
    public View viewCover;
    public View viewLoadAll;
    public View attachmentCover;
    /**
     * When true, the delete button and the Delete menu entry are offered whatever OperationAuth
     * says.
     */
    public boolean isSuperMan = false;
    public TextView tvReward;
    public TextView tvRewardList;
    public TextView tvPraiseCount;
    /**
     * Total reward count from setRewardText, passed to the reward user list screen.
     */
    public int rewardCount;
    public RelativeLayout rlTopRoom;
    public TextView tvOrganization;
    /**
     * Title bar height stored by setMainTitleBarHeight with 30dp already added.
     */
    public int mainTitleBarHeight;
    public TextView tvForwardTip;
    public RelativeLayout rlTop;
    /**
     * Height of this view after its first global layout. It is recorded once and not updated on
     * later layouts.
     */
    public int bodyHeight;
    public View rlContent;
    public LiveStatusManager2 liveHelper;

    /**
     * Callbacks through which the view hands its actions to the owning screen; the view itself
     * never changes the topic.
     */
    public interface TopicBodyListener {
        void onUserClick(String uid, String puid);

        void onAuthorClick();

        void onContentClick(boolean isOwnerTopic);

        void onDeleteClick();

        void onTopClick();

        void onUnpinClick();

        void onEditClick();

        void onMoveClick();

        void onReportClick();

        /**
         * Called before the avatar click, the operation menu and the image viewer, so the host can
         * get ready before the follow-up action.
         */
        void onPrepare();

        /**
         * Supplies the class item passed to GroupUtils.openTopicFolder when the folder prefix in
         * the content is tapped.
         */
        CourseGroupClassItem getGroupClassItem();

        void onRefresh2();

        void onShareClick();

        void onScoreClick();

        void onPraiseClick();

        void onReplyOrderClick();

        void onLoadAllClick();

    }

    // 解析资源创建者信息，生成“来自xx的文件夹”文本
    public class UserFolderHandler extends Handler {
        /**
         * The only message code handled. Its obj must be the raw response string.
         */
        public static final int MSG_GET_NAME = 0;

        /**
         * Runs on the handler's looper, so it can safely touch tvForwardTip. The response is
         * parsed as JSON whose "msg" field is itself a JSON string holding name and uid.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_NAME) {
                String response = (String) msg.obj;
                // A null or empty response leaves the forward tip unchanged.
                if (response == null || response.length() == 0) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // "msg" holds a string, not an object, so it is read with getString and parsed
                    // a second time.
                    JSONObject dataObj = new JSONObject(json.getString("msg"));
                    String name = dataObj.getString("name");
                    final String uid = dataObj.getString("uid");
                    // The tip is only built when both name and uid are non-empty; otherwise
                    // tvForwardTip stays as it was.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(uid)) {
                        String prefix = context.getString(R.string.topiclist_code_from);
                        String tips = prefix + name + "的文件夹";

                        SpannableString folderText = new SpannableString(tips);
                        ClickableSpan userSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // uid is turned into an int only when the span is tapped, not
                                // while the message is handled.
                                openUserSpace(Integer.parseInt(uid));
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        };
                        // The click and color spans cover only the name. For example, with a
                        // prefix of length 2 and the name "Li", both spans run over [2, 4), while
                        // the italic style covers the whole tip.
                        folderText.setSpan(userSpan, prefix.length(), prefix.length() + name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        folderText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), prefix.length(),
                                prefix.length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        folderText.setSpan(new StyleSpan(Typeface.ITALIC), 0, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvForwardTip.setText(folderText);
                        // A LinkMovementMethod is needed for the TextView to send taps to the
                        // ClickableSpan.
                        tvForwardTip.setMovementMethod(new LinkMovementMethod());
                        tvForwardTip.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All three constructors end in init, so the layout and views exist whichever constructor
     * inflation uses.
     */
    public ViewTopicBody(Context context) {
        super(context);
        init(context);
    }

    public ViewTopicBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewTopicBody(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void onHidden() {
    }

    /**
     * Order matters here. handler is created before any fetch can post to it, and bodyView is
     * added as a child before bindViews, which looks up rlTop through this view and not through
     * bodyView.
     */
    public void init(Context context) {
        handler = new UserFolderHandler();
        contactManager = PersonGroupDataManager.getInstance(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so its root layout params are replaced by the
        // MATCH_PARENT by WRAP_CONTENT params added just below.
        bodyView = inflater.inflate(R.layout.view_topic_body, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(bodyView, params);
        int width = this.context.getResources().getInteger(R.integer.avatar_width);
        int height = this.context.getResources().getInteger(R.integer.avatar_height);
        avatarSize = new image.ImageSize(width, height);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves decoded
        // bitmap memory but drops alpha.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder().setCacheInMemory(false).setCacheOnDisk(false).setDecodingOptions(bitmapOptions).build();
        bindViews(bodyView);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 在此处，可以确认视图布局已经完成，获取高度值
                bodyHeight = getHeight();
                // The listener removes itself on its first call, so bodyHeight keeps the height
                // from the first layout pass only.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Looks up every child view and attaches listeners that do not depend on the topic. It also
     * sets initial hidden or disabled states that setTopic and the other setters later change.
     */
    public final void bindViews(View bodyView) {
        tvReadCount = (TextView) bodyView.findViewById(R.id.tvReadCount);
        viewCover = bodyView.findViewById(R.id.viewCover);
        ivAvatar = (CircleImageView) bodyView.findViewById(R.id.ivAvatar);
        // Avatar, author and content are hidden from accessibility because
        // updateContentDescription joins their text into a single description on rlContent.
        ivAvatar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        tvAuthor = (TextView) bodyView.findViewById(R.id.tvAuthor);
        tvAuthor.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        tvPublishTime = (TextView) bodyView.findViewById(R.id.tvPublishTime);
        tvFrom = (TextView) bodyView.findViewById(R.id.tvFrom);
        btnDel = (TextView) bodyView.findViewById(R.id.btnDel);
        tvReplyCount = (TextView) bodyView.findViewById(R.id.tvReplyCount);
        btnDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });
        btnEdit = (TextView) bodyView.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick();
                }
            }
        });
        // Edit and delete start hidden; setTopic shows them depending on ownership and auth.
        btnEdit.setVisibility(View.GONE);
        btnDel.setVisibility(View.GONE);
        tvTitle = (TextView) bodyView.findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(this);
        tvContent = (TextView) bodyView.findViewById(R.id.tvContent);
        tvContent.setOnClickListener(this);
        tvContent.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        llImage = (LinearLayout) bodyView.findViewById(R.id.llImage);
        tvTopicEditTip = (TextView) bodyView.findViewById(R.id.TvTopicEditTip);
        llImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperationMenu();
                return true;
            }
        });
        rlPraiseUser = (RelativeLayout) bodyView.findViewById(R.id.rlPraiseUser);
        tvPraiseUser = (TextView) bodyView.findViewById(R.id.tvPraiseUser);
        tvTitle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperationMenu();
                // Marks that a long press happened. The mention span's onClick in linkAtMentions
                // checks this tag, skips the click that follows the long press and then clears the
                // tag.
                v.setTag(com.gartetor.R.id.tag_on_long_clicked, Boolean.TRUE);
                return true;
            }
        });
        tvContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperationMenu();
                v.setTag(com.gartetor.R.id.tag_on_long_clicked, Boolean.TRUE);
                return true;
            }
        });

        btnPraise = (TextView) bodyView.findViewById(R.id.btnPraise);
        rlPraise=bodyView.findViewById(R.id.rlPraise);
        rlPraise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseClick();
                }
            }
        });
        btnReplyOrder = (Button) bodyView.findViewById(R.id.btnReplyOrder);
        btnReplyOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyOrderClick();
                }
            }
        });
        // Reply ordering stays disabled until the host calls setReplyOrderEnable.
        btnReplyOrder.setEnabled(false);
        rlPraiseUser.setVisibility(View.GONE);
        tvOrganization = (TextView) bodyView.findViewById(R.id.tvOrganization);
        btnShare = (Button) bodyView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be non-null before this button can be tapped.
                listener.onShareClick();
            }
        });
        tvForwardTip = (TextView) bodyView.findViewById(R.id.tvForwardTip);
        // This call searches through this view, which finds rlTop because bodyView was already
        // added as a child in init.
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        rlTop.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperationMenu();
                return true;
            }
        });
        viewLoadAll = bodyView.findViewById(R.id.viewLoadAll);
        viewLoadAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadAllClick();
                }
            }
        });
        tvReward = (TextView) bodyView.findViewById(R.id.tvReward);
        tvReward.setOnClickListener(this);
        tvRewardList = (TextView) bodyView.findViewById(R.id.tvRewardList);
        tvRewardList.setOnClickListener(this);
        rlTopRoom = (RelativeLayout) bodyView.findViewById(R.id.rlTopRoom);
        // Reward entry and reward list start hidden; setRewardText decides about the list.
        tvReward.setVisibility(View.GONE);
        tvRewardList.setVisibility(View.GONE);

        tvPraiseUserTag = (TextView) bodyView.findViewById(R.id.tvPraiseUserTag);
        rlContent=bodyView.findViewById(R.id.rlContent);
        btnFriends = (TextView) bodyView.findViewById(R.id.btnFriends);
        btnFriends.setVisibility(GONE);
        btnFriends.setOnClickListener(this);
        tvShowReplyCount = (TextView) bodyView.findViewById(R.id.tvShowReplyCount);
        tvPraiseCount = (TextView) bodyView.findViewById(R.id.tv_praise_count);
        tvPraiseCount.setVisibility(View.GONE);
        rlTitleRight = (RelativeLayout) bodyView.findViewById(R.id.rlTitleRight);
        tvMark = (TextView) bodyView.findViewById(R.id.ivMark);
        tvMark.setVisibility(GONE);
        keyWordView = (TopicKeyWordView) bodyView.findViewById(R.id.keyWordView);
        attachmentLayout = (AttachmentViewLayout) bodyView.findViewById(R.id.attachmentLayout);
        attachmentCover = bodyView.findViewById(R.id.attachmentCover);
        tvTopicClazzLine = bodyView.findViewById(R.id.TvTopicClazzLine1);
        tvTopicClazzInfo = (TextView) bodyView.findViewById(R.id.TvTopicClazzInfo1);
    }

    /**
     * Chooses a short label for the reward payload in this order: title, then content, then "[图片]"
     * when content images exist, then "[红包]" when the first attachment is a red packet, and "[附件]"
     * otherwise.
     */
    private String getResTitle() {
        String resTitle;
        if (topic.getTitle() != null) {
            resTitle = topic.getTitle();
        } else if (topic.getContent() != null) {
            resTitle = topic.getContent();
        } else if (topic.getContent_imgs() != null) {
            resTitle = "[图片]";
        } else if (topic.getAttachment() != null && topic.getAttachment().get(0).getAtt_red_packet() != null) {
            resTitle = "[红包]";
        } else {
            resTitle = "[附件]";
        }
        return resTitle;
    }

    /**
     * Returns the group logo if there is one, otherwise the group photos joined with ";" and no
     * trailing separator. For example, photos a, b, c give "a;b;c". It returns an empty string
     * when there is no group or neither is set.
     */
    @NonNull
    private String getRewardLogoInfo() {
        Group group = topic.getGroup();
        List<String> stringList = new ArrayList<>();

        StringBuilder stringBuilder = new StringBuilder();
        if (group != null) {
            if (group.getLogo() != null) {
                stringList.add(group.getLogo());
            } else if (group.getPhotoList() != null) {
                stringList.addAll(group.getPhotoList());
            }
            for (int i = 0; i < stringList.size(); i++) {
                String url = stringList.get(i);
                if (i == stringList.size() - 1) {
                    stringBuilder.append(url);
                } else {
                    stringBuilder.append(url).append(";");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Serializes a RedPaperParam to JSON for the reward web page. It reads topic.getGroup()
     * directly, so it needs a group; openRewardPage checks for one before calling.
     */
    private String getRewardRes() {
        RedPaperParam param = new RedPaperParam();
        param.setName(topic.getGroup().getName());
        String resTitle = getResTitle();
        // Titles longer than 10 characters are cut to their first 9. A 12-character title becomes
        // 9 characters, and a 10-character title is kept whole.
        param.setName2(resTitle.length() > 10 ? resTitle.substring(0, 9) : resTitle);
        param.setDiscription(getContext().getString(R.string.topic_reward));
        param.setStype("3");
        param.setSid(topic.getGroup().getId());
        param.setSid2("" + topic.getId());
        param.setAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        param.setLogo(getRewardLogoInfo());
        return GsonHolder.gson().toJson(param);
    }

    /**
     * All extras are passed as strings except rewardCount. When topic is null the activity still
     * starts, only without extras.
     */
    public final void openRewardUserList() {
        Intent intent = new Intent(context, RewardUserListActivity.class);
        if (topic != null) {
            if (topic.getTopicBody() != null) {
                intent.putExtra("id", topic.getTopicBody().getId() + "");
            }
            intent.putExtra("category", "8");
            intent.putExtra("rewardCount", rewardCount);
            intent.putExtra("createid", topic.getCreaterId() + "");
        }
        context.startActivity(intent);
    }

    /**
     * True only when the body title and text are both blank and there are no images. It requires a
     * non-null topic body and a non-null image list.
     */
    public boolean isContentEmpty() {
        boolean isNothing = StringUtils3.isBlank(topic.getTopicBody().getTitle()) &&
                StringUtils3.isBlank(topic.getTopicBody().getText_content()) &&
                topic.getTopicBody().getImg_data().size() == 0;
        return isNothing;
    }

    /**
     * The topic, folder, origin code and live helper are stored before the null checks. A null
     * topic or body therefore updates these fields but leaves every view as it was.
     */
    public void setTopic(final Topic topic, String keyword,
                         final Group group,
                         boolean showFromOrg,
                         RewardUserInfo rewardUserInfo,
                         TopicFolder folder,
                         LiveStatusManager2 liveH, int from) {
        liveHelper = liveH;
        this.topic = topic;
        this.topicFolder = folder;
        this.from = from;
        if (topic == null) {
            return;
        }
        final TopicBody topicBody = topic.getTopicBody();
        if (topicBody == null) {
            return;
        }
        String readNumberStr = context.getString(R.string.topiclist_code_Read);
        final int readCount = topicBody.getReadPersonCount();
        // A positive read count turns the label blue and makes it open the reader list with topic
        // id, uuid and count. Zero shows a grey "0".
        if (readCount > 0) {
            tvReadCount.setTextColor(Color.parseColor("#FF0099FF"));
            topicBody.getReadPersonCount();
            tvReadCount.setText(readNumberStr + CountFormatter.formatCount(topicBody.getReadPersonCount()));
            tvReadCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            TopicReaderFragment.class);
                    intent.putExtra("topicId", topic.getId() + "");
                    intent.putExtra("uuid", topic.getUuid() + "");
                    intent.putExtra("readCount", readCount);
                    FragmentIntents.startFragmentActivity(context, intent);
                }
            });

        } else {
            int color = Color.parseColor("#999999");
            tvReadCount.setTextColor(color);
            tvReadCount.setText(readNumberStr + "0");
        }
        // setReplyCount reads this.topic for its restriction check, so it must run after the field
        // is assigned above.
        setReplyCount(topicBody.getReply_count());
        if (topicBody.getReply_count() == 0) {
            tvShowReplyCount.setVisibility(View.GONE);
        } else {
            // The separate reply counter is hidden at zero and otherwise shows the count formatted
            // by CountFormatter.
            tvShowReplyCount.setText("回复:"+CountFormatter.formatCount(topicBody.getReply_count()));
            tvShowReplyCount.setVisibility(View.VISIBLE);
        }
        if (topic.getUserAuth() != null) {
            operationAuth = topic.getUserAuth().getOperationAuth();
        } else {
            operationAuth = new OperationAuth();
        }
        // Both ids are converted to strings with "" + before comparing, so a numeric creator id
        // and a string uid can match.
        boolean isOwnerTopic = ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topicBody.getCreaterId());
        boolean isOwnerReply = false;
        if (isOwnerTopic && StringUtils3.isEmpty(topicBody.getTitle())) {
            isOwnerReply = !StringUtils3.isEmpty(topicBody.getText_content());
        }
        // Delete is shown when any of three holds: delete auth equals 1, the super-man flag is
        // set, or the signed-in user created the topic.
        if ((operationAuth != null && operationAuth.getDelete() == 1) || isSuperMan || ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getTopicBody().getCreaterId())) {
            btnDel.setVisibility(View.VISIBLE);
        } else {
            btnDel.setVisibility(View.GONE);
        }
        // Only the creator sees the edit button; showOperationMenu's Edit entry also allows users
        // with update auth.
        if (("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getTopicBody().getCreaterId())) {
            btnEdit.setVisibility(View.VISIBLE);
        } else {
            btnEdit.setVisibility(View.GONE);
        }
        String url = ImageUrlUtils.squareUrl(topicBody.getPhoto(), 120);
        ImageLoader2.loadImage(context, url, ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The avatar calls onPrepare before onAuthorClick; the author name below calls
                    // only onAuthorClick.
                    listener.onPrepare();
                    listener.onAuthorClick();
                }
            }
        });
        if (contactManager != null) {
            String name = contactManager.getRemarkByUidOrDefault("" + topicBody.getCreaterId(), topicBody.getCreaterName());
            tvAuthor.setText(name);
        } else {
            tvAuthor.setText(topicBody.getCreaterName());
        }
        tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthorClick();
                }
            }
        });
        tvPublishTime.setText(formatPublishTime(topicBody.getCreate_time()));
        // "来自" is two characters, so the color span from index 2 covers only the group name. For
        // example, the group "Math" gives "来自Math" with the span on [2, 6).
        if (showFromOrg && (group != null && !StringUtils3.isEmpty(group.getName()))) {
            String fromStr = "来自" + group.getName();
            SpannableString fromText = new SpannableString(fromStr);
            fromText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 2, fromStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvFrom.setText(fromText);
            tvFrom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label opens the group only when its id is not blank.
                    if (!StringUtils3.isBlank(group.getId())) {
                        GroupUtils.openGroupById(context, group.getId(), null, null);
                    }
                }
            });
        } else {
            // The branch above sets text without changing visibility, so tvFrom relies on its
            // layout default or an earlier state to be shown.
            tvFrom.setVisibility(View.GONE);
        }
        // The creator's organization is shown only when the group's show-company value is 1.
        if (topic.getGroup() != null && topic.getGroup().getIsShowCompanyValue() == 1) {
            tvOrganization.setVisibility(View.VISIBLE);
            tvOrganization.setText(topicBody.getCreaterFacility());
        } else {
            tvOrganization.setVisibility(View.GONE);
        }
        // Registered after the author and organization texts are set, because its one-shot layout
        // callback measures those texts.
        adjustTopRoomWidth();
        setTopicTitle(topicBody);
        List<PrefixItem> prefix = topic.getPrefix();
        setTopicContent(topicBody, prefix);
        // An edit note from the body is shown under the content when it is not blank.
        if (StringUtils3.isBlank(topicBody.getUpdateText())) {
            tvTopicEditTip.setVisibility(View.GONE);
        } else {
            tvTopicEditTip.setText(topicBody.getUpdateText());
            tvTopicEditTip.setVisibility(View.VISIBLE);
        }
        setTopicContextImages(topic);

        if (topicBody.getIsPraise() == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise),
                    null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised),
                    null, null, null);
        }
        setScore(topic);
        bindKeyWords(topic, topicBody);
        setPraiseUsers(topic);

        int type = topicBody.getType();
        setAttachment(topic);
        // Requires a non-null RewardUserInfo whose reward list is non-null.
        setRewardText(rewardUserInfo);
        setPraiseCount(this.topic.getPraise_count());
        //显示班级组织
        setTopicClazz(clazzInfo);
    }

    /**
     * Shows the divider and label together when the name is not empty, and hides both otherwise.
     */
    private void setTopicClazz(String classGrouName) {
        if (StringUtils3.isEmpty(classGrouName)) {
            tvTopicClazzLine.setVisibility(View.GONE);
            tvTopicClazzInfo.setVisibility(View.GONE);
        } else {
            tvTopicClazzLine.setVisibility(View.VISIBLE);
            tvTopicClazzInfo.setVisibility(View.VISIBLE);
            tvTopicClazzInfo.setText(classGrouName);
        }
    }

    /**
     * Rebuilds the image strip from scratch: it clears old rows, inflates one row per image, sizes
     * each ImageView, and fills topicImages so its order matches the row positions.
     */
    private void setTopicContextImages(Topic topic){
        List<TopicImage> imgData = topic.getTopicBody().getImg_data();
        topicImages = new ArrayList<TopicImage>();
        llImage.removeAllViews();
        // 拿到图片布局的宽度
        int windowWidth = ScreenUtil.getSize(ScreenUtil.getDisplay(context)).getWidth();
        // Target width is the screen width minus 24dp, for example 1080 minus 24 px on a density-1
        // screen gives 1056.
        final int width = (int) (windowWidth - DimensionUtils.dpToPx(context, 24));

        if (imgData != null && imgData.size() > 0) {
            for (int i = 0; i < imgData.size(); i++) {
                final TopicImage image = imgData.get(i);
                View v = inflater.inflate(R.layout.topic_image, null);
                // The last row hides its divider line so no line follows the final image.
                if (i == imgData.size() - 1) {
                    View view = v.findViewById(R.id.ivLine);
                    view.setVisibility(View.GONE);
                }
                llImage.addView(v);
                final ImageView iv = (ImageView) v.findViewById(R.id.ivImage);
                iv.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showOperationMenu();
                        return true;
                    }
                });
                // Height scaled to the target width keeping the aspect ratio; it is only applied
                // when the image reports a positive height.
                float scaleHeight = ((float) image.getLitHeight() / image.getLitWidth()) * width;
                if (image.getLitHeight() > 0) {
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    // 当布局宽度大于图片宽度且图片宽度大于布局宽度的1/3，或
                    // 当图片宽度大于布局宽度时，按布局宽度等比缩放
                    if ((width > image.getLitWidth()
                            && image.getLitWidth() > width / 3)
                            || width < image.getLitWidth()) {
                        lp.width = width;
                        lp.height = (int) scaleHeight;
                    } else {
                        lp.width = image.getLitWidth();
                        lp.height = image.getLitHeight();
                    }
                    iv.setLayoutParams(lp);
                }
                // Each image carries a PreviewConfig with edit and option flags set to 1, which
                // the image viewer receives through topicImages.
                PreviewConfig config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                image.setConfig(config);
                topicImages.add(image);
                bindTopicImage(i, iv, image);
            }
        }
        // The strip is hidden when there are no images, so an empty container takes no space.
        if (imgData == null || imgData.isEmpty()) {
            llImage.setVisibility(View.GONE);
        } else {
            llImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the title first, so a blank title leaves it hidden; otherwise links mentions and then
     * runs TextLinkifier with email, link and phone callbacks.
     */
    private void setTopicTitle(TopicBody topicBody){
        tvTitle.setVisibility(View.GONE);
        String title = topicBody.getTitle();
        if (!StringUtils3.isBlank(title)) {
            SpannableStringBuilder topicTitle = new SpannableStringBuilder(title);
            // 设置Title @链接
            linkAtMentions(topicTitle, topicBody.getAtTo());
            TextLinkifier.linkify(topicTitle, new TextLinkifier.LinkCallback() {
                @Override
                public void onEmailClick(String mail) {
                    sendEmail(mail);
                }

                @Override
                public void onLinkClick(String httpUrl) {
                    WebAppLauncher.launch(context, httpUrl);
                }

                @Override
                public void onPhoneClick(String phoneNumber) {
                    showPhonePopup(phoneNumber);
                }
            }, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
            tvTitle.setText(topicTitle);
            // Needed so taps reach the ClickableSpans that linkAtMentions and TextLinkifier added.
            tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks icon, label and accessibility text from replyOrder. The praise-order branch does not
     * set a content description, so the previous one stays.
     */
    public final void updateReplyOrderButton() {
        if (replyOrder == 0) {
            btnReplyOrder.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_topic_reply_position), null,
                    null, null);
            btnReplyOrder.setText(R.string.topic_body_order_tag_time);
            btnReplyOrder.setContentDescription("时间排序");
        } else if (replyOrder == 1) {
            btnReplyOrder.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_topic_reply_invert), null,
                    null, null);
            btnReplyOrder.setText(R.string.topic_body_order_tag_time);
            btnReplyOrder.setContentDescription("时间排序");
        } else {
            btnReplyOrder.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_topic_reply_position), null,
                    null, null);
            btnReplyOrder.setText(R.string.topic_body_order_tag_parise);
        }
    }

    /**
     * Shows the body text with mentions and links. When the first prefix has type 1, the folder
     * name is put in front of the text and made a tappable link to that folder.
     */
    public final void setTopicContent(TopicBody topicBody,List<PrefixItem> prefix){
        tvContent.setVisibility(View.GONE);
        String content = topicBody.getText_content();
        if (prefix != null && !prefix.isEmpty() && prefix.get(0) != null && prefix.get(0).getPrefixType() == 1) {
            final PrefixItem.PrefixFolder prefixFolder = prefix.get(0).getPrefixFolder();
            // For example, folder "Notes" and content "hi" give "Noteshi", and the folder span
            // below covers [0, 5).
            content = prefixFolder.folderName + content;
            if (!StringUtils3.isBlank(content)) {
                SpannableStringBuilder topicContent = new SpannableStringBuilder(content);
                // 设置链接
                linkAtMentions(topicContent, topicBody.getAtTo());
                TextLinkifier.linkify(topicContent, new TextLinkifier.LinkCallback() {
                    @Override
                    public void onEmailClick(String mail) {
                        sendEmail(mail);
                    }

                    @Override
                    public void onLinkClick(String httpUrl) {
                        WebAppLauncher.launch(context, httpUrl);
                    }

                    @Override
                    public void onPhoneClick(String phoneNumber) {
                        showPhonePopup(phoneNumber);
                    }
                }, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
                if (prefixFolder != null && !StringUtils3.isEmpty(prefixFolder.folderName)) {
                    // The folder name was just put at the front of content, so indexOf finds it at
                    // index 0.
                    int prefixName = content.indexOf(prefixFolder.folderName);
                    if (prefixName >= 0) {
                        topicContent.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                // Passes the host's class item when a listener exists, and null
                                // otherwise.
                                if (listener != null) {
                                    GroupUtils.openTopicFolder(context,
                                            prefixFolder.circleId,
                                            (int) prefixFolder.folderId,
                                            prefixFolder.folderName, listener.getGroupClassItem());
                                } else {
                                    GroupUtils.openTopicFolder(context,
                                            prefixFolder.circleId,
                                            (int) prefixFolder.folderId,
                                            prefixFolder.folderName, null);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#0099FF"));
                            }
                        }, prefixName, prefixName + prefixFolder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Returns with tvContent still hidden, because the method hid it at the
                        // start.
                        return;
                    }
                }
                tvContent.setText(topicContent);
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                tvContent.setVisibility(View.VISIBLE);
            }
        } else if (!StringUtils3.isBlank(content)) {
            SpannableStringBuilder topicContent = new SpannableStringBuilder(content);
            // 设置链接
            linkAtMentions(topicContent, topicBody.getAtTo());
            TextLinkifier.linkify(topicContent, new TextLinkifier.LinkCallback() {
                @Override
                public void onEmailClick(String mail) {
                    sendEmail(mail);
                }

                @Override
                public void onLinkClick(String httpUrl) {
                    WebAppLauncher.launch(context, httpUrl);
                }

                @Override
                public void onPhoneClick(String phoneNumber) {
                    showPhonePopup(phoneNumber);
                }
            }, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
            tvContent.setText(topicContent);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the "from …" line for forwarded or attached content by type code. Types 1, 2 and 18
     * link the source name to a profile, types 3 to 6 and 17 give plain text, and type 11 fetches
     * the creator's profile asynchronously. Types with no branch, or missing data, leave
     * tvForwardTip untouched.
     */
    public final void setSourceInfo(final TopicBody topicBody, int atttype) {
        SpannableString sourceInfo = null;
        if (atttype == 1) { // 转发的话题
            String tips_from = context.getString(R.string.topiclist_code_from);
            String souresName = topicBody.getSource_createrName();
            String from_org = "的" + topicBody.getSource_circleName();
            // For example, creator "Li" and circle "Art" give prefix + "Li的Art小组", with the click
            // and color spans only over "Li".
            String tips = tips_from + souresName + from_org + "小组";
            sourceInfo = new SpannableString(tips);
            sourceInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    PersonActivityLauncher.startPersonActivityForUser(context, topicBody.getSource_createrId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // Sets a fully transparent background on the span's paint so the linked name
                    // gets no background fill.
                    ds.bgColor = Color.parseColor("#00000000");
                }
            }, tips_from.length(), tips_from.length() + souresName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sourceInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), tips_from.length(),
                    tips_from.length() + souresName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sourceInfo.setSpan(new StyleSpan(Typeface.ITALIC), 0, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (atttype == 2) {
            String tips_from = context.getString(R.string.topiclist_code_from);
            String souresName = topicBody.getSource_createrName();
            String tips = tips_from + souresName + "的笔记";
            sourceInfo = new SpannableString(tips);
            sourceInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    PersonActivityLauncher.startPersonActivityForUser(context, topicBody.getSource_createrId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.bgColor = Color.parseColor("#00000000");
                }
            }, tips_from.length(), tips_from.length() + souresName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sourceInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), tips_from.length(),
                    tips_from.length() + souresName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sourceInfo.setSpan(new StyleSpan(Typeface.ITALIC), 0, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (atttype == 3 ||
                atttype == 4 ||
                atttype == 5 ||
                atttype == 6) {
            Attachment attachment = null;
            if (topicBody.getAttachment() != null
                    && !topicBody.getAttachment().isEmpty()) {
                attachment = topicBody.getAttachment().get(0);
            }
            if (attachment != null && attachment.getAtt_subject() != null) {
                AttSubject att_subject = attachment.getAtt_subject();
                String msg = null;
                // Category 0 uses the subject title and category 1 the chapter title. Any other
                // category gives no text, so the tip is not changed.
                if (att_subject.getCategory() == 0) { // 课程
                    msg = att_subject.getSubjectTitle();
                } else if (att_subject.getCategory() == 1) { // 章节
                    msg = att_subject.getChapterTitle();
                }
                if (msg != null) {
                    sourceInfo = new SpannableString(context.getString(R.string.topiclist_code_from) + "\"" + msg + "\"");
                }
            }
        } else if (atttype == 11) {
            Attachment attachment = null;
            if (topicBody.getAttachment() != null
                    && !topicBody.getAttachment().isEmpty()) {
                attachment = topicBody.getAttachment().get(0);
            }
            if (attachment != null && attachment.getAtt_resource() != null) {
                AttResource res = attachment.getAtt_resource();
                // The session puid is read on the calling thread before the worker starts and is
                // captured for the URL.
                final String sessionUid = AccountManager.getInstance().getAccount().getPuid();
                if (!StringUtils3.isBlank(res.getCreatorId())) {
                    final String uid = res.getCreatorId();
                    // The blocking HTTP call runs on a new thread. Its result reaches the UI only
                    // through handler, and sourceInfo stays null on this path.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = ApiUrls.buildUserUrl(uid, sessionUid, null);
                            String response = null;
                            try {
                                response = HttpHelper.getText(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (StringUtils3.isEmpty(response)) {
                                return;
                            }
                            Message msg = Message.obtain();
                            msg.what = UserFolderHandler.MSG_GET_NAME;
                            msg.obj = response;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        } else if (atttype == 18) {
            Attachment attachment = null;
            if (topicBody.getAttachment() != null
                    && !topicBody.getAttachment().isEmpty()) {
                attachment = topicBody.getAttachment().get(0);
            }
            if (attachment != null && attachment.getAtt_dalnetia() != null) {
                String tips_from = context.getString(R.string.topiclist_code_from);
                String souresName = attachment.getAtt_dalnetia().getAuthor();
                // A blank author becomes "", so the click and color spans get an empty range.
                if (StringUtils3.isBlank(souresName)) {
                    souresName = "";
                }
                String from_org = "的云盘";
                String tips = tips_from + souresName + from_org;
                sourceInfo = new SpannableString(tips);
                sourceInfo.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        PersonActivityLauncher.startPersonActivityForUser(context, topicBody.getSource_createrId());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.bgColor = Color.parseColor("#00000000");
                    }
                }, tips_from.length(), tips_from.length() + souresName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                sourceInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), tips_from.length(),
                        tips_from.length() + souresName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sourceInfo.setSpan(new StyleSpan(Typeface.ITALIC), 0, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (atttype == 17) {
            Attachment attachment = null;
            if (topicBody.getAttachment() != null
                    && !topicBody.getAttachment().isEmpty()) {
                attachment = topicBody.getAttachment().get(0);
            }
            String title = null;
            if (attachment != null && attachment.getAtt_course() != null) {
                title = attachment.getAtt_course().getCourseName();
            }
            if (title != null) {
                // Course forwards show plain text with no clickable part.
                String hasRefer = "此话题转自课程《" + title + "》";
                sourceInfo = new SpannableString(hasRefer);
            }
        }
        // The tip is only shown when a text was built. This method never hides it again.
        if (sourceInfo != null) {
            tvForwardTip.setText(sourceInfo);
            tvForwardTip.setMovementMethod(new LinkMovementMethod());
            tvForwardTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards a single attachment with this view's topic as the source, using source type 1.
     */
    public final void forwardAttachment(Attachment attachment) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> list = new ArrayList<Attachment>();
        list.add(attachment);
        ForwardAttachmentFactory.startForward(context, 1, sourceData, list);
    }

    /**
     * Links every occurrence of every display name of every mention entry. Null entries are
     * skipped. Each tap reports that entry's uid and puid to the listener.
     */
    public final void linkAtMentions(SpannableStringBuilder ssb, List<AtToInfo> atTo) {
        if (atTo == null || atTo.isEmpty()) {
            return;
        }
        for (final AtToInfo info : atTo) {
            if (info == null) {
                continue;
            }
            String[] displayNames = info.getDisplayNames();
            for (int i = 0; i < displayNames.length; i++) {
                final String name = displayNames[i];
                int start = 0;
                while (start < ssb.length()) {
                    int index = ssb.toString().indexOf(name, start);
                    if (index < 0) {
                        break;
                    }
                    // The search goes on right after the match. In "@Ann hi @Ann" with name
                    // "@Ann", spans land on [0, 4) and [8, 12).
                    start = index + name.length() - 1 + 1;

                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A click that follows a long press is ignored. The tag is always
                            // cleared afterwards, so the next normal tap works.
                            if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                                listener.onUserClick(info.getUid(), info.getPuid());
                            }
                            widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // super is not called, so the default link look (link color and
                            // underline) is not applied; only the blue color is set.
                            ds.setColor(Color.parseColor("#FF0099FF"));
                        }
                    }, index, index + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Returns a two-slot array where slot 0 is overwritten with the content height and slot 1 is
     * the content's top y on screen. It returns {0, 0} when rlContent is missing.
     */
    public int[] getContentHeightOnScreen() {
        int[] location = new int[2];
        if (rlContent==null) {
            return location;
        }
        rlContent.getLocationOnScreen(location);
        final int contentHeight=rlContent.getHeight();
        location[0]=contentHeight;
        return location;
    }

    /**
     * Returns only the y coordinate from getLocationOnScreen.
     */
    public final int getViewTopOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Hides the attachment layout when there are none. Otherwise it fills the list without a tail
     * view and shows the attachment menu on long press; the handler returns false.
     */
    private void setAttachment(Topic topic) {
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(topic.getAttachment());
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean supported, AttachmentView attachmentView) {
                    showAttachmentMenu(attachmentView, attachmentView.getAttachment());
                    return false;
                }
            });
        }
    }

    /**
     * True for four attachment type codes; showAttachmentMenu uses it to decide whether to offer
     * saving to cloud.
     */
    public final boolean isCloudSaveType(int attachmentType) {
        return attachmentType == 29
                || attachmentType == 18
                || attachmentType == 38
                || attachmentType == 26;
    }

    /**
     * True only for type 15 attachments whose chat course exists and has type 1.
     */
    public final boolean isChatCourseAttachment(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            return course != null && course.getType() == 1;
        }
        return false;
    }

    /**
     * Origin code set by setTopic; updatePraiseReplyVisibility hides the reply order button when
     * it equals 14.
     */
    public int from;

    /**
     * Does nothing before a topic is bound.
     */
    public void hideFriendButton() {
        if (topic == null) {
            return;
        }
        btnFriends.setVisibility(GONE);
    }

    /**
     * The tap opens the viewer at position, which matches the image's index in topicImages.
     * ImageUrlUtils builds the URL from the thumbnail path and the original size, and
     * bg_img_default is the fallback drawable.
     */
    public final void bindTopicImage(final int position, final ImageView ivImage, final TopicImage topicImage) {
        ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(position);
            }
        });
        String url = ImageUrlUtils.resizeUrl(topicImage.getLitimg(), topicImage.getWidth(),
                topicImage.getHeight(), 1080);

        ImageLoader2.loadImage(context, url, ivImage, 0, R.drawable.bg_img_default);
    }

    /**
     * Shows the keyword view only for groups with dept id 10000, a non-empty body uuid and
     * unrestricted reply viewing. It never hides the view; updateKeyWords does that.
     */
    public final void bindKeyWords(Topic topic, TopicBody topicBody) {
        if (topic == null || topic.getGroup() == null) {
            return;
        }
        keyWordView.setTopicId(topic.getId());
        if (topic.getGroup().getDeptId() == 10000 && !StringUtils3.isEmpty(topicBody.getUuid())
                && !TopicManager.isViewReplyRestricted(this.topic)) {
            keyWordView.setVisibility(View.VISIBLE);
            keyWordView.setExpanded(keyWordView.expanded);
        }
    }

    /**
     * Same conditions as bindKeyWords. For qualifying topics it also hides the keyword view when
     * hasContent is false; otherwise visibility is not touched.
     */
    public void updateKeyWords(boolean hasContent, Topic topic) {
        if (topic == null || topic.getGroup() == null) {
            return;
        }
        TopicBody topicBody = topic.getTopicBody();
        keyWordView.setTopicId(topic.getId());
        if (topic.getGroup().getDeptId() == 10000 && !StringUtils3.isEmpty(topicBody.getUuid())
                && !TopicManager.isViewReplyRestricted(this.topic)) {
            if (hasContent) {
                keyWordView.setVisibility(View.VISIBLE);
                keyWordView.setExpanded(keyWordView.expanded);
            } else {
                keyWordView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares calendar years in the default time zone. A time in the current year is shown as
     * "MM-dd HH:mm", and any other year adds the "yyyy-" prefix.
     */
    public final String formatPublishTime(long time) {
        String curYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String timeYear = new SimpleDateFormat("yyyy").format(new Date(time)).toString();
        if (curYear.equals(timeYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
    }

    /**
     * IsbnUtils.findAtPositions returns begin-to-end index pairs. Each pair is colored blue on a
     * copy of the text.
     */
    public final SpannableStringBuilder buildHighlightedText(String text) {
        SparseIntArray sia = IsbnUtils.findAtPositions(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int len = text.length();
        ssb.setSpan(null, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (sia != null && sia.size() > 0) {
            for (int i = 0; i < sia.size(); i++) {
                int begin = sia.keyAt(i);
                int end = sia.get(begin);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), begin, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * Gives screen readers a single phrase made of the author, a formatted "published at" string
     * and the content, which is why those children were left out of accessibility in bindViews.
     */
    public void updateContentDescription() {
        if (context != null) {
            if (rlContent != null && tvAuthor != null && tvPublishTime != null && tvContent != null) {
                rlContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                CharSequence topciName = tvAuthor.getText();
                CharSequence pubTime = tvPublishTime.getText();
                String pubContent = context.getString(R.string.sometime_publish_topic, pubTime);
                CharSequence topicContent = tvContent.getText();
                StringBuilder description = new StringBuilder().append(topciName).append(pubContent).append(topicContent);
                rlContent.setContentDescription(description);
            }
        }
    }

    public void setTopicBodyListener(TopicBodyListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before setTopic, because setTopic reads clazzInfo at its end.
     */
    public void setTopicClazzText(String clazzInfo) {
        this.clazzInfo = clazzInfo;
    }

    /**
     * Shows the formatted count only when it is positive and hides it otherwise.
     */
    public void setPraiseCount(int count) {
        if (count > 0) {
            tvPraiseCount.setText(CountFormatter.formatCount(count));
            tvPraiseCount.setVisibility(View.VISIBLE);
        } else {
            tvPraiseCount.setVisibility(GONE);
        }
    }

    /**
     * Same icon choice as in setTopic, for updating the praise state after the user toggles it.
     */
    public void setPraiseState(int isPraiseState) {
        if (isPraiseState == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise),
                    null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised),
                    null, null, null);
        }
    }

    /**
     * Visibility follows the reply-view restriction of the bound topic. Counts above 9999 show
     * "9999+": for example 12000 gives "9999+", while 9999 still uses the resource format.
     */
    public void setReplyCount(int count) {
        if (TopicManager.isViewReplyRestricted(topic)) {
            tvReplyCount.setVisibility(View.GONE);
        } else {
            tvReplyCount.setVisibility(View.VISIBLE);
        }

        if (count > 9999) {
            tvReplyCount.setText("9999" + "+");
        } else {
            tvReplyCount.setText(context.getString(R.string.topiclist_code_replycount, count));
        }
    }

    /**
     * A title or content tap tells the listener whether the user may modify the topic, either as
     * its creator or through update auth. A tap right after a phone popup is swallowed once.
     */
    @Override
    public void onClick(View v) {
        boolean canModifyContent = false;
        if (topic != null && operationAuth != null) {
            boolean isSelf = AccountManager.getInstance().getAccount().getUid().equals("" + topic.getTopicBody().getCreaterId());
            if (isSelf || operationAuth.getUpdate() == 1) {
                canModifyContent = true;
            }
        }

        if (v.getId() == R.id.tvTitle) {
            // suppressClick is set by showPhonePopup; the first content click after it resets the
            // flag and does nothing else.
            if (suppressClick) {
                suppressClick = false;
                return;
            }
            if (listener != null) {
                listener.onContentClick(canModifyContent);
            }
        } else if (v.getId() == R.id.tvContent) {
            if (suppressClick) {
                suppressClick = false;
                return;
            }
            if (listener != null) {
                listener.onContentClick(canModifyContent);
            }
        } else if (v == tvReward) {
            openRewardPage();
        } else if (v == tvRewardList) {
            openRewardUserList();
        }
    }

    /**
     * Users cannot reward their own topic, and a toast says so. Otherwise the reward page opens in
     * the web viewer with POST fields in a fixed order: category, sid, res, inUid.
     */
    public final void openRewardPage() {

        if (topic != null && topic.getGroup() != null) {
            String user_name = AccountManager.getInstance().getAccount().getUid();
            String uid = "" + topic.getCreaterId();

            if (user_name.equals(uid)) {
                CxToast.makeText(context, R.string.topic_reward_toast).show();
            } else {
                String rewardRes = getRewardRes();
                String url = ApiUrls.selectMoneyUrl();
                // A LinkedHashMap keeps the fields in the order they are put.
                HashMap<String, String> hashMap = new LinkedHashMap<>();
                hashMap.put("category", "8");
                hashMap.put("sid", "" + topic.getId());
                hashMap.put("res", rewardRes);
                hashMap.put("inUid", "" + topic.getCreaterId());
                WebViewerParams params = new WebViewerParams();
                params.setTitle(context.getString(R.string.common_reward));
                params.setUrl(url);
                params.setUseClientTool(1);
                params.setPostFields(hashMap);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Builds a popup menu from the topic state and the user's rights, in this order: Copy, Edit,
     * Pin or Unpin, Delete, Report. It shows viewCover while the popup is open. onPrepare runs
     * even when there is no topic.
     */
    public final void showOperationMenu() {
        if (listener != null) {
            listener.onPrepare();
        }
        if (topic == null) {
            return;
        }
        boolean isCopy = false;
        // Copy is offered only for non-active topics that have a title or content.
        if (!topic.isActiveTopic()) {
            if (!StringUtils3.isEmpty(topic.getTitle()) || !StringUtils3.isEmpty(topic.getContent())) {
                isCopy = true;
            }
        }
        boolean canDel = false;
        if (topic.getUserAuth() != null) {
            // The auth is read again here so the menu follows the current topic, not the one from
            // the last setTopic call.
            operationAuth = topic.getUserAuth().getOperationAuth();
        } else {
            operationAuth = new OperationAuth();
        }
        if (isSuperMan || ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getTopicBody().getCreaterId())) {
            canDel = true;
        } else if (operationAuth != null && operationAuth.getDelete() == 1) {
            canDel = true;
        }

        boolean canTop = false;
        // Pinning is offered only with top-set auth equal to 1 and when the view is not inside a
        // folder.
        if (operationAuth != null && operationAuth.getTopSet() == 1 && topicFolder == null) {
            canTop = true;
        }

        boolean canEdit = false;
        if (("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getTopicBody().getCreaterId())
                || (operationAuth != null && operationAuth.getUpdate() == 1)) {
            // The creator or a user with update auth may edit, but never for an active topic.
            canEdit = !topic.isActiveTopic();
        }

        List<String> menus = new ArrayList<>();
        PopupMenuBuilder popupMenuBuilder = new PopupMenuBuilder();
        if (isCopy) {
            menus.add(context.getString(R.string.topiclist_code_Copy));
        }
        if (canEdit) {
            menus.add(context.getString(R.string.topiclist_code_Edit));
        }
        if (canTop) {
            // The label follows the current state: a top value of 1 offers Unpin, anything else
            // offers Top.
            if (topic.getTopicBody().getTop() == 1) {
                menus.add(context.getString(R.string.topic_Unpin));
            } else {
                menus.add(context.getString(R.string.topic_Top));
            }
        }

        if (canDel) {
            menus.add(context.getString(R.string.topiclist_code_Delete));
        }
        // Report is offered for non-active topics whose creator, matched by puid or uid, is not
        // the signed-in user.
        if (!topic.isActiveTopic()
                && ((!StringUtils3.isEmpty(topic.getCreate_puid()) && !StringUtils3.isEqual(topic.getCreate_puid(), AccountManager.getInstance().getAccount().getPuid()))
                || (!StringUtils3.isEmpty("" + topic.getCreaterId()) && !StringUtils3.isEqual("" + topic.getCreaterId(), AccountManager.getInstance().getAccount().getUid())))) {
            menus.add(context.getString(R.string.topic_Report));
        }
        popupMenuBuilder.setItems(context, menus, new PopupMenuBuilder.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(PopupWindow popup, String s) {
                popup.dismiss();
                // Items are matched by their label text. Copy is checked on its own, and the
                // remaining labels form one else-if chain.
                if (StringUtils3.isEqual(context.getString(R.string.topiclist_code_Copy), s)) {
                    copyTopicText();
                }
                if (StringUtils3.isEqual(context.getString(R.string.topiclist_code_Edit), s)) {
                    if (listener != null) {
                        listener.onEditClick();
                    }
                } else if (StringUtils3.isEqual(context.getString(R.string.topic_Unpin), s)) {
                    if (listener != null) {
                        listener.onUnpinClick();
                    }
                } else if (StringUtils3.isEqual(context.getString(R.string.topic_Top), s)) {
                    if (listener != null) {
                        listener.onTopClick();
                    }
                } else if (StringUtils3.isEqual(context.getString(R.string.topiclist_code_Move), s)) {
                    if (listener != null) {
                        listener.onMoveClick();
                    }
                } else if (StringUtils3.isEqual(context.getString(R.string.topiclist_code_Delete), s)) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                } else if (StringUtils3.isEqual(context.getString(R.string.topic_Report), s)) {
                    if (listener != null) {
                        listener.onReportClick();
                    }
                }
            }
        });
        // The dismiss listener hides the cover again, which pairs with showing it just before
        // showAt.
        popupMenuBuilder.build().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                viewCover.setVisibility(View.GONE);
            }
        });
        viewCover.setVisibility(View.VISIBLE);
        popupMenuBuilder.showAt(context, bodyView);
    }

    /**
     * Lets the user choose a target folder, then saves the attachment there and shows the saver's
     * result message. Cancelling does nothing.
     */
    public final void saveToCloud(final Attachment attachment) {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(getContext())
                        .saveAttachmentFile(getContext(), attachment, chooseFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        CxToast.makeText(getContext(), message).show();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Cloud-save types get Save and Forward, plus Report when the viewer is not the topic creator
     * and AttachmentShareHelper allows reporting. Other types get only Forward. The toolbar is
     * offset by 32.
     */
    public final void showAttachmentMenu(final View view, final Attachment attachment) {
        if (topic == null) {
            return;
        }
        ToolbarPopup toolbarPopup = new ToolbarPopup();
        if (isCloudSaveType(attachment.getAttachmentType())) {
            if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())
                    && AttachmentShareHelper.canReport(attachment)) {
                toolbarPopup.showToolbarWithOffset(context, view,
                        new String[]{context.getString(R.string.save_to_cloud),
                        context.getString(R.string.grouplist_forward), context.getString(R.string.topic_Report)}, 32);
            } else {
                toolbarPopup.showToolbarWithOffset(context, view,
                        new String[]{context.getString(R.string.save_to_cloud),
                        context.getString(R.string.grouplist_forward)}, 32);
            }
        } else {
            toolbarPopup.showToolbarWithOffset(context, view, new String[]{context.getString(R.string.grouplist_forward)}, 32);
        }
        toolbarPopup.setMenuClickListener(new ToolbarPopup.MenuClickListener() {
            @Override
            public void onMenuItemClick(String menu) {
                onAttachmentMenuClick(menu, attachment);
            }
        });
    }

    /**
     * Calls onPrepare and then opens topicImages starting at offset.
     */
    public final void openImageViewer(int offset) {
        if (listener != null) {
            listener.onPrepare();
        }
        TopicImageViewerActivity.openFromContext(context, topicImages, offset, true);
    }

    /**
     * Copies the text as it is displayed, so a folder prefix added by setTopicContent is included.
     * Title and content are joined by a newline only when both are non-blank; a title "A" with
     * empty content gives "A".
     */
    public final void copyTopicText() {
        ClipboardHelper clipHelper = ClipboardHelper.create(context);

        String title = tvTitle.getText().toString();
        String content = tvContent.getText().toString();
        String copyText;
        if (StringUtils3.isBlank(title) || StringUtils3.isBlank(content)) {
            copyText = title + content;
        } else {
            copyText = title + "\n" + content;
        }
        clipHelper.setPrimaryClip(ClipData.newPlainText(null, copyText));
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    public final void copyToClipboard(String text) {
        ClipboardHelper clipHelper = ClipboardHelper.create(context);
        clipHelper.setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    /**
     * Dispatches by comparing label text. Save, Forward and Report act directly; the other labels
     * are forwarded to the listener when it exists.
     */
    public final void onAttachmentMenuClick(String menu, Attachment attachment) {
        if (StringUtils3.isEqual(context.getString(R.string.save_to_cloud), menu)) {
            saveToCloud(attachment);
        } else if (StringUtils3.isEqual(context.getString(R.string.grouplist_forward), menu)) {
            forwardAttachment(attachment);
        } else if (StringUtils3.isEqual(context.getString(R.string.topiclist_code_Edit), menu)) {
            if (listener != null) {
                listener.onEditClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.grouplist_Delete), menu)) {
            if (listener != null) {
                listener.onDeleteClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.grouplist_Top), menu)) {
            if (listener != null) {
                listener.onTopClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.grouplist_Unpin), menu)) {
            if (listener != null) {
                listener.onUnpinClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.common_move), menu)) {
            if (listener != null) {
                listener.onMoveClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.topic_Report), menu)) {
            AttachmentShareHelper.reportAttachment(context, attachment);
        }
    }

    // 用原话题的信息构造一个只包含指定附件的话题
    public final Topic buildAttachmentTopic(Topic mTopic, Attachment attachment) {
        // Copies the author, time, id and counters from mTopic into a new topic and body whose
        // only attachment is the given one. Title, text and share URL are emptied and the body
        // type is set to 1.
        Topic topic = new Topic();
        TopicBody body = new TopicBody();
        List<Attachment> list = new ArrayList<>();
        list.add(attachment);
        body.setImg_data(mTopic.getContent_imgs());
        body.setText_content("");
        body.setTitle("");
        body.setType(1);
        body.setChoice(mTopic.getChoice());
        body.setCreate_time(mTopic.getCreate_time());
        body.setCreaterFacility(mTopic.getCreaterFacility());
        body.setCreaterName(mTopic.getCreaterName());
        body.setCreaterId(mTopic.getCreaterId());
        body.setId(mTopic.getId());
        body.setIsPraise(mTopic.getIsPraise());
        body.setIsRepost(mTopic.getIsRepost());
        body.setPhoto(mTopic.getPhoto());
        body.setPraise_count(mTopic.getPraise_count());
        body.setReadPersonCount(mTopic.getReadPersonCount());
        body.setShareUrl("");
        body.setReply_count(mTopic.getReply_count());
        topic.setAttachment(list);
        topic.setTopicBody(body);
        topic.setChoice(mTopic.getChoice());
        topic.setContent("");
        topic.setContent_imgs(mTopic.getContent_imgs());
        topic.setCreaterId(mTopic.getCreaterId());
        topic.setCreaterName(mTopic.getCreaterName());
        topic.setCreate_time(mTopic.getCreate_time());
        topic.setId(mTopic.getId());
        topic.setIsPraise(mTopic.getIsPraise());
        topic.setPhoto(mTopic.getPhoto());
        topic.setPraise_count(mTopic.getPraise_count());
        topic.setReply_count(mTopic.getReply_count());
        topic.setTitle("");
        topic.setTop(mTopic.getTop());
        topic.setCreaterFacility(mTopic.getCreaterFacility());
        topic.setIsRepost(mTopic.getIsRepost());
        topic.setType(mTopic.getType());
        topic.setReadPersonCount(mTopic.getReadPersonCount());
        topic.setShareUrl("");
        topic.setGroup(mTopic.getGroup());
        return topic;
    }

    /**
     * For a positive average score, the mark becomes visible only to the topic's creator, compared
     * by puid. The text drops a trailing ".0": 4.0 shows as "4" and 4.5 as "4.5". Users with
     * score-set auth equal to 1 always see the mark and can tap it to score.
     */
    private void setScore(Topic topic) {
        if (topic.getScore() != null) {
            ScoreItem item = topic.getScore();
            if (item.getAvg_score() > 0) {
                if (AccountManager.getInstance().getAccount().getPuid().equals(topic.getCreate_puid())) {
                    tvMark.setVisibility(View.VISIBLE);
                }
                String score = String.valueOf(item.getAvg_score());
                if (score.endsWith(".0")) {
                    score = score.substring(0, score.indexOf(".0"));
                }
                String mm = context.getString(R.string.topiclist_rate) + ":" + score;
                if (item.getAvg_score() == 0) {
                    mm = context.getString(R.string.topiclist_rate);
                }
                tvMark.setText(mm);
                tvMark.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_res_marked), null,
                        null, null);
            } else {
                tvMark.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_res_unmark), null,
                        null, null);
            }
        }
        // getOperationAuth() is dereferenced directly here whenever user auth exists.
        if (topic.getUserAuth() != null && topic.getUserAuth().getOperationAuth().getScoreSet() == 1) {
            tvMark.setVisibility(View.VISIBLE);
            tvMark.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onScoreClick();
                    }
                }
            });
        }
    }

    /**
     * The numeric uid is turned into a string for ProfileIntents.
     */
    public final void openUserSpace(int uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid + "");
        getContext().startActivity(intent);
    }

    /**
     * Turns suppressClick on so the content tap that follows the phone link is ignored, and uses
     * handler to turn it off again after 1000 ms. It then shows a bottom popup offering call or
     * copy and registers it with PopupManager.
     */
    public void showPhonePopup(final String phoneNumber) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressClick = false;
            }
        }, 1000);

        suppressClick = true;
        CreateNoteMenuPopup popup = new CreateNoteMenuPopup(context);
        popup.setTextOne(context.getResources().getString(R.string.chat_phone_call));
        popup.setTextTwo(context.getResources().getString(R.string.chat_phone_copy));
        popup.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {

            @Override
            public void onTipClick() {
            }

            @Override
            public void onTextTwoClick() {
                copyToClipboard(phoneNumber);
            }

            @Override
            public void onTextOneClick() {
                dialPhone(phoneNumber);
            }

            @Override
            public void onCancelClick() {

            }
        });
        popup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(popup);
    }

    public final void dialPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // NEW_TASK lets startActivity work even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a chooser for an ACTION_SEND intent with the address in EXTRA_EMAIL.
     */
    public void sendEmail(String mailTo) {
        String[] strReceiver = {mailTo};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, strReceiver);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "发送"));
    }

    /**
     * Joins at most three names with ",". The third one ends in "等" and the loop stops there, so
     * A, B, C, D give "A,B,C等" and A, B give "A,B". The reward count text follows in blue. An
     * empty list hides the line.
     */
    public void setRewardText(RewardUserInfo rewardUserInfo) {//奖励名单
        rewardCount = rewardUserInfo.getRewardCount();
        List<RewardListUserBean> list = rewardUserInfo.getRewardLists();
        int size = list.size();
        String rewardCountInfo = String.format(getContext().getString(R.string.how_user_reward), rewardCount);
        if (size == 0) {
            tvRewardList.setVisibility(GONE);
        } else {
            String userName = "";
            for (int i = 0; i < list.size(); i++) {
                RewardListUserBean bean = list.get(i);
                String name;
                if (contactManager != null) {
                    name = contactManager.getRemarkByUidOrDefault("" + bean.getUid(), bean.getName());
                } else {
                    name = bean.getName();
                }
                if (i == 2) {
                    userName = userName + name + "等";
                    break;
                } else if (i == list.size() - 1) {
                    userName = userName + name;
                } else {
                    userName = userName + name + ",";
                }
            }
            SpannableString sp = new SpannableString(userName + rewardCountInfo);
            int len = userName.length();
            int len1 = userName.length() + rewardCountInfo.length();
            // This only happens when the formatted count text is empty; the names are then set
            // without a color span.
            if (len >= len1) {
                tvRewardList.setText(sp);
                return;
            }
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), len, len1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRewardList.setText(sp);
            tvRewardList.setVisibility(GONE);
        }
    }

    public void setLoadAllVisibility(int visibility) {
        if (viewLoadAll != null) {
            viewLoadAll.setVisibility(visibility);
        }
    }

    /**
     * Only whole-number scores get the rate label prefix: 3.0 gives label + ":3", while 3.5 shows
     * just "3.5". A score of 0 shows the bare label and the unmarked icon.
     */
    public void setMarkScoreView(double score) {
        if (score != 0) {
            tvMark.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_res_marked), null,
                    null, null);
        } else {
            tvMark.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_res_unmark), null,
                    null, null);
        }
        String markText = String.valueOf(score);
        if (markText.endsWith(".0")) {
            markText = markText.substring(0, markText.indexOf(".0"));
            markText = context.getString(R.string.topiclist_rate) + ":" + markText;
        }
        if (score == 0) {
            markText = context.getString(R.string.topiclist_rate);
        }
        tvMark.setText(markText);
    }

    /**
     * An empty praise list clears both texts but leaves the panel's visibility alone. Otherwise it
     * lists up to three names and a count tag, and tapping the panel opens the full praise user
     * list.
     */
    public void setPraiseUsers(final Topic topic) {
        final TopicBody topicBody = topic.getTopicBody();
        if (topicBody == null) {
            return;
        }
        if (topicBody.getPraise_users() == null || topicBody.getPraise_users().isEmpty()) {
            tvPraiseUser.setText("");
            tvPraiseUserTag.setText("");
            return;
        }
        rlPraiseUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PraiseUserActivity.class);
                intent.putExtra("topicId", topicBody.getId());
                intent.putExtra("praiseCount", topicBody.getPraise_count());
                context.startActivity(intent);
            }
        });
        List<PraiseUser> users = topicBody.getPraise_users();
        String praiseUser = "";
        for (int i = 0; i < users.size() && i < 3; i++) {
            PraiseUser user = users.get(i);
            String displayName;
            if (contactManager != null) {
                displayName = contactManager.getRemarkByUidOrDefault("" + user.getUid(), user.getUname());
            } else {
                displayName = user.getUname();
            }
            if (displayName != null) {
                // A "、" follows the first two names unless the name is the last one, so [A, B, C,
                // D] gives "A、B、C". Null display names are left out.
                if (i < 2 && i < users.size() - 1) {
                    praiseUser += displayName + "、";
                } else {
                    praiseUser += displayName;
                }
            }
        }
        praiseUser += " ";

        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) tvPraiseUserTag.getLayoutParams();

        int width = (int) DimensionUtils.dpToPx(context, 100);
        SpannableString text;
        // With three or fewer praises the tag is "N" + the like text and reserves 100dp. With
        // more, an "and" prefix is added and 160dp is reserved for the longer tag.
        if (topicBody.getPraise_count() <= 3) {
            if (topicBody.getPraise_count() > 0) {
                text = new SpannableString(topicBody.getPraise_count() + context.getString(R.string.pcenter_contents_peoplelikethis));
            } else {
                text = new SpannableString("");
            }
        } else {
            text = new SpannableString(context.getString(R.string.pcenter_contents_and) + topicBody.getPraise_count() + context.getString(R.string.pcenter_contents_peoplelikethis));

            width = (int) DimensionUtils.dpToPx(context, 160);

        }
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPraiseUser.setText(praiseUser);

        tvPraiseUserTag.setText(text);
        // The right padding reserved on tvPraiseUser equals the tag's negative left margin, so the
        // tag is pulled left into that reserved space.
        tvPraiseUser.setPadding((int) DimensionUtils.dpToPx(context, 12), 0, width, 0);
        layoutParam.leftMargin = -width;
        tvPraiseUserTag.setLayoutParams(layoutParam);
        rlPraiseUser.setVisibility(View.VISIBLE);
    }

    public TopicFolder topicFolder;

    /**
     * Hides the praise panel when there are no praises and at most one reply. In discussion topics
     * while the screen cast status is 1, the order button is hidden and the praise names follow
     * the count. Otherwise the order button shows only with more than one reply and an origin
     * other than 14.
     */
    public void updatePraiseReplyVisibility(int praiseCount, int replyCount) {
        if (praiseCount <= 0 && replyCount <= 1) {
            rlPraiseUser.setVisibility(GONE);
        } else {
            rlPraiseUser.setVisibility(View.VISIBLE);
            int disCussStatus=ClassCastScreenManager.getInstance().getStatus();
            if (isDiscussTopic()&&disCussStatus==1) {
                 btnReplyOrder.setVisibility(View.GONE);
                if (praiseCount > 0) {
                    tvPraiseUser.setVisibility(View.VISIBLE);
                } else {
                    tvPraiseUser.setVisibility(View.GONE);
                }
            }
            else if (replyCount > 1) {
                if (this.from==14){
                    btnReplyOrder.setVisibility(View.GONE);
                }else {
                    btnReplyOrder.setVisibility(View.VISIBLE);
                }
            } else {
                btnReplyOrder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the topic uuid ends with "_topicDiscuss"; a missing topic or an empty uuid
     * gives false.
     */
    public final boolean isDiscussTopic(){
        if (topic==null) {
            return false;
        }
        final String uuid=topic.getUuid();
        if (StringUtils3.isEmpty(uuid)) {
            return false;
        }
        if (uuid.endsWith("_topicDiscuss")){
            return true;
        }
        return false;
    }

    // 作者名与机构名过长时，按顶部区域宽度重新分配两者宽度
    public final void adjustTopRoomWidth() {
        // Runs once after the next layout so real widths are known. Author and organization share
        // rlTopRoom: when both are at least half wide, each gets half minus 6dp; when one is that
        // wide, it gets what the other leaves minus 12dp; otherwise nothing changes.
        rlTopRoom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rlTopRoom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams authorParams = tvAuthor.getLayoutParams();
                ViewGroup.LayoutParams orgParams = tvOrganization.getLayoutParams();
                String author = tvAuthor.getText().toString();
                String organization = tvOrganization.getText().toString();
                int orgWidth = 0;
                int authorWidth;
                if (!StringUtils3.isEmpty(author)) {
                    authorWidth = (int) tvAuthor.getPaint().measureText(author);
                } else {
                    authorWidth = 0;
                }
                if (!StringUtils3.isEmpty(organization)) {
                    // The organization is measured with the author's paint, so both widths use the
                    // same text metrics.
                    orgWidth = (int) tvAuthor.getPaint().measureText(organization);
                }
                // A visible friends button adds 30dp to the organization's share.
                if (btnFriends.getVisibility() == View.VISIBLE) {
                    orgWidth = (int) (orgWidth + DimensionUtils.dpToPx(context, 30));
                }
                int width = rlTopRoom.getWidth();
                int margin = (int) DimensionUtils.dpToPx(context, 12);
                int halfMargin = (int) DimensionUtils.dpToPx(context, 6);
                int halfWidth = width / 2;
                if (authorWidth >= halfWidth && orgWidth >= halfWidth) {
                    // For example, at density 1 with width 600: author 400 and org 100 give the
                    // author 600 - 100 - 12 = 488, while author 400 and org 350 give each 300 - 6
                    // = 294.
                    orgParams.width = authorParams.width = halfWidth - halfMargin;
                } else if (authorWidth >= halfWidth) {
                    authorParams.width = width - orgWidth - margin;
                } else if (orgWidth >= halfWidth) {
                    orgParams.width = width - authorWidth - margin;
                }
                tvOrganization.setLayoutParams(orgParams);
                tvAuthor.setLayoutParams(authorParams);
            }
        });
    }

    /**
     * Stores the mode and redraws the button at once.
     */
    public void setReplyOrder(int replyOrder) {
        this.replyOrder = replyOrder;
        updateReplyOrderButton();
    }

    /**
     * Enabling also redraws the button so its icon matches replyOrder.
     */
    public void setReplyOrderEnable(boolean enable) {
        btnReplyOrder.setEnabled(enable);
        updateReplyOrderButton();
    }

    /**
     * One-shot flag that swallows the next title or content click; it is cleared by that click or
     * by the delayed reset in showPhonePopup.
     */
    public boolean suppressClick = false;

    public void setIsSuperMan(boolean isSuperMan) {
        this.isSuperMan = isSuperMan;
    }

    /**
     * Adds 30dp to the given title bar height before storing it.
     */
    public void setMainTitleBarHeight(int titleBarHeight) {
        this.mainTitleBarHeight = titleBarHeight;
        this.mainTitleBarHeight += DimensionUtils.dpToPx(context, 30);
    }

    public void setPraisePanelVisiable(int visiable) {
        rlPraiseUser.setVisibility(visiable);
    }

    public void setReplyOrderVisiable(int visiable) {
        btnReplyOrder.setVisibility(visiable);
    }

}
