package app.course;

import com.elnoren.mobile.live.LiveParams;

public class LiveParamsHolder {
    public LiveParams liveParams;


    public LiveParamsHolder(LiveParams liveParams) {
        this.liveParams = liveParams;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    public void setLiveParams(LiveParams liveParams) {
        this.liveParams = liveParams;
    }
}
