/*
 * Holds the subject list and paging counters, outside the fragment's view. Pages are requested
 * from the repository at offset loadedCount, 20 items at a time. addSubjects merges a page and
 * skips ids already in the list. setTotalCount records the server's total, which lets hasMore
 * decide whether another page remains. setParams must be called before getSubjectsLiveData.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;

import app.net2.Resource2;
import home.video.TabDataRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SubjectListViewModel extends AndroidViewModel {
    private static final int PAGE_SIZE = 20;

    private SubjectListFragment.Params params;
    private TabDataRepository repository = new TabDataRepository();
    private int loadedCount = 0;
    private int totalCount = -1;

    private List<Subject> subjects = new ArrayList<>();

    public SubjectListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Checks each new item against every stored id, so each merge costs a full scan of the list
     * per item. Returns how many subjects were actually added.
     */
    public int addSubjects(List<Subject> subjects) {
        int changeCount = 0;
        for (Subject newSubject : subjects) {
            boolean exist = false;
            for (Subject subject : this.subjects) {
                if (Objects.equals(newSubject.getId(), subject.getId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                this.subjects.add(newSubject);
                changeCount++;
            }
        }
        // loadedCount grows by the full page size, duplicates included, so the next offset follows
        // the server's paging. Example: a page of 20 with 3 duplicates adds 17 subjects but moves
        // the offset forward by 20.
        loadedCount += subjects.size();
        return changeCount;
    }

    public SubjectListFragment.Params getParams() {
        return params;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public boolean hasMore() {
        // -1 means the total is not yet known, so more pages are assumed.
        return totalCount == -1 || loadedCount < totalCount;
    }

    public LiveData<Resource2<TData<List<Subject>>>> getSubjectsLiveData() {
        return repository.fetchSubjectsLive(params.puid, loadedCount, PAGE_SIZE);
    }

    public void onSubjectClick(Fragment fragment, Subject subject) {

    }

    public void setParams(SubjectListFragment.Params params) {
        this.params = params;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
