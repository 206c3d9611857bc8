/*
 * Fetches a note folder by numeric type and opens it in one of two list screens. execute reads
 * type and listType and calls loadNoteBook, which requests the folder through NoteBookApi; the
 * observer stores a returned folder with NoteBookDao, saves its cid to preferences for types 3 and
 * 4, then calls openNoteListByType.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.net2.Resource2;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.util.NoteBookApi;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_NOTE_FOLDER_BYTYPE")
public class OpenNoteFolderByTypeProtocol extends BaseJsExecutor {


    public OpenNoteFolderByTypeProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void loadNoteBook(final int type, final int listType) {
        // The activity is cast to LifecycleOwner, so it must implement that interface; otherwise a
        // ClassCastException escapes, since execute catches only JSONException.
        NoteBookApi.getNoteBook((LifecycleOwner) activity, type, "", new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> tDataApiResponse) {
                if (tDataApiResponse.isSuccess()) {
                    // After a successful response, a destroyed activity stops the chain before any
                    // storage or navigation.
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    TData<NoteBook> tData = tDataApiResponse.data;
                    if (tData == null) {
                        return;
                    }
                    // Only result 1 with non-null data proceeds; any other result code is dropped
                    // without notice.
                    if (tData.getResult() == 1) {
                        NoteBook noteBook = tData.getData();
                        if (noteBook != null) {
                            //存文件夹
                            NoteBookDao.getInstance(activity).upsertBook(noteBook);
                            // Type 3 saves the cid under MY_RESUME_CID and type 4 under
                            // MY_WORKS_CID; other types are stored in the DAO but not in
                            // preferences.
                            if (type == 3) {
                                SharedPrefsUtils.putString2(activity, "MY_RESUME_CID", noteBook.getCid());
                            } else if (type == 4) {
                                SharedPrefsUtils.putString2(activity, "MY_WORKS_CID", noteBook.getCid());
                            }
                            openNoteListByType(noteBook, listType);
                        }
                    }
                } else {
                    tDataApiResponse.isError();
                }
            }
        });
    }

    public final void openNoteListByType(NoteBook noteBook, int listType) {
        // listType 1 opens ShareNoteListActivity with the NoteBook and the default source, 2 uses
        // NoteListResultFragment.startWithNoteBook, and any other value opens nothing, though the
        // folder is already stored.
        if (listType == 1) {
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBook", noteBook);
            intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_DEFAULT);
            activity.startActivity(intent);
        } else if (listType == 2) {
            NoteListResultFragment.startWithNoteBook(activity, noteBook);
        }

    }

    @Override
    public void execute(String param) {
        if (StringUtils3.isEmpty(param)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(param);
            int type = jsonObject.optInt("type");
            // Without listType the share list (1) is used; a missing or zero type returns before
            // any request.
            int listType = jsonObject.optInt("listType", 1);
            if (type == 0) {
                return;
            }

            loadNoteBook(type, listType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
