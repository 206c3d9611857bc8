/*
 * Wraps one process-wide IM client: the first getInstance call keeps its context in a static field
 * and configures and starts the client. The client is given the app's data directory and an empty
 * listener. Later calls return the same manager and ignore their context. The rest of the class
 * hands out the client's chat and room managers, reports whether it is connected, and logs a user
 * in or out.
 */
package com.elnoren.mobile.player.danmu;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.ndk.cxim.CXIMChatManager;
import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMConfig;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.room.CXIMChatRoomManager;

import chat.listener.CounterCallback;

public class ChatClientManager {
    public static final String LOG_TAG = "d";
    public Context context;
    public static ChatClientManager instance;

    public ChatClientManager(Context context) {
        this.context = context;
        initClient();
    }

    public static ChatClientManager getInstance(Context context) {
        if(instance == null) {
            instance = new ChatClientManager(context);
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initClient registers it as the client's delegate. Every callback is currently empty.
     */
    public CounterCallback stateListener = new CounterCallback() {
        @Override
        public void onIndexChanged(int state) {

        }

        @Override
        public void onReset() {

        }

        @Override
        public void onSelect(int state) {

        }
    };




    public CXIMChatManager getChatManager(){
        return CXIMClient.getInstance().chatManager;
    }


    public CXIMChatRoomManager getChatRoomManager(){
        return CXIMClient.getInstance().chatRoomManager;
    }

    public String getFileDir(){
        // The parent of getFilesDir() is the app's own data directory, not the files folder
        // itself.
        return context.getFilesDir().getParent();
    }

    public final void initClient() {
        //IM初始化分两步：一为初始化参数，二为IM客户端初始化
        CXIMConfig imConfig = new CXIMConfig();
        imConfig.Device = CXIMDefines.CXDevice.CXDevice_android; // 如果使用多设备登录，此处需指定设备类型
        //设置数据库文件存放的路径，比如：/db/data/<your packagename>/files
        String fileDir = getFileDir();
        imConfig.fileDir = fileDir;


        LogFacade.createWriter().e(LOG_TAG,"=======the chat db path is : " + fileDir);
        //IM初始化
        CXIMClient.getInstance().delegate = stateListener;
        CXIMClient.getInstance().init(imConfig);
    }

    public boolean isConnected() {
        return CXIMClient.getInstance().isConnect();
    }

    public void login3(String userId) {
        // Auto-login is switched on only after the login request has been issued for this user.
        CXIMClient.getInstance().login(userId);
        CXIMClient.getInstance().setIsAutoLoginObj(true);
    }

    public void logout3() {
        CXIMClient.getInstance().logout();
    }
}
