/*
 * Shows a teacher's paged list of course materials for one folder, letting the teacher open,
 * forward, move, rename, delete and add items, or pick items in select mode. onCreate copies the
 * arguments into fields, onCreateView builds the views and requests page one, and every list
 * response flows through handleResourceList into the resources list the adapter draws, then into
 * updateEmptyView and the toolbar refreshers. Selections live both in a local list and in
 * ResourceChooser's shared store. Child screens return through request codes in onActivityResult,
 * and a local broadcast after a delete makes registered instances reload.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ResourceChooser;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.course.ui.TeacherDataFolderActivity2;
import com.elnoren.mobile.course.ui.TeacherResourceBatchEditActivity;
import com.elnoren.mobile.course.viewmodel.TeacherResourcesViewModel;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.OptionsPopupWindow;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListPopupMenu;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api2.ApiUrls;
import config.AppConfig;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import app.util4.SpUtils;
import api.service.CourseApi;
import app.cloudlog.CourseNavTracker;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for one folder of teacher course materials; it is also the attachment picker's
 * callback, so onAttachmentsChanged reloads the list from the first page.
 */
@NBSInstrumented
public class TeacherCourseDataFragment extends BaseFragment implements CourseAttachmentPicker.AttachmentsChangedCallback {
    /**
     * Preference file and key that remember a dismissed tip; getTipPreferenceKey returns this same
     * key for every course, so dismissing the tip once hides it wherever this file is read.
     */
    public static final String SP_FILE_NAME = "sp_course_resource_";
    public static final String SHOW_TIP_KEY = "show_resource_tip";
    /**
     * selectMode is only ever compared against MODE_SELECT, so any other value, including the
     * field's initial 0, behaves as the normal mode.
     */
    public static final int MODE_DEFAULT = 0x9000;  // 正常模式
    public static final int MODE_SELECT = 0x9001;  // 选择数据模式
    /**
     * Used for child folder screens, while search uses REQUEST_SEARCH; onActivityResult passes an
     * OK result from either upward and finishes the host, so a confirmed selection in a nested
     * folder closes every screen in the chain.
     */
    public static final int REQUEST_FOLDER_CHILD = 0x9002;
    /**
     * justShow holds one of these; only VIEW_MODE_JUST_SHOW changes behaviour: no swipe menus, a
     * different list URL, no view reporting on tap, and its own empty and toolbar rules.
     */
    public static final int VIEW_MODE_DEFAULT = 0;  //默认模式
    public static final int VIEW_MODE_JUST_SHOW = 1;  //只查看模式

    public static final String TAG;
    public static final String ACTION_RESOURCE_CHANGED = "com.elnoren.teachercourse.resource.change";

    /**
     * A page shorter than this ends paging and a full page advances pageNumber; the just-show list
     * URL also sends it as the page size.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * An OK result for any of these codes triggers a reload; codes not handled in onActivityResult
     * go to the attachment picker, so the picker's codes must differ from these and from
     * REQUEST_FOLDER_CHILD.
     */
    public static final int REQUEST_RENAME = 2;
    public static final int REQUEST_MOVE = 3;
    public static final int REQUEST_BATCH_EDIT = 5;
    public static final int REQUEST_FOLDER = 6;
    public static final int REQUEST_SEARCH = 7;

    static {
        TAG = "TeacherCourseDataFragment";
    }

    public NBSTraceUnit nbsTraceUnit;

    public CToolbar toolbar;
    public TextView emptyText;
    public ImageView emptyImage;
    public StiffSearchBar searchBar;
    public SmartRefreshLayout refreshLayout;
    public OptionsPopupWindow attachPopup;

    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;

    /**
     * Filled from the arguments in onCreate; it stays null when the fragment was created without
     * them.
     */
    public CourseArgs courseArgs;

    public View rootView;
    public Activity activity;

    public String courseId;
    public String personId;
    public String rootId;
    public String courseName;
    public String title;

    /**
     * The adapter gets this very list, so every change here must be followed by a notify call;
     * fetchedResources only holds the most recent page.
     */
    public List<Resource> resources = new ArrayList<>();
    public List<Resource> fetchedResources = new ArrayList<>();
    public CourseResourceDataAdapter adapter;
    public ResourceOpener resourceOpener = new ResourceOpener();

    public boolean isSearch;
    public boolean hasDeleted;
    /**
     * Next page to request: it starts from the arguments' next page, is reset to 1 by
     * reloadResources and searchCourseResources, and is advanced by handleResourceList only after
     * a full page.
     */
    public int pageNumber = 1;
    public String searchKey;
    public CourseAuthority courseAuthority;
    public int mappingCourse;
    /**
     * Set only by reloadResources and cleared by handleResourceList or a reload error; it stops
     * overlapping reloads but does not gate loadResources or searchCourseResources.
     */
    public boolean isLoading;
    public boolean showToolBar;
    public boolean showSearchBar;
    public boolean showQuoteButton;
    public int isMirror;
    public boolean isBusiness;
    public String unitId;
    /**
     * Adapter row chosen in the swipe menu before the delete dialog; handleDeleteResult removes
     * this index when the server reports success.
     */
    public int selectedPosition;
    /**
     * Cleared by searchCourseResources; updateEmptyView reads it to choose between the
     * no-search-result text and the add hint inside FolderChildListActivity.
     */
    public boolean isInitialLoad = true;
    public TeacherResourcesViewModel viewModel;

    /**
     * Attachment picker created in initViews; onActivityResult, the attach popup and the message
     * receiver all forward to it, so they depend on the view having been created.
     */
    public CourseAttachmentPicker presenter;
    /**
     * Local copy of checked items, handed to selectedChangedListener; isResourceSelected and
     * finishWithSelection use ResourceChooser's shared selection instead.
     */
    public List<Resource> selectedResources = new ArrayList<>();
    public int justShow = VIEW_MODE_DEFAULT;
    public int selectMode = 0;
    /**
     * Stamped onto mirror cloud files before they are opened and onto every file received through
     * the message receiver.
     */
    public String fid;
    public OnSelectedChangedListener selectedChangedListener;

    public void setSelectedChangedListener(OnSelectedChangedListener selectedChangedListener) {
        this.selectedChangedListener = selectedChangedListener;
    }

    /**
     * Called from refreshRightAction whenever select mode is active, with this fragment's local
     * selectedResources list.
     */
    public interface OnSelectedChangedListener {
        void onSelectedChanged(List<Resource> selectedResources);
    }

    /**
     * Stores the arguments under the "courseArgs" key that onCreate reads back.
     */
    public static TeacherCourseDataFragment newInstance(CourseArgs courseArgs) {
        TeacherCourseDataFragment fragment = new TeacherCourseDataFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseArgs", courseArgs);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Any mode other than MODE_SELECT turns checkboxes off and the whole list is rebound either
     * way; handleResourceList calls this after each page so new rows pick up the current mode.
     */
    public void applyViewMode(int mode) {
        if (mode == MODE_SELECT) {
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives authority loaded by the view model when the arguments carried none, then hides the
     * add action if editing is not allowed.
     */
    public Observer<CourseAuthority> authorityObserver = new Observer<CourseAuthority>() {
        @Override
        public void onChanged(@Nullable CourseAuthority data) {
            courseAuthority = data;
            refreshRightActionVisibility();
        }
    };

    /**
     * Pull-to-refresh, broadcast and attachment path: ignored while a reload is already running,
     * it resets paging so handleResourceList clears the list before adding. The URL uses page 1
     * directly, and a verification retry calls loadResources, which requests the now-reset
     * pageNumber.
     */
    public void reloadResources() {
        if (isLoading) return;
        isLoading = true;
        loadMoreFooter.hideFootView();
        pageNumber = 1;
        String url = app.api2.ApiUrls.teacherDataListUrl(
                courseId, rootId, searchKey, 1, personId, unitId, isBusiness);
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseResourceDataListResponse>(this,
                        new VerificationCallback() {
                    public void onVerificationDone() {
                        loadResources();
                            }
                        }) {
                    @Override
                    public CourseResourceDataListResponse convert(String rawData) throws IOException {
                        return GsonHolder.gson().fromJson(rawData, CourseResourceDataListResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.STUDY_API_ALT_URL)
                .create(CourseApi.class)
                .fetchResourceList(url)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> apiResponse) {
                        // Only final states act: success stops the spinner and hands the body to
                        // handleResourceList, which clears isLoading; an error has to clear it
                        // here or every later reload would be ignored.
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                refreshLayout.finishRefresh();
                                handleResourceList(apiResponse.data);
                            } else if (apiResponse.isError()) {
                                refreshLayout.finishRefresh();
                                isLoading = false;
                            }
                        }
                    }
                });
    }

    /**
     * Records one view of an opened resource; the call is enqueued with empty callbacks, so
     * failures are silent and opening the item goes ahead regardless.
     */
    public final void reportResourceView(Resource resource) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dataId", resource.getDataId());
        params.put("courseId", courseId);
        params.put("cpi", personId);
        params.put("ut", "t");
        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .updateReadCount(params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * Any nonzero value counts as a mapped course, which hides the add action, the swipe menus and
     * the attachment popup.
     */
    public final boolean isMappingCourse() {
        return mappingCourse != 0;
    }

    /**
     * The tip shows until the stored flag is true; a missing flag reads as false, so it shows the
     * first time.
     */
    public final boolean shouldShowResourceTip() {
        return !SpUtils.getBoolean3(getContext(), SP_FILE_NAME, getTipPreferenceKey(), false);
    }

    public final String getTipPreferenceKey() {
        return SHOW_TIP_KEY;
    }

    public View tipsView;
    public View tipCloseIcon;

    /**
     * Runs on every resume; the close handler stores the flag before hiding, so the tip stays gone
     * on later screens and restarts.
     */
    public final void updateTipView() {
        if (shouldShowResourceTip()) {
            tipsView.setVisibility(View.VISIBLE);
            tipCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    SpUtils.putBoolean(getContext(), SP_FILE_NAME, getTipPreferenceKey(), true);
                    tipsView.setVisibility(View.GONE);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else tipsView.setVisibility(View.GONE);
    }

    /**
     * 无编辑权限时，隐藏最右侧菜单
     */
    public final void refreshRightActionVisibility() {
        // Does nothing until both the toolbar and the authority exist, and it only ever hides, so
        // the refreshers call it last to override whatever visibility they chose.
        if (toolbar != null && courseAuthority != null) {
            if (courseAuthority.getEditCoursedata() != 1) {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches by key against ResourceChooser's shared selection rather than the local list, so
     * items picked on another folder screen still show as checked here.
     */
    public final boolean isResourceSelected(Resource resource) {
        boolean result = false;
        for (Resource choose : ResourceChooser.getSelectedResources()) {
            if (StringUtils3.isEqual(resource.getKey(), choose.getKey())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public CourseResourceDataAdapter.OnItemActionListener adapterListener =
            new CourseResourceDataAdapter.OnItemActionListener() {
                @Override
                public boolean isResourceSelected(Resource resource) {
                    return TeacherCourseDataFragment.this.isResourceSelected(resource);
                }

                @Override
                public void onResourceClick(Resource resource) {
                    openCircleMarket(resource);
                }

                // Keeps both selection stores in step: checking adds the item to the local list,
                // unchecking removes the local entry with the same key; then the shared chooser is
                // updated and the confirm button's count is redrawn.
                @Override
                public void onResourceCheckChanged(boolean isChecked, Resource item) {
                    if (isChecked) {
                        selectedResources.add(item);
                    } else {
                        TeacherCourseDataFragment.this.removeResourceFromSelection(item);
                    }
                    ResourceChooser.updateSelection(isChecked, item);
                    refreshRightAction();
                }

            };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // What a tap opens depends on the cataid and the adapter's view type together; a
            // folder-cataid row not drawn as a folder, or another row not drawn as a resource,
            // ignores the tap.
            Resource resource = resources.get(position);

            // 文件夹：打开下一级文件列表
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                // The child list opens with the folder's cfid as its root id and the folder name
                // as its title.
                if (adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_FOLDER.ordinal()) {
                    openFolderChildList(courseId, String.valueOf(ResourceHelper.getFolderInfo(resource).getCfid()),
                            ResourceHelper.getFolderInfo(resource).getFolderName());
                }
            } else {
                if (adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_RESOURCE.ordinal()) {
                    // Normal mode reports the view before opening; read-only mode never reports.
                    if (!isJustShowMode()) {
                        //上报查看记录
                        reportResourceView(resource);
                        // 打开云盘文件
                        if (StringUtils3.isEqual("100000019", resource.getCataid())) {
                            YunPan yunPanInfo = (YunPan) resource.getContents();
                            // Mirror-flagged files get this course's mirror flag and fid before
                            // opening, so the later cloud-file conversion carries those values.
                            if (yunPanInfo.getIsMirror() == 1) {
                                yunPanInfo.setIsMirror(isMirror);
                                yunPanInfo.setFid(fid);
                            }
                            // Only when ClassCastScreenManager reports status 1 and the file is a
                            // PPT does the tap go through castYunPanAsPpt to fetch a web URL;
                            // every other case opens the file with canStartClass 0.
                            if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                                if (DalneTiaFileUtils.isPptYunPan(yunPanInfo)) {
                                    // open ppt class
                                    castYunPanAsPpt(yunPanInfo);
                                } else {
                                    // open Other yunpan
                                    openYunPanFile(resource, yunPanInfo, 0);
                                }
                            } else {
                                // open Other yunpan
                                openYunPanFile(resource, yunPanInfo, 0);
                            }
                        } else {
                            // open others
                            resourceOpener.openWithLoginCheck(getContext(), TeacherCourseDataFragment.this, resource);
                        }
                    } else {
                        // In read-only select mode a tap flips the row's checkbox instead of
                        // opening it; outside select mode cloud files open with canStartClass 1.
                        if (selectMode == MODE_SELECT) {
                            CheckBox cb = (CheckBox) itemView.findViewById(R.id.cb_selector);
                            cb.setChecked(!cb.isChecked());
                        } else {
                            // 打开云盘文件
                            if (StringUtils3.isEqual("100000019", resource.getCataid())) {
                                YunPan yunPanInfo = (YunPan) resource.getContents();
                                openYunPanFile(resource, yunPanInfo, 1);
                            } else {
                                // open others
                                resourceOpener.openWithLoginCheck(getContext(), TeacherCourseDataFragment.this, resource);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Reused by buildSwipeButton to measure labels; its text size is set again on every call.
     */
    public Paint textPaint = new Paint();

    /**
     * Opens a cloud file in the image viewer or through the IDalneTiaService found via ARouter.
     * For files that are not collect-class, resid and preview are blanked on both copies and the
     * resource's stored content JSON is rewritten, so later reads of this resource see the blanked
     * values.
     */
    public final void openYunPanFile(Resource resource, YunPan yunPanInfo, int canStartClass) {
        DalneTiaFile1 file = DalneTiaFileUtils.yunPanToCloudFile(yunPanInfo);
        if (!DalneTiaFileUtils.isCollectClass(file)) {
            file.setResid("");
            file.setPreview("");
            yunPanInfo.setResid("");
            yunPanInfo.setPreview("");
            resource.setContent(JsonUtils.toJson(yunPanInfo));
        }

        // Images open in a gallery built from every image in the current list rather than in the
        // cloud-file home.
        if (DalneTiaFileUtils.isImageCloudFile(file)) {
            openImagePreview(yunPanInfo);
        } else {
            file.setName(resource.getDataName());
            CloudParams params = new CloudParams();
            params.setDalneTiaFile(file);
            // 添加权限控制
            if (courseAuthority != null && courseAuthority.getDownloadCoursedata() != 1) {
                resource.setForbidDownload(1);
            }
            // The forced flag is written onto the resource itself, so it stays set for later opens
            // from this list.
            params.setForbidDownload(resource.getForbidDownload());
            params.setCanStartClass(canStartClass);
            // Fixed request parameters: this course, an empty class id and hiddenTeachPlan "1",
            // the same value castYunPanAsPpt sends.
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("courseId", courseId);
            hashMap.put("classId", "");
            hashMap.put("hiddenTeachPlan", "1");
            params.setRequestParams(hashMap);
            YunPanAnalysis yunPanAnalysis = new YunPanAnalysis();
            yunPanAnalysis.setBookFrom(1);
            yunPanAnalysis.setExt("");
            params.setAnalysisObject(yunPanAnalysis);
            IDalneTiaService dalneTiaService = ARouter.getInstance().navigation(IDalneTiaService.class);
            dalneTiaService.openDalneTiaHome(getContext(), params);
        }
    }

    /**
     * Copies this screen's state into new arguments for a FolderChildListActivity rooted at the
     * given folder. Opened from a search result, the child is a normal browse screen with toolbar
     * and search bar shown. In select mode it starts for a result, so a confirmed selection inside
     * the folder propagates back.
     */
    public final void openFolderChildList(String courseId, String rootId, String title) {
        Intent intent = new Intent(getActivity(), FolderChildListActivity.class);
        CourseArgs courseArgs = new CourseArgs();
        courseArgs.setTitle(title);
        courseArgs.setCourseId(courseId);
        courseArgs.setCourseAuthority(courseAuthority);
        courseArgs.setPersonId(personId);
        courseArgs.setCourseName(courseName);
        courseArgs.setRootId(rootId);
        courseArgs.setSearch(isSearch);
        if (isSearch) {
            courseArgs.setSearch(false);
            courseArgs.setShowToolBar(true);
            courseArgs.setShowSearchBar(true);
        } else {
            courseArgs.setShowToolBar(showToolBar);
            courseArgs.setShowSearchBar(showSearchBar);
        }
        courseArgs.setShowQuoteButton(showQuoteButton);
        courseArgs.setMappingCourse(mappingCourse);
        courseArgs.setUnitId(unitId);
        courseArgs.setIsMirror(isMirror);
        courseArgs.setBusiness(isBusiness);
        courseArgs.setTeacher(true);
        courseArgs.setJustShow(justShow);
        courseArgs.setSelectMode(selectMode);
        intent.putExtra("courseArgs", courseArgs);
        if (isSelectModeActive()) {
            startActivityForResult(intent, REQUEST_FOLDER_CHILD);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Opens a URL in the app's web viewer with useClientTool 2, the same value openCircleMarket
     * sets.
     */
    public final void openWebViewer(String url) {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Right-swipe items are added in a fixed order: forward (download permission and a nonzero
     * type), then with edit permission move, modify or rename, delete. menuItemClickListener maps
     * indexes back by this order, so both must change together. Read-only mode and mapped courses
     * get no items; viewType1 is what the adapter returns for the viewType argument.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            if (isJustShowMode()) {
                return;
            }
            int viewType1 = adapter.getItemViewType(viewType);
            if (!isMappingCourse()) {
                if (viewType1 != 0) {
                    if (courseAuthority != null && courseAuthority.getDownloadCoursedata() == 1) {
                        SwipeMenuItem forwardButton = buildSwipeButton(getString(R.string.forward_shard),
                                getResources().getColor(R.color.common_stick));
                        swipeRightMenu.addMenuItem(forwardButton);
                    }
                }
                if (null != courseAuthority && courseAuthority.getEditCoursedata() == 1) {
                    SwipeMenuItem moveButton = buildSwipeButton(getString(R.string.common_move),
                            getResources().getColor(R.color.common_move));
                    swipeRightMenu.addMenuItem(moveButton);
                    if (viewType1 == 0) {
                        SwipeMenuItem editButton = buildSwipeButton(getString(R.string.common_modify),
                                getResources().getColor(R.color.common_edit));
                        swipeRightMenu.addMenuItem(editButton);
                    } else {
                        SwipeMenuItem renameButton = buildSwipeButton(getString(R.string.common_rename),
                                getResources().getColor(R.color.common_edit));
                        swipeRightMenu.addMenuItem(renameButton);
                    }
                    SwipeMenuItem deleteButton = buildSwipeButton(getString(com.gartetor.R.string.common_delete),
                            getResources().getColor(R.color.common_delete));
                    swipeRightMenu.addMenuItem(deleteButton);
                }
            }
        }
    };

    /**
     * Width is the label's measured width at 16sp plus 24dp of padding; for example a label
     * measuring 96 px on a screen where 24dp is 72 px gets 168 px, and the height fills the row.
     */
    public final SwipeMenuItem buildSwipeButton(String title, int color) {
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
        int textWidth = (int) textPaint.measureText(title);
        int width = (int) (textWidth + DimensionUtils.dpToPx(getContext(), 24));
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Fast repeat taps are dropped. Folder id and open state are read only for folder rows, so
     * other rows pass 0 and an empty open flag. The swipe menu is closed before the chosen action
     * runs.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge, int position) {
            if (CommonUtils.isFastClick()) return;
            int swipeMenuPosition = swipeMenuBridge.getPosition();
            Resource resource = resources.get(position);
            String id = resource.getDataId();
            String title = adapter.getDataNameAt(position);
            long folderDataParentId = 0;
            String isOpen = "";
            boolean isFolderCata = adapter.isFolderAt(position);

            long cfid = resource.getCfid();
            if (isFolderCata) {
                isOpen = adapter.getFolderIsOpenAt(position);
                folderDataParentId = adapter.getFolderIdAt(position);
            }

            swipeMenuBridge.closeMenu();
            // Folder-cataid rows expect move at 0, rename at 1 and delete at 2, the layout the
            // creator builds when no forward item is added; delete records the row for
            // handleDeleteResult.
            if (resource.getCataid().equalsIgnoreCase("100000017")) {
                if (swipeMenuPosition == 0) {
                    openMoveActivity(id, cfid, title, folderDataParentId);
                } else if (swipeMenuPosition == 1) {
                    openRenameActivity(title, id, isOpen, isFolderCata);
                } else if (swipeMenuPosition == 2) {
                    selectedPosition = position;
                    showDeleteConfirm(id);
                }
            } else {
                // Non-folder order is forward (0), move (1), rename (2), delete (3). Any change to
                // the creator's item order or conditions shifts these indexes.
                // Without download permission Forward is not added, so the index is shifted by one.
                if (courseAuthority == null || courseAuthority.getDownloadCoursedata() != 1) {
                    swipeMenuPosition++;
                }
                // For example, without download permission a tap on the first item gives index 0,
                // bumped to 1, which opens the move screen.
                if (swipeMenuPosition == 0) {
                    forwardResource(resource);
                } else if (swipeMenuPosition == 1) {
                    openMoveActivity(id, cfid, title, folderDataParentId);
                } else if (swipeMenuPosition == 2) {
                    selectedPosition = position;
                    openRenameActivity(title, id, isOpen, isFolderCata);
                } else if (swipeMenuPosition == 3) {
                    selectedPosition = position;
                    showDeleteConfirm(id);
                }
            }
        }
    };

    /**
     * The empty-state text and the search bar header share this listener and are told apart by
     * view id and by identity.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // 非选择模式且非搜索时，点击无数据提示弹出添加菜单
            if (view.getId() == R.id.noDataTv) {
                if (isSelectModeActive()) {
                    // do none
                } else {
                    if (!isSearch) {
                        showAttachPopup();
                    }
                }
            } else if (view == searchBar) {
                openSearchActivity();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Called through the picker callback set in initViews; reloading from page 1 brings the list
     * up to date.
     */
    @Override
    public void onAttachmentsChanged() {
        reloadResources();
    }

    /**
     * Search runs in its own screen with isSearch set and the search bar hidden there; it starts
     * for a result so a confirmed selection from search results closes this screen too.
     */
    public final void openSearchActivity() {
        Intent intent = new Intent(getActivity(), ResourceDataSearchActivity.class);
        CourseArgs args = new CourseArgs();
        args.setTitle(title);
        args.setCourseId(courseId);
        args.setPersonId(personId);
        args.setCourseName(courseName);
        args.setRootId(rootId);
        args.setSearch(true);
        args.setShowToolBar(showToolBar);
        args.setShowSearchBar(false);
        args.setShowQuoteButton(showQuoteButton);
        args.setMappingCourse(mappingCourse);
        args.setUnitId(unitId);
        args.setIsMirror(isMirror);
        args.setBusiness(isBusiness);
        args.setTeacher(true);
        args.setJustShow(justShow);
        args.setSelectMode(selectMode);
        intent.putExtra("courseArgs", args);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * Blank titles are ignored and the current text stays.
     */
    public void updateTitle(String title) {
        if (!StringUtils3.isBlank(title)) {
            toolbar.getTitleView().setText(title);
        }
    }

    /**
     * Reloads on ACTION_RESOURCE_CHANGED; because handleDeleteResult sends this action, the
     * deleting screen reloads too, as does any other instance still registered, since
     * unregistering waits for onDestroy.
     */
    public BroadcastReceiver resourceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils3.isBlank(intent.getAction())) return;
            if (intent.getAction().equalsIgnoreCase(ACTION_RESOURCE_CHANGED)) {
                reloadResources();
            }
        }
    };

    /**
     * The right action is the confirm button in select mode and opens the add menu otherwise; the
     * left action uses the host activity's back handling.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == TeacherCourseDataFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (actionView == TeacherCourseDataFragment.this.toolbar.getRightAction()) {
                if (isSelectModeActive()) {
                    finishWithSelection();
                } else {
                    showAddMenu();
                }
            }
        }
    };

    /**
     * Delivers ResourceChooser's shared selection, not the local list, then finishes with
     * RESULT_OK so parents waiting on REQUEST_FOLDER_CHILD or REQUEST_SEARCH finish in turn.
     */
    public void finishWithSelection() {
        List<Resource> resources = ResourceChooser.getSelectedResources();
        ResourceChooser.deliverResult(resources);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Registered in onActivityCreated and removed in onDestroy, so the receiver stays live while
     * the view is destroyed and rebuilt.
     */
    public final void registerResourceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RESOURCE_CHANGED);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resourceChangeReceiver, filter);
    }

    public final void unregisterResourceReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resourceChangeReceiver);
    }

    /**
     * Reads every argument field; pageNumber starts from the arguments' next page rather than 1.
     * Authority missing from the arguments is fetched by the view model and applied later by
     * authorityObserver, so code running before that must allow a null courseAuthority.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(TeacherResourcesViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            courseArgs = bundle.getParcelable("courseArgs");
            courseAuthority = courseArgs.getCourseAuthority();
            pageNumber = courseArgs.getmNextPage();
            courseId = courseArgs.getCourseId();
            personId = courseArgs.getPersonId();
            searchKey = courseArgs.getSearchKey();
            courseName = courseArgs.getCourseName();
            isSearch = courseArgs.isSearch();
            rootId = courseArgs.getRootId();
            title = courseArgs.getTitle();
            showToolBar = courseArgs.isShowToolBar();
            showSearchBar = courseArgs.isShowSearchBar();
            showQuoteButton = courseArgs.isShowQuoteButton();
            mappingCourse = courseArgs.getMappingCourse();
            unitId = courseArgs.getUnitId();
            isMirror = courseArgs.getIsMirror();
            isBusiness = courseArgs.isBusiness();
            selectMode = courseArgs.getSelectMode();
            fid = courseArgs.getFid();
            if (courseAuthority == null) {
                viewModel.loadAuthority(this, courseId);
                viewModel.getAuthorityLiveData().observe(this, authorityObserver);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.TeacherCourseDataFragment", container);
        rootView = inflater.inflate(R.layout.teacher_course_data_resource_fragment, container, false);
        initViews(rootView);
        // The first page is requested only after initViews has built the adapter and the load-more
        // footer, both of which handleResourceList uses.
        loadResources();
        View view = this.rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.TeacherCourseDataFragment");
        return view;
    }

    /**
     * Kept from attach time; buildAttachOptions, showAttachPopup and refreshToolbar read this
     * field instead of calling getActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.TeacherCourseDataFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.TeacherCourseDataFragment");
    }

    /**
     * Redraws the right action and the tip on every resume, so selection counts changed on other
     * screens show here.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.TeacherCourseDataFragment");
        super.onResume();
        refreshRightAction();
        updateTipView();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.TeacherCourseDataFragment");
    }

    /**
     * The message receiver is added only when the host implements MessageHost, and is removed
     * again in onDestroyView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerResourceReceiver();
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageHost) {
            if (messageReceiver != null) {
                ((MessageHost) getActivity()).removeMessageReceiver(messageReceiver);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterResourceReceiver();
    }

    /**
     * Edit-type results reload on OK; child folder and search results are passed up and close this
     * screen; any other code goes to the attachment picker together with the toolbar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RENAME || requestCode == REQUEST_MOVE || requestCode == REQUEST_BATCH_EDIT || requestCode == REQUEST_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                reloadResources();
            }
        } else if (requestCode == REQUEST_FOLDER_CHILD || requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else {
            presenter.handleActivityResult(requestCode, resultCode, data, toolbar);
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    /**
     * The bar shows only when requested and not when this fragment is the result list inside
     * ResourceDataSearchActivity.
     */
    public final void setupSearchBar() {
        if (showSearchBar) {
            if (isSearch && getActivity() instanceof ResourceDataSearchActivity) {
                searchBar.hide();
            } else {
                searchBar.show();
            }
        } else {
            searchBar.hide();
        }
    }

    /**
     * The footer is both the list footer and the load-more view, so the same listener is set on
     * both; it starts hidden and checkLoadMore decides when it shows.
     */
    public final void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Uses the same select and normal right-action rules as refreshRightAction, adding toolbar
     * visibility: hidden when not requested or when showing search results inside
     * ResourceDataSearchActivity. Edit permission is checked last so it can hide the action
     * whatever branch ran.
     */
    public void refreshToolbar() {
        if (showToolBar) {
            if (isSearch && activity instanceof ResourceDataSearchActivity) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                if (isJustShowMode()) {
                    refreshRightAction();
                } else {
                    if (isSelectModeActive()) {
                        List<Resource> selectedResources = ResourceChooser.getSelectedResources();
                        if (selectedResources != null && selectedResources.size() > 0) {
                            // Example: three items in the shared selection give "确定(3)" in blue;
                            // none gives plain "确定" in gray.
                            toolbar.getRightAction().setText("确定(" + selectedResources.size() + ")");
                            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                        } else {
                            toolbar.getRightAction().setText("确定");
                            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.gray_999999));
                        }
                    } else {
                        if (isMappingCourse()) {
                            toolbar.getRightAction().setVisibility(View.GONE);
                        } else {
                            toolbar.getRightAction().setVisibility(View.VISIBLE);
                            toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
                        }
                    }
                }
            }
            refreshRightActionVisibility();
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Removes only the first local entry with the same key and unselects it in the shared chooser;
     * a key not in the local list leaves both stores untouched.
     */
    public final void removeResourceFromSelection(Resource resource) {
        Iterator<Resource> iterator = selectedResources.iterator();
        while (iterator.hasNext()) {
            Resource r = iterator.next();
            if (StringUtils3.isEqual(resource.getKey(), r.getKey())) {
                iterator.remove();
                ResourceChooser.updateSelection(false, r);
                break;
            }
        }
    }

    /**
     * The Course passed along carries only its id.
     */
    public final void openPptActivity() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        Course course = new Course();
        course.id = courseId;
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Opens the folder editor to create a folder under rootId; an OK result reloads through
     * REQUEST_FOLDER.
     */
    public final void openFolderActivity() {
        Intent intent = new Intent(getContext(), TeacherDataFolderActivity2.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("rootId", rootId);
        intent.putExtra("isFolder", true);
        intent.putExtra("courseName", courseName);
        intent.putExtra("unitId", unitId);
        startActivityForResult(intent, REQUEST_FOLDER);
    }

    /**
     * Mapped courses and an empty option map show nothing. The chosen label text goes to the
     * picker, which decides what to do, and the popup is dismissed afterwards only while the host
     * is still alive.
     */
    public void showAttachPopup() {
        if (isMappingCourse()) {
            return;
        }
        LinkedHashMap<String, Integer> firstItems = buildAttachOptions();
        if (null == firstItems || firstItems.isEmpty()) {
            return;
        }
        attachPopup = new OptionsPopupWindow(true, true);
        attachPopup.setOnItemOperateListener(new OptionsPopupWindow.OnItemOperateListener() {
            @Override
            public void onItemOperate(String textStr) {
                presenter.onAttachMenuClick(textStr, toolbar);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                attachPopup.dismiss4();
            }
        });
        attachPopup.show(activity, this.rootView, firstItems);
    }

    /**
     * Labels are the keys and LinkedHashMap keeps insertion order, so the popup lists options as
     * added and the picker receives these exact strings; the note option is added only when
     * AppConfig.noteEnabled.
     */
    public LinkedHashMap<String, Integer> buildAttachOptions() {
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        result.put(activity.getString(R.string.attach_aubum), com.gartetor.R.drawable.image_icon);
        result.put(activity.getString(R.string.attach_take_pic), com.gartetor.R.drawable.photograph_icon);
        result.put(activity.getString(com.elnoren.libhtmleditor.R.string.course_teach_res_lib), com.gartetor.R.drawable.item_att_teach_res_lib);
        result.put(activity.getString(R.string.attach_yun_pan), com.gartetor.R.drawable.item_att_cloud_file);
        result.put(activity.getString(R.string.attach_file), R.drawable.item_att_file);
        if (AppConfig.noteEnabled) {
            result.put(activity.getString(R.string.attach_note), com.gartetor.R.drawable.item_chat_note);
        }
        result.put(activity.getString(R.string.attach_linker), R.drawable.item_chat_linkers);
        result.put(activity.getString(R.string.attach_resource), com.gartetor.R.drawable.item_att_reslib);
        return result;
    }

    /**
     * Choices are matched by comparing the clicked label with the resource strings, so no two
     * options may share text; each choice logs its own tracking event before acting.
     */
    public final void showAddMenu() {
        final ListPopupMenu menu = new ListPopupMenu();
        List<String> actionList = new ArrayList<>();
        String addResource = getString(R.string.menu_course_add_resource);
        String editData = getString(R.string.menu_group_list_edit);
        String newFolder = getString(R.string.public_new_folder);
        actionList.add(addResource);
        actionList.add(editData);
        actionList.add(newFolder);
        menu.setItems(getActivity(), actionList);
        menu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onClickItem(String action) {
                if (CommonUtils.isFastClick()) return;
                menu.dismiss();
                if (StringUtils3.isEqual(action, getString(R.string.menu_course_add_resource))) {
                    CourseNavTracker.reportEvent5084();
                    showAttachPopup();
                } else if (StringUtils3.isEqual(action, getString(R.string.menu_group_list_edit))) {
                    CourseNavTracker.reportEvent5085();
                    openBatchEdit();
                } else if (StringUtils3.isEqual(action, newFolder)) {
                    CourseNavTracker.reportEvent5086();
                    openFolderActivity();
                }
            }
        });
        if (actionList.isEmpty()) return;
        menu.showAtAnchor(toolbar.getRightAction(), Gravity.TOP | Gravity.RIGHT);
    }

    /**
     * The current folder is named by the root-folder string when rootId is blank and by this
     * screen's title otherwise; the batch editor is started from the host activity rather than
     * from this fragment.
     */
    public void openBatchEdit() {
        Intent intent = new Intent(getActivity(), TeacherResourceBatchEditActivity.class);
        intent.putExtra("courseId", courseId);
        String currentFolderName;
        if (StringUtils3.isBlank(rootId)) {
            currentFolderName = getContext().getResources().getString(R.string.comment_root_folder);
        } else {
            currentFolderName = title;
        }
        intent.putExtra("rootId", rootId);
        intent.putExtra("personId", personId);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("courseName", courseName);
        intent.putExtra("isMirror", isMirror);
        intent.putExtra("isBusiness", isBusiness);
        intent.putExtra("unitId", unitId);
        getActivity().startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * Callers pass the row's cfid as parentFolderId, the row's display name as parentFolderName
     * and, for folder rows, the adapter's folder id as folderId (0 otherwise). rootId is always
     * sent as "0", and currentFolderName follows the same root-or-title rule as openBatchEdit.
     */
    public final void openMoveActivity(String dataId, long parentFolderId, String parentFolderName, long folderId) {
        Intent intent = new Intent(getActivity(), MoveCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("dataId", dataId);
        intent.putExtra("folderId", folderId);
        String currentFolderName;
        if (StringUtils3.isBlank(rootId)) {
            currentFolderName = getContext().getResources().getString(R.string.comment_root_folder);
        } else {
            currentFolderName = title;
        }
        intent.putExtra("parentFolderName", parentFolderName);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("parentFolderId", parentFolderId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("rootId", "0");
        startActivityForResult(intent, REQUEST_MOVE);
    }

    /**
     * Reuses the folder editor in rename mode; the open flag is sent only for folder rows.
     */
    public final void openRenameActivity(String title, String dataId, String isOpen, boolean isFolderCata) {
        Intent intent = new Intent(getActivity(), TeacherDataFolderActivity2.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("dataId", dataId);
        intent.putExtra("name", title);
        intent.putExtra("isRename", true);
        intent.putExtra("isFolder", isFolderCata);
        if (isFolderCata) {
            intent.putExtra("isOpen", isOpen);
        }
        intent.putExtra("unitId", unitId);
        startActivityForResult(intent, REQUEST_RENAME);
    }

    /**
     * Order matters: the picker is built from fields set in onCreate, the toolbar and search bar
     * must exist before setupSearchBar and refreshToolbar, and the footer before the first page
     * arrives. The adapter holds the resources list itself, so later changes only need notify
     * calls.
     */
    public final void initViews(View view) {
        presenter = new CourseAttachmentPicker(
                TeacherCourseDataFragment.this, courseId, courseName,
                rootId, unitId, isMirror, fid
        );
        presenter.setCallback(this);
        toolbar = (CToolbar) view.findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        emptyText = (TextView) view.findViewById(R.id.noDataTv);
        emptyImage = (ImageView) view.findViewById(R.id.ivEmpty);
        if (!StringUtils3.isBlank(title)) {
            toolbar.getTitleView().setText(title);
        } else {
            toolbar.getTitleView().setText(R.string.course_teacher_resource);
        }
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        emptyText.setOnClickListener(clickListener);
        tipsView = view.findViewById(R.id.tipsView);
        tipCloseIcon = view.findViewById(R.id.icon_close);
        tipsView.setVisibility(View.GONE);
        searchBar = new StiffSearchBar(getActivity());
        searchBar.setOnClickListener(clickListener);
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.resourceList);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The search bar is a header view; setupSearchBar then decides whether it is visible.
        recyclerView.addHeaderView(searchBar);
        setupSearchBar();
        refreshToolbar();
        setupLoadMore();
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        adapter = new CourseResourceDataAdapter(getActivity(), resources);
        adapter.setTeacher(true);
        // Checkbox mode is applied before the adapter is attached, so the first bind already uses
        // it.
        applyViewMode(selectMode);
        recyclerView.setAdapter(adapter);
        adapter.setItemActionListener(adapterListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Re-evaluated at every scroll state change, so the footer follows the visible
                // range.
                checkLoadMore();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reloadResources();
            }
        });
    }

    /**
     * Starts a search from page 1 in the given folder, emptying the list first. A blank folder id
     * is sent as "-1", and the verification retry reuses that translated id, which is no longer
     * blank. Loading and error states are ignored, and this path neither sets nor checks
     * isLoading.
     */
    public void searchCourseResources(final String courseId, final String searchKey, final String rootId) {
        this.courseId = courseId;
        this.rootId = rootId;
        this.searchKey = searchKey;
        pageNumber = 1;
        resources.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        isSearch = true;
        isInitialLoad = false;
        loadMoreFooter.hideFootView();
        String httpRootId = rootId;
        if (StringUtils3.isBlank(rootId)) {
            httpRootId = "-1";
        }
        String url = app.api2.ApiUrls.teacherDataListUrl(
                courseId, httpRootId, searchKey, pageNumber, personId, unitId, isBusiness);
        final String retryRootId = httpRootId;
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseResourceDataListResponse>(this,
                        new VerificationCallback() {
                    public void onVerificationDone() {
                        searchCourseResources(courseId, searchKey, retryRootId);
                            }
                        }) {
                    @Override
                    public CourseResourceDataListResponse convert(String rawData) throws IOException {
                        return GsonHolder.gson().fromJson(rawData, CourseResourceDataListResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.STUDY_API_ALT_URL)
                .create(CourseApi.class)
                .fetchResourceList(url)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            return;
                        } else if (apiResponse.isSuccess()) {
                            handleResourceList(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            return;
                        }
                    }
                });
    }

    /**
     * Sink for every list request. On page 1 the list is cleared even when the response is not a
     * success, and isLoading is cleared either way. With result 1, 20 items on page 1 move
     * pageNumber to 2 with more to load, while 7 items leave it at 1 and end paging; empty view,
     * toolbar and checkboxes refresh only then.
     */
    public final void handleResourceList(CourseResourceDataListResponse result) {
        if (pageNumber == 1) {
            resources.clear();
            adapter.notifyDataSetChanged();
        }
        isLoading = false;
        if (result.getResult() == 1) {
            fetchedResources = result.getData();
            if (fetchedResources.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageNumber++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            if (!CollectionUtils.isEmpty(fetchedResources)) {
                resources.addAll(fetchedResources);
                adapter.notifyDataSetChanged();
            }
            updateEmptyView();
            applyViewMode(selectMode);
        }
    }

    /**
     * Mapped courses only toggle the plain no-data text, and this method does not refresh their
     * toolbar. Otherwise && binds before ||, so the no-search-result text shows when isSearch
     * holds and either the host is ResourceDataSearchActivity or, after a search, the host is
     * FolderChildListActivity; every other case gets the highlighted add hint.
     */
    public void updateEmptyView() {
        Activity activity = getActivity();
        if (isMappingCourse()) {
            if (adapter.getItemCount() >= 1) {
                emptyText.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
            } else {
                emptyText.setText("暂无数据");
                emptyText.setVisibility(View.VISIBLE);
            }
            emptyImage.setVisibility(View.GONE);
        } else {
            if (isSearch && (!isInitialLoad && activity instanceof FolderChildListActivity
                    || activity instanceof ResourceDataSearchActivity)) {
                emptyText.setText(com.gartetor.R.string.common_no_search_result);
            } else {
                emptyText.setText(buildEmptyHint());
            }

            // A non-empty list re-enables quoting in either known host activity.
            if (adapter.getItemCount() >= 1) {
                emptyText.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                if (getActivity() instanceof CoursePreparationListActivity) {
                    ((CoursePreparationListActivity) getActivity()).setQuoteEnabled(true);
                }
                if (getActivity() instanceof FolderChildListActivity) {
                    ((FolderChildListActivity) getActivity()).setQuoteEnabled(true);
                }
            } else {
                // Empty read-only lists show the image and disable quoting; select mode shows
                // plain no-data text; the normal case hides the refresh layout so the empty text,
                // which opens the add popup when tapped, is what remains.
                if (isJustShowMode()) {
                    emptyText.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                    if (getActivity() instanceof CoursePreparationListActivity) {
                        ((CoursePreparationListActivity) getActivity()).setQuoteEnabled(false);
                    }
                    if (getActivity() instanceof FolderChildListActivity) {
                        ((FolderChildListActivity) getActivity()).setQuoteEnabled(false);
                    }
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    if (isSelectModeActive()) {
                        emptyText.setText("暂无数据");
                    } else {
                        emptyImage.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        // Without download permission the add hint gives way to plain no-data
                        // text; while authority is still unloaded the hint stays.
                        if (courseAuthority != null) {
                            if (courseAuthority.getDownloadCoursedata() != 1) {
                                emptyText.setText("暂无数据");
                            }
                        }
                    }
                }
            }
            refreshToolbar();
        }
    }

    /**
     * Colours the add phrase inside the no-material hint. The phrase must occur in the hint
     * string, since indexOf would return -1 and setSpan would throw.
     */
    public final SpannableString buildEmptyHint() {
        String emptyHint = getString(R.string.course_teacher_no_mater);
        String highlightColor = getString(R.string.course_teacher_no_mater_add);
        int start = emptyHint.indexOf(highlightColor);
        SpannableString spannableString = new SpannableString(emptyHint);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue)),
                start, start + highlightColor.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public boolean isJustShowMode() {
        return justShow == VIEW_MODE_JUST_SHOW;
    }

    /**
     * Collects every image cloud file in the current list, in list order, and opens the viewer at
     * the tapped one. The index counts images only and needs both resid and objectId to match;
     * with no match it stays 0. Example: for rows doc, image A, folder, image B, tapping B opens
     * index 1.
     */
    public final void openImagePreview(YunPan yunPan) {
        ArrayList<TopicImage> images = new ArrayList<>();
        int selectIndex = 0;
        for (Resource resource : resources) {
            Object content = resource.getContents();
            if (content instanceof YunPan) {
                YunPan yunPan1 = (YunPan) content;
                if (DalneTiaFileUtils.isImageYunPan(yunPan1)) {
                    TopicImage topicImage = new TopicImage();
                    PreviewConfig config = new PreviewConfig();
                    ImageObject object = new ImageObject();
                    config.setEdit(1);
                    object.setNeedLoadUrl(1);
                    object.setPreviewName(yunPan1.getName());
                    object.setObjectId(yunPan1.getObjectId());
                    object.setResId(yunPan1.getResid());
                    object.setFid(yunPan1.getFid());
                    object.setIsMirror(yunPan1.getIsMirror());
                    topicImage.setImageObject(object);
                    config.setShowOpt(1);
                    config.setJustShowOriginImg(1);
                    topicImage.setConfig(config);
                    images.add(topicImage);
                    if (Objects.equals(yunPan.getResid(), yunPan1.getResid())
                            && Objects.equals(yunPan.getObjectId(), yunPan1.getObjectId())) {
                        selectIndex = images.indexOf(topicImage);
                    }
                }
            }
        }

        TopicImageViewerActivity.openFromContextNoFlag(getContext(), images, selectIndex, true);
    }

    /**
     * Sends the file as a one-element JSON array together with the course, hiddenTeachPlan "1" and
     * the account's fid. The converter parses the body with parseResultData, and a success opens
     * the returned URL through handleOpenResult.
     */
    public final void castYunPanAsPpt(YunPan yunPan) {
        String url = app.api2.ApiUrls.createChapterPptUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        ArrayList<DalneTiaFile1> yunPanList = new ArrayList<>();
        yunPanList.add(DalneTiaFileUtils.yunPanToCloudFile(yunPan));
        params.put("pptData", GsonHolder.gson().toJson(yunPanList));
        params.put("hiddenTeachPlan", "1");
        params.put("fid", AccountManager.getInstance().getAccount().getFid());
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody rawData) throws IOException {
                        Result result = new Result();
                        String rawResult = rawData.string();
                        result.setRawData(rawResult);
                        parseResultData(getContext(), result);
                        return result;
                    }
                })
                .build("https://learn.example/")
                .create(CourseApi.class)
                .postActiveUrlData(url, params)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            return;
                        } else if (apiResponse.isSuccess()) {
                            Result result = apiResponse.data;
                            handleOpenResult(result);
                        } else if (apiResponse.isError()) {
                            return;
                        }
                    }
                });
    }

    /**
     * A result of 1 stores data.url as the data with status 1 and msg as the message; any other
     * value sets status 0 with errorMsg. A blank body leaves the Result untouched, and JSON syntax
     * errors are only printed.
     */
    public final void parseResultData(Context context, Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) return;
        try {
            JSONObject object = new JSONObject(rawData);
            int count = object.optInt("result");
            if (count == 1) {
                JSONObject object1 = object.optJSONObject("data");
                String url = object1.optString("url");
                result.setData(url);
                result.setStatus(1);
                result.setMessage(object.optString("msg"));
            } else {
                result.setStatus(0);
                result.setMessage(object.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 opens the URL when it is not blank; any other status toasts the server message.
     */
    public final void handleOpenResult(Result result) {
        if (result.getStatus() == 1) {
            final String url = (String) result.getData();
            if (!StringUtils3.isBlank(url)) {
                openWebViewer(url);
            }
        } else {
            CxToast.makeText(getContext(), result.getMessage()).show();
        }
    }

    /**
     * Asks for pageNumber as left by handleResourceList, which is already the next page.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadResources();
        }
    };

    /**
     * Returns early when the footer reports more data. Otherwise the footer shows only when the
     * real items exceed the visible span and the last visible position is past 1. Example: 12
     * adapter items with one header and one footer leave 10; with positions 0 to 6 visible, 9 > 6
     * and 6 > 1, so it shows.
     */
    public final void checkLoadMore() {
        if (loadMoreFooter.hasMore()) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = layoutManager.findLastVisibleItemPosition();
        int first = layoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        int itemCount = recyclerView.getAdapter().getItemCount() - headerCount - footerCount;
        if (itemCount - 1 > last - first && last > 1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * Requests pageNumber for the current folder. Read-only mode uses the plain course resource
     * list URL with an empty search key and PAGE_SIZE; otherwise the teacher URL carries search
     * key, person, unit and business flag. Results are observed on the view lifecycle, and a
     * verification retry requests the same page again.
     */
    public final void loadResources() {
        String url;
        if (isJustShowMode()) {
            url = com.elnoren.mobile.ApiUrls.courseResourceListUrl(courseId, rootId, "", pageNumber, PAGE_SIZE);
        } else {
            url = app.api2.ApiUrls.teacherDataListUrl(courseId, rootId, searchKey, pageNumber, personId, unitId, isBusiness);
        }
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseResourceDataListResponse>(this, new VerificationCallback() {
                    public void onVerificationDone() {
                        loadResources();
                    }
                }) {
                    @Override
                    public CourseResourceDataListResponse convert(String rawData) throws IOException {
                        return GsonHolder.gson().fromJson(rawData, CourseResourceDataListResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.STUDY_API_ALT_URL)
                .create(CourseApi.class)
                .fetchResourceList(url)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            return;
                        } else if (apiResponse.isSuccess()) {
                            handleResourceList(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            return;
                        }
                    }
                });
    }

    /**
     * Builds a "pptData=" field from one cloud file. A blank suffix is taken from the name after
     * the last dot, so "week1.pptx" gives "pptx", while a name without a dot gives the whole name
     * since lastIndexOf returns -1. resid is added only when not blank; JSON errors are printed
     * and the partial object is still returned.
     */
    public final String buildPptData(YunPan dalneTiaFile) {
        JSONObject pptObject = new JSONObject();
        try {
            pptObject.put("objectId", dalneTiaFile.getObjectId());
            pptObject.put("size", dalneTiaFile.getSize());
            String name = dalneTiaFile.getName();
            pptObject.put("name", name);
            String suffix = dalneTiaFile.getSuffix();
            pptObject.put("suffix", StringUtils3.isBlank(suffix) ? name.substring(name.lastIndexOf(".") + 1, name.length()) : suffix);
            if (!StringUtils3.isBlank(dalneTiaFile.getResid())) {
                pptObject.put("resid", dalneTiaFile.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "pptData=" + pptObject.toString();
    }

    /**
     * Picks the attachment content and source type by cataid, starting from type 9. Several
     * cataids attach a resource attachment, three only change the source type, one uses the
     * special attachment builder, cloud files build a DalneTiaFile1 with type 18, and any other
     * cataid returns without forwarding.
     */
    public final void forwardResource(Resource resource) {
        SourceData sourceData = new SourceData();
        int sourceType = 9;
        String cataid = resource.getCataid();
        if ("100000001".equals(cataid)) {
            sourceData.setChatAttachment(ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount()));
        } else if ("100000021".equals(cataid)) {
            sourceData.setChatAttachment(ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount()));
        } else if ("100000005".equals(cataid)) {
            sourceType = 4;
        } else if ("100000008".equals(cataid)) {
            sourceType = 5;
        } else if ("100000006".equals(cataid)) {
            sourceType = 6;
        } else if ("100000018".equals(cataid)) {
            sourceData.setChatAttachment(ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount()));
        } else if ("100000015".equals(cataid)) {
            sourceData.setChatAttachment(ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount()));
        } else if ("100000017".equals(cataid)) {
            sourceData.setChatAttachment(ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount()));
        } else if ("100000020".equals(cataid)) {
            sourceData.setChatAttachment(ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount()));
        } else if (StringUtils3.isEqual("100000026", cataid)) {
            sourceData.setChatAttachment(ForwardAttachmentFactory.createSpecialResourceAttachment(AccountManager.getInstance().getAccount(), resource));
        } else if ("100000019".equals(cataid)) {
            YunPan dalneTiaFile = (YunPan) ResourceClassBridge.parseContentByCataid(resource);
            DalneTiaFile1 file = DalneTiaFileUtils.yunPanToCloudFile(dalneTiaFile);
            file.setName(resource.getDataName());
            file.setIsfile(true);
            // A cloud file with an object id gets a parent path of the form {"objectId": ...}
            // unless its existing path already mentions objectId; failures are logged and
            // forwarding continues.
            try {
                if (!StringUtils3.isEmpty(file.getObjectId())) {
                    String parentPath = file.getParentPath();
                    JSONObject object = new JSONObject();
                    object.put("objectId", file.getObjectId());
                    if (StringUtils3.isEmpty(parentPath)) {
                        file.setParentPath(object.toString());
                    } else {
                        if (!parentPath.contains("objectId")) {
                            file.setParentPath(object.toString());
                        }
                    }
                }
            } catch (Exception e) {
                LogFacade.createWriter().error(TAG, e);
            }
            sourceData.setDalneTiaFile(file);
            sourceType = 18;
        } else {
            return;
        }
        sourceData.setResource(resource);
        sourceData.setSourceType(sourceType);
        sourceData.setUser(AccountManager.getInstance().getAccount());
        ForwardAttachmentFactory.startForwardSingle(getActivity(), sourceData);
    }

    /**
     * The delete request is sent only from the positive button; cancelling just dismisses the
     * dialog.
     */
    public void showDeleteConfirm(final String dataId) {
        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleText(getString(R.string.delete_course_resource));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getResources().getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestDeleteResource(dataId);
            }
        });
        dialog.show();
    }

    /**
     * Needs a non-empty key. For app resources with cataid 100000001 the key loses its first five
     * characters, so "12345abc" becomes "abc", and the app name becomes the page title; RSS items
     * use their channel as the title.
     */
    public final void openCircleMarket(Resource resource) {
        if (StringUtils3.isEmpty(resource.getKey())) {
            return;
        }
        String resourceId = resource.getKey();

        String name = "";
        if (resource.getContents() instanceof AppInfo) {
            AppInfo info = (AppInfo) resource.getContents();
            // 应用类资源的 key 去掉前 5 位
            if (StringUtils3.isEqual(info.getCataId(), "100000001") && info.getCataId().length() > 5) {
                resourceId = resourceId.substring(5);
            }
            name = info.getName();
        } else if (resource.getContents() instanceof RssChannelInfo) {
            RssChannelInfo info = (RssChannelInfo) resource.getContents();
            name = info.getChannel();
        }
        //根据resourceId和cata获取相关应用应用接口
        String url = String.format("https://market.example/circlemarket/relative?resourceId=%s&cataid=%s", resourceId, resource.getCataid());
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        if (!StringUtils3.isEmpty(name)) {
            params.setTitle(name);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Deletes one item by data id, retrying with the same id after verification; only a success
     * response reaches handleDeleteResult, so network errors show nothing.
     */
    public final void requestDeleteResource(String dataId) {
        String deleteUrl = app.api2.ApiUrls.deleteDataUrl(courseId, dataId, unitId);
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this, new VerificationCallback() {
                    public void onVerificationDone() {
                        requestDeleteResource(dataId);
                    }
                }) {
                    @Override
                    public CourseBaseResponse convert(String rawData) throws IOException {
                        return GsonHolder.gson().fromJson(rawData, CourseBaseResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.STUDY_API_ALT_URL)
                .create(CourseApi.class)
                .fetchCourseBaseStatus(deleteUrl)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            return;
                        } else if (apiResponse.isSuccess()) {
                            handleDeleteResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            return;
                        }
                    }
                });
    }

    /**
     * On result 1 removes the row at selectedPosition, broadcasts ACTION_RESOURCE_CHANGED so
     * registered lists including this one reload, and toasts success; otherwise the server message
     * is toasted.
     */
    public final void handleDeleteResult(CourseBaseResponse result) {
        if (result.getResult() == 1) {
            hasDeleted = true;
            if (!CollectionUtils.isEmpty(resources)) {
                resources.remove(selectedPosition);
                adapter.notifyDataSetChanged();
            }
            if (hasDeleted) {
                sendResourceChangedBroadcast();
            }
            CxToast.makeText(getContext(), getString(R.string.resource_delete_success)).show();
        } else {
            CxToast.makeText(getContext(), result.getMsg()).show();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get it.
     */
    public final void sendResourceChangedBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_RESOURCE_CHANGED);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Resets the right action to visible, then narrows it: mapped courses hide it; read-only mode
     * shows it only in select mode with a non-empty shared selection; normal select mode always
     * shows the confirm label, counted or gray; normal mode shows the add icon. Both select
     * branches notify the listener, and edit permission is applied last.
     */
    public final void refreshRightAction() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        if (isMappingCourse()) {
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            if (isJustShowMode()) {
                if (isSelectModeActive()) {
                    List<Resource> selectedResources = ResourceChooser.getSelectedResources();
                    if (selectedResources != null && selectedResources.size() > 0) {
                        toolbar.getRightAction().setText("确定(" + selectedResources.size() + ")");
                        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                    } else {
                        toolbar.getRightAction().setVisibility(View.GONE);
                    }
                    if (selectedChangedListener != null) {
                        selectedChangedListener.onSelectedChanged(this.selectedResources);
                    }
                } else {
                    toolbar.getRightAction().setVisibility(View.GONE);
                }
            } else {
                if (isSelectModeActive()) {
                    List<Resource> selectedResources = ResourceChooser.getSelectedResources();
                    if (selectedResources != null && selectedResources.size() > 0) {
                        toolbar.getRightAction().setText("确定(" + selectedResources.size() + ")");
                        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                    } else {
                        toolbar.getRightAction().setText("确定");
                        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.gray_999999));
                    }
                    if (selectedChangedListener != null) {
                        selectedChangedListener.onSelectedChanged(this.selectedResources);
                    }
                } else {
                    if (isMappingCourse()) {
                        toolbar.getRightAction().setVisibility(View.GONE);
                    } else {
                        toolbar.getRightAction().setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
                    }
                }
            }
        }
        refreshRightActionVisibility();
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setJustShow(int justShow) {
        this.justShow = justShow;
    }

    public boolean isSelectModeActive() {
        return selectMode == MODE_SELECT;
    }

    /**
     * Handles host messages of type 14720 whose "value" string is JSON with a typeflag.
     * Resource-library picks go to the picker as a JSON array of Resource; CX_SELECT_RESLIB items
     * are built field by field and CX_SELECT_CLOUDRES items parsed with Gson, both stamped with
     * this course's mirror flag and fid. Other flags are ignored.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity activity, int messageType, Bundle msgBody) {
            if (messageType == 14720) {
                if (msgBody == null) return;
                String data;
                try {
                    data = msgBody.getString("value");
                    if (StringUtils3.isBlank(data)) return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(data);
                    String dataType = object.optString("typeflag");
                    if (!StringUtils3.isEmpty(dataType) && StringUtils3.isEqual("CXWEB_DATA_TYPE_RESLIB_RESOURCE", dataType)) {
                        String resources = object.optString("info");
                        if (StringUtils3.isBlank(resources)) return;
                        List<Resource> resourceList = JsonUtils.fromJsonType(resources, new TypeToken<ArrayList<Resource>>() {
                        }.getType());
                        // Empty or unparsable lists send nothing to the picker.
                        if (resourceList == null || resourceList.isEmpty()) return;
                        presenter.sendSelectInfo(GsonHolder.gson().toJson(resourceList));
                    } else if (!StringUtils3.isEmpty(dataType) && StringUtils3.isEqual("CX_SELECT_RESLIB", dataType)) {
                        try {
                            JSONObject resourceObject = new JSONObject(data);
                            String infoStr = resourceObject.getString("info");
                            List<DalneTiaFile1> dalneTiaFileList = new ArrayList<>();
                            JSONArray infoArray = new JSONArray(infoStr);
                            // getString throws on any missing key, which drops the whole batch and
                            // logs the error rather than skipping one item.
                            for (int i = 0; i < infoArray.length(); i++) {
                                JSONObject infoItem = infoArray.getJSONObject(i);
                                DalneTiaFile1 dalneTiaFile = new DalneTiaFile1();
                                dalneTiaFile.setName(infoItem.getString("dataName"));
                                dalneTiaFile.setIsfile(true);
                                dalneTiaFile.setObjectId(infoItem.getString("objectid"));
                                dalneTiaFile.setSize(infoItem.getString("dataSize"));
                                dalneTiaFile.setSuffix(infoItem.getString("dataType"));
                                dalneTiaFile.setIsMirror(isMirror);
                                dalneTiaFile.setFid(fid);
                                dalneTiaFileList.add(dalneTiaFile);
                            }
                            List<Resource> resources = new ArrayList<>();
                            for (DalneTiaFile1 dalneTiaFile : dalneTiaFileList) {
                                resources.add(DalneTiaFileUtils.toResourceWithAccount(dalneTiaFile, AccountManager.getInstance().getAccount()));
                            }
                            presenter.sendSelectInfo(GsonHolder.gson().toJson(resources));
                        } catch (JSONException e) {
                            LogFacade.createWriter().error(TAG, e);
                        }
                    } else if (!StringUtils3.isEmpty(dataType) && StringUtils3.isEqual("CX_SELECT_CLOUDRES", dataType)) {
                        // 返回的是文件云文件，格式参考CloudDiskFile1
                        // 处理文件云附件
                        try {
                            JSONObject resourceObject = new JSONObject(data);
                            String infoStr = resourceObject.getString("info");
                            List<DalneTiaFile1> dalneTiaFileList = new ArrayList<>();
                            JSONArray infoArray = new JSONArray(infoStr);
                            for (int i = 0; i < infoArray.length(); i++) {
                                JSONObject infoItem = infoArray.getJSONObject(i);
                                DalneTiaFile1 dalneTiaFile = GsonHolder.gson().fromJson(infoItem.toString(), DalneTiaFile1.class);
                                dalneTiaFile.setIsMirror(isMirror);
                                dalneTiaFile.setFid(fid);
                                dalneTiaFileList.add(dalneTiaFile);
                            }
                            List<Resource> resources = new ArrayList<>();
                            for (DalneTiaFile1 dalneTiaFile : dalneTiaFileList) {
                                resources.add(DalneTiaFileUtils.toResourceWithAccount(dalneTiaFile, AccountManager.getInstance().getAccount()));
                            }
                            // Unlike the other branches, this one wraps the array as
                            // {"selectInfo": "<json>"} and calls submitSelectInfo instead of
                            // sendSelectInfo.
                            String selectInfo = GsonHolder.gson().toJson(resources);
                            JSONObject selectObject = new JSONObject();
                            selectObject.put("selectInfo", selectInfo);
                            presenter.submitSelectInfo(selectObject.toString());
                        } catch (Exception e) {
                            LogFacade.createWriter().error(TAG, e);
                        }
                    }

                } catch (Exception e) {
                    LogFacade.createWriter().error(TAG, e);
                }
            }
        }
    };
}
