/*
 * Fetches the app configuration on a background retry job, parses it into a result envelope
 * wrapping a JSON object, and on success stores the person-right string in shared preferences
 * under RIGHTS_KEY. Network or parse failures are printed and turned into a null result, which the
 * completion callback ignores, so the stored value stays as it was. One instance, built from the
 * application context, is shared through getInstance.
 */
package com.elnoren.mobile.pay.manager;

import android.content.Context;

import app.json.JsonUtils;
import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.gartetor.to.TData;
import com.google.gson.JsonObject;

import com.google.gson.reflect.TypeToken;

public class UserRightsManager extends BaseManager {
    public static final String RIGHTS_KEY = "rights";
    public static UserRightsManager instance;

    public UserRightsManager(Context context) {
        super(context);
    }

    public static UserRightsManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance does not hold on to an
            // activity.
            instance = new UserRightsManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadRights() {
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<JsonObject>>() {
            @Override
            public TData<JsonObject> doInBackground() {
                try {
                    String url = ApiUrls.appConfigUrl();
                    String json = HttpHelper.getText(url);
                    return JsonUtils.fromJsonType(json, new TypeToken<TData<JsonObject>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null result marks failure; onComplete treats it like any non-success result.
                return null;
            }
        }).enqueue(new TaskCallback<TData<JsonObject>>() {
            @Override
            public void onComplete(TData<JsonObject> result) {
                // Only a result code of 1 counts as success; any other code leaves the stored
                // rights unchanged.
                if (result != null && result.getResult() == 1) {
                    JsonObject data = result.getData();
                    if (data == null)
                        return;
                    JsonObject rightsJson = data.getAsJsonObject("rights");
                    // A present rights object overwrites the stored value; an absent one keeps the
                    // previous value.
                    if (rightsJson != null) {
                        String personRight = rightsJson.get("personRight").getAsString();
                        SharedPrefsUtils.putString2(context, RIGHTS_KEY, personRight);
                    }
                    data.getAsJsonObject("curUserConfig");
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }
}
