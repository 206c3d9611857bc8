/*
 * Shows a "new notebook" entry by reusing NoteBookItem's views: initViews gives the name label a
 * fixed caption with the create-folder icon on its left, hides line1 and shows line2.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;

public class NewNoteBookItem extends NoteBookItem {
    public NewNoteBookItem(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        super.initViews();

        tvName.setText("新建笔记本");
        tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_create_folder, 0, 0, 0);

        findViewById(R.id.line1).setVisibility(GONE);
        findViewById(R.id.line2).setVisibility(VISIBLE);
    }

    public NewNoteBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
