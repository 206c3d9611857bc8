/*
 * Callback for a RecyclerView ViewHolder change, with a flag for the initial call.
 */
package cache;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderChangeListener {
    void onViewHolderChanged(RecyclerView.ViewHolder viewHolder, boolean isInitial);
}
