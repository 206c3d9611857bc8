/*
 * Covers three helpers: a Gson list deserializer, typed shared preference access, and link
 * detection in message text. The deserializer accepts a JSON array or a string holding one, builds
 * the list type the field declares, and leaves other JSON as null. Preferences come back according
 * to the type of the default passed in. Links become clickable spans that route each kind to its
 * own listener method, and a web address tap also starts the web viewer.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.elnoren.mobile.json.ListJsonDeserializer;
import com.elnoren.mobile.util.LinkTextHelper;
import com.elnoren.mobile.util.LinkUtil;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.json.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class ListsPrefsAndLinksTest {

    /**
     * Three list fields of different declared types, one for each input form the deserializer must
     * handle.
     */
    static class Note {
        List<String> images;
        LinkedList<Integer> pages;
        List<String> tags;
    }

    /** Lists the server sends as arrays, as strings holding an array, or not at all. */
    @Test
    public void listFieldsAreReadFromArraysAndFromStringsHoldingThem() {
        // Registering for the List type hierarchy lets the same deserializer handle the LinkedList
        // field too.
        Gson gson = JsonUtils.createGsonBuilder().registerTypeHierarchyAdapter(List.class, new ListJsonDeserializer()).create();
        // images is a string holding a JSON array, pages is a real array that mixes a number with
        // a numeric string, and tags is an object.
        Note note = gson.fromJson("{\"images\":\"[\\\"a.png\\\",\\\"b.png\\\"]\",\"pages\":[3,\"4\"],\"tags\":{}}", Note.class);
        assertEquals(Arrays.asList("a.png", "b.png"), note.images);
        // The list built for pages has the field's declared LinkedList type, and the string 4 is
        // read as the integer 4.
        assertEquals(LinkedList.class, note.pages.getClass());
        assertEquals(Arrays.asList(3, 4), note.pages);
        // An object is neither an array nor a string, so tags stays null.
        assertNull(note.tags);
    }

    @Test
    public void storedValuesComeBackByTheDefaultsType() {
        Context context = RuntimeEnvironment.getApplication();
        // Stores an int, a long and a StringBuilder. The StringBuilder comes back through a String
        // default as its text.
        SharedPrefsUtils.putValue(context, "font", 3);
        SharedPrefsUtils.putValue(context, "last_sync", 1700000000000L);
        SharedPrefsUtils.putValue(context, "unit", new StringBuilder("Study Unit"));
        assertEquals(3, SharedPrefsUtils.getValue(context, "font", 1));
        assertEquals(1700000000000L, SharedPrefsUtils.getValue(context, "last_sync", 0L));
        assertEquals("Study Unit", SharedPrefsUtils.getValue(context, "unit", ""));
        // A type mismatch gives null, not the default and not a converted value.
        assertNull(SharedPrefsUtils.getValue(context, "font", "")); // stored as another type
        // night was never stored, so its default true comes back.
        assertEquals(true, SharedPrefsUtils.getValue(context, "night", true));
        // Putting null for font makes a later read fall back to the default 1.
        SharedPrefsUtils.putValue(context, "font", null);
        assertEquals(1, SharedPrefsUtils.getValue(context, "font", 1));
    }

    /** A chat message's mail address, web address and phone number become links that go to their own handlers; short digit runs stay text. */
    @Test
    public void messageLinksGoToTheirHandlersWhenTapped() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        List<String> taps = new ArrayList<>();
        LinkTextHelper.LinkClickListener listener = new LinkTextHelper.LinkClickListener() {
            @Override
            public void onUrlClick(String url) {
                taps.add("url " + url);
            }

            @Override
            public void onPhoneClick(String phone) {
                taps.add("phone " + phone);
            }

            @Override
            public void onEmailClick(String email) {
                taps.add("email " + email);
            }
        };
        // The text holds a mail address, a web address with no scheme, an eleven-digit phone
        // number and the short digit run 12-3, which must not become a link.
        LinkTextHelper.setLinkTextWithListener(RuntimeEnvironment.getApplication(), view,
                "Mail li@uni.edu, see www.study.com/a and call 13800001111 in room 12-3", listener);
        Spanned text = (Spanned) view.getText();
        // Exactly three clickable spans and no URLSpan, so all the links use the helper's own
        // spans rather than the platform's URL spans.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        // Tapping every span calls the listener once per kind, and the web address arrives with
        // the http scheme added.
        for (ClickableSpan link : links) {
            link.onClick(view);
        }
        assertTrue(taps.toString(), taps.containsAll(Arrays.asList(
                "email li@uni.edu", "url http://www.study.com/a", "phone 13800001111")));
        // The web address tap also started a web viewer activity whose params hold the same
        // address with its scheme.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://www.study.com/a", ((WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl());

        listener.longClicking = true; // the tap that ends a long press opens nothing
        links[0].onClick(view);
        // The extra tap during a long press added nothing, so taps still holds three entries.
        assertEquals(3, taps.size());
        // isUrl accepts an IP address with a port and path inside other words, but rejects a
        // dotted version number.
        assertTrue(LinkUtil.isUrl("open 192.168.1.20:8080/x now"));
        assertTrue(!LinkUtil.isUrl("version 1.2.3"));
    }
}
