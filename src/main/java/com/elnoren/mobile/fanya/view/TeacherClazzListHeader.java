/*
 * Builds a header for a class list by inflating a layout into itself. It offers show and hide
 * switches for the search bar, cover, add button and content area, and shows a grid of items.
 * Every tap is forwarded to one ClazzHeaderListener. The item list belongs to this view and is
 * shared by reference with a TeacherHeaderAdapter in VERTICAL style, so setUp refills it in place
 * and then notifies the adapter. The listener may stay null and each dispatch checks it first, so
 * taps made before setOnItemOperationListener is called are ignored.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.util.ImageLoader2;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

public class TeacherClazzListHeader extends RelativeLayout {

    private StiffSearchBar searchBar;
    private RelativeLayout classLabelLayout;

    /**
     * Receives every user action. It is read at click time, so replacing it takes effect on the
     * next tap.
     */
    private ClazzHeaderListener onItemOperationListener;
    private TextView labelView;
    private SwipeRecyclerView recyclerView;
    /**
     * This is the same list instance the adapter reads. It must be changed in place and never
     * reassigned, or the adapter and the item-click lookup would see different data.
     */
    private List<HeaderItem> items = new ArrayList<>();
    private TeacherHeaderAdapter adapter;
    private View coverLayout;
    private ImageView coverImage;
    private ImageView videoPlayView;

    private View contentView;
    private TextView addClazzView;


    public TeacherClazzListHeader(Context context) {
        this(context, null);
    }

    public TeacherClazzListHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeacherClazzListHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first, because every findViewById below searches the layout attached
        // to this view.
        inflate(getContext(), R.layout.header_teacher_clazz_list,this);

        contentView = findViewById(R.id.content_view);

        searchBar = findViewById(R.id.search_bar);
        searchBar.setHint(getContext().getString(R.string.search_clazz));
        // The search bar, add button, cover image and play icon all start hidden, and callers turn
        // them on through the show methods or loadCover.
        searchBar.setVisibility(View.GONE);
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

        labelView = findViewById(R.id.tv_label_clazz);
        addClazzView = findViewById(R.id.tv_add_clazz);
        addClazzView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_teacher_clazz_list_add, 0, 0, 0);
        addClazzView.setVisibility(View.GONE);
        addClazzView.setOnClickListener(clickListener);

        classLabelLayout = findViewById(R.id.rl_class_label);
        classLabelLayout.setVisibility(View.VISIBLE);


        recyclerView =  findViewById(R.id.rv_header);
        adapter = new TeacherHeaderAdapter(getContext(), items,TeacherHeaderAdapter.VERTICAL);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // position indexes the list the adapter binds from, so it matches the tapped row
                // as long as setUp has notified the adapter.
                HeaderItem item = items.get(position);
                if (onItemOperationListener!=null)onItemOperationListener.onItemClick(item);
            }
        });
        recyclerView.setAdapter(adapter);

    }

    public void hideContentView() {
        contentView.setVisibility(View.GONE);
    }

    public void hideAddClazz() {
        addClazzView.setVisibility(View.GONE);
    }

    public void hideCover() {
        coverLayout.setVisibility(View.GONE);
    }

    public void hideSearchBar( ) {
        if (searchBar!=null)searchBar.setVisibility(View.GONE);
    }

    public ClazzHeaderListener getOnItemOprationListener() {
        return onItemOperationListener;
    }

    /**
     * Makes the cover image visible and passes url to ImageLoader2 with a default drawable. The
     * play icon is shown and made tappable only when isVideo is true. This does not touch
     * coverLayout, so after hideCover the caller must also call showCover.
     */
    public void loadCover(String url, boolean isVideo) {
        if (isVideo) {
            videoPlayView.setVisibility(View.VISIBLE);
            // The listener stays attached after a later non-video load, but the icon is then GONE
            // and cannot be tapped.
            videoPlayView.setOnClickListener(clickListener);
        } else {
            videoPlayView.setVisibility(View.GONE);
        }
        coverImage.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(getContext(), url, coverImage, R.drawable.ic_default_image_bg);
    }

    public void showContentView() {
        contentView.setVisibility(View.VISIBLE);
    }

    public void showAddClazz() {
        addClazzView.setVisibility(View.VISIBLE);
    }

    public void showCover() {
        coverLayout.setVisibility(View.VISIBLE);
    }

    public void showSearchBar( ) {
        searchBar.setVisibility(View.VISIBLE);
    }

    public void setOnItemOperationListener(ClazzHeaderListener listener) {
        this.onItemOperationListener = listener;
    }

    public void setUp(List<HeaderItem> headerItems) {
        // The elements are copied, so later changes to the caller's list are not seen until the
        // next setUp. A null argument throws at addAll.
        items.clear();
        items.addAll(headerItems);
        // Column count is the item count capped at 4, e.g. 3 items give 3 equal columns and 6
        // items wrap into rows of 4. An empty list still gets a single column.
        if (headerItems.size() < 4) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, headerItems.size())));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        // A new layout manager is set on each call, then every row is rebound from the refilled
        // list.
        adapter.notifyDataSetChanged();
    }

    public interface ClazzHeaderListener {
        void onItemClick(HeaderItem item);
        void onSearchClick();
        void onPlayClick();
        void onAddClazz();
    }

    /**
     * A shared handler that routes by view: the add button maps to onAddClazz and the play icon to
     * onPlayClick. The search bar gets its own listener in the constructor.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (v == searchBar) {
                if (onItemOperationListener != null) onItemOperationListener.onSearchClick();
            }else if(vId == R.id.tv_add_clazz){
                if (onItemOperationListener != null) onItemOperationListener.onAddClazz();
            }else if(vId ==R.id.video_play){
                if (onItemOperationListener!=null)onItemOperationListener.onPlayClick();
            }
        }
    };

}
