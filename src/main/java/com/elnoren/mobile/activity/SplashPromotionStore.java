package com.elnoren.mobile.activity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.storage.EncryptedSharedPreferences;
import app.util7.HexUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;

/**
 * Persists the promotion config string in encrypted shared preferences and reads it back as
 * PromotionData. Both methods build the same per-user key, so a value saved while one account is
 * signed in is read back only under that account.
 */
public class SplashPromotionStore {
    public static final String promotionDataKey = "splash_promotion_data";

    public static PromotionData loadPromotionData(@NonNull Context context) {
        // A signed-in user with fid 123 gets the key 123_splash_promotion_data; guests all share
        // the bare key.
        String key = !AccountManager.getInstance().isGuest()
                ? AccountManager.getInstance().getAccount().getFid() + "_" + promotionDataKey
                : promotionDataKey;
        PromotionData data = null;
        SharedPreferences sp = EncryptedSharedPreferences.open(context, context.getPackageName());
        String promotionDataConfig = sp.getString(key, null);
        if (!HexUtils.isBlank(promotionDataConfig)) {
            com.gartetor.loader.Result promoDataResult = new com.gartetor.loader.Result<>();
            promoDataResult.setRawData(promotionDataConfig);
            DataParser.parseObject(context, promoDataResult, PromotionData.class);
            // null is returned when nothing is stored, the stored value is blank, or the parser
            // reports a status other than 1.
            if (promoDataResult.getStatus() == 1) {
                data = (PromotionData) promoDataResult.getData();
            }
        }
        return data;
    }

    public static void savePromotionData(@NonNull Context context, String config) {
        String key = !AccountManager.getInstance().isGuest()
                ? AccountManager.getInstance().getAccount().getFid() + "_" + promotionDataKey
                : promotionDataKey;
        SharedPreferences sp = EncryptedSharedPreferences.open(context, context.getPackageName());
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sp.edit()
                .putString(key, config)
                .apply();
    }
}
