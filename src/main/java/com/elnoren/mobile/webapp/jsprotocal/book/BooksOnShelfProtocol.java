/*
 * Answers the page's shelf query on the calling thread. execute ignores its params,
 * buildShelfIdsJson reads every shelf book from the DAO, and the resulting JSON text goes back
 * through triggerCallback.
 */
package com.elnoren.mobile.webapp.jsprotocal.book;

import android.app.Activity;

import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取书架上书的ssid，并以json格式 {"ids":[...]} 返回给前端。
 */
@Protocol(name = "CLIENT_BOOKS_ON_SHELF")
public class BooksOnShelfProtocol extends BaseJsExecutor {

    //书架书dao
    public ShelfDao bookDao;

    public BooksOnShelfProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        bookDao = new WidgetShelfDao(getActivity());
    }

    public JSONObject buildShelfIdsJson() {
        List<Book> shelBooks = bookDao.getAllshelfbooks();
        JSONArray array = new JSONArray();
        // A null list from the DAO still produces an empty ids array.
        if (shelBooks != null) {
            for (Book book : shelBooks) {
                // Each ssid is added as a string, so ssids 101 and 202 give {"ids":["101","202"]}.
                array.put(String.valueOf(book.getSsid()));
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("ids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void execute(String params) {
        JSONObject json = buildShelfIdsJson();
        triggerCallback(json.toString());
    }
}
