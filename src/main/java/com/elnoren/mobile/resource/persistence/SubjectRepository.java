/*
 * Wraps course and chapter endpoints of CourseApi, with each method building a Retrofit instance
 * and returning its LiveData of Resource2. Most calls pass the API result straight through.
 * uploadResource and submitResource instead install a ResponseConverter that stores the raw body
 * in a SubjectResponse and has parseSubjectResponse fill in result, data or errorMsg from it. Some
 * methods use a token-carrying Retrofit and others a plain one, and the class holds no fields.
 */
package com.elnoren.mobile.resource.persistence;

import androidx.lifecycle.LiveData;

import app.api4.CourseApi;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;
import com.gartetor.util.StringUtils3;

import network.ResponseConverter;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectRepository {
    public SubjectRepository() {

    }

    public LiveData<Resource2<SubjectList>> fetchSubject(String id) {
        // The id is placed by %s into a fixed field-selection query that asks for nested knowledge
        // and card fields, and the whole URL string is handed to getSubjectList.
        String url = String.format("https://courses.example/gas/course?id=%s&fields=id,name,mappingcourseid,imageurl,teacherfactor,unfinishedJobcount,jobcount,state,knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,card.fields(id,title,cardorder,knowledgeid))&view=json", id);
        return RetrofitProvider.createRetrofit("https://courses.example/").create(CourseApi.class).getSubjectList(url);
    }

    /**
     * A static bridge that lets the anonymous converters call parseSubjectResponse on the
     * enclosing instance passed in.
     */
    public static void handleSubjectResponse(SubjectRepository subjectRepository, SubjectResponse<Resource> besource) {
        subjectRepository.parseSubjectResponse(besource);
    }

    public LiveData<Resource2<SubjectResponse<Resource>>> uploadResource(MultipartBody params) {
        return RetrofitProvider.createRetrofitBuilderWithToken().setJsonConverter(new ResponseConverter<SubjectResponse<Resource>>() {
            @Override
            public SubjectResponse<Resource> convert(ResponseBody responseBody) throws IOException {
                // The body can be read only once, so it is kept as raw data first;
                // handleSubjectResponse must run after setRawData because parsing reads
                // getRawData.
                String data = responseBody.string();
                SubjectResponse<Resource> besource = new SubjectResponse<Resource>();
                besource.setRawData(data);
                handleSubjectResponse(SubjectRepository.this, besource);
                return besource;
            }
        }).build("https://courses.example/").create(CourseApi.class).createCourse(params);
    }

    public LiveData<Resource2<SubjectResponse>> fetchSubjectRecord(MultipartBody params) {
        // A token Retrofit is used, and the untyped SubjectResponse is returned with no converter
        // or post-processing.
        return RetrofitProvider.createTokenRetrofit("https://files.example/").create(CourseApi.class).addOrUpdateFolder(params);
    }

    public LiveData<Resource2<SubjectResponse<Resource>>> submitResource(MultipartBody params) {
        // Uses the same converter as uploadResource; only the endpoint differs, createCourseByNote
        // instead of createCourse.
        return RetrofitProvider.createRetrofitBuilderWithToken().setJsonConverter(new ResponseConverter<SubjectResponse<Resource>>() {
            @Override
            public SubjectResponse<Resource> convert(ResponseBody responseBody) throws IOException {
                String data = responseBody.string();
                SubjectResponse<Resource> besource = new SubjectResponse<Resource>();
                besource.setRawData(data);
                handleSubjectResponse(SubjectRepository.this, besource);
                return besource;
            }
        }).build("https://courses.example/").create(CourseApi.class).createCourseByNote(params);
    }

    public LiveData<Resource2<SubjectResponse>> fetchSubjectNode(String subjectId, String nodeId) {
        // A plain Retrofit without token is used, and both ids go straight to the deleteChapter
        // endpoint.
        return RetrofitProvider.createRetrofit("https://courses.example/").create(CourseApi.class).deleteChapter(subjectId, nodeId);
    }

    public LiveData<Resource2<String>> checkResource(String uid, String key, String cataid) {
        // A token Retrofit is used, and the response arrives as a raw String with no parsing here.
        return RetrofitProvider.createTokenRetrofit("https://hub.example/").create(CourseApi.class).getOperLogSection(uid, key, cataid);
    }

    public LiveData<Resource2<SubjectResponse2>> fetchSubjectData(MultipartBody part) {
        // A plain Retrofit without token is used, and the multipart body goes unchanged to
        // importZtChapter.
        return RetrofitProvider.createRetrofit("https://courses.example/").create(CourseApi.class).importZtChapter(part);
    }

    public LiveData<Resource2<String>> fetchStringResult(MultipartBody part) {
        // A token Retrofit is used, and the insertChapter reply is left as an unparsed String.
        return RetrofitProvider.createTokenRetrofit("https://courses.example/").create(CourseApi.class).insertChapter(part);
    }

    /**
     * Empty raw data leaves the response untouched. Result 1 stores the result and deserialises
     * the whole body, not a nested field, into Resource with Gson. Any other value, e.g. 0, stores
     * that value with errorMsg. A JSONException is only printed, leaving the fields unset.
     */
    public final void parseSubjectResponse(SubjectResponse<Resource> besource) {
        String data = besource.getRawData();
        try {
            if (StringUtils3.isEmpty(data)) {
                return;
            }
            JSONObject jo = new JSONObject(data);
            // optInt gives 0 when result is missing, which takes the error branch.
            int result = jo.optInt("result");
            if (result == 1) {
                besource.setResult(result);
                Resource resource = GsonHolder.gson().fromJson(data, Resource.class);
                besource.setData(resource);
            } else {
                besource.setResult(result);
                besource.setErrorMsg(jo.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LiveData<Resource2<SubjectResponse2>> submitSubjectForm(MultipartBody formBody) {
        // A plain Retrofit without token is used, and the addNoteResource reply is returned as a
        // SubjectResponse2.
        return RetrofitProvider.createRetrofit("https://courses.example/").create(CourseApi.class).addNoteResource(formBody);
    }

    public LiveData<Resource2<SubjectResponse>> fetchSubjectList(MultipartBody formBody) {
        // A plain Retrofit without token is used, and the sortChapter reply is passed through as
        // an untyped SubjectResponse.
        return RetrofitProvider.createRetrofit("https://courses.example/").create(CourseApi.class).sortChapter(formBody);
    }

    public LiveData<Resource2<String>> fetchSubjectString(MultipartBody formBody) {
        // A plain Retrofit without token is used, and the uploadFile reply is returned as a raw
        // String.
        return RetrofitProvider.createRetrofit("https://courses.example/").create(CourseApi.class).uploadFile(formBody);
    }
}
