/*
 * Pairs a chat id with a video Uri; both are stored as given, so either is null if the caller
 * passes null.
 */
package app.chat.event;

import android.net.Uri;

public class ChatVideoEvent {
    public String chatId;
    public Uri videoUri;

    public ChatVideoEvent(String chatid, Uri videoUri){
        this.chatId = chatid;
        this.videoUri = videoUri;

    }

    public String getChatId() {
        return chatId;
    }

    public Uri getVideoUri() {
        return videoUri;
    }
}
