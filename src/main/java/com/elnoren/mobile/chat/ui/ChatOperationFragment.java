/*
 * Builds the grid of attachment and tool buttons shown under a chat input box, paged eight to a
 * page in a swipeable pager with dot indicators. setOperationInfo stores the page type, chat flags
 * and course info, and onActivityCreated reads them through createOperationItems to pick a fixed
 * item list. initGridChildViews then cuts that list into pages of grids that share one pager
 * adapter. A tap on a cell passes the item's text resource id to the callback, which is either set
 * directly or taken from the host activity. The lifecycle overrides also report to a tracing
 * library.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.study.account.AccountManager;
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
 * Fragment holding the chat toolbar pager; the item list is built once per onActivityCreated, so
 * the chat flags must be set before that point to take effect.
 */
@NBSInstrumented
public class ChatOperationFragment extends BaseFragment {
    /**
     * Tag for every log line this fragment writes.
     */
    public static final String TAG = "ChatOperationFragment";
    /**
     * Dot indicator bound to viewPager; made invisible when everything fits on one page.
     */
    public CirclePageIndicator pageIndicator;
    public ViewPager                           viewPager;
    /**
     * Grid of the first page only, kept so requestGridChildFocus can reach its first cell.
     */
    public GridView                    gridView;
    /**
     * Full item list in display order; each page's adapter gets a subList view of it.
     */
    public List<ChatToolbarItem>               operationItems;
    /**
     * Receives tapped items; stays null if never set and the host activity does not implement the
     * callback, in which case taps are ignored.
     */
    public ChatExpressionCallback      itemClickListener;
    /**
     * One inflated page per eight items, indexed by pager position.
     */
    public List<View>                  pageViews;
    /**
     * Together with the three flags and chatCourseInfo below, chooses which branch of
     * createOperationItems runs.
     */
    public PageType                    pageType;
    public boolean                     isGroupChat, isClassGroup;
    public boolean isMeetingChat;
    public ChatCourseInfo chatCourseInfo;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before the superclass runs so the whole creation is timed.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The begin and end calls bracket the inflation and view lookups so the tracer times view
        // creation.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatOperationFragment", container);
        // Inflated without a parent, so the root's layout params are not resolved against
        // container here.
        View view = inflater.inflate(com.gartetor.R.layout.fra_operation, null);
        viewPager = (ViewPager) AndroidUtil.findChildView(view, R.id.viewPager);
        pageIndicator = (CirclePageIndicator) AndroidUtil.findChildView(view, R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatOperationFragment");
        return view;

    }

    /**
     * 设置聊天页面的输入框下方的自定义底部菜单类型
     */
    public void setOperationInfo(PageType pageType, boolean isGroupChat, boolean isClassGroup, ChatCourseInfo
            chatCourseInfo, boolean isMeetingChat) {
        // Logs every argument on one line for diagnosing which menu a chat received.
        LogFacade.createWriter().t().i(TAG, "setOperaInfo =" + pageType + " ;isClassGroup = " + isGroupChat + "; " +
                "chatCourseInfo = " + chatCourseInfo + ";isClassGroup =" + isClassGroup + ";isMeetingChat = " + isMeetingChat);
        // Only stores the values; nothing is rebuilt here, so the menu reflects them only when
        // createOperationItems runs afterwards in onActivityCreated.
        this.pageType = pageType;
        this.isGroupChat = isGroupChat;
        this.isClassGroup = isClassGroup;
        this.chatCourseInfo = chatCourseInfo;
        this.isMeetingChat = isMeetingChat;
        // Runs on the handler after 300 ms, by which point the grid may have laid out its cells;
        // if it has not, requestGridChildFocus finds no child and does nothing.
        getHandler().postDelayed(() -> requestGridChildFocus(), 300);
    }

    /**
     * 让第一页网格的首个子项获取一次焦点
     */
    private void requestGridChildFocus() {
        // getChildAt returns null until the grid has laid out at least one cell, and gridView is
        // null until initGridChildViews has run.
        if (gridView != null && gridView.getChildAt(0) != null) {
            LogFacade.createWriter().t().i(TAG, "gridView requestFocus");
            final View view = gridView.getChildAt(0);
            // Focus is enabled only around requestFocus, which cannot give focus to a
            // non-focusable view, then disabled again so the cell stays non-focusable for later
            // taps.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        }
    }

    /**
     * Returns a fresh list each call, chosen by page type, then group, meeting or single chat,
     * then teacher role; insertion order is display order, filling each grid page of eight. For
     * example, a class group teacher with the note flag on gets 13 items, which become pages of 8
     * and 5.
     */
    public List<ChatToolbarItem> createOperationItems() {
        List<ChatToolbarItem> items = new ArrayList<>();
        // Within course pages isClassGroup is tested before isMeetingChat, so a chat with both
        // flags set gets the class group menu.
        if (pageType == PageType.COURSE_CHAT_ACTIVITY || pageType == PageType.COURSE_CHAT_FRAGMENT) {
            if (isClassGroup) {
                //班群
                //班群 老师
                if (chatCourseInfo != null && chatCourseInfo.isTeacher()) {
                    items.add(new ChatToolbarItem(R.string.course_task_active, R.drawable
                            .ic_class_chat_publish_activtiy2));
                    items.add(new ChatToolbarItem(R.string.course_homework, R.drawable
                            .ic_class_chat_homework2));
                    items.add(new ChatToolbarItem(R.string.btn_text_check_in, R.drawable
                            .ic_class_chat_clock_in2));
                    items.add(new ChatToolbarItem(R.string.album_title, com.gartetor.R.drawable.image_icon));
                    items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                    items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
                    items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                    items.add(new ChatToolbarItem(R.string.attach_local_file, com.gartetor.R.drawable.item_att_file));
                    // The note item is added only when the app-wide flag is on; this changes every
                    // later item's position and can change the page count.
                    if (AppConfig.SHOW_NOTE_ITEM) {
                        items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                    }
                    items.add(new ChatToolbarItem(R.string.btn_text_write, com.gartetor.R.drawable
                            .icon_course_write_btn));
                    items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
                    items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
                    items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
                } else {
                    //班群 学生
                    items.add(new ChatToolbarItem(R.string.album_title, com.gartetor.R.drawable.image_icon));
                    items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                    items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
                    items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                    items.add(new ChatToolbarItem(R.string.attach_local_file, com.gartetor.R.drawable.item_att_file));
                    if (AppConfig.SHOW_NOTE_ITEM) {
                        items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                    }
                    items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
                    items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
                    items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
                }
            } else if (isMeetingChat) {
                //会议模块的聊天
                //老师
                if (chatCourseInfo != null && chatCourseInfo.isTeacher()) {
                    // Teacher list for meeting chats: twelve items with the note flag off,
                    // thirteen with it on.
                    items.add(new ChatToolbarItem(R.string.album_title, com.gartetor.R.drawable.image_icon));
                    items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                    if (AppConfig.SHOW_NOTE_ITEM) {
                        items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                    }
                    items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                    items.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));
                    items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
                    items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
                    items.add(new ChatToolbarItem(R.string.attach_sign_in, com.gartetor.R.drawable.item_chat_sign_in));
                    items.add(new ChatToolbarItem(R.string.attach_vote, com.gartetor.R.drawable.item_chat_vote));
                    items.add(new ChatToolbarItem(R.string.attach_sel_person, com.gartetor.R.drawable.item_chat_sel_person));
                    items.add(new ChatToolbarItem(R.string.attach_discuss_mission, com.gartetor.R.drawable.item_chat_topic));
                    items.add(new ChatToolbarItem(R.string.attach_test_mission, com.gartetor.R.drawable
                            .item_chat_test_mission));
                    items.add(new ChatToolbarItem(R.string.attach_vote_question, com.gartetor.R.drawable.item_chat_qa));
                } else {
                    //学生
                    items.add(new ChatToolbarItem(R.string.album_title, com.gartetor.R.drawable.image_icon));
                    items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                    if (AppConfig.SHOW_NOTE_ITEM) {
                        items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                    }
                    items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                    items.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));
                    items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
                    items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
                }
            } else {
                //课程讨论区
                //课程老师
                if (chatCourseInfo != null && chatCourseInfo.isTeacher()) {
                    items.add(new ChatToolbarItem(R.string.album_title, com.gartetor.R.drawable.image_icon));
                    items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                    items.add(new ChatToolbarItem(R.string.btn_text_check_in, R.drawable
                            .ic_class_chat_clock_in2));
                    items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
                    items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                    items.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));
                    if (AppConfig.SHOW_NOTE_ITEM) {
                        items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                    }
                    items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
                    items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
                    items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
                } else {
                    //班级讨论区和课程讨论区
                    items.add(new ChatToolbarItem(R.string.album_title, com.gartetor.R.drawable.image_icon));
                    items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                    items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
                    items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                    items.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));
                    if (AppConfig.SHOW_NOTE_ITEM) {
                        items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                    }
                    items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
                    items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
                    items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
                }
            }
        } else if (pageType == PageType.CHAT_ACTIVITY || pageType == PageType.CHAT_FRAGMENT) {
            if (isGroupChat) {
                //群聊
                items.add(new ChatToolbarItem(R.string.album_title, com.gartetor.R.drawable.image_icon));
                items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
                items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                items.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));
                if (AppConfig.SHOW_NOTE_ITEM) {
                    items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                }
                items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
                items.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));
                items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
                if (AppConfig.SHOW_EXTRA_CHAT_ITEM) {
                }
                items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
                items.add(new ChatToolbarItem(R.string.attach_sign_in, com.gartetor.R.drawable.item_chat_sign_in));
                items.add(new ChatToolbarItem(R.string.attach_preemptive_answer, com.gartetor.R.drawable
                        .item_chat_preemptive_answer));
                items.add(new ChatToolbarItem(R.string.attach_grade, com.gartetor.R.drawable.item_chat_grade));
                items.add(new ChatToolbarItem(R.string.attach_sel_person, com.gartetor.R.drawable
                        .item_chat_sel_person));
            } else {
                //单聊
                items.add(new ChatToolbarItem(R.string.album_title, com.gartetor.R.drawable.image_icon));
                items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
                items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                items.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));
                if (AppConfig.SHOW_NOTE_ITEM) {
                    items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                }
                // TextUtils.equals handles null, so a null fid differs from "0" and the voice call
                // item is still added.
                if (!TextUtils.equals("0", AccountManager.getInstance().getAccount().getFid())) {
                    items.add(new ChatToolbarItem(R.string.attach_voice_call, R.drawable.item_chat_voice));
                }
                if (AppConfig.SHOW_EXTRA_CHAT_ITEM) {
                }
                items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
                items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
                items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
            }
        } else {
            //其他模块
            items.add(new ChatToolbarItem(R.string.album_title, com.gartetor.R.drawable.image_icon));
            items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
            items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
            items.add(new ChatToolbarItem(R.string.attach_local_file, R.drawable.item_att_file));
            if (AppConfig.SHOW_NOTE_ITEM) {
                items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
            }
            if (AppConfig.SHOW_EXTRA_CHAT_ITEM) {
            }
            items.add(new ChatToolbarItem(R.string.attach_group, com.gartetor.R.drawable.item_chat_group));
            items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
        }
        return items;
    }

    /**
     * Builds one page per eight items and wires them into the pager; needs operationItems,
     * viewPager and pageIndicator to be set first.
     */
    public final void initGridChildViews() {
        LogFacade.createWriter().t().i(TAG, "initGridChildView");
        pageViews = new ArrayList<>();
        final int numPerPage = 8;
        // Ceiling division using Java's truncation: 13 items give 12 / 8 + 1 = 2 pages and 8 items
        // give 1. An empty list gives -1 / 8 + 1 = 1, so one empty page.
        int maxPages = (operationItems.size() - 1) / numPerPage + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int page = 0; page < maxPages; page++) {
            View view = inflater.inflate(com.gartetor.R.layout.fra_operation_sub, null);
            final GridView gridView = (GridView) AndroidUtil.findChildView(view, R.id.gv_operation);
            // The slice runs from page * 8 up to the end of the list or the next page start, so
            // page 1 of 13 items covers indexes 8 to 12.
            final ItemAdapter itemAdapter = new ItemAdapter(getActivity(), 1, operationItems
                    .subList(page * numPerPage,
                            Math.min(operationItems.size(), (page + 1) * numPerPage)));
            gridView.setAdapter(itemAdapter);
            // Only the first page's grid is kept for the delayed focus request.
            if (page == 0) {
                this.gridView = gridView;
            }

            // Each grid has its own listener bound to that page's adapter, so position is local to
            // the page and needs no offset.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // The callback identifies the tapped tool only by its text resource id, so two
                    // items sharing a string would look the same to it.
                    ChatToolbarItem item = itemAdapter.getItem(position);
                    if (itemClickListener != null) {
                        itemClickListener.onPageSelected(item.getTextRes());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            // Page order in pageViews matches the slices, so pager position equals page index.
            pageViews.add(view);
        }

        // The adapter is set only after pageViews is fully built, because getCount and
        // instantiateItem read that list.
        OperationPagerAdapter pagerAdapter = new OperationPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound only after the pager has an adapter.
        pageIndicator.setViewPager(viewPager);

        if (maxPages == 1) {
            // INVISIBLE hides the dots but keeps their space, so the layout height does not change
            // with the page count.
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A listener set before onActivityCreated is replaced there if the host activity implements
     * the callback; one set afterwards is kept.
     */
    public void setItemClickListener(ChatExpressionCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Serves the prebuilt views in pageViews instead of creating pages on demand, so all pages
     * stay in memory for the fragment's life.
     */
    public class OperationPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from the container but keeps it in pageViews, so instantiateItem
            // can add the same view again later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the view built in initGridChildViews; position always indexes pageViews
            // directly.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogFacade.createWriter().t().i(TAG, "onActivityCreated");
        // Items are built before the callback lookup and page building, and use whatever
        // setOperationInfo stored before this point.
        operationItems = createOperationItems();
        // The host activity becomes the listener when it implements the callback, replacing any
        // listener set earlier.
        if (getActivity() instanceof ChatExpressionCallback) {
            itemClickListener = (ChatExpressionCallback) getActivity();
        }
        initGridChildViews();
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        // The visibility change is reported to the tracer before the base class handles it.
        NBSFragmentSession.setUserVisibleHint(isFragmentVisible, getClass().getName());
        super.setUserVisibleHint(isFragmentVisible);
    }

    /**
     * Moves the bound pager through the indicator; before onCreateView the indicator is null and
     * the call does nothing.
     */
    public void setCurrentItem(int position) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(position);
        }
    }

    @Override
    public void onStart() {
        // The session is marked as started before the base onStart runs and ended after it, so the
        // tracer times the start.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatOperationFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatOperationFragment");
    }

    @Override
    public void onPause() {
        // The pause is reported to the tracer before the base class pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end calls wrap the base onResume so the tracer times the resume.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatOperationFragment");
    }

}
