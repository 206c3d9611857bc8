/*
 * Shows one level of the resource folder tree as a list and lets the user pick a destination
 * folder. The picked folder goes to FolderChooser.deliverFolder, and then the host activity
 * finishes. Each instance reads a folder key, a placeholder key and a list of held resources from
 * its arguments. Opening a row pushes a child instance onto the parent HubFragment, carrying the
 * same placeholder key and held list, so every level forbids the same targets. refreshFolder
 * rebuilds the list from ResourceManager in onActivityCreated and again when the manager's change
 * listener fires onAfter. The toolbar's right action and the hint link both open the editor to
 * create a subfolder under the current folder.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class FolderChooserFragment extends BaseFragment {
    /**
     * Argument key for the key of the folder this level shows; when it is absent the instance
     * treats itself as the root level (see isRoot).
     */
    public final static String FOLDER_KEY = "folderKey";
    // 占位文件夹的key，该文件夹不可选择
    public final static String PLACEHOLDER_FOLDER_KEY = "placeholderFolderKey";
    // 不可选择的文件夹
    public final static String HOLD_RESOURCE_LIST_KEY = "holdResourceList";

    /**
     * Folder whose children are listed; set in onActivityCreated and re-resolved from
     * ResourceManager on each refresh, falling back to the root resource. The toolbar and hint
     * actions read its key, so they need it set first.
     */
    public Resource currentFolder;
    /**
     * Backing list handed to folderAdapter in initView; refreshFolder refills it in place, so
     * assigning a new list here would leave the adapter showing the old one.
     */
    public List<Resource> folders = new ArrayList<>();
    public String folderKey;
    public String placeholderFolderKey;
    /**
     * Resources that may not be picked; never null after onCreateView, which substitutes an empty
     * list.
     */
    public ArrayList<Resource> holdResources;

    public SwipeBackLayout swipeBackLayout;
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public FolderChooserAdapter folderAdapter;
    public ListFooter loadFooter;
    public TextView newFolderHint;
    public NBSTraceUnit traceUnit;

    /**
     * The left action goes back through the activity; the right action opens the folder editor to
     * create a subfolder under currentFolder.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == FolderChooserFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == FolderChooserFragment.this.toolbar.getRightAction()) {
                ResourceFolderEditorActivity.launchCreate(getContext(), currentFolder.getKey());
            }
        }
    };

    /**
     * Registered in onActivityCreated and removed in onDestroy; only onAfter reacts, by refreshing
     * the current folder.
     */
    public ResourceManager.ChangeListener resourceListener = new ResourceManager.ChangeListener() {
        @Override
        public void onBefore() {
        }

        @Override
        public void onAfter() {
            // Notifications can arrive after the fragment is detached, when getContext() and the
            // views can no longer be used, so the refresh is skipped.
            if (!isAdded()) {
                return;
            }
            refreshFolder(currentFolder);
        }
    };

    /**
     * Orders by topsign descending: topsigns 0, 2, 1 come out as 2, 1, 0. Collections.sort is
     * stable, so equal topsigns keep their source order.
     */
    public Comparator<Resource> folderComparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource o1, Resource o2) {
            return Integer.compare(o2.getTopsign(), o1.getTopsign());
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // 防止快速点击
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource folder = folderAdapter.getItem(position);
            // A forbidden row (a held resource or the placeholder) shows a toast saying the item
            // cannot be moved there, and the screen stays open.
            if (isForbiddenFolder(folder)) {
                CxToast.makeText(getContext(), "不能移动到此目录").show();
            } else {

                // Hands the choice to FolderChooser, then closes the whole host activity rather
                // than only this level.
                FolderChooser.deliverFolder(folder);
                getActivity().finish();
            }
        }
    };

    public FolderChooserAdapter.OnItemOperationListener adapterListener = new FolderChooserAdapter.OnItemOperationListener() {
        @Override
        public void onOperate(Resource folder) {
            // The child instance gets FOLDER_KEY plus placeholderFolderKey and holdResources, so
            // deeper levels forbid the same folders.
            Bundle bundle = new Bundle();
            bundle.putString(FolderChooserFragment.FOLDER_KEY, folder.getKey());
            bundle.putString(FolderChooserFragment.PLACEHOLDER_FOLDER_KEY, placeholderFolderKey);
            bundle.putParcelableArrayList(FolderChooserFragment.HOLD_RESOURCE_LIST_KEY, holdResources);
            // The cast below requires the parent fragment to be a HubFragment such as
            // FolderChooserHubFragment; the new level is stacked on top of this one.
            FolderChooserFragment fragment = FolderChooserFragment
                    .newInstance(bundle);
            ((HubFragment) getParentFragment()).addFragment(fragment);
        }

        // Rows reported as selected are exactly the ones isForbiddenFolder rejects.
        @Override
        public boolean isSelected(Resource folder) {
            return isForbiddenFolder(folder);
        }

        // A folder can be opened only if one of its sub-resources has cataid 100000017 and the
        // folder itself is not a held resource matched on both cataid and key; null or empty
        // sub-resources return false at once.
        @Override
        public boolean canOperate(Resource folder) {
            boolean canOperate = false;
            if (folder.getSubResource() == null || folder.getSubResource().isEmpty()) {
                return false;
            }
            for (Resource resource : folder.getSubResource()) {
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    canOperate = true;
                    break;
                }
            }
            if (canOperate) {
                // Iterates holdResources without a null check, relying on onCreateView having
                // replaced a missing list.
                for (Resource item : holdResources) {
                    if (StringUtils3.isEqual(item.getCataid(), folder.getCataid()) &&
                            StringUtils3.isEqual(item.getKey(), folder.getKey())) {
                        canOperate = false;
                        break;
                    }
                }
            }
            return canOperate;
        }
    };

    public FolderChooserFragment() {
    }

    /**
     * The arguments are read in onCreateView under FOLDER_KEY, PLACEHOLDER_FOLDER_KEY and
     * HOLD_RESOURCE_LIST_KEY, both for the first level built by the hub and for child levels built
     * in onOperate.
     */
    public static FolderChooserFragment newInstance(Bundle bundle) {
        FolderChooserFragment fragment = new FolderChooserFragment();
        fragment.setArguments(bundle);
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
        // The NBS begin and end calls bracket view creation for the instrumentation agent; the
        // same pattern wraps onResume and onStart.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserFragment", container);
        Bundle bundle = getArguments();
        if (bundle != null) {
            folderKey = bundle.getString(FOLDER_KEY);
            placeholderFolderKey = bundle.getString(PLACEHOLDER_FOLDER_KEY);
            holdResources = bundle.getParcelableArrayList(HOLD_RESOURCE_LIST_KEY);
        }
        // A missing held list becomes an empty one so the loops in isForbiddenFolder and
        // canOperate can iterate without checking for null.
        if (holdResources == null) {
            holdResources = new ArrayList<>();
        }
        View v = inflater.inflate(R.layout.fragment_resource_folder_chooser, container, false);
        initView(v);
        // The inflated layout is wrapped in a transparent SwipeBackLayout, and a swipe-back
        // gesture acts like the toolbar's back action.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View wrapView = swipeBackLayout.wrapInLayout(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserFragment");
        return wrapView;
    }

    /**
     * Runs from onCreateView, so every view field is set before onActivityCreated first calls
     * refreshFolder.
     */
    public final void initView(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setActionIcon(R.drawable.create_folder);

        recyclerView = v.findViewById(R.id.rv_folders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(itemClickListener);

        // The footer starts disabled; updateLoadFooter re-evaluates it whenever the scroll state
        // changes.
        loadFooter = new ListFooter(getActivity());
        loadFooter.setLoadEnable(false);
        recyclerView.addFooterView(loadFooter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadFooter();
            }
        });

        // The adapter receives the folders field itself, which is why refreshFolder mutates that
        // list instead of reassigning it.
        folderAdapter = new FolderChooserAdapter(getContext(), this.folders);
        folderAdapter.setListener(adapterListener);
        recyclerView.setAdapter(folderAdapter);

        newFolderHint = v.findViewById(R.id.tv_new_folder);
        // Hidden until refreshFolder finds nothing selectable.
        newFolderHint.setVisibility(View.GONE);
        String hint = "请先" + "创建文件夹";
        SpannableString ss = new SpannableString(hint);
        // The prefix is 2 characters and the rest 5, so the range 2 to 7 colors and links exactly
        // the last five characters of the 7-character hint.
        ss.setSpan(new ForegroundColorSpan(0xFF0099FF), 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                ResourceFolderEditorActivity.launchCreate(getContext(), currentFolder.getKey());
                NBSActionInstrumentation.onClickEventExit();
            }

            // Uses the same color as the foreground span and turns off the underline that a
            // ClickableSpan would otherwise draw.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        }, 2, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        newFolderHint.setMovementMethod(LinkMovementMethod.getInstance());
        newFolderHint.setText(ss);
    }

    /**
     * Returns false at once when there is no placeholder key and no held resources. Otherwise a
     * folder is forbidden if a held resource matches both its cataid and key, if the placeholder
     * key and the folder key are both empty, or if the folder key equals a non-null placeholder
     * key. Example: with placeholder "a" and no holds, key "a" is forbidden and key "b" is not.
     */
    public final boolean isForbiddenFolder(Resource folder) {
        if (StringUtils3.isEmpty(placeholderFolderKey) && (holdResources == null || holdResources.isEmpty())) {
            return false;
        }
        boolean isForbidden = false;
        for (Resource item : holdResources) {
            if (StringUtils3.isEqual(item.getCataid(), folder.getCataid()) &&
                    StringUtils3.isEqual(item.getKey(), folder.getKey())) {
                isForbidden = true;
            }
        }
        return isForbidden
                ||
                (StringUtils3.isEmpty(placeholderFolderKey) && StringUtils3.isEmpty(folder.getKey()))
                ||
                placeholderFolderKey != null && StringUtils3.isEqual(folder.getKey(), placeholderFolderKey);
    }

    /**
     * A level is root when no folder key was passed; a child opened for a folder whose key is null
     * counts as root too.
     */
    public final boolean isRoot() {
        return folderKey == null;
    }

    public final void updateLoadFooter() {
        // 列表超出一屏时才启用底部
        if (loadFooter.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            // Compares item count minus one with the spread of visible positions. With 12 items
            // and positions 0 to 9 visible, 11 > 9 enables the footer and shows its end state;
            // with 8 items all visible at 0 to 7, 7 > 7 fails and it stays disabled.
            if ((recyclerView.getAdapter().getItemCount() - 1) > (lastPos - firstPos)) {
                loadFooter.setLoadEnable(true);
                loadFooter.showEndState();
            } else {
                loadFooter.setLoadEnable(false);
            }
        }
    }

    /**
     * Looks the folder up again in ResourceManager by cataid and key, so the list reflects the
     * manager's current tree. A null argument keeps currentFolder, and a failed lookup falls back
     * to the root resource.
     */
    public final void refreshFolder(Resource folder) {
        if (folder != null) {
            currentFolder = ResourceManager.getInstanceFor(getContext())
                    .findInRoot(folder.getCataid(), folder.getKey());
        }
        if (currentFolder == null) {
            currentFolder = ResourceManager.getInstanceFor(getContext()).
                    getRootResource();
        }
        updateTitle();
        // A missing child list is replaced with an empty one so the loop below does not hit null.
        if (currentFolder.getSubResource() == null) {
            currentFolder.setSubResource(new ArrayList<>());
        }

        List<Resource> listFolders = new ArrayList<>();
        for (Resource item : currentFolder.getSubResource()) {
            // Only sub-resources with this cataid are listed; every other item is dropped.
            if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
                listFolders.add(item);
            }
        }
        Collections.sort(listFolders, folderComparator);

        // The entry from ResourceManager.createRootFolder is inserted after sorting, so it stays
        // first regardless of topsign.
        if (isRoot()) {
            listFolders.add(0, ResourceManager.createRootFolder());
        }
        // A lone entry is kept only if it has the listed cataid and is not forbidden; otherwise
        // the list is emptied and the create-folder hint appears. For example, a root with no
        // subfolders lists only the created root entry, and if that entry is forbidden the user
        // sees the hint instead.
        if (listFolders.size() == 1) {
            Resource folder0 = listFolders.get(0);
            if (StringUtils3.isEqual(folder0.getCataid(), "100000017") &&
                    !isForbiddenFolder(folder0)) {
                newFolderHint.setVisibility(View.GONE);
            } else {
                newFolderHint.setVisibility(View.VISIBLE);
                listFolders.clear();
            }
        } else {
            newFolderHint.setVisibility(View.GONE);
        }
        // Copies into the adapter's shared list before notifying; clearing listFolders afterwards
        // leaves folders intact because addAll copied the references.
        folders.clear();
        folders.addAll(listFolders);
        folderAdapter.notifyDataSetChanged();

        listFolders.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is registered before any reload, so change notifications from that reload
        // reach this fragment.
        ResourceManager.getInstanceFor(getContext()).addChangeListener(resourceListener);
        if (folderKey == null) {
            currentFolder = ResourceManager.getInstanceFor(getContext()).
                    getRootResource();
            // At the root, a missing or empty child list triggers reloadResources; the refresh
            // below shows the current state, and onAfter refreshes again when the manager reports
            // a change.
            if (currentFolder.getSubResource() == null || currentFolder.getSubResource().isEmpty()) {
                ResourceManager.getInstanceFor(getContext()).reloadResources(getContext());
            }
        } else {
            // A child level looks its folder up by folderKey with the same cataid used to list
            // folders; if nothing is found, refreshFolder falls back to the root.
            currentFolder = ResourceManager.getInstanceFor(getContext()).
                    findInRoot("100000017", folderKey);
        }
        refreshFolder(currentFolder);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated so the manager no longer calls this
        // fragment's listener.
        ResourceManager.getInstanceFor(getContext()).removeChangeListener(resourceListener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The non-root branch casts the folder's contents to FolderInfo, so any non-root currentFolder
     * must carry a FolderInfo.
     */
    public final void updateTitle() {
        if (isRoot()) {
            toolbar.setTitle(R.string.sub_addSub);
        } else {
            FolderInfo info = (FolderInfo) currentFolder.getContents();
            toolbar.setTitle(info.getFolderName());
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserFragment");
    }
}
