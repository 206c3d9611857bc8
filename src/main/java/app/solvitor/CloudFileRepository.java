/*
 * Caches cloud file listings in a local database, keyed by puid, cloudType and cfid, and fetches
 * question counts for a file over Retrofit. Reads come from DalneTiaDao as a one-shot LiveData
 * snapshot. Writes replace a key's rows by deleting them and then inserting the new list.
 */
package app.solvitor;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.QuestionInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.persistence.db.CloudListDatabase;

import app.net2.RetrofitProvider;
import app.net2.Resource2;

import app.config.DomainConfig;

import app.mirror.PanConfig;

import app.dalnetia.DalneTiaApi;

import androidx.annotation.Nullable;

import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CloudFileRepository {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    public volatile static CloudFileRepository instance;
    private CloudListDatabase database;

    public CloudFileRepository(Context context) {
        database = CloudListDatabase.getInstance(context);
    }

    /**
     * Double-checked locking; the context matters only on the call that constructs the instance,
     * and later calls ignore theirs.
     */
    public static CloudFileRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudFileRepository.class) {
                if (instance == null) {
                    instance = new CloudFileRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Delivers the first value from the DAO query and then detaches, so the result is a single
     * snapshot. Unlike the download lists, a null value is posted too.
     */
    public synchronized LiveData<List<DalneTiaFile1>> getCloudFiles(String puid, int cloudType, String cfid) {
        MediatorLiveData<List<DalneTiaFile1>> result = new MediatorLiveData<>();
        LiveData<List<DalneTiaFile1>> source = database.getDalneTiaDao().observeByCfid(puid, cloudType, cfid);
        result.addSource(source, new Observer<List<DalneTiaFile1>>() {
            @Override
            public void onChanged(@Nullable List<DalneTiaFile1> files) {
                result.removeSource(source);
                //更新LiveData的值
                result.postValue(files);
            }
        });
        return result;
    }

    /**
     * Calls the question-count endpoint at the full URL built from DomainConfig.IMPORT_EXPORT_URL,
     * passing the file's puid, resid and objectId. The Retrofit base URL is PanConfig.yunPanUrl.
     */
    public LiveData<Resource2<TData<QuestionInfo>>> getQuestionInfo(DalneTiaFile1 file) {
        String reqUrl = DomainConfig.IMPORT_EXPORT_URL + "que/question-num";
        return RetrofitProvider.createRetrofitBuilder()
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .getQuestionInfo(reqUrl, file.getPuid(), file.getResid(), file.getObjectId());
    }

    /**
     * Replaces the rows under puid, cloudType and cfid by deleting and then inserting, under this
     * instance's lock. The files are inserted as given and are not stamped with the key, as
     * replaceCloudFiles does.
     */
    public synchronized void saveCloudFiles(String puid, int cloudType, String cfid, List<DalneTiaFile1> files) {
        database.getDalneTiaDao().deleteByCfid(puid, cloudType, cfid);
        database.getDalneTiaDao().insertAll(files);
    }

    /**
     * Same replacement, run on an io thread; the emitted value is ignored by the callback.
     */
    public void replaceCloudFiles(final String puid, final int cloudType, final String cfid, final List<DalneTiaFile1> files) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                //统一设置所属用户、云盘类型和目录
                for (DalneTiaFile1 file : files) {
                    // Stamps each file with the key first, so the inserted rows sit under the same
                    // key that was just deleted.
                    file.setCfid(cfid);
                    file.setCloudUserId(puid);
                    file.setCloudType(cloudType);
                }
                database.getDalneTiaDao().deleteByCfid(puid, cloudType, cfid);
                database.getDalneTiaDao().insertAll(files);
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

            }
        });

    }

}
