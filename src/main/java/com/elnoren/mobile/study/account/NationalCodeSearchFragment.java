/*
 * Lists the country codes that match a search key. onCreateView copies the codes from the
 * arguments into allCodes and binds an adapter to results; search refills results and refreshes
 * that adapter. Tapping a row ends the host activity.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launch.LanguageUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The country code search's results: the codes handed in as "nationalCodes" whose code, English or
 * Chinese name or initials hold the key; a picked one is the search screen's result ("nationalCode").
 */
public class NationalCodeSearchFragment extends Fragment {

    public ArrayList<NationalCode> allCodes = new ArrayList<>();
    public ArrayList<NationalCode> results = new ArrayList<>();
    public NationalCodeAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments, or without that key, allCodes stays empty and every search finds
        // nothing.
        if (getArguments() != null && getArguments().getParcelableArrayList("nationalCodes") != null) {
            ArrayList<NationalCode> codes = getArguments().getParcelableArrayList("nationalCodes");
            allCodes.addAll(codes);
        }
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The adapter shares the results list itself, so search only changes that list and
        // notifies. The flag tells the adapter whether the locale is Chinese.
        adapter = new NationalCodeAdapter(results, LanguageUtils.isChineseLocale(inflater.getContext()));
        adapter.setClickListener(new NationalCodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NationalCode code) {
                Activity activity = getActivity();
                // Null once the fragment is detached, so a late tap does nothing.
                if (activity == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("nationalCode", code);
                activity.setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                activity.finish();
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    public void search(String key) {
        results.clear();
        // The key is trimmed and lowercased with Locale.ROOT, as each field is in contains. For
        // example, " Chi " becomes "chi" and matches the English name "China"; a null or blank key
        // leaves the list empty.
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        if (!k.isEmpty()) {
            for (NationalCode code : allCodes) {
                // Entries with a null code are skipped even if a name matches; the other fields
                // may be null, and contains treats null as no match.
                if (code.getCode() != null && (contains(code.getCode(), k) || contains(code.getEn(), k)
                        || contains(code.getZh(), k) || contains(code.getInitials(), k))) {
                    results.add(code);
                }
            }
        }
        // The adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }
}
