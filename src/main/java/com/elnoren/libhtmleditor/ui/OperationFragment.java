/*
 * Tool grid for the editor's bottom panel. It turns a list of tool labels into ChatToolbarItem
 * entries and splits them into pages of eight GridView cells inside a ViewPager with a circle
 * indicator. A cell tap passes the item's text resource id to the callback's onPageSelected. The
 * label list comes from the "list_tools" argument in onActivityCreated. It can later be replaced
 * by a ContextListHolder event, which the fragment receives while registered on EventBus from
 * onCreate to onDestroy. onCreateView must run before populatePages, because that is where the
 * pager and indicator are found.
 */
package com.elnoren.libhtmleditor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.ItemAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import holder.ContextListHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import config.AppConfig;

@NBSInstrumented
public class OperationFragment extends BaseFragment {


    /**
     * Assigned in onCreateView; populatePages and setCurrentItem use it.
     */
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    public PageViewAdapter pagerAdapter;
    /**
     * Rebuilt in full whenever the label list changes; populatePages pages views of this list.
     */
    public List<ChatToolbarItem> operationItems;
    public ChatExpressionCallback listener;
    /**
     * Null or empty means the default tool set; otherwise holds the labels to show, in order.
     */
    public List<String> resList = new ArrayList<>();
    public NBSTraceUnit traceUnit;

    public void setListener(ChatExpressionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            resList = bundle.getStringArrayList("list_tools");
        }
        operationItems = buildOperationItems();
        populatePages();
    }

    /**
     * Builds the item list in one of two ways. With no labels it returns the default set in a
     * fixed order: twelve items, or eleven when AppConfig.noteEnabled is false. Otherwise each
     * label is matched against the localized text of the known tool strings. Its matching item is
     * appended, so list order wins and a repeated label gives a repeated item. Labels that match
     * nothing add nothing. The resource library entry is reachable only through a label list.
     * Matching uses the current locale's string text, so labels must be in the display language.
     */
    public List<ChatToolbarItem> buildOperationItems() {
        List<ChatToolbarItem> list = new ArrayList<>();

        if (resList == null || resList.size() == 0) {
            list.add(new ChatToolbarItem(R.string.attach_aubum, com.gartetor.R.drawable.image_icon));
            list.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
            list.add(new ChatToolbarItem(R.string.attach_voice, com.gartetor.R.drawable.item_voice));
            list.add(new ChatToolbarItem(com.gartetor.R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
            list.add(new ChatToolbarItem(R.string.attach_file, com.gartetor.R.drawable.item_att_file));
            if (AppConfig.noteEnabled)
                list.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
            list.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));
            list.add(new ChatToolbarItem(R.string.attach_linker, com.gartetor.R.drawable.item_chat_linkers));
            list.add(new ChatToolbarItem(R.string.attach_topic, com.gartetor.R.drawable.item_chat_topic));
            list.add(new ChatToolbarItem(R.string.attach_select_chapter, com.gartetor.R.drawable.item_chat_knowledge));
            list.add(new ChatToolbarItem(R.string.attach_test, com.gartetor.R.drawable.item_cy_tools));
            list.add(new ChatToolbarItem(R.string.attach_experience, com.gartetor.R.drawable.item_experience));

        } else {
            for (int i = 0; i < resList.size(); i++) {
                if (resList.get(i).equals(getResources().getString(R.string.attach_aubum)))
                    list.add(new ChatToolbarItem(R.string.attach_aubum, com.gartetor.R.drawable.image_icon));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_take_pic)))
                    list.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_voice)))
                    list.add(new ChatToolbarItem(R.string.attach_voice, com.gartetor.R.drawable.item_voice));
                else if (resList.get(i).equals(getResources().getString(com.gartetor.R.string.attach_yun_pan)))
                    list.add(new ChatToolbarItem(com.gartetor.R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_file)))
                    list.add(new ChatToolbarItem(R.string.attach_file, com.gartetor.R.drawable.item_att_file));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_test)))
                    list.add(new ChatToolbarItem(R.string.attach_test, com.gartetor.R.drawable.item_cy_tools));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_select_chapter)))
                    list.add(new ChatToolbarItem(R.string.attach_select_chapter, com.gartetor.R.drawable.item_chat_knowledge));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_note))) {
                    // A matching note label is still dropped when notes are disabled.
                    if (AppConfig.noteEnabled)
                        list.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                } else if (resList.get(i).equals(getResources().getString(R.string.attach_qa)))
                    list.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_topic)))
                    list.add(new ChatToolbarItem(R.string.attach_topic, com.gartetor.R.drawable.item_chat_topic));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_resoure_ku)))
                    list.add(new ChatToolbarItem(R.string.attach_resoure_ku, com.gartetor.R.drawable.item_att_reslib));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_linker)))
                    list.add(new ChatToolbarItem(R.string.attach_linker, com.gartetor.R.drawable.item_chat_linkers));
                else if (resList.get(i).equals(getResources().getString(R.string.attach_experience)))
                    list.add(new ChatToolbarItem(R.string.attach_experience, com.gartetor.R.drawable.item_experience));
            }

        }
        LogFacade.createWriter().e("TTA", "***********reslist:************" + list.size());
        return list;

    }

    /**
     * Builds one pre-inflated page per group of eight items and installs a new adapter each time,
     * which replaces any earlier pages.
     */
    public final void populatePages() {
        List<View> pageViews = new ArrayList<>();
        int size = operationItems.size();
        // eight items per page
        int pageCount = ((size - 1) / 8) + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; i++) {
            View view = inflater.inflate(com.gartetor.R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) AndroidUtil.findChildView(view, com.gartetor.R.id.gv_operation);
            // Page i shows items 8i up to min(size, 8i+8). With 12 items, page 1 gets indices
            // 8–11. Each page has its own adapter over a subList view, so a click position is
            // relative to that page.
            final ItemAdapter adapter = new ItemAdapter(getActivity(), 1, operationItems.subList(8 * i, Math.min(size, 8 * (i + 1))));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // The adapter maps the page-local position back to the item.
                    ChatToolbarItem item = adapter.getItem(position);
                    if (listener != null) {
                        listener.onPageSelected(item.getTextRes());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(view);
        }
        PageViewAdapter pAdapter = new PageViewAdapter(pageViews);
        viewPager.setAdapter(pAdapter);
        pageIndicator.setViewPager(viewPager);
        // With a single page the indicator is hidden. When a rebuild goes back to several pages,
        // it is made visible again.
        if (pageCount == 1) {
            pageIndicator.setVisibility(GridView.INVISIBLE);
        } else {
            pageIndicator.setVisibility(GridView.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.OperationFragment", container);
        View view = inflater.inflate(com.gartetor.R.layout.fra_operation, null);
        viewPager = (ViewPager) AndroidUtil.findChildView(view, com.gartetor.R.id.viewPager);
        pageIndicator = (CirclePageIndicator) AndroidUtil.findChildView(view, com.gartetor.R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.OperationFragment");
        return view;
    }

    /**
     * Serves the pre-built page views. The view object is also the page key, so isViewFromObject
     * compares by identity. Views are added and removed but never re-inflated.
     */
    public class PageViewAdapter extends PagerAdapter {

        public List<View> pageViews;

        public PageViewAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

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
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }
    }

    /**
     * Does nothing before onCreateView. Otherwise it moves to the page through the indicator,
     * which drives the attached pager.
     */
    public void setCurrentItem(int index) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(index);
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.libhtmleditor.ui.OperationFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.libhtmleditor.ui.OperationFragment");
    }

    /**
     * Fires for every posted ContextListHolder, but acts only when the holder's context is this
     * fragment's activity. It then rebuilds items and pages from the holder's paths, which may be
     * null and then fall back to the default set.
     */
    @Subscribe
    public void updateOperationRes(ContextListHolder holder) {
        if (getActivity() == holder.getContext()) {
            resList = holder.getPaths();
            operationItems = buildOperationItems();
            populatePages();
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep delivering to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.OperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.OperationFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
