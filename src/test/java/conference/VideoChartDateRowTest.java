/*
 * Checks the rows that the video chart adapter builds from two items: a date item labelled Today
 * and a group holding one video entry. The date row must show its section text and keep the cover
 * image hidden. The video row must show the name and the cover and hide the section text. shown
 * climbs from a view through its parents to the row and fails at the first one that is not
 * VISIBLE.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavel.mobile.R;

import java.util.Arrays;

import app.ui.media.VideoListAdapter;
import model.MediaFolder;
import model.VideoListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Videos and music's chart (VideoAudioListActivity): a date's row shows its date, and only the video's row a cover to tap. */
@RunWith(RobolectricTestRunner.class)
public class VideoChartDateRowTest {

    /** The view and each parent up to its row are visible. */
    private static boolean shown(View view, View row) {
        // view must sit inside row; otherwise the climb never meets row and runs past the top of
        // the tree.
        for (; view != row; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void aDateRowShowsItsDateAndNoVideoCell() {
        MediaFolder.VideoEntry video = new MediaFolder.VideoEntry();
        video.name = "lecture.mp4";
        VideoListItem day = new VideoListItem(1, "Today");
        VideoListItem videos = new VideoListItem(0, null);
        videos.addEntry(video, 10000, 1);
        VideoListAdapter adapter = new VideoListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(day, videos), R.layout.item_video_chart);
        adapter.setDisplayMode(0);
        ListView list = new ListView(RuntimeEnvironment.getApplication());

        // A null convertView makes the adapter build each row fresh, so the two checks never share
        // a recycled view.
        View dayRow = adapter.getView(0, null, list);
        assertEquals("Today", ((TextView) dayRow.findViewById(R.id.tv_section_list)).getText().toString());
        // Hiding anywhere up the chain counts as not shown, so a cover inside a gone container
        // fails even when its own visibility is VISIBLE.
        assertFalse(shown(dayRow.findViewById(R.id.item_video_chart_imageView), dayRow));

        View videoRow = adapter.getView(1, null, list);
        assertEquals("lecture.mp4", ((TextView) videoRow.findViewById(R.id.item_video_chart_name_textView)).getText().toString());
        assertTrue(shown(videoRow.findViewById(R.id.item_video_chart_imageView), videoRow));
        assertFalse(shown(videoRow.findViewById(R.id.tv_section_list), videoRow));
    }
}
