/*
 * Builds a course header that inflates a layout into itself and toggles a search bar, cover, class
 * label, tabs block, mission label and content area. Its items are listed vertically through a
 * TeacherHeaderAdapter in its default HORIZONTAL style, and it adds a three-tab RadioGroup with a
 * sliding indicator. A tab change flows from the RadioGroup into checkedListener, which first
 * reports it to CourseHeaderListener and then recolors the three buttons and slides the indicator
 * with animateIndicator. selectedIndex is the state those steps share; it records which tab the
 * indicator currently sits under. Button and list taps go to the same listener, and each call is
 * guarded by a null check.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.util.ImageLoader2;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

public class TeacherCourseHeader extends RelativeLayout {

    private StiffSearchBar searchBar;
    private RelativeLayout classLabelLayout;
    private View tabsMission;
    private TextView missionLabel;
    private TextView tabLabel;
    private RadioGroup tabGroup;
    private RadioButton radioBegin;
    private RadioButton radioStart;
    private RadioButton radioEnd;
    private ImageView indicator;

    private CourseHeaderListener onItemOperationListener;

    private SwipeRecyclerView recyclerView;
    private List<HeaderItem> items = new ArrayList<>();
    private TeacherHeaderAdapter adapter;
    private View coverLayout;
    private ImageView coverImage;
    private ImageView videoPlayView;
    private View contentView;


    public TeacherCourseHeader(Context context) {
        this(context, null);
    }

    public TeacherCourseHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeacherCourseHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first, because every findViewById below searches the layout attached
        // to this view.
        inflate(getContext(), R.layout.header_teacher_course_new, this);

        contentView = findViewById(R.id.content_view);

        searchBar = findViewById(R.id.search_bar);
        searchBar.setHint(getContext().getString(R.string.search_clazz));
        searchBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemOperationListener != null) onItemOperationListener.onSearchClick();
            }
        });

        coverLayout = findViewById(R.id.rl_cover);
        coverImage = findViewById(R.id.iv_cover);
        videoPlayView = findViewById(R.id.video_play);
        videoPlayView.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);

        tabLabel = findViewById(R.id.tv_label_clazz);

        tabsMission = findViewById(R.id.tabs_mission);
        // The tabs block and mission label start hidden while the class label starts visible.
        // Callers switch them with the matching show and hide methods.
        tabsMission.setVisibility(View.GONE);

        tabGroup = findViewById(R.id.rg_tabs);
        // setCheck depends on this listener. Checking a button makes the RadioGroup call
        // checkedListener, and that call is what recolors the tabs and moves the indicator.
        tabGroup.setOnCheckedChangeListener(checkedListener);

        radioBegin =  findViewById(R.id.rb_begin);
        radioStart =  findViewById(R.id.rb_start);
        radioEnd =  findViewById(R.id.rb_end);
        indicator = findViewById(R.id.iv_indicator);

        missionLabel = findViewById(R.id.tv_label_all_mission);
        missionLabel.setVisibility(View.GONE);
        missionLabel.setOnClickListener(clickListener);

        classLabelLayout = findViewById(R.id.rl_class_label);
        classLabelLayout.setVisibility(View.VISIBLE);


        recyclerView =  findViewById(R.id.rv_header);
        // No orientation is passed, so rows use the HORIZONTAL style: icon at the start and an
        // arrow at the end.
        adapter = new TeacherHeaderAdapter(getContext(), items);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // position indexes the list shared with the adapter, so it matches the tapped row
                // once setUp has notified the adapter.
                HeaderItem item = items.get(position);
                if (onItemOperationListener!=null)onItemOperationListener.onItemClick(item);
            }
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * The tab index, from 0 to 2, that the indicator was last animated to. It starts at 0, so the
     * indicator is taken to begin under the first tab.
     */
    private int selectedIndex = 0;

    /*将指示器从当前选项滑动到指定选项*/
    public void animateIndicator(int toX, int duration) {
        // toX is a tab index, not pixels: both ends of the slide are an index times one third of
        // the screen width. On a 1080 px wide screen each tab is 360 px, so moving from tab 0 to
        // tab 2 translates from 0 to 720 px. These deltas are measured from the indicator's
        // laid-out position.
        int currentScreenWidth = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(getContext())).getWidth();
        int radioButtonWidth = currentScreenWidth / 3;
        Animation translateAnimation = new TranslateAnimation(selectedIndex * radioButtonWidth, toX * radioButtonWidth, 0, 0);
        // The animation does not move the view's layout, so without fill-after the indicator would
        // snap back to its laid-out position when the slide ends.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        indicator.startAnimation(translateAnimation);
        // Recorded here so the next slide starts from this tab.
        selectedIndex = toX;
    }

    public void hideContentView() {
        contentView.setVisibility(View.GONE);
    }

    public void hideMissionLabel() {
        missionLabel.setVisibility(View.GONE);
    }

    public void hideClassLabel() {
        classLabelLayout.setVisibility(View.GONE);
    }

    public void hideCover() {
        coverLayout.setVisibility(View.GONE);
    }

    public void hideSearchBar( ) {
        if (searchBar!=null)searchBar.setVisibility(View.GONE);
    }

    public void hideTabsMission( ) {
       tabsMission.setVisibility(View.GONE);
    }

    public CourseHeaderListener getOnItemOprationListener() {
        return onItemOperationListener;
    }

    /**
     * Same cover logic as the class-list header. It does not make coverLayout visible, and once
     * the play icon has been wired it keeps its click listener.
     */
    public void loadCover(String url, boolean isVideo) {
        if (isVideo) {
            videoPlayView.setVisibility(View.VISIBLE);
            videoPlayView.setOnClickListener(clickListener);
        } else {
            videoPlayView.setVisibility(View.GONE);
        }
        coverImage.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(getContext(), url, coverImage, R.drawable.ic_default_image_bg);
    }


    /**
     * Indices 0, 1 and 2 map to the begin, start and end buttons, and any other index is ignored.
     * A colour set here is overwritten the next time checkedListener runs.
     */
    public void setTabTextColor(int index,int color) {
        switch (index) {
            case 0:
                radioBegin.setTextColor(color);
                break;

            case 1:
                radioStart.setTextColor(color);
                break;

            case 2:
                radioEnd.setTextColor(color);
                break;
        }
    }

    /**
     * Uses the same index mapping as setTabTextColor, and out-of-range indices do nothing.
     */
    public void setTabText(int index,String text) {
        switch (index) {
            case 0:
                radioBegin.setText(text);
                break;

            case 1:
                radioStart.setText(text);
                break;

            case 2:
                radioEnd.setText(text);
                break;
        }
    }

    public void showContentView() {
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * The RadioGroup fires checkedListener only when the checked button actually changes.
     * Re-checking the current tab therefore neither notifies the listener nor moves the indicator.
     */
    public void setCheck(int index) {
        switch (index) {
           case 0:
               radioBegin .setChecked(true);
                break;

            case 1:
                radioStart.setChecked(true);
                break;

            case 2:
                radioEnd.setChecked(true);
                break;
        }
    }

    public void setMissionCompoundDrawablesWithIntrinsicBounds(int resId) {
        missionLabel.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setOnItemOperationListener(CourseHeaderListener listener) {
        this.onItemOperationListener = listener;
    }

    public void setTabLabel(String text) {
        this.tabLabel.setText(text);
    }

    /**
     * Always uses a vertical LinearLayoutManager, a new one on each call. The items are copied in,
     * so a null argument throws at addAll.
     */
    public void setUp(List<HeaderItem> headerItems) {
        items.clear();
        items.addAll(headerItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.notifyDataSetChanged();
    }

    public void showMissionLabel() {
        missionLabel.setVisibility(View.VISIBLE);
    }

    public void showClassLabel() {
        classLabelLayout.setVisibility(View.VISIBLE);
    }

    public void showCover() {
        coverLayout.setVisibility(View.VISIBLE);
    }

    public void showSearchBar( ) {
        searchBar.setVisibility(View.VISIBLE);
    }

    public void showTabsMission(  ) {
        tabsMission.setVisibility(View.VISIBLE);
    }

    public interface CourseHeaderListener {
        void onItemClick(HeaderItem item);
        void onSearchClick();
        void onPlayClick();
        void onAddMission();
        void onTabChecked(RadioGroup group, int checkedId);
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // The listener is told before any recoloring or animation. An id other than the three
            // buttons, such as -1 after the group is cleared, still reaches the listener but
            // changes nothing visually.
            if (onItemOperationListener!=null) onItemOperationListener.onTabChecked(group ,checkedId);
            if (checkedId == R.id.rb_begin) {
                // The checked tab gets the blue colour and the other two get the grey one, and
                // each case slides the indicator over a fixed 300 ms.
                radioBegin.setTextColor(getResources().getColor(R.color.blue_0099ff));
                radioStart.setTextColor(getResources().getColor(R.color.color_808080));
                radioEnd.setTextColor(getResources().getColor(R.color.color_808080));
                animateIndicator(0, 300);
            } else if (checkedId == R.id.rb_start) {
                radioBegin.setTextColor(getResources().getColor(R.color.color_808080));
                radioStart.setTextColor(getResources().getColor(R.color.blue_0099ff));
                radioEnd.setTextColor(getResources().getColor(R.color.color_808080));
                animateIndicator(1, 300);
            } else if (checkedId == R.id.rb_end) {
                radioBegin.setTextColor(getResources().getColor(R.color.color_808080));
                radioStart.setTextColor(getResources().getColor(R.color.color_808080));
                radioEnd.setTextColor(getResources().getColor(R.color.blue_0099ff));
                animateIndicator(2, 300);
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // Routes by view: the mission label maps to onAddMission and the play icon to
            // onPlayClick. The search bar has its own listener set in the constructor.
            if (v == searchBar) {
                if (onItemOperationListener != null) onItemOperationListener.onSearchClick();
            }else if(vId == R.id.tv_label_all_mission){
                if (onItemOperationListener!=null)onItemOperationListener.onAddMission();
            }else if(vId ==R.id.video_play){
                if (onItemOperationListener!=null)onItemOperationListener.onPlayClick();
            }
        }
    };

}
