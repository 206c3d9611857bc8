package app.chat.limit;

import com.elnoren.mobile.chat.bean.QRcodeToChatLimiteEntity;

import java.util.List;

/**
 * Messages sent to people met through a QR code, kept to limit how many such chats a user may
 * start; QrChatLimitDaoImpl runs the queries.
 */
public interface QRcodeToChatLimiteDao {
    void insert(QRcodeToChatLimiteEntity entities);

    int deleteOldMessages(long sendTime, String uid, long dividePersonTime);

    List<QRcodeToChatLimiteEntity> findRecentMessages(String uid, int hour, long currentTime);

    List<QRcodeToChatLimiteEntity> findMessagesSince(String uid, long currentTime, long divideMsgTime);

    List<String> findToUids(String uid);

    int countToUids(String uid);

    List<QRcodeToChatLimiteEntity> findAllByUid(String uid);

    List<String> findToUidsSince(long currentTime, String uid, long divideTime);
}
