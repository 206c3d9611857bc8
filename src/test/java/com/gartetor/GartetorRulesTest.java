/*
 * Robolectric tests that fix the behaviour of small helpers. They cover string comparison, blank
 * and URL checks and keyword highlighting, finding @-mentions, and pulling names and query values
 * out of URLs. They also check how DataParser fills a Result's status, message and data from raw
 * JSON, including a body that is not JSON. Each test builds its inputs inline, and nothing is
 * shared between tests beyond the Robolectric application.
 */
package com.gartetor;

import static org.junit.Assert.*;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.robolectric.RuntimeEnvironment;

import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GartetorRulesTest {

    /**
     * Minimal target type for list parsing: parseList3 fills name from each JSON object's "name"
     * key, as the second parse case checks.
     */
    public static class Item {
        String name;
    }

    @Test
    public void stringRules() {
        // Two nulls count as equal, but a value compared with null does not.
        assertTrue(StringUtils3.isEqual(null, null));
        assertFalse(StringUtils3.isEqual("a", null));
        // isBlank treats text made only of whitespace as blank, while isEmpty does not treat a
        // single space as empty.
        assertTrue(StringUtils3.isBlank(" \t"));
        assertFalse(StringUtils3.isEmpty(" "));
        // The URL check accepts an upper-case HTTPS scheme and rejects a custom scheme, which
        // hasUrlScheme still recognises.
        assertTrue(StringUtils3.isUrl("HTTPS://x.example/a"));
        assertFalse(StringUtils3.isUrl("book://x"));
        assertTrue(StringUtils3.hasUrlScheme("weixin://pay"));
        assertEquals("ab", StringUtils3.substring("abc", 0, 2));
        // Matching ignores case, so both "Cat" and "cat" get a ForegroundColorSpan, which makes
        // two spans.
        SpannableString s = StringUtils3.highlightKeyword(new SpannableString("Cat and cat"), "cat", 0xffff0000);
        assertEquals(2, s.getSpans(0, s.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void recognisersAndNames() {
        // Each '@' index maps to the end of its name: "@Ann" starts at 3 and stops before the
        // space at 7, and "@Bo" starts at 12 and runs to the string's end at 15.
        android.util.SparseIntArray at = com.gartetor.util.IsbnUtils.findAtPositions("hi @Ann and @Bo");
        assertEquals(2, at.size());
        assertEquals(7, at.get(3));
        assertEquals(15, at.get(12));
        assertEquals("5d41402abc4b2a76b9719d911017c592", com.gartetor.util.DocumentNameUtils.md5("hello"));
        // The ssid query value is used when present; without it, the next case shows the file name
        // without its extension being used.
        assertEquals("12345", com.gartetor.util.DocumentNameUtils.getSsid("https://b.example/d/x.pdz?ssid=12345&a=1"));
        assertEquals("book7", com.gartetor.util.DocumentNameUtils.getSsid("https://b.example/d/book7.epub"));
        // Repeated keys keep every value in order, values are percent-decoded, and the "#top"
        // fragment does not become part of the last value.
        java.util.Map<String, java.util.List<String>> q = com.gartetor.util.HttpUtil2.parseQueryParams("http://a.example/p?x=1&x=2&name=%E4%B8%AD#top");
        assertEquals(java.util.Arrays.asList("1", "2"), q.get("x"));
        assertEquals("\u4e2d", q.get("name").get(0));
        // Only the psize value changes, from 100_100c to 120_120c, and the rest of the URL is
        // kept.
        assertEquals("https://p.example/a.jpg?psize=120_120c", com.gartetor.util.ImageLoader2.toPic120Url("https://p.example/a.jpg?psize=100_100c"));
    }

    @Test
    public void parserSetsStatusMessageAndList() {
        // result 0 marks a failure: the status is copied, errorMsg becomes the message and no data
        // is set.
        Result failed = new Result();
        failed.setRawData("{\"result\":0,\"errorMsg\":\"denied\"}");
        DataParser.parseList3(RuntimeEnvironment.getApplication(), failed, Item.class);
        assertEquals(0, failed.getStatus());
        assertEquals("denied", failed.getMessage());
        assertNull(failed.getData());

        Result list = new Result();
        // With result 1, the array under "msg" is parsed into a List of the Item class passed in.
        list.setRawData("{\"result\":1,\"msg\":[{\"name\":\"z\"}]}");
        DataParser.parseList3(RuntimeEnvironment.getApplication(), list, Item.class);
        assertEquals("z", ((List<Item>) list.getData()).get(0).name);

        Result broken = new Result();
        // A body that is not JSON still ends with status 0 and a non-null message, not an
        // exception.
        broken.setRawData("<html>");
        DataParser.parseResultStatus(RuntimeEnvironment.getApplication(), broken);
        assertEquals(0, broken.getStatus());
        assertNotNull(broken.getMessage());
    }

    @Test
    public void aListOfTextsKeepsItsList() {
        // The element class String is passed separately, so the list inside data holds plain
        // strings, and allCount is read next to it.
        TDataList<String> ids = DataParser.parseAnswer("{\"result\":1,\"data\":{\"list\":[\"n1\",\"n2\"],\"allCount\":2}}", TDataList.class, String.class);
        assertEquals(java.util.Arrays.asList("n1", "n2"), ids.getData().getList());
        assertEquals(2, ids.getData().getAllCount());
    }
}
