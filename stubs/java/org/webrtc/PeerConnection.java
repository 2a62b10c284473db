/* Stand-in for the WebRTC native media engine (org.webrtc), which cannot load here: a plain class with only the members Selrezo calls. */
/*
 * No media flows: descriptions and candidates are plain text that the app passes through its real
 * signalling; the connection reports CHECKING then CONNECTED once both descriptions are set.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }

    public static class IceServer {}

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
    }

    private final Observer observer;
    private final ExecutorService signaling;
    private SessionDescription local, remote;
    private IceConnectionState ice = IceConnectionState.NEW;
    private boolean video;

    PeerConnection(Observer observer, ExecutorService signaling) {
        this.observer = observer;
        this.signaling = signaling;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track instanceof VideoTrack) video = true;
        return new RtpSender(track);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp())));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            if (remote == null) sdpObserver.onCreateFailure("no remote description");
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            local = sdp;
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            // This stub reports one fixed loopback host candidate and finishes gathering at once,
            // while real WebRTC gathers candidates from the device's network interfaces
            // asynchronously.
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            connectWhenReady();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            remote = sdp;
            sdpObserver.onSetSuccess();
            if (sdp.description.contains("m=video")) observer.onAddTrack(new RtpReceiver(new VideoTrack("remote-video")), new MediaStream[0]);
            connectWhenReady();
        });
    }

    /**
     * This stub ignores the candidate and returns false only once the connection is closed, while
     * real WebRTC adds it to the ICE checks.
     */
    public boolean addIceCandidate(IceCandidate candidate) { return ice != IceConnectionState.CLOSED; }

    public SessionDescription getLocalDescription() { return local; }

    public SessionDescription getRemoteDescription() { return remote; }

    public IceConnectionState iceConnectionState() { return ice; }

    public void close() { ice = IceConnectionState.CLOSED; }

    private void connectWhenReady() {
        // This stub connects as soon as both descriptions are set, whichever comes second, while
        // real ICE reports CONNECTED only after connectivity checks succeed.
        if (local == null || remote == null || ice != IceConnectionState.NEW) return;
        ice = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(ice);
        ice = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(ice);
    }

    private String sdp() {
        String s = "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10;useinbandfec=1\r\n";
        return video ? s + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=rtpmap:96 VP8/90000\r\n" : s;
    }
}
