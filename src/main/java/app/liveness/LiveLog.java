/*
 * Records one liveness session's outcomes for callers: the silent score and verdict, a second
 * silent pair, the action verdict and the action stage. A value of -1 means undecided, and copy
 * gives an independent snapshot.
 */
package app.liveness;

public class LiveLog {

    public float silentPerson;
    /**
     * 1 means live, 0 means not live, and -1 means undecided.
     */
    public int silentLiveState = -1;
    public float silentPerson2;
    public int silentLiveState2 = -1;
    /**
     * 1 when the native result was 0, 0 when it was 1, 2 otherwise, and -1 before any result.
     */
    public int actionLiveState = -1;
    //0:未开始  1:开始 2:结束
    public int actionStartState;

    public LiveLog copy() {
        LiveLog liveLog = new LiveLog();
        liveLog.silentPerson = silentPerson;
        liveLog.silentLiveState = silentLiveState;
        liveLog.silentPerson2 = silentPerson2;
        liveLog.silentLiveState2 = silentLiveState2;
        liveLog.actionLiveState = actionLiveState;
        liveLog.actionStartState = actionStartState;
        return liveLog;
    }

    /**
     * Restores exactly the defaults of a fresh instance.
     */
    public void reset() {
        silentPerson = 0;
        silentLiveState = -1;
        silentPerson2 = 0;
        silentLiveState2 = -1;
        actionLiveState = -1;
        actionStartState = 0;
    }

    @Override
    public String toString() {
        return "LiveLog{" +
                "silentPerson=" + silentPerson +
                ", silentLiveState=" + silentLiveState +
                ", silentPerson2=" + silentPerson2 +
                ", silentLiveState2=" + silentLiveState2 +
                ", actionLiveState=" + actionLiveState +
                ", actionStartState=" + actionStartState +
                '}';
    }
}
