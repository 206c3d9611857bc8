/*
 * Abstract row holder whose constructor runs initViews and then initListeners on the row view, so
 * subclasses find child views and wire listeners before any bindData call.
 */
package com.elnoren.reader.pdz.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRvViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

  public BaseRvAdapter.OnItemClickListener itemClickListener;

  public BaseRvViewHolder(View v) {
    super(v);

    // These run inside the super constructor, before subclass field initializers. A subclass field
    // set here must not also have an initializer, or the initializer would overwrite it.
    initViews(v);
    initListeners();
  }
  public abstract void initViews(View rootVieww);

  public abstract void initListeners();

  public abstract void bindData(final T data);

  public abstract void setItemClickListener(BaseRvAdapter.OnItemClickListener l);

  @Override
  public abstract void onClick(View v);
}
