/*
 * Passes a share-note list query straight to ShareNoteRepository and returns its LiveData
 * unchanged, keeping no state between calls.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elnoren.mobile.note.bean.TShareNoteDataList;

import app.net2.Resource2;

import app.note.repository.ShareNoteRepository;

public class ShareNoteListViewModel extends AndroidViewModel {

    public ShareNoteListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * All arguments are forwarded in the same order. Paging here uses a page number and page size.
     */
    public LiveData<Resource2<TShareNoteDataList>> loadShareNotes(String puid, String fpuid, String notebookCid, String friendsGroupId, String kw, int contSize, int maxW, int page, int pageSize) {
        return ShareNoteRepository.getInstance()
                .getGroupShareNoteList(puid, fpuid, notebookCid, friendsGroupId, kw, contSize, maxW, page, pageSize);
    }
}
