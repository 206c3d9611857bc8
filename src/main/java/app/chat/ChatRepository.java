/*
 * Holds the network and local lookups behind the chat screens. Four methods each build a Retrofit
 * client for one host, create CustomerServiceApi from it and return the LiveData that call yields.
 * getGptWindow adds an interceptor from AppSecretConfig, while the other three use
 * RetrofitProvider's token client. getContactPerson instead reads ContactPersonDao in a background
 * job and posts the row into a MediatorLiveData that it returns at once. The class keeps no state
 * of its own; account ids are read from AccountManager at call time.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.chat3.CustomerServiceApi;
import app.contacts.ContactPersonDao;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.mobile.chat.bean.CodeData;
import com.elnoren.mobile.chat.bean.SettingPermissionSuBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.config3.AppSecretConfig;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class ChatRepository {

    /**
     * Created eagerly when the class loads; the field is public and not final, so getInstance
     * returns whatever it holds at the moment of the call.
     */
    public static ChatRepository instance = new ChatRepository();

    public static ChatRepository getInstance() {
        return instance;
    }

    /**
     * puid and fid are read from the current account on each call, so a change of account shows up
     * on the next request; a new AppSecretConfig is built every time.
     */
    public LiveData<Resource2<String>> getGptWindow(String value, String imUserName) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String fid = AccountManager.getInstance().getAccount().getFid();
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new AppSecretConfig().build())
                .build("https://gpt.eduplatform.example/")
                .create(CustomerServiceApi.class)
                .getGptWindow(value, imUserName, puid, fid);
    }

    public LiveData<Resource2<TDataList<ChatAppBean>>> getChatApps(String groupId) {
        LogFacade.createWriter().log("getChatApp");
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RetrofitProvider.createTokenRetrofit("https://im.eduplatform.example/")
                .create(CustomerServiceApi.class)
                .getChatApps(puid, groupId);
    }


    /**
     * The returned LiveData starts empty and gets its value later, from the job callback: the DAO
     * row, or null for an empty or null uid without touching the DAO.
     */
    public LiveData<ContactPersonInfo> getContactPerson(Context context, String uid) {
        MediatorLiveData data = new MediatorLiveData();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<ContactPersonInfo>() {
                    @Override
                    public ContactPersonInfo doInBackground() {
                        if (TextUtils.isEmpty(uid)) {
                            return null;
                        }
                        return ContactPersonDao.getInstance(context).getPersonByUid(uid);
                    }
                })
                .enqueue(new TaskCallback<ContactPersonInfo>() {
                    @Override
                    public void onComplete(ContactPersonInfo contactPersonInfo) {
                        if (data != null) {
                            // postValue hands the value over to the main thread, so this callback
                            // may run on any thread.
                            data.postValue(contactPersonInfo);
                        }
                    }

                    // On failure null is posted, so observers still receive one value.
                    @Override
                    public void onError(Throwable throwable) {
                        data.postValue(null);
                    }
                });
        return data;
    }


    public LiveData<Resource2<CodeData<SettingPermissionSuBean>>> getPermissionSetting(String sid) {
        LogFacade.createWriter().log("settingPermissionSu..." + sid);
        // Current epoch milliseconds as decimal text, so each request carries a fresh time value
        // next to the sid and the fixed code.
        String time = String.valueOf(System.currentTimeMillis());
        return RetrofitProvider.createTokenRetrofit("https://vspace.eduplatform.example/")
                .create(CustomerServiceApi.class)
                .getSettingPermission(sid, "1002", time);
    }

    public LiveData<Resource2<TData<String>>> syncGroupAdmin(String groupId) {
        LogFacade.createWriter().child().log("syncChatGroupAdmin...");
        return RetrofitProvider.createTokenRetrofit("https://learn.eduplatform.example/")
                .create(CustomerServiceApi.class)
                .syncChatGroupAdmin(groupId);
    }
}
