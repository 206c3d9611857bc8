/*
 * Renders a course card inside a chat message and sends taps to the right destination. Both
 * constructors inflate the card layout and bind its child views. setAttachment then fills the
 * logo, title, subtitle, tip and unread badge from the AttChatCourse payload, and installs tap and
 * long-press handlers when isShow is true. A tap branches on the card type: it opens a group
 * discussion, posts an EventBus event, opens a web page built by openCourseUrl, or launches a
 * course through CourseLauncher. The group and URL paths also call joinCourse, which reads the
 * chatCourse field that setAttachment stores.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.GroupDiscussParm;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.CourseLauncher;
import com.elnoren.mobile.fanya.TaskRedCountStore;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import event.CourseEvent;
import app.util4.ImageUrlUtils;
import app.content.GsonHolder;
import url.UrlBuilder;

import org.greenrobot.eventbus.EventBus;

public class ViewAttachmentChatCourse extends ViewAttachment {

    /**
     * Context given at construction, used for inflating, theming, image loading and starting
     * activities; openCourseUrl casts it to Activity, so URL cards need an Activity context.
     */
    public Context context;
    /**
     * 构造器
     *
     * @param context
     */
    public ViewAttachmentChatCourse(Context context) {
        super(context);
        // initView runs in both constructors, so every bound view field exists before
        // setAttachment or applyTheme is called.
        initView(context);
    }


    public LayoutInflater inflater;
    public ImageView logoView;
    public TextView titleView;
    public TextView subTitleView;
    public ViewGroup imageContainer;
    public View seeDetailsView;
    public TextView tipView;
    public View mainContentView;
    public View rlContainer;
    public BadgeView badgeView;
    /**
     * Course bound by the latest successful setAttachment call; it stays null until then, and
     * joinCourse dereferences it.
     */
    public AttChatCourse chatCourse;


    public View getRlcontainer() {
        return rlContainer;
    }



    /**
     * Re-resolves backgrounds and text colours through NightModeHelper so the card follows the
     * current skin; it only touches views bound in bindViews.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff ));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
        mainContentView.setBackgroundResource(NightModeHelper.getSkinResId(context, R.color.background));
        subTitleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        seeDetailsView.setBackgroundResource(NightModeHelper.getSkinResId(context, R.color.titleBackground));
        tipView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
    }


    public final void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added with explicit full-width, wrap-height
        // LinearLayout params, because a null root leaves the XML root's layout params unapplied.
        containerView = inflater.inflate(R.layout.view_attachment_chat_course, null);
        ViewGroup.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);

        bindViews(containerView);
    }

    /**
     * Looks up the card's children by id inside the inflated layout; badgeView is not among them
     * and is created lazily in setAttachment.
     */
    public final void bindViews(View containerView) {
        logoView = containerView.findViewById(R.id.ivImage);
        titleView = containerView.findViewById(R.id.tvTitle);
        subTitleView = containerView.findViewById(R.id.tvContent);
        imageContainer = containerView.findViewById(R.id.llImage);
        seeDetailsView = containerView.findViewById(R.id.llSeeDetails);
        tipView = containerView.findViewById(R.id.tvTip);
        mainContentView = containerView.findViewById(R.id.vMainContent);
        rlContainer = containerView.findViewById(R.id.rlcontainer);
    }


    @Override
    public void setAttachment(final Attachment att, boolean isShow) {
        // A null attachment, a type other than 15, or a missing course payload hides the card and
        // clears both listeners, so a recycled view keeps no handlers from an earlier message.
        if (att == null || att.getAttachmentType() != 15 || att.getAtt_chat_course() == null) {
            this.containerView.setVisibility(View.GONE);
            this.containerView.setOnClickListener(null);
            this.containerView.setOnLongClickListener(null);
            return;
        }
        this.containerView.setVisibility(View.VISIBLE);
        // The badge is created once per view with this view as its target; later bindings only
        // toggle its visibility.
        if (badgeView == null) {
            badgeView = new BadgeView(getContext());
            badgeView.setTargetView(this);
        }
        chatCourse = att.getAtt_chat_course();
        String logoUrl = null;
        // An empty logo leaves logoUrl null, which hides the whole image area below.
        if (!TextUtils.isEmpty(chatCourse.getLogo())) {
            logoUrl = getResizedLogoUrl(chatCourse.getLogo());
        }
        if (StringUtils3.isEmpty(logoUrl)) {
            imageContainer.setVisibility(View.GONE);
        } else {
            ImageLoader2.loadImage(context, logoUrl, logoView, R.drawable.ic_default_image);
            imageContainer.setVisibility(View.VISIBLE);
        }
        if (StringUtils3.isEmpty(chatCourse.getSubTitle())) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setText(chatCourse.getSubTitle());
            subTitleView.setVisibility(View.VISIBLE);
        }

        if (StringUtils3.isEmpty(chatCourse.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(chatCourse.getTitle());
            titleView.setVisibility(View.VISIBLE);
            // Type 1 cards allow a two-line title; other cards may wrap only when there is neither
            // a logo nor a subtitle, and otherwise stay on one line. For example, a type 2 card
            // with a subtitle but no logo gets a single-line title.
            if (chatCourse.getType() == 1) {
                titleView.setMaxLines(2);
            } else if (StringUtils3.isEmpty(logoUrl) && StringUtils3.isEmpty(chatCourse.getSubTitle())) {
                titleView.setSingleLine(false);
            } else {
                titleView.setSingleLine();
            }
        }

        // The unread badge shows only for status 0 cards hosted in LargeCourseMessageActivity;
        // everywhere else it is hidden.
        if (chatCourse.getStatus() == 0) {
            if (context instanceof LargeCourseMessageActivity) {
                //大班群聊
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }

        // A blank tip leaves the text view unchanged. The check below replaces any tip with the
        // fixed details label whenever the card has something to open.
        if (!StringUtils3.isBlank(chatCourse.getCardStatusTip())) {
            tipView.setText(chatCourse.getCardStatusTip());
        }

        AttCourseInfo courseInfo = chatCourse.getCourseInfo();
        // The details row appears for a non-blank URL, or for a type 1 card whose course info has
        // a non-blank course id, the same cases the click handler's URL and type 1 branches act
        // on.
        if (!StringUtils3.isBlank(chatCourse.getUrl()) || (chatCourse.getType() == 1 && courseInfo != null && !StringUtils3.isBlank(courseInfo.getCourseid()))) {
            tipView.setText("查看详情");
            seeDetailsView.setVisibility(View.VISIBLE);
        } else {
            seeDetailsView.setVisibility(View.GONE);
        }

        // With isShow false the card is display-only, and both listeners are removed.
        if (isShow) {
            setClickListeners(chatCourse, courseInfo);
        } else {
            this.containerView.setOnClickListener(null);
            this.containerView.setOnLongClickListener(null);
        }
    }

    /**
     * Left empty, so this card ignores the caller's origin value.
     */
    @Override
    public void setFrom(int from) {}

    public void hideSeeDetails() {
        seeDetailsView.setVisibility(View.GONE);
    }

    /**
     * Installs the handlers for one card. The tap takes the role from the static
     * CourseChatActivity.chatCourseInfo and defaults to student when none is set. It then takes
     * the first matching branch: type 3 with a group, type 5, a non-blank URL, or type 1 with a
     * course id, where the course info is serialized to JSON for the launcher.
     */
    public final void setClickListeners(final AttChatCourse attChatCourse, final AttCourseInfo courseInfo) {
        containerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isTeacher = false;
                if (CourseChatActivity.chatCourseInfo != null) {
                    isTeacher = CourseChatActivity.chatCourseInfo.isTeacher();
                }
                // A type 3 card without a group skips this branch and falls through to the URL and
                // type 1 checks.
                if (attChatCourse.getType() == 3 && attChatCourse.getGroup() != null) {
                    GroupDiscussParm groupDiscussParm = attChatCourse.getGroup();
                    joinCourse(isTeacher);
                    GroupUtils.openGroupById(getContext(), groupDiscussParm.getGroupId(), groupDiscussParm.getGroupbbsid(), null);
                } else if (attChatCourse.getType() == 5) {
                    EventBus.getDefault().post(new CourseEvent(attChatCourse));
                } else {
                    if (!StringUtils3.isBlank(attChatCourse.getUrl())) {
                        if (isTeacher) {
                            openCourseUrl(attChatCourse,true);
                        } else {
                            openCourseUrl(attChatCourse,false);
                        }
                    } else if (attChatCourse.getType() == 1) {
                        if (courseInfo != null && !StringUtils3.isBlank(courseInfo.getCourseid())) {
                            String appCourseInfo = GsonHolder.gson().toJson(courseInfo);
                            if (isTeacher) {
                                CourseLauncher.launchTeacherCourse(getContext(), appCourseInfo);
                            } else {
                                CourseLauncher.launchStudentCourse(getContext(), appCourseInfo);
                            }
                        }
                    }
                }
                // Runs after every branch, so any tap hides the badge, including taps that open
                // nothing.
                badgeView.setVisibility(View.GONE);
            }
        });

        containerView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press is always consumed by returning true, so it never also triggers
                // the click; the base class listener is notified only when one is set.
                if (longClickListener != null) {
                    longClickListener.onContentLongClick();
                }
                return true;
            }
        });
    }

    /**
     * Tracks whether the hosting window is VISIBLE; it is updated in onWindowVisibilityChanged,
     * read through isWindowVisible, and false until the first callback.
     */
    public boolean windowVisible = false;
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = (visibility == VISIBLE);
        LogFacade.createWriter().d("ViewChatCourse", titleView.getText().toString() + ":" + windowVisible);
    }

    public boolean isWindowVisible() {
        return windowVisible;
    }

    /**
     * 根据设置的最大宽高来设置resize后的图片尺寸
     * @param orgUrl 原始图片url
     * @return 返回经过resize后的url
     */
    public final String getResizedLogoUrl(String orgUrl) {
        // The target edge is 68dp converted to pixels. Width always takes this value, and height
        // follows the aspect ratio from the URL's rw and rh query parameters.
        int wh = (int) DimensionUtils.dpToPx(context, 68);
        if (!StringUtils3.isEmpty(orgUrl)) {
            int rw = 0;
            int rh = 0;
            // If either parameter is missing or fails to parse, the affected value stays 0 and the
            // square fallback below is used.
            try {
                String srw = UrlBuilder.getParam(orgUrl, "rw", "");
                if (!StringUtils3.isEmpty(srw)) {
                    rw = Integer.parseInt(srw);
                }
                String srh = UrlBuilder.getParam(orgUrl, "rh", "");
                if (!StringUtils3.isEmpty(srh)) {
                    rh = Integer.parseInt(srh);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int w = wh;
            int h = wh;
            if (rw != 0 && rh != 0) {
                // Example: with wh at 204 px, rw at 400 and rh at 300, 204*300/400 gives 153, so a
                // 204x153 image is requested.
                h = Math.round(wh * rh / rw);
            }
            return ImageUrlUtils.shapedUrl(orgUrl, w, h, 1);
        }
        return orgUrl;
    }

    /***
     * 非教师查看非通用卡片时标记为已读
     */
    public final void joinCourse(boolean isTeacher) {
        // The read mark is keyed by the card's aid as a string and the signed-in account's puid;
        // chatCourse must already be set by setAttachment.
        if (chatCourse.getGeneral() == null) {
            if (!isTeacher) {
                new TaskRedCountStore(context).markTaskRead(chatCourse.getAid() + "", AccountManager.getInstance().getAccount().getPuid());
            }
        }
    }


    /**
     * 打开具体的课程界面
     *
     * @param attChatCourse
     */
    public final void openCourseUrl(AttChatCourse attChatCourse,boolean isTeacher) {
        // Repeated rapid taps are dropped before any URL work happens.
        if (CommonUtils.isFastClick()) {
            return;
        }
        String url = attChatCourse.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String tid = AccountManager.getInstance().getAccount().getUid();
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // Adds a separator so each parameter below can be appended directly: a URL without a query
        // gets "?", and one that already has a query gets "&".
        if (url.contains("?")) {
            url = url + "&";
        } else {
            url = url + "?";
        }
        if (attChatCourse.getCourseInfo() != null) {
            String classid = attChatCourse.getCourseInfo().classid;
            // A class id is used only when non-blank and not "0". An empty "classId=&" placeholder
            // is filled, a missing classId is appended, and an existing non-empty one is left
            // unchanged.
            if (!StringUtils3.isBlank(classid) && !"0".equals(classid)) {
                if (url.contains("classId=&")) {
                    url = url.replace("classId=", "classId=" + classid);
                } else if (!url.contains("classId=")) {
                    url = url + "classId=" + classid + "&";
                }
            }
        }
        joinCourse(isTeacher);
        // tid, taken from the account uid, is always appended. uid, the account puid, is appended
        // when absent or filled into an empty "uid=&" placeholder. For example, "p?" becomes
        // "p?tid=T&uid=P&ut=s" for a student.
        url = url + "tid=" + tid + "&";
        if (!url.contains("uid=")) {
            url = url + "uid=" + uid;
        } else if (url.contains("uid=&")) {
            url = url.replace("uid=&", "uid=" + uid + "&");
        }
        // The role flag is "t" for a teacher and "s" for everyone else.
        url += "&ut=" + (isTeacher?"t":"s");

        // The finished URL and the card's toolbar type go to WebAppCommonViewer with the FROM_TYPE
        // origin, and the viewer is started for a result from the Activity context.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(attChatCourse.getToolbarType());
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra(CommonConstants.FROM_KEY, CommonConstants.FROM_TYPE);
        ((Activity) context).startActivityForResult(intent, 0xff30);
    }

    /**
     * 构造器
     *
     * @param context
     * @param attrs
     */
    public ViewAttachmentChatCourse(Context context, AttributeSet attrs) {
        // Used when the view is inflated from XML; it sets up the view exactly as the
        // single-argument constructor does.
        super(context, attrs);
        initView(context);
    }
}
