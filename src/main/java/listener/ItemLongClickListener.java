package listener;

/**
 * Long-press listener an adapter keeps for its rows; the adapter only stores it (no caller in the
 * tree invokes or sets it), so it declares no callback.
 */
public interface ItemLongClickListener {
}
