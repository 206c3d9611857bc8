/*
 * Background loader that fetches a shared-notes list over HTTP and parses it with Gson into
 * TShareNoteDataList. The URL and optional query parameters come from the constructor bundle, and
 * a non-empty parameter map switches to the query-string request. A successful parse always
 * carries non-null data and a non-null list. Failures return result 0 with an error message.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import app.content.GsonHolder;
import app.database.NoteImageDao;
import app.sso.HttpHelper;

import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.bean.TShareNoteList;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareNoteListDataLoader extends AsyncTaskLoader<TShareNoteDataList> {

    public static final String URL_KEY = "url";
    public static final String FIELDS_MAP_KEY = "fieldsMap";

    public Context context;
    public String url;
    /**
     * LinkedHashMap keeps the insertion order of the parameters copied from the bundle.
     */
    public Map<String, String> params = new LinkedHashMap<String, String>();
    public NoteImageDao dataDao;

    public ShareNoteListDataLoader(Context context, Bundle bundle) {
        super(context);
        this.context = context;

        if (bundle != null) {
            url = bundle.getString(URL_KEY);
            // The cast is unchecked, so a map with other key or value types is not caught here; a
            // wrong type shows up only later, when entries are used.
            @SuppressWarnings("unchecked")
            Map<String, String> fieldsMap = (Map<String, String>) bundle.getSerializable(FIELDS_MAP_KEY);
            if (fieldsMap != null) {
                params.putAll(fieldsMap);
            }
        }

        dataDao = NoteImageDao.getInstance(context);
    }

    /**
     * When an exception is given, its mapped message is used and msg is ignored.
     */
    public TShareNoteDataList buildErrorResult(Context context, Exception exception, String msg) {
        TShareNoteDataList tListData = new TShareNoteDataList();
        tListData.setResult(0);
        if (exception != null) {
            tListData.setErrorMsg(ImageLoader2.getErrorMessage(context, exception));
        } else {
            tListData.setErrorMsg(msg);
        }
        return tListData;
    }

    @Override
    public void onStartLoading() {

        // Every start triggers a fresh network load.
        forceLoad();
    }

    @Override
    public TShareNoteDataList loadInBackground() {
        TShareNoteDataList tListData = null;
        try {
            if (StringUtils3.isEmpty(url)) {
                return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
            }
            String resultStr;
            if (!params.isEmpty()) {
                resultStr = HttpHelper.getTextWithQuery(url, params);
            } else {
                resultStr = HttpHelper.getText(url);
            }
            // An empty body is reported with the generic data-error text rather than as an
            // exception.
            if (StringUtils3.isEmpty(resultStr)) {
                return buildErrorResult(context, null, context.getString(R.string.exception_data_get_error));
            }
            tListData = GsonHolder.gson().fromJson(resultStr, TShareNoteDataList.class);
            // Missing data or a missing list is replaced with empty objects, so a valid response
            // with no entries yields an empty list.
            if (tListData.getData() == null) {
                TShareNoteList shareNoteList = new TShareNoteList();
                tListData.setData(shareNoteList);
            }
            if (tListData.getData().getList() == null) {
                tListData.getData().setList(new ArrayList<>());
            }
        } catch (Exception e) {
            e.printStackTrace();
            tListData = buildErrorResult(context, e, null);
        }
        return tListData;
    }


}
