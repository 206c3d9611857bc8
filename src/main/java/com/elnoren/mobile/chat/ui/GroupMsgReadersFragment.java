/*
 * Shows the group members who have read, or not yet read, one message, using a record looked up by
 * msgId in ReadUsersCache. onAttach takes groupId, msgId, the read flag and an earlier person list
 * from the arguments. onActivityCreated builds the adapter, checks the cached group and calls
 * reloadReaders. reloadReaders picks the read or unread path and arms a 20-second handler message
 * that swaps in the reload view if loading has not finished. Both display methods build rows from
 * the contact cache and queue a database lookup, then a network fetch, for uids missing from it;
 * each lookup re-runs the display when it returns data.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.util.ReadUsersCache;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.contacts.ContactPersonDao;
import chat.model.GroupWrapper;
import com.android.common.utils.NetworkUtils;
import app.social.bean.AttentionItemHolder;
import task.JobFactory;

/**
 * Acts as the list's item click listener and as the adapter's item listener, so row taps and
 * friend actions in the adapter come back to this fragment.
 */
@NBSInstrumented
public class GroupMsgReadersFragment extends DefaultListFragment implements
        AdapterView.OnItemClickListener,
        ContactListAdapter2.ItemListener {

    public ContactFlowerLoader contactsHelper;
    /**
     * Handed to the adapter as its follow status manager in onActivityCreated.
     */
    public AttentionManager contactsLoader;
    /**
     * Backs the adapter; it is always cleared and refilled in place, never replaced, so the
     * adapter built over it sees each change after notifyDataSetChanged.
     */
    public ArrayList<ContactPersonInfo> personList;
    public RecentReaderFriendAdapter adapter;
    /**
     * Taken from the "allData" argument and may be null; it is the only source that filterPersons
     * searches.
     */
    public ArrayList<ContactPersonInfo> allPersons;
    public List<String> unreadUserIds;
    public java.util.List<MsgReadUserInfo> readUsers;
    /**
     * What-code of the delayed timeout check; ReloadHandler ignores any other message.
     */
    public static final int MSG_RELOAD = 65091;
    public Handler handler = new ReloadHandler(this);
    public GroupWrapper groupInfo;

    public String groupId;
    public String msgId;
    /**
     * Chooses between the read and unread paths in reloadReaders and in every callback that
     * re-runs the display.
     */
    public boolean isRead;

    /**
     * Request code passed to ValidateFriendActivity and matched again in onActivityResult.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 65091;

    public final void openPersonProfile(ContactPersonInfo person) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, person.getUid());
        startActivity(intent);
    }


    public void onDataRefreshed() {

    }

    /**
     * Runs when the timeout fires; if neither the loading view nor a pull-to-refresh is still
     * showing, loading has finished and nothing changes, otherwise the reload view is shown.
     */
    public final void reloadIfNeeded() {
        if (loadingView.getVisibility() != View.VISIBLE && !listView.isRefreshing()) {
            return;
        }

        //没数据或者刷新超时
        showEmptyState();
    }

    /**
     * Despite the name, this shows the reload view and hides the no-data tip, so the user can
     * retry rather than being told the list is empty.
     */
    public final void showEmptyState() {
        loadingView.setVisibility(View.GONE);
        listView.onRefreshComplete();
        reloadView.setVisibility(View.VISIBLE);
        noDataTip.setVisibility(View.GONE);
        searchBar.hideContainer();
    }

    public final void reloadReaders() {

        if (isRead) {
            loadReadUsers();
        } else {
            loadUnreadUsers();
        }
        // 发送一个延时发送消息（20s后）
        handler.removeMessages(MSG_RELOAD);
        handler.sendEmptyMessageDelayed(MSG_RELOAD, 20000L);
    }

    /**
     * Reads the cached record for msgId: a missing record or read list shows the reload view, an
     * empty list shows the no-data tip, and anything else is built into rows.
     */
    public final void loadReadUsers() {
        MsgReadUsers msgReadUsers = ReadUsersCache.getInstance().getReadUsersById(msgId);
        if (msgReadUsers != null && msgReadUsers.getReadUsers() != null) {
            readUsers = msgReadUsers.getReadUsers();
            // The count is only reported when the host is GroupMsgReadersActivity; other hosts get
            // the list without a count.
            if (getContext() instanceof GroupMsgReadersActivity) {
                ((GroupMsgReadersActivity) getContext()).updateReadCount(readUsers.size());
            }

            // An empty list is a real answer with no readers, so it shows the no-data tip rather
            // than the reload view used when the record is missing.
            if (readUsers.isEmpty()) {
                personList.clear();
                adapter.notifyDataSetChanged();
                noDataTip.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                searchBar.hideContainer();
                return;
            }
            showReadListOnUi();
        } else {
            showEmptyState();
        }
    }

    /**
     * Mirrors loadReadUsers for the unread id list, with the same split between a missing record,
     * an empty list and a list to display.
     */
    public final void loadUnreadUsers() {
        MsgReadUsers msgReadUsers = ReadUsersCache.getInstance().getReadUsersById(msgId);
        if (msgReadUsers != null && msgReadUsers.getUnReadUserIds() != null) {
            unreadUserIds = msgReadUsers.getUnReadUserIds();
            if (getContext() instanceof GroupMsgReadersActivity) {
                ((GroupMsgReadersActivity) getContext()).updateUnreadCount(unreadUserIds.size());
            }

            if (unreadUserIds.isEmpty()) {
                personList.clear();
                adapter.notifyDataSetChanged();
                noDataTip.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                searchBar.hideContainer();
                return;
            }
            showUnreadListOnUi();
        } else {
            showEmptyState();
        }
    }

    // 加载超时后检查是否需要显示重新加载
    public static class ReloadHandler extends Handler {
        /**
         * Keeps a direct reference to the fragment it was built with and forwards only MSG_RELOAD
         * to reloadIfNeeded.
         */
        public ReloadHandler(final GroupMsgReadersFragment fragment) {
            this.fragment = fragment;
        }

        final GroupMsgReadersFragment fragment;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RELOAD) {
                fragment.reloadIfNeeded();
            }
        }
    }

    /**
     * Returns at once for a null or empty list, so callers may pass an empty list. With no network
     * it only shows a toast; after a non-null result it rebuilds the current list from the contact
     * cache.
     */
    public final void fetchUsersFromWeb(final List<String> listUid) {
        if (listUid == null || listUid.size() == 0) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            CxToast.makeText(getContext(), R.string.exception_connect_timeout).show();
            return;
        }
        LogFacade.getInstance().log("loadUsersFromWeb = " + listUid.size());
        UserLoadManager.getInstance(getContext())
                       .loadUsersFromWebDefault(listUid, new TaskCallback(){
                           @Override
                           public void onPostExecute(Object result) {
                               if (result != null) {
                                   LogFacade.getInstance().log("loadUsersFromWeb onPostExecute");
                                   if (isRead) {
                                       showReadListOnUi();
                                   } else {
                                       showUnreadListOnUi();
                                   }
                               }
                           }
                       });
    }

    public final void showReadListOnUi() {

        // Does nothing without an attached activity. Callers include background jobs and network
        // callbacks.
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readUsers == null) {
                    return;
                }

                List<ContactPersonInfo> tmpList = new ArrayList<>();
                List<String> listUid = new ArrayList<>();

                // Null entries are skipped; a cached contact is reused when present, otherwise a
                // placeholder holding only the uid is shown and that uid is queued for lookup.
                for (int i = 0; i < readUsers.size(); i++) {
                    MsgReadUserInfo msgReadUserInfo = readUsers.get(i);
                    if (msgReadUserInfo == null) {
                        continue;
                    }
                    ContactPersonInfo personInfo = ContactPersonCache.getInstance().getPerson(
                            msgReadUserInfo.getFromUid());
                    if (personInfo == null) {
                        personInfo = new ContactPersonInfo();
                        personInfo.setUid(msgReadUserInfo.getFromUid());
                        listUid.add(msgReadUserInfo.getFromUid());
                    }
                    tmpList.add(personInfo);
                }

                // The rows are shown now with placeholders, and the lookup redraws them once
                // contacts arrive.
                loadMissingContacts(listUid);

                // 更新界面
                loadingView.setVisibility(View.GONE);
                noDataTip.setVisibility(View.GONE);
                listView.onRefreshComplete();

                personList.clear();

                if (!tmpList.isEmpty()) {
                    // Each person takes the time of the first still-unmatched entry with the same
                    // uid, and that entry is removed so duplicate uids each get their own time:
                    // entries A@5, B@9, A@7 give the persons A, B, A the times 5, 9 and 7.
                    List<MsgReadUserInfo> unmatched = new ArrayList<>(readUsers);
                    for (ContactPersonInfo person : tmpList) {
                        for (int i = 0; i < unmatched.size(); i++) {
                            MsgReadUserInfo msgReadUserInfo = unmatched.get(i);
                            if (StringUtils3.isEqual(person.getUid(), msgReadUserInfo.getFromUid())) {
                                person.setReaderTime(msgReadUserInfo.getTime());
                                unmatched.remove(i);
                                break;
                            }
                        }
                    }

                    // Sorts by read time, latest first: times 5, 9, 7 become 9, 7, 5. Equal times
                    // return 0, and Collections.sort is stable, so tied rows keep their order.
                    Collections.sort(tmpList, new Comparator<ContactPersonInfo>() {
                               @Override
                               public int compare(ContactPersonInfo p1, ContactPersonInfo p2) {
                                   if (p1.getReaderTime() == p2.getReaderTime()) {
                                       return 0;
                                   }
                                   return p1.getReaderTime() > p2.getReaderTime() ? -1 : 1;
                               }
                           }
                    );
                    personList.addAll(tmpList);
                    searchBar.showContainer();
                } else {
                    // Reached when every entry in readUsers was null, since each non-null entry
                    // adds a row.
                    showEmptyState();
                }

                adapter.notifyDataSetChanged();
                // The footer tip is updated 100 ms later through the same handler, after the
                // adapter has redrawn.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.updateFooterTip(true, null);
                    }
                }, 100);
            }
        });
    }

    /**
     * The unread path: rows come from plain uids in their stored order, with no times and no sort,
     * and the list reports that it has no more data.
     */
    public final void showUnreadListOnUi() {

        Activity host = getActivity();
        if (host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (unreadUserIds == null) {
                    return;
                }
                List<ContactPersonInfo> tmpList = new ArrayList<>();
                List<String> listUid = new ArrayList<>();

                for (int i = 0; i < unreadUserIds.size(); i++) {
                    String uid = unreadUserIds.get(i);
                    ContactPersonInfo personInfo = ContactPersonCache.getInstance().getPerson(uid);
                    if (personInfo == null) {
                        personInfo = new ContactPersonInfo();
                        personInfo.setUid(uid);
                        listUid.add(uid);
                    }
                    // Any reader time left on a cached contact is set to 0 so unread rows carry
                    // none.
                    personInfo.setReaderTime(0);
                    tmpList.add(personInfo);
                }

                loadMissingContacts(listUid);

                // 更新界面
                loadingView.setVisibility(View.GONE);
                noDataTip.setVisibility(View.GONE);
                listView.onRefreshComplete();

                personList.clear();

                if (!tmpList.isEmpty()) {
                    personList.addAll(tmpList);
                    searchBar.showContainer();
                } else {
                    showEmptyState();
                }

                adapter.notifyDataSetChanged();
                listView.setHasMoreData(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.updateFooterTip(true, null);
                    }
                }, 100);
            }
        });
    }

    /**
     * A null or empty list queues nothing; otherwise the database lookup is submitted as a batch
     * job.
     */
    public final void loadMissingContacts(final List<String> needLoadDB) {
        if (needLoadDB == null) {
            return;
        }
        if (needLoadDB.size() > 0) {
            LogFacade.getInstance().log("needLoadDB = " + needLoadDB.size());
            JobFactory.createBatchJob().submit(() -> queryContactsFromDb(needLoadDB)).execute();
        }
    }

    // 先从本地数据库补全联系人，数据库中没有的再从网络加载
    private Void queryContactsFromDb(List<String> needLoadDB) {
        // Uids absent from the database map, or every uid when the map is null, go to the network
        // list; found contacts are put into the contact cache. For [a, b, c] with only a found, a
        // is cached and b and c are fetched.
        Map<String, ContactPersonInfo> contactMap = ContactPersonDao.getInstance(
                AppLifecycleManager.getInstance().getContext()).getPersonMapByUids(needLoadDB);
        List<String> missingUids = new ArrayList<>();
        for (String uid : needLoadDB) {
            if (contactMap == null || !contactMap.containsKey(uid)) {
                missingUids.add(uid);
                continue;
            }
            ContactPersonCache.getInstance().put(contactMap.get(uid));
        }
        // The display is rebuilt only when at least one contact was found, so an all-miss lookup
        // leaves it unchanged until the network responds.
        if (contactMap != null && contactMap.size() > 0) {
            if (isRead) {
                showReadListOnUi();
            } else {
                showUnreadListOnUi();
            }
        }
        // Called even when nothing is missing, because fetchUsersFromWeb returns at once for an
        // empty list.
        fetchUsersFromWeb(missingUids);
        return null;
    }

    class RefreshListener implements PullToRefreshListView.RefreshListener {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reruns the same load, which also restarts the timeout.
            reloadReaders();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
        // Rows with no item at the tapped position open nothing.
        if (person != null) {
            openPersonProfile(person);
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo person, boolean add) {
        // The add flag is inverted before it is passed on to ValidateFriendActivity.
        ValidateFriendActivity.startByPuid(getActivity(), REQUEST_VALIDATE_FRIEND, person.getPuid(),
                !add);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactsHelper = new ContactFlowerLoader(getActivity());
        contactsLoader = new AttentionManager(getActivity());
        titleBar.setVisibility(View.GONE);
        personList = new ArrayList<>();
        adapter = new RecentReaderFriendAdapter(getContext(), personList);
        adapter.setFollowStatusManager(contactsLoader);
        adapter.setItemListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        groupInfo = ChatManager.getCachedGroup(groupId);
        loadingView.setVisibility(View.GONE);
        // Because && binds tighter than ||, the screen closes when the group is not cached, or
        // when it has more than one member but both its admin and member lists are empty. A count
        // of 3 with empty lists closes it; a count of 1 with empty lists carries on.
        if (groupInfo == null || groupInfo.getMemberCount() > 1 && groupInfo.getAdmins()
                .isEmpty() && groupInfo.getMembers().isEmpty()) {
            CxToast.makeText(getContext(),
                    getString(com.elnoren.mobile.R.string.fail_to_get_group_chat_info)).show();
            activity.finish();
            return;
        }

        listView.setRefreshEnabled(true);
        listView.setOnRefreshListener(new RefreshListener());
        // The reload button hides itself and shows the loading view, which reloadIfNeeded treats
        // as a load still in progress.
        reloadView.setOnClickListener(v -> {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            reloadReaders();
        });

        // The search bar and the first load happen only when the base fragment's listener is null;
        // otherwise this method starts no load.
        if (listener == null) {
            addSearchBarHeader(true);
            searchBar.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), GroupMsgReadersSearchActivity.class);
                Bundle bundle = getArguments();
                if (null != bundle) {
                    // The current rows go into the argument bundle under "allData", the key
                    // onAttach reads into allPersons, so the search screen can filter them.
                    bundle.putParcelableArrayList("allData", personList);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            });

            reloadReaders();
        }
    }

    @Override
    public void onQueryChanged(String query) {
        filterPersons(query);
    }

    public final void filterPersons(String query) {
        // An empty query, or no allPersons, returns without touching the current list.
        if (StringUtils3.isEmpty(query)) return;
        if (allPersons == null || allPersons.isEmpty()) return;
        int size = allPersons.size();
        List<ContactPersonInfo> temp = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ContactPersonInfo person = allPersons.get(i);
            if (person.isSearchResult(query)) {
                temp.add(person);
            }
        }
        // The matches replace the adapter's rows in place, and the no-data tip shows only when
        // nothing matched.
        personList.clear();
        personList.addAll(temp);
        adapter.notifyDataSetChanged();
        if (temp.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_VALIDATE_FRIEND:
                // The adapter is only redrawn when the friend screen reports success.
                if (resultCode == Activity.RESULT_OK) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needs non-null arguments; groupId and msgId are read here, before onActivityCreated and
        // the load that use them.
        Bundle bundle = getArguments();
        groupId = bundle.getString("groupId");
        msgId = bundle.getString("msgId");
        isRead = bundle.getBoolean("read");
        allPersons = bundle.getParcelableArrayList("allData");
        // Registering here pairs with unregistering in onDetach, so events reach the fragment only
        // while it is attached.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onFollowStatusUpdate(AttentionItemHolder holder) {
        // The null check covers events that arrive after attach but before onActivityCreated has
        // built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
