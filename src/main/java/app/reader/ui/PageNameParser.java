package app.reader.ui;

/**
 * Reads a pdg page file name: its page type (BookSourceTypes 1 cover ... 9 back cover) from the
 * prefix and its page number from the digits, e.g. "cov001.pdg", "!00001.pdg" (catalogue),
 * "000012.pdg" (text).
 */
public class PageNameParser {

    /** Name prefixes by page type; types with no known prefix are null, text pages have none. */
    static final String[] PREFIXES = {null, "cov", "bok", "leg", "fow", "!", "", null, "att", "bac"};

    /** The page type of the name, 0 when it fits none. */
    public static int parseType(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        String lower = name.toLowerCase();
        if (Character.isDigit(lower.charAt(0))) {
            return 6;
        }
        for (int type = 1; type < PREFIXES.length; type++) {
            String prefix = PREFIXES[type];
            if (prefix != null && !prefix.isEmpty() && lower.startsWith(prefix)) {
                return type;
            }
        }
        return 0;
    }

    /** The page number in the name; 1 when there is none or it is below 1. */
    public static int parseStartPage(String name) {
        int type = parseType(name);
        if (type == 0) {
            return 1;
        }
        String digits = name.substring(PREFIXES[type].length());
        int dot = digits.indexOf('.');
        if (dot >= 0) {
            digits = digits.substring(0, dot);
        }
        try {
            int page = Integer.parseInt(digits);
            return page > 0 ? page : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
