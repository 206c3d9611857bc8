/*
 * Shows one directory's entries in a RecyclerView and lets the user select files into the
 * FilesViewModel owned by the hosting FilesActivity. onCreate builds a fragment-scoped
 * PathFileViewModel that wraps that shared FilesViewModel. onViewCreated then binds the views,
 * wires the adapter and its observers, resolves the directory Uri from the arguments and calls
 * loadDirectory. Opening a subdirectory does not reload this fragment: pushDirectory creates a new
 * instance and hands it to the parent FilesHubFragment. Selection state lives in the shared view
 * model, which the adapter callbacks query by position. The code casts its host to FilesActivity
 * and its parent to FilesHubFragment, so it works only inside those.
 */
package com.elnoren.files;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PathFileFragment extends Fragment {

    /**
     * The Bundle key under which newInstance stores Params and onViewCreated reads them back.
     */
    public static final String PARAMS_KEY = "params";

    /**
     * recyclerView and loadingView are assigned in bindViews, adapter in setupList and viewModel
     * in onCreate. Each is null before those run.
     */
    public RecyclerView recyclerView;
    public FileAdapter adapter;

    public PathFileViewModel viewModel;
    public View loadingView;
    /**
     * Compared against the request code in onActivityResult to recognise the directory-picker
     * result.
     */
    public static final int REQUEST_CODE_PICK_DIRECTORY = 0xFF01;

    /**
     * 对应的filesViewModel#containsFile
     */
    public ViewHolderPredicate selectionListener = new ViewHolderPredicate() {
        // This is passed to the adapter as its check provider in setupList. Whether a row is
        // checkable is decided by the view model's extension filter for that row's file.
        @Override
        public boolean accepts(@Nullable RecyclerView.ViewHolder viewHolder) {
            // getAdapterPosition maps the holder to its current index in the adapter, and getItem
            // then looks the file up at that index.
            int position = viewHolder.getAdapterPosition();
            UriFile file = adapter.getItem(position);
            return viewModel.acceptsByExtension(file);
        }

        @Override
        public boolean matches(@Nullable RecyclerView.ViewHolder viewHolder) {
            // Checked state is read from the shared FilesViewModel, not kept in the adapter. As a
            // result, every directory fragment shows the same selection for the same file.
            int position = viewHolder.getAdapterPosition();
            UriFile file = adapter.getItem(position);
            return viewModel.getFilesViewModel().isSelected(file);
        }
    };

    /**
     * 对应的filesViewModel#addFile/removeFile
     */
    public CheckChangeListener checkListener = new CheckChangeListener() {
        // Receives checkbox changes from the adapter and also the synthetic toggles sent by
        // itemClickListener.
        @Override
        public void onCheckChanged(RecyclerView.ViewHolder viewHolder, boolean isChecked) {
            int position = viewHolder.getAdapterPosition();
            UriFile file = adapter.getItem(position);
            // Checking a file is gated by checkSelectable. On failure a toast shows the returned
            // message and the file is not added. Unchecking always removes the file.
            if (isChecked) {
                SelectionResult result = viewModel.checkSelectable(file);
                if (result.isSuccess()) {
                    viewModel.getFilesViewModel().selectFile(file);
                } else {
                    Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                viewModel.getFilesViewModel().unselectFile(file);
            }
            // Rebinds the row so its checkbox shows the real selection. After a rejected check,
            // this turns the box back off.
            adapter.notifyItemChanged(position);
        }
    };

    /**
     * Passed to the adapter in setupList to handle taps on whole rows.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            UriFile file = adapter.getItem(position);
            // A directory opens in a new fragment. Tapping a file inverts its current selection
            // through checkListener, so the same checkSelectable rule applies as for the checkbox.
            // An entry that is neither a directory nor a file is ignored.
            if (file.isDirectory()) {
                // A file-scheme entry is wrapped from its filesystem path. Any other Uri is
                // treated as a document tree Uri.
                if (file.isFileUri()) {
                    PathFileFragment.this.pushDirectory(DocumentFile.fromFile(new File(file.getUri().getPath())));
                } else {
                    PathFileFragment.this.pushDirectory(DocumentFile.fromTreeUri(requireContext(), file.getUri()));
                }
            } else if (file.isFile()) {
                /** 对应的filesViewModel:
                 * <ol>
                 *     <li>{@link FilesViewModel#addFile(UriFile)}</li>
                 *     <li>{@link FilesViewModel#removeFile(UriFile)}</li>
                 * </ol>
                 */
                checkListener.onCheckChanged(viewHolder,
                        !selectionListener.matches(viewHolder));
            }
        }
    };

    /**
     * 处理浏览模式时是否可以勾选
     */
    public FileAdapter.SelectionChecker selectionEnabledCallback = new FileAdapter.SelectionChecker() {
        // Passed to the adapter as its selection checker.
        @Override
        public boolean canSelect() {
            // Row checkboxes are enabled only when the view model is not in single-select mode.
            return !viewModel.isSingleSelect();
        }
    };

    /**
     * Parameters travel in the arguments Bundle, so they come back when the system recreates the
     * fragment.
     */
    public static PathFileFragment newInstance(Params params) {
        PathFileFragment fragment = new PathFileFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after bindViews, because it uses recyclerView and loadingView. The observers are
     * attached last, since their callbacks call into the adapter created here. The loading view
     * hidden here is shown again by loadDirectory.
     */
    public final void setupList() {
        observeWindowInsets();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        adapter = new FileAdapter();
        adapter.setCheckProvider(selectionListener);
        adapter.setCheckChangeListener(checkListener);
        adapter.setItemClickListener(itemClickListener);
        adapter.setSelectionChecker(selectionEnabledCallback);
        recyclerView.setAdapter(adapter);
        loadingView.setVisibility(View.GONE);
        observeFileList();
        observeAdapterChanges();
    }

    /**
     * The new bottom padding is the base value plus the inset. For example, a base of 16 and an
     * inset bottom of 48 give 64. Because the base is always the value captured in
     * observeWindowInsets, repeated inset updates do not accumulate.
     */
    private void applyBottomPadding(int viewId, InsetsAware.Insets2 insets) {
        getView().setPadding(
                getView().getPaddingLeft(),
                getView().getPaddingTop(),
                getView().getPaddingRight(),
                viewId + insets.rect.bottom);
    }

    public final void observeWindowInsets() {
        // The bottom padding is read once, before any inset has been applied, and captured by the
        // lambda as the base for every update.
        final int viewId = getView().getPaddingBottom();
        // Insets are applied only when the activity implements InsetsAware. Otherwise the padding
        // stays as inflated.
        if (getActivity() instanceof InsetsAware) {
            ((InsetsAware) getActivity()).getInsetsLiveData().observe(getViewLifecycleOwner(), insets -> applyBottomPadding(viewId, insets));
        }
    }

    public final void observeAdapterChanges() {
        // Any change to the shared selection list rebinds every row, so selections made in other
        // fragments also show here.
        viewModel.getFilesViewModel().getSelectedFiles().observe(getViewLifecycleOwner(), new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> uriFiles) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Needs getView() to be non-null, so it can be called only from onViewCreated onward.
     */
    public final void bindViews() {
        recyclerView = getView().findViewById(R.id.rv_files);
        loadingView = getView().findViewById(R.id.loading_view);
    }

    public final void observeFileList() {
        // Tied to the view lifecycle, so no callback arrives after the view is destroyed.
        viewModel.getFiles().observe(getViewLifecycleOwner(), new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> files) {
                // Every emission hides the loading view, including a null list, which
                // updateFileList turns into an empty one.
                loadingView.setVisibility(View.GONE);
                updateFileList();
            }
        });
    }

    /**
     * Sets the view model's current directory, empties the list and shows the loading view. The
     * new entries arrive later through the observer set up in observeFileList.
     */
    public final void loadDirectory(DocumentFile file) {
        viewModel.setCurrentDirectory(file);
        //清空当前数据
        final int size = adapter.getItemCount();
        adapter.setItems(new ArrayList<>());
        adapter.notifyItemRangeRemoved(0, size);
        //显示loading
        loadingView.setVisibility(View.VISIBLE);

        // Requires a FilesHubFragment parent. The activity's back button is refreshed only when
        // the hub reports a previous entry and the host is a FilesActivity.
        FilesHubFragment hubFragment = (FilesHubFragment) getParentFragment();
        if (hubFragment.hasPrevious() && getActivity() instanceof FilesActivity) {
            ((FilesActivity)getActivity()).updateBackButton();
        }
    }

    /**
     * Each opened directory gets its own fragment, whose only argument is the directory's Uri. For
     * a DocumentFile built from a File, that Uri has the file scheme, which onViewCreated resolves
     * through its non-content branch.
     */
    public final void pushDirectory(DocumentFile file) {
        Params params = Params.create(file.getUri());
        PathFileFragment fragment = PathFileFragment.newInstance(params);

        FilesHubFragment hubFragment = (FilesHubFragment) getParentFragment();
        hubFragment.showFragment(fragment);
    }

    public final void updateFileList() {
        // A missing list is replaced by an empty one, so the adapter is never handed null.
        List<UriFile> files = viewModel.getFiles().getValue();
        if (files == null) {
            files = new ArrayList<>();
        }
        adapter.setItems(files);
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The instrumentation calls bracket the layout inflation and pass the class name so the
        // timing can be attributed to this fragment.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.files.PathFileFragment", container);
        View view = inflater.inflate(R.layout.cx_files_fragment_path_files, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.files.PathFileFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and the list is set up before loadDirectory runs, because loadDirectory
        // uses the adapter and the loading view.
        bindViews();
        setupList();

        //传给PathFileViewModel
        //Uri初始化
        Bundle bundle = getArguments();
        // Missing arguments, missing Params and a null Uri all leave initFile null.
        Params params = bundle != null ? bundle.getParcelable(PARAMS_KEY) : null;
        Uri uri = params != null ? params.directoryUri : null;
        // A content-scheme Uri is opened as a document tree. Any other scheme is treated as a
        // filesystem path taken from the Uri.
        DocumentFile initFile = uri == null ? null
                : ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                        ? DocumentFile.fromTreeUri(requireContext(), uri)
                        : DocumentFile.fromFile(new File(uri.getPath()));
        // When no usable Uri was given, or the tree lookup returned null, the external storage
        // root is listed instead.
        if (initFile == null) {
            initFile = DocumentFile.fromFile(Environment.getExternalStorageDirectory());
        }
        loadDirectory(initFile);
    }

    /***** Activity result *****/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker request code is handled. Other request codes pass through without
        // effect.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PICK_DIRECTORY:
                // A successful pick with data loads the chosen tree into this fragment. An OK
                // result whose data has no Uri does nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        DocumentFile file = DocumentFile.fromTreeUri(getContext(), uri);
                        loadDirectory(file);
                    }
                } else {
                    // A cancelled or empty picker result closes the whole activity with
                    // RESULT_CANCELED.
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported to the instrumentation before the framework call.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Fragment tracing starts before super.onCreate.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The host must be a FilesActivity. Its FilesViewModel is what lets selections be shared
        // across directory fragments.
        FilesViewModel filesViewModel = ((FilesActivity) requireActivity()).getFilesViewModel();
        // The provider is scoped to this fragment, so each directory fragment gets its own
        // PathFileViewModel, and that model is kept across configuration changes. The factory
        // ignores modelClass and always builds a PathFileViewModel, so it is valid only for the
        // single request below.
        ViewModelProvider provider = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new PathFileViewModel(getActivity().getApplication(), filesViewModel);
            }
        });
        viewModel = provider.get(PathFileViewModel.class);
    }

    public void onStart() {
        // The instrumentation session hooks wrap super.onStart, super.onResume and super.onPause.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.files.PathFileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.files.PathFileFragment");
    }

    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.files.PathFileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.files.PathFileFragment");
    }

    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * A Parcelable wrapper for the directory Uri stored in the fragment arguments.
     */
    public static class Params implements Parcelable {
        public Uri directoryUri;

        /**
         * Private, so instances come only from create or from a Parcel.
         */
        private Params() {

        }

        /**
         * A null Uri is allowed, and onViewCreated then falls back to external storage.
         */
        public static Params create(@Nullable Uri directoryUri) {
            Params params = new Params();
            params.directoryUri = directoryUri;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the Uri is written, and the Parcel constructor reads it back the same way.
            dest.writeParcelable(this.directoryUri, flags);
        }

        public Params(Parcel in) {
            this.directoryUri = in.readParcelable(Uri.class.getClassLoader());
        }

        /**
         * Required by the Parcelable contract so getParcelable can rebuild Params from the
         * arguments Bundle.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

}
