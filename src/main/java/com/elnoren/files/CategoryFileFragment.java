/*
 * Shows one MediaStore category of files (images, videos, audio, documents, APKs or archives) in a
 * list and lets the user select entries. onCreate builds a fragment-scoped CategoryFileViewModel
 * around the activity-scoped FilesViewModel, which holds the selection shared by the whole
 * activity. Six observers take the column lists from the per-activity CategoryFiles, convert them
 * to UriFile lists on worker threads and post them into the view model. The list that matches this
 * fragment's category then feeds the adapter. Row clicks and checkbox changes both go through
 * selectListener, which validates a file before selecting it and then rebinds the row.
 */
package com.elnoren.files;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 展示分类下的文件，该类文件指的是从MediaStore中获取的，包括图片、视频、音频、文档、APK、压缩包。
 */
@NBSInstrumented
public class CategoryFileFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores Params and onCreate reads them back.
     */
    public static final String PARAMS_KEY = "params";

    /**
     * Parcelable wrapper for the fragment arguments that carries only the Category to show.
     * writeToParcel and the Parcel constructor must handle fields in the same order, so a new
     * field has to be written and read at the same position in both.
     */
    public static class Params implements Parcelable {
        public Category category;

        private Params() {
        }

        /**
         * Factory for callers; the no-argument constructor is private, so a Params is built either
         * here or from a Parcel.
         */
        public static Params create(Category category) {
            Params params = new Params();
            params.category = category;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Category is written as a Parcelable and read back in the Parcel constructor with
            // Category's own class loader.
            dest.writeParcelable(category, flags);
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        /**
         * Mirror of writeToParcel, used through CREATOR when the arguments Bundle is restored.
         */
        public Params(Parcel in) {
            this.category = in.readParcelable(Category.class.getClassLoader());
        }
    }

    /**
     * Created in initRecyclerView; the selection listeners and every observer read it, so none of
     * them may run before the view exists.
     */
    public FileAdapter adapter;
    /**
     * Set in onCreate; ViewModelProvider hands back the same instance when the fragment is
     * recreated.
     */
    public CategoryFileViewModel viewModel;
    public RecyclerView recyclerView;
    public NBSTraceUnit traceUnit;

    /**
     * Stores params in the arguments Bundle. onCreate calls requireArguments, which throws when no
     * arguments are set, so the fragment is expected to be built through this method.
     */
    public static CategoryFileFragment newInstance(Params params) {
        CategoryFileFragment fragment = new CategoryFileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Answers two questions for the adapter about a row, using the row's current adapter position:
     * whether its file is in the shared selection, and whether its extension passes the view
     * model's ExtensionFilter.
     */
    public ViewHolderPredicate selectionCallback = new ViewHolderPredicate() {
        @Override
        public boolean matches(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            UriFile uriFile = adapter.getItem(position);
            FilesViewModel filesViewModel = viewModel.getFilesViewModel();
            boolean selected = filesViewModel.isSelected(uriFile);//文件是否已被选择
            return selected;
        }

        @Override
        public boolean accepts(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            UriFile uriFile = adapter.getItem(position);
            return viewModel.isAcceptable(uriFile);//是否允许选择指定文件
        }
    };

    /**
     * Single path for changing a row's selection. Checking runs validateFile first; on failure the
     * file stays unselected and the failure message is shown as a toast. Unchecking removes the
     * file without any check.
     */
    public CheckChangeListener selectListener = new CheckChangeListener() {
        @Override
        public void onCheckChanged(RecyclerView.ViewHolder viewHolder, boolean checked) {
            int position = viewHolder.getAdapterPosition();
            UriFile uriFile = adapter.getItem(position);
            if (checked) {
                SelectionResult selectionResult = viewModel.validateFile(uriFile);
                if (selectionResult.isSuccess()) {
                    FilesViewModel filesViewModel = viewModel.getFilesViewModel();
                    filesViewModel.selectFile(uriFile);
                } else {
                    Toast.makeText(requireContext(), selectionResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                FilesViewModel filesViewModel = viewModel.getFilesViewModel();
                filesViewModel.unselectFile(uriFile);
            }
            // Rebinds the row in every outcome, including a refused selection, so its check state
            // is drawn again after the change.
            adapter.notifyItemChanged(position);
        }
    };

    /**
     * A click toggles the row. It reads the current state through selectionCallback and passes the
     * opposite to selectListener, so clicks get the same validation as the checkbox. For example,
     * clicking an unselected row calls onCheckChanged(holder, true).
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            boolean isChecked = selectionCallback.matches(viewHolder);
            selectListener.onCheckChanged(viewHolder, !isChecked);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing call made before super.onCreate.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Arguments set by newInstance; params.category is captured by the factory below.
        Params params = requireArguments().getParcelable(PARAMS_KEY);
        // Scoped to the activity, so every fragment of that activity reads and changes one shared
        // selection.
        FilesViewModel filesViewModel = new ViewModelProvider(requireActivity()).get(FilesViewModel.class);
        // The factory runs only when this fragment's ViewModelStore has no CategoryFileViewModel
        // yet. It is needed because the constructor also takes the category and the shared
        // FilesViewModel.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CategoryFileViewModel(requireActivity().getApplication(),
                        params.category, filesViewModel);
            }
        }).get(CategoryFileViewModel.class);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, and the fragment manager adds it; the
        // tracing calls bracket the inflation.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.files.CategoryFileFragment",
                container);
        View view = inflater.inflate(R.layout.cx_files_fragment_category_files, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.files.CategoryFileFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initRecyclerView must run first because it creates the adapter that every observer
        // registered by initContent writes into.
        initRecyclerView();
        initContent();
    }

    public final void initContent() {
        observeBottomInset();
        // The host is told that the view exists only when it is a FilesActivity; for other hosts
        // the call is skipped.
        if (getActivity() instanceof FilesActivity) {
            FilesActivity activity = (FilesActivity) getActivity();
            activity.onCategoryFragmentViewCreated();
        }
        observeCategoryFiles();
    }

    public final void initRecyclerView() {
        // getView is non-null here because this runs from onViewCreated.
        recyclerView = getView().findViewById(R.id.rv_files);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter();
        adapter.setCheckProvider(selectionCallback);
        adapter.setCheckChangeListener(selectListener);
        adapter.setItemClickListener(itemClickListener);
        adapter.setSelectionChecker(selectionLimitChecker);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns false exactly when the options allow a single file (maxCount of 1), and true for any
     * other limit.
     */
    public FileAdapter.SelectionChecker selectionLimitChecker = new FileAdapter.SelectionChecker() {
        @Override
        public boolean canSelect() {
            return !viewModel.isSingleSelect();
        }
    };

    /**
     * 根据Activity提供的insets设置页面的底部padding。
     */
    public final void observeBottomInset() {
        // The padding is captured once before observing, so each insets update adds to the
        // layout's own padding rather than to the previous result. For example, padding 16 with an
        // inset of 48 gives 64, and a later inset of 48 still gives 64, not 112.
        int bottomPadding = getView().getPaddingBottom();
        // Hosts that are not InsetsAware leave the padding as laid out.
        if (getActivity() instanceof InsetsAware) {
            InsetsAware activity = (InsetsAware) getActivity();
            activity.getInsetsLiveData().observe(getViewLifecycleOwner(), insets -> {
                applyBottomPadding(bottomPadding, insets);
            });
        }
    }

    /**
     * 使InsetsAware提供的bottomInset和该页面自身的bottomPading累加作为该页面的bottomPading。
     */
    private void applyBottomPadding(int bottomPading, InsetsAware.Insets2 insets) {
        // The left, top and right padding are kept; only the bottom changes.
        getView().setPadding(getView().getPaddingLeft(), getView().getPaddingTop(),
                getView().getPaddingRight(),
                bottomPading + insets.rect.bottom);
    }

    public final void observeCategoryFiles() {
        // getFilesForCategory picks one of the six lists by category and throws for any other
        // category, so registration fails at this point for an unsupported category.
        viewModel.getFilesForCategory().observe(getViewLifecycleOwner(), new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> uriFiles) {
                // The list is copied so the adapter holds its own list, and a null value shows an
                // empty list instead of failing.
                List<UriFile> files = new ArrayList<>();
                if (uriFiles != null) {
                    files.addAll(uriFiles);
                }
                adapter.setItems(files);
                adapter.notifyDataSetChanged();
            }
        });
        // All six converters are registered whatever the category. Only the list returned by
        // getFilesForCategory reaches the adapter; the others just fill the view model.
        observeImageFiles();
        observeVideoFiles();
        observeAudioFiles();
        observeDocumentFiles();
        observeApkFiles();
        observeZipFiles();
        observeSelectedFiles();
    }

    public final void observeImageFiles() {
        // getInstance keeps one CategoryFiles per activity, so every fragment of the activity
        // observes the same loaded columns.
        CategoryFiles categoryFiles = CategoryFiles.getInstance(getActivity());
        categoryFiles.getImagesLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<ImageColumns>>() {
            // Counts deliveries to this observer; each conversion thread keeps the count current
            // at its start.
            private final AtomicInteger generation = new AtomicInteger();

            @Override
            public void onChanged(@Nullable ArrayList<ImageColumns> mediaColumns) {
                // Every change starts a new thread, so the conversion never runs on the main
                // thread.
                int gen = generation.incrementAndGet();
                new Thread(() -> postFiles(mediaColumns, gen)).start();
            }

            private void postFiles(ArrayList<ImageColumns> mediaColumns, int gen) {
                ArrayList<UriFile> files = new ArrayList<>();
                // Entries whose getData() is null are skipped; every other entry becomes a
                // UriFile.
                for (MediaColumns mediaColumn : mediaColumns) {
                    if (mediaColumn.getData() != null) {
                        files.add(UriFile.factory().fromMediaColumns(mediaColumn));
                    }
                }
                // The list is posted only if no newer delivery came in after this thread started.
                // For example, deliveries 1 and 2 start two threads; if thread 1 finishes last it
                // sees generation 2 and drops its older list. postValue hands the value to the
                // main thread.
                synchronized (this) {
                    if (gen == generation.get()) {
                        viewModel.getImageFiles().postValue(files);
                    }
                }
            }
        });
    }

    public final void observeVideoFiles() {
        CategoryFiles categoryFiles = CategoryFiles.getInstance(getActivity());
        // Same generation-checked conversion as observeImageFiles, fed by the video columns and
        // posted into videoFiles.
        categoryFiles.getVideosLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<VideoColumns>>() {
            private final AtomicInteger generation = new AtomicInteger();

            @Override
            public void onChanged(@Nullable ArrayList<VideoColumns> mediaColumns) {
                int gen = generation.incrementAndGet();
                new Thread(() -> postFiles(mediaColumns, gen)).start();
            }

            private void postFiles(ArrayList<VideoColumns> mediaColumns, int gen) {
                ArrayList<UriFile> files = new ArrayList<>();
                for (MediaColumns mediaColumn : mediaColumns) {
                    if (mediaColumn.getData() != null) {
                        files.add(UriFile.factory().fromMediaColumns(mediaColumn));
                    }
                }
                synchronized (this) {
                    if (gen == generation.get()) {
                        viewModel.getVideoFiles().postValue(files);
                    }
                }
            }
        });
    }

    public final void observeAudioFiles() {
        CategoryFiles categoryFiles = CategoryFiles.getInstance(getActivity());
        // Same generation-checked conversion as observeImageFiles, fed by the audio columns and
        // posted into audioFiles.
        categoryFiles.getAudioLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<AudioColumns>>() {
            private final AtomicInteger generation = new AtomicInteger();

            @Override
            public void onChanged(@Nullable ArrayList<AudioColumns> mediaColumns) {
                int gen = generation.incrementAndGet();
                new Thread(() -> postFiles(mediaColumns, gen)).start();
            }

            private void postFiles(ArrayList<AudioColumns> mediaColumns, int gen) {
                ArrayList<UriFile> files = new ArrayList<>();
                for (MediaColumns mediaColumn : mediaColumns) {
                    if (mediaColumn.getData() != null) {
                        files.add(UriFile.factory().fromMediaColumns(mediaColumn));
                    }
                }
                synchronized (this) {
                    if (gen == generation.get()) {
                        viewModel.getAudioFiles().postValue(files);
                    }
                }
            }
        });
    }

    public final void observeDocumentFiles() {
        CategoryFiles categoryFiles = CategoryFiles.getInstance(getActivity());
        // group1Files holds the document-extension entries split out in
        // CategoryFiles.classifyFiles; they are converted the same way and posted into
        // documentFiles.
        categoryFiles.getGroup1Files().observe(getViewLifecycleOwner(), new Observer<ArrayList<FileColumns>>() {
            private final AtomicInteger generation = new AtomicInteger();

            @Override
            public void onChanged(@Nullable ArrayList<FileColumns> mediaColumns) {
                int gen = generation.incrementAndGet();
                new Thread(() -> postFiles(mediaColumns, gen)).start();
            }

            private void postFiles(ArrayList<FileColumns> mediaColumns, int gen) {
                ArrayList<UriFile> files = new ArrayList<>();
                for (MediaColumns mediaColumn : mediaColumns) {
                    if (mediaColumn.getData() != null) {
                        files.add(UriFile.factory().fromMediaColumns(mediaColumn));
                    }
                }
                synchronized (this) {
                    if (gen == generation.get()) {
                        viewModel.getDocumentFiles().postValue(files);
                    }
                }
            }
        });
    }

    public final void observeApkFiles() {
        CategoryFiles categoryFiles = CategoryFiles.getInstance(getActivity());
        // group2Files holds the APK-extension entries from classifyFiles; they are posted into
        // apkFiles.
        categoryFiles.getGroup2Files().observe(getViewLifecycleOwner(), new Observer<ArrayList<FileColumns>>() {
            private final AtomicInteger generation = new AtomicInteger();

            @Override
            public void onChanged(@Nullable ArrayList<FileColumns> mediaColumns) {
                int gen = generation.incrementAndGet();
                new Thread(() -> postFiles(mediaColumns, gen)).start();
            }

            private void postFiles(ArrayList<FileColumns> mediaColumns, int gen) {
                ArrayList<UriFile> files = new ArrayList<>();
                for (MediaColumns mediaColumn : mediaColumns) {
                    if (mediaColumn.getData() != null) {
                        files.add(UriFile.factory().fromMediaColumns(mediaColumn));
                    }
                }
                synchronized (this) {
                    if (gen == generation.get()) {
                        viewModel.getApkFiles().postValue(files);
                    }
                }
            }
        });
    }

    public final void observeZipFiles() {
        CategoryFiles categoryFiles = CategoryFiles.getInstance(getActivity());
        // group3Files holds the archive-extension entries from classifyFiles; they are posted into
        // zipFiles.
        categoryFiles.getGroup3Files().observe(getViewLifecycleOwner(), new Observer<ArrayList<FileColumns>>() {
            private final AtomicInteger generation = new AtomicInteger();

            @Override
            public void onChanged(@Nullable ArrayList<FileColumns> mediaColumns) {
                int gen = generation.incrementAndGet();
                new Thread(() -> postFiles(mediaColumns, gen)).start();
            }

            private void postFiles(ArrayList<FileColumns> mediaColumns, int gen) {
                ArrayList<UriFile> files = new ArrayList<>();
                for (MediaColumns mediaColumn : mediaColumns) {
                    if (mediaColumn.getData() != null) {
                        files.add(UriFile.factory().fromMediaColumns(mediaColumn));
                    }
                }
                synchronized (this) {
                    if (gen == generation.get()) {
                        viewModel.getZipFiles().postValue(files);
                    }
                }
            }
        });
    }

    /**
     * 观察FilesViewModel中已选中的文件列表是否发生变化。
     */
    public final void observeSelectedFiles() {
        // Refreshes the whole list on any change to the selection, including changes made by other
        // fragments that share the activity-scoped FilesViewModel, so every row's check state is
        // redrawn.
        viewModel.getFilesViewModel().getSelectedFiles().observe(getViewLifecycleOwner(), new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> uriFiles) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * This and the following lifecycle overrides only wrap the super call with tracing session
     * calls and add no behavior of their own.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.files.CategoryFileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.files.CategoryFileFragment");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.files.CategoryFileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.files.CategoryFileFragment");

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }
}
