package com.elnoren.study.screencast.controllerpanel;

/**
 * Finds the playable URL of the playlist item at an index; the answer comes to the callback.
 */
public interface MediaUrlResolver {
    /**
     * @param sessionId the playlist's session, handed back so stale answers can be told apart
     */
    void resolve(long sessionId, int mediaIndex, MediaUrlCallback callback);
}
