/*
 * Keeps one process-wide set of dialogs so all can be dismissed at once; the holder class creates
 * the single instance on the first getInstance call.
 */
package com.elnoren.lib_calculator;

import android.app.Dialog;

import java.util.HashSet;
import java.util.Set;

public class DialogManager2 {
    private static final class InstanceHolder {
        static final DialogManager2 INSTANCE = new DialogManager2();
    }

    public static DialogManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Set<Dialog> dialogs = new HashSet<>();

    private DialogManager2() {

    }

    public void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    /**
     * 清除dialog
     */
    public void clearDialogs(){
        dialogs.clear();
    }

    /**
     * 关闭所有dialog
     */
    public void dismissAll() {
        // Dismissing leaves entries in the set; only clearDialogs drops the references.
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
