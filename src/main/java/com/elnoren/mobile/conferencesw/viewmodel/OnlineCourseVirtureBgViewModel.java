/*
 * Keeps a screen's virtual-background list and publishes it through listLiveData, with a blank
 * entry first and an add entry last. uploadVirture, deleteVirture and loadVirtures each start a
 * repository request and return a fresh MediatorLiveData that ignores loading states and detaches
 * from its source after the first settled response. Each then updates virtureList or an item's
 * upload status, reposts the list where it changed, and posts the result to the caller, except
 * after a successful upload. virturePath holds the selected background file and is cleared when
 * that background is deleted.
 */
package com.elnoren.mobile.conferencesw.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import com.elnoren.mobile.conferencesw.bean.VirtureBgBean;
import com.elnoren.study.account.AccountManager;
import conference.meet.repo.MeetRepository;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import resource.cache.CacheFileUtil;

import java.util.ArrayList;
import java.util.List;

public class OnlineCourseVirtureBgViewModel extends AndroidViewModel {
    /**
     * The one list the UI shows; every method here edits this same instance rather than replacing
     * it.
     */
    public List<VirtureBgBean> virtureList = new ArrayList<>();
    /**
     * Each post publishes the same list object, so observers receive one reference whose contents
     * have changed.
     */
    public MediatorLiveData<List<VirtureBgBean>> listLiveData = new MediatorLiveData<>();
    /**
     * Sentinel entries; contains and remove find them through VirtureBgBean.equals.
     */
    public VirtureBgBean addItem = new VirtureBgBean(0, "", "添加");
    public VirtureBgBean blankItem = new VirtureBgBean(0, "", "空白");
    /**
     * deleteVirture compares this with the deleted item's cached image path and resets it to an
     * empty string on a match.
     */
    public String virturePath = "";

    public OnlineCourseVirtureBgViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 列表中没有添加选项时加到末尾
     */
    public void ensureAddItem() {
        // Posts only when the entry was actually missing, so repeated calls do not notify again.
        if (!virtureList.contains(addItem)) {
            virtureList.add(addItem);
            listLiveData.postValue(virtureList);
        }
    }

    /**
     * 移除添加选项
     */
    public void removeAddItem() {
        // Neither this nor removeVirture posts to listLiveData; observers see the change only on a
        // later post.
        if (virtureList.contains(addItem)) {
            virtureList.remove(addItem);
        }
    }

    /**
     * 移除某个背景选项
     */
    public void removeVirture(VirtureBgBean virtureBgBean) {
        virtureList.remove(virtureBgBean);
    }

    /**
     * 上传虚拟背景并更新其上传状态
     */
    public LiveData<TData<String>> uploadVirture(String puid, VirtureBgBean virtureBgBean) {
        // If the repository returns a null source, no observer is attached and this LiveData never
        // emits.
        MediatorLiveData<TData<String>> mediatorLiveData = new MediatorLiveData<>();
        LiveData<Resource2<TData<String>>> source = MeetRepository.getInstance().getUrlByLink(puid, virtureBgBean.getUrl());
        if (source != null) {
            mediatorLiveData.addSource(source, new Observer<Resource2<TData<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                    // After a settled response the source is detached, so further emissions from
                    // it are ignored.
                    if (apiResponse.isLoading()) {
                        return;
                    }
                    mediatorLiveData.removeSource(source);
                    TData<String> result = apiResponse.data;
                    if (result == null) {
                        result = new TData<>();
                    }
                    // Result 1 sets status 3 and keeps the item; -1 and -2 set status 2 and drop
                    // it from the list; any other code sets status 2 but keeps it. A missing body
                    // is first replaced by a new TData.
                    if (result.getResult() == 1) {
                        virtureBgBean.setUploadStatus(3);
                        listLiveData.postValue(virtureList);
                        // 上传成功时不向返回的 LiveData 发送结果
                        return;
                    } else if (result.getResult() == -1) {
                        virtureBgBean.setUploadStatus(2);
                        removeVirture(virtureBgBean);
                        listLiveData.postValue(virtureList);
                    } else if (result.getResult() == -2) {
                        virtureBgBean.setUploadStatus(2);
                        removeVirture(virtureBgBean);
                        listLiveData.postValue(virtureList);
                    } else {
                        virtureBgBean.setUploadStatus(2);
                        listLiveData.postValue(virtureList);
                    }
                    mediatorLiveData.postValue(result);
                }
            });
        }
        return mediatorLiveData;
    }

    /**
     * 删除指定的虚拟背景
     */
    public LiveData<TData<String>> deleteVirture(VirtureBgBean virtureBgBean) {
        MediatorLiveData<TData<String>> mediatorLiveData = new MediatorLiveData<>();
        // The puid comes from AccountManager's current account, not from a parameter as in the
        // other two requests.
        LiveData<Resource2<TData<String>>> source = MeetRepository.getInstance().fetchShareUrl(AccountManager.getInstance().getAccount().getPuid(), virtureBgBean.getUrl());
        if (source != null) {
            mediatorLiveData.addSource(source, new Observer<Resource2<TData<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<String>> response) {
                    if (response.isLoading()) {
                        return;
                    }
                    mediatorLiveData.removeSource(source);
                    TData<String> result = response.data;
                    // The item is removed only when the request succeeded and the body reports
                    // result 1; otherwise the list is untouched, but a result is still posted
                    // below.
                    if (response.isSuccess() && result != null && result.getResult() == 1) {
                        //删除成功
                        removeVirture(virtureBgBean);
                        String fileName = CacheFileUtil.getImagePath(virtureBgBean.getUrl());
                        String virturePath = getVirturePath();
                        // Matching the cache path derived from the deleted background's URL means
                        // deleting the background in use also clears the selection.
                        if (TextUtils.equals(virturePath, fileName)) {
                            //移除之前用的背景
                            setVirturePath("");
                        }
                        listLiveData.postValue(virtureList);
                    }
                    if (result == null) {
                        result = new TData<>();
                    }
                    // A missing body is posted as a new TData, so the caller receives a non-null
                    // value.
                    mediatorLiveData.postValue(result);
                }
            });
        }
        return mediatorLiveData;
    }

    /**
     * 加载虚拟背景列表
     */
    public LiveData<TDataListNew<VirtureBgBean>> loadVirtures(String puid) {
        MediatorLiveData<TDataListNew<VirtureBgBean>> mediatorLiveData = new MediatorLiveData<>();
        LiveData<Resource2<TDataListNew<VirtureBgBean>>> source = MeetRepository.getInstance().getVirtualBgList(puid);
        if (source != null) {
            mediatorLiveData.addSource(source, new Observer<Resource2<TDataListNew<VirtureBgBean>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TDataListNew<VirtureBgBean>> response) {
                    if (response.isLoading()) {
                        return;
                    }
                    mediatorLiveData.removeSource(source);
                    TDataListNew<VirtureBgBean> result = response.data;
                    // Every settled response clears and rebuilds the list, so repeated loads do
                    // not pile up entries; two fetched backgrounds yield blank, first, second,
                    // add.
                    if (response.isSuccess()) {
                        // A successful request without result 1 or without data ends like a failed
                        // one, leaving only blankItem and addItem.
                        if (result == null || result.getResult() != 1 || result.getData() == null) {
                            //没有虚拟背景
                            virtureList.clear();
                            virtureList.add(blankItem);
                            virtureList.add(addItem);
                            listLiveData.postValue(virtureList);
                        } else {
                            virtureList.clear();
                            virtureList.add(blankItem);
                            virtureList.addAll(result.getData());
                            virtureList.add(addItem);
                            listLiveData.postValue(virtureList);
                        }
                    } else {
                        //请求失败
                        virtureList.clear();
                        virtureList.add(blankItem);
                        virtureList.add(addItem);
                        listLiveData.postValue(virtureList);
                    }
                    if (result == null) {
                        result = new TDataListNew<>();
                    }
                    mediatorLiveData.postValue(result);
                }
            });
        }
        return mediatorLiveData;
    }

    public String getVirturePath() {
        return virturePath;
    }

    public void setVirturePath(String virturePath) {
        this.virturePath = virturePath;
    }
}
