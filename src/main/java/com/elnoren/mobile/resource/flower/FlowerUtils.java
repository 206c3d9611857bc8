/*
 * Static helpers for the flower feature. Two of them join puid strings into one comma-separated
 * string. bindFlowerData copies user flower counts onto the matching contact objects, filling in a
 * missing uid or puid on the way.
 */
package com.elnoren.mobile.resource.flower;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.StringUtils3;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowerUtils {
    /**
     * Appends every entry followed by a comma, then drops the last character. For example,
     * ["a","b"] gives "a,b," and then "a,b". A null list returns "" at once.
     */
    public static String joinPuids(List<String> puids) {
        String joined = "";
        if (puids == null) return "";
        for (String puid : puids) {
            joined += puid + ",";
        }
        // An empty list leaves the string empty. This check keeps the trim from calling substring
        // with an end of -1.
        if (!CommonUtils2.isBlank(joined)) {
            joined = joined.substring(0, joined.length() - 1);
        }
        return joined;
    }

    /**
     * Works like joinPuids but skips contacts whose puid is blank, so no empty slot appears
     * between commas.
     */
    public static String joinPersonPuids(List<ContactPersonInfo> personInfos) {
        String joined = "";
        if (personInfos == null)
            return "";
        Iterator<ContactPersonInfo> iterator = personInfos.iterator();
        while (iterator.hasNext()) {
            ContactPersonInfo personInfo = iterator.next();
            if (!CommonUtils2.isBlank(personInfo.getPuid())) {
                joined += personInfo.getPuid() + ",";
            }
        }
        if (!CommonUtils2.isBlank(joined)) {
            joined = joined.substring(0, joined.length() - 1);
        }
        return joined;
    }

    /**
     * 给contactPersonInfo对象赋花朵值
     */
    public static void bindFlowerData(List<ContactPersonInfo> mListData, List<UserFlower> listFlowerData) {
        //遍历花朵数据,赋值
        List<ContactPersonInfo> listData = new ArrayList<ContactPersonInfo>(mListData);
        for (UserFlower uf : listFlowerData) {
            for (ContactPersonInfo cpi : listData) {
                // A contact matches on either an equal uid or an equal puid.
                if (StringUtils3.isEqual(cpi.getUid(), uf.getUid()) || StringUtils3.isEqual(cpi.getPuid(), uf.getPuid())) {
                    // Only empty ids are filled from the flower record, so an id the contact
                    // already has is never overwritten.
                    if (StringUtils3.isEmpty(cpi.getPuid())) {
                        cpi.setPuid(uf.getPuid());
                    }
                    if (StringUtils3.isEmpty(cpi.getUid())) {
                        cpi.setUid(uf.getUid());
                    }
                    cpi.setUserFlowerData(uf.getCount());
                    // Each flower record is applied to the first matching contact only. A contact
                    // matched by several records keeps the count of the last one.
                    break;
                }
            }
        }
    }

}
