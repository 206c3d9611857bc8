/*
 * Checks how JSON parameters from a web page are turned into the web viewer's settings: title,
 * URL, login check, account type, request method, post fields and toolbar choice. It also checks
 * the defaults for a bare object and the null result for empty input.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.webapp.WebAppJsonUtils;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebappTest {

    @Test
    public void openUrlParamsGiveTheViewerItsPageToolbarAndPostFields() {
        // The postData keys are trimmed, so " card " becomes card, and a key made only of spaces
        // is dropped.
        WebViewerParams params = WebAppJsonUtils.parseWebAppParams("{\"title\":\"Library\",\"webUrl\":\"https://lib.example/home\","
                + "\"loadType\":1,\"checkLogin\":1,\"loginId\":3,\"requestMethod\":\"POST\","
                + "\"postData\":{\" card \":\"1024\",\"  \":\"dropped\",\"term\":\"2024-1\"}}");
        assertEquals("Library", params.getTitle());
        assertEquals("https://lib.example/home", params.getUrl());
        assertEquals(1, params.getCheckLogin());
        assertEquals(3, params.getAccountType());
        assertEquals("POST", params.getRequestMethod());
        // The map keeps the remaining fields in the order card, then term.
        assertEquals("{card=1024, term=2024-1}", params.getPostFields().toString());
        // no toolbarType: the client toolbar (2) is used
        assertEquals(2, params.getToolbarType());
        assertEquals(2, params.getUseClientTool());

        // An explicit toolbarType of 0 turns the client toolbar off, and an object with no
        // postData leaves the post fields null.
        WebViewerParams bare = WebAppJsonUtils.parseWebAppParams("{\"webUrl\":\"https://a.example/\",\"toolbarType\":0}");
        assertEquals(0, bare.getUseClientTool());
        assertNull(bare.getPostFields());
        // Empty input gives null instead of a params object with defaults.
        assertNull(WebAppJsonUtils.parseWebAppParams(""));
    }
}
