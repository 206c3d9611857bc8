/*
 * Pages through another person's follow lists when the arguments carry a "user", and hands every
 * override to the parent's own-account behaviour otherwise. loadPersons resets the paging state
 * and fetches page 1, loadMore fetches the next page while hasMore holds, and each finished fetch
 * appends to personData and redraws through refreshPersonList. page, hasMore and personData are
 * shared by these calls, so a reset must clear all three together.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.elnoren.study.mine.MineRepository;

import app.net2.Resource2;

/**
 * The follow list of another person (whose account comes as "user"): the people that person
 * follows (isfollower 1) or the people following that person (0), page by page from the server,
 * shown as AttentionMemberFragment shows the account's own lists.
 */
public class AttentionMemberForOtherFragment extends AttentionMemberFragment {
    public static final int PAGE_SIZE = 20;

    /**
     * Null unless the arguments carry one; while null, each override below takes the inherited
     * path.
     */
    public Account user;
    /**
     * Number of the last page loaded; 0 means none yet, so the next request asks for page 1.
     */
    public int page;
    public boolean hasMore = true;
    public MineRepository repository = new MineRepository();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read before the super call, so from that call on the overrides below already see the
        // other person.
        Bundle bundle = getArguments();
        if (bundle != null) {
            user = bundle.getParcelable("user");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadPersons() {
        // While a search listener is set, loading goes through the inherited search path even for
        // another person.
        if (user == null || searchListener != null) {
            super.loadPersons();
            return;
        }
        // Clearing the rows and the paging state together makes the next request ask for page 1
        // into an empty list.
        page = 0;
        hasMore = true;
        personData.clear();
        loadPage();
    }

    @Override
    public void loadMore() {
        if (user == null) {
            super.loadMore();
            return;
        }
        // After the last page or a failed request hasMore is false, so further scrolls send
        // nothing until loadPersons resets it.
        if (hasMore) {
            loadPage();
        }
    }

    @Override
    public void refreshPersonList() {
        if (user == null) {
            super.refreshPersonList();
            return;
        }
        personList.setListPerson(personData);
        noDataTip.setVisibility(personData.isEmpty() ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public final void loadPage() {
        loadingView.setVisibility(View.VISIBLE);
        // page only advances on success, so a failed request leaves it unchanged.
        final int nextPage = page + 1;
        final LiveData<Resource2<TContactDataList<ContactPersonInfo>>> data =
                repository.getContacts(user.getPuid(), user.getUid(), followType, 0, nextPage, PAGE_SIZE);
        data.observe(getViewLifecycleOwner(), resource -> {
            // Null and loading states are skipped; only the final answer is handled.
            if (resource == null || resource.isLoading()) {
                return;
            }
            // Removing the observers keeps one answer per request, so a later emission of the same
            // data cannot append the page twice.
            data.removeObservers(getViewLifecycleOwner());
            loaded = true;
            personList.onRefreshComplete();
            if (resource.isSuccess() && resource.data != null && resource.data.getData() != null
                    && resource.data.getData().list != null) {
                page = nextPage;
                personData.addAll(resource.data.getData().list);
                // With pageCount 3, hasMore stays true after page 2 and turns false after page 3.
                hasMore = page < resource.data.getData().pageCount;
            } else {
                hasMore = false;
            }
            personList.setHasMoreData(hasMore);
            refreshPersonList();
        });
    }
}
