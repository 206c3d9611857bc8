package app.chat.limit;

import androidx.room.Dao;
import androidx.room.Query;

import com.elnoren.mobile.chat.bean.MessageLimiteEntity;

import java.util.List;

/**
 * Messages a user sent, kept to limit how many (and to how many conversations) may be sent within
 * a time window; each call gives the current time and the window in milliseconds.
 */
@Dao
public interface MessageLimiteDao {

    /** The user's messages sent within the window before now, oldest first. */
    @Query("SELECT * FROM MessageLimiteEntity WHERE uid = :uid AND sendTime > (:now - :window) ORDER BY sendTime ASC")
    List<MessageLimiteEntity> queryRecent(String uid, long now, long window);

    /** The conversations the user wrote to within the window before now, each once. */
    @Query("SELECT DISTINCT conversationId FROM MessageLimiteEntity WHERE sendTime > (:now - :window) AND uid = :uid")
    List<String> queryRecentTargets(long now, String uid, long window);

    /** Drops the user's records older than the window; returns how many went. */
    @Query("DELETE FROM MessageLimiteEntity WHERE uid = :uid AND sendTime < (:now - :window)")
    int deleteExpired(long now, String uid, long window);
}
