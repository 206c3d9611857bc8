package event;

/** The group's circle-cloud switch changed to this value (1: shown). */
public class CircleCloudEvent {
    public final int isShowCircleCloud;

    public CircleCloudEvent(int isShowCircleCloud) {
        this.isShowCircleCloud = isShowCircleCloud;
    }
}
