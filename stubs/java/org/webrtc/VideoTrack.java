/* Stand-in for the WebRTC native media engine (org.webrtc), which cannot load here: a plain class with only the members Selrezo calls. */
package org.webrtc;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoTrack extends MediaStreamTrack {
    private final Set<VideoSink> sinks = new CopyOnWriteArraySet<>();

    public VideoTrack(String id) { super(id); }

    public void addSink(VideoSink sink) { sinks.add(sink); }

    public void removeSink(VideoSink sink) { sinks.remove(sink); }
}
