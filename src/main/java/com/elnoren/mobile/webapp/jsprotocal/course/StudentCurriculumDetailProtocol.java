/*
 * Opens a student curriculum screen for a curriculum sent by the web page, and tells the page to
 * reload when that screen reports a change. execute decodes the JSON into a Curriculum, sets the
 * domain configuration from its mirror flag and fid, and starts the screen from the fragment.
 * onActivityResult sends a CXWEB_DATA_RELOAD message under CLIENT_WEB_EXTRAINFO.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;

import app.util4.CommonUtils2;
import app.config.DomainConfig;
import app.json.JsonUtils;

import com.elnoren.fanya.aphone.ui.course.StudentCurriculumCourseActivity;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_STU_CURRICULUM_DETAIL")
public class StudentCurriculumDetailProtocol extends BaseJsExecutor {
    public static final int curriculumRequestCode = 0xef01;

    public StudentCurriculumDetailProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request or result code is checked, so any returned intent with curriculumChanged true
        // sends {"typeflag":"CXWEB_DATA_RELOAD","info":{}}.
        if (data != null) {
            if (data.getBooleanExtra("curriculumChanged", false)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("typeflag", "CXWEB_DATA_RELOAD");
                    JSONObject object = new JSONObject();
                    jsonObject.put("info", object);
                    triggerJsBridge("CLIENT_WEB_EXTRAINFO", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void execute(String message) {
        if (CommonUtils2.isBlank(message)) {
            return;
        }
        Curriculum curriculum = JsonUtils.fromJson(message, Curriculum.class);
        if (curriculum != null) {
            // For a mirror curriculum, a fid of "0" or an empty fid applies the current mirror,
            // and any other fid, e.g. "205", applies that fid's mirror. A non-mirror curriculum
            // sets all six domain values to null. This runs before the screen is started.
            if (curriculum.getIsMirror() == 1) {
                if (StringUtils3.isEqual("0", curriculum.getFid()) || StringUtils3.isEmpty(curriculum.getFid())) {
                    DomainSwitcher.applyCurrentMirror();
                } else {
                    DomainSwitcher.applyMirrorForFid(curriculum.getFid());
                }
            } else {
                DomainConfig.setDomains(null, null, null, null, null, null);
            }
            Intent intent = new Intent(activity, StudentCurriculumCourseActivity.class);
            intent.putExtra("curriculum", curriculum);
            getFragment().startActivityForResult(intent, curriculumRequestCode);
        }
    }
}
