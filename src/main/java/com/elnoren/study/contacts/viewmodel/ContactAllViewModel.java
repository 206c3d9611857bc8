/*
 * Gives screens contact, department and search requests by forwarding each call, with its
 * arguments unchanged, to a ContactsRepository obtained when the view model is built. It adds no
 * state, caching or error handling of its own. What each method returns, when its LiveData emits
 * and how failures appear all come from the repository. Most methods return LiveData to observe,
 * but searchPersons and searchPersonsByOffset return a Retrofit Response as their direct result.
 */
package com.elnoren.study.contacts.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;

import java.util.Map;

import retrofit2.Response;

import api.ContactsRepository;

/**
 * ContactAll页面的ViewModel
 */
public class ContactAllViewModel extends AndroidViewModel {

    /**
     * Taken from ContactsRepository.getInstance() at construction and never replaced.
     */
    public final ContactsRepository repository = ContactsRepository.getInstance();

    public ContactAllViewModel(@NonNull Application application) {
        super(application);
    }

    // ========== TMsg&lt;String&gt; 类型接口（3个）==========

    public LiveData<TMsg<String>> getDeptDetail(String deptid) {
        // The method names here differ from the repository names they call; getDeptDetail, for
        // example, calls fetchDeptStatus.
        return repository.fetchDeptStatus(deptid);
    }

    public LiveData<TMsg<String>> getDeptSettings(String deptid, Map<String, String> map) {
        // The settings map goes to updateDept unchanged.
        return repository.updateDept(deptid, map);
    }

    public LiveData<TMsg<String>> updateContact(String uid, String phone, String email) {
        return repository.updateContact(uid, phone, email);
    }

    // ========== TData&lt;Deptconfig&gt; 类型接口（2个）==========

    public LiveData<TData<CreateDeptData.Deptconfig>> getDeptConfig(String deptid) {
        return repository.fetchDeptConfig(deptid);
    }

    public LiveData<TData<CreateDeptData.Deptconfig>> getDeptConfigData(String deptid) {
        // Returns the same type as getDeptConfig but calls a different repository method,
        // fetchDeptSettings instead of fetchDeptConfig.
        return repository.fetchDeptSettings(deptid);
    }

    public LiveData<TMsgList2<TList<ContactsDepartmentInfo>>> getDeptMembersPage(
            String fid, String pid, String lastValue, String offsetAuxValue,
            int pageSize, String serviceId, String type) {
        // Pages by the lastValue and offsetAuxValue strings, not by a page number as getSubDepts
        // does. Both strings are passed through as given.
        return repository.fetchDepartments(fid, pid, lastValue, offsetAuxValue, pageSize, serviceId, type);
    }

    public LiveData<TMsgList<ContactsDepartmentInfo>> getSubDepts(String fid, String pid, int cpage, int pageSize, String serviceId) {
        return repository.fetchDepartmentPage(fid, pid, cpage, pageSize, serviceId);
    }

    // ========== TMsgList2&lt;ListContactsDepartmentInfo&gt; 类型接口（1个）==========

    public LiveData<TMsgList2<ListContactsDepartmentInfo>> getDeptTree(String pid, int level) {
        return repository.fetchCustomDepartments(pid, level);
    }

    // ========== TMsgList2&lt;TList&lt;ContactPersonInfo&gt;&gt; 类型接口（1个）==========

    public LiveData<TMsgList2<TList<ContactPersonInfo>>> getDeptPersons(
            String deptid, int cpage, int pageSize) {
        return repository.fetchDeptMembers(deptid, cpage, pageSize);
    }

    // ========== TMsgList&lt;ContactPersonInfo&gt; 类型接口（3个）==========

    public Response<TMsgList<ContactPersonInfo>> searchPersons(
            String fid, String deptid, String name, int cpage) {
        // Returns a Response rather than LiveData, so the caller gets the result from the call
        // itself and must check isSuccessful and the body.
        return repository.searchPersons(fid, deptid, name, cpage);
    }

    /**
     * 使用offset参数的搜索接口
     * 注意：返回类型为 TData&lt;TList&lt;ContactPersonInfo&gt;&gt;，不是 TMsgList
     */
    public Response<TData<TList<ContactPersonInfo>>> searchPersonsByOffset(
            String fid, String deptid, String name, String offsetValue) {
        // Also returns a Response directly. Its next position is given by the offsetValue string
        // rather than a page number.
        return repository.searchPersonsByOffset(fid, deptid, name, offsetValue);
    }

    public LiveData<TMsgList<ContactPersonInfo>> findPersons(
            String fid, String deptid, String name) {
        // Passes fid, deptid and name. searchDeptPersons below omits fid and calls
        // findPersonsOfCurrentUser instead.
        return repository.searchPersonsByName(fid, deptid, name);
    }

    public LiveData<TMsgList<ContactPersonInfo>> searchDeptPersons(
            String deptid, String name) {
        return repository.findPersonsOfCurrentUser(deptid, name);
    }

    // ========== TMsgList2&lt;TList&lt;ContactPersonInfo&gt;&gt; 类型接口（1个）==========

    public LiveData<TMsgList2<TList<ContactPersonInfo>>> searchUnitPersons(
            String unitfid, String deptid, String keyword,
            int page, int pageSize, String serviceId) {
        // Passes the unit fid, department, keyword, page, size and serviceId through unchanged.
        return repository.searchPersonsByKeyword(unitfid, deptid, keyword, page, pageSize, serviceId);
    }

}
