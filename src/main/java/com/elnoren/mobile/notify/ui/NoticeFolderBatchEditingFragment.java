/*
 * Shows folders and notices in a multi-select list where folders can be dragged into a new order,
 * and applies batch delete, move, recover and reorder actions to the local database and the
 * server. The list, the two selection lists and the adapter share the same list objects. A tap
 * toggles an entry in selectedFolders or selectedNotices, the edit bar and the select-all checkbox
 * are recomputed from those lists, and each finished batch action clears them. Remote calls go
 * through NoticeRepository. When the device is offline, or the server reports an error or a result
 * other than 1, the change is applied locally and an operation record is saved through the oper
 * DAOs. More notices are paged in from NoticeDao2 by lastGetId when the footer asks for more, and
 * the back key or left button either exits at once or first asks whether to save a changed folder
 * order.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeSyncManager;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.widget.NoticeBatchEditingHeader;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.json.JsonUtils;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import notice.db.NoticeDao2;
import notice.db.NoticeFolderDao;
import notice.db.NoticeFolderOperDao;
import notice.db.NoticeOperDao;
import events.FolderCreateEvent;
import events.NoticeDeleteEvent;
import noticeevent.NoticeOperEvent;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoticeFolderBatchEditingFragment extends BaseFragment implements View.OnClickListener, DragSortListView.DropListener {
	public static final String TAG = "NoticeFolderBatchEditingFragment";
	
	public TitleBarView titleBar;
	public DragSortListView listView;
	public BaseAdapter adapter;
	
	public LinearLayout editLayout;
	public TextView moveView;
	public TextView deleteView;
	public View loadingView;
	public View reloadView;
	public NoDataTipView noDataTip;
	
	public Activity activity;
	/**
	 * Set after any change to the data and returned as the "isRefreshed" extra by
	 * finishWithResult.
	 */
	public boolean refreshed;
	
	/**
	 * Holds Folders and NoticeInfo items mixed in one list, with folders placed ahead of notices.
	 * The adapter is built on this same list object, so additions and removals show on the next
	 * notifyDataSetChanged. onAttach may replace it with a cached list before the adapter is
	 * created.
	 */
	public List<Parcelable> listData = new ArrayList<Parcelable>();
	/**
	 * Both selection lists are handed by reference to the adapter in createAdapter, so changes
	 * here are what the rows draw as selected.
	 */
	public List<Folders> selectedFolders = new ArrayList<Folders>();    // 选择的文件夹
	public List<NoticeInfo> selectedNotices = new ArrayList<NoticeInfo>(); // 选择的通知

	/**
	 * A nonzero value means the page shows one folder's contents. It then selects the folder
	 * queries in loadNotices, makes moveSelectedToFolder adjust this folder's counts, and makes
	 * onCreateNoticeFolder ignore new folders.
	 */
	public int folderId;
	/**
	 * Paging cursor passed to every notice query; after each loaded page it becomes the id of the
	 * last notice received.
	 */
	public String lastGetId;
	public String courseId;
	public ArrayList<Clazz> clazzList = null;
	public String groupId;
	/**
	 * Read from the "from" argument and compared with 4001, FROM_DELETE_ONLY and
	 * FROM_FILTERED_LIST to pick queries, button styling and the delete or recover paths.
	 */
	public int fromType;
	public String tag;
	public NoticeBatchEditingHeader editHeader;
	public MessageManager unreadManager;
	public NoticeFolderDao folderDb;
	public NoticeDao2 noticeDb;
	/**
	 * Scratch result reused by collectSelectedIds and deleteSelectedItems for notices that share a
	 * fold id; it holds whatever the last query returned.
	 */
	public List<NoticeInfo> folderNotices;

	/**
	 * Builds the folder and notice operation records that the two DAOs below save whenever the
	 * server did not confirm a change.
	 */
	public NoticeSyncManager operInfoFactory;
	public NoticeOperDao noticeRemoteSync;
	public NoticeFolderOperDao folderRemoteSync;
	/**
	 * Runs the background query of loadNotices.
	 */
	public Executor executor = ThreadPools.getExecutor();
	// 通知的展示模式，默认0
	public int sessionMode = 0;
	// 通知的展示类型
	public int showMode;

	/**
	 * Request code for MoveNoticeFolderActivity, matched in onActivityResult.
	 */
	public static final int REQUEST_MOVE_FOLDER = 10;   // 移动文件夹
	/**
	 * Set by drop through isFolderOrderInvalid and cleared by saveLocalFolderOrder;
	 * confirmSaveOrExit asks about saving only while it is true.
	 */
	public boolean orderChanged;   // 顺序是否改变

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment", container);
		View root = inflater.inflate(R.layout.fragment_noticefolder_batchedit, container, false);
		// The view fields must be bound here because onActivityCreated uses them right away.
		bindViews(root);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment");
		return root;
	}
	
	public void bindViews(View root) {
		titleBar = AndroidUtil.findChildView(root, R.id.viewTitleBar);
		listView = AndroidUtil.findChildView(root, R.id.listView);
		loadingView = AndroidUtil.findChildView(root, R.id.viewLoading);
		reloadView = AndroidUtil.findChildView(root, R.id.viewReload);
		noDataTip = AndroidUtil.findChildView(root, R.id.vg_no_list_tip);
		editLayout = AndroidUtil.findChildView(root, R.id.ll_edit);
		deleteView = AndroidUtil.findChildView(root, R.id.tv_delete);
		moveView = AndroidUtil.findChildView(root, R.id.tv_move);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets up the title bar for the reorder screen: the right text saves the folder order, and
		// the left checkbox acts as select-all.
		titleBar.rightText.setText(getResources().getString(R.string.ok));
		titleBar.rightText.setTextColor(Color.parseColor("#0099ff"));
		titleBar.leftCheckBox.setText(getResources().getString(R.string.bookCollections_SelectAll));
		titleBar.leftCheckBox.setTextColor(Color.parseColor("#0099ff"));
		titleBar.titleText.setText(getResources().getString(R.string.pcenter_notes_my_reorder));
		titleBar.titleText.setCompoundDrawables(null, null, null, null);
		titleBar.leftButton.setVisibility(View.VISIBLE);
		titleBar.leftCheckBox.setVisibility(View.VISIBLE);
		titleBar.rightButton.setVisibility(View.GONE);
		titleBar.rightButton2.setVisibility(View.GONE);
		titleBar.leftButton.setOnClickListener(this);
		titleBar.leftCheckBox.setOnClickListener(this);
		titleBar.rightText.setOnClickListener(this);
		moveView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		// Nothing is selected yet, so move and delete stay inert until updateEditBarState enables
		// them.
		moveView.setClickable(false);
		deleteView.setClickable(false);
		
		editHeader = new NoticeBatchEditingHeader(getContext());
		// The header and footer are added before setAdapter below, which older ListView versions
		// require for header and footer views.
		listView.addHeaderView(editHeader);
		addListFooter();
		listView.setOnScrollListener(scrollListener);
		// With both selection lists still empty, the loop adds every folder to selectedFolders.
		// The header is therefore shown exactly when the list holds at least one folder, and the
		// final clears leave nothing selected.
		invertSelection();
		
		// Built after onAttach has possibly swapped in the cached list, so the adapter wraps the
		// final listData object.
		adapter = createAdapter();
		listView.setAdapter(adapter);
		//listView拖拽
		listView.setDragEnabled(true);
		listView.setDropListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// Header and footer rows added without data return null here, so taps on them are
				// ignored.
				Object selected = parent.getItemAtPosition(position);
				if (selected == null) {
					NBSActionInstrumentation.onItemClickExit();
				    return;
                }
				if (selected instanceof Folders) {
					toggleFolderSelection((Folders) selected);
				} else if (selected instanceof NoticeInfo){
					toggleNoticeSelection((NoticeInfo) selected);
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		
		// Starts in the state that offers select-all, since nothing is selected.
		setSelectAllChecked(true);
	}
	
	/**
	 * Passes the shared list and selection lists rather than copies, so every toggle and removal
	 * is visible to the adapter after notifyDataSetChanged.
	 */
	public BaseAdapter createAdapter() {
		NoticeListAdapter adapter = new NoticeListAdapter(activity, listData);
		adapter.setSelectedFolders(selectedFolders);
		adapter.setSelectedNoticeInfo(selectedNotices);
		adapter.setChoiceModel(true);
		return adapter;
	}

	/**
	 * 切换文件夹的选中状态
	 */
   public final void toggleFolderSelection(Folders folders){
	   // contains and remove rely on Folders.equals, so an equal but different instance still
	   // toggles off.
	   if (selectedFolders.contains(folders)) {
		   selectedFolders.remove(folders);
       } else {
		   selectedFolders.add(folders);
       }
       updateEditBarState();

       // When every row is selected the checkbox switches to its cancel-select-all state. For
       // example, with 3 folders and 2 notices all selected, 2 + 3 == 5 == listData.size(). The
       // count only matches if the list holds no duplicates.
       if (selectedNotices.size() + selectedFolders.size() == listData.size()) {
           setSelectAllChecked(false);
       } else {
           setSelectAllChecked(true);
       }

       adapter.notifyDataSetChanged();
   }
   /**
    * 切换通知的选中状态
    */
	public final void toggleNoticeSelection(NoticeInfo notice) {
        if (selectedNotices.contains(notice)) {
            selectedNotices.remove(notice);
        } else {
            selectedNotices.add(notice);
        }
        updateEditBarState();

        // Same rule as for folders: the select-all state flips only when the combined selection
        // count equals the list size.
        if (selectedNotices.size() + selectedFolders.size() == listData.size()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }

        adapter.notifyDataSetChanged();
    }

	/**
	 * 设置 全选/全不选 状态
	 */
	public final void setSelectAllChecked(boolean selAll) {
		if (selAll) {
			titleBar.leftCheckBox.setChecked(true);
			titleBar.leftCheckBox.setText(getString(R.string.bookCollections_SelectAll));
		} else {
			titleBar.leftCheckBox.setChecked(false);
			titleBar.leftCheckBox.setText(getString(R.string.bookCollections_canselSelectAll));
		}
	}
	/**
	 * 反选列表项，根据是否有文件夹显示或隐藏头部，然后清空选择
	 */
	public final void invertSelection(){
		for (int i = 0;i < listData.size(); i++){
			Object selected = listData.get(i);
			if (selected == null) {
				continue;
			}
			if (selected instanceof Folders) {
				Folders folders = (Folders) selected;
				if (selectedFolders.contains(folders)) {
					selectedFolders.remove(folders);
				} else {
					selectedFolders.add(folders);
				}
			} else if (selected instanceof  NoticeInfo){
				NoticeInfo noticeInfo = (NoticeInfo) selected;
				if (selectedNotices.contains(noticeInfo)) {
					selectedNotices.remove(noticeInfo);
				} else {
					selectedNotices.add(noticeInfo);
				}
			}
		}
		// Visibility is decided before the clears below, so it depends only on whether the loop
		// found any folder.
		if (selectedFolders.isEmpty()){
			editHeader.hide();
		} else {
			editHeader.show();
		}
		selectedFolders.clear();
		selectedNotices.clear();
	}

	/**
	 * Has three states: nothing selected hides the bar; any selected folder leaves only delete
	 * usable and shows move in a lower-alpha shade of the same blue; notices alone enable both.
	 * The fromType overrides then restyle the buttons without changing their clickability.
	 */
	public final void updateEditBarState() {
		if (selectedFolders.isEmpty() && selectedNotices.isEmpty()) {
			moveView.setClickable(false);
			deleteView.setClickable(false);
			editLayout.setVisibility(View.GONE);
		} else if (!selectedFolders.isEmpty()){
			moveView.setClickable(false);
			deleteView.setClickable(true);
			editLayout.setVisibility(View.VISIBLE);
			moveView.setBackgroundColor(Color.parseColor("#303E9CFA"));
		} else {
			moveView.setClickable(true);
			deleteView.setClickable(true);
			editLayout.setVisibility(View.VISIBLE);
			moveView.setBackgroundColor(Color.parseColor("#FF3E9CFA"));
		}

		// In the 4001 mode the move button becomes a recover button at full color with its own
		// icon, even when folders are selected.
		if (fromType == 4001) {
			moveView.setBackgroundColor(Color.parseColor("#FF3E9CFA"));
			ViewHelper.setTextString(moveView, getString(R.string.clazz_option_recover));
			Drawable drawable = getResources().getDrawable(R.drawable.ic_notice_recycle_recover);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size first; without bounds the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			moveView.setCompoundDrawables(null, drawable, null, null);
		} else if (fromType == CommonConstants.FROM_DELETE_ONLY) {
			// In delete-only mode the move button is hidden and the delete button is restyled as a
			// plain red text button.
			moveView.setVisibility(View.GONE);
			deleteView.setBackgroundResource(R.color.color_ff3b30);
			deleteView.setCompoundDrawables(null, null, null, null);
			deleteView.setTextSize(16);
		}
	}

	/**
	 * The footer starts with load-more enabled and the load-more row hidden; its listener calls
	 * loadNotices when it asks for more.
	 */
	public final void addListFooter() {
		footer = new ViewTopicListFooter(activity);
		footer.setPublishHint(getString(R.string.public_list_no_more_hint));
		footer.setTopicListFooterListener(footerListener);
		footer.updateFooter(true, false);
		View load = footer.findViewById(R.id.rlLoadMore);
		load.setVisibility(View.GONE);
		listView.addFooterView(footer);
	}

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading starts only when scrolling has stopped with the last row visible, the
            // footer's state is 0 and load-more is still enabled.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == view.getCount() - 1
                    && footer.getState() == 0
                    && footer.isLoadMoreEnabled()) {
                    footer.startLoading();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Once load-more is off, the second flag passed to updateFooter is true only when the
            // list has more rows than fit on screen.
            if (!footer.isLoadMoreEnabled()) {
                if (totalItemCount > visibleItemCount) {
                    footer.updateFooter(false, true);
                } else {
                    footer.updateFooter(false, false);
                }
            }
        }
    };


	public ViewTopicListFooter footer;

	public ViewTopicListFooter.TopicFooterListener footerListener = new ViewTopicListFooter.TopicFooterListener() {
		@Override
		public void onLoadMore() {
			loadNotices();
		}
	};

	public final void loadNotices() {
		// In the 4001 mode no page is queried at all; the footer is just reset to its end state.
		if (fromType == 4001) {
			footer.reset();
			footer.updateFooter(false, true);
			return;
		}

		JobFactory.createRetryJob().submit(new BackgroundWork<List<NoticeInfo>>() {
			@Override
			public List<NoticeInfo> doInBackground() {
				List<NoticeInfo> noticeInfos = null;
				// Inside a folder, sessionMode chooses between the query filtered by show type and
				// the plain folder query; both use showMode and the cursor.
				if (folderId != 0) {
					if (sessionMode == 0) {
						noticeInfos = noticeDb.listFolderNoticesByShowType(lastGetId, folderId, showMode);
					} else {
						noticeInfos = noticeDb.listFolderNotices(lastGetId, folderId, showMode);
					}
				} else {
					if (!StringUtils3.isEmpty(courseId)) {
						// For a course, the tag query gets "1" when a class list was passed in and
						// "0" otherwise.
						String isFromClazz = (clazzList == null) ? "0": "1";
						noticeInfos = noticeDb.listByTag(lastGetId, isFromClazz, tag);
					} else if (!StringUtils3.isEmpty(groupId)) {
						// A group maps to the tag "circleId" plus its id, so groupId "42" queries
						// the tag "circleId42".
						String albumId = "circleId" + groupId;
						noticeInfos = noticeDb.listByTag(lastGetId, "", albumId);
					} else {
						// In the filtered list, showMode values 0 to 3 each pick one query; any
						// other value leaves the result null.
						if (fromType == CommonConstants.FROM_FILTERED_LIST) {
							if (showMode == 0) {
								noticeInfos = noticeDb.listSentTagNotices(lastGetId);
							} else if (showMode == 1) {
								noticeInfos = noticeDb.listMessageNotices(lastGetId);
							} else if (showMode == 2) {
								noticeInfos = noticeDb.listNoticesBySourceType(lastGetId, 1000);
							} else if(showMode == 3){
								noticeInfos = noticeDb.listSystemNotices(lastGetId);

							}
						} else if(fromType == 4001){
							noticeInfos = noticeDb.listRecycledNotices();
						} else {
							
							// The default list handles showMode 0 to 4, with sessionMode choosing
							// between two queries for modes 0, 2 and 4; other values give null.
							if (showMode == 0) {
								if (sessionMode == 0) {
									noticeInfos = noticeDb.listSentTagTopNotices(lastGetId);
								}else {
									noticeInfos = noticeDb.listSentTagFolderNotices(lastGetId);
								}
							} else if (showMode == 1) {
								noticeInfos = noticeDb.listSentTagMessageNotices(lastGetId);
							} else if (showMode == 2) {
								if (sessionMode == 0) {
									noticeInfos = noticeDb.listSourceNotices(lastGetId, 1000);
								} else {

									noticeInfos = noticeDb.listSentTagFolderSourceNotices(lastGetId, 1000);
								}
							} else if (showMode == 3) {
								noticeInfos = noticeDb.listSentTagSystemNotices(lastGetId);
							} else if (showMode == 4) {
								if (sessionMode == 0) {
									noticeInfos = noticeDb.listReadStatusNotices(lastGetId, 0);
								} else {
									noticeInfos = noticeDb.listUnreadNotices(lastGetId, 0);
								}
							}
						}

					}
				}
				return noticeInfos;
			}
		}, executor).enqueue(new TaskCallback<List<NoticeInfo>>() {
			@Override
			public void onComplete(List<NoticeInfo> result) {
				footer.reset();
				// A result of 20 or more items keeps load-more on, and anything smaller, including
				// null, marks the end. For example, 20 notices give updateFooter(true, false) and
				// 7 give updateFooter(false, true).
				if (result != null && result.size() >= 20) {
					footer.updateFooter(true, false);
				} else {
					footer.updateFooter(false, true);
				}
				if (!CommonUtils2.anyCollectionEmpty(result)) {
					for (NoticeInfo noticeInfo : result) {
						if (noticeInfo != null) {
							// Each notice's JSON string fields are parsed into their typed list
							// and object fields before the rows are drawn.
							noticeInfo.setToNames(JsonUtils.fromJsonType(noticeInfo.getToNameStr(), new TypeToken<ArrayList<String>>() {
							}.getType()));
							noticeInfo.setExtendParam(JsonUtils.fromJsonType(noticeInfo.getExtendParamStr(), new TypeToken<ExtendParam>() {
							}.getType()));
							noticeInfo.setIssuingArray(JsonUtils.fromJsonType(noticeInfo.getIssuingArrayStr(), new TypeToken<ArrayList<IssuingArray>>() {
							}.getType()));
							noticeInfo.setReceiverArray(JsonUtils.fromJsonType(noticeInfo.getReceiverArrayStr(), new TypeToken<ArrayList<NoticePersonnelInfo>>() {
							}.getType()));
						}
					}
					listData.addAll(result);
					// Moves the cursor to the last notice of this page, so the next request
					// continues after it.
					lastGetId = "" + result.get(result.size() - 1).getId();
					adapter.notifyDataSetChanged();
					// Newly appended rows are unselected, so the checkbox goes back to offering
					// select-all.
					setSelectAllChecked(true);
				}

			}

			@Override
			public void onError(Throwable error) {
				// On failure only the footer is reset; listData and the cursor stay unchanged.
				footer.reset();
			}
		});
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		
		unreadManager = new MessageManager(activity);
		folderDb = NoticeFolderDao.getInstance(activity);
		noticeDb = NoticeDao2.getInstance(activity);
		noticeRemoteSync = NoticeOperDao.getInstance(activity);
		folderRemoteSync = NoticeFolderOperDao.getInstance(activity);
		operInfoFactory = NoticeSyncManager.getInstance(activity);
		// The session mode is stored per account under "notice_session_mode" plus the user id,
		// defaulting to 0.
		sessionMode = SharedPrefsUtils.getInt2(activity, "notice_session_mode" + AccountManager.getInstance().getAccount().getUid(), 0);
		Bundle args = getArguments();
		if (args != null) {
			// The list is handed over through TempObjectCache under "mListData" and removed once
			// taken, so it is consumed only once. Without it, the empty list stays.
			ArrayList<Parcelable> listData =
					(ArrayList<Parcelable>) TempObjectCache.getInstance()
							.getObject("mListData");
			if (listData != null) {
				this.listData = listData;
				TempObjectCache.getInstance().removeObject("mListData");
			}
			lastGetId = args.getString("lastGetId");
			// Missing int arguments read as 0, so an absent "from" or "folderId" means the default
			// list outside any folder.
			showMode = args.getInt("isShow");
			courseId = args.getString("courseId");
			groupId = args.getString("groupId");
			clazzList = args.getParcelableArrayList("clazzList");
			tag = args.getString("tag");
			fromType = args.getInt("from");
			folderId = args.getInt("folderId");
		}
		
		// Registered here and unregistered in onDetach so onCreateNoticeFolder receives events
		// while the fragment is attached.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment");
		super.onResume();
		// The root view must be focusable and focused to receive key events. Back is intercepted
		// on ACTION_DOWN only, so each press runs confirmSaveOrExit once and is consumed.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					confirmSaveOrExit();
					return true;
				}
				return false;
			}
		});
		// Redraws the rows on every resume, for instance after returning from the move page or
		// after onCreateNoticeFolder changed the list.
		adapter.notifyDataSetChanged();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment");
	}
	
	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment");
	}
	
	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Clicks that isFastClick(300) flags are dropped, but the instrumentation exit call still
        // has to run so enter and exit stay paired.
        if (CommonUtils.isFastClick(300)) {
        	NBSActionInstrumentation.onClickEventExit();
            return;
        }
		if (v == titleBar.leftCheckBox) {
			// 全选/不全选
			toggleSelectAll();
		} else if (v == titleBar.rightText) {
			// 重排文件夹顺序
			titleBar.rightText.setVisibility(View.GONE);
			// The save text is hidden first so it cannot be tapped again while saving; false keeps
			// the page open afterwards.
			saveFolderOrder(false);
		} else if (v == titleBar.leftButton) {
			confirmSaveOrExit();
		} else if (v == deleteView) {
			confirmDelete();
		} else if (v == moveView) {
			onMoveOrRecover();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 全选，全不选切换
	 */
	public final void toggleSelectAll() {
		if (!titleBar.leftCheckBox.isChecked()) {
			// 未全选
			selectedFolders.clear();
			selectedNotices.clear();

			for (Object selected : listData) {
				if (selected instanceof  NoticeInfo) {
					NoticeInfo noticeInfo = (NoticeInfo) selected;
					selectedNotices.add(noticeInfo);
				} else if (selected instanceof  Folders) {
					Folders folders = (Folders) selected;
					selectedFolders.add(folders);
				}
			}   // 全选
			setSelectAllChecked(false);
		} else {
			selectedFolders.clear();
			selectedNotices.clear();

			setSelectAllChecked(true);   // 取消全选
		}

		updateEditBarState();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 确认保存文件夹顺序并退出，或者不保存文件夹顺序直接退出
	 */
	public final void confirmSaveOrExit() {
		// With an unchanged order there is nothing to save. Otherwise the dialog either exits
		// without saving, or saves and closes through saveFolderOrder(true). Dismissing the dialog
		// keeps the page open.
		if (!orderChanged) {    // 顺序未改变，直接退出
			finishWithResult();
			return;
		}

		new CustomerDialog(activity).addMessage(getString(R.string.pcenter_folder_save))
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithResult();
					}
				})
				.setPositiveButton(getString(R.string.course_edit_save), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveFolderOrder(true);
					}
				}).show();
	}

	/**
	 * Always reports RESULT_OK; the caller learns from "isRefreshed" whether any change was made.
	 */
	public final void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("isRefreshed", refreshed);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * 保存文件夹顺序
	 */
	public final void saveFolderOrder(boolean closePage) {
		// Guests are sent to login and nothing is saved.
		if (AccountManager.getInstance().isGuest()) {
			AccountManager.getInstance().goToLogin();
			return;
		}
		if (!CommonUtils2.isNetworkAvailable(activity)) {
			// Offline, the order is stored locally together with operation records for later
			// sending.
			saveLocalFolderOrder(closePage, true);
		} else {
			JSONArray jSomArray = new JSONArray();
			JSONArray jSomArray2 = new JSONArray();
			JSONObject beanObject = new JSONObject();
			Object selector;
			for (int i = 0; i < listData.size(); i++) {
				selector = (Object) listData.get(i);
				if (selector instanceof Folders) {
					Folders folder = (Folders) selector;
					// Orders count down from the list size, so the first row gets the highest
					// order. For example, with 5 items and folders at indexes 0 and 1, the orders
					// are 5 and 4; notices take no order but still count in the size. This gives
					// the descending order that isFolderOrderInvalid checks.
					folder.setOrder(listData.size() - i);
					try {
						// Folders with top 1 go into the "top" array and all others into
						// "default", giving a body of the form {"top":[...],"default":[...]}.
						if (folder.getTop() == 1) {
							JSONObject jobject = new JSONObject();
							jobject.put("uuid", folder.getUuid());
							jobject.put("order", folder.getOrder());
							jSomArray2.put(jobject);
						} else {
							JSONObject jobject = new JSONObject();
							jobject.put("uuid", folder.getUuid());
							jobject.put("order", folder.getOrder());
							jSomArray.put(jobject);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			try {

				beanObject.put("top", jSomArray2);
				beanObject.put("default", jSomArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			sendFolderOrder(beanObject.toString(), closePage);
		}
	}

	/**
	 * 只保存本地文件夹顺序
	 */
	public final void saveLocalFolderOrder(boolean closePage, boolean createOper) {
		for (int i = 0; i < listData.size(); i++) {
			Object item = listData.get(i);
			if (item instanceof Folders) {
				Folders folder = (Folders) item;
				folder.setOrder(listData.size() - i);
				folderDb.save(folder);

				if (createOper) {
					NoticeFolderOperInfo operInfo = operInfoFactory.buildFolderOperInfo(folder, 1);
					if (operInfo != null) {
						folderRemoteSync.save(operInfo);
					}
				}
			}
		}

		refreshed = true;
		EventBus.getDefault().post(new NoticeOperEvent(4));
		// Clearing the flag keeps back and the left button from asking about saving again.
		orderChanged = false;
		if (closePage) {
			finishWithResult();
		}
	}

	/**
	 *发送文件夹顺序
	 */
	public final void sendFolderOrder(String string, final boolean closePage) {
		// An error, a missing body or a result other than 1 stores the order locally with
		// operation records. Result 1 stores it locally without them, and loading states are
		// ignored.
		NoticeRepository.getInstance().updateFolderOrders(this, string, new Observer<Resource2<TData<Folders>>>() {
			@Override
			public void onChanged(@Nullable Resource2<TData<Folders>> listResource2) {
				if (listResource2.isError()) {
					saveLocalFolderOrder(closePage, true);
				} else if (listResource2.isSuccess()) {
					TData<Folders> tData = listResource2.data;
					if (tData == null || tData.getResult() != 1) {
						saveLocalFolderOrder(closePage, true);
						return;
					}
					saveLocalFolderOrder(closePage, false);
				}
			}
		});
	}

	/**
	 *处理确认删除事件
	 */
	public final void confirmDelete() {
		JSONArray folder_uuids = new JSONArray();
		JSONArray noticeIds = new JSONArray();
		// Ids are gathered up front so both the direct path and the dialog callback send the same
		// arrays.
		collectSelectedIds(folder_uuids, noticeIds);
		// Exactly one folder with no notices and no selected notices is removed without asking.
		// For example, selecting a single empty folder deletes it at once.
		if (selectedNotices.size() == 0 && selectedFolders.size() == 1 && selectedFolders.get(0).getNoticeCount() == 0) {
			if (fromType == 4001) {
				deleteOrRecycleNotices(noticeIds, true);
			} else {
				deleteFoldersRemote(folder_uuids, noticeIds);
			}
		} else {
			// The dialog uses the folder message whenever any folder is selected; otherwise the
			// message depends on whether the page is in recycle mode.
			int message = isRecycleMode() ? R.string.common_trash_sure_to_delete : R.string.notice_trash_delete_tip;
			// 删除文件夹
			new CustomerDialog(activity)
					.addMessage(getString(selectedFolders.size() != 0 ? R.string.pcenter_folder_delete : message))
					.setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (fromType == 4001) {
								deleteOrRecycleNotices(noticeIds, true);
							} else {
								deleteFoldersRemote(folder_uuids, noticeIds);
							}
						}
					}).setNegativeButton(getString(R.string.comment_cancle), null).show();
		}
	}

	/**
	 * 移动选中的通知，回收站中则恢复选中的通知
	 */
	public final void onMoveOrRecover() {
		// In the 4001 mode this button recovers: after confirmation, the collected notice ids go
		// to deleteOrRecycleNotices with del false.
		if (fromType == 4001) {
			JSONArray folder_uuids = new JSONArray();
			JSONArray noticeIds = new JSONArray();
			collectSelectedIds(folder_uuids, noticeIds);
			new CustomerDialog(getContext()).addMessage(getString(R.string.common_trash_sure_to_recover_notice))
					.setNegativeButton(getString(R.string.comment_cancle), null)
					.setPositiveButton(getString(R.string.clazz_option_recover), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteOrRecycleNotices(noticeIds, false);
						}
					}).show();
		} else {
			openMoveFolderPage();
		}
	}

	/**
	 * Passes the current folder id to the picker; the chosen folder comes back through
	 * onActivityResult.
	 */
	public void openMoveFolderPage() {
		Intent intent = new Intent(activity, MoveNoticeFolderActivity.class);
		intent.putExtra("folderId", folderId);
		startActivityForResult(intent, REQUEST_MOVE_FOLDER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MOVE_FOLDER) {
			if (resultCode == Activity.RESULT_OK) {
				// The "folder" extra may be null, which moveSelectedToFolder treats as folder id
				// 0.
				Folders folder = data.getParcelableExtra("folder");
				moveSelectedToFolder(folder);
			}
		}
	}

	/**
	 * 将选中的通知移动到文件夹
	 */
	public final void moveSelectedToFolder(final Folders folder){
		// A copy is taken because selectedNotices is cleared in onComplete while the background
		// work and callback still need the moved set.
		final List<NoticeInfo> movedNotices = new ArrayList<>(selectedNotices);
		JobFactory.createBatchJob().submit(new BackgroundWork<String>() {
			 @Override
			 public String doInBackground() {
				 int readCount = 0;
				 List<NoticeInfo> list = new ArrayList<>();
				 // Collects the moved ids as a comma-separated string with a trailing comma, such
				 // as "11,12,", which syncNoticeOperations later splits.
				 StringBuilder builder = new StringBuilder();
				 if (!CommonUtils2.anyCollectionEmpty(movedNotices)) {
					 for (NoticeInfo noticeInfo : movedNotices) {
						 // With sessionMode 0, each selected notice is added to list and list
						 // keeps the earlier notices, so each move call is passed every notice
						 // gathered so far.
						 if (sessionMode == 0) {
							 list.add(noticeInfo);
							 if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
								 readCount++;
							 }
							 builder.append(noticeInfo.getId());
							 builder.append(",");
							 noticeDb.moveNoticesToFolder(list, folder == null ? 0 : folder.getId());
						 } else {
							 // In other session modes, a notice with a fold id stands for its
							 // whole group. The group is queried by fold and folder, or by sent
							 // tag and fold, and every member is counted and moved.
							 if (noticeInfo.getFoldId() == 0) {
								 list.add(noticeInfo);
								 if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
									 readCount++;
								 }
								 builder.append(noticeInfo.getId());
								 builder.append(",");
								 noticeDb.moveNoticesToFolder(list, folder == null ? 0 : folder.getId());
							 } else {
								 if (noticeInfo.getFolderId() != 0) {
									 list = noticeDb.listByFoldAndFolder(noticeInfo.getFoldId(), noticeInfo.getFolderId());
								 } else{
									 list = noticeDb.listSentTagByFoldId(noticeInfo.getFoldId());
								 }
								 if (list != null && !list.isEmpty()) {
									 for (NoticeInfo info : list) {
										 if (info.getIsread() == 0 || info.getReadStatus() == 1) {
											 readCount++;
										 }
										 builder.append(info.getId());
										 builder.append(",");
									 }
									 noticeDb.moveNoticesToFolder(list, folder == null ? 0 : folder.getId());
								 }
							 }
						 }
						 //更新fold_tag
						 if (noticeInfo.getFoldId() > 0) {
							 // When a notice belongs to a fold, the fold tag is refreshed for both
							 // its old folder and the target folder.
							 noticeDb.updateFoldTag(noticeInfo.getFolderId(), noticeInfo.getFoldId());
							 noticeDb.updateFoldTag(folder == null ? 0 : folder.getId(), noticeInfo.getFoldId());
						 }
					 }
				 }

				 if (folderId != 0) {
					 Folders folders = folderDb.findById("" + folderId);

					 // The source folder loses the number of selected notices and readCount unread
					 // notices. For example, 3 moved with 2 unread turns counts 10 and 5 into 7
					 // and 3. readCount also includes group members counted above.
					 folders.setNoticeCount(folders.getNoticeCount() - movedNotices.size());
					 folders.setNoReadCount(folders.getNoReadCount() - readCount);
					 folderDb.save(folders);
				 }
				 if (folder != null) {
					 // The target folder object from the picker gains the same amounts and is
					 // saved.
					 folder.setNoticeCount(folder.getNoticeCount() + movedNotices.size());
					 folder.setNoReadCount(folder.getNoReadCount() + readCount);
					 folderDb.save(folder);
				 }
				 // 同步列表中目标文件夹的计数
				 if (folder != null) {
					 // Copies the new counts onto the matching folder row, matched by id, so the
					 // list shows them without reloading.
					 for (int i = 0; i < listData.size(); i++) {
						 Object selected = listData.get(i);
						 if (selected instanceof Folders) {
							 Folders folders = (Folders) selected;
							 if (folders.getId() == folder.getId()) {
								 folders.setNoticeCount(folder.getNoticeCount());
								 folders.setNoReadCount(folder.getNoReadCount());
								 break;
							 }
						 }
					 }
				 }
				 return builder.toString();
			 }
		}).enqueueWithLifecycle(this, new TaskCallback<String>() {
			@Override
			public void onComplete(String result) {
				// Removes the first listData entry equal to each moved notice.
				if (!CommonUtils2.anyCollectionEmpty(movedNotices)) {
					for (NoticeInfo selectedNotice : movedNotices) {
						for (int i = 0; i < listData.size(); i++) {
							Object item = listData.get(i);
							if (item instanceof NoticeInfo && selectedNotice.equals((NoticeInfo) item)) {
								listData.remove(i);
								break;
							}
						}
					}
				}
                 adapter.notifyDataSetChanged();
                 if (listData.size() == 0) {
                    // With no rows left, select-all has nothing to act on and is hidden.
                    titleBar.leftCheckBox.setVisibility(View.GONE);
				}
                 selectedNotices.clear();
				updateEditBarState();
				// Sends the move to the server using the id string built in the background;
				// failures there only leave operation records.
				createOrRenameFolder(folder, result);
				CxToast.makeText(activity, "操作成功").show();
				refreshed = true;
				EventBus.getDefault().post(new NoticeOperEvent(4));
			}

			@Override
			public void onError(Throwable error) {
				LogFacade.createWriter().tag().e(TAG, "moveSelectedToFolder e = " + error);
				// The database steps may have run before the failure, so the change is still
				// reported as a refresh.
				refreshed = true;
				EventBus.getDefault().post(new NoticeOperEvent(4));
				CxToast.makeText(activity, "操作失败").show();
			}
		});
	}

	public final boolean isRecycleMode() {
		return fromType == 4001;
	}

	/**
	 *收集选中id
	 */
	public void collectSelectedIds(JSONArray folderUuids, JSONArray noticeIds) {
		// 收集文件夹
		if (selectedFolders.size() > 0) {
			for (int i = 0; i < selectedFolders.size(); i++) {
				addFolderToJson(folderUuids, selectedFolders.get(i));
			}
		}
		if (selectedNotices.size() > 0) {
			for (int i = 0; i < selectedNotices.size(); i++) {
				NoticeInfo notice = selectedNotices.get(i);
				if (notice == null) {
				    continue;
                }
				if (sessionMode == 0) {
					addNoticeToJson(noticeIds, notice);
				} else {
					if (selectedNotices.get(i).getFoldId() > 0 && fromType != 4001) {

						if (selectedNotices.get(i).getFolderId() != 0) {
							folderNotices = noticeDb.listByFoldAndFolder(notice.getFoldId(), notice.getFolderId());
						} else {
							folderNotices = noticeDb.listByFoldId(notice.getFoldId());
						}
						if (folderNotices != null && folderNotices.size() > 0){
							for (NoticeInfo noticeInfo : folderNotices) {
								addNoticeToJson(noticeIds, noticeInfo);
							}
						} else {
							addNoticeToJson(noticeIds, notice);
						}
					} else {
						addNoticeToJson(noticeIds, notice);
					}
				}
			}
		}
	}

	/**
	 * 将文件夹数据添加到json数组中
	 */
	public final void addFolderToJson(JSONArray jsonArray, Folders folder) {
		// Null input adds nothing; a JSONException is logged and that folder is left out of the
		// array.
		if (jsonArray == null || folder == null) {
			return;
		}

		try {
			JSONObject jobject = new JSONObject();
			jobject.put("folderUuid", folder.getUuid());
			jobject.put("sendTag", folder.getSendFolder());
			jsonArray.put(jobject);
		} catch (JSONException e) {
			LogFacade.createWriter().tag().e(TAG, "addNoticeToArray e = " + e);
		}
	}

	/**
	 * 将通知数据添加到json数组中
	 */
	public final void addNoticeToJson(JSONArray jsonArray, NoticeInfo notice) {
		// Writes {"noticeId", "sendTag"}; null input adds nothing, and a JSONException drops only
		// that notice.
		if (jsonArray == null || notice == null) {
			return;
		}

		try {
			JSONObject jobject = new JSONObject();
			jobject.put("noticeId", notice.getId());
			jobject.put("sendTag", notice.getSendTag());
			jsonArray.put(jobject);
		} catch (JSONException e) {
			LogFacade.createWriter().tag().e(TAG, "addNoticeToArray e = " + e);
		}
	}

	/**
	 * 彻底删除或恢复回收站中选中的通知
	 */
	public final void deleteOrRecycleNotices(JSONArray noticeIds, final boolean del) {
		if (noticeIds == null) {
			return;
		}
		// Offline, only a toast is shown and no request is made.
		if (!CommonUtils2.isNetworkAvailable(getContext())) {
			CxToast.makeText(getContext(), getString(com.elnoren.android.res.R.string.cx_exception_unknown_host_exception_network_unavailable)).show();
		} else {
			LogFacade.createWriter().tag().i(TAG, del + "=  = delOrResRecycle = " + noticeIds);
			// An empty id array is logged but still sent.
			if (noticeIds.length() == 0) {
				LogFacade.createWriter().tag().e(TAG, del + " = delOrResRecycle null= ");
			}
			// The second argument is 0 for a permanent delete and 1 for a restore.
			NoticeRepository.getInstance().submitParams(noticeIds, !del ? 1 : 0)
					.observe(this, new Observer<Resource2<TData<String>>>() {
						@Override
						public void onChanged(@Nullable Resource2<TData<String>> tDataResource2) {
							if (tDataResource2.isError()) {
								ViewHelper.setVisible(loadingView, false);
							} else if (tDataResource2.isSuccess()) {
								refreshed = true;
								ViewHelper.setVisible(loadingView, false);
								TData<String> tData = tDataResource2.data;
								if (tData == null) {
								    return;
                                }
								// A result other than 1 shows the server's message and leaves the
								// list and the selection untouched.
								if (tData.getResult() != 1) {
									String errorMsg = tData.getErrorMsg();
									CxToast.makeText(getContext(), errorMsg).show();
									return;
								}
								// The local update walks selectedNotices, not the possibly
								// expanded id array. A delete removes the row from the database
								// and lowers the unread count by one per unread notice; a restore
								// sets the recycle status to 0 and calls adjustNoticeUnread with
								// true.
								for (NoticeInfo noticeInfo : selectedNotices) {
									if (noticeInfo == null) {
										continue;
									}
									if (del) {
										LogFacade.createWriter().tag().i(TAG, noticeInfo.getSendTag() + " = DELETE_TYPE_DELETE = " + noticeInfo.getId());
										noticeDb.deleteNotice(noticeInfo);
										if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
											MessageManager manager = MessageManager.getInstance(getContext());
											manager.adjustNoticeUnread(1, false);
										}
									} else {
										LogFacade.createWriter().tag().i(TAG, noticeInfo.getSendTag() + " = updateToRecycle 恢复 = " + noticeInfo.getId());
										noticeDb.setRecycleStatus(noticeInfo, 0);
										if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
											MessageManager manager = MessageManager.getInstance(getContext());
											manager.adjustNoticeUnread(1, true);
										}
									}

									if (noticeInfo.getFoldId() > 0) {
										noticeDb.updateFoldTag(noticeInfo.getFolderId(), noticeInfo.getFoldId());
									}
									listData.remove(noticeInfo);
								}
								selectedNotices.clear();
								selectedFolders.clear();
								updateEditBarState();

								adapter.notifyDataSetChanged();
								// The event carries the same 1 or 0 flag that was sent to the
								// server.
								EventBus.getDefault().post(new NoticeDeleteEvent(!del ? 1 : 0));
								CxToast.makeText(getContext(), "操作成功").show();
							} else if (tDataResource2.isLoading()) {
								// The loading view stays up from the loading state until an error
								// or a success hides it.
								ViewHelper.setVisible(loadingView, true);
							}
						}
					});
		}
	}

	/**
	 * 删除选中的文件夹（以及已发送未同步的通知）
	 */
	public final void deleteFoldersRemote(JSONArray folder_uuids, JSONArray noticeIds) {

		// Guests are sent to login before any deletion.
		if (AccountManager.getInstance().isGuest()) {
			AccountManager.getInstance().goToLogin();
			return;
		}
		LogFacade.createWriter().tag().i(TAG, folder_uuids + " = delFolders = " + noticeIds);
		// Offline, or when the server fails or answers with a result other than 1, the items are
		// deleted locally with operation records. Result 1 deletes them locally without records.
		if (!CommonUtils2.isNetworkAvailable(activity)) {
			deleteSelectedItems(true);
		} else {
			NoticeRepository.getInstance().moveNoticesToFolders(this, folder_uuids, noticeIds, new Observer<Resource2<TData<Folders>>>() {
				@Override
				public void onChanged(@Nullable Resource2<TData<Folders>> listResource2) {
					if (listResource2.isError()) {
						deleteSelectedItems(true);
					} else if (listResource2.isSuccess()) {
						TData<Folders> tData = listResource2.data;
						if (tData == null || tData.getResult() != 1) {
							deleteSelectedItems(true);
							return;
						}

						deleteSelectedItems(false);
					}
				}
			});
		}
	}

	/**
	 *删除选中的文件夹（以及已发送未同步的通知）
	 */
	public final void deleteSelectedItems(boolean createOper) {
		NoticeInfo noticeInfo;
        int unreadCount = 0;
		// Each selected folder is matched by id in listData, removed, and its folder row and
		// notices are deleted from the database. The unread count of type 3 is lowered by the
		// folder's unread notices. The loop breaks right after the removal, so the index shift
		// never matters.
		for (Folders selectedFolder : selectedFolders) {
			for (int i = 0; i < listData.size(); i++) {
				Object selected = listData.get(i);
				if (selected instanceof  Folders) {
					Folders folders = (Folders) selected;
					if (selectedFolder.getId() == folders.getId()) {
						listData.remove(i);
						folderDb.delete("" + selectedFolder.getId());
						noticeDb.deleteByFolder("" + selectedFolder.getId());
						unreadManager.decreaseUnreadByType(3, selectedFolder.getNoReadCount());

						if (createOper) {
							// Operation type 2 is recorded for the folder only when the server did
							// not confirm.
							NoticeFolderOperInfo folderOperInfo = operInfoFactory.buildFolderOperInfo(selectedFolder, 2);
							if (folderOperInfo != null) {
								folderRemoteSync.save(folderOperInfo);
							}
						}
						break;
					}
				}
			}
		}

		for (int i = 0; i < selectedNotices.size(); i++) {
			NoticeInfo selected = selectedNotices.get(i);
			for (int j = 0; j < listData.size(); j++) {
				Object item = listData.get(j);
				if (item instanceof NoticeInfo && selected.equals((NoticeInfo) item)) {
					listData.remove(j);
                    noticeInfo = selected;

                    // With a fold id, a fold tag of 0 and sessionMode not 0, the whole group is
                    // queried and moved to recycle status 1; otherwise only the selected notice
                    // is.
                    if (noticeInfo.getFoldId() > 0 && noticeInfo.getFoldTag() == 0 && sessionMode != 0) {
                        if (noticeInfo.getFolderId() != 0) {
                            folderNotices = noticeDb.listByFoldAndFolder(noticeInfo.getFoldId(), noticeInfo.getFolderId());
                        } else {
                            folderNotices = noticeDb.listByFoldId(noticeInfo.getFoldId());
                        }
                        if (!CommonUtils2.anyCollectionEmpty(folderNotices)) {
                            for (NoticeInfo info : folderNotices) {
								LogFacade.createWriter().tag().i(TAG, info.getSendTag() + " = updateToRecycle RECYCLE_TYPE_DELETE 1= " + info.getId());
                                noticeDb.setRecycleStatus(info, 1);
                            }
                        }
                    } else {
						LogFacade.createWriter().tag().i(TAG, noticeInfo.getSendTag() + " = updateToRecycle RECYCLE_TYPE_DELETE 2= " + noticeInfo.getId());
                        noticeDb.setRecycleStatus(noticeInfo, 1);
                    }

                    // Unread notices are counted once per selected notice, not per group member,
                    // and applied in one adjustNoticeUnread call after the loop. For example, 3
                    // deleted notices with 2 unread give adjustNoticeUnread(2, false).
                    if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
                        unreadCount++;
                    }

                    // Repeats the group test above so that operation records cover the same
                    // notices that were recycled: the freshly queried group or the single notice.
                    List<NoticeInfo> operNotices = (noticeInfo.getFoldId() > 0 && noticeInfo.getFoldTag() == 0 && sessionMode != 0)
                            ? folderNotices : Collections.singletonList(noticeInfo);
                    if (createOper && !CommonUtils2.anyCollectionEmpty(operNotices)) {
                        for (NoticeInfo folderNotice : operNotices) {
                            NoticeOperInfo operInfo = operInfoFactory.buildNoticeOperInfo(folderNotice, 2);
                            if (operInfo != null) {
                                noticeRemoteSync.save(operInfo);
                            }
                        }
                    }

                    break;
                }
            }
        }
        if (unreadCount > 0) {
            unreadManager.adjustNoticeUnread(unreadCount, false);
        }
        selectedFolders.clear();
        selectedNotices.clear();
        if (listData.size() == 0) {
            titleBar.leftCheckBox.setVisibility(View.GONE);
        }
        updateEditBarState();

        adapter.notifyDataSetChanged();

        refreshed = true;
        EventBus.getDefault().post(new NoticeOperEvent(4));

    }

    /**
	 * 将通知移动到指定文件夹并同步到服务器，失败时记录待同步操作
	 */
	public final void createOrRenameFolder(final Folders folder, final String noticeIds) {
		// Offline, or when the server fails or answers with a result other than 1, operation
		// records are made for the moved notices. On success nothing more is done, because the
		// database was already updated.
		if (!CommonUtils2.isNetworkAvailable(activity)) {
			syncNoticeOperations(noticeIds);
		} else {
			NoticeRepository.getInstance().moveNoticesToFolder(this, folder == null ? null : folder.getUuid(), noticeIds, new Observer<Resource2<TData<Folders>>>() {
				@Override
				public void onChanged(@Nullable Resource2<TData<Folders>> listResource2) {
					if (listResource2.isError()) {
						syncNoticeOperations(noticeIds);
					} else if (listResource2.isSuccess()) {
						TData<Folders> tData = listResource2.data;
						if (tData == null || tData.getResult() != 1) {
							syncNoticeOperations(noticeIds);
							return;
						}
					}
				}
			});
		}
	}

	public final void syncNoticeOperations(String noticeIds) {
		if (StringUtils3.isEmpty(noticeIds)) {
		    return;
        }
		// String.split drops trailing empty strings, so "11,12," yields "11" and "12". Ids with no
		// match in findBySendTagZero are skipped.
		String[] temp = noticeIds.split(",");
		for (String tmp : temp) {
			NoticeInfo noticeInfo = noticeDb.findBySendTagZero(tmp);
			if (noticeInfo != null) {
				NoticeOperInfo operInfo = operInfoFactory.buildNoticeOperInfo(noticeInfo, 1);
				if (operInfo != null) {
					noticeRemoteSync.save(operInfo);
				}
			}
		}
	}

    /**
     * 文件夹拖拽排序
     *
     * @param fromPosition 拖动起始位置
     * @param toPosition 拖动目标位置
     */
    @Override
    public void drop(int fromPosition, int toPosition) {
        // Dropping a row onto its own position changes nothing.
        if (fromPosition == toPosition) {
			return;
		}
		Parcelable fromObject = listData.get(fromPosition);
		Parcelable toObject = listData.get(toPosition);
		// Notices cannot be dragged, and a folder cannot be dropped onto a notice's position, so
		// folders stay ahead of notices.
		if(fromObject instanceof NoticeInfo){
			CxToast.makeText(activity, "通知不可手动排序哦").show();
			return;
		}
		if (toObject instanceof  NoticeInfo) {
			CxToast.makeText(activity, "文件夹不可与通知混排哦").show();
			return;
		}
		if (fromObject instanceof  Folders && toObject instanceof  Folders) {
			Folders from = (Folders) fromObject;
			Folders to = (Folders) toObject;
			// Together these branches reject any move between folders whose top values differ when
			// the dragged folder's top is 0 or 1. For example, a top 1 folder dropped on a top 0
			// folder only shows a toast.
			if (from.getTop() == 0 && from.getTop() != to.getTop()) {
				CxToast.makeText(activity, "置顶文件夹不可与未置顶文件夹混排哦").show();
				return;
			} else if(from.getTop() == 1 && from.getTop() != to.getTop()){
				CxToast.makeText(activity, "置顶文件夹不可与未置顶文件夹混排哦").show();
				return;
			}
		}

		// Remove then insert at the target index moves the item and shifts the rows in between by
		// one.
		listData.remove(fromPosition);
		listData.add(toPosition, fromObject);
		// The stored orders no longer descending means the user changed the order, so saving is
		// offered. For example, folders with orders 5 and 4 swapped read 4 then 5, so the save
		// text appears; dragging them back hides it again.
		if (isFolderOrderInvalid()) {
			orderChanged = true;
			titleBar.rightText.setVisibility(View.VISIBLE);
		} else {
			orderChanged = false;
			titleBar.rightText.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
    }

	/**
	 *判断文件夹的顺序是否有效
	 */
	public final boolean isFolderOrderInvalid() {
		int curTop = 1;  // 置顶标志
		int curOrder = -1;  // 排序标志
		for (int i = 0; i < listData.size(); i++) {
			Object item = listData.get(i);
			if (item instanceof Folders) {
				Folders folder = (Folders) item;
				if (curTop != folder.getTop()) {
					curTop = folder.getTop();
					curOrder = folder.getOrder();
				} else {   // 与上个文件夹置顶状态相同
					if (curOrder == -1) {
						curOrder = folder.getOrder();
					} else {
						int currentOrder = folder.getOrder();
						if (curOrder < currentOrder) {   // 要求顺序为按排序标识降序排列
							return true;
						}
						curOrder = currentOrder;
					}
				}
			}
		}

		return false;
	}

	@Subscribe
	public void onCreateNoticeFolder(FolderCreateEvent event) {
		// Inside a folder page new folders are not shown.
		if (folderId != 0) {
            return;
        }
		Folders folders = event.getFolders();
		// The contains check keeps an event for a folder that is already listed from adding it
		// twice.
		if (listData.contains(folders)) {
			return;
		}
		// The folder is inserted before the first non-top folder or the first notice, which keeps
		// it after the top folders. If neither is found, as with an empty list or only top
		// folders, it is not added. The adapter is not notified here, so the row shows on the next
		// notifyDataSetChanged.
		for (int i = 0; i < listData.size(); i++) {
			Object temp = listData.get(i);
			if (temp instanceof Folders) {
				if (((Folders) temp).getTop() == 0) {
					listData.add(i, folders);
					break;
				}
			} else if (temp instanceof NoticeInfo) {
				listData.add(i, folders);
				break;
			}
		}
	}
}
