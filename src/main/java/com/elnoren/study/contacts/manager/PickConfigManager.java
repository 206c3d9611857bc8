/*
 * Keeps a single shared manager that loads the account's units, fetches the contact-picking
 * configuration for them, caches the raw JSON in shared preferences and copies it into static
 * fields of ContactTabConfig, GroupAuthDefaults and OrgAuthDefaults. Control runs loadData, then
 * loadPickConfigData, then parseResultData, then updatePickConfig, which calls findPickConfig and
 * the three init methods, then setShowUnitList. setShowUnitList reads pickUnitList from loadData
 * and the secondAuthList fields set by the init methods, so the init methods must run first, as
 * updatePickConfig does. getPickConfigs reloads the cached JSON when the in-memory list is empty.
 */
package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.contacts.api.CareApi;
import app.error.ErrorMessages;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.bean.AllowConfig;
import com.elnoren.study.contacts.bean.ChatAuth;
import com.elnoren.study.contacts.bean.ContactTabConfig;
import com.elnoren.study.contacts.bean.ContactsAuth;
import com.elnoren.study.contacts.bean.CourseAuth;
import com.elnoren.study.contacts.bean.GroupAuth;
import com.elnoren.study.contacts.bean.GroupAuthDefaults;
import com.elnoren.study.contacts.bean.OrgAuthDefaults;
import com.elnoren.study.contacts.bean.SecondAuths;
import com.elnoren.study.contacts.bean.ServicePickConfig;
import com.gartetor.to.TDataListNew;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * getInstance keeps one instance built on the application context. The public fields below are
 * plain mutable state with no locking, and they are written from LiveData observer callbacks.
 */
public class PickConfigManager extends BaseManager {
    public static final String TAG = "PickConfigManager";

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * reference to an instance whose construction is not yet visible.
     */
    public static volatile PickConfigManager instance;

    // 选人所有单位列表
    public List<MultipleUnitsInfo> pickUnitList = new ArrayList<>();

    /**
     * Only setPickType writes this and only getPickType reads it; the fid and show-unit
     * computations in this class take their pick type as an argument.
     */
    public int pickType;
    /**
     * A comma-separated fid string built at the end of setShowUnitList. It stays null until the
     * first complete run and becomes "" when no unit qualifies; the three similar strings below
     * follow the same rule.
     */
    public String noticeContactFids;
    public String noticeStructureFids;

    /**
     * setShowUnitList clears and refills these two lists in place rather than replacing them, so a
     * list returned earlier by a getter shows later refills.
     */
    public List<MultipleUnitsInfo> noticeShowUnits = new ArrayList<>();
    public List<MultipleUnitsInfo> mailShowUnits = new ArrayList<>();

    public String mailContactFids;
    public String mailStructureFids;

    /**
     * updatePickConfig replaces this with Gson's output, which can be null, so readers here check
     * for both null and empty.
     */
    public List<ServicePickConfig> pickConfigs = new ArrayList<>();

    /**
     * The unsynchronized first check skips locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from building two instances.
     */
    public static PickConfigManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (PickConfigManager.class) {
                if (instance == null) {
                    instance = new PickConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public PickConfigManager(Context mContext) {
        super(mContext);
    }

    /**
     * The raw JSON array of configs is stored under this key by updatePickConfig and read back by
     * getPickConfigs.
     */
    public static final String PICK_CONFIG_KEY = "sp_pick_config";

    // 缓存选人配置
    public final void updatePickConfig(String json) {
        // A blank string returns here before the preferences write, so an empty server reply does
        // not overwrite the cached JSON.
        if (CommonUtils2.isBlank(json)) {
            LogFacade.createWriter().logger().w(TAG, "updateConfig isBlank,return");
            return;
        }
        LogFacade.createWriter().logger().i(TAG, "updatePickConfig...");
        try {
            // The string is saved before it is parsed, so whatever arrived is exactly what
            // getPickConfigs will reload later.
            SharedPrefsUtils.putString2(context, PICK_CONFIG_KEY, json);
            // The anonymous TypeToken subclass records the generic type List<ServicePickConfig>,
            // which erasure would otherwise lose, so Gson builds ServicePickConfig elements.
            Type listType = new com.google.gson.reflect.TypeToken<List<ServicePickConfig>>() {
            }.getType();
            pickConfigs = GsonHolder.gson().fromJson(json, listType);
        } catch (Exception e) {
            // When parsing throws, pickConfigs keeps its previous value, and the steps below then
            // run again on that earlier list.
            LogFacade.createWriter().logger().w(TAG, "updatePickConfig e=" + e);
        }
        // A JSON null or an empty array stops here, so the static configs, show-unit lists and fid
        // strings keep their previous values.
        if (pickConfigs == null || pickConfigs.size() <= 0) {
            LogFacade.createWriter().logger().w(TAG, "updatePickConfig pickList is empty");
            return;
        }

        // Each appid is looked up on its own. One that is absent yields null, and the matching
        // init method logs and returns, leaving that class's static fields unchanged.
        ServicePickConfig noticeConfig = findPickConfig(pickConfigs, "1000");
        initNoticePickConfig(noticeConfig);

        ServicePickConfig groupConfig = findPickConfig(pickConfigs, "3000");
        initGroupPickConfig(groupConfig);

        ServicePickConfig mailConfig = findPickConfig(pickConfigs, "5000");
        initMailPickConfig(mailConfig);

        // This runs last because getAllowConfig2, which setShowUnitList calls, reads the
        // secondAuthList values the init calls above just wrote. It uses the pickUnitList from the
        // last loadData, and a null or empty list changes nothing.
        setShowUnitList(pickUnitList);
    }

    /**
     * Returns the "data" member as text only when "result" is 1. A missing result, which optInt
     * reads as 0, any other value, or unparsable input gives "", which updatePickConfig treats as
     * blank. For example, {"result":1,"data":[...]} returns the array text.
     */
    public final String parseResultData(String response) {
        try {
            JSONObject dataJson = new JSONObject(response);
            int result = dataJson.optInt("result");
            if (result == 1) {
                return dataJson.optString("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getPickType() {
        return pickType;
    }

    public String getMailContactFids() {
        return mailContactFids;
    }

    public String getMailStructureFids() {
        return mailStructureFids;
    }

    public List<MultipleUnitsInfo> getMailShowUnits() {
        return mailShowUnits;
    }

    public String getNoticeContactFids() {
        return noticeContactFids;
    }

    public String getNoticeStructureFids() {
        return noticeStructureFids;
    }

    public List<MultipleUnitsInfo> getNoticeShowUnits() {
        return noticeShowUnits;
    }

    /**
     * pickType 1 selects the list that initNoticePickConfig wrote, and 2 the list that
     * initMailPickConfig wrote. Any other value returns null. The first entry whose fid equals
     * appId wins. Otherwise entry 0 is used only when its fid is -1. Example: with fids [-1, 42],
     * appId "42" returns entry 42's config and "7" returns entry -1's. With [42, -1], "7" returns
     * null.
     */
    public AllowConfig getAllowConfig2(String appId, int pickType) {
        AllowConfig config = null;
        List<SecondAuths> secondAuthList = null;
        if (pickType == 1) {
            secondAuthList = ContactTabConfig.secondAuthList;
        } else if (pickType == 2) {
            secondAuthList = OrgAuthDefaults.secondAuthList;
        }
        if (secondAuthList != null) {
            for (int i = 0; i < secondAuthList.size(); i++) {
                // The fid is turned into a string so it can be compared with the string appId;
                // TextUtils.equals also accepts a null appId.
                if (TextUtils.equals(String.valueOf(secondAuthList.get(i).getFid()), appId)) {
                    config = secondAuthList.get(i).getAllowConfig();
                    break;
                }
            }

            if (config == null && secondAuthList.size() > 0) {
                if (secondAuthList.get(0) != null && secondAuthList.get(0).getFid() == -1) {
                    config = secondAuthList.get(0).getAllowConfig();
                }
            }
        }
        return config;
    }

    /**
     * Besides reading, this can rerun updatePickConfig, which rewrites all the static configs and
     * the show-unit state. With nothing stored, the "" default stops at the blank check, and the
     * current null or empty list is returned.
     */
    public List<ServicePickConfig> getPickConfigs() {
        if (pickConfigs == null || pickConfigs.size() <= 0) {
            String json = SharedPrefsUtils.getString6(context, PICK_CONFIG_KEY, "");
            updatePickConfig(json);
        }
        return pickConfigs;
    }

    public List<MultipleUnitsInfo> getPickUnitList() {
        return pickUnitList;
    }

    /**
     * A linear scan that returns the first non-null element whose appid equals appId, or null when
     * none matches. pickList itself must not be null.
     */
    public final ServicePickConfig findPickConfig(List<ServicePickConfig> pickList, String appId) {
        ServicePickConfig servicePickConfig = null;
        for (int i = 0; i < pickList.size(); i++) {
            ServicePickConfig tempPickConfig = pickList.get(i);
            if (tempPickConfig != null && StringUtils3.isEqual(appId, tempPickConfig.getAppid())) {
                servicePickConfig = tempPickConfig;
                break;
            }
        }

        return servicePickConfig;
    }

    /**
     * Copies each auth block of the config onto GroupAuthDefaults. An integer flag becomes true
     * only when it is exactly 1, so 0, 2 and -1 all give false. A block that is null leaves its
     * fields at their earlier values. The three init methods pair source getters with targets in
     * the same order within each block, so a change to one mapping usually needs the same change
     * in all three.
     */
    public final void initGroupPickConfig(ServicePickConfig groupPickConfig) {
        if (groupPickConfig == null) {
            LogFacade.createWriter().logger().w(TAG, "initGroupPickConfig pickConfig is empty");
            return;
        }
        LogFacade.createWriter().logger().i(TAG, "initGroupPickConfig...");
        // The config's own appid and fid are stored first, before any of the optional blocks.
        GroupAuthDefaults.defaultFid = groupPickConfig.getAppid();
        GroupAuthDefaults.displayLevel = groupPickConfig.getFid();

        CourseAuth courseAuth = groupPickConfig.getCourseAuth();
        if (courseAuth != null) {
            GroupAuthDefaults.showPersonEnabled = (courseAuth.getShow() == 1);
            GroupAuthDefaults.manageCourseTitle = courseAuth.getTitle();
            GroupAuthDefaults.chooseTeamEnabled = (courseAuth.getChooseAll() == 1);
            GroupAuthDefaults.chooseContactEnabled = (courseAuth.getChoosePerson() == 1);
            GroupAuthDefaults.chooseUnitEnabled = (courseAuth.getMultiple() == 1);
            GroupAuthDefaults.chooseStructEnabled = (courseAuth.getChooseCata() == 1);
            GroupAuthDefaults.chooseCourseEnabled = (courseAuth.getChooseCourseClazz() == 1);
            GroupAuthDefaults.selectionMode = courseAuth.getManageRange();
        }

        GroupAuth groupAuth = groupPickConfig.getGroupAuth();
        if (groupAuth != null) {
            GroupAuthDefaults.showTeamEnabled = (groupAuth.getShow() == 1);
            GroupAuthDefaults.myGroupTitle = groupAuth.getTitle();
            GroupAuthDefaults.chooseAllEnabled = (groupAuth.getChooseAll() == 1);
            GroupAuthDefaults.chooseCataEnabled = (groupAuth.getChoosePerson() == 1);
            GroupAuthDefaults.multipleEnabled = (groupAuth.getMultiple() == 1);
            GroupAuthDefaults.showChatGroup = (groupAuth.getChooseCata() == 1);
            // The manageRange integer is copied as it is, with no range check.
            GroupAuthDefaults.maxSelectCount = groupAuth.getManageRange();
        }

        ChatAuth chatAuth = groupPickConfig.getChatAuth();
        if (chatAuth != null) {
            GroupAuthDefaults.showDeptEnabled = (chatAuth.getShow() == 1);
            GroupAuthDefaults.myChatTitle = chatAuth.getTitle();
            GroupAuthDefaults.showManageCourse = (chatAuth.getChooseAll() == 1);
            GroupAuthDefaults.showOrgStruct = (chatAuth.getChoosePerson() == 1);
            GroupAuthDefaults.showMyGroup = (chatAuth.getMultiple() == 1);
            GroupAuthDefaults.needLogin = (chatAuth.getChooseCata() == 1);
            GroupAuthDefaults.maxPageCount = chatAuth.getManageRange();
        }

        ContactsAuth contactsAuth = groupPickConfig.getContactsAuth();
        if (contactsAuth != null) {
            GroupAuthDefaults.showContactsEnabled = (contactsAuth.getShow() == 1);
            GroupAuthDefaults.sortType = contactsAuth.getManageRange();
            GroupAuthDefaults.hideSelfEnabled = (contactsAuth.getChooseContact() == 1);
            GroupAuthDefaults.showStructEnabled = (contactsAuth.getChooseTeam() == 1);
            GroupAuthDefaults.groupTitle = contactsAuth.getTitle();
            GroupAuthDefaults.readOnly = (contactsAuth.getChooseAll() == 1);
            GroupAuthDefaults.showUnitSwitch = (contactsAuth.getChoosePerson() == 1);
            GroupAuthDefaults.showAllDept = (contactsAuth.getMultiple() == 1);
            GroupAuthDefaults.allowRemove = (contactsAuth.getChooseCata() == 1);
            GroupAuthDefaults.allowExternal = (contactsAuth.getChooseUnit() == 1);
            GroupAuthDefaults.allowEmptySelect = (contactsAuth.getChooseStruct() == 1);
            // This stores the list reference from the parsed config as it is, so it shares
            // elements with pickConfigs.
            GroupAuthDefaults.secondAuthList = contactsAuth.getSecondAuths();
            GroupAuthDefaults.pageIndex = contactsAuth.getShowAllDept();
        }
    }

    /**
     * Same mapping as initGroupPickConfig, but onto OrgAuthDefaults. Its secondAuthList is the
     * list that getAllowConfig2 and isShowAllDept use for pickType 2, which in turn drives the
     * mail show units and mail fid strings.
     */
    public final void initMailPickConfig(ServicePickConfig mailPickConfig) {
        if (mailPickConfig == null) {
            LogFacade.createWriter().logger().w(TAG, "initMailPickConfig pickConfig is empty");
            return;
        }
        LogFacade.createWriter().logger().i(TAG, "initMailPickConfig...");
        OrgAuthDefaults.defaultFid = mailPickConfig.getAppid();
        OrgAuthDefaults.displayLevel = mailPickConfig.getFid();

        CourseAuth courseAuth = mailPickConfig.getCourseAuth();
        if (courseAuth != null) {
            OrgAuthDefaults.showPersonEnabled = (courseAuth.getShow() == 1);
            OrgAuthDefaults.manageCourseTitle = courseAuth.getTitle();
            OrgAuthDefaults.chooseTeamEnabled = (courseAuth.getChooseAll() == 1);
            OrgAuthDefaults.chooseContactEnabled = (courseAuth.getChoosePerson() == 1);
            OrgAuthDefaults.chooseUnitEnabled = (courseAuth.getMultiple() == 1);
            OrgAuthDefaults.chooseStructEnabled = (courseAuth.getChooseCata() == 1);
            OrgAuthDefaults.chooseCourseEnabled = (courseAuth.getChooseCourseClazz() == 1);
            OrgAuthDefaults.selectionMode = courseAuth.getManageRange();
        }

        GroupAuth groupAuth = mailPickConfig.getGroupAuth();
        if (groupAuth != null) {
            OrgAuthDefaults.showTeamEnabled = (groupAuth.getShow() == 1);
            OrgAuthDefaults.myGroupTitle = groupAuth.getTitle();
            OrgAuthDefaults.chooseAllEnabled = (groupAuth.getChooseAll() == 1);
            OrgAuthDefaults.chooseCataEnabled = (groupAuth.getChoosePerson() == 1);
            OrgAuthDefaults.multipleEnabled = (groupAuth.getMultiple() == 1);
            OrgAuthDefaults.showChatGroup = (groupAuth.getChooseCata() == 1);
            OrgAuthDefaults.maxSelectCount = groupAuth.getManageRange();
        }

        ChatAuth chatAuth = mailPickConfig.getChatAuth();
        if (chatAuth != null) {
            OrgAuthDefaults.showDeptEnabled = (chatAuth.getShow() == 1);
            OrgAuthDefaults.myChatTitle = chatAuth.getTitle();
            OrgAuthDefaults.showManageCourse = (chatAuth.getChooseAll() == 1);
            OrgAuthDefaults.showOrgStruct = (chatAuth.getChoosePerson() == 1);
            OrgAuthDefaults.showMyGroup = (chatAuth.getMultiple() == 1);
            OrgAuthDefaults.needLogin = (chatAuth.getChooseCata() == 1);
            OrgAuthDefaults.maxPageCount = chatAuth.getManageRange();
        }

        ContactsAuth contactsAuth = mailPickConfig.getContactsAuth();
        if (contactsAuth != null) {
            OrgAuthDefaults.showContactsEnabled = (contactsAuth.getShow() == 1);
            OrgAuthDefaults.sortType = contactsAuth.getManageRange();
            OrgAuthDefaults.hideSelfEnabled = (contactsAuth.getChooseContact() == 1);
            OrgAuthDefaults.showStructEnabled = (contactsAuth.getChooseTeam() == 1);
            OrgAuthDefaults.orgStructTitle = contactsAuth.getTitle();
            OrgAuthDefaults.readOnly = (contactsAuth.getChooseAll() == 1);
            OrgAuthDefaults.showUnitSwitch = (contactsAuth.getChoosePerson() == 1);
            OrgAuthDefaults.showAllDept = (contactsAuth.getMultiple() == 1);
            OrgAuthDefaults.allowRemove = (contactsAuth.getChooseCata() == 1);
            OrgAuthDefaults.allowExternal = (contactsAuth.getChooseUnit() == 1);
            OrgAuthDefaults.allowEmptySelect = (contactsAuth.getChooseStruct() == 1);
            // After this, calls with pickType 2 read the new list.
            OrgAuthDefaults.secondAuthList = contactsAuth.getSecondAuths();
            OrgAuthDefaults.defaultLevel = contactsAuth.getShowAllDept();
        }
    }

    /**
     * Same mapping onto ContactTabConfig. Its secondAuthList is the list used for pickType 1,
     * which drives the notice show units and notice fid strings in setShowUnitList.
     */
    public final void initNoticePickConfig(ServicePickConfig noticePickConfig) {
        if (noticePickConfig == null) {
            LogFacade.createWriter().logger().w(TAG, "initNoticePickConfig pickConfig is empty");
            return;
        }
        LogFacade.createWriter().logger().i(TAG, "initNoticePickConfig...");
        ContactTabConfig.defaultGroupId = noticePickConfig.getAppid();
        ContactTabConfig.pageIndex = noticePickConfig.getFid();

        CourseAuth courseAuth = noticePickConfig.getCourseAuth();
        if (courseAuth != null) {
            ContactTabConfig.refreshing = (courseAuth.getShow() == 1);
            ContactTabConfig.managedCourseTitle = courseAuth.getTitle();
            ContactTabConfig.searchActive = (courseAuth.getChooseAll() == 1);
            ContactTabConfig.chatEnabled = (courseAuth.getChoosePerson() == 1);
            ContactTabConfig.courseTabVisible = (courseAuth.getMultiple() == 1);
            ContactTabConfig.selectAllMode = (courseAuth.getChooseCata() == 1);
            ContactTabConfig.editMode = (courseAuth.getChooseCourseClazz() == 1);
            ContactTabConfig.selectedCount = courseAuth.getManageRange();
        }

        GroupAuth groupAuth = noticePickConfig.getGroupAuth();
        if (groupAuth != null) {
            ContactTabConfig.errorShown = (groupAuth.getShow() == 1);
            ContactTabConfig.myGroupTitle = groupAuth.getTitle();
            ContactTabConfig.syncPending = (groupAuth.getChooseAll() == 1);
            ContactTabConfig.myGroupVisible = (groupAuth.getChoosePerson() == 1);
            ContactTabConfig.visible = (groupAuth.getMultiple() == 1);
            ContactTabConfig.locked = (groupAuth.getChooseCata() == 1);
            ContactTabConfig.unreadCount = groupAuth.getManageRange();
        }

        ChatAuth chatAuth = noticePickConfig.getChatAuth();
        if (chatAuth != null) {
            ContactTabConfig.loadingMore = (chatAuth.getShow() == 1);
            ContactTabConfig.myChatTitle = chatAuth.getTitle();
            ContactTabConfig.pinned = (chatAuth.getChooseAll() == 1);
            ContactTabConfig.notifyEnabled = (chatAuth.getChoosePerson() == 1);
            ContactTabConfig.showBadge = (chatAuth.getMultiple() == 1);
            ContactTabConfig.collapsed = (chatAuth.getChooseCata() == 1);
            ContactTabConfig.retryCount = chatAuth.getManageRange();
        }

        ContactsAuth contactsAuth = noticePickConfig.getContactsAuth();
        if (contactsAuth != null) {
            ContactTabConfig.showHeader = (contactsAuth.getShow() == 1);
            ContactTabConfig.sortOrder = contactsAuth.getManageRange();
            ContactTabConfig.firstLoad = (contactsAuth.getChooseContact() == 1);
            ContactTabConfig.allowInvite = (contactsAuth.getChooseTeam() == 1);
            ContactTabConfig.lastKeyword = contactsAuth.getTitle();
            ContactTabConfig.muted = (contactsAuth.getChooseAll() == 1);
            ContactTabConfig.sortAscending = (contactsAuth.getChoosePerson() == 1);
            ContactTabConfig.showEmpty = (contactsAuth.getMultiple() == 1);
            ContactTabConfig.filterApplied = (contactsAuth.getChooseCata() == 1);
            ContactTabConfig.hasMore = (contactsAuth.getChooseUnit() == 1);
            ContactTabConfig.dirty = (contactsAuth.getChooseStruct() == 1);
            // After this, calls with pickType 1 read the new list.
            ContactTabConfig.secondAuthList = contactsAuth.getSecondAuths();
            ContactTabConfig.currentTab = contactsAuth.getShowAllDept();
        }
    }

    /**
     * Returns true when the chosen entry's showAllDept is 0. A "-1" entry sets a default as the
     * scan passes it, and an exact appId match sets the result and stops. Example: entries [-1
     * with 0, 42 with 1] give false for "42" and true for "7". Unlike getAllowConfig2, the "-1"
     * entry may sit anywhere before the match. An unknown pickType, or no match and no "-1" entry,
     * gives false.
     */
    public boolean isShowAllDept(String appId, int pickType) {
        boolean isShowAllDept = false;

        List<SecondAuths> secondAuthList = null;
        if (pickType == 1) {
            secondAuthList = ContactTabConfig.secondAuthList;
        } else if (pickType == 2) {
            secondAuthList = OrgAuthDefaults.secondAuthList;
        }
        if (secondAuthList != null) {
            for (int i = 0; i < secondAuthList.size(); i++) {
                String fid = String.valueOf(secondAuthList.get(i).getFid());
                int showOp = secondAuthList.get(i).getShowAllDept();
                if (StringUtils3.isEqual(fid, "-1")) {
                    isShowAllDept = showOp == 0;
                }
                if (StringUtils3.isEqual(fid, appId)) {
                    isShowAllDept = (showOp == 0);
                    break;
                }
            }
        }

        return isShowAllDept;
    }

    /**
     * Fetches the account's units of type "3" by puid. Each emission from the LiveData reaches
     * onChanged, and only success and error are acted on.
     */
    public void loadData() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        RetrofitProvider.createRetrofitMaybeToken("https://structure.service.example/", true)
                .create(CareApi.class)
                .getUserUnitListByType(puid, "3")
                .observeForever(new Observer<Resource2<TDataListNew<MultipleUnitsInfo>>>() {
                    @Override
                    public void onChanged(Resource2<TDataListNew<MultipleUnitsInfo>> apiResponse) {
                        if (apiResponse.isSuccess()) {
                            LogFacade.createWriter().logger().i(TAG, "loadData...isSuccessful");
                            TDataListNew<MultipleUnitsInfo> result = apiResponse.data;
                            // Only a body whose result is 1 replaces pickUnitList. A null or empty
                            // list returns before any config request, so a later setShowUnitList
                            // returns early.
                            if (result != null && result.getResult() == 1) {
                                pickUnitList = result.getData();
                                if (pickUnitList == null || pickUnitList.size() == 0) {
                                    LogFacade.createWriter().logger().w(TAG, "loadData...pickUnitList is empty");
                                    return;
                                }

                                // Joins the unit fids with commas and skips null units. For
                                // example, fids "12" and "34" build "12,34,".
                                StringBuilder allBuilder = new StringBuilder();
                                for (MultipleUnitsInfo unitsInfo : pickUnitList) {
                                    if (unitsInfo != null) {
                                        allBuilder.append(unitsInfo.getFid());
                                        allBuilder.append(",");
                                    }
                                }

                                // The trailing comma is dropped. The builder is empty only when
                                // every unit was null, and the "" that results is rejected by
                                // loadPickConfigData.
                                String all = allBuilder.length() == 0 ? "" :
                                        allBuilder.substring(0, allBuilder.length() - 1);
                                loadPickConfigData(all);
                            }
                        } else if (apiResponse.isError()) {
                            LogFacade.createWriter().logger().i(TAG, "loadData isError e:" + ErrorMessages.getMessage(apiResponse.throwable));
                        }
                    }
                });
    }

    public final void loadPickConfigData(String unitsIds) {
        if (StringUtils3.isEmpty(unitsIds)) {
            LogFacade.createWriter().w(TAG, "loadPickConfigData fids is empty");
            return;
        }

        // The account's own fid is sent unless the rule below replaces it.
        String fid = AccountManager.getInstance().getAccount().getFid();

        // When the loaded unit ids contain "1385" anywhere, that id replaces the account's own fid
        // in the config request. Only a whole id in the comma-separated list matches, so an id
        // such as "113850" does not.
        if (("," + unitsIds + ",").contains(",1385,")) {
            fid = "1385";
        }

        // Requests all three appids in one call; updatePickConfig then finds each one by
        // findPickConfig.
        RetrofitProvider.createRetrofitMaybeToken("https://structure.service.example/", true)
                .create(CareApi.class)
                .getPickConfig("1000,3000,5000", fid, unitsIds)
                .observeForever(new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> apiResponse) {
                        // Loading emissions are ignored so that only the final success or error is
                        // handled.
                        if (apiResponse.isLoading()) {
                            return;
                        }
                        if (apiResponse.isSuccess()) {
                            // A reply whose result is not 1 parses to "", which updatePickConfig
                            // rejects before writing, so the previous cache and static state stay
                            // in place.
                            String data = parseResultData(apiResponse.data);
                            updatePickConfig(data);
                        } else if (apiResponse.isError()) {
                            LogFacade.createWriter().logger().i(TAG, "loadPickConfigData isError e:" + ErrorMessages.getMessage(apiResponse.throwable));
                        }
                    }
                });
    }

    /**
     * 机构数据设置
     */
    public final void setShowUnitList(final List<MultipleUnitsInfo> showUnitList) {
        // For each unit, the notice pass (pickType 1) and the mail pass (pickType 2) run one after
        // the other. A unit enters a show list when it is type "1" with contacts 1, type "2" with
        // structure 1, or type "3" with any flags. A unit with no AllowConfig for a pass is left
        // out of that pass entirely.
        if (showUnitList == null || showUnitList.size() == 0) {
            LogFacade.createWriter().logger().w(TAG, "setShowUnitList showUnitList,return");
            return;
        }
        LogFacade.createWriter().logger().i(TAG, "setShowUnitList...");
        // The lists are cleared only after the empty check, so an empty input keeps the earlier
        // lists and the earlier fid strings.
        noticeShowUnits.clear();
        mailShowUnits.clear();

        StringBuilder noticeTypeOneBuilder = new StringBuilder();
        StringBuilder noticeTypeTwoBuilder = new StringBuilder();
        StringBuilder mailTypeOneBuilder = new StringBuilder();
        StringBuilder mailTypeTwoBuilder = new StringBuilder();

        for (MultipleUnitsInfo unitsInfo : showUnitList) {
            if (unitsInfo == null) {
                continue;
            }

            String fid = unitsInfo.getFid();
            String type = unitsInfo.getType();
            // Reads ContactTabConfig.secondAuthList, so it reflects the notice config most
            // recently applied.
            AllowConfig config = getAllowConfig2(fid, 1);
            if (config != null) {
                int contacts = config.getContacts();
                int structure = config.getStructure();
                if ((StringUtils3.isEqual(type, "1") && (contacts == 1)) ||
                        (StringUtils3.isEqual(type, "2") && (structure == 1)) ||
                        StringUtils3.isEqual(type, "3")) {
                    noticeShowUnits.add(unitsInfo);
                }

                // Fid "1385" goes only into the structure string, whatever its type or flags, but
                // only when a config was found. A type "1" unit with that fid still enters the
                // show list, yet is left out of the contact string.
                if (StringUtils3.isEqual(fid, "1385")) {
                    noticeTypeTwoBuilder.append(fid);
                    noticeTypeTwoBuilder.append(",");
                } else if (StringUtils3.isEqual(type, "1") && (contacts == 1)) {
                    noticeTypeOneBuilder.append(fid);
                    noticeTypeOneBuilder.append(",");
                } else if (StringUtils3.isEqual(type, "2") && (structure == 1)) {
                    noticeTypeTwoBuilder.append(fid);
                    noticeTypeTwoBuilder.append(",");
                } else if (StringUtils3.isEqual(type, "3")) {
                    // A type "3" unit may go into both strings. For example, contacts 1 with
                    // structure 0 puts its fid in the contact string only; with both 0 it appears
                    // in the show list but in neither string.
                    if ((contacts == 1) && (structure == 1)) {
                        noticeTypeOneBuilder.append(fid);
                        noticeTypeOneBuilder.append(",");
                        noticeTypeTwoBuilder.append(fid);
                        noticeTypeTwoBuilder.append(",");
                    } else if (contacts == 1) {
                        noticeTypeOneBuilder.append(fid);
                        noticeTypeOneBuilder.append(",");
                    } else if (structure == 1) {
                        noticeTypeTwoBuilder.append(fid);
                        noticeTypeTwoBuilder.append(",");
                    }
                }
            }

            // Mirrors the notice pass with the OrgAuthDefaults list, so the same unit can pass one
            // channel and fail the other.
            AllowConfig mailConfig = getAllowConfig2(fid, 2);
            if (mailConfig != null) {
                int contacts = mailConfig.getContacts();
                int structure = mailConfig.getStructure();
                if ((StringUtils3.isEqual(type, "1") && (contacts == 1)) ||
                        (StringUtils3.isEqual(type, "2") && (structure == 1)) ||
                        StringUtils3.isEqual(type, "3")) {
                    mailShowUnits.add(unitsInfo);
                }

                if (StringUtils3.isEqual(fid, "1385")) {
                    mailTypeTwoBuilder.append(fid);
                    mailTypeTwoBuilder.append(",");
                } else if (StringUtils3.isEqual(type, "1") && (contacts == 1)) {
                    mailTypeOneBuilder.append(fid);
                    mailTypeOneBuilder.append(",");
                } else if (StringUtils3.isEqual(type, "2") && (structure == 1)) {
                    mailTypeTwoBuilder.append(fid);
                    mailTypeTwoBuilder.append(",");
                } else if (StringUtils3.isEqual(type, "3")) {
                    if ((contacts == 1) && (structure == 1)) {
                        mailTypeOneBuilder.append(fid);
                        mailTypeOneBuilder.append(",");
                        mailTypeTwoBuilder.append(fid);
                        mailTypeTwoBuilder.append(",");
                    } else if (contacts == 1) {
                        mailTypeOneBuilder.append(fid);
                        mailTypeOneBuilder.append(",");
                    } else if (structure == 1) {
                        mailTypeTwoBuilder.append(fid);
                        mailTypeTwoBuilder.append(",");
                    }
                }
            }
        }

        // Each string drops its trailing comma, so "12,34," becomes "12,34", and an empty builder
        // gives "".
        noticeContactFids = noticeTypeOneBuilder.length() == 0 ? "" :
                noticeTypeOneBuilder.substring(0, noticeTypeOneBuilder.length() - 1);
        noticeStructureFids = noticeTypeTwoBuilder.length() == 0 ? "" :
                noticeTypeTwoBuilder.substring(0, noticeTypeTwoBuilder.length() - 1);
        mailContactFids = mailTypeOneBuilder.length() == 0 ? "" :
                mailTypeOneBuilder.substring(0, mailTypeOneBuilder.length() - 1);
        mailStructureFids = mailTypeTwoBuilder.length() == 0 ? "" :
                mailTypeTwoBuilder.substring(0, mailTypeTwoBuilder.length() - 1);
    }

    /**
     * Only stores the value; nothing in this class recomputes anything from it.
     */
    public void setPickType(int type) {
        pickType = type;
    }
}
