/*
 * Lets the user pick a course or class folder as the target for forwarding a topic. onCreateView
 * reads the group from the arguments, builds the list and asks the shared TopicFolderManager to
 * load the folder tree; folderListListener receives the tree, and showFolder turns one level of it
 * into folderItems, the list the adapter draws. currentFolder is the shared state: browsing, back
 * navigation, the checked row and newly created folders all work from it, and it stays null until
 * the first showFolder. Picking a row reports the group and folder through GroupSelector and
 * closes the host activity.
 */
package com.elnoren.mobile.group.forward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.group.topic.TopicFolderAdapter;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发帖子选择课程(班级)文件夹
 */
@NBSInstrumented
public class FowordTopicFolderListFragment extends BaseFragment implements BackPressHandler, View.OnClickListener {

    public static final String FOLDER_KEY = "folder";

    public static final String OPTION_KEY = "option";

    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;

    /**
     * Request code matched in onActivityResult for results from TopicCreateFolderActivity.
     */
    public static final int REQUEST_CODE_CREATE_FOLDER = 240;

    public static final String MOVED_FOLDER_LIST = "movedFolderList";

    public Button leftButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public Button rightButton;
    public View loadView;
    public TextView emptyTagView;

    public Activity hostActivity;

    public Group group;
    /**
     * The folder whose children are on screen; only showFolder sets it, and it is null until the
     * first load completes.
     */
    public TopicFolder currentFolder;
    public TopicFolderManager folderManager;

    public List<TopicFolder> folderItems = new ArrayList<TopicFolder>();
    public TopicFolderAdapter adapter;

    public NBSTraceUnit traceUnit;

    //课程班级信息
    public CourseGroupClassItem courseGroupClassItem;
    //移动文件夹列表
    public ArrayList<TopicFolder> movedFolders;
    /**
     * 加载文件夹的加载回调
     */
    public TopicFolderManager.FolderListListener folderListListener = new TopicFolderManager.FolderListListener() {
        @Override
        public void onLoadStarted() {
            loadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onListLoaded(TopicFolder folder) {
            // Returns early once the fragment is no longer added, so a late result updates no
            // views and shows no toast.
            if (!isAdded()) {
                return;
            }
            loadView.setVisibility(View.GONE);
            showFolder(folder);
        }

        @Override
        public void onListFailed(TopicFolder pTopicFolder, String error) {
            if (!isAdded()) {
                return;
            }
            loadView.setVisibility(View.GONE);
            CxToast.makeText(hostActivity, error).show();
        }
    };

    /**
     * 文件夹请求回调
     */
    public TopicFolderManager.FolderRequestCallback folderRequestCallback = new TopicFolderManager.FolderRequestCallback() {

        @Override
        public void onStart() {
            loadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(String message) {
            if (!isAdded()) {
                return;
            }
            loadView.setVisibility(View.GONE);
            CxToast.makeText(hostActivity, message).show();
        }

        @Override
        public void onSuccess(TopicFolder topicFolder, String error) {
            if (!isAdded()) {
                return;
            }
            // Success hides the spinner and shows the second argument as a toast, the same way
            // onFailure shows its message.
            loadView.setVisibility(View.GONE);
            CxToast.makeText(hostActivity, error).show();
        }

    };

    /**
     * No folder is greyed out or disabled here; a folder is entered only when it has child
     * folders.
     */
    public class TopicFolderListener implements TopicFolderAdapter.OnFolderActionListener {

        @Override
        public boolean isUnselectable(TopicFolder folder) {
            return false;
        }

        @Override
        public void onFolderSelected(TopicFolder folder) {
            // The choice leaves through GroupSelector's folder callback together with the group,
            // not through setResult, and the host activity then closes.
            GroupSelector.getInstance().getFolderCallback().onFolderSelected(group, folder);
            getActivity().finish();
        }

        @Override
        public boolean canEnterFolder(TopicFolder folder) {
            // Only a folder with at least one child can be opened; a leaf with a null or empty
            // list can only be selected.
            return folder.getFolders() != null && !folder.getFolders().isEmpty();
        }

        @Override
        public void onEnterFolder(TopicFolder folder) {
            showFolder(folder);
        }

        @Override
        public boolean isChecked(TopicFolder folder) {
            // Compares ids, so the row whose id equals currentFolder's is shown as checked, such
            // as the header row that showFolder adds for a non-root folder.
            return currentFolder.getId() == folder.getId();
        }

        @Override
        public boolean isDisabled(TopicFolder folder) {
            return false;
        }
    }

    /**
     * Expects args to hold a parcelable group and optionally MOVED_FOLDER_LIST; readArguments
     * checks them later, in onCreateView.
     */
    public static FowordTopicFolderListFragment newInstance(Bundle args) {
        FowordTopicFolderListFragment fragment = new FowordTopicFolderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public boolean hasPrevious() {
        // True only while the root (id 0) is shown; onBackPressed reads this as nothing further
        // up, so the inverse drives parent navigation.
        return currentFolder.getId() == 0;
    }

    public final void startCreateFolder() {
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle extraData = new Bundle();
        extraData.putBoolean("isCreate", true);
        extraData.putInt("from", 61217);
        extraData.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        // The new folder is created under the folder on screen, and its result comes back to
        // onActivityResult under request code 240.
        extraData.putInt("rootFolderId", currentFolder.getId());
        extraData.putParcelable("groupInfo", group);
        extraData.putBoolean("isResFolder", false);
        intent.putExtras(extraData);
        startActivityForResult(intent, REQUEST_CODE_CREATE_FOLDER);
    }


    public final boolean readArguments() {
        Bundle arguments = getArguments();
        // Missing arguments or a missing group make onCreateView finish the activity and return no
        // view.
        if (arguments == null) {
            return false;
        }
        group = arguments.getParcelable("group");
        // Stays null when the key is absent, and containsMovedFolder iterates it, so that method
        // needs the list present.
        movedFolders = arguments.getParcelableArrayList(MOVED_FOLDER_LIST);
        return group != null;
    }

    public final void initViews(View view) {
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvTopicFolderList);
        loadView = view.findViewById(R.id.loadView);

        // The adapter wraps folderItems itself, which is why showFolder only mutates that list and
        // then calls notifyDataSetChanged.
        adapter = new TopicFolderAdapter(folderItems);
        adapter.setListener(new TopicFolderListener());
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(adapter);

        setTitle(getString(R.string.menu_group_list_transfer_to));

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.note_create_folder);
        // The cast assumes the right button sits in a RelativeLayout; the margin edits the
        // existing params object, and the button is set up as a create-folder button but starts
        // hidden.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        layoutParams.setMargins(0, 0, (int) DimensionUtils.dpToPx(getContext(), 15f), 0);
        rightButton.setVisibility(View.GONE);

        //初始化空文件夹时显示的提示语
        emptyTagView = (TextView) view.findViewById(R.id.tvEmptyTag);
        // Hidden here; only setupCreateFolderLink makes it visible, and showFolder hides it again
        // once a level has children.
        emptyTagView.setVisibility(View.GONE);

    }

    public final boolean containsMovedFolder(TopicFolder folder) {
        // Matches by id only, so a different object with the same id counts; for example, ids 3
        // and 7 contain folder 7 but not folder 5.
        for (TopicFolder f : movedFolders) {
            if (folder.getId() == f.getId()) {
                return true;
            }
        }
        return false;
    }


    public final void loadTopicFolders() {
        // Results arrive at folderListListener; the application context is passed to the manager
        // rather than the activity.
        folderManager.loadFolderList(hostActivity.getApplicationContext(), group, CourseClassTags.getTagByType(courseGroupClassItem, 1), folderListListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the create-folder request code when data is present and folderType is 1;
        // any other result is ignored.
        if (requestCode == REQUEST_CODE_CREATE_FOLDER) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                int type = bundle.getInt("folderType");
                if (type == 1) {
                    TopicFolder tf = (TopicFolder) bundle.getParcelable("topicFolder");
                    if (tf != null) {
                        // The group id string is parsed as an int, so "1024" gives circle id 1024;
                        // a non-numeric id throws NumberFormatException.
                        tf.setCircleId(Integer.parseInt(group.getId()));
                        tf.setParentFolder(currentFolder);
                        tf.setPid(currentFolder.getId());
                        // Index 0 puts the new folder first among the children, directly under the
                        // header row once showFolder redraws.
                        currentFolder.getFolders().add(0, tf);
                        showFolder(currentFolder);
                        // Tells the manager singleton about the changed folder and its parent only
                        // after the local tree and list have been updated.
                        TopicFolderManager.getInstance().notifyFolderChanged(currentFolder);
                        TopicFolderManager.getInstance().notifyParentFolderChanged(currentFolder);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields are set here before onCreateView, which needs them for the layout manager
        // and the folder load.
        this.hostActivity = activity;
        this.folderManager = TopicFolderManager.getInstance();
    }


    @Override
    public boolean onBackPressed() {
        // Below the root it moves to the parent and consumes the press; at the root it finishes
        // the activity and returns false, which also makes the host activity call finish.
        if (!hasPrevious()) {
            showFolder(currentFolder.getParentFolder());
            return true;
        }
        getActivity().finish();
        return false;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        // The left title button behaves exactly like a back press.
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            startCreateFolder();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment", container);
        View view = inflater.inflate(R.layout.fragment_topicfolder_list, null);
        // Arguments are read before initViews and the load because both use group; on failure the
        // NBS view bracket is still closed before null is returned.
        if (!readArguments()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
            return null;
        }
        initViews(view);
        loadTopicFolders();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
        return view;
    }


    public final void returnSelectedFolder(TopicFolder selectedFolder) {
        // 将父节点和子文件夹置空
        selectedFolder.setParentFolder(null);
        // Clearing the parent link and the child list detaches this folder object from its tree,
        // which also affects any list still holding it, before the folder is put into the result
        // intent as selectFolder.
        selectedFolder.setFolders(null);
        Intent resultData = new Intent();
        resultData.putExtra("selectFolder", selectedFolder);
        // Returns the folder to the caller as RESULT_OK and closes the host, a path separate from
        // the GroupSelector callback used by row selection.
        hostActivity.setResult(Activity.RESULT_OK, resultData);
        hostActivity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        folderManager.clearCallbacks();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
    }

    /**
     * 设置创建文件夹快捷链接的点击事件
     */
    public final void setupCreateFolderLink() {
        String text = getString(R.string.topiclist_createfolder);
        String tag = getString(R.string.topiclist_createfolder_tag);
        // The tag must occur inside text: otherwise indexOf returns -1, and setSpan rejects the
        // negative start. If the tag starts at 10 and is 4 characters long, the span covers 10 to
        // 14.
        int startIdx = text.indexOf(tag);

        SpannableString buffer = new SpannableString(text);
        buffer.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                startCreateFolder();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // After super applies the default link styling, this replaces it with a fixed
                // color and no underline.
                ds.setColor(Color.parseColor("#0099ff"));
                ds.setUnderlineText(false);
            }
        }, startIdx, startIdx + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        emptyTagView.setText(buffer);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the link
        // text does not respond to taps.
        emptyTagView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyTagView.setVisibility(View.VISIBLE);
    }

    public final void showFolder(TopicFolder models) {
        // Stored first so that back navigation, the checked row and folder creation all work on
        // this level.
        currentFolder = models;
        List<TopicFolder> folders = models.getFolders();
        if (folders == null) {
            // A null child list is treated as empty, so a leaf folder still shows its header row.
            folders = new ArrayList<TopicFolder>();
        }
        folderItems.clear();
        // At the root, the header row is a root folder obtained from the manager rather than the
        // shown folder itself.
        if (currentFolder.getId() == 0) {
            folderItems.add(folderManager.createRootFolder());
            if (folders.isEmpty()) {
                // An empty root gets this new empty list stored on it, so onActivityResult can
                // later add a created folder to it.
                currentFolder.setFolders(folders);
            }
        } else {
            folderItems.add(currentFolder);
        }
        // Only hides the empty hint; this method never shows it. A folder with three children
        // produces four rows: the header plus three.
        if (!folders.isEmpty()) {
            emptyTagView.setVisibility(View.GONE);
        }
        folderItems.addAll(folders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
