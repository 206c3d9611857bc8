/*
 * A group conversation info header that inflates its own layout, shows or hides the member and
 * add-member rows by group type and the current user's role, and runs the group QR/invite-code
 * section. renderGroupInfo picks which QR controls appear. Owners and admins get a switch whose
 * changes reach fetchGroupInviteCode (on) or fetchInviteCode (off). Each network callback sets the
 * switch quietly through setGroupQRCode, toggles the detail panel, and on success calls
 * saveShowQRCodeSetting to store showQRCode in the group description JSON. The callbacks write the
 * shared fields group, inviteCodeInfo, inviteCode and detailExpanded. The context must be a
 * LifecycleOwner, because both request paths cast it.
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

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.chat.EMGroup;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import app.contacts.ContactPersonDao;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.config.DomainConfig;
import app.sso.HttpHelper;
import network.HttpClientBuilder;
import com.google.gson.reflect.TypeToken;
import api.service.CourseApi;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ConversationNewInfoHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public Context context;
    public View headerView;
    public ChatManager chatManager;
    public ContactPersonDao contactManager;
    public RelativeLayout groupQRCodeLayout;
    public SwitchButton groupQRCodeSwitch;
    public GroupInfoHeaderListener groupInfoHeaderListener;
    public ViewGroup memberLayout;
    public ViewGroup addMemberLayout;
    public TextView memberLabel;
    public TextView inviteCodeText;
    public TextView inviteCodeLabel;
    public ImageView groupQRCodeImage;
    public ViewGroup groupQRCodeContainer;
    public View groupQRCodeDetail;
    public String currentUid;
    public EMGroup group;
    /**
     * Data from the last successful group invite response. It stays null until then, which makes
     * showInviteDialog show a toast and makes fetchInviteCode return early.
     */
    public ImInviteCodeInfo inviteCodeInfo;
    public ChatCourseInfo chatCourseInfo;
    /**
     * The code that copyInviteCode puts on the clipboard. It is set by either the group invite
     * response or the course QR response.
     */
    public String inviteCode;
    /**
     * Read by onClick to choose between collapsing and fetching. It is flipped on a successful
     * show, on a successful turn-off, and on a collapse, so it tracks the detail panel only
     * through those paths.
     */
    public Boolean detailExpanded = false;

    /**
     * Removes the listener while changing the checked state, so updates made from callbacks do not
     * re-enter onCheckedChanged and send another request. It always reattaches this object
     * afterwards.
     */
    private void setGroupQRCode(boolean showQRCode) {
        groupQRCodeSwitch.setOnCheckedChangeListener(null);
        groupQRCodeSwitch.setChecked(showQRCode);
        groupQRCodeSwitch.setOnCheckedChangeListener(this);
    }

    private void onQRCodeContainerClicked(View v) {
        showInviteDialog();
    }

    private void onInviteCodeClicked(View v) {
        copyInviteCode();
    }

    /**
     * Every constructor ends in init, so the views and managers exist before any setter or render
     * call.
     */
    public ConversationNewInfoHeader(Context context) {
        super(context);
        init(context);
    }

    public ConversationNewInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationNewInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 分享群聊邀请给好友
     */
    private void forwardGroupInvite(){
        // The group id is set only when group is non-null, but the display name and avatar list
        // are requested either way. The invite code needs a non-null inviteCodeInfo, which
        // showInviteDialog checks before this share action can run.
        ChatManager chatManager = ChatManager.getInstance(context);
        AttChatGroup chatGroup = new AttChatGroup();
        if (group != null) {
            chatGroup.setGroupId(group.getGroupId());
        }
        chatGroup.setGroupName(chatManager.getGroupDisplayName(group));
        chatGroup.setInviteCode(inviteCodeInfo.getInviteCode());
        chatGroup.setListPic((ArrayList<String>) chatManager.getGroupAvatarList(group, new ArrayList<>()));

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(23);
        sourceData.setAttChatGroup(chatGroup);
        ForwardAttachmentFactory.startForwardSingle(context, sourceData);
    }

    /**
     * Returns null for empty input, for a missing or empty "data" array, or for malformed JSON.
     * Otherwise Gson maps only the first element, so {"data":[{...},{...}]} yields the first
     * object.
     */
    public final CourseQrCode parseCourseQrCode(String jsonStr){
        if(StringUtils3.isEmpty(jsonStr)){
            return null;
        }

        CourseQrCode courseQrCode = null;
        try{
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray dataArr = jsonObject.optJSONArray("data");
            if(dataArr != null && dataArr.length() > 0){
                courseQrCode = GsonHolder.gson().fromJson(dataArr.get(0).toString(), CourseQrCode.class);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return courseQrCode;
    }

    /**
     * Skips null groups. The delay is passed unchanged into the invite-code URL that
     * renderGroupInfo may request.
     */
    public void applyGroupInfo(final EMGroup groupInfo, int delay) {
        if (groupInfo == null) {
            return;
        }
        renderGroupInfo(groupInfo, delay);
    }

    /**
     * Opening the dialog needs invite data from an earlier successful fetch. The dialog receives
     * that data and a share action that forwards the invite, then is shown.
     */
    public final void showInviteDialog() {
        if (inviteCodeInfo == null) {
            CxToast.makeText(context, "").show();
            return;
        }
        InviteQrDialog viewDialog = new InviteQrDialog(getContext());
        viewDialog.show(inviteCodeInfo, () -> forwardGroupInvite());
        viewDialog.show();
    }


    /**
     * Writes only when the stored flag differs from the switch, so repeated calls after a
     * successful fetch do nothing. The description is parsed as JSON, and a new object replaces it
     * when it is empty or unparseable. Example: description {"a":1} with the switch on is sent as
     * {"a":1,"showQRCode":1}. It reads group without a null check.
     */
    public final void saveShowQRCodeSetting() {
        if (ChatManager.isShowQRCode(group) == groupQRCodeSwitch.isChecked()) {
            return;
        }
        String description = group.getDescription();
        JSONObject json = null;
        if (!TextUtils.isEmpty(description)) {
            try {
                json = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (json == null) {
            json = new JSONObject();
        }

        try {
            if (groupQRCodeSwitch.isChecked()) {
                json.put("showQRCode", 1);
            } else {
                json.put("showQRCode", 0);
            }
            updateGroupDetail(group.getGroupId(), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //复制邀请码
    public final void copyInviteCode() {
        String inviteCode = this.inviteCode;
        if (CommonUtils2.isBlank(inviteCode)) {
            return;
        }
        ClipboardHelper clipboardHelper = ClipboardHelper.create(getContext());
        ClipData clipData = ClipData.newPlainText(null, inviteCode);
        clipboardHelper.setPrimaryClip(clipData);
        CxToast.makeText(getContext(), R.string.mine_invite_code_copied).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == groupQRCodeSwitch) {
            if (groupQRCodeSwitch.isChecked()) {
                fetchGroupInviteCode(group, 0);
            } else {
                groupQRCodeDetail.setVisibility(GONE);
                fetchInviteCode();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == groupQRCodeLayout) {
            if (detailExpanded){
                detailExpanded = !detailExpanded;
                groupQRCodeDetail.setVisibility(GONE);
            }else {
                fetchGroupInviteCode(group, 1);
            }
        } else if (v == addMemberLayout) {
            if (groupInfoHeaderListener != null) {
                groupInfoHeaderListener.onAddMemberClick();
            }
        } else if (v == groupQRCodeSwitch) {       // 群二维码
            onCheckedChanged(groupQRCodeSwitch, groupQRCodeSwitch.isChecked());
        }
    }

    /**
     * The listener ignores the result, so a failed update leaves the local switch as it is.
     */
    public final void updateGroupDetail(String groupId, JSONObject jsonObject) {
        this.chatManager.updateGroupDetail(groupId, jsonObject, new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
            }
        });
    }

    /**
     * Runs only after an invite code has been obtained. It requests the URL that
     * ApiUrls.getCancelInviteCodeUrl builds from the group id and current code, and parses it in
     * the background. The result is null on an empty body or any exception. On result 1 the switch
     * goes off and the setting is saved as off. On a null result, any other result or an error,
     * the switch and panel are restored to shown.
     */
    public final void fetchInviteCode() {
        if (inviteCodeInfo == null){
            return;
        }
        String url = ApiUrls.getCancelInviteCodeUrl(group.getGroupId(), inviteCodeInfo.getInviteCode(), 1000L);


        JobFactory.createRetryJob().submit(new BackgroundWork<TData<ImInviteCodeInfo>>() {
            @Override
            public TData<ImInviteCodeInfo> doInBackground() {

                TData<ImInviteCodeInfo> imInviteCodeInfoTData = null;
                try {
                    String imInviteInfo = HttpHelper.getText(url);
                    if (!TextUtils.isEmpty(imInviteInfo)) {
                        Type type = new TypeToken<TData<ImInviteCodeInfo>>() {
                        }.getType();
                        imInviteCodeInfoTData = GsonHolder.gson().fromJson(imInviteInfo, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return imInviteCodeInfoTData;
            }
        }).enqueueWithLifecycle((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {
            @Override
            public void onComplete(TData<ImInviteCodeInfo> imInviteCodeInfo) {
                if (imInviteCodeInfo == null) {
                    setGroupQRCode(true);
                    groupQRCodeDetail.setVisibility(VISIBLE);
                    CxToast.makeText(context, "").show();
                } else {
                    if (imInviteCodeInfo.getResult() == 1) {
                        setGroupQRCode(false);
                        groupQRCodeDetail.setVisibility(GONE);
                        saveShowQRCodeSetting();
                        detailExpanded = !detailExpanded;
                    } else {
                        setGroupQRCode(true);
                        groupQRCodeDetail.setVisibility(VISIBLE);
                        String errorMsg = imInviteCodeInfo.getErrorMsg();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "";
                        }
                        CxToast.makeText(context, errorMsg).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                setGroupQRCode(true);
                groupQRCodeDetail.setVisibility(VISIBLE);
                CxToast.makeText(context, e.getMessage()).show();
            }
        });
    }


    /**
     * The layout is inflated without a parent and then added with MATCH_PARENT width and
     * WRAP_CONTENT height, because the inflater gets no parent to supply params. The current uid
     * is read once here, so an account must exist when the view is built.
     */
    public void init(Context context) {
        this.context = context;
        chatManager = ChatManager.getInstance(context);
        contactManager = ContactPersonDao.getInstance(context);

        headerView = LayoutInflater.from(context).inflate(R.layout.view_conversation_new_info_header, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerView, layoutParams);
        bindViews(headerView);
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }


    /**
     * Stores the group, then settles visibility. The add-member row is made visible only for
     * non-official groups, and only if the group is not a course group or the user is its owner or
     * an admin. It is never set GONE here, so otherwise the layout default stays. The QR section
     * has three branches: hidden for official groups, read-only for plain members, and a switch
     * for owners and admins.
     */
    public final void renderGroupInfo(final EMGroup groupInfo, int delay) {
        if (groupInfo == null) {
            return;
        }
        memberLayout.setVisibility(VISIBLE);
        this.group = groupInfo;

        boolean isCourseGroup = ChatManager.isCourseGroup(groupInfo);
        boolean isOfficialGroup = ChatManager.isOfficialGroup(groupInfo);
        if (!isOfficialGroup) {
            if (!isCourseGroup || groupInfo.getOwner().equals(currentUid) || ChatManager.isAdminInList(groupInfo, currentUid)) {
                addMemberLayout.setVisibility(VISIBLE);
            }
        }
        if (isOfficialGroup) {
            groupQRCodeLayout.setVisibility(GONE);
        } else if (!groupInfo.getOwner().equals(currentUid) && !ChatManager.isAdminInList(groupInfo, currentUid)) {
            groupQRCodeLayout.setOnClickListener(this);
            groupQRCodeSwitch.setVisibility(GONE);
            groupQRCodeContainer.setVisibility(VISIBLE);
            if (ChatManager.isShowQRCode(groupInfo)) {
                groupQRCodeLayout.setVisibility(VISIBLE);
            } else {
                groupQRCodeLayout.setVisibility(GONE);
            }
        } else {
            // Owner or admin with the flag on: a course group hides the row and loads the course
            // code, which needs setChatCourseInfo first. Any other group fetches the group code.
            // Example: the owner of a normal group with the flag on calls
            // fetchGroupInviteCode(groupInfo, delay).
            groupQRCodeSwitch.setOnCheckedChangeListener(this);
            groupQRCodeSwitch.setVisibility(VISIBLE);
            groupQRCodeContainer.setVisibility(VISIBLE);
            if (ChatManager.isShowQRCode(groupInfo)) {
                if (isCourseGroup) {
                    inviteCodeLabel.setText("");
                    groupQRCodeLayout.setVisibility(GONE);
                    loadCourseQrCode();
                } else {
                    fetchGroupInviteCode(groupInfo, delay);
                }
            }
        }
    }

    public void setChatCourseInfo(ChatCourseInfo groupInfo) {
        this.chatCourseInfo = groupInfo;
    }

    /**
     * Hides the member row after rendering, overriding the VISIBLE that renderGroupInfo sets.
     */
    public void setGroupData(final EMGroup groupInfo) {
        applyGroupInfo(groupInfo, 0);
        memberLayout.setVisibility(GONE);
    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener groupInfoHeaderListener) {
        this.groupInfoHeaderListener = groupInfoHeaderListener;
    }

    /**
     * Shows a white placeholder until the image loads. A non-empty URL is sized to a 202dp square
     * in pixels, and an empty one is passed on unchanged.
     */
    public void showInviteCodeInfo(ImInviteCodeInfo info) {
        groupQRCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        String code2Url = info.getCode2Url();
        int widthHeight = (int) DimensionUtils.dpToPx(context, 202);
        if (!TextUtils.isEmpty(code2Url)) {
            code2Url = ImageUrlUtils.squareUrl(code2Url, widthHeight);
        }
        ImageLoader2.loadImage(getContext(), code2Url, groupQRCodeImage);

        String string = "使用示例客户端首页右上角的扫一扫";
        final SpannableString spannableString = new SpannableString(string);
            spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF),
                    2, 2 + "示例客户端".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        inviteCodeText.setText(info.getInviteCode());
    }

    /**
     * The container tap opens the invite dialog, and the invite-code row tap copies the code. The
     * group QR row listener is not set here; renderGroupInfo adds it only for plain members.
     */
    public void bindViews(View headerView) {
        groupQRCodeLayout = headerView.findViewById(R.id.rlGroupQRCode);
        groupQRCodeSwitch = headerView.findViewById(R.id.cbGroupQRCode);
        groupQRCodeContainer = headerView.findViewById(R.id.llGroupQRCode);
        groupQRCodeContainer.setOnClickListener(this::onQRCodeContainerClicked);

        addMemberLayout = headerView.findViewById(R.id.rlAddMember);
        memberLayout = headerView.findViewById(R.id.rlGroupMember);
        memberLabel = headerView.findViewById(R.id.tvMemberLable);
        inviteCodeText = headerView.findViewById(R.id.tvInviteCode);
        groupQRCodeImage = headerView.findViewById(R.id.ivGroupQRCode);
        groupQRCodeDetail = headerView.findViewById(R.id.vgGroupQRCodeDetail);
        addMemberLayout.setOnClickListener(this);

        inviteCodeLabel = headerView.findViewById(R.id.tvInviteCodeLabel);

        findViewById(R.id.llInviteCode).setOnClickListener(this::onInviteCodeClicked);
    }

    /**
     * 获取课程入群二维码信息
     */
    public final void loadCourseQrCode(){
        if(chatCourseInfo == null){
            return;
        }

        new HttpClientBuilder()
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getInvitationCode(chatCourseInfo.getCourseid(), chatCourseInfo.getClassid(), "")
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<TData<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<CourseQrCode>> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if(apiResponse.data != null && apiResponse.data.getData() != null){
                                    CourseQrCode courseQrCode = apiResponse.data.getData();
                                    groupQRCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));
                                    String qrCodeurl = courseQrCode.getCls2dbcurl();
                                    int widthHeight = (int) DimensionUtils.dpToPx(context, 202);
                                    if (!TextUtils.isEmpty(qrCodeurl)) {
                                        qrCodeurl = ImageUrlUtils.squareUrl(qrCodeurl, widthHeight);
                                    }
                                    inviteCode = courseQrCode.getInvitecode();
                                    ImageLoader2.loadImage(getContext(), qrCodeurl, groupQRCodeImage);
                                    inviteCodeText.setText(courseQrCode.getInvitecode());
                                    groupQRCodeDetail.setVisibility(VISIBLE);
                                }
                            } else {
                                apiResponse.isError();
                            }
                        }
                    }
                });
    }

    /**
     * Collects up to four avatar URLs, taking admins first and then members. It skips uids with no
     * local contact or whose lookup throws. Duplicates are kept, so admins [a] and members
     * [a,b,c,d], all known, give a, a, b, c.
     */
    public final void fetchGroupInviteCode(final EMGroup groupInfo, int delay) {

        List combines = new ArrayList(groupInfo.getAdminList());
        combines.addAll(groupInfo.getMembers());
        List<String> headers = new ArrayList<>();
        for (String uid : (List<String>) combines) {
            ContactPersonInfo personInfo = null;
            try {
                personInfo = contactManager.getPersonByUid(uid);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            if (personInfo == null) {
                continue;
            }
            headers.add(personInfo.getPic());
            if (headers.size() == 4) {
                break;
            }
        }

        try {
            String groupName = chatManager.getGroupDisplayName(groupInfo);
            final String url = ApiUrls.getGroupInviteCodeUrl(groupInfo.getGroupId(), groupName, headers, delay);
            JobFactory.createRetryJob().submit(new BackgroundWork<TData<ImInviteCodeInfo>>() {
                @Override
                public TData<ImInviteCodeInfo> doInBackground() {
                    TData<ImInviteCodeInfo> imInviteCodeInfoTData = null;
                    try {
                        String imInviteInfo = HttpHelper.getText(url);
                        if (!TextUtils.isEmpty(imInviteInfo)) {
                            Type type = new TypeToken<TData<ImInviteCodeInfo>>() {
                            }.getType();
                            imInviteCodeInfoTData = GsonHolder.gson().fromJson(imInviteInfo, type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return imInviteCodeInfoTData;
                }
            }).enqueueWithLifecycle((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {
                @Override
                public void onComplete(TData<ImInviteCodeInfo> imInviteCodeInfo) {
                    if (imInviteCodeInfo == null) {
                        setGroupQRCode(false);
                        groupQRCodeDetail.setVisibility(GONE);
                        CxToast.makeText(context, "").show();
                    } else {
                        int result = 0;

                        if (imInviteCodeInfo.getResult() == 1) {
                            inviteCodeInfo = imInviteCodeInfo.getData();
                            if (inviteCodeInfo != null) {
                                inviteCode = inviteCodeInfo.getInviteCode();
                                // expire: 0 shows the code, 1 only saves the setting
                                result = inviteCodeInfo.getExpire();
                            }
                            if (inviteCodeInfo != null && result == 0) {
                                setGroupQRCode(true);
                                groupQRCodeDetail.setVisibility(VISIBLE);
                                detailExpanded = !detailExpanded;
                                showInviteCodeInfo(inviteCodeInfo);
                                saveShowQRCodeSetting();
                                return;
                            }
                        }
                        setGroupQRCode(false);
                        groupQRCodeDetail.setVisibility(GONE);
                        if (result == 1) {
                            saveShowQRCodeSetting();
                        } else {
                            String errorMsg = imInviteCodeInfo.getErrorMsg();
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = "";
                            }
                            CxToast.makeText(context, errorMsg).show();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    setGroupQRCode(false);
                    groupQRCodeDetail.setVisibility(GONE);
                    CxToast.makeText(context, e.getMessage()).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host screen. It is called only when a listener has been set.
     */
    public interface GroupInfoHeaderListener {
        void onAddMemberClick();
    }
}
