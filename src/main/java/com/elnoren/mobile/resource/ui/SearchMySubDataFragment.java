/*
 * Shows a keyword-filtered list of the user's saved resources, matching each item's title and
 * publisher against a keyword set from outside through setKeyword. onCreateView reads folderId
 * from the arguments, builds the views and adapter, then fills allResources. It loads either the
 * folder contents through ResourceManager or, for the -65281 marker, recent-access log entries
 * from ResourceLogDao on a background thread. Either load calls loadSearchResources if a keyword
 * is already set. That method snapshots allResources into searchSource, scans it on a worker
 * thread and posts the matches through handler into searchResults, the list ResourceAdapter3
 * displays. Swipe callbacks from the adapter delete, move, rename or subscribe items, and log
 * deletions set changed so finish reports a "changed" result to the host activity.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ChildFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.resource.ActionResultTask;
import com.elnoren.mobile.resource.FolderManager;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.favorite.RssPrefs;

import app.json.JsonUtils;

import app.resource.db.ResourceDao;
import app.resource.db.ResourceLogDao;

/**
 * 搜索我订阅中的内容
 */
@Deprecated
@NBSInstrumented
public class SearchMySubDataFragment extends ChildFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Host activity captured in onAttach; dialogs, DAO lookups, results and finish all go through
     * it, so those calls assume the fragment is attached.
     */
    public Activity activity;

    public Button backButton;
    public SwipeListView listView;
    public View waitView;
    public TextView tipView;
    /**
     * Bound to the looper of the thread that constructs the fragment; worker threads post their
     * results through it so the lists, adapter and views are touched on that thread.
     */
    public Handler handler = new Handler();

    /**
     * 文件柜全部内容
     */
    public List<Resource> allResources = new ArrayList<>();
    /**
     * Backed by searchResults, not allResources, so only the current matches are ever shown.
     */
    public ResourceAdapter3 adapter;
    public ResourceOpener resourceOperator = new ResourceOpener();

    /**
     * Placeholder built once by getFolderResource and returned for every item whose cfid is -1.
     */
    public Resource rootResource;

    /**
     * 点击事件发生的资源
     */
    public Resource currentResource;
    /**
     * Set to true only by delete; canHandleBack returns it and finish turns it into an activity
     * result.
     */
    public boolean changed;

    /**
     * Copy of allResources that the worker thread scans, so the scan does not iterate the list the
     * UI thread replaces.
     */
    public List<Resource> searchSource = new ArrayList<>();
    /**
     * Matches from the last finished scan and the adapter's backing list; created in initAdapter,
     * which must run before any search or delete.
     */
    public List<Resource> searchResults;
    /**
     * Prevents overlapping scans; every exit path of loadSearchResources, including the posted
     * completion, sets it back to false.
     */
    public boolean searching;
    /**
     * Live search term; the worker keeps its own copy and compares it with this field to notice a
     * change mid-scan.
     */
    public String keyword;

    /**
     * Asks FolderManager how many saved resources sit under a folder id; deleteRecord uses the
     * count to decide whether to ask for confirmation.
     */
    public ResourceAdapter3.CollectCountProvider collectCountProvider = new ResourceAdapter3.CollectCountProvider() {
        @Override
        public int getCollectCount(long cfid) {
            return FolderManager.getInstance().getResourceCount(cfid);
        }
    };

    /**
     * Optional; told the current keyword whenever a match is opened.
     */
    public SearchUpdateListener updateListener;
    /**
     * Taken from the "folderId" argument; stays 0 when no arguments bundle was given.
     */
    public long folderId;
    public NBSTraceUnit traceUnit;

    /**
     * The bundle should carry "folderId"; it is stored as the fragment arguments so onCreateView
     * can read it again after recreation.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new SearchMySubDataFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is inside the traced section.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.SearchMySubDataFragment", container);
        // Reuses a view already returned by getView(), so inflation, adapter setup and loading run
        // only when a new view has to be built.
        View content = getView();
        Bundle data = getArguments();
        if (data != null) {
            this.folderId = data.getLong("folderId");
        }
        if (content == null) {
            content = inflater.inflate(R.layout.subsription_data_search, container, false);
            initViews(inflater, content);
            initAdapter();
            // -65281 selects the recent-access list instead of a folder; loadRecentResources
            // stamps the same value onto each entry so onItemDelete can recognise them later.
            if (folderId == -65281L) {
                loadRecentResources();
            } else {
                loadResources();
            }
        }
        // A reused view may still be attached to an old container; it is detached first because a
        // view can have only one parent.
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            parent.removeView(content);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.SearchMySubDataFragment");
        return content;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.SearchMySubDataFragment");

        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.SearchMySubDataFragment");

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);

        super.onPause();

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.resource.ui.SearchMySubDataFragment", this);

        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.SearchMySubDataFragment");

    }

    public final void initViews(LayoutInflater inflater, View content) {
        // The header is hidden for good; the wait spinner and the tip start hidden and only the
        // tip is shown later, when there is nothing to list.
        content.findViewById(R.id.headerBar).setVisibility(View.GONE);
        waitView = content.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        listView = (SwipeListView)
                content.findViewById(R.id.listView);
        backButton = (Button) findViewIn(content, R.id.btnBack);
        backButton.setOnClickListener(this);
        // Pull-to-refresh and long-click mode are off and only right swipes open the item actions;
        // plain taps go to onItemClick.
        listView.setRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.setOpenLongClickMod(false);
        listView.setOnItemClickListener(this);
        tipView = (TextView) content.findViewById(R.id.tvTip);
        tipView.setVisibility(View.GONE);
    }

    @Override
    public boolean canHandleBack() {
        return changed;
    }

    public final void initAdapter() {
        // searchResults is created here and handed to the adapter by reference, so later code must
        // clear and refill this same list instead of replacing it.
        searchResults = new ArrayList<>();
        resourceOperator.setStartFragmentListener(onStartFragmentInChildListener);
        adapter = new ResourceAdapter3(activity, searchResults);
        adapter.setCheckable(false);
        adapter.setAdapterListener(itemListener);
        // Lets the adapter look up the folder an item lives in through getFolderResource and open
        // that folder when it is tapped.
        adapter.setSourceResolver(new ResourceAdapter3.SourceResolver() {
            @Override
            public Resource resolve(Resource resource) {
                if (resource == null) return null;
                return getFolderResource(resource);
            }

            @Override
            public void onFolderClick(Resource folder) {
                if (folder != null) {
                    open(folder);
                }
            }
        });
        listView.setAdapter(adapter);
        // Any touch on the list dismisses the soft keyboard; returning false leaves scrolling and
        // item clicks to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    public final void hideKeyboard() {
        // Uses getActivity(), so it requires an attached fragment; the keyboard is hidden from the
        // decor view's root window token.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    public final void refresh() {
        // Always reloads folder contents through loadResources, whichever list the fragment first
        // showed.
        loadResources();
    }

    public final void loadResources() {
        // onPrepared is ignored; onLoaded replaces allResources with the loaded list and shows the
        // tip text when nothing came back, otherwise reruns the search if a keyword is already
        // set.
        ResourceManager.getInstance().loadResourcesInFolders(getActivity(), new ResourceManager.ResourcesCallbacks() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onLoaded(Context appContext, List<Resource> resources, Account account) {
                allResources.clear();
                allResources.addAll(resources);
                if (allResources.isEmpty()) {
                    tipView.setText("没有可以检索的内容");
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    if (keyword != null) {
                        loadSearchResources();
                    }
                }
            }
        });
    }

    public final void loadRecentResources() {
        // Guests load nothing, so allResources stays empty and no tip is shown.
        if (AccountManager.getInstance().isGuest()) return;
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                final Gson gson = JsonUtils.getGson();
                // Log rows are read off the main thread for the current uid; each row's JSON is
                // decoded with the shared Gson, entries that throw are printed and skipped, and
                // null results are dropped.
                List<ResourceLog> resourceLogs = ResourceLogDao.getInstance(activity).queryRecent(AccountManager.getInstance().getAccount().getUid());
                final List<Resource> resources = new ArrayList<>();
                for (ResourceLog resourceLog : resourceLogs) {
                    try {
                        Resource resource = gson.fromJson(resourceLog.getResourceJson(), Resource.class);
                        if (resource != null) {
                            // Marks the entry as a recent-access record; onItemDelete checks this
                            // value to delete the log row directly.
                            resource.setCfid(-65281L);
                            resources.add(resource);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Results go back through handler; the isAdded check skips the update if the
                // fragment was detached while the worker ran.
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (isAdded()) {
                            allResources.clear();
                            allResources.addAll(resources);
                            if (allResources.isEmpty()) {
                                tipView.setText("没有可以检索的内容");
                                tipView.setVisibility(View.VISIBLE);
                            } else {
                                if (keyword != null) {
                                    loadSearchResources();
                                }
                            }
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * With flag "single", removes one log row matched by uid, cataid and unitId, plus the first
     * matching entry from allResources and from searchResults; any other flag removes all of the
     * user's log rows and empties both lists. Guests change nothing.
     */
    public final void delete(String flag, String unitId, String cataid) {
        if (AccountManager.getInstance().isGuest()) return;
        if ("single".equals(flag)) {
            ResourceLogDao.getInstance(activity).deleteByKey(AccountManager.getInstance().getAccount().getUid(), cataid, unitId);
            // Entries match on key equal to unitId and cataid equal to cataid; the break means
            // only the first match in each list is removed.
            Iterator<Resource> iterator = allResources.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (StringUtils3.isEqual(resource.getKey(), unitId) && StringUtils3.isEqual(resource.getCataid(), cataid)) {
                    iterator.remove();
                    break;
                }
            }
            iterator = searchResults.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (StringUtils3.isEqual(resource.getKey(), unitId) && StringUtils3.isEqual(resource.getCataid(), cataid)) {
                    iterator.remove();
                    break;
                }
            }
        } else {
            ResourceLogDao.getInstance(activity).deleteByUser(AccountManager.getInstance().getAccount().getUid());
            allResources.clear();
            searchResults.clear();
        }
        // The adapter is refreshed for either flag; the tip appears once no match is left, and
        // changed makes finish report the deletion.
        adapter.notifyDataSetChanged();
        if (searchResults.isEmpty()) {
            tipView.setVisibility(View.VISIBLE);
        }
        changed = true;
    }

    /**
     * Casts the contents to FolderInfo, so it is only for folder items. A folder holding saved
     * resources gets a dialog stating the count, where cancel only dismisses and confirm closes
     * the swipe row and removes; an empty folder is removed at once.
     */
    public final void deleteRecord(final int position, final Resource data) {

        // 文件夹中的收藏数
        int collectCount = collectCountProvider.getCollectCount(
                ((FolderInfo) data.getContents()).getCfid());

        if (collectCount > 0) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.addMessage("" + collectCount
                    + "个收藏，是否全部删除？");
            dialog.setNegativeButton(getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            dialog.setPositiveButton(getString(R.string.comment_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.closeItem();
                            removeFromFolder(position, data);
                        }
                    });
            dialog.show();
        } else {
            listView.closeItem();
            removeFromFolder(position, data);
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);

        // Only the back button is handled; the NBS calls bracket every click for tracing.
        if (view.equals(backButton)) {
            onChildBackPressed();
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onChildBackPressed() {
        // The keyboard is hidden first so it does not stay on screen after the activity finishes.
        hideKeyboard();
        finish();
    }

    public void finish() {
        // The "changed" flag is sent back in a bundle under "data" only when something was
        // deleted; otherwise no result is set before finishing.
        if (changed) {
            Bundle data = new Bundle();
            data.putBoolean("changed", changed);
            Intent result = new Intent();
            result.putExtra("data", data);
            activity.setResult(Activity.RESULT_OK, result);
        }
        activity.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (position > allResources.size()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // The tapped match is opened, then updateListener, if set, receives the keyword that
        // produced it.
        Resource resource = searchResults.get(position);
        if (resource != null) {
            open(resource);
            if (this.updateListener != null) {
                this.updateListener.onKeywordChanged(keyword);
            }
        }

        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * 根据资源获取资源所在文件夹
     *
     * @param resource
     * @return
     */
    public final Resource getFolderResource(Resource resource) {
        // Returns null for a null resource or while allResources is empty, even for root items.
        // Items with cfid -1 get the cached root placeholder; any other cfid triggers a linear
        // scan for a folder node whose FolderInfo cfid equals it, and the first such node wins.
        if (resource == null || allResources == null || allResources.isEmpty()) return null;
        if (resource.getCfid() == -1L) {
            // The placeholder is built once: cfid -2, and content holding a FolderInfo with cfid
            // -1 named from R.string.note_root, serialised to JSON with the shared Gson.
            if (rootResource == null) {
                rootResource = new Resource();
                rootResource.setCataid("");
                rootResource.setKey("");
                rootResource.setCfid(-2L);
                FolderInfo folderInfo = new FolderInfo();
                folderInfo.setCfid(-1L);
                folderInfo.setFolderName(getString(R.string.note_root));
                rootResource.setContent(JsonUtils.getGson().toJson(folderInfo));
            }
            return rootResource;
        } else {
            // Example: an item with cfid 12 returns the first node that passes the cataid test and
            // whose parsed FolderInfo has cfid 12; null nodes are skipped and null is returned if
            // none matches.
            for (Resource node : allResources) {
                if (node == null) {
                    continue;
                }
                if (StringUtils3.isEqual("", node.getCataid())) {
                    FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(node);
                    if (folderInfo != null && resource.getCfid() == folderInfo.getCfid()) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    public final void open(Resource resource) {
        // Items whose cataid matches the compared constant open FolderShelfParentActivity with the
        // resource parcelled in a "data" bundle; every other item goes through ResourceOpener,
        // which checks the login first.
        if (StringUtils3.isEqual(resource.getCataid(), "")) {
            Bundle data = new Bundle();
            data.putParcelable("resource", resource);
            Intent intent = new Intent(activity, FolderShelfParentActivity.class);
            intent.putExtra("data", data);
            activity.startActivity(intent);
        } else {
            resourceOperator.openWithLoginCheck(getContext(), this, resource);
        }
    }

    /**
     * Only stores the term; loadSearchResources must be called for the list to change.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns at once if detached or finishing, or if a scan is already running. A changed keyword
     * is picked up by the running scan's checks, so at most one worker thread scans at a time.
     */
    public void loadSearchResources() {
        if (isDetachedOrFinishing()) {
            return;
        }
        if (searching) return;
        searching = true;
        // The snapshot is recopied only when it is empty or its size differs from allResources;
        // the check compares counts, not contents.
        if (searchSource.isEmpty() || searchSource.size() != allResources.size()) {
            searchSource.clear();
            searchSource.addAll(allResources);
        }

        // Nothing to scan, so the guard is released and the list is left as it was.
        if (searchSource.isEmpty()) {
            searching = false;
            return;
        }

        tipView.setVisibility(View.GONE);

        // An empty keyword clears the results synchronously without starting a thread.
        if (StringUtils3.isEmpty(keyword)) {
            searchResults.clear();
            adapter.notifyDataSetChanged();
            searching = false;
            return;
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // kw is the keyword at scan start. On each item the worker compares it with the
                // live field, and on a mismatch drops the partial list, releases the guard and
                // posts a fresh loadSearchResources, so only the newest keyword's results are
                // published.
                final String kw = keyword;
                final List<Resource> list = new ArrayList<>();
                for (Resource resource : searchSource) {
                    if (!StringUtils3.isEqual(kw, keyword)) {
                        searching = false;
                        handler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                loadSearchResources();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    // The title comes from the runtime type of the parsed content; a type not
                    // listed here leaves the title empty.
                    Object object = ResourceClassBridge.parseContentByCataid(resource);
                    String title = "";
                    if (object instanceof AppInfo) {
                        title = ((AppInfo) object).getName();
                    } else if (object instanceof Course) {
                        title = ((Course) object).name;
                    } else if (object instanceof Clazz) {
                        title = ((Clazz) object).course.name;
                    } else if (object instanceof RssChannelInfo) {
                        title = ((RssChannelInfo) object).getChannel();
                    } else if (object instanceof ResVideo) {
                        title = ((ResVideo) object).getTitle();
                    } else if (object instanceof ResWeb) {
                        title = ((ResWeb) object).getResTitle();
                    } else if (object instanceof FolderInfo) {
                        title = ((FolderInfo) object).getFolderName();
                    } else if (object instanceof Region) {
                        title = ((Region) object).getName();
                    } else if (object instanceof ResTopic) {
                        title = ((ResTopic) object).getTitle();
                    } else if (object instanceof ResNote) {
                        title = ((ResNote) object).getTitle();
                    } else if (object instanceof YunPan) {
                        title = ((YunPan) object).getName();
                    }

                    String publisher = "";
                    if (resource.getCataid().equals("")) {
                        publisher = ((AppInfo) object).getAuthor();
                    } else if (resource.getCataid().equals("")) {
                        if (object instanceof Course) {
                            publisher = ((Course) object).teacherfactor;
                        } else if (object instanceof Clazz) {
                            publisher = ((Clazz) object).course.teacherfactor;
                        }
                    } else if (resource.getCataid().equals("")) {
                        publisher = ((RssChannelInfo) object).getVideoOwner();

                    } else if (resource.getCataid().equals("")) {
                        publisher = ((ResVideo) object).getCreator();

                    } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        publisher = ((Region) object).getCreatorName();

                    } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        publisher = ((ResTopic) object).getCreaterName();

                    } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        publisher = ((ResNote) object).getCreaterName();

                    } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        publisher = ((YunPan) object).getAuthor();
                    }


                    // The searchable text is the title followed by a space and the publisher, each
                    // only if non-empty; with title "Algebra" and publisher "Dept" it is "Algebra
                    // Dept".
                    StringBuilder builder = new StringBuilder("");
                    if (!StringUtils3.isEmpty(title)) {
                        builder.append(title);
                    }
                    if (!StringUtils3.isEmpty(publisher)) {
                        builder.append(" " + publisher);
                    }

                    String result = builder.toString();
                    // Items with no text can never match; they are skipped after the same
                    // keyword-change check as above.
                    if (StringUtils3.isEmpty(result)) {
                        if (!StringUtils3.isEqual(kw, keyword)) {
                            searching = false;
                            handler.post(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    loadSearchResources();
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            });
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        continue;
                    }
                    // The match is a case-insensitive substring test: "Algebra Dept" uppercases to
                    // "ALGEBRA DEPT", which contains "BRA", so keyword "bra" keeps the item.
                    if (result.toUpperCase().contains(kw.toUpperCase())) {
                        list.add(resource);
                    }
                }

                // On the handler thread, searchResults is refilled in place, the adapter is
                // notified and the tip is shown for zero matches. The guard is released and the
                // scan reruns if the keyword changed after the loop ended.
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        searchResults.clear();
                        searchResults.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (searchResults.isEmpty()) {
                            tipView.setVisibility(View.VISIBLE);
                        } else {
                            tipView.setVisibility(View.GONE);
                        }
                        searching = false;
                        if (!StringUtils3.isEqual(kw, keyword)) {
                            loadSearchResources();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();

    }

    /**
     * Replaces any earlier listener; null disables the notification in onItemClick.
     */
    public void setUpdateListener(SearchUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Receives the adapter's row actions; each swipe action closes the open row through
     * listView.closeItem when it finishes or starts its dialog.
     */
    public ResourceAdapter3.AdapterListener itemListener = new ResourceAdapter3.AdapterListener() {
        @Override
        public void onSharedEntry() {
            // Opens the shared area by passing ResourceOpener a synthetic resource whose only set
            // field is the cataid tag, then logs an analytics event.
            Resource resource = new Resource();
            resource.setCataid("SHAREDDATA_TAG");
            resourceOperator.openWithLoginCheck(getContext(), SearchMySubDataFragment.this, resource);
            MobclickAgent.onEvent(activity, "getIntoSharedResource");
        }

        @Override
        public void onItemSelected(int position, Resource resource) {

        }

        @Override
        public void onItemDelete(final int position, final Resource resource) {
            // Recent-access entries carry the marker cfid, so they skip the confirmation dialog
            // and only their log row and list entries are removed.
            if (resource.getCfid() == -65281L) {
                // 删除记录
                delete("single", resource.getKey(), resource.getCataid());
                listView.closeItem();
                return;
            }
            // Items whose cataid matches the compared constant go through deleteRecord, which
            // counts the folder's contents before removing it.
            if (StringUtils3.isEqual(resource.getCataid(), "")) {
                deleteRecord(position, resource);
                return;
            }
            // The default prompt is replaced when the cataid test passes and the content's author
            // puid equals the current account's puid.
            String deleteMessage = getString(R.string.something_xuexitong_isremoveclloction, "");
            if (StringUtils3.isEqual(resource.getCataid(), "")
                    && ResourceClassBridge.getAuthorPuid(resource.getContent()) != null
                    && ResourceClassBridge.getAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())) {
                deleteMessage = getString(R.string.something_xuexitong_isdeleteclloction, "");
            }
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.addMessage(deleteMessage);
            // Cancel closes the swiped row without removing anything; confirm closes it and calls
            // removeFromFolder with the row's position.
            customerDialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listView.closeItem();
                }
            });
            customerDialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeItem();
                    removeFromFolder(position, resource);
                }
            });
            customerDialog.show();
        }

        @Override
        public void onItemMove(int position, Resource resource) {
            // currentResource must be set before moveToFolder, whose dialog callback reads it
            // rather than a parameter.
            listView.closeItem();
            currentResource = resource;
            moveToFolder(position);
        }

        @Override
        public void onItemRename(int position, Resource resource) {
            listView.closeItem();
            // Only items passing the cataid test can be renamed; they open CreateFolderActivity
            // with the resource under "resFolder", and other items just close the row.
            if (StringUtils3.isEqual(resource.getCataid(), "")) {
                Intent intent = new Intent(activity, CreateFolderActivity.class);
                intent.putExtra("resFolder", resource);
                startActivity(intent);
            }
        }

        @Override
        public void onDismiss(Resource resource) {
            listView.closeItem();
        }

        @Override
        public void onSubscribe(Resource resource) {
            // Returns without subscribing when the user-name check fails. The success toast is
            // shown from onFailure when result is true; onSuccess does nothing.
            if (!UserNameChecker.ensureUserName(getContext(), false)) {
                return;
            }
            ResourceManager.getInstance().subscribeResource(getActivity(), resource, -1, new ResourceManager.ResourceOperationCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Context appContext, List<Resource> resources, boolean result, String data) {

                }

                @Override
                public void onFailure(Context appContext, List<Resource> resources, boolean result, String data) {
                    if (result) {
                        CxToast.makeText(activity, R.string.add_subscription_success).show();
                    }
                }
            });
        }

        @Override
        public void onItemMoved() {

        }

        @Override
        public void onItemDropped() {

        }
    };

    public final void removeFromFolder(final int position, final Resource resource) {
        // Asks ResourceManager to delete the resource; local bookkeeping runs only when the
        // callback reports result true, with the toast text chosen by the cataid and author tests.
        ResourceManager.getInstance().deleteResource(getActivity(), resource, new ResourceManager.ResourceOperationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Context appContext, List<Resource> resources, boolean result, String data) {

            }

            @Override
            public void onFailure(Context context, List<Resource> resources, boolean result, String message) {
                if (result) {
                    if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        CxToast.makeText(getActivity(), "").show();
                    } else if (StringUtils3.isEqual(resource.getCataid(), "")
                            && ResourceClassBridge.getAuthorPuid(resource.getContent()) != null
                            && ResourceClassBridge.getAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())) {
                        CxToast.makeText(getActivity(), "").show();
                        // When the current user is the author, the downloaded zip and unpacked
                        // folder of the first returned resource are deleted as well; the list is
                        // assumed to hold at least one entry.
                        Resource rsMoved = resources.get(0);
                        deleteDownloadedFiles(rsMoved.getCataid(), rsMoved.getKey());
                    } else {
                        CxToast.makeText(getActivity(), R.string.cancel_subscription).show();
                    }
                    // position indexes searchResults, so it must be the row position the adapter
                    // reported for this resource.
                    Resource removedResource = searchResults.remove(position);
                    adapter.notifyDataSetChanged();
                    if (removedResource != null) {
                        // The same object is removed from allResources by equals lookup on a copy;
                        // if it is not found, allResources is left untouched.
                        List<Resource> _data = new ArrayList<>();
                        _data.addAll(allResources);
                        int index = _data.indexOf(removedResource);
                        if (index >= 0 && index < _data.size()) {
                            _data.remove(index);
                            allResources.clear();
                            allResources.addAll(_data);
                            _data.clear();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the folder picker for currentResource. Choosing a folder updates its cfid, drops the
     * entry at position from allResources and, while attached, toasts, stamps both RssPrefs
     * versions with the current time and reloads. It then stores a new order locally and sends the
     * move request.
     */
    public final void moveToFolder(final int position) {
        ResourceFolderDialog resourceFolderDialog = new ResourceFolderDialog(getActivity());
        resourceFolderDialog.setTitleId(R.string.sub_moveToFolder);
        resourceFolderDialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(long cxid, Resource data) {
                currentResource.setCfid(cxid);
                allResources.remove(position);
                if (isAdded()) {
                    CxToast.makeText(activity, "").show();
                    RssPrefs.setSubRefreshVersion(activity, System.currentTimeMillis());
                    RssPrefs.setSubscriptionVersion(activity, System.currentTimeMillis());
                    refresh();
                }
                // The moved item takes the value ResourceDao.nextOrder returns; the local row is
                // updated before the server request.
                currentResource.setOrder(ResourceDao.getInstance(activity).nextOrder());
                ResourceDao.getInstance(activity).updateFolderOrder(currentResource);
                ActionResultTask task = new ActionResultTask();
                // The move request is sent with cookies enabled, and the URL carries the target
                // folder id, the item key and the cataid.
                task.setSetCookies(true);
                task.execute(ApiUrls.moveFolderUserSubsWithCfidUrl(activity, cxid, currentResource.getKey(), currentResource.getCataid()));
            }
        });
        // Creating a folder from inside the dialog reloads the list so the new folder is shown.
        resourceFolderDialog.setOnCreatedFolderListener(new FolderMoveDialog.OnFolderCreatedListener() {
            @Override
            public void onFolderCreated() {
                refresh();
            }
        });
        List<Resource> resources = new ArrayList<>();
        resources.add(currentResource);
        // The dialog starts from the item's current folder, and the one-element list tells it
        // which resource is being moved.
        resourceFolderDialog.showDialogFull(currentResource.getCfid(), -1L, false, true, resources);
    }

    /**
     * 删除资源已下载的压缩包及解压后的文件
     */
    public final void deleteDownloadedFiles(String cataId, String key) {
        // Acts only when the cataid matches the compared constant and the key is non-null. The
        // unpacked folder is the stripped key inside the subscription directory, and the zip is
        // the stripped key plus ".zip" in the temporary subscription directory; either is deleted
        // only if it exists.
        if ("".equals(cataId) && key != null) {
            String fileName = stripKeyPrefix(key);
            String zipPath = new File(DownloadDirs.getTempSubscriptDir(getContext()).getDirectory(), fileName + ".zip").getAbsolutePath();
            File folder = new File(DownloadDirs.getSubscriptDir(getContext()).getDirectory(), fileName);
            File zipFile = new File(zipPath);
            if (folder.exists()) {
                VideoUploadHelper.deleteRecursively(folder);
            }
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
    }

    /**
     * 去掉 key 中第一个 "_" 及其之前的部分
     */
    public final String stripKeyPrefix(String key) {
        // Keeps what follows the first underscore: "123_abc_d" gives "abc_d" and "_x" gives "x", a
        // key without an underscore is returned unchanged, and a null key throws.
        int index = key.indexOf("_");
        if (index != -1) {
            index++;
            key = key.substring(index);
        }
        return key;
    }

    /**
     * Implemented by the host to learn which keyword led the user to open an item.
     */
    public interface SearchUpdateListener {
        void onKeywordChanged(String keyword);
    }
}
