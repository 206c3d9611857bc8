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

import http.ApiParam;
import http.FieldParam;
import http.FieldParams;
import http.FormEncoded;
import http.GetRequest;
import http.PostRequest;

import java.util.Map;

/**
 * Declares the special-care endpoints and a few roster and config calls. No base URL is declared
 * here, so the host comes entirely from the client that creates it. getUserUnitListByType posts
 * form fields to apis/roster/getUserUnitList, while ContactsApi issues a GET on the same path. The
 * two are separate declarations and must be kept in step by hand.
 */
public interface CareApi {

    /**
     * 特别关注数据接口
     */
    @GetRequest("apis/fans/getFansList")
    LiveData<Resource2<TDataList<SpecialCareInfo>>> getFansList(
            @ApiParam("tuid") String tuid,
            @ApiParam("lastValue") String lastValue
    );

    /**
     * 编辑特别关注的人
     */
    @GetRequest("apis/fans/editFans")
    LiveData<Resource2<TData<String>>> editFans(
            @ApiParam("tuid") String tuid,
            @ApiParam("ftuid") String ftuid,
            @ApiParam("type") int type);

    /**
     * 当前任用户是否被关注
     */
    @GetRequest("apis/fans/checkFans")
    LiveData<Resource2<TData<ResponseCareUserBean>>> checkFans(@ApiParam("tuid") String tuid,
                                                               @ApiParam("ftuid") String ftuid);

    /**
     * 获取学校老师联系人列表
     */
    @FormEncoded
    @PostRequest("apis/roster/searchRosterUser4Client")
    retrofit2.Call<TMsgList2<TList<ContactPersonInfo>>> searchRosterUsersForClient(@FieldParams Map<String, String> map);

    /**
     * 按类型查询用户所在的单位列表
     */
    @FormEncoded
    @PostRequest("apis/roster/getUserUnitList")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getUserUnitListByType(@FieldParam("puid") String puid,
                                                                   @FieldParam("type") String type);

    /**获取学校的pick服务
     *
     */
    @FormEncoded
    @PostRequest("apis/other/getPickConfig")
    LiveData<Resource2<String>> getPickConfig(
            @FieldParam("appids") String appids, @FieldParam("fid") String fid, @FieldParam("fids") String fids);

}
