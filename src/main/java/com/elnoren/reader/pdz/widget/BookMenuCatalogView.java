/*
 * Catalog panel of the book menu: a vertical RecyclerView of CatalogItem rows with dividers. Each
 * row shows an indented title and, for page type 6, a page number. A row tap goes through
 * BaseRvAdapter to this view's onItemClick and then to the BookMenuItemClickListener as
 * onCatalogClick. findCurrentIndex sets each item's selected flag from a page type and number.
 * scrollToCurrent scrolls to the last matching entry and rebinds so the selected colour shows. The
 * adapter exists only after onFinishInflate, so setCatalog and scrollToCurrent need a finished
 * inflation.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import reader.model.CatalogItem;
import reader.model.CatalogLists;

import app.reader.ui.BookSourceTypes;

public class BookMenuCatalogView extends RelativeLayout implements BaseRvAdapter.OnItemClickListener {
  
  public BookMenuView.BookMenuItemClickListener   listener;
  public LinearLayoutManager layoutManager;
  public RecyclerView        recyclerView;
  public CatalogAdapter      adapter;

  public BookMenuCatalogView(Context c) {
    super(c);
  }

  public BookMenuCatalogView(Context c,AttributeSet attr) {
    super(c,attr);
  }

  public BookMenuCatalogView(Context c,AttributeSet attr,int ds) {
    super(c,attr,ds);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    // initViews creates the adapter, so it must run before initListener registers this view on
    // that adapter.
    initViews();
    initListener();
  }

  public final void initListener() {
    adapter.setOnItemClickListener(this);
  }

  public final void initViews() {
    recyclerView = findViewById(R.id.rv_read_catalog);
    layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(
      new RvDividerItemDecoration(R.color.lib_reader_color_pdz_item_divider,1)
    );

    // The adapter inflates rows with the context given here, which is this view's context.
    adapter = new CatalogAdapter(getContext());
    recyclerView.setAdapter(adapter);
  }

  public class CatalogAdapter extends BaseRvAdapter<CatalogItem> {
    public Context c;

    public CatalogAdapter(Context ctx) {
      this.c = ctx;
    }

    @Override
    public BaseRvViewHolder<CatalogItem> onCreateItemViewHolder(@NonNull ViewGroup parent,int vt) {
      View v = LayoutInflater.from(c).inflate(
        R.layout.lib_reader_pdz_item_book_catalog,parent,false
      );
      return new CatalogViewHolder(v);
    }

    @Override
    public void onBindItem(@NonNull BaseRvViewHolder<CatalogItem> h,int p) {
      // getItems is non-null here, because getItemCount returns 0 for a null list and so no bind
      // happens before setItems.
      h.bindData(getItems().get(p));
    }
  }

  @NBSInstrumented
  public class CatalogViewHolder extends BaseRvViewHolder<CatalogItem> {
    public TextView titleView;
    public TextView pageNumView;

    public CatalogViewHolder(View v) {
      super(v);
    }

    @Override
    public void initViews(View v) {
      titleView = v.findViewById(R.id.tv_catalog_title);
      pageNumView = v.findViewById(R.id.tv_catalog_page_num);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void setItemClickListener(BaseRvAdapter.OnItemClickListener l) {
    }

    @Override
    public void bindData(CatalogItem d) {
      String title = d.getOutlineTitle();
      // A null or empty outline title falls back to the default title for the item's page type.
      if (TextUtils.isEmpty(title)) {
        title = BookSourceTypes.getDefaultCatalogTitle(d.getPageType());
      }
      // Each level adds two spaces, e.g. level 2 prefixes four spaces; level 0 or a negative level
      // adds none.
      String indent = getIndent(d.getLevel());
      title = indent + title;
      titleView.setText(title);
      // Title and page number share one colour, chosen from the selected flag that
      // findCurrentIndex sets.
      titleView.setTextColor(getContext().getResources().getColor(
        d.isSelected() ? R.color.lib_reader_color_pdz_item_text_selected : R.color.lib_reader_color_pdz_item_text_normal
      ));
      // INVISIBLE rather than GONE keeps the page number's space for other types; its text is
      // still set.
      pageNumView.setVisibility(d.getPageType() == 6 ? VISIBLE : INVISIBLE);
      pageNumView.setText(String.valueOf(d.getPageNo()));
      pageNumView.setTextColor(getContext().getResources().getColor(
        d.isSelected() ? R.color.lib_reader_color_pdz_item_text_selected : R.color.lib_reader_color_pdz_item_text_normal
      ));
    }

    public final String getIndent(int level) {
      int i = 0;
      StringBuilder sb = new StringBuilder("");
      while (i < level) {
        sb.append("  ");
        i++;
      }
      return sb.toString();
    }

    @Override
    public void onClick(View v) {
      NBSActionInstrumentation.onClickEventEnter(v);
      NBSActionInstrumentation.onClickEventExit();
    }
  }

  @Override
  public void onItemClick(View view,int p) {
    // Taps are dropped while no listener is set.
    if (listener == null) return;

    // The position comes from getAdapterPosition at click time, so it indexes the list currently
    // in the adapter.
    CatalogItem item = adapter.getItems().get(p);
    listener.onCatalogClick(item);
  }

  public void setListener(BookMenuView.BookMenuItemClickListener l) {
    this.listener = l;
  }

  public void setCatalog(CatalogLists lists) {
    // Only the flattened item list is shown, and setItems rebinds every row.
    adapter.setItems(lists.flatItems);
  }

  public void scrollToCurrent(int pageType,int pageNo) {
    int position = findCurrentIndex(pageType,pageNo);
    // -1 means no entry matched, so there is no scroll and no rebind. findCurrentIndex has still
    // rewritten every item's flag, to false in that case.
    if (position == -1) return;

    // Offset 0 places the matched entry at the top of the visible list.
    layoutManager.scrollToPositionWithOffset(position,0);
    // A full rebind is needed because findCurrentIndex changed selected flags on many items
    // without notifying the adapter.
    adapter.notifyDataSetChanged();
  }

  public final int findCurrentIndex(int pageType,int pageNo) {
    List<CatalogItem> items = adapter.getItems();
    if (items == null) return -1;

    // Each later match overwrites curIndex, so the last matching entry wins.
    int curIndex = -1;
    for (int i = 0; i < items.size(); i++) {
      CatalogItem item = items.get(i);
      int p = item.getPageType();
      int no = item.getPageNo();

      boolean isSelected = false;

      // For type 6 an entry matches when its page number is at most pageNo and pageNo is below the
      // next entry's page, e.g. entries at 5 and 9 match pages 5 to 8. The last entry has no upper
      // bound and matches any page from its own onward.
      if (pageType == 6) {
        // a content page belongs to the entry whose range reaches up to the next entry's page
        isSelected = no <= pageNo && (i == items.size() - 1 || pageNo < items.get(i + 1).getPageNo()) && pageType == p;
        // The entry itself must also be of type 6, while the next entry is compared by page number
        // only, whatever its type. For example, with entries at pages 5 and 9, pageNo 9 selects
        // the second entry and not the first.
        if (isSelected) curIndex = i;
      } else {
        // For any other type, every entry of that type is selected regardless of its page number.
        // The returned index is the last of them.
        isSelected = pageType == p;
        if (isSelected) {
          curIndex = i;
        }
      }

      // Every item's flag is rewritten on each call, so an earlier selection is cleared.
      item.setSelected(isSelected);
    }

    return curIndex;
  }
}
