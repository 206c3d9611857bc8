package com.gartetor;

import static org.junit.Assert.*;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.robolectric.RuntimeEnvironment;

import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GartetorRulesTest {

    public static class Item {
        String name;
    }

    @Test
    public void stringRules() {
        assertTrue(StringUtils3.isEqual(null, null));
        assertFalse(StringUtils3.isEqual("a", null));
        assertTrue(StringUtils3.isBlank(" \t"));
        assertFalse(StringUtils3.isEmpty(" "));
        assertTrue(StringUtils3.isUrl("HTTPS://x.example/a"));
        assertFalse(StringUtils3.isUrl("book://x"));
        assertTrue(StringUtils3.hasUrlScheme("weixin://pay"));
        assertEquals(0, com.gartetor.util.NumberUtils.toInt("12a"));
        assertEquals(-1, com.gartetor.util.NumberUtils.toInt(" x", -1));
        assertEquals(7, com.gartetor.util.NumberUtils.toInt(" 7 "));
        assertEquals("ab", StringUtils3.substring("abc", 0, 2));
        SpannableString s = StringUtils3.highlightKeyword(new SpannableString("Cat and cat"), "cat", 0xffff0000);
        assertEquals(2, s.getSpans(0, s.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void recognisersAndNames() {
        assertEquals("9787111213826", com.gartetor.util.IsbnUtils.parseIsbn("978-7-111-21382-6"));
        assertNull(com.gartetor.util.IsbnUtils.parseIsbn("9787111213827"));
        assertEquals("048665088X", com.gartetor.util.IsbnUtils.parseIsbn("0-486-65088-x"));
        android.util.SparseIntArray at = com.gartetor.util.IsbnUtils.findAtPositions("hi @Ann and @Bo");
        assertEquals(2, at.size());
        assertEquals(7, at.get(3));
        assertEquals(15, at.get(12));
        assertEquals("5d41402abc4b2a76b9719d911017c592", com.gartetor.util.DocumentNameUtils.md5("hello"));
        assertEquals("12345", com.gartetor.util.DocumentNameUtils.getSsid("https://b.example/d/x.pdz?ssid=12345&a=1"));
        assertEquals("book7", com.gartetor.util.DocumentNameUtils.getSsid("https://b.example/d/book7.epub"));
        java.util.Map<String, java.util.List<String>> q = com.gartetor.util.HttpUtil2.parseQueryParams("http://a.example/p?x=1&x=2&name=%E4%B8%AD#top");
        assertEquals(java.util.Arrays.asList("1", "2"), q.get("x"));
        assertEquals("\u4e2d", q.get("name").get(0));
        assertEquals("https://p.example/a.jpg?psize=120_120c", com.gartetor.util.ImageLoader2.toPic120Url("https://p.example/a.jpg?psize=100_100c"));
    }

    @Test
    public void parserSetsStatusMessageAndData() {
        Result r = new Result();
        r.setRawData("{\"result\":1,\"data\":{\"list\":[{\"name\":\"x\"},{\"name\":\"y\"}],\"allCount\":2}}");
        DataParser.parseList(RuntimeEnvironment.getApplication(), r, Item.class);
        assertEquals(1, r.getStatus());
        ListData<Item> data = (ListData<Item>) r.getData();
        assertEquals(2, data.getAllCount());
        assertEquals("y", data.getList().get(1).name);

        Result failed = new Result();
        failed.setRawData("{\"result\":0,\"errorMsg\":\"denied\"}");
        DataParser.parseList3(RuntimeEnvironment.getApplication(), failed, Item.class);
        assertEquals(0, failed.getStatus());
        assertEquals("denied", failed.getMessage());
        assertNull(failed.getData());

        Result list = new Result();
        list.setRawData("{\"result\":1,\"msg\":[{\"name\":\"z\"}]}");
        DataParser.parseList3(RuntimeEnvironment.getApplication(), list, Item.class);
        assertEquals("z", ((List<Item>) list.getData()).get(0).name);

        Result broken = new Result();
        broken.setRawData("<html>");
        DataParser.parseResultStatus(RuntimeEnvironment.getApplication(), broken);
        assertEquals(0, broken.getStatus());
        assertNotNull(broken.getMessage());
    }

    @Test
    public void searchHitsAndLibrariesSurviveABundle() {
        com.gartetor.document.SearchResultInfo hit = new com.gartetor.document.SearchResultInfo();
        hit.setAuthor("Gauss");
        hit.setIsbn("9787040000000");
        hit.setInsertTime(42L);
        hit.setHasFirst(true);
        android.os.Bundle b = new android.os.Bundle();
        b.putParcelable("hit", hit);
        b.putParcelable("lib", new com.gartetor.bookstore.document.OpdsLibraryInfo("Lib", "s", "https://opds.example/", "u1", "https://opds.example/q=%s", 3));
        android.os.Parcel p = android.os.Parcel.obtain();
        b.writeToParcel(p, 0);
        p.setDataPosition(0);
        android.os.Bundle back = p.readBundle(getClass().getClassLoader());
        com.gartetor.document.SearchResultInfo hit2 = back.getParcelable("hit");
        assertEquals("Gauss", hit2.getAuthor());
        assertEquals("9787040000000", hit2.getIsbn());
        assertEquals(42L, hit2.getInsertTime());
        assertTrue(hit2.isHasFirst());
        com.gartetor.bookstore.document.OpdsLibraryInfo lib = back.getParcelable("lib");
        assertEquals("https://opds.example/q=%s", lib.getSearchUrl());
        assertEquals(3, lib.getOrder());
    }
}
