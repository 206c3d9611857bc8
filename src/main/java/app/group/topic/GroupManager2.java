/*
 * Wraps the circle services' group and folder calls as LiveData of Resource2 for the UI, from one
 * lazily made shared instance. Each method builds a fresh token-carrying Retrofit client, calls
 * one CircleApi method, and either returns its LiveData as is or maps it. Calls answered with a
 * plain SimpleData go through mapToResult into a Result with a status and message. Folder and list
 * calls keep their type but are checked on success, so a result of 1 with no data becomes a
 * failure. Some methods choose between puid and uid endpoints, or between bbsid and group id
 * endpoints, by which argument is non-empty.
 */
package app.group.topic;

import android.text.TextUtils;

import kotlin.jvm.functions.Function1;
import retrofit2.http.Url;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.elnoren.library.app.AppLifecycleManager;
import com.gartetor.to.TData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.ImageLoader2;
import com.google.gson.JsonSyntaxException;

import app.circle.CircleApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class GroupManager2 {
    /**
     * Volatile so the double-checked lock in getInstance cannot hand another thread a not yet
     * fully built instance; the second null check inside the lock keeps two racing callers from
     * each creating one.
     */
    public static volatile GroupManager2 INSTANCE;

    public static GroupManager2 getInstance() {
        if (INSTANCE == null) {
            synchronized (GroupManager2.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GroupManager2();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Sends the attention flag through attentionCircle and reduces the SimpleData reply to a
     * Result status and message via mapToResult.
     */
    public LiveData<Resource2<Result>> updateAttention(String groupId, String uid, int attention) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> source = api.attentionCircle(groupId, uid, attention);
        return mapToResult(source);
    }

    /**
     * The only method here aimed at the study host rather than the circle host; it returns
     * bindDeptCircle's LiveData unmapped, so callers read the Data1 result themselves.
     */
    public LiveData<Resource2<Data1<ContactsDepartmentInfo>>> getDepartmentInfo(String deptid, String groupId) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://study.app.example/").create(CircleApi.class);
        return api.bindDeptCircle(deptid, groupId);
    }

    public LiveData<Resource2<Result>> updateShowActivity(String circleId, String uid, int showActivity) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> source = api.showCircleActivity(circleId, uid, showActivity);
        return mapToResult(source);
    }

    /**
     * Calls cancelPraise with the uuid and puid and reduces the reply through mapToResult.
     */
    public LiveData<Resource2<Result>> removeGroup(String uuid, String puid) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> source = api.cancelPraise(uuid, puid);
        return mapToResult(source);
    }

    /**
     * A non-empty bbsid selects cancelBbsTop and the groupId is then ignored; otherwise
     * cancelCircleTop is called with the groupId. For example, a null or empty bbsid falls through
     * to the group id call.
     */
    public LiveData<Resource2<Result>> quitGroup(String puid, String groupId, String bbsid) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        if (!TextUtils.isEmpty(bbsid)) {
            LiveData<Resource2<SimpleData>> resourceLiveData = api.cancelBbsTop(puid, bbsid);
            return mapToResult(resourceLiveData);
        }
        LiveData<Resource2<SimpleData>> resourceLiveData = api.cancelCircleTop(puid, groupId);
        return mapToResult(resourceLiveData);
    }

    /**
     * Creates a folder through the puid endpoint when puid is non-empty, otherwise through the uid
     * endpoint; only one of uid and puid is ever sent.
     */
    public LiveData<Resource2<Data1<CreatedGroupFolder>>> createFolder(String uid, String puid, String name) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);

        if (!TextUtils.isEmpty(puid)) {
            LiveData<Resource2<Data1<CreatedGroupFolder>>> folderNew = api.createCircleFolder(puid, name);
            return Transformations.map(folderNew, new Function1<Resource2<Data1<CreatedGroupFolder>>, Resource2<Data1<CreatedGroupFolder>>>() {
                @Override
                public Resource2<Data1<CreatedGroupFolder>> invoke(Resource2<Data1<CreatedGroupFolder>> input) {
                    // Only a successful reply whose body says result 1 is checked; loading, error
                    // and result 0 replies pass through unchanged.
                    if (input.isSuccess() && input.data != null) {
                        if (input.data.getResult() == 1) {
                            // A claimed success with no folder object is downgraded to result 0,
                            // so callers that test the result never read a null folder. The
                            // message comes from ImageLoader2.getErrorMessage given an empty
                            // JsonSyntaxException, so the user sees the same text as for a reply
                            // that could not be parsed.
                            if (input.data.getData() == null) {
                                input.data.setResult(0);
                                JsonSyntaxException jsonSyntaxException = new JsonSyntaxException("");
                                String errorMsg = ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), jsonSyntaxException);
                                input.data.setErrorMsg(errorMsg);
                            }
                        }
                    }
                    // The same Resource2 object is returned after being changed in place.
                    return input;
                }
            });
        }
        // Uid fallback, with the same null-data check as the puid branch above.
        LiveData<Resource2<Data1<CreatedGroupFolder>>> source = api.createCircleFolderByUid(uid, name);
        return Transformations.map(source, new Function1<Resource2<Data1<CreatedGroupFolder>>, Resource2<Data1<CreatedGroupFolder>>>() {
            @Override
            public Resource2<Data1<CreatedGroupFolder>> invoke(Resource2<Data1<CreatedGroupFolder>> input) {
                if (input.isSuccess() && input.data != null) {
                    if (input.data.getResult() == 1) {
                        if (input.data.getData() == null) {
                            input.data.setResult(0);
                            JsonSyntaxException jsonSyntaxException = new JsonSyntaxException("");
                            String errorMsg = ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), jsonSyntaxException);
                            input.data.setErrorMsg(errorMsg);
                        }
                    }
                }
                return input;
            }
        });
    }

    /**
     * Same puid-or-uid choice and null-data downgrade as createFolder, with pid also passed to
     * both endpoints.
     */
    public LiveData<Resource2<Data1<CreatedGroupFolder>>> createSubFolder(String uid, String puid, String name, String pid) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        if (!TextUtils.isEmpty(puid)) {
            LiveData<Resource2<Data1<CreatedGroupFolder>>> source = api.createSubCircleFolder(puid, name, pid);
            return Transformations.map(source, new Function1<Resource2<Data1<CreatedGroupFolder>>, Resource2<Data1<CreatedGroupFolder>>>() {
                @Override
                public Resource2<Data1<CreatedGroupFolder>> invoke(Resource2<Data1<CreatedGroupFolder>> input) {
                    if (input.isSuccess() && input.data != null) {
                        if (input.data.getResult() == 1) {
                            if (input.data.getData() == null) {
                                input.data.setResult(0);
                                JsonSyntaxException jsonSyntaxException = new JsonSyntaxException("");
                                String errorMsg = ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), jsonSyntaxException);
                                input.data.setErrorMsg(errorMsg);
                            }
                        }
                    }
                    return input;
                }
            });
        }
        LiveData<Resource2<Data1<CreatedGroupFolder>>> source = api.createSubCircleFolderByUid(uid, name, pid);
        return Transformations.map(source, new Function1<Resource2<Data1<CreatedGroupFolder>>, Resource2<Data1<CreatedGroupFolder>>>() {
            @Override
            public Resource2<Data1<CreatedGroupFolder>> invoke(Resource2<Data1<CreatedGroupFolder>> input) {
                if (input.isSuccess() && input.data != null) {
                    if (input.data.getResult() == 1) {
                        if (input.data.getData() == null) {
                            input.data.setResult(0);
                            JsonSyntaxException jsonSyntaxException = new JsonSyntaxException("");
                            String errorMsg = ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), jsonSyntaxException);
                            input.data.setErrorMsg(errorMsg);
                        }
                    }
                }
                return input;
            }
        });
    }

    /**
     * Creates a group by posting a multipart form to the given url and parsing the raw text reply;
     * uids, eps_name and deptids are sent as form fields exactly as given.
     */
    public LiveData<Resource2<Result<Group>>> createGroupWithAvatar(String url, String uids, String eps_name, String
            deptids, String avatarPath) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uids", uids)
                .addFormDataPart("eps_name", eps_name)
                .addFormDataPart("deptids", deptids);
        // The avatar is attached only when the path is non-empty and the file exists; otherwise
        // the form goes out without a file part and no error is reported.
        if (!TextUtils.isEmpty(avatarPath)) {
            File file = new File(avatarPath);
            if (file.exists()) {
                // The file is labeled application/octet-stream whatever its real type, with its
                // own name as the part's filename.
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                builder.addFormDataPart("file", file.getName(), fileBody);
            }
        }
        MultipartBody requestBody = builder.build();

        // Read and write timeouts of Integer.MAX_VALUE milliseconds, about 24.8 days, mean a slow
        // upload is in practice never cut off by the client's timeout.
        CircleApi api = RetrofitProvider.createRetrofitBuilderWithToken()
                .setReadTimeoutMillis(Integer.MAX_VALUE)
                .setWriteTimeoutMillis(Integer.MAX_VALUE)
                .build("https://circle.app.example/")
                .create(CircleApi.class);
        // The reply is taken as a plain String so GroupResultParser can read it field by field.
        LiveData<Resource2<String>> resourceLiveData = api.uploadMultipart(url, requestBody);
        return Transformations.map(resourceLiveData, new Function1<Resource2<String>, Resource2<Result<Group>>>() {
            @Override
            public Resource2<Result<Group>> invoke(Resource2<String> input) {
                // Loading carries no data. Success parses the text, which may still yield status
                // 0, or a Result with nothing set when the body is empty. Any other state becomes
                // an error that keeps the original code and throwable.
                if (input.isLoading()) {
                    return Resource2.loadingWithData(null);
                }
                if (input.isSuccess()) {
                    Result<Group> result = GroupResultParser.parseGroupResult(input.data);
                    return Resource2.success(result);
                }
                return Resource2.error(input.code, input.throwable, null);
            }
        });
    }

    /**
     * Passes the map straight to addCircleForChat and returns its LiveData unmapped.
     */
    public LiveData<Resource2<TData<Group>>> fetchGroupsByParams(Map<String, String> map) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        return api.addCircleForChat(map);
    }


    /**
     * Calls deleteCircleFolder with puid and id and reduces the reply through mapToResult.
     */
    public LiveData<Resource2<Result>> dismissGroup(String puid, String id) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> liveData = api.deleteCircleFolder(puid, id);
        return mapToResult(liveData);
    }

    /**
     * Returns updateCircleFolder's SimpleData unmapped, so callers check its result themselves.
     */
    public LiveData<Resource2<SimpleData>> renameFolder(String puid, String folderId, String name) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        return api.updateCircleFolder(puid, folderId, name);
    }


    /**
     * Searches through searchCircles and normalizes the page. On a successful result 1, a missing
     * list becomes an empty one, and a missing data object downgrades the reply to result 0 with
     * the parse-failure message, as in createFolder.
     */
    public LiveData<Resource2<Data2<Group>>> searchFolderGroups(String uid, String fid, String kw, int order, int
            page, int pageSize) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<Data2<Group>>> source = api.searchCircles(uid, fid, kw, order, page, pageSize);
        return Transformations.map(source, new Function1<Resource2<Data2<Group>>, Resource2<Data2<Group>>>() {
            @Override
            public Resource2<Data2<Group>> invoke(Resource2<Data2<Group>> input) {
                if (input.isSuccess() && input.data != null) {
                    if (input.data.getResult() == 1) {
                        if (input.data.getData() != null) {
                            // Example: a reply with result 1 and a data object whose list is null
                            // reaches the observer with an empty list, so it can be iterated
                            // without a null check.
                            if (input.data.getData().getList() == null) {
                                input.data.getData().setList(new ArrayList<>());
                            }
                        } else {
                            input.data.setResult(0);
                            JsonSyntaxException jsonSyntaxException = new JsonSyntaxException("");
                            String errorMsg = ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), jsonSyntaxException);
                            input.data.setErrorMsg(errorMsg);
                        }
                    }
                }
                return input;
            }
        });
    }

    /**
     * Reads the dynamic list from a full url against the second circle host, with the same list
     * normalization as searchFolderGroups.
     */
    public LiveData<Resource2<Data2<DynamicDataInfo>>> getDynamicList(@Url String url) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle2.app.example/").create(CircleApi.class);
        LiveData<Resource2<Data2<DynamicDataInfo>>> source = api.getDynamicDataByUrl(url);
        return Transformations.map(source, new Function1<Resource2<Data2<DynamicDataInfo>>, Resource2<Data2<DynamicDataInfo>>>() {
            @Override
            public Resource2<Data2<DynamicDataInfo>> invoke(Resource2<Data2<DynamicDataInfo>> input) {
                if (input.isSuccess() && input.data != null) {
                    if (input.data.getResult() == 1) {
                        if (input.data.getData() != null) {
                            if (input.data.getData().getList() == null) {
                                input.data.getData().setList(new ArrayList<>());
                            }
                        } else {
                            input.data.setResult(0);
                            JsonSyntaxException jsonSyntaxException = new JsonSyntaxException("");
                            String errorMsg = ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), jsonSyntaxException);
                            input.data.setErrorMsg(errorMsg);
                        }
                    }
                }
                return input;
            }
        });
    }

    /**
     * Sends the map to getRandomLogo and returns its LiveData unmapped.
     */
    public LiveData<Resource2<TData<Group>>> queryGroupPage(Map<String, String> map) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        return api.getRandomLogo(map);
    }

    /**
     * Lists a category's groups page by page; page and pageSize pass straight through, and the
     * reply gets the same empty-list and null-data handling as searchFolderGroups.
     */
    public LiveData<Resource2<Data2<Group>>> getGroupsByCategory(String puid, String categoryId, int page, int pageSize) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<Data2<Group>>> source = api.getCircleListByCategory(puid, categoryId, page, pageSize);
        return Transformations.map(source, new Function1<Resource2<Data2<Group>>, Resource2<Data2<Group>>>() {
            @Override
            public Resource2<Data2<Group>> invoke(Resource2<Data2<Group>> input) {
                if (input.isSuccess() && input.data != null) {
                    if (input.data.getResult() == 1) {
                        if (input.data.getData() != null) {
                            if (input.data.getData().getList() == null) {
                                input.data.getData().setList(new ArrayList<>());
                            }
                        } else {
                            input.data.setResult(0);
                            JsonSyntaxException jsonSyntaxException = new JsonSyntaxException("");
                            String errorMsg = ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), jsonSyntaxException);
                            input.data.setErrorMsg(errorMsg);
                        }
                    }
                }
                return input;
            }
        });
    }

    /**
     * Calls joinCircle with the type string; setBbsType below does the same through joinBbsCircle
     * for a bbsid.
     */
    public LiveData<Resource2<Result>> setGroupType(String puid, String groupId, String type) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> resourceLiveData = api.joinCircle(puid, groupId, type);
        return mapToResult(resourceLiveData);
    }

    public LiveData<Resource2<Result>> setBbsType(String puid, String bbsid, String type) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> resourceLiveData = api.joinBbsCircle(puid, bbsid, type);
        return mapToResult(resourceLiveData);
    }

    /**
     * grouIds and folderIds are each passed as a single string to addCirclesToFolder, and the
     * reply is returned unmapped.
     */
    public LiveData<Resource2<SimpleData>> moveGroupsToFolder(String puid, String grouIds, String folderIds, String destFolderId) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        return api.addCirclesToFolder(puid, grouIds, folderIds, destFolderId);
    }


    /**
     * Calls addPraise with uuid and puid and reduces the reply through mapToResult.
     */
    public LiveData<Resource2<Result>> cancelTop(String uuid, String puid) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> resourceLiveData = api.addPraise(uuid, puid);
        return mapToResult(resourceLiveData);
    }

    /**
     * Picks one of four quit endpoints, using the puid of the current account rather than one from
     * the caller. Example: bbsid "b1" with an empty puid calls quitCircleBbsByUid(uid, "b1"),
     * while an empty bbsid with puid "p1" calls quitCircle("p1", groupId). groupId is ignored
     * whenever bbsid is non-empty, and uid whenever puid is non-empty.
     */
    public LiveData<Resource2<Result>> exitGroup(String uid, String groupId, String bbsid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (!TextUtils.isEmpty(bbsid)) {
            if (!TextUtils.isEmpty(puid)) {
                CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
                LiveData<Resource2<SimpleData>> resourceLiveData = api.quitCircleBbs(puid, bbsid);
                return mapToResult(resourceLiveData);
            }
            CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
            LiveData<Resource2<SimpleData>> resourceLiveData = api.quitCircleBbsByUid(uid, bbsid);
            return mapToResult(resourceLiveData);
        }
        if (!TextUtils.isEmpty(puid)) {
            CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
            LiveData<Resource2<SimpleData>> resourceLiveData = api.quitCircle(puid, groupId);
            return mapToResult(resourceLiveData);
        }
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> resourceLiveData = api.quitCircleByUid(uid, groupId);
        return mapToResult(resourceLiveData);
    }

    /**
     * Calls quitCircleToCreator with puid and groupId and reduces the reply through mapToResult.
     */
    public LiveData<Resource2<Result>> setGroupTop(String puid, String groupId) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> resourceLiveData = api.quitCircleToCreator(puid, groupId);
        return mapToResult(resourceLiveData);
    }

    /**
     * Uses updateCircleSort with the account's puid when it is non-empty, otherwise
     * updateMyCircleSort with uid. groupIds is passed as one string and the reply is returned
     * unmapped.
     */
    public LiveData<Resource2<SimpleData>> deleteGroups(String uid, String groupIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (!TextUtils.isEmpty(puid)) {
            CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
            return api.updateCircleSort(puid, groupIds);
        }
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        return api.updateMyCircleSort(uid, groupIds);
    }

    /**
     * A non-empty bbsid selects setBbsTop, otherwise setCircleTopById with groupId, the same
     * choice quitGroup makes.
     */
    public LiveData<Resource2<Result>> unpinGroup(String puid, String groupId, String bbsid) {
        if (!TextUtils.isEmpty(bbsid)) {
            CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
            LiveData<Resource2<SimpleData>> resourceLiveData = api.setBbsTop(puid, bbsid);
            return mapToResult(resourceLiveData);
        }
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> resourceLiveData = api.setCircleTopById(puid, groupId);
        return mapToResult(resourceLiveData);
    }

    /**
     * top is passed as given to setCircleFolderTop, and the reply is reduced through mapToResult.
     */
    public LiveData<Resource2<Result>> setTop(String uid, String id, int top) {
        CircleApi api = RetrofitProvider.createTokenRetrofit("https://circle.app.example/").create(CircleApi.class);
        LiveData<Resource2<SimpleData>> source = api.setCircleFolderTop(uid, id, top);
        return mapToResult(source);
    }

    /**
     * Turns a SimpleData reply into the three Resource2 states with a Result body. The mapping
     * runs on each emission of the source, so every later state of the request is converted as
     * well.
     */
    public final LiveData<Resource2<Result>> mapToResult(LiveData<Resource2<SimpleData>> liveData) {
        return Transformations.map(liveData, new Function1<Resource2<SimpleData>, Resource2<Result>>() {
            @Override
            public Resource2<Result> invoke(Resource2<SimpleData> input) {
                // Loading is re-emitted with no data, since a SimpleData cannot stand in for a
                // Result.
                if (input.isLoading()) {
                    return Resource2.loadingWithData(null);
                }
                // On success a Result is always built. Example: body result 1 with msg "ok" gives
                // status 1 and message "ok"; body result 2 gives status 0 with the body's
                // errorMsg, since any value other than 1 counts as failure. A null body leaves the
                // new Result with nothing set.
                if (input.isSuccess()) {
                    Result result = new Result();
                    if (input.data != null) {
                        if (input.data.getResult() == 1) {
                            result.setStatus(1);
                            result.setMessage(input.data.getMsg());
                        } else {
                            result.setStatus(0);
                            result.setMessage(input.data.getErrorMsg());
                        }
                    }
                    return Resource2.success(result);
                }
                // Errors keep their code and throwable but drop the body, so any server message in
                // it is lost at this stage.
                return Resource2.error(input.code, input.throwable, null);
            }
        });

    }
}
