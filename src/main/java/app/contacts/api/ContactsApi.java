/*
 * Declares the Retrofit service for contacts: searching school or phone directories, reading a
 * user's units, departments and structures, managing person groups and their members, following
 * and unfollowing contacts, and creating, closing or deleting department invite codes and
 * departments. Methods returning retrofit2.Call are run by the caller through execute or enqueue,
 * while those returning LiveData<Resource2<...>> rely on a call adapter registered on the Retrofit
 * instance. Paths are relative, so the host comes from that instance's base URL. Several endpoints
 * take lists of ids packed into a single string, such as tids, puids and gids.
 */
package app.contacts.api;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;

import retrofit2.http.Query;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ContactsApi {

    /**
     * Interface fields are implicitly public static final, so each base URL here is a compile-time
     * constant. Each value ends with a slash, which Retrofit requires of a base URL so that the
     * relative paths below resolve under it rather than replacing its last segment.
     */
    String learnBaseUrl = "https://learn.example/";
    /**
     * Same form as learnBaseUrl: a host with a trailing slash, usable as a Retrofit base URL.
     */
    String contactsBaseUrl = "https://contactsyd.example/";
    /**
     * Nothing in this interface picks one base URL over another; the choice is made when the
     * Retrofit instance that implements it is built.
     */
    String userBaseUrl = "https://useryd.example/";
    /**
     * Like the constants above, a trailing-slash base URL held as a compile-time constant.
     */
    String ansBaseUrl = "https://uc1-ans.example/";

    /**
     * Another trailing-slash base URL; no method in this interface refers to it directly.
     */
    String structureBaseUrl = "https://structureyd.example/";

    /**
     * 按关键字和分组搜索学校人员
     */
    @GET("apis/user/getperson")
    retrofit2.Call<TDataList<String>> searchPersons(
            @Query("fid") String fid,
            @Query("keyword") String keyWord,
            @Query("group1") String group1,
            @Query("group2") String group2,
            @Query("group3") String group3,
            @Query("group4") String group4,
            @Query("group5") String group5,
            @Query("offset") String offset,
            @Query("limit") String limit
    );
    /**
     * 查询用户所在的学校情况（多身份）
     */
    @GET("apis/roster/getUserUnitList")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getUserUnitList(@Query("puid") String puid);

    /**
     * 查询用户所在的学校情况（多身份）
     */
    @GET("apis/phone/roster/getuserunitlist")
    retrofit2.Call<TMsgList<MultipleUnitsInfo>> getPhoneUserUnits(@Query("userid") String userid);

    /**
     * 获取组织部门列表
     */
    @FormUrlEncoded
    @POST("apis/dept/getDepts")
    retrofit2.Call<TMsgList2<ListContactsDepartmentInfo>> getDepartments(@FieldMap Map<String, String> map);

    /**
     * 获取组织部门子列表
     */
    @FormUrlEncoded
    @POST("apis/dept/getChildDepts4Client")
    retrofit2.Call<TMsgList2<TList<ContactsDepartmentInfo>>> getChildDepartmentsForClient(@FieldMap Map<String, String> map);

    /**
     * 获取组织部门子列表
     */
    @FormUrlEncoded
    @POST("apis/dept/getChildDepts4Server")
    retrofit2.Call<TMsgList<ContactsDepartmentInfo>> getChildDepartmentsForServer(@FieldMap Map<String, String> map);

    /**
     * 获取学校联系人列表
     */
    @FormUrlEncoded
    @POST("apis/roster/getUsers")
    retrofit2.Call<TMsgList<ContactPersonInfo>> getRosterUsers(@FieldMap Map<String, String> map);

    /**
     * 获取[新]学校联系人列表
     */
    @FormUrlEncoded
    @POST("v2apis/roster/getUsers")
    retrofit2.Call<TMsgList<ContactPersonInfo>> getRosterUsersV2(@FieldMap Map<String, String> map);

    /**
     * 获取组织部门下联系人
     */
    @FormUrlEncoded
    @POST("apis/user/getSubDeptUserInfinite")
    retrofit2.Call<TMsgList2<TList<ContactPersonInfo>>> getSubDeptUsers(@FieldMap Map<String, String> map);

    /**
     * 获取学校联系人列表
     */
    @FormUrlEncoded
    @POST("apis/roster/getUsers4Client")
    retrofit2.Call<TData<TList<ContactPersonInfo>>> getRosterUsersForClient(@FieldMap Map<String, String> map);

    /**
     * 对联系人进行分组
     *
     * @param tid    教师id号
     * @param gid    分组id号
     * @param puids  学生puid，逗号分隔
     * @param tids   老师tid，逗号分隔（超星用户）
     */
    @FormUrlEncoded
    @POST("apis/persongroup/addUser2PersonGroupV2")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addUsersToPersonGroup(@Field("tid") String tid,
                                                                            @Field("puid") String puid,
                                                                            @Field("gid") String gid,
                                                                            @Field("puids") String puids,
                                                                            @Field("tids") String tids);

    /**
     * 添加分组
     *
     * @param tid  教师id号
     * @param puid 学校统一认证用户id号
     * @param name 分组名称
     * @return 新建的分组
     */
    @FormUrlEncoded
    @POST("apis/persongroup/addPersonGroup")
    LiveData<Resource2<TData<PersonGroup>>> addPersonGroup(@Field("tid") String tid,
                                                           @Field("puid") String puid,
                                                           @Field("name") String name);

    /**
     * 修改分组名称
     */
    @FormUrlEncoded
    @POST("apis/persongroup/updatePersonGroup")
    LiveData<Resource2<TData<String>>> renamePersonGroup(@Field("tid") String tid,
                                                         @Field("puid") String puid,
                                                         @Field("gid") String gid,
                                                         @Field("name") String name);

    /**
     * 修改分组顺序（包含系统默认分组）
     *
     * @param gids 按新的顺序排列的分组id号，逗号分隔
     */
    @FormUrlEncoded
    @POST("apis/persongroup/updatePersonGroupNorder")
    LiveData<Resource2<TData<String>>> updatePersonGroupOrder(@Field("tid") String tid,
                                                              @Field("puid") String puid,
                                                              @Field("gids") String gids);

    /**
     * 删除分组
     */
    @FormUrlEncoded
    @POST("apis/persongroup/deletePersonGroup")
    LiveData<Resource2<TData<String>>> deletePersonGroup(@Field("tid") String tid,
                                                         @Field("puid") String puid,
                                                         @Field("gid") String gid,
                                                         @Field("gids") String pids);

    /**
     * 获取分组列表
     */
    @GET("apis/persongroup/getPersonGroup")
    LiveData<Resource2<TDataList<PersonGroup>>> getPersonGroups(
            @Query("tid") String tid,
            @Query("puid") String puid,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    /**
     * 获取分组下的联系人
     */
    @GET("apis/persongroup/getPersonUserGroup")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getPersonUserGroup(
            @Query("tid") String tid,
            @Query("puid") String puid,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    /**
     * 获取联系人列表
     */
    @FormUrlEncoded
    @POST("apis/user/getUsers4C")
    LiveData<Resource2<TDataListNew<ContactPersonInfo>>> getUsersForC(
            @Query("__cx_event") String event,
            @Field("puid") String puid,
            @Field("tuids") String tuids,
            @Field("puids") String puids);

    /**
     * 获取老师联系人列表
     *
     * @param tuids tuid逗号分隔
     */
    @FormUrlEncoded
    @POST("apis/user/getUsers4C")
    LiveData<Resource2<TDataListNew<ContactPersonInfo>>> getUsersForCByUids(@Field("puid") String puid,
                                                                            @Field("tuids") String tuids,
                                                                            @Field("puids") String puids);

    /**
     * 获取老师联系人列表
     */
    @FormUrlEncoded
    @POST("v2apis/user/getUser4C")
    LiveData<Resource2<TMsgList<ContactPersonInfo>>> getUserForC(
            @Field("uid") String uid,
            @Field("puid") String puid);

    /**
     * 获取老师联系人信息
     */
    @GET("apis/user/getUser")
    LiveData<Resource2<TMsg<ContactPersonInfo>>> getUser(
            @Query("myPuid") String myPuid,
            @Query("puid") String puid,
            @Query("uid") String uid
    );

    /**
     * 添加联系人
     *
     * @param uid          用户id
     * @param puid         单位puid
     * @param followedUid  要添加的人的id
     * @param followedPuid 要添加的人的puid
     * @param gids         分组的id，逗号分隔
     * @param alias        别名
     */
    @FormUrlEncoded
    @POST("apis/friend/addUserFollow")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addFollowUser(
            @Field("uid") String uid,
            @Field("puid") String puid,
            @Field("followedUid") String followedUid,
            @Field("followedPuid") String followedPuid,
            @Field("gids") String gids,
            @Field("alias") String alias);

    /**
     * 删除联系人
     */
    @GET("apis/friend/delUserFollowV2")
    LiveData<Resource2<TData<String>>> deleteFollowUser(
            @Query("uid") String uid,
            @Query("puid") String puid,
            @Query("followedUid") String followedUid,
            @Query("followedPuid") String followedPuid
    );

    /**
     * 将联系人移到分组
     */
    @FormUrlEncoded
    @POST("apis/persongroup/changeUser2UserFriendGroup")
    LiveData<Resource2<TData<String>>> changeFriendGroup(
            @Field("tid") String tid,
            @Field("puid") String puid,
            @Field("ogid") String ogid,
            @Field("gid") String gid,
            @Field("tids") String tids,
            @Field("puids") String puids);

    /**
     * 从部门下删除联系人
     *
     * @param dpeptid   部门id
     */
    @FormUrlEncoded
    @POST("apis/dept/deleteUserDept")
    retrofit2.Call<TMsg<String>> deleteUserFromDept(@Query("deptid") String dpeptid,
                                                    @FieldMap Map<String,String> map);

    /**
     * 从分组移除联系人
     */
    @FormUrlEncoded
    @POST("apis/persongroup/deleteUserFromPersonGroup")
    LiveData<Resource2<TDataList<String>>> removeUsersFromPersonGroup(
            @Field("tid") String tid,
            @Field("puid") String puid,
            @Field("gid") String gid,
            @Field("tids") String tids,
            @Field("puids") String puids);

    /**
     * 获取组织架构
     */
    @GET("apis/structure/getStructures")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getStructures(@Query("fid") String fid,
                                                                       @Query("puid") String puid);

    /**
     * 邀请学校成员
     */
    @GET("apis/service/sendInviteMsg")
    retrofit2.Call<TMsg<String>> sendInviteMessage(@Query("uid") String uid,
                                             @Query("phone") String phone,
                                             @Query("email") String email);

    /**
     * 从组织架构搜索联系人
     */
    @FormUrlEncoded
    @POST("apis/roster/searchRosterUser")
    retrofit2.Call<TMsgList2<TList<ContactPersonInfo>>> searchRosterUsers(@FieldMap Map<String, String> map);

    /**
     * 获取手机通讯录
     */
    @GET("apis/phone/user/getperson")
    retrofit2.Call<TDataList<String>> searchPhonePersons(@Query("fid") String fid,
                                                         @Query("keyword") String keyword,
                                                         @Query("offset") String offset,
                                                         @Query("limit") String limit);

    /**
     * 获取手机通讯录
     */
    @GET("apis/phone/user/getperson")
    retrofit2.Call<TDataList<String>> searchPhonePersonsWithParams(@Query("fid") String fid,
                                                                   @Query("offset") String offset,
                                                                   @Query("limit") String limit,
                                                                   @QueryMap Map<String, String> map);

    /**
     * 获取关注的联系人列表（分页获取）
     */
    @GET("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowersPage(
            @Query("isfollower") int is_follow,
            @Query("topsign") int top,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    /**
     * Hits the same endpoint as getFollowersPage with the same four query parameters plus isPull,
     * taken from firstLoad. The Java names differ from the wire names, so is_follow is sent as
     * isfollower and top as topsign. Because all five are primitive ints, none can be omitted:
     * every call sends each parameter, zero values included.
     */
    @GET("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowers(
            @Query("isfollower") int is_follow,
            @Query("topsign") int top,
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("isPull") int firstLoad
    );

    /**
     * 调用 apis/dept/ 下由 url 指定的接口
     */
    @POST("apis/dept/{url}")
    LiveData<Resource2<TData<String>>> getDeptByUrl(
            @Path("url") String url
            , @Query(value = "name", encoded = true) String name
            , @QueryMap Map<String, String> params);

    /**
     * 获取单位部门的最后更新时间
     */
    @POST("apis/dept/getLastUpdatetimeInUnitDept")
    LiveData<Resource2<TData<String>>> getLastUpdateTimeInUnitDept(@Query("fid") String fid,
                                                                   @Query("puid") String puid);

    /**
     * 查询学校部门
     */
    @GET("apis/phone/user/getuserdepts")
    LiveData<Resource2<String>>getUserDepts(@Query("fid") String fid,
                                                           @Query("userid") String userid,
                                                           @Query("group") String group);


    /**
     * 创建班级 学校下组织架构的邀请码
     */
    @GET("apis/dept/createDeptIncode")
    retrofit2.Call<TData<CreateDeptData.Deptconfig>> createDeptInviteCode(@Query("deptid") String deptid);

    /**
     * 关闭班级 学校下组织架构的邀请码
     */

    @GET("apis/dept/closeDeptIncode")
    retrofit2.Call<TData<CreateDeptData.Deptconfig>> closeDeptInviteCode(@Query("deptid") String deptid);

    /**
     * 删除班级 学校下的组织架构
     */

    @GET("apis/dept/deleteDept")
    retrofit2.Call<TMsg<String>> deleteDept(@Query("deptid") String deptid);


    /**
     * Returns the ids of members in a person group as strings. Here tids comes before puids, while
     * getPersonsInGroup below takes puids before tids; both are Strings, so swapping them compiles
     * but sends each list under the other name. Passing null for either list leaves it out of the
     * query.
     */
    @GET("apis/persongroup/getPersonGroupUserIds")
    LiveData<Resource2<TDataList<String>>> getGroupMemberIds(@Query("tid") String tid,
                                                             @Query("puid") String puid,
                                                             @Query("gid") String gid,
                                                             @Query("tids") String tids,
                                                             @Query("puids") String puids);

    /**
     * Fetches full ContactPersonInfo records for a group, where getGroupMemberIds gives only ids,
     * using the same tid, puid and gid values. Java arguments are positional, so callers moving
     * between the two methods must follow the puids-then-tids order.
     */
    @GET("apis/persongroup/getPersonGroupUsers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getPersonsInGroup(@Query("tid") String tid,
                                                                        @Query("puid") String puid,
                                                                        @Query("gid") String gid,
                                                                        @Query("puids") String puids,
                                                                        @Query("tids") String tids);
}
