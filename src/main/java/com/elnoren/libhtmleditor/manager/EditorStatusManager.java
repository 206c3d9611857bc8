/*
 * Keeps two snapshots of the HTML editor's text formatting and turns their differences into
 * command strings for the web page. baseStatus is the reference state and newStatus is the copy
 * the toolbar changes. Each build...Action method first writes the requested value into newStatus.
 * It then returns a command or null, and most of them return a command only when the value differs
 * from baseStatus. buildJsActionList compares all seven formatting fields at once. Every builder
 * returns null until both snapshots exist, so setBaseStatus and either setNewStatus or
 * resetNewStatus must run first, and clearStatuses returns to that empty state.
 */
package com.elnoren.libhtmleditor.manager;

import android.content.Context;

import app.content.GsonHolder;

import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorStatusManager extends BaseManager {
    public EditingItemStatus baseStatus;// 默认的状态，用于和编辑后的状态进行对比
    public EditingItemStatus newStatus;// 编辑状态发生变化时的最新状态
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    public static EditorStatusManager instance;

    /**
     * Creates the instance lazily from the application context rather than the caller's context,
     * so later calls ignore their Context argument.
     */
    public static EditorStatusManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new EditorStatusManager(mContext.getApplicationContext());
        }
        return instance;
    }

    public EditorStatusManager(Context mContext) {
        super(mContext);
    }

    public void clearStatuses() {
        baseStatus = null;
        newStatus = null;
    }

    public EditingItemStatus getBaseStatus() {
        return baseStatus;
    }

    /**
     * Returns null, not an empty list, when either snapshot is missing. Otherwise it adds one JSON
     * string per changed field in a fixed order: font size, bold, italic, highlight,
     * strike-through, underline, text colour. Booleans go out as 1 or 0. For example, base
     * bold=false and new bold=true with equal font sizes and other fields unchanged gives
     * ["{\"setBold\":1}"].
     */
    public List<String> buildJsActionList() {
        List<String> acList = null;
        if (newStatus == null || baseStatus == null) {
            return acList;
        }
        acList = new ArrayList<String>();
        if (newStatus.getFontsize() != baseStatus.getFontsize()) {
            try {
                JSONObject json = new JSONObject();
                json.put("setFontSize", newStatus.getFontsize());
                acList.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (newStatus.isBold() != baseStatus.isBold()) {
            try {
                JSONObject json = new JSONObject();
                json.put("setBold", newStatus.isBold() ? 1 : 0);
                acList.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (newStatus.isItalic() != baseStatus.isItalic()) {
            try {
                JSONObject json = new JSONObject();
                json.put("setItalic", newStatus.isItalic() ? 1 : 0);
                acList.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (newStatus.isHighlight() != baseStatus.isHighlight()) {
            try {
                JSONObject json = new JSONObject();
                // Highlight is sent under the setBackgroundColor key as a 1/0 flag, not as a
                // colour value.
                json.put("setBackgroundColor", newStatus.isHighlight() ? 1 : 0);
                acList.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (newStatus.isStrikeThrough() != baseStatus.isStrikeThrough()) {
            try {
                JSONObject json = new JSONObject();
                json.put("setStrikeThrough", newStatus.isStrikeThrough() ? 1 : 0);
                acList.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (newStatus.isUnderline() != baseStatus.isUnderline()) {
            try {
                JSONObject json = new JSONObject();
                json.put("setUnderline", newStatus.isUnderline() ? 1 : 0);
                acList.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (newStatus.getTextcolor() != baseStatus.getTextcolor()) {
            try {
                JSONObject json = new JSONObject();
                json.put("setTextColor", newStatus.getTextcolor());
                acList.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Logs the finished list serialised through the shared Gson instance.
        LogFacade.createWriter().i("EDITOR_A_PANNEL", "getJsActionList4Web====" + GsonHolder.gson().toJson(acList));
        return acList;
    }

    public EditingItemStatus getNewStatus() {
        return newStatus;
    }

    /**
     * A deep copy is needed because the builders compare newStatus against baseStatus. If both
     * referred to one object, every setter would change both and no difference could appear. With
     * no base, it starts from a default status.
     */
    public void resetNewStatus() {
        if (baseStatus != null) {
            newStatus = ObjectSerializer.deepCopy(baseStatus);
        } else {
            newStatus = new EditingItemStatus();
        }
    }

    /**
     * newStatus is updated even when null is returned. Toggling back to the base value returns
     * null rather than a reverse command, because only differences from baseStatus are reported.
     */
    public String buildBoldAction(boolean isBold) {
        LogFacade.createWriter().i("EDITOR_A_PANNEL", "setBold====" + isBold);
        if (newStatus == null || baseStatus == null) {
            return null;
        }
        LogFacade.createWriter().i("EDITOR_A_PANNEL", "newEditingItemStatus.setBold====" + isBold);
        newStatus.setBold(isBold);
        if (newStatus.isBold() != baseStatus.isBold()) {
            JSONObject json = new JSONObject();
            try {
                json.put("setBold", isBold ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
        return null;
    }

    /**
     * Replaces the reference state. It also copies undo/redo availability and justify type into an
     * existing newStatus, so those fields follow the editor rather than toolbar edits. A null
     * argument while newStatus is set throws NullPointerException at the first copy.
     */
    public void setBaseStatus(EditingItemStatus baseStatus) {
        this.baseStatus = baseStatus;
        if (newStatus != null) {
            newStatus.setHasUndo(baseStatus.isHasUndo());
            newStatus.setHasRedo(baseStatus.isHasRedo());
            newStatus.setJustifyType(baseStatus.getJustifyType());
        }
    }

    /**
     * Unlike the boolean builders, this always returns a command once both snapshots exist. It
     * does so even when fontSize equals the base value, for example 14 against 14 still gives
     * {"setFontSize":14}.
     */
    public String buildFontSizeAction(int fontSize) {
        if (newStatus == null || baseStatus == null) {
            return null;
        }
        newStatus.setFontsize(fontSize);
        JSONObject json = new JSONObject();
        try {
            json.put("setFontSize", fontSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String buildHighlightAction(boolean highlight) {
        if (newStatus == null || baseStatus == null) {
            return null;
        }
        newStatus.setHighlight(highlight);
        if (newStatus.isHighlight() != baseStatus.isHighlight()) {
            JSONObject json = new JSONObject();
            try {
                json.put("setBackgroundColor", highlight ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
        return null;
    }

    public String buildItalicAction(boolean isItalic) {
        if (newStatus == null || baseStatus == null) {
            return null;
        }
        newStatus.setItalic(isItalic);
        if (newStatus.isItalic() != baseStatus.isItalic()) {
            JSONObject json = new JSONObject();
            try {
                json.put("setItalic", isItalic ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
        return null;
    }

    /**
     * Returns a JavaScript call string instead of JSON. The mapping is 0 to left, 1 to center and
     * 2 to right. Any other value, or a value equal to the base justify type, returns null, but
     * newStatus keeps the new value either way.
     */
    public String buildJustifyAction(int justifyType) {
        if (newStatus == null || baseStatus == null) {
            return null;
        }

        newStatus.setJustifyType(justifyType);
        String action = null;
        if (newStatus.getJustifyType() != baseStatus.getJustifyType()) {
            int jt = newStatus.getJustifyType();
            if (jt == 0) {
                action = "zss_editor.setJustifyLeft()";
            } else if (jt == 1) {
                action = "zss_editor.setJustifyCenter()";
            } else if (jt == 2) {
                action = "zss_editor.setJustifyRight()";
            }
        }
        return action;
    }

    /**
     * Stores the reference as given. Passing the same object as baseStatus makes every later
     * comparison equal, so the diffing builders return null.
     */
    public void setNewStatus(EditingItemStatus newStatus) {
        this.newStatus = newStatus;
    }

    public String buildStrikeThroughAction(boolean isStrikeThrough) {
        if (newStatus == null || baseStatus == null) {
            return null;
        }
        newStatus.setStrikeThrough(isStrikeThrough);
        if (newStatus.isStrikeThrough() != baseStatus.isStrikeThrough()) {
            JSONObject json = new JSONObject();
            try {
                json.put("setStrikeThrough", isStrikeThrough ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
        return null;
    }

    /**
     * Like buildFontSizeAction, this returns a command whenever both snapshots exist, whether or
     * not the colour changed.
     */
    public String buildTextColorAction(int textColor) {
        if (newStatus == null || baseStatus == null) {
            return null;
        }
        newStatus.setTextcolor(textColor);
        JSONObject json = new JSONObject();
        try {
            json.put("setTextColor", textColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String buildUnderlineAction(boolean isUnderline) {
        if (newStatus == null || baseStatus == null) {
            return null;
        }
        newStatus.setUnderline(isUnderline);
        if (newStatus.isUnderline() != baseStatus.isUnderline()) {
            JSONObject json = new JSONObject();
            try {
                json.put("setUnderline", isUnderline ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
        return null;
    }
}
