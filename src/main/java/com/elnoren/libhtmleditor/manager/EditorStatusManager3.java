/*
 * Keeps one process-wide pair of EditingItemStatus objects, a saved baseline and a current state,
 * and turns changes between them into "cxeditor.*" call strings. These strings are returned to the
 * caller, not run here. Each setter writes the new value into currentStatus and returns a command
 * or null. Toggle commands take no argument and are returned only when the value now differs from
 * the baseline. Font size and text color commands carry the value and are returned every time.
 * Both statuses must be set, through resetCurrentStatus or setCurrentStatus plus setSavedStatus,
 * before any setter or getChangedCommands returns anything but null.
 */
package com.elnoren.libhtmleditor.manager;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;

public class EditorStatusManager3 extends BaseManager {

    /**
     * Baseline that currentStatus is compared against; while it or currentStatus is null, every
     * command-producing method returns null.
     */
    public EditingItemStatus savedStatus;
    public EditingItemStatus currentStatus;
    /**
     * Created lazily by the first getInstance call and then shared by all callers.
     */
    public static EditorStatusManager3 instance;

    public EditorStatusManager3(Context context) {
        super(context);
    }

    public static EditorStatusManager3 getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the long-lived static
            // instance does not hold an Activity.
            instance = new EditorStatusManager3(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * After this, every setter and getChangedCommands return null until both statuses are set
     * again.
     */
    public void clear() {
        savedStatus = null;
        currentStatus = null;
    }

    public EditingItemStatus getSavedStatus() {
        return savedStatus;
    }

    /**
     * Diffs the two statuses field by field, in a fixed order. Example: saved bold=false,
     * italic=true and current bold=true, italic=true gives ["cxeditor.setBold()"]. The result is
     * an empty list when nothing differs and null when either status is missing. Justify type,
     * undo and redo are not compared here.
     */
    public List<String> getChangedCommands() {
        if (currentStatus == null || savedStatus == null) {
            return null;
        }
        List<String> commands = new ArrayList<>();
        if (currentStatus.getFontsize() != savedStatus.getFontsize()) {
            // Font size passes through adjustFontSize, which a subclass may override to rescale
            // the value.
            commands.add(String.format("cxeditor.setFontSize(%d)", adjustFontSize(currentStatus.getFontsize())));
        }
        if (currentStatus.isBold() != savedStatus.isBold()) {
            commands.add("cxeditor.setBold()");
        }
        if (currentStatus.isItalic() != savedStatus.isItalic()) {
            commands.add("cxeditor.setItalic()");
        }
        if (currentStatus.isHighlight() != savedStatus.isHighlight()) {
            commands.add(String.format("cxeditor.setBackgroundColor(%d)",currentStatus.isHighlight()?1:0));
        }
        if (currentStatus.isStrikeThrough() != savedStatus.isStrikeThrough()) {
            commands.add("cxeditor.setStrikeThrough()");
        }
        if (currentStatus.isUnderline() != savedStatus.isUnderline()) {
            commands.add("cxeditor.setUnderline()");
        }
        // Colors are compared as ints and printed in decimal with %d, so 0xFFFF0000 is written as
        // -65536.
        if (currentStatus.getTextcolor() != savedStatus.getTextcolor()) {
            commands.add(String.format("cxeditor.setTextColor(%d)",currentStatus.getTextcolor()));
        }
        return commands;
    }

    public EditingItemStatus getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Identity here; this is the single hook that both getChangedCommands and setFontSize use for
     * the font size they emit.
     */
    public int adjustFontSize(int fontSize) {
        return fontSize;
    }

    /**
     * With no baseline, currentStatus becomes a new EditingItemStatus, but the setters still
     * return null because savedStatus stays null.
     */
    public void resetCurrentStatus() {
        currentStatus = savedStatus != null ? ObjectSerializer.deepCopy(savedStatus) : new EditingItemStatus();
    }

    /**
     * Writes first and then compares with the baseline. For example, with saved bold=true,
     * setBold(false) returns "cxeditor.setBold()" and setBold(true) returns null.
     */
    public String setBold(boolean bold) {
        if (currentStatus == null || savedStatus == null) {
            return null;
        }
        currentStatus.setBold(bold);
        if (currentStatus.isBold() != savedStatus.isBold()) {
            return "cxeditor.setBold()";
        }
        return null;
    }

    /**
     * Stores the reference and syncs undo, redo, justify, italic, highlight, underline and
     * strikethrough into currentStatus. Bold, font size and text color are not synced, so they can
     * still differ in getChangedCommands. The status must be non-null whenever currentStatus is
     * set, because its getters are called.
     */
    public void setSavedStatus(EditingItemStatus status) {
        savedStatus = status;
        if (currentStatus != null) {
            currentStatus.setHasUndo(status.isHasUndo());
            currentStatus.setHasRedo(status.isHasRedo());
            currentStatus.setJustifyType(status.getJustifyType());
            currentStatus.setItalic(status.isItalic());
            currentStatus.setHighlight(status.isHighlight());
            currentStatus.setUnderline(status.isUnderline());
            currentStatus.setStrikeThrough(status.isStrikeThrough());
        }
    }

    /**
     * Unlike the toggle setters, this always returns a command, even when the size equals the
     * baseline.
     */
    public String setFontSize(int fontSize) {
        if (currentStatus == null || savedStatus == null) {
            return null;
        }
        currentStatus.setFontsize(fontSize);
        return String.format("cxeditor.setFontSize(%d)", adjustFontSize(currentStatus.getFontsize()));
    }

    //cxeditor.setBackgroundColor(type) // type:0关 type:1开
    public String setHighlight(boolean highlight) {
        if (currentStatus == null || savedStatus == null) {
            return null;
        }
        currentStatus.setHighlight(highlight);
        if (currentStatus.isHighlight() != savedStatus.isHighlight()) {
            return String.format("cxeditor.setBackgroundColor(%d)",currentStatus.isHighlight()?1:0);
        }
        return null;
    }

    public String setItalic(boolean italic) {
        if (currentStatus == null || savedStatus == null) {
            return null;
        }
        currentStatus.setItalic(italic);
        if (currentStatus.isItalic() != savedStatus.isItalic()) {
            return "cxeditor.setItalic()";
        }
        return null;
    }

    /**
     * 0 maps to left, 1 to center and 2 to right; any other value, or a value equal to the
     * baseline, returns null.
     */
    public String setJustifyType(int justifyType) {
        if (currentStatus == null || savedStatus == null) {
            return null;
        }
        currentStatus.setJustifyType(justifyType);
        if (currentStatus.getJustifyType() != savedStatus.getJustifyType()) {
            if (currentStatus.getJustifyType() == 0) {
                return "cxeditor.setJustifyLeft()";
            } else if (currentStatus.getJustifyType() == 1) {
                return "cxeditor.setJustifyCenter()";
            } else if (currentStatus.getJustifyType() == 2) {
                return "cxeditor.setJustifyRight()";
            }
        }
        return null;
    }

    /**
     * Stores the reference as given; if it is the same object as savedStatus, every comparison is
     * equal and no command is ever produced.
     */
    public void setCurrentStatus(EditingItemStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String setStrikeThrough(boolean strikeThrough) {
        if (currentStatus == null || savedStatus == null) {
            return null;
        }
        currentStatus.setStrikeThrough(strikeThrough);
        if (currentStatus.isStrikeThrough() != savedStatus.isStrikeThrough()) {
            return "cxeditor.setStrikeThrough()";
        }
        return null;
    }

    /**
     * Always returns a command, with the color in decimal, regardless of the baseline.
     */
    public String setTextColor(int textColor) {
        if (currentStatus == null || savedStatus == null) {
            return null;
        }
        currentStatus.setTextcolor(textColor);
        return String.format("cxeditor.setTextColor(%d)",currentStatus.getTextcolor());
    }

    public String setUnderline(boolean underline) {
        if (currentStatus == null || savedStatus == null) {
            return null;
        }
        currentStatus.setUnderline(underline);
        if (currentStatus.isUnderline() != savedStatus.isUnderline()) {
            return "cxeditor.setUnderline()";
        }
        return null;
    }

}
