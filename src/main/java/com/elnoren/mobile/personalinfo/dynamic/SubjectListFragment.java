/*
 * Shows a user's subjects as a paged list ending in a load-more footer. onViewCreated builds the
 * inner provider, the adapter and the footer. onActivityCreated then hands the parcelled Params to
 * the view model and starts the first load. Each load observes a LiveData for the next page. On
 * success the page is merged into the view model, the total is stored and the adapter is told
 * which rows were added; on failure the footer's loading state is cleared. A load-more request
 * from the footer repeats the same observe step, and the view model fetches from its current
 * loaded count.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.recyclerview.widget.LoadMoreFooterView;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.error.ErrorMessages;
import listener.ItemClickListener;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SubjectListFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the Params and onActivityCreated reads them back.
     */
    private static final String PARAMS_KEY = "params";

    private SubjectListViewModel viewModel;

    private RecyclerView recyclerView;
    private SubjectAdapter adapter;
    private provider.DynamicItemProvider dataProvider;
    private LoadMoreFooterView footerView;
    private View loadingView;

    public NBSTraceUnit traceUnit;

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // The adapter position can be NO_POSITION, for example while updates are pending or
            // after the row is removed; such a click is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int itemType = dataProvider.getItemType(position);
            // Only subject rows are handled; a click on the footer row does nothing.
            if (itemType == -1) {
                Subject subject = dataProvider.getItem(position);
                viewModel.onSubjectClick(SubjectListFragment.this, subject);
            }
        }
    };
    private LoadMoreFooterView.OnLoadMoreListener loadMoreListener = new LoadMoreFooterView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Each load-more asks the view model for a new LiveData, which starts at the current
            // loaded count, and observes it.
            observeSubjects();
        }
    };

    public static SubjectListFragment newInstance(Params params) {
        SubjectListFragment fragment = new SubjectListFragment();
        Bundle args = new Bundle();
        // Params travel in the fragment arguments, which Android keeps when it recreates the
        // fragment.
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    private void observeSubjects() {
        // The observation is tied to the view's lifecycle, so callbacks stop once the view is
        // destroyed.
        viewModel.getSubjectsLiveData().observe(getViewLifecycleOwner(), new Observer<Resource2<TData<List<Subject>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<List<Subject>>> apiResponse) {
                if (apiResponse.isLoading()) {
                    // The full-screen loading view appears only while the list is still empty; for
                    // later pages the footer shows the progress instead.
                    loadingView.setVisibility(viewModel.getSubjects().isEmpty() ? View.VISIBLE : View.GONE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    TData<List<Subject>> dataModel = apiResponse.data;
                    // A result of 1 counts as success; any other result is handled as an error
                    // using the server's message.
                    if (dataModel.getResult() == 1) {
                        List<Subject> subjects = dataModel.getData();
                        // A null page is treated as empty, so appendSubjects still records the
                        // total and updates the footer.
                        if (subjects == null) {
                            subjects = new ArrayList<>();
                        }
                        appendSubjects(subjects, dataModel.getTotalCount());
                    } else {
                        showErrorMessage(dataModel.getMsg());
                    }
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                    showErrorMessage(ErrorMessages.getMessage(apiResponse.throwable));
                }
            }
        });
    }

    private void showErrorMessage(String message) {
        // Clears the footer's loading state after a failed page.
        footerView.setLoading(false);
    }

    private void appendSubjects(List<Subject> subjects, int totalCount) {
        // Both counts leave out the footer row, so their difference is the number of subjects
        // actually added after duplicates are dropped. Example: 20 subjects plus the footer gives
        // a total of 21, so the old count is 20. A page of 20 with 3 duplicates raises the total
        // to 38, so the new count is 37 and 17 rows are inserted at position 20, ahead of the
        // footer.
        int oldAdapterCount = dataProvider.getTotalCount() - dataProvider.getSpecialItemCount(-3);
        viewModel.addSubjects(subjects);
        int newAdapterCount = dataProvider.getTotalCount() - dataProvider.getSpecialItemCount(-3);
        int changeCount = newAdapterCount - oldAdapterCount;

        // The total must be stored before hasMore is read, because hasMore compares the loaded
        // count against it.
        viewModel.setTotalCount(totalCount);
        footerView.setLoading(false).setHasMore(viewModel.hasMore());

        if (changeCount > 0) {
            adapter.notifyItemRangeInserted(oldAdapterCount, changeCount);
        } else {
            // When the page added nothing (it was empty or held only duplicates), the whole list
            // is refreshed instead.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        Params params = null;
        if (args != null) {
            params = args.getParcelable(PARAMS_KEY);
        }
        // This uses the same owner as onViewCreated, so it returns the instance obtained there.
        viewModel = new ViewModelProvider(this).get(SubjectListViewModel.class);
        // Params must be set before observeSubjects runs, because getSubjectsLiveData reads
        // params.puid.
        viewModel.setParams(params);
        observeSubjects();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate, so the whole creation is included in the trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment", container);
        View view = inflater.inflate(R.layout.personal_info_fragment_subject_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onActivityCreated runs after this, so fetch the shared view model here already
        viewModel = new ViewModelProvider(this).get(SubjectListViewModel.class);
        recyclerView = view.findViewById(R.id.rv_subjects);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The provider reads the view model's list live, so its counts change as soon as
        // addSubjects runs; appendSubjects depends on this to measure what was added.
        dataProvider = new SubjectDataProvider();
        adapter = new SubjectAdapter(dataProvider);
        adapter.setItemClickListener(itemClickListener);

        footerView = new LoadMoreFooterView(recyclerView);
        footerView.setOnLoadMoreListener(loadMoreListener);
        // On a fresh view model the total is still -1, so the footer starts out with more to load.
        footerView.setHasMore(viewModel.hasMore());

        adapter.setFooterView(footerView);
        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.loading_view);
        // The loading view stays hidden until the first loading state arrives.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Carries the user id into the fragment; the parcel holds only the puid string.
     */
    public static class Params implements Parcelable {
        public String puid;

        private Params() {

        }

        public static Params create(String puid) {
            Params params = new Params();
            params.puid = puid;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(puid);
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                // Reads fields in the same order writeToParcel writes them.
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        public Params(Parcel in) {
            puid = in.readString();
        }
    }

    /**
     * Places the subjects at positions 0 to n-1 and a single footer placeholder at position n, so
     * the total is always n+1. Example: with 3 subjects, positions 0 to 2 are type -1 and position
     * 3 is type -3.
     */
    private class  SubjectDataProvider extends provider.DynamicItemProvider {
        private provider.PlaceholderItem loadMoreItem = new provider.PlaceholderItem(-3, null);

        @NonNull
        @Override
        public <T> T getItem(int position) {
            // Positions past the list return the placeholder, so callers check the item type
            // before treating the result as a Subject.
            if (position < viewModel.getSubjects().size()) {
                return (T) viewModel.getSubjects().get(position);
            } else {
                return (T) loadMoreItem;
            }
        }

        @Override
        public int getTotalCount() {
            return viewModel.getSubjects().size() + 1;
        }

        @Override
        public int getSpecialItemCount(int itemType) {
            if (itemType == -3) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemType(int position) {
            if (position < viewModel.getSubjects().size()) {
                return -1;
            } else {
                return -3;
            }
        }
    }
}
