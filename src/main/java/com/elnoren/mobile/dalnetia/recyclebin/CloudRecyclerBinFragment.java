/*
 * Shows the cloud recycle bin as a paged, swipeable list backed by a view model shared at activity
 * scope. onCreate reads an optional Params parcel and passes its mirror config to the view model.
 * onViewCreated looks up the views, then onActivityCreated wires the toolbar, list and LiveData
 * observers, in that order, before requesting the first page. Swiping a row offers restore or
 * delete, and the toolbar menu offers batch edit or clearing the whole bin. The view model reports
 * each operation back through an observer, and a successful result reloads the list from the
 * start.
 */
package com.elnoren.mobile.dalnetia.recyclebin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.CloudBatchEditAdapter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.recyclebin.edit.CloudRecycleBinBatchEditFragment;
import com.elnoren.mobile.dalnetia.recyclebin.search.CloudRecycleBinSearchActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.dalnetia.viewmodel.CloudRecycleBinViewModel;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cloudlog.CloudLogReporter;
import app.json.JsonUtils;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CloudRecyclerBinFragment extends BaseFragment implements CToolbar.OnActionClickListener, OnItemClickListener, OnItemMenuClickListener, SwipeRecyclerView.LoadMoreListener, View.OnClickListener {
    /**
     * Key under which onCreate looks for a Params parcelable in the fragment arguments.
     */
    public static final String PARAMS_KEY = "params";

    public CToolbar toolbar;
    public MainSwipeRecyclerView rvCloud;

    /**
     * Taken from an activity-scoped provider, so other fragments of the same activity that ask for
     * this class get this same instance and its state.
     */
    public CloudRecycleBinViewModel mViewModel;
    /**
     * Holds the rows shown in rvCloud; click callbacks pass adapter positions that index straight
     * into it.
     */
    public CloudBatchEditAdapter mAdapter;
    public LinearLayoutManager layoutManager;
    public StiffSearchBar searchBar;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Progress indicator driven only by the loading-state observer; hidden until that LiveData
     * emits true.
     */
    public View loadingView;
    /**
     * Shown by updateEmptyTips when the view model's full file list is empty.
     */
    public View emptyTipsView;
    public NBSTraceUnit traceUnit;

    public CloudRecyclerBinFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments may carry a Params under PARAMS_KEY; without it onCreate hands a null mirror
     * config to the view model.
     */
    public static CloudRecyclerBinFragment newInstance(Bundle args) {
        CloudRecyclerBinFragment fragment = new CloudRecyclerBinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reports the visibility change to the tracing session before passing it on to the base class.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        ViewModelProvider provider = new ViewModelProvider(getActivity());
        mViewModel = provider.get(CloudRecycleBinViewModel.class);
        Params params;
        MirrorConfig mirrorConfig = null;
        // Two different outcomes: with no arguments or no Params, null reaches the view model;
        // with a Params whose mirror is null, a default MirrorConfig is used instead.
        if (getArguments() != null && (params = getArguments().getParcelable(PARAMS_KEY)) != null) {
            mirrorConfig = params.getMirror();
            mirrorConfig = mirrorConfig == null ? new MirrorConfig() : mirrorConfig;
        }

        mViewModel.setMirrorConfig(mirrorConfig);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.dalnetia.recyclebin.CloudRecyclerBinFragment", container);
        View view = inflater.inflate(R.layout.fragment_cloud_recycle_bin, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.dalnetia.recyclebin.CloudRecyclerBinFragment");
        return view;
    }

    /**
     * Only finds the views and hides the loading and empty views; onActivityCreated relies on
     * toolbar and rvCloud having been set here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        rvCloud = view.findViewById(R.id.rv_cloud);
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        emptyTipsView = view.findViewById(R.id.empty_tips);
        emptyTipsView.setVisibility(View.GONE);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        initRecyclerView();
        // Observers dereference mAdapter, rvCloud and the toolbar, so they are registered only
        // after both init calls; loading comes last, after every observer is in place.
        observeViewModel();
        loadFiles(true);
    }

    /**
     * The search bar becomes a header row and the same LoadMoreFooter serves as both footer row
     * and load-more view; the footer starts hidden until updateLoadMoreState decides otherwise.
     */
    public final void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        rvCloud.setLayoutManager(layoutManager);
        searchBar = new StiffSearchBar(getContext());
        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(ContextCompat.getColor(getContext(), R.color.color_f5f6f8));
        rvCloud.addHeaderView(searchBar);
        rvCloud.addFooterView(loadMoreFooter);
        rvCloud.setLoadMoreView(loadMoreFooter);
        rvCloud.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();
        searchBar.setOnClickListener(this);

        rvCloud.setSwipeMenuCreator(swipeMenuCreator);
        rvCloud.addOnScrollListener(scrollListener);
        rvCloud.setOnItemClickListener(this);
        rvCloud.setOnItemMenuClickListener(this);
        rvCloud.setLoadMoreListener(this);
        loadMoreFooter.setLoadMoreListener(this);

        mAdapter = new CloudBatchEditAdapter(getContext());
        mAdapter.setSelectable(false);
        rvCloud.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The search bar header is the only view routed through this listener; it opens the
        // recycle bin search screen.
        if (v == searchBar) {
            CloudRecycleBinSearchActivity.start(getContext());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.dalnetia.recyclebin.CloudRecyclerBinFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.dalnetia.recyclebin.CloudRecyclerBinFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.dalnetia.recyclebin.CloudRecyclerBinFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.dalnetia.recyclebin.CloudRecyclerBinFragment");
    }

    /**
     * Each row gets two right-side items, restore first and delete second; the menu click handler
     * relies on exactly this order, position 0 and position 1.
     */
    public final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        public final Paint paint = new Paint();
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            rightMenu.addMenuItem(createMenuItem(R.string.common_reback, R.color.public_swipe_menu_blue));
            rightMenu.addMenuItem(createMenuItem(R.string.comment_delete, R.color.public_swipe_menu_red));
        }

        // The width fits the label: the text is measured at 16sp with the shared Paint, then 24dp
        // of padding is added. For example, a label measuring 60px on a screen where 24dp is 72px
        // gives an item 132px wide.
        public final SwipeMenuItem createMenuItem(@StringRes int title, @ColorRes int color) {
            paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
            int textWidth = (int) paint.measureText(getString(title));
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(getResources().getColor(color))
                    .setText(title)
                    .setTextColor(0xffffffff)
                    .setTextSize(16)
                    .setWidth((int) (textWidth + DimensionUtils.dpToPx(getContext(), 24)))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    };

    /**
     * Re-evaluates footer visibility on every scroll event, including the small ones.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            updateLoadMoreState();
        }
    };

    /**
     * Shows the footer only when the list is longer than the visible window. With 20 rows, header
     * and footer included, and rows 0 to 9 visible, 19 > 9, so the footer shows. With 5 rows all
     * visible (0 to 4), 4 > 4 is false, so it hides. A last visible position of -1, meaning
     * nothing is laid out, also hides it.
     */
    public final void updateLoadMoreState() {
        // Scroll or list callbacks can arrive before initRecyclerView has created the footer.
        if (loadMoreFooter == null) {
            return;
        }
        if (mAdapter.getItemCount() == 0) {
            loadMoreFooter.hideFootView();
            return;
        }
        // The count here comes from the RecyclerView's adapter, which includes the added header
        // and footer views, while the check above uses the plain adapter count.
        if (rvCloud.getAdapter() != null) {
            int lastItemPosition = rvCloud.getAdapter().getItemCount() - 1;
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            if (lastItemPosition > lastVisiblePosition - layoutManager.findFirstVisibleItemPosition() && lastVisiblePosition != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * The right action starts hidden; updateEmptyTips makes it visible once the bin holds any
     * files.
     */
    public final void initToolbar() {
        toolbar.setTitle(R.string.cloud_recycle_bin);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        toolbar.getRightAction().setVisibility(View.GONE);
        toolbar.setOnActionClickListener(this);
    }

    /**
     * Only entries whose isIsfile is true respond to a tap; other entries are ignored.
     */
    @Override
    public void onItemClick(View view, int adapterPosition) {
        DalneTiaFile1 file = mAdapter.getItem(adapterPosition);
        if (file.isIsfile()) {
            onFileClicked(file);
        }
    }

    /**
     * The left action goes back through the host activity, and the right action opens the
     * batch-edit/clear menu.
     */
    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        if (v == toolbar.getLeftAction()) {
            getActivity().onBackPressed();
        } else if (v == toolbar.getRightAction()) {
            showToolbarMenu();
        }
    }

    /**
     * Restore (position 0) runs at once without confirmation, while delete (position 1) first asks
     * through a dialog; the swipe menu closes whatever was tapped.
     */
    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        DalneTiaFile1 file = mAdapter.getItem(adapterPosition);
        if (menuBridge.getPosition() == 0) {
            // 恢复
            restoreFile(file);
        } else if (menuBridge.getPosition() == 1) {
            // 删除
            showDeleteDialog(file);

        }
        menuBridge.closeMenu();
    }

    /**
     * Checks run in order and the first match wins. A file type equal to the SPEED_CLASS name
     * opens in a web app; a collected class has its extinfo JSON parsed into a Resource and opened
     * with a login check; an image opens the image viewer; anything else opens the details screen
     * with the file attached.
     */
    public final void onFileClicked(DalneTiaFile1 file) {
        if (StringUtils3.isEqual(file.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
            openDocument(file);

        } else if (DalneTiaFileUtils.isCollectClass(file)) {
            Resource resource = JsonUtils.fromJson(file.getExtinfo(), Resource.class);
            new ResourceOpener().openWithLoginCheck(getContext(), this, resource);

        } else if (DalneTiaFileUtils.isImageCloudFile(file)) {
            previewImages(file);

        } else {
            CloudLogReporter.logEvent6016();
            Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
            intent.putExtra("from", 13109);
            intent.putExtra("cloudFile", file);
            startActivity(intent);
        }
    }

    /**
     * Uses the file name as the page title and the file path as the address to open.
     */
    public final void openDocument(DalneTiaFile1 file) {
        WebAppLauncher.launchWithTitle(getContext(), file.getName(),
                file.getFilepath());
    }

    /**
     * Called from both the list and the footer; false asks for the next page, unlike the true used
     * for the first load and after successful operations.
     */
    @Override
    public void onLoadMore() {
// 加载更多
        loadFiles(false);
    }

    /**
     * The dialog only starts the deletion; its outcome arrives later through messageObserver,
     * which shows a toast and reloads on success.
     */
    public final void showDeleteDialog(DalneTiaFile1 file) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getResources().getString(R.string.cloud_delete));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(com.gartetor.R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(file);
            }
        });
        dialog.show();
    }

    /**
     * Confirming empties the whole bin through the view model, and the result again comes back
     * through messageObserver.
     */
    public final void showClearDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getResources().getString(R.string.cloud_clear_tips));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.cloud_clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doClearRecycleBin();
            }
        });
        dialog.show();
    }

    /**
     * The two labels offered here are the only texts onToolbarMenuSelected recognises.
     */
    public final void showToolbarMenu() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.common_batch_edit));
        items.add(getString(R.string.cloud_clear_recycle_bin));

        toolbar.showMenu(toolbar.getRightAction(), items, this::onToolbarMenuSelected);
    }

    /**
     * The choice is matched by its displayed text rather than by an index, so these strings must
     * stay the ones built in showToolbarMenu.
     */
    private void onToolbarMenuSelected(String item) {
        if (Objects.equals(item, getString(R.string.common_batch_edit))) {
            openBatchEdit();
        } else if (Objects.equals(item, getString(R.string.cloud_clear_recycle_bin))) {
            showClearDialog();
        }
    }

    /**
     * Does nothing unless the parent is a CloudRecycleBinHubFragment; the hub is what swaps in the
     * batch-edit screen.
     */
    public final void openBatchEdit() {
        if (getParentFragment() instanceof CloudRecycleBinHubFragment) {
            CloudRecycleBinBatchEditFragment batchEditFragment = CloudRecycleBinBatchEditFragment.newInstance();
            ((CloudRecycleBinHubFragment) getParentFragment()).showFragment(batchEditFragment);
        }
    }

    /**
     * Builds the viewer list from every image in the view model's full file list, not from the
     * adapter, and starts at the clicked image. For example, with files [doc, imgA, doc, imgB] and
     * imgB clicked, the list is [imgA, imgB] and the position is 1. If no objectId matches, the
     * position stays 0.
     */
    public final void previewImages(DalneTiaFile1 clickedFile) {
        int position = 0;
        ArrayList<TopicImage> topicImages = new ArrayList<>();
        for (DalneTiaFile1 cloudFile : mViewModel.getAllFiles()) {
            if (DalneTiaFileUtils.isImageCloudFile(cloudFile)) {
                TopicImage topicImage = new TopicImage();
                PreviewConfig previewConfig = new PreviewConfig();
                ImageObject imageObject = new ImageObject();
                previewConfig.setEdit(1);
                imageObject.setNeedLoadUrl(1);
                imageObject.setPreviewName(cloudFile.getName());
                imageObject.setObjectId(cloudFile.getObjectId());
                imageObject.setResId(cloudFile.getResid());
                topicImage.setImageObject(imageObject);
                previewConfig.setShowOpt(1);
                previewConfig.setJustShowOriginImg(1);
                topicImage.setConfig(previewConfig);
                topicImage.setImgUrl(cloudFile.getPreviewUrl());

                topicImages.add(topicImage);
                // The position is updated on each objectId match, so if several images share the
                // clicked objectId, the last one wins.
                if (Objects.equals(clickedFile.getObjectId(), cloudFile.getObjectId())) {
                    position = topicImages.indexOf(topicImage);
                }
            }
        }
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), topicImages, position, true);
    }


    /**
     * This and the next three methods hand the work to the view model; their results return only
     * through the LiveData observed in observeViewModel.
     */
    public final void restoreFile(DalneTiaFile1 file) {
        mViewModel.restoreFile(file);
    }

    public final void deleteFile(DalneTiaFile1 file) {
        mViewModel.deleteFile(file);
    }

    public final void doClearRecycleBin() {
        mViewModel.emptyRecycleBin();
    }

    public final void loadFiles(boolean refresh) {
        mViewModel.loadFiles(refresh);
    }

    /**
     * Observers are bound to the view's lifecycle, so they stop receiving updates once the view is
     * destroyed.
     */
    public final void observeViewModel() {
        mViewModel.getFileList().observe(getViewLifecycleOwner(), listObserver);
        mViewModel.getHasMoreState().observe(getViewLifecycleOwner(), refreshStateObserver);
        mViewModel.getLoadingState().observe(getViewLifecycleOwner(), loadingVisibilityObserver);
        mViewModel.getOperationResponse().observe(getViewLifecycleOwner(), messageObserver);
    }

    /**
     * A non-null value is the has-more flag. It redraws the rows and tells the list that loading
     * finished with data present, and whether more pages remain. Null instead resets the list's
     * load-more state.
     */
    public final Observer<Boolean> refreshStateObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean output) {
            if (output != null) {
                mAdapter.notifyDataSetChanged();
                rvCloud.onLoadFinished(false, output);
                rvCloud.stopScroll();
            } else {
                rvCloud.resetLoadMore();
            }
        }
    };

    /**
     * Both null and false hide the loading view.
     */
    public final Observer<Boolean> loadingVisibilityObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean shouldShow) {
            if (shouldShow != null && shouldShow) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Every non-null response shows its message as a toast; only a successful result reloads from
     * the first page, so restored or deleted entries leave the list. A failure leaves the current
     * rows unchanged.
     */
    public final Observer<CloudBaseResponse> messageObserver = new Observer<CloudBaseResponse>() {
        @Override
        public void onChanged(@Nullable CloudBaseResponse response) {
            if (response != null) {
                CxToast.makeText(getContext(), response.getMsg()).show();
                if (response.getResult()) {
// 成功
                    loadFiles(true);
                }
            }
        }
    };

    /**
     * Null lists are ignored. The footer state is recomputed last, after the adapter has been
     * given the new rows and told to redraw.
     */
    public final Observer<List<DalneTiaFile1>> listObserver = new Observer<List<DalneTiaFile1>>() {
        @Override
        public void onChanged(@Nullable List<DalneTiaFile1> dalneTiaFiles) {
            if (dalneTiaFiles != null) {
                mAdapter.updateList(dalneTiaFiles);
                updateEmptyTips();
                mAdapter.notifyDataSetChanged();
                updateLoadMoreState();
            }
        }
    };

    /**
     * Emptiness is judged on the view model's full list, not on the emitted page. An empty bin
     * hides the toolbar menu, so batch edit and clearing are not offered, and shows the empty
     * tips.
     */
    public final void updateEmptyTips() {
        if (CommonUtils2.anyCollectionEmpty(mViewModel.getAllFiles())) {
            toolbar.getRightAction().setVisibility(View.GONE);
            emptyTipsView.setVisibility(View.VISIBLE);
        } else {
            emptyTipsView.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parcelable wrapper that carries only the mirror config into the fragment arguments.
     */
    public static class Params implements Parcelable {
        private MirrorConfig mirror;

        public Params() {
        }

        public MirrorConfig getMirror() {
            return mirror;
        }

        public Params setMirror(MirrorConfig mirror) {
            this.mirror = mirror;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the single field; the Parcel constructor must read it back in the same order.
            dest.writeParcelable(this.mirror, flags);
        }

        /**
         * Reads with MirrorConfig's class loader; a null mirror written by writeToParcel comes
         * back as null.
         */
        public Params(Parcel in) {
            this.mirror = in.readParcelable(MirrorConfig.class.getClassLoader());
        }

        /**
         * Required by Parcelable so that getParcelable in onCreate can rebuild a Params.
         */
        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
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
