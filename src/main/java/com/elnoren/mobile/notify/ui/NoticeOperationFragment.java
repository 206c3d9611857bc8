/*
 * Builds a paged grid of attachment actions for composing a notice and reports each tap by the
 * chosen action's text resource. onCreateView inflates the pager and its indicator.
 * onActivityCreated then reads the UI_FLAG and mFrom arguments and builds the item list from them
 * and AppConfig. setupPages slices that list into grid pages of eight, which NoticePageAdapter
 * serves. A tap is forwarded to the ChatExpressionCallback given through setItemClickListener, if
 * one is set, and the lifecycle overrides only wrap the base calls in NBS instrumentation hooks.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.DragEvent;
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
import com.elnoren.mobile.common.CommonConstants;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

/**
 * 通知发布，插件页面
 */
@NBSInstrumented
public class NoticeOperationFragment extends BaseFragment {
    /**
     * Full action list, built once in onActivityCreated; each grid adapter holds a subList view of
     * it, so it must not be structurally changed after setupPages or those views fail with
     * ConcurrentModificationException.
     */
    public List<ChatToolbarItem> items;
    public ChatExpressionCallback itemClickListener;
    /**
     * Prebuilt page views, one per eight items; NoticePageAdapter only attaches and detaches these
     * and never inflates new ones.
     */
    public List<View> pageViews;
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    public List<ChatToolbarItem> extraItems;
    /**
     * Read from the mFrom argument; a value of 1 selects the alternate list in buildAttachItems,
     * and any other value gives the general one.
     */
    public int from;//来源
    public NBSTraceUnit traceUnit;
    /**
     * Read from the UI_FLAG argument; buildAttachItems tests it before from, so it wins when both
     * would match.
     */
    public int uiFlag = 0;//UI界面特殊标识

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOperationFragment", container);
        // Must run before onActivityCreated, because setupPages uses the viewPager and
        // pageIndicator looked up here.
        View contentView = inflater.inflate(com.gartetor.R.layout.fra_operation, null);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) contentView.findViewById(R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOperationFragment");
        return contentView;
    }

    /**
     * The list order is the display order across pages; taps are identified by each item's text
     * resource rather than its position, so reordering does not change what a tap reports.
     */
    public List<ChatToolbarItem> buildAttachItems() {
        List<ChatToolbarItem> items = new ArrayList<>();
        //仅图片/拍照
        if (uiFlag == CommonConstants.UI_FLAG_PHOTO_ONLY) {
            items.add(new ChatToolbarItem(R.string.attach_picture, com.gartetor.R.drawable.image_icon));
            items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
        } else if (this.from == 1) {
            items.add(new ChatToolbarItem(R.string.attach_picture, com.gartetor.R.drawable.image_icon));
            items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
            items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
            items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));//云盘
            items.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));// 文件
            if (AppConfig.noteEnabled) {
                items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
            }

            items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));//共享群
            items.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));
            items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
            items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));

            items.add(new ChatToolbarItem(R.string.attach_linker, R.drawable.item_chat_linkers));//添加联系人
            items.add(new ChatToolbarItem(R.string.attach_sign_in, com.gartetor.R.drawable.item_chat_sign_in));//签到
            items.add(new ChatToolbarItem(R.string.attach_preemptive_answer, com.gartetor.R.drawable.item_chat_preemptive_answer));
            items.add(new ChatToolbarItem(R.string.attach_grade, com.gartetor.R.drawable.item_chat_grade)); //成绩
            return items;
        }
        // General list, reached by every case except from == 1: 15 items, or 16 with notes
        // enabled, so it spans two pages either way (15 gives 14/8+1 = 2).
        items.add(new ChatToolbarItem(R.string.attach_picture, com.gartetor.R.drawable.image_icon));
        items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
        items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
        items.add(new ChatToolbarItem(R.string.attach_video, com.gartetor.R.drawable.item_chat_video));
        items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
        items.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));
        items.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));

        boolean banDiscussion = AppConfig.banDiscussion;
        if (AppConfig.noteEnabled) {
            items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
        }

        items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
        items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
        items.add(new ChatToolbarItem(R.string.attach_sign_in, com.gartetor.R.drawable.item_chat_sign_in));
        items.add(new ChatToolbarItem(R.string.attach_preemptive_answer, com.gartetor.R.drawable.item_chat_preemptive_answer));
        items.add(new ChatToolbarItem(R.string.attach_grade, com.gartetor.R.drawable.item_chat_grade));

        items.add(new ChatToolbarItem(R.string.attach_linker, R.drawable.item_chat_linkers));
        items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
        items.add(new ChatToolbarItem(R.string.attach_microcourse, com.gartetor.R.drawable.item_chat_weike));

        return items;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Both values are read before buildAttachItems, which depends on them; getInt yields 0 for
        // a missing key.
        this.uiFlag = bundle.getInt("UI_FLAG");
        this.from = bundle.getInt("mFrom");
        items = buildAttachItems();
        // setupPages needs the views from onCreateView, which has already run by this callback.
        setupPages();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The trace starts before super.onCreate so the base class's work falls inside it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOperationFragment");
        // The base resume runs between the begin and end hooks so its time is measured.
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOperationFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeOperationFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeOperationFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 每页8个条目
    public final void setupPages() {
        pageViews = new ArrayList<>();
        // Ceiling division by 8: 13 items give 12/8+1 = 2 pages (0–7 and 8–12), and 8 items give
        // 7/8+1 = 1. An empty list gives -1/8+1 = 1, because Java truncates toward zero, so one
        // empty page is built.
        int pageCount = (items.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; i++) {
            View view = inflater.inflate(com.gartetor.R.layout.fra_operation_sub, null);
            GridView gvOperation = AndroidUtil.findChildView(view, R.id.gv_operation);
            // The min keeps the last slice inside the list; with 13 items, page 1 gets subList(8,
            // 13).
            final ItemAdapter adapter = new ItemAdapter(getActivity(), 1, items.subList(i * 8, Math.min(items.size(), (i + 1) * 8)));
            gvOperation.setAdapter(adapter);
            // Returning true accepts every drag event that reaches the pager.
            viewPager.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return true;
                }
            });
            gvOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // Each page has its own adapter, so position is local to that page's slice.
                    ChatToolbarItem item = adapter.getItem(position);
                    if (itemClickListener != null) {
                        // Only the item's text resource id is passed on; when no listener is set,
                        // the tap is ignored.
                        itemClickListener.onPageSelected(item.getTextRes());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(view);
        }

        NoticePageAdapter pageAdapter = new NoticePageAdapter();
        viewPager.setAdapter(pageAdapter);
        pageIndicator.setViewPager(viewPager);
        // INVISIBLE rather than GONE keeps the indicator's space, so the grid does not shift when
        // there is a single page.
        if (pageCount == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Serves the prebuilt pageViews; each page's key object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    public class NoticePageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in pageViews, so instantiateItem can attach the same
            // instance again later.
            container.removeView(pageViews.get(position));
        }
    }

    public void setItemClickListener(ChatExpressionCallback listener) {
        itemClickListener = listener;
    }

    /**
     * Does nothing before onCreateView has found the indicator; otherwise the page change goes
     * through the indicator that setupPages bound to the pager.
     */
    public void setCurrentItem(int pos) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(pos);
        }
    }
}
