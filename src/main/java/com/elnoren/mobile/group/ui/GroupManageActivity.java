/*
 * Shows and edits the management settings of one group: it loads the group and its permission
 * flags, draws the name, avatar, permission and speaking-limit summaries and a preview of the
 * first members, and turns each settings switch into a server update. onCreate wires the views and
 * reads the group from the launching intent. The fetchGroup result then replaces the group and
 * groupAuth fields, and refreshAll redraws every section from them. A switch toggle goes through
 * checkedChangeListener to a method that sends the switch's state on top of buildUpdateParams, and
 * it writes the field back to group only on success. Other rows open editor screens for a result,
 * and onActivityResult reloads or patches the group. Quitting or disbanding removes the group from
 * GroupManager, returns isQuit and finishes.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.GroupViewModel;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import event.CircleChatEvent;
import event.CircleCloudEvent;
import event.DismissListener;
import event.GroupChangedEvent;

import org.greenrobot.eventbus.EventBus;

import app.net2.Resource2;
import app.cloudlog.GroupTrackEvents;

@NBSInstrumented
public class GroupManageActivity extends BaseActivity2 implements View.OnClickListener {
    public static final String TAG = "GroupManageActivity";

    /**
     * Request codes for the screens this activity starts for a result. onActivityResult tells the
     * results apart only by these values, so each must stay distinct. REQUEST_ADD_MEMBER is shared
     * by the contact picker and the member list screen.
     */
    public static final int REQUEST_NAME_EDIT = 0xEFE0;
    public static final int REQUEST_PERMISSION_SET = 0xEF22;
    public static final int REQUEST_ADD_MEMBER = 0xefe3;
    public static final int REQUEST_GROUP_PROFILE = 0x8980;
    public static final int REQUEST_MEMBER_PROFILE = 0xEFEB;
    public static final int REQUEST_CHAT_GROUP = 0xefE8;
    public static final int REQUEST_SPEAKS_SET = 0xFE35;

    public View loadingView;
    public RelativeLayout nameLayout;
    public TextView nameText;
    public GroupAvatar avatar;
    public TextView introduceText;
    public RelativeLayout qrCodeSwitchLayout;
    public RelativeLayout statisticsLayout;
    public RelativeLayout groupSettingLayout;
    public TextView groupSettingText;
    public LinearLayout groupSettingContent;
    public RelativeLayout groupProfileLayout;
    public RelativeLayout cloudStorageLayout;
    public RelativeLayout qrCodeSlideLayout;
    public RelativeLayout chatNotifyLayout;
    public TextView nameArrow;
    public TextView quitButton;
    public SwitchButton qrCodeSwitch;
    public SwitchButton cloudStorageSwitch;
    public TextView switchQrCodeText;
    public TextView qrCodeSlideText;
    public SwitchButton validateSwitch;
    public SwitchButton topicCheckSwitch;
    public SwitchButton publicSwitch;
    public SwitchButton deleteCauseSwitch;
    public GroupMembersHorizontalAdapter memberAdapter;
    public RecyclerView membersRecyclerView;
    public LinearLayout memberTitleLayout;
    public TextView memberCountText;
    public SwitchButton replyCheckSwitch;
    /**
     * Obtained in onCreate before initData runs. The load and update methods return early while it
     * is null.
     */
    public GroupViewModel viewModel;
    public CToolbar toolbar;
    public RelativeLayout speakersSetLayout;
    public RelativeLayout permissionSetLayout;
    public TextView speakersContentText;
    public TextView speakerNoText;
    public TextView permissionSetText;
    public TextView permissionNoText;
    public TextView permissionContentText;
    public TextView qrCodeSlideLabel;
    public SwitchButton groupChatSwitch;
    public LinearLayout permissionSettingLayout;
    public ImageView permissionArrow;
    public LinearLayout permissionSettingContent;

    /**
     * The group being managed. It starts as the parcelable from the intent and is replaced by the
     * server copy when fetchGroup succeeds. The switch methods write their new values into it only
     * after the server accepts them.
     */
    public Group group;
    /**
     * Permission flags of the current user for this group, taken from group.getGroupAuth(). It is
     * null until a group with auth data is bound. bindGroupInfo sets it to an empty GroupAuth when
     * group is null.
     */
    public GroupAuth groupAuth;
    /**
     * Page size for member fetches, also used to derive the page number from how many members are
     * already held.
     */
    public int spanCount = 5;
    /**
     * Every member fetched so far, appended page by page. Only the first four are shown in the
     * preview grid.
     */
    public List<GroupMember> members = new ArrayList<>();
    /**
     * Paging cursors copied from the last member response and sent with the next request.
     * loadMembers blanks both when it asks for page 1, and clearMemberData blanks both as well.
     */
    public String lastJoinTime;
    public String lastId;
    public NBSTraceUnit traceUnit;

    /**
     * Base observer for the group update requests. It maps the three Resource2 states onto the
     * shared loading view: loading shows it, and success or error hides it. Success also toasts
     * the server message and hands off to onSuccess. Error only logs, prefixed with funName so the
     * log says which setting failed.
     */
    public abstract static class MyUpdateCircleExtendObserver implements Observer<Resource2<TData>> {
        public String funName;
        public View loadingView;

        public MyUpdateCircleExtendObserver(String funName, View loadingView) {
            this.funName = funName;
            this.loadingView = loadingView;
        }

        @Override
        public void onChanged(@Nullable Resource2<TData> resource) {
            // Any exception in the handling, including a null resource or null data reaching
            // isSuccess or getMsg, is caught and logged instead of crashing the observer.
            try {
                if (resource.isSuccess()) {
                    ViewHelper.setVisibility(loadingView, View.GONE);
                    CxToast.makeText(ContextHelper.getContext(), resource.data.getMsg())
                            .show();
                    onSuccess(resource);
                } else if (resource.isError()) {
                    ViewHelper.setVisibility(loadingView, View.GONE);
                    LogFacade.createWriter().logger().i(TAG, funName + resource.toString());
                } else if (resource.isLoading()) {
                    ViewHelper.setVisibility(loadingView, View.VISIBLE);
                }
            } catch (Exception e) {
                LogFacade.createWriter().logger().e(TAG, "MyUpdateCircleExtendObserver e = ", e);
            }
        }

        /**
         * Called only after the success state has been handled, so implementations need only
         * update the local model or post events.
         */
        public abstract void onSuccess(Resource2<TData> data);
    }

    /**
     * Static helper with the dialog-click signature. The cancel path of the QR-code confirmation
     * uses it.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Configures the toolbar and the member grid from the launching intent, then starts the group
     * load. It needs initView to have run, because toolbar and membersRecyclerView are read here.
     * It needs viewModel to be set, because loadGroup returns early without it.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            CxToast.makeText(this, "获取小组信息失败").show();
            finish();
        }
        toolbar.setTitle("小组管理");
        // The right action forwards the group and the left action closes the screen. The dispatch
        // is done by onToolbarAction.
        toolbar.setOnActionClickListener((s, v) -> {
            onToolbarAction(s, v);
        });

        toolbar.getRightAction().setActionIcon(R.drawable.ic_group_share_blue);
        // This copy is partial until loadGroup replaces it. loadMembers, called next by onCreate,
        // already relies on its id and bbsid.
        group = intent.getParcelableExtra("group");

        // The grid lays out 5 columns, while refreshMemberPreview hands the adapter at most four
        // members.
        membersRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        memberAdapter = new GroupMembersHorizontalAdapter(this);
        membersRecyclerView.setAdapter(memberAdapter);

        loadGroup();
    }

    /**
     * Hands the current group to the forward flow as a single item with source type 7.
     */
    public final void forwardGroup() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(7);
        sourceData.setGroup(group);
        ForwardAttachmentFactory.startForwardSingle(this, sourceData);
    }

    /**
     * The clicked view is compared with the activity's own toolbar actions. The toolbar parameter
     * shadows the field, so this.toolbar is used explicitly.
     */
    private void onToolbarAction(CToolbar toolbar, View v) {
        if (v == this.toolbar.getRightAction()) {
            forwardGroup();
        } else if (v == this.toolbar.getLeftAction()) {
            finish();
        }
    }

    /**
     * Binds every view field from the layout. It must run before initData, initListener or any
     * refresh, since those dereference these fields directly.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        loadingView = findViewById(R.id.viewLoading);
        nameLayout = findViewById(R.id.rlName);
        nameText = findViewById(R.id.tvName);
        memberCountText = findViewById(R.id.tv_member_count);
        memberTitleLayout = findViewById(R.id.ll_member_title);
        groupProfileLayout = (RelativeLayout) findViewById(R.id.rlGroup_zr);
        membersRecyclerView = findViewById(R.id.recyclerView);
        qrCodeSwitchLayout = findViewById(R.id.rlQRCodeSwitch);
        speakersContentText = findViewById(R.id.tv_speakers_content);
        permissionNoText = findViewById(R.id.tv_permission_no);
        permissionSetText = findViewById(R.id.tv_permission_set);
        permissionSetLayout = findViewById(R.id.rl_permission_set);
        speakerNoText = findViewById(R.id.tv_speaker_no);
        avatar = (GroupAvatar) findViewById(R.id.ivAvatar);
        publicSwitch = (SwitchButton) findViewById(R.id.cbPublicSwitch);
        cloudStorageLayout = findViewById(R.id.rl_group_cloudstorage);
        cloudStorageSwitch = findViewById(R.id.cbCheckTopic_cloudstorage);
        qrCodeSwitch = (SwitchButton) findViewById(R.id.cbQRCodeSwitch);
        qrCodeSlideText = findViewById(R.id.tvSlideQRCodeText);
        qrCodeSlideLayout = findViewById(R.id.rlQRCodeSlide);
        qrCodeSlideLabel = findViewById(R.id.tvLabQRCodeSlide);
        speakersSetLayout = findViewById(R.id.rl_speakers_set);
        replyCheckSwitch = findViewById(R.id.cbCheckTopicReply);
        groupChatSwitch = findViewById(R.id.cbCheckTopic_groupchat);
        groupSettingLayout = findViewById(R.id.rlGroupSetting);
        groupSettingContent = findViewById(R.id.ll_group_setting_content);
        permissionSettingLayout = findViewById(R.id.ll_permission_setting);
        permissionSettingContent = findViewById(R.id.ll_permission_setting_content);
        permissionArrow = findViewById(R.id.iv_permission_setting);
        groupSettingText = findViewById(R.id.tvGroupSetting);
        introduceText = findViewById(R.id.tvGroupIntroduct_admin);
        nameArrow = findViewById(R.id.tvNameArrow);
        switchQrCodeText = findViewById(R.id.tvSwitchQRCodeText);
        validateSwitch = (SwitchButton) findViewById(R.id.cbValidateSwitch);
        deleteCauseSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic_delete_cause);
        chatNotifyLayout = (RelativeLayout) findViewById(R.id.rlGroupChating_notify);
        topicCheckSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic);
        statisticsLayout = (RelativeLayout) findViewById(R.id.rlGroupSetting_tj);
        permissionContentText = findViewById(R.id.tv_permission_content);
        quitButton = (TextView) findViewById(R.id.btnQuit);
    }

    /**
     * Registers this activity as click handler for the expandable sections, editor rows and quit
     * button. onClick tells these views apart by id. It must run after initData, because
     * memberAdapter is created there.
     */
    public final void initListener() {
        LogFacade.createWriter().logger().i(TAG, "initListener...");
        ViewHelper.setClickListener(statisticsLayout, this);
        ViewHelper.setClickListener(memberTitleLayout, this);
        ViewHelper.setClickListener(groupProfileLayout, this);
        ViewHelper.setClickListener(chatNotifyLayout, this);
        ViewHelper.setClickListener(groupSettingLayout, this);
        ViewHelper.setClickListener(permissionSettingLayout, this);
        ViewHelper.setClickListener(quitButton, this);
        ViewHelper.setClickListener(speakersSetLayout, this);
        ViewHelper.setClickListener(permissionSetLayout, this);
        memberAdapter.setOnItemViewClickListener((v, position, object) -> {
            onMemberItemClick(v, position, object);
        });
    }

    /**
     * A member item opens that member's profile. Any other item, including a null one (instanceof
     * is false for null), opens the add-member picker.
     */
    private void onMemberItemClick(View v, int position, GroupMember object) {
        LogFacade.createWriter().logger().i(TAG, "onItemViewClick =" + position + " ; object = " + object);
        if (object instanceof GroupMember) {
            onClickMember(object.getPuid(), object.getUid());
        } else {
            openAddMember();
        }
    }

    public final void loadInitialMembers() {
        loadMembers();
    }

    /**
     * Fetches the next page of members with the cursors from the previous response. Results are
     * appended in onMembersLoaded, so calling it again continues the list rather than restarting
     * it. To restart, clearMemberData must run first.
     */
    public final void loadMembers() {
        if (group == null) {
            return;
        }

        LogFacade.createWriter().logger().i(TAG, "loadMember...");
        // The page number is derived from how many members are held. With spanCount 5: 0 members
        // gives page 1, 5 gives page 2, and 7 also gives page 2, because integer division drops
        // the remainder.
        int page = members.size() / spanCount + 1;
        // A first page must not reuse cursors from an earlier listing, so both are blanked before
        // the request.
        if (page == 1) {
            lastId = "";
            lastJoinTime = "";
        }
        viewModel.fetchMembers(group.getId(), group.getBbsid(), lastJoinTime, lastId, page, spanCount)
                .observe(this, (res) -> onMembersLoaded(res));
    }

    /**
     * Requests the full group by bbsid for the current account. onGroupLoaded then replaces group
     * and groupAuth and redraws the screen. Several flows call this again to resync: after a
     * QR-code change, a speaking-limit change or a permission change.
     */
    public void loadGroup() {
        LogFacade.createWriter().logger().i(TAG, "loadGroup");
        if (group == null || viewModel == null) {
            return;
        }

        viewModel.fetchGroup(
                group.getBbsid(),
                AccountManager.getInstance().getAccount().getPuid()
        ).observe(this, (res) -> onGroupLoaded(res));
    }

    /**
     * Maps the fetch state onto the loading view. On success it adopts the returned group and its
     * auth flags before refreshAll redraws. If the payload is null, refreshAll still runs with the
     * previous group.
     */
    private void onGroupLoaded(Resource2<? extends TData> res) {
        if (res.isSuccess()) {
            ViewHelper.setVisibility(loadingView, View.GONE);
            TData tData = res.data;
            Group data = (Group) tData.getData();
            if (data != null) {
                group = data;
                groupAuth = data.getGroupAuth();
            }
            refreshAll();
        } else if (res.isError()) {
            ViewHelper.setVisibility(loadingView, View.GONE);
            LogFacade.createWriter().logger().i(TAG, "loadGroup e=" + res.throwable.toString());
        } else if (res.isLoading()) {
            ViewHelper.setVisibility(loadingView, View.VISIBLE);
        }
    }

    /**
     * Handles the disband request. Only status 1 counts as disbanded. Any other status in a
     * successful response just shows the server message and keeps the screen open. Unlike the
     * success path of quitGroup, it posts no GroupChangedEvent and does not reload groups from the
     * server.
     */
    private void onDismissGroupResult(Resource2<Result> res) {
        if (res.isSuccess()) {
            LogFacade.createWriter().logger().i(TAG, "dismissGroup isSuccessful");
            ViewHelper.setVisibility(loadingView, View.GONE);
            CxToast.makeText(ContextHelper.getContext(), res.data.getMessage()).show();
            if (res.data.getStatus() == 1) { // 1成功
                // Other screens in this process that registered for these actions are told the
                // user's groups changed.
                sendGroupSupermarketBroadcast();
                sendMapAppBroadcast();
                GroupManager.getInstance(this).removeGroup(this, group);
                // The local copy is updated so it matches the state after leaving: not joined, and
                // one member fewer. For example, a mem_count of 12 becomes 11.
                group.setStatus_join(0);
                group.setMem_count(group.getMem_count() - 1);
                // The caller receives RESULT_OK with a "data" bundle whose isQuit flag is true,
                // and this screen finishes.
                Intent data = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("isQuit", true);
                data.putExtra("data", b);
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (res.isError()) {
            ViewHelper.setVisibility(loadingView, View.GONE);
            LogFacade.createWriter().logger().i(TAG, "loadGroup e=" + res.toString());
            // An error may arrive without a body, so the server message is shown only when one is
            // present.
            if (res.data != null) {
                CxToast.makeText(ContextHelper.getContext(), res.data.getMessage()).show();
            }

        } else if (res.isLoading()) {
            ViewHelper.setVisibility(loadingView, View.VISIBLE);
        }
    }

    /**
     * Sends a local broadcast with this action string. Only receivers registered with
     * LocalBroadcastManager in this process for the same action receive it.
     */
    public final void sendGroupSupermarketBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void sendMapAppBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Appends one page of members and stores its cursors for the next request. An empty result or
     * a missing payload leaves both the list and the cursors unchanged. Failed or loading states
     * are ignored here.
     */
    private void onMembersLoaded(Resource2<? extends TData> res) {
        if (res.isSuccess()) {
            TData tData = res.data;
            if (tData == null || tData.getData() == null) {
                return;
            }
            MemberData data = (MemberData) tData.getData();
            lastId = data.getLastId();
            lastJoinTime = data.getLastJoinTime();
            if (data.getList() != null) {
                members.addAll(data.getList());
            }
            updateMemberCount();
            refreshMemberPreview();
        }
    }

    /**
     * Shows the count of members held so far, followed by the person suffix, and hides the label
     * when the list is empty. The count is how many have been fetched, not the group's mem_count.
     */
    public final void updateMemberCount() {
        ViewHelper.setTextString(memberCountText, members.size() + "人");
        ViewHelper.setVisible(memberCountText, members.size() > 0);
    }

    /**
     * Each touch is first reported to the gesture instrumentation and then dispatched normally, so
     * the return value is the one from the framework.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Feeds the adapter a fresh list holding at most the first four members. For example, 7
     * members give members 0 to 3, and 3 members give all three. addAll copies the elements, so
     * the adapter does not share the members list itself.
     */
    public final synchronized void refreshMemberPreview() {
        if (memberAdapter != null) {
            List<GroupMember> memberList = new ArrayList<>();
            if (members.size() > 4) {
                memberList.addAll(members.subList(0, 4));
            } else {
                memberList.addAll(members);
            }
            memberAdapter.setData(memberList, true);
        }
    }

    /**
     * Shows the switches as the group currently states them. Every switch is synced with its
     * listener detached and then reattached. If the listener stayed attached, setting the checked
     * state here would fire onCheckedChanged and send an update request for a value that did not
     * change.
     */
    public final void initSwitchStates() {
        LogFacade.createWriter().logger().i(TAG, "initCBStatus...");
        if (group == null) {
            return;
        }

        // A showBarcode of 0 hides the whole QR-code switch row. updateInviteVisibility, called
        // next, may hide that row too.
        if (groupAuth != null && groupAuth.getShowBarcode() == 0) { // 0隐藏
            LogFacade.createWriter().logger().i(TAG, "rlQRCodeSwitch...GONE");
            qrCodeSwitchLayout.setVisibility(View.GONE);
        }

        // This runs before the QR-code switch is synced, so the invite row layout is chosen first.
        updateInviteVisibility();

        qrCodeSwitch.setOnCheckedChangeListener(null);
        updateQrCodeVisibility();
        ViewHelper.setTextString(switchQrCodeText, group.getInviteCode());
        ViewHelper.setSwitchChecked(qrCodeSwitch, group.getShowQrcode() == 1);
        qrCodeSwitch.setOnCheckedChangeListener(checkedChangeListener);

        cloudStorageSwitch.setOnCheckedChangeListener(null);
        ViewHelper.setSwitchChecked(cloudStorageSwitch, group.getIsShowCircleCloud() == 1);
        cloudStorageSwitch.setOnCheckedChangeListener(checkedChangeListener);

        groupChatSwitch.setOnCheckedChangeListener(null);
        ViewHelper.setSwitchChecked(groupChatSwitch, group.getIsShowCircleChat() == 1);
        groupChatSwitch.setOnCheckedChangeListener(checkedChangeListener);

        publicSwitch.setOnCheckedChangeListener(null);
        ViewHelper.setSwitchChecked(publicSwitch, group.getIsShow() == 1);
        publicSwitch.setOnCheckedChangeListener(checkedChangeListener);

        validateSwitch.setOnCheckedChangeListener(null);
        ViewHelper.setSwitchChecked(validateSwitch, group.getIsCheck() == 1);
        validateSwitch.setOnCheckedChangeListener(checkedChangeListener);

        topicCheckSwitch.setOnCheckedChangeListener(null);
        ViewHelper.setSwitchChecked(topicCheckSwitch, group.getTopicNeedCheck() == 1);
        topicCheckSwitch.setOnCheckedChangeListener(checkedChangeListener);

        replyCheckSwitch.setOnCheckedChangeListener(null);
        ViewHelper.setSwitchChecked(replyCheckSwitch, group.getReplyNeedCheck() == 1);
        replyCheckSwitch.setOnCheckedChangeListener(checkedChangeListener);

        // The delete-reason switch is synced only when auth data exists. Otherwise it keeps its
        // previous checked state.
        deleteCauseSwitch.setOnCheckedChangeListener(null);
        if (groupAuth != null) {
            ViewHelper.setSwitchChecked(deleteCauseSwitch, groupAuth.getShowDelReason() == 1);
        }
        deleteCauseSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * A single listener for every settings switch. It dispatches by the identity of the switch to
     * the method that sends that setting. initSwitchStates and the QR-code cancel path detach and
     * reattach this same instance.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == qrCodeSwitch) {
                onQrCodeSwitchToggled();
            } else if (buttonView == cloudStorageSwitch) {
                switchTopicCircleCloud();
            } else if (buttonView == groupChatSwitch) {
                switchTopicCircleChat();
            } else if (buttonView == publicSwitch) {
                switchPublic();
            } else if (buttonView == topicCheckSwitch) {
                switchTopicNeedCheck();
            } else if (buttonView == validateSwitch) {
                switchValidate();
            } else if (buttonView == replyCheckSwitch) {
                switchTopicReplyNeedCheck();
            } else if (buttonView == deleteCauseSwitch) {
                switchTopicDeleteCause();
            }
        }
    };

    /**
     * Sends the topic-review flag. A toast is shown and nothing is sent when the account has no
     * puid, because that id goes into the request.
     */
    public final void switchTopicNeedCheck() {
        if (StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            CxToast.makeText(this, R.string.puid_null).show();
            return;
        }

        LogFacade.createWriter().logger().i(TAG, "setTopicNeedCheck");
        if (group == null || viewModel == null) {
            return;
        }
        // The new value is taken from the switch, so it matches what the user sees even when an
        // earlier request failed; the model is only updated in onSuccess.
        int topicNeedCheck = topicCheckSwitch.isChecked() ? 1 : 0;
        // The shared bbsid or circleId and puid parameters, plus this setting's key.
        Map<String, String> params = buildUpdateParams();
        params.put("topicNeedCheck", String.valueOf(topicNeedCheck));
        viewModel.updateGroupData(
                params
        ).observe(GroupManageActivity.this, new MyUpdateCircleExtendObserver("topicNeedCheck", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> data) {
                LogFacade.createWriter().logger().i(TAG, "setTopicNeedCheck onSuccess");
                // The event carries the new value that was sent to the server.
                EventBus.getDefault().post(new DismissListener(topicNeedCheck));
                // The model is updated only after the server accepts the change. On failure the
                // switch keeps its new position while group keeps the old value, until the next
                // refresh syncs them.
                group.setTopicNeedCheck(topicNeedCheck);
            }
        });
    }

    /**
     * Sends the reply-review flag, with the same puid precondition and success-only model update
     * as switchTopicNeedCheck. This method posts no event.
     */
    public final void switchTopicReplyNeedCheck() {
        if (StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            CxToast.makeText(this, R.string.puid_null).show();
            return;
        }

        LogFacade.createWriter().logger().i(TAG, "setTopicReplyNeedCheck");
        if (group == null || viewModel == null) {
            return;
        }
        int topicReplyNeedCheck = replyCheckSwitch.isChecked() ? 1 : 0;
        Map<String, String> params = buildUpdateParams();
        params.put("replyNeedCheck", String.valueOf(topicReplyNeedCheck));
        viewModel.updateGroupData(
                params
        ).observe(GroupManageActivity.this, new MyUpdateCircleExtendObserver("setTopicReplyNeedCheck", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> data) {
                LogFacade.createWriter().logger().i(TAG, "setTopicReplyNeedCheck onSuccess");
                group.setReplyNeedCheck(topicReplyNeedCheck);
            }
        });
    }

    /**
     * Sends the group-chat visibility flag through updateGroupData. Its onSuccess may open chat
     * creation, whose result arrives as REQUEST_CHAT_GROUP.
     */
    public final void switchTopicCircleChat() {
        LogFacade.createWriter().logger().i(TAG, "switchTopicCircleChat");
        if (group == null || viewModel == null) {
            return;
        }
        int isShowCircleChat = groupChatSwitch.isChecked() ? 1 : 0;
        Map<String, String> params = buildUpdateParams();
        params.put("isShowCircleChat", String.valueOf(isShowCircleChat));
        viewModel.updateGroupData(
                params
        ).observe(GroupManageActivity.this, new MyUpdateCircleExtendObserver("switchTopicCircleChat", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> data) {
                LogFacade.createWriter().logger().i(TAG, "switchTopicCircleChat isSuccessful");
                // When chat is being turned on and the group has no chat id yet, a chat is
                // created first instead of posting the event.
                if (isShowCircleChat == 1 && TextUtils.isEmpty(group.getGroupChatId())) {
                    openCreateChat();
                } else {
                    // The event carries the new state.
                    EventBus.getDefault().post(new CircleChatEvent(isShowCircleChat));
                }
                // The flag is stored in both branches, so it holds even when the chat creation
                // screen was opened.
                group.setIsShowCircleChat(isShowCircleChat);
            }
        });
    }

    /**
     * Opens chat creation preselected with this group and chatCreateFrom 1. The new chat id comes
     * back through onActivityResult and is stored on group.
     */
    public final void openCreateChat() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        selPersonInfo.list_group.addAll(groups);
        Intent intent = new Intent(this, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putInt("chatCreateFrom", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    /**
     * Sends the cloud-storage visibility flag and, on success, both posts the event and stores the
     * flag.
     */
    public final void switchTopicCircleCloud() {
        LogFacade.createWriter().logger().i(TAG, "switchTopicCircleCloud");
        if (group == null || viewModel == null) {
            return;
        }
        int isShowCircleCloud = cloudStorageSwitch.isChecked() ? 1 : 0;
        Map<String, String> params = buildUpdateParams();
        params.put("isShowCircleCloud", String.valueOf(isShowCircleCloud));
        viewModel.updateGroupData(
                params
        ).observe(GroupManageActivity.this, new MyUpdateCircleExtendObserver("switchTopicCircleCloud", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> data) {
                LogFacade.createWriter().logger().i(TAG, "switchTopicCircleCloud isSuccessful");
                // The event carries the new state.
                EventBus.getDefault().post(new CircleCloudEvent(isShowCircleCloud));
                group.setIsShowCircleCloud(isShowCircleCloud);
            }
        });
    }

    /**
     * Sends the delete-reason flag. This method checks groupAuth rather than group, because the
     * value lives on the auth object.
     */
    public final void switchTopicDeleteCause() {
        LogFacade.createWriter().logger().i(TAG, "switchTopicDeleteCause");
        if (groupAuth == null || viewModel == null) {
            return;
        }
        int showDelReson = deleteCauseSwitch.isChecked() ? 1 : 0;
        Map<String, String> params = buildUpdateParams();
        params.put("showDelReason", String.valueOf(showDelReson));
        viewModel.updateGroupData(
                params
        ).observe(GroupManageActivity.this, new MyUpdateCircleExtendObserver("switchTopicDeleteCause", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> data) {
                LogFacade.createWriter().logger().i(TAG, "switchTopicDeleteCause onSuccess");
                // The value is written to the auth object currently held by group. The groupAuth
                // field is taken from that same getter by bindGroupInfo.
                GroupAuth groupAuth = group.getGroupAuth();
                if (groupAuth != null) {
                    groupAuth.setShowDelReason(showDelReson);
                }
            }
        });
    }

    /**
     * Base parameters for a group update. A non-empty bbsid identifies the group; otherwise its id
     * is sent as circleId. The puid is added only when there is a group. A Hashtable does not
     * accept null values, so the id and puid used here must be non-null.
     */
    public final Map<String, String> buildUpdateParams() {
        Map<String, String> params = new Hashtable<>();
        if (group != null) {
            if (!StringUtils3.isEmpty(group.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
            params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        }
        return params;
    }

    /**
     * Sends the public-visibility flag. Unlike the review and cloud switches, this goes through
     * postGroupData.
     */
    public final void switchPublic() {
        LogFacade.createWriter().logger().i(TAG, "switchPublic");
        if (group == null || viewModel == null) {
            return;
        }
        int isShow = publicSwitch.isChecked() ? 1 : 0;
        Map<String, String> params = buildUpdateParams();
        params.put("isShow", String.valueOf(isShow));
        viewModel.postGroupData(
                params
        ).observe(GroupManageActivity.this, new MyUpdateCircleExtendObserver("switchPublic", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> data) {
                LogFacade.createWriter().logger().i(TAG, "switchPublic isSuccessful");
                group.setIsShow(isShow);
            }
        });
    }

    /**
     * Sends the join-validation flag under the key "check" through postGroupData. On success it is
     * stored with setCheck.
     */
    public final void switchValidate() {
        LogFacade.createWriter().logger().i(TAG, "switchValidate");
        if (group == null || viewModel == null) {
            return;
        }
        int isCheck = validateSwitch.isChecked() ? 1 : 0;
        Map<String, String> params = buildUpdateParams();
        params.put("check", String.valueOf(isCheck));
        viewModel.postGroupData(
                params
        ).observe(GroupManageActivity.this, new MyUpdateCircleExtendObserver("switchValidate", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> data) {
                LogFacade.createWriter().logger().i(TAG, "switchValidate isSuccessful");
                group.setCheck(isCheck);
            }
        });
    }

    /**
     * Sends the QR-code display flag. It runs directly when the switch is turned on, or from the
     * confirmation dialog when it is turned off.
     */
    public final void switchQrCodeStatus() {
        LogFacade.createWriter().logger().i(TAG, "switchQRCodeStatus");
        if (group == null || viewModel == null) {
            return;
        }
        // Like the other switches this one sends the switch's current checked state; on success
        // it reloads the whole group instead of setting one field.
        int showQrcode = qrCodeSwitch.isChecked() ? 1 : 0;
        Map<String, String> params = buildUpdateParams();
        params.put("showQrcode", String.valueOf(showQrcode));
        viewModel.postGroupData(
                params
        ).observe(GroupManageActivity.this, new MyUpdateCircleExtendObserver("switchQRCodeStatus", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> data) {
                LogFacade.createWriter().logger().i(TAG, "switchQRCodeStatus onSuccess");
                // Reloading runs refreshAll, which also resyncs every switch and the invite row
                // from the server copy.
                loadGroup();
            }
        });
    }

    /**
     * The invite code text is visible only when showQrcode is 1.
     */
    public final void updateQrCodeVisibility() {
        ViewHelper.setVisible(switchQrCodeText, group.getShowQrcode() == 1);
    }

    /**
     * Redraws every section from group. bindGroupInfo must run first, because it refreshes
     * groupAuth, which the permission rows, the switches and the quit label read.
     */
    public final void refreshAll() {
        bindGroupInfo();
        applyPermissionVisibility();
        initSwitchStates();
        // A dismiss flag of 1 labels the button with something_xuexitong_disgroups; any other
        // value, or no auth data, uses something_xuexitong_quitgroups. onQuitClick makes the same
        // choice between disbanding and quitting.
        if (groupAuth != null && groupAuth.getDismiss() == 1) {
            quitButton.setText(getString(R.string.something_xuexitong_disgroups));
        } else {
            quitButton.setText(getString(R.string.something_xuexitong_quitgroups));
        }
    }

    /**
     * Writes the group's name, avatar, introduction, permission summary and speaking-limit summary
     * into their views, and enables name editing when allowed. With no group, it only leaves a
     * blank GroupAuth in place.
     */
    public final void bindGroupInfo() {
        if (group != null) {
            groupAuth = group.getGroupAuth();
            // The logo's thumbnail is preferred. Without a logo, the avatar is built from the
            // photo list.
            if (group.getLogo_img() != null) {
                avatar.setImage(group.getLogo_img().getLitimg());
            } else {
                avatar.setImage(group.getPhotoList());
            }

            nameText.setText(group.getName());
            GroupAuth groupAuth = group.getGroupAuth();
            // getGroupAuth() may return null, so the permission checks below test for it first.
            if (groupAuth != null && groupAuth.getModifyName() == 1) {  // 修改名称
                // Tapping the name row opens the name editor, wrapped in click instrumentation by
                // onNameEditClick.
                nameLayout.setOnClickListener(view -> onNameEditClick(view));
                nameArrow.setVisibility(View.VISIBLE);
            } else {
                // Without rename permission, the trailing icon on the name and the arrow are
                // removed, so the row does not look tappable.
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                nameArrow.setVisibility(View.GONE);
            }

            // The introduction is hidden by default. It is shown only to users whose addMem flag
            // is 1, and only when the text is not empty.
            introduceText.setVisibility(View.GONE);
            String introduce = group.getIntroduce();
            if (groupAuth != null && groupAuth.getAddMem() == 1) {
                if (!StringUtils3.isEmpty(introduce)) {
                    introduceText.setText(group.getIntroduce());
                    introduceText.setVisibility(View.VISIBLE);
                }
            }
            // Lists, with the 、 separator, the actions that are limited to managers. Only the
            // first three labels append the separator. For example, lockAdd and onlyMgrScore set
            // to 1 give 发帖、评分、, and the trim below makes it 发帖、评分.
            StringBuilder sbForPermission = new StringBuilder();
            if (group.getLockAdd() == 1) {
                sbForPermission.append("发帖").append("、");
            }
            if (group.getOnlyManagerReply() == 1) {
                sbForPermission.append("评论").append("、");
            }
            if (group.getOnlyMgrScore() == 1) {
                sbForPermission.append("评分").append("、");
            }
            if (group.getMemberShowRank() == 1) {
                sbForPermission.append("查看小组统计"); // 不显示 “、”
            }

            // The trailing separator can be left only when the rank flag is off, since that label
            // appends none. With lockAdd and memberShowRank on, the result is 发帖、查看小组统计 with
            // nothing to trim.
            String result = sbForPermission.toString();
            if (result.endsWith("、")) {
                result = result.substring(0, result.length() - 1);
            }

            // With no limited action, the summary line is hidden and the placeholder 未设置 is shown
            // instead. Otherwise the summary is shown with its prefix and the placeholder is
            // blanked.
            ViewHelper.setVisible(permissionContentText, result.length() > 0);
            ViewHelper.setTextString(permissionContentText, "只允许管理员" + result);
            ViewHelper.setTextString(permissionNoText, result.length() > 0 ? "" : "未设置");

            // Joins one formatted resource string for each speaking limit greater than zero, each
            // followed by a comma. For example, leastTopicWord 10 and replyTopicNumber 3 give two
            // strings separated by a comma, after the trim below.
            StringBuilder sbForSpeakLimit = new StringBuilder();
            if (group.getLeastTopicWord() > 0) {
                sbForSpeakLimit
                        .append(getString(R.string.single_topic_least_num_words, group.getLeastTopicWord()))
                        .append(",");
            }
            if (group.getAddTopicNumber() > 0) {
                sbForSpeakLimit
                        .append(getString(R.string.number_topics_allowed_resources, group.getAddTopicNumber()))
                        .append(",");
            }
            if (group.getReplyInvitationWord() > 0) {
                sbForSpeakLimit
                        .append(getString(R.string.reply_words_least_word, group.getReplyInvitationWord()))
                        .append(",");
            }
            if (group.getReplyTopicNumber() > 0) {
                sbForSpeakLimit
                        .append(getString(R.string.replies_allowed_single_topic_strip, group.getReplyTopicNumber()))
                        .append(",");
            }

            String resultForSpeakLimit = sbForSpeakLimit.toString();
            if (resultForSpeakLimit.endsWith(",")) {
                resultForSpeakLimit = resultForSpeakLimit.substring(0, resultForSpeakLimit.length() - 1);
            }
            // As with permissions, the summary and the schedule_unset placeholder are mutually
            // exclusive: whichever has content is shown.
            ViewHelper.setVisible(speakersContentText, resultForSpeakLimit.length() > 0);
            ViewHelper.setTextString(speakersContentText, resultForSpeakLimit);
            ViewHelper.setTextString(speakerNoText, resultForSpeakLimit.length() > 0 ? "" : getString(R.string.schedule_unset));
        } else {
            // A blank auth object replaces null, so the permission checks that follow work without
            // permission data.
            groupAuth = new GroupAuth();
        }
    }

    /**
     * Only shows rows. With addMem 1, the statistics, profile, notice and settings rows appear.
     * With only rename permission, just statistics and notice appear. Otherwise nothing is
     * changed, so rows keep their layout visibility.
     */
    public final void applyPermissionVisibility() {
        if (groupAuth != null && groupAuth.getAddMem() == 1) {
            ViewHelper.setVisible(statisticsLayout, true);
            ViewHelper.setVisible(groupProfileLayout, true);
            ViewHelper.setVisible(chatNotifyLayout, true);
            ViewHelper.setVisible(groupSettingLayout, true);
        } else if (groupAuth != null && groupAuth.getModifyName() == 1) { // 修改名称
            ViewHelper.setVisible(statisticsLayout, true);
            ViewHelper.setVisible(chatNotifyLayout, true);
        }
    }

    /**
     * Chooses between two ways to show the invite code. The tappable slide row is used for users
     * who can add members but not rename, and only when the QR code is not switched off. Everyone
     * else keeps the switch row, with the code text itself as the tap target.
     */
    public final void updateInviteVisibility() {
        // 小组邀请码弹框逻辑
        if (groupAuth != null && groupAuth.getModifyName() != 1 && groupAuth.getAddMem() == 1
                && group.getShowQrcode() != 0) {
            ViewHelper.setVisibility(qrCodeSwitchLayout, View.GONE);
            ViewHelper.setVisibility(qrCodeSlideLayout, View.VISIBLE);
            // Sets the invite code text on the row's text view.
            ViewHelper.setTextString(qrCodeSlideText, group.getInviteCode());
            // Both tap targets reach showInviteQrCode through onClick.
            ViewHelper.setClickListener(qrCodeSlideLayout, this);
        } else {
            // Only the slide row is hidden here. The switch row stays as initSwitchStates left it.
            qrCodeSlideLayout.setVisibility(View.GONE);
            ViewHelper.setClickListener(switchQrCodeText, this);
        }
    }

    /**
     * Opens the member list with from 43681. It shares REQUEST_ADD_MEMBER, so returning RESULT_OK
     * reloads the members from page 1.
     */
    public final void onClickMemberList() {
        LogFacade.createWriter().logger().i(TAG, "onClickMemberList...");
        Intent intent = new Intent(this, GroupInfoActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("group", group);
        b.putInt("from", 43681);
        intent.putExtra("args", b);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Opens the permission editor. On RESULT_OK, onActivityResult reloads the whole group to pick
     * up the changes.
     */
    public final void onPermissionSetClick() {
        LogFacade.createWriter().logger().i(TAG, "onClickPermissionSet...");
        Intent intent = new Intent(this, GroupPermissionActivity.class);
        intent.putExtra("group", group);
        startActivityForResult(intent, REQUEST_PERMISSION_SET);
    }

    /**
     * Expands or collapses the group settings section and swaps the open or close icon on its
     * label to match the new state.
     */
    public final void toggleGroupSetting() {
        if (groupSettingContent.getVisibility() == View.VISIBLE) {
            ViewHelper.setVisible(groupSettingContent, false);
            groupSettingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
        } else {
            ViewHelper.setVisible(groupSettingContent, true);
            groupSettingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close, 0, 0, 0);
        }
    }

    /**
     * Same expand and collapse toggle for the permission section, with the icon on a separate
     * image view.
     */
    public final void togglePermissionSetting() {
        if (permissionSettingContent.getVisibility() == View.VISIBLE) {
            ViewHelper.setVisible(permissionSettingContent, false);
            permissionArrow.setImageResource(R.drawable.mission_group_open);
        } else {
            ViewHelper.setVisible(permissionSettingContent, true);
            permissionArrow.setImageResource(R.drawable.mission_group_close);
        }
    }

    /**
     * Opens the speaking-limit editor with the current group. On RESULT_OK it returns an updated
     * group that replaces this one before a reload.
     */
    public final void openSpeakSet() {
        LogFacade.createWriter().logger().i(TAG, "onClickSpeakSet...");
        Bundle b = new Bundle();
        b.putParcelable("groupInfo", group);
        GroupSpeaksSettingActivity.start(this, b, REQUEST_SPEAKS_SET);
    }

    private void onNameEditClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        openNameEdit();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens a member's profile. On return, the preview is redrawn from the members already held,
     * without fetching again.
     */
    public final void onClickMember(String puid, String uid) {
        LogFacade.createWriter().logger().i(TAG, "onClickMember..");
        Intent intent = ProfileIntents.createIntentWithUid(this, puid, uid);
        startActivityForResult(intent, REQUEST_MEMBER_PROFILE);
    }

    /**
     * Opens the name editor. The returned group's name, introduction and logo are copied onto this
     * group in onActivityResult.
     */
    public void openNameEdit() {
        LogFacade.createWriter().logger().i(TAG, "onNameEdit...");
        Bundle b = new Bundle();
        b.putParcelable("group", group);
        Intent intent = new Intent(this, GroupNameEditActivity.class);
        intent.putExtra("args", b);
        startActivityForResult(intent, REQUEST_NAME_EDIT);
    }

    /**
     * Records tracking event 3 and opens the contact picker in single-person choice mode for
     * adding members to this group. A RESULT_OK reloads the member list from scratch.
     */
    public void openAddMember() {
        GroupTrackEvents.trackGroupManage(3);
        Bundle b = new Bundle();
        b.putBoolean("showDeptList", true);
        b.putBoolean("showSearchHeader", true);
        b.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_ADD_GROUP_MEMBER);
        b.putInt("newTeamDept", 2);
        b.putBoolean("choiceModel", true);
        b.putBoolean("onlyChoicePerson", true);
        b.putInt("fromNotice", 1);
        b.putInt("fromType", 0);
        b.putInt("fromAddGroupMember", 1);
        b.putParcelable("group", group);
        FragmentLauncher.startFragmentForResult(this, AllContactNewFragment2.class,
                b, REQUEST_ADD_MEMBER);
    }

    /**
     * Dispatches on the request code. Some branches require RESULT_OK and some act on any result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogFacade.createWriter().logger().i(TAG, "onActivityResult = " + resultCode + "; resultCode = " + resultCode);
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == RESULT_OK) {
            // Clearing first empties the list, so loadMembers computes page 1 and fetches with
            // blank cursors instead of appending after the old pages.
            clearMemberData();
            loadMembers();
        } else if (requestCode == REQUEST_NAME_EDIT) {
            // The edited group arrives inside a "data" bundle. A missing bundle or group leaves
            // everything unchanged.
            if (resultCode == RESULT_OK && data != null) {
                Bundle b = data.getBundleExtra("data");
                if (b != null) {
                    Group group = b.getParcelable("group");
                    if (group != null) {
                        // GroupManager's stored copy is updated through updateGroupName, which
                        // copies only the name. Name, introduction and logo are then copied onto
                        // this screen's group before it is redrawn.
                        GroupManager.getInstance(this).mergeGroup(this, group,
                                (g1, g2) -> updateGroupName(g1, g2));
                        this.group.setName(group.getName());
                        this.group.setIntroduce(group.getIntroduce());
                        this.group.setLogo_img(group.getLogo_img());
                        bindGroupInfo();
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP_PROFILE && resultCode == RESULT_OK) {
            // A RESULT_OK from the group profile is passed on to this screen's caller, and this
            // screen closes.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_MEMBER_PROFILE) {
            refreshMemberPreview();
        } else if (requestCode == REQUEST_CHAT_GROUP) {
            if (resultCode == RESULT_OK) {
                // The chat id returned from creation is stored, so a later chat toggle with a
                // non-empty id posts CircleChatEvent instead of creating a chat again.
                Bundle b = data.getBundleExtra("data");
                if (b == null) {
                    return;
                }

                String groupChatId = b.getString("groupChatId");
                if (!StringUtils3.isEmpty(groupChatId)) {
                    group.setGroupChatId(groupChatId);
                }
            }
        } else if (requestCode == REQUEST_SPEAKS_SET) {
            // The returned group is adopted immediately, and a reload then replaces it with the
            // server copy.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Group retGroup = data.getParcelableExtra("groupInfo");
                    if (retGroup != null) {
                        group = retGroup;
                        loadGroup();
                    }
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_SET) {
            if (resultCode == RESULT_OK) {
                loadGroup();
            }
        }
    }

    /**
     * Merge callback for GroupManager. It copies only the remote name onto the local group and
     * returns whether there was a local group to update.
     */
    public static boolean updateGroupName(Group group, Group remoteGroup) {
        if (group != null) {
            group.setName(remoteGroup.getName());
            return true;
        }
        return false;
    }

    /**
     * Resets paging to its initial state: no cursors and no members. The next loadMembers then
     * asks for page 1.
     */
    public final void clearMemberData() {
        LogFacade.createWriter().logger().i(TAG, "clearMemberData...");
        lastJoinTime = "";
        lastId = "";
        members.clear();
    }

    /**
     * Routes clicks by view id and wraps the handling in click instrumentation. Both invite
     * targets, the slide row and the code text, open the same QR-code dialog.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int i = view.getId();
        if (i == R.id.rlGroupSetting_tj) {
            openGroupRank();

        } else if (i == R.id.rlGroupSetting) {
            toggleGroupSetting();

        } else if (i == R.id.rlGroup_zr) {
            openGroupProfile();

        } else if (i == R.id.rlGroupChating_notify) {
            openNoticeEditor();

        } else if (i == R.id.ll_permission_setting) {
            togglePermissionSetting();
        } else if (i == R.id.rl_speakers_set) {
            openSpeakSet();
        } else if (i == R.id.btnQuit) {
            onQuitClick();
        } else if (i == R.id.rl_permission_set) {
            onPermissionSetClick();
        } else if (i == R.id.ll_member_title) {
            onClickMemberList();
        } else if (i == R.id.rlQRCodeSlide || i == R.id.tvSwitchQRCodeText) {
            showInviteQrCode();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A dismiss flag of 1 disbands the group; otherwise the current user quits it. The quit button
     * label is chosen by the same test in refreshAll.
     */
    public final void onQuitClick() {
        if (groupAuth != null && groupAuth.getDismiss() == 1) {
            dismissGroup();
        } else {
            quitGroup();
        }
    }

    /**
     * Sends the disband request with the group id only. onDismissGroupResult handles the outcome.
     */
    public final void dismissGroup() {
        LogFacade.createWriter().logger().i(TAG, "dismissGroup");
        if (group == null || viewModel == null) {
            return;
        }
        viewModel.fetchGroupResult(
                group.getId()
        ).observe(GroupManageActivity.this, res -> {
            onDismissGroupResult(res);
        });
    }

    /**
     * Sends the quit request. Only a result of 1 in a successful response counts as quitting. The
     * server message is toasted either way.
     */
    public final void quitGroup() {
        LogFacade.createWriter().logger().i(TAG, "quitGroup");
        if (group == null || viewModel == null) {
            return;
        }
        Map<String, String> params = buildQuitParams();

        viewModel.fetchGroupData(
                params
        ).observe(GroupManageActivity.this, new Observer<Resource2<TData>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData> res) {
                if (res.isSuccess()) {
                    ViewHelper.setVisibility(loadingView, View.GONE);
                    CxToast.makeText(ContextHelper.getContext(), res.data.getMsg()).show();
                    LogFacade.createWriter().logger().i(TAG, "quitGroup isSuccessful");
                    if (res.data.getResult() == 1) {
                        sendGroupSupermarketBroadcast();
                        sendMapAppBroadcast();
                        // After a quit, the group is dropped from GroupManager and a
                        // GroupChangedEvent is posted for listeners. The group list is then
                        // reloaded from the server in REFRESH mode.
                        GroupManager.getInstance(GroupManageActivity.this).removeGroup(GroupManageActivity.this, group);
                        EventBus.getDefault().post(new GroupChangedEvent(group));
                        GroupManager.getInstance(GroupManageActivity.this).loadGroupsFromServer(GroupManageActivity.this, GroupManager.LoadMode.REFRESH);
                        // Quitting, like disbanding, marks the join status as 0 and decreases the
                        // member count by one.
                        group.setStatus_join(0);
                        group.setMem_count(group.getMem_count() - 1);
                        // The caller receives RESULT_OK with isQuit set to true, and this screen
                        // finishes.
                        Intent data = new Intent();
                        Bundle b = new Bundle();
                        b.putBoolean("isQuit", true);
                        data.putExtra("data", b);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else if (res.isError()) {
                    ViewHelper.setVisibility(loadingView, View.GONE);
                    LogFacade.createWriter().logger().i(TAG, "loadGroup e=" + res.toString());
                    // res.data is read in the error branch only when present.
                    if (res.data != null) {
                        CxToast.makeText(ContextHelper.getContext(), res.data.getErrorMsg()).show();
                    }
                } else if (res.isLoading()) {
                    ViewHelper.setVisibility(loadingView, View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parameters for the quit request. The group is identified as in buildUpdateParams. The user
     * is identified by puid when it is non-empty, and by uid otherwise.
     */
    public final Map<String, String> buildQuitParams() {
        Map<String, String> params = new Hashtable<>();
        if (group != null) {
            if (!StringUtils3.isEmpty(group.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (!StringUtils3.isEmpty(puid)) {
            params.put("puid", puid);
        } else {
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
        }
        return params;
    }

    /**
     * Does nothing when the group has no QR-code image. Otherwise a new dialog is built for the
     * group and shown.
     */
    public final void showInviteQrCode() {
        if (StringUtils3.isEmpty(group.getQrcode_img())) {
            return;
        }
        InviteQrCodeDialog qrCodeDialog = new InviteQrCodeDialog(this);
        qrCodeDialog.setGroup(group);
        if (!qrCodeDialog.isShowing()) {
            qrCodeDialog.show();
        }
    }

    /**
     * Opens the notice editor with this group as its only receiver, which the user cannot change.
     * It is started without a result.
     */
    public final void openNoticeEditor() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        selPersonInfo.list_group.addAll(groups);
        Intent intent = new Intent(GroupManageActivity.this, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPersonInfo);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_GROUP_NOTICE);
        // The tag is the id prefixed with circleId: a group id of 123 gives circleId123.
        intent.putExtra("tag", "circleId" + group.getId());
        startActivity(intent);
    }

    /**
     * The tracking event is recorded on every tap, but the rank page opens only when the group has
     * a rank URL.
     */
    public final void openGroupRank() {
        GroupTrackEvents.trackGroupManage(1);
        String rankUrl = group.getRankUrl();
        if (!StringUtils3.isEmpty(rankUrl)) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(rankUrl);
            params.setUseClientTool(0);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    /**
     * Opens the group profile with from 9. If it returns RESULT_OK, this screen also finishes with
     * RESULT_OK.
     */
    public final void openGroupProfile() {
        Bundle b = new Bundle();
        b.putInt("from", 9);
        b.putParcelable("group", group);
        FragmentLauncher.startFragmentForResult(this, GroupProfileFragment.class, b, REQUEST_GROUP_PROFILE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);
        // The view model must exist before initData, because loadGroup returns early without it.
        viewModel = new ViewModelProvider(this).get(GroupViewModel.class);
        // The order below matters. initData reads views bound here, initListener needs the adapter
        // created in initData, and loading members needs the group read in initData.
        initView();
        initData();
        initListener();
        loadInitialMembers();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides below only report begin and end points to the tracing
     * instrumentation around the framework calls.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Called for every QR-code switch change that is not made with the listener detached. It reads
     * the switch's new state to decide whether confirmation is needed.
     */
    public final void onQrCodeSwitchToggled() {
        // Turning the QR code on is sent at once; turning it off first asks for confirmation, and
        // a cancel sends no request and turns the switch back on.
        if (qrCodeSwitch.isChecked()) {
            switchQrCodeStatus();
        } else {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.addMessage(GroupManageActivity.this.getString(R.string.topiclist_turnoffcode)
                    + "\n" + GroupManageActivity.this.getString(R.string.topiclist_code_enable)
                    + "\n" + GroupManageActivity.this.getString(R.string.topiclist_code_noRepler));
            // The dialog cannot be dismissed from outside, so one of its two buttons always runs.
            // The switch is then either sent as off or put back on.
            dialog.setCancelable(false);
            dialog.setPositiveButton(GroupManageActivity.this.getString(R.string.comment_closed), (dialog1, which) -> {
                dialog1.dismiss();
                // The switch is already unchecked, so switchQrCodeStatus sends showQrcode 0.
                switchQrCodeStatus();
            });
            dialog.setNegativeButton(GroupManageActivity.this.getString(R.string.topiclist_code_Cancel), (dialog1, which) -> {
                dismissDialog(dialog1, which);
                // The listener is detached while the switch is rechecked, so the restore does not
                // reenter this method and send an on request.
                qrCodeSwitch.setOnCheckedChangeListener(null);
                ViewHelper.setSwitchChecked(qrCodeSwitch, true);
                qrCodeSwitch.setOnCheckedChangeListener(checkedChangeListener);
            });
            dialog.show();

        }
    }

}
