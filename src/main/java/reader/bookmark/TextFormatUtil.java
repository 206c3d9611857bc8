package reader.bookmark;

/**
 * Text of marks and notes as one line for list rows: line breaks, tabs and runs of spaces
 * (full-width ones too) become one space, and the ends are trimmed.
 */
public class TextFormatUtil {

    public static String format(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\s\\u3000]+", " ").trim();
    }
}
