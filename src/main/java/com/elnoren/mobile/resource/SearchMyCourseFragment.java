/*
 * Shows search results over the course list held by MyCourseManager, and lets the user open, pin,
 * move, edit or delete each result. onAttach registers the load and change listeners. onCreateView
 * reads the "mode" and "filterCourse" arguments, builds the views and adapter, and asks the
 * manager to refresh. When a load finishes, allResources is refilled and the current keyword is
 * searched again. search() stores the keyword, and performSearch matches a copy of allResources on
 * a worker thread, then posts the hits into displayedList, the list the adapter draws. Swipe-menu
 * actions and item clicks start other screens or manager calls, whose results come back through
 * callbacks and onActivityResult.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.content.GsonHolder;
import app.launch.FragmentIntents;
import app.resource.db.CourseResourceDao;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@SuppressWarnings("deprecation")
@NBSInstrumented
public class SearchMyCourseFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener {
    /**
     * Request codes that onActivityResult uses to tell a chapter-selector result from a
     * folder-editor result.
     */
    public static final int REQUEST_SELECT_CHAPTER = 34960;
    public static final int REQUEST_CREATE_FOLDER = 34961;

    // Data
    public CourseResourceDao resourceHelper;
    /**
     * Every loaded resource, which performSearch searches. It is cleared and refilled on each
     * load. In mode 26929 it holds only the entries that filterCourses keeps.
     */
    public List<Resource> allResources = new ArrayList<>();
    /**
     * Current query, null until search() is first called. The worker thread in performSearch
     * compares its own copy against this field to notice that a newer search has started.
     */
    public String keyword;
    public RvResCourseAdapter adapter;
    // Fragment states
    public SwipeRecyclerView listView;
    public View loadingView;
    public Button backButton;
    public TextView emptyTipView;
    public boolean filterCourse; // 是否过滤课程
    /**
     * The adapter holds this same list instance from initRecyclerView on. It must be changed in
     * place and followed by notifyDataSetChanged, never reassigned. It is null until onCreateView
     * has run.
     */
    public List<Resource> displayedList;

    /**
     * Read from the "mode" argument. 26928 and 26929 select different click and filter behavior.
     * For any other value, onItemClick does nothing.
     */
    public int mode;
    /**
     * A Handler made with no arguments is bound to the Looper of the thread that constructs the
     * fragment, so performSearch's posted results run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Root resource taken from the manager after each load. moveSource and onItemCreated resolve
     * folders from it through findRoot.
     */
    public Resource currentResource;
    /**
     * The single item being moved. startMoveCourse sets it before the move screen starts, and
     * moveSource.getItems returns it.
     */
    public Resource pendingResource; // 当前操作的课程资源

    public UpdateSearchListener searchListener; // 搜索监听
    public ResourceOpener resourceOpener = new ResourceOpener();
    public NBSTraceUnit _nbs_trace;

    /**
     * The args must carry an int "mode", because onCreateView unboxes it without a default.
     */
    public static SearchMyCourseFragment newInstance(Bundle args) {
        SearchMyCourseFragment fragment = new SearchMyCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 课程更新监听
     */
    public MyCourseManager.CourseLoadListener resourceListener = new MyCourseManager.CourseLoadListener() {

        // The resources parameter is not used; the list is read from the manager instead. The
        // isAdded check stops view and getResources calls once the fragment is no longer attached.
        // Example: in mode 26929 with filterCourse true, only Course entries with roletype 1 reach
        // allResources.
        public void onCoursesLoaded(List<Resource> resources) {
            if (!isAdded()) return;

            loadingView.setVisibility(View.GONE);
            allResources.clear();
            List<Resource> rss = MyCourseManager.getInstance().getCourseList();
            if (mode == 26929) {
                List<Resource> filterCourse = filterCourses(rss);
                allResources.addAll(filterCourse);
            } else {
                allResources.addAll(rss);
            }
            adapter.notifyDataSetChanged();
            // Taken on every load so that later move and create callbacks resolve against the
            // current tree.
            currentResource = MyCourseManager.getInstance().getRootResource();
            // An empty load shows the no-result tip. Otherwise the last keyword is searched again
            // so the results match the new data. A null keyword leaves displayedList as it was.
            if (allResources.isEmpty()) {
                emptyTipView.setVisibility(View.VISIBLE);
                emptyTipView.setText(getResources().getString(R.string.common_no_search_result));
            } else {
                if (keyword != null) {
                    performSearch();
                }
            }
        }

        @Override
        public void onStart() {
            // Shows the progress view while the manager loads. onCoursesLoaded hides it again.
            if (!isAdded()) return;
            // 显示动画
            loadingView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Builds each row's right-side menu. The order items are added in fixes the positions that
     * menuItemClickListener reads. Folder rows (cataid 100000017) get Edit at 0 and Delete at 1.
     * Other rows get pin or unpin at 0, Move at 1 and Delete at 2. Rows with cataid 100000027 get
     * no menu.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Resource res = adapter.getItem(position);
            if (StringUtils3.isEqual(res.getCataid(), "100000027")) {
                return;
            }
            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                SwipeMenuItem menuItem;
                menuItem = buildMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_Edit), getResources().getColor(com.elnoren.mobile.R.color.common_edit));
                rightMenu.addMenuItem(menuItem);

                menuItem = buildMenuItem(getResources().getString(R.string.common_delete), getResources().getColor(com.elnoren.mobile.R.color.common_delete));
                rightMenu.addMenuItem(menuItem);
            } else {
                SwipeMenuItem menuItem;
                // Topsign 0 shows the pin label and any other value shows the unpin label. Both
                // use the same color.
                if (res.getTopsign() == 0) {
                    menuItem = buildMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_stick), getResources().getColor(com.elnoren.mobile.R.color.common_stick));

                } else {
                    menuItem = buildMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_cancel_stick), getResources().getColor(com.elnoren.mobile.R.color.common_stick));
                }
                rightMenu.addMenuItem(menuItem);

                menuItem = buildMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_move), getResources().getColor(com.elnoren.mobile.R.color.common_move));
                rightMenu.addMenuItem(menuItem);

                menuItem = buildMenuItem(getResources().getString(R.string.common_delete), getResources().getColor(com.elnoren.mobile.R.color.common_delete));
                rightMenu.addMenuItem(menuItem);
            }
        }
    };

    /**
     * Maps a tapped menu position back to an action. Its branches must stay in step with the add
     * order in swipeMenuCreator, or a tap would start the wrong action.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            Resource item = adapter.getItem(adapterPosition);
            int which = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
                if (which == 0) {
                    if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
                        openFolderEditor(item);
                    }
                } else if (which == 1) {
                    confirmDelete(item);
                }
            } else {
                if (which == 0) {
                    // Deleting a non-folder goes through confirmDelete, so it shows a dialog and
                    // checks the retire state.
                    toggleCourseTop(item);
                } else if (which == 1) {
                    startMoveCourse(item);
                } else if (which == 2) {
                    confirmDelete(item);
                }
            }
            // Closes the open swipe menu after every tap, including positions that match no
            // branch.
            listView.smoothCloseMenu();
        }
    };
    public Paint textPaint = new Paint();

    /**
     * Sends folder taps inside a row to openCourseFolder. countUnread returns 0 for every item.
     */
    public RvResCourseAdapter.ItemListener itemListener = new RvResCourseAdapter.ItemListener() {
        @Override
        public void onFolderClick(Resource item) {
            openCourseFolder(item);
        }

        @Override
        public int countUnread(Resource item) {
            return 0;
        }
    };

    // 移动Callback
    public MyCourseManager.MoveCallback moveSource = new MyCourseManager.MoveCallback() {
        // Wraps pendingResource in a new one-element list, so each move carries exactly one item.
        @Override
        public List<Resource> getItems() {
            List<Resource> resources = new ArrayList<Resource>();
            resources.add(pendingResource);
            return resources;
        }

        @Override
        public Resource getFolder() {
            // Resolves the root of currentResource as the folder reported to the move flow.
            return MyCourseManager.findRoot(currentResource);
        }
    };

    /**
     * The width fits the label: text measured at 16sp plus a 24dp margin. Example: text measuring
     * 64px at density 2 gives 64 + 48 = 112px. A height of -1 is the value Android uses for
     * MATCH_PARENT. The shared textPaint has its size reset on every call.
     */
    public final SwipeMenuItem buildMenuItem(String text, int color) {
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
        int textWidth = (int) textPaint.measureText(text);
        final float textMargin = DimensionUtils.dpToPx(getContext(), 24);
        return new SwipeMenuItem(getContext()).setBackgroundColor(color).
                setText(text)
                .setTextColor(Color.WHITE)
                .setTextSize(16).setWidth((int) (textWidth + textMargin)).setHeight(-1);
    }

    public static SearchMyCourseFragment newDefaultInstance() {
        return new SearchMyCourseFragment();
    }

    /**
     * Keeps both lists in step with manager changes. Entries are matched by the pair of cataid and
     * key, not by object identity. Only onItemChanged and onItemCreated do any work.
     */
    public MyCourseManager.ResourceChangeListener resourceChangeListener = new MyCourseManager.ResourceChangeListener() {

        @SuppressWarnings({"unchecked"})
        @Override
        public void onItemChanged(Resource resource) {
            // Removes only the first match from allResources. deleteResource triggers this path
            // after a delete succeeds.
            for (Iterator<Resource> it = allResources.iterator(); it.hasNext(); ) {
                Resource res = it.next();
                if (StringUtils3.isEqual(resource.getCataid(), res.getCataid()) && StringUtils3.isEqual(resource.getKey(), res.getKey())) {
                    it.remove();
                    break;
                }
            }
            // displayedList is a separate list, so it needs its own removal. Otherwise the row
            // would stay visible until the next search.
            for (Iterator<Resource> it = displayedList.iterator(); it.hasNext(); ) {
                Resource res = it.next();
                if (StringUtils3.isEqual(resource.getCataid(), res.getCataid()) && StringUtils3.isEqual(resource.getKey(), res.getKey())) {
                    it.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemsRemoved(List<Resource> resources) {

        }

        @Override
        public void onItemsAdded(Resource folder, List<Resource> resources) {

        }

        @Override
        public void onItemsMoved(Resource folder, List<Resource> resources) {
        }

        // Moves the created resource under its parent folder inside the manager's tree. The steps
        // are: find it in the tree, detach it from its current parent's children, give it the
        // parent's cfid, attach it to the target folder, and update the matching displayed entry.
        @Override
        public void onItemCreated(Resource parent, Resource resource) {
            WebViewerUtil.getInstance().notifyRefresh();
            Resource root = MyCourseManager.findRoot(currentResource);

            Resource own = MyCourseManager.getInstance().findSubResource(resource.getCataid(), resource.getKey());
            // The manager's tree has no entry for this resource, so nothing is moved and the web
            // view refresh above is the only effect.
            if (own == null) return;

            Resource source = null;
            Iterator itor = own.getParent().getSubResource().iterator();
            while (itor.hasNext()) {
                Resource res = (Resource) itor.next();
                if (StringUtils3.isEqual(resource.getCataid(), res.getCataid()) && StringUtils3.isEqual(resource.getKey(), res.getKey())) {
                    source = res;
                    itor.remove();
                    break;
                }
            }
            // The resource was not among its parent's children, so nothing more is changed.
            if (source == null) return;

            // The cfid comes from the parent argument's folder info. It is set before the target
            // folder is looked up in the tree.
            source.setCfid(ResourceHelper.getFolderInfo(parent).getCfid());
            Resource targetFolder = MyCourseManager.getInstance().findSubResource(parent.getCataid(), parent.getKey());
            if (targetFolder != null) {
                source.setParent(targetFolder);
                // Displayed entries can be different objects from the tree's, so the matching row
                // is found by cataid and key and given the new parent too.
                Iterator<Resource> itor0 = displayedList.iterator();
                while (itor0.hasNext()) {
                    Resource res = itor0.next();
                    if (StringUtils3.isEqual(source.getCataid(), res.getCataid())
                            && StringUtils3.isEqual(source.getKey(), res.getKey())) {
                        res.setParent(targetFolder);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();

                // The new item is inserted before the first child that is not a folder, so folders
                // stay grouped at the front. If every child is a folder, it is added at the end.
                List<Resource> resources = targetFolder.getSubResource();
                // An empty folder simply takes the item at index 0.
                if (resources.isEmpty()) {
                    targetFolder.getSubResource().add(0, source);
                    return;
                }
                // Example: children [folderA, folderB, course1]. Index 2 is the first entry that
                // is not a folder, so the list becomes [folderA, folderB, source, course1].
                for (int i = 0; i < resources.size(); i++) {
                    Resource res = resources.get(i);
                    if (!StringUtils3.isEqual(res.getCataid(), "100000017")) {
                        targetFolder.getSubResource().add(i, source);
                        return;
                    }
                }
                targetFolder.getSubResource().add(source);
            }
        }

        @Override
        public void onRefresh() {

        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.SearchMyCourseFragment", container);
        // A view that was built earlier is reused. Only the arguments are read again, and the view
        // is detached from its old parent because an Android view can have only one parent at a
        // time.
        View view = getView();
        // The argument is fetched as an Object and unboxed to int, so a missing "mode" fails here.
        mode = (int) getArguments().get("mode");
        filterCourse = getArguments().getBoolean("filterCourse", false);
        if (view == null) {
            view = inflater.inflate(com.elnoren.mobile.R.layout.my_course_data_search, container, false);
            // initViews must run before initRecyclerView, which configures the listView it finds.
            initViews(view);
            initRecyclerView();
            // The load is asynchronous. Results arrive through resourceListener, which onAttach
            // has already registered.
            reloadCourses();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.SearchMyCourseFragment");
        return view;
    }

    /**
     * Creates displayedList and hands it to the adapter. The adapter is told it serves search
     * results and the current mode. The swipe creator and menu listener are attached before
     * setAdapter.
     */
    public final void initRecyclerView() {
        displayedList = new ArrayList<>();
        adapter = new RvResCourseAdapter(getActivity(), displayedList);
        adapter.setFromSearch(true);
        adapter.setSourceType(mode);
        adapter.setItemListener(itemListener);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setSwipeMenuCreator(swipeMenuCreator);
        listView.setOnItemMenuClickListener(menuItemClickListener);
        listView.setAdapter(adapter);
        // Any touch on the list hides the keyboard. Returning false leaves the event to the list,
        // so scrolling and clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });
    }

    /**
     * The header bar, progress view and empty tip start hidden. The back button and row clicks
     * both route back to this fragment.
     */
    public final void initViews(View view) {
        view.findViewById(com.elnoren.mobile.R.id.headerBar).setVisibility(View.GONE);
        loadingView = view.findViewById(com.elnoren.mobile.R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        listView = (SwipeRecyclerView) view.findViewById(com.elnoren.mobile.R.id.listView);
        backButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnBack);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        emptyTipView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvTip);
        emptyTipView.setVisibility(View.GONE);
    }

    /**
     * 重新加载课程或文件夹
     */
    public final void reloadCourses() {
        // Only starts a refresh. The new list arrives later in resourceListener.onCoursesLoaded.
        MyCourseManager.getInstance().refreshCourses(getActivity());
    }

    /**
     * The callback is set on the manager, and pendingResource is filled, before the editor
     * activity starts. moveSource reads them when asked for items and folder.
     */
    public final void startMoveCourse(Resource item) {
        pendingResource = item;
        MyCourseManager.getInstance().setMoveCallback(moveSource);
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

    /**
     * Removal goes through MyCourseManager.subscribeItem. On status 1 the local row is deleted by
     * account uid, cataid, key and personId. The manager is then notified, and its onItemChanged
     * callback drops the row from both lists here. Any other status shows the server message.
     */
    public final void deleteResource(final Resource resource) {
        MyCourseManager.getInstance().subscribeItem(getActivity(), this, resource, new MyCourseManager.OperationCallback() {

            @Override
            public void onPrepare(Resource resource) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource resource, Result result) {
                // The result can arrive after the fragment has left its activity, so view and
                // toast work is skipped then.
                if (!isAdded()) return;

                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    CourseResourceDao.getInstance(getActivity()).deleteByKey(AccountManager.getInstance().getAccount().getUid(),
                            resource.getCataid(), resource.getKey(), resource.getPersonId());
                    MyCourseManager.getInstance().notifyItemChanged(resource);
                } else {
                    CxToast.makeText(getActivity(), result.getMessage()).show();
                }
            }
        });
    }

    /**
     * Passes the folder's key, cfid and name with operation 1. The editor's reply comes back to
     * onActivityResult under REQUEST_CREATE_FOLDER.
     */
    public final void openFolderEditor(Resource resource) {
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", resource.getKey());
        intent.putExtra("folderId", ResourceHelper.getFolderInfo(resource).getCfid());
        intent.putExtra("folderName", ResourceHelper.getFolderInfo(resource).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Chooses the warning text, then shows the confirm dialog. A non-empty folder is stopped early
     * by canDeleteResource. Course contents get the course message. Clazz contents with isretire 0
     * get a toast and no dialog; other Clazz contents get the comment message. Any other contents
     * get the built-in text. Nothing is deleted until the dialog's positive button is pressed.
     */
    public void confirmDelete(final Resource resource) {
        if (!canDeleteResource(resource)) return;
        String message = null;
        boolean isFolder = StringUtils3.isEqual(resource.getCataid(), "100000017");
        if (isFolder) {
            message = getString(com.elnoren.mobile.R.string.delete_course_folder);
            showDeleteDialog(resource, message);
            return;
        }
        Object contents = resource.getContents();
        if (contents instanceof Course) {
            message = getString(com.elnoren.mobile.R.string.delete_course);
        } else if (contents instanceof Clazz) {
            if (((Clazz) contents).isretire == 0) {
                CxToast.makeText(getActivity(), "教师不允许退课").show();
                return;
            }
            message = getString(com.elnoren.mobile.R.string.comment__delete_message);
        } else {
            message = "真的要删除课程吗(>﹏<)";
        }
        showDeleteDialog(resource, message);
    }

    public final void hideSoftInput() {
        // Uses the window token of the activity's root decor view, so it hides the keyboard for
        // whatever field has focus. It needs an attached activity.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * On success the whole course list is reloaded rather than patched. The reload comes back
     * through onCoursesLoaded, which reruns the current search.
     */
    public final void toggleCourseTop(Resource item) {
        ResourceRedCountManager.getInstance().toggleTopSign(getActivity(), item, new ResourceRedCountManager.TopSignCallback() {

            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopSignResult(Resource resource, Result result) {
                if (!isAdded()) return;

                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    reloadCourses();
                } else {
                    CxToast.makeText(getActivity(), result.getMessage()).show();
                }
            }
        });
    }

    public final void openCourseFolder(Resource item) {
        // Only folder items open anything. Any other item is ignored here. The new screen gets
        // this fragment's mode and from set to 1.
        boolean isFolder = StringUtils3.isEqual(item.getCataid(), "100000017");
        if (isFolder) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("resource", item);
            bundle.putInt("mode", mode);
            bundle.putInt("from", 1);
            Intent intent = new Intent(getActivity(), ResCourseFragment.class);
            intent.putExtras(bundle);
            FragmentIntents.startFragmentActivity(getContext(), intent);
        }
    }

    public void performSearch() {
        // With no loaded data it returns before touching the tip or the list, so the tip set by
        // onCoursesLoaded stays.
        if (allResources == null || allResources.isEmpty()) {
            return;
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        // An empty keyword clears the results at once, without starting a thread.
        if (StringUtils3.isEmpty(keyword)) {
            displayedList.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // Copied on the calling thread so that the worker reads a fixed list.
        final List<Resource> snapshot = new ArrayList<>(allResources);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // The snapshot of the keyword lets the loop detect that a newer search started.
                // The list is scanned from a copy taken on the UI thread, so clearing or refilling
                // allResources does not affect it.
                String word = keyword;
                final List<Resource> resultList = new ArrayList<Resource>();
                for (Resource res : snapshot) {
                    if (!StringUtils3.isEqual(word, keyword)) { // 词变了
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    // Contents are parsed from the cataid. Items that are not a Course, Clazz or
                    // FolderInfo are skipped and never match.
                    Object contents = ResourceClassBridge.parseContentByCataid(res);
                    String name = null;
                    if (contents instanceof Course) {
                        name = ((Course) contents).name;
                    } else if (contents instanceof Clazz) {
                        name = ((Clazz) contents).course.name;
                    } else if (contents instanceof FolderInfo) {
                        name = ((FolderInfo) contents).getFolderName();
                    } else {
                        continue;
                    }
                    String teacherfactor = "";
                    // The teacherfactor text joins the searchable text only for cataid 100000002.
                    if (res.getCataid().equals("100000002")) {
                        if (contents instanceof Course) {
                            teacherfactor = ((Course) contents).teacherfactor;
                        } else if (contents instanceof Clazz) {
                            teacherfactor = ((Clazz) contents).course.teacherfactor;
                        }
                    }
                    // Example: name "Physics" with teacherfactor "X" gives "Physics X". The
                    // keyword "sic" matches it, because both sides are upper-cased before
                    // contains.
                    StringBuilder sbtext = new StringBuilder("");
                    if (!StringUtils3.isEmpty(name)) {
                        sbtext.append(name);
                    }
                    if (!StringUtils3.isEmpty(teacherfactor)) {
                        sbtext.append(" " + teacherfactor);
                    }
                    String text = sbtext.toString();
                    // An item with no name and no teacherfactor cannot match, so it is skipped.
                    // The keyword is checked again before going on.
                    if (StringUtils3.isEmpty(text)) {
                        if (!StringUtils3.isEqual(word, keyword)) { // 词变了
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        continue;
                    }
                    if (text.toUpperCase().contains(word.toUpperCase())) {
                        resultList.add(res);
                    }
                }
                // The result lists are touched only through the handler, so adapter updates do not
                // run on the worker thread.
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Moves folder hits to the end. The backward scan keeps unvisited indexes
                        // stable while removing, which also reverses the folders' order. Example:
                        // [F1, C1, F2] gives folders [F2, F1] and a result of [C1, F2, F1].
                        List<Resource> folders = new ArrayList<>();
                        for (int i = resultList.size() - 1; i >= 0; i--) {
                            Resource res = resultList.get(i);
                            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                                folders.add(res);
                                resultList.remove(i);
                            }
                        }
                        resultList.addAll(folders);
                        displayedList.clear();
                        // Outside mode 26928, filterCourses keeps only items whose contents is a
                        // Course, so folders and Clazz matches found above are dropped there.
                        List<Resource> shownList = mode == 26928 ? resultList : filterCourses(resultList);
                        displayedList.addAll(shownList);
                        adapter.notifyDataSetChanged();
                        // The tip shows the text last set on it; here no new text is set.
                        if (displayedList.isEmpty()) {
                            emptyTipView.setVisibility(View.VISIBLE);
                        } else {
                            emptyTipView.setVisibility(View.GONE);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * The listener is called from onItemClick in mode 26928 with the current keyword.
     */
    public void setSearchListener(UpdateSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Cancel only dismisses the dialog. Delete dismisses it and then runs deleteResource with the
     * same resource.
     */
    public final void showDeleteDialog(final Resource resource, String message) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleText(getString(com.elnoren.mobile.R.string.comment_reminder));
        dialog.addMessage(message);
        dialog.setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteResource(resource);
            }
        });
        dialog.show();
    }

    /**
     * The adapter gets the new key even when it is empty. An empty word returns before
     * performSearch, so displayedList keeps its previous rows.
     */
    public void search(String word) {
        keyword = word;
        adapter.setSearchKey(keyword);
        if (StringUtils3.isEmpty(word)) return;
        performSearch();
    }

    @Override
    public void onItemClick(View parent, int position) {
        if (position > allResources.size()) {
            return;
        }
        Resource resource = displayedList.get(position);
        if (mode == 26928) {
            if (null != resource) {
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 26928);
                    bundle.putInt("from", 1);
                    bundle.putParcelable("resource", resource);
                    Intent intent = new Intent(getActivity(), ResCourseFragment.class);
                    intent.putExtras(bundle);
                    FragmentIntents.startFragmentActivity(getContext(), intent);
                } else {
                    resourceOpener.openWithLoginCheck(getContext(), this, resource);
                }
                if (searchListener != null) {
                    searchListener.onKeywordUpdated(keyword);
                }
            }
        } else if (mode == 26929) {
            Object contents = resource.getContents();
            Course course = null;
            if (contents instanceof Course) {
                course = (Course) contents;
            } else if (contents instanceof Clazz) {
                course = ((Clazz) contents).course;
            }
            CourseChapterSelectorActivity.startFromFragment(this, course, REQUEST_SELECT_CHAPTER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_CHAPTER) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().notifyRefresh();
                String key = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                for (Resource res : allResources) {
                    if (StringUtils3.isEqual(res.getCataid(), "100000017") && StringUtils3.isEqual(res
                            .getKey(), key)) {
                        FolderInfo info = (FolderInfo) res.getContents();
                        info.setFolderName(folderName);
                        res.setContent(GsonHolder.gson().toJson(info));
                        resourceHelper.updateResource(res);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        // Reached for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyCourseManager.getInstance().addCourseLoadListener(resourceListener);
        MyCourseManager.getInstance().addResourceListener(resourceChangeListener);
        resourceHelper = new CourseResourceDao(getActivity());
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls wrap the handler body. Only the back button
        // does anything here: it hides the keyboard.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(backButton)) {
            hideSoftInput();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        // Removes the listeners registered in onAttach so the manager no longer calls back into
        // this fragment.
        MyCourseManager.getInstance().removeCourseLoadListener(resourceListener);
        MyCourseManager.getInstance().removeResourceListener(resourceChangeListener);
        super.onDestroy();
    }

    public final boolean canDeleteResource(Resource resource) {
        // Only folders are checked. A folder with a non-empty child list is refused with an
        // OK-only dialog. A null child list counts as empty. Non-folders always pass.
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) { // 删除文件夹时不能有资源
            if (resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
                CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setTitleText("提示");
                dialog.addMessage("文件夹中存在课程不允许删除");
                dialog.setPositiveButton(com.elnoren.mobile.R.string.ok, null);
                dialog.show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end instrumentation calls bracket super so that the lifecycle step is
        // timed.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.SearchMyCourseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.SearchMyCourseFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.SearchMyCourseFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.SearchMyCourseFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 更新搜索关键词监听
     */
    public interface UpdateSearchListener {
        /**
         * Receives the keyword that was active when a result was opened.
         */
        void onKeywordUpdated(String keyword);
    }

    /**
     * Returns a new list holding only entries whose contents is a Course; the input is not
     * changed. When filterCourse is true, roletype must also be 1. Example: [Course roletype 1,
     * Course roletype 3, Clazz, folder] gives the first entry only, or both Course entries when
     * filterCourse is false.
     */
    public final List<Resource> filterCourses(List<Resource> courses) {
        List<Resource> filteredCourses = new ArrayList<>();
        for (Resource res : courses) {
            Object contents = res.getContents();
            if (contents instanceof Course) {
                Course course = (Course) contents;
                if (filterCourse) {
                    if (course.roletype == 1) {
                        filteredCourses.add(res);
                    }
                } else {
                    filteredCourses.add(res);
                }
            }
        }
        return filteredCourses;
    }
}
