/*
 * Identifies a live by three strings: streamName, vdoid and liveId. equals and hashCode compare
 * these strings and treat empty values alike. The strings travel through a Parcel in a fixed
 * order.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

/**
 * A uniq identifier for a live
 */
public class LiveId implements Parcelable {

    private String streamName;
    private String vdoid;
    private String liveId;

    /**
     * On both sides, each of the three fields is replaced by "" when StringUtils3.isEmpty reports
     * it empty. So an unset field and one set to an empty value compare equal. Only another LiveId
     * can be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LiveId) {
            String streamName = getStreamName();
            streamName = StringUtils3.isEmpty(streamName) ? "" : streamName;
            String streamNameOfObj = ((LiveId) obj).getStreamName();
            streamNameOfObj = StringUtils3.isEmpty(streamNameOfObj) ? "" : streamNameOfObj;

            String vdoid = getVdoid();
            vdoid = StringUtils3.isEmpty(vdoid) ? "" : vdoid;
            String vdoidOfObj = ((LiveId) obj).getVdoid();
            vdoidOfObj = StringUtils3.isEmpty(vdoidOfObj) ? "" : vdoidOfObj;

            String liveId = getLiveId();
            liveId = StringUtils3.isEmpty(liveId) ? "" : liveId;
            String liveIdOfObj = ((LiveId) obj).getLiveId();
            liveIdOfObj = StringUtils3.isEmpty(liveIdOfObj) ? "" : liveIdOfObj;

            return StringUtils3.isEqual(streamName, streamNameOfObj) && StringUtils3.isEqual(vdoid, vdoidOfObj)
                    && StringUtils3.isEqual(liveId, liveIdOfObj);
        }

        return false;
    }

    public LiveId() {
    }

    public String getLiveId() {
        return liveId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    /**
     * Sums the parts and gives 0 for empty fields, which matches the normalization in equals. With
     * streamName "a", an empty vdoid and liveId "b", the result is 97, the same as for streamName
     * "a" alone.
     */
    @Override
    public int hashCode() {
        // liveId only contributes when vdoid is present
        return (StringUtils3.isEmpty(streamName) ? 0 : streamName.hashCode()) +
                (StringUtils3.isEmpty(vdoid) ? 0 :
                        vdoid.hashCode() + (StringUtils3.isEmpty(liveId) ? 0 : liveId.hashCode()));
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the format the Parcel constructor reads back; changing one side
        // alone swaps the fields.
        out.writeString(streamName);
        out.writeString(vdoid);
        out.writeString(liveId);
    }

    public static final Creator<LiveId> CREATOR = new Creator<LiveId>() {
        @Override
        public LiveId createFromParcel(Parcel in) {
            return new LiveId(in);
        }

        @Override
        public LiveId[] newArray(int size) {
            return new LiveId[size];
        }
    };

    /**
     * Reads streamName, vdoid and liveId in the order writeToParcel wrote them.
     */
    public LiveId(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        liveId = in.readString();
    }
}
