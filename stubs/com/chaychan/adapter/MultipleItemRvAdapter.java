/* Stand-in for BRVAHMultipleItemRvAdapter (com.chaychan.adapter, not served), built on the BaseRecyclerViewAdapterHelper 2.x stand-in. Only what the code calls. */
package com.chaychan.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

/**
 * An adapter whose rows come in several types, each drawn by its registered provider. Subclasses
 * say each item's type and register the providers; finishInitialize must be called once after
 * construction.
 */
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {
    protected ProviderDelegate mProviderDelegate;

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
    }

    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        return item == null ? 0 : getViewType(item);
    }

    private BaseItemProvider provider(int viewType) {
        BaseItemProvider provider = mProviderDelegate.getItemProviders().get(viewType);
        if (provider == null) {
            throw new ItemProviderException("ViewType: " + viewType + " no such provider found");
        }
        provider.context = mContext;
        provider.data = mData;
        return provider;
    }

    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, provider(viewType).getLayoutId());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(V helper, T item) {
        int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        provider(helper.getItemViewType()).convert(helper, item, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onItemClick(V holder, View view, int position) {
        provider(holder.getItemViewType()).onItemClick(holder, getItem(position), position);
        super.onItemClick(holder, view, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean onItemLongClick(V holder, View view, int position) {
        return provider(holder.getItemViewType()).onItemLongClick(holder, getItem(position), position)
                || super.onItemLongClick(holder, view, position);
    }
}
