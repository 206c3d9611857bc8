/*
 * Defines how a chat is opened by uid and puid, either directly from a Context or for a result
 * from an Activity or Fragment with a request code. DEFAULT is a navigator that does nothing.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public interface ChatNavigator {

    void openChat(Context context, String uid, String puid);

    void openChatForResult(Activity activity, Fragment fragment, String uid, String puid, int requestCode);

    /**
     * Both methods ignore their arguments, so no screen opens and no result comes back for the
     * request code.
     */
    class NoopChatNavigator implements ChatNavigator {
        @Override
        public void openChat(Context context, String uid, String puid) {
        }

        @Override
        public void openChatForResult(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        }
    }

    ChatNavigator DEFAULT = new NoopChatNavigator();

}
