/*
 * Pairs a contact list with an integer message code; both are public and set once by the
 * constructor for callers to read.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;

public class ContactListResult {

    public ArrayList<ContactPersonInfo> contactList;
    public int msgCode;

    public ContactListResult(ArrayList<ContactPersonInfo> contactList, int msgCode) {
        this.contactList = contactList;
        this.msgCode = msgCode;
    }

}
