/*
 * Stores, counts and removes request records in the zalveto_chat_http table through a database
 * handle supplied by the caller. insertRequest flattens a Request into one row and serializes its
 * params map as a JSON array of key/value objects. increatedRequestId reads a row's request_count
 * and writes it back plus one. delRequest removes a row. The last two address rows by the _id
 * value that insertRequest returns from the insert. Each query, insert, update and delete goes
 * through NBSSQLiteInstrumentation.
 */
package com.calvodor.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.db.table.ChatRequests;
import com.calvodor.sdkbase.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求存储Dao
 */
@NBSInstrumented
public class RequestDao implements ChatRequests {

    /**
     * Handle owned by the caller. This class never opens or closes it.
     */
    private SQLiteDatabase db;

    private String TAG = getClass().getSimpleName();

    public RequestDao(SQLiteDatabase db) {
        this.db = db;
    }

    /***
     * 
     * @方法名 insertRequest<br/>
     * @功能描述 插入一条请求
     * @参数 request
     * @返回值 long
     * <br/>
     */
    public long insertRequest(Request request) {

        ContentValues values = new ContentValues();

        // One row per call. The returned insert result identifies the row for the count and delete
        // methods.
        values.put("url", request.url);

        // method and requestType are stored as their name() strings, so renaming either constant
        // stops rows already saved from matching.
        values.put("method", request.method.name());

        // create_time comes from the device clock in milliseconds at insert time, not from the
        // request.
        values.put("create_time", System.currentTimeMillis());

        values.put("type", request.type);

        values.put("request_type", request.requestType.name());

        // A null requesterId becomes an empty string, so this column is never NULL from this
        // method.
        values.put("request_id", request.requesterId == null ? ""
                : request.requesterId);

        HashMap<String, String> params = request.params;

        // A null or empty map leaves parameter out of the row. For example, params {a=1} is stored
        // as [{"key":"a","value":"1"}].
        if (params != null && params.size() > 0) {
            // 将参数以json格式保存
            JSONArray parameter = new JSONArray();

            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                JSONObject param = new JSONObject();
                // If a put throws, the error is only printed and the object is still appended
                // without the failed field.
                try {
                    param.put("key", key);

                    param.put("value", value);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                parameter.put(param);

            }

            values.put("parameter", parameter.toString());
        }

        long result;
        if (!(db instanceof SQLiteDatabase)) {
            result = db.insert("zalveto_chat_http", null, values);
        } else {
            result = NBSSQLiteInstrumentation.insert(db, "zalveto_chat_http", null, values);
        }

        return result;
    }

    /**
     * @功能描述 每一个 request被执行一次请求之后request的执行次数加1
     * @param id
     * @返回值 int
     */
    public int increatedRequestId(long id) {

        // Read, then write: count 2 is read and then updated to 3, returning 1. Returns 0 when no
        // row has this id or the query gives no cursor.
        String selector = "_id=?";

        String[] columns = { "request_count" };

        String[] selectorValues = { String.valueOf(id) };
        
        Cursor query;
        if (!(db instanceof SQLiteDatabase)) {
            query = db.query("zalveto_chat_http", columns, selector,
                    selectorValues, null, null, null);
        } else {
            query = NBSSQLiteInstrumentation.query(db, "zalveto_chat_http", columns, selector,
                    selectorValues, null, null, null);
        }
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    // getColumnIndex finds the column because request_count is the only one
                    // queried.
                    int request = query.getInt(query
                            .getColumnIndex("request_count"));

                    ContentValues values = new ContentValues();

                    values.put("request_count", request + 1);
                    
                    int result = 0;
                    if (!(db instanceof SQLiteDatabase)) {
                        result = db.update("zalveto_chat_http", values,
                                selector, selectorValues);
                    } else {
                        result = NBSSQLiteInstrumentation.update(db, "zalveto_chat_http", values,
                                selector, selectorValues);
                    }

                    return result;
                }

            } finally {
                // Closes the cursor on every exit, including the return from inside the try.
                query.close();
            }
        }

        return 0;
    }

    /***
     * 
     * @方法名 delRequest
     * @功能描述 删除一条request
     * @参数 id
     * @返回值 int
     */
    public int delRequest(long id) {

        // Returns the number of rows removed, 0 for an unknown id.
        String selector = "_id=?";

        String[] selectorValues = { String.valueOf(id) };
        
        int result = 0;
        if (!(db instanceof SQLiteDatabase)) {
            result = db.delete("zalveto_chat_http", selector, selectorValues);
        } else {
            result = NBSSQLiteInstrumentation.delete(db, "zalveto_chat_http", selector, selectorValues);
        }
        
        return result;
    }
}
