/*
 * Static helpers that narrow and group unit data for the current account. filterUnitItems keeps
 * only the unit items whose fid also appears in the account's unit config list. groupByUnit
 * buckets classes by school id and drops repeated group-name combinations within each school.
 */
package app.tabs;

import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 过滤用户单位数据的工具类
 */
public class UserUnitFilter {

    /**
     * 过滤用户单位信息, 只保留当前账号单位配置中存在的单位
     *
     * @param unit 用户的单位缓存信息
     * @return 过滤后的单位列表
     */
    public static List<UserUnitItem> filterUnitItems(UserUnit unit) {
        List<UserUnitItem> filtered = new ArrayList<>();
        // A null unit, or a null or empty config list, yields an empty list, never null.
        List<UserUnitItem> unitItemList = unit != null ? unit.getConfigList() : null;
        if (unitItemList != null && !unitItemList.isEmpty()) {
            List<UnitConfigInfo> configInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
            // With no config infos nothing can match, so every item is dropped.
            if (configInfos == null) {
                configInfos = new ArrayList<>();
            }
            // Nested scan of items against configs; input order and duplicate items are kept.
            for (UserUnitItem item : unitItemList) {
                boolean match = false;
                for (UnitConfigInfo configInfo : configInfos) {
                    if (item.getFid() == configInfo.getFid()) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    /**
     * 按照用户单位进行分组
     *
     * @param multiClassList 单位的群组列表
     * @return 单位对应班级列表的map
     */
    public static Map<String, List<UserUnitClass>> groupByUnit(List<UserUnitClass> multiClassList) {
        // LinkedHashMap keeps schools in the order their first class appears.
        Map<String, List<UserUnitClass>> classListMap = new LinkedHashMap<>();
        if (multiClassList == null) {
            return classListMap;
        }

        for (UserUnitClass auc : multiClassList) {
            String unitId = auc.getSchoolid();
            List<UserUnitClass> unitClassList = classListMap.get(unitId);
            if (unitClassList == null) {
                unitClassList = new ArrayList<>();
            }
            // Two classes count as the same when all three group names match, with null equal to
            // null, and the first one seen is kept. For example, classes A and B in school s1 with
            // the same group names, plus class C in s2, give s1 to [A] and s2 to [C].
            boolean exist = false;
            for (UserUnitClass c : unitClassList) {
                if (Objects.equals(c.getGroup1Name(), auc.getGroup1Name())
                        && Objects.equals(c.getGroup2Name(), auc.getGroup2Name())
                        && Objects.equals(c.getGroup3Name(), auc.getGroup3Name())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                unitClassList.add(auc);
            }
            if (!unitClassList.isEmpty()) {
                classListMap.put(unitId, unitClassList);
            }
        }
        return classListMap;
    }
}
