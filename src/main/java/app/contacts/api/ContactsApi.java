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

import http.ApiParam;
import http.FieldParam;
import http.FieldParams;
import http.FormEncoded;
import http.GetRequest;
import http.PathParam;
import http.PostRequest;
import http.QueryParams;

import java.util.Map;

/**
 * Declarations for the contacts, department, person-group and follow endpoints. Paths are
 * relative, so each call resolves against whichever base URL the client that builds this interface
 * is given. Methods returning LiveData<Resource2<...>> are observed, while those returning
 * retrofit2.Call must be enqueued or executed by the caller. Several paths are declared twice with
 * different parameter sets, such as apis/user/getSUsers4C and apis/phone/user/getperson. Changing
 * one declaration does not change its twin.
 */
public interface ContactsApi {

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * shared by every implementation. TeachingClassApi repeats this same learn host as its own
     * learnBaseUrl, so a host change has to be made in both places.
     */
    String learnBaseUrl = "https://learn.example/";
    /**
     * Each host ends with "/" so that relative paths such as "apis/dept/getDepts" resolve
     * underneath it. Dropping the slash would make path resolution replace the last host segment.
     */
    String contactsBaseUrl = "https://contactsyd.example/";
    /**
     * This host is not referenced by any method in this interface. It is only meaningful to code
     * that selects a base URL by name.
     */
    String userBaseUrl = "https://useryd.example/";
    /**
     * This is the only base URL here that uses plain http rather than https. Moving it to https
     * changes the scheme for every call routed through it.
     */
    String ansBaseUrl = "http://uc1-ans.example/";

    /**
     * This is the base for organisation-structure requests, kept separate from contactsBaseUrl so
     * that structure endpoints can point at their own host.
     */
    String structureBaseUrl = "https://structureyd.example/";

    /**
     * 按关键字和分组搜索学校人员
     */
    @GetRequest("apis/user/getperson")
    retrofit2.Call<TDataList<String>> searchPersons(
            @ApiParam("fid") String fid,
            @ApiParam("keyword") String keyWord,
            @ApiParam("group1") String group1,
            @ApiParam("group2") String group2,
            @ApiParam("group3") String group3,
            @ApiParam("group4") String group4,
            @ApiParam("group5") String group5,
            @ApiParam("offset") String offset,
            @ApiParam("limit") String limit
    );
    /**
     * 查询用户所在的学校情况（多身份）
     */
    @GetRequest("apis/roster/getUserUnitList")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getUserUnitList(@ApiParam("puid") String puid);

    /**
     * 查询用户所在的学校情况（多身份）
     */
    @GetRequest("apis/phone/roster/getuserunitlist")
    retrofit2.Call<TMsgList<MultipleUnitsInfo>> getPhoneUserUnits(@ApiParam("userid") String userid);

    /**
     * 获取组织部门列表
     */
    @FormEncoded
    @PostRequest("apis/dept/getDepts")
    retrofit2.Call<TMsgList2<ListContactsDepartmentInfo>> getDepartments(@FieldParams Map<String, String> map);

    /**
     * 获取组织部门子列表
     */
    @FormEncoded
    @PostRequest("apis/dept/getChildDepts4Client")
    retrofit2.Call<TMsgList2<TList<ContactsDepartmentInfo>>> getChildDepartmentsForClient(@FieldParams Map<String, String> map);

    /**
     * 获取组织部门子列表
     */
    @FormEncoded
    @PostRequest("apis/dept/getChildDepts4Server")
    retrofit2.Call<TMsgList<ContactsDepartmentInfo>> getChildDepartmentsForServer(@FieldParams Map<String, String> map);

    /**
     * 获取学校联系人列表
     */
    @FormEncoded
    @PostRequest("apis/roster/getUsers")
    retrofit2.Call<TMsgList<ContactPersonInfo>> getRosterUsers(@FieldParams Map<String, String> map);

    /**
     * 获取[新]学校联系人列表
     */
    @FormEncoded
    @PostRequest("v2apis/roster/getUsers")
    retrofit2.Call<TMsgList<ContactPersonInfo>> getRosterUsersV2(@FieldParams Map<String, String> map);

    /**
     * 获取组织部门下联系人
     */
    @FormEncoded
    @PostRequest("apis/user/getSubDeptUserInfinite")
    retrofit2.Call<TMsgList2<TList<ContactPersonInfo>>> getSubDeptUsers(@FieldParams Map<String, String> map);

    /**
     * 获取学校联系人列表
     */
    @FormEncoded
    @PostRequest("apis/roster/getUsers4Client")
    retrofit2.Call<TData<TList<ContactPersonInfo>>> getRosterUsersForClient(@FieldParams Map<String, String> map);

    /**
     * 对联系人进行分组
     *
     * @param tid    教师id号
     * @param gid    分组id号
     * @param puids  学生puid，逗号分隔
     * @param tids   老师tid，逗号分隔（超星用户）
     */
    @FormEncoded
    @PostRequest("apis/persongroup/addUser2PersonGroupV2")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addUsersToPersonGroup(@FieldParam("tid") String tid,
                                                                            @FieldParam("puid") String puid,
                                                                            @FieldParam("gid") String gid,
                                                                            @FieldParam("puids") String puids,
                                                                            @FieldParam("tids") String tids);

    /**
     * 添加分组
     *
     * @param tid  教师id号
     * @param puid 学校统一认证用户id号
     * @param name 分组名称
     * @return 新建的分组
     */
    @FormEncoded
    @PostRequest("apis/persongroup/addPersonGroup")
    LiveData<Resource2<TData<PersonGroup>>> addPersonGroup(@FieldParam("tid") String tid,
                                                           @FieldParam("puid") String puid,
                                                           @FieldParam("name") String name);

    /**
     * 修改分组名称
     */
    @FormEncoded
    @PostRequest("apis/persongroup/updatePersonGroup")
    LiveData<Resource2<TData<String>>> renamePersonGroup(@FieldParam("tid") String tid,
                                                         @FieldParam("puid") String puid,
                                                         @FieldParam("gid") String gid,
                                                         @FieldParam("name") String name);

    /**
     * 修改分组顺序（包含系统默认分组）
     *
     * @param gids 按新的顺序排列的分组id号，逗号分隔
     */
    @FormEncoded
    @PostRequest("apis/persongroup/updatePersonGroupNorder")
    LiveData<Resource2<TData<String>>> updatePersonGroupOrder(@FieldParam("tid") String tid,
                                                              @FieldParam("puid") String puid,
                                                              @FieldParam("gids") String gids);

    /**
     * 删除分组
     */
    @FormEncoded
    @PostRequest("apis/persongroup/deletePersonGroup")
    LiveData<Resource2<TData<String>>> deletePersonGroup(@FieldParam("tid") String tid,
                                                         @FieldParam("puid") String puid,
                                                         @FieldParam("gid") String gid,
                                                         @FieldParam("gids") String pids);

    /**
     * 获取分组列表
     */
    @GetRequest("apis/persongroup/getPersonGroup")
    LiveData<Resource2<TDataList<PersonGroup>>> getPersonGroups(
            @ApiParam("tid") String tid,
            @ApiParam("puid") String puid,
            @ApiParam("page") int page,
            @ApiParam("pageSize") int pageSize);

    /**
     * 获取分组下的联系人
     */
    @GetRequest("apis/persongroup/getPersonUserGroup")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getPersonUserGroup(
            @ApiParam("tid") String tid,
            @ApiParam("puid") String puid,
            @ApiParam("page") int page,
            @ApiParam("pageSize") int pageSize);

    /**
     * 获取联系人列表
     */
    @FormEncoded
    @PostRequest("apis/user/getUsers4C")
    LiveData<Resource2<TDataListNew<ContactPersonInfo>>> getUsersForC(
            @ApiParam("__cx_event") String event,
            @FieldParam("puid") String puid,
            @FieldParam("tuids") String tuids,
            @FieldParam("puids") String puids);

    /**
     * 获取老师联系人列表
     *
     * @param tuids tuid逗号分隔
     */
    @FormEncoded
    @PostRequest("apis/user/getUsers4C")
    LiveData<Resource2<TDataListNew<ContactPersonInfo>>> getUsersForCByUids(@FieldParam("puid") String puid,
                                                                            @FieldParam("tuids") String tuids,
                                                                            @FieldParam("puids") String puids);

    /**
     * 获取老师联系人列表
     */
    @FormEncoded
    @PostRequest("v2apis/user/getUser4C")
    LiveData<Resource2<TMsgList<ContactPersonInfo>>> getUserForC(
            @FieldParam("uid") String uid,
            @FieldParam("puid") String puid);

    /**
     * 获取老师联系人信息
     */
    @GetRequest("apis/user/getUser")
    LiveData<Resource2<TMsg<ContactPersonInfo>>> getUser(
            @ApiParam("myPuid") String myPuid,
            @ApiParam("puid") String puid,
            @ApiParam("uid") String uid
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
    @FormEncoded
    @PostRequest("apis/friend/addUserFollow")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addFollowUser(
            @FieldParam("uid") String uid,
            @FieldParam("puid") String puid,
            @FieldParam("followedUid") String followedUid,
            @FieldParam("followedPuid") String followedPuid,
            @FieldParam("gids") String gids,
            @FieldParam("alias") String alias);

    /**
     * 删除联系人
     */
    @GetRequest("apis/friend/delUserFollowV2")
    LiveData<Resource2<TData<String>>> deleteFollowUser(
            @ApiParam("uid") String uid,
            @ApiParam("puid") String puid,
            @ApiParam("followedUid") String followedUid,
            @ApiParam("followedPuid") String followedPuid
    );

    /**
     * 将联系人移到分组
     */
    @FormEncoded
    @PostRequest("apis/persongroup/changeUser2UserFriendGroup")
    LiveData<Resource2<TData<String>>> changeFriendGroup(
            @FieldParam("tid") String tid,
            @FieldParam("puid") String puid,
            @FieldParam("ogid") String ogid,
            @FieldParam("gid") String gid,
            @FieldParam("tids") String tids,
            @FieldParam("puids") String puids);

    /**
     * 从部门下删除联系人
     *
     * @param dpeptid   部门id
     */
    @FormEncoded
    @PostRequest("apis/dept/deleteUserDept")
    retrofit2.Call<TMsg<String>> deleteUserFromDept(@ApiParam("deptid") String dpeptid,
                                                    @FieldParams Map<String,String> map);

    /**
     * 从分组移除联系人
     */
    @FormEncoded
    @PostRequest("apis/persongroup/deleteUserFromPersonGroup")
    LiveData<Resource2<TDataList<String>>> removeUsersFromPersonGroup(
            @FieldParam("tid") String tid,
            @FieldParam("puid") String puid,
            @FieldParam("gid") String gid,
            @FieldParam("tids") String tids,
            @FieldParam("puids") String puids);

    /**
     * 获取组织架构
     */
    @GetRequest("apis/structure/getStructures")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getStructures(@ApiParam("fid") String fid,
                                                                       @ApiParam("puid") String puid);

    /**
     * 邀请学校成员
     */
    @GetRequest("apis/service/sendInviteMsg")
    retrofit2.Call<TMsg<String>> sendInviteMessage(@ApiParam("uid") String uid,
                                             @ApiParam("phone") String phone,
                                             @ApiParam("email") String email);

    /**
     * 从组织架构搜索联系人
     */
    @FormEncoded
    @PostRequest("apis/roster/searchRosterUser")
    retrofit2.Call<TMsgList2<TList<ContactPersonInfo>>> searchRosterUsers(@FieldParams Map<String, String> map);

    /**
     * 获取手机通讯录
     */
    @GetRequest("apis/phone/user/getperson")
    retrofit2.Call<TDataList<String>> searchPhonePersons(@ApiParam("fid") String fid,
                                                         @ApiParam("keyword") String keyword,
                                                         @ApiParam("offset") String offset,
                                                         @ApiParam("limit") String limit);

    /**
     * 获取手机通讯录
     */
    @GetRequest("apis/phone/user/getperson")
    retrofit2.Call<TDataList<String>> searchPhonePersonsWithParams(@ApiParam("fid") String fid,
                                                                   @ApiParam("offset") String offset,
                                                                   @ApiParam("limit") String limit,
                                                                   @QueryParams Map<String, String> map);

    /**
     * 获取关注的联系人列表（分页获取）
     */
    @GetRequest("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowersPage(
            @ApiParam("isfollower") int is_follow,
            @ApiParam("topsign") int top,
            @ApiParam("page") int page,
            @ApiParam("pageSize") int pageSize
    );

    /**
     * This hits the same path as getFollowersPage and only adds isPull, which carries the
     * firstLoad argument. Callers that need the isPull flag must use this overload, because the
     * other one never sends it.
     */
    @GetRequest("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowers(
            @ApiParam("isfollower") int is_follow,
            @ApiParam("topsign") int top,
            @ApiParam("page") int page,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("isPull") int firstLoad
    );

    /**
     * 调用 apis/dept/ 下由 url 指定的接口
     */
    @PostRequest("apis/dept/{url}")
    LiveData<Resource2<TData<String>>> getDeptByUrl(
            @PathParam("url") String url
            , @ApiParam(value = "name", encoded = true) String name
            , @QueryParams Map<String, String> params);

    /**
     * 获取单位部门的最后更新时间
     */
    @PostRequest("apis/dept/getLastUpdatetimeInUnitDept")
    LiveData<Resource2<TData<String>>> getLastUpdateTimeInUnitDept(@ApiParam("fid") String fid,
                                                                   @ApiParam("puid") String puid);

    /**
     * 查询学校部门
     */
    @GetRequest("apis/phone/user/getuserdepts")
    LiveData<Resource2<String>>getUserDepts(@ApiParam("fid") String fid,
                                                           @ApiParam("userid") String userid,
                                                           @ApiParam("group") String group);


    /**
     * 创建班级 学校下组织架构的邀请码
     */
    @GetRequest("apis/dept/createDeptIncode")
    retrofit2.Call<TData<CreateDeptData.Deptconfig>> createDeptInviteCode(@ApiParam("deptid") String deptid);

    /**
     * 关闭班级 学校下组织架构的邀请码
     */

    @GetRequest("apis/dept/closeDeptIncode")
    retrofit2.Call<TData<CreateDeptData.Deptconfig>> closeDeptInviteCode(@ApiParam("deptid") String deptid);

    /**
     * 删除班级 学校下的组织架构
     */

    @GetRequest("apis/dept/deleteDept")
    retrofit2.Call<TMsg<String>> deleteDept(@ApiParam("deptid") String deptid);

}
