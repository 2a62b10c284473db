/*
 * Stand-in for a Vosk recognizer (see LibVosk): it takes audio and never recognises a word, so
 * its results are always empty.
 */
package org.vosk;

public class Recognizer implements AutoCloseable {
    public Recognizer(Model model, float sampleRate, String grammar) {}

    public boolean acceptWaveForm(short[] data, int len) { return false; }

    public String getResult() { return "{\"text\" : \"\"}"; }

    public String getPartialResult() { return "{\"partial\" : \"\"}"; }

    public void reset() {}

    @Override
    public void close() {}
}
