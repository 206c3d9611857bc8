/*
 * Exposes the robot help entries as LiveData. Each loadHelp call attaches the repository's
 * LiveData to helpList and detaches it at its first non-loading result. It publishes the list on
 * success or null on error, so observers must read null as a failed load.
 */
package com.elnoren.mobile.robot.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.robot.bean.HelpEntity;
import com.elnoren.mobile.robot.datarepository.RobotRepository;

import app.net2.Resource2;

import java.util.List;

/**
 * 获取机器人帮助页面数据的ViewModel
 */
public class RobotHelpViewModel extends AndroidViewModel {

    public final MediatorLiveData<List<HelpEntity>> helpList = new MediatorLiveData<>();

    public RobotHelpViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadHelp() {
        final LiveData<Resource2<List<HelpEntity>>> source = RobotRepository.fetchHelpList();
        helpList.addSource(source, new Observer<Resource2<List<HelpEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<HelpEntity>> response) {
                // Loading states are skipped so the source stays attached until a final state
                // arrives.
                if (response.isLoading()) {
                    return;
                }
                // Removing the source before publishing means one request delivers at most one
                // value; a result that is neither success nor error is dropped.
                helpList.removeSource(source);
                if (response.isSuccess()) {
                    List<HelpEntity> content = response.data;
                    helpList.setValue(content);
                } else if (response.isError()) {
                    helpList.setValue(null);
                }
            }
        });
    }

    public MediatorLiveData<List<HelpEntity>> getHelpList() {
        return helpList;
    }
}
