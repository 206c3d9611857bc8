/*
 * Feeds a list of DynamicDataInfo into a list view, with one GroupDynamicItemView per row. The
 * note-book flag and the content listener are kept on the adapter and pushed onto each row every
 * time it is bound, so changing them only affects rows bound afterwards. setItems swaps the list
 * without notifying the view, so callers must call notifyDataSetChanged to refresh it.
 */
package app.group.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.widget.GroupDynamicItemView;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class DynamicDataAdapter extends BaseAdapter {
    public List<DynamicDataInfo> items;
    public boolean fromNoteBook = false;
    public DynamicNoteListener contentItemListener;
    /**
     * Read from the current account once, when the adapter is constructed.
     */
    public String uid;

    public DynamicDataAdapter(Context context) {
        uid = AccountManager.getInstance().getAccount().getUid();
    }

    public void setItems(List<DynamicDataInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A list that has not been set yet counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public DynamicDataInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast without a check, which holds because this adapter only ever
        // creates GroupDynamicItemView rows.
        GroupDynamicItemView view = convertView != null ? (GroupDynamicItemView) convertView :
                new GroupDynamicItemView(parent.getContext());

        view.setFromNoteBook(fromNoteBook);
        view.setDynamicDataInfo(getItem(position));
        // Both branches hide the gap view, so no row shows it.
        if (position == 0) {
            view.gapView.setVisibility(View.GONE);
        } else {
            view.gapView.setVisibility(View.GONE);
        }
        view.setContentItemListener(contentItemListener);
        return view;
    }

    public void setFromNoteBook(boolean bool) {
        fromNoteBook = bool;
    }

    public void setContentItemListener(DynamicNoteListener listener) {
        contentItemListener = listener;
    }

}
