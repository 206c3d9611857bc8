/*
 * Fetches a group's exam-enc value and reports it through a three-method callback. It also offers
 * a lazily created singleton, a loading dialog and a helper that builds ParameterizedType
 * instances. fetchExamEnc pulls the bbsid query parameter out of the given URL and calls onStart
 * on the caller's thread. It then builds a group-info URL with the current account's puid and runs
 * the request and parsing on a new thread. The parsed Result yields a Group whose GroupAuth
 * supplies the value, and each failure after the argument guard ends in one onError call. The
 * dialog field is state shared by showDialog and dismissDialog on the single instance.
 */
package com.elnoren.mobile.group;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.LoadingDialog;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.sso.HttpHelper;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ExamEncLoader {

    private Dialog dialog;

    // onStart and the missing-bbsid onError run on the thread that called fetchExamEnc; onSuccess
    // and every later onError run on the worker thread that fetchExamEnc starts.
    public interface Callback2 {
        void onStart();

        void onSuccess(String data);

        void onError(String msg);
    }

    // Initialization-on-demand holder: the JVM creates instance when Holder is first touched,
    // which is the first getInstance call, and class-initialization locking makes that happen
    // once.
    private static class Holder {
        private static final ExamEncLoader instance = new ExamEncLoader();

        public static ExamEncLoader getInstance() {
            return instance;
        }
    }

    public static ExamEncLoader getInstance() {
        return Holder.getInstance();
    }

    private ExamEncLoader() {

    }

    // Example: rawType List.class with argument String.class describes List<String>. The owner
    // type is null, so it describes a top-level type, and the varargs array itself is returned
    // from getActualTypeArguments.
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    // Each call overwrites the dialog field, so dismissDialog can only reach the most recently
    // shown dialog.
    public void showDialog(final Context context) {
        dialog = new LoadingDialog(context, R.style.DialogTransparentWindowBg);
        dialog.show();
    }

    // The reference is cleared only when the dialog is showing; a dialog that is already hidden
    // stays referenced until the next showDialog.
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // Returns the text after "bbsid=" in the first '&'-separated query segment that contains it.
    // Example: "p?a=1&bbsid=42" gives segments "a=1" and "bbsid=42", so the result is "42". It
    // returns null when there is no single '?' (two '?' give three parts; a trailing '?' gives one
    // part) or when no segment matches. Because indexOf matches anywhere in a segment, "mybbsid=7"
    // also yields "7".
    private String extractBbsid(String url) {
        String bbsid = null;
        String[] tempArray1 = url.split("\\?");
        if (tempArray1.length != 2) {
            return null;
        }
        if (StringUtils3.isEmpty(tempArray1[1])) {
            return null;
        }
        String[] tempArray2 = tempArray1[1].split("&");
        for (int j = 0; j < tempArray2.length; j++) {
            int index = -1;
            if ((index = tempArray2[j].indexOf("bbsid=")) != -1) {
                bbsid = tempArray2[j].substring(index + "bbsid=".length());
                break;
            }
        }
        return bbsid;
    }

    /**
     * 获取小组的考试加密字段
     */
    public void fetchExamEnc(final Context context, String url, final Callback2 callback) {
        // If context, url or callback is missing, nothing happens and no callback method is
        // called.
        if (context != null && !StringUtils3.isEmpty(url) && callback != null) {
            String bbsid = extractBbsid(url);
            // This error is reported before onStart, so in this case the caller sees onError
            // without a preceding onStart.
            if (bbsid == null || StringUtils3.isEmpty(bbsid)) {
                callback.onError("参数异常!!");
                return;
            }
            callback.onStart();
            // The worker thread keeps the application context rather than the caller's context,
            // which may be an Activity.
            final Context app = context.getApplicationContext();
            // The puid is read from the current account here, on the caller's thread, before the
            // worker starts.
            final String realUrl = ApiUrls.getGroupInfoUrl(null, bbsid, AccountManager.getInstance().getAccount().getPuid(), 256);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String data = HttpHelper.getText(realUrl);
                        if (StringUtils3.isEmpty(data)) {
                            callback.onError("获取网络数据异常！");
                        } else {
                            Class clazz = Group.class;
                            Result result = new Result();
                            result.setRawData(data);
                            // After parsing, result is read for a status, a message and a Group in
                            // its data.
                            DataParser.parseObject(app, result, clazz);
                            // Only status 1 counts as success; any other status passes the
                            // parser's message to onError unchanged.
                            if (result.getStatus() == 1) {
                                Group group = (Group) result.getData();
                                if (group != null) {
                                    GroupAuth groupAuth = group.getGroupAuth();
                                    if (groupAuth != null && !StringUtils3.isEmpty(groupAuth.getExamEnc())) {
                                        callback.onSuccess(groupAuth.getExamEnc());
                                    } else {
                                        callback.onError("获取网络数据异常！");
                                    }
                                } else {
                                    callback.onError("解析数据异常！");
                                }
                            } else {
                                callback.onError(result.getMessage());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onError("未知异常！");
                    }
                }
            }).start();
        }
    }
}
