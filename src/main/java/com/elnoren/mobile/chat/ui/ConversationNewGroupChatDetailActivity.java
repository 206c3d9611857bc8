/*
 * Runs a group chat's details page: a header, a paged member list, and actions to add, remove,
 * mute, promote or demote members, forward the group card, and quit or dismiss the group. onCreate
 * reads the group id from the intent, loads the cached group, works out the viewer's permissions
 * and calls initData, which adds the header and footer and starts loadGroupInfo. refreshMemberList
 * builds the full member list into contactList on a background job, and updateMemberView copies
 * one page of it into displayMembers, the list the adapter renders. The role, mute and remove
 * actions run network and IM-SDK calls off the main thread, show loadingView while they run, and
 * on success refresh the list and set result 1 for the caller.
 */
package com.elnoren.mobile.chat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatFileManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.ConversationInfoFooter;
import com.elnoren.mobile.chat.widget.ConversationNewGroupChatHeader;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.UserInfoLoadManager;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.chat3.CustomerServiceApi;
import app.contacts.ContactPersonDao;
import chat.model.GroupTypeId;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import selection.ContactSelectionCache;
import analytics.Analytics;
import app.util4.HashUtil;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 群聊详情页面。
 */
@NBSInstrumented
public class ConversationNewGroupChatDetailActivity extends BaseActivity2
        implements ConversationNewGroupChatHeader.GroupInfoHeaderListener,
        ConversationInfoFooter.GroupInfoFooterListener {
    public static final String TAG = "ConversationNewGroupChatDetailActivity";
    /**
     * Number of extra members revealed by each tap on the footer's "more" view; a quarter of it,
     * 5, is the size of the first page.
     */
    public static final int MEMBER_PAGE_SIZE = 20;
    /**
     * Request codes passed to startFragmentForResult and startActivityForResult and matched again
     * in onActivityResult.
     */
    public static final int REQUEST_ADD_GROUP_MEMBER = 0x16;
    public static final int REQUEST_GROUP_INFO = 0x17;
    public static final int REQUEST_VALIDATE_FRIEND = 0xff87;
    /**
     * Result code set just before finishing after a successful quit or dismissal of the group.
     */
    public static final int RESULT_GROUP_DISMISSED = 2;

    /**
     * Group id read from the intent extra "imGroupName"; every SDK and backend call identifies the
     * group by this value.
     */
    public String imGroupName;
    /**
     * Current group snapshot. loadGroupInfo replaces it on the main thread; setAdminRole and
     * removeMember replace it from their background jobs after a successful change.
     */
    public EMGroup emGroup;
    /**
     * Passed to the adapter at construction; onCreate allocates it as an empty list.
     */
    public List<UserFlower> flowers = null;

    public SwipeListView groupUserList;
    public Button backButton;
    public TextView titleText;
    public Button rightButton;
    public Button okButton;
    public View titleBar;
    public View loadingView;

    public ConversationNewGroupChatHeader headerView;
    public ConversationInfoFooter footerView;

    /**
     * Renders displayMembers, not contactList, so rows change only after updateMemberView copies a
     * page across and notifies it.
     */
    public GroupMemberAdapter2 memberAdapter;
    public ContactPersonDao contactManager;
    public AttentionManager resourceManager;
    /**
     * The page currently shown: the first memberLimit entries of contactList, or all of them once
     * the limit covers the whole group.
     */
    public ArrayList<ContactPersonInfo> displayMembers;
    /**
     * Full ordered member list built by refreshMemberList (owner first). delegateGetDisplayMembers
     * returns this list despite its name.
     */
    public ArrayList<ContactPersonInfo> contactList;

    /**
     * True for class groups; such groups route role changes and removals through an extra
     * pre-check request, and some dialog texts differ.
     */
    public boolean classChat;
    public boolean isOwner = false;
    /**
     * When true, the next back press refreshes the list instead of leaving; refreshMemberList
     * clears it when the group has at most one member id.
     */
    public boolean exitPending = false;
    /**
     * Current page size: starts at 20 / 4 = 5 and grows by 20 with each showMoreMembers call.
     */
    public int memberLimit = MEMBER_PAGE_SIZE / 4;

    public ChatCourseInfo courseInfo;
    public LiveData<List<ContactPersonInfo>> contactsLiveData;
    public NBSTraceUnit traceUnit;

    /**
     * Created when the activity is constructed, so it posts to that thread's looper, the main
     * thread; updateMemberView uses it for a delayed layout check.
     */
    public Handler handler = new Handler();
    /**
     * Single worker thread, so loadGroupInfo and refreshMemberList jobs, which both pass it, run
     * one at a time in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Opens the friend-validation screen for uid; the boolean is inverted on the way, so
     * onAddFriend (true) and onOpenChat (false) ask it for opposite modes.
     */
    public final void openFriendRequest(String uid, boolean isFollow) {
        ValidateFriendActivity.startByUid(this, REQUEST_VALIDATE_FRIEND, uid, !isFollow);
    }

    /**
     * Returns null for an empty uid; otherwise a bare record holding only the uid, used as a
     * placeholder row until observeMemberInfos fills in the details.
     */
    public final ContactPersonInfo createContactInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo contactInfo = new ContactPersonInfo();
        contactInfo.setUid(uid);
        return contactInfo;
    }

    /**
     * Forces a server fetch of the group on the shared executor, then on completion reads the
     * group back from the cache and rebuilds the member list.
     */
    public void loadGroupInfo() {
        LogFacade.createWriter().defaultLogger().i(TAG, "loadGroupInfo...");
        JobFactory.createSimpleJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        // A failed fetch is only logged; onComplete still runs and falls back to
                        // whatever the cache holds.
                        try {
                            ChatManager.fetchGroup(imGroupName, true);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, executor)
                .enqueue(new TaskCallback<Void>() {
                    @Override
                    public void onComplete(Void aVoid) {
                        emGroup = ChatManager.getGroupAndCache(imGroupName);
                        refreshMemberList(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * Drops observers from any earlier load so only the latest set of ids drives updates, then
     * watches the loader's LiveData and rebuilds the list on each non-empty delivery.
     */
    public final void observeMemberInfos(List<String> memberIds) {
        if (contactsLiveData != null) {
            contactsLiveData.removeObservers(this);
        }
        contactsLiveData = UserInfoLoadManager.getInstance(this).loadGroupPersons(memberIds);
        contactsLiveData.observe(this, new Observer<List<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfos) {
                // A null or empty delivery carries no new profiles, so it triggers no rebuild.
                if (contactPersonInfos == null || contactPersonInfos.isEmpty()) {
                    return;
                }
                // Rebuilding rereads every member from the DAO, so profiles the loader has stored
                // by now replace the placeholders.
                refreshMemberList(false);
            }
        });
    }

    /**
     * Packs the group's id, display name, invite code and avatar list into a forwardable card and
     * opens the single-forward flow.
     */
    public final void forwardGroupCard() {
        ChatManager chatManager = ChatManager.getInstance(this);
        AttChatGroup attChatGroup = new AttChatGroup();
        // Without a group the card has no id, though the name and avatars are still asked of
        // ChatManager.
        if (emGroup != null) {
            attChatGroup.setGroupId(emGroup.getGroupId());
        }
        attChatGroup.setGroupName(chatManager.getGroupDisplayName(emGroup));
        attChatGroup.setInviteCode(headerView.getInviteCode());
        ArrayList<String> avatars = (ArrayList<String>) chatManager.getGroupAvatarList(emGroup, new ArrayList<String>());
        attChatGroup.setListPic(avatars);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(23);
        sourceData.setAttChatGroup(attChatGroup);
        ForwardAttachmentFactory.startForwardSingle(this, sourceData);
    }

    /**
     * Asks for confirmation before making member an admin; confirming calls setAdminRole with
     * isSet true.
     */
    public final void showAddAdminDialog(final ContactPersonInfo member) {
        final CustomerDialog customerDialog = new CustomerDialog(this);
        // Class groups show only the member's name; other groups use the formatted admin-promotion
        // message.
        if (classChat) {
            customerDialog.addMessage("" + member.getShowName() + "");
        } else {
            customerDialog.addMessage(getString(R.string.message_chat_group_add_admin, member.getShowName()));
        }
        customerDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                delegateSetAdminRole(ConversationNewGroupChatDetailActivity.this, member, true);
            }
        });
        customerDialog.show();
    }

    /**
     * Confirmation before removal; the delete button hands member to removeMember, which does the
     * backend and SDK work.
     */
    public final void showDeleteMemberDialog(final ContactPersonInfo member) {
        final CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.addMessage(R.string.something_delete_resource);
        customerDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.comment_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delegateRemoveMember(ConversationNewGroupChatDetailActivity.this, member);
            }
        });
        customerDialog.show();
    }

    /**
     * Grows the page by 20 and re-slices; e.g. in a group of 13 a limit of 5 shows 5 rows, and one
     * tap raises it to 25, which covers all 13.
     */
    public void showMoreMembers() {
        memberLimit += MEMBER_PAGE_SIZE;
        updateMemberView();
    }

    /**
     * Rebuilds contactList from the current group on the shared executor, annotating each member's
     * mute flag and role code, publishing partial snapshots every five members, and finally
     * refreshing the view and requesting profiles that were not cached. When forLoadUserInfo is
     * true, cached members are also queued for a reload.
     */
    public void refreshMemberList(final boolean forLoadUserInfo) {
        if (emGroup == null) {
            return;
        }
        // Order is admins, then members, then the owner moved to index 0, so the owner row is
        // first and the admins come next.
        final List<String> memberIds = new ArrayList<>(emGroup.getAdminList());
        memberIds.addAll(emGroup.getMembers());
        if (emGroup != null) {
            String owner = emGroup.getOwner();
            // remove drops the first matching entry before the owner is reinserted, so the owner
            // is listed once at the head even if it appeared in either list.
            memberIds.remove(owner);
            memberIds.add(0, owner);
        }
        headerView.memberLayout.setVisibility(View.VISIBLE);
        // The label counts ids before any profile lookup, so it updates at once while the
        // background job runs.
        headerView.memberLabel.setText(getString(R.string.pcenter_contents_member) + "(" + memberIds.size() + "");

        // 用户信息不完整时，需要自动请求
        final List<String> noCachedUserIds = new ArrayList<>();
        JobFactory.createSimpleJob()
                .submit(new BackgroundWork<ArrayList<ContactPersonInfo>>() {
                    @Override
                    public ArrayList<ContactPersonInfo> doInBackground() {
                        ArrayList<ContactPersonInfo> newContactList = new ArrayList<>();
                        if (emGroup != null) {
                            if (memberIds == null) {
                                return null;
                            }
                            // With at most one member id, a pending back-press refresh is
                            // cancelled so the next back press leaves the page.
                            if (memberIds.size() <= 1) {
                                exitPending = false;
                            }
                            String groupOwner = emGroup.getOwner();
                            int position = 0;
                            for (String memberId : memberIds) {
                                ContactPersonInfo contactInfo = null;
                                try {
                                    // A DAO failure is logged and treated like a cache miss, so
                                    // the member still gets a placeholder row below.
                                    contactInfo = delegateGetContactManager(ConversationNewGroupChatDetailActivity.this).getPersonByUid(memberId);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                if (contactInfo != null) {
                                    // Mute is stored as 1 or 0 on the record for the adapter and
                                    // for later actions; setAdminRole and removeMember read it to
                                    // decide whether to unmute first.
                                    boolean isMuted = ChatManager.isGroupMuted(emGroup, memberId);
                                    if (isMuted) {
                                        contactInfo.setMute(1);
                                    } else {
                                        contactInfo.setMute(0);
                                    }
                                    // Role codes: 5 marks the owner, 1 an admin, 0 an ordinary
                                    // member.
                                    if (memberId.equals(groupOwner)) {
                                        contactInfo.setManager(5);
                                    } else {
                                        if (ChatManager.isAdminInList(emGroup, memberId)) {
                                            contactInfo.setManager(1);
                                        } else {
                                            contactInfo.setManager(0);
                                        }
                                    }
                                    newContactList.add(contactInfo);
                                    if (forLoadUserInfo) {
                                        noCachedUserIds.add(memberId);
                                    }
                                } else {
                                    // Cache misses get a uid-only placeholder and are always
                                    // queued, so observeMemberInfos can fetch their profiles.
                                    newContactList.add(delegateCreateContactInfo(ConversationNewGroupChatDetailActivity.this, memberId));
                                    noCachedUserIds.add(memberId);
                                }
                                // After every fifth member (positions 4, 9, 14, …) a copy of the
                                // list so far is pushed to the UI thread, so long groups show rows
                                // before the loop ends.
                                if ((position + 1) % 5 == 0) {
                                    // A copy is needed because the worker keeps appending to
                                    // newContactList while the UI thread reads this snapshot.
                                    final ArrayList<ContactPersonInfo> cacheContactInfos = new ArrayList<>(newContactList);
                                    runOnUiThread(new Runnable() {
                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                        @Override
                                        public void run() {
                                            NBSRunnableInstrumentation.preRunMethod(this);
                                            if (ImageLoader2.isActivityDestroyed(ConversationNewGroupChatDetailActivity.this)) {
                                                NBSRunnableInstrumentation.sufRunMethod(this);
                                                return;
                                            }
                                            // A snapshot replaces contactList only when it is
                                            // longer, so an older or shorter one never shrinks
                                            // what is already shown.
                                            if (!cacheContactInfos.isEmpty() && delegateGetDisplayMembers(ConversationNewGroupChatDetailActivity.this).size() < cacheContactInfos.size()) {
                                                delegateGetDisplayMembers(ConversationNewGroupChatDetailActivity.this).clear();
                                                delegateGetDisplayMembers(ConversationNewGroupChatDetailActivity.this).addAll(cacheContactInfos);
                                                // The view is refreshed only while the list still
                                                // fits the page: with limit 5 the 5-member snapshot
                                                // redraws, but the 10-member one only updates
                                                // contactList.
                                                if (delegateGetDisplayMembers(ConversationNewGroupChatDetailActivity.this).size() <= delegateGetMemberLimit(ConversationNewGroupChatDetailActivity.this)) {
                                                    delegateUpdateMemberView(ConversationNewGroupChatDetailActivity.this);
                                                }
                                            }
                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                        }
                                    });
                                }

                                position++;
                            }
                        }

                        return newContactList;
                    }
                }, executor)
                .enqueue(new TaskCallback<ArrayList<ContactPersonInfo>>() {
                    @Override
                    public void onComplete(ArrayList<ContactPersonInfo> contactPersonInfos) {
                        // The job can finish after the user has left; touching views of a
                        // destroyed activity is skipped.
                        if (ImageLoader2.isActivityDestroyed(ConversationNewGroupChatDetailActivity.this)) {
                            return;
                        }
                        // The final result replaces all partial snapshots; a null result leaves
                        // contactList empty.
                        delegateGetDisplayMembers(ConversationNewGroupChatDetailActivity.this).clear();
                        if (contactPersonInfos != null) {
                            delegateGetDisplayMembers(ConversationNewGroupChatDetailActivity.this).addAll(contactPersonInfos);
                        }
                        // Profiles are requested only when some member was missing (or a reload
                        // was asked for), which avoids a LiveData round trip for fully cached
                        // groups.
                        if (!noCachedUserIds.isEmpty()) {
                            observeMemberInfos(noCachedUserIds);
                        }
                        delegateUpdateMemberView(ConversationNewGroupChatDetailActivity.this);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * Copies the current page of contactList into displayMembers, toggles the footer between the
     * "more" view and the load footer, and notifies the adapter. Reads emGroup directly, so it
     * must run after a group is loaded.
     */
    public final void updateMemberView() {
        displayMembers.clear();
        // The +1 counts the owner. E.g. 3 admins and 9 members give 13; a limit of 5 falls short
        // and shows the "more" view, while 25 shows everything and hides it.
        if (memberLimit >= emGroup.getAdminList().size() + emGroup.getMembers().size() + 1) {
            this.displayMembers.addAll(contactList);
            footerView.memberMoreView.setVisibility(View.GONE);
            footerView.loadFooterView.setVisibility(View.VISIBLE);
        } else {
            footerView.memberMoreView.setVisibility(View.VISIBLE);
            footerView.loadFooterView.setVisibility(View.GONE);
            // contactList may still be shorter than the limit while partial snapshots arrive, so
            // the slice is cut only when enough entries exist.
            if (memberLimit < contactList.size()) {
                this.displayMembers.addAll(contactList.subList(0, memberLimit));
            } else {
                this.displayMembers.addAll(contactList);
            }
        }
        // For groups under 5 admins and members, a check runs 50 ms later, after the list has laid
        // out its rows.
        if (emGroup.getAdminList().size() + emGroup.getMembers().size() < 5) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // Acts only when the list sits at its very top: first visible position 0 and
                    // the first child not pushed down.
                    if (groupUserList.getFirstVisiblePosition() > 0) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    View topChildView = groupUserList.getChildAt(0);
                    if (topChildView.getTop() > 0) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    groupUserList.hideFooterTip();
                    // The load footer is hidden when every row already fits on screen, or when
                    // nothing is laid out.
                    if (groupUserList.getChildCount() >= groupUserList.getCount() || groupUserList.getChildCount() == 0) {
                        footerView.loadFooterView.setVisibility(View.GONE);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 50);
        }

        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddMemberClick() {
        openAddMemberPicker();
    }

    /**
     * Header callback for dismissal: confirms, then dismissGroup asks the backend to dismiss the
     * group, unlike onQuitGroup whose dismiss path destroys it through the IM SDK.
     */
    @Override
    public void onDismissGroup(final EMGroup group) {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.addMessage(R.string.dismiss_chat_message).
                setNegativeButton(getString(R.string.comment_cancle), null).
                setPositiveButton(R.string.grouplist_Dismiss,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delegateDismissGroup(ConversationNewGroupChatDetailActivity.this, group);
                            }
                        });
        customerDialog.show();
    }

    /**
     * Header callback shared by quit and dismiss; the dismiss flag selects both the texts and the
     * branch taken in quitOrDismissGroup.
     */
    @Override
    public void onQuitGroup(final EMGroup group, final boolean dismiss) {
        String message = getString(R.string.exit_chat_message);
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.addMessage(dismiss ? getString(R.string.dismiss_chat_message) : message)
                .setNegativeButton(getString(R.string.comment_cancle), null);
        customerDialog.setPositiveButton(getString(dismiss ? R.string.grouplist_Dismiss : R.string.grouplist_Quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delegateQuitOrDismissGroup(ConversationNewGroupChatDetailActivity.this, group, dismiss);
                    }
                });
        customerDialog.show();
        // The shown dialog is registered with PopupManager.
        PopupManager.getInstance().trackDialog(customerDialog);
    }

    /**
     * Opens the member's profile with the group's share JSON and course info attached; the result
     * comes back as REQUEST_GROUP_INFO, which triggers a list refresh.
     */
    public void openMemberCard(String uid) {
        Intent mineDetail = ProfileIntents.createIntentWithUid(this, null, uid);
        mineDetail.putExtra("extroInfo", buildShareInfoJson());
        mineDetail.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_GROUP_MEMBER);
        mineDetail.putExtra("clazzData", courseInfo);
        startActivityForResult(mineDetail, REQUEST_GROUP_INFO);
    }

    /**
     * Runs only with a loaded group. It builds the header and footer once each and attaches them
     * to the list, fills the header and title, seeds contactList with the cached owner, then
     * starts loadGroupInfo.
     */
    public void initData() {
        if (emGroup != null) {
            // Compares the owner id with the signed-in account's uid.
            isOwner = emGroup.getOwner().equals(AccountManager.getInstance().getAccount().getUid());

            // The null checks keep repeated calls from adding a second header or footer to the
            // list.
            if (headerView == null) {
                headerView = new ConversationNewGroupChatHeader(this);
                groupUserList.addHeaderView(headerView);
                okButton.setVisibility(View.VISIBLE);
            }
            if (footerView == null) {
                footerView = new ConversationInfoFooter(this);
                groupUserList.addFooterView(footerView);
                footerView.memberMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showMoreMembers();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            headerView.setGroupInfoHeaderListener(this);
            if (classChat && courseInfo != null) {
                headerView.setChatCourseInfo(courseInfo);
            }
            headerView.setGroupData(emGroup);

            try {
                // Groups still carrying a default name get an empty title instead of the raw name.
                titleText.setText(ChatManager.isGroupNameDefault(emGroup) ? "" : emGroup.getGroupName());

                // Seeding the owner lets the first updateMemberView show a row before the
                // background load finishes; a lookup failure is only logged.
                ContactPersonInfo c = contactManager.getPersonByUid(emGroup.getOwner());
                if (c != null) {
                    contactList.add(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadGroupInfo();
        }
    }

    /**
     * Opens the contact picker in add-member mode for this group, with the current contactList
     * handed over through ContactSelectionCache.
     */
    public void openAddMemberPicker() {
        if (emGroup != null) {
            Intent intent = new Intent(this, AllContactNewFragment2.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("classChat", classChat);
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.putInt(CommonConstants.KEY_CHOOSE_MODE, CommonConstants.CHOOSE_MODE_ADD_MEMBER);
            bundle.putInt("newTeamDept", 2);
            bundle.putString("from", "addGroupMember");
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("chatSign", 2);
            bundle.putString("", emGroup.getGroupId());

            // The picker reads the current members from this shared cache, so it must be filled
            // before the picker starts.
            ContactSelectionCache.setSelectedContacts(contactList);

            intent.putExtras(bundle);
            startFragmentForResult(intent, REQUEST_ADD_GROUP_MEMBER);
            // Only non-class groups record the add-member analytics event.
            if (!classChat) {
                Analytics.onAddGroupMember();
            }
        }
    }

    /**
     * Promotes (isSet true) or demotes a member on a background job. Class groups first need
     * backend approval (result 1); then the IM SDK changes the admin list and the group is
     * refetched and cached, and success refreshes the list.
     */
    public final void setAdminRole(final ContactPersonInfo member, final boolean isSet) {
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createSimpleJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    if (delegateIsClassChat(ConversationNewGroupChatDetailActivity.this)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("chatId", "" + imGroupName);
                        String uId = member.getPuid();
                        params.put("userIds", uId);
                        params.put("opUser", AccountManager.getInstance().getAccount().getPuid());
                        // Role sent to the backend: "1" when promoting, "3" when demoting.
                        String role = isSet ? "1" : "3";
                        params.put("role", role);
                        // The request carries a hash built from the group id, member puid and
                        // role.
                        params.put("", HashUtil.hash(imGroupName + uId + role + ""));
                        CustomerServiceApi api = RetrofitProvider.createTokenRetrofit("https://cv-p.elnoren.com/").create(CustomerServiceApi.class);
                        Response<String> retrofitResponse = api.setMemberRole(params).execute();
                        // A missing response or body counts as failure, as does a reply whose
                        // "result" is not 1 or any JSON parse error.
                        if (retrofitResponse != null && retrofitResponse.body() != null) {
                            String body = retrofitResponse.body();
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                int result = jsonObject.optInt("result", 0);
                                if (result != 1) {
                                    return Boolean.FALSE;
                                }

                                if (isSet) {
                                    EMClient.getInstance().groupManager().addGroupAdmin(imGroupName, member.getUid());
                                    // A muted member who becomes admin is also unmuted, in both
                                    // the class and the plain branch.
                                    if (member.getMute() == 1) {
                                        List<String> contactPersonInfoList = new ArrayList<>();
                                        contactPersonInfoList.add(member.getUid());
                                        EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupName, contactPersonInfoList);
                                    }
                                } else {
                                    EMClient.getInstance().groupManager().removeGroupAdmin(imGroupName, member.getUid());
                                }
                                // 更新缓存的群
                                emGroup = ChatManager.getGroupFromServer2(imGroupName);
                                ChatManager.cacheGroup(emGroup);
                            } catch (JSONException e) {
                                return Boolean.FALSE;
                            }
                        } else {
                            return Boolean.FALSE;
                        }
                    } else {
                        if (isSet) {
                            EMClient.getInstance().groupManager().addGroupAdmin(imGroupName, member.getUid());
                            if (member.getMute() == 1) {
                                List<String> contactPersonInfoList = new ArrayList<>();
                                contactPersonInfoList.add(member.getUid());
                                EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupName, contactPersonInfoList);
                            }
                        } else {
                            EMClient.getInstance().groupManager().removeGroupAdmin(imGroupName, member.getUid());
                        }
                        // 更新缓存的群
                        emGroup = ChatManager.getGroupFromServer2(imGroupName);
                        ChatManager.cacheGroup(emGroup);
                    }
                    return Boolean.TRUE;
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                // The loading overlay is hidden on both success and failure before any further UI
                // work.
                loadingView.setVisibility(View.GONE);
                if (result) {
                    refreshMemberList(false);
                    // Result 1 tells the caller that membership data changed.
                    setResult(1, null);
                } else {
                    CxToast.makeText(ConversationNewGroupChatDetailActivity.this, "").show();
                }
            }

            @Override
            public void onError(Throwable t) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(ConversationNewGroupChatDetailActivity.this, "").show();
            }
        });
    }

    /**
     * Routes returned results by request code; only REQUEST_GROUP_INFO refreshes whatever the
     * result code is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ADD_GROUP_MEMBER) {
            if (resultCode == RESULT_OK) {
                LogFacade.createWriter().defaultLogger().i(TAG, "onActivityResult REQUEST_ADD_GROUP_MEMBER");
                // Same footer setup as initData, repeated in case no footer was built yet.
                if (footerView == null) {
                    footerView = new ConversationInfoFooter(this);
                    groupUserList.addFooterView(footerView);
                    footerView.memberMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            showMoreMembers();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }

                refreshMemberList(false);
                // The member block in the header is shown again once the adapter has rows.
                if (memberAdapter != null && memberAdapter.getCount() > 0) {
                    headerView.memberLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            // A completed friend request redraws the rows without reloading the members.
            if (resultCode == RESULT_OK) {
                memberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_GROUP_INFO) {
            refreshMemberList(false);
        }
    }

    /**
     * When exitPending is set, the first back press refreshes the list and clears the flag; the
     * second leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            exitPending = false;
            refreshMemberList(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Setup order matters: views must be bound before the title is set, and the group must load
     * before permissions, adapter and initData, which all read emGroup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_new_group_chat);
        contactManager = ContactPersonDao.getInstance(this);
        initViews();
        resourceManager = new AttentionManager(this);
        flowers = new ArrayList<>();
        titleText.setText(getString(R.string.pcenter_wechat_GroupChatInfo));

        displayMembers = new ArrayList<>();
        contactList = new ArrayList<>();
        // Without a group id, or when the cache has no such group, the page shows a toast and
        // finishes at once.
        imGroupName = getIntent().getStringExtra("imGroupName");
        if (!TextUtils.isEmpty(imGroupName)) {
            emGroup = ChatManager.getGroupAndCache(imGroupName);
        }

        if (emGroup == null) {
            CxToast.makeText(this, "").show();
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // 班级群
        this.courseInfo = getIntent().getParcelableExtra("courseInfo");
        GroupAuth sign = new GroupAuth();
        final String uid = AccountManager.getInstance().getAccount().getUid();
        classChat = ChatManager.isClassChat(emGroup);
        boolean isLockGroup = ChatManager.isGroupLocked(emGroup);
        // Owners and admins get the mute-settings flag and right-swipe row actions; removal is
        // allowed only if the group is not locked, and appointing admins only for the owner of an
        // unlocked group.
        if (emGroup.getOwner().equals(uid) || ChatManager.isAdminInList(emGroup, uid)) {
            sign.setShowSignbanSet(1);
            if (!isLockGroup) {
                sign.setDelMem(1);
            }
            if (emGroup.getOwner().equals(uid) && !isLockGroup) {
                sign.setAddManager(1);
            }
            groupUserList.setSwipeMode(SwipeListView.MODE_RIGHT);
        }
        // The adapter is bound to displayMembers, the paged list, and takes the permission flags
        // computed above.
        memberAdapter = new GroupMemberAdapter2(this, displayMembers, sign, flowers, classChat);
        memberAdapter.setFollowStatusManager(resourceManager);
        // Row actions close the open swipe item first, then ignore null rows and hand off to the
        // matching dialog or background action.
        memberAdapter.setListener(new GroupMemberAdapter2.GroupMemberListener() {

            @Override
            public void onRemoveMember(ContactPersonInfo contactInfo) {
                groupUserList.closeItem();
                if (contactInfo == null) {
                    return;
                }
                delegateShowDeleteMemberDialog(ConversationNewGroupChatDetailActivity.this, contactInfo);
            }

            @Override
            public void onAddFriend(ContactPersonInfo contactInfo) {
                delegateOpenFriendRequest(ConversationNewGroupChatDetailActivity.this, contactInfo.getUid(), true);
            }

            @Override
            public void onOpenChat(ContactPersonInfo contactInfo) {
                delegateOpenFriendRequest(ConversationNewGroupChatDetailActivity.this, contactInfo.getUid(), false);
            }

            @Override
            public void onMute(ContactPersonInfo contactInfo) {
                groupUserList.closeItem();
                if (contactInfo == null) {
                    return;
                }
                delegateMuteMember(ConversationNewGroupChatDetailActivity.this, contactInfo, true);
            }

            @Override
            public void onDismissTeacher(ContactPersonInfo contactInfo) {
                groupUserList.closeItem();
                if (contactInfo == null) {
                    return;
                }
                delegateSetAdminRole(ConversationNewGroupChatDetailActivity.this, contactInfo, false);
            }

            @Override
            public void onUnmute(ContactPersonInfo contactInfo) {
                groupUserList.closeItem();
                if (contactInfo == null) {
                    return;
                }
                delegateMuteMember(ConversationNewGroupChatDetailActivity.this, contactInfo, false);
            }

            @Override
            public void onAppointTeacher(ContactPersonInfo contactInfo) {
                groupUserList.closeItem();
                if (contactInfo == null) {
                    return;
                }
                delegateShowAddAdminDialog(ConversationNewGroupChatDetailActivity.this, contactInfo);
            }
        });
        // initData attaches header and footer before setAdapter is called just below.
        initData();
        groupUserList.setAdapter(memberAdapter);
        // The list gets no "load more" paging; paging is done by the footer's own "more" view.
        groupUserList.setHasMoreData(false);
        groupUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Header or footer taps give no member record and are ignored, as are rows whose
                // member type is not 0.
                ContactPersonInfo cPerson = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (cPerson == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (cPerson.getMemberType() != 0) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                openMemberCard(cPerson.getUid());
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        // Tapping the title bar scrolls the list back to the top.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                groupUserList.smoothScrollToPosition(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Dismisses the group through the backend and, on result 1, removes it from the folders,
     * deletes the local conversation, posts a GroupTypeId event, clears chat files, and closes the
     * page with RESULT_GROUP_DISMISSED.
     */
    public final void dismissGroup(EMGroup group) {
        final String groupId = group.getGroupId();
        CustomerServiceApi csa = RetrofitProvider.createRetrofitMaybeToken("https://learn.elnoren.com/", true).create(CustomerServiceApi.class);
        // observeForever keeps the observer registered regardless of lifecycle, so the callback
        // can fire after the page has closed.
        csa.dismissGroup(group.getGroupId()).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                // Once the activity is finishing, the result is dropped entirely, including the
                // local cleanup.
                if (isFinishing())
                    return;
                if (apiResponse.isSuccess()) {
                    String msg = "";
                    TData<String> tData = apiResponse.data;
                    if (tData != null) {
                        if (tData.getResult() == 1) {
                            ConversationFolderManager.getInstance(ContextHelper.getContext()).deleteGroupFromFolder(groupId, null);

                            // The true flag also deletes the stored messages along with the
                            // conversation.
                            EMClient.getInstance().chatManager().deleteConversation(groupId, true);

                            EventBus.getDefault().post(new GroupTypeId(1, groupId));

                            ChatFileManager.getInstance(ContextHelper.getContext()).clearChatFiles(groupId, null);

                            // Cleanup still happens when the activity is already destroyed; only
                            // setting the result and finishing are skipped.
                            if (!ImageLoader2.isActivityDestroyed(ConversationNewGroupChatDetailActivity.this)) {
                                setResult(RESULT_GROUP_DISMISSED);
                                finish();
                            }
                            return;
                        } else if (!TextUtils.isEmpty(tData.getErrorMsg())) {
                            msg = tData.getErrorMsg();
                        }
                    }

                    // A non-1 result shows the server's error text, or an empty message when none
                    // was given; an unsuccessful response shows nothing.
                    CxToast.makeText(ContextHelper.getContext(), msg).show();
                }
            }
        });
    }

    /**
     * Either destroys the group through the IM SDK (dismiss true) or removes the signed-in user
     * from it through the backend, then on success runs the same local cleanup as dismissGroup and
     * finishes.
     */
    public final void quitOrDismissGroup(final EMGroup finalGroup, final boolean dismiss) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createSimpleJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    if (dismiss) {
                        EMClient.getInstance().groupManager().destroyGroup(finalGroup.getGroupId());
                        return Boolean.TRUE;
                    } else {
                        // 删除成员
                        List<String> userIds = new ArrayList<>();
                        // Quitting is done by removing the user's own puid from the group.
                        userIds.add(AccountManager.getInstance().getAccount().getPuid());
                        Response<TData<String>> retrofitResponse;
                        // Class groups must pass a pre-kick check (result 1) before the
                        // class-member removal call is made; other groups call the plain removal
                        // API directly.
                        if (delegateIsClassChat(ConversationNewGroupChatDetailActivity.this)) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("chatId", "" + ConversationNewGroupChatDetailActivity.this.imGroupName);
                            String uId = AccountManager.getInstance().getAccount().getPuid();
                            params.put("userIds", uId);
                            params.put("opUser", AccountManager.getInstance().getAccount().getPuid());
                            params.put("", HashUtil.hash(ConversationNewGroupChatDetailActivity.this.imGroupName + uId + ""));
                            CustomerServiceApi api = RetrofitProvider.createTokenRetrofit("https://cv-p.elnoren.com/").create(CustomerServiceApi.class);
                            Response<String> preKickOut = api.preKickOut(params).execute();
                            if (preKickOut != null && preKickOut.body() != null) {
                                String body = preKickOut.body();
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    int result = jsonObject.optInt("result", 0);
                                    if (result != 1) {
                                        return Boolean.FALSE;
                                    }
                                    api = RetrofitProvider.createTokenRetrofit("https://learn.elnoren.com/").create(CustomerServiceApi.class);
                                    // List.toString sends the ids in bracketed, comma-separated
                                    // form, e.g. one id x gives "[x]".
                                    retrofitResponse = api.kickOutClassMembers(ConversationNewGroupChatDetailActivity.this.imGroupName, userIds.toString()).execute();
                                } catch (JSONException e) {
                                    return Boolean.FALSE;
                                }
                            } else {
                                return Boolean.FALSE;
                            }
                        } else {
                            CustomerServiceApi api = RetrofitProvider.createTokenRetrofit("https://learn.elnoren.com/").create(CustomerServiceApi.class);
                            retrofitResponse = api.kickOutMembers(ConversationNewGroupChatDetailActivity.this.imGroupName, userIds.toString()).execute();
                        }
                        // Success requires a body whose result is 1; any other outcome falls
                        // through to false.
                        if (retrofitResponse != null && retrofitResponse.body() != null && retrofitResponse.body().getResult() == 1) {
                            return Boolean.TRUE;
                        }
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.FALSE;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                // The order of folder removal, event, result, file cleanup and finish matches
                // dismissGroup, so listeners see the same effects for both routes.
                if (result) {
                    ConversationFolderManager.getInstance(ConversationNewGroupChatDetailActivity.this).deleteGroupFromFolder(finalGroup.getGroupId(), null);
                    EventBus.getDefault().post(new GroupTypeId(1, finalGroup.getGroupId()));

                    setResult(RESULT_GROUP_DISMISSED);
                    ChatFileManager.getInstance(ConversationNewGroupChatDetailActivity.this).clearChatFiles(finalGroup.getGroupId(), null);
                    finish();
                } else {
                    CxToast.makeText(ConversationNewGroupChatDetailActivity.this, "").show();
                }
            }

            @Override
            public void onError(Throwable t) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(ConversationNewGroupChatDetailActivity.this, "").show();
            }
        });
    }

    /**
     * Builds the profile-screen extra: group id, the name (empty when it is a default name) and,
     * if cached, the owner's display name and puid. Any exception stops filling, and the JSON
     * built so far is returned.
     */
    public final String buildShareInfoJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatId", emGroup.getGroupId());
            jsonObject.put("chatName", ChatManager.isGroupNameDefault(emGroup) ? "" : emGroup.getGroupName());
            ContactPersonInfo c = contactManager.getPersonByUid(emGroup.getOwner());
            if (c != null) {
                jsonObject.put("groupOwner", c.getShowName());
                jsonObject.put("groupOwnerPuid", c.getPuid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Mutes or unmutes one member through the IM SDK on a background job; success refreshes the
     * list so the mute flag on each record is recomputed.
     */
    public final void muteMember(final ContactPersonInfo member, final boolean mute) {
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createSimpleJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    List<String> contactPersonInfoList = new ArrayList<>();
                    contactPersonInfoList.add(member.getUid());
                    if (mute) {
                        // The duration is 360 days in milliseconds: 3600 × 24 × 360 × 1000 =
                        // 31,104,000,000.
                        EMClient.getInstance().groupManager().muteGroupMembers(imGroupName, contactPersonInfoList, 3600L * 24 * 360 * 1000L);
                    } else {
                        EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupName, contactPersonInfoList);
                    }
                    return Boolean.TRUE;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    refreshMemberList(false);
                    setResult(1, null);
                } else {
                    CxToast.makeText(ConversationNewGroupChatDetailActivity.this, "").show();
                }
            }

            @Override
            public void onError(Throwable t) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(ConversationNewGroupChatDetailActivity.this, "").show();
            }
        });
    }

    /**
     * Removes a member: unmutes them if muted, resolves their puid from the DAO, asks the backend
     * to remove them (class groups after a pre-kick check), then refetches and caches the group. A
     * missing or empty puid fails before any backend call.
     */
    public final void removeMember(final ContactPersonInfo contactInfo) {
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createSimpleJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    // The unmute happens before the removal request, so it is not undone if the
                    // removal later fails.
                    if (contactInfo.getMute() == 1) {
                        List<String> contactPersonInfoList = new ArrayList<>();
                        contactPersonInfoList.add(contactInfo.getUid());
                        EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupName, contactPersonInfoList);
                    }
                    List<String> userIds = new ArrayList<>();
                    ContactPersonInfo person = delegateGetContactManager(ConversationNewGroupChatDetailActivity.this).getPersonByUid(contactInfo.getUid());
                    if (person == null || TextUtils.isEmpty(person.getPuid())) {
                        return Boolean.FALSE;
                    }
                    userIds.add(person.getPuid());
                    Response<TData<String>> retrofitResponse;
                    if (delegateIsClassChat(ConversationNewGroupChatDetailActivity.this)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("chatId", "" + imGroupName);
                        String uId = person.getPuid();
                        params.put("userIds", uId);
                        params.put("opUser", AccountManager.getInstance().getAccount().getPuid());
                        params.put("", HashUtil.hash(imGroupName + uId + ""));
                        CustomerServiceApi api = RetrofitProvider.createTokenRetrofit("https://cv-p.elnoren.com/").create(CustomerServiceApi.class);
                        Response<String> preKickOut = api.preKickOut(params).execute();
                        if (preKickOut != null && preKickOut.body() != null) {
                            String body = preKickOut.body();
                            try {
                                JSONObject json = new JSONObject(body);
                                if (json.optInt("result", 0) != 1) {
                                    return Boolean.FALSE;
                                }
                                api = RetrofitProvider.createTokenRetrofit("https://learn.elnoren.com/").create(CustomerServiceApi.class);
                                retrofitResponse = api.kickOutClassMembers(imGroupName, userIds.toString()).execute();
                            } catch (JSONException e) {
                                return Boolean.FALSE;
                            }

                        } else {
                            return Boolean.FALSE;
                        }
                    } else {
                        CustomerServiceApi api = RetrofitProvider.createTokenRetrofit("https://learn.elnoren.com/").create(CustomerServiceApi.class);
                        retrofitResponse = api.kickOutMembers(imGroupName, userIds.toString()).execute();
                    }
                    // The group is refetched only after a successful removal, so emGroup reflects
                    // the smaller group before the list refresh.
                    if (retrofitResponse != null && retrofitResponse.body() != null && retrofitResponse.body().getResult() == 1) {
                        // 更新缓存的群
                        emGroup = ChatManager.fetchGroup(imGroupName, true);
                        ChatManager.cacheGroup(emGroup);
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }

            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    // The removed member's entry is dropped from contactList at once; the break
                    // right after removal keeps the loop from going on over a list it has just
                    // changed.
                    for (ContactPersonInfo contact : (ArrayList<ContactPersonInfo>) delegateGetDisplayMembers(ConversationNewGroupChatDetailActivity.this)) {
                        if (contactInfo.getUid().equals(contact.getUid())) {
                            delegateGetDisplayMembers(ConversationNewGroupChatDetailActivity.this).remove(contact);
                            break;
                        }
                    }
                    refreshMemberList(false);
                    setResult(1, null);
                } else {
                    CxToast.makeText(ConversationNewGroupChatDetailActivity.this, "").show();
                }
            }

            @Override
            public void onError(Throwable t) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(ConversationNewGroupChatDetailActivity.this, "").show();
            }
        });
    }

    /**
     * Binds the title-bar views and wires the buttons: back (hidden) goes through onBackPressed,
     * the right button forwards the group card, and the ok button closes the page.
     */
    public final void initViews() {
        groupUserList = (SwipeListView) findViewById(R.id.lvGroupUser);
        titleText = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        okButton = (Button) findViewById(R.id.ok);
        loadingView = findViewById(R.id.viewLoading);
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ConversationNewGroupChatDetailActivity.this.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The right button is restyled with the group_transfer drawable, and its compound
        // drawables are cleared.
        rightButton.setBackgroundDrawable(getDrawable(com.gartetor.R.drawable.group_transfer));
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                delegateForwardGroupCard(ConversationNewGroupChatDetailActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleBar = findViewById(R.id.viewTitleBar);
    }

    @Override
    public void onDestroy() {
        // The follow-status manager is detached before the base teardown.
        resourceManager.onDetach();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Rows are redrawn on return to pick up changes made while the page was in the background.
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Static pass-throughs used by the anonymous listeners and jobs; each forwards to the instance
     * member named in its body with no extra logic.
     */
    public static void delegateShowDeleteMemberDialog(ConversationNewGroupChatDetailActivity activity, ContactPersonInfo member) {
        activity.showDeleteMemberDialog(member);
    }

    public static void delegateOpenFriendRequest(ConversationNewGroupChatDetailActivity activity, String uid, boolean isFollow) {
        activity.openFriendRequest(uid, isFollow);
    }

    /**
     * Sets exitPending and returns the value it was given.
     */
    public static boolean setExitPending(ConversationNewGroupChatDetailActivity activity, boolean a) {
        activity.exitPending = a;
        return a;
    }

    public static ContactPersonDao delegateGetContactManager(ConversationNewGroupChatDetailActivity activity) {
        return activity.contactManager;
    }

    public static ContactPersonInfo delegateCreateContactInfo(ConversationNewGroupChatDetailActivity activity, String memberId) {
        return activity.createContactInfo(memberId);
    }

    public static int delegateGetMemberLimit(ConversationNewGroupChatDetailActivity activity) {
        return activity.memberLimit;
    }

    public static void delegateQuitOrDismissGroup(ConversationNewGroupChatDetailActivity activity, final EMGroup finalGroup, final boolean dismiss) {
        activity.quitOrDismissGroup(finalGroup, dismiss);
    }

    public static void delegateDismissGroup(ConversationNewGroupChatDetailActivity activity, EMGroup group) {
        activity.dismissGroup(group);
    }

    public static boolean delegateIsClassChat(ConversationNewGroupChatDetailActivity activity) {
        return activity.classChat;
    }

    public static void delegateShowAddAdminDialog(ConversationNewGroupChatDetailActivity activity, ContactPersonInfo member) {
        activity.showAddAdminDialog(member);
    }

    public static void delegateSetAdminRole(ConversationNewGroupChatDetailActivity activity, ContactPersonInfo member, boolean isSet) {
        activity.setAdminRole(member, isSet);
    }

    public static void delegateMuteMember(ConversationNewGroupChatDetailActivity activity, ContactPersonInfo member, boolean mute) {
        activity.muteMember(member, mute);
    }

    public static void delegateForwardGroupCard(ConversationNewGroupChatDetailActivity activity) {
        activity.forwardGroupCard();
    }

    public static void delegateRemoveMember(ConversationNewGroupChatDetailActivity activity, ContactPersonInfo member) {
        activity.removeMember(member);
    }

    /**
     * Returns contactList, the full member list, which the partial snapshots and removeMember
     * update.
     */
    public static ArrayList delegateGetDisplayMembers(ConversationNewGroupChatDetailActivity activity) {
        return activity.contactList;
    }

    public static void delegateObserveMemberInfos(ConversationNewGroupChatDetailActivity activity, List conatactIds) {
        activity.observeMemberInfos(conatactIds);
    }

    public static void delegateUpdateMemberView(ConversationNewGroupChatDetailActivity activity) {
        activity.updateMemberView();
    }
}
