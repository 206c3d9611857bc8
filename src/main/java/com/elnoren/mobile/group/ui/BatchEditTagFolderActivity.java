/*
 * A batch-edit screen for a list of topic folders. The user checks folders up to a cap and then
 * deletes them or moves them into another folder, or drags rows to reorder them and saves the new
 * order. The rows first come from an in-memory cache or the launch Intent. Later reloads go
 * through the view model's topic-list request, whose observer replaces the shared folders list.
 * The folders and selectedFolders lists are handed to the adapter once in initView, and each
 * change to them is followed by changeView() and an adapter notify, so the buttons and checkmarks
 * stay in step. A successful delete or move clears the selection and reloads; a successful sort
 * save closes the screen.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.SortTopicFolderBean;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.module.DefaultItemTouchHelpCallback;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.circle.GroupApi;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

@NBSInstrumented
public class BatchEditTagFolderActivity extends BaseActivity implements DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {
    /**
     * getCurrentSourceTopicList sends the literal string "20" as pageSize, which matches this
     * value.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Request code for the move-target picker. getOperation passes the literal 240 to
     * startMoveTopics, and onActivityResult matches the result against this constant.
     */
    public static final int SELECT_FOLDER_REQUEST = 240;
    /**
     * Loader id for the request that saves the folder order. onCompleteInBackground and
     * onLoadFinished act only on this id.
     */
    public static final int SORT_LOADER_ID = 241;
    /**
     * Request codes for the create and edit folder screens. onActivityResult handles both results
     * in the same way.
     */
    public static final int CREATE_FOLDER_REQUEST = 13809;
    public static final int EDIT_FOLDER_REQUEST = 65448;
    public NBSTraceUnit traceUnit;
    private Button backButton;
    private Button btnCreateFolder;
    private Button btnDelete;
    private Button btnSelectAll;
    private BatchEditTagFolderAdapter folderAdapter;
    private RecyclerView folderRecyclerView;
    private DefaultItemTouchHelpCallback itemTouchCallback;
    private ItemTouchHelper itemTouchHelper;
    private ListFooter listFooter;
    private View progressBar;
    private View reloadView;
    /**
     * Folder whose children are being edited. A null value or an id of 0 is treated as the top
     * level when the request params and rootFolderId are built.
     */
    private TopicFolder rootFolder;
    private TextView tvTitle;
    private TopicListViewModel viewModel;
    /**
     * Rows shown by the adapter, which holds this same list instance. Adapter position 0 is a
     * header, so a folder's index here is its adapter position minus one.
     */
    private List<TopicFolder> folders = new ArrayList();
    /**
     * Checked folders in the order they were checked, capped at maxSelectCount. Membership is
     * tested by folder_uuid, but delete and batch move send each folder's numeric id.
     */
    private ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
    private HashMap<String, Object> topicQueryParams;
    /**
     * Chooses the folderId sent with a reload, and whether the right button opens editFolder(true,
     * rootFolder) or createFolder().
     */
    private boolean isFolderScoped = false;
    /**
     * Paging cursor sent as "lastValue". It is reset to empty before every full reload so that the
     * server starts again from the first page.
     */
    private String lastValue = "";
    /**
     * Copied from each successful response. A value of 1 is treated as the last page, which puts
     * the footer into its end state.
     */
    private int lastPage = 0;
    /**
     * Created when the activity is constructed, and used only to post the delayed checkLoadMore
     * call.
     */
    private Handler mHandler = new Handler();
    /**
     * Upper bound on selectedFolders, enforced by the selection listener, selectAll and
     * getOperation. It is also shown in the limit toast.
     */
    private int maxSelectCount = 100;
    /**
     * Set by the first accepted drag move. After that the right button saves the new order instead
     * of creating a folder.
     */
    private boolean isSorting = false;
    /**
     * Set only by handleSelectFolderResult and consumed by finishIfEmpty.
     */
    private boolean finishOnEmpty = false;
    /**
     * Receives every topic-list reload. The same instance is passed to each observe call in
     * getCurrentSourceTopicList.
     */
    private Observer<TData<TopicList>> observer = new Observer<TData<TopicList>>() {
        @Override
        public void onChanged(@Nullable TData<TopicList> topicList) {
            BatchEditTagFolderActivity.this.progressBar.setVisibility(View.GONE);
            // A result of 1 means success. On any other value the error message is shown, the
            // reload view appears, and the rest of the page state is left as it was.
            if (topicList.getResult() != 1) {
                CxToast.makeText(BatchEditTagFolderActivity.this, topicList.getErrorMsg()).show();
                BatchEditTagFolderActivity.this.reloadView.setVisibility(View.VISIBLE);
                BatchEditTagFolderActivity.this.listFooter.showNormalState();
                return;
            }
            BatchEditTagFolderActivity.this.reloadView.setVisibility(View.GONE);
            TopicList topicSet = topicList.getData();
            StringUtils3.isEmpty(BatchEditTagFolderActivity.this.lastValue);
            List<Topic> list = topicSet.getList();
            // Paging state is saved before the rows change, so the next request continues from
            // this response.
            BatchEditTagFolderActivity.this.lastPage = topicSet.getLastPage();
            BatchEditTagFolderActivity.this.lastValue = topicSet.getLastValue();
            List<TopicFolder> folders = topicSet.getFolder_list();
            // Rows are replaced only when the response has a folder list. A null list keeps the
            // current rows but still refreshes the adapter and footer.
            if (folders != null) {
                BatchEditTagFolderActivity.this.folders.clear();
                BatchEditTagFolderActivity.this.folders.addAll(folders);
                BatchEditTagFolderActivity.this.changeView();
                if (!BatchEditTagFolderActivity.this.folders.isEmpty()) {
                    // Sets the adapter's sort hint whenever at least one folder is present.
                    BatchEditTagFolderActivity.this.folderAdapter.setSortHintShown(true);
                }
            }
            BatchEditTagFolderActivity.this.folderAdapter.notifyDataSetChanged();
            // Any lastPage other than 1 leaves the footer in its normal state. On the last page
            // the footer shows its end state, and checkLoadMore is posted 100 ms later so that it
            // measures visible positions after the new rows have been laid out.
            if (BatchEditTagFolderActivity.this.lastPage != 1) {
                BatchEditTagFolderActivity.this.listFooter.setLoadEnable(true);
                BatchEditTagFolderActivity.this.listFooter.showNormalState();
                return;
            }
            BatchEditTagFolderActivity.this.listFooter.setLoadEnable(true);
            BatchEditTagFolderActivity.this.listFooter.showEndState();
            BatchEditTagFolderActivity.this.mHandler.postDelayed(new Runnable()
            {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run()
                {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    BatchEditTagFolderActivity.this.checkLoadMore();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100L);
        }
    };
    /**
     * Callbacks from adapter rows. They mutate selectedFolders and then refresh the buttons
     * through changeView().
     */
    private BatchEditTagFolderAdapter.FolderSelectionListener folderSelectionListener = new BatchEditTagFolderAdapter.FolderSelectionListener() {
        @Override
        public void onFolderSelected(TopicFolder topicFolder, boolean checked) {
            if (topicFolder == null) {
                return;
            }
            if (checked) {
                // At the cap the toast is shown and the method returns before changeView. For
                // example, with 100 folders already checked and a limit of 100, a 101st check
                // leaves selectedFolders and the buttons unchanged.
                if (BatchEditTagFolderActivity.this.selectedFolders.size() >= BatchEditTagFolderActivity.this.maxSelectCount) {
                    CxToast.makeText(BatchEditTagFolderActivity.this, BatchEditTagFolderActivity.this.getString(R.string.group_choose_max_count, new Object[]{Integer.valueOf(BatchEditTagFolderActivity.this.maxSelectCount)})).show();
                    return;
                } else {
                    BatchEditTagFolderActivity.this.selectedFolders.add(topicFolder);
                }
            } else {
                // Unchecking removes the first selected entry whose folder_uuid matches.
                BatchEditTagFolderActivity.this.removeSelectedFolder(topicFolder);
            }
            BatchEditTagFolderActivity.this.changeView();
        }

        @Override
        public void onTopicSelected(Topic topic, boolean checked) {
            if (topic == null) {
                return;
            }
            if (checked) {
                // The cap is checked against selectedFolders, the only selection list this screen
                // keeps.
                if (BatchEditTagFolderActivity.this.selectedFolders.size() >= BatchEditTagFolderActivity.this.maxSelectCount) {
                    CxToast.makeText(BatchEditTagFolderActivity.this, BatchEditTagFolderActivity.this.getString(R.string.group_choose_max_count, new Object[]{Integer.valueOf(BatchEditTagFolderActivity.this.maxSelectCount)})).show();
                    return;
                }
            } else {
                BatchEditTagFolderActivity.this.onTopicDeselected(topic);
            }
            BatchEditTagFolderActivity.this.changeView();
        }

        @Override
        public boolean isFolderSelected(TopicFolder topicFolder) {
            if (topicFolder == null) {
                return false;
            }
            // Selection is matched by folder_uuid, so a folder with an empty uuid is never
            // reported as selected.
            return BatchEditTagFolderActivity.this.checkFolderSelect(topicFolder);
        }

        @Override
        public void onStartDrag(BatchEditTagFolderAdapter.FolderViewHolder holder) {
            // The adapter asks for a drag on a specific holder. It goes through the same
            // ItemTouchHelper that handles long-press drags, so it also ends up in onMove.
            BatchEditTagFolderActivity.this.itemTouchHelper.startDrag(holder);
        }
    };
    /**
     * Swipes are ignored. Moves reorder the rows on screen and in folders together.
     */
    private DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener = new DefaultItemTouchHelpCallback.OnItemTouchCallbackListener() {
        @Override
        public void onSwiped(int adapterPosition) {
        }

        @Override
        public boolean onMove(int fromPosition, int toPosition) {
            if (fromPosition == toPosition) {
                return true;
            }
            // Only targets 1 to folders.size() are real folder rows. With 3 folders, position 0 is
            // the header, positions 1 to 3 are folders, and anything past 3, such as the footer
            // row, is refused while still returning true.
            if (toPosition < 1 || toPosition > BatchEditTagFolderActivity.this.folders.size()) {
                return true;
            }
            // The first accepted move reveals the right button relabelled as done and sets
            // isSorting, so the next click on it calls sortTopicFolder().
            BatchEditTagFolderActivity.this.btnCreateFolder.setVisibility(View.VISIBLE);
            BatchEditTagFolderActivity.this.btnCreateFolder.setText(R.string.comment_done);
            BatchEditTagFolderActivity.this.isSorting = true;
            // The adapter is notified and the backing list is swapped in the same call. For
            // example, a move from position 2 to 3 swaps folders[1] and folders[2].
            BatchEditTagFolderActivity.this.folderAdapter.notifyItemMoved(fromPosition, toPosition);
            // Position 0 is the header row, so list indices are shifted by one
            Collections.swap(BatchEditTagFolderActivity.this.folders, fromPosition - 1, toPosition - 1);
            return true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // Tracing calls bracket the whole creation sequence.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.activity_batchedit_tagfolder);
        this.viewModel = new ViewModelProvider(this).get(TopicListViewModel.class);
        // Order matters. initView builds the adapter, footer and RecyclerView that initListeners
        // attaches the ItemTouchHelper to, and initData fills the list last.
        initView();
        initListeners();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        this.backButton = (Button) findViewById(R.id.btnLeft);
        this.btnSelectAll = (Button) findViewById(R.id.btnLeft2);
        // btnLeft2 is used as the select-all toggle, and its label is set by changeView.
        this.btnSelectAll.setVisibility(View.VISIBLE);
        this.btnSelectAll.setTextColor(Color.parseColor("#0099ff"));
        this.btnDelete = (Button) findViewById(R.id.btn_delete);
        this.btnCreateFolder = (Button) findViewById(R.id.btnRight);
        // Stays hidden until onMove makes it visible as the save-order button.
        this.btnCreateFolder.setVisibility(View.GONE);
        this.btnCreateFolder.setText(getString(R.string.menu_group_list_new_folder));
        this.btnCreateFolder.setTextColor(Color.parseColor("#0099ff"));
        this.folderRecyclerView = (RecyclerView) findViewById(R.id.rvTopicFolder);
        this.folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.progressBar = findViewById(R.id.pbWait);
        this.reloadView = findViewById(R.id.viewReload);
        this.reloadView.setVisibility(View.GONE);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvTitle.setText(getString(R.string.common_batch_edit));
        // The adapter keeps this list, so refilling folders with clear/addAll and then notifying
        // updates the rows without a new adapter.
        this.folderAdapter = new BatchEditTagFolderAdapter(this, this.folders);
        this.folderAdapter.setListener(this.folderSelectionListener);
        // The adapter reads checked state from this same list, which is why selectAll and the
        // listener mutate it in place and never reassign it.
        this.folderAdapter.setSelectedFolders(this.selectedFolders);
        this.listFooter = new ListFooter(this);
        this.listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
            }
        });
        // Loading starts disabled. The topic-list observer and checkLoadMore turn it on or off
        // later.
        this.listFooter.setLoadEnable(false);
        this.folderAdapter.addFooter(this.listFooter);
        this.folderRecyclerView.setAdapter(this.folderAdapter);
        changeView();
    }

    private void initListeners() {
        this.backButton.setOnClickListener(new ButtonClickListener());
        this.btnSelectAll.setOnClickListener(new ButtonClickListener());
        this.btnCreateFolder.setOnClickListener(new ButtonClickListener());
        this.reloadView.setOnClickListener(new ButtonClickListener());
        this.btnDelete.setOnClickListener(new ButtonClickListener());
        // Long-press drag is enabled on the callback, and the helper is attached to the list built
        // in initView.
        this.itemTouchCallback = new DefaultItemTouchHelpCallback(this.onItemTouchCallbackListener);
        this.itemTouchCallback.setLongPressDragEnabled(true);
        this.itemTouchHelper = new ItemTouchHelper(this.itemTouchCallback);
        this.itemTouchHelper.attachToRecyclerView(this.folderRecyclerView);
    }

    private void initData() {
        // With no extras, initData loads nothing and leaves the views as initView set them.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // The cached list is read and then removed, so a later launch falls back to the Intent's
        // parcelable list unless the cache is filled again.
        ArrayList<TopicFolder> folders = (ArrayList) TempObjectCache.getInstance().getObject("folderList");
        if (folders != null) {
            TempObjectCache.getInstance().removeObject("folderList");
        } else {
            folders = bundle.getParcelableArrayList("folderList");
        }
        // With a list, the rows show at once and no request is sent. Without one, the reload view
        // appears, and tapping it calls getData() to fetch from the server.
        if (folders != null) {
            this.folders.clear();
            this.folders.addAll(folders);
            changeView();
            if (!this.folders.isEmpty()) {
                this.folderAdapter.setSortHintShown(true);
            }
            this.folderAdapter.notifyDataSetChanged();
            this.progressBar.setVisibility(View.GONE);
            this.reloadView.setVisibility(View.GONE);
            this.listFooter.showNormalState();
            return;
        }
        this.reloadView.setVisibility(View.VISIBLE);
        this.listFooter.showNormalState();
    }

    /**
     * Recomputes the delete button style, the select-all label and the finish-on-empty check. It
     * is called after every selection or list change.
     */
    public void changeView() {
        if (this.selectedFolders.isEmpty()) {
            this.btnDelete.setTextColor(Color.parseColor("#b3b3b3"));
            this.btnDelete.setBackgroundColor(Color.TRANSPARENT);
            // The delete button's colours and its clickability are switched together: it is grey
            // and not clickable with no selection, and coloured and clickable otherwise.
            disableDeleteButton();
        } else {
            int color = getResources().getColor(R.color.color_commen_del);
            this.btnDelete.setTextColor(Color.WHITE);
            this.btnDelete.setBackgroundColor(color);
            enableDeleteButton();
        }
        // The label switches between two fixed strings, depending on whether the selection size
        // equals the folder count.
        if (isSelectAll()) {
            this.btnSelectAll.setText("取消全选");
        } else {
            this.btnSelectAll.setText("全选");
        }
        finishIfEmpty();
    }

    /**
     * Calls finish() only when finishOnEmpty is set and folders is empty at that moment. The flag
     * is cleared whether or not the screen closes.
     */
    private void finishIfEmpty()
    {
        if (this.finishOnEmpty && this.folders.isEmpty())
        {
            finish();
        }
        this.finishOnEmpty = false;
    }

    /**
     * Does nothing unless the footer's status is 2. It then compares the number of rows without
     * footers to the visible span. For example, 10 rows plus 1 footer give 11 - 1 = 10; with
     * positions 0 to 6 visible the span is 6, and 10 > 6 keeps the footer shown in its end state.
     * Otherwise the footer is hidden and loading disabled.
     */
    public void checkLoadMore() {
        if (this.listFooter.getStatus() != 2) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) this.folderRecyclerView.getLayoutManager();
        int lastItemPosition = lm.findLastVisibleItemPosition();
        int firstItemPosition = lm.findFirstVisibleItemPosition();
        if (this.folderRecyclerView.getAdapter().getItemCount() - this.folderAdapter.getFooters().size() > lastItemPosition - firstItemPosition) {
            this.listFooter.setLoadEnable(true);
            this.listFooter.showEndState();
            this.folderAdapter.setFooterShown(true);
        } else {
            this.folderAdapter.setFooterShown(false);
            this.listFooter.setLoadEnable(false);
        }
        this.folderAdapter.notifyDataSetChanged();
    }

    /**
     * Compares sizes only, not contents. With 150 folders and the 100-item cap reached, this stays
     * false.
     */
    public boolean isSelectAll() {
        return this.selectedFolders.size() == this.folders.size();
    }

    /**
     * Reload entry point used by the reload view, by setListDefault and by
     * handleSelectFolderResult.
     */
    public void getData() {
        getCurrentSourceTopicList();
    }

    public void getCurrentSourceTopicList() {
        // Half the screen width after 36 dp of margins. For example, a 1080 px screen at density 3
        // gives (1080 - 108) / 2 = 486.
        int itemWidth = (int) ((ScreenUtil.getDisplay(this).getWidth() - DimensionUtils.dpToPx(this, 36.0f)) / 2.0f);
        if (this.topicQueryParams == null) {
            this.topicQueryParams = new HashMap<>();
        }
        this.topicQueryParams.put("lastValue", this.lastValue);
        // When scoped to a folder, its id is sent as a string, and a null or 0 root sends "0".
        // Unscoped screens always send "0" here.
        if (this.isFolderScoped) {
            if (this.rootFolder == null || this.rootFolder.getId() == 0) {
                this.topicQueryParams.put("folderId", "0");
            } else {
                this.topicQueryParams.put("folderId", "" + this.rootFolder.getId());
            }
        } else {
            this.topicQueryParams.put("folderId", "0");
        }
        // A non-zero root id is put again as an Integer, replacing the string value set above for
        // the same key.
        if (this.rootFolder != null && this.rootFolder.getId() != 0) {
            this.topicQueryParams.put("folderId", this.rootFolder.getId());
        }
        this.topicQueryParams.put("pageSize", "20");
        // Each reload observes the returned LiveData with the shared observer, tied to this
        // activity's lifecycle.
        this.viewModel.loadTopicList("", itemWidth, this.topicQueryParams).observe(this, this.observer);
    }

    /**
     * Opens the move-target picker for the current selection. The chosen folder comes back through
     * onActivityResult under SELECT_FOLDER_REQUEST. A selection at or above maxSelectCount is
     * refused with the limit toast.
     */
    public void getOperation() {
        if (this.selectedFolders.isEmpty()) {
            return;
        }
        if (this.selectedFolders.size() >= this.maxSelectCount) {
            CxToast.makeText(this, getString(R.string.group_choose_max_count, new Object[]{Integer.valueOf(this.maxSelectCount)})).show();
            return;
        }
        TopicFolderManager.startMoveTopics(this, this.rootFolder, null, this.selectedFolders, null, null, 240);
    }

    /**
     * Asks for confirmation first. Only the positive button goes on to hookDeleteFolder.
     */
    public void deleteFolder() {
        if (this.selectedFolders.isEmpty()) {
            return;
        }
        new CustomerDialog(this).addMessage(R.string.group_list_delete_folder_message).setNegativeButton(R.string.comment_cancle, (DialogInterface.OnClickListener) null).setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                BatchEditTagFolderActivity.this.hookDeleteFolder();
            }
        }).show();
    }

    public void hookDeleteFolder() {
        // The progress bar is shown before the selection check, and the request goes out only when
        // at least one folder is selected.
        this.progressBar.setVisibility(View.VISIBLE);
        if (this.selectedFolders != null && !this.selectedFolders.isEmpty()) {
            deleteFolderApi();
        }
    }

    private void deleteFolderApi() {
        // Comma-joined folder ids, for example "12,15,40".
        final String folderIds = getBatchAcceptedFolderList();
        // The converter reads the body text once and lets DataParser fill the Result's status and
        // message from it. An empty body yields a bare Result with no raw data.
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                Result result = new Result();
                String rawData = body.string();
                if (!StringUtils3.isEmpty(rawData)) {
                    result.setRawData(rawData);
                    DataParser.parseResultStatus(BatchEditTagFolderActivity.this, result);
                }
                return result;
            }
        }).build("https://groupapi.example/").create(GroupApi.class).batchDeleteTopicFolder(AccountManager.getInstance().getAccount().getPuid(), null, folderIds, 1).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> recourseState) {
                // Loading states are ignored. The progress bar is hidden once the request ends;
                // the message is toasted in both success cases.
                if (!recourseState.isLoading()) {
                    if (recourseState.isSuccess()) {
                        Result results = recourseState.data;
                        BatchEditTagFolderActivity.this.progressBar.setVisibility(View.GONE);
                        if (results.getStatus() == 1) {
                            // The selection is cleared before setListDefault, so its changeView
                            // already sees an empty selection and greys out delete.
                            BatchEditTagFolderActivity.this.selectedFolders.clear();
                            BatchEditTagFolderActivity.this.setListDefault();
                        }
                        CxToast.makeText(BatchEditTagFolderActivity.this, results.getMessage()).show();
                    } else {
                        BatchEditTagFolderActivity.this.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Restarts paging from the first page, reloads, tells TopicFolderManager the root folder
     * changed, and refreshes the buttons.
     */
    public void setListDefault() {
        this.lastValue = "";
        getData();
        TopicFolderManager.getInstance().notifyFolderChanged(this.rootFolder);
        changeView();
    }

    /**
     * Opens the folder screen in create mode. Its result arrives under CREATE_FOLDER_REQUEST.
     */
    public void createFolder() {
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, CREATE_FOLDER_REQUEST);
    }

    /**
     * In create mode the parent id (0 at top level) is passed and the create request code is used.
     * Otherwise the given folder is passed and the edit code is used. Both results are handled the
     * same way in onActivityResult.
     */
    public void editFolder(boolean isCreateFolder, TopicFolder folder) {
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", isCreateFolder);
        bundle.putInt("from", 61217);
        bundle.putBoolean("isResFolder", false);
        if (isCreateFolder) {
            TopicFolder topicFolder = this.rootFolder;
            bundle.putInt("rootFolderId", topicFolder != null ? topicFolder.getId() : 0);
            intent.putExtras(bundle);
            startActivityForResult(intent, CREATE_FOLDER_REQUEST);
            return;
        }
        bundle.putParcelable("folder", folder);
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_FOLDER_REQUEST);
    }

    /**
     * Has three outcomes. With a limit of 100: if everything is already selected or 100 are
     * already checked, the selection is cleared; with 150 folders, the first 100 in list order are
     * selected and the limit toast is shown; with 40 folders, all 40 are selected.
     */
    public void selectAll() {
        if (isSelectAll() || this.selectedFolders.size() >= this.maxSelectCount) {
            this.selectedFolders.clear();
        } else if (this.folders.size() >= this.maxSelectCount) {
            if (this.folders.size() >= this.maxSelectCount) {
                this.selectedFolders.clear();
                for (int i = 0; i < this.folders.size(); i++) {
                    if (i < this.maxSelectCount) {
                        this.selectedFolders.add(this.folders.get(i));
                    }
                }
            } else {
                this.selectedFolders.clear();
                for (int i = 0; i < this.folders.size(); i++) {
                    this.selectedFolders.add(this.folders.get(i));
                }
            }
            CxToast.makeText(this, getString(R.string.group_choose_max_count, new Object[]{Integer.valueOf(this.maxSelectCount)})).show();
        } else {
            this.selectedFolders.clear();
            this.selectedFolders.addAll(this.folders);
        }
        changeView();
        // The whole adapter is refreshed because any row's check state may have changed.
        this.folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Results that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        if (reqCode == SELECT_FOLDER_REQUEST) {
            // A cancelled picker or missing data does nothing.
            if (resCode != RESULT_OK || data == null) {
                return;
            }
            // The picker returns the target under "selectFolder". With folders checked, the batch
            // move by id is used; otherwise moveFolder sends topic uuids.
            TopicFolder selectFolder = (TopicFolder) data.getParcelableExtra("selectFolder");
            if (selectFolder != null) {
                this.progressBar.setVisibility(View.VISIBLE);
                if (!this.selectedFolders.isEmpty()) {
                    moveSelectedFolders(selectFolder);
                    return;
                } else {
                    moveFolder(selectFolder);
                    return;
                }
            }
            return;
        }
        if (reqCode == CREATE_FOLDER_REQUEST) {
            // -1 is Activity.RESULT_OK. A result whose "folderType" extra is 2 causes no reload.
            // Otherwise paging restarts and the parent folder is notified.
            if (resCode == -1 && data != null && data.getExtras().getInt("folderType") != 2) {
                this.lastValue = "";
                getCurrentSourceTopicList();
                TopicFolderManager.getInstance().notifyParentFolderChanged(this.rootFolder);
            }
        } else if (reqCode == EDIT_FOLDER_REQUEST && resCode == -1 && data != null && data.getExtras().getInt("folderType") != 2) {
            this.lastValue = "";
            getCurrentSourceTopicList();
            TopicFolderManager.getInstance().notifyParentFolderChanged(this.rootFolder);
        }
    }

    /**
     * Same request pattern as deleteFolderApi, but it calls the batch-move endpoint with the
     * selected ids and the target folder's id.
     */
    private void moveSelectedFolders(final TopicFolder selectFolder) {
        String acceptedTopicList;
        acceptedTopicList = getBatchAcceptedFolderList();
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                Result result = new Result();
                String rawData = body.string();
                if (!StringUtils3.isEmpty(rawData)) {
                    result.setRawData(rawData);
                    DataParser.parseResultStatus(BatchEditTagFolderActivity.this, result);
                }
                return result;
            }
        }).build("https://groupapi.example/").create(GroupApi.class).batchMoveTopicFolder(AccountManager.getInstance().getAccount().getPuid(), null, acceptedTopicList, selectFolder.getId()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> recourseState) {
                if (!recourseState.isLoading()) {
                    if (recourseState.isSuccess()) {
                        Result results = recourseState.data;
                        BatchEditTagFolderActivity.this.progressBar.setVisibility(View.GONE);
                        // Status 1 clears the selection before handleSelectFolderResult reloads,
                        // so the following changeView sees an empty selection.
                        if (results.getStatus() == 1) {
                            BatchEditTagFolderActivity.this.selectedFolders.clear();
                            BatchEditTagFolderActivity.this.handleSelectFolderResult(selectFolder);
                        }
                        CxToast.makeText(BatchEditTagFolderActivity.this, results.getMessage()).show();
                    } else {
                        BatchEditTagFolderActivity.this.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Restarts paging, reloads, and notifies TopicFolderManager about both the source root and the
     * target folder.
     */
    public void handleSelectFolderResult(TopicFolder selectFolder) {
        this.lastValue = "";
        getData();
        TopicFolderManager.getInstance().notifyFolderChanged(this.rootFolder);
        TopicFolderManager.getInstance().notifyFolderChanged(selectFolder);
        // changeView runs here before finishOnEmpty is set, so this call can never finish the
        // activity.
        changeView();
        // This is a one-shot flag. It is read and then always cleared by the next finishIfEmpty()
        // call, so only the changeView() of the reload after a successful move can close the screen.
        this.finishOnEmpty = true;
    }

    /**
     * Observer for moveTopicsToFolder. It is built the first time moveFolder runs and reused
     * afterwards.
     */
    public Observer<TData<String>> selectFolderObserver = null;

    /**
     * Sends the topic uuid string and the target folder's uuid through the view model. A result of
     * 1 hides progress and then goes on to handleSelectFolderResult.
     */
    private void moveFolder(final TopicFolder selectFolder)
    {
        String acceptedTopicList = getBatchSelectedTopicUuid();

        if (this.selectFolderObserver == null) {
            this.selectFolderObserver = new Observer<TData<String>>() {
                @Override
                public void onChanged(@Nullable TData<String> data) {
                    BatchEditTagFolderActivity.this.progressBar.setVisibility(View.GONE);
                    if (data.getResult() == 1) {
                        BatchEditTagFolderActivity.this.handleSelectFolderResult(selectFolder);
                    }
                }
            };
        }
        this.viewModel.moveTopicsToFolder(null, acceptedTopicList, selectFolder.getFolder_uuid()).observe(this, this.selectFolderObserver);
    }

    public void onTopicDeselected(Topic topic) {
    }

    /**
     * Linear scan by folder_uuid. Selected entries with an empty uuid are skipped, so a folder
     * known only by its numeric id never matches.
     */
    public boolean checkFolderSelect(TopicFolder folder) {
        for (TopicFolder selectedFolder : this.selectedFolders) {
            if (!StringUtils3.isEmpty(selectedFolder.getFolder_uuid()) && StringUtils3.isEqual(folder.getFolder_uuid(), selectedFolder.getFolder_uuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry whose uuid matches, then stops. The scan also stops at the
     * first null entry, leaving the list unchanged.
     */
    public void removeSelectedFolder(TopicFolder folder) {
        for (int i = 0; i < this.selectedFolders.size(); i++) {
            TopicFolder topicFolder = this.selectedFolders.get(i);
            if (topicFolder == null) {
                return;
            }
            if (StringUtils3.isEqual(topicFolder.getFolder_uuid(), folder.getFolder_uuid())) {
                this.selectedFolders.remove(i);
                return;
            }
        }
    }

    /**
     * The gesture instrumentation sees each touch before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // The result status is parsed on the background thread before onLoadFinished runs.
        if (id == SORT_LOADER_ID) {
            DataParser.parseResultStatus(context, result);
        }
    }

    /**
     * Drives the sort-save request. On completion it hides progress and destroys the loader,
     * finishes on status 1, and always notifies TopicFolderManager and toasts the server message.
     */
    private class FolderSortLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result>
    {
        private FolderSortLoaderCallbacks() {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            if (id == SORT_LOADER_ID) {
                // The activity is registered as the completion listener, so onCompleteInBackground
                // parses the status before onLoadFinished reads it.
                loader = new DataLoader(BatchEditTagFolderActivity.this, args);
                ((DataLoader) loader).setOnCompleteListener(BatchEditTagFolderActivity.this);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loaded, Result data) {
            BatchEditTagFolderActivity.this.progressBar.setVisibility(View.GONE);
            int id = loaded.getId();
            LoaderManager lm = BatchEditTagFolderActivity.this.getSupportLoaderManager();
            // The loader is destroyed so the next initLoader(SORT_LOADER_ID, …) builds a fresh
            // request instead of handing back the cached result.
            lm.destroyLoader(id);
            if (id == SORT_LOADER_ID) {
                // finish() does not return early, so the notifications and the toast below still
                // run after a successful save.
                if (data.getStatus() == 1) {
                    BatchEditTagFolderActivity.this.finish();
                }
                TopicFolderManager.getInstance().notifyFolderChanged(BatchEditTagFolderActivity.this.rootFolder);
                TopicFolderManager.getInstance().notifyParentFolderChanged(BatchEditTagFolderActivity.this.rootFolder);
                CxToast.makeText(BatchEditTagFolderActivity.this, data.getMessage()).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Serializes the current row order, with sort numbers starting at 1. For example, folder A
     * with a uuid and folder B without one (id 7) give A its uuid with sort 1 and B its id 7 with
     * sort 2.
     */
    private void sortTopicFolder() {
        List<SortTopicFolderBean> objectList = new ArrayList<>();
        int sort = 1;
        for (TopicFolder folder : this.folders) {
            SortTopicFolderBean sortBean = new SortTopicFolderBean();
            String folderUUid = folder.getFolder_uuid();
            if (StringUtils3.isEmpty(folderUUid)) {
                sortBean.setId(folder.getId());
            } else {
                sortBean.setFolder_uuid(folderUUid);
            }
            sortBean.setSort(sort);
            objectList.add(sortBean);
            sort++;
        }
        String folderSort = GsonHolder.gson().toJson(objectList);
        HashMap<String, String> fieldsMap = buildTopicFolderSortParams(folderSort);
        if (fieldsMap == null) {
            return;
        }
        String apiUrl = ApiUrls.getUpdateTopicFolderSortUrl();
        Bundle loaderArgs = new Bundle();
        // DataLoader reads the URL and form fields from these "apiUrl" and "fieldsMap" keys.
        loaderArgs.putString("apiUrl", apiUrl);
        loaderArgs.putSerializable("fieldsMap", fieldsMap);
        LoaderManager loaderManager = getSupportLoaderManager();
        loaderManager.initLoader(SORT_LOADER_ID, loaderArgs, new FolderSortLoaderCallbacks());
    }

    @NonNull
    private HashMap<String, String> buildTopicFolderSortParams(String folderSort) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("puid", puid);
        fieldsMap.put("folderuuid_sort", folderSort);
        return fieldsMap;
    }

    /**
     * Only clickability changes here. changeView sets the colours before calling these methods.
     */
    public void enableDeleteButton() {
        this.btnDelete.setClickable(true);
    }

    public void disableDeleteButton() {
        this.btnDelete.setClickable(false);
    }

    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int viewId = v.getId();
            if (viewId == R.id.btnLeft2) {
                BatchEditTagFolderActivity.this.selectAll();
            } else if (viewId == R.id.btnLeft) {
                BatchEditTagFolderActivity.this.onBackPressed();
            } else if (viewId == R.id.btnRight) {
                if (BatchEditTagFolderActivity.this.isSorting) {
                    BatchEditTagFolderActivity.this.sortTopicFolder();
                } else if (BatchEditTagFolderActivity.this.isFolderScoped) {
                    BatchEditTagFolderActivity.this.editFolder(true, BatchEditTagFolderActivity.this.rootFolder);
                } else {
                    BatchEditTagFolderActivity.this.createFolder();
                }
            } else if (viewId == R.id.viewReload) {
                BatchEditTagFolderActivity.this.getData();
            } else if (viewId == R.id.btn_move) {
                BatchEditTagFolderActivity.this.getOperation();
            } else if (viewId == R.id.btn_delete) {
                BatchEditTagFolderActivity.this.deleteFolder();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NonNull
    public String getBatchAcceptedFolderList() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.selectedFolders.get(0).getId());
        for (int i = 1; i < this.selectedFolders.size(); i++) {
            TopicFolder folder = this.selectedFolders.get(i);
            if (folder != null) {
                sb.append(",");
                sb.append(folder.getId());
            }
        }
        return sb.toString();
    }

    @NonNull
    public String getBatchSelectedTopicUuid() {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Copies the caller's bundle into the Intent. initData expects the folder list either in
     * TempObjectCache or in these extras under "folderList".
     */
    public static void launchPage(Activity from, Bundle bundle)
    {
        Intent intent = new Intent(from, BatchEditTagFolderActivity.class);
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * These lifecycle overrides only wrap the super calls with instrumentation start and end
     * markers.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
