/*
 * Lists the readers of one notice. The paged loader fetches contact readers from the other-readers
 * URL, and once no pages remain, the view model is asked for external reader groups. Those groups
 * are appended to the same list as type-11 entries, which NoticeOtherReadersAdapter draws
 * differently. A tap opens either the person's profile or ExternalReadActivity according to that
 * type. noticeId and sid come from the fragment arguments and feed both requests, and two helpers
 * attach flower counts to loaded people and list those still without one.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.DataListLoaderFragment2;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.notify.bean.DataInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.viewmodel.ExternalReadViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoticeOtherReadersFragment extends DataListLoaderFragment2<ContactPersonInfo> {
    public ExternalReadViewModel viewModel;
    public LiveData<TListNewData<ExternalReadListInfo>> readersLiveData;
    public NBSTraceUnit traceUnit;
    /**
     * noticeId and sid are set in onActivityCreated; sid also goes to the external-readers request
     * and to ExternalReadActivity.
     */
    public int noticeId;
    public String sid;
    public ContactFlowerLoader contactHelper;

    public final void openPersonProfileDetail(ContactPersonInfo contactInfo) {
        startActivity(ProfileIntents.createIntentWithUid(getContext(), contactInfo.getPuid(), contactInfo.getUid()));
    }

    public final void openExternalRead(ContactPersonInfo contactInfo) {
        Intent externalIntent = new Intent(getActivity(), ExternalReadActivity.class);
        // The group id is passed as a string under browserType, alongside the group's name and the
        // notice sid.
        externalIntent.putExtra("browserType", "" + contactInfo.getId());
        externalIntent.putExtra("sName", contactInfo.getName());
        externalIntent.putExtra("sid", sid);
        activity.startActivity(externalIntent);
    }

    @Override
    public BaseAdapter createAdapter() {

        // Shares dataList with the loader, so entries appended in loadExternalReaders appear after
        // notifyDataSetChanged.
        return new NoticeOtherReadersAdapter(getContext(), dataList);
    }

    @Override
    public Class<ContactPersonInfo> getItemClass() {

        return ContactPersonInfo.class;
    }

    @Override
    public String buildUrl(String lastId, int pageSize) {
        // Called by the base loader for each page; the request is scoped by noticeId, sid and the
        // current keyword.
        return ApiUrls.buildOtherReadersUrl(getContext(), noticeId, sid, keyword, lastId, pageSize);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        contactHelper = new ContactFlowerLoader(getActivity());
        // Arguments are read before super.onActivityCreated, so noticeId and sid are already set
        // for whatever loading the base class starts there.
        sid = bundle.getString("sid");
        noticeId = bundle.getInt("noticeId");
        titleBar.titleText.setText(R.string.notice_outside_readers);
        super.onActivityCreated(savedInstanceState);
        // Set after the base setup, so this listener replaces any earlier one on listView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                ContactPersonInfo contactInfo = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (contactInfo != null) {
                    // Type 11 marks the entries added by loadExternalReaders; all others are
                    // people.
                    if (contactInfo.getType() == 11) {// 如果点击的是其他读者类型
                        openExternalRead(contactInfo);
                    } else {
                        openPersonProfileDetail(contactInfo);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment", container);
        // Created before the base view exists and reused by every loadExternalReaders call.
        viewModel = new ViewModelProvider(this).get(ExternalReadViewModel.class);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPageLoaded() {
        super.onPageLoaded();
        // Empty hook, run after each page and before the end-of-pages check.
        onPrepareLoad();
        // External groups are fetched only once the contact pages are exhausted, so they are
        // appended after the people.
        if (!hasMore) {
            loadExternalReaders(3, sid, "");
        }
    }

    /**
     * type and needCount are passed to the view model as strings; onPageLoaded uses type 3 and an
     * empty needCount.
     */
    public final void loadExternalReaders(int type, String pSid, String needCount) {
        loadingView.setVisibility(View.VISIBLE);
        readersLiveData = viewModel.getExternalList(activity, "" + type, pSid, needCount);
        readersLiveData.observe(this, new Observer<TListNewData<ExternalReadListInfo>>() {
            @Override
            public void onChanged(@Nullable TListNewData<ExternalReadListInfo> pExternalReadListInfoTData) {
                // Only a result of 1 is handled; any other value leaves the loading view showing
                // and the list unchanged.
                if (pExternalReadListInfoTData.getResult() == 1) {
                    loadingView.setVisibility(View.GONE);
                    DataInfo dataInfo = pExternalReadListInfoTData.getData();
                    if (dataInfo != null) {
                        List<ExternalReadListInfo> externals = dataInfo.getList();
                        if (externals != null && externals.size() > 0) {
                            for (int i = 0; i < externals.size(); i++) {
                                // Copies each group into a ContactPersonInfo marked as type 11 so
                                // it fits the shared list; the adapter reads these same fields
                                // back.
                                ContactPersonInfo contactInfo = new ContactPersonInfo();
                                contactInfo.setType(11);//其他读者
                                contactInfo.setId(externals.get(i).getId());
                                contactInfo.setPic(externals.get(i).getIcon());
                                contactInfo.setName(externals.get(i).getName());
                                contactInfo.setResCount(externals.get(i).getCount());
                                dataList.add(contactInfo);
                            }

                            // The no-data tip is hidden only when at least one group was added.
                            noDataTip.setVisibility(NoDataTipView.GONE);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    public void onPrepareLoad() {
    }

    public final void applyFlowers(List<UserFlower> listFlowerData) {
        // Iterates over a copy of dataList, but the person objects are shared, so counts set here
        // show in the list itself.
        List<ContactPersonInfo> listPerson = new ArrayList<ContactPersonInfo>(dataList);
        for (UserFlower flower : listFlowerData) {
            for (ContactPersonInfo person : listPerson) {
                // A person matches when either uid or puid is equal, and the first match takes the
                // count before the search stops. Each flower is therefore applied at most once,
                // and a later flower for the same person overwrites an earlier one.
                if (!StringUtils3.isEqual(person.getUid(), flower.getUid()) &&
                        !StringUtils3.isEqual(person.getPuid(), flower.getPuid()))
                    continue;
                person.setUserFlowerData(flower.getCount());
                break;
            }
        }
    }

    /**
     * Returns the people whose flower data is still null, that is, those applyFlowers has not
     * matched yet, in list order.
     */
    public final List<ContactPersonInfo> listPersonsWithoutFlower() {
        List<ContactPersonInfo> retPersons = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> curPersons = new ArrayList<ContactPersonInfo>(dataList);
        for (ContactPersonInfo person : curPersons) {
            if (person.getUserFlowerData() != null)
                continue;
            retPersons.add(person);
        }
        return retPersons;
    }
}
