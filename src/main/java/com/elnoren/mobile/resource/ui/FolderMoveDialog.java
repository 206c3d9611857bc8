/*
 * Shows a dialog for choosing the folder that resources are moved into, and lets the user create a
 * new folder along the way. It works in two modes. In personal mode it builds a folder tree from a
 * flat list of folder resources and walks it through folderId. In group mode it shows a flat list
 * of GroupFolder entries headed by a root entry. Callers construct it, set the listeners and the
 * starting folderId, then call setResources or setGroupFolders, which build the list. The choice
 * goes to OnFolderSelectListener, and a folder made in the create panel is posted to the server,
 * stored through ResourceDao and added to the visible list.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.resource.ActionResultTask;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.favorite.RssPrefs;
import app.resource.db.ResourceDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class FolderMoveDialog extends Dialog implements View.OnClickListener {

    /**
     * Share-type values. shareType carries one of them into the create-folder request, TYPE_UNIT
     * is compared with fromType, and PanelShowRunnable compares its animation type with
     * TYPE_PRIVATE2, which has the same value as TYPE_PRIVATE.
     */
    public static final int TYPE_PUBLIC = 0;
    public static final int TYPE_UNIT = 1;
    public static final int TYPE_PRIVATE = 2;
    public static final int TYPE_FRIEND = 3;
    public static final int TYPE_PRIVATE2 = 2;

    /**
     * Duration in milliseconds of each flip animation, used both by animatePanel and by
     * PanelShowRunnable.
     */
    private static int animationDuration = 120;
    private OnFolderSelectListener folderSelectListener;
    private List<Resource> resources = new ArrayList<Resource>();
    /**
     * In personal mode, index 0 is always the current-folder header from
     * buildCurrentFolderResource and the child folders follow it. createFolder relies on this and
     * inserts new folders at index 1.
     */
    private List<Resource> displayList = new ArrayList<Resource>();//展示的用于展示的列表
    /**
     * Id of the folder being browsed, where -1 is the root. It also becomes the parent id in
     * createFolder's request.
     */
    private long folderId = -1;
    private long sourceFolderId = -1;//被移动的
    private FolderListAdapter adapter;
    /**
     * Group-mode entries. In personal mode refreshList replaces this with an empty list on every
     * rebuild.
     */
    private List<GroupFolder> groupFolders;
    private Context context;
    /**
     * Read once in initViews to decide whether the create-folder views are bound. setGroupFolders
     * sets it later without rebinding anything.
     */
    private boolean fromGroup = false;
    private ListFooter footer;

    private RelativeLayout rootContainer, moveLayout, createFolderLayout;
    private EditText folderNameEdit;
    private Button leftButton, rightButton, okButton, cancelButton;
    private ImageView deleteIcon;
    private TextView titleView, createTitleView;
    private RelativeLayout publicLayout, privateLayout, friendLayout;
    private RadioGroup folderTypeGroup;
    private Button createLeftButton, createRightButton;
    private View progressView;

    private int selectedPosition;
    /**
     * Set in animatePanel and reused by PanelShowRunnable, so the second half of the flip turns
     * around the same centre as the first.
     */
    private float pivotX, pivotY;
    /**
     * Share type sent with a new folder. It is set by the radio group or copied from a folder
     * opened through enterFolder, and starts at 0.
     */
    private int shareType = 0;
    private boolean editMode;
    /**
     * The items being moved. canMoveInto and isMoveInvalid check them so that a folder cannot
     * become its own target.
     */
    private List<Resource> resourcesList;
    private int fromType;

    private ListView listView;
    private OnFolderCreatedListener folderCreatedListener;

    /**
     * Builds the header row for the folder being browsed. It is a fresh Resource whose JSON
     * content carries the folder's own cfid and name, and which keeps the key and
     * containing-folder cfid of the real folder resource.
     */
    private Resource buildCurrentFolderResource() {
        if (folderId == -1) {
            // At the root there is no real resource, so a synthetic one is made with cfid -1 both
            // as its container and in its content, labelled with the root-directory name.
            Resource resource = new Resource();
            resource.setCataid("100000017");
            resource.setCfid(-1L);
            resource.setKey("0");
            try {
                JSONObject folderInfo = new JSONObject();
                folderInfo.put("cfid", -1);
                folderInfo.put("folderName", "根目录");
                resource.setContent(folderInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resource;
        }

        // Needs folderId to name a folder present in resources, because parent is dereferenced
        // without a null check.
        Resource parent = findFolderResource(folderId);
        Resource folder = new Resource();
        folder.setCataid("100000017");
        // A Resource's own cfid is the folder that contains it, while the folder's own id is
        // stored in the content that FolderInfo reads.
        folder.setKey(parent.getKey());
        folder.setCfid(parent.getCfid());
        try {
            FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(parent);
            JSONObject content = new JSONObject();
            content.put("cfid", folderInfo.getCfid());
            content.put("folderName", folderInfo.getFolderName());
            folder.setContent(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return folder;
    }

    /**
     * Matches against the field folderId rather than the parameter; its only caller passes that
     * same value.
     */
    private Resource findFolderResource(long cfid) {
        for (Resource res : resources) {
            FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(res);
            if (folder.getCfid() == folderId) {
                return res;
            }
        }
        return null;
    }

    /**
     * Finds the resource whose own folder id equals folderId and returns its containing folder, or
     * -1 when none matches. For example, folder 7 stored inside folder 3 gives 3, and
     * onBackPressed then moves up to 3.
     */
    private long findParentFolderId(long cfid) {
        for (Resource res : resources) {
            FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(res);
            if (folder.getCfid() == folderId) {
                return res.getCfid();
            }
        }
        return -1;
    }

    /**
     * Feeds hasActionButton, which decides whether a row shows a control for opening the folder.
     * The answer is true only when some loaded resource sits inside this folder.
     */
    private boolean isMoveInvalid(Resource res) {
        FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(res);
        // The header row for the current folder is never offered for entry.
        if (folder.getCfid() == folderId) {
            return false;
        }

        // A folder that is one of the items being moved cannot be opened, so the user cannot
        // browse into it.
        if (resourcesList != null && !resourcesList.isEmpty()) {
            for (Resource self : resourcesList) {
                if (StringUtils3.isEqual(self.getCataid(), "100000017")) {
                    FolderInfo selfFolder = ResourceClassBridge.resourceToFolderInfo(self);
                    if (folder.getCfid() == selfFolder.getCfid()) {
                        return false;
                    }
                }
            }
        }

        // Any resource whose containing folder is this one means the folder has contents worth
        // opening.
        for (Resource res1 : resources) {
            if (res1.getCfid() == folder.getCfid()) {
                return true;
            }
        }

        return false;
    }

    public FolderMoveDialog(Context context, boolean fromGroup) {
        this(context, fromGroup, false);
    }

    public FolderMoveDialog(Context context, boolean fromGroup, boolean editMode) {
        this(context, fromGroup, editMode, null);
    }

    public FolderMoveDialog(Context context, boolean fromGroup, boolean editMode, List<Resource> resourcesList) {
        super(context, R.style.customer_dialog);
        this.context = context;
        this.fromGroup = fromGroup;
        this.editMode = editMode;
        this.resourcesList = resourcesList;
        initViews();
    }

    /**
     * fromType is assigned after initViews, which does not read it. switchPanel reads it later.
     */
    public FolderMoveDialog(Context context, boolean fromGroup, boolean editMode, List<Resource> resourcesList, int fromType) {
        super(context, R.style.customer_dialog);
        this.context = context;
        this.fromGroup = fromGroup;
        this.editMode = editMode;
        this.resourcesList = resourcesList;
        initViews();
        this.fromType = fromType;
    }

    /**
     * Leaves fromGroup false, so the create panel is bound. resourcesList stays null, so
     * canMoveInto accepts every target.
     */
    public FolderMoveDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * true hides the soft keyboard. false focuses the name field and shows the keyboard.
     * folderNameEdit is bound only outside group mode.
     */
    public void setInputMethodVisible(boolean isHide) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isHide) {
            imm.hideSoftInputFromWindow(folderNameEdit.getWindowToken(), 0);
        } else {
            folderNameEdit.requestFocus();
            imm.showSoftInput(folderNameEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void initViews() {
        // Inflates the layout and binds views. Everything for the create panel is bound only when
        // fromGroup is false at construction time.
        super.setContentView(R.layout.move_folder_layout2);

        titleView = (TextView) findViewById(R.id.tvMoveTitle);
        listView = (ListView) findViewById(R.id.listView);
        footer = new ListFooter(getContext());
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the footer reports status 2, it is enabled with its end state only when
                // the list has more rows than fit on screen. Otherwise it is disabled.
                if (footer.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadEnable(true);
                        footer.showEndState();
                    } else {
                        footer.setLoadEnable(false);
                    }
                }
            }
        });

        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        leftButton = (Button) findViewById(R.id.btnLeft);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // The right button, both panels and the create-folder controls exist only in personal
        // mode. Other methods that touch them assume this mode.
        if (!fromGroup) {
            rightButton = (Button) findViewById(R.id.btnRight);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);

            rootContainer = (RelativeLayout) findViewById(R.id.rlContainer);
            moveLayout = (RelativeLayout) findViewById(R.id.rlMoveLayout);
            createFolderLayout = (RelativeLayout) findViewById(R.id.rlCreateFolderLayout);

            createLeftButton = (Button) findViewById(R.id.btnCreateLeft);
            createTitleView = (TextView) findViewById(R.id.tvCreateTitle);
            createRightButton = (Button) findViewById(R.id.btnCreateRight);

            folderNameEdit = (EditText) findViewById(R.id.etCreateFolder);
            privateLayout = (RelativeLayout) findViewById(R.id.rl_private);
            publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
            friendLayout = (RelativeLayout) findViewById(R.id.rl_friend);
            folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
            progressView = findViewById(R.id.pbWait);
            deleteIcon = (ImageView) findViewById(R.id.iv_delete);

            createRightButton.setText("保存");
            createLeftButton.setOnClickListener(this);
            createRightButton.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            privateLayout.setOnClickListener(this);
            publicLayout.setOnClickListener(this);
            friendLayout.setOnClickListener(this);

            folderNameEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSaveButton();
                }

            });
            // Maps the checked radio button to shareType. switchPanel checking rbPublic also lands
            // here and sets TYPE_PUBLIC.
            folderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbPrivate) {
                        shareType = TYPE_PRIVATE2;
                    } else if (checkedId == R.id.rbPublic) {
                        shareType = TYPE_PUBLIC;
                    } else if (checkedId == R.id.rbFriend) {
                        shareType = TYPE_FRIEND;
                    }
                }
            });

            // Sets the save button's initial empty-field colour before any text is typed.
            updateSaveButton();
        }
    }


    /**
     * Rebuilds the adapter from scratch for the current mode and folderId. It is called after
     * every navigation, load or mode change.
     */
    private void refreshList() {
        // 获取当前目录下的子文件夹
        // 添加当前文件夹本身到列表头
        if (!fromGroup) {
            List<Resource> folders = collectChildFolders();
            displayList.clear();
            displayList.add(buildCurrentFolderResource());
            displayList.addAll(folders);
            groupFolders = new ArrayList<GroupFolder>();
        } else {
            // Group mode puts a root entry with id 0 in front of the list. groupFolders must
            // already be set, which setGroupFolders ensures.
            groupFolders.add(0, createRootGroupFolder());
            displayList = new ArrayList<Resource>();
        }

        adapter = new FolderListAdapter(context, displayList, groupFolders);
        adapter.setListener(new FolderListAdapter.FolderActionListener() {
            @Override
            public boolean hasActionButton(Resource item) {
                // Rows with an action button are the folders that contain other loaded resources,
                // as decided by isMoveInvalid.
                return isMoveInvalid(item);
            }

            @Override
            public void onActionClick(Resource item) {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(item);
                // Opening a folder goes through enterFolder, which changes folderId and rebuilds
                // the list.
                enterFolder(folder);
            }

            @Override
            public boolean isDisabled(Resource item) {
                return !canMoveInto(item);
            }

            @Override
            public long getCurrentFolderId() {
                return folderId;
            }

            @Override
            public void onItemClick(final int position, Object data) {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                // In group mode a tap both selects and closes the dialog. In personal mode moveTo
                // decides whether the dialog closes.
                onItemSelected(position);
                if (fromGroup) {
                    dismiss();
                }
            }
        });

        // Clears any selection, so okButton reports nothing until the adapter records a new
        // position.
        selectedPosition = -1;
        adapter.setSelectedPosition(-1);

        listView.setAdapter(adapter);
    }

    /**
     * Collects the resources directly inside folderId, then moves those with topsign 1 to the
     * front while keeping relative order. For example, children A, B(top), C, D(top) come out as
     * B, D, A, C.
     */
    private List<Resource> collectChildFolders() {
        List<Resource> temp = new ArrayList<Resource>();
        for (Resource res : resources) {
            if (res.getCfid() == folderId) {
                temp.add(res);
            }
        }

        // 抽出顶端文件夹放到上面
        List<Resource> topFolder = new ArrayList<Resource>();
        Iterator<Resource> iterator = temp.iterator();
        while (iterator.hasNext()) {
            Resource res = iterator.next();
            if (res.getTopsign() == 1) {
                topFolder.add(res);
                iterator.remove();
            }
        }
        // Pinned folders are put back at the start after being removed by the iterator pass.
        temp.addAll(0, topFolder);
        topFolder.clear();

        return temp;
    }

    /**
     * The setters return this so calls can be chained after construction.
     */
    public FolderMoveDialog setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.folderSelectListener = listener;
        return this;
    }

    public FolderMoveDialog setTitleRes(int resId) {
        titleView.setText(resId);
        return this;
    }

    public FolderMoveDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public FolderMoveDialog setOnFolderCreatedListener(OnFolderCreatedListener listener) {
        this.folderCreatedListener = listener;
        return this;
    }

    /**
     * Must be called before setResources, because refreshList reads folderId to pick the children
     * and the header.
     */
    public void setSelectedFolderId(long id) {
        folderId = id;
    }

    public void setSourceFolderId(long id) {
        this.sourceFolderId = id;
    }

    /**
     * Swaps between the move list and the create panel and clears any typed name either way.
     */
    private void switchPanel(boolean showFolderCreate) {
        folderNameEdit.setText("");

        if (showFolderCreate) {
            moveLayout.setVisibility(View.GONE);
            createFolderLayout.setVisibility(View.VISIBLE);

            // The share-type choice is shown only for unit-type callers at the root, and defaults
            // to public. Everywhere else shareType keeps its current value.
            if (fromType == FolderMoveDialog.TYPE_UNIT && folderId == -1) {
                folderTypeGroup.setVisibility(View.VISIBLE);
                folderTypeGroup.check(R.id.rbPublic);
            } else {
                folderTypeGroup.setVisibility(View.GONE);
            }
        } else {
            moveLayout.setVisibility(View.VISIBLE);
            createFolderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * null means load all folders through ResourceManager. A non-null list is copied into the
     * loaded resources, which refreshList then rebuilds from when not in group mode.
     */
    public void setResources(List<Resource> resources) {
        if (resources == null) {
            loadRootFolders();
        } else {
            this.resources = new ArrayList<Resource>(resources);
            refreshList();
        }
    }


    /**
     * Switches to group mode and copies the list, so the caller's list is not changed when the
     * root entry is added.
     */
    public void setGroupFolders(List<GroupFolder> folderList) {
        this.fromGroup = true;
        groupFolders = new ArrayList<GroupFolder>();
        groupFolders.addAll(folderList);
        refreshList();
    }

    /**
     * Loads every folder-category resource through ResourceManager, not only top-level ones. The
     * tree is filtered later by collectChildFolders.
     */
    private void loadRootFolders() {
        ResourceManager resourceManager = ResourceManager.getInstance();
        resourceManager.loadResourcesByCata(getContext(), "100000017", new ResourceManager.ResourcesCallbacks() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onLoaded(Context context, List<Resource> resourcesRes, Account user) {
                // Appends rather than replaces, so resources loaded earlier stay in the list.
                resources.addAll(resourcesRes);
                refreshList();
            }
        });
    }


    /**
     * Opens a folder by making it current and taking its share type, so a folder created inside it
     * inherits that type.
     */
    private void enterFolder(FolderInfo folder) {
        // 进入子文件夹
        folderId = folder.getCfid();
        shareType = folder.getShareType();

        refreshList();
    }

    private void createFolderFromInput() {
        // The name is trimmed. A blank or whitespace-only name shows a prompt and nothing is sent.
        String text = folderNameEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(text)) {
            CxToast.makeText(context, "请输入内容").show();
            return;
        }

        createFolder(text);
    }

    /**
     * Posts a create request with cookies. While it runs the progress view is shown, and once it
     * finishes the keyboard is hidden.
     */
    private void createFolder(final String foldername) {
        ActionResultTask task = new ActionResultTask();
        task.setSetCookies(true);
        task.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressView.setVisibility(View.GONE);
                setInputMethodVisible(true);
                if (result != null) {
                    SparseArray<Object> array = (SparseArray<Object>) result;
                    // The result holds one entry. Its key gives the outcome and its value is
                    // either the new folder's JSON or a message to show.
                    int key = array.keyAt(0);
                    String value = (String) array.get(key);
                    // Key 1 means the folder was created and the value can be parsed into a
                    // Resource.
                    if (key == 1) {
                        // 创建成功
                        ResourceDao resourceDao = ResourceDao.getInstance(context);
                        Resource resource = ResourceJsonParser.parseResource(value);
                        if (resource != null) {
                            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                            resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
                            resource.setOrder(resourceDao.nextOrder());
                            // The row is inserted only if no row with the same owner, category and
                            // key exists. The subscription version is updated only when that
                            // insert succeeds.
                            if (!resourceDao.exists(resource.getOwner(), resource.getCataid(), resource.getKey())
                                    && resourceDao.insert(resource)) {
                                RssPrefs.setSubscriptionVersion(context, System.currentTimeMillis());
                            }

                            switchPanel(false);

                            // Index 1 places the new folder right below the current-folder header,
                            // ahead of any pinned folders.
                            displayList.add(1, resource);
                            adapter.notifyDataSetChanged();

                            // Reloads the shared resource cache after the local insert so other
                            // screens can see the new folder.
                            ResourceManager.getInstance().reloadResources(getContext());

                            if (folderCreatedListener != null) {
                                folderCreatedListener.onFolderCreated();
                            }
                        }
                    } else {
                        CxToast.makeText(context, value).show();
                    }
                }
            }
        });
        // The new folder's parent is the folder being browsed, with -1 at the root.
        task.execute(new String[]{ApiUrls.getCreateFolderUrl(
                folderId + "", foldername, shareType, context
        )});
    }


    /**
     * Reports the chosen row. Position -1 means nothing is selected and is ignored. Rows can be
     * either a Resource or a GroupFolder.
     */
    private void onItemSelected(int position) {
        if (position != -1) {
            Object tag = adapter.getItem(position);
            if (tag instanceof Resource) {
                Resource folder = (Resource) tag;
                FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(folder);
                if (fromGroup) {
                    if (folderSelectListener != null) {
                        // Updates the refresh version before notifying, just as moveTo does.
                        RssPrefs.setSubRefreshVersion(context, System.currentTimeMillis());
                        folderSelectListener.onFolderSelected(folderInfo.getCfid(), folder);
                    }
                } else {
                    moveTo(folder);
                }
            } else if (tag instanceof GroupFolder) {
                if (folderSelectListener != null) {
                    GroupFolder folder = (GroupFolder) tag;
                    // A GroupFolder has no Resource form, so only its id is passed.
                    folderSelectListener.onFolderSelected(folder.getId(), null);
                }
            }
        }
    }

    /**
     * Refuses targets rejected by canMoveInto with a message. With no listener set, nothing is
     * reported and the dialog stays open.
     */
    private void moveTo(Resource folder) {
        if (!canMoveInto(folder)) {
            CxToast.makeText(context, "不能移动到此目录").show();
            return;
        }

        if (folderSelectListener != null) {
            RssPrefs.setSubRefreshVersion(context, System.currentTimeMillis());

            FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(folder);
            folderSelectListener.onFolderSelected(folderInfo.getCfid(), folder);
            dismiss();
        }
    }

    public interface OnFolderCreatedListener {
        void onFolderCreated();
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(long folderId, Resource folder);
    }

    /**
     * Back in group mode, or at the root, closes the dialog. Otherwise it moves up one level using
     * findParentFolderId.
     */
    @Override
    public void onBackPressed() {
        if (fromGroup) {
            dismiss();
        } else {
            if (folderId == -1) {
                dismiss();
            } else {
                folderId = findParentFolderId(folderId);
                refreshList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(okButton)) {
            // Confirms whatever position the adapter holds as selected. In group mode it closes
            // even if nothing was reported.
            onItemSelected(adapter.getSelectedPosition());
            if (fromGroup) {
                dismiss();
            }
        } else if (v.equals(cancelButton) || v.equals(leftButton)) {
            onBackPressed();
        } else if (v.equals(rightButton)) {
            // Opens the create panel and brings up the keyboard. The create panel's left button
            // reverses both steps.
            switchPanel(true);
            setInputMethodVisible(false);
        } else if (v.equals(createLeftButton)) {
            switchPanel(false);
            setInputMethodVisible(true);
        } else if (v.equals(createRightButton)) {
            createFolderFromInput();
        } else if (v.equals(deleteIcon)) {
            folderNameEdit.setText("");
        } else if (v.equals(privateLayout)) {
            folderTypeGroup.check(R.id.rbPrivate);
        } else if (v.equals(publicLayout)) {
            folderTypeGroup.check(R.id.rbPublic);
        } else if (v.equals(friendLayout)) {
            folderTypeGroup.check(R.id.rbFriend);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Starts the first half of a flip on view, centred on the container. When it ends, the
     * listener posts PanelShowRunnable, which shows the panel picked by type.
     */
    private void animatePanel(View view, float startDegree, float endDegree, int type) {
        // These use integer division before the result is stored as a float. A width of 301 gives
        // a pivot of 150.0.
        pivotX = rootContainer.getWidth() / 2;
        pivotY = rootContainer.getHeight() / 2;
        Animation rotate = new FlipAnimation(startDegree, endDegree,
                pivotX, pivotY, 0.0f, true);

        rotate.setDuration(animationDuration);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new AccelerateInterpolator());
        rotate.setAnimationListener(new FlipAnimationListener(type));

        view.startAnimation(rotate);
    }

    private final class FlipAnimationListener implements Animation.AnimationListener {
        private int btnType;

        public FlipAnimationListener(int value) {
            btnType = value;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posted rather than run directly, so the panel swap happens after the animation
            // callback has returned.
            rootContainer.post(new PanelShowRunnable(btnType));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Uses the first colour when the name field has text and grey when it is empty. The button is
     * visible in both cases.
     */
    private void updateSaveButton() {
        if (folderNameEdit.getText().length() > 0) {
            createRightButton.setTextColor(Color.parseColor("#0099FF"));
            createRightButton.setVisibility(View.VISIBLE);
        } else {
            createRightButton.setTextColor(Color.parseColor("#999999"));
            createRightButton.setVisibility(View.VISIBLE);
        }
    }

    @NBSInstrumented
    private final class PanelShowRunnable implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        private int animType;

        public PanelShowRunnable(int animType) {
            this.animType = animType;
        }

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            moveLayout.setVisibility(View.GONE);
            createFolderLayout.setVisibility(View.GONE);

            View pv = null;
            Animation rotate = null;
            // Type TYPE_PRIVATE2 returns to the move list from 90 degrees. Any other type shows
            // the create panel from -90 degrees.
            if (animType == TYPE_PRIVATE2) {
                pv = moveLayout;
                rotate = new FlipAnimation(90, 0f, pivotX, pivotY, 0.0f, false);
            } else {
                pv = createFolderLayout;
                rotate = new FlipAnimation(-90f, 0f, pivotX, pivotY, 0.0f, false);
            }

            if (pv == null) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }

            pv.setVisibility(View.VISIBLE);
            pv.requestFocus();
            rotate.setDuration(animationDuration);
            rotate.setFillAfter(true);
            rotate.setInterpolator(new DecelerateInterpolator());

            // The animation runs on the container, not on pv, so the whole dialog turns.
            rootContainer.startAnimation(rotate);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

    }

    /**
     * Decides whether target can receive the moved items. A null or empty resourcesList allows
     * every target.
     */
    private boolean canMoveInto(Resource target) {
        FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(target);
        if (resourcesList != null && !resourcesList.isEmpty()) {
            for (Resource self : resourcesList) {
                // Rejects the folder that already contains a moved item. For example, an item
                // inside folder 5 cannot be moved to folder 5.
                if (folder.getCfid() == self.getCfid()) {//被移动的变成了目标
                    return false;
                }

                // Rejects a moved folder as its own destination by comparing its content id with
                // the target's id.
                if (StringUtils3.isEqual(self.getCataid(), "100000017")) {
                    FolderInfo selfFolder = ResourceClassBridge.resourceToFolderInfo(self);
                    if (selfFolder.getCfid() == folder.getCfid()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Root entry for group mode with id 0, labelled from a string resource.
     */
    private GroupFolder createRootGroupFolder() {
        GroupFolder groupFolder = new GroupFolder();
        groupFolder.setId(0L);
        groupFolder.setName(getContext().getString(R.string.note_root));
        return groupFolder;
    }
}
