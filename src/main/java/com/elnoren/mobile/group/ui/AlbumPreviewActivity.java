/*
 * Shows album media (pictures and videos) in a full-screen pager where the user ticks items, marks
 * originals and opens pictures in an editor, then returns the choice to the caller. The pages come
 * either from a serialized list in the launching intent or from a background bucket query filtered
 * by folder id, and setupViewPager runs only once `items` is filled. The pager list `items` and
 * the chosen list `selectedItems` are shared by every handler. Entries are matched first through
 * contains/equals and then by media path, and the thumbnail strip, built on `selectedItems`, is
 * redrawn after each change. finishWithResult packs the selection, edited copies and a back type
 * into the result intent.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.R;
import app.gallery.MediaUtils;
import com.elnoren.reminder.view.ImageViewPager;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.gartetor.common.AlbumBucket;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.util4.CommonUtils2;
import app.util4.HashUtil;
import bitmap.ImageNameGenerator;
import app.imageeditor.ImageEditorLauncher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import resource.cache.CacheFileUtil;
import media.MediaFileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class AlbumPreviewActivity extends BaseActivity implements View.OnClickListener {

    // 已选图片的缩略图列表适配器
    public ImageListAdapter imageAdapter;

    // 原图
    public CheckBox originalImgCheckBox;

    // 编辑图片
    public static final int REQUEST_EDIT_IMAGE = 0xAA10;

    // 是否已选原图
    public boolean isOriginal;
    /**
     * Request code passed by openEditor and checked in onActivityResult; it has the same value as
     * REQUEST_EDIT_IMAGE, so a result matches either name.
     */
    public static final int REQUEST_EDIT_IMAGE_ALT = 0xAA10;

    // bucket all
    public static final int BUCKET_ALL = 0;
    // bucket video
    public static final int BUCKET_VIDEO = 1;

    // item left.
    public Button leftButton;

    // item vp
    public ImageViewPager viewPager;

    // item check box
    public CheckBox chooseCheckBox;

    // 提交
    public TextView sureButton;
    // 编辑
    public TextView editText;

    /**
     * Shows the 1-based order of the current page's item within selectedItems, as computed by
     * selectedNumber.
     */
    public TextView selPositionText;

    /**
     * Horizontal strip of selected thumbnails; updateListVisibility hides it whenever the
     * selection is empty.
     */
    public RecyclerView imagesRecyclerView;

    public TextView titleText;

    /**
     * The title bar and bottom layout are shown or hidden together by toggleToolbars when a
     * picture page is tapped.
     */
    public View titleBar;
    public View bottomLayout;

    // 动画
    public Animation inTopAnim = null;
    /**
     * The four slide animations are loaded on the first toggle and reused afterwards.
     */
    public Animation outTopAnim = null;
    public Animation inBottomAnim = null;
    public Animation outBottomAnim = null;
    // 大图预览的适配器
    public PreviewPagerAdapter pagerAdapter;
    // 选择的数据
    public ArrayList<AlbumItem> selectedItems = new ArrayList<AlbumItem>();

    /**
     * Page data for the pager; PreviewPagerAdapter keeps this same list object, so an insert here
     * shows up after notifyDataSetChanged.
     */
    public List<AlbumItem> items = new ArrayList<AlbumItem>();

    /**
     * Index of the page on screen, kept current by pageChangeListener and read by the choose
     * checkbox handler.
     */
    public int currentPosition = 0;

    /**
     * Start page from the "position" extra, clamped into the page range by setupViewPager.
     */
    public int initialPosition;

    /**
     * Upper bound on selectedItems size; the "imgChooseMax" extra defaults to 9.
     */
    public int maxChooseCount;

    // 是否有发生改变
    public boolean selectionChanged = false;

    // 是否有传选择的原图
    public int canChooseOriginal;

    //选择的多媒体类型
    public int chooseMediaType = 0;

    //是否限制视频大小 1：限制 0：不限制
    public int limitVideoSize = 1;
    //视频大小上限
    public long videoSizeLimit = 0;

    // 编辑后的原图
    public ArrayList<AlbumItem> editeImages = new ArrayList<AlbumItem>();

    /**
     * Index in selectedItems of the entry whose path equals the start page's path, set by
     * markInitialSelection; -1 means no entry matched.
     */
    public int selectedIndex = -1;

    public String folderId ;//相册id

    /**
     * Handle of the background album load, disposed in onDestroy so its main-thread callback
     * cannot build the pager after the activity is gone.
     */
    private Disposable loadDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instrumentation calls bracket creation: tracing starts before anything else and the
        // end marker follows setup.
        NBSTraceEngine.startTracing(getClass().getName());
        // Window layout flags are set before super.onCreate and setContentView so the content is
        // laid out full screen from the start.
        setFullscreenUi();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_gallery_preview);
        // initView must run first, because initData and setupViewPager write to the checkbox and
        // pager views it looks up.
        initView();
        initData();
        setupAdapters();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Reads the launch extras, with a default for each missing value, then either fills the pages
     * directly or starts the album load.
     */
    public final void initData() {
        Intent intent = getIntent();
        initialPosition = intent.getIntExtra("position", 0);
        currentPosition = initialPosition;
        maxChooseCount = intent.getIntExtra("imgChooseMax", 9);
        canChooseOriginal = intent.getIntExtra("canChooseOriginalImg", 0);
        chooseMediaType = intent.getIntExtra("chooseMediaType", 0);
        limitVideoSize = intent.getIntExtra("isLimitVideoSize", 1);
        videoSizeLimit = intent.getLongExtra("val_limitVideoSize", 209715200L);
        boolean isLoadImgsFromDB = intent.getBooleanExtra("isLoadImgsFromDB", false);
        // In the database path, showImgList is ignored and items stays empty until the background
        // load finishes.
        if (isLoadImgsFromDB) {
             folderId = intent.getStringExtra("imgFolderId");// 相册id
        } else {
            List<AlbumItem> showList = (List<AlbumItem>) intent.getSerializableExtra("showImgList");
            if (showList != null && !showList.isEmpty()) {
                items.addAll(showList);
            }
        }
        ArrayList<AlbumItem> selected = (ArrayList<AlbumItem>) intent.getSerializableExtra("selectedBmp");
        if (selected != null && !selected.isEmpty()) {
            selectedItems.addAll(selected);
        }
        // Building the pager is deferred to the load callback in the database path; otherwise the
        // pages are already in items.
        if (isLoadImgsFromDB) {
            loadAlbumItems(chooseMediaType);
        } else {
            setupViewPager();
        }

        // 是否可以选择原图，1,0
        if (canChooseOriginal == 1) {
            if (selectedItems != null && !selectedItems.isEmpty()) {
                for (AlbumItem item : selectedItems) {
                    isOriginal = item.isUploadOriginal();
                    if (isOriginal) {
                        break;
                    }
                }
            }
            originalImgCheckBox.setChecked(isOriginal);
        }
    }

    /**
     * Flags each selected entry by whether its path equals the start page's path, then builds the
     * thumbnail strip. When several entries match, selectedIndex keeps the last one.
     */
    public final void setupAdapters() {
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            item.setSelected(markInitialSelection(item, i));
        }
        imageAdapter = new ImageListAdapter(this, selectedItems);
        // In the database path, items is still empty at this point, so no entry matches,
        // selectedIndex stays -1 and the not-yet-created pagerAdapter is never touched here.
        if (selectedIndex != -1) {
            imageAdapter.selectItem(selectedIndex);
            if (isOriginal) {
                updateOriginalLabel(initialPosition);
            }
        }
        imageAdapter.setListener(thumbClickListener);
        imagesRecyclerView.setAdapter(imageAdapter);
        updateListVisibility();
    }

    /**
     * Builds the pager over items and syncs the checkbox, confirm button and edit button with the
     * first page shown.
     */
    public void setupViewPager() {
        // initialPosition 越界处理
        if (initialPosition > items.size() - 1) {
            initialPosition = items.size() - 1;
        }
        if (initialPosition < 0) {
            initialPosition = 0;
        }
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(pagerAdapter);
        // Gap in pixels between neighbouring pages, taken from a dimension resource.
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        if (initialPosition == 0) {
            if (imagesRecyclerView != null) {
                imagesRecyclerView.scrollToPosition(initialPosition);
            }
        }
        viewPager.setCurrentItem(initialPosition);
        // A second page listener, in addition to pageChangeListener from initView; both run on
        // every page change. This one moves the thumbnail highlight to the shown item.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position,this);
                // The index is looked up for each use; a page whose path is not selected leaves the
                // previous thumbnail highlight and strip position unchanged.
                if (indexOfSelectedItem(position) != -1) {
                    imageAdapter.selectItem(indexOfSelectedItem(position));
                    imagesRecyclerView.scrollToPosition(indexOfSelectedItem(position));
                }
                // The strip is redrawn on every page change, whether or not the highlight moved.
                imageAdapter.notifyDataSetChanged();
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // setCurrentItem(0) on a pager already at page 0 reports no page selection, so the
        // checkbox and button are updated by hand here; a later start page reaches
        // pageChangeListener instead.
        if (initialPosition == 0 && !items.isEmpty()) {
            currentPosition = 0;
            updateSelectionState(0);
            updateSureButton();
        } else {
            currentPosition = initialPosition;
        }
        // 编辑按钮是否可用处理
        updateEditButton(currentPosition);
    }

    /**
     * Queries media buckets on an IO thread and keeps the items of the buckets whose id equals
     * folderId. The pager is then built on the main thread.
     */
    public final void loadAlbumItems(int type) {
        loadDisposable = Observable.create(new ObservableOnSubscribe<Result>() {
            @Override
            public void subscribe(ObservableEmitter<Result> emitter) throws Exception {
                Result result = new Result();
                AlbumBucketLoader loader = new AlbumBucketLoader(getApplicationContext());
                List<AlbumBucket> list;
                // type 0 loads every bucket, 1 loads video buckets, and any other value loads
                // image buckets.
                if (type == BUCKET_ALL) {
                    list = loader.getAllBuckets(getApplicationContext());
                } else if (type == BUCKET_VIDEO) {
                    list = loader.getVideoBuckets(getApplicationContext());
                } else {
                    list = loader.getImageBuckets(getApplicationContext());
                }
                if (list == null) {
                    list = new ArrayList<AlbumBucket>();
                }
                List<AlbumItem> listResult = new ArrayList<AlbumItem>();
                // Each bucket is compared with folderId, so several buckets sharing that id have
                // their items concatenated in list order.
                for (AlbumBucket album : list) {
                    if (StringUtils3.isEqual(folderId, album.getBucketId())) {
                        listResult.addAll(album.getImageList());
                    }
                }
                result.setStatus(1);
                result.setData(listResult);
                // The loader is released before the result is emitted, so the main-thread callback
                // never uses it.
                loader.release();
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result data) throws Exception {
                        List<AlbumItem> listResult = (List<AlbumItem>) data.getData();
                        // An empty result leaves items empty in this path, but setupViewPager
                        // still runs so the pager and its adapter exist.
                        if (null != listResult && !listResult.isEmpty()) {
                            items.clear();
                            items.addAll(listResult);
                        }
                        setupViewPager();
                    }
                });
    }

    /**
     * Looks up the views, wires click handlers and sets up the horizontal thumbnail strip.
     */
    public final void initView() {
        titleBar = findViewById(R.id.viewTitleBar);
        bottomLayout = findViewById(R.id.bottom_layout);

        leftButton = (Button) findViewById(R.id.btnLeft);
        viewPager = (ImageViewPager) findViewById(R.id.vpGallery);
        // Attached before the adapter is set, so this listener also sees the selection caused by
        // setCurrentItem in setupViewPager.
        viewPager.addOnPageChangeListener(pageChangeListener);

        chooseCheckBox = (CheckBox) findViewById(R.id.cbChoose);
        sureButton = (TextView) findViewById(R.id.btnRight);

        originalImgCheckBox = (CheckBox) findViewById(R.id.cbOriginalImg);
        editText = (TextView) findViewById(R.id.tvEdit);

        selPositionText = (TextView) findViewById(R.id.tvSelPosition);

        // init evens.
        editText.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        chooseCheckBox.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // Applies the checkbox state to every selected entry and marks the result as changed. The
        // label then shows the current file's size when checked, or the plain text when unchecked.
        originalImgCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                isOriginal = originalImgCheckBox.isChecked();
                for (AlbumItem item : selectedItems) {
                    item.setUploadOriginal(isOriginal);
                }
                selectionChanged = true;
                if (isOriginal) {
                    updateOriginalLabel(viewPager.getCurrentItem());
                } else {
                    resetOriginalLabel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        imagesRecyclerView = (RecyclerView) findViewById(R.id.rv_images);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imagesRecyclerView.setLayoutManager(layoutManager);

    }


    /**
     * Appends the size of the current page's file to the original-image label. A null item or
     * blank path leaves the label as it was.
     */
    public final void updateOriginalLabel(int position) {
        AlbumItem item = pagerAdapter.getAlbumItem(position);
        if (item == null || StringUtils3.isBlank(item.getMediaPath())) {
            return;
        }
        // File.length reports 0 for a file that does not exist, so a missing file shows a size of
        // zero.
        long length = new File(item.getMediaPath()).length();
        String strSize = TopicImageViewerFragment.formatFileSize(length);
        originalImgCheckBox.setText(getString(R.string.original_img) + "(" + strSize + ")");
    }

    public final void resetOriginalLabel() {
        originalImgCheckBox.setText(R.string.original_img);
    }

    // 返回选择结果
    public final void finishWithResult(int backType) {
        // "selectedImages" is only present when something changed, so the caller can tell an
        // untouched selection by its absence. "EditImages" is always present, possibly empty.
        Intent intent = new Intent();
        if (selectionChanged) {
            intent.putExtra("selectedImages", selectedItems);
        }
        intent.putExtra("EditImages", editeImages);
        // backType is 0 from the back key and left button, and 1 from the confirm button.
        intent.putExtra("backType", backType);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void updateSelectionState(int position) {
        AlbumItem albumItem = items.get(position);
        // A page counts as chosen when selectedItems contains the item itself or any entry with
        // the same media path; its number is that entry's 1-based order.
        if (selectedItems.contains(albumItem) || findSelectedItem(albumItem.getMediaPath()) != null) {
            chooseCheckBox.setChecked(true);
            int num = selectedNumber(albumItem);
            selPositionText.setText(num + "");
        } else {
            // Unchecking does not clear selPositionText; the checkbox click handler clears it
            // before each change.
            chooseCheckBox.setChecked(false);
        }
    }

    /**
     * Returns the first selected entry whose media path equals path, or null.
     */
    public final AlbumItem findSelectedItem(String path) {
        for (AlbumItem item : selectedItems) {
            // A null media path on the current item matches no selected entry.
            if (path != null && path.equals(item.getMediaPath())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 从已选列表中删除与该对象匹配（url或path相同）的项
     *
     * @param imageItem
     */
    public final void removeMatchingItem(AlbumItem imageItem) {
        if (imageItem == null) {
            return;
        }
        // For each entry, the URL is compared before the path, and an entry with an empty URL
        // falls through to the path test. Only the first matching entry is removed.
        for (int position = 0; position < selectedItems.size(); position++) {
            AlbumItem selectedItem = selectedItems.get(position);
            if (!StringUtils3.isEmpty(selectedItem.getMediaUrl()) && StringUtils3.isEqual(selectedItem.getMediaUrl(),
                    imageItem.getMediaUrl())) {// 根据url进行匹配
                selectedItems.remove(position);
                break;
            } else if (!StringUtils3.isEmpty(selectedItem.getMediaPath()) && StringUtils3.isEqual(selectedItem.getMediaPath(),
                    imageItem.getMediaPath())) {// 根据path进行匹配
                selectedItems.remove(position);
                break;
            }
        }
    }

    @Override
    public void onRestart() {
        // Lifecycle overrides wrap the super calls with instrumentation markers and add no
        // behaviour of their own.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the background album load if it is still running, so setupViewPager is not called
        // on a destroyed activity.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    // 大于等于23 版本使用全屏布局，底栏设置黑色
    public final void setFullscreenUi() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The navigation bar colour is set outside the version check, so it applies on every
        // version that reaches this line.
        getWindow().setNavigationBarColor(0xFF000000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the current state with backType 0, the same as the left button; every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setStatusBarColor() {
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), getBaseStatusBarColor(), false);
        } else {
            StatusBarUtils.applyStatusBarStyle(getWindow(), getBaseStatusBarColor(), false);
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        return 0;
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            finishWithResult(0);
        } else if (v == sureButton) {
            // Confirming with nothing chosen adds the item on the current page, so the caller
            // receives at least the shown item.
            if (selectedItems.size() == 0) {
                int position = viewPager.getCurrentItem();
                AlbumItem album = pagerAdapter.getAlbumItem(position);
                selectedItems.add(album);
                selectionChanged = true;
            }
            finishWithResult(1);
        } else if (v == chooseCheckBox) {
            selectionChanged = true;
            // The number label is cleared first and is only set again when an item is actually
            // added.
            selPositionText.setText("");
            if (chooseCheckBox.isChecked()) {
                // At the limit the tick is undone and a toast shows the maximum with the media
                // type label; for example, with 9 chosen and a limit of 9, no item is added.
                if (selectedItems.size() >= maxChooseCount) {
                    chooseCheckBox.setChecked(false);
                    String mediaTypeLabel = MediaUtils.getAlbumTitle(getApplicationContext(), chooseMediaType);
                    CxToast.makeText(this, String.format(getString(R.string.choose_pic_max_count_2), maxChooseCount, mediaTypeLabel)).show();
                } else {
                    if (items.size() > currentPosition) {
                        AlbumItem album = items.get(currentPosition);
                        if (canSelect(album)) {
                            album.setUploadOriginal(isOriginal);
                            selectedItems.add(album);
                            // The new entry is appended, so its number is the new size: with 2
                            // chosen, adding one shows "3".
                            selPositionText.setText(selectedItems.size() + "");
                        } else {
                            chooseCheckBox.setChecked(false);
                        }
                    }
                }

                imageAdapter.notifyDataSetChanged();
            } else {
                // The early return calls the exit marker itself, because it skips the one at the
                // end of the method.
                if (items.size() <= currentPosition) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // An item is removed through equals first; otherwise the entry with the same media
                // path is removed.
                if (selectedItems.contains(items.get(currentPosition))) {
                    selectedItems.remove(items.get(currentPosition));
                } else { //选择images里面可以定位到的image
                    AlbumItem AlbumItem = findSelectedItem(items.get(currentPosition).getMediaPath());
                    if (AlbumItem != null) {
                        selectedItems.remove(AlbumItem);
                    }
                }

                imageAdapter.notifyDataSetChanged();
            }
            updateSureButton();
            updateListVisibility();
        } else if (v == editText) {
            openEditor();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 更新确定键的值
     */
    public final void updateSureButton() {
        // Shows the count in brackets, for example "(3)" with three chosen, and plain text when
        // the count is 0.
        int selCount = selectedItems.size();
        if (selCount > 0) {
            sureButton.setText(getString(R.string.sure) + "(" + selCount + ")");
        } else {
            sureButton.setText(getString(R.string.sure));
        }
    }

    // 初始位置的图片是否已被选择
    public final boolean isInitialItemSelected() {
        // Start page 0 is excluded by the > 0 test, so this returns true only for a start page
        // from 1 to size-1 whose path is also among the selected entries.
        if (initialPosition > 0 && initialPosition < items.size()) {
            AlbumItem initialItem = items.get(initialPosition);
            for (AlbumItem item : selectedItems) {
                if (Objects.equals(initialItem.getMediaPath(), item.getMediaPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the item's 1-based place in selectedItems, matched through equals and then by path.
     * It falls back to 1 when nothing matches: with entries [a, b], b gives 2.
     */
    public final int selectedNumber(AlbumItem item) {
        if (selectedItems.contains(item)) {
            int indexOf = selectedItems.indexOf(item);
            return indexOf + 1;
        } else {
            for (int i = 0; i < selectedItems.size(); i++) {
                AlbumItem imageItem = selectedItems.get(i);
                if (StringUtils3.isEqual(item.getMediaPath(), imageItem.getMediaPath())) {
                    return i + 1;
                }
            }
            return 1;
        }
    }

    /**
     * Returns the first page whose media path equals the argument, or -1; thumbClickListener uses
     * it to map a thumbnail to a page.
     */
    public final int indexOfMediaPath(String imgUrl) {
        for (int i = 0; i < items.size(); i++) {
            AlbumItem item = items.get(i);
            if (Objects.equals(imgUrl, item.getMediaPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first selected entry whose path equals the path of page viewPagerIndex, or -1;
     * viewPagerIndex must be a valid page index.
     */
    public final int indexOfSelectedItem(int viewPagerIndex) {
        AlbumItem currentItem = items.get(viewPagerIndex);
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem listItem = selectedItems.get(i);
            if (Objects.equals(currentItem.getMediaPath(), listItem.getMediaPath())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns true when the entry's path equals the start page's path, recording index in
     * selectedIndex as a side effect; an out-of-range start position never matches.
     */
    public final boolean markInitialSelection(AlbumItem item, int index) {
        if (initialPosition >= 0 && initialPosition < items.size() && Objects.equals(items.get(initialPosition).getMediaPath(), item.getMediaPath())) {
            selectedIndex = index;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the pager to the page with the tapped thumbnail's path; a thumbnail with no matching
     * page is ignored.
     */
    public ImageListAdapter.ItemClickListener thumbClickListener = new ImageListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, AlbumItem item) {
            int index = indexOfMediaPath(item.getMediaPath());
            if (index != -1) {
                viewPager.setCurrentItem(index);
            }
        }
    };

    /**
     * Hides the strip when the helper reports the selection empty and shows it otherwise.
     */
    public final void updateListVisibility() {
        if (CommonUtils2.anyCollectionEmpty(selectedItems)) {
            imagesRecyclerView.setVisibility(View.GONE);
        } else {
            imagesRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void updateEditButton(int position) {
        // The pager adapter exists only after setupViewPager, so early calls are ignored, as are
        // positions with no page.
        if (pagerAdapter == null || position >= pagerAdapter.getCount()) return;
        AlbumItem item = pagerAdapter.getAlbumItem(position);
        // Video pages make the edit text unclickable and grey; picture pages make it clickable and
        // white.
        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
            editText.setClickable(false);
            editText.setTextColor(ContextCompat.getColor(this, R.color.color_333333));//灰色
        } else {
            editText.setClickable(true);
            editText.setTextColor(ContextCompat.getColor(this, R.color.white));//白色
        }
    }

    /**
     * 视图切换事件
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Records the page, refreshes the checkbox and number, confirm count, size label while
        // originals are on, and edit button state.
        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            currentPosition = position;
            updateSelectionState(position);
            updateSureButton();
            if (originalImgCheckBox.isChecked()) {
                updateOriginalLabel(position);
            }
            updateEditButton(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * 限制视频大小设置
     *
     * @return
     */
    public final boolean canSelect(AlbumItem albumItem) {
        if (albumItem == null || CommonUtils2.isBlank(albumItem.getMediaPath())) {
            return false;
        }
        //是限制视频大小并且视频超过限制大小，提示
        if (albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal() && limitVideoSize == 1) {
            File file = new File(albumItem.getMediaPath());
            Uri uri = Uri.fromFile(file);
            long fileSize = MediaFileUtils.getFileSize(this, uri, 540);
            if (fileSize > videoSizeLimit) {
                CxToast.makeText(this, "文件大小超过上限！").show();
                return false;
            }
        }
        return true;
    }

    //创建一个图片切换的适配器
    public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The same list object as the activity's items, so inserts made by onActivityResult are
         * seen here.
         */
        public List<AlbumItem> items;
        public FragmentManager fragmentManager;

        public PreviewPagerAdapter(FragmentManager fm, List<AlbumItem> imgs) {
            super(fm);
            this.items = imgs;
            this.fragmentManager = fm;
        }

        public AlbumItem getAlbumItem(int position) {
            return items.get(position);
        }

        public final String getImagePath(int position) {
            String path;
            if (items.get(position).isFromServer()) {
                path = CacheFileUtil.getImagePath(items.get(position).getMediaUrl());

                if (!StringUtils3.isUrl(path)) {// 不是url时按本地文件处理
                    File file = new File(path);
                    if (!file.exists()) { // 文件不存在时则使用Album里的url
                        path = items.get(position).getMediaUrl();
                    } else {
                        path = "file://" + path;
                    }
                }
            } else {
                path = items.get(position).getMediaPath();
            }
            return path;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            AlbumItem albumItem = items.get(position);
            // Video pages get the raw media path under "videoUrl"; getImagePath is used only for
            // pictures.
            if (albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                Fragment fragment = new AlbumVideoDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", albumItem.getMediaPath());
                fragment.setArguments(bundle);
                return fragment;
            } else {
                AlbumGalleryItemDetailFragment fragment = AlbumGalleryItemDetailFragment.newInstance(getImagePath(position));
                fragment.setListener(new AlbumGalleryItemDetailFragment.PhotoActionListener() {
                    @Override
                    public void onPhotoTap() {
                        toggleToolbars();
                    }

                    @Override
                    public void onViewTap() {
                        toggleToolbars();
                    }
                });
                return fragment;
            }
        }

        /**
         * All pages report POSITION_NONE so notifyDataSetChanged rebuilds them after an edit
         * inserts a page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * 该函数的作用：把接收到的数组中除最后一项外的所有字符串连起来
     *
     * @param parts
     * @return
     */
    public final String joinAllButLast(String[] parts) {
        if (parts == null) {
            return null;
        }

        String returnString = "";
        for (int i = 0; i < parts.length - 1; i++) {
            returnString = returnString + parts[i];
        }
        return returnString;
    }

    /**
     * 图片编辑
     */
    public final void openEditor() {
        int position = viewPager.getCurrentItem();
        AlbumItem albumItem = items.get(position);
        if (albumItem == null) return;
        String path = albumItem.getMediaPath();
        if (StringUtils3.isEmpty(path)) return;
        File srcFile = new File(path);
        if (!srcFile.exists()) {
            return;
        }
        String fileNmae = srcFile.getName();
        if (StringUtils3.isEmpty(fileNmae)) return;
        // For "IMG.1.jpg", the parts are ["IMG", "1", "jpg"], the base is "IMG1" and the extension
        // is "jpg"; ".jpg" gives an empty base and returns at the next check.
        String[] files = fileNmae.split("\\.");
        if (files.length < 2) {
            return;
        }
        String rawNameStr = joinAllButLast(files);
        if (StringUtils3.isEmpty(rawNameStr)) return;
        // The base is hashed together with a freshly generated name, so repeated edits of one file
        // get different output names.
        String hashName = HashUtil.hash(rawNameStr + ImageNameGenerator.nextName());
        String saveFilePath = path.replace(fileNmae, hashName + "." + files[files.length - 1]);

        EditorParams params = new EditorParams();
        Uri uri = Uri.fromFile(srcFile);
        params.setImageUri(uri);
        params.setShowMenu(0);
        // The editor neither shows its menu nor adds the result to the gallery; only the output
        // path is reported back.
        params.setInsertGallery(false);
        params.setOutputPath(saveFilePath);
        Intent intent = ImageEditorLauncher.createIntent(this, params);
        startActivityForResult(intent, REQUEST_EDIT_IMAGE_ALT);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture instrumentation sees each touch event before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_EDIT_IMAGE_ALT) return;
        if (data == null) return;
        if (resultCode != RESULT_OK) return;
        String photoPath = data.getStringExtra("save_file_path");
        boolean isEdited = data.getBooleanExtra("image_is_edit", false);
        if (isEdited && !StringUtils3.isEmpty(photoPath)) {
            File of = new File(photoPath);
            if (!of.exists()) {
                return;
            }
            int position = viewPager.getCurrentItem();
            AlbumItem curAlbumItem = items.get(position);
            AlbumItem selAlbumItem = null;
            // The loop does not stop at the first match, so the last selected entry with the
            // current path is the one replaced.
            for (AlbumItem item : selectedItems) {
                if (Objects.equals(curAlbumItem.getMediaPath(), item.getMediaPath())) {
                    selAlbumItem = item;
                }
            }

            // The copy keeps the source's URL and token time but points at the edited file and is
            // always typed as a picture.
            AlbumItem newImg = new AlbumItem();
            if (curAlbumItem != null) {
                newImg.setMediaUrl(curAlbumItem.getMediaUrl());
                newImg.setTokenTime(curAlbumItem.getTokenTime());
            }
            newImg.setMediaPath(photoPath);
            newImg.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
            // Inserting at the current index puts the copy on the current page and moves the
            // source one page later.
            items.add(position, newImg);
            // The source is dropped from the selection before the copy is appended; a source that
            // was not selected still leaves the copy selected while the selection has room.
            removeMatchingItem(selAlbumItem);
            if (selectedItems.size() < maxChooseCount) {
                selectedItems.add(newImg);
            }
            // Every edited copy is reported in EditImages, whether or not it fit into the
            // selection.
            editeImages.add(newImg);
            selectionChanged = true;

            //支持改变当前选中的位置
            if (position >= 0 && position < items.size()) {
                updateSelectionState(position);
            }
            updateSureButton();

            // The pager rebuilds every page because getItemPosition reports none as kept, so the
            // inserted copy appears in place.
            pagerAdapter.notifyDataSetChanged();
            imageAdapter.notifyDataSetChanged();
            updateListVisibility();
        }
    }

    /**
     * 显示/隐藏工具栏
     */
    public void toggleToolbars() {
        if (inTopAnim == null) {
            inTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_in_top);
        }
        if (outTopAnim == null) {
            outTopAnim = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.slide_alpha_out_top);
        }
        if (inBottomAnim == null) {
            inBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_in_bottom);
        }
        if (outBottomAnim == null) {
            outBottomAnim = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.slide_alpha_out_bottom);
        }

        if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.startAnimation(outTopAnim);
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.startAnimation(inTopAnim);
            titleBar.setVisibility(View.VISIBLE);
        }
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.startAnimation(outBottomAnim);
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.startAnimation(inBottomAnim);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

}
