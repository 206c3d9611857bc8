/*
 * Holds the member list of a cooperative note and keeps it in step with the server through
 * NoteCooperateRepository. loadMembers refills the shared members list from a fetch and puts the
 * creator first when the creator is missing. addMembers and removeMember send changes and, only
 * when the result is 1, edit that same list and post it on membersLiveData. Each request gets its
 * own MediatorLiveData that skips loading states, detaches its source after the first final value
 * and posts the raw TData, which may be null. Set createrPuid before these calls, because it goes
 * into the add and remove requests and into the creator check.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.CooperateNoteMember;
import com.elnoren.mobile.note.bean.CooperateNoteMembers;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import app.note.repository.NoteCooperateRepository;

public class CooperateNoteMemberViewModel extends AndroidViewModel {
    public ArrayList<CooperateNoteMember> members = new ArrayList<>();
    public boolean finished;
    public boolean searchModel;
    public String keyword;
    public String searchText;
    public String createrPuid;
    public String noteCid;
    public MediatorLiveData<ArrayList<CooperateNoteMember>> membersLiveData = new MediatorLiveData<>();
    public boolean choiceModel;
    public NoteBook noteBook;
    public static int maxMemberCount = 100;

    public CooperateNoteMemberViewModel(@NonNull Application application) {
        super(application);
        finished = false;
    }

    /**
     * Uses the noteCid argument, not the field, and sends the logged-in account's puid. The
     * returned LiveData emits once with the response body, whatever the outcome.
     */
    public LiveData<TData<CooperateNoteMembers>> loadMembers(String noteCid) {

        MediatorLiveData<TData<CooperateNoteMembers>> listResultMediatorLiveData = new MediatorLiveData<>();
        LiveData<Resource2<TData<CooperateNoteMembers>>> listLiveData = NoteCooperateRepository.getInstance().getCooperateMembers(
                noteCid, AccountManager.getInstance().getAccount().getPuid());
        listResultMediatorLiveData.addSource(listLiveData, new Observer<Resource2<TData<CooperateNoteMembers>>>() {
            @Override
            public void onChanged(Resource2<TData<CooperateNoteMembers>> tDataListApiResponse) {
                // Loading states are skipped so the source stays attached until a success or an
                // error arrives.
                if (tDataListApiResponse.isLoading()) {
                    return;
                }
                // Detaching on the first final value makes each call deliver exactly one result.
                listResultMediatorLiveData.removeSource(listLiveData);
                // The list is cleared before the result is checked, so a failed load leaves
                // members empty rather than stale.
                members.clear();
                if (tDataListApiResponse.isSuccess() && tDataListApiResponse.data != null && tDataListApiResponse.data.getResult() == 1) {
                    CooperateNoteMembers cooperateNoteMembers = tDataListApiResponse.data.getData();
                    if (cooperateNoteMembers != null) {
                        List<CooperateNoteMember> cooperators = cooperateNoteMembers.getCooperators();
                        if (cooperators != null) {
                            members.addAll(cooperators);
                        }
                    }
                    // Example: cooperators [A, B] with createrPuid C give [C, A, B]. If C is
                    // already among them, the list stays [A, B]. Name and pic are filled only when
                    // the creator is the logged-in account; otherwise the entry has just the puid.
                    if (!TextUtils.isEmpty(createrPuid) && !containsCreater()) {
                        CooperateNoteMember cooperateNoteMember = new CooperateNoteMember();
                        cooperateNoteMember.setPuid(createrPuid);
                        if (TextUtils.equals(createrPuid, AccountManager.getInstance().getAccount().getPuid())) {
                            cooperateNoteMember.setName(AccountManager.getInstance().getAccount().getName());
                            cooperateNoteMember.setPic(AccountManager.getInstance().getAccount().getPic());
                        }
                        members.add(0, cooperateNoteMember);
                    }

                }
                // membersLiveData is not posted here, so callers read members directly after this
                // value arrives.
                listResultMediatorLiveData.postValue(tDataListApiResponse.data);
            }
        });
        return listResultMediatorLiveData;
    }

    /**
     * Linear scan by puid with TextUtils.equals, so a null createrPuid matches a member whose puid
     * is also null.
     */
    public boolean containsCreater() {
        if (members != null && !members.isEmpty()) {
            for (CooperateNoteMember member : members) {
                if (TextUtils.equals(createrPuid, member.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSearchModel(boolean searchModel) {
        this.searchModel = searchModel;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    /**
     * Every selected person who is not already a member is sent and, on success, appended locally with permission 0.
     */
    public LiveData<TData<String>> addMembers(ArrayList<ContactPersonInfo> tempPersons) {
        StringBuilder stringBuilder = new StringBuilder();
        // New entries are collected apart from members so that they are appended only after the
        // server accepts them.
        final List<CooperateNoteMember> currentMembers = new ArrayList<>();
        // The label lets a match in the inner loop jump straight to the next selected person.
        outer:
        for (ContactPersonInfo info : tempPersons) {
            for (CooperateNoteMember member : members) {
                // A selected person who is already a member is skipped
                if (TextUtils.equals(info.getPuid(), member.getPuid())) {
                    continue outer;
                }
            }
            CooperateNoteMember item = new CooperateNoteMember();
            item.setName(info.getName());
            item.setPuid(info.getPuid());
            item.setPic(info.getPic());
            item.setPermission(0);
            currentMembers.add(item);
            // Builds a comma-joined list with a trailing comma. For example, persons p1 and p2,
            // where p2 is already a member, give "p1,". If every person is already a member, the
            // request is still sent with no puids.
            stringBuilder.append(info.getPuid());
            stringBuilder.append(",");
        }

        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String puids = stringBuilder.toString();
        LiveData<Resource2<TData<String>>> liveData = NoteCooperateRepository.getInstance().addCooperateMembers(noteCid, puids, createrPuid);
        result.addSource(liveData, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(Resource2<TData<String>> tDataListApiResponse) {
                if (tDataListApiResponse.isLoading()) {
                    return;
                }
                if (tDataListApiResponse.isSuccess() && tDataListApiResponse.data != null && tDataListApiResponse.data.getResult() == 1) {
                    // New members go to the end, after the creator and existing members;
                    // membersLiveData receives the same list instance, not a copy.
                    members.addAll(currentMembers);
                    membersLiveData.postValue(members);
                }
                result.removeSource(liveData);
                result.postValue(tDataListApiResponse.data);
            }
        });

        return result;
    }

    /**
     * Uses the noteCid argument rather than the field. On a result of 1, the first local entry
     * with memberPuid is dropped and the list is reposted.
     */
    public LiveData<TData<String>> removeMember(String noteCid, String memberPuid) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        LiveData<Resource2<TData<String>>> liveData = NoteCooperateRepository.getInstance().removeCooperateMember(noteCid, memberPuid, createrPuid);
        result.addSource(liveData, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(Resource2<TData<String>> tDataListApiResponse) {
                if (tDataListApiResponse.isLoading()) {
                    return;
                }

                result.removeSource(liveData);
                if (tDataListApiResponse.isSuccess() && tDataListApiResponse.data != null && tDataListApiResponse.data.getResult() == 1) {
                    removeMemberByPuid(memberPuid);
                    membersLiveData.postValue(members);
                }
                result.postValue(tDataListApiResponse.data);
            }
        });

        return result;
    }

    public ArrayList<CooperateNoteMember> getMembers() {
        return members;
    }

    public MediatorLiveData<ArrayList<CooperateNoteMember>> getMembersLiveData() {
        return membersLiveData;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isSearchModel() {
        return searchModel;
    }

    public String getNoteCid() {
        return noteCid;
    }

    /**
     * Only finished, searchText and the list are reset; keyword, the mode flags, noteCid and
     * createrPuid keep their values.
     */
    public void reset() {
        finished = false;
        searchText = "";
        members.clear();
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isMembersEmpty() {
        return members == null || members.isEmpty();
    }

    /**
     * Stops at the first match, so any later entries with the same puid stay. A null or empty puid
     * changes nothing.
     */
    public void removeMemberByPuid(String removed) {
        if (members == null || members.isEmpty() || TextUtils.isEmpty(removed)) {
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            CooperateNoteMember member = members.get(i);
            if (TextUtils.equals(member.getPuid(), removed)) {
                members.remove(member);
                return;
            }
        }
    }
}
