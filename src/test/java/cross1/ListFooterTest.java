package cross1;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.group.ui.ViewTopicListFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListFooterTest {

    @Test
    public void footerAsksForEachPageOnceAndNothingAtTheEnd() {
        ViewTopicListFooter footer = new ViewTopicListFooter(RuntimeEnvironment.getApplication());
        final int[] asked = {0};
        footer.setTopicListFooterListener(() -> asked[0]++);
        footer.startLoading();
        assertEquals(0, asked[0]);
        footer.updateFooter(true, false);
        footer.startLoading();
        footer.startLoading();
        assertEquals(1, asked[0]);
        assertEquals(ViewTopicListFooter.STATE_LOADING, footer.getState());
        footer.reset();
        footer.startLoading();
        assertEquals(2, asked[0]);
        footer.reset();
        footer.updateFooter(false, true);
        footer.startLoading();
        assertEquals(2, asked[0]);
    }
}
