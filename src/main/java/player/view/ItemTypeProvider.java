package player.view;

import androidx.annotation.NonNull;

/**
 * Implementations must never return null, as the NonNull annotation declares.
 */
public interface ItemTypeProvider {
    /**
     * 必须实现
     *
     * @return item type
     */
    @NonNull
    ItemType getItemType_();

}
