package course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.courseschedule.ui.CourseScheduleFragment;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The course page's timetable link opens the timetable, a web page whose calls for lessons the app answers: from the
 * device, and with reload 1 from the school's timetable system, whose lessons the device then keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableJobTest {

    @Test
    public void theTimetableLinkOpensTheTimetableWhichAnswersThePagesCallForLessons() throws Exception {
        ClassJobsTest.startApp();
        ClassJobsTest.signIn("course-tia");
        Course course = new Course();
        course.id = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseActivity.class).putExtra("course", (android.os.Parcelable) course);
        Activity page = Robolectric.buildActivity(TeacherCourseActivity.class, intent).setup().get();
        CourseJobsTest.await(() -> page.findViewById(R.id.tv_curriculum_tips) != null);
        TextView tips = page.findViewById(R.id.tv_curriculum_tips);
        // the link's words, "timetable", at the end of the sentence
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] link = text.getSpans(text.length() - 1, text.length(), ClickableSpan.class);
        link[0].onClick(tips);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseScheduleFragment.class, opened.getSerializableExtra("fragment"));
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
        CourseScheduleFragment timetable = (CourseScheduleFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // the page asks the app (window.javaJs) for a week's lessons and names its function for the answer
        Object javaJs = shadowOf(timetable.webClient.getWebView()).getJavascriptInterface("javaJs");
        Method call = javaJs.getClass().getMethod("getLessonData", String.class, String.class);
        call.invoke(javaJs, "{\"week\":\"3\",\"reload\":0}", "Schedule.setLessonData");
        CourseJobsTest.await(() -> shadowOf(timetable.webClient.getWebView()).getLastEvaluatedJavascript() != null);
        // a new account keeps no timetable on the device yet
        assertEquals("javascript:Schedule.setLessonData({})", shadowOf(timetable.webClient.getWebView()).getLastEvaluatedJavascript());

        // the school's timetable system holds the person's term and lessons; reload 1 asks it at the page's address
        String puid = com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid();
        ClassJobsTest.get("http://backend.local/timetable?puid=" + puid + "&name=Spring&currentWeek=3&maxWeek=18");
        ClassJobsTest.get("http://backend.local/timetable/lesson?puid=" + puid + "&weeks=3,4&name=Optics&day=1&section=1&length=2");
        ClassJobsTest.get("http://backend.local/timetable/lesson?puid=" + puid + "&weeks=3&name=Lab&day=3&section=5&length=2");
        call.invoke(javaJs, "{\"week\":\"3\",\"reload\":1,\"requestUrl\":\"https://kb.schedule.example/apis/curriculum/queryCurriculum\"}", "Schedule.setLessonData");
        CourseJobsTest.await(() -> shadowOf(timetable.webClient.getWebView()).getLastEvaluatedJavascript().contains("lessonArray"));
        JSONObject week3 = lessonData(timetable);
        assertEquals("3", week3.getJSONObject("curriculum").getString("currentWeek"));
        assertEquals("Optics", week3.getJSONArray("lessonArray").getJSONObject(0).getString("name"));
        assertEquals("Lab", week3.getJSONArray("lessonArray").getJSONObject(1).getString("name"));
        // another week, without reload, from what the device kept
        call.invoke(javaJs, "{\"week\":\"4\",\"reload\":0}", "Schedule.setLessonData");
        CourseJobsTest.await(() -> lessonData(timetable).optJSONArray("lessonArray").length() == 1);
        assertEquals("Optics", lessonData(timetable).getJSONArray("lessonArray").getJSONObject(0).getString("name"));
    }

    private static JSONObject lessonData(CourseScheduleFragment timetable) {
        String js = shadowOf(timetable.webClient.getWebView()).getLastEvaluatedJavascript();
        try {
            return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        } catch (org.json.JSONException e) {
            throw new AssertionError(js, e);
        }
    }
}
