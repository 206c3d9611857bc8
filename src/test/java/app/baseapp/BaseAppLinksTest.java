/*
 * Checks two link paths. WebAppIntentFactory turns a title and an address into an intent for
 * WebAppViewerActivity, carrying a WebViewerParams parcel under "webViewerParams".
 * GroupResultParser turns a JSON reply into a Result<Group>. Both run under Robolectric, which
 * supplies the application context the intent is built from.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.loader.Result;

import app.group.topic.GroupResultParser;
import app.webview.WebAppIntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Web links open in the web viewer with a scheme; a group reply becomes a group or its error. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppLinksTest {

    @Test
    public void webLinkWithoutSchemeOpensOverHttp() {
        Intent intent = WebAppIntentFactory.buildWebViewIntent(RuntimeEnvironment.getApplication(), "Notes", "study.example/notes?id=3");
        assertEquals(WebAppViewerActivity.class.getName(), intent.getComponent().getClassName());
        WebViewerParams params = intent.getParcelableExtra("webViewerParams");
        assertEquals("http://study.example/notes?id=3", params.getUrl());
        assertEquals("Notes", params.getTitle());

        // An address that already starts with https passes through unchanged, so the prefix is
        // added only when a scheme is missing.
        WebViewerParams secure = WebAppIntentFactory.buildWebViewIntent(RuntimeEnvironment.getApplication(), "A", "https://study.example/a")
                .getParcelableExtra("webViewerParams");
        assertEquals("https://study.example/a", secure.getUrl());
    }

    @Test
    public void groupReplyGivesTheGroupOrTheServerError() {
        // photoList arrives as a JSON string that holds an array, not as an array, yet it must
        // come back as a two-element list; allMemCount is read into the member count.
        Result<Group> ok = GroupResultParser.parseGroupResult("{\"result\":1,\"msg\":\"done\",\"data\":{\"bbsid\":\"b7\","
                + "\"name\":\"Reading circle\",\"id\":\"42\",\"allMemCount\":5,\"photoList\":\"[\\\"a.png\\\",\\\"b.png\\\"]\"}}");
        assertEquals(1, ok.getStatus());
        assertEquals("done", ok.getMessage());
        assertEquals("Reading circle", ok.getData().getName());
        assertEquals(5, ok.getData().getMem_count());
        assertEquals(2, ok.getData().getPhotoList().size());

        // A result of 0 takes its message from errorMsg rather than msg, and it leaves the data
        // null.
        Result<Group> failed = GroupResultParser.parseGroupResult("{\"result\":0,\"errorMsg\":\"no such group\"}");
        assertEquals(0, failed.getStatus());
        assertEquals("no such group", failed.getMessage());
        assertNull(failed.getData());
    }
}
