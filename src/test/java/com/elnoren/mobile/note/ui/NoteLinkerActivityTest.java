package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteLinkerActivityTest {

    @Test
    public void linkResultTakesPageTagsAndTheTypedTitleFirst() {
        String html = "<html><head><title>Plain</title><meta property=\"og:description\" content=\"About it\">"
                + "</head><body><img src=\"/pic.png\"></body></html>";
        String url = NoteLinkerActivity.normalizeUrl(" example.org/a ");
        assertEquals("http://example.org/a", url);
        Intent page = NoteLinkerActivity.buildResult(Jsoup.parse(html, url), url, "");
        assertEquals("Plain", page.getStringExtra("title"));
        assertEquals("About it", page.getStringExtra("text"));
        assertEquals("http://example.org/pic.png", page.getStringExtra("img"));
        Intent typed = NoteLinkerActivity.buildResult(Jsoup.parse(html, url), url, "Mine");
        assertEquals("Mine", typed.getStringExtra("title"));
        Intent unread = NoteLinkerActivity.buildResult(null, url, "");
        assertEquals(url, unread.getStringExtra("title"));
        assertEquals(url, unread.getStringExtra("linker_url"));
        assertNull(NoteLinkerActivity.normalizeUrl("two words"));
    }
}
