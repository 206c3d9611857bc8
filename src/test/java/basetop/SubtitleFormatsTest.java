/*
 * Feeds in-memory subtitle files in five formats to SubtitleLoader.parseStream, which picks the
 * parser from the name's suffix. Each cue is reduced to a "start-end text" string in milliseconds
 * and compared in index order. The SRT case also drives SubtitleManager's lookup by time. The ASS
 * and TTML cases check style colours as ARGB ints. The STL case builds the binary file byte by
 * byte.
 */
package basetop;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.subtitle.SubtitleDocument;
import subtitle.SubtitleLoader;
import subtitle.SubtitleManager;
import subtitleformat.SubtitleCue;

/** Each subtitle format through the loader, which picks the parser by the file's suffix. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleFormatsTest {

    private static SubtitleDocument load(String name, byte[] data) {
        // Only the suffix of name matters here; the content is served from memory as a stream.
        return SubtitleLoader.parseStream(new ByteArrayInputStream(data), name);
    }

    private static SubtitleDocument load(String name, String text) {
        return load(name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** start, end, text of each cue in order. */
    private static List<String> cues(SubtitleDocument doc) {
        List<String> out = new ArrayList<>();
        // firstEntry is used on blocksByIndex elsewhere, so it is a sorted map and this loop
        // yields cues in index order.
        for (SubtitleCue cue : doc.blocksByIndex.values()) {
            out.add(cue.start.x + "-" + cue.end.x + " " + cue.content);
        }
        return out;
    }

    @Test
    public void srtCuesAndTheManagersLookup() {
        // Mixes CRLF and LF endings, an italic tag, a two-line cue, a two-digit fraction (",05"
        // read as 50 ms, giving 62050), extra text after a time line, and cue 3 with no blank line
        // before it.
        SubtitleDocument doc = load("a.srt", "1\r\n00:00:01,000 --> 00:00:02,500\r\n<i>Hello</i>\r\nthere\r\n\r\n"
                + "2\n00:01:02,05 --> 00:01:03,000 X1:10\nBye\n3\n00:01:04,000 --> 00:01:05,000\nLast\n");
        assertEquals(Arrays.asList("1000-2500 Hello\nthere", "62050-63000 Bye", "64000-65000 Last"), cues(doc));
        SubtitleManager manager = new SubtitleManager();
        manager.subtitles = doc;
        // At 1000, cue 1's exact start, nothing is shown; at 2500, its end, the text is. So a cue
        // matches times after its start up to and including its end.
        assertEquals("", manager.getSubtitleText(1000));
        assertEquals("Hello\nthere", manager.getSubtitleText(2500));
        assertEquals("", manager.getSubtitleText(3000));
    }

    @Test
    public void assDialoguesWithStyles() {
        // Times are in centiseconds (0:00:01.50 is 1500 ms). The {\i1} override is dropped and \N
        // becomes a newline. The comma inside the text survives because Text is the last Format
        // field.
        SubtitleDocument doc = load("b.ass", "[Script Info]\nTitle: Demo\nScriptType: v4.00+\n\n[V4+ Styles]\n"
                + "Format: Name, Fontname, Fontsize, PrimaryColour, Bold, Italic, Alignment\n"
                + "Style: Top,Arial,24,&H000000FF,-1,0,8\n\n[Events]\n"
                + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.50,0:00:04.00,Top,,0,0,0,,{\\i1}One, two\\Nthree\n");
        assertEquals("Demo", doc.title);
        assertEquals(Arrays.asList("1500-4000 One, two\nthree"), cues(doc));
        SubtitleCue cue = doc.blocksByIndex.firstEntry().getValue();
        // ASS writes colour as &HAABBGGRR with 00 alpha meaning opaque, so &H000000FF is held as
        // opaque red 0xFFFF0000. The Bold value of -1 reads as true.
        assertEquals(0xFFFF0000, cue.style.color);
        assertEquals(8, cue.style.alignment);
        assertEquals(true, cue.style.bold);
    }

    @Test
    public void sccPopOnCaptions() {
        // RCL RCL, ENM ENM, PAC row 15, "HI", "! ", EOC EOC at frame 30; EDM EDM at 00:00:03:00
        SubtitleDocument doc = load("c.scc", "Scenarist_SCC V1.0\n\n"
                + "00:00:00:23\t9420 9420 94ae 94ae 94e0 c849 a180 942f 942f\n\n"
                + "00:00:03:00\t942c 942c\n");
        // Each code word takes one frame from 00:00:00:23, so the first EOC, the eighth word,
        // lands on frame 30. At 30000/1001 frames per second that is 30*1001/30 = 1001 ms, and
        // 00:00:03:00 (frame 90) is 3003 ms.
        assertEquals(Arrays.asList("1001-3003 HI!"), cues(doc));
    }

    @Test
    public void stlBlocksFromTheProgrammeStart() {
        // One 1024-byte general information block followed by two 128-byte text blocks.
        byte[] data = new byte[1024 + 2 * 128];
        Arrays.fill(data, 0, 1024, (byte) ' ');
        put(data, 0, "850STL25.01");
        put(data, 16, "Film");
        // Programme start time 10:00:00:00; cue times are measured from it.
        put(data, 256, "10000000");
        // subtitle 0 over two blocks: extension 0, then the last (0xFF)
        int[] ebn = {0, 0xFF};
        for (int b = 0; b < 2; b++) {
            int at = 1024 + b * 128;
            // 0x8F pads each text field, so only the bytes put below count as text.
            Arrays.fill(data, at + 16, at + 128, (byte) 0x8F);
            // Byte 3 is the extension block number: 0 for the first part and 0xFF for the last,
            // which joins both blocks into one cue.
            data[at + 3] = (byte) ebn[b];
            // Time in 10:00:01:12 and time out 10:00:03:00. At 25 frames per second, 12 frames are
            // 480 ms, giving 1480 and 3000 after the programme start.
            data[at + 5] = 10; data[at + 6] = 0; data[at + 7] = 1; data[at + 8] = 12;
            data[at + 9] = 10; data[at + 10] = 0; data[at + 11] = 3; data[at + 12] = 0;
        }
        // Byte 0xC2 is the acute accent written before its letter, so "C2 e" decodes as é. The
        // leading \r does not appear in the cue.
        put(data, 1024 + 16, "\rCaf\u00c2e");
        // 0x8A is the STL line break; with the second block's "ok" the cue reads Café, a newline,
        // then ok.
        data[1024 + 22] = (byte) 0x8A;
        put(data, 1024 + 128 + 16, "ok");
        SubtitleDocument doc = load("d.stl", data);
        assertEquals("Film", doc.title);
        assertEquals(Arrays.asList("1480-3000 Caf\u00e9\nok"), cues(doc));
    }

    @Test
    public void ttmlParagraphsInTimedDivs() {
        // The div's begin of 10s is added to each paragraph: 1.250 s becomes 11250. The end
        // 00:00:02:05 at frameRate 25 is 2 s plus 5/25 s, so 12200. The second paragraph is 3 s +
        // 10 s = 13000, with dur 500ms ending at 13500.
        SubtitleDocument doc = load("e.ttml", "<?xml version=\"1.0\"?>\n"
                + "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\""
                + " xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" ttp:frameRate=\"25\"><head><styling>"
                + "<style xml:id=\"s1\" tts:color=\"#00ff0080\" tts:fontStyle=\"italic\"/></styling></head>"
                + "<body style=\"s1\"><div begin=\"10s\">"
                + "<p begin=\"00:00:01.250\" end=\"00:00:02:05\">A <span>b</span><br/> c</p>"
                + "<p begin=\"3s\" dur=\"500ms\">d</p></div></body></tt>");
        assertEquals(Arrays.asList("11250-12200 A b\nc", "13000-13500 d"), cues(doc));
        // The style s1 reaches the paragraph from body. Its #00ff0080 is RGBA, so the alpha byte
        // 0x80 moves to the top: 0x8000FF00.
        assertEquals(0x8000FF00, doc.blocksByIndex.firstEntry().getValue().style.color);
    }

    private static void put(byte[] data, int at, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, data, at, b.length);
    }
}
