/*
 * Shows images or videos full screen in a pager, one fragment per item, and lets the user delete
 * or edit items; the changed list is returned under "selectedBmp". Items arrive in the intent. In
 * preview mode (1), each item gets its index as a PreviewResult position, and all items are also
 * kept in previewItems, which never shrinks and records for each item whether it was deleted (opt
 * 1) or edited (opt 2). Deleting rebuilds the fragment list and makes the pager recreate its
 * pages, and removing the last item closes the screen. Back and a finished edit both go through
 * finishWithResult, which reports a result only if something changed.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.reminder.view.ImageViewPager;
import com.elnoren.mobile.common.CommonConstants;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.common.PreviewResult;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 图片集合类
@NBSInstrumented
public class AlbumGalleryActivity extends BaseActivity implements AlbunGalleryFragment.OnDeleteListener {

    // 是否显示删除按钮
    public static final String KEY_SHOW_DELETE = "isShowDelete";
    // 是否预览模式
    public static final String KEY_PREVIEW_MODE = "previewMode";
    /**
     * The value 1 makes createFragments set each item's config delete flag to 0; any other value
     * sets it to 1.
     */
    public int showDelete = 0;// 是否显示删除按钮
    public List<AlbumItem> selectedItems;// 显示去的图片或视频路径
    public ImageViewPager viewPager;// ViewPager
    public GalleryPagerAdapter pagerAdapter;// 适配器
    public View deleteButton;// 删除按钮
    public List<TopicImageViewerFragment> fragments = new ArrayList<TopicImageViewerFragment>();
    public int position;// 当前显示的位置
    public CustomerDialog deleteDialog;
    /**
     * Set by any delete or edit; decides between RESULT_OK with the list and RESULT_CANCELED.
     */
    public boolean modified = false;
    /**
     * The value 1 turns on PreviewResult tracking through previewItems, and in that mode the
     * returned list is previewItems rather than selectedItems.
     */
    public int previewMode;
    public int sourceId;
    /**
     * Starts out with the same item objects as selectedItems, but deletions remove only from
     * selectedItems, so this list keeps every original item with its recorded result.
     */
    public List<AlbumItem> previewItems = new ArrayList<AlbumItem>();
    public NBSTraceUnit _nbs_trace;

    @Override
    public int getBaseStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public int getLayoutId() {
        return R.layout.activity_gallery_camera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // On API 23 and above, the content is laid out under the status bar with stable insets and
        // dimmed system bars.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Without items there is nothing to page through, so view setup is skipped entirely.
        if (!readIntentData()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // start initialize variable
        initView();
        initData();
        setupPager();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void initView() {
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        deleteButton = this.findViewById(R.id.gallery_del);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                showDeleteDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void initData() {
        createFragments();
    }

    public final void setupPager() {
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Clamps an out-of-range start index; for example, position 5 with three pages starts on
        // page 0.
        if (this.position < 0 || this.position >= fragments.size()) {
            this.position = 0;
        }
        viewPager.setCurrentItem(position);
    }

    public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged. This
         * is needed because createFragments replaces all fragment instances after a deletion.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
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
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Preview mode returns the full previewItems list with its recorded results, and other modes
     * return the remaining selectedItems; both use the key "selectedBmp".
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        if (modified) { // 有删除或修改操作才做结果反馈
            if (previewMode == 1) {
                intent.putExtra("selectedBmp", (Serializable) previewItems);
            } else {
                intent.putExtra("selectedBmp", (Serializable) selectedItems);
            }
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onDelete() {
        showDeleteDialog();
    }

    /**
     * A dialog still showing is dismissed first, so only one is on screen at a time. Confirming
     * deletes the page shown at that moment; cancel only closes the dialog.
     */
    public final void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new CustomerDialog(AlbumGalleryActivity.this).addMessage(R.string.note_image_delete)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.comment_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeCurrentItem();
                    }

                });
        deleteDialog.show();
    }

    /**
     * In preview mode the item is synced before it is removed, because syncPreviewResult needs the
     * object. For example, with A, B and C at positions 0, 1 and 2, deleting B (current 1) marks
     * previewItems[1] with opt 1 and leaves selectedItems as A and C. If the list becomes empty,
     * the screen ends through onBackPressed with modified set.
     */
    public final void removeCurrentItem() {
        modified = true;
        int current = viewPager.getCurrentItem();
        if (current >= 0 && current < selectedItems.size()) {
            if (previewMode == 1) {
                syncPreviewResult(1, selectedItems.get(current));
            }
            selectedItems.remove(current);
        }
        if (selectedItems.isEmpty()) {
            onBackPressed();
        } else {
            // Fragments are rebuilt so offsets and totals are renumbered; after the deletion
            // above, the pages carry offsets 0 and 1 and a total of 2.
            createFragments();
            viewPager.setCurrentItem(current);
            pagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 把对 imageItem 的操作记录到 previewItems 中对应项的 PreviewResult 上。
     * 带有 PreviewResult 的按其位置查找，否则按地址或路径在列表中查找。
     *
     * @param opt       操作类型（删除或修改）
     * @param imageItem 操作对象
     */
    public final void syncPreviewResult(int opt, AlbumItem imageItem) {
        if (imageItem == null || previewItems.isEmpty()) {
            return;
        }
        AlbumItem dst = null;
        PreviewResult result = imageItem.getResult();
        if ((result) == null) {
            // Items without a result are matched by origin: server items by URL and local items by
            // path, never across the two origins.
            boolean isFromServer = imageItem.isFromServer();
            for (AlbumItem item : previewItems) {
                if (isFromServer) {//来自服务器上
                    if (item.isFromServer() && StringUtils3.isEqual(item.getMediaUrl(), imageItem.getMediaUrl())) {
                        dst = item;
                        break;
                    }
                } else {
                    if (!item.isFromServer() && StringUtils3.isEqual(item.getMediaPath(), imageItem.getMediaPath())) {
                        dst = item;
                        break;
                    }
                }
            }
        } else {
            // The position is the index assigned at launch, so it still finds the item in
            // previewItems after earlier deletions have shifted selectedItems. Deleting C next
            // (current 1) uses its stored position 2.
            dst = previewItems.get(result.getPosition());
        }
        if (dst == null) {// 没有找到对应项
            return;
        }
        // The address check is repeated after a position lookup, so an entry at that index with a
        // different URL or path is left unchanged.
        if (dst.isFromServer()) {
            if (!StringUtils3.isEqual(dst.getMediaUrl(), imageItem.getMediaUrl())) {// 地址不同则不处理
                return;
            }
        } else {
            if (!StringUtils3.isEqual(dst.getMediaPath(), imageItem.getMediaPath())) {
                return;
            }
        }
        // 没有result时新建
        result = dst.getResult();
        if (result == null) {
            result = new PreviewResult();
        }
        // Records the operation, origin, path and URL as they are at the time of the call.
        // onImageEdited calls this before changing the path, so the original path is the one
        // stored.
        result.setOpt(opt);
        result.setFromService(imageItem.isFromServer());
        result.setImagePath(imageItem.getMediaPath());
        result.setUrl(imageItem.getMediaUrl());
        dst.setResult(result);
    }

    /**
     * 读取传入图片数据集合
     */
    @SuppressWarnings("unchecked")
    public boolean readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // Start page index, clamped later in setupPager. Missing extras fall back to 0, or to -1
        // for the source id.
        position = intent.getIntExtra("position", 0);
        selectedItems = (List<AlbumItem>) intent.getSerializableExtra("selectedBmp");
        previewMode = intent.getIntExtra(KEY_PREVIEW_MODE, 0);
        showDelete = intent.getIntExtra(KEY_SHOW_DELETE, 0);
        sourceId = intent.getIntExtra(CommonConstants.KEY_SOURCE_ID, -1);
        // 如果没有数据，则直接返回
        if (selectedItems == null || selectedItems.isEmpty()) {
            // An empty or absent list shows a toast and closes the screen; returning false tells
            // onCreate to stop.
            CxToast.makeText(this, "没有图片可以显示").show();
            onBackPressed();
            return false;
        } else {
            if (previewMode == 1) {
                // Positions are assigned before copying, so both lists reference items that carry
                // their original index.
                assignPreviewPositions();
                previewItems.addAll(selectedItems);
            }
            return true;
        }
    }

    /**
     * Reuses an item's existing PreviewResult but always overwrites its position with the current
     * index; for example, the third item gets position 2.
     */
    public final void assignPreviewPositions() {
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            PreviewResult result = item.getResult();
            if (result == null) {
                result = new PreviewResult();
            }
            result.setPosition(i);
            item.setResult(result);
        }
    }

    public final void createFragments() {
        // Cleared first because this method also runs after each deletion to rebuild every page.
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            // Null entries get no page, while offset still uses the list index i.
            if (item != null) {
                if (item.getConfig() == null) {
                    item.setConfig(new PreviewConfig());
                }
                item.getConfig().setDelete((showDelete == 1) ? 0 : 1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("imageItem", item);
                bundle.putInt("offset", i);
                bundle.putInt("totalCount", selectedItems.size());
                bundle.putBoolean("canCheckOriImg", false);
                bundle.putBoolean("canClickClose", true);
                // Each page receives its item, index and total, with original-image checking off
                // and close-on-click on; the source id is passed through unchanged.
                bundle.putInt(CommonConstants.KEY_SOURCE_ID, sourceId);
                AlbunGalleryFragment f = AlbunGalleryFragment.newInstance4(bundle);
                // Pages report a delete request through onDelete, which opens the same
                // confirmation dialog as the delete button.
                f.setDeleteListener(this);
                fragments.add(f);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        // Only back is consumed here; other keys reach the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignores out-of-range positions. The item becomes a local file at the new path, which also
     * serves as its thumbnail, and its URL is cleared; the screen then closes at once with the
     * changed list. In preview mode, editing position 0 first records opt 2 on previewItems[0],
     * before the path changes.
     */
    public void onImageEdited(String path, int position) {
        if (position < 0 || position >= selectedItems.size()) {
            return;
        }
        if (previewMode == 1) {
            syncPreviewResult(2, selectedItems.get(position));
        }

        modified = true;
        AlbumItem item = selectedItems.get(position);
        item.setFromServer(false);
        item.setMediaPath(path);
        item.setThumbPath(path);
        item.setMediaUrl("");
        finishWithResult();
    }
}
