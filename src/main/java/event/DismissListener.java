package event;

/** The group's topic-review setting changed to this value (1: topics need checking). */
public class DismissListener {
    public final int topicNeedCheck;

    public DismissListener(int topicNeedCheck) {
        this.topicNeedCheck = topicNeedCheck;
    }
}
