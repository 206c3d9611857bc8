/*
 * Holds the state behind a teacher's course screen: one Course, its CourseAuthority, and a flat
 * row list that mixes chapter units, one class header row and class rows. loadCourseData checks
 * how old the stored cookie timestamp is, may verify the cookie through the repository, and then
 * either fetches the course from the server (caching it as JSON) or falls back to that cache. Unit
 * and class loaders rebuild allItems and displayItems and publish displayItems through
 * unitItemsLiveData; in class mode (mode 1) with a stored keyword, displayItems is replaced by a
 * filtered subset of allItems. The remaining methods open activities, fragments or web pages built
 * from the current course. Almost every method reads course, so setCourse has to run before any
 * loader or launcher.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentLauncher;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.TDataList;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.persistence.CourseInfoRepository;
import com.elnoren.mobile.course.ui.AddUnitActivity;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.course.ui.CourseManageActivity;
import com.elnoren.mobile.course.ui.EditUnitActivity;
import com.elnoren.mobile.course.ui.TeacherUnitSearchActivity;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.config.FeatureFlags;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.content.GsonHolder;

import app.util4.SpUtils;

import app.course.api.CourseUrls;

import com.elnoren.mobile.ApiUrls;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;

import app.mirror.PanConfig;

import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends AndroidViewModel so getApplication() can supply the string and drawable resources used
 * for header entries and the class header label.
 */
public class TeacherUnitCourseViewModel extends AndroidViewModel {

    /**
     * Built in a fixed order: unit rows of type 153 first, then one header row of type 257, then
     * one row of type 256 per class. replaceUnitItems inserts at index 0 so that this order holds.
     */
    public List<UnitCourseItem> allItems = new ArrayList<>();//整个列表的数据包括章节和班级列表
    /**
     * The list object handed to unitItemsLiveData. It holds the same rows as allItems unless class
     * mode has filtered it. Because the list itself is posted, any later in-place change also
     * reaches anyone holding the posted value.
     */
    public List<UnitCourseItem> displayItems = new ArrayList<>();
    /**
     * Cleared and rebuilt on every filterByKeyword call. It holds the same item objects as
     * allItems, so fold changes made while filtering also change the units in allItems.
     */
    public List<UnitCourseItem> filteredItems = new ArrayList<>();//用于过滤显示数据的列表
    /**
     * Fed as a mediator by loadUnits, loadClazzList and loadUnitsAndRefresh, and posted to
     * directly by filterByKeyword and insertUnit. loadClazzList can post null, so observers must
     * handle a null list.
     */
    public MediatorLiveData<List<UnitCourseItem>> unitItemsLiveData = new MediatorLiveData<>();
    /**
     * Receives the course from loadCourseRemote or loadCourseLocal. The value is null when reading
     * the cached JSON throws.
     */
    public MediatorLiveData<Course> courseLiveData = new MediatorLiveData<>();
    /**
     * Receives the whole Resource2 for both success and error, so observers check its state
     * themselves.
     */
    public MediatorLiveData<Resource2<TData<CourseQrCode>>> qrLiveData = new MediatorLiveData<>();
    /**
     * Like qrLiveData, it forwards success and error as the Resource2 itself.
     */
    public MediatorLiveData<Resource2<CourseBaseResponse>> baseLiveData = new MediatorLiveData<>();
    /**
     * Posted once per loadAuthority call, with the same value that is stored in authority.
     */
    public MediatorLiveData<CourseAuthority> authorityLiveData = new MediatorLiveData<>();
    public MediatorLiveData<CloudMediaResponse> cloudMediaLiveData = new MediatorLiveData<>();
    /**
     * loadFlag only ever posts true, and only when the server status is 1.
     */
    public MediatorLiveData<Boolean> flagLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Data> dataLiveData = new MediatorLiveData<>();
    /**
     * Shared repository instance obtained in the constructor. Every network and cookie load goes
     * through it.
     */
    public CourseInfoRepository repository;
    /**
     * Supplied through setCourse. loadCourseRemote and loadCourseLocal replace the reference, so
     * code holding an older Course object does not see later updates.
     */
    public Course course;
    /**
     * Null until loadAuthority delivers a value. While it is null, buildHeaders adds only the two
     * fixed header entries.
     */
    public CourseAuthority authority;
    /**
     * removeCurrentClazzItem matches rows against this class's id.
     */
    public Clazz selectedClazz;//点击该班级，显示的是该班级信息
    public int mode;//模式选择，默认是章节模式，还可以有班级模式

    /**
     * Appended to the account puid. Together with the course id as key, it names the place where
     * loadCourseRemote stores the course JSON and where loadCourseLocal reads it back.
     */
    public static final String COURSE_CLASS_LIST_SUFFIX = "_course_class_list";
    /**
     * Set only inside filterByKeyword, and only when StringUtils3 reports the keyword non-empty.
     * Later rebuilds in class mode re-apply it.
     */
    public String keyword;//记录搜索过的关键字

    public TeacherUnitCourseViewModel(@NonNull Application application) {
        super(application);
        repository = CourseInfoRepository.getInstance();
    }

    /**
     * 构建教师课程章节项,并设置默认的展开项
     */
    public final List<UnitCourseItem> buildUnitItems(List<CourseUnit> listUnit, int spreadIndex) {
        // Mutates the given CourseUnit objects: it sets their fold state and replaces their child
        // list.
        List<UnitCourseItem> items = new ArrayList<>();
        // Only the unit at spreadIndex is unfolded. For example, with three units and spreadIndex
        // 0, the first is open and the other two are folded. A spreadIndex of -1 or past the end
        // leaves every unit folded.
        for (int i = 0; i < listUnit.size(); i++) {
            CourseUnit unit = listUnit.get(i);
            UnitCourseItem item = new UnitCourseItem();
            item.setType(153);
            if (i == spreadIndex) {
                unit.setFold(false);//指定项默认展开
            } else {
                unit.setFold(true);
            }
            // Each unit gets its own new header list, built from the authority at this moment.
            // Units built before loadAuthority finishes therefore lack the optional resource and
            // homework entries.
            unit.setChildList(buildHeaders());//添加项数据
            item.setUnit(unit);
            items.add(item);
        }
        return items;
    }

    /**
     * Removes at most one class row, the first one whose clazz id equals selectedClazz.id. If
     * selectedClazz is null, nothing is removed.
     */
    public void removeCurrentClazzItem() {
        Iterator<UnitCourseItem> iterator = displayItems.iterator();
        while (iterator.hasNext()) {
            UnitCourseItem item = iterator.next();
            // Non-class rows are skipped before getClazz() is read, because only type 256 rows
            // carry a Clazz.
            if (item.getType() != 256) {
                continue;
            }
            if (selectedClazz != null && Objects.equals(selectedClazz.id, item.getClazz().id)) {
                iterator.remove();
                break;
            }
        }
        // In class mode, displayItems is a filtered copy of allItems. The row must also leave
        // allItems, or the next filterByKeyword would bring it back. Outside class mode, only
        // displayItems changes.
        if (isClazzMode()) {
            Iterator<UnitCourseItem> allItemsIterator = allItems.iterator();
            while (allItemsIterator.hasNext()) {
                UnitCourseItem item = allItemsIterator.next();
                if (item.getType() != 256) {
                    continue;
                }
                if (selectedClazz != null && Objects.equals(selectedClazz.id, item.getClazz().id)) {
                    allItemsIterator.remove();
                    break;
                }
            }
            return;
        }
    }

    public MediatorLiveData<CourseAuthority> getAuthorityLiveData() {
        return authorityLiveData;
    }

    /**
     * Swaps in a new set of unit rows without touching the header or class rows.
     */
    public final void replaceUnitItems(List<CourseUnit> listUnit) {
        Iterator<UnitCourseItem> iterator = allItems.iterator();
        while (iterator.hasNext()) {
            UnitCourseItem item = iterator.next();
            if (item.getType() != 153) {
                continue;
            }
            iterator.remove();
        }

        // Old unit rows are removed from displayItems in both modes, so stale units never stay
        // visible next to the new ones.
        Iterator<UnitCourseItem> unitItemIterator = displayItems.iterator();
        while (unitItemIterator.hasNext()) {
            UnitCourseItem item = unitItemIterator.next();
            if (item.getType() != 153) {
                continue;
            }
            unitItemIterator.remove();
        }
        // The last unit is the one unfolded. With four units, spreadIndex is 3 and the fourth
        // opens. An empty list gives -1, which adds nothing.
        List<UnitCourseItem> items = buildUnitItems(listUnit, listUnit.size() - 1);
        if (isClazzMode()) {
            // Inserting at index 0 keeps the units ahead of the header and class rows.
            // filterByKeyword then rebuilds displayItems from allItems and posts it.
            allItems.addAll(0, items);
            filterByKeyword(keyword);
        } else {
            // Outside class mode, the new rows go only into displayItems, again ahead of the
            // header.
            displayItems.addAll(0, items);
        }
    }

    /**
     * 拼接班级id
     */
    public final String joinClazzIds() {
        // Joins the ids of course.clazzList with commas and no trailing comma. Ids "a", "b" and
        // "c" give "a,b,c", and a single id "a" gives "a". A null or empty list returns the
        // initial value unchanged.
        String clazzIds = "";
        List<Clazz> clazzList = course.clazzList;
        if (clazzList == null || clazzList.isEmpty()) {
            return clazzIds;
        }
        Clazz clazz;
        for (int i = 0; i < clazzList.size(); i++) {
            clazz = clazzList.get(i);
            // Only the last id skips the separator.
            if (i == clazzList.size() - 1) {
                clazzIds = clazzIds + clazz.id;
            } else {
                clazzIds = clazzIds + clazz.id + ",";
            }
        }
        return clazzIds;
    }

    public void filterByKeyword(String keyWord) {
        // Returning early leaves filteredItems, displayItems and the stored keyword as they were,
        // and posts nothing.
        if (StringUtils3.isEmpty(keyWord)) {
            return;
        }
        this.keyword = keyWord;
        filteredItems.clear();
        //匹配到第一个班级时先插入班级标题
        int index = -1;
        // Matching uses String.contains, so it is a case-sensitive substring test. Units are
        // matched on unit name and classes on class name. The header row already in allItems is
        // skipped, because the filter adds its own header.
        for (UnitCourseItem item : allItems) {
            if (item.getType() == 153) {
                if (item.getUnit().getUnitName().contains(keyWord)) {
                    filteredItems.add(item);
                }
            } else if (item.getType() == 256) {
                if (item.getClazz().name.contains(keyWord)) {
                    // index counts matching classes, so a header is added only once, right before
                    // the first matching class. If no class matches, the filtered list has no
                    // header.
                    index++;
                    if (index == 0) {
                        // Both branches append the header at the end of the list as it is so far.
                        if (filteredItems.isEmpty()) {
                            filteredItems.add(createClazzHeader());
                        } else {
                            filteredItems.add(filteredItems.size(), createClazzHeader());
                        }
                    }
                    filteredItems.add(item);
                }
            }
        }

        // Only a unit that ends up first in the list is unfolded. For keyword "1" with units "Unit
        // 1" and "Unit 2" and class "Class 1", the result is [Unit 1, header, Class 1] with Unit 1
        // open. If no unit matches, every unit stays folded.
        for (int i = 0; i < filteredItems.size(); i++) {
            if (filteredItems.get(i).getType() == 153) {
                if (i == 0) {
                    filteredItems.get(i).getUnit().setFold(false);
                } else {
                    filteredItems.get(i).getUnit().setFold(true);
                }
            }
        }

        // displayItems is refilled rather than reassigned, so the list object that observers
        // already hold stays current.
        displayItems.clear();
        displayItems.addAll(filteredItems);
        // postValue is used because this runs from LiveData observers as well as direct calls. The
        // same list object is posted each time.
        unitItemsLiveData.postValue(displayItems);
    }

    /**
     * 获取课程信息
     */
    public void loadCourseData(LifecycleOwner owner, VerificationCallback callback) {
        // The stored timestamp defaults to 0, so on the first run the elapsed time always exceeds
        // the limit and the cookie is treated as stale.
        long lastCookieTime = SpUtils.getLong3(AppLifecycleManager.getInstance().getApplication(), "course", "last_update_cookie", 0L);
        // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. Once that has passed since the last
        // recorded check, the flag is cleared and the cookie is checked again.
        if (System.currentTimeMillis() - lastCookieTime > 30 * 60 * 1000L) {
            FeatureFlags.cookieValid = false;
        }

        if (!FeatureFlags.cookieValid) {
            // Mirror courses (isMirror == 1) check the cookie through loadCourseCookie(course),
            // and others use loadPassportCookie(). Both send their result to
            // onCookieCheckResponse, which chooses between the remote and local loads.
            if (course.isMirror == 1) {
                //检查通行证Cookie是否过期
                LiveData<Resource2<String>> livaData =
                        repository.loadCourseCookie(course);
                // This is a plain observe on owner, not a mediator source. It keeps firing until
                // the owner's lifecycle ends, and each emission runs the check again.
                livaData.observe(owner, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> apiResponse) {
                        onCookieCheckResponse(apiResponse, owner, callback);
                    }
                });
            } else {
                LiveData<Resource2<String>> livaData =
                        repository.loadPassportCookie();
                livaData.observe(owner, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> apiResponse) {
                        onCookieCheckResponse(apiResponse, owner, callback);
                    }
                });
            }
        } else {
            // A valid, recent cookie skips the check and goes straight to the server load.
            loadCourseRemote(owner, callback);
        }
    }

    /**
     * Takes unit rows that are already built, with no fold changes, and adds the header and one
     * row per class. course.clazzList must not be null, because the for-each loop would throw.
     */
    public void initUnitItems(List<UnitCourseItem> items) {
        displayItems.clear();
        allItems.clear();
        allItems.addAll(items);//章节数据

        UnitCourseItem item = createClazzHeader();
        allItems.add(item);//添加班级标题

        for (Clazz clazz : course.clazzList) {
            item = new UnitCourseItem();
            item.setClazz(clazz);
            item.setType(256);
            allItems.add(item);//添加班级数据
        }
        // displayItems starts with the same rows as allItems. In class mode, filterByKeyword then
        // replaces them with the matches, if a keyword is stored.
        displayItems.addAll(allItems);
        if (isClazzMode()) {
            filterByKeyword(keyword);
        }
    }

    public Course getCourse() {
        return course;
    }

    public CourseAuthority getAuthority() {
        return authority;
    }

    public void loadAuthority(LifecycleOwner owner, VerificationCallback callback) {
        // The application context comes from AppLifecycleManager rather than from
        // getApplication().
        LiveData<CourseAuthority> liveData =
                repository.loadAuthority(AppLifecycleManager.getInstance().getApplication(), course.id, owner, callback);
        // The source is removed after its first emission, so only one authority value is taken per
        // call. It is stored in the field so that later buildHeaders calls include the optional
        // entries.
        authorityLiveData.addSource(liveData, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                authority = courseAuthority;
                authorityLiveData.removeSource(liveData);
                authorityLiveData.postValue(authority);
            }
        });
    }

    /**
     * 从服务器获取课程数据并缓存
     */
    public final void loadCourseRemote(LifecycleOwner owner, VerificationCallback callback) {
        // Fetches the course for the current account puid and course id.
        LiveData<Resource2<Data<Course>>> liveData = repository.
                loadCourseData(AppLifecycleManager.getInstance().getApplication(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        course.id, owner, callback);
        courseLiveData.addSource(liveData, new Observer<Resource2<Data<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<Course>> apiResponse) {
                // Loading emissions are ignored, so the source stays attached until a final state
                // arrives.
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    // Only result 1 counts as success. Any other result, or an error, falls back
                    // to the cached copy through loadCourseLocal.
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        Course updateCourse = apiResponse.data.getData();//当前课程数据
                        //保持两种课程的区别
                        updateCourse.isMirror = course.isMirror;
                        updateCourse.fid = course.fid;

                        course = updateCourse;//更新课程数据
                        //删除缓存的班级数据
                        SpUtils.remove(AppLifecycleManager.getInstance().getApplication(),
                                AccountManager.getInstance().getAccount().getPuid()
                                        + COURSE_CLASS_LIST_SUFFIX,
                                updateCourse.id);
                        //重新缓存班级数据
                        SpUtils.putStringInSp(AppLifecycleManager.getInstance().getApplication(),
                                AccountManager.getInstance().getAccount().getPuid()
                                        + COURSE_CLASS_LIST_SUFFIX,
                                updateCourse.id, GsonHolder.gson().toJson(updateCourse));
                        // The source is detached only on success. The fallback paths leave it
                        // attached, so a later emission from the repository can still replace the
                        // cached course.
                        courseLiveData.removeSource(liveData);
                        courseLiveData.postValue(course);
                    } else {
                        loadCourseLocal();
                    }
                } else if (apiResponse.isError()) {
                    loadCourseLocal();
                }
            }
        });
    }

    public MediatorLiveData<Course> getCourseLiveData() {
        return courseLiveData;
    }

    /**
     * 获取教师课程的章节信息
     */
    public void loadUnits(LifecycleOwner owner, VerificationCallback callback) {
        // On success with result 1 and a non-null list, the units are rebuilt with the first unit
        // open. A non-1 result or an error posts class rows only. A success without a list posts
        // nothing and keeps the source attached.
        LiveData<Resource2<TDataList<CourseUnit>>> liveData =
                repository.loadCourseUnits(course.id, owner, callback);
        unitItemsLiveData.addSource(liveData, new Observer<Resource2<TDataList<CourseUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<CourseUnit>> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        if (apiResponse.data.getData() != null && apiResponse.data.getData().getList() != null) {
                            // applyUnits rebuilds both allItems and displayItems before
                            // displayItems is posted.
                            applyUnits(apiResponse.data.getData().getList());

                            unitItemsLiveData.removeSource(liveData);
                            unitItemsLiveData.postValue(displayItems);
                        }
                    } else {
                        // resetClazzItems drops every unit row and the header, so the screen still
                        // lists the course's classes.
                        unitItemsLiveData.postValue(resetClazzItems());
                    }
                } else if (apiResponse.isError()) {
                    unitItemsLiveData.postValue(resetClazzItems());
                }
            }
        });
    }

    public MediatorLiveData<Boolean> getFlagLiveData() {
        return flagLiveData;
    }

    public Clazz getClazz() {
        return selectedClazz;
    }

    public MediatorLiveData<Resource2<CourseBaseResponse>> getBaseLiveData() {
        return baseLiveData;
    }

    public MediatorLiveData<Data> getDataLiveData() {
        return dataLiveData;
    }

    /**
     * 构建章节课程默认添加项
     */
    public final List<HeaderItem> buildHeaders() {
        // Always starts with the ppt and chapter entries, in that order. The resource entry is
        // added when authority.getInformation() is 1, and the homework entry when
        // authority.getHomework() is 1. For example, information 1 and homework 0 gives [ppt,
        // chapter, resource]. A null authority gives just the two fixed entries.
        List<HeaderItem> headers = new ArrayList<>();
        // New HeaderItem objects are made on every call, so no two units share header objects.
        HeaderItem ppt = new HeaderItem(getApplication().getResources().getString(R.string.course_ppt),
                R.drawable.course_teacher_ppt);
        HeaderItem chapter = new HeaderItem(getApplication().getResources().getString(R.string.course_chapter),
                R.drawable.course_chapter_teacher);
        HeaderItem resource = new HeaderItem(getApplication().getResources().getString(R.string.course_teacher_resource),
                R.drawable.course_resources_teacher);
        HeaderItem homework = new HeaderItem(getApplication().getResources().getString(R.string.course_homework),
                R.drawable.course_homework_teacher);

        headers.add(ppt);
        headers.add(chapter);
        if (authority != null) {
            if (authority.getInformation() == 1) {
                //教师资源
                headers.add(resource);
            }
            if (authority.getHomework() == 1) {
                headers.add(homework);
            }
        }
        return headers;
    }

    public final void loadCourseLocal() {
        try {
            // Reads the JSON that loadCourseRemote stored for this account and course, with "" as
            // the default.
            String message = SpUtils.getString8(AppLifecycleManager.getInstance().getApplication(),
                    AccountManager.getInstance().getAccount().getPuid()
                            + COURSE_CLASS_LIST_SUFFIX, course.id, "");
            Course c = GsonHolder.gson().fromJson(message, Course.class);
            // When parsing yields null, the current course is posted unchanged, so observers still
            // get a value.
            if (c != null) {
                course = c;
                courseLiveData.postValue(course);
            } else {
                courseLiveData.postValue(course);
            }
        } catch (Exception e) {
            e.printStackTrace();
            courseLiveData.postValue(null);
        }
    }

    public MediatorLiveData<Resource2<TData<CourseQrCode>>> getQrLiveData() {
        return qrLiveData;
    }

    public List<UnitCourseItem> getFilteredItems() {
        return filteredItems;
    }

    public List<UnitCourseItem> getDisplayItems() {
        return displayItems;
    }

    /**
     * 重置列表数据 只保留班级数据
     */
    public final List<UnitCourseItem> resetClazzItems() {
        displayItems.clear();
        allItems.clear();
        for (Clazz clazz : course.clazzList) {
            UnitCourseItem item = new UnitCourseItem();
            item.setClazz(clazz);
            item.setType(256);
            allItems.add(item);
        }
        displayItems.addAll(allItems);
        if (isClazzMode()) {
            filterByKeyword(keyword);
        }
        return displayItems;
    }

    /**
     * 初始化教师课程章节展开数据 默认展开第一项
     */
    public void applyUnits(List<CourseUnit> listUnit) {
        displayItems.clear();
        allItems.clear();

        List<UnitCourseItem> items = buildUnitItems(listUnit, 0);
        UnitCourseItem item = createClazzHeader();
        allItems.addAll(items);//添加默认数据
        allItems.add(item);
        for (Clazz clazz : course.clazzList) {
            item = new UnitCourseItem();
            item.setClazz(clazz);
            item.setType(256);
            allItems.add(item);
        }
        displayItems.addAll(allItems);
        if (isClazzMode()) {
            filterByKeyword(keyword);
        }
    }

    /**
     * The header row uses type 257 and a placeholder CourseUnit with id "-1" and the localized
     * class label, so code that reads getUnit() on any row still gets a unit. insertUnit finds
     * this row by its type.
     */
    public final UnitCourseItem createClazzHeader() {
        UnitCourseItem item = new UnitCourseItem();
        item.setType(257);
        item.setUnit(new CourseUnit("-1", getApplication().getString(R.string.teache_unit_clazz_label)));
        return item;
    }

    /**
     * 获取当前列表内教师课程章节
     */
    public final List<UnitCourseItem> getUnitItems() {
        // Reads displayItems, so in filtered class mode only the matching units are returned. The
        // list is new, but its items are the same row objects.
        List<UnitCourseItem> items = new ArrayList<>();
        for (UnitCourseItem item : displayItems) {
            if (item.getType() == 153) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 获取章节数据 为了在删除数据之后数据能够更改
     */
    public MediatorLiveData<List<UnitCourseItem>> getUnitItemsLiveData() {
        return unitItemsLiveData;
    }

    /**
     * Counts only visible unit rows and returns true for two or more.
     */
    public boolean hasMultipleUnits() {
        int count = 0;
        for (UnitCourseItem item : displayItems) {
            if (item.getType() == 153) {
                count++;
            }
        }
        return count > 1;
    }

    public MediatorLiveData<CloudMediaResponse> getCloudMediaLiveData() {
        return cloudMediaLiveData;
    }

    public void loadCloudMedia() {
        // Builds a separate Retrofit client for the pan service, with MirrorTokenInterceptor added
        // and a converter that parses the body with Gson. The call runs asynchronously with
        // enqueue.
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody response) throws IOException {
                        // The whole body is read into a string before being parsed into
                        // CloudMediaResponse.
                        String object = response.string();
                        return GsonHolder.gson().fromJson(object, CloudMediaResponse.class);
                    }
                }).build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .getMediaInfoCall(AccountManager.getInstance().getAccount().getPuid(), "", course.objectid)
                .enqueue(new Callback<CloudMediaResponse>() {
                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        // Only a successful HTTP response posts a body, which may be null.
                        // Failures and unsuccessful responses post nothing, so observers just
                        // receive no value.
                        if (response.isSuccessful()) {
                            cloudMediaLiveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable t) {

                    }
                });
    }

    //检查cookie的有效性
    public final void onCookieCheckResponse(Resource2<String> apiResponse, LifecycleOwner owner, VerificationCallback callback) {
        // Loading is ignored. Only a successful response with a non-empty body can lead to the
        // remote load, and every other outcome loads the cached course.
        if (apiResponse.isLoading()) {

        } else if (apiResponse.isSuccess()) {
            if (!StringUtils3.isEmpty(apiResponse.data)) {
                try {
                    JSONObject jsonObject = new JSONObject(apiResponse.data);
                    // optBoolean returns false when "result" is missing or is not a boolean, so
                    // such bodies count as an invalid cookie.
                    boolean validate = jsonObject.optBoolean("result");
                    if (validate) {
                        // The timestamp is written only when the flag changes from false to true.
                        // The 30-minute window in loadCourseData therefore counts from the first
                        // successful check after expiry.
                        if (!FeatureFlags.cookieValid) {
                            FeatureFlags.cookieValid = true;
                            SpUtils.putLong(AppLifecycleManager.getInstance().getApplication(),
                                    "course", "last_update_cookie", System.currentTimeMillis());
                        }
                        loadCourseRemote(owner, callback);
                    } else {
                        loadCourseLocal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadCourseLocal();
                }
            } else {
                loadCourseLocal();
            }
        } else if (apiResponse.isError()) {
            loadCourseLocal();
        }
    }

    public void openWebCommonViewer(Fragment fragment, int key) {
        WebViewerParams params = new WebViewerParams();
        // The URL comes from the course id alone. The page is started for a result, so the
        // fragment gets key back in onActivityResult.
        String url = CourseUrls.getUnitIndexUrl(course.id);
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(fragment.getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        fragment.startActivityForResult(intent, key);
    }

    /**
     * Only mode 1 counts as class mode. The int field starts at 0, which leaves the view model in
     * unit mode by default.
     */
    public final boolean isClazzMode() {
        return mode == 1;
    }

    public void syncClazzIds() {
        // Reports the course id, isMirror, fid and the comma-joined class ids. With no classes,
        // the ids argument is whatever joinClazzIds returns for an empty list.
        String clazzIds = joinClazzIds();
        repository.reportCourseAccess(course.id, course.isMirror,
                course.fid, clazzIds);
    }

    public void openKnowledge(Activity activity, CourseUnit item) {
        Intent knowledgeIntent = new Intent(activity, TeacherCourseKnowledgeActivity.class);
        // The Parcelable cast selects that putExtra overload. At run time it throws
        // ClassCastException if the Course object is not Parcelable.
        knowledgeIntent.putExtra("course", (Parcelable) course);
        knowledgeIntent.putExtra("authority", authority);
        knowledgeIntent.putExtra("role", course.role);
        knowledgeIntent.putExtra("unitId", item.getUnitId());
        knowledgeIntent.putExtra("personId", course.personid);
        activity.startActivity(knowledgeIntent);
    }

    public void openClassTask(Activity activity, Clazz clazz) {
        Intent intent = new Intent(activity, ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        // This screen receives the authority under the key "courseAuthority", not the "authority"
        // key that the other launchers use.
        intent.putExtra("courseAuthority", authority);
        activity.startActivity(intent);
    }

    public void openClazzSort(Fragment fragment, int key) {
        Intent intent = new Intent(fragment.getContext(), ClazzSortActivity.class);
        // Only the course id is passed. The sort screen is started for a result with key.
        intent.putExtra("courseid", course.id);
        fragment.startActivityForResult(intent, key);
    }

    public void showPublishDialog(Activity activity, CourseUnit unit) {
        // The course id is substituted into the exam-teacher URL template, and the page opens with
        // a fixed title.
        String url = String.format(app.api2.ApiUrls.examTeacherUrl(), course.id);
        WebAppLauncher.launchWithTitle(activity, "已发放", url);
    }

    public void openCourseManage(Fragment fragment, int key) {
        // Mirror courses open the management page as a web page that returns no result to the
        // fragment. Other courses open CourseManageActivity for a result with key.
        if (course.isMirror == 1) {
            String url = String.format(app.api2.ApiUrls.courseManageUrl(), course.id);
            WebAppLauncher.launchWithTitle(fragment, "", url);
        } else {
            Intent managerIntent = new Intent(fragment.getContext(), CourseManageActivity.class);
            managerIntent.putExtra("authority", authority);
            managerIntent.putExtra("course", (Parcelable) course);
            fragment.startActivityForResult(managerIntent, key);
        }
    }

    public void loadQrCode(Clazz item, String courseId) {
        // Each call adds a new source. That source is removed after its first success or error, so
        // repeated calls do not pile up observers.
        LiveData<Resource2<TData<CourseQrCode>>> liveData = repository.loadQrCode(item, courseId);
        qrLiveData.addSource(liveData, new Observer<Resource2<TData<CourseQrCode>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<CourseQrCode>> apiResponse) {
                // Both success and error are forwarded as the Resource2 itself, so observers read
                // the state and the data from it. Loading emissions are ignored.
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    qrLiveData.removeSource(liveData);
                    qrLiveData.postValue(apiResponse);
                } else if (apiResponse.isError()) {
                    qrLiveData.removeSource(liveData);
                    qrLiveData.postValue(apiResponse);
                }
            }
        });
    }

    public void showStatistics(Activity activity, CourseUnit item) {
        // The statistics page is scoped to the first class of the course. Without classes, the
        // class id stays "".
        String clazzId = "";
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            clazzId = course.clazzList.get(0).id;
        }
        String url = "";
        // Mirror courses fill course id and class id into the mirror statistics template. Others
        // fill course id, class id and personid into the mobile index template, in that positional
        // order.
        if (course.isMirror == 1) {
            url = String.format(ApiUrls.mirrorCourseStatUrl(), course.id, clazzId);
        } else {
            url = String.format(app.api2.ApiUrls.mobileIndexUrl(), course.id, clazzId, course.personid);
        }
        WebAppLauncher.launchWithTitle(activity, activity.getResources().getString(R.string.course_statistics), url);
    }

    public void openBbs(Activity activity, CourseUnit item) {
        // Passes the course, its bbsid and its full class list to the helper that builds the topic
        // list intent.
        Intent intent = GroupUtils.createCourseTopicListIntent(activity, null, course.bbsid,
                null, course, 1, -1, course.clazzList);
        activity.startActivity(intent);
    }

    public void showInfoDialog(Activity activity, CourseUnit item) {
        // The course id is substituted into the publish-list URL template, which opens with an
        // empty title.
        String url = String.format(app.api2.ApiUrls.publishListUrl(), course.id);
        WebAppLauncher.launchWithTitle(activity, "", url);
    }

    public void openWebViewer(Activity activity) {
        WebViewerParams params = new WebViewerParams();
        // Opens the course page URL built from the course id in WebAppViewerActivity. No result is
        // returned.
        String url = ApiUrls.scannerCoursePageUrl(course.id);
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    public void openNotices(Activity activity, CourseUnit unit) {
        ArrayList<Clazz> clazzList = this.course.clazzList;
        // Notices need at least one class. When the list is null or empty, a toast asks the user
        // to create a class first, and no fragment opens.
        if (clazzList != null && !clazzList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("kw", "");
            bundle.putString("courseId", this.course.id);
            bundle.putString("courseName", this.course.name);
            bundle.putSerializable("isMirror", this.course.isMirror);
            // The fragment gets a copy of the class list made by CourseHelper.copyClazzList, not
            // course.clazzList itself.
            bundle.putParcelableArrayList("clazzList", CourseHelper.copyClazzList(course));
            FragmentLauncher.startFragment(activity, NoticeListFragment.class, bundle);
        } else {
            CxToast.makeText(activity, "请先新建班级").show();
        }
    }

    public void openClassPpt(Activity activity, CourseUnit unit) {
        Intent intent = new Intent(activity, ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("unitId", unit.getUnitId());
        activity.startActivity(intent);
    }

    public void openCourseData(Activity activity, CourseUnit unit) {
        // Mirror courses open a web data page built with an empty class id and "t". Others open
        // the native data screen with the course ids, name, personid and the unit id.
        if (course.isMirror == 1) {
            String url = CourseUrls.getClassDataUrl(course.id, "", "t");
            WebAppLauncher.launchWithTitle(activity, "", url);
        } else {
            Intent intent = new Intent(activity, TeacherCourseDataActivity.class);
            intent.putExtra("courseId", course.id);
            intent.putExtra("mappingCourse", course.mappingcourseid);
            intent.putExtra("courseName", course.name);
            intent.putExtra("person_id", course.personid);
            intent.putExtra("unitId", unit.getUnitId());
            activity.startActivity(intent);
        }
    }

    public void openCreateClass(Activity activity, int key) {
        // Opens the same screen that openEditClazz uses, but without clazzid or clazzname extras,
        // and for a result with key.
        Intent createIntent = new Intent(activity, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("title", activity.getString(R.string.create_class_title));
        createIntent.putExtras(bundle);
        activity.startActivityForResult(createIntent, key);
    }

    public void playCloudVideo(Activity activity, CloudMediaResponse response) {
        // A null response does nothing. When getData() is null, or when both the hd and sd
        // addresses are empty, an error toast is shown instead.
        if (response != null) {
            CloudVideoObject info = response.getData();
            Intent intent = new Intent(activity, ExtendPlayerActivity.class);
            String hd = "";
            if (info != null) {
                hd = info.getHd();
                // The HD address is preferred, and the SD address is used only when HD is empty.
                if (StringUtils3.isEmpty(hd)) {
                    hd = info.getSd();
                }
            }
            if (StringUtils3.isEmpty(hd)) {
                CxToast.makeText(activity, "获取视频播放地址出错！").show();
            } else {
                // Whichever address was chosen is wrapped as the single clarity entry.
                // videoCompleteExist is passed as true.
                VideoItem item = buildVideoItem(hd);
                Bundle bundle = new Bundle();
                bundle.putParcelable("videoItem", item);
                bundle.putBoolean("videoCompleteExist", true);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }
    }

    public void openAddUnit(Fragment fragment, int key) {
        Intent intent = new Intent(fragment.getContext(), AddUnitActivity.class);
        intent.putExtra("course", (Parcelable) course);
        fragment.startActivityForResult(intent, key);
    }

    public void loadClazzList(LifecycleOwner owner, VerificationCallback callback) {
        // Fetches the course again for the current account puid. Only its clazzList is used, to
        // refresh the class rows.
        LiveData<Resource2<Data<Course>>> liveData =
                repository.loadCourseByPuid(AppLifecycleManager.getInstance().getApplication(), AccountManager.getInstance().getAccount().getPuid(), course.id, owner, callback);

        unitItemsLiveData.addSource(liveData, new Observer<Resource2<Data<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<Course>> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        Course temp = apiResponse.data.getData();
                        // The new class list is copied into the existing list object so that other
                        // holders of that list see the change. If course.clazzList is null, a new
                        // list is created to receive the classes. The source is never removed
                        // here, so each later emission refreshes the list again.
                        if (course.clazzList == null) {
                            course.clazzList = new ArrayList<>();
                        }
                        course.clazzList.clear();
                        course.clazzList.addAll(temp.clazzList);
                        // refreshClazzItems replaces the class rows in displayItems, and in class
                        // mode also in allItems, from the updated list.
                        refreshClazzItems();
                        unitItemsLiveData.postValue(displayItems);
                    } else {
                        // A non-1 result or an error posts null instead of a list.
                        unitItemsLiveData.postValue(null);
                    }
                } else if (apiResponse.isError()) {
                    unitItemsLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * With fold true, every visible unit folds. With fold false, only the unit whose id matches is
     * opened and all others fold, so at most one stays open. For units A, B and C, calling (B,
     * false) leaves only B open. Only rows in displayItems are visited.
     */
    public void foldUnitsExcept(CourseUnit unit, boolean fold) {
        for (UnitCourseItem item : displayItems) {
            if (item.getType() != 153) {
                continue;
            }
            CourseUnit u = item.getUnit();
            if (fold) {
                u.setFold(fold);
            } else {
                if (Objects.equals(unit.getUnitId(), u.getUnitId())) {
                    u.setFold(fold);
                } else {
                    u.setFold(true);
                }
            }
        }
    }

    /**
     * 更新最新的章节数据
     */
    public void loadUnitsAndRefresh(Activity owner, VerificationCallback callback) {
        // The activity is cast to LifecycleOwner, so it must implement that interface.
        LiveData<Resource2<TDataList<CourseUnit>>> liveData =
                repository.loadCourseUnits(course.id, (LifecycleOwner) owner, callback);
        unitItemsLiveData.addSource(liveData, new Observer<Resource2<TDataList<CourseUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<CourseUnit>> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        if (apiResponse.data.getData() != null && apiResponse.data.getData().getList() != null) {
                            // replaceUnitItems keeps the header and class rows and opens the last
                            // unit. The failure paths below drop every unit through
                            // resetClazzItems.
                            replaceUnitItems(apiResponse.data.getData().getList());

                            unitItemsLiveData.removeSource(liveData);
                            unitItemsLiveData.postValue(displayItems);
                        }
                    } else {
                        unitItemsLiveData.postValue(resetClazzItems());
                    }
                } else if (apiResponse.isError()) {
                    unitItemsLiveData.postValue(resetClazzItems());
                }
            }
        });
    }

    public final VideoItem buildVideoItem(String hdUrl) {
        // Builds a VideoItem with a single clarity entry of type "HD" pointing at hdUrl. The label
        // comes from the video player's string resources, and the name is left empty.
        VideoItem item = new VideoItem();
        //文件地址
        VideoAddress address = new VideoAddress();
        List<ClarityItem> items = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(hdUrl);
        String hd = AppLifecycleManager.getInstance().getApplication().getString(com.elnoren.videoplayer.R.string.clarity_HD);
        clarityItem.setClarityString(hd);
        items.add(clarityItem);
        address.setCarityList(items);
        item.setAddress(address);
        item.setName("");
        return item;
    }

    public void openEditClazz(Activity activity, Clazz item) {
        // Reuses CreateClassActivity for editing by passing the class id and name with an edit
        // title. It is started without a result, so no request code comes back.
        Intent editIntent = new Intent(activity, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", item.id);
        bundle.putString("clazzname", item.name);
        bundle.putString("title", activity.getString(R.string.teacher_class_name));
        editIntent.putExtras(bundle);
        activity.startActivity(editIntent);
    }

    public void loadFlag(Activity activity, VerificationCallback callback) {
        // The activity is cast to LifecycleOwner for the repository call.
        LiveData<Resource2<Result>> liveData =
                repository.loadCourseInfo(course.id, (LifecycleOwner) activity, callback);
        flagLiveData.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    // Only status 1 posts true and detaches the source. Any other status, a null
                    // result or an error leaves the source attached and posts nothing.
                    if (apiResponse.data != null && apiResponse.data.getStatus() == 1) {
                        flagLiveData.removeSource(liveData);
                        flagLiveData.postValue(true);
                    }
                } else if (apiResponse.isError()) {

                }
            }
        });
    }

    /**
     * Must be called before the loaders and launchers, which all read fields of course.
     */
    public void setCourse(Course course) {
        this.course = course;
    }


    public void loadClazzBase(String clazzId, LifecycleOwner owner, VerificationCallback callback) {
        // Loads base data for one class of the current course.
        LiveData<Resource2<CourseBaseResponse>> liveData =
                repository.loadCourseBase(course.id, clazzId, owner, callback);

        baseLiveData.addSource(liveData, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                // The first non-loading emission, success or error, is forwarded and the source is
                // removed.
                if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    baseLiveData.removeSource(liveData);
                    baseLiveData.postValue(apiResponse);
                } else if (apiResponse.isError()) {
                    baseLiveData.removeSource(liveData);
                    baseLiveData.postValue(apiResponse);
                }
            }
        });
    }

    public void setClazz(Clazz clazz) {
        // Sets the class that removeCurrentClazzItem removes and that getClazz returns.
        this.selectedClazz = clazz;
    }

    public void openSearch(Activity activity, int key) {
        Intent intent = new Intent(activity, TeacherUnitSearchActivity.class);
        intent.putExtra("course", (Parcelable) course);
        // Passes the course and a fixed searchType of 0x1F. The search screen is started for a
        // result with key.
        intent.putExtra("searchType", 0x1F);
        activity.startActivityForResult(intent, key);
    }

    public void setMode(int mode) {
        // A value of 1 turns on class mode. The builders check the mode when they run, so it
        // should be set before the lists are loaded.
        this.mode = mode;
    }

    public void openEditUnit(Fragment fragment, CourseUnit item, int key) {
        Intent intent = new Intent(fragment.getContext(), EditUnitActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("unit", item);
        // Passes the visible unit rows (UnitCourseItem objects, not CourseUnits) as a parcelable
        // list. The raw ArrayList cast matches what getUnitItems builds.
        intent.putParcelableArrayListExtra("list", (ArrayList) getUnitItems());
        fragment.startActivityForResult(intent, key);
    }

    public void insertUnit(CourseUnit unit) {
        Iterator<UnitCourseItem> iterator = displayItems.iterator();
        //插入的位置默认为班级标题的上方
        int pos = 0;
        while (iterator.hasNext()) {
            UnitCourseItem item = iterator.next();
            if (item.getType() == 153) {
                // Only units that come before the header are folded, because the loop stops at the
                // header. This leaves the new unit as the only open one.
                item.getUnit().setFold(true);
            } else if (item.getType() == 257) {
                pos = displayItems.indexOf(item);
                break;
            }
        }
        UnitCourseItem item = new UnitCourseItem();
        unit.setFold(false);
        List<HeaderItem> filters = buildHeaders();
        unit.setChildList(filters);
        item.setType(153);
        item.setUnit(unit);
        // For [U1, U2, header, C1], pos is 2 and the result is [U1, U2, new, header, C1]. Only
        // displayItems changes; allItems does not get the new unit.
        displayItems.add(pos, item);
        unitItemsLiveData.postValue(displayItems);
    }


    public final void refreshClazzItems() {
        // Removes every class row from displayItems and then appends fresh rows from
        // course.clazzList at the end, so the header stays in place. course.clazzList must not be
        // null.
        Iterator<UnitCourseItem> iterator = displayItems.iterator();
        while (iterator.hasNext()) {
            UnitCourseItem item = iterator.next();
            if (item.getType() != 256) {
                continue;
            }
            iterator.remove();
        }
        UnitCourseItem item;
        for (Clazz clazz : course.clazzList) {
            item = new UnitCourseItem();
            item.setClazz(clazz);
            item.setType(256);
            displayItems.add(item);
        }


        // In class mode, allItems also gets fresh class rows. filterByKeyword then rebuilds
        // displayItems from allItems, overwriting the rows appended above when a keyword is
        // stored.
        if (isClazzMode()) {
            Iterator<UnitCourseItem> itemIterator = allItems.iterator();
            while (itemIterator.hasNext()) {
                UnitCourseItem clazzItem = itemIterator.next();
                if (clazzItem.getType() != 256) {
                    continue;
                }
                itemIterator.remove();
            }
            for (Clazz clazz : course.clazzList) {
                item = new UnitCourseItem();
                item.setClazz(clazz);
                item.setType(256);
                allItems.add(item);
            }
            filterByKeyword(keyword);
        }
    }
}
