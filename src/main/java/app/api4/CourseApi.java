/*
 * Declares Retrofit endpoints for course and chapter editing, file upload, resource import, note
 * lists and subject lists. Every method returns a LiveData wrapping Resource2, so the Retrofit
 * instance that builds this interface needs a call adapter that produces LiveData. Relative paths
 * resolve against that instance's base URL. The string constants are host roots plus one URL
 * template for callers. Every POST method takes a MultipartBody built by the caller, which
 * Retrofit sends as the request body without conversion.
 */
package app.api4;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;
import com.gartetor.to.TDataList;

import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import okhttp3.MultipartBody;

public interface CourseApi {

    String NOTE_URL = "https://noteyd.edu-platform.example/";
    String MOOC_API_URL = "https://mooc1-api.edu-platform.example/";
    String YZ_URL = "https://yz4.edu-platform.example/";
    String APPS_URL = "https://apps.edu-platform.example/";
    /**
     * Template with one %s slot for the course id, used as String.format(COURSE_DETAIL_URL,
     * courseId). It asks for the course fields plus nested knowledge nodes and their cards,
     * returned as JSON.
     */
    String COURSE_DETAIL_URL = "https://mooc1-api.edu-platform.example/gas/course?id=%s&fields=id,name,mappingcourseid,imageurl,teacherfactor,unfinishedJobcount,jobcount,state,knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,card.fields(id,title,cardorder,knowledgeid))&view=json";

    @POST("phone/uploadfile")
    LiveData<Resource2<String>> uploadFile(@Body MultipartBody body);

    @POST("edit/phone/insertnewchapter")
    LiveData<Resource2<String>> insertChapter(@Body MultipartBody body);

    @POST("phone/data/import-ztchapter-zt")
    LiveData<Resource2<SubjectResponse2>> importZtChapter(@Body MultipartBody body);

    @GET("apis/log/getUserOperLogSection.jspx")
    LiveData<Resource2<String>> getOperLogSection(
            @Query("uid") String uid,
            @Query("key") String key,
            @Query("cataid") String cataid);

    @POST("phone/coursecontroller/createbynote")
    LiveData<Resource2<SubjectResponse<Resource>>> createCourseByNote(@Body MultipartBody body);

    @POST("phone/coursecontroller/create")
    LiveData<Resource2<SubjectResponse<Resource>>> createCourse(@Body MultipartBody body);

    @POST("phone/edit/sortchapter")
    LiveData<Resource2<SubjectResponse>> sortChapter(@Body MultipartBody body);

    @POST("selfBuiltProject/addOrUpdateFolder")
    LiveData<Resource2<SubjectResponse>> addOrUpdateFolder(@Body MultipartBody body);

    /**
     * Deletion goes through GET with both ids as query parameters, and the value passed as
     * rigthids is sent under the nodeid key.
     */
    @GET("edit/deletechapter")
    LiveData<Resource2<SubjectResponse>> deleteChapter(
            @Query("courseid") String courseId,
            @Query("nodeid") String rigthids);

    @POST("phone/data/addnoteresource")
    LiveData<Resource2<SubjectResponse2>> addNoteResource(@Body MultipartBody body);

    @GET("apis/note_note/getNoteList2")
    LiveData<Resource2<TDataList<NoteInfo>>> getNoteList(
            @Query("puid") String uid,
            @Query("notebookCid") String notebookCid);

    @GET
    LiveData<Resource2<SubjectList>> getSubjectList(
            @Url String url);
}
