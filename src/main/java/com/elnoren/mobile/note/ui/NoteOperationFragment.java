/*
 * Builds a paged grid of attachment operations, eight per page, inside a ViewPager with a circle
 * indicator. A tap on an item reports that item's text resource to the listener. onCreateView only
 * finds the pager and the indicator. onActivityCreated then builds the item list and the pages,
 * and this order is needed because setupPages uses both views and operationItems.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.ItemAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoteOperationFragment extends BaseFragment {

    /**
     * Built by createOperationItems in onActivityCreated; setupPages splits it into pages of
     * eight.
     */
    public List<ChatToolbarItem> operationItems;
    public List<View> pageViews;
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    public ChatExpressionCallback itemClickListener;
    public NBSTraceUnit _nbs_trace;

    /**
     * Eleven items are always added. The note and live entries are added only when their AppConfig
     * flags are on, so the list holds 11 to 13 items in this fixed order.
     */
    public List<ChatToolbarItem> createOperationItems() {
        List<ChatToolbarItem> toolbarItems = new ArrayList<>();
        toolbarItems.add(new ChatToolbarItem(R.string.attach_picture, com.gartetor.R.drawable.image_icon));
        toolbarItems.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
        toolbarItems.add(new ChatToolbarItem(R.string.attach_voice, com.gartetor.R.drawable.item_voice));
        toolbarItems.add(new ChatToolbarItem(R.string.attach_video, com.gartetor.R.drawable.item_chat_video));
        toolbarItems.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
        toolbarItems.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));

        if (AppConfig.noteEnabled) {
            toolbarItems.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
        }

        toolbarItems.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
        toolbarItems.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));

        // The live entry is added only when liveEnabled is set.
        boolean liveEnabled = AppConfig.liveEnabled;
        if (liveEnabled) {
            toolbarItems.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
        }

        toolbarItems.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
        toolbarItems.add(new ChatToolbarItem(R.string.attach_linker, R.drawable.item_chat_linkers));
        toolbarItems.add(new ChatToolbarItem(R.string.attach_grade, com.gartetor.R.drawable.item_chat_grade));
        return toolbarItems;
    }


    public final void setupPages() {
        pageViews = new ArrayList<>();

        // 每页 8 个操作项
        final int pageNums = (operationItems.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < pageNums; i++) {
            View view = inflater.inflate(com.gartetor.R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) AndroidUtil.findChildView(view, R.id.gv_operation);
            final ItemAdapter adapter = new ItemAdapter(
                    getActivity(),
                    1,
                    operationItems.subList(i * 8, Math.min(operationItems.size(), (i + 1) * 8)));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // Uses the adapter of this page, so the position counts within the page and
                    // not within the full list.
                    ChatToolbarItem item = adapter.getItem(position);
                    if (itemClickListener != null) {
                        // The listener receives the item's text resource, which identifies the
                        // tapped operation; with no listener set, the tap does nothing.
                        itemClickListener.onPageSelected(item.getTextRes());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(view);
        }
        OperationPagerAdapter pagerAdapter = new OperationPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // A single page hides the indicator with INVISIBLE, which keeps its layout space.
        if (pageNums == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setItemClickListener(ChatExpressionCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * This runs after onCreateView, so viewPager and pageIndicator are already set when setupPages
     * uses them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        operationItems = createOperationItems();
        setupPages();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteOperationFragment", container);
        // Only the pager and the indicator are looked up here; the pages are built later, in
        // onActivityCreated.
        View view = inflater.inflate(com.gartetor.R.layout.fra_operation, null);
        viewPager = (ViewPager) AndroidUtil.findChildView(view, R.id.viewPager);
        pageIndicator = (CirclePageIndicator) AndroidUtil.findChildView(view, R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteOperationFragment");
        return view;
    }

    @Override
    public void onPause(){
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume(){
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.note.ui.NoteOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.note.ui.NoteOperationFragment");
    }

    @Override
    public void onStart(){
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.note.ui.NoteOperationFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.note.ui.NoteOperationFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Pages are the prebuilt views in pageViews, and each view is its own key, so isViewFromObject
     * compares by identity.
     */
    public class OperationPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed by position from pageViews, and it stays in that list so
            // instantiateItem can add it again later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            container.addView(page);
            return page;
        }
    }

    /**
     * Moves the indicator, which is linked to the pager. Before onCreateView the indicator is null
     * and the call does nothing.
     */
    public void setCurrentItem(int position) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(position);
        }
    }
}
