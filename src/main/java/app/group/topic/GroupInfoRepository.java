/*
 * Fetches one group's details from the circle service as LiveData, through one lazily created
 * shared repository. Each call builds a fresh Retrofit client that may carry a token, creates
 * GroupApi from it, and calls getCircle with the current account's puid, the bbsid, an image width
 * limit and extra parameters. The caller observes the returned Resource2 for loading, success or
 * error, and the body comes back unmapped as TData of Group.
 */
package app.group.topic;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.circle.GroupApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.util.Map;

public class GroupInfoRepository {
    public static GroupInfoRepository INSTANCE;

    public static GroupInfoRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (GroupInfoRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GroupInfoRepository();
                }
            }
        }
        return INSTANCE;
    }

    public LiveData<Resource2<TData<Group>>> fetchGroupInfo(final String bbsid, final int mContentImgMaxW, Map<String, Object> paramMap) {
        return RetrofitProvider
                .createRetrofitMaybeToken("https://circle.app.example/", true)
                .create(GroupApi.class)
                .getCircle(AccountManager.getInstance().getAccount().getPuid(), bbsid, mContentImgMaxW, paramMap);
    }

}
