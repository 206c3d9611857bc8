/*
 * Wraps a BaseAdapter and places a list of header views in front of its rows. Positions below the
 * header count return headers. Later positions are shifted down by that count before being passed
 * to the wrapped adapter, so with two headers position 5 becomes wrapped position 3. Headers
 * report view type -1, which is AdapterView's ignore type, so the list never recycles them into
 * wrapped rows. With no wrapped adapter only the headers are shown.
 */
package app.group.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.collection.SparseArrayCompat;

/**
 * 设置有HeaderView的Adapter时
 */
public class HeaderViewAdapter extends BaseAdapter {

    /**
     * Keys run from 0 to size-1 with no gaps, so each key equals both a header's position and its
     * index.
     */
    public SparseArrayCompat<View> headers;
    public BaseAdapter wrappedAdapter;

    public HeaderViewAdapter(BaseAdapter adapter) {
        headers = new SparseArrayCompat<View>();
        wrappedAdapter = adapter;
    }

    public void addHeaderView(View headView) {
        // The key is the current size, so headers are appended in order. Removal keeps the keys
        // contiguous, so the size is always the next free key.
        headers.put(headers.size(), headView);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getWrappedCount() {
        // A value of -1 marks a missing wrapped adapter; getCount checks for null itself instead
        // of adding this value.
        return wrappedAdapter == null ? -1 : wrappedAdapter.getCount();
    }

    public final boolean isHeaderPosition(int pos) {
        return pos < getHeaderCount();
    }

    public void removeHeaderView(View headView) {
        // Searches by key 0..size-1, which matches only while the keys are contiguous. Later headers
        // are shifted down one key on removal, so no gap is left.
        for (int i = 0; i < headers.size(); i++) {
            View containedHeadView = headers.get(i);
            if (containedHeadView.equals(headView)) {
                // Each later header moves down one slot and then the last slot is dropped, so
                // removing B from A, B, C leaves A at 0 and C at 1.
                for (int j = i; j < headers.size() - 1; j++) {
                    headers.setValueAt(j, headers.valueAt(j + 1));
                }
                headers.removeAt(headers.size() - 1);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return wrappedAdapter == null ? getHeaderCount() : getHeaderCount() + getWrappedCount();
    }

    @Override
    public Object getItem(int position) {
        if (isHeaderPosition(position)) {
            return headers.get(position);
        }

        position -= headers.size();
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        if (isHeaderPosition(position)) {
            // Headers share id -1 because they are not data rows.
            return -1;
        }
        position -= getHeaderCount();
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return -1;
        }
        position -= getHeaderCount();
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeaderPosition(position)) {
            // Header views are returned exactly as stored, and convertView is not used because
            // each header is its own single view.
            return headers.get(position);
        }
        position -= headers.size();
        return wrappedAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // The header type -1 is not counted, because the ignore type needs no slot.
        return wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() : 1;
    }

}
