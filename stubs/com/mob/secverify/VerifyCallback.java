// Stand-in for MobTech's SecVerify one-tap carrier sign-in (com.mob); no carrier is reached, so pre-verify and verify fail.
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

public interface VerifyCallback {
    void onComplete(VerifyResult data);

    void onFailure(VerifyException e);

    void onOtherLogin();

    void onUserCanceled();
}
