package com.elnoren.reader.bookreader;

/**
 * The reader's tool-bar and menu controls, as reported to the reading screen through
 * PageModeCallback.onToolButtonClick.
 */
public enum EnumReaderButton {
    BookMark,
    Catalog,
    EpubBookMark,
    EpubCatalog,
    EpubSetting,
    EpubZoom,
    Epub_Menu_More,
    Epub_Share,
    Lightness,
    LightnessSeekBar,
    Note,
    NoteColor,
    NoteLineSize,
    Orientation,
    PageMode,
    PageNum,
    ReadMode,
    ReadProgresse,
    ReadProgresseSeekBar,
    ScreenCloseMode,
    Setting
}
