/*
 * Keeps one shared in-memory map of contacts by uid, plus a set of uids whose fetch has begun. A
 * caller checks isLoading, calls markLoading before fetching and calls put when the person
 * arrives, which clears the mark; remove forgets both. Both collections are concurrent, so they
 * are read and written without a lock.
 */
package com.elnoren.study.contacts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The contacts already read, kept in memory by uid, with the uids whose loading has started (so a
 * person is fetched once); putting a person ends its loading.
 */
public class ContactPersonCache {

    private static final ContactPersonCache INSTANCE = new ContactPersonCache();

    private final Map<String, ContactPersonInfo> persons = new ConcurrentHashMap<>();
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    public static ContactPersonCache getInstance() {
        return INSTANCE;
    }

    public ContactPersonInfo getPerson(String uid) {
        return uid == null ? null : persons.get(uid);
    }

    public void put(ContactPersonInfo person) {
        // A null person or an empty uid is ignored, so that person is never cached and any loading
        // mark for it stays set.
        if (person == null || TextUtils.isEmpty(person.getUid())) {
            return;
        }
        persons.put(person.getUid(), person);
        loading.remove(person.getUid());
    }

    /**
     * Clears both the person and the loading mark, so the next lookup can start a fresh fetch.
     */
    public void remove(String uid) {
        if (uid != null) {
            persons.remove(uid);
            loading.remove(uid);
        }
    }

    public boolean isLoading(String uid) {
        return uid != null && loading.contains(uid);
    }

    public void markLoading(String uid) {
        if (uid != null) {
            loading.add(uid);
        }
    }

    /**
     * Linear scan in the map's iteration order, which ConcurrentHashMap does not fix; with
     * duplicate puids any one of them may come back.
     */
    public ContactPersonInfo findByPuid(String puid) {
        if (TextUtils.isEmpty(puid)) {
            return null;
        }
        for (ContactPersonInfo person : persons.values()) {
            if (puid.equals(person.getPuid())) {
                return person;
            }
        }
        return null;
    }

    /**
     * The first person findAllByName collects, in the same unfixed map order, so with duplicate
     * names the choice is not predictable.
     */
    public ContactPersonInfo findByName(String name) {
        List<ContactPersonInfo> found = findAllByName(name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every cached person with this name; an empty list when none. */
    public List<ContactPersonInfo> findAllByName(String name) {
        List<ContactPersonInfo> found = new ArrayList<>();
        if (TextUtils.isEmpty(name)) {
            return found;
        }
        for (ContactPersonInfo person : persons.values()) {
            if (name.equals(person.getName())) {
                found.add(person);
            }
        }
        return found;
    }
}
