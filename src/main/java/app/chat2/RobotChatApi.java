package app.chat2;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.robot.bean.HelpEntity;
import com.elnoren.mobile.robot.bean.ReplyEntity;
import com.elnoren.mobile.robot.bean.RobotEntity;

import app.net2.Resource2;

import request.GetRequest;
import request.ApiParam;

import java.util.List;

/**
 * Endpoints under /ai-ans/chat, each returned as LiveData wrapping a Resource2 so callers observe
 * the result instead of blocking.
 */
public interface RobotChatApi {
    @GetRequest("/ai-ans/chat/quit-chat-mode")
    LiveData<Resource2<ReplyEntity>> quitChatMode(@ApiParam("cpi") String cpi, @ApiParam("mode") String mode);

    @GetRequest("/ai-ans/chat/get-help-document-json")
    LiveData<Resource2<List<HelpEntity>>> fetchHelpDocuments();

    /**
     * The message text is sent as the "msg" query parameter of a GET request.
     */
    @GetRequest("/ai-ans/chat/send-chat-msg")
    LiveData<Resource2<RobotEntity>> query(@ApiParam("msg") String str);
}
