package com.elnoren.imageeditlibrary.editimage.contorl;

/**
 * The image editor's current tool, shared by the editor screen and its tool fragments.
 */
public class SaveMode {

    /** The editor's tools; NONE is the main menu with no tool open. */
    public enum EditMode {
        NONE, STICKERS, CROP, PALETTE, TEXT, PAINT, MOSAIC
    }

    private static final SaveMode INSTANCE = new SaveMode();
    private EditMode mode = EditMode.NONE;

    public static SaveMode getInstance() {
        return INSTANCE;
    }

    public EditMode getMode() {
        return mode;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
    }
}
