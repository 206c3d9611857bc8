package com.elnoren.mobile.conferencesw;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Web page opened from inside an online class, such as a member's profile link. It is its own
 * screen so that opening it again brings the page already open back to the front.
 */
public class MeetingWebViewActivity extends WebAppViewerActivity {
}
