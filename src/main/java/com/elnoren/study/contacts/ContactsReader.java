/*
 * Reads the device's contacts from the Android contacts provider's Data table and turns them into
 * ContactPersonInfo objects, optionally filtered by a keyword. searchContacts queries rows sorted
 * by contact id, and buildPersonInfo folds each run of consecutive rows with the same id into one
 * person with the first accepted phone, the first accepted email, and the name with its pinyin.
 * loadContacts runs that search as a background job bound to a lifecycle owner and passes the
 * resulting list to the given callback.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.study.contacts.widget.PinyinConverter;
import com.elnoren.study.contacts.widget.PinyinConverter.PinyinToken;
import com.gartetor.util.IsbnUtils;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class ContactsReader {

    /**
     * Used to reach the content resolver in searchContacts.
     */
    public Context context;

    public ContactsReader(Context context) {
        this.context = context;
    }

    public static ArrayList search(ContactsReader reader, String keyword) {
        return reader.searchContacts(keyword);
    }

    public void loadContacts(LifecycleOwner lifecycleOwner, final String keyword, TaskCallback todoCallback) {
        JobFactory.createRetryJob().submit(new BackgroundWork<List<ContactPersonInfo>>() {

            @Override
            public List<ContactPersonInfo> doInBackground() {
                // A null or empty keyword is passed on as null.
                String searchKey = null;
                if (keyword != null && keyword.length() > 0)
                    searchKey = keyword;
                return search(ContactsReader.this, searchKey);
            }
        }).enqueueWithLifecycle(lifecycleOwner, todoCallback);
    }

    /**
     * Keeps only contacts that have a phone number, and prefixes uids with sys_, so contact id 17
     * becomes sys_17.
     */
    public final ArrayList<ContactPersonInfo> searchContacts(String keyword) {
        ArrayList<ContactPersonInfo> items = new ArrayList<>();
        Uri contentUri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.Data.DATA1};
        // Ascending contact-id order keeps all rows of one contact adjacent, which buildPersonInfo
        // relies on to group them.
        String sortOrder = ContactsContract.Data.CONTACT_ID + " ASC";
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(contentUri, projection, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A query that throws or returns null yields an empty list.
        if (cur == null)
            return items;
        if (cur.moveToNext()) {
            ContactPersonInfo person;
            // Each buildPersonInfo call consumes one contact's rows and leaves the cursor on the
            // next contact's first row, so the loop stops once the cursor has passed the last row.
            do {
                person = buildPersonInfo(cur);
                person.setUid("sys_" + person.getUid());
                // The keyword test is a case-insensitive substring match on name, phone or email;
                // containsIgnoreCase is reached only with a non-empty keyword, which it needs
                // because it lowercases that keyword.
                if (StringUtils3.isEmpty(keyword) || containsIgnoreCase(person.getName(), keyword) || containsIgnoreCase(person.getPhone(), keyword) || containsIgnoreCase(person.getEmail(), keyword)) {
                    if (!StringUtils3.isEmpty(person.getPhone()))
                        items.add(person);
                }
            } while (!cur.isAfterLast());
        }
        cur.close();
        return items;
    }

    /**
     * Reads all consecutive rows of the current contact; the cursor is left on the
     * first row of the next contact, or after the last row.
     */
    public final ContactPersonInfo buildPersonInfo(Cursor cur) {
        ContactPersonInfo person = new ContactPersonInfo();
        int idIndex = cur.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int mimeTypeIndex = cur.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE);
        int dataIndex = cur.getColumnIndex(ContactsContract.Data.DATA1);
        person.setUid(cur.getString(idIndex));
        person.setType(4);
        do {
            String _uid = cur.getString(idIndex);
            // A row with a different contact id ends this contact, and the cursor stays on that
            // row for the next call.
            if (_uid.equals(person.getUid())) {
                String type = cur.getString(mimeTypeIndex);
                String value;
                if (type.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    value = cur.getString(dataIndex);
                    if (!StringUtils3.isEmpty(value)) {
                        // Spaces, commas and hyphens are stripped and a leading +86 is dropped, so
                        // +86 123-4567 becomes 1234567; only the first phone that
                        // IsbnUtils.isPhoneNumber accepts is kept.
                        value = value.replaceAll("[ ,-]", "");
                        if (value.startsWith("+86")) {
                            value = value.substring(3).trim();
                        }
                    }
                    if (StringUtils3.isEmpty(person.getPhone()) && IsbnUtils.isPhoneNumber(value)) {
                        person.setPhone(value);
                    }
                } else if (type.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    value = cur.getString(dataIndex);
                    // As with phones, only the first email that IsbnUtils.isEmail accepts is kept.
                    if (StringUtils3.isEmpty(person.getEmail()) && IsbnUtils.isEmail(value)) {
                        person.setEmail(value);
                    }
                } else if (type.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    // Each name row overwrites the previous one, so the last one wins, and the
                    // pinyin is recomputed from it.
                    person.setName(cur.getString(dataIndex));
                    person.setFullpinyin(toFullPinyin(person.getName()));
                }
            } else {
                break;
            }
        } while (cur.moveToNext());
        return person;
    }

    /**
     * Each token is followed by a space, with type-2 tokens contributing their pinyin field and
     * all others their original text, and the result is lowercased; tokens ZHANG of type 2 and A
     * of another type give "zhang a ". A null or empty token list yields an empty string.
     */
    public final String toFullPinyin(String content) {
        ArrayList<PinyinToken> pinyinTokens = PinyinConverter.getInstance().getTokens(content);
        StringBuilder builder = new StringBuilder();
        if (null != pinyinTokens && pinyinTokens.size() > 0) {
            for (PinyinToken pinyinToken : pinyinTokens) {
                if (2 == pinyinToken.type) {
                    builder.append(pinyinToken.pinyin);
                    builder.append(" ");
                } else {
                    builder.append(pinyinToken.text);
                    builder.append(" ");
                }
            }
        }
        return builder.toString().toLowerCase();
    }

    /**
     * Returns false for a null or empty str; searchStr must be non-null because it is lowercased.
     */
    public final boolean containsIgnoreCase(String str, String searchStr) {
        if (StringUtils3.isEmpty(str)) {
            return false;
        }
        str = str.toLowerCase();
        return str.contains(searchStr.toLowerCase());
    }
}
