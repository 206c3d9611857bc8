package com.elnoren.mobile.resource;

import android.content.Context;

import api.service.CourseApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import app.config.DomainConfig;
import app.resource.db.CourseResourceDao;
import app.net2.RetrofitProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceRedCountManager {
    public static ResourceRedCountManager instance;
    public static List<CourseRedCount> redCounts = new ArrayList<>();
    public static String lastUid;

    public int redCount = 0;
    public Set<OnRedCountListener> redCountListeners = new HashSet<>();
    public Set<OnRedCountChangedListener> redCountChangedListeners = new HashSet<>();
    public OnRefreshHomePageRedCountListener homePageRefreshListener;

    public ResourceRedCountManager() {
        lastUid = null;
        redCounts.clear();
    }

    public static ResourceRedCountManager getInstance() {
        if (instance == null) {
            synchronized (ResourceRedCountManager.class) {
                if (instance == null) {
                    instance = new ResourceRedCountManager();
                }
            }
        }
        return instance;
    }

    public List<CourseRedCount> getRedCounts() {
        return redCounts;
    }

    public int getRedCount(Resource item) {
        return sumRedCount(item);
    }

    public void resetRedCount() {
        redCount = 0;
    }

    @Deprecated
    public void sortByRedCountLegacy(List<Resource> resourcesOld) {
        List<Resource> newList = new ArrayList<>();
        Iterator<Resource> iterator = resourcesOld.iterator();
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            if (resource.getTopsign() == 1) {
                newList.add(resource);
                iterator.remove();
            }
        }
        iterator = resourcesOld.iterator();
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                newList.add(resource);
                iterator.remove();
            }
        }
        List<CourseRedCount> courseRedCounts = new ArrayList<>();
        courseRedCounts.addAll(redCounts);
        for (int i = 0; i < courseRedCounts.size(); i++) {
            CourseRedCount courseRedCount = courseRedCounts.get(i);
            if (courseRedCount == null || courseRedCount.getCount() <= 0) {
                continue;
            }
            iterator = resourcesOld.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
                    Object oContent = resource.getContents();
                    if (oContent instanceof Clazz) {
                        Clazz clazz = (Clazz) oContent;
                        if (StringUtils3.isEqual(clazz.id, courseRedCount.getClassId())) {
                            newList.add(resource);
                            iterator.remove();
                        }
                    }
                }
            }
        }
        newList.addAll(resourcesOld);
        resourcesOld.clear();
        resourcesOld.addAll(newList);
        newList.clear();
    }

    public static void sortResourceTree(Resource root) {
        ArrayDeque<Resource> deque = new ArrayDeque<>();
        deque.add(root);
        while (deque.size() != 0) {
            Resource resource = deque.poll();
            if (resource.getSubResource() == null) {
                resource.setSubResource(new ArrayList<Resource>());
            }
            sortByTopSign(resource.getSubResource());
            for (Resource sub : resource.getSubResource()) {
                if (StringUtils3.isEqual(sub.getCataid(), "100000017")) {
                    deque.add(sub);
                }
            }
        }
    }

    public static void sortByTopSign(List<Resource> resourcesOld) {
        List<Resource> newList = new ArrayList<>();
        //topsign == 1
        Iterator<Resource> iterator = resourcesOld.iterator();
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            if (resource.getTopsign() == 1) {
                newList.add(resource);
                iterator.remove();
            }
        }
        //create folder
        iterator = resourcesOld.iterator();
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                newList.add(resource);
                iterator.remove();
            }
        }
        newList.addAll(resourcesOld);
        //create folder in last
        List<Resource> lastList = new ArrayList<>();
        iterator = newList.iterator();
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                lastList.add(resource);
                iterator.remove();
            }
        }
        newList.addAll(lastList);
        lastList.clear();
        resourcesOld.clear();
        resourcesOld.addAll(newList);
        newList.clear();
    }

    public final int sumRedCount(Resource item) {
        if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
            int sum = 0;
            ArrayDeque<Resource> deque = new ArrayDeque<>();
            deque.add(item);
            while (deque.size() != 0) {
                Resource resource = deque.poll();
                List<Resource> subRes = resource.getSubResource();
                if (subRes != null) {
                    for (Resource sub : subRes) {
                        if (StringUtils3.isEqual(sub.getCataid(), "100000017")) {
                            deque.add(sub);
                        } else {
                            sum += getItemRedCount(sub);
                        }
                    }
                }
            }
            return sum;
        }
        return getItemRedCount(item);
    }

    public final int getItemRedCount(Resource item) {
        Object oContent = item.getContents();
        for (CourseRedCount courseRedCount : redCounts) {
            if (oContent instanceof Course) {
                return 0;
            } else if (oContent instanceof Clazz) {
                if (StringUtils3.isEqual(((Clazz) oContent).id, courseRedCount.getClassId())) {
                    return courseRedCount.getCount();
                }
            }
        }
        return 0;
    }

    public void loadRedCounts(final Context context) {

        final Account account = AccountManager.getInstance().getAccount();
        if (!StringUtils3.isEqual(account.getUid(), lastUid)) {
            redCounts.clear();
        }
        lastUid = account.getUid();

        if (AccountManager.getInstance().isGuest()) {
            redCounts.clear();
            redCount = 0;
            return;
        }

        final String url = ApiUrls.buildClassTaskCountUrl(account.getPuid());
        final Result result = new Result();
        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .fetchUrlPlain(url)
                .enqueue(new Callback<String>() {

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            String rawData = response.body();
                            if (!StringUtils3.isEmpty(rawData)) {
                                DataParser.parseList3(context, result, CourseRedCount.class);
                                if (result.getStatus() == 1) {
                                    if (!StringUtils3.isEqual(lastUid, account.getUid())) {
                                        return;
                                    }
                                    redCounts.clear();
                                    redCounts.addAll((List) result.getData());
                                    calcRedCount(context);

                                    Set<OnRedCountChangedListener> listeners = redCountChangedListeners;
                                    for (OnRedCountChangedListener l : listeners) {
                                        if (l != null) {
                                            l.onRedCountChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    public void loadTotalRedCount(Context context) {
        if (context != null && !AccountManager.getInstance().isGuest()) {
            String url = ApiUrls.buildCourseActiveCountUrl(AccountManager.getInstance().getAccount().getPuid());
            final Result result = new Result();
            RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                    .fetchUrlBody(url)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                String rawData = response.body();
                                result.setRawData(rawData);
                                if (!StringUtils3.isEmpty(rawData)) {
                                    try {
                                        JSONObject object = new JSONObject(result.getRawData());
                                        int status = object.optInt("status");
                                        if (status == 1) {
                                            JSONObject jsonObject = object.optJSONObject("data");
                                            redCount = jsonObject.optInt("allCount");

                                            Set<OnRedCountChangedListener> listeners = redCountChangedListeners;
                                            for (OnRedCountChangedListener l : listeners) {
                                                if (l != null) {
                                                    l.onRedCountChanged();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    public void addRedCountListener(OnRedCountListener listener) {
        this.redCountListeners.add(listener);
    }

    public void addRedCountChangedListener(OnRedCountChangedListener listener) {
        this.redCountChangedListeners.add(listener);
    }

    public void notifyRedCountListeners() {
        for (OnRedCountListener l : redCountListeners) {
            if (l != null) {
                l.onRedCountUpdated();
            }
        }
    }

    public final void calcRedCount(Context context) {

        int redCount = 0;
        if (!AccountManager.getInstance().isGuest()) {
            List<Resource> myCourseResources = CourseResourceDao.getInstance(context)
                    .listByUser(AccountManager.getInstance().getAccount().getUid());
            if (myCourseResources.isEmpty()) {
                List<CourseRedCount> list = getRedCounts();
                for (CourseRedCount c : list) {
                    redCount += c.getCount();
                }
            } else {
                for (Resource r : myCourseResources) {
                    if (StringUtils3.isEqual(r.getCataid(), "100000002")) {
                        redCount += getItemRedCount(r);
                    }
                }
            }
        }
        this.redCount = redCount;
    }

    public void setHomePageRefreshListener(OnRefreshHomePageRedCountListener listener) {
        this.homePageRefreshListener = listener;
    }

    public void removeRedCountListener(OnRedCountListener listener) {
        this.redCountListeners.remove(listener);
    }

    public void removeRedCountChangedListener(OnRedCountChangedListener listener) {
        this.redCountChangedListeners.remove(listener);
    }

    public interface OnRedCountListener {
        void onRedCountUpdated();
    }

    public interface OnRefreshHomePageRedCountListener {
        void onRefresh();
    }

    public interface OnRedCountChangedListener {
        void onRedCountChanged();
    }

    public void toggleTopSign(final Context context, final Resource resource,
                              final TopSignCallback callback) {
        String courseId = null;
        String clazzId = null;
        String cpi = null;

        Object oContent = resource.getContents();
        if (oContent instanceof Course) {
            courseId = ((Course) oContent).id;
            cpi = ((Course) oContent).cpi;
        } else if (oContent instanceof Clazz) {
            courseId = ((Clazz) oContent).course.id;
            clazzId = ((Clazz) oContent).id;
            cpi = ((Clazz) oContent).cpi;
        }
        if (StringUtils3.isEmpty(courseId) && StringUtils3.isEmpty(clazzId)) {
            return;
        }
        String url = ApiUrls.moveTopUrl(
                StringUtils3.isEmpty(courseId) ? "" : courseId,
                StringUtils3.isEmpty(clazzId) ? "" : clazzId,
                resource.getTopsign() == 0 ? 1 : 0, cpi);
        if (callback != null)
            callback.onStart();
        final Result result = new Result();
        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .fetchUrlHtml(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            String rawData = response.body();
                            result.setRawData(rawData);
                            DataParser.parseResultStatus(context, result);
                            if (result.getStatus() == 1) {
                                if (resource.getTopsign() == 0) {
                                    resource.setTopsign(1);
                                } else {
                                    resource.setTopsign(0);
                                }
                                CourseResourceDao.getInstance(context).updateTopSign(resource);
                            }
                            if (callback != null)
                                callback.onTopSignResult(resource, result);
                        }
                    }
                });
    }

    public interface TopSignCallback {
        void onTopSignResult(Resource resource, Result result);
        void onStart();
    }
}
