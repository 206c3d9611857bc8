/*
 * Shows the resource market list. newInstance stores the "url" and "title" arguments. onCreateView
 * inflates the layout, runs initView to wire the list, adapter, title and back button, then calls
 * loadData. loadData runs ResourceListTask with the URL and fills the same resources list the
 * adapter was given, so list positions stay aligned with clicks. Item clicks are handed to
 * AppLauncher.openResource.
 */
package com.elnoren.mobile.resource.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.launcher.AppLauncher;
import app.launcher.ResourceListTask;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ResourceMarketFragment extends ChildFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResourceMarketAdapter.SubscriptionListener {

    public NBSTraceUnit _nbs_trace;

    public TextView titleView;
    public Button backButton;
    public ListView listView;
    public View waitView;
    
    public List<Resource> resources;
    public ResourceMarketAdapter adapter;
    public AppLauncher resourcePresenter;
    
    /**
     * The keys "url" and "title" must match the getString calls in initView and loadData.
     */
    public static ResourceMarketFragment newInstance(String url, String title) {
        ResourceMarketFragment fragment = new ResourceMarketFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the resources list here and hands that same instance to the adapter; loadData later
     * fills it in place.
     */
    public final void initView(View view) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        backButton = (Button) view.findViewById(R.id.btnBack);
        listView = (ListView) view.findViewById(R.id.lvContent);

        waitView = view.findViewById(R.id.pbContentWait);

        view.findViewById(R.id.btnDone).setVisibility(View.GONE);

        resources = new ArrayList<Resource>();
        adapter = new ResourceMarketAdapter(getActivity(), resources);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Falls back to the title resource when there are no arguments or the title is empty.
        if (getArguments() != null && !StringUtils3.isEmpty(getArguments().getString("title"))) {
            titleView.setText(getArguments().getString("title"));
        } else {
            titleView.setText(R.string.app_market_title);
        }
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        
        resourcePresenter = new AppLauncher(getActivity(), onStartFragmentInChildListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        /* NBSBegin */NBSActionInstrumentation.onClickEventEnter(v);/* NBSEnd */
        // Delegates to the activity's back handling, so the host decides whether to pop or finish.
        if (v == backButton) {
            getActivity().onBackPressed();
        }
        /* NBSBegin */NBSActionInstrumentation.onClickEventExit();/* NBSEnd */
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super so the fragment's whole creation falls inside it.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        /* NBSBegin */NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),
                "com.elnoren.mobile.resource.market.ResourceMarketFragment", container);/* NBSEnd */
        View rootView = inflater.inflate(R.layout.fragment_app_market, null);
        initView(rootView);
        // Must follow initView, since the task callbacks use waitView, resources and adapter.
        loadData();
        /* NBSBegin */NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),
                "com.elnoren.mobile.resource.market.ResourceMarketFragment");/* NBSEnd */
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* NBSBegin */NBSActionInstrumentation.onItemClickEnter(view, position, this);/* NBSEnd */
        if (resourcePresenter != null) {
            // The position indexes resources directly; this works because the adapter reads the
            // same list.
            resourcePresenter.openResource(resources.get(position));
        }
        /* NBSBegin */NBSActionInstrumentation.onItemClickExit();/* NBSEnd */
    }
    
    @Override
    public void onPause() {
        /* NBSBegin */NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);/* NBSEnd */
        super.onPause();
    }

    @Override
    public void onResume() {
        /* NBSBegin */NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
                "com.elnoren.mobile.resource.market.ResourceMarketFragment");/* NBSEnd */
        super.onResume();
        /* NBSBegin */NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),
                "com.elnoren.mobile.resource.market.ResourceMarketFragment");/* NBSEnd */
    }

    @Override
    public void onStart() {
        /* NBSBegin */NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),
                "com.elnoren.mobile.resource.market.ResourceMarketFragment", this);/* NBSEnd */
        super.onStart();
        /* NBSBegin */NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),
                "com.elnoren.mobile.resource.market.ResourceMarketFragment");/* NBSEnd */
    }

    @Override
    public void onSubscribed(String cataId, IResourceInfo resource, long folderId){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        /* NBSBegin */NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());/* NBSEnd */
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onUnsubscribed(String cataId, IResourceInfo resource){

    }



    /**
     * Shows the wait view in onPreExecute and hides it once the result is handled. An empty URL
     * skips execution, so neither callback runs.
     */
    public final void loadData() {
        ResourceListTask task = new ResourceListTask(getActivity());
        task.setListener(new TaskCallback() {

            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                // A detached fragment has no activity, so the result is dropped before any view or
                // toast is touched.
                if (getActivity() == null) {
                    return;
                }
                TData tData = (TData) result;
                // A result of 1 takes the data path; any other value shows the error message only
                // when it is non-empty.
                if (tData.getResult() == 1) {
                    if (tData.getData() != null) {
                        TList tl = (TList) tData.getData();
                        List list = tl.getList();
                        // Clearing and refilling the shared list, instead of replacing it, keeps
                        // the adapter and onItemClick pointing at the same data.
                        resources.clear();
                        resources.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // With no data object, a fixed message is shown and the current list is
                        // left untouched.
                        CxToast.makeText(getActivity(), "目前还没有数据噢").show();
                    }
                } else {
                    String msg = tData.getErrorMsg();
                    if (!StringUtils3.isEmpty(msg)) {
                        CxToast.makeText(getActivity(), msg).show();
                    }
                }
                // Reached on every path past the activity check, so the wait view is hidden
                // whether data arrived or not.
                waitView.setVisibility(View.GONE);
            }
        });

        String url = "";
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        // Runs the task on AsyncTask.THREAD_POOL_EXECUTOR with the url as its only argument.
        if (!StringUtils3.isEmpty(url))
            task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
}
