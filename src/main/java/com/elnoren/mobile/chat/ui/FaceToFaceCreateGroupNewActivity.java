/*
 * Builds a new group chat for people standing together, then shows its invite code and QR image
 * and the members who have joined so far. `initData` asks `CreateChatOrAddMemberManager` to create
 * the group, and its callback hands the invite info to `showInviteCode`, which sets `chatGroup`
 * and `inviteCodeInfo`, reveals the share button and seeds `uids` with the owner. Joins and exits
 * reported by the chat SDK update `uids`, and each change calls `reloadPersons`. That method
 * resolves up to ten ids from the local contact store off the main thread, then refills the list
 * shared with the grid adapter. Members it can't resolve are fetched from the web, followed by
 * another reload.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.CreateChatOrAddMemberManager;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.contacts.ContactPersonDao;
import app.util4.ImageUrlUtils;

import chat.model.GroupWrapper;

import task.BackgroundWork;
import task.JobFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class FaceToFaceCreateGroupNewActivity extends BaseActivity {

    public TitleBarView titleBar;
    public SwipeRecyclerView recyclerView;
    public TextView joinGroupView;
    public View loadingView;
    public TextView invitationCodeView;
    public ImageView qrCodeView;

    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled in place;
     * assigning a new list here would leave the grid showing stale rows.
     */
    public List<ContactPersonInfo> persons = new ArrayList<>();
    public FaceToFacePersonAdapter personAdapter;
    public GroupChangeListener groupChangeListener;

    /**
     * Set only in `showInviteCode`; the join and share buttons and the member callbacks all read
     * it.
     */
    public GroupWrapper chatGroup;

    public static Executor executor = ThreadPools.getExecutor();

    public ContactPersonDao personManager;
    /**
     * Member ids in the order they joined, with the owner first; `reloadPersons` renders from this
     * list.
     */
    public List<String> uids = new ArrayList<>();

    public ImInviteCodeInfo inviteCodeInfo;

    public NBSTraceUnit traceUnit;

    /**
     * Passes each touch to the gesture tracing hook before normal dispatch, so the monitoring
     * agent sees taps on this screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_face_to_face_create_group_new);

        // Must run first, because every line below uses the views it looks up.
        initView();

        personManager = ContactPersonDao.getInstance(this);

        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(getString(R.string.face_to_face_create_group));
        titleBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.group_shared,
                0, 0, 0);

        // Only starts group creation; the invite code and members appear later, when its callback
        // reaches `showInviteCode`.
        initData();

        // Five columns, and `reloadPersons` shows at most ten members, so the grid fills at most
        // two rows.
        GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        personAdapter = new FaceToFacePersonAdapter(this, persons);
        recyclerView.setAdapter(personAdapter);

        joinGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                openChat(chatGroup.getGroupId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                forwardInviteCard();
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        // Registered here and removed in `onDestroy`, so member events stop reaching the activity
        // once it is gone.
        groupChangeListener = new GroupChangeListener();
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds a placeholder holding only the id, for a member not yet in the local store; an empty
     * id yields null.
     */
    public final ContactPersonInfo createPersonInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo personInfo = new ContactPersonInfo();
        personInfo.setUid(uid);
        return personInfo;
    }

    /**
     * The caller gets `RESULT_OK` back only when the user enters the chat through the join button
     * (`openChat`).
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FaceToFaceCreateGroupNewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public final void openChat(String groupId) {
        if (StringUtils3.isEmpty(groupId)) {
            return;
        }
        // The welcome message is stored locally before the chat screen opens, so the new
        // conversation already has an entry.
        EMMessage message = WelcomeMessages.createGroupWelcome();
        message.setFrom(AccountManager.getInstance().getAccount().getUid());
        message.setTo(groupId);
        ChatManager.saveMessage2(message);

        Intent chattingActivityintent = new Intent(this, ChattingActivity.class);
        chattingActivityintent.putExtra("imGroupName", groupId);
        startActivity(chattingActivityintent);
        // The result is set before `finish` so the launching activity receives it.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Needs both `chatGroup` and `inviteCodeInfo`; both are assigned in `showInviteCode` before
     * the share button that calls this is made visible.
     */
    public final void forwardInviteCard() {
        ChatManager chatManager = ChatManager.getInstance(this);

        AttChatGroup attChatGroup = new AttChatGroup();
        attChatGroup.setGroupId(chatGroup.getGroupId());
        attChatGroup.setGroupName(chatManager.getGroupTitle(chatGroup));
        attChatGroup.setInviteCode(inviteCodeInfo.getInviteCode());
        List<String> avatars = chatManager.getGroupAvatars(chatGroup, new ArrayList<String>());
        attChatGroup.setListPic((ArrayList<String>) avatars);

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(23);
        sourceData.setAttChatGroup(attChatGroup);

        ForwardAttachmentFactory.startForwardSingle(this, sourceData);
    }

    /**
     * Only member joins and exits change this screen; every other group event is received and
     * ignored.
     */
    public class GroupChangeListener extends OnGroupChangeListener {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {

        }

        @Override
        public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {

        }

        @Override
        public void onRequestToJoinDeclined(String groupId, String groupName, String decliner,
                                            String reason) {

        }

        @Override
        public void onRequestToJoinReceived(String groupId, String groupName, String applyer,
                                            String reason) {

        }

        @Override
        public void onInvitationAccepted(String groupId, String inviter, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {

        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {

        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {

        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {

        }

        @Override
        public void onMuteListAdded(String groupId, final List<String> mutes, final long muteExpire) {

        }

        @Override
        public void onMuteListRemoved(String groupId, final List<String> mutes) {

        }

        @Override
        public void onWhiteListAdded(String groupId, List<String> whitelist) {

        }

        @Override
        public void onWhiteListRemoved(String groupId, List<String> whitelist) {

        }

        @Override
        public void onAllMemberMuteStateChanged(String groupId, boolean isMuted) {

        }

        @Override
        public void onAdminAdded(String groupId, String administrator) {

        }

        @Override
        public void onAdminRemoved(String groupId, String administrator) {

        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {

        }

        @Override
        public void onMemberJoined(final String groupId, final String member) {
            // The SDK reports events for every group, so events for other groups are dropped.
            if (!StringUtils3.isEqual(groupId, chatGroup.getGroupId())) {
                return;
            }
            // A repeated join for the same member would add a second copy of the id.
            uids.add(member);
            reloadPersons();
        }

        @Override
        public void onMemberExited(final String groupId, final String member) {
            if (!StringUtils3.isEqual(groupId, chatGroup.getGroupId())) {
                return;
            }
            // Removes only the first matching id.
            uids.remove(member);
            reloadPersons();
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {

        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {

        }
    }


    /**
     * The code info is stored before the lookup, and the group comes from the SDK's local group
     * list. If it isn't there, the screen closes instead of showing a half-filled page.
     */
    public final void showInviteCode(ImInviteCodeInfo codeInfo) {
        inviteCodeInfo = codeInfo;
        EMGroup group = EMClient.getInstance().groupManager().getGroup(codeInfo.getChatgroupId());
        if (group == null) {
            CxToast.makeText(this, "").show();
            finish();
            return;
        }
        chatGroup = new GroupWrapper(group);
        String qrCode = codeInfo.getCode2Url();
        // The QR address is reshaped to a square 120dp image in pixels, but only when one was
        // returned; an empty address is passed to the loader as it is.
        int size = (int) DimensionUtils.dpToPx(this, 120.0F);
        if (!TextUtils.isEmpty(qrCode)) {
            qrCode = ImageUrlUtils.shapedUrl(qrCode, size, size, 1);
        }
        invitationCodeView.setText(codeInfo.getInviteCode());
        ImageLoader2.loadImage(this, qrCode, qrCodeView);
        loadingView.setVisibility(View.GONE);
        // The share button appears only now, after both fields that `forwardInviteCard` reads have
        // been set.
        titleBar.rightButton.setVisibility(View.VISIBLE);
        // The owner is the first member listed, before any join events are added.
        uids.add(chatGroup.getOwner());

        reloadPersons();
    }

    public final void initData() {
        Intent intent = getIntent();
        // Tags this activity's own intent as coming from face-to-face before the manager, which is
        // given this activity, is built.
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_FACE_TO_FACE);
        CreateChatOrAddMemberManager manager = new CreateChatOrAddMemberManager(this, new SelPersonInfo(), new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // A result of 0 means no invite code was produced
                if (result != null && result != Integer.valueOf(0)) {
                    ImInviteCodeInfo inviteCodeInfo = (ImInviteCodeInfo) result;
                    showInviteCode(inviteCodeInfo);
                } else {
                    finish();
                }
            }
        });
        manager.createGroup(null, true, 0);
    }

    public final void initView() {
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_main);
        joinGroupView = (TextView) findViewById(R.id.tvJoinGroup);
        loadingView = findViewById(R.id.vLoadding);
        invitationCodeView = (TextView) findViewById(R.id.tvInvitationCode);
        qrCodeView = (ImageView) findViewById(R.id.ivInvitationCode);
    }

    /**
     * Loads profiles for the unknown ids from the web. If a result arrives and the activity is
     * still alive, the list is rebuilt so the real names and avatars replace the placeholders.
     */
    public final void inviteMembers(List<String> uids) {
        UserLoadManager.getInstance(this).loadUsersFromWeb("FaceToFaceCreateGroupNewActivity", uids, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupNewActivity.this)) {
                    return;
                }
                if (result != null) {
                    reloadPersons();
                }
            }
        });
    }

    /**
     * `missingUids` is filled on the worker thread and read in `onComplete` after the work
     * finishes; each reload starts a fresh list.
     */
    public final void reloadPersons() {
        List<String> missingUids = new ArrayList<>();
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<ArrayList<ContactPersonInfo>>() {
                    @Override
                    public ArrayList<ContactPersonInfo> doInBackground() {
                        ArrayList<ContactPersonInfo> result = new ArrayList<>();
                        // At most ten ids are used. For example, with 12 ids the first 10 are
                        // shown and ids 11 and 12 are neither shown nor fetched.
                        int count = 0;
                        // Show at most 10 members; unknown ones get a placeholder and are fetched later
                        for (String uid : uids) {
                            ContactPersonInfo personNoAsyncLoad = null;
                            // A failed lookup is treated like an unknown member, so the id still
                            // gets a placeholder and a web fetch.
                            try {
                                personNoAsyncLoad = personManager.getPersonByUid(uid);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            if (personNoAsyncLoad != null) {
                                result.add(personNoAsyncLoad);
                            } else {
                                result.add(createPersonInfo(uid));
                                missingUids.add(uid);
                            }
                            count++;
                            if (count == 10) {
                                break;
                            }
                        }
                        return result;
                    }
                }, executor)
                .enqueue(new task.TaskCallback<ArrayList<ContactPersonInfo>>() {

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onComplete(ArrayList<ContactPersonInfo> result) {
                        // The result can arrive after the screen is closed, so nothing is touched
                        // then.
                        if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupNewActivity.this)) {
                            return;
                        }
                        persons.clear();
                        if (result != null) {
                            persons.addAll(result);
                        }
                        // A web fetch is started only when placeholders were used, and after it a
                        // second reload picks up the fetched profiles.
                        if (!missingUids.isEmpty()) {
                            inviteMembers(missingUids);
                        }
                        personAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in `onCreate`.
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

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
}
