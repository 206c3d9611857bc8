/*
 * Holds one fragment's list state across view re-creation: the params, the paging cursor made of
 * indexUpdateTime and indexId, and the accumulated item list. fetchDynamicList requests a page
 * with the current cursor, the fragment stores the returned cursor through the setters, and
 * appendItems adds the page minus items already held.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.MineRepository;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NoteListViewModel extends AndroidViewModel {

    public NoteListFragment.Params params;
    public MineRepository repository = new MineRepository();

    /**
     * -1 in both fields marks the start before any page; after a response, an indexUpdateTime of
     * -1 is read by the fragment as no more pages.
     */
    public long indexUpdateTime = -1;
    public int indexId = -1;

    public List<DynamicDataInfo> dynamicList = new ArrayList<>();

    public NoteListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Removes from the incoming list, in place, each item matching one already held, then appends
     * the rest and returns how many were added; e.g. 20 incoming with 3 already held adds 17.
     * Incoming items are compared only with held ones, not with each other, and the incoming list
     * must support removal. Null or empty input returns 0.
     */
    public int appendItems(List<DynamicDataInfo> data) {
        if (data == null || data.isEmpty()) return 0;
        Iterator<DynamicDataInfo> iterator = data.iterator();

        while (iterator.hasNext()) {
            DynamicDataInfo item = iterator.next();
            for (DynamicDataInfo local : dynamicList) {
                if (isSameItem(item, local)) {
                    iterator.remove();
                    break;
                }
            }
        }

        dynamicList.addAll(data);
        return data.size();
    }

    /**
     * Items of different types never match. Topics match by topic id, notes by cid and type 3
     * items by resource URL; any other type, including 4, never matches, so such items are always
     * appended.
     */
    public final boolean isSameItem(DynamicDataInfo item, DynamicDataInfo local) {

        int type = item.getType();
        int localType = local.getType();

        if (localType != type) {
            return false;
        }

        if (type == 1) {
            return item.getTopic().getId() == local.getTopic().getId();
        } else if (type == 2) {
            return Objects.equals(item.getNote().getCid(), local.getNote().getCid());
        } else if (type == 3) {
            return Objects.equals(item.getData().getResUrl(), local.getData().getResUrl());
        }

        return false;
    }

    public List<DynamicDataInfo> getDynamicList() {
        return dynamicList;
    }

    public long getIndexUpdateTime() {
        return indexUpdateTime;
    }

    public LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> fetchDynamicList() {
        // Without params the result is a LiveData that holds no value, so its observers get no
        // callback.
        if (params == null) {
            return new MutableLiveData<>();
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Sends the signed-in account's puid, the listed user's puid and the current cursor with
        // the request.
        return repository.getDynamicList(puid, params.getPuid(), 1, 0, 720, indexUpdateTime, indexId, 20);
    }

    public void setIndexId(int id) {
        indexId = id;
    }

    public void setIndexUpdateTime(long updateTime) {
        indexUpdateTime = updateTime;
    }

    public void setParams(NoteListFragment.Params params) {
        this.params = params;
    }
}
