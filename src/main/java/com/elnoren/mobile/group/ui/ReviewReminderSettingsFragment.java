/*
 * Shows the review reminder entries of one group and lets the user add, edit and delete them. In
 * normal mode the list is fetched page by page through TopicDetailViewModel.loadRemindList, keyed
 * by the group's bbsid and the lastValue cursor, and a footer plus a scroll listener pull further
 * pages. Choice mode is this same fragment relaunched by openChoiceScreen with the current rows in
 * its arguments; it adds select-all and delete buttons and tracks picks in selectedItems by uuid.
 * Deletes pass through a confirm dialog to moveTopic, prune items in place and set RESULT_OK on
 * the activity; an OK result from the editor or the choice screen resets the cursor and reloads
 * from the start.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves both modes from the same fields; choiceMode, read from the arguments in onCreateView,
 * decides the title, which buttons show, whether the selection listener is attached and whether
 * rows come from the arguments or from the server.
 */
@NBSInstrumented
public class ReviewReminderSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes for the editor and the choice screen; onActivityResult treats both alike and
     * reloads on RESULT_OK.
     */
    public static final int REQUEST_CHOICE_TOPIC_TAGS = 4065;
    public static final int REQUEST_EDIT_REMIND = 28931;
    public NBSTraceUnit traceUnit;
    /**
     * Backing list handed to the adapter in initView; every change to it here is followed by
     * notifyDataSetChanged so the rows update.
     */
    private List<RemindListBean> items = new ArrayList<RemindListBean>();
    /**
     * Choice-mode selection. The listener and isAllSelected match entries to rows by uuid turned
     * into a string, not by identity.
     */
    private List<RemindListBean> selectedItems = new ArrayList<RemindListBean>();
    /**
     * Rows of the most recent page response, kept to choose the footer state after they are
     * appended.
     */
    private List<RemindListBean> fetchedItems;
    private Activity activity;
    private Group group;
    private Button leftButton;
    private Button selectAllButton;
    private Button addButton;
    private Button editButton;
    private Button deleteButton;
    private TextView titleView;
    private SwipeRecyclerView recyclerView;
    private TopicListFooter listFooter;
    private View waitProgress;
    private View noTagView;
    private TextView noDataTipView;
    private View hintView;
    // Paging cursor for querying
    private String lastValue = "";
    private ReminderSettingsAdapter adapter;
    private boolean choiceMode;
    private int fromSource;
    private TopicDetailViewModel viewModel;
    private Handler handler = new Handler();
    /**
     * Row callbacks used in both modes. Folder selection is not offered here: the selectable and
     * checked queries answer false and check changes are ignored.
     */
    private ReminderSettingsAdapter.FolderOperationListener folderListener = new ReminderSettingsAdapter.FolderOperationListener() {
        @Override
        public boolean isFolderSelectable(RemindListBean folderResouce) {
            return false;
        }

        @Override
        public boolean isFolderChecked(RemindListBean folderResouce) {
            return false;
        }

        @Override
        public void onFolderCheckChanged(RemindListBean folderResouce, boolean checked) {

        }

        @Override
        public void onFolderMoreClick(RemindListBean resource, View view) {
            onItemPreview(resource);
        }

        @Override
        public void onEdit(TopicFolderListItem swipeItemLayout, RemindListBean resource) {
            swipeItemLayout.close(true);
            openEditor(resource);
        }

        @Override
        public void onItemClick(TopicFolderListItem swipeItemLayout, RemindListBean resource) {
            openChoiceScreen();
        }

        @Override
        public void onItemLongClick(TopicFolderListItem swipeItemLayout, RemindListBean resource) {
            swipeItemLayout.close(true);
            if(resource == null){
                return;
            }
            showDeleteConfirm(resource.getUuid());
        }
    };
    /**
     * Attached only in choice mode. Each change refreshes the select-all label and the delete
     * button style.
     */
    private ReminderSettingsAdapter.ItemSelectedListener selectionListener = new ReminderSettingsAdapter.ItemSelectedListener() {
        @Override
        public void onItemCheckChanged(boolean checked, RemindListBean resource) {
            // Unchecking removes only the first selected entry with the same uuid string; "" +
            // uuid turns a null uuid into "null", so two null uuids match. Checking appends
            // without a duplicate test.
            if (!checked) {
                Iterator<RemindListBean> iterator = selectedItems.iterator();
                while (iterator.hasNext()) {
                    RemindListBean res = iterator.next();
                    if (StringUtils3.isEqual("" + res.getUuid(), "" + resource.getUuid())) {
                        iterator.remove();
                        break;
                    }
                }
            } else {
                selectedItems.add(resource);
            }
            updateSelectAllButton();
            updateDeleteButton();
        }

        @Override
        public boolean isItemChecked(RemindListBean resource) {
            Iterator<RemindListBean> iterator = selectedItems.iterator();
            while (iterator.hasNext()) {
                RemindListBean res = iterator.next();
                if (StringUtils3.isEqual("" + res.getUuid(), "" + resource.getUuid())) {
                    return true;
                }
            }
            return false;
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Instrumentation hooks wrap this and the later lifecycle calls; they do not touch the
        // list state.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment", container);
        View contentView = inflater.inflate(R.layout.fragment_reviewremindersetting_list,null);
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        // Arguments must be read before initView, which uses choiceMode. Choice mode takes its
        // rows from the "listTopicTag" array that openChoiceScreen puts in; both populateItems and
        // loadItems need the adapter and views that initView creates.
        Bundle args = getArguments();
        choiceMode = args.getBoolean("choiceModel", false);
        fromSource = args.getInt("from", 0);
        group = args.getParcelable("groupInfo");
        initView(contentView);
        if (choiceMode) {
            populateItems(args.getParcelableArrayList("listTopicTag"));
        } else {
            loadItems();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment");
        return contentView;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void loadItems() {
        loadRemindList();
    }

    /**
     * Appends only a non-empty list and hides the empty view; a null or empty list leaves the
     * screen as initView set it.
     */
    private void populateItems(List<RemindListBean> data) {
        if (data != null && !data.isEmpty()) {
            noTagView.setVisibility(View.GONE);
            items.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupListeners() {
        // Each load-more request fetches with the current lastValue, so it continues after the
        // last page received and appends to items.
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRemindList();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Called for every scroll movement; the footer status test below limits the load-more
            // call to status 0.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reached the bottom while the footer is idle: load the next page
                if (!recyclerView.canScrollVertically(1)) {
                    if (listFooter.getStatus() == 0) {
                        listFooter.loadMore();
                    }
                }
                if (!recyclerView.canScrollVertically(-1)) {

                }
            }
        });
    }

    /**
     * True only when every row of items has a selected entry with the same uuid string; an empty
     * list counts as not all selected, so the button then offers select-all. Each row scans the
     * whole selection.
     */
    private boolean isAllSelected() {
        if (items == null || items.isEmpty()) {
            return false;
        }

        for (RemindListBean itemA : items) {
            boolean parentHasChoice = false;
            for (RemindListBean itemB : selectedItems) {
                if (StringUtils3.isEqual(itemA.getUuid() + "", itemB.getUuid() + "")
                        && StringUtils3.isEqual(itemA.getUuid() + "", itemB.getUuid() + "")) {
                    parentHasChoice = true;
                    break;
                }
            }
            if (!parentHasChoice) {
                return false;
            }
        }

        return true;
    }

    /**
     * Does nothing without a group. Sends bbsid and the lastValue cursor; an empty cursor makes
     * the response handler clear items first, so the list is rebuilt.
     */
    private void loadRemindList() {
        if (group == null) return;
        waitProgress.setVisibility(View.VISIBLE);
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("bbsid", group.getBbsid());
        mapData.put("lastValue", lastValue);
        // Each call subscribes a new observer bound to this fragment's lifecycle.
        viewModel.loadRemindList(mapData).observe(this, new Observer<TData<TopicParseList<RemindListBean>>>() {
            @Override
            public void onChanged(@Nullable TData<TopicParseList<RemindListBean>> tDataTopicParseList) {
                waitProgress.setVisibility(View.GONE);
                // A result of 1 is success; a success with null data only hides the progress view.
                if (tDataTopicParseList.getResult() == 1) {
                    if (tDataTopicParseList.getData() != null) {
                        /** 针对下拉刷新时 清空list */
                        if (StringUtils3.isEmpty(lastValue)) {
                            items.clear();
                        }

                        // The returned cursor becomes the key for the next page request.
                        lastValue = tDataTopicParseList.getData().getLastValue();

                        int lastPage = tDataTopicParseList.getData().getLastPage();
                        // fetchedItems can be null here. The lastPage branch below treats a null
                        // list as empty.
                        fetchedItems = tDataTopicParseList.getData().getList();
                        // Rows are appended, never replaced apart from the clear above. The edit
                        // button appears only outside choice mode. An empty page on a list that
                        // already has rows leaves the views as they are.
                        if (fetchedItems != null && !fetchedItems.isEmpty()) {
                            if (!choiceMode) {
                                editButton.setVisibility(View.VISIBLE);
                            }
                            noTagView.setVisibility(View.GONE);
                            items.addAll(fetchedItems);
                            hintView.setVisibility(View.VISIBLE);
                        } else if (items.isEmpty()) {
                            editButton.setVisibility(View.GONE);
                            noTagView.setVisibility(View.VISIBLE);
                            hintView.setVisibility(View.GONE);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        // lastPage 1 ends paging: with no rows in that page the footer is
                        // disabled, otherwise it stays enabled and shows its end state. Any other
                        // value re-enables it in normal state for the next page.
                        if (lastPage == 1) {
                            if (fetchedItems == null || fetchedItems.isEmpty()) {
                                listFooter.setLoadEnable(false);
                            } else {
                                listFooter.setLoadEnable(true);
                                listFooter.showEnd();
                            }
                        } else {
                            listFooter.setLoadEnable(true);
                            listFooter.showNormal();
                        }

                        // After 100 ms updateLoadMoreFooter re-checks an end-state footer against
                        // the visible rows, giving the RecyclerView time to lay out the new rows
                        // first.
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                updateLoadMoreFooter();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 100);
                    }
                } else {
                    // Any result other than 1 shows the empty view and hides edit and hint, even
                    // if rows from earlier pages are still in items.
                    hintView.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    noTagView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(tDataTopicParseList.getErrorMsg())) {
                        CxToast.makeText(activity, tDataTopicParseList.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    /**
     * Only the positive button starts the delete; uuids is passed on as given, either one uuid or
     * a comma-joined list.
     */
    private void showDeleteConfirm(final String uuids) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("确认删除？");
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRemindItems(uuids);
            }
        });
        dialog.show();
    }

    private void deleteRemindItems(final String uuids){
        // An empty string returns before any request. Otherwise bbsid and the uuids string go to
        // moveTopic.
        if(TextUtils.isEmpty(uuids)){
            return;
        }
        waitProgress.setVisibility(View.VISIBLE);
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("bbsid", group.getBbsid());
        mapData.put("uuids", uuids);
        viewModel.moveTopic(mapData).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> tData) {
                waitProgress.setVisibility(View.GONE);
                // On success, removal walks items backwards so that deleting the current entry
                // does not shift the indices still to be visited. When several uuids were passed
                // from the selection, every item whose uuid matches a selected uuid is dropped. For
                // a single uuid (a long press or a one-item selection), only the item whose uuid
                // equals the passed string is dropped.
                if(tData.getResult() == 1){
                    if(items!=null && !items.isEmpty()){
                        for (int i = items.size()-1;i >= 0;i--){
                            RemindListBean bean = items.get(i);
                            // Example: two selected rows with uuids 7 and 9 send "7,9", and each
                            // row whose uuid equals a selected bean's uuid is removed; a long
                            // press on uuid 7 sends "7", and only that exact match goes, even
                            // while other rows are selected.
                            if(!selectedItems.isEmpty() && uuids.contains(",")){
                                for (int k = 0;k < selectedItems.size();k++){
                                    if(TextUtils.equals(selectedItems.get(k).getUuid(),bean.getUuid())){
                                        items.remove(bean);
                                    }
                                }
                            }else{
                                if(TextUtils.equals(uuids, bean.getUuid())){
                                    items.remove(bean);
                                }
                            }
                        }
                    }
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    CxToast.makeText(activity, tData.getMsg()).show();

                    // Keeps only the selection entries still contained in items, as judged by
                    // RemindListBean.equals, so the select-all label and delete style reflect what
                    // remains.
                    selectedItems.retainAll(items);
                    updateSelectAllButton();
                    updateDeleteButton();


                    Intent newIntent = new Intent();
                    // The remaining rows go back with RESULT_OK under "listLabelArray"; the cast
                    // holds because items is only ever the ArrayList created at its declaration.
                    newIntent.putParcelableArrayListExtra("listLabelArray", (ArrayList<RemindListBean>) items);
                    getActivity().setResult(Activity.RESULT_OK, newIntent);
                    // A choice screen emptied by the delete closes its activity; the normal screen
                    // swaps between the edit button and the empty view instead.
                    if(choiceMode){
                        if(items.isEmpty()){
                            getActivity().finish();
                        }
                    }else{
                        if(items == null || items.isEmpty()){
                            editButton.setVisibility(View.GONE);
                            noTagView.setVisibility(View.VISIBLE);
                        }else{
                            editButton.setVisibility(View.VISIBLE);
                            noTagView.setVisibility(View.GONE);
                        }
                    }

                    // Same delayed footer re-check as after a load, since the list is now shorter.
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            updateLoadMoreFooter();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 100);
                } else if (!TextUtils.isEmpty(tData.getErrorMsg())) {
                    CxToast.makeText(activity, tData.getErrorMsg()).show();
                }
            }
        });
    }

    private void onItemPreview(RemindListBean item) {

    }

    private void openChoiceScreen() {
        // Relaunches this fragment in choice mode with the group and the current rows as
        // arguments; "from" is not set, so the new instance reads 0.
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putParcelable("groupInfo", group);
        args.putParcelableArrayList("listTopicTag", (ArrayList<RemindListBean>) items);
        FragmentLauncher.startFragmentForResult(activity, ReviewReminderSettingsFragment.class,
                args, REQUEST_CHOICE_TOPIC_TAGS);
    }

    /**
     * Acts only when the footer status is 2. Example: 12 adapter items with no header and 1 footer
     * leave 11 data rows; with positions 0 to 8 visible the span is 8, and 11 > 8 keeps the footer
     * enabled at its end. If the rows fit, or nothing is laid out yet (NO_POSITION), loading is
     * disabled.
     */
    private void updateLoadMoreFooter() {
        int status = listFooter.getStatus();
        if (status != 2) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        int first = linearLayoutManager.findFirstVisibleItemPosition();

        // Keep the footer only when the content does not fit on one screen
        if ((recyclerView.getAdapter().getItemCount() - recyclerView.getHeaderCount() - recyclerView.getFooterCount()) > (last - first) && last != RecyclerView.NO_POSITION) {
            listFooter.setLoadEnable(true);
            listFooter.showEnd();
        } else {
            listFooter.setLoadEnable(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void updateDeleteButton() {
        // Shown only in choice mode; its colors switch between a muted style with nothing selected
        // and a highlighted style once an entry is picked. It stays clickable either way, and
        // onClick ignores it while the selection is empty.
        if (choiceMode) {
            if (selectedItems.isEmpty()) {
                deleteButton.setTextColor(Color.parseColor("#B3B3B3"));
                deleteButton.setBackgroundColor(Color.parseColor("#F5F6F8"));
            } else {
                deleteButton.setTextColor(Color.WHITE);
                deleteButton.setBackgroundColor(Color.parseColor("#3E9CFA"));
            }
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void updateSelectAllButton() {
        // The label flips between cancel-all and select-all through isAllSelected; the button is
        // hidden outside choice mode.
        if (choiceMode) {
            if (isAllSelected()) {
                selectAllButton.setText(R.string.grouplist_CancelAll);
            } else {
                selectAllButton.setText(R.string.grouplist_SelectAll);
            }
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setVisibility(View.GONE);
        }
    }

    private void toggleSelectAll() {
        if (items == null) {
            return;
        }

        // With everything already selected the selection is cleared, otherwise it is replaced by
        // all rows; clearing first keeps an entry from being added twice. notifyDataSetChanged
        // makes the rows ask isItemChecked again.
        if (isAllSelected()) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            selectedItems.addAll(items);
        }
        adapter.notifyDataSetChanged();
        updateSelectAllButton();
        updateDeleteButton();
    }

    /**
     * Binds views and sets mode-dependent visibility. It must run after choiceMode is read and
     * before any rows are populated or loaded, since those paths use the adapter, footer and empty
     * view set up here.
     */
    private void initView(View contentView) {
        hintView = contentView.findViewById(R.id.ll_cz_hint);
        titleView = contentView.findViewById(R.id.tvTitle);
        leftButton = contentView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        selectAllButton = contentView.findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(this);

        addButton = contentView.findViewById(R.id.btnRight);
        addButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
        addButton.setOnClickListener(this);

        editButton = contentView.findViewById(R.id.btnRight2);
        editButton.setText(R.string.common_edit);
        editButton.setOnClickListener(this);

        recyclerView = contentView.findViewById(R.id.lvTopic);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        waitProgress = contentView.findViewById(R.id.pbWait);
        waitProgress.setVisibility(View.GONE);
        noTagView = contentView.findViewById(R.id.ll_no_tag_view);
        noTagView.setVisibility(View.GONE);
        noDataTipView = contentView.findViewById(R.id.tv_no_data_tip);
        noDataTipView.setOnClickListener(this);

        deleteButton = contentView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        if (choiceMode) {
            titleView.setText(R.string.common_batch_edit);
        } else {
            titleView.setText(getString(R.string.Audit_reminder_settings));
        }
        // The selection listener is attached only in choice mode; the row listener in both.
        adapter = new ReminderSettingsAdapter(activity, items);
        adapter.setChoiceModel(choiceMode);
        if (choiceMode) {
            adapter.setItemSelectedListener(selectionListener);
        }
        adapter.setFolderListener(folderListener);
        recyclerView.setAdapter(adapter);

        // The footer starts disabled; the first load response decides its state.
        listFooter = new TopicListFooter(getActivity());
        recyclerView.addFooterView(listFooter);
        listFooter.setLoadEnable(false);

        // Edit stays hidden until a load returns rows.
        editButton.setVisibility(View.GONE);

        if (choiceMode) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }

        updateSelectAllButton();
        updateDeleteButton();
        setupListeners();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.btnLeft) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.btnRight || v.getId() == R.id.tv_no_data_tip) {
            openEditor(null);
        } else if (v.getId() == R.id.btnRight2) {
            openChoiceScreen();
        } else if (v.getId() == R.id.btn_delete) {
            // Joins the selected uuids with commas and trims the trailing one: uuids 7 and 9 give
            // "7,9," and then "7,9". A single selection yields "7" with no comma, which
            // deleteRemindItems treats as a single uuid.
            if(selectedItems != null && !selectedItems.isEmpty()){
                String uuids = "";
                for (int i = 0;i < selectedItems.size();i++){
                    RemindListBean resouce = selectedItems.get(i);
                    uuids = uuids +  resouce.getUuid() + ",";
                }
                if(!TextUtils.isEmpty(uuids)){
                    uuids = uuids.substring(0, uuids.length()-1);
                }
                showDeleteConfirm(uuids);
            }
        } else if (v.getId() == R.id.btnLeft2) {
            toggleSelectAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Called with null from the add button and the no-data tip, and with the row's bean from the
     * swipe edit; both use REQUEST_EDIT_REMIND, so an OK result reloads the list.
     */
    public void openEditor(RemindListBean remindListBean) {
        Intent intent = new Intent(activity, CreateNewEmergencyActivity.class);
        intent.putExtra("groupInfo", group);
        intent.putExtra("remindListBean", remindListBean);
        startActivityForResult(intent, REQUEST_EDIT_REMIND);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK from either request code the cursor is reset, so the load response clears
        // items and the list is rebuilt; other results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_REMIND:
                case REQUEST_CHOICE_TOPIC_TAGS: {
                    lastValue = "";
                    loadRemindList();
                }
                break;
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes the visibility hint to the instrumentation session before the normal handling.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
