/*
 * Shows a group's resources as a folder tree and lets members add, delete, rename, move, share and
 * favorite entries, each action allowed only when the group's GroupAuth flag for it is set.
 * Folders are Resource nodes linked by parent and subResource links. currentFolder is the node on
 * screen, and resources is the flat copy of its children that the adapter draws; showFolder
 * refills that copy. Group info, folder contents, saving and deleting each run through
 * LoaderManager with a GroupResourceLoaderCallbacks instance. onCompleteInBackground parses the
 * response off the main thread, and onLoadFinished routes it by loader id to a handler that
 * updates the tree and the list. Items picked from notes, cloud files, the resource selector,
 * uploads or broadcast messages all end in addResources.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.SubscribeStatusManager;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatus;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardBuilder;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ResourceCountLoading;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListPopupMenu;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.callback2.CallBackHub;
import app.dalnetia.DalneTiaUrls;
import app.cloudlog.CloudLogJsonBuilder;
import app.cloudlog.GroupTrackEvents;
import app.content.GsonHolder;
import app.util4.CommonUtils2;

import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 小组资料列表浏览界面
 */
@NBSInstrumented
public class GroupResourceActivity extends BaseActivity
        implements View.OnClickListener, DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {
    /**
     * Flag values compared against the GroupAuth getters and Group.getIsCheck. A permission counts
     * as granted only when its getter returns exactly 1.
     */
    public static final int VALUE_YES = 1;
    public static final int VALUE_NO = 0;

    /**
     * Request codes for startActivityForResult. onActivityResult branches on each of them.
     */
    public static final int REQUEST_NOTE_SELECT = 61216;
    public static final int REQUEST_CLOUD_SELECT = 61218;
    public static final int REQUEST_CREATE_FOLDER = 65315;
    public static final int REQUEST_EDIT_FOLDER = 65316;
    public static final int REQUEST_EDIT_MODE = 65317;
    public static final int REQUEST_MOVE_TARGET = 65318;
    public static final int REQUEST_RESOURCE_COUNT = 65319;

    /**
     * Loader ids. Every load destroys its id before initLoader so that a new request replaces any
     * earlier loader. onCreateLoader, onLoadFinished and onCompleteInBackground all switch on
     * these same values.
     */
    public static final int LOADER_SAVE_RESOURCES = 65328;
    public static final int LOADER_FOLDER_CONTENTS = 65329;
    public static final int LOADER_DELETE_RESOURCE = 65330;
    public static final int LOADER_GROUP_INFO = 65331;

    /**
     * Two-step local upload: the file picker answers REQUEST_PICK_FILES with URIs, those URIs are
     * sent to an upload screen, and that screen answers REQUEST_UPLOAD_FILES with DalneTiaFile1
     * entries to save.
     */
    public static final int REQUEST_PICK_FILES = 62247;
    public static final int REQUEST_UPLOAD_FILES = 65079;

    /**
     * Filled by initToolbar. leftAction steps up one folder through onBackPressed, and backAction,
     * the second left action, leaves through handleBack. menuAction is set up by
     * updateRightAction.
     */
    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView backAction;
    public ActionView menuAction;
    public AppCompatTextView titleView;

    /**
     * Swipe list whose right swipe reveals the per-item options wired through itemActionCallback.
     */
    public SwipeListView listView;

    /**
     * Shown by updateEmptyState for an empty folder when the user may add folders and fromType is
     * not 1. In the other empty cases tipView is shown instead.
     */
    public View emptyTip;

    public TextView emptyMessage;

    public View tipView;

    /**
     * Overlay shown while any loader runs and hidden in onLoadFinished. deleteResource changes
     * loadingText, and onResourceDeleted sets it back.
     */
    public View loadingView;
    public TextView loadingText;

    /**
     * Becomes visible only when the group info load fails; clicking it retries loadGroup.
     */
    public View reloadView;

    /**
     * Replaced by the parsed result of every loadGroup. Its GroupAuth drives every permission
     * check, and its id builds the folder and save URLs.
     */
    public Group group;
    public String groupId;
    public String bbsId;
    /**
     * Folder currently listed, taken from the "folder" extra. initView reads its FolderInfo title
     * at once, so the activity cannot start without it.
     */
    public Resource currentFolder;
    public ListFooter footer;
    public GroupResourceAdapter adapter;
    /**
     * Synthetic root from createRootFolder, kept apart from the node findRootFolder reaches. It is
     * the target handed out by moveSourceCallback, and its children are cleared after a move.
     */
    public Resource rootFolder;

    /**
     * Read from the "from" extra. With 0, swipe options are wired to the adapter. With 1, the add
     * actions and the add tip are hidden and the right action shares instead.
     */
    public int fromType;//来自哪里

    /**
     * ForwardBuilder singleton that turns cloud files and notes into Resource entries before they
     * are saved.
     */
    public ForwardBuilder resourceConverter;
    /**
     * Value of get_from() from the last successful folder load. When it is not blank, an analytics
     * map is attached to items before they are opened.
     */
    public String sourceTag;
    /**
     * The "aboutResourceCount" extra. Only the value 1, together with dataChanged, makes
     * handleBack open the resource count screen.
     */
    public int resourceCount;
    /**
     * Set after a successful save, delete, favorite copy, folder create or edit, edit mode or
     * move. handleBack reads it.
     */
    public boolean dataChanged;

    public NBSTraceUnit _nbs_trace;

    /**
     * The adapter is built over this exact instance, so the code clears and refills it in place
     * and never reassigns it.
     */
    public ArrayList<Resource> resources = new ArrayList<>();
    /**
     * Holds the single entry being moved. moveSourceCallback.getResources hands it out, and the
     * REQUEST_MOVE_TARGET branch reads element 0.
     */
    public List<Resource> selectedResources = new ArrayList<Resource>();

    public ResourceOpener resourceOpener = new ResourceOpener();

    /**
     * Dispatches toolbar taps by view identity: the arrow walks up a folder, and the second left
     * action leaves the screen.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == leftAction) {
                onBackPressed();
            } else if (v == backAction) {
                handleBack();
            }
        }
    };

    /**
     * Answers the swipe menu's permission questions. Entries with the folder cataid use the
     * folder-specific GroupAuth flags and other entries use the data flags. Rename is offered only
     * for folders, and move depends only on getAddData.
     */
    public GroupResourceAdapter.ResourceOptionsListener itemActionCallback =
            new GroupResourceAdapter.ResourceOptionsListener() {
                @Override
                public boolean canDelete(Resource res) {
                    // Example: a folder with getDelDataFolder()==1 is deletable even when
                    // getDelData() is 0, and a file with getDelData()==0 is not.
                    if (StringUtils3.isEqual("100000017", res.getCataid())) {
                        return group.getGroupAuth().getDelDataFolder() == VALUE_YES;
                    } else {
                        return group.getGroupAuth().getDelData() == VALUE_YES;
                    }
                }

                @Override
                public boolean canRename(Resource res) {
                    return StringUtils3.isEqual("100000017", res.getCataid()) &&
                            group.getGroupAuth().getModifyDataFolder() == VALUE_YES;
                }

                @Override
                public boolean canMove(Resource res) {
                    return group.getGroupAuth().getAddData() == VALUE_YES;
                }

                @Override
                public void onDelete(final Resource resource) {
                    confirmDelete(resource);
                }

                @Override
                public void onRename(Resource resource) {
                    // Closes the open swiped row before the folder editor starts.
                    listView.closeItem();
                    editFolder(resource);
                }

                @Override
                public void onMove(Resource resource) {
                    listView.closeItem();
                    moveResource(resource);
                }
            };

    /**
     * Folder choosing is disabled here: both folder checks return false and onFolderChosen does
     * nothing. Only the favorite add and remove actions have behavior.
     */
    public GroupResourceAdapter.ItemOptionListener adapterCallback = new GroupResourceAdapter.ItemOptionListener() {
        @Override
        public void onFolderChosen(Resource folder) {
        }

        @Override
        public boolean isFolderEnabled(Resource folder) {
            return false;
        }

        @Override
        public boolean isFolderSelectable(Resource folder) {
            return false;
        }

        @Override
        public void onAddFavorite(final Resource resource) {
            // Records the tracking event, then lets the user pick a target folder for the copy.
            // The outcome arrives in CopyCallback.onResult.
            GroupTrackEvents.trackTopicMaterial(1);
            ResourceActions.pickFolderAndAdd(GroupResourceActivity.this, resource,
                    1, new ResourceActions.CopyCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(Result result) {
                            // The copy can finish after the activity has begun finishing, so the
                            // list and toast are left untouched in that case.
                            if (isFinishing()) {
                                return;
                            }

                            if (result != null && result.getStatus() == 1) {
                                // Every list entry sharing the key is marked, so repeated copies
                                // of the same resource all show as favorited.
                                String key = resource.getKey();
                                if (!TextUtils.isEmpty(key)) {
                                    if (resources != null && !resources.isEmpty()) {
                                        for (Resource item : resources) {
                                            if (TextUtils.equals(key, item.getKey())) {
                                                item.setFavoriteStatus(true);
                                            }
                                        }
                                    }
                                }
                            }
                            // The adapter is refreshed even when the status is not 1; the favorite
                            // flag, dataChanged and the toast depend on success.
                            if (adapter != null) {
                                adapter.setShowFavorite(1);
                                adapter.notifyDataSetChanged();
                            }
                            if (result != null && result.getStatus() == 1) {
                                dataChanged = true;
                                CxToast.makeText(GroupResourceActivity.this, "已保存到云盘").show();
                            }
                        }
                    });
        }

        // Asks before changing a favorite. For entries with cataid "100000001", the message
        // depends on whether the author puid read from the content equals the signed-in account's
        // puid.
        @Override
        public void onRemoveFavorite(final Resource resource) {
            final CustomerDialog dialog = new CustomerDialog(GroupResourceActivity.this);
            if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                if (ResourceClassBridge.getAuthorPuid(resource.getContent()) != null && ResourceClassBridge.getAuthorPuid(resource.getContent())
                        .equals(AccountManager.getInstance().getAccount().getPuid())) {
                    dialog.addMessage(getString(R.string.something_xuexitong_isdeleteclloction, "(>\uFE4F<)"));
                } else {
                    dialog.addMessage(getString(R.string.something_xuexitong_issaveloction));
                }
            } else {
                dialog.addMessage(getString(R.string.something_xuexitong_issaveloction));
            }
            dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // subscribe returns LiveData observed with this activity's lifecycle. Whatever
                    // status it reports is written to every entry whose key matches the reported
                    // resource id.
                    new SubscribeStatusManager().subscribe(resource).observe(GroupResourceActivity.this, new Observer<SubscribeStatus>() {
                        @Override
                        public void onChanged(@Nullable SubscribeStatus subscribeStatus) {
                            if (null != subscribeStatus) {
                                String id = subscribeStatus.getResourceId();
                                boolean status = subscribeStatus.isStatus();
                                if (!TextUtils.isEmpty(id)) {
                                    if (resources != null && !resources.isEmpty()) {
                                        for (Resource item : resources) {
                                            if (TextUtils.equals(id, item.getKey())) {
                                                item.setFavoriteStatus(status);
                                            }
                                        }
                                    }
                                }
                                if (adapter != null) {
                                    adapter.setShowFavorite(1);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
            dialog.show();
        }
    };

    /**
     * Receives picks from the resource selector screen. The items are copied into a new list
     * before the incoming list is cleared, so addResources still receives them.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener =
            new ResourceSelectionManager.ResourceSelectorCallback() {
                @Override
                public void onResourcesSelected(List<Resource> list) {
                    if (list != null && !list.isEmpty()) {
                        List<Resource> selectedList = new ArrayList<Resource>();
                        selectedList.addAll(list);
                        list.clear();
                        addResources(selectedList);
                    }
                }
            };

    /**
     * Used by the edit-mode screen opened through ResourceOperationManager. Edited entries are
     * grafted into the tree under the returned target, which is the folder on screen.
     */
    public ResourceOperationManager.EditCallbacks moveCallback = new ResourceOperationManager.EditCallbacks() {
        @Override
        public void onEdited(Resource target, Resource resource) {
            insertResourceIntoTree(target, resource);
        }

        @Override
        public Resource getTarget() {
            return currentFolder;
        }
    };

    /**
     * Used by the single-item move screen. It supplies selectedResources as the items and
     * rootFolder as the target, and grafts moved entries into the tree.
     */
    public ResourceOperationManager.MoveCallbacks moveSourceCallback = new ResourceOperationManager.MoveCallbacks() {
        @Override
        public void onMoved(Resource target, Resource resource) {
            insertResourceIntoTree(target, resource);
        }

        @Override
        public List<Resource> getResources() {
            return selectedResources;
        }

        @Override
        public Resource getTarget() {
            return rootFolder;
        }
    };

    /**
     * Groups whose getIsCheck is 1 get a warning dialog before forwarding; other groups forward at
     * once.
     */
    public final void onShareClick() {
        if (isGroupChecked(group)) {
            showShareConfirm();
        } else {
            startForward();
        }
    }

    public final boolean isGroupChecked(Group group) {
        return group != null && group.getIsCheck() == VALUE_YES;
    }

    /**
     * Appends resource under the folder whose id equals target's id, searching from the top of the
     * parent chain. If the target is the root, it goes straight into the root's child list, which
     * must already be loaded. Afterwards the folder on screen is redrawn from its cached children.
     */
    public final void insertResourceIntoTree(Resource target, Resource resource) {
        Resource root = findRootFolder();
        if (StringUtils3.isEqual(root.getId(), target.getId())) {//增加到根文件夹
            resource.setParent(root);
            root.getSubResource().add(resource);
            showFolder(currentFolder);
            return;
        }

        //广度优先搜索文件夹树
        ArrayDeque<Resource> names = new ArrayDeque<>();
        names.add(root);
        while (names.size() != 0) {
            Resource t = names.poll();
            List<Resource> contents = t.getSubResource();
            if (contents == null) {
                continue;
            }
            for (Resource res : contents) {
                if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                    if (StringUtils3.isEqual(res.getId(), target.getId())) {
                        resource.setParent(res);
                        // A matched folder that was never opened gets a fresh list to hold the
                        // inserted entry.
                        if (res.getSubResource() == null) {
                            res.setSubResource(new ArrayList<Resource>());
                        }
                        res.getSubResource().add(resource);
                        showFolder(currentFolder);
                        break;
                    } else {
                        names.add(res);
                    }
                }
            }
        }
    }

    /**
     * The positive button forwards the current folder. The negative button passes no listener.
     */
    public final void showShareConfirm() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        dialog.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startForward();
            }
        }).setNegativeButton(R.string.comment_cancle, null);

        dialog.show();
    }

    /**
     * Climbs parent links from currentFolder until it reaches a node with no parent. That node is
     * the root of whatever tree is loaded, which need not be rootFolder.
     */
    public final Resource findRootFolder() {
        Resource result = currentFolder;
        while (result.getParent() != null) {
            result = result.getParent();
        }
        return result;
    }

    /**
     * Builds a folder node with cfid -1 on both the resource and its FolderInfo JSON content.
     * updateTitle and initToolbar treat cfid -1 as the root and show the group_res string instead
     * of the folder name.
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

    //--------------------------------
    public class GroupResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Resource folder;
        public HashMap<String, String> fieldsMap;

        public GroupResourceLoaderCallbacks() {

        }

        public GroupResourceLoaderCallbacks(Resource resource) {
            this.folder = resource;
        }

        public GroupResourceLoaderCallbacks(HashMap<String, String> fileMap) {
            this.fieldsMap = fileMap;
        }


        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Every case builds a DataLoader from the URL in args and reports back to the
            // activity. The save case also puts fieldsMap into args as "fieldsMap" first. An
            // unlisted id yields null.
            DataLoader loader = null;
            switch (id) {
                case LOADER_SAVE_RESOURCES:
                    args.putSerializable("fieldsMap", fieldsMap);
                    loader = new DataLoader(GroupResourceActivity.this, args);
                    loader.setOnCompleteListener(GroupResourceActivity.this);
                    break;
                case LOADER_DELETE_RESOURCE:
                case LOADER_FOLDER_CONTENTS:
                case LOADER_GROUP_INFO:
                    loader = new DataLoader(GroupResourceActivity.this, args);
                    loader.setOnCompleteListener(GroupResourceActivity.this);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroys the finished loader so that LoaderManager cannot hand this result back
            // again and the next initLoader with the same id starts a new request.
            getSupportLoaderManager().destroyLoader(loader.getId());
            // The overlay is hidden for every id before the result is routed.
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_SAVE_RESOURCES:
                    onSubResourceCleared(data);
                    break;
                case LOADER_FOLDER_CONTENTS:
                    onChildrenLoaded(folder, data);
                    break;
                case LOADER_DELETE_RESOURCE:
                    onResourceDeleted(data, folder);
                    break;
                case LOADER_GROUP_INFO:
                    onGroupLoaded(data);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Handles the save result. On success it drops currentFolder's cached children, so showFolder
     * finds them null and reloads the folder from the server. The server message is toasted either
     * way.
     */
    public final void onSubResourceCleared(Result result) {
        if (result.getStatus() == 1) {
            dataChanged = true;
            CxToast.makeText(this, result.getMessage()).show();
            currentFolder.setSubResource(null);
            showFolder(currentFolder);
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Links each child back to the folder so that onBackPressed, updateTitle and findRootFolder
     * can climb the tree. The result is stored on the folder captured when the load started, and
     * that folder is then shown.
     */
    public final void onChildrenLoaded(Resource folder, Result result) {
        if (result.getStatus() == 1) {
            sourceTag = result.get_from();
            // This is the list parseList3 produced in the background, after the level filter in
            // onCompleteInBackground has run.
            List<Resource> subList = (List<Resource>) result.getData();
            for (Resource res : subList) {
                res.setParent(folder);
            }
            folder.setSubResource(subList);
            showFolder(folder);
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Handles a delete result for the resource captured by the callbacks. The loading text goes
     * back to its default for later loads.
     */
    public final void onResourceDeleted(Result result, Resource resource) {
        loadingText.setText(R.string.loading_data_please_wait);
        if (result.getStatus() == 1) {
            dataChanged = true;
            CxToast.makeText(this, R.string.resource_delete_success).show();
            // resources is a copy of currentFolder's children, so the first entry matching by id
            // is removed from each list separately. Example: with A, B, C, deleting B leaves A, C
            // in both.
            int i = 0;
            while (i < resources.size()) {
                if (StringUtils3.isEqual(resources.get(i).getId(), resource.getId())) {
                    resources.remove(i);
                    break;
                }
                i++;
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
            i = 0;
            while (i < currentFolder.getSubResource().size()) {
                if (StringUtils3.isEqual(currentFolder.getSubResource().get(i).getId(), resource.getId())) {
                    currentFolder.getSubResource().remove(i);
                    break;
                }
                i++;
            }
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Replaces group with the fresh copy. A missing GroupAuth is replaced by a new GroupAuth so
     * later permission chains have an object. Long-press opens edit mode only when getAddData is
     * 1, and the folder is then redrawn.
     */
    public final void onGroupLoaded(Result result) {
        if (result.getStatus() == 1) {
            this.group = (Group) result.getData();
            if (group.getGroupAuth() == null) {
                group.setGroupAuth(new GroupAuth());
            }
            if (group != null && group.getGroupAuth().getAddData() == VALUE_YES) {
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        ResourceOperationManager.getInstance().setEditCallbacks(moveCallback);
                        Intent intent = ResourceOperationManager.getInstance().createEditIntent(GroupResourceActivity.this, group);
                        startActivityForResult(intent, REQUEST_EDIT_MODE);
                        return true;
                    }
                });
            } else {
                listView.setOnItemLongClickListener(null);
            }
            updateRightAction();
            showFolder(currentFolder);
        } else {
            // On failure the current listing stays as it is, and the reload view offers a retry of
            // loadGroup.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    loadGroup();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Returns the URL-encoded JSON text of "_from_" and "group" as groupId_puid, or "" when
     * sourceTag is blank. It also backfills groupId from group when it is empty. Example:
     * sourceTag t, groupId g, puid p gives the encoding of {"_from_":"t","group":"g_p"}.
     */
    public final String buildExtParam() {
        if (group != null && StringUtils3.isEmpty(groupId)) {
            groupId = group.getId();
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        JSONObject jsonObj = new JSONObject();
        String url = "";
        try {
            if (CommonUtils2.isNotBlank(sourceTag)) {
                jsonObj.put("_from_", sourceTag);
                if (!StringUtils3.isEmpty(groupId)) {
                    jsonObj.put("group", groupId + "_" + puid);
                }
                url = jsonObj.toString();
                url = URLEncoder.encode(url, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Handles messages whose "value" text parses to cloud files; m itself is not checked. It
     * returns true when the parsed list is non-empty, even if every entry was null; otherwise the
     * message passes to super.
     */
    @Override
    public boolean onReceiveMessage(int m, Bundle data) {
        if (data != null) {
            String dataText = data.getString("value");
            ArrayList<DalneTiaFile1> cloudFile = DalneTiaFileUtils.parseCloudFileList(dataText, AccountManager.getInstance().getAccount());
            if (cloudFile != null && !cloudFile.isEmpty()) {
                List<Resource> resourceList = new ArrayList<Resource>();
                for (DalneTiaFile1 file : cloudFile) {
                    if (null != file) {
                        Resource recource = null;
                        recource = resourceConverter.buildDalneTiaResource(file, AccountManager.getInstance().getAccount());
                        resourceList.add(recource);
                    }
                }
                if (!resourceList.isEmpty()) {
                    addResources(resourceList);
                }
                return true;
            }
        }
        return super.onReceiveMessage(m, data);
    }

    /**
     * From the root, leaving with unsaved counts pending opens ResourceCountLoading. That screen's
     * result then finishes this activity in onActivityResult.
     */
    public final void handleBack() {
        if (resourceCount == 1 && dataChanged && group != null) {
            openResourceCount();
        } else {
            finish();
        }
    }

    /**
     * Looks up the toolbar views and sets the first title. This must run before updateTitle and
     * updateRightAction, which use titleView, backAction and menuAction.
     */
    public final void initToolbar() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);

        titleView = toolbar.getTitleView();
        String title = ((FolderInfo) currentFolder.getContents()).getFolderName();
        if (StringUtils3.isEmpty(title)) {
            title = "";
        }
        if (ResourceHelper.getFolderInfo(currentFolder).getCfid() == -1L) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(title);
        }

        // Added after the first setText, so it first resizes on the next title change. Titles of 8
        // or more characters get 14sp, shorter ones 18sp; for example, 9 characters gives 14sp.
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (titleView.getText().length() >= 8) {
                    titleView.setTextSize(14);
                } else {
                    titleView.setTextSize(18);
                }
            }
        });
        leftAction = toolbar.getLeftAction();
        // The second left action shows a close icon, and toolbarListener maps it to handleBack.
        backAction = toolbar.getLeftAction2();
        backAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_colose_gray_24dp, 0, 0, 0);
        menuAction = toolbar.getRightAction();
    }

    /**
     * Keeps the single entry in selectedResources, where both moveSourceCallback and the
     * REQUEST_MOVE_TARGET branch read it.
     */
    public final void moveResource(Resource resource) {
        selectedResources.clear();
        selectedResources.add(resource);
        ResourceOperationManager.getInstance().setMoveCallbacks(moveSourceCallback);
        Intent intent = ResourceOperationManager.getInstance().createMoveIntent(this, group);
        startActivityForResult(intent, REQUEST_MOVE_TARGET);
    }

    /**
     * Passes each touch to the gesture instrumentation hook first, then to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Checks for null at each step, so it can run in the background filter before group has been
     * loaded.
     */
    public final boolean canAddFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == VALUE_YES;
    }

    /**
     * Builds the screen over the shared resources list. Swipe options are wired only when fromType
     * is 0, and the adapter is always given from type 3.
     */
    public final void initView() {
        initToolbar();
        updateTitle();
        listView = (SwipeListView) findViewById(R.id.listView);
        listView.setRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);

        footer = new ListFooter(this);
        footer.setLoadEnable(false);
        listView.addFooterView(footer);

        adapter = new GroupResourceAdapter(this, resources);
        if (fromType == 0) {
            adapter.setOptionsClickedListener(itemActionCallback);
        }
        adapter.setFromType(3);
        adapter.setItemOptionListener(adapterCallback);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (resources == null || resources.isEmpty()) {
                    return;
                }
                if (resources.size() - visibleItemCount > 0) {
                    footer.setLoadEnable(true);
                    footer.showEndState();
                } else {
                    footer.setLoadEnable(false);
                }
            }
        });
        listView.setOnItemClickListener(this);

        // emptyMessage is looked up before initAddResourceTip, which writes into it.
        emptyTip = findViewById(R.id.empty_tip);
        emptyMessage = (TextView) emptyTip.findViewById(R.id.tv_empty_message);
        initAddResourceTip();
        emptyTip.setVisibility(View.GONE);

        tipView = findViewById(R.id.tvTip);
        tipView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        loadingText = (TextView) findViewById(R.id.tvLoading);

        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * Colors the linked substring and makes it open the add menu. If the link text does not occur
     * in the message, indexOf returns -1 and the message is shown plain.
     */
    public final void initAddResourceTip() {
        String text = getString(R.string.topiclist_add_resource);
        String linkText = getString(R.string.topiclist_add_resource_tag);
        int startIndex = text.indexOf(linkText);
        if (startIndex < 0) {
            emptyMessage.setText(text);
            return;
        }

        SpannableString builder = new SpannableString(text);
        builder.setSpan(new ForegroundColorSpan(0xff0099ff),
                startIndex, startIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                showAddResourceMenu();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0099ff);
                ds.setUnderlineText(false);
            }
        }, startIndex, startIndex + linkText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // TextView delivers taps to a ClickableSpan only with LinkMovementMethod set.
        this.emptyMessage.setMovementMethod(LinkMovementMethod.getInstance());
        this.emptyMessage.setText(builder);
        disableTextHighlight(emptyMessage);
    }

    /**
     * A transparent highlight stops the tapped link from drawing a highlight background.
     */
    public final void disableTextHighlight(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Builds the group info URL and restarts the group info loader. It runs on every onResume, so
     * returning from any child screen refreshes permissions and the listing.
     */
    public final void loadGroup() {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getCircleUrl(groupId, bbsId,
                AccountManager.getInstance().getAccount().getPuid(),
                256));
        getSupportLoaderManager().destroyLoader(LOADER_GROUP_INFO);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().initLoader(LOADER_GROUP_INFO, args,
                new GroupResourceLoaderCallbacks());
    }

    /**
     * Requests the folder's children by its cfid within group.getId(), so group must be set. The
     * callbacks keep the folder, and the reply is attached to it.
     */
    public final void loadFolderContents(Resource folder) {
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_FOLDER_CONTENTS);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getRecsUrl(1, group.getId(),
                ResourceHelper.getFolderInfo(folder).getCfid()));
        getSupportLoaderManager().initLoader(LOADER_FOLDER_CONTENTS, args,
                new GroupResourceLoaderCallbacks(folder));
    }

    /**
     * The new folder is created under currentFolder. REQUEST_CREATE_FOLDER adds it to the list
     * only when that folder's children are loaded.
     */
    public final void createFolder() {
        Intent intent = new Intent(this, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.CREATE);
        intent.putExtra("group", group);
        intent.putExtra("folder", currentFolder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Sends the folder to the editor. REQUEST_EDIT_FOLDER swaps the edited copy into both lists.
     */
    public final void editFolder(Resource folder) {
        Intent intent = new Intent(this, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.EDIT);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * Fetches favorite states for all listed entries and writes each status onto the entries whose
     * key matches. The adapter is refreshed only when at least one status comes back.
     */
    public final void loadFavoriteStatus() {
        if (resources == null) {
            return;
        }
        new SubscribeStatusManager().fetchStatus(resources).observe(this, new Observer<List<SubscribeStatus>>() {
            @Override
            public void onChanged(@Nullable List<SubscribeStatus> subscribeStatuses) {
                if (subscribeStatuses != null && !subscribeStatuses.isEmpty()) {
                    for (SubscribeStatus subscribeStatus : subscribeStatuses) {
                        String id = subscribeStatus.getResourceId();
                        boolean status = subscribeStatus.isStatus();
                        if (!TextUtils.isEmpty(id)) {
                            for (Resource resource : resources) {
                                if (TextUtils.equals(id, resource.getKey())) {
                                    resource.setFavoriteStatus(status);
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.setShowFavorite(1);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Saves entries into the folder shown at call time, under the fields ownertype 1, ownerId,
     * creatorId when a puid exists, that folder's cfid, atTop 0 and the entries as JSON. An empty
     * list returns at once. A thrown exception is printed, and the load is then not started.
     */
    public final void addResources(List<Resource> resources) {
        if (resources != null && resources.isEmpty()) {
            return;
        }

        try {
            HashMap<String, String> fileMap = new HashMap<>();
            fileMap.put("ownertype", String.valueOf(1));
            fileMap.put("ownerId", group.getId());

            if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
                fileMap.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
            }

            fileMap.put("cfid", String.valueOf(((FolderInfo) currentFolder.getContents()).getCfid()));
            fileMap.put("atTop", String.valueOf(0));

            fileMap.put("data", GsonHolder.gson().toJson(resources));
            Bundle args = new Bundle();
            String apiUrl = ApiUrls.buildInsertRecsUrl();
            args.putString("apiUrl", apiUrl);
            getSupportLoaderManager().destroyLoader(LOADER_SAVE_RESOURCES);
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            getSupportLoaderManager().initLoader(LOADER_SAVE_RESOURCES, args,
                    new GroupResourceLoaderCallbacks(fileMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the note list in choice mode. The picked notes come back through a DataHolder id in
     * REQUEST_NOTE_SELECT.
     */
    public final void chooseNote() {
        Bundle b = new Bundle();
        b.putBoolean("choiceModel", true);
        b.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_CHOICE);
        FragmentLauncher.startFragmentForResult(this, NoteListResultFragment.class, b,
                REQUEST_NOTE_SELECT);
    }

    /**
     * Opens the cloud picker with at most 20 items, folders enabled and the listed cataids allowed
     * for subscribed items. DalneTiaFile1 results are converted, Resource results pass through,
     * and other objects are dropped.
     */
    public final void chooseDalneTia() {
        ArrayList<String> supportList = new ArrayList<String>();
        supportList.add("100000001");
        supportList.add("100000006");
        supportList.add("100000017");
        supportList.add("100000019");
        supportList.add("100000018");
        supportList.add("100000020");
        supportList.add("100000021");
        supportList.add("100000015");
        supportList.add("100000005");

        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setTitleClickAble(0);
        rules.setSupportExp(new ArrayList<String>());
        rules.setFolderEnable(1);
        rules.setChooseResource(1);
        rules.setSubscribeSupportExp(supportList);
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromActivity(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<Resource> list = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) object;
                            Resource resource = resourceConverter.buildDalneTiaResource(dalneTiaFile1, AccountManager.getInstance().getAccount());
                            list.add(resource);
                        } else if (object instanceof Resource) {
                            Resource resource = (Resource) object;
                            list.add(resource);
                        }
                    }
                    if (!list.isEmpty()) {
                        addResources(list);
                    }
                }
            }
        });
    }

    /**
     * Uses the same cataid list as chooseDalneTia. Picked items come back through
     * resourceSelectListener rather than an activity result.
     */
    public final void selectResources() {
        ArrayList<String> supportList = new ArrayList<String>();
        supportList.add("100000001");
        supportList.add("100000006");
        supportList.add("100000017");
        supportList.add("100000019");
        supportList.add("100000018");
        supportList.add("100000020");
        supportList.add("100000021");
        supportList.add("100000015");
        supportList.add("100000005");
        Intent intent = ResourceSelectorFragment.buildIntent(this,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                supportList,
                Integer.MAX_VALUE,
                20);
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
        startActivity(intent);
    }

    /**
     * Opens the web viewer at the default upload key URL without the client tool. This activity
     * handles no result from it.
     */
    public final void startForwardFromOpenWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Picked files come back to REQUEST_PICK_FILES as a Result carrying URIs.
     */
    public void openFileSelector() {
        startActivityForResult(FilesIntents.newFilesIntent(this, new SelectOptions()), REQUEST_PICK_FILES);
    }

    /**
     * Image files open in the image viewer with their sibling images. Other files, when sourceTag
     * is set, get an "ext" analytics entry and source 2 before opening with a login check.
     */
    public final void openYunPan(Resource resource, YunPan yunPan) {
        boolean isImage = DalneTiaFileUtils.isImageCloudFile(DalneTiaFileUtils.yunPanToCloudFile(yunPan));

        if (isImage) {
            openImagePreview(yunPan);
        } else {
            if (CommonUtils2.isNotBlank(sourceTag)) {
                HashMap<String, String> analysMap = new HashMap<>();
                try {
                    String encodeData = CloudLogJsonBuilder.buildFromJson(sourceTag);
                    analysMap.put("ext", encodeData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resource.setAnalysisMap(analysMap);
                resource.setSourceFrom(2);
            }
            resourceOpener.openWithLoginCheck(this, this, resource);
        }
    }

    /**
     * Collects every image YunPan in the current list in order and starts at the tapped one,
     * matched by resid and objectId, or at 0 if none matches. Example: with doc, img1, img2 and
     * img2 tapped, images holds img1 and img2 and index is 1.
     */
    public final void openImagePreview(YunPan item) {
        ArrayList<TopicImage> images = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < resources.size(); i++) {
            Object contents = resources.get(i).getContents();
            if (!(contents instanceof YunPan)) {
                continue;
            }
            YunPan yunPan = (YunPan) contents;
            if (DalneTiaFileUtils.isImageYunPan(yunPan)) {
                TopicImage topicImage = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                ImageObject imageObject = new ImageObject();
                config.setEdit(1);
                imageObject.setNeedLoadUrl(1);
                imageObject.setPreviewName(yunPan.getName());
                imageObject.setObjectId(yunPan.getObjectId());
                imageObject.setResId(yunPan.getResid());
                topicImage.setImageObject(imageObject);
                config.setShowOpt(1);
                config.setJustShowOriginImg(1);
                topicImage.setConfig(config);
                images.add(topicImage);
                if (Objects.equals(item.getResid(), yunPan.getResid()) && Objects.equals(item.getObjectId(), yunPan.getObjectId())) {
                    index = images.indexOf(topicImage);
                }
            }
        }
        TopicImageViewerActivity.openFromContextNoFlag(this, images, index, true);
    }

    /**
     * A folder with unloaded children only starts a load, and currentFolder changes later when
     * onChildrenLoaded calls back here. A loaded folder becomes current and its children refill
     * the list. The right action is refreshed in both cases.
     */
    public final void showFolder(Resource folder) {
        if (folder.getSubResource() == null) {
            loadFolderContents(folder);
        } else {
            currentFolder = folder;
            updateTitle();
            resources.clear();
            resources.addAll(folder.getSubResource());
            adapter.notifyDataSetChanged();
            updateEmptyState();
            loadFavoriteStatus();
        }
        updateRightAction();
    }

    /**
     * Resets both tips, then shows one for an empty folder. The footer is active only when the
     * list has entries.
     */
    public final void updateEmptyState() {
        emptyTip.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        if (resources != null && resources.isEmpty()) {
            if (group.getGroupAuth().getAddDataFolder() == VALUE_YES && fromType != 1) {
                emptyTip.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
            footer.setLoadEnable(false);
        } else {
            footer.setLoadEnable(true);
            footer.showEndState();
        }
    }

    /**
     * Same title rule as initToolbar. The close action is shown only when the folder has a parent,
     * so it is hidden at the root.
     */
    public final void updateTitle() {
        String title = ((FolderInfo) currentFolder.getContents()).getFolderName();
        if (StringUtils3.isEmpty(title)) {
            title = "";
        }
        if (ResourceHelper.getFolderInfo(currentFolder).getCfid() == -1L) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(title);
        }
        if (currentFolder.getParent() == null) {
            backAction.setVisibility(View.GONE);
        } else {
            backAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three states: the add menu when getAddData is 1 and fromType is not 1, a share button for
     * fromType 1 with a non-empty list, and hidden otherwise. The share state reads resources, so
     * it depends on the list already being filled.
     */
    public final void updateRightAction() {
        if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddData() == VALUE_YES && fromType != 1) {
            menuAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            menuAction.setVisibility(View.VISIBLE);
            menuAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    showActionMenu(v);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (fromType == 1) {
            if (resources != null && !resources.isEmpty()) {
                menuAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                menuAction.setVisibility(View.VISIBLE);
                menuAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        onShareClick();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                menuAction.setVisibility(View.GONE);
            }
        } else {
            menuAction.setVisibility(View.GONE);
        }

    }

    /**
     * Full-screen popup anchored at the bottom. The note and cloud choices are hidden, so only the
     * book room choice shows. The popup is registered with PopupManager.
     */
    public final void showCollectionPopup(View anchorView) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.resource_collection_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView noteView = (TextView) contentView.findViewById(R.id.tvNote);
        TextView bookRoomView = (TextView) contentView.findViewById(R.id.tvBookRoom);
        TextView pcCloudView = (TextView) contentView.findViewById(R.id.tvPcCloud);
        pcCloudView.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);
        noteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                chooseNote();
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bookRoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                selectResources();
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        pcCloudView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                chooseDalneTia();
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Lists new folder and the edit and add choices according to GroupAuth, and always adds share.
     * A click is routed back by comparing its label with the same string resources.
     */
    public final void showActionMenu(View anchorView) {
        List<String> menu = new ArrayList<>();
        if (group.getGroupAuth().getAddDataFolder() == VALUE_YES) {
            menu.add(getString(R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData() == VALUE_YES) {
            menu.add(getString(R.string.menu_group_list_edit));
            menu.add(getString(R.string.menu_group_add_resource));
        }
        menu.add(getString(R.string.forward_shard));
        if (menu.isEmpty()) {
            return;
        }
        final ListPopupMenu menuDialog = new ListPopupMenu();
        menuDialog.setItems(this, menu);
        menuDialog.showAtLocation(menuAction, Gravity.END | Gravity.BOTTOM,
                (int) DimensionUtils.dpToPx(this, 8), (int) DimensionUtils.dpToPx(this, 1));
        menuDialog.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onClickItem(String content) {
                menuDialog.dismiss();
                if (StringUtils3.isEqual(content, getString(R.string.menu_group_list_new_folder))) {
                    createFolder();
                } else if (StringUtils3.isEqual(content, getString(R.string.menu_group_add_resource))) {
                    showAddResourceMenu();
                } else if (StringUtils3.isEqual(content, getString(R.string.menu_group_list_edit))) {
                    //资源编辑
                    ResourceOperationManager.getInstance().setEditCallbacks(moveCallback);
                    Intent intent = ResourceOperationManager.getInstance().createEditIntent(GroupResourceActivity.this, group);
                    startActivityForResult(intent, REQUEST_EDIT_MODE);
                } else if (StringUtils3.isEqual(content, getString(R.string.forward_shard))) {
                    onShareClick();
                }
            }
        });
    }

    /**
     * Forwards the current folder and group as a single attachment with source type 48.
     */
    public final void startForward() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(48);
        sourceData.setResource(currentFolder);
        sourceData.setGroup(group);
        ForwardAttachmentFactory.startForwardSingle(this, sourceData);
    }

    /**
     * Wires each choice of SelectResPopup to its picker, then calls onResSelected on the popup
     * itself rather than a show method.
     */
    public final void showAddResourceMenu() {
        final SelectResPopup selectResPopup = new SelectResPopup(this, titleView);
        selectResPopup.setListener(new SelectResPopup.SelectResListener() {
            @Override
            public void onNoteSelected() {
                chooseNote();
            }

            @Override
            public void onResSelected() {
                selectResources();
            }

            @Override
            public void onFileSelected() {
                startForwardFromOpenWebViewer();
            }

            @Override
            public void onLocalFileSelected() {
                openFileSelector();
            }

            @Override
            public void onCloudSelected() {
                chooseDalneTia();
            }
        });
        selectResPopup.onResSelected();
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons must close it. Both buttons also
     * close the swiped row.
     */
    public final void confirmDelete(final Resource resource) {
        String message = getString(R.string.common_delete_remind);
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listView.closeItem();
                deleteResource(resource);
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listView.closeItem();
            }
        });
        dialog.show();
    }

    /**
     * Folders are deleted through the cloud delete URL with a final argument of 1, and other
     * entries through the owner delete URL with 0. The loading text switches to the delete hint,
     * and onResourceDeleted restores it.
     */
    public final void deleteResource(Resource resource) {
        Bundle args = new Bundle();
        String url = null;
        String cataid = resource.getCataid();
        if (StringUtils3.isEqual("100000017", cataid)) {
            url = ApiUrls.buildCloudDeleteUrl(
                    1,
                    group.getId(),
                    resource.getId(),
                    1
            );
        } else {
            url = ApiUrls.deleteRecsByOwnerUrl(
                    1,
                    group.getId(),
                    resource.getId(),
                    0
            );
        }
        args.putString("apiUrl", url);
        getSupportLoaderManager().destroyLoader(LOADER_DELETE_RESOURCE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.resource_datamanager_delete_hint);
        getSupportLoaderManager().initLoader(LOADER_DELETE_RESOURCE, args,
                new GroupResourceLoaderCallbacks(resource));
    }

    /**
     * Opens the count screen with the group; this activity finishes when that screen returns.
     */
    public final void openResourceCount() {
        Intent intent = new Intent(this, ResourceCountLoading.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RESOURCE_COUNT);
    }

    /**
     * At the root, leaving goes through handleBack. Deeper down, pending save and folder loads are
     * destroyed first so that their results cannot land on the folder being left. The parent is
     * then shown from its cached children.
     */
    @Override
    public void onBackPressed() {
        Resource parent = currentFolder.getParent();
        if (parent == null) {
            handleBack();
        } else {
            getSupportLoaderManager().destroyLoader(LOADER_SAVE_RESOURCES);
            getSupportLoaderManager().destroyLoader(LOADER_FOLDER_CONTENTS);
            loadingView.setVisibility(View.GONE);
            showFolder(parent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the count screen returns, this activity finishes, and an OK result with data is
        // passed on to the caller.
        if (requestCode == REQUEST_RESOURCE_COUNT) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                List<Resource> list = new ArrayList<Resource>();
                // Selected notes arrive through a DataHolder whose id is in the intent. take()
                // supplies the list, and a blank id or a missing holder leaves the selection
                // empty.
                String value = data.getStringExtra("_note_data_holder_id");
                List<Parcelable> selectedNotes = new ArrayList<Parcelable>();
                if (!StringUtils3.isBlank(value)) {
                    DataHolder holder = DataHolder.findById(value, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData data1 = (SelectNoteData) holder.take();
                        if (data1 != null) {
                            selectedNotes.addAll(data1);
                        }
                    }
                }
                if (selectedNotes != null && !selectedNotes.isEmpty()) {
                    for (Parcelable parcelable : selectedNotes) {
                        // NoteInfo extends Note, so either is copied through convertFromNote.
                        if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                            NoteInfo noteInfo = NoteInfo.convertFromNote((Note) parcelable);
                            noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                            noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                            noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                            noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                            Resource recource = resourceConverter.buildNoteResource(noteInfo, this);
                            list.add(recource);
                        }
                    }

                }
                if (!list.isEmpty()) {
                    addResources(list);
                }
            }

        } else if (requestCode == REQUEST_CLOUD_SELECT) {
            // Cloud picks arrive in a "data" bundle under "selectedCloudList". Null files are
            // skipped and the rest are converted and saved.
            if (resultCode == RESULT_OK && null != data) {
                Bundle bundle = data.getBundleExtra("data");
                if (null == bundle) {
                    return;
                }
                ArrayList<DalneTiaFile1> cloudFileList = bundle.getParcelableArrayList("selectedCloudList");
                if (cloudFileList != null && !cloudFileList.isEmpty()) {
                    List<Resource> list = new ArrayList<Resource>();
                    for (DalneTiaFile1 file : cloudFileList) {
                        if (null != file) {
                            Resource recource = resourceConverter.buildDalneTiaResource(file, AccountManager.getInstance().getAccount());
                            list.add(recource);
                        }
                    }
                    if (!list.isEmpty()) {
                        addResources(list);
                    }
                }
            }

        } else if (requestCode == REQUEST_PICK_FILES) {
            if (resultCode == RESULT_OK && null != data) {
                // The URIs returned by the picker are handed to the upload intent built by
                // CallBackHub, whose result arrives as REQUEST_UPLOAD_FILES.
                com.elnoren.files.Result result = data.getParcelableExtra("result");
                List<Uri> uriList = result == null ? null : result.getFileUriList();
                if (uriList != null && !uriList.isEmpty()) {
                    startActivityForResult(CallBackHub.getBottomOperationCallBack().buildFileIntent(GroupResourceActivity.this, (ArrayList<Uri>) uriList),
                            REQUEST_UPLOAD_FILES);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD_FILES) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<DalneTiaFile1> resultFiles = data.getParcelableArrayListExtra("data");
                if (resultFiles != null && !resultFiles.isEmpty()) {
                    List<Resource> res = new ArrayList<>();
                    for (DalneTiaFile1 file : resultFiles) {
                        if (file == null) {
                            continue;
                        }
                        Resource source = resourceConverter.buildDalneTiaResource(file, AccountManager.getInstance().getAccount());
                        res.add(source);
                    }
                    if (!res.isEmpty()) {
                        addResources(res);
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            // The new folder is added to both the tree and the visible list, but only when
            // currentFolder's children are loaded; otherwise the result is ignored.
            if (resultCode == RESULT_OK && data != null) {
                Resource resource = data.getParcelableExtra("resourceFolder");
                if (resource == null || currentFolder.getSubResource() == null) {
                    return;
                }
                dataChanged = true;
                resource.setParent(currentFolder);
                currentFolder.getSubResource().add(resource);
                resources.add(resource);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                // Matches by cataid and id in both lists and swaps in the edited copy. The old
                // node's parent and children carry over so the tree stays linked.
                Resource newFolder = data.getParcelableExtra("resourceFolder");
                if (newFolder == null) {
                    return;
                }
                dataChanged = true;
                for (int i = 0; i < resources.size(); i++) {
                    Resource folderResource = resources.get(i);
                    if (StringUtils3.isEqual(folderResource.getCataid(), newFolder.getCataid())
                            && StringUtils3.isEqual(folderResource.getId(), newFolder.getId())) {
                        Resource oldFolder = resources.remove(i);
                        newFolder.setParent(oldFolder.getParent());
                        newFolder.setSubResource(oldFolder.getSubResource());
                        resources.add(i, newFolder);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                for (int i = 0; i < currentFolder.getSubResource().size(); i++) {
                    Resource folderResource = currentFolder.getSubResource().get(i);
                    if (StringUtils3.isEqual(folderResource.getCataid(), newFolder.getCataid())
                            && StringUtils3.isEqual(folderResource.getId(), newFolder.getId())) {
                        currentFolder.getSubResource().remove(i);
                        currentFolder.getSubResource().add(i, newFolder);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_EDIT_MODE) {
            // Redraws the current folder from its cache, and copies a returned topicIndex of 0 or
            // more onto group.
            if (resultCode == RESULT_OK) {
                dataChanged = true;
                showFolder(currentFolder);
                if (data != null) {
                    int topicIndex = data.getIntExtra("topicIndex", -1);
                    if (topicIndex >= 0) {
                        group.setTopicIndex(topicIndex);
                    }
                }
            }
        } else if (requestCode == REQUEST_MOVE_TARGET) {
            // Removes the moved entry from the current folder's children. A breadth-first walk
            // then finds the target folder by id and drops its cached children so it reloads when
            // opened. Finally rootFolder's children are cleared and the current folder is redrawn.
            if (resultCode == RESULT_OK && data != null) {
                dataChanged = true;
                String targetId = data.getStringExtra("folderId");
                long targetCfid = data.getLongExtra("folderCfid", -1);
                Resource selectRecource = selectedResources.get(0);
                Iterator<Resource> i = currentFolder.getSubResource().iterator();
                while (i.hasNext()) {
                    Resource item = i.next();
                    if (StringUtils3.isEqual(item.getCataid(), selectRecource.getCataid())
                            && StringUtils3.isEqual(item.getId(), selectRecource.getId())) {
                        i.remove();
                        break;
                    }
                }
                // Example: moving X from A to B, where root holds A and B, removes X from A's
                // children, clears B's children, and redraws A without X.
                ArrayDeque<Resource> names = new ArrayDeque<>();
                names.add(findRootFolder());
                while (names.size() != 0) {
                    Resource t = names.poll();
                    if (StringUtils3.isEqual(t.getId(), targetId)) {
                        if (t.getSubResource() != null) {
                            t.setSubResource(null);
                            selectedResources.clear();
                        }
                        break;
                    } else {
                        List<Resource> contents = t.getSubResource();
                        if (contents == null || contents.isEmpty()) {
                            continue;
                        }
                        for (Resource res : contents) {
                            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                                names.add(res);
                            }
                        }
                    }
                }
                names.clear();
                rootFolder.setSubResource(null);
                showFolder(currentFolder);
            }
        }
    }

    //--------------------OnClickListener------------------------

    @Override
    public void onClick(View v) {
        // Only the instrumentation hooks run; there is no click handling here.
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }


    //--------------------OnCompleteListener------------------------

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // Runs on the loader's worker thread and fills result in place before onLoadFinished sees
        // it. Saves and deletes parse only the status, group info parses a Group, and folder
        // contents parse a Resource list.
        switch (id) {
            case LOADER_SAVE_RESOURCES:
                DataParser.parseResultStatus(context, result);
                break;
            case LOADER_FOLDER_CONTENTS:
                DataParser.parseList3(context, result, Resource.class);
                //没有建文件夹权限时，去掉级别高于900的应用
                if (!canAddFolder(group) && result.getStatus() == 1) {
                    List<Resource> list = (List<Resource>) result.getData();
                    Iterator<Resource> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Resource next = iterator.next();
                        if (StringUtils3.isEqual(next.getCataid(), "100000001")) {
                            if (900 < ((AppInfo) next.getContents()).getLevel()) {
                                iterator.remove();
                            }
                            next.setContents(null);
                        }
                    }
                }
                break;
            case LOADER_DELETE_RESOURCE:
                DataParser.parseResultStatus(context, result);
                break;
            case LOADER_GROUP_INFO:
                DataParser.parseObject(context, result, Group.class);
                break;
        }
    }

    //--------------------OnItemClickListener------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Folders open in place. Entries with cataid "100000019" open only when their contents are
        // a YunPan. Any other entry gets an analytics map when sourceTag is set and opens with a
        // login check. The footer row, added without data, comes back null and is ignored.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Resource resource = (Resource) parent.getItemAtPosition(position);
        if (resource == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        if (StringUtils3.isEqual("100000017", resource.getCataid())) {  //打开二级文件夹
            showFolder(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
            Object contents = resource.getContents();
            if (contents instanceof YunPan) {
                YunPan yunPan = (YunPan) contents;
                openYunPan(resource, yunPan);
            }
        } else {
            if (CommonUtils2.isNotBlank(sourceTag)) {
                HashMap<String, String> analysMap = new HashMap<>();
                try {
                    // The map carries the encoded sourceTag, the account puid, busi "1" and the
                    // already encoded ext from buildExtParam.
                    analysMap.put("_from_", URLEncoder.encode(sourceTag, "UTF-8"));
                    analysMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
                    analysMap.put("busi", "1");
                    analysMap.put("ext", buildExtParam());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resource.setAnalysisMap(analysMap);
            }
            resourceOpener.openWithLoginCheck(this, this, resource);
        }
        NBSActionInstrumentation.onItemClickExit();
    }


    //--------------------Override------------------------


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // rootFolder is built before the extras are read. groupId and bbsId fall back to the
        // passed group's values. The group itself is fetched in onResume, not here.
        NBSTraceEngine.startTracing(GroupResourceActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected_resource);
        Bundle args = getIntent().getExtras();
        rootFolder = createRootFolder();
        if (args != null) {
            group = args.getParcelable("group");
            groupId = args.getString("groupId");
            bbsId = args.getString("bbsId");
            currentFolder = args.getParcelable("folder");
            resourceCount = args.getInt("aboutResourceCount");
            fromType = args.getInt("from");
        }
        if (group != null) {
            if (StringUtils3.isEmpty(groupId)) {
                groupId = group.getId();
            }
            if (StringUtils3.isEmpty(bbsId)) {
                bbsId = group.getBbsid();
            }
        }
        resourceConverter = ForwardBuilder.getInstance();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // The managers are singletons, so their callbacks are cleared here to keep them from
        // pointing at this destroyed activity.
        ResourceSelectionManager.getInstance().setSelectorCallback(null);
        resourceSelectListener = null;

        ResourceOperationManager.getInstance().setEditCallbacks(null);
        moveCallback = null;
        ResourceOperationManager.getInstance().setMoveCallbacks(null);
        moveSourceCallback = null;

        super.onDestroy();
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
        // Reloads group info on every resume; on success the folder is redrawn with fresh
        // permissions.
        loadGroup();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes key handling unchanged to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Reports start and stop to the application state monitor around the normal lifecycle
        // calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
