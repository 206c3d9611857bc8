package com.elnoren.mobile.mobileoa.schedule;

import com.gartetor.util.DocumentNameUtils;

/**
 * The to-do service's request signature (todo_enc): the MD5 of the request time and the account with the
 * service's sign key, which the tree leaves as a placeholder as ApprovalApi does.
 */
public class RequestSigner {

    public static String sign(String time, String account) {
        return DocumentNameUtils.md5("[time=" + time + "][account=" + account + "][YOUR_SIGN_KEY]");
    }
}
