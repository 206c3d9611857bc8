/*
 * Issues the resource-related network calls through Retrofit-built ResourceApi instances and
 * returns each one as LiveData of Resource2. Some calls install a ResponseConverter that hands the
 * raw body string to ResourceResponseParser. Others wrap the API LiveData in Transformations.map
 * with a static helper or an inline Function that normalises the payload, such as turning a TMsg
 * into a Result or replacing a missing list with an empty one. Each fetch or save method builds a
 * new Retrofit API object per call. The class keeps no state besides its lazily created singleton.
 */
package com.elnoren.mobile.resource.persistence;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.api4.ResourceApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.elnoren.mobile.resource.bean.SortResult;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Data3;
import com.gartetor.to.TList;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;
import com.gartetor.util.AppConfig;
import com.gartetor.util.ImageLoader2;
import com.google.gson.JsonSyntaxException;

import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ResourceRepository {
    public ResourceRepository() {

    }

    /**
     * volatile supports the double-checked locking below, so a published instance is seen fully
     * constructed.
     */
    public volatile static ResourceRepository instance = null;

    public static ResourceRepository getInstance() {
        if (instance == null) {
            synchronized (ResourceRepository.class) {
                // The second check inside the lock prevents two threads that passed the outer
                // check from each creating an instance.
                if (instance == null)
                    instance = new ResourceRepository();
            }
        }
        return instance;
    }

    /**
     * Maps the three Resource2 states. Loading becomes loading with no data, and success converts
     * the TMsg through toResultFromTMsg. Any other state becomes an error that keeps the original
     * code and throwable but drops the data.
     */
    public static Resource2<Result<Resource>> toResourceResult(Resource2<TMsg<Resource>> tReource) {
        if (tReource.isLoading())
            return Resource2.loadingWithData(null);
        else if (tReource.isSuccess())
            return Resource2.success(ResourceResponseParser.toResultFromTMsg(tReource.data));
        else
            return Resource2.error(tReource.code, tReource.throwable, null);
    }

    /**
     * Only a successful response with result 1 and null data is changed. Its result drops to 0 and
     * errorMsg gets the text ImageLoader2 derives for a JSON syntax error, so observers see a
     * missing payload as a parse failure. The same response object is mutated and returned.
     */
    public static Resource2<Data1<SortResult>> checkSortResult(Resource2<Data1<SortResult>> response) {
        if (response.isSuccess()) {
            if (response.data != null && response.data.getResult() == 1) {
                SortResult sortResult = response.data.getData();
                if (sortResult == null) {
                    response.data.setResult(0);
                    response.data.setErrorMsg(ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), new JsonSyntaxException("")));
                }
            }
        }
        return response;
    }

    /**
     * Applies the same state mapping as toResourceResult; fetchResourceInfo uses this one, and
     * fetchResource uses toResourceResult.
     */
    public static Resource2<Result<Resource>> toResourceData(Resource2<TMsg<Resource>> reource) {
        if (reource.isLoading())
            return Resource2.loadingWithData(null);
        else if (reource.isSuccess())
            return Resource2.success(ResourceResponseParser.toResultFromTMsg(reource.data));
        else
            return Resource2.error(reource.code, reource.throwable, null);
    }

    public LiveData<Resource2<Result<Resource>>> fetchResource(Map<String, String> queryMap) {
        ResourceApi api = RetrofitProvider.createTokenRetrofit("https://hub.example/").create(ResourceApi.class);
        // Transformations.map applies the conversion to every emission, including the loading one,
        // on the main thread.
        return Transformations.map(api.addCustomFolder(queryMap), r -> toResourceResult(r));
    }

    public LiveData<Resource2<Result<RecommendResourceList>>> fetchRecommendResources(String puid, int page, int pageSize) {
        // The converter reads the body once as a string, and parseRecommendResources absorbs JSON
        // errors into the returned Result instead of failing the request.
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<RecommendResourceList>>() {
                    @Override
                    public Result<RecommendResourceList> convert(ResponseBody responseBody) throws IOException {
                        return ResourceResponseParser.parseRecommendResources(responseBody.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://suggest.example/")
                .create(ResourceApi.class)
                .getRecommendResources(puid, page, pageSize);
    }

    public LiveData<Resource2<Data3<RecommendSubscripData>>> fetchSubscribeRecommend(String courseId, String fields, String version) {
        // No mapping is applied, so the API's Data3 payload reaches observers exactly as
        // deserialised.
        return RetrofitProvider.createTokenRetrofit("https://topics.example/")
                .create(ResourceApi.class)
                .getSpecialCourse(courseId, fields, version);
    }

    public LiveData<Resource2<Data2<SharedData>>> fetchSharedData(String uid, String puid, int page, int size) {
        return Transformations.map(
                RetrofitProvider.createTokenRetrofit("https://circles.example/")
                        .create(ResourceApi.class)
                        .getActivityData(uid, puid, page, size),
                new Function<Resource2<Data2<SharedData>>, Resource2<Data2<SharedData>>>() {
                    @Override
                    public Resource2<Data2<SharedData>> apply(Resource2<Data2<SharedData>> input) {
                        // For a successful response with result 1, null data becomes an empty
                        // TList and then a null list becomes an empty ArrayList, so consumers can
                        // iterate without null checks. The data check must come first because the
                        // list check dereferences it.
                        if (input.isSuccess() && input.data != null && input.data.getResult() == 1) {
                            if (input.data.getData() == null) {
                                input.data.setData(new TList<>());
                            }
                            if (input.data.getData().getList() == null) {
                                input.data.getData().setList(new ArrayList<>());
                            }
                        }
                        return input;
                    }
                }::apply
        );
    }

    public LiveData<Resource2<Result<List<SubscribePublicCnt>>>> fetchSubscribePublicCnts(String puids) {
        // As in fetchRecommendResources, the raw body goes to a parser that returns a Result, so
        // parse problems show up as an unset status rather than as a Resource2 error.
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<List<SubscribePublicCnt>>>() {
                    @Override
                    public Result<List<SubscribePublicCnt>> convert(ResponseBody responseBody) throws IOException {
                        return ResourceResponseParser.parseSubscribePublicCnts(responseBody.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://hub.example/")
                .create(ResourceApi.class)
                .getSubscribePublicCnt(puids);
    }

    public LiveData<Resource2<Data2<TalentData>>> fetchTalentData(int page, int pageSize, int praiseStatus) {
        return Transformations.map(RetrofitProvider.createTokenRetrofit("https://study.example/")
                        .create(ResourceApi.class)
                        .getUserTalents(page, pageSize, praiseStatus),
                new Function<Resource2<Data2<TalentData>>, Resource2<Data2<TalentData>>>() {
                    @Override
                    public Resource2<Data2<TalentData>> apply(Resource2<Data2<TalentData>> input) {
                        Data2<TalentData> response = input.data;
                        // Unlike fetchSharedData, null data counts as a failure here (result 0
                        // with the JSON-syntax error text); only a null list inside present data
                        // is replaced by an empty list.
                        if (input.isSuccess() && response != null && response.getResult() == 1) {
                            if (response.getData() == null) {
                                response.setResult(0);
                                response.setErrorMsg(ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), new JsonSyntaxException("")));
                            } else if (response.getData().getList() == null) {
                                response.getData().setList(new ArrayList<>());
                            }
                        }
                        return input;
                    }
                }::apply
        );
    }

    public LiveData<Resource2<Data1<SortResult>>> fetchSortResult(String version, Map<String, String> queryMap) {
        ResourceApi api = RetrofitProvider.createTokenRetrofit("https://hub.example/").create(ResourceApi.class);
        // Each emission passes through checkSortResult, which turns a successful but empty sort
        // payload into a failure.
        return Transformations.map(api.moveSubscribeOrder(version, queryMap), r -> checkSortResult(r));
    }

    public LiveData<Resource2<Result<Resource>>> saveResourceToFolder(Resource resource, String folderId) {
        Map<String, String> queryMap = new HashMap<>();
        // The query sends the account uid, the resource's cataid, key and content, the target
        // folder as cfid, a source number read from content, and the app version.
        queryMap.put("uid", AccountManager.getInstance().getAccount().getUid());
        queryMap.put("cataid", resource.getCataid());
        queryMap.put("key", resource.getKey());
        queryMap.put("cfid", folderId);
        queryMap.put("content", resource.getContent());
        // source stays 0 when content is not valid JSON, because the exception is only printed,
        // and optInt also gives 0 when "_source_" is absent; content {"_source_":3} sends "3".
        int source = 0;
        try {
            JSONObject contentJO = new JSONObject(resource.getContent());
            source = contentJO.optInt("_source_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        queryMap.put("source", source + "");
        queryMap.put("version", AppConfig.VERSION);

        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<Resource>>() {
                    @Override
                    public Result<Resource> convert(ResponseBody responseBody) throws IOException {
                        // parseResource returns status 1 only for result 1; any other body gets a
                        // fixed failure message.
                        return ResourceResponseParser.parseResource(responseBody.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://hub.example/")
                .create(ResourceApi.class)
                .addSubscribe(queryMap);
    }

    public LiveData<Resource2<Result<Resource>>> fetchResourceInfo(Map<String, String> params) {
        // The updateCustomFolder response is mapped through toResourceData into the same Result
        // form that fetchResource produces.
        return Transformations.map(RetrofitProvider.createTokenRetrofit("https://hub.example/")
                        .create(ResourceApi.class)
                        .updateCustomFolder(params),
                r -> toResourceData(r));
    }
}
