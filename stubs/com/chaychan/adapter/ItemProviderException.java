/* Stand-in for BRVAHMultipleItemRvAdapter (com.chaychan.adapter, not served), built on the BaseRecyclerViewAdapterHelper 2.x stand-in. Only what the code calls. */
package com.chaychan.adapter;

public class ItemProviderException extends NullPointerException {
    public ItemProviderException(String message) {
        super(message);
    }
}
