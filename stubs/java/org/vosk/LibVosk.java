/*
 * Stand-in for the Vosk speech engine (org.vosk), whose native Android library can't load here and
 * whose model can't be had. Only the members WakeWordDetector calls; nothing is recognised.
 */
package org.vosk;

public final class LibVosk {
    private LibVosk() {}

    public static void setLogLevel(LogLevel level) {}
}
