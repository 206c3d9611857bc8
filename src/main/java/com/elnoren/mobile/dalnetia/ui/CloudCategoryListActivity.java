/*
 * Shows one category of a user's cloud drive, personal or unit, as a paged list that can also act
 * as a file picker. requestFileList fetches pages of 100 through a mirror-aware Retrofit client,
 * and parseResponseList rewrites entries before the observer appends them to fileList. fileList is
 * shared with the adapter, and a second request, requestFileDurations, fills in missing media
 * durations. With editMode 0, files open and swipe menus move, rename or delete them; successful
 * deletes post DalneTiaRefreshEvent, which this activity also receives and answers by reloading
 * page 1. With editMode 1, checked items collect in the DataSelector, and the toolbar action
 * submits them, going through Glide download and cropping first when cutImage is 1.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.IntentProvider;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaRefreshEvent;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImage;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.DalneTiaUrls;
import app.dalnetia.MirrorTokenInterceptor;
import app.solvitor.IllegalParamsUploader;
import app.book.Md5Util;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import com.bumptech.glide.request.target.Target;
import network.ResponseConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CloudCategoryListActivity extends BaseActivity {
    /**
     * Sent in each list request as the page size; requestFileList also compares the returned count
     * against 100 to decide whether another page exists.
     */
    public static final int PAGE_SIZE = 100;
    /**
     * Request codes for the child screens. onActivityResult only handles REQUEST_SEARCH by code;
     * results for the others are not matched by code.
     */
    public static final int REQUEST_BATCH_EDIT = 0x7091;
    public static final int REQUEST_RENAME = 0x7093;
    public static final int REQUEST_MOVE_FOLDER = 0x7092;
    public static final int REQUEST_SEARCH = 0x7190;
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public View reloadView;
    public View emptyView;
    public TextView emptyText;
    public View selectNoFileTip;
    public StiffSearchBar searchBar;
    public String type;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Backing list for the adapter, which receives this same instance in initView, so every change
     * here must be followed by notifyDataSetChanged.
     */
    public List<DalneTiaFile1> fileList = new ArrayList<>();
    /**
     * Next page to fetch. It is reset to 1 on refresh and advanced only after a full page arrives.
     */
    public int page = 1;
    public CloudListAdapter adapter;
    /**
     * 编辑模式，1为选择模式
     */
    public int editMode;
    /**
     * 选中的文件的最大数量
     */
    public int maxCount = 10;
    /**
     * Read from the same "yunPanType" extra as cloudType, but only passed on to the batch edit
     * screen.
     */
    public int panType;
    /**
     * 是否是超级管理员
     */
    public boolean superAdmin = false;
    /**
     * 是否使能文件夹点击事件
     */
    public int folderEnable = 0;
    /**
     * title点击使能
     */
    public int titleClickAble = 0;
    /**
     * 当前文件夹
     */
    public DalneTiaFile1 folder;
    /**
     * 是否需要裁剪图片
     */
    public int cutImage;
    /**
     * 裁剪的宽高比
     */
    public int aspectX;
    /**
     * 裁剪的宽高比
     */
    public int aspectY;

    /**
     * Unit id, sent with unit-cloud list and delete calls and forwarded to child screens.
     */
    public String fid;
    /**
     * Shared selection built from the launching intent in onCreate. It is read in select mode and
     * must be set before initView runs.
     */
    public DataSelector<Object> selector;
    public MirrorConfig mirrorConfig;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Registers one listener on both the footer and the list so either can trigger the next page.
     * The footer starts hidden until refreshLoadMoreState decides otherwise.
     */
    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Acts only when no pages remain. The footer stays visible only when the list holds more items
     * than fit on screen. Example: first visible 0, last 9 and 30 items gives 29 > 9, so it shows;
     * with 5 items all on screen, 4 > 4 fails, so it hides. When nothing is laid out,
     * lastVisibleItem is -1 and the footer hides.
     */
    public final void refreshLoadMoreState() {
        // 显示和隐藏LoadMore
        if (!loadMoreFooter.hasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            //最后一个元素不是LoadMoreView
            int visibleTotal = lastVisibleItem - firstVisibleItem;
            if (recyclerView.getAdapter().getItemCount() - 1 > visibleTotal && lastVisibleItem != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Appends the next page; passing false keeps the current page counter and list.
            loadMoreFooter.onLoading();
            requestFileList(type, false);
        }
    };

    // 长按多选
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View v, int position) {
            // Long press opens batch edit only from normal mode; in select mode it does nothing.
            if (editMode == 0) {
                openBatchEdit();
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            DalneTiaFile1 item = adapter.getItem(position);
            // In normal mode only files react, and folders are ignored. In select mode tapping a
            // file row flips its checkbox, the same as tapping the box.
            if (editMode == 0) {
                if (item.isIsfile()) {
                    openFile(item);
                }
            } else {
                if (item.isIsfile()) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            }
        }
    };
    public CloudListAdapter.ItemOperationCallbacks swipeActionListener = new CloudListAdapter.ItemOperationCallbacks() {

        // The comparator returns 0 only when both objects are DalneTiaFile1 with equal resid and 1
        // otherwise, so it serves as an equality test by resid rather than an ordering.
        @Override
        public boolean isItemChecked(DalneTiaFile1 object) {
            return selector.contains(object, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    if (lhs instanceof DalneTiaFile1 && rhs instanceof DalneTiaFile1) {
                        if (Objects.equals(((DalneTiaFile1) lhs).getResid(), ((DalneTiaFile1) rhs).getResid())) {
                            return 0;
                        }
                    }
                    return 1;
                }
            });
        }

        @Override
        public void onParentFolderClick(DalneTiaFile1 folder) {

        }

        @Override
        public void onItemCheckedChanged(boolean isChecked, DalneTiaFile1 object) {
            if (isChecked) {
                // Refuses a new check once the selection holds maxCount items, e.g. the 11th when
                // maxCount is 10. The full redraw makes the row's checkbox show the state
                // isItemChecked reports again.
                if (selector.getItems().size() >= maxCount) {
                    CxToast.makeText(CloudCategoryListActivity.this, "最多只能选择" + maxCount + "个文件哦").show();
                    adapter.notifyDataSetChanged();
                    return;
                }
                selector.addItem(object, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if (lhs instanceof DalneTiaFile1 && rhs instanceof DalneTiaFile1) {
                            if (Objects.equals(((DalneTiaFile1) lhs).getResid(), ((DalneTiaFile1) rhs).getResid())) {
                                return 0;
                            }
                        }
                        return 1;
                    }
                });
            } else {
                selector.removeItem(object, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if (lhs instanceof DalneTiaFile1 && rhs instanceof DalneTiaFile1) {
                            if (Objects.equals(((DalneTiaFile1) lhs).getResid(), ((DalneTiaFile1) rhs).getResid())) {
                                return 0;
                            }
                        }
                        return 1;
                    }
                });
            }
        }
    };
    /**
     * Defaults to personal cloud; onCreate overwrites it from the "yunPanType" extra.
     */
    public int cloudType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    /**
     * 侧滑菜单点击
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Drops rapid repeated taps so a move, rename or delete screen is not opened twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            DalneTiaFile1 dalneTiaFile = adapter.getItem(adapterPosition);
            int position = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            // Menu positions follow the order items are added in swipeMenuCreator: 0 move, 1
            // rename, 2 delete.
            if (position == 0) {
                openMoveFolder(dalneTiaFile);
                menuBridge.closeMenu();// 关闭被点击的菜单。
            } else if (position == 1) {
                startRename(dalneTiaFile);
                menuBridge.closeMenu();// 关闭被点击的菜单。
            } else if (position == 2) {
                showDeleteConfirm(dalneTiaFile);
                menuBridge.closeMenu();// 关闭被点击的菜单。
            }
        }
    };
    /**
     * 右侧划出菜单配置
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int viewType1 = adapter.getItemViewType(viewType);
            // Each matching row gets three menu items. Their order must stay in step with the
            // positions checked in menuClickListener.
            if (viewType1 == 0 || viewType1 == 1) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }
        }
    };
    public Paint textPaint = new Paint();
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == CloudCategoryListActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == CloudCategoryListActivity.this.toolbar.getRightAction() && editMode == 1) {
                if (cutImage == 1) {
                    loadPreviewImage();
                } else {
                    submitSelectedFiles();
                }
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.reload_view) {
                reloadFirstPage();
            } else if (v == searchBar) {
                openSearch();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public final boolean isPersonalCloud() {
        // Any type other than the unit cloud ordinal counts as personal, so an unknown value falls
        // back to the personal endpoints.
        return cloudType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    /**
     * With isRefresh the page counter returns to 1, which makes the success branch clear fileList
     * before appending. Unit cloud URLs also carry fid. The JSON converter routes the body through
     * parseResponseList, so entries are rewritten before the observer sees them.
     */
    public final void requestFileList(String type, boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }
        String url;
        if (isPersonalCloud()) {
            url = DalneTiaUrls.getSortedFilesUrl(
                    MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()),
                    AccountManager.getInstance().getAccount().getPuid(),
                    type,
                    PAGE_SIZE,
                    page);
        } else {
            //获取单位云盘表类型即可
            url = DalneTiaUrls.getSarepanSortedFilesUrl(
                    MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()),
                    AccountManager.getInstance().getAccount().getPuid(),
                    type,
                    PAGE_SIZE,
                    page,
                    fid);
        }
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody value) throws IOException {
                        return parseResponseList(value.string());
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .fetchCloudListByUrl(url)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> response) {
                        if (response.isLoading()) {
                            // The full-screen loading view appears only for the first page; later
                            // pages rely on the load-more footer.
                            if (page == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data == null) {
                                return;
                            }
                            if (response.data.getResult()) {
                                List<DalneTiaFile1> data = response.data.getData();
                                if (data == null) {
                                    data = new ArrayList<>();
                                }
                                // On page 1 the old list is cleared here, and also when a
                                // load-more happens before any page has fully loaded.
                                if (page == 1) {
                                    fileList.clear();
                                }
                                // Fewer than 100 entries means the last page. The second argument
                                // to both finish calls reports whether more pages remain. Example:
                                // 100 entries move page from 1 to 2 and keep load-more on; 40
                                // entries leave page unchanged and stop it.
                                if (data.size() < 100) {
                                    recyclerView.loadMoreFinish(false, false);
                                    loadMoreFooter.onLoadFinish(false, false);
                                } else {
                                    page++;
                                    recyclerView.loadMoreFinish(false, true);
                                    loadMoreFooter.onLoadFinish(false, true);
                                }
                                //避免重复添加
                                removeExistingFiles(data);
                                fileList.addAll(data);
                                // Runs after the append, because buildDurationQuery reads
                                // fileList.
                                requestFileDurations();
                                adapter.notifyDataSetChanged();
                                refreshEmptyState();
                            } else {
                                CxToast.makeText(CloudCategoryListActivity.this, response.data.getMsg()).show();
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 下载选中的图片并启动裁剪
     */
    public final void loadPreviewImage() {
        // Only the first selected item is cropped, and only when it is an image; otherwise nothing
        // happens and nothing is submitted.
        List<Object> items = selector.getItems();
        if (CommonUtils2.anyCollectionEmpty(items)) {
            return;
        }
        //获取第一个元素
        Object object = items.get(0);
        if (object instanceof DalneTiaFile1) {
            DalneTiaFile1 diskFile = (DalneTiaFile1) object;
            if (!DalneTiaFileUtils.isImageCloudFile(diskFile)) {
                return;
            }
            String url = diskFile.getPreviewUrl();
            RequestManager requestManager = Glide.with(this);
            // downloadOnly fetches the preview into Glide's cache as a File rather than decoding a
            // bitmap, so the cropper can receive a file Uri.
            RequestBuilder<File> requestBuilder = requestManager.downloadOnly();
            RequestOptions options = new RequestOptions();
            options.dontTransform().autoClone();
            requestManager.applyDefaultRequestOptions(options);
            requestBuilder.load(url);
            requestBuilder.listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    CxToast.makeText(CloudCategoryListActivity.this, "下载失败,请点击重试").show();
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    // Launches the cropper with the requested aspect ratio. Its result comes back
                    // through onActivityResult, where CropImage.getActivityResult reads it.
                    // Returning false leaves Glide's normal target handling in place.
                    if (resource != null && resource.isFile() && resource.exists()) {
                        ImageCropHelper.startCropWithWidth(CloudCategoryListActivity.this, Uri.fromFile(resource).toString(),
                                aspectX, aspectY, 1, 203);
                    }
                    return false;
                }
            });
            requestBuilder.submit();
        }

    }

    /**
     * 进行搜索
     */
    public final void openSearch() {
        // Passes the current folder, mode and permissions to the search screen so it behaves like
        // this list.
        final Intent intent = new Intent(this, CloudSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        bundle.putInt("comeFrom", 20497);
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", 20497);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putInt("yunPanType", cloudType);
        bundle.putString("fid", fid);
        bundle.putBoolean("isSuperAdmin", superAdmin);
        bundle.putString("fid", fid);
        intent.putExtras(bundle);
        // In select mode the intent is wrapped with the selector so the search screen works on the
        // same selection; onActivityResult forwards its OK result.
        if (editMode == 1) {
            startActivityForResult(DataSelector.createIntent(new IntentProvider() {
                @Override
                public Intent createIntent() {
                    return intent;
                }
            }, selector), REQUEST_SEARCH);
        } else {
            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }

    /**
     * 去掉列表中已存在的文件
     */
    public final void removeExistingFiles(List<DalneTiaFile1> data) {
        Iterator<DalneTiaFile1> iterator = data.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 next = iterator.next();
            for (DalneTiaFile1 diskFile2 : fileList) {
                if (StringUtils3.isEqual(diskFile2.getResid(), next.getResid())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 重命名文件
     */
    public final void startRename(DalneTiaFile1 dalneTiaFile) {
        // Mode 1 opens the edit screen for renaming; the list is refreshed through
        // DalneTiaRefreshEvent, not through the activity result.
        Intent intent = new Intent(this, CloudEditActivity.class);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("editItem", dalneTiaFile);
        intent.putExtra("mode", 1);
        startActivityForResult(intent, REQUEST_RENAME);
    }

    /**
     * json字符串
     * {"resid":"","fromPuid":""}
     */
    public final String buildDurationQuery() {
        String resArray = "";
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < fileList.size(); i++) {
            DalneTiaFile1 dalneTiaFile = fileList.get(i);
            JSONObject jsonObject = new JSONObject();
            if (DalneTiaFileUtils.isVideoCloudFile(dalneTiaFile) || DalneTiaFileUtils.isAudioCloudFile(dalneTiaFile)) {
                if (dalneTiaFile.getDuration() <= 0) {
                    try {
                        jsonObject.put("resid", dalneTiaFile.getResid());
                        jsonObject.put("fromPuid", dalneTiaFile.getPuid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }

            }
        }
        if (jsonArray.length() > 0) {
            resArray = jsonArray.toString();
        }
        return resArray;
    }

    /**
     * 更新文件时长
     */
    public final void updateDurations(List<DalneTiaFile1> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (DalneTiaFile1 diskFile2 : list) {
            for (DalneTiaFile1 file1 : fileList) {
                if (Objects.equals(diskFile2.getResid(), file1.getResid())) {
                    file1.setDuration(diskFile2.getDuration());
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Each page load calls this. Only files still without a positive duration are queried, so
     * files already updated are not sent again.
     */
    public final void requestFileDurations() {
        Map<String, String> params = new HashMap<>();
        final String resArray = buildDurationQuery();
        if (CommonUtils2.isBlank(resArray)) {
            return;
        }
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("resArray", resArray);
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody value) throws IOException {
                        return JsonUtils.fromJson(value.string(), CloudListResponse.class);
                    }
                }).addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .getMediaDurations(params)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> response) {
                        if (response.isLoading()) {
                            // Unlike the list request, this shows the loading view on every call,
                            // including after later pages.
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                updateDurations(response.data.getData());
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * Runs in the Retrofit converter, before the observer sees the data. Each entry gets a
     * parentPath JSON holding its objectId. SPEED_CLASS entries are rewritten into COLLECT_CLASS
     * entries that carry a Resource in extinfo. An exception stops the rewrite for that entry
     * only, and the response is still returned.
     */
    public final CloudListResponse parseResponseList(String text) {
        CloudListResponse cloudListResponse = JsonUtils.fromJson(text, CloudListResponse.class);
        if (cloudListResponse != null && cloudListResponse.getData() != null) {
            for (DalneTiaFile1 dalneTiaFile : cloudListResponse.getData()) {
                try {
                    JSONObject parentObject = new JSONObject();
                    parentObject.put("objectId", dalneTiaFile.getObjectId());
                    dalneTiaFile.setParentPath(parentObject.toString());
                    if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                        Resource resource = new Resource();
                        resource.setCataid("100000015");
                        String filepath = dalneTiaFile.getFilepath();
                        // A trailing slash is stripped before hashing, so "a/b/" and "a/b" produce
                        // the same key.
                        if (filepath.lastIndexOf("/") == filepath.length() - 1) {
                            String removeSlashContent = filepath.substring(0, filepath.length() - 1);
                            resource.setKey(Md5Util.md5Hex(removeSlashContent));
                        } else {
                            resource.setKey(Md5Util.md5Hex(filepath));
                        }
                        ResWeb web = new ResWeb();
                        web.setResTitle(dalneTiaFile.getName());
                        web.setResUrl(dalneTiaFile.getFilepath());
                        web.setToolbarType(2);
                        web.setResLogo("https://static.example/res/images/app/vclass/cover150.png");
                        resource.setContent(JsonUtils.toJson(web));
                        dalneTiaFile.setExtinfo(JsonUtils.toJson(resource));
                        // Once retyped, the entry goes through the COLLECT_CLASS paths in openFile
                        // and submitSelectedFiles, which read the Resource back from extinfo.
                        dalneTiaFile.setFiletype("COLLECT_CLASS");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cloudListResponse;
    }

    /**
     * 跳转移动文件夹
     */
    public final void openMoveFolder(DalneTiaFile1 dalneTiaFile) {
        // Moves a single file, sent as a one-element list under "moveList".
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<DalneTiaFile1> list = new ArrayList<>();
        list.add(dalneTiaFile);
        bundle.putParcelableArrayList("moveList", list);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("mode", editMode);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * 删除文件
     */
    public final void showDeleteConfirm(final DalneTiaFile1 dalneTiaFile) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText("确定要删除此文件吗?");
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the positive button deletes. The dialog code in the shown lines does not dismiss it
        // after that.
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(dalneTiaFile);
            }
        });
        dialog.show();
    }

    public final void deleteFile(DalneTiaFile1 dalneTiaFile) {
        // Chooses the delete endpoint by cloud type; the unit variant also sends fid.
        if (isPersonalCloud()) {
            deleteFromPersonalCloud(dalneTiaFile);
        } else {
            deleteFromUnitCloud(dalneTiaFile);
        }
    }

    public final void deleteFromPersonalCloud(final DalneTiaFile1 dalneTiaFile) {
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody value) throws IOException {
                        return JsonUtils.fromJson(value.string(), CloudBaseResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .deleteResources(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getResid())
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.GONE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // A successful result posts DalneTiaRefreshEvent, which reaches
                            // refreshCloudList here as well as other screens, and also removes the
                            // row locally so it disappears before the reload finishes.
                            if (response.data != null && response.data.getResult()) {
                                EventBus.getDefault().post(new DalneTiaRefreshEvent());
                                removeFile(dalneTiaFile);
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public final void deleteFromUnitCloud(final DalneTiaFile1 dalneTiaFile) {
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody value) throws IOException {
                        return JsonUtils.fromJson(value.string(), CloudBaseResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .deleteSarepanResources(AccountManager.getInstance().getAccount().getPuid(),
                        dalneTiaFile.getResid(), fid)
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null && response.data.getResult()) {
                                EventBus.getDefault().post(new DalneTiaRefreshEvent());
                                removeFile(dalneTiaFile);
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 删除成功后,本地移除文件
     */
    public final void removeFile(DalneTiaFile1 dalneTiaFile) {
        Iterator<DalneTiaFile1> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 diskFile = iterator.next();
            if (StringUtils3.isEqual(dalneTiaFile.getResid(), diskFile.getResid())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
        refreshEmptyState();
    }

    /**
     * 选择文件后显示已选项
     */
    public void updateDoneButton() {
        if (editMode == 0) {
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (!selector.getItems().isEmpty()) {
                toolbar.getRightAction()
                        .setText(getString(R.string.comment_done) + "(" + selector.getItems().size() + ")");
                toolbar.getRightAction().setTextColor(getResources().getColor(R.color.blue_0099ff));
            } else {
                toolbar.getRightAction().setText(getString(R.string.comment_done));
                toolbar.getRightAction().setTextColor(getResources().getColor(R.color.normal_gray));
            }
        }
    }

    /**
     * 如果是空布局，添加提示
     */
    public final void refreshEmptyState() {
        refreshLoadMoreState();
        if (fileList != null && !fileList.isEmpty()) {
            selectNoFileTip.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            searchBar.show();
        } else {
            searchBar.hide();
            if (editMode == 1) {
                selectNoFileTip.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_cloud_category_tip);
            }
        }
    }

    /**
     * 初始化视图
     */
    public final void initView() {
        // Relies on editMode and selector already being read from the intent in onCreate, since
        // swipe menus and selection rules depend on them.
        toolbar = findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        emptyText = emptyView.findViewById(R.id.tvNoDataTip);
        selectNoFileTip = findViewById(R.id.tv_select_no_file_tip);
        selectNoFileTip.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycler_view);
        // Create a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        searchBar = new StiffSearchBar(this);
        searchBar.setOnClickListener(clickListener);
        //设置左划的菜单
        if (editMode == 0) {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setOnItemMenuClickListener(menuClickListener);
        }

        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        toolbar.setVisibility(View.VISIBLE);
        // The search bar is a list header, hidden until refreshEmptyState finds files.
        recyclerView.addHeaderView(searchBar);
        searchBar.hide();
        initLoadMore();
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                refreshLoadMoreState();
            }
        });
        adapter = new CloudListAdapter(this, fileList);
        if (editMode == 1) {
            // Assumes selector and its rules are non-null in select mode, because maxCount is read
            // before any instanceof check.
            maxCount = selector.getRules().getMaxCount();
            if (selector.getRules() instanceof CloudSelectRules) {
                adapter.setChooseType((selector.getRules()) == null ? 0 : ((CloudSelectRules) selector.getRules()).getChooseSuKe());
                adapter.setShowOriginalData(isNeedOriginalData());
                adapter.setSingleChoose(selector.getRules() != null && selector.getRules().isSingle());
            } else {
                adapter.setChooseType(0);
            }
        }
        adapter.setItemOperationCallbacks(swipeActionListener);
        adapter.setSuperAdmin(superAdmin);
        adapter.setSupportedCataIds(getSubscribeSupportExps());
        adapter.setSupportedSuffixes(getAllSupportExps());
        // In select mode with CloudSelectRules, the merged list from getAllSupportExps is replaced
        // by the rules' own supportExp list.
        if (editMode == 1 && selector.getRules() instanceof CloudSelectRules) {
            adapter.setSupportedSuffixes(((CloudSelectRules) selector.getRules()).getSupportExp());
        }
        adapter.setEditMode(editMode);
        recyclerView.setAdapter(adapter);
        updateDoneButton();
        updateTitle();
    }

    /**
     * With needOriginalData set to 1, items are submitted unchanged. Otherwise COLLECT_CLASS files
     * are replaced by the Resource stored in their extinfo, other files and Resources are kept,
     * and any other type is dropped. The selector is then cleared, refilled with the result and
     * dispatched.
     */
    public final void submitSelectedFiles() {
        List<Object> items = selector.getItems();
        List<Object> originList = new ArrayList<>();
        if (selector.getRules() instanceof CloudSelectRules) {
            if (((CloudSelectRules) selector.getRules()).getNeedOriginalData() == 1) {
                originList.addAll(items);
            } else {
                for (Object o : items) {
                    if (o instanceof DalneTiaFile1) {
                        DalneTiaFile1 diskFile = (DalneTiaFile1) o;
                        if (DalneTiaFileUtils.isCollectClass(diskFile)) {
                            Resource resource = JsonUtils.fromJson(diskFile.getExtinfo(), Resource.class);
                            originList.add(resource);
                        } else {
                            originList.add(o);
                        }
                    } else if (o instanceof Resource) {
                        originList.add(o);
                    }
                }
            }
        }
        // Reporting uses the items before conversion, because it needs the DalneTiaFile1 fields.
        reportIllegalFiles(items);
        selector.clear();
        selector.addItems(originList, null);
        DataSelector.dispatchResult(selector);
    }

    /**
     * Reports name and objectId for each selected file that is a video, office document, audio or
     * image file and not COLLECT_CLASS. No upload happens when none qualify.
     */
    public final void reportIllegalFiles(List<Object> items) {
        List<IllegalParams> params = new ArrayList<>();
        for (Object object : items) {
            if (object instanceof DalneTiaFile1) {
                DalneTiaFile1 diskFile = (DalneTiaFile1) object;
                if (!DalneTiaFileUtils.isCollectClass(diskFile)) {
                    if (DalneTiaFileUtils.isVideoCloudFile(diskFile)
                            || DalneTiaFileUtils.isOfficeDocument(diskFile)
                            || DalneTiaFileUtils.isAudioCloudFile(diskFile)
                            || DalneTiaFileUtils.isImageCloudFile(diskFile)) {
                        IllegalParams param = new IllegalParams();
                        param.setFileName(diskFile.getName());
                        param.setObjectId(diskFile.getObjectId());
                        params.add(param);
                    }
                }
            }
        }
        if (CommonUtils2.anyCollectionEmpty(params)) {
            return;
        }
        IllegalParamsUploader.getInstance().reportIllegalParams(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_category);
        Intent intent = getIntent();
        // Registration is paired with unregister in onDestroy. It lets this screen receive the
        // refresh events its own deletes post.
        EventBus.getDefault().register(this);
        editMode = intent.getIntExtra("editMode", 0);
        folderEnable = intent.getIntExtra("folderEnable", 0);
        titleClickAble = intent.getIntExtra("titleClickAble", 0);
        folder = intent.getParcelableExtra("folder");
        cutImage = intent.getIntExtra("cutImage", 0);
        aspectX = intent.getIntExtra("aspectX", 1);
        aspectY = intent.getIntExtra("aspectY", 1);
        panType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        fid = intent.getStringExtra("fid");
        mirrorConfig = intent.getParcelableExtra("mirrorConfig");
        // Without a mirror extra, the config uses the account's fid, 0 for the mirror flag and an
        // empty config.
        if (mirrorConfig == null) {
            mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
        }
        selector = DataSelector.fromIntent(getIntent(), Object.class);
        DataSelector.observe(selector, this, new Observer<DataSelector<Object>>() {
            @Override
            public void onChanged(@Nullable DataSelector<Object> selector) {
                updateDoneButton();
            }
        });//update done action for multiple selection
        // Separate from the observer above, which only updates the Done button: this listener
        // closes the screen when it fires.
        DataSelector.addChangeListener(this, selector, new DataSelector.ChangeListener() {
            @Override
            public void onChanged() {
                finish();
            }
        });
        cloudType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        type = intent.getStringExtra("type");
        superAdmin = intent.getBooleanExtra("isSuperAdmin", false);
        initView();
        // First load passes false; page is still 1 here, so the list starts from the first page.
        requestFileList(type, false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 可订阅分类
     */
    public static List<String> getDefaultCategoryIds() {
        List<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000006");
        list.add("100000017");
        list.add("100000019");
        list.add("100000018");
        list.add("100000020");
        list.add("100000021");
        list.add("100000015");
        list.add("100000022");
        return list;
    }

    /**
     * 选择能点击查看的资源类型
     */
    public final List<String> getSubscribeSupportExps() {
        List<String> subscribeSupportExps;
        if (editMode == 1) {
            //如果是选择模式
            if (selector != null) {
                if (selector.getRules() instanceof CloudSelectRules) {
                    subscribeSupportExps = ((CloudSelectRules) selector.getRules()) == null ? new ArrayList<>() : ((CloudSelectRules) selector.getRules()).getSubscribeSupportExp();
                    if (subscribeSupportExps == null) {
                        subscribeSupportExps = getDefaultCategoryIds();
                    }
                } else {
                    subscribeSupportExps = getDefaultCategoryIds();
                }

            } else {
                subscribeSupportExps = getDefaultCategoryIds();
            }
        } else {
            subscribeSupportExps = getDefaultCategoryIds();
        }
        return subscribeSupportExps;
    }

    /**
     * Maps the category type to a title. The first five set the title view's text and the rest go
     * through setTitle. An unmatched or null type leaves the title unchanged.
     */
    public final void updateTitle() {
        if (StringUtils3.isEqual(type, CloudFragment.Category.image.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_image));
        } else if (StringUtils3.isEqual(type, CloudFragment.Category.audio.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_music));
        } else if (StringUtils3.isEqual(type, CloudFragment.Category.video.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_video));
        } else if (StringUtils3.isEqual(type, CloudFragment.Category.doc.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_document));
        } else if (StringUtils3.isEqual(type, CloudFragment.Category.other.name())) {
            toolbar.getTitleView().setText(getResources().getString(R.string.cloud_category_other));
        } else if (Objects.equals(type, CloudFragment.Category.ppt.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_ppt));
        } else if (Objects.equals(type, CloudFragment.Category.word.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_word));
        } else if (Objects.equals(type, CloudFragment.Category.excel.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_excel));
        } else if (Objects.equals(type, CloudFragment.Category.pdf.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_pdf));
        } else if (Objects.equals(type, CloudFragment.Category.rar.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_zip));
        } else if (Objects.equals(type, CloudFragment.Category.epub.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_epub));
        } else if (Objects.equals(type, CloudFragment.Category.installpackage.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_apk));
        } else if (Objects.equals(type, CloudFragment.Category.subject.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_special));
        } else if (Objects.equals(type, CloudFragment.Category.mag.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_qikan));
        } else if (Objects.equals(type, CloudFragment.Category.newspaper.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_newspaper));
        } else if (Objects.equals(type, CloudFragment.Category.note.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_note));
        } else if (Objects.equals(type, CloudFragment.Category.topic.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_topic));
        } else if (Objects.equals(type, CloudFragment.Category.ti.name())) {
            toolbar.setTitle(getString(R.string.cloud_category_tiku));
        }
    }

    /**
     * 刷新信息
     */
    @Subscribe
    public void refreshCloudList(DalneTiaRefreshEvent event) {
        requestFileList(type, true);
    }

    /**
     * 所有支持的文件类型
     */
    public final List<String> getAllSupportExps() {
        List<String> allSupportExps;
        if (editMode == 1) {
            if (selector != null) {
                if (selector.getRules() instanceof CloudSelectRules) {
                    List<String> subscribeCloudSupportExps = ((CloudSelectRules) selector.getRules()) == null ? new ArrayList<>() : ((CloudSelectRules) selector.getRules()).getSubscribeCloudSupportExp();
                    List<String> supportExps = ((CloudSelectRules) selector.getRules()) == null ? new ArrayList<>() : ((CloudSelectRules) selector.getRules()).getSupportExp();
                    if (supportExps == null) {
                        supportExps = new ArrayList<>();
                    }
                    if (subscribeCloudSupportExps != null) {
                        supportExps.addAll(subscribeCloudSupportExps);
                    }
                    allSupportExps = supportExps;
                } else {
                    allSupportExps = new ArrayList<>();
                }
            } else {
                allSupportExps = new ArrayList<>();
            }
        } else {
            allSupportExps = new ArrayList<>();
        }
        return allSupportExps;
    }

    /**
     * 选择时展示原始数据供选择
     */
    public final boolean isNeedOriginalData() {
        if (editMode == 1) {
            if (selector != null) {
                if (selector.getRules() instanceof CloudSelectRules) {
                    return ((CloudSelectRules) selector.getRules()).getNeedOriginalData() == 1;
                }
            }
        }
        return false;
    }

    /**
     * 打开文件
     */
    public final void openFile(DalneTiaFile1 dalneTiaFile) {
        // parseResponseList retypes SPEED_CLASS entries, so one still carrying that type here is
        // one whose rewrite threw; it opens its filepath as a web page.
        if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
            openDocument(dalneTiaFile);
        } else if (DalneTiaFileUtils.isCollectClass(dalneTiaFile)) {
            Resource resource = JsonUtils.fromJson(dalneTiaFile.getExtinfo(), Resource.class);
            new ResourceOpener().openWithLoginCheck(this, this, resource);
        } else if (DalneTiaFileUtils.isImageCloudFile(dalneTiaFile)) {
            previewImages(dalneTiaFile);
        } else {
            Intent intent = new Intent(this, CloudDetailsActivity.class);
            // The "from" extra separates shared folders from personal cloud files. A unit cloud
            // file outside a shared folder gets no extra.
            if (DalneTiaFileUtils.isSharedRwFolder(folder)) {
                intent.putExtra("from", 13108);
            } else if (isPersonalCloud()) {
                intent.putExtra("from", 13109);
            }
            intent.putExtra("cloudFile", dalneTiaFile);
            startActivity(intent);
        }
    }

    public final void openDocument(DalneTiaFile1 dalneTiaFile) {
        WebAppLauncher.launchWithTitle(this, dalneTiaFile.getName(), dalneTiaFile.getFilepath());
    }

    /**
     * 预览列表中的图片
     */
    public final void previewImages(DalneTiaFile1 dalneTiaFile) {
        ArrayList<TopicImage> topicImageList = new ArrayList<>();
        int index = 0;
        for (DalneTiaFile1 cloudFile : fileList) {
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
                topicImageList.add(topicImage);
                if (Objects.equals(dalneTiaFile.getObjectId(), cloudFile.getObjectId())) {
                    index = topicImageList.indexOf(topicImage);
                }
            }
        }
        TopicImageViewerActivity.openFromContextNoFlag(this, topicImageList, index, true);
    }


    /**
     * 构建pptData参数
     */
    public final String buildPptData(DalneTiaFile1 dalneTiaFile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", dalneTiaFile.getObjectId());
            jsonObject.put("size", dalneTiaFile.getSize());
            String fileName = dalneTiaFile.getName();
            jsonObject.put("name", fileName);
            String suffix = dalneTiaFile.getSuffix();
            if (StringUtils3.isEmpty(suffix)) {
                suffix = fileName.substring((fileName.lastIndexOf(".") + 1), (fileName.length()));
            }
            jsonObject.put("suffix", suffix);
            if (!StringUtils3.isEmpty(dalneTiaFile.getResid())) {
                jsonObject.put("resid", dalneTiaFile.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "pptData=" + jsonObject.toString();
    }

    /**
     * Width is the title's measured width at 16sp plus 24dp. The second argument is applied as a
     * background colour value, as callers pass getColor results.
     */
    public final SwipeMenuItem createMenuItem(String title, int backgroundDrawable) {
        textPaint.setTextSize(DimensionUtils.spToPx(this, 16));
        int textWidth = (int) textPaint.measureText(title);
        int itemWidth = (int) (textWidth + DimensionUtils.dpToPx(this, 24));
        return new SwipeMenuItem(this)
                .setBackgroundColor(backgroundDrawable)
                .setText(title).setTextColor(Color.WHITE)
                .setTextSize(16).setWidth(itemWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // In select mode an OK search result with data is passed on unchanged to this
                    // screen's caller, and the screen finishes.
                    if (editMode == 1) {
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            }
        }
        // Any result code other than OK stops here, including from rename, move and batch edit.
        // Those screens refresh the list through DalneTiaRefreshEvent instead.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }

        // Every OK result with data reaches this line, but only crop results go further. The crop
        // result is read from the intent, and a non-empty path replaces the filepath of the first
        // selected image before the selection is submitted.
        CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
        if (cropResult == null) {
            return;
        }
        Uri receivedImageUri = cropResult.getUri();
        // An empty path skips the filepath change, but the selection is still submitted below.
        String receivedImagePath = receivedImageUri.getSchemeSpecificPart();
        if (!CommonUtils2.isEmpty(receivedImagePath)) {
            List<Object> items = selector.getItems();
            if (CommonUtils2.anyCollectionEmpty(items)) {
                return;
            }
            //获取第一个元素
            Object object = items.get(0);
            if (object instanceof DalneTiaFile1) {
                DalneTiaFile1 diskFile = (DalneTiaFile1) object;
                if (!DalneTiaFileUtils.isImageCloudFile(diskFile)) {
                    return;
                }
                // Changes the selected object itself, so submitSelectedFiles and the dispatched
                // selection carry the cropped path.
                diskFile.setFilepath(receivedImagePath);
            }
        }
        submitSelectedFiles();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        // The start, resume, restart and stop overrides only wrap the super calls with
        // instrumentation hooks.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * 启动批量编辑
     */
    public final void openBatchEdit() {
        Intent intent = new Intent(CloudCategoryListActivity.this, CloudBatchEditActivity.class);
        intent.putExtra("params", new CloudBatchEditActivity.Params()
                .setYunPanType(panType)
                .setFid(fid)
                .setSortable(false)
                .setMirrorConfig(mirrorConfig)
                .setList(fileList)
        );
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * Used by the reload view; it refreshes from page 1.
     */
    public final void reloadFirstPage() {
        requestFileList(type, true);
    }
}
