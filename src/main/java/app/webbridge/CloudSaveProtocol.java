/*
 * Handles the web page's "CLIENT_SAVE_CLOUD" call. It parses the JSON arguments into a cloud file
 * descriptor and marks it as a file or a folder by whether it has an object id. It then asks the
 * user for a destination folder and saves the item there as an attachment, showing a toast with
 * the save callback's reason text. Blank arguments do nothing, and exceptions thrown while parsing
 * or starting the picker are caught and printed.
 */
package app.webbridge;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.json.JsonUtils;

@Protocol(name = "CLIENT_SAVE_CLOUD")
public class CloudSaveProtocol extends BaseJsExecutor {

    /**
     * Kept so the asynchronous picker and save callbacks can reach the activity after `execute`
     * has returned.
     */
    public Activity hostActivity;

    public CloudSaveProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
        hostActivity = activity;
    }

    @Override
    public void execute(String args) {
        saveCloudFile(args);
    }

    public final void saveCloudFile(String args) {
        try {
            // Blank arguments end the call silently, and nothing is sent back to the page.
            if (!StringUtils3.isBlank(args)) {
                final DalneTiaFile1 cloudFile = JsonUtils.fromJson(args, DalneTiaFile1.class);
                // A blank object id means the item is treated as a folder (`isfile` false); any
                // non-blank id marks it as a file.
                if (StringUtils3.isBlank(cloudFile.getObjectId())) {
                    cloudFile.setIsfile(false);
                } else {
                    cloudFile.setIsfile(true);
                }
                // The picker reports back asynchronously; cancelling ends the flow without saving
                // and without a toast.
                DalneTiaFolderPicker.pickFolder(hostActivity, new DalneTiaFolderPicker.FolderPickListener() {
                    @Override
                    public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                        DalneTiaSaver.getInstance(hostActivity).saveAttachmentFile(hostActivity,
                                DalneTiaFileUtils.toForwardAttachment(cloudFile), chooseFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                                    @Override
                                    public void onResult(int errorCode, String failReason) {
                                        // The toast shows `failReason` for every result;
                                        // `errorCode` is not examined here.
                                        CxToast.makeText(hostActivity, failReason).show();
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        } catch (Exception e) {
            // This catch covers only the synchronous part; exceptions thrown later inside the
            // picker or save callbacks are not caught by it.
            e.printStackTrace();
        }
    }
}
