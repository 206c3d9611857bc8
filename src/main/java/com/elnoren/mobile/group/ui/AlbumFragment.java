/*
 * Shows the device's photos and videos grouped into folders in a three-column grid, lets the user
 * pick one or several items, preview them, shoot a new photo or crop the pick, and hands the
 * result back to the host activity. onAttach fills activity, handler, loader and permission
 * requester before onCreateView reads the arguments and runs initView, which in turn runs initData
 * and then initListeners. onActivityCreated asks for storage permission and only then loads the
 * folders on an IO thread, publishing them on the main thread. selectedItems and selectedCount
 * carry the selection between the grid callbacks, the preview and camera results, and
 * updateConfirmButton, which redraws the bottom bar from them. The selection is returned through
 * activity.setResult in confirmSelection, or, when cropping is on, after the crop result arrives
 * with request code 203.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import app.gallery.MediaUtils;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.reserveseat.ui.GridSpacingItemDecoration;
import com.gartetor.common.AlbumBucket;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import appinfo.AppInfo2;
import io.reactivex.functions.Consumer;
import app.content.PickerIntentKeys;
import io.reactivex.android.schedulers.AndroidSchedulers;
import media.MediaFileUtils;
import permission.PermissionRequester;
import app.util4.CommonUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 手机图片列表界面
 */
@NBSInstrumented
public class AlbumFragment extends BaseFragment implements View.OnClickListener {
    public static final String EXTRA_SELECTED_LIST = "EditImages";
    public static final String EXTRA_SELECTED_RESULT_LIST = "selectedImages";
    public static final String EXTRA_BACK_TYPE = "backType";
    public static final String EXTRA_SELECTED_IMAGES = "selectedBmp";
    public static final String EXTRA_SHOW_IMAGES = "showImgList";
    public static final String EXTRA_IMAGE_POSITION = "position";
    /**
     * Request codes for the preview, camera and extra album screens; onActivityResult dispatches
     * on the first two and on 203 for the crop result.
     */
    public static final int REQUEST_PREVIEW = 45055;
    public static final int REQUEST_CAMERA = 65313;
    public static final int REQUEST_ALBUM_EXTRA = 43521;

    /**
     * Static, so it is shared by every instance of this fragment; loadBuckets sets it to the last
     * folder index and selectBucket compares against it to skip reloading the folder already
     * shown.
     */
    public static int currentBucketIndex;

    public NBSTraceUnit nbsTraceUnit;

    public View rootView;
    public TextView tipView;
    public CheckBox originalImgCheckBox;
    public TextView previewButton;
    public Button confirmButton;
    public RecyclerView recyclerView;
    public View loadingView;
    public CToolbar toolbar;
    public PopupWindow bucketPopup;

    public Activity activity;
    public AlbumRecyclerAdapter adapter;
    public Handler handler;

    /**
     * Items shown in the grid for the current folder, with a camera tile appended at the end when
     * showCameraItem allows it.
     */
    public ArrayList<AlbumItem> currentImages;
    /**
     * Chosen items in selection order; the 1-based badge numbers come from positions in this list.
     */
    public ArrayList<AlbumItem> selectedItems;
    public List<AlbumBucket> buckets;
    /**
     * Kept in step with selectedItems by hand: incremented or decremented at every add or remove
     * in the grid and camera paths, and reset from the list size after a preview result.
     */
    public int selectedCount = 0;
    /**
     * Size of the preselection passed in the arguments; updateConfirmButton uses it to keep
     * confirm enabled after the user clears a preselection.
     */
    public int initialSelectedCount = 0;
    public int maxSelectCount = 1;
    public int imageLimitCount;
    public int chooseMode;
    /**
     * Chooses which folders loadBuckets asks for: 0 all media, 1 videos only, anything else images
     * only.
     */
    public int mediaType = 0;
    /**
     * When 1, checkItemAllowed rejects videos whose file size exceeds videoSizeLimit; any other
     * value turns the check off.
     */
    public int limitVideoSize = 1;
    public long videoSizeLimit = 0L;

    public boolean originalChecked = false;
    /**
     * True only when at most one item may be chosen and the choose mode is 0; then a tap confirms
     * immediately instead of opening the preview.
     */
    public boolean singleMode = true;
    public boolean showCameraItem = false;
    public boolean cropEnabled = false;
    public boolean setOutputSize = true;

    public int canChooseOriginalImg; // 是否选择原图

    public int cropAspectX;
    public int cropAspectY;
    public int cropFitScreenWidth;

    public String photoFileName;
    public String fromSource = "";
    /**
     * Set by openCamera and read again when the camera result arrives, so the captured photo's
     * path is known without reading it from the returned intent.
     */
    public File photoFile;
    public PermissionRequester permissionRequester;

    public AlbumBucketLoader mediaHelper;

    /**
     * Held so onDestroy can cancel a folder load still running, keeping its callback from touching
     * lists that were already cleared.
     */
    private Disposable bucketsDisposable;

    public static Fragment newInstance() {
        return new AlbumFragment();
    }

    /**
     * Only the left toolbar action is handled; it closes the whole picker activity without setting
     * a result.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                activity.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.AlbumFragment", container);
        rootView = inflater.inflate(R.layout.plugin_camera_album, null);
        // Arguments must be read before initView, because initView and initData branch on
        // canChooseOriginalImg, chooseMode and the preselection.
        Bundle arguments = getArguments();
        if (arguments != null) {
            canChooseOriginalImg = arguments.getInt(PickerIntentKeys.KEY_CAN_CHOOSE_ORIGINAL_IMG, 0);
            cropEnabled = arguments.getBoolean("crop", false);
            setOutputSize = arguments.getBoolean("setOutputSixe", true);
            cropAspectX = arguments.getInt("aspectX", 1);
            cropFitScreenWidth = arguments.getInt("fit_screen_width", 1);
            cropAspectY = arguments.getInt("aspectY", 1);
            chooseMode = arguments.getInt("albumChooseModle", 1);
            fromSource = arguments.getString("from");
            mediaType = arguments.getInt("chooseMediaType", 0); // 决定图片列表的拉取
            limitVideoSize = arguments.getInt("isLimitVideoSize", 1);
            videoSizeLimit = arguments.getLong("val_limitVideoSize", 209715200L);
        }
        // Builds views, adapter and listeners; activity has to be set already, so this depends on
        // onAttach having run.
        initView(rootView);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.AlbumFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Folder loading waits for this permission; nothing is queried until the result arrives.
        permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> onPermissionResult(granted));
    }

    /**
     * On grant, loads the folders for the media type from the arguments; on denial shows a toast
     * and closes the activity, since the grid cannot be filled.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            loadBuckets(mediaType);
        } else {
            CxToast.makeText(getActivity(), com.gartetor.R.string.fz_permission_write_external_storage).show();
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The preview returns the final selection plus any edited images; backType 0 means keep
        // browsing, 1 means finish with that selection.
        if (requestCode == REQUEST_PREVIEW && resultCode == Activity.RESULT_OK) {
            int backType = data.getIntExtra(EXTRA_BACK_TYPE, 0);
            @SuppressWarnings("unchecked")
            ArrayList<AlbumItem> selectedImages = (ArrayList<AlbumItem>) data.getSerializableExtra(EXTRA_SELECTED_RESULT_LIST);
            @SuppressWarnings("unchecked")
            ArrayList<AlbumItem> editImages = (ArrayList<AlbumItem>) data.getSerializableExtra(EXTRA_SELECTED_LIST);
            // Each edited image becomes a new item holding only its path and a timestamp; because
            // each is inserted at index 0 the order flips, so edits [X, Y] end up as Y, X at the
            // top of the grid.
            if (!editImages.isEmpty()) {
                for (Iterator<AlbumItem> iterator = editImages.iterator(); iterator.hasNext(); ) {
                    AlbumItem item = iterator.next();
                    AlbumItem bmp = new AlbumItem();
                    bmp.setTokenTime(System.currentTimeMillis());
                    bmp.setMediaPath(item.getMediaPath());
                    currentImages.add(0, bmp);
                }
            }
            adapter.notifyDataSetChanged();
            if (selectedImages != null) {
                selectedItems.clear();
                selectedItems.addAll(selectedImages);
                // Only here is selectedCount recomputed from the list, so the badge and button
                // text match what the preview returned.
                if (backType == 0) {
                    adapter.notifyDataSetChanged();
                    selectedCount = selectedItems.size();
                    syncOriginalCheckBox();
                    updateConfirmButton();
                } else if (backType == 1) {
                    confirmSelection();
                }
            } else if (backType == 1) {
                confirmSelection();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                AlbumItem imageItem = new AlbumItem();
                imageItem.setTokenTime(System.currentTimeMillis());
                imageItem.setMediaPath(photoFile.getPath());
                imageItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                // Inserting at size minus one puts the new photo just before the camera tile,
                // keeping the tile last; the photo is also selected at once.
                currentImages.add(currentImages.size() - 1, imageItem);
                selectedItems.add(imageItem);
                selectedCount++;
                updateConfirmButton();
                // Also copies the photo into any folder whose name contains "topicimg", so it
                // still shows after switching folders.
                insertTopicImage(imageItem);
                refreshAdapter();
            }
        } else if (requestCode == 203) {// 裁剪结果
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                returnCroppedImage(result.getUri().toString());
            }
        }
    }

    /**
     * Matches by substring of the folder name, so every folder containing "topicimg" receives the
     * item at its front.
     */
    public final void insertTopicImage(AlbumItem imageItem) {
        for (AlbumBucket bucket : buckets) {
            if (bucket.getBucketName().contains("topicimg")) {
                bucket.getImageList().add(0, imageItem);
            }
        }
    }

    /**
     * Redraws the confirm, preview and original-image controls from selectedCount, selectedItems
     * and the original checkbox.
     */
    public void updateConfirmButton() {
        // Disabled only when nothing is selected and the fragment either started empty or still
        // lists items; e.g. opened with 2 preselected, both then cleared, gives count 0, an empty
        // list and initial 2, so confirm stays enabled with plain text to let the cleared choice
        // be returned.
        if ((selectedCount <= 0) && (selectedItems.size() != 0 || initialSelectedCount <= 0)) {
            confirmButton.setClickable(false);
            confirmButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            previewButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
            previewButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.bg_rect_e9ebec);
            confirmButton.setText(getString(R.string.sure));
            originalImgCheckBox.setEnabled(false);
            // Also resets originalChecked so items picked later do not inherit the original-image
            // flag.
            originalImgCheckBox.setChecked(false);// 没有选择图片, 则将"原图"取消
            originalChecked = false;
            originalImgCheckBox.setTextColor(0xFF333333);
            originalImgCheckBox.setText(R.string.original_img);
        } else {
            confirmButton.setClickable(true);
            confirmButton.setTextColor(Color.WHITE);
            previewButton.setClickable(true);
            previewButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            if (selectedCount > 0) {
                confirmButton.setText(getString(R.string.sure) + "(" + selectedCount + ")");
            } else {
                confirmButton.setText(getString(R.string.sure));
            }
            previewButton.setText("预览");
            confirmButton.setBackgroundResource(R.drawable.bg_rect_0099ff);
            originalImgCheckBox.setEnabled(true);
            originalImgCheckBox.setTextColor(0xFF333333);
            // Returns -1 while the original checkbox is unchecked, in which case the label keeps
            // its previous text.
            long totalLength = computeOriginalSize();
            if (totalLength >= 0) {// 统计出来的图片大小才有效
                String originalSize = TopicImageViewerFragment.formatFileSize(totalLength);
                originalImgCheckBox.setText(getString(R.string.original_img) + "(" + originalSize + ")");
            }
        }
    }

    /**
     * Returns the stored instance rather than the argument, so callers can remove exactly the
     * element held in selectedItems.
     */
    public AlbumItem findSelectedItem(AlbumItem checkItem) {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return null;
        }
        // Fast path on equals; the loop below then matches by media path, so an item from the
        // preview or a reload still counts as selected if its path matches.
        if (selectedItems.contains(checkItem)) {
            return checkItem;
        }
        String mediaPath = checkItem.getMediaPath();
        for (AlbumItem item : selectedItems) {
            if (mediaPath.equals(item.getMediaPath())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 设置是否为原图的标志位
     *
     * @param isChecked
     */
    public final void setUploadOriginalForAll(boolean isChecked) {
        // Applies the flag to every selected item so the original-upload choice covers the whole
        // selection at once.
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (AlbumItem item : selectedItems) {
                item.setUploadOriginal(isChecked);
            }
        }
    }

    /**
     * Rejects null items and blank paths; size is only checked for videos and only when
     * limitVideoSize is 1, showing a toast when the file is too large.
     */
    public final boolean checkItemAllowed(AlbumItem item) {
        if (item == null || CommonUtils2.isBlank(item.getMediaPath())) {
            return false;
        }
        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
            if (limitVideoSize == 1) {
                long mediaSize = MediaFileUtils.getFileSize(
                        requireContext(),
                        Uri.fromFile(new File(item.getMediaPath())),
                        540);
                if (mediaSize > videoSizeLimit) {
                    CxToast.makeText(activity, "文件大小超过上限！").show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Built lazily on the first title tap, after layout, because its height is computed from views
     * that have no size before they are measured.
     */
    public PopupWindow createBucketPopup(final Context context) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_image_file, null);

        // Fills the space between toolbar and bottom bar; e.g. a 1920 px root with a 144 px
        // toolbar and a 150 px bottom bar gives a 1626 px popup.
        int popHeight = rootView.getHeight() - toolbar.getHeight() - rootView.findViewById(R.id.lyBottom).getHeight();
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, popHeight);
        ListView listView = popupView.findViewById(R.id.fileListView);
        // The folder adapter shares the buckets list, so the popup reflects the folders loaded at
        // the time it was built.
        listView.setAdapter(new AlbumFolderAdapter(context, buckets));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                selectBucket(position);
                popupWindow.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        popupView.findViewById(R.id.pwFileView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Focusable and outside-touchable with a background so taps outside or back dismiss it
        // over a translucent dark backdrop.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Every dismissal, including outside taps, resets the title arrow to point down.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            }
        });
        return popupWindow;
    }

    /**
     * 已选择的图片的总大小
     *
     * @return -1表示未勾选原图, >=0表示实际的计算结果
     */
    public final long computeOriginalSize() {
        long totalLength = -1;// 给一个无效的初始值
        // Items marked as coming from the server are skipped, so only local file lengths are
        // summed; e.g. local files of 100 KB and 200 KB plus one server item give 300 KB.
        if (originalImgCheckBox.isChecked()) {
            totalLength = 0;
            File fileTemp;
            for (AlbumItem item : selectedItems) {
                if (!item.isFromServer()) {
                    fileTemp = new File(item.getMediaPath());
                    totalLength += fileTemp.length();
                }
            }
        }
        return totalLength;
    }

    /**
     * Checks that the tapped file still exists before opening the preview, showing a toast and
     * stopping when it is gone.
     */
    public final void previewImage(int position) {
        if (currentImages != null && currentImages.size() > 0) {
            String path = currentImages.get(position).getMediaPath();
            File file = new File(path);
            if (!file.exists()) {
                CxToast.makeText(activity, getString(R.string.album_image_exists)).show();
                return;
            }
        }
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra(EXTRA_IMAGE_POSITION, position);
        // Below 1000 items the list is copied into the intent; at 1000 or more only the current
        // folder id is sent and the preview is told to load the images itself.
        if (currentImages.size() < 1000) {
            ArrayList<AlbumItem> newCurrentAlbumDatas = new ArrayList<>();
            newCurrentAlbumDatas.addAll(currentImages);
            // The copy drops a trailing null entry or camera tile, so the preview only gets real
            // items.
            if (!newCurrentAlbumDatas.isEmpty() && (newCurrentAlbumDatas.get(newCurrentAlbumDatas.size() - 1) == null
                    || newCurrentAlbumDatas.get(newCurrentAlbumDatas.size() - 1).getMediaType()
                            == AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal())) {
                newCurrentAlbumDatas.remove(newCurrentAlbumDatas.size() - 1);
            }
            intent.putExtra(EXTRA_SHOW_IMAGES, newCurrentAlbumDatas);
        } else {
            intent.putExtra("isLoadImgsFromDB", true);
            intent.putExtra("imgFolderId", buckets.get(currentBucketIndex).getBucketId());
        }
        // The preview gets the same limits as this screen so it can enforce the maximum count and
        // video size while editing the selection.
        intent.putExtra(EXTRA_SELECTED_IMAGES, selectedItems);
        intent.putExtra("imgChooseMax", maxSelectCount);
        intent.putExtra("canChooseOriginalImg", canChooseOriginalImg);
        intent.putExtra("chooseMediaType", mediaType);
        intent.putExtra("isLimitVideoSize", limitVideoSize);
        intent.putExtra("val_limitVideoSize", videoSizeLimit);
        activity.startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * Creates the lists, copies the preselection, reads the limits and builds the adapter over
     * currentImages, which the adapter shares.
     */
    public final void initData() {
        buckets = new ArrayList<>();
        currentImages = new ArrayList<>();
        selectedItems = new ArrayList<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            @SuppressWarnings("unchecked")
            List<AlbumItem> selectedBmp = (List<AlbumItem>) arguments.getSerializable(EXTRA_SELECTED_IMAGES);
            if (selectedBmp != null && !selectedBmp.isEmpty()) {
                selectedItems.addAll(selectedBmp);
            }
            // Both counters start at the preselection size; initialSelectedCount keeps that value
            // for updateConfirmButton.
            selectedCount = initialSelectedCount = selectedItems.size();
            maxSelectCount = arguments.getInt("imgMaxSize", maxSelectCount);
            imageLimitCount = arguments.getInt("imgLimitCount", imageLimitCount);
            showCameraItem = arguments.getBoolean("userCamera", false);
        }
        // e.g. imgMaxSize 1 with albumChooseModle 0 gives single mode; imgMaxSize 1 with the
        // default choose mode 1 stays multi-select.
        if (maxSelectCount == 1 && chooseMode == 0) {
            singleMode = true;
        } else {
            singleMode = false;
        }
        adapter = new AlbumRecyclerAdapter(activity.getApplicationContext(), currentImages);
        adapter.setSingleChooseModel(singleMode);
        recyclerView.setAdapter(adapter);
        // Restores the original checkbox from the preselected items' flags.
        syncOriginalCheckBox();
    }

    /**
     * Wires the adapter callbacks; it relies on the adapter that initData has just created.
     */
    public final void initListeners() {
        adapter.setListener(new AlbumRecyclerAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // Single mode replaces the selection with the tapped item and returns at once;
                // multi mode opens the preview at that position.
                if (singleMode) {
                    AlbumItem item = adapter.getItem(position);
                    selectedItems.clear();
                    selectedItems.add(item);
                    confirmSelection();
                } else {
                    previewImage(position);
                }
            }

            @Override
            public int getSelectionIndex(AlbumItem item) {
                // Returns the 1-based badge number: the equals match first, then a path match;
                // e.g. selection [A, B] and an item with B's path gives 2, and no match at all
                // gives 1.
                if (!selectedItems.contains(item)) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        AlbumItem imageItem = selectedItems.get(i);
                        if (StringUtils3.isEqual(item.getMediaPath(),
                                imageItem.getMediaPath())) {
                            return i + 1;
                        }
                    }
                    return 1;
                } else {
                    return selectedItems.indexOf(item) + 1;
                }
            }

            @Override
            public void onCameraClick() {
                // Blocks the camera once the selection is full, since the captured photo would be
                // added to it.
                if (selectedItems.size() >= maxSelectCount) {
                    String mediaTypeText =
                            MediaUtils.getAlbumTitle(getContext(), mediaType);
                    String tipMessage = String.format(
                            getString(R.string.choose_pic_max_count_2),
                            maxSelectCount,
                            mediaTypeText);
                    CxToast.makeText(activity,
                            tipMessage)
                            .show();
                    return;
                }
                openCamera();
            }

            @Override
            public boolean isItemSelected(AlbumItem item) {
                return findSelectedItem(item) != null;
            }

            @Override
            public void onSelectionChanged(
                    final CheckBox imgCheck, View mask, int position,
                    boolean isChecked) {
                // The general limit applies to every source except "from_notice", which has its
                // own checks below; unchecking always passes because isChecked is false.
                if (!StringUtils3.isEqual(fromSource, "from_notice")
                        && selectedItems.size() >= maxSelectCount
                        && isChecked) {
                    String mediaTypeText =
                            MediaUtils.getAlbumTitle(getContext(), mediaType);
                    // A non-empty source selects a different wording of the limit message than an
                    // empty one.
                    String tipMessage =
                            !StringUtils3.isEmpty(fromSource) ? String.format(
                                    getString(R.string.can_choose_pic_max_count),
                                    maxSelectCount, mediaTypeText) :
                                    String.format(
                                            getString(R.string.choose_pic_max_count_2),
                                            maxSelectCount, mediaTypeText);
                    CxToast.makeText(activity, tipMessage)
                            .show();
                    imgCheck.setChecked(false);// 不能继续勾选图片
                    return;
                }
                final AlbumItem item = currentImages.get(position);
                // For "from_notice", pictures are capped by imageLimitCount separately from the
                // overall maxSelectCount; videos only face the overall cap.
                if (StringUtils3.isEqual(fromSource, "from_notice") && isChecked) {
                    int mediaCount = 0;
                    for (AlbumItem i : selectedItems) {
                        if (i.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                            mediaCount++;
                        }
                    }
                    if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()
                            && mediaCount >= imageLimitCount) {
                        CxToast.makeText(activity,
                                getString(com.elnoren.libhtmleditor.R.string.choose_pic_max_count_tip))
                                .show();
                        imgCheck.setChecked(false);// 不能继续勾选图片
                        return;
                    }
                    if (selectedItems.size() >= maxSelectCount) {
                        String mediaTypeText =
                                MediaUtils.getAlbumTitle(getContext(), mediaType);
                        String tipMessage = String.format(
                                getString(R.string.choose_pic_max_count_2),
                                maxSelectCount, mediaTypeText);
                        CxToast.makeText(activity,
                                tipMessage)
                                .show();
                        imgCheck.setChecked(false);// 不能继续勾选图片
                        return;
                    }
                }
                // A missing file is refused before the selection changes and the checkbox is
                // unticked again.
                if (item != null) {
                    String imagePath = item.getMediaPath();
                    File file = new File(imagePath);
                    if (!file.exists()) {
                        CxToast.makeText(activity,
                                getString(R.string.album_image_exists))
                                .show();
                        imgCheck.setChecked(false);// 不能继续勾选图片
                        return;
                    }
                }
                // Adding only happens for allowed items not already selected by equals or path;
                // the original flag is copied only for pictures when original choice is enabled.
                if (isChecked) {
                    if (!checkItemAllowed(item)) {
                        imgCheck.setChecked(false);// 不能继续勾选图片
                        return;
                    }
                    if (findSelectedItem(item) == null) {
                        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()
                                && canChooseOriginalImg == 1) {
                            item.setUploadOriginal(originalChecked);
                        }
                        selectedItems.add(item);
                        selectedCount++;
                    }
                } else {
                    // Removes the stored instance found by path, so selectedCount drops only when
                    // something was actually removed.
                    AlbumItem curBitmap = findSelectedItem(item);
                    if (curBitmap != null) {
                        selectedItems.remove(curBitmap);
                        selectedCount--;
                    }
                }
                // The bottom bar is refreshed only when the file exists.
                if (item != null) {
                    String imagePath = item.getMediaPath();
                    File file = new File(imagePath);
                    if (file.exists()) {
                        updateConfirmButton();
                    }
                }
            }
        });
        // Pushes the checkbox state to every selected item, shows the summed size when checked,
        // and stores the state in originalChecked for items picked afterwards.
        originalImgCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                boolean originalImgChecked = originalImgCheckBox.isChecked();
                setUploadOriginalForAll(originalImgChecked);
                if (originalImgChecked) {// 勾选
                    long totalLength = computeOriginalSize();
                    if (totalLength >= 0) {// 统计出来的图片大小才有效
                        String originalSize = TopicImageViewerFragment.formatFileSize(totalLength);
                        originalImgCheckBox.setText(
                                getString(R.string.original_img) + "("
                                        + originalSize + ")");
                    }
                } else {
                    originalImgCheckBox.setText(R.string.original_img);
                }
                originalChecked = originalImgChecked;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        confirmButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        toolbar.getTitleView().setOnClickListener(this);
    }

    /**
     * Shows the loading view, queries folders on an IO thread and applies them on the main thread.
     */
    public final void loadBuckets(int type) {
        loadingView.setVisibility(View.VISIBLE);
        bucketsDisposable = Observable
                .create(new ObservableOnSubscribe<Result>() {
                    @Override
                    public void subscribe(ObservableEmitter<Result> emitter) throws Exception {
                        Result result = new Result<>();
                        // This local list shadows the field, so the background thread never
                        // touches the shared buckets field; only the main-thread callback replaces
                        // its contents.
                        List<AlbumBucket> buckets;
                        if (type == 0) {
                            buckets = mediaHelper.getAllBuckets(getContext());
                        } else if (type == 1) {
                            buckets = mediaHelper.getVideoBuckets(getContext());
                        } else {
                            buckets = mediaHelper.getImageBuckets(getContext());
                        }
                        // A null result from the loader becomes an empty list so the emitted
                        // result always carries a list.
                        buckets = buckets == null ? new ArrayList<AlbumBucket>() : buckets;
                        result.setStatus(1);
                        result.setData(buckets);
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result data) throws Exception {
                        if (data != null) {
                            List<AlbumBucket> items = (List<AlbumBucket>) data.getData();
                            // The field list is cleared and refilled in place rather than
                            // replaced, keeping the instance that the folder popup's adapter
                            // holds.
                            buckets.clear();
                            if (items != null && !items.isEmpty()) {
                                buckets.addAll(items);
                            }
                        }
                        currentImages.clear();
                        if (!buckets.isEmpty()) {
                            // The last folder is shown first and currentBucketIndex is set to
                            // match; with no folders the index becomes -1.
                            AlbumBucket bucket = buckets.get(buckets.size() - 1);
                            currentImages.addAll(
                                    bucket.getImageList());
                            toolbar.getTitleView()
                                    .setText(bucket.getBucketName());
                        }
                        // The camera tile is a bare item marked with the camera media type and is
                        // appended after the folder's items.
                        if (showCameraItem) {
                            AlbumItem item = new AlbumItem();
                            item.setMediaType(AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal());
                            currentImages.add(item);
                        }
                        refreshAdapter();
                        currentBucketIndex = buckets.size() - 1;
                        loadingView.setVisibility(
                                View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only written to the log.
                        LogFacade.createWriter()
                                .write(throwable.getMessage());
                    }
                });
    }

    /**
     * Swaps the grid to the chosen folder; the camera tile is added only for the folder whose id
     * is "-1".
     */
    public void selectBucket(int position) {
        if (currentBucketIndex == position) {
            return;
        }
        currentImages.clear();
        AlbumBucket bucket = buckets.get(position);
        currentImages.addAll(bucket.getImageList());
        toolbar.getTitleView().setText(bucket.getBucketName());
        if (showCameraItem && StringUtils3.isEqual("-1", bucket.getBucketId())) {
            AlbumItem item = new AlbumItem();
            item.setMediaType(AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal());
            currentImages.add(item);
        }
        refreshAdapter();
        currentBucketIndex = position;
    }

    /**
     * Previews only the current selection, passing it as both the shown list and the selected
     * list, starting at position 0.
     */
    public final void previewSelected() {
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra(EXTRA_IMAGE_POSITION, 0);
        intent.putExtra(EXTRA_SELECTED_IMAGES, selectedItems);
        intent.putExtra(EXTRA_SHOW_IMAGES, selectedItems);
        intent.putExtra("imgChooseMax", maxSelectCount);
        intent.putExtra("canChooseOriginalImg", canChooseOriginalImg);
        intent.putExtra("chooseMediaType", mediaType);
        intent.putExtra("isLimitVideoSize", limitVideoSize);
        intent.putExtra("val_limitVideoSize", videoSizeLimit);
        activity.startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * Lets the adapter catch up with currentImages, then posts a 20 ms delayed check that returns
     * early once the activity is finishing.
     */
    public final void refreshAdapter() {
        adapter.ensureItems();
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (activity.isFinishing()) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20);
    }

    /**
     * With cropping on, crops the first selected item and finishes later from the crop result;
     * otherwise returns the selection and closes the activity.
     */
    public final void confirmSelection() {
        if (cropEnabled) {
            if (selectedItems == null || selectedItems.isEmpty()) {
                return;
            }
            String imagePath = selectedItems.get(0).getMediaPath();
            Uri uri;
            if (!imagePath.startsWith("file://")) {
                uri = Uri.fromFile(new File(imagePath));
                imagePath = "file://" + imagePath;
            } else {
                uri = Uri.parse(imagePath);
            }
            final String filePath = imagePath;
            if (setOutputSize) {
                // The target size arrives asynchronously and is observed with this fragment's
                // lifecycle, so the crop starts only while the fragment is alive.
                ImageCropHelper.loadTargetSizeAsync(activity.getApplication(), uri)
                        .observe(this, new Observer<Integer>() {
                            @Override
                            public void onChanged(@Nullable Integer value) {
                                // A negative value means no size was found and the crop is not
                                // started.
                                if (value < 0) {
                                    return;
                                }
                                int width = value;
                                int height = value;
                                if (cropAspectX != cropAspectY) {
                                    // Height follows the aspect ratio; e.g. width 1080 with aspect
                                    // 4:3 gives 1080 / 1.333 = 810.
                                    height = (int) (width / ((float) cropAspectX / cropAspectY));
                                }
                                ImageCropHelper.startCropWithOutputWidth(activity,
                                        filePath,
                                        cropAspectX,
                                        cropAspectY,
                                        width,
                                        height,
                                        cropFitScreenWidth,
                                        203);
                            }
                        });
            } else {
                // Without an output size, the crop starts right away with only the aspect and
                // fit-width settings.
                ImageCropHelper.startCropWithWidth(activity,
                        filePath,
                        cropAspectX,
                        cropAspectY,
                        cropFitScreenWidth,
                        203);
            }
        } else {
            // The result uses the same extra key that the arguments use for the preselection.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTED_IMAGES, selectedItems);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Returns only the cropped image's URI string and closes the picker.
     */
    public final void returnCroppedImage(String cutImagePath) {
        Intent data = new Intent();
        data.putExtra("cutImagePath", cutImagePath);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * originalChecked becomes true if any selected item is flagged and stops there; otherwise it
     * ends as false from the last item. With original choice disabled or nothing selected it keeps
     * its current value.
     */
    public final void syncOriginalCheckBox() {
        // 之前选好的原图标志
        if (canChooseOriginalImg == 1 && selectedItems != null && !selectedItems.isEmpty()) {
            for (AlbumItem item : selectedItems) {
                originalChecked = item.isUploadOriginal();
                if (originalChecked) {
                    break;
                }
            }
        }
        originalImgCheckBox.setChecked(originalChecked);
    }

    /**
     * Registers the popup with a shared manager after showing it below the toolbar.
     */
    public final void showBucketPopup(View anchor) {
        bucketPopup.showAsDropDown(anchor, 0, 0);
        PopupManager.getInstance().register(bucketPopup);
    }

    /**
     * Returns at once when the first row is already visible.
     */
    public final void scrollToTop() {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
        if (firstVisiblePosition == 0) {
            return;
        }
        // When scrolled past position 20 (4 × 5), jumps to 20 first so the smooth scroll covers
        // only a short distance; e.g. last visible 150 jumps to 20, then animates to 0.
        if (lastVisiblePosition > 4 * 5) {
            recyclerView.scrollToPosition(4 * 5);
        }
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Opens the camera only when neither storage read nor camera permission is denied; otherwise
     * requests both with request code 0 and does nothing else.
     */
    public final void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_DENIED
            && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_DENIED) {
            String directory = ImageCropHelper.getImageCacheDir();
            // Timestamp to the millisecond gives each capture its own file name in the image cache
            // directory.
            photoFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
            photoFile = new File(directory, photoFileName);
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            // The camera app writes through a FileProvider URI whose authority is the package name
            // plus ".appFileProvider".
            Uri photoUri =
                    FileProvider.getUriForFile(getContext(), AppInfo2.getPackageName() + ".appFileProvider", photoFile);
            Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            takePictureIntent.putExtra("orientation", 0);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult under REQUEST_CAMERA.
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(activity,
                          new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                                  Manifest.permission.CAMERA/*权限列表*/
                          },
                          0);
        }
    }

    /**
     * Must run after onAttach, since the grid layout manager uses activity.
     */
    public final void initView(View rootView) {
        currentImages = new ArrayList<>();
        tipView = (TextView) rootView.findViewById(R.id.tvTip);
        confirmButton = (Button) rootView.findViewById(R.id.btnOk);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gvAlbum);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // Three columns with spacing 4 and no outer edge spacing.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 4, false));
        loadingView = rootView.findViewById(R.id.pbLoading);
        originalImgCheckBox = (CheckBox) rootView.findViewById(R.id.cbOriginalImg);
        previewButton = (TextView) rootView.findViewById(R.id.button_preview);
        toolbar = (CToolbar) rootView.findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setTextColor(0xFF0099FF);
        toolbar.getRightAction().setText(R.string.comment_cancle);
        toolbar.getRightAction().setVisibility(View.GONE);
        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        toolbar.getTitleView().setCompoundDrawablePadding(
                (int) DimensionUtils.dpToPx(getActivity(), 8));
        // The original-image checkbox is shown only when the arguments allow it.
        if (canChooseOriginalImg == 1) {// 是否允许选择原图
            originalImgCheckBox.setVisibility(View.VISIBLE);
        }
        // initData must precede initListeners, which attaches callbacks to the adapter initData
        // creates.
        initData();
        initListeners();
    }

    @Override
    public void onAttach(Context context) {
        // These are set here because onCreateView and onActivityCreated need them; the Handler
        // binds to the thread running onAttach.
        super.onAttach(context);
        activity = getActivity();
        handler = new Handler();
        mediaHelper = new AlbumBucketLoader(getContext());
        permissionRequester = new PermissionRequester(this);
    }

    /**
     * Dispatches confirm, preview and title taps; the title toggles the folder popup and flips its
     * arrow icon.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == confirmButton) {
            confirmSelection();
        } else if (v == previewButton) {
            previewSelected();
        } else if (v == toolbar.getTitleView()) {
            // The popup is created once and reused.
            if (bucketPopup == null) {
                bucketPopup = createBucketPopup(activity);
            }
            if (bucketPopup.isShowing()) {
                bucketPopup.dismiss();
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            } else {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                showBucketPopup(toolbar);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.AlbumFragment");
        super.onResume();
        // Redraws the bottom bar every time the screen comes back.
        updateConfirmButton();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.AlbumFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedItems.clear();
        if (currentImages != null && !currentImages.isEmpty()) {
            currentImages.clear();
        }
        if (buckets != null && !buckets.isEmpty()) {
            buckets.clear();
        }
        // Cancels a folder load still running so its callback does not act after the lists were
        // cleared.
        if (bucketsDisposable != null) {
            bucketsDisposable.dispose();
        }
        // The loader is released and dropped here, so loadBuckets cannot be used after this point.
        mediaHelper.release();
        mediaHelper = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.AlbumFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.AlbumFragment");
    }
}
