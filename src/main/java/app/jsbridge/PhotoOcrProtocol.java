/*
 * Lets a web page photograph text and get it recognised by OCR. The page calls execute with JSON
 * whose receiveOcrContent flag is stored, and the camera screen opens with an output file path.
 * When the camera returns RESULT_OK, onActivityResult runs an OCR task on that same file and
 * observes the result on the fragment's lifecycle. With the flag set, the recognised text goes
 * back to the page through triggerJsBridge; without it, the text opens RecognitionActivity and the
 * page hears nothing on success. On failure the page receives result 0 and a message.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.recognition.RecognitionActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.ocr.model.ImageOcrResult;
import com.elnoren.ocr.ui.camera.CameraActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import camera.CameraFileHelper;
import app.textcodec.OcrTextExtractor;
import app.ocr.OcrTaskFactory;
import app.util4.CommonUtils2;

import java.io.File;

import org.json.JSONObject;

@Protocol(name = "CLIENT_PHOTO_OCR")
public class PhotoOcrProtocol extends BaseJsExecutor {
    /**
     * Request code matched in onActivityResult to pick out the camera's result.
     */
    public static final int REQUEST_CAMERA = 1;
    public Activity hostActivity;
    /**
     * Set by each execute call; true sends a successful OCR result to the page as JSON, false
     * shows it in RecognitionActivity instead.
     */
    public boolean receiveOcrContent;

    public PhotoOcrProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.hostActivity = activity;
    }

    public final void openCamera() {
        Intent intent = new Intent(hostActivity, CameraActivity.class);
        // The camera writes its photo here; onActivityResult looks the file up again through the
        // same helper, so both calls must resolve to the same path.
        String path = CameraFileHelper.getOutputFile(hostActivity).getAbsolutePath();
        intent.putExtra("outputFilePath", path);
        intent.putExtra("contentType", "general");
        startFragmentForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            CxToast.makeText(hostActivity, "").show();
            String path = CameraFileHelper.getOutputFile(hostActivity).getAbsolutePath();
            // The OCR result arrives later through the observer, which is bound to the fragment's
            // lifecycle, so this method returns before any text is known.
            OcrTaskFactory.create(hostActivity, Uri.fromFile(new File(path)))
                    .setDataId("1").setAccount(AccountManager.getInstance().getAccount().getPuid())
                    .execute().observe(getFragment(), new Observer<ImageOcrResult>() {
                @Override
                public void onChanged(@Nullable ImageOcrResult result) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (result != null && result.isSuccess()) {
                            // Item texts are joined with no separator, so items ab and cd give
                            // abcd.
                            String content = OcrTextExtractor.joinTexts(result.getData());
                            if (receiveOcrContent) {
                                jsonObject.put("result", 1);
                                // A blank message from the OCR result is replaced with a fixed
                                // default, so the page gets a non-blank msg.
                                if (CommonUtils2.isBlank(result.getMsg()))
                                    result.setMsg("文字识别成功");
                                jsonObject.put("msg", result.getMsg());
                                jsonObject.put("ocrContent", content);
                                String data = jsonObject.toString();
                                // The page receives an object such as
                                // {"result":1,"msg":...,"ocrContent":"abcd"} under the name
                                // CLIENT_PHOTO_OCR.
                                triggerJsBridge("CLIENT_PHOTO_OCR", data);
                            } else {
                                // With no recognised text nothing happens: no screen opens and no
                                // message reaches the page.
                                if (!TextUtils.isEmpty(content)) {
                                    Intent intent = new Intent(hostActivity, RecognitionActivity.class);
                                    intent.putExtra("receive_content", content);
                                    hostActivity.startActivity(intent);
                                }
                            }
                        } else {
                            // The failure payload carries only result 0 and msg, with no
                            // ocrContent key.
                            jsonObject.put("result", 0);
                            if (CommonUtils2.isBlank(result.getMsg()))
                                result.setMsg("文字识别失败");
                            jsonObject.put("msg", result.getMsg());
                            triggerJsBridge("CLIENT_PHOTO_OCR", jsonObject.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void execute(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            // optBoolean gives false when the key is absent; if args is not valid JSON the
            // exception skips this assignment, so the flag keeps its value from the previous call.
            receiveOcrContent = jsonObject.optBoolean("receiveOcrContent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The camera opens even when args failed to parse.
        if (hostActivity != null) {
            openCamera();
        }
    }
}
