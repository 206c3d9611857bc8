/*
 * Subclasses the social-share library's WeChat callback activity without adding anything, so all
 * its behaviour is inherited.
 */
package app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WxCallbackActivity extends WXCallbackActivity {
}
