/*
 * Builds the list of note groups for the attention page: fixed default groups first, then one
 * entry per contacts person group. noteGroups is shared state that is rebuilt in place by
 * loadNoteGroups, from the local person-group copy, and by updateFriendGroups, from a
 * caller-supplied list such as one delivered by fetchFriendGroups. Both start with
 * addDefaultGroups, which clears the list.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.widget.NoteGroupSelectDialog;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TDataList;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.util.ArrayList;
import java.util.List;

import app.contacts.api.ContactsApi;

public class MainPageAttentionViewModel extends AndroidViewModel {


    public List<NoteGroup> noteGroups = new ArrayList<>();


    public MainPageAttentionViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<NoteGroup>> loadNoteGroups() {
        // postValue delivers the field's list itself, not a copy, so later rebuilds change the
        // contents an observer already received.
        MutableLiveData<List<NoteGroup>> liveData = new MutableLiveData<>();
        addDefaultGroups();
        List<PersonGroup> personGroupsCopy = PersonGroupDataManager.getPersonGroupsCopy();
        if (!personGroupsCopy.isEmpty()) {
            noteGroups.addAll(convertGroups(personGroupsCopy));
        }
        liveData.postValue(noteGroups);
        return liveData;
    }


    public LiveData<List<PersonGroup>> fetchFriendGroups() {
        MediatorLiveData<List<PersonGroup>> liveData = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        LiveData<Resource2<TDataList<PersonGroup>>> source = RetrofitProvider.createTokenRetrofit("https://learn.elnoren.com/").create(ContactsApi.class).getPersonGroups(account.getUid(), account.getPuid(), 1, 9999);
        // Every emission of the request's LiveData goes to handleGroupResult along with the
        // source, so the handler can detach it.
        liveData.addSource(source, resource -> {
            handleGroupResult(liveData, source, resource);
        });
        return liveData;
    }

    public static void handleGroupResult(MediatorLiveData<List<PersonGroup>> liveData, LiveData<Resource2<TDataList<PersonGroup>>> source, Resource2<TDataList<PersonGroup>> resource) {
        // Loading states are skipped, and the source stays attached until a final state arrives.
        if (resource.isLoading()) {
            return;
        }
        liveData.removeSource(source);
        // A failure, a result code other than 1 or missing data posts nothing, so observers
        // receive no value in those cases.
        if (resource.isSuccess()
                && resource.data != null
                && resource.data.getResult() == 1
                && resource.data.getData() != null) {
            liveData.postValue(resource.data.getData().getList());
        }
    }


    public List<NoteGroup> getNoteGroups() {
        return noteGroups;
    }

    public void addDefaultGroups() {
        // Clearing first means each rebuild starts from an empty list, so repeated loads do not
        // duplicate groups.
        noteGroups.clear();
        NoteGroup allNotesGroup = new NoteGroup(1, "全部");
        allNotesGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
        noteGroups.add(allNotesGroup);

        String fid = AccountManager.getInstance().getAccount().getFid();
        // The id-13 group is added only when the account's fid matches none of the three values
        // defined on NoteGroupSelectDialog and the current service config's getNoNoteUnit()
        // returns 0.
        if (!TextUtils.equals(fid, NoteGroupSelectDialog.reservedFid1)
                && !TextUtils.equals(fid, NoteGroupSelectDialog.reservedFid2)
                && !TextUtils.equals(fid, NoteGroupSelectDialog.noFid)
                && ServiceAppConfig.getCurConfig().getNoNoteUnit() == 0) {
            NoteGroup note = new NoteGroup(13, getApplication().getString(R.string.pcenter_notes_same_unit));
            note.setPuid(AccountManager.getInstance().getAccount().getPuid());
            noteGroups.add(note);
        }
    }

    public final NoteGroup convertToNoteGroup(PersonGroup group) {
        NoteGroup noteGroup = new NoteGroup();
        // For example, person group id 42 becomes the group id string "42". Every converted group
        // gets numeric id 3 and the current account's puid.
        noteGroup.setGroupId(group.getId() + "");
        noteGroup.setName(group.getName());
        noteGroup.setId(3);
        noteGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
        return noteGroup;
    }

    public final List<NoteGroup> convertGroups(List<PersonGroup> personGroups) {
        List<NoteGroup> noteGroups = new ArrayList<>();
        // A null input yields an empty list rather than null.
        if (personGroups != null) {
            for (PersonGroup group : personGroups) {
                noteGroups.add(convertToNoteGroup(group));
            }
        }
        return noteGroups;
    }

    public boolean updateFriendGroups(List<PersonGroup> personGroupList) {
        // A null list leaves noteGroups untouched and returns false; otherwise the list is rebuilt
        // and true is returned.
        if (personGroupList != null) {
            addDefaultGroups();
            noteGroups.addAll(convertGroups(personGroupList));
            return true;
        }
        return false;
    }


}
