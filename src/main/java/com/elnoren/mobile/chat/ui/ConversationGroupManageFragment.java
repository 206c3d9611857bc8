/*
 * Group-chat management screen: it reads a group id and admin flag from its arguments, loads the
 * group from the local chat cache, and shows or hides rows for join verification, read status,
 * silence, allow-quit, ownership transfer, removing members outside the user's unit and a
 * customer-service robot. The rows shown depend on the group type and the user's role. Switch
 * changes arrive in onCheckedChanged or, for silence, in a touch listener. Most of them write one
 * flag into the group description JSON through ChatManager.updateGroupDetail; on success some also
 * send a command message to the group, and on failure the switch is flipped back. The robot row is
 * refreshed on resume and on two EventBus events, which need the registration made in
 * onActivityCreated and removed in onDestroy.
 */
package com.elnoren.mobile.chat.ui;

import app.chat.event.GroupSilentEvent;
import events.MemberJoinedEvent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.bean.CustomerServiceInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.util.GroupInfoCache;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.EMLog;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.chat3.CustomerServiceApi;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.contacts.ContactPersonDao;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.social.bean.PersonInfoListHolder;
import chat.model.ChatGroupInfo;
import task.JobFactory;
import callback.MessageCallback;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ConversationGroupManageFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Loader id used only by clearNotInMyUnit, which destroys the loader before each start so
     * every run gets a fresh request.
     */
    public static final int LOADER_ID = 65459;
    public static final String TAG = "ConversationGroupManageFragment";
    public static final int REQUEST_SELECT_OWNER = 25;
    /**
     * Created with the fragment, so it posts to the main looper; sendSilentTalkCmd uses it to
     * delay the silence command by 100 ms.
     */
    public Handler handler = new Handler();

    public TitleBarView titleBar;
    public SwitchButton cbRead;
    public View rlRead;
    public View viewRead;
    public ViewGroup vgTransferGroup;
    public ViewGroup llCustomerService;
    public TextView tvCustomerService, tvTransferGroup;
    public ImageView ivCustomerService;
    public LoaderManager loaderManager;
    public SwitchButton cbSilent;
    public SwitchButton cbNeedVerify;
    public ViewGroup vgClearNotInMyUnit;
    public ViewGroup rlNeedVerify;
    public TextView tvClearNotInMyUnit;
    public View viewLoading;

    public String groupId;
    public int adminFlag;
    /**
     * Set from the local cache in onActivityCreated and again in bindGroupInfo. The switch
     * handlers, isGroupSet and the update methods use it without checking for null, so they must
     * only run after a non-null group has been bound.
     */
    public EMGroup currentGroup;
    /**
     * Reset to false each time the lift-silence dialog opens and set to true only after its
     * confirm step completes; the dismiss listener reads it to decide whether to restore the
     * switch.
     */
    public boolean silentConfirmed = false;
    public ViewGroup llAllowQuit;
    public SwitchButton cbAllowQuit;
    /**
     * Uid of the robot found among the members, or empty when none matched; openCustomerService
     * passes it as the robots parameter.
     */
    public String mCustomerServiceUid = "";
    public NBSTraceUnit _nbs_trace;

    /**
     * 在群成员中查找当前群绑定的客服机器人
     */
    private CustomerServiceInfo findCurrentCustomerService(List<String> members,
                                                           List<CustomerServiceInfo> robots) {

        // Checks each member id against each robot and returns the first hit in member order, so
        // the work is one DAO lookup per member and robot pair. Example: members "a", "b" and one
        // robot whose contact uid is "b": nothing matches for "a", and the robot is returned at
        // "b".
        for (final String puid : members) {
            if (TextUtils.isEmpty(puid)) {
                continue;
            }
            for (final CustomerServiceInfo info : robots) {
                if (info == null) {
                    continue;
                }

                // The robot uid is looked up as a puid, and the contact's uid, not its puid, is
                // what gets compared with the member id.
                ContactPersonInfo contactPerson = ContactPersonDao.getInstance(getContext()).getPersonByPuid(info.getRobotUid());
                if (contactPerson != null && !TextUtils.isEmpty(contactPerson.getUid())) {
                    String cUid = contactPerson.getUid();
                    LogFacade.createWriter().defaultLogger().d(TAG, "contactPerson puid = " + contactPerson.getPuid() + " ; uid = " + contactPerson.getUid());
                    if (TextUtils.equals(puid, cUid)) {
                        return info;
                    }
                }
            }
        }
        // Null when the member list is empty, no robot resolves to a contact, or no contact uid
        // equals a member id.
        return null;
    }

    /**
     * Clears the robot row and stored uid first, so an earlier match does not stay on screen while
     * the new search runs. The search then runs as a batch job, and the row is filled only when a
     * robot is found.
     */
    public final void getCurrentCustomerService(final EMGroup emGroup, final List<CustomerServiceInfo> robots) {
        LogFacade.createWriter().defaultLogger().i(TAG, "getCurrentCustomerService");
        // The member list is read here on the calling thread and handed to the background search.
        final List<String> members = emGroup.getMembers();
        ViewHelper.setVisibility(ivCustomerService, View.GONE);
        ViewHelper.setTextString(tvCustomerService, "");
        mCustomerServiceUid = "";
        JobFactory.createBatchJob()
                .submit(() -> findCurrentCustomerService(members, robots))
                .enqueue(new task.TaskCallback<CustomerServiceInfo>() {
                    @Override
                    public void onComplete(CustomerServiceInfo customerServiceInfo) {
                        if (customerServiceInfo != null) {
                            ViewHelper.setVisibility(ivCustomerService, View.VISIBLE);
                            ViewHelper.setTextString(tvCustomerService, customerServiceInfo.getRobotNickname());
                            mCustomerServiceUid = customerServiceInfo.getRobotUid();
                            LogFacade.createWriter().defaultLogger().i(TAG, "mCustomerServiceUid = " + mCustomerServiceUid);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On error only the log is written, so the row stays in the cleared state
                        // set above.
                        LogFacade.createWriter().defaultLogger().logMessage("mCustomerServiceUid = " + mCustomerServiceUid);
                    }
                });
    }


    /**
     * Only the group owner fetches the robot list; other users keep the row in whatever state the
     * layout gives it. Also requires a bound group, since the owner check reads currentGroup.
     */
    public final void loadCustomerServiceList() {
        if (currentGroup != null && currentGroup.getOwner().equals(AccountManager.getInstance().getAccount().getUid())) {//群主拉取列表
            String puid = AccountManager.getInstance().getAccount().getPuid();
            // Concatenating with an empty string turns a null puid into the text "null" before
            // hashing.
            String enc = DocumentNameUtils.md5("" + puid);
            RetrofitProvider.createRetrofitBuilder().build(DomainConfig.ROBOT_URL)
                    .create(CustomerServiceApi.class)
                    .getRobotList(puid, "", enc)
                    .observe(this, this::handleCustomerServiceList);
        } else {
            LogFacade.createWriter().defaultLogger().i(TAG, "not sup CustomerService");
        }
    }


    /**
     * Any missing layer (resource, its data, or the inner payload) leaves the row untouched. A
     * non-empty list shows the row and starts the member match; an empty list hides the row.
     */
    private void handleCustomerServiceList(Resource2 tDataResource2) {
        LogFacade.createWriter().defaultLogger().i(TAG, "onChanged");
        if (tDataResource2 == null || tDataResource2.data == null || ((TData) tDataResource2.data).getData() == null) {
            return;
        }
        // Unchecked cast: the payload is expected to be a list of CustomerServiceInfo.
        List<CustomerServiceInfo> data = (List<CustomerServiceInfo>) ((TData) tDataResource2.data).getData();
        int size = data.size();
        if (size > 0) {
            ViewHelper.setVisibility(llCustomerService, View.VISIBLE);
            getCurrentCustomerService(currentGroup, data);
        } else {
            ViewHelper.setVisibility(llCustomerService, View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so the whole fragment creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationGroupManageFragment", container);
        // Inflated with a null parent, so the root view is not attached here and no layout params
        // are created from the container.
        View view = inflater.inflate(R.layout.fragment_conversation_group_manage, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationGroupManageFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onActivityCreated; without it the bus would keep
        // delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only binds views. Listeners and data are applied in onActivityCreated, which therefore
        // must run after this method.
        titleBar = view.findViewById(R.id.viewTitleBar);
        cbRead = view.findViewById(R.id.cbRead);
        rlRead = view.findViewById(R.id.rlRead);
        viewRead = view.findViewById(R.id.viewRead);
        cbSilent = view.findViewById(R.id.cbSilent);
        vgTransferGroup = view.findViewById(R.id.vgTransferGroup);
        llCustomerService = view.findViewById(R.id.llCustomerService);
        tvCustomerService = view.findViewById(R.id.tvCustomerService);
        ivCustomerService = view.findViewById(R.id.ivCustomerService);
        cbNeedVerify = view.findViewById(R.id.cbNeedVerify);
        tvTransferGroup = view.findViewById(R.id.tvTransferGroup);
        vgClearNotInMyUnit = view.findViewById(R.id.vgClearNotInMyUnit);
        tvClearNotInMyUnit = view.findViewById(R.id.tvClearNotInMyUnit);
        viewLoading = view.findViewById(R.id.viewLoading);
        rlNeedVerify = view.findViewById(R.id.rlNeedVerify);
        llAllowQuit = view.findViewById(R.id.llAllowQuit);
        cbAllowQuit = view.findViewById(R.id.cbAllowQuit);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(R.string.group_chat_manage);
        // The verify and allow-quit listeners are attached before bindGroupInfo sets the initial
        // states. For the verify switch this is harmless, because updateNeedVerify returns when
        // the stored flag already equals the switch.
        cbNeedVerify.setOnCheckedChangeListener(this);
        tvTransferGroup.setOnClickListener(this);
        tvClearNotInMyUnit.setOnClickListener(this);
        cbAllowQuit.setOnCheckedChangeListener(this);
        llCustomerService.setOnClickListener(this);

        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, groupId stays null and adminFlag keeps its default 0, which the
            // visibility helpers treat as not an admin.
            groupId = getArguments().getString("");
            adminFlag = bundle.getInt("", 0);
        }

        // If the group is not in the local cache, the screen shows a toast and finishes. The rest
        // of this method still runs, and both visibility helpers below cope with a null group.
        currentGroup = ChatManager.getLocalGroup(groupId);
        if (currentGroup == null) {
            CxToast.makeText(getContext(), getString(R.string.fail_to_get_group_chat_info)).show();
            getActivity().finish();
        } else {
            this.bindGroupInfo(currentGroup);
        }

        LogFacade.createWriter().defaultLogger().i(TAG, "" + adminFlag);
        // Runs after bindGroupInfo, so with adminFlag 0 the allow-quit row that a unit group just
        // showed is hidden again, and the verify row is hidden unless the user is also the owner.
        setAllowQuitVisibility(adminFlag != 0);
        setNeedVerifyViewVisibility(adminFlag != 0);
    }

    /**
     * Scans the account's unit configs and returns true at the first matching fid; a null list or
     * no match returns false.
     */
    public boolean isCxUnitUser() {
        LogFacade.createWriter().defaultLogger().i(TAG, "");
        List<UnitConfigInfo> myUnitList = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (myUnitList == null) {
            LogFacade.createWriter().defaultLogger().i(TAG, "myUnitList = null");
            return false;
        } else {
            for (UnitConfigInfo unitConfigInfo : myUnitList) {
                // 1385 为 CX 单位的 fid
                if (Objects.equals(unitConfigInfo.getFid(), 1385)) {
                    LogFacade.createWriter().defaultLogger().i(TAG, "isCXUnit = true");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the group and shows or hides each row from the group's type and the user's role.
     * Switch states are set here before the silence listener exists, and the read switch is set
     * through a helper that detaches its listener, so binding does not send updates for those
     * switches.
     */
    public void bindGroupInfo(EMGroup groupInfo) {
        currentGroup = groupInfo;
        boolean isUnitGroup = ChatManager.isUnitGroup(groupInfo);
        // Unit groups ask to show the allow-quit row (still gated by adminFlag), set the switch on
        // without firing its listener, then replace that default with the server value.
        if (isUnitGroup) {
            titleBar.titleText.setText("");
            setAllowQuitVisibility(true);
            setAllowQuitSwitch(true);
            loadAllowQuitState();
        }
        boolean isRestricted = ChatManager.isRestrictedGroup(groupInfo);
        // The verify row is hidden for restricted groups and for unit groups where the current
        // user is a manager.
        if (isRestricted || (isUnitGroup && ChatManager.isGroupManager(currentGroup, AccountManager.getInstance().getAccount().getUid()))) {
            rlNeedVerify.setVisibility(View.GONE);
        }
        // Only ever checks the switch, so an unverified group relies on the switch starting
        // unchecked.
        if (ChatManager.isNeedVerify(groupInfo)) {
            cbNeedVerify.setChecked(true);
        }
        String myUid = AccountManager.getInstance().getAccount().getUid();
        // Transfer needs at least two members and an unrestricted group; the row is then hidden
        // for group managers and shown for everyone else.
        if (groupInfo.getMemberCount() > 1 && !isRestricted) {
            if (ChatManager.isGroupManager(currentGroup, myUid)) {
                vgTransferGroup.setVisibility(View.GONE);
            } else {
                vgTransferGroup.setVisibility(View.VISIBLE);
                if (isUnitGroup) {
                    tvTransferGroup.setText("");
                }
            }
        } else {
            vgTransferGroup.setVisibility(View.GONE);
        }

        // The read-status row appears unless the cached group info marks the group as a type-103
        // set; with no cached info it appears.
        if (!isGroupSet()) {
            rlRead.setVisibility(View.VISIBLE);
            viewRead.setVisibility(View.VISIBLE);
            setReadSwitchChecked(ChatManager.getShowRead(currentGroup) == 1);
        }

        if (ChatManager.isSilent(groupInfo)) {
            cbSilent.setChecked(true);
        }

        // Attached after the initial setChecked, and onCheckedChanged ignores this switch anyway;
        // silence changes are driven by the touch listener below.
        cbSilent.setOnCheckedChangeListener(this);
        // The clear-outside-unit row appears only for users in the unit named in isCxUnitUser, and
        // only in ordinary unrestricted groups.
        if (isCxUnitUser() && !isUnitGroup && !isRestricted) {
            vgClearNotInMyUnit.setVisibility(View.VISIBLE);
        } else {
            vgClearNotInMyUnit.setVisibility(View.GONE);
        }

        // Fires on ACTION_DOWN, before the switch toggles, so handleSilentTalkToggle sees the
        // pre-touch state. Returning false lets the switch still handle the touch and flip.
        cbSilent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    handleSilentTalkToggle();
                }
                return false;
            }
        });
    }

    /**
     * No cached info for the group returns false.
     */
    public final boolean isGroupSet() {
        ChatGroupInfo chatGroupInfo = GroupInfoCache.getInstance().getGroupInfo(currentGroup.getGroupId());
        if (chatGroupInfo == null) return false;
        return chatGroupInfo.isType103GroupSet();
    }

    /**
     * Merges showRead into the existing description JSON. If the description is empty or not valid
     * JSON, a new object is used and other keys are lost. Example: {"silent":1} with showRead true
     * becomes {"silent":1,"showRead":1}.
     */
    public final void updateShowRead(final boolean showRead) {
        LogFacade.createWriter().defaultLogger().i(TAG, "showRead = " + showRead);
        String desc = currentGroup.getDescription();
        JSONObject object = null;
        if (!TextUtils.isEmpty(desc)) {
            try {
                object = new JSONObject(desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object == null) {
            object = new JSONObject();
        }

        try {
            object.put("showRead", showRead ? 1 : 0);

            // The command and the local tip are produced only after the server reports success.
            ChatManager.getInstance(getContext()).updateGroupDetail(currentGroup.getGroupId(), object, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if ((Boolean) result) {
                        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                        cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                        // Group members receive this command with a showRead attribute of 1 or 0.
                        EMCmdMessageBody body = new EMCmdMessageBody("CMD_GROUP_CHAT_SHOW_READ");
                        cmdMsg.addBody(body);
                        cmdMsg.setTo(currentGroup.getGroupId());
                        cmdMsg.setAttribute("showRead", showRead ? 1 : 0);
                        EMClient.getInstance().chatManager().sendMessage(cmdMsg);

                        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                        EMTextMessageBody textMessageBody = new EMTextMessageBody(" ");
                        ChatMessageTip tip = new ChatMessageTip();
                        tip.setMsg("本群已" + (showRead ? "开启" : "关闭") + "显示消息已读状态功能");
                        message.setAttribute("chatMessageTip", GsonHolder.gson().toJson(tip));
                        message.addBody(textMessageBody);
                        message.setFrom(cmdMsg.getFrom());
                        message.setTo(cmdMsg.getTo());
                        message.setChatType(cmdMsg.getChatType());
                        message.setMsgTime(cmdMsg.getMsgTime());
                        // Stores the on/off tip in the local chat record for this group.
                        ChatRecordManager.insertReadStatusTip(currentGroup.getGroupId(), tip);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only when the caller asks for it and the user has a non-zero admin flag.
     */
    public final void setAllowQuitVisibility(boolean visible) {
        ViewHelper.setVisible(llAllowQuit, visible && adminFlag != 0);
    }

    /**
     * Additionally requires the current user to own the group; with no group bound, the row keeps
     * its current visibility.
     */
    public final void setNeedVerifyViewVisibility(boolean visible) {
        if (currentGroup != null) {
            String myUid = AccountManager.getInstance().getAccount().getUid();
            boolean isOwner = TextUtils.equals(currentGroup.getOwner(), myUid);
            ViewHelper.setVisible(rlNeedVerify, visible && adminFlag != 0 && isOwner);
            LogFacade.createWriter().defaultLogger().i(TAG, "setNeedVerifyViewVisibility = " + (visible && adminFlag != 0 && isOwner));
        }
    }

    /**
     * Detaches the listener so a programmatic change does not reach onCheckedChanged and start a
     * server update.
     */
    public final void setReadSwitchChecked(boolean showReadStatus) {
        cbRead.setOnCheckedChangeListener(null);
        cbRead.setChecked(showReadStatus);
        cbRead.setOnCheckedChangeListener(this);
    }

    /**
     * Same detach and reattach pattern as the read switch, so server-loaded states are not sent
     * back.
     */
    public final void setAllowQuitSwitch(boolean switchOpen) {
        cbAllowQuit.setOnCheckedChangeListener(null);
        cbAllowQuit.setChecked(switchOpen);
        cbAllowQuit.setOnCheckedChangeListener(this);
    }

    /**
     * Sends "1" or "0" for the allow-quit switch. While loading, the spinner is shown. On success
     * the spinner is hidden and the JSON result is read: 1 toasts msg if present, and anything
     * else toasts errorMsg.
     */
    public final void updateAllowQuit(final boolean isChecked) {
        CustomerServiceApi customerServiceApi = RetrofitProvider.createTokenRetrofit("https://chat-api.example/").create(CustomerServiceApi.class);
        customerServiceApi.setQuitSwitch(groupId, isChecked ? "1" : "0").observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                if (resource.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else {
                    if (resource.isSuccess()) {
                        viewLoading.setVisibility(View.GONE);
                        String response = resource.data;
                        // An empty success body shows the generic toast and skips parsing.
                        if (TextUtils.isEmpty(response)) {
                            CxToast.makeText(getActivity(), "").show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.optInt("result");
                            String msg = "";
                            if (result == 1) {
                                msg = jsonObject.optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    CxToast.makeText(getActivity(), msg).show();
                                }
                            } else {
                                msg = jsonObject.optString("errorMsg");
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "";
                                }
                                CxToast.makeText(getActivity(), msg).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (resource.isError()) {
                        viewLoading.setVisibility(View.GONE);
                        CxToast.makeText(getActivity(), "").show();
                    }
                }
            }
        });
    }

    /**
     * Observed with the view lifecycle, so updates stop when the view is destroyed. Loading states
     * are ignored; a result of 1 applies "switch" == 1, and other results leave the default set in
     * bindGroupInfo.
     */
    public final void loadAllowQuitState() {
        CustomerServiceApi customerServiceApi = RetrofitProvider.createTokenRetrofit("https://chat-api.example/").create(CustomerServiceApi.class);
        customerServiceApi.getQuitSwitch(groupId).observe(getViewLifecycleOwner(), new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                if (resource.isLoading()) {
                    return;
                } else {
                    if (resource.isSuccess()) {
                        viewLoading.setVisibility(View.GONE);
                        String response = resource.data;
                        if (TextUtils.isEmpty(response)) {
                            CxToast.makeText(getActivity(), "").show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.optInt("result");
                            if (result == 1) {
                                int switchValue = jsonObject.optInt("switch");
                                // Goes through setAllowQuitSwitch so the loaded value is not
                                // posted back to the server.
                                setAllowQuitSwitch(switchValue == 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (resource.isError()) {
                        viewLoading.setVisibility(View.GONE);
                        CxToast.makeText(getActivity(), "").show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Instrumentation hooks wrap the click dispatch; only the three views given this listener
        // reach the branches.
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == tvTransferGroup) {
            transferGroup();

        } else if (view == tvClearNotInMyUnit) {
            showClearNotInMyUnitDialog();

        } else if (view == llCustomerService) {
            openCustomerService();

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The confirm button starts clearNotInMyUnit; cancel has no listener and just dismisses. The
     * dialog is also registered with PopupManager after it is shown.
     */
    public final void showClearNotInMyUnitDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(R.string.pcenter_groupsetting_deletenotcompanymember_dialog_message)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearNotInMyUnit();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        dialog.show();
        PopupManager.getInstance().addDialog(dialog);
    }

    /**
     * The group id travels under "imGroupName"; a successful result is handled in onActivityResult
     * with REQUEST_SELECT_OWNER.
     */
    public void transferGroup() {
        Intent intent = new Intent(getContext(), SelectNewOwnerActivity.class);
        intent.putExtra("imGroupName", groupId);
        startActivityForResult(intent, REQUEST_SELECT_OWNER);
    }

    /**
     * Builds the robot page query from the account puid and name, the group id, the matched robot
     * uid (empty if none) and the name currently shown in the robot row.
     */
    public final void openCustomerService() {
        LogFacade.createWriter().defaultLogger().i(TAG, "openCustomerService...");
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String name = AccountManager.getInstance().getAccount().getName();
        String url = "https://im-host.example/res/robot/index.html?uid=" + puid + "&groupId=" + groupId + "&robots=" + mCustomerServiceUid + "&name=" + name
                + "&robotName=" + tvCustomerService.getText().toString();
        String title = getString(R.string.pcenter_wechat_select_customer_service);
        WebViewerLauncher.openUrlWithCloseOption(getContext(), title, url, 0);
    }

    /**
     * Delivered on the posting thread, since no thread mode is given; it simply reloads the robot
     * list.
     */
    @Subscribe
    public void onLoadUser4CUidsFinishEvent(PersonInfoListHolder event) {
        LogFacade.createWriter().defaultLogger().i(TAG, "onLoadUser4CUidsFinishEvent..=");
        loadCustomerServiceList();
    }

    /**
     * Runs on the main thread and reloads only when the event names this screen's group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMemberJoinedToGroupEvent(MemberJoinedEvent event) {
        LogFacade.createWriter().defaultLogger().i(TAG, "onUpdateMemberJoinedToGroupEvent..=");
        if (event != null && currentGroup != null) {
            if (!TextUtils.equals(currentGroup.getGroupId(), event.getGroupId())) return;
            loadCustomerServiceList();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cbNeedVerify) {
            updateNeedVerify();
        } else if (buttonView == cbRead) {
            // Both the member count and the local member list must exceed 200 to block the change.
            // Example: 250 and 250 shows the toast and unchecks without a server call; a count of
            // 250 with 150 listed members goes ahead.
            if (currentGroup.getMemberCount() > 200 && currentGroup.getMembers().size() > 200) {
                LogFacade.createWriter().defaultLogger().i(TAG, currentGroup.getMembers().size() + " = getMemberCount > 200 = " + currentGroup.getMemberCount());
                EMLog.i(TAG, " = getMemberCount > 200 = " + currentGroup.getMemberCount());
                CxToast.makeText(getActivity(), "").show();
                setReadSwitchChecked(false);
            } else {
                updateShowRead(isChecked);
            }
        } else if (buttonView == cbSilent) {
            // 禁言开关由触摸监听处理
        } else if (buttonView == cbAllowQuit) {
            updateAllowQuit(isChecked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful ownership transfer, this screen returns RESULT_OK to its activity and
        // closes it.
        if (requestCode == REQUEST_SELECT_OWNER && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Not cancelable, so the user must pick: done lifts the mute through muteGroupChat(false), and
     * cancel sets the silence switch back on.
     */
    public final void showUnmuteDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setCancelable(false);
        dialog.addMessage(ContextHelper.getString2(R.string.message_chat_talk))
                .setPositiveButton(R.string.comment_done, (d, w) -> onUnmuteConfirmed(d, w))
                .setNegativeButton(R.string.comment_cancle, (d, w) -> onUnmuteCancelled(d, w))
                .show();
    }

    private void onUnmuteConfirmed(DialogInterface d, int w) {
        muteGroupChat(false);
    }

    private void onUnmuteCancelled(DialogInterface d, int w) {
        ViewHelper.setSwitchChecked(cbSilent, true);
    }

    /**
     * Failure sets the switch back to the opposite of isOpen and toasts the message. A Boolean
     * true payload posts GroupSilentEvent, false sets the switch back, and any other payload
     * changes nothing.
     */
    public final void muteGroupChat(final boolean isOpen) {
        if (currentGroup == null) {
            LogFacade.createWriter().defaultLogger().i(TAG, "mGroupInfo == null)");
            return;
        }
        LogFacade.createWriter().defaultLogger().i(TAG, "muteGroutChat...");

        // This local copy hides the groupId field inside the callback.
        final String groupId = currentGroup.getGroupId();
        ChatManager.getInstance(getContext()).muteGroup(groupId, isOpen, new MessageCallback() {
            @Override
            public void onFailed(int code, String msg) {
                LogFacade.createWriter().defaultLogger().i(TAG, "muteGroutChat onFailed msg = " + msg);
                ViewHelper.setSwitchChecked(cbSilent, !isOpen);
                CxToast.makeText(getContext(), msg).show();
            }

            @Override
            public void onSuccess(Object message) {
                LogFacade.createWriter().defaultLogger().i(TAG, "muteGroutChat onSuccess data = " + message);
                if (message instanceof Boolean) {
                    if ((Boolean) message) {
                        EventBus.getDefault().post(new GroupSilentEvent(currentGroup.getGroupId(), isOpen));
                    } else {
                        ViewHelper.setSwitchChecked(cbSilent, !isOpen);
                    }
                }
            }
        });
    }

    /**
     * Turning on mutes immediately; turning off first asks for confirmation.
     */
    public final void onSilentSwitchChanged(boolean isChecked) {
        LogFacade.createWriter().defaultLogger().i(TAG, "onMuteSBChange = " + isChecked);
        if (isChecked == true) {
            muteGroupChat(true);
        } else {
            showUnmuteDialog();
        }
    }

    /**
     * Reads the switch before the touch flips it. If it was on, the user must confirm lifting
     * silence; if it was off, silent=1 is written and GroupSilentEvent(true) is posted right away,
     * without waiting for the server. The description is merged the same way as in updateShowRead.
     */
    public final void handleSilentTalkToggle() {
        LogFacade.createWriter().defaultLogger().i(TAG, "slientTalk...");
        String desc = currentGroup.getDescription();
        JSONObject object = null;
        if (!TextUtils.isEmpty(desc)) {
            try {
                object = new JSONObject(desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object == null) {
            object = new JSONObject();
        }
        try {
            if (cbSilent.isChecked()) {
                showSilentTalkDialog(object);
            } else {
                object.put("silent", 1);
                updateGroupDetail(currentGroup.getGroupId(), object);
                EventBus.getDefault().post(new GroupSilentEvent(currentGroup.getGroupId(), true));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The switch has usually flipped off by the time this dialog is up, so a dismissal without
     * confirmation (cancel or back) sets it on again.
     */
    public final void showSilentTalkDialog(final JSONObject object) {
        silentConfirmed = false;
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!silentConfirmed) {
                    cbSilent.setChecked(true);
                }
            }
        });
        dialog.addMessage(R.string.message_chat_talk)
                .setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The flag is set only after the write and the event post succeed, so
                            // a JSONException leaves it false and the dismiss listener restores
                            // the switch.
                            object.put("silent", 0);
                            updateGroupDetail(currentGroup.getGroupId(), object);
                            EventBus.getDefault().post(new GroupSilentEvent(currentGroup.getGroupId(), cbSilent.isChecked()));
                            // Set inside the click handler, which runs before the dismiss
                            // listener, so the listener sees the confirmed state.
                            silentConfirmed = true;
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
     * Builds a group CMD message "silentTalk" with the silent value and sends it 100 ms later on
     * the main looper.
     */
    public final void sendSilentTalkCmd(final String groupId, int silent) {
        LogFacade.createWriter().defaultLogger().i("CMD_SILENT_TALK", groupId + "sendCmdMessage6=" + silent);
        final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("silentTalk");
        cmdMsg.addBody(cmdBody);
        cmdMsg.setTo(groupId);
        cmdMsg.setAttribute("silent", silent);

        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100L);
    }

    /**
     * Returns when the stored flag already equals the switch. This also stops the revert in the
     * callback from starting a second update, because the reverted switch again matches the stored
     * flag.
     */
    public final void updateNeedVerify() {
        if (ChatManager.isNeedVerify(currentGroup) == cbNeedVerify.isChecked()) return;

        String desc = currentGroup.getDescription();
        JSONObject object = null;
        if (!TextUtils.isEmpty(desc)) {
            try {
                object = new JSONObject(desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object == null) {
            object = new JSONObject();
        }
        try {
            if (cbNeedVerify.isChecked()) {
                object.put("needVerify", 1);
            } else {
                object.put("needVerify", 0);
            }
            // Disabled while the request runs so the user cannot start an overlapping update; it
            // is re-enabled in the callback.
            cbNeedVerify.setClickable(false);
            ChatManager.getInstance(getContext()).updateGroupDetail(currentGroup.getGroupId(), object, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // If the host is already gone, the callback does nothing, and the switch stays
                    // disabled on a screen that is no longer shown.
                    if (ImageLoader2.isActivityDestroyed(getContext())) return;
                    cbNeedVerify.setClickable(true);
                    if (!(Boolean) result) {
                        cbNeedVerify.setChecked(!cbNeedVerify.isChecked());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared write for both silence directions. On success it sends the silence command with the
     * switch state read when the callback runs; on failure it flips the switch, which reaches
     * onCheckedChanged but does nothing there.
     */
    public final void updateGroupDetail(final String groupId, final JSONObject object) {
        ChatManager.getInstance(getContext()).updateGroupDetail(groupId, object, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if ((Boolean) result) {
                    sendSilentTalkCmd(groupId, cbSilent.isChecked() ? 1 : 0);
                } else {
                    cbSilent.setChecked(!cbSilent.isChecked());
                }
            }
        });
    }

    /**
     * Destroying first makes initLoader create a new loader with the new URL instead of returning
     * the existing loader and its cached result.
     */
    public void clearNotInMyUnit() {
        loaderManager.destroyLoader(LOADER_ID);
        viewLoading.setVisibility(View.VISIBLE);
        final String apiUrl = ApiUrls.delUnFidUsersUrl(groupId);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_ID, bundle, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                if (ImageLoader2.isActivityDestroyed(getContext())) return;
                viewLoading.setVisibility(View.GONE);
                // Empty raw data means the request itself failed, so the loader's message is shown
                // instead.
                if (!TextUtils.isEmpty(result.getRawData())) {
                    final SimpleData data = GsonHolder.gson().fromJson(result.getRawData(), SimpleData.class);
                    if (data != null) {
                        // On success the group is reloaded from the server, with the spinner shown
                        // until then, before the activity result is set to OK and the server
                        // message is shown.
                        if (data.getResult() == 1) {
                            viewLoading.setVisibility(View.VISIBLE);
                            ChatManager.reloadGroup(groupId, true, new TaskCallback() {
                                @Override
                                public void onPostExecute(Object result) {
                                    if (ImageLoader2.isActivityDestroyed(getContext())) return;
                                    viewLoading.setVisibility(View.GONE);
                                    getActivity().setResult(Activity.RESULT_OK);
                                    if (!TextUtils.isEmpty(data.getMsg())) {
                                        CxToast.makeText(getContext(), data.getMsg()).show();
                                    }
                                }
                            });
                        } else {
                            if (!TextUtils.isEmpty(data.getErrorMsg())) {
                                CxToast.makeText(getContext(), data.getErrorMsg()).show();
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        CxToast.makeText(getContext(), result.getMessage()).show();
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {

            }
        });
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationGroupManageFragment");
        super.onResume();
        // Refreshes the robot row on every resume, including the return from the robot web page.
        loadCustomerServiceList();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationGroupManageFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationGroupManageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationGroupManageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
