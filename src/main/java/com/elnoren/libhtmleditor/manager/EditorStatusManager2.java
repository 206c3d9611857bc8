/*
 * Tracks two formatting states for the HTML editor: a baseline origin status and a current status
 * that the update methods edit. Each update method writes one property into the current status and
 * returns a zss_editor JavaScript call string, or null when nothing needs sending. getDiffCommands
 * gathers every pending difference at once. Both states must be set first, through setOriginStatus
 * together with setCurrentStatus or resetCurrentStatus; until then every update or diff call
 * returns null.
 */
package com.elnoren.libhtmleditor.manager;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;

public class EditorStatusManager2 extends BaseManager {
    public static EditorStatusManager2 instance;

    public EditingItemStatus originStatus;

    public EditingItemStatus currentStatus;

    public EditorStatusManager2(Context context) {
        super(context);
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an activity; the context passed to later calls is ignored.
     */
    public static EditorStatusManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new EditorStatusManager2(context.getApplicationContext());
        }
        return instance;
    }

    public void clear() {
        this.originStatus = null;
        this.currentStatus = null;
    }

    public EditingItemStatus getOriginStatus() {
        return originStatus;
    }

    /**
     * Undo, redo and justify state are copied from the new origin into the current status, so
     * those three start out equal to the origin.
     */
    public void setOriginStatus(EditingItemStatus originStatus) {
        this.originStatus = originStatus;
        if (this.currentStatus != null) {
            this.currentStatus.setHasUndo(originStatus.isHasUndo());
            this.currentStatus.setHasRedo(originStatus.isHasRedo());
            this.currentStatus.setJustifyType(originStatus.getJustifyType());
        }
    }

    public void setCurrentStatus(EditingItemStatus status) {
        this.currentStatus = status;
    }

    /**
     * Calls such as setStrikeThrough carry no value, so one is returned only when the new flag
     * differs from the origin. Example: with origin false, updateStrikeThrough(true) returns the
     * call, and a later updateStrikeThrough(false) returns null. Bold, italic and underline follow
     * the same rule.
     */
    public String updateStrikeThrough(boolean flag) {
        if (currentStatus == null || originStatus == null) return null;
        currentStatus.setStrikeThrough(flag);
        if (currentStatus.isStrikeThrough() != originStatus.isStrikeThrough()) {
            return "zss_editor.setStrikeThrough()";
        } else return null;
    }

    public String updateItalic(boolean flag) {
        if (currentStatus == null || originStatus == null) return null;
        currentStatus.setItalic(flag);
        if (currentStatus.isItalic() != originStatus.isItalic()) {
            return "zss_editor.setItalic()";
        } else return null;
    }

    public String updateBold(boolean flag) {
        if (currentStatus == null || originStatus == null) return null;
        currentStatus.setBold(flag);
        if (currentStatus.isBold() != originStatus.isBold()) {
            return "zss_editor.setBold()";
        } else return null;
    }

    public String updateUnderline(boolean flag) {
        if (currentStatus == null || originStatus == null) return null;
        currentStatus.setUnderline(flag);
        if (currentStatus.isUnderline() != originStatus.isUnderline()) {
            return "zss_editor.setUnderline()";
        } else return null;
    }

    /**
     * Codes 0, 1 and 2 map to left, center and right. Any other code is still stored but yields
     * null, as does a code equal to the origin's.
     */
    public String updateJustify(int justifyType) {
        if (currentStatus == null || originStatus == null) return null;
        currentStatus.setJustifyType(justifyType);
        if (currentStatus.getJustifyType() != originStatus.getJustifyType()) {
            if (currentStatus.getJustifyType() == 0) {
                return "zss_editor.setJustifyLeft()";
            } else if (currentStatus.getJustifyType() == 1) {
                return "zss_editor.setJustifyCenter()";
            } else if (currentStatus.getJustifyType() == 2) {
                return "zss_editor.setJustifyRight()";
            }
        }
        return null;
    }

    /**
     * Unlike the flag updates, text color and font size return a call whenever both states exist,
     * even when the value matches the origin.
     */
    public String updateTextColor(int textColor) {
        if (currentStatus == null || originStatus == null) return null;
        currentStatus.setTextcolor(textColor);
        return String.format("zss_editor.setTextColor('%d')", currentStatus.getTextcolor());
    }

    public String updateHighlight(boolean flag) {
        if (currentStatus == null || originStatus == null) return null;
        currentStatus.setHighlight(flag);
        if (currentStatus.isHighlight() != originStatus.isHighlight()) {
            // Highlight is sent as '1' or '0', not as a color value.
            return String.format("zss_editor.setBackgroundColor('%d')", currentStatus.isHighlight() ? 1 : 0);
        } else return null;
    }

    public String updateFontSize(int fontSize) {
        if (currentStatus == null || originStatus == null) return null;
        currentStatus.setFontsize(fontSize);
        return String.format("zss_editor.setFontSize('%d')", currentStatus.getFontsize());
    }

    /**
     * Emits the differing properties in a fixed order: font size, bold, italic, highlight,
     * strike-through, underline, text color. Justify, undo and redo are never included. Returns an
     * empty list when the states match and null when either state is missing.
     */
    public List<String> getDiffCommands() {
        if (currentStatus == null || originStatus == null) return null;
        List<String> actions = new ArrayList<>();
        if (currentStatus.getFontsize() != originStatus.getFontsize()) {
            actions.add(String.format("zss_editor.setFontSize('%d')", currentStatus.getFontsize()));
        }
        if (currentStatus.isBold() != originStatus.isBold()) {
            actions.add("zss_editor.setBold()");
        }
        if (currentStatus.isItalic() != originStatus.isItalic()) {
            actions.add("zss_editor.setItalic()");
        }
        if (currentStatus.isHighlight() != originStatus.isHighlight()) {
            actions.add(String.format("zss_editor.setBackgroundColor('%d')", currentStatus.isHighlight() ? 1 : 0));
        }
        if (currentStatus.isStrikeThrough() != originStatus.isStrikeThrough()) {
            actions.add("zss_editor.setStrikeThrough()");
        }
        if (currentStatus.isUnderline() != originStatus.isUnderline()) {
            actions.add("zss_editor.setUnderline()");
        }
        if (currentStatus.getTextcolor() != originStatus.getTextcolor()) {
            actions.add(String.format("zss_editor.setTextColor('%d')", currentStatus.getTextcolor()));
        }
        return actions;
    }

    public void resetCurrentStatus() {
        if (originStatus != null) {
            // A deep copy is needed because the update methods mutate currentStatus; sharing the
            // origin object would make every later comparison equal.
            currentStatus = ObjectSerializer.deepCopy(originStatus);
        } else {
            currentStatus = new EditingItemStatus();
        }
    }

    public EditingItemStatus getCurrentStatus() {
        return currentStatus;
    }


}
