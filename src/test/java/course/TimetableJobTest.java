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

/** The course page's timetable link opens the timetable, a web page whose calls for lessons the app answers. */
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
    }
}
