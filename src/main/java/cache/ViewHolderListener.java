/*
 * Callback that receives a single RecyclerView ViewHolder.
 */
package cache;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {
    void onViewHolder(RecyclerView.ViewHolder viewHolder);
}
