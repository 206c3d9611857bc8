/*
 * Tests header support in the drag grid. Adding a header makes the grid wrap its adapter so that a
 * header fills a whole row: with three columns, one header takes positions 0 to 2 and the three
 * items follow at 3 to 5. The second test counts data set observers on the first adapter to check
 * that switching adapters undoes every registration the grid made on it.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elnoren.mobile.widget.DragGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HeaderGridViewTest {

    /** A header takes a whole row: the items start in the next row, their positions shifted by it. */
    @Test
    public void aHeaderRowComesBeforeTheItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragGridView grid = new DragGridView(activity);
        grid.setNumColumns(3);
        // The header is added with data search and isSelectable false, so its row reports search
        // as its item and is not enabled.
        grid.addHeaderView(new TextView(RuntimeEnvironment.getApplication()), "search", false);
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("news", "courses", "more")));

        // Measuring at an exact 900 by 900 gives the grid a width for its three columns before the
        // wrapped adapter is read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        ListAdapter adapter = grid.getAdapter();
        assertEquals(1, grid.getHeaderViewCount());
        // Six positions: a header row of three cells, made of the header and two padding cells,
        // then the three items. So position 1 is padding and not enabled, news sits at 3, and the
        // last item at 5 is enabled.
        assertEquals(6, adapter.getCount());
        assertEquals("search", adapter.getItem(0));
        assertFalse(adapter.isEnabled(1));
        assertEquals("news", adapter.getItem(3));
        assertTrue(adapter.isEnabled(5));
    }

    /** Another adapter set on the grid lets go of the first one: nothing the grid made still listens to it. */
    @Test
    public void anotherAdapterLetsGoOfTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragGridView grid = new DragGridView(activity);
        grid.addHeaderView(new TextView(RuntimeEnvironment.getApplication()), "search", false);
        // The count rises on each register and falls on each unregister, so a count of zero means
        // every registration was undone.
        int[] observers = {0};
        grid.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("news")) {
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                super.registerDataSetObserver(observer);
                observers[0]++;
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                super.unregisterDataSetObserver(observer);
                observers[0]--;
            }
        });
        // Replacing the adapter must unregister whatever the grid and its wrapper registered on
        // the first one.
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("courses")));
        assertEquals(0, observers[0]);
    }
}
