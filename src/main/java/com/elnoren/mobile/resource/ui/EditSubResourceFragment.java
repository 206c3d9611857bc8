/*
 * Lets the user edit one resource folder: reorder entries by dragging, tick entries, delete them,
 * or move them into another folder. The folder contents come from ResourceManager, are filtered by
 * editMode and kept in the resources list that ResourceAdapter2 displays. The selection lives
 * separately in selectedResources and is matched by cataid and key. A drop only reorders the local
 * list and widens the rangeStart..rangeEnd window; confirming sends just that window and its
 * neighbours through a loader, and the background completion callback writes the returned orders
 * into ResourceDao. Deletion also runs through a loader, while a move posts from a plain thread
 * and hands its result back to the main thread through handler before updating the local database.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.FolderShareTypeHelper;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.resource.db.ResourceDao;
import app.favorite.RssPrefs;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click and loader-completion listener, so onClick, onItemClick and
 * onCompleteInBackground are reached through the views and the sort DataLoader it registers itself
 * with.
 */
@NBSInstrumented
public class EditSubResourceFragment extends DefaultFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DataLoader.OnCompleteListener {

    /**
     * Distinct IDs let a sort loader and a delete loader exist side by side in the fragment's
     * LoaderManager; onCompleteInBackground only acts on results that carry SORT_LOADER_ID.
     */
    private static final int SORT_LOADER_ID = 65143;
    private static final int DELETE_LOADER_ID = 64245;
    public static final String CANCEL_CLASS_LIST = "CANCEL_CLASS_LIST";

    private Context appContext;
    private DragSortListView listView;
    private TextView titleView;
    private ResourceAdapter2 adapter;
    private View loadingView;
    private TextView moveView;
    private TextView deleteView;
    private View editContainer;
    /**
     * Backing list handed to the adapter by reference, so loads replace its contents in place with
     * clear and addAll instead of assigning a new list, and every change is followed by
     * notifyDataSetChanged.
     */
    private List<Resource> resources = new ArrayList<>();
    private ResourceManager resourceManager;
    private FolderShareTypeHelper helper;
    private boolean orderChanged;
    /**
     * Subscription version seen at the last load; reloadOnChange compares it with the stored
     * version to decide whether a reload is needed.
     */
    private long dataVersion = 0;
    /**
     * Folder being edited, read from the folderId argument with -1 when absent; it is the folder
     * that is loaded, the cfid sent with a sort, and the target that a move treats as a no-op.
     */
    private long folderId = -1;
    private Button backButton;
    private Button selectAllButton;
    private Button confirmButton;
    private View contentView;
    /**
     * Entries the user has ticked; the adapter listener adds and removes them, and both delete and
     * move work from this list.
     */
    private ArrayList<Resource> selectedResources = new ArrayList<>();
    /**
     * Created while the fragment is constructed, so posting to it is how the move thread and the
     * sort loader's background callback get back to UI work on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Value 1 shows only pinned entries (topsign 1); any other value shows only unpinned ones, so
     * one screen never mixes the two.
     */
    private int editMode;
    // 视作同一拖动的范围区间
    private int rangeStart = -1;
    /**
     * rangeStart and rangeEnd are inclusive indices into resources, -1 until the first accepted
     * drop; they grow to cover every from and to position of later drops and shrink when a delete
     * or move removes entries before or inside them.
     */
    private int rangeEnd = -1;

    /**
     * Captures the arguments and shared helpers; getArguments must be non-null here because
     * folderId and editMode are read from it without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        // Snapshot taken at creation so that creating a folder from the move dialog can later tell
        // whether the subscription data changed.
        dataVersion = RssPrefs.getSubscriptionVersion(activity);
        folderId = getArguments().getLong("folderId", -1);
        editMode = getArguments().getInt("editMode",0);
        resourceManager = ResourceManager.getInstance();
        helper = new FolderShareTypeHelper(activity);
    }

    /**
     * Reuses the view built on an earlier pass when getView still returns one, and only inflates
     * and wires the widgets the first time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),  "com.elnoren.mobile.resource.ui.EditSubResourceFragment", container);
        if (null == (contentView = getView())) {
            contentView = inflater.inflate(R.layout.resource_edit_layout, null);
            initViews(contentView);
        }

        // A View can have only one parent, so it is detached from any previous container before
        // being returned; adding it again while still attached would throw IllegalStateException.
        ViewParent parent = contentView.getParent();
        if (parent != null)
            ((ViewGroup) parent).removeView(contentView);

        View view = contentView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.ui.EditSubResourceFragment");
        return view;
    }

    /**
     * The adapter is built here, after initViews has found listView; its listener is the path by
     * which ticking an entry reaches selectedResources.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ResourceAdapter2(getActivity(), resources);
        adapter.setListener(new ResourceAdapter2.ResourceSelectListener() {
            @Override
            public void select(Resource resource) {
                // Appends with no duplicate check; selecting the same entry twice would leave two
                // copies, of which unselect removes only one.
                selectedResources.add(resource);
                updateSelectAllLabel();
                updateActionButtons();
            }

            @Override
            public void unselect(Resource resource) {
                // Matches by cataid and key instead of object identity, so a freshly loaded
                // Resource describing the same entry still clears it; the break means only the
                // first match is removed.
                Iterator<Resource> iter = selectedResources.iterator();
                while (iter.hasNext()) {
                    Resource r = iter.next();
                    if (StringUtils3.isEqual(r.getCataid(), resource.getCataid())
                            && StringUtils3.isEqual(r.getKey(), resource.getKey())) {
                        iter.remove();
                        break;
                    }
                }
                updateSelectAllLabel();
                updateActionButtons();
            }

            @Override
            public boolean isSelected(Resource resource) {
                // Same cataid and key test as unselect, so an entry still counts as selected after
                // a reload has replaced its Resource object.
                Iterator<Resource> iter = selectedResources.iterator();
                while (iter.hasNext()) {
                    Resource r = iter.next();
                    if (StringUtils3.isEqual(r.getCataid(), resource.getCataid())
                            && StringUtils3.isEqual(r.getKey(), resource.getKey())) {
                        return true;
                    }
                }
                return false;
            }
        });
        listView.setAdapter(adapter);
        // Starts the asynchronous load; the adapter is attached first so the onLoaded callback has
        // something to notify.
        loadFilteredResources();
    }

    /**
     * Label flips to the cancel-select-all string whenever isAllSelected holds, which includes the
     * case where both lists are empty.
     */
    private void updateSelectAllLabel() {
        if (isAllSelected()) {
            selectAllButton.setText(activity.getString(R.string.bookCollections_canselSelectAll));
        } else {
            selectAllButton.setText(activity.getString(R.string.bookCollections_SelectAll));
        }
    }

    /**
     * With nothing selected the move and delete actions become unclickable, grey and transparent;
     * otherwise they are clickable with white text on their move and delete colours. Called after
     * each selection change so the bar mirrors selectedResources.
     */
    private void updateActionButtons() {
        if (selectedResources == null || selectedResources.isEmpty()) {
            moveView.setClickable(false);
            deleteView.setClickable(false);
            moveView.setTextColor(Color.parseColor("#999999"));
            deleteView.setTextColor(Color.parseColor("#999999"));
            moveView.setBackgroundColor(Color.TRANSPARENT);
            deleteView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            moveView.setClickable(true);
            deleteView.setClickable(true);
            moveView.setTextColor(0xFFFFFFFF);
            deleteView.setTextColor(0xFFFFFFFF);
            moveView.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            deleteView.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        final int id = view.getId();
        // Dispatches by view ID: back finishes the activity, the second left button toggles
        // select-all, the right button submits the sort, and the move and delete labels act on the
        // selection.
        if (id == R.id.btnLeft) {
            getActivity().finish();
        } else if (id == R.id.btnLeft2) {
            toggleSelectAll();
        } else if (id == R.id.btnRight) {
            submitSort();
        } else if (id == R.id.tvMove) {
            moveSelected();
        } else if (id == R.id.tvDelete) {
            // The early return still calls onClickEventExit so the instrumentation enter and exit
            // hooks stay balanced.
            if (selectedResources.isEmpty()) {
                CxToast.makeText(activity, "没有选中任何文件").show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Deletion only starts from the positive button; cancelling just dismisses the dialog
            // and leaves the selection untouched.
            final CustomerDialog deleteDialog = new CustomerDialog(activity);
            deleteDialog.addMessage(getString(R.string.something_xuexitong_isdelete));
            deleteDialog.setNegativeButton(getString(R.string.something_xuexitong_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDialog.dismiss();
                        }
                    });
            deleteDialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected();
                }
            });
            deleteDialog.show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Serialises the selection as a JSON array of {cataid, key} objects, sends it as the data form
     * field to the delete URL built from the current account's uid, and shows the loading view
     * until DeleteLoaderCallbacks finishes.
     */
    private void deleteSelected() {
        JSONArray params = new JSONArray();
        try {
            for (Resource r : selectedResources) {
                JSONObject object = new JSONObject();
                object.put("cataid", r.getCataid());
                object.put("key", r.getKey());
                params.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty array means nothing to delete, so no loader is started; onClick already blocks
        // an empty selection before the dialog appears.
        if (params.length() == 0) {
            return;
        }
        String url = ApiUrls.getDeleteResourceUrl(AccountManager.getInstance().getAccount().getUid());
        Bundle urlArg = new Bundle();
        urlArg.putString("apiUrl", url);
        HashMap<String, String> fieldsMap = new HashMap<>();
        try {
            fieldsMap.put("data", params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initLoader reuses an existing loader with the same ID together with its old callbacks,
        // which is why DeleteLoaderCallbacks destroys the loader when it finishes; otherwise a
        // second delete would not send its new fieldsMap.
        LoaderManager loaderMgr = getLoaderManager();
        loaderMgr.initLoader(DELETE_LOADER_ID, urlArg, new DeleteLoaderCallbacks(fieldsMap));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the tapped row's checkbox instead of editing selectedResources directly.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view,position,this);
        Resource resource = (Resource)adapterView.getItemAtPosition(position);
        // Entries with cataid 0 are parsed as AppInfo and never toggled; two specific app IDs get
        // a toast saying they can only be reordered, and any other such entry is ignored silently.
        if (StringUtils3.isEqual(resource.getCataid(), "0")) {
            AppInfo appInfo = (AppInfo) ResourceClassBridge.parseContentByCataid(resource);
            if (StringUtils3.isEqual(appInfo.getAppId(), activity.getResources().getString(R.string.site_id_my_bookshelf))) {
                CxToast.makeText(activity, "亲，书架只能参与排序哦！").show();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), activity.getResources().getString(R.string.site_id_my_download))) {
                CxToast.makeText(activity, "亲，我的下载只能参与排序哦！").show();
            }
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // The checkbox is looked up inside the clicked row view, so it is the tapped row that
        // flips.
        CheckBox checkBox = view.findViewById(R.id.cb_check);
        checkBox.setChecked(!checkBox.isChecked());
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onStart() {
        // Session hooks wrap super.onStart so the instrumentation sees both the start and the end
        // of the call.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.ui.EditSubResourceFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.ui.EditSubResourceFragment");
    }

    /**
     * Forwards visibility changes to the instrumentation before the framework handles them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.ui.EditSubResourceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.ui.EditSubResourceFragment");
    }



    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Reloads only when the stored subscription version differs from the one seen last. The new
     * version is recorded right after the load starts, even though the load finishes
     * asynchronously, so a second call in between does not start another load.
     */
    private void reloadOnChange() {
        long version = RssPrefs.getSubscriptionVersion(activity);
        if (version != dataVersion) {
            loadFilteredResources();
            dataVersion = version;
        }
    }

    /**
     * Looks up and wires every widget once per inflation; the confirm button starts hidden and
     * only appears after the first accepted drop, so there is nothing to submit until an order has
     * actually changed.
     */
    private void initViews(View rootView) {
        listView = (DragSortListView) rootView.findViewById(R.id.listView);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        selectAllButton = (Button) rootView.findViewById(R.id.btnLeft2);
        selectAllButton.setText(activity.getString(R.string.bookCollections_SelectAll));
        selectAllButton.setTextColor(Color.parseColor("#0099FF"));
        selectAllButton.setOnClickListener(this);
        selectAllButton.setVisibility(View.VISIBLE);
        confirmButton = (Button) rootView.findViewById(R.id.btnRight);
        confirmButton.setText(activity.getString(R.string.bookCollections_OK));
        confirmButton.setTextColor(Color.parseColor("#0099FF"));
        confirmButton.setOnClickListener(this);
        confirmButton.setVisibility(View.GONE);
        loadingView = rootView.findViewById(R.id.vsWait);
        moveView = rootView.findViewById(R.id.tvMove);
        deleteView = rootView.findViewById(R.id.tvDelete);
        editContainer = rootView.findViewById(R.id.edit_container);
        titleView.setText(activity.getString(R.string.bookCollections_longclick));
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // from and to are used both with adapter.getItem and as indices into resources, so the
        // adapter and the list must stay in the same order.
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Dropping onto the same slot changes nothing and neither reveals the confirm
                // button nor touches the range.
                if (from == to) return;
                Resource fromRes = adapter.getItem(from);
                Resource toRes = adapter.getItem(to);
                // 不允许将置顶资源拖出置顶区域
                if (fromRes.getTopsign() == 1 && toRes.getTopsign() != 1
                        || toRes.getTopsign() == 1 && fromRes.getTopsign() != 1) {
                    // A rejected drop returns before the range and the list are touched, so
                    // neither the confirm button nor the submitted window reflects it.
                    return;
                }
                confirmButton.setVisibility(View.VISIBLE);
                // The first accepted drop seeds the range, and each later drop widens it to the
                // union of all positions involved. Example: a drop 5→2 gives [2,5]; a following
                // drop 7→6 gives min(2,7,6)=2 and max(5,7,6)=7, so the range becomes [2,7].
                if (rangeStart == -1 || rangeEnd == -1) {
                    rangeStart = from;
                    rangeEnd = to;
                }
                rangeStart = Math.min(rangeStart, from);
                rangeStart = Math.min(rangeStart, to);
                rangeEnd = Math.max(rangeEnd, from);
                rangeEnd = Math.max(rangeEnd, to);
                orderChanged = true;
                // Removing first shifts later items up, so inserting at to leaves the moved entry
                // exactly at index to: [A,B,C,D] with 0→2 becomes [B,C,A,D].
                resources.add(to, resources.remove(from));
                adapter.notifyDataSetChanged();
            }
        });
        // The selection is empty at this point, so this puts the move and delete actions into
        // their disabled look.
        updateActionButtons();
    }

    /**
     * Entries with cataid 0 need not be selected. The size check returns true as soon as the
     * counts match; otherwise each remaining entry is looked up with contains, which uses
     * Resource.equals, not the cataid and key test of the adapter listener. Example: three
     * entries, one with cataid 0, two selected: the sizes 3 and 2 differ, the loop skips the app
     * entry, finds both others and returns true.
     */
    private boolean isAllSelected() {
        boolean isAllSelected = true;
        if (selectedResources.size() == resources.size()) return true;
        for (Resource r : resources) {
            // 应用类条目不参与批量操作
            if (StringUtils3.isEqual(r.getCataid(), "0")) continue;
            if (!selectedResources.contains(r)) {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }

    /**
     * Asks ResourceManager for the folder's contents, shows the loading view while it prepares,
     * and on arrival replaces resources with only the entries this edit mode allows.
     */
    private void loadFilteredResources() {
        ResourceManager.getInstance().loadFolderContents(getActivity(), folderId, new ResourceManager.FolderContentsListener(){
            @Override
            public void onPrepared() {
                loadingView.setVisibility(View.VISIBLE);
            }

            // The callback's resources parameter shadows the field, which is why the field is
            // reached through EditSubResourceFragment.this below.
            @Override
            public void onLoaded(long folderId, List<Resource> resources, Account account) {
                loadingView.setVisibility(View.GONE);
                List<Resource> resourcesFiltered = new ArrayList<>();
                for (Resource r : resources) {
                    // 过滤掉应用类条目及指定分类的资源
                    if (StringUtils3.isEqual(r.getCataid(), "0")
                            || StringUtils3.isEqual(r.getCataid(), "100000004")
                            || StringUtils3.isEqual(r.getCataid(),"100000013"))
                        continue;
                    // After the category filter, topsign splits the remaining entries by editMode:
                    // from a folder holding pinned P and unpinned U, editMode 1 keeps only P and
                    // any other value keeps only U.
                    if (r.getTopsign() == 1) {
                        // 置顶资源
                        if (editMode == 1) {
                            resourcesFiltered.add(r);
                        }
                    } else {
                        // 非置顶资源
                        if (editMode != 1) {
                            resourcesFiltered.add(r);
                        }
                    }
                }
                // Cleared and refilled in place because the adapter holds this exact list; the
                // selection is not reset, so entries selected before a reload stay in
                // selectedResources.
                EditSubResourceFragment.this.resources.clear();
                EditSubResourceFragment.this.resources.addAll(resourcesFiltered);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadFolderResources() {
        ResourceManager.getInstance().loadFolderContents(getActivity(), folderId, new ResourceManager.FolderContentsListener(){

            @Override
            public void onPrepared() {

            }

            @Override
            public void onLoaded(long folderId, List<Resource> resources, Account account) {
                EditSubResourceFragment.this.resources.clear();
                EditSubResourceFragment.this.resources.addAll(resources);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Lets the user pick a target folder for the selection, then moves the entries on the server
     * and in the local database, and on success finishes the activity with RESULT_OK.
     */
    private void moveSelected() {
        if (selectedResources.isEmpty()) {
            CxToast.makeText(activity, "没有选中任何文件").show();
            return;
        }
        // A copy is taken so the request and the later local updates work on the selection as it
        // was when the dialog opened, whatever happens to selectedResources in the meantime.
        final ArrayList<Resource> movingList = new ArrayList<>();
        movingList.addAll(selectedResources);
        final ResourceFolderDialog folderDialog = new ResourceFolderDialog(getActivity());
        folderDialog.setTitleId(R.string.sub_moveToFolder);
        folderDialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(final long fromFolderId, final Resource folderNew) {
                // fromFolderId is the folder chosen in the dialog; choosing the folder being
                // edited sends no request.
                if (fromFolderId == folderId)
                    return;
                // Confirm is disabled and the loading view shown while the request runs on a
                // background thread.
                confirmButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
                // The application context is captured on the main thread so that the worker and
                // the posted runnable can reach the database and the error parser without going
                // through the fragment's activity.
                final Context appContext = getActivity().getApplicationContext();
                new Thread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Status is set to 1 only when the response's result field is 1; an empty
                        // response leaves the result as constructed, and any exception is turned
                        // into a result by DataParser.processError.
                        final Result result = new Result();
                        try {
                            JSONArray params = new JSONArray();
                            for (Resource r : movingList) {
                                JSONObject object = new JSONObject();
                                object.put("cataid", r.getCataid());
                                object.put("key", r.getKey());
                                params.put(object);
                            }
                            // The form carries the user's uid, the chosen folder as cfid, and the
                            // selection as a JSON array of {cataid, key}.
                            FormBody body = new FormBody.Builder()
                                    .add("uid", AccountManager.getInstance().getAccount().getUid())
                                    .add("cfid", "" + fromFolderId)
                                    .add("data", params.toString())
                                    .build();
                            String json = HttpUtil2.post(ApiUrls.getMoveResourceUrl(), body);

                            if (!StringUtils3.isEmpty(json)) {
                                JSONObject object = new JSONObject(json);
                                if (object.optInt("result") == 1) {
                                    result.setStatus(1);
                                    result.setMessage("操作成功");
                                } else {
                                    result.setMessage("操作失败");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DataParser.processError(appContext, result, e, null);
                        }
                        // Adapter, toast and activity calls belong on the handler's thread, so the
                        // outcome is handed back through handler.
                        handler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                // If the fragment is detached or its activity is finishing,
                                // nothing further happens, including the local database update.
                                if (isDetachedOrFinishing()) {
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);
                                if (result.getStatus() == 1) {
                                    // Moved entries get consecutive orders ending just below
                                    // nextOrder: with nextOrder 20 and three entries they receive
                                    // 17, 18 and 19 in selection order. A skipped entry still
                                    // counts toward the starting value but does not consume an
                                    // order.
                                    int saveOrder = ResourceDao.getInstance(appContext).nextOrder() - movingList.size();
                                    for (int i = 0; i < movingList.size(); i++) {
                                        Resource r = movingList.get(i);
                                        // 如果是移到原来的文件夹则不执行下面的逻辑
                                        if (fromFolderId == r.getCfid())
                                            continue;
                                        // 移走的条目位于排序区间之前或之内时，相应收缩区间
                                        if (rangeStart>=0 && rangeEnd>=0) {
                                            // Example with range [2,5]: removing index 1 shifts
                                            // both ends to [1,4], removing index 3 keeps the start
                                            // and gives [2,4], and removing index 6 changes
                                            // nothing. Both ends are clamped at 0.
                                            int idx = resources.indexOf(r);
                                            if (idx != -1) {
                                                if (idx <= rangeStart) {
                                                    --rangeStart;
                                                    --rangeEnd;
                                                } else if (idx <= rangeEnd) {
                                                    --rangeEnd;
                                                }
                                                if (rangeStart < 0) rangeStart = 0;
                                                if (rangeEnd < 0) rangeEnd = 0;
                                            }
                                        }
                                        // The entry leaves this folder's list and adapter at once;
                                        // its cfid is updated on the object before the share-type
                                        // and order writes that follow.
                                        r.setCfid(fromFolderId);
                                        resources.remove(r);
                                        adapter.notifyDataSetChanged();
                                        // A target of -1 skips the share-type update; otherwise
                                        // the entry takes the share type of the chosen folder,
                                        // whose contents must be a FolderInfo for the cast to
                                        // succeed.
                                        if (fromFolderId != -1) {
                                            ResourceManager.getInstanceFor(getContext())
                                                           .updateShareType(getContext(),
                                                               r, ((FolderInfo) folderNew.getContents()).getShareType());
                                        }
                                        r.setOrder(saveOrder++);
                                        ResourceDao.getInstance(appContext).updateFolderOrder(r);
                                    }
                                    // Listeners are notified once after all entries are written;
                                    // finishing the activity then discards any drag order that was
                                    // not submitted.
                                    ResourceManager.getInstance().notifyChanged();
                                    CxToast.makeText( getActivity(),result.getMessage()).show();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    CxToast.makeText(getActivity(),result.getMessage()).show();
                                }
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }).start();
            }
        });
        // Creating a folder from the dialog calls reloadOnChange, which reloads only if the
        // subscription version has moved.
        folderDialog.setOnCreatedFolderListener(new FolderMoveDialog.OnFolderCreatedListener() {
            @Override
            public void onFolderCreated() {
                reloadOnChange();
            }
        });
        // movingList is non-empty here because an empty selection returned earlier; the first
        // entry's cfid is what the dialog receives as its folder argument.
        folderDialog.showDialogFull(movingList.get(0).getCfid(), -1, false, true, movingList);
    }

    /**
     * Uses the same isAllSelected test as the label, so the button text and its action agree: a
     * full selection is cleared, and anything less is replaced by every entry except those with
     * cataid 0.
     */
    private void toggleSelectAll() {
        if (isAllSelected()) {
            // 当前已全部选中 改为全不选
            selectedResources.clear();
        } else {
            selectedResources.clear();
            for (Resource r : resources) {
                // 应用类条目不能被选中
                if (StringUtils3.isEqual(r.getCataid(), "0")) continue;
                selectedResources.add(r);
            }
        }
        // The selection changed wholesale without passing through select or unselect, so the list
        // is redrawn and the label and action bar refreshed here.
        adapter.notifyDataSetChanged();
        updateSelectAllLabel();
        updateActionButtons();
    }

    /**
     * Sends the reordered window to the server. With no accepted drop, or fewer than two entries,
     * there is nothing to sort and the activity just finishes.
     */
    private void submitSort() {
        if (rangeStart < 0 || rangeEnd < 0 || resources.size() < 2) {
            getActivity().finish();
            return;
        }
        // Taps in quick succession are dropped so that only one sort loader is started.
        if (CommonUtils.isFastClick())
            return;
        // upper and lower are the entries just outside the window, and either is omitted at a list
        // end. Example: with ten entries and range [2,7], index 1 is sent as upper, index 8 as
        // lower and indices 2 to 7 as channelList; range [0,9] sends neither neighbour.
        Resource upper = null;
        if (rangeStart - 1 >= 0) {
            upper = resources.get(rangeStart - 1);
        }
        Resource lower = null;
        if (rangeEnd + 1 < resources.size()) {
            lower = resources.get(rangeEnd + 1);
        }
        // subList is only a view of resources, so the window is copied into its own list before it
        // is serialised.
        final List<Resource> stateList = new ArrayList<>();
        stateList.addAll(resources.subList(rangeStart, rangeEnd + 1));
        try {
            HashMap<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("cfid","" + folderId);
            if (upper != null) {
                JSONObject upperJson = new JSONObject();
                upperJson.put("cataid", upper.getCataid());
                upperJson.put("key", upper.getKey());
                fieldsMap.put("upper", upperJson.toString());
            }
            if (lower != null) {
                JSONObject lowerJson = new JSONObject();
                lowerJson.put("cataid", lower.getCataid());
                lowerJson.put("key", lower.getKey());
                fieldsMap.put("lower", lowerJson.toString());
            }
            JSONArray channelArray = new JSONArray();
            for (Resource resource : stateList) {
                JSONObject channel = new JSONObject();
                channel.put("cataid", resource.getCataid());
                channel.put("key", resource.getKey());
                channelArray.put(channel);
            }
            fieldsMap.put("channelList", channelArray.toString());
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getSortResourceUrl());
            // Confirm stays disabled and the loading view shown until
            // SortLoaderCallbacks.onLoadFinished, which finishes the activity.
            confirmButton.setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
            getLoaderManager().initLoader(SORT_LOADER_ID, args, new SortLoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the loader's background thread for the sort request only, since just the sort
     * DataLoader registers this fragment as its listener. Guests skip all processing. On status 1
     * each returned entry's norder is written to ResourceDao under the current account's uid and
     * fid, and a missing success list counts as empty.
     */
    @Override
    public void onCompleteInBackground(final Context context, int id, Result result) {
        if (AccountManager.getInstance().isGuest())
            return;
        switch (id) {
            case SORT_LOADER_ID: {
                DataParser.parseObject(context, result, SortResult.class);
                if (result.getStatus() == 1) {
                    SortResult sortResult = (SortResult) result.getData();
                    if (sortResult.getSuccessList() == null) {
                        sortResult.setSuccessList(new ArrayList<SortResource>());
                    }
                    for (SortResource resource : sortResult.getSuccessList()) {
                        Resource bean = new Resource();
                        bean.setOwner(AccountManager.getInstance().getAccount().getUid());
                        bean.setUnitId(AccountManager.getInstance().getAccount().getFid());
                        bean.setCataid(resource.getCataid());
                        bean.setKey(resource.getKey());
                        bean.setOrder(resource.getNorder());
                        ResourceDao.getInstance(appContext).updateOrder(bean, bean.getOrder());
                    }
                    result.setMessage("操作成功");
                    // Change listeners are notified through handler, after all orders have been
                    // stored.
                    handler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            ResourceManager.getInstance().notifyChanged();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Creates the DataLoader that posts the sort fields, and closes the screen when it finishes.
     */
    private final class SortLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private HashMap<String, String> fieldsMap;

        public SortLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        /**
         * The form fields reach DataLoader inside the argument bundle as a serialisable HashMap;
         * any ID other than SORT_LOADER_ID yields no loader.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            switch (id) {
                case SORT_LOADER_ID: {
                    bundle.putSerializable("fieldsMap", fieldsMap);
                    DataLoader dataLoader = new DataLoader(activity, bundle);
                    dataLoader.setOnCompleteListener(EditSubResourceFragment.this);
                    return dataLoader;
                }
            }
            return null;
        }

        /**
         * The loader is destroyed so that a later initLoader with the same ID builds a fresh one.
         * For the sort ID the activity finishes whatever the result status; the database update
         * has already happened in onCompleteInBackground.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            final int id = loader.getId();
            getLoaderManager().destroyLoader(id);
            confirmButton.setEnabled(false);
            loadingView.setVisibility(View.GONE);
            switch (id) {
                case SORT_LOADER_ID:
                    getActivity().finish();
                    break;
                default: {
                    CxToast.makeText(activity,result.getMessage()).show();
                }
                break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    /**
     * Creates the delete DataLoader with its own completion listener instead of the fragment, so
     * the delete response is parsed here and not in onCompleteInBackground.
     */
    private class DeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private HashMap<String, String> fieldsMap;

        public DeleteLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            switch (id) {
                case DELETE_LOADER_ID: {
                    bundle.putSerializable("fieldsMap", fieldsMap);
                    DataLoader dataLoader = new DataLoader(activity, bundle);
                    dataLoader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                        @Override
                        public void onCompleteInBackground(Context context, int id, Result result) {
                            // Runs in the background: a result field of 1 marks success, copies
                            // msg into the message and removes each selected entry from
                            // ResourceDao by owner, cataid and key, while any other value copies
                            // errorMsg. An empty or unparsable response leaves the result as the
                            // loader produced it.
                            String json = result.getRawData();
                            if (!StringUtils3.isEmpty(json)) {
                                try {
                                    JSONObject object = new JSONObject(json);
                                    if (object.optInt("result") == 1) {
                                        result.setStatus(1);
                                        result.setMessage(object.optString("msg"));
                                        for (Resource r : selectedResources) {
                                            ResourceDao.getInstance(context).deleteResource(r.getOwner(),
                                                    r.getCataid(), r.getKey());
                                        }
                                    } else {
                                        result.setMessage(object.optString("errorMsg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    return dataLoader;
                }
            }
            return null;
        }

        /**
         * On success each selected entry is removed from resources by cataid and key, the sort
         * window shrinks the same way as in a move, and the selection is cleared; on failure only
         * the message is shown and the list stays as it was.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // Destroying the loader lets the next delete's initLoader create a new loader that
            // carries the new fields.
            getLoaderManager().destroyLoader(DELETE_LOADER_ID);
            if (result.getStatus() == 1) {
                Iterator<Resource> iter1 = selectedResources.iterator();
                while (iter1.hasNext()) {
                    Resource res = iter1.next();
                    Iterator<Resource> iter2 = resources.iterator();
                    while (iter2.hasNext()) {
                        Resource r = iter2.next();
                        if (StringUtils3.isEqual(res.getCataid(), r.getCataid())
                                && StringUtils3.isEqual(res.getKey(), r.getKey())) {
                            // 删除的条目位于排序区间之前或之内时，相应收缩区间
                            if (rangeStart >= 0 && rangeEnd >= 0) {
                                // Example: with range [3,6], deleting index 2 gives [2,5] and
                                // deleting index 4 gives [3,5]; the inner break stops after the
                                // first matching entry.
                                int idx = resources.indexOf(r);
                                if (idx != -1) {
                                    if (idx <= rangeStart) {
                                        --rangeStart;
                                        --rangeEnd;
                                    } else if (idx <= rangeEnd) {
                                        --rangeEnd;
                                    }
                                    if (rangeStart < 0) rangeStart = 0;
                                    if (rangeEnd < 0) rangeEnd = 0;
                                }
                            }
                            iter2.remove();
                            break;
                        }
                    }
                }
                selectedResources.clear();
                adapter.notifyDataSetChanged();
                CxToast.makeText( activity,result.getMessage()).show();
                // Other ResourceManager listeners learn about the deletion only on success.
                ResourceManager.getInstance().notifyChanged();

            } else {
                CxToast.makeText(activity,result.getMessage()).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }


}
