package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.course.CourseAssistantManager;
import com.elnoren.mobile.robot.RobotActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

/**
 * A shake of the phone on a student's course page shows the course assistant (a window over the app, display over
 * other apps allowed), whose button opens the robot; the page listens to the accelerometer only while it is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeAssistantJobTest {

    @Test
    public void aShakeOnTheStudentsCoursePageShowsTheAssistantWhichOpensTheRobot() throws Exception {
        ClassJobsTest.startApp();
        ClassJobsTest.signIn("ivy");
        Clazz clazz = new Clazz();
        clazz.course.id = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        clazz.course.name = "Optics";
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShadowSettings.setCanDrawOverlays(true);

        ActivityController<StudentCourseActivity> page = Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentCourseActivity.class).putExtra("clazz", (Parcelable) clazz)).setup();
        // a phone held still (gravity only) shows nothing; shaken, it shows the assistant
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        assertFalse(CourseAssistantManager.getInstance().isFloatWindowShowing());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{21, 1, 12}).build());
        assertTrue(CourseAssistantManager.getInstance().isFloatWindowShowing());

        CourseAssistantManager.getInstance().floatWindow.assistantImage.performClick();
        assertEquals(RobotActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // the page in the background no longer listens
        page.pause();
        assertFalse(shadowOf(sensors).hasListener(page.get().shakeListener));
    }
}
