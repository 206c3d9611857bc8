/*
 * Declares the Retrofit endpoints behind the home screen: activity tabs and lists, invite-code
 * checks and home config, praise toggling, banners, channel sorting and resources, and
 * recommendation feeds. Most methods return LiveData wrapped in Resource2, so they depend on a
 * call adapter on the Retrofit instance that turns a call into an observable result.
 * getHomeConfig, getSiteType and getRecommendsByTab instead return a plain Call that the caller
 * must execute or enqueue. Paths are relative, so the host each request reaches comes from the
 * base URL of the Retrofit instance that builds this interface.
 */
package app.api3;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.study.home.config.bean.BannerBean;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendListData;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.Data1;
import com.gartetor.to.TData;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HomeApi {
    /**
     * No method in this interface refers to these strings; as interface fields they are implicitly
     * public static final.
     */
    String HOME_URL = "https://home.app.example/";
    String DUXIU_URL = "https://relt1.library.example/";
    String REC_URL = "https://rec.app.example/";
    String MANAGE_URL = "https://guanli.app.example";
    String REC2_URL = "https://rec2.app.example/";

    String DATA_URL = "https://data.app.example/";
    String NOTE_URL = "https://noteyd.app.example/";

    String REC2_DEV_URL = "https://rec2dev.app.example/";
    String APPS_URL = "https://appswh.app.example/";

    @FormUrlEncoded
    @POST("apis/activity/getActivityType")
    LiveData<Resource2<Data1<List<MainActiveTab>>>> getActivityTypes(@Field("puid") String puid);

    @FormUrlEncoded
    @POST("apis/activity/getActivityByLabelid")
    LiveData<Resource2<TData<ActiveListData>>> getActivityByLabelId(@FieldMap Map<String, String> params);

    /**
     * Same form-map contract as getActivityByLabelId, but the list comes back wrapped in Data1
     * rather than TData.
     */
    @FormUrlEncoded
    @POST("apis/activity/getActivityList")
    LiveData<Resource2<Data1<ActiveListData>>> getActivityList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/activity/getLabelByCataid")
    LiveData<Resource2<TData<List<MainActiveTab>>>> getLabelByCataId(@Field("cataid") String cataid, @Field("puid") String puid);


    /**
     * Differs from getActivityList by the underscored path segment and by using the TData wrapper.
     */
    @FormUrlEncoded
    @POST("apis/_activity/getActivityList")
    LiveData<Resource2<TData<ActiveListData>>> getActivityListV2(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<List<String>>> getStringList(@Url String url);

    @FormUrlEncoded
    @POST("apis/activity/getNoteTopicList")
    LiveData<Resource2<TData<RecommendListData>>> getNoteTopicList(@FieldMap Map<String, String> params);


    //验证邀请码
    @GET("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCode(@Query("invitecode") String inviteCode);

    /**
     * Any number of ids must fit in the one form field named uuid; the reply is a list of strings
     * inside TData.
     */
    @FormUrlEncoded
    @POST("apis/praise/getPraiseStatus")
    LiveData<Resource2<TData<List<String>>>> getPraiseStatus(@Field("puid") String puid,
                                                                 @Field("uuid") String uuids);

    /**
     * addNotePraise and cancelNotePraise take the same two query values and return the same
     * PraiseResult, so toggling a praise means choosing one path or the other.
     */
    @GET("apis/praise/addNotePraise")
    LiveData<Resource2<TData<PraiseResult>>> addNotePraise(@Query("relationId") String relationId,
                                                           @Query("puid") String puid);

    @GET("apis/praise/cancelNotePraise")
    LiveData<Resource2<TData<PraiseResult>>> cancelNotePraise(@Query("relationId") String relationId,
                                                              @Query("puid") String puid);

    //获取学习码配置信息
    @GET("apis/right/getHomeConfigByUid.jspx")
    Call<Data<InviteCodeData>> getHomeConfig(@Query(value = "uid") String uid);

    /**
     * Calls the same path as getHomeConfig but sends isDelete instead of uid, and returns LiveData
     * instead of a Call.
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    LiveData<Resource2<Data1<InviteCodeData>>> getHomeConfigByDelete(@Query("isDelete") int isDelete);

    //退出该学习
    @GET("apis/right/quitIncode.jspx")
    LiveData<Resource2<Data>> quitInviteCode(@Query("invitecode") String inviteCode);

    /**
     * verifyInviteCode, this method and verifyInviteCodeWithParams all call the same verify path
     * and differ only in the query values they add. Retrofit drops a query whose value is null, so
     * passing a null func produces the same request as verifyInviteCode.
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCodeByFunc(@Query("invitecode") String inviteCode, @Query("func") String func);

    /**
     * The int queries are always sent because primitives cannot be null, so a zero still appears
     * in the URL, for example mustBindHome=0.
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCodeWithParams(@Query("invitecode") String inviteCode,
                                                                     @Query("loginId") int loginId,
                                                                     @Query("completeValue") int completeValue,
                                                                     @Query("mustBindHome") int mustBindHome,
                                                                     @Query("version") String version);

    // 获取banner轮播图数据
    @GET("apis/banner/getConfigInfoForClient")
    LiveData<Resource2<TData<List<BannerBean>>>> getBannerConfig(@Query("incode") String incode);

    /**
     * Returns a plain Call, so the caller chooses between execute and enqueue; fid is the only
     * form field.
     */
    @FormUrlEncoded
    @POST("siteInter/getSiteType")
    Call<TData<MicroConfig>> getSiteType(@Field("fid") String fid);

    /**
     * The whole ordering travels as one channelSort string, and the reply is a string wrapped in
     * TData.
     */
    @FormUrlEncoded
    @POST("api/v1/channel/setChannelSort")
    LiveData<Resource2<TData<String>>> setChannelSort(@Field("source") String source,
                                                          @Field("uid") String uid,
                                                          @Field("channelSort") String channelSort);

    // 获取首页推荐资源
    @GET("api/v1/recommend/home")
    LiveData<Resource2<RecommendResponse>> getHomeRecommend(@Query("uid") String uid,
                                                            @Query("page") int page,
                                                            @Query("refresh") int refresh,
                                                            @Query("source") String source,
                                                            @Query("timestamp") long timestamp,
                                                            @Query("index") int index,
                                                            @Query("channel") int channelId,
                                                            @Query("sn") String sn);

    /**
     * 根据时间戳获取用户刷新数据
     */
    @GET("api/v1/recommend/timestamp")
    LiveData<Resource2<ResponseData<RefreshData>>> getRecommendByTimestamp(@Query("uid") String uid,
                                                                           @Query("timestamp") long timestamp,
                                                                           @Query("sn") String sn);

    /**
     * getRecommendByTab and getRecommendByRid share this path, but they type tab differently and
     * place rid and tab in a different order. Retrofit writes queries in parameter order, so uid
     * u1, tab t, rid r and enc e give u=u1&tab=t&rid=r&enc=e here. The raw body comes back as a
     * String, so a converter that produces strings is needed.
     */
    @GET("analysis/recommend")
    LiveData<Resource2<String>> getRecommendByTab(@Query("u") String uid,
                                                  @Query("tab") String tab,
                                                  @Query("rid") String rid,
                                                  @Query("enc") String enc);

    /**
     * Here tab is an int, so it is always present, and rid is written before it.
     */
    @GET("analysis/recommend")
    LiveData<Resource2<String>> getRecommendByRid(@Query("u") String uid,
                                                  @Query("rid") String rid,
                                                  @Query("tab") int tab,
                                                  @Query("enc") String enc);


    /**
     * 不感兴趣
     */
    @GET("api/v1/recommend/disinterest")
    LiveData<Resource2<ResponseData>> disinterestRecommend(@Query("uid") String uid,
                                                           @Query("type") int type,
                                                           @Query("id") String id,
                                                           @Query("sn") String sn);


    // 获取广告推荐
    @GET("apis/data/getAdsRecommend")
    LiveData<Resource2<RecommendAdsData>> getAdsRecommend();

    /**
     * Plural path taking several rids in one string; the argument named sign fills the enc query.
     */
    @GET("analysis/recommends")
    LiveData<Resource2<String>> getRecommendsByRids(@Query("u") String uid,
                                                    @Query("rids") String rids,
                                                    @Query("tab") int tab,
                                                    @Query("enc") String sign);

    /**
     * Same path and query names as getRecommendsByRids, but tab is a String and the result is a
     * Call<String> rather than LiveData.
     */
    @GET("analysis/recommends")
    Call<String> getRecommendsByTab(@Query("u") String uid,
                                    @Query("tab") String tab,
                                    @Query("rids") String rids,
                                    @Query("enc") String sign);

    /**
     * Pages by page and size rather than the timestamp and index that getHomeRecommend sends.
     */
    @GET("api/v1/recommend/resource/history")
    LiveData<Resource2<RecommendResponse>> getRecommendHistory(@Query("page") int page,
                                                               @Query("size") int size,
                                                               @Query("source") String source,
                                                               @Query("uid") String uid,
                                                               @Query("sn") String sn);

    // 分频道 获取频道分类列表
    @GET("api/v1/recommend/channel/list")
    LiveData<Resource2<ResponseData<ChannelData>>> getChannelList(@Query("uid") String uid,
                                                                  @Query("source") String source,
                                                                  @Query("timestamp") long timestamp,
                                                                  @Query("sn") String sn);

    // 分频道 获取频道下的资源内容
    @GET("api/v1/channel/getResources")
    LiveData<Resource2<RecommendResponse>> getChannelResources(@Query("uid") String uid,
                                                               @Query("page") int page,
                                                               @Query("size") int size,
                                                               @Query("channelId") int channelId,
                                                               @Query("sort") String sort,
                                                               @Query("source") String source,
                                                               @Query("timestamp") long timestamp,
                                                               @Query("sn") String sn);
    // 分频道 获取频道分类树
    @GET("api/v1/channel/treeDatas")
    LiveData<Resource2<ResponseData<ChannelTypes>>> getChannelTree(@Query("uid") String uid,
                                                                   @Query("source") String source,
                                                                   @Query("timestamp") long timestamp,
                                                                   @Query("sn") String sn);

}
