/*
 * Lets the page pick a country dialling code. execute ignores its argument and opens the
 * country-code picker from the current fragment with REQUEST_CODE_NATIONAL_CODE. onActivityResult
 * reads the picked NationalCode and chooses its Chinese or English name from the device language.
 * It sends the name, dial code and pinyin to the page's callback as JSON.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.study.account.NationalCode;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

@Protocol(name = "CLIENT_INTERNATIONAL_PHONE")
public class InternationalPhoneProtocol extends BaseJsExecutor {

    /**
     * 0xAAA0 (43680) links the picker's result back to this protocol.
     */
    public static final int REQUEST_CODE_NATIONAL_CODE = 0xAAA0;

    public InternationalPhoneProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Checks only the language code: "zh" gives true and "en" gives false.
     */
    public final boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, so its own result handling still happens for every request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NATIONAL_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                NationalCode national = (NationalCode) bundle.getParcelable("nationalCode");
                //判断语言
                String countryName = "";
                if (isChineseLocale(getActivity())) {
                    countryName = national.getZh();
                } else {
                    countryName = national.getEn();
                }
                String phoneCode = national.getCode();
                // A null pinyin is turned into "" because JSONObject.put with a null value would
                // drop the key.
                String countryPinyin = national.getPinyin() == null ? "" : national.getPinyin();
                try {
                    JSONObject json = new JSONObject();
                    // The key is written with a trailing space, exactly as shown. The value is
                    // URL-encoded as UTF-8, so spaces become "+", for example "Hong Kong" becomes
                    // "Hong+Kong".
                    json.put("countryName ", URLEncoder.encode(countryName, "UTF-8"));
                    json.put("phoneCode", phoneCode);
                    json.put("countryPinyin", countryPinyin);
                    triggerCallback(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void execute(String arg) {
        NationalCodeActivity.startFromFragment(getFragment(), REQUEST_CODE_NATIONAL_CODE);
    }
}
