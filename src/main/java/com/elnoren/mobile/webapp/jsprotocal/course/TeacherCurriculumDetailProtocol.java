/*
 * Opens the teacher's class curriculum task screen for a curriculum sent by the web page, and asks
 * the page to reload when that screen returns curriculumChanged. execute decodes the JSON into a
 * Curriculum, chooses the domain configuration from its mirror flag and fid, then starts the
 * screen from the fragment with curriculumRequestCode.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;

import app.util4.CommonUtils2;
import app.config.DomainConfig;
import app.json.JsonUtils;

import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.fanya.ui.ClassCurriculumTaskActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TEA_CURRICULUM_DETAIL")
public class TeacherCurriculumDetailProtocol extends BaseJsExecutor {
    public static final int curriculumRequestCode = 0xef02;

    public TeacherCurriculumDetailProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked, so any result intent that reaches this method
        // with curriculumChanged true sends {"typeflag":"CXWEB_DATA_RELOAD","info":{}} under
        // CLIENT_WEB_EXTRAINFO.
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
        // A null Curriculum opens nothing. Otherwise a mirror curriculum with fid "0" or an empty
        // fid uses the current mirror, any other fid uses that fid's mirror, and a non-mirror
        // curriculum sets all domain values to null.
        if (curriculum != null) {
            if (curriculum.getIsMirror() == 1) {
                if (StringUtils3.isEqual("0", curriculum.getFid()) || StringUtils3.isEmpty(curriculum.getFid())) {
                    DomainSwitcher.applyCurrentMirror();
                } else {
                    DomainSwitcher.applyMirrorForFid(curriculum.getFid());
                }
            } else {
                DomainConfig.setDomains(null, null, null, null, null, null);
            }
            Intent intent = new Intent(activity, ClassCurriculumTaskActivity.class);
            intent.putExtra("curriculum", curriculum);
            getFragment().startActivityForResult(intent, curriculumRequestCode);
        }
    }
}
