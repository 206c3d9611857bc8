/*
 * Turns a contact-picker result into one list of people with duplicates removed. Each selected
 * group is expanded into its admins and members, looked up through ChatManager.getGroupAndCache.
 * The directly selected people are then added to the same set. Result order follows HashSet
 * iteration, not the input order.
 */
package com.elnoren.mobile.chat.manager;

import android.os.Bundle;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 聊天选人结果解析工具类
 */
public class SelectedContactsParser {

    /**
     * A null bundle gives an empty list. A missing key makes getParcelableArrayList return null,
     * which mergeContacts skips.
     */
    public static ArrayList<ContactPersonInfo> fromBundle(Bundle data) {
        if (data == null) {
            return new ArrayList<ContactPersonInfo>();
        }
        ArrayList<ConversationInfo> listGroup = data.getParcelableArrayList("selectedItems");
        ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayList("selectedPersonItems");

        return mergeContacts(listGroup, listPerson);
    }

    public static ArrayList<ContactPersonInfo> mergeContacts(List<ConversationInfo> listGroup, List<ContactPersonInfo> listPerson) {
        // Duplicates are dropped only as far as ContactPersonInfo's equals and hashCode treat two
        // entries as equal.
        Set<ContactPersonInfo> mergeResult = new HashSet<>();

        if (listGroup != null) {
            for (int i = 0; i < listGroup.size(); i++) {
                String groupId = listGroup.get(i).getId();
                // Groups that cannot be resolved are skipped, not reported.
                EMGroup group = ChatManager.getGroupAndCache(groupId);
                if (group == null) {
                    continue;
                }

                // The admins are copied into a new list first, so addAll leaves the group's own
                // admin list untouched. Members follow the admins.
                List<String> list = new ArrayList<>(group.getAdminList());
                List<String> members = group.getMembers();
                list.addAll(members);

                if (list.size() <= 0) {
                    continue;
                }

                // Each id becomes a fresh ContactPersonInfo with only the uid set.
                for (int j = 0; j < list.size(); j++) {
                    ContactPersonInfo contact = new ContactPersonInfo();
                    contact.setUid(list.get(j));
                    mergeResult.add(contact);
                }
            }
        }

        if (listPerson != null) {
            mergeResult.addAll(listPerson);
        }

        return new ArrayList<>(mergeResult);
    }
}
