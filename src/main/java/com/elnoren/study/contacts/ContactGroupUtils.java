/*
 * Groups contacts into sections by head pinyin and flattens sections back into one list.
 * groupByPinyin finds each person's section with a linear scan through findGroupByPinyin and
 * creates new sections in first-seen order. It then sorts the members of each section and finally
 * sorts the sections themselves.
 */
package com.elnoren.study.contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactGroupUtils {


    /**
     * Returns the first group whose head pinyin equals pinyin, or null; pinyin must be non-null.
     */
    public static ContactPersonGroup findGroupByPinyin(ArrayList<ContactPersonGroup> listGroup, String pinyin) {
        for(ContactPersonGroup group:listGroup){
            if(pinyin.equals(group.getHeadPinyin())){
                return group;
            }
        }
        return  null;
    }


    public static List<ContactPersonInfo> flattenPersons(List<ContactPersonGroup> listGroups) {
        List<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
        if (listGroups == null) {
            return list;
        }
        for (ContactPersonGroup group : listGroups) {
            List<ContactPersonInfo> pl = group.getPersonList();
            // Each group's person list must be non-null.
            for (ContactPersonInfo cpi : pl) {
                list.add(cpi);
            }
        }
        return list;
    }


    public static ArrayList<ContactPersonGroup> groupByPinyin(List<ContactPersonInfo> list_all_person) {
        ArrayList<ContactPersonGroup> listGroup = new ArrayList<ContactPersonGroup>();
        for (ContactPersonInfo info : list_all_person) {
            String pinyin = info.getHeadPinyin();
            ContactPersonGroup cpg = ContactGroupUtils.findGroupByPinyin(listGroup, pinyin);
            if(cpg==null){
                cpg = new ContactPersonGroup(pinyin);
                listGroup.add(cpg);
            }
            cpg.addPersonInfo(info);
        }
        for (ContactPersonGroup group : listGroup) {
            group.sortPersonInfo();
        }
        // Uses ContactPersonGroup's natural ordering, so that class must implement Comparable.
        Collections.sort(listGroup);
        return listGroup;
    }
}
