/*
 * Checks LoadListView's empty tip: refreshEmptyState shows vg_no_list_tip for an adapter with no
 * rows and hides it once rows exist. showNoData with false and a null text falls back to the
 * has_no_data string and hides the arrow.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.LoadListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The conversation pickers' list: the empty tip shows while the adapter has no rows, with the default text. */
@RunWith(RobolectricTestRunner.class)
public class LoadListViewTest {

    @Test
    public void emptyTipFollowsTheAdapter() {
        LoadListView view = new LoadListView(RuntimeEnvironment.getApplication());
        View tip = view.findViewById(R.id.vg_no_list_tip);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<String>());

        // The adapter starts with no rows, so the tip shows.
        view.refreshEmptyState(adapter);
        assertEquals(View.VISIBLE, tip.getVisibility());

        adapter.addAll(Arrays.asList("Bo", "Ann"));
        // The tip is re-evaluated by calling refreshEmptyState again after the rows are added.
        view.refreshEmptyState(adapter);
        assertEquals(View.GONE, tip.getVisibility());

        // With a null text the default has_no_data string is shown.
        view.showNoData(false, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.has_no_data),
                ((TextView) view.findViewById(R.id.tv_no_data_tip)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.v_no_data_arrow).getVisibility());
    }
}
