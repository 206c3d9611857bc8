/*
 * Exposes two independent one-shot repository requests as LiveData: robot queries for a message
 * feed robotData, and replies for a cpi and mode feed replyData. Each load call attaches the
 * request's LiveData to its mediator, ignores loading states and detaches at the first final
 * state. It then publishes the data on success or null on error.
 */
package com.elnoren.mobile.robot.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.robot.bean.ReplyEntity;
import com.elnoren.mobile.robot.bean.RobotEntity;
import com.elnoren.mobile.robot.datarepository.RobotRepository;

import app.net2.Resource2;

/**
 * 获取机器人列表数据版块的ViewModel
 */

public class RobotViewModel extends AndroidViewModel {

    public final MediatorLiveData<RobotEntity> robotData = new MediatorLiveData<>();
    public final MediatorLiveData<ReplyEntity> replyData = new MediatorLiveData<>();

    public RobotViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call attaches its own source, so overlapping calls can publish to robotData in whatever
     * order their requests finish.
     */
    public void loadRobot(String msg) {
        final LiveData<Resource2<RobotEntity>> source = RobotRepository.queryRobot(msg);
        robotData.addSource(source, new Observer<Resource2<RobotEntity>>() {
            @Override
            public void onChanged(@Nullable Resource2<RobotEntity> response) {
                if (response.isLoading()) {
                    return;
                }
                // Detaching here makes each call publish at most once; a final state that is
                // neither success nor error publishes nothing.
                robotData.removeSource(source);
                if (response.isSuccess()) {
                    RobotEntity content = response.data;
                    robotData.setValue(content);
                } else if (response.isError()) {
                    robotData.setValue(null);
                }
            }
        });
    }

    public MediatorLiveData<RobotEntity> getRobotData() {
        return robotData;
    }

    /**
     * Works like loadRobot but feeds replyData; cpi and mode are passed to the repository
     * unchanged.
     */
    public void loadReply(String cpi, String mode) {
        final LiveData<Resource2<ReplyEntity>> source = RobotRepository.requestReply(cpi, mode);
        replyData.addSource(source, new Observer<Resource2<ReplyEntity>>() {
            @Override
            public void onChanged(@Nullable Resource2<ReplyEntity> response) {
                if (response.isLoading()) {
                    return;
                }
                replyData.removeSource(source);
                if (response.isSuccess()) {
                    ReplyEntity content = response.data;
                    replyData.setValue(content);
                } else if (response.isError()) {
                    replyData.setValue(null);
                }
            }
        });
    }

    public MediatorLiveData<ReplyEntity> getReplyData() {
        return replyData;
    }
}
