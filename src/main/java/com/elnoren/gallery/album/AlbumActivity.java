/*
 * Runs a media picker screen. It checks a pick limit, asks for storage permission, then loads
 * media folders and their items into a three-column grid, and returns the chosen URIs to the
 * caller as an AlbumResult. AlbumViewModel holds the folders, the current folder's items, the
 * selection and the original-quality flag, and LiveData observers here push its changes into the
 * grid adapter, toolbar title and bottom bar. A tap on an item selects it, crops it when crop is
 * enabled, or opens a preview screen that reports back through a ResultListener passed by
 * TransferData. A refused permission leads to a settings dialog, and onActivityResult picks up
 * again after settings, camera capture or crop.
 */
package com.elnoren.gallery.album;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.AbsCropHandler;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.GalleryHolder;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.adapter.AlbumAdapter;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.bean.AlbumFolder;
import com.elnoren.gallery.album.viewmodel.AlbumViewModel;
import com.elnoren.gallery.album.widget.AlbumBottomBar;
import com.elnoren.gallery.album.widget.AlbumGridSpacingDecoration;
import com.elnoren.gallery.data.MediaMineType;
import com.elnoren.gallery.internal.AlbumListState;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.gallery.internal.TransferData;
import com.elnoren.gallery.internal.UriHolder;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import callback.ResultListener;

import java.util.ArrayList;
import java.util.List;

import app.gallery.CameraHelper;
import app.gallery.MediaUtils;

import app.gallery3.AlbumFolderPopup;

import preview.PreviewResult;

@NBSInstrumented
public class AlbumActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell apart a return from the storage settings page,
     * the camera settings page and the camera capture.
     */
    public static final int REQUEST_STORAGE_SETTINGS = 4097;
    public static final int REQUEST_CAMERA_SETTINGS = 4098;
    public static final int REQUEST_CAPTURE_IMAGE = 4099;

    /**
     * 打开相册
     *
     * @param context     用户上下文
     * @param albumOption 相册选择配置参数
     * @param requestCode 请求码
     */
    public static void start(Activity context, AlbumOptions albumOption, String dataId, int requestCode) {
        // dataId is passed on unchanged. Later, init takes the object stored under it from
        // TransferData and stops setup unless that object is a UriHolder.
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra("options", albumOption);
        intent.putExtra("dataId", dataId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Puts the same extras as start, but the result goes to the fragment's onActivityResult
     * instead of an activity's.
     */
    public static void startFromFragment(Fragment fragment, AlbumOptions albumOption, String dataId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AlbumActivity.class);
        intent.putExtra("options", albumOption);
        intent.putExtra("dataId", dataId);
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * initView fills the view fields and onCreate fills the view model. init and the observers
     * expect both to be set.
     */
    public CToolbar toolbar;
    public AlbumBottomBar bottomBar;
    public RecyclerView recyclerView;
    public GridLayoutManager mLayoutManager;
    public AlbumViewModel viewModel;
    public AlbumAdapter mAlbumAdapter;
    /**
     * Created on the first title tap and reused after that.
     */
    public AlbumFolderPopup folderPopup;
    public View emptyView;
    public View loadingView;

    /**
     * Launches the capture in onCameraPermissionResult and later supplies the captured image's URI
     * in onActivityResult.
     */
    public CameraHelper cameraHelper = new CameraHelper();

    /**
     * Fetched lazily from the GalleryHolder loader in startCrop and kept, so onActivityResult can
     * offer each result to it first.
     */
    public AbsCropHandler cropHandler;

    public NBSTraceUnit traceUnit;

    /**
     * Runs after storage permission is granted, either from the permission callback or on return
     * from settings. If the options extra is missing or the transferred object is not a UriHolder,
     * it returns before any view model, adapter or observer setup, and the grid stays empty.
     */
    public final void init() {
        AlbumOptions options = getIntent().getParcelableExtra("options");
        Object object = TransferData.take(getIntent().getStringExtra("dataId"));
        if (options == null || !(object instanceof UriHolder)) return;
        viewModel.setup(options, (UriHolder) object);
        updateTitleArrow(false);
        bottomBar.setSupportChooseOriginal(options.supportChooseOriginal);
        bottomBar.setPreviewEnabled(options.previewEnabled);
        recyclerView.setHasFixedSize(true);

        // The grid has three columns with a spacing of 4 in the decoration. getThumbSize reads the
        // span count from mLayoutManager and uses the same spacing of 4.
        mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new AlbumGridSpacingDecoration(3, 4, false));

        // The adapter learns at construction whether crop mode is on, using the options just
        // passed to setup.
        mAlbumAdapter = new AlbumAdapter(viewModel.isCropEnabled());
        mAlbumAdapter.setListener(adapterCallback);
        recyclerView.setAdapter(mAlbumAdapter);

        // 初始化数据
        observeViewModel();
        // loadAlbums shows the spinner, and onFoldersChanged hides it when the folder list
        // arrives.
        loadAlbums();
    }

    /**
     * Must run before init, which uses these views. The listeners passed here are fields declared
     * below, and they are already set because instance field initializers run before onCreate.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolBar);
        bottomBar = findViewById(R.id.bottomBar);
        recyclerView = findViewById(R.id.rv_album);
        emptyView = findViewById(R.id.tv_empty_tip);
        loadingView = findViewById(R.id.pb_loading);

        toolbar.setOnActionClickListener(toolbarClickListener);
        toolbar.getTitleView().setOnClickListener(this::onTitleClick);
        bottomBar.setAlbumBottomBarCallback(bottomBarCallback);
    }

    public final void loadAlbums() {
        showLoading();
        viewModel.loadFolders();
    }

    /**
     * The folder list drives the title and current folder, the album list fills the grid, and
     * selection changes refresh the grid and the bottom bar.
     */
    public final void observeViewModel() {
        viewModel.getFoldersLive().observe(this, foldersObserver);
        viewModel.getAlbumsLive().observe(this, albumsObserver);
        viewModel.getSelectedLive().observe(this, bottomBarObserver);
    }

    /**
     * A null or empty list shows the empty tip. Otherwise the last folder in the list becomes
     * current; with three folders, for example, index 2 is chosen.
     */
    private void onFoldersChanged(List<AlbumFolder> folders) {
        hideLoading();
        boolean noData = folders == null || folders.isEmpty();
        emptyView.setVisibility(noData ? View.VISIBLE : View.GONE);
        if (!noData) {
            changeFolder(folders.get(folders.size() - 1));
        }
    }

    /**
     * Sets the title to the bucket name and passes the folder to the view model. The grid refills
     * only when the view model posts a new album list to albumsObserver.
     */
    public final void changeFolder(AlbumFolder folder) {
        toolbar.setTitle(folder.getBucketName());
        viewModel.setCurrentFolder(folder);
    }

    /**
     * requestEach asks for this single permission and reports the answer to
     * onStoragePermissionResult.
     */
    public final void requestStoragePermission() {
        new PermissionRequester(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onStoragePermissionResult);
    }

    /**
     * A registered loader, if there is one, is told the outcome first. A grant continues to init,
     * and a refusal shows the settings dialog.
     */
    private void onStoragePermissionResult(PermissionResult result) throws Exception {
        if (GalleryHolder.getLoader() != null) {
            GalleryHolder.getLoader().onPermissionResult(result.granted);
        }
        if (result.granted) {
            init();
        } else {
            showPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public final void requestCameraPermission() {
        new PermissionRequester(this)
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(this::onCameraPermissionResult);
    }

    /**
     * A grant launches the capture with REQUEST_CAPTURE_IMAGE, and onActivityResult handles the
     * photo.
     */
    private void onCameraPermissionResult(PermissionResult result) throws Exception {
        if (result.granted) {
            cameraHelper.startCamera(this, REQUEST_CAPTURE_IMAGE);
        } else {
            showPermissionDialog(Manifest.permission.CAMERA);
        }
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Click handler wrapped in the instrumentation enter and exit calls.
     */
    private void onTitleClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        showFolderPopup();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The arrow points up while the folder popup is showing and down otherwise. Only the end
     * drawable is set.
     */
    public final void updateTitleArrow(boolean isUp) {
        if (isUp) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cx_gallery_ic_blue_arrow_up, 0);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cx_gallery_ic_blue_arrow_down, 0);
        }
    }

    /**
     * The popup's height comes from the grid's measured height at the first tap and is never
     * updated. A tap while the popup is showing does nothing, and each opening reloads the folders
     * from the view model.
     */
    public final void showFolderPopup() {
        if (folderPopup == null) {
            int recyclerViewHeight = recyclerView.getMeasuredHeight();
            folderPopup = new AlbumFolderPopup(this, recyclerViewHeight);
            folderPopup.setListener(folderListener);
        }
        if (!folderPopup.isShowing()) {
            folderPopup.setFolders(viewModel.getFolders());
            folderPopup.showAsDropDown(toolbar);
            updateTitleArrow(true);
        }
    }

    /**
     * Picking a folder goes through changeFolder, the same as the first automatic choice.
     * Dismissal turns the arrow back down.
     */
    public final AlbumFolderPopup.PopupListener folderListener = new AlbumFolderPopup.PopupListener() {
        @Override
        public void onFolderPicked(AlbumFolder folder) {
            changeFolder(folder);
        }

        @Override
        public void onDismiss() {
            updateTitleArrow(false);
        }
    };

    /**
     * Receives the URI that cameraHelper posts after a successful capture and passes it to the
     * view model.
     */
    private void onCameraUriReady(Uri uri) {
        viewModel.loadAlbumFromUri(uri);
    }

    /**
     * Result of the pick-limit check started in onCreate. Only Boolean.TRUE goes on to the storage
     * permission request. False or null closes the screen without calling setResult.
     */
    private void onPickerLimitChecked(Boolean ready) {
        if (ready == Boolean.TRUE) {
            requestStoragePermission();
        } else {
            finish();
        }
    }

    public final Observer<List<AlbumFolder>> foldersObserver = this::onFoldersChanged;

    /**
     * Sends the camera-cell flag along with the list each time the current folder's items change.
     */
    public final Observer<List<Album>> albumsObserver = new Observer<List<Album>>() {
        @Override
        public void onChanged(@Nullable List<Album> songs) {
            mAlbumAdapter.setAlbums(songs, viewModel.isCameraShown());
        }
    };

    /**
     * On any selection change, redraws every cell instead of a single item, then syncs the
     * original toggle and the selected count from the view model.
     */
    public final Observer<List<Album>> bottomBarObserver = new Observer<List<Album>>() {
        @Override
        public void onChanged(@Nullable List<Album> songs) {
            mAlbumAdapter.notifyDataSetChanged();
            bottomBar.setOriginalState(viewModel.isReady());
            bottomBar.setSelectCount(viewModel.getSelectedAlbums().size());
        }
    };

    /**
     * A null crop result still finishes with RESULT_OK and an empty URI list.
     */
    public final AbsCropHandler.ResultCallback2 cropCallback = new AbsCropHandler.ResultCallback2() {
        @Override
        public void onResult(Uri result) {
            List<Uri> paths = new ArrayList<>();
            if (result != null) {
                paths.add(result);
            }
            returnResult(paths);
            finish();
        }
    };

    public final AlbumAdapter.AlbumActionListener adapterCallback = new AlbumAdapter.AlbumActionListener() {
        @Override
        public android.util.Size getThumbSize() {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int itemSpacing = 4;
            int columns = mLayoutManager.getSpanCount();
            int itemSize = (screenWidth - (columns - 1) * itemSpacing) / columns;
            return new android.util.Size(itemSize, itemSize);
        }

        @Override
        public void onCameraClick() {
            // The camera cell is checked as a JPEG image against the selection rules before
            // permission is asked.
            if (viewModel.isSelectionAllowed(AlbumActivity.this, new MediaMineType("image/jpeg"))) {
                requestCameraPermission();
            }
        }

        @Override
        public void onItemClick(Album album) {
            // With crop enabled a tap goes straight to cropping, and without crop it opens the
            // folder preview.
            if (viewModel.isCropEnabled()) {
                startCrop(album);
            } else {
                openPreview(album);
            }
        }

        @Override
        public void onSelectClick(final Album album) {
            // Deselecting skips every check below.
            if (album.isSelected()) {
                viewModel.toggleSelection(album);
                return;
            }
            // A new selection runs these checks in order: the type rules, then whether the file
            // exists, then for video an asynchronous size check. Images are toggled at once.
            if (!viewModel.isSelectionAllowed(AlbumActivity.this, album.getMediaMineType())) return;
            if (!viewModel.isFileAvailable(album)) {
                CxToast.makeText(AlbumActivity.this, getString(R.string.cx_gallery_file_not_exist)).show();
                return;
            }
            if (album.getMediaMineType().isVideo()) {
                // The size check answers through LiveData observed with this activity as lifecycle
                // owner.
                viewModel.checkSizeLimitLive(album).observe(AlbumActivity.this, (isValid) -> {
                    handleSelectResult(album, isValid);
                });
            } else {
                viewModel.toggleSelection(album);
            }
        }

        private void handleSelectResult(Album album, Boolean isValid) {
            // Only Boolean.TRUE selects the item. False or null shows the size warning.
            if (Boolean.TRUE == isValid) {
                viewModel.toggleSelection(album);
            } else {
                CxToast.makeText(AlbumActivity.this, getString(R.string.cx_gallery_file_size_exceeds_limit)).show();
            }
        }
    };

    /**
     * Callback carried to the preview screen inside AlbumListState. Type 0 keeps the picker open
     * and merges the preview's changes, and type 1 finishes with the preview's URIs. Other types
     * and a null result are ignored.
     */
    public final ResultListener itemMenuClickListener = new ResultListener() {
        @Override
        public void onResult(PreviewResult result, int type) {
            if (result == null) return;
            if (type == 0) {
                // The original flag stays on only if the user chose original and at least one URI
                // came back. For example, original chosen with an empty list turns it off.
                viewModel.setReady(result.isChooseOriginal() && result.getUris() != null && !result.getUris().isEmpty());
                viewModel.applyPreviewResult(result);
            } else if (type == 1) {
                // Here the flag follows the preview's choice alone, and it is set before
                // returnResult reads it.
                viewModel.setReady(result.isChooseOriginal());
                returnResult(result.getUris());
                finish();
            }
        }
    };

    public final AlbumBottomBar.AlbumBottomBarCallback bottomBarCallback = new AlbumBottomBar.AlbumBottomBarCallback() {
        @Override
        public void onOriginalClick() {
            // Flips the view model's flag and shows the new value on the bar directly.
            boolean isReady = !viewModel.isReady();
            viewModel.setReady(isReady);
            bottomBar.setOriginalState(isReady);
        }

        @Override
        public void onPreviewClick() {
            openSelectedPreview();
        }

        @Override
        public void onCompleteClick() {
            // Returns the selection as it stands from the view model and closes the screen.
            List<Uri> selectedUris = viewModel.getSelectedUris();
            returnResult(selectedUris);
            finish();
        }

        @Override
        public String getOriginalSize() {
            // The empty string stands for no size when the selected total is zero or below.
            long size = viewModel.getSelectedSize();
            return size > 0 ? MediaUtils.formatSize(size) : "";
        }
    };

    public final CToolbar.OnActionClickListener toolbarClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // Only the left action is handled, and it acts like the back key.
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Sets the result without finishing. Each caller in this class calls finish right after.
     */
    public final void returnResult(List<Uri> uris) {
        Intent intent = new Intent();
        AlbumResult albumResult = new AlbumResult();
        albumResult.setSelectedList(uris);
        // The original flag is read here, so any setReady must come before this call.
        albumResult.setChooseOriginal(viewModel.isReady());
        intent.putExtra("selected_result", albumResult);
        setResult(RESULT_OK, intent);
    }

    public final void startCrop(Album album) {
        if (album == null) return;
        // Without a registered loader, or if the loader supplies no crop handler, the tap does
        // nothing.
        if (cropHandler == null && GalleryHolder.getLoader() != null) {
            cropHandler = GalleryHolder.getLoader().getCropHandler();
        }
        if (cropHandler != null) {
            // The callback is bound before the crop starts so the result can reach cropCallback.
            cropHandler.bindLifecycle(this, cropCallback);
            cropHandler.startCrop(this, album.getUri(), viewModel.getOptions().cropConfig);
        }
    }

    public final void openSelectedPreview() {
        // Previews the selection only. The list and the filtered list are both copies of the
        // current selection, and viewing starts at the first item.
        AlbumListState albumListState = AlbumListState.create(viewModel.getSelectedCopy());
        albumListState.setPosition(0);
        albumListState.setLoaded(viewModel.isReady());
        albumListState.setFilteredAlbums(viewModel.getSelectedCopy());
        if (viewModel.getSelector() != null) {
            albumListState.sortConfig = viewModel.getSelector().callback;
        }
        albumListState.loader = itemMenuClickListener;
        // The state, including the listener, is registered with TransferData, and only its key
        // travels in the intent.
        TransferData data = TransferData.create(this, albumListState);
        AlbumPreviewActivity.launch(this, viewModel.getOptions(), data.getKey());
    }

    public final void openPreview(Album album) {
        if (album == null) return;
        List<Album> albums = viewModel.getFolderAlbums();
        // indexOf returns -1 when the album is not in the folder list, and max turns that into 0,
        // the first item.
        int position = Math.max(albums.indexOf(album), 0);
        AlbumOptions options = viewModel.getOptions();
        AlbumListState albumListState = AlbumListState.create(albums);
        albumListState.setPosition(position);
        albumListState.setLoaded(viewModel.isReady());
        // The filtered list here is the live selection, not the copy that openSelectedPreview
        // uses.
        albumListState.setFilteredAlbums(viewModel.getSelectedAlbums());
        if (viewModel.getSelector() != null) {
            albumListState.sortConfig = viewModel.getSelector().callback;
        }
        albumListState.loader = itemMenuClickListener;
        TransferData data = TransferData.create(this, albumListState);
        AlbumPreviewActivity.launch(this, options, data.getKey());
    }

    /**
     * Cancelling the permission dialog leaves the screen the same way the back key does.
     */
    private void onPermissionCancel(DialogInterface dialog, int which) {
        onBackPressed();
    }

    /**
     * The back key and outside touches cannot dismiss the dialog, so the user must choose settings
     * or cancel. Permissions other than camera and storage get an empty message.
     */
    public final void showPermissionDialog(final String permission) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleById(R.string.cx_gallery_permission_prompt);
        String description = "";
        if (Manifest.permission.CAMERA.equals(permission)) {
            description = getString(R.string.cx_gallery_permission_camera_content);
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            description = getString(R.string.cx_gallery_permission_storage_content);
        }
        dialog.addMessage(description);
        dialog.setOkButtonById(R.string.cx_gallery_permission_to_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(permission);
            }
        });
        dialog.setCancelButtonById(R.string.cx_gallery_permission_cancel, this::onPermissionCancel);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens this app's details page in system settings. The request code records which permission
     * to check again on return, and any other permission opens nothing.
     */
    public final void openAppSettings(String permission) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            startActivityForResult(intent, REQUEST_STORAGE_SETTINGS);
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            startActivityForResult(intent, REQUEST_CAMERA_SETTINGS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop handler sees every result first and consumes the ones it recognizes.
        if (cropHandler != null && cropHandler.handleResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_STORAGE_SETTINGS) {
            // Settings may or may not have granted storage, so it is checked again. A grant
            // resumes with init.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                CxToast.makeText(this, R.string.cx_gallery_permission_write_storage_failed).show();
            }
        } else if (requestCode == REQUEST_CAMERA_SETTINGS) {
            // Only a refusal is reported. Granting camera in settings does not start a capture by
            // itself.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                CxToast.makeText(this, R.string.cx_gallery_permission_camera_failed).show();
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            // Cancelled captures are ignored. The helper's URI arrives through LiveData and goes
            // on to onCameraUriReady.
            cameraHelper.getImageUri(this).observe(this, this::onCameraUriReady);
        }
    }

    /**
     * Order matters: the view model must exist before initView and init use it, and the views must
     * exist before the limit check, whose result can lead to init.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_gallery_activity_album);
        viewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
        initView();
        viewModel.checkPickerLimit(this).observe(this, this::onPickerLimitChecked);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Like onResume, onStart and onStop below, this only surrounds the superclass call with the
     * monitoring agent's hooks.
     */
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

    /**
     * Touch events are reported to the gesture instrumentation before normal dispatch, and the
     * superclass's return value is passed through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
