/*
 * Static helpers that each build a fresh Retrofit client against the same base URL, install a
 * converter that reads the whole response body as a string and parses it with JsonUtils, and
 * return the LiveData from one RobotChatApi call. Callers observe that LiveData, wrapped in
 * Resource2. No client or state is shared between calls.
 */
package com.elnoren.mobile.robot.datarepository;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.robot.bean.HelpEntity;
import com.elnoren.mobile.robot.bean.ReplyEntity;
import com.elnoren.mobile.robot.bean.RobotEntity;

import app.chat2.RobotChatApi;
import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.ResponseConverter;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

public class RobotRepository {

    /**
     * Instantiation always throws, so the class is used only through its static methods.
     */
    public RobotRepository() {
        throw new UnsupportedOperationException();
    }

    public static LiveData<Resource2<List<HelpEntity>>> fetchHelpList() {
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<List<HelpEntity>>() {

                    @Override
                    public List<HelpEntity> convert(ResponseBody responseBody) throws IOException {
                        // A TypeToken subclass keeps the generic List<HelpEntity> type at runtime,
                        // which a plain class literal cannot express.
                        return JsonUtils.fromJsonType(responseBody.string(), new TypeToken<List<HelpEntity>>() {
                        }.getType());
                    }
                })
                .build("https://mooc-api.example")
                .create(RobotChatApi.class).fetchHelpDocuments();
    }

    public static LiveData<Resource2<RobotEntity>> queryRobot(String msg) {
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<RobotEntity>() {

                    @Override
                    public RobotEntity convert(ResponseBody responseBody) throws IOException {
                        // ResponseBody.string() buffers the entire body and can be read only once,
                        // so this converter must be its sole consumer.
                        return JsonUtils.fromJson(responseBody.string(), RobotEntity.class);
                    }
                })
                .build("https://mooc-api.example")
                .create(RobotChatApi.class).query(msg);
    }

    /**
     * Sends cpi and mode through RobotChatApi.quitChatMode and parses the reply as a ReplyEntity.
     */
    public static LiveData<Resource2<ReplyEntity>> requestReply(String cpi, String mode) {
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<ReplyEntity>() {
                    @Override
                    public ReplyEntity convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), ReplyEntity.class);
                    }
                })
                .build("https://mooc-api.example")
                .create(RobotChatApi.class).quitChatMode(cpi, mode);
    }
}
