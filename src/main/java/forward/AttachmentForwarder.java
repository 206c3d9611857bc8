/*
 * Forwards a single attachment, given as JSON, into the forward flow as this ForwardChannel
 * implementation; of the channel's methods only forwardAttachment does any work. That method
 * parses the JSON with the shared Gson into an Attachment. For types 50, 18 and 38 it starts
 * forwarding with a SourceData whose source type equals the attachment type, a one-element list
 * holding the attachment, mode 1 and the caller's request code. Any other type is ignored.
 */
package forward;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;

import app.content.GsonHolder;

import channel.ForwardChannel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentForwarder implements ForwardChannel {
    public final static int NONE = -1;

    @Override
    public void forwardJsonFromFragment(Fragment f, JSONObject jo, int requestCode) {

    }

    @Override
    public void forwardArrayFromFragment(Fragment f, JSONArray ja, int requestCode) {

    }

    @Override
    public void forwardArrayFromContext(Context c, JSONArray ja) {

    }

    @Override
    public void forwardArrayFromActivity(Activity activity, JSONArray ja, int requestCode) {

    }

    @Override
    public void forwardJsonFromContext(Context c, JSONObject jo) {

    }

    @Override
    public void forwardAttachment(Activity activity, JSONObject jo, int requestCode) {
        // A null object returns before any parsing.
        if (jo == null) return;
        Attachment attachment = GsonHolder.gson().fromJson(jo.toString(), Attachment.class);
        // The three branches differ only in the source type; for example an attachment of type 18
        // is forwarded with sourceType 18.
        if (attachment.getAttachmentType() == 50) {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(50);
            ArrayList<Attachment> alA = new ArrayList<>();
            alA.add(attachment);
            ForwardAttachmentFactory.startForwardWithCode(activity, 1, sourceData, alA, requestCode);
        } else if (attachment.getAttachmentType() == 18) {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            ArrayList<Attachment> alA = new ArrayList<>();
            alA.add(attachment);
            ForwardAttachmentFactory.startForwardWithCode(activity, 1, sourceData, alA, requestCode);
        } else if (attachment.getAttachmentType() == 38) {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(38);
            ArrayList<Attachment> alA = new ArrayList<>();
            alA.add(attachment);
            ForwardAttachmentFactory.startForwardWithCode(activity, 1, sourceData, alA, requestCode);
        }
    }
}
