/*
 * Shows a swipeable full-screen preview of albums handed over through TransferData, where the user
 * can select or deselect the current item, flip the original-quality flag, open an editor and
 * confirm. The static launch call packs options and a data id into the intent; onCreate finds the
 * views, then init looks up an AlbumListState by that id, sets up the view model, pager adapter
 * and LiveData observers, and starts loading. The view model holds the list, the current index and
 * the selection. The pager, top bar and bottom gallery write into it, and updateBottomState reads
 * it back into the bars. Back and confirm both report a result through the view model before the
 * screen closes.
 */
package com.elnoren.gallery.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.AbsEditHandler;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.adapter.AlbumPreviewPagerAdapter;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.viewmodel.AlbumPreviewViewModel;
import com.elnoren.gallery.album.widget.AlbumPreviewBottomBar;
import com.elnoren.gallery.album.widget.AlbumPreviewBottomGallery;
import com.elnoren.gallery.album.widget.AlbumPreviewTopBar;
import com.elnoren.gallery.GalleryHolder;
import com.elnoren.gallery.internal.AlbumListState;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.gallery.internal.TransferData;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import callback.DoneListener;

import java.util.List;

import app.gallery.MediaUtils;

import app.gallery3.PanelAnimator;

@NBSInstrumented
public class AlbumPreviewActivity extends BaseActivity implements DoneListener {

    /**
     * Runs whenever the album list changes: it gives the new list to the adapter, then moves the
     * pager back to the index kept in the view model so a reload does not reset the position to
     * the first page.
     */
    public final Observer<List<Album>> pagerDataObserver = new Observer<List<Album>>() {
        @Override
        public void onChanged(@Nullable List<Album> albums) {
            pagerAdapter.setData(albums);
            setPagerItem(viewModel.getCurrentIndex());
        }
    };

    /**
     * Runs when the selection changes: it refreshes the strip of selected albums and then the
     * bars, so the count and the selected mark follow the change.
     */
    public final Observer<List<Album>> bottomGalleryObserver = new Observer<List<Album>>() {
        @Override
        public void onChanged(@Nullable List<Album> selectedAlbums) {
            bottomBar.getBottomGallery().setData(selectedAlbums);
            updateBottomState();
        }
    };

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // The index is stored before updateBottomState runs, because that method reads the
            // current album from the view model and not from the pager.
            viewModel.setCurrentIndex(position);
            updateBottomState();
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Jumps the pager to an album tapped in the bottom strip of selected items.
     */
    public final AlbumPreviewBottomGallery.OnAlbumClickListener bottomGalleryClickListener = new AlbumPreviewBottomGallery.OnAlbumClickListener() {
        @Override
        public void onAlbumClick(Album album) {
            int index = viewModel.indexOfAlbum(album);
            // -1 means the tapped album is not in the pager's list, so nothing moves.
            if (index == -1) {
                return;
            }
            viewModel.setCurrentIndex(index);
            setPagerItem(index);
        }
    };

    public final AlbumPreviewBottomBar.AlbumPreviewBottomBarCallback bottomBarCallback = new AlbumPreviewBottomBar.AlbumPreviewBottomBarCallback() {
        @Override
        public void onConfirmClick() {
            // Code 1 marks confirm; onBackPressed sends 0.
            viewModel.dispatchResult(1);
            finish();
        }

        @Override
        public void onOriginalClick() {
            // The new state is the inverse of the model's flag; the model and the bar are both
            // updated so they stay in step.
            boolean isOriginal = !viewModel.isShowOriginal();
            viewModel.setShowOriginal(isOriginal);
            bottomBar.setAlbumOriginalState(isOriginal);
        }

        @Override
        public String getOriginalSize() {
            long size = viewModel.getSelectedSize();
            // A size of zero or less gives empty text rather than a formatted "0".
            if(size > 0){
                return MediaUtils.formatSize(size);
            }
            return "";
        }

        @Override
        public void onEditClick() {
            launchEditor();
        }
    };

    /**
     * An edited image comes back as a Uri and is passed to the view model as a captured item.
     */
    public final AbsEditHandler.ResultCallback2 editResultCallback = new AbsEditHandler.ResultCallback2() {
        @Override
        public void onResult(Uri uri) {
            viewModel.addCapturedUri(uri);
        }
    };

    public final AlbumPreviewTopBar.AlbumPreviewTopBarCallback topBarCallback = new AlbumPreviewTopBar.AlbumPreviewTopBarCallback() {
        @Override
        public void onSelectClick() {
            // An already selected album is deselected with no checks; a new selection must pass
            // the selection limit, then the file-exists check, and for videos a size check, in
            // that order.
            Album currentAlbum = viewModel.getAlbumAt(viewModel.getCurrentIndex());
            if (currentAlbum == null) return;
            if(currentAlbum.isSelected() == !!true){
                viewModel.toggleSelect(currentAlbum);
                return;
            }

            if(!viewModel.checkSelectionLimit(AlbumPreviewActivity.this, currentAlbum)){
                return ;
            }

            if(!viewModel.isFileAvailable(currentAlbum)){
                CxToast.makeText(AlbumPreviewActivity.this, getString(R.string.cx_gallery_file_not_exist)).show();
                return;
            }

            // Videos are only selectable after their size has been checked against the limit.
            if(currentAlbum.getMediaMineType().isVideo()) {
                // The size check answers through LiveData observed on this activity's lifecycle,
                // so the toggle happens later, when the result arrives.
                viewModel.checkSizeLimitLive(currentAlbum).observe(AlbumPreviewActivity.this,
                        result -> handleSizeCheck(currentAlbum, result));
            } else {
                viewModel.toggleSelect(currentAlbum);
            }
        }

        @Override
        public void onBackClick() {
            onBackPressed();
        }

        private void handleSizeCheck(Album album, Boolean result) {
            // A null result fails this test the same way false does, so it also shows the
            // size-limit toast.
            if(Boolean.TRUE == result) {
                viewModel.toggleSelect(album);
            }else{
                CxToast.makeText(AlbumPreviewActivity.this, getString(R.string.cx_gallery_file_size_exceeds_limit)).show();
            }
        }
    };

    /**
     * The views below are assigned in initView, which onCreate calls before init, because init and
     * the listeners use them.
     */
    public AlbumPreviewTopBar topBar;
    public AlbumPreviewBottomBar bottomBar;
    public ViewPager viewPager;
    public AlbumPreviewPagerAdapter pagerAdapter;

    /**
     * Created on the first edit from the GalleryHolder loader and reused afterwards; it stays null
     * if no loader is present.
     */
    public AbsEditHandler editHandler;


    /**
     * Built in init from the top bar content and the bottom bar; onDone toggles it.
     */
    public PanelAnimator previewStatusController;

    /**
     * Obtained from ViewModelProvider in onCreate, so it is tied to this activity's ViewModel
     * store.
     */
    public AlbumPreviewViewModel viewModel;

    public NBSTraceUnit traceUnit;



    /**
     * The "options" and "dataId" extra keys must match the keys init reads back.
     */
    public static void launch(Context context, AlbumOptions options, String dataId) {
        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        intent.putExtra("options", options);
        intent.putExtra("dataId", dataId);
        context.startActivity(intent);
    }

    public final void launchEditor() {
        // Edits the album on the current page; with no album at that index nothing happens.
        Album album = viewModel.getAlbumAt(viewModel.getCurrentIndex());
        if(album == null) return;

        if(editHandler == null && GalleryHolder.getLoader() != null){
            editHandler = GalleryHolder.getLoader().getEditHandler();
        }
        if(editHandler != null) {
            // The result callback is bound before each edit starts, so the edited Uri reaches
            // editResultCallback.
            editHandler.bindLifecycle(this, editResultCallback);
            editHandler.startEdit(this, album.getUri());
        }
    }

    public final void observeData() {
        AlbumPreviewViewModel model = viewModel;
        // Both observers are tied to this activity's lifecycle, so they stop receiving updates
        // once it is destroyed.
        model.getAlbumListLive().observe(this, pagerDataObserver);
        model.getSelectedLive().observe(this, bottomGalleryObserver);
    }

    public final void initData() {
        viewModel.loadAlbums();
    }

    public final void init() {
        Intent intent = getIntent();
        AlbumOptions options = intent.getParcelableExtra("options");
        Object transfer = TransferData.take(intent.getStringExtra("dataId"));
        // Missing options, or an object under dataId that is not an AlbumListState, ends setup
        // here, before the view model, adapter and observers are set up.
        if (options == null || !(transfer instanceof AlbumListState)) return;

        viewModel.init(options, (AlbumListState) transfer);

        previewStatusController = new PanelAnimator(
                topBar.getContentView(),
                bottomBar
        );

        bottomBar.setSupportChooseOriginal(options.supportChooseOriginal);
        // The bottom gallery is shown only when the view model reports selectable files.
        bottomBar.setBottomGalleryVisibleState(viewModel.hasSelectableFiles());

        // The adapter is attached before observeData, because pagerDataObserver calls
        // pagerAdapter.setData as soon as data arrives.
        pagerAdapter = new AlbumPreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Observers are registered before loading starts.
        observeData();
        initData();
    }

    public final void initView() {
        viewPager = findViewById(R.id.vp_preview);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        topBar.setTopBarCallback(topBarCallback);
        bottomBar.setBottomBarCallback(bottomBarCallback);
        bottomBar.getBottomGallery().setOnItemClickListener(bottomGalleryClickListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(editHandler != null){
            editHandler.handleResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Result code 0 is sent before the default back handling closes the screen.
        viewModel.dispatchResult(0);
        super.onBackPressed();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        Window window = getWindow();
        // Layout-fullscreen flags are set only on API 23 and above; the black navigation bar
        // colour is applied on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setNavigationBarColor(Color.BLACK);
        // The window is configured before super.onCreate and setContentView; initView must run
        // before init, which uses the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_gallery_activity_album_preview);
        viewModel = new ViewModelProvider(this).get(AlbumPreviewViewModel.class);
        initView();
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void setStatusBarColor() {
        // With protection enabled, the base colour is blended at the protection level; otherwise
        // the plain status-bar style is applied.
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), getBaseStatusBarColor(), false);
        } else {
            StatusBarUtils.applyStatusBarStyle(getWindow(), getBaseStatusBarColor(), false);
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        // 0 is the ARGB value for fully transparent.
        return 0;
    }

    public final void setPagerItem(int index) {
        // Passing false jumps straight to the page with no scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    /**
     * Syncs both bars with the album at the current index: its selected mark, the total selection
     * count, whether it can be selected, the original flag and the item highlighted in the strip.
     */
    public final void updateBottomState() {
        AlbumPreviewViewModel model = viewModel;

        int currentIndex = model.getCurrentIndex();
        Album album = model.getAlbumAt(currentIndex);
        // With no album at the index, for example an empty list, the bars keep their previous
        // state.
        if (album == null) {
            return;
        }

        topBar.setAlbumSelectedState(album.isSelected());
        bottomBar.setSelectCount(model.getSelectedAlbums().size());
        bottomBar.setAlbumEditable(model.canSelect(album));
        bottomBar.setAlbumOriginalState(model.isShowOriginal());
        bottomBar.getBottomGallery().setChooseAlbum(album);
    }

    // Called when the preview image is tapped: shows or hides the top and bottom bars.
    @Override
    public void onDone() {
        previewStatusController.toggle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch event is recorded for gesture tracing before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
