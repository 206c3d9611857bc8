/*
 * Carries a Context together with an EditingItemStatus from the HTML editor library as one value;
 * the constructor stores both references and the getters hand back those same references.
 */
package holder;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

public class EditingStatusHolder {
    public Context context;
    public EditingItemStatus editingItemStatus;

    public EditingStatusHolder(Context context, EditingItemStatus editingItemStatus) {
        this.context = context;
        this.editingItemStatus = editingItemStatus;
    }

    public Context getContext() {
        return context;
    }

    public EditingItemStatus getEditingItemStatus() {
        return editingItemStatus;
    }
}
