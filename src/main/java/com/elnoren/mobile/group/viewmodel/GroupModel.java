/*
 * Loads group details through the GroupInfoRepository singleton, which is captured once at
 * construction.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.group.Group;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;

import java.util.HashMap;
import java.util.Map;

import app.group.topic.GroupInfoRepository;

public class GroupModel extends AndroidViewModel {
    /**
     * Exposed through getResultLiveData but not fed by anything in this class.
     */
    public MediatorLiveData<TData<Group>> resultLiveData = new MediatorLiveData<>();
    public final GroupInfoRepository repository;

    public MediatorLiveData<TData<Group>> getResultLiveData() {
        return resultLiveData;
    }

    public GroupModel(@NonNull Application application) {
        super(application);
        repository = GroupInfoRepository.getInstance();
    }

    /**
     * A null params map is replaced with a new one; a non-null map is changed in place. When bbsid
     * is empty, circleId is added under "circleId", and the string concatenation turns a null
     * circleId into "null".
     */
    public LiveData<Resource2<TData<Group>>> loadGroup(String bbsid, String circleId, int mContentImgMaxW, Map<String, Object> params) {
        if (null == params) {
            params = new HashMap<>();
        }
        if (StringUtils3.isEmpty(bbsid)) {
            params.put("circleId", "" + circleId);
        }
        return repository.fetchGroupInfo(bbsid, mContentImgMaxW, params);
    }
}
