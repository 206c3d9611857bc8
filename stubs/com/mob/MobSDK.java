// Stand-in for MobTech's SecVerify one-tap carrier sign-in (com.mob); no carrier is reached, so pre-verify and verify fail.
package com.mob;

public class MobSDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }
}
