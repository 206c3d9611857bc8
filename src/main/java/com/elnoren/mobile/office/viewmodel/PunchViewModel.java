/*
 * Holds the attendance punch screen's state. It builds query parameters and punch records from the
 * signed-in account, the current department and the device. For each one it hashes a bracketed
 * key=value string into an enc value, then sends it through AttendanceApi. One-shot requests
 * (rules, punch submits, WiFi punch) are attached to a MediatorLiveData with addSource, and the
 * matching handle method waits past loading states, detaches that request and publishes its
 * outcome. Punch history instead follows queryParams through switchMap, so setQueryParams or
 * refreshQueryParams re-queries the records.
 */
package com.elnoren.mobile.office.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.bean.CommonFieldsBean;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.PunchParams;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.utils.PunchRecordHelper;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;

import app.common.CurrentFidHelper;

import app.attendance.AttendanceApi;

import java.util.ArrayList;
import java.util.List;

import app.book.Md5Util;

public class PunchViewModel extends AndroidViewModel {
    public final AttendanceApi repository = AttendanceApi.getInstance();
    // 签到的用户参数
    public final MutableLiveData<ASQueryParams> queryParams = new MutableLiveData<>();
    /**
     * Changed only through setLoading; no source is ever added to this mediator.
     */
    public final MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    /**
     * Receives only the data part of submitPunchInfo responses.
     */
    public final MediatorLiveData<PunchResponse> punchInfo = new MediatorLiveData<>();
    /**
     * Receives only the data part of submitPunch responses.
     */
    public final MediatorLiveData<PunchResponse> punchResult = new MediatorLiveData<>();
    /**
     * Receives only the data part of submitWifiPunch responses.
     */
    public final MediatorLiveData<CommonResponse<CommonFieldsBean>> commonResult = new MediatorLiveData<>();
    // 考勤规则
    public final MediatorLiveData<Resource2<AttendanceRulesResponse>> attendanceRules = new MediatorLiveData<>();

    /**
     * Same request as attendanceRules but fed by loadAttendanceRulesAlt, so two screens or flows
     * can load rules without overwriting each other's result; like attendanceRules it keeps the
     * whole Resource2.
     */
    public final MediatorLiveData<Resource2<AttendanceRulesResponse>> attendanceRulesAlt = new MediatorLiveData<>();

    // 签到记录信息
    public final LiveData<Resource2<PunchRecordResponse>> punchRecords;


    public PunchViewModel(@NonNull Application application) {
        super(application);
        // switchMap calls getPunchRecords once per new queryParams value and drops the previous
        // request's LiveData, so a slow earlier query cannot overwrite a newer one.
        punchRecords = Transformations.switchMap(queryParams, repository::getPunchRecords);
    }



    /**
     * Loading emissions are skipped so observers see only the final state. The source is removed
     * before publishing, so this request delivers once and is then detached. A null resource still
     * detaches and is published as null.
     */
    private void handleAttendanceRules(LiveData temp, Resource2<AttendanceRulesResponse> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isLoading()) return;
        attendanceRules.removeSource(temp);
        attendanceRules.setValue(resource);
    }

    /**
     * Same flow as handleAttendanceRules with a plain null check, writing to attendanceRulesAlt.
     */
    private void handleAttendanceRulesAlt(LiveData temp, Resource2<AttendanceRulesResponse> resource) {
        if (resource != null && resource.isLoading()) return;
        attendanceRulesAlt.removeSource(temp);
        attendanceRulesAlt.setValue(resource);
    }

    /**
     * Unlike the rules handlers, only resource.data is forwarded, so the status and anything else
     * in the Resource2 is dropped; a null resource detaches the source but publishes nothing.
     */
    private void handleCommonResult(LiveData temp, Resource2<CommonResponse<CommonFieldsBean>> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isLoading()) return;
        commonResult.removeSource(temp);
        if (NullCheckUtils.isNotNull(resource)) {
            commonResult.setValue(resource.data);
        }
    }

    /**
     * Same unwrap-and-detach flow as handleCommonResult, for punchResult.
     */
    private void handlePunchResult(LiveData temp, Resource2<PunchResponse> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isLoading()) return;
        punchResult.removeSource(temp);
        if (NullCheckUtils.isNotNull(resource)) {
            punchResult.setValue(resource.data);
        }
    }


    /**
     * Same unwrap-and-detach flow as handleCommonResult, for punchInfo.
     */
    private void handlePunchInfo(LiveData temp, Resource2<PunchResponse> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isLoading()) return;
        punchInfo.removeSource(temp);
        if (NullCheckUtils.isNotNull(resource)) {
            punchInfo.setValue(resource.data);
        }
    }


    /**
     * Each call attaches a new request; calls made before earlier ones finish each publish once,
     * in the order they complete. The mediator observes the request only while it has an active
     * observer.
     */
    public void loadAttendanceRulesAlt(ASQueryParams queryParams) {
        LiveData liveData = repository.getAttendanceRules(queryParams);
        attendanceRulesAlt.addSource(liveData, (Observer<Resource2>) resource -> handleAttendanceRulesAlt(liveData, resource));
    }


    /**
     * Signs with the default query parameters, so the hour key and department are taken at call
     * time. A blank latLngData or wifiMac is hashed as an empty value, e.g. a null MAC gives
     * "[wifiMac=]" before the sign tag. The uid is not part of this digest.
     */
    public void submitWifiPunch(String latLngData, String wifiMac) {
        ASQueryParams asQueryParams = buildDefaultQueryParams();
        asQueryParams.setEnc(Md5Util.md5Hex("[datetime=" + asQueryParams.getDateTime() + "]" + "[deptId=" + asQueryParams.getDeptId() + "]"
                + "[latLng=" + (StringUtils3.isBlank(latLngData) ? "" : latLngData) + "]" + "[sign=officeApp]"
                + "[wifiMac=" + (StringUtils3.isBlank(wifiMac) ? "" : wifiMac) + "]" + PunchUtils.getSignTag()));
        LiveData liveData = repository.submitLocationPunch(asQueryParams, wifiMac, latLngData);
        commonResult.addSource(liveData, (Observer<Resource2>) resource -> handleCommonResult(liveData, resource));

    }

    /**
     * Any path containing "http" (so "https" too) is treated as a remote URL; everything else,
     * including null or empty, goes in as a local path. The viewer opens on the single image at
     * index 0.
     */
    public void previewPunchImage(Context context, String picPath) {
        List<TopicImage> topicImages = new ArrayList<>();
        TopicImage topicImage = new TopicImage();
        topicImage.setPosition(0);
        if (!StringUtils3.isEmpty(picPath) && picPath.contains("http")) {
            topicImage.setImgUrl(picPath);
        } else {
            topicImage.setLocalPath(picPath);

        }
        topicImages.add(topicImage);
        TopicImageViewerActivity.openFromContext(context, topicImages, 0, false);
    }

    public MediatorLiveData<Resource2<AttendanceRulesResponse>> getAttendanceRules() {
        return attendanceRules;
    }

    public MediatorLiveData<Resource2<AttendanceRulesResponse>> getAttendanceRulesAlt() {
        return attendanceRulesAlt;
    }

    /**
     * LiveData.setValue must run on the main thread.
     */
    public void setLoading(boolean value) {
        loading.setValue(value);
    }

    /**
     * isGroupPunch chooses which builder's duty, seq, remark and code rules apply; the outcome
     * arrives in punchResult.
     */
    public void submitPunch(PunchParams punchParams, boolean isGroupPunch) {
        PunchRecord punchRecord = isGroupPunch ? buildGroupPunchRecord(punchParams) : buildPunchRecord(punchParams);
        LiveData liveData = repository.submitPunchRecord(punchRecord);
        punchResult.addSource(liveData, (Observer<Resource2>) resource -> handlePunchResult(liveData, resource));
    }

    /**
     * Builds the record exactly as submitPunch does but sends it with submitPunchRecordWithoutId;
     * the outcome arrives in punchInfo.
     */
    public void submitPunchInfo(PunchParams punchParams, boolean isGroupPunch) {
        PunchRecord punchRecord = isGroupPunch ? buildGroupPunchRecord(punchParams) : buildPunchRecord(punchParams);
        LiveData liveData = repository.submitPunchRecordWithoutId(punchRecord);
        punchInfo.addSource(liveData, (Observer<Resource2>) resource -> handlePunchInfo(liveData, resource));
    }

    /**
     * The account puid goes through Integer.parseInt, so a non-numeric or null puid throws
     * NumberFormatException here.
     */
    public final ASQueryParams buildDefaultQueryParams() {
        ASQueryParams asQueryParams = new ASQueryParams();
        asQueryParams.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        asQueryParams.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        asQueryParams.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        return asQueryParams;
    }

    /**
     * Both deptId and uid must be decimal integer strings, or Integer.parseInt throws.
     */
    public final ASQueryParams buildQueryParams(String deptId, String uid) {
        ASQueryParams asQueryParams = new ASQueryParams();
        asQueryParams.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        asQueryParams.setDeptId(Integer.parseInt(deptId));
        asQueryParams.setUid(Integer.parseInt(uid));
        return asQueryParams;
    }

    /**
     * Returns the opposite of the last record's duty. Examples: an empty or null list uses the
     * default 2 and returns 1; a last duty of 1 returns 2; a last duty of 2, or any other value,
     * returns 1.
     */
    public int toggleDuty(List<PunchRecord> punchRecords) {
        int duty = 2;
        if (!CollectionUtils.isEmpty(punchRecords)) {
            duty = punchRecords.get(punchRecords.size() - 1).getDuty();
        }
        return (duty == 1) ? 2 : 1;
    }

    public MediatorLiveData<Boolean> getLoading() {
        return loading;
    }

    public MediatorLiveData<PunchResponse> getPunchInfo() {
        return punchInfo;
    }

    /**
     * Setting a value re-runs the punchRecords switchMap; must be called on the main thread.
     */
    public void setQueryParams(ASQueryParams queryParams) {
        this.queryParams.setValue(queryParams);
    }


    public LiveData<Resource2<PunchRecordResponse>> getPunchRecords() {
        return punchRecords;
    }


    public MediatorLiveData<PunchResponse> getPunchResult() {
        return punchResult;
    }

    public MediatorLiveData<CommonResponse<CommonFieldsBean>> getCommonResult() {
        return commonResult;
    }

    /**
     * Copying an existing record first carries its id, duty and seq forward. A non-zero id marks
     * an update: duty is kept from the record rather than from punchParams, and the id joins the
     * digest. Every value hashed into enc is also written onto the record below, so any field
     * change must be made in both places.
     */
    public final PunchRecord buildPunchRecord(PunchParams punchParams) {
        PunchRecord punchRecord = new PunchRecord();
        if (punchParams.getPunchRecord() != null) {
            punchRecord = PunchRecordHelper.copyRecordFields(punchRecord, punchParams.getPunchRecord());
        }
        String address, lngLat;
        // A chosen POI wins over the raw location. Its address and name are joined with no
        // separator, e.g. "Main St 1" + "Office" gives "Main St 1Office".
        if (punchParams.getPoiInfo() == null) {
            address = PunchUtils.getLocationAddress(punchParams.getBdLocation());
            lngLat = PunchUtils.getLatLngString(punchParams.getBdLocation());

        } else {
            address = punchParams.getPoiInfo().address + punchParams.getPoiInfo().name;
            lngLat = PunchUtils.getPoiLatLng(punchParams.getPoiInfo());
        }

        // Non-WiFi punches keep these empty, so the digest still contains "[wifiMac=][wifiName=]".
        String wifiName = "";
        String wifiMac = "";
        if (punchParams.isWiFiPunch()) {
            if (punchParams.getWiFiBean() != null) {
                wifiName = PunchUtils.getWifiNameOf(punchParams.getWiFiBean());
                wifiMac = PunchUtils.getWifiMacOf(punchParams.getWiFiBean());
            } else {
                // Without a supplied WiFiBean the current network is read twice, once for the name
                // and once for the MAC.
                wifiName = PunchUtils.getWifiNameOf(PunchUtils.getCurrentWifi(getApplication().getApplicationContext()));
                wifiMac = PunchUtils.getWifiMacOf(PunchUtils.getCurrentWifi(getApplication().getApplicationContext()));
            }
        }
        // Needs at least three entries: index 0 is hashed and stored as msign, while indexes 1 and
        // 2 form the device value "a(b)".
        String[] deviceInfoArray = PunchUtils.getDeviceInfo();
        // One timestamp feeds the hour key, insert, update and clock-in times, so they all agree
        // with the hashed datetime.
        long upLoadTime = DateTimeUtils.getGmt8Millis();
        String dateTime = DateTimeUtils.formatHourKey(upLoadTime);
        StringBuilder originalText = new StringBuilder();
        // objectId and remark must be set before the digest, because the digest reads them back
        // from the record.
        punchRecord.setObjectId(punchParams.getObjectId());
        punchRecord.setRemark(punchParams.getRemark());
        // Keys are appended in alphabetical order. facePicture and id appear only when present, so
        // an empty face picture and id 0 leave no bracket at all. The account's sign tag closes
        // the string.
        String enc = Md5Util.md5Hex(originalText
                .append("[address=").append(address).append("]")
                .append("[automatic=0]")
                .append("[code=").append(punchParams.isAbnormalPunch() ? -1 : 0).append("]")
                .append("[datetime=").append(dateTime).append("]")
                .append("[deptId=").append(CurrentFidHelper.getCurrentWfwfid()).append("]")
                .append("[device=").append(deviceInfoArray[1] + "(" + deviceInfoArray[2] + ")").append("]")
                .append("[duty=").append(punchRecord.getId() != 0 ? punchRecord.getDuty() : punchParams.getDuty()).append("]")
                .append(StringUtils2.isEmpty(punchParams.getFacePictureBase64()) ? "" : "[facePicture=")
                .append(StringUtils2.isEmpty(punchParams.getFacePictureBase64()) ? "" : punchParams.getFacePictureBase64())
                .append(StringUtils2.isEmpty(punchParams.getFacePictureBase64()) ? "" : "]")
                .append(punchRecord.getId() != 0 ? "[id=" : "")
                .append(punchRecord.getId() != 0 ? punchRecord.getId() : "")
                .append(punchRecord.getId() != 0 ? "]" : "")
                .append("[lngLat=").append(lngLat).append("]")
                .append("[msign=").append(deviceInfoArray[0]).append("]")
                .append("[objectId=").append(punchRecord.getObjectId()).append("]")
                .append("[remark=").append(punchRecord.getRemark()).append("]")
                .append("[seq=").append(punchRecord.getSeq()).append("]")
                .append("[sign=officeApp]")
                .append("[uid=").append(AccountManager.getInstance().getAccount().getPuid()).append("]")
                .append("[wifiMac=").append(wifiMac).append("]")
                .append("[wifiName=").append(wifiName).append("]")
                .append(PunchUtils.getSignTag()).toString());

        punchRecord.setWifiName(wifiName);
        punchRecord.setWifiMac(wifiMac);
        punchRecord.setDuty(punchRecord.getId() != 0 ? punchRecord.getDuty() : punchParams.getDuty());
        punchRecord.setClockinAddress(address);
        punchRecord.setClockinLngLat(lngLat);
        punchRecord.setFacePicture(punchParams.getFacePictureBase64());
        punchRecord.setInserttime(upLoadTime);
        // -1 marks an abnormal punch and 0 a normal one, matching the code hashed above.
        punchRecord.setCode(punchParams.isAbnormalPunch() ? -1 : 0);
        punchRecord.setSeq(punchRecord.getSeq());
        punchRecord.setUpdatetime(upLoadTime);
        punchRecord.setDeptId(String.valueOf(CurrentFidHelper.getCurrentWfwfid()));
        punchRecord.setUid(AccountManager.getInstance().getAccount().getPuid());
        punchRecord.setClockinDate(upLoadTime);
        punchRecord.setDatetime(dateTime);
        punchRecord.setAutomatic(0);
        punchRecord.setEnc(enc);
        punchRecord.setDevice(deviceInfoArray[1] + "(" + deviceInfoArray[2] + ")");
        punchRecord.setMsign(deviceInfoArray[0]);
        return punchRecord;
    }

    /**
     * An existing record is used only if it has a non-zero clockinDate. Otherwise the record
     * starts empty with id 0, and seq and duty come from punchParams. Example: a passed record
     * with id 5 but clockinDate 0 is ignored entirely, so no id is hashed.
     */
    public final PunchRecord buildGroupPunchRecord(PunchParams punchParams) {

        PunchRecord punchRecord = new PunchRecord();
        int duty;
        int seq;
        if (punchParams.getPunchRecord() == null || punchParams.getPunchRecord().getClockinDate() == 0) {
            seq = punchParams.getSeq();
            duty = punchParams.getDuty();
        } else {
            punchRecord = PunchRecordHelper.copyRecordFields(punchRecord, punchParams.getPunchRecord());
            duty = punchRecord.getDuty();
            // A copied record with seq 0 falls back to the seq in punchParams.
            seq = (punchRecord.getSeq() == 0) ? punchParams.getSeq() : punchRecord.getSeq();
        }

        String address, lngLat;
        if (punchParams.getPoiInfo() == null) {
            address = PunchUtils.getLocationAddress(punchParams.getBdLocation());
            lngLat = PunchUtils.getLatLngString(punchParams.getBdLocation());

        } else {
            address = punchParams.getPoiInfo().address + punchParams.getPoiInfo().name;
            lngLat = PunchUtils.getPoiLatLng(punchParams.getPoiInfo());
        }

        WiFiBean wiFiBean;
        String wifiName = "";
        String wifiMac = "";
        if (punchParams.isWiFiPunch()) {
            // Unlike buildPunchRecord, the current network is looked up only once here.
            wiFiBean = (punchParams.getWiFiBean() != null) ? punchParams.getWiFiBean() : PunchUtils.getCurrentWifi(getApplication().getApplicationContext());
            wifiName = PunchUtils.getWifiNameOf(wiFiBean);
            wifiMac = PunchUtils.getWifiMacOf(wiFiBean);
        }
        String[] deviceInfoArray = PunchUtils.getDeviceInfo();
        long upLoadTime = DateTimeUtils.getGmt8Millis();
        String dateTime = DateTimeUtils.formatHourKey(upLoadTime);
        StringBuilder originalText = new StringBuilder();
        // Remark and objectId are kept only for abnormal punches; normal ones hash and send empty
        // strings. They are set here because the digest reads them from the record.
        if (punchParams.isAbnormalPunch()) {
            punchRecord.setRemark(punchParams.getRemark());
            punchRecord.setObjectId(punchParams.getObjectId());
        } else {
            punchRecord.setRemark("");
            punchRecord.setObjectId("");
        }
        // Same key order as buildPunchRecord. Here code comes from isShowIcon, and duty and seq
        // from the locals chosen above.
        String enc = Md5Util.md5Hex(originalText
                .append("[address=").append(address).append("]")
                .append("[automatic=0]")
                .append("[code=").append(punchParams.isShowIcon() ? -1 : 0).append("]")
                .append("[datetime=").append(dateTime).append("]")
                .append("[deptId=").append(CurrentFidHelper.getCurrentWfwfid()).append("]")
                .append("[device=").append(deviceInfoArray[1] + "(" + deviceInfoArray[2] + ")").append("]")
                .append("[duty=").append(duty).append("]")
                .append(StringUtils2.isEmpty(punchParams.getFacePictureBase64()) ? "" : "[facePicture=")
                .append(StringUtils2.isEmpty(punchParams.getFacePictureBase64()) ? "" : punchParams.getFacePictureBase64())
                .append(StringUtils2.isEmpty(punchParams.getFacePictureBase64()) ? "" : "]")
                .append(punchRecord.getId() != 0 ? "[id=" : "")
                .append(punchRecord.getId() != 0 ? punchRecord.getId() : "")
                .append(punchRecord.getId() != 0 ? "]" : "")
                .append("[lngLat=").append(lngLat).append("]")
                .append("[msign=").append(deviceInfoArray[0]).append("]")
                .append("[objectId=").append(punchRecord.getObjectId()).append("]")
                .append("[remark=").append(punchRecord.getRemark()).append("]")
                .append("[seq=").append(seq).append("]")
                .append("[sign=officeApp]")
                .append("[uid=").append(AccountManager.getInstance().getAccount().getPuid()).append("]")
                .append("[wifiMac=").append(wifiMac).append("]")
                .append("[wifiName=").append(wifiName).append("]")
                .append(PunchUtils.getSignTag()).toString());
        punchRecord.setWifiName(wifiName);
        punchRecord.setWifiMac(wifiMac);

        punchRecord.setDuty(duty);
        punchRecord.setClockinAddress(address);
        punchRecord.setClockinLngLat(lngLat);
        punchRecord.setInserttime(upLoadTime);
        punchRecord.setSeq(seq);
        punchRecord.setFacePicture(punchParams.getFacePictureBase64());
        // Must match the code value hashed into enc above.
        punchRecord.setCode(punchParams.isShowIcon() ? -1 : 0);
        punchRecord.setUpdatetime(upLoadTime);
        punchRecord.setDeptId(String.valueOf(CurrentFidHelper.getCurrentWfwfid()));
        punchRecord.setUid(AccountManager.getInstance().getAccount().getPuid());
        punchRecord.setClockinDate(upLoadTime);
        punchRecord.setDatetime(dateTime);
        punchRecord.setAutomatic(0);
        punchRecord.setEnc(enc);
        punchRecord.setDevice(deviceInfoArray[1] + "(" + deviceInfoArray[2] + ")");
        punchRecord.setMsign(deviceInfoArray[0]);
        return punchRecord;
    }

    /**
     * With a card, its clock-in date, department and uid are queried with share set to 1, and its
     * department is signed. Without one, today's date, the current department and the signed-in
     * puid are used. Either way the uid inside the digest is the signed-in account's, because
     * buildSignedParams reads it directly. Setting queryParams reloads punchRecords.
     */
    public void refreshQueryParams(AttWifiCard attWifiCard) {
        String day = DateTimeUtils.formatDate(DateTimeUtils.getGmt8Millis());
        String dateTime = DateTimeUtils.formatHourKey(DateTimeUtils.getGmt8Millis());
        // 有卡片时按卡片的打卡日期和所属单位查询
        String timeStamp = NullCheckUtils.isNotNull(attWifiCard) ? attWifiCard.getClockinDate() : day;
        ASQueryParams asQueryParams;
        if (NullCheckUtils.isNotNull(attWifiCard)) {
            asQueryParams = buildQueryParams(attWifiCard.getDeptId(), attWifiCard.getUid());
            asQueryParams.setDate(timeStamp);
            asQueryParams.setShare(1);
            String enc = buildSignedParams(timeStamp, dateTime, attWifiCard.getDeptId());
            asQueryParams.setEnc(enc);
        } else {
            asQueryParams = buildQueryParams(String.valueOf(CurrentFidHelper.getCurrentWfwfid()), AccountManager.getInstance().getAccount().getPuid());
            asQueryParams.setDate(timeStamp);
            String enc = buildSignedParams(timeStamp, dateTime, String.valueOf(CurrentFidHelper.getCurrentWfwfid()));
            asQueryParams.setEnc(enc);
        }
        queryParams.setValue(asQueryParams);
    }

    /**
     * Hashes "[clockinDate=D][datetime=H][deptId=X][sign=officeApp][uid=U]" followed by the sign
     * tag. U is always the signed-in puid, whatever uid the query carries.
     */
    public final String buildSignedParams(String timeStamp, String dateTime, String deptId) {
        String enc = "[clockinDate=" + timeStamp + "]" + "[datetime=" + dateTime + "]"
                + "[deptId=" + deptId + "]" + "[sign=officeApp]"
                + "[uid=" + AccountManager.getInstance().getAccount().getPuid() + "]"
                + PunchUtils.getSignTag();
        return Md5Util.md5Hex(enc);
    }


    /**
     * Same single-delivery flow as loadAttendanceRulesAlt, publishing into attendanceRules.
     */
    public void loadAttendanceRules(ASQueryParams queryParams) {
        LiveData liveData = repository.getAttendanceRules(queryParams);
        attendanceRules.addSource(liveData, (Observer<Resource2>) resource -> handleAttendanceRules(liveData, resource));
    }


}
