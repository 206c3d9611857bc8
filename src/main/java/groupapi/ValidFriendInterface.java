package groupapi;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;

import app.net2.Resource2;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Group chat members on the group service. Removing a member goes through the chat group's kick-out
 * request (the one app.chat3.CustomerServiceApi.kickOutMembers sends: group name and user ids).
 */
public interface ValidFriendInterface {

    @GET("apis/chatgroup/kickOut")
    LiveData<Resource2<TData<String>>> removeGroupMember(@Query("groupName") String groupName, @Query("uids") String uids);
}
