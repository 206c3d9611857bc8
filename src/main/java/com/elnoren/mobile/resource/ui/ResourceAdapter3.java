/*
 * Binds resources to rows of item_resource_adapter3. Each item is first passed through the
 * optional SourceResolver, and the flags then decide what the row shows: a collect count, a check
 * box tied to the shared selected set, and an operation button. A row tap is handled in a fixed
 * order: it toggles the check box while rows are checkable, otherwise it sends the key to the
 * KeyClickListener, otherwise it asks the AdapterListener to open the resource. The adapter reads
 * the list it was given directly, so callers change that list and then call notifyDataSetChanged.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.ResourceNames;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.FlowerViewBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The list of resources in a folder of subscriptions (one's own, someone else's, a search result or the
 * sort screen): a row a resource with its name and collect count, a check box when rows can be chosen, and
 * the row's operations (subscribe for others' resources, top, rename, move, share, delete for one's own).
 */
public class ResourceAdapter3 extends BaseAdapter {

    /** What the list tells its screen; each screen overrides the events it handles. */
    public interface AdapterListener {
        /**
         * Every method has an empty default body, so a screen overrides only what it handles. In
         * getView only onSubscribe, onItemTop, onItemOpen, onItemSelected and onSelectionChanged
         * are raised.
         */
        default void onSubscribe(Resource resource) {
        }

        default void onUnsubscribe(int position, Resource resource) {
        }

        default void onItemDelete(int position, Resource resource) {
        }

        default void onItemMove(int position, Resource resource) {
        }

        default void onItemRename(int position, Resource resource) {
        }

        default void onItemTop(int position, Resource resource) {
        }

        default void onItemShare(Resource resource) {
        }

        default void onItemOpen(Resource resource) {
        }

        default void onItemSelected(int position, Resource resource) {
        }

        default void onSelectionChanged() {
        }

        default void onSelectAll() {
        }

        default void onCancelSelect() {
        }

        default void onEnterEditMode() {
        }

        default void onExitEditMode() {
        }

        default void onEditCancel() {
        }

        default void onItemOpened() {
        }

        default void onItemClosed() {
        }

        default void onItemMoved() {
        }

        default void onItemDropped() {
        }

        default void onDismiss(Resource resource) {
        }

        default void onBatchManage() {
        }

        default void onConvertToSubject(int position, Resource resource) {
        }

        default void onFolderProperties(int position, Resource resource) {
        }

        default void onSharedEntry() {
        }
    }

    /** Whether the list shows the current user's own resources (own rows get the owner's operations). */
    public interface OwnerChecker {
        boolean isOwner();
    }

    /** How many users collected the folder (cfid) a row stands for. */
    public interface CollectCountProvider {
        int getCollectCount(long cfid);
    }

    /** Maps a row to the resource it shows (a search hit to its stored resource); folder taps go here too. */
    public interface SourceResolver {
        /**
         * Returning null leaves the row showing the list item itself (see resolve below).
         */
        Resource resolve(Resource resource);

        default void onFolderClick(Resource folder) {
        }
    }

    /** A tap on the key (the subject or channel id) a row shows. */
    public interface KeyClickListener {
        void onKeyClick(String key, Object object, String cataId);
    }

    public Context context;
    public List<Resource> resources;
    public AdapterListener adapterListener;
    public OwnerChecker ownerChecker;
    public CollectCountProvider collectCountProvider;
    public SourceResolver sourceResolver;
    public KeyClickListener keyClickListener;
    public FlowerViewBinder flowerBinder;
    public ArrayList<Group> groups;
    /**
     * Holds the resolved resources of checked rows, found through Resource's equals and hashCode.
     * A row shows as checked on a later bind only when resolve returns an equal object again.
     */
    public final Set<Resource> selected = new HashSet<>();
    public boolean checkable;
    public boolean collectable;
    public boolean hisMode;
    public boolean hisSubscribe;
    public boolean ownerMode;
    public boolean searchMode;
    public boolean showMenu;
    public boolean showOperation;
    public boolean sortMode;

    public ResourceAdapter3(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void setOwnerChecker(OwnerChecker ownerChecker) {
        this.ownerChecker = ownerChecker;
    }

    public void setCollectCountProvider(CollectCountProvider collectCountProvider) {
        this.collectCountProvider = collectCountProvider;
    }

    public void setSourceResolver(SourceResolver sourceResolver) {
        this.sourceResolver = sourceResolver;
    }

    public void setKeyClickListener(KeyClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
    }

    public void setFlowerBinder(FlowerViewBinder flowerBinder) {
        this.flowerBinder = flowerBinder;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    /**
     * Leaving selection mode clears the selection, so rows come back unchecked when checking is
     * turned on again.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        if (!checkable) {
            selected.clear();
        }
    }

    public void setCollectable(boolean collectable) {
        this.collectable = collectable;
    }

    public void setHisMode(boolean hisMode) {
        this.hisMode = hisMode;
    }

    public void setHisSubscribe(boolean hisSubscribe) {
        this.hisSubscribe = hisSubscribe;
    }

    public void setOwnerMode(boolean ownerMode) {
        this.ownerMode = ownerMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }

    public void setShowOperation(boolean showOperation) {
        this.showOperation = showOperation;
    }

    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
    }

    /** The resource a row shows: the resolver's answer when there is one. */
    public Resource resolve(Resource resource) {
        // With no resolver, or a resolver that answers null, the row keeps its own resource.
        Resource resolved = sourceResolver == null ? null : sourceResolver.resolve(resource);
        return resolved == null ? resource : resolved;
    }

    public boolean isOwner() {
        // ownerMode set by the screen counts first. Otherwise the checker decides, and with
        // neither the list counts as someone else's.
        return ownerMode || (ownerChecker != null && ownerChecker.isOwner());
    }

    @Override
    public int getCount() {
        // A null list reads as empty, but getItem still needs a non-null list.
        return resources == null ? 0 : resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are recycled, so every view state below is set on each bind, including hiding
            // what an earlier row showed.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_adapter3, parent, false);
        }
        // Everything below, including the selection set and every listener call, uses the resolved
        // resource rather than the raw list item.
        final Resource resource = resolve(getItem(position));
        TextView titleView = convertView.findViewById(R.id.tvTitle);
        TextView countView = convertView.findViewById(R.id.tv_count);
        CheckBox checkBox = convertView.findViewById(R.id.cb_selector);
        TextView operationView = convertView.findViewById(R.id.tv_operation);

        titleView.setText(ResourceNames.getResourceName(resource));
        if (collectable && collectCountProvider != null) {
            countView.setVisibility(View.VISIBLE);
            // The count is looked up by the resolved resource's cfid and formatted into the
            // resource_collect_count string.
            countView.setText(context.getString(R.string.resource_collect_count, collectCountProvider.getCollectCount(resource.getCfid())));
        } else {
            countView.setVisibility(View.GONE);
        }

        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked. Without this, restoring a recycled box's
        // state would fire the previous row's listener and change the selection by mistake.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selected.contains(resource));
        // The lambda captures this bind's position and resource, so a toggle updates selected for
        // the row as it is shown now.
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selected.add(resource);
            } else {
                selected.remove(resource);
            }
            if (adapterListener != null) {
                adapterListener.onItemSelected(position, resource);
                adapterListener.onSelectionChanged();
            }
        });

        // others' resources can be subscribed; one's own are put on top (or back) from the row
        boolean own = isOwner();
        // Someone else's rows always show the button. Own rows show it only when showOperation or
        // showMenu is true; for example, own with both flags false gives GONE.
        operationView.setVisibility(showOperation || showMenu || !own ? View.VISIBLE : View.GONE);
        // For own rows the label follows topsign: 1 shows cancel-stick and any other value shows
        // stick. Others' rows show subscribe.
        operationView.setText(own ? (resource.getTopsign() == 1 ? R.string.common_cancel_stick : R.string.common_stick) : R.string.resource_subscribe);
        // own is worked out once per bind and captured here, so the click always matches the label
        // just set.
        operationView.setOnClickListener(v -> {
            if (adapterListener == null) {
                return;
            }
            if (own) {
                adapterListener.onItemTop(position, resource);
            } else {
                adapterListener.onSubscribe(resource);
            }
        });

        convertView.setOnClickListener(v -> {
            // In selection mode a tap toggles the box, which runs the check listener above and
            // updates selected. The key and open callbacks are skipped.
            if (checkable) {
                checkBox.setChecked(!checkBox.isChecked());
            } else if (keyClickListener != null) {
                keyClickListener.onKeyClick(resource.getKey(), resource.getContents(), resource.getCataid());
            } else if (adapterListener != null) {
                adapterListener.onItemOpen(resource);
            }
        });
        return convertView;
    }
}
