/*
 * Turns course server replies into models: class management info with its groups, group plan
 * lists, and chapter cards read by a reflective bean parser. The first two parsers take a Result
 * that holds the raw JSON text and write status, message and data back into that same Result. The
 * tests read the outcome from the Result, not from a return value. The bean parser also supplies
 * the field names to request and skips array elements that are not objects.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.GearBeanParser;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.gartetor.loader.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /**
     * Wraps a JSON string as raw data, which is the input the parsers read here.
     */
    private static Result raw(String json) {
        Result result = new Result();
        result.setRawData(json);
        return result;
    }

    @Test
    public void classManagementInfoGivesTheClassAndItsGroups() {
        Result result = raw("{\"result\":1,\"msg\":\"ok\",\"studentCount\":32,\"clazzName\":\"Physics 2\","
                + "\"clsInviteCode\":\"48213\",\"enableInvitecode\":1,\"groupPower\":1,"
                + "\"group\":[{\"groupId\":11,\"groupName\":\"Team A\",\"groupStudentCount\":5},"
                + "{\"groupId\":12,\"groupName\":\"Team B\",\"groupStudentCount\":0}]}");
        // Parsing fills in the Result passed to it, so status and data are read from the Result
        // afterwards.
        ClassManageParser.getInstance().parseClassManageInfo(result);
        // The reply's "result" field becomes the status.
        assertEquals(1, result.getStatus());
        ClassManageInfo info = (ClassManageInfo) result.getData();
        assertEquals("Physics 2", info.getClazzName());
        assertEquals(32, info.getStudentCount());
        assertEquals("48213", info.getClsInviteCode());
        assertEquals(2, info.getGroup().size());
        assertEquals(11, info.getGroup().get(0).getGroupId());
        assertEquals("Team B", info.getGroup().get(1).getGroupName());

        // When the reply has result 0, the status is 0, msg is copied into the message and data
        // stays null. Callers must check the status before casting the data.
        Result refused = raw("{\"result\":0,\"msg\":\"no permission\"}");
        ClassManageParser.getInstance().parseClassManageInfo(refused);
        assertEquals(0, refused.getStatus());
        assertEquals("no permission", refused.getMessage());
        assertNull(refused.getData());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void groupPlansListTheirNamesAndPermissions() {
        Result result = raw("{\"result\":1,\"data\":{\"groupPlanList\":["
                + "{\"groupPlanId\":\"p1\",\"groupPlanName\":\"Default\",\"defaultPlan\":\"1\",\"deleteGroupPlan\":\"0\"},"
                + "{\"groupPlanId\":\"p2\",\"groupPlanName\":\"Lab pairs\",\"defaultPlan\":\"0\",\"deleteGroupPlan\":\"1\",\"renameGroupPlan\":\"1\"}]}}");
        ClassManageParser.getInstance().parseGroupPlanList(result);
        assertEquals(1, result.getStatus());
        // On success the data is a list of plans in reply order.
        List<BrivoTiaPlan> plans = (List<BrivoTiaPlan>) result.getData();
        assertEquals(2, plans.size());
        assertEquals("Default", plans.get(0).getGroupPlanName());
        assertEquals("1", plans.get(0).getDefaultPlan());
        assertEquals("p2", plans.get(1).getGroupPlanId());
        assertEquals("1", plans.get(1).getRenameGroupPlan());
        // A string key missing from a plan comes back as an empty string, not null.
        assertEquals("", plans.get(0).getRenameGroupPlan());
    }

    @Test
    public void chapterCardsAreAskedForByFieldAndReadFromTheReply() throws Exception {
        GearBeanParser<Card> parser = new GearBeanParser<>(Card.class);
        // Commas are added at both ends so each name can be matched as a whole entry; ",title,"
        // cannot match inside a longer field name.
        String fields = "," + parser.getFieldNames() + ",";
        assertTrue(fields.contains(",title,") && fields.contains(",cardorder,") && fields.contains(",knowledgeid,"));
        // The static serialVersionUID is not among the requested field names.
        assertFalse(fields.contains("serialVersionUID"));

        JSONObject reply = new JSONObject("{\"card\":{\"data\":[{\"knowledgeid\":\"k1\",\"title\":\"Forces\","
                + "\"cardorder\":2,\"description\":\"Newton's laws\"},7,{\"knowledgeid\":\"k1\",\"title\":\"Summary\",\"cardorder\":1}]}}");
        // The bare 7 in the array is skipped. The cards keep array order rather than being sorted
        // by cardorder: "Forces" (cardorder 2) comes before "Summary" (cardorder 1).
        List<Card> cards = parser.parseListFromField(reply, "card");
        assertEquals(2, cards.size());
        assertEquals("Forces", cards.get(0).title);
        assertEquals(2, cards.get(0).cardorder);
        assertEquals("Newton's laws", cards.get(0).description);
        assertEquals("Summary", cards.get(1).title);
        // A field absent from the reply gives null, not an empty list.
        assertNull(parser.parseListFromField(reply, "attachment"));
    }
}
