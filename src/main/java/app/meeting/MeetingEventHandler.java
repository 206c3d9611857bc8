/*
 * One adapter for three callback sources: the RTC engine's event handler, the RTM client listener
 * and the RTM channel listener, plus further meeting events such as errors, connection changes,
 * recording, mute-all and token refresh. Every method body is empty, so an instance ignores all
 * events until a subclass overrides the ones it needs, and a single subclass can then serve as all
 * three listeners. The two fields are only stored here.
 */
package app.meeting;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.List;
import java.util.Map;

public class MeetingEventHandler extends IRtcEngineEventHandler implements RtmClientListener, RtmChannelListener {
    /**
     * Set by the first two constructors; no method here reads it, and the no-arg constructor
     * leaves it 0.
     */
    public int clientType;
    /**
     * Only the two-argument constructor sets this; otherwise it stays null.
     */
    public String channelName;

    public MeetingEventHandler(int type) {
        this.clientType = type;
    }

    public MeetingEventHandler(int type, String channelName) {
        this.clientType = type;
        this.channelName = channelName;
    }

    public MeetingEventHandler() {
    }

    public void onSpeakersVolume(AudioVolumeInfo[] speakers, int totalVolume, String channel) {

    }

    /**
     * onErrorCode carries only a code, while onErrorMessage below also carries a message text.
     */
    public void onErrorCode(final int errorcode) {

    }

    public void onErrorMessage(int errorcode, String msg) {

    }

    public void onConnected() {

    }

    public void onDisconnected() {

    }

    public void onReconnecting() {

    }

    public void onHandRaised() {

    }

    public void onFileSaved(String channel, int uid, String filePath, int width, int height, int errCode) {

    }

    public void onCloudFileSelected(DalneTiaFile1 file) {

    }

    public void onJoinError(int errorCode) {

    }

    public void onSecondChannelJoined() {

    }

    public void onLogUploaded(DalneTiaFile1 file) {

    }

    public void onMeetingEnd() {

    }

    public void onRecordStart() {

    }

    public void onRecordStop() {

    }

    public void onViewMaxChanged(String viewMaxUid, String viewMaxState) {

    }

    public void onMicStateChanged(String channel, int uid, boolean enabled) {

    }

    public void onVideoStateChanged(int uid, int elapsed, String channel) {

    }

    public void onMuteAll() {

    }

    public void onUnmuteAll() {

    }

    public void onScreenShareStart() {

    }

    public void onTokenRefreshed(TokenInfo tokenInfo) {

    }

    /**
     * Overrides the RTC callback that reports a new video size and rotation for a uid from the
     * given video source type.
     */
    @Override
    public void onVideoSizeChanged(Constants.VideoSourceType source, int uid, int width, int height, int rotation) {

    }

    /******************** RTMEventHandler ********************/
    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {

    }

    /**
     * Peer message overload from RtmClientListener, keyed by the sender's peerId; the channel
     * overload further down takes an RtmChannelMember instead.
     */
    @Override
    public void onMessageReceived(final RtmMessage rtmMessage, final String peerId) {

    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

    }

    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

    }

    /**
     * requestId ties each progress report to one media transfer; the upload variant below uses the
     * same pairing.
     */
    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long requestId) {

    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long requestId) {

    }

    @Override
    public void onMemberCountUpdated(int memberCount) {

    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {

    }

    @Override
    public void onMessageReceived(final RtmMessage rtmMessage, final RtmChannelMember fromMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {

    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {

    }

    /**
     * Unlike onMemberJoined and onMemberLeft above, these two also take the channel name, so one
     * handler can tell members of different channels apart.
     */
    public void onMemberJoinedChannel(RtmChannelMember rtmChannelMember, String channel) {

    }

    public void onMemberLeftChannel(RtmChannelMember rtmChannelMember, String channel) {

    }
}
