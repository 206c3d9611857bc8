/*
 * Keeps one shared model of the signed-in user's courses and talks to the course server for it.
 * refreshCourses reads cached courses from CourseResourceDao. fetchCourses downloads the list, and
 * parseCourseResponse rewrites the local tables and stores a per-user mcode that the next fetch
 * sends back. Both paths run their list through buildCourseTree, which rebuilds the shared
 * rootResource tree plus courseList and sourceList; findResource, findSubResource and
 * getCourseList read that state later. Batch move, add, delete, reorder and subscribe calls
 * serialize courses to JSON and report through OperationCallback, with onPrepare before the
 * request and onResult after it.
 */
package com.elnoren.mobile.resource;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.core.ContextHelper;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.RetrofitProvider;
import app.resource.db.CourseResourceDao;
import app.resource.db.HomeResourceDao;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;
import api.service.CourseApi;
import network.HttpClientBuilder;
import network.ResponseConverter;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import event.RefreshEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reached through getInstance, so every caller shares the fields below, including the tree and all
 * four listener sets.
 */
public class MyCourseManager {

    /**
     * Copy of the last list given to buildCourseTree, in that list's order and without tree
     * structure. getCourseList hands out this live list, not a copy.
     */
    public List<Resource> courseList = new ArrayList<>();
    /**
     * Working list for buildCourseTree. attachChildren removes each resource it hangs under a
     * folder, so after a build only the resources no folder claimed remain here.
     */
    public List<Resource> sourceList = new ArrayList<>();
    /**
     * Set while refreshCourses reads the cache; a second refreshCourses call returns at once while
     * it is true. fetchCourses does not look at this flag.
     */
    public boolean loading;
    /**
     * The preferences file name is this prefix plus the account uid, e.g. uid 42 gives
     * my_course_42, so each user keeps a separate mcode.
     */
    public static final String SHARED_PREFS_PREFIX = "my_course_";
    public static final String KEY_MCODE = "mcode";

    /**
     * Synthetic root, created by the first buildCourseTree and reused afterwards, with its
     * children replaced on each rebuild. It is null before that first build; findResource checks
     * for this.
     */
    public Resource rootResource;
    /**
     * A plain HashSet iterated directly by the notify methods, so a listener must not add or
     * remove itself from inside a callback or the iterator throws ConcurrentModificationException.
     * The three copy-on-write sets below iterate over a snapshot and tolerate that.
     */
    public Set<ResourceChangeListener> resourceListeners = new HashSet<>();
    public Set<CourseDetailListener> courseDetailListeners = new CopyOnWriteArraySet<>();
    public Set<CourseLoadListener> courseLoadListeners = new CopyOnWriteArraySet<>();
    public Set<ElectiveListener> electiveListeners = new CopyOnWriteArraySet<>();

    /**
     * Held until setMoveCallback replaces it or clearMoveCallback nulls it; within this class only
     * getMoveCallback reads it.
     */
    public MoveCallback moveCallback;
    /**
     * Shared by all getTeacherCourses calls: each call attaches a one-shot source and forwards its
     * list here, so observers see the latest load from any caller.
     */
    public MediatorLiveData<List<Resource>> resourceLiveData = new MediatorLiveData<>();
    /**
     * Shared by all getKeyList calls in the same one-shot way as resourceLiveData.
     */
    public MediatorLiveData<List<String>> keyLiveData = new MediatorLiveData<>();

    /**
     * Supplies a target folder and the items to move; this class only stores and returns it.
     */
    public interface MoveCallback {
        Resource getFolder();

        List<Resource> getItems();
    }

    /**
     * onPrepare runs before the request is sent and onResult once it ends. moveCoursesToFolder and
     * the subscribe paths pass the resource, reorderCourses passes the folder, and
     * addCoursesToFolder and saveCourseList pass null to both.
     */
    public interface OperationCallback {
        void onPrepare(Resource resource);

        void onResult(Resource resource, Result result);

    }

    /**
     * Used by loadChatCourseInfo: onStart before the request, then onResult with the server result
     * or, on network failure, a fresh Result with nothing set.
     */
    public interface JoinCallback {
        void onStart();

        void onResult(Result result);

    }

    public interface CourseListener {
    }

    /**
     * Notified by refreshCourses, which reads only the local cache; each listener receives its own
     * freshly built list.
     */
    public interface CourseLoadListener {
        void onStart();

        void onCoursesLoaded(List<Resource> result);
    }

    /**
     * Notified by fetchCourses, which goes to the server: onStart first, then onSuccess with the
     * built list or onFailure with the server or error-body message.
     */
    public interface CourseDetailListener {
        void onStart();

        void onSuccess(List<Resource> result, String msg, Result otherInfo);

        void onFailure(String msg);

    }

    /**
     * Each notify method calls the matching callback on every registered ResourceChangeListener
     * and skips null entries. HashSet order is unspecified, so listeners must not rely on being
     * called in registration order.
     */
    public void notifyRefresh() {
        for (ResourceChangeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    public void notifyItemCreated(Resource folder, Resource resource) {
        for (ResourceChangeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onItemCreated(folder, resource);
            }
        }
    }

    public void notifyItemsRemoved(List<Resource> resources) {
        for (ResourceChangeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onItemsRemoved(resources);
            }
        }
    }

    public void notifyItemsMoved(Resource folder, List<Resource> resources) {
        for (ResourceChangeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onItemsMoved(folder, resources);
            }
        }
    }

    public void notifyItemsAdded(Resource folder, List<Resource> resources) {
        for (ResourceChangeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onItemsAdded(folder, resources);
            }
        }
    }

    public void notifyItemChanged(Resource resource) {
        for (ResourceChangeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onItemChanged(resource);
            }
        }
    }

    /**
     * Returns -1 when no mcode is stored for this owner, and fetchCourses then sends an empty
     * value. parseCourseResponse writes the value after each successful parse.
     */
    public final int getMCode(Context context, String owner) {
        return context.getSharedPreferences(SHARED_PREFS_PREFIX + owner, Context.MODE_PRIVATE).getInt(KEY_MCODE, -1);
    }


    /**
     * commit writes synchronously and blocks the calling thread until the write finishes. It is
     * called from parseCourseResponse while the response is being converted.
     */
    public final void saveMCode(Context context, String owner, int mCode) {
        context.getSharedPreferences(SHARED_PREFS_PREFIX + owner, Context.MODE_PRIVATE).edit()
                .putInt(KEY_MCODE, mCode).commit();
    }

    /**
     * Loads the cached courses for the current account without a network request and delivers them
     * to the CourseLoadListeners. Guests and a null context are ignored. A call made while an
     * earlier one is still loading is dropped, and that caller gets no callbacks.
     */
    public void refreshCourses(Context context) {
        if (context == null || AccountManager.getInstance().isGuest())
            return;

        if (loading) {
            return;
        }

        loading = true;

        // onStart goes out on the calling thread before the background read starts, one listener
        // at a time.
        for (CourseLoadListener lis : courseLoadListeners) {
            final CourseLoadListener courseLoadListener = lis;
            if (courseLoadListener != null) {
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        courseLoadListener.onStart();
                    }
                });
            }
        }

        // The background job captures only the application context, so the caller's context is not
        // held while the read runs.
        final Context applicationContext = context.getApplicationContext();

        JobFactory.createBatchJob().submit(new BackgroundWork<List<Resource>>() {
            @Override
            public List<Resource> doInBackground() {
                try {
                    // Reads every cached resource for the account uid and orders them by red count
                    // before returning.
                    List<Resource> resourceList = CourseResourceDao.getInstance(applicationContext).listByUser(AccountManager.getInstance().getAccount().getUid());
                    ResourceRedCountManager.getInstance().sortByRedCountLegacy(resourceList);
                    return resourceList;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached only when the read or the sort throws. The flag is cleared here and an
                // empty list is returned, so listeners get onCoursesLoaded with no items.
                loading = false;
                return new ArrayList<Resource>();
            }
        }).enqueue(new TaskCallback<List<Resource>>() {
            @Override
            public void onComplete(final List<Resource> resources) {
                // buildCourseTree runs once per listener, each time rebuilding the shared tree
                // from the same resources into a new list, so no two listeners share a result
                // list.
                for (CourseLoadListener lis : courseLoadListeners) {
                    final CourseLoadListener courseLoadListener = lis;
                    SafeRunner.runQuietly(new ThrowingRunnable() {
                        @Override
                        public void run() throws Throwable {
                            if (courseLoadListener != null) {
                                List<Resource> buildList = new ArrayList<>();
                                buildCourseTree(buildList, resources);
                                courseLoadListener.onCoursesLoaded(buildList);
                            }
                        }
                    });
                }
                // Cleared only after every listener has run, so a refreshCourses call made from
                // inside onCoursesLoaded is still dropped.
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });

    }

    // Hangs the resources under the root folder; whatever is left unattached goes into result.
    public final void buildCourseTree(List<Resource> result, List<Resource> resources) {
        // sourceList and courseList both start as copies of the input, so the caller's list itself
        // is not altered, though its resources get parents and children set. sourceList is then
        // drained by attachChildren.
        sourceList.clear();
        sourceList.addAll(resources);
        courseList.clear();
        courseList.addAll(resources);

        // The root is created once and kept, so later builds reuse the same object and only
        // replace its children.
        if (rootResource == null) {
            rootResource = createRootResource();
        }

        // Worked case: the root's folder cfid is -1, so every resource with cfid -1 becomes a root
        // child. A child with the folder cataid whose FolderInfo cfid is 7 then collects the
        // remaining resources with cfid 7, and so on down.
        attachChildren(rootResource, sourceList);
        ResourceRedCountManager.sortResourceTree(rootResource);
        // Only leftovers land in result, e.g. a resource whose cfid matches no folder. Attached
        // resources are reachable only through rootResource.
        result.addAll(sourceList);
    }

    public static MyCourseManager instance;

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists. The second
     * null check inside the lock stops two threads that both saw null from each creating one.
     */
    public static MyCourseManager getInstance() {
        if (instance == null) {
            synchronized (MyCourseManager.class) {
                if (instance == null) {
                    instance = new MyCourseManager();
                }
            }
        }

        return instance;
    }

    public void removeResourceListener(ResourceChangeListener resourceChangeListener) {
        resourceListeners.remove(resourceChangeListener);
    }

    /**
     * The root carries the same cataid that attachChildren and findResource treat as a folder, so
     * both descend from it. Its FolderInfo cfid of -1 is the value a top-level resource must carry
     * to be attached under the root. The folder name comes from the note_root string resource.
     */
    public Resource createRootResource() {
        Resource resource = new Resource();
        resource.setCataid("100000017");
        resource.setCfid(-2L);

        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(-1L);
        folderInfo.setFolderName(ContextHelper.getString2(R.string.note_root));
        resource.setContent(GsonHolder.gson().toJson(folderInfo));

        return resource;
    }

    // Moves every item whose cfid matches the folder into it, recursing into sub-folders.
    public final void attachChildren(Resource resource, List<Resource> result) {
        // One forward pass collects the children, so they keep the order they had in the working
        // list.
        List<Resource> children = new ArrayList<>();
        for (Resource r : result) {
            if (r.getCfid() == ResourceHelper.getFolderInfo(resource).getCfid()) {
                r.setParent(resource);
                children.add(r);
            }
        }

        resource.setSubResource(children);
        // Claimed resources leave the list before any recursion, so each resource is attached to
        // at most one folder and deeper folders only search what remains.
        result.removeAll(children);

        for (Resource child : children) {
            // Only children with the folder cataid are searched for children of their own; any
            // other child keeps the empty list set by its own call only if it is a folder,
            // otherwise its sub-resources are left as they were.
            if (StringUtils3.isEqual(child.getCataid(), "100000017")) {
                attachChildren(child, result);
            }
        }
    }

    /**
     * Returns the shared resourceLiveData, not a new object. The database read runs on the io
     * scheduler and keeps only resources whose key contains tea_. The list then arrives on the
     * main thread and is posted to a per-call LiveData.
     */
    public MediatorLiveData<List<Resource>> getTeacherCourses(final Context context) {
        final MediatorLiveData<List<Resource>> data = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<List<Resource>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Resource>> emitter) throws Exception {
                List<Resource> resourceList = new ArrayList<>();
                resourceList.addAll(CourseResourceDao.getInstance(context.getApplicationContext()).listByUser(AccountManager.getInstance().getAccount().getUid()));
                List<Resource> courseList = new ArrayList<>();
                for (Resource r : resourceList) {
                    if (r.getKey().contains("tea_")) {
                        courseList.add(r);
                    }
                }
                emitter.onNext(courseList);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Resource>>() {
                    @Override
                    public void accept(List<Resource> resources) throws Exception {
                        if (null != resources) {
                            data.postValue(resources);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        // The per-call LiveData is a one-shot source: on its first value it is detached and the
        // value is forwarded. As with any MediatorLiveData, the source is observed only while
        // resourceLiveData has an active observer. If the read fails, no value arrives and the
        // source stays attached.
        resourceLiveData.addSource(data, new Observer<List<Resource>>() {
            @Override
            public void onChanged(@Nullable List<Resource> resources) {
                resourceLiveData.removeSource(data);
                resourceLiveData.postValue(resources);
            }
        });
        return resourceLiveData;
    }

    /**
     * Same one-shot pattern as getTeacherCourses, posting the course ids from CourseResourceDao to
     * the shared keyLiveData.
     */
    public MediatorLiveData<List<String>> getKeyList(final Context context) {
        final MediatorLiveData<List<String>> data = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                List<String> keyList = CourseResourceDao.getInstance(context.getApplicationContext()).listCourseIds();
                emitter.onNext(keyList);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> keyList) throws Exception {
                        if (null != keyList) {
                            data.postValue(keyList);
                        }
                    }
                });
        keyLiveData.addSource(data, new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> keys) {
                keyLiveData.removeSource(data);
                keyLiveData.postValue(keys);
            }
        });
        return keyLiveData;
    }

    /**
     * Same query as getKeyList, but run on the calling thread and returned directly.
     */
    public List<String> loadKeyList(Context context) {
        return CourseResourceDao.getInstance(context.getApplicationContext()).listCourseIds();
    }

    /**
     * Target of the verification callback in fetchCourses, so the whole fetch starts over after
     * verification, including onStart to every detail listener.
     */
    private void retryLoad(Context context, LifecycleOwner lifecycleOwner) {
        fetchCourses(context, lifecycleOwner);
    }

    /**
     * Asks the server whether the user has elective courses and passes the answer to every
     * registered ElectiveListener. A blank or unparsable body, a missing field and a null body all
     * count as false. A network failure or an unsuccessful HTTP status notifies nobody.
     */
    public final void checkElectiveCourse() {
        String url = ApiUrls.haveElectiveCourseUrl();

        new HttpClientBuilder().setJsonConverter(new ResponseConverter<Boolean>() {
            @Override
            public Boolean convert(ResponseBody responseBody) throws IOException {
                String content = null;
                try {
                    // string() consumes the whole body, so it can be read only once here.
                    content = responseBody.string();
                    if(!StringUtils3.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        return jsonObject.optBoolean("haveElectiveCourse");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchBooleanResult(url)
                .enqueue(new Callback<Boolean>() {
                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        if(response.isSuccessful()) {
                            for (ElectiveListener lis : electiveListeners) {
                                if(lis != null) {
                                    Boolean isElective = response.body();
                                    lis.onElectiveResult(isElective != null ? isElective.booleanValue() : false);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Downloads the course list, persists it through parseCourseResponse and reports to each
     * CourseDetailListener. Guests and a null context return before any callback.
     */
    public void fetchCourses(Context context, LifecycleOwner lifecycleOwner) {
        if (context == null || AccountManager.getInstance().isGuest())
            return;

        final Context applicationContext = context.getApplicationContext();

        for (CourseDetailListener lis : courseDetailListeners) {
            final CourseDetailListener listener = lis;

            if (listener != null) {
                listener.onStart();
            }
        }

        // The stored mcode goes into the URL as decimal text, e.g. 3 becomes "3". With no stored
        // value (-1) an empty string is sent instead.
        int mCode = getMCode(applicationContext, AccountManager.getInstance().getAccount().getUid());
        String url = ApiUrls.buildBackClazzDataUrl(mCode != -1 ? "" + mCode : "");

        // If the response needs verification, VerifiedResponseParser deals with it, and
        // onVerificationDone reruns the whole fetch with the application context.
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(context, lifecycleOwner, new VerificationCallback() {

            @Override
            public void onVerificationDone() {
                retryLoad(applicationContext, lifecycleOwner);
            }

        }, true) {
            @Override
            public Result convert(String data) throws IOException {
                // Parsing here also writes the local tables and re-reads them, so the Result that
                // reaches onResponse already holds the stored list.
                return parseCourseResponse(applicationContext, AccountManager.getInstance().getAccount(), data);
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class).fetchUrlResult(url).enqueue(new Callback<Result>() {
            @Override
            public void onFailure(Call<Result> call, Throwable throwable) {
                for (CourseDetailListener lis : courseDetailListeners) {
                    if (lis != null) {
                        lis.onFailure(throwable.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccessful()) {
                    Result r = response.body();
                    List<Resource> courses = new ArrayList<>();
                    // Only status 1 carries data. Its list is copied and sorted by red count
                    // before any listener sees it.
                    if (r != null && r.getStatus() == 1) {
                        List<Resource> resourceList = (List<Resource>) r.getData();
                        courses.addAll(resourceList);
                        ResourceRedCountManager.getInstance().sortByRedCountLegacy(courses);
                    }

                    // Each listener triggers its own tree rebuild. Its list holds the unattached
                    // resources from buildCourseTree followed by all the sorted courses. A null
                    // body skips every listener.
                    for (CourseDetailListener lis : courseDetailListeners) {
                        if (lis != null && r != null) {
                            if (r.getStatus() == 1) {

                                List<Resource> resources = new ArrayList<>();
                                buildCourseTree(resources, courses);
                                resources.addAll(courses);

                                lis.onSuccess(resources, r.getMessage(), r);
                            } else {
                                lis.onFailure(r.getMessage());
                            }
                        }
                    }
                    // The refresh event and the notifier run after the listeners for every
                    // HTTP-successful response, whatever its status.
                    EventBus.getDefault().post(new RefreshEvent(null));
                    ResourceRefreshNotifier.getInstance().notifyRefresh();
                } else {
                    // The error body is read once before the loop, and any exception stops the
                    // listeners.
                    try {
                      String errorMsg = response.errorBody().string();
                      for (CourseDetailListener lis : courseDetailListeners) {
                        if (lis != null) {
                            lis.onFailure(errorMsg);
                        }
                      }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the unsuccessful-status path reloads red counts; the success path does
                    // not.
                    ResourceRefreshNotifier.getInstance().notifyRefresh();
                    ResourceRedCountManager.getInstance().loadRedCounts(applicationContext);
                }
            }
        });
    }

    /**
     * Turns the raw body into a Result and, on result 1, rewrites the stored course and home
     * tables for the account. When the JSON has an error key, the status stays 0 with only the raw
     * data set. Any other result code gives status 0 with the errorMsg text, and any exception
     * gives status 0 with a message from ImageLoader2.
     */
    public final Result parseCourseResponse(Context context, Account account, String responseString) {
        Result result = new Result();
        result.setStatus(0);
        result.setRawData(responseString);
        try {
            JSONObject resourceJSObj = new JSONObject(responseString);
            if (resourceJSObj.has("error")) {
                return result;
            }
            // A missing result field reads as -1 and takes the failure branch.
            int resultCode = resourceJSObj.optInt("result", -1);
            if (resultCode == 1) {
                List<Resource> resources = new ArrayList<>();

                JSONArray channelList = resourceJSObj.optJSONArray("channelList");

                if (channelList != null) {
                    for (int i = 0; i < channelList.length(); ++i) {
                        JSONObject js = channelList.optJSONObject(i);
                        Resource resource = ResourceJsonParser.toResource(js);
                        // Each parsed course is tagged with the account uid, so replaceAll stores
                        // it under that user.
                        resource.setOwner(account.getUid());
                        resources.add(resource);
                    }
                }
                HomeResourceDao homeResourceDao = new HomeResourceDao(context);
                List<HomeResource> homeResourceList = homeResourceDao.listResources(account.getUid());
                List<HomeResource> keptResources = new ArrayList<>();

                // Refresh the stored json of home entries; drop entries no longer in the list.
                for (HomeResource homeResource : homeResourceList) {
                    // A home entry is kept only when both its cataid and its key match a
                    // downloaded resource. The scan is nested, so its cost grows with home entries
                    // times courses.
                    boolean found = false;
                    for (Resource r : resources) {
                        if (StringUtils3.isEqual(homeResource.getCataid(), r.getCataid())
                                && StringUtils3.isEqual(homeResource.getKey(), r.getKey())) {
                            homeResource.setResourceJson(GsonHolder.gson().toJson(r));
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        homeResourceDao.deleteResource(homeResource.getUserId(), homeResource.getCataid(), homeResource.getKey());
                    } else {
                        keptResources.add(homeResource);
                    }
                }

                // Only the entries still in the list are written back.
                homeResourceDao.replaceResources(account.getUid(), keptResources);

                CourseResourceDao resourceDao = new CourseResourceDao(context);
                // Pinned resources (topsign 1) take their position in the server list as their
                // order; all others get 0. For topsign values 1, 0, 1 the orders become 0, 0, 2.
                for (int i = 0; i < resources.size(); ++i) {
                    Resource r = resources.get(i);
                    if (r.getTopsign() == 1) {
                        r.setOrder(i);
                    } else {
                        r.setOrder(0);
                    }
                }
                // replaceAll stores the new list for this uid and the chat course cache is then
                // cleared. The list handed back is re-read from the table rather than taken from
                // the parsed objects.
                resourceDao.replaceAll(account.getUid(), resources);
                ChatCourseManager.getInstance(context).clearChatCourseInfos();
                List<Resource> allResources = resourceDao.listByUser(account.getUid());
                resources.clear();
                resources.addAll(allResources);
                result.setStatus(1);
                result.setMessage(resourceJSObj.optString("msg"));
                result.setData(resources);


                // A missing mcode reads as 0 and is still stored, so the next fetch sends "0"
                // rather than an empty value.
                int mCode = resourceJSObj.optInt("mcode");
                saveMCode(context, account.getUid(), mCode);

            } else
                {
                    result.setStatus(0);
                    result.setMessage(resourceJSObj.optString("errorMsg"));
                }
            } catch(Exception e){
                e.printStackTrace();
                result.setStatus(0);
                result.setMessage(ImageLoader2.getErrorMessage(context, e));
            }
            return result;
        }

    public void removeCourseDetailListener(CourseDetailListener courseDetailListener) {
        courseDetailListeners.remove(courseDetailListener);
    }

    public void removeCourseLoadListener(CourseLoadListener courseLoadListener) {
        courseLoadListeners.remove(courseLoadListener);
    }

    public void removeElectiveListener(ElectiveListener electiveListener) {
        electiveListeners.remove(electiveListener);
    }

    /**
     * Adding the same listener twice has no effect, because the set holds each listener only once;
     * the same holds for the other add methods.
     */
    public void addResourceListener(ResourceChangeListener resourceChangeListener) {
        resourceListeners.add(resourceChangeListener);
    }

    public void addCourseDetailListener(CourseDetailListener c) {
        courseDetailListeners.add(c);
    }

    public void addCourseLoadListener(CourseLoadListener l) {
        courseLoadListeners.add(l);
    }

    /**
     * Each registration also starts a server check, and its answer goes to every registered
     * elective listener, not only the new one.
     */
    public void addElectiveListener(final ElectiveListener listener) {
        electiveListeners.add(listener);

        checkElectiveCourse();
    }

    /**
     * Sends the delete-assistant-or-teacher request with the current account's puid and reports
     * the outcome through the callback. One Result is created per call and filled inside the
     * callback. After verification the method runs again with the same arguments and creates a new
     * Result.
     */
    public final void requestCourseInfo(Resource resource, OperationCallback callback, Context context, LifecycleOwner lifecycleOwner, int role, String cpi, String deleteCpi) {
        if (callback != null) {
            callback.onPrepare(resource);
        }

        Result result = new Result();

        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(context, lifecycleOwner, new VerificationCallback() {

            @Override
            public void onVerificationDone() {
                requestCourseInfo(resource, callback, context, lifecycleOwner, role, cpi, deleteCpi);
            }

        }) {
            @Override
            public CourseBaseResponse convert(String data) throws IOException {
                return GsonHolder.gson().fromJson(data, CourseBaseResponse.class);
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .deleteAssistantOrTeacherWithSelf(cpi, deleteCpi, AccountManager.getInstance().getAccount().getPuid(), 1, deleteCpi)
                .enqueue(new Callback<CourseBaseResponse>() {
                    @Override
                    public void onFailure(Call<CourseBaseResponse> call, Throwable throwable) {
                        result.setStatus(0);
                        result.setMessage(throwable.getMessage());

                        if (callback != null) {
                            callback.onResult(resource, result);
                        }
                    }

                    @Override
                    public void onResponse(Call<CourseBaseResponse> call, Response<CourseBaseResponse> baseResponse) {
                        // A response that is not HTTP-successful reports status 0 to the callback.
                        if (baseResponse.isSuccessful()) {
                            CourseBaseResponse response = baseResponse.body();
                            if(response != null) {
                                // A true status maps to 1 and false to 0, both carrying the server
                                // msg. A null body gives status 0 with no message.
                                if (response.isStatus()) {
                                    result.setStatus(1);
                                    result.setMessage(response.getMsg());
                                } else {
                                    result.setStatus(0);
                                    result.setMessage(response.getMsg());
                                }

                                if (callback != null) {
                                    callback.onResult(resource, result);
                                }
                            } else {
                                if(callback != null) {
                                    result.setStatus(0);
                                    callback.onResult(resource, result);
                                }
                            }
                        } else {
                            // An unsuccessful HTTP status gives status 0 with no message.
                            result.setStatus(0);
                            if (callback != null) {
                                callback.onResult(resource, result);
                            }
                        }
                    }
                });
    }

    public MoveCallback getMoveCallback() {
        return moveCallback;
    }

    public void setMoveCallback(MoveCallback moveCallback) {
        this.moveCallback = moveCallback;
    }

    /**
     * Follows parent links up to the first resource with no parent. For a tree from
     * buildCourseTree that is rootResource; an unattached resource returns itself.
     */
    public static Resource findRoot(Resource resource) {
        if (resource.getParent() == null) {
            return resource;
        }
        return findRoot(resource.getParent());
    }

    public void clearMoveCallback() {
        this.moveCallback = null;
    }

    // Breadth-first search of the folder tree starting at the root.
    public Resource findResource(Resource folder, String cataid, String key) {
        // Returns null until buildCourseTree has created the root.
        if (rootResource == null) {
            return null;
        }

        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(rootResource);
        // Only the root is matched when it is dequeued; every other resource is matched while its
        // parent's children are scanned, and only folder-cataid children are queued. E.g. for root
        // → folder F → course C, C is found while F's children are scanned, after all root
        // children have been checked.
        while (queue.size() != 0) {
            Resource resource = queue.poll();
            if (StringUtils3.isEqual(resource.getCataid(), cataid)
                    && StringUtils3.isEqual(resource.getKey(), key)) {
                return resource;
            }

            if (resource.getSubResource() == null) {
                continue;
            }

            for (Resource r : resource.getSubResource()) {
                if (StringUtils3.isEqual(r.getCataid(), cataid)
                        && StringUtils3.isEqual(r.getKey(), key)) {
                    return r;
                }

                if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                    queue.add(r);
                }
            }
        }

        return null;
    }

    /**
     * Looks only at the root's direct children and compares the key alone. Objects.equals lets a
     * null key match a child whose key is null. rootResource must already exist, or this throws
     * NullPointerException.
     */
    public Resource findSubResource(String cataId, final String key) {
        for (Resource input : rootResource.getSubResource()) {
            if (Objects.equals(key, input.getKey())) {
                return input;
            }
        }
        return null;
    }

    /**
     * Returns the live list that the next buildCourseTree clears and refills.
     */
    public List<Resource> getCourseList() {
        return courseList;
    }

    public Resource getRootResource() {
        return rootResource;
    }

    /**
     * Moves the given courses into the folder on the server. Each Clazz becomes a type 1 item with
     * course, class and cpi ids, and each Course a type 0 item with classId 0; resources with any
     * other content are left out. Guests get no callback. An exception while building the request
     * is printed, and the callback is not called.
     */
    public void moveCoursesToFolder(Context context, LifecycleOwner lifecycleOwner, final Resource resource,
                                    final List<Resource> resources,
                                    final OperationCallback callback) {
        if (AccountManager.getInstance().isGuest())
            return;

        final Context applicationContext = context.getApplicationContext();

        try {
            JSONArray jsonArray = new JSONArray();
            for (Resource r : resources) {
                Object contents = r.getContents();
                JSONObject jsonObject = new JSONObject();
                if (contents instanceof Clazz) {
                    Clazz clazz = (Clazz) contents;
                    String cpi = clazz.cpi;
                    jsonObject.put("type", 1);
                    jsonObject.put("courseId", clazz.course.id);
                    jsonObject.put("classId", clazz.id);
                    jsonObject.put("cpi", cpi);
                    jsonArray.put(jsonObject);

                } else if (contents instanceof Course) {
                    Course course = (Course) contents;
                    String cpi = course.cpi;
                    jsonObject.put("type", 0);
                    jsonObject.put("courseId", course.id);
                    jsonObject.put("classId", 0);
                    jsonObject.put("cpi", cpi);
                    jsonArray.put(jsonObject);
                }
            }

            if (callback != null) {
                callback.onPrepare(resource);
            }

            Map<String, String> map = new HashMap<>();
            // catalogId is the target folder's FolderInfo cfid as text; for the root built by
            // createRootResource that is "-1".
            map.put("catalogId", "" + ResourceHelper.getFolderInfo(resource).getCfid());
            map.put("myCourseIds", "" + jsonArray.toString());

            final Context parseContext = applicationContext;

            new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(context,
                    lifecycleOwner, new VerificationCallback() {
                @Override
                public void onVerificationDone() {
                    // The retry rebuilds the item array from the same resources and calls
                    // onPrepare again.
                    moveCoursesToFolder(context, lifecycleOwner, resource, resources, callback);
                }
            }) {
                @Override
                public Result convert(String data) throws IOException {
                    Result result = new Result();
                    result.setRawData(data);

                    DataParser.parseResultStatus(parseContext, result);

                    return result;
                }
            }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .batchMoveCourses(map)
                    .enqueue(new Callback<Result>() {
                        @Override
                        public void onFailure(Call<Result> call, Throwable throwable) {
                            Result result = new Result();
                            result.setStatus(0);
                            result.setMessage(throwable.getMessage());
                            if (callback != null) {
                                callback.onResult(resource, result);
                            }
                        }

                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            // A response that is not HTTP-successful reports status 0 to the
                            // callback.
                            if (response.isSuccessful()) {
                                // The converted body goes to the callback unchanged, so its status
                                // is whatever DataParser.parseResultStatus set.
                                Result result = response.body();
                                if (callback != null) {
                                    callback.onResult(resource, result);
                                }
                            } else {
                                Result result = new Result();
                                result.setStatus(0);
                                if (callback != null) {
                                    callback.onResult(resource, result);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same item array and folder catalogId as moveCoursesToFolder, but to the
     * reorderBatch endpoint through a plain Retrofit client with a String body and no verification
     * step. Only an HTTP-successful response reaches onResult; a network failure or any other
     * status reports nothing after onPrepare.
     */
    public void addCoursesToFolder(Context context, Resource resource,
                                   List<Resource> resources,
                                   final OperationCallback callback) {
        if (AccountManager.getInstance().isGuest())
            return;

        final Context applicationContext = context.getApplicationContext();

        try {
            JSONArray jsonArray = new JSONArray();
            for (Resource r : resources) {
                Object contents = r.getContents();
                JSONObject jsonObject = new JSONObject();
                if (contents instanceof Clazz) {
                    Clazz clazz = (Clazz) contents;
                    String cpi = clazz.cpi;
                    jsonObject.put("type", 1);
                    jsonObject.put("courseId", clazz.course.id);
                    jsonObject.put("classId", clazz.id);
                    jsonObject.put("cpi", cpi);
                    jsonArray.put(jsonObject);

                } else if (contents instanceof Course) {
                    Course course = (Course) contents;
                    String cpi = course.cpi;
                    jsonObject.put("type", 0);
                    jsonObject.put("courseId", course.id);
                    jsonObject.put("classId", 0);
                    jsonObject.put("cpi", cpi);
                    jsonArray.put(jsonObject);
                }
            }

            if (callback != null) {
                callback.onPrepare(null);
            }

            Map<String, String> map = new HashMap<>();
            map.put("catalogId", "" + ResourceHelper.getFolderInfo(resource).getCfid());
            map.put("myCourseIds", "" + jsonArray.toString());

            final Context parseContext = applicationContext;
            final Result result = new Result();
            RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .reorderBatch(map)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if(response.isSuccessful()) {
                                String body = response.body();
                                // An empty body leaves the Result in its default state, and that
                                // Result is still delivered.
                                if (!StringUtils3.isEmpty(body)) {
                                    result.setRawData(body);
                                    DataParser.parseResultStatus(parseContext, result);
                                }
                                if (callback != null) {
                                    callback.onResult(null, result);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the left-slip URL built from the ids, role, cpi and folder cfid, then reports the
     * parsed Result. A network failure gives status 0 with the exception message. An unsuccessful
     * HTTP status reports nothing after onPrepare.
     */
    public void subscribeCourse(final Resource resource, final OperationCallback callback, final Context context, final LifecycleOwner lifecycleOwner, final int role, final String courseId, final String classId, final String cpi, final long cfid) {

        String url = ApiUrls.leftSlipUrl(courseId, classId, cfid, role, cpi);

        if (callback != null) {
            callback.onPrepare(resource);
        }

        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(context, lifecycleOwner, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                subscribeCourse(resource, callback, context, lifecycleOwner, role, courseId, classId, cpi, cfid);
            }
        }) {
            @Override
            public Result convert(String data) throws IOException {
                Result result = new Result();
                result.setRawData(data);

                DataParser.parseResultStatus(context, result);

                return result;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlResult(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(t.getMessage());
                        if (callback != null) {
                            callback.onResult(resource, result);
                        }
                    }

                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            if (callback != null) {
                                callback.onResult(resource, result);
                            }
                        }
                    }
                });

    }

    /**
     * Uses the same left-slip URL with cfid 0 and an empty cpi; a teacher gets role 0 and anyone
     * else role 1. Null chat info returns before onStart.
     */
    public void loadChatCourseInfo(final ChatCourseInfo chatCourseInfo, final JoinCallback callback, final Context context, final LifecycleOwner lifecycleOwner) {
        if (chatCourseInfo == null)
            return;

        String url = ApiUrls.leftSlipUrl(chatCourseInfo.getCourseid(), chatCourseInfo.getClassid(), 0, chatCourseInfo.isTeacher() ? 0 : 1, "");

        if (callback != null) {
            callback.onStart();
        }

        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(context, lifecycleOwner, new VerificationCallback() {

            @Override
            public void onVerificationDone() {
                loadChatCourseInfo(chatCourseInfo, callback, context, lifecycleOwner);
            }
        }) {
            @Override
            public Result convert(String data) throws IOException {
                Result result = new Result();
                result.setRawData(data);

                DataParser.parseResultStatus(context, result);

                return result;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlResult(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        // A network failure delivers a Result with no status or message set.
                        Result result = new Result();
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }

                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            if (callback != null) {
                                callback.onResult(result);
                            }
                        }
                    }
                });

    }

    /**
     * Checks the cache on a new thread and downloads only when this account has no cached courses.
     * Guests are not filtered here, but fetchCourses returns for them itself. Any throwable, such
     * as a missing account, is printed and ends the thread.
     */
    public void fetchCoursesIfEmpty(final Context context, final LifecycleOwner lifecycleOwner) {
        if(context == null) {
            return;
        }

        final Context applicationContext = context.getApplicationContext();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Resource> resources = CourseResourceDao.getInstance(applicationContext)
                            .listByUser(AccountManager.getInstance().getAccount().getUid());
                    if(resources.isEmpty()) {
                        MyCourseManager.getInstance().fetchCourses(applicationContext, lifecycleOwner);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    /**
     * Picks the request from the parsed content. A Clazz subscribes with role 1 and its class id.
     * A Course with a nonzero roletype subscribes with role 0 and no class id. A Course with
     * roletype 0 goes to requestCourseInfo with the course id as cpi and the course cpi as
     * deleteCpi. A FolderInfo subscribes with role 2, its cfid and its cpi. Other content makes no
     * request and no callback.
     */
    public void subscribeItem(Context context, LifecycleOwner lifecycleOwner, final Resource item, final OperationCallback listener) {
        if (AccountManager.getInstance().isGuest())
            return;

        final Context applicationContext = context.getApplicationContext();
        // The content comes from parseContentByCataid here, while the batch methods read
        // getContents.
        Object contents = ResourceClassBridge.parseContentByCataid(item);
        if (contents instanceof Clazz) {
            Clazz clazz = (Clazz) contents;
            String courseId = clazz.course.id;
            String classId = clazz.id;
            String cpi = clazz.cpi;
            int role = 1;
            subscribeCourse(item, listener, applicationContext, lifecycleOwner, role, courseId, classId, cpi, 0);

        } else if (contents instanceof Course) {
            Course course = (Course) contents;
            String courseId = course.id;
            String cpi = course.cpi;
            if (course.roletype != 0) {
                subscribeCourse(item, listener, applicationContext, lifecycleOwner, 0, courseId, null, cpi, 0);
            } else {
                requestCourseInfo(item, listener, applicationContext, lifecycleOwner, 0, courseId, cpi);
            }

        } else if (contents instanceof FolderInfo) {
            FolderInfo fi = (FolderInfo) contents;
            long cfid = fi.getCfid();
            String courseId = null, classId = null;
            String cpi = fi.getCpi();
            int role = 2;
            subscribeCourse(item, listener, applicationContext, lifecycleOwner, role, courseId, classId, cpi, cfid);
        }
    }

    /**
     * Sends the serialized courses to the batch delete endpoint with no catalogId. A network
     * failure reports status 0 with the exception message. An unsuccessful HTTP status reports
     * nothing. A successful empty body delivers the default Result.
     */
    public void saveCourseList(Context context, List<Resource> resources, final OperationCallback callback) {
        if (AccountManager.getInstance().isGuest())
            return;

        final Context applicationContext = context.getApplicationContext();

        try {
            JSONArray jsonArray = new JSONArray();
            for (Resource r : resources) {
                Object contents = r.getContents();
                JSONObject jsonObject = new JSONObject();
                if (contents instanceof Clazz) {
                    Clazz clazz = (Clazz) contents;
                    jsonObject.put("type", 1);
                    jsonObject.put("courseId", clazz.course.id);
                    jsonObject.put("classId", clazz.id);
                    jsonObject.put("cpi", clazz.cpi);
                    jsonArray.put(jsonObject);

                } else if (contents instanceof Course) {
                    Course course = (Course) contents;
                    jsonObject.put("type", 0);
                    jsonObject.put("courseId", course.id);
                    jsonObject.put("classId", 0);
                    jsonObject.put("cpi", course.cpi);
                    jsonArray.put(jsonObject);
                }
            }

            final MultipartEntity reqEntity = new MultipartEntity();
            StringBody body = new StringBody(jsonArray.toString(), Charset.forName("UTF-8"));
            reqEntity.addPart("myCourseIds", body);

            if (callback != null) {
                callback.onPrepare(null);
            }

            Map<String, String> map = new HashMap<>();
            map.put("myCourseIds", "" + jsonArray.toString());

            final Context parseContext = applicationContext;
            final Result result = new Result();
            RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .batchDeleteCourses(map)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            result.setStatus(0);
                            result.setMessage(t.getMessage());
                            if (callback != null) {
                                callback.onResult(null, result);
                            }
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if(response.isSuccessful()) {
                                String body = response.body();
                                if (!StringUtils3.isEmpty(body)) {
                                    result.setRawData(body);
                                    DataParser.parseResultStatus(parseContext, result);
                                }
                                if (callback != null) {
                                    callback.onResult(null, result);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the order of a folder's courses: the listed courses are sent in their list order to
     * the batch reorder endpoint, in the same item form as a batch move.
     */
    public void reorderCourses(Context context, final Resource folder, List<Resource> resources, final OperationCallback callback) {
        if (AccountManager.getInstance().isGuest())
            return;

        final Context parseContext = context.getApplicationContext();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Resource r : resources) {
                Object contents = r.getContents();
                JSONObject jsonObject = new JSONObject();
                if (contents instanceof Clazz) {
                    Clazz clazz = (Clazz) contents;
                    jsonObject.put("type", 1);
                    jsonObject.put("courseId", clazz.course.id);
                    jsonObject.put("classId", clazz.id);
                    jsonObject.put("cpi", clazz.cpi);
                    jsonArray.put(jsonObject);
                } else if (contents instanceof Course) {
                    Course course = (Course) contents;
                    jsonObject.put("type", 0);
                    jsonObject.put("courseId", course.id);
                    jsonObject.put("classId", 0);
                    jsonObject.put("cpi", course.cpi);
                    jsonArray.put(jsonObject);
                }
            }
            if (callback != null) {
                callback.onPrepare(folder);
            }

            Map<String, String> map = new HashMap<>();
            map.put("catalogId", "" + ResourceHelper.getFolderInfo(folder).getCfid());
            map.put("myCourseIds", jsonArray.toString());

            final Result result = new Result();
            RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .reorderBatch(map)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            result.setStatus(0);
                            result.setMessage(t.getMessage());
                            if (callback != null) {
                                callback.onResult(folder, result);
                            }
                        }

                        // Unlike addCoursesToFolder, onResult runs for every response: an
                        // unsuccessful status or an empty body delivers the Result untouched, and
                        // only a parsed body sets its status.
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String body = response.body();
                            if (response.isSuccessful() && !StringUtils3.isEmpty(body)) {
                                result.setRawData(body);
                                DataParser.parseResultStatus(parseContext, result);
                            }
                            if (callback != null) {
                                callback.onResult(folder, result);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives tree edits through the notify methods, on whichever thread called them.
     */
    public interface ResourceChangeListener {

        void onItemsAdded(Resource folder, List<Resource> resources);

        void onItemChanged(Resource resource);

        void onRefresh();

        void onItemCreated(Resource resource, Resource folder);

        void onItemsRemoved(List<Resource> resources);

        void onItemsMoved(Resource folder, List<Resource> resources);
    }

    /**
     * Receives the answer from checkElectiveCourse, already reduced to false for any missing or
     * unreadable value.
     */
    public interface ElectiveListener {
        void onElectiveResult(boolean elective);
    }
}
