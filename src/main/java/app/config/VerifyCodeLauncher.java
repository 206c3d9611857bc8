/*
 * Turns an error JSON response into a verification-code screen. launchAsync parses the string and
 * passes the JSONObject to startVerifyCode. That method acts only when "error" is non-empty: with
 * a verify image path it starts VerifyCodeActivity carrying the response fields as extras,
 * otherwise it shows the error description as a toast.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.gartetor.util.StringUtils3;

import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import org.json.JSONObject;

/**
 * 管理 VerifyCodeActivity 的启动
 */
public class VerifyCodeLauncher {

    /**
     * 验证码页请求码
     */
    public static final int VERIFY_REQUEST_CODE = 0x6878;

    /**
     * 从 JSON 字符串构造并启动 VerifyCodeActivity
     *
     * @param context  上下文
     * @param response JSON 字符串（不能为 null）
     */
    public static void launch(final Context context, final String response) {
        // Same as launchAsync with execRefresh false, so the screen is started without expecting a
        // result.
        launchAsync(context, response, false);
    }

    /**
     * 从 JSON 字符串构造并启动 VerifyCodeActivity
     *
     * @param context  上下文
     * @param response JSON 字符串（不能为 null）
     * @param execRefresh 为 true 时以 startActivityForResult 启动
     */
    public static void launchAsync(final Context context, final String response, final boolean execRefresh) {
        // Parsing happens inside the ThrowingRunnable, so a JSONException from a malformed
        // response goes to SafeRunner.runQuietly instead of being thrown to the caller.
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                startVerifyCode(context, new JSONObject(response), execRefresh);
            }
        });
    }

    /**
     * 启动 VerifyCodeActivity
     */
    public static void startVerifyCode(Context context, JSONObject httpResponse, boolean execRefresh) {
        // optString returns "" for missing keys, so absent fields become empty extras rather than
        // nulls.
        String error = httpResponse.optString("error");
        if (!StringUtils3.isEmpty(error)) {
            String error_description = httpResponse.optString("error_description");
            String path = httpResponse.optString("unlock_form_path");
            String ucname = httpResponse.optString("unlock_form_ucodename");
            String imgUrl = httpResponse.optString("verify_png_path");

            Intent intent = new Intent(context, VerifyCodeActivity.class);
            intent.putExtra("description", error_description);
            intent.putExtra("path", path);
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra("name", ucname);

            if (!StringUtils3.isEmpty(imgUrl)) {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                // In that case execRefresh is ignored, because only an Activity can receive a
                // result.
                if (context instanceof Activity) {
                    if (execRefresh) {
                        ((Activity) context).startActivityForResult(intent, VERIFY_REQUEST_CODE);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                CxToast.makeText(context, error_description).show();
            }
        }
    }
}
