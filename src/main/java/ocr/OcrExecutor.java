package ocr;

import android.app.Activity;

import com.elnoren.mobile.ocrnew.OcrManager;
import com.elnoren.mobile.ocrnew.ui.TransferAndGoneActivity;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * The client side of the OCR pages, for one camera mode ("scan" or "erasure"): a page starts the
 * camera, the scanning page asks for the captured images, and the result page hands over the
 * processed images to export. Answers go back to the page through OcrManager's web client.
 */
public abstract class OcrExecutor extends BaseJsExecutor {

    public static final int ACTION_CAPTURE = 0;
    public static final int ACTION_RESULT = 1;
    public static final int ACTION_EXPORT = 2;

    public final String cameraMode;
    public final int action;

    public OcrExecutor(Activity activity, WebClient webClient, String cameraMode, int action) {
        super(activity, webClient);
        this.cameraMode = cameraMode;
        this.action = action;
    }

    @Override
    public void execute(String json) {
        OcrManager manager = OcrManager.getInstance(activity.getApplicationContext());
        manager.setWebClient(webClient);
        manager.setCameraMode(cameraMode);
        if (action == ACTION_CAPTURE) {
            // fromType comes back to the page with the captured images.
            int fromType = 0;
            try {
                fromType = new JSONObject(json).optInt("fromType");
            } catch (Exception e) {
                e.printStackTrace();
            }
            manager.setFromType(fromType);
            TransferAndGoneActivity.start(activity, fromType, cameraMode);
        } else if (action == ACTION_RESULT) {
            manager.sendOcrResult(manager.getUris());
        } else {
            manager.setHostComponents(rootView, activity, fragment);
            manager.loadImagesFromJson(json);
        }
    }
}
