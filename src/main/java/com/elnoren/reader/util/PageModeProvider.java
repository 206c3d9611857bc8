package com.elnoren.reader.util;

import com.elnoren.reader.ReadInfoStyle;
import com.elnoren.reader.epub.animation.PageMode;
import com.gartetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The page-turn modes the reader's settings window lists: one row for each of the reader's page
 * animations (curl, cover, slide), whose state is the PageMode ordinal that ReaderSettings stores.
 */
public class PageModeProvider {

    public static List<ReadInfoStyle> getPageModes() {
        List<ReadInfoStyle> pageModes = new ArrayList<>();
        pageModes.add(newPageMode(PageMode.SIMULATION, R.string.page_mode_curl, R.drawable.page_mode_curl));
        pageModes.add(newPageMode(PageMode.COVER, R.string.page_mode_cover, R.drawable.page_mode_cover));
        pageModes.add(newPageMode(PageMode.SLIDE, R.string.page_mode_slide, R.drawable.page_mode_slide));
        return pageModes;
    }

    /**
     * The row of the list that shows the stored page mode, or -1 (no row selected) for a value no
     * row has.
     */
    public static int getPositionByPageMode(int pageMode) {
        List<ReadInfoStyle> pageModes = getPageModes();
        for (int i = 0; i < pageModes.size(); i++) {
            if (pageModes.get(i).getReadInfoState() == pageMode) {
                return i;
            }
        }
        return -1;
    }

    private static ReadInfoStyle newPageMode(PageMode mode, int textId, int iconId) {
        ReadInfoStyle style = new ReadInfoStyle();
        style.setReadInfoState(mode.ordinal());
        style.setTextId(textId);
        style.setIconId(iconId);
        return style;
    }
}
