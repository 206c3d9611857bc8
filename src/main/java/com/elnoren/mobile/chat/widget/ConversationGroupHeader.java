/*
 * Builds the settings header of a group chat screen. The constructors inflate a layout, bind its
 * child views and record the current account uid. The host then passes in course info, an eas mode
 * and the group, and setGroupData or updateGroupInfo feed bindGroup, which sets rows, texts and
 * switch states according to whether the user is owner or admin, whether the group is restricted
 * and whether it is a lab group. The header listens to its own clicks and switch changes. Row taps
 * go to GroupInfoHeaderListener, while the no-disturb, silent and QR-code switches update local
 * preferences, the group description JSON or the invite code over HTTP. Background requests cast
 * the host context to LifecycleOwner, so the header must live in a lifecycle-owning context.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatNotificationSettings;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.chat.util.ChatGroupPrefs;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import api.service.CourseApi;
import callback.MessageCallback;
import app.config.DomainConfig;
import app.contacts.ContactPersonDao;
import app.chat.event.GroupSilentEvent;
import app.sso.HttpHelper;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import task.BackgroundWork;
import task.TaskExecutor;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below hold the bound group, the loaded invite and course QR data and the eas mode,
 * which the bind, switch and click paths read from one another.
 */
@NBSInstrumented
public class ConversationGroupHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "ConversationGroupHeader";
    private ViewGroup addMemberView;
    private TextView memberCountText;
    private SwitchButton groupQRCodeSwitch;
    private SearchBar searchBar;
    private RelativeLayout noDisturbLayout;
    private SwitchButton noDisturbSwitch;
    private RelativeLayout silentLayout;
    private SwitchButton silentSwitch;
    private ContactPersonDao contactManager;
    private Context context;
    private ChatManager chatManager;
    private GroupInfoHeaderListener listener;
    private EMGroup group;
    private ChatCourseInfo courseInfo;
    /**
     * Created on the constructing thread, which is normally the main thread, so the delayed
     * command send in sendSilentCmd runs on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Starts at 1, the only value that lets the add-member and QR rows show; setEas changes it and
     * both visibility helpers read it.
     */
    private int easType = 1;
    private View rootView;
    /**
     * Filled by loadQRCode in lab groups or by loadInviteCode in other groups; showInviteDialog
     * and expireInviteCode return early while it is null.
     */
    private ImInviteCodeInfo inviteInfo;
    private RelativeLayout groupNameLayout;
    private TextView groupNameText;
    private LinearLayout groupPublicLayout;
    private TextView groupPublicContentText;
    private RelativeLayout groupQRCodeLayout;
    private TextView qrCodeText;
    private TextView actionHistoryText;
    private TextView clearRecordText;
    private TextView historyFileText;
    private TextView memberLabelText;
    private ViewGroup searchRecordView;
    private ViewGroup clearRecordView;
    private ViewGroup reportView;
    private TextView reportText;
    private ViewGroup groupMemberLayout;
    private ViewGroup actionHistoryView;
    private ViewGroup groupManageView;
    private TextView groupManageText;
    /**
     * Read once in init and compared with the group owner and admin list during bindGroup, so a
     * later account change is not reflected here.
     */
    private String currentUserId;
    private ChatGroupPublicBean publicBean;
    /**
     * Stays false until setTvGroupPublicContent runs, and until then a tap on the public section
     * only shows a loading toast.
     */
    private boolean publicLoaded = false;
    private ViewGroup associateCourseView;
    private TextView associateCourseText;
    private TextView labGroupNameText;
    private TextView labGroupQRCodeText;
    private TextView qrCodeArrowText;
    private ViewGroup oneKeyGroupView;
    private TextView oneKeyGroupText;
    /**
     * Recomputed on each bindGroup call from ChatManager.isLabGroup.
     */
    private boolean isLabGroup;
    /**
     * Only loadQRCode sets this; the lab share card copies its id and invite code when it is
     * non-null.
     */
    private CourseQrCode courseQrCode;

    /**
     * Actions the header hands to its host. Every call site checks for a null listener, so taps do
     * nothing until setGroupInfoHeaderListener is called. onGroupNameClick is wired only for
     * owners and admins.
     */
    public interface GroupInfoHeaderListener {
        void onAssociateCourseClick();

        void onOneKeyGroupClick();

        void onGroupNameClick(EMGroup groupInfo);

        void onGroupManageClick();

        void onSearchClick();

        void onAddMemberClick();

        void onHistoryFileClick();

        void onReportClick();

        void onCourseInfoClick();

        void onPublicClick(ChatGroupPublicBean bean);
    }

    /**
     * Needed before bindGroup in lab groups: loadQRCode returns at once without it, and the
     * default group name falls back to the empty text instead of the course name.
     */
    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.courseInfo = chatCourseInfo;
    }

    /**
     * Applies at once. A value of 1 makes both the add-member and QR rows visible whatever
     * bindGroup decided, and any other value hides both. Calling this after setGroupData therefore
     * overrides the restriction checks made there.
     */
    public void setEas(int eas) {
        this.easType = eas;
        setEasViewVisibility(eas == 1);
    }

    /**
     * All three constructors call init after super, so the views are bound whichever inflation
     * path creates the header.
     */
    public ConversationGroupHeader(Context context) {
        super(context);
        init(context);
    }

    public ConversationGroupHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationGroupHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener groupInfoHeaderListener) {
        listener = groupInfoHeaderListener;
    }

    /**
     * Runs once per instance from the constructors. The singletons it fetches are reused by later
     * bind and click paths.
     */
    public void init(Context context) {
        this.context = context;
        this.chatManager = ChatManager.getInstance(context);
        contactManager = ContactPersonDao.getInstance(this.context);

        // Inflating with a null parent drops the layout root's own layout params, so the params
        // built next set full width and wrap-content height.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_conversation_group_header, null);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        addView(rootView, layoutParams);
        bindViews(rootView);
        // This is the uid that owner and admin checks in bindGroup compare against.
        currentUserId = AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * Called from init. Several views are null-checked before listeners are attached, so the
     * layout may omit them. The QR switch gets no listener here; bindGroup attaches one only for
     * owners and admins.
     */
    public void bindViews(View view) {
        searchBar = view.findViewById(R.id.searchBar);
        groupNameLayout = view.findViewById(R.id.rlGroupName);
        groupNameText = view.findViewById(R.id.tvGroupName);
        groupPublicLayout = view.findViewById(R.id.llGroupPublic);
        groupPublicContentText = view.findViewById(R.id.tvGroupPublicContent);
        groupPublicLayout.setOnClickListener(this);
        groupQRCodeLayout = view.findViewById(R.id.rlGroupQRCode);
        qrCodeText = view.findViewById(R.id.tvQRCodeText);
        qrCodeText.setOnClickListener(this);
        groupQRCodeSwitch = view.findViewById(R.id.cbGroupQRCode);
        addMemberView = view.findViewById(R.id.rlAddMember);
        noDisturbLayout = view.findViewById(R.id.rlNoDisturbing);
        noDisturbSwitch = view.findViewById(R.id.cbNoDisturbing);
        clearRecordText = view.findViewById(R.id.tvClearChatRecord);
        actionHistoryText = view.findViewById(R.id.tvActionHistory);
        groupMemberLayout = view.findViewById(R.id.rlGroupMember);
        actionHistoryView = view.findViewById(R.id.vgActionHistory);
        clearRecordView = view.findViewById(R.id.vgClearChatRecord);
        historyFileText = view.findViewById(R.id.tvHistoryFile);
        searchRecordView = view.findViewById(R.id.vgSearchChatRecord);

        memberLabelText = view.findViewById(R.id.tvMemberLable);
        memberCountText = view.findViewById(R.id.tvGroupMemberCount);

        groupManageView = view.findViewById(R.id.vgGroupManage);
        groupManageText = view.findViewById(R.id.tvGroupManage);
        reportView = view.findViewById(R.id.vgReport);
        reportText = view.findViewById(R.id.tvReport);
        reportText.setOnClickListener(this);

        // Attached from the start, so any later setChecked on this switch, including those in
        // bindGroup, runs onCheckedChanged.
        noDisturbSwitch.setOnCheckedChangeListener(this);
        clearRecordText.setOnClickListener(this);
        actionHistoryText.setOnClickListener(this);
        // Hidden until bindGroup shows it, together with the search bar below.
        actionHistoryText.setVisibility(GONE);
        // Looked up through AndroidUtil on the whole header instead of the inflated root;
        // bindGroup hides the row and attaches the switch listener only at its end.
        silentLayout = (RelativeLayout) AndroidUtil.findChildView(this, R.id.rlSilent);
        silentSwitch = (SwitchButton) AndroidUtil.findChildView(this, R.id.cbSilent);
        addMemberView.setOnClickListener(this);
        searchBar.setVisibility(GONE);
        searchBar.setOnClickListener(this);
        associateCourseView = view.findViewById(R.id.vgAssociateCourse);
        associateCourseText = view.findViewById(R.id.tvAssociateCourse);
        oneKeyGroupView = view.findViewById(R.id.vgOneKeyGroup);
        oneKeyGroupText = view.findViewById(R.id.tvOneKeyGroup);

        labGroupNameText = view.findViewById(R.id.tvLabGroupName);
        labGroupQRCodeText = view.findViewById(R.id.tvLabGroupQRCode);
        qrCodeArrowText = view.findViewById(R.id.tv_qrcode_arrow);

        if(associateCourseText != null)
            associateCourseText.setOnClickListener(this);
        if(oneKeyGroupText != null)
            oneKeyGroupText.setOnClickListener(this);
        if (searchRecordView != null)
            searchRecordView.setOnClickListener(this);
        if (historyFileText != null)
            historyFileText.setOnClickListener(this);
        if (groupManageText != null)
            groupManageText.setOnClickListener(this);
        searchBar.setSearchText(getResources().getString(R.string.pcenter_wechat_search_member));
    }

    /**
     * Returns false for a null group; otherwise asks ChatManager using a fresh uid from
     * AccountManager instead of the cached currentUserId.
     */
    private boolean isGroupAdmin(EMGroup groupInfo) {
        if (groupInfo == null) {
            return false;
        }
        return ChatManager.isGroupAdmin(groupInfo, AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * Lab-group path for the invite code. It builds a CourseApi client on the MOOC1 base URL,
     * requests the invitation code for the course and class ids, and observes the result for the
     * host lifecycle. Loading and error states are ignored, so the QR text keeps whatever it
     * showed before.
     */
    private void loadQRCode() {
        if (courseInfo == null) {
            return;
        }
        HttpClientBuilder httpClientBuilder = new HttpClientBuilder();
        CourseApi courseApi = httpClientBuilder.build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        courseApi.getInvitationCode(courseInfo.getCourseid(), courseInfo.getClassid(), "")
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<TData<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<CourseQrCode>> resource) {
                        if (resource.isLoading()) {
                        } else if (resource.isSuccess()) {
                            // Only a success carrying a non-null payload changes anything: it
                            // stores courseQrCode, rebuilds inviteInfo from the class QR url and
                            // invite code, and shows the code.
                            if (resource.data != null && resource.data.getData() != null) {
                                // This local shadows the courseInfo field; the field keeps the
                                // ChatCourseInfo passed in by the host.
                                CourseQrCode courseInfo = resource.data.getData();
                                courseQrCode = courseInfo;
                                inviteInfo = new ImInviteCodeInfo();
                                inviteInfo.setCode2Url(courseInfo.getCls2dbcurl());
                                inviteInfo.setInviteCode(courseInfo.getInvitecode());
                                qrCodeText.setText(inviteInfo.getInviteCode());
                                qrCodeText.setVisibility(View.VISIBLE);
                            }
                        } else if (resource.isError()) {
                        }
                    }
                });
    }

    /**
     * Non-lab invite path. It gathers up to four member avatar urls, builds the invite-code url
     * with the group's display name and op, fetches it off the main thread and parses a TData. The
     * callback then sets the QR switch, code text and server showQRCode flag. op is 1 from
     * setGroupData, 0 when the user turns the switch on, or whatever the caller passes to
     * updateGroupInfo.
     */
    private void loadInviteCode(final EMGroup groupInfo, final int op) {
        List<String> memberIds = new ArrayList<>();
        // Admins are added before members, so admin avatars come first in the list.
        memberIds.addAll(groupInfo.getAdminList());
        memberIds.addAll(groupInfo.getMembers());

        final List<String> memberPics = new ArrayList<>();
        // Uids with no local contact, or whose lookup throws, are skipped. With admins [a] and
        // members [b, c, d, e] where c is unknown, the pictures are a, b, d, e and the loop stops.
        for (String member : memberIds) {
            ContactPersonInfo contactPersonInfo = null;
            try {
                contactPersonInfo = contactManager.getPersonByUid(member);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            if (contactPersonInfo == null) {
                continue;
            }
            memberPics.add(contactPersonInfo.getPic());
            if (memberPics.size() == 4) {
                break;
            }
        }

        // Exceptions from building the url or submitting the task are only printed, leaving the
        // switch and text unchanged.
        try {
            String groupName = chatManager.getGroupDisplayName(groupInfo);
            final String url = ApiUrls.getGroupInviteCodeUrl(groupInfo.getGroupId(), groupName, memberPics, op);
            TaskExecutor.getInstance().submit(new BackgroundWork<TData<ImInviteCodeInfo>>() {
                @Override
                public TData<ImInviteCodeInfo> doInBackground() {
                    TData<ImInviteCodeInfo> inviteCodeInfo = null;
                    try {
                        // An empty response returns null, and any parse exception is caught so the
                        // task also yields null; onComplete handles both cases the same way.
                        String response = HttpHelper.getText(url);
                        if (TextUtils.isEmpty(response)) {
                            return null;
                        }
                        Type type = new TypeToken<TData<ImInviteCodeInfo>>() {
                        }.getType();
                        inviteCodeInfo = (TData) GsonHolder.gson().fromJson(response, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return inviteCodeInfo;
                }
            }).enqueueWithLifecycle((LifecycleOwner) context, new task.TaskCallback<TData<ImInviteCodeInfo>>() {
                @Override
                public void onComplete(TData<ImInviteCodeInfo> inviteCodeInfoTData) {
                    String error = "";
                    int expire = 0;
                    // A null result turns the switch off without triggering the listener, hides
                    // the code and shows a toast.
                    if (inviteCodeInfoTData == null) {
                        setQRCodeChecked(false);
                        qrCodeText.setVisibility(GONE);
                        CxToast.makeText(context, error).show();
                        return;
                    }
                    // Result 1 with a non-null payload whose expire is 0 is the only outcome that
                    // checks the switch and shows the code. updateQRCodeStatus then writes
                    // showQRCode 1 if the group description still says otherwise.
                    if (inviteCodeInfoTData.getResult() == 1) {
                        inviteInfo = inviteCodeInfoTData.getData();
                        if (inviteInfo != null) {
                            expire = inviteInfo.getExpire();
                        }
                        if (inviteInfo != null && expire == 0) {
                            setQRCodeChecked(true);
                            qrCodeText.setText(inviteInfo.getInviteCode());
                            qrCodeText.setVisibility(View.VISIBLE);
                            updateQRCodeStatus();
                            return;
                        }
                    }

                    // Every other outcome turns the switch off and hides the code.
                    setQRCodeChecked(false);
                    qrCodeText.setVisibility(GONE);
                    // With expire 1 the off state is pushed to the description through
                    // updateQRCodeStatus; any other failure shows the server's error message when
                    // it has one.
                    if (expire == 1) {
                        updateQRCodeStatus();
                    } else {
                        String errorMsg = inviteCodeInfoTData.getErrorMsg();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            error = errorMsg;
                        }
                        CxToast.makeText(context, error).show();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    setQRCodeChecked(false);
                    qrCodeText.setVisibility(GONE);
                    CxToast.makeText(context, throwable.getMessage()).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the listener around setChecked so a switch change made by code does not run
     * onCheckedChanged and start another load or expire request. It then re-attaches this header,
     * so after the first call the switch reports user changes even in groups where bindGroup never
     * attached it.
     */
    private void setQRCodeChecked(boolean checked) {
        groupQRCodeSwitch.setOnCheckedChangeListener(null);
        groupQRCodeSwitch.setChecked(checked);
        groupQRCodeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Does nothing beyond a log line when no group is bound. On failure the silent switch goes
     * back to the opposite of mute and the message is shown. On success a Boolean true posts
     * GroupSilentEvent, a Boolean false reverts the switch, and any other payload changes nothing.
     */
    private void muteGroupChat(final boolean mute) {
        if (group == null) {
            LogFacade.createWriter().write("mGroupInfo == null)");
            return;
        }

        LogFacade.createWriter().write("muteGroutChat...");
        String groupId = group.getGroupId();
        ChatManager.getInstance(context).muteGroup(groupId, mute, new MessageCallback() {
            @Override
            public void onFailed(int code, String msg) {
                LogFacade.createWriter().write("muteGroutChat onFailed msg = " + msg);
                ViewHelper.setSwitchChecked(silentSwitch, !mute);
                CxToast.makeText(context, msg).show();
            }

            @Override
            public void onSuccess(Object data) {
                LogFacade.createWriter().write("muteGroutChat onSuccess data = " + data);
                if (data instanceof Boolean) {
                    boolean success = (boolean) data;
                    if (success) {
                        EventBus.getDefault().post(new GroupSilentEvent(group.getGroupId(), mute));
                    } else {
                        ViewHelper.setSwitchChecked(silentSwitch, !mute);
                    }
                }
            }
        });
    }

    /**
     * Builds a group-chat CMD message with action silentTalk addressed to the group, carrying a
     * silent attribute of 1 or 0 from editGroupDetail, and sends it through EMClient 100 ms later
     * via the handler.
     */
    private void sendSilentCmd(final String groupId, final int slient) {
        LogFacade.createWriter().tagLogger().i("CMD_SILENT_TALK", "sendCmdMessage..." + groupId + ";slient =" + slient);
        EMCmdMessageBody body = new EMCmdMessageBody("silentTalk");
        final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        cmdMsg.addBody(body);
        cmdMsg.setTo(groupId);
        cmdMsg.setAttribute("silent", slient);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().sendMessage(cmdMsg);
            }
        }, 100);
    }

    /**
     * Ignores a null group; otherwise it binds with the caller's op, which reaches loadInviteCode
     * unchanged.
     */
    public void updateGroupInfo(final EMGroup groupInfo, int op) {
        if (groupInfo == null) {
            return;
        }
        bindGroup(groupInfo, op);
    }

    /**
     * Turning the switch on mutes at once; turning it off first asks for confirmation through
     * showSilentDialog.
     */
    private void onMuteSwitchChanged(boolean isChecked) {
        LogFacade.createWriter().write("onMuteSBChange = " + isChecked);
        if (isChecked) {
            muteGroupChat(true);
        } else {
            showSilentDialog();
        }
    }

    /**
     * Expects a JSON object with a data array and maps only its first element. For
     * {"data":[{...},{...}]} the first entry becomes the CourseQrCode. Empty input, a missing or
     * empty array, or malformed JSON all return null.
     */
    private CourseQrCode parseCourseQrCode(String rawData) {
        if (StringUtils3.isEmpty(rawData)) {
            return null;
        }
        CourseQrCode qrCode = null;
        try {
            JSONArray array = new JSONObject(rawData).optJSONArray("data");
            if (array != null && array.length() > 0) {
                qrCode = GsonHolder.gson().fromJson(array.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qrCode;
    }

    /**
     * Without inviteInfo it only shows a toast. Lab groups get InviteQrDialog and others get
     * GroupQrCodeDialog, both used through the InviteQrDialog type.
     */
    private void showInviteDialog() {
        if (inviteInfo == null) {
            CxToast.makeText(context, "").show();
            return;
        }
        boolean isLab = ChatManager.isLabGroup(group);
        InviteQrDialog dialog;
        if (isLab) {
            dialog = new InviteQrDialog(getContext());
        } else {
            dialog = new GroupQrCodeDialog(getContext());
        }
        dialog.show(inviteInfo, new InviteQrDialog.ShareListener() {
            @Override
            public void onShare() {
                // Lab sharing forwards a class QR card. It fills the card from courseQrCode and
                // courseInfo, and each part is skipped when its source is null.
                if (isLab) {
                    SourceData data = new SourceData();
                    data.setSourceType(44);
                    AttClassQRCodeInfo cardData = new AttClassQRCodeInfo();
                    if (courseQrCode != null) {
                        cardData.setClazzId(courseQrCode.getId());
                        cardData.setInvitecode(courseQrCode.getInvitecode());
                        cardData.setUrl(ApiUrls.getClassInviteUrl(courseQrCode.getInvitecode()));
                    }
                    if (courseInfo != null) {
                        cardData.setCourseId(courseInfo.courseid);
                        cardData.setCourseLogo(courseInfo.getImageUrl());
                        cardData.setCourseName(courseInfo.coursename);
                        cardData.setCourseTeacher(courseInfo.teacherfactor);
                    }
                    data.setAttClassQRCodeInfo(cardData);
                    ForwardAttachmentFactory.startForwardSingle(context, data);
                } else {
                    // Other groups forward a group card with the group id, display name, current
                    // invite code and avatar list.
                    AttChatGroup attChatGroup = new AttChatGroup();
                    attChatGroup.setGroupId(group.getGroupId());
                    attChatGroup.setGroupName(chatManager.getGroupDisplayName(group));
                    attChatGroup.setInviteCode(inviteInfo.getInviteCode());

                    ArrayList<String> avatarList = (ArrayList<String>) chatManager.getGroupAvatarList(group, new ArrayList<String>());
                    attChatGroup.setListPic(avatarList);

                    SourceData data = new SourceData();
                    data.setSourceType(23);
                    data.setAttChatGroup(attChatGroup);

                    ForwardAttachmentFactory.startForwardSingle(context, data);
                }
            }
        });
        dialog.show();
    }

    /**
     * Only the positive button clears the conversation, through clearChatRecordLocal.
     */
    private void showClearRecordDialog() {
        CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.addMessage(R.string.comment_clear_message)
                .setPositiveButton(R.string.common_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearChatRecordLocal();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        customerDialog.show();
    }

    /**
     * Not cancelable, so one of the two buttons must be chosen. Confirm unmutes the group, while
     * cancel puts the silent switch back on.
     */
    private void showSilentDialog(){
        CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.setCancelable(false);
        customerDialog.addMessage(ContextHelper.getString2(R.string.message_chat_talk))
                .setPositiveButton(R.string.comment_done,  (dialog, which) -> {
                        onMuteConfirmed(dialog,which);
                })
                .setNegativeButton(R.string.comment_cancle, ((dialog, which) -> {
                    onMuteCancelled(dialog,which);
                }))
                .show();
    }

    private void onMuteConfirmed(DialogInterface dialog,int which){
        muteGroupChat(false);
    }

    private void onMuteCancelled(DialogInterface dialog,int which){
        ViewHelper.setSwitchChecked(silentSwitch, true);
    }

    /**
     * Both row helpers AND the request with easType == 1, so a non-1 eas type always hides the
     * row.
     */
    private void setAddMemberViewVisibility(boolean isVisible) {
        ViewHelper.setVisible(addMemberView, isVisible && easType == 1);
    }

    private void setQRCodeViewVisibility(boolean isVisible) {
        ViewHelper.setVisible(groupQRCodeLayout, isVisible && easType == 1);
    }

    private void setEasViewVisibility(boolean visibility) {
        setAddMemberViewVisibility(visibility);
        setQRCodeViewVisibility(visibility);
    }

    /**
     * Binds with op 1, unlike the switch path, which passes 0 to loadInviteCode.
     */
    public void setGroupData(final EMGroup groupInfo) {
        if (groupInfo == null) {
            return;
        }
        bindGroup(groupInfo, 1);
    }

    /**
     * Passes the bound group id as conversationId, or null before any bind, and sets
     * searchByMember to true.
     */
    private void openChatRecordSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        intent.putExtra("conversationId", group != null ? group.getGroupId()
                : null);
        intent.putExtra("searchByMember", true);
        getContext().startActivity(intent);
    }

    /**
     * Central bind step, also reached by updateGroupInfo. It stores the group and then decides, in
     * order, the name row, lab texts, name text, no-disturb state, add-member, associate-course
     * and one-key rows, and the QR row. It attaches the silent listener last. The checks compare
     * the owner and admin list with currentUserId and read the restricted and showQRCode flags
     * from ChatManager.
     */
    private void bindGroup(final EMGroup groupInfo, int op) {
        if (groupInfo == null) {
            return;
        }

        // Reveals the rows that bindViews hid until a group is known.
        searchBar.setVisibility(VISIBLE);
        groupMemberLayout.setVisibility(VISIBLE);
        actionHistoryText.setVisibility(VISIBLE);
        noDisturbSwitch.setVisibility(VISIBLE);
        this.group = groupInfo;

        silentLayout.setVisibility(View.GONE);
        if(groupManageView != null)
            groupManageView.setVisibility(View.GONE);
        // Owners and admins get a right arrow beside the name, a click that passes this groupInfo
        // to the listener, and the manage row; others get no arrow.
        if (group.getOwner().equals(currentUserId) || ChatManager.isAdminInList(group, currentUserId)) {
            if (ChatManager.isGroupSilent(groupInfo)) { // 群聊是否被禁言
                // Only ever turns the switch on. On a later bind the silent listener from the
                // previous call is already attached, so this change runs updateSilentSetting.
                silentSwitch.setChecked(true);
            }
            if(groupManageView != null)
                groupManageView.setVisibility(View.VISIBLE);
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_right_arrow), null);
            groupNameText.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(context, 6.0F));
            groupNameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupNameClick(groupInfo);
                    }
                }
            });
        } else {
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        isLabGroup = ChatManager.isLabGroup(groupInfo);
        // Lab groups blank the label texts, and group admins lose the history-file row.
        if (isLabGroup) {
            labGroupNameText.setText("");
            labGroupQRCodeText.setText("");
            historyFileText.setText("");
            groupManageText.setText("");
            if (isGroupAdmin(groupInfo)) {
                historyFileText.setVisibility(GONE);
            }
        }
        try {
            // A default group name becomes the course name in a lab group with course info, and
            // otherwise becomes the empty text. A custom name is always shown as-is.
            if (isLabGroup && courseInfo != null) {
                groupNameText.setText(ChatManager.isGroupNameDefault(groupInfo) ? courseInfo.getCoursename() : groupInfo.getGroupName());
            } else {
                groupNameText.setText(ChatManager.isGroupNameDefault(groupInfo) ? "" : groupInfo.getGroupName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-disturb state comes from the locally saved id list. Because that switch's
        // listener is already attached, a change here runs onCheckedChanged, which writes the list
        // back.
        List<String> noDisturbingIds = ChatGroupPrefs.getDisabledGroups();
        if (noDisturbingIds != null && noDisturbingIds.contains(groupInfo.getGroupId())) {
            noDisturbSwitch.setChecked(true);
        } else {
            noDisturbSwitch.setChecked(false);
        }
        // Once the folder manager marks this group as ignored the switch stops taking taps, and
        // nothing here makes it clickable again.
        if (ConversationFolderManager.getInstance(context).isItemIgnored(groupInfo.getGroupId(), 1002)) {
            noDisturbSwitch.setClickable(false);
        }

        // Add-member is shown when the group is not restricted and it is either not a lab group or
        // the user is owner or admin. A plain member of a lab group therefore gets no change, and
        // the row keeps its previous visibility.
        boolean restrict = ChatManager.isRestrictedGroup(groupInfo);
        if (!restrict && (!isLabGroup || groupInfo.getOwner().equals(currentUserId)
                || ChatManager.isAdminInList(groupInfo, currentUserId))) {
            setAddMemberViewVisibility(true);
        }

        // Associate-course is for lab groups managed by their owner or an admin.
        if (isLabGroup && (groupInfo.getOwner().equals(currentUserId)
                || ChatManager.isAdminInList(groupInfo, currentUserId))) {
            if(associateCourseView != null)
            associateCourseView.setVisibility(View.VISIBLE);
        }

        // One-key grouping needs the feature flag and the owner; admins do not qualify.
        if (ChatManager.isOneKeyGroupEnabled(groupInfo) && groupInfo.getOwner().equals(currentUserId)) {
            if(oneKeyGroupView != null)
            oneKeyGroupView.setVisibility(View.VISIBLE);
        }

        // Restricted groups hide the QR row. Owners and admins get the switch and, if the group
        // shows a QR code, load it, with lab groups swapping the switch for an arrow and using
        // loadQRCode. Plain members see no switch, and the row shows only in non-lab groups that
        // show a QR code.
        if (restrict) {
            groupQRCodeLayout.setVisibility(View.GONE);
        } else if (group.getOwner().equals(currentUserId) || ChatManager.isAdminInList(group, currentUserId)) {
            groupQRCodeSwitch.setOnCheckedChangeListener(this);
            groupQRCodeSwitch.setVisibility(VISIBLE);
            if (ChatManager.isShowQRCode(groupInfo)) {
                if(isLabGroup){
                    groupQRCodeSwitch.setVisibility(GONE);
                    qrCodeArrowText.setVisibility(VISIBLE);
                    loadQRCode();
                } else {
                    loadInviteCode(groupInfo, op);
                }
            }
        } else {
            groupQRCodeSwitch.setVisibility(GONE);
            if (ChatManager.isShowQRCode(groupInfo)) {
                if(isLabGroup){
                    groupQRCodeLayout.setVisibility(View.GONE);
                } else {
                    loadInviteCode(groupInfo, op);
                    setQRCodeViewVisibility(true);
                }
            } else {
                groupQRCodeLayout.setVisibility(View.GONE);
            }
        }

        // Attached only after the switch state is set above, so the first bind does not fire
        // updateSilentSetting.
        silentSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Dispatches changes from the three switches. No-disturb adds or removes the group id, with
     * add skipped for a duplicate, then saves the list and the EMClient user's notification
     * settings. The silent switch goes to updateSilentSetting. The QR switch either requests a
     * code with op 0 or hides it and expires the current code.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == noDisturbSwitch) {
            if (group != null) {
                List<String> noDisturbingIds = ChatGroupPrefs.getDisabledGroups();
                if (noDisturbingIds == null) {
                    noDisturbingIds = new ArrayList<>();
                }
                String groupId = group.getGroupId();
                if (noDisturbSwitch.isChecked()) {
                    if (!noDisturbingIds.contains(groupId)) {
                        noDisturbingIds.add(groupId);
                        ChatGroupPrefs.updatePushService(groupId);
                    }
                } else {
                    noDisturbingIds.remove(groupId);
                    ChatGroupPrefs.removeGroupFromPush(groupId);
                }
                ChatGroupPrefs.setDisabledGroups(noDisturbingIds);
                String currentUser = EMClient.getInstance().getCurrentUser();
                ChatNotificationSettings.setGroupsOfNotificationDisabledNew(getContext(), noDisturbingIds, currentUser);
            }
        } else if (buttonView == silentSwitch) {
            updateSilentSetting();
        } else if (buttonView == groupQRCodeSwitch) {
            if (groupQRCodeSwitch.isChecked()) {
                loadInviteCode(group, 0);
            } else {
                qrCodeText.setVisibility(View.GONE);
                expireInviteCode();
            }
        }
    }

    /**
     * Starts from the group description parsed as JSON, or from an empty object when the
     * description is empty or not valid JSON, in which case only the silent key is written.
     * Switching on writes silent 1 and posts the event at once; switching off goes through a
     * confirmation dialog.
     */
    private void updateSilentSetting() {
        String description = group.getDescription();
        JSONObject info = null;
        if (!TextUtils.isEmpty(description)) {
            try {
                info = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (info == null) {
            info = new JSONObject();
        }
        try {
            if (!silentSwitch.isChecked()) {
                showSilentConfirmDialog(info);
            } else {
                info.put("silent", 1);
                editGroupDetail(group.getGroupId(), info);
                EventBus.getDefault().post(new GroupSilentEvent(group.getGroupId(), silentSwitch.isChecked()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reset for each confirmation dialog and set only by its positive button; the dismiss listener
     * reads it.
     */
    private boolean isSilentConfirmed = false;

    private void showSilentConfirmDialog(final JSONObject info) {
        isSilentConfirmed = false;
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any close without confirmation turns the switch back on. With the listener
                // attached, that reruns updateSilentSetting and writes silent 1 again.
                if (!isSilentConfirmed) {
                    silentSwitch.setChecked(true);
                }
            }
        });
        customerDialog.addMessage(R.string.message_chat_talk)
                .setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            info.put("silent", 0);
                            editGroupDetail(group.getGroupId(), info);
                            EventBus.getDefault().post(new GroupSilentEvent(group.getGroupId(), silentSwitch.isChecked()));
                            isSilentConfirmed = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Sends the updated description through ChatManager. Only when the callback result is true
     * does it broadcast the silent command, and it reads the switch state when the callback runs,
     * not when the request was made.
     */
    private void editGroupDetail(final String groupId, final JSONObject info) {
        LogFacade.createWriter().tagLogger().i("ConversationGroupHeader", "editGroupDetail...");
        chatManager.updateGroupDetail(groupId, info, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                boolean success = (boolean) result;
                if (success) {
                    sendSilentCmd(groupId, silentSwitch.isChecked() ? 1 : 0);
                }
            }
        });
    }

    /**
     * Same server update as editGroupDetail, but the result is only logged.
     */
    private void editQRCode(final String groupId, final JSONObject info) {
        LogFacade.createWriter().tagLogger().i("ConversationGroupHeader", "editQRCode...");
        chatManager.updateGroupDetail(groupId, info, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                LogFacade.createWriter().tagLogger().i("ConversationGroupHeader", "editQRCode...onPostExecute");
            }
        });
    }

    /**
     * Taps that CommonUtils.isFastClick(300) flags are dropped before dispatch. Most rows forward
     * to the listener, while clear record, action history, QR text, record search and the public
     * section are handled here.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick(300)) {
            return;
        }
        if (v == clearRecordText) {
            showClearRecordDialog();
        } else if (v == actionHistoryText) {
            // Opens the group's action history page in the in-app web viewer.
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.getGroupActionHistoryUrl(group.getGroupId(), 3));
            params.setUseClientTool(1);
            params.setTitle("");
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else if (v == groupQRCodeSwitch) {
            onCheckedChanged(groupQRCodeSwitch, groupQRCodeSwitch.isChecked());
        } else if (v == qrCodeText) {
            showInviteDialog();
        } else if (v == addMemberView) {
            if (listener != null) {
                listener.onAddMemberClick();
            }
        } else if (v == searchBar) {
            if (listener != null) {
                listener.onSearchClick();
            }
        } else if (v == searchRecordView) {
            openChatRecordSearch();
        } else if (v == historyFileText) {
            if (listener != null) {
                listener.onHistoryFileClick();
            }
        } else if (v == groupManageText) {
            if (listener != null) {
                listener.onGroupManageClick();
            }
        } else if (v == associateCourseText) {
            if (listener != null) {
                listener.onAssociateCourseClick();
            }
        } else if (v == oneKeyGroupText) {
            if (listener != null) {
                listener.onOneKeyGroupClick();
            }
        } else if (v == reportText) {
            if (listener != null) {
                listener.onReportClick();
            }
        } else if (v == groupPublicLayout) {
            // Until setTvGroupPublicContent has run at least once, the tap only shows a loading
            // toast and the listener is not called.
            if (!publicLoaded){
                CxToast.makeText(getContext(),
                        getContext().getString(R.string.pcenter_wechat_group_toast_public_loading)).show();
                return;
            }
            if (listener != null) {
                listener.onPublicClick(publicBean);
            }
        }
    }

    /**
     * Syncs the server-side showQRCode flag with the QR switch and returns when they already
     * match. For example, after an expire the switch is off while the group still shows its code,
     * so showQRCode 0 is written into the description JSON, which is rebuilt from empty when it
     * cannot be parsed.
     */
    private void updateQRCodeStatus() {
        boolean serverShowConfig = ChatManager.isShowQRCode(group);
        boolean uiShowConfig = groupQRCodeSwitch.isChecked();
        if (serverShowConfig == uiShowConfig) {
            return;
        }
        LogFacade.createWriter().tagLogger().i("ConversationGroupHeader", "changeQRCodeStatus...");
        String description = group.getDescription();
        JSONObject info = null;
        if (!TextUtils.isEmpty(description)) {
            try {
                info = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (info == null) {
            info = new JSONObject();
        }
        try {
            if (groupQRCodeSwitch.isChecked()) {
                info.put("showQRCode", 1);
            } else {
                info.put("showQRCode", 0);
            }
            editQRCode(group.getGroupId(), info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expires the current invite code through the update url and returns early without inviteInfo.
     * Result 1 keeps the switch off, hides the code and syncs showQRCode. A null result, any other
     * result or an error switches it back on, shows the code again and shows a toast.
     */
    private void expireInviteCode() {
        LogFacade.createWriter().tagLogger().i("ConversationGroupHeader", "expireGroupIncode...");
        if (inviteInfo == null) {
            return;
        }

        final String url = ApiUrls.updateChatGroupIncodeUrl(group.getGroupId(), inviteInfo.getInviteCode(), 1000L);
        TaskExecutor.getInstance().submit(new BackgroundWork<TData<ImInviteCodeInfo>>() {
            @Override
            public TData<ImInviteCodeInfo> doInBackground() {
                TData<ImInviteCodeInfo> inviteCodeInfo = null;
                try {
                    String response = HttpHelper.getText(url);
                    if (TextUtils.isEmpty(response)) {
                        return null;
                    }
                    Type type = new TypeToken<TData<ImInviteCodeInfo>>() {
                    }.getType();
                    inviteCodeInfo = (TData) GsonHolder.gson().fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return inviteCodeInfo;
            }
        }).enqueueWithLifecycle((LifecycleOwner) context, new task.TaskCallback<TData<ImInviteCodeInfo>>() {
            @Override
            public void onComplete(TData<ImInviteCodeInfo> inviteCodeInfoTData) {
                String error;
                if (inviteCodeInfoTData == null) {
                    error = "";
                    setQRCodeChecked(true);
                    qrCodeText.setVisibility(View.VISIBLE);
                    CxToast.makeText(context, error).show();
                    return;
                }
                if (inviteCodeInfoTData.getResult() == 1) {
                    setQRCodeChecked(false);
                    qrCodeText.setVisibility(GONE);
                    updateQRCodeStatus();
                } else {
                    setQRCodeChecked(true);
                    qrCodeText.setVisibility(View.VISIBLE);
                    error = inviteCodeInfoTData.getErrorMsg();
                    if (TextUtils.isEmpty(error)) {
                        error = "";
                    }
                    CxToast.makeText(context, error).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                setQRCodeChecked(true);
                qrCodeText.setVisibility(View.VISIBLE);
                CxToast.makeText(context, throwable.getMessage()).show();
            }
        });
    }

    /**
     * Deletes the local conversation and then saves a group welcome message from the current user
     * to the group. The message takes the old last message's time, or the current time when there
     * was none. The toast at the end shows even when there was nothing to delete.
     */
    private void clearChatRecordLocal() {
        String conversationId = null;
        if (group != null) {
            conversationId = group.getGroupId();
        }
        if (!TextUtils.isEmpty(conversationId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (conversation != null) {
                if (group != null) {
                    EMMessage lastMessage = conversation.getLastMessage();
                    long msgTime = System.currentTimeMillis();
                    if (lastMessage != null) {
                        msgTime = lastMessage.getMsgTime();
                    }
                    ChatManager.deleteConversation(getContext(), conversationId);
                    EMMessage welcomeMessage = WelcomeMessages.createGroupWelcome();
                    welcomeMessage.setMsgTime(msgTime);
                    welcomeMessage.setFrom(AccountManager.getInstance().getAccount().getUid());
                    welcomeMessage.setTo(conversationId);
                    ChatManager.saveMessage2(welcomeMessage);
                } else {
                    ChatManager.deleteConversation(getContext(), conversationId);
                }
            }
        }
        CxToast.makeText(getContext(), "").show();
    }

    /**
     * Marks the public content loaded even for a null bean, which the public-section click then
     * passes to the listener. The content row shows only when the text is non-empty.
     */
    public void setTvGroupPublicContent(ChatGroupPublicBean bean){
        publicLoaded = true;
        this.publicBean = bean;
        if(groupPublicContentText != null){
            String content = "";
            if (publicBean != null) {
                content = publicBean.getContent();
            }
            groupPublicContentText.setText(!TextUtils.isEmpty(content) ?content:"");
            groupPublicContentText.setVisibility(TextUtils.isEmpty(content)?GONE:VISIBLE);
        }
    }

    /**
     * Hides the one-key row directly; a later bindGroup can show it again if the owner and flag
     * checks still pass.
     */
    public void hideOneKeyGroup() {
        if(oneKeyGroupView != null)
            oneKeyGroupView.setVisibility(GONE);
    }
}
