/*
 * Bookmark panel of the book menu: a swipeable vertical list of NoteRecord rows, each showing the
 * page type name, the page number and the update date, with an empty view when there are no
 * records. The constructor builds a SwipeMenuCreator that gives each row a delete menu item.
 * onFinishInflate then installs that creator, this view as the menu click listener and a new
 * MarkAdapter on the SwipeRecyclerView. A row tap reaches the listener as onMarkClick. A menu tap
 * closes the menu, passes the record to onMarkDelete, signals that row's removal and refreshes the
 * empty view.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import reader.model.NoteRecord;

import app.reader.ui.BookSourceTypes;

@NBSInstrumented
public class BookMenuMarkView extends RelativeLayout implements BaseRvAdapter.OnItemClickListener,
  View.OnClickListener,OnItemMenuClickListener {
  
  public BookMenuView.BookMenuItemClickListener listener;
  public LinearLayout                           emptyView;
  public SwipeRecyclerView                      recyclerView;
  public MarkAdapter                            adapter;


  public BookMenuMarkView(Context c) {
    this(c,null);
  }

  public BookMenuMarkView(Context c,AttributeSet attr) {
    this(c,attr,0);
  }

  public BookMenuMarkView(Context c,AttributeSet attr,int defStyleAttr) {
    super(c,attr,defStyleAttr);

    // The creator must exist before initViews hands it to the RecyclerView. The constructor runs
    // before onFinishInflate, so this order holds.
    initSwipeMenuCreator();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    initViews();
    initAdapterListener();
  }

  public final void initAdapterListener() {
    adapter.setOnItemClickListener(this);
  }

  public SwipeMenuCreator swipeMenuCreator;
  public final void initSwipeMenuCreator() {
    swipeMenuCreator = new SwipeMenuCreator() {
      @Override
      public void onCreateMenu(SwipeMenu sl,SwipeMenu sr,int viewType) {
        // Only the right-side menu gets the item, so rows swipe open to one side only; the int
        // argument is not used.
        addDeleteMenu(sr);
      }
    };
  }

  public void addDeleteMenu(SwipeMenu menu) {
    // delete button: background color, 50dp width and height, text size and color
    SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
    deleteItem.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_color_pdz_item_delete_color));
    deleteItem.setHeight((int)DimensionUtils.dpToPx(getContext(),50.0f));
    deleteItem.setWidth((int)DimensionUtils.dpToPx(getContext(),50.0f));
    deleteItem.setTextSize(14);
    deleteItem.setTextColor(getContext().getResources().getColor(R.color.lib_reader_color_pdz_white));
    // The label is fixed Chinese text meaning "delete", not a string resource.
    deleteItem.setText("删除");

    menu.addMenuItem(deleteItem);
  }

  public final void initViews() {
    emptyView = findViewById(R.id.ll_book_mark_empty);
    recyclerView = findViewById(R.id.rv_book_mark);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
    recyclerView.addItemDecoration(
      new RvDividerItemDecoration(R.color.lib_reader_color_pdz_item_divider,1,true)
    );
    recyclerView.setSwipeMenuCreator(swipeMenuCreator);
    recyclerView.setOnItemMenuClickListener(this);
    // The adapter is created only after the swipe creator and the menu listener are set on the
    // RecyclerView.
    this.adapter = new MarkAdapter(getContext());
    recyclerView.setAdapter(adapter);
  }

  public void setListener(BookMenuView.BookMenuItemClickListener l) {
    this.listener = l;
  }

  public void setData(List<NoteRecord> records) {
    // The empty view is shown for a list of zero records and hidden otherwise.
    emptyView.setVisibility(records.isEmpty() ? VISIBLE : GONE);
    this.adapter.setItems(records);
  }

  @Override
  public void onItemClick(View view,int position) {
    // The position comes from getAdapterPosition at click time. A tap with no listener set does
    // nothing.
    if (listener != null) listener.onMarkClick(adapter.getItems().get(position));
  }

  @Override
  public void onClick(View v) {
    NBSActionInstrumentation.onClickEventEnter(v);
    NBSActionInstrumentation.onClickEventExit();
  }

  public class MarkAdapter extends BaseRvAdapter<NoteRecord> {
    public Context c;
    public MarkAdapter(Context ctx) {
      this.c = ctx;
    }

    @Override
    public BaseRvViewHolder<NoteRecord> onCreateItemViewHolder(@NonNull ViewGroup parent,int vt) {
      View v = LayoutInflater.from(c).inflate(R.layout.lib_reader_pdz_item_book_mark,parent,false);
      return new MarkViewHolder(v);
    }

    @Override
    public void onBindItem(@NonNull BaseRvViewHolder<NoteRecord> h,int p) {
      h.bindData(getItems().get(p));
      h.setItemClickListener(itemClickListener);
    }
  }

  @NBSInstrumented
  public class MarkViewHolder extends BaseRvViewHolder<NoteRecord> {
    public TextView pageTypeView;
    public TextView pageNumView;
    public TextView timeView;

    public MarkViewHolder(View v) {
      super(v);
    }
    @Override
    public void initViews(View view) {
      pageTypeView = view.findViewById(R.id.tv_mark_pageType);
      pageNumView = view.findViewById(R.id.tv_mark_pageNum);
      timeView = view.findViewById(R.id.tv_mark_time);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void bindData(NoteRecord data) {
      int pageType = data.getPageType();
      String source = BookSourceTypes.getPageTypeName(pageType);

      pageTypeView.setText(source);

      // The update time and the current time are both formatted as year-month-day strings, so
      // equal strings mean the same calendar day. In that case the Chinese word for "today"
      // replaces the date.
      String time = DateFormat.format("yyyy-MM-dd",data.getUpdateTime()).toString();
      String today = DateFormat.format("yyyy-MM-dd",System.currentTimeMillis()).toString();
      if (today.equals(time)) {
        time = "今天";
      }
      timeView.setText(time);

      int pageNo = data.getPageNo();
      // The number goes into a Chinese "page N" pattern, e.g. 12 gives 第12页.
      pageNumView.setText(String.format("第%d页",pageNo));
    }

    @Override
    public void setItemClickListener(BaseRvAdapter.OnItemClickListener l) {
    }

    @Override
    public void onClick(View v) {
      NBSActionInstrumentation.onClickEventEnter(v);
      NBSActionInstrumentation.onClickEventExit();
    }
  }

  @Override
  public void onItemClick(SwipeMenuBridge smb,int position) {
    // The menu is closed first so the row is back in its resting state before its removal is
    // signalled.
    smb.closeMenu();

    NoteRecord item = adapter.getItems().get(position);
    listener.onMarkDelete(item);
    // This only tells the RecyclerView that a row went away; the adapter never removes the record
    // itself. The list passed to setData must already lack the record here, or the item count and
    // the notification disagree.
    adapter.notifyItemRemoved(position);
    // The empty state is recomputed from the adapter's current list after the removal.
    emptyView.setVisibility(adapter.getItems().isEmpty() ? VISIBLE : GONE);
  }
}
