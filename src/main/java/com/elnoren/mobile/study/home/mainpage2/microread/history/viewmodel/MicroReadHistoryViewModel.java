/*
 * Loads a paged history of recommendations and accumulates it in recommendList, reporting each
 * page's outcome through resultLiveData. loadNextPage asks RecommendRepository for page
 * currentPage + 1 and attaches the returned LiveData as a temporary source. handleResponse
 * detaches that source on its first non-loading value, merges the page and posts a TData.
 * currentPage and totalPage change only on a successful page, and isLastPage compares them to
 * decide when paging stops.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.history.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.viewmodel.RecommendRepository;
import com.elnoren.study.account.AccountManager;

import app.error.ErrorMessages;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 荐阅读历史列表viewmodel
 */
public class MicroReadHistoryViewModel extends AndroidViewModel {

    /**
     * On success each posted value wraps the same recommendList instance, so observers see later
     * pages appended into the list they already hold.
     */
    public MediatorLiveData<TData<List<RecommendData>>> resultLiveData = new MediatorLiveData<>();



    public List<RecommendData> recommendList = new ArrayList<>();

    /**
     * Stays 0 until the first page succeeds, so the first load requests page 1.
     */
    public int currentPage = 0;  //当前页码(1-based)
    public int totalPage = 0;  //总页数


    public MicroReadHistoryViewModel(@NonNull Application application) {
        super(application);
    }



    /**
     * Loading states return without detaching, so the source stays attached until a success or an
     * error arrives. A successful call whose response is null posts a TData with neither a result
     * nor an error message set.
     */
    private void handleResponse(LiveData<Resource2<RecommendResponse>> liveData, int requestedPage,
                                Resource2<RecommendResponse> resource) {
        if(resource.isLoading()) {
            return;
        }
        resultLiveData.removeSource(liveData);

        TData<List<RecommendData>> dataModel = new TData<>();
        if (resource.isSuccess()) {
            RecommendResponse response = resource.data;

            if (response != null) {
                boolean responseStatus = response.isStatus();
                if(responseStatus) {
                    // Page 1 replaces the accumulated list, and later pages append to it.
                    if(requestedPage == 1) {  //第一页
                        recommendList.clear();
                    }
                    if(response.getData() != null) {
                        recommendList.addAll(response.getData());
                    }
                    currentPage = requestedPage;
                    totalPage = (int) response.getTotalPage();
                    dataModel.setResult(1);
                    dataModel.setData(recommendList);
                } else {
                    dataModel.setErrorMsg(response.getMsg());
                }
            }
        } else if (resource.isError()) {
            dataModel.setErrorMsg(ErrorMessages.getMessage(resource.throwable));
        }

        resultLiveData.postValue(dataModel);
    }

    public RecommendData getRecommendAt(int position) {
        if(position >= 0 && position < recommendList.size()) {
            return recommendList.get(position);
        }
        return null;
    }

    public List<RecommendData> getRecommendList(){
        return recommendList;
    }




    public MediatorLiveData<TData<List<RecommendData>>> getResultLiveData() {
        return resultLiveData;
    }


    public boolean isLastPage(){
        // Both fields start at 0, so this is true before any load; after page 3 of 3 it is true
        // again.
        return totalPage <= currentPage;
    }



    public void loadNextPage() {
        // currentPage is not advanced here, so a second call made before the response arrives
        // requests the same page again.
        int nextPageIndex = currentPage + 1;
        String puid =  AccountManager.getInstance().getAccount().getPuid();

        LiveData<Resource2<RecommendResponse>> liveData = RecommendRepository.getInstance().fetchRecommendPage(nextPageIndex,  puid);
        resultLiveData.addSource(liveData, resource -> handleResponse(liveData, nextPageIndex, resource));
    }

    @Override
    public void onCleared() {
        super.onCleared();

    }

}
