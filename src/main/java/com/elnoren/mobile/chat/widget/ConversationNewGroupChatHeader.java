/*
 * Renders the header of a group chat's settings screen: an add-member row and a group QR code /
 * invite code section whose visibility depends on whether the group is dissolved, is a course
 * group, and whether the signed-in user is its owner or an admin. Binding a group through
 * bindGroupInfo or setGroupData drives showGroupInfo, which may fetch an invite code from the
 * server or, for course groups, a course invitation code. Owners and admins turn the code on and
 * off with the switch. Fetch results set the switch, the detail panel and a "showQRCode" flag
 * stored in the group description JSON. The hosting Context must be a LifecycleOwner, because both
 * network paths cast it to one to tie callbacks to its lifecycle.
 */
package com.elnoren.mobile.chat.widget;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.storage.ClipboardHelper;

import app.config.DomainConfig;
import app.content.GsonHolder;
import app.contacts.ContactPersonDao;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import network.HttpClientBuilder;
import com.google.gson.reflect.TypeToken;
import task.BackgroundWork;
import task.JobFactory;

import api.service.CourseApi;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.task.TaskListener;
import com.hyphenate.chat.EMGroup;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ConversationNewGroupChatHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Row that opens member invitation. The click is only forwarded to the listener set by
     * setGroupInfoHeaderListener.
     */
    private ViewGroup addMemberLayout;
    /**
     * Shown by showGroupInfo on every bind, then hidden again by setGroupData.
     */
    public ViewGroup memberLayout;
    private RelativeLayout groupQrCodeLayout;
    private SwitchButton qrCodeSwitch;//群二维码开关
    private TextView inviteCodeText;//群二维码邀请码文本
    private ImageView qrCodeImage;//群二维码邀请码图片
    private TextView qrInstructionsText;//二维码有效期描述
    private ImInviteCodeInfo inviteCodeInfo; //邀请码信息
    public TextView memberLabel;
    private TextView inviteCodeLabel;//邀请码标签

    private ContactPersonDao contactManager;
    private ChatManager chatManager;


    /**
     * Context given at construction. It is used for toasts, dp conversion and as the
     * LifecycleOwner for background jobs.
     */
    private Context context;
    /**
     * Last group passed to showGroupInfo. The switch handlers and saveQrCodeSetting read it, so a
     * group must be bound before the switch is used.
     */
    private EMGroup groupInfo;
    /**
     * Read once in initView and compared with the group owner and admin list to decide who may
     * manage the QR code.
     */
    private String currentUid;
    /**
     * Set from either the group invite response or the course invitation response. copyInviteCode
     * copies this value, not the displayed text.
     */
    private String inviteCode;//邀请码

    private GroupInfoHeaderListener groupInfoHeaderListener;

    public interface GroupInfoHeaderListener {
        void onAddMemberClick();
    }

    public ConversationNewGroupChatHeader(Context context) {
        super(context);
        initView(context);
    }

    public ConversationNewGroupChatHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ConversationNewGroupChatHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * All three constructors route here, so every instance has its managers, inflated layout and
     * current uid ready before any bind call.
     */
    public void initView(Context context) {
        this.context = context;
        chatManager = ChatManager.getInstance(context);
        contactManager = ContactPersonDao.getInstance(this.context);
        // Inflated without a parent, then added with explicit MATCH_PARENT × WRAP_CONTENT params
        // so the header spans the width and sizes to its content.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_conversation_new_grouo_chat_header, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(headerView, lp);
        findViews(headerView);
        // Requires an account to be signed in; the uid is cached for the whole life of the view.
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * Binds with reload 0. It then hides the member row that showGroupInfo has just made visible.
     */
    public void setGroupData(final EMGroup groupInfo) {
        bindGroupInfo(groupInfo, 0);
        memberLayout.setVisibility(View.GONE);
    }

    /**
     * Root of the inflated layout. findViewById lookups in findViews run against it.
     */
    private View headerView;
    /*邀请码详情*/
    private View qrDetailView;

    /**
     * Must run after the layout has been added, because the copy icon is looked up on this view
     * itself rather than on headerView.
     */
    public void findViews(View headerView) {
        groupQrCodeLayout = (RelativeLayout) headerView.findViewById(R.id.rlGroupQRCode);
        qrCodeSwitch = (SwitchButton) headerView.findViewById(R.id.cbGroupQRCode);
        addMemberLayout = (ViewGroup) headerView.findViewById(R.id.rlAddMember);
        memberLayout = (ViewGroup) headerView.findViewById(R.id.rlGroupMember);

        memberLabel = (TextView) headerView.findViewById(R.id.tvMemberLable);
        inviteCodeText = (TextView) headerView.findViewById(R.id.tvInviteCode);//邀请码
        qrInstructionsText = (TextView) headerView.findViewById(R.id.tvQRCodeInstructions);//二维码有效期描述
        qrCodeImage = (ImageView) headerView.findViewById(R.id.ivGroupQRCode);//群二维码邀请码图片
        qrDetailView = headerView.findViewById(R.id.vgGroupQRCodeDetail);

        addMemberLayout.setOnClickListener(this);
        inviteCodeLabel = (TextView) headerView.findViewById(R.id.tvInviteCodeLabel);
        //复制邀请码
        findViewById(R.id.iv_copy).setOnClickListener(v -> onCopyClick(v));
    }

    /**
     * Wrapped in the instrumentation enter/exit calls so every click path is recorded. The QR row
     * is only registered as a click target for members who are neither owner nor admin.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == groupQrCodeLayout) {//群二维码
            // showQrCode tracks whether the detail panel is open. A click while it is open closes
            // the panel locally; a click while closed fetches the code with reload 1, and the
            // panel opens only if that fetch succeeds.
            if (showQrCode) {
                showQrCode = !showQrCode;
                qrDetailView.setVisibility(GONE);
            } else {
                loadGroupInviteCode(groupInfo, 1);
            }
        } else if (v == addMemberLayout) {
            if (groupInfoHeaderListener != null) {
                groupInfoHeaderListener.onAddMemberClick();
            }
        } else if (v == qrCodeSwitch) {
            onCheckedChanged(qrCodeSwitch, qrCodeSwitch.isChecked());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
        this.groupInfoHeaderListener = listener;
    }

    /**
     * A null group is ignored, so previously bound state stays on screen. The int is passed
     * through to the invite code request as its reload flag.
     */
    public void bindGroupInfo(final EMGroup groupInfo, int showQrCode) {
        if (groupInfo == null) {
            return;
        }

        showGroupInfo(groupInfo, showQrCode);

    }

    /**
     * Must be set before binding a course group. Otherwise loadCourseQrCode returns without
     * loading anything.
     */
    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    private ChatCourseInfo chatCourseInfo;


    /**
     * Visibility is only ever raised to VISIBLE for the add-member row here, never set to GONE, so
     * its hidden state comes from the layout. For example, a non-course group shows the row to
     * every member, while a course group shows it only to the owner or an admin.
     */
    private void showGroupInfo(final EMGroup finalgroupInfo, int reload) {
        if (finalgroupInfo == null) {
            return;
        }
        memberLayout.setVisibility(View.VISIBLE);

        groupInfo = finalgroupInfo;

        boolean isCourseGroup = ChatManager.isCourseGroup(groupInfo);
        boolean isDissoliveGroup = ChatManager.isDissolvedGroup(groupInfo);

        if (!isDissoliveGroup) {
            // Add-member applies to live groups only. Course groups additionally restrict it to
            // the owner or an admin.
            if (!isCourseGroup || (finalgroupInfo.getOwner().equals(currentUid) || ChatManager.isAdminInList(finalgroupInfo, currentUid))) {
                addMemberLayout.setVisibility(VISIBLE);
            }
        }
        // A dissolved group loses the QR section entirely, whatever the user's role.
        if (isDissoliveGroup) {
            groupQrCodeLayout.setVisibility(GONE);
        } else if (finalgroupInfo.getOwner().equals(currentUid) || ChatManager.isAdminInList(finalgroupInfo, currentUid)) {
            // Owners and admins get the switch. Its listener is attached here, so toggles before
            // the first bind do nothing.
            qrCodeSwitch.setOnCheckedChangeListener(this);
            qrCodeSwitch.setVisibility(VISIBLE);
            // The code is only fetched when the group description already has the flag enabled.
            // Course groups hide the group row and load the course code instead of a group invite
            // code.
            if (ChatManager.isShowQRCode(groupInfo)) {
                if (isCourseGroup) {
                    inviteCodeLabel.setText("");
                    groupQrCodeLayout.setVisibility(View.GONE);
                    loadCourseQrCode();
                } else {
                    loadGroupInviteCode(finalgroupInfo, reload);
                }
            }
        } else {
            // Other members cannot toggle anything; they only see the row when the flag is on and
            // open the code by tapping it.
            groupQrCodeLayout.setOnClickListener(this);
            qrCodeSwitch.setVisibility(GONE);
            if (ChatManager.isShowQRCode(groupInfo)) {
                groupQrCodeLayout.setVisibility(View.VISIBLE);
            } else {
                groupQrCodeLayout.setVisibility(View.GONE);
            }
        }
    }

    //邀请码 回显
    public void showInviteCodeInfo(ImInviteCodeInfo inviteCodeInfo) {
        // Paints the image white first, so a missing or slow image leaves a blank square rather
        // than a stale code. When a URL is present it is rewritten to a square of 202 dp converted
        // to pixels.
        if (inviteCodeInfo == null) {
            return;
        }
        qrCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));

        String url = inviteCodeInfo.getCode2Url();

        if (!TextUtils.isEmpty(url)) {
            int widthDp = 202;
            int width = (int) DimensionUtils.dpToPx(context, widthDp);
            url = ImageUrlUtils.squareUrl(url, width);
        }

        ImageLoader2.loadImage(getContext(), url, qrCodeImage);
        String labelText = "使用示例客户端首页右上角的扫一扫";
        Spannable span = new SpannableString(labelText);
        int start = 2;
        int end = 7;
        span.setSpan(new ForegroundColorSpan(0xFF0099FF), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        inviteCodeText.setText(inviteCodeInfo.getInviteCode()); //邀请码
        qrInstructionsText.setText(inviteCodeInfo.getExpireTimeText()); //有效时间描述
    }

    /**
     * @param reload :0-对话界面跳转 1-手动点击
     */
    private void loadGroupInviteCode(final EMGroup finalgroupInfo, int reload) {
        // Collects at most 4 avatar URLs, admins first and then members. Uids missing from local
        // contacts, or whose lookup throws, are skipped. With 2 admins and 10 members all known,
        // only the 2 admin avatars and the first 2 member avatars are sent.
        List<String> uids = new ArrayList<>();
        List<String> faces = new ArrayList<>();

        uids.addAll(finalgroupInfo.getAdminList());
        uids.addAll(finalgroupInfo.getMembers());
        for (String uid : uids) {
            ContactPersonInfo contactPerson = null;
            try {
                contactPerson = contactManager.getPersonByUid(uid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (contactPerson == null) {
                continue;
            }
            String avatarUrl = contactPerson.getPic();
            faces.add(avatarUrl);
            if (faces.size() == 4) {
                break;
            }
        }

        try {
            String nickName = chatManager.getGroupDisplayName(finalgroupInfo);
            final String url = ApiUrls.buildGroupInviteCodeUrl(
                    finalgroupInfo.getGroupId(),
                    nickName,
                    faces,
                    reload
            );

            // The request runs on a background retry job. Any network or parse failure yields
            // null, which onComplete treats as a failure.
            JobFactory.createRetryJob().submit(new BackgroundWork<TData<ImInviteCodeInfo>>() {
                @Override
                public TData<ImInviteCodeInfo> doInBackground() {
                    TData<ImInviteCodeInfo> data = null;
                    try {
                        String json = HttpHelper.getText(url);
                        if (!TextUtils.isEmpty(json)) {
                            data = GsonHolder.gson().fromJson(json, new TypeToken<TData<ImInviteCodeInfo>>() {
                            }.getType());
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    return data;
                }
            }).enqueueWithLifecycle((LifecycleOwner) context, new task.TaskCallback<TData<ImInviteCodeInfo>>() {
                @Override
                public void onComplete(TData<ImInviteCodeInfo> data) {
                    // Holds the expire value from the response, not the result code. It stays 0
                    // whenever the response or its data is missing.
                    int result = 0;
                    if (data == null) {
                        setQrCodeChecked(false);
                        qrDetailView.setVisibility(GONE);
                        CxToast.makeText(context, "").show();
                        return;
                    }
                    // Success requires result 1, non-null data and expire 0. Only then are the
                    // switch and panel shown, the code rendered and the enabled flag saved.
                    if (data.getResult() == 1) {
                        inviteCodeInfo = data.getData();
                        if (inviteCodeInfo != null) {
                            inviteCode = inviteCodeInfo.getInviteCode();
                            result = inviteCodeInfo.getExpire();
                        }
                        if (inviteCodeInfo != null && result == 0) {
                            setQrCodeChecked(true);
                            qrDetailView.setVisibility(VISIBLE);
                            showQrCode = !showQrCode;
                            showInviteCodeInfo(inviteCodeInfo);//展示二维码

                            saveQrCodeSetting();
                            return;
                        }
                    }
                    // Every other outcome turns the switch and panel off. If expire was 1, the off
                    // state is persisted through saveQrCodeSetting instead of showing an error
                    // toast.
                    setQrCodeChecked(false);
                    qrDetailView.setVisibility(GONE);

                    if (result == 1) {
                        saveQrCodeSetting();
                    } else {
                        String errorMsg = data.getErrorMsg();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "";
                        }
                        CxToast.makeText(context, errorMsg).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    setQrCodeChecked(false);
                    qrDetailView.setVisibility(GONE);
                    CxToast.makeText(context, e.getMessage()).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the listener while changing the checked state. Otherwise a programmatic change
     * would call onCheckedChanged and start another fetch or expiry request.
     */
    private void setQrCodeChecked(boolean checked) {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitch.setChecked(checked);
        qrCodeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 群二维码  状态
     * true:展示二维码
     */
    private Boolean showQrCode = false;

    //复制动作按钮
    private void onCopyClick(View view) {
        // Brackets the copy with the same instrumentation calls used in onClick.
        NBSActionInstrumentation.onClickEventEnter(view);
        copyInviteCode(); //复制邀请码
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reads the on-screen text, trimmed. It can differ from the inviteCode field that the copy
     * action uses.
     */
    public String getInviteCode() {
        return inviteCodeText == null ? null : inviteCodeText.getText().toString().trim();
    }

    //课程的二维码
    private void loadCourseQrCode() {
        // No request is made without course info set through setChatCourseInfo.
        if (chatCourseInfo == null)
            return;
        // The course invitation code comes from a Retrofit API and is observed as lifecycle-bound
        // data, so updates stop once the host lifecycle ends.
        new HttpClientBuilder()
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create    (CourseApi.class)
                .getInvitationCode(chatCourseInfo.getCourseid(), chatCourseInfo.getClassid(), "")
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<TData<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<CourseQrCode>> apiResponse) {
                        // Loading emissions are skipped. An error emission leaves the view
                        // unchanged, and a success without data is ignored as well.
                        if (apiResponse.isLoading()) {
                            return;
                        }
                        if (apiResponse.isSuccess()) {
                            if (apiResponse.data == null || apiResponse.data.getData() == null) {
                                return;
                            }

                            CourseQrCode coureData = apiResponse.data.getData();
                            qrCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));

                            String url = coureData.getCls2dbcurl();
                            if (!TextUtils.isEmpty(url)) {
                                int widthDp = 202;
                                int width = (int) DimensionUtils.dpToPx(context, widthDp);
                                url = ImageUrlUtils.squareUrl(url, width);
                            }
                            // Stores the course code so that the copy action works the same way
                            // for course groups and for other groups.
                            inviteCode = coureData.getInvitecode();
                            ImageLoader2.loadImage(getContext(), url, qrCodeImage);
                            inviteCodeText.setText(coureData.getInvitecode()); //邀请码
                            qrDetailView.setVisibility(VISIBLE);
                        } else if (apiResponse.isError()) {
                        }
                    }
                });
    }

    //保存 群二维码开关状态
    private void saveQrCodeSetting() {
        // Writes only when the switch state differs from the flag currently read from the group,
        // which avoids a redundant server update.
        boolean isChecked = qrCodeSwitch.isChecked();
        boolean old = ChatManager.isShowQRCode(groupInfo);
        if (old == isChecked) {
            return;
        }
        final EMGroup group = groupInfo;
        String groupDescString = group.getDescription();
        JSONObject groupDesc = null;

        // An empty or non-JSON description is replaced by a fresh object. For such groups the
        // saved description then holds only the flag.
        if (!TextUtils.isEmpty(groupDescString)) {
            try {
                groupDesc = new JSONObject(groupDescString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (groupDesc == null) {
            groupDesc = new JSONObject();
        }
        try {
            // The switch is stored as 1 when on and 0 when off, under the key that
            // ChatManager.isShowQRCode is expected to read.
            if (qrCodeSwitch.isChecked()) {
                groupDesc.put("showQRCode", 1);  //打开 二维码 为1
            } else {
                groupDesc.put("showQRCode", 0);  //关闭 二维码 为0
            }
            // Pushes the new description to the server. The empty listener ignores the outcome, so
            // a failed update is not reported to the user.
            updateGroupDescription(group.getGroupId(), groupDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //复制邀请码
    private void copyInviteCode() {
        // A blank code means nothing was loaded yet, so nothing is copied and no toast is shown.
        String inviteCode = this.inviteCode;
        if (CommonUtils2.isBlank(inviteCode)) {
            return;
        }
        ClipboardHelper.create(getContext()).setPrimaryClip(ClipData.newPlainText(null, inviteCode));
        CxToast.makeText(getContext(), R.string.mine_invite_code_copied).show();
    }

    //更改服务器群里面信息
    private void updateGroupDescription(String groupId, JSONObject groupDesc) {
        // The update goes through ChatManager, and its callback deliberately does nothing.
        chatManager.updateGroupDetail(groupId, groupDesc, new TaskListener() {
            @Override
            public void onPostExecute(Object o) {
            }
        });
    }

    //关闭群二维码时更新邀请码
    private void loadInviteCode() {
        // Without previously loaded invite info there is nothing to expire. The switch stays off
        // and nothing is persisted.
        if (inviteCodeInfo == null) {
            return;
        }

        // Sends the group id and the current invite code, together with the fixed 1000L argument,
        // to the update endpoint.
        final String url = ApiUrls.updateChatGroupIncodeUrl(groupInfo.getGroupId(), inviteCodeInfo.getInviteCode(), 1000L);
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<ImInviteCodeInfo>>() {
            @Override
            public TData<ImInviteCodeInfo> doInBackground() {
                TData<ImInviteCodeInfo> data = null;
                try {
                    String json = HttpHelper.getText(url);
                    if (!TextUtils.isEmpty(json)) {
                        data = GsonHolder.gson().fromJson(json, new TypeToken<TData<ImInviteCodeInfo>>() {
                        }.getType());
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                return data;
            }
        }).enqueueWithLifecycle((LifecycleOwner) context, new task.TaskCallback<TData<ImInviteCodeInfo>>() {
            @Override
            public void onComplete(TData<ImInviteCodeInfo> data) {
                // A missing response counts as a failure: the switch is restored to on and the
                // panel reopened.
                if (data == null) {
                    setQrCodeChecked(true);
                    qrDetailView.setVisibility(VISIBLE);
                    CxToast.makeText(context, "").show();
                    return;
                }
                // Only on result 1 is the off state accepted, persisted as 0 and the panel state
                // flipped.
                if (data.getResult() == 1) {
                    setQrCodeChecked(false);
                    qrDetailView.setVisibility(GONE);
                    saveQrCodeSetting();
                    showQrCode = !showQrCode;
                } else {
                    // A rejected request reverts the user's toggle and shows the server message,
                    // or an empty toast when there is none.
                    setQrCodeChecked(true);
                    qrDetailView.setVisibility(VISIBLE);
                    String errorMsg = data.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "";
                    }
                    CxToast.makeText(context, errorMsg).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors also revert the switch to on, keeping the UI consistent with the
                // still-active code.
                setQrCodeChecked(true);
                qrDetailView.setVisibility(VISIBLE);
                CxToast.makeText(context, e.getMessage()).show();
            }
        });
    }

    //开关的不同状态 做不同的处理
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on requests a code with reload 0. Turning it off hides the panel
        // immediately and asks the server to expire the code, and a failure reopens the panel.
        if (buttonView == qrCodeSwitch) {
            if (qrCodeSwitch.isChecked()) {
                loadGroupInviteCode(groupInfo, 0);

            } else {
                qrDetailView.setVisibility(GONE);
                loadInviteCode();
            }
        }
    }
}
