/*
 * Shows a group's topic tags and manages them in one of two modes, chosen by the "choiceModel"
 * argument. In normal mode onCreateView fetches the tags through the view model and shows add and
 * edit buttons plus an essence switch whose changes are sent to the server at once. In choice mode
 * the tags come in through the arguments, and the screen offers multi-select, select-all, batch
 * delete and drag reordering, which is submitted as a comma-joined id list. The tags list backs
 * the adapter, and selectedTags holds the checked rows, matched by uuid text. After a successful
 * change the fragment posts EventBus refresh events and sets an activity result carrying the
 * current tags.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.module.DefaultItemTouchHelpCallback;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.format.PopupMenu2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import event.RefreshEvent;
import event.RefreshLabelEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * One onClick handles the header buttons, the empty-view tip and the delete button by switching on
 * the view id.
 */
@NBSInstrumented
public class TopicTagsInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed to startFragmentForResult for the batch-edit instance. An OK result with this code
     * makes onActivityResult refetch the tags.
     */
    public static final int REQUEST_CODE_TAG_CHOICE = 4065;
    /**
     * Request code for BuildNewTagActivity. An OK result with this code also triggers a refetch.
     */
    public static final int REQUEST_CODE_BUILD_TAG = 28931;
    /**
     * Created in setupListeners in choice mode only. dragListener calls startDrag on it, so it
     * stays null in normal mode.
     */
    public ItemTouchHelper itemTouchHelper;
    public DefaultItemTouchHelpCallback touchHelpCallback;
    public TextView titleView;
    public RelativeLayout essenceLabelLayout;
    public SwitchButton essenceSwitch;
    public Button leftButton;
    public Button addButton;
    public Button selectAllButton;
    public Button deleteButton;
    public Button editButton;
    public SwipeRecyclerView recyclerView;
    public TopicListFooter listFooter;
    public TopicTagInfoAdapter adapter;
    public Activity hostActivity;
    public View loadingView;
    public View emptyTagView;
    public TextView noDataHintView;
    public TextView noDataTipView;
    public NBSTraceUnit traceUnit;

    public boolean choiceModel;
    public int from;
    public Group group;
    /**
     * The adapter holds this same list instance. The list is cleared and refilled rather than
     * reassigned, so the adapter and the ArrayList casts further down stay valid.
     */
    public List<TopicTagsInfo> tags = new ArrayList<>();
    /**
     * Checked tags in choice mode. The selection listener and isAllSelected match entries by uuid
     * text, not by object identity.
     */
    public List<TopicTagsInfo> selectedTags = new ArrayList<>();
    /**
     * Last switch state. saveEssenceSettings reads it to send "1" or "0".
     */
    public boolean essenceChecked;
    /**
     * Last list returned by loadBbsTags. Its items are copied into tags, not shared as the list
     * itself.
     */
    public List<TopicTagsInfo> remoteTags;
    /**
     * Set by onMove on the first real swap. From then on the right button is routed to submitSort
     * instead of opening the tag builder.
     */
    public boolean sortChanged;
    public TopicDetailViewModel viewModel;
    /**
     * Bound to the looper of the thread that constructs the fragment. It delays checkLoadMore and
     * the event posts until after the current frame.
     */
    public Handler handler = new Handler();

    /**
     * Row callbacks from the adapter. The selection queries here report false for every tag and
     * onFolderSelectionChanged does nothing. Selection goes through selectionListener, which
     * initView registers in choice mode only.
     */
    public TopicTagInfoAdapter.FolderOperationListener clickListener = new TopicTagInfoAdapter.FolderOperationListener() {

        @Override
        public void onFolderClicked(TopicTagsInfo labelInfo, View pView) {
            onTagItemClick(labelInfo);
        }

        @Override
        public void onDeleteClicked(TopicFolderListItem itemView, TopicTagsInfo folder) {
            // The row is closed before the null check, so it closes even when no tag is attached.
            itemView.close(true);
            if (folder == null) return;
            // A single uuid has no comma, so deleteTags takes its single-id branch and removes
            // only the tag with that uuid.
            confirmDelete(folder.getUuid());
        }

        @Override
        public void onEditClicked(TopicFolderListItem itemView, TopicTagsInfo folder) {
            itemView.close(true);
            // Passing the existing tag opens the builder on that tag. The add paths pass null
            // instead.
            openBuildTagActivity(folder);
        }

        @Override
        public boolean isFolderSelected(TopicTagsInfo album) {
            return false;
        }

        @Override
        public void onFolderSelectionChanged(TopicTagsInfo album, boolean selected) {


        }

        @Override
        public boolean isFolderChecked(TopicTagsInfo album) {
            return false;

        }

        @Override
        public void onFolderLongPressed(TopicFolderListItem itemView, TopicTagsInfo folder) {

            // A long press opens the batch-edit instance, seeded with the current tags.
            startTagChoice();

        }
    };

    /**
     * Receives null from the add actions and an existing tag from the edit actions. group must be
     * non-null, because getBbsid is called on it directly. The result comes back under
     * REQUEST_CODE_BUILD_TAG.
     */
    public void openBuildTagActivity(TopicTagsInfo topicTagsInfo) {
        Intent intent = new Intent(hostActivity, BuildNewTagActivity.class);
        intent.putExtra("groupInfo", group);
        intent.putExtra("folder", topicTagsInfo);
        intent.putExtra("bbsid", group.getBbsid());
        startActivityForResult(intent, REQUEST_CODE_BUILD_TAG);
    }

    /**
     * uuid is either one id or a comma-joined list built by the delete button. An empty or null
     * uuid returns before the loading view appears. On success the matching tags are removed
     * locally instead of refetched. The remaining list is then shared through the activity result
     * and a RefreshLabelEvent.
     */
    public final void deleteTags(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        Map<String, Object> tab = new HashMap<>();
        tab.put("bbsid", group.getBbsid());
        tab.put("", uuid);
        // The observer's owner is the fragment itself, not the view lifecycle, so it stays
        // subscribed for as long as the fragment lives.
        viewModel.lockTopic(tab).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> pStringTData) {
                loadingView.setVisibility(View.GONE);
                // A result of 1 counts as success. Any other value only shows the error message,
                // if there is one.
                if (pStringTData.getResult() == 1) {
                    if (!(tags == null || tags.isEmpty())) {
                        // Walking backwards means removing element i shifts only elements that
                        // have already been visited, so none is skipped.
                        for (int i = tags.size() - 1; i >= 0; i--) {
                            TopicTagsInfo tagsInfo = tags.get(i);
                            // For a comma list such as "a,b" with selectedTags [a, b], every tag
                            // is compared against each selected uuid, so both a and b go. Without
                            // a comma, only an exact uuid match is removed.
                            if (!selectedTags.isEmpty() && uuid.contains(",")) {
                                for (int j = 0; j < selectedTags.size(); j++) {
                                    if (TextUtils.equals(selectedTags.get(j).getUuid(), tagsInfo.getUuid())) {
                                        tags.remove(tagsInfo);
                                    }
                                }
                            } else {
                                if (TextUtils.equals(uuid, tagsInfo.getUuid())) {
                                    tags.remove(tagsInfo);
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    CxToast.makeText(hostActivity, pStringTData.getMsg()).show();
                    // Drops selected entries that are gone from tags, using TopicTagsInfo
                    // equality. updateDeleteButton can then restyle from the new selection size.
                    selectedTags.retainAll(tags);
                    updateDeleteButton();
                    Intent intent = new Intent();
                    // The caller reads the remaining tags under "listLabelArray". The cast holds
                    // because tags is only ever the ArrayList created in its field initializer.
                    intent.putParcelableArrayListExtra("listLabelArray", (ArrayList<? extends Parcelable>) tags);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    // In choice mode, deleting the last tag closes the batch screen. In normal
                    // mode the edit button and the empty view switch according to whether any tags
                    // remain.
                    if (choiceModel) {
                        if (tags.isEmpty()) {
                            getActivity().finish();
                        }
                    } else {
                        if (tags == null || tags.isEmpty()) {
                            editButton.setVisibility(View.GONE);
                            emptyTagView.setVisibility(View.VISIBLE);
                        } else {
                            editButton.setVisibility(View.VISIBLE);
                            emptyTagView.setVisibility(View.GONE);
                        }
                    }
                    // The 100 ms delay lets the list lay out the changed data first, so the
                    // visible positions that checkLoadMore reads match the new rows.
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            checkLoadMore();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 100);
                    // Tells other screens to reload, then broadcasts the remaining tag list. from
                    // is 0, which selects the list form of postTagEvent.
                    EventBus.getDefault().post(new RefreshEvent(1));
                    postTagEvent(tags, 0);
                } else {
                    if (!TextUtils.isEmpty(pStringTData.getErrorMsg())) {
                        CxToast.makeText(hostActivity, pStringTData.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    public final void onTagItemClick(TopicTagsInfo labelInfo) {
        // In choice mode a tap does nothing here. Selection is handled through selectionListener.
        if (!choiceModel) {
            openBuildTagActivity(labelInfo);
        }
    }

    /**
     * Keeps selectedTags in step with the adapter's checkboxes and refreshes the header buttons
     * after each change.
     */
    public TopicTagInfoAdapter.ItemSelectedListener selectionListener = new TopicTagInfoAdapter.ItemSelectedListener() {
        @Override
        public void onSelectionChanged(boolean selected, TopicTagsInfo resource) {
            if (!selected) {
                // Deselecting removes only the first entry with a matching uuid. Prefixing ""
                // turns a null uuid into "null", so two null-uuid tags count as equal.
                Iterator<TopicTagsInfo> iterator = selectedTags.iterator();
                while (iterator.hasNext()) {
                    TopicTagsInfo resource1 = iterator.next();
                    if (StringUtils3.isEqual("" + resource1.getUuid(), "" + resource.getUuid())) {
                        iterator.remove();
                        break;
                    }
                }
            } else {
                // Selecting appends without a duplicate check. If the adapter reports the same tag
                // selected twice, it appears twice.
                selectedTags.add(resource);
            }

            updateSelectAllButton();
            updateDeleteButton();
        }

        @Override
        public boolean isItemSelected(TopicTagsInfo resource) {
            // A linear scan by uuid text, repeated for each row the adapter asks about.
            Iterator iterator = selectedTags.iterator();
            boolean isSelected = false;
            while (iterator.hasNext()) {
                String resource1 = "" + ((TopicTagsInfo) iterator.next()).getUuid();
                if (StringUtils3.isEqual(resource1, resource.getUuid() + "")) {
                    return true;
                }
            }
            return isSelected;
        }

    };

    /**
     * handleMenuItem maps a click back by comparing the label text with these same string
     * resources, so the two methods must change together.
     */
    public final List<String> buildMenuItems() {
        List<String> menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.pcenter_topic_no_tag_result_add));
        menuItems.add(getString(R.string.menu_group_list_edit));
        return menuItems;
    }

    public final void loadTags() {

        fetchTags();
    }

    /**
     * Appends to tags instead of replacing them. A null or empty list returns early, leaving the
     * empty view as initView set it, which is hidden.
     */
    public final void loadChoiceTags(List<TopicTagsInfo> pTagInfoList) {
        if (pTagInfoList == null || pTagInfoList.isEmpty()) {
            return;
        }
        emptyTagView.setVisibility(View.GONE);
        tags.addAll(pTagInfoList);
        adapter.notifyDataSetChanged();
        // Same delayed footer check as after a fetch, run once the new rows are laid out.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                checkLoadMore();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    public final void setupListeners() {
        // Drag to reorder exists only in choice mode. The long-press drag goes through
        // moveCallback, which swaps the items in tags.
        if (choiceModel) {

            touchHelpCallback = new DefaultItemTouchHelpCallback(moveCallback);

            touchHelpCallback.setLongPressDragEnabled(true);
            itemTouchHelper = new ItemTouchHelper(touchHelpCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        // Returning true consumes the editor action when CommonUtils reports a fast repeat click.
        // Otherwise the action goes through.
        essenceSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }


        });
        // Each change is saved right away. initView sets the switch's starting state before this
        // listener is attached, so that initial state does not trigger a save.
        essenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logDebug("onCheckedChanged:" + isChecked);
                essenceChecked = isChecked;
                saveEssenceSettings();
            }
        });

    }

    /**
     * Returns false for an empty list. Otherwise every tag must have a uuid match in selectedTags.
     * Example: tags [a, b] with selected [a] gives false, because b is not found. The inner loop
     * stops at the first match.
     */
    public final boolean isAllSelected() {

        boolean isAll = true;
        if (tags == null || tags.isEmpty()) return false;
        for (Iterator<TopicTagsInfo> iterator = tags.iterator(); iterator.hasNext(); ) {
            TopicTagsInfo resource = iterator.next();
            boolean hasFind = false;
            for (Iterator<TopicTagsInfo> seletedIterator = selectedTags.iterator(); seletedIterator.hasNext(); ) {
                TopicTagsInfo selected2 = seletedIterator.next();
                if (StringUtils3.isEqual(resource.getUuid() + "", selected2.getUuid() + "")) {
                    hasFind = true;
                    if (StringUtils3.isEqual(resource.getUuid() + "", selected2.getUuid() + "")) {
                        break;
                    }
                }
            }
            if (!hasFind) {
                isAll = false;
                break;
            }
        }
        return isAll;

    }

    /**
     * Does nothing when group is null. On success with non-null data, the contents of tags are
     * replaced and broadcast. On success with null data, the list is left as it was. On failure,
     * the edit button is hidden and the empty view is shown.
     */
    public final void fetchTags() {
        if (group == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        LiveData<TDataListNew<TopicTagsInfo>> listLiveData = viewModel.loadBbsTags(group.getBbsid());
        // The observer is tied to the view lifecycle, so it is dropped when the view is destroyed.
        // Each call observes the new LiveData returned by loadBbsTags.
        listLiveData.observe(getViewLifecycleOwner(), new Observer<TDataListNew<TopicTagsInfo>>() {
            @Override
            public void onChanged(@Nullable TDataListNew<TopicTagsInfo> pStringTData) {
                loadingView.setVisibility(View.GONE);
                if (pStringTData.getResult() == 1) {
                    if (pStringTData.getData() != null) {
                        remoteTags = pStringTData.getData();
                        tags.clear();
                        if (remoteTags == null || remoteTags.isEmpty()) {
                            editButton.setVisibility(View.GONE);
                            emptyTagView.setVisibility(View.VISIBLE);
                        } else {
                            // Batch edit is offered only in normal mode. In choice mode the edit
                            // button stays hidden even when there are tags.
                            if (!choiceModel) {
                                editButton.setVisibility(View.VISIBLE);
                            }
                            emptyTagView.setVisibility(View.GONE);
                            tags.addAll(remoteTags);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        postTagEvent(tags, 0);
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                checkLoadMore();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 100);
                    }
                } else {
                    editButton.setVisibility(View.GONE);
                    emptyTagView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(pStringTData.getErrorMsg())) {
                        CxToast.makeText(hostActivity, pStringTData.getErrorMsg()).show();
                    } else {
                        CxToast.makeText(hostActivity, "").show();
                    }

                }


            }
        });
    }

    /**
     * Writes at info level, using the class's simple name as the tag.
     */
    public final void logDebug(String log) {
        LogFacade.createWriter().logger().i(getClass().getSimpleName(), log);
    }

    /**
     * uuids goes unchanged to deleteTags when the positive button is pressed. The negative button
     * only dismisses the dialog.
     */
    public final void confirmDelete(String uuids) {
        final CustomerDialog customerDialog = new CustomerDialog(hostActivity);
        customerDialog.addMessage("");

        customerDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteTags(uuids);
            }
        });
        customerDialog.show();
    }

    public final void handleMenuItem(String item) {
        if (StringUtils3.isEqual(item, getString(R.string.pcenter_topic_no_tag_result_add))) {
            openBuildTagActivity(null);
        } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
            // Opens the batch-edit instance with a plain startFragment call. No request code is
            // used, so its result does not reach onActivityResult here.
            Bundle args = new Bundle();
            args.putBoolean("choiceModel", true);
            args.putParcelable("groupInfo", group);
            FragmentLauncher.startFragment(hostActivity, TopicTagsInfoFragment.class, args);
        }
    }

    /**
     * Hands over the current tags as "listTopicTag", which the new instance loads through
     * loadChoiceTags. An OK result returns under REQUEST_CODE_TAG_CHOICE and causes a refetch.
     */
    public final void startTagChoice() {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putParcelable("groupInfo", group);
        args.putParcelableArrayList("listTopicTag", (ArrayList<? extends Parcelable>) tags);
        FragmentLauncher.startFragmentForResult(hostActivity, TopicTagsInfoFragment.class, args, REQUEST_CODE_TAG_CHOICE);
    }

    public final void showMenu() {
        List<String> menuItems = buildMenuItems();
        final PopupMenu2 menu = new PopupMenu2();
        menu.show(getActivity(), menuItems);
        // Anchors the menu to addButton at the end-bottom gravity. It is shifted 2 dp right and 2
        // dp up, with both values converted to pixels for the device.
        menu.showAsDropDown(addButton, Gravity.END | Gravity.BOTTOM, (int) DimensionUtils.dpToPx(getContext(), 2.0F), (int) -DimensionUtils.dpToPx(getContext(), 2.0F));
        menu.setOnMenuClickedListener(new PopupMenu2.OnMenuClickedListener() {
            @Override
            public void onClickItem(String item) {
                menu.dismiss();
                handleMenuItem(item);
            }
        });
    }

    /**
     * When from is 1, sends a type-1 event carrying the essence switch state as 1 or 0, and
     * circleLabel is ignored. Any other value sends circleLabel itself. The from parameter hides
     * the field of the same name.
     */
    public final void postTagEvent(List<TopicTagsInfo> circleLabel, int from) {
        if (from == 1) {
            int isChecked = essenceSwitch.isChecked() ? 1 : 0;
            RefreshLabelEvent event = new RefreshLabelEvent();
            event.setType(1);
            event.setChecked(isChecked);
            EventBus.getDefault().post(event);
        } else {
            EventBus.getDefault().post(new RefreshLabelEvent(circleLabel));
        }
    }


    public final void checkLoadMore() {
        // Acts only while the footer reports status 2. In any other status the footer and the
        // adapter are left alone.
        if (listFooter.getStatus() == 2) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int last = layoutManager.findLastVisibleItemPosition();
            int first = layoutManager.findFirstVisibleItemPosition();
            // Counts the data rows only, leaving out header and footer views.
            int total = recyclerView.getAdapter().getItemCount() - recyclerView.getHeaderCount() - recyclerView.getFooterCount();
            // Example: 10 tags with rows 0 to 5 visible gives 10 > 5, so loading is enabled and
            // the end marker shows. last is -1 when nothing is laid out, and then loading is
            // disabled.
            if (total > last - first && last != -1) {
                listFooter.setLoadEnable(true);
                listFooter.showEnd();
            } else {
                listFooter.setLoadEnable(false);
            }

            adapter.notifyDataSetChanged();
        }
    }

    public final void updateDeleteButton() {
        // Visible in choice mode only. Its text and background style depend on whether anything is
        // selected.
        if (choiceModel) {
            if (selectedTags.isEmpty()) {
                deleteButton.setTextColor(Color.parseColor(""));
                deleteButton.setBackgroundColor(Color.TRANSPARENT);
            } else {
                deleteButton.setTextColor(Color.WHITE);
                deleteButton.setBackgroundColor(Color.parseColor(""));
            }
            deleteButton.setVisibility(View.VISIBLE);

        } else {
            deleteButton.setVisibility(View.GONE);
        }

    }

    public final void updateSelectAllButton() {
        if (choiceModel) {
            // The label becomes cancel-all when every tag is selected and select-all otherwise. It
            // is recomputed after each selection change.
            if (isAllSelected()) {
                selectAllButton.setText(R.string.grouplist_CancelAll);
            } else {
                selectAllButton.setText(R.string.grouplist_SelectAll);
            }
            selectAllButton.setTextColor(Color.parseColor(""));
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setVisibility(View.GONE);
        }

    }


    public final void toggleSelectAll() {

        // If everything is already selected, this clears the selection. Otherwise it replaces the
        // selection with all the tags. Clearing first keeps entries that were already selected
        // from being doubled.
        if (tags == null) return;
        boolean isAllSelected = isAllSelected();
        if (isAllSelected) {
            selectedTags.clear();

        } else {
            selectedTags.clear();
            selectedTags.addAll(tags);
        }

        // Rebinds every row so the checkboxes reflect the new selectedTags, then restyles both
        // header buttons.
        adapter.notifyDataSetChanged();
        updateSelectAllButton();
        updateDeleteButton();
    }

    /**
     * Sends showChoiceButton as "1" or "0" from essenceChecked. Nothing is sent when group is
     * null. The success toast and the events are delayed by 300 ms.
     */
    public final void saveEssenceSettings() {
        if (group == null) {
            return;
        }
        logDebug("setParamsGroupEssence...");
        loadingView.setVisibility(View.VISIBLE);
        Map<String, Object> tab = new HashMap<>();
        tab.put("bbsid", group.getBbsid());
        if (essenceChecked) {
            tab.put("showChoiceButton", "1");
        } else {
            tab.put("showChoiceButton", "0");
        }
        viewModel.postTopicComment(tab).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                loadingView.setVisibility(View.GONE);
                if (stringTData != null && stringTData.getResult() == 1) {
                    group.setShowChoiceButton(1);
                    logDebug("setParamsGroupEssence..." + stringTData.getResult());
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            postTagEvent(null, 1);
                            EventBus.getDefault().post(new RefreshEvent(1));
                            CxToast.makeText(hostActivity, "" + stringTData.getMsg()).show();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 300);
                } else {
                    // On failure the switch is forced off. If it was on, this fires
                    // onCheckedChanged(false), which runs saveEssenceSettings again with "0".
                    group.setShowChoiceButton(0);
                    essenceSwitch.setChecked(false);
                    if (stringTData != null && !TextUtils.isEmpty(stringTData.getErrorMsg())) {
                        CxToast.makeText(hostActivity, "" + stringTData.getErrorMsg()).show();
                    } else {
                        CxToast.makeText(hostActivity, "").show();
                    }
                }
            }
        });

    }


    /**
     * Sends the uuids in their current on-screen order, so the server order follows the drags made
     * in onMove. On success it sets RESULT_OK and closes the activity.
     */
    public final void submitSort() {
        if (tags == null && tags.isEmpty()) return;

        StringBuilder ids = new StringBuilder();
        // Null entries are skipped. Example: [a, b, c] builds "a,b,c,".
        for (int i = 0; i < tags.size(); i++) {
            TopicTagsInfo tagsInfo = tags.get(i);
            if (tagsInfo != null) {
                ids.append(tagsInfo.getUuid() + ",");
            }
        }

        // Strips the trailing comma, so "a,b,c," becomes "a,b,c". An empty builder is left
        // unchanged.
        if (!TextUtils.isEmpty(ids.toString()) && ids.substring(ids.length() - 1, ids.length()).equals(",")) {
            ids.deleteCharAt(ids.length() - 1);
        }

        loadingView.setVisibility(View.VISIBLE);
        Map<String, Object> tab = new HashMap<>();
        tab.put("bbsid", group.getBbsid());
        tab.put("sortArray", ids.toString());
        viewModel.setTopicTop(tab).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> pStringTData) {
                loadingView.setVisibility(View.GONE);
                if (pStringTData != null && pStringTData.getResult() == 1) {

                    if (!TextUtils.isEmpty(pStringTData.getMsg())) {
                        CxToast.makeText(hostActivity, pStringTData.getMsg()).show();
                    }
                    // The delayed refresh event is queued on the handler before finish, so it
                    // still runs 50 ms later.
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            EventBus.getDefault().post(new RefreshEvent(1));
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 50);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    if (!TextUtils.isEmpty(pStringTData.getErrorMsg())) {
                        CxToast.makeText(hostActivity, pStringTData.getErrorMsg()).show();
                    }
                }

            }
        });

    }

    /**
     * Expects group to be non-null, because getShowChoiceButton is called on it before any null
     * check. Listeners are attached last, in setupListeners, after the views' starting states are
     * set.
     */
    public final void initView(View pView) {
        essenceLabelLayout = (RelativeLayout) pView.findViewById(R.id.rl_essence_label);
        essenceSwitch = (SwitchButton) pView.findViewById(R.id.cb_essence_label);
        if (group.getShowChoiceButton() == 1) {
            essenceSwitch.setChecked(true);
        } else {
            essenceSwitch.setChecked(false);
        }
        titleView = (TextView) pView.findViewById(R.id.tvTitle);
        leftButton = (Button) pView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        selectAllButton = pView.findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(this);
        addButton = (Button) pView.findViewById(R.id.btnRight);
        addButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
        addButton.setOnClickListener(this);
        editButton = (Button) pView.findViewById(R.id.btnRight2);
        editButton.setText(R.string.common_edit);
        editButton.setOnClickListener(this);
        recyclerView = (SwipeRecyclerView) pView.findViewById(R.id.lvTopic);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        loadingView = pView.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        emptyTagView = pView.findViewById(R.id.ll_no_tag_view);
        emptyTagView.setVisibility(View.GONE);
        noDataHintView = (TextView) pView.findViewById(R.id.tv_nodatahint);
        noDataTipView = (TextView) pView.findViewById(R.id.tv_no_data_tip);
        noDataTipView.setOnClickListener(this);
        deleteButton = (Button) pView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        if (choiceModel) {
            titleView.setText(R.string.common_batch_edit);
            essenceLabelLayout.setVisibility(View.GONE);
        } else {
            // A group whose dept id equals 10000 gets the class-tag title and empty-view texts,
            // and the essence row is hidden.
            if (group != null && group.getDeptId() == 10000) {
                titleView.setText(R.string.pcenter_group_topic_groupsetting_classtag);
                noDataHintView.setText(R.string.pcenter_topic_no_tag_classresult);
                noDataTipView.setText(R.string.pcenter_topic_no_tag_result_addclass);
                essenceLabelLayout.setVisibility(View.GONE);
            } else {
                titleView.setText(R.string.pcenter_group_topic_groupsetting_tag);
                noDataHintView.setText(R.string.pcenter_topic_no_tag_result);
                noDataTipView.setText(R.string.pcenter_topic_no_tag_result_add);
                essenceLabelLayout.setVisibility(View.VISIBLE);
            }
        }
        // The adapter receives tags by reference. The selection listener is attached only in
        // choice mode.
        adapter = new TopicTagInfoAdapter(hostActivity, tags);
        adapter.setChoiceModel(choiceModel);
        if (choiceModel) {
            adapter.setSelectedListener(selectionListener);
        }
        adapter.setFolderListener(clickListener);
        adapter.setDropListener(dragListener);
        recyclerView.setAdapter(adapter);

        // The footer is added after the adapter is set. Loading stays disabled until checkLoadMore
        // decides otherwise.
        listFooter = new TopicListFooter(getActivity());
        recyclerView.addFooterView(listFooter);
        listFooter.setLoadEnable(false);
        // Hidden until fetchTags finds at least one tag in normal mode.
        editButton.setVisibility(View.GONE);
        if (choiceModel) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        updateSelectAllButton();
        updateDeleteButton();
        setupListeners();

    }


    /**
     * The adapter calls onDrop to start a drag on a row. It relies on itemTouchHelper, which
     * exists only in choice mode.
     */
    public TopicTagInfoAdapter.ItemDropListener dragListener = new TopicTagInfoAdapter.ItemDropListener() {

        @Override
        public void onDrop(TopicTagInfoAdapter.FolderViewHolder holder) {

            itemTouchHelper.startDrag(holder);
        }


    };

    public DefaultItemTouchHelpCallback.OnItemTouchCallbackListener moveCallback = new DefaultItemTouchHelpCallback.OnItemTouchCallbackListener() {

        @Override
        public void onSwiped(int adapterPosition) {
        }

        /**
         * 当Item被拖拽的时候被回调
         *
         * @param srcPosition    起始的ItemPosition。
         * @param targetPosition 拖拽到目的地的ItemPosition。
         * @return 你可以控制两个Item是否可以交换。
         */
        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            // Returning true with no swap covers two cases: a move onto the same position, and a
            // target at or past the end of tags, such as the footer row.
            if (srcPosition == targetPosition) {
                return true;
            }
            if (targetPosition >= tags.size()) {
                return true;
            }
            // The add button turns into a confirm button. Because sortChanged is now set, onClick
            // routes that button to submitSort.
            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            addButton.setText(getString(R.string.topiclist_code_Sure));
            addButton.setTextColor(Color.parseColor(""));
            addButton.setVisibility(View.VISIBLE);
            addButton.setClickable(true);
            sortChanged = true;
            // Example: tags [a, b, c] moved from 0 to 1 become [b, a, c]. notifyItemMoved animates
            // just that pair instead of rebinding every row.
            Collections.swap(tags, srcPosition, targetPosition);
            adapter.notifyItemMoved(srcPosition, targetPosition);
            return true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            // Both child screens trigger a refetch. fetchTags is asynchronous, so the intent built
            // right after it carries tags as they were before the new data arrives.
            if (requestCode == REQUEST_CODE_BUILD_TAG || requestCode == REQUEST_CODE_TAG_CHOICE) {
                fetchTags();
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("listLabelArray", (ArrayList<? extends Parcelable>) tags);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the activity for toasts, dialogs and intents that are built before or after the
        // view exists.
        hostActivity = getActivity();
    }


    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.btnLeft) {
            hostActivity.onBackPressed();
        } else if (view.getId() == R.id.btnRight || view.getId() == R.id.tv_no_data_tip) {
            // While a reorder is pending, the right button submits it. The empty-view tip still
            // opens the builder for a new tag.
            if (sortChanged && view.getId() == R.id.btnRight) {
                submitSort();
            } else {
                openBuildTagActivity(null);
            }


        } else if (view.getId() == R.id.btnRight2) {
            startTagChoice();
        } else if (view.getId() == R.id.btn_delete) {
            if (selectedTags != null && !selectedTags.isEmpty()) {
                String lastTagIds = "";
                // Example: selected tags a and b build "a,b,", and the last comma is cut to give
                // "a,b". That value is then used in deleteTags' comma branch.
                for (int i = 0; i < selectedTags.size(); i++) {
                    lastTagIds += selectedTags.get(i).getUuid() + ",";
                }
                if (!TextUtils.isEmpty(lastTagIds)) {
                    lastTagIds = lastTagIds.substring(0, lastTagIds.length() - 1);
                }
                confirmDelete(lastTagIds);
            }
        } else if (view.getId() == R.id.btnLeft2) {
            toggleSelectAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Begins the fragment trace before the base class runs its own onCreate.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), TopicTagsInfoFragment.class.getName(), container);
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View view = inflater.inflate(R.layout.fragment_topic_tag_list, null);
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        Bundle args = getArguments();
        // getArguments must be non-null here. choiceModel and group are read before initView,
        // because initView depends on both.
        choiceModel = args.getBoolean("choiceModel", false);
        from = args.getInt("from", 0);
        group = (Group) args.getParcelable("groupInfo");
        initView(view);
        // Loading runs after initView, because both paths use the adapter and the views that
        // initView sets up.
        if (choiceModel) {
            ArrayList<TopicTagsInfo> listLabelArray = args.getParcelableArrayList("listTopicTag");
            loadChoiceTags(listLabelArray);
        } else {
            loadTags();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), TopicTagsInfoFragment.class.getName());
        return view;
    }

    /**
     * This hook and the other lifecycle overrides below only wrap the base call in
     * session-tracking calls. They add no screen logic.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), TopicTagsInfoFragment.class.getName());
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), TopicTagsInfoFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), TopicTagsInfoFragment.class.getName(), this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), TopicTagsInfoFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
