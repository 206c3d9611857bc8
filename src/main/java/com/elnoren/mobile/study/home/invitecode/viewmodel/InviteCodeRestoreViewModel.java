/*
 * Loads the invite code list once from the repository into a mediator LiveData, which callers
 * observe through getInviteCodeList. loadInviteCodes attaches the repository stream as a source
 * and waits until the result is no longer loading. It then detaches the source and posts a list,
 * which is empty on any failure, and shows a toast with the server or error message. Restore
 * requests skip the list and go straight to the repository.
 */
package com.elnoren.mobile.study.home.invitecode.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.gartetor.loader.Data1;

import app.net2.Resource2;
import app.error.ErrorMessages;
import app.invitecode.InviteCodeRepository;

import java.util.ArrayList;
import java.util.List;

public class InviteCodeRestoreViewModel extends AndroidViewModel {
    /**
     * Gets one list for each loadInviteCodes call, and stays unset until the first result that is
     * not loading arrives.
     */
    public MediatorLiveData<List<InviteCode>> inviteCodes = new MediatorLiveData<>();

    public InviteCodeRestoreViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadInviteCodes() {
        LiveData<Resource2<Data1<InviteCodeData>>> liveData = InviteCodeRepository.getInstance().getInviteCodeLive();
        inviteCodes.addSource(liveData, new Observer<Resource2<Data1<InviteCodeData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data1<InviteCodeData>> listResource) {
                // Loading states are skipped so the source stays attached until a final success or
                // error result.
                if (listResource.isLoading())
                    return;
                // Removing the source after the first final result makes each load a one-shot, so
                // later emissions from the same repository LiveData are not forwarded.
                inviteCodes.removeSource(liveData);
                List<InviteCode> codes = new ArrayList<>();
                if (listResource.isSuccess()) {
                    Data1<InviteCodeData> result = listResource.data;
                    if(result != null) {
                        // A result code of 1 means success; any other code shows the server's
                        // error text and leaves the list empty.
                        if (result.getResult() == 1) {
                            if (result.getData() != null && result.getData().getList() != null)
                                codes.addAll(result.getData().getList());
                        } else {
                            CxToast.makeText(getApplication(), result.getErrorMsg()).show();
                        }
                    }
                } else if (listResource.isError()) {
                    CxToast.makeText(getApplication(), ErrorMessages.getMessage(listResource.throwable)).show();
                }
                // Posted in every final case, so observers always get a list, which is empty when
                // the request failed.
                inviteCodes.postValue(codes);
            }
        });
    }

    public LiveData<List<InviteCode>> getInviteCodeList() {
        return inviteCodes;
    }

    /**
     * Returns the repository's LiveData directly for the caller to observe; the loaded list is not
     * reloaded here.
     */
    public LiveData<Resource2<InviteCodeResult>> restoreInviteCode(InviteCode code) {
        return InviteCodeRepository.getInstance().recoverInviteCode(code.getDwcode());
    }
}
