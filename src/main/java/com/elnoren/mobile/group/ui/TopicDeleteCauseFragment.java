/*
 * Shows a group's list of topic-deletion reasons, loaded through TopicDetailViewModel by the
 * group's bbsid, and lets the user pick reasons to return, add a reason by name, open a reason for
 * editing, or delete reasons after confirmation. The bundle flags read in onCreateView decide the
 * layout: choiceModel turns on selection, and editType 1 shows select-all and delete while
 * dropping the footer row and its submit button. initialTags is the list the adapter displays and
 * is refilled in place, allTags holds the server list, and selectedTags holds the user's picks,
 * matched by uuid text. Results reach the host activity as an Intent carrying either reasonName, a
 * comma-joined string of names, or listLabelArray, the current tag list.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.book.ThrottleGate;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One screen class covers picking, adding and managing deletion reasons; the mode fields set in
 * onCreateView must be in place before initView runs, because initView reads them to pick titles,
 * visibility and adapter listeners.
 */
@NBSInstrumented
public class TopicDeleteCauseFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Request code for a second instance of this fragment opened in choice and edit mode by
     * openEditTags; onActivityResult reloads the list when it returns RESULT_OK.
     */
    public static final int REQUEST_EDIT_TAGS = 4065;
    /**
     * Request code for BuildNewTagActivity opened by openTagDetail; its RESULT_OK is handled the
     * same way as REQUEST_EDIT_TAGS.
     */
    public static final int REQUEST_BUILD_TAG = 28931;
    private InputMethodManager inputMethodManager;
    private TopicDetailViewModel viewModel;
    private View loadingView;
    private TextView titleView;
    private Button leftButton;
    private Button leftButton2;
    private SwipeRecyclerView recyclerView;
    private TopicDeleteCauseAdapter adapter;
    private CheckBox selectorCheckBox;
    private ImageView addImageView;
    private EditText titleEditText;
    private Button submitButton;
    private Button rightButton;
    private Button deleteButton;
    /**
     * Read from the "choiceModel" argument; when true the adapter gets itemSelectListener, the
     * footer checkbox shows, the Edit button hides and tapping a row does not open its detail.
     */
    private boolean choiceMode; // 是否是删帖
    private int from;  //从哪个操作进入的
    private Group groupInfo;
    /**
     * Read from the "editType" argument, 0 when absent; only matters together with choiceMode for
     * the delete button, select-all and submit, but the footer row is skipped whenever it is 1.
     */
    private int editType; // 0: 普通模式  1: 编辑模式

    /**
     * Copied from the footer checkbox on each change; addTagByName only returns a result and
     * finishes when it is true.
     */
    private boolean checked; // 是否选择了删帖原因

    /**
     * Server list from the last successful load, null until then; deletions remove from it and it
     * is returned to the caller as listLabelArray.
     */
    private List<TopicTagsInfo> allTags; //所有的tags
    /**
     * The same list object is handed to the adapter in initView, so it is only ever cleared and
     * refilled, never reassigned, or the adapter would keep showing the old list.
     */
    private List<TopicTagsInfo> initialTags = new ArrayList<>();
    /**
     * Selection is keyed by uuid text: checking a row appends it without looking for an existing
     * entry, and unchecking removes the first entry with that uuid.
     */
    private List<TopicTagsInfo> selectedTags = new ArrayList<>();
    private Activity activity;
    /**
     * Footer row holding the checkbox, add image, reason EditText and submit button; inflated in
     * onCreateView before initView looks up its children.
     */
    private View subView;

    /**
     * Used to run onDelayedUpdate 100 ms after a load or delete succeeds.
     */
    private Handler handler = new Handler();

   /**
    * True only when initialTags is non-empty and each of its tags has a uuid match in
    * selectedTags; uuids are compared as strings, so a null uuid becomes "null". Example: initial
    * [a, b] with selected [b] stops at a and returns false; an empty list also returns false, so
    * select-all then reads Select All.
    */
   private boolean isAllSelected(){
        if (initialTags == null || initialTags.isEmpty()) {
            return false;
        }
        boolean allSelected = true;
        for (TopicTagsInfo info : initialTags) {
            boolean isSelected = false;
            for(TopicTagsInfo info1:selectedTags){
                if(StringUtils3.isEqual(""+ info.getUuid() ,""+ info1.getUuid())){
                    if(StringUtils3.isEqual(""+ info.getUuid() ,""+ info1.getUuid())){
                        isSelected = true;
                    }
                    break;
                }
            }
            if (!isSelected) {
                allSelected = false;
                break;
            }
        }
        return allSelected;
    }
    /**
     * The select-all button is shown only in choice mode with editType 1, labelled Cancel All when
     * every displayed tag is selected and Select All otherwise.
     */
    private void updateSelectAllButton() {
        // 如果进入删除模式，显示全选按钮
        boolean hasData = choiceMode && editType == 1;
        if (hasData) {
            boolean allSelect = isAllSelected();
            if (allSelect) {
                leftButton2.setText(R.string.grouplist_CancelAll);
            } else {
                leftButton2.setText(R.string.grouplist_SelectAll);
            }
            leftButton2.setTextColor(Color.parseColor("#0099FF"));
            leftButton2.setVisibility(View.VISIBLE);
        } else {
            leftButton2.setVisibility(View.GONE);
        }
    }
    /**
     * Flips between nothing selected and everything displayed selected, then refreshes the rows
     * and both the select-all and delete buttons.
     */
    private void toggleSelectAll() {
        if (initialTags == null) return;
        boolean allSelected = isAllSelected();
        if (allSelected) {
            selectedTags.clear();

        } else {
            // Clearing first keeps tags picked earlier from being added twice when everything is
            // selected.
            selectedTags.clear();
            selectedTags.addAll(initialTags);

        }
        adapter.notifyDataSetChanged();
        updateSelectAllButton();
        updateDeleteButton();
    }

    /**
     * Opens a new instance of this fragment in choice mode with editType 1, passing the group and
     * the displayed tags; the cast works because initialTags is created as an ArrayList.
     */
    private void openEditTags() {
        Bundle bundle = new Bundle();
        bundle.putInt("editType", 1);
        bundle.putBoolean("choiceModel", true);
        bundle.putParcelable("groupInfo", groupInfo);
        bundle.putParcelableArrayList("listTopicTag", (ArrayList<? extends Parcelable>) initialTags);
        FragmentLauncher.startFragmentForResult(activity, TopicDeleteCauseFragment.class, bundle, REQUEST_EDIT_TAGS);
    }

    /**
     * Nothing happens without groupInfo. The observer hides the spinner, and on result 1 with data
     * it takes the server list, refills the displayed list and sets the Edit button blue and
     * clickable when tags exist, grey and unclickable when none. Result 1 with null data only
     * hides the spinner; any other result shows the error text if there is one.
     */
    private void loadTags() {
        if (groupInfo == null)
            return;
        loadingView.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();

        params.put("bbsid", groupInfo.getBbsid());

        viewModel.loadTopicTags(params).observe(this, new Observer<TDataListNew<TopicTagsInfo>>() {
            @Override
            public void onChanged(@Nullable TDataListNew<TopicTagsInfo> result) {
                loadingView.setVisibility(View.GONE);
                if (result.getResult() == 1) {
                    if (result.getData() != null) {
                        allTags = result.getData();
                        // Refilled in place because the adapter holds this exact list.
                        initialTags.clear();
                        if (allTags != null && !allTags.isEmpty()) {
                            initialTags.addAll(allTags);
                            rightButton.setTextColor(0xff0099ff);
                            rightButton.setClickable(true);
                        } else {
                            rightButton.setTextColor(0xffb3b3b3);
                            rightButton.setClickable(false);
                        }

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        // onDelayedUpdate runs 100 ms later on the handler, wrapped by the NBS
                        // runnable hooks.
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                TopicDeleteCauseFragment.this.onDelayedUpdate();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 100);
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMsg()))
                        CxToast.makeText(activity, result.getErrorMsg()).show();
                }
            }
        });

    }

    /**
     * Both modes start with the same server load.
     */
    private void loadInitialData() {
        loadTags();
    }

    /**
     * Appends to the displayed list and redraws; null or empty input is ignored.
     */
    private void addInitialTags(List<TopicTagsInfo> tagInfoList){
        if(tagInfoList == null || tagInfoList.isEmpty())
            return;
        initialTags.addAll(tagInfoList);
        adapter.notifyDataSetChanged();
    }




    /**
     * Switches the submit button between its clickable and unclickable backgrounds; text stays
     * white in both states, and nothing happens if submitButton has not been found yet.
     */
    private void setSubmitEnabled(boolean isShow){
        if(isShow){
            if(submitButton != null){
                submitButton.setTextColor(Color.WHITE);
                submitButton.setClickable(true);
                submitButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_cause_group));
            }
        }else{
            if(submitButton != null) {
                submitButton.setTextColor(Color.WHITE);
                submitButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_cause_unclickable_group));
                submitButton.setClickable(false);
            }
        }
    }
    /**
     * Both listeners apply the same rule: submit is enabled when the typed reason is not blank or
     * at least one tag is selected. Example: checkbox checked, text blank, no selection gives
     * disabled; unchecked with "Spam" typed gives enabled. The checkbox state itself never changes
     * the result, it is only stored in checked.
     */
    private void setupListeners() {
        selectorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                	String reasonName = titleEditText.getText().toString().trim();
                    if(!TextUtils.isEmpty(reasonName)){
                        setSubmitEnabled(true);
                    }else{
                        if(selectedTags.isEmpty()){
                            setSubmitEnabled(false);
                        }else{
                            setSubmitEnabled(true);
                        }
                    }
                }else {
                    if(selectedTags.isEmpty()){
                        String reasonName = titleEditText.getText().toString().trim();
                        if(TextUtils.isEmpty(reasonName)){
                            setSubmitEnabled(false);
                        }else{
                            setSubmitEnabled(true);
                        }
                    }else{
                        setSubmitEnabled(true);
                    }
                }
                checked = isChecked;
            }
        });
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text of only spaces counts as empty.
                if(TextUtils.isEmpty(s.toString().trim())){
                    if(selectedTags.isEmpty()){
                        setSubmitEnabled(false);
                    }else{
                        setSubmitEnabled(true);
                    }
                }else {
                    setSubmitEnabled(true);
                }
            }
        });

    }

    private void onDelayedUpdate() {
    }


    /**
     * uuid is either one uuid from a swipe delete or several joined with commas by the delete
     * button; a blank value sends nothing. The request carries bbsid and reasonUuids. On result 1
     * the deleted tags leave allTags, initialTags and selectedTags, the buttons and rows refresh,
     * and the activity result is set to the remaining tags; a failure only shows the error text if
     * present.
     */
    private void deleteTopicCauses(String uuid) {
        if (TextUtils.isEmpty(uuid))
            return;
        loadingView.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", groupInfo.getBbsid());
        params.put("reasonUuids", uuid);

        viewModel.forwardTopic(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                loadingView.setVisibility(View.GONE);
                if (result.getResult() == 1) {
                    // Example: "a,b" splits to [a, b]; a single "a" gives [a], which takes the
                    // single-uuid branch below.
                    final String[] deletedUuids = uuid.split(",");
                    if (allTags != null && !allTags.isEmpty()) {
                        // Walks from the end so removing the current element does not shift
                        // entries still to be visited.
                        for (int i = allTags.size() - 1; i >= 0; i--) {
                            TopicTagsInfo resource = allTags.get(i);
                            // When several uuids were passed in, every tag whose uuid matches one
                            // of them is dropped; otherwise only the single uuid passed in is
                            // matched. The swipe-delete path passes one uuid.
                            if (deletedUuids.length > 1) {
                                for(int m=0;m<deletedUuids.length;m++){
                                    if(TextUtils.equals(deletedUuids[m],resource.getUuid())){
                                        allTags.remove(resource);
                                    }
                                }

                            } else {
                                if (TextUtils.equals(uuid, resource.getUuid())) {
                                    allTags.remove(resource);
                                }
                            }
                        }
                        // The displayed list is rebuilt in place from what remains.
                        initialTags.clear();
                        initialTags.addAll(allTags);
                    }
                    // Removing through the iterator avoids a ConcurrentModificationException; each
                    // selected entry goes if its uuid equals any deleted uuid.
                    for (Iterator<TopicTagsInfo> iterator = selectedTags.iterator(); iterator.hasNext(); ) {
                        String selectedUuid = iterator.next().getUuid();
                        for (String deletedUuid : deletedUuids) {
                            if (TextUtils.equals(deletedUuid, selectedUuid)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    CxToast.makeText(activity,result.getMsg()).show();
                    updateDeleteButton();
                    Intent intent = new Intent();
                    // The caller receives the remaining tags under listLabelArray, the same key
                    // onActivityResult uses.
                    intent.putParcelableArrayListExtra("listLabelArray", (ArrayList<? extends Parcelable>) allTags);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    // In choice mode, deleting the last reason closes the screen, with the result
                    // already set above.
                    if(choiceMode && allTags.isEmpty()){
                        getActivity().finish();
                    }
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            TopicDeleteCauseFragment.this.onDelayedUpdate();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 100);
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMsg()))
                        CxToast.makeText(activity, result.getErrorMsg()).show();
                }
            }
        });

    }

    /**
     * Deletion runs only from the positive button; the negative button just dismisses the dialog.
     */
    private void showDeleteConfirm(final String uuid) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(R.string.comment__delete_message3);
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteTopicCauses(uuid);
            }
        });
        dialog.show();
    }

    /**
     * Adapter callbacks for row gestures: tap goes to onItemClick, long press opens edit mode,
     * edit opens the detail screen, and swipe delete removes that single reason straight away
     * without the confirmation dialog.
     */
    private TopicDeleteCauseAdapter.FolderOperationListener folderListener = new TopicDeleteCauseAdapter.FolderOperationListener() {
        @Override
        public void onFolderClick(TopicTagsInfo pItem, View pAcorView) {
            onItemClick(pItem);
        }

        @Override
        public void onFolderDelete(TopicFolderListItem pItem, TopicTagsInfo pFolder) {
            // The swipe menu is closed before the null check, so the row never stays open.
            pItem.close(true);
            if (pFolder == null)
                return;
            deleteTopicCauses(pFolder.getUuid());
        }

        @Override
        public boolean isFolderChecked(TopicTagsInfo pItem) {
            // Check and selection state is not reported through this listener; selection in choice
            // mode goes through itemSelectListener.
            return false;
        }


        @Override
        public void onFolderCheckChanged(TopicTagsInfo pItem, boolean pIsChecked) {

        }

        @Override
        public boolean isFolderSelected(TopicTagsInfo pItem) {
            return false;
        }

        @Override
        public void onFolderLongClick(TopicFolderListItem pItem, TopicTagsInfo pFolder) {
            openEditTags();
        }

        @Override
        public void onFolderEdit(TopicFolderListItem pItem, TopicTagsInfo pFolder) {
            pItem.close(true);
            openTagDetail(pFolder);

        }
    };

    /**
     * In choice mode a tap does not open the detail screen.
     */
    private void onItemClick(TopicTagsInfo pItem) {
        if (choiceMode)
            return;
        openTagDetail(pItem);
    }

    /**
     * Attached to the adapter only in choice mode; each change also updates the select-all and
     * delete buttons.
     */
    private TopicDeleteCauseAdapter.ItemSelectListener itemSelectListener = new TopicDeleteCauseAdapter.ItemSelectListener() {
        @Override
        public boolean isSelected(TopicTagsInfo pResource) {
            boolean isSelected = false;
            for (TopicTagsInfo info : selectedTags) {
                // Scans every entry, so a duplicated uuid still counts as selected.
                if (StringUtils3.isEqual(""+ info.getUuid() ,""+ pResource.getUuid())) {
                    isSelected = true;
                }
            }
            return isSelected;
        }

        @Override
        public void onSelectChanged(boolean pCheck, TopicTagsInfo pResource) {
            if (!pCheck) {
                for (Iterator<TopicTagsInfo> iterator = selectedTags.iterator(); iterator.hasNext(); ) {
                    TopicTagsInfo info = iterator.next();

                    if (StringUtils3.isEqual(""+ info.getUuid() ,""+ pResource.getUuid())) {
                        iterator.remove();
                        break;
                    }
                }

            } else {
                selectedTags.add(pResource);
            }
            updateSelectAllButton();
            updateDeleteButton();
        }
    };

    // 状态更新：删除按钮
    private void updateDeleteButton() {
        // 未选中时删除按钮置灰
        boolean hasData = choiceMode;
        // In choice mode the delete button is grey on a transparent background when nothing is
        // selected and white on red otherwise, and it is visible only with editType 1; outside
        // choice mode it stays hidden.
        if (hasData) {
            // 更新颜色
            if (selectedTags.isEmpty()) {
                deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
                deleteButton.setBackgroundColor(0x00000000);
            } else {
                deleteButton.setTextColor(0xFFFFFFFF);
                deleteButton.setBackgroundColor(Color.parseColor("#FF3B30"));
            }
            if (editType == 1) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // This sets submit from the selection alone, without the typed text, until the next text
        // or checkbox change applies the rule from setupListeners.
        if(selectedTags.isEmpty()){
            setSubmitEnabled(false);
        }else{
            setSubmitEnabled(true);
        }
    }

    /**
     * Must run after the mode fields and subView are set in onCreateView. Title choice: choice
     * mode with editType 1 shows the edit title, choice mode otherwise the delete-cause title, and
     * other cases the start title.
     */
    private void initView(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        if (choiceMode) {
            if(editType == 1){
                titleView.setText(R.string.menu_group_list_edit);
            }else{
                titleView.setText(R.string.topic_deleteCause);
            }
        } else {
            titleView.setText(R.string.pcenter_groupsetting_delete_cause_start);
        }

        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton2 = view.findViewById(R.id.btnLeft2);
        leftButton2.setOnClickListener(this);
        rightButton = view.findViewById(R.id.btnRight2);
        rightButton.setText(R.string.topiclist_code_Edit);
        rightButton.setTextColor(0xffb3b3b3);
        rightButton.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.lvTopic);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        loadingView = view.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        // The adapter receives initialTags itself, which is why other methods refill it rather
        // than replace it.
        adapter = new TopicDeleteCauseAdapter(activity, initialTags);
        adapter.setChoiceMode(choiceMode);

        if (choiceMode) {
            adapter.setItemSelectListener(itemSelectListener);
        }
        adapter.setFolderOperationListener(folderListener);
        recyclerView.setAdapter(adapter);

        selectorCheckBox = subView.findViewById(R.id.cb_selector);
        addImageView = subView.findViewById(R.id.iv_addimage);
        titleEditText = subView.findViewById(R.id.et_title);
        submitButton = subView.findViewById(R.id.bn_ok_submit);
        submitButton.setOnClickListener(this);

        // Posted through the EditText 40 ms later so the keyboard is hidden after the view is laid
        // out.
        titleEditText.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                hideKeyboard();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        },40);

        if (choiceMode) {
            selectorCheckBox.setVisibility(View.VISIBLE);
            addImageView.setVisibility(View.GONE);
            titleEditText.setHint(R.string.topic_inputDeleteCause);
            rightButton.setVisibility(View.GONE);
        } else {
            selectorCheckBox.setVisibility(View.GONE);
            addImageView.setVisibility(View.VISIBLE);
            titleEditText.setHint(R.string.topic_addDeleteCause);
            rightButton.setVisibility(View.VISIBLE);
        }

        // With editType 1 the footer row with the input and submit button is not shown.
        if(editType != 1){
            recyclerView.addFooterView(subView);
        }
        if (choiceMode) {
            if (editType == 1) {
                submitButton.setVisibility(View.GONE);
            } else {
                submitButton.setVisibility(View.VISIBLE);
            }
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
        // Button states are set only once every view above has been found, since these updates
        // touch deleteButton and submitButton.
        updateSelectAllButton();
        updateDeleteButton();
        setupListeners();
    }

    /**
     * After either child screen returns RESULT_OK the list is reloaded from the server and the
     * host's result is set to the current displayed tags under listLabelArray.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_BUILD_TAG || requestCode == REQUEST_EDIT_TAGS)) {
            //刷新页面
            loadTags();
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("listLabelArray", (ArrayList<? extends Parcelable>) initialTags);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * The cached activity is used for the adapter, dialogs, toasts and setting results.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Dispatches by view id; each path, including the early returns, ends with onClickEventExit so
     * NBS enter and exit calls stay paired.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if(v.getId() == R.id.btnLeft){
            activity.onBackPressed();
        }else if(v.getId() == R.id.bn_ok_submit){
            // When ThrottleGate.isThrottled(500L) returns true this tap is dropped.
            if (ThrottleGate.isThrottled(500L)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            submitReasons();
        }else if(v.getId() == R.id.btnRight2){
            // 编辑
            openEditTags();
        }else if(v.getId() == R.id.btn_delete){
            // 删除
            if(selectedTags == null || selectedTags.isEmpty()){
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // Example: selected uuids a and b build "a,b,", and the trailing comma is cut to give
            // "a,b" for deleteTopicCauses.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < selectedTags.size(); i++) {
                buffer.append(selectedTags.get(i).getUuid() + ",");
            }
            String uuid = buffer.toString();
            if (!TextUtils.isEmpty(uuid)) {
                uuid = uuid.substring(0, uuid.length() - 1);
            }

            showDeleteConfirm(uuid);
        }else if(v.getId() == R.id.btnLeft2){
            // 全选/取消全选
            toggleSelectAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A non-blank typed reason is created on the server first; otherwise the selected names are
     * joined with commas and returned as reasonName, which is "" when nothing is selected.
     * Example: Spam and Ads give "Spam,Ads".
     */
    private void submitReasons(){
        String reasonName = titleEditText.getText().toString().trim();
        if(!TextUtils.isEmpty(reasonName)){
           addTagByName(reasonName, true);
        }else{
            String reasonNames = "";
            if (selectedTags != null && !selectedTags.isEmpty()) {
                for (int i = 0; i < selectedTags.size(); i++) {
                    reasonNames = reasonNames + selectedTags.get(i).getName() + ",";
                }
                if (!TextUtils.isEmpty(reasonNames)) {
                    reasonNames = reasonNames.substring(0, reasonNames.length() - 1);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("reasonName", reasonNames);
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }

    }
    /**
     * Sends bbsid and the name to loadTopicMenu. On result 1 the new tag is added, the input is
     * cleared and the rows redraw. When isFinish is set and the checkbox is checked, the selected
     * names plus the new name are returned as reasonName and the activity finishes; if unchecked,
     * the screen stays open.
     */
    private void addTagByName(String name,boolean isFinish){
        if (groupInfo == null)
            return;
        loadingView.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();

        params.put("bbsid", groupInfo.getBbsid());
        params.put("name",""+name);

        viewModel.loadTopicMenu(params).observe(this, new Observer<TData<TopicTagsInfo>>() {
            @Override
            public void onChanged(@Nullable TData<TopicTagsInfo> result) {
                loadingView.setVisibility(View.GONE);
                hideKeyboard();
                if (result.getResult() == 1) {
                    if (result.getData() != null) {
                        TopicTagsInfo n = result.getData();
                        if (n != null) {
                            // The new reason is appended to allTags, created here if loadTags has
                            // not filled it, and to the displayed initialTags; the Edit button
                            // becomes usable as soon as the list is no longer empty.
                            if (allTags == null)
                                allTags = new ArrayList<>();
                            allTags.add(n);
                            initialTags.add(n);
                        }
                    }
                    // The Edit button becomes blue and clickable once any tag exists.
                    if (allTags != null && !allTags.isEmpty()) {
                        rightButton.setTextColor(0xff0099ff);
                        rightButton.setClickable(true);
                    }
                    // Clearing the text fires afterTextChanged, which sets submit again from
                    // selectedTags.
                    titleEditText.setText("");
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    if(!TextUtils.isEmpty(result.getMsg()))
                    CxToast.makeText(activity,result.getMsg()).show();
                    if(isFinish){
                    	if(!checked){
                    		return;
                    	}
                        StringBuffer buffer = new StringBuffer();
                        if (selectedTags != null && !selectedTags.isEmpty()) {
                            for (int i = 0; i < selectedTags.size(); i++) {
                                buffer.append(selectedTags.get(i).getName() + ",");
                            }

                            // Drops the trailing comma so joining with the new name below gives a
                            // single separator.
                            if (!TextUtils.isEmpty(buffer.toString()) && buffer.substring(buffer.length() - 1, buffer.length()).equals(",")) {
                                buffer.deleteCharAt(buffer.length() - 1);
                            }
                        }
                        String reasonName = "";
                        if(!TextUtils.isEmpty(buffer.toString())){
                            // Example: selected Spam and new name Ads give "Spam,Ads"; with no
                            // selection only "Ads" is returned.
                            reasonName = buffer.toString()+","+name;
                        }else{
                            reasonName = name;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("reasonName", reasonName);
                        activity.setResult(Activity.RESULT_OK,intent);
                        activity.finish();
                    }
                   
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMsg()))
                        CxToast.makeText(activity, result.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * Needs titleEditText and inputMethodManager, both set during onCreateView.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
    }

    /**
     * Opens BuildNewTagActivity with the tag, the group's bbsid and deleteCause 1; its result
     * returns through REQUEST_BUILD_TAG.
     */
    public void openTagDetail(TopicTagsInfo folder) {
        Intent intent = new Intent(activity, BuildNewTagActivity.class);
        intent.putExtra("folder", folder);
        intent.putExtra("bbsid", groupInfo.getBbsid());
        intent.putExtra("deleteCause",1);
        startActivityForResult(intent, REQUEST_BUILD_TAG);
    }
    /**
     * NBS tracing is started for this fragment before the normal onCreate runs.
     */
    private NBSTraceUnit _nbs_trace;public void onCreate(Bundle savedInstanceState){NBSTraceEngine.startTracingInFragment(getClass().getName());super.onCreate(savedInstanceState);}  @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicDeleteCauseFragment", container);

        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_topic_delete_causelist, null);
        // The footer row must exist before initView, which looks up its children.
        subView = LayoutInflater.from(activity).inflate(R.layout.item_sub_topic_delete_cause_e, null);
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getArguments();

        // Reads the same "choiceModel" key that openEditTags writes.
        choiceMode = bundle.getBoolean("choiceModel", false);
        from = bundle.getInt("from", 0);
        groupInfo = bundle.getParcelable("groupInfo");
        editType = bundle.getInt("editType");

        initView(view);
        if (choiceMode) {
            loadInitialData();
        } else {
            loadInitialData();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicDeleteCauseFragment");return view;
    }

    /**
     * The remaining lifecycle methods report pause, resume, start and visibility to
     * NBSFragmentSession around the normal super calls.
     */
    public void onPause(){NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);super.onPause();}

    public void onResume(){NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicDeleteCauseFragment");super.onResume();NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicDeleteCauseFragment");}

    public void onStart(){NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.TopicDeleteCauseFragment", this);super.onStart();NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicDeleteCauseFragment");}

    public void setUserVisibleHint(boolean isVisibleToUser){NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());super.setUserVisibleHint(isVisibleToUser);}}
