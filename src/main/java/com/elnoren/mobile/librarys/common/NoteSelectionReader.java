/*
 * Reads the selected notes handed over through a DataHolder whose id travels in the intent, and
 * returns them as a list.
 */
package com.elnoren.mobile.librarys.common;

import android.content.Intent;
import android.text.TextUtils;

import app.callbacks.ResultStore;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.note.bean.SelectNoteData;

import java.util.ArrayList;

public class NoteSelectionReader implements ResultStore {
    @Override
    public Object parseIntentData(Intent intent) {
        // The intent must be non-null. A missing or empty id gives an empty list.
        String id = intent.getStringExtra("_note_data_holder_id");
        ArrayList selectNoteDataList = new ArrayList<>();
        if (!TextUtils.isEmpty(id)) {
            DataHolder<SelectNoteData> dataHolder = DataHolder.findById(id, SelectNoteData.class);
            if (dataHolder != null) {
                SelectNoteData selectNoteData = dataHolder.take();
                if (selectNoteData != null) {
                    // addAll treats SelectNoteData as a collection, so its entries are copied into
                    // the returned list.
                    selectNoteDataList.addAll(selectNoteData);
                }
            }
        }
        // Never returns null: the list is empty when no id, holder or data is found.
        return selectNoteDataList;
    }

    @Override
    public void remove(String s) {

    }
}
