/*
 * Searches the user's own resources, courses, groups, notes and contacts for one keyword and shows
 * them in a single list. Each section shows up to three matches under a header row, plus a row
 * that opens a full search screen when there are more. onQueryChanged stores the keyword and
 * starts one search per section. Resources, courses and groups are filtered on worker threads from
 * lists that helper objects load and return through the OnDataReadyListener fields, which then run
 * the search again. Notes are queried from NoteDataManager and contacts through
 * RecentContactsHelper. Each search refills its lists in place, notifies the adapter and updates
 * the empty tip, and a per-section searching flag keeps runs from overlapping.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ListSeparation;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupListLoader;
import com.elnoren.mobile.resource.home.GroupOnLineSearchActivity;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.main.CourseListHelper;
import com.elnoren.mobile.main.OnDataReadyListener;
import com.elnoren.mobile.main.RecentContactsHelper;
import com.elnoren.mobile.main.ResourceListHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.MyCourseSearchActivity;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactPersonSearchActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event2.NoteBookContext;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Helpers are created in onAttach, the list is built in onCreateView, and observers and the
 * EventBus registration are released in onDestroy. Every search depends on the helpers, so
 * onAttach must run before any query arrives.
 */
@NBSInstrumented
@Deprecated
public class MineSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed to ValidateFriendActivity by the add-friend callback in initView.
     * onActivityResult matches it together with RESULT_OK to redraw the list.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 32912;

    /**
     * Rows shown per section before a more row appears. With 0 to 2 matches all are shown; with
     * exactly 3 all three are shown and there is no more row; with 4 or more the first three are
     * shown plus the more row.
     */
    public static final int PREVIEW_LIMIT = 3;

    /**
     * Ordinals serve as ids for the ListSeparation rows. The separators below are built with
     * ordinal() and onMoreClick compares getId() against ordinal(), so the two stay in step.
     */
    public enum SeparatorId {
        BOOK_ROOM,
        MORE_RESOURCE,
        NOTE,
        MORE_NOTE,
        GROUP,
        MORE_GROUP,
        COURSE,
        MORE_COURSE,
        CONTACT,
        MORE_CONTACT
    }

    /**
     * Passes args through setArguments. openNoteBook later copies these arguments for the notebook
     * result screen.
     */
    public static MineSearchFragment newInstance(Bundle args) {
        MineSearchFragment fragment = new MineSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onAttach with this fragment's data listeners. Each loader hands its list back
     * through the matching OnDataReadyListener field.
     */
    public CourseListHelper courseListHelper;
    public ResourceListHelper resourceListHelper;
    public GroupListLoader groupListLoader;
    public RecentContactsHelper recentContactsHelper;
    public NoteDataManager noteDataManager;
    /**
     * Obtained in onAttach and handed to RecentContactsHelper.
     */
    public LoaderManager loaderManager;

    public SwipeListView listView;
    public TextView emptyTipView;
    /**
     * Set in onAttach. Used as the context for the adapter, the note screens, the folder screen
     * and friend validation.
     */
    public Activity activity;
    public MineSearchAdapter adapter;

    /**
     * Full resource list delivered by resourceListHelper. searchResources filters a copy of it,
     * and findFolderResource scans it directly.
     */
    public List<Resource> resources = new ArrayList<>();
    /**
     * These result and preview lists, like those of the other sections, are only cleared and
     * refilled, never reassigned. The instances handed to the adapter in initView therefore stay
     * the ones that get updated.
     */
    public List<Resource> resourceResults = new ArrayList<>();
    public List<Resource> resourcePreview = new ArrayList<>();

    /**
     * Filled by courseDataListener. searchCourses iterates it directly, without taking a copy.
     */
    public List<Resource> courseSource = new ArrayList<>();
    public List<Resource> courseResults = new ArrayList<>();
    public List<Resource> coursePreview = new ArrayList<>();


    /**
     * Filled by groupDataListener and iterated directly by searchGroups.
     */
    public List<Group> groupSource = new ArrayList<>();
    public List<Group> groupResults = new ArrayList<>();
    public List<Group> groupPreview = new ArrayList<>();

    /**
     * Notebooks and notes share one section. Notebooks take preview slots first and notes fill
     * whatever slots are left.
     */
    public List<NoteBook> notebookPreview = new ArrayList<>();
    public List<NoteBook> notebookResults = new ArrayList<>();
    public List<Note> notePreview = new ArrayList<>();
    public List<Note> noteResults = new ArrayList<>();

    /**
     * contactSource holds the matches returned by the helper and is also the full contact list
     * given to the adapter. contactPreview holds at most its first PREVIEW_LIMIT entries.
     */
    public List<ContactPersonInfo> contactPreview = new ArrayList<>();
    public List<ContactPersonInfo> contactSource = new ArrayList<>();

    /**
     * Latest trimmed query. Each search compares its own argument against this value to detect a
     * newer query and start over.
     */
    public String keyword = "";
    /**
     * Bound to the looper of the thread that constructs the fragment. Worker threads post their
     * section updates through it, so the shared lists and the adapter change on that thread.
     */
    public Handler handler = new Handler();


    public ResourceOpener resourceOpener = new ResourceOpener();


    /**
     * Each flag is true while its section's search is running. A call made meanwhile returns at
     * once and relies on the running search noticing the changed keyword and restarting.
     */
    public boolean resourceSearching, courseSearching, groupSearching, noteSearching, contactSearching;

    /**
     * Set by contactDataListener once the helper has delivered results. It tells the next
     * searchContacts call to build the preview instead of searching again.
     */
    public boolean contactsLoaded;

    /**
     * Keyword of the last helper search. A mismatch with the requested keyword forces a new helper
     * search even when results are already loaded.
     */
    private String contactKeyword;

    public NBSTraceUnit traceUnit;

    /**
     * Empty input is ignored, so the previous results stay on screen. keyword gets the trimmed
     * text while the searches receive kw as given. For " math" a search sees k differ from keyword
     * and restarts with "math". Before the fragment is added keyword is still updated, but no
     * search runs.
     */
    public void onQueryChanged(String kw) {
        if (StringUtils3.isEmpty(kw)) {
            return;
        }
        keyword = kw.trim();
        if (!isAdded()) {
            return;
        }
        // The five searches run independently and each posts its own section update, so sections
        // can fill in any order.
        searchResources(kw);
        searchCourses(kw);
        searchGroups(kw);
        searchContacts(kw);
        searchNotes(kw);
    }

    //分割条目
    public ListSeparation bookRoomSeparator = new ListSeparation(SeparatorId.BOOK_ROOM.ordinal(), "书房");
    /**
     * Each section has a header row and a more row. The more row's id selects the screen that
     * onMoreClick opens.
     */
    public ListSeparation moreResource = new ListSeparation(SeparatorId.MORE_RESOURCE.ordinal(), "查看更多资料");

    public ListSeparation courseSeparator = new ListSeparation(SeparatorId.COURSE.ordinal(), "课程");
    public ListSeparation moreCourse = new ListSeparation(SeparatorId.MORE_COURSE.ordinal(), "查看更多课程");

    public ListSeparation noteSeparator = new ListSeparation(SeparatorId.NOTE.ordinal(), "笔记");
    public ListSeparation moreNote = new ListSeparation(SeparatorId.MORE_NOTE.ordinal(), "查看更多笔记");

    public ListSeparation groupSeparator = new ListSeparation(SeparatorId.GROUP.ordinal(), "小组");
    public ListSeparation moreGroup = new ListSeparation(SeparatorId.MORE_GROUP.ordinal(), "查看更多小组");

    public ListSeparation contactSeparator = new ListSeparation(SeparatorId.CONTACT.ordinal(), "通讯录");
    public ListSeparation moreContact = new ListSeparation(SeparatorId.MORE_CONTACT.ordinal(), "查看更多联系人");

    /**
     * Each of these lists holds at most one separator. It holds the header when the section's
     * preview is non-empty, or the more row when matches exceed PREVIEW_LIMIT.
     */
    public List<ListSeparation> resourceSeparators = new ArrayList<>();
    public List<ListSeparation> moreResourceSeparators = new ArrayList<>();

    public List<ListSeparation> courseSeparators = new ArrayList<>();
    public List<ListSeparation> moreCourseSeparators = new ArrayList<>();

    public List<ListSeparation> moreNoteSeparators = new ArrayList<>();
    public List<ListSeparation> noteSeparators = new ArrayList<>();

    public List<ListSeparation> groupSeparators = new ArrayList<>();
    public List<ListSeparation> moreGroupSeparators = new ArrayList<>();

    public List<ListSeparation> contactSeparators = new ArrayList<>();
    public List<ListSeparation> moreContactSeparators = new ArrayList<>();


    /**
     * 获取该资源所在的文件夹资源
     */
    public final Resource findFolderResource(Resource src) {
        // Matches on cfid: it returns the first entry with cataid "100000017", the cataid that
        // openResource sends to FolderShelfParentActivity, whose FolderInfo has the same cfid as
        // src. A src with cfid 0 or below, or an empty resources list, gives null without
        // scanning.
        if (src == null || src.getCfid() <= 0 || resources == null || resources.isEmpty()) {
            return null;
        }
        for (Resource res : resources) {
            if (res == null || !StringUtils3.isEqual("100000017", res.getCataid())) {
                continue;
            }
            // resourceToFolderInfo may return null; such entries are skipped rather than compared.
            FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(res);
            if (folderInfo != null && src.getCfid() == folderInfo.getCfid()) {
                return res;
            }
        }
        return null;
    }

    /**
     * Handles taps on a section's more row by starting that section's full search screen with the
     * current keyword. The extras differ per screen. Resources and courses get a bundle holding
     * "key" under "args". Groups get "keyword" directly in the extras. Notes and contacts get the
     * bundle both under "args" and merged into the extras, and notes also carry KEY_FROM set to
     * FROM_MINE_SEARCH.
     */
    public MineSearchAdapter.OperationListener operationListener = new MineSearchAdapter.OperationListener() {
        @Override
        public void onMoreClick(ListSeparation separation) {
            if (separation.getId() == SeparatorId.MORE_RESOURCE.ordinal()) { //查看更多资料
                Intent intent = new Intent(getActivity(), MySubDataSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", keyword);
                intent.putExtra("args", bundle);
                getActivity().startActivity(intent);
            } else if (separation.getId() == SeparatorId.MORE_COURSE.ordinal()) {
                Intent intent = new Intent(getActivity(), MyCourseSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", keyword);
                intent.putExtra("args", bundle);
                getActivity().startActivity(intent);
            } else if (separation.getId() == SeparatorId.MORE_GROUP.ordinal()) {
                Intent intent = new Intent(getActivity(), GroupOnLineSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("keyword", keyword);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } else if (separation.getId() == SeparatorId.MORE_NOTE.ordinal()) {
                Intent intent = new Intent(getActivity(), NoteSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", keyword);
                bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_MINE_SEARCH);
                intent.putExtra("args", bundle);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } else if (separation.getId() == SeparatorId.MORE_CONTACT.ordinal()) {
                Intent intent = new Intent(getActivity(), ContactPersonSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", keyword);
                intent.putExtra("args", bundle);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Runs from onCreateView and needs the activity field that onAttach sets. The section lists
     * are handed to the adapter once here, and later searches refill those same lists.
     */
    public final void initView(View viewContainer) {
        emptyTipView = viewContainer.findViewById(R.id.tv_empty_list_tip);
        listView = viewContainer.findViewById(R.id.lv_mine);

        listView.setSwipeEnabled(false);
        adapter = new MineSearchAdapter(activity,
                resourceResults, resourcePreview, resourceSeparators, moreResourceSeparators,
                courseSeparators, courseResults, coursePreview, moreCourseSeparators,
                groupSeparators, groupResults, groupPreview, moreGroupSeparators,
                noteSeparators, noteResults, notePreview, notebookResults, notebookPreview, moreNoteSeparators,
                contactSeparators, contactSource, contactPreview, moreContactSeparators
        );
        // Lets the adapter look up a resource's containing folder through findFolderResource and
        // open it through openResource. Null input returns null or does nothing.
        adapter.setFolderCallback(new MineSearchAdapter.FolderCallback() {
            @Override
            public Resource resolveFolderResource(Resource resource) {
                if (resource == null) {
                    return null;
                }
                return findFolderResource(resource);
            }

            @Override
            public void openFolder(Resource folder) {
                if (folder != null) {
                    openResource(folder);
                }
            }
        });
        listView.setAdapter(adapter);

        // Row taps go to itemClickListener, while taps on more rows come back through
        // operationListener.
        listView.setOnItemClickListener(itemClickListener);
        adapter.setOperationListener(operationListener);

        // isFriend is inverted before it reaches ValidateFriendActivity.startByUid. The screen's
        // result returns to onActivityResult under REQUEST_VALIDATE_FRIEND.
        adapter.setAddFriendListener(new MineSearchAdapter.AddFriendListener() {
            @Override
            public void onAddFriend(ContactPersonInfo contactPersonInfo, boolean isFriend) {
                ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND, contactPersonInfo.getUid(), !isFriend);
            }
        });
    }

    /**
     * Works in two phases. The first call asks recentContactsHelper to search, and
     * contactDataListener calls back here with contactsLoaded set. The second call builds the
     * preview and then clears contactsLoaded, so the next query searches through the helper again;
     * if the keyword changed in between, it searches again with the new one instead.
     */
    public final void searchContacts(final String kw) {
        if (contactSearching) {
            return;
        }
        contactSearching = true;
        if (StringUtils3.isEmpty(kw)) {
            return;
        }
        // Example: the first query "li" with nothing loaded calls the helper. When it answers,
        // contactDataListener sets contactsLoaded and calls back with "li", which now equals
        // contactKeyword, so the preview is built.
        if (!contactsLoaded || !StringUtils3.isEqual(contactKeyword, kw)) {
            contactsLoaded = false;
            contactKeyword = kw;
            // contactSearching stays true until contactDataListener clears it, so further calls
            // are ignored while the helper works.
            recentContactsHelper.search(kw);
        } else {
            contactPreview.clear();
            contactSeparators.clear();
            moreContactSeparators.clear();
            // Fewer than PREVIEW_LIMIT contacts are copied whole; otherwise only the first three
            // are taken. For example, 7 contacts give a 3-row preview plus the more row.
            if (contactSource != null && contactSource.size() < PREVIEW_LIMIT) {
                contactPreview.addAll(contactSource);
            } else {
                contactPreview.addAll(contactSource.subList(0, PREVIEW_LIMIT));
            }

            if (!contactPreview.isEmpty()) {
                contactSeparators.add(contactSeparator);
            }

            if (contactSource.size() > PREVIEW_LIMIT) {
                moreContactSeparators.add(moreContact);
            }

            contactSearching = false;
            contactsLoaded = false;

            adapter.notifyDataSetChanged();
            updateEmptyTip();
        }


    }

    /**
     * When courseSource is empty it asks courseListHelper to load and returns, and
     * courseDataListener fills courseSource and calls back with the current keyword. Otherwise
     * matching runs on a new thread over courseSource.
     */
    public final void searchCourses(final String k) {
        if (courseSearching) {
            return;
        }
        courseSearching = true;
        if (StringUtils3.isEmpty(k)) {
            return;
        }
        if (courseSource.isEmpty()) {
            // Cleared before loading so the listener's call back into searchCourses is not stopped
            // by the flag.
            courseSearching = false;
            courseListHelper.startLoading();
        } else {
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    final List<Resource> resultList = new ArrayList<>();
                    for (Resource res : courseSource) {
                        // Checked before every item. Once a newer keyword exists, this run stops
                        // and calls searchCourses(keyword) from this worker thread, which starts a
                        // fresh worker.
                        if (!StringUtils3.isEqual(k, keyword)) {
                            courseSearching = false;
                            searchCourses(keyword);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        String name = "", teacherfactor = "";
                        // parseContentByCataid decides the content type. A Clazz contributes its
                        // course's name, and any other type leaves name empty.
                        Object content = ResourceClassBridge.parseContentByCataid(res);
                        boolean isCourse = content instanceof Course;
                        boolean isClazz = content instanceof Clazz;
                        if (isCourse) {
                            name = ((Course) content).name;
                        } else if (isClazz) {
                            name = ((Clazz) content).course.name;
                        }
                        // Teacher text is added only for cataid "100000002". equals is called on
                        // getCataid, so the cataid must be non-null here.
                        if (res.getCataid().equals("100000002")) {
                            if (isCourse) {
                                teacherfactor = ((Course) content).teacherfactor;
                            } else if (isClazz) {
                                teacherfactor = ((Clazz) content).course.teacherfactor;
                            }
                        }
                        StringBuilder sb = new StringBuilder("");
                        if (!StringUtils3.isEmpty(name)) {
                            sb.append(name);
                        }
                        if (!StringUtils3.isEmpty(teacherfactor)) {
                            sb.append(" " + teacherfactor);
                        }

                        // Case-insensitive substring test on "name teacherfactor". For example,
                        // name "Physics" and teacherfactor "Wang" give "Physics Wang", which
                        // matches k "wang" and also "ics w".
                        if (sb.toString().toUpperCase().contains(k.toUpperCase())) {
                            resultList.add(res);
                        }
                    }

                    courseSearching = false;
                    if (!StringUtils3.isEqual(k, keyword)) { //忽略已经过时的结果
                        courseSearching = false;
                        searchCourses(keyword);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    // Shared state changes only in the posted runnable. The worker itself touches
                    // only its local resultList.
                    handler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            coursePreview.clear();
                            courseResults.clear();
                            courseResults.addAll(resultList);
                            // resultList is never null here. Sizes 0 to 2 are copied whole, and 3
                            // or more are cut to the first three by subList.
                            if (resultList != null && resultList.size() < PREVIEW_LIMIT) {
                                coursePreview.addAll(resultList);
                            } else {
                                coursePreview.addAll(resultList.subList(0, PREVIEW_LIMIT));
                            }
                            courseSeparators.clear();
                            moreCourseSeparators.clear();
                            if (!coursePreview.isEmpty()) {
                                courseSeparators.add(courseSeparator);
                            }
                            // The more row appears only above PREVIEW_LIMIT: 3 matches show no
                            // more row, 4 matches do.
                            if (resultList.size() > PREVIEW_LIMIT) {
                                moreCourseSeparators.add(moreCourse);
                            }
                            adapter.notifyDataSetChanged();
                            updateEmptyTip();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
        }
    }

    /**
     * Same load-then-filter flow as searchCourses, using groupListLoader and groupDataListener.
     * Only the group name is matched, case-insensitively.
     */
    public final void searchGroups(final String k) {
        if (groupSearching) {
            return;
        }
        groupSearching = true;
        if (StringUtils3.isEmpty(k)) {
            return;
        }
        if (groupSource.isEmpty()) {
            groupSearching = false;
            groupListLoader.loadGroups();
        } else {
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    final List<Group> resultList = new ArrayList<>();
                    for (Group group : groupSource) {
                        // The stale-keyword check sits inside the match branch, so a run stops
                        // early only when a newer keyword exists and another group matches. The
                        // check after the loop covers the remaining cases.
                        if (group.getName().toUpperCase().contains(k.toUpperCase())) {
                            if (!StringUtils3.isEqual(k, keyword)) {
                                groupSearching = false;
                                searchGroups(keyword);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                                return;
                            }
                            resultList.add(group);
                        }
                    }

                    groupSearching = false;

                    if (!StringUtils3.isEqual(k, keyword)) {//忽略已经过时的结果
                        groupSearching = false;
                        searchGroups(keyword);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    handler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            groupPreview.clear();
                            groupResults.clear();
                            groupResults.addAll(resultList);
                            // Same preview cut as the other sections: at most three groups, taken
                            // from the front of resultList.
                            if (resultList != null && resultList.size() < PREVIEW_LIMIT) {
                                groupPreview.addAll(resultList);
                            } else {
                                groupPreview.addAll(resultList.subList(0, PREVIEW_LIMIT));
                            }
                            groupSeparators.clear();
                            moreGroupSeparators.clear();
                            if (!groupPreview.isEmpty()) {
                                groupSeparators.add(groupSeparator);
                            }
                            if (resultList.size() > PREVIEW_LIMIT) {
                                moreGroupSeparators.add(moreGroup);
                            }
                            adapter.notifyDataSetChanged();
                            updateEmptyTip();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
        }
    }

    /**
     * Notes are searched through noteDataManager on each query, with no local cache. A result for
     * an outdated keyword is dropped and the newest keyword is searched again.
     */
    public final void searchNotes(final String k) {
        if (noteSearching) {
            return;
        }
        noteSearching = true;
        if (StringUtils3.isEmpty(k)) {
            return;
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Both queries run on the worker thread through noteDataManager. Their result
                // lists are copied into the shared lists only inside the posted runnable.
                final List<NoteBook> resultNoteBookList = noteDataManager.searchNoteBooks(k);
                final List<Note> resultNoteList = noteDataManager.searchNotes(k);
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // This check runs on the handler thread after both queries finish, so an
                        // outdated pair of results is discarded as a whole.
                        if (!StringUtils3.isEqual(k, keyword)) {
                            noteSearching = false;
                            searchNotes(keyword);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        notebookPreview.clear();
                        notePreview.clear();
                        noteSeparators.clear();
                        moreNoteSeparators.clear();
                        notebookResults.clear();
                        noteResults.clear();

                        notebookResults.addAll(resultNoteBookList);
                        noteResults.addAll(resultNoteList);

                        // The header appears when notebooks and notes together are non-empty. The
                        // more row appears when their combined count exceeds PREVIEW_LIMIT.
                        if (noteResults.size() + notebookResults.size() > 0) {
                            noteSeparators.add(noteSeparator);
                        }
                        if (noteResults.size() + notebookResults.size() > PREVIEW_LIMIT) {
                            moreNoteSeparators.add(moreNote);
                        }

                        // Notebooks fill preview slots first. For example, 2 notebooks and 4 notes
                        // show both notebooks and subList(0, 1) of the notes, and the total of 6
                        // adds the more row. With 4 notebooks, the first three are shown and no
                        // notes.
                        if (notebookResults.size() > PREVIEW_LIMIT) {
                            notebookPreview.addAll(notebookResults.subList(0, PREVIEW_LIMIT));
                        } else {
                            notebookPreview.addAll(notebookResults);
                            // With exactly three notebooks the remaining slot count is 0, so
                            // subList(0, 0) adds no notes.
                            if (!noteResults.isEmpty() && noteResults.size() > PREVIEW_LIMIT - notebookResults.size()) {
                                notePreview.addAll(noteResults.subList(0, PREVIEW_LIMIT - notebookResults.size()));
                            } else {
                                notePreview.addAll(noteResults);
                            }

                        }

                        noteSearching = false;
                        adapter.notifyDataSetChanged();
                        updateEmptyTip();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Filters a snapshot copy of resources, so resourceDataListener can refill resources while the
     * worker runs. Restarts for a newer keyword are posted to handler instead of being called from
     * the worker.
     */
    public final void searchResources(final String k) {
        if (resourceSearching) {
            return;
        }
        resourceSearching = true;
        if (StringUtils3.isEmpty(k)) {
            resourceSearching = false;
            return;
        }
        // An empty resources list triggers resourceListHelper.startObserving. resourceDataListener
        // then refills resources and searches again.
        if (resources.isEmpty()) {
            resourceSearching = false;
            resourceListHelper.startObserving();
        } else {
            final List<Resource> resourceSnapshot = new ArrayList<>(resources);
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    final List<Resource> resultList = new ArrayList<>();
                    for (Resource res : resourceSnapshot) {
                        // A newer keyword ends this run. The restart is posted, so searchResources
                        // runs again on the handler thread with resourceSearching cleared there.
                        if (!StringUtils3.isEqual(k, keyword)) {
                            handler.post(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    resourceSearching = false;
                                    searchResources(keyword);
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            });
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        String name = "";
                        String author = "";
                        // name comes from the content's runtime type. Types not listed here leave
                        // it empty.
                        Object content = res.getContents();
                        if (content instanceof AppInfo) {
                            AppInfo appInfo = (AppInfo) content;
                            name = appInfo.getName();
                        } else if (content instanceof RssChannelInfo) {
                            RssChannelInfo channelInfo = (RssChannelInfo) content;
                            name = channelInfo.getChannel();
                        } else if (content instanceof ResVideo) {
                            ResVideo resVideo = (ResVideo) content;
                            name = resVideo.getTitle();
                        } else if (content instanceof ResWeb) {
                            ResWeb resWeb = (ResWeb) content;
                            name = resWeb.getResTitle();
                        } else if (content instanceof FolderInfo) {
                            FolderInfo folderInfo = (FolderInfo) content;
                            name = folderInfo.getFolderName();
                        } else if (content instanceof Region) {
                            Region region = (Region) content;
                            name = region.getName();
                        } else if (content instanceof ResTopic) {
                            ResTopic resTopic = (ResTopic) content;
                            name = resTopic.getTitle();
                        } else if (content instanceof ResNote) {
                            ResNote resNote = (ResNote) content;
                            name = resNote.getTitle();
                        } else if (content instanceof YunPan) {
                            YunPan yunPan = (YunPan) content;
                            name = yunPan.getName();
                        }


                        // author is chosen by cataid, and the content is cast to the type that
                        // cataid is expected to carry. The first comparisons call equals on
                        // getCataid, so the cataid must be non-null.
                        if (res.getCataid().equals("100000001")) {
                            AppInfo appInfo = (AppInfo) content;
                            author = appInfo.getAuthor();
                        } else if (res.getCataid().equals("100000011")) {
                            RssChannelInfo channelInfo = (RssChannelInfo) content;
                            author = channelInfo.getVideoOwner();
                        } else if (res.getCataid().equals("100000016")) {
                            ResVideo resVideo = (ResVideo) content;
                            author = resVideo.getCreator();
                        } else if (StringUtils3.isEqual(res.getCataid(), "100000018")) {
                            Region region = (Region) content;
                            author = region.getCreatorName();
                        } else if (StringUtils3.isEqual(res.getCataid(), "100000020")) {
                            ResTopic resTopic = (ResTopic) content;
                            author = resTopic.getCreaterName();
                        } else if (StringUtils3.isEqual(res.getCataid(), "100000021")) {
                            ResNote resNote = (ResNote) content;
                            author = resNote.getCreaterName();
                        } else if (StringUtils3.isEqual(res.getCataid(), "100000019")) {
                            YunPan yunPanInfo = (YunPan) content;
                            author = yunPanInfo.getAuthor();
                        }

                        StringBuilder sb = new StringBuilder("");
                        if (!StringUtils3.isEmpty(name)) {
                            sb.append(name);
                        }
                        if (!StringUtils3.isEmpty(author)) {
                            sb.append(" " + author);
                        }

                        String search = sb.toString();
                        // An empty combined text never matches. For example, a ResVideo titled
                        // "Intro" by "Chen" gives "INTRO CHEN", which matches k "chen".
                        if (!StringUtils3.isEmpty(search) && search.toUpperCase().contains(k.toUpperCase())) {
                            resultList.add(res);
                        }
                    }

                    resourceSearching = false;

                    if (!StringUtils3.isEqual(k, keyword)) { //忽略已经过时的结果
                        handler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                resourceSearching = false;
                                searchResources(keyword);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    // Same preview rules as the other sections, with bookRoomSeparator as the
                    // header.
                    handler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            resourcePreview.clear();
                            resourceResults.clear();
                            resourceResults.addAll(resultList);
                            if (resultList != null && resultList.size() < PREVIEW_LIMIT) {
                                resourcePreview.addAll(resultList);
                            } else {
                                resourcePreview.addAll(resultList.subList(0, PREVIEW_LIMIT));
                            }
                            resourceSeparators.clear();
                            moreResourceSeparators.clear();
                            if (!resourcePreview.isEmpty()) {
                                resourceSeparators.add(bookRoomSeparator);
                            }
                            if (resultList.size() > PREVIEW_LIMIT) {
                                moreResourceSeparators.add(moreResource);
                            }
                            adapter.notifyDataSetChanged();
                            updateEmptyTip();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
        }
    }

    /**
     * Taps within 1000 ms of a previous one are dropped by isClickThrottledFor. The row object's
     * type decides which open method runs, and objects of any other type are ignored.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // onItemClickExit is also called on the throttled path, so enter and exit calls stay
            // paired.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);

            if (CommonUtils2.isClickThrottledFor(1000L)) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            Object item = parent.getItemAtPosition(position);
            if (item instanceof Resource) {
                openResource((Resource) item);
            } else if (item instanceof Group) {
                openGroup((Group) item);
            } else if (item instanceof NoteBook) {
                openNoteBook((NoteBook) item);
            } else if (item instanceof Note) {
                openNote((Note) item);
            } else if (item instanceof ContactPersonInfo) {
                openContactProfile((ContactPersonInfo) item);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Opens the profile screen that ProfileIntents builds for the contact's uid.
     */
    public final void openContactProfile(ContactPersonInfo contactPersonInfo) {
        startActivity(ProfileIntents.createIntentWithUid(getContext(), null, contactPersonInfo.getUid()));
    }

    public final void openGroup(Group group) {
        GroupUtils.openTopicList(getActivity(), group);
    }

    /**
     * A note with a non-zero edit status is first uploaded through NoteDataManager by its cid.
     * ShowNoteActivity then opens it with its cid and cooperate flag.
     */
    public final void openNote(Note note) {
        if (note.getEditStatus() != 0) {
            String editUUID = UUID.randomUUID().toString();
            NoteDataManager.getInstance(activity).uploadNoteByCid(note.getCid(), null);
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
        intent.putExtra("noteId", note.getCid());
        this.startActivity(intent);
    }

    /**
     * Copies the fragment arguments, so putting "noteBook" and removing "kw" leave this fragment's
     * own arguments unchanged. With no arguments it starts from an empty Bundle.
     */
    public final void openNoteBook(NoteBook noteBook) {
        Bundle data = getArguments();
        if (data == null) {
            data = new Bundle();
        } else {
            data = new Bundle(data);
        }
        data.putParcelable("noteBook", noteBook);
        data.remove("kw");
        FragmentLauncher.startFragment(getContext(), NoteListResultFragment.class, data);
    }

    /**
     * Resources with cataid "100000017" open FolderShelfParentActivity with the resource under
     * "data". All others go through resourceOpener.openWithLoginCheck.
     */
    public final void openResource(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            Bundle data = new Bundle();
            data.putParcelable("resource", resource);
            Intent it = new Intent(activity, FolderShelfParentActivity.class);
            it.putExtra("data", data);
            activity.startActivity(it);
        } else {
            resourceOpener.openWithLoginCheck(getContext(), this, resource);
        }
    }

    /**
     * Looks at previews only, and shows the tip only when all six preview lists are empty; for
     * example, one matching group hides it. Each search calls this after its own update, so the
     * tip can appear before slower sections arrive.
     */
    public final void updateEmptyTip() {
        if (resourcePreview.isEmpty() && coursePreview.isEmpty() && notePreview.isEmpty()
                && notebookPreview.isEmpty() && contactPreview.isEmpty() && groupPreview.isEmpty()) {
            emptyTipView.setText("没有找到检索内容，换个关键词试试吧");
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Only btnLeft is handled, by forwarding to the activity's back handling.
        if (view.getId() == R.id.btnLeft) {
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // The begin and end calls bracket the inflation and initView.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.mobile.main.ui.MineSearchFragment",container);
        View view = inflater.inflate(R.layout.fragment_mine_search, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.mobile.main.ui.MineSearchFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with onAttach by stopping the course and resource observers and unregistering from
        // EventBus. groupListLoader and recentContactsHelper get no call here.
        courseListHelper.stopObserving();
        resourceListHelper.stopObserving();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every helper is created with this fragment's listeners, so each load result comes back
        // into the matching search method.
        this.activity = activity;
        loaderManager = getLoaderManager();
        courseListHelper = new CourseListHelper(getActivity(), this, courseDataListener);
        resourceListHelper = new ResourceListHelper(resourceDataListener, getActivity());
        groupListLoader = new GroupListLoader(groupDataListener, getActivity());
        recentContactsHelper = new RecentContactsHelper(getActivity(), contactDataListener, loaderManager);
        noteDataManager = NoteDataManager.getInstance(activity);
        // Registration lets toNoteBook receive NoteBookContext events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        // Reports visibility changes to the trace session before the base class handles them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.main.ui.MineSearchFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.main.ui.MineSearchFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.main.ui.MineSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.main.ui.MineSearchFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    /**
     * Refills resources and reruns the current keyword. If a resource search is already running,
     * this call returns at once and the running one finishes with its snapshot.
     */
    public OnDataReadyListener resourceDataListener = new OnDataReadyListener<Resource>() {
        @Override
        public void onDataReady(List<Resource> data) {
            resources.clear();
            resources.addAll(data);
            searchResources(keyword);
        }
    };

    public OnDataReadyListener courseDataListener = new OnDataReadyListener<Resource>() {
        @Override
        public void onDataReady(List<Resource> data) {
            // Refills courseSource in place and reruns the current keyword.
            courseSource.clear();
            courseSource.addAll(data);
            searchCourses(keyword);
        }
    };

    public OnDataReadyListener contactDataListener = new OnDataReadyListener<ContactPersonInfo>() {
        @Override
        public void onDataReady(List<ContactPersonInfo> data) {
            contactSource.clear();
            contactSource.addAll(data);
            // Sets contactsLoaded and clears contactSearching before calling back. searchContacts
            // then takes its preview branch when keyword still equals contactKeyword.
            contactsLoaded = true;
            contactSearching = false;
            searchContacts(keyword);
        }
    };

    public OnDataReadyListener groupDataListener = new OnDataReadyListener<Group>() {
        @Override
        public void onDataReady(List<Group> data) {
            // Refills groupSource in place and reruns the current keyword.
            groupSource.clear();
            groupSource.addAll(data);
            searchGroups(keyword);
        }
    };

    @Subscribe
    public void toNoteBook(NoteBookContext context) {
        // Reacts only to events whose context is this fragment's activity and that carry no
        // notebook. Such events open NoteListResultFragment with empty arguments and cancel
        // delivery, so later subscribers do not get them. Events with a notebook pass through
        // untouched.
        if (activity == context.getContext()) {
            if (context.getNoteBook() == null) {
                FragmentLauncher.startFragment(getContext(), NoteListResultFragment.class,new Bundle());
                EventBus.getDefault().cancelEventDelivery(context);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After friend validation succeeds the list is only redrawn; no search runs again.
        if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
