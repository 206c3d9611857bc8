/*
 * Asks the server whether the given account follows another, keyed by the account's uid and puid,
 * and hands the outcome to a callback once the request settles. The request's LiveData is observed
 * under the supplied lifecycle owner, so results arrive only while that owner is active. Loading
 * emissions are ignored. Both success and error reach the callback with a non-null result whose
 * data is also non-null.
 */
package com.elnoren.mobile.login.personalInfo;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.api.UserApi2;
import app.net2.RetrofitProvider;
import app.net2.Resource2;

import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.model.Account;

public class AttentionLoader {
    /**
     * Receives a result whose data field has already been filled, so implementations can read it
     * without null checks.
     */
    public interface AttentionCallback {
        void onResult(ResponseResult<AttentionState> attentionState);
    }


    /**
     * A new Retrofit service is built on every call. Because the method calls LiveData.observe, it
     * must run on the main thread.
     */
    public void observeAttention(LifecycleOwner lifecycleOwner, final Account userInfo, final AttentionCallback callback) {
        LiveData<Resource2<ResponseResult<AttentionState>>> liveData =
                RetrofitProvider.createRetrofit("https://learn.example/").create(UserApi2.class).isFollower(userInfo.getUid(), userInfo.getPuid());

        liveData.observe(lifecycleOwner, new Observer<Resource2<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> listResource2) {
                // Only terminal states pass this check, so intermediate emissions never reach the
                // callback.
                if (listResource2.isSuccess() || listResource2.isError()) {
                    ResponseResult<AttentionState> attentionState = listResource2.data;
                    // An error with no body becomes a synthetic result carrying a fallback failure
                    // message.
                    if (attentionState == null) {
                        attentionState = new ResponseResult<>();
                        attentionState.setErrorMsg("数据加载失败了");
                    }

                    // An empty AttentionState stands in for missing data.
                    if (attentionState.getData() == null) {
                        attentionState.setData(new AttentionState());
                    }

                    // A null callback is allowed; the request still runs and its result is
                    // dropped.
                    if (callback != null) {
                        callback.onResult(attentionState);
                    }
                }
            }
        });
    }
}
