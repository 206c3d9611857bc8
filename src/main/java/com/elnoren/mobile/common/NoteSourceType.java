package com.elnoren.mobile.common;

/**
 * Where a note page was opened from: the reply list of one's own note, of a group's note, of a
 * preset note, or one's own note's detail. The values only tell these places apart (and from the
 * CommonConstants REPLY_MODE_ values the same fields hold).
 */
public class NoteSourceType {
    public static final int REPLY_MY_NOTE = 1;
    public static final int REPLY_GROUP_NOTE = 2;
    public static final int REPLY_PRESET_NOTE = 3;
    public static final int DETAIL_MY_NOTE = 4;
}
