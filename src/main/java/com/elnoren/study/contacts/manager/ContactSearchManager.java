/*
 * Searches the device's contacts. The first call, or any call with no keyword, loads contacts
 * through ContactsReader, and an unfiltered load becomes the static cache. Later keyword searches
 * filter that cache in memory with a case-insensitive substring match on name, phone, email and
 * description. Results reach the listener through onPostExecute.
 */
package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsReader;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;

import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索Manager
 */
public class ContactSearchManager extends BaseManager {

    // 缓存一次性读取到的联系人列表
    public static List<ContactPersonInfo> cachedResults = new ArrayList<>();

    public ContactSearchManager(Context mContext) {
        super(mContext);
    }

    /**
     * Replaces the static cache shared by all instances and returns the list passed in.
     */
    public static List setCachedResults(List<ContactPersonInfo> cachedResults) {
        ContactSearchManager.cachedResults = cachedResults;
        return cachedResults;
    }

    /**
     * Fields are tried in the order name, phone, email, showDesc; the first one containing the
     * keyword ends the check.
     */
    public final boolean matchesKeywords(ContactPersonInfo cpi, String keywords) {
        if (containsKeyword(cpi.getName(), keywords)) {

            return true;
        } else if (containsKeyword(cpi.getPhone(), keywords)) {

            return true;
        } else if (containsKeyword(cpi.getEmail(), keywords)) {

            return true;
        } else if (containsKeyword(cpi.getShowDesc(), keywords)) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-insensitive substring test in which a blank source never matches. searchKey must not be
     * null, which searchPersons ensures by filtering only with a non-empty key.
     */
    public final boolean containsKeyword(String src, String searchKey) {
        if (StringUtils3.isBlank(src)) {

            return false;
        }

        return src.toLowerCase().contains(searchKey.toLowerCase());
    }

    public void loadAll(final TaskListener listener) {
        searchPersons(null, listener);
    }

    public void searchPersons(final String searchKey, final TaskListener listener) {
        // Filtering happens in memory only when a cache exists and a keyword is given. For
        // example, a cache of 300 with key "li" returns its matches at once, without onPreExecute.
        // An empty key or an empty cache goes to ContactsReader instead.
        if (!cachedResults.isEmpty() && !TextUtils.isEmpty(searchKey)) {
            List<ContactPersonInfo> ret = new ArrayList<>();
            List<ContactPersonInfo> users = cachedResults;
            int len = users.size();

            for (int i = 0; i < len; i++) {
                ContactPersonInfo cpi = users.get(i);

                if (matchesKeywords(cpi, searchKey)) {
                    ret.add(cpi);
                }
            }

            if (listener != null) {
                listener.onPostExecute(ret);
            }
        }else{
            final ContactsReader reader = new ContactsReader(context);
            if (listener != null) {
                listener.onPreExecute();
            }
            // context must be a LifecycleOwner for this cast to succeed.
            reader.loadContacts((LifecycleOwner) context, searchKey, new TaskCallback() {
                @Override
                public void onComplete(Object data) {
                    // Only an unfiltered List result (no searchKey) becomes the new
                    // cache.
                    if(data instanceof List && TextUtils.isEmpty(searchKey)){
                        setCachedResults((List)data);
                    }
                    if (listener != null) {
                        listener.onPostExecute(data);
                    }
                }

                @Override
                public void onError(Throwable pThrowable) {
                    if (listener != null) {
                        listener.onPostExecute(null);
                    }
                }
            });
        }
    }
}
