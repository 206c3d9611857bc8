/*
 * Reports whether the active network is cellular, using the platform connectivity service.
 */
package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils2 {

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, the device is reported as not on mobile data.
        if (connectivityManager == null) return false;
        boolean isMobile = false;
        // From API 23 on, the active network's capabilities decide the answer, so a missing
        // network or missing capabilities give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                isMobile = true;
            }
        } else {
            // Older releases use the NetworkInfo type check instead; any exception from the lookup
            // is printed and treated as not mobile.
            NetworkInfo info = null;
            try {
                info = connectivityManager.getActiveNetworkInfo();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobile = true;
            }
        }
        return isMobile;
    }


}
