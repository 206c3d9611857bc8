// Stand-in for the Easemob IM SDK (com.hyphenate): the push channels it can bind a token of.
package com.hyphenate.push;

public enum EMPushType {
    NORMAL, MIPUSH, HMSPUSH, MEIZUPUSH, OPPOPUSH, VIVOPUSH, FCM
}
