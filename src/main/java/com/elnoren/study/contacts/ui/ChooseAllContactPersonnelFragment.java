/*
 * Runs a contact picker screen that lists organizations as header rows above a person list and
 * collects persons, departments, units and chat groups into the shared selPersonInfo model.
 * onCreateView sets up searchView and the loader manager, onActivityCreated reads the launch
 * arguments and binds the selected-chip adapter, and initFieldAndLoadData chooses whether to fetch
 * units, a unit's departments or a department list. Child screens return through onActivityResult,
 * which merges their picks into selPersonInfo, selectedUnits and ContactSelectionCache and then
 * either refreshes or finishes. Submitting either returns the selection to the calling activity,
 * posts it to a group, department or class endpoint through a loader or task, or hands it to the
 * chat and group callbacks.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import analytics.Analytics;

import selection.ContactSelectionCache;

import app.callback2.CallBackHub;

import app.book.ThrottleGate;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.AllowConfig;
import com.elnoren.study.contacts.manager.PickConfigManager;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.gartetor.R;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picker fragment built on ContactPersonFragment, reusing its selection state (selPersonInfo,
 * allPersons, selectedDepts, countA, countB, mFrom and others) and receiving chip removals from
 * SelPersonAdapter through onItemClick.
 */
@NBSInstrumented
public class ChooseAllContactPersonnelFragment extends ContactPersonFragment implements SelPersonAdapter.OnItemClickListener {
    public static final String TAG = "ChooseAllContactPersonnelFragment";
    /**
     * Not final, and compared against addGroupMemberMode to select the path that returns the
     * selection to the caller instead of submitting it.
     */
    public static int SELECT_PERSON_TYPE = 11;
    /**
     * Request code for the chat group picker; its result appends groups to selPersonInfo and shows
     * them as chips.
     */
    public static final int REQUEST_CHAT_GROUPS = 7;
    /**
     * Loader id for the class member submission. It is destroyed before each initLoader call,
     * because initLoader would otherwise reuse a live loader with this id and ignore the new
     * arguments and callbacks.
     */
    public static final int LOADER_SUBMIT_CLASS = 23;
    /**
     * Request codes whose RESULT_OK makes onActivityResult finish the host activity with RESULT_OK
     * as well.
     */
    public static final int REQUEST_GROUP_MEMBERS = 255;
    public static final int REQUEST_COURSE_STUDENTS = 254;
    public int showChatGroup;
    /**
     * 选择外层聊天窗口里面的已选聊天组集合
     */
    public ArrayList<ConversationInfo> selectedChatItems;
    /**
     * 是否选择聊天组
     */
    public int chooseChatGroup3;
    public int choosePerson;
    /**
     * 课程添加成员用参数
     */
    public boolean needVerification;
    /**
     * Filled in one of two ways: loadUnitList replaces it with the server's unit list, while
     * loadDepartments appends one entry per returned department. buildHeaderLayout turns each
     * entry into a header row.
     */
    public List<MultipleUnitsInfo> unitList = new ArrayList<>();
    /**
     * Static, so the value is shared by every instance of this fragment. It is set to true once a
     * result has been handed to the activity, or when the screen opens directly on a unit with a
     * service id. When it is true, onActivityResult forwards a child's result instead of only
     * refreshing the chips.
     */
    public static boolean resultSetFinished;
    /**
     * Set to 1 by loadUnitList and to 0 by loadDepartments. openDeptDetail reads it to choose
     * between opening another instance of this fragment and opening a ContactPersonFragment.
     */
    public int unitMode;
    /**
     * Counts the units that were already selected in commonReceivers when the header was built.
     * updateSubmitButton subtracts it, so the button counts only new picks; for example, 3 persons
     * plus 2 preselected units gives 3 + 2 - 2 = 3.
     */
    public int preselectedCount;
    /**
     * Units picked on this screen. finishWithSelection turns each one into a CommonReceiver.
     */
    public ArrayList<MultipleUnitsInfo> selectedUnits = new ArrayList<>();
    /**
     * Read from the "isChooseOrganization" argument. When true, each unit row gets a clickable
     * checkbox that feeds updateUnitSelection.
     */
    public boolean chooseOrganization = false;

    /**
     * Created in onCreateView and placed first in the header layout. Its selectedListView shows
     * the selected chips through personAdapter.
     */
    public SelSearchPersonView searchView;
    public SelPersonAdapter personAdapter;

    /**
     * The activity's support LoaderManager, so loader ids 22 and 23 are scoped to the activity
     * rather than to this fragment.
     */
    public LoaderManager loaderManager4;
    /**
     * Header holding searchView and the unit rows. Its visibility doubles as a marker of whether
     * it is currently attached to personList.
     */
    public View headerView4;
    /**
     * When true, addMembersToGroup skips the server call and only passes the persons back through
     * ContactSelectionCache.
     */
    public boolean addPerson = false;
    public PersonGroup personGroup;
    public PersonGroupDataManager memberManager;
    /**
     * Read from arguments with a default of "". addMembersByApi sets it to "" again if it is null
     * before building the URL.
     */
    public String pid;

    /**
     * Inflated hidden in onActivityCreated and shown by onDeptsLoaded once departments arrive. In
     * the countB == 1 mode it is added to the list as an extra header.
     */
    public View footerView4;
    public boolean classChat = false;

    /**
     * A value of 1 makes onActivityCreated read "group" from the arguments and sends the submit
     * through sendGroupInvite.
     */
    public int addGroupMemberSource;
    public String classId;
    public String courseId;
    public int memberType;
    public Group group;
    /**
     * Chooses the extra key under which finishWithSelection stores selPersonInfo:
     * "selPersonInfoCs" when 1, "selPersonInfo" otherwise.
     */
    public int fromNoticeRouting;
    public static final int LOADER_ADD_MEMBERS = 22;
    public NBSTraceUnit traceUnit;
    /**
     * Writes ChooseContactsPersonnelActivity.maxSelectCount into the caller's own bundle under
     * "from_customized" before attaching it, so args must not be null.
     */
    public static ChooseAllContactPersonnelFragment newInstance(Bundle args) {
        ChooseAllContactPersonnelFragment fragment = new ChooseAllContactPersonnelFragment();
        args.putInt("from_customized", ChooseContactsPersonnelActivity.maxSelectCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPersonListData(List<ContactPersonInfo> persons) {
        super.setPersonListData(persons);
        if (sortType == 0) {
            if (headerView4 != null && headerView4.getVisibility() == View.GONE) {
                headerView4.setVisibility(View.VISIBLE);
                personList.addHeaderView(headerView4);
            }
        } else {
            if (headerView4 != null && headerView4.getVisibility() == View.VISIBLE) {
                headerView4.setVisibility(View.GONE);
                personList.removeHeaderView(headerView4);
            }
        }
    }

    /**
     * Sorts the persons by puid in a TreeSet and keeps the first entry for each puid; for example,
     * puids "b", "a", "b" give ["a", "b"]. An entry with a null or empty puid compares equal to
     * whatever it meets, so the set treats it as a duplicate of that element.
     */
    public final ArrayList<ContactPersonInfo> distinctByPuid(List<ContactPersonInfo> list) {
        TreeSet<ContactPersonInfo> set = new TreeSet<>(new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
                if (lhs == null || TextUtils.isEmpty(lhs.getPuid())) {
                    return 0;
                }
                if (rhs == null || TextUtils.isEmpty(rhs.getPuid())) {
                    return 0;
                }
                return lhs.getPuid().compareTo(rhs.getPuid());
            }
        });
        set.addAll(list);
        return new ArrayList<>(set);
    }

    /**
     * Builds the result Intent from selectedUnits, the cached persons and selectedDepts, then
     * finishes the host activity with RESULT_OK.
     */
    public final void finishWithSelection() {
        Intent i = new Intent();
        // list_common is cleared and rebuilt from selectedUnits only when there are units; if
        // there are none, any receivers it already holds stay as they are.
        if (selectedUnits != null && !selectedUnits.isEmpty()) {
            if (selPersonInfo.list_common != null) {
                selPersonInfo.list_common.clear();
            }
            for (MultipleUnitsInfo item : selectedUnits) {
                CommonReceiver receiver = new CommonReceiver();
                receiver.setId(item.getFid());
                receiver.setName(item.getName());
                // A unit with a fid and no service id gets its type from the pick config: 18 when
                // both the contacts and structure flags are 1, 17 for contacts only, and 14 for
                // structure only. If neither flag is 1 or no config is found, no type is set. A
                // unit with a service id, or with no fid, always gets type 15.
                if (!TextUtils.isEmpty(item.getFid()) && TextUtils.isEmpty(item.getServiceId())) {
                    AllowConfig allowConfig2 = PickConfigManager.getInstance(getContext())
                            .getAllowConfig2(item.getFid(), fromPick);
                    if (allowConfig2 != null) {
                        if (allowConfig2.getContacts() == 1 && allowConfig2.getStructure() == 1) {
                            receiver.setType(18);
                        } else if (allowConfig2.getContacts() == 1) {
                            receiver.setType(17);
                        } else if (allowConfig2.getStructure() == 1) {
                            receiver.setType(14);
                        }
                    }
                } else {
                    receiver.setType(15);
                }
                // The service id travels in ext, which is how onActivityResult and openDeptDetail
                // match receivers back to units by fid and serviceId.
                receiver.setExt(item.getServiceId());
                selPersonInfo.list_common.add(receiver);
            }
        }
        // Cached persons replace the model's person list only when the cache returns a non-empty
        // list; otherwise the current list is kept.
        ArrayList<ContactPersonInfo> personList = ContactSelectionCache.getPersons(true);
        if (personList != null && personList.size() > 0) {
            selPersonInfo.setPersonList(personList, 0);
        }
        if (selectedDepts != null && selectedDepts.size() > 0) {
            selPersonInfo.setDepartmentInfoList(selectedDepts, false);
        }
        if (fromNoticeRouting == 1) {
            i.putExtra("selPersonInfoCs", selPersonInfo);
        } else {
            i.putExtra("selPersonInfo", selPersonInfo);
        }
        // Set before finishing so that an onActivityResult in this fragment's class forwards
        // results instead of refreshing.
        resultSetFinished = true;
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

    /**
     * Returns without any feedback when nothing is selected or courseId is empty. Otherwise it
     * sends the members as a JSON "memberInfo" object through loader LOADER_SUBMIT_CLASS.
     */
    public final void submitClassMembers(String message) {
        ArrayList<ContactPersonInfo> members = selPersonInfo.getPersonList(11);
        if (members == null || members.isEmpty() || TextUtils.isEmpty(courseId)) {
            return;
        }
        loaderManager4.destroyLoader(LOADER_SUBMIT_CLASS);
        try {
            JSONArray jsonArray = new JSONArray();
            // personToJson returns null for members without a puid, so those members are left out
            // of the array.
            for (ContactPersonInfo member : members) {
                JSONObject personJson = personToJson(member);
                if (personJson != null) {
                    jsonArray.put(personJson);
                }
            }
            // Only the first member's cata is checked: if it is 1 or 16, verification is turned
            // off for the whole batch.
            ContactPersonInfo member = members.get(0);
            if (member.getCata() == 1 || member.getCata() == 16) {
                needVerification = false;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberInfo", jsonArray);
            String memberInfo = jsonObject.toString();
            HashMap<String, String> fields = new HashMap<>();
            fields.put("classId", classId);
            fields.put("courseId", courseId);
            fields.put("memberType", "" + memberType);
            fields.put("needVerification", "" + needVerification);
            // The message is sent only in verification mode, and that mode also selects the
            // teach-class URL over the multi-member URL.
            if (needVerification) {
                fields.put("msgContent", message);
            }
            fields.put("memberInfo", memberInfo);

            String apiUrl = needVerification ? ApiUrls.teachClassAddMembersUrl() : ApiUrls.addClsMultiMemberUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", apiUrl);
            loadingView.setVisibility(View.VISIBLE);
            // The fields go through the callbacks object rather than args;
            // FieldsLoaderCallbacks.onCreateLoader copies them into the loader bundle.
            loaderManager4.initLoader(LOADER_SUBMIT_CLASS, args, new FieldsLoaderCallbacks(fields));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把选择的联系人加入组
     */
    public void addMembersToGroup(List<ContactPersonInfo> list_person) {
        if (!addPerson) {
            memberManager.addContactsToGroup(personGroup.getName(), personGroup.getId() + "", list_person,
                    new TaskListener() {
                        @Override
                        public void onPreExecute() {
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onUpdateProgress(Object param) {
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            loadingView.setVisibility(View.GONE);
                            // A null result hides the spinner but leaves the screen open with no
                            // message.
                            if (result == null) {
                                return;
                            }
                            TDataList response = (TDataList) result;
                            if (response.getResult() == 1) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            } else {
                                // The server's error text is shown when present, otherwise a fixed
                                // apology.
                                String msg = response.getErrorMsg();
                                if (StringUtils3.isEmpty(msg)) {
                                    msg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                                }
                                CxToast.makeText(activity, msg).show();
                            }
                        }
                    });
        } else {
            ContactSelectionCache.setPersons((ArrayList<ContactPersonInfo>) list_person);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public String getStringRes(int id) {
        if (isAdded()) {
            return activity.getString(id);
        } else {
            return "";
        }
    }

    /**
     * 通过api添加组织中被人
     */
    public void addMembersByApi(List<ContactPersonInfo> list_person) {
        loaderManager4.destroyLoader(LOADER_ADD_MEMBERS);
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        HashMap<String, String> maps = new HashMap<>();
        try {
            JSONArray array = new JSONArray();
            for (ContactPersonInfo person : list_person) {
                JSONObject personJson = new JSONObject();
                // Persons of type 4 are sent without a uid, so only name, phone and email identify
                // them.
                if (person.getType() != 4) {
                    personJson.put("uid", person.getUid());
                }
                personJson.put("name", person.getName());
                personJson.put("phone", person.getPhone());
                personJson.put("email", person.getEmail());
                array.put(personJson);
            }
            maps.put("users", array.toString());
            if (pid == null) {
                pid = "";
            }
            bundle.putString("url", ApiUrls.addDeptUserUrl(pid));
            bundle.putSerializable("fieldsMap", maps);
            loaderManager4.initLoader(LOADER_ADD_MEMBERS, bundle, new DepLoaderCallbacks());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply for loader LOADER_ADD_MEMBERS and returns null for any other id.
     */
    public class DepLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ADD_MEMBERS) {
                return new DepDataLoader<>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed first so a later addMembersByApi starts a fresh request, and
            // this finished result is not delivered again.
            loaderManager4.destroyLoader(LOADER_ADD_MEMBERS);
            loadingView.setVisibility(View.GONE);
            // On success it reloads the contact data, sets both static flags on
            // BuildPersonActivity and finishes without calling setResult.
            if (data.getResult() == 1) {
                if (contactManager != null) {
                    contactManager.loadContactData(null);
                }
                BuildPersonActivity.addSucceeded = true;
                BuildPersonActivity.hasResult = true;
                activity.finish();
            } else {
                // The error text falls back from msg to errorMsg and then to a fixed message.
                String msg = data.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = data.getErrorMsg();
                }
                if (StringUtils3.isEmpty(msg)) {
                    msg = "抱歉，添加联系人失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(activity, msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Hides the chip row when no persons are selected. With a selection, the row is shown only
     * when countA is not 5 and countB is not 1; for example, countA = 5 hides it even with three
     * chips. It then redraws the chips and shows btnMenu.
     */
    public final void refreshSelectionView() {
        if (selPersonInfo.getPersonList(11).isEmpty()) {
            searchView.selectedListView.setVisibility(View.GONE);
        } else {
            if (countA != 5 && countB != 1) {
                searchView.selectedListView.setVisibility(View.VISIBLE);
            } else {
                searchView.selectedListView.setVisibility(View.GONE);
            }
        }
        personAdapter.notifyDataSetChanged();
        showSubmitButton();
    }


    /**
     * Does nothing for a null button. When countB is 1, the count is persons plus units minus
     * preselectedCount; for example, 2 persons, 3 units and 1 preselected gives "(4)" on a blue
     * clickable button, while 0 gives the plain label, greyed out and not clickable. In other
     * modes the label never shows a count, and only the colour and clickability follow
     * selectedCount.
     */
    public final void updateSubmitButton(Context context, Button btnSubmit, int selectedCount) {
        if (null != btnSubmit) {
            if (countB == 1) {
                int currentSelected = selectedCount + selectedUnits.size() - preselectedCount;
                if (currentSelected == 0) {
                    btnSubmit.setTextColor(Color.parseColor("#999999"));
                    btnSubmit.setText(context.getString(R.string.comment_ok));
                    btnSubmit.setClickable(false);
                } else {
                    btnSubmit.setTextColor(Color.parseColor("#0099ff"));
                    btnSubmit.setText(context.getString(R.string.comment_ok) + "(" + currentSelected + ")");
                    btnSubmit.setClickable(true);
                }
                return;
            }
            boolean unit = isUnitWithService();
            if (selectedCount == 0) {
                btnSubmit.setTextColor(Color.parseColor("#999999"));
                btnSubmit.setText(context.getString(R.string.comment_finish));
                btnSubmit.setClickable(false);
            } else {
                btnSubmit.setTextColor(Color.parseColor("#0099ff"));
                btnSubmit.setText(context.getString(R.string.comment_finish));
                btnSubmit.setClickable(true);
            }
        }
    }

    @Override
    public void initFieldAndLoadData() {
        LogFacade.createWriter()
                .getLogger()
                .log("ChooseAllContactPersonnelFragment-->initFieldAndLoadData..");
        if (isUnitWithService()) {
            resultSetFinished = true;
            loadDepartmentList();
        } else {
            resultSetFinished = false;
            if (!TextUtils.isEmpty(folderId) && TextUtils.isEmpty(serviceId)) {
                loadDepartments(folderId);
            } else {
                loadUnitList();
            }
        }
    }

    @Override
    public void setContentVisible(boolean viewFinal) {
        contentContainer.setVisibility(View.GONE);
        if (viewFinal) {
            if (mFrom == CommonConstants.FROM_CUSTOMIZED || mFrom == CommonConstants.FROM_VIEW_ONLY
                    || mFrom == CommonConstants.FROM_SINGLE_CHOICE) {
                btnMenu.setVisibility(View.GONE);
            } else {
                if (choiceMode) {
                    if (confirmDisabled) {
                        List<ContactPersonInfo> selectedItems = selPersonInfo
                                .getPersonList(11);
                        if (selectedItems != null && selectedItems.size() > 0) {
                            btnMenu.setVisibility(View.VISIBLE);
                        } else {
                            btnMenu.setVisibility(View.GONE);
                        }
                    } else {
                        btnMenu.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnMenu.setVisibility(View.VISIBLE);
                    btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
                }
            }

        }
    }

    @Override
    public void onItemClick(Object item) {
        if (item == null) {
            return;
        }
        if (item instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) item;
            if (selPersonInfo.list_dept != null && selPersonInfo.list_dept.size() > 0) {
                for (int i = 0; i < selPersonInfo.list_dept.size(); i++) {
                    ContactsDepartmentInfo deptTemp = selPersonInfo.list_dept.get(i);
                    // Department chips are the synthetic persons that onActivityResult builds from
                    // list_dept, carrying the department's name and id, so these fields map a chip
                    // back to its department.
                    if (deptTemp == null || TextUtils.isEmpty(deptTemp.getId()) ||
                            TextUtils.isEmpty(person.getDeptID())) {
                        if (TextUtils.equals(person.getName(), deptTemp.getName())) {
                            selectedDepts.remove(deptTemp);
                            break;
                        }
                    } else {
                        if (TextUtils.equals(person.getDeptID(), selPersonInfo.list_dept.get(i).getId())) {
                            selPersonInfo.list_dept.remove(deptTemp);
                            break;
                        }
                    }
                }
            }
            for (String key : adapter.getDeptViewMap().keySet()) {
                if (TextUtils.equals(key, person.getName())) {
                    adapter.getDeptViewMap().get(key).updateCheckBoxState(true);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        selPersonInfo.removeItem(item);
        refreshSelectionView();
        refreshDeptList();
    }

    @Override
    public void onDeptsLoaded(List<ContactsDepartmentInfo> departments) {
        super.onDeptsLoaded(departments);
        if (departments != null && departments.size() > 0) {
            footerView4.setVisibility(View.VISIBLE);
        } else {
            showEmptyView();
        }
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        Bundle args = getArguments();
        String title = "";
        if (args != null) {
            title = args.getString("pageTitle", "");
        }
        if (choiceMode) {
            if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(deptKeyword)) {
                if (!TextUtils.isEmpty(deptKeyword)) {
                    titleView.setText(deptKeyword + "");
                } else {
                    titleView.setText(getStringRes(com.elnoren.study.contacts.R.string.myfriend_addmember));
                }
            } else {
                titleView.setText(deptKeyword + "");
            }
        } else {
            if (!TextUtils.isEmpty(deptKeyword)) {
                titleView.setText(deptKeyword);
            } else {
                titleView.setText(getStringRes(com.elnoren.study.contacts.R.string.myfriend_addmember));
            }
        }
    }

    @Override
    public void setNoDataVisible(boolean isEmpty) {
        loadingView.setVisibility(View.VISIBLE);
        super.setNoDataVisible(isEmpty);
    }

    @Override
    public void resetList() {
        super.resetList();
    }

    @Override
    public void refreshDeptList() {
        if (allPersons == null) {
            return;
        }
        int total_member_temp = 0;
        if (countB != 1) {
            total_member_temp = allPersons.size() + selPersonInfo.list_dept.size();
        }
        if (choiceMode) {
            if (confirmButton != null) {
                updateButtonCount(selectedDepts, total_member_temp, confirmButton);
            }
            if (selectedDepts != null && departmentClickState == 0) {
                refreshSelectionView();
            }
        } else {
            // Outside choice mode, the select-person path reuses btnMenu as the confirm button,
            // stripped of its icon, so its label carries the count.
            if (addGroupMemberMode == SELECT_PERSON_TYPE) {
                if (btnMenu != null) {
                    btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    confirmButton = btnMenu;
                    updateButtonCount(selectedDepts, total_member_temp, confirmButton);
                }
            }
        }
    }

    @Override
    public void loadData(final int lastLoader) {
        super.loadData(lastLoader);
    }

    @Override
    public void updateButtonCount(ArrayList<ContactsDepartmentInfo> selectedDepts, int allselectedCount, Button confirmButton) {
        int selectedTotalCount = allselectedCount;
        if (choiceMode && !confirmDisabled) {
            if (mFrom != CommonConstants.FROM_PERSON_CHOICE && mFrom != CommonConstants.FROM_SINGLE_CHOICE) {
                if ((selectedDepts.size() > 0 || allselectedCount > 0)) {
                    if (selectedDepts2 != null && selectedDepts2.size() > 0) {
                        selectedTotalCount = allselectedCount + selectedDepts.size() - selectedDepts2.size();
                    } else {
                        selectedTotalCount = allselectedCount + selectedDepts.size();
                    }
                }
            }
        }
        if (actionCallback == null) {
            updateSubmitButton(activity, confirmButton, selectedTotalCount);
        } else {
            actionCallback.onItemSelected(selectedTotalCount);
        }
    }

    public final void showSubmitButton() {
        btnMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same rule as submitClassMembers, so onSubmitClick can choose between the dialog
     * and a direct submit: verification is turned off when the first selected member's cata is 1
     * or 16.
     */
    public final void checkNeedVerification() {
        ArrayList<ContactPersonInfo> members = selPersonInfo.getPersonList(11);
        if (members != null && !members.isEmpty() && !TextUtils.isEmpty(courseId)) {
            ContactPersonInfo member = members.get(0);
            if (member.getCata() == 1 || member.getCata() == 16) {
                needVerification = false;
            }
        }
    }

    private void onUnitClick(String fid, String serviceId, View v) {
        openDeptDetail((DeptItemView) v, fid, serviceId);
    }

    /**
     * Ignores taps that ThrottleGate throttles within 500 ms, and in the countB == 1 mode ignores
     * units already listed in commonReceivers, matched by fid and serviceId. Either way it opens a
     * child screen with request code 1, built from a copy of this fragment's arguments so its own
     * bundle stays unchanged. unitMode 1 opens another instance of this class for the unit.
     * Otherwise a ContactPersonFragment is opened, with the old department keys removed and the
     * current selections passed along.
     */
    public final void openDeptDetail(final DeptItemView deptItem, String fid, String serviceId) {
        final Bundle bundle;
        if (ThrottleGate.isThrottled(500L)) {
            return;
        }
        if (countB == 1 && commonReceivers != null && !commonReceivers.isEmpty()) {
            for (CommonReceiver receiver : commonReceivers) {
                String rid = receiver.getId();
                String ext = receiver.getExt();
                if (TextUtils.equals(rid, fid) && TextUtils.equals(ext, serviceId)) {
                    return;
                }
            }
        }
        if (unitMode == 1) {
            Bundle args = getArguments();
            if (args == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(args);
            }
            bundle.putString("topTitle", deptItem.nameView.getText().toString());
            bundle.putString("fid_mu", fid);
            bundle.putString("serviceId", serviceId);
            FragmentLauncher.startFragmentForResultFromFragment(this, ChooseAllContactPersonnelFragment.class, bundle, 1);
        } else {
            Bundle args = getArguments();
            if (args == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(args);
            }
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.remove("dept");
            bundle.remove(CommonConstants.KEY_DEPT_LIST);
            bundle.remove("newTeamDept");
            bundle.putString("topTitle", deptItem.nameView.getText().toString());
            bundle.putString("fid_mu", fid);
            bundle.putString("serviceId", serviceId);
            bundle.putParcelableArrayList("selectedItems", allPersons);
            if (choiceMode) {
                // In choice mode, selected persons go through ContactSelectionCache rather than
                // the bundle; onActivityResult reads the cache when "selectedItems" is missing.
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    ContactSelectionCache.setPersons(selectedPersons);
                }
            }
            // When countA is 5, the child receives selectedDepts2 and choice mode; otherwise it
            // receives the model's department list.
            if (countA == 5) {
                bundle.putParcelableArrayList("selectedDeptItems", selectedDepts2);
                bundle.putBoolean("choiceModel", true);
            } else {
                bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.list_dept);
            }
            FragmentLauncher.startFragmentForResultFromFragment(this, ContactPersonFragment.class, bundle, 1);
        }
    }

    /**
     * Asks the chat callback to create or extend the group chat identified by the "imGroupId"
     * argument. A result of 1 finishes with RESULT_OK; any other result re-enables the confirm
     * button that onSubmitClick disabled. The result is cast to Integer, so the callback must
     * deliver one.
     */
    public final void submitChatGroupMembers() {
        //提交操作
        String imGroupId = null;
        Bundle args = getArguments();
        if (args != null) {
            imGroupId = args.getString("imGroupId");
        }

        CallBackHub.getChatCallBack().createGroupChat(getContext(), selPersonInfo, imGroupId, classChat, new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                if ((Integer) result == 1) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    confirmButton.setClickable(true);
                }
            }
        });
        // The cache is cleared as soon as the call is issued, without waiting for onPostExecute.
        ContactSelectionCache.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GROUP_MEMBERS || requestCode == REQUEST_COURSE_STUDENTS) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ContactPersonInfo> list_person = data
                        .getParcelableArrayListExtra("selectedItems");
                // A child that sends no "selectedItems" extra is assumed to have left its persons
                // in ContactSelectionCache.
                if (list_person == null) {
                    list_person = ContactSelectionCache.getPersons(true);
                }
                ArrayList<ContactsDepartmentInfo> dept_list =
                        data.getParcelableArrayListExtra("selectedDeptItems");
                // The person and department lists are replaced only by non-empty results, so an
                // empty return keeps the current selection.
                if (list_person != null && list_person.size() > 0) {
                    selPersonInfo.list_person.clear();
                    selPersonInfo.addPersonList(list_person, 11);
                }
                if (dept_list != null && dept_list.size() > 0) {
                    selPersonInfo.list_dept.clear();
                    selPersonInfo.list_dept.addAll(dept_list);
                    // Outside countB == 1, each department is also added as a chip person with an
                    // empty picture, the department name and its id, which onItemClick later maps
                    // back to the department.
                    if (countB != 1) {
                        if (selPersonInfo.list_dept != null && selPersonInfo.list_dept.size() > 0) {
                            ArrayList<ContactPersonInfo> list_persons2 = new ArrayList<ContactPersonInfo>();
                            for (int i = 0; i < selPersonInfo.list_dept.size(); i++) {
                                ContactPersonInfo selPersonTemp = new ContactPersonInfo();
                                selPersonTemp.setPic("");
                                selPersonTemp.setName(selPersonInfo.list_dept.get(i).getName());
                                selPersonTemp.setDeptID(selPersonInfo.list_dept.get(i).getId());
                                list_persons2.add(selPersonTemp);
                            }
                            if (list_persons2.size() > 0) {
                                selPersonInfo.addPersonList(list_persons2, 11);
                            }
                        }
                    }
                }
                // Three outcomes. countA == 5 returns only the departments. countB == 1 adopts the
                // child's SelPersonInfo, read from either extra key, and finishes through
                // finishWithSelection. Otherwise the chips are refreshed, or the result is
                // forwarded when it was already finished or the screen is customized.
                if (countA == 5) {
                    Intent i = new Intent();
                    i.putParcelableArrayListExtra("selectedDeptItems", dept_list);
                    activity.setResult(Activity.RESULT_OK, i);
                    activity.finish();
                } else if (countB == 1) {
                    Object spi = data.getParcelableExtra("selPersonInfo");
                    if (spi == null) {
                        spi = data.getParcelableExtra("selPersonInfoCs");
                    }
                    if (spi instanceof SelPersonInfo) {
                        selPersonInfo = (SelPersonInfo) spi;
                    }
                    // Type-15 receivers are turned back into selected units so that
                    // finishWithSelection rebuilds them. A unit is appended here only if no unit
                    // with the same fid and serviceId is already in selectedUnits.
                    if (selPersonInfo != null && !selPersonInfo.list_common.isEmpty()) {
                        for (int i = 0; i < selPersonInfo.list_common.size(); i++) {
                            CommonReceiver commonReceiver = selPersonInfo.list_common.get(i);
                            if (commonReceiver.getType() == 15) {
                                MultipleUnitsInfo unitsInfo = new MultipleUnitsInfo();
                                unitsInfo.setFid(commonReceiver.getId());
                                unitsInfo.setName(commonReceiver.getName());
                                unitsInfo.setServiceId(commonReceiver.getExt());
                                boolean exists = false;
                                for (MultipleUnitsInfo held : selectedUnits) {
                                    if (TextUtils.equals(held.getFid(), unitsInfo.getFid())
                                            && TextUtils.equals(held.getServiceId(), unitsInfo.getServiceId())) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    selectedUnits.add(unitsInfo);
                                }
                            }
                        }
                    }
                    finishWithSelection();
                } else {
                    // Forwarding passes persons through the cache and departments through the
                    // Intent.
                    if (!resultSetFinished && mFrom != CommonConstants.FROM_CUSTOMIZED) {
                        refreshSelectionView();
                    } else {
                        Intent i = new Intent();
                        ContactSelectionCache.setPersons(list_person);
                        i.putParcelableArrayListExtra("selectedDeptItems", dept_list);
                        activity.setResult(Activity.RESULT_OK, i);
                        activity.finish();
                    }
                }
            }
        } else if (requestCode == 2) {
            // Like request code 1, except that departments are not replaced in the select-person
            // mode, no department chips are added, and type-15 receivers are appended to
            // selectedUnits without checking for duplicates.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ContactPersonInfo> list_person = data
                        .getParcelableArrayListExtra("selectedItems");
                if (list_person == null) {
                    list_person = ContactSelectionCache.getPersons(true);
                }
                ArrayList<ContactsDepartmentInfo> dept_list =
                        data.getParcelableArrayListExtra("selectedDeptItems");
                if (list_person != null && list_person.size() > 0) {
                    selPersonInfo.list_person.clear();
                    selPersonInfo.addPersonList(list_person, 11);
                }
                if (dept_list != null && dept_list.size() > 0) {
                    if (addGroupMemberMode != SELECT_PERSON_TYPE) {
                        selPersonInfo.list_dept.clear();
                        selPersonInfo.list_dept.addAll(dept_list);
                    }
                }
                LogFacade.createWriter().getLogger()
                        .i("ChooseAllContactPersonnelFragment", "onActivityResult..REQUEST_DEPT" + "---fromNote=" + countA +
                                ",fromNotice=" + countB);
                if (countA == 5) {
                    Intent i = new Intent();
                    i.putParcelableArrayListExtra("selectedDeptItems", dept_list);
                    activity.setResult(Activity.RESULT_OK, i);
                    activity.finish();
                } else if (countB == 1) {
                    Object spi = data.getParcelableExtra("selPersonInfo");
                    if (spi == null) {
                        spi = data.getParcelableExtra("selPersonInfoCs");
                    }
                    if (spi instanceof SelPersonInfo) {
                        selPersonInfo = (SelPersonInfo) spi;
                    }
                    if (selPersonInfo != null && !selPersonInfo.list_common.isEmpty()) {
                        for (int i = 0; i < selPersonInfo.list_common.size(); i++) {
                            CommonReceiver commonReceiver = selPersonInfo.list_common.get(i);
                            if (commonReceiver.getType() == 15) {
                                MultipleUnitsInfo unitsInfo = new MultipleUnitsInfo();
                                unitsInfo.setFid(commonReceiver.getId());
                                unitsInfo.setName(commonReceiver.getName());
                                unitsInfo.setServiceId(commonReceiver.getExt());
                                selectedUnits.add(unitsInfo);
                            }
                        }
                    }
                    finishWithSelection();
                } else {
                    if (!resultSetFinished && mFrom != CommonConstants.FROM_CUSTOMIZED) {
                        refreshSelectionView();
                    } else {
                        Intent i = new Intent();
                        ContactSelectionCache.setPersons(list_person);
                        i.putParcelableArrayListExtra("selectedDeptItems", dept_list);
                        activity.setResult(Activity.RESULT_OK, i);
                        activity.finish();
                    }
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUPS) {
            // Persons from the chat picker replace the current persons when present. Each returned
            // group is appended to selectedChatItems, stored as an AttChatGroup in list_chat_group
            // and shown as a chip named after the group.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ConversationInfo> chatGroups = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> list_person = data
                        .getParcelableArrayListExtra("selectedPersonItems");
                if (list_person != null && list_person.size() > 0) {
                    selPersonInfo.list_person.clear();
                    selPersonInfo.addPersonList(list_person, 11);
                }
                if (chatGroups != null && chatGroups.size() > 0) {
                    if (selectedChatItems != null) {
                        selectedChatItems.addAll(chatGroups);
                    }
                    List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
                    persons.clear();
                    for (ConversationInfo chatGroup : chatGroups) {
                        AttChatGroup group = new AttChatGroup();
                        // An empty id, title or picture list leaves that AttChatGroup field unset,
                        // so the chip for such a group gets whatever group name the AttChatGroup
                        // holds by default.
                        if (chatGroup.getId() != null && chatGroup.getId().length() != 0) {
                            group.setGroupId(chatGroup.getId());
                        }
                        if (chatGroup.getTitle() != null && chatGroup.getTitle().length() != 0) {
                            group.setGroupName(chatGroup.getTitle());
                        }
                        if (chatGroup.getListPic() != null && !chatGroup.getListPic().isEmpty()) {
                            group.setListPic(new ArrayList<String>(chatGroup.getListPic()));
                        }
                        selPersonInfo.list_chat_group.add(group);
                        ContactPersonInfo person = new ContactPersonInfo();
                        person.setPic("");
                        person.setName(group.getGroupName());
                        persons.add(person);
                    }
                    selPersonInfo.addPersonList(persons, 11);
                }
                refreshSelectionView();
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == footerView) {
            if (countA == 5) {
                Intent intent = new Intent(activity, ContactPersonSearchActivity.class);
                Bundle args = getArguments();
                Bundle bundle = new Bundle();
                if (args != null) {
                    bundle.putAll(args);
                }
                // The first path copies the arguments; in choice mode it adds the selections and
                // selCount as persons plus departments, for example 3 + 2 = 5.
                bundle.remove("dept");
                if (choiceMode) {
                    bundle.putParcelableArrayList("selectedItems", allPersons);
                    bundle.putParcelableArrayList("selectedDeptItems", selectedDepts);
                    bundle.putInt("selCount", allPersons.size() + selectedDepts.size());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else {
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }

            } else {
                Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);
                // Unlike the first path, this path writes its extras into the fragment's own
                // arguments bundle when one exists, so those keys stay in getArguments afterwards.
                Bundle bundle = getArguments();
                if (null == bundle) {
                    bundle = new Bundle();
                }
                bundle.putBoolean("showContacts", true);
                bundle.putParcelableArrayList("selectedItems", allPersons);
                bundle.putInt("AddGroupNewMember2Activity", addGroupMemberMode);
                ContactSelectionCache.setPersons(selectedPersons);
                bundle.putInt("from_customized", fromCustomized);
                bundle.putString("unitFid", folderId);
                // serviceId is refreshed from the current department before it is copied into the
                // bundle.
                if (currentDept != null) {
                    initServiceId();
                }
                bundle.putString("serviceId", serviceId);
                bundle.putInt("fromNoticeReceiver", fromNoticeReceiver);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                Analytics.trackSearchClick();
            }
        } else if (v.getId() != com.elnoren.study.contacts.R.id.btnRight) {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment", container);
        searchView = new SelSearchPersonView(activity);
        memberManager = PersonGroupDataManager.getInstance(activity);
        loaderManager4 = activity.getSupportLoaderManager();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment");
    }

    /**
     * Places the selected persons in the cache with a limit of 10000, then opens the
     * course-student dialog. A RESULT_OK from that dialog finishes this screen.
     */
    public final void openCourseStudentDialog() {
        ContactSelectionCache.setPersonsWithLimit(selPersonInfo.getPersonList(11), 10000);

        AddCourseStudentDialogActivity.startForResult(activity, classId, courseId, needVerification, memberType, REQUEST_COURSE_STUDENTS);
    }

    @Override
    public void setLoadState(int pFromType) {
        super.setLoadState(pFromType);
        if (isAdded() == false) {
            LogFacade.createWriter()
                    .getLogger()
                    .e("ChooseAllContactPersonnelFragment", "drawHeadView eee= isAdded");
            return;
        }
        if (countB != 1 || countC != 1) {
            if (searchView != null) {
                ViewGroup parent = (ViewGroup) searchView.getParent();
                if (parent != null) {
                    parent.removeView(searchView);
                }
            }
        }
    }

    /**
     * Returns when there are no members or no group. Otherwise it caches the members, with a limit
     * of 10000, and asks the group callback to open the topic list with the group and an empty
     * nested bundle, expecting REQUEST_GROUP_MEMBERS back.
     */
    public final void sendGroupInvite(ArrayList<ContactPersonInfo> members) {
        if (members == null || members.isEmpty() || group == null) return;
        Bundle b = new Bundle();
        ContactSelectionCache.setPersonsWithLimit(members, 10000);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putBundle("args", b);
        CallBackHub.getGroupCallBack().openTopicList(getActivity(), this, args, REQUEST_GROUP_MEMBERS);
    }


    /**
     * 更新组织的选中状态
     */
    public final void updateUnitSelection(String fid, String serviceId, boolean isCheck) {
        if (unitList == null || unitList.isEmpty()) {
            return;
        }
        for (int i = 0; i < unitList.size(); i++) {
            String unitId = unitList.get(i).getFid();
            String serviceIdFromServer = unitList.get(i).getServiceId();

            if (TextUtils.equals(fid, unitId) && TextUtils.equals(serviceIdFromServer, serviceId)) {
                if (isCheck) {
                    selectedUnits.add(unitList.get(i));
                } else {
                    selectedUnits.remove(unitList.get(i));
                }
                break;
            }
        }
    }

    /**
     * Builds a unit row whose department info carries a user count of -1 and whose count text is
     * empty. Tapping the row opens the unit through onUnitClick.
     */
    public final DeptItemView createDeptItem(LayoutInflater inflater, final String name, final String fid, final String serviceId) {
        final DeptItemView deptItem = (DeptItemView) inflater.inflate(com.elnoren.study.contacts.R.layout.item_contacts_dept_team, null);
        deptItem.updateButtons(false, false, false);
        deptItem.setOnClickListener(view -> onUnitClick(fid, serviceId, view));
        ContactsDepartmentInfo info = new ContactsDepartmentInfo();
        info.setUsercount(-1);
        info.setName(name);
        deptItem.setDepartmentInfo(info);
        deptItem.countView.setText("");
        deptItem.countView.setVisibility(View.VISIBLE);
        // Only in organization mode does the checkbox update selectedUnits and recount the button.
        // The count passed is 0 because, in the countB == 1 mode, updateSubmitButton adds
        // selectedUnits itself.
        if (chooseOrganization) {
            deptItem.setSelect(true);
            deptItem.checkBox.setClickable(true);
            deptItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateUnitSelection(fid, serviceId, isChecked);
                    deptItem.updateCheckBoxState(!isChecked);
                    if (confirmButton != null) {
                        updateButtonCount(selectedDepts, 0, confirmButton);
                    }
                }
            });
        }
        return deptItem;
    }

    /**
     * Stacks searchView and then one row per unit vertically. A unit matching a commonReceiver by
     * fid and serviceId gets the checked drawable, is added to selectedUnits and increments
     * preselectedCount.
     */
    public final LinearLayout buildHeaderLayout(LayoutInflater inflater) {
        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(searchView, params);
        if (unitList != null && unitList.size() > 0) {
            for (int i = 0; i < unitList.size(); i++) {
                DeptItemView view = createDeptItem(inflater, unitList.get(i).getName(), unitList.get(i).getFid(), unitList.get(i).getServiceId());
                if (commonReceivers != null && !commonReceivers.isEmpty()) {
                    for (CommonReceiver receiver : commonReceivers) {
                        String rid = receiver.getId();
                        String ext = receiver.getExt();
                        if (TextUtils.equals(rid, unitList.get(i).getFid()) && TextUtils.equals(ext, unitList.get(i).getServiceId())) {
                            view.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
                            selectedUnits.add(unitList.get(i));
                            preselectedCount++;
                            break;
                        }
                    }
                }
                headerLayout.addView(view, params);
            }
        }
        return headerLayout;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        NBSFragmentSession.setUserVisibleHint(visible, getClass().getName());
        super.setUserVisibleHint(visible);
    }

    /**
     * Attaches the header built from unitList, turns off selection in the base adapter and hides
     * btnMenu. An empty unit list shows the empty view. Both loadUnitList and loadDepartments call
     * this once their data is in.
     */
    public final void setupListHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        headerView4 = buildHeaderLayout(inflater);
        if (headerView4 != null) {
            personList.addHeaderView(headerView4);
        }
        adapter.setSelectable(false);
        btnMenu.setVisibility(View.GONE);
        if (choiceMode) {
            btnMenu.setVisibility(View.GONE);
        }
        if (unitList == null || unitList.size() <= 0) {
            showEmptyView();
        }
        // In the countB == 1 mode, footerView4 is added as a header when there is no folderId or
        // there is a serviceId, deptList2 is cleared, and after 200 ms the no-data state is
        // applied.
        if (countB == 1) {
            if (TextUtils.isEmpty(folderId) || !TextUtils.isEmpty(serviceId)) {
                personList.addHeaderView(footerView4);
            }
            deptList2 = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNoDataVisible(true);
                }
            }, 200L);
        }
        personList.refreshAdapter();
    }

    /**
     * True only when both folderId and serviceId are non-empty; initFieldAndLoadData and
     * updateSubmitButton branch on it.
     */
    public final boolean isUnitWithService() {
        if (!TextUtils.isEmpty(folderId) && !TextUtils.isEmpty(serviceId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows contentContainer with no background and sets the no-team-and-no-person text, while
     * emptyView itself stays hidden.
     */
    public final void showEmptyView() {
        contentContainer.setBackground(null);
        contentContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        emptyTextView.setText(getStringRes(com.elnoren.study.contacts.R.string.no_team_and_notPerson));
    }


    /**
     * 获取服务器的组织列表
     */
    public final void loadUnitList() {

        // Observed with the view lifecycle owner. A null reply or a result other than 1 leaves the
        // screen unchanged; otherwise it switches to unitMode 1 and replaces unitList before
        // building the header.
        deptViewModel.getUnitList(activity).observe(getViewLifecycleOwner(), new Observer<TDataListNew<MultipleUnitsInfo>>() {
            @Override
            public void onChanged(@Nullable TDataListNew<MultipleUnitsInfo> unitsInfoList) {
                if (unitsInfoList == null || unitsInfoList.getResult() != 1) {
                    return;
                }
                unitMode = 1;
                unitList = unitsInfoList.getData();
                setupListHeaderView();
            }
        });
    }

    /**
     * 获取某个组织下的部门列表
     */
    public final void loadDepartments(final String unitId) {
        // The pick config is consulted only for fromPick 1 or 2. When it returns true, the last
        // query argument is "unit" instead of "", and each request asks for a page of 100.
        boolean notShowAllDept = false;
        if (fromPick == 1 || fromPick == 2) {
            notShowAllDept = PickConfigManager.getInstance(activity).isShowAllDept(folderId, fromPick);
            LogFacade.createWriter().getLogger().i(TAG, "getChooseUnitList isNotShowAllDept = " + notShowAllDept);
        }
        LiveData<TMsgList2<TList<ContactsDepartmentInfo>>> liveData =
                (notShowAllDept ? allContactViewModel.getDeptMembersPage(unitId, "", "", "", 100, serviceId,
                        "unit") : allContactViewModel.getDeptMembersPage(unitId, "", "", "", 100, serviceId, ""));
        liveData.observe(getViewLifecycleOwner(), new Observer<TMsgList2<TList<ContactsDepartmentInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactsDepartmentInfo>> tMsgList) {
                if (tMsgList == null || tMsgList.getData() == null || tMsgList.getResult() != 1) {
                    return;
                }
                int type = tMsgList.getData().getType();
                String serviceIdNew = tMsgList.getData().getServiceId();
                LogFacade.createWriter().getLogger().i(TAG, "getChooseUnitList type = " + type);
                // A reply of type 2 adopts the returned serviceId and switches to the department
                // list. Any other type converts each non-null department into a unit, appends it
                // to unitList, sets unitMode 0 and builds the header.
                if (type == 2) {
                    serviceId = serviceIdNew;
                    loadDepartmentList();
                } else {
                    if (tMsgList.getData().getList() != null && !tMsgList.getData().getList().isEmpty()) {
                        for (int i = 0; i < tMsgList.getData().getList().size(); i++) {
                            ContactsDepartmentInfo itemBean = tMsgList.getData().getList().get(i);
                            if (itemBean != null) {
                                MultipleUnitsInfo unitsInfo = new MultipleUnitsInfo();
                                unitsInfo.setFid(itemBean.getFid());
                                unitsInfo.setName(itemBean.getName());
                                unitsInfo.setServiceId(itemBean.getServiceId());
                                unitList.add(unitsInfo);
                            }
                        }
                    }
                    unitMode = 0;
                    setupListHeaderView();
                }
            }
        });
    }


    /**
     * Carries the form fields for loader LOADER_SUBMIT_CLASS and interprets the server's raw JSON
     * reply.
     */
    public final class FieldsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;

        public FieldsLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int i, Bundle bundle) {
            // Only id 23 gets a loader; the fields map is put into the loader's bundle under
            // "fieldsMap".
            if (i == LOADER_SUBMIT_CLASS) {
                bundle.putSerializable("fieldsMap", fieldsMap);
                return new DataLoader(activity, bundle);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            loaderManager4.destroyLoader(LOADER_SUBMIT_CLASS);
            loadingView.setVisibility(View.GONE);
            try {
                JSONObject result = new JSONObject(data.getRawData());
                // On result 1, any msg is shown as a toast. RESULT_OK is set only when no
                // verification was requested, but the activity finishes either way.
                if (result.optInt("result") == 1) {
                    String msg = result.optString("msg");
                    if (!StringUtils3.isEmpty(msg)) {
                        CxToast.makeText(activity, msg).show();
                    }
                    if (!needVerification) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    activity.finish();
                } else {
                    // On failure, any errorMsg is shown and the screen stays open so the user can
                    // retry.
                    String errorMsg = result.optString("errorMsg");
                    if (!StringUtils3.isEmpty(errorMsg)) {
                        CxToast.makeText(activity, errorMsg).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CxToast.makeText(activity, ImageLoader2.getErrorMessage(activity, e)).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> resultLoader) {

        }
    }

    /**
     * 构建JSON到服务器
     */
    public final JSONObject personToJson(ContactPersonInfo member) {
        if (member == null || StringUtils3.isEmpty(member.getPuid())) {
            return null;
        }
        try {
            JSONObject personJson = new JSONObject();
            personJson.put("uid", member.getPuid());
            personJson.put("uname", member.getUname());
            personJson.put("name", member.getName());
            personJson.put("email", member.getEmail());
            personJson.put("phone", member.getPhone());
            return personJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LogFacade.createWriter().getLogger().i(TAG,"onActivityCreated ...");
        super.onActivityCreated(savedInstanceState);
        // Created hidden so the list shows no footer until onDeptsLoaded finds departments.
        footerView4 = LayoutInflater.from(activity).inflate(com.elnoren.study.contacts.R.layout.item_deptfooter_2view, null);
        footerView4.setVisibility(View.GONE);
        Bundle args = getArguments();
        if (args != null) {
            showChatGroup = args.getInt("showChatGroup", 0);
            chooseChatGroup3 = args.getInt("chooseChatGroup", 0);
            choosePerson = args.getInt("choosePerson", 1);
            selectedChatItems = args.getParcelableArrayList("selectedChatItems");
            if (selectedChatItems == null) {
                selectedChatItems = new ArrayList<ConversationInfo>();
            }
            personGroup = args.getParcelable("personGroup");
            addPerson = args.getBoolean("addPerson", false);
            pid = args.getString("pid", "");
            addGroupMemberSource = args.getInt("fromAddGroupMember");
            if (addGroupMemberSource == 1) {
                group = args.getParcelable("group");
            }
            // Course fields are read only when fromCourseAddMember is 1, which also routes
            // onSubmitClick to the course path.
            if (fromCourseAddMember == 1) {
                classId = args.getString("classId");
                courseId = args.getString("courseId");
                memberType = args.getInt("memberType");
                needVerification = args.getBoolean("needVerification");
            }
            classChat = args.getBoolean("classChat", false);
            Object spi = args.getParcelable("selPersonInfo");
            if (spi != null) {
                selPersonInfo = (SelPersonInfo) spi;
            }
            chooseOrganization = args.getBoolean("isChooseOrganization", false);
            fromNoticeRouting = args.getInt("fromNoticeRouting", 0);
        }
        personAdapter = new SelPersonAdapter(activity, selPersonInfo);
        personAdapter.setListener(this);
        searchView.selectedListView.setAdapter(personAdapter);
        // Persons passed in through allPersons are first copied into the model. allPersons is then
        // pointed at the model's person list, so both names share one list from here on.
        if (allPersons != null && allPersons.size() > 0) {
            searchView.selectedListView.setVisibility(View.VISIBLE);
            selPersonInfo.addPersonList(allPersons, 11);
            refreshSelectionView();
        } else {
            searchView.selectedListView.setVisibility(View.GONE);
        }
        if (selPersonInfo != null) {
            allPersons = selPersonInfo.list_person;
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(v -> onSubmitClick(v));
        }
    }

    /**
     * Chooses the submit path in a fixed priority order: page 2 creates a group chat, then the
     * select-person mode, group invitation, course member addition, and finally the countA,
     * conference and countB variants.
     */
    private void onSubmitClick(View v) {
        int pageIndex;
        pageIndex = this.pageIndex;
        if (pageIndex == 2) {
            confirmButton.setClickable(false);
            submitChatGroupMembers();
        } else if (addGroupMemberMode == SELECT_PERSON_TYPE) {
            Intent intent = new Intent();
            ArrayList<ContactPersonInfo> list_persons = new ArrayList<ContactPersonInfo>();
            if (allPersons != null && allPersons.size() > 0) {
                for (int i = 0; i < allPersons.size(); i++) {
                    if (TextUtils.isEmpty(allPersons.get(i).getPuid()) && TextUtils
                            .isEmpty(allPersons.get(i).getUid())) {
                        continue;
                    } else {
                        list_persons.add(allPersons.get(i));
                    }
                }
            }
            ContactSelectionCache.setPersons(list_persons);
            if (selectedDepts != null && selectedDepts.size() > 0) {
                selPersonInfo.list_dept.addAll(selectedDepts);
            }
            intent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept);
            if (selPersonInfo.list_chat_group != null && !selPersonInfo.list_chat_group.isEmpty()) {
                intent.putParcelableArrayListExtra("selectedChatGroupItems", selPersonInfo.list_chat_group);
            }
            resultSetFinished = true;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (addGroupMemberSource == 1) {
            sendGroupInvite(selPersonInfo.getPersonList(11));
        } else if (fromCourseAddMember == 1) {
            //来自课程添加成员
            checkNeedVerification();
            // With verification the dialog collects a message first; without it the members are
            // submitted at once with an empty message.
            if (needVerification) {
                openCourseStudentDialog();
            } else {
                submitClassMembers("");
            }

        } else {
            if (countA == 5) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (fromConference) {
                // A conference gets only the non-empty uids of the selected persons.
                ArrayList<String> members = new ArrayList<String>();
                List<ContactPersonInfo> list_person = selPersonInfo
                        .getPersonList(11);
                if (list_person != null && list_person.size() > 0) {
                    for (int i = 0; i < list_person.size(); i++) {
                        if (!TextUtils.isEmpty(list_person.get(i).getUid())) {
                            members.add(list_person.get(i).getUid());
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("members", members);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (countA == 6) {
                ContactSelectionCache.setPersons(selPersonInfo
                        .getPersonList(11));
                Intent intent = new Intent();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (countB == 1) {
                finishWithSelection();
            } else {
                // With nothing selected the tap does nothing. Otherwise the persons go to
                // personGroup when one was passed in, and to the department-user endpoint
                // otherwise.
                List<ContactPersonInfo> list_person = selPersonInfo
                        .getPersonList(11);
                if (list_person != null && list_person.size() > 0) {
                    if (personGroup != null) {
                        addMembersToGroup(list_person);
                    } else {
                        addMembersByApi(list_person);
                    }
                }
            }
        }
    }
}
