/*
 * A contact picker that lets the user select people, organization units, departments and chat
 * groups, then hands the selection off in one of several ways chosen by the launch arguments.
 * onCreateView builds the detached header and footer views, and onActivityCreated reads the
 * arguments, attaches those views and starts the contact and unit loads. Sub-screens are opened
 * for a result; onActivityResult merges what they return into selPersonInfo, and
 * updateSelectedCount redraws the selected-items strip. onSubmitClick checks a fixed order of mode
 * flags: it may return the selection to the caller, open a chat or group callback, or post to the
 * server through one of two activity-scoped loaders. Selections passed to other screens travel
 * through ContactSelectionCache as well as through intent extras.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import selection.ContactSelectionCache;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.widget.DeptItemHomeView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.gartetor.R;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import analytics.Analytics;

import app.callback2.CallBackHub;

import app.contacts.ContactMultipleUnitsDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.book.ThrottleGate;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class AllContactNewFragment2 extends ContactPersonFragment implements SelPersonAdapter.OnItemClickListener {
    /**
     * Tag used for every log line written by this fragment.
     */
    public static final String TAG = "AllContactNewFragment2";
    /**
     * Loader id for the class-member submission. joinClassWithMembers destroys this id before
     * initLoader because initLoader reuses a live loader with the same id and ignores the new
     * args.
     */
    public static final int memberSubmitLoaderId = 23;

    /**
     * All mode flags come from this bundle. They are read in onActivityCreated and in the click
     * handlers, so the bundle must be set before the fragment is attached.
     */
    public static AllContactNewFragment2 newInstance(Bundle bundle) {
        AllContactNewFragment2 fragment = new AllContactNewFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Request code for the group topic-list screen opened by gotoGroupInvite. When that screen
     * returns RESULT_OK, onActivityResult finishes this activity with RESULT_OK.
     */
    public static final int GROUP_INVITE_REQUEST_CODE = 255;
    /**
     * Request code for the add-student dialog opened by startAddStudent. It is handled the same
     * way as the group-invite code: the activity finishes only on RESULT_OK.
     */
    public static final int COURSE_STUDENT_REQUEST_CODE = 254;
    /**
     * Request code for the chat-group picker opened by onDeptHomeClick. Its result adds each
     * conversation to the selection as a chat group and as a name-only person entry.
     */
    public static final int CHAT_GROUP_REQUEST_CODE = 7;

    /**
     * Compared against addGroupMemberMode. When they match, submitting returns the selection to
     * the caller. The field is static and not final, so any assignment changes it for every
     * instance.
     */
    public static int personListType = 11;
    /**
     * Loader id for the add-contacts request built in inviteMembers and handled by
     * ContactsLoaderCallbacks.
     */
    public static final int CONTACTS_LOADER_ID = 22;
    /**
     * Read from the "showChatGroup" argument, defaulting to 0. Only the value 1 appends
     * chatGroupHeaderLayout to the list.
     */
    public int showChatGroup;//是否显示群组聊天;1:显示
    /**
     * Read from "chooseChatGroup". A value of 0 opens the chat-group picker with choiceModel
     * false; any other value opens it with choiceModel true.
     */
    public int chooseChatGroup2;
    public int choosePerson;
    /**
     * After onActivityCreated with arguments present this list is never null. Each chat-group
     * result is appended to it, and it is passed back to the picker so earlier picks show as
     * selected.
     */
    public ArrayList<ConversationInfo> selectedChatItems;//传入的已选择的群组信息
    /**
     * Taken from the activity's support loader manager, so the loaders live at activity scope.
     * Both loader callbacks destroy their own id once loading finishes.
     */
    public LoaderManager mLoaderManager;
    /**
     * Its selectedListView shows the current selection through adapter2. updateSelectedCount hides
     * it when nothing is selected.
     */
    public SelSearchPersonView searchView;

    /**
     * Inserted into the add-contacts URL. It holds "" when the argument is absent, and
     * inviteMembers also turns null into "".
     */
    public String pid;

    /**
     * A vertical container holding the search view, the organization label and one row per unit.
     * loadDeptUnits rebuilds it. setPersonListData uses its visibility to record whether it is
     * currently attached as a list header.
     */
    public ViewGroup headerContainer;
    /**
     * The "my group chats" row inside chatGroupHeaderLayout. onDeptHomeClick acts only when the
     * clicked view is this exact instance.
     */
    public DeptItemHomeView myGroupChatItem;
    /**
     * Backs the selected-items strip. The fragment is its listener, so tapping an item there ends
     * in onItemClick, which removes it.
     */
    public SelPersonAdapter adapter2;
    /**
     * Used by addMembersToGroup to add the selection to personGroup on the server.
     */
    public PersonGroupDataManager contactsManager2;
    /**
     * When present, the final fallback branch of onSubmitClick adds the selection to this group
     * instead of calling inviteMembers.
     */
    public PersonGroup personGroup;
    /**
     * When true, addMembersToGroup only caches the selection and returns RESULT_OK, with no server
     * call.
     */
    public boolean addPerson = false;
    /**
     * Read from "fromAddGroupMember". The value 1 loads group from the arguments and routes
     * submission to the first branch of gotoGroupInvite.
     */
    public int fromType2;
    /**
     * Required by the second branch of gotoGroupInvite, which returns early when this is null.
     */
    public Group group;
    /**
     * Inflated hidden. A click on it calls openBuildDept. It is added as a list footer only
     * outside choice mode.
     */
    public View footerView3;
    /**
     * Shown by onDeptsLoaded when departments exist. refreshDeptHeader re-adds it as a list
     * header, despite the field name.
     */
    public View deptFooterView;

    /**
     * The organization label row. It is re-inflated on every loadDeptUnits completion and added
     * only when at least one unit exists.
     */
    public View deptHeaderView;

    //课程添加成员所用
    public String classId;//课堂id
    /**
     * classId, courseId, memberType and needVerification are read only when fromCourseAddMember is
     * 1. Otherwise they keep their defaults, and joinClassWithMembers and checkNeedVerification
     * return early on the empty courseId.
     */
    public String courseId;
    public int memberType;
    /**
     * Chooses between the apply URL and the direct-add URL. It can be turned off at submit time by
     * the first selected person's cata, and it is never turned back on.
     */
    public boolean needVerification;

    /**
     * Filled from ContactMultipleUnitsDao on a background job. It stays null until the first load
     * completes, and every later load replaces it.
     */
    public List<MultipleUnitsInfo> deptUnits;

    /**
     * Built in onCreateView. It is added to the list as a footer, not a header, and only when
     * showChatGroup is 1.
     */
    public View chatGroupHeaderLayout;
    /**
     * Passed unchanged to createGroupChat in joinChatGroup.
     */
    public boolean classChat = false;

    public NBSTraceUnit _nbs_trace;

    /**
     * After the base class fills the list, the header is kept attached only while sortType is 0.
     * Using visibility as the attached flag means it is never added twice and never removed when
     * absent. Example: sortType goes from 0 to 1 while the header is visible, so it is set GONE
     * and removed; a later change back to 0 makes it VISIBLE and adds it again.
     */
    @Override
    public void setPersonListData(List<ContactPersonInfo> list) {
        super.setPersonListData(list);
        if (sortType == 0) {
            if (headerContainer.getVisibility() == View.GONE) {
                headerContainer.setVisibility(View.VISIBLE);
                personList.addHeaderView(headerContainer);
            }
        } else {
            if (headerContainer.getVisibility() == View.VISIBLE) {
                headerContainer.setVisibility(View.GONE);
                personList.removeHeaderView(headerContainer);
            }
        }
    }

    /**
     * Static accessors that take the instance explicitly. The unit-loading callback reads and
     * writes these fields through them.
     */
    public static List getDeptUnits(AllContactNewFragment2 allContactNewFragment2) {
        return allContactNewFragment2.deptUnits;
    }

    /**
     * Stores the list and returns the stored value, so the call can be used as an expression.
     */
    public static List setDeptUnits(AllContactNewFragment2 allContactNewFragment2, List list) {
        allContactNewFragment2.deptUnits = list;
        return allContactNewFragment2.deptUnits;
    }

    public static ViewGroup getHeaderContainer(AllContactNewFragment2 allContactNewFragment2) {
        return allContactNewFragment2.headerContainer;
    }

    public static SelSearchPersonView getSearchView(AllContactNewFragment2 allContactNewFragment2) {
        return allContactNewFragment2.searchView;
    }

    public static View getDeptHeaderView(AllContactNewFragment2 allContactNewFragment2) {
        return allContactNewFragment2.deptHeaderView;
    }

    public static View setDeptHeaderView(AllContactNewFragment2 allContactNewFragment2, View view) {
        allContactNewFragment2.deptHeaderView = view;
        return allContactNewFragment2.deptHeaderView;
    }

    /**
     * Delegates to createDeptTeamItem. loadDeptUnits calls this once per loaded unit.
     */
    public static DeptItemView createDeptTeamItemStatic(AllContactNewFragment2 allContactNewFragment2, String name, String fid) {
        return allContactNewFragment2.createDeptTeamItem(name, fid);
    }

    public static void onDeptHomeClickStatic(AllContactNewFragment2 allContactNewFragment2, DeptItemHomeView deptItemHomeView) {
        allContactNewFragment2.onDeptHomeClick(deptItemHomeView);
    }

    public static void refreshDeptHeaderStatic(AllContactNewFragment2 allContactNewFragment2) {
        allContactNewFragment2.refreshDeptHeader();
    }

    public static LoaderManager getLoaderManagerStatic(AllContactNewFragment2 allContactNewFragment2) {
        return allContactNewFragment2.mLoaderManager;
    }

    public static boolean isNeedVerificationStatic(AllContactNewFragment2 allContactNewFragment2) {
        return allContactNewFragment2.needVerification;
    }

    /**
     * Removes duplicates by puid using a TreeSet with a puid comparator. The result is sorted by
     * puid, not kept in input order. Example: persons with puids "b", "a", "b" come back as two
     * persons, "a" then "b". The returned list is a new list.
     */
    public final ArrayList<ContactPersonInfo> distinctByPuid(List<ContactPersonInfo> persons) {
        Set<ContactPersonInfo> tempList = new TreeSet(new Comparator<ContactPersonInfo>() {
            public int compare(ContactPersonInfo contactPersonInfo, ContactPersonInfo contactPersonInfo2) {
                return (contactPersonInfo == null || TextUtils.isEmpty(contactPersonInfo.getPuid()) || contactPersonInfo2 == null || TextUtils.isEmpty(contactPersonInfo2.getPuid())) ? 0 : contactPersonInfo.getPuid().compareTo(contactPersonInfo2.getPuid());
            }
        });
        tempList.addAll(persons);
        return new ArrayList(tempList);
    }

    /**
     * Returns "" when the fragment is not attached, so text lookups made after detaching do not go
     * through the activity.
     */
    @Override
    public String getStringRes(int resId) {
        if (this.isAdded()) {
            return activity.getString(resId);
        }

        return "";
    }

    /**
     * Posts the selected persons to the class-member API. It returns early when nothing is
     * selected or courseId is empty. The loader result is handled by FieldsLoaderCallbacks, which
     * reads needVerification again, so any change made here also affects how the result is
     * handled.
     */
    public final void joinClassWithMembers(String msgContent) {
        ArrayList<ContactPersonInfo> personInfoList = selPersonInfo.getPersonList(11);
        if (personInfoList == null || personInfoList.isEmpty() || TextUtils.isEmpty(courseId)) {
            return;
        }

        // Without this, initLoader would hand back a loader left from an earlier submission
        // instead of one built from the new params.
        mLoaderManager.destroyLoader(memberSubmitLoaderId);

        try {
            JSONArray jsonArray = new JSONArray();
            // personToJson returns null for persons without a puid, so those persons are left out
            // and the array can be shorter than the selection.
            for (ContactPersonInfo person : personInfoList) {
                JSONObject json = personToJson(person);
                if (json != null) {
                    jsonArray.put(json);
                }
            }
            // Only the first selected person is checked. A cata of 1 or 16 clears
            // needVerification, which changes the URL, drops msgContent and changes the result
            // handling.
            ContactPersonInfo onePerson = personInfoList.get(0);
            if (onePerson.getCata() == 1 || onePerson.getCata() == 16) {
                needVerification = false;
            }
            // The array is wrapped as {"memberInfo":[...]} and then stringified, so the form field
            // named memberInfo carries an object under the same key.
            JSONObject memberInfo = new JSONObject();
            memberInfo.put("memberInfo", jsonArray);
            String infoStr = memberInfo.toString();

            // All form values are strings. Example: memberType 2 and needVerification false are
            // sent as "2" and "false".
            HashMap<String, String> fieldsMap = new HashMap<String, String>();
            fieldsMap.put("classId", classId);
            fieldsMap.put("courseId", courseId);
            fieldsMap.put("memberType", memberType + "");
            fieldsMap.put("needVerification", needVerification + "");
            // The message goes into the form only on the verification path.
            if (needVerification) {
                fieldsMap.put("msgContent", msgContent);
            }
            fieldsMap.put("memberInfo", infoStr);

            String url;
            // The verification path posts to the apply URL; otherwise members are added directly.
            if (needVerification) {
                url = ApiUrls.getAddClassMemberApplyUrl();
            } else {
                url = ApiUrls.getAddClassMemberUrl();
            }
            // Only the URL travels in the loader args. FieldsLoaderCallbacks.onCreateLoader adds
            // fieldsMap to these args.
            Bundle params = new Bundle();
            params.putString("apiUrl", url);
            // Shown here and hidden in FieldsLoaderCallbacks.onLoadFinished.
            loadingView.setVisibility(View.VISIBLE);
            mLoaderManager.initLoader(memberSubmitLoaderId, params, new FieldsLoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two paths. When addPerson is false, the persons are added to personGroup on the server and
     * the activity finishes only if the server result is 1. When addPerson is true, the list is
     * cached and the activity finishes at once.
     */
    public void addMembersToGroup(List<ContactPersonInfo> list_person) {
        if (!AllContactNewFragment2.this.addPerson) {
            // The group id is turned into a string by concatenation before the call.
            contactsManager2.addContactsToGroup(personGroup.getName(), personGroup.getId() + "", list_person, new TaskListener() {
                @Override
                public void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onUpdateProgress(Object value) {
                }

                @Override
                public void onPostExecute(Object result) {
                    loadingView.setVisibility(View.GONE);
                    // A null result only hides the loading view and leaves the screen open.
                    if (result != null) {
                        TDataList tDataList = (TDataList) result;
                        if (tDataList.getResult() == 1) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            // Falls back to a fixed message when the server sends no error text.
                            String msg = tDataList.getErrorMsg();
                            if (StringUtils3.isEmpty(msg)) {
                                msg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                            }
                            CxToast.makeText(activity, msg).show();
                        }
                    }
                }

            });
        } else {
            // The cast needs an ArrayList. The callers in this file pass the list from
            // selPersonInfo.getPersonList(11), which is declared as an ArrayList.
            ContactSelectionCache.savePersons((ArrayList<ContactPersonInfo>) list_person);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Sends the selection to the add-contacts API through loader 22. Each person becomes {uid,
     * name, phone, email}, and uid is left out for type 4. Example: a type-4 entry produces only
     * name, phone and email keys. The result is handled by ContactsLoaderCallbacks.
     */
    public void inviteMembers(List<ContactPersonInfo> list_person) {
        mLoaderManager.destroyLoader(CONTACTS_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        try {
            JSONArray jArray = new JSONArray();
            for (ContactPersonInfo info : list_person) {
                JSONObject json = new JSONObject();
                if (info.getType() != 4) {
                    json.put("uid", info.getUid());
                }
                json.put("name", info.getName());
                json.put("phone", info.getPhone());
                json.put("email", info.getEmail());
                jArray.put(json);
            }

            fieldsMap.put("users", jArray.toString());
            // Keeps the URL builder from getting null when pid was never set.
            if (pid == null) pid = "";

            // The URL and field map both travel in the loader args; DepDataLoader receives them
            // there.
            args.putString("url", ApiUrls.getAddContactsUrl(pid));
            args.putSerializable("fieldsMap", fieldsMap);

            mLoaderManager.initLoader(CONTACTS_LOADER_ID, args, new ContactsLoaderCallbacks());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the selected strip when list 11 is empty or selectType is 5, and shows it otherwise.
     * Then it redraws the strip and makes btnMenu visible on every call.
     */
    public final void updateSelectedCount() {
        if (selPersonInfo.getPersonList(11).isEmpty()) {
            searchView.selectedListView.setVisibility(View.GONE);
        } else {
            if (selectType == 5) {
                searchView.selectedListView.setVisibility(View.GONE);
            } else {
                searchView.selectedListView.setVisibility(View.VISIBLE);
            }
        }
        adapter2.notifyDataSetChanged();
        showSearchBar();
    }

    @Override
    public void updateButtonCount(ArrayList<ContactsDepartmentInfo> depts, int count, Button button) {
        // Departments are added to the count only in choice mode with confirm enabled, and only
        // outside the two no-dept-count entry points. Example: 3 people and 2 departments gives count
        // = 5.
        if (!choiceMode || confirmDisabled) {
            //dont calc dept size!
        } else if (mFrom == CommonConstants.FROM_NO_DEPT_COUNT || mFrom == CommonConstants.FROM_HIDE_MENU_NO_DEPT_COUNT) {
        } else if (depts.size() > 0 || count > 0) {
            count += depts.size();
        }
        // When a callback is set, it receives the count and the button is not updated.
        if (actionCallback != null) {
            actionCallback.onItemSelected(count);
        } else {
            updateSubmitButton(activity, button, count);
        }
    }

    /**
     * A count of 0 makes the button grey and not clickable, and any other count makes it blue and
     * clickable. The label is the same in both cases.
     */
    public final void updateSubmitButton(Context context, Button button, int selectedCount) {
        if (button != null) {
            if (selectedCount == 0) {
                button.setTextColor(Color.parseColor("#999999"));
                button.setText(context.getString(R.string.comment_ok));
                button.setClickable(false);
            } else {
                button.setTextColor(Color.parseColor("#0099ff"));
                button.setText(context.getString(R.string.comment_ok));
                button.setClickable(true);
            }
        }
    }

    /**
     * contentContainer is hidden on every call. When show is true, btnMenu is hidden for the
     * return-result and hide-menu entry points. In choice mode it is shown, or, when
     * confirmDisabled is set, shown only if list 11 has entries. Outside choice mode it is shown
     * with the group-add icon.
     */
    @Override
    public void setContentVisible(boolean show) {
        contentContainer.setVisibility(View.GONE);
        if (!show) {
            return;
        }

        if (mFrom == CommonConstants.FROM_RETURN_RESULT || mFrom == CommonConstants.FROM_HIDE_MENU || mFrom == CommonConstants.FROM_HIDE_MENU_NO_DEPT_COUNT) {
            btnMenu.setVisibility(View.GONE);
        } else if (choiceMode) {
            if (confirmDisabled) {
                List<ContactPersonInfo> personList = selPersonInfo.getPersonList(11);
                if (personList != null && personList.size() > 0) {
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

    /**
     * Called when an item in the selected strip is tapped. If the item is a person, the first
     * department linked to it is removed: by department id when both ids are present, otherwise by
     * name. This matches the name-and-dept-id entries that onActivityResult creates for
     * departments. Then the item is removed and the count and department list are refreshed.
     */
    @Override
    public void onItemClick(Object info) {
        if (info == null) return;
        if (info instanceof ContactPersonInfo) {
            ContactPersonInfo contactPersonInfo = (ContactPersonInfo) info;
            ArrayList<ContactsDepartmentInfo> depts = selPersonInfo.list_dept;
            if (depts != null && depts.size() > 0) {
                for (int i = 0; i < selPersonInfo.list_dept.size(); i++) {
                    ContactsDepartmentInfo departmentInfo = selPersonInfo.list_dept.get(i);
                    if (departmentInfo == null || TextUtils.isEmpty(departmentInfo.getId()) || TextUtils.isEmpty(contactPersonInfo.getDeptID())) {
                        if (TextUtils.equals(contactPersonInfo.getName(), departmentInfo.getName())) {
                            selPersonInfo.list_dept.remove(departmentInfo);
                            // Stops at the first match, so at most one department is removed per
                            // tap.
                            break;
                        }
                    } else if (TextUtils.equals(contactPersonInfo.getDeptID(), selPersonInfo.list_dept.get(i).getId())) {
                        selPersonInfo.list_dept.remove(departmentInfo);
                        break;
                    }
                }
            }
            // Every department view in the main adapter whose key equals the person's name gets
            // updateCheckBoxState(true), and the adapter is redrawn.
            for (String deptName : adapter.getDeptViewMap().keySet()) {
                if (TextUtils.equals(deptName, contactPersonInfo.getName())) {
                    adapter.getDeptViewMap().get(deptName).updateCheckBoxState(true);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        selPersonInfo.removeItem(info);
        updateSelectedCount();
        refreshDeptList();
    }

    /**
     * A non-empty list shows deptFooterView. An empty or null list shows contentContainer with the
     * no-team text and hides both the empty view and the footer.
     */
    @Override
    public void onDeptsLoaded(List<ContactsDepartmentInfo> list) {
        super.onDeptsLoaded(list);
        if (list != null && list.size() > 0) {
            deptFooterView.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setBackground(null);
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            deptFooterView.setVisibility(View.GONE);
            emptyTextView.setText(getStringRes(com.elnoren.study.contacts.R.string.no_team_and_notPerson));
        }
    }

    /**
     * Title priority: a non-empty "pageTitle" argument, then the add-member text in choice mode,
     * then the contacts title.
     */
    @Override
    public void setupToolbar() {
        super.setupToolbar();
        Bundle bundle = getArguments();
        String title = null;
        if (bundle != null) {
            title = bundle.getString("pageTitle", "");
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else if (choiceMode) {
            titleView.setText(getStringRes(com.elnoren.study.contacts.R.string.myfriend_addmember));
        } else {
            titleView.setText(getStringRes(com.gartetor.R.string.pcenter_message_Contacts));
        }
    }

    /**
     * The loading view is shown before the base class decides on the no-data state.
     */
    @Override
    public void setNoDataVisible(boolean init) {
        loadingView.setVisibility(View.VISIBLE);
        super.setNoDataVisible(init);
    }

    @Override
    public void resetList() {
        super.resetList();
    }

    /**
     * Returns early until allPersons is set. The count passed on is the department count plus the
     * person count. Example: 1 entry in list_dept and 3 persons gives 4, and in choice mode
     * updateButtonCount can then add 2 selected departments for a total of 6.
     */
    @Override
    public void refreshDeptList() {
        if (allPersons == null) {
            return;
        }
        int size = allPersons.size();
        int size2 = selPersonInfo.list_dept.size() + size;
        if (!choiceMode) {
            // Outside choice mode, only add-group-member mode turns btnMenu into the confirm
            // button, clearing its icon first.
            if (addGroupMemberMode == personListType && btnMenu != null) {
                btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                confirmButton = btnMenu;
                updateButtonCount(selectedDepts, size2, confirmButton);
            }
        } else {
            if (confirmButton != null) {
                updateButtonCount(selectedDepts, size2, confirmButton);
            }
            // The strip is refreshed only when selectedDepts exists and departmentClickState is 0.
            if (!(selectedDepts == null || departmentClickState != 0)) {
                updateSelectedCount();
            }
        }
    }

    @Override
    public void loadData(int fromType) {
        super.loadData(fromType);
    }

    /**
     * Reads the mode arguments, then wires the selected strip, starts the unit and contact loads
     * and attaches the footers. adapter2 must exist before it is set on the strip and before
     * updateSelectedCount, which calls notifyDataSetChanged on it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LogFacade.createWriter().logger().i(TAG, "onActivityCreated ...");
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showChatGroup = bundle.getInt("showChatGroup", 0);
            chooseChatGroup2 = bundle.getInt("chooseChatGroup", 0);
            choosePerson = bundle.getInt("choosePerson", 1);
            selectedChatItems = bundle.getParcelableArrayList("selectedChatItems");
            // An empty list is used so the chat-group result can always be appended.
            if (selectedChatItems == null) {
                selectedChatItems = new ArrayList<>();
            }
        }
        personGroup = bundle.getParcelable("personGroup");
        contactsManager2 = PersonGroupDataManager.getInstance(activity);
        addPerson = bundle.getBoolean("addPerson", false);
        pid = bundle.getString("pid", "");
        fromType2 = bundle.getInt("fromAddGroupMember");
        // The group argument is read only in the fromAddGroupMember mode.
        if (fromType2 == 1) {
            group = (Group) bundle.getParcelable("group");
        }
        if (fromCourseAddMember == 1) {
            classId = bundle.getString("classId");
            courseId = bundle.getString("courseId");
            memberType = bundle.getInt("memberType");
            needVerification = bundle.getBoolean("needVerification");
        }
        classChat = bundle.getBoolean("classChat", false);
        adapter2 = new SelPersonAdapter(activity, selPersonInfo);
        adapter2.setListener(this);
        searchView.selectedListView.setAdapter(adapter2);
        // A preselection already in allPersons is copied into the selection under key 11, and the
        // strip is shown.
        if (allPersons != null && allPersons.size() > 0) {
            searchView.selectedListView.setVisibility(View.VISIBLE);
            selPersonInfo.addPersonList(allPersons, 11);
            updateSelectedCount();
        } else {
            searchView.selectedListView.setVisibility(View.GONE);
        }
        // From here on, allPersons and selPersonInfo.list_person are the same list, so changes
        // through either name affect both.
        allPersons = selPersonInfo.list_person;
        int allContactsFrom = CommonConstants.FROM_ALL_CONTACTS;

        // When the units have loaded, the header container is added to the list and the department
        // header is refreshed.
        loadDeptUnits(new LoginAction() {
            @Override
            public void run() {
                personList.addHeaderView(headerContainer);
                refreshDeptHeader();
            }
        });
        adapter.setShowDeptLabel(false);
        btnMenu.setVisibility(View.GONE);
        // When contact loading finishes, setLoadState(1) runs, which can start another unit load,
        // and then the no-data state is applied.
        this.contactManager.loadContactData(new TaskListener() {
            public void onPreExecute() {
                TaskListener.super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            public void onPostExecute(Object obj) {
                loadingView.setVisibility(View.GONE);
                setLoadState(1);
                setNoDataVisible(true);
            }
        });
        // footerView3 is always clickable but is attached only outside choice mode.
        footerView3.setOnClickListener(this);
        if (choiceMode) {
            btnMenu.setVisibility(View.GONE);
        } else {
            personList.addFooterView(footerView3);
        }
        if (showChatGroup == 1) {
            personList.addFooterView(chatGroupHeaderLayout);
        }
        personList.refreshAdapter();
        // The confirm button is wired only in choice mode. onSubmitClick then picks the submission
        // path.
        if (choiceMode) {
            confirmButton.setOnClickListener(e -> {
                onSubmitClick(e);
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Many methods use activity, including onCreateView, which runs before the base view is
        // built, so it is captured as soon as the fragment is attached.
        activity = getActivity();
    }

    /**
     * For the return-result entry point, any child result is passed on unchanged and the activity
     * finishes. Codes 255 and 254 finish only on RESULT_OK. Codes 1, 2 and 7 merge the returned
     * selection into selPersonInfo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFrom == CommonConstants.FROM_RETURN_RESULT) {
            activity.setResult(resultCode, data);
            activity.finish();
            return;
        } else if (requestCode == GROUP_INVITE_REQUEST_CODE || requestCode == COURSE_STUDENT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactPersonInfo> allList = data.getParcelableArrayListExtra("selectedItems");
            // When the intent carries no list, the selection is taken from ContactSelectionCache.
            if (allList == null) {
                allList = ContactSelectionCache.getPersons(true);
            }
            ArrayList<ContactsDepartmentInfo> deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            // An empty or missing list leaves the existing person selection in place; a non-empty
            // one replaces it.
            if (allList != null && allList.size() > 0) {
                selPersonInfo.list_person.clear();
                selPersonInfo.addPersonList(allList, 11);
            }
            if (deptList != null && deptList.size() > 0) {
                selPersonInfo.list_dept.clear();
                selPersonInfo.list_dept.addAll(deptList);
                ArrayList<ContactsDepartmentInfo> departmentInfoArrayList = selPersonInfo.list_dept;
                if (departmentInfoArrayList != null && departmentInfoArrayList.size() > 0) {
                    // Each returned department is also added as a person with an empty pic, the
                    // department id and the name, so it shows in the selected strip and
                    // onItemClick can match it back.
                    List<ContactPersonInfo> list_person = new ArrayList<>();
                    for (int m = 0; m < selPersonInfo.list_dept.size(); m++) {
                        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                        contactPersonInfo.setPic("");
                        contactPersonInfo.setDeptID(selPersonInfo.list_dept.get(m).getId());
                        contactPersonInfo.setName(selPersonInfo.list_dept.get(m).getName());
                        list_person.add(contactPersonInfo);
                    }
                    if (list_person.size() > 0) {
                        selPersonInfo.addPersonList(list_person, 11);
                    }

                }
            }
            // In selectType 5 the returned departments are sent straight back to the caller
            // instead of staying on this screen.
            if (selectType == 5) {
                Intent resultIntent = new Intent();
                resultIntent.putParcelableArrayListExtra("selectedDeptItems", deptList);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            } else {
                updateSelectedCount();
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactPersonInfo> allList = data.getParcelableArrayListExtra("selectedItems");
            if (allList == null) {
                allList = ContactSelectionCache.getPersons(true);
            }
            ArrayList<ContactsDepartmentInfo> deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            if (allList != null && allList.size() > 0) {
                selPersonInfo.list_person.clear();
                selPersonInfo.addPersonList(allList, 11);
                // Departments replace list_dept only when persons also came back and the screen is
                // not in add-group-member mode.
                if (deptList != null && deptList.size() > 0 && addGroupMemberMode != personListType) {
                    selPersonInfo.list_dept.clear();
                    selPersonInfo.list_dept.addAll(deptList);
                }
            }
            if (selectType == 5) {
                Intent resultIntent = new Intent();
                resultIntent.putParcelableArrayListExtra("selectedDeptItems", deptList);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            } else {
                updateSelectedCount();
            }
        } else if (requestCode == CHAT_GROUP_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Results from the chat-group picker: chosen conversations and, optionally, the
            // persons selected there.
            ArrayList<ConversationInfo> allList = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedPersonItems");
            if (list_person != null && list_person.size() > 0) {
                selPersonInfo.list_person.clear();
                selPersonInfo.addPersonList(list_person, 11);
            }
            if (allList != null && allList.size() > 0) {
                // The chosen conversations are appended, not replaced, so repeated picks add up.
                if (selectedChatItems != null)
                    selectedChatItems.addAll(allList);
                List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
                personList.clear();
                // Each conversation becomes an AttChatGroup with its id, title and pictures, when
                // present, plus a name-only person entry for the strip.
                for (ConversationInfo conversationInfo : allList) {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    if (conversationInfo.getId() != null && conversationInfo.getId().length() != 0)
                        attChatGroup.setGroupId(conversationInfo.getId());
                    if (conversationInfo.getTitle() != null && conversationInfo.getTitle().length() != 0)
                        attChatGroup.setGroupName(conversationInfo.getTitle());
                    if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty())
                        attChatGroup.setListPic(new ArrayList<String>(conversationInfo.getListPic()));
                    selPersonInfo.list_chat_group.add(attChatGroup);
                    ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                    contactPersonInfo.setPic("");
                    contactPersonInfo.setName(attChatGroup.getGroupName());
                    personList.add(contactPersonInfo);
                }
                selPersonInfo.addPersonList(personList, 11);
            }
            updateSelectedCount();
        }
    }

    /**
     * Enter and exit instrumentation calls wrap every click. footerView opens a search screen with
     * request code 1. footerView3 and the btnRight view open openBuildDept, and any other view
     * goes to the base class.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == footerView) {
            if (selectType == 5) {
                Intent intent = new Intent(activity, ContactPersonSearchActivity.class);
                Bundle bundle = getArguments();
                Bundle extras = new Bundle();
                if (bundle != null) {
                    extras.putAll(bundle);
                }
                // "dept" is dropped from the copied arguments so it is not passed on to the search
                // screen.
                extras.remove("dept");
                if (choiceMode) {
                    extras.putParcelableArrayList("selectedItems", allPersons);
                    extras.putParcelableArrayList("selectedDeptItems", selectedDepts);
                    // The count given to search is persons plus departments. Example: 3 persons
                    // and 2 departments gives 5.
                    extras.putInt("selCount", allPersons.size() + selectedDepts.size());
                    intent.putExtras(extras);
                    startActivityForResult(intent, 1);
                } else {
                    intent.putExtras(extras);
                    startActivityForResult(intent, 1);
                }
            } else {
                Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                } else {
                    // The arguments are copied so adding extras does not change this fragment's
                    // own arguments.
                    bundle = new Bundle(bundle);
                }
                bundle.putBoolean("showContacts", true);

                bundle.putParcelableArrayList("selectedItems", allPersons);
                bundle.putInt("AddGroupNewMember2Activity", addGroupMemberMode);
                // The selection is cached as well as put in the extras.
                ContactSelectionCache.savePersons(selectedPersons);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                Analytics.trackSearchOpened();
            }
        } else if (view == footerView3) {
            openBuildDept();
        } else if (view.getId() == com.elnoren.study.contacts.R.id.btnRight) {
            openBuildDept();
        } else {
            super.onClick(view);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Tracing starts before the base onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.study.contacts.ui.AllContactNewFragment2",container);
        // The header, footers and loader manager are created here, before the base view is built,
        // so they exist when onActivityCreated attaches them.
        searchView = new SelSearchPersonView(activity);
        headerContainer = createHeaderLayout();
        footerView3 = inflater.inflate(com.elnoren.study.contacts.R.layout.item_deptfooter_view, null);
        footerView3.setVisibility(View.GONE);
        deptFooterView = inflater.inflate(com.elnoren.study.contacts.R.layout.item_deptfooter_2view, null);
        deptFooterView.setVisibility(View.GONE);
        // This call also assigns myGroupChatItem.
        chatGroupHeaderLayout = createFooterLayout(inflater, false);
        mLoaderManager = activity.getSupportLoaderManager();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.study.contacts.ui.AllContactNewFragment2");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.study.contacts.ui.AllContactNewFragment2");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.study.contacts.ui.AllContactNewFragment2");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.study.contacts.ui.AllContactNewFragment2",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.study.contacts.ui.AllContactNewFragment2");
    }

    /**
     * Ignores repeat taps through ThrottleGate with 500. It acts only for the "my group chats"
     * row. It copies the arguments, sets choice mode from chooseChatGroup2, passes earlier chat
     * picks and current persons, and opens the picker with CHAT_GROUP_REQUEST_CODE.
     */
    public final void onDeptHomeClick(DeptItemHomeView deptItemView) {
        if (ThrottleGate.isThrottled(500)) return;

        Bundle args = getArguments();
        args = args == null ? new Bundle() : new Bundle(args);

        if (deptItemView == myGroupChatItem) {//我的群聊
            args.remove(CommonConstants.KEY_NOT_FORWARDED);
            if (chooseChatGroup2 == 0) {
                args.putBoolean("choiceModel", false);
            } else {
                args.putBoolean("choiceModel", true);
            }
            args.putBoolean("onlyChoicePerson", false);
            if (selectedChatItems != null && !selectedChatItems.isEmpty()) {
                args.putParcelableArrayList("selectedItems", selectedChatItems);
            }
            args.putParcelableArrayList("selectedPersonItems", selPersonInfo.getPersonList(11));
            String title = getStringRes(com.elnoren.study.contacts.R.string.pcenter_notes_group_addmember_MyGrouChatme);
            args.putString("title", title);
            args.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT_GROUP_SELECT);
            CallBackHub.getChatCallBack().openMyChatGroups(activity, this, args, CHAT_GROUP_REQUEST_CODE);
        }
    }

    /**
     * After the base class runs, this returns early if the fragment is detached. Units are
     * reloaded unless both checkedCount and flag are 1.
     */
    @Override
    public void setLoadState(int pFromType) {
        super.setLoadState(pFromType);
        if (!isAdded()) {
            LogFacade.createWriter().logger().e(TAG, "drawHeadView eee= isAdded");
            return;
        }
        if (checkedCount != 1 || flag != 1) {
            loadDeptUnits(new LoginAction() {
                @Override
                public void run() {
                    if (headerContainer != null && deptUnits != null && deptUnits.size() > 0) {
                        // Removing before adding keeps exactly one copy of the header in the list.
                        personList.removeHeaderView(headerContainer);
                        personList.addHeaderView(headerContainer);
                    }
                    refreshDeptHeader();
                }
            });
        }
    }

    /**
     * Wraps the unit-row click with instrumentation and opens that unit's department list.
     */
    private void onDeptTeamClick(String fid, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        openDeptList((DeptItemView) v, fid);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Ignores repeat taps. Both branches copy the arguments, ask for the department list with a
     * search header, drop "dept", the not-forwarded key and "newTeamDept", and open
     * ContactPersonFragment with request code 1. Its result arrives in the request-1 branch of
     * onActivityResult.
     */
    public final void openDeptList(DeptItemView deptView, String fid) {
        if (ThrottleGate.isThrottled(500)) return;

        // A fid of "-1" opens the list without a unit, passing the current persons and selected
        // departments.
        if (fid.equals("-1")) {
            Bundle arg = getArguments();
            if (arg == null) {
                arg = new Bundle();
            } else {
                arg = new Bundle(arg);
            }
            arg.putBoolean("showDeptList", true);
            arg.putBoolean("showSearchHeader", true);
            arg.remove("dept");
            arg.remove(CommonConstants.KEY_NOT_FORWARDED);
            arg.remove("newTeamDept");
            arg.putParcelableArrayList("selectedItems", allPersons);
            arg.putParcelableArrayList("selectedDeptItems", selectedDepts);
            if (selectType == 5) {
                arg.putBoolean("choiceModel", true);
            }
            FragmentLauncher.startFragmentForResultFromFragment(this, ContactPersonFragment.class, arg, 1);
        } else {
            Bundle arg = getArguments();
            if (arg == null) {
                arg = new Bundle();
            } else {
                arg = new Bundle(arg);
            }
            arg.putBoolean("showDeptList", true);
            arg.putBoolean("showSearchHeader", true);
            arg.remove("dept");
            arg.remove(CommonConstants.KEY_NOT_FORWARDED);
            arg.remove("newTeamDept");
            // A unit row passes its shown name as the title and its fid as "fid_mu".
            String title = deptView.nameView.getText().toString();
            arg.putString("topTitle", title);
            arg.putString("fid_mu", fid);
            arg.putParcelableArrayList("selectedItems", allPersons);
            // In choice mode a non-empty selection is also cached for the department screen.
            if (choiceMode && selectedPersons != null && selectedPersons.size() > 0) {
                ContactSelectionCache.savePersons(selectedPersons);
            }
            // selectType 5 passes selectedDepts2 and forces choice mode. Other modes pass
            // list_dept.
            if (selectType == 5) {
                arg.putParcelableArrayList("selectedDeptItems", selectedDepts2);
                arg.putBoolean("choiceModel", true);
            } else {
                arg.putParcelableArrayList("selectedDeptItems", selPersonInfo.list_dept);
            }
            FragmentLauncher.startFragmentForResultFromFragment(this, ContactPersonFragment.class, arg, 1);
            Analytics.trackDeptListOpened();
        }
    }

    /**
     * 加入聊天
     */
    public final void joinChatGroup() {

        // Stays null when there are no arguments or the key is missing.
        String imGroupId = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            imGroupId = bundle.getString("imGroupId");
        }
        // The callback result is cast to int. A value of 1 finishes with RESULT_OK; any other
        // value makes the confirm button clickable again after onSubmitClick disabled it.
        CallBackHub.getChatCallBack().createGroupChat(getContext(), selPersonInfo, imGroupId, classChat, new TaskListener() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object object) {
                loadingView.setVisibility(View.GONE);
                int code = (int) object;
                if (code == 1) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    confirmButton.setClickable(true);
                }
            }

        });
        //移除缓存数据
        ContactSelectionCache.clear();
    }

    /**
     * The selection is cached under key 10000 before the dialog opens with
     * COURSE_STUDENT_REQUEST_CODE; a RESULT_OK from it finishes this screen.
     */
    public final void startAddStudent() {
        ArrayList<ContactPersonInfo> personInfoList = selPersonInfo.getPersonList(11);
        ContactSelectionCache.savePersonsWithKey(personInfoList, 10000);
        AddCourseStudentDialogActivity.startForResult(activity, classId, courseId, needVerification, memberType, COURSE_STUDENT_REQUEST_CODE);
    }

    /**
     * With fromType2 equal to 1, selectedDepts are returned under "selectedDept", persons are
     * cached, and the activity finishes. Otherwise group must be set: selectedDepts and list_dept
     * are merged, persons are cached under key 10000, and the topic list opens with
     * GROUP_INVITE_REQUEST_CODE. Both branches stop when there are neither persons nor
     * departments.
     */
    public final void gotoGroupInvite(ArrayList<ContactPersonInfo> personInfoList) {
        if (fromType2 == 1) {
            ArrayList<ContactsDepartmentInfo> selectedDept = new ArrayList<ContactsDepartmentInfo>();
            selectedDept.addAll(selectedDepts);
            if ((personInfoList == null || personInfoList.isEmpty()) && selectedDept.isEmpty()) {
                LogFacade.createWriter().logger().w(TAG, "gotoGroupInviteActivity exits 1nodata---return---");
                return;
            }
            // The cached list is read from selPersonInfo again. The parameter is used only for the
            // emptiness check.
            ContactSelectionCache.savePersons(selPersonInfo.getPersonList(11));
            Intent data = new Intent();
            data.putParcelableArrayListExtra("selectedDept", selectedDept);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            if (group == null) {
                LogFacade.createWriter().logger().i(TAG, "gotoGroupInviteActivity mGroup empty,return");
                return;
            }

            ArrayList<ContactsDepartmentInfo> selectedDept = new ArrayList<ContactsDepartmentInfo>();
            selectedDept.addAll(selectedDepts);
            selectedDept.addAll(selPersonInfo.list_dept);
            if ((personInfoList == null || personInfoList.isEmpty()) && selectedDept.isEmpty()) {
                LogFacade.createWriter().logger().w(TAG, "gotoGroupInviteActivity exits empty data---return---");
                return;
            }
            ContactSelectionCache.savePersonsWithKey(personInfoList, 10000);
            Bundle cxbundle = new Bundle();
            cxbundle.putParcelableArrayList("selectedDept", selectedDept);
            cxbundle.putParcelable("groupInfo", group);
            CallBackHub.getGroupCallBack().openTopicList(getActivity(), this, cxbundle, GROUP_INVITE_REQUEST_CODE);
        }
    }

    /**
     * The click goes to onDeptHomeClick. A usercount of -1 is set on the row's department info.
     */
    public final DeptItemHomeView createDeptHomeItem(LayoutInflater inflater, String itemTitle) {
        DeptItemHomeView item = (DeptItemHomeView) inflater.inflate(com.elnoren.study.contacts.R.layout.item_contacts_new_allmode, null);
        item.updateMargins(false, false, false);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onDeptHomeClickStatic(AllContactNewFragment2.this, (DeptItemHomeView) v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ContactsDepartmentInfo info = new ContactsDepartmentInfo();
        info.setUsercount(-1);
        info.setName(itemTitle);
        item.setDepartmentInfo(info);
        return item;
    }

    /**
     * fid is captured by the click lambda, so each unit row opens its own department list.
     */
    public final DeptItemView createDeptTeamItem(String name, String fid) {
        DeptItemView item = (DeptItemView) LayoutInflater.from(getContext()).inflate(com.elnoren.study.contacts.R.layout.item_contacts_dept_team, null);
        item.updateButtons(false, false, false);
        item.setOnClickListener(e -> onDeptTeamClick(fid, e));
        ContactsDepartmentInfo info = new ContactsDepartmentInfo();
        info.setUsercount(-1);
        info.setName(name);
        item.setDepartmentInfo(info);
        return item;
    }

    public final LinearLayout createHeaderLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * 创建FooterView_chatGroup
     */
    public final LinearLayout createFooterLayout(LayoutInflater inflater, boolean isAdd) {
        // Builds the chat-group label row and then myGroupChatItem with a 20dp bottom margin,
        // converted to pixels with DimensionUtils.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        myGroupChatItem = createDeptHomeItem(inflater, getStringRes(com.elnoren.study.contacts.R.string.pcenter_notes_group_addmember_MyGrouChatme));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(LayoutInflater.from(activity).inflate(com.elnoren.study.contacts.R.layout.item_dept_chat_group, null), lp);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.setMargins(0, 0, 0, (int)DimensionUtils.dpToPx(activity,20) );
        layout.addView(myGroupChatItem, lp1);
        return layout;
    }

    /**
     * Only when showTeam is set: removing before adding keeps a single copy of the header.
     */
    public final void refreshDeptHeader() {
        if (deptFooterView != null && showTeam) {
            personList.removeHeaderView(deptFooterView);
            personList.addHeaderView(deptFooterView);
        }
    }

    /**
     * Makes btnMenu visible; updateSelectedCount calls this after every redraw.
     */
    public final void showSearchBar() {
        btnMenu.setVisibility(View.VISIBLE);
    }

    /**
     * 所选第一人的cata为1或16时不需要审核。
     */
    public final void checkNeedVerification() {
        // Applies the same first-person cata rule as joinClassWithMembers. It can only clear
        // needVerification, never set it.
        ArrayList<ContactPersonInfo> personInfoList = selPersonInfo.getPersonList(11);
        if (personInfoList == null || personInfoList.isEmpty() || TextUtils.isEmpty(courseId)) {
            return;
        }

        ContactPersonInfo onePerson = personInfoList.get(0);
        if (onePerson.getCata() == 1 || onePerson.getCata() == 16) {
            needVerification = false;
        }
    }

    /**
     * Returns null for a null person or an empty puid; callers skip null. The puid is sent under
     * the key "uid".
     */
    public final JSONObject personToJson(ContactPersonInfo person) {
        if (person == null || StringUtils3.isEmpty(person.getPuid())) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", person.getPuid());
            json.put("uname", person.getUname());
            json.put("name", person.getName());
            json.put("email", person.getEmail());
            json.put("phone", person.getPhone());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the first matching branch in this order: pageIndex, addGroupMemberMode, fromType2,
     * fromCourseAddMember, selectType 5, fromConference, selectType 6, checkedCount, and then a
     * fallback to the group add or the contact invite.
     */
    private void onSubmitClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int i;
        if (pageIndex == 2) {
            // Disabled to stop repeat taps while the chat is created; joinChatGroup enables it
            // again on failure.
            confirmButton.setClickable(false);
            joinChatGroup();
        } else if (addGroupMemberMode == personListType) {
            Intent resultIntent = new Intent();
            ArrayList<ContactPersonInfo> returnedPersons = new ArrayList<ContactPersonInfo>();
            if (allPersons != null && allPersons.size() > 0) {
                for (i = 0; i < allPersons.size(); i++) {
                    // Entries with neither a puid nor a uid are left out of the returned persons.
                    if (!TextUtils.isEmpty(allPersons.get(i).getPuid())||!TextUtils.isEmpty(allPersons.get(i).getUid())) {
                        returnedPersons.add(allPersons.get(i));
                    }
                }
            }
            ContactSelectionCache.savePersons(returnedPersons);
            if (selectedDepts != null && selectedDepts.size() > 0) {
                // selectedDepts are appended into list_dept itself, so the shared selection
                // changes before it is returned.
                selPersonInfo.list_dept.addAll(selectedDepts);
            }
            resultIntent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept);
            // 加入群聊列表
            if (selPersonInfo.list_chat_group != null && !selPersonInfo.list_chat_group.isEmpty()) {
                resultIntent.putParcelableArrayListExtra("selectedChatGroupItems", selPersonInfo.list_chat_group);
            }
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        } else if (fromType2 == 1) {
            gotoGroupInvite(selPersonInfo.getPersonList(11));
        } else if (fromCourseAddMember == 1) {//课程成员添加
            if (needVerification) {
                startAddStudent();
            } else {
                joinClassWithMembers("");
            }
        } else if (selectType == 5) {
            Intent resultIntent = new Intent();
            resultIntent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        } else if (fromConference) {
            // Only non-empty uids are returned, as a string list under "members".
            ArrayList<String> memberList = new ArrayList<>();
            List<ContactPersonInfo> person_list = selPersonInfo.getPersonList(11);
            if (person_list != null && person_list.size() > 0) {
                for (i = 0; i < person_list.size(); i++) {
                    if (!TextUtils.isEmpty(person_list.get(i).getUid())) {
                        memberList.add(person_list.get(i).getUid());
                    }
                }
            }
            Intent data = new Intent();
            data.putStringArrayListExtra("members", memberList);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (selectType == 6) {
            // Persons travel only through the cache; the result intent carries no extras.
            ContactSelectionCache.savePersons(selPersonInfo.getPersonList(11));
            Intent data = new Intent();
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (checkedCount == 1) {
            List<ContactPersonInfo> list_person = selPersonInfo.getPersonList(11);
            if (list_person != null && list_person.size() > 0) {
                ContactSelectionCache.savePersons((ArrayList<ContactPersonInfo>) list_person);
                Intent data = new Intent();
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else {
            // A personGroup argument sends the selection to the group; otherwise it is sent
            // through the add-contacts API.
            List<ContactPersonInfo> list_person = selPersonInfo.getPersonList(11);
            if (list_person != null && list_person.size() > 0) {
                if (personGroup != null) {
                    addMembersToGroup(list_person);
                } else {
                    inviteMembers(list_person);
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reads all units on a background job tied to the fragment's lifecycle, then rebuilds the
     * header. Example: 2 units give the search view, the label and two unit rows. The action runs
     * only after a successful load.
     */
    public final void loadDeptUnits(final LoginAction loginAction) {
        JobFactory.createBatchJob().submit(new BackgroundWork<List<MultipleUnitsInfo>>() {
            @Override
            public List<MultipleUnitsInfo> doInBackground() {
                return ContactMultipleUnitsDao.getInstance(getContext()).getAll();
            }
        }).enqueueWithLifecycle((AllContactNewFragment2.this), new TaskCallback<List<MultipleUnitsInfo>>() {
            @Override
            public void onComplete(List<MultipleUnitsInfo> result) {
                deptUnits = result;
                // Clearing first keeps repeated loads, from onActivityCreated and setLoadState,
                // from stacking rows.
                headerContainer.removeAllViews();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                headerContainer.addView(searchView, lp);
                AllContactNewFragment2.setDeptHeaderView(AllContactNewFragment2.this, LayoutInflater.from(activity).inflate(com.elnoren.study.contacts.R.layout.item_dept_group, null));
                TextView tv = AllContactNewFragment2.this.deptHeaderView.findViewById(com.elnoren.study.contacts.R.id.tv_label);
                tv.setText(getStringRes(com.elnoren.study.contacts.R.string.pcenter_notes_group_addmember_organization));
                if (AllContactNewFragment2.getDeptUnits(AllContactNewFragment2.this) != null && AllContactNewFragment2.getDeptUnits(AllContactNewFragment2.this).size() > 0) {
                    headerContainer.addView(AllContactNewFragment2.this.deptHeaderView);
                }
                if (AllContactNewFragment2.getDeptUnits(AllContactNewFragment2.this) != null
                        && AllContactNewFragment2.getDeptUnits(AllContactNewFragment2.this).size() > 0) {
                    for (int i = 0; i < AllContactNewFragment2.getDeptUnits(AllContactNewFragment2.this).size(); i++) {
                        DeptItemView item = AllContactNewFragment2.createDeptTeamItemStatic(AllContactNewFragment2.this
                                , ((MultipleUnitsInfo) AllContactNewFragment2.getDeptUnits(AllContactNewFragment2.this).get(i)).getName(), ((MultipleUnitsInfo) AllContactNewFragment2.getDeptUnits(AllContactNewFragment2.this).get(i)).getFid());
                        headerContainer.addView(item, lp);
                    }
                }
                if (loginAction != null) loginAction.run();
            }

            // Errors are ignored, so the given action does not run and the header keeps its last
            // content.
            @Override
            public void onError(Throwable error) {

            }

        });
    }

    /**
     * Holds the form fields for one class-member submission. Loaders are created only for
     * memberSubmitLoaderId; other ids get null.
     */
    public final class FieldsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;

        public FieldsLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            if (id == memberSubmitLoaderId) {
                args.putSerializable("fieldsMap", fieldsMap);
                loader = new DataLoader(activity, args);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is destroyed first so the next submission starts a new request.
            mLoaderManager.destroyLoader(memberSubmitLoaderId);
            loadingView.setVisibility(View.GONE);
            String errorMsg = "";
            try {
                // A result of 1 shows the server message if present and finishes the activity.
                // RESULT_OK is set only when no verification was needed, so the apply path
                // finishes without it.
                JSONObject json = new JSONObject(data.getRawData());
                int result = json.optInt("result");
                if (result == 1) {
                    String msg = json.optString("msg");
                    if (!StringUtils3.isEmpty(msg)) {
                        CxToast.makeText(activity, msg).show();
                    }
                    if (!needVerification) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    activity.finish();
                    return;
                } else {
                    errorMsg = json.optString("errorMsg");
                }
            } catch (Exception e) {
                e.printStackTrace();
                CxToast.makeText(activity, ImageLoader2.getErrorMessage(activity, e)).show();
                return;
            }
            // A failure without error text shows nothing.
            if (!StringUtils3.isEmpty(errorMsg)) {
                CxToast.makeText(activity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Builds a string-typed DepDataLoader for CONTACTS_LOADER_ID and handles the add-contacts
     * result.
     */
    public class ContactsLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == CONTACTS_LOADER_ID) {
                return new DepDataLoader<>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            mLoaderManager.destroyLoader(CONTACTS_LOADER_ID);
            loadingView.setVisibility(View.GONE);
            // On success, contacts are reloaded, the static flags on BuildPersonActivity are set,
            // and the activity finishes without setting a result.
            if (data.getResult() == 1) {
                if (contactManager != null) {
                    contactManager.loadContactData(null);
                }
                BuildPersonActivity.addSucceeded = true;
                BuildPersonActivity.hasResult = true;
                activity.finish();
            } else {
                // Message fallback order: msg, then errorMsg, then the fixed text.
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

}
