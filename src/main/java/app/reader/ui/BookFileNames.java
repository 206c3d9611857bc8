package app.reader.ui;

import java.io.File;

/**
 * Names of the files of a pdg book: one page file per page (see PageNameParser) in the book's
 * folder, and the InfoRule.dat page table that some books carry instead of page names.
 */
public class BookFileNames {

    public static final String INFO_RULE_FILE = "InfoRule.dat";

    /**
     * The page file name of a page type and number: the type's prefix, the number (plus offset)
     * zero-padded so name and number take six characters, and ".pdg". Null for a type with no
     * known prefix.
     */
    public static String buildPdgFileName(int pageType, int pageNo, int offset) {
        if (pageType < 1 || pageType >= PageNameParser.PREFIXES.length
                || PageNameParser.PREFIXES[pageType] == null) {
            return null;
        }
        String prefix = PageNameParser.PREFIXES[pageType];
        String number = String.valueOf(pageNo + offset);
        StringBuilder name = new StringBuilder(prefix);
        for (int i = prefix.length() + number.length(); i < 6; i++) {
            name.append('0');
        }
        return name.append(number).append(".pdg").toString();
    }

    /**
     * The read type of a pdg book folder: 51 when it holds InfoRule.dat, 50 when its pages are
     * read by name, 0 when the path is no folder.
     */
    public static int getBookTypeFromPath(String path) {
        if (path == null) {
            return 0;
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return 0;
        }
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                if (INFO_RULE_FILE.equalsIgnoreCase(name)) {
                    return 51;
                }
            }
        }
        return 50;
    }

    /**
     * The read type a page file name shows: 50 when it is a page name (PageNameParser), 51 when
     * it is not, so the pages are found through InfoRule.dat.
     */
    public static int getBookTypeFromName(String name) {
        return PageNameParser.parseType(name) != 0 ? 50 : 51;
    }
}
