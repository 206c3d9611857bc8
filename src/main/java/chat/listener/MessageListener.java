package chat.listener;

import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;

/**
 * Listener for received messages and status changes.
 */
public interface MessageListener {
    /**
     * Called when the progress of a message changes.
     *
     * @param message the message in progress
     * @param progress current progress
     */
    void onProgress(final CXIMMessage message, final float progress);

    /**
     * Callback for message status change.
     *
     * @param message the message whose status changed
     * @param status new status
     */
    void onStatusChanged(final CXIMMessage message, final int status);

    /**
     * Callback for message read status change.
     *
     * @param message the message whose read status changed
     * @param isRead whether the message is read
     */
    void onReadChanged(final CXIMMessage message, final boolean isRead);

    /**
     * Callback for message recall status change.
     *
     * @param message the message whose recall status changed
     * @param isWithDraw whether the message is withdrawn
     */
    void onRecallChanged(final CXIMMessage message, final boolean isWithDraw);

    /**
     * Callback when message send succeeds.
     *
     * @param message the message sent
     */
    void onSendSuccess(final CXIMMessage message);

    /**
     * Callback when message send fails.
     *
     * @param message the message sent
     */
    void onSendFailed(final CXIMMessage message);

    /**
     * Callback when loading finished.
     */
    void onLoadFinished2();

    /**
     * Callback when a message is received.
     *
     * @param message the message received
     */
    void onReceived(final CXIMMessage message);

    /**
     * Callback when messages are loaded.
     *
     * @param list messages to display
     */
    void onMessagesLoaded(final ArrayList<CXIMMessage> list);
}
