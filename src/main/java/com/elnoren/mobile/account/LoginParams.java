package com.elnoren.mobile.account;

import java.io.Serializable;

/** The parameters a caller hands to the login screen, carried in its intent (LoginIntents.EXTRA_PARAMS). */
public class LoginParams implements Serializable {
}
