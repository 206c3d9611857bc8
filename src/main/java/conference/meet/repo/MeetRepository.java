/*
 * Collects meeting-related HTTP calls and one local contact lookup behind a single, eagerly
 * created instance. Each network method builds a MeetingService from
 * RetrofitProvider.createRetrofit with the same base URL. It passes its arguments on unchanged and
 * in order, then returns the service's LiveData of Resource2 directly, so request timing and error
 * reporting belong to that adapter. getContactPerson instead reads the database in a background
 * job and posts the result into a LiveData that it returns at once.
 */
package conference.meet.repo;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetRoomBgData;
import com.elnoren.mobile.conferencesw.bean.VirtureBgBean;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import app.contacts.ContactPersonDao;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import task.BackgroundWork;

import conference.MeetingService;

import task.JobFactory;
import task.TaskCallback;

public class MeetRepository {
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    public static MeetRepository instance = new MeetRepository();

    public static MeetRepository getInstance(){
        return instance;
    }

    /**
     * Calls the service's addClientActiveLog endpoint with the puid, idCode and type.
     */
    public LiveData<Resource2<TData<String>>> getUrlByIdCode(String puid, String idCode, int type){
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .addClientActiveLog(puid, idCode, type);
    }

    /**
     * Calls the service's addVirtualBg endpoint with the puid and url.
     */
    public LiveData<Resource2<TData<String>>> getUrlByLink(String puid, String url){
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .addVirtualBg(puid, url);
    }

    /**
     * Calls continueRecord; viewMaxUid and tag pass through as ints.
     */
    public LiveData<Resource2<TData<MeetRecordData>>> getMeetRecords(int viewMaxUid, String meetUuid, String recodingId, String openVideoPeople, String openAudioPeople, int tag) {
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .continueRecord(viewMaxUid, meetUuid, recodingId, openVideoPeople, openAudioPeople, tag);
    }

    /**
     * Calls the service's delVirtualBg endpoint with the puid and url.
     */
    public LiveData<Resource2<TData<String>>> fetchShareUrl(String puid , String url){
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .delVirtualBg(puid, url);
    }

    /**
     * Calls endRecord with the meeting uuid and the recording, resource and sid identifiers.
     */
    public LiveData<Resource2<TData<String>>> getRecordingUrl(String puid ,String uuid, String recoding_id, String resourceId, String sid ){

        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .endRecord(puid, uuid, recoding_id, resourceId, sid);
    }

    //获取会议房间的背景数据
    public LiveData<Resource2<TData<MeetRoomBgData>>> getMeetRoomBg(String puid, String uuid){
        // Calls getMeetRoomBg for the meeting identified by uuid.
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .getMeetRoomBg(puid, uuid);
    }

    //获取会议额外信息
    public LiveData<Resource2<TData<MeetExtend>>> getMeetExtend(String puid, String meetUUid){
        // Calls getMeetingSetting, whose result arrives as MeetExtend.
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .getMeetingSetting(puid, meetUUid);
    }

    /**
     * The LiveData is returned before the lookup finishes, and observers receive the person only
     * once the batch job completes; onComplete uses postValue, which can be called from a
     * background thread.
     */
    public LiveData<ContactPersonInfo> getContactPerson(Context context, String puid){
        MediatorLiveData<ContactPersonInfo> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<ContactPersonInfo>() {
                    @Override
                    public ContactPersonInfo doInBackground() {
                        // Runs as the job's background step; the context is used only here, to
                        // obtain the contact dao.
                        return ContactPersonDao.getInstance(context).getPersonByPuid(puid);
                    }
                })
                .enqueue(new TaskCallback<ContactPersonInfo>() {
                    @Override
                    public void onComplete(ContactPersonInfo result) {
                        if (data != null){
                            data.postValue(result);
                        }
                    }

                    // An error posts nothing, so observers of the returned LiveData receive no
                    // value in that case.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
        return data;
    }

    /**
     * Calls getVirtualBg; the list comes back wrapped in TDataListNew rather than TData.
     */
    public LiveData<Resource2<TDataListNew<VirtureBgBean>>> getVirtualBgList(String puid){
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .getVirtualBg(puid);
    }

    /**
     * Calls pauseRecord, which takes no puid.
     */
    public LiveData<Resource2<TData<String>>> getRecordingAuth(String meetUuid, String recodingId, String resourceId, String sId){
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .pauseRecord(meetUuid, recodingId, resourceId, sId);
    }

    /**
     * Calls queryRecord with all nine arguments in the same order.
     */
    public LiveData<Resource2<TData<String>>> shareRecording(String puid, String uuid, String recoding_id, String resourceId, String sid,
                                                             String shareUid, String openVideoPeople, String openAudioPeople, int tag) {
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .queryRecord(puid, uuid, recoding_id, resourceId, sid, shareUid, openVideoPeople, openAudioPeople, tag);
    }

    /**
     * Calls sendViolationNotice with the puid and the violation id string.
     */
    public LiveData<Resource2<TData<String>>> getViolationUrl(String puid, String violationIdStr) {
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .sendViolationNotice(puid, violationIdStr);
    }

    /**
     * Calls startRecord with the puid, the meeting uuid, shareUid, both people lists and tag.
     */
    public LiveData<Resource2<TData<MeetRecordData>>> getSharedRecords(String puid, String uuid, String shareUid, String openVideoPeople, String openAudioPeople, int tag) {
        return RetrofitProvider.createRetrofit("https://k.example/")
               .create(MeetingService.class)
               .startRecord(puid, uuid, shareUid, openVideoPeople, openAudioPeople, tag);
    }

    /**
     * Calls checkImageViolation with the image url, the check and meeting uuids and the puid;
     * checkType passes through as an int.
     */
    public LiveData<Resource2<TData<String>>> checkImage(String imgUrl, String checkConUuid, String meetUuid, String puid, int checkType) {
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .checkImageViolation(imgUrl, checkConUuid, meetUuid, puid, checkType);
    }

    /**
     * Calls updateRecordLayout; here viewMaxUid is passed as a String, unlike the int taken by
     * getMeetRecords.
     */
    public LiveData<Resource2<TData<String>>> updateRecordingStatus(String puid, String uuid, String recoding_id, String resourceId, String sid,
                                                                    String viewMaxUid, String viewMaxState, String openVideoPeople, String openAudioPeople, int tag) {
        return RetrofitProvider.createRetrofit("https://k.example/")
                .create(MeetingService.class)
                .updateRecordLayout(puid, uuid, recoding_id, resourceId, sid, viewMaxUid, viewMaxState, openVideoPeople, openAudioPeople, tag);
    }
}
