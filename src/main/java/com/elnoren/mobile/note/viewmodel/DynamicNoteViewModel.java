/*
 * Connects note screens to the group, share and book repositories and keeps the last loaded
 * dynamic list in a static cache. loadUrlList and loadDynamicList each add a one-shot source to a
 * long-lived MediatorLiveData. Each loader stamps the result with the requested page and request
 * tag, stores it in cachedDynamicList and posts it, so observers tell responses apart by tag or
 * page. The other methods pass straight through to repository singletons. Static fields are shared
 * by every instance and outlive any single ViewModel.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.manager.DynamicListManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import app.note.repository.NoteGroupRepository;
import app.note.repository.NoteBookRepository;
import app.note.repository.NoteShareRepository;

public class DynamicNoteViewModel extends AndroidViewModel {
    public static List<Parcelable> cachedParcelables = new ArrayList<>();
    /**
     * Holds whichever list was stored last by either loader. loadUrlList leaves it unchanged when
     * fromCache is true.
     */
    public static TDataDynamicList<DynamicDataInfo> cachedDynamicList;
    public NoteGroupRepository groupApi = NoteGroupRepository.getInstance();
    /**
     * The same mediator is returned from every call, and each call adds a new source, so
     * overlapping loads all post into it.
     */
    public MediatorLiveData<TDataDynamicList<DynamicDataInfo>> dynamicListLiveData = new MediatorLiveData<>();
    public MediatorLiveData<TDataDynamicList<DynamicDataInfo>> urlListLiveData = new MediatorLiveData<>();

    public DynamicNoteViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<TDataDynamicList<DynamicDataInfo>> getDynamicListLiveData() {
        return dynamicListLiveData;
    }

    public MediatorLiveData<TDataDynamicList<DynamicDataInfo>> getUrlListLiveData() {
        return urlListLiveData;
    }

    /**
     * Returns the shared urlListLiveData, not a per-call object. Passing fromCache true keeps the
     * current cache, for reloads that were started from cached data.
     */
    public LiveData<TDataDynamicList<DynamicDataInfo>> loadUrlList(String url, final int page, final boolean fromCache, final String requestTag) {
        final LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> source = groupApi.getDynamicList(url);
        urlListLiveData.addSource(source, new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> tDataDynamicListApiResponse) {
                if (tDataDynamicListApiResponse.isLoading()) {
                    return;
                }
                TDataDynamicList<DynamicDataInfo> datas = tDataDynamicListApiResponse.data;
                // A null body is replaced by an empty list with result 0, so observers still
                // receive an object carrying page and tag.
                if (datas == null) {
                    datas = new TDataDynamicList<>();
                    datas.setResult(0);
                }
                datas.setPage(page);
                datas.setRequest_tag(requestTag);
                if (!fromCache) {
                    cacheDynamicList(datas);
                }
                // Removing the source after its first final value keeps later emissions from that
                // request out of the shared mediator.
                urlListLiveData.removeSource(source);
                urlListLiveData.postValue(datas);
            }
        });
        return urlListLiveData;
    }

    /**
     * The source comes from DynamicListManager as plain data with no loading state. Its first
     * emission, even null, is taken as the result and is always cached.
     */
    public LiveData<TDataDynamicList<DynamicDataInfo>> loadDynamicList(LifecycleOwner lifecycleOwner, int type, String uids, String userPuid, final int page, final String requestTag, final LoginAction action) {
        final LiveData<TDataDynamicList<DynamicDataInfo>> source = DynamicListManager.getInstance(getApplication()).observeDynamicList(lifecycleOwner, type, uids, userPuid, page);
        dynamicListLiveData.addSource(source, new Observer<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public void onChanged(@Nullable TDataDynamicList<DynamicDataInfo> dynamicDataTData) {
                TDataDynamicList<DynamicDataInfo> datas = dynamicDataTData;
                if (datas == null) {
                    datas = new TDataDynamicList<>();
                    datas.setResult(0);
                }
                datas.setPage(page);
                datas.setRequest_tag(requestTag);
                cacheDynamicList(datas);
                dynamicListLiveData.removeSource(source);
                dynamicListLiveData.postValue(datas);
                // postValue hands the value to the main thread later, so action can run before
                // observers of dynamicListLiveData see this page.
                if (action != null) {
                    action.run();
                }
            }
        });

        return dynamicListLiveData;
    }

    /**
     * Returns the same list it stores, as a raw type, so callers can chain on it.
     */
    public static TDataDynamicList cacheDynamicList(TDataDynamicList<DynamicDataInfo> list) {
        cachedDynamicList = list;
        return list;
    }

    public static List<Parcelable> getCachedParcelables() {
        return cachedParcelables;
    }

    public static TDataDynamicList<DynamicDataInfo> getCachedDynamicList() {
        return cachedDynamicList;
    }

    public LiveData<Resource2<TMsg<String>>> setFollowTop(String puid, String uid, String followedPuid, String followedUid, int topSign) {
        return groupApi.setFollowStatus(puid, uid, followedPuid, followedUid, topSign);
    }

    public void updateNoteGroup(NoteGroup noteGroup) {
        NoteGroupRepository.getInstance().deleteNoteGroup(getApplication(), noteGroup);
    }

    public LiveData<Resource2<TMsg<String>>> followCircle(String circleId, String uid, int attention) {
        return groupApi.setCircleAttention(circleId, uid, attention);
    }

    public LiveData<Note> getNote(String noteCid) {
        return NoteShareRepository.getInstance().getNoteByCid(getApplication(), noteCid);
    }

    public LiveData<Resource2<TData<String>>> shareNote(Note newNote) {
        return NoteShareRepository.getInstance().shareNote(newNote);
    }

    public LiveData<Object> removeNote(Note note) {
        return NoteShareRepository.getInstance().saveNote(note, getApplication());
    }

    public LiveData<NoteBook> getNoteBook(String bookCid) {
        return NoteShareRepository.getInstance().getNoteBookByCid(getApplication(), bookCid);
    }

    public LiveData<NoteGroup> getNoteGroup(String puid) {
        return NoteGroupRepository.getInstance().loadNoteGroup(getApplication(), puid);
    }

    /**
     * Sends the logged-in account's puid with the book's cid; praiseNote below makes the identical
     * call.
     */
    public LiveData<Resource2<TData<PraiseResult>>> togglePraise(NoteBook noteBook) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return NoteBookRepository.getInstance().praiseNote(puid, noteBook.getCid());
    }

    public LiveData<Resource2<TData<PraiseResult>>> praiseNote(NoteBook noteBook) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return NoteBookRepository.getInstance().praiseNote(puid, noteBook.getCid());
    }

}
