/*
 * Builds the attachment menu of a topic editor as pages of icons in a ViewPager, with a
 * CirclePageIndicator beneath it. onCreateView finds the pager and indicator, and then
 * onActivityCreated builds the item list from the isReply, isCourseGroup, isManager and showExam
 * flags plus two AppConfig switches. initPages then splits that list into GridView pages of eight,
 * each backed by its own ItemAdapter, and MenuPagerAdapter shows them. Tapping an item passes its
 * text resource id to the ChatExpressionCallback. The flag setters must therefore be called before
 * onActivityCreated, because the menu is built only at that point.
 */
package com.elnoren.mobile.group.ui;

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
public class TopicOperationFragment extends BaseFragment {
    public List<ChatToolbarItem> pendingMenuItems;
    public List<ChatToolbarItem> menuItems;
    public List<View> pageViews;
    /**
     * Like isReply and showExam, these flags only take effect if set before onActivityCreated,
     * since buildMenuItems reads them once there.
     */
    public boolean isCourseGroup;
    public boolean isManager;
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    public ChatExpressionCallback itemClickListener;
    public boolean isReply;   //是否是回帖添加的菜单
    public NBSTraceUnit traceUnit;
    //是否显示考试与任务
    public boolean showExam = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any list passed to setMenuItems earlier is replaced here. initPages needs viewPager and
        // pageIndicator, which onCreateView has already set by this point in the fragment
        // lifecycle.
        menuItems = buildMenuItems();
        initPages();
    }

    /**
     * Builds the items in display order. With isReply false, not a course group, not a manager and
     * notes off, it yields eleven items, from attach_picture through attach_linker.
     */
    public List<ChatToolbarItem> buildMenuItems() {
        List<ChatToolbarItem> items = new ArrayList<ChatToolbarItem>();
        // Reply mode changes three things: the first label becomes attach_aubum, voice input takes
        // the place of the voice item, and the video item is dropped.
        if (isReply) {
            items.add(new ChatToolbarItem(R.string.attach_aubum, com.gartetor.R.drawable.image_icon));
        } else {
            items.add(new ChatToolbarItem(R.string.attach_picture, com.gartetor.R.drawable.image_icon));
        }
        items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
        if (isReply) {
            items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
        } else {
            items.add(new ChatToolbarItem(R.string.attach_voice, com.gartetor.R.drawable.item_voice));
        }
        if (!isReply) {
            items.add(new ChatToolbarItem(R.string.attach_video, com.gartetor.R.drawable.item_chat_video));
        }
        items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
        items.add(new ChatToolbarItem(R.string.attach_local_file, com.gartetor.R.drawable.item_att_file));
        if (AppConfig.NOTE_ENABLED) {
            items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
        }
        items.add(new ChatToolbarItem(R.string.attach_grouplist, R.drawable.item_wechat));  // 图标使用微信图标
        if (!isCourseGroup) {
            items.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));
        }
        items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
        items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
        items.add(new ChatToolbarItem(R.string.attach_linker, R.drawable.item_chat_linkers));
        boolean isWork = AppConfig.WORK_ENABLED;
        // The exam item needs all three conditions, while the sign-in item below needs only a
        // manager outside a course group.
        if (!isCourseGroup && showExam && isManager) {
            items.add(new ChatToolbarItem(R.string.attach_examination, com.gartetor.R.drawable.item_chat_test_mission));
        }
        if (isManager && !isCourseGroup) {
            items.add(new ChatToolbarItem(R.string.attach_sign_in, com.gartetor.R.drawable.item_chat_sign_in));
        }
        return items;
    }

    public final void initPages() {
        pageViews = new ArrayList<View>();
        int pageSize = 8;
        // This is ceiling division. 11 items give (11 - 1) / 8 + 1 = 2 pages, 16 give 2 and 17
        // give 3. An empty list still gives one empty page, because -1 / 8 truncates to 0.
        int pageCount = (menuItems.size() - 1) / pageSize + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The loop has no update clause. In the subList call, the start index is evaluated with
        // the old i before ++i yields the end. For 11 items, page 0 gets items 0 to 7, and page 1
        // gets subList(8, min(11, 16)), which is items 8 to 10.
        for (int i = 0; i < pageCount; ) {
            // The page is inflated without a parent; MenuPagerAdapter attaches it to the pager
            // later.
            View subView = inflater.inflate(com.gartetor.R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) AndroidUtil.findChildView(subView, R.id.gv_operation);

            // the page index advances inside the subList bounds
            ItemAdapter adapter = new ItemAdapter(getActivity(), 1,
                    menuItems.subList(i * pageSize, Math.min(menuItems.size(), ++i * pageSize)));
            gridView.setAdapter(adapter);

            // This is set once per page on the same pager, so only the last listener remains. It
            // returns true for every drag event, reporting each one as handled.
            viewPager.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return true;
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // adapter is this page's own ItemAdapter, so position is relative to the page
                    // and needs no page offset.
                    ChatToolbarItem itemm = adapter.getItem(position);
                    if (itemClickListener != null) {
                        // The item is reported by its text resource id, not its position, so the
                        // callback tells items apart by string resource.
                        itemClickListener.onPageSelected(itemm.getTextRes());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(subView);
        }

        MenuPagerAdapter pagerAdapter = new MenuPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout when there is only
        // one page.
        if (pageCount == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicOperationFragment", container);
        // The view is inflated without a parent. The pager and indicator found here must be set
        // before initPages runs in onActivityCreated.
        View view = inflater.inflate(com.gartetor.R.layout.fra_operation, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicOperationFragment");
        return view;
    }

    public void setCourseGroup(boolean courseGroup) {
        isCourseGroup = courseGroup;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public void setItemClickListener(ChatExpressionCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public void setMenuItems(List<ChatToolbarItem> menuItems) {
        this.menuItems = menuItems;
    }

    public void setShowExam(boolean showExam) {
        this.showExam = showExam;
    }

    /**
     * Pages are built once in initPages and reused. instantiateItem attaches the stored view and
     * returns it as its own key, and isViewFromObject compares by identity. destroyItem only
     * detaches the view, leaving it in pageViews to be attached again later.
     */
    public class MenuPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = pageViews.get(position);
            container.removeView(v);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicOperationFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicOperationFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicOperationFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    public void setCurrentItem(int showIsNew) {
        // Before onCreateView the indicator is null and the call does nothing; after that, the
        // value is passed to the indicator as a page index.
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(showIsNew);
        }
    }
}
