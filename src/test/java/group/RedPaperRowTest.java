/*
 * Builds one RedPaper by hand and wraps it in a RedPaperAdapter whose listener allows no reward
 * and returns no flower. It then checks the content text of the first row's view.
 */
package group;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.redpaper.RedPaper;
import com.elnoren.mobile.redpaper.RedPaperAdapter;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list of people who sent a red packet: each row tells when they sent it and how much. */
@RunWith(RobolectricTestRunner.class)
public class RedPaperRowTest {

    @Test
    public void aRowShowsTheRewardAndItsAmount() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        RedPaper redPaper = new RedPaper();
        redPaper.setUid("7100001");
        redPaper.setName("Zoe");
        redPaper.setDstime("05-12 09:30");
        redPaper.setFee("5");
        List<RedPaper> list = new ArrayList<>();
        list.add(redPaper);
        RedPaperAdapter adapter = new RedPaperAdapter(app, list);
        // canReward returns false and getUserFlower returns null, so the row is rendered without
        // any reward state. All three click callbacks do nothing.
        adapter.setOperationListener(new RedPaperAdapter.OperationListener() {
            @Override
            public boolean canReward(RedPaper redPaper) {
                return false;
            }

            @Override
            public UserFlower getUserFlower(RedPaper redPaper) {
                return null;
            }

            @Override
            public void onRewardClick(RedPaper redPaper) {
            }

            @Override
            public void onAvatarClick(RedPaper redPaper) {
            }

            @Override
            public void onOptionClick(RedPaper redPaper) {
            }
        });
        // A null convertView makes the adapter inflate a fresh row. The FrameLayout only serves as
        // the parent for the row's layout parameters.
        View row = adapter.getView(0, null, new FrameLayout(app));
        // The content line joins three parts with single spaces: the send time from setDstime, the
        // word Rewarded, and the fee from setFee.
        assertEquals("05-12 09:30 Rewarded 5", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }
}
