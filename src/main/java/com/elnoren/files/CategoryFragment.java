/*
 * Shows the fixed list of file categories in a RecyclerView and opens a page of that category's
 * files when a row is tapped. onCreate builds a CategoryViewModel through a factory that passes in
 * the activity's FilesViewModel, so the host has to be a FilesActivity. Once the view exists, the
 * adapter is wired up and three observers start: activity insets pad the bottom of the view, the
 * view model's category list refills the adapter, and CategoryFiles stats go back into the view
 * model, which reposts the list with new counts. Each onResume asks CategoryFiles to reload, and
 * the new stats arrive through that observer.
 */
package com.elnoren.files;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class CategoryFragment extends Fragment {
    public RecyclerView categoryList;
    public CategoryAdapter adapter;
    public CategoryViewModel viewModel;
    /**
     * Finds the tapped category by the holder's current adapter position and wraps it in params
     * for a new CategoryFileFragment. The parent FilesHubFragment shows that page, but only when a
     * parent fragment exists. The activity hears that a sub page opened only when it is a
     * FilesActivity.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            CategoryFileFragment f = CategoryFileFragment.newInstance(CategoryFileFragment.Params.create(adapter.getItem(holder.getAdapterPosition())));
            FilesHubFragment hf = (FilesHubFragment) getParentFragment();
            if (hf != null) {
                hf.showFragment(f);
                if (getActivity() instanceof FilesActivity) {
                    ((FilesActivity) getActivity()).onSubPageOpened();
                }
            }
        }
    };

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast without a check, so this fragment must be attached to a FilesActivity.
        FilesViewModel filesViewModel = ((FilesActivity) getActivity()).getFilesViewModel();
        // A custom factory is needed because CategoryViewModel takes the shared FilesViewModel in
        // its constructor. ViewModelProvider, keyed on this fragment, hands back the same instance
        // across configuration changes, so the factory runs only on first creation.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CategoryViewModel(requireActivity().getApplication(), filesViewModel);
            }
        }).get(CategoryViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cx_files_fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        setupObservers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. Results come back through the stats LiveData observed in
        // observeCounts.
        CategoryFiles.getInstance(getActivity()).loadAll();
    }

    /**
     * Must run after the view is created: each observer binds to the view lifecycle owner, and
     * observeInsets reads the view's padding.
     */
    public final void setupObservers() {
        observeInsets();
        observeCategories();
        observeCounts();
    }

    public final void initRecyclerView() {
        categoryList = getView().findViewById(R.id.rv_categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        categoryList.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter();
        adapter.setClickListener(itemClickListener);
        categoryList.setAdapter(adapter);
    }

    public final void observeCategories() {
        viewModel.getCategoriesLiveData().observe(getViewLifecycleOwner(), this::updateCategories);
    }

    /**
     * Replaces the adapter's list and redraws every row. The view model reposts the same ArrayList
     * instance after each count change, so a full refresh is what makes new counts show.
     */
    private void updateCategories(ArrayList<Category> categories) {
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    public final void observeCounts() {
        CategoryFiles.getInstance(requireActivity()).getStatsLiveData().observe(getViewLifecycleOwner(), this::updateCounts);
    }

    private void updateCounts(CategoryFiles.Stats stats) {
        viewModel.updateCounts(stats);
    }

    // Keeps the list clear of the bottom inset reported by the activity.
    public final void observeInsets() {
        // Captures the layout's own bottom padding once. Each insets update then sets the padding
        // to that base plus the inset instead of adding to the last result; for example, a base of
        // 16 and an inset of 48 always gives 64.
        final int paddingBottom = getView().getPaddingBottom();
        // A host that does not implement InsetsAware leaves the padding as inflated.
        if (getActivity() instanceof InsetsAware) {
            InsetsAware insetsAware = (InsetsAware) getActivity();
            insetsAware.getInsetsLiveData().observe(getViewLifecycleOwner(), (insets) -> {
                applyBottomPadding(paddingBottom, insets);
            });
        }
    }

    private void applyBottomPadding(int padding, InsetsAware.Insets2 insets) {
        getView().setPadding(getView().getPaddingLeft(), getView().getPaddingTop(), getView().getPaddingRight(), padding + insets.rect.bottom);
    }
}
