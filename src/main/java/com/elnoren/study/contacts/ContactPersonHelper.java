/*
 * Turns a flat contact list into display groups, either one section per head pinyin or a single
 * unnamed section holding everyone, and logs how many groups were built. getInstance hands out one
 * lazily created shared instance.
 */
package com.elnoren.study.contacts;

import com.elnoren.android.log.LogFacade;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonHelper {

    public static final String TAG = "ContactsPersonHelper";

    public static ContactPersonHelper instance;

    public static ContactPersonHelper getInstance() {
        if (instance == null) {
            instance = new ContactPersonHelper();
        }
        return instance;
    }


    public ArrayList<ContactPersonGroup> getContactPersonGroups(List<ContactPersonInfo> list_all_person, boolean isGroupByLetter) {
        ArrayList<ContactPersonGroup> listGroup = new ArrayList<ContactPersonGroup>();
        if (isGroupByLetter) {
            //1.按拼音分组
            listGroup.addAll(ContactGroupUtils.groupByPinyin(list_all_person));
        } else {
            //2.不分组，所有人员放入同一个ContactPersonGroup
            ContactPersonGroup cpg = new ContactPersonGroup((String) null);
            // The single group gets its own copy of the list, so later changes to list_all_person
            // don't reach it.
            cpg.setPersonList(new ArrayList<ContactPersonInfo>(list_all_person));
            listGroup.add(cpg);
        }
        LogFacade.createWriter().defaultLogger().i(TAG, "getContactPersonGroups lt=" + listGroup.size()
                + ",is=" + isGroupByLetter);
        return listGroup;
    }
}
