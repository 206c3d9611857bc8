/*
 * Supplies tab data for a user's page: a paged subject list as LiveData, and flags showing whether
 * the video and subject tabs have content. loadTabCounters runs both blocking checks one after the
 * other inside a retry job and posts the result to a MutableLiveData. The subject endpoint needs
 * an enc token built from puid, the local date and a constant, then hashed with HashUtil;
 * fetchSubjectsLive and countSubjects each build it the same way, so a change to the token must be
 * made in both.
 */
package home.video;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.util4.HashUtil;

import com.gartetor.to.TData;
import com.elnoren.mobile.personalinfo.dynamic.TabDataCounter;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class TabDataRepository {
    /**
     * Builds a new Retrofit client on every call and always asks for published subjects by passing
     * 1.
     */
    public LiveData<Resource2<TData<List<Subject>>>> fetchSubjectsLive(String puid, int start, int size) {
        // enc = hash of puid + current date + salt
        String enc = puid + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "SALT_PLACEHOLDER";
        String hex = HashUtil.hash(enc);
        return RetrofitProvider.createRetrofit("https://subject.example/")
                .create(DataApi.class)
                .getSubjectsLive(puid, hex, 1, start, size);
    }

    /**
     * Returns at once; the value arrives later through postValue, which may be called off the main
     * thread. Both callbacks post a value, so observers get one whether the job succeeds or fails.
     */
    public LiveData<TabDataCounter> loadTabCounters(String myPuid, String puid) {
        final MutableLiveData<TabDataCounter> data = new MutableLiveData<>();

        JobFactory.createRetryJob().submit(new BackgroundWork<TabDataCounter>() {
            @Override
            public TabDataCounter doInBackground() {
                TabDataCounter counter = new TabDataCounter();

                // Both helpers catch their own exceptions and return -1, so a failed request shows
                // up as -1 in the counter rather than reaching onError.
                int videoCount = countVideos(myPuid, puid);
                int subjectCount = countSubjects(puid);

                // The setters receive the -1/0/1 flags from the helpers, not item counts.
                counter.setZhiVideoCount(videoCount);
                counter.setSubjectCount(subjectCount);

                return counter;
            }
        }).enqueue( new TaskCallback<TabDataCounter>() {
            @Override
            public void onComplete(TabDataCounter tabDataCounter) {
                data.postValue(tabDataCounter);
            }

            @Override
            public void onError(Throwable throwable) {
                data.postValue(new TabDataCounter());
            }
        });


        return data;
    }

    /**
     * execute blocks the calling thread. The result is 1 only when the HTTP call succeeds, the
     * body's result field is 1 and the list is non-empty. It is 0 when result is 1 but the data or
     * list is null or empty, and -1 otherwise: an HTTP 200 response with result 0 gives -1.
     */
    public final int countVideos(String myPuid, String puid) {
        // -1=error,0=empty, 1=非空
        try {
            Call<TData<VideoListData>> call = RetrofitProvider
                    .createRetrofit("https://video.example/")
                    .create(DataApi.class)
                    .getVideoListByPuid(myPuid, puid);

            Response<TData<VideoListData>> response = call.execute();
            if (response.isSuccessful()) {
                TData<VideoListData> body = response.body();
                if (body != null && body.getResult() == 1) {
                    VideoListData data = body.getData();
                    List<VideoItem> list = (data != null) ? data.getList() : null;
                    if (list != null && !list.isEmpty()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final int countSubjects(String puid) {
        // -1=error,0=empty, 1=非空
        try {
            // For puid "42" the input is "42", then the ten-character yyyy-MM-dd day string in the
            // device's default time zone, then the constant, so the token changes at local
            // midnight.
            String enc = puid + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "SALT_PLACEHOLDER";
            String hex = HashUtil.hash(enc);
            Call<TData<List<Subject>>> call = RetrofitProvider
                    .createRetrofit("https://subject.example/")
                    .create(DataApi.class)
                    .getSubjects(puid, hex, 1);

            Response<TData<List<Subject>>> response = call.execute();
            if (response.isSuccessful()) {
                TData<List<Subject>> body = response.body();
                // Same rules as countVideos: a null or empty subject list with result 1 gives 0,
                // not -1.
                if (body != null && body.getResult() == 1) {
                    List<Subject> data = body.getData();
                    if (data != null && !data.isEmpty()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
