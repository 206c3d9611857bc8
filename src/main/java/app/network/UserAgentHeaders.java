/*
 * Returns a new array of two headers on each call: the HttpUtil2 user agent and NetworkManager's
 * current Accept-Language, which is read afresh each time.
 */
package app.network;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.gartetor.util.HttpUtil2;

import app.http.HeaderProvider;
import app.net2.NetworkManager;

public class UserAgentHeaders extends HeaderProvider {
    @NonNull
    @Override
    public Pair<String, String>[] getHeaders() {
        return new Pair[]{
                new Pair<>("User-Agent", HttpUtil2.USER_AGENT),
                new Pair<>("Accept-Language", NetworkManager.getAcceptLanguage())
        };
    }
}
