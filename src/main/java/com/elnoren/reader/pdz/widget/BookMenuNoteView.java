/*
 * Note panel of the book menu: a swipeable vertical list of BookNote rows, each showing the page
 * type name and page number, with an empty view when the list is empty. As in the bookmark panel,
 * the swipe menu creator is made in the constructor and installed after inflation, and the adapter
 * reports row taps to this view. A row tap calls onNoteClick, while a tap on the swipe menu item
 * calls onNoteEdit. onItemRemoved only signals a removal and refreshes the empty view, so the note
 * must already be gone from the list passed to setData.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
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
import com.elnoren.reader.pdz.bean.BookNote;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import app.reader.ui.BookSourceTypes;

public class BookMenuNoteView extends RelativeLayout implements BaseRvAdapter.OnItemClickListener,OnItemMenuClickListener {

  public BookMenuView.BookMenuItemClickListener listener;
  public LinearLayout      emptyView;
  public SwipeRecyclerView recyclerView;
  public NoteAdapter       adapter;

  public BookMenuNoteView(Context c) {
    this(c,null);
  }

  public BookMenuNoteView(Context c,AttributeSet attr) {
    this(c,attr,0);
  }

  public BookMenuNoteView(Context c,AttributeSet attr,int defStyleAttr) {
    super(c, attr, defStyleAttr);

    // The creator is built here because initViews, run later from onFinishInflate, passes it to
    // the RecyclerView.
    initSwipeMenuCreator();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    initViews();
    // initViews creates the adapter, so it must run before initAdapterListener registers this view
    // on it.
    initAdapterListener();
  }

  public final void initAdapterListener() {
    adapter.setOnItemClickListener(this);
  }

  public SwipeMenuCreator swipeMenuCreator;

  public final void initSwipeMenuCreator() {
    swipeMenuCreator = new SwipeMenuCreator() {
      @Override
      public void onCreateMenu(SwipeMenu sl,SwipeMenu sm,int viewType) {
        // The item goes into the right-side menu only; the int argument is not used.
        addDeleteMenu(sm);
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
    deleteItem.setText("删除");

    menu.addMenuItem(deleteItem);
  }

  public final void initViews() {
    emptyView = findViewById(R.id.ll_book_note_empty);
    recyclerView = findViewById(R.id.rv_book_note);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
    recyclerView.addItemDecoration(
      new RvDividerItemDecoration(R.color.lib_reader_color_pdz_item_divider,1,true)
    );
    recyclerView.setSwipeMenuCreator(swipeMenuCreator);
    recyclerView.setOnItemMenuClickListener(this);
    // The adapter is attached after the swipe creator and the menu listener are configured.
    adapter = new NoteAdapter(getContext());
    recyclerView.setAdapter(adapter);
  }

  public void setListener(BookMenuView.BookMenuItemClickListener l) {
    listener = l;
  }

  public void setData(List<BookNote> items) {
    adapter.setItems(items);
    // The empty view is shown only for a list of zero notes.
    emptyView.setVisibility(items.isEmpty() ? VISIBLE : GONE);
  }

  @Override
  public void onItemClick(View view,int position) {
    // Taps are dropped while no listener is set; the position is the adapter position at click
    // time.
    if (listener == null) return;

    BookNote item = adapter.getItems().get(position);
    listener.onNoteClick(item);
  }

  public void onItemRemoved(int p) {
    // This does not touch the list. The caller must have removed the note at position p from the
    // adapter's list before calling, so the counts match.
    adapter.notifyItemRemoved(p);
    emptyView.setVisibility(adapter.getItems().isEmpty() ? VISIBLE : GONE);
  }

  @Override
  public void onItemClick(SwipeMenuBridge smb,int position) {
    // With no listener the menu stays open and nothing happens. Otherwise the menu closes before
    // onNoteEdit receives the note.
    if (listener == null) return;

    smb.closeMenu();

    BookNote item = adapter.getItems().get(position);
    listener.onNoteEdit(item);
  }

  public class NoteAdapter extends BaseRvAdapter<BookNote> {

    public Context context;

    public NoteAdapter(Context ctx) {
      this.context = ctx;
    }

    @Override
    public BaseRvViewHolder<BookNote> onCreateItemViewHolder(@NonNull ViewGroup parent,int vt) {
      View v = LayoutInflater.from(context).inflate(R.layout.lib_reader_pdz_item_book_note,parent,false);
      return new NoteViewHolder(v);
    }

    @Override
    public void onBindItem(@NonNull BaseRvViewHolder<BookNote> h,int p) {
      h.bindData(getItems().get(p));
      h.setItemClickListener(itemClickListener);
    }
  }

  @NBSInstrumented
  public class NoteViewHolder extends BaseRvViewHolder<BookNote> {
    public TextView pageTypeView;
    public TextView pageNumView;

    public NoteViewHolder(View v) {
      super(v);
    }

    @Override
    public void initViews(View view) {
      pageTypeView = view.findViewById(R.id.tv_note_pageType);
      pageNumView = view.findViewById(R.id.tv_note_pageNum);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void bindData(BookNote data) {
      int pageType = data.getPageType();
      String source = BookSourceTypes.getPageTypeName(pageType);
      pageTypeView.setText(source);

      int pageNo = data.getPageNo();
      // The number goes into a Chinese "page N" pattern, e.g. 7 gives 第7页.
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
}
