/*
 * Shows a subject's chapters in a checkable list so the user can choose chapter resources, and
 * then closes its activity with an OK result. The arguments bundle is read once views are bound:
 * it sets the mode, the subject id, the selection limit, the title and an optional shared
 * DataSelector. ChapterRepository delivers the chapters into allItems, which the adapter shares by
 * reference. Each check or uncheck updates the local selectedItems list, the app-wide
 * ResourceSelectionManager and the selector when one exists. The checked state shown and the
 * counts come from the manager or selector, not from selectedItems.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.ChapterDecoration;
import com.elnoren.mobile.downloadspecial.SelectSubChapterAdapter;
import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import subject.chapter.ChapterRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class SelectSubChapterFragment extends BaseFragment implements View.OnClickListener {

    public RecyclerView recyclerView;

    public String itemId;

    public String specialId;

    /**
     * Backing list handed to the adapter in initArguments, so appendItems only needs to add to it
     * and notify.
     */
    public ArrayList<SubjectChapterItem> allItems = new ArrayList<>();

    /**
     * Chapters picked in this screen; toggleSelectAll and updateButtons compare its size with
     * allItems minus layer1Count.
     */
    public ArrayList<SubjectChapterItem> selectedItems = new ArrayList<>();

    public Button leftButton;
    public Button doneButton;
    public SelectSubChapterAdapter adapter;
    public TextView titleView;
    public String selectorId;
    public DataSelector<Object> selector;
    public TextView selectAllView;
    public Activity activity;
    public View waitView;
    public ChapterDecoration decoration;
    public NBSTraceUnit traceUnit;

    public static final String FROM_RESOURCE_SEARCH ="from_resource_search";
    public boolean fromResourceSearch;
    public int maxCount;

    /**
     * MODE_ALL equals MODE_SINGLE (1) and MODE_LAYER2 equals MODE_DEFAULT (0), so a missing "mode"
     * argument behaves as MODE_LAYER2.
     */
    public static final int MODE_ALL = 1;
    public static final int MODE_LAYER2 = 0;
    public static final String FROM ="from";
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SINGLE = 1;


    public int mode;
    /**
     * Number of layer-1 items received, counted only in MODE_LAYER2; those items are left out when
     * deciding whether everything is selected.
     */
    public int layer1Count = 0;

    public static SelectSubChapterFragment newInstance(Bundle bundle) {
        SelectSubChapterFragment selectSubChapterFragment = new SelectSubChapterFragment();
        selectSubChapterFragment.setArguments(bundle);
        return selectSubChapterFragment;
    }

    /**
     * Uses the fragment as lifecycle owner, so updates stop when it is destroyed. Loading shows
     * the wait view, success hides it and appends the data, and error only hides it. Each success
     * emission is appended again, and its layer-1 items are counted again.
     */
    public final void observeChapters() {
        ChapterRepository.getInstance().fetchChapters(specialId).observe(this,new Observer<Resource2<List<SubjectChapterItem>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<SubjectChapterItem>> apiResponse) {
                if (apiResponse.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);

                } else if (apiResponse.isSuccess()) {
                    waitView.setVisibility(View.GONE);
                    appendItems(apiResponse.data);
                } else if (apiResponse.isError()) {
                    waitView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The comparator returns 0 only when both are Resource objects with equal keys, so it acts as
     * a key-equality test rather than an ordering. Does nothing when no selector id was given.
     */
    public final void removeFromSelector(com.elnoren.mobile.resource.Resource resource) {
        if(selector != null){
            selector.removeItem(resource, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof com.elnoren.mobile.resource.Resource && o2 instanceof com.elnoren.mobile.resource.Resource) {
                         return Objects.equals(((com.elnoren.mobile.resource.Resource)o1).getKey(), ((com.elnoren.mobile.resource.Resource)o2).getKey()) ? 0 : 1;
                    }
                    return 1;
                }
            });
        }

    }
    /**
     * If every selectable item is already selected, the list is cleared. For example, with 10
     * items of which 3 are layer 1, 7 selected items means clear. Otherwise it refills: layer-2
     * items only in MODE_LAYER2, every item in MODE_ALL. This changes only selectedItems, then
     * refreshes the label and the list.
     */
    public final void toggleSelectAll() {

        if(selectedItems.size() == (allItems.size() - layer1Count)){
            selectedItems.clear();
        }else {
            selectedItems.clear();
            if (mode == MODE_LAYER2) {
                for (SubjectChapterItem item : allItems) {
                    if(item.getLayer() ==2){
                        selectedItems.add(item);
                    }
                }
            } else if (mode == MODE_ALL) {
                selectedItems.addAll(allItems);
            }
        }
        updateButtons();
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run before initArguments, which writes to doneButton, titleView and recyclerView. The
     * select-all view stays hidden, although bindListeners still wires its click.
     */
    public final void initView(View mRootView) {
        leftButton = mRootView.findViewById(R.id.btnLeft);
        titleView = mRootView.findViewById(R.id.tvTitle);
        recyclerView = mRootView.findViewById(R.id.listView);
        waitView = mRootView.findViewById(R.id.vsWait);

       selectAllView = mRootView.findViewById(R.id.btnLeft2);
       selectAllView.setTextColor(getResources().getColor(R.color.normal_blue));
       selectAllView.setVisibility(View.GONE);

        doneButton = mRootView.findViewById(R.id.btnRight);
        doneButton.setOnClickListener(this);

        // Relies on activity having been stored by onAttach, since updateButtons reads strings
        // through it.
        updateButtons();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = context;
        // Read here because finishWithResult echoes this flag back, whatever the other arguments
        // hold.
        Bundle args = getArguments();
        if(args != null){
            fromResourceSearch = args.getBoolean(FROM_RESOURCE_SEARCH);
        }

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        final int id = v.getId();
        // Back closes the activity without setting a result; only the done button reports
        // RESULT_OK.
        if (id == R.id.btnLeft) {
            activity.finish();
        }else if (id == R.id.btnLeft2) {
            toggleSelectAll();
        }else if (id == R.id.btnRight) {
            finishWithResult();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
            NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment", container);
        // Inflated with attachToRoot false; the parent check below detaches the view if it somehow
        // already has a parent, so the framework can attach it.
        View mRootView = inflater.inflate(R.layout.fragment_select_subchapter, container, false);
        ViewGroup ownerParent = (ViewGroup) mRootView.getParent();
        if(ownerParent != null){
            ownerParent.removeView(mRootView);
        }
        initView(mRootView);
        // Without arguments the fragment returns no view and never binds listeners or starts
        // loading. The instrumentation session is still closed first.
        boolean init = initArguments();
        if(!init){
            String failedClassName = this.getClass().getName();
            NBSFragmentSession.fragmentOnCreateViewEnd(failedClassName, "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
            return null;
        }

        // Order matters: bindListeners needs the adapter created in initArguments, and
        // observeChapters fills the list that adapter shows.
        bindListeners();
        observeChapters();
        String className = this.getClass().getName();
        NBSFragmentSession.fragmentOnCreateViewEnd(className, "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
        return mRootView;
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        String startClassName = this.getClass().getName();
        NBSFragmentSession.fragmentSessionResumeBegin(startClassName, "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
        super.onResume();
        String endClassName = this.getClass().getName();
        NBSFragmentSession.fragmentSessionResumeEnd(endClassName, "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
    }

    @Override
    public void onStart() {
        String startClassName = this.getClass().getName();
        NBSFragmentSession.getInstance().fragmentSessionStarted(startClassName, "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment", this);
        super.onStart();
        String endClassName = this.getClass().getName();
        NBSFragmentSession.fragmentStartEnd(endClassName, "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
    }

    /**
     * Wraps one resource so it takes the same path as a batch.
     */
    public final void addToSelector(com.elnoren.mobile.resource.Resource resource) {

        List<com.elnoren.mobile.resource.Resource> resources =new ArrayList<>();
        resources.add(resource);

        addAllToSelector(resources);
    }
    public final void addAllToSelector(List<com.elnoren.mobile.resource.Resource> resources) {

        if(selector != null) {
            for (com.elnoren.mobile.resource.Resource resource : resources) {
                Comparator<Object> comparator = new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof com.elnoren.mobile.resource.Resource && o2 instanceof com.elnoren.mobile.resource.Resource) {
                            return Objects.equals(((com.elnoren.mobile.resource.Resource) o1).getKey(), ((com.elnoren.mobile.resource.Resource) o2).getKey()) ? 0 : 1;
                        }
                        return 1;
                    }
                };
              // Passing the key comparator lets the selector treat an item with an existing key as
              // already present.
              selector.addItem(resource,comparator);
            }
        }
    }


    public final void updateButtons() {
        boolean toCancel= false;
        // The non-zero check keeps the label as "select all" when nothing has loaded: with 0
        // items, 0 equals 0 − 0, but that must not offer "cancel".
        if(selectedItems.size() ==(allItems.size() - layer1Count) && selectedItems.size() !=0 ){
            toCancel = true;
        }

        if(toCancel){
            selectAllView.setText( activity.getString(R.string.downloadres_cancle_selectAll));
        }else{
            selectAllView.setText( activity.getString(R.string.downloadres_selectAll));
        }

        int count ;
        // The count uses the selector when one exists and the shared manager otherwise, the same
        // rule as countSelected.
        List<com.elnoren.mobile.resource.Resource> resources = ResourceSelectionManager.getInstance().getResources();
        if(selector ==  null) {
            count = resources.size()+0;
        }else{
            List<Object> objects = selector.getItems();
            count = objects.size();
        }

        // Color and suffix depend on the shared manager being non-empty, even when the number
        // shown comes from the selector. With 3 selector items and 5 manager resources, the button
        // reads done(3) in blue.
        if(!resources.isEmpty()){
            doneButton.setText(getString(R.string.comment_done)+"("+count+")");
            doneButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }else{
            doneButton.setText(getString(R.string.comment_done));
            doneButton.setTextColor(getResources().getColor(R.color.gray_color));

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A chapter's resource is the unit stored in both the manager and the selector.
     */
    public final com.elnoren.mobile.resource.Resource toResource(SubjectChapterItem childrenBean) {
        return childrenBean.getResource();
    }

    /**
     * Basis for the maxCount limit in onItemSelected; the manager is read even when the selector's
     * count is the one returned.
     */
    public final int countSelected() {
        List<com.elnoren.mobile.resource.Resource> resources =  ResourceSelectionManager.getInstance().getResources();
        if(selector != null){
           List<Object> objects = selector.getItems();
           return objects.size();
        }
        return resources.size();
    }


    /**
     * Returns only the origin flag; the chosen resources are reported through the manager and
     * selector rather than the intent.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(FROM_RESOURCE_SEARCH,fromResourceSearch);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public final void appendItems(List<SubjectChapterItem> data) {
        if(data != null){
            // Layer-1 counting happens only in MODE_LAYER2, matching toggleSelectAll, which
            // selects only layer-2 items in that mode.
            if(mode == MODE_LAYER2){
                for (SubjectChapterItem item: data ){
                    if(item.getLayer() == 1){
                        layer1Count++;
                    }
                }
            }
            allItems.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false when there are no arguments; onCreateView then abandons the view.
     */
    public final boolean initArguments() {
        Bundle args = getArguments();
        if(args ==null){
           return false;
        }
        mode = args.getInt("mode",MODE_DEFAULT);
        specialId = args.getString("specialId");
        itemId = args.getString("item");
        selectorId = args.getString("selector_id");
        // A non-empty id shares one selector with any other screen using the same id; without one,
        // the selector stays null and the manager alone is used.
        if(!TextUtils.isEmpty(selectorId)) {
            selector = DataSelector.findOrCreate(selectorId, Object.class);
        }

        // getInt gives 0 when "maxCount" is absent. onItemSelected then refuses every pick,
        // because any count is at least 0.
        maxCount = args.getInt("maxCount");


        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(getString(R.string.comment_done));
        doneButton.setTextColor(getResources().getColor(R.color.gray_color));
        String title = args.getString("title");
        if(TextUtils.isEmpty(title)){
            title = getString(R.string.downloadres_chapterdownload_selectres_title);
        }
        titleView.setText(title);
        // The adapter gets allItems itself, so appendItems and the selection methods only need
        // notifyDataSetChanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        decoration = new ChapterDecoration();
        decoration.setColor(activity.getResources().getColor(R.color.gray_color));
        decoration.setSize(1);
        recyclerView.addItemDecoration(decoration);
        adapter = new SelectSubChapterAdapter(activity, allItems);
        recyclerView.setAdapter(adapter);
        // The adapter receives the same mode value that this fragment branches on.
        adapter.setSelectMode(mode);
        updateButtons();
        return true;
    }

    public final void bindListeners() {
        leftButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        // Each callback updates selectedItems, the manager and the selector together, then
        // refreshes the buttons and rows.
        adapter.setItemCheckedListener(new SelectSubChapterAdapter.OnItemCheckedChangedListener() {
            @Override
            public void onItemDeselected(SubjectChapterItem chapterItem) {
                if (chapterItem == null) return;
                // In MODE_ALL, unchecking any one chapter empties selectedItems entirely. Only
                // that chapter's resource leaves the manager and the selector.
                if (mode == MODE_ALL) {
                    for (SubjectChapterItem item : allItems) {
                        selectedItems.remove(item);
                    }
                }
                selectedItems.remove(chapterItem);
                ResourceSelectionManager.getInstance().removeResource(toResource(chapterItem));
                removeFromSelector(toResource(chapterItem));

                updateButtons();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemSelected(SubjectChapterItem chapterItem) {
                if (chapterItem == null) return;
                List<com.elnoren.mobile.resource.Resource> resources =
                        ResourceSelectionManager.getInstance().getResources();

                // The limit is checked before anything is added. With maxCount 5 and 5 already
                // counted, a toast naming the limit is shown, and the refresh redraws the row
                // unchecked because isItemSelected still finds no match.
                if (countSelected() >= maxCount) {
                    CxToast.makeText(getContext(), "最多只能选择" + maxCount + "个文件哦").show();
                    adapter.notifyDataSetChanged();
                    return;
                }
                selectedItems.add(chapterItem);
                // In MODE_ALL, one pick fills selectedItems with every chapter, but only the
                // picked chapter's resource is added to the manager and selector.
                if (mode == MODE_ALL) {
                    for (SubjectChapterItem item : allItems) {
                        if(!(selectedItems.contains(item))){
                            selectedItems.add(item);
                        }
                    }
                }
                ResourceSelectionManager.getInstance().addResource(toResource(chapterItem));
                addToSelector(toResource(chapterItem));
                updateButtons();
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isItemChecked(SubjectChapterItem chapterItem) {
                return isItemSelected(chapterItem);
            }
        });
    }

    public final boolean isItemSelected(SubjectChapterItem chapterItem) {
        // Without a selector, fall back to the shared selection list
        if(selector == null){
            // Only manager resources whose cataid equals this fixed value can match; other
            // categories with the same key are ignored.
            List<com.elnoren.mobile.resource.Resource> resources =
                    ResourceSelectionManager.getInstance().getResources();

            for (com.elnoren.mobile.resource.Resource resource : resources) {
                if(Objects.equals(resource.getCataid(), "100000015")){
                    if(Objects.equals(chapterItem.getResource().getKey() , resource.getKey())){
                        return true;
                    }
                }
            }
            return false;
        } else{
            // With a selector, any Resource with an equal key counts, with no category filter;
            // non-Resource entries are skipped.
            List<Object> objects = selector.getItems();
            for (Object object : objects) {
                if(object instanceof com.elnoren.mobile.resource.Resource){
                  com.elnoren.mobile.resource.Resource res= (com.elnoren.mobile.resource.Resource) object;
                   if(StringUtils3.isEqual(res.getKey(),toResource(chapterItem).getKey())){
                       return true;
                   }
                }
            }
            return false;
        }
    }

}
