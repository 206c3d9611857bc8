/*
 * A process-wide holder that forwards scholarship calls to whatever ScholarshipCallback has been
 * set. Every forwarding method checks the callback first. When the callback is null, getters
 * return a fixed default (null, "", -1 or false), and void calls do nothing. A callback has to be
 * installed with setCallback before any real data comes back. getValidUid builds on getUid to give
 * guests and empty ids one shared placeholder.
 */
package app.scholar;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.OperationResult;
import com.gartetor.util.StringUtils3;

public class ScholarshipManager {
    public static ScholarshipManager instance = null;
    /**
     * Null until setCallback or a direct assignment sets it, and it can be swapped at any time
     * because every method reads it at call time.
     */
    public ScholarshipCallback callback;

    /**
     * Creates the instance on the first call, and holds the class lock while it checks and assigns
     * so that concurrent first calls share one object.
     */
    public static synchronized ScholarshipManager getInstance() {
        if (instance == null) {
            instance = new ScholarshipManager();
        }
        return instance;
    }

    public String getSessionId() {
        if(callback!=null){
            return callback.getSessionId();
        }
        return null;
    }

    public String getUid() {
        if(callback!=null){
            return callback.getUid();
        }
        // With no callback this returns an empty string, not null as getSessionId and getUsername
        // do.
        return "";
    }

    public String getUsername() {
        if(callback!=null){
            return callback.getUsername();
        }
        return null;
    }

    public int getUnitId() {
        if(callback!=null){
            return callback.getUnitId();
        }
        // With no callback this returns -1.
        return -1;
    }

    public String getValidUid() {
        String uid = getUid();
        // An empty uid (as judged by StringUtils3.isEmpty) or the literal guest maps to
        // unRegister. Any other value is fetched again through getUid and returned.
        if (StringUtils3.isEmpty(uid) || uid.equals("guest")) {
            return "unRegister";
        }else{
            return getUid();
        }
    }

    /**
     * Passes classifyId as the callback's third, int argument.
     */
    public void saveSubscription(String type, String queryWord, int classifyId) {
        if(callback!=null){
            callback.saveSubscription(type,queryWord,classifyId);
        }
    }

    /**
     * Goes to the callback's saveSearch, not to saveSubscription, so the domain string reaches the
     * callback.
     */
    public void saveSubscriptionWithDomain(String type, String queryWord, String domain, int classifyId) {
        if(callback!=null){
            callback.saveSearch(type,queryWord,domain,classifyId);
        }
    }

    public void openDocument(int unitId, String dxNumber, String ssid, String d) {
        if(callback!=null){
            callback.openDocument(unitId,dxNumber,ssid,d);
        }
    }

    public OperationResult queryDocument(Object... params) {
        if(callback!=null){
            return callback.queryDocument(params);
        }
        return null;
    }

    public boolean hasFavorite(Object... params) {
        if(callback!=null){
            return callback.hasFavorite(params);
        }
        return false;
    }

    public void removeFavorite(RssFavoriteInfo rssFavoriteInfo) {
        if(callback!=null){
            callback.removeFavorite(rssFavoriteInfo);
        }
    }

    public void addFavorite(RssFavoriteInfo rssFavoriteInfo) {
        if(callback!=null){
            callback.addFavorite(rssFavoriteInfo);
        }
    }

    public boolean hasRecord(String dxNumber) {
        if(callback!=null){
            return callback.hasRecord(dxNumber);
        }
        return false;
    }

    public void setCallback(ScholarshipCallback scholarshipActionCallback) {
        this.callback = scholarshipActionCallback;
    }

    public ScholarshipCallback getCallback(){
        return callback;
    }
}
