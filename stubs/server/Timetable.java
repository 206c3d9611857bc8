/*
 * Stand-in for the school's timetable system (kb.schedule.example) that the timetable page (CourseScheduleFragment)
 * asks through the app when its call for lessons has reload 1: the page names the address, requestUrl, here
 * kb.schedule.example/apis/curriculum/queryCurriculum (puid, and the curriculumCode and lessonCode the device keeps).
 * It answers {result: 1, data: the text of {curriculumChangeFlag, curriculumCode, curriculum, lessonChangeFlag,
 * lessonCode, allLessons: {WEEK: [lessons]}}}, read by saveScheduleData: a part is sent (its flag 1) only where the
 * device's code is not the one the system holds now, as each change gives the part a new code.
 * The school's side, outside the app, puts a person's timetable there: the term (backend.local/timetable: puid, name,
 * currentWeek, maxWeek) and its lessons (backend.local/timetable/lesson: puid, weeks, a comma list, name, day of the
 * week 1 to 7, section, its first period, length, in periods, location, teacher); each answers what it keeps.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Timetable {

    static final class Person {
        JsonObject curriculum;
        int curriculumCode;
        final Map<Integer, JsonArray> weeks = new TreeMap<>();
        int lessonCode;
    }

    static final Map<String, Person> PEOPLE = new ConcurrentHashMap<>(); // puid -> timetable

    private Timetable() {
    }

    static void register() {
        Backend.route("kb.schedule.example/apis/curriculum/queryCurriculum", Timetable::query);
        Backend.route("backend.local/timetable", Timetable::term);
        Backend.route("backend.local/timetable/lesson", Timetable::lesson);
    }

    static Object query(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        String puid = r.param("puid") != null && !r.param("puid").isEmpty() ? r.param("puid") : user == null ? null : user.puid;
        Person p = puid == null ? null : PEOPLE.get(puid);
        if (p == null) return Group.result(0, "No timetable");
        synchronized (p) {
            JsonObject data = new JsonObject();
            boolean curriculum = p.curriculum != null && !String.valueOf(p.curriculumCode).equals(r.param("curriculumCode"));
            data.addProperty("curriculumChangeFlag", curriculum ? 1 : 0);
            if (curriculum) {
                data.addProperty("curriculumCode", String.valueOf(p.curriculumCode));
                data.add("curriculum", p.curriculum);
            }
            boolean lessons = p.lessonCode > 0 && !String.valueOf(p.lessonCode).equals(r.param("lessonCode"));
            data.addProperty("lessonChangeFlag", lessons ? 1 : 0);
            if (lessons) {
                data.addProperty("lessonCode", String.valueOf(p.lessonCode));
                JsonObject all = new JsonObject();
                p.weeks.forEach((week, list) -> all.add(String.valueOf(week), list));
                data.add("allLessons", all);
            }
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            o.addProperty("data", data.toString());
            return o.toString();
        }
    }

    static Object term(Backend.Request r) {
        String puid = r.param("puid"), name = r.param("name");
        if (puid == null || name == null || name.isEmpty()) return null;
        Person p = PEOPLE.computeIfAbsent(puid, k -> new Person());
        synchronized (p) {
            JsonObject c = new JsonObject();
            c.addProperty("name", name);
            c.addProperty("currentWeek", r.param("currentWeek") == null ? "1" : r.param("currentWeek"));
            c.addProperty("maxWeek", r.param("maxWeek") == null ? "1" : r.param("maxWeek"));
            p.curriculum = c;
            p.curriculumCode++;
            return c.toString();
        }
    }

    static Object lesson(Backend.Request r) {
        String puid = r.param("puid"), name = r.param("name"), weeks = r.param("weeks");
        if (puid == null || name == null || name.isEmpty() || weeks == null) return null;
        Person p = PEOPLE.computeIfAbsent(puid, k -> new Person());
        synchronized (p) {
            JsonObject lesson = new JsonObject();
            lesson.addProperty("name", name);
            lesson.addProperty("dayOfWeek", Chat.parseInt(r.param("day"), 1));
            lesson.addProperty("beginNumber", Chat.parseInt(r.param("section"), 1));
            lesson.addProperty("length", Chat.parseInt(r.param("length"), 1));
            lesson.addProperty("location", r.param("location") == null ? "" : r.param("location"));
            lesson.addProperty("teacherName", r.param("teacher") == null ? "" : r.param("teacher"));
            for (String week : weeks.split(",")) {
                p.weeks.computeIfAbsent(Chat.parseInt(week.trim(), 0), k -> new JsonArray()).add(lesson);
            }
            p.lessonCode++;
            return lesson.toString();
        }
    }
}
