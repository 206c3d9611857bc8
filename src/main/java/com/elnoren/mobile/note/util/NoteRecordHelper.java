/*
 * Moves a notebook cid from a legacy SharedPreferences key into an edit record, then returns the
 * cid recorded for the requested type.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;

import com.elnoren.mobile.note.EditRecord;
import com.elnoren.mobile.note.dao.EditRecordDao;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;

public class NoteRecordHelper {
    /**
     * 将SharedPreferences中保存的笔记本cid迁移到编辑记录中，并返回该类型的笔记本cid
     *
     * @param context
     * @return
     */
    public static String resolveNoteBookCid(Context context, int type) {
        String currentBookCid = null;
        // The migration runs only while the key exists. It saves the cid as a type-1 record under
        // the current puid and then removes the key, so it happens at most once.
        if (SharedPrefsUtils.contains2(context, "sp_new_dynamic_note_book")) {
            String noteCid = SharedPrefsUtils.getString6(context, "sp_new_dynamic_note_book", "");
            currentBookCid = noteCid;
            EditRecord er = new EditRecord();
            er.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
            er.setCid(noteCid);
            er.setType(1);
            EditRecordDao.getInstance(context).saveRecord(er);
            SharedPrefsUtils.remove(context, "sp_new_dynamic_note_book");
        }
        // A stored record for the type overrides the migrated value. For example, a migrated "x"
        // with no type-2 record returns "x" for type 2, and with no key and no record the result
        // is null.
        EditRecord editRecord = EditRecordDao.getInstance(context).findByType(type);
        if (editRecord != null) {
            currentBookCid = editRecord.getCid();
        }
        return currentBookCid;
    }
}
