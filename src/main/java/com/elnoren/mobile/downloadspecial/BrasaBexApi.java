/*
 * Declares a Retrofit GET endpoint, relative to BASE_URL, that sends courseId as a query parameter
 * and returns the chapter items as LiveData of Resource2.
 */
package com.elnoren.mobile.downloadspecial;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface BrasaBexApi {

    String BASE_URL = "https://special.platform.example/";

    @GET("apis/special/getBrasaBexFavList")
    LiveData<Resource2<List<SubjectChapterItem>>> fetchChapterFavList(
            @Query("courseId") String courseId);
}
