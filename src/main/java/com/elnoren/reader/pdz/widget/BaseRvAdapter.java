/*
 * Generic RecyclerView adapter base that holds one list of items, hands view holder creation and
 * binding to subclasses, and routes taps on any row to a single item click listener. Each bind
 * tags the row view with its holder and makes the adapter that row's click handler. onClick can
 * then recover the holder and report the holder's current adapter position. setItems replaces the
 * list and refreshes every row.
 */
package com.elnoren.reader.pdz.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseRvViewHolder<T>> implements View.OnClickListener  {
  
  public List<T>           items;

  public OnItemClickListener itemClickListener;

  public abstract BaseRvViewHolder<T> onCreateItemViewHolder(@NonNull final ViewGroup parent, final int viewType);

  public abstract void onBindItem(@NonNull final BaseRvViewHolder<T> h, final int p);

  @NonNull
  @Override
  public BaseRvViewHolder<T> onCreateViewHolder(@NonNull final ViewGroup p,final int vt) {
    return onCreateItemViewHolder(p,vt);
  }

  @Override
  public void onBindViewHolder(@NonNull final BaseRvViewHolder<T> h, final int p) {
    onBindItem(h,p);
    // onClick casts this tag back to a holder, so the tag must be set on every bind, including for
    // recycled views.
    h.itemView.setTag(h);
    h.itemView.setOnClickListener(this);
    // This runs after onBindItem, so it overwrites any value a subclass assigned to the holder's
    // field during binding.
    h.itemClickListener = itemClickListener;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the adapter can be attached before setItems is ever called.
    return items == null ? 0 : items.size();
  }

  public List<T> getItems() {
    return items;
  }

  public void setItems(List<T> t) {
    items = t;
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(OnItemClickListener l) {
    itemClickListener = l;
  }

  @Override
  public void onClick(View v) {
    NBSActionInstrumentation.onClickEventEnter(v);
    if (itemClickListener != null) {
      // the view holder is stored as the item view's tag in onBindViewHolder
      BaseRvViewHolder<T> vh = (BaseRvViewHolder<T>)v.getTag();

      // The position is read at click time rather than captured at bind time, so it reflects moves
      // and removals since binding. NO_POSITION, returned while a layout change is pending,
      // suppresses the callback.
      int position = vh.getAdapterPosition();

      if (position != RecyclerView.NO_POSITION) {
        itemClickListener.onItemClick(v,position);
      }
    }
    NBSActionInstrumentation.onClickEventExit();
  }

  public interface OnItemClickListener {
    void onItemClick(View view,int p);
  }
}
