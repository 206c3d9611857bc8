/*
 * Reads the locally stored promotion data to set global AppConfig flags and to pick the ad shown
 * at start. It also triggers a promotion fetch that, for guests, updates the stored privacy-policy
 * version. requestConfig fetches only after policy acceptance or for a non-guest account.
 */
package com.elnoren.mobile.activity;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import config.AppConfig;
import com.elnoren.study.account.AccountManager;
import app.util7.HexUtils;

/**
 * Splash 页宣传数据 ViewModel。
 * <p>
 * 从本地加载宣传配置，推导启动时是否展示宣传页，
 * 并触发服务端配置刷新。
 */
public class SplashViewModel extends AndroidViewModel {

    public SplashViewModel(@NonNull Application application) {
        super(application);
    }

    public Ad loadPromotion() {
        PromotionData data = SplashPromotionStore.loadPromotionData(getApplication());
        // Config is applied even when there is no usable ad. Stored ints equal to 1 turn a flag on
        // and any other value turns it off; a missing gray config sets both gray fields to an
        // empty string.
        if (data != null) {
            //用本地保存的配置更新全局配置
            AppConfig.forbidShare = data.getForbidShare() == 1;
            AppConfig.realnameForAlbumAndCamera = data.getRealnameForAlbumAndCamera() == 1;
            AppConfig.realnameForYunpan = data.getRealnameForYunpan() == 1;
            AppConfig.graySer = data.getGrayConfig() == null ? "" : data.getGrayConfig().getGraySer();
            AppConfig.grayVer = data.getGrayConfig() == null ? "" : data.getGrayConfig().getGrayVer();
        }
        if (data == null || data.getAd() == null || data.getAd().isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        Ad promotion = data.getAd().get(0);
        // Only the first ad is considered. An expired first ad gives null even if a later one is
        // valid, and so does one without images.
        if (promotion.getExpire() > now && promotion.getImgs() != null && !promotion.getImgs().isEmpty()) {
            return promotion;
        }
        return null;
    }

    public void requestConfig() {
        if (PrivacyPolicyHelper.isAccepted(getApplication())
                || !AccountManager.getInstance().isGuest()) {
            PromotionManager.fetchPromotion(getApplication(), new PromotionManager.FetchCallback() {
                @Override
                public void onResult(String json) {
                    // Non-guests return early, so only guests adopt the agree version, read again
                    // from the store after the fetch; a blank version is ignored.
                    if (!AccountManager.getInstance().isGuest()) {
                        return;
                    }
                    PromotionData data = SplashPromotionStore.loadPromotionData(getApplication());
                    if (data != null) {
                        AgreeConfig agreeConfig = data.getAgreeConfig();
                        if (agreeConfig != null && !HexUtils.isBlank(agreeConfig.getAgreeVersion())) {
                            PrivacyPolicyHelper.setPolicyVersion(getApplication(), agreeConfig.getAgreeVersion());
                        }
                    }
                }
            });
        }
    }
}
