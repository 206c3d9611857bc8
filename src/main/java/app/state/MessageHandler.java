/*
 * Handles UI messages on the handler's looper. A MSG_SHOW_DIALOG message queues a type-3 dialog
 * with its text, then refreshes the dialog queue. MSG_TOAST shows a short toast, and
 * MSG_PULLPLAY_WAIT_TIMEOUT only logs; other codes are ignored.
 */
package app.state;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.control.ClientApplication;
import app.model.DialogInfo;

import com.torsavel.mobile.base.DialogManager;

public final class MessageHandler extends Handler {
    @Override // android.os.Handler
    public void handleMessage(Message message) {

        super.handleMessage(message);
        switch (message.what) {
            case MessageCodes.MSG_SHOW_DIALOG:
                DialogInfo dialogInfo = DialogManager.getDialogInfo(3);
                // message.obj must be a String or null, or the cast throws ClassCastException.
                dialogInfo.text = (String) message.obj;
                DialogManager.addDialogInfo(dialogInfo);
                DialogManager.refreshQueue();
                break;
            case MessageCodes.MSG_TOAST:
                Toast.makeText(ClientApplication.getInstance().getApplicationContext(), "" + message.obj, Toast.LENGTH_SHORT).show();
                break;
            case MessageCodes.MSG_PULLPLAY_WAIT_TIMEOUT:
                Log.i("gHandler","case What.MSG_PULLPLAY_WAIT_TIMEOUT:");
                break;

        }
    }
}
