/*
 * Opens the usage log the way a web page does, through OpenUserUsageLogProtocol, and checks
 * SelfActionFragment. Each test signs a person in through LoginActivity, runs the protocol from a
 * bare activity, and builds the container activity from the intent it started. The checks cover a
 * filled log in newest-first order, an empty log's tip, one page after recreation, and a reply row
 * built with no topic. Rows are read by building them through the fragment's adapter directly.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.attention.model.Invitation;
import com.elnoren.mobile.attention.model.SelfAction;
import com.elnoren.mobile.attention.ui.SelfActionFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.jsprotocal.user.OpenUserUsageLogProtocol;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

import app.sso.HttpHelper;
import study.FollowTest;

/** A page's CLIENT_OPEN_ABOUTUSER_USAGELOG opens My activity, which lists what the person did in their groups, newest first. */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {

    @Test
    public void theUsageLogListsThePersonsGroupAndTopic() throws Exception {
        String me = signIn("uma");
        // This answer's group id is read from data.id.
        String group = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Walkers", 0, 1, "0", ""))).getJSONObject("data").getString("id");
        // The topic is added by a direct request; URLEncoder turns the space in its title into a
        // plus.
        HttpHelper.getText("https://group.example/apis/group/addTopic?puid=" + me + "&circleId=" + group + "&topicTitle=" + URLEncoder.encode("Hill walk", "UTF-8"));

        SelfActionFragment log = open(me);
        // The topic, made after the group, is expected first, because the log lists newest first.
        FollowTest.await(() -> log.actions.size() == 2);
        assertEquals(2, log.actions.size());
        assertEquals(5, log.actions.get(0).getAction());
        assertEquals("Hill walk", log.actions.get(0).getTopic().getTitle());
        assertEquals(1, log.actions.get(1).getAction());
        // getView with a null convertView and parent builds the row for position 1 on its own,
        // without laying out the list.
        TextView made = log.adapter.getView(1, null, null).findViewById(R.id.tvGroup);
        assertEquals("创建了小组“Walkers”", made.getText().toString());
    }

    /** Someone who did nothing yet gets the empty list's tip, not a stop. */
    @Test
    public void anEmptyUsageLogSaysSo() throws Exception {
        SelfActionFragment log = open(signIn("vin"));
        // The tip's visibility is awaited, since the fragment shows it only after its load comes
        // back empty.
        FollowTest.await(() -> log.noListTipView.getVisibility() == View.VISIBLE);
        assertEquals("No activity yet", ((TextView) log.noListTipView.findViewById(R.id.tv_no_data_tip)).getText().toString());
    }

    /** Turned (rebuilt with its saved state), the usage log stays one page, not two over each other. */
    @Test
    public void aTurnedUsageLogStaysOnePage() throws Exception {
        String me = signIn("wes");
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        // The same protocol call that open makes; its intent is kept here so the controller can
        // recreate the activity.
        new OpenUserUsageLogProtocol(web, null).execute("{\"puid\":" + me + "}");
        ActivityController<SwipeBackFragmentContainerActivity> page =
                Robolectric.buildActivity(SwipeBackFragmentContainerActivity.class, shadowOf(web).getNextStartedActivity()).setup();
        // recreate destroys the activity and builds a new one from its saved state, which also
        // restores the fragments it held.
        page.recreate();
        int pages = 0;
        for (Fragment f : page.get().getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the fl_container view count as pages; two of them would
            // mean the restored page and a newly added one.
            if (f.getId() == com.gartetor.R.id.fl_container) pages++;
        }
        assertEquals(1, pages);
    }

    /** A reply in a discussion whose topic is gone is still listed, with the comment it made. */
    @Test
    public void aDiscussionReplyWithoutItsTopicIsListed() throws Exception {
        SelfActionFragment log = open(signIn("vin"));
        // Waiting for the empty tip first means the load has finished with no actions, so the
        // hand-made action sits at position 0.
        FollowTest.await(() -> log.noListTipView.getVisibility() == View.VISIBLE);
        SelfAction reply = new SelfAction();
        // The action has an invitation with content but no topic, which is the case under test.
        reply.setType(5);
        reply.setAction(9);
        Invitation invitation = new Invitation();
        invitation.setContent("Agreed");
        reply.setInvitation(invitation);
        log.actions.add(reply);
        TextView comment = log.adapter.getView(0, null, null).findViewById(R.id.tvInvitation);
        assertEquals("评论了的回复“Agreed”", comment.getText().toString());
    }

    private static String signIn(String name) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing instance first lets each sign-in build its manager anew with the
        // StudyCertificationDelegate.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The wait ends only once the signed-in account's uname is this name, so the puid returned
        // is this person's and not an earlier test's.
        FollowTest.await(() -> name.equals(manager.getAccount().getUname()));
        return manager.getAccount().getPuid();
    }

    /** The page's call with the person's puid, and the usage log it opens. */
    private static SelfActionFragment open(String puid) {
        Activity web = Robolectric.buildActivity(Activity.class).setup().get(); // the page's screen
        // The puid is placed unquoted, as a JSON number, so it must be all digits.
        new OpenUserUsageLogProtocol(web, null).execute("{\"puid\":" + puid + "}");
        Intent opened = shadowOf(web).getNextStartedActivity();
        SwipeBackFragmentContainerActivity page = Robolectric.buildActivity(SwipeBackFragmentContainerActivity.class, opened).setup().get();
        // The container activity shows the log as its contentFragment, which is cast without a
        // check.
        return (SelfActionFragment) page.contentFragment;
    }
}
