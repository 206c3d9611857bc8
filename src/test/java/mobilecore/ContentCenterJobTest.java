package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.contentcenter.ui.ContentCenterMainActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The content centre: its News catalogue lists the papers that published, by name. */
@RunWith(RobolectricTestRunner.class)
public class ContentCenterJobTest {

    @Test
    public void theNewsCatalogueListsThePapersThatPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        String uid = String.valueOf(66000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        backend("news/publish?dxid=np" + uid + "a&newsname=Campus+Daily+" + uid + "&title=Exams&description=d&body=b");
        backend("news/publish?dxid=np" + uid + "b&newsname=Aardvark+Weekly+" + uid + "&title=Chess&description=d&body=b");

        ContentCenterMainActivity screen = Robolectric.buildActivity(ContentCenterMainActivity.class).setup().get();
        await(() -> screen.cataList.size() == 1);
        assertEquals("News", screen.cataList.get(0).getCataName());
        screen.contentList.performItemClick(screen.contentList.getAdapter().getView(0, null, screen.contentList), 0, 0);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the page slides in, then loads
            return screen.channelList.stream().anyMatch(c -> c.getChannel().endsWith(uid));
        });
        List<String> mine = screen.channelList.stream().map(c -> c.getChannel()).filter(n -> n.endsWith(uid)).collect(Collectors.toList());
        assertEquals(List.of("Aardvark Weekly " + uid, "Campus Daily " + uid), mine);
        assertEquals("News", screen.getTopPage().titleView.getText().toString());
    }
}
