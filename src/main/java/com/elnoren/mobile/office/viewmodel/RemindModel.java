/*
 * Loads WiFi reminders for the signed-in user: refreshReminders pushes the account puid into
 * queryTrigger, and switchMap turns each value into a WifiReminderHost.loadReminder request whose
 * LiveData backs reminders.
 */
package com.elnoren.mobile.office.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.elnoren.mobile.office.apiresponse.WiFiReminder;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;

import androidx.annotation.NonNull;

import app.attendance.WifiReminderHost;

public class RemindModel extends AndroidViewModel {
    public final WifiReminderHost repository= new WifiReminderHost();
    public final MutableLiveData<String> queryTrigger= new MutableLiveData<>();
    /**
     * Read once when the model is created, so a later account switch is not picked up by this
     * instance.
     */
    public final String userPuid = AccountManager.getInstance().getAccount().getPuid();

    public final LiveData<Resource2<WiFiReminder>> reminders;

    public RemindModel(@NonNull Application application) {
        super(application);
        // reminders stays empty until refreshReminders first posts a value.
        reminders = Transformations.switchMap(queryTrigger, this::loadReminders);

    }

    private LiveData loadReminders(String puId) {
        return repository.loadReminder(getApplication(), puId);
    }

    public LiveData<Resource2<WiFiReminder>> getReminders() {
        return this.reminders;
    }

    public void refreshReminders() {
        // postValue works from any thread and delivers on the main thread. Several posts made
        // before delivery collapse into the last one.
        queryTrigger.postValue(userPuid);
    }
}
