// Stand-in for MobTech's SecVerify one-tap carrier sign-in (com.mob); no carrier is reached, so pre-verify and verify fail.
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;

public interface PreVerifyCallback {
    void onComplete(Void data);

    void onFailure(VerifyException e);
}
