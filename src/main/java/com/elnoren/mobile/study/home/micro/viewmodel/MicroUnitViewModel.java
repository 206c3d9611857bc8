/*
 * Loads the current account's invite codes through the repository and hands them to the UI as a
 * LiveData Result holding only the selectable units. Each loadUnits call creates its own LiveData
 * and posts at most one value when the repository callback fires. That value holds the status and
 * the filtered list when the response status is 1, and the server message otherwise. A failure
 * posts a Result that carries only an error message. filterUnits applies isSelectableUnit to each
 * entry.
 */
package com.elnoren.mobile.study.home.micro.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import network.ResultCallback2;

import app.util4.CommonUtils2;

import app.error.ErrorMessages;

import app.invitecode.InviteCodeRepository;

import java.util.ArrayList;
import java.util.List;

public class MicroUnitViewModel extends AndroidViewModel {

    public MicroUnitViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Null data or a null inner list gives an empty list, never null, so callers can read it
     * directly.
     */
    public final List<InviteCode> filterUnits(InviteCodeData data) {
        List<InviteCode> units = new ArrayList<>();
        if (data != null && data.getList() != null) {
            for (InviteCode inviteCode : data.getList()) {
                if (isSelectableUnit(inviteCode)) {
                    units.add(inviteCode);
                }
            }
        }

        return units;
    }

    public MutableLiveData<Result<List<InviteCode>>> loadUnits() {
        // A new LiveData is made on every call, so observers must attach to the one returned here.
        MutableLiveData<Result<List<InviteCode>>> liveData = new MutableLiveData<>();

        // The account is dereferenced without a check, so an account must be present before this
        // is called.
        Account account = AccountManager.getInstance().getAccount();

        InviteCodeRepository.getInstance().fetchInviteCode(account.getUid(), new ResultCallback2<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Data<InviteCodeData> data) {
                // A null response posts nothing, so observers of this LiveData receive no value.
                if (data == null) {
                    return;
                }
                Result<List<InviteCode>> result = new Result<>();
                // The raw result code is copied as the status, and only the value 1 is treated as
                // success.
                result.setStatus(data.getResult());
                if (data.getResult() == 1) {
                    result.setData(filterUnits(data.getData()));
                } else {
                    result.setMessage(data.getErrorMsg());
                }
                // postValue can be called from any thread, and it delivers the result on the main
                // thread.
                liveData.postValue(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Only the message is set here, so the status keeps the Result's default value.
                Result<List<InviteCode>> result = new Result<>();
                result.setMessage(ErrorMessages.getMessage(throwable));
                liveData.postValue(result);
            }
        });

        return liveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    // A unit is selectable when its source is 1 or its web url points to the unit center host
    public final boolean isSelectableUnit(InviteCode inviteCode) {
        if (inviteCode == null) {
            return false;
        }

        // Source 1 is enough by itself; the web url is not checked.
        if (inviteCode.getSource() == 1) {
            return true;
        }

        // A blank url gives false, and both the http and https forms of the same host prefix are
        // accepted.
        if (CommonUtils2.isNotBlank(inviteCode.getWeburl())) {
            return inviteCode.getWeburl().startsWith("http://unit.campus.example")
                    || inviteCode.getWeburl().startsWith("https://unit.campus.example");
        }

        return false;
    }
}
