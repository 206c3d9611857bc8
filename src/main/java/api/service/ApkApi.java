package api.service;

import androidx.lifecycle.LiveData;

import ey.c;
import ey.o_2;

import app.net2.Resource2;

public interface ApkApi {

    /**
     * 获取apk信息
     */
    @o_2("apis/apk/apkInfos.jspx")
    LiveData<Resource2<String>> loadApkInfos(@c("apkid") String apkId, @c("puid") String puid);
}
