/*
 * ScholarshipManager forwards its calls to this contract. An implementation supplies session, user
 * and unit identity, and carries out saving subscriptions and searches, opening and querying
 * documents, and record and favorite checks. When no implementation is set, the manager returns
 * null, false, empty or -1 defaults instead.
 */
package app.scholar;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.OperationResult;

public interface ScholarshipCallback {
    String getSessionId();

    String getUid();

    String getUsername();

    int getUnitId();

    void saveSubscription(String type, String queryWord,int Domain) ;

    void openDocument(int unitId, String dxNumber, String ssid, String d);

    OperationResult queryDocument(Object... params);

    boolean hasRecord(String dxNumber);

    boolean hasFavorite(Object... params);

    void removeFavorite(RssFavoriteInfo rssFavoriteInfo);

    void addFavorite(RssFavoriteInfo rssFavoriteInfo);

    void saveSearch(String type, String queryWord, String domain, int classifyId);
}
