/*
 * Declares a Retrofit service for follow relations and unit lookups: listing followed users from a
 * lastValue cursor, editing and checking a follow between two user ids, searching roster users,
 * listing a user's units by type and reading pick configuration. Methods returning
 * LiveData<Resource2<...>> need a matching call adapter on the Retrofit instance.
 * searchRosterUsersForClient returns a plain Call that the caller executes or enqueues.
 */
package app.contacts.api;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.dao.care.SpecialCareInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.bean.ResponseCareUserBean;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;

import retrofit2.http.Query;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import java.util.Map;

public interface CareApi {

    /**
     * 特别关注数据接口
     */
    @GET("apis/fans/getFansList")
    LiveData<Resource2<TDataList<SpecialCareInfo>>> getFansList(
            @Query("tuid") String tuid,
            @Query("lastValue") String lastValue
    );

    /**
     * 编辑特别关注的人
     */
    @GET("apis/fans/editFans")
    LiveData<Resource2<TData<String>>> editFans(
            @Query("tuid") String tuid,
            @Query("ftuid") String ftuid,
            @Query("type") int type);

    /**
     * 当前任用户是否被关注
     */
    @GET("apis/fans/checkFans")
    LiveData<Resource2<TData<ResponseCareUserBean>>> checkFans(@Query("tuid") String tuid,
                                                               @Query("ftuid") String ftuid);

    /**
     * 获取学校老师联系人列表
     */
    @FormUrlEncoded
    @POST("apis/roster/searchRosterUser4Client")
    retrofit2.Call<TMsgList2<TList<ContactPersonInfo>>> searchRosterUsersForClient(@FieldMap Map<String, String> map);

    /**
     * 按类型查询用户所在的单位列表
     */
    @FormUrlEncoded
    @POST("apis/roster/getUserUnitList")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getUserUnitListByType(@Field("puid") String puid,
                                                                   @Field("type") String type);

    /**获取学校的pick服务
     *
     */
    @FormUrlEncoded
    @POST("apis/other/getPickConfig")
    LiveData<Resource2<String>> getPickConfig(
            @Field("appids") String appids, @Field("fid") String fid, @Field("fids") String fids);

}
