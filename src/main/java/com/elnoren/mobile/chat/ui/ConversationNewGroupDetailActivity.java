/*
 * Shows an instant-messaging group's detail screen: a member list with a group header and a paging
 * footer, and actions for the owner or admins to mute, remove or appoint members, and for the
 * current user to leave or dismiss the group. onCreate resolves the group from the intent, works
 * out the caller's permissions, builds the adapter over displayedMembers, and calls initData,
 * which adds the owner to the list and starts refreshMembers. refreshMembers looks up each member
 * id in the local contact store on a single-thread executor and fills allMembers;
 * refreshMemberList then copies up to memberLimit of them into displayedMembers. Each member
 * action runs server and IM SDK calls in a background job, then rebuilds the list and sets a
 * result code; leaving or dismissing finishes with RESULT_EXIT. Class groups first send a signed
 * request to a separate class service, then make the usual group call.
 */
package com.elnoren.mobile.chat.ui;

import android.content.DialogInterface;
import android.content.Intent;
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

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatFileManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.ConversationInfoFooter;
import com.elnoren.mobile.chat.widget.ConversationNewInfoHeader;
import com.elnoren.mobile.common.CommonConstants;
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
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.contacts.ContactPersonDao;
import app.chat3.CustomerServiceApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.HashUtil;
import analytics.Analytics;
import selection.ContactSelectionCache;
import chat.model.GroupTypeId;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as the listener for both the group header and the footer, so their dismiss, quit and
 * add-member buttons land in onDismissGroup, onQuitGroup and onAddMemberClick here. The annotation
 * and the tracing calls in the lifecycle methods hook the activity into performance
 * instrumentation.
 */
@NBSInstrumented
public class ConversationNewGroupDetailActivity extends BaseActivity2 implements ConversationNewInfoHeader.GroupInfoHeaderListener,
        ConversationInfoFooter.GroupInfoFooterListener {
    /**
     * onActivityResult switches on these request codes. An add-member result rebuilds the list and
     * reloads the group. A friend-validation result only redraws the rows. A member-info result
     * always rebuilds, whatever its result code.
     */
    public static final int REQUEST_ADD_MEMBER = 22;
    public static final int REQUEST_MEMBER_INFO = 23;
    public static final int REQUEST_VALIDATE_FRIEND = 65287;
    /**
     * Amount added to memberLimit each time the footer's "more" view is tapped.
     */
    public static final int MEMBER_PAGE_SIZE = 20;

    public GroupMemberAdapter2 memberAdapter;
    public SwipeListView memberListView;
    public Button btnLeft;
    public TextView titleView;
    public Button btnRight;
    public List<UserFlower> flowers = null;
    public ConversationNewInfoHeader groupInfoHeader;
    public View titleBarView;
    public ContactPersonDao contactManager;
    /**
     * Set in initData by comparing the group owner with the signed-in account's uid.
     */
    public boolean isOwner = false;
    public EMGroup group;
    public String groupId;
    public AttentionManager conversationManager;
    /**
     * Cleared on the background thread when the group has at most one member id, and by a back
     * press, which also rebuilds the list.
     */
    public boolean editMode = false;
    /**
     * Most cached members shown in the list. It starts at 5 and grows by MEMBER_PAGE_SIZE on each
     * tap of "more": 5, 25, 45, and so on.
     */
    public int memberLimit = 5;
    public ConversationInfoFooter groupInfoFooter;
    public ChatCourseInfo courseInfo;
    /**
     * Result code set before finish() when the user has left or dismissed the group.
     */
    public static final int RESULT_EXIT = 2;
    /**
     * Every member resolved so far, with the owner first. Only the UI thread replaces its
     * contents, from snapshots or from the final result of refreshMembers.
     */
    public ArrayList<ContactPersonInfo> allMembers;
    /**
     * The slice of allMembers the adapter shows. The adapter is built over this same instance, so
     * the list is cleared and refilled in place, never reassigned.
     */
    public ArrayList<ContactPersonInfo> displayedMembers;
    public boolean isClassGroup;
    public View loadingView;
    /**
     * The pending remote load of contacts that were missing; observeContacts keeps only one of
     * these observed at a time.
     */
    public LiveData<List<ContactPersonInfo>> membersLiveData;
    /**
     * A single thread, so the background work of refreshMembers and reloadGroupInfo runs one job
     * at a time, in the order submitted.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created during construction on the main thread, so the delayed footer check in
     * refreshMemberList runs on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Asks UserInfoLoadManager to fetch the given uids. When a non-empty result arrives, the whole
     * list is rebuilt so that the newly loaded contacts replace their uid-only placeholders.
     */
    public final void observeContacts(List<String> uids) {
        if (membersLiveData != null) {
            // Removes the observer of the previous load first. Without this, each rebuild that
            // still finds missing contacts would add another observer, and the rebuilds would
            // multiply.
            membersLiveData.removeObservers(this);
        }
        membersLiveData = UserInfoLoadManager.getInstance(this)
                .loadGroupPersons(uids);
        membersLiveData.observe(this, new Observer<List<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfos) {
                // Ignores null or empty deliveries, so a load that returns nothing does not
                // trigger a rebuild.
                if (contactPersonInfos != null && !contactPersonInfos.isEmpty()) {
                    refreshMembers(false);
                }
            }
        });
    }


    /**
     * Confirmation before a member is made admin. Class groups and regular groups get different
     * message text. Only the positive button acts, by calling updateAdminRole with appoint set to
     * true; cancel just closes the dialog.
     */
    public final void showSetAdminDialog(final ContactPersonInfo member) {
        final CustomerDialog customerDialog = new CustomerDialog(this);
        if (isClassGroup) {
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
            public void onClick(DialogInterface dialog, int which) {
                updateAdminRole(member, true);
            }
        });
        customerDialog.show();
    }

    /**
     * Confirmation before removing a member. The delete button starts removeMember; cancel only
     * closes the dialog.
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
                removeMember(member);
            }
        });
        customerDialog.show();
    }

    /**
     * Shows one more page of cached members. For example, with 33 member ids the limit goes from 5
     * to 25 and then to 45, and at 45 refreshMemberList lists them all and hides the "more" view.
     */
    public void loadMoreMembers() {
        memberLimit += MEMBER_PAGE_SIZE;
        refreshMemberList();
    }

    /**
     * Rebuilds allMembers from the group's admin and member id lists. Contacts are looked up in
     * the local store on the shared executor, and partial results are posted to the UI every 5
     * members. With forceReload, known contacts are also queued for a remote refresh; without it,
     * only the missing ones are.
     */
    public void refreshMembers(final boolean forceReload) {
        if (group == null) {
            return;
        }
        // Admins come before ordinary members, and the owner is then moved to the front.
        List<String> temp = new ArrayList<>(group.getAdminList());
        temp.addAll(group.getMembers());
        if (group != null) {
            // 群主排在最前面
            String owner = group.getOwner();
            // Removes the first occurrence of the owner and inserts it at index 0. For admins [a]
            // and members [b, c] with owner o, the list becomes [o, a, b, c], and the owner
            // appears once even if a source list already held it.
            temp.remove(owner);
            temp.add(0, owner);
        }
        final List<String> memberIds = temp;
        // The label shows the id count, which includes the owner, before any contact has been
        // resolved.
        groupInfoHeader.memberLayout.setVisibility(View.VISIBLE);
        groupInfoHeader.memberLabel.setText(getString(R.string.pcenter_contents_member) + "(" + memberIds.size() + "");
        // Filled by the worker thread and read only in onComplete, after the background work has
        // finished.
        final List<String> uidsToLoad = new ArrayList<>();
        JobFactory.createRetryJob().submit(new BackgroundWork<ArrayList<ContactPersonInfo>>() {
            @Override
            public ArrayList<ContactPersonInfo> doInBackground() {
                ArrayList<ContactPersonInfo> members = new ArrayList<ContactPersonInfo>();
                // If group is null the result is empty, so onComplete clears the list. A null id
                // list returns null, which onComplete also treats as empty.
                if (group == null) {
                    return members;
                }
                if (memberIds == null) {
                    return null;
                }
                // A group with one id (only the owner) leaves edit mode.
                if (memberIds.size() <= 1) {
                    editMode = false;
                }
                String owner = group.getOwner();
                int count = 0;
                for (String uid : memberIds) {
                    ContactPersonInfo info = null;
                    try {
                        // A failed lookup is printed and leaves info null, so the member is
                        // treated as missing from the store.
                        info = contactManager.getPersonByUid(uid);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        // Stores the mute state on the contact so the adapter and removeMember can
                        // read it: 1 when ChatManager reports the uid muted in this group, else 0.
                        if (ChatManager.isGroupMuted(group, uid)) {
                            info.setMute(1);
                        } else {
                            info.setMute(0);
                        }
                        // Manager level: 5 for the owner, 1 for an admin, 0 for anyone else.
                        if (uid.equals(owner)) {
                            info.setManager(5);
                        } else if (ChatManager.isAdminInList(group, uid)) {
                            info.setManager(1);
                        } else {
                            info.setManager(0);
                        }
                        members.add(info);
                        if (forceReload) {
                            uidsToLoad.add(uid);
                        }
                    } else {
                        // Members not found locally are still listed as uid-only entries and
                        // always queued for a remote load. An empty uid makes createContactInfo
                        // return null.
                        members.add(createContactInfo(uid));
                        uidsToLoad.add(uid);
                    }
                    count++;
                    // Posts a copy of the progress after every 5 members. With 12 ids and a limit
                    // of 5, snapshots of 5 and 10 are posted; the first one re-renders the list
                    // and the second only updates allMembers.
                    if (count % 5 == 0) {
                        // Copied because members keeps growing on the worker thread while the UI
                        // thread reads the snapshot.
                        final ArrayList<ContactPersonInfo> finalData = new ArrayList<>(members);
                        ConversationNewGroupDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ImageLoader2.isActivityDestroyed(ConversationNewGroupDetailActivity.this)) {
                                    return;
                                }
                                // A snapshot is applied only when it is larger than the current
                                // list. This stops an early snapshot from shrinking a list that is
                                // already bigger, such as one left from an earlier rebuild.
                                if (!finalData.isEmpty() && allMembers.size() < finalData.size()) {
                                    allMembers.clear();
                                    allMembers.addAll(finalData);
                                    // Re-renders only while the cache still fits the visible
                                    // limit. Larger caches wait for onComplete, which always
                                    // renders.
                                    if (allMembers.size() <= memberLimit) {
                                        refreshMemberList();
                                    }
                                }
                            }
                        });
                    }
                }
                return members;
            }
        }, executor).enqueue(new TaskCallback<ArrayList<ContactPersonInfo>>() {
            @Override
            public void onComplete(ArrayList<ContactPersonInfo> data) {
                if (ImageLoader2.isActivityDestroyed(ConversationNewGroupDetailActivity.this)) {
                    return;
                }
                allMembers.clear();
                if (data != null) {
                    allMembers.addAll(data);
                }
                if (!uidsToLoad.isEmpty()) {
                    observeContacts(uidsToLoad);
                }
                refreshMemberList();
            }

            // Failures are ignored; the list keeps whatever the snapshots last put in it.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Copies the visible part of allMembers into displayedMembers and switches the footer between
     * the "more" view and the loading footer. It reads group, so group must be non-null.
     */
    public final void refreshMemberList() {
        displayedMembers.clear();
        // The total counts admins and members plus one for the owner. With 2 admins and 30 members
        // the total is 33: a limit of 5 shows 5 rows with "more", and a limit of 45 shows every
        // cached row without it.
        if (memberLimit >= group.getAdminList().size() + group.getMembers().size() + 1) {
            // 现在成员列表的成员总数已经覆盖了已经缓存的所有数据，显示全部成员列表。
            // 不用显示“更多全部加载更多成员”
            displayedMembers.addAll(allMembers);
            groupInfoFooter.memberMoreView.setVisibility(View.GONE);
            groupInfoFooter.loadFooterView.setVisibility(View.VISIBLE);
        } else {
            groupInfoFooter.memberMoreView.setVisibility(View.VISIBLE);
            groupInfoFooter.loadFooterView.setVisibility(View.GONE);
            // With 12 cached and a limit of 25, all 12 are shown and "more" stays visible, because
            // the group has more ids than are cached so far.
            if (memberLimit < allMembers.size()) {
                // 现在需要显示的成员列表没有全部覆盖已缓存的数据，所以只显示已缓存数据中的前面一部分
                displayedMembers.addAll(allMembers.subList(0, memberLimit));
            } else {
                // 已经缓存的所有数据的成员数量已经不足成员列表了
                displayedMembers.addAll(allMembers);
            }
        }

        // 成员较少时，延迟检查列表是否已全部显示，是则隐藏加载底栏
        if ((group.getAdminList().size() + group.getMembers().size()) < 5) {
            // Small groups only (fewer than 5 admin and member ids). After 50 ms, once the rows
            // are laid out, if the list is scrolled to the top the footer tip is hidden. The
            // loading footer is also hidden when every item fits on screen or no child views
            // exist.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops if the list has scrolled away from its first item.
                    if (memberListView.getFirstVisiblePosition() > 0) {
                        return;
                    }
                    if (memberListView.getChildAt(0).getTop() > 0) {
                        return;
                    }
                    memberListView.hideFooterTip();
                    if (memberListView.getChildCount() >= memberListView.getCount() || memberListView.getChildCount() == 0) {
                        groupInfoFooter.loadFooterView.setVisibility(View.GONE);
                    }
                }
            }, 50);
        }
        // The adapter is created in onCreate before initData's first refresh, so this check covers
        // any call made before it exists.
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismissGroup(final EMGroup group) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.dismiss_chat_message)
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(R.string.grouplist_Dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissGroup(group);
                    }
                });
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onAddMemberClick() {
        openAddMember();
    }

    /**
     * Builds a placeholder holding only the uid, used until the contact is loaded. An empty uid
     * gives null.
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
     * Removes one member. The member is first unmuted on the IM server if muted, then removed
     * through the app server by their puid. Class groups need a class-service call and then a
     * course-group call; other groups need a single call. On success the group is fetched again
     * and cached, and the list is rebuilt.
     */
    public final void removeMember(final ContactPersonInfo member) {
        // Clears the overlay's background color before showing it over the list while the job
        // runs.
        loadingView.setBackgroundColor(0);
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {

            @Override
            public Boolean doInBackground() {
                try {
                    // The mute state comes from the flag set in refreshMembers.
                    if (member.getMute() == 1) {
                        List<String> users = new ArrayList<String>();
                        users.add(member.getUid());
                        EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, users);// 环信服务器操作
                    }
                    List<String> listNames = new ArrayList<>();
                    // The server call needs the puid. It is read from the local contact store, and
                    // the removal fails at once if the contact or its puid is missing.
                    ContactPersonInfo person = contactManager.getPersonByUid(member.getUid());
                    if (person != null && !TextUtils.isEmpty(person.getPuid())) {
                        listNames.add(person.getPuid());
                    } else {
                        return Boolean.FALSE;
                    }
                    Response<TData<String>> reponse = null;
                    if (isClassGroup){
                        Map<String, String> params = new HashMap<>();
                        String clazzNum = groupId;
                        // The class service takes the group id as chatId, the member's puid as
                        // userIds, the signed-in account's puid as opUser, and a hash over the
                        // class id and member puid as a signature.
                        params.put("chatId", "" + clazzNum);
                        String studentUid = person.getPuid();
                        params.put("userIds", studentUid);
                        String puid = AccountManager.getInstance().getAccount().getPuid();
                        params.put("opUser", puid);
                        String sign = HashUtil.hash(clazzNum + studentUid + "");
                        params.put("", sign);
                        // Runs synchronously with execute(), which is fine here because this code
                        // is on the job's worker thread.
                        Response<String> exp = RetrofitProvider.createTokenRetrofit("https://cv-p.elnoren.com/")
                                .create(CustomerServiceApi.class)
                                .removeClassMember(params).execute();
                        if (exp != null && exp.body() != null) {
                            try {
                                JSONObject json = new JSONObject(exp.body());
                                // Only a JSON result of 1 counts as success; a missing field
                                // defaults to 0 and fails. A body that is not JSON also fails.
                                int result = json.optInt("result", 0);
                                if (result != 1) {
                                    return Boolean.FALSE;
                                }
                                // listNames.toString() sends the puids in List's bracketed form,
                                // for example "[12345]".
                                reponse = RetrofitProvider.createTokenRetrofit("https://learn.elnoren.com/")
                                        .create(CustomerServiceApi.class)
                                        .removeCourseGroupMembers(groupId, listNames.toString()).execute();
                            } catch (JSONException e) {
                                return Boolean.FALSE;
                            }
                        }else {
                            return Boolean.FALSE;
                        }
                    }else {
                        reponse = RetrofitProvider.createTokenRetrofit("https://learn.elnoren.com/")
                                .create(CustomerServiceApi.class)
                                .removeGroupMembers(groupId, listNames.toString()).execute();
                    }
                    // Success needs a body whose result is 1. Then the group is fetched from the
                    // server and cached, replacing the group field from the worker thread.
                    if (reponse != null && reponse.body() != null && reponse.body().getResult() == 1) {
                        group = ChatManager.fetchGroup(groupId, true);
                        ChatManager.cacheGroup(group);
                        return Boolean.TRUE;
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return Boolean.FALSE;
            }

        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    // Stops after the first match; removing inside a for-each and then continuing
                    // would throw ConcurrentModificationException.
                    for (ContactPersonInfo contact : allMembers) {
                        if (member.getUid().equals(contact.getUid())) {
                            allMembers.remove(contact);
                            break;
                        }
                    }
                    refreshMembers(false);
                    setResult(1, null);
                } else {
                    CxToast.makeText(ConversationNewGroupDetailActivity.this, "").show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Hides the overlay and shows a toast when the job reports an error.
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(ConversationNewGroupDetailActivity.this, "").show();
            }
        });
    }

    /**
     * Dismisses the group through the app server. The response is observed as LiveData with
     * observeForever, so the observer is not tied to this activity's lifecycle, which is why the
     * callback checks isFinishing.
     */
    public final void dismissGroup(final EMGroup group) {
        final String chatId = group.getGroupId();
        RetrofitProvider.createRetrofitMaybeToken("https://learn.elnoren.com/", true)
                .create(CustomerServiceApi.class)
                .dismissGroup(group.getGroupId())
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                        if (isFinishing()) {
                            return;
                        }
                        // Responses that are not successful are ignored without a toast.
                        if (apiResponse.isSuccess()) {
                            TData<String> response = apiResponse.data;
                            String message = "";
                            if (response != null) {
                                // A result of 1 removes every local trace of the group. It deletes
                                // the folder entry, the local conversation with its messages (the
                                // true flag), and the chat files, and posts a GroupTypeId event
                                // for other screens. The activity then closes with RESULT_EXIT if
                                // it still exists.
                                if (response.getResult() == 1) {
                                    ConversationFolderManager.getInstance(ContextHelper.getContext())
                                            .deleteGroupFromFolder(chatId, null);
                                    EMClient.getInstance().chatManager().deleteConversation(chatId, true);
                                    EventBus.getDefault().post(new GroupTypeId(1, chatId));
                                    ChatFileManager.getInstance(ContextHelper.getContext()).clearChatFiles(chatId, null);
                                    if (!ImageLoader2.isActivityDestroyed(ConversationNewGroupDetailActivity.this)) {
                                        ConversationNewGroupDetailActivity.this.setResult(ConversationNewGroupDetailActivity.RESULT_EXIT);
                                        ConversationNewGroupDetailActivity.this.finish();
                                    }
                                    return;
                                }
                                // Any other result shows the server's error message in a toast, or
                                // an empty message when there is none.
                                if (!TextUtils.isEmpty(response.getErrorMsg())) {
                                    message = response.getErrorMsg();
                                }
                            }
                            CxToast.makeText(ContextHelper.getContext(), message).show();
                        }
                    }
                });
    }

    @Override
    public void onQuitGroup(final EMGroup group, final boolean isOwner) {
        String message = getString(R.string.exit_chat_message);
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(isOwner ? getString(R.string.dismiss_chat_message) : message)
                .setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.setPositiveButton(getString(isOwner ? R.string.grouplist_Dismiss : R.string.grouplist_Quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitOrDismissGroup(group, isOwner);
                    }
                });
        dialog.show();
        // Registers the dialog with PopupManager as well as showing it.
        PopupManager.getInstance().addDialog(dialog);
    }

    /**
     * Owners (dismiss true) destroy the group directly through the IM SDK. Others remove their own
     * puid through the app server, with the same two-step class-group flow as removeMember. On
     * success the folder entry, event and chat files are handled as in dismissGroup, but the local
     * conversation is not deleted, and the activity finishes with RESULT_EXIT.
     */
    public final void exitOrDismissGroup(final EMGroup group, final boolean dismiss) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {

            @Override
            public Boolean doInBackground() {
                try {
                    if (dismiss) {
                        EMClient.getInstance().groupManager().destroyGroup(group.getGroupId());
                        return Boolean.TRUE;
                    } else {
                        Response<TData<String>> reponse = null;
                        List<String> listId = new ArrayList<>();
                        // The member to remove is the signed-in account, so its puid goes in both
                        // userIds and opUser.
                        listId.add(AccountManager.getInstance().getAccount().getPuid());
                        if (isClassGroup){
                            Map<String, String> params = new HashMap<>();
                            String clazzNum = groupId;
                            params.put("chatId", "" + clazzNum);
                            String studentUid = AccountManager.getInstance().getAccount().getPuid();
                            params.put("userIds", studentUid);
                            String puid = AccountManager.getInstance().getAccount().getPuid();
                            params.put("opUser", puid);
                            String sign = HashUtil.hash(clazzNum + studentUid + "");
                            params.put("", sign);
                            Response<String> exp = RetrofitProvider.createTokenRetrofit("https://cv-p.elnoren.com/")
                                    .create(CustomerServiceApi.class)
                                    .removeClassMember(params).execute();
                            if (exp != null && exp.body() != null) {
                                try {
                                    JSONObject json = new JSONObject(exp.body());
                                    int result = json.optInt("result", 0);
                                    if (result != 1) {
                                        return Boolean.FALSE;
                                    }
                                    reponse = RetrofitProvider.createTokenRetrofit("https://learn.elnoren.com/")
                                            .create(CustomerServiceApi.class)
                                            .removeCourseGroupMembers(groupId, listId.toString()).execute();
                                } catch (JSONException e) {
                                    return Boolean.FALSE;
                                }
                            }else {
                                return Boolean.FALSE;
                            }
                        }else {
                            reponse = RetrofitProvider.createTokenRetrofit("https://learn.elnoren.com/")
                                    .create(CustomerServiceApi.class)
                                    .removeGroupMembers(groupId, listId.toString()).execute();
                        }
                        // Only a body with result 1 counts as having left. Every other path
                        // returns FALSE and shows a toast.
                        if (reponse != null && reponse.body() != null && reponse.body().getResult() == 1) {
                            return Boolean.TRUE;
                        }
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return Boolean.FALSE;
            }

        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    // This order applies only to success. The result code is set before finish()
                    // so the caller receives RESULT_EXIT.
                    ConversationFolderManager.getInstance(ConversationNewGroupDetailActivity.this).deleteGroupFromFolder(group.getGroupId(), null);
                    EventBus.getDefault().post(new GroupTypeId(1, group.getGroupId()));
                    setResult(RESULT_EXIT);
                    ChatFileManager.getInstance(ConversationNewGroupDetailActivity.this).clearChatFiles(group.getGroupId(), null);
                    finish();
                } else {
                    CxToast.makeText(ConversationNewGroupDetailActivity.this, "").show();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(ConversationNewGroupDetailActivity.this, "").show();
            }
        });
    }

    /**
     * Opens a member's profile with the group details as JSON, a from-group-chat flag and the
     * course info. The return always triggers a rebuild through REQUEST_MEMBER_INFO.
     */
    public void openMemberInfo(String uid) {
        Intent intent = ProfileIntents.createIntentWithUid(this, null, uid);
        intent.putExtra("extroInfo", buildExtraInfo());
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_GROUP_CHAT);
        intent.putExtra("clazzData", courseInfo);
        startActivityForResult(intent, REQUEST_MEMBER_INFO);
    }

    /**
     * Builds the group JSON for the profile screen. Owner name and puid are added only when the
     * owner is in the local store. Any exception is printed and the fields added so far are still
     * returned, so a null group gives "{}".
     */
    public final String buildExtraInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatId", group.getGroupId());
            // A default group name is sent as an empty chatName.
            jsonObject.put("chatName", ChatManager.isGroupNameDefault(group) ? "" : group.getGroupName());
            ContactPersonInfo contactInfo = contactManager.getPersonByUid(group.getOwner());
            if (contactInfo != null) {
                jsonObject.put("groupOwner", contactInfo.getShowName());
                jsonObject.put("groupOwnerPuid", contactInfo.getPuid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Mutes or unmutes one member on the IM server. On success the list is rebuilt, so the new
     * mute flag is read again, and result code 1 is set.
     */
    public final void muteMember(ContactPersonInfo member, final boolean mute) {
        loadingView.setBackgroundColor(0);
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {

            @Override
            public Boolean doInBackground() {
                try {
                    List<String> users = new ArrayList<String>();
                    users.add(member.getUid());
                    // Muting passes a fixed duration to the SDK; unmuting takes only the member
                    // list.
                    if (mute) {
                        // 可以设置禁言的时长
                        EMClient.getInstance().groupManager().muteGroupMembers(groupId, users, 31104000000L);// 环信服务器操作
                    } else {
                        EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, users);// 环信服务器操作
                    }
                    return Boolean.TRUE;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return Boolean.FALSE;
            }

        }).enqueue(new TaskCallback<Boolean>() {

            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    refreshMembers(false);
                    setResult(1, null);
                } else {
                    CxToast.makeText(ConversationNewGroupDetailActivity.this, "").show();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(ConversationNewGroupDetailActivity.this, "").show();
            }
        });

    }

    /**
     * Makes a member admin or removes their admin role. Class groups first need the class service
     * to accept a role change ("1" to appoint, "3" to dismiss), signed over class id, member puid
     * and role. The IM SDK admin change follows, and appointing also unmutes a muted member. The
     * group is then fetched from the server and cached before the list is rebuilt.
     */
    public final void updateAdminRole(final ContactPersonInfo member, final boolean appoint) {
        loadingView.setBackgroundColor(0);
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    Response<String> reponse = null;
                    if (isClassGroup) {
                        Map<String, String> params = new HashMap<>();
                        String clazzNum = groupId;
                        params.put("chatId", "" + clazzNum);
                        String studentUid = member.getPuid();
                        params.put("userIds", studentUid);
                        String puid = AccountManager.getInstance().getAccount().getPuid();
                        params.put("opUser", puid);
                        String role = appoint ? "1" : "3";
                        params.put("role", role);
                        String sign = HashUtil.hash(clazzNum + studentUid + role + "");
                        params.put("", sign);
                        // Uses the puid stored on the member row, not a fresh lookup as
                        // removeMember does.
                        reponse = RetrofitProvider.createTokenRetrofit("https://cv-p.elnoren.com/").create(CustomerServiceApi.class).updateMemberRole(params).execute();
                        if (reponse != null && reponse.body() != null) {
                            try {
                                JSONObject json = new JSONObject(reponse.body());
                                int result = json.optInt("result", 0);
                                // The IM admin change runs only after the class service has
                                // returned result 1. Any other result, an empty body or JSON that
                                // fails to parse returns FALSE.
                                if (result == 1) {
                                    if (appoint) {
                                        EMClient.getInstance().groupManager().addGroupAdmin(groupId, member.getUid());
                                        if (member.getMute() == 1) {
                                            List<String> users = new ArrayList<String>();
                                            users.add(member.getUid());
                                            EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, users);// 环信服务器操作
                                        }
                                    } else {
                                        EMClient.getInstance().groupManager().removeGroupAdmin(groupId, member.getUid());
                                    }
                                    group = ChatManager.getGroupFromServer2(groupId);
                                    ChatManager.cacheGroup(group);
                                    return Boolean.TRUE;
                                }
                            } catch (JSONException e) {
                                return Boolean.FALSE;
                            }
                        }
                        return Boolean.FALSE;
                    } else {
                        // Other groups change the admin role only through the IM SDK.
                        if (appoint) {
                            EMClient.getInstance().groupManager().addGroupAdmin(groupId, member.getUid());
                            if (member.getMute() == 1) {
                                List<String> users = new ArrayList<String>();
                                users.add(member.getUid());
                                EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, users);// 环信服务器操作
                            }
                        } else {
                            EMClient.getInstance().groupManager().removeGroupAdmin(groupId, member.getUid());
                        }
                        group = ChatManager.getGroupFromServer2(groupId);
                        ChatManager.cacheGroup(group);
                        return Boolean.TRUE;
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return Boolean.FALSE;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    refreshMembers(false);
                    setResult(1, null);
                } else {
                    CxToast.makeText(ConversationNewGroupDetailActivity.this, "").show();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(ConversationNewGroupDetailActivity.this,  "").show();
            }
        });
    }

    /**
     * Opens the contact picker in add-member mode for this group. Before launch, the current
     * allMembers list is passed to ContactSelectionCache, and the result comes back as
     * REQUEST_ADD_MEMBER. Nothing happens without a group.
     */
    public void openAddMember() {
        if (null != group) {
            Intent intent = new Intent(this, AllContactNewFragment2.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("classChat", isClassGroup);
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.putInt(CommonConstants.KEY_CHOOSE_MODE, CommonConstants.CHOOSE_MODE_ADD_MEMBER);
            bundle.putInt("newTeamDept", 2);
            bundle.putString("from", "addGroupMember");
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("chatSign", 2);
            bundle.putString("", group.getGroupId());
            ContactSelectionCache.setExistingMembers(allMembers);

            intent.putExtras(bundle);
            startFragmentForResult(intent, REQUEST_ADD_MEMBER);
            if (!isClassGroup) {
                // The analytics event is sent only for groups that are not class groups.
                Analytics.trackAddMember();
            }
        }
    }

    /**
     * Opens friend validation for the uid. isAdd is passed inverted, so the add-friend row action
     * passes false and the open-chat action passes true.
     */
    public final void sendFriendRequest(final String uid, boolean isAdd) {
        ValidateFriendActivity.startByUid(
                ConversationNewGroupDetailActivity.this, REQUEST_VALIDATE_FRIEND, uid, !isAdd);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == RESULT_OK) {
                // Creates the footer only if initData has not done so already, then wires "more"
                // to loadMoreMembers.
                if (groupInfoFooter == null) {
                    groupInfoFooter = new ConversationInfoFooter(this);
                    memberListView.addFooterView(groupInfoFooter);
                    groupInfoFooter.memberMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMoreMembers();
                        }
                    });
                }
                // Rebuilds from the group currently held, shows the member section if the adapter
                // has rows, and then reloadGroupInfo fetches the server's copy and rebuilds again
                // with the new members.
                refreshMembers(false);
                if (memberAdapter != null && memberAdapter.getCount() > 0) {
                    groupInfoHeader.memberLayout.setVisibility(View.VISIBLE);
                }
                reloadGroupInfo();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == RESULT_OK) {
                // Only redraws the existing rows.
                memberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_MEMBER_INFO) {
            refreshMembers(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            editMode = false;
            refreshMembers(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_detail);

        contactManager = ContactPersonDao.getInstance(this);
        initViews();
        conversationManager = new AttentionManager(this);
        flowers = new ArrayList<UserFlower>();
        titleView.setText(getString(R.string.pcenter_wechat_GroupChatInfo));
        displayedMembers = new ArrayList<>();
        allMembers = new ArrayList<>();

        // The group id comes from the "imGroupName" extra. An empty id leaves group null and
        // closes the screen.
        groupId = getIntent().getStringExtra("imGroupName");
        if (!TextUtils.isEmpty(groupId)) {
            group = ChatManager.getGroupAndCache(groupId);
        }
        // Closes with a toast when the group cannot be found, ending the create trace first
        // because the method returns early.
        if (group == null) {
            CxToast.makeText(this, "").show();
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        courseInfo = (ChatCourseInfo) getIntent().getParcelableExtra("courseInfo");

        final GroupAuth groupAuth = new GroupAuth();
        String myUid = AccountManager.getInstance().getAccount().getUid();
        isClassGroup = ChatManager.isClassGroup(group);
        boolean instructorParticipate = ChatManager.isInstructorParticipate(group);
        // The owner and admins get the mute settings and swipe actions. They can delete members
        // unless ChatManager reports an instructor taking part. Only the owner can appoint admins,
        // under the same condition.
        if (group.getOwner().equals(myUid) || ChatManager.isAdminInList(group, myUid)) {
            groupAuth.setShowSignbanSet(1);
            if (!instructorParticipate) {
                groupAuth.setDelMem(1);
            }
            if (group.getOwner().equals(myUid) && !instructorParticipate) {
                groupAuth.setAddManager(1);
            }
            memberListView.setSwipeMode(SwipeListView.MODE_RIGHT);
        }
        // The adapter gets displayedMembers itself, so refreshMemberList changes reach it through
        // notifyDataSetChanged.
        memberAdapter = new GroupMemberAdapter2(this, displayedMembers, groupAuth, flowers, isClassGroup);
        memberAdapter.setFollowStatusManager(conversationManager);
        // Row actions from the adapter. Each first closes the open swipe row and ignores a null
        // member. Removing and appointing ask for confirmation; muting and dismissing an admin run
        // at once.
        memberAdapter.setListener(new GroupMemberAdapter2.GroupMemberListener() {

            @Override
            public void onRemoveMember(ContactPersonInfo delMember) {
                memberListView.closeItem();
                if (delMember == null) {
                    return;
                }
                showDeleteMemberDialog(delMember);
            }

            @Override
            public void onAddFriend(ContactPersonInfo member) {
                sendFriendRequest(member.getUid(), true);
            }

            @Override
            public void onOpenChat(ContactPersonInfo member) {
                sendFriendRequest(member.getUid(), false);
            }

            @Override
            public void onMute(ContactPersonInfo member) {
                memberListView.closeItem();
                if (member == null) {
                    return;
                }
                muteMember(member, true);
            }

            @Override
            public void onDismissTeacher(ContactPersonInfo member) {
                memberListView.closeItem();
                if (member == null) {
                    return;
                }

                updateAdminRole(member, false);
            }

            @Override
            public void onUnmute(ContactPersonInfo member) {
                memberListView.closeItem();
                if (member == null) {
                    return;
                }
                muteMember(member, false);
            }

            @Override
            public void onAppointTeacher(ContactPersonInfo member) {
                memberListView.closeItem();
                if (member == null) {
                    return;
                }
                showSetAdminDialog(member);
            }

        });
        // Adds the header and footer before setAdapter, as ListView requires on older platform
        // versions, and starts the first member load.
        initData();
        memberListView.setAdapter(memberAdapter);
        memberListView.setHasMoreData(false);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The header view was added without data, so clicks on it return null here and are
                // ignored. Rows whose member type is not 0 are ignored too.
                ContactPersonInfo contacts = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (contacts == null) {
                    return;
                } else if (contacts.getMemberType() != 0) {
                    // 不是正常的成员
                    return;
                }
                openMemberInfo(contacts.getUid());
            }
        });
        loadingView.setBackgroundColor(0);
        // Tapping the title bar scrolls the list back to the top.
        titleBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                memberListView.smoothScrollToPosition(0);
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        conversationManager.onDetach();
        super.onDestroy();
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
        //界面返回，适配器刷新数据
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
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
     * Binds the title bar views. The left button is hidden but still wired to the back logic. The
     * right button shows "ok" without icons and closes the screen.
     */
    public final void initViews() {
        memberListView = (SwipeListView) findViewById(R.id.lvGroupUser);
        titleView = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        loadingView = findViewById(R.id.viewLoading);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.GONE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnRight.setText(R.string.ok);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView = findViewById(R.id.viewTitleBar);
    }

    /**
     * Fills the header and footer from the group and adds the owner's locally stored contact to
     * allMembers, so the owner appears before the background load finishes. It then starts
     * refreshMembers. Does nothing without a group.
     */
    public void initData() {
        if (group != null) {
            isOwner = group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
            // 群信息HEAD
            if (groupInfoHeader == null) {
                // The null checks mean a repeat call does not add a second header or footer.
                groupInfoHeader = new ConversationNewInfoHeader(this);
                memberListView.addHeaderView(groupInfoHeader);
            }
            if (groupInfoFooter == null) {
                groupInfoFooter = new ConversationInfoFooter(this);
                memberListView.addFooterView(groupInfoFooter);
                groupInfoFooter.memberMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMoreMembers();
                    }
                });
            }
            groupInfoHeader.setGroupInfoHeaderListener(this);
            // Course details are shown only for class groups that came with course info.
            if (isClassGroup && courseInfo != null) {
                groupInfoHeader.setChatCourseInfo(courseInfo);
            }
            groupInfoHeader.setGroupData(group);
            try {
                // A default group name leaves the title empty. Lookup failures are printed, and
                // the list still loads without the owner row.
                titleView.setText(ChatManager.isGroupNameDefault(group) ? "" : group.getGroupName());
                ContactPersonInfo contactInfo = contactManager.getPersonByUid(group.getOwner());
                if (contactInfo != null) {
                    allMembers.add(contactInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshMembers(false);
        }
    }

    /**
     * Fetches the group from the server on the shared executor, so it runs after any
     * refreshMembers work already queued. It then reads the cached group again and rebuilds the
     * list. A failed fetch is only printed, and the rebuild still uses the cached copy.
     */
    public void reloadGroupInfo() {
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    ChatManager.fetchGroup(groupId, true);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

        }, executor).enqueue(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void date) {
                group = ChatManager.getGroupAndCache(groupId);
                refreshMembers(false);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
