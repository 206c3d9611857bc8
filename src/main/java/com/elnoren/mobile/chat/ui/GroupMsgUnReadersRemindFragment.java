/*
 * Shows the members of a group chat who have not read a given message, lets the user select some
 * of them, and sends them a reminder over one of four channels. On creation it reads the cached
 * group and the message's unread user ids. It resolves those ids into contact records over the
 * network and fills displayedReaders, which the adapter renders, selecting every loaded person.
 * selectedReaders is shared with the adapter and the search screen, so each change to it is
 * followed by an adapter refresh and a selection-count update. The right title button opens a
 * channel popup, each channel asks for confirmation in a dialog, and sendRemind posts the selected
 * uids on a retry job, finishing the activity on success.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.util.ReadUsersCache;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import chat.model.GroupWrapper;
import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import app.json.JsonUtils;
import app.util4.CommonUtils2;
import com.google.gson.reflect.TypeToken;
import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own item, click and friend-action listener. groupId, msgId and the optional
 * preselection are read from the fragment arguments in onAttach, which runs before
 * onActivityCreated uses them.
 */
@NBSInstrumented
public class GroupMsgUnReadersRemindFragment extends DefaultListFragment
        implements AdapterView.OnItemClickListener, ContactListAdapter2.ItemListener, View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * REQUEST_REFRESH instead tags the delayed message that scheduleRefresh posts to
     * refreshHandler.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 0xfe43;
    public static final int REQUEST_REFRESH = 0xfe44;
    public static final int REQUEST_SEARCH_READERS = 0xfe45;
    public String groupId;
    public String msgId;
    /**
     * Built in onAttach as groupId + "_" + msgId, e.g. "g1_m9", and passed into the reminder URL.
     */
    public String remindKey;

    public GroupWrapper chatGroup;
    public ContactFlowerLoader contactPersonManager;
    public AttentionManager avatarLoader;

    /**
     * Full list from the "allData" argument; filterReaders searches it, while displayedReaders
     * holds what the list currently shows.
     */
    public ArrayList<ContactPersonInfo> allReaders;
    /**
     * Drives the select-all toggle on leftButton2. It starts true because a successful load
     * selects every loaded person.
     */
    public boolean allSelected = true;
    /**
     * onAttach may swap in the "selectedItems" argument list before onActivityCreated hands this
     * list to the adapter. After that the code only changes it with clear, add, remove and addAll.
     */
    public ArrayList<ContactPersonInfo> selectedReaders = new ArrayList<>();
    /**
     * Backing list of the adapter. Every update clears and refills it in place, then calls
     * notifyDataSetChanged.
     */
    public ArrayList<ContactPersonInfo> displayedReaders;
    public RecentReaderFriendAdapter readerAdapter;
    public ReminderPopupWindow remindPopup;
    public Handler refreshHandler = new RefreshHandler(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactPersonManager = new ContactFlowerLoader(getActivity());
        avatarLoader = new AttentionManager(getActivity());

        displayedReaders = new ArrayList<>();
        readerAdapter = new RecentReaderFriendAdapter(getContext(), displayedReaders);
        readerAdapter.setSelectedPersons(selectedReaders);
        readerAdapter.setChoiceMode(true);
        readerAdapter.setFollowStatusManager(avatarLoader);
        readerAdapter.setItemListener(this);

        listView.setAdapter(readerAdapter);
        listView.setOnItemClickListener(this);

        // The group must already be cached. A missing group, or one reporting more than one member
        // with empty admin and member lists, closes the screen. For example, a group reporting 5
        // members with both lists empty fails, while a 1-member group with empty lists passes.
        chatGroup = ChatManager.getCachedGroup(groupId);
        loadingView.setVisibility(View.GONE);
        if (chatGroup == null || (chatGroup.getMemberCount() > 1 && chatGroup.getAdmins().isEmpty()
                && chatGroup.getMembers().isEmpty())) {
            CxToast.makeText(getContext(), getString(com.elnoren.mobile.R.string.fail_to_get_group_chat_info)).show();
            activity.finish();
            return;
        }

        // showEmptyState reveals the reload view. Tapping it hides the view, shows the spinner and
        // reruns the load.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                reloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                scheduleRefresh();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // With no listener set, the fragment runs standalone: it wires its title-bar buttons and
        // search header and starts loading. With a listener, the title bar is hidden and no load
        // starts here.
        if (null == listener) {
            // 按钮事件
            titleBar.leftButton2.setVisibility(View.VISIBLE);
            titleBar.leftButton2.setText(R.string.public_cancel_select_all);
            titleBar.leftButton2.setTextColor(0xff0099ff);
            titleBar.leftButton2.setOnClickListener(this);

            titleBar.titleText.setText("未读人员");
            titleBar.rightButton.setOnClickListener(this);
            titleBar.rightButton.setVisibility(View.VISIBLE);

            updateSelectionCount();

            addSearchBarHeader(true);
            searchBar.setOnClickListener(this);
            scheduleRefresh();
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when nothing is selected, which sendRemind reports as nobody to remind.
     */
    public final HashMap<String, String> buildRemindParams(boolean needAttachment) {
        HashMap<String, String> params = new HashMap<>();
        if (selectedReaders == null || selectedReaders.isEmpty()) {
            return null;
        }
        // A comma follows every uid, so uids a and b give "a,b,".
        StringBuilder tuids = new StringBuilder();
        for (int i = 0; i < selectedReaders.size(); i++) {
            tuids.append(selectedReaders.get(i).getUid());
            tuids.append(",");
        }
        params.put("tuids", tuids.toString());

        // The group card carries the group id, its display title and the avatar list from
        // ChatManager. It is built even when no attachment is wanted.
        AttChatGroup attGroup = new AttChatGroup();
        attGroup.setGroupId(chatGroup.getGroupId());
        attGroup.setGroupName(ChatManager.getInstance(getContext()).getGroupTitle(chatGroup));
        attGroup.setListPic((ArrayList) ChatManager.getInstance(getContext()).getGroupAvatars(chatGroup, new ArrayList<>()));
        // The card is serialised as a one-element JSON list only when needAttachment is true and
        // the factory returns an attachment.
        if (needAttachment) {
            Attachment attachment = ForwardAttachmentFactory.createChatGroupAttachment(attGroup);
            if (attachment != null) {
                List<Attachment> atts = new ArrayList<>();
                atts.add(attachment);
                String attStr = GsonHolder.gson().toJson(atts);
                params.put("attachment", attStr);
            }
        }
        return params;
    }

    /**
     * Loads immediately, then replaces any pending REQUEST_REFRESH message with one due in 20
     * seconds, so repeated calls leave a single pending refresh.
     */
    public final void scheduleRefresh() {
        loadUnreadReaders();
        refreshHandler.removeMessages(REQUEST_REFRESH);
        refreshHandler.sendEmptyMessageDelayed(REQUEST_REFRESH, 20 * 1000);
    }

    /**
     * Narrows displayedReaders to the entries of allReaders that match filter. An empty filter, or
     * a missing or empty allReaders, returns without touching the list, so clearing the query does
     * not by itself restore the full list here.
     */
    public final void filterReaders(String filter) {
        if (StringUtils3.isEmpty(filter) || (allReaders == null || allReaders.isEmpty())) {
            return;
        }
        List<ContactPersonInfo> searchResults = new ArrayList<>();
        for (int i = 0; i < allReaders.size(); i++) {
            ContactPersonInfo person = allReaders.get(i);
            if (person.isSearchResult(filter)) {
                searchResults.add(person);
            }
        }
        displayedReaders.clear();
        displayedReaders.addAll(searchResults);
        readerAdapter.notifyDataSetChanged();
        if (searchResults.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the unread ids for msgId from ReadUsersCache and reports their count to the host if it
     * is a GroupMsgReadersActivity. It then resolves the ids into people through UserLoadManager.
     */
    public final void loadUnreadReaders() {
        List unReaders = ReadUsersCache.getInstance().getReadUsersById(msgId).getUnReadUserIds();
        if (getContext() instanceof GroupMsgReadersActivity) {
            ((GroupMsgReadersActivity) getContext()).updateUnreadCount(unReaders.size());
        }
        // No unread ids: empties the list, shows the no-data tip, ends any pull-to-refresh and
        // hides the search header, with no network call.
        if (unReaders.isEmpty()) {
            displayedReaders.clear();
            readerAdapter.notifyDataSetChanged();
            noDataTip.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            searchBar.hideContainer();
            return;
        }

        // When offline, shows a timeout toast and falls back to the reload state.
        if (!CommonUtils2.isNetworkAvailable(getContext())) {
            CxToast.makeText(getContext(), R.string.exception_connect_timeout).show();
            showEmptyState();
            return;
        }
        UserLoadManager.getInstance(getContext()).loadUsersFromWeb("GroupMsgUnReadersRemindFragment", unReaders, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The callback may arrive after the activity is destroyed; view updates are
                // skipped in that case.
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                noDataTip.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // A non-empty result replaces both the displayed list and the selection, so every
                // load reselects all loaded people and drops earlier manual choices. A null or
                // empty result shows the reload state.
                List<ContactPersonInfo> persons = (List) result;
                displayedReaders.clear();
                if (persons != null && !persons.isEmpty()) {
                    displayedReaders.addAll(persons);
                    selectedReaders.clear();
                    selectedReaders.addAll(persons);
                    updateSelectionCount();
                    searchBar.showContainer();
                } else {
                    showEmptyState();
                }
                readerAdapter.notifyDataSetChanged();
                onReadersLoaded();
            }
        });
    }

    /**
     * Reload state: hides the spinner, tip and search header, ends pull-to-refresh and shows the
     * reload view.
     */
    public final void showEmptyState() {
        loadingView.setVisibility(View.GONE);
        listView.onRefreshComplete();
        reloadView.setVisibility(View.VISIBLE);
        noDataTip.setVisibility(View.GONE);
        searchBar.hideContainer();
    }

    /**
     * Empty by default. It is called after each completed load, so subclasses can react to new
     * data.
     */
    public void onReadersLoaded() {
    }

    /**
     * Sends a reminder of the given channel type to selectedReaders. The types used here are "1"
     * email, "2" SMS, "3" call and "4" in-app. The checks run in order: empty type, network, guest
     * account (which redirects to login), then empty selection.
     */
    public final void sendRemind(String type) {
        if (StringUtils3.isEmpty(type)) {
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(getContext())) {
            CxToast.makeText(getContext(), R.string.message_no_network).show();
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }

        // Only a type containing "4" gets the group card attachment: "4" yes, "3" no.
        HashMap<String, String> param = buildRemindParams(type.contains("4"));
        if (param == null || param.isEmpty()) {
            CxToast.makeText(getContext(), "没有需要提醒的人员").show();
        } else {
            String title = ChatManager.getInstance(getContext()).getGroupTitle(chatGroup);
            // The channel type and remindKey travel in the URL, while the uids and attachment go
            // as query parameters.
            String url = ApiUrls.sendRemindUrl(getContext(), 1, remindKey, title, type);

            // The request and JSON parse run in the background. Any exception there is printed and
            // becomes a null result in onComplete.
            JobFactory.createRetryJob()
                    .submit(new BackgroundWork<TData<String>>() {
                        @Override
                        public TData<String> doInBackground() {
                            TData<String> result = null;
                            try {
                                String response = HttpHelper.getTextWithQuery(url, param);
                                result = JsonUtils.fromJsonType(response, new TypeToken<TData<String>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    }).enqueue(new task.TaskCallback<TData<String>>() {
                @Override
                public void onComplete(TData<String> data) {
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    // A null result, from a request or parse that failed, is reported with a
                    // toast.
                    if (null == data) {
                        CxToast.makeText(getContext(), R.string.exception_connect_timeout).show();
                        return;
                    }
                    // Result 1 means success: the server message is shown, RESULT_OK goes back to
                    // the caller and the activity closes. Any other value shows the server's error
                    // message.
                    if (data.getResult() == 1) {
                        CxToast.makeText(getContext(), data.getMsg()).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        CxToast.makeText(getContext(), data.getErrorMsg()).show();
                    }
                }

                // Exceptions inside doInBackground are caught there and reach onComplete as null
                // rather than arriving here.
                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    /**
     * Each send* wrapper fixes one channel type for sendRemind.
     */
    public final void sendInAppReminder() {
        sendRemind("4");
    }

    @Override
    public void onQueryChanged(String query) {
        filterReaders(query);
    }

    public final void sendCallReminder() {
        sendRemind("3");
    }

    public final void sendEmailReminder() {
        sendRemind("1");
    }

    public final void sendSmsReminder() {
        sendRemind("2");
    }

    /**
     * Each show*ReminderDialog builds a confirmation whose text places the current selection count
     * between two resource strings. Only the positive button sends; cancel just closes.
     */
    public final void showCallReminderDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getString(com.elnoren.mobile.R.string.message_notice_UnreadCallReminder) + selectedReaders.size() + getString(com.elnoren.mobile.R.string.message_notice_Unread));
        dialog.setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCallReminder();
                    }
                });
        dialog.show();
    }

    public void showEmailReminderDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getString(com.elnoren.mobile.R.string.message_notice_UnreadEmailReminder) + selectedReaders.size() + getString(com.elnoren.mobile.R.string.message_notice_Unread));
        dialog.setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmailReminder();
                    }
                });
        dialog.show();
    }

    public void showInAppReminderDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getString(com.elnoren.mobile.R.string.message_notice_UnreadInAppReminder) + selectedReaders.size() + getString(com.elnoren.mobile.R.string.message_notice_Unread));
        dialog.setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendInAppReminder();
                    }
                });
        dialog.show();
    }

    public void showSmsReminderDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getString(com.elnoren.mobile.R.string.message_notice_UnreadSmsReminder) + selectedReaders.size() + getString(com.elnoren.mobile.R.string.message_notice_Unread));
        dialog.setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendSmsReminder();
                    }
                });
        dialog.show();
    }

    /**
     * The popup is created on first use and reused afterwards. Its four items map to the SMS,
     * call, in-app and email confirmation dialogs, and it is shown at the bottom of the fragment's
     * view.
     */
    public final void showRemindPopup() {
        if (null == remindPopup) {
            remindPopup = new ReminderPopupWindow(getContext(), this);
            remindPopup.setOnMenuItemClickListener(new ReminderPopupWindow.OnReminderItemClickListener() {
                @Override
                public void onSmsRemind() {
                    showSmsReminderDialog();
                }

                @Override
                public void onPhoneRemind() {
                    showCallReminderDialog();
                }

                @Override
                public void onAppRemind() {
                    showInAppReminderDialog();
                }

                @Override
                public void onEmailRemind() {
                    showEmailReminderDialog();
                }
            });
        }
        remindPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reports the selection size through notifySelectionChanged; it is called after each change to
     * selectedReaders.
     */
    public final void updateSelectionCount() {
        notifySelectionChanged(selectedReaders.size());
    }

    /**
     * Opens friend validation for the person's puid with the inverse of hasFollow as the last
     * flag. The result returns under REQUEST_VALIDATE_FRIEND.
     */
    @Override
    public void onFriendAction(ContactPersonInfo person, boolean hasFollow) {
        ValidateFriendActivity.startByPuid(getActivity(), REQUEST_VALIDATE_FRIEND, person.getPuid(), !hasFollow);
    }

    /**
     * A successful friend validation only redraws the rows. The search screen returns its
     * selection with RESULT_CANCELED plus data, and that selection replaces selectedReaders in
     * place. RESULT_OK from search closes this activity as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                readerAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_SEARCH_READERS) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                ArrayList<ContactPersonInfo> resultSelectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (resultSelectedItems != null) {
                    selectedReaders.clear();
                    selectedReaders.addAll(resultSelectedItems);
                }
                updateSelectionCount();
                readerAdapter.notifyDataSetChanged();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
    }

    /**
     * Reads groupId, msgId, the full reader list and an optional preselection from the arguments
     * before the view exists. The arguments bundle must be present.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arg = getArguments();
        groupId = arg.getString("groupId");
        msgId = arg.getString("msgId");
        allReaders = arg.getParcelableArrayList("allData");
        remindKey = groupId + "_" + msgId;
        ArrayList<ContactPersonInfo> resultSelectedItems = arg.getParcelableArrayList("selectedItems");
        if (resultSelectedItems != null) {
            selectedReaders = resultSelectedItems;
        }
    }

    /**
     * Hides the soft keyboard from the focused view and opens the reminder channel popup. The
     * right title button calls it.
     */
    @Override
    public void clearResults() {
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        showRemindPopup();
    }

    /**
     * The left title button alternates between clearing the selection and selecting every
     * displayed reader, flipping its label each time. The search bar opens the search activity
     * with the displayed list, choice mode and current selection.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == titleBar.leftButton2) {
            if (allSelected) {
                selectedReaders.clear();
                allSelected = false;
                titleBar.leftButton2.setText(R.string.public_select_all);
            } else {
                selectedReaders.clear();
                selectedReaders.addAll(displayedReaders);
                allSelected = true;
                titleBar.leftButton2.setText(R.string.public_cancel_select_all);
            }
            readerAdapter.notifyDataSetChanged();
            updateSelectionCount();
        } else if (v == searchBar) {
            Intent intentSearch = new Intent(getActivity(), GroupMsgUnReadersRemindSearchActivity.class);
            Bundle resultData = getArguments();
            if (resultData != null) {
                // Writes into the fragment's own arguments bundle, so later getArguments calls see
                // these values too.
                resultData.putParcelableArrayList("allData", displayedReaders);
                resultData.putBoolean("choiceModel", true);
                resultData.putInt("selCount", selectedReaders.size());
                resultData.putParcelableArrayList("selectedItems", selectedReaders);
                intentSearch.putExtras(resultData);
            }
            startActivityForResult(intentSearch, REQUEST_SEARCH_READERS);
        } else if (v == titleBar.rightButton) {
            clearResults();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Toggles the tapped person in selectedReaders, where contains and remove use
     * ContactPersonInfo equality. A null item is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (person != null) {
            if (selectedReaders.contains(person)) {
                selectedReaders.remove(person);
            } else {
                selectedReaders.add(person);
            }
            readerAdapter.notifyDataSetChanged();
            updateSelectionCount();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Switches to the reload state only while a load is visibly in progress, meaning the spinner
     * is shown or a pull-to-refresh is running. Otherwise it leaves the view unchanged.
     */
    public final void updateEmptyState() {
        if (loadingView.getVisibility() != View.VISIBLE
                && !listView.isRefreshing()) {
            return;
        }

        showEmptyState();
    }

}
