package com.elnoren.mobile.dalnetia.ui;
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

@NBSInstrumented
public class CloudFragment extends BaseFragment {

	/**
	 * Request codes must stay distinct from one another, since results are told apart only by this
	 * code.
	 */
	public static final int	GENERIC_REQUEST_CODE = 100;
	public static final int RENAME_REQUEST_CODE = 20624;
	public static final int CREATE_FOLDER_REQUEST_CODE = 20625;
	public static final int MOVE_REQUEST_CODE = 20626;
	public static final int COPY_REQUEST_CODE = 20627;
	public static final int DELETE_REQUEST_CODE = 20628;
	public static final int SHARE_REQUEST_CODE = 20629;
	public static final int UPLOAD_REQUEST_CODE = 20630;
	public static final int DOWNLOAD_REQUEST_CODE = 20632;
	public static final int PREVIEW_REQUEST_CODE = 20633;
	public static final int SEARCH_REQUEST_CODE = 20736;
	public static final int RECYCLE_REQUEST_CODE = 20738;
	public static final int AUTH_REQUEST_CODE = 20739;
	public static final int SELECT_REQUEST_CODE = 20740;
	public static final int TRANSFER_REQUEST_CODE = 20741;
	public static final int COME_FROM_PERSONAL_CLOUD = 20497;
	public static final int MODE_TRANSFER = 20498;
	public static final int MAX_SELECTION_COUNT = 10;
	/**
	 * ROOT_FOLDER_ID and RECENT_FOLDER_ID are compared against resid strings to tell placeholder
	 * folders from real ones.
	 */
	public static final String	ROOT_FOLDER_ID = "-1000";
	public static final String	RECENT_FOLDER_ID = "-2000";
	public static final String	CLOUD_DISK_PREFIX = "cloud_belrafen_";
	public static final String	ACTION_MODE_PREFIX = "action_mode_";
	public static final String	YUN_PAN_TYPE_KEY = "yunPanType";
	public static final String	IS_SUPER_ADMIN_KEY = "isSuperAdmin";
	public static final int PICK_REQUEST_CODE = 37001;

	/**
	 * 云盘类型
	 */
	public enum CLOUD_TYPE {
		TYPE_PERSONAL_CLOUD,         // 个人云盘
		TYPE_UNIT_CLOUD,             // 单位云盘
		TYPE_SHARE_FOLDER,           // 共享文件夹
		TYPE_MIRROR_PERSONAL_CLOUD   // 镜像个人云盘
	}

	public String searchKeyword;
	public String category;
	public String title;
	public CToolbar toolbar;                 // 标题栏
	public View contentView;
	public SwipeRecyclerView recyclerView;   // 列表视图
	public StiffSearchBar searchBar;
	public SwipeBackLayout swipeBackLayout;
	public LoadMoreFooter loadMoreFooter;    // 加载更多
	public View loadingView;
	public View emptyView;
	public View emptyView2;
	public TextView textView;
	public List<DalneTiaFile1> fileList = new ArrayList<>();;  // 文件列表
	public CloudListAdapter adapter;         // 数据适配器
	public DalneTiaFile1 rootFolder;
	public DalneTiaFile1 currentFolder;
	public DataSelector<Object> dataSelector;    // 用于记录已经选择的项
	public MirrorConfig mirrorConfig;
	/**
	 * Swipe menus are cached by adapter position. Entries go stale if items are inserted or
	 * removed without rebuilding the cache.
	 */
	public Map<Integer, SwipeMenu> itemCache = new HashMap<>();
	public CloudUserAuthResponse.Data.UserAuth userAuth;
	public FolderShare folderShare;
	public NBSTraceUnit traceUnit;
	/**
	 * new Handler() binds to the looper of the thread that builds the fragment, normally the main
	 * thread, so posted work runs there.
	 */
	public Handler	handler = new Handler();

	public String fid;
	public boolean isSuperAdmin = false;
	public boolean hasShareFolder = false;
	public int currentPage = 1;
	public int	listPage = 1;
	public int pageIndex;
	public int pageNum = 1;
	public int mirrorMode = 0;
	/**
	 * The cloud type is stored as an enum ordinal. Reordering CLOUD_TYPE changes the meaning of
	 * every stored cloudType value.
	 */
	public int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();    // 云盘类型
	public int editMode;
	public int comeFrom;
	public int folderEnable = 0;
	public int titleClickAble = 0;
	public int actionMode = 0;
	public List<AlbumItem> albumItems;

	/**
	 * 加载更多的监听器
	 */
	public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
		@Override
		public void onLoadMore() {
			CloudFragment.getLoadMoreFooter(CloudFragment.this).showLoading();
			// Which loader runs depends on the value from getTotalPages: COME_FROM_PERSONAL_CLOUD
			// (20497) searches, MODE_TRANSFER (20498) loads the transfer list, and anything else
			// pages the normal file list.
			if (CloudFragment.getTotalPages(CloudFragment.this) == COME_FROM_PERSONAL_CLOUD) {          // 云盘内打开的搜索窗口
				CloudFragment.this.search(CloudFragment.getCataId(CloudFragment.this));

			} else if (CloudFragment.getTotalPages(CloudFragment.this) == MODE_TRANSFER ) {             // 文件转绑
				CloudFragment.loadList(CloudFragment.this, false);

			} else {
				CloudFragment.refreshFiles(CloudFragment.this, false);
			}
		}
	};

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

			// A long press only acts in unit-cloud mode with nothing selected, and never in
			// transfer or search mode.
			if (CloudFragment.isUnitCloudMode(CloudFragment.this) && CloudFragment.getSelectedCount(CloudFragment.this) == 0 &&
					CloudFragment.getTotalPages(CloudFragment.this) != MODE_TRANSFER && CloudFragment.getTotalPages(CloudFragment.this) != COME_FROM_PERSONAL_CLOUD) {
				if ((DalneTiaFileUtils.isSharedFolderRoot(CloudFragment.getCurrentFolder(CloudFragment.this)) ||
						DalneTiaFileUtils.isSharedRwSubItem(CloudFragment.getCurrentFolder(CloudFragment.this))) && CloudFragment.getUserRole(CloudFragment.this) != 1) {
					// Inside a shared folder root or a shared read-write sub-item, a user whose
					// role is not 1 may go on only if the current account's puid equals the
					// folder's creator.
					if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), CloudFragment.getCurrentFolder(CloudFragment.this).getCreator())) {
						return;
					}
				}

				// Folders may only be long-pressed when they are the user's own share. Plain files
				// always pass this check.
				if (!file.isIsfile() && !DalneTiaFileUtils.isOwnedShare(file)) {
					return;
				}

				CloudFragment.refreshPaging(CloudFragment.this);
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
				// The value from getListMode is the upper bound on the selection. The check is >=,
				// so with a limit of 10 and 10 already selected, the 11th check is refused and the
				// count stays at 10.
				if (CloudFragment.getDataSelector(CloudFragment.this).size() >= CloudFragment.getListMode(CloudFragment.this)) {
					CxToast.makeText(getContext(), "最多只能选择" + CloudFragment.getListMode(CloudFragment.this) + "个文件哦").show();
					// RecyclerView throws IllegalStateException if the adapter is notified while
					// it is computing layout. The refresh redraws the list so the refused checkbox
					// shows unchecked again. When layout is in progress it is skipped and the box
					// may stay checked until the next redraw.
					if (!CloudFragment.getRecyclerView(CloudFragment.this).isComputingLayout()) {
						CloudFragment.getAdapter(CloudFragment.this).notifyDataSetChanged();
					}
				} else {
					CloudFragment.handleFileItem(CloudFragment.this, file);
				}
			} else {
				// Removal uses the same resid rule as isItemChecked, so a different instance of
				// the same file still unchecks the stored entry.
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
			CloudFragment.openFolder(CloudFragment.this, file);
		}
	};

	public CToolbar.OnActionClickListener	toolbarActionListener = new CToolbar.OnActionClickListener() {
		@Override
		public void onActionClick(CToolbar toolbar, View actionView) {
			if (actionView == CloudFragment.getToolbar(CloudFragment.this).getLeftAction()) {
				getActivity().onBackPressed();
			} else if (actionView == CloudFragment.getToolbar(CloudFragment.this).getRightAction2()) {
				CloudFragment.handleEmptyState(CloudFragment.this);
			} else if (actionView == CloudFragment.getToolbar(CloudFragment.this).getRightAction()) {
				if (CloudFragment.getTotalPages(CloudFragment.this) == MODE_TRANSFER) {
					CloudFragment.handleFolderChange(CloudFragment.this);
				} else {
					CloudFragment.handleRefreshFinish(CloudFragment.this);
				}
			}
		}
	};

	public GridLayoutItemDecoration  gridDecoration = null;

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The enter and exit instrumentation calls must stay paired. Any early return added
			// between them would skip the exit call.
			NBSActionInstrumentation.onClickEventEnter(v);
			if (v.getId() == R.id.reload_view) {
				CloudFragment.onListLoaded(CloudFragment.this);
			} else if (v == CloudFragment.getToolbar(CloudFragment.this).getTitleView()) {
				if (DalneTiaFileUtils.isSharedRwSelf(CloudFragment.getCurrentFolder(CloudFragment.this))) {
					CloudFragment.updateAfterAction(CloudFragment.this);
				} else {
					CloudLogReporter.logEvent6017();
					CloudFragment.onCloseRequested(CloudFragment.this);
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
			// No selector may exist yet when resources come back, so the results are dispatched
			// only if one is present.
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
				if (CloudFragment.isUnitCloudMode(CloudFragment.this)) {
					if (!DalneTiaFileUtils.isSharedFolderRoot(CloudFragment.getCurrentFolder(CloudFragment.this)))
						CloudLogReporter.logEvent6002();
					else
						CloudLogReporter.logEvent6012();
				} else {
					CloudLogReporter.logEvent6019();
				}
				CloudFragment.resetListState(CloudFragment.this);


			// PC文件
			} else if (StringUtils3.isEqual(getContext().getString(R.string.cloud_pc_upload), item)) {
				if (CloudFragment.isUnitCloudMode(CloudFragment.this)) {
					if (!DalneTiaFileUtils.isSharedFolderRoot(CloudFragment.getCurrentFolder(CloudFragment.this)))
						CloudLogReporter.logEvent6003();
				}
				CloudFragment.openFileViewer(CloudFragment.this);
			} else if (StringUtils3.isEqual(getContext().getString(R.string.create_folder), item)) {
				if (CloudFragment.isUnitCloudMode(CloudFragment.this)) {
					if (!DalneTiaFileUtils.isSharedFolderRoot(CloudFragment.getCurrentFolder(CloudFragment.this)))
						CloudLogReporter.logEvent6004();
					else
						CloudLogReporter.logEvent6013();
				} else {
					CloudLogReporter.logEvent6022();
				}
				CloudFragment.reloadPage(CloudFragment.this);

			// 多选文件
			} else if (StringUtils3.isEqual(getContext().getString(R.string.common_batch_edit), item)) {
				CloudFragment.refreshPaging(CloudFragment.this);

			// 共享人数
			} else if (StringUtils3.isEqual(getContext().getString(R.string.share_person_list), item)) {
				CloudFragment.showEmptyState(CloudFragment.this);

			// 个人云盘上传
			} else if (StringUtils3.isEqual(getContext().getString(R.string.personal_cloud_upload), item)) {
				CloudLogReporter.logEvent6020();
				CloudFragment.finishLoading(CloudFragment.this);

			// 全部保存
			} else if (StringUtils3.isEqual(getResources().getString(R.string.cloud_save_all), item)) {
				CloudFragment.saveAllFiles(CloudFragment.this);

			} else if (Objects.equals(getResources().getString(R.string.personal_cloud_transfer), item)) {
				CloudFragment.handleFolderChange(CloudFragment.this);

			} else if (Objects.equals(getResources().getString(R.string.unit_cloud_auth_setting), item)) {
				CloudFragment.checkPermission(CloudFragment.this);

			// 添加到最近使用
			} else if (Objects.equals(getResources().getString(R.string.personal_cloud_add_recent), item)) {
				CloudFragment.onFolderChanged(CloudFragment.this);

			// 新建资源
			} else if (Objects.equals(getContext().getString(R.string.create_resource), item)) {
				CloudFragment.notifyDataChanged(CloudFragment.this);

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
			// With nothing selected a tap opens the item. Once anything is selected, taps change
			// the selection instead.
			if (CloudFragment.getSelectedCount(CloudFragment.this) == 0) {
				if (file.isIsfile()) {
					CloudFragment.onFileChanged(CloudFragment.this, file);

				} else if (CloudFragment.getTotalPages(CloudFragment.this) == COME_FROM_PERSONAL_CLOUD) {
					CloudFragment.openFolder(CloudFragment.this, file);
				} else if (RECENT_FOLDER_ID.equals(file.getResid())) {
					CloudFragment.clearFileSelection(CloudFragment.this);
				} else {
					CloudFragment.onFileSelected(CloudFragment.this, file);
				}
			} else {
				// 单选
				if (CloudFragment.getDataSelector(CloudFragment.this).getRules().isSingle()) {
					if (file.isIsfile()) {
						CloudFragment.handleFileItem(CloudFragment.this, file);
						CloudFragment.refreshFileList(CloudFragment.this);
					} else {
						if (!file.isIsfile()) {
							CloudFragment.onFileSelected(CloudFragment.this, file);
						}
					}
				} else {
					// 是文件的话
					if (file.isIsfile()) {
						// A file whose extinfo parses into a Resource with cataid "100000001" goes
						// to onResourceSelected. The return skips the checkbox toggle for it.
						// Blank or unparseable extinfo falls through to normal toggling.
						if (CommonUtils2.isNotBlank(file.getExtinfo())) {
							Resource resource = JsonUtils.fromJson(file.getExtinfo(), Resource.class);
							if (resource != null && CloudFragment.checkCataMatch(CloudFragment.this, "100000001", resource.getCataid())) {
								CloudFragment.onResourceSelected(CloudFragment.this, resource);
								return;
							}
						}

						// 切换勾选状态
						CheckBox	checkBox = itemView.findViewById(R.id.cb_selector);
						// Multi-select toggles through the row's checkbox, so the limit and resid
						// rules in itemSelectListener apply to taps as well as to direct checks.
						if (checkBox != null) {
							checkBox.setChecked(!checkBox.isChecked());
						}

					} else {
						// A folder that canMoveFile accepts is acted on as a selectable item. The
						// toolbar and the whole list are refreshed so the counts and checkmarks
						// stay in step.
						if (CloudFragment.canMoveFile(CloudFragment.this, file)) {
							CloudFragment.onFileItemAction(CloudFragment.this, file);
							CloudFragment.this.updateToolbar();
							CloudFragment.getAdapter(CloudFragment.this).notifyDataSetChanged();

						} else if (CloudFragment.getTotalPages(CloudFragment.this) == COME_FROM_PERSONAL_CLOUD) {
							CloudFragment.openFolder(CloudFragment.this, file);
						} else if (RECENT_FOLDER_ID.equals(file.getResid())) {
							CloudFragment.clearFileSelection(CloudFragment.this);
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
		public void onItemMenuClick(SwipeMenuBridge menuBridge, int position) {
			// Repeated fast taps are dropped, so one swipe-menu action is not run twice.
			if (CommonUtils.isFastClick()) {
				return;
			}
			DalneTiaFile1	file = CloudFragment.getAdapter(CloudFragment.this).getItem(position);
			// The swipe menu is looked up by adapter position. The map entry must be a SwipeMenu
			// built for this same position, or the cast or getMenuItems fails.
			SwipeMenu	swipeMenu = (SwipeMenu) CloudFragment.getSwipeMenus(CloudFragment.this).get(position);
			List<SwipeMenuItem>		listItems = swipeMenu.getMenuItems();
			CloudFragment.showFileOptions(CloudFragment.this, listItems, menuBridge.getPosition(), file);
			// The menu is closed only after the action has been dispatched with the clicked menu
			// position.
			menuBridge.closeMenu();
		}
	};

}
