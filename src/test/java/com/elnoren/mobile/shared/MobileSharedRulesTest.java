/*
 * Checks shared helpers one rule at a time: query strings built from API templates, uniqueness of
 * the int constants, deep copies, keyword highlighting from a context, relative times, and file
 * types and sizes. Each test calls static helpers directly and compares exact strings or values,
 * so a change to a format or an encoding shows up as a failed equality.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.ContextWrapper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.robolectric.RuntimeEnvironment;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.util.TextHighlightUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobileSharedRulesTest {

    @Test
    public void urlBuilderEncodesEachValueInCallOrder() {
        String url = ApiUrls.getCircleUrl("g 1", "b&2", "p=3", 256);
        // Each value is form-encoded in the order given: the space becomes "+", "&" becomes "%26"
        // and "=" becomes "%3D", so the parameters stay groupId, bbsId, puid, logoWidth.
        assertEquals("https://group.example/apis/group/circle?groupId=g+1&bbsId=b%262&puid=p%3D3&logoWidth=256", url);
        // a context argument identifies nothing on the server and stays out of the query
        assertEquals("https://notes.example/apis/note/addNotePraise?cid=c%2F1", ApiUrls.addNotePraiseUrl(null, "c/1"));
    }

    @Test
    public void templateHasOnePlaceholderForEachFormattedValue() {
        // signUrl returns a template for String.format; five values are passed, and the exact
        // expected string shows that each one lands in its own placeholder.
        String url = String.format(ApiUrls.signUrl(), "course", "clazz", "puid", 1, 0);
        assertEquals("https://mobilelearn.example/apis/course/sign?courseId=course&clazzId=clazz&puid=puid&isClass=1&fromCourse=0", url);
    }

    @Test
    public void intConstantsOfEveryKindTellSourcesApart() throws Exception {
        Map<Integer, String> seen = new HashMap<>();
        // getFields returns public fields only, inherited ones included, so private constants are
        // not checked.
        for (Field field : CommonConstants.class.getFields()) {
            if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            int value = field.getInt(null);
            // Zero is skipped, so any number of constants may share it; every other value must
            // belong to a single constant.
            if (value == 0) {
                continue;
            }
            // HashMap.put returns the name already stored for that value, so a non-null result
            // names the constant with the same value.
            String before = seen.put(value, field.getName());
            assertNull(field.getName() + " has the value of " + before, before);
        }
        assertEquals("from", CommonConstants.KEY_FROM);
        assertEquals(CommonConstants.KEY_FROM, CommonConstants.EXTRA_FROM);
    }

    @Test
    public void deepCopyOfParcelableIsEqualButSeparate() {
        AttNoteVideo video = new AttNoteVideo();
        video.setFileTitle("lesson.mp4");
        video.setFileLength(1234L);
        // The copy must be a separate object with the same title and length; renaming it
        // afterwards leaves the original unchanged.
        AttNoteVideo copy = ObjectSerializer.deepCopy(video);
        assertNotSame(video, copy);
        assertEquals("lesson.mp4", copy.getFileTitle());
        assertEquals(1234L, copy.getFileLength());
        copy.setFileTitle("changed");
        assertEquals("lesson.mp4", video.getFileTitle());
    }

    /** A search screen's context tells list rows its keyword; every occurrence is coloured. */
    @Test
    public void searchScreenKeywordIsHighlighted() {
        // A local context subclass that also implements KeywordProvider, so highlightForContext
        // can read the keyword from the context itself.
        class SearchContext extends ContextWrapper implements KeywordProvider {
            SearchContext() {
                super(RuntimeEnvironment.getApplication());
            }

            @Override
            public String getKeyword() {
                // "a+b" contains "+", so the two spans expected below show the keyword is matched
                // as plain text; read as a pattern it would match neither occurrence.
                return "a+b";
            }
        }
        CharSequence text = TextHighlightUtils.highlightForContext(new SearchContext(), "x a+b y a+b");
        ForegroundColorSpan[] spans = ((SpannableStringBuilder) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // In "x a+b y a+b" the occurrences start at index 2 and 8; only the first span's start is
        // checked.
        assertEquals(2, ((SpannableStringBuilder) text).getSpanStart(spans[0]));
    }

    @Test
    public void recentTimesReadAsJustNowOrMinutesAgo() {
        assertEquals("Just now", TimeUtils.formatRelativeTime(System.currentTimeMillis() - 1000, RuntimeEnvironment.getApplication()));
        // Three minutes plus one second ago reads as "3 minutes ago"; each call reads the clock on
        // its own.
        assertEquals("3 minutes ago", TimeUtils.formatRelativeTime(System.currentTimeMillis() - 3 * 60000 - 1000, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void fileTypesAreToldFromPathsAndMimeTypes() {
        // The type comes from the text after the last dot and ignores case, so "a.b.MP4" maps to
        // video/mp4.
        assertEquals("video/mp4", FileSizeFormatter.getMimeType("/sdcard/DCIM/a.b.MP4"));
        assertEquals("video/mp4", FileSizeFormatter.matchVideoType("video/mp4"));
        assertNull(FileSizeFormatter.matchImageType("video/mp4"));
        // matchDocumentType hands back the path it was given when that path is a document.
        assertEquals("/sdcard/x.pdf", FileSizeFormatter.matchDocumentType("/sdcard/x.pdf"));
        assertEquals(FileSizeFormatter.APK_MIME_TYPES[0], FileSizeFormatter.getMimeType("app.apk"));
        // A dot in a folder name is not taken as an extension, so a file without one has no type.
        assertNull(FileSizeFormatter.getMimeType("/sdcard/dir.v2/noext"));
        // 1536 / 1024 = 1.5, printed with two decimals and the KB unit.
        assertEquals("1.50KB", FileSizeFormatter.format(1536));
    }

}
