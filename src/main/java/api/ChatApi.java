package api;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;

import java.util.Map;

import app.net2.Resource2;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Requests about a group chat's name and settings. */
public interface ChatApi {
    /** Changes the group's name, description and member limit; result 1 when done. */
    @FormUrlEncoded
    @POST("apis/chat/updateGroup")
    Call<TData<String>> updateGroup(@Field("groupId") String groupId, @Field("groupName") String groupName,
                                    @Field("description") String description, @Field("maxUsers") String maxUsers);

    /** Renames the class chat of this group. */
    @FormUrlEncoded
    @POST("apis/chat/updateChatName")
    Call<String> updateChatName(@Field("chatId") String chatId, @Field("chatName") String chatName);

    /** Saves the chat's name (fields chatId, chatName, puid). */
    @FormUrlEncoded
    @POST("apis/chat/saveChatName")
    LiveData<Resource2<TData<String>>> saveChatName(@FieldMap Map<String, String> params);
}
