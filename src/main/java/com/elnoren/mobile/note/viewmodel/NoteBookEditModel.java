/*
 * Backs a notebook create/edit screen whose sharing scope is held in four lists: person groups,
 * circle groups, departments and persons. loadInitialData fills these lists from the id strings
 * stored on the notebook, using local lookups, the group manager and a remote contacts request.
 * Each change to a list ends in refreshSelectedItems, which merges them into selectedItems; the
 * change flags set by edits drive checkCanSave. saveNoteBook first flattens the lists into
 * comma-joined id strings and a name summary, then validates and writes the notebook on a
 * background job. setNoteBook must run before loading, createUsersGroupId or saving, because all
 * of them dereference noteBook.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import selection.ContactSelectionCache;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;
import app.cloudlog.NotePageLogger;
import app.contacts.ContactDepartmentDao;
import app.note.repository.ContactRepository;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookEditModel extends AndroidViewModel {

    /**
     * Merged view of all four selection lists; it also serves as the mediator that observes the
     * persons request in loadPersons.
     */
    private MediatorLiveData<List<Parcelable>> selectedItems = new MediatorLiveData<>();
    /**
     * Posted by checkCanSave only; nothing else in this class writes it.
     */
    private MediatorLiveData<Boolean> canSave = new MediatorLiveData<>();
    private List<PersonGroup> personGroups = new ArrayList<>();
    private List<ContactPersonInfo> persons = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();
    private List<ContactsDepartmentInfo> departments = new ArrayList<>();
    /**
     * parentNoteBook is null for a top-level notebook; when set, saveNoteBook copies the sharing
     * scope from it instead of from the selection lists.
     */
    private NoteBook noteBook, parentNoteBook;
    private int source;
    /**
     * The first three hold comma-joined ids built by updateSelectionText just before a save;
     * usersGroupId is set from the createUsersGroupId response or through setUsersGroupId3.
     */
    private String personGroupIds, groupIds, deptIds, usersGroupId;

    /**
     * Opened state at screen entry, compared in checkCanSave to detect an unchanged state.
     */
    private int oldOpenedState;
    /**
     * A nonzero value is used as the explicit sort of a category-6 child in saveNoteBook; zero
     * means derive one from the parent's max sort.
     */
    private double sort;
    private boolean edit = false;
    /**
     * Comma-joined display names, stored as the notebook's introduce text when sharing.
     */
    private String selectedNames = "";
    /**
     * Set by the replace, add and remove methods and by the setters; all four are reset together
     * when removeSelected empties every list.
     */
    private boolean personChanged = false, groupChanged = false, personGroupChanged = false, deptChanged = false;

    public NoteBookEditModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<Boolean> getCanSave() {
        return canSave;
    }

    public int getSource() {
        return source;
    }

    /**
     * Delegates to the repository; createUsersGroupId is the caller inside this class.
     */
    public LiveData<Resource2<TData<String>>> postUsersGroup(HashMap<String, String> params){
        return ContactRepository.getInstance().saveGroupInfo(params);
    }

    public MediatorLiveData<List<Parcelable>> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Used by loadPersons with page 1 and a page size of 100.
     */
    public LiveData<Resource2<TDataList<ContactPersonInfo>>> requestPersons(String puid, String usersGroupId, int page, int pageSize){
        return ContactRepository.getInstance().getContactPersons( puid,  usersGroupId,  page, pageSize);
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<PersonGroup> getPersonGroups() {
        return personGroups;
    }


    public List<ContactPersonInfo> getPersons() {
        return persons;
    }

    /**
     * A notebook with a non-empty cid counts as existing (edit titles); otherwise a create title
     * is chosen. A parent of category 5 selects the alternate string pair. Each call also logs a
     * page event, so calling it repeatedly logs repeatedly.
     */
    public String getEditTitle() {
        if (noteBook != null && !TextUtils.isEmpty(noteBook.getCid())) {
            NotePageLogger.logNotebookFolderSharePage();
            if (parentNoteBook != null && parentNoteBook.getCategory() == 5) {
                return getApplication().getString(R.string.heji_folder_Edit);
            } else {
                return getApplication().getString(R.string.note_Edit);
            }
        } else {
            NotePageLogger.logWriteNoteShareScopePage();
            if (parentNoteBook != null && parentNoteBook.getCategory() == 5) {
                return getApplication().getString(R.string.menu_heji_list_new_folder);
            } else {
                return getApplication().getString(R.string.menu_group_list_new_folder);
            }
        }
    }


    /**
     * Sends the selected persons' puids to the server and stores the returned usersGroupId in the
     * field that saveNoteBook later writes. The returned LiveData gets one value, with result 1 on
     * success and 0 plus a non-empty error message otherwise.
     */
    public LiveData<TData<String>> createUsersGroupId() {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();

        String puid = AccountManager.getInstance().getAccount().getPuid();
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", puid);
        // Passing the current usersGroupId lets the server reuse the existing group rather than
        // start from none.
        if (!TextUtils.isEmpty(noteBook.getUsersGroupId())) {
            params.put("usersGroupId", noteBook.getUsersGroupId());
        }
        // Persons with an empty puid are skipped and each kept puid is followed by a comma, so
        // puids p1 and p2 give "p1,p2,".
        StringBuilder puidBuild = new StringBuilder();
        for (ContactPersonInfo person : persons) {
            if (!TextUtils.isEmpty(person.getPuid())) {
                puidBuild.append(person.getPuid());
                puidBuild.append(",");
            }
        }
        params.put("puids", puidBuild.toString());
        LiveData<Resource2<TData<String>>> source = postUsersGroup(params);
        // Loading states are ignored; the source is removed on the first non-loading value, so
        // only one result is ever posted.
        result.addSource(source, tDataResource -> {
            if (tDataResource.isLoading()) {
                return;
            }
            result.removeSource(source);
            String defaultErrorMsg = "抱歉，请稍后再试";
            if (tDataResource.isSuccess()) {
                TData<String> data = tDataResource.data;
                if (data == null) {
                    data = new TData<>();
                }
                // Only result 1 with a non-empty payload is parsed; optString yields "" when the
                // key is absent. A JSONException is printed, the field keeps its previous value,
                // and the data is still posted as is.
                if (data.getResult() == 1 && !TextUtils.isEmpty(data.getData())) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.getData());
                        usersGroupId = jsonObject.optString("usersGroupId", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other server reply is rewritten to result 0 with its own message or the
                    // fallback message.
                    String errorMsg = data.getErrorMsg();
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = defaultErrorMsg;
                    }
                    data.setResult(0);
                    data.setErrorMsg(errorMsg);
                }
                result.postValue(data);
            } else if (tDataResource.isError()) {
                TData<String> data = new TData<>();
                String errorMsg = tDataResource.throwable.getMessage();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = defaultErrorMsg;
                }
                data.setResult(0);
                data.setErrorMsg(errorMsg);
                result.postValue(data);
            }
        });
        return result;
    }

    /**
     * Holds the last id stored by createUsersGroupId or setUsersGroupId3; it is null until one of
     * them runs.
     */
    public String getUsersGroupId3() {
        return usersGroupId;
    }

    public NoteBook getParentNoteBook() {
        return parentNoteBook;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public double getSort3() {
        return sort;
    }

    public List<ContactsDepartmentInfo> getDepartments() {
        return departments;
    }

    public boolean isEdit() {
        return edit;
    }

    /**
     * Loading runs only for a top-level notebook and only when the config's private flag is 0;
     * child notebooks inherit their scope from the parent in saveNoteBook instead.
     */
    public void loadInitialData() {
        if (parentNoteBook == null &&
                ServiceAppConfig.getCurConfig().getNotefolderIsPrivate() == 0) {
            loadPersonGroups();
            loadCircleGroups();
            loadDepartments();
            loadPersons();
        }
    }

    /**
     * The local deptIds shadows the field and comes from the notebook. An empty value clears the
     * list and refreshes synchronously; otherwise each id is looked up on a background job and the
     * list is replaced when the job completes.
     */
    private void loadDepartments() {
        String deptIds = noteBook.getDeptIds();
        if (TextUtils.isEmpty(deptIds)) {
            departments.clear();
            refreshSelectedItems();
            return;
        }
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<List<ContactsDepartmentInfo>>() {
                    @Override
                    public List<ContactsDepartmentInfo> doInBackground() {
                        List<ContactsDepartmentInfo> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(deptIds)) {
                            String[] strings = deptIds.split(",");
                            for (String string : strings) {
                                // Empty pieces, for example from "3,,5", are skipped, and ids with
                                // no local record are dropped silently.
                                if (!TextUtils.isEmpty(string)) {
                                    ContactsDepartmentInfo info = ContactDepartmentDao.getInstance(getApplication()).getById(string);
                                    if (info != null) {
                                        list.add(info);
                                    }
                                }
                            }
                        }
                        return list;
                    }
                })
                .enqueue(new TaskCallback<List<ContactsDepartmentInfo>>() {
                    @Override
                    public void onComplete(List<ContactsDepartmentInfo> contactsDepartmentInfos) {
                        // clear comes before addAll, so a null result still leaves the list empty
                        // and the merged view is still refreshed.
                        NoteBookEditModel.this.getDepartments().clear();
                        if (contactsDepartmentInfos != null) {
                            NoteBookEditModel.this.getDepartments().addAll(contactsDepartmentInfos);
                        }
                        refreshSelectedItems();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * An empty circle-group id string leaves groups untouched and posts no refresh. If the local
     * group list is empty, it is loaded first; when that load reports failure, no lookup or
     * refresh happens.
     */
    public void loadCircleGroups() {
        String circleGroupIds = noteBook.getCircleGroupIds();
        if (!TextUtils.isEmpty(circleGroupIds)) {
            final String[] circleGroupIdArray = circleGroupIds.split(",");
            boolean isEmpty = GroupManager.getInstance(getApplication()).getAllGroups().isEmpty();
            if (isEmpty) {
                // 本地群组为空时先加载群组，再按 id 查找
                GroupManager.getInstance(getApplication()).loadGroupList(getApplication(), new GroupManager.GroupLoadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoaded(boolean result, String message) {
                        if (result) {
                            if (circleGroupIdArray != null) {
                                loadGroups(circleGroupIdArray);
                                refreshSelectedItems();
                            }
                        }
                    }
                });
            } else {
                if (circleGroupIdArray != null) {
                    loadGroups(circleGroupIdArray);
                    refreshSelectedItems();
                }
            }
        }
    }

    /**
     * Fetches only the first page of at most 100 persons. Because the request is a source of
     * selectedItems, it is observed only while selectedItems itself has an active observer.
     */
    private void loadPersons(){
        LiveData<Resource2<TDataList<ContactPersonInfo>>> source = requestPersons(AccountManager.getInstance().getAccount().getPuid(),noteBook.getUsersGroupId(),1,100);
        selectedItems.addSource(source,resource ->{
            if (resource.isLoading()){
                return;
            }
            selectedItems.removeSource(source);
            // The persons list is replaced only on result 1 with a non-null list; errors and other
            // replies leave it unchanged.
            if (resource.isSuccess() && resource.data!=null && resource.data.getResult() == 1){
                if (resource.data.getData().getList()!=null){
                    getPersons().clear();
                    getPersons().addAll(resource.data.getData().getList());
                    refreshSelectedItems();
                }
            }
        });
    }

    /**
     * Lookups are synchronous against the local person-group manager; a refresh is posted only
     * when the notebook has stored ids.
     */
    private void loadPersonGroups() {
        String personGroupIds = noteBook.getFriendsGroupIds();
        personGroups.clear();
        if (!TextUtils.isEmpty(personGroupIds)) {
            String[] strings = personGroupIds.split(",");
            for (String string : strings) {
                if (!TextUtils.isEmpty(string)) {
                    PersonGroup group = PersonGroupDataManager.getInstance(getApplication()).findPersonGroupById(string);
                    if (group != null) {
                        personGroups.add(group);
                    }
                }
            }
            refreshSelectedItems();
        }
    }

    /**
     * With an empty name, saving is off. With the same name and opened state, a share check needs
     * some change flag or a parent. With a changed name or state, a share check with no flags and
     * no parent needs a new name and a non-empty selection. Example: notebook "A", old state 2,
     * call ("A", 2, true) with no flags and no parent gives false. The value is posted, so
     * observers see it later.
     */
    public void checkCanSave(String name, int openedState, boolean isCheckShare) {
        boolean canSaveBook = true;
        if (TextUtils.isEmpty(name)) {
            canSaveBook = false;
        } else if (noteBook != null && TextUtils.equals(noteBook.getName(), name) && oldOpenedState == openedState) {
            if (isCheckShare) {
                canSaveBook = personGroupChanged || groupChanged || personChanged || deptChanged || parentNoteBook != null;
            }
        } else if (isCheckShare && !personGroupChanged && !groupChanged && !personChanged && !deptChanged && parentNoteBook == null) {
            canSaveBook = (noteBook == null || !TextUtils.equals(noteBook.getName(), name))
                    && getSelectedItems().getValue() != null && !getSelectedItems().getValue().isEmpty();
        }
        canSave.postValue(canSaveBook);
    }

    /**
     * Clears first, so ids with no local match leave fewer groups than ids and a null array leaves
     * the list empty.
     */
    private void loadGroups(final String[] circleGroupIdArray) {
        groups.clear();
        if (circleGroupIdArray == null) {
            return;
        }
        for (String circleGroupId : circleGroupIdArray) {
            if (!TextUtils.isEmpty(circleGroupId)) {
                Group group = GroupManager.getInstance(getApplication()).findInLocal(circleGroupId);
                if (group != null) {
                    groups.add(group);
                }
            }
        }
    }

    /**
     * Builds a new list ordered person groups, circle groups, departments, persons. postValue lets
     * background callbacks call this method, and several posts before the main thread runs deliver
     * only the last one.
     */
    public void refreshSelectedItems() {
        List<Parcelable> items = new ArrayList<>();
        if (personGroups != null && !personGroups.isEmpty()) {
            items.addAll(personGroups);
        }
        if (groups != null && !groups.isEmpty()) {
            items.addAll(groups);
        }
        if (departments != null && !departments.isEmpty()) {
            items.addAll(departments);
        }
        if (persons != null && !persons.isEmpty()) {
            items.addAll(persons);
        }
        selectedItems.postValue(items);
    }

    /**
     * Removal uses equals on the matching list, and the flag is set even when the object was not
     * present. A type outside the four lists changes nothing but still triggers a refresh.
     */
    public void removeSelected(Object object) {
        if (object instanceof PersonGroup) {
            personGroups.remove(object);
            personGroupChanged = true;
        } else if (object instanceof Group) {
            groups.remove(object);
            groupChanged = true;
        } else if (object instanceof ContactPersonInfo) {
            persons.remove(object);
            personChanged = true;
        } else if (object instanceof ContactsDepartmentInfo) {
            departments.remove(object);
            deptChanged = true;
        }
        refreshSelectedItems();
        // When every list is empty, all flags are reset, so checkCanSave treats the scope as
        // untouched again.
        if ((personGroups == null || personGroups.isEmpty()) && (groups == null || groups.isEmpty())
                && (departments == null || departments.isEmpty()) && (persons == null || persons.isEmpty())) {
            personGroupChanged = false;
            groupChanged = false;
            personChanged = false;
            deptChanged = false;
        }
    }

    /**
     * Validation and the notebook mutation run on a background job, and the result is posted to
     * the returned LiveData. The code -500 marks a rejected save, and 1 marks a write to
     * NoteBookDao. When nothing changed, no write happens and TData's default result is posted.
     */
    public LiveData<TData<String>> saveNoteBook(final String name, final int openState) {
        MediatorLiveData<TData<String>> data = new MediatorLiveData<>();
        //先根据当前选择更新各 id 和选中的名称
        updateSelectionText();

        JobFactory.createBatchJob().submit(new BackgroundWork<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                String bookName = name;
                TData<String> result = new TData<>();
                if (StringUtils3.isEmpty(bookName)) {
                    result.setResult(-500);
                    result.setErrorMsg(getApplication().getString(R.string.note_noteisnotempty));
                    return result;
                }
                // The draft-box name is reserved and rejected with the same message as a duplicate
                // name.
                if (TextUtils.equals(bookName, getApplication().getString(R.string.comment_draftbox))) {
                    result.setResult(-500);
                    result.setErrorMsg(getApplication().getString(R.string.note_noteisnotmore));
                    return result;
                }

                boolean needUpdate = false;
                // A renamed book is checked against existing names under the same parent cid, or a
                // null cid at top level. A clash is allowed only when the existing book's edit
                // status is 2 or 4.
                if (!bookName.equals(noteBook.getName())) {
                    String pCid = null;
                    if (parentNoteBook != null) {
                        pCid = parentNoteBook.getCid();
                    }
                    NoteBook book = NoteBookDao.getInstance(getApplication()).findByName(pCid, bookName);
                    if (book == null || book.getEditStatus() == 2 || book.getEditStatus() == 4) {
                        noteBook.setPcid(pCid);
                        noteBook.setName(bookName);
                        needUpdate = true;
                    } else {
                        result.setResult(-500);
                        result.setErrorMsg(getApplication().getString(R.string.note_noteisnotmore));
                        return result;
                    }
                }
                // Only a top-level notebook takes its scope from this screen's selection; its
                // level is forced to 1.
                if (parentNoteBook == null) {
                    if (noteBook.getOpenedState() != openState) {
                        noteBook.setOpenedState(openState);
                        needUpdate = true;
                    }
                    if (openState == 2) {//共享的属性
                        if (!TextUtils.equals(personGroupIds, noteBook.getFriendsGroupIds())) {
                            noteBook.setFriendsGroupIds(personGroupIds);
                            needUpdate = true;
                        }
                        if (!TextUtils.equals(groupIds, noteBook.getCircleGroupIds())) {
                            noteBook.setCircleGroupIds(groupIds);
                            needUpdate = true;
                        }
                        if (!TextUtils.equals(deptIds, noteBook.getDeptIds())) {
                            noteBook.setDeptIds(deptIds);
                            needUpdate = true;
                        }
                        if (!TextUtils.equals(usersGroupId, noteBook.getUsersGroupId())){
                            noteBook.setUsersGroupId(usersGroupId);
                            needUpdate = true;
                        }
                        if (!TextUtils.equals(selectedNames, noteBook.getIntroduce())) {
                            noteBook.setIntroduce(selectedNames);
                            needUpdate = true;
                        }
                        // This check runs after the fields above are already written to noteBook,
                        // so a rejected save still leaves the in-memory notebook changed.
                        // usersGroupId is read back from the notebook, which now holds the field's
                        // value.
                        if (TextUtils.isEmpty(personGroupIds) && TextUtils.isEmpty(groupIds) && TextUtils.isEmpty(deptIds) && TextUtils.isEmpty(noteBook.getUsersGroupId())
                                && openState == 2) {
                            result.setResult(-500);
                            result.setErrorMsg("请选择共享小组或者个人");
                            return result;
                        }
                    } else {
                        // For any state other than 2, all sharing fields are blanked. This alone
                        // does not set needUpdate; only a state or name change does.
                        noteBook.setFriendsGroupIds("");
                        noteBook.setCircleGroupIds("");
                        noteBook.setDeptIds("");
                        noteBook.setUsersGroupId("");
                        noteBook.setIntroduce("");
                    }
                    noteBook.setLevel(1);
                } else {
                    // When creating a child, it inherits the parent's whole scope and display
                    // flags, and its level is the parent's plus one. Changes in this branch do not
                    // set needUpdate on their own, so the book is written only if the name check
                    // above set it.
                    if (!edit) {
                        noteBook.setOpenedState(parentNoteBook.getOpenedState());
                        noteBook.setFriendsGroupIds(parentNoteBook.getFriendsGroupIds());
                        noteBook.setCircleGroupIds(parentNoteBook.getCircleGroupIds());
                        noteBook.setUsersGroupId(parentNoteBook.getUsersGroupId());
                        noteBook.setDeptIds(parentNoteBook.getDeptIds());
                        noteBook.setTag(parentNoteBook.getTag());
                        noteBook.setIntroduce(parentNoteBook.getIntroduce());
                        noteBook.setLevel(parentNoteBook.getLevel() + 1);
                        noteBook.setOperable(parentNoteBook.getOperable());
                        noteBook.setDisplayable(parentNoteBook.getDisplayable());
                    }
                    // A category-5 parent makes the child category 6. An unsorted child is placed
                    // after its siblings: a max sort of 3.0 gives 4.0.
                    if (parentNoteBook.getCategory() == 5) {
                        noteBook.setCategory(6);
                        if (sort != 0) {
                            noteBook.setSort(sort);
                        } else if (noteBook.getSort() == 0) {
                            double maxSort = NoteBookDao.getInstance(getApplication()).getMaxSort(parentNoteBook.getCid());
                            noteBook.setSort(maxSort + 1);
                        }
                    }
                }
                if (needUpdate) {
                    result.setResult(1);
                    NoteBookDao.getInstance(getApplication()).saveBook(noteBook);
                }
                return result;
            }
        }).enqueue(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> result) {
                // The open-state event is logged only for a result of 1, that is, when the book
                // was written.
                if (result != null && data != null) {
                    if (result.getResult() == 1) {
                        int openState = noteBook.getOpenedState();
                        NotePageLogger.logNoteFolderOpenStatusPage(openState);
                    }
                    data.postValue(result);
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
        return data;
    }

    public void setDeptChanged(boolean deptChanged) {
        this.deptChanged = deptChanged;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setGroupChanged(boolean groupChanged) {
        this.groupChanged = groupChanged;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    /**
     * Zero is the sentinel that tells saveNoteBook to compute a sort from the parent's max.
     */
    public void setSort3(double sort) {
        this.sort = sort;
    }

    /**
     * Should be the notebook's opened state when the screen opens; checkCanSave compares against
     * it.
     */
    public void setOldOpenedState(int oldOpenedState) {
        this.oldOpenedState = oldOpenedState;
    }

    public void setPersonChanged(boolean personChanged) {
        this.personChanged = personChanged;
    }

    public void setPersonGroupChanged(boolean personGroupChanged) {
        this.personGroupChanged = personGroupChanged;
    }

    /**
     * This keeps the passed list itself, so later clear, addAll and remove calls here change the
     * caller's list. The same holds for setGroups, setPersonGroups and setPersons.
     */
    public void setDepartments(List<ContactsDepartmentInfo> departments) {
        this.departments = departments;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    /**
     * Posts an empty merged list without touching the four source lists, so the next
     * refreshSelectedItems restores the full selection.
     */
    public void clear(){
        List<Parcelable> items = new ArrayList<>();
        selectedItems.postValue(items);
    }

    public void setPersonGroups(List<PersonGroup> personGroups) {
        this.personGroups = personGroups;
    }

    public void setPersons(List<ContactPersonInfo> persons) {
        this.persons = persons;
    }

    public void setUsersGroupId3(String usersGroupId) {
        this.usersGroupId = usersGroupId;
    }

    public void setParentNoteBook(NoteBook parentNoteBook) {
        this.parentNoteBook = parentNoteBook;
    }

    /**
     * Ids are joined with commas and the trailing comma is dropped; groups 7 and 9 give "7,9", and
     * no groups give "". Names follow the order person groups, circle groups, departments,
     * persons.
     */
    private void updateSelectionText() {
        StringBuilder personGroupIdBuilder = new StringBuilder();
        StringBuilder nameBuilder = new StringBuilder();
        for (PersonGroup group : personGroups) {
            if (group != null) {
                personGroupIdBuilder.append(group.getId() + "");
                personGroupIdBuilder.append(",");
                nameBuilder.append(group.getName());
                nameBuilder.append(",");
            }
        }
        if (personGroupIdBuilder.length() > 0) {
            personGroupIds = personGroupIdBuilder.substring(0, personGroupIdBuilder.length() - 1);
        } else {
            personGroupIds = "";
        }

        StringBuilder groupBuilder = new StringBuilder();
        for (Group group : groups) {
            if (group != null) {
                groupBuilder.append(group.getId() + "");
                groupBuilder.append(",");
                nameBuilder.append(group.getName());
                nameBuilder.append(",");
            }
        }
        StringBuilder deptBuilder = new StringBuilder();
        for (ContactsDepartmentInfo d : departments) {
            if (d != null) {
                deptBuilder.append(d.getId() + "");
                deptBuilder.append(",");
                nameBuilder.append(d.getName());
                nameBuilder.append(",");
            }
        }

        int count = 0;
        // 人员较多时，只取前面几个人的名字作为选择描述
        for (ContactPersonInfo person : persons) {
            // The count is checked before the increment and also counts null entries, so at most
            // the first 11 person entries are considered.
            if (count > 10) {
                break;
            }
            if (person != null) {
                nameBuilder.append(person.getShowName());
                nameBuilder.append(",");
            }
            count++;
        }

        if (groupBuilder.length() > 0) {
            groupIds = groupBuilder.substring(0, groupBuilder.length() - 1);
        } else {
            groupIds = "";
        }
        if (deptBuilder.length() > 0) {
            deptIds = deptBuilder.substring(0, deptBuilder.length() - 1);
        } else {
            deptIds = "";
        }
        if (nameBuilder.length() > 0) {
            selectedNames = nameBuilder.substring(0, nameBuilder.length() - 1);
        } else {
            selectedNames = "";
        }
    }


    /**
     * Syncs the notebook passed in, which is not necessarily the model's own noteBook; only its
     * cid is read.
     */
    public LiveData<TData<String>> uploadNoteBook(NoteBook noteBook) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        // The full note sync starts only after this notebook's sync reports 1. The result is
        // posted regardless of the outcome, and onError posts a result of 0.
        NoteDataManager.getInstance(getApplication()).syncNoteBookByCid(noteBook.getCid(), new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                if (data != null && data.getResult() == 1) {
                    NoteDataManager.getInstance(getApplication()).syncAllNoteData();
                }
                if (result != null) {
                    result.postValue(data);
                }
            }

            @Override
            public void onError(Throwable error) {
                TData<String> data = new TData<>();
                data.setResult(0);
                result.postValue(data);
            }
        });
        return result;
    }

    /**
     * A null argument keeps the current departments but still marks them changed and refreshes;
     * the other replace methods behave the same for their lists.
     */
    public void replaceDepartments(ArrayList<ContactsDepartmentInfo> temp) {
        if (temp != null) {
            departments.clear();
            departments.addAll(temp);
        }
        deptChanged = true;
        refreshSelectedItems();
    }

    public void replaceGroups(ArrayList<Group> temp) {
        if (temp != null) {
            groups.clear();
            groups.addAll(temp);
        }
        groupChanged = true;
        refreshSelectedItems();
    }

    public void replacePersonGroups(ArrayList<PersonGroup> temp) {
        if (temp != null) {
            personGroups.clear();
            personGroups.addAll(temp);
        }
        personGroupChanged = true;
        refreshSelectedItems();
    }

    /**
     * An empty or null argument falls back to the persons held in ContactSelectionCache.
     * personChanged is set even if nothing ends up being added.
     */
    public void addPersons(ArrayList<ContactPersonInfo> temp) {
        if (temp == null || temp.isEmpty()) {
            temp = ContactSelectionCache.getSelectedPersons(true);
        }
        personChanged = true;
        if (persons.isEmpty()) {
            if (temp != null && !temp.isEmpty()) {
                persons.clear();
                persons.addAll(temp);
            }
        } else {
            // 去掉已经选中的人员，只追加新的
            if (temp != null && !temp.isEmpty()) {
                // Duplicates are matched by puid and removed from temp in place, so the caller's
                // list shrinks. i-- re-examines the element shifted into slot i: with persons [p1]
                // and temp [p1, p2], p1 is removed and only p2 is appended.
                for (int i = 0; i < temp.size(); i++) {
                    ContactPersonInfo tm = temp.get(i);
                    for (ContactPersonInfo info : persons) {
                        if (TextUtils.equals(tm.getPuid(), info.getPuid())) {
                            temp.remove(i);
                            i--;
                            break;
                        }
                    }
                }
            }
            if (temp != null && !temp.isEmpty()) {
                persons.addAll(temp);
            }
        }
        refreshSelectedItems();
    }


}
