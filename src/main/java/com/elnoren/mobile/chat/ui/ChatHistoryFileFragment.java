/*
 * Shows one chat's shared files as a paged list, lets owners and admins pin or delete entries from
 * swiped rows, and lets the owner clear them all. Pages come from the server through buildUrl and
 * getExtraParams, with lastValue taken from the send time of the last loaded row. Pages loaded
 * without a keyword are copied into MessageFileDao, and that table is read back when a request
 * fails while the list is empty. Each server action hides the spinner in its callback, stops if
 * the host is gone, then updates dataList, the table and the adapter together. The same class also
 * runs inside the file search, where needPostResult makes it report deletes through EventBus and
 * pins through the activity result.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.mobile.chat.manager.ChatFileManager;
import com.elnoren.mobile.common.DataListLoaderFragment2;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;
import java.util.List;

import app.chat.limit.MessageFileDao;
import attachment2.AttachmentOpener;
import chatevent.MessageDeleteEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own adapter listener for per-row pin, delete and user taps, and as click listener
 * for the search bar header and the title bar's clear button.
 */
@NBSInstrumented
public class ChatHistoryFileFragment extends DataListLoaderFragment2<MessageFileInfo> implements AdapterView.OnItemClickListener,
        ChatFileAdapter.FileItemListener, View.OnClickListener {

    /**
     * Request code for the search screen; onActivityResult refreshes this list when that screen
     * ends with RESULT_OK.
     */
    public static final int REQUEST_CODE_SEARCH = 1;
    public String chatId;
    public boolean isOwner;
    public boolean isAdmin;
    /** Set when the list runs in the file search: its deletes and pins are reported to the list that opened it. */
    public boolean needPostResult;
    /**
     * Set when an EventBus delete removed a row while this list was not in front; onResume then
     * notifies the adapter once and clears the flag.
     */
    public boolean needRefresh = false;

    @Override
    public void onFileDelete(MessageFileInfo file) {
        // Asks for confirmation first; only the positive button reaches deleteFile, and cancel
        // does nothing.
        new CustomerDialog(activity).addMessage(R.string.history_file_delete_dialog)
                .setPositiveButton(com.gartetor.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFile(file);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Clears every file of chatId on the server. On success the list, the search bar and the clear
     * button go away and the chat's local rows are deleted; on failure the server's message, if
     * any, is shown as a toast.
     */
    public final void clearHistory() {
        listView.dismissSwipe();
        loadingView.setVisibility(View.VISIBLE);
        ChatFileManager.getInstance(activity).clearChatFilesRemote(chatId, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The callback can arrive after the screen is gone, so it leaves before touching
                // any view.
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A null result leaves the list as it was and shows no message.
                if (result == null) {
                    return;
                }

                TData<Object> data = (TData) result;
                if (data.getResult() == 1) {
                    noDataTip.setVisibility(View.VISIBLE);
                    titleBar.rightButton.setVisibility(View.GONE);
                    if (searchBarView != null) {
                        searchBarView.setVisibility(View.GONE);
                    }
                    // The footer tip is hidden only when there were rows to clear.
                    if (dataList != null && dataList.size() > 0) {
                        dataList.clear();
                        listView.hideFooterTip();
                    }
                    // Removes only this chat's rows from the local file table.
                    MessageFileDao.getInstance(getContext()).deleteByConversationId(chatId);
                    adapter.notifyDataSetChanged();
                } else {
                    if (!StringUtils3.isEmpty(data.getErrorMsg())) {
                        CxToast.makeText(getContext(), data.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    /**
     * Deletes one file's message on the server by its msgId; success removes the same object from
     * dataList and the row with that msgId from the local table, then redraws and resets the
     * footer tip.
     */
    public final void deleteFile(final MessageFileInfo file) {
        listView.dismissSwipe();
        loadingView.setVisibility(View.VISIBLE);
        ChatFileManager.getInstance(activity).deleteMessages(chatId, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }

                TData<Object> data = (TData) result;
                if (data.getResult() == 1) {
                    dataList.remove(file);
                    MessageFileDao.getInstance(getContext()).deleteByMsgIds(file.getMsgId());
                    adapter.notifyDataSetChanged();
                    listView.updateFooterTip(true, null);
                    // In search mode the delete is posted so the list that opened the search drops
                    // the same msgId in onDeleteHistoryFile; this instance ignores its own event
                    // there because needPostResult is set.
                    if (needPostResult) {
                        EventBus.getDefault().post(new MessageDeleteEvent(file.getMsgId()));
                    }
                } else {
                    if (!StringUtils3.isEmpty(data.getErrorMsg())) {
                        CxToast.makeText(getContext(), data.getErrorMsg()).show();
                    }
                }
            }
        }, file.getMsgId());
    }

    @Override
    public void onUserClick(String uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid);
        startActivity(intent);
    }

    @Override
    public BaseAdapter createAdapter() {
        ChatFileAdapter chatAdapter = new ChatFileAdapter(dataList);
        chatAdapter.setListener(this);
        return chatAdapter;
    }

    @Override
    public Class getItemClass() {
        return MessageFileInfo.class;
    }

    /**
     * With no keyword the request carries no extra parameters; otherwise the keyword goes out as
     * kw, so keyword "report" gives {kw=report}.
     */
    @Override
    public HashMap<String, String> getExtraParams() {
        if (StringUtils3.isEmpty(keyword)) {
            return null;
        }
        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("kw", keyword);
        return extraParams;
    }

    @Override
    public String buildUrl(String lastValue, int count) {
        // lastValue is the paging cursor set in onListLoaded; the second argument is always null
        // here.
        return ApiUrls.getChatFileListUrl(chatId, null, lastValue, count);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments must be present, as getArguments() is dereferenced at once; the fields are
        // filled before super.onActivityCreated so the base setup already sees chatId and the
        // flags.
        Bundle arguments = getArguments();
        chatId = arguments.getString("chatId");
        isOwner = arguments.getBoolean("isOwner", false);
        isAdmin = arguments.getBoolean("isAdmin", false);
        needPostResult = arguments.getBoolean("needPostResult", false);
        super.onActivityCreated(savedInstanceState);

        addSearchBarHeader();
        searchBarView.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        // Only owners and admins get right-swipe mode on the rows.
        if (isOwner || isAdmin) {
            listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        }

        titleBar.titleText.setText(R.string.history_file);
        titleBar.rightButton.setText(R.string.common_clear);
        // The clear button starts hidden; onListLoaded decides whether to show it.
        titleBar.rightButton.setVisibility(View.GONE);
        titleBar.rightButton.setOnClickListener(this);
        // A class group replaces the title with a fixed text.
        boolean isClassGroup = arguments.getBoolean("isClassGroup");
        if (isClassGroup) {
            titleBar.titleText.setText("课堂活动");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onFileTop in search mode sets RESULT_OK, and that result makes the whole list reload
        // here.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here is paired with unregister in onDetach, so MessageDeleteEvent reaches
        // the fragment for as long as it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == searchBarView) {
            Intent intent = new Intent(activity, ChatHistoryFileSearchActivity.class);
            // The search screen gets the same arguments, so it opens the same chat with the same
            // roles.
            intent.putExtras(getArguments());
            startActivityForResult(intent, REQUEST_CODE_SEARCH);
        } else if (v == titleBar.rightButton) {
            new CustomerDialog(activity).addMessage(R.string.chat_history_file_clear_hint)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.common_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearHistory();
                        }
                    }).show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Receives deletes posted by a search-mode instance. Only the first row with a matching msgId
     * is removed, and the adapter is told later in onResume through needRefresh; a search-mode
     * instance ignores the event because it removed the row itself.
     */
    @Subscribe
    public void onDeleteHistoryFile(MessageDeleteEvent event) {
        if(needPostResult) return;
        for (int i = 0; i < dataList.size(); i++) {
            final MessageFileInfo fileInfo = dataList.get(i);
            if (StringUtils3.isEqual(event.getMsgId(), fileInfo.getMsgId())) {
                dataList.remove(i);
                needRefresh = true;
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object item = parent.getItemAtPosition(position);
        // The null check skips positions that give no item.
        if (item != null) {
            MessageFileInfo fileInfo = (MessageFileInfo) item;
            AttachmentOpener.openAttachment(getContext(), fileInfo.getAttachment());
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies any removal made by onDeleteHistoryFile while the list was in the background.
        if (needRefresh) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            needRefresh = false;
        }
    }

    @Override
    public void onListLoaded(List<MessageFileInfo> tData) {
        if (!dataList.isEmpty()) {
            if (isOwner) {
                titleBar.rightButton.setVisibility(View.VISIBLE);
            } else {
                titleBar.rightButton.setVisibility(View.GONE);
            }
            // Scans from the end for the last row with a positive send time and stores it as the
            // next cursor. Example: send times [500, 300, 0] stop at index 1, so lastValue becomes
            // "300"; if none is positive, lastValue becomes "0".
            long num = 0;
            for (int i = dataList.size() - 1; i >= 0; i--) {
                num = dataList.get(i).getSend_time();
                if (num > 0) {
                    break;
                }
            }
            lastValue = num + "";
        } else {
            titleBar.rightButton.setVisibility(View.GONE);
            if (searchBarView != null) {
                searchBarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void parseResult(Result result) {
        super.parseResult(result);

        if (result.getStatus() == 1) {
            TDataListLastId<MessageFileInfo> data = (TDataListLastId<MessageFileInfo>) result.getData();
            TListLastId<MessageFileInfo> tcontactList = data.getData();
            List<MessageFileInfo> list = tcontactList != null ? tcontactList.getList() : null;
            // Only non-empty pages loaded without a keyword are stored, so search results never
            // replace the stored list.
            if (list != null && !list.isEmpty() && StringUtils3.isEmpty(keyword)) {
                // An empty lastValue marks the first page: the chat's pending rows are dropped
                // before the fresh ones go in.
                if (StringUtils3.isEmpty(lastValue)) {
                    MessageFileDao.getInstance(getActivity()).deletePendingByChatId(chatId);
                }

                // Each row gets chatId as its conversation id before being reinserted as pending.
                for (MessageFileInfo fileInfo : list) {
                    fileInfo.setConversationId(chatId);
                }
                MessageFileDao.getInstance(getActivity()).reinsertAsPending(list);
            }
        } else {
            // On a failed request with nothing shown, rows from the local table matching chatId
            // and keyword are wrapped into a TDataListLastId with result 1 and written back into
            // result with status 1.
            if (dataList.isEmpty()) {
                List<MessageFileInfo> chatLogs = MessageFileDao.getInstance(getActivity()).searchByName(chatId, keyword);
                if (chatLogs != null && !chatLogs.isEmpty()) {
                    TDataListLastId<MessageFileInfo> dataInfo = new TDataListLastId<>();
                    TListLastId<MessageFileInfo> listInfo = new TListLastId<>();
                    dataInfo.setData(listInfo);
                    listInfo.setList(chatLogs);
                    dataInfo.setResult(1);
                    result.setStatus(1);
                    result.setData(dataInfo);
                }
            } else {
                // A failure after rows are already shown ends paging and updates the footer tip
                // instead.
                listView.setHasMoreData(false);
                listView.updateFooterTip(true, null);
            }
        }
    }

    @Override
    public void onFileTop(final MessageFileInfo file) {
        listView.dismissSwipe();
        loadingView.setVisibility(View.VISIBLE);
        final int topAction = file.getTopTime() > 0 ? 0 : 1;
        ChatFileManager.getInstance(activity).topFiles(chatId, topAction, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }

                TData<Object> data = (TData) result;
                if (data.getResult() == 1) {
                    // A pin moves the file to the front with the current time as its top time and
                    // saves it locally; an unpin reloads the whole list instead of moving the row.
                    if (topAction == 1) {
                        dataList.remove(file);
                        file.setTopTime(System.currentTimeMillis());
                        dataList.add(0, file);
                        MessageFileDao.getInstance(getContext()).updateMessage(file);
                        adapter.notifyDataSetChanged();
                    } else {
                        refresh();
                    }
                    // In search mode the host ends with RESULT_OK, so the list that opened the
                    // search refreshes in onActivityResult.
                    if (needPostResult) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                } else {
                    if (!StringUtils3.isEmpty(data.getErrorMsg())) {
                        CxToast.makeText(getContext(), data.getErrorMsg()).show();
                    }
                }
            }
        }, file.getMsgId());
    }
}
