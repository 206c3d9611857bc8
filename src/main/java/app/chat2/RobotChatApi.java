/*
 * Retrofit endpoint declarations for a chat robot: leaving a chat mode, fetching help documents
 * and sending a message, each returned as LiveData wrapping a Resource2 result, which needs a
 * LiveData-aware call adapter.
 */
package app.chat2;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.robot.bean.HelpEntity;
import com.elnoren.mobile.robot.bean.ReplyEntity;
import com.elnoren.mobile.robot.bean.RobotEntity;

import app.net2.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface RobotChatApi {
    @GET("/ai-ans/chat/quit-chat-mode")
    LiveData<Resource2<ReplyEntity>> quitChatMode(@Query("cpi") String cpi, @Query("mode") String mode);

    @GET("/ai-ans/chat/get-help-document-json")
    LiveData<Resource2<List<HelpEntity>>> fetchHelpDocuments();

    @GET("/ai-ans/chat/send-chat-msg")
    LiveData<Resource2<RobotEntity>> query(@Query("msg") String str);
}
