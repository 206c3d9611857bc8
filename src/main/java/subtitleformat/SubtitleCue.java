package subtitleformat;

import app.subtitle.SubtitleDocument;
import app.subtitle.SubtitleFrame;
import app.subtitle.SubtitleStyle;

/**
 * One timed piece of subtitle text: shown from start to end, lines split by '\n'.
 */
public class SubtitleCue {

    public SubtitleStyle style;
    public SubtitleFrame region;
    public Time start;
    public Time end;
    public String content = "";

    /** Adds the cue keyed by its start; cues starting together keep their order. */
    static void add(SubtitleDocument doc, SubtitleCue cue) {
        int key = cue.start.x;
        while (doc.blocksByIndex.containsKey(key)) {
            key++;
        }
        doc.blocksByIndex.put(key, cue);
    }

    /** A point in the media, x in milliseconds. */
    public static class Time {
        public int x;

        public Time(int ms) {
            x = ms;
        }

        /** h:mm:ss plus the fraction as the given separator and digits (3 = ms, 2 = cs). */
        public String format(String hourFormat, char separator, int digits) {
            int h = x / 3600000, m = x / 60000 % 60, s = x / 1000 % 60, ms = x % 1000;
            String fraction = digits == 2 ? String.format("%02d", ms / 10) : String.format("%03d", ms);
            return String.format(hourFormat, h) + String.format(":%02d:%02d", m, s) + separator + fraction;
        }
    }
}
