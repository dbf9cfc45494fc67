/*
 * Stand-in for the sound-wave data link SDK (voice.*, not served). No sound is made: play hands the
 * code to every recognizer in this process that listens on the same frequency table, as the air
 * between a speaker and a microphone would.
 */
package voice.encoder;

import voice.decoder.VoiceRecognizer;

public class VoicePlayer {
    private int[] freqs;
    private VoicePlayerListener listener;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    public void play(String code) {
        if (listener != null) {
            listener.onPlayStart(this);
        }
        VoiceRecognizer.hear(freqs, code);
        if (listener != null) {
            listener.onPlayEnd(this);
        }
    }
}
