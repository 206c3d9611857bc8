/*
 * Builds request parameters for recommendation, subscription, shared-content and talent lists,
 * then delegates to the ResourceRepository singleton and returns its LiveData as is. Methods that
 * need the current user read ids from AccountManager on every call, so an account change is picked
 * up on the next load.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.net2.Resource2;
import app.util4.CommonUtils2;

import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.elnoren.mobile.resource.persistence.ResourceRepository;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Data3;
import com.gartetor.loader.Result;

import java.util.List;

public class ResourceViewModel extends AndroidViewModel {

    public ResourceViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<Result<RecommendResourceList>>> loadRecommendResources(int page, int pageSize) {
        // getAccount() is dereferenced without a check, so an account must be present. A blank
        // puid is replaced with an empty string before the request.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return ResourceRepository.getInstance().fetchRecommendResources(puid, page, pageSize);
    }

    public LiveData<Resource2<Data3<RecommendSubscripData>>> loadSubscribeCount(String courseId) {
        // The field list and the trailing flag are fixed literals; only courseId varies.
        return ResourceRepository.getInstance().fetchSubscribeRecommend(courseId, "mooc_courseId,subCount", "1");
    }

    public LiveData<Resource2<Data2<SharedData>>> loadSharedData(int page, int pageSize) {
        // uid and puid are normalised the same way, with blank values becoming empty strings.
        String uid = AccountManager.getInstance().getAccount().getUid();
        uid = CommonUtils2.isBlank(uid) ? "" : uid;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return ResourceRepository.getInstance().fetchSharedData(uid, puid, page, pageSize);
    }

    public LiveData<Resource2<Result<List<SubscribePublicCnt>>>> loadPublicCounts(String puids) {
        return ResourceRepository.getInstance().fetchSubscribePublicCnts(puids);
    }

    public LiveData<Resource2<Data2<TalentData>>> loadTalentData(int page, int pageSize, int praiseStatus) {
        return ResourceRepository.getInstance().fetchTalentData(page, pageSize, praiseStatus);
    }
}
