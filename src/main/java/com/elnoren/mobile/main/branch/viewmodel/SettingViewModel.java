package com.elnoren.mobile.main.branch.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.elnoren.mobile.settings.GrayApkInfoResponse;
import com.elnoren.mobile.settings.loader.SetPwdResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import account.AccountRepository;
import app.zenvario.DeviceIdentity;

/**
 * The settings screens' calls: changing the signed-in account's password (SettingPwdActivity) and
 * the version information of an apk (VersionUpgradActivity), both through the account repository.
 */
public class SettingViewModel extends ViewModel {

    public final AccountRepository repository = new AccountRepository();

    /** Changes the password of the signed-in account, in its unit, from oldPwd to newPwd. */
    public LiveData<SetPwdResult> changePassword(String oldPwd, String newPwd) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.changePassword(account.getUname(), newPwd, oldPwd, DeviceIdentity.getUniqueIdString(), account.getFid());
    }

    /** The version information the app store holds for the apk of that package. */
    public LiveData<GrayApkInfoResponse> getGrayApkInfo(String packName) {
        return repository.fetchGrayApkInfo(packName);
    }
}
