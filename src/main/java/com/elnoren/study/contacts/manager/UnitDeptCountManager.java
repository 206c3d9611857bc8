/*
 * Rolls department member counts up a unit's department tree and stores them. It also merges
 * contact search rows that share a uid into one entry per person, each carrying one department
 * label. calUnitDeptUserCount reads a unit's departments from deptDao and walks them from the
 * deepest level up, so each department's total already holds its children's totals before it is
 * added to its parent. It then writes the totals back and may call notifyListeners.
 * buildSearchContacts and fillDeptDescriptions share the same merge by uid and the same
 * unit-visibility filter, built from unitDao and a privileged-role flag, but pick the description
 * differently. The instance, both DAOs and the listener set are static, and getInstance replaces
 * the instance when the signed-in puid changes.
 */
package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.bean.Fid2DeptDescription;

import app.callback2.CallBackHub;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactMultipleUnitsDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 部门人数统计管理类
 */
public class UnitDeptCountManager extends BaseManager {

    public static final String TAG = "UnitDeptCountManager";
    /**
     * Static, so registered listeners stay registered when getInstance builds a new instance for
     * another account; being a HashSet, adding the same listener twice keeps one entry.
     */
    public static Set<RefreshListener> listeners = new HashSet<>();
    /**
     * Cached instance; getInstance rebuilds it whenever the account puid no longer matches the
     * puid it was built for.
     */
    public static UnitDeptCountManager instance;
    /**
     * Both DAOs are static and reassigned by every constructor call, so they follow the most
     * recently built instance's context.
     */
    public static ContactDepartmentDao deptDao;
    public static ContactMultipleUnitsDao unitDao;
    /**
     * Account puid this instance was built for; getInstance compares it to decide whether to reuse
     * the instance.
     */
    public String puid;

    public UnitDeptCountManager(Context mContext, String puid) {
        super(mContext);
        this.puid = puid;
        deptDao = ContactDepartmentDao.getInstance(mContext);
        unitDao = ContactMultipleUnitsDao.getInstance(mContext);
    }

    public static UnitDeptCountManager getInstance(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Reuse happens only if the cached instance belongs to the account signed in now;
        // TextUtils.equals treats two nulls as equal. The application context is passed so the
        // singleton does not hold on to an activity.
        if (instance == null || !TextUtils.equals(instance.puid, puid)) {
            instance = new UnitDeptCountManager(context.getApplicationContext(), puid);
        }
        return instance;
    }

    public void addListener(RefreshListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls onRefresh3 on each registered listener in HashSet iteration order, which is
     * unspecified.
     */
    public void notifyListeners() {
        if (listeners == null) {
            LogFacade.createWriter().logger().w(TAG, "updateUnCount is empty,return");
            return;
        }

        for (RefreshListener listener : listeners) {
            listener.onRefresh3();
        }

    }


    /**
     * 统计单位可见部门人数
     */
    public void calUnitDeptUserCount(String fid, Map<String, Integer> mapDeptUserCount, boolean isNeedNotify) {

        //获取单位可见部门
        List<ContactsDepartmentInfo> visDeptsList = deptDao.queryByFid(fid);
        // visDeptsList holds the stored departments of unit fid; mapDeptUserCount gives each
        // department's own member count, keyed by department id.
        LogFacade.createWriter().logger().i(TAG, "calUnitDeptUserCount fid =" + fid + "isRefresh =" +
                isNeedNotify + ",visDeptsList--" + visDeptsList.size());
        //按层级规划部门
        Map<Integer, List<ContactsDepartmentInfo>> levelMap = new TreeMap<>();
        // Groups departments by level, e.g. a root at level 1 and its sub-departments at level 2
        // share no list.
        for (ContactsDepartmentInfo deptInfo : visDeptsList) {
            int level = deptInfo.getLevel();
            if (levelMap.containsKey(level)) {
                levelMap.get(level).add(deptInfo);
            } else {
                List<ContactsDepartmentInfo> list = new ArrayList<>();
                list.add(deptInfo);
                levelMap.put(level, list);
            }
        }

        // If the unit has no departments, nothing is stored and listeners are not notified, even
        // when isNeedNotify is true.
        if (levelMap.isEmpty()) {
            LogFacade.createWriter().logger().w(TAG, "calUnitDeptUserCount levelMap is empty,return");
            return;
        }

        // Processing the deepest level first is what the roll-up relies on: a child must be
        // handled before its parent, so that its full total is already in resultMap. Example: B
        // (level 2, 3 members) under A (level 1, 2 members). B gives resultMap[B]=3 and
        // resultMap[A]=3; then A adds its own 2 to reach 5 and passes 5 on to A's parent.
        Map<Integer, List<ContactsDepartmentInfo>> sortLevelMap = sortLevelMapDesc(levelMap);

        Map<String, Integer> resultMap = new HashMap<>();
        int totalPerson = 0;
        //按降序遍历统计
        for (int key : sortLevelMap.keySet()) {
            // Departments on the same level only add into their parents' entries, so their order
            // within a level does not change any total.
            List<ContactsDepartmentInfo> levelList = sortLevelMap.get(key);
            if (levelList != null && !levelList.isEmpty()) {
                for (ContactsDepartmentInfo deptInfo : levelList) {
                    String infoId = deptInfo.getId();
                    if (TextUtils.isEmpty(infoId)) {
                        LogFacade.createWriter().logger().w(TAG, "calUnitDeptUserCount isEmpty infoId...");
                        continue;
                    }
                    // A department missing from mapDeptUserCount gets null here, which
                    // accumulateCount counts as zero.
                    Integer userCount = mapDeptUserCount.get(infoId);
                    //没人，部门置为隐藏也需要统计
                    if (deptInfo.getHideUser() == 1) {
                        // A hidden department contributes zero own members, but totals its
                        // children already added stay in resultMap, so it still reports those.
                        userCount = 0;
                    }

                    // Returns this department's own count plus whatever its children already
                    // added; that subtotal is what moves up to the parent.
                    int totalUserCount = accumulateCount(resultMap, infoId, userCount);

                    String pid = deptInfo.getPid();
                    // A department with no pid is top-level; its total stays only under its own
                    // id.
                    if (TextUtils.isEmpty(pid)) {
                        LogFacade.createWriter().logger().w(TAG, "calUnitDeptUserCount isEmpty infoId222...");
                        continue;
                    }
                    // The parent may not be in visDeptsList; its entry then builds up in resultMap
                    // but is never written below.
                    accumulateCount(resultMap, pid, totalUserCount);

                }
            } else {
                LogFacade.createWriter().logger().w(TAG, "calUnitDeptUserCount isEmpty key=" + key);
            }
        }

        //统计单位可见部门人数
        for (ContactsDepartmentInfo deptInfo : visDeptsList) {
            // Only departments with an entry in resultMap are updated; every department with a
            // non-empty id received one in the loop above.
            Integer infoCount = resultMap.get(deptInfo.getId());
            if (infoCount != null) {
                deptInfo.setUsercount(infoCount);
                boolean result = deptDao.insertOrUpdate(deptInfo);
                LogFacade.createWriter().logger().i(TAG, "calUnitDeptUserCount 单位fid：" + fid + ",部门名称：" + deptInfo.getName()
                        + ",部门人数：" + infoCount + ",result=" + result);
                // totalPerson adds up the stored totals of every level, so a member under nested
                // departments is added once per level of the chain; it is used only in the log
                // line.
                totalPerson += infoCount;
            }
        }

        LogFacade.createWriter().logger().i(TAG, "total person=" + totalPerson + "f=" + fid);
        // Listeners are called once, after all departments have been written, not once per row.
        if (isNeedNotify) {
            //部门人数统一更新后，再触发监听器
            notifyListeners();
        }

    }

    /**
     * 组装联系人支持多单位结构
     */

    public List<ContactPersonInfo> buildSearchContacts(List<ContactPersonInfo> listSearchAllContact) {
        //装载联系人
        List<ContactPersonInfo> finalListSearchContacts = new ArrayList<>();
        // The input may hold several rows with the same uid, one per unit fid. The result holds at
        // most one entry per uid, sorted by compareContactPerson. Null or empty input yields an
        // empty list.
        if (listSearchAllContact == null || listSearchAllContact.isEmpty()) {
            LogFacade.createWriter().logger().w(TAG, "listSearchAllContact is empty,return");
            return finalListSearchContacts;
        }
        Map<String, ContactPersonInfo> mapSearchPerson = new HashMap<>();

        for (int i = 0; i < listSearchAllContact.size(); i++) {
            ContactPersonInfo personInfo = listSearchAllContact.get(i);
            String personUid = personInfo.getUid();

            String fid = personInfo.getUnitFid();

            //判断单位fid
            if (TextUtils.isEmpty(fid)) {
                // Rows without a unit fid are dropped entirely.
                continue;
            }

            // A unitFid of "-1" forces cata 2. That keeps such a row from replacing an earlier row
            // below, and sorts it after lower-cata contacts.
            if (TextUtils.equals(fid, "-1")) {
                personInfo.setCata(2);
            }

            ContactPersonInfo temp = mapSearchPerson.get(personUid);

            // The first row for a uid becomes the kept entry. It seeds its deptMap with unit fid
            // mapped to its description, or to an empty string when it has none.
            if (temp == null) {
                mapSearchPerson.put(personUid, personInfo);

                if (!TextUtils.isEmpty(personInfo.getDescription())) {
                    personInfo.getDeptMap().put(fid, personInfo.getDescription());
                } else {
                    //特殊:机构下人员 有单位fid 无部门pid
                    personInfo.getDeptMap().put(fid, "");

                }

            } else {
                //如果存在
                int currCata = personInfo.getCata();

                // A later row with cata 1 takes the earlier row's place, but after adding its own
                // unit it adopts the earlier row's deptMap object, so the map keeps every unit
                // seen so far. A row with any other cata keeps the earlier row and only adds its
                // own unit. A repeated unit fid overwrites the previous description.
                if (currCata == 1) {
                    mapSearchPerson.put(personUid, personInfo);
                    if (!TextUtils.isEmpty(personInfo.getDescription())) {
                        temp.getDeptMap().put(fid, personInfo.getDescription());
                    } else {
                        temp.getDeptMap().put(fid, "");
                    }
                    personInfo.setDeptMap(temp.getDeptMap());
                } else {
                    mapSearchPerson.put(personUid, temp);
                    if (!TextUtils.isEmpty(personInfo.getDescription())) {
                        temp.getDeptMap().put(fid, personInfo.getDescription());
                    } else {
                        temp.getDeptMap().put(fid, "");
                    }
                }


            }

        }

        if (mapSearchPerson.isEmpty()) {
            LogFacade.createWriter().logger().w(TAG, "listSearchAllContact is empty22222,return");
            return finalListSearchContacts;
        }

        //单位fid，开放状态
        Map<String, String> keyIsOpenUnitMap = new HashMap<>();

        // Units whose departments may be shown: all stored units for a privileged role, otherwise
        // only those whose isOpenUnit is "1". A unit absent from unitDao counts as hidden.
        boolean isVisAll = CallBackHub.getChatCallBack().isPrivilegedRole();
        //获取所有单位
        List<MultipleUnitsInfo> allUnit = null;
        if (unitDao != null) {
            allUnit = unitDao.getAll();
        }

        if (allUnit != null && !allUnit.isEmpty()) {
            for (MultipleUnitsInfo unit : allUnit) {
                if (isVisAll) {
                    keyIsOpenUnitMap.put(unit.getFid(), "1");
                } else {
                    if (TextUtils.equals(unit.getIsOpenUnit(), "1")) {
                        keyIsOpenUnitMap.put(unit.getFid(), "1");
                    }
                }
            }
        }

        // Fid of the signed-in account, used as a fallback preference when picking the
        // description.
        String currentFid = AccountManager.getInstance().getAccount().getFid();
        //根据部门fid映射部门名称，排序
        for (String puid : mapSearchPerson.keySet()) {
            ContactPersonInfo info = mapSearchPerson.get(puid);
            Map<String, String> deptMap = info.getDeptMap();

            if (deptMap == null || deptMap.isEmpty()) {
                info.setDescription("");
                finalListSearchContacts.add(info);
                continue;
            }

            // Only visible units with a non-empty description become candidates; if none remain,
            // the kept row's own description is left unchanged.
            List<Fid2DeptDescription> listFid2Dept = new ArrayList<>();

            for (String k : deptMap.keySet()) {
                //只有展示的单位才取部门
                String isVis = keyIsOpenUnitMap.get(k);
                if (TextUtils.equals(isVis, "1")) {
                    String deptDescription = deptMap.get(k);
                    if (!TextUtils.isEmpty(deptDescription)) {
                        Fid2DeptDescription fid2DeptDescription = new Fid2DeptDescription();
                        fid2DeptDescription.setFid(k);
                        fid2DeptDescription.setDeptDescription(deptDescription);
                        listFid2Dept.add(fid2DeptDescription);
                        LogFacade.createWriter().logger().d(TAG, "convertDeptDescription k=" + k + ",deptDescription="
                                + deptDescription);
                    }
                }

            }

            if (!listFid2Dept.isEmpty()) {
                boolean isFindDept = false;
                // A match on the person's getFid wins and stops the scan. A match on the account
                // fid is taken, but scanning continues so a later match on the person's fid can
                // still override it. Example: candidates [account fid, person's fid] end with the
                // person's fid description.
                for (int j = 0; j < listFid2Dept.size(); j++) {
                    Fid2DeptDescription dept = listFid2Dept.get(j);
                    String deptDetail = dept.getDeptDescription();
                    if (!TextUtils.isEmpty(deptDetail)) {
                        String fid = dept.getFid();
                        if (TextUtils.equals(fid, info.getFid())) {
                            isFindDept = true;
                            info.setDescription(deptDetail);
                            break;
                        } else {
                            if (TextUtils.equals(fid, currentFid)) {
                                isFindDept = true;
                                info.setDescription(deptDetail);
                            }
                        }
                    }
                }
                // When neither fid matches, the candidate with the numerically smallest unit fid
                // supplies the description.
                if (!isFindDept) {
                    //设置为小的展示
                    Collections.sort(listFid2Dept, (o1, o2) -> compareFid(o1, o2));
                    info.setDescription(listFid2Dept.get(0).getDeptDescription());
                }
            }

            finalListSearchContacts.add(info);
        }
        //排序
        Collections.sort(finalListSearchContacts, (o1, o2) -> compareContactPerson(o1, o2));

        return finalListSearchContacts;

    }

    /**
     * 组装Dept信息（拼接显示）
     */
    public List<ContactPersonInfo> fillDeptDescriptions(List<ContactPersonInfo> listSearchAllContact) {
        //装载联系人
        List<ContactPersonInfo> finalListSearchContacts = new ArrayList<>();
        // Uses the same merge by uid as buildSearchContacts, but chooses the description by
        // sorting the candidates: the account's unit first, then the person's unitFid, then the
        // smallest fid. It ends with the same contact order as compareContactPerson.
        if (listSearchAllContact == null || listSearchAllContact.isEmpty()) {
            return finalListSearchContacts;
        }
        Map<String, ContactPersonInfo> mapSearchPerson = new HashMap<>();

        for (int i = 0; i < listSearchAllContact.size(); i++) {
            ContactPersonInfo personInfo = listSearchAllContact.get(i);
            String personUid = personInfo.getUid();

            String fid = personInfo.getUnitFid();

            //判断单位fid
            if (TextUtils.isEmpty(fid)) {
                continue;
            }

            if (TextUtils.equals(fid, "-1")) {
                personInfo.setCata(2);
            }

            ContactPersonInfo temp = mapSearchPerson.get(personUid);

            if (temp == null) {
                mapSearchPerson.put(personUid, personInfo);

                if (!TextUtils.isEmpty(personInfo.getDescription())) {
                    personInfo.getDeptMap().put(fid, personInfo.getDescription());
                } else {
                    //特殊:机构下人员 有单位fid 无部门pid
                    personInfo.getDeptMap().put(fid, "");

                }

            } else {
                //如果存在
                int currCata = personInfo.getCata();

                if (currCata == 1) {
                    mapSearchPerson.put(personUid, personInfo);
                    if (!TextUtils.isEmpty(personInfo.getDescription())) {
                        temp.getDeptMap().put(fid, personInfo.getDescription());
                    } else {
                        temp.getDeptMap().put(fid, "");
                    }
                    personInfo.setDeptMap(temp.getDeptMap());
                } else {
                    mapSearchPerson.put(personUid, temp);
                    if (!TextUtils.isEmpty(personInfo.getDescription())) {
                        temp.getDeptMap().put(fid, personInfo.getDescription());
                    } else {
                        temp.getDeptMap().put(fid, "");
                    }
                }

            }

        }

        if (mapSearchPerson.isEmpty()) {
            return finalListSearchContacts;
        }


        String currentFid = AccountManager.getInstance().getAccount().getFid();
        //根据部门fid映射部门名称，排序
        for (String puid : mapSearchPerson.keySet()) {
            ContactPersonInfo info = mapSearchPerson.get(puid);
            Map<String, String> deptMap = info.getDeptMap();

            if (deptMap == null || deptMap.isEmpty()) {
                info.setDescription("");
                finalListSearchContacts.add(info);
                continue;
            }
            //单位布局模式-组装部门名称
            StringBuffer deptDes = new StringBuffer();

            List<Fid2DeptDescription> listFid2Dept = new ArrayList<>();

            // The visibility map is rebuilt from unitDao for each person, using the same rule as
            // buildSearchContacts.
            boolean isVisAll = CallBackHub.getChatCallBack().isPrivilegedRole();

            //单位fid，开放状态
            Map<String, String> keyIsOpenUnitMap = new HashMap<>();
            //获取所有单位
            List<MultipleUnitsInfo> allUnit = null;
            if (unitDao != null) {
                allUnit = unitDao.getAll();
            }

            if (allUnit != null && !allUnit.isEmpty()) {
                for (MultipleUnitsInfo unit : allUnit) {
                    String isOpenUnit = unit.getIsOpenUnit();
                    if (isVisAll) {
                        keyIsOpenUnitMap.put(unit.getFid(), "1");
                    } else {
                        if (!TextUtils.isEmpty(isOpenUnit) && TextUtils.equals(isOpenUnit, "1")) {
                            keyIsOpenUnitMap.put(unit.getFid(), "1");
                        }
                    }

                }
            }

            // listFid2Name keeps this person's visible unit fids; empty descriptions are dropped
            // in the next loop.
            List<String> listFid2Name = new ArrayList<>();
            for (String k : deptMap.keySet()) {
                //只有展示的单位才取部门
                String isVis = keyIsOpenUnitMap.get(k);
                if (!TextUtils.isEmpty(isVis) && TextUtils.equals(isVis, "1")) {
                    listFid2Name.add(k);
                }
            }

            for (int j = 0; j < listFid2Name.size(); j++) {
                String fid = listFid2Name.get(j);
                String deptDescription = deptMap.get(fid);
                if (!TextUtils.isEmpty(deptDescription)) {
                    Fid2DeptDescription fid2DeptDescription = new Fid2DeptDescription();
                    fid2DeptDescription.setFid(fid);
                    fid2DeptDescription.setDeptDescription(deptDescription);
                    listFid2Dept.add(fid2DeptDescription);
                }

            }

            // Sort order: the account's own fid first, then the kept row's unitFid (unless the
            // other side is the account fid), then ascending numeric fid; each fid must parse as a
            // long. Example: with account fid 20 and unitFid 30, candidates 10, 30, 20 sort to 20,
            // 30, 10.
            if (!listFid2Dept.isEmpty()) {

                //排序
                Collections.sort(listFid2Dept, new Comparator<Fid2DeptDescription>() {
                    @Override
                    public int compare(Fid2DeptDescription o1, Fid2DeptDescription o2) {
                        //1、当前单位
                        if (TextUtils.equals(o1.getFid(), currentFid)) {
                            if (!TextUtils.equals(o1.getFid(), o2.getFid())) {
                                return -1;
                            }
                        }
                        if (TextUtils.equals(o2.getFid(), currentFid)) {
                            if (!TextUtils.equals(o1.getFid(), o2.getFid())) {
                                return 1;
                            }
                        }

                        //按备注fid优先级
                        if (TextUtils.equals(o1.getFid(), info.getUnitFid())) {
                            if (!TextUtils.equals(o1.getFid(), o2.getFid())) {
                                if (!TextUtils.equals(o2.getFid(), currentFid)) {
                                    return -1;
                                }
                            }
                        }
                        if (TextUtils.equals(o2.getFid(), info.getUnitFid())) {
                            if (!TextUtils.equals(o1.getFid(), o2.getFid())) {
                                if (!TextUtils.equals(o1.getFid(), currentFid)) {
                                    return 1;
                                }
                            }
                        }

                        //3、按单位fid升序
                        if (!TextUtils.equals(o1.getFid(), o2.getFid())) {
                            // Comparison is numeric rather than by string, so fid "9" sorts before
                            // "10".
                            boolean folder1 = Long.parseLong(o1.getFid()) >= Long.parseLong(o2.getFid());

                            return folder1 ? 1 : -1;
                        }

                        return 0;
                    }
                });


                //单位布局模式-取第一个部门
                for (Fid2DeptDescription dept : listFid2Dept) {
                    // Only the first non-empty description is taken. Every candidate is non-empty,
                    // so this is always the first sorted entry, and deptDes is never empty below.
                    if (!TextUtils.isEmpty(dept.getDeptDescription())) {
                        deptDes.append(dept.getDeptDescription() + "；");
                        break;
                    }
                }

                // Strips the full-width semicolon just appended, leaving the bare description.
                String lastC = deptDes.substring(deptDes.length() - 1, deptDes.length());
                if (lastC.equals("；")) {
                    deptDes.deleteCharAt(deptDes.length() - 1);
                }
                if (!TextUtils.isEmpty(deptDes.toString())) {
                    info.setDescription(deptDes.toString().trim());
                }

            } else {
                // deptDes is still empty on this branch, so the kept row's description stays as it
                // was.
                if (!TextUtils.isEmpty(deptDes.toString())) {
                    info.setDescription(deptDes.toString().trim());
                }
            }

            finalListSearchContacts.add(info);
        }
        //排序
        Collections.sort(finalListSearchContacts, new Comparator<ContactPersonInfo>() {
            // Orders by cata ascending, then full pinyin, then name, the same order as
            // compareContactPerson.
            @Override
            public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                int leftCata = o1.getCata();
                int rightCata = o2.getCata();

                if (leftCata != rightCata) {
                    return o1.getCata() >= o2.getCata() ? 1 : -1;
                }

                if (o1.getFullpinyin() != null && o2.getFullpinyin() != null &&
                        o1.getFullpinyin().compareTo(o2.getFullpinyin()) != 0) {
                    return o1.getFullpinyin().compareTo(o2.getFullpinyin()) >= 0 ? 1 : -1;
                }

                if (o1.getName() != null && o2.getName() != null && o1.getName().compareTo(o2.getName()) != 0) {
                    return o1.getName().compareTo(o2.getName()) >= 0 ? 1 : -1;
                }
                return 0;
            }
        });

        return finalListSearchContacts;
    }


    /**
     * Adds value to resultMap[key] and returns the new sum, treating a null value as 0. E.g. a key
     * holding 3 with value 2 stores and returns 5; an absent key stores just the value.
     */
    public final int accumulateCount(Map<String, Integer> resultMap, String key, Integer value) {
        if (value == null) {
            value = 0;
        }
        int totalUserCount = value;
        if (resultMap.containsKey(key)) {
            totalUserCount = resultMap.get(key) + value;
        }
        resultMap.put(key, totalUserCount);
        return totalUserCount;
    }


    // 按层级降序排列
    public Map<Integer, List<ContactsDepartmentInfo>> sortLevelMapDesc(Map<Integer, List<ContactsDepartmentInfo>> levelMap) {

        // Returns a copy of levelMap keyed from highest level to lowest, so levels 1, 2, 3 iterate
        // as 3, 2, 1. Null or empty input returns null; calUnitDeptUserCount never passes an empty
        // map, because it returns first.
        if (levelMap == null || levelMap.isEmpty()) {
            return null;
        }
        Map<Integer, List<ContactsDepartmentInfo>> map = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return Integer.compare(o2, o1);
            }
        });

        map.putAll(levelMap);
        return map;


    }

    /**
     * Orders by cata ascending, then fullpinyin, then name. A null or equal value on either side
     * moves on to the next key, and 0 means no key separated the two.
     */
    public static int compareContactPerson(ContactPersonInfo info1, ContactPersonInfo info2) {

        int cata = info1.getCata();
        int cata2 = info2.getCata();


        if (cata != cata2) {
            return info1.getCata() >= info2.getCata() ? 1 : -1;
        } else {
            if (info1.getFullpinyin() != null && info2.getFullpinyin() != null &&
                    info1.getFullpinyin().compareTo(info2.getFullpinyin()) != 0) {
                return info1.getFullpinyin().compareTo(info2.getFullpinyin()) >= 0 ? 1 : -1;
            }

            if (info1.getName() != null && info2.getName() != null && info1.getName().compareTo(info2.getName()) != 0) {
                return info1.getName().compareTo(info2.getName()) >= 0 ? 1 : -1;
            }
            return 0;


        }
    }

    /**
     * Numeric ascending order of the two unit fids, both of which must parse as a long;
     * buildSearchContacts uses it to pick the smallest fid.
     */
    public static int compareFid(Fid2DeptDescription d1, Fid2DeptDescription d2) {

        long f1 = Long.parseLong(d1.getFid());
        long f2 = Long.parseLong(d2.getFid());


        if (f1 < f2) {
            return -1;
        } else if (f1 == f2) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * Looks up department pid and reports whether its hideUser flag is 1. An empty pid or no match
     * gives false; when several rows match, only the first one returned is checked.
     */
    public final boolean isUserHidden(String pid) {
        List<ContactsDepartmentInfo> departments = null;
        if (!TextUtils.isEmpty(pid)) {
            departments = deptDao.queryById(pid);
        }
        // 只看查到的第一个部门
        boolean isHide = false;
        if (departments != null && !departments.isEmpty()) {
            Iterator<ContactsDepartmentInfo> iterator = departments.iterator();
            if (iterator.hasNext() && iterator.next().getHideUser() == 1) {
                isHide = true;
            }
        }
        return isHide;
    }

}
