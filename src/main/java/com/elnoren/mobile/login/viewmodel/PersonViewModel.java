/*
 * Exposes profile and unit-account requests from UserRepository to the UI as LiveData, and most
 * calls act for the account that AccountManager currently holds. Some calls return the
 * repository's LiveData unchanged. Others observe it with the caller's LifecycleOwner and forward
 * only successful data into a fresh MutableLiveData, so a failure produces no emission at all. The
 * avatar, department, name and sex edits share one pattern: they send the change, write the same
 * value into the stored account when the server answers with result 1, and then emit the answer
 * whether or not it succeeded.
 */
package com.elnoren.mobile.login.viewmodel;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import app.api.UserRepository;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import com.elnoren.mobile.login.ProgressListener;
import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.login.personalInfo.ReponseResult;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TMsg;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PersonViewModel extends ViewModel {

    /**
     * Public and created per ViewModel instance; every request in this class goes through it.
     */
    public UserRepository repository = new UserRepository();

    /**
     * Passes through to the repository with no success filtering.
     */
    public LiveData<ReponseResult> postPassportUrl(Context context, String url) {
        return repository.postPassportUrl(context, url);
    }

    /**
     * Returns at once with an empty LiveData that gets a value only after the binding request
     * succeeds. The observation is tied to the given LifecycleOwner and ends when that owner is
     * destroyed.
     */
    public LiveData<ResponseResult> requestAccountBinding(final LifecycleOwner lifecycleOwner, final UnitItem unitItem) {
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        String originalUname = unitItem.getOriginalUname();
        // A missing original user name is sent as an empty string, and the fid is sent as its
        // string form.
        if (originalUname == null) originalUname = "";
        repository.requestAccountBinding(account.getPuid(), unitItem.getFid() + "",
                originalUname).observe(lifecycleOwner, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> response) {
                if(response != null && response.isSuccess()){
                    ResponseResult data = response.data;
                    liveData.setValue(data);
                }
            }
        });
        return liveData;
    }

    /**
     * Requests the puid-signed unit list as raw JSON text and parses it here. Nothing is emitted
     * when the request fails, when the body is blank or when parsing throws. Otherwise one
     * ResponseResult carries the result code and either the unit list or the server message. For
     * example, {"result":0,"msg":"expired"} gives result 0 with errorMsg "expired" and no data.
     */
    public LiveData<ResponseResult> loadUnitList(final LifecycleOwner lifecycleOwner) {
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        repository.requestPuidSign(account.getPuid())
                .observe(lifecycleOwner, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> response) {
                        if (response.isSuccess()) {
                            String data = response.data;
                            ResponseResult result = new ResponseResult<>();
                            if (CommonUtils2.isBlank(data)) {
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(data);
                                // getInt throws when result is absent, which lands in the catch
                                // below and suppresses the emission.
                                int resultCode = object.getInt("result");
                                result.setResult(resultCode);
                                if (resultCode == 1) {
                                    String loginInfoList = object.optString("loginInfoList");
                                    // The anonymous TypeToken subclass keeps the generic
                                    // List<UnitItem> type, which Gson needs in order to build
                                    // UnitItem elements rather than maps.
                                    Type type = new TypeToken<List<UnitItem>>() {
                                    }.getType();
                                    List<UnitItem> unitList = GsonHolder.gson().fromJson(loginInfoList, type);
                                    // optString gives an empty string when loginInfoList is
                                    // absent, and Gson returns null for empty input. The list then
                                    // falls back to empty, so an emitted result 1 carries a
                                    // non-null list.
                                    if (unitList == null) {
                                        unitList = new ArrayList<>();
                                    }
                                    result.setData(unitList);
                                } else {
                                    result.setErrorMsg(object.optString("msg"));
                                }
                                liveData.setValue(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        return liveData;
    }

    public LiveData<ResponseResult> fetchMoocData() {
        return repository.fetchMoocData();
    }

    /**
     * Reads the current account's puid and hands back the repository's LiveData unchanged, so
     * error handling stays with the caller.
     */
    public LiveData<ResponseResult<UnitAccountData>> fetchUnitAccount() {
        Account account = AccountManager.getInstance().getAccount();
        String puid = account.getPuid();
        return repository.fetchUnitAccount(puid);
    }

    /**
     * Uses the same success-only forwarding as requestAccountBinding, keyed by the given id and
     * the current account's puid; a failed request emits nothing.
     */
    public LiveData<ResponseResult> fetchSignedResult(final LifecycleOwner lifecycleOwner, String id) {
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        repository.fetchSignedResult(id, account.getPuid()).observe(lifecycleOwner,
                new Observer<Resource2<ResponseResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ResponseResult> response) {
                        if (response.isSuccess()) {
                            ResponseResult data = response.data;
                            liveData.setValue(data);
                        }
                    }
                });
        return liveData;
    }

    /** The units the account left; emits only when the request went through. */
    public LiveData<ResponseResult> getDeletedUnits(final LifecycleOwner lifecycleOwner) {
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        repository.fetchDeletedUnits(AccountManager.getInstance().getAccount().getPuid()).observe(lifecycleOwner,
                response -> {
                    // A null response or null data is dropped as well, so observers never receive
                    // null from this LiveData.
                    if (response != null && response.isSuccess() && response.data != null) {
                        liveData.setValue(response.data);
                    }
                });
        return liveData;
    }

    /** Brings a left unit back by its recoverId; emits only when the request went through. */
    public LiveData<ResponseResult> recoverUnit(final LifecycleOwner lifecycleOwner, String recoverId) {
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        repository.recoverUnit(AccountManager.getInstance().getAccount().getPuid(), recoverId).observe(lifecycleOwner,
                response -> {
                    if (response != null && response.isSuccess() && response.data != null) {
                        liveData.setValue(response.data);
                    }
                });
        return liveData;
    }

    /** Leaves the unit; emits only when the request went through. */
    public LiveData<ResponseResult> updateUnitInfo(final LifecycleOwner lifecycleOwner, UnitItem unit) {
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        // The unit's fid is sent as text, together with its uname, to the repository's deleteUnit
        // call.
        repository.deleteUnit(AccountManager.getInstance().getAccount().getPuid(), unit.getFid() + "", unit.getUname())
                .observe(lifecycleOwner, response -> {
                    if (response != null && response.isSuccess() && response.data != null) {
                        liveData.setValue(response.data);
                    }
                });
        return liveData;
    }

    /**
     * Unlike the unit calls above, this returns the Resource2 wrapper as is, so the caller must
     * check success itself. Only the unit's id is used.
     */
    public LiveData<Resource2<ResponseResult>> fetchUnitById(UnitItem unit) {
        return repository.fetchById(unit.getId());
    }

    /**
     * Uploads the file under the current uid and forwards upload progress to the optional
     * listener. Every upload answer is emitted. When its result is 1, the returned message is
     * stored as the account's picture before the emission, so observers that read the account see
     * the new value.
     */
    public LiveData<TMsg<String>> uploadAvatar(String filePath, final LifecycleOwner lifecycleOwner, final ProgressListener listener) {
        final MutableLiveData<TMsg<String>> data = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        repository.uploadFile(account.getUid(), filePath, new com.elnoren.mobile.login.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }).observe(lifecycleOwner, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable final TMsg<String> result) {
                if (result.getResult() == 1) {
                    // 修改本地数据
                    AccountManager.getInstance().updateAccount(new AccountMatcher() {
                        @Override
                        public boolean matches(Account account) {
                            account.setPic(result.getMsg());
                            return true;
                        }
                    });
                }
                data.setValue(result);
            }
        });
        return data;
    }

    /**
     * Submits a form with the current uid and the new dept. The local account gets the same dept
     * only when the server returns result 1, and the answer is emitted either way.
     */
    public LiveData<ResponseResult> updateDept(String dept, final LifecycleOwner lifecycleOwner) {
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        Map<String, String> body = new HashMap<>();
        body.put("uid", account.getUid());
        body.put("dept", dept);
        repository.submitForm(body).observe(lifecycleOwner, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable final ResponseResult result) {
                if (result.getResult() == 1) {
                    // 修改本地数据
                    AccountManager.getInstance().updateAccount(new AccountMatcher() {
                        @Override
                        public boolean matches(Account account) {
                            account.setDept(dept);
                            return true;
                        }
                    });
                }
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * Follows the same form pattern as updateDept with a name field; a rejected change leaves the
     * stored name as it was.
     */
    public LiveData<ResponseResult> updateName(String name, final LifecycleOwner lifecycleOwner) {
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        Map<String, String> body = new HashMap<>();
        body.put("uid", account.getUid());
        body.put("name", name);
        repository.submitForm(body).observe(lifecycleOwner, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable final ResponseResult result) {
                if (result.getResult() == 1) {
                    // 修改本地数据
                    AccountManager.getInstance().updateAccount(new AccountMatcher() {
                        @Override
                        public boolean matches(Account account) {
                            account.setName(name);
                            return true;
                        }
                    });
                }
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * Passed straight to the repository; the country code, phone and rcode go through unchanged.
     */
    public LiveData<PhoneEditResult> verifyPhoneEdit(Context context, String countrycode, String phone, String rcode) {
        return repository.verifyPhoneEdit(context,
                countrycode, phone, rcode);
    }

    /**
     * Follows the same form pattern with sex sent as decimal text, so 2 becomes "2"; the stored
     * account keeps the int value.
     */
    public LiveData<ResponseResult> updateSex(final int sex, final LifecycleOwner lifecycleOwner) {
        final MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        Map<String, String> body = new HashMap<>();
        body.put("uid", account.getUid());
        body.put("sex", sex + "");
        repository.submitForm(body).observe(lifecycleOwner, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable final ResponseResult result) {
                if (result.getResult() == 1) {
                    // 修改本地数据
                    AccountManager.getInstance().updateAccount(new AccountMatcher() {
                        @Override
                        public boolean matches(Account account) {
                            account.setSex(sex);
                            return true;
                        }
                    });
                }
                liveData.setValue(result);
            }
        });
        return liveData;
    }



}
