/*
 * Lets the user pick a destination folder in a course, either to move one item (dataId) or a
 * selection (selectResourceList) there, or, in MODE_FORWARD, only to report the chosen folder
 * through MoveCourseLauncher. onCreate reads the extras, builds a synthetic root with cfid -1 and
 * fetches every folder; parseResourceResult turns the reply into a Result, and
 * handleResourceResult fills allFolders and the displayedResources list the adapter shows. Tapping
 * a row sends the move request, and success broadcasts a refresh and returns RESULT_OK. Drilling
 * into a folder starts a nested instance with REQUEST_MOVE, whose RESULT_OK is passed back up so
 * every nested screen closes.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.TeacherDataFolderActivity2;
import com.elnoren.mobile.course.persistence.AttachmentUtil;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.util.CollectionUtils;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.RetrofitProvider.ClientHolder;
import app.net2.Resource2;
import api.service.CourseApi;
import network.HttpClientBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class MoveCourseDataActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = MoveCourseDataActivity.class.getSimpleName();

    public static final int MODE_MOVE = 1;
    /**
     * Request code for the folder picker; an OK result from it makes onActivityResult reload the
     * folder list.
     */
    public static final int REQUEST_FOLDER = 0x2222;
    /**
     * Request code for a nested instance of this screen; its OK result is forwarded to this
     * screen's own caller.
     */
    public static final int REQUEST_MOVE = 3;
    /**
     * Compared against mode: it selects the forward title and makes a row tap deliver the folder
     * instead of moving data.
     */
    public static final int MODE_FORWARD = 0x2228;
    public TextView titleView;
    public Button leftButton;
    public ImageView createFolderButton;
    public ListView listView;
    public FolderMoveAdapter adapter;
    /**
     * Replaced by the "allFolder" extra in readIntentExtras, then cleared and refilled on every
     * load. It can therefore start out null, and handleResourceResult recreates it in that case.
     */
    public List<Resource> allFolders = new ArrayList<>();

    /**
     * Handed to the adapter by reference in initViews, so fillDisplayedList edits this list in
     * place rather than replacing it.
     */
    public List<Resource> displayedResources = new ArrayList<>();
    /**
     * Comes from the "selectResourceList" extra and may be empty or absent. It drives selectMode,
     * the joined id list in the move URL and the already-in check.
     */
    public List<Resource> selectedResources = new ArrayList<>();
    public Resource rootResource;
    public View loadingView;
    // 课程Id
    public String courseId;
    // 当前课程名
    public String courseName;
    // 当前目标文件夹Id
    public long folderId;
    // 当前目标文件夹的父文件夹Id
    public long parentFolderId;
    public String parentFolderName;
    public String currentFolderName;
    public String rootId;
    public int mode;
    public String dataId;
    // 当前操作的文件夹
    public Resource currentResource;
    // 是否选择了资源
    public boolean selectMode;
    public String unitId;
    /**
     * Static, and rewritten by each onCreate from the root folder string resource.
     */
    public static String ROOT_FOLDER_NAME;

    public NBSTraceUnit _nbs_trace;

    /**
     * Attaches to rootFolder every resource whose cfid equals the root's FolderInfo cfid, removes
     * those from folderResources2 (the caller's list is changed), then recurses into children with
     * cataid "100000017" using the shrunken list. Matches are removed before recursing, so each
     * resource gets at most one parent. Example: a root with cfid 5 and items with cfid 5, 5 and 9
     * leaves only the cfid 9 item in the list.
     */
    public static void buildFolderTree(Resource rootFolder, List<Resource> folderResources2) {
        FolderInfo rootFolderInfo = (FolderInfo) rootFolder.getContents();
        List<Resource> children = new ArrayList<>();
        for (Resource resource : folderResources2) {
            if (resource.getCfid() == rootFolderInfo.getCfid()) {
                resource.setParent(rootFolder);
                LogFacade.createWriter().e(TAG, resource.getKey());
                children.add(resource);
            }
        }
        folderResources2.removeAll(children);
        rootFolder.setSubResource(children);
        for (Resource folder : children) {
            if (StringUtils3.isEqual(folder.getCataid(), "100000017")) {
                LogFacade.createWriter().e(TAG, folder.getKey());
                buildFolderTree(folder, folderResources2);
            }
        }
    }


    /**
     * Retry callback given to the response parser of the folder list request.
     */
    private void retryLoadResources() {
        loadResourceList();
    }

    /**
     * Retry callback given to the parser of the move request; it reuses the same target folder id.
     */
    private void retryLoadFolderContents(long folderId) {
        loadFolderContents(folderId);
    }

    // 把资料移动到指定文件夹
    public final void loadFolderContents(long folderId) {
        String url;
        // With a selection, all selected data ids go into one comma-joined request; otherwise only
        // the single dataId from the intent is moved. The folderId parameter here shadows the
        // field.
        if (selectMode) {
            url = ApiUrls.dataMoveUrl(courseId, joinSelectedDataIds(), folderId, unitId);
        } else {
            url = ApiUrls.dataMoveUrl(courseId, dataId, folderId, unitId);
        }
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this, () -> retryLoadFolderContents(folderId)) {
                    @Override
                    public CourseBaseResponse convert(final String response) throws IOException {
                        return GsonHolder.gson().fromJson(response, CourseBaseResponse.class);
                    }
                })
                .build(ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC2_ANS_URL)
                .create(CourseApi.class)
                .fetchCourseBaseStatus(url)
                .observe(this, (@Nullable final Resource2<CourseBaseResponse> apiResponse) -> {
                    // Loading shows the spinner, success passes the body to handleCourseResponse,
                    // and an error only hides the spinner without any message.
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleCourseResponse(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    public final void fillDisplayedList(Resource folder) {
        // The list is rebuilt from scratch each time. The root row is inserted at index 0 after
        // the children are added, so it is always the first row, even when folder is the root
        // itself.
        displayedResources.clear();
        displayedResources.addAll(buildChildFolders(folder));
        displayedResources.add(0, rootResource);
    }

    public void parseResourceResult(Result result) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            // Status becomes 1 only when the reply's "result" is 1, and 0 otherwise. An empty or
            // missing "data" keeps status 1 with no data, which handleResourceResult turns into an
            // empty folder list. Any exception, such as unparsable JSON, is only logged, and no
            // status is set here.
            if (json.optInt("result") == 1) {
                result.setStatus(1);
                if (!StringUtils3.isEmpty(result.getRawData())) {
                    String dataString = json.optString("data");
                    if (StringUtils3.isEmpty(dataString)) {
                        return;
                    }
                    List<Resource> resourceList = GsonHolder.gson().fromJson(dataString,
                            new com.google.gson.reflect.TypeToken<List<Resource>>() {
                            }.getType());
                    result.setData(resourceList);
                }
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
    }

    public final void finishWithResult() {
        // The refresh broadcast goes out before finishing. For a nested screen, the empty result
        // intent arrives in the parent's onActivityResult under REQUEST_MOVE.
        sendRefreshBroadcast();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public final boolean containsSelectedFolder(long folderId) {
        // Only selected items with cataid "100000017" are compared, through their FolderInfo cfid;
        // an empty selection returns false.
        if (!CollectionUtils.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                Resource resource = selectedResources.get(i);
                if (resource.getCataid().equalsIgnoreCase("100000017")) {
                    FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(resource);
                    if (folderInfo.getCfid() == folderId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void sendRefreshBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered for this action inside
        // this app process get it.
        Intent broadcastIntent = new Intent("com.elnoren.teachercourse.resource.change");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    // 创建顶层目录
    public final Resource createRootResource() {
        // Both the FolderInfo and the Resource get cfid -1, and buildChildFolders uses that value
        // to list the folders whose pid is -1 under the root. The FolderInfo is serialized to JSON
        // as the resource content.
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(-1L);
        folderInfo.setFolderName(getResources().getString(R.string.comment_root_folder));
        Resource resource = new Resource();
        resource.setCataid("100000017");
        resource.setCataName("文件夹");
        resource.setCfid(-1L);
        resource.setKey("");
        resource.setContent(GsonHolder.gson().toJson(folderInfo));
        resource.setSubResource(new ArrayList<>());
        return resource;
    }

    public final String joinSelectedDataIds() {
        // Ids are joined with commas and no trailing comma: data ids a, b and c give "a,b,c", and
        // an empty selection gives "".
        StringBuilder ids = new StringBuilder();
        if (!CollectionUtils.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                if (i == selectedResources.size() - 1) {
                    ids.append(selectedResources.get(i).getDataId());
                } else {
                    ids.append(selectedResources.get(i).getDataId()).append(",");
                }
            }
        }
        return ids.toString();
    }



    /**
     * Goes one level only: a linear scan of allFolders for folders whose pid equals dir's cfid.
     */
    public final List<Resource> getChildFolders(Resource dir) {
        FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(dir);
        List<Resource> list = new ArrayList<>();
        for (int i = 0; i < allFolders.size(); i++) {
            FolderInfo tempInfo = ResourceClassBridge.resourceToFolderInfo(allFolders.get(i));
            if (folderInfo.getCfid() == tempInfo.getPid()) {
                list.add(allFolders.get(i));
            }
        }
        return list;
    }

    public final Context getActivityContext() {
        return MoveCourseDataActivity.this;
    }

    /**
     * Fetches the complete folder list of the course. The reply is parsed inside the converter by
     * parseResourceResult, and success passes the Result to handleResourceResult. Errors only hide
     * the loading view.
     */
    public final void loadResourceList() {
        String url = ApiUrls.allFolderUrl(courseId);
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> retryLoadResources()) {
                    @Override
                    public Result convert(final String response) throws IOException {
                        Result result = new Result<List<Resource>>();
                        result.setRawData(response);
                        parseResourceResult(result);
                        return result;
                    }
                })
                .build(ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url)
                .observe(this, (@Nullable final Resource2<Result> apiResponse) -> {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleResourceResult(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Returns the direct children of folder and gives each of them its own children as
     * subResource, so two levels are filled. For the root (cfid -1) the children are the folders
     * with pid -1, the same test the other branch applies. Example: with A (cfid 3, pid -1) and B
     * (cfid 7, pid 3), the root yields [A] with A holding [B], and A yields [B] with B holding an
     * empty list.
     */
    public final List<Resource> buildChildFolders(Resource folder) {
        FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(folder);
        List<Resource> list = new ArrayList<>();
        if (folderInfo.getCfid() == -1) {
            for (int i = 0; i < allFolders.size(); i++) {

                if (ResourceClassBridge.resourceToFolderInfo(allFolders.get(i)).getPid() == -1) {
                    list.add(allFolders.get(i));
                }
            }
            for (int i = 0; i < list.size(); i++) {
                Resource resource = list.get(i);
                List<Resource> tempList = getChildFolders(resource);
                resource.setSubResource(tempList);
            }
        } else {
            for (int i = 0; i < allFolders.size(); i++) {
                FolderInfo tempInfo = ResourceClassBridge.resourceToFolderInfo(allFolders.get(i));
                if (folderInfo.getCfid() == tempInfo.getPid()) {
                    list.add(allFolders.get(i));
                }
            }
            if (!CollectionUtils.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    Resource resource = list.get(i);
                    List<Resource> tempList = getChildFolders(resource);
                    resource.setSubResource(tempList);
                }
            }
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancel or any other code leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_MOVE) {
                // A move finished in a nested screen: its result is forwarded unchanged and this
                // screen closes without animation, so the whole stack of nested screens unwinds.
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(0, 0);
            } else {
                // Any other OK result, such as one from the folder picker, resets currentResource
                // from this screen's own launching intent and fetches the list again.
                currentResource = getIntent().getParcelableExtra("currentResource");
                loadResourceList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so a parent instance's onActivityResult ignores it
        // and the user steps back one level.
        finish();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == leftButton) {
            onBackPressed();
        } else if (view == createFolderButton) {
            openTeacherFolderPicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Extras must be read before initViews, which hands mode, parentFolderId, folderId and
        // selectedResources to the adapter. The list load comes last because its callbacks use
        // loadingView and the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_teacher_course_folder_layout);
        readIntentExtras();
        ROOT_FOLDER_NAME = getResources().getString(R.string.comment_root_folder);
        rootResource = createRootResource();
        initViews();
        loadResourceList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 打开课程目录选择器
     */
    public final void openTeacherFolderPicker() {
        Intent intent = new Intent(getActivityContext(), TeacherDataFolderActivity2.class);
        intent.putExtra("courseId", courseId);
        // An empty rootId is replaced with "0" and kept in the field, so later launches reuse it.
        if (StringUtils3.isEmpty(rootId)) {
            rootId = "0";
        }
        intent.putExtra("rootId", rootId);
        intent.putExtra("currentResource", currentResource);
        intent.putExtra("dataId", dataId);
        intent.putExtra("isFolder", true);
        intent.putExtra("courseName", courseName);
        // The result returns through onActivityResult under REQUEST_FOLDER, which reloads the
        // folder list.
        startActivityForResult(intent, REQUEST_FOLDER);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the forward-mode folder selection held by MoveCourseLauncher when this screen is
        // destroyed.
        MoveCourseLauncher.clearCallback();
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

    /**
     * folderId falls back to its current field value, 0 on a fresh instance, and parentFolderId
     * falls back to -1. selectedResources and allFolders are replaced by whatever the intent
     * carries, which may be null.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        // 课程Id
        courseId = intent.getStringExtra("courseId");
        // 当前课程名
        courseName = intent.getStringExtra("courseName");
        // 当前操作的文件夹
        currentResource = intent.getParcelableExtra("currentResource");
        // MODE MOVE | MODE FORWARD
        mode = intent.getIntExtra("mode", 0);
        // 当前操作的资料Id
        dataId = intent.getStringExtra("dataId");
        // 当前目标文件夹的Id
        folderId = intent.getLongExtra("folderId", folderId);
        // 根文件夹Id
        rootId = intent.getStringExtra("rootId");
        // 当前目标文件夹的父文件夹Id
        parentFolderId = intent.getLongExtra("parentFolderId", -1);
        // 选中的资源
        selectedResources = intent.getParcelableArrayListExtra("selectResourceList");
        // True only for a non-empty selection; otherwise the single dataId is what gets moved.
        selectMode = !CollectionUtils.isEmpty(selectedResources);
        // 所有文件夹
        allFolders = intent.getParcelableArrayListExtra("allFolder");
        unitId = intent.getStringExtra("unitId");
    }

    /**
     * 进入指定文件夹的下一级选择页面
     *
     * @param folderInfo
     */
    public final void startMoveIntoFolder(FolderInfo folderInfo) {
        Intent intent = new Intent(getActivityContext(), MoveCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("dataId", dataId);
        // In select mode the tapped folder's cfid becomes both folderId and parentFolderId for the
        // child, so the child's already-in check compares against that folder. For a single item,
        // the original folderId and parentFolderId are passed through unchanged.
        if (selectMode) {
            intent.putExtra("folderId", folderInfo.getCfid());
            intent.putExtra("parentFolderId", folderInfo.getCfid());
        } else {
            intent.putExtra("folderId", folderId);
            intent.putExtra("parentFolderId", parentFolderId);
        }
        intent.putExtra("parentFolderName", parentFolderName);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("courseName", courseName);
        intent.putExtra("mode", mode);
        // rootId and currentResource point at the tapped folder, so the child lists that folder's
        // subfolders. The child still refetches the full list in its onCreate, which replaces the
        // allFolders passed here.
        intent.putExtra("rootId", String.valueOf(folderInfo.getCfid()));
        intent.putExtra("currentResource", ResourceClassBridge.folderToResource(folderInfo));
        intent.putParcelableArrayListExtra("allFolder", (ArrayList) allFolders);
        intent.putParcelableArrayListExtra("selectResourceList", (ArrayList) selectedResources);
        // Started under REQUEST_MOVE, so a move completed in the child comes back through
        // onActivityResult and is forwarded.
        startActivityForResult(intent, REQUEST_MOVE);
    }


    public final void initViews() {
        titleView = findViewById(R.id.tvMoveTitle);
        // The title depends on mode alone: any mode other than MODE_FORWARD shows the move title.
        if (mode != MODE_FORWARD) {
            titleView.setText(getResources().getString(R.string.sub_moveToFolder));
        } else {
            titleView.setText(getResources().getString(R.string.forward_to));
        }
        leftButton = findViewById(R.id.btnLeft);
        createFolderButton = findViewById(R.id.ivCreateFolder);
        loadingView = findViewById(R.id.vLoading);
        listView = findViewById(R.id.listView);
        adapter = new FolderMoveAdapter(getActivityContext(), displayedResources, parentFolderId, folderId, mode);
        // 把选中的资源交给适配器，用于显示选中状态
        adapter.setResources(selectedResources);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The enter call is paired with an exit call on every return path below.
                com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // 根据点击的项的位置，取出对应的Resource资源
                Resource resource = (Resource) adapter.getItem(position);
                // 将Resource对象转成FolderInfo
                FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(resource);
                // 转发模式：记录选中的文件夹并关闭页面
                if (mode == MODE_FORWARD) {
                    // The folder is handed over through MoveCourseLauncher, and the screen closes
                    // with no move request and no result set.
                    MoveCourseLauncher.deliverResult(resource);
                    finish();
                    com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (selectMode) {
                    // With a selection, the target is rejected with a toast when it is one of the
                    // selected folders or matches parentFolderId. The single-item branch instead
                    // compares the target against folderId and parentFolderId.
                    if (containsSelectedFolder(folderInfo.getCfid()) || parentFolderId == folderInfo.getCfid()) {
                        CxToast.makeText(getActivityContext(), getResources().getString(R.string.teacher_course_data_already_in)).show();
                        com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                } else {
                    if (folderId == folderInfo.getCfid() || parentFolderId == folderInfo.getCfid()) {
                        CxToast.makeText(getActivityContext(), getResources().getString(R.string.teacher_course_data_already_in)).show();
                        com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                }
                // 移动到该文件夹
                loadFolderContents(folderInfo.getCfid());
                com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onItemClickExit();
            }
        });
        adapter.setListener(new FolderMoveAdapter.FolderSelectListener() {
            @Override
            public boolean onFolderClick(FolderInfo folder) {
                return false;
            }

            @Override
            public boolean onNextClick(FolderInfo folder) {
                // Drilling down opens a nested instance of this screen for that folder.
                startMoveIntoFolder(folder);
                return true;
            }

            @Override
            public void onFolderChanged(FolderInfo folder) {
            }
        });
        listView.setAdapter(adapter);
        leftButton.setOnClickListener(this);
        createFolderButton.setOnClickListener(this);
    }

    /**
     * 处理文件夹列表结果
     *
     */
    public final void handleResourceResult(Result result) {
        try {
            // allFolders is cleared even when the reply reports failure. displayedResources is
            // rebuilt only on status 1, so after a failed reload the shown rows no longer match
            // the emptied allFolders.
            if (allFolders == null) {
                allFolders = new ArrayList<>();
            }
            allFolders.clear();
            if (result.getStatus() == 1) {
                List<Resource> resourceList = (List<Resource>) result.getData();
                if (resourceList != null) {
                    allFolders.addAll(resourceList);
                }
                // 默认显示根目录
                if (currentResource != null) {
                    // Shows the subfolders of the intent's currentResource when one was given;
                    // otherwise it shows the top level under the root.
                    fillDisplayedList(currentResource);
                } else {
                    fillDisplayedList(rootResource);
                }
            }
            // The loaded list is also handed to AttachmentUtil, and the adapter is refreshed after
            // both outcomes.
            AttachmentUtil.getInstance().setFolders(allFolders);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
    }

    public final void handleCourseResponse(CourseBaseResponse response) {
        // A result of 1 closes the screen with RESULT_OK after the refresh broadcast; anything
        // else shows the server message and stays on this screen.
        if (response.getResult() == 1) {
            finishWithResult();
        } else {
            CxToast.makeText(this, response.getMsg()).show();
        }
    }
}
