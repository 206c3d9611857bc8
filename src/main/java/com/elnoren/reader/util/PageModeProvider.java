package com.elnoren.reader.util;

import com.elnoren.reader.R;
import com.elnoren.reader.ReadInfoStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The page-turning modes the reader settings list (PageModeAdapter), in the order the PDG settings window offers
 * them: book (page curl, 1), horizontal slide (0), vertical scroll (2). Each entry's readInfoState is the mode
 * value sent with EnumReaderButton.PageMode and kept in the reader settings.
 */
public class PageModeProvider {
    public static final int PAGE_MODE_SLIDE = 0;
    public static final int PAGE_MODE_BOOK = 1;
    public static final int PAGE_MODE_SCROLL = 2;

    public static List<ReadInfoStyle> getPageModes() {
        List<ReadInfoStyle> modes = new ArrayList<>();
        modes.add(create(PAGE_MODE_BOOK, R.drawable.ic_page_mode_book, R.string.page_mode_book));
        modes.add(create(PAGE_MODE_SLIDE, R.drawable.ic_page_mode_slide, R.string.page_mode_slide));
        modes.add(create(PAGE_MODE_SCROLL, R.drawable.ic_page_mode_scroll, R.string.page_mode_scroll));
        return modes;
    }

    /** The list position of the given mode: -1 (nothing selected) for a mode the list doesn't hold. */
    public static int getPositionByPageMode(int pageMode) {
        List<ReadInfoStyle> modes = getPageModes();
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).getReadInfoState() == pageMode) {
                return i;
            }
        }
        return -1;
    }

    private static ReadInfoStyle create(int pageMode, int iconId, int textId) {
        ReadInfoStyle style = new ReadInfoStyle();
        style.setIconId(iconId);
        style.setNightIconId(iconId);
        style.setSelIconId(iconId);
        style.setSelNightIconId(iconId);
        style.setTextId(textId);
        style.setReadInfoState(pageMode);
        return style;
    }
}
