/*
 * Binds the shared SearchHistoryDao to one history type, so callers pass only keywords or records
 * and each method forwards to the DAO with that type. Because the DAO is a single instance,
 * managers of different types share its lock and database.
 */
package search;

import android.content.Context;
import android.database.Cursor;

import chat.listener2.SearchParams;

import java.util.List;

/**
 * 搜索历史的管理
 */
public class SearchHistoryManager {
    public SearchHistoryDao dao;
    public int type;

    public SearchHistoryManager(Context context, int type) {
        dao = SearchHistoryDao.getInstance(context);
        this.type = type;
    }

    public synchronized boolean clearAll() {
        return dao.clearByType(type);
    }

    public synchronized boolean removeKeyword(String kw) {
        return dao.deleteByKeyword(type, kw);
    }

    public boolean containsKeyword(String checkStr) {
        return dao.existsByKeyword(type, checkStr);
    }

    public List<SearchParams> getAll() {
        return dao.listByType(type);
    }

    public SearchParams fromCursor(Cursor cursor) {
        return dao.fromCursor(cursor);
    }

    public int getType() {
        return type;
    }

    public SearchHistoryDao getDao() {
        return dao;
    }

    /**
     * The record is stamped with this manager's type before inserting; update does not do this, so
     * it matches by the record's own type.
     */
    public synchronized boolean insert(SearchParams history) {
        history.setType(this.type);
        return dao.insertRecord(history);
    }

    public synchronized boolean update(SearchParams history) {
        return dao.updateRecord(history);
    }
}
