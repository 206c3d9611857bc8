/*
 * Holds the state of one screen's paged, searchable list of cooperative notes, and drives loading
 * and like toggling for it. loadNotes asks the repository for the next page using lastValue,
 * pageSize, itemWidth and keyword. It appends the results to the shared notes list and advances
 * lastValue and lastPage. reset clears all three, so the next loadNotes starts again from the
 * first page. togglePraise changes a note's like state locally at once, sends the add or cancel
 * request, and reverses the local change if the request does not succeed.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.PagesOffset;
import com.gartetor.to.TData;
import com.gartetor.to.TDataPageOffList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TPageOffList;

import app.net2.Resource2;
import app.note.repository.NoteCooperateRepository;
import app.note.repository.NoteShareRepository;

import java.util.ArrayList;
import java.util.List;

public class NoteListCooperateViewModel extends AndroidViewModel {
    /**
     * Accumulates every page loaded since the last reset. getNotes hands out this same list, so
     * callers see later appends and removals.
     */
    public ArrayList<Parcelable> notes = new ArrayList<>();
    public MediatorLiveData<ArrayList<Parcelable>> notesLiveData = new MediatorLiveData<>();
    public NoteBook notebook; //协作笔记的notebook
    public boolean choiceModel; //正常模式还是批量选择模式，默认为false
    public boolean searchModel; //选中搜索模式，默认false
    public String keyword; //搜索中模式下的keyword
    /**
     * Paging cursor sent with the next loadNotes request. It is null until the first successful
     * page or reset, then holds the server's last value as a string.
     */
    public String lastValue;
    /**
     * Becomes true when the server reports the last page or when a page comes back with no items.
     */
    public boolean lastPage = false;
    /**
     * Static, so one value is shared by every instance of this view model.
     */
    public static int pageSize = 100;
    public int itemWidth;

    public NoteListCooperateViewModel(@NonNull Application application) {
        super(application);
        // A third of the screen width after 36dp is removed, truncated to int. For example, a
        // 1080px screen at density 3 gives (1080 - 108) / 3 = 324. The value is sent with each
        // page request.
        itemWidth = (int) ((ScreenUtil.getScreenSize(ScreenUtil.getDisplay(application)).getWidth() - DimensionUtils.dpToPx(getApplication(), 36f)) / 3f);
    }

    public String getKeyword() {
        return keyword;
    }

    public MediatorLiveData<ArrayList<Parcelable>> getNotesLiveData() {
        return notesLiveData;
    }

    public NoteBook getNotebook() {
        return notebook;
    }

    public String getNotebookName() {
        // Gives an empty name instead of failing when no notebook has been set.
        return notebook == null? "" : notebook.getName();
    }

    public ArrayList<Parcelable> getNotes() {
        return notes;
    }

    /**
     * Always requests page 1 with up to 200 entries for the current account, with no further
     * paging.
     */
    public LiveData<Resource2<TMsg<DynamicDataInfo>>> fetchDynamics(String cid) {
        return NoteCooperateRepository.getInstance().getDynamicList(
                AccountManager.getInstance().getAccount().getPuid(),
                cid,
                1,
                200
        );
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    public boolean isNotesEmpty() {
        return notes == null || notes.isEmpty();
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public boolean isSearchModel() {
        return searchModel;
    }

    public LiveData<TDataPageOffList<NoteInfo>> loadNotes() {
        // Each call returns a new LiveData that receives exactly one value, once the request
        // leaves the loading state.
        MediatorLiveData<TDataPageOffList<NoteInfo>> result = new MediatorLiveData<>();
        LiveData<Resource2<TDataPageOffList<NoteInfo>>> source = NoteCooperateRepository.getInstance().getNoteList(
                lastValue,
                pageSize,
                itemWidth,
                keyword
        );
        result.addSource(source, new Observer<Resource2<TDataPageOffList<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataPageOffList<NoteInfo>> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }

                // The source is detached after its first final response, so any later emission
                // cannot append the same page twice.
                result.removeSource(source);

                TDataPageOffList<NoteInfo> body = apiResponse.data;
                // Observers receive a non-null body even when the response carried no data.
                if (body == null) {
                    body = new TDataPageOffList<>();
                }

                // Only a result of 1 updates the cursor and the list. Other bodies are passed on
                // without touching the state.
                if (body.getResult() == 1) {
                    TPageOffList<NoteInfo> page = body.getData();
                    if (page != null) {
                        PagesOffset poff = page.getPoff();
                        if (poff != null) {
                            // Concatenating with "" turns the last value into text, e.g. 12345
                            // becomes "12345".
                            lastValue = poff.getLastValue() + "";
                            lastPage = poff.getLastPage() == 1;
                        }
                        List<NoteInfo> list = page.getList();
                        // An empty page forces lastPage to true, even if the offset said more
                        // pages exist.
                        if (list == null || list.isEmpty()) {
                            lastPage = true;
                        } else {
                            notes.addAll(list);
                        }
                    }
                }

                // postValue delivers the body asynchronously, so this is valid on any thread.
                result.postValue(body);
            }
        });
        return result;
    }

    public LiveData<NoteBook> loadNotebook(String cid) {
        return NoteShareRepository.getInstance().getNoteBookByCid(getApplication(), cid);
    }

    /**
     * Applies the change to the note before the server answers, and reverts it if the server does
     * not confirm.
     */
    public LiveData<TData<PraiseResult>> togglePraise(NoteInfo note) {

        MediatorLiveData<TData<PraiseResult>> result = new MediatorLiveData<>();

        final String url;
        // The URL is chosen from the state before the flip: 0 means not yet liked, so the add URL
        // is used.
        if (note.getIsPraise() == 0) {
            url = ApiUrls.addNotePraiseUrl(getApplication(), note.getCid());
        } else {
            url = ApiUrls.cancelNotePraiseUrl(getApplication(), note.getCid());
        }

        // Example: isPraise 0 with count 5 becomes 1 with count 6.
        if (note.getIsPraise() == 0) {
            note.setIsPraise(1);
            note.setPraise_count(note.getPraise_count() + 1);
        } else {
            note.setIsPraise(0);
            note.setPraise_count(note.getPraise_count() - 1);
        }
        // Posting null lets observers redraw with the optimistic state before any server result
        // exists.
        result.postValue(null);

        LiveData<Resource2<TData<PraiseResult>>> source = NoteCooperateRepository.getInstance().praiseByUrl(url);
        result.addSource(source, new Observer<Resource2<TData<PraiseResult>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<PraiseResult>> response) {
                if (response.isLoading()) {
                    return;
                }

                result.removeSource(source);

                TData<PraiseResult> result_ = response.data;
                // On success, the group cache is cleared and other screens are told this note
                // changed.
                if (result_ != null && result_.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyNoteChanged(note, NotifyFrom.TOPICBODY);
                    result.postValue(result_);
                } else {
                    // On failure the local like state and count go back to what they were.
                    if (note.getIsPraise() == 1) {
                        // Continuing the example, the flipped state 1 with count 6 goes back to 0
                        // with count 5.
                        note.setIsPraise(0);
                        note.setPraise_count(note.getPraise_count() - 1);
                    } else {
                        note.setIsPraise(1);
                        note.setPraise_count(note.getPraise_count() + 1);
                    }
                    // Failure posts null, the same value posted at the start, so the restored note
                    // fields carry the outcome.
                    result.postValue(null);
                }

                // The praising flag is cleared and broadcast whether the request succeeded or
                // failed.
                note.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
            }
        });

        return result;
    }

    /**
     * Removes only the first Note whose cid matches. It does nothing for an empty list or an empty
     * id, and it skips elements that are not Note.
     */
    public void removeNote(String noteId) {
        if (notes == null || notes.isEmpty() || TextUtils.isEmpty(noteId)) {
            return;
        }

        Parcelable removed = null;
        for (Parcelable parcelable : notes) {
            if (parcelable instanceof Note && TextUtils.equals(((Note) parcelable).getCid(), noteId)) {
                removed = parcelable;
                // Breaking out before calling remove keeps the list from being changed while the
                // for-each loop is still iterating it.
                break;
            }
        }
        if (removed != null) {
            notes.remove(removed);
        }
    }

    /**
     * Must run before reloading from the start; otherwise loadNotes continues from the old cursor
     * and appends to the old items.
     */
    public void reset() {
        lastValue = "";
        lastPage = false;
        notes.clear();
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setNotebook(NoteBook notebook) {
        this.notebook = notebook;
    }

    public void setSearchModel(boolean searchModel) {
        this.searchModel = searchModel;
    }

}
