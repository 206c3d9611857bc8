/*
 * Reports whether any network known to the ConnectivityManager is in the CONNECTED state; a
 * missing service or an empty list gives false.
 */
package app.util8;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
        	NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null && infos.length > 0) {
                for (NetworkInfo aInfo : infos) {
                    // The first connected entry returns true at once, and the remaining entries
                    // are not checked.
                    if (NetworkInfo.State.CONNECTED == aInfo.getState()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
