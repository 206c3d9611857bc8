/*
 * Adapts the current account to the ScholarshipCallback contract. The identity getters read the
 * account from AccountManager on each call. queryDocument is the one method that acts: it sends an
 * email-binding request built from its single argument. The favorite, record, document,
 * subscription and search methods are empty or return false, and getUsername returns an empty
 * string.
 */
package app.favorites;

import android.content.Context;

import com.elnoren.mobile.login.EmailBindRequest;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.study.account.AccountManager;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.OperationResult;

import app.scholar.ScholarshipCallback;
import app.util4.CommonUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MailFavoriteSource implements ScholarshipCallback {
    public Context context;

    public MailFavoriteSource(Context context) {
        this.context = context;
    }

    @Override
    public int getUnitId() {
        // Parses the account's dxfid as an int, and a blank value gives -1. Text that is not a
        // decimal integer makes Integer.parseInt throw NumberFormatException.
        String unitId = AccountManager.getInstance().getAccount().getDxfid();
        if (!CommonUtils2.isBlank(unitId)) {
            return Integer.parseInt(unitId);
        }
        return -1;
    }

    @Override
    public String getUid() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public String getUsername() {
        return "";
    }

    /**
     * Supplies the account's email address as the session id value.
     */
    @Override
    public String getSessionId() {
        return AccountManager.getInstance().getAccount().getEmail();
    }

    @Override
    public boolean hasRecord(String id) {
        return false;
    }

    @Override
    public boolean hasFavorite(Object... objects) {
        return false;
    }

    @Override
    public void addFavorite(RssFavoriteInfo favoriteInfo) {
    }

    @Override
    public void removeFavorite(RssFavoriteInfo favoriteInfo) {
    }

    @Override
    public void openDocument(int schoolId, String dxid, String ssid, String url) {
    }

    /**
     * Accepts exactly one non-null argument and casts it to String, so a non-String argument
     * throws ClassCastException. Any other shape, such as null, no arguments or two arguments,
     * returns status 0 with a failure message.
     */
    @Override
    public OperationResult queryDocument(Object... params) {
        // 绑定邮箱
        if (params != null && params.length == 1 && params[0] != null) {
            String email = (String) params[0];
            try {
                email = URLEncoder.encode(email, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }

            // Fills the encoded address into the PERFECT_EMAIL_URL template and returns whatever
            // result the bind request produces.
            return EmailBindRequest.requestEmailBind(String.format(ApiUrls2.PERFECT_EMAIL_URL, email));
        } else {
            OperationResult result = new OperationResult();
            result.setStatus(0);
            result.setMessage("设置邮箱失败");
            return result;
        }
    }

    @Override
    public void saveSubscription(String sid, String name, int type) {
    }

    @Override
    public void saveSearch(String sid, String desc, String name, int type) {
    }

    public final void removeLocalItem(String sid, String type, String name) {
    }

    public final void addLocalItem(String sid, String desc, String type, String name) {
    }
}
