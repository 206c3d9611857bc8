/*
 * Checks the passport cookie for the account's mirrored unit in the background. getInstance lazily
 * creates one shared verifier. verifyImageCookie skips accounts without a valid unit, takes the
 * fid of the first unit with a mirror, builds the cookie URL and submits a batch job that fetches
 * the text and hands it to parseVerifyResult.
 */
package app.mirror;

import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.sso.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import task.BackgroundWork;
import task.JobFactory;

/**
 * 验证镜像单位的cookie
 *
 */
public class ImageCookieVerifier {

    public volatile static ImageCookieVerifier instance;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static ImageCookieVerifier getInstance() {
        if (instance == null) {
            synchronized (ImageCookieVerifier.class) {
                if (instance == null) {
                    instance = new ImageCookieVerifier();
                }
            }
        }
        return instance;
    }

    public void verifyImageCookie() {
        AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.hasValidUnit()) {
            return;
        }
        String facultyid = MirrorUtil.getFirstMirrorFid();
        String url = PassportCookieUrls.buildCookieUrl(facultyid);
        // The fetch runs off the caller's thread, and an exception from the fetch or the parse
        // leaves the fresh default Result.
        JobFactory.createBatchJob().submit(new BackgroundWork<Result>() {
            @Override
            public Result doInBackground() {
                Result result = new Result();
                try {
                    String content = HttpHelper.getText(url);
                    result = parseVerifyResult(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).execute();
    }

    /**
     * The result starts as a failure, and empty content stays that way. Any content that parses as
     * JSON sets the success text, while the status becomes 1 only when the "status" field reads
     * "0" and is 0 otherwise.
     */
    public Result parseVerifyResult(String content) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie失败");
        if (StringUtils3.isEmpty(content)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            result.setStatus("0".equals(jsonObject.optString("status")) ? 1 : 0);
            result.setMessage("验证镜像cookie成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
