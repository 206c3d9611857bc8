/*
 * Hands out one lazily created repository whose loadChat asks the course API to create a class
 * chat and returns that request as LiveData of Resource2. Each loadChat call builds a new Retrofit
 * service against the MOOC1 base URL.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.CourseChat;

import app.config.DomainConfig;
import api.service.CourseApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

public class ChatRepository {

    public static ChatRepository instance;

    public final MissionLibParser dataSource = new MissionLibParser();

    /**
     * Creates the singleton lazily: the second null check, inside the class lock, stops two
     * threads that both saw null at the first check from each constructing a repository.
     */
    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<TData<CourseChat>>> loadChat(String chatName, String clazzId, String courseId, String personId) {

        // The argument order differs from the parameter order: createClazzChat takes courseId,
        // clazzId, chatName, personId.
        final LiveData<Resource2<TData<CourseChat>>> liveData = RetrofitProvider.createRetrofitBuilder()
                .build(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .createClazzChat(courseId, clazzId, chatName, personId);
        return liveData;
    }
}
