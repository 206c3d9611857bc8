/*
 * Backs a list of recommended open-course videos. Each row has a cover that launches the player
 * and a collapsible footer holding a page flipper with a summary page and an instructors page.
 * Three parallel lists indexed by adapter position hold the item data, whether each footer is
 * open, and which footer page each item last showed. Additions and clearing are posted to the
 * list's queue so the three lists stay the same length. Tapping a footer toggle flips that item's
 * state, closes any other open footer, animates the slide and, when needed, scrolls the list.
 * getView rebuilds every row from these lists, so recycled rows pick up the saved state.
 */
package com.elnoren.mobile.opencourse.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.mobile.util.SlideAnimation;
import com.elnoren.mobile.widget.ForbidenScrollListView;
import com.elnoren.mobile.widget.GestureViewFlipper;
import com.elnoren.mobile.widget.ScrollableTextView;
import com.elnoren.widget.SelectBar;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import resource.cache.CacheFileUtil;
import image.ImageLoadingListener2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class OpenCourseRecommendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnTouchListener {
    public static final String TAG = "b";

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;

    public Context context;
    public LayoutInflater inflater;
    public ForbidenScrollListView listView;
    public List<OpenCourseRecommendInfo> recommendInfos = new ArrayList<OpenCourseRecommendInfo>();
    /**
     * Per item, true while its footer is expanded; same length and order as recommendInfos.
     */
    public List<Boolean> openStates = new ArrayList<Boolean>();
    /**
     * Per item, the flipper page index last selected, starting at 0; updateFooter reads it to
     * restore the page when a row is rebound or reopened.
     */
    public List<Integer> positions = new ArrayList<Integer>();
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    /**
     * The given ListView must be a ForbidenScrollListView or the cast throws ClassCastException;
     * the adapter also registers itself as the list's row click listener.
     */
    public OpenCourseRecommendAdapter(Context context, ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = (ForbidenScrollListView) listView;
        this.listView.setOnItemClickListener(this);
    }

    public void addRecommendInfo(final OpenCourseRecommendInfo recommendInfo) {
        // Posting runs the three adds and the change notification together on the list's UI
        // thread, so getView never sees lists of differing length; the item appears after the
        // queued run, not when this method returns.
        listView.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                recommendInfos.add(recommendInfo);
                openStates.add(false);
                positions.add(0);
                notifyDataSetChanged();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Task callback whose completion only triggers refresh().
     */
    public class RefreshTask implements TaskCallback {

        @Override
        public void onPostExecute(Object object) {
            refresh();
        }
    }

    public void clearItems() {
        // Clears all three lists in one posted run, for the same reason as addRecommendInfo.
        listView.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                recommendInfos.clear();
                openStates.clear();
                positions.clear();
                notifyDataSetChanged();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });

    }

    /**
     * Inflates a footer page, keeps its text view in the holder as the summary view, and appends
     * it to the row's flipper. getView calls this before addInfoFooter, so the summary page comes
     * ahead of the instructors page. The shared gestureHandler lets this text drive the list's
     * scroll lock.
     */
    public final void addCoverFooter(final ViewHolder holder) {
        View footerView = inflater.inflate(R.layout.item_opencourse_video_footer_teacher, holder.infoFlipper, false);
        holder.summaryText = (ScrollableTextView) footerView.findViewById(R.id.tvInfo);
        holder.summaryText.setGestureHandler(gestureHandler);
        holder.infoFlipper.addView(footerView);
    }

    /**
     * Same as addCoverFooter, but keeps the text view as the instructors view.
     */
    public final void addInfoFooter(final ViewHolder holder) {
        View footerView = inflater.inflate(R.layout.item_opencourse_video_footer_teacher, holder.infoFlipper, false);
        holder.instructorsText = (ScrollableTextView) footerView.findViewById(R.id.tvInfo);
        holder.instructorsText.setGestureHandler(gestureHandler);
        holder.infoFlipper.addView(footerView);
    }

    @Override
    public int getCount() {
        return recommendInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's video id, so two items for the same video share an id.
        return recommendInfos.get(position).getVideoid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // New row: find its views once and keep them in a ViewHolder. The holder is tagged on the
        // row, the toggle and the cover so every listener here can recover it from the view it
        // receives.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_opencourse_video, parent, false);
            holder.cover = (ImageView) view.findViewById(R.id.ivCover);
            holder.coverLayout = (RelativeLayout) view.findViewById(R.id.rlCover);
            holder.coverTop = (ImageView) view.findViewById(R.id.ivCoverTop);
            holder.footerToggle = (ImageView) view.findViewById(R.id.ivShowFooter);
            holder.title = (TextView) view.findViewById(R.id.tvTitle);
            holder.period = (TextView) view.findViewById(R.id.tvPeriod);
            holder.lecturer = (TextView) view.findViewById(R.id.tvLecturer);
            holder.college = (TextView) view.findViewById(R.id.tvCollege);
            holder.itemFooter = (LinearLayout) view.findViewById(R.id.itemFooter);
            holder.selectBar = (SelectBar) view.findViewById(R.id.selectBar);
            holder.infoFlipper = (GestureViewFlipper) view.findViewById(R.id.vfDetailInfos);
            holder.cover.setTag(holder);
            addCoverFooter(holder);
            addInfoFooter(holder);
            view.setTag(holder);

            holder.footerToggle.setTag(holder);
            holder.cover.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Rebound on every call because recycled rows move between positions; all listeners read
        // the item position from here.
        holder.position = position;

        holder.cover.setOnClickListener(clickListener);
        holder.cover.setOnTouchListener(this);
        OpenCourseRecommendInfo info = recommendInfos.get(position);

        Bitmap bitmap;
        String coverPath;
        // Cover lookup tries the local cache file synchronously first. On a miss it fetches by URI
        // in the background, saves the result to that cache path and calls refresh, so the next
        // getView for this row finds it locally; until then the cover is blank.
        if (info.getVideocover() != null) {
            coverPath = CacheFileUtil.getImagePath(info.getVideocover());
            bitmap = imageLoader.loadLocalImageSync(coverPath);
            if (bitmap == null) {
                imageLoader.loadImage(info.getVideocover(), new ImageLoadingListener2() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            ImageLoader2.saveBitmap(loadedImage, coverPath);
                            refresh();
                        }
                    }
                });
            }
        } else {
            bitmap = null;
        }

        // The one-pixel stroke background is shown only around a loaded cover.
        if (bitmap == null) {
            holder.coverLayout.setBackgroundResource(0);
        } else {
            holder.coverLayout.setBackgroundResource(R.drawable.storke_one_pix);
        }
        holder.cover.setImageBitmap(bitmap);

        holder.period.setText("课时：" + info.getPeriod());
        holder.lecturer.setText("讲师：" + info.getLecturer());
        holder.footerToggle.setOnClickListener(this);
        holder.college.setText("学校：" + info.getCollege());
        holder.title.setText(info.getVideoname());
        holder.summaryText.setText(info.getSummary());
        holder.instructorsText.setText(info.getInstructors());
        final boolean isOpen = openStates.get(position);

        //initialize footer margin
        if (!isOpen) {
            // Closed footer: measure it at exactly the screen width with a zero height spec
            // (UNSPECIFIED) to get its full height. Then set its bottom margin to minus that
            // height, e.g. a 240 px footer gets -240, so it occupies no net space; GONE keeps it
            // out of layout until it is opened.
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) holder.itemFooter.getLayoutParams();
            int screenWidth = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(this.context)).getWidth();

            int specWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
            holder.itemFooter.measure(specWidth, 0);
            int height = holder.itemFooter.getMeasuredHeight();
            layoutParams.bottomMargin = -height;
            holder.itemFooter.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) holder.itemFooter.getLayoutParams();
            layoutParams.bottomMargin = 0;
            holder.itemFooter.setVisibility(View.VISIBLE);
        }
        // Applies the toggle icon, the listeners and the saved page for the item's current state.
        updateFooter(holder);
        return view;
    }

    /**
     * Configures a row's footer for its item's open state. The toggle icon points up when open and
     * down when closed. The flipper gesture handler, tab listener and page listener are attached
     * only while open and set to null when closed. When open, the saved page index is read now and
     * applied in a posted run, after pending layout, to both the select bar and the flipper
     * without animation.
     */
    public final void updateFooter(final ViewHolder viewHolder) {
        boolean isFooterOpen = openStates.get(viewHolder.position);
        viewHolder.footerToggle.setImageResource(isFooterOpen ? R.drawable.indicator_up_roundbg :
                R.drawable.indicator_down_roundbg);
        viewHolder.infoFlipper.setGestureHandler(isFooterOpen ? gestureHandler : null);
        viewHolder.selectBar.setSelectedViewOnClickListener(isFooterOpen ? new SelectBarListener(viewHolder) : null);
        viewHolder.infoFlipper.setPageChangeListener(isFooterOpen ? new PageChangeListener(viewHolder) : null);
        if (isFooterOpen) {
            final Integer currentPosition = positions.get(viewHolder.position);
            viewHolder.infoFlipper.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    viewHolder.selectBar.setCurItem(currentPosition);
                    viewHolder.infoFlipper.setCurrentItem(currentPosition, false);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    /**
     * One handler shared by every row's flipper and footer texts. Message code 1 locks the list's
     * scrolling, 2 and 3 unlock it, and any other code changes nothing.
     */
    public GestureViewFlipper.TouchHandler gestureHandler = new GestureViewFlipper.TouchHandler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    listView.setForbidenScroll(true);
                    break;
                case 2:
                    listView.setForbidenScroll(false);
                    break;
                case 3:
                    listView.setForbidenScroll(false);
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Views of one row plus the adapter position that row is currently bound to.
     */
    public class ViewHolder {
        public ImageView cover;
        public RelativeLayout coverLayout;
        public ImageView coverTop;
        public TextView title;
        public TextView period;
        public TextView lecturer;
        public TextView college;
        public LinearLayout itemFooter;
        public ImageView footerToggle;
        public GestureViewFlipper infoFlipper;
        public SelectBar selectBar;
        public ScrollableTextView instructorsText;
        public ScrollableTextView summaryText;
        public int position;
    }

    /**
     * Tab click handler for one row: reads each tab view's tag as an Integer page index and moves
     * the flipper there with animation; a tag of any other type throws ClassCastException.
     */
    @NBSInstrumented
    public class SelectBarListener implements SelectBar.SelectedViewOnClickListener {

        public ViewHolder viewHolder;

        public SelectBarListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }


        /**
         * Nothing is needed when the tab movement finishes.
         */
        @Override
        public void moveAnimationOver() {

        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            Integer position = (Integer) v.getTag();
            viewHolder.infoFlipper.setCurrentItem(position, true);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Page change handler for one row: highlights the matching tab and stores the page in
     * positions at the holder's current position, so rebinding the row restores it.
     */
    @NBSInstrumented
    public class PageChangeListener implements GestureViewFlipper.PageChangeListener {

        public ViewHolder viewHolder;

        public PageChangeListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onPageSelected(int itemPosition) {
            NBSActionInstrumentation.onPageSelectedEnter(itemPosition, this);
            this.viewHolder.selectBar.changeSelectedView(itemPosition);
            positions.set(this.viewHolder.position, itemPosition);
            NBSActionInstrumentation.onPageSelectedExit();
        }
    }

    /**
     * Cover click listener; starts playback for the holder tagged on the cover.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            playVideo(view);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Needs a view whose tag is a ViewHolder, which holds for both rows and covers. It builds a
     * series descriptor from the item's video id (as a string) and name, adds fixed player extras
     * and a video-list URL formatted from the id, and starts the player with the view's own
     * context.
     */
    public final void playVideo(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        OpenCourseRecommendInfo recomendinfo = recommendInfos.get(holder.position);
        VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
        seriesInfo.setSerid(recomendinfo.getVideoid() + "");
        seriesInfo.setTitle(recomendinfo.getVideoname());
        Intent intent = new Intent(context, ObdeniaPlayerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", seriesInfo);
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putString("from", "opencource");
        bundle.putInt("moduleId", 1);
        bundle.putString("videoListUrl",
                String.format(ApiUrls2.VIDEO_VO_URL, recomendinfo.getVideoid()));
        intent.putExtras(bundle);
        view.getContext().startActivity(intent);
    }

    /**
     * Acts only when the clicked item was closed, that is, it is now opening. Every other open
     * item is marked closed. If that item's row is on screen, matched among the list's children by
     * holder position, its footer slides shut and is updated; off-screen rows pick up the closed
     * state on their next getView. Through toggles this leaves at most one footer open.
     */
    public final void closeOtherItems(int position, Boolean isOpened) {
        if (!isOpened) {
            //close opened item
            for (int i = 0; i < openStates.size(); i++) {
                if (i != position) {
                    boolean otherIsOpened = openStates.get(i);
                    if (otherIsOpened) {
                        // Always stores false, since otherIsOpened is true on this branch.
                        openStates.set(i, !otherIsOpened);
                        LogFacade.createWriter().i(TAG, "onClick otherIsOpened " + i);
                        for (int j = 0; j < listView.getChildCount(); j++) {
                            View child = listView.getChildAt(j);
                            if (child == null) {
                                continue;
                            }
                            ViewHolder otherHolder = (ViewHolder) child.getTag();
                            if (otherHolder.position == i) {
                                // Passes true, the item's pre-close state, matching how onClick
                                // passes the state from before the toggle.
                                SlideAnimation anim = new SlideAnimation(otherHolder.itemFooter, otherIsOpened);
                                otherHolder.itemFooter.startAnimation(anim);
                                updateFooter(otherHolder);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when opening the last visible row. If that row is the final item, each animated
     * margin step re-pins the list to one past the first visible row, using the margin as top
     * offset, so the list tracks the slide. Otherwise the list shifts up by the footer's measured
     * height at once, e.g. a 240 px footer puts the first visible row at top -240, making room
     * below for the footer.
     */
    public final void adjustScrollAfterToggle(final ViewHolder viewHolder, Boolean isOpened,
                                         SlideAnimation anim) {
        if (listView.getLastVisiblePosition() == viewHolder.position && !isOpened) {
            if (getCount() - 1 == viewHolder.position) {
                anim.setListener(new SlideAnimation.MarginListener() {

                    @Override
                    public void onMarginChanged(int currentMargin) {
                        listView.setSelectionFromTop(listView.getFirstVisiblePosition() + 1,
                                currentMargin);
                    }
                });
            } else {
                listView.setSelectionFromTop(listView.getFirstVisiblePosition(),
                        -viewHolder.itemFooter.getMeasuredHeight());
            }
        }
    }

    /**
     * Footer toggle handler: reads the old state and stores its inverse, closes other footers,
     * then updates this row and slides its footer.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final int position = viewHolder.position;
        Boolean isOpened = openStates.get(position);
        openStates.set(position, !isOpened);
        LogFacade.createWriter().i(TAG, "onClick isOpened " + position);
        closeOtherItems(position, isOpened);
        updateFooter(viewHolder);
        // The animation gets the pre-toggle state: true collapses an open footer, false expands a
        // closed one.
        SlideAnimation anim = new SlideAnimation(viewHolder.itemFooter, isOpened);
        viewHolder.itemFooter.startAnimation(anim);
        // Uses the same pre-toggle state, so scrolling adjusts only on opening.
        adjustScrollAfterToggle(viewHolder, isOpened, anim);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Posts a change notification to the list's queue, so the image loader and RefreshTask
     * callbacks can call it from any thread.
     */
    public void refresh() {
        listView.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                notifyDataSetChanged();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // A position equal to the item count is a row after the adapter's data, such as a footer
        // view held by the list, and is ignored.
        if (position == recommendInfos.size()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        playVideo(view);
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Shows the cover overlay while pressed and hides it on release or cancel; returning false
     * lets the click listener still receive the tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewHolder holder = (ViewHolder) v.getTag();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                holder.coverTop.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                holder.coverTop.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return false;
    }
}
