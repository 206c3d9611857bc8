/*
 * Repository for note groups. Network calls create a token-authenticated Retrofit client and
 * NoteApi proxy per call and return its LiveData directly. Local calls run a NoteGroupDao
 * operation on a batch job off the main thread. loadNoteGroup returns its LiveData at once and
 * fills it when the job completes.
 */
package app.note.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.NoteGroupDao;
import com.gartetor.to.TMsg;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import ud.NoteApi;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class NoteGroupRepository {
    public static NoteGroupRepository INSTANCE = new NoteGroupRepository();

    public static NoteGroupRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<Resource2<TMsg<String>>> setCircleAttention(String circleId, String uid, int attention) {
        return RetrofitProvider.createTokenRetrofit("https://groupyd2.example/").create(NoteApi.class).setCircleAttention(circleId, uid, attention);
    }

    public LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getDynamicList(String url) {
        return RetrofitProvider.createTokenRetrofit("https://groupyd2.example/").create(NoteApi.class).fetchDynamicsByUrl(url);
    }

    /**
     * The returned LiveData starts empty and receives the DAO row for puid through postValue from
     * the callback. A null result is posted as null, and on error nothing is posted, so observers
     * never fire.
     */
    public LiveData<NoteGroup> loadNoteGroup(final Context context, final String puid) {
        MediatorLiveData<NoteGroup> data = new MediatorLiveData<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<NoteGroup>() {
            @Override
            public NoteGroup doInBackground() {
                return NoteGroupDao.getInstance(context).findByPuid(puid);
            }
        }).enqueue(new TaskCallback<NoteGroup>() {
            @Override
            public void onComplete(NoteGroup noteGroup) {
                if (data != null) {
                    data.postValue(noteGroup);
                }

            }

            @Override
            public void onError(Throwable ex) {

            }
        });
        return data;
    }

    /**
     * Uses a different base address from the other calls in this class.
     */
    public LiveData<Resource2<TMsg<String>>> setFollowStatus(String puid, String uid,
            String followedPuid, String followedUid,
            int topSign) {
        return RetrofitProvider.createTokenRetrofit("https://learn.example/").create(NoteApi.class).updateFollowTopSign(puid, uid, followedPuid, followedUid, topSign);
    }

    /**
     * Returns at once for a null group. Otherwise the job hands the group to the DAO's saveGroup
     * and returns null, and both callbacks ignore the outcome, so callers get no completion or
     * error signal.
     */
    public void deleteNoteGroup(final Context context, final NoteGroup noteGroup) {
        if ( noteGroup == null ) {
            return;
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<NoteGroup>() {
            @Override
            public NoteGroup doInBackground() {
                NoteGroupDao.getInstance(context).saveGroup(noteGroup);
                return null;
            }
        }).enqueue(new TaskCallback<NoteGroup>() {
            @Override
            public void onComplete(NoteGroup noteGroup) {

            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }
}
