/*
 * Builds the contact list shown for a search key. Local matches from ContactPersonDao come first,
 * followed by up to MAX_CONTACTS distinct contacts from a server search. fetchContacts runs the
 * server query through a LoaderManager loader, and its callbacks dedupe the result and then
 * trigger a local search. search starts a local search alone. Local searches run on a background
 * thread and post back through the Handler, and a result for a stale key is dropped in favor of a
 * new search for the current searchKey.
 */
package com.elnoren.mobile.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.contacts.ContactPersonDao;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsHelper {
    public Context context;
    public  OnDataReadyListener<ContactPersonInfo> readyListener;
    public static final int MAX_CONTACTS = 4; // 最多获取的联系人数
    public static final int LOADER_ID = 69;
    public ContactPersonDao contactManager;
    public List<ContactPersonInfo> searchResults = new ArrayList<>();
    public List<ContactPersonInfo> recentContacts = new ArrayList<>();
    public List<ContactPersonInfo> displayContacts = new ArrayList<>();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds this
     * helper, and readyListener is called on that thread.
     */
    public Handler handler = new Handler();
    public LoaderManager loaderManager;
    public String searchKey = "";
    public boolean loading = false;

    public RecentContactsHelper(Context context,
                                final OnDataReadyListener onContactReadyListener,
                                LoaderManager loaderManager) {
        this.context = context.getApplicationContext();
        this.readyListener = onContactReadyListener;
        this.contactManager = ContactPersonDao.getInstance(context);
        this.loaderManager = loaderManager;
    }

    /**
     * Keeps the first contact for each uid in server order and stops once MAX_CONTACTS are kept.
     * For example, uids a, a, b, c, d, e yield a, b, c, d. Every uid must be non-null for the
     * equals check.
     */
    public final void dedupeRecentContacts(List<ContactPersonInfo> contacts) {
        recentContacts.clear();
        for (ContactPersonInfo recent : contacts) {
            boolean isDuplicate = false;
            for (ContactPersonInfo existing : recentContacts) {
                if (recent.getUid().equals(existing.getUid())) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                recentContacts.add(recent);
                if (recentContacts.size() >= MAX_CONTACTS) {
                    break; // 达到最大显示数量
                }
            }
        }
        loadSearchResults(searchKey);
    }

    public void search(final String key){
        this.searchKey = key;
        // While a search is in flight the key is still stored, but no new search starts; its
        // result, now for an older key, is not shown and the latest key is searched instead.
        if(loading){
            return;
        }
        loading = true;
        // A new key clears the server contacts, so only local matches are shown until
        // fetchContacts supplies fresh ones.
        recentContacts.clear();
        loadSearchResults(key);
    }

    public final void loadSearchResults(final String key){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the posting thread, and the key captured here may already be outdated
                // when the result comes back.
                final List<ContactPersonInfo> results = contactManager.searchContacts(key);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If searchKey changed meanwhile, the result is discarded and another
                        // search starts for the newer key. loading stays true until a search
                        // finishes for the key that is current at that moment.
                        if (!TextUtils.equals(key, searchKey)) {
                            loadSearchResults(searchKey);
                            return;
                        }
                        // Local results go first and server contacts after them, and the same
                        // displayContacts instance is reused for every callback.
                        searchResults = results;
                        displayContacts.clear();
                        displayContacts.addAll(searchResults);
                        loading = false;
                        displayContacts.addAll(recentContacts);
                        readyListener.onDataReady(displayContacts);
                    }
                });
            }
        }).start();
    }

    public final void fetchContacts(String key) {
        // The previous loader with id 69, the value of LOADER_ID, is destroyed first, so
        // initLoader creates a new one for the new URL instead of reusing the old loader and its
        // result.
        loaderManager.destroyLoader(69);
        String url = ApiUrls.searchUserWithCountUrl(key, 1, MAX_CONTACTS);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(69, args, new ContactLoaderCallbacks());
    }

    public final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader,
                                   TDataList<ContactPersonInfo> data) {
            // The loader is destroyed once its result arrives. A result other than 1 leaves
            // recentContacts and the shown list unchanged.
            loaderManager.destroyLoader(69);
            if(data.getResult() == 1){
                dedupeRecentContacts(data.getData().getList());
            }
        }

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // Only id 69 gets a loader, and any other id returns null.
            if(id == 69){
                return new DataListLoader<>(context, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
        }
    }
}
