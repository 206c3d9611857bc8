/*
 * Callback that receives the outcome of a sync for one user, owner and book as a code and a
 * message.
 */
package com.elnoren.reader;

public interface SyncCallback {

    void onResult(String userId, String ownerId, String bookId, int code, String message);

}
