/*
 * Answers the web page's CLIENT_GET_RECOMMEND_CONFIG request by passing a JSON user config to
 * triggerCallback. Guests get a built config with recommendation off; signed-in users get their
 * cached UserConfig serialized, or a built config with recommendation on when that config is
 * missing, fails to serialize or serializes to blank text.
 */
package recommend.protocol;

import android.app.Activity;

import app.json.JsonUtils;
import app.util4.CommonUtils2;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Recommend;
import com.elnoren.study.account.model.UserConfig;
import com.gartetor.ui.WebClient;

/**
 * 推荐内容配置信息协议
 */
@Protocol(name = "CLIENT_GET_RECOMMEND_CONFIG")
public class RecommendConfigProtocol extends BaseJsExecutor {
    public RecommendConfigProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String arg) {
        // 游客不推荐
        if (AccountManager.getInstance().isGuest()) {
            sendRecommendConfig(false);
            return;
        }
        // 从缓存获取数据
        UserConfig userConfig = AccountManager.getInstance().getAccount().getUserConfig();
        String json = null;
        if (userConfig != null) {
            // A serialization failure is only logged and leaves json null, which falls through to
            // the default below.
            try {
                json = JsonUtils.toJson(userConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null or blank JSON counts as no cached config.
        if (CommonUtils2.hasNonBlankText(json)) {
            triggerCallback(json);
            return;
        }
        sendRecommendConfig(true);
    }

    public final void sendRecommendConfig(boolean isRecommend) {
        try {
            UserConfig userConfig = new UserConfig();
            Recommend recommend = new Recommend();
            // The all flag is 1 for recommendation on and 0 for off.
            recommend.setAll(isRecommend ? 1 :0);
            userConfig.setRecommend(recommend);
            triggerCallback(JsonUtils.toJson(userConfig));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
