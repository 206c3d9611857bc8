/*
 * Holds item providers in a SparseArray keyed by view type, filled through addProvider and read
 * back through getProviders.
 */
package adapter2;

import android.util.SparseArray;

import com.chaychan.adapter.ItemProviderException;

public class ItemProviderRegistry {
    public SparseArray<ItemProvider> providers;

    public ItemProviderRegistry() {
        providers = new SparseArray<>();
    }

    public SparseArray<ItemProvider> getProviders() {
        return providers;
    }

    public void addProvider(ItemProvider provider) {
        if (provider == null) {
            throw new ItemProviderException("ItemProvider can not be null");
        }

        int itemViewType = provider.getItemViewType();


        // The first registration for a type wins: a second provider with the same view type is
        // dropped without any error.
        if (providers.get(itemViewType) == null) {
            providers.put(itemViewType, provider);
        }
    }
}
