// Stand-in for the Umeng share SDK (com.umeng.socialize): plain no-op, nothing is reported outward.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, MORE
}
