package channel;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A way of forwarding content given as JSON (one object, a list, or one attachment) from a
 * fragment, an activity or a plain context; a request code brings the result back to the caller.
 * (The callers named it ChannelAdapter, a name channel.ChannelAdapter, the attachment views' holder,
 * already has.)
 */
public interface ForwardChannel {
    void forwardJsonFromFragment(Fragment f, JSONObject jo, int requestCode);

    void forwardArrayFromFragment(Fragment f, JSONArray ja, int requestCode);

    void forwardArrayFromContext(Context c, JSONArray ja);

    void forwardArrayFromActivity(Activity activity, JSONArray ja, int requestCode);

    void forwardJsonFromContext(Context c, JSONObject jo);

    void forwardAttachment(Activity activity, JSONObject jo, int requestCode);
}
