/*
 * Backs a screen listing the members of a cloud folder, where people and departments can be added
 * as members and a member can be removed. Each request gets a LiveData from CloudMemberApi and
 * attaches it as a source of one MediatorLiveData field. Its observer turns loading, success and
 * error states into updates of loading, finished, toastMessage or personList, and detaches the
 * source on success. setParams must run before any request method, because each one reads fid,
 * folder and mirrorConfig from params. persons is the list behind personList, and updatePerson
 * edits it in place.
 */
package com.elnoren.mobile.dalnetia.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserListResponse;
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.elnoren.mobile.dalnetia.ui.UnitCloudAuthUsersActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import app.net2.Resource2;

import cloud.belrafen.api.CloudMemberApi;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitCloudAuthViewModel extends AndroidViewModel {
    /**
     * Set through setParams; addSelected, updatePersonAuth and loadPersonList all dereference it,
     * so they need it set first.
     */
    public UnitCloudAuthUsersActivity.Params params;

    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public List<ContactsDepartmentInfo> selectedDepartments = new ArrayList<>();
    public MediatorLiveData<List<UnitPerson>> personList = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    public MediatorLiveData<String> toastMessage = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> finished = new MediatorLiveData<>();
    /**
     * The same list instance is posted to personList each time, so observers receive this mutable
     * list, not a copy.
     */
    public List<UnitPerson> persons = new ArrayList<>();

    public CloudMemberApi repository = new CloudMemberApi();

    public UnitCloudAuthViewModel(@NonNull Application application) {
        super(application);
    }

    // 批量添加成员
    public void addSelected(ArrayList<ContactPersonInfo> persons,
                            ArrayList<ContactsDepartmentInfo> departments) {
        // Each call replaces the earlier selection instead of adding to it.
        selectedPersons.clear();
        selectedPersons.addAll(persons);
        selectedDepartments.clear();
        selectedDepartments.addAll(departments);

        // With nothing selected, no request is made and loading and finished are left untouched.
        if (selectedPersons.isEmpty() && selectedDepartments.isEmpty()) return;

        // The folder id falls back to "0" when params.folder is null; the body is the JSON array
        // from buildSelectedJson.
        LiveData<Resource2<CloudBaseResponse>> liveData = repository.addMembers(params.fid,
                params.folder != null ? params.folder.getResid() : "0",
                params.mirrorConfig,
                buildSelectedJson());

        // A MediatorLiveData only observes its sources while it has active observers, so responses
        // arrive only while finished is observed; the lambda captures liveData so the handler can
        // detach this exact source.
        finished.addSource(liveData, response -> handleAddResponse(liveData, response));
    }

    public void updatePersonAuth(UnitPerson person) {
        // Sends removeMember with the person's id, and the reply is handled the same way as an
        // add.
        LiveData<Resource2<CloudBaseResponse>> liveData = repository.removeMember(params.fid,
                params.folder != null ? params.folder.getResid() : "0",
                params.mirrorConfig,
                person.getId());

        finished.addSource(liveData, response -> handleUpdateResponse(liveData, response));
    }

    private void handleAddResponse(LiveData<Resource2<CloudBaseResponse>> liveData,
                                   Resource2<CloudBaseResponse> response) {
        // On error only the spinner is cleared; the source stays attached, finished is not posted
        // and no toast is shown.
        if (response.isLoading())
            loading.postValue(true);
        else if (response.isSuccess()) {
            loading.postValue(false);
            // Detaching on success means later emissions from this request are ignored.
            finished.removeSource(liveData);
            finished.postValue(true);
            CloudBaseResponse cloudBaseResponse = response.data;
            if (cloudBaseResponse != null) {
                String msg = cloudBaseResponse.getMsg();
                if (response.data.getResult()) {
                    // An empty server message is replaced by a default text, chosen by getResult.
                    if (CommonUtils2.isEmpty(msg)) msg = "操作成功";
                } else {
                    if (CommonUtils2.isEmpty(msg)) msg = "操作失败";
                }
                // setValue is fine here because LiveData delivers observer callbacks on the main
                // thread.
                toastMessage.setValue(msg);
            }

        } else if (response.isError()) loading.postValue(false);
    }

    private void handleUpdateResponse(LiveData<Resource2<CloudBaseResponse>> liveData,
                                      Resource2<CloudBaseResponse> response) {
        if (response.isLoading())
            loading.postValue(true);
        else if (response.isSuccess()) {
            loading.postValue(false);
            finished.removeSource(liveData);
            finished.postValue(true);
            CloudBaseResponse cloudBaseResponse = response.data;
            if (cloudBaseResponse != null) {
                String msg = cloudBaseResponse.getMsg();
                if (response.data.getResult()) {
                    if (CommonUtils2.isEmpty(msg)) msg = "操作成功";
                } else {
                    if (CommonUtils2.isEmpty(msg)) msg = "操作失败";
                }
                toastMessage.setValue(msg);
            }

        } else if (response.isError()) loading.postValue(false);
    }

    /**
     * Persons get role 4 with their puid and departments role 3 with their id; e.g. one person
     * "p1" and one department "d9" give [{"role":4,"id":"p1"},{"role":3,"id":"d9"}]. If put
     * throws, the entries added so far are still returned.
     */
    public final String buildSelectedJson() {
        JSONArray selectedArray = new JSONArray();
        try {
            // 处理已选择的人员信息
            for (ContactPersonInfo info : selectedPersons) {
                JSONObject json = new JSONObject();
                json.put("role", 4);
                json.put("id", info.getPuid());
                selectedArray.put(json);
            }

            // 处理已选择的部门信息
            for (ContactsDepartmentInfo info : selectedDepartments) {
                JSONObject json = new JSONObject();
                json.put("role", 3);
                json.put("id", info.getId());
                selectedArray.put(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedArray.toString();
    }

    public void loadPersonList() {
        LiveData<Resource2<CloudUserListResponse>> liveData = repository.getMembers(params.fid,
                params.folder != null ? params.folder.getResid() : "0",
                params.mirrorConfig);
        // Each call attaches a new source, and each is removed after its own success.
        personList.addSource(liveData, new Observer<Resource2<CloudUserListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUserListResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loading.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loading.postValue(false);
                    personList.removeSource(liveData);
                    // The list is replaced only when the reply has result true and non-null data;
                    // otherwise persons keeps its old content and nothing is posted.
                    if (apiResponse.data != null && apiResponse.data.getResult() && apiResponse.data.getData() != null) {
                        persons.clear();
                        persons.addAll(apiResponse.data.getData());
                        personList.postValue(persons);
                    }

                } else if (apiResponse.isError()) {
                    loading.postValue(false);
                }
            }
        });
    }

    public UnitCloudAuthUsersActivity.Params getParams() {
        return params;
    }

    public MediatorLiveData<Boolean> getFinished() {
        return finished;
    }

    public MediatorLiveData<Boolean> getLoading() {
        return loading;
    }

    public MediatorLiveData<String> getToastMessage() {
        return toastMessage;
    }

    public MediatorLiveData<List<UnitPerson>> getPersonList() {
        return personList;
    }

    public void setParams(UnitCloudAuthUsersActivity.Params params) {
        // When no mirror config is given, one is built from the current account's fid with 0 and
        // "", and written into the caller's Params object.
        if (params.mirrorConfig == null)
            params.mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(),
                    0, "");
        this.params = params;
    }

    // 更新某条成员信息
    public void updatePerson(UnitPerson uPerson) {
        // Only the first member whose id matches (null-safe via Objects.equals) gets the nine
        // permission flags copied.
        for (UnitPerson person : persons) {
            if (Objects.equals(uPerson.getId(), person.getId())) {
                person.setOpen(uPerson.getOpen());
                person.setCreate(uPerson.getCreate());
                person.setUpload(uPerson.getUpload());
                person.setDelete(uPerson.getDelete());
                person.setDownload(uPerson.getDownload());
                person.setSave(uPerson.getSave());
                person.setForward(uPerson.getForward());
                person.setRename(uPerson.getRename());
                person.setMove(uPerson.getMove());
                break;
            }
        }
        // Posts even when no member matched, so observers always get a refresh.
        personList.postValue(persons);
    }
}
