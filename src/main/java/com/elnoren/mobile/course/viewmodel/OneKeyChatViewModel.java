/*
 * Holds the class and course ids for creating a one-key discussion and starts that request.
 * createChat looks up a value for the signed-in account's uid and the course id in the local
 * course resource store. It then passes that value, with the chat name, class id and course id, to
 * the chat repository and returns the repository's LiveData to the caller. setClazzId and
 * setCourseId must be called first, since createChat reads both.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.fanya.common.model.Clazz;
import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.CourseChat;
import com.elnoren.mobile.course.persistence.ChatRepository;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import app.resource.db.CourseResourceDao;

public class OneKeyChatViewModel extends AndroidViewModel {

    private String clazzId;
    private String clazzName;
    private String courseId;
    private List<Clazz> clazzList = new ArrayList<>();
    private MediatorLiveData<List<Clazz>> clazzes = new MediatorLiveData<>();

    public OneKeyChatViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 创建一键讨论
     * @param chatName 会话名称
     */
    public LiveData<Resource2<TData<CourseChat>>> createChat(String chatName) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        // The value found by findTeacherPersonId for this uid and course is what is passed to
        // loadChat as its type argument.
        String type = CourseResourceDao.getInstance(getApplication())
                .findTeacherPersonId(uid, courseId);
        ChatRepository repository = ChatRepository.getInstance();
        // The returned LiveData is not stored here, so the caller owns observing it.
        return repository.loadChat(chatName, clazzId, courseId, type);
    }

    public List<Clazz> getClazzList() {
        return clazzList;
    }

    public LiveData<List<Clazz>> getClazzes() {
        return clazzes;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
