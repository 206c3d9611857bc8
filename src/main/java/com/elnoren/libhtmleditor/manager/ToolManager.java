package com.elnoren.libhtmleditor.manager;

/**
 * The tools an editor screen offers, as the int array its "list_tools" argument carries. The
 * attachment tools are AttachmentItemFactory's codes (so its items come up for them); the text
 * format tools and the keyboard switch have codes of their own, above those.
 */
public class ToolManager {

    public static final int TOOL_IMAGE = AttachmentItemFactory.ALBUM;
    public static final int TOOL_CAMERA = AttachmentItemFactory.TAKE_PIC;
    public static final int TOOL_VIDEO = AttachmentItemFactory.VIDEO;
    public static final int TOOL_AUDIO = AttachmentItemFactory.VOICE;
    public static final int TOOL_ATTACHMENT = AttachmentItemFactory.FILE;
    public static final int TOOL_LINK = AttachmentItemFactory.LINKER;
    public static final int TOOL_NOTE = AttachmentItemFactory.NOTE;
    public static final int TOOL_TOPIC = AttachmentItemFactory.DISCUSS_MISSION;
    public static final int TOOL_LOCATION = AttachmentItemFactory.LOCATION;
    public static final int TOOL_VOTE = AttachmentItemFactory.VOTE;
    public static final int TOOL_COURSE = AttachmentItemFactory.MICROCOURSE;

    public static final int TOOL_BOLD = 101;
    public static final int TOOL_ITALIC = 102;
    public static final int TOOL_UNDERLINE = 103;
    public static final int TOOL_STRIKETHROUGH = 104;
    public static final int TOOL_FONT_SIZE = 105;
    public static final int TOOL_FONT_COLOR = 106;
    public static final int TOOL_ALIGN = 107;
    public static final int TOOL_ORDERED_LIST = 108;
    public static final int TOOL_BULLET_LIST = 109;
    public static final int TOOL_INDENT = 110;
    public static final int TOOL_QUOTE = 111;
    public static final int TOOL_TABLE = 112;
    public static final int TOOL_FORMULA = 113;
    public static final int TOOL_DIVIDER = 114;
    public static final int TOOL_KEYBOARD = 115;

    /** Note tools the attachment factory has no item for: an editor offers them only where it knows them. */
    public static final int TOOL_REMIND = 116;
    public static final int TOOL_RED_PACKET = 117;
    public static final int TOOL_SEARCH = 118;
    public static final int TOOL_EXPORT = 119;
    public static final int TOOL_NEW_NOTE = 120;
    public static final int TOOL_BOOK = 121;
    public static final int TOOL_PAGE = 122;
    public static final int TOOL_TRANSLATE = 123;
    public static final int TOOL_TEMPLATE = 124;
}
