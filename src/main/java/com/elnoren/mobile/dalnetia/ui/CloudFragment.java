/*
 * Shows one level of a cloud drive (personal, unit, shared or mirrored) as a swipeable list,
 * loading pages of 100 entries from the server and opening sub-folders as new instances of itself
 * inside the parent hub fragment. onCreateView reads the arguments into fields such as folder,
 * mirror settings, edit mode, origin and cloud type, builds the views in initView, then fires the
 * load-more listener once to start loading. loadData routes to search, shared-content or per-type
 * folder loading, and every response ends in onListLoaded, onSearchLoaded or onShareLoaded, which
 * append to the fileList the adapter shares. In edit mode a DataSelector taken from the host
 * intent collects picked items, and submitSelection hands them back. Swipe menus, toolbar actions
 * and popup menus are matched by label text and lead to rename, move, delete, pin, share and
 * upload flows, most of which start another activity and react in onActivityResult.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.recyclebin.CloudRecycleBinActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import app.util4.CommonUtils2;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import app.cloudlog.CloudLogReporter;
import app.json.JsonUtils;
import popupmenu.PopupMenu2;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import android.graphics.Paint;
import androidx.core.content.ContextCompat;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import app.solvitor.CloudFileRepository;
import app.net2.Resource2;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.library.app.IntentProvider;
import com.elnoren.mobile.dalnetia.bean.CategoryOption;
import com.elnoren.mobile.dalnetia.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import org.json.JSONException;
import org.json.JSONObject;
import app.dalnetia.DalneTiaUrls;
import app.mirror.MirrorUtil;
import app.book.Md5Util;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import app.net2.RetrofitProvider;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import network.ResponseConverter;
import java.io.IOException;
import java.util.Iterator;
import okhttp3.ResponseBody;
import android.content.Context;
import android.content.DialogInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.SelectOptions;
import com.elnoren.files.FilesIntents;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.dalnetia.bean.SaveFailedResponse;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.EmptyPlaceholder;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import app.dalnetia.download.InviteCodeDialog;
import app.solvitor.IllegalParamsUploader;
import app.util4.SpUtils;
import org.greenrobot.eventbus.EventBus;
import androidx.recyclerview.widget.RecyclerView;
import com.elnoren.mobile.dalnetia.CategoryOptionsPanel;
import com.elnoren.mobile.dalnetia.FileTypePopup;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import cloud.belrafen.api.CloudListApi;
import android.view.LayoutInflater;
import com.elnoren.files.Result;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.study.account.model.Mirror;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import java.io.File;
import com.android.common.utils.StringUtils;
import com.elnoren.android.app.HubFragment;
import com.elnoren.mobile.dalnetia.DalneTiaRefreshEvent;
import com.elnoren.mobile.downloadspecial.ui.SelectSubChapterActivity;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class CloudFragment extends BaseFragment {


	/**
	 * The launch sites and onActivityResult write request codes as number literals, not through
	 * these constants, so a constant and its matching literal have to be changed together.
	 */
	public static final int	GENERIC_REQUEST_CODE = 100;

	/**
	 * startFileAction launches with this literal value. onActivityResult takes no action for it,
	 * because its whole body sits behind the test requestCode != 20624.
	 */
	public static final int RENAME_REQUEST_CODE = 20624;

	/**
	 * Used as a literal by the create-folder menu entry and by openRootFolder; on RESULT_OK the
	 * returned "editItem" is put at the top of the list by addEditedFile.
	 */
	public static final int CREATE_FOLDER_REQUEST_CODE = 20625;

	/**
	 * The literal 20626 is what openFileSelector starts with; its result is read as a files
	 * Result, and the URIs in it are passed on to the upload screen under 20741.
	 */
	public static final int MOVE_REQUEST_CODE = 20626;

	/**
	 * The literal 20627 is used by openFileViewerPage; coming back with any result code reloads
	 * the list through loadData(true).
	 */
	public static final int COPY_REQUEST_CODE = 20627;

	/**
	 * openBatchEdit starts with 20628, the same value as REQUEST_CODE_LIST_RESULT. The result is
	 * read only when it is RESULT_CANCELED with data and the fragment is not the search list; the
	 * returned "list" then replaces fileList.
	 */
	public static final int DELETE_REQUEST_CODE = 20628;

	/**
	 * moveFile starts CloudChooseFolderActivity with 20629, which onActivityResult handles in the
	 * same branch as 20628.
	 */
	public static final int SHARE_REQUEST_CODE = 20629;

	/**
	 * openSearch starts the search screen with 20630; onActivityResult has no branch that acts on
	 * this code.
	 */
	public static final int UPLOAD_REQUEST_CODE = 20630;

	/**
	 * openAlbumSelector starts with 20632; the picked media URIs are uploaded 200 ms later through
	 * handler.
	 */
	public static final int DOWNLOAD_REQUEST_CODE = 20632;

	/**
	 * A RESULT_OK carrying a "data" parcelable list under 20633 puts those files after the leading
	 * folders through insertUploadedFiles.
	 */
	public static final int PREVIEW_REQUEST_CODE = 20633;

	/**
	 * openCategoryList starts with 20736; onActivityResult has no branch that acts on this code.
	 */
	public static final int SEARCH_REQUEST_CODE = 20736;

	/**
	 * openFileList starts CloudFileListActivity with 20738; onActivityResult has no branch that
	 * acts on this code.
	 */
	public static final int RECYCLE_REQUEST_CODE = 20738;

	/**
	 * openResourceSelector starts with 20739; on return, whatever the result code, the toolbar is
	 * redrawn so the confirm count matches the selector.
	 */
	public static final int AUTH_REQUEST_CODE = 20739;

	/**
	 * openSelectSubChapter starts with 20740; only RESULT_OK leads to refreshList.
	 */
	public static final int SELECT_REQUEST_CODE = 20740;

	/**
	 * Used for both the upload screen and openDocumentList. A RESULT_OK with a "data" list inserts
	 * those files after the folders; a missing list is ignored.
	 */
	public static final int TRANSFER_REQUEST_CODE = 20741;

	/**
	 * comeFrom value set by openSearch for the search results list. In this mode the toolbar and
	 * search bar are hidden, load-more runs search again, and the host activity is cast to
	 * CloudSearchActivity.
	 */
	public static final int COME_FROM_PERSONAL_CLOUD = 20497;

	/**
	 * comeFrom value for the shared-content list. Load-more pages through refreshSharedFolders,
	 * the right toolbar action opens the folder picker, and the more button shows only "save all".
	 * Most code writes it as the literal 20498.
	 */
	public static final int MODE_TRANSFER = 20498;

	/**
	 * The same cap appears as the literal 10 in getMaxSelectCount and selectCloudFiles.
	 */
	public static final int MAX_SELECTION_COUNT = 10;

	/**
	 * Resid that createShareToMeFolder gives to the synthetic share-to-me entry. isRecycleBin and
	 * containsRecycleBin test the same literal, and getNonSpecialFiles drops rows carrying it.
	 */
	public static final String	ROOT_FOLDER_ID = "-1000";

	/**
	 * A row with this resid gets no swipe actions, opens the resource page when tapped, and is
	 * left out of the list handed to batch edit.
	 */
	public static final String	RECENT_FOLDER_ID = "-2000";

	/**
	 * SpUtils preference name under which the list/grid mode is stored; toggleActionMode writes
	 * through the same text as a literal.
	 */
	public static final String	CLOUD_DISK_PREFIX = "cloud_belrafen_";

	/**
	 * Key prefix for the stored layout mode; the account puid is appended, so each account keeps
	 * its own choice.
	 */
	public static final String	ACTION_MODE_PREFIX = "action_mode_";

	/**
	 * Bundle key for the CLOUD_TYPE ordinal; onCreateView falls back to TYPE_PERSONAL_CLOUD when
	 * the key is absent.
	 */
	public static final String	YUN_PAN_TYPE_KEY = "yunPanType";

	/**
	 * Bundle key read into isSuperAdmin, with false as the default.
	 */
	public static final String	IS_SUPER_ADMIN_KEY = "isSuperAdmin";

	/**
	 * openVideoSelector starts with this code; on RESULT_OK the "video_uri" path is uploaded if
	 * that file exists.
	 */
	public static final int PICK_REQUEST_CODE = 37001;


	/**
	 * Last keyword given to search. A different keyword resets pageNum to 1 and the same keyword
	 * keeps it, which is how load-more fetches the next search page.
	 */
	public String searchKeyword;

	/**
	 * Read by showUploadMenu: when null or equal to Category.all.name(), the upload, PC upload and
	 * new-folder entries are offered.
	 */
	public String category;

	/**
	 * Bundle "title"; used as the toolbar title at the top level of the unit cloud when not blank,
	 * with a default text otherwise.
	 */
	public String title;

	public CToolbar toolbar;
                 // 标题栏
	public View contentView;


	public SwipeRecyclerView recyclerView;
   // 列表视图
	public StiffSearchBar searchBar;


	/**
	 * Created in onCreateView after initView, and wraps the inflated layout; onActivityCreated
	 * runs later and turns the gesture off at the top level.
	 */
	public SwipeBackLayout swipeBackLayout;

	/**
	 * Set by initLoadMore and registered as both footer view and load-more view of the recycler,
	 * so finished and error states are reported to the recycler and to this footer alike.
	 */
	public LoadMoreFooter loadMoreFooter;
    // 加载更多
	public View loadingView;


	/**
	 * The reload_view. showEmptyOrError shows it when a load fails with nothing listed, and
	 * tapping it reloads through clickListener.
	 */
	public View emptyView;

	/**
	 * The empty_view container; updateEmptyState shows it outside edit mode when fileList is empty
	 * and sets its text through titleView.
	 */
	public View emptyView2;

	public TextView textView;

	/**
	 * initView builds the adapter on this same list object and the field is never reassigned, so
	 * every loader changes it in place and then calls notifyDataSetChanged.
	 */
	public List<DalneTiaFile1> fileList = new ArrayList<>();
  // 文件列表
	public CloudListAdapter adapter;

         // 数据适配器
	public DalneTiaFile1 rootFolder;


	/**
	 * null at the top level of a cloud, otherwise the folder from the "folder" argument.
	 * checkShareExpired can swap in a fresh copy from the server, and openFolderShare changes two
	 * of its fields for the length of one call.
	 */
	public DalneTiaFile1 currentFolder;

	/**
	 * Created only in edit mode, from the host activity's intent in onCreateView, and null
	 * otherwise, so code reached while browsing must test it. getSelectedCount treats null as
	 * zero.
	 */
	public DataSelector<Object> dataSelector;
    // 用于记录已经选择的项
	public MirrorConfig mirrorConfig;


	/**
	 * Right swipe menu per row position, written by swipeMenuListener and read by
	 * popupMenuListener to find which labelled action was tapped. Each run of the creator for a
	 * position overwrites its entry; rows for which the creator returns early get nothing written.
	 */
	public Map<Integer, SwipeMenu> itemCache = new HashMap<>();

	/**
	 * Unit cloud permission flags for the folder, set from the loadUserAuth(boolean) response.
	 * While null, showUploadMenu offers every unit action and updateToolbar hides the more button.
	 */
	public CloudUserAuthResponse.Data.UserAuth userAuth;

	/**
	 * Share returned by createFolderShare. Once set, shareCurrentFolder forwards it directly
	 * instead of asking the server again.
	 */
	public FolderShare folderShare;

	public NBSTraceUnit traceUnit;

	/**
	 * Bound to the looper of the thread that constructs the fragment; used to run album results
	 * 200 ms after they arrive.
	 */
	public Handler	handler = new Handler();


	/**
	 * Bundle "fid"; sent with unit cloud listing, search, save, upload and delete requests.
	 */
	public String fid;

	/**
	 * Starts from the "isSuperAdmin" argument and is overwritten by the loadUserAuth(boolean)
	 * response; it controls the authorization swipe action and the authorization setting menu
	 * entry.
	 */
	public boolean isSuperAdmin = false;

	/**
	 * Set when parseListResponse adds the share-to-me entry. A list returned from batch edit gets
	 * that entry added back at index 0 while this is true.
	 */
	public boolean hasShareFolder = false;

	/**
	 * 1-based page of the folder listing. onListLoaded moves it on after a full page of 100, and a
	 * reset load or onDestroy puts it back to 1.
	 */
	public int currentPage = 1;

	/**
	 * 1-based page of the shared-content listing. onShareLoaded moves it on after a full page of
	 * 100, and refreshSharedFolders(true) resets it.
	 */
	public int	listPage = 1;

	/**
	 * Read only by showUploadMenu, where the value 1 allows batch edit in a shared folder and adds
	 * the share-person entry.
	 */
	public int pageIndex;

	/**
	 * 1-based page of search results, moved on by onSearchLoaded after a full page of 100.
	 */
	public int pageNum = 1;

	/**
	 * 1 when the mirror config or the opened folder is marked as mirror. Loaded files are then
	 * tagged with the mirror fid and config, and loadFolder lists as TYPE_MIRROR_PERSONAL_CLOUD.
	 */
	public int mirrorMode = 0;

	/**
	 * Ordinal of CLOUD_TYPE. onCreateView overwrites this starting value when arguments are
	 * present, and loadFolder, refreshSharedFolders and loadUnitFolders set it to the kind of list
	 * they fetch.
	 */
	public int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    // 云盘类型
	public int editMode;


	/**
	 * Where the fragment was opened from: 0 for normal browsing, COME_FROM_PERSONAL_CLOUD for
	 * search, 20498 for shared content. loadPersonalFiles also tests for 1 before reading
	 * selection rules.
	 */
	public int comeFrom;

	/**
	 * 1 lets folders be selected in edit mode: tapping a folder then toggles it in the selection
	 * instead of opening it.
	 */
	public int folderEnable = 0;

	/**
	 * 1 removes the title arrow in updateTitleDrawable.
	 */
	public int titleClickAble = 0;

	/**
	 * 0 for list, 1 for a two-column grid. Restored per account from preferences, and set to 0 at
	 * creation in edit mode, in search and in the unit cloud.
	 */
	public int actionMode = 0;

	public List<AlbumItem> albumItems;


	/**
	 * 加载更多的监听器
	 */
	public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
		// Also called once directly from onCreateView as the first load, so the first page goes
		// through the same choice of loader as later pages.
		@Override
		public void onLoadMore() {
			CloudFragment.getLoadMoreFooter(CloudFragment.this).onLoading();
			if (CloudFragment.getTotalPages(CloudFragment.this) == COME_FROM_PERSONAL_CLOUD) {          // 云盘内打开的搜索窗口
				// getCataId returns searchKeyword, so the same keyword is searched again and the
				// pageNum advanced by onSearchLoaded selects the next page.
				CloudFragment.this.search(CloudFragment.getCataId(CloudFragment.this));

			} else if (CloudFragment.getTotalPages(CloudFragment.this) == MODE_TRANSFER ) {             // 文件转绑
				// false keeps listPage, so the next shared page is fetched.
				CloudFragment.loadList(CloudFragment.this, false);

			} else {
				// false keeps currentPage; on the first call it is still 1, which makes loadFolder
				// read the cache before going to the network.
				CloudFragment.refreshFiles(CloudFragment.this, false);
			}
		}
	};


	/**
	 * onCreateView registers hubChangedListener with the parent hub, not this instance.
	 */
	public CloudListHubFragment.ChangeListener hubListener = new CloudListHubFragment.ChangeListener() {
		@Override
		public void onChanged() {
			if (CloudFragment.getTotalPages(CloudFragment.this) == COME_FROM_PERSONAL_CLOUD) {
				((CloudSearchActivity)getActivity()).updateConfirmButton();

			} else {
				CloudFragment.this.updateToolbar();
			}
		}
	};


	/**
	 * 长按监听器
	 */
	public OnItemLongClickListener itemClickListener = new OnItemLongClickListener() {
		@Override
		public void onItemLongClick(View view, int position) {
			DalneTiaFile1		file = CloudFragment.getAdapter(CloudFragment.this).getItem(position);

			// Batch edit starts from a long press only in a unit cloud list outside the search and
			// shared-content modes, and only while nothing is selected yet.
			if (CloudFragment.isUnitCloudMode(CloudFragment.this) && CloudFragment.getSelectedCount(CloudFragment.this) == 0 &&
					CloudFragment.getTotalPages(CloudFragment.this) != MODE_TRANSFER && CloudFragment.getTotalPages(CloudFragment.this) != COME_FROM_PERSONAL_CLOUD) {
				// Inside a read-write shared folder or one of its sub-items, a user whose role is
				// not 1 starts batch edit only when they created the folder being viewed.
				if ((DalneTiaFileUtils.isSharedRwFolderRoot(CloudFragment.getCurrentFolder(CloudFragment.this)) ||
						DalneTiaFileUtils.isSharedRwSubItem(CloudFragment.getCurrentFolder(CloudFragment.this))) && CloudFragment.getUserRole(CloudFragment.this) != 1) {
					if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), CloudFragment.getCurrentFolder(CloudFragment.this).getCreator())) {
						return;
					}
				}

				// A long press on a folder starts batch edit only when
				// DalneTiaFileUtils.isOwnedShare accepts it; a long press on any file does.
				if (!file.isIsfile() && !DalneTiaFileUtils.isOwnedShare(file)) {
					return;
				}

				CloudFragment.callOpenBatchEdit(CloudFragment.this);
			}
		}
	};


	public CloudListAdapter.ItemOperationCallbacks itemSelectListener = new CloudListAdapter.ItemOperationCallbacks() {
		@Override
		public boolean isItemChecked(DalneTiaFile1 file) {
			// Selected items are matched by resid, not by object identity. The comparator returns
			// 0 only when both objects are DalneTiaFile1 with equal resids, so a freshly loaded
			// copy of a file counts as already checked.
			return CloudFragment.getDataSelector(CloudFragment.this).contains(file, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					if (o1 instanceof DalneTiaFile1 && o2 instanceof DalneTiaFile1) {
						return !Objects.equals(((DalneTiaFile1) o1).getResid(), ((DalneTiaFile1) o2).getResid()) ? 1 : 0;
					}
					return 1;
				}
			});
		}

		@Override
		public void onItemCheckedChanged(boolean isChecked, DalneTiaFile1 file) {
			if (isChecked) {
				// getListMode returns getMaxSelectCount. With a cap of 10 and 10 items held,
				// ticking an eleventh shows the toast and rebinds every row, so its checkbox goes
				// back to unticked.
				if (CloudFragment.getDataSelector(CloudFragment.this).size() >= CloudFragment.getListMode(CloudFragment.this)) {
					CxToast.makeText(getContext(), "最多只能选择" + CloudFragment.getListMode(CloudFragment.this) + "个文件哦").show();
					// RecyclerView rejects notify calls made while it computes a layout, which is
					// when a checkbox changes during binding; the rebind is skipped in that case.
					if (!CloudFragment.getRecyclerView(CloudFragment.this).isComputingLayout()) {
						CloudFragment.getAdapter(CloudFragment.this).notifyDataSetChanged();
					}
				} else {
					// The cap is checked here, not in replaceFileInSelection, which adds without
					// limit.
					CloudFragment.this.replaceFileInSelection(file);
				}
			} else {
				// Unticking removes by resid, with the same comparator that isItemChecked uses, so
				// a reloaded copy of a file is removed too.
				CloudFragment.getDataSelector(CloudFragment.this).removeItem(file, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						if (o1 instanceof DalneTiaFile1 && o2 instanceof DalneTiaFile1) {
							return !Objects.equals(((DalneTiaFile1) o1).getResid(), ((DalneTiaFile1) o2).getResid()) ? 1 : 0;
						}
						return 1;
					}
				});
			}
		}

		@Override
		public void onParentFolderClick(DalneTiaFile1 file) {
			// Pushes a new fragment for the folder into the parent hub.
			CloudFragment.this.openFolder(file);
		}
	};


	public CToolbar.OnActionClickListener	toolbarActionListener = new CToolbar.OnActionClickListener() {
		@Override
		public void onActionClick(CToolbar toolbar, View actionView) {
			// The three toolbar actions are told apart by view identity. In shared-content mode
			// the right action opens the folder picker; elsewhere it shares the folder being
			// viewed.
			if (actionView == CloudFragment.getToolbar(CloudFragment.this).getLeftAction()) {
				getActivity().onBackPressed();
			} else if (actionView == CloudFragment.getToolbar(CloudFragment.this).getRightAction2()) {
				CloudFragment.this.showActionMenu();
			} else if (actionView == CloudFragment.getToolbar(CloudFragment.this).getRightAction()) {
				if (CloudFragment.getTotalPages(CloudFragment.this) == MODE_TRANSFER) {
					CloudFragment.this.showFolderPicker();
				} else {
					CloudFragment.this.shareCurrentFolder();
				}
			}
		}
	};


	/**
	 * Kept so applyLayoutMode can remove the previous grid decoration before adding a new one;
	 * without that, dividers would be added once more on each layout switch.
	 */
	public GridLayoutItemDecoration  gridDecoration = null;


	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click is wrapped in the tracing enter and exit calls, whichever branch runs.
			NBSActionInstrumentation.onClickEventEnter(v);
			// The reload view is shown after a failed load with nothing listed; tapping it reloads
			// from page 1.
			if (v.getId() == R.id.reload_view) {
				CloudFragment.this.refreshList();
			} else if (v == CloudFragment.getToolbar(CloudFragment.this).getTitleView()) {
				// Tapping the title in a read-write shared folder owned by me shows its invite
				// code; otherwise the event is logged and the category panel opens.
				if (DalneTiaFileUtils.isSharedRwFolderOwnedByMe(CloudFragment.getCurrentFolder(CloudFragment.this))) {
					CloudFragment.this.showInviteDialog();
				} else {
					CloudLogReporter.logEvent6017();
					CloudFragment.callShowCategoryPanel(CloudFragment.this);
				}
			} else if (v.equals(CloudFragment.getSearchBar(CloudFragment.this))) {
				CloudFragment.refreshSearch(CloudFragment.this);
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener =
			new ResourceSelectionManager.ResourceSelectorCallback() {
		@Override
		public void onResourcesSelected(List<Resource> listSelected) {
			// Runs when the resource selector returns picks; dispatchResults hands the selector's
			// contents to the caller waiting on it.
			if (CloudFragment.getDataSelector(CloudFragment.this) != null) {
				CloudFragment.getDataSelector(CloudFragment.this).dispatchResults();
			}
		}
	};


	public PopupMenu2.OnMenuItemClickListener moreMenuListener = new PopupMenu2.OnMenuItemClickListener() {
		@Override
		public void onMenuItemClick(String item) {
			// 上传文件
			if (StringUtils3.isEqual(getContext().getString(R.string.cloud_upload_file), item)) {
				// Menu labels come from string resources and are matched here by text, so each
				// branch must use the exact resource that showUploadMenu added. Each branch logs
				// an event before acting, chosen by cloud type and by whether this is a shared
				// folder root.
				if (CloudFragment.isUnitCloudMode(CloudFragment.this)) {
					if (!DalneTiaFileUtils.isSharedRwFolderRoot(CloudFragment.getCurrentFolder(CloudFragment.this)))
						CloudLogReporter.logEvent6002();
					else
						CloudLogReporter.logEvent6012();
				} else {
					CloudLogReporter.logEvent6019();
				}
				// callShowOptionMenu opens the FileTypePopup with video, picture, all, document
				// and music choices.
				CloudFragment.callShowOptionMenu(CloudFragment.this);


			// PC文件
			} else if (StringUtils3.isEqual(getContext().getString(R.string.cloud_pc_upload), item)) {
				if (CloudFragment.isUnitCloudMode(CloudFragment.this)) {
					if (!DalneTiaFileUtils.isSharedRwFolderRoot(CloudFragment.getCurrentFolder(CloudFragment.this)))
						CloudLogReporter.logEvent6003();
				}
				// Opens the web page that issues an upload key for uploading from a computer.
				CloudFragment.openFileViewer(CloudFragment.this);
			} else if (StringUtils3.isEqual(getContext().getString(R.string.create_folder), item)) {
				if (CloudFragment.isUnitCloudMode(CloudFragment.this)) {
					if (!DalneTiaFileUtils.isSharedRwFolderRoot(CloudFragment.getCurrentFolder(CloudFragment.this)))
						CloudLogReporter.logEvent6004();
					else
						CloudLogReporter.logEvent6013();
				} else {
					CloudLogReporter.logEvent6022();
				}
				// Request 20625 with no edit item and mode 0 opens CloudEditActivity to create a
				// folder.
				CloudFragment.this.openEditActivity(null, 0, 20625);

			// 多选文件
			} else if (StringUtils3.isEqual(getContext().getString(R.string.common_batch_edit), item)) {
				CloudFragment.callOpenBatchEdit(CloudFragment.this);

			// 共享人数
			} else if (StringUtils3.isEqual(getContext().getString(R.string.share_person_list), item)) {
				CloudFragment.callOpenSharePersonList(CloudFragment.this);

			// 个人云盘上传
			} else if (StringUtils3.isEqual(getContext().getString(R.string.personal_cloud_upload), item)) {
				CloudLogReporter.logEvent6020();
				CloudFragment.callSelectCloudFiles(CloudFragment.this);

			// 全部保存
			} else if (StringUtils3.isEqual(getResources().getString(R.string.cloud_save_all), item)) {
				// Sends the resid of every listed row, joined with commas, to be saved into the
				// folder being viewed, or into "0" at the top level.
				CloudFragment.this.saveFilesToFolder(CloudFragment.this.fileList);

			} else if (Objects.equals(getResources().getString(R.string.personal_cloud_transfer), item)) {
				// Picks a destination folder and saves the folder being viewed into it.
				CloudFragment.this.showFolderPicker();

			} else if (Objects.equals(getResources().getString(R.string.unit_cloud_auth_setting), item)) {
				CloudFragment.callOpenAuthUsers(CloudFragment.this);

			// 添加到最近使用
			} else if (Objects.equals(getResources().getString(R.string.personal_cloud_add_recent), item)) {
				// Nothing happens at the top level, where currentFolder is null.
				CloudFragment.this.addToFavorites();

			// 新建资源
			} else if (Objects.equals(getContext().getString(R.string.create_resource), item)) {
				CloudFragment.callOpenCreateSubject(CloudFragment.this);

			// 下载中心
			} else if (Objects.equals(getContext().getString(R.string.cloud_down_center), item)) {
				CloudDownCenterActivity.launch(getActivity(), "");

			// 打开回收站
			} else if (Objects.equals(getContext().getString(R.string.cloud_recycling_station), item)) {
				CloudRecycleBinActivity.launch(getContext(), CloudFragment.getMirrorConfig(CloudFragment.this));
			}
		}
	};


	public OnItemClickListener itemTapListener = new OnItemClickListener() {
		@Override
		public void onItemClick(View itemView, int position) {
			DalneTiaFile1	file = CloudFragment.getAdapter(CloudFragment.this).getItem(position);
			// With an empty selection a tap opens: files through openFile2, folders in search mode
			// as a new hub fragment, the -2000 entry as the resource page, and other folders in a
			// new CloudFileListActivity.
			if (CloudFragment.getSelectedCount(CloudFragment.this) == 0) {
				if (file.isIsfile()) {
					CloudFragment.onFileChanged(CloudFragment.this, file);

				} else if (CloudFragment.getTotalPages(CloudFragment.this) == COME_FROM_PERSONAL_CLOUD) {
					CloudFragment.this.openFolder(file);
				} else if (RECENT_FOLDER_ID.equals(file.getResid())) {
					CloudFragment.this.openResourcePage();
				} else {
					CloudFragment.onFileSelected(CloudFragment.this, file);
				}
			} else {
				// 单选
				if (CloudFragment.getDataSelector(CloudFragment.this).getRules().isSingle()) {
					// Under a single-choice rule, tapping a file selects it and submits at once;
					// tapping a folder opens it.
					if (file.isIsfile()) {
						CloudFragment.this.replaceFileInSelection(file);
						CloudFragment.this.submitSelection();
					} else {
						if (!file.isIsfile()) {
							CloudFragment.onFileSelected(CloudFragment.this, file);
						}
					}
				} else {
					// 是文件的话
					if (file.isIsfile()) {
						// A collected resource whose catalog id passes isChapterSelectable opens
						// the chapter picker instead of being ticked.
						if (CommonUtils2.isNotBlank(file.getExtinfo())) {
							Resource resource = JsonUtils.fromJson(file.getExtinfo(), Resource.class);
							// isChapterSelectable returns true only when resource.getCataid()
							// equals this same literal and that literal is in the supported list.
							if (resource != null && CloudFragment.callIsChapterSelectable(CloudFragment.this, "100000001", resource.getCataid())) {
								CloudFragment.onResourceSelected(CloudFragment.this, resource);
								return;
							}
						}

						// 切换勾选状态
						CheckBox	checkBox = itemView.findViewById(R.id.cb_selector);
						if (checkBox != null) {
							// Only the row's checkbox is flipped here; the selector is not changed
							// directly by this branch.
							checkBox.setChecked(!checkBox.isChecked());
						}

					} else {
						// With folder selection enabled, a folder tap toggles it: selectItem
						// removes a folder already selected, replaceFileInSelection adds one, then
						// the toolbar count and rows are redrawn.
						if (CloudFragment.this.folderEnable == 1) {
							if (CloudFragment.this.isSelected(file)) CloudFragment.this.selectItem(file); else CloudFragment.this.replaceFileInSelection(file);
							CloudFragment.this.updateToolbar();
							CloudFragment.getAdapter(CloudFragment.this).notifyDataSetChanged();

						} else if (CloudFragment.getTotalPages(CloudFragment.this) == COME_FROM_PERSONAL_CLOUD) {
							CloudFragment.this.openFolder(file);
						} else if (RECENT_FOLDER_ID.equals(file.getResid())) {
							CloudFragment.this.openResourcePage();
						} else {
							CloudFragment.onFileSelected(CloudFragment.this, file);
						}
					}
				}
			}
		}

	};


	public OnItemMenuClickListener popupMenuListener = new OnItemMenuClickListener() {
		@Override
		public void onItemClick(SwipeMenuBridge menuBridge, int position) {
			// A second tap inside the fast-click window is dropped, so one action is not started
			// twice.
			if (CommonUtils.isFastClick()) {
				return;
			}
			DalneTiaFile1	file = CloudFragment.getAdapter(CloudFragment.this).getItem(position);
			// The menu is looked up in itemCache by row position; menuBridge.getPosition() is the
			// index of the tapped item inside that menu, and handleOptionClick resolves it by its
			// label text.
			SwipeMenu	swipeMenu = CloudFragment.getSwipeMenus(CloudFragment.this).get(position);
			List<SwipeMenuItem>		listItems = swipeMenu.getMenuItems();
			CloudFragment.showFileOptions(CloudFragment.this, listItems, menuBridge.getPosition(), file);
			menuBridge.closeMenu();
		}
	};

    /**
     * Role returned for a shared folder; 1 grants rename and delete on every item inside
     * read-write shared folders, whoever created it.
     */
    public int userRole;

    /**
     * Builds the right swipe actions for each row from cloud type, item kind, ownership, share
     * state and authorization flags; the labels chosen here are the ones handleOptionClick
     * matches, and the finished menu is stored in itemCache.
     */
    public SwipeMenuCreator swipeMenuListener = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // position indexes fileList directly.
            DalneTiaFile1 dalneTiaFile = fileList.get(position);
            // The recent entry never gets swipe actions, and returning here leaves its itemCache
            // entry as it was.
            if ("-2000".equals(dalneTiaFile.getResid())) {
                return;
            }
            // When getActionMode reports 1 and a folder is open, rows inside it get no swipe actions
            // and nothing is cached for them; at the root (currentFolder null) the menu is still
            // built.
            if (getActionMode(CloudFragment.this) == 1 && getCurrentFolder(CloudFragment.this) != null) {
                return;
            }
            // Folders: outside the unit cloud the actions follow ownership or authorization flags;
            // in the unit cloud they follow share ownership.
            if (!dalneTiaFile.isIsfile()) {
                if (!isUnitCloudMode(CloudFragment.this)) {
                    // A super admin gets the authorization action first, before whatever the next
                    // checks add.
                    if (isSuperAdmin(CloudFragment.this)) {
                        SwipeMenuItem authAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.unit_auth_title), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                        rightMenu.addMenuItem(authAction);
                    }
                    // The creator gets move, rename and delete. Anyone else gets each action only
                    // when the folder's flag for it equals 1, and none when there is no
                    // authorization object.
                    if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getCreator())) {
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                        SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                        rightMenu.addMenuItem(renameAction);
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    } else if (dalneTiaFile.getFolderAuthorization() != null) {
                        if (dalneTiaFile.getFolderAuthorization().getMove() == 1) {
                            SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                            rightMenu.addMenuItem(moveAction);
                        }
                        if (dalneTiaFile.getFolderAuthorization().getRename() == 1) {
                            SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                            rightMenu.addMenuItem(renameAction);
                        }
                        if (dalneTiaFile.getFolderAuthorization().getDelete() == 1) {
                            SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                            rightMenu.addMenuItem(deleteAction);
                        }
                    }
                } else {
                    //文件夹菜单
                    if (DalneTiaFileUtils.isOwnedShare(dalneTiaFile)) {
                        if (isUnitCloudMode(CloudFragment.this) && getFromType(CloudFragment.this) != COME_FROM_PERSONAL_CLOUD) {
                            if (dalneTiaFile.getTopsort() == 0) {
                                SwipeMenuItem topAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(topAction);
                            } else {
                                SwipeMenuItem cancelTopAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_cancel_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(cancelTopAction);
                            }
                        }
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                        SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_modify), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                        rightMenu.addMenuItem(renameAction);
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    } else if (DalneTiaFileUtils.isSharedRwSubItem(dalneTiaFile)) {
                        if (getUserRole(CloudFragment.this) == 1 || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getCreator())) {
                            SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_modify), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                            rightMenu.addMenuItem(renameAction);
                            SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                            rightMenu.addMenuItem(deleteAction);
                        }
                    } else if (!DalneTiaFileUtils.isRootFolder(dalneTiaFile)) {
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    }
                }
            } else if (!isUnitCloudMode(CloudFragment.this)) {
                // Lists parsed by parseListResponse have SPEED_CLASS files retyped to
                // COLLECT_CLASS, so only files that skipped that parser reach this test.
                if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                    if (dalneTiaFile.getFolderAuthorization() != null) {
                        if (dalneTiaFile.getFolderAuthorization().getMove() == 1) {
                            SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                            rightMenu.addMenuItem(moveAction);
                        }
                        if (dalneTiaFile.getFolderAuthorization().getDelete() == 1) {
                            SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                            rightMenu.addMenuItem(deleteAction);
                        }
                    }
                } else if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getCreator())) {
                    SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                    rightMenu.addMenuItem(moveAction);
                    SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                    rightMenu.addMenuItem(renameAction);
                    SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                    rightMenu.addMenuItem(deleteAction);
                } else if (dalneTiaFile.getFolderAuthorization() != null) {
                    if (dalneTiaFile.getFolderAuthorization().getMove() == 1) {
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                    }
                    if (dalneTiaFile.getFolderAuthorization().getRename() == 1) {
                        SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                        rightMenu.addMenuItem(renameAction);
                    }
                    if (dalneTiaFile.getFolderAuthorization().getDelete() == 1) {
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    }
                }
            } else {
                // Unit cloud files inside a folder that is not my own share: role 1 or the creator
                // gets move and rename (not for SPEED_CLASS) plus delete.
                if (getCurrentFolder(CloudFragment.this) != null && !DalneTiaFileUtils.isOwnedShare(getCurrentFolder(CloudFragment.this))) {
                    if (getUserRole(CloudFragment.this) == 1 || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getCreator())) {
                        //没有速课
                        if (!StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                            SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                            rightMenu.addMenuItem(moveAction);
                            SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                            rightMenu.addMenuItem(renameAction);
                        }
                        //无论有没有速课，都有删除
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    }
                } else if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getPuid())) {
                    if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                        if (isUnitCloudMode(CloudFragment.this) && getFromType(CloudFragment.this) != COME_FROM_PERSONAL_CLOUD) {
                            if (dalneTiaFile.getTopsort() == 0) {
                                SwipeMenuItem topAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(topAction);
                            } else {
                                SwipeMenuItem cancelTopAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_cancel_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(cancelTopAction);
                            }
                        }
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    } else {
                        if (isUnitCloudMode(CloudFragment.this) && getFromType(CloudFragment.this) != COME_FROM_PERSONAL_CLOUD) {
                            if (dalneTiaFile.getTopsort() == 0) {
                                SwipeMenuItem topAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(topAction);
                            } else {
                                SwipeMenuItem cancelTopAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_cancel_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(cancelTopAction);
                            }
                        }
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                        SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                        rightMenu.addMenuItem(renameAction);
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    }
                }
            }
            // Remembered by position so popupMenuListener can map the tapped index back to a
            // label.
            itemCache.put(position, rightMenu);
        }
    };

    /**
     * Reused by createMenuItem to measure label widths; its text size is set again on every call.
     */
    public Paint paint = new Paint();

    public CloudListAdapter listAdapter;

    public int pageCount;

    public TextView titleView;

    /**
     * Passed to the share-person list screen; the value 1 also makes isShareOwner true for my
     * read-write folder.
     */
    public int role;


    /**
     * Same value as DELETE_REQUEST_CODE.
     */
    public static final int REQUEST_CODE_LIST_RESULT = 20628;
 // 操作模式
    public CloudListHubFragment.ChangeListener hubChangedListener = new CloudListHubFragment.ChangeListener() {
        // Registered with the parent hub in onCreateView and removed in onDestroy. In search mode
        // the host is cast to CloudSearchActivity to refresh its confirm button; otherwise the
        // toolbar's selection count is redrawn.
        @Override
        public void onChanged() {
            if (CloudFragment.getComeFrom(CloudFragment.this) == COME_FROM_PERSONAL_CLOUD) {
                ((CloudSearchActivity) CloudFragment.this.getActivity()).updateConfirmButton();
            } else {
                CloudFragment.this.updateToolbar();
            }
        }
    };



    public String extraInfo;


	/**
	 * 云盘类型
	 */
	public enum CLOUD_TYPE {
		/**
		 * Stored in cloudType by ordinal() and sent as an int in bundles and to
		 * CloudFileRepository, so the order of these constants carries meaning outside this class.
		 */
		TYPE_PERSONAL_CLOUD,         // 个人云盘
		TYPE_UNIT_CLOUD,             // 单位云盘
		TYPE_SHARE_FOLDER,           // 共享文件夹
		TYPE_MIRROR_PERSONAL_CLOUD   // 镜像个人云盘
	}


    public enum Category {
        /**
         * The lowercase names are sent as the "type" extra by openCategoryList; mapCategoryType
         * turns display labels into them.
         */
        all,
        image,
        audio,
        video,
        doc,
        ti,
        ppt,
        word,
        excel,
        pdf,
        epub,
        rar,
        installpackage,
        subject,
        mag,
        newspaper,
        note,
        topic,
        other;
    }


    public static String getSearchKeyword(CloudFragment fragment) {
        return fragment.searchKeyword;
    }


    public static void callClearSelection(CloudFragment fragment) {
        fragment.resetSelection();
    }


    public static void callRefreshFiles(CloudFragment fragment, boolean refresh) {
        refreshFiles(fragment, refresh);
    }


    public static void callRenameFile(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.updateFileName(file);
    }


    public static void callLoadData(CloudFragment fragment, boolean refresh) {
        fragment.loadData(refresh);
    }


    public static void callLoadPage(CloudFragment fragment, int page, boolean showLoading) {
        fragment.loadFilePage(page, showLoading);
    }


    /**
     * Catalog ids used as the supported list when no selection rules supply one; a new list is
     * built on each call, so callers may change it freely.
     */
    public static List<String> getCloudCataIds() {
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


    public static boolean isUnitCloudMode(CloudFragment fragment) {
        // True only when cloudType is the ordinal of TYPE_UNIT_CLOUD.
        return !fragment.isNotUnitCloud();
    }


    public static void callLoadCloudInfo(CloudFragment fragment) {
        fragment.loadFolderDetail();
    }


    public static int getEditMode(CloudFragment fragment) {
        return fragment.editMode;
    }


    public static void callMoveFile(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.moveFile(file);
    }


    public static int getUserRole(CloudFragment fragment) {
        return fragment.userRole;
    }


    public static boolean callIsChapterSelectable(CloudFragment fragment, String resourceCataZhuanti, String cataid) {
        return fragment.isChapterSelectable(resourceCataZhuanti, cataid);
    }


    public static void callOnCloseRequested(CloudFragment fragment) {
        // Reopens the category panel.
        callShowCategoryPanel(fragment);
    }


    public static void callOpenResource(CloudFragment fragment, Resource resource) {
        onResourceSelected(fragment, resource);
    }


    public static void callOpenFolder(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.openFolder(file);
    }


    public static boolean callCanMoveFile(CloudFragment fragment, DalneTiaFile1 file) {
        // Ignores the file and returns whether folder selection is enabled.
        return fragment.folderEnable == 1;
    }


    public static DalneTiaFile1 getCurrentFolder(CloudFragment fragment) {
        return fragment.currentFolder;
    }


    public static void callOnFileSelected(CloudFragment fragment, DalneTiaFile1 file) {
        onFileSelected(fragment, file);
    }


    public static DataSelector getDataSelector(CloudFragment fragment) {
        return fragment.dataSelector;
    }


    public static Map getItemCache(CloudFragment fragment) {
        return fragment.itemCache;
    }


    public static DalneTiaFile1 setCurrentFolder(CloudFragment fragment, DalneTiaFile1 folder) {
        // Returns the folder, so the assignment can be used as an expression.
        fragment.currentFolder = folder;
        return folder;
    }


    public static void callHandleOptionClick(CloudFragment fragment, List list, int position, DalneTiaFile1 file) {
        fragment.handleOptionClick(list, position, file);
    }


    public static int callGetMaxSelectCount(CloudFragment fragment) {
        return fragment.getMaxSelectCount();
    }


    public static List getFileList(CloudFragment fragment) {
        return fragment.fileList;
    }


    public static SwipeRecyclerView getRecyclerView(CloudFragment fragment) {
        return fragment.recyclerView;
    }


    public static int getActionMode(CloudFragment fragment) {
        return fragment.actionMode;
    }


    public static void callOnResourceSelected(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.selectItem(file);
    }


    public static void callLoadMore(CloudFragment fragment) {
        refreshFiles(fragment, false);
    }


    public static CToolbar getToolbar(CloudFragment fragment) {
        return fragment.toolbar;
    }


    public static SwipeMenuItem createSwipeMenuItem(CloudFragment fragment, String menuText, int color) {
        return fragment.createMenuItem(menuText, color);
    }


    public static void callShowOptionMenu(CloudFragment fragment) {
        fragment.showMoreMenu();
    }


    public static void callPreviewFile(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.previewImage(file);
    }


    public static void callShowSearchBar(CloudFragment fragment) {
        fragment.openSearch();
    }


    public static void callDeleteFile(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.deleteFile(file);
    }


    public static void callRefreshPaging(CloudFragment fragment) {
        // Opens the batch edit screen.
        callOpenBatchEdit(fragment);
    }


    public static CloudBaseResponse callParseBaseResponse(CloudFragment fragment, String resId) {
        return fragment.parseBaseResponse(resId);
    }


    public static void callRefreshList(CloudFragment fragment) {
        fragment.refreshList();
    }


    public static void callLoadSharePage(CloudFragment fragment, int page, boolean showLoading) {
        loadSharePage(fragment, page, showLoading);
    }


    public static void callShowAddDialog(CloudFragment fragment) {
        fragment.showUploadMenu();
    }


    public static boolean callCheckDuplicateSelection(CloudFragment fragment, DalneTiaFile1 file) {
        return fragment.isSelected(file);
    }


    public static void callUpdateSelectionState(CloudFragment fragment) {
        fragment.updateToolbar();
    }


    public static StiffSearchBar getSearchBar(CloudFragment fragment) {
        return fragment.searchBar;
    }


    private void handleShareListState(boolean showLoading, Resource2 resource) {
        // While loading, the spinner shows only on the first folder page (currentPage) and only
        // when asked; success goes to onShareLoaded and failure to showEmptyOrError.
        if (resource.isLoading()) {
            if (currentPage == 1 && showLoading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else if (resource.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            onShareLoaded((CloudListResponse) resource.data);
        } else if (resource.isError()) {
            loadingView.setVisibility(View.GONE);
            showEmptyOrError();
        }
    }


    public static void callResetList(CloudFragment fragment) {
        fragment.refreshList();
    }


    private void handleFolderListState(Resource2 resource) {
        // Drives no spinner; loading and error states change nothing.
        if (!resource.isLoading()) {
            if (resource.isSuccess()) {
                Object data = resource.data;
                if (data != null) {
                    // The share info of the open folder, when one is open, is replaced by the one
                    // from the response.
                    if (currentFolder != null) {
                        currentFolder.setShareInfo(((CloudListResponse) data).getShareInfo());
                    }
                    // cache the loaded page for the current folder
                    CloudFileRepository.getInstance(getContext())
                            .saveCloudFiles(AccountManager.getInstance().getAccount().getPuid(), cloudType, currentFolder == null ? "0" : currentFolder.getResid(), ((CloudListResponse) data).getData());
                    // The page is cached under the folder resid, or "0" at the top level, before
                    // it is shown.
                    onListLoaded((CloudListResponse) data);
                }
            } else {
                resource.isError();
            }
        }
    }


    public static DalneTiaFile1 getRootFolder(CloudFragment fragment) {
        return fragment.rootFolder;
    }


    private void handleListState(boolean showLoading, Resource2 resource) {
        // Shared by loadPersonalFiles and loadSharedFolderPage. The spinner appears only on the
        // first page when requested, success with a body goes to onListLoaded, and failure to
        // showEmptyOrError.
        if (resource.isLoading()) {
            if (currentPage == 1 && showLoading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else if (resource.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            Object data = resource.data;
            if (data != null) {
                onListLoaded((CloudListResponse) data);
            }
        } else if (resource.isError()) {
            loadingView.setVisibility(View.GONE);
            showEmptyOrError();
        }
    }


    public static void callMoveToFolder(CloudFragment fragment, DalneTiaFile1 shareFolder, DalneTiaFile1 selectedFolder) {
        moveToFolder(fragment, shareFolder, selectedFolder);
    }


    private void handleUserAuthState(Resource2 response) {
        // Handles the shared-folder role lookup; the toolbar is redrawn after any non-null body,
        // even when its data part is null and the role stays as it was.
        if (response.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
        } else if (response.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            Object cloudUserAuthResponse = response.data;
            if (cloudUserAuthResponse != null) {
                CloudUserAuthResponse.Data data = ((CloudUserAuthResponse) cloudUserAuthResponse).getData();
                if (data != null) {
                    userRole = data.getRole();
                }
                updateToolbar();
            }
        } else if (response.isError()) {
            loadingView.setVisibility(View.GONE);
        }
    }


    private void onAlbumResult(AlbumResult albumResult) {
        List<Uri> uriList = albumResult.getSelectedList();
        uploadFiles(uriList);
    }


    private void onLoadStateChanged(Resource2 state) {
        // Search results: the spinner appears on the first search page, success with a body goes
        // to onSearchLoaded, and failure only hides the spinner.
        if (state.isLoading()) {
            if (pageNum == 1) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else if (state.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            if (state.data != null) {
                onSearchLoaded((CloudListResponse) state.data);
            }
        } else if (state.isError()) {
            loadingView.setVisibility(View.GONE);
        }
    }



    public static CloudFragment newInstance(Bundle bundle) {
        CloudFragment cloudFragment = new CloudFragment();
        cloudFragment.setArguments(bundle);
        return cloudFragment;
    }


    public final ArrayList<CategoryOption> getCategoryOptions() {
        // Outside the unit cloud there are three titled groups: group 1 holds ppt, word, excel and
        // pdf, group 2 image through apk, group 3 special through other, separated by entries from
        // createOptionWithId that carry only an id of 100 or 200. The unit cloud gets five entries
        // in group 0.
        ArrayList<CategoryOption> categoryOptions = new ArrayList<CategoryOption>();
        if (isNotUnitCloud()) {
            categoryOptions.add(createCategoryOption(1, getContext().getString(R.string.cloud_category_ppt), R.drawable.ic_category_ppt));
            categoryOptions.add(createCategoryOption(1, getContext().getString(R.string.cloud_category_word), R.drawable.ic_category_word));
            categoryOptions.add(createCategoryOption(1, getContext().getString(R.string.cloud_category_excel), R.drawable.ic_category_excel));
            categoryOptions.add(createCategoryOption(1, getContext().getString(R.string.cloud_category_pdf), R.drawable.ic_category_pdf));
            categoryOptions.add(createOptionWithId(100));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_image), R.drawable.ic_category_imgage));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_video), R.drawable.ic_category_video));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_music), R.drawable.ic_category_music));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_zip), R.drawable.ic_category_zip));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_epub), R.drawable.ic_category_epub));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_apk), R.drawable.ic_category_apk));
            categoryOptions.add(createOptionWithId(200));
            categoryOptions.add(createOptionWithId(200));
            categoryOptions.add(createOptionWithId(100));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_special), R.drawable.ic_category_special));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_qikan), R.drawable.ic_category_qikan));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_newspaper), R.drawable.ic_category_newspaper));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_note), R.drawable.ic_category_note));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_topic), R.drawable.ic_category_topic));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_tiku), R.drawable.ic_category_tiku));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_other), R.drawable.ic_category_other));
        } else {
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_image), R.drawable.ic_category_imgage));
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_music), R.drawable.ic_category_music));
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_video), R.drawable.ic_category_video));
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_document), R.drawable.ic_category_pdf));
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_other), R.drawable.ic_category_other));
        }
        return categoryOptions;
    }


    public final void openAuthUsers(DalneTiaFile1 folder) {
        // Authorization screen for one given folder, with the folder being viewed as its parent.
        UnitCloudAuthUsersActivity.Params params = new UnitCloudAuthUsersActivity.Params();
        params.setParent(currentFolder)
                .setFolder(folder)
                .setFid(fid)
                .setMirrorConfig(mirrorConfig);
        UnitCloudAuthUsersActivity.start(this, params);
    }


    public final CategoryOption createCategoryOption(int gourpId, String title, int icon) {
        CategoryOption categoryOption = new CategoryOption();
        categoryOption.setTitle(title);
        categoryOption.setGroupId(gourpId);
        categoryOption.setIcon(icon);
        return categoryOption;
    }


    public final void openFileList(DalneTiaFile1 folder) {
        // Opens the folder in a new CloudFileListActivity rather than the hub. The passed folder
        // object takes the current folder's share info, and comeFrom is reset to 0 for the child.
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        if(currentFolder!=null){
            folder.setShareInfo(currentFolder.getShareInfo());
        }
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", 0);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("yunPanType", cloudType);
        bundle.putBoolean("isSuperAdmin", isSuperAdmin);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putParcelable("mirrorConfig", mirrorConfig);

        Intent intent = new Intent(getContext(), CloudFileListActivity.class);
        intent.putExtras(bundle);
        // In edit mode the intent is wrapped with the same DataSelector, so picks made in the
        // child screen land in this selection.
        if (editMode == 1) {
            IntentProvider config = new IntentProvider() {

                @Override
                public Intent createIntent() {
                    return intent;
                }
            };
            Intent finalIntent = DataSelector.createIntent(config, dataSelector);
            startActivityForResult(finalIntent, 20738);
        } else {
            startActivityForResult(intent, 20738);
        }
    }


    public final void updateTitleDrawable(int parcelableFile) {
        // Mode 0 shows a down arrow and makes the title clickable, 1 shows an up arrow while the
        // category panel is open, and any other value (initView passes -1 for shared content)
        // clears both. Only the top level gets an arrow; inside a folder the title is inert.
        if (titleClickAble == 1) {
            // titleClickAble 1 clears the arrow but leaves any earlier click listener in place.
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (currentFolder == null) {
                if (parcelableFile == 0) {
                    toolbar.getTitleView().setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getActivity(), 8));
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else if (parcelableFile == 1) {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                    toolbar.getTitleView().setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getActivity(), 8));
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else {
                    toolbar.getTitleView().setOnClickListener(null);
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                toolbar.getTitleView().setOnClickListener(null);
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }


    public final void openResourcePage() {
        // Outside edit mode this opens the resource library; in edit mode it opens the resource
        // selector so resources can be picked; other editMode values do nothing.
        if (editMode == 0) {
            Intent intent = new Intent(getActivity(), ResourceActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", args);
            startActivity(intent);
        }else  if(editMode == 1){
            openResourceSelector();
        }
    }


    public final CategoryOption createOptionWithId(int optionId) {
        // An entry with an option id only, no title or icon, placed between category groups.
        CategoryOption option = new CategoryOption();
        option.setOptionId(optionId);
        return option;
    }


    public final void openFile(DalneTiaFile1 dalneTiaFile) {
        WebAppLauncher.launchWithTitle(getContext(), dalneTiaFile.getName(), dalneTiaFile.getFilepath());
    }



    public final String mapCategoryType(String category) {
        // Compares against localized labels, so the input must be the display text shown in the
        // panel. Some labels map to other names: music to audio, zip to rar, apk to
        // installpackage, special to subject, qikan to mag, tiku to ti. Unmatched text falls back
        // to all.
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_all))) {
            return Category.all.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_image))) {
            return Category.image.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_music))) {
            return Category.audio.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_video))) {
            return Category.video.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_document))) {
            return Category.doc.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_other))) {
            return Category.other.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_ppt))) {
            return Category.ppt.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_word))) {
            return Category.word.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_excel))) {
            return Category.excel.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_pdf))) {
            return Category.pdf.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_zip))) {
            return Category.rar.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_epub))) {
            return Category.epub.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_apk))) {
            return Category.installpackage.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_special))) {
            return Category.subject.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_qikan))) {
            return Category.mag.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_newspaper))) {
            return Category.newspaper.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_note))) {
            return Category.note.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_topic))) {
            return Category.topic.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_tiku))) {
            return Category.ti.name();
        }
        return Category.all.name();
    }


    public final DalneTiaFile1 parseFolderJson(String json) {
        // Returns the "data" object only when "result" is true; malformed JSON or a false result
        // gives null. checkShareExpired uses it and keeps currentFolder when null comes back.
        try {
            JSONObject object = new JSONObject(json);
            boolean result = object.optBoolean("result", false);
            if (result) {
                JSONObject jsonObject = object.optJSONObject("data");
                if (jsonObject != null) {
                    return JsonUtils.fromJson(jsonObject.toString(), DalneTiaFile1.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public int getFirstFileIndex() {
        // Index at which uploaded files are inserted. For [folder, folder, file] the loop stops at
        // the file and returns 2. With no file firstFileIndex stays 0, so [folder, folder, folder]
        // returns 0, except that ten folders, the last at index 9, return 10.
        if (fileList.isEmpty()) {
            return 0;
        }
        int firstFolderIndex = 0;
        int firstFileIndex = 0;
        for (DalneTiaFile1 file : fileList) {
            if (!file.isIsfile()) {
                firstFolderIndex = fileList.indexOf(file);
            }
            if (file.isIsfile()) {
                firstFileIndex = fileList.indexOf(file);
                break;
            }
        }
        // just past the last folder when it sits at index 9
        int index = ++firstFolderIndex;
        if (index == 10) {
            return index;
        }
        return firstFileIndex;
    }


    /**
     * Returns whatever JsonUtils yields for the text, possibly null.
     */
    public final CloudBaseResponse parseBaseResponse(String result) {
        return JsonUtils.fromJson(result, CloudBaseResponse.class);
    }


    public final SwipeMenuItem createMenuItem(String text, int bgColor) {
        // Width is the label's measured width at 16sp plus 24dp. For a label measuring 96 px on a
        // 3x screen, 24dp is 72 px and the item is 168 px wide; the height fills the row.
        paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
        int defaultWidth = (int) paint.measureText(text);
        int padding = (int) DimensionUtils.dpToPx(getContext(), 24);
        int minWidth = defaultWidth + padding;
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(bgColor)
                .setText(text)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(minWidth)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    }


    public final CloudListResponse parseListResponse(String result) {
        // Runs inside the response converter of the list calls. Each file is stamped with its
        // parent folder, a parentPath JSON holding its own objectId, cfid (folder resid or "0"),
        // the account puid, cloudType and the mirror fields. Any exception is printed and the
        // response is returned as far as it got.
        CloudListResponse listResponse = JsonUtils.fromJson(result, CloudListResponse.class);
        if (listResponse != null) {
            try {
                if (listResponse.getData() != null) {
                    String folderId = currentFolder == null ? "0" : currentFolder.getResid();
                    for (DalneTiaFile1 file : listResponse.getData()) {
                        JSONObject object = new JSONObject();
                        object.put("objectId", file.getObjectId());
                        // 极速班类型转换
                        if (StringUtils3.isEqual(file.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                            // SPEED_CLASS files become COLLECT_CLASS entries whose extinfo holds a
                            // Resource with a web content block, so they open and submit like
                            // collected resources.
                            Resource resource = new Resource();
                            resource.setCataid("100000015");
                            String filepath = file.getFilepath();
                            // The key is the MD5 hex of filepath with one trailing slash dropped,
                            // so "x/y/" and "x/y" give the same key.
                            String key = filepath.lastIndexOf("/") == (filepath.length() - 1) ? Md5Util.md5Hex(filepath.substring(0, filepath.length() - 1)) : Md5Util.md5Hex(filepath);
                            resource.setKey(key);
                            ResWeb resWeb = new ResWeb();
                            resWeb.setResTitle(file.getName());
                            resWeb.setResUrl(file.getFilepath());
                            resWeb.setToolbarType(2);
                            resWeb.setResLogo("https://images.example/res/images/app/vclass/cover150.png");
                            resource.setContent(JsonUtils.toJson(resWeb));
                            file.setExtinfo(JsonUtils.toJson(resource));
                            file.setFiletype("COLLECT_CLASS");
                        }
                        if (currentFolder == null) {
                            file.setParentPath(object.toString());
                            // At the top level the root folder is created here on first use, so it
                            // exists before onListLoaded runs.
                            if (rootFolder == null) {
                                createRootFolder(listResponse.getCurDir());
                            }
                            file.setParent(rootFolder);
                            file.setCfid(folderId);
                            file.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
                            file.setCloudType(cloudType);
                            if (mirrorMode == 1) {
                                file.setIsMirror(1);
                                file.setFid(mirrorConfig.getFid());
                                file.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
                            } else {
                                file.setIsMirror(0);
                            }
                        } else {
                            file.setParentPath(object.toString());
                            file.setParent(currentFolder);
                            file.setCfid(folderId);
                            file.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
                            file.setCloudType(cloudType);
                            if (mirrorMode == 1) {
                                file.setIsMirror(1);
                                file.setFid(mirrorConfig.getFid());
                                file.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
                            } else {
                                file.setIsMirror(0);
                            }
                        }
                    }
                    // Steps for page 1 only: add the share-to-me entry and cache the page.
                    if (currentPage == 1) {
                        // Outside the unit cloud at the top level, a positive shareCount adds the
                        // share-to-me entry at index 0 unless the selection rules ask for original
                        // data; hasShareFolder is set in both cases.
                        if (currentFolder == null && isNotUnitCloud() && listResponse.getShareCount() > 0) {
                            hasShareFolder = true;
                            DalneTiaFile1 shareToMeFolder = createShareToMeFolder("");
                            if (listResponse.getData() != null) {
                                if (!needOriginalData()) {
                                    listResponse.getData().add(0, shareToMeFolder);
                                }

                                listResponse.setData(listResponse.getData());
                            }
                        }
                        // Cached after the share-to-me entry has been added, so a later cache read
                        // includes it.
                        CloudFileRepository.getInstance(getContext()).saveCloudFiles(
                                AccountManager.getInstance().getAccount().getPuid(), cloudType,
                                folderId, listResponse.getData());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listResponse;
    }


    public final String joinAllResIds() {
        // Joins each row's resid with commas and no trailing comma: resids a, b, c give "a,b,c";
        // an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fileList.size(); i++) {
            if (i == fileList.size() - 1) {
                sb.append(fileList.get(i).getResid() + "");
            } else {
                sb.append(fileList.get(i).getResid() + ",");
            }
        }
        return sb.toString();
    }



    public final UnitCloudSaveResponse parseSaveResult(String result) {
        return JsonUtils.fromJson(result, UnitCloudSaveResponse.class);
    }


    public final String joinResIds(List<DalneTiaFile1> dalneTiaFiles){
        // Same joining as joinAllResIds over the given list; used for the save request.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dalneTiaFiles.size(); i++) {
            DalneTiaFile1 dalneTiaFile = dalneTiaFiles.get(i);
            if (i == dalneTiaFiles.size() - 1) {
                sb.append(dalneTiaFile.getResid() + "");
            } else {
                sb.append(dalneTiaFile.getResid() + ",");
            }
        }
        return sb.toString();
    }


    public final void openFileViewerPage(){
        // Folder id is the current folder, else the root folder, else "0". Outside the unit cloud
        // a read-write shared folder uses the share upload URL with its share id and other folders
        // the folder upload URL; the unit cloud adds fid. Each builder is given 100.
        String folderId = currentFolder == null ? rootFolder==null?"0":rootFolder.getResid() : currentFolder.getResid();
        String url = "";
        WebViewerParams webViewerParams = new WebViewerParams();
        if(isNotUnitCloud()){
           if(DalneTiaFileUtils.isSharedRwFolder(currentFolder)){
              url = DalneTiaUrls.getShareUploadKeyUrl(
                      MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()),
                      currentFolder.getResid(), currentFolder.getShareInfo().getRw().getShareid(),
                      100);
           }else{
               url = DalneTiaUrls.getFolderUploadKeyUrlForDomain(
                       MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()),
                       folderId, 100);
           }

        }else{
            url = DalneTiaUrls.getFolderUploadKeyUrlWithFid(
                    MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()),
                    folderId, 100,
                    fid);
        }
        // No page opens when no URL was built.
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent,20627);
    }


    public void search(String keyword) {
        // A new keyword restarts at page 1; the same keyword keeps pageNum, which load-more relies
        // on.
        if (!StringUtils3.isEqual(searchKeyword, keyword)) {
            pageNum = 1;
        }
        searchKeyword = keyword;
        adapter.setComeFrom(comeFrom);
        adapter.setSearchKeyword(searchKeyword);
        // The adapter gets the keyword even when it is empty, but no request is sent then.
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }

        String url;
        if (isNotUnitCloud()) {
            int chooseResource = 1;
            // chooseResource defaults to 1; in edit mode cloud selection rules may set it.
            if (editMode == 1 && dataSelector != null && dataSelector.getRules() instanceof CloudSelectRules) {
                chooseResource = ((CloudSelectRules) dataSelector.getRules()).getChooseResource();
            }
            // At the top level or in my own share the search is by name within that folder; in any
            // other personal folder it is within its share, using the share id; the unit cloud
            // searches with fid.
            if (currentFolder == null
                    || DalneTiaFileUtils.isOwnedShare(currentFolder)) {
                url = DalneTiaUrls.getSearchByNameUrl(AccountManager.getInstance().getAccount().getPuid(), keyword, 100, pageNum, currentFolder == null ? "0" : currentFolder.getResid(),chooseResource);
            } else {
                url = DalneTiaUrls.getShareSearchByNameUrl(AccountManager.getInstance().getAccount().getPuid(), keyword, currentFolder.getShareInfo().getShareid(), 100, pageNum, currentFolder == null ? "0" : currentFolder.getResid(),chooseResource);
            }
        } else {
            url = DalneTiaUrls.getSarepanSearchUrl(AccountManager.getInstance().getAccount().getPuid(), keyword, 100, pageNum, fid);
        }

        ResponseConverter<CloudListResponse> converter = new ResponseConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody body) throws IOException {
                return CloudFragment.parseFileList(CloudFragment.this, body.string());
            }
        };

        DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(converter)
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);

        // Results are parsed by parseListResponse and handled by onLoadStateChanged.
        dalneTiaApi.fetchCloudListByUrl(url).observe(this, resource -> onLoadStateChanged(resource));
    }


    public final List<Object> getSelectedItems() {
        // Needs dataSelector, which exists only in edit mode.
        return dataSelector.getItems();
    }


    public final void showUploadMenu() {
        String upload = getContext().getString(R.string.cloud_upload_file);
        String pcUpload = getContext().getString(R.string.cloud_pc_upload);
        String newDir = getContext().getString(R.string.create_folder);
        String batchEdit = getContext().getString(R.string.common_batch_edit);
        String share = getContext().getString(R.string.share_person_list);
        String personalUpload = getContext().getString(R.string.personal_cloud_upload);
        String personalTransfer = getContext().getString(R.string.personal_cloud_transfer);
        String masterAuth = getContext().getString(R.string.unit_cloud_auth_setting);
        String personalAddRecent = getContext().getString(R.string.personal_cloud_add_recent);
        String createResource = getContext().getString(R.string.create_resource);
        String downloadCenter = getContext().getString(R.string.cloud_down_center);
        String recycleStation = getContext().getString(R.string.cloud_recycling_station);
        // Outside the unit cloud the menu opens only once a root or current folder exists, so
        // before the first top-level load nothing appears.
        if (isNotUnitCloud()) {

            if (rootFolder != null || currentFolder != null) {
                List<String> menus = new ArrayList<>();
                if (category == null || StringUtils3.isEqual(category, Category.all.name())) {
                    menus.add(upload);
                    menus.add(pcUpload);
                    menus.add(newDir);
                }
                if (!DalneTiaFileUtils.isSharedRwNotOwner(currentFolder)&&mirrorConfig.getIsMirror()!=1) {
                    menus.add(createResource);
                }
                if (!fileList.isEmpty()) {
                    if (DalneTiaFileUtils.isSharedRwNotOwner(currentFolder) || DalneTiaFileUtils.isSharedRwSubItem(currentFolder)) {
                        if (pageIndex == 1 || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getCreator())) {
                            menus.add(batchEdit);
                        }
                    } else {
                        menus.add(batchEdit);
                        menus.add(downloadCenter);
                        menus.add(recycleStation);
                    }
                    if (currentFolder != null) {
                        menus.add(personalAddRecent);
                    }
                }
                // The share-person entry goes to the owner of a read-write shared folder root, and
                // also appears when pageIndex is 1; the contains check keeps it from appearing
                // twice.
                if (DalneTiaFileUtils.isSharedRwFolderRoot(currentFolder) && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getShareInfo().getOwner())) {
                    menus.add(share);
                }
                if (pageIndex == 1 && !menus.contains(share)) {
                    menus.add(share);
                }
                // rootFolder is created only while currentFolder is null, so this branch applies
                // inside sub-folders, adding add-to-recent when not already there, and transfer.
                if (rootFolder == null && !fileList.isEmpty() && !DalneTiaFileUtils.isSharedRwNotOwner(currentFolder)) {
                    if (!menus.contains(personalAddRecent)) {
                        menus.add(personalAddRecent);
                    }
                    menus.add(personalTransfer);
                }
                toolbar.showMenu(toolbar.getRightAction2(), menus,moreMenuListener);
            }
        } else {
            // Unit cloud: the upload entries need userAuth upload 1 and new folder needs create 1;
            // with no userAuth yet, all four are offered.
            List<String> menus = new ArrayList<>();
            if (userAuth != null) {
                if (userAuth.getUpload() == 1) {
                    menus.add(upload);
                    menus.add(pcUpload);
                    menus.add(personalUpload);
                }
                if (userAuth.getCreate() == 1) {
                    menus.add(newDir);
                }
            } else {
                menus.add(upload);
                menus.add(pcUpload);
                menus.add(personalUpload);
                menus.add(newDir);
            }
            // Authorization settings appear only at a root whose resid is "0" and only for a super
            // admin.
            if (rootFolder != null && "0".equals(rootFolder.getResid()) && isSuperAdmin) {
                menus.add(masterAuth);
            }

            toolbar.showMenu(toolbar.getRightAction2(), menus,moreMenuListener);
        }
    }



    public final int getMaxSelectCount() {
        // Returns the rule's max count when the rules are CloudSelectRules, else 10; rules with a
        // max of 3 give 3.
        return dataSelector.getRules() instanceof CloudSelectRules ? dataSelector == null || dataSelector.getRules() == null ? 10 : dataSelector.getRules().getMaxCount() : 10;
    }


    public final void showSaveAllMenu() {
        String saveAll = getContext().getString(R.string.cloud_save_all);
        List<String> menus = new ArrayList<>();
        menus.add(saveAll);
        toolbar.showMenu(toolbar.getRightAction2(), menus,moreMenuListener);
    }


    public final String joinFolderResIds(List<DalneTiaFile1> files) {
        // Joins folder resids only; files get no entry. [file x, folder a, folder b] gives "a,b".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            DalneTiaFile1 file = files.get(i);
            if (!file.isIsfile()) {
                if (i == files.size() - 1) {
                    builder.append(file.getResid() + "");
                } else {
                    builder.append(file.getResid() + ",");
                }
            }
        }
        return builder.toString();
    }


    public final void previewImage(DalneTiaFile1 item) {
        // The viewer list holds image rows only, so position counts images, not rows: for [doc,
        // img1, img2], tapping img2 opens at 1. The tapped item is matched by objectId.
        ArrayList<TopicImage> images = new ArrayList<>();
        int position = 0;
        for (DalneTiaFile1 f : fileList) {
            if (DalneTiaFileUtils.isImageCloudFile(f)) {
                TopicImage importantImage = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                ImageObject imageObject = new ImageObject();
                config.setEdit(1);
                imageObject.setNeedLoadUrl(1);
                imageObject.setPreviewName(f.getName());
                imageObject.setObjectId(f.getObjectId());
                imageObject.setResId(f.getResid());
                importantImage.setImageObject(imageObject);
                config.setShowOpt(1);
                config.setJustShowOriginImg(1);
                importantImage.setConfig(config);
                importantImage.setImgUrl(f.getPreviewUrl());
                images.add(importantImage);
                if (Objects.equals(item.getObjectId(), f.getObjectId())) {
                    position = images.indexOf(importantImage);
                }
            }
        }
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), images, position, true);
    }


    public final List<String> getSupportedSuffixes() {
        // Outside edit mode, or without cloud rules, an empty list is returned. Otherwise it is
        // the rule's support list with the subscribe-cloud list appended, so [pdf] and [mp4] give
        // [pdf, mp4].
        List<String> exp = new ArrayList<>();
        if(editMode==1&&dataSelector!=null&&dataSelector.getRules() instanceof CloudSelectRules){

            List<String> subscribeCloudSupportExt=((CloudSelectRules)dataSelector.getRules()).getSubscribeCloudSupportExp()==null?new ArrayList<>():((CloudSelectRules)dataSelector.getRules()).getSubscribeCloudSupportExp();
            List<String> supContext=((CloudSelectRules)dataSelector.getRules()).getSupportExp()==null?new ArrayList<>():((CloudSelectRules)dataSelector.getRules()).getSupportExp();
            supContext=supContext==null?new ArrayList<>():supContext;
            if (subscribeCloudSupportExt!=null){
                supContext.addAll(subscribeCloudSupportExt);
            }
            return supContext;
        }
        return exp;
    }


    public final void removeFile(DalneTiaFile1 file) {
        // Removes the first row whose resid matches; updateEmptyState runs even when no row
        // matched.
        Iterator<DalneTiaFile1> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 item = iterator.next();
            if (StringUtils3.isEqual(file.getResid(), item.getResid())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyState();
    }


    public final void onListLoaded(CloudListResponse response) {
        // Common end of the folder loaders. Page 1 clears the list; each file gets its parent;
        // fewer than 100 files end load-more while a full page moves currentPage on; rows already
        // listed and unsupported suffixes are dropped before appending; then owners, durations,
        // empty state and toolbar are refreshed.
        try {
            if (response.getResult()) {
                if (currentPage == 1) {
                    fileList.clear();
                    if (currentFolder == null) {
                        loadShareOwnerInfo();
                    }
                }
                List<DalneTiaFile1> files = response.getData();
                // On a top-level response with no root yet, the root folder is built from curDir
                // and listed as the first row.
                if (currentFolder == null && rootFolder == null) {
                    createRootFolder(response.getCurDir());
                    rootFolder.setShareInfo(response.getShareInfo());
                    fileList.add(rootFolder); // 文件列表：添加当前目录
                } else {
                    if (currentFolder != null) {
                        currentFolder.setShareInfo(response.getShareInfo());
                    }
                }
                for (DalneTiaFile1 file : files) {
                    JSONObject object = new JSONObject();
                    object.put("objectId", file.getObjectId());
                    if (currentFolder == null) {
                        file.setParentPath(object.toString());
                        file.setParent(rootFolder);
                    } else {
                        file.setParentPath(object.toString());
                        file.setParent(currentFolder);
                    }

                    if (mirrorMode == 1) {
                        file.setIsMirror(1);
                        file.setFid(mirrorConfig.getFid());
                        file.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
                    } else {
                        file.setIsMirror(0);
                    }
                }
                // Example: 100 items on page 1 set currentPage to 2 and keep load-more on; 37
                // items leave it at 1 and end load-more.
                if (files.size() < 100) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    currentPage++;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }

                // Incoming rows whose resid is already listed are dropped, so a page fetched twice
                // adds nothing.
                removeDuplicateFiles(files);
                filterBySuffix(files);
                fileList.addAll(files); // 列表添加文件内容
                adapter.notifyDataSetChanged();
                loadShareOwnerInfo();
                loadResourceInfo();
                updateEmptyState();
                updateToolbar();
            } else {
                // A false result toasts its message and either closes the screen or shows the
                // error state.
                handleListError(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public final void updateEmptyState() {
        // Runs the load-more footer check and the toolbar refresh first, then chooses between the
        // list and the empty views.
        updateLoadMoreFooter();
        updateToolbar();
        emptyView.setVisibility(View.GONE);
        // Search and shared-content modes, and the recycle bin, hide the search bar whether or not
        // rows exist; elsewhere it is shown.
        if (fileList == null || fileList.isEmpty()) {
            // 全局搜索(20497)和分享列表(20498)不显示搜索栏
            if (comeFrom == COME_FROM_PERSONAL_CLOUD || comeFrom == 20498) {
                searchBar.hide();
            } else {
                if (isRecycleBin(currentFolder)) {
                    searchBar.hide();
                } else {
                    searchBar.show();
                }
            }
            // In edit mode the no-selectable-file tip shows instead of the empty view.
            if(editMode==1){
                contentView.setVisibility(View.VISIBLE);
            }else{
                emptyView2.setVisibility(View.VISIBLE);

                if (comeFrom == COME_FROM_PERSONAL_CLOUD) {
                    // 云盘全局搜索，无搜索内容
                    titleView.setText(R.string.search_none);
                } else if (comeFrom == 20498
                        || isRecycleBin(currentFolder)) {
                    // 空共享文件，或空回收站：提示暂无共享文件
                    titleView.setText(R.string.no_share_file_tip);
                } else {
                    // Unit cloud users with neither open nor create permission see the no-access
                    // text.
                    if (userAuth != null && userAuth.getOpen() == 0 && userAuth.getCreate() == 0) {
                        titleView.setText(R.string.no_auth_cloud_file_tip);
                    } else {
                        titleView.setText(R.string.no_cloud_file_tip);
                    }
                }
            }
        } else {
            if (comeFrom == COME_FROM_PERSONAL_CLOUD || comeFrom == 20498) {
                searchBar.hide();
            } else {
                if (isRecycleBin(currentFolder)) {
                    searchBar.hide();
                } else {
                    searchBar.show();
                }
            }
            contentView.setVisibility(View.GONE);
            emptyView2.setVisibility(View.GONE);
        }
    }


    public final void onSearchLoaded(CloudListResponse response) {
        // Search pages: page 1 clears the list, a full page of 100 moves pageNum on, and a false
        // result only toasts its message.
        if (response.getResult()) {
            List<DalneTiaFile1> files = response.getData();
            if (pageNum == 1) {
                fileList.clear();
            }

            if (files.size() < 100) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageNum++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            removeDuplicateFiles(files);
            filterBySuffix(files);
            fileList.addAll(files); // 列表添加文件内容
            adapter.notifyDataSetChanged();
            loadResourceInfo();
            updateEmptyState();
        } else {
            CxToast.makeText(getContext(), response.getMsg()).show();
        }
    }


    public final void checkShareExpired() {

        try {
            if (!DalneTiaFileUtils.isSharedRwSubItem(currentFolder) && System.currentTimeMillis() > currentFolder.getShareInfo().getRw().getEndTime()) {
                ResponseConverter<DalneTiaFile1> converter = new ResponseConverter<DalneTiaFile1>() {
                    @Override
                    public DalneTiaFile1 convert(ResponseBody body) throws IOException {
                        return CloudFragment.parseFolder(CloudFragment.this, body.string());
                    }
                };

                DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder()
                        .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                        .setJsonConverter(converter)
                        .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                        .create(DalneTiaApi.class);
                dalneTiaApi.updateShareCode(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getShareInfo().getShareid())
                        .observe(this, new Observer<Resource2<DalneTiaFile1>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<DalneTiaFile1> ar) {
                                // The spinner shows only on the first folder page.
                                if (ar.isLoading()) {
                                    // show loading
                                    if (CloudFragment.getCurrentPage(CloudFragment.this) == 1) {
                                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                                    } else {
                                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                                    }
                                } else if (ar.isSuccess()) {
                                    Object data = ar.data;
                                    if (data != null) {
                                        CloudFragment.setCurrentFolder(CloudFragment.this, (DalneTiaFile1) data);
                                    }
                                } else {
                                    ar.isError();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public final void updateDurations(List<DalneTiaFile1> files) {
        // Copies durations from server entries onto rows with the same resid; every pair is
        // compared, so the work grows with both list sizes. Null or empty input changes nothing
        // and skips the redraw.
        if (files == null || files.isEmpty()) {
            return;
        }
        for (DalneTiaFile1 f : files) {
            for (DalneTiaFile1 file : fileList) {
                if (Objects.equals(f.getResid(), file.getResid())) {
                    file.setDuration(f.getDuration());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    public void updateToolbar() {
        // Browsing mode; the recycle bin shows only the list/grid toggle.
        if (editMode == 0) {
            if (isRecycleBin(currentFolder)) {
                // 回收站页面：隐藏“...”，展示“列表/网格”
                toolbar.getRightAction2().setVisibility(View.GONE);
                if (actionMode == 0) {
                    toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_icon_list_2_grid, 0, 0, 0);
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                } else if (actionMode == 1) {
                    toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_icon_grid_2_list, 0, 0, 0);
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                }
            } else {
                // Personal side: updateToolbarActions may hide actions first, then the branches
                // below set icons and visibility by location.
                if (isNotUnitCloud()) {
                    updateToolbarActions();
                    if (currentFolder == null) {
                        // 根目录
                        updateTitleDrawable(0);
                        toolbar.getRightAction2().setActionIcon(toolbar.getIconMore());
                        toolbar.getRightAction2().setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setVisibility(View.GONE);
                    } else {
                        // Normal folders show the more button and the list/grid toggle; shared
                        // content shows a share icon and hides the more button for the share owner
                        // when rows exist.
                        if (comeFrom != 20498) {
                            toolbar.getRightAction2().setActionIcon(toolbar.getIconMore());
                            toolbar.getRightAction2().setVisibility(View.VISIBLE);
                            if (actionMode == 0) {
                                toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_icon_list_2_grid, 0, 0, 0);
                                toolbar.getRightAction().setVisibility(View.VISIBLE);
                            } else if (actionMode == 1) {
                                toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_icon_grid_2_list, 0, 0, 0);
                                toolbar.getRightAction().setVisibility(View.VISIBLE);
                            }
                        } else {
                            toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
                            toolbar.getRightAction().setVisibility(View.VISIBLE);

                            toolbar.getRightAction2().setVisibility(View.VISIBLE);
                            toolbar.getRightAction2().setActionIcon(toolbar.getIconMore());
                            if (fileList != null && !fileList.isEmpty()) {

                                if ((currentFolder.getShareInfo() != null && StringUtils3.isEqual(currentFolder.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid()))) {
                                    toolbar.getRightAction2().setVisibility(View.GONE);
                                } else {
                                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    toolbar.setOnActionClickListener(toolbarActionListener);
                } else {
                    toolbar.getRightAction2().setActionIcon(toolbar.getIconMore());
                    toolbar.getRightAction().setVisibility(View.GONE);
                    toolbar.setOnActionClickListener(toolbarActionListener);
                    if (userAuth != null) {
                        // && binds tighter than ||, so this reads (open and upload) or create:
                        // open 1, upload 0, create 1 shows the button.
                        if (userAuth.getOpen() != 0 && userAuth.getUpload() != 0 || userAuth.getCreate() != 0) {
                            toolbar.getRightAction2().setVisibility(View.VISIBLE);
                        } else {
                            toolbar.getRightAction2().setVisibility(View.GONE);
                        }
                    } else {
                        toolbar.getRightAction2().setVisibility(View.GONE);
                    }
                }

            }

        } else {
            // Edit mode turns the more action into a confirm button: the comment_ok text alone in
            // grey with nothing selected, or followed by the count in parentheses, such as "(3)",
            // in blue.
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // getString and getResources need the fragment to be attached.
            if (CloudFragment.this.isAdded()) {
                if (getSelectedItems().isEmpty()) {
                    toolbar.getRightAction2().setText(getString(R.string.comment_ok));
                    toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.normal_gray));
                } else {
                    toolbar.getRightAction2().setText(getString(R.string.comment_ok) + "(" + getSelectedItems().size() + ")");
                    toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.blue_0099ff));
                }
                toolbar.setOnActionClickListener(toolbarActionListener);
            }
        }

    }


    public final void onShareLoaded(CloudListResponse response) {
        // Shared-content pages: page 1 clears the list, and a full page of 100 moves listPage on;
        // after appending, durations, empty state and toolbar are refreshed.
        if (response.getResult()) {
            List<DalneTiaFile1> files = response.getData();
            if (listPage == 1) {
                fileList.clear();
            }
            if (files.size() < 100) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                listPage++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }

            removeDuplicateFiles(files);
            filterBySuffix(files);
            fileList.addAll(files);
            adapter.notifyDataSetChanged();
            loadResourceInfo();
            updateEmptyState();
            updateToolbar();
        } else {
            handleListError(response);
        }
    }



    public final void refreshList() {
        // Reloads from page 1 through the same dispatch as a first load.
        loadData(true);
    }


    public final boolean containsSuffix(List<String> exps, String suffix) {
        // Exact, case-sensitive match, so "PDF" does not match "pdf"; a null suffix matches only a
        // null entry.
        for (String item : exps) {
            if (Objects.equals(suffix, item)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Despite its name, this removes the file from the selection. The comparator returns 0 only
     * for DalneTiaFile1 objects with equal resid and 1 otherwise, so it works only as an equality
     * test.
     */
    public final void selectItem(DalneTiaFile1 file) {
        dataSelector.removeItem(file, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof DalneTiaFile1 && o2 instanceof DalneTiaFile1) {
                    if (!Objects.equals(((DalneTiaFile1) o1).getResid(), ((DalneTiaFile1) o2).getResid())) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return 1;
                }
            }
        });
    }


    public final boolean containsRecycleBin(List<DalneTiaFile1> list) {
        // Tests for the -1000 resid given to the share-to-me entry.
        for (DalneTiaFile1 file : list) {
            if ("-1000".equals(file.getResid())) {
                return true;
            }
        }
        return false;
    }



    public final void showActionMenu() {
        // In edit mode a tap with nothing selected is ignored. When any folder is selected,
        // requestFolderShare runs first for those folders and its callback submits or forwards; a
        // selection of files only is submitted at once. Outside edit mode a menu opens.
        if (editMode == 1) {
            List<Object> items = getSelectedItems();
            if (items.isEmpty()) {
                return;
            }
            List<DalneTiaFile1> files = new ArrayList<>();
            for (Object object : items) {
                if (object instanceof DalneTiaFile1 && !((DalneTiaFile1) object).isIsfile()) {
                    files.add((DalneTiaFile1) object);
                }
            }
            if (!files.isEmpty()) {
                requestFolderShare(files);
            } else {
                submitSelection();
            }
        } else {
            if (comeFrom == 20498) {
                showSaveAllMenu();
            } else {
                showUploadMenu();
            }
        }
    }



    public final void initLoadMore() {
        // The footer serves as footer view and load-more view, both reporting to loadMoreListener;
        // it stays hidden until updateLoadMoreFooter finds the list longer than the screen.
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }



    public final boolean isRecycleBin(DalneTiaFile1 folder) {
        // Tests the -1000 resid, the one given to the share-to-me entry.
        return folder != null && StringUtils3.isEqual("-1000", folder.getResid());
    }


    public final void showFolderPicker() {
        // On a pick at the top level with a target that is my share, the root is saved into it.
        // Inside a folder, a target that is not shared receives the current folder through
        // saveFolderToShare, a shared one through saveFolderToDisk. A top-level pick of any other
        // target, or a cancel, does nothing.
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 parent, DalneTiaFile1 target) {
                if (CloudFragment.getCurrentFolder(CloudFragment.this) == null && DalneTiaFileUtils.isOwnedShare(parent)) {
                    CloudFragment.moveToFolder(CloudFragment.this, CloudFragment.getRootFolder(CloudFragment.this), parent);
                } else if (CloudFragment.getCurrentFolder(CloudFragment.this) != null) {
                    if (DalneTiaFileUtils.isNotShared(parent)) {
                        CloudFragment.moveToFolder(CloudFragment.this, CloudFragment.getCurrentFolder(CloudFragment.this), parent);
                    } else {
                        CloudFragment.this.copyShareFolder(parent, CloudFragment.getCurrentFolder(CloudFragment.this));
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * Called on a tick, on a single-choice file tap before submitSelection, and on folder taps
     * when folders are selectable; the max count is not checked here.
     */
    public final void replaceFileInSelection(DalneTiaFile1 file) {
        // The comparator returns 0 only for two DalneTiaFile1 items with equal resid, so at most
        // one entry per resid is matched; any other pairing compares as different.
        this.dataSelector.addItem(file, new Comparator<Object>() {
            public int compare(Object item1, Object item2) {
                if (item1 instanceof DalneTiaFile1 && item2 instanceof DalneTiaFile1) {
                    if (!Objects.equals(((DalneTiaFile1) item1).getResid(), ((DalneTiaFile1) item2).getResid())) {
                        return 1;
                    }
                    return 0;
                }
                return 1;
            }
        });
    }


    public final boolean isNotUnitCloud() {
        // True for every cloud type but the unit cloud.
        return this.cloudType != CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }



    public final void moveFile(DalneTiaFile1 targetFolder, DalneTiaFile1 parent) {
        // Saves targetFolder into parent through DalneTiaSaver and toasts its message whatever the
        // result code.
        DalneTiaSaver.getInstance(getContext()).saveFolderToShare(getContext(), parent, targetFolder, new DalneTiaSaver.SaveCallback() {
            @Override
            public void onResult(int code, String message) {
                CxToast.makeText(CloudFragment.this.getContext(), message).show();
            }
        });
    }


    public final void resetSelection() {
    }


    public final boolean isSelected(DalneTiaFile1 file) {
        // Matches DalneTiaFile1 entries by resid; Resource entries never match.
        for (Object item : this.dataSelector.getItems()) {
            if (!(item instanceof Resource) && item instanceof DalneTiaFile1
                    && StringUtils3.isEqual(file.getResid(), ((DalneTiaFile1) item).getResid())) {
                return true;
            }
        }
        return false;
    }


    public final void copyShareFolder(DalneTiaFile1 targetFolder, DalneTiaFile1 parent) {
        // Saves through saveFolderToDisk and toasts the message whatever the code.
        DalneTiaSaver.getInstance(getContext()).saveFolderToDisk(getContext(), targetFolder, parent, new DalneTiaSaver.SaveCallback() {
            @Override
            public void onResult(int code, String message) {
                CxToast.makeText(CloudFragment.this.getContext(), message).show();
            }
        });
    }


    public final void addToFavorites() {
        // Adds the folder being viewed to recently used. The observer toasts success for 1 and
        // already-added for 2, and stays silent for other values; the application context is kept
        // for those toasts.
        if (this.currentFolder == null) {
            return;
        }
        Resource folderResource = DalneTiaFileUtils.toFolderResource(this.currentFolder);
        final Context appContext = getContext().getApplicationContext();
        RecentManager.getInstance().getTopSignLiveData(appContext, folderResource).observe(CloudFragment.this, new Observer<Integer>() {
            public void onChanged(@Nullable Integer res) {
                if (res != null) {
                    if (res.intValue() == 1) {
                        CxToast.makeText(appContext, "添加成功").show();
                    } else if (res.intValue() == 2) {
                        CxToast.makeText(appContext, "已经加为常用了").show();
                    }
                }
            }
        });
    }


    public final void saveFilesToFolder(List<DalneTiaFile1> files) {
        // 没有选择 路径，默认保存到根目录下
        String group = this.currentFolder == null ? "0" : this.currentFolder.getResid();
        // The current puid is sent both as source and as target user, with the destination group
        // and fid. On a true result, an empty failure list shows the server message and a
        // non-empty one a partial-failure notice, then the list reloads from page 1; a false
        // result only toasts.
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).setJsonConverter(new ResponseConverter<UnitCloudSaveResponse>() {
            @Override
            public UnitCloudSaveResponse convert(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                return CloudFragment.parseSaveResponse(CloudFragment.this, json);
            }
        }).build(MirrorUtil.resolveYunPanBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).saveSarepanResources(AccountManager.getInstance().getAccount().getPuid(), joinResIds(files), AccountManager.getInstance().getAccount().getPuid(), group, this.fid).observe(CloudFragment.this, new androidx.lifecycle.Observer<Resource2<UnitCloudSaveResponse>>() {
            public void onChanged(@Nullable Resource2<UnitCloudSaveResponse> res) {
                if (res.isLoading()) {
                    if (CloudFragment.getCurrentPage(CloudFragment.this) == 1) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    }
                } else if (res.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    if (res.data != null) {
                        if (res.data.getResult()) {
                            List<SaveFailedResponse> data = res.data.getData();
                            if (data == null || data.isEmpty()) {
                                CxToast.makeText(CloudFragment.this.getContext(), res.data.getMsg()).show();
                            } else {
                                CxToast.makeText(CloudFragment.this.getContext(), "部分文件保存失败").show();
                            }
                            CloudFragment.reloadAfterSave(CloudFragment.this, true);
                        } else {
                            CxToast.makeText(CloudFragment.this.getContext(), res.data.getMsg()).show();
                        }
                    }
                } else if (res.isError()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }


    public final void openBatchEdit() {
        // Batch edit receives the rows without the -2000 and -1000 entries, the current or root
        // folder, and the mirror settings; its list comes back under 20628.
        Intent intent = new Intent(getContext(), CloudBatchEditActivity.class);
        intent.putExtra("params", new CloudBatchEditActivity.Params().setFolder(this.currentFolder == null ? this.rootFolder : this.currentFolder).setYunPanType(this.cloudType).setFid(this.fid).setMirrorConfig(this.mirrorConfig).setList(getNonSpecialFiles()));
        startActivityForResult(intent, 20628);
    }


    public final void applyLayoutMode() {
        // Only sub-folders switch layouts; the top level keeps the linear list set in initView.
        if (this.currentFolder != null) {
            if (this.actionMode == 1) {
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                // 0 is GAP_HANDLING_NONE, so spans are not rebalanced on their own; the scroll
                // listener invalidates span assignments when scrolling stops.
                manager.setGapStrategy(0);
                this.recyclerView.setLayoutManager(manager);
                if (this.gridDecoration != null) {
                    this.recyclerView.removeItemDecoration(this.gridDecoration);
                }
                GridLayoutItemDecoration decoration = new GridLayoutItemDecoration(getContext(), R.drawable.item_divider_white);
                this.gridDecoration = decoration;
                this.recyclerView.addItemDecoration(decoration);
                this.recyclerView.invalidateItemDecorations();
            } else {
                if (this.gridDecoration != null) {
                    this.recyclerView.removeItemDecoration(this.gridDecoration);
                }
                this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            updateToolbar();
            this.adapter.setActionMode(this.actionMode);
            // Setting the adapter again after the layout manager change makes every row bind
            // afresh in the new mode.
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }
    }


    public final boolean isChapterSelectable(String courseId, String chapterId) {
        // True only when the two ids are equal, the id is in the supported list, and rules allow
        // chapter content (no cloud rules, or containZTChapter not 0). Rules with containZTChapter
        // 0 give false for any id.
        boolean exp;
        List<String> subscribeSupport = getSubscribeSupportList();
        if (this.dataSelector == null || !(this.dataSelector.getRules() instanceof CloudSelectRules) || ((CloudSelectRules) this.dataSelector.getRules()).getContainZTChapter() != 0) {
            exp = true;
        } else {
            exp = false;
        }
        if (!Objects.equals(courseId, chapterId) || !subscribeSupport.contains(courseId) || !exp) {
            return false;
        }
        return true;
    }


    public final void shareCurrentFolder() {
        // The list holds the current folder, null at the top level, and is used only when a share
        // must be requested.
        List<DalneTiaFile1> files = new ArrayList<>();
        files.add(this.currentFolder);
        // 1.共享文件夹 不请求， 直接 发送
        if (this.comeFrom == 20498) {
            if (this.currentFolder != null && this.currentFolder.getShareInfo() != null) {
                openFolderShare(this.currentFolder.getShareInfo());
            }
        } else if (this.folderShare != null) {
            openFolderShare(this.folderShare);
        } else {
            // 2.个人云和单位云 请求接口获取 分享链接
            requestFolderShare(files);
        }
    }


    public final void unshareFile(DalneTiaFile1 item) {
        // Sends cancelTop for the item within the current folder, or "0" at the top level; the
        // message is toasted when a body arrives, and a true result reloads from page 1.
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).build(MirrorUtil.resolveYunPanBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).cancelTop(AccountManager.getInstance().getAccount().getPuid(), item.getResid(), this.currentFolder == null ? "0" : this.currentFolder.getResid()).observe(CloudFragment.this, new androidx.lifecycle.Observer<Resource2<CloudBaseResponse>>() {
            public void onChanged(@Nullable Resource2<CloudBaseResponse> res) {
                if (res.isLoading()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                } else if (res.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    if (res.data != null) {
                        CxToast.makeText(CloudFragment.this.getContext(), res.data.getMsg()).show();
                        if (res.data.getResult()) {
                            CloudFragment.refreshFiles(CloudFragment.this, true);
                        }
                    }
                } else if (res.isError()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }


    public final void openFolderShare(FolderShare folderShare2) {
        // Forwards a source of type 38 built from currentFolder, so these two fields are
        // overwritten for just this call.
        FolderShare oldShare = this.currentFolder.getShareInfo();
        String oldResType = this.currentFolder.getRestype();
        this.currentFolder.setShareInfo(folderShare2);
        this.currentFolder.setRestype(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_FOLDER.name());
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(38);
        sourceData.setDalneTiaFile(this.currentFolder);
        sourceData.setUser(AccountManager.getInstance().getAccount());
        ForwardAttachmentFactory.startForwardSingle(getContext(), sourceData);
        // Both fields are restored after forwarding, so the new share and restype do not stay on
        // currentFolder.
        if (this.currentFolder != null) {
            this.currentFolder.setShareInfo(oldShare);
            this.currentFolder.setRestype(oldResType);
        }
    }


    public final void toggleActionMode() {
        // Flips between list (0) and grid (1), stores the choice per account, and posts an event
        // so every registered CloudFragment reads the stored mode again and lays out anew.
        if (this.actionMode == 0) {
            this.actionMode = 1;
        } else {
            this.actionMode = 0;
        }
        SpUtils.putInt(getContext(), "cloud_belrafen_", "action_mode_" + AccountManager.getInstance().getAccount().getPuid(), this.actionMode);
        EventBus.getDefault().post(new EmptyPlaceholder());
        applyLayoutMode();
    }


    public final void showDeleteDialog(final DalneTiaFile1 dalneTiaFile1) {
        CustomerDialog deleteDialog = new CustomerDialog(getContext());
        String message = getResources().getString(R.string.cloud_delete);
        if (dalneTiaFile1.getShareInfo() != null && DalneTiaFileUtils.isSharedRwFolderOwnedByMe(dalneTiaFile1)) {
            message = getResources().getString(R.string.cloud_delete_personal_share);
        }
        deleteDialog.addMessage(message);
        deleteDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDialog.setPositiveButton(getResources().getString(com.gartetor.R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CloudFragment.this.deleteFileRemote(dalneTiaFile1);
            }
        });
        deleteDialog.show();
    }


    public final void reportIllegalFiles(final List<Object> fileList2) {
        // Only video, Office document, audio and image files that are not collected resources are
        // reported, by name and objectId; nothing is sent when none qualify.
        List<IllegalParams> illegalParamsList = new ArrayList<>();
        for (Object o : fileList2) {
            if (o instanceof DalneTiaFile1) {
                DalneTiaFile1 file = (DalneTiaFile1) o;
                if (!DalneTiaFileUtils.isCollectClass(file)) {
                    if (DalneTiaFileUtils.isVideoCloudFile(file) || DalneTiaFileUtils.isOfficeDocument(file) || DalneTiaFileUtils.isAudioCloudFile(file) || DalneTiaFileUtils.isImageCloudFile(file)) {
                        IllegalParams illegalParams = new IllegalParams();
                        illegalParams.setFileName(file.getName());
                        illegalParams.setObjectId(file.getObjectId());
                        illegalParamsList.add(illegalParams);
                    }
                }
            }
        }
        if (!CommonUtils2.anyCollectionEmpty(illegalParamsList)) {
            // 上传 非法参数
            IllegalParamsUploader.getInstance().reportIllegalParams(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), illegalParamsList);
        }
    }


    public final boolean isShareOwner() {
        // True only for a read-write shared folder owned by me according to DalneTiaFileUtils, and
        // then when role is 1 or the share owner is this account.
        boolean owner = false;
        if (DalneTiaFileUtils.isSharedRwFolderOwnedByMe(this.currentFolder)) {
            if (this.role == 1) {
                return true;
            }
            if (this.currentFolder != null && this.currentFolder.getShareInfo() != null && Objects.equals(this.currentFolder.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid())) {
                owner = true;
            }
        }
        return owner;
    }


    public final void openFileSelector() {
        // Default options; the picked files come back under 20626 and go to the upload screen.
        SelectOptions selectOptions = new SelectOptions();
        startActivityForResult(FilesIntents.newFilesIntent(getContext(), selectOptions), 20626);
    }


    public final void loadData(boolean reload) {
        // 加载 搜索结果
        if (this.comeFrom == COME_FROM_PERSONAL_CLOUD) {
            search(this.searchKeyword);
        } else if (this.comeFrom == 20498) {
            refreshSharedFolders(reload);
        } else {
            loadByType(reload);
        }
    }


    public final void showInviteDialog() {
        // Needs a folder with read-write share info; a missing part throws inside the try and is
        // printed, and no dialog shows.
        if (this.currentFolder == null) {
            return;
        }
        try {
            InviteCodeDialog inviteDialog = new InviteCodeDialog(getContext());
            inviteDialog.showInvite(this.currentFolder.getName(), this.currentFolder.getShareInfo().getRw().getInviteCode(), this.currentFolder.getShareInfo().getRw().getJoinpage());
            inviteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void openDocumentList(String type) {
        // Inside a folder, mode and folderId go on the intent directly, and share folders add
        // shareId; at the top level they go into the bundle with the root resid. putExtras merges
        // both into the same extras.
        Intent intent = new Intent(this.getContext(), CloudCategoryListActivity.class);

        Bundle argument = new Bundle();

        argument.putString("documentType", type);

        argument.putInt("yunPanType", cloudType);

        argument.putString("fid", fid);

        if (currentFolder != null) {
            if (currentFolder.getShareInfo() != null) {
                // 云分享文件夹，根据文件类型分类
                intent.putExtra("mode", 3);
                intent.putExtra("shareId", currentFolder.getShareInfo().getShareid());
                intent.putExtra("folderId", currentFolder.getResid());
            } else {
                // 普通文件夹， 只能在当前目录下 查询
                intent.putExtra("mode", 0);
                intent.putExtra("folderId", currentFolder.getResid());
            }
        } else {
            argument.putInt("mode", 0);
            argument.putString("folderId", rootFolder.getResid());
        }

        argument.putParcelable("mirrorConfig", this.mirrorConfig);
        intent.putExtras(argument);
        startActivityForResult(intent, 20741);
    }


    public final void loadByType(boolean isRefresh) {
        // The unit cloud fetches permissions first, and the listing starts from their callback;
        // the other types list folders straight away.
        if (!isNotUnitCloud()) {
            loadUnitFolders(isRefresh);
            return;
        }
        loadFolder(isRefresh);
    }


    public final void showEmptyOrError() {
        // With nothing listed the reload view appears; with rows present the failure is shown in
        // the load-more footer and the rows stay.
        if (this.fileList.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.setOnClickListener(this.clickListener);
        } else {
            this.recyclerView.loadMoreError(0, "加载出错了!");
            this.loadMoreFooter.showLoadError();
            updateLoadMoreFooter();
        }
    }


    /**
     * Starts the album picker with the camera allowed, no count limit (Integer.MAX_VALUE) and
     * MEDIA URIs; picks come back under 20632.
     */
    public final void openAlbumSelector() {
        // open AlbumSelector
        AlbumSelector.newBuilder().selectMode(0).useCamera(true).selectedMaxCount(Integer.MAX_VALUE).uriMode(AlbumSelector.UriMode.MEDIA).startWithFragment(this, 20632);
    }


    public final void requestFolderShare(List<DalneTiaFile1> files) {
        // Asks for a share of the folders among files, with the fixed values SHARE_APP, VT_FOREVER
        // and USER_PAN.
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).setJsonConverter(new ResponseConverter<CloudFolderShareResponse>() {
            @Override
            public CloudFolderShareResponse convert(ResponseBody responseBody) throws IOException {
                return JsonUtils.fromJson(responseBody.string(), CloudFolderShareResponse.class);
            }
        }).build(MirrorUtil.resolveYunPanBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).createFolderShare(AccountManager.getInstance().getAccount().getPuid(), joinFolderResIds(files), "SHARE_APP", "VT_FOREVER", "USER_PAN").observe(CloudFragment.this, new androidx.lifecycle.Observer<Resource2<CloudFolderShareResponse>>() {
            public void onChanged(@Nullable Resource2<CloudFolderShareResponse> res) {
                if (res.isLoading()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                } else if (res.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    // A null body is ignored; a failed result shows its message.
                    if (res.data == null) {
                        return;
                    }
                    if (!res.data.getResult()) {
                        CxToast.makeText(CloudFragment.this.getContext(), res.data.getMsg()).show();
                        return;
                    }
                    CloudFragment.setFolderShare(CloudFragment.this, res.data.getData());
                    // With exactly one item selected, the share is copied onto every listed folder
                    // and the selection is submitted; with more, the share is forwarded instead.
                    if (CloudFragment.getSelectedCount(CloudFragment.this) == 1) {
                        for (Object file : CloudFragment.getFileList(CloudFragment.this)) {
                            if (file instanceof DalneTiaFile1) {
                                DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) file;
                                if (!dalneTiaFile1.isIsfile()) {
                                    dalneTiaFile1.setShareInfo(CloudFragment.getFolderShare(CloudFragment.this));
                                }
                            }
                        }
                        CloudFragment.this.submitSelection();
                        return;
                    }
                    CloudFragment.this.openFolderShare(CloudFragment.getFolderShare(CloudFragment.this));
                } else if (res.isError()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }


    public final boolean needsEmptyView() {
        // True in edit mode on the personal side at the top level when the rules choose resources,
        // and when browsing the personal side at the top level outside search and shared content;
        // false otherwise.
        if (isNotUnitCloud() && this.editMode == 1 && this.dataSelector != null && this.dataSelector.getRules() != null && (this.dataSelector.getRules() instanceof CloudSelectRules) && ((CloudSelectRules) this.dataSelector.getRules()).getChooseResource() == 1 && this.currentFolder == null) {
            return true;
        }
        if (!isNotUnitCloud() || this.editMode != 0 || this.comeFrom == COME_FROM_PERSONAL_CLOUD || this.comeFrom == 20498 || this.currentFolder != null) {
            return false;
        }
        return true;
    }


    public final void selectCloudFiles() {
        // Opens the cloud picker service with up to 10 items, the local supported catalog ids and
        // original data, then saves the picked cloud files into the folder being viewed.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(10);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        rules.setNeedOriginalData(1);
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromFragment(this, rules).observe(CloudFragment.this, new androidx.lifecycle.Observer<List<Object>>() {
            public void onChanged(@Nullable List<Object> fileList) {
                if (fileList != null) {
                    List<DalneTiaFile1> cloudFileList = new ArrayList<>();
                    // Only DalneTiaFile1 entries are kept; other selected types are dropped
                    // before onFilesChosen.
                    for (Object item : fileList) {
                        if (item instanceof DalneTiaFile1) {
                            cloudFileList.add((DalneTiaFile1) item);
                        }
                    }
                    CloudFragment.onFilesChosen(CloudFragment.this, cloudFileList);
                }
            }
        });
    }


    public final void handleListError(CloudListResponse response) {
        // The message is toasted first; new codes 200004, 200019 and 200007 close the activity,
        // any other shows the error state.
        CxToast.makeText(getContext(), response.getMsg()).show();
        if (response.getNewCode() == 200004 || response.getNewCode() == 200019
                || response.getNewCode() == 200007) {
            getActivity().finish();
        } else {
            showEmptyOrError();
        }
    }


    public final void openSharePersonList() {
        Intent mIntent = new Intent(getContext(), CloudSharePersonListActivity.class);
        mIntent.putExtra("folder", this.currentFolder);

        mIntent.putExtra("mirrorConfig", this.mirrorConfig);
        mIntent.putExtra("role", this.role);
        startActivity(mIntent);
    }


    /**
     * 进入选择文件库选择文件
     */
    public final void openResourceSelector() {
        // maxCount defaults to 100 and resource folders are not selectable unless cloud rules say
        // otherwise.
        boolean resourceFolder = false;
        int maxCount = 100;
        List<String> sources = new ArrayList<>();
        if (dataSelector != null && dataSelector.getRules() != null && dataSelector.getRules() instanceof CloudSelectRules) {
            CloudSelectRules rules = (CloudSelectRules) dataSelector.getRules();
            maxCount = dataSelector.getRules().getMaxCount();
            List<String> subscribeSupportList = rules.getSubscribeSupportExp();
            resourceFolder = rules.isResourceFolderSelectable();
            if (null != subscribeSupportList) {
                sources.addAll(subscribeSupportList);
            }
        }
        if(sources.isEmpty()){
            // default resource libraries offered when the rules name none
            sources.add("100000001");
            sources.add("100000006");
            sources.add("100000017");
            sources.add("100000019");
            sources.add("100000018");
            sources.add("100000020");
            sources.add("100000021");
            sources.add("100000015");
            sources.add("100000028");
            sources.add("100000022");
            sources.add("100000026");
            sources.add("100000023");
        }
        // The selector id ties the picker to this DataSelector; an empty id is passed when there
        // is none.
        Intent intent = ResourceSelectorFragment.buildIntent(
                getContext(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                resourceFolder,
                maxCount,
                sources,
                dataSelector == null ? "" : dataSelector.getSelectorId()
        );
        if (intent != null) {
            startActivityForResult(intent, 20739);
        }
        // The callback is installed after the activity is started; it dispatches the selector's
        // results when picks come back.
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
    }


    public final void loadCloudList(int cloudType) {
        // Reads the cached list for the folder, "0" at the top level, first; a non-empty cache
        // replaces fileList. On page 1 a network load follows, chosen by folder kind and cloud
        // type.
        String id = currentFolder != null ? currentFolder.getResid() : "0";
        CloudFileRepository.getInstance(getContext())
                .getCloudFiles(AccountManager.getInstance().getAccount().getPuid(), cloudType, id)
                .observe(this, new androidx.lifecycle.Observer<List<DalneTiaFile1>>() {
                    @Override
                    public void onChanged(@Nullable List<DalneTiaFile1> dalneTiaFile10s) {
                        if (null != dalneTiaFile10s && !dalneTiaFile10s.isEmpty()) {
                            CloudFragment.this.fileList.clear();
                            CloudFragment.this.fileList.addAll(dalneTiaFile10s);
                        }
                        if (CloudFragment.getCurrentPage(CloudFragment.this) == 1) {
                            if (DalneTiaFileUtils.isSharedRwFolder(CloudFragment.getCurrentFolder(CloudFragment.this))) {
                                CloudFragment.refreshFiles(CloudFragment.this, true);
                            } else {
                                if (cloudType == CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal() || cloudType == CLOUD_TYPE.TYPE_MIRROR_PERSONAL_CLOUD.ordinal()) {
                                    CloudFragment.fetchPage(CloudFragment.this, 1, false);
                                } else if (cloudType == CLOUD_TYPE.TYPE_SHARE_FOLDER.ordinal()) {
                                    CloudFragment.loadSharePage(CloudFragment.this, 1, false);
                                    CloudFragment.this.loadUserAuth();
                                } else if (cloudType == CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal()) {
                                    CloudFragment.loadPageWithCache(CloudFragment.this, 1, false);
                                }
                            }
                        }
                    }
                });
    }


    public final void showCategoryPanel() {
        // Up arrow while the panel is open; choosing an item or dismissing the panel brings the
        // down arrow back.
        updateTitleDrawable(1);
        final CategoryOptionsPanel categoryOptionsPanel = new CategoryOptionsPanel(cloudType);
        categoryOptionsPanel.setOnItemOperateListener(new CategoryOptionsPanel.OnItemOperateListener() {
            @Override
            public void onItemOperate(String item, CategoryOptionsPanel.OptionsAdapter optionAdapter) {
                CloudFragment.setTitleDrawableMode(CloudFragment.this, 0);
                optionAdapter.notifyDataSetChanged();
                CloudFragment.openCategory(CloudFragment.this, item);
                categoryOptionsPanel.hidePanel();
            }
        });
        categoryOptionsPanel.setWindowDismissListener(new CategoryOptionsPanel.OnWindowDismissListener() {
            @Override
            public void onWindowDismiss() {
                CloudFragment.setTitleDrawableMode(CloudFragment.this, 0);
            }
        });
        categoryOptionsPanel.show(getActivity(), toolbar, getCategoryOptions(), "");
    }


    public final void openVideoSelector() {
        // Compression and the size limit are turned off for the picked video, whose path comes
        // back under 37001.
        Intent intent = new Intent(getContext(), VideoSelectActivity.class);
        intent.putExtra("Meizu", 3);
        intent.putExtra("compress", false);// 取消视频的压缩
        intent.putExtra("limitVideoSize", false);// 取消视频的大小限制
        startActivityForResult(intent, 37001);
    }


    //加载文件列表
    public final void loadPersonalFiles(int p, boolean showLoading) {
        // Only a fragment with comeFrom 1 reads addrec and chooseResource from cloud rules, and
        // original-data rules force chooseResource to 1. The top-level folder id here is an empty
        // string, not "0". Pages hold 100 entries.
        int page = p;
        int chooseResource = 1;
        int addrec = 0;
        if (comeFrom == 1 && dataSelector != null && dataSelector.getRules() instanceof CloudSelectRules) {
            addrec = ((CloudSelectRules) dataSelector.getRules()).getAddRec();
            chooseResource = ((CloudSelectRules) dataSelector.getRules()).getChooseResource();
            if (((CloudSelectRules) dataSelector.getRules()).getNeedOriginalData() == 1) {//返回原始数据
                chooseResource = 1;
            }
        }
        String folderId = currentFolder == null ? "" : currentFolder.getResid();
        RetrofitProvider.createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return CloudFragment.parseFileList(CloudFragment.this, bodyString);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .listMyDirAndFiles(AccountManager.getInstance().getAccount().getPuid(), folderId, page, 100, addrec, chooseResource)
                .observe(this, cloudListResponse -> handleListState(showLoading, cloudListResponse));
    }


    public final void loadFolderDetail() {
        // The recycle bin is listed with "0", like the top level.
        String fid = "0";
        if (currentFolder != null && !isRecycleBin(currentFolder)) {
            fid = currentFolder.getResid();
        }
        CloudListApi.getInstance()
                .listFolders(fid, mirrorConfig)
                .observe(this, cloudListResponse -> {
                    handleFolderListState(cloudListResponse);
                });
    }


    public final void showMoreMenu() {
        // Anchored to the right toolbar action; each choice opens a picker or a category list.
        FileTypePopup popup = new FileTypePopup(getActivity(), toolbar.getRightAction());
        popup.showFileTypePopup();
        popup.setOptionListener(new FileTypePopup.FileTypeListener() {
            @Override
            public void onVideoSelected() {
                CloudFragment.showVideoFiles(CloudFragment.this);
            }

            @Override
            public void onAllSelected() {
                CloudFragment.showAllFiles(CloudFragment.this);
            }

            @Override
            public void onPictureSelected() {
                CloudFragment.showPictureFiles(CloudFragment.this);
            }

            @Override
            public void onDocumentSelected() {
                CloudFragment.openCategory(CloudFragment.this, "document");
            }

            @Override
            public void onMusicSelected() {
                CloudFragment.openCategory(CloudFragment.this, "music");
            }
        });
    }


    public final void initView(View view) {
        // set title bar
        toolbar = view.findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        toolbar.getLeftAction().setContentDescription(getResources().getString(R.string.accessibility_back_content_description));

        // At the top level the title is the personal cloud name, or for the unit cloud the given
        // title or its default; inside a folder it is the folder name.
        if (currentFolder == null) {
            if (isNotUnitCloud()) {
                toolbar.getTitleView().setText(getContext().getResources().getString(R.string.cloud_belrafen));
            } else {
                if (CommonUtils2.isNotBlank(title)) {
                    toolbar.getTitleView().setText(title);
                } else {
                    toolbar.getTitleView().setText(getContext().getResources().getString(R.string.cloud_belrafen_unit_share));
                }
            }
        } else {
            toolbar.getTitleView().setText(currentFolder.getName());
        }

        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.reload_view);
        emptyView.setVisibility(View.GONE);

        emptyView2 = view.findViewById(R.id.empty_view);
        titleView = emptyView2.findViewById(R.id.tvNoDataTip);

        contentView = view.findViewById(R.id.tv_select_no_file_tip);
        contentView.setVisibility(View.GONE);
        emptyView2.setVisibility(View.GONE);

        //set RecyclerView
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Swipe menus are attached only for normal browsing.
        if (comeFrom == 0 && editMode != 20498) {
            recyclerView.setSwipeMenuCreator(swipeMenuListener);
            recyclerView.setOnItemMenuClickListener(popupMenuListener);
        }

        // The search bar is a list header, so it scrolls with the rows; tapping it opens the
        // search screen.
        searchBar = new StiffSearchBar(getActivity());
        searchBar.setOnClickListener(clickListener);
        recyclerView.addHeaderView(searchBar);
        if (comeFrom == COME_FROM_PERSONAL_CLOUD) {
            searchBar.hide();
            toolbar.setVisibility(View.GONE);
        } else if (comeFrom == 20498) {
            searchBar.hide();
            toolbar.setVisibility(View.VISIBLE);
            updateTitleDrawable(-1);
        } else {
            searchBar.show();
            updateTitleDrawable(0);
            toolbar.setVisibility(View.VISIBLE);
        }

        initLoadMore();

        recyclerView.setOnItemClickListener(itemTapListener);
        // Any scroll closes an open swipe menu; when scrolling stops, a grid recomputes spans and
        // decorations so rows line up again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                CloudFragment.getRecyclerView(CloudFragment.this).smoothCloseMenu();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                            gridLayoutManager.invalidateSpanAssignments();
                            recyclerView.invalidateItemDecorations();
                        }
                        break;
                }
            }
        });
        recyclerView.setOnItemLongClickListener(itemClickListener);
        adapter = new CloudListAdapter(getContext(), fileList);
        adapter.setItemOperationCallbacks(itemSelectListener);
        // Edit mode under cloud rules passes the choose type, the original-data flag and single
        // choice to the adapter.
        if (editMode == 1 && dataSelector.getRules() instanceof CloudSelectRules) {
            adapter.setChooseType(((CloudSelectRules) dataSelector.getRules()) == null ? 0 : ((CloudSelectRules) dataSelector.getRules()).getChooseSuKe());
            adapter.setShowOriginalData(needOriginalData());
            adapter.setSingleChoose(dataSelector.getRules() != null ? dataSelector.getRules().isSingle() : false);
        }
        adapter.setEditMode(editMode);
        adapter.setSupportedSuffixes(getSupportedSuffixes());
        adapter.setSupportedCataIds(getSubscribeSupportList());
        adapter.setFolderSelectable(folderEnable);
        adapter.setSuperAdmin(isSuperAdmin);
        adapter.setParentFolder(currentFolder);
        recyclerView.setAdapter(adapter);
        // Applies the stored grid mode to sub-folders once the adapter is set.
        applyLayoutMode();
    }


    public final void startFileAction(DalneTiaFile1 dalneTiaFile) {
        // Logs, then opens the edit screen in mode 1 under 20624, whose result onActivityResult
        // does not handle.
        if (isNotUnitCloud()) {
            if (!DalneTiaFileUtils.isOwnedShare(currentFolder)) {
                CloudLogReporter.logEvent6010();
            }
        } else {
            CloudLogReporter.logEvent6025();
        }
        openEditActivity(dalneTiaFile, 1, 20624);
    }


    public final void openRootFolder() {
        // Opens the create-folder screen with no item.
        openEditActivity(null, 0, 20625);
    }


    public final void loadFolder(boolean isResetPage) {
        // The recycle bin reads the cache then the network; a read-write shared folder checks
        // expiry and pages through the share; otherwise cloudType becomes personal or mirror
        // personal, page 1 goes through the cache and later pages straight to the network.
        if (isResetPage) {
            currentPage = 1;
        }
        if (isRecycleBin(currentFolder)) {
            loadCloudList(cloudType);
        } else if (DalneTiaFileUtils.isSharedRwFolder(currentFolder)) {
            checkShareExpired();
            refreshSharedFolders(isResetPage);
        } else {
            if (mirrorMode == 1) {
                cloudType = CLOUD_TYPE.TYPE_MIRROR_PERSONAL_CLOUD.ordinal();
            } else {
                cloudType = CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
            }
            if (currentPage == 1) {
                loadCloudList(cloudType);
            } else {
                loadPersonalFiles(currentPage, true);
            }
        }
    }


    public final void deleteFile(DalneTiaFile1 dalneTiaFile) {
        // Sends setTopFile for the file within the current folder, or "0" at the top level.
        // toggleStick calls it when topsort is 0; a true result reloads from page 1.
        DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        dalneTiaApi.setTopFile(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getResid(), currentFolder == null ? "0" : currentFolder.getResid()).observe(this, new androidx.lifecycle.Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> cloudBaseResponse) {
                if (cloudBaseResponse.isLoading()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                } else if (cloudBaseResponse.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    if (cloudBaseResponse.data != null) {
                        CxToast.makeText(CloudFragment.this.getContext(), cloudBaseResponse.data.getMsg()).show();
                        if (cloudBaseResponse.data.getResult()) {
                            CloudFragment.refreshFiles(CloudFragment.this, true);
                        }
                    }
                } else if (cloudBaseResponse.isError()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                }
            }
        });

    }


    public final void createRootFolder(String id) {
        // objectId is -1 and resid is the given id, or "0" when empty; the name comes from
        // resources, so the fragment must be attached.
        rootFolder = new DalneTiaFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        rootFolder.setPuid(AccountManager.getInstance().getAccount().getPuid());
        if (StringUtils3.isEmpty(id)) {
            id = "0";
        }
        rootFolder.setObjectId("-1");
        rootFolder.setResid(id);
    }


    public final DalneTiaFile1 createShareToMeFolder(String id) {
        // A folder row with resid -1000, the read-write shared folder type and an empty
        // FolderShare, tied to the given id or "0".
        DalneTiaFile1 shareToMeFolder = new DalneTiaFile1();
        shareToMeFolder.setResid("-1000");
        shareToMeFolder.setRestype(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name());
        shareToMeFolder.setShareInfo(new FolderShare());
        shareToMeFolder.setName(getString(R.string.cloud_share_to_me));
        if (StringUtils3.isEmpty(id)) {
            id = "0";
        }
        shareToMeFolder.setCfid(id);
        shareToMeFolder.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
        shareToMeFolder.setCloudType(cloudType);
        shareToMeFolder.setIsfile(false);
        return shareToMeFolder;
    }


    public final void refreshSharedFolders(boolean isResetPage) {
        // Sets cloudType to TYPE_SHARE_FOLDER; page 1 goes through the cache, later pages to the
        // network.
        if (isResetPage) {
            listPage = 1;
        }
        int mlistPage = listPage;
        cloudType = CLOUD_TYPE.TYPE_SHARE_FOLDER.ordinal();
        if (listPage == 1) {
            loadCloudList(cloudType);
        } else {
            loadSharedFolderPage(mlistPage, true);
        }
    }


    public final void loadSharedFolderPage(int p, boolean showLoading) {
        // Mirror settings come from currentFolder rather than mirrorConfig, and the share id is
        // read from currentFolder without a test, so a folder with share info is required.
        int page = p;
        RetrofitProvider.createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor(currentFolder == null ? "" : currentFolder.getFid(), currentFolder == null ? 0 : currentFolder.getIsMirror(), currentFolder == null ? "" : currentFolder.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody body) throws IOException {
                        return CloudFragment.parseFileList(CloudFragment.this, body.string());
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(currentFolder == null ? "" : currentFolder.getFid(), currentFolder == null ? 0 : currentFolder.getIsMirror(), currentFolder == null ? "" : currentFolder.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .getShareContent(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getShareInfo().getShareid(), currentFolder.getResid(), 100, page).observe(this, new androidx.lifecycle.Observer<Resource2<CloudListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudListResponse> cloudListResponseResource) {
                handleListState(showLoading, cloudListResponseResource);
            }
        });
    }


    public final void updateToolbarActions() {
        if (isShareOwner()) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_mamager_qrcode, 0, 0, 0);
            toolbar.getTitleView().setOnClickListener(clickListener);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbar.getTitleView().setOnClickListener(null);

            if (DalneTiaFileUtils.isSharedRwFolderOwnedByMe(currentFolder)) {
                toolbar.getRightAction().setVisibility(View.GONE);
            } else if (fileList == null || fileList.isEmpty()) {
                toolbar.getRightAction2().setVisibility(View.GONE);
            } else if (isNotUnitCloud()) {
                if (DalneTiaFileUtils.isSharedRwNotOwner(currentFolder)) {
                    toolbar.getRightAction().setVisibility(View.GONE);
                } else {
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                }
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }
    }


    public final void handleOptionClick(List<SwipeMenuItem> menuBridges, int position, DalneTiaFile1 dalneTiaFile) {
        // Actions are chosen by label text, so labels must be the same resources swipeMenuListener
        // uses; rename and modify share one handler, and pin and unpin both go to toggleStick.
        SwipeMenuItem item = menuBridges.get(position);
        if (Objects.equals(getString(R.string.unit_auth_title), item.getText())) {
            openAuthUsers(dalneTiaFile);
        } else if (Objects.equals(getString(R.string.common_move), item.getText())) {
            moveFile(dalneTiaFile);
        } else if (Objects.equals(getString(R.string.common_rename), item.getText())
                || Objects.equals(getString(R.string.common_modify), item.getText())) {
            startFileAction(dalneTiaFile);
        } else if (Objects.equals(getString(com.gartetor.R.string.common_delete), item.getText())) {
            showDeleteDialog(dalneTiaFile);
        } else if (Objects.equals(getString(R.string.common_stick), item.getText())) {
            toggleStick(dalneTiaFile);
        } else if (Objects.equals(getString(R.string.common_cancel_stick), item.getText())) {
            toggleStick(dalneTiaFile);
        }
    }


    public final void toggleStick(DalneTiaFile1 dalneTiaFile) {
        // topsort 0 goes through deleteFile, any other value through unshareFile.
        if (dalneTiaFile.getTopsort() == 0) {
            deleteFile(dalneTiaFile);
        } else {
            unshareFile(dalneTiaFile);
        }
    }


    public final void submitSelection() {
        // The confirm action is disabled before the throttle check, so taps during the throttle
        // window are blocked too.
        toolbar.getRightAction().setEnabled(false);
        toolbar.getRightAction().setClickable(false);
        if (CommonUtils2.isClickThrottled()) return;
        toolbar.getRightAction().setClickable(false);
        toolbar.getRightAction().setEnabled(false);
        List<Object> list = dataSelector.getItems();
        List<Object> mlist = new ArrayList<>();
        // With original-data rules the items go out unchanged; otherwise collected resources are
        // replaced by the Resource in their extinfo, and other files and Resource items are kept.
        if (dataSelector.getRules() instanceof CloudSelectRules) {
            if (((CloudSelectRules) dataSelector.getRules()).getNeedOriginalData() == 1) {//返回原始数据
                mlist.addAll(list);
            } else {
                for (Object object : list) {
                    if (object instanceof DalneTiaFile1) {
                        if (DalneTiaFileUtils.isCollectClass((DalneTiaFile1) object)) {
                            Resource resource = JsonUtils.fromJson(((DalneTiaFile1) object).getExtinfo(), Resource.class);
                            mlist.add(resource);
                        } else {
                            mlist.add(object);
                        }
                    } else if (object instanceof Resource) {
                        mlist.add(object);
                    }
                }
            }
        }
        // Reports the raw items, then replaces the selection with the converted list and
        // dispatches it to the waiting caller.
        reportIllegalFiles(list);
        dataSelector.clear();
        dataSelector.addItems(mlist, null);
        DataSelector.dispatchResult(dataSelector);
    }


    public final void openCreateSubject() {
        // The root resid is used first, then the current folder's, else an empty id.
        Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
        intent.putExtra("type", 30720);
        String id = "";
        if (null != rootFolder) {
            id = rootFolder.getResid();
        } else if (null != currentFolder) {
            id = currentFolder.getResid();
        }
        intent.putExtra("folderResId", id);
        startActivity(intent);
    }


    public final void loadUnitFolders(boolean isResetPage) {
        // Sets the unit cloud type and fetches permissions; the listing starts in the permission
        // callback.
        if (isResetPage) {
            currentPage = 1;
        }
        cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
        loadUserAuth(isResetPage);
    }


    /**
     * 批量获取资料详情
     */
    public final void loadResourceInfo() {
        // Asks for details only of video and audio rows whose duration is 0 or less; with none, no
        // request is sent. Returned durations are copied onto rows by resid.
        Map<String, String> params = new HashMap<>();
        String resArray = buildFileJson();
        if (CommonUtils2.isBlank(resArray)) {
            return;
        }
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("resArray", resArray);
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody value) throws IOException {
                        String responseStr = value.string();
                        return JsonUtils.fromJson(responseStr, CloudListResponse.class);
                    }
                })
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .getResourceInfo(params)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                            return;
                        } else if (apiResponse.isSuccess()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                CloudFragment.this.updateDurations(apiResponse.data.getData());
                            }
                        } else if (apiResponse.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        }

                    }
                });
    }


    public final void reload(boolean refresh) {
        // Page 1 goes through the cache and the network for the cloud type; later pages go to the
        // unit cloud listing.
        CloudLogReporter.logEvent6018();
        int page = currentPage;
        if (page == 1) {
            loadCloudList(cloudType);
        } else {
            loadFilePage(page, true);
        }
    }


    public final void addEditedFile(DalneTiaFile1 editFile) {
        // The new item appears as the first row.
        fileList.add(0, editFile);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }


    public final void removePersonalFile(DalneTiaFile1 dalneTiaFile) {
        // A file uploaded by this account is deleted with deleteResources; anything else is
        // detached from its share by removeOtherFile.
        if (StringUtils3.isEqual(dalneTiaFile.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody value) throws IOException {
                            String responseStr = value.string();
                            return CloudFragment.this.parseBaseResponse(responseStr);
                        }
                    })
                    .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .deleteResources(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getResid())
                    .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                            // The spinner is not shown while this request loads.
                            if (apiResponse.isLoading()) {
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            } else if (apiResponse.isSuccess()) {
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                                if (apiResponse.data != null && apiResponse.data.getResult()) {
                                    CloudFragment.handleDeleteSuccess(CloudFragment.this, dalneTiaFile);
                                }
                            } else if (apiResponse.isError()) {
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            removeOtherFile(dalneTiaFile);
        }
    }


    public final void loadFilePage(int page, boolean showLoading) {
        // Unit cloud page of 100 for the folder, "0" at the top level, with fid, parsed by
        // parseListResponse. A false result only toasts, a true one goes to onListLoaded, and a
        // failed call shows the error state.
        DalneTiaFile1 folder = currentFolder;
        String folderId = folder == null ? "0" : folder.getResid();
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody value) throws IOException {
                        String responseStr = value.string();
                        return CloudFragment.this.parseListResponse(responseStr);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .listSarepanFiles(AccountManager.getInstance().getAccount().getPuid(), folderId, page, 100, fid)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            if (CloudFragment.getCurrentPage(CloudFragment.this) == 1 && showLoading) {
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                            } else {
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            }
                        } else if (apiResponse.isSuccess()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                if (!apiResponse.data.getResult()) {
                                    CxToast.makeText(CloudFragment.this.getContext(), apiResponse.data.getMsg()).show();
                                } else {
                                    CloudFragment.handleListResponse(CloudFragment.this, apiResponse.data);
                                }
                            }
                        } else if (apiResponse.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            CloudFragment.this.showEmptyOrError();
                        }
                    }
                });
    }


    public final void appendFiles(List<DalneTiaFile1> list) {
        // Appends a page without changing currentPage: parents are set, load-more ends below 100
        // rows, and duplicates and unsupported suffixes are dropped.
        try {
            DalneTiaFile1 folder = currentFolder;
            if (folder == null && rootFolder == null) {
                createRootFolder("");
                resetSelection();
            } else if (folder != null) {
                folder.setShareInfo(folder.getShareInfo());
            }
            for (DalneTiaFile1 file : list) {
                JSONObject object = new JSONObject();
                object.put("objectId", file.getObjectId());
                if (currentFolder == null) {
                    file.setParentPath(object.toString());
                    file.setParent(rootFolder);
                    continue;
                }
                file.setParentPath(object.toString());
                file.setParent(currentFolder);
            }
            if (list.size() < 100) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            removeDuplicateFiles(list);
            filterBySuffix(list);
            fileList.addAll(list);
            adapter.notifyDataSetChanged();
            updateEmptyState();
            updateToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 顶层列表不支持滑动退出
        if (currentFolder == null) {
            swipeBackLayout.setEnableGesture(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 20624) {
            if (requestCode == 20625) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The new item is put at the top.
                    addEditedFile((DalneTiaFile1) data.getParcelableExtra("editItem"));
                }
            } else if (requestCode == 20626) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Result result = (Result) data.getParcelableExtra("result");
                    ArrayList<Uri> fileUriList;
                    if (result != null) {
                        fileUriList = result.getFileUriList();
                    } else {
                        fileUriList = null;
                    }
                    if (fileUriList != null && !fileUriList.isEmpty()) {
                        UploadParams params = new UploadParams();
                        params.setYunPanType(cloudType);
                        params.setFid(fid);
                        params.setMirrorConfig(mirrorConfig);
                        DalneTiaFile1 folder = currentFolder;
                        if (folder != null) {
                            params.setFolderId(folder.getResid());
                            // A folder with share info uploads in mode 3 with its share id; other
                            // folders, and the top level with the root resid, use mode 0.
                            if (currentFolder.getShareInfo() != null) {
                                params.setMode(3);
                                params.setShareId(currentFolder.getShareInfo().getShareid());
                            } else {
                                params.setMode(0);
                            }
                        } else {
                            params.setMode(0);
                            params.setFolderId(rootFolder.getResid());
                        }
                        startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), fileUriList, params),
                                20741);
                    }
                }
            } else if (requestCode == 20741) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList uploadedList = data.getParcelableArrayListExtra("data");
                    if (uploadedList == null) {
                        return;
                    }
                    // Uploaded files go after the leading folders.
                    insertUploadedFiles(uploadedList);
                }
            } else if (requestCode == 20627) {
                // Any result from the PC upload page reloads the list.
                loadData(true);
            } else if (requestCode != 20628 && requestCode != 20629) {
                if (requestCode == 20632) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        AlbumResult result = AlbumSelector.getResult(data);
                        if (!result.getSelectedList().isEmpty()) {
                            CloudFragment fragment = this;
                            handler.postDelayed(() -> fragment.onAlbumResult(result), 200L);
                        }
                    }
                } else if (requestCode == 20633) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        insertUploadedFiles((ArrayList) data.getParcelableArrayListExtra("data"));
                    }
                } else if (requestCode == 37001) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The "video_uri" extra is read as a file path, and the file is uploaded
                        // only if it exists.
                        String videoUri = data.getStringExtra("video_uri");
                        File file = new File(videoUri);
                        if (file.exists()) {
                            uploadUri(Uri.fromFile(file));
                        }
                    }
                } else if (requestCode == 20739) {
                    updateToolbar();
                } else if (requestCode == 20740 && resultCode == Activity.RESULT_OK) {
                    refreshList();
                }
            } else if (resultCode != Activity.RESULT_OK && resultCode == Activity.RESULT_CANCELED && data != null && comeFrom != COME_FROM_PERSONAL_CLOUD) {
                List resultList = data.getParcelableArrayListExtra("list");
                if (resultList == null) {
                    return;
                }
                if (currentFolder == null && isNotUnitCloud() && hasShareFolder && !containsRecycleBin(resultList)) {
                    resultList.add(0, createShareToMeFolder(""));
                }
                fileList.clear();
                fileList.addAll(resultList);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudFragment", container);
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments the field defaults stay, including the unit cloud type.
            currentFolder = (DalneTiaFile1) arguments.getParcelable("folder");
            mirrorConfig = (MirrorConfig) arguments.getParcelable("mirrorConfig");
            editMode = arguments.getInt("editMode", 0);
            folderEnable = arguments.getInt("folderEnable", 0);
            titleClickAble = arguments.getInt("titleClickAble", 0);
            comeFrom = arguments.getInt("comeFrom", 0);
            fid = arguments.getString("fid");
            cloudType = arguments.getInt("yunPanType", CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            title = arguments.getString("title");
            isSuperAdmin = arguments.getBoolean("isSuperAdmin", false);
            // The stored list/grid choice for this account.
            actionMode = SpUtils.getInt(getContext(), "cloud_belrafen_", "action_mode_" + AccountManager.getInstance().getAccount().getPuid(), 0);
            if (editMode == 1) {
                // The selector comes from the host activity's intent. Each change redraws the
                // toolbar count, and the change listener closes the activity.
                DataSelector.observe(dataSelector = DataSelector.fromIntent(getActivity().getIntent(), Object.class), this,
                        new Observer<DataSelector<Object>>() {
                            @Override
                            public void onChanged(@Nullable DataSelector<Object> selector) {
                                CloudFragment.this.updateToolbar();
                            }
                        });
                DataSelector.addListenerTo(this, dataSelector, new DataSelector.ChangeListener() {
                    @Override
                    public void onChanged() {
                        CloudFragment.this.getActivity().finish();
                    }
                });
            }
        }
        MirrorConfig config = mirrorConfig;
        // Without a mirror config the account's fid is used with mirror off; a given config sets
        // mirrorMode.
        if (config == null) {
            mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
        } else {
            mirrorMode = config.getIsMirror();
        }
        DalneTiaFile1 folder = currentFolder;
        // The folder's own mirror flag wins over the config's. A mirror folder needs a fid and a
        // known mirror with a cloud domain, or the activity closes with a toast.
        if (folder != null) {
            int isMirror = folder.getIsMirror();
            mirrorMode = isMirror;
            if (isMirror == 1) {
                mirrorConfig.setIsMirror(isMirror);
                mirrorConfig.setFid(currentFolder.getFid());
                mirrorConfig.setMirrorConfig(CommonUtils2.isEmpty(currentFolder.getMirrorConfig())
                        ? MirrorUtil.buildMirrorJson(currentFolder.getFid()) : currentFolder.getMirrorConfig());
                if (!CommonUtils2.isNotEmpty(currentFolder.getFid())) {
                    CxToast.makeText(getActivity(), "\u6682\u4e0d\u652f\u6301\u6253\u5f00").show();
                    getActivity().finish();
                    NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                            "com.elnoren.mobile.dalnetia.ui.CloudFragment");
                    return view;
                }
                Mirror mirror = MirrorUtil.findMirror(currentFolder.getFid());
                if (mirror == null || !CommonUtils2.isNotEmpty(mirror.getYunPanDomain())) {
                    CxToast.makeText(getActivity(), "\u6682\u4e0d\u652f\u6301\u6253\u5f00").show();
                    getActivity().finish();
                    NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                            "com.elnoren.mobile.dalnetia.ui.CloudFragment");
                    return view;
                }
            }
        }
        // Edit mode, search and the unit cloud start in the list layout.
        if (editMode == 1 || comeFrom == COME_FROM_PERSONAL_CLOUD || !isNotUnitCloud()) {
            actionMode = 0;
        }
        // The parent fragment is cast to CloudListHubFragment, so when present it must be one.
        if ((CloudListHubFragment) getParentFragment() != null) {
            ((CloudListHubFragment) getParentFragment()).addListener(hubChangedListener);
        }
        initView(view);
        SwipeRecyclerView.LoadMoreListener listener = loadMoreListener;
        if (listener != null) {
            listener.onLoadMore();
        }
        (swipeBackLayout = new SwipeBackLayout(getContext())).init();
        // A swipe back acts like the back button.
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                CloudFragment.this.getActivity().onBackPressed();
            }
        });
        View rootView = swipeBackLayout.wrapInLayout(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudFragment");
        return rootView;
    }


    @Override
    public void onDestroy() {
        // currentPage returns to 1, the EventBus registration from onCreateView is undone, and the
        // hub listener is removed.
        super.onDestroy();
        currentPage = 1;
        EventBus.getDefault().unregister(this);
        if ((CloudListHubFragment) getParentFragment() != null) {
            ((CloudListHubFragment) getParentFragment()).removeListener(hubChangedListener);
        }
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudFragment");
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFragment");
    }


    public final void removeOtherFile(DalneTiaFile1 dalneTiaFile) {
        // Logs, then a read-write shared folder is left through removeJoinedShares; any other item
        // is removed from the share through deleteShareResources.
        CloudLogReporter.logEvent6011();
        if (DalneTiaFileUtils.isSharedRwFolder(dalneTiaFile)) {
            unshareFile2(dalneTiaFile);
        } else {
            shareFileToShareFolder(dalneTiaFile);
        }
    }


    /**
     * Fetches the user's rights for the current folder ("0" at the top). It sets the super-admin
     * flag, and the user auth when present, then always loads the file list on success, even when
     * the body is null.
     */
    public final void loadUserAuth(boolean reload) {
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CloudUserAuthResponse>() {
                    @Override
                    public CloudUserAuthResponse convert(ResponseBody value) throws IOException {
                        return JsonUtils.fromJson(value.string(), CloudUserAuthResponse.class);
                    }
                })
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String currentFid = fid;
        DalneTiaFile1 folder = currentFolder;
        api.getSarepanUserAuth(puid, currentFid, folder == null ? "0" : folder.getResid())
                .observe(this, new Observer<Resource2<CloudUserAuthResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUserAuthResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                CloudUserAuthResponse.Data authData = apiResponse.data.getData();
                                if (authData != null) {
                                    CloudFragment.setSuperAdmin(CloudFragment.this, authData.isIsSuperAdmin());
                                    if (authData.getUserAuth() != null) {
                                        CloudFragment.setUserAuth(CloudFragment.this, authData.getUserAuth());
                                        CloudFragment.this.updateToolbar();
                                    }
                                }
                                CloudFragment.getAdapter(CloudFragment.this).setSuperAdmin(CloudFragment.isSuperAdmin(CloudFragment.this));
                            }
                            // Listing continues after the permission call succeeds: page 1 through
                            // the cache, later pages through loadFilePage with the reload flag as
                            // spinner switch.
                            if (CloudFragment.getCurrentPage(CloudFragment.this) == 1) {
                                CloudFragment.this.loadCloudList(CloudFragment.this.cloudType);
                            } else {
                                CloudFragment.loadPageWithCache(CloudFragment.this, CloudFragment.getCurrentPage(CloudFragment.this), reload);
                            }
                        } else if (apiResponse.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        }
                    }
                });
    }


    public final void updateFileName(DalneTiaFile1 editFile) {
        // Renames the first row with the same resid in place.
        for (DalneTiaFile1 file : fileList) {
            if (StringUtils3.isEqual(editFile.getResid(), file.getResid())) {
                file.setName(editFile.getName());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

       
    public final void shareFileToShareFolder(DalneTiaFile1 dalneTiaFile) {
        // The share id comes from the current folder's read-write share, else from the item's own;
        // a missing part throws inside the try and is printed.
        try {
            String resid;
            if (currentFolder != null && currentFolder.getShareInfo() != null) {
                resid = currentFolder.getShareInfo().getRw().getShareid();
            } else {
                resid = dalneTiaFile.getShareInfo().getRw().getShareid();
            }
            RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody body) throws IOException {
                            String res = body.string();
                            return CloudFragment.this.parseBaseResponse(res);
                        }
                    }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).deleteShareResources(AccountManager.getInstance().getAccount().getPuid(), resid, dalneTiaFile.getResid()).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                    if (response.isLoading()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    } else if (response.isSuccess()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        CloudBaseResponse data = response.data;
                        if (null != data && data.getResult()) {
                            CloudFragment.handleDeleteSuccess(CloudFragment.this, dalneTiaFile);
                        }
                    } else {
                        if (response.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void loadUserAuth() {
        // Skipped outside shared folders and in shared-content mode; otherwise the role for the
        // share is fetched and stored by handleUserAuthState.
        if (currentFolder == null || currentFolder.getShareInfo() == null) {
            return;
        }

        if (comeFrom == 20498) {
            return;
        }
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<CloudUserAuthResponse>() {
            @Override
            public CloudUserAuthResponse convert(ResponseBody body) throws IOException {
                String res = body.string();
                return JsonUtils.fromJson(res, CloudUserAuthResponse.class);
            }
        }).addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).getShareFolderUserRole(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getShareInfo().getShareid()).observe(this, new Observer<Resource2<CloudUserAuthResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUserAuthResponse> apiResponse) {
                handleUserAuthState(apiResponse);
            }
        });
    }


    public final void loadShareOwnerInfo() {
        // For each shared folder row, the owner's contact is fetched when the adapter has no entry
        // for that puid, and each found owner is merged into the adapter's map.
        Map<String, Object> ownerInfoHashMap = new HashMap<>();
        for (final DalneTiaFile1 dalneTiaFile : fileList) {
            if (!dalneTiaFile.isIsfile() && dalneTiaFile.getShareInfo() != null) {
                if (CommonUtils2.isNotBlank(dalneTiaFile.getShareInfo().getOwner())) {
                    String key = dalneTiaFile.getShareInfo().getOwner();
                    if (!adapter.getOwnerMap().containsKey(key)) {
                        UserLoadManager.getInstance(getContext()).loadPersonByPuid(dalneTiaFile.getShareInfo().getOwner(), new UserLoadManager.PersonLoadListener() {
                            @Override
                            public void onNotFound() {

                            }

                            @Override
                            public void onFound(ContactPersonInfo personInfo) {
                                // Every found owner is added to one map together with the owners
                                // the adapter already knows, and the whole map replaces the
                                // adapter's, so earlier results are kept.
                                ownerInfoHashMap.putAll(CloudFragment.getAdapter(CloudFragment.this).getOwnerMap());
                                ownerInfoHashMap.put(dalneTiaFile.getShareInfo().getOwner(), personInfo);
                                CloudFragment.getAdapter(CloudFragment.this).setOwnerMap(ownerInfoHashMap);
                                CloudFragment.getAdapter(CloudFragment.this).notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }


    public final void unshareFile2(DalneTiaFile1 dalneTiaFile) {
        // The share id comes from the item's read-write share, or is empty when it has no share
        // info.
        try {
            String resid;
            if (dalneTiaFile.getShareInfo() != null) {
                resid = dalneTiaFile.getShareInfo().getRw().getShareid();
            } else {
                resid = "";
            }

            RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody body) throws IOException {
                            String res = body.string();
                            return CloudFragment.this.parseBaseResponse(res);
                        }
                    }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).removeJoinedShares(AccountManager.getInstance().getAccount().getPuid(), resid).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                    if (response.isLoading()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    } else if (response.isSuccess()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        CloudBaseResponse data = response.data;
                        if (null != data && data.getResult()) {
                            CloudFragment.handleDeleteSuccess(CloudFragment.this, dalneTiaFile);
                        }
                    } else {
                        if (response.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void moveFile(DalneTiaFile1 dalneTiaFile) {
        // Opens the folder chooser for one item. The parent is the item's own parent in search
        // mode, the root at the top level, else the current folder; editMode is passed as mode.
        if (!isNotUnitCloud()) {
            CloudLogReporter.logEvent6024();
        }
        //复制、移动
        Intent intent = new Intent(getContext(), CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<DalneTiaFile1> dalneTiaFileArrayList = new ArrayList<>();
        dalneTiaFileArrayList.add(dalneTiaFile);
        bundle.putParcelableArrayList("moveList", dalneTiaFileArrayList);

        if (comeFrom == COME_FROM_PERSONAL_CLOUD) {
            //来自个人云时
            intent.putExtra("parentItem", dalneTiaFile.getParentFolder());
        } else if (currentFolder == null) {
            intent.putExtra("parentItem", rootFolder);
        } else {
            intent.putExtra("parentItem", currentFolder);
        }
        bundle.putInt("yunPanType", cloudType);
        bundle.putString("fid", fid);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        intent.putExtra("mode", editMode);
        intent.putExtras(bundle);
        startActivityForResult(intent, 20629);
    }


    public final void insertUploadedFiles(ArrayList<DalneTiaFile1> uploadFiles) {
        // Uploaded files go at getFirstFileIndex, after the leading folders.
        int firstFileIndex = getFirstFileIndex();
        fileList.addAll(firstFileIndex, uploadFiles);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }


    @Subscribe
    public void refreshCloudAction(EmptyPlaceholder emptyPlaceholder) {
        actionMode = SpUtils.getInt(getContext(), CLOUD_DISK_PREFIX, "action_mode_" + AccountManager.getInstance().getAccount().getPuid(), 0);
        applyLayoutMode();
    }


    @Subscribe
    public void refreshCloudList(DalneTiaRefreshEvent event) {
        loadData(true);
    }


    @Subscribe
    public void refreshEditFile(DalneTiaRefreshEvent editFileEvent) {
        DalneTiaFile1 dalneTiaFile = editFileEvent.getFile();
        if (dalneTiaFile != null) {
            updateFileName(dalneTiaFile);
        }
    }


    public final void deleteFile3(DalneTiaFile1 dalneTiaFile2) {
        // Unit cloud delete with fid; a true result removes the row locally instead of reloading.
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String res = body.string();
                        return CloudFragment.this.parseBaseResponse(res);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).deleteSarepanResources(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile2.getResid(), fid).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    CloudBaseResponse data = response.data;
                    if (null != data && data.getResult()) {
                        CloudFragment.handleDeleteSuccess(CloudFragment.this, dalneTiaFile2);
                    }
                } else {
                    if (response.isError()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    public final boolean needOriginalData() {
        // True only in edit mode under cloud rules whose needOriginalData is 1.
        boolean needOriginalData = false;
        if (editMode == 1) {
            if (dataSelector != null && dataSelector.getRules() instanceof CloudSelectRules) {
                int needOriginalData1 = ((CloudSelectRules) dataSelector.getRules()).getNeedOriginalData();
                needOriginalData = needOriginalData1 == 1;
            }
        }
        return needOriginalData;
    }


    public final void uploadFiles(List<Uri> uris) {
        // Copies the URIs and starts the upload screen under 20741. A folder with share info
        // uploads in mode 3 with its share id; other folders and the top level use mode 0.
        ArrayList<Uri> uriList = new ArrayList<>(uris);
        UploadParams uploadParams = new UploadParams();
        uploadParams.setYunPanType(cloudType);
        uploadParams.setFid(fid);
        uploadParams.setMirrorConfig(mirrorConfig);
        if (currentFolder != null) {
            uploadParams.setFolderId(currentFolder.getResid());
            if (currentFolder.getShareInfo() != null) {
                uploadParams.setMode(3);
                uploadParams.setShareId(currentFolder.getShareInfo().getShareid());
            } else {
                uploadParams.setMode(0);
            }
        } else {
            uploadParams.setMode(0);
            uploadParams.setFolderId(rootFolder.getResid());
        }
        startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), uriList, uploadParams), 20741);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    public final void openSearch() {
        // Logs per cloud type and opens the search screen as comeFrom 20497 with this fragment's
        // settings; in edit mode the selector travels with the intent. Its result under 20630 is
        // not acted on.
        if (isNotUnitCloud()) {
            CloudLogReporter.logEvent6007();
        } else {
            CloudLogReporter.logEvent6023();
        }
        Intent intent = new Intent(getContext(), CloudSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", currentFolder);
        bundle.putInt("comeFrom", COME_FROM_PERSONAL_CLOUD);
        bundle.putInt("editMode", editMode);
        bundle.putString("fid", fid);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putInt("yunPanType", cloudType);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        bundle.putBoolean("isSuperAdmin", isSuperAdmin);
        intent.putExtras(bundle);
        if (editMode == 1) {
            startActivityForResult(DataSelector.createIntent(new IntentProvider() {
                @Override
                public Intent createIntent() {
                    return intent;
                }
            }, dataSelector), 20630);
        } else {
            startActivityForResult(intent, 20630);
        }
    }


    public final void uploadUri(Uri uri) {
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);
        uploadFiles(uris);
    }


    public final void openEditActivity(DalneTiaFile1 editFile, int mode, int requestCode) {
        // The edit item takes the current folder's share info before being sent; mode 0 creates,
        // mode 1 edits.
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        intent.putExtra("folder", currentFolder);
        if (editFile != null && currentFolder != null) {
            editFile.setShareInfo(currentFolder.getShareInfo());
        }
        intent.putExtra("editItem", editFile);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("mode", mode);
        intent.putExtra("mirrorConfig", mirrorConfig);
        startActivityForResult(intent, requestCode);
    }


    public final void updateLoadMoreFooter() {
        // Shows the footer when the adapter holds more items than the visible window and the last
        // visible position is past 1: 30 items with 0 to 9 visible give 29 > 9 and 9 > 1, so it
        // shows. Grid layouts are left unchanged.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

            recyclerView.getFooterCount();
            recyclerView.getHeaderCount();

            // 如果充满屏幕每次移动超过一页的条数就让他显示加载更多
            if ((adapter.getItemCount() - 1) > (lastVisibleItem - firstVisibleItem) && lastVisibleItem > 1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        }
    }


    /**
     * 去重，过滤重复文件
     *
     * @param selectedList 上游返回的选择数据
     */
    public final void removeDuplicateFiles(List<DalneTiaFile1> selectedList) {
        // Each incoming folder also takes the current folder's share info. Example: with rows a
        // and b listed, incoming b and c leave only c to append.
        Iterator<DalneTiaFile1> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 next = iterator.next();
            if (!next.isIsfile() && currentFolder != null && currentFolder.getShareInfo() != null) {
                next.setShareInfo(currentFolder.getShareInfo());
            }

            for (DalneTiaFile1 dalneTiaFile : fileList) {
                if (StringUtils3.isEqual(dalneTiaFile.getResid(), next.getResid())) {
                    // Removal goes through the iterator so the outer loop stays valid. The inner
                    // loop stops after a hit, so each element is removed at most once.
                    iterator.remove();
                    break;
                }
            }
        }
    }


    /**
     * 打开选择章节页面
     */
    public final void openSelectSubChapter(Resource resource) {
        // The special id is the second part when the key is split on underscores, so "abc_123"
        // gives "123"; a key without one keeps resource.getId(). The title is "appname" from the
        // content JSON, empty when parsing fails, and the default label when content is empty.
        String resid = resource.getKey();
        String content = resource.getContent();
        String optString;
        try {
            JSONObject jsonObject = new JSONObject(content);
            optString = jsonObject.optString("appname");
        } catch (JSONException e) {
            e.printStackTrace();
            optString = "";
        }
        if (StringUtils3.isEmpty(content)) {
            optString = "选择章节";
        }
        String specialId = resource.getId();
        String[] arr = resid.split("_");
        if (CommonUtils2.allNotEmpty(arr) && arr.length > 1) {
            specialId = arr[1];
        }

        Intent intent = new Intent(getActivity(), SelectSubChapterActivity.class);
        Bundle intentBundle = new Bundle();
        intentBundle.putInt("from", 1);
        intentBundle.putString("specialId", specialId);
        intentBundle.putString("selector_id", dataSelector.getSelectorId());
        intentBundle.putString("title", optString);
        intentBundle.putString("item", content);
        intentBundle.putInt("maxCount", getMaxSelectCount());
        intent.putExtras(intentBundle);

        startActivityForResult(intent, 20740);
    }


    /**
     * 按支持的后缀过滤所选文件
     */
    public final void filterBySuffix(List<DalneTiaFile1> selectedList) {
        // Without a selector no filtering happens.
        if (dataSelector == null) {
            // 无后缀限制
            return;
        }
        List<String> subscribeCloudSupportExp;
        // A null or non-cloud rule set and an empty allowed list all mean no restriction, so every
        // selected item is kept.
        if (!(dataSelector.getRules() instanceof CloudSelectRules)) {
            subscribeCloudSupportExp = new ArrayList<>();
        } else {
            subscribeCloudSupportExp = ((CloudSelectRules) dataSelector.getRules()).getSubscribeCloudSupportExp();
        }
        if (subscribeCloudSupportExp == null || subscribeCloudSupportExp.isEmpty()) {
            // 无后缀限制
            return;
        }
        Iterator<DalneTiaFile1> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 next = iterator.next();
            if (!next.isIsfile()) {
                continue;
            }
            // Folders are kept. When a file has no suffix it is taken after the last dot of the
            // name: "report.pdf" gives "pdf", and "README", with no dot, gives the whole name.
            String suffix = next.getSuffix();
            if (StringUtils.isEmpty(suffix)) {
                //如果没有得到后缀，就从文件名中取
                String dalneTiaFileName = next.getName();
                if (!StringUtils3.isEmpty(dalneTiaFileName)) {
                    suffix = dalneTiaFileName.substring(dalneTiaFileName.lastIndexOf(".")
                            + 1, dalneTiaFileName.length());  //后缀名
                }
            }
            boolean containsSuffix = containsSuffix(subscribeCloudSupportExp, suffix);
            if (!containsSuffix) {
                // 如果后缀不存在，则删除
                iterator.remove();
            }
        }
    }

    
    public final void openAuthUsers() {
        // Authorization settings for the current folder, or for the root at the top level.
        UnitCloudAuthUsersActivity.Params params = new UnitCloudAuthUsersActivity.Params();
        DalneTiaFile1 actionFolder = currentFolder == null ? rootFolder : currentFolder;
        params.setFolder(actionFolder)
                .setFid(fid)
                .setMirrorConfig(mirrorConfig);
        UnitCloudAuthUsersActivity.start(this, params);
    }


    public final String buildFileJson() {
        // Lists resid and uploader puid of video and audio rows with no known duration (0 or
        // less); returns an empty string when none qualify, which makes loadResourceInfo skip the
        // request.
        JSONArray jsonArray = new JSONArray();
        for (int j = 0; j < fileList.size(); j++) {
            DalneTiaFile1 sourceFile = fileList.get(j);
            JSONObject jsonObject = new JSONObject();
            if (DalneTiaFileUtils.isVideoCloudFile(sourceFile) || DalneTiaFileUtils.isAudioCloudFile(sourceFile)) {
                if (sourceFile.getDuration() <= 0) {
                    //如果时长小于等于0，就需要刷新获取接口，此处已存储起来
                    try {
                        jsonObject.put("resid", sourceFile.getResid());
                        jsonObject.put("fromPuid", sourceFile.getPuid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
            }
        }
        if (jsonArray.length() > 0) {
            return jsonArray.toString();
        }
        return "";
    }


    public final void openCategoryList(String type) {
        // The display label is mapped to a Category name for the "type" extra, and the folder is
        // the current or root folder; edit mode wraps the intent with the selector.
        String category = mapCategoryType(type);
        final Intent intent = new Intent(getContext(), CloudCategoryListActivity.class);
        intent.putExtra("editMode", editMode);
        intent.putExtra("type", category);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("folderEnable", folderEnable);
        intent.putExtra("titleClickAble", titleClickAble);
        intent.putExtra("mirrorConfig", mirrorConfig);
        intent.putExtra("fid", fid);
        intent.putExtra("isSuperAdmin", isSuperAdmin);
        if (currentFolder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", currentFolder);
        }
        if (editMode == 1) {
            startActivityForResult(DataSelector.createIntent(new IntentProvider() {
                @Override
                public Intent createIntent() {
                    return intent;
                }
            }, dataSelector), 20736);
        } else {
            startActivityForResult(intent, 20736);
        }
    }


    public final ArrayList<DalneTiaFile1> getNonSpecialFiles() {
        // Drops the -2000 and -1000 entries and keeps the order of the rest.
        ArrayList<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
        for (DalneTiaFile1 fileSource : fileList) {
            if (StringUtils3.isEqual("-2000", fileSource.getResid()) || "-1000".equals(fileSource.getResid())) {
                // 跳过特殊 resid 的条目
                continue;
            }
            dalneTiaFiles.add(fileSource);
        }
        return dalneTiaFiles;
    }


    public final void openFile2(DalneTiaFile1 dalneTiaFile) {
        // SPEED_CLASS opens as a web app, collected resources through ResourceOpener after a login
        // check, images in the viewer; other files log and open CloudDetailsActivity.
        if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
            openFile(dalneTiaFile);
        } else if (DalneTiaFileUtils.isCollectClass(dalneTiaFile)) {
            Resource resource = JsonUtils.fromJson(dalneTiaFile.getExtinfo(), Resource.class);
            new ResourceOpener().openWithLoginCheck(getContext(), this, resource);
        } else if (DalneTiaFileUtils.isImageCloudFile(dalneTiaFile)) {
            previewImage(dalneTiaFile);
        } else {
            CloudLogReporter.logEvent6016();
            Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
            // The "from" extra is 13108 in a read-write shared folder and 13109 elsewhere on the
            // personal side; otherwise none is sent.
            if (DalneTiaFileUtils.isSharedRwFolder(currentFolder)) {
                intent.putExtra("from", 13108);
            } else {
                if (isNotUnitCloud()) {
                    intent.putExtra("from", 13109);
                }
            }
            intent.putExtra("yunPanType", cloudType);
            // In search mode the file's cfid is set to its parent folder's resid.
            if (comeFrom == COME_FROM_PERSONAL_CLOUD && dalneTiaFile.getParentFolder() != null) {
                dalneTiaFile.setCfid(dalneTiaFile.getParentFolder().getResid());
            }
            intent.putExtra("cloudFile", dalneTiaFile);
            startActivity(intent);
        }
    }


    public final List<String> getSubscribeSupportList() {
        // Outside edit mode, without cloud rules, or with rules giving no list, the default
        // catalog ids are used.
        List<String> subscribeSupportExp;
        if (editMode == 1) {
            if (dataSelector != null && dataSelector.getRules() instanceof CloudSelectRules) {
                if ((CloudSelectRules) dataSelector.getRules() == null) {
                    subscribeSupportExp = new ArrayList<>();
                } else {
                    subscribeSupportExp = ((CloudSelectRules) dataSelector.getRules()).getSubscribeSupportExp();
                }
                if (subscribeSupportExp == null) {
                    subscribeSupportExp = getCloudCataIds();
                }
            } else {
                subscribeSupportExp = getCloudCataIds();
            }
        } else {
            subscribeSupportExp = getCloudCataIds();
        }

        return subscribeSupportExp;
    }


    public final void openFolder(DalneTiaFile1 folder) {
        // Logs when entering the -1000 folder. The new fragment inherits this one's settings and
        // comeFrom, and the parent must be a HubFragment.
        if (isRecycleBin(folder)) {
            CloudLogReporter.logEvent6008();
        }
        Bundle bundle = new Bundle();
        if (currentFolder != null && currentFolder.getShareInfo() != null) {
            folder.setShareInfo(currentFolder.getShareInfo());
        }
        bundle.putParcelable("folder", folder);
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", comeFrom);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putInt("yunPanType", cloudType);
        bundle.putString("fid", fid);
        bundle.putBoolean("isSuperAdmin", isSuperAdmin);
        CloudFragment baseFragment = new CloudFragment();
        baseFragment.setArguments(bundle);
        HubFragment hubFragment = (HubFragment) getParentFragment();
        hubFragment.addFragmentWithAnimation(baseFragment, false, true);
    }


    public final void deleteFileRemote(DalneTiaFile1 dalneTiaFile) {
        // The personal side deletes by ownership through removePersonalFile; the unit cloud logs
        // and deletes with fid.
        if (isNotUnitCloud()) {
            removePersonalFile(dalneTiaFile);
        } else {
            CloudLogReporter.logEvent6021();
            deleteFile3(dalneTiaFile);
        }
    }

    // The pieces this class was merged from reach its members through static accessors under
    // names of their own; each one below stands for the member it reads or the step it starts.
    public static LoadMoreFooter getLoadMoreFooter(CloudFragment fragment) {
        return fragment.loadMoreFooter;
    }

    /**
     * Returns comeFrom; callers compare it with COME_FROM_PERSONAL_CLOUD and MODE_TRANSFER.
     */
    public static int getTotalPages(CloudFragment fragment) {
        return fragment.comeFrom;
    }

    public static int getComeFrom(CloudFragment fragment) {
        return fragment.comeFrom;
    }

    public static int getFromType(CloudFragment fragment) {
        return fragment.comeFrom;
    }

    /**
     * Returns searchKeyword.
     */
    public static String getCataId(CloudFragment fragment) {
        return fragment.searchKeyword;
    }

    public static CloudListAdapter getAdapter(CloudFragment fragment) {
        return fragment.adapter;
    }

    public static int getSelectedCount(CloudFragment fragment) {
        // Zero when there is no selector, as outside edit mode.
        return fragment.dataSelector == null ? 0 : fragment.dataSelector.size();
    }

    public static int getListMode(CloudFragment fragment) {
        // Returns getMaxSelectCount().
        return fragment.getMaxSelectCount();
    }

    public static MirrorConfig getMirrorConfig(CloudFragment fragment) {
        return fragment.mirrorConfig;
    }

    public static Map<Integer, SwipeMenu> getSwipeMenus(CloudFragment fragment) {
        return fragment.itemCache;
    }

    public static int getCurrentPage(CloudFragment fragment) {
        return fragment.currentPage;
    }

    public static View getLoadingView(CloudFragment fragment) {
        return fragment.loadingView;
    }

    public static FolderShare getFolderShare(CloudFragment fragment) {
        return fragment.folderShare;
    }

    public static void setFolderShare(CloudFragment fragment, FolderShare folderShare) {
        fragment.folderShare = folderShare;
    }

    public static void setUserAuth(CloudFragment fragment, CloudUserAuthResponse.Data.UserAuth userAuth) {
        fragment.userAuth = userAuth;
    }

    public static void setSuperAdmin(CloudFragment fragment, boolean superAdmin) {
        fragment.isSuperAdmin = superAdmin;
    }

    public static boolean isSuperAdmin(CloudFragment fragment) {
        return fragment.isSuperAdmin;
    }

    /**
     * Called from the response converters of the list requests.
     */
    public static CloudListResponse parseFileList(CloudFragment fragment, String json) {
        return fragment.parseListResponse(json);
    }

    public static DalneTiaFile1 parseFolder(CloudFragment fragment, String json) {
        return fragment.parseFolderJson(json);
    }

    public static UnitCloudSaveResponse parseSaveResponse(CloudFragment fragment, String json) {
        return fragment.parseSaveResult(json);
    }

    /** The next page of the folder shown (load more). */
    public static void refreshFiles(CloudFragment fragment, boolean resetPage) {
        fragment.loadFolder(resetPage);
    }

    /** The next page of the share list (the transfer mode). */
    public static void loadList(CloudFragment fragment, boolean resetPage) {
        fragment.refreshSharedFolders(resetPage);
    }

    public static void callOpenBatchEdit(CloudFragment fragment) {
        fragment.openBatchEdit();
    }

    public static void callShowCategoryPanel(CloudFragment fragment) {
        fragment.showCategoryPanel();
    }

    public static void refreshSearch(CloudFragment fragment) {
        fragment.openSearch();
    }

    /**
     * Shows the upload and more menu.
     */
    public static void resetListState(CloudFragment fragment) {
        fragment.showUploadMenu();
    }

    public static void openFileViewer(CloudFragment fragment) {
        fragment.openFileViewerPage();
    }

    public static void callOpenSharePersonList(CloudFragment fragment) {
        fragment.openSharePersonList();
    }

    public static void callSelectCloudFiles(CloudFragment fragment) {
        fragment.selectCloudFiles();
    }

    public static void callOpenAuthUsers(CloudFragment fragment) {
        fragment.openAuthUsers();
    }

    public static void callOpenCreateSubject(CloudFragment fragment) {
        fragment.openCreateSubject();
    }

    public static void onFileChanged(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.openFile2(file);
    }

    public static void onFileSelected(CloudFragment fragment, DalneTiaFile1 folder) {
        fragment.openFileList(folder);
    }

    public static void onResourceSelected(CloudFragment fragment, Resource resource) {
        fragment.openSelectSubChapter(resource);
    }

    public static void showFileOptions(CloudFragment fragment, List<SwipeMenuItem> items, int position, DalneTiaFile1 file) {
        fragment.handleOptionClick(items, position, file);
    }

    public static void moveToFolder(CloudFragment fragment, DalneTiaFile1 targetFolder, DalneTiaFile1 parent) {
        fragment.moveFile(targetFolder, parent);
    }

    public static void reloadAfterSave(CloudFragment fragment, boolean reload) {
        fragment.loadData(reload);
    }

    public static void onFilesChosen(CloudFragment fragment, List<DalneTiaFile1> files) {
        fragment.saveFilesToFolder(files);
    }

    public static void fetchPage(CloudFragment fragment, int page, boolean showLoading) {
        fragment.loadPersonalFiles(page, showLoading);
    }

    public static void loadSharePage(CloudFragment fragment, int page, boolean showLoading) {
        fragment.loadSharedFolderPage(page, showLoading);
    }

    public static void loadPageWithCache(CloudFragment fragment, int page, boolean showLoading) {
        fragment.loadFilePage(page, showLoading);
    }

    public static void setTitleDrawableMode(CloudFragment fragment, int mode) {
        fragment.updateTitleDrawable(mode);
    }

    public static void openCategory(CloudFragment fragment, String item) {
        fragment.openCategoryList(item);
    }

    public static void showVideoFiles(CloudFragment fragment) {
        fragment.openVideoSelector();
    }

    public static void showPictureFiles(CloudFragment fragment) {
        fragment.openAlbumSelector();
    }

    public static void showAllFiles(CloudFragment fragment) {
        fragment.openFileSelector();
    }

    public static void handleDeleteSuccess(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.removeFile(file);
    }

    public static void handleListResponse(CloudFragment fragment, CloudListResponse response) {
        fragment.onListLoaded(response);
    }
}
