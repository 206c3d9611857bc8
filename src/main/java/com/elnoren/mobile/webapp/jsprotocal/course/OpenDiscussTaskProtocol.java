/*
 * Opens the class topic discussion screen from the page's request. One Bundle carries the course,
 * the class, an optional task to edit, the extra info, the funTag origin and this page's id.
 * openDiscussion only rejects blank input; launchDiscussion parses the request and starts the
 * screen. Nothing is reported back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebPageStack;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开课程讨论页面
 */
@Protocol(name = "CLIENT_OPEN_DISCUSS_TASK")
public class OpenDiscussTaskProtocol extends BaseJsExecutor {


    public OpenDiscussTaskProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonString) {
        openDiscussion(jsonString);
    }

    public final void openDiscussion(String jsonStr) {
        // Blank text is dropped here. Text that is not blank but malformed reaches
        // launchDiscussion and is handled there.
        if (StringUtils3.isBlank(jsonStr))
            return;
        launchDiscussion(jsonStr);
    }

    /**
     * A missing "data" object makes this return without opening anything. activeId "0" means no
     * existing task to edit. An
     * absent activeId ("") still creates a task with an empty id. The webId lets the new screen
     * refer back to this page.
     */
    public final void launchDiscussion(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing funTag becomes 0 and is passed on as "from".
            int from = jsonObject.optInt("funTag", 0);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null)
                return;
            // Reads from a separate JSONObject parsed again from the data object's text.
            JSONObject jObject = new JSONObject(data.toString());
            // Missing courseId, classId or extraInfo become empty strings and are set on the
            // models or bundle as they are.
            String courseId = jObject.optString("courseId");
            String classId = jObject.optString("classId");
            String activeId = jObject.optString("activeId", "");
            String extraInfo = jObject.optString("extraInfo");
            // Looks up this page's id in WebPageStack by its fragment. Whatever the lookup returns
            // is passed on unchanged.
            String pageWebId = WebPageStack.getInstance().findPageId(fragment);
            Intent intent = new Intent(activity, ClassTopicDiscussionActivity.class);
            Bundle bundle = new Bundle();
            Course course = new Course();
            course.id = courseId;
            Clazz curClazz = new Clazz();
            curClazz.id = classId;
            // For example, activeId "123" adds an editClassTask whose aid is "123".
            if (!StringUtils3.isEqual("0", activeId)) {
                ClassTask task = new ClassTask();
                task.setAid(activeId);
                bundle.putParcelable("editClassTask", task);
            }
            bundle.putParcelable("course", course);
            bundle.putString("extraInfo", extraInfo);
            bundle.putParcelable("curClazz", curClazz);
            bundle.putInt("from", from);
            bundle.putString("webId", pageWebId);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (JSONException e) {
            // Malformed JSON is logged, and no screen opens.
            e.printStackTrace();
        }

    }


}
