/*
 * Caches class and course data per account in a local database and rebuilds it on demand. The
 * build methods convert between Clazz/Course models and flat ClazzCache rows stamped with the
 * current account's puid and the current time. The load methods query the DAO through LiveData and
 * deliver one converted value. The save methods build rows and insert them on an RxJava IO thread,
 * then report true on the main thread. One shared instance, created by getInstance, holds the
 * database handle.
 */
package com.elnoren.mobile.course.persistence;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import androidx.annotation.Nullable;

import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.persistence.db.ClazzCache;
import com.elnoren.mobile.course.persistence.db.ClazzCacheDatabase;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ClazzCacheRepository {

    /**
     * Volatile, so the double-checked locking in getInstance lets other threads see only a fully
     * constructed instance.
     */
    public  static volatile ClazzCacheRepository instance;

    public ClazzCacheDatabase database;

    /**
     * Opens the database through ClazzCacheDatabase.getInstance with the given context.
     */
    public ClazzCacheRepository(Context context){
        this.database  = ClazzCacheDatabase.getInstance(context);
    }

    /**
     * 还原clazz数据模型
     */
    public final Clazz buildClazzFromCache(ClazzCache cache){
        // Returns null for a null row. The row's bbsid goes to both the clazz and the course, and
        // its person id goes to both clazz.cpi and course.personid.
        Clazz clazz = null;
        if (cache != null){
            clazz = new Clazz();
            clazz.id = cache.getClassId();
            clazz.name = cache.getClazzName();
            clazz.cpi = cache.getPersonid();
            clazz.bbsid = cache.getBbsid();
            clazz.chatid = cache.getChatid();

            Course course = new Course();
            course.id = cache.getCourseId();
            course.name = cache.getCourseName();
            course.imageurl = cache.getImgUrl();
            course.isMirror= cache.getIsMirror();
            course.fid = cache.getFid();
            course.bbsid= cache.getBbsid();
            course.personid = cache.getPersonid();
            course.teacherfactor = cache.getTeacherfactor();
            course.role = cache.getRole();

            clazz.course = course;
        }
        return clazz;
    }

    /**
     * The row is stamped with the current account's puid and the current time even when clazz is
     * null, in which case it holds no ids. The person id comes from clazz.cpi and is replaced by
     * course.personid when that is non-empty: cpi "a" with personid "b" stores "b", while cpi "a"
     * with an empty personid stores "a".
     */
    public final ClazzCache buildCacheFromClazz(Clazz clazz){
        ClazzCache cache = new ClazzCache();
        cache.setPuid(AccountManager.getInstance().getAccount().getPuid());
        cache.setUpdateTime(System.currentTimeMillis());
        if (clazz != null){
            cache.setClassId(clazz.id);
            cache.setClazzName(clazz.name);
            cache.setChatid(clazz.chatid);
            cache.setBbsid(clazz.bbsid);
            if (!StringUtils3.isEmpty(clazz.cpi)){
                cache.setPersonid(clazz.cpi);
            }
            cache.setBbsid(clazz.bbsid);
        }
        BaseGearBean course = clazz != null ? clazz.course : null;

        if (course != null){
            cache.setCourseId(course.id);
            cache.setCourseName(clazz.course.name);
            cache.setImgUrl(clazz.course.imageurl);
            cache.setIsMirror(clazz.course.isMirror);
            cache.setTeacherfactor(clazz.course.teacherfactor);
            cache.setFid(clazz.course.fid);
            if (!StringUtils3.isEmpty(clazz.course.personid)){
                cache.setPersonid(clazz.course.personid);
            }
            cache.setRole(clazz.course.role);
        }
        return cache;
    }

    /**
     * Same mapping as buildCacheFromClazz, but the course fields come from the course argument
     * instead of clazz.course, so either argument may be null independently.
     */
    public final ClazzCache buildCacheFromClazzAndCourse(Clazz clazz,Course course){
        ClazzCache cache = new ClazzCache();
        cache.setPuid(AccountManager.getInstance().getAccount().getPuid());
        cache.setUpdateTime(System.currentTimeMillis());
        if (clazz != null){
            cache.setClassId(clazz.id);
            cache.setClazzName(clazz.name);
            cache.setChatid(clazz.chatid);
            cache.setBbsid(clazz.bbsid);
            if (!StringUtils3.isEmpty(clazz.cpi)){
                cache.setPersonid(clazz.cpi);
            }
            cache.setBbsid(clazz.bbsid);
        }

        if (course != null){
            cache.setCourseId(course.id);
            cache.setCourseName(course.name);
            cache.setImgUrl(course.imageurl);
            cache.setIsMirror(course.isMirror);
            cache.setTeacherfactor(course.teacherfactor);
            cache.setFid(course.fid);
            if (!StringUtils3.isEmpty(course.personid)){
                cache.setPersonid(course.personid);
            }
            cache.setRole(course.role);
        }
        return cache;
    }

    /**
     * Builds one row per class of the course, each carrying the same course fields. A null course
     * or an empty clazzList gives an empty list, and a null entry in clazzList still yields a row
     * that carries only course data.
     */
    public final List<ClazzCache> buildCacheListFromCourse(Course course){
        ClazzCache clazzCache = null;
        List<ClazzCache> cacheList = new ArrayList<>();
        if (course != null){
            ArrayList<Clazz> clazzList = course.clazzList;
            if (clazzList != null && !clazzList.isEmpty()){
                for(Clazz clazz : course.clazzList){
                    clazzCache  =new ClazzCache();
                    clazzCache.setPuid(AccountManager.getInstance().getAccount().getPuid());
                    clazzCache.setUpdateTime(System.currentTimeMillis());
                    if (clazz != null){
                        clazzCache.setClassId(clazz.id);
                        clazzCache.setClazzName(clazz.name);
                        clazzCache.setChatid(clazz.chatid);
                        clazzCache.setBbsid(clazz.bbsid);
                        if (!StringUtils3.isEmpty(clazz.cpi)){
                            clazzCache.setPersonid(clazz.cpi);
                        }
                    }

                    clazzCache.setCourseId(course.id);
                    clazzCache.setCourseName(course.name);
                    clazzCache.setImgUrl(course.imageurl);
                    clazzCache.setIsMirror(course.isMirror);
                    clazzCache.setTeacherfactor(course.teacherfactor);
                    clazzCache.setFid(course.fid);
                    // This overwrites the class bbsid set above, so every row carries the course's
                    // bbsid; course.personid likewise takes precedence over cpi when it is
                    // non-empty.
                    clazzCache.setBbsid(course.bbsid);
                    if (!StringUtils3.isEmpty(course.personid)){
                        clazzCache.setPersonid(course.personid);
                    }
                    clazzCache.setRole(course.role);
                    cacheList.add(clazzCache);
                }
            }
        }
        return cacheList;
    }

    /**
     * Only the first call's context is used to open the database; later calls return the same
     * instance and ignore their argument.
     */
    public static ClazzCacheRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ClazzCacheRepository.class) {
                if (instance == null) {
                    instance = new ClazzCacheRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Looks up the row for the current account's puid and this class id. The source is removed
     * after its first emission, so the returned LiveData posts one value (the rebuilt Clazz, or
     * null when no row matches) and later database changes are not forwarded.
     */
    public LiveData<Clazz>loadClazzById(String classId){
        MediatorLiveData<Clazz>result = new MediatorLiveData<>();
        LiveData<ClazzCache>source = database.getClazzCacheDao().findLiveByPuidAndClassIdLive(AccountManager.getInstance().getAccount().getPuid(), classId);
        result.addSource(source, new Observer<ClazzCache>() {
            @Override
            public void onChanged(@Nullable ClazzCache entities) {
                if (entities != null){
                   Clazz clazz = buildClazzFromCache(entities);
                   result.removeSource(source);
                   result.postValue(clazz);
                }else {
                    result.removeSource(source);
                    result.postValue(null);
                }
            }
        });
        return result;
    }

    /**
     * Same one-shot lookup as loadClazzById, but keyed by the given puid and bbsid instead of the
     * current account and class id.
     */
    public LiveData<Clazz>loadClazzByBbsid(String puid,String bbsid){
        MediatorLiveData<Clazz>result = new MediatorLiveData<>();
        LiveData<ClazzCache>source = database.getClazzCacheDao().findLiveByPuidAndBbsid(puid, bbsid);
        result.addSource(source, new Observer<ClazzCache>() {
            @Override
            public void onChanged(@Nullable ClazzCache entities) {
                if (entities != null){
                    Clazz clazz = buildClazzFromCache(entities);
                    result.removeSource(source);
                    result.postValue(clazz);
                }else {
                    result.removeSource(source);
                    result.postValue(null);
                }
            }
        });
        return result;
    }

    public LiveData<Boolean> saveClazz(final Clazz clazz) {
        MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        // Building and inserting run on an IO thread; the value is observed on the main thread and
        // posted to the returned LiveData.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                ClazzCache cache = buildCacheFromClazz(clazz);
                // Rows without a course id or class id are skipped, yet true is still emitted, so
                // true means the work ran, not that a row was written.
                if (cache != null && !StringUtils3.isEmpty(cache.getCourseId()) && !StringUtils3.isEmpty(cache.getClassId())){
                    database.getClazzCacheDao().insert(cache);
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe((Consumer<Boolean>) value->{
              data.postValue(value);
          });
          return data;
    }

    public LiveData<Boolean> saveClazzWithCourse(final Clazz clazz,final Course course){
        MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Sets the role of the caller's course to 4 before building the row; the change
                // stays on the passed Course object after the call.
                course.role = 4;
                ClazzCache cache = buildCacheFromClazzAndCourse(clazz,course);
                if (cache != null && !StringUtils3.isEmpty(cache.getCourseId()) && !StringUtils3.isEmpty(cache.getClassId())) {
                    database.getClazzCacheDao().insert(cache);
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) value->{
                    data.postValue(value);
                });
        return data;
    }

    public LiveData<Boolean> saveCourseClazzes(final Course course){
        MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
               // Any exception while building or inserting is only logged, so the LiveData still
               // receives true. Unlike the single-row saves, these rows are inserted without
               // checking their course or class ids.
               try {
                   List<ClazzCache> cacheList = buildCacheListFromCourse(course);
                   database.getClazzCacheDao().insertAll(cacheList);
               }catch (Exception e){
                   e.printStackTrace();
               }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) value->{
                    data.postValue(value);
                });
        return data;
    }

}
