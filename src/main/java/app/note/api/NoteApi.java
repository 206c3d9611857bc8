/*
 * Declares Retrofit HTTP endpoints for note drafts, adding cooperators, fetching an editor plugin,
 * creating a PPT, and generic GET and POST calls to any URL. Every method returns LiveData
 * wrapping Resource2, so Retrofit needs a matching call adapter on the instance that implements
 * this interface.
 */
package app.note.api;

import androidx.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.to.TData;

import app.net2.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public interface NoteApi {
    /**
     * If used as the Retrofit base URL, the trailing slash is required, because Retrofit rejects
     * base URLs without one and resolves relative paths such as apis/plugin/getPlugin against it.
     */
    String BASE_URL = "https://api.example/";

    /**
     * 编辑笔记
     */
    @FormUrlEncoded
    @POST("apis/draft/uploadNoteDraft")
    LiveData<Resource2<TData<String>>> uploadNoteDraft(@Field("puid") String puid, @Field("cid") String cid, @Field("noteCid") String noteCid,
                                                       @Field("notebookCid") String notebookCid,
                                                       @Field("title") String title, @Field("content") String content,
                                                       @Field("files_url") String folderColumnId, @Field("attachment") String attachment,
                                                       @Field("rtf_content") String rtfContent, @Field("isRtf") int isRtf, @Field("delete") int delete,
                                                       @Field("category") int category, @Field("extension") String extension,
                                                       @Field("isNewNote") int isNewNote, @Field("coopResource") String coopResource, @Field("isCover") int isCover);

    /**
     * 添加协作人员
     */
    @FormUrlEncoded
    @POST("apis/cooperate/addCooperator")
    LiveData<Resource2<TData<String>>> addCooperator(@Field("cid") String ppt, @Field("puids") String puids, @Query("createrPuid") String createrPuid);

    /**
     * Sends pluginVersion and type as query parameters.
     */
    @GET("apis/plugin/getPlugin")
    LiveData<Resource2<Data<EditorUpdateResponse>>> getPlugin(@Query("pluginVersion") String pluginVersion, @Query("type") int type);

    @GET
    LiveData<Resource2<String>> getRequest(@Url String url, @QueryMap Map<String, String> map);

    /**
     * Each map entry becomes one form field. Null keys or values are rejected by Retrofit.
     */
    @POST
    @FormUrlEncoded
    LiveData<Resource2<String>> postRequest(@Url String url, @FieldMap Map<String, String> options);

    /**
     * Unlike postRequest, this method posts to a fixed path.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPT")
    LiveData<Resource2<CreatePptActiveResponse>> createPpt(@FieldMap Map<String, String> options);
}
