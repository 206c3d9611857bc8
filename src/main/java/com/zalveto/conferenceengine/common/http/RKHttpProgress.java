package com.zalveto.conferenceengine.common.http;

/**
 * A progress object containing information about a {@link RKHttpRequest}.
 */
public class RKHttpProgress {

    private static final String TAG = "RKHttpProgress";

    private String requesterId;
    private int value;


    /**
     * The progress value is stored as given, with no range check.
     */
    public RKHttpProgress(String requesterId, int value) {
        this.requesterId = requesterId;
        this.value = value;
    }

    /**
     * Get the current progress.
     *
     * @return The loading progress.
     * @see #getRequestId()
     */
    public int getProgress() {
        return value;
    }

    /**
     * Get the Id of the requester.
     *
     * @return The requesterId parameter passed in {@link RKHttpRequest#requesterId}.
     * @see #getProgress()
     */
    public String getRequestId() {
        return requesterId;
    }

    @Override
    public String toString() {
        // Built fresh on every call, so the text shows the current requester ID and value.
        StringBuffer sb = new StringBuffer();
        sb.append(TAG).append("{")
                .append(", requesterId=").append(requesterId)
                .append(", value=").append(value)
                .append("}");
        return sb.toString();
    }
}
