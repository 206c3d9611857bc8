/*
 * Shows a paged grid of operation entries for a course and reports taps to an attached listener.
 * onCreateView reads type, course authority and course from the arguments, then wires the personal
 * library link and two close targets. onActivityCreated builds the entry list for that type and
 * splits it into pages of eight cells inside a ViewPager with a circle indicator. Type 1 gets a
 * short fixed list and hides the library link; any other type gets the full list, which includes a
 * note entry only when notes are enabled in the app config. The listener receives the string
 * resource id of the tapped entry, so these ids act as selection keys.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.ui.ItemAdapter;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

@NBSInstrumented
public class MissionOperationFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreateView and used afterwards in onActivityCreated, so the
     * view must exist before the item list is built.
     */
    public int type;
    public CourseAuthority courseAuthority;
    public Course course;
    public ViewPager viewPager;
    public TextView libraryLink;
    public List<View> pages;
    public List<ChatToolbarItem> items;
    public CirclePageIndicator pageIndicator;
    /**
     * May be null; every callback checks it first, so taps before setListener are ignored.
     */
    public OperationListener listener;
    public NBSTraceUnit traceUnit;

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * List order fixes grid position, since entries fill pages eight at a time. Type 1 yields six
     * items; any other type yields 19, or 20 with notes enabled.
     */
    public final List<ChatToolbarItem> buildOperationItems(int type) {
        List<ChatToolbarItem> items = new ArrayList<>();
        if (type == 1) {
            items.add(new ChatToolbarItem(R.string.attach_sign_in, com.gartetor.R.drawable.item_chat_sign_in));
            items.add(new ChatToolbarItem(R.string.attach_vote_question, com.gartetor.R.drawable.item_chat_qa));
            items.add(new ChatToolbarItem(R.string.attach_preemptive_answer, com.gartetor.R.drawable.item_chat_preemptive_answer));
            items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
            items.add(new ChatToolbarItem(R.string.attach_grade, com.gartetor.R.drawable.item_chat_grade));
            items.add(new ChatToolbarItem(R.string.attach_notice, com.elnoren.mobile.R.drawable.item_notice));
        } else {
            items.add(new ChatToolbarItem(R.string.attach_sign_in, com.gartetor.R.drawable.item_chat_sign_in));
            items.add(new ChatToolbarItem(R.string.attach_vote, com.gartetor.R.drawable.item_chat_vote));
            items.add(new ChatToolbarItem(R.string.attach_sel_person, com.gartetor.R.drawable.item_chat_sel_person));
            items.add(new ChatToolbarItem(R.string.attach_preemptive_answer, com.gartetor.R.drawable.item_chat_preemptive_answer));
            items.add(new ChatToolbarItem(R.string.attach_discuss_mission, com.gartetor.R.drawable.item_chat_topic));
            items.add(new ChatToolbarItem(R.string.attach_test_mission, com.gartetor.R.drawable.item_chat_test_mission));
            items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
            items.add(new ChatToolbarItem(R.string.attach_vote_question, com.gartetor.R.drawable.item_chat_qa));
            items.add(new ChatToolbarItem(R.string.attach_grade, com.gartetor.R.drawable.item_chat_grade));
            items.add(new ChatToolbarItem(R.string.attach_missions, com.gartetor.R.drawable.item_mission_activies));
            items.add(new ChatToolbarItem(R.string.att_class_task_timer, com.gartetor.R.drawable.ic_att_task_timer));

            items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
            items.add(new ChatToolbarItem(R.string.attach_picture, com.gartetor.R.drawable.image_icon));
            items.add(new ChatToolbarItem(R.string.attach_video, com.gartetor.R.drawable.item_chat_video));
            items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.elnoren.mobile.R.drawable.item_att_cloud));
            items.add(new ChatToolbarItem(R.string.attach_local_pc_file, com.elnoren.mobile.R.drawable.item_att_file));
            items.add(new ChatToolbarItem(R.string.attach_my, com.gartetor.R.drawable.item_chat_my));
            if (AppConfig.noteEnabled) {
                items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
            }
            items.add(new ChatToolbarItem(R.string.attach_linker, com.elnoren.mobile.R.drawable.item_chat_linkers));
            items.add(new ChatToolbarItem(R.string.attach_student_feed_back, com.gartetor.R.drawable.item_student_feed_back));
        }
        return items;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so type is already read and viewPager and pageIndicator exist
        // when setupPages uses them.
        items = buildOperationItems(type);
        setupPages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment", container);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            courseAuthority = bundle.getParcelable("courseAuthority");
            course = bundle.getParcelable("course");
        }

        // Inflated without a parent, so the container's layout params are not applied to the root.
        View root = inflater.inflate(R.layout.mission_operation, null);

        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) root.findViewById(R.id.vIndicator);
        // Tapping the background content area closes the panel, the same as the close text.
        RelativeLayout relativeLayout = root.findViewById(R.id.fragment_content);
        libraryLink = (TextView) root.findViewById(R.id.tv_personal_mission_library);
        // The personal library link is shown for every type except 1.
        if (type == 1) {
            libraryLink.setVisibility(View.GONE);
        } else {
            libraryLink.setVisibility(View.VISIBLE);
        }
        libraryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onPersonalLibraryClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onCloseClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView tvCloseOpera = root.findViewById(R.id.tvCloseOpera);
        tvCloseOpera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onCloseClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment");
        return root;
    }

    public final void setupPages() {
        pages = new ArrayList<View>();
        // Ceiling division by eight: 20 items give 19/8+1 = 3 pages, 8 give 1, 6 give 1. Integer
        // division truncates toward zero, so even an empty list would give -1/8+1 = 1 page.
        int pageCount = ((items.size() - 1) / 8) + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; ++i) {
            View pageView = inflater.inflate(com.gartetor.R.layout.fra_operation_sub, null);
            GridView itemGrid = (GridView) AndroidUtil.findChildView(pageView, R.id.gv_operation);
            // The slice for page i runs from i*8 to min(size, (i+1)*8); with 20 items, page 2
            // holds indices 16 to 19. subList returns a view backed by items.
            final ItemAdapter adapter = new ItemAdapter(getActivity(), 1, items.subList(i * 8, Math.min(items.size(), (i + 1) * 8)));

            itemGrid.setAdapter(adapter);
            // Set on the pager rather than the grid and replaced on each loop pass; the listener
            // left in place accepts every drag event.
            viewPager.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return true;
                }
            });
            itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // Each page's own adapter is captured, so position is relative to that page's
                    // slice and not to the whole list.
                    ChatToolbarItem item = adapter.getItem(position);
                    if (listener != null) {
                        // Only the text resource id is passed, so listeners tell entries apart by
                        // their label string.
                        listener.onItemSelected(item.getTextRes());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pages.add(pageView);
        }
        OperationPagerAdapter pageAdapter = new OperationPagerAdapter();
        viewPager.setAdapter(pageAdapter);
        pageIndicator.setViewPager(viewPager);
        // With a single page the indicator is made invisible rather than gone, so it keeps its
        // space in the layout.
        if (pageCount == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public final boolean isMappingCourse() {
        return course != null && course.mappingcourseid != 0;
    }

    public void setCurrentItem(int item) {
        // Guards against calls made before onCreateView has created the indicator.
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(item);
        }
    }

    /**
     * Serves the prebuilt views from pages; each view is its own key, which is why
     * isViewFromObject compares identity.
     */
    public class OperationPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in pages, so it can be added again
            // when the pager returns to that position.
            container.removeView(pages.get(position));
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * onItemSelected receives the string resource id of the tapped entry; the other two methods
     * fire from the library link and the two close targets.
     */
    public interface OperationListener {
        void onItemSelected(int itemTextRes);

        void onCloseClick();

        void onPersonalLibraryClick();
    }

}
