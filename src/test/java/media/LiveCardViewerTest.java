package media;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LaunchLiveActivity;
import com.elnoren.mobile.live.LiveActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.jsprotocal.resource.TransferInfoExecutor;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import attachment2.AttachmentOpener;

/**
 * A live's card, as its web page shares it (CLIENT_TRANSFER_INFO with the live resource's cataid, the live's params):
 * another account's tap on it in a chat opens the launcher, and Continue the live page as a viewer, under the host's name.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCardViewerTest {

    @Test
    public void aLiveCardOpensTheLiveForAViewer() throws Exception {
        LiveActivity host = LiveClassTest.hostStartsALive("media-cara", "Optics");
        String cara = AccountManager.getInstance().getAccount().getPuid();
        LiveParams live = host.liveController.getLiveStreamer().liveParams;
        JSONObject content = new JSONObject().put("subTitle", "media-cara").put("description", new JSONObject(new Gson().toJson(live)));
        Attachment card = new TransferInfoExecutor(host, null)
                .buildChatAttachment(new JSONObject().put("cataid", "100000022").put("content", content).toString());

        LiveClassTest.signIn("media-dan");
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentOpener.openAttachment(chat, card); // as a tap on the card in a chat opens it
        LaunchLiveActivity join = Robolectric.buildActivity(LaunchLiveActivity.class, LiveClassTest.next(chat)).setup().get();
        LiveClassTest.goOn();
        LiveActivity viewer = Robolectric.buildActivity(LiveActivity.class, LiveClassTest.next(join)).setup().get();
        LiveParams watched = viewer.getIntent().getParcelableExtra("liveParams");
        assertEquals("Optics", watched.getLiveTitle());
        assertEquals(cara, String.valueOf(watched.getPuid()));
    }
}
