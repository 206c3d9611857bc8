package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.RobotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.jsbridge.AiAssistantProtocol;

/** The robot: a web page's CLIENT_OPEN_AIASSISTANT call opens it; a question typed on its keyboard gets its answer, made from the question. */
@RunWith(RobolectricTestRunner.class)
public class RobotJobTest {

    @Test
    public void thePagesCallOpensTheRobotWhichAnswersATypedQuestion() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new AiAssistantProtocol(page, null).execute("");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(RobotActivity.class.getName(), opened.getComponent().getClassName());

        // its face (an animation asset) is drawn as it opens, then the welcome
        RobotActivity robot = Robolectric.buildActivity(RobotActivity.class, opened).setup().get();
        LottieAnimationView face = robot.findViewById(R.id.emoji);
        OneToOneChatJobTest.await(() -> face.getComposition() != null);
        assertNotNull(face.getComposition());
        assertTrue(OneToOneChatJobTest.shows(robot.getWindow().getDecorView(), "Hi, how can I help you?"));

        // the question box's button reads Cancel while it is empty, and closes it
        robot.findViewById(R.id.keyboard).performClick();
        TextView action = robot.inputDialog.findViewById(R.id.c_action);
        assertEquals("Cancel", action.getText().toString());
        action.performClick();
        assertFalse(robot.inputDialog.isShowing());

        robot.findViewById(R.id.keyboard).performClick();
        ((EditText) robot.inputDialog.findViewById(R.id.c_chat)).setText("When is the exam?");
        robot.inputDialog.findViewById(R.id.c_action).performClick();
        // the answer service's stand-in (server.RobotAnswers) answers from the question: the page shows it with the face it names (robot_smile.json)
        LottieComposition welcome = face.getComposition();
        String answer = "You asked: When is the exam?\nKey words: exam\n";
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(robot.getWindow().getDecorView(), answer));
        assertTrue(OneToOneChatJobTest.shows(robot.getWindow().getDecorView(), answer));
        OneToOneChatJobTest.await(() -> face.getComposition() != null && face.getComposition() != welcome);
        assertNotNull(face.getComposition());
        assertTrue(face.getComposition() != welcome);
    }
}
