package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LaunchLiveActivity;
import com.elnoren.mobile.live.LiveActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.ReplayActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.ShadowServiceBinding;

/**
 * A live's replay: the host ends her live with End the live and one of its options, and a viewer who finds it after
 * is handed on to the replay (ReplayActivity), or told there is none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class) // as start.sh binds services
public class LiveReplayTest {

    /** The host ends her live with this option of End the live; the live as the server has it ended. */
    static LiveParams hostEnds(String host, String title, int option) throws Exception {
        LiveActivity page = LiveClassTest.hostStartsALive(host, title);
        LiveParams live = page.liveController.getLiveStreamer().liveParams;
        page.liveController.getLiveStreamer().endButton.performClick();
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        options.getContentView().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // the end goes to the server on a thread of its own, as the page closes
        Request status = new Request.Builder().url("https://live.example/liveAPI/getlivestatus?streamName="
                + live.getStreamName() + "&vdoid=" + live.getVdoid()).build();
        String[] answer = {""};
        LiveClassTest.await(() -> {
            try (Response response = new OkHttpClient().newCall(status).execute()) {
                answer[0] = response.body().string();
            } catch (Exception e) {
                answer[0] = e.toString();
            }
            return answer[0].contains("\"4\"");
        });
        assertTrue(answer[0], answer[0].contains("\"4\""));
        return live;
    }

    @Test
    public void anEndedLiveKeptForReplayOpensItsReplay() throws Exception {
        LiveParams live = hostEnds("media-cara", "Waves", R.id.btn_option2);

        LiveClassTest.signIn("media-dan");
        LaunchLiveActivity join = LiveClassTest.viewerFinds(live);
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, LiveClassTest.next(join)).setup().get();
        LiveParams watched = replay.getIntent().getParcelableExtra("liveParams");
        assertEquals("Waves", watched.getLiveTitle());
        assertEquals("https://stream.example/live/" + live.getStreamName() + ".m3u8", watched.getDownUrl().getM3u8Url());
        assertEquals("media-cara", ((TextView) replay.findViewById(R.id.tv_anchor)).getText().toString());
    }

    @Test
    public void theZoomBeforeTheVideoSizeIsKnownKeepsTheVideoShown() throws Exception {
        LiveParams live = hostEnds("media-gus", "Prisms", R.id.btn_option2);

        LiveClassTest.signIn("media-hal");
        LaunchLiveActivity join = LiveClassTest.viewerFinds(live);
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, LiveClassTest.next(join)).setup().get();
        replay.replayController.getReplay().findViewById(R.id.ibtn_zoom).performClick(); // the player engine is a stand-in: no video size comes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(replay.replayController.getReplay().findViewById(R.id.sv_player).getLayoutParams().width > 0);
    }

    @Test
    public void aLiveEndedWithoutItsReplayHasNone() throws Exception {
        LiveParams live = hostEnds("media-eva", "Tides", R.id.btn_option3);

        LiveClassTest.signIn("media-fay");
        LaunchLiveActivity join = LiveClassTest.viewerFinds(live);
        assertTrue(ShadowToast.showedCustomToast("No address for this live stream", R.id.cx_widget_toast_text_view));
        assertTrue(join.isFinishing());
        assertNull(shadowOf(join).getNextStartedActivity());
    }
}
