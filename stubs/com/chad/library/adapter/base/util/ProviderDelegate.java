/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad, not served; 3.x is a different API). Only what the code calls. */
package com.chad.library.adapter.base.util;

import android.util.SparseArray;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chaychan.adapter.ItemProviderException;

/** The providers of a MultipleItemRvAdapter by view type; the first one of a type is kept. */
public class ProviderDelegate {
    private final SparseArray<BaseItemProvider> providers = new SparseArray<>();

    public void registerProvider(BaseItemProvider provider) {
        if (provider == null) {
            throw new ItemProviderException("ItemProvider can not be null");
        }
        int viewType = provider.getItemViewType();
        if (providers.get(viewType) == null) {
            providers.put(viewType, provider);
        }
    }

    public SparseArray<BaseItemProvider> getItemProviders() {
        return providers;
    }
}
