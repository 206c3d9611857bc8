/*
 * Hosts a selectable filter list. inflateFilter loads the portrait or landscape layout into this
 * RelativeLayout, attaches a new LiveFilterAdapter and marks the starting row. The click handler
 * then keeps the adapter's selection in step with taps before it tells the optional listener.
 * inflateFilter assigns both filterListView and adapter, so it must run before any click can be
 * handled.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

class LiveFilterView extends RelativeLayout {

    /**
     * Optional and may stay null; when it is null, taps still move the selection.
     */
    public OnLiveFilterListener listener;

    public AdapterView<ListAdapter> filterListView;
    public LiveFilterAdapter adapter;

    public LiveFilterView(Context context) {
        super(context);
    }

    public LiveFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The two branches differ only in the layout resource and in the flag passed to the adapter.
     * In both, the selected position is set after the adapter is attached, and then
     * notifyDataSetChanged redraws the rows. So a filterPosition of 2 marks row 2 as selected
     * before the first redraw.
     */
    public void inflateFilter(boolean isLandScape, int filterPosition) {

        if (!isLandScape) {
            inflate(getContext(), R.layout.view_filter_portrait, this);
            filterListView = findViewById(R.id.filter_listview);
            adapter = new LiveFilterAdapter(getContext(), isLandScape);
            filterListView.setAdapter(adapter);
            setItemClickHandler();
            adapter.setSelectedPosition(filterPosition);
            adapter.notifyDataSetChanged();

        } else {
            inflate(getContext(), R.layout.view_filter_landscape, this);
            filterListView = findViewById(R.id.filter_listview);
            adapter = new LiveFilterAdapter(getContext(), isLandScape);
            filterListView.setAdapter(adapter);
            setItemClickHandler();
            adapter.setSelectedPosition(filterPosition);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads filterListView, so it only works after inflateFilter has assigned it.
     */
    public final void setItemClickHandler() {
        // Drop any previous listener before installing the new one
        filterListView.setOnItemClickListener(null);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The adapter's selection is updated and redrawn before the listener runs, so the
                // listener is called with the adapter already on the new position.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onFilterSelected(position);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    public interface OnLiveFilterListener {

        void onFilterSelected(int position);
    }

    public void setOnLiveFilterListener(OnLiveFilterListener onLiveFilterListener) {
        this.listener = onLiveFilterListener;
    }
}
