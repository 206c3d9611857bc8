/*
 * Shows a list of selection sources (contacts, courses, groups, chat groups), opens the matching
 * picker when a row is tapped, and returns the combined selection to the caller. A caller launches
 * it with start(), which puts the JSON config in a sticky DataHolder and passes only the holder
 * id. onAttach looks the config up, and parseConfig sets the visible rows, the choose flags and
 * the preselected items in selPersonInfo before onActivityCreated builds the title bar and list.
 * Each picker gets the current selection, the limits and its own request code. onActivityResult
 * merges what comes back into selPersonInfo and, if anything was returned, hands it back through a
 * new DataHolder and finishes the activity.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.notify.ui.SelMyCoursesActivity;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AllContactNewFragment;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import selection.ContactSelectionCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择人员，把联系人、小组、群聊、班级查看合并到这里
 *
 */
@NBSInstrumented
public class SelectPersonFragment extends DefaultListFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "SelectPersonFragment";
    /**
     * Key for a DataHolder id in both directions: the launch arguments hold the id of the JSON
     * config, and the result intent holds the id of the SelPersonInfo.
     */
    public static final String EXTRA_DATA_HOLDER_ID = "_data_holder_id_sel_person";
    /**
     * Request codes for the pickers; onActivityResult chooses its branch by these values, so each
     * must stay distinct.
     */
    public static final int REQUEST_GROUP = 1;
    public static final int REQUEST_CONTACT = 2;
    public static final int REQUEST_COURSE = 3;
    public static final int REQUEST_MIXED = 6;
    public static final int REQUEST_CHAT_GROUP = 7;

    /**
     * Extra keys under which maxCountWithoutPerson and maxCountTips are forwarded to every picker.
     */
    public static String EXTRA_SELECT_MAX_COUNT = "selectmaxCount";//默认无人员的选人的最大值
    public static String EXTRA_SELECT_MAX_COUNT_TIPS = "selectmaxCountTips";//默认无人员的选人的最大值提示

    /**
     * Value of the config's "from" key that turns on the history link in the title bar.
     */
    public static final String FROM_CONTRAST = "contrast";//选人对比
    /**
     * Request code that start() uses when launching this fragment from an activity.
     */
    public static final int REQUEST_CODE = 65299;


    /**
     * Each row is one selection source stored as a string resource id, so the same int is the row
     * label (setText(int) resolves it) and the item id that onItemClick compares.
     */
    public class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemIds.size();
        }

        @Override
        public Object getItem(int position) {
            return itemIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the resource id, not the position, keeps the row-to-picker mapping correct
            // when config hides some rows.
            return itemIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The icon is hidden only when a row is first inflated; recycled rows are already
                // hidden, so no else branch is needed.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
                View iconView = convertView.findViewById(R.id.iv_icon);
                iconView.setVisibility(View.GONE);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tvName);
            textView.setText(itemIds.get(position));
            return convertView;
        }
    }

    /**
     * Set in onAttach from the DataHolder; stays null if the holder can't be found, and then
     * parseConfig keeps every default and adds no rows.
     */
    public JSONObject config;
    /**
     * Filled by parseConfig in the fixed order contacts, courses, groups, chat groups, leaving out
     * any source whose showItem value isn't 1.
     */
    public List<Integer> itemIds = new ArrayList<>();
    /**
     * The running selection: seeded from currentSelected, sent to each picker as its preselection,
     * updated from picker results and finally returned to the caller.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    public String title;
    public int multiple;
    /**
     * The choose flags come from canChooseItem and default to 1; the launchers below narrow a
     * picker when a flag is anything other than 1.
     */
    public int choosePerson = 1;//联系人方式
    public int chooseDept = 1;//部门方式
    public int chooseClazz = 1;//课程方式
    public int chooseGroup = 1;//群组方式
    public int chooseChatGroup = 1;//群聊
    /**
     * -1 unless the config sets maxCountWithoutPerson; every picker receives it unchanged.
     */
    public int maxCountWithoutPerson = -1;//选人的最大值
    public String maxCountTips;//无人时提示
    /**
     * Compared with FROM_CONTRAST in onActivityCreated and forwarded to the pickers as
     * contrastFrom.
     */
    public String from;//从哪个页面进来的
    /**
     * 0 unless the config sets maxPerson; forwarded to every picker.
     */
    public int maxPerson;//选人最大人数
    public String channel;//渠道

    /**
     * 带启动参数启动
     *
     * @param context
     */
    public static void start(Activity context, JSONObject par) {
        // The context must also be a LifecycleOwner or this cast fails. The JSON travels as a
        // holder id instead of inside the Bundle, and it is marked sticky before the id is handed
        // over for the lookup in onAttach.
        DataHolder dataHolder = DataHolder.create((LifecycleOwner) context, JSONObject.class);
        Bundle bundle = new Bundle();
        dataHolder.setData(par).setSticky(true);
        bundle.putString(EXTRA_DATA_HOLDER_ID, dataHolder.getId());
        FragmentLauncher.startFromActivity(context, SelectPersonFragment.class, bundle, REQUEST_CODE);
    }


    /**
     * onAttach has already run parseConfig by this point, so title and from hold their configured
     * values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parseConfig defaults title to "", so an unconfigured title falls back to the string
        // resource.
        if (!TextUtils.isEmpty(title)) {
            titleBar.titleText.setText("" + title);
        } else {
            titleBar.titleText.setText(getString(R.string.pcenter_contents_selBasice));
        }

        /**如果是对比的页面*/
        if (FROM_CONTRAST.equals(from)) {
            // In contrast mode the right text is widened to 75dp (converted to pixels) with
            // wrap-content height to fit the history label.
            ViewGroup.LayoutParams layoutParams = titleBar.rightText.getLayoutParams();
            layoutParams.width = (int) DimensionUtils.dpToPx(activity, 75);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleBar.rightText.setLayoutParams(layoutParams);
            titleBar.rightText.setText(getString(R.string.pcenter_contents_historyhint));
            titleBar.rightText.setVisibility(View.VISIBLE);
        } else {
            titleBar.rightText.setVisibility(View.GONE);
        }
        // The rows come straight from itemIds and nothing is loaded, so the loading view is hidden
        // at once.
        loadingView.setVisibility(View.GONE);
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(this);

        //右上角
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history URL is built by putting the meeting uuid of the current online
                // lesson into LessonOnlineManager.HISTORY_PAGE_URL.
                String url = String.format(LessonOnlineManager.HISTORY_PAGE_URL, LessonOnlineManager.getInstance(getActivity()).getMeetingUuid());
                WebViewerLauncher.openUrl(activity, url);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // count adds up the sizes of every list a picker returned; only this total decides whether
        // the selection is sent back and the screen closed.
        int count = 0;
        // selectContacts sends an empty selectedItems list and puts the real preselection in
        // ContactSelectionCache, so when no person list comes back the selection is read back from
        // that cache.
        if (requestCode == REQUEST_CONTACT && data != null && resultCode == Activity.RESULT_OK) {//页面未返回人员时从ContactSelectionCache里取
            ArrayList<ContactPersonInfo> selectedList = data.getParcelableArrayListExtra("selectedItems");
            if (selectedList == null) {
                selectedList = ContactSelectionCache.takeSelected(true);
            }
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            // Returning here leaves the screen open when neither persons nor departments arrived.
            if (selectedList == null && selectedDeptItems == null) {
                return;
            }
            if (selectedList != null) {
                // Uses the same 0 argument that getPersonList(0) used when the picker was
                // launched.
                selPersonInfo.setPersonList(selectedList, 0);
                count += selectedList.size();
            }
            if (selectedDeptItems != null) {
                // Only departments not already selected stay in list_dept, but count adds the full
                // returned size. Example: previous {A}, returned {A, B} leaves {B} and adds 2.
                addDeptToResult(selectedDeptItems);
                count += selectedDeptItems.size();
            }
        } else if (requestCode == REQUEST_GROUP && data != null && resultCode == Activity.RESULT_OK) { //选中了群组
            ArrayList<ContactPersonInfo> selectedList = data.getParcelableArrayListExtra("selectedItems");
            if (selectedList == null) {
                // The group picker was given the persons in its intent, but a missing person list
                // still falls back to the cache, as in the contacts branch.
                selectedList = ContactSelectionCache.takeSelected(true);
            }
            ArrayList<Group> selectedGroupList = data.getParcelableArrayListExtra("selectedGroupItems");
            if (selectedGroupList != null) {
                // addGroupToResult keeps only the returned groups whose id was not selected
                // before.
                addGroupToResult(selectedGroupList);
                count += selectedGroupList.size();
            }
            if (selectedList != null) {
                selPersonInfo.setPersonList(selectedList, 0);
                count += selectedList.size();
            }
        } else if (requestCode == REQUEST_COURSE && data != null) { //如果从课程页面过来，增加返回数据处理，获取班级信息和人员信息
            ArrayList<ContactPersonInfo> selectedList = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> selectedClazzList = data.getParcelableArrayListExtra("selectedClazzItems");
            if (selectedClazzList != null) {
                addClazzToResult(selectedClazzList);
                count += selectedClazzList.size();
            }
            if (selectedList != null) {
                selPersonInfo.setPersonList(selectedList, 0);
                count += selectedList.size();
            }
        } else if (requestCode == REQUEST_MIXED && data != null && resultCode == Activity.RESULT_OK) { //选中了群组、部门或联系人
            ArrayList<ContactPersonInfo> selectedList = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> selectedDepts = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> selectedGroupItems = data.getParcelableArrayListExtra("selectedGroupItems");
            // Departments alone don't get past this check; persons or groups must be present.
            if (selectedList == null && selectedGroupItems == null) {
                return;
            }
            if (selectedList != null) {
                selPersonInfo.setPersonList(selectedList, 0);
                count += selectedList.size();
            }
            if (selectedDepts != null) {
                // Departments here go through setDepartmentInfoList instead of the id filtering in
                // addDeptToResult.
                selPersonInfo.setDepartmentInfoList(selectedDepts, false);
                count += selectedDepts.size();
            }
            if (selectedGroupItems != null) {
                // Groups replace the previous list outright, with no id filtering.
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(selectedGroupItems);
                count += selectedGroupItems.size();
            }
        } else if (requestCode == REQUEST_CHAT_GROUP && resultCode == Activity.RESULT_OK) {//选中了群聊
            // data is checked inside this branch, so a missing intent returns without finishing.
            if (data == null) {
                return;
            }

            ArrayList<ConversationInfo> selectedGroups = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedPersonItems");

            // An empty list is skipped like a null one, so the earlier persons stay in place.
            if (selectedPersonItems != null && selectedPersonItems.size() > 0) {
                selPersonInfo.setPersonList(selectedPersonItems, 0);
                count += selectedPersonItems.size();
            }

            if (selectedGroups != null && selectedGroups.size() > 0) {
                // Each conversation becomes an AttChatGroup; an empty id, title or picture list is
                // left unset instead of copied.
                count += selectedGroups.size();
                for (ConversationInfo conversationInfo : selectedGroups) {
                    AttChatGroup group = new AttChatGroup();
                    if (conversationInfo.getId() != null && conversationInfo.getId().length() != 0) {
                        group.setGroupId(conversationInfo.getId());
                    }

                    if (conversationInfo.getTitle() != null && conversationInfo.getTitle().length() != 0) {
                        group.setGroupName(conversationInfo.getTitle());
                    }

                    if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty()) {
                        // Copying into a new list keeps the group from sharing the conversation's
                        // list object.
                        ArrayList<String> pic = new ArrayList<>(conversationInfo.getListPic());
                        group.setListPic(pic);
                    }
                    selPersonInfo.addItem(group);
                }
            }

        }

        // Example: two persons and one class returned give count 3, so the result is sent. A
        // picker that returns only empty lists gives 0, and the screen stays open for another
        // source.
        if (count != 0) {
            // The merged selection goes back through a new sticky holder, and its id goes under
            // the same key that carried the launch config.
            DataHolder dataHolder = DataHolder.create(activity, SelPersonInfo.class).setData(selPersonInfo).setSticky(true);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DATA_HOLDER_ID, dataHolder.getId());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onActivityCreated, so the config is parsed before the title bar and list are
        // set up. The arguments must hold the holder id, as start() provides.
        Bundle bundle = getArguments();
        String dataId = bundle.getString(EXTRA_DATA_HOLDER_ID);
        // Without an id there is no configuration to show, so the host activity is closed.
        if (StringUtils3.isEmpty(dataId)) {
            getActivity().finish();
            return;
        }

        DataHolder dataHolder = DataHolder.find(dataId, JSONObject.class);
        // A holder that can't be found leaves config null, and parseConfig then returns at once.
        if (dataHolder != null) {
            config = (JSONObject) dataHolder.getData();
        }

        parseConfig();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Branches on the row's resource id; each picker's result comes back to onActivityResult
        // under its own request code.
        if (id == R.string.pcenter_message_root_contacts) {
            selectContacts();
        } else if (id == R.string.pcenter_contents_myCourse) {
            selectCourses();

        } else if (id == R.string.pcenter_contents_myGroup) {
            selectGroups();
        } else if (id == R.string.pcenter_contents_myChat) {
            selectChatGroups();
        }
    }

    public final void selectChatGroups() {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra("choiceModel", true);
        // Any chooseChatGroup other than 1 sets onlyChoicePerson, the same flag that
        // selectContacts derives from chooseDept.
        if (chooseChatGroup == 1) {
            intent.putExtra("onlyChoicePerson", false);
        } else {
            intent.putExtra("onlyChoicePerson", true);
        }

        // Preselected chat groups are rebuilt as ConversationInfo with only id and title, the type
        // this picker returns under selectedItems; their picture lists are not passed.
        ArrayList<ConversationInfo> oldGroups = new ArrayList<>();
        if (!selPersonInfo.list_chat_group.isEmpty()) {
            for (int i = 0; i < selPersonInfo.list_chat_group.size(); i++) {
                ConversationInfo info = new ConversationInfo();
                info.setId(selPersonInfo.list_chat_group.get(i).getGroupId());
                info.setTitle(selPersonInfo.list_chat_group.get(i).getGroupName());
                oldGroups.add(info);
            }
        }

        intent.putParcelableArrayListExtra("selectedItems", oldGroups);
        intent.putParcelableArrayListExtra("selectedPersonItems", selPersonInfo.getPersonList(0));
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_SELECT_PERSON);
        // The limit, tips, origin and maxPerson extras are sent the same way by all four
        // launchers.
        intent.putExtra(EXTRA_SELECT_MAX_COUNT, maxCountWithoutPerson);//默认是-1 没有限制
        intent.putExtra(EXTRA_SELECT_MAX_COUNT_TIPS, maxCountTips);
        intent.putExtra("contrastFrom", from);
        intent.putExtra("maxPerson", maxPerson);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    public final void selectGroups() {
        Intent intent = new Intent(activity, SelGroupReceiverActivity.class);
        // chooseGroup 1 turns choiceModel on; any other value turns it off and adds the single
        // choice mode.
        if (chooseGroup == 1) {
            intent.putExtra("choiceModel", true);
        } else {
            intent.putExtra("choiceModel", false);
            intent.putExtra(CommonConstants.KEY_CHOICE_MODE, CommonConstants.CHOICE_MODE_SINGLE);
        }

        // The current groups and persons are both passed, so the picker receives the whole
        // existing selection.
        intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_SELECT_PERSON);
        intent.putExtra(EXTRA_SELECT_MAX_COUNT, maxCountWithoutPerson);//默认是-1 没有限制
        intent.putExtra(EXTRA_SELECT_MAX_COUNT_TIPS, maxCountTips);
        intent.putExtra("contrastFrom", from);
        intent.putExtra("maxPerson", maxPerson);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    /**
     * Replaces list_group with the returned groups, minus any whose id matches an already selected
     * group. Example: previous {A, B}, returned {B, C} leaves {C}. Null input, a null
     * selPersonInfo or a null list_group returns with nothing changed.
     */
    public final void addGroupToResult(List<Group> addGroups) {
        if (addGroups == null) {
            return;
        }
        if (selPersonInfo == null) {
            return;
        }

        if (selPersonInfo.list_group == null) {
            return;
        }

        // The old list is copied before clearing because the id comparison still needs it after
        // list_group is overwritten.
        List<Group> previousGroups = new ArrayList<>(selPersonInfo.list_group);
        selPersonInfo.list_group.clear();
        selPersonInfo.list_group.addAll(addGroups);
        for (Group g1 : addGroups) {
            if (g1 != null) {
                for (Group g2 : previousGroups) {
                    if (g2 != null && StringUtils3.isEqual(g2.getId(), g1.getId())) {
                        // Removes the object that was just added, once for each matching previous
                        // entry.
                        selPersonInfo.list_group.remove(g1);
                    }
                }
            }
        }

        LogFacade.getInstance().logger().i(TAG, "addGroupToResult..." + selPersonInfo.list_group.size());
    }

    /**
     * The same merge as addGroupToResult, applied to list_clazz and compared by class id.
     */
    public final void addClazzToResult(List<Clazz> addClazzs) {
        if (addClazzs == null) {
            return;
        }
        if (selPersonInfo == null) {
            return;
        }

        if (selPersonInfo.list_clazz == null) {
            return;
        }

        List<Clazz> previousClazzes = new ArrayList<>(selPersonInfo.list_clazz);
        selPersonInfo.list_clazz.clear();
        selPersonInfo.list_clazz.addAll(addClazzs);
        for (Clazz g1 : addClazzs) {
            if (g1 != null) {
                for (Clazz g2 : previousClazzes) {
                    if (g2 != null && StringUtils3.isEqual(g2.getId(), g1.getId())) {
                        selPersonInfo.list_clazz.remove(g1);
                    }
                }
            }
        }

        LogFacade.getInstance().logger().i(TAG, "addClazzToResult..." + selPersonInfo.list_clazz.size());
    }

    /**
     * The same merge applied to list_dept, compared by department id; called from the
     * REQUEST_CONTACT branch.
     */
    public final void addDeptToResult(List<ContactsDepartmentInfo> addDepts) {
        if (addDepts == null) {
            return;
        }
        if (selPersonInfo == null) {
            return;
        }

        if (selPersonInfo.list_dept == null) {
            return;
        }

        List<ContactsDepartmentInfo> previousDepts = new ArrayList<>(selPersonInfo.list_dept);
        selPersonInfo.list_dept.clear();
        selPersonInfo.list_dept.addAll(addDepts);
        for (ContactsDepartmentInfo g1 : addDepts) {
            if (g1 != null) {
                for (ContactsDepartmentInfo g2 : previousDepts) {
                    if (g2 != null && StringUtils3.isEqual(g2.getId(), g1.getId())) {
                        selPersonInfo.list_dept.remove(g1);
                    }
                }
            }
        }
        LogFacade.getInstance().logger().i(TAG, "addDeptToResult..." + selPersonInfo.list_dept.size());
    }

    public final void selectCourses() {
        //跳转到课程页面选择班级和人员
        Intent intent = new Intent(activity, SelMyCoursesActivity.class);
        // The current classes and persons go to the course picker, which returns classes and
        // persons under REQUEST_COURSE.
        intent.putExtra("showCheckAll", 1);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra(EXTRA_SELECT_MAX_COUNT, maxCountWithoutPerson);//默认是-1 没有限制
        intent.putExtra(EXTRA_SELECT_MAX_COUNT_TIPS, maxCountTips);
        // chooseClazz 1 turns choiceModel on; any other value turns it off.
        if (chooseClazz == 1) {
            intent.putExtra("choiceModel", true);
        } else {
            intent.putExtra("choiceModel", false);
        }
        intent.putExtra("contrastFrom", from);
        intent.putExtra("maxPerson", maxPerson);
        startActivityForResult(intent, REQUEST_COURSE);

    }

    public final void selectContacts() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_FROM_TYPE, CommonConstants.FROM_TYPE_SELECT_PERSON);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        // selectedItems is sent empty while the preselected persons go through
        // ContactSelectionCache; the REQUEST_CONTACT branch reads that cache back when no list is
        // returned.
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        ContactSelectionCache.putSelected(selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.list_dept);
        // chooseDept 1 sends onlyChoicePerson false; any other value sends true.
        if (chooseDept == 1) {
            bundle.putBoolean("onlyChoicePerson", false);
        } else {
            bundle.putBoolean("onlyChoicePerson", true);
        }
        bundle.putInt("fromNotice", 1);
        bundle.putInt("functionalDept", 1);
        bundle.putInt("fromType", 0);
        bundle.putInt(EXTRA_SELECT_MAX_COUNT, maxCountWithoutPerson);//默认是-1 没有限制
        bundle.putString(EXTRA_SELECT_MAX_COUNT_TIPS, maxCountTips);
        bundle.putString("contrastFrom", from);
        bundle.putInt("maxPerson", maxPerson);
        // Started for result from this fragment, so the answer arrives in this onActivityResult
        // with REQUEST_CONTACT.
        FragmentLauncher.startFragmentForResultFromFragment(this, AllContactNewFragment.class, bundle, REQUEST_CONTACT);
    }

    /**
     * 通过json数据配置页面
     */
    public final void parseConfig() {
        // With no config, no rows are added and every field keeps its initial value.
        if (config == null) {
            return;
        }

        // Missing keys fall back to the opt defaults: multiple 1, title empty, limit -1, tips
        // empty.
        multiple = config.optInt("multiple", 1);
        title = config.optString("title", "");
        maxCountWithoutPerson = config.optInt("maxCountWithoutPerson", -1);//没有人员的最大选人值
        maxCountTips = config.optString("maxCountWithoutPersonTips", "");//没有人员的最大选人提示
        JSONObject jsonObject = config.optJSONObject("showItem");
        int showContact = 1;
        int showCourse = 1;
        int showGroup = 1;
        int showChatGroup = 1;
        // Without a showItem object all four sources are shown; with one, only a value of exactly
        // 1 shows a source, so 0 or 2 hides it.
        if (jsonObject != null) {
            showContact = jsonObject.optInt("showContact", 1);
            showCourse = jsonObject.optInt("showCourse", 1);
            showGroup = jsonObject.optInt("showGroup", 1);
            showChatGroup = jsonObject.optInt("showChatGroup", 1);
        }
        if (showContact == 1) {
            itemIds.add(R.string.pcenter_message_root_contacts);
        }
        if (showCourse == 1) {
            itemIds.add(R.string.pcenter_contents_myCourse);
        }
        if (showGroup == 1) {
            itemIds.add(R.string.pcenter_contents_myGroup);
        }
        if (showChatGroup == 1) {
            itemIds.add(R.string.pcenter_contents_myChat);
        }

        // Both helpers read config directly and depend on the null check above.
        initChooseItems();
        initSelected();

        // from, maxPerson and channel are read after the selection is seeded; the two helpers
        // don't use them.
        from = config.optString("from", "");

        maxPerson = config.optInt("maxPerson", 0);

        channel = config.optString("channel", "");

    }

    /**
     * 初始化已选数据
     */
    public final void initSelected() {
        // currentSelected holds the caller's existing selection as arrays of JSON objects. An
        // absent array is skipped, and an element that isn't an object is logged and skipped while
        // the rest are still read.
        JSONObject dataInfo = config.optJSONObject("currentSelected");
        if (dataInfo != null) {
            JSONArray goupArray = dataInfo.optJSONArray("selectedChatGroup");
            List<AttChatGroup> attChatGroups = new ArrayList<>();
            if (goupArray != null) {
                for (int j = 0; j < goupArray.length(); j++) {
                    try {
                        JSONObject object = goupArray.getJSONObject(j);
                        AttChatGroup att = new AttChatGroup();
                        // optString with no default gives an empty string for a missing name or
                        // id.
                        att.setGroupName(object.optString("name"));
                        att.setGroupId(object.optString("id"));
                        attChatGroups.add(att);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Each seeded list is appended to what selPersonInfo already holds.
            selPersonInfo.list_chat_group.addAll(attChatGroups);

            JSONArray clazzArray = dataInfo.optJSONArray("selectedClazz");
            List<Clazz> clazzs = new ArrayList<>();
            if (clazzArray != null) {
                for (int j = 0; j < clazzArray.length(); j++) {
                    try {
                        JSONObject object = clazzArray.getJSONObject(j);
                        Clazz clazz = new Clazz();
                        clazz.setId(object.optString("id"));
                        clazz.name = object.optString("name");
                        clazzs.add(clazz);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            selPersonInfo.list_clazz.addAll(clazzs);


            JSONArray deptArray = dataInfo.optJSONArray("selectedDept");
            List<ContactsDepartmentInfo> deptInfos = new ArrayList<>();
            if (deptArray != null) {
                for (int j = 0; j < deptArray.length(); j++) {
                    try {
                        JSONObject object = deptArray.getJSONObject(j);
                        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
                        departmentInfo.setId(object.optString("id"));
                        departmentInfo.setName(object.optString("name"));
                        // custom is read as an int, and a missing key gives 0.
                        departmentInfo.setCustom(object.optInt("custom"));
                        deptInfos.add(departmentInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            selPersonInfo.list_dept.addAll(deptInfos);

            JSONArray groupArray = dataInfo.optJSONArray("selectedGroup");
            List<Group> groupList = new ArrayList<>();
            if (groupArray != null) {
                for (int j = 0; j < groupArray.length(); j++) {
                    try {
                        JSONObject object = groupArray.getJSONObject(j);
                        Group group = new Group();
                        group.setId(object.optString("id"));
                        group.setName(object.optString("name"));
                        // Groups also keep their bbsid along with id and name.
                        group.setBbsid(object.optString("bbsid"));
                        groupList.add(group);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            selPersonInfo.list_group.addAll(groupList);

            JSONArray personArray = dataInfo.optJSONArray("selectedPerson");
            List<ContactPersonInfo> personList = new ArrayList<>();
            if (personArray != null) {
                for (int j = 0; j < personArray.length(); j++) {
                    try {
                        JSONObject object = personArray.getJSONObject(j);
                        ContactPersonInfo personInfo = new ContactPersonInfo();
                        personInfo.setName(object.optString("name"));
                        personInfo.setPic(object.optString("pic"));
                        personInfo.setPuid(object.optString("puid"));
                        personList.add(personInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Persons are added through addPersonList instead of addAll on a public list.
            selPersonInfo.addPersonList(personList);

        }
    }

    /**
     * 初始化是否能选择
     */
    public final void initChooseItems() {
        // Without canChooseItem every flag stays 1; with it, each missing key falls back to 1 on
        // its own.
        JSONObject jsonObject = config.optJSONObject("canChooseItem");
        if (jsonObject != null) {
            choosePerson = jsonObject.optInt("choosePerson", 1);//是否可以选人员
            chooseDept = jsonObject.optInt("chooseDept", 1);//是否可以选择部门
            chooseClazz = jsonObject.optInt("chooseClazz", 1);//是否可以选择班级
            chooseGroup = jsonObject.optInt("chooseGroup", 1);//是否可以选择群组
            chooseChatGroup = jsonObject.optInt("chooseChatGroup", 1);//是否可以选择群聊
        }
    }
}
