/*
 * Wraps the ContactsApi endpoints for departments, members, invite codes and roster search behind
 * one lazily created shared object. Most methods build a string query map from their arguments
 * plus the current account's puid, fid or uid read from AccountManager. They then create a fresh
 * Retrofit service for one of three base URLs through createRetrofitMaybeToken with the flag true,
 * enqueue the call, and return a new MediatorLiveData that later receives the response body
 * through postValue. The two methods that return a Response instead run the call with execute() on
 * the caller's thread. Apart from the singleton, nothing is kept between calls, so every method
 * can be called in any order.
 */
package api;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;

import app.net2.RetrofitProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.contacts.api.ContactsApi;

public class ContactsRepository {

    /**
     * Set by getInstance on its first call and stays null until then.
     */
    public static ContactsRepository instance;

    public static ContactsRepository getInstance() {
        // The outer null test skips the lock once the instance exists; the inner test, made while
        // holding the class lock, stops a thread that waited on the lock from building a second
        // instance after another thread already made one.
        if (instance == null) {
            synchronized (ContactsRepository.class) {
                if (instance == null) {
                    instance = new ContactsRepository();
                }
            }
        }
        return instance;
    }



    /**
     * Enqueues ContactsApi.deleteDept for deptid and returns the LiveData at once, before any
     * reply arrives. A body is posted only when the HTTP status is 2xx. A non-2xx reply or a
     * network failure posts nothing, so observers then never receive a value.
     */
    public LiveData<TMsg<String>> fetchDeptStatus(String deptid) {
        MediatorLiveData<TMsg<String>> result = new MediatorLiveData<>();
        Call<TMsg<String>> call = RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(ContactsApi.class)
                .deleteDept(deptid);
        // postValue is used because it may be called from any thread; observers of the returned
        // LiveData get the value on the main thread, and if several posts happen before it is
        // delivered only the last one is seen.
        call.enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable t) {

            }
        });
        return result;
    }

    /**
     * Sends deptid together with the caller's map, entries unchanged, to
     * ContactsApi.deleteUserFromDept. It follows the same 2xx-only posting rule as
     * fetchDeptStatus, so a failure leaves the LiveData empty.
     */
    public LiveData<TMsg<String>> updateDept(String deptid, Map<String, String> map) {
        MediatorLiveData<TMsg<String>> result = new MediatorLiveData<>();
        Call<TMsg<String>> call = RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(ContactsApi.class)
                .deleteUserFromDept(deptid, map);
        call.enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable t) {

            }
        });
        return result;
    }

    /**
     * Requests ContactsApi.createDeptInviteCode for deptid and exposes the returned
     * TData<Deptconfig> body on a 2xx reply; nothing is posted on failure.
     */
    public LiveData<TData<CreateDeptData.Deptconfig>> fetchDeptConfig(String deptid) {
        MediatorLiveData<TData<CreateDeptData.Deptconfig>> result = new MediatorLiveData<>();
        Call<TData<CreateDeptData.Deptconfig>> call = RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(ContactsApi.class)
                .createDeptInviteCode(deptid);
        call.enqueue(new Callback<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onResponse(Call<TData<CreateDeptData.Deptconfig>> call, Response<TData<CreateDeptData.Deptconfig>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<CreateDeptData.Deptconfig>> call, Throwable t) {

            }
        });
        return result;
    }
    //根据从属部门ID和部门ID获取部门列表
    public LiveData<TMsgList2<TList<ContactsDepartmentInfo>>> fetchDepartments(
            String fid,
            String pid,
            String lastValue,
            String offsetAuxValue,
            int pageSize,
            String serviceId,
            String type) {

        // The puid comes from the account held by AccountManager at call time, so the query
        // reflects whoever is logged in when the method runs, not when the LiveData is observed.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> m1 = new HashMap<>();
        // Prefixing with "" turns each argument into text, and a null becomes the literal "null".
        // For example, pid null is sent as pid=null, and pageSize 20 is sent as "20".
        m1.put("puid", "" + puid);
        m1.put("fid", "" + fid);
        m1.put("pid", "" + pid);
        m1.put("serviceId", "" + serviceId);
        // filterFuncDept is fixed at 1 here and in fetchDepartmentPage.
        m1.put("filterFuncDept", "1");
        // Paging is cursor based: the lastValue and offsetAuxValue taken from the previous page
        // are sent as offsetValue and offsetAuxValue. This differs from the page number used by
        // fetchDepartmentPage.
        m1.put("offsetValue", "" + lastValue);
        m1.put("offsetAuxValue", "" + offsetAuxValue);
        m1.put("pageSize", "" + pageSize);
        // type is only added when it is non-null and non-empty; otherwise the key is absent from
        // the query rather than sent as "null".
        if (!TextUtils.isEmpty(type)) {
            m1.put("type", type);
        }

        MediatorLiveData<TMsgList2<TList<ContactsDepartmentInfo>>> result = new MediatorLiveData<>();
        Call<TMsgList2<TList<ContactsDepartmentInfo>>> call = RetrofitProvider.createRetrofitMaybeToken("https://structureyd.example/", true)
                .create(ContactsApi.class)
                .getChildDepartmentsForClient(m1);
        call.enqueue(new Callback<TMsgList2<TList<ContactsDepartmentInfo>>>() {
            @Override
            public void onResponse(Call<TMsgList2<TList<ContactsDepartmentInfo>>> call,
                                    Response<TMsgList2<TList<ContactsDepartmentInfo>>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList2<TList<ContactsDepartmentInfo>>> call,
                                  Throwable t) {
                // Unlike the invite and delete methods, a network failure here posts null, so
                // observers must read a null value as a failed request. A non-2xx reply still
                // posts nothing.
                result.postValue(null);
            }
        });
        return result;
    }


    /**
     * Page-number form of fetchDepartments. It sends cpage instead of offset cursors and calls
     * getChildDepartmentsForServer, and it returns a TMsgList instead of a TMsgList2 of TList. A
     * failure posts null.
     */
    public LiveData<TMsgList<ContactsDepartmentInfo>> fetchDepartmentPage(String fid, String pid, int cpage, int pageSize, String serviceId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> m1 = new HashMap<>();
        m1.put("puid", "" + puid);
        m1.put("fid", "" + fid);
        m1.put("pid", "" + pid);
        m1.put("serviceId", "" + serviceId);
        m1.put("filterFuncDept", "1");
        m1.put("cpage", "" + cpage);
        m1.put("pageSize", "" + pageSize);
        MediatorLiveData<TMsgList<ContactsDepartmentInfo>> result = new MediatorLiveData<>();
        Call<TMsgList<ContactsDepartmentInfo>> call = RetrofitProvider.createRetrofitMaybeToken("https://structureyd.example/", true)
                .create(ContactsApi.class)
                .getChildDepartmentsForServer(m1);
        call.enqueue(new Callback<TMsgList<ContactsDepartmentInfo>>() {
            @Override
            public void onResponse(Call<TMsgList<ContactsDepartmentInfo>> call, Response<TMsgList<ContactsDepartmentInfo>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<ContactsDepartmentInfo>> call, Throwable t) {
                result.postValue(null);
            }
        });
        return result;
    }

    /**
     * Loads custom departments under pid at the given level in a single request. type, open, cpage
     * and pageSize are fixed values, with cpage 1 and pageSize 9999, so at most 9999 entries come
     * back in this one call.
     */
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> fetchCustomDepartments(String pid, int level) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> m1 = new HashMap<>();
        m1.put("type", "custom");
        m1.put("puid", "" + puid);
        m1.put("pid", "" + pid);
        m1.put("level", "" + level);
        m1.put("cpage", "1");
        m1.put("pageSize", "9999");
        m1.put("open", "2");
        MediatorLiveData<TMsgList2<ListContactsDepartmentInfo>> result = new MediatorLiveData<>();
        Call<TMsgList2<ListContactsDepartmentInfo>> call = RetrofitProvider.createRetrofitMaybeToken("https://contactsyd.example/", true)
                .create(ContactsApi.class).getDepartments(m1);
        call.enqueue(new Callback<TMsgList2<ListContactsDepartmentInfo>>() {
            @Override
            public void onResponse(Call<TMsgList2<ListContactsDepartmentInfo>> call, Response<TMsgList2<ListContactsDepartmentInfo>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList2<ListContactsDepartmentInfo>> call, Throwable t) {
                result.postValue(null);
            }
        });
        return result;
    }

    /**
     * Lists the members of deptid for one page, with includeSub fixed at 0. A network failure
     * posts null, and a non-2xx reply posts nothing.
     */
    public LiveData<TMsgList2<TList<ContactPersonInfo>>> fetchDeptMembers(String deptid, int cpage, int pageSize) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> m1 = new HashMap<>();
        m1.put("deptId", "" + deptid);
        m1.put("includeSub", "0");
        m1.put("puid", "" + puid);
        m1.put("cpage", "" + cpage);
        m1.put("pageSize", "" + pageSize);
        MediatorLiveData<TMsgList2<TList<ContactPersonInfo>>> result = new MediatorLiveData<>();
        Call<TMsgList2<TList<ContactPersonInfo>>> call = RetrofitProvider.createRetrofitMaybeToken("https://structureyd.example/", true).create(ContactsApi.class).getSubDeptUsers(m1);
        call.enqueue(new Callback<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onResponse(Call<TMsgList2<TList<ContactPersonInfo>>> call, Response<TMsgList2<TList<ContactPersonInfo>>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList2<TList<ContactPersonInfo>>> call, Throwable t) {
                result.postValue(null);
            }
        });

        return result;
    }

    // Synchronous request; returns null when the request fails with an I/O error.
    public Response<TMsgList<ContactPersonInfo>> searchPersons(String unitfid, String deptid, String name, int cpage) {
        // Blocks on execute(), so it has to run off the Android main thread. A non-2xx reply is
        // still returned as is, so callers check isSuccessful() themselves.
        String fid = AccountManager.getInstance().getAccount().getFid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> m1 = new HashMap<>();
        // fid falls back to the account fid when unitfid is null or empty. For example, unitfid ""
        // sends the account fid, while unitfid "123" sends 123.
        if (!TextUtils.isEmpty(unitfid)) {
            m1.put("fid", "" + unitfid);
        } else {
            m1.put("fid", "" + fid);
        }
        m1.put("type", "byuid");
        m1.put("deptid", "" + deptid);
        m1.put("name", "" + name);
        m1.put("puid", "" + puid);
        m1.put("cpage", "" + cpage);
        // The page size is fixed at 1000; only cpage varies between calls.
        m1.put("pageSize", "1000");
        MediatorLiveData<TMsgList<ContactPersonInfo>> result = new MediatorLiveData<>();
        try {
            Response<TMsgList<ContactPersonInfo>> response = RetrofitProvider.createRetrofitMaybeToken("https://contactsyd.example/", true).create(ContactsApi.class).getRosterUsers(m1).execute();
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    // Synchronous request; returns null when the request fails with an I/O error.
    public Response<TData<TList<ContactPersonInfo>>> searchPersonsByOffset(String unitfid, String deptid, String name, String offsetValue) {
        // Cursor form of searchPersons. It keeps the same fid fallback and fixed pageSize of 1000,
        // but sends offsetValue instead of cpage, calls getRosterUsersForClient on a different
        // base URL, and returns the body wrapped in TData. It also blocks the calling thread.
        String fid = AccountManager.getInstance().getAccount().getFid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> m1 = new HashMap<>();
        if (!TextUtils.isEmpty(unitfid)) {
            m1.put("fid", "" + unitfid);
        } else {
            m1.put("fid", "" + fid);
        }
        m1.put("type", "byuid");
        m1.put("deptid", "" + deptid);
        m1.put("name", "" + name);
        m1.put("puid", "" + puid);
        m1.put("offsetValue", "" + offsetValue);
        m1.put("pageSize", "1000");
        try {
            Response<TData<TList<ContactPersonInfo>>> response = RetrofitProvider.createRetrofitMaybeToken("https://structureyd.example/", true).create(ContactsApi.class).getRosterUsersForClient(m1).execute();
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Name search in deptid in one request of up to 9999 rows. fid falls back to the account fid
     * when the argument is empty, uid is sent as an empty string, and no type key is sent.
     * Failures post nothing.
     */
    public LiveData<TMsgList<ContactPersonInfo>> searchPersonsByName(String fid, String deptid, String name) {
        String _fid = AccountManager.getInstance().getAccount().getFid();
        Map<String, String> m1 = new HashMap<>();
        if (!TextUtils.isEmpty(fid)) {
            m1.put("fid", "" + fid);
        } else {
            m1.put("fid", "" + _fid);
        }
        m1.put("deptid", "" + deptid);
        m1.put("name", "" + name);
        m1.put("uid", "");
        m1.put("cpage", "1");
        m1.put("pageSize", "9999");
        MediatorLiveData<TMsgList<ContactPersonInfo>> result = new MediatorLiveData<>();
        Call<TMsgList<ContactPersonInfo>> call = RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(ContactsApi.class)
                .getRosterUsersV2(m1);
        call.enqueue(new Callback<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onResponse(Call<TMsgList<ContactPersonInfo>> call, Response<TMsgList<ContactPersonInfo>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<ContactPersonInfo>> call, Throwable t) {

            }
        });
        return result;
    }

    /**
     * Uses the same getRosterUsersV2 endpoint as searchPersonsByName, but sends type byuid and the
     * current account's uid and omits fid altogether. Failures post nothing.
     */
    public LiveData<TMsgList<ContactPersonInfo>> findPersonsOfCurrentUser(String deptid, String name) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        Map<String, String> m1 = new HashMap<>();
        m1.put("type", "byuid");
        m1.put("deptid", "" + deptid);
        m1.put("name", "" + name);
        m1.put("uid", "" + uid);
        m1.put("cpage", "1");
        m1.put("pageSize", "9999");
        MediatorLiveData<TMsgList<ContactPersonInfo>> result = new MediatorLiveData<>();
        Call<TMsgList<ContactPersonInfo>> call = RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(ContactsApi.class)
                .getRosterUsersV2(m1);
        call.enqueue(new Callback<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onResponse(Call<TMsgList<ContactPersonInfo>> call, Response<TMsgList<ContactPersonInfo>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<ContactPersonInfo>> call, Throwable t) {

            }
        });
        return result;
    }


    public LiveData<TMsgList2<TList<ContactPersonInfo>>> searchPersonsByKeyword(String unitfid, String deptid, String keyword, int page, int pageSize, String serviceId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> m1 = new HashMap<>();
        // fid is left out when unitfid is empty; this method has no fallback to the account fid,
        // unlike searchPersons.
        if (!TextUtils.isEmpty(unitfid)) {
            m1.put("fid", "" + unitfid);
        }

        // includeSub 0 is only added when a department is given, yet deptId below is sent in every
        // case. For example, deptid null goes out as deptId=null with no includeSub key.
        if (!TextUtils.isEmpty(deptid)) {
            m1.put("includeSub", "0");
        }
        m1.put("serviceId", "" + serviceId);
        m1.put("puid", "" + puid);
        m1.put("deptId", "" + deptid);
        m1.put("keyword", "" + keyword);
        // This endpoint takes page, while the other paged methods here send cpage.
        m1.put("page", "" + page);
        m1.put("pageSize", "" + pageSize);
        MediatorLiveData<TMsgList2<TList<ContactPersonInfo>>> result = new MediatorLiveData<>();
        Call<TMsgList2<TList<ContactPersonInfo>>> call = RetrofitProvider.createRetrofitMaybeToken("https://structureyd.example/", true)
                .create(ContactsApi.class)
                .searchRosterUsers(m1);
        call.enqueue(new Callback<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onResponse(Call<TMsgList2<TList<ContactPersonInfo>>> call, Response<TMsgList2<TList<ContactPersonInfo>>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList2<TList<ContactPersonInfo>>> call, Throwable t) {
                // A network failure posts null, as in the other structure-service methods, so
                // observers can stop waiting; a non-2xx reply posts nothing.
                result.postValue(null);
            }
        });
        return result;
    }

    /**
     * Calls ContactsApi.closeDeptInviteCode for deptid and posts its TData<Deptconfig> body on a
     * 2xx reply. A failure posts nothing.
     */
    public LiveData<TData<CreateDeptData.Deptconfig>> fetchDeptSettings(String deptid) {
        MediatorLiveData<TData<CreateDeptData.Deptconfig>> result = new MediatorLiveData<>();
        Call<TData<CreateDeptData.Deptconfig>> call = RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(ContactsApi.class)
                .closeDeptInviteCode(deptid);
        call.enqueue(new Callback<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onResponse(Call<TData<CreateDeptData.Deptconfig>> call, Response<TData<CreateDeptData.Deptconfig>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<CreateDeptData.Deptconfig>> call, Throwable t) {

            }
        });
        return result;
    }

    /**
     * Passes uid, phone and email unchanged to ContactsApi.sendInviteMessage and posts the
     * TMsg<String> body on a 2xx reply. A network failure posts nothing, so an observer waiting
     * for confirmation gets no value.
     */
    public LiveData<TMsg<String>> updateContact(String uid, String phone, String email) {
        MediatorLiveData<TMsg<String>> result = new MediatorLiveData<>();
        Call<TMsg<String>> call = RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(ContactsApi.class)
                .sendInviteMessage(uid, phone, email);
        call.enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable t) {

            }
        });
        return result;
    }

}
