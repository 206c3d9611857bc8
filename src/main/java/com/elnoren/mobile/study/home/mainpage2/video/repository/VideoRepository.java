/*
 * Wraps the video endpoints of VideoApi behind one lazily created shared instance. Label, praise,
 * delete and view calls return the LiveData that VideoApi itself produces, from a token Retrofit.
 * The list and single-item fetches instead build a service with a custom JSON converter. That
 * converter passes the raw body to parseVideoItem or parseVideoList, which read the envelope and
 * then turn each item's content string into an AttVideo. The three list fetches enqueue the call
 * themselves and post its outcome into a new MutableLiveData. A new service is built on every
 * call, and no state is shared except the singleton reference.
 */
package com.elnoren.mobile.study.home.mainpage2.video.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.video.VideoApi;
import app.error.ErrorMessages;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import com.gartetor.to.TData;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.study.home.mainpage2.video.bean.PraiseData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabelData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;

import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoRepository {

    /**
     * Volatile is required for the double-checked locking below, so that a thread reading a
     * non-null value also sees a fully constructed object.
     */
    public static volatile VideoRepository instance;

    public static VideoRepository getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (VideoRepository.class) {
                if (instance == null) {
                    instance = new VideoRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<TData<PraiseData>>> queryPraise(String puid, String uuid) {
        // The returned LiveData comes straight from VideoApi's method, and this class adds no
        // handling of its own.
        VideoApi service = RetrofitProvider.createTokenRetrofit("https://api.example/").create(VideoApi.class);
        return service.queryPraise(puid, uuid);
    }

    public LiveData<Resource2<TData<VideoItem>>> fetchVideoItem(String puid, String bbsid, String uuid) {
        // The converter means the emitted TData already has its nested content parsed into
        // AttVideo when the result is successful.
        VideoApi service = new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<TData<VideoItem>>() {
                    @Override
                    public TData<VideoItem> convert(ResponseBody rb) throws IOException {
                        // rb.string() reads the whole body once. A parse failure comes back as a
                        // TData with an error message instead of an exception, because
                        // parseVideoItem catches everything.
                        return parseVideoItem(rb.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://api.example/")
                .create(VideoApi.class);
        return service.getVideoItem(puid, bbsid, uuid);
    }

    /**
     * Results are posted from the Retrofit callback thread, so observers get them on the main
     * thread later. A non-2xx response posts an empty TData with no error message, while a
     * network or converter failure posts one with the message set.
     */
    public LiveData<TData<VideoListData>> fetchUserVideos(String myPuid, String otherPuid, int type, int pageSize, long lastValue) {
        // A fresh MutableLiveData is made per call, so each request has its own result holder and
        // emits once, when the callback fires.
        MutableLiveData<TData<VideoListData>> liveData = new MutableLiveData<>();
        Map<String, String> params = new HashMap<>();
        params.put("myPuid", myPuid);
        params.put("puid", otherPuid);
        params.put("type", String.valueOf(type));
        params.put("pageSize", String.valueOf(pageSize));
        // A lastValue of 0 means the first page, so the cursor key is left out. Any other value is
        // sent as text, so 1700 becomes "1700".
        if (lastValue != 0) {
            params.put("lastValue", String.valueOf(lastValue));
        }
        VideoApi service = new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<TData<VideoListData>>() {
                    @Override
                    public TData<VideoListData> convert(ResponseBody rb) throws IOException {
                        return parseVideoList(rb.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://api.example/")
                .create(VideoApi.class);
        // enqueue is asynchronous, so this method returns the empty liveData before any value is
        // posted.
        service.getVideoListByPuid(params)
                .enqueue(new Callback<TData<VideoListData>>() {
                    @Override
                    public void onResponse(Call<TData<VideoListData>> call, Response<TData<VideoListData>> response) {
                        if (response.isSuccessful()) {
                            // The body is whatever parseVideoList returned, and Retrofit gives
                            // null for a body-less success, so observers can receive null.
                            liveData.postValue(response.body());
                        } else {
                            liveData.postValue(new TData<>());
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<VideoListData>> call, Throwable t) {
                        TData<VideoListData> dataModel = new TData<>();
                        // The throwable is turned into display text, and the data field stays
                        // unset.
                        dataModel.setErrorMsg(ErrorMessages.getMessage(t));
                        liveData.postValue(dataModel);
                    }
                });
        return liveData;
    }

    /**
     * Follows the same request-and-callback flow as fetchUserVideos, but scopes the list to a
     * bbsid and an optional label.
     */
    public LiveData<TData<VideoListData>> fetchVideosByLabel(String puid, String bbsid, String labelUuid, int type, int pageSize, long lastValue) {
        MutableLiveData<TData<VideoListData>> liveData = new MutableLiveData<>();
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("bbsid", bbsid);
        // "-1" acts as the no-label value, so the key is omitted and the whole bbs list is
        // requested. A null labelUuid passes this check and is put into the map as null.
        if (!"-1".equals(labelUuid)) {
            params.put("labelUuid", labelUuid);
        }
        params.put("type", String.valueOf(type));
        params.put("pageSize", String.valueOf(pageSize));
        // As in fetchUserVideos, a cursor of 0 asks for the first page and is not sent.
        if (lastValue != 0) {
            params.put("lastValue", String.valueOf(lastValue));
        }
        VideoApi service = new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<TData<VideoListData>>() {
                    @Override
                    public TData<VideoListData> convert(ResponseBody rb) throws IOException {
                        return parseVideoList(rb.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://api.example/")
                .create(VideoApi.class);
        // Both callbacks mirror fetchUserVideos: the body on 2xx, an empty TData otherwise, and a
        // TData with an error message on failure.
        service.getVideoList(params)
                .enqueue(new Callback<TData<VideoListData>>() {
                    @Override
                    public void onResponse(Call<TData<VideoListData>> call, Response<TData<VideoListData>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        } else {
                            liveData.postValue(new TData<>());
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<VideoListData>> call, Throwable t) {
                        TData<VideoListData> dataModel = new TData<>();
                        dataModel.setErrorMsg(ErrorMessages.getMessage(t));
                        liveData.postValue(dataModel);
                    }
                });
        return liveData;
    }

    /**
     * Same as fetchVideosByLabel without a label filter, except that the request goes through
     * VideoApi.getPlayHistory.
     */
    public LiveData<TData<VideoListData>> fetchBbsVideos(String puid, String bbsid, int type, int pageSize, long lastValue) {
        MutableLiveData<TData<VideoListData>> liveData = new MutableLiveData<>();
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("bbsid", bbsid);
        params.put("type", String.valueOf(type));
        params.put("pageSize", String.valueOf(pageSize));
        if (lastValue != 0) {
            params.put("lastValue", String.valueOf(lastValue));
        }
        VideoApi service = new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<TData<VideoListData>>() {
                    @Override
                    public TData<VideoListData> convert(ResponseBody rb) throws IOException {
                        return parseVideoList(rb.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://api.example/")
                .create(VideoApi.class);
        service.getPlayHistory(params)
                .enqueue(new Callback<TData<VideoListData>>() {
                    @Override
                    public void onResponse(Call<TData<VideoListData>> call, Response<TData<VideoListData>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        } else {
                            liveData.postValue(new TData<>());
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<VideoListData>> call, Throwable t) {
                        TData<VideoListData> dataModel = new TData<>();
                        dataModel.setErrorMsg(ErrorMessages.getMessage(t));
                        liveData.postValue(dataModel);
                    }
                });
        return liveData;
    }

    /**
     * All four arguments go to getLabelList unchanged. MainZhiVideoViewModel passes usersort 1 and
     * getChild 0 by default.
     */
    public LiveData<Resource2<TData<VideoLabelData>>> fetchVideoLabels(String puid, String bbsid, int usersort, int getChild) {
        VideoApi service = RetrofitProvider.createTokenRetrofit("https://api.example/").create(VideoApi.class);
        return service.getLabelList(puid, bbsid, usersort, getChild);
    }

    public LiveData<Resource2<TData<PraiseData>>> submitPraise(String puid, String uuid) {
        VideoApi service = RetrofitProvider.createTokenRetrofit("https://api.example/").create(VideoApi.class);
        return service.addPraise(puid, uuid);
    }

    /**
     * uuids is a single string forwarded to VideoApi.sortLabels together with puid and bbsid. Any
     * joining of several ids is left to the caller.
     */
    public LiveData<Resource2<TData>> deleteVideos(String puid, String bbsid, String uuids) {
        VideoApi service = RetrofitProvider.createTokenRetrofit("https://api.example/").create(VideoApi.class);
        return service.sortLabels(puid, bbsid, uuids);
    }

    /**
     * type and addHistory are forwarded as given. ZhiVideoListViewModel passes 1 for both.
     */
    public LiveData<Resource2<String>> recordView(String puid, String uuid, int type, int addHistory) {
        VideoApi service = RetrofitProvider.createTokenRetrofit("https://api.example/").create(VideoApi.class);
        return service.addUsage(puid, uuid, type, addHistory);
    }

    /**
     * Parses the outer envelope, then the item's content string as a second JSON document. The
     * inner parse runs only when result == 1 and data is non-null. Any parse failure, including
     * malformed inner content, is caught and returned as a TData carrying only an error
     * message, so this never throws.
     */
    public static TData<VideoItem> parseVideoItem(String json) {
        try {
            // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson
            // builds data as a VideoItem instead of a generic map.
            TData<VideoItem> dataModel = GsonHolder.gson().fromJson(json, new com.google.gson.reflect.TypeToken<TData<VideoItem>>() {
            }.getType());
            if (dataModel != null && dataModel.getResult() == 1 && dataModel.getData() != null) {
                VideoItem videoInfo = dataModel.getData();
                // Gson returns null for null input, so an item with null content ends up with
                // attVideoInfo set to null rather than failing.
                AttVideo attVideo = GsonHolder.gson().fromJson(videoInfo.getContent(), new com.google.gson.reflect.TypeToken<AttVideo>() {
                }.getType());
                videoInfo.setAttVideoInfo(attVideo);
            }
            // dataModel can be null here when Gson finds no JSON value in the body.
            return dataModel;
        } catch (Throwable e) {
            TData<VideoItem> dataModel = new TData<>();
            dataModel.setErrorMsg(ErrorMessages.getMessage(e));
            return dataModel;
        }
    }

    /**
     * List version of parseVideoItem. Each item's content is parsed into AttVideo, and the whole
     * parse fails into an error TData if any single item's content is malformed.
     */
    public static TData<VideoListData> parseVideoList(String json) {
        try {
            // The envelope is parsed the same way as in parseVideoItem, using a TypeToken so each
            // list element becomes a VideoItem.
            TData<VideoListData> dataModel = GsonHolder.gson().fromJson(json, new com.google.gson.reflect.TypeToken<TData<VideoListData>>() {
            }.getType());
            if (dataModel != null && dataModel.getResult() == 1 &&
                    dataModel.getData() != null && dataModel.getData().getList() != null) {
                for (VideoItem video : dataModel.getData().getList()) {
                    // Banner entries (isBanner == 1) and entries with blank content are skipped
                    // and keep attVideoInfo unset. With three items where only the second is a
                    // banner, only the first and third are parsed.
                    if (video.getIsBanner() != 1 && CommonUtils2.isNotBlank(video.getContent())) {
                        AttVideo attVideo = GsonHolder.gson().fromJson(video.getContent(), new com.google.gson.reflect.TypeToken<AttVideo>() {
                        }.getType());
                        video.setAttVideoInfo(attVideo);
                    }
                }
            }
            return dataModel;
        } catch (Throwable e) {
            // The partly parsed envelope is discarded, so one bad item loses the whole page's
            // data.
            TData<VideoListData> dataModel = new TData<>();
            dataModel.setErrorMsg(ErrorMessages.getMessage(e));
            return dataModel;
        }
    }
}
