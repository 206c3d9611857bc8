/*
 * Retrofit interface with one form-encoded POST that submits chapter data for a course and class.
 * The reply is a Result wrapped in Resource2 and LiveData.
 */
package api.service;

import androidx.lifecycle.LiveData;

import com.gartetor.loader.Result;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import app.net2.Resource2;

public interface ChapterApi {

    String baseUrl = "https://study-api.example/";

    @FormUrlEncoded
    @POST("apis/active/chapter/newChapterActive")
    LiveData<Resource2<Result>> postNewChapterActive(@Field("courseId") String cpi, @Field("classId") String clazzId,
                                                     @Field("chapterData") String chapterData);
}
