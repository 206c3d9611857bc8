/*
 * Shows contacts as an always-expanded grouped list and keeps an optional letter bar for jumping
 * to a group. setListPerson groups a flat person list through ContactPersonHelper, refills
 * listGroup in place, refreshes the adapter and sends the groups' head letters to the bar.
 * setAdapter hands that same listGroup instance to the adapter and forwards its selection changes
 * to updateListener. Letter bar clicks go through scrollToLetter and findGroupPosition, and both
 * read adapter, so setAdapter must run before the bar is used.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonHelper;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactsPersonAdapter;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人列表
 */
public class ContactsPersonList extends SwipeExpandableListView{
    /**
     * Cleared and refilled in place, never reassigned, so the instance given to the adapter in
     * setAdapter stays the one this view changes.
     */
    public List<ContactPersonGroup> listGroup = Collections.synchronizedList(new ArrayList<ContactPersonGroup>());//联系人分组
    public ContactsPersonAdapter adapter;
    public LetterBar letterBar;
    /**
     * Read by setListPerson when grouping and by updateLetterBarVisibility; changing it does not
     * regroup existing data until the next setListPerson.
     */
    public boolean groupByLetter = true;//按首字母分组
    public ContactsPersonList(Context context) {
        super(context);
        init();
    }

    public ContactsPersonList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Created with the view on the constructing thread; refreshAdapter posts its delayed footer
     * update here.
     */
    public Handler handler = new Handler();

    public void init(){
        // This is a static flag, so it affects every PersonItemView, not only the rows of this
        // list.
        PersonItemView.useImageLoader = true;
        setGroupIndicator(null);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Consuming every group click stops taps from collapsing groups; refreshAdapter
                // expands all of them.
                return true;
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // The footer stays hidden until refreshAdapter finds at least one group.
        hideFooterTip();

    }

    /**
     * 是否分组显示
     */
    public final void updateLetterBarVisibility(){
        // The bar is hidden only when it exists and grouping is off; any other non-null case shows
        // it, and a null bar is a no-op.
        if(null!=letterBar && !groupByLetter){
            letterBar.setVisibility(View.GONE);
        }else if(letterBar!=null){
            letterBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新列表
     */
    public void refreshAdapter(){
        dismissSwipe();
        if (adapter != null){
            adapter.notifyDataSetChanged();
            // Expands each group after the data change so newly added groups are open too.
            for(int i=0;i<adapter.getGroupCount();i++){
                expandGroup(i);
            }
            // With no groups the footer is hidden at once; otherwise it is updated 50 ms later,
            // and skipped if the activity is destroyed by then.
            if(adapter.getGroupCount() == 0){
                hideFooterTip();
            }else {
                handler.postDelayed(new Runnable()
                {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run()
                    {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        updateFooterTip(true, null);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 50);
            }
        }
    }

    public List<ContactPersonGroup> getListGroup(){
        return listGroup;
    }

    /**
     * Builds a new flat list on each call, concatenating people in group order; changing it does
     * not touch listGroup.
     */
    public List<ContactPersonInfo> getList_person() {
        List<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
        for(ContactPersonGroup group : listGroup) {
            list.addAll(group.getPersonList());
        }
        return list;
    }

    /**
     * adapter must be non-null because setGroups is called on it before anything else.
     */
    public void setAdapter(ContactsPersonAdapter adapter){
        this.adapter = adapter;
        adapter.setGroups(listGroup);
        super.setAdapter(adapter);

        adapter.setSelectionListener(new ContactsPersonAdapter.SelectionListener()
        {
            @Override
            public void onSelectionChanged(List<ContactPersonInfo> selectedList)
            {
                // The field is read when the selection changes, so a listener set after setAdapter
                // still gets the callbacks.
                if(updateListener!=null){
                    updateListener.onUpdate(selectedList);
                }
            }
        });
    }

    @Override
    public ContactsPersonAdapter getExpandableListAdapter(){
        return adapter;
    }

    /**
     * 按字母分组
     */
    public void setGroupByLetter(boolean groupByLetter) {
        this.groupByLetter = groupByLetter;
        updateLetterBarVisibility();
    }

    /**
     * The bar must be non-null, and every view it reports as clicked is cast to LetterRadio.
     */
    public void setLetterBar(LetterBar vg_letter_bar){
        this.letterBar = vg_letter_bar;
        letterBar.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                String letter = ((LetterRadio)v).getLetter();
                scrollToLetter(letter);
                v.clearFocus();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        updateLetterBarVisibility();
    }

    /**
     * 设置联系人列表
     */
    public void setListPerson(List<ContactPersonInfo> list_person){//设置列表并刷新
        // A null list leaves the groups unchanged and only notifies the adapter.
        if (list_person == null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        List<ContactPersonGroup> list = ContactPersonHelper.getInstance().getContactPersonGroups(list_person, groupByLetter);
        listGroup.clear();
        listGroup.addAll(list);
        refreshAdapter();
        // Head letters are collected in group order, so the bar's letters line up with group
        // positions.
        ArrayList<String> listLetter = new ArrayList<String>();
        for(ContactPersonGroup group : listGroup){
            listLetter.add(group.getHeadPinyin());
        }
        if(letterBar!=null){
            letterBar.setListLetter(listLetter);
        }
    }

    /**
     * 设置分组
     */
    public void setList_group(List<ContactPersonGroup> list_group){
        // Nothing is refreshed here. A null list only clears the groups and leaves the letter
        // bar's letters as they were.
        if(list_group!=null){
            listGroup.clear();
            listGroup.addAll(list_group);
            ArrayList<String> listLetter = new ArrayList<String>();
            for(ContactPersonGroup group:list_group){
                listLetter.add(group.getHeadPinyin());
            }
            if(letterBar!=null){
                letterBar.setListLetter(listLetter);
            }
        }else{
            listGroup.clear();
        }
    }

    /**
     * 滑动到指定字母
     */
    public final void scrollToLetter(final String letter){
        // A letter that is not found, or an empty adapter, falls back to the first group. The
        // header count is added because group rows come after the adapter's headers.
        int groupIndex = findGroupPosition(letter);
        if(groupIndex<0){
            groupIndex = 0;
        }
        setSelectedGroup(groupIndex + adapter.getHeaderCount());
        // Only rows that are currently attached are scanned. The first PersonItemView whose
        // trimmed, upper-cased head pinyin equals the letter as given is made focusable and gets
        // focus.
        for(int index=0;index<getChildCount();index++) {
            View view = getChildAt(index);
            if (view != null && view instanceof PersonItemView) {
                PersonItemView personView = (PersonItemView) view;
                ContactPersonInfo personInfo = personView.getPersonInfo();
                if (personInfo == null || TextUtils.isEmpty(personInfo.getHeadPinyin())) {
                    continue;
                }
                if (TextUtils.equals(personInfo.getHeadPinyin().trim().toUpperCase(), letter)) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    return;
                }
            }
        }
    }

    /**
     * Returns -1 for an empty adapter or an empty letter. Otherwise it returns the first exact
     * match, or the first group whose first char code is at least the letter's. Codes below 65
     * ('A') get 100 added so they rank after letters. Example: "C" is 67, and with groups
     * "A","B","D" the codes 65 and 66 are lower, so 68 returns index 2. "#" (35) becomes 135,
     * above every letter up to 'Z' (90).
     */
    public final int findGroupPosition(String letter){
        if(adapter.isEmpty() || TextUtils.isEmpty(letter)){
            return -1;
        }
        int ch = letter.charAt(0);
        ch = (ch<65) ? ch+100 : ch;
        for(int i=0;i<listGroup.size();i++){
            ContactPersonGroup group = listGroup.get(i);
            String lt = group.getHeadPinyin();
            if(letter.equals(lt)){
                return i;
            }
            if(TextUtils.isEmpty(lt)){
                continue;
            }
            int lg = lt.charAt(0);
            lg = (lg<65) ? lg+100 : lg;
            if(lg>=ch){
                return i;
            }
        }
        return -1;
    }

    /**
     * Receives the adapter's selected contacts through the listener set up in setAdapter.
     */
    public OnSelectedItemUpdateListener updateListener;

    public interface OnSelectedItemUpdateListener{
        public void onUpdate(List<ContactPersonInfo> list_selected);
    }

    public void setOnSelectedItemUpdateListener(
            OnSelectedItemUpdateListener updateListener) {
        this.updateListener = updateListener;
    }
}
