/*
 * Turns the raw JSON of a loader Result into a MemberListData whose payload type is given at run
 * time, then writes status, data and message back into the same Result. Status becomes 1 only when
 * the server result is 1 and a payload is present, and the payload's list is then made non-null.
 * Failures set status 0 with a message, except a null context, which sets status 0 only.
 * newParameterizedType supplies the generic type Gson needs, because a Class alone carries no type
 * argument.
 */
package app.group.ui;

import android.content.Context;

import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.module.MemberListData;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.google.gson.JsonSyntaxException;

import app.content.GsonHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MemberListParser {
    /**
     * 解析成员列表数据
     */
    public static void parseMemberList(Context context, Result result, Class dataModel) {
        // Without a context no error message can be looked up, so only the failed status is set.
        if (context == null) {
            result.setStatus(0);
            return;
        }
        final Context appContext = context.getApplicationContext();
        try {
            // Passing MemberData.class here describes MemberListData<MemberData>, so Gson builds
            // the payload as that model.
            ParameterizedType type = newParameterizedType(MemberListData.class, dataModel);
            MemberListData data = (MemberListData) GsonHolder.gson().fromJson(result.getRawData(), type);
            // When Gson returns null, the Result is left unchanged.
            if (data != null) {
                if (data.getResult() == 1) {
                    if (data.getData() != null) {
                        result.setStatus(1);
                        result.setData(data.getData());
                        result.setMessage(data.getMsg());
                        if (result.getData() == null) {
                            result.setData(new ListData<>());
                        }
                        // A payload that is not a MemberData throws ClassCastException here, and
                        // the catch below turns that into status 0.
                        MemberData memberData = (MemberData) result.getData();
                        if (memberData.getList() == null) {
                            memberData.setList(new ArrayList<>());
                        }
                    } else {
                        result.setStatus(0);
                        // A missing payload is reported with the same message as a JSON syntax
                        // error.
                        result.setMessage(ImageLoader2.getErrorMessage(appContext, new JsonSyntaxException("")));
                    }
                } else {
                    result.setStatus(0);
                    result.setMessage(data.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(appContext, e));
        }
    }

    public static ParameterizedType newParameterizedType(final Class rawType,
                                                         final Type... typeArguments) {
        return new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            public Type getOwnerType() {
                return null;
            }

            public Type getRawType() {
                return rawType;
            }
        };
    }
}
