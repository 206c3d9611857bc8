/*
 * Loads the education stage tree from the repository and flattens it into one list: each stage
 * header followed by its children, turned into `Education` entries. It publishes that list through
 * the `stages` `LiveData` and tracks which entry is selected. `loadStages` wires the repository
 * stream into the mediator, and `onStagesResult` rebuilds `stageItems` in place and posts that
 * same instance. Server messages and request errors are shown as toasts. `loadEducation` is a
 * separate lookup of one education for the current account.
 */
package com.elnoren.mobile.study.home.education.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.android.widget.CxToast;
import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.bean.EducationStage;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Data1;

import app.net2.Resource2;

import app.error.ErrorMessages;

import repository.EducationRepository;

import java.util.ArrayList;
import java.util.List;

public class EducationStageViewModel extends AndroidViewModel {

    public MediatorLiveData<List<Object>> stages = new MediatorLiveData<>();
    /**
     * Reused across loads: cleared, refilled and posted itself, so observers receive the same list
     * object every time.
     */
    public List<Object> stageItems = new ArrayList<>();

    public EducationStageViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Hands back the repository stream for this account's puid and the given id; nothing in this
     * class observes it.
     */
    public LiveData<Resource2<TData<Education>>> loadEducation(String educationid) {
        Account account = AccountManager.getInstance().getAccount();
        return EducationRepository.getInstance().observeEducation(account.getPuid(), educationid);
    }

    public List<Object> getStageItems() {
        return stageItems;
    }

    public LiveData<List<Object>> getStages() {
        return stages;
    }

    /**
     * Each call fetches the stages again and routes every emission to `onStagesResult` for as long
     * as `stages` has observers.
     */
    public void loadStages() {
        LiveData<Resource2<Data1<List<EducationStage>>>> result =
                EducationRepository.getInstance().observeStages();
        stages.addSource(result, result_ -> onStagesResult(result_));
    }

    private void onStagesResult(Resource2<Data1<List<EducationStage>>> result) {

        // Loading states are skipped. A null data model on success is ignored without a message.
        if (result.isLoading()) {
            return;
        }

        if (result.isSuccess()) {
            Data1<List<EducationStage>> dataModel = result.data;
            if (dataModel != null) {
                if (dataModel.getResult() == 1) {
                    // Refilled in place, so anything already holding this list sees the new
                    // content. The entries are new objects, so any earlier selection flags are
                    // gone.
                    stageItems.clear();
                    stageItems.addAll(buildItems(dataModel.getData()));
                    // `postValue` hands the list to observers on the main thread later rather than
                    // during this call.
                    stages.postValue(stageItems);
                } else {
                    CxToast.makeText(getApplication(), dataModel.getMsg()).show();
                }
            }
        } else if (result.isError()) {
            CxToast.makeText(getApplication(), ErrorMessages.getMessage(result.throwable)).show();
        }

    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public Object getItem(int position) {
        if (position < 0 || position >= stageItems.size()) {
            return null;
        }
        return stageItems.get(position);
    }

    /**
     * Returns the first selected entry in list order, skipping headers, or null when none is
     * selected.
     */
    public Education getSelectedEducation() {
        for (Object item : stageItems) {
            if (item instanceof Education && ((Education) item).isSelected()) {
                return (Education) item;
            }
        }
        return null;
    }

    /**
     * Only sets the flag on the first entry whose education id equals the given one. It does not
     * clear other entries or post `stages`, so the caller must refresh any view.
     */
    public void selectEducation(Education curEducation) {
        if (curEducation == null) {
            return;
        }
        for (Object item : stageItems) {
            if (item instanceof Education && (((Education) item).getEducationId()).equals(curEducation.getEducationId())) {
                ((Education) item).setSelected(true);
                break;
            }
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Only one level of children is read. For stages `[A(children a1, a2), B(no children)]` the
     * result is `[A, Education(a1), Education(a2), B]`, with each entry's id and name taken from
     * the child's `cateId` and `cateName`. A null list gives an empty result.
     */
    public final List<Object> buildItems(List<EducationStage> stageList) {
        List<Object> items = new ArrayList<>();
        if (stageList != null) {
            for (EducationStage stage : stageList) {
                items.add(stage);

                if (stage.getChild() != null) {
                    for (EducationStage education : stage.getChild()) {
                        Education item = new Education();
                        item.setEducationId(education.getCateId());
                        item.setEducationName(education.getCateName());
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }
}
