package listener;

import androidx.recyclerview.widget.RecyclerView;

/** A tap on a list item, given its holder. */
public interface ItemClickListener {
    void onItemClick(RecyclerView.ViewHolder holder);
}
