/*
 * Keeps the signed-in account's local contact data in step with the server: the unit list, each
 * unit's departments, its people and the person–department links, plus a special-care list held
 * both in memory and in a database. A full sync starts at initUnitAndDeptData, which fetches the
 * unit list, appends the team pseudo-unit with fid -1, prunes data of units no longer listed, then
 * calls getContactByFid for each unit. getContactByFid fetches departments, then either a paged
 * full load of people and links or a paged replay of change logs, chosen by per-unit progress
 * flags in SharedPreferences keyed by puid and fid. The static syncing flag and the per-instance
 * isLoading flag keep overlapping runs apart, and getInstance builds a new instance whenever the
 * account puid differs.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.care.SpecialCareDao;
import app.config3.AppSecretConfig;
import app.content.GsonHolder;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactMultipleUnitsDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;
import app.contacts.api.CareApi;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;
import com.google.gson.reflect.TypeToken;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.ContextHelper;
import com.elnoren.dao.care.SpecialCareDatabase;
import com.elnoren.dao.care.SpecialCareInfo;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.bean.CataPersons;
import com.elnoren.study.contacts.bean.IncrementalUpdatePerson;
import com.elnoren.study.contacts.bean.TPersonList;
import com.elnoren.study.contacts.bean.UserUnitInfo;
import com.elnoren.study.contacts.event.UpdateContactEvent;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.gartetor.loader.OffsetData;
import com.gartetor.loader.OffsetDataList;
import com.gartetor.task.TaskListener;
import com.gartetor.to.DeptPh;
import com.gartetor.to.DeptUnit;
import com.gartetor.to.PagesOffset;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;
import com.gartetor.to.TMsg_New;
import com.gartetor.util.NumberUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录管理器
 */
public class ContactManager {
    public static final String LOG_TAG = "ContactManager";

    /**
     * Static, so it is shared by every instance. It is set during a full sync or a single-unit
     * load and cleared when either finishes, and getContactsLiveData, loadTeamContacts and
     * initUnitAndDeptData read it to avoid starting another run.
     */
    public static boolean syncing = false;
    /**
     * Replaced by getInstance whenever the current account puid differs from the one it was built
     * with, and cleared by resetInstance.
     */
    public static ContactManager instance;

    public static final String TEAM_DEPT_MD5_KEY = "sp_key_teamDept_md5";
    /**
     * Suffix of the per-unit department md5 key: for puid p1 and fid 12 the key is
     * p1_12sp_key_unitsDept_md5. The department fetch sends the stored value and refreshes it from
     * each response's mcode; clearLocalFlags and loadTeamContacts remove it.
     */
    public static final String UNITS_DEPT_MD5_KEY = "sp_key_unitsDept_md5";

    /**
     * Suffixed to puid_ to record whether the first full sync succeeded; syncContactData runs a
     * full sync only while this reads false.
     */
    public static final String THIRD_SYNC_KEY = "third_syncContact";
    /**
     * Prefixed to a uid. insertCareListToDb writes this key after storing the fetched list, and
     * loadCareList treats its presence as already fetched unless a refresh is requested.
     */
    public static final String CARE_LIST_KEY_PREFIX = "sp_key_care_list_";
    /**
     * Holds the JSON unit list written by saveAddressbookConfig; isAddressBookUnit reads it back
     * to decide which server API family a unit uses.
     */
    public static final String UNIT_CONFIG_INFOS_KEY = "sp_tag_unit_config_infos";

    // 分页加载相关常量
    public static final int PAGE_SIZE = 1000;

    // 增量更新 分页常量
    public static final int INCREMENTAL_PAGE_SIZE = 300;

    //部门的条数
    public static final int DEPT_PAGE_SIZE = 1000;

    /**
     * 团队单位的fid
     */
    public static final String TEAM_UNIT_FID = "-1";

    /**
     * DAO singletons taken in the constructor; every sync method writes department, person, unit
     * and link rows through these four.
     */
    public ContactDepartmentDao departmentDao;
    public ContactPersonDao personDao;
    public ContactMultipleUnitsDao multipleUnitsDao;
    public PersonsDeptsDao personsDeptsDao;

    /**
     * The application context when the instance comes from getInstance.
     */
    public Context context;
    /**
     * Account the instance was built for. Every SharedPreferences key written here starts with it,
     * and the paged loops compare it with the current account so they stop once the user has
     * switched.
     */
    public String puid;

    // 使用LiveData来跟踪通讯录数据同步结果
    public MutableLiveData<Boolean> syncResult = new MutableLiveData<>();

    /**
     * 特别关注  存放特别关注的人
     */
    public CopyOnWriteArrayList<SpecialCareInfo> careList = new CopyOnWriteArrayList<>();

    /**
     * Takes the DAO singletons, then starts a background load of the stored special-care rows into
     * careList, so the list can still be empty right after construction.
     */
    public ContactManager(Context context, String puid) {
        this.context = context;
        this.puid = puid;

        departmentDao = ContactDepartmentDao.getInstance(context);
        personDao = ContactPersonDao.getInstance(context);
        multipleUnitsDao = ContactMultipleUnitsDao.getInstance(context);
        personsDeptsDao = PersonsDeptsDao.getInstance(context);

        //初始化特别关注的人
        initCareList();
    }

    /**
     * 获取单例
     */
    public static ContactManager getInstance(Context context) {
        // Compares the stored puid with the current account's so an account switch yields a new
        // instance with its own key prefix; storing the application context keeps the singleton
        // from holding an Activity.
        String currentPuid = AccountManager.getInstance().getAccount().getPuid();
        if (instance == null || !TextUtils.equals(instance.puid, currentPuid)) {
            instance = new ContactManager(context.getApplicationContext(), currentPuid);

            LogFacade.createWriter().getLogger().info(LOG_TAG, "instance.mPuid = " + instance.puid + " ;p=" + currentPuid);
        }
        return instance;
    }

    /**
     * 是否通讯录模式
     * 内容全部从通讯录而来
     * 以别于 内容从 拆分的 联系人表而来
     */
    public static boolean isAddressBookUnit(String id) {
        // Parses the unit config JSON saved by saveAddressbookConfig and returns true only for an
        // entry whose fid equals the numeric id and whose addressbook data type is 1; an empty
        // store, a parse error or no match gives false. For id "12" and a saved entry with fid 12
        // and type 1 the result is true, and buildPersonsUrl, getUnitDepartmentListUrl,
        // getContactByFid and updatePersonsFromCustom then use the address-book endpoints.
        try {
            List<UnitConfigInfo> infoList = new ArrayList<>();
            String savedJson = SharedPrefsUtils.getString6(ContextHelper.getContext(), UNIT_CONFIG_INFOS_KEY, "");
            if (!TextUtils.isEmpty(savedJson)) {
                Type type = new TypeToken<List<UnitConfigInfo>>() {
                }.getType();
                List<UnitConfigInfo> temp = GsonHolder.gson().fromJson(savedJson, type);
                if (temp != null) {
                    infoList.addAll(temp);
                }
            }
            for (UnitConfigInfo info : infoList) {
                if (info == null) {
                    continue;
                }

                if (info.getFid() == NumberUtils.toInt(id) && info.getAddressbookDataType() == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogFacade.createWriter().getLogger().info(LOG_TAG, "isAddressBookDataType unitFid=" + id + ",e1= " + e);
        }
        return false;
    }


    /**
     * 统计部门的人数
     */
    private Boolean countDeptPersons(String fid) {
        // Gets a per-department person count map from the link table for this unit and hands it to
        // UnitDeptCountManager. An empty fid returns false without counting. It runs on the retry
        // job started by countDeptPersonsAsync.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "countDeptsPersonByFid  startTime = " + fid);
        if (TextUtils.isEmpty(fid)) {
            return false;
        }
        Map<String, Integer> deptTotalCountMap = personsDeptsDao.countPersonsByDept(fid);
        UnitDeptCountManager.getInstance(context).calUnitDeptUserCount(fid, deptTotalCountMap, true);
        LogFacade.createWriter().getLogger().info(LOG_TAG, "countDeptsPersonByFid  endTime = " + fid + " count = " + deptTotalCountMap);
        return true;
    }

    /**
     * Fetches the units that carry privacy config for this puid and marks each matching local unit
     * row with isOpenUnit "1"; rows without a match are left as they are. It returns false on
     * request or parse failure, a result other than 1, a missing list, or an empty local unit
     * table, which is why getUserUnitList starts it only after inserting the units.
     */
    private Boolean syncSchoolPrivacyConfig() {
        LogFacade.createWriter().getLogger().info(LOG_TAG, "start getSchoolPrivacyConfig....");
        String url = String.format("https://user.api.example/apis/school/getSchoolPrivacyConfig?puid=%s", puid);
        OffsetDataList<UserUnitInfo> data = null;
        try {
            AppSecretConfig appSecretConfig = new AppSecretConfig();
            String res = HttpHelper.getTextWithInterceptor(url, appSecretConfig.build());
            data = GsonHolder.gson().fromJson(res, new TypeToken<OffsetDataList<UserUnitInfo>>() {
            }.getType());
        } catch (Exception e) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "getSchoolPrivacyConfig e=" + e);
        }
        if (data == null || data.getResult() != 1) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "getSchoolPrivacyConfig data.getResult is error");
            return false;
        }

        OffsetData<UserUnitInfo> offsetData = data.getData();
        if (offsetData == null || offsetData.getList() == null) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "getSchoolPrivacyConfig data.getData is empty");
            return false;
        }
        List<UserUnitInfo> userUnits = offsetData.getList();
        List<MultipleUnitsInfo> multipleUnitsInfos = multipleUnitsDao.getAll();
        if (multipleUnitsInfos == null || multipleUnitsInfos.isEmpty()) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "getSchoolPrivacyConfig multipleUnitsInfos is empty");
            return false;
        }
        // The stored String fid is compared with the response fid turned into a string, so local
        // "12" matches response fid 12; the inner break stops at the first match, so each row is
        // updated at most once.
        for (int i = 0; i < multipleUnitsInfos.size(); i++) {
            MultipleUnitsInfo multipleUnitsInfo = multipleUnitsInfos.get(i);
            String fid = multipleUnitsInfo.getFid();
            for (int k = 0; k < userUnits.size(); k++) {
                UserUnitInfo item = userUnits.get(k);
                if (TextUtils.equals(fid, "" + item.getFid())) {
                    multipleUnitsInfo.setIsOpenUnit("1");
                    multipleUnitsDao.update(multipleUnitsInfo);
                    break;
                }
            }
        }
        LogFacade.createWriter().getLogger().info(LOG_TAG, "end getSchoolPrivacyConfig....");
        return true;
    }

    /**
     * 重置单例
     */
    public static void resetInstance() {
        // The next getInstance call then builds a new manager, which also restarts the
        // special-care load.
        instance = null;
    }


    /**
     * 删除该单位下人员的记录
     */
    public final void removeCarePersons(String fid) {
        // Collects the uids linked to this fid through getPersonUidsByFid, which leaves a trailing
        // comma, strips that comma and deletes the person rows for the list; uids a and b become
        // the argument "a,b". Nothing is deleted when the unit has no links.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getPersonUidsByFid(fid));
        if (!TextUtils.isEmpty(stringBuffer.toString())) {
            if (stringBuffer.substring(stringBuffer.length() - 1, stringBuffer.length()).equals(",")) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1); //去掉最后的 ","
            }
            if (personDao != null) {
                personDao.deleteByUids(stringBuffer.toString());
            }
        }
    }


    /**
     * 特别关注list
     */
    public List<SpecialCareInfo> getCareList() {
        // Returns the live list itself, not a copy; because it is a CopyOnWriteArrayList, callers
        // can iterate it while replaceCareList or the add and delete methods change it.
        if (careList == null) {
            careList = new CopyOnWriteArrayList<>();
        }
        return careList;
    }


    /**
     * 从服务器获取 特别关注
     */
    public final void fetchCareList(final String uid, String offsetValue, List<SpecialCareInfo> allData) {
        // Pages through the special-care list, appending each page to allData and calling itself
        // with the page's lastValue until lastPage is 1 or no lastValue comes back; only then are
        // the collected rows written to the database and swapped into careList. A failed or non-1
        // response on any page ends the chain and leaves both stores unchanged. Because it uses
        // LiveData.observeForever, it must be called on the main thread.
        LogFacade.createWriter().getLogger().info(LOG_TAG, uid + "=getCareListFormService=" + offsetValue);
        CareApi api = RetrofitProvider.createTokenRetrofit("https://im.api.example/").create(CareApi.class);
        api.getFansList(uid, offsetValue).observeForever(new Observer<Resource2<TDataList<SpecialCareInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<SpecialCareInfo>> rep) {
                if (rep.isSuccess()) {
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "getCareListFormService...isSuccessful");
                    TDataList<SpecialCareInfo> tDataList = rep.data;
                    if (tDataList != null) {
                        if (tDataList.getResult() == 1) {
                            TList<SpecialCareInfo> tList = tDataList.getData();
                            if (tList != null) {
                                List<SpecialCareInfo> list = tList.getList();
                                if (list != null) {
                                    allData.addAll(list);
                                    LogFacade.createWriter().getLogger().log("getCareListFormService allData.size list= " + list.size());
                                }
                                LogFacade.createWriter().getLogger().log("getCareListFormService allData.size = " + allData.size() +
                                    ";= getLastPage=" + tList.getLastPage());
                                // Example: a page with lastPage 0 and lastValue v requests again
                                // with v; a page with lastPage 1 ends the chain and saves
                                // everything collected so far.
                                if (tList.getLastPage() != 1 && !TextUtils.isEmpty(tList.getLastValue())) {
                                    fetchCareList(uid, tList.getLastValue(), allData);
                                } else {
                                    insertCareListToDb(uid, allData);
                                    replaceCareList(allData);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 进行数据请求
     */
    public final boolean getContactByFid(String unitFid) {
        // Fetches departments first, then people and links; the return value comes from
        // updatePersonDeptRelation alone. For real units the department head counts are then
        // recomputed in the background, but if the account changed in the meantime the method
        // returns false before that step.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "getContactByFid unitFid start = " + unitFid);
        //判断是否是要走新的单位模式的水源
        if (isAddressBookUnit(unitFid)) {
            //走通讯录的单位和部门模式
            getDeptFromStructure(unitFid);
        } else {
            //走之前contact的单位和部门
            getDeptFromContact(unitFid);
        }

        //处理人员和部门的关系数据
        boolean isSuccess = updatePersonDeptRelation(unitFid);
        LogFacade.createWriter().getLogger().info(LOG_TAG, unitFid + ",getContactByFid--- retValue=" + isSuccess);

        //不是团队,人数统计
        if (!TextUtils.equals(TEAM_UNIT_FID, unitFid)) {
            // The account check keeps counting from running against data for a user who is no
            // longer signed in.
            if (!TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
                return false;
            }
            countDeptPersonsAsync(unitFid);
        }
        LogFacade.createWriter().getLogger().info(LOG_TAG, "getContactByFid unitFid end = " + unitFid);
        return isSuccess;
    }

    /**
     * 登陆时部门的数据  老的contact的接口
     */
    public final boolean getDeptFromContact(String unitFid) {
        // Page-numbered department fetch from the older API, for a unit or, with fid -1, for the
        // custom team departments. The first page reports the total page count in ph, and the loop
        // then requests pages 2 to total. A null response returns false; a result other than 1 or
        // missing data ends the method, returning true only for result 2.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "getDeptFromContact start ....id=" + unitFid);

        // The stored md5 goes only with page 1; later pages pass an empty string.
        String deptmd5 = SharedPrefsUtils.getString6(context, puid + "_" + unitFid + UNITS_DEPT_MD5_KEY, "");

        // 分页参数
        int pageNum = 1;
        // Stays 0 if page 1 has no ph, so the do-while runs one page: pageNum becomes 2 and 2 <= 0
        // fails. With ph.pageNum 3 it fetches pages 1, 2 and 3.
        int total = 0;
        do {
            ContactsListLoaderV2<ListContactsDepartmentInfo> loader = new ContactsListLoaderV2<>(context);
            String deptsUrl;
            if (TextUtils.equals(TEAM_UNIT_FID, unitFid)) {
                //获取自定义部门的接口
                deptsUrl = ApiUrls.getDeptsUrl(puid, "custom", unitFid, pageNum, DEPT_PAGE_SIZE, pageNum == 1 ? deptmd5 : "");
            } else {
                //获取指定组织的接口
                deptsUrl = ApiUrls.getDeptsUrl(puid, "unit", unitFid, pageNum, DEPT_PAGE_SIZE, pageNum == 1 ? deptmd5 : "");
            }
            LogFacade.createWriter().getLogger().debug(LOG_TAG, "getDeptFromContact url = " + deptsUrl);
            TMsgList2<ListContactsDepartmentInfo> tMsgList = loader.loadList(deptsUrl, ListContactsDepartmentInfo.class);
            if (tMsgList == null) {
                LogFacade.createWriter().getLogger().warn(LOG_TAG, "getDeptFromContact tMsgList is null");
                return false;
            }
            int result = tMsgList.getResult();
            ListContactsDepartmentInfo info = tMsgList.getData();
            if (result == 1 && info != null) {
                if (pageNum == 1) {
                    DeptPh deptPh = info.getPh();
                    if (deptPh != null) {
                        total = deptPh.getPageNum();
                    }
                }
                List<ContactsDepartmentInfo> deptsTemp = info.getDepts();
                List<ContactsDepartmentInfo> listDept = new ArrayList<>();
                if (deptsTemp != null) {
                    listDept.addAll(deptsTemp);
                } else {
                    LogFacade.createWriter().getLogger().warn(LOG_TAG, "此单位下无部门数据..delete");
                }

                // Each department is stamped with the unit's name, or an empty string when that
                // name is empty, before insertion.
                DeptUnit unit = info.getUnit();
                if (unit != null) {
                    for (int i = 0; i < listDept.size(); i++) {
                        listDept.get(i).setUnit(TextUtils.isEmpty(unit.getName()) ? "" : unit.getName());
                    }
                }

                // The old rows are deleted only after page 1 comes back with result 1, so a failed
                // first request keeps them, and the table is rebuilt instead of merged.
                if (pageNum == 1) {
                    boolean delete;
                    if (TextUtils.equals(TEAM_UNIT_FID, unitFid)) {
                        delete = departmentDao.deleteCustomDepts();
                    } else {
                        delete = departmentDao.deleteUnitDept(unitFid);
                    }
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "getDeptFromContact deleteUnitDept = " + delete);
                }

                if (listDept.size() > 0) {
                    boolean insert = departmentDao.insertAll(listDept);
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "getDeptFromContact insertAll = " + insert + "; listDept.size = " + listDept.size());
                }

                // A positive lastUpdateTime is stored under puid_fid_flag.
                Long flag = info.getLastUpdateTime();
                if (flag > 0) {
                    SharedPrefsUtils.putString2(context, puid + "_" + unitFid + "_flag", String.valueOf(flag));
                }


                // The new mcode is stored on each page, so the next sync sends it.
                if (!TextUtils.isEmpty(info.getMcode())) {
                    deptmd5 = info.getMcode();
                    SharedPrefsUtils.putString2(context, puid + "_" + unitFid + UNITS_DEPT_MD5_KEY, deptmd5);
                }
            } else {
                LogFacade.createWriter().getLogger().warn(LOG_TAG, "getDeptFromContact tMsgList data  or result=" + result);
                return result == 2;
            }
            pageNum++;
        } while (pageNum <= total);

        LogFacade.createWriter().getLogger().info(LOG_TAG, "getDeptFromContact end ....id=" + unitFid);
        return true;
    }

    /**
     * 对应 通讯录模式 的部门接口
     */
    public final boolean getDeptFromStructure(String unitFid) {
        // Offset-based department fetch for address-book units: each response's lastValue becomes
        // the next request's offset, and the loop ends when lastPage is 1. Unlike
        // getDeptFromContact, the latest md5 goes with every request. A null response returns
        // false; result 2 counts as success and any other failing result as failure, with rows
        // from earlier pages kept.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "getDeptFromStructure unitFid = " + unitFid);
        String deptsMd5 = SharedPrefsUtils.getString6(context, puid + "_" + unitFid + UNITS_DEPT_MD5_KEY, "");
        // 分页参数
        long offsetValue = 0;
        ContactDepartmentInfo info;
        do {
            ContactsListLoaderV2<ContactDepartmentInfo> loader = new ContactsListLoaderV2<>(context);
            //从通讯录请求指定单位下的部门
            String url = ApiUrls.getDepts4ClientUrl(puid, "unit", unitFid, offsetValue, DEPT_PAGE_SIZE, deptsMd5);
            TMsgList2<ContactDepartmentInfo> tMsgList2 = loader.loadList(url, ContactDepartmentInfo.class);
            if (tMsgList2 == null) {
                LogFacade.createWriter().getLogger().warn(LOG_TAG, "getDeptFromStructure tMsgList is null");
                return false;
            }
            int result = tMsgList2.getResult();
            info = tMsgList2.getData();
            if (result == 1 && info != null) {
                List<ContactsDepartmentInfo> deptsTemp = info.getDepts();
                List<ContactsDepartmentInfo> listDept = new ArrayList<>();
                if (deptsTemp != null) {
                    listDept.addAll(deptsTemp);
                } else {
                    LogFacade.createWriter().getLogger().warn(LOG_TAG, "getDeptFromStructure 此单位下无部门数据..delete");
                }

                DeptUnit unit = info.getUnit();
                if (unit != null) {
                    for (int i = 0; i < listDept.size(); i++) {
                        listDept.get(i).setUnit(TextUtils.isEmpty(unit.getName()) ? "" : unit.getName());
                    }
                }

                // For fid -1 the department table is left as it is; only the md5 below is updated.
                if (!TextUtils.equals(TEAM_UNIT_FID, unitFid)) {
                    // Offset 0 marks the first page, so this unit's existing rows are cleared
                    // once, before the first insert.
                    if (Long.valueOf(offsetValue) == 0) {
                        boolean delete = departmentDao.deleteUnitDept(unitFid);
                        LogFacade.createWriter().getLogger().info(LOG_TAG, "getDeptFromStructure deleteUnitDept = " + delete);
                    }
                    if (listDept.size() > 0) {
                        boolean insert = departmentDao.insertAll(listDept);
                        LogFacade.createWriter().getLogger().info(LOG_TAG, "getDeptFromStructure insertAll = " + insert + "; listDept.size =" + listDept.size());
                    }
                    Long flag = info.getLastUpdateTime();
                    if (flag > 0) {
                        SharedPrefsUtils.putString2(context, puid + "_" + unitFid + "_flag", String.valueOf(flag));
                    }
                }

                if (!TextUtils.isEmpty(info.getMcode())) {
                    deptsMd5 = info.getMcode();
                    SharedPrefsUtils.putString2(context, puid + "_" + unitFid + UNITS_DEPT_MD5_KEY, deptsMd5);
                }
            } else {
                LogFacade.createWriter().getLogger().warn(LOG_TAG, "getDeptFromStructure tMsgList data or result=" + result);
                return result == 2;
            }

            // info is non-null here because the failure branch has returned; its lastValue becomes
            // the next offset and its lastPage decides whether the loop continues.
            offsetValue = info.getLastValue();
            LogFacade.createWriter().getLogger().info(LOG_TAG, "getDeptFromStructure offsetValue = " + offsetValue);
        } while (info.getLastPage() != 1);

        return true;
    }

    /**
     * 获取部门下面的人员id
     */
    public final String getPersonUidsOfDepts(List<ContactsDepartmentInfo> listRemove) {
        // Joins the uids of every link row under each listed department into one comma-separated
        // string, skipping null departments and ones without an id, then drops the trailing comma.
        // A uid linked to two listed departments appears twice: departments A with u1, u2 and B
        // with u2 give "u1,u2,u2". Returns an empty string when nothing matches.
        StringBuilder per_deptStr = new StringBuilder();
        for (int i = 0; i < listRemove.size(); i++) {
            ContactsDepartmentInfo deptInfo = listRemove.get(i);

            if (deptInfo == null || TextUtils.isEmpty(deptInfo.getId())) {
                continue;
            }
            String deptId = deptInfo.getId();
            if (personsDeptsDao != null) {
                List<PersonsDeptsInfo> deptsInfos = personsDeptsDao.queryByDeptId(deptId);
                if (deptsInfos != null && deptsInfos.size() > 0) {
                    for (int j = 0; j < deptsInfos.size(); j++) {
                        //获取关系中人的uid
                        PersonsDeptsInfo deptsInfo = deptsInfos.get(j);
                        per_deptStr.append(deptsInfo.getUid() + ",");
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(per_deptStr.toString())) {
            if (per_deptStr.substring(per_deptStr.length() - 1, per_deptStr.length()).equals(",")) {
                per_deptStr.deleteCharAt(per_deptStr.length() - 1); //去掉最后的 ","
            }
        }

        return per_deptStr.toString();
    }

    /**
     * 根据模式，拼接好url
     */
    public final String buildPersonsUrl(String puid, String fid, int pageSize, long offsetValue, String lastAuxValue) {
        // Picks the address-book link endpoint or the older one by isAddressBookUnit; both take
        // the same paging arguments, and getPersonsDeptsData parses either response with the same
        // JSON fields.
        String url;
        //直接走通讯录的单位和部门模式
        if (isAddressBookUnit(fid)) {
            url = ApiUrls.getUsersDeptsClientUrl(puid, fid, pageSize, offsetValue, lastAuxValue);
        } else {
            //之前contact的单位和部门
            url = ApiUrls.getUsersDeptsUrl(puid, fid, pageSize, offsetValue, lastAuxValue);
        }
        return url;
    }

    /**
     * 根据fid获取所有人员的uid
     */
    public final String getPersonUidsByFid(String fid) {
        // Unlike getPersonUidsOfDepts, this keeps the trailing comma ("u1,u2,"); removeCarePersons
        // strips it.
        StringBuilder uidStr = new StringBuilder();
        List<PersonsDeptsInfo> listPersonDept = personsDeptsDao.queryByPpath("", fid);
        if (listPersonDept != null && listPersonDept.size() > 0) {
            for (int i = 0; i < listPersonDept.size(); i++) {
                PersonsDeptsInfo deleteInfo = listPersonDept.get(i);
                uidStr.append(deleteInfo.getUid() + ",");
            }
        }
        return uidStr.toString();
    }

    /**
     * Loads one page of person–department links and recurses for the next. A lastValue of 0 marks
     * the first page, which first deletes all links of the unit, so passing a saved offset from
     * updatePersonDeptRelation resumes an interrupted load without wiping what is stored. Each
     * stored page saves its offsets, so the stored position follows the last page written. Network
     * failures and non-1 results are reported to ErrorReporter and return false, as do JSON
     * errors.
     */
    public final boolean getPersonsDeptsData(String fid, int pageSize, long lastValue, String lastAuxValue) {
        LogFacade.createWriter().getLogger().info(LOG_TAG, "getPersonsDeptsData.. fid = " + fid + ",offsetValue=" + lastValue);

        boolean success = true;
        String personsDeptsUrl = buildPersonsUrl(puid, fid, pageSize, lastValue, lastAuxValue);

        LogFacade.createWriter().getLogger().info(LOG_TAG, "getPersonsDeptsData apiUrl==" + personsDeptsUrl);

        String res = null;
        try {
            res = HttpHelper.getText(personsDeptsUrl);
        } catch (Exception e) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "getPersonsDeptsData = " + e);
            ErrorReporter.getInstance().reportUrlError(personsDeptsUrl, e.getMessage() + "");
            return false;
        }

        if (TextUtils.isEmpty(res)) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "getPersonsDeptsData response is null");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(res);
            int result = jsonObject.optInt("result");
            if (result != 1) {
                String errMsg = jsonObject.optString("errorMsg", "");
                LogFacade.createWriter().getLogger().error(LOG_TAG, "getPersonsDeptsData errorMsg = " + errMsg + ",result=" + result);
                ErrorReporter.getInstance().reportUrlError(personsDeptsUrl, errMsg);
                return false;
            }

            JSONObject joData = jsonObject.optJSONObject("data");
            if (joData == null) {
                LogFacade.createWriter().getLogger().warn(LOG_TAG, "getPersonsDeptsData joData is null ");
                return false;
            }

            int pageValue = joData.optInt("lastPage");
            JSONArray jaList = joData.optJSONArray("list");
            //是否保存成功
            boolean isInserSucceed = false;
            if (jaList != null) {
                List<PersonsDeptsInfo> listPersonsDept = new ArrayList<PersonsDeptsInfo>();
                listPersonsDept = GsonHolder.gson().fromJson(jaList.toString(), new TypeToken<List<PersonsDeptsInfo>>() {
                }.getType());

                //第一页时，先删除 再插入
                if (lastValue == 0) {
                    // fid must be a decimal integer such as 12, or -1 for the team.
                    boolean isSuccess = personsDeptsDao.deleteByUnitFid(Integer.parseInt(fid));
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "getPersonsDeptsData...delete=" + isSuccess + ",fid=" + fid);
                }

                // An empty page counts as stored only when it is also the last page; an empty page
                // with lastPage other than 1 leaves isInserSucceed false, and the method returns
                // false.
                if (listPersonsDept != null && listPersonsDept.size() > 0) {
                    boolean insertAll = personsDeptsDao.insertAll(listPersonsDept, fid, true);
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "getPersonsDeptsData.insertAll = " + insertAll + "; size = " + listPersonsDept.size());
                    isInserSucceed = insertAll;
                } else {
                    //已经是最后一页
                    if (pageValue == 1) {
                        isInserSucceed = true;
                        success = true;
                    }
                }
            } else {
                success = false;
            }

            LogFacade.createWriter().getLogger().info(LOG_TAG, "getPersonsDeptsData isInserSucceed===" + isInserSucceed);

            if (isInserSucceed) {
                String offsetAuxValue = joData.optString("lastAuxValue");
                // optLong and optString give 0 and "" when a field is absent, and either value
                // stops the recursion below.
                long offsetValue = joData.optLong("lastValue");
                long lastGetTime = joData.optLong("lastGetTime");
                if (lastGetTime > 0) {
                    SharedPrefsUtils.putValue(context, puid + "_" + fid + "relation_lastGetTime", lastGetTime);
                }

                SharedPrefsUtils.putValue(context, puid + "_" + fid + "relation_lastValue", offsetValue);
                SharedPrefsUtils.putString2(context, puid + "_" + fid + "relation_offsetAuxValue", offsetAuxValue);
                // Recursion continues only when more pages remain and the server supplies both a
                // non-empty aux value and a positive offset; later pages always use PAGE_SIZE
                // (1000), whatever the first call passed. The deepest page's result is returned.
                if (pageValue != 1 && !TextUtils.isEmpty(offsetAuxValue) && offsetValue > 0) {
                    return getPersonsDeptsData(fid, PAGE_SIZE, offsetValue, offsetAuxValue);
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            LogFacade.createWriter().getLogger().info(LOG_TAG, "getPersonsDeptsData e = " + e);
            return false;
        }

        // Reached only after a stored last page, so it returns true.
        return success;
    }

    /**
     * Runs the privacy sync on a retry job, so getUserUnitList returns without waiting for that
     * request; its result is not used.
     */
    public final void syncSchoolPrivacyConfigAsync() {
        JobFactory.createRetryJob()
            .submit(() -> syncSchoolPrivacyConfig())
            .execute();
    }

    /**
     * Chooses the change-log endpoint used by incrementalUpdateByUnit: structure logs for
     * address-book units, the older unit, department and user logs for the rest.
     */
    public final String getUnitDepartmentListUrl(String puid, String unitFid, int pageSize, long offsetValue, String offsetAuxValue) {
        String structureTree;
        if (isAddressBookUnit(unitFid)) {
            LogFacade.createWriter().getLogger().info(LOG_TAG, "getUnitDepartmentListUrlStructureyd = " + unitFid);
            structureTree = ApiUrls.structureUnitDeptLogsUrl(puid, unitFid, pageSize, offsetValue, offsetAuxValue);
        } else {
            LogFacade.createWriter().getLogger().info(LOG_TAG, "getUnitDepartmentListUrl = " + unitFid);
            structureTree = ApiUrls.unitDeptUserLogsUrl(puid, unitFid, pageSize, offsetValue, offsetAuxValue);
        }
        return structureTree;
    }

    /**
     * 从网络获取用户的单位组织数据
     */
    public final List<MultipleUnitsInfo> getUserUnitList() {
        // Fetches the account's units. A null response or a result other than 1 returns null,
        // which initUnitAndDeptData treats as a failed sync. An empty list returns an empty list
        // and leaves the local unit table alone, sending initUnitAndDeptData down its clean-up
        // branch. Otherwise the unit table is replaced wholesale and the privacy sync starts,
        // which needs those rows to be present.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "getUserUnitList start----- ");
        final String url = ApiUrls.rosterUnitListUrl(puid, "contacts");

        ContactsListLoader<MultipleUnitsInfo> loader = new ContactsListLoader<>(context);
        TMsgList<MultipleUnitsInfo> rep = loader.loadList(url, MultipleUnitsInfo.class);

        if (rep == null || rep.getResult() != 1) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "getUserUnitList rep is error,return");
            return null;
        }

        List<MultipleUnitsInfo> listMultipUnits = new ArrayList<MultipleUnitsInfo>();
        List<MultipleUnitsInfo> list_mu = rep.getMsg();

        if (list_mu == null || list_mu.size() == 0) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "getUserUnitList list_mu is empty,return");
            return listMultipUnits;
        }
        listMultipUnits.addAll(list_mu);

        boolean delAll = multipleUnitsDao.deleteAll();
        boolean insertAll = multipleUnitsDao.insertAll(listMultipUnits);

        LogFacade.createWriter().getLogger().info(LOG_TAG, "getUserUnitList deleteAll=" + delAll + ",insertAll=" + insertAll + ",size=" + listMultipUnits.size());

        //查询隐私设置，更新DB
        syncSchoolPrivacyConfigAsync();
        return listMultipUnits;
    }

    /**
     * 增量更新使用的接口
     */
    public final void incrementalUpdateByUnit(final String unitFid, int pageSize, long sinceTime, final String cata, boolean isSaveTime) {
        // Replays one page of change logs: type "1" adds or updates a person and link, type "2"
        // removes, other types and null entries are skipped, and the page stops at the first
        // failing entry. Offsets are saved only if every entry succeeded and isSaveTime is still
        // true; the next page gets that flag carried forward. Example: page 1 fails, page 2
        // succeeds; inc_lastValue keeps its earlier value, and the next sync replays from there.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "incrementalUpdateByUnit unitFid = " + unitFid + ", " + sinceTime + ", " + cata);
        //用新增修改的日志 也就是通讯录
        String unitDeptUserLogs = getUnitDepartmentListUrl(puid, unitFid, pageSize, sinceTime, cata);
        String res = null;
        try {
            res = HttpHelper.getText(unitDeptUserLogs);
        } catch (Exception e) {
            res = null;
            LogFacade.createWriter().getLogger().error(LOG_TAG, "incrementalUpdateByUnit e = " + e);
        }
        // Network failures and empty bodies return silently; updatePersonDeptRelation reports true
        // in either case.
        if (TextUtils.isEmpty(res)) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "incrementalUpdateByUnit res empty,return");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(res);
            int result = jsonObject.optInt("result");
            if (result == 1) {
                JSONObject joData = jsonObject.optJSONObject("data");
                if (joData != null) {
                    int pageValue = joData.optInt("lastPage");
                    String offsetAuxValue = joData.optString("lastAuxValue");
                    long offsetValue = joData.optLong("lastValue");

                    JSONArray jaList = joData.optJSONArray("list");

                    boolean isSuccess = true;
                    if (jaList != null) {
                        List<IncrementalUpdatePerson> listPerson = new ArrayList<IncrementalUpdatePerson>();
                        listPerson = GsonHolder.gson().fromJson(jaList.toString(), new TypeToken<List<IncrementalUpdatePerson>>() {
                        }.getType());
                        if (listPerson != null && listPerson.size() > 0) {
                            LogFacade.createWriter().getLogger().info(LOG_TAG, "incrementalUpdateByUnit listPerson= " + listPerson.size());
                            isSuccess = true;
                            for (IncrementalUpdatePerson per : listPerson) {
                                if (per != null) {
                                    if (TextUtils.equals(per.getType(), "1")) {
                                        //新增人员到当前单位
                                        if (isSuccess && addPersonToUnit(per, unitFid)) {
                                            isSuccess = true;
                                        } else {
                                            isSuccess = false;
                                            break;
                                        }
                                    } else if (TextUtils.equals(per.getType(), "2")) {
                                        //删除人员
                                        if (isSuccess && deletePersonFromUnit(per, unitFid)) {
                                            isSuccess = true;
                                        } else {
                                            isSuccess = false;
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }

                    LogFacade.createWriter().getLogger().info(LOG_TAG, "----incrementalUpdateByUnit----isSuccess===" + isSuccess
                            + "====isSaveTime===" + isSaveTime
                            + "====unitFid===" + unitFid
                            + ";inc_lastValue=" + offsetValue
                            + ";lastAuxValue=" + offsetAuxValue);

                    if (isSuccess && isSaveTime) {
                        if (offsetValue > 0) {
                            SharedPrefsUtils.putValue(context, puid + "_" + unitFid + "inc_lastValue", offsetValue);
                        }
                        if (!TextUtils.isEmpty(offsetAuxValue)) {
                            SharedPrefsUtils.putString2(context, puid + "_" + unitFid + "_lastAuxValue", offsetAuxValue);
                        }
                    }

                    isSaveTime = isSuccess && isSaveTime;

                    // Same continuation rule as getPersonsDeptsData, plus an account check so a
                    // switched user does not receive this account's changes; later pages use
                    // INCREMENTAL_PAGE_SIZE (300).
                    if (pageValue != 1 && !TextUtils.isEmpty(offsetAuxValue) && offsetValue > 0) {
                        if (!TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
                            return;
                        }
                        LogFacade.createWriter().getLogger().info(LOG_TAG, "next page incrementalUpdateByUnit...");
                        incrementalUpdateByUnit(unitFid, INCREMENTAL_PAGE_SIZE, offsetValue, offsetAuxValue, isSaveTime);
                    }
                } else {
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "incrementalUpdateByUnit !data = ");
                }
            } else {
                LogFacade.createWriter().getLogger().info(LOG_TAG, "incrementalUpdateByUnit !=1 = " + result);
            }
        } catch (JSONException e) {
            LogFacade.createWriter().getLogger().info(LOG_TAG, "incrementalUpdateByUnit JSONException = " + e);
        }
    }

    /**
     * 初始化特别关注的人
     */
    public final void initCareList() {
        // Loads all special-care rows from the database into careList on a retry job; the
        // constructor starts it, and a missing DAO or null result leaves the list unchanged.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "initCareList...");
        JobFactory.createRetryJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                SpecialCareDao careDao = SpecialCareDatabase.getInstance(ContextHelper.getContext()).getCareDao();
                if (careDao != null && careDao.getAll() != null) {
                    replaceCareList(careDao.getAll());
                }
                LogFacade.createWriter().getLogger().info(LOG_TAG, "initCareList finish size=" + (careList == null ? 0 : careList.size()));
                return null;
            }
        }).execute();
    }


    /**
     * Full sync of all units plus the team. The static syncing flag keeps a second run from
     * starting. onPreExecute runs only when the call is accepted. The flag is checked and set
     * together, before the background job is submitted.
     */
    public final void initUnitAndDeptData(TaskListener listener, boolean firstFlag) {
        LogFacade.createWriter().getLogger().info(LOG_TAG, "initUnitAndDeptDataAfterInitUnit...firstFlag = " + firstFlag);
        synchronized (ContactManager.class) {
            if (syncing) {
                LogFacade.createWriter().getLogger().warn(LOG_TAG, "initUnitAndDeptData--return--同步状态：" + syncing);
                return;
            }
            syncing = true;
        }

        // The listener gets onPreExecute on the calling thread before any background work;
        // onPostExecute follows from one of the two callbacks below.
        if (listener != null) {
            listener.onPreExecute();
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                syncing = true;

                boolean isSuccess = true;
                // The team pseudo-unit (fid -1, empty name) is appended so its custom departments
                // and people go through the same per-unit loop as real units.
                MultipleUnitsInfo teamUnit = new MultipleUnitsInfo();
                teamUnit.setName("");
                teamUnit.setFid(TEAM_UNIT_FID);

                List<MultipleUnitsInfo> listMultipUnits = getUserUnitList();

                // A null list means the unit request failed: false is posted and the job returns
                // null, so onComplete still runs, passes null to the listener and clears syncing.
                if (listMultipUnits == null) {
                    LogFacade.createWriter().getLogger().error(LOG_TAG, "initUnit listMultipUnits is null end load--,return");
                    syncResult.postValue(false);
                    return null;
                }

                LogFacade.createWriter().getLogger().info(LOG_TAG, "initUnit listMultipUnits =" + listMultipUnits.size());

                TMsg<MultipleUnitsInfo> result = null;
                // With units present, data of units missing from the new list is pruned, and on a
                // first sync every unit's flags are cleared so each gets a full load; saving the
                // config afterwards can also clear flags for units whose address-book mode
                // changed.
                if (listMultipUnits.size() > 0) {
                    result = new TMsg<MultipleUnitsInfo>();
                    result.setResult(1);

                    //添加 团队
                    listMultipUnits.add(teamUnit);
                    //删除不存在的单位数据
                    deleteNotFidsData(listMultipUnits);

                    //首次同步时清除各单位的本地标记
                    if (firstFlag) {
                        for (int index = 0; index < listMultipUnits.size(); index++) {
                            String fid = listMultipUnits.get(index).getFid();
                            if (!TextUtils.isEmpty(fid)) {
                                clearLocalFlags(fid);
                            }
                        }
                    }
                    //保存通讯录设置
                    saveAddressbookConfig(listMultipUnits);
                } else {
                    // With no units, unit-side tables are cleared, and because deleteNotInFidSp
                    // gets null, every non-team unit's flags are removed.
                    clearUserAllDao();

                    deleteNotInFidSp(null);

                    //团队的本地标记也清除
                    if (firstFlag) {
                        clearLocalFlags(TEAM_UNIT_FID);
                    }

                    listMultipUnits.add(teamUnit);
                }

                //获取 个人+单位+组多个接口的数据
                for (int i = 0; i < listMultipUnits.size(); i++) {
                    // The non-short-circuit & keeps syncing the remaining units after one fails,
                    // while any failure makes the overall result false. An update event is posted
                    // per unit, even for a unit whose fid is empty.
                    String fid = listMultipUnits.get(i).getFid();
                    if (!TextUtils.isEmpty(fid)) {
                        isSuccess = isSuccess & getContactByFid(fid);
                    }

                    //数据修改的时候广播通知
                    EventBus.getDefault().post(new UpdateContactEvent(fid));
                }

                LogFacade.createWriter().getLogger().info(LOG_TAG, "initUnitAndDeptData--firstFlag====" + firstFlag + " ,isSuccess=" + isSuccess);
                //同步结束后，记录下来第三方状态
                if (firstFlag) {
                    if (isSuccess) {
                        SharedPrefsUtils.putValue(context, puid + "_" + THIRD_SYNC_KEY, true);
                    } else {
                        SharedPrefsUtils.putValue(context, puid + "_" + THIRD_SYNC_KEY, false);
                    }
                }
                syncing = false;
                //更新同步结果
                boolean success = result != null && result.getResult() == 1;
                syncResult.postValue(success);

                return result;
            }
        }).enqueue(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                LogFacade.createWriter().getLogger().info(LOG_TAG, "------------syncContactData end------------");

                if (listener != null) {
                    listener.onPostExecute(result);
                }
                // syncing is cleared here and in onError as well, covering runs where
                // doInBackground returned early or threw.
                syncing = false;
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    LogFacade.createWriter().getLogger().error(LOG_TAG, "initUnitInitUnit e= " + throwable);
                }
                if (listener != null) {
                    listener.onPostExecute(null);
                }
                syncing = false;
            }
        });
    }

    /**
     * Replaces the special-care table with allCareList on a retry job: deleteAll, then insertAll,
     * then the marker key whose value is the key itself, since only its presence is checked. Each
     * step catches its own exception, so a failed delete still lets the insert run, while a failed
     * insert skips the marker and loadCareList fetches again next time.
     */
    public final void insertCareListToDb(String uid, List<SpecialCareInfo> allCareList) {
        JobFactory.createRetryJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                LogFacade.createWriter().getLogger().info(LOG_TAG, "insetCareListToDB=doInBackground = " + allCareList.size());
                SpecialCareDao careDao = SpecialCareDatabase.getInstance(ContextHelper.getContext()).getCareDao();
                try {
                    int deleteAll = careDao.deleteAll();
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "insetCareListToDB =deleteAll=" + deleteAll);
                } catch (Exception e) {
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "insetCareListToDB =deleteAll=" + e);
                }
                try {
                    long[] insertAll = careDao.insertAll(allCareList);
                    SharedPrefsUtils.putString2(ContextHelper.getContext(), CARE_LIST_KEY_PREFIX + uid, CARE_LIST_KEY_PREFIX + uid);
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "insetCareListToDB =insertAll=" + insertAll[0]);
                } catch (Exception e) {
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "insetCareListToDB =insertAll=" + e);
                }

                List<SpecialCareInfo> list = careDao.getAll();
                LogFacade.createWriter().getLogger().info(LOG_TAG, "insetCareListToDB size = " + list.size());

                return null;
            }
        }).enqueue(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                LogFacade.createWriter().getLogger().info(LOG_TAG, "loadCareList =allCareList...=onComplete");
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * 找出menuOneList和resourceList不同的元素
     *
     * @param menuOneList 传过来的前置 menu集合
     * @param resourceList 传过来的 menu集合
     * @return  diff后的menu集合
     */
    public final List<ContactsDepartmentInfo> diffDepartments(List<ContactsDepartmentInfo> menuOneList,
        List<ContactsDepartmentInfo> resourceList) {
        // Returns, in resourceList order, the entries of resourceList that menuOneList does not
        // contain by equals; duplicates in resourceList are kept. For menuOneList [A, B] and
        // resourceList [B, C, C] the result is [C, C].
        List<ContactsDepartmentInfo> returnDepartments = new ArrayList<>();
        for (ContactsDepartmentInfo department : resourceList) {
            if (menuOneList.contains(department)) {
                // 前面是包含的
            } else {
                returnDepartments.add(department);
            }
        }
        return returnDepartments;
    }


    /**
     * 获取当前 特别关注的人
     *
     * @param isRefresh 是否需要刷新 有些场景不需要刷新，直接获取数据
     */
    public void loadCareList(boolean isRefresh) {
        // Uses the account uid, not puid; with no uid nothing happens. A fetch starts when
        // isRefresh is true or the marker from insertCareListToDb is absent; otherwise the list
        // already in memory and in the database is used. It must run on the main thread because
        // fetchCareList does.
        final String uid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(uid)) {
            LogFacade.createWriter().getLogger().info(LOG_TAG, "loadCareList = isEmpty(uid)");
            return;
        }
        String localkey = SharedPrefsUtils.getString6(ContextHelper.getContext(), CARE_LIST_KEY_PREFIX + uid, "");
        LogFacade.createWriter().getLogger().info(LOG_TAG, "loadCareList = " + localkey);
        if (isRefresh || TextUtils.isEmpty(localkey)) {
            List<SpecialCareInfo> allCareList = new ArrayList<>();
            fetchCareList(uid, "", allCareList);
        }
    }

    /**
     * Offline, the listener gets onPostExecute(null) with no onPreExecute before it. Online it
     * starts a non-first sync, which neither clears flags nor records the first-sync flag; if a
     * sync is already running, the listener is not called at all.
     */
    public void loadContactData(final TaskListener listener) {
        if (!CommonUtils2.isNetworkAvailable(context)) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "loadContactData...net error return");
            if (listener != null) {
                listener.onPostExecute(null);
            }
            return;
        }
        LogFacade.createWriter().getLogger().info(LOG_TAG, "------------loadContactData------------");
        //只要刷新单位和部门数据就行
        initUnitAndDeptData(listener, false);
    }

    /**
     * reload is passed as needRefresh, so true clears the unit's flags and forces a full load.
     */
    public void loadContactDataForUnit(final TaskListener listener, String unitFid, boolean reload) {
        loadContactInteriorData(false, listener, unitFid, reload);
    }

    /**
     * Guard for loadContactInteriorData; unlike syncing it is per instance, so an instance built
     * by getInstance after an account switch starts with it false.
     */
    public boolean isLoading;

    /**
     * 加载内部联系人，只加载人员和部门的数据
     *
     * @param listener 异步任务监听器
     *
     */
    public final void loadContactInteriorData(final boolean reload, TaskListener listener, final String fid, final boolean needRefresh) {
        LogFacade.createWriter().getLogger().info(LOG_TAG, "loadContactInteriorData needReload = " + needRefresh);
        // A second call while loading returns without calling the listener.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (listener != null) {
            listener.onPreExecute();
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                boolean isNetworkAvailable = CommonUtils2.isNetworkAvailable(context);
                TMsg<MultipleUnitsInfo> result = null;
                // Offline or with an empty fid nothing is fetched and result stays null, yet the
                // callbacks still run and reset both flags. Setting syncing makes the entry points
                // that read it skip starting while this single-unit load runs.
                if (isNetworkAvailable && !TextUtils.isEmpty(fid)) {
                    // Clearing the flags removes _getAllContactSuccess, so
                    // updatePersonDeptRelation runs a full load instead of an incremental one.
                    if (needRefresh) {
                        LogFacade.createWriter().getLogger().info(LOG_TAG, "needReload clearLocalFlags");
                        clearLocalFlags(fid);
                    }
                    syncing = true;
                    boolean isSuccess = getContactByFid(fid);
                    if (isSuccess) {
                        result = new TMsg<MultipleUnitsInfo>();
                        result.setResult(1);
                    }
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "loadContactInteriorData post event s=" + fid);
                    EventBus.getDefault().post(new UpdateContactEvent(fid));
                }
                return result;
            }
        }).enqueue(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (listener != null) {
                    listener.onPostExecute(result);
                }
                isLoading = false;
                syncing = false;
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onPostExecute(null);
                }
                isLoading = false;
                syncing = false;
            }
        });
    }

    /**
     * 同步加载团队通讯录
     *
     * @param listener 异步任务监听器
     */
    public void loadTeamContacts(final TaskListener listener) {
        // While a sync is running, the listener gets onPostExecute(null) at once. Otherwise the
        // team's department md5 is removed, so the first department request goes out without one,
        // and the team reload starts.
        if (syncing) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "loadContactTeamData isLoading ,return...");
            if (listener != null) {
                listener.onPostExecute(null);
            }
            return;
        }
        SharedPrefsUtils.remove(context, puid + "_" + "-1" + UNITS_DEPT_MD5_KEY);
        loadTeamContactsInBackground(false, listener);
    }

    // 同步加载团队通讯录，其中包括团队部门和组织列表
    public final void loadTeamContactsInBackground(boolean refresh, final TaskListener listener) {
        // Fetches the team's custom departments and then the unit list; the job reports result 1
        // whatever either call returns, so the listener learns only that the job ran. It neither
        // reads nor sets syncing.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "loadContactTeamData ...");
        if (listener != null) {
            listener.onPreExecute();
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                TMsg<MultipleUnitsInfo> result = new TMsg<MultipleUnitsInfo>();

                getDeptFromContact(TEAM_UNIT_FID);
                result.setResult(1);

                getUserUnitList();
                return result;
            }
        }).enqueue(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                LogFacade.createWriter().getLogger().info(LOG_TAG, "loadContactTeamData end------ ");
                if (listener != null) {
                    listener.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    LogFacade.createWriter().getLogger().error(LOG_TAG, "loadContactTeamData e= " + throwable);
                }
                if (listener != null) {
                    listener.onPostExecute(null);
                }
            }
        });
    }


    /**
     * 保存通讯录配置信息
     */
    public final void saveAddressbookConfig(List<MultipleUnitsInfo> unitConfigInfos) {
        // Compares the new unit list with the saved one and clears a unit's flags where its
        // address-book mode matters for the next sync. With no saved list, every unit of type 1 is
        // cleared; otherwise a unit is cleared only when the same fid was saved with a different
        // type. Example: fid 12 saved as type 0 and now type 1 loses its flags, so getContactByFid
        // does a full load through the address-book endpoints. A fid absent from the old list
        // matches nothing and keeps its flags.
        if (unitConfigInfos == null) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "saveAddressbook is empty ");
            return;
        }

        //之前从服务器存好的值 上一次的值
        List<MultipleUnitsInfo> addresbookInfo = new ArrayList<>();
        try {
            String savedJson = SharedPrefsUtils.getString6(context, UNIT_CONFIG_INFOS_KEY, "");
            if (!TextUtils.isEmpty(savedJson)) {
                Type tType = new TypeToken<List<MultipleUnitsInfo>>() {
                }.getType();
                List<MultipleUnitsInfo> temp = GsonHolder.gson().fromJson(savedJson, tType);
                if (temp != null) {
                    addresbookInfo.addAll(temp);
                }
            }
        } catch (Exception e) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "saveAddressbook e1= " + e);
        }

        LogFacade.createWriter().getLogger().info(LOG_TAG, "saveAddressbook is size== " + addresbookInfo.size());

        //没有缓存的数据，说明是第一次保存
        if (addresbookInfo.size() == 0) {
            for (MultipleUnitsInfo info : unitConfigInfos) {
                if (info == null) {
                    continue;
                }
                //通讯录模式的单位需要清理本地标记
                if (info.getAddressbookDataType() == 1) {
                    clearLocalFlags(String.valueOf(info.getFid()));
                }
            }
        } else {
            for (MultipleUnitsInfo info : unitConfigInfos) {
                if (info == null) {
                    continue;
                }
                //说明之前保存过，拿最新的数据看下我们的通讯录配置是否发生变化，
                //发生变化了就进行清理
                for (MultipleUnitsInfo temp : addresbookInfo) {
                    if (temp == null) {
                        continue;
                    }
                    if (TextUtils.equals(temp.getFid(), info.getFid()) && info.getAddressbookDataType() != temp.getAddressbookDataType()) {
                        //清理本地标记
                        clearLocalFlags(String.valueOf(info.getFid()));
                    }
                }
            }
        }

        //无论如何都缓存一下 这里只做 通讯录对应的单位通讯录配置的保存
        String jsonData = GsonHolder.gson().toJson(unitConfigInfos);
        // Saved even when nothing changed, and written after the comparison, so the comparison
        // still sees the previous list.
        SharedPrefsUtils.putString2(context, UNIT_CONFIG_INFOS_KEY, jsonData);
        LogFacade.createWriter().getLogger().debug(LOG_TAG, "saveAddressbook is end...");
    }

    /**
     * 替换掉 列表 数据
     * @param allData 新的数据
     */
    public final void replaceCareList(List<SpecialCareInfo> allData) {
        // A null list leaves careList unchanged; between clear and addAll a reader can see an
        // empty list.
        if (allData == null) {
            return;
        }
        if (careList == null) {
            careList = new CopyOnWriteArrayList<>();
        }
        careList.clear();
        careList.addAll(allData);
    }

    /**
     * 同步通讯录数据
     */
    public void syncContactData() {
        // Runs a first full sync only when online, when AccountManager.isLoginDisabled() returns
        // true, and while the per-account first-sync flag is false; after a successful first sync
        // these calls do nothing, and refreshes go through loadContactData or getContactsLiveData.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "------------syncContactData start------------");
        //网络不可用 直接返回
        if (!CommonUtils2.isNetworkAvailable(context)) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "syncContactData Network is error..");
            return;
        }

        if (!AccountManager.getInstance().isLoginDisabled()) {
            return;
        }

        //是否第三方同步过
        boolean firstFlag = (boolean) SharedPrefsUtils.getValue(context, puid + "_" + THIRD_SYNC_KEY, false);
        LogFacade.createWriter().getLogger().info(LOG_TAG, "syncContactData firstFlag=" + firstFlag);
        if (!firstFlag) {
            initUnitAndDeptData(null, true);
        }
    }

    /**
     * 更新人员（个人+单位+组 数据）
     */
    public final boolean updatePersonsFromCustom(String md5Code, final String fid, String offsetValue, String offsetAuxValue) {
        // Paged full load of people for one unit from the roster API; address-book units go
        // straight to updatePersonsFromUnit. An empty offsetValue marks the first page, which
        // deletes the unit's people of its category and stores lastGetTime. Each stored page saves
        // its offsets, so an interrupted load resumes from there when updatePersonDeptRelation
        // passes them back. Later pages are fetched recursively and ANDed into the result.
        boolean isSuccess = true;

        if (isAddressBookUnit(fid)) {
            //通讯录
            return updatePersonsFromUnit(md5Code, fid, offsetValue, offsetAuxValue);
        }

        TMsg_New<CataPersons> tMsgNew = null;
        LogFacade.createWriter().getLogger().info(LOG_TAG, "C更新人员 start fid= " + fid + ",offsetValue= " + offsetValue);
        String mRosterUsersUrl;
        if (TextUtils.equals(TEAM_UNIT_FID, fid)) {
            // The team request uses bycustom and forwards offsetAuxValue; unit requests use byunit
            // with an empty aux value.
            mRosterUsersUrl = ApiUrls.contactsRosterUsersUrl(puid, "bycustom", null, null, md5Code, fid, null, PAGE_SIZE + "", offsetValue, offsetAuxValue);
        } else {
            mRosterUsersUrl = ApiUrls.contactsRosterUsersUrl(puid, "byunit", null, null, md5Code, fid, null, PAGE_SIZE + "", offsetValue, "");
        }

        try {
            String res = HttpHelper.getText(mRosterUsersUrl);
            if (!TextUtils.isEmpty(res)) {
                tMsgNew = GsonHolder.gson().fromJson(res, new TypeToken<TMsg_New<CataPersons>>() {
                }.getType());
            }
        } catch (Exception e) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "C更新人员 tMsgNew = " + e);
            ErrorReporter.getInstance().reportUrlError(mRosterUsersUrl, e.getMessage() + "");
            return false;
        }

        if (tMsgNew == null) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "C更新人员 tMsgNew null");
            return false;
        }

        if (tMsgNew.getResult() != 1) {
            String errorMsg = tMsgNew.getErrorMsg();
            ErrorReporter.getInstance().reportUrlError(mRosterUsersUrl, errorMsg);
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "C更新人员 tMsgNew result= " + tMsgNew.getResult() + " ,errorMsg= " + errorMsg);
            return false;
        }
        //得到总体的数据
        CataPersons cataPersons = tMsgNew.getMsg();
        if (cataPersons == null) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "C更新人员 cataPersons is null");
            return false;
        }

        // Category 2 marks team rows and 1 marks unit rows; the same value goes to the delete and
        // the insert.
        int cata = TextUtils.equals(fid, TEAM_UNIT_FID) ? 2 : 1;

        if (TextUtils.isEmpty(offsetValue)) {
            boolean delete = personDao.deleteByUnitFidAndCata(fid, cata);
            LogFacade.createWriter().getLogger().info(LOG_TAG, "C更新人员 delete = " + delete);
        }
        //设置分类
        cataPersons.updateCata(fid);
        //通讯录的人员数据
        List<ContactPersonInfo> list = cataPersons.getAllUserList();
        //更新人员的数据
        boolean insertflag = personDao.insertAllContactOrFriends(list, fid, cata);
        LogFacade.createWriter().getLogger().info(LOG_TAG, "C更新人员 insert flag = " + insertflag + ",size=" + list.size());
        if (insertflag) {
            if (TextUtils.isEmpty(offsetValue)) {
                //人员相关的时间戳存储
                long lastGetTime4Unit = tMsgNew.getLastGetTime();
                if (lastGetTime4Unit > 0) {
                    LogFacade.createWriter().getLogger().info(LOG_TAG, "C更新人员 put _lastGetTime = " + lastGetTime4Unit);
                    SharedPrefsUtils.putValue(context, puid + "_" + fid + "_lastGetTime", lastGetTime4Unit);
                }
            }
            // Offsets are saved before the next page is requested, so progress up to this page
            // survives a failure on the next.
            PagesOffset offset = tMsgNew.getPagesOffset();
            if (offset != null) {
                String offsetValue_t = "" + offset.getLastValue();
                String offsetAuxValue_t = "" + offset.getLastAuxValue();
                SharedPrefsUtils.putString2(context, puid + "_" + fid + "person_offsetValue", offsetValue_t);
                SharedPrefsUtils.putString2(context, puid + "_" + fid + "person_offsetAuxValue", offsetAuxValue_t);

                LogFacade.createWriter().getLogger().info(LOG_TAG, "C更新人员 sp offsetValue =" + offsetValue_t + "; offsetAuxValue_t=" + offsetAuxValue_t);
                if (offset.getLastPage() != 1) {
                    // Paging stops with false once the account has switched, so another account's
                    // data is not written under this puid.
                    if (!TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
                        LogFacade.createWriter().getLogger().info(LOG_TAG, "C更新人员 account is change");
                        return false;
                    }
                    isSuccess &= updatePersonsFromCustom(md5Code, fid, offsetValue_t, offsetAuxValue_t);
                }
            }
        } else {
            isSuccess = false;
        }

        return isSuccess;
    }
    /**
     *  获取单位下的人员 新的通讯录人员接口 单位模式
     */
    public final boolean updatePersonsFromUnit(String md5Code, final String fid, String offsetValue, String offsetAuxValue) {
        // Address-book counterpart of updatePersonsFromCustom: always byunit and category 1, which
        // is also set on each row. A failed request, missing data or missing list returns false
        // before anything is deleted. Unlike the other path, lastGetTime is stored on every stored
        // page. The next page is requested through updatePersonsFromCustom, which sends an
        // address-book unit back here, and its result is returned directly.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "S更新人员 start--unitFid = " + fid + ",offsetValue= " + offsetValue);
        TData<TPersonList> tMsgNew = null;
        String mRosterUsersUrl;
        List<ContactPersonInfo> list;
        mRosterUsersUrl = ApiUrls.rosterUsers4ClientUrl(puid, "byunit", null, null, md5Code, fid, null, PAGE_SIZE + "", offsetValue, "");
        try {
            String res = HttpHelper.getText(mRosterUsersUrl);
            if (!TextUtils.isEmpty(res)) {
                tMsgNew = GsonHolder.gson().fromJson(res, new TypeToken<TData<TPersonList>>() {
                }.getType());
            }
        } catch (Exception e) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "S更新人员  tMsgNew= " + e);
            ErrorReporter.getInstance().reportUrlError(mRosterUsersUrl, e.getMessage() + "");
            return false;
        }

        if (tMsgNew == null) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "S更新人员 tMsgNew null");
            return false;
        }

        if (tMsgNew.getResult() != 1) {
            String errorMsg = tMsgNew.getErrorMsg();
            ErrorReporter.getInstance().reportUrlError(mRosterUsersUrl, errorMsg);
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "S更新人员 tMsgNew.getResult=" + tMsgNew.getResult());
            return false;
        }

        //得到数据
        TPersonList msg = tMsgNew.getData();
        if (msg == null) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "S更新人员 tList null");
            return false;
        }

        //得到列表
        list = msg.getList();

        if (list == null) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "S更新人员 --list null");
            return false;
        }

        // An empty offsetValue marks the first page, so the unit's category-1 people are cleared
        // before this page is inserted.
        if (TextUtils.isEmpty(offsetValue)) {
            boolean deleteUnit = personDao.deleteByUnitFidAndCata(fid, 1);
            LogFacade.createWriter().getLogger().info(LOG_TAG, "S更新人员 deleteUnit713= " + deleteUnit);
        }

        for(ContactPersonInfo personInfo : list) {
            if (personInfo != null) {
                //设置cata 为单位
                personInfo.setCata(1);
            }
        }

        //更新人员的数据
        boolean insertflag = personDao.insertAllContactOrFriends(list, fid, 1);
        LogFacade.createWriter().getLogger().info(LOG_TAG, "S更新人员 insertflag = " + insertflag);
        if (insertflag) {
            //人员相关的时间戳存储
            long lastGetTime = msg.getLastGetTime();
            if (lastGetTime > 0) {
                SharedPrefsUtils.putValue(context, puid + "_" + fid + "_lastGetTime", lastGetTime);
                LogFacade.createWriter().getLogger().info(LOG_TAG, " S更新人员 lastGetTime= " + lastGetTime);
            }

            String offsetValue_t = "" + msg.getLastValue();
            String offsetAuxValue_t = "" + msg.getLastAuxValue();
            SharedPrefsUtils.putString2(context, puid + "_" + fid + "person_offsetValue", offsetValue_t);
            SharedPrefsUtils.putString2(context, puid + "_" + fid + "person_offsetAuxValue", offsetAuxValue_t);

            if (msg.getLastPage() != 1) {
                if (!TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
                    return false;
                }
                //保存为下一页的  偏移量
                LogFacade.createWriter().getLogger().info(LOG_TAG, "next page S更新人员 = " + fid + "; offsetValue = " + offsetValue_t);
                return updatePersonsFromCustom(md5Code, fid, offsetValue_t, offsetAuxValue_t);
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * 异步加载通讯录 （单位组 和联系人） 会用LiveData的数据 进行返回
     */
    public LiveData<Boolean> getContactsLiveData() {
        // Returns the shared syncResult at once: offline it posts false; otherwise it starts a
        // non-first full sync unless one is running, whose result then arrives instead. LiveData
        // keeps the last posted value, so a new observer may first receive the outcome of an
        // earlier run.
        if (!CommonUtils2.isNetworkAvailable(context)) {
            syncResult.postValue(false);
        } else if (!syncing) {
            initUnitAndDeptData(null, false);
        }
        return syncResult;
    }

    /**
     * 异步加载通讯录 这里操作的放到回调里面进行
     */
    public void observeContacts(LifecycleOwner owner, Observer<Boolean> observer) {
        // Observing before starting lets this run's result reach the observer; the owner's
        // lifecycle decides when it is delivered and when the observer is removed.
        if (owner == null || observer == null) {
            return;
        }
        // 先订阅LiveData，然后开始请求
        syncResult.observe(owner, observer);
        getContactsLiveData();
    }

    /**
     * 更新人员和部门 人员和部门的关系
     */
    public final boolean updatePersonDeptRelation(String per_unitfid) {
        // Chooses incremental or full update by the _getAllContactSuccess flag. When it is 1,
        // change logs are replayed from inc_lastValue, and true is reported whatever the replay
        // did. Otherwise people and then links are loaded from their saved offsets, and the flag
        // becomes 1 only if both succeeded, so the next call switches to incremental.
        boolean isSuccess = false;
        int isSuccessfulGetAllContact = SharedPrefsUtils.getInt2(context, puid + "_" + per_unitfid + "_getAllContactSuccess", 0);
        LogFacade.createWriter().getLogger().info(LOG_TAG, "updatePersonDeptRelation------=" + isSuccessfulGetAllContact);
        //第一次的时候值是0， 需要增量更新的时候，这个地方就是1了；
        if (isSuccessfulGetAllContact == 1) {
            //增量更新人员
            long lastValueByUnit = SharedPrefsUtils.getLong2(context, puid + "_" + per_unitfid + "inc_lastValue", 0);
            if (lastValueByUnit <= 0) {
                long lastGetTime = SharedPrefsUtils.getLong2(context, puid + "_" + per_unitfid + "_lastGetTime", 0);
                long offsetValueDept = SharedPrefsUtils.getLong2(context, puid + "_" + per_unitfid + "relation_lastGetTime", 0);
                // Without a saved incremental offset the replay starts at the earlier of the two
                // full-load times: person lastGetTime 1700 and relation 1500 give a start of 1500.
                lastValueByUnit = Math.min(lastGetTime, offsetValueDept);
                LogFacade.createWriter().getLogger().info(LOG_TAG, "增量更新 updatePersonDeptRelation lastGetTime=" + lastGetTime + ",relation=" + offsetValueDept);
            }
            String lastAuxValue = SharedPrefsUtils.getString6(context, puid + "_" + per_unitfid + "_lastAuxValue", "");
            incrementalUpdateByUnit(per_unitfid, INCREMENTAL_PAGE_SIZE, lastValueByUnit, lastAuxValue, true);
            isSuccess = true;
        } else {
            String offsetValue = SharedPrefsUtils.getString6(context, puid + "_" + per_unitfid + "person_offsetValue", "");
            String offsetAuxValue = SharedPrefsUtils.getString6(context, puid + "_" + per_unitfid + "person_offsetAuxValue", "");
            LogFacade.createWriter().getLogger().info(LOG_TAG, "开始全量更新人员 startTime fid=" + per_unitfid + ",offsetValue=" + offsetValue);
            isSuccess = updatePersonsFromCustom("", per_unitfid, offsetValue, offsetAuxValue);
            LogFacade.createWriter().getLogger().info(LOG_TAG, "结束全量更新人员  endTime ----isSuccess=" + isSuccess);

            long lastValueDept = SharedPrefsUtils.getLong2(context, puid + "_" + per_unitfid + "relation_lastValue", 0);
            String lastAuxValueDept = SharedPrefsUtils.getString6(context, puid + "_" + per_unitfid + "relation_offsetAuxValue", "");
            LogFacade.createWriter().getLogger().info(LOG_TAG, "开始全量更新人员部门" + "----startTime lastValue=" + lastValueDept + ",Aux=" + lastAuxValueDept);
            // The & is non-short-circuit, so the link load runs even when the person load failed.
            isSuccess = getPersonsDeptsData(per_unitfid, PAGE_SIZE, lastValueDept, lastAuxValueDept + "") & isSuccess;
            LogFacade.createWriter().getLogger().info(LOG_TAG, "结束全量更新人员部门" + "----endTime  = " + isSuccess);
            if (isSuccess) {
                SharedPrefsUtils.putInt2(context, puid + "_" + per_unitfid + "_getAllContactSuccess", 1);
            } else {
                SharedPrefsUtils.putInt2(context, puid + "_" + per_unitfid + "_getAllContactSuccess", 0);
            }
        }
        return isSuccess;
    }


    /**
     * 增加或者删除特别关注
     */
    public void addOrDeleteCare(boolean isAdd, SpecialCareInfo info) {
        // Updates memory first and then the database, both on the calling thread.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "addOrDeleteCare...");
        addOrDeleteCareToCache(isAdd, info);
        addOrDeleteCareToDb(isAdd, info);
    }


    /**
     * 在内存中增删
     */
    public final void addOrDeleteCareToCache(boolean isAdd, SpecialCareInfo info) {
        // Removal matches by SpecialCareInfo equality, while the database delete goes by ftuid.
        if (info != null) {
            if (isAdd) {
                careList.add(info);
            } else {
                careList.remove(info);
            }
            LogFacade.createWriter().getLogger().info(LOG_TAG, "addOrDeleteCareToCache..." + (isAdd ? "add" : "delete") + " = " + info.getFtuid());
        }
    }

    /**
     * 在DB进行插入和删除
     * @param info 插入的 对象
     */
    public final void addOrDeleteCareToDb(boolean isAdd, SpecialCareInfo info) {
        if (info != null) {
            SpecialCareDao careDao = SpecialCareDatabase.getInstance(ContextHelper.getContext()).getCareDao();
            if (careDao != null) {
                if (isAdd) {
                    careDao.insert(info);
                } else {
                    careDao.delete(info.getFtuid());
                }
                LogFacade.createWriter().getLogger().info(LOG_TAG, "addOrDeleteCareToDB..." + (isAdd ? "add" : "delete") + " = " + info.getFtuid());
            }
        }

    }


    /**
     * 新增到数据库中 通讯录中的人物数据
     */
    public final boolean addPersonToUnit(IncrementalUpdatePerson per, String unitFid) {
        // Applies a type "1" change-log entry: upserts the person with category 1, or 2 for the
        // team, then upserts its link row. An entry lacking both uid and puid, or carrying no
        // user, returns true so incrementalUpdateByUnit carries on. A failed upsert returns false,
        // which stops that page's replay and keeps its offsets from being saved.
        boolean isSuccess = true;
        if (TextUtils.isEmpty(per.getUid()) && TextUtils.isEmpty(per.getPuid())) {
            LogFacade.createWriter().getLogger().error(LOG_TAG, "addPerson2Unit error,return..");
            return true;
        }

        int unitCata = 1;

        ContactPersonInfo info = per.getUser();
        if (info != null) {
            boolean isPersonSuccess = false;
            if (TextUtils.equals(unitFid, TEAM_UNIT_FID)) {
                unitCata = 2;
                info.setCata(2);
            }
            //先插如用户信息
            isPersonSuccess = personDao.insertOrUpdateByUnitFid(info, unitFid, unitCata);

            PersonsDeptsInfo deptsInfo = new PersonsDeptsInfo();
            deptsInfo.setFid(per.getFid());
            deptsInfo.setUid(per.getUid());
            deptsInfo.setDeptid(per.getDeptid());
            deptsInfo.setRootDeptid(per.getRootDeptid());
            if (!TextUtils.isEmpty(per.getPpath())) {
                deptsInfo.setPpath(per.getPpath());
            }

            // The && skips the link upsert when the person upsert failed.
            isSuccess = (isPersonSuccess && personsDeptsDao.insertOrUpdate(deptsInfo, unitFid));
            if (!isSuccess) {
                LogFacade.createWriter().getLogger().warn(LOG_TAG, "addPerson2Unit fail ,return false =" + per.getDeptid());
            }
        }
        return isSuccess;
    }


    /**
     * 清除某单位（或自定义分组）在本地保存的同步标记
     * @param unitsFid 单位或者自定义的fid
     */
    public void clearLocalFlags(String unitsFid) {
        // Removes the eleven per-unit keys that record sync progress: md5, incremental offsets,
        // the full-load flag, person offsets and times, and link offsets and times. Keys have the
        // form puid_ + fid + suffix, for example p1_12inc_lastValue. With _getAllContactSuccess
        // gone, the next updatePersonDeptRelation runs a full load from empty offsets, so its
        // first pages delete and rebuild the unit's rows.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "clearLocalFlags fid = " + unitsFid);
        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "inc_lastValue");
        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "_lastAuxValue");
        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "_getAllContactSuccess");
        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + UNITS_DEPT_MD5_KEY);

        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "_lastGetTime");
        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "person_offsetValue");
        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "dept_offsetValue");
        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "person_offsetAuxValue");

        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "relation_lastGetTime");
        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "relation_lastValue");
        SharedPrefsUtils.removeSync(context, puid + "_" + unitsFid + "relation_offsetAuxValue");
    }


    /**
     * 清理当前账号的本地通讯录数据
     */
    public final void clearUserAllDao() {
        // Used when the account has no units: clears the unit table, then wipes all department,
        // link and person rows if there are no top-level team departments; otherwise it keeps team
        // data and deletes only non-custom departments, unit contacts and links outside the team
        // departments.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "------clearUserAllDao---------startTime-------");
        //先从请求DB
        if (multipleUnitsDao != null) {
            boolean deleteAll = multipleUnitsDao.deleteAll();
            LogFacade.createWriter().getLogger().info(LOG_TAG, "clearUserAllDao multipUnitsDao.deleteAll..." + deleteAll);
        }

        //查询团队部门
        List<ContactsDepartmentInfo> listTeamDept = departmentDao.queryTopLevel(false);

        //如果没有部门，就删除所有的部门后直接就可以直接退出了
        if (listTeamDept == null || listTeamDept.isEmpty()) {
            if (departmentDao != null) {
                LogFacade.createWriter().getLogger().info(LOG_TAG, "clearUserAllDao...departmentInfoDao.deleteAll");
                departmentDao.deleteAll();
            }

            if (personsDeptsDao != null) {
                LogFacade.createWriter().getLogger().info(LOG_TAG, "clearUserAllDao...personsDeptsDao.deleteAll");
                personsDeptsDao.deleteAll();
            }

            if (personDao != null) {
                LogFacade.createWriter().getLogger().info(LOG_TAG, "clearUserAllDao...personInfoDao.deleteAllContactPerson");
                personDao.deleteAll();
            }
            LogFacade.createWriter().getLogger().info(LOG_TAG, "------clearUserAllDao---------endTime-------");
            return;
        }

        //清空非自定义部门表中的数据
        if (departmentDao != null) {
            LogFacade.createWriter().getLogger().info(LOG_TAG, "clearUserAllDao...departmentInfoDao.deleteUnitAllDept");
            departmentDao.deleteNonCustomDepts();
        }

        //从通讯录删除所有联系人
        if (personDao != null) {
            LogFacade.createWriter().getLogger().info(LOG_TAG, "clearUserAllDao...personInfoDao.deleteUnitContactPerson");
            personDao.deleteUnitContacts();
        }

        if (personsDeptsDao != null) {
            // Team links are read before the purge so their uids can be checked afterwards; a uid
            // left with no link rows loses its team (-1) person row.
            List<PersonsDeptsInfo> personsDeptsInfos = personsDeptsDao.queryInTeams(listTeamDept);

            //先删除不是自己部门下的人员关系
            personsDeptsDao.deleteNotInTeams(listTeamDept);

            if (personsDeptsInfos != null && !personsDeptsInfos.isEmpty()) {


                for (PersonsDeptsInfo info : personsDeptsInfos) {
                    String uid = info.getUid();
                    if (TextUtils.isEmpty(uid)) {
                        continue;
                    }
                    //已不在任何部门关系中的人员，从团队中删除
                    if (personsDeptsDao.countByUid(uid) == 0) {
                        personDao.deleteUnitPerson(uid, TEAM_UNIT_FID); //-1 team
                        LogFacade.createWriter().getLogger().info(LOG_TAG, "deleteTeamPerson -1 uid = " + uid);
                    }
                }
            }
        }
        LogFacade.createWriter().getLogger().info(LOG_TAG, "------clearUserAllDao---------endTime-------");
    }

    /**
     * 异步计算部门人数
     * @param unitfid 单位or 自定义fid
     */
    public final void countDeptPersonsAsync(String unitfid) {
        // Counts on a retry job, so getContactByFid returns before the counting finishes.
        JobFactory.createRetryJob().submit(() ->
            countDeptPersons(unitfid)
        ).execute();
    }

    /**
     * 删除不在单位列表中的数据
     * @param listMultipUnits 单位集合
     */
    public final void deleteNotFidsData(List<MultipleUnitsInfo> listMultipUnits){
        // Prunes flags in SharedPreferences, in the background, and database rows for units not in
        // the list. The fids are joined with a trailing comma: units 12, 34 and the team give
        // "12,34,-1,", which goes to the department, link and person deletes.
        LogFacade.createWriter().getLogger().info(LOG_TAG, "deleteNotFidsData startTime....");
        //先删除SP
        deleteNotInFidSp(listMultipUnits);
        //拼接单位fid
        StringBuffer stringBuffer = new StringBuffer();
        for (int index = 0; index < listMultipUnits.size(); index++) {
            stringBuffer.append(listMultipUnits.get(index).getFid());
            stringBuffer.append(",");
        }

        LogFacade.createWriter().getLogger().info(LOG_TAG, "deleteNotfidPerson..." + stringBuffer);

        //删除不存在的部门
        departmentDao.deleteNotExistDepts(stringBuffer.toString());
        //删除不存在的关系
        personsDeptsDao.deleteNotExistDeptByFid(stringBuffer.toString());
        //删除不存在的人
        personDao.deleteUnitContactsNotInFids(stringBuffer.toString());

        LogFacade.createWriter().getLogger().info(LOG_TAG, "deleteNotFidsData endTime....");
    }

    /**
     * 删除 不在列表中的单位的 sp数据
     * @param multipleUnitsInfos 本地单位数据
     */
    public final void deleteNotInFidSp(final List<MultipleUnitsInfo> multipleUnitsInfos) {
        // Scans every stored key on a batch job, keeps this account's keys ending in
        // _getAllContactSuccess, reads the fid as the second "_"-separated part and clears that
        // fid's flags when the list lacks it. A null list clears every non-team unit found. It
        // runs after the caller returns, alongside whatever the caller does next.
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                LogFacade.createWriter().getLogger().info(LOG_TAG, "deleteNotInFidSP starttime....");
                Map<String, ?> all = SharedPrefsUtils.getAll2(context);
                if (all != null) {
                    for (String key : all.keySet()) {
                        String localfid = "";
                        if (!TextUtils.isEmpty(key)) {
                            //先当前账号的相关的数据
                            if (key.startsWith(puid + "_") && key.endsWith("_getAllContactSuccess")) {
                                // Example: p1_34_getAllContactSuccess splits into p1, 34 and
                                // getAllContactSuccess, giving fid 34; p1_-1_getAllContactSuccess
                                // gives -1, which is skipped below.
                                String[] fids = key.split("_");
                                if (fids.length >= 2) {
                                    localfid = fids[1];
                                } else {
                                    localfid = "";
                                }
                                if (TextUtils.equals(TEAM_UNIT_FID, localfid)) {
                                    continue;
                                }

                                boolean isContain = false;
                                if (multipleUnitsInfos != null) {
                                    for (int index = 0; index < multipleUnitsInfos.size(); index++) {
                                        MultipleUnitsInfo tInfo = multipleUnitsInfos.get(index);
                                        if (tInfo == null) {
                                            continue;
                                        }
                                        if (TextUtils.equals(localfid, tInfo.getFid())) {
                                            isContain = true;
                                            break;
                                        }
                                    }
                                }
                                //没有在单位列表里面，说明 这条单位的数据是要删除的
                                if (!isContain) {
                                    LogFacade.createWriter().getLogger().info(LOG_TAG, "deleteNotInFidSP..." + localfid);
                                    clearLocalFlags(localfid);
                                }
                            }
                        }
                    }
                }
                LogFacade.createWriter().getLogger().info(LOG_TAG, "deleteNotInFidSP endTime....");
                return null;
            }
        }).execute();
    }

    /**
     * 删除一个人员信息，
     */
    public final boolean deleteOnePerson(String uid, int unitfid, int deptid) {
        // Removes one person's link to a department in a unit and, when that was their last link
        // in the unit and the person row exists, the person row too. An empty uid returns true.
        // Example: uid u1 linked to departments 5 and 6 of unit 12; removing 5 keeps the person,
        // and removing 6 afterwards deletes them. A failed link delete makes the && skip the
        // person delete.
        if (TextUtils.isEmpty(uid)) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "deleteOnePerson per nul return");
            return true;
        }

        boolean isSuccess = true;
        PersonsDeptsInfo delete_info = new PersonsDeptsInfo();
        delete_info.setUnitFid(unitfid + "");
        delete_info.setUid(uid);
        delete_info.setDeptid(deptid);
        // The existence check keeps a link that is already gone from counting as a failure.
        if (personsDeptsDao.existsByUid(uid, deptid, unitfid)) {
            //先删除当前单位或者部门下的关系
            isSuccess = personsDeptsDao.delete(delete_info, unitfid);
            if (!isSuccess) {
                LogFacade.createWriter().getLogger().warn(LOG_TAG, isSuccess + " =deleteOnePerson delete = " + unitfid + "; deptid = " + deptid + "; uid = " + uid);
            }
        }

        List<PersonsDeptsInfo> listPersonDept = personsDeptsDao.queryByUidAndUnit(uid, unitfid);
        if ((listPersonDept == null || listPersonDept.isEmpty())
            && personDao.hasPersonByUidAndUnitFid(uid, unitfid + "")) {
            isSuccess = (isSuccess && personDao.deleteUnitPersonByUid(uid, unitfid));
            if (!isSuccess) {
                LogFacade.createWriter().getLogger().warn(LOG_TAG, "deleteOnePerson...ffff=" + unitfid + ";deptid = " + deptid + ";uid =" + uid);
            }
        }
        return isSuccess;
    }

    /**
     * 从单位或者自定义分组删除人员
     *
     * @param deletePerson 事件实体类
     * @param unitsfid 单位或者自定义组的fid
     * @return 是否删除人成功
     */
    public final boolean deletePersonFromUnit(IncrementalUpdatePerson deletePerson, String unitsfid) {
        // Applies a type "2" change-log entry: a non-empty uids field is split on commas and each
        // uid removed, otherwise the single uid is removed. A null entry returns true. unitsfid
        // goes through Integer.parseInt, so it must be numeric; the team's -1 parses to -1.
        boolean isSuccess = true;
        if (deletePerson == null) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "deletePersonFromUnit per nul return");
            return true;
        }

        String uids = deletePerson.getUids();
        String uid = deletePerson.getUid();
        if (uids == null || TextUtils.isEmpty(uids)) {
            if (uid != null && !TextUtils.isEmpty(uid)) {
                isSuccess = deleteOnePerson(uid, Integer.parseInt(unitsfid), deletePerson.getDeptid());
            }
        } else {
            String[] uidsTemp = uids.split(",");
            if (uidsTemp != null && uidsTemp.length > 0) {
                isSuccess = true;
                for (String customUid : uidsTemp) {
                    if (!TextUtils.isEmpty(customUid)) {
                        isSuccess = deleteOnePerson(customUid, Integer.parseInt(unitsfid),
                            deletePerson.getDeptid());
                    }
                }
            }
        }

        if (!isSuccess) {
            LogFacade.createWriter().getLogger().warn(LOG_TAG, "deletePersonFromUnit uids==" + TextUtils.isEmpty(uids) + ",dept=" + deletePerson.getDeptid());
        }
        return isSuccess;
    }
}
