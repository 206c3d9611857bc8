/*
 * Manages a group's list entries in two swipeable lists, one for online entries and one for
 * offline entries, and sends each change to the server through TopicDetailViewModel. onCreateView
 * reads "bbsid" from the arguments, builds both sections, then calls loadActivityList, which
 * refills onlineAdMapList and offlineAdMapList in place; each adapter was built over one of those
 * lists. Swipe menus toggle an entry's state, open the edit screen or delete it: a toggle or an
 * edit result with isNeedUpdate reloads both lists, while a delete removes the row locally. Sort
 * mode is entered from the toolbar popup, lets the online list be reordered by drag, and is ended
 * by the toolbar's text action, which posts the new order. The toolbar's right action shows either
 * the plus icon with no text or a "done" text, and that text decides which branch a click takes.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.GroupAdMapBean;
import com.elnoren.mobile.group.bean.GroupAdMapList;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment showing the online and offline lists of one group, named by bbsId; the bbsId comes from
 * the arguments and is sent with every request.
 */
@NBSInstrumented
public class GroupHDManagerFragment extends HubFragment implements View.OnClickListener {

    public static final String TAG = "GroupHDManagerFragment";
    /**
     * Request code used by openEditPage when it starts the edit screen, and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_EDIT_ITEM = 1;

    public CToolbar toolbar;
    public SwipeRecyclerView onlineRecyclerView;
    public SwipeRecyclerView offlineRecyclerView;
    public ImageView onlineArrowView;
    public ImageView offlineArrowView;
    public TextView onlineNoDataText;
    public TextView offlineNoDataText;
    public GroupAdmapAdapter onlineAdapter;
    public GroupAdmapAdapter offlineAdapter;
    /**
     * This instance is given to onlineAdapter in initOnlineViews, so every change here is made in
     * place (clear/addAll, swap, remove) and followed by an adapter notify, never by a new
     * assignment.
     */
    public List<GroupAdMapBean> onlineAdMapList = new ArrayList<>();
    /**
     * Backing list of offlineAdapter, changed in place the same way as onlineAdMapList.
     */
    public List<GroupAdMapBean> offlineAdMapList = new ArrayList<>();
    /**
     * Read from the "bbsid" argument in initParams; it stays null when the fragment has no
     * arguments.
     */
    public String bbsId;
    public TopicDetailViewModel viewModel;
    /**
     * Wrapper of the offline section, hidden while sort mode is active so only the online list can
     * be reordered.
     */
    public View offlineContentView;
    public NBSTraceUnit traceUnit;

    /**
     * The bundle should carry "bbsid"; a null bundle makes initParams finish the host activity.
     */
    public static GroupHDManagerFragment newInstance(Bundle bundle) {
        GroupHDManagerFragment fragment = new GroupHDManagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each creator fills the right-side menu of every row; the order of items added defines the
     * menu positions 0, 1 and 2 that the click handlers switch on.
     */
    public SwipeMenuCreator onlineSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> createOnlineSwipeMenu(leftMenu, rightMenu, viewType);
    public SwipeMenuCreator offlineSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> createOfflineSwipeMenu(leftMenu, rightMenu, viewType);

    /**
     * Order must match onOnlineMenuItemClick: position 0 toggles the state with "1", 1 opens the
     * edit page, 2 deletes.
     */
    private void createOnlineSwipeMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        rightMenu.addMenuItem(createSwipeMenuItem(R.drawable.group_ad_offline));
        rightMenu.addMenuItem(createSwipeMenuItem(R.drawable.group_ad_edit));
        rightMenu.addMenuItem(createSwipeMenuItem(R.drawable.group_ad_delete));
    }

    /**
     * Order must match onOfflineMenuItemClick: position 0 toggles the state with "2", 1 opens the
     * edit page, 2 deletes.
     */
    private void createOfflineSwipeMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        rightMenu.addMenuItem(createSwipeMenuItem(R.drawable.group_ad_online));
        rightMenu.addMenuItem(createSwipeMenuItem(R.drawable.group_ad_edit));
        rightMenu.addMenuItem(createSwipeMenuItem(R.drawable.group_ad_delete));
    }

    /**
     * Left action goes back. The right action has two states. With no text (the plus icon set in
     * initToolbar and refreshSortView(true)), it opens the popup menu. With text (the "done" label
     * set by refreshSortView(false)), it ends sort mode and posts the current order.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else {
                if (actionView == toolbar.getRightAction()) {
                    CharSequence title = toolbar.getRightAction().getText();
                    if (title == null || StringUtils3.isEmpty(title.toString())) {
                        showPopupMenu(actionView);
                    } else {
                        // An empty online list leaves nothing to sort; returning here shows a
                        // toast and keeps sort mode on.
                        if (onlineAdMapList == null || onlineAdMapList.size() == 0) {
                            CxToast.makeText(getContext(), "").show();
                            return;
                        }
                        // Sort mode is left before the request is sent, so the toolbar returns to
                        // the plus icon even when sortActivities then stops for lack of network;
                        // the order already dragged stays in onlineAdMapList.
                        refreshSortView(true);
                        sortActivities();
                    }
                }
            }
        }
    };

    public OnItemMenuClickListener onlineMenuItemClickListener = (bridge, adapterPosition) -> {
        onOnlineMenuItemClick(bridge, adapterPosition);
    };

    public OnItemMenuClickListener offlineMenuItemClickListener = (bridge, adapterPosition) -> {
        onOfflineMenuItemClick(bridge, adapterPosition);
    };

    /**
     * adapterPosition picks the row and bridge.getPosition() picks the menu item; for example,
     * swiping row 3 and tapping the third icon deletes onlineAdapter.getItem(3) with isOnLine
     * true.
     */
    private void onOnlineMenuItemClick(SwipeMenuBridge bridge, int adapterPosition) {
        //dbItem为adapterPos中对应的实体item
        GroupAdMapBean dbItem = onlineAdapter.getItem(adapterPosition);
        String uuid = dbItem.getUuid();
        int menuPosition = bridge.getPosition();
        LogFacade.createWriter().logger().i(TAG, "OnItemClick ...pos=" + menuPosition);
        if (menuPosition == 0) {
            checkActivity(uuid, "1");
        } else if (menuPosition == 1) {
            openEditPage(dbItem);
        } else if (menuPosition == 2) {
            deleteActivity(dbItem, true);
        }
    }

    /**
     * Same mapping as the online handler, but position 0 sends state "2" and a delete passes
     * isOnLine false, so the entry is removed from offlineAdMapList.
     */
    private void onOfflineMenuItemClick(SwipeMenuBridge bridge, int adapterPosition) {
        //dbItem为adapterPos中对应的实体item
        GroupAdMapBean dbItem = offlineAdapter.getItem(adapterPosition);
        String uuid = dbItem.getUuid();
        int menuPosition = bridge.getPosition();
        LogFacade.createWriter().logger().i(TAG, "OffItemClick ...pos=" + menuPosition);
        if (menuPosition == 0) {
            checkActivity(uuid, "2");
        } else if (menuPosition == 1) {
            openEditPage(dbItem);
        } else if (menuPosition == 2) {
            deleteActivity(dbItem, false);
        }
    }

    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so each menu item is sized to its icon.
     */
    public final SwipeMenuItem createSwipeMenuItem(int menuIcon) {
        return new SwipeMenuItem(getContext()).setImage(menuIcon).setWidth(-2).setHeight(-2);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing hooks bracket the lifecycle calls, with start and begin calls before super
        // and end calls after it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.GroupHDManagerFragment", container);
        LogFacade.createWriter().logger().i(TAG, "onCreateView...");
        // The view model is scoped to this fragment and must exist before loadActivityList uses
        // it.
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        View contentView = inflater.inflate(R.layout.fragment_group_hd_manager, container, false);
        // initParams sets bbsId for the request, and initView creates the views that the load
        // observer updates, so both must run before loadActivityList.
        initParams();
        initView(contentView);
        loadActivityList();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupHDManagerFragment");
        return contentView;
    }

    /**
     * Toolbar first, then the online and offline sections; refreshSortView later relies on the
     * toolbar, onlineAdapter and offlineContentView being set here.
     */
    public final void initView(View contentView) {
        initToolbar(contentView);
        initOnlineViews(contentView);
        initOfflineViews(contentView);
    }

    public final void initToolbar(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        TextView titleView = toolbar.getTitleView();
        titleView.setText(R.string.group_profile_hd_manager);
        toolbar.getLeftAction().setContentDescription(getString(R.string.accessibility_back_content_description));
        toolbar.setOnActionClickListener(toolbarActionListener);
        // Only an icon and no text is set, so the first tap on the right action opens the popup
        // menu.
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
    }

    /**
     * Wires the online arrow to onClick and gives the swipe creator, menu listener and an adapter
     * over onlineAdMapList to the online list.
     */
    public final void initOnlineViews(View view) {
        onlineArrowView = view.findViewById(R.id.img_line_admap_arrow);
        onlineArrowView.setOnClickListener(this);
        onlineNoDataText = view.findViewById(R.id.online_no_data_text);
        onlineRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_line_admap);
        onlineRecyclerView.setSwipeMenuCreator(onlineSwipeMenuCreator);
        onlineRecyclerView.setOnItemMenuClickListener(onlineMenuItemClickListener);
        onlineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        onlineAdapter = new GroupAdmapAdapter(getContext(), onlineAdMapList);
        onlineRecyclerView.setAdapter(onlineAdapter);
    }

    /**
     * Mirror of initOnlineViews for the offline section, and also keeps offlineContentView for
     * sort mode.
     */
    public final void initOfflineViews(View view) {
        offlineArrowView = view.findViewById(R.id.img_line_admap_arrow_Off);
        offlineArrowView.setOnClickListener(this);
        offlineNoDataText = view.findViewById(R.id.offline_no_data_text);
        offlineContentView = view.findViewById(R.id.contentViewOff);
        offlineRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_line_admap_Off);
        offlineRecyclerView.setSwipeMenuCreator(offlineSwipeMenuCreator);
        offlineRecyclerView.setOnItemMenuClickListener(offlineMenuItemClickListener);
        offlineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        offlineAdapter = new GroupAdmapAdapter(getContext(), offlineAdMapList);
        offlineRecyclerView.setAdapter(offlineAdapter);
    }

    /**
     * Each arrow collapses or expands its section. Collapsing hides both the list and its no-data
     * text. Expanding shows the list and shows the no-data text only when the list is empty, since
     * the text is already hidden after a collapse. For example, expanding an online list of 0
     * entries shows the text; expanding one of 4 does not.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.img_line_admap_arrow) {
            if (onlineRecyclerView.getVisibility() == View.VISIBLE) {
                onlineRecyclerView.setVisibility(View.GONE);
                onlineNoDataText.setVisibility(View.GONE);
                onlineArrowView.setImageDrawable(getContext().getDrawable(R.drawable.group_arrow_down));
            } else {
                if (onlineAdMapList == null || onlineAdMapList.size() == 0) {
                    onlineNoDataText.setVisibility(View.VISIBLE);
                }
                onlineRecyclerView.setVisibility(View.VISIBLE);
                onlineArrowView.setImageDrawable(getContext().getDrawable(R.drawable.group_arrow_up));
            }
        } else if (v.getId() == R.id.img_line_admap_arrow_Off) {
            if (offlineRecyclerView.getVisibility() == View.VISIBLE) {
                offlineRecyclerView.setVisibility(View.GONE);
                offlineNoDataText.setVisibility(View.GONE);
                offlineArrowView.setImageDrawable(getContext().getDrawable(R.drawable.group_arrow_down));
            } else {
                if (offlineAdMapList == null || offlineAdMapList.size() == 0) {
                    offlineNoDataText.setVisibility(View.VISIBLE);
                }
                offlineRecyclerView.setVisibility(View.VISIBLE);
                offlineArrowView.setImageDrawable(getContext().getDrawable(R.drawable.group_arrow_up));
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * With no arguments, the host activity is asked to finish and bbsId stays null; onCreateView
     * still continues with the remaining setup.
     */
    public final void initParams() {
        Bundle args = getArguments();
        if (args == null) {
            LogFacade.createWriter().logger().i(TAG, "initParams empty..finish...");
            getActivity().finish();
            return;
        }

        bbsId = args.getString("bbsid");

    }

    /**
     * Fetches both lists in one request; "moduleType" is fixed to "1". Without network it only
     * shows a toast, and the lists keep their old contents.
     */
    public final void loadActivityList() {
        LogFacade.createWriter().logger().i(TAG, "getCircleActivityList...");
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            LogFacade.createWriter().logger().w(TAG, "getCircleActivityList --!NetworkAvailable.");
            CxToast.makeText(getContext(), "").show();
            return;
        }
        Map<String, String> request = new HashMap<>();
        request.put("puid", AccountManager.getInstance().getAccount().getPuid());
        request.put("bbsid", bbsId);
        request.put("moduleType", "1");
        request.put("onlineOrNot", "");
        request.put("pageSize", "");
        request.put("lastValue", "");
        // Observed with the view's lifecycle owner, so results stop arriving once the view is
        // destroyed. A Resource2 that is neither error nor success is ignored.
        viewModel.loadGroupAdMapList(request).observe(getViewLifecycleOwner(), new Observer<Resource2<TMsg<TData<GroupAdMapList>>>>() {
            @Override
            public void onChanged(Resource2<TMsg<TData<GroupAdMapList>>> tMsgResource2) {
                if (tMsgResource2.isError()) {
                    LogFacade.createWriter().logger().w(TAG, "getCircleActivityList isError");
                    return;
                }
                if (tMsgResource2.isSuccess()) {
                    TMsg<TData<GroupAdMapList>> tMsg = tMsgResource2.data;
                    if (tMsg == null) {
                        LogFacade.createWriter().logger().w(TAG, "getCircleActivityList tMsg is null");
                        return;
                    }
                    // Success needs result 1 at both layers: first the TMsg wrapper, then the
                    // TData inside it. Each failing layer shows its own error message.
                    if (tMsg.getResult() != 1) {
                        CxToast.makeText(getContext(), tMsg.getErrorMsg()).show();
                        LogFacade.createWriter().logger().w(TAG, "getCircleActivityList tMsg error-" + tMsg.getErrorMsg());
                        return;
                    }
                    TData<GroupAdMapList> tData = tMsg.getMsg();
                    if (tData == null) {
                        LogFacade.createWriter().logger().w(TAG, "getCircleActivityList tData is null");
                        return;
                    }
                    if (tData.getResult() == 1) {
                        GroupAdMapList adMapList = tData.getData();
                        if (adMapList != null) {
                            // A null listON leaves the online list unchanged, while an empty
                            // listON clears it and shows the no-data text.
                            List<GroupAdMapBean> onlineList = adMapList.getListON();
                            if (onlineList != null) {
                                LogFacade.createWriter().logger().d(TAG, "getCircleActivityList tData listON-" + onlineList.size());
                                if(onlineList.size()!=0){
                                    onlineNoDataText.setVisibility(View.GONE);
                                }else{
                                    onlineNoDataText.setVisibility(View.VISIBLE);
                                }
                                // Any open swipe menu is closed before the rows are replaced, so a
                                // menu is not left open over a row that now holds another entry.
                                onlineRecyclerView.smoothCloseMenu();
                                // clear plus addAll keeps the same list instance that
                                // onlineAdapter was built over.
                                onlineAdMapList.clear();
                                onlineAdMapList.addAll(onlineList);
                                onlineAdapter.notifyDataSetChanged();
                            }
                            // Handled independently of the online list, so a null listOFF keeps
                            // the old offline rows even when listON was applied.
                            List<GroupAdMapBean> offlineList = adMapList.getListOFF();
                            if (offlineList != null) {
                                LogFacade.createWriter().logger().d(TAG, "getCircleActivityList tData listOFF-" + offlineList.size());
                                if(offlineList.size()!=0){
                                    offlineNoDataText.setVisibility(View.GONE);
                                }else{
                                    offlineNoDataText.setVisibility(View.VISIBLE);
                                }
                                offlineRecyclerView.smoothCloseMenu();
                                offlineAdMapList.clear();
                                offlineAdMapList.addAll(offlineList);
                                offlineAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        LogFacade.createWriter().logger().w(TAG, "getCircleActivityList tData-" + tData.getErrorMsg());
                        CxToast.makeText(getContext(), tData.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    /**
     * Returns {uuids, sortIds} as comma-joined strings. A sort id is the 1-based index in
     * onlineAdMapList. Rows with an empty uuid are skipped, but their index still counts: uuids
     * "a", "", "c" give "a,c" and "1,3". An empty or null list returns a two-element array of
     * nulls.
     */
    public final String[] buildSortParams() {
        if (onlineAdMapList == null || onlineAdMapList.size() == 0) {
            LogFacade.createWriter().logger().i(TAG, "getUUidsByOnlineAdList...onlineAdMapList--return empty");
            return new String[2];
        }
        StringBuilder sbUUIds = new StringBuilder();
        StringBuilder sbSortIds = new StringBuilder();
        for (int i = 0; i < onlineAdMapList.size(); i++) {
            GroupAdMapBean mapBean = onlineAdMapList.get(i);
            if (StringUtils3.isEmpty(mapBean.getUuid())) {
                continue;
            }
            sbUUIds.append(mapBean.getUuid()).append(",");
            sbSortIds.append(i + 1).append(",");
        }
        // Drops the trailing comma that the loop appends after every entry; a result with no
        // appends gives an empty string.
        String uuids = sbUUIds.length() == 0 ? "" : sbUUIds.substring(0, sbUUIds.length() - 1);
        String sortIds = sbSortIds.length() == 0 ? "" : sbSortIds.substring(0, sbSortIds.length() - 1);
        return new String[]{uuids, sortIds};
    }

    /**
     * Passing null opens the edit screen with no existing entry, which is how the popup's create
     * item uses it. The result comes back through onActivityResult under REQUEST_EDIT_ITEM.
     */
    public final void openEditPage(GroupAdMapBean adMapBean) {
        LogFacade.createWriter().logger().i(TAG, "startEditAdMapItemPage...");
        Intent intent = new Intent(getContext(), EditHDItemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("adMapBean", adMapBean);
        bundle.putString("", bbsId);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_ITEM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogFacade.createWriter().logger().i(TAG, "onActivityResult ...req=" + requestCode + "" + resultCode);
        // Only a successful return from the edit screen counts; the flags are read from the Bundle
        // extra "data", and the lists are reloaded only when isNeedUpdate is true.
        if (requestCode == REQUEST_EDIT_ITEM && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            Bundle extras = data.getBundleExtra("data");
            if (extras != null) {
                GroupAdMapBean adMapBean = extras.getParcelable("groupAdMapBean");
                boolean isNeedUpdate = extras.getBoolean("isNeedUpdate", false);
                LogFacade.createWriter().logger().i(TAG, "onActivityResult ...isNeedUpdate=" + isNeedUpdate);
                if (isNeedUpdate) {
                    loadActivityList();
                }
            }
        }
    }

    /**
     * Clicks are matched by label text in onPopupMenuItemClick, so the two labels added here must
     * be the same strings it compares against. The menu is anchored at the action's end and
     * bottom, offset by 7dp and 1dp.
     */
    public final void showPopupMenu(View actionView) {
        List<String> menuItems = new ArrayList<>();

        menuItems.add(getString(R.string.group_create_hd));
        menuItems.add(getString(R.string.group_sort_btn));

        com.gartetor.widget.ListPopupMenu popupMenu = new com.gartetor.widget.ListPopupMenu();
        popupMenu.setItems(getActivity(), menuItems);
        int xOffset = (int) DimensionUtils.dpToPx(getContext(), 7);
        int yOffset = (int) DimensionUtils.dpToPx(getContext(), 1);
        popupMenu.showAtLocation(actionView, Gravity.END | Gravity.BOTTOM, xOffset, yOffset);
        popupMenu.setOnItemClickListener(item -> {
            onPopupMenuItemClick(popupMenu, item);
        });
    }

    private void onPopupMenuItemClick(com.gartetor.widget.ListPopupMenu popupMenu, String item) {
        // Repeated fast taps return before the dismiss, so the popup stays open and no second
        // action runs.
        if (CommonUtils.isFastClick()) {
            return;
        }
        popupMenu.dismiss();
        if (StringUtils3.isEqual(item, getString(R.string.group_create_hd))) {
            LogFacade.createWriter().logger().i(TAG, "pwMenu onClickItem add...");
            openEditPage(null);
        } else if (StringUtils3.isEqual(item, getString(R.string.group_sort_btn))) {
            LogFacade.createWriter().logger().i(TAG, "pwMenu onClickItem sort...");
            refreshSortView(false);
        }

    }

    /**
     * true leaves sort mode and false enters it. Entering shows the adapter's sort handles,
     * switches the right action to a blue "done" text (ARGB 0xFF0099FF), hides the offline
     * section, closes open swipe menus and turns on long-press drag. Leaving reverses each step.
     */
    public final void refreshSortView(boolean sortOk) {
        LogFacade.createWriter().logger().i(TAG, "refreshSortView sortDone..." + sortOk);
        if (sortOk) {
            onlineAdapter.setSortVisibility(View.GONE);
            onlineAdapter.notifyDataSetChanged();
            // Clearing the text sends the next right-action click back to the popup-menu branch of
            // toolbarActionListener.
            toolbar.getRightAction().setText("");
            toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            offlineContentView.setVisibility(View.VISIBLE);
            onlineRecyclerView.setLongPressDragEnabled(false);
            // Removing the move listener along with drag stops later moves from changing
            // onlineAdMapList.
            onlineRecyclerView.setOnItemMoveListener(null);
        } else {
            onlineAdapter.setSortVisibility(View.VISIBLE);
            onlineAdapter.notifyDataSetChanged();
            toolbar.getRightAction().setActionIcon(null);
            toolbar.getRightAction().setText(R.string.commen_done);
            toolbar.getRightAction().setTextColor(0xFF0099FF);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            offlineContentView.setVisibility(View.GONE);
            onlineRecyclerView.smoothCloseMenu();
            onlineRecyclerView.setLongPressDragEnabled(true);
            onlineRecyclerView.setOnItemMoveListener(new OnItemMoveListener() {
                @Override
                public boolean onItemMove(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {// 当Item被拖拽的时候。
                    // Each move swaps the two positions in onlineAdMapList as well as in the view,
                    // so the backing list follows the order shown and buildSortParams can read it
                    // directly.
                    int fromPosition = from.getAdapterPosition();
                    int toPosition = to.getAdapterPosition();
                    //交换
                    Collections.swap(onlineAdMapList, fromPosition, toPosition);
                    onlineAdapter.notifyItemMoved(fromPosition, toPosition);
                    return true;// 返回true表示处理了并可以换位置，返回false表示你没有处理并不能换位置。
                }

                @Override
                public void onItemDismiss(RecyclerView.ViewHolder vh) {
                }
            });
        }

    }

    /**
     * Posts the current online order as uuids with matching "sortValues". It is observed with the
     * fragment itself as owner, unlike loadActivityList, and on success it shows the server's
     * returned text as a toast.
     */
    public final void sortActivities() {
        LogFacade.createWriter().logger().i(TAG, "sortCircleActivity ...");
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            LogFacade.createWriter().logger().w(TAG, "sortCircleActivity --!NetworkAvailable.");
            CxToast.makeText(getContext(), "").show();
            return;
        }
        String[] sortResult = buildSortParams();
        Map<String, String> request = new HashMap<>();
        request.put("puid", AccountManager.getInstance().getAccount().getPuid());
        request.put("bbsid", bbsId);
        // Index 0 holds the joined uuids and index 1 the positions; both would be null for an
        // empty list, but the toolbar listener returns before calling this when the list is empty.
        request.put("", sortResult[0]);
        request.put("sortValues", sortResult[1]);
        viewModel.postTopicRequest(request).observe(this, new Observer<Resource2<TMsg<TData<String>>>>() {
            @Override
            public void onChanged(Resource2<TMsg<TData<String>>> tMsgResource2) {
                if (tMsgResource2.isError()) {
                    LogFacade.createWriter().logger().w(TAG, "sortCircleActivity isError");
                    CxToast.makeText(getContext(), "").show();
                    return;
                }
                if (tMsgResource2.isSuccess()) {
                    TMsg<TData<String>> tMsg = tMsgResource2.data;
                    if (tMsg == null) {
                        LogFacade.createWriter().logger().w(TAG, "sortCircleActivity tMsg is null");
                        return;
                    }
                    if (tMsg.getResult() != 1) {
                        CxToast.makeText(getContext(), tMsg.getErrorMsg()).show();
                        LogFacade.createWriter().logger().w(TAG, "sortCircleActivity tMsg error-" + tMsg.getErrorMsg());
                        return;
                    }
                    TData<String> tData = tMsg.getMsg();
                    if (tData == null) {
                        LogFacade.createWriter().logger().w(TAG, "sortCircleActivity tData is null");
                        return;
                    }
                    if (tData.getResult() == 1) {
                        LogFacade.createWriter().logger().i(TAG, "sortCircleActivity...Result 1111");
                        CxToast.makeText(getContext(), tData.getData()).show();
                    } else {
                        LogFacade.createWriter().logger().w(TAG, "sortCircleActivity tData -" + tData.getErrorMsg());
                        CxToast.makeText(getContext(), tData.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.GroupHDManagerFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupHDManagerFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.GroupHDManagerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupHDManagerFragment");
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

    /**
     * Sends the entry's uuid with the new "onlineOrNot" state: "1" from the online menu, "2" from
     * the offline menu. On success both lists are reloaded, so the server decides which section
     * the entry ends up in.
     */
    public final void checkActivity(String uuid, String onlineState) {
        LogFacade.createWriter().logger().i(TAG, "checkCircleActivity ...");
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            LogFacade.createWriter().logger().w(TAG, "checkCircleActivity --!NetworkAvailable.");
            CxToast.makeText(getContext(), "").show();
            return;
        }
        Map<String, String> request = new HashMap<>();
        request.put("puid", AccountManager.getInstance().getAccount().getPuid());
        request.put("bbsid", bbsId);
        request.put("uuid", uuid);
        request.put("onlineOrNot", onlineState);
        request.put("moduleType", "1");
        viewModel.submitTopicAudit(request).observe(this, new Observer<Resource2<TMsg<TData<String>>>>() {
            @Override
            public void onChanged(Resource2<TMsg<TData<String>>> tMsgResource2) {
                if (tMsgResource2.isError()) {
                    LogFacade.createWriter().logger().w(TAG, "checkCircleActivity isError");
                    CxToast.makeText(getContext(), "").show();
                    return;
                }
                if (tMsgResource2.isSuccess()) {
                    TMsg<TData<String>> tMsg = tMsgResource2.data;
                    if (tMsg == null) {
                        LogFacade.createWriter().logger().w(TAG, "checkCircleActivity tMsg is null");
                        return;
                    }
                    if (tMsg.getResult() != 1) {
                        CxToast.makeText(getContext(), tMsg.getErrorMsg()).show();
                        LogFacade.createWriter().logger().w(TAG, "checkCircleActivity tMsg error-" + tMsg.getErrorMsg());
                        return;
                    }
                    TData<String> tData = tMsg.getMsg();
                    if (tData == null) {
                        LogFacade.createWriter().logger().w(TAG, "checkCircleActivity tData is null");
                        return;
                    }
                    if (tData.getResult() == 1) {
                        LogFacade.createWriter().logger().i(TAG, "checkCircleActivity...Result 1111");
                        loadActivityList();
                    } else {
                        LogFacade.createWriter().logger().w(TAG, "checkCircleActivity tData -" + tData.getErrorMsg());
                        CxToast.makeText(getContext(), tData.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    /**
     * On success the entry is removed locally from the list chosen by isOnLine, without reloading.
     */
    public final void deleteActivity(GroupAdMapBean dbItem, boolean isOnLine) {
        LogFacade.createWriter().logger().i(TAG, "deleteActivity...isOnLine--" + isOnLine);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            LogFacade.createWriter().logger().w(TAG, "deleteActivity --!NetworkAvailable.");
            CxToast.makeText(getContext(), "").show();
            return;
        }
        Map<String, String> request = new HashMap<>();
        request.put("puid", AccountManager.getInstance().getAccount().getPuid());
        request.put("bbsid", bbsId);
        request.put("uuid", dbItem.getUuid());
        viewModel.requestTopicPrivacy(request).observe(this, new Observer<Resource2<TMsg<TData<String>>>>() {
            @Override
            public void onChanged(Resource2<TMsg<TData<String>>> tMsgResource2) {
                if (tMsgResource2.isError()) {
                    LogFacade.createWriter().logger().w(TAG, "deleteActivity isError");
                    CxToast.makeText(getContext(), "").show();
                    return;
                }
                if (tMsgResource2.isSuccess()) {
                    TMsg<TData<String>> tMsg = tMsgResource2.data;
                    if (tMsg == null) {
                        LogFacade.createWriter().logger().w(TAG, "deleteActivity tMsg is null");
                        return;
                    }
                    if (tMsg.getResult() != 1) {
                        CxToast.makeText(getContext(), tMsg.getErrorMsg()).show();
                        LogFacade.createWriter().logger().w(TAG, "deleteActivity tMsg error-" + tMsg.getErrorMsg());
                        return;
                    }
                    TData<String> tData = tMsg.getMsg();
                    if (tData == null) {
                        LogFacade.createWriter().logger().w(TAG, "deleteActivity tData is null");
                        return;
                    }
                    if (tData.getResult() == 1) {
                        // indexOf finds dbItem by equals. If it is absent, remove(-1) throws, and
                        // the catch falls back to a full reload so the lists match the server
                        // again.
                        try {
                            if (isOnLine) {
                                int pos = onlineAdMapList.indexOf(dbItem);
                                onlineAdMapList.remove(pos);
                                onlineAdapter.notifyDataSetChanged();
                            } else {
                                int pos = offlineAdMapList.indexOf(dbItem);
                                offlineAdMapList.remove(pos);
                                offlineAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadActivityList();
                        }
                    } else {
                        LogFacade.createWriter().logger().w(TAG, "deleteActivity tData -" + tData.getErrorMsg());
                        CxToast.makeText(getContext(), tData.getErrorMsg()).show();
                    }
                }
            }
        });
    }

}
