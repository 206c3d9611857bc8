/*
 * Shows a group topic that is waiting for review, loads its full body from the server, and lets
 * the viewer delete it or release it. onCreateView reads the "topic" and "group" arguments, binds
 * the views, computes the content width (which also draws the group header), wires the clicks and
 * then starts the body request. All three requests share TopicLoaderCallbacks: each one destroys
 * any earlier loader with its ID before starting, and onLoadFinished destroys it again, hides the
 * spinner and routes the Result by ID. loadCompleteListener parses each raw Result; for the body
 * it also copies the fields onto the held topic, which the image and attachment binding later
 * read. A successful delete or release posts a refresh event and finishes the activity with the
 * topic as its result.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.storage.ClipboardHelper;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ui.CreateNoteMenuPopup;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import app.util4.ImageUrlUtils;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import event.RefreshEvent2;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class TopicCheckBodyFragment extends BaseFragment {
    /**
     * Loader IDs: onLoadFinished and loadCompleteListener both branch on them to tell the body
     * fetch apart from the delete and release actions.
     */
    public static final int LOADER_BODY = 0xff00;
    public static final int LOADER_DELETE = 0xff01;
    public static final int LOADER_RELEASE = 0xff02;

    /**
     * Required argument. The background listener overwrites many of its fields with the loaded
     * body, and bindAttachments and bindImages read those copies rather than body.
     */
    public TopicCheck topic;
    public Group group;
    /**
     * Set only by handleBodyResult after a successful body load; bindBody does nothing while it is
     * null.
     */
    public TopicBody body;

    public View leftButton;
    public CircleImageView avatarView;
    public TextView authorView;
    public TextView organizationView;
    public TextView publishTimeView;
    public TextView deleteView;
    public TextView releaseView;
    public TextView titleView;
    public TextView contentTitleView;
    public LinearLayout imageLayout;
    public TextView contentView;
    public AttachmentViewLayout attachmentLayout;

    public RelativeLayout contentLayout;
    public View reloadView;
    public View waitView;

    /**
     * Captured in onAttach, so it is set before onCreateView needs it for sizing, image loading,
     * toasts and dialogs.
     */
    public Context context;
    /**
     * Screen width minus 24dp, in pixels, sent to the server in the body URL; for example a 1080px
     * screen at density 3 gives 1080 - 72 = 1008.
     */
    public int contentWidth;

    public NBSTraceUnit _nbs_trace;

    public TopicCheckBodyFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle must carry "topic" and "group" parcelables, or onCreateView backs out.
     */
    public static TopicCheckBodyFragment newInstance(Bundle args) {
        TopicCheckBodyFragment fragment = new TopicCheckBodyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The performance agent calls here and in the other lifecycle methods come in begin and
        // end pairs around the super calls.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin( getClass().getName() ,"com.elnoren.mobile.group.topic.TopicCheckBodyFragment", container );
        // Inflated with no parent, so nothing is attached here; the returned view becomes the
        // fragment's root.
        View contentView = inflater.inflate(R.layout.fragment_topic_check_body, null);
        // If an argument is missing, the fragment asks the activity to go back and returns no
        // view, so no views are bound and no loader is started.
        if (!parseArguments()) {
            getActivity().onBackPressed();

            NBSFragmentSession.fragmentOnCreateViewEnd( getClass().getName() ,"com.elnoren.mobile.group.topic.TopicCheckBodyFragment");
            return null;
        }

        // Order matters: bindViews must run first because initContentWidth writes titleView
        // through bindGroupHeader, and contentWidth must be set before loadBody puts it in the
        // URL.
        bindViews(contentView);
        initContentWidth();
        bindClickListeners();

        loadBody();
        NBSFragmentSession.fragmentOnCreateViewEnd( getClass().getName() ,"com.elnoren.mobile.group.topic.TopicCheckBodyFragment");
        return contentView;
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin( getClass().getName() ,"com.elnoren.mobile.group.topic.TopicCheckBodyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd( getClass().getName() ,"com.elnoren.mobile.group.topic.TopicCheckBodyFragment");

    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.topic.TopicCheckBodyFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd( getClass().getName() ,"com.elnoren.mobile.group.topic.TopicCheckBodyFragment");

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        NBSFragmentSession.setUserVisibleHint(visible, getClass().getName());
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    /**
     * Looks up all the views once. The reload and wait views start hidden, and the back button is
     * forced visible.
     */
    public final void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.tvTitle);
        contentLayout = rootView.findViewById(R.id.rlContent);

        leftButton = rootView.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);

        avatarView = rootView.findViewById(R.id.ivAvatar);
        authorView = rootView.findViewById(R.id.tvAuthor);
        organizationView = rootView.findViewById(R.id.tvOrganization);
        publishTimeView = rootView.findViewById(R.id.tvPublishTime);
        deleteView = rootView.findViewById(R.id.tvDelete);
        releaseView = rootView.findViewById(R.id.tvRelease);
        contentTitleView = rootView.findViewById(R.id.tvContentTitle);
        contentView = rootView.findViewById(R.id.tvContent);
        imageLayout = rootView.findViewById(R.id.llImage);
        attachmentLayout = rootView.findViewById(R.id.attachmentLayout);

        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        waitView = rootView.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
    }

    /**
     * Each view gets its own listener instance; TopicActionClickListener decides what to do from
     * the clicked view's id.
     */
    public final void bindClickListeners() {
        leftButton.setOnClickListener(new TopicActionClickListener());
        avatarView.setOnClickListener(new TopicActionClickListener());
        deleteView.setOnClickListener(new TopicActionClickListener());
        releaseView.setOnClickListener(new TopicActionClickListener());
    }

    /**
     * Returns true only when the bundle, topic and group are all present. topic is assigned even
     * when group then turns out to be missing.
     */
    public final boolean parseArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }

        topic = arguments.getParcelable("topic");
        if (topic == null) {
            return false;
        }

        group = arguments.getParcelable("group");
        if (group == null) {
            return false;
        }

        return true;
    }

    /**
     * Used both for the first load and for the reload button. The old loader is destroyed first
     * because initLoader would reuse an existing loader with the same ID and ignore the new args.
     */
    public final void loadBody() {
        reloadView.setVisibility(View.GONE);
        waitView.setVisibility(View.VISIBLE);

        getLoaderManager().destroyLoader(LOADER_BODY);

        String url = ApiUrls.buildTopicCheckUrl(AccountManager.getInstance().getAccount().getPuid(), topic.getUuid(), contentWidth, 0);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_BODY, args, new TopicLoaderCallbacks());
    }

    /**
     * A null topic is ignored. Otherwise the spinner is shown and the same destroy-then-init
     * pattern starts the delete request; the reload view is left as it is.
     */
    public final void requestDelete(TopicCheck topic) {
        if (topic == null) {
            return;
        }

        waitView.setVisibility(View.VISIBLE);

        getLoaderManager().destroyLoader(LOADER_DELETE);

        String url = ApiUrls.getDeleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(), topic.getUuid());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_DELETE, args, new TopicLoaderCallbacks());
    }

    /**
     * Same pattern as requestDelete, but the URL also carries the topic's bbsid.
     */
    public final void requestRelease(TopicCheck topic) {
        if (topic == null) {
            return;
        }

        waitView.setVisibility(View.VISIBLE);

        getLoaderManager().destroyLoader(LOADER_RELEASE);

        String url = ApiUrls.buildAddTopicWithCheckUrl(AccountManager.getInstance().getAccount().getPuid(), topic.getUuid(), topic.getBbsid());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_RELEASE, args, new TopicLoaderCallbacks());
    }

    /**
     * time is in epoch milliseconds. It is formatted with one pattern when its calendar year
     * (default time zone) equals the current year, and with the full year-month-day hour:minute
     * pattern otherwise.
     */
    public final String formatTime(long time) {
        String current = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String other = new SimpleDateFormat("yyyy").format(new Date(time)).toString();

        SimpleDateFormat sdf;
        if (current.equals(other)) {
            sdf = new SimpleDateFormat("");
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        return sdf.format(new Date(time)).toString();
    }

    /**
     * Each click opens the viewer on the shared images list at position. bindImages adds each
     * image to that list before calling this, so the position matches the image's index in the
     * list, and by the time of a click the list holds every image from that pass.
     */
    public final void bindImage(final int position, final ImageView ivImage, final String url,
                           final List<TopicImage> images) {
        ivImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                TopicImageViewerActivity.openFromContextNoFlag(getHostContext(TopicCheckBodyFragment.this),
                        images,
                        position, true);
                NBSActionInstrumentation.onClickEventExit();
            }

        });

        ImageLoader2.loadImage(context,
                url,
                ivImage, 0, R.drawable.bg_img_default);

    }

    /**
     * The avatar is requested as a 120-pixel square. Attachments and images are taken from topic,
     * which the background listener has already filled from this body.
     */
    public final void bindBody() {
        if (body == null) {
            return;
        }

        String photo = ImageUrlUtils.squareUrl(body.getPhoto(), 120);
        ImageLoader2.loadImage(context,
                photo,
                avatarView,
                com.gartetor.R.drawable.icon_user_head_portrait);
        authorView.setText(body.getCreaterName());
        organizationView.setText(body.getCreaterFacility());
        publishTimeView.setText(formatTime(body.getCreate_time()));

        bindTitle();
        bindContent();
        bindAttachments();
        bindImages();
    }

    public final void bindAttachments() {
        // The list comes from topic, not body; copyBodyToTopic copied it there. The long-click
        // handler returns false, so long presses are not consumed.
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
            return;
        }

        attachmentLayout.setVisibility(View.VISIBLE);
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setAttachmentList(topic.getAttachment());
        attachmentLayout
                .setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(boolean hasReferenceRes, AttachmentView attView) {
                        return false;
                    }
                });
    }

    public final void bindContent() {
        List<PrefixItem> prefixItems = topic.getPrefix();
        PrefixItem.PrefixFolder prefixFolder = null;
        contentView.setVisibility(View.GONE);
        String originalContent = body.getText_content();
        String content = originalContent;
        if (prefixItems!=null && !prefixItems.isEmpty()) {
            PrefixItem prefixItem = prefixItems.get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1) {
                prefixFolder = prefixItem.getPrefixFolder();
                content = prefixFolder.folderName + content;
            }
        }
        if (!StringUtils3.isEmpty(content)) {
            SpannableStringBuilder ss = new SpannableStringBuilder(content);
            linkifyAtMentions(ss, body.getAtTo());
            TextLinkifier.linkify(
                    ss,
                    new TextLinkifier.LinkCallback() {

                        @Override
                        public void onLinkClick(String url) {
                            WebAppLauncher.launch(getHostContext(TopicCheckBodyFragment.this), url);
                        }

                        // Unlike in bindTitle, a phone number in the body is copied straight away
                        // instead of offering a call or copy menu.
                        @Override
                        public void onPhoneClick(String phone) {
                            forwardCopy(TopicCheckBodyFragment.this, phone);
                        }

                        @Override
                        public void onEmailClick(String email) {
                            sendEmail(email);
                        }
                    }, "");

            // Because the folder name was put at the front, indexOf finds it at 0, and the span
            // covers exactly that prefix.
            if (prefixFolder != null){
                String folderName = prefixFolder.folderName;
                if (!StringUtils3.isBlank(folderName)) {
                    int start = content.indexOf(folderName);
                    if (start < 0) {
                        return;
                    }
                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the folder name from being drawn underlined like the other
                            // links.
                            ds.setUnderlineText(false);
                            ds.setColor(Color.parseColor(""));
                        }

                        @Override
                        public void onClick(View widget) {
                            NBSActionInstrumentation.onClickEventEnter(widget);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    };
                    ss.setSpan(span, start, start + folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            contentView.setText(ss);
            // Needed so the TextView sends taps to the ClickableSpans; without it the links would
            // show but not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发送邮件
     *
     * @param mailAddress 收件人邮箱地址
     */
    public void sendEmail(String mailAddress) {
        // ACTION_SEND with an EXTRA_EMAIL array pre-fills the recipient; the chooser lets the user
        // pick which app sends it.
        String[] tos = {mailAddress};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Reads the images from topic's copied body. Each image gets a row with a divider, which is
     * hidden on the last row. defaultWidth uses the same formula as contentWidth.
     */
    public final void bindImages() {
        List<TopicImage> images = topic.getTopicBody().getImg_data();
        final List<TopicImage> imgData = new ArrayList<>();
        imageLayout.removeAllViews();
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        int defaultWidth = (int) (ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(context)).getWidth() - DimensionUtils.dpToPx(context, 24.0F));

        // 绑定图片列表
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                TopicImage image = images.get(i);
                view = inflater.inflate(R.layout.topic_image, null);
                if (i == (images.size() - 1)) {
                    view.findViewById(R.id.ivLine).setVisibility(View.GONE);
                }
                imageLayout.addView(view);

                ImageView ivImage = view.findViewById(R.id.ivImage);
                // Returning true consumes the long press, so it does not also go through as a
                // click that opens the viewer.
                ivImage.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v,this);
                        NBSActionInstrumentation.onLongClickEventExit();
                        return true;
                    }
                });

                // Height-to-width ratio of the thumbnail. It is used to scale the height whenever
                // the width is changed to defaultWidth.
                float scale = image.getLitHeight() * 1.0f / image.getLitWidth();
                int height = (int) (defaultWidth * scale);

                // Sizing, with defaultWidth 1008: a 600x400 image (wider than 336, narrower than
                // 1008) is stretched to 1008x672; a 2000x1000 image is shrunk to 1008x504; a
                // 300x200 image, or one exactly 1008 wide, keeps its own size. A height of zero or
                // less leaves the layout params untouched.
                if (image.getLitHeight() > 0) {
                    ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
                    if (defaultWidth > image.getLitWidth()
                            && image.getLitWidth() > (defaultWidth / 3)) {
                        lp.width = defaultWidth;
                        lp.height = height;
                    } else if (defaultWidth < image.getLitWidth()) {
                        lp.width = defaultWidth;
                        lp.height = height;
                    } else {
                        lp.width = image.getLitWidth();
                        lp.height = image.getLitHeight();
                    }
                    ivImage.setLayoutParams(lp);
                }
                // Every image carries the same preview config, with edit and showOpt set to 1,
                // into the viewer.
                PreviewConfig config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                image.setConfig(config);
                imgData.add(image);
                bindImage(i, ivImage, image.getLitimg(), imgData);
            }
        }

        // Visibility follows the raw list, so the layout is hidden when there are no images.
        if (images == null || images.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same span handling as bindContent but with no folder prefix. A tapped phone number opens a
     * call or copy menu anchored to this title.
     */
    public final void bindTitle() {
        contentTitleView.setVisibility(View.GONE);
        String title = body.getTitle();
        if (!StringUtils3.isEmpty(title)) {
            SpannableStringBuilder ss = new SpannableStringBuilder(title);
            linkifyAtMentions(ss, body.getAtTo());
            TextLinkifier.linkify(
                    ss,
                    new TextLinkifier.LinkCallback() {

                        @Override
                        public void onLinkClick(String url) {
                            WebAppLauncher.launch(getHostContext(TopicCheckBodyFragment.this), url);
                        }

                        @Override
                        public void onPhoneClick(String phone) {
                            showPhoneOptions(phone);
                        }

                        @Override
                        public void onEmailClick(String email) {
                            sendEmail(email);
                        }
                    }, "");
            contentTitleView.setText(ss);
            contentTitleView.setMovementMethod(LinkMovementMethod.getInstance());
            contentTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Status 1 is success: the parsed body is stored and bound. On any other status the content is
     * hidden, the reload view calls loadBody again, and the server's message is shown as a toast.
     */
    public final void handleBodyResult(Result data) {
        if (data.getStatus() == 1) {
            body = (TopicBody) data.getData();
            contentLayout.setVisibility(View.VISIBLE);
            bindBody();
        } else {
            contentLayout.setVisibility(View.GONE);
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    forwardReload(TopicCheckBodyFragment.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            CxToast.makeText(context, data.getMessage()).show();
        }
    }

    /**
     * On success the fragment must still be attached, since getActivity is used. Listeners are
     * told through a refresh event, and the activity finishes with RESULT_OK and the topic in its
     * extras. The message toast shows on failure and on success while attached.
     */
    public final void handleActionResult(Result data) {
        if (data.getStatus() == 1) {
            if (!isAdded()) {
                return;
            }

            postTopicUpdate();

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic", topic);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

        CxToast.makeText(context, data.getMessage()).show();
    }

    /**
     * Same width formula as in bindImages. It also draws the group header, which runs once, during
     * onCreateView.
     */
    public final void initContentWidth() {
        contentWidth = (int) (ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(context)).getWidth() - DimensionUtils.dpToPx(context, 24.0F));
        bindGroupHeader();
    }

    /**
     * Posts an event with no payload on the default EventBus, so any subscriber can refresh its
     * topic lists.
     */
    public final void postTopicUpdate() {
        RefreshEvent2 rae = new RefreshEvent2();
        EventBus.getDefault().post(rae);
    }


    /**
     * 弹出拨打电话界面
     *
     * @param mphone 要拨打的电话号码
     */
    public final void dialPhone(String mphone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
        // new-task flag is added before starting it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("" + mphone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The clip has no label; a toast confirms the copy.
     */
    public final void copyToClipboard(String phone) {
        ClipboardHelper cb = ClipboardHelper.create(context);
        cb.setPrimaryClip(ClipData.newPlainText(null, phone));
        CxToast.makeText(context, R.string.copy_success_tip).show();
    }

    /**
     * Menu option one dials and option two copies. The popup is registered with PopupManager after
     * it is shown.
     */
    public void showPhoneOptions(final String phone) {
        final CreateNoteMenuPopup popup = new CreateNoteMenuPopup(context);
        popup.setTextOne(context.getResources().getString(R.string.chat_phone_call));
        popup.setTextTwo(context.getResources().getString(R.string.chat_phone_copy));
        popup.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {

            @Override
            public void onTipClick() {

            }

            @Override
            public void onTextTwoClick() {
                forwardCopy(TopicCheckBodyFragment.this, phone);
            }

            @Override
            public void onTextOneClick() {
                forwardDial(TopicCheckBodyFragment.this, phone);
            }

            @Override
            public void onCancelClick() {

            }
        });
        popup.showAtLocation(contentTitleView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(popup);

    }

    /**
     * The delete request is sent only from the positive button; the negative button has no
     * listener of its own.
     */
    public final void showDeleteDialog(final TopicCheck topic) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage(getString(R.string.common_delete_message));
        dialog.setPositiveButton(com.gartetor.R.string.common_delete,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        forwardDeleteTopic(TopicCheckBodyFragment.this, topic);
                    }
                }).setNegativeButton(R.string.comment_cancle, null);

        dialog.show();
    }

    /**
     * Called from loadCompleteListener with a non-null body before onLoadFinished binds anything.
     * It copies the body and its fields onto topic, which is the same object later returned in the
     * activity result.
     */
    public final void copyBodyToTopic(TopicBody body, TopicCheck topic) {
        topic.setTopicBody(body);
        topic.setChoice(body.getChoice());
        topic.setContent(body.getText_content());
        topic.setContent_imgs(body.getImg_data());
        topic.setCreaterId(body.getCreaterId());
        topic.setCreaterName(body.getCreaterName());
        topic.setCreate_time(body.getCreate_time());
        topic.setId(body.getId());
        topic.setIsPraise(body.getIsPraise());
        topic.setPhoto(body.getPhoto());
        topic.setPraise_count(body.getPraise_count());
        topic.setReply_count(body.getReply_count());
        topic.setTitle(body.getTitle());
        topic.setTop(body.getTop());
        topic.setCreaterFacility(body.getCreaterFacility());
        topic.setIsRepost(body.getIsRepost());
        topic.setType(body.getType());
        topic.setAttachment(body.getAttachment());
        topic.setReadPersonCount(body.getReadPersonCount());
        topic.setShareUrl(body.getShareUrl());
        topic.setUserAuth(body.getUserAuth());
        topic.setScore(body.getScore());
    }

    public final void linkifyAtMentions(SpannableStringBuilder ss, List<AtToInfo> atTo) {
        if (atTo == null || atTo.isEmpty()) {
            return;
        }
        String countText = ss.toString();
        for (final AtToInfo info : atTo) {
            if (info == null) {
                continue;
            }
            final String[] nicknames = info.getDisplayNames();
            for (int i = 0; i < nicknames.length; i++) {
                String eachNickName = nicknames[i];
                int startIndex = 0;
                while (startIndex < ss.length()) {
                    int index = countText.indexOf(eachNickName, startIndex);
                    if (index < 0) {
                        break;
                    }
                    // updateDrawState doesn't call super, so the link is drawn in the fixed blue
                    // without an underline. A click clears the long-click tag on the widget.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            NBSActionInstrumentation.onClickEventEnter(widget);
                            widget.getTag(com.gartetor.R.id.tag_on_long_clicked);
                            widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                            NBSActionInstrumentation.onClickEventExit();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xFF0099FF);
                        }
                    };
                    ss.setSpan(clickableSpan, index, index + eachNickName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startIndex = index + eachNickName.length() - 1 + 1; // 设置下一次的开始位置
                }
            }
        }
    }

    /**
     * Starts the profile screen for the given puid and expects a result back.
     */
    public void openUserProfile(String puid) {
        startActivityForResult(ProfileIntents.createIntent(getContext(), puid), 65027);
    }


    /**
     * Department groups (deptId not 0) show only the plain name at 17sp, with no click. Other
     * groups show the prefix and the name: text longer than 12 characters uses 14sp with a 10sp
     * prefix, otherwise 17sp with a 13sp prefix. The name is colored, and tapping it opens the
     * group's topic list.
     */
    public void bindGroupHeader() {
        String bbsname = group.getName();
        String topicType = getString(R.string.my_group);

        String prefix = "" + topicType + "] ";
        String fullTitle = prefix + bbsname;
        int fontSizeType = 0;
        titleView.setVisibility(View.VISIBLE);
        if (group != null && group.getDeptId() != 0) {
            titleView.setTextSize(17);
            titleView.setText(bbsname);
            titleView.setOnClickListener(null);
        } else {
            // For example, a four-character my_group string gives a six-character prefix; with the
            // name "Biology" the total is 13, so the smaller sizes are used.
            if (fullTitle.length() > 12) {
                fontSizeType = 1;
                titleView.setTextSize(14);
            } else {
                fontSizeType = 0;
                titleView.setTextSize(17);
            }
            SpannableString spannableString = new SpannableString(fullTitle);
            int start = prefix.length();
            int end = fullTitle.length();
            // An empty group name leaves the prefix with no name to color. The plain text is shown
            // and the click listener is never set.
            if (start >= end) {
                titleView.setText(spannableString);
                return;
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(""));
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) DimensionUtils.spToPx(context, fontSizeType != 0 ? 10.0F : 13.0F));
            spannableString.setSpan(absoluteSizeSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (getTopic(TopicCheckBodyFragment.this) != null && getGroup(TopicCheckBodyFragment.this) != null) {
                        GroupUtils.openTopicList(TopicCheckBodyFragment.this.getActivity(), getGroup(TopicCheckBodyFragment.this));
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    // 拨打电话
    public static void forwardDial(TopicCheckBodyFragment fragment, String mphone) {
        fragment.dialPhone(mphone);
    }

    // 复制电话
    public static void forwardCopy(TopicCheckBodyFragment fragment, String phone) {
        fragment.copyToClipboard(phone);
    }

    public static void forwardBodyResult(TopicCheckBodyFragment fragment, Result data) {
        fragment.handleBodyResult(data);
    }

    public static void forwardReload(TopicCheckBodyFragment fragment) {
        fragment.loadBody();
    }

    /**
     * A delete goes through a confirmation dialog, while a release (below) sends its request right
     * away.
     */
    public static void forwardDeleteClick(TopicCheckBodyFragment fragment, TopicCheck topic) {
        fragment.showDeleteDialog(topic);
    }


    public static void forwardReleaseClick(TopicCheckBodyFragment fragment, TopicCheck topic) {
        fragment.requestRelease(topic);
    }


    public static void forwardDeleteTopic(TopicCheckBodyFragment fragment, TopicCheck topic) {
        fragment.requestDelete(topic);
    }

    public static void forwardCopyTopic(TopicCheckBodyFragment fragment, TopicBody body, TopicCheck topic) {
        fragment.copyBodyToTopic(body, topic);
    }

    public static TopicCheck getTopic(TopicCheckBodyFragment fragment) {
        return fragment.topic;
    }

    public static Group getGroup(TopicCheckBodyFragment fragment) {
        return fragment.group;
    }

    public static Context getHostContext(TopicCheckBodyFragment fragment) {
        return fragment.context;
    }

    public static View getWaitView(TopicCheckBodyFragment fragment) {
        return fragment.waitView;
    }

    /**
     * Returns the single listener field that every DataLoader created by onCreateLoader is given.
     */
    public static DataLoader.OnCompleteListener getCompleteListener(TopicCheckBodyFragment fragment) {
        return fragment.loadCompleteListener;
    }

    public static void forwardActionResult(TopicCheckBodyFragment fragment, Result data) {
        fragment.handleActionResult(data);
    }

    /**
     * Dispatches by view id. The back button triggers back navigation, the avatar opens the
     * creator's profile, and delete and release go through their forwarders.
     */
    @NBSInstrumented
    public class TopicActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                TopicCheckBodyFragment.this.getActivity().onBackPressed();
            } else if (id == R.id.ivAvatar) {
                TopicCheck topic = getTopic(TopicCheckBodyFragment.this);
                TopicCheckBodyFragment.this.openUserProfile(topic.getCreate_puid());
            } else if (id == R.id.tvDelete) {
                forwardDeleteClick(TopicCheckBodyFragment.this, getTopic(TopicCheckBodyFragment.this));
            } else if (id == R.id.tvRelease) {
                forwardReleaseClick(TopicCheckBodyFragment.this, getTopic(TopicCheckBodyFragment.this));
            }
            NBSActionInstrumentation.onClickEventExit();

        }
    }

    /**
     * Shared by all three loaders. onCreateLoader builds a DataLoader from the args bundle holding
     * "apiUrl" and attaches loadCompleteListener.
     */
    public class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result data) {
            int loaderId = loader.getId();

            // Destroying the finished loader lets the next request with the same ID create a fresh
            // one, and keeps this result from being delivered again.
            TopicCheckBodyFragment.this.getLoaderManager().destroyLoader(loaderId);

            // Every request shows the spinner, so it is hidden here for any loader ID.
            getWaitView(TopicCheckBodyFragment.this).setVisibility(View.GONE);

            if (loaderId == LOADER_BODY) {
                forwardBodyResult(TopicCheckBodyFragment.this, data);
            } else if (loaderId == LOADER_DELETE || loaderId == LOADER_RELEASE) {
                forwardActionResult(TopicCheckBodyFragment.this, data);
            }
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader = new DataLoader(getHostContext(TopicCheckBodyFragment.this), args);
            loader.setOnCompleteListener(getCompleteListener(TopicCheckBodyFragment.this));
            return loader;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }
    }

    /**
     * DataParser fills result in place; reading getData right after it yields the parsed
     * TopicBody. A delete or release only needs its status parsed, which handleActionResult then
     * checks.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_BODY) {
                DataParser.parseObject(context, result, TopicBody.class);
                TopicBody body = (TopicBody) result.getData();
                if (body != null) {
                    forwardCopyTopic(TopicCheckBodyFragment.this, body, getTopic(TopicCheckBodyFragment.this));
                }
            } else if (id == LOADER_RELEASE || id == LOADER_DELETE) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

}
