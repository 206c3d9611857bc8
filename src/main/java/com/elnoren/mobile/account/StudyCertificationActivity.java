package com.elnoren.mobile.account;

import com.elnoren.study.account.SimpleCertificationActivity;

/**
 * The app's certification screen (StudyCertificationDelegate's target): the plain certification flow of
 * SimpleCertificationActivity, opened over the current screen while the account is checked.
 */
public class StudyCertificationActivity extends SimpleCertificationActivity {
}
