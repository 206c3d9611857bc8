/*
 * Lets the user pick resources from their own store, or browse another user's shared folder, in
 * one fragment whose open mode decides how data is loaded. In the select modes a LoaderManager
 * loader is restarted with the arguments from loaderArgs and fills loaded. In online preview a
 * ResourceListLoader fetches one list for the creatorId argument, and showFolder filters it by
 * folder id. showFolder turns loaded, the openFolders stack, the keyword and the empty-folder rule
 * into shown, which is the list the adapter draws. Picks collect in selected under maxCount and
 * folderMaxCount, and finishWithResult hands them to ResourceSelectionManager and an optional
 * DataSelector before finishing the host activity.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceListLoader;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TMsgList;
import app.content.GsonHolder;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import task.TaskCallback;

/**
 * Picks resources from the user's own resources (the local resource store, read by ResourceLoader), or
 * shows another user's shared folder (online preview). A folder opens in place; back leaves it again.
 * The picked resources go to ResourceSelectionManager's callback when the screen closes with RESULT_OK.
 */
public class ResourceSelectorFragment extends BaseFragment2 implements LoaderManager.LoaderCallbacks<List<Resource>> {

    /**
     * Only the ordinal travels in the arguments as "openMode", so reordering these constants
     * changes what a built intent means; isSelectMode tells only ONLINE_PREVIEW apart, and the
     * other two modes behave alike in this class.
     */
    public enum OPEN_MODE {LOCAL_SELECT, LOCAL_SELECT_SPECIAL_CHAPTER, ONLINE_PREVIEW}

    /**
     * Called after every select call with the live selected list, whether or not the call changed
     * it.
     */
    public interface SelectedChangedListener {
        void onSelectedChanged(List<Resource> selected);
    }

    /**
     * Cataid that marks a resource as a folder: its name comes from its FolderInfo, a click opens
     * it, and checkLimit counts it against folderMaxCount.
     */
    public static final String FOLDER_CATAID = "100000017";
    /**
     * Put into the loader arguments in place of a folder id when a keyword search runs outside
     * clean mode.
     */
    public static final long ALL_RESOURCES = -2;

    public ListView listView;
    public TextView emptyView;
    public TextView titleView;
    public ResourceSelectorAdapter adapter;
    /**
     * The adapter is built on this instance, so showFolder clears and refills it rather than
     * replacing it; a new list would leave the adapter drawing the old one.
     */
    public List<Resource> shown = new ArrayList<>();
    /**
     * Replaced as a whole on each load, with the loader's data or the online list; it is never
     * null.
     */
    public List<Resource> loaded = new ArrayList<>();
    /**
     * Picks gathered across folders and reloads; membership is decided by indexOf (cataid plus
     * key), not by equals.
     */
    public List<Resource> selected = new ArrayList<>();
    // folders opened so far; the last is the one shown
    public ArrayList<Resource> openFolders = new ArrayList<>();
    /**
     * Trimmed search text; null or empty means no filter, otherwise a case-sensitive substring
     * match on nameOf.
     */
    public String keyword;
    public int openMode;
    public boolean cleanMode;
    public boolean canChooseFolder;
    public boolean ignoreEmptyFolder;
    /**
     * Cap on selectedTotal, which counts the selector's items too; a value of 1 makes select
     * finish the screen on the first pick.
     */
    public int maxCount;
    /**
     * Cap on the folders in selected only; folder items held by the selector do not count against
     * it.
     */
    public int folderMaxCount;
    /**
     * Shared store looked up by the selector_id argument; stays null when none is given.
     */
    public DataSelector<Object> selector;
    public SelectedChangedListener selectedChangedListener;

    public static ResourceSelectorFragment newInstance(Bundle args) {
        ResourceSelectorFragment fragment = new ResourceSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The folderId always starts at 0, the root. When supports is null, the default catalog list
     * is stored but clean mode stays off; for example null supports with a one-element suffix list
     * gives cleanMode true, the default supports and that suffix list. Both lists are copied into
     * new ArrayLists.
     */
    public static Bundle buildArgs(int mode, boolean canChooseFolder, List<String> supports, List<String> suffixes,
                                   int maxCount, int folderMaxCount, boolean ignoreEmptyFolder, String selectorId) {
        Bundle args = new Bundle();
        args.putInt("openMode", mode);
        args.putLong("folderId", 0);
        args.putBoolean("canChooseFolder", canChooseFolder);
        // A list of supported catalogs or suffixes shows the filtered folder tree (clean mode).
        args.putBoolean("cleanMode", supports != null || suffixes != null);
        args.putStringArrayList("supports", new ArrayList<>(supports == null ? getLocalSelectSupports() : supports));
        args.putStringArrayList("supportsExpName", suffixes == null ? new ArrayList<String>() : new ArrayList<>(suffixes));
        args.putInt("maxCount", maxCount);
        args.putInt("folderMaxCount", folderMaxCount);
        args.putBoolean("ignoreEmptyFolder", ignoreEmptyFolder);
        args.putString("selector_id", selectorId);
        return args;
    }

    public static Intent buildIntent(Context context, int mode, boolean canChooseFolder, int maxCount,
                                     List<String> supports, String selectorId) {
        // Folder picks share the same cap as all picks, no suffix filter applies, and empty
        // folders are kept.
        return buildIntent(context, buildArgs(mode, canChooseFolder, supports, null, maxCount, maxCount, false, selectorId));
    }

    public static Intent buildIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, ResourceSelectorActivity.class);
        intent.putExtra("args", args);
        return intent;
    }

    public static Intent buildIntent(Context context) {
        // Defaults to the special-chapter mode, with no folder picks and no practical limit on the
        // number of picks.
        return buildIntent(context, OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
    }

    public static Intent buildIntent(Context context, int mode) {
        return buildIntent(context, mode, false);
    }

    public static Intent buildIntent(Context context, int mode, boolean canChooseFolder) {
        return buildIntent(context, mode, canChooseFolder, Integer.MAX_VALUE);
    }

    public static Intent buildIntent(Context context, int mode, boolean canChooseFolder, int maxCount) {
        return buildIntent(context, buildArgs(mode, canChooseFolder, null, null, maxCount, maxCount, false, null));
    }

    public static Intent buildIntent(Context context, int mode, int maxCount, List<String> supports) {
        return buildIntent(context, buildArgs(mode, false, supports, null, maxCount, maxCount, false, null));
    }

    public static Intent buildIntent(Context context, int mode, int maxCount, int folderMaxCount) {
        // This overload and the next one allow folder picks with a folder cap separate from the
        // total cap.
        return buildIntent(context, buildArgs(mode, true, null, null, maxCount, folderMaxCount, false, null));
    }

    public static Intent buildIntent(Context context, int mode, List<String> supports, int maxCount, int folderMaxCount) {
        return buildIntent(context, buildArgs(mode, true, supports, null, maxCount, folderMaxCount, false, null));
    }

    /**
     * singleSelect 1 closes the screen on the first pick.
     */
    public static Intent buildIntent(Context context, int mode, boolean canChooseFolder, List<String> supports,
                                     List<String> suffixes, int singleSelect, boolean ignoreEmptyFolder) {
        // Any value other than 1, including 0, leaves both caps at Integer.MAX_VALUE.
        int max = singleSelect == 1 ? 1 : Integer.MAX_VALUE;
        return buildIntent(context, buildArgs(mode, canChooseFolder, supports, suffixes, max, max, ignoreEmptyFolder, null));
    }

    /**
     * Shows the shared folder an attachment points at; null when the attachment holds no folder.
     */
    public static Intent buildOnlinePreviewIntent(Context context, AttResource attResource) {
        if (attResource == null || StringUtils3.isEmpty(attResource.getContent())) {
            return null;
        }
        // The content is parsed as a FolderInfo JSON; its cfid becomes the starting folder, its
        // name the title, and the creatorId selects whose list is fetched.
        FolderInfo folderInfo = GsonHolder.gson().fromJson(attResource.getContent(), FolderInfo.class);
        if (folderInfo == null) {
            return null;
        }
        Bundle args = new Bundle();
        args.putInt("openMode", OPEN_MODE.ONLINE_PREVIEW.ordinal());
        args.putLong("folderId", folderInfo.getCfid());
        args.putString("folderName", folderInfo.getFolderName());
        args.putString("creatorId", attResource.getCreatorId());
        return buildIntent(context, args);
    }

    /**
     * Returns a fresh list on each call, so callers may change it without affecting later calls.
     */
    public static List<String> getLocalSelectSupports() {
        return new ArrayList<>(Arrays.asList("100000001", "100000006", "100000017", "100000019", "100000018", "100000020",
                "100000021", "100000015", "100000005"));
    }

    public static Activity getHostActivity(ResourceSelectorFragment fragment) {
        return fragment.getActivity();
    }

    /**
     * Returns null until onCreateView has built the adapter.
     */
    public static ResourceSelectorAdapter getAdapter(ResourceSelectorFragment fragment) {
        return fragment.adapter;
    }

    public void setOnSelectedChangedListener(SelectedChangedListener listener) {
        selectedChangedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments read as defaults: mode 0 (LOCAL_SELECT), all flags false, maxCount
        // unlimited.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        openMode = args.getInt("openMode");
        cleanMode = args.getBoolean("cleanMode");
        canChooseFolder = args.getBoolean("canChooseFolder");
        ignoreEmptyFolder = args.getBoolean("ignoreEmptyFolder");
        maxCount = args.getInt("maxCount", Integer.MAX_VALUE);
        // Read after maxCount so that a missing folder cap falls back to the total cap.
        folderMaxCount = args.getInt("folderMaxCount", maxCount);
        String selectorId = args.getString("selector_id");
        // Without a selector id, selectedTotal counts only the local picks and finishWithResult
        // skips the selector step.
        if (!StringUtils3.isEmpty(selectorId)) {
            selector = DataSelector.findOrCreate(selectorId, Object.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_selector, container, false);
        titleView = view.findViewById(R.id.tvTitle);
        emptyView = view.findViewById(R.id.tvEmpty);
        listView = view.findViewById(R.id.lvResource);
        listView.setEmptyView(emptyView);
        adapter = new ResourceSelectorAdapter(getContext(), shown);
        // In online preview the rows cannot be checked, and the done button below is hidden.
        adapter.setSelectable(isSelectMode());
        adapter.setOnItemSelectedListener(new ResourceSelectorAdapter.OnItemSelectedListener() {
            @Override
            public boolean isSelected(Resource resource) {
                // Checked state is looked up in selected, so a pick made in another folder or an
                // earlier load shows as checked when cataid and key match, even if it is a
                // different object.
                return indexOf(selected, resource) >= 0;
            }

            @Override
            public void onSelectChanged(boolean isSelected, Resource resource) {
                select(resource, isSelected);
            }

            @Override
            public int getSelectedCountOf(int clsType) {
                return checkLimit(clsType);
            }

            @Override
            public int getSelectedCount() {
                return selectedTotal();
            }

            @Override
            public int getMaxCount() {
                return maxCount;
            }
        });
        adapter.setOnItemOptionListener(new ResourceSelectorAdapter.OnItemOptionListener() {
            @Override
            public boolean canSubscribe() {
                return false;
            }

            @Override
            public boolean canSelect() {
                return canChooseFolder;
            }

            @Override
            public void onItemMore(Resource resource) {
                // The row's more option leads to the same delete or remove-favourite confirmation
                // as a long press.
                confirmDelete(resource);
            }

            @Override
            public void onSubscribeClick(Resource resource) {
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                onResourceClick(itemView, adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Returning false in preview leaves the long press unconsumed, so no dialog shows
                // there.
                if (!isSelectMode()) {
                    return false;
                }
                confirmDelete(adapter.getItem(position));
                return true;
            }
        });
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps out of an open folder first; only at the root does it cancel the screen.
                goBack(Activity.RESULT_CANCELED);
            }
        });
        View done = view.findViewById(R.id.btnRight);
        done.setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done finishes with RESULT_OK even when nothing is picked; finishWithResult then
                // only clears the manager.
                finishWithResult(Activity.RESULT_OK);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, because both paths use the context and
        // the arguments.
        load();
    }

    public final boolean isSelectMode() {
        return openMode != OPEN_MODE.ONLINE_PREVIEW.ordinal();
    }

    public final void load() {
        if (isSelectMode()) {
            // Restarting with the fixed id 0 drops any load still running, so a folder change or a
            // search never shows a stale result; the arguments are rebuilt on each call.
            LoaderManager.getInstance(this).restartLoader(0, loaderArgs(), this);
        } else {
            Bundle args = getArguments();
            // The preview path bypasses LoaderManager, and its result comes back through the
            // callback.
            new ResourceListLoader(AccountManager.getInstance().getAccount()).loadResources(this,
                    com.elnoren.mobile.ApiUrls.subscribeByUidUrl("", args.getString("creatorId")),
                    new TaskCallback<TMsgList<Resource>>() {
                        @Override
                        public void onComplete(TMsgList<Resource> result) {
                            List<Resource> list = new ArrayList<>();
                            // Success needs result code 1 and a non-null message list; any other
                            // non-null result puts its error text into the empty view, and a null
                            // result leaves the empty view's text as it was.
                            if (result != null && result.getResult() == 1 && result.getMsg() != null) {
                                list.addAll(result.getMsg());
                            } else if (result != null && emptyView != null) {
                                emptyView.setText(result.getErrorMsg());
                            }
                            // Set even on failure, so the previous folder's items do not linger.
                            loaded = list;
                            showFolder();
                        }
                    });
        }
    }

    public final Bundle loaderArgs() {
        // Copies the arguments so the stored folderId stays 0 while the copy gets the current one:
        // 0 at the root, otherwise the top open folder's cfid. For example, the keyword "math"
        // with a folder open and clean mode off sends ALL_RESOURCES; with clean mode on, the
        // folder's cfid is kept.
        Bundle args = new Bundle(getArguments() == null ? new Bundle() : getArguments());
        long folderId = 0;
        if (!openFolders.isEmpty()) {
            folderId = ResourceHelper.getFolderInfo(openFolders.get(openFolders.size() - 1)).getCfid();
        }
        // A search looks through every resource of the account.
        if (!StringUtils3.isEmpty(keyword) && !cleanMode) {
            folderId = ALL_RESOURCES;
        }
        args.putLong("folderId", folderId);
        return args;
    }

    @Override
    public Loader<List<Resource>> onCreateLoader(int id, Bundle args) {
        return new ResourceLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(Loader<List<Resource>> loader, List<Resource> data) {
        // A null result becomes an empty list so that showFolder can always iterate.
        loaded = data == null ? new ArrayList<Resource>() : data;
        showFolder();
    }

    @Override
    public void onLoaderReset(Loader<List<Resource>> loader) {
    }

    /**
     * Fills the list with what the open folder holds: in clean mode and in the online preview the
     * folder's items come from the loaded list, otherwise the loader has read that folder alone.
     */
    public final void showFolder() {
        List<Resource> items = loaded;
        Resource folder = openFolders.isEmpty() ? null : openFolders.get(openFolders.size() - 1);
        // Clean mode takes the open folder's own children, so opening or leaving a folder never
        // reloads.
        if (cleanMode && folder != null) {
            items = folder.getSubResource() == null ? new ArrayList<Resource>() : folder.getSubResource();
        } else if (!isSelectMode()) {
            // In preview the root is the folderId argument. For example, with argument 7 and no
            // folder open, only loaded items with cfid 7 show; after opening a folder whose cfid
            // is 9, only items with cfid 9 show.
            long cfid = folder == null ? getArguments().getLong("folderId") : ResourceHelper.getFolderInfo(folder).getCfid();
            items = new ArrayList<>();
            for (Resource resource : loaded) {
                if (resource.getCfid() == cfid) {
                    items.add(resource);
                }
            }
        }
        shown.clear();
        for (Resource resource : items) {
            boolean isFolder = StringUtils3.isEqual(resource.getCataid(), FOLDER_CATAID);
            // A folder with a null child list counts as empty; empty folders are hidden only when
            // clean mode and ignoreEmptyFolder are both set.
            if (isFolder && ignoreEmptyFolder && cleanMode
                    && (resource.getSubResource() == null || resource.getSubResource().isEmpty())) {
                continue;
            }
            // In plain select mode the loader already read every resource for a search, and this
            // narrows the result by name; elsewhere it filters the open folder's items.
            if (!StringUtils3.isEmpty(keyword) && !nameOf(resource).contains(keyword)) {
                continue;
            }
            shown.add(resource);
        }
        if (titleView != null) {
            // The title is the open folder's name; at the root it is the my-resources string in
            // select modes, or the folderName argument in preview.
            titleView.setText(folder != null ? nameOf(folder)
                    : isSelectMode() ? getString(R.string.cross3_my_resources) : getArguments().getString("folderName"));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Never returns null, so the contains check in showFolder cannot fail on a missing name: a
     * folder gives its FolderInfo name, any other resource gives its dataName, and a missing value
     * gives "".
     */
    public static String nameOf(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), FOLDER_CATAID)) {
            FolderInfo info = ResourceHelper.getFolderInfo(resource);
            return info == null || info.getFolderName() == null ? "" : info.getFolderName();
        }
        return resource.getDataName() == null ? "" : resource.getDataName();
    }

    public final void onResourceClick(View itemView, Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), FOLDER_CATAID)) {
            // Pushing the folder makes it the one that loaderArgs and showFolder read. Clean mode
            // and preview already hold its items, so they only redraw, while plain select mode
            // must reload that single folder.
            openFolders.add(resource);
            if (cleanMode || !isSelectMode()) {
                showFolder();
            } else {
                load();
            }
        } else if (isSelectMode()) {
            // Toggling goes through the adapter, which asks the selection listener and ends in
            // select.
            adapter.toggleItemChecked(itemView, shown.indexOf(resource));
        } else {
            new ResourceOpener().openWithLoginCheck(getContext(), this, resource);
        }
    }

    public final void confirmDelete(Resource resource) {
        // a favourite is taken away, an own resource is deleted
        boolean deleteTag = !resource.isFavoriteStatus();
        new AlertDialog.Builder(getContext())
                .setMessage(deleteTag ? R.string.cross3_delete_resource : R.string.cross3_remove_favorite)
                .setPositiveButton(android.R.string.ok, new DeleteClickListener(this, resource, deleteTag))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Matches on cataid and key, so equal resources from different loads are found; returns -1 on
     * an empty list or when there is no match.
     */
    public static int indexOf(List<Resource> list, Resource resource) {
        for (int i = 0; i < list.size(); i++) {
            Resource r = list.get(i);
            if (StringUtils3.isEqual(r.getCataid(), resource.getCataid()) && StringUtils3.isEqual(r.getKey(), resource.getKey())) {
                return i;
            }
        }
        return -1;
    }

    public final int selectedTotal() {
        // Items already held by the selector use up part of maxCount; for example, with maxCount
        // 5, three selector items and two picks give a total of 5, and checkLimit blocks further
        // picks.
        return selected.size() + (selector == null ? 0 : selector.getItems().size());
    }

    /**
     * What the adapter may do with one more pick of a folder (clsType 1) or a resource (2):
     * SELECT_NONE it may, SELECT_LIMIT_ONE all picks are used, SELECT_LIMIT_TWO all folder picks are used.
     */
    public final int checkLimit(int clsType) {
        // The total cap is checked first, so SELECT_LIMIT_ONE wins over SELECT_LIMIT_TWO. For
        // example, with maxCount 3, folderMaxCount 1 and one folder picked, clsType 1 gives
        // SELECT_LIMIT_TWO and clsType 2 gives SELECT_NONE.
        if (selectedTotal() >= maxCount) {
            return ResourceSelectorAdapter.SELECT_LIMIT_ONE;
        }
        if (clsType == 1) {
            int folders = 0;
            for (Resource r : selected) {
                if (StringUtils3.isEqual(r.getCataid(), FOLDER_CATAID)) {
                    folders++;
                }
            }
            if (folders >= folderMaxCount) {
                return ResourceSelectorAdapter.SELECT_LIMIT_TWO;
            }
        }
        return ResourceSelectorAdapter.SELECT_NONE;
    }

    public final void select(Resource resource, boolean isSelected) {
        // Adding a resource already present or removing one that is absent leaves the list
        // unchanged, but the listener is still told.
        int index = indexOf(selected, resource);
        if (isSelected && index < 0) {
            selected.add(resource);
        } else if (!isSelected && index >= 0) {
            selected.remove(index);
        }
        if (selectedChangedListener != null) {
            selectedChangedListener.onSelectedChanged(selected);
        }
        // a single pick closes the screen at once
        if (isSelected && maxCount == 1) {
            finishWithResult(Activity.RESULT_OK);
        }
    }

    public void setSearchKeyword(String text) {
        // Outside clean mode the select modes reload, since a search changes the loader's
        // folderId; clean mode and preview only refilter what they already hold.
        keyword = text == null ? null : text.trim();
        if (cleanMode || !isSelectMode()) {
            showFolder();
        } else {
            load();
        }
    }

    /**
     * Leaves the open folder, or closes the screen when none is open.
     */
    public void goBack(int resultCode) {
        if (!openFolders.isEmpty()) {
            openFolders.remove(openFolders.size() - 1);
            // Plain select mode reloads because its loader held only the folder being left.
            if (cleanMode || !isSelectMode()) {
                showFolder();
            } else {
                load();
            }
            return;
        }
        finishWithResult(resultCode);
    }

    public void finishWithResult(int resultCode) {
        ResourceSelectionManager manager = ResourceSelectionManager.getInstance();
        if (resultCode == Activity.RESULT_OK && !selected.isEmpty()) {
            // a picker that handed its selector (the cloud disk's) dispatches the picks from it
            if (selector != null) {
                // The comparator gives 0 only when both items are Resources with equal cataid and
                // key, and 1 otherwise.
                selector.addItems(new ArrayList<Object>(selected), (a, b) -> a instanceof Resource && b instanceof Resource
                        && indexOf(Arrays.asList((Resource) a), (Resource) b) == 0 ? 0 : 1);
            }
            // The picks join whatever the manager already holds; finishSelection gets a copy, so
            // the clear below cannot empty the list it was handed.
            manager.addResources(selected);
            manager.finishSelection(new ArrayList<>(manager.getResources()));
        }
        // Runs on every exit, cancel included, so no picks carry over to the next selector screen.
        manager.clear();
        Activity activity = getActivity();
        // When the fragment is detached there is no activity, so no result is set.
        if (activity != null) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }
}
