/*
 * Lets the user pick a destination folder in a group's topic folder tree, in one of three modes
 * set by the option argument: moving one topic, moving a folder, or returning a chosen folder to
 * the calling activity. onCreateView checks the arguments, binds views and asks the shared
 * TopicFolderManager to load the tree. loadCallback then shows the root level through showFolder,
 * which refills the list the adapter reads. Entering a folder or pressing back moves currentFolder
 * down or up the tree. Selecting a row either runs a server call whose callback notifies listeners
 * and closes the screen, or returns the folder as the activity result.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TopicFolderListFragment extends BaseFragment
        implements
        BackPressHandler, View.OnClickListener {
    /**
     * Bundle keys read by parseArguments; the topic, group, root folder and class item are read
     * under literal keys instead.
     */
    public static final String KEY_OPTION = "option";
    public static final String KEY_FOLDER = "folder";
    public static final String KEY_MOVED_FOLDER_LIST = "movedFolderList";
    public static final String KEY_MOVED_TOPIC_LIST = "movedTopicList";

    /**
     * Values of KEY_OPTION. DEFAULT moves the single topic on the server, MOVE_FOLDER sends
     * selectedFolder to the server with the chosen folder, and MOVE_TOPIC only hands the chosen
     * folder back to the caller as the activity result.
     */
    public static final int OPTION_DEFAULT = 0;
    public static final int OPTION_MOVE_FOLDER = 1;
    public static final int OPTION_MOVE_TOPIC = 2;

    /**
     * Request code that onActivityResult matches to recognise the create-folder screen's result.
     */
    public static final int REQUEST_CREATE_FOLDER = 240;

    public NBSTraceUnit traceUnit;

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public RecyclerView folderListView;
    public TopicFolderAdapter adapter;
    public TextView emptyTagView;
    public View loadView;

    public TopicFolderManager presenter;

    /**
     * Falls back to a newly created root folder when the argument is missing; rows with its id are
     * reported as unselectable.
     */
    public TopicFolder rootFolder; // Receive as a parameter.
    public TopicFolder selectedFolder;

    // 当前显示的文件夹，每进入一个下级就由showFolder刷新显示
    public TopicFolder currentFolder;

    /**
     * Backing list handed to the adapter by reference; showFolder clears and refills it in place,
     * so it must not be replaced by a new list.
     */
    public List<TopicFolder> folderItems = new ArrayList<>();
    public Activity hostActivity;

    public String tagText = "";

    /**
     * Inputs for MOVE_TOPIC mode; either may be null but not both, and any folder in movedFolders
     * is disabled as a destination.
     */
    public ArrayList<TopicFolder> movedFolders;
    public ArrayList<Topic> movedTopics;

    public CourseGroupClassItem classItem;
    public Topic topic;
    public Group group;

    public int option;

    /**
     * True when several moved topics carry different tags, in which case tagText falls back to a
     * type-based tag.
     */
    public boolean tagsDiffer = false;

    public static TopicFolderListFragment newInstance(Bundle arguments) {
        TopicFolderListFragment fragment = new TopicFolderListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.topic.TopicFolderListFragment", container);
        View view = inflater.inflate(R.layout.fragment_topicfolder_list, null);
        // Returning null after finishing the host keeps views from being bound against incomplete
        // arguments.
        if (!parseArguments()) {
            // data broken, then quit
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicFolderListFragment");
            return null;
        }
        bindViews(view);
        loadTopicFolders();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicFolderListFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter comes from TopicFolderManager.getInstance() and so outlives this fragment; the
        // callbacks it holds are cleared here.
        presenter.clearCallbacks();
    }

    /**
     * Reads the launch arguments into fields, derives tagText for moved topics, and returns false
     * when the arguments are incomplete for the chosen option, which makes onCreateView finish the
     * host. Needs presenter, which onAttach sets.
     */
    public final boolean parseArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        topic = args.getParcelable("topic");
        group = args.getParcelable("group");

        rootFolder = args.getParcelable("mfolder");

        movedFolders = args.getParcelableArrayList(KEY_MOVED_FOLDER_LIST);
        movedTopics = args.getParcelableArrayList(KEY_MOVED_TOPIC_LIST);

        classItem = args.getParcelable("courseGroupClassInfo");

        selectedFolder = args.getParcelable(KEY_FOLDER);

        option = args.getInt(KEY_OPTION, OPTION_DEFAULT);

        // One moved topic uses its own tags. Several use their shared tags only when all are
        // equal: tags "a","a" give getTagsWithCourse of "a", while "a","b" set tagsDiffer and use
        // the type-based tag.
        if (movedTopics != null && movedTopics.size() > 0) {
            if (movedTopics.size() > 1) {
                if (allSameTags(movedTopics)) {
                    tagText = CourseClassTags.getTagsWithCourse(classItem, movedTopics.get(0).getTags());
                    tagsDiffer = false;
                } else {
                    tagsDiffer = true;
                    tagText = CourseClassTags.getTagByType(classItem, 3);
                }
            } else {
                tagText = CourseClassTags.getTagsWithCourse(classItem, movedTopics.get(0).getTags());
                tagsDiffer = false;
            }
        }

        // A missing root argument is replaced before the mode checks below run.
        if (null == rootFolder) {
            rootFolder = presenter.createRootFolder();
        }

        if (group == null)
            return false;

        // Folder mode needs the folder being moved; default mode needs the topic being moved.
        if (option == OPTION_MOVE_FOLDER && selectedFolder == null)
            return false;

        if (option == OPTION_DEFAULT && topic == null)
            return false;

        // Move Topic case.
        if (isMoveTopicOption()) {
            if (rootFolder == null)
                return false;

            // Topic-list mode needs at least one of the two moved lists.
            if (movedFolders == null && movedTopics == null) {
                return false;
            }
        }
        // Browsing starts from a fresh root folder, separate from rootFolder, until the loaded
        // tree arrives through onListLoaded.
        currentFolder = presenter.createRootFolder();
        return true;
    }

    public final void bindViews(View view) {
        leftButton = view.findViewById(R.id.btnLeft);
        rightButton = view.findViewById(R.id.btnRight);
        titleView = view.findViewById(R.id.tvTitle);
        folderListView = view.findViewById(R.id.rvTopicFolderList);
        loadView = view.findViewById(R.id.loadView);

        // The adapter reads folderItems directly and asks FolderClickListener for each row's state
        // and for selection or navigation.
        adapter = new TopicFolderAdapter(folderItems);
        adapter.setListener(new FolderClickListener());

        folderListView.setLayoutManager(new LinearLayoutManager(hostActivity));
        folderListView.setAdapter(adapter);

        String title = getString(R.string.common_move_to);
        showTitle(title);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // The right button becomes a create-folder button 15dp from the edge and stays hidden
        // until the folder list has loaded (see onListLoaded).
        rightButton.setBackgroundResource(R.drawable.note_create_folder);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        params.setMargins(0, 0, (int) DimensionUtils.dpToPx(getContext(), 15.0F), 0);
        rightButton.setVisibility(View.GONE);

        emptyTagView = view.findViewById(R.id.tvEmptyTag);
        emptyTagView.setVisibility(View.GONE);
    }

    /**
     * Recomputes tagText from the single topic when one was passed, overriding any value derived
     * from moved topics, then starts the asynchronous load whose results arrive on loadCallback.
     */
    public final void loadTopicFolders() {
        if (topic != null) {
            tagText = CourseClassTags.getTagsWithCourse(classItem, topic.getTags());
        }
        presenter.loadFolderList(hostActivity.getApplicationContext(), group, tagText, loadCallback);
    }

    /**
     * Row callbacks for the adapter; each answer depends on option and on the current, root and
     * selected folders held by the fragment.
     */
    public class FolderClickListener implements TopicFolderAdapter.OnFolderActionListener {
        public FolderClickListener() {
        }

        @Override
        public void onFolderSelected(TopicFolder folder) {
            // Folder mode passes the chosen folder and selectedFolder to presenter.updateFolder,
            // and topic-list mode returns at once; otherwise the single topic is moved. Both
            // server paths report to operationCallback.
            if (option == OPTION_MOVE_FOLDER) {
                presenter.updateFolder(hostActivity, AccountManager.getInstance().getAccount(), folder, selectedFolder,
                        group, operationCallback);
            } else if (isMoveTopicOption()) {
                finishWithFolder(folder);
            } else {
                //move operation.
                presenter.moveTopic(hostActivity, AccountManager.getInstance().getAccount(), folder, topic,
                        operationCallback);
            }
        }

        @Override
        public boolean canEnterFolder(TopicFolder folder) {
            // Only folders with at least one child can be entered, so a null or empty child list
            // makes the row a leaf.
            return folder.getFolders() != null && !folder.getFolders().isEmpty();
        }

        @Override
        public void onEnterFolder(TopicFolder folder) {
            showFolder(folder);
        }

        @Override
        public boolean isUnselectable(TopicFolder folder) {
            // Only the folder whose id equals rootFolder's id is greyed out.
            return rootFolder.getId() == folder.getId();
        }

        @Override
        public boolean isChecked(TopicFolder folder) {
            // The row matching currentFolder is checked; showFolder puts that folder, or a fresh
            // root with the same id 0, first in the list.
            return currentFolder.getId() == folder.getId();
        }

        @Override
        public boolean isDisabled(TopicFolder folder) {
            // Null rows are never disabled. In folder mode the folder being moved cannot be
            // chosen; in topic-list mode no folder in movedFolders can.
            if (folder == null) {
                return false;
            }
            if (option == OPTION_MOVE_FOLDER) {
                return selectedFolder.getId() == folder.getId();
            } else if (isMoveTopicOption()) {
                return isMovedFolderOf(folder);
            } else {
                return false;
            }
        }
    }

    public final boolean isMoveTopicOption() {
        return OPTION_MOVE_TOPIC == option;
    }

    /**
     * A null movedFolders matches no folder. parseArguments lets it be null in topic mode when only
     * movedTopics was passed.
     */
    public final boolean isMovedFolderOf(TopicFolder folder) {
        if (movedFolders == null) {
            return false;
        }

        // Matching is by id rather than object identity, so folders parceled through the arguments
        // still match rows from the loaded tree.
        for (TopicFolder movedTopicFolder : movedFolders) {
            if (folder.getId() == movedTopicFolder.getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects each topic's tags and compares them all to the first with equals; the only caller
     * passes more than one topic, and get(0) needs a non-empty list.
     */
    public final boolean allSameTags(List<Topic> data) {
        List<String> tags = new ArrayList<>();
        for (Topic topic : data) {
            tags.add(topic.getTags());
        }
        String firstTags = tags.get(0);

        for (String tag : tags) {
            if (!tag.equals(firstTags)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Load results can arrive after the fragment is detached, so the completion handlers touch
     * views only while isAdded() is true.
     */
    public TopicFolderManager.FolderListListener loadCallback = new TopicFolderManager.FolderListListener() {
        @Override
        public void onLoadStarted() {
            loadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onListLoaded(TopicFolder sourceFolder) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                showFolder(sourceFolder);

                // The create-folder button appears only after a successful load.
                rightButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onListFailed(TopicFolder sourceFolder, String error) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                CxToast.makeText(hostActivity, error).show();
            }
        }
    };

    /**
     * Shared by both server operations in onFolderSelected. On success it shows the server
     * message, tells the manager which folder or topic moved, then closes the screen.
     */
    public TopicFolderManager.FolderRequestCallback operationCallback = new TopicFolderManager.FolderRequestCallback() {
        @Override
        public void onStart() {
            loadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(TopicFolder resultFolder, String message) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                CxToast.makeText(hostActivity, message).show();
                if (option == OPTION_MOVE_FOLDER) {
                    presenter.notifyFolderMoved(rootFolder, resultFolder, selectedFolder);
                    getActivity().finish();
                } else {
                    presenter.notifyTopicMoved(rootFolder, resultFolder, topic);
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onFailure(String error) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                CxToast.makeText(hostActivity, error).show();
            }
        }
    };

    /**
     * Used in topic-list mode. The chosen node is cut from its parent and children in place before
     * going into the result Intent under selectFolder, so only the folder itself is returned; the
     * activity finishes right after.
     */
    public final void finishWithFolder(TopicFolder result) {
        result.setParentFolder(null);
        result.setFolders(null);
        Intent data = new Intent();
        data.putExtra("selectFolder", result);
        hostActivity.setResult(Activity.RESULT_OK, data);
        hostActivity.finish();
    }

    /**
     * Makes folder the current level and rebuilds folderItems with a row for the level itself
     * first, then its children. A non-root folder with children B and C gives [folder, B, C]; a
     * root with children gives [new root, children]; an empty root gives no rows and shows the
     * create-folder link.
     */
    public final void showFolder(TopicFolder folder) {
        //update current folder
        currentFolder = folder;

        List<TopicFolder> items = folder.getFolders();
        if (items == null) {
            items = new ArrayList<>();
        }

        folderItems.clear(); // adapter depends on this list
        if (currentFolder.getId() == 0) { //root folder
            if (items.isEmpty()) {
                // Storing the empty list makes getFolders() non-null, so onActivityResult can
                // insert a new folder at this level.
                currentFolder.setFolders(items);
                showCreateFolderLink();
            } else {
                folderItems.add(presenter.createRootFolder());
            }
        } else {
            folderItems.add(currentFolder);
        }

        // Hides the create-folder link left over from an empty root once the shown level has
        // children.
        if (!items.isEmpty()) {
            emptyTagView.setVisibility(View.GONE);
        }

        folderItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public final void showTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            openCreateFolder();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the create-folder screen with the current level's id as the parent; the result comes
     * back to onActivityResult under REQUEST_CREATE_FOLDER.
     */
    public final void openCreateFolder() {
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("courseGroupClassInfo", classItem);
        bundle.putInt("rootFolderId", currentFolder.getId());
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with folderType 1 and a topicFolder are added: the folder is linked to
        // currentFolder, inserted first among its children, redrawn, and announced to the manager.
        // The group id must parse as an int, or Integer.parseInt throws NumberFormatException.
        if (requestCode == REQUEST_CREATE_FOLDER && data != null) {
            Bundle bundle = data.getExtras();
            int folderType = bundle.getInt("folderType");
            if (folderType == 1) {
                TopicFolder newFolder = bundle.getParcelable("topicFolder");
                if (newFolder != null) {
                    newFolder.setCircleId(Integer.parseInt(group.getId()));
                    newFolder.setParentFolder(currentFolder);
                    newFolder.setPid(currentFolder.getId());
                    // getFolders() is non-null here, because showFolder gave an empty root an
                    // empty list and only folders with children can be entered.
                    currentFolder.getFolders().add(0, newFolder);
                    showFolder(currentFolder);
                    TopicFolderManager.getInstance().notifyFolderChanged(currentFolder);
                    TopicFolderManager.getInstance().notifyParentFolderChanged(currentFolder);
                }
            }
        }
    }

    /**
     * Builds the empty-state text with the tag substring made clickable; the tag must occur inside
     * the content text, since indexOf returning -1 would give an invalid span range.
     */
    public final void showCreateFolderLink() {
        String contentText = getString(R.string.topiclist_createfolder);
        String tag = getString(R.string.topiclist_createfolder_tag);
        int linkStart = contentText.indexOf(tag);
        int linkEnd = linkStart + tag.length();
        SpannableString ss = new SpannableString(contentText);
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
                // The link is drawn in a fixed colour with no underline.
                ds.setColor(Color.parseColor("#0099ff"));
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyTagView.setText(ss);
        emptyTagView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyTagView.setVisibility(View.VISIBLE);
    }

    /**
     * True when the current level is the root (id 0), which onBackPressed treats as the point to
     * close the screen.
     */
    @Override
    public boolean hasPrevious() {
        return currentFolder.getId() == 0;
    }

    /**
     * Back moves up one level. From a folder whose parent is the root, it shows the root and
     * returns true; pressed again at the root, it finishes the activity and returns false.
     */
    @Override
    public boolean onBackPressed() {
        //back to parent
        if (!hasPrevious()) {
            showFolder(currentFolder.getParentFolder());
        } else {    //finish this activity
            getActivity().finish();
            return false;
        }

        return true;
    }

    /**
     * Captures the host activity and the singleton manager; parseArguments, called later from
     * onCreateView, depends on presenter already being set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        presenter = TopicFolderManager.getInstance();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.topic.TopicFolderListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicFolderListFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.topic.TopicFolderListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicFolderListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
