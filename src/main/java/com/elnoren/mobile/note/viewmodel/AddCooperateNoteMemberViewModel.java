/*
 * Holds the member list of a cooperative note together with a short preview list derived from it,
 * and keeps both in step with the server through NoteCooperateRepository. loadMembers rebuilds
 * both lists from the server and puts the creator first if absent. addMembers and deleteMember
 * change them only after a successful response and then post the preview through membersLiveData.
 * addMembers reads the noteCid field, and every call reads creatorPuid, so both must be set first
 * for the requests and the creator checks to be correct.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import app.note.repository.NoteCooperateRepository;
import app.note.repository.NoteImageSync;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.CooperateNoteMember;
import com.elnoren.mobile.note.bean.CooperateNoteMembers;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.List;

public class AddCooperateNoteMemberViewModel extends AndroidViewModel {

    private NoteBook noteBook;

    private String noteCid;

    private String creatorPuid;

    private String keyword;

    private boolean searchMode;

    private boolean choiceMode;

    public static int maxMemberCount = 100;

    /**
     * Every known cooperator, with the creator at index 0 whenever loadMembers had to insert it.
     */
    private ArrayList<CooperateNoteMember> members = new ArrayList<>();

    /**
     * Preview of at most ten entries. If the current user is the creator, it holds the first nine
     * members plus a placeholder whose type is 1; otherwise it holds the first ten members.
     */
    private ArrayList<CooperateNoteMember> selectedMembers = new ArrayList<>();

    /**
     * Posted only by addMembers and deleteMember. loadMembers reports through its own returned
     * LiveData instead.
     */
    private MediatorLiveData<ArrayList<CooperateNoteMember>> membersLiveData = new MediatorLiveData<>();

    private String searchText;

    private boolean changed;

    public AddCooperateNoteMemberViewModel(@NonNull Application application) {
        super(application);
        changed = false;
    }

    public LiveData<TData<String>> shareNote(Note note) {
        // Delegates to NoteImageSync with the application context rather than an activity.
        return NoteImageSync.getInstance().saveNote(
                getApplication(),
                note);
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    public void setChoiceMode(boolean choiceModel) {
        this.choiceMode = choiceModel;
    }

    public MediatorLiveData<ArrayList<CooperateNoteMember>> getMembersLiveData() {
        return membersLiveData;
    }

    /**
     * Removes the first entry with a matching puid from each list, stopping right after each
     * removal so the index loop is not disturbed. The preview is not refilled, so it can shrink
     * even when members still holds more entries.
     */
    public void removeMemberLocally(String puid) {
        if (selectedMembers != null && !selectedMembers.isEmpty() && !TextUtils.isEmpty(puid)) {
            for (int i = 0; i < selectedMembers.size(); ++i) {
                CooperateNoteMember member = selectedMembers.get(i);
                if (TextUtils.equals(member.getPuid(), puid)) {
                    selectedMembers.remove(member);
                    break;
                }
            }
        }
        if (members != null && !members.isEmpty() && !TextUtils.isEmpty(puid)) {
            for (int i = 0; i < members.size(); ++i) {
                CooperateNoteMember member = members.get(i);
                if (TextUtils.equals(member.getPuid(), puid)) {
                    members.remove(member);
                    return;
                }
            }
        }
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setKeyword(String kw) {
        this.keyword = kw;
    }

    public ArrayList<CooperateNoteMember> getMembers() {
        return members;
    }

    public ArrayList<CooperateNoteMember> getSelectedMembers() {
        return selectedMembers;
    }

    public String getKeyword() {
        return keyword;
    }

    private void removePlaceholders() {
        if (selectedMembers == null || selectedMembers.isEmpty()) {
            return;
        }
        // Walks backwards so that removing an entry does not skip the one after it.
        for (int i = selectedMembers.size() - 1; i >= 0; --i) {
            if (selectedMembers.get(i).getType() == 1) {
                selectedMembers.remove(i);
            }
        }
    }

    public boolean isSelectedEmpty() {
        return selectedMembers == null || selectedMembers.isEmpty();
    }

    public boolean containsCreator() {
        if (members != null && !members.isEmpty()) {
            for (CooperateNoteMember member : members) {
                // TextUtils.equals treats two nulls as equal, so a null creatorPuid matches a
                // member with a null puid.
                if (TextUtils.equals(creatorPuid, member.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    public LiveData<TData<CooperateNoteMembers>> loadMembers(String noteCid) {
        MediatorLiveData<TData<CooperateNoteMembers>> result = new MediatorLiveData<>();
        LiveData<Resource2<TData<CooperateNoteMembers>>> source = NoteCooperateRepository
                .getInstance().getCooperateMembers(noteCid, AccountManager.getInstance().getAccount().getPuid());
        result.addSource(source, new Observer<Resource2<TData<CooperateNoteMembers>>>() {
            @Override
            public void onChanged(Resource2<TData<CooperateNoteMembers>> tDataListApiResponse) {
                // Loading emissions are ignored. The first non-loading one is treated as final,
                // because the source is detached right after it.
                if (tDataListApiResponse.isLoading()) {
                    return;
                }
                result.removeSource(source);
                // Both lists are cleared before checking success, so a failed load leaves them
                // empty.
                selectedMembers.clear();
                members.clear();
                if (tDataListApiResponse.isSuccess() && tDataListApiResponse.data != null
                        && tDataListApiResponse.data.getResult() == 1) {
                    if (tDataListApiResponse.data.getData() != null) {
                        List<CooperateNoteMember> tempMembers = tDataListApiResponse.data.getData()
                                .getCooperators();
                        if (tempMembers != null) {
                            members.addAll(tempMembers);
                        }
                    }
                    // The creator is put first when missing. Name and picture are filled only when
                    // the creator is the current user; otherwise only the puid is set.
                    if (!TextUtils.isEmpty(creatorPuid) && !containsCreator()) {
                        CooperateNoteMember creator = new CooperateNoteMember();
                        creator.setPuid(creatorPuid);
                        if (TextUtils.equals(creatorPuid, AccountManager.getInstance().getAccount().getPuid())) {
                            creator.setName(AccountManager.getInstance().getAccount().getName());
                            creator.setPic(AccountManager.getInstance().getAccount().getPic());
                        }
                        members.add(0, creator);
                    }
                    if (TextUtils.equals(creatorPuid, AccountManager.getInstance().getAccount().getPuid())) {
                        // Example: with 12 members, a creator sees the first 9 plus a placeholder,
                        // 10 entries, and anyone else sees the first 10. With 4 members, the
                        // creator sees 4 plus a placeholder.
                        selectedMembers.addAll(members.size() > 9 ? members.subList(0, 9) : members);
                        CooperateNoteMember placeholder = new CooperateNoteMember();
                        placeholder.setType(1);
                        selectedMembers.add(placeholder);
                    } else {
                        selectedMembers.addAll(members.size() > 10 ? members.subList(0, 10) : members);
                    }
                }
                // The data is posted even on failure, so observers must check for null or a result
                // other than 1 themselves.
                result.postValue(tDataListApiResponse.data);
            }
        });
        return result;
    }

    public LiveData<TData<String>> addMembers(ArrayList<ContactPersonInfo> tempPersons) {
        StringBuilder puids = new StringBuilder();
        final List<CooperateNoteMember> newMembers = new ArrayList<>();
        for (ContactPersonInfo cp : tempPersons) {
            CooperateNoteMember member = new CooperateNoteMember();
            member.setName(cp.getName());
            member.setPuid(cp.getPuid());
            member.setPic(cp.getPic());
            // Every added member starts with permission 0.
            member.setPermission(0);
            newMembers.add(member);
            // Each puid is followed by a comma, so two contacts a and b are sent as "a,b,".
            puids.append(cp.getPuid()).append(",");
        }

        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        final LiveData<Resource2<TData<String>>> source = NoteCooperateRepository.getInstance().addCooperateMembers(noteCid,
                puids.toString(), creatorPuid);
        result.addSource(source, new Observer<Resource2<TData<String>>>() {

            @Override
            public void onChanged(Resource2<TData<String>> tDataListApiResponse) {
                if (tDataListApiResponse.isLoading()) {
                    return;
                }
                if (tDataListApiResponse.isSuccess()) {
                    if (tDataListApiResponse.data != null && tDataListApiResponse.data.getResult() == 1) {
                        // New members are appended only after result 1, with no check against
                        // members that are already listed.
                        members.addAll(newMembers);
                        // The preview is rebuilt only while it holds fewer than 10 entries.
                        // Example: a creator with 9 members already shows 9 plus a placeholder, 10
                        // entries, so nothing is rebuilt or posted. With 5 members, 6 entries,
                        // adding 3 rebuilds it to 8 plus a placeholder.
                        if (selectedMembers.size() < 10) {
                            selectedMembers.clear();
                            if (TextUtils.equals(creatorPuid, AccountManager.getInstance().getAccount().getPuid())) {
                                selectedMembers.addAll(members.size() > 9 ? members.subList(0, 9) : members);
                                CooperateNoteMember placeholder = new CooperateNoteMember();
                                placeholder.setType(1);
                                selectedMembers.add(placeholder);
                            } else {
                                selectedMembers.addAll(members.size() > 10 ? members.subList(0, 10) : members);
                            }
                            membersLiveData.postValue(selectedMembers);
                        }
                    }
                }
                // Unlike the other two calls, the source is detached after the local update rather
                // than before it, but still only for a non-loading response.
                result.removeSource(source);
                result.postValue(tDataListApiResponse.data);
            }
        });
        return result;
    }

    public void setSearchMode(boolean searchModel) {
        this.searchMode = searchModel;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String createrPuid) {
        this.creatorPuid = createrPuid;
    }

    public LiveData<TData<String>> deleteMember(String noteCid, final String puid) {
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        final LiveData<Resource2<TData<String>>> source = NoteCooperateRepository.getInstance().removeCooperateMember(
                noteCid,
                puid,
                creatorPuid);
        result.addSource(source, new Observer<Resource2<TData<String>>>() {

            @Override
            public void onChanged(Resource2<TData<String>> tDataListApiResponse) {
                if (tDataListApiResponse.isLoading()) {
                    return;
                }
                result.removeSource(source);
                if (tDataListApiResponse.isSuccess()) {
                    if (tDataListApiResponse.data != null && tDataListApiResponse.data.getResult() == 1) {
                        // On success the member is dropped from both lists, and the possibly
                        // shorter preview is then posted.
                        removeMemberLocally(puid);
                        membersLiveData.postValue(selectedMembers);
                    }
                }
                result.postValue(tDataListApiResponse.data);
            }
        });
        return result;
    }

    public boolean isChanged() {
        return changed;
    }

    public void reset() {
        // Only the lists, the search text and the changed flag are reset; noteCid, creatorPuid,
        // keyword and the mode flags keep their values.
        searchText = "";
        changed = false;
        selectedMembers.clear();
        members.clear();
    }
}
