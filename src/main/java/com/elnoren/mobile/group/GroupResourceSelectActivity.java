/*
 * Shows a group's folders as a tree the user can browse, and posts one source resource into
 * whichever folder the user taps. onCreate takes the group and the resource from the launching
 * intent, builds a synthetic root folder and starts the folder-list loader. The loaded flat list
 * is nested under the root by parent id, and the root's folders are shown. Tapping a row or the
 * root header starts the insert loader, and a successful insert ends the activity with RESULT_OK.
 * Both loaders share one callback class and one completion listener, which tell them apart by
 * loader id. currentFolder and displayedResources hold the level being shown, and back navigation
 * moves up through parent links.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.FolderResourceAdapter;
import com.elnoren.mobile.group.ui.ResourceFolderCreatorActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户选择文件夹后选择后添加或复制到选择的文件夹
 */
@NBSInstrumented
public class GroupResourceSelectActivity extends DefaultFragmentActivity implements View.OnClickListener {
    public final static String GROUP_KEY = "group";

    /**
     * Loader ids. The callbacks and the completion listener both branch on these, so each must
     * stay distinct.
     */
    public static final int LOADER_FOLDER_LIST = 38915;
    public static final int LOADER_ADD_RESOURCE = 38916;
    /**
     * Request code matched in onActivityResult to pick up the folder returned by the folder
     * creator.
     */
    public static final int REQUEST_CREATE_FOLDER = 4112;

    public Group group;
    /**
     * The folder whose children are listed now. It stays null until openFolder first runs.
     */
    public Resource currentFolder;
    public View loadingView;
    /**
     * Top of the folder tree, refilled on each folder-list load. It has no parent, and that is
     * where back navigation stops.
     */
    public Resource rootFolder;
    /**
     * The resource to insert, taken from the "resource" extra. While it is null, taps do nothing.
     */
    public Resource sourceResource;
    public Button leftButton;
    public Button secondLeftButton;
    public TextView titleView;
    public Button rightButton;
    public DragSortListView resourceListView;
    public TextView errorView;
    /**
     * Found by the same view id as rightButton, so both fields name one button.
     */
    public Button createFolderButton;
    public FolderResourceAdapter resourceAdapter;
    /**
     * The rows shown now: the folder children of currentFolder. The list is cleared and refilled
     * in place rather than replaced.
     */
    public List<Resource> displayedResources = new ArrayList<>();

    public NBSTraceUnit _nbs_trace;

    /**
     * Builds a fresh root with cfid -1 both on the resource and in its JSON FolderInfo content. It
     * also gets the same cataid value that openFolder uses to pick folder rows. nestFolders reads
     * the content's cfid -1 as the parent id of the top-level folders.
     */
    public final Resource createRootFolder() {
        Resource folder = new Resource();
        folder.setCfid(-1L);
        folder.setCataid("100000017");
        FolderInfo info = new FolderInfo();
        info.setFolderName(getString(R.string.comment_root_folder));
        info.setCfid(-1L);
        folder.setContent(GsonHolder.gson().toJson(info));
        return folder;
    }

    /**
     * Positions include the list header views, so the header count is subtracted before indexing
     * the displayed resources. With one header, position 1 maps to index 0.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Resource subResource = displayedResources.get(
                    position - resourceListView.getHeaderViewsCount());
            // A row tap picks a destination rather than navigating: it inserts the source resource
            // into that folder. Opening a folder goes through the adapter's option callback
            // instead.
            copyResourceToFolder(subResource);
            NBSActionInstrumentation.onItemClickExit();
        }

    };

    /**
     * Moves every entry whose cfid equals this folder's FolderInfo cfid under this folder, then
     * recurses depth-first into each child. Matched entries are removed from the pool, so deeper
     * calls scan fewer items. The passed list is changed and ends up holding only entries no
     * folder claimed, and those are never shown. Example: root id -1 takes A (cfid -1); if A's
     * info id is 5, A then takes B (cfid 5).
     */
    public final void nestFolders(Resource resourceFolder, List<Resource> folders) {
        long parentFolderId = ResourceHelper.getFolderInfo(resourceFolder).getCfid();
        List<Resource> subFolders = new ArrayList<>();
        for (Resource folder : folders) {
            if (folder.getCfid() == parentFolderId) {
                folder.setParent(resourceFolder);
                subFolders.add(folder);
            }
        }
        // Always assigns a list, possibly empty, so every folder in the tree has non-null children
        // when openFolder or onActivityResult use them.
        resourceFolder.setSubResource(subFolders);
        folders.removeAll(subFolders);
        for (Resource resource : subFolders) {
            nestFolders(resource, folders);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passes the group and the current folder so a created folder lands under the level being
     * viewed. The new folder comes back through onActivityResult.
     */
    public final void openFolderCreator() {
        Intent intent = new Intent(this, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.CREATE);
        intent.putExtra("group", group);
        intent.putExtra("folder", currentFolder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Status 1 means success, and the data is then the Resource list prepared by
     * parseResourceList; the tree is rebuilt under rootFolder and its top level is shown. On
     * failure the error view and the server message appear, and the rows keep their previous
     * contents.
     */
    public final void handleFolderListResult(Result result) {
        if (result.getStatus() == 1) {
            List<Resource> folders = (List<Resource>) result.getData();
            if (rootFolder.getSubResource() != null) {
                rootFolder.getSubResource().clear();
            }
            nestFolders(rootFolder, folders);
            if (rootFolder.getSubResource() == null) {
                rootFolder.setSubResource(new ArrayList<Resource>());
            }
            openFolder(rootFolder);
        } else {
            errorView.setVisibility(View.VISIBLE);
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Only a successful insert finishes the activity with RESULT_OK. On failure the message is
     * shown and the user can pick another folder.
     */
    public final void handleCopyResult(Result result) {
        if (result.getStatus() == 1) {
            CxToast.makeText(this, result.getMessage()).show();
            setResult(RESULT_OK);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    public final void initView() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        secondLeftButton = (Button) findViewById(R.id.btnLeft2);
        secondLeftButton.setOnClickListener(this);
        createFolderButton = (Button) findViewById(R.id.btnRight);
        createFolderButton.setVisibility(View.VISIBLE);
        createFolderButton.setBackgroundResource(R.drawable.note_create_folder);
        createFolderButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("添加到");
        loadingView = findViewById(R.id.loading_transparent);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        resourceListView = (DragSortListView) findViewById(R.id.lv_resource);
        // The header is added before setAdapter, which ListView required on older Android
        // versions.
        addRootHeader();
        resourceAdapter = new FolderResourceAdapter(this, displayedResources);
        resourceListView.setOnItemClickListener(itemClickListener);
        // The option action opens the folder for browsing, separate from the row tap that inserts
        // into it.
        resourceAdapter.setOnItemOptionListener(new FolderResourceAdapter.OnItemOptionListener() {
            @Override
            public void onOptionClick(Resource resource) {
                openFolder(resource);
            }
        });
        resourceListView.setAdapter(resourceAdapter);
        errorView = (TextView) findViewById(R.id.tvShowError);
    }

    /**
     * This header row stands for the root. Tapping it inserts into a newly built root with cfid
     * -1, not into the rootFolder field.
     */
    public final void addRootHeader() {
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.headerview_selectr_header, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                copyResourceToFolder(createRootFolder());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        resourceListView.addHeaderView(headerView);
    }

    /**
     * Destroying the loader first makes initLoader create a new one with this bundle. If the id
     * were still alive, initLoader would reuse the old loader and its old result.
     */
    public final void loadFolderList() {
        loadingView.setVisibility(View.VISIBLE);
        getSupportLoaderManager().destroyLoader(LOADER_FOLDER_LIST);
        Bundle bundle = new Bundle();
        String apiUrl = ApiUrls.folderHierarchyUrl(1, group.getId());
        bundle.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(LOADER_FOLDER_LIST, bundle, new ResourceLoaderCallbacks());
    }

    /**
     * Requires resourceFolder's children list to be non-null. Only children whose cataid equals
     * the folder value are listed, so other entries stay hidden.
     */
    public final void openFolder(Resource resourceFolder) {
        currentFolder = resourceFolder;
        displayedResources.clear();
        for (Resource resource : resourceFolder.getSubResource()) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                displayedResources.add(resource);
            }
        }
        resourceAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the raw result into the Resource list that handleFolderListResult casts getData to.
     */
    public final void parseResourceList(Context context, Result result) {
        DataParser.parseList3(context, result, Resource.class);
    }

    /**
     * Does nothing when there is no source resource or no target. Otherwise it sends the source as
     * a one-element JSON array, along with owner, creator and target-folder fields.
     */
    public final void copyResourceToFolder(Resource resourceFolder) {
        if (sourceResource == null || resourceFolder == null) return;
        List<Resource> resources = new ArrayList<>();
        resources.add(sourceResource);
        try {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("ownertype", String.valueOf(1));
            fields.put("ownerId", group.getId());
            // creatorId is sent only when the account has a non-empty puid.
            if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
                fields.put("creatorId", AccountManager.getInstance().getAccount().getPuid());//添加分享者puid
            }
            // The target is named by the cfid in the folder's contents; for the root header that
            // is -1.
            fields.put("cfid", String.valueOf(((FolderInfo) resourceFolder.getContents()).getCfid()));
            fields.put("atTop", String.valueOf(0));
            fields.put("data", GsonHolder.gson().toJson(resources));
            Bundle bundle = new Bundle();
            String url = ApiUrls.buildInsertRecsUrl();
            loadingView.setVisibility(View.VISIBLE);
            bundle.putString("apiUrl", url);
            // Destroyed first so that a repeat tap creates a new loader carrying these fields
            // instead of reusing the previous one.
            getSupportLoaderManager().destroyLoader(LOADER_ADD_RESOURCE);
            getSupportLoaderManager().initLoader(
                    LOADER_ADD_RESOURCE,
                    bundle,
                    new ResourceLoaderCallbacks(fields));
        } catch (Exception e) {
            // An exception thrown while building the request is printed, and no insert loader is
            // started.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                // A new folder is attached under currentFolder and appended to the shown rows
                // without reloading. Its parent link lets back navigation leave it.
                Resource newFolder = data.getParcelableExtra("resourceFolder");
                if (newFolder != null && currentFolder != null) {
                    newFolder.setParent(currentFolder);
                    currentFolder.getSubResource().add(newFolder);
                    displayedResources.add(newFolder);
                    resourceAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves up one level. It cancels and finishes when nothing has been opened yet, or
        // when the current folder is the root, which has no parent.
        if (currentFolder == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Resource parentFolder = currentFolder.getParent();
            if (parentFolder == null) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                openFolder(parentFolder);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // The left title button acts like back, and btnLeft2 has no action.
        if (id == R.id.btnLeft) {
            onBackPressed();

        } else if (id == R.id.btnLeft2) {

        } else if (id == R.id.btnRight) {
            openFolderCreator();

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing started here is closed by activityCreateEndIns on each return path below.
        NBSTraceEngine.startTracing(GroupResourceSelectActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_resource_select);
        Bundle bundle = getIntent().getExtras();
        rootFolder = createRootFolder();
        if (bundle == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        group = bundle.getParcelable("group");
        sourceResource = bundle.getParcelable("resource");

        // Without a group, no views are wired and no folder list is requested. Unlike the
        // missing-bundle case, the activity is not finished.
        if (group == null) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        loadFolderList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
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
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(
            GroupResourceSelectActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
            GroupResourceSelectActivity.this.getClass().getName());
        super.onStop();
    }

    /**
     * One instance is made per load. fields is set only for the insert loader and stays null for
     * the folder list.
     */
    public class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fields;

        public ResourceLoaderCallbacks() {

        }

        public ResourceLoaderCallbacks(HashMap<String, String> fields) {
            this.fields = fields;
        }

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle args) {
            DataLoader dataLoader = null;
            switch (loaderId) {
                case LOADER_FOLDER_LIST:
                    dataLoader = new DataLoader(GroupResourceSelectActivity.this, args);
                    dataLoader.setOnCompleteListener(loaderCompleteListener);
                    break;
                case LOADER_ADD_RESOURCE:
                    // The insert fields reach the DataLoader inside its argument bundle under
                    // "fieldsMap", added to the bundle built in copyResourceToFolder.
                    args.putSerializable("fieldsMap", fields);
                    dataLoader = new DataLoader(GroupResourceSelectActivity.this, args);
                    dataLoader.setOnCompleteListener(loaderCompleteListener);
                    break;
            }
            // Null for any other loader id.
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The finished loader is destroyed so that the same id can be started again and this
            // result is not delivered a second time.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_FOLDER_LIST:
                    handleFolderListResult(data);
                    break;
                case LOADER_ADD_RESOURCE:
                    handleCopyResult(data);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Shared by both loaders. The DataLoader passes it the loader id and the result, and the
     * switch picks how that result is parsed.
     */
    public DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result data) {
            switch (id) {
                case LOADER_FOLDER_LIST:
                    parseResourceList(context, data);
                    break;
                case LOADER_ADD_RESOURCE:
                    // For an insert only the status and message are parsed, which is all
                    // handleCopyResult reads.
                    DataParser.parseResultStatus(GroupResourceSelectActivity.this, data);
                    break;
            }
        }
    };
}
