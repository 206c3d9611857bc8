/*
 * Opens a native book detail screen that the web page requests. execute passes the JSON params to
 * openBookDetail, which reads the identifiers and picks the target activity from the source
 * number. Sources outside the listed cases, and malformed JSON, open nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_BOOK_DETAIL")
public class OpenBookDetailProtocol extends BaseJsExecutor {

    public OpenBookDetailProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openBookDetail(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String d = jsonObject.optString("d", "");
            String dxNumber = jsonObject.optString("dxNumber", "");
            if (StringUtils3.isEmpty(dxNumber)) {
                // 没有dxNumber时使用bookuid
                dxNumber = jsonObject.optString("bookuid", "");
            }
            String languageType = jsonObject.optString("languageType", "");
            // optInt gives 0 for a missing or non-numeric source, so such requests take the
            // WeiXinLoadingActivity path.
            int source = jsonObject.optInt("source");
            switch (source){
                case 0:
                case 2:
                    Bundle bookBundle = new Bundle();
                    bookBundle.putCharSequence(BookDetailActivity.EXTRA_D, d);
                    bookBundle.putCharSequence(BookDetailActivity.EXTRA_DX_NUMBER, dxNumber);
                    // The language flag is true only when languageType is exactly "0"; an absent
                    // value gives false.
                    bookBundle.putBoolean(BookDetailActivity.EXTRA_LANGUAGE_FLAG, "0".equals(languageType));
                    // Loading type 1 is sent in the same bundle as the book extras.
                    bookBundle.putInt("_key_WeiXinLoading_type", 1);
                    Intent bookIntent = new Intent();

                    bookIntent.putExtras(bookBundle);
                    bookIntent.setClass(getActivity(), WeiXinLoadingActivity.class);
                    getActivity().startActivity(bookIntent);
                    break;
                case 1:
                case 6:
                case 7:
                case 8:
                case 10:
                    Intent opdsIntent = new Intent(getActivity(), OpdsBookDetailActivity.class);
                    // These sources use dxNumber, or bookuid when dxNumber was empty, as the OPDS
                    // book id; d and languageType are not sent.
                    opdsIntent .putExtra(OpdsBookDetailActivity.EXTRA_BOOK_ID, dxNumber);
                    getActivity().startActivity(opdsIntent);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String params) {
        openBookDetail(params);
    }
}
