/*
 * Shows conversations in a selectable, drag-sortable list where the user can delete or move the
 * picked entries and reorder the entries whose getTop() is non-negative. conversations and
 * selectedConversations are created once in onAttach and handed to TopConversationAdapter, so
 * later steps change them in place and then call refreshSelection or notifyDataSetChanged to
 * redraw. Loading runs as a background job on a single-thread executor; the loading flag and
 * ConversationListEditHandler merge overlapping reload requests into one retry after 500 ms. Views
 * exist only after bindViews runs in onCreateView, and onActivityCreated then adds the header,
 * sets the adapter, wires the listeners and starts the first load, in that order. saveSortedList
 * stores the dragged order of the non-negative-top entries through ConversationTopManager.
 */
package com.elnoren.mobile.chat.ui;

import event.PersonLoadedEvent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationTopManager;
import com.elnoren.mobile.chat.widget.LoadSortListView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.notify.widget.NoticeBatchEditingHeader;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class ConversationListEditFragment extends BaseFragment
        implements ConversationAdapter.ConversationActionListener, DragSortListView.DropListener{
    /**
     * Request code for MoveConversationFolderActivity; onActivityResult clears the selection only
     * for this code with RESULT_OK.
     */
    public static final int REQUEST_MOVE = 9;
    /**
     * Message code that ConversationListEditHandler maps to loadConversations; it is also removed
     * before each resend so at most one reload stays queued.
     */
    public static final int MSG_RELOAD = 1;

    public TitleBarView titleBar;
    public LoadSortListView listView;
    public TopConversationAdapter adapter;
    /**
     * Rows shown by the adapter. It is filled with clear and addAll and reordered in drop, but
     * never reassigned after onAttach.
     */
    public List<ConversationInfo> conversations;
    /**
     * Declared as ArrayList because openMoveFolder passes it to putParcelableArrayListExtra.
     */
    public ArrayList<ConversationInfo> selectedConversations;
    public Handler handler;
    public TextView deleteButton;
    public TextView moveButton;
    public View divider;
    public View loadingView;
    public FragmentActivity activity;

    public ChatManager conversationManager;
    public ConversationFolderManager folderManager;

    /**
     * Single-thread executor used by the load and delete jobs; onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public NoticeBatchEditingHeader batchEditingHeader;
    public NBSTraceUnit traceUnit;

    /**
     * Passed to adapter.setChooseMode in onActivityCreated and never changed in this class.
     */
    public boolean editMode = true;

    /**
     * True from the start of loadConversations until its onComplete or onError, so a second load
     * is deferred rather than run in parallel.
     */
    public boolean loading = false;
    public boolean allSelected = false;
    /**
     * Number of entries with getTop() >= 0. The load job writes it before returning its result,
     * and both drop and the load's onComplete read it.
     */
    public int topCount = 0;

    @Override
    public void onTopClicked(ConversationInfo info) {

    }

    @Override
    public void onEditClicked(ConversationInfo info) {

    }

    @Override
    public void onDeleteClicked(ConversationInfo info) {

    }

    @Override
    public void onAvatarClicked(ConversationInfo info) {

    }

    @Override
    public void onNoDisturbToggled(ConversationInfo info, boolean isMark) {

    }

    @Override
    public void onConversationSelected(ConversationInfo info) {
    }

    @Override
    public void onConversationRead(ConversationInfo info) {
        // Tapping the read control toggles the row's selection, the same as tapping the row
        // itself.
        toggleConversation(info);
    }

    @Override
    public void onConversationStateChanged(ConversationInfo info, boolean add) {

    }

    @Override
    public void onConversationMoved(ConversationInfo info) {

    }

    @Override
    public void onFolderClicked(ConversationFolder folder) {

    }

    @Override
    public void onExpandClicked(Parcelable folder) {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        batchEditingHeader = new NoticeBatchEditingHeader(getContext());
        // The header is added before setAdapter below; ListView expects headers to be added first.
        listView.getListView().addHeaderView(batchEditingHeader);
        batchEditingHeader.hide();
        // The empty view is hidden at first; refreshEmptyState updates it once data arrives.
        listView.showNoData(false, null);
        titleBar.titleText.setText(getString(R.string.common_batch_edit));
        adapter.setChooseMode(editMode);
        titleBar.leftButton.setVisibility(View.VISIBLE);

        titleBar.leftButton2.setVisibility(View.VISIBLE);
        titleBar.leftButton2.setText(getString(com.gartetor.R.string.public_select_all));
        titleBar.leftButton2.setTextColor(0xFF0099FF);

        listView.getListView().setAdapter(adapter);

        // Needs the views bound in onCreateView, so it must run after that.
        setupListeners();
        loadConversations();

        titleBar.rightText.setText(R.string.ok_button);

        // Registering this fragment as the adapter's listener routes row actions to the callbacks
        // above; only onConversationRead does anything.
        adapter.setActionListener(this);
        updateActionButtons();
        // Lets drop() receive drag results from the DragSortListView.
        listView.getListView().setDropListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK) {
            // After a successful move the moved entries are no longer selected, so the selection
            // is emptied and the buttons and select-all text are recomputed.
            selectedConversations.clear();
            refreshSelection();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        // Both lists and the adapter are created here, before any view exists, so the callbacks
        // that later touch them never see null.
        conversations = new ArrayList<>();
        selectedConversations = new ArrayList<>();
        adapter = new TopConversationAdapter(this.activity, conversations);
        conversationManager = ChatManager.getInstance(this.activity);
        folderManager = ConversationFolderManager.getInstance(this.activity);
        adapter.setSelectedList(selectedConversations);
        // Created on the main thread, so this handler's messages and posts run there.
        handler = new ConversationListEditHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate( savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationListEditFragment", container);
        // Inflates with a null parent, so the root is not attached to the container here.
        View v = inflater.inflate(R.layout.fragment_conversation_list_edit, null);
        bindViews(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationListEditFragment");
        return v;
    }

    @Override
    public void onDestroy() {
        // Stops the executor; work still running is interrupted and queued work is dropped.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Subscribe
    public void onLoadPersonFinished(PersonLoadedEvent event) {
        // Removing first and then sending leaves at most one pending MSG_RELOAD, however many
        // events arrive together.
        handler.removeMessages(MSG_RELOAD);
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationListEditFragment");
        super.onResume();
        // Reloads on every resume, which also picks up changes made on other screens such as the
        // move screen.
        loadConversations();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationListEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationListEditFragment", this);
        super.onStart();
        // Subscribed only between onStart and onStop, so onLoadPersonFinished fires only while the
        // screen is started.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationListEditFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void loadConversations() {
        // A request during a running load is turned into one reload 500 ms later. If the load is
        // still running then, the handler's call comes back here and waits again.
        if (loading) {
            handler.removeMessages(MSG_RELOAD);
            handler.sendEmptyMessageDelayed(MSG_RELOAD, 500);
            return;
        }

        loading = true;

        // Null keyword makes matchesKeyword accept every title, so all entries are kept.
        final String keyword = null;

        JobFactory.createRetryJob()
                .submit(new BackgroundWork<List<ConversationInfo>>() {
                    @Override
                    public List<ConversationInfo> doInBackground() {
                        final List<ConversationInfo> list_temp = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                        collectConversationsByKeyword(list_temp, keyword);

                        // 移除第一个类型为 3 的会话
                        for (int i = 0; i < list_temp.size(); i++) {
                            if (list_temp.get(i).getType() == 3) {
                                list_temp.remove(i);
                                break;
                            }
                        }

                        // The list is then passed through searchConversationList with no filter
                        // and sorted before entries with non-negative tops are counted.
                        conversationManager.searchConversationList(list_temp, null);

                        conversationManager.sortConversations(list_temp);

                        // Counted after sorting. Example: tops of 0, 1, -1 and 2 give a topCount
                        // of 3.
                        int topCount = 0;
                        for(int i = 0 ; i < list_temp.size() ; i++){
                            if(list_temp.get(i).getTop()>= 0){
                                topCount++;
                            }
                        }
                        ConversationListEditFragment.this.topCount = topCount;
                        return list_temp;
                    }
                }, executor)
                .enqueue(new TaskCallback<List<ConversationInfo>>() {
                    @Override
                    public void onComplete(List<ConversationInfo> result) {
                        loading = false;
                        // loading is cleared before this check, so later loads still run if the
                        // screen is gone.
                        if (ImageLoader2.isActivityDestroyed(getActivity())) {
                            return;
                        }
                        // Refills the same list instance that the adapter was given in onAttach
                        // instead of assigning a new one.
                        conversations.clear();
                        conversations.addAll(result);
                        // Select-all is only offered when there are rows; an empty result also
                        // resets allSelected to false.
                        if (conversations.size() > 0){
                            titleBar.leftButton2.setVisibility(View.VISIBLE);
                        }else{
                            allSelected = false;
                            titleBar.leftButton2.setVisibility(View.GONE);
                        }
                        listView.refreshEmptyState(adapter);
                        updateSelectAllState();
                        // With no entries to reorder, the OK button is hidden and the header is
                        // hidden; otherwise the header is shown.
                        if(topCount == 0){
                            setTitleBarOkVisible(true);
                            batchEditingHeader.hide();
                        }else{
                            batchEditingHeader.show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Clears loading so the next request is not stuck behind a failed load.
                        loading = false;
                    }
                });
    }

    public final void reloadConversations() {
        loadConversations();
    }

    public final void collectConversationsByKeyword(final List<ConversationInfo> list_conversation_temp, String keyword) {
        List<ConversationInfo> listSpecies = conversationManager.buildSpeciesConversations();
        // An empty result returns early, without the folder extraction step.
        if (listSpecies.isEmpty()) {
            return;
        }
        folderManager.extractFolderConversation(listSpecies, true);

        for (ConversationInfo conversation : listSpecies) {
            addIfMatches(list_conversation_temp, conversation, keyword);
        }
    }

    public final void addIfMatches(List<ConversationInfo> out, ConversationInfo conv, String keyword) {
        // Null entries are skipped, so the output never holds null.
        if (conv == null) {
            return;
        }
        if (matchesKeyword(conv, keyword)) {
            out.add(conv);
        }
    }

    public final boolean matchesKeyword(ConversationInfo conv, String keyword) {
        // An empty or null keyword matches everything. A null title never matches. Otherwise the
        // match is a case-sensitive substring check on the title.
        if (TextUtils.isEmpty(keyword)) return true;
        if (conv.getTitle() == null) return false;
        return conv.getTitle().contains(keyword);
    }

    public final void updateSelectAllState() {
        // Example: 4 rows with 4 selected sets allSelected to true; 0 rows with 0 selected sets it
        // to false because the list must be non-empty.
        if(conversations.size() > 0 && conversations.size() == selectedConversations.size()){
            allSelected = true;
        }else{
            allSelected = false;
        }
        updateSelectAllText();
    }

    public final void onItemSelected(ConversationInfo info) {
        toggleConversation(info);
    }

    public final void toggleConversation(ConversationInfo info) {
        boolean found = false;
        // Matching is by getId equality, not by object identity, so a reloaded copy of a selected
        // entry still deselects it. Only the first match is removed.
        for (int i = 0; i < selectedConversations.size(); i++) {
            if (selectedConversations.get(i).getId().equals(info.getId())) {
                selectedConversations.remove(i);
                found = true;
                break;
            }
        }
        if (!found) {
            selectedConversations.add(info);
        }
        // The select-all state is recomputed after every toggle, so selecting the last unselected
        // row flips the button to its cancel text.
        refreshSelection();
    }

    public void deleteSelectedConversations(final List<ConversationInfo> list) {
        loadingView.setVisibility(View.VISIBLE);
        // The background step removes entries from this copy, not from the caller's list.
        final List<ConversationInfo> work = new ArrayList<>(list);
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        return deleteConversations(work);
                    }
                }, executor)
                .enqueue(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        // work now holds only the entries that deleteConversations did not remove.
                        // Keeping just those in the caller's list drops the deleted ones from the
                        // selection. Example: selecting A (type 1) and F (type 21) leaves only F.
                        list.retainAll(work);
                        // A false result means a folder delete was posted; the loading view then
                        // stays visible until that callback hides it.
                        if (result) {
                            loadingView.setVisibility(View.GONE);
                            refreshSelection();
                        }
                        // The list is reloaded whatever the result, so entries deleted directly
                        // vanish at once.
                        loadConversations();
                    }

                    @Override
                    public void onError(Throwable t) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    // 含文件夹时在主线程发起文件夹删除并返回 false
    public boolean deleteConversations(List<ConversationInfo> list) {
        // Collects the ids that will be sent to folderManager.deleteFolder.
        final StringBuilder sbFolderIds = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            final ConversationInfo info = list.get(i);
            // Types 1, 2 and 11 are deleted one by one through ChatManager.deleteConversation.
            // Entries of any other type except 21 stay in the list untouched.
            if (info.getType() == 1 || info.getType() == 2 || info.getType() == 11) {
                ChatManager.deleteConversation(getContext(), info.getId());
                list.remove(i);
                // Stepping i back after the removal keeps the next entry from being skipped.
                // Example: with [A, B] both of type 1, removing A at index 0 moves B to index 0,
                // which is checked next.
                i--;
            } else if (info.getType() == 21) {
                // The ids are joined with a trailing comma. Example: ids 7 and 9 give "7,9,".
                sbFolderIds.append(info.getId()).append(",");
            }
        }
        if (sbFolderIds.length() > 0) {
            // The folder delete is started through the handler, not on the executor thread that
            // runs this method.
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    folderManager.deleteFolder(sbFolderIds.toString(), new com.gartetor.task.TaskCallback() {
                        @Override
                        public void onPreExecute() {
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            // The callback can arrive after the screen is gone; in that case it
                            // touches no views.
                            if (ImageLoader2.isActivityDestroyed(activity)) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            // A null result hides the loading view but gives the user no message.
                            if (result == null) {
                                return;
                            }
                            TData data = (TData) result;
                            // Any result other than 1 counts as failure. The server message is
                            // shown, or a generic error when that message is empty.
                            if (data.getResult() != 1) {
                                String msg = data.getErrorMsg();
                                if(TextUtils.isEmpty(msg)){
                                    msg = getString(R.string.message_unknown_error);
                                }
                                CxToast.makeText(activity,msg).show();
                            } else {
                                // On success the selection is cleared and the list is reloaded,
                                // mirroring a successful move.
                                selectedConversations.clear();
                                reloadConversations();
                                refreshSelection();
                            }
                        }
                    });
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
            return false;
        }
        return true;
    }

    public void openMoveFolder() {
        Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
        // Sends the current selection with curFolderId "0"; the result comes back in
        // onActivityResult under REQUEST_MOVE.
        intent.putParcelableArrayListExtra("listConversation", selectedConversations);
        intent.putExtra("curFolderId", "0");
        startActivityForResult(intent, REQUEST_MOVE);
    }

    public final void saveSortedList(){
        // Entries are taken in the current display order, so the order set by drop is what
        // resetTops receives.
        List<ConversationInfo> tops = new ArrayList<>();
        for(ConversationInfo info : conversations){
            if(info.getTop() >= 0){
                tops.add(info);
            }
        }
        ConversationTopManager.getInstance(getContext()).resetTops(tops);
        CxToast.makeText(getContext(), R.string.save_success).show();
        // Hides the OK button until the next drop shows it again.
        setTitleBarOkVisible(true);
    }

    public final void showDeleteConfirm() {
        String msg;
        msg = getString(R.string.topiclist_resourcelist_delete_resource);
        new CustomerDialog(activity)
                .addMessage(msg)
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the live selection list; deleteSelectedConversations narrows it
                        // in place when the job finishes.
                        deleteSelectedConversations(selectedConversations);
                    }
                })
                .show();
    }

    public final void bindViews(View v) {
        titleBar = (TitleBarView) v.findViewById(R.id.v_title_bar);
        listView = (LoadSortListView) v.findViewById(R.id.v_load_list);
        deleteButton = (TextView) v.findViewById(R.id.tvDelete);
        moveButton = (TextView) v.findViewById(R.id.tvMove);
        divider = v.findViewById(R.id.viewDivider);
        loadingView = v.findViewById(R.id.viewLoading);
    }
    public final void setupListeners() {
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // getItemAtPosition counts the header row. For the header it returns null, which
                // the check below skips, so the header never toggles a selection.
                ConversationInfo item = (ConversationInfo) parent.getItemAtPosition(position);
                if (item != null) {
                    onItemSelected(item);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        titleBar.leftButton2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Flips the flag, then rebuilds the selection as all rows or none.
                // refreshSelection recomputes the flag from the list sizes, so with zero rows it
                // falls back to false.
                allSelected  = !allSelected;
                selectedConversations.clear();
                if(allSelected){
                    selectedConversations.addAll(conversations);
                }
                refreshSelection();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // When CommonUtils.isFastClick reports true for this view's key and 500, the click
                // is ignored and saveSortedList does not run.
                if (CommonUtils.isFastClick(v.hashCode() + "", 500)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                saveSortedList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openMoveFolder();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                showDeleteConfirm();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void updateActionButtons() {
        // An empty selection gives both buttons the greyed, unclickable style and shows the grey
        // divider.
        if(selectedConversations.isEmpty()){
            setMoveEnabled(true);
            setDeleteEnabled(true);
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundColor(Color.parseColor("#cccccc"));
            return;
        }
        boolean hasFolder = false;
        boolean hasSingle = false;
        boolean hasGroup = false;
        ConversationInfo info;
        // Type 21 sets hasFolder, types 1, 11 and 2 set hasSingle, and every other type sets
        // hasGroup. The loop stops early once all three are set.
        for (int i = 0; i < selectedConversations.size(); i++){
            info = selectedConversations.get(i);
            if (info.getType() ==21){
                hasFolder = true;
            }else if(info.getType() == 1 ||
                    info.getType() == 11 ||
                    info.getType() == 2){
                hasSingle = true;
            }else{
                hasGroup = true;
            }
            if(hasFolder && hasSingle && hasGroup){
                break;
            }
        }
        divider.setVisibility(View.GONE);
        // The move button is greyed when any type-21 entry is selected. Any other non-empty
        // selection makes it clickable.
        if(hasFolder){
            setMoveEnabled(true);
        }else if(hasSingle || hasGroup){
            setMoveEnabled(false);
        }
        // Reads as (!hasFolder && !hasSingle) || hasGroup. With a non-empty selection this is true
        // exactly when hasGroup is set. Example: types {1, 21} keep delete clickable; types {1, 5}
        // grey it out.
        if(!hasFolder && !hasSingle || hasGroup){
            setDeleteEnabled(true);
        }else{
            setDeleteEnabled(false);
        }
    }

    public final void updateSelectAllText() {
        if(allSelected){
            titleBar.leftButton2.setText(getString(com.gartetor.R.string.public_cancel_select_all));
        }else{
            titleBar.leftButton2.setText(getString(com.gartetor.R.string.public_select_all));
        }
    }

    /**
     * Passing true gives the greyed, unclickable style; passing false gives the coloured,
     * clickable one.
     */
    public final void setMoveEnabled(boolean disable) {
        if(!disable){
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_3e9cfa));
            moveButton.setTextColor(Color.WHITE);
            moveButton.setClickable(true);
        }else{
            moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            moveButton.setClickable(false);
        }
    }

    /**
     * Same convention as setMoveEnabled: true greys the delete button and makes it unclickable.
     */
    public final void setDeleteEnabled(boolean disable) {
        if(!disable){
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setClickable(true);
        }else{
            deleteButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setClickable(false);
        }
    }

    /**
     * Called after any selection change to redraw the list and recompute the action buttons and
     * the select-all text.
     */
    public void refreshSelection() {
        listView.refreshEmptyState(adapter);
        updateActionButtons();
        updateSelectAllState();
    }

    /**
     * True hides the OK button and false shows it. drop shows it; saveSortedList and an empty
     * reorder set hide it.
     */
    public void setTitleBarOkVisible(boolean disable) {
        titleBar.rightText.setVisibility(disable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The drop target is clamped to the last pinned index, so unpinned items stay below the pinned
     * ones. For example, with topCount 3 a drop at 5 lands at 2. With topCount 0 there is nothing
     * to reorder, so the drop is ignored.
     */
    @Override
    public void drop(int from, int to) {
        // 拖动位置限制在置顶会话范围内
        if(topCount == 0){
            return;
        }
        if(to >= topCount){
            to = topCount - 1;
        }
        // The entry is removed before it is inserted, so indices after from shift down first.
        // Example: from 0 to 2 on [A, B, C] gives [B, C, A].
        ConversationInfo info = conversations.remove(from);
        conversations.add(to,info);
        adapter.notifyDataSetChanged();
        setTitleBarOkVisible(false);
    }
}
