/*
 * Shows the sub-folders of one folder in a group as a list, or the top-level folders when no
 * folder is passed, and lets the user create, rename, move and remove them. onCreate reads the
 * group and folder from the intent, builds the list, then loadTopicList starts a DataLoader.
 * onCompleteInBackground parses the loader's raw Result, and FolderLoaderCallbacks hands it to
 * handleTopicListResult or handleFolderOperationResult. The folders list is the adapter's backing
 * data, so each change to it is followed by notifyDataSetChanged. A listener registered with the
 * TopicFolderManager singleton in initData, and removed in onDestroy, reloads or prunes the list
 * when folders change elsewhere.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.ChapterDecoration;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.dao.TopicFolderUnreadDao;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.json.JsonUtils;
import event.RefreshEvent2;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen class; it also receives the raw results of every DataLoader it creates, through
 * DataLoader.OnCompleteListener.
 */
@NBSInstrumented
public class GroupTopicSettingActivity extends BaseActivity implements DataLoader.OnCompleteListener{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * create result from an edit result.
     */
    public static final int REQUEST_CREATE_FOLDER = 0X0000aaaa;
    public static final int REQUEST_EDIT_FOLDER = 0X0000aaab;

    /**
     * Loader ids; the id picks both the parser in onCompleteInBackground and the handler in
     * onLoadFinished.
     */
    public static final int LOADER_TOPIC_LIST = 1;
    public static final int LOADER_FOLDER_OPERATION = 2;

    /**
     * Type sent in the folder operation URL: DEFAULT on the first attempt, EDITED when retried
     * from the dialog; EDITED is also the "folderType" value that makes onActivityResult apply a
     * rename.
     */
    public static final int FOLDER_TYPE_DEFAULT = 0;
    public static final int FOLDER_TYPE_EDITED = 1;

    /**
     * Support loader manager, set in initData; loadTopicList starts loaders through it and
     * onLoadFinished destroys them through it.
     */
    public LoaderManager folderLoaderManager;

    public View loadingView;

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public RecyclerView folderRecyclerView;
    public TextView emptyView;
    /**
     * Width of one of three columns, sent in the topic list URL; set in initData.
     */
    public int itemWidth;
    public Group group;
    /**
     * Folder whose children are shown; null means the top level, which every id comparison and URL
     * treats as id 0.
     */
    public TopicFolder currentFolder;
    public ChapterDecoration itemDecoration;
    public GroupTopicSettingAdapter adapter;
    /**
     * Passed by reference to the adapter, so edits here change what it shows once it is notified.
     */
    public List<TopicFolder> folders = new ArrayList<>();

    public View reloadView;



    public TopicFolderManager.FolderChangeListener folderChangeListener = new TopicFolderManager.FolderChangeListener(){
        @Override
        public void onFolderChanged(TopicFolder currentOpenFolder) {
            // Reloads only when the changed folder is the one on screen, e.g. with currentFolder
            // null a change to a folder with id 0 triggers loadTopicList.
            int contextFolderId = 0;
            if(currentFolder != null){
                contextFolderId = currentFolder.getId();
            }
            if(currentOpenFolder.getId() == contextFolderId){
                //当前设置界面 为改变状态的一级下级
                loadTopicList();
            }
        }

        @Override
        public void onFolderMoved(TopicFolder before, TopicFolder now,TopicFolder moved) {
            // Two separate checks: a folder moved out of this folder is dropped locally, and a
            // move into it triggers a reload; if both ids match, both happen.
            int contextFolderId = 0;
            if(currentFolder != null){
                contextFolderId = currentFolder.getId();
            }
            if(before.getId() == contextFolderId){
                removeFolder(moved);
                adapter.notifyDataSetChanged();
            }
            if(now.getId() == contextFolderId){
                loadTopicList();
            }
        }
    };

    public GroupTopicSettingAdapter.OnFolderItemClickListener itemClickListener
            = new GroupTopicSettingAdapter.OnFolderItemClickListener() {
        @Override
        public void onFolderOpen(TopicFolder folder) {
            // Reached from a row's delete button; sends the folder operation request with the
            // default type.
            loadFolderTopics(folder,FOLDER_TYPE_DEFAULT);
        }

        @Override
        public void onFolderDelete(TopicFolder folder){
            // Reached by tapping a row's main view; hands the tapped folder and the group to
            // TopicFolderManager.startTopicSetting.
            TopicFolderManager.startTopicSetting(GroupTopicSettingActivity.this,folder,group);
        }

        @Override
        public void onFolderMove(TopicFolder folder) {
            TopicFolderManager.startMoveFolder(GroupTopicSettingActivity.this,group,currentFolder,folder,null);
        }

        @Override
        public void onFolderEdit(TopicFolder topicFolder) {
            openEditFolderPage(topicFolder);
        }
    };

    public GroupTopicSettingAdapter.OnFolderItemLongClickListener itemLongClickListener
            = new GroupTopicSettingAdapter.OnFolderItemLongClickListener(){
        @Override
        public void onItemLongClick(TopicFolder folder) {
            // The pressed folder is not used: batch edit gets the folder on screen (null at top
            // level) and the group.
            Bundle data = new Bundle();
            data.putParcelable("folder",currentFolder);
            data.putParcelable("group",group);
            BatchEditTopicFolderActivity.launchBatchEdit(GroupTopicSettingActivity.this,data);
        }
    };

    public NBSTraceUnit _nbs_trace;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Forwards every touch to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: loadTopicList needs the loader manager and group from initData and the
        // views from initView, so it runs last.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouptopic_settting);
        initData();
        initView();
        bindClickListeners();
        loadTopicList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the singleton manager stops calling into this finished activity.
        TopicFolderManager.getInstance().removeFolderChangeListener(folderChangeListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void updateEmptyView() {
        // When the list is empty, characters 4 to 8 of the message (end index 9 is exclusive)
        // become a link that opens the create-folder screen; LinkMovementMethod is needed or taps
        // on the span do nothing.
        if(folders.isEmpty()){
            SpannableString origin = new SpannableString("\u4eb2\uff0c\u8bf7\u5148\u521b\u5efa\u6587\u4ef6\u5939");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    openCreateFolder();
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link in that blue without an underline.
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);
                }
            };
            origin.setSpan(clickableSpan, 4, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(origin);
            emptyView.setMovementMethod(LinkMovementMethod.getInstance());
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    public void openCreateFolder() {
        // Creates a folder inside the current one, sending id 0 as rootFolderId at top level; the
        // new folder comes back in onActivityResult under REQUEST_CREATE_FOLDER.
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        int folderId = 0;
        if(currentFolder != null){
            folderId = currentFolder.getId();
        }
        bundle.putInt("rootFolderId", folderId);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder",false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    public void loadFolderTopics(TopicFolder folder,int type){
        // A null folder is ignored.
        if(folder == null){
            return;
        }

        getLoaderManager().destroyLoader(LOADER_FOLDER_OPERATION);

        String folderId = ""+folder.getId();
        String url = ApiUrls.getDeleteTopicFolderUrl(group.getId(),group.getBbsid(),folderId,folder.getFolder_uuid(),type);
        Bundle data = new Bundle();
        data.putString("apiUrl",url);
        // The callbacks keep the folder so handleFolderOperationResult knows which entry the
        // response is about.
        getSupportLoaderManager().initLoader(LOADER_FOLDER_OPERATION,data,new FolderLoaderCallbacks(folder));
    }

    public final void handleFolderOperationResult(TopicFolder folder,Result result){
        // Status 1 removes the first entry with the folder's id, tells the manager the parent (the
        // current folder, or a newly created root at top level) changed, deletes the folder's
        // unread records for the current account, refreshes the empty text and shows the message.
        // Status 0 only shows the message; -1 offers a retry; any other status does nothing.
        if(result.getStatus() == 1){
            Iterator<TopicFolder> it = folders.iterator();
            while(it.hasNext()){
                TopicFolder temp = it.next();
                if(folder.getId() == temp.getId()){
                    TopicFolder rootFolder = currentFolder;
                    if(currentFolder == null){
                        rootFolder = TopicFolderManager.getInstance().createRootFolder();
                    }
                    TopicFolderManager.getInstance().notifyParentFolderChanged(rootFolder);
                    // Removing through the iterator avoids a ConcurrentModificationException; the
                    // loop stops at the first match.
                    it.remove();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            TopicFolderUnreadDao dao = TopicFolderUnreadDao.getInstance(
                    GroupTopicSettingActivity.this,AccountManager.getInstance().getAccount().getUid());
            dao.deleteByFolderId(""+folder.getId());

            updateEmptyView();

            CxToast.makeText(this,result.getMessage()).show();
        }else if(result.getStatus() == 0){
            CxToast.makeText(this,result.getMessage()).show();
        }else if(result.getStatus() == -1){
            showRetryDialog(folder,result.getMessage());
        }
    }

    public final void handleTopicListResult(int loader,Result result){
        // On success the list is replaced as a whole; a null folder_list leaves the old entries.
        // Any other status shows the message and the reload view, which calls loadTopicList again
        // when tapped.
        if(result.getStatus() == 1){
            TopicList topicList = (TopicList)result.getData();
            List<TopicFolder> topicFolders = topicList.getFolder_list();
            if(topicFolders != null){
                folders.clear();
                folders.addAll(topicFolders);
                adapter.notifyDataSetChanged();
            }

            updateEmptyView();
        }else{
            CxToast.makeText(this,result.getMessage()).show();
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindClickListeners(){
        // One listener serves the back button, the create button and the reload view; it
        // dispatches on view id.
        HeaderClickListener listener = new HeaderClickListener();
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        reloadView.setOnClickListener(listener);
    }

    public final void initData(){
        // With no extras the method returns early and group stays null; with extras but no group
        // the activity finishes.
        folderLoaderManager = getSupportLoaderManager();
        Bundle data = getIntent().getExtras();
        if(data == null){
            return;
        }
        group = data.getParcelable("group");
        currentFolder = data.getParcelable("folder");
        if(group == null){
            finish();
            return;
        }
        // e.g. a 1080 px wide screen at density 3: 36 dp is 108 px, so (1080 - 108) / 3 = 324.
        itemWidth = (int)((ScreenUtil.getDefaultDisplay(this).getWidth()-DimensionUtils.dpToPx(this, 36.0F)) / 3.0F);
        // Removed again in onDestroy.
        TopicFolderManager.getInstance().addFolderChangeListener(folderChangeListener);
    }

    public final void initView(){
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button)findViewById(R.id.btnRight);
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setText("\u6587\u4ef6\u5939");

        folderRecyclerView = (RecyclerView)findViewById(R.id.rvTopicFolder);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        itemDecoration = new ChapterDecoration();
        // Rows are separated by a size-1 divider in the gray color.
        itemDecoration.setColor(getResources().getColor(R.color.gray_color));
        itemDecoration.setSize(1);
        adapter = new GroupTopicSettingAdapter(this,folders);
        folderRecyclerView.addItemDecoration(itemDecoration);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);
        folderRecyclerView.setAdapter(adapter);
        // The right header button shows the create-folder icon; its tap goes to openCreateFolder
        // through HeaderClickListener.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_create_folder,0,0,0);
        rightButton.setVisibility(View.VISIBLE);

        loadingView = findViewById(R.id.viewLoading2);
        reloadView = findViewById(R.id.viewReload);
        emptyView = (TextView)findViewById(R.id.tvShowNoting);
    }

    public void loadTopicList(){
        // The loading view shown here is hidden again in onLoadFinished.
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // initLoader returns an existing loader with the same id and ignores new arguments, so the
        // old one is destroyed first to make this URL load.
        folderLoaderManager.destroyLoader(LOADER_TOPIC_LIST);

        Bundle data = new Bundle();
        String openStatusUUID = "";
        String tagId = "";
        String folderId = "0";
        // Top level is requested as folder "0".
        if(currentFolder == null){
            folderId = "0";
        }else {
            folderId = ""+currentFolder.getId();
        }
        // Status uuid and tag id are sent empty, and itemWidth is sent as the width value.
        String url = ApiUrls.topicListUrl
                (Integer.parseInt(group.getId()), AccountManager.getInstance().getAccount().getUid(),
                        openStatusUUID, itemWidth, 0, 1, 1,
                            folderId, tagId);

        data.putString("apiUrl",url);
        folderLoaderManager.initLoader(LOADER_TOPIC_LIST,data,new FolderLoaderCallbacks());

    }

    public final void showRetryDialog(final TopicFolder folder, String message) {
        // A null folder shows nothing; OK resends the operation with FOLDER_TYPE_EDITED and Cancel
        // just closes.
        if(folder == null){
            return;
        }
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitle(com.gartetor.R.string.prompt);
        dialog.addMessage(message);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadFolderTopics(folder,FOLDER_TYPE_EDITED);
            }
        }).setNegativeButton(R.string.cancel,null);
        dialog.show();
    }

    public final void openEditFolderPage(TopicFolder folder){
        // Opens the same screen as creating, with isCreate false and the folder to edit; the
        // result comes back under REQUEST_EDIT_FOLDER.
        Intent intent = new Intent(GroupTopicSettingActivity.this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", false);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        bundle.putParcelable("folder", folder);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * 简化接口 解析
     */
    public final void parseSimpleResult(Context context, Result result) {
        // Maps the JSON result code onto the Result status: 1 gives status 1 with msg, -1 gives -1
        // with errorMsg, any other code gives 0 with errorMsg. A null parse leaves the Result
        // untouched, and any exception gives status 0 with a message from ImageLoader2.
        Context appContext = context.getApplicationContext();
        try {
            SimpleData simpleResult = JsonUtils.fromJson(result.getRawData(), SimpleData.class);
            if(simpleResult != null){
                if(simpleResult.getResult() == 1){
                    result.setStatus(1);
                    result.setMessage(simpleResult.getMsg());
                }else if(simpleResult.getResult() == -1){
                    result.setStatus(-1);
                    result.setMessage(simpleResult.getErrorMsg());
                }else{
                    result.setStatus(0);
                    result.setMessage(simpleResult.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(appContext, e));
        }
    }

    public final void removeFolder(TopicFolder folder){
        // Null entries are skipped and only the first entry with the same id is removed; callers
        // notify the adapter themselves.
        Iterator<TopicFolder> it = folders.iterator();
        while(it.hasNext()){
            TopicFolder temp = it.next();
            if(temp != null){
                if(temp.getId() == folder.getId()){
                    it.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A created folder is inserted at the top and a RefreshEvent2 is posted on the default
        // EventBus. An edit result applies only when folderType is FOLDER_TYPE_EDITED: the
        // matching entry takes the new name in place, keeping its position, and the manager is
        // told the parent changed.
        if(requestCode == REQUEST_CREATE_FOLDER){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    TopicFolder topicFolder = data.getParcelableExtra("topicFolder");
                    if (topicFolder != null) {
                        folders.add(0,topicFolder);
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshEvent2());
                        updateEmptyView();
                    }
                }
            }
        }else if(requestCode == REQUEST_EDIT_FOLDER){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    int type = data.getIntExtra("folderType",0);
                    if(type == FOLDER_TYPE_EDITED){
                        TopicFolder folder = data.getParcelableExtra("topicFolder");
                        if(folder != null){
                            Iterator<TopicFolder> it = folders.iterator();
                            TopicFolder temp;
                            while(it.hasNext()){
                                temp = it.next();
                                if(temp.getId() == folder.getId()){
                                    temp.setName(folder.getName());
                                    TopicFolder rootFolder = currentFolder;
                                    if(currentFolder == null){
                                        rootFolder = TopicFolderManager.getInstance().createRootFolder();
                                    }
                                    TopicFolderManager.getInstance().notifyParentFolderChanged(rootFolder);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                        }
                    }
                }
            }

        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // Fills in the Result by loader id: topic list loads are parsed into a TopicList, folder
        // operations by parseSimpleResult. The status, message and data read by the two handlers
        // come from here.
        if(id==LOADER_TOPIC_LIST){
            DataParser.parseObject(context, result, TopicList.class);
        }else if(id == LOADER_FOLDER_OPERATION){
            parseSimpleResult(context,result);
        }
    }

    /**
     * The no-argument form serves the topic list load; the folder form serves a folder operation.
     */
    public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public TopicFolder folder;

        public FolderLoaderCallbacks(){

        }

        public FolderLoaderCallbacks(TopicFolder folder) {
            this.folder = folder;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader folderLoader = new DataLoader(GroupTopicSettingActivity.this, args);
            // Every loader reports its raw result to the activity for parsing.
            folderLoader.setOnCompleteListener(GroupTopicSettingActivity.this);
            return folderLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed after delivery so the next initLoader with the same id sends
            // a new request; loading is hidden for either id.
            loadingView.setVisibility(View.GONE);
            folderLoaderManager.destroyLoader(id);
            if(id == LOADER_TOPIC_LIST){
                handleTopicListResult(id,result);
            }else if(id == LOADER_FOLDER_OPERATION){
                handleFolderOperationResult(folder, result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Handles taps on the header buttons and the reload view.
     */
    @NBSInstrumented
    public class HeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                finish();
            } else if (id == R.id.btnRight) {
                openCreateFolder();
            } else if (id == R.id.viewReload){
                loadTopicList();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

}
