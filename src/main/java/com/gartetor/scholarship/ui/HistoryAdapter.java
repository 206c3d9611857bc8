/*
 * Shows each SearchHistory of the given list as a keyword row and passes a tap on the row's delete
 * icon to a DeleteListener. Removing the entry and refreshing the list is left to that listener.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.scholarship.document.SearchHistory;

import java.util.List;

/** The rows of a channel's search history: each keyword with a delete button. */
public class HistoryAdapter extends BaseAdapter {

    public interface DeleteListener {
        void onHistoryRemoved(SearchHistory history);
    }

    public final Context context;
    /**
     * Held by reference, not copied, so changes the caller makes show up after
     * notifyDataSetChanged().
     */
    public final List<SearchHistory> histories;
    public DeleteListener deleteListener;

    public HistoryAdapter(Context context, List<SearchHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public SearchHistory getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_history_keyword_item, parent, false);
        }
        final SearchHistory history = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvKeyword)).setText(history.getKeyword());
        // The listener is set again on every bind, so a recycled row deletes the entry it now
        // shows; the null check runs at click time, so a DeleteListener set later still applies.
        convertView.findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onHistoryRemoved(history);
                }
            }
        });
        return convertView;
    }
}
